/*
 * Shows one podcast's episode list and controls its playback, downloads, ringtone use and track
 * info from a single activity. The playlist is built directly from resource arrays, or it comes
 * from the playlist manager service. That service is asked to load or expand the list, answers
 * with local broadcasts and hands the list over through its static current-playlist slot. onStart
 * binds the audio playback service and the audio cache service and registers receivers for their
 * broadcasts; onStop saves and releases all of it. syncWithServicePlaylist, updateList and
 * CacheRefreshTask keep the list, the service and the cache in step, while ringtone-type actions
 * pass a write-settings step and a storage permission step, remembered in pendingRequestCode and
 * pendingTrackIndex across the asynchronous callbacks.
 */
package com.mivorio.dev22397.app142262;

import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class Podcast_1607889797_da230e6608 extends MivorioActivity
    implements View.OnClickListener, EpisodeAdapter.ItemClickListener, EpisodeAdapter.ContextMenuListener {

    /**
     * Last status or error line shown under the player; kept so onSaveInstanceState can store it
     * and onCreate can put it back into the track_title view.
     */
    private String statusText;
    /**
     * Bound playback service, set in audioConnection.onServiceConnected and cleared in onDestroy;
     * null until the first connection, so every use checks it first.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * cacheConnected turns true once cacheConnection connects, cacheStarted as soon as onStart
     * asks to bind; together they keep onStart from binding twice while a connection is pending
     * and let onStop unbind once.
     */
    private boolean cacheConnected;
    private boolean cacheStarted;
    private AudioCacheService cacheService;
    private AudioCacheServiceReceiver cacheReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager localBroadcast;
    /**
     * Latest CacheRefreshTask, started on either service connection or on a cache LOADED
     * broadcast; each start replaces the reference, so onStop cancels only the newest run.
     */
    private CacheRefreshTask cacheRefreshTask;
    /**
     * Content view of the track info dialog, inflated in onCreateDialog for id 2 and filled in
     * onPrepareDialog; null until that dialog is first created.
     */
    private View trackInfoView;
    /**
     * Fields of the track info dialog: showTrackInfoDialog or a track info callback fills them,
     * onPrepareDialog shows them, and onSaveInstanceState and onCreate carry them across
     * recreation under matching keys.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose information is being fetched for the progress dialog; set before showDialog(3)
     * and cleared when the fetch ends or is cancelled. A non-null value in the saved state makes
     * onCreate treat the activity as resuming a track info request.
     */
    AudioItem trackInfoItem;
    /**
     * Running background fetch for the track info; cancelled with interruption when the progress
     * dialog is cancelled or the activity is destroyed.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Stream uri compared in isNewHtml: a live stream whose uri equals it skips the metadata fetch
     * and opens an empty info dialog at once. Declared volatile so a write from a background
     * thread is seen by the UI thread.
     */
    volatile String lastBadHtml;

    /**
     * True when the resources describe a list the playlist manager must build or load; it picks
     * loading over building in onCreate and decides whether onStop saves and onRestart reloads.
     */
    private boolean playlistExpandable;
    /**
     * When true, updateList or the audio service connection starts track 0 once and then clears
     * it.
     */
    private boolean autoPlayFirst;
    private boolean configChanging;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Refresh item of the options menu, used as the spinner in startRefreshAnimation; null before
     * the menu exists or when needRefresh led onCreateOptionsMenu to remove it.
     */
    private MenuItem refreshItem;
    /**
     * Remembers that a spinner was asked for while refreshItem was still null, so
     * onCreateOptionsMenu can start it once the menu exists; saved across recreation.
     */
    private boolean progressWhenReady;
    /**
     * Keeps the refresh item in the options menu; set for expandable playlists.
     */
    private boolean needRefresh;
    /**
     * True while the track info dialog is on screen; set in showTrackInfoDialog and cleared by the
     * dialog's OK and cancel listeners.
     */
    boolean showingTrackInfo;
    /**
     * Static, so one value is shared by every instance; gates the two download entries of the
     * context menu.
     */
    private static boolean downloadEnabled = true;
    /**
     * Static helper used by isParentReachable, shared by all instances of this activity.
     */
    private static MivorioActivity.ActivityHelper reachabilityChecker = new MivorioActivity.ActivityHelper();
    private Playlist playlist;
    private CacheSnapshot cacheSnapshot;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    int activityIndex = -1;
    private int toolbarColor;
    /**
     * Single toast reused by showToast, so a new message replaces the text of the previous one
     * instead of queueing another toast.
     */
    private Toast toast = null;
    /**
     * Context menu action (1 ringtone, 2 notification, 3 alarm) and track index waiting on a
     * permission; -1 in both means nothing is pending. They outlive the asynchronous dialog and
     * permission callbacks and are reset once the action runs or is declined.
     */
    private int pendingRequestCode = -1;
    private int pendingTrackIndex = -1;
    /**
     * Read again from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private int unsetValueA = -536870913;
    private int unsetValueB = -536870913;
    /**
     * serviceBound turns true on connection; serviceStarting turns true as soon as a bind is
     * requested, so onStart and playTrack do not bind again while the connection is pending.
     * onStop unbinds when either is set and clears both.
     */
    private boolean serviceBound = false;
    private boolean serviceStarting = false;
    /**
     * Feature switches checked by onContextItemSelected: the ringtone, notification and alarm
     * actions run only when their flag is true, and share entries and actions only when
     * shareEnabled is true.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * Decides in onCreateOptionsMenu whether the share item is pinned to the toolbar or removed
     * from the menu.
     */
    private boolean shareMenuEnabled = true;
    /**
     * Visibility the blink runnable applies next to the current time label.
     */
    private boolean blinkVisible = false;
    /**
     * Created with the activity object, on the main thread, so runnables posted to it from
     * background callbacks run on the UI thread.
     */
    private final Handler handler = new Handler();

    /**
     * Fixed type label handed to the base class; getActivityTitleForAnalytics pairs it with the
     * localised title resource.
     */
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Podcast";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Podcast_1607889797_da230e6608_activity_title);
    }

    /**
     * Parent class names are read from the string array resource activity_000_classes.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Delegates to the shared static helper, passing this activity and the key material.
     */
    @Override
    protected boolean isParentReachable() {
        return reachabilityChecker.isReachable(this, "material");
    }

    /**
     * Sets up the list, restores saved state, then decides how the playlist comes into being. When
     * the playlist manager is idle, an expandable list is requested through loadPlaylist and any
     * other list is built from resource arrays and shown at once. When the manager is already
     * loading or expanding, nothing new starts and its broadcast later delivers the list. Services
     * are bound in onStart, so playback work waits for onServiceConnected.
     */
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        localBroadcast = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Podcast_1607889797_da230e6608_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Row changes do not alter the RecyclerView's own size, which lets it avoid a full
        // relayout whenever items change.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // -1 marks activityIndex as not yet set.
        if (activityIndex == -1) {
            activityIndex = AppHelper.getActivityIndex(this);
        }

        // True when the saved state shows the track info dialog was open or its data was still
        // being fetched; such a restore loads the playlist with a zero age limit below.
        boolean isResuming = false;
        if (savedState != null) {
            isResuming = savedState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = isResuming;
            // Keys here must match those written in onSaveInstanceState, including the spelling
            // LastBad7Html.
            lastBadHtml = savedState.getString("LastBad7Html");
            trackInfoItem = savedState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                isResuming = true;
            }
            trackInfoTitle = savedState.getString("TrackInfoTitle");
            trackInfoAlbum = savedState.getString("TrackInfoAlbum");
            trackInfoArtist = savedState.getString("TrackInfoArtist");
            trackInfoYear = savedState.getString("TrackInfoYear");
            trackInfoShoutcast = savedState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedState.getString("TrackInfoDescription");
            trackInfoScrollY = savedState.getInt("TrackInfoScrollY", 0);
            statusText = savedState.getString("StatusText");
            // Puts the restored message back into the status view at once.
            if (statusText != null) {
                setStatusText(statusText);
            }
            progressWhenReady = savedState.getBoolean("StartProgressWhenActionReady");
            needRefresh = savedState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = this.getIntent();
        if (intent != null) {
            // The default -1 means no auto-play request came with the intent.
            pendingAutoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        autoPlayFirst = false;
        // A second request while the manager is loading or expanding is avoided; the else branch
        // waits for the manager's broadcast instead.
        if (!Podcast_1607889797_da230e6608_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1607889797_da230e6608_track_types, R.array.Podcast_1607889797_da230e6608_track_files);
            if (playlistExpandable) {
                // Expandable lists keep the refresh action in the options menu.
                needRefresh = true;
                long maxAgeMillis;
                // A restore that shows or fetches track info passes 0 as the maximum age;
                // otherwise 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
                if (showingTrackInfo || isResuming) {
                    maxAgeMillis = 0;
                } else {
                    maxAgeMillis = 24 * 60 * 60 * 1000;
                }
                loadPlaylist(maxAgeMillis);
            } else {
                // Non-expandable lists are built synchronously from four parallel resource arrays
                // of files, titles, descriptions and types; the id is the same string
                // expandPlaylist uses, and itemClassName names the episode activity class.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.id = "Podcast_1607889797_da230e6608/podcast_playlist_43";
                builder =
                        builder.withResources(this, R.array.Podcast_1607889797_da230e6608_track_files, R.array.Podcast_1607889797_da230e6608_track_titles, R.array.Podcast_1607889797_da230e6608_track_descriptions, R.array.Podcast_1607889797_da230e6608_track_types);
                builder.source = Playlist.PlaylistSource.MANUAL;
                // On a fresh instance both playlist and audioService are still null here, so
                // getShuffleMode yields SEQUENTIAL.
                builder.shuffleMode = getShuffleMode();
                builder.repeatMode = Playlist.RepeatMode.OFF;
                builder.itemClassName = "com.mivorio.dev22397.app142262.Podcast_1607889797_da230e6608_Episode";
                playlist = builder.build();
                // Shows the new list at once; auto-play waits for the service, which onStart
                // binds.
                updateList();
            }
        } else {
            // Without saved state the flags are computed again; with saved state they were already
            // restored above.
            if (savedState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1607889797_da230e6608_track_types, R.array.Podcast_1607889797_da230e6608_track_files);
                needRefresh = playlistExpandable;
            }
            // Shows the spinner for an expansion already in progress; the PLAYLIST_EXPANDED
            // broadcast or an ERROR_EXPANDING status stops it.
            if (Podcast_1607889797_da230e6608_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        findViewById(R.id.contentAdLayout);
        AdManager.loadAd();

        // Records the display rotation at creation time in initialRotation.
        Display defaultDisplay =
            ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (defaultDisplay != null) {
            initialRotation = defaultDisplay.getRotation();
        }
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Runs a ringtone, notification or alarm action (request codes 1, 2, 3) once storage write
     * permission is held. Code and index are stored first because every asynchronous path ends in
     * a callback that reads them: the rationale dialog, the system prompt and
     * onRequestPermissionsResult. With permission already granted the action runs at once and the
     * pending pair is reset to -1.
     */
    private void runWithStoragePermission(int requestCode, int trackIndex) {
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;

        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest
            .permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // When Android asks for a rationale, the request waits for OK in an explanation
            // dialog; otherwise the system prompt appears directly.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog(getString(R.string.file_save_permission_request),
                    new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                        case Dialog.BUTTON_POSITIVE:
                            // Reads pendingRequestCode rather than the parameter because this
                            // listener runs later; the answer arrives in
                            // onRequestPermissionsResult under the same code.
                            ActivityCompat.requestPermissions(Podcast_1607889797_da230e6608.this,
                                new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                pendingRequestCode);
                            break;
                        case Dialog.BUTTON_NEGATIVE:
                            pendingRequestCode = -1;
                            pendingTrackIndex = -1;
                            break;
                        default:
                            pendingRequestCode = -1;
                            pendingTrackIndex = -1;
                            break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                });
            } else {
                ActivityCompat.requestPermissions(Podcast_1607889797_da230e6608.this,
                    new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    requestCode);
            }
            // Leaves pendingTrackIndex set for onRequestPermissionsResult, which runs the action
            // and then clears the pair.
            return;
        }

        // Request codes match the context menu groups: 1 ringtone, 2 notification sound, 3 alarm
        // sound; any other code does nothing.
        switch (requestCode) {
        case 1:
            setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
            break;
        case 2:
            setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
            break;
        case 3:
            setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
            break;
        default:
            break;
        }

        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Asks the playlist manager service to read the saved playlist file, passing the age limit in
     * milliseconds. The answer comes back as PLAYLIST_LOADED, whose list is taken from the
     * manager's current-playlist slot, or PLAYLIST_NOT_LOADED, which makes PlaylistManagerReceiver
     * expand the list from resources.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent =
            new Intent(
                "com.mivorio.dev22397.app142262.Podcast_1607889797_da230e6608.PlaylistManager.action.LOAD",
                null, this, Podcast_1607889797_da230e6608_PlaylistManager.class);
        intent.putExtra(
            "com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME",
            "Podcast_1607889797_da230e6608_playlist.json");
        intent.putExtra(
            "com.mivorio.dev22397.app142262.PlaylistManager.extra.MAX_AGE_MILLISECS",
            maxAgeMillis);
        startService(intent);
    }

    /**
     * Reloads the ad when the base class signals a delayed ad load, with the same steps onCreate
     * takes.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        findViewById(R.id.contentAdLayout);
        AdManager.loadAd();
    }

    /**
     * Handles the options menu. handled starts true and a case clears it when it cannot act, so
     * unknown items and those cases go on to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        Intent intent;
        int id = item.getItemId();
        switch (id) {
        case R.id.goto_current_track:
            // The episode screen opens only when the service plays this list and the list has a
            // current track; the playlist travels through the manager's static slot and the index
            // through TRACK_INDEX.
            if (playlist != null && audioService != null) {
                boolean playingFromThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentTrackIndex = playlist.getCurrentIndex();
                if (playingFromThisPlaylist && currentTrackIndex != -1) {
                    intent = new Intent(this, Podcast_1607889797_da230e6608_Episode.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra(
                        "TRACK_INDEX",
                        currentTrackIndex);
                    Podcast_1607889797_da230e6608_PlaylistManager.setCurrentPlaylist(playlist);
                    startActivity(intent);
                    // This break leaves the switch; without a current track the case runs on to
                    // the toast below.
                    break;
                }
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            break;

        case R.id.refresh:
            // Saves the scroll row before the expansion, because updateList scrolls back to the
            // saved row when the new list arrives.
            saveScrollState();
            expandPlaylist();
            String eventName = getEventName();
            String activityName = getActivityTitleForAnalytics();
            break;

        case R.id.preferences:
            intent = new Intent(this, PodcastPreferences.class);
            startActivity(intent);
            break;

        case R.id.stop:
            // Sends the service's own stop action to the service's class; with no bound service
            // nothing happens.
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            break;

        case R.id.shuffle_mode_on:
            // Menu shuffle and repeat changes pass a null message, so showToast stays silent; with
            // no playlist the item is left to the base class.
            if (playlist != null) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
            } else {
                handled = false;
            }
            break;

        case R.id.shuffle_mode_off:
            if (playlist != null) {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
            } else {
                handled = false;
            }
            break;

        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
            } else {
                handled = false;
            }
            break;

        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
            } else {
                handled = false;
            }
            break;

        case R.id.repeat_mode_off:
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.OFF, null);
            } else {
                handled = false;
            }
            break;

        case R.id.share:
            // Share text comes from the service's now-playing state when it has a track, otherwise
            // from this list's current item, and finally from the activity title.
            String shareSelection = "";

            if (audioService != null && audioService.hasTrack()) {
                String titleText = audioService.getNowPlayingText();

                // The now-playing text counts only when it is non-empty and differs from the
                // no_track resource text.
                if (titleText != null && titleText.length() > 0
                        && !titleText.equals(getString(R.string.no_track))) {
                    shareSelection = getString(R.string.listening_to, titleText);
                }

                // The current item's uri follows after a space; for example, now-playing text Ep 5
                // with uri ep5.mp3 gives the listening_to text for Ep 5, a space, then ep5.mp3.
                AudioItem audioItem = audioService.getCurrentItem();
                if (audioItem != null) {
                    if (shareSelection.length() > 0) {
                        shareSelection += " ";
                    }
                    shareSelection += audioItem.uri;
                }
            } else {
                // Without a service track, describeAudioItem formats this list's current item, if
                // it has one.
                AudioItem audioItem = null;
                if (playlist != null && playlist.getCurrentIndex() != -1) {
                    audioItem = playlist.getCurrentItem();
                    shareSelection = describeAudioItem(audioItem);
                }
            }

            // An empty result falls back to the listening_to text with the activity title.
            if (shareSelection.length() == 0) {
                shareSelection =
                        getString(R.string.listening_to,
                                    AppHelper.getActivityTitle(this, activityIndex));
            }

            // A plain-text ACTION_SEND lets the user pick any app that accepts shared text.
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, shareSelection);
            startActivity(intent);
            break;

        default:
            handled = false;
        }
        // super is consulted only when this method did not handle the item.
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Builds the share line for one item inside the listening_to format. An untitled item gives
     * just its uri; a titled one adds artist, album and date in parentheses, comma separated in
     * that order and skipping empty parts, then a space and the uri. Example: title Ep 1, artist
     * Ann, empty album and date, uri ep1.mp3 gives Ep 1 (Ann) ep1.mp3. A null item, or one with
     * neither title nor uri, wraps an empty string.
     */
    private String describeAudioItem(AudioItem audioItem) {
        String trackTitle = "";
        if (audioItem != null) {
            String title = audioItem.title;
            if (title == null || title.length() <= 0) {
                String episodeUri = audioItem.uri;
                if (episodeUri != null && episodeUri.length() > 0) {
                    trackTitle = audioItem.uri;
                }
            } else {
                String artistText = audioItem.artist;
                String albumText = audioItem.album;
                String episodeDate = audioItem.date;
                boolean haveArtistText = artistText != null && artistText.length() > 0;
                boolean haveAlbumText = albumText != null && albumText.length() > 0;
                boolean haveEpisodeDate = episodeDate != null && episodeDate.length() > 0;

                if (haveArtistText || haveAlbumText || haveEpisodeDate) {
                    title += " (";
                    if (haveArtistText) {
                        title += artistText;
                        if (haveAlbumText) {
                            title += ", "
                                + albumText;
                        }
                        if (haveEpisodeDate) {
                            Date d = DateParser.parse(episodeDate);
                            // DateParser turns the stored date into a Date, shown as an
                            // abbreviated locale-formatted date without time.
                            title += ", "
                                + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE
                                    | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (haveAlbumText) {
                        title += albumText;
                        if (haveEpisodeDate) {
                            Date d = DateParser.parse(episodeDate);
                            title += ", "
                                + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE
                                    | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (haveEpisodeDate) {
                        Date d = DateParser.parse(episodeDate);
                        title +=
                            DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                    }
                    title += ")";
                }

                // Separates the title part from the uri.
                if (title.length() > 0) {
                    title += " ";
                }

                title += audioItem.uri;

                trackTitle = title;
            }
        }
        return getString(R.string.listening_to, trackTitle);
    }

    /**
     * Saves the first visible row whenever the activity leaves the foreground, so
     * restoreScrollPosition can return to it, and resets configChanging.
     */
    @Override
    public void onPause() {
        super.onPause();

        saveScrollState();

        this.configChanging = false;
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Marks that the activity is being recreated for a configuration change; the next onPause
     * resets the flag.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        configChanging = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Cancels a running track info fetch so its callback does not reach a destroyed activity and
     * drops the service reference; the bindings themselves are released in onStop.
     */
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;

        super.onDestroy();
    }

    /**
     * Inflates the menu, then trims it: the share item is pinned to the toolbar with the share
     * icon or removed, and the refresh item stays only when needRefresh is set. A spinner asked
     * for before the menu existed, recorded in progressWhenReady, starts here because
     * startRefreshAnimation needs refreshItem.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (needRefresh) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                startRefreshAnimation();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    /**
     * Builds the PLAY intent for AudioService that starts one track of this podcast. Besides the
     * index it carries player type 2, the playlist id, the manager's action prefix, an optional
     * title, and a PendingIntent asking the playlist manager to load this podcast's playlist file,
     * so the list can be rebuilt without this activity.
     */
    private static Intent buildPlayIntent(Context context, Playlist playlist, int trackIndex, String discTitle) {
        Intent intent =
            new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, context, AudioService.class);
        intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
        intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
        if (playlist != null) {
            intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_ID", playlist.id);
        }
        String key = "com.mivorio.dev22397.app142262.extra.PLAYLIST_MANAGER_PREFIX";
        intent.putExtra(key, Podcast_1607889797_da230e6608_PlaylistManager.getActionPrefix());
        if (discTitle != null && !discTitle.isEmpty()) {
            intent.putExtra("com.mivorio.dev22397.app142262.extra.TITLE", discTitle);
        }
        Intent loadPlaylistIntent = Podcast_1607889797_da230e6608_PlaylistManager.createLoadIntent(context, "Podcast_1607889797_da230e6608_playlist.json");
        key = "com.mivorio.dev22397.app142262.extra.PLAYLIST_LOAD_INTENT";
        // RequestCodes.next() gives each PendingIntent its own request code; Android matches
        // PendingIntents by request code and intent but not by extras, so a repeated code with an
        // equal intent would return the existing PendingIntent.
        intent.putExtra(key, PendingIntent.getService(context, RequestCodes.next(), loadPlaylistIntent, 0));
        return intent;
    }

    /**
     * Wraps buildPlayIntent in a service PendingIntent under the caller's request code; the
     * download-and-play context action hands it to the cache service.
     */
    static PendingIntent buildPlayPendingIntent(
        Context context, Playlist playlist, int trackIndex, String discTitle, int requestCode) {
        Intent intent = buildPlayIntent(context, playlist, trackIndex, discTitle);
        return PendingIntent.getService(context, requestCode, intent, 0);
    }

    /**
     * Called when a track info fetch ends: it clears the fetch state at once and posts the dialog
     * work to the main-thread handler, so any thread may call it. The posted code closes the
     * progress dialog, fills the dialog fields and shows dialog 2, whose onPrepareDialog copies
     * them into the views.
     */
    void showTrackInfoDialog(final AudioItem item, final StreamInfo info) {
        trackInfoTask = null;
        trackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String shoutcastText;
                    removeDialog(3);
                    // Stream details appear only when info is neither null nor the object
                    // StreamInfo.empty() returns; that second comparison is by reference.
                    if (info != null && info != StreamInfo.empty()) {
                        String separator = System.getProperty("line.separator");
                        String trackTitle = info.getSongTitle();
                        // A reported song title goes under the item title after a blank line made
                        // of two line separators.
                        if (trackTitle.length() <= 0) {
                            trackInfoTitle = item.title;
                        } else {
                            trackInfoTitle = item.title + separator + separator + info.getSongTitle();
                        }

                        // Five lines: online or offline status, current and unique listeners, peak
                        // listeners, maximum listeners and bitrate, each from its own string
                        // resource.
                        shoutcastText =
                            getString(info.online != 0 ? R.string.metadata_status_online
                                : R.string.metadata_status_offline)
                                    + separator
                                    + getString(
                                        R.string.metadata_current_listeners,
                                        info.currentListeners, info.uniqueListeners)
                                    + separator
                                    + getString(
                                        R.string.metadata_peak_listeners, info.peakListeners)
                                    + separator
                                    + getString(
                                        R.string.metadata_max_listeners, info.maxListeners)
                                    + separator
                                    + getString(R.string.metadata_bitrate,
                                        info.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                        shoutcastText = "";
                    }
                    // Artist, album and year are emptied so onPrepareDialog hides those rows for
                    // this item, and the dialog starts scrolled to the top.
                    trackInfoShoutcast = shoutcastText;
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * Applies the repeat mode to the bound service and to this list, then stores the enum name
     * under REPEAT_MODE in the preferences file named for SoundBoardActivity; commit writes
     * synchronously. A null or empty msg shows no toast.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String msg) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev22397.app142262.SoundBoardActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        showToast(msg);
    }

    /**
     * Applies the mode to this playlist and, when the service plays it, to the service's copy. A
     * non-empty msg goes into the reused toast.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String msg) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
        }
        if (isPlayingPlaylist()) {
            audioService.getPlaylist().shuffleMode = shuffleMode;
        }
        showToast(msg);
    }

    /**
     * Null or empty text shows nothing; the toast is created on first use and reused afterwards.
     */
    private void showToast(String toastText) {
        if (toastText != null && toastText.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(toastText);
                toast.show();
            }
        }
    }

    /**
     * Handles the player buttons by view id. Play, pause and stop need a bound service; previous
     * and next go to the service when it plays this list and otherwise move this list's cursor;
     * the shuffle and repeat indicators switch modes with a toast.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
            case R.id.play:
                if (audioService != null) {
                    // The service gets this playlist before the play intent, so the index in the
                    // intent refers to this list; without a playlist index 0 is sent.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    Intent intent =
                        new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX",
                        playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
                    startService(intent);
                    String eventName = getEventName();
                    String activityName = getActivityTitleForAnalytics();
                }
                break;

            case R.id.pause:
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;

            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;

            case R.id.prev:
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    // Without service playback only this list's current index moves, and
                    // notifyDataSetChanged redraws every row to mark the new current track.
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.next:
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.advance(Playlist.AdvanceMode.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.indicator_shuffle:
                Playlist.ShuffleMode currentMode = getShuffleMode();
                // Only SEQUENTIAL switches to SHUFFLE; any other mode switches to SEQUENTIAL.
                Playlist.ShuffleMode newMode =
                    (currentMode == Playlist.ShuffleMode.SEQUENTIAL) ? Playlist.ShuffleMode.SHUFFLE
                        : Playlist.ShuffleMode.SEQUENTIAL;
                String msg =
                    (newMode == Playlist.ShuffleMode.SHUFFLE) ? getString(R.string.audio_shuffle_is_on)
                        : getString(R.string.audio_shuffle_is_off);
                setShuffleMode(newMode, msg);
                break;

            case R.id.indicator_repeat:
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; a missing playlist or
                // repeat mode counts as OFF, so the first tap gives ONE_TRACK.
                Playlist.RepeatMode repeatMode = (playlist != null && playlist.repeatMode != null)
                    ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                switch (repeatMode) {
                case OFF:
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;

                case ONE_TRACK:
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;

                case ALL_TRACKS:
                    setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;

                default:
                    break;
                }
                break;

            default:
                break;
            }
        }
    }

    /**
     * Lower-cased type label with _event appended, giving podcast_event.
     */
    private static String getEventName() {
        return ("Podcast".toLowerCase() + "_event");
    }

    /**
     * True only when the service is bound, this activity has a playlist and the service holds the
     * same list; most service commands and AudioServiceReceiver depend on it.
     */
    private boolean isPlayingPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    int initialRotation = -1;

    /**
     * Refreshes a managed dialog each time it is shown. Dialog 2 gets the track info fields copied
     * into its views; for dialog 3, the progress dialog, the fetch for trackInfoItem starts here,
     * with the task chosen by item kind.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            // Runs only while showingTrackInfo is set and onCreateDialog has inflated the view.
            if (showingTrackInfo && trackInfoView != null) {

                TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleTextView != null) {
                    String titleString = trackInfoTitle;
                    // A null or empty title shows the track_has_no_title text.
                    if (titleString == null || titleString.length() <= 0) {
                        titleString = getString(R.string.track_has_no_title);
                    }
                    titleTextView.setText(titleString);
                }

                View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                View artistLineView = trackInfoView.findViewById(R.id.artist_line);
                TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // Each optional section has a heading, a divider line and a text; all three are
                // shown for a non-empty value and set to GONE otherwise, so an empty section
                // leaves no gap.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.VISIBLE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setText(trackInfoArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.GONE);
                    }
                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.GONE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setVisibility(View.GONE);
                    }
                }

                View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
                View albumLineView = trackInfoView.findViewById(R.id.album_line);
                TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (albumLineView != null) {
                        albumLineView.setVisibility(View.VISIBLE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setText(trackInfoAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.GONE);
                    }
                    if (albumLineView != null) {
                        albumLineView.setVisibility(View.GONE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setVisibility(View.GONE);
                    }
                }

                View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
                View yearLineView = trackInfoView.findViewById(R.id.year_line);
                TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (yearLineView != null) {
                        yearLineView.setVisibility(View.VISIBLE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setText(trackInfoYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.GONE);
                    }
                    if (yearLineView != null) {
                        yearLineView.setVisibility(View.GONE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLineView != null) {
                        shoutcastLineView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setText(trackInfoShoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.GONE);
                    }
                    if (shoutcastLineView != null) {
                        shoutcastLineView.setVisibility(View.GONE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setVisibility(View.GONE);
                    }
                }

                View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeadingView != null) {
                        descriptionHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLineView != null) {
                        descriptionLineView.setVisibility(View.VISIBLE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setText(trackInfoDescription);
                        descriptionTextView.setVisibility(View.VISIBLE);
                        final ScrollView scrollView =
                            (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The saved offset is applied through post, after layout; ScrollView
                            // clamps scrollTo to its content size, which is still zero before
                            // layout, so an immediate call would stay at the top. The offset is
                            // restored only when a description exists.
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (descriptionHeadingView != null) {
                        descriptionHeadingView.setVisibility(View.GONE);
                    }
                    if (descriptionLineView != null) {
                        descriptionLineView.setVisibility(View.GONE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            final AudioItem audioItem = trackInfoItem;
            if (audioItem != null) {

                // Live streams fetch stream metadata with MetadataTask unless the uri equals
                // lastBadHtml; then the info dialog opens at once with empty stream info.
                if (audioItem.trackType.isLiveStream()) {
                    if (isNewHtml(audioItem.uri)) {
                        trackInfoItem = audioItem;
                        MetadataTask.Listener listener = new Podcast_1607889797_da230e6608_StreamInfoListener(this, audioItem);
                        MetadataTask task = new MetadataTask(listener);
                        trackInfoTask = task;
                        task.execute(audioItem.uri);
                    } else {
                        showTrackInfoDialog(audioItem, StreamInfo.empty());
                    }
                } else {
                    trackInfoItem = audioItem;
                    TrackInfoCallback listener = new Podcast_1607889797_da230e6608_TrackInfoCallback(this, audioItem);

                    // Asset tracks are opened through the asset manager with the playlist folder
                    // prefixed when set: folder podcasts and uri ep1.mp3 give podcasts/ep1.mp3.
                    if (audioItem.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(listener);
                        trackInfoTask = task;
                        try {
                            String uri = audioItem.uri;
                            String folder = (playlist != null) ? playlist.folder : null;
                            if (folder != null && !"".equals(folder)) {
                                uri = folder + "/" + uri;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(uri);
                            task.execute(afd);
                        } catch (IOException e) {
                            e.printStackTrace();

                            // A missing asset clears the fetch state and posts the
                            // ShowItemInfoRunnable for the item instead of running the task.
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new Podcast_1607889797_da230e6608_ShowItemInfoRunnable(this, audioItem));
                            }
                        }
                    } else {
                        // Every other item is fetched from its uri by UrlInfoTask.
                        UrlInfoTask task = new UrlInfoTask(listener);
                        trackInfoTask = task;
                        task.execute(audioItem.uri);
                    }
                }
            } else {
                // With no item to fetch, the TrackInfoFailedToast runnable is posted instead.
                if (handler != null) {
                    handler.post(new Podcast_1607889797_da230e6608_TrackInfoFailedToast(this));
                }
            }
        }
    }

    /**
     * False for a null uri; otherwise true unless it equals lastBadHtml, which includes the case
     * where lastBadHtml is null.
     */
    private boolean isNewHtml(String code) {
        return code != null ? !code.equals(lastBadHtml) : false;
    }

    /**
     * Explains in a dialog why changing system settings is needed, then on OK opens the system
     * screen granting this app write-settings access, with request code 50. onActivityResult
     * checks the access again and continues with runWithStoragePermission using the pending pair.
     * Cancel, back or any other button clears the pair.
     */
    private void runWithSettingsPermission(final int requestCode, final int trackIndex) {
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;
        showPermissionDialog(getString(R.string.write_settings_permission_request),
            new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case Dialog.BUTTON_POSITIVE:
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:com.mivorio.dev22397.app142262"));
                    startActivityForResult(intent, 50);
                    break;
                case Dialog.BUTTON_NEGATIVE:
                    pendingRequestCode = -1;
                    pendingTrackIndex = -1;
                    break;
                default:
                    pendingRequestCode = -1;
                    pendingTrackIndex = -1;
                    break;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        });
    }

    /**
     * One listener serves both buttons and branches on which; dismissing with back or a touch
     * outside goes to the cancel listener instead.
     */
    private void showPermissionDialog(String message,
            DialogInterface.OnClickListener onClickListener,
            DialogInterface.OnCancelListener onCancelListener) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setMessage(message)
            .setPositiveButton(android.R.string.ok, onClickListener)
            .setNegativeButton(android.R.string.cancel, onClickListener)
            .setOnCancelListener(onCancelListener)
            .create().show();
    }

    /**
     * Stores the text for saving and shows it in the track_title view, looked up lazily; onStop
     * and playTrack clear the cached view, so the next call looks it up again.
     */
    private void setStatusText(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Same lazy lookup as setStatusText, for the time_current label.
     */
    private void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Request code 50 is the write-settings screen. Its result code is not used; canWriteSettings
     * is checked directly, and only a complete pending pair continues to the storage permission
     * step.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingRequestCode != -1 && pendingTrackIndex != -1) {
                    runWithStoragePermission(pendingRequestCode, pendingTrackIndex);
                }
            } else {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs the pending action when storage access was granted; grantResults can be empty when the
     * request was interrupted, hence the length check. Codes 1 to 3 use pendingTrackIndex stored
     * before the request, other codes go to the base class, and the pending pair is cleared in
     * every case.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
        case 1:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
            }
            break;
        case 2:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
            }
            break;
        case 3:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
            }
            break;
        default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
        }
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Connects to both services and registers the local broadcast receivers; onStop undoes each
     * step. The audio service is only bound with BIND_AUTO_CREATE, whereas the cache service is
     * started and then bound, so it keeps running after this activity unbinds. Each receiver is
     * registered only when its field is null, so a repeated onStart does not register twice.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        // serviceStarting blocks a second bind while the first connection is still pending.
        if (!serviceBound && !serviceStarting) {
            serviceStarting = true;
            Intent intent =
                new Intent("com.mivorio.dev22397.app142262.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheConnected && !cacheStarted) {
            cacheStarted = true;
            Intent intent =
                new Intent("com.mivorio.dev22397.app142262.AudioCache.action.START", null,
                    getApplicationContext(), AudioCacheService.class);
            startService(intent);
            // BIND_IMPORTANT asks Android to treat the cache service as important to this client
            // while it is bound.
            bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE
                | Context.BIND_IMPORTANT);
        } else if (cacheConnected && cacheService != null) {
            // Already connected: selects the shared audio_cache.dat file and preloads this
            // podcast's cache file, the same steps cacheConnection takes on connection.
            cacheService.setCurrentFile("audio_cache.dat");
            cacheService.preload("Podcast_1607889797_da230e6608_cache.dat");
        }

        // Cache broadcasts redraw rows, show toasts and rerun CacheRefreshTask through
        // AudioCacheServiceReceiver.
        if (cacheReceiver == null) {
            IntentFilter cacheFilter =
                new IntentFilter("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED");
            cacheFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE");
            cacheFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE");
            cacheFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED");
            cacheFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED");
            cacheFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED");
            cacheFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR");
            cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);

            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null) {
                localBroadcast.registerReceiver(cacheReceiver, cacheFilter);
            }
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142262.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcast.registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev22397.app142262.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcast.registerReceiver(ringtoneReceiver, filter);
            }
        }

        // Playlist manager results for this podcast; the action names carry this class's name, so
        // broadcasts for other lists do not match.
        if (playlistReceiver == null) {
            IntentFilter filter =
                new IntentFilter(
                    "com.mivorio.dev22397.app142262.Podcast_1607889797_da230e6608.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction(
                "com.mivorio.dev22397.app142262.Podcast_1607889797_da230e6608.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction(
                "com.mivorio.dev22397.app142262.Podcast_1607889797_da230e6608.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction(
                "com.mivorio.dev22397.app142262.Podcast_1607889797_da230e6608.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction(
                "com.mivorio.dev22397.app142262.Podcast_1607889797_da230e6608.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                localBroadcast.registerReceiver(playlistReceiver, filter);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
    }

    /**
     * Writes every value onCreate restores, under the same keys. The dialog offset is read live
     * from its ScrollView only while the dialog is showing; otherwise no offset is written and
     * onCreate falls back to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);

        if (trackInfoItem != null) {
            outstate.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outstate.putString("LastBad7Html", lastBadHtml);
        outstate.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outstate.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outstate.putString("TrackInfoTitle", trackInfoTitle);
        outstate.putString("TrackInfoAlbum", trackInfoAlbum);
        outstate.putString("TrackInfoArtist", trackInfoArtist);
        outstate.putString("TrackInfoYear", trackInfoYear);
        outstate.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outstate.putString("TrackInfoDescription", trackInfoDescription);
        outstate.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outstate.putBoolean("NeedRefreshAction", needRefresh);
        outstate.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outstate.putString("StatusText", statusText);
    }

    /**
     * Releases what onStart acquired, in an order that matters: an expandable list is saved, the
     * cache refresh is cancelled, the audio service is unbound, the adapter stops using the cache,
     * and the cache service is asked to save while its reference still exists before being
     * unbound. Receivers are unregistered and cached views dropped so they are looked up again
     * after the next start.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable) {
            // Skips the save while the manager is saving or expanding; an expansion already saves
            // because expandPlaylist passes SAVE_AFTER_EXPANDING.
            if (!Podcast_1607889797_da230e6608_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if (cacheRefreshTask != null) {
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }

        // serviceStarting also counts, because a bind that was requested but has not connected yet
        // must still be unbound.
        if (serviceBound || serviceStarting) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceStarting = false;
        }

        EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setCacheSnapshot(null);
        }

        // Called before the reference is cleared below.
        AudioCacheService.requestSave(this, cacheService);

        if (cacheConnected || cacheStarted) {
            unbindService(cacheConnection);
            cacheConnected = false;
            cacheStarted = false;
            cacheService = null;
        }

        if (cacheReceiver != null) {
            localBroadcast.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        if (audioServiceReceiver != null) {
            localBroadcast.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            localBroadcast.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            localBroadcast.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        trackTitleView = null;
        seekBar = null;

        stopRefreshAnimation();
    }

    /**
     * A color of -1 leaves toolbarColor unchanged.
     */
    @Override
    protected void onToolbarSwatchReady(int color, int textColor) {
        if (color != -1) {
            toolbarColor = color;
        }
    }

    /**
     * Adopts the bound audio service. A service with no playlist or an empty one receives this
     * list; a service already holding the same playlist supplies its instance, so activity and
     * service share current track and state; a service playing another list keeps it. Cache states
     * are then refreshed and any pending auto-play runs.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder exposes the service through serviceReference; the null check below covers
            // the case where no service comes back.
            audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
            serviceBound = true;
            // With no playlist yet, for example while the manager is still loading, the service is
            // left as it is; the PLAYLIST_LOADED handler syncs it later.
            if (playlist != null && audioService != null) {
                Playlist p = audioService.getPlaylist();
                if (p == null || p.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setActive(true);
                } else {
                    // True when the service holds this same playlist; then the service's instance
                    // replaces the local one and the adapter switches to it.
                    boolean audioServicePlaybackChanged = playlist.isSamePlaylist(p);
                    if (audioServicePlaybackChanged) {
                        playlist = p;
                        audioService.playerType = 2;
                        audioService.setActive(true);

                        EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(p);
                        }
                    }
                }

                // Row states depend on what the service plays, so the cache states are recomputed
                // now that the service is known.
                cacheRefreshTask = new CacheRefreshTask();
                if (cacheRefreshTask != null) {
                    cacheRefreshTask.execute();
                }
                if (pendingAutoPlayTrack >= 0) {
                    // As in updateList, playback of this list is never interrupted.
                    if (audioService.isStopped() || (audioService.isPaused() && !playlist.isSamePlaylist(audioService.getPlaylist()))) {
                        playTrack(pendingAutoPlayTrack);
                    }
                    // The pending track is consumed whether or not it played, so it fires at most
                    // once.
                    pendingAutoPlayTrack = -1;
                    autoPlayFirst = false;
                } else if (autoPlayFirst) {
                    playTrack(0);
                    autoPlayFirst = false;
                }
            }
            // Rebuilds the options menu so onPrepareOptionsMenu can show the current-track item
            // now that the service is known.
            supportInvalidateOptionsMenu();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the flag is cleared; audioService keeps its old reference until onDestroy.
            serviceBound = false;
        }
    };

    // Toggles the current time label to make it blink.
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            // Each run applies blinkVisible and then flips it, so consecutive runs alternate
            // VISIBLE and INVISIBLE; nothing happens until the time view has been looked up.
            if (currentTimeView != null) {
                if (blinkVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Moves the seek bar and time label to the service position, showing 0:00 for a position of
     * -1. It posts itself again after 1000 ms only while the service is playing, so updates stop
     * by themselves on pause or stop.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        // setProgress clamps values below zero to 0, so -1 leaves the bar at the
                        // start.
                        seekBar.setProgress(position);
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(Podcast_1607889797_da230e6608.this.progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Handles playback broadcasts from the audio service only while it plays this activity's
     * playlist; broadcasts about another list return at once.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!isPlayingPlaylist()) {
                return;
            }

            // A state change redraws every row so the current track's row shows its new state.
            if ("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED".equals(action)) {
                String newStateName = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 0);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED".equals(action)) {
                // The position comes in the SEEK_POSITION extra, with 0 when the extra is missing.
                if (seekBar != null) {
                    int progress = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(progress);
                    setCurrentTimeText(TimeFormatter.format(progress));
                }
            } else if ("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev22397.app142262.broadcast.ERROR".equals(action)) {
                // Error messages go to the status view, which also puts them into the saved state.
                String errorMsg = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
                if (errorMsg != null) {
                    setStatusText(errorMsg);
                }
            }
        }
    }

    /**
     * Adopts the cache service: selects the shared audio_cache.dat file, preloads this podcast's
     * cache file, reactivates the audio service if it plays this list, hands the cache to the
     * adapter and starts a CacheRefreshTask to reconcile the entries.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            cacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
            cacheConnected = true;
            cacheService.setCurrentFile("audio_cache.dat");
            cacheService.preload("Podcast_1607889797_da230e6608_cache.dat");

            if (audioService != null && playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist())) {
                audioService.setActive(true);
            }

            EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCacheSnapshot(cacheService);
            }

            cacheRefreshTask = new CacheRefreshTask();
            if (cacheRefreshTask != null) {
                cacheRefreshTask.execute();
            }
        }

        // The adapter stops reading the cache; cacheService keeps its reference until onStop
        // clears it.
        @Override
        public void onServiceDisconnected(ComponentName className) {
            cacheConnected = false;
            cacheSnapshot = null;

            EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCacheSnapshot(null);
            }
        }
    };

    /**
     * Receives the RINGTONE_SET and ERROR results of SetRingtoneService; registered in onStart and
     * unregistered in onStop.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev22397.app142262.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.mivorio.dev22397.app142262.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Reacts to audio cache broadcasts: status changes redraw the rows, deletions toast only for
     * uris in this playlist, a LOADED broadcast for either cache file used here reruns
     * CacheRefreshTask and redraws, and errors with text appear as a toast.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String fromUri;
            String action = intent.getAction();

            if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED".equals(action)
                || "com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (playlist != null) {
                        playlist.indexOfUri(fromUri);
                    }
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED".equals(action)) {
                fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (playlist != null && playlist.indexOfUri(fromUri) != -1) {
                        Toast.makeText(Podcast_1607889797_da230e6608.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                    }
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILENAME");
                // Only the shared audio_cache.dat and this podcast's own cache file count; loads
                // of any other file are ignored.
                if (filename !=  null &&
                        (filename.equals("audio_cache.dat") ||
                        filename.equals("Podcast_1607889797_da230e6608_cache.dat"))) {
                    cacheRefreshTask = new CacheRefreshTask();
                    if (cacheRefreshTask != null) {
                        cacheRefreshTask.execute();
                    }
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED".equals(action)) {
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR".equals(action)) {
                String errorMsg = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
                if (errorMsg != null && errorMsg.length() > 0) {
                    Toast.makeText(Podcast_1607889797_da230e6608.this, errorMsg, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Takes playlist results from the manager service. LOADED and EXPANDED adopt the manager's
     * current playlist, keep the old repeat and shuffle settings, sync it with the service and
     * redraw; LOADED also saves it back and EXPANDED stops the spinner. NOT_LOADED falls back to
     * expanding from resources.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (
                "com.mivorio.dev22397.app142262.Podcast_1607889797_da230e6608.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                boolean changedAudioServicePlaylist = true;
                // Reads as audioService == null || (service playlist not null && not the same
                // list). Example: an unbound service gives false, a bound service with no playlist
                // gives true, and a bound service playing another list gives false.
                if (audioService == null || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSamePlaylist(playlist)) {
                    changedAudioServicePlaylist = false;
                }
                Playlist.RepeatMode repeatMode = (playlist != null && playlist.repeatMode != null)
                    ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                // playlist is still the old list here, so the old list's shuffle mode carries
                // over, or else the service's mode, or SEQUENTIAL.
                shuffleMode = getShuffleMode();
                // The manager hands its result over through its current-playlist slot, not through
                // the intent. Repeat is kept from the current playlist and shuffle comes from
                // getShuffleMode.
                Playlist p = Podcast_1607889797_da230e6608_PlaylistManager.getCurrentPlaylist();
                if (p != null) {
                    playlist = p;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncWithServicePlaylist(playlist);
                    updateList();
                    // Writes the loaded list back through the manager's SAVE action.
                    savePlaylist();
                    // True implies a bound service, so setPlaylist here needs no null check.
                    if (changedAudioServicePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
            } else if (
                "com.mivorio.dev22397.app142262.Podcast_1607889797_da230e6608.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // No saved list was available, so the list is expanded from resources, which also
                // saves it.
                expandPlaylist();
            } else if (
                "com.mivorio.dev22397.app142262.Podcast_1607889797_da230e6608.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                boolean changedAudioServicePlaylist = true;
                if (audioService == null || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSamePlaylist(playlist)) {
                    changedAudioServicePlaylist = false;
                }
                Playlist.RepeatMode repeatMode = (playlist != null && playlist.repeatMode != null)
                    ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                shuffleMode = getShuffleMode();
                Playlist p = Podcast_1607889797_da230e6608_PlaylistManager.getCurrentPlaylist();
                if (p != null) {
                    playlist = p;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncWithServicePlaylist(playlist);
                    updateList();
                    // No save here; the expansion already saved, since expandPlaylist sets
                    // SAVE_AFTER_EXPANDING.
                    if (changedAudioServicePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
                // Runs even when no playlist came back, so this broadcast always stops the
                // spinner.
                stopRefreshAnimation();
            } else if (
                "com.mivorio.dev22397.app142262.Podcast_1607889797_da230e6608.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {
            } else if (
                "com.mivorio.dev22397.app142262.Podcast_1607889797_da230e6608.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                String statusName =
                    intent.getStringExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    // valueOf needs the exact constant name and throws IllegalArgumentException
                    // for any other string.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        // Only a failed expansion stops the spinner; other error statuses leave
                        // the UI as it is.
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }

    // Carries the service's current track and playback state over to a reloaded playlist.
    private void syncWithServicePlaylist(Playlist newPlaylist) {
        // Does nothing without a bound service or a new playlist. Callers assign the field
        // playlist to newPlaylist before calling, so the equals check below compares the
        // service's list with the incoming one. If the service holds a playlist that is neither
        // equal to it nor the same playlist, the method returns and the service keeps its own
        // list.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                if (!servicePlaylist.equals(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The new list's current track comes from the service's list when that agrees
                    // with what the service actually plays; otherwise the service's current item
                    // is looked up in the new list, first with indexOf and then with indexOfUri.
                    // Example: service list index 2 while the service plays the episode now at
                    // position 4 of the new list gives 4.
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    if (trackIndex == -1
                            || !AudioItem.areSame(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            trackIndex = newPlaylist.indexOf(currentItem);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    // An index of -1 or outside the new list leaves the new list's own current
                    // index unchanged.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // onCreateContextMenu reads playlist.state, so the context menu shows the live
                // state only because it is copied here.
                newPlaylist.state = audioService.getState();
            }
            // The service ends up holding the new list unless the early return above was taken.
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 2;
        }
    }

    /**
     * Shows the current playlist: the first call creates the EpisodeAdapter with this activity as
     * its listeners, later calls swap in the new playlist and the cache. The saved row is
     * restored, then with a bound service auto-play runs: a pending track index takes precedence
     * over autoPlayFirst, and either plays only when the service is stopped or paused on another
     * list.
     */
    private void updateList() {
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(
                new EpisodeAdapter(this, this, this, playlist, cacheService, R.layout.podcast_list_row_podcast_1607889797_da230e6608)
            );
        } else {
            EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
                if (cacheService != null) {
                    adapter.setCacheSnapshot(cacheService);
                }
            }
        }

        restoreScrollPosition();

        if (playlist != null && audioService != null) {
            if (pendingAutoPlayTrack >= 0) {
                boolean isPlayingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isPlayingThisPlaylist)) {
                    playTrack(pendingAutoPlayTrack);
                }
                // Consumed even when playback did not start, as in onServiceConnected.
                pendingAutoPlayTrack = -1;
            } else if (autoPlayFirst) {
                boolean isPlayingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isPlayingThisPlaylist)) {
                    playTrack(0);
                }
            } else {
                // Neither auto-play request is pending, so nothing more happens.
                return;
            }

            autoPlayFirst = false;
        }
    }

    /**
     * Reconciles this playlist's cache entries with the files on disk and with playback, on a
     * background thread; onPostExecute redraws on the UI thread when anything changed. Pinned
     * entries whose file is gone are unpinned; DOWNLOADED entries are pinned when the file exists
     * and reset to NONE otherwise. With a bound service it also requeues QUEUED remote items and
     * sets the playing marks from the service.
     */
    final class CacheRefreshTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object ... args) {
            // The outer fields are read once, so replacing playlist or cacheService during the run
            // does not affect this pass.
            AudioCacheService cacheService = Podcast_1607889797_da230e6608.this.cacheService;
            Playlist playlist = Podcast_1607889797_da230e6608.this.playlist;
            boolean didUpdateList = false;
            if (playlist != null && cacheService != null) {
                boolean isStorageReady = StorageUtils.isExternalStorageAvailable();
                boolean checkStorage = StorageUtils.isExternalStorageAvailable();
                if (audioService != null) {
                    boolean isCurrentPlaylist =
                        playlist.isSamePlaylist(audioService.getPlaylist());
                    AudioItem currentAudioItem =
                        (isCurrentPlaylist) ? audioService.getCurrentItem()
                            : AudioItem.empty();
                    int numOfItems = playlist.size();
                    // isCancelled is checked on each item, so cancel from onStop ends the loop
                    // early.
                    for (int i = 0; i < numOfItems && !isCancelled(); ++i) {
                        AudioItem audioItem = playlist.getItem(i);
                        if (audioItem != null) {
                            String fromUri = audioItem.uri;
                            boolean isCurrentItem = audioItem.isSameAs(currentAudioItem);
                            if (cacheService.containsItem(fromUri)) {
                                CacheItem stats = cacheService.getCacheItem(fromUri);
                                if (stats.pinned) {
                                    boolean mustRemove = true;
                                    // Unavailable external storage, an empty file name and a
                                    // missing file all count as gone.
                                    if (isStorageReady) {
                                        if (cacheService != null && stats.fileName != null && stats.fileName.length() > 0) {
                                            String cacheFilename = cacheService.getFilePath(stats.fileName);
                                            File file = new File(cacheFilename);
                                            if (file.exists()) {
                                                mustRemove = false;
                                            }
                                        }
                                    }
                                    if (mustRemove) {
                                        cacheService.setPinned(fromUri, false);
                                        didUpdateList = true;
                                    }
                                } else if (stats.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean mustRemove = true;
                                    if (isStorageReady) {
                                        if (cacheService != null && stats.fileName != null && stats.fileName.length() > 0) {
                                            String cacheFilename = cacheService.getFilePath(stats.fileName);
                                            File file = new File(cacheFilename);
                                            if (file.exists()) {
                                                mustRemove = false;
                                            }
                                        }
                                    }
                                    if (mustRemove) {
                                        cacheService.setState(fromUri, CacheItem.CacheState.NONE);
                                    } else {
                                        cacheService.setPinned(fromUri, true);
                                    }
                                    didUpdateList = true;
                                }
                                CacheItem.CacheState cacheState = stats.state;
                                // Queued downloads are queued again only for remote, non-live
                                // items and only while external storage is available.
                                if (checkStorage && cacheState == CacheItem.CacheState.QUEUED) {
                                    if (audioItem.isRemote() && !audioItem.trackType.isLiveStream()) {
                                        cacheService.queueDownload(audioItem.uri, false);
                                    }
                                } else if ((cacheState == CacheItem.CacheState.PLAYING
                                        || cacheState == CacheItem.CacheState.STREAMING)) {
                                    // A PLAYING or STREAMING mark stays only on the item the
                                    // service is playing from this list; any other item gets
                                    // STOPPED.
                                    if (!isCurrentPlaylist || !isCurrentItem) {
                                        cacheService.setState(fromUri, CacheItem.CacheState.STOPPED);
                                        didUpdateList = true;
                                    }
                                }
                            }

                            // The current item follows the service: STREAMING or PLAYING while
                            // playing, PAUSED while paused; otherwise its state is left as is.
                            if (isCurrentPlaylist && isCurrentItem) {
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        cacheService.setState(fromUri, CacheItem.CacheState.STREAMING);
                                        didUpdateList = true;
                                    } else {
                                        cacheService.setState(fromUri, CacheItem.CacheState.PLAYING);
                                        didUpdateList = true;
                                    }
                                } else if (audioService.isPaused()) {
                                    cacheService.setState(fromUri, CacheItem.CacheState.PAUSED);
                                    didUpdateList = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a bound service only pinned and downloaded entries are reconciled;
                    // the continue statements keep untouched entries from setting the change flag.
                    int numOfItems = playlist.size();
                    for (int i = 0; i < numOfItems && !isCancelled(); ++i) {
                        AudioItem audioItem = playlist.getItem(i);
                        if (audioItem != null) {
                            String fromUri = audioItem.uri;
                            if (cacheService.containsItem(fromUri)) {
                                CacheItem stats = cacheService.getCacheItem(fromUri);
                                if (stats.pinned) {
                                    boolean mustRemove = true;
                                    if (isStorageReady) {
                                        if (cacheService != null && stats.fileName != null && stats.fileName.length() > 0) {
                                            String cacheFilename = cacheService.getFilePath(stats.fileName);
                                            File file = new File(cacheFilename);
                                            if (file.exists()) {
                                                mustRemove = false;
                                            }
                                        }
                                    }
                                    if (mustRemove) {
                                        cacheService.setPinned(fromUri, false);
                                    } else {
                                        continue;
                                    }
                                } else if (stats.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean mustRemove = true;
                                    if (isStorageReady) {
                                        if (cacheService != null && stats.fileName != null && stats.fileName.length() > 0) {
                                            String cacheFilename = cacheService.getFilePath(stats.fileName);
                                            File file = new File(cacheFilename);
                                            if (file.exists()) {
                                                mustRemove = false;
                                            }
                                        }
                                    }
                                    if (mustRemove) {
                                        cacheService.setState(fromUri, CacheItem.CacheState.NONE);
                                    } else {
                                        cacheService.setPinned(fromUri, true);
                                    }
                                } else {
                                    continue;
                                }
                                didUpdateList = true;
                            }
                        }
                    }
                }
            }
            return didUpdateList;
        }

        @Override
        protected void onPostExecute(Object result) {
            // The background result is a Boolean; rows are redrawn only when something changed,
            // the task was not cancelled and the view still exists.
            boolean update = (Boolean) result;
            if (!isCancelled() && update && recyclerView != null) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Runs the context menu action for one row. Ringtone, notification and alarm (groups 1 to 3)
     * pass the write-settings and storage permission steps; share, track info, download, cancel,
     * play, pause, stop, rewind and delete act directly on the item at the item id. Handled groups
     * return true even when a feature flag blocks the action; item id -1 and unknown groups go to
     * the base class.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int contextItemId = item.getItemId();
        if (contextItemId == -1) {
            return super.onContextItemSelected(item);
        }
        // The group id picks the action and the item id is the track index; onCreateContextMenu sets
        // both through menu.add(group, trackIndex, ...). Groups 1 to 3 double as the request codes
        // of the permission flow.
        int itemGroupId = item.getGroupId();
        switch (itemGroupId) {
        case 1:
            if (ringtoneEnabled) {
                // Write-settings access is checked first; without it the settings screen comes
                // before the storage permission step.
                if (canWriteSettings()) {
                    runWithStoragePermission(1, contextItemId);
                } else {
                    runWithSettingsPermission(1, contextItemId);
                }
            }
            break;

        case 2:
            if (notificationEnabled) {
                if (canWriteSettings()) {
                    runWithStoragePermission(2, contextItemId);
                } else {
                    runWithSettingsPermission(2, contextItemId);
                }
            }
            break;

        case 3:
            if (alarmEnabled) {
                if (canWriteSettings()) {
                    runWithStoragePermission(3, contextItemId);
                } else {
                    runWithSettingsPermission(3, contextItemId);
                }
            }
            break;

        case 4:
            if (shareEnabled) {
                Intent intent = null;
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(contextItemId);
                    if (audioItem != null) {
                        String shareSelection = describeAudioItem(audioItem);
                        String title = shareSelection;

                        // Falls back to the activity title only when the formatted text is empty.
                        if (title.length() == 0) {
                            title =
                                    getString(R.string.listening_to,
                                                AppHelper.getActivityTitle(this, activityIndex));
                        }

                        intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, title);
                    } else {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                if (intent != null) {
                    startActivity(intent);
                }
            }
            break;

        case 6:
            {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(contextItemId);
                    if (audioItem != null) {
                        // The item is stored before showDialog(3), because the progress dialog's
                        // onPrepareDialog reads it to start the fetch.
                        trackInfoItem = audioItem;
                        showDialog(3);
                    }
                }
            }
            break;

        case 11:
            if (playlist != null) {
                AudioItem audioItem = playlist.getItem(contextItemId);
                // Download and play applies only to remote items that are not live streams.
                if (audioItem != null && audioItem.isRemote() && !audioItem.trackType.isLiveStream()) {
                    int requestCode = RequestCodes.next();
                    PendingIntent playIntent =
                        buildPlayPendingIntent(this, playlist, contextItemId, audioItem.title, requestCode);
                    if (playIntent != null) {
                        if (cacheService != null) {
                            cacheService.queueDownloadWithOptions(audioItem.uri, false, true, playIntent);
                        } else {
                            Intent downloadIntent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", audioItem.uri);
                            downloadIntent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", true);
                            downloadIntent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY_INTENT", playIntent);
                            startService(downloadIntent);
                        }
                        String eventName = getEventName();
                        String activityName = getActivityTitleForAnalytics();
                    } else {
                        Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                    }
                }
            }
            break;

        case 12:
            if (playlist != null) {
                AudioItem audioItem = playlist.getItem(contextItemId);
                if (audioItem != null && audioItem.isRemote() && !audioItem.trackType.isLiveStream()) {
                    if (cacheService != null) {
                        cacheService.queueDownload(audioItem.uri, false);
                    } else {
                        Intent downloadIntent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        downloadIntent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", audioItem.uri);
                        downloadIntent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);
                        startService(downloadIntent);
                    }
                }
            }
            break;

        case 13:
            if (playlist != null) {
                if (cacheService != null) {
                    AudioItem audioItem = playlist.getItem(contextItemId);
                    if (audioItem != null) {
                        cacheService.cancelDownload(audioItem.uri);
                    }
                }
            }
            break;

        case 14:
        case 15:
            // Play and Stream both go through playTrack, which resumes from the cache's saved
            // progress.
            playTrack(contextItemId);
            String eventName = getEventName();
            String activityName = getActivityTitleForAnalytics();
            break;

        case 16:
            if (audioService != null && playlist != null) {
                boolean isCurrentItem = false;
                // Pause, stop and rewind act on the service only when this row is the current
                // track of the list the service plays.
                if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                    if (playlist.isCurrent(contextItemId)) {
                        isCurrentItem = true;
                    }
                }
                if (isCurrentItem) {
                    audioService.playerType = 2;
                    audioService.setActive(true);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            }
            break;

        case 17:
            if (audioService != null && playlist != null) {
                boolean isCurrentItem = false;
                if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                    if (playlist.isCurrent(contextItemId)) {
                        isCurrentItem = true;
                    }
                }
                if (isCurrentItem) {
                    audioService.playerType = 2;
                    audioService.setActive(true);
                    startService(new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass()));
                }
            }
            break;

        case 18:
            if (audioService != null && playlist != null) {
                boolean changed = false;
                boolean isCurrentItem = false;
                if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                    if (playlist.isCurrent(contextItemId)) {
                        isCurrentItem = true;
                    }
                }
                // Rewinding the playing track seeks to 0 and clears its saved progress; any other
                // row only has its saved progress cleared, which needs the cache service. Either
                // change redraws the rows.
                if (isCurrentItem) {
                    audioService.playerType = 2;
                    audioService.setActive(true);
                    audioService.seekTo(0);
                    if (cacheService != null) {
                        String trackUri = playlist.getUri(contextItemId);
                        cacheService.setProgress(trackUri, 0);
                    }
                    changed = true;
                } else if (cacheService != null) {
                    String trackUri = playlist.getUri(contextItemId);
                    cacheService.setProgress(trackUri, 0);
                    changed = true;
                }
                if (changed) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            break;

        case 19:
            if (playlist != null) {
                AudioItem audioItem = playlist.getItem(contextItemId);
                if (audioItem != null) {
                    // Deletes the cached copy directly, or through a DELETE intent when the cache
                    // service is not bound.
                    if (cacheService != null) {
                        cacheService.deleteCache(audioItem.uri);
                    } else {
                        Intent deleteIntent =
                            new Intent(
                                "com.mivorio.dev22397.app142262.AudioCache.action.DELETE", null,
                                getApplicationContext(), AudioCacheService.class);
                        deleteIntent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI",
                            audioItem.uri);
                        startService(deleteIntent);
                    }
                }
            }
            break;

        default:
            return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Shows the current-track item under the same condition onOptionsItemSelected uses to open it.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem currentTrackItem = menu.findItem(R.id.goto_current_track);
        if (currentTrackItem != null) {
            boolean currentTrackVisible = false;
            if (playlist != null && audioService != null) {
                boolean playingFromThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentTrackIndex = playlist.getCurrentIndex();
                if (playingFromThisPlaylist && currentTrackIndex != -1) {
                    currentTrackVisible = true;
                }
            }
            currentTrackItem.setVisible(currentTrackVisible);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * On return to an expandable list the manager's saved status decides the refresh: EXPANDED
     * expands again, SAVED loads the file with a one-day age limit, and any other status starts
     * nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdManager.onActivityRestart();
            PlaylistStatus playlistStatus = Podcast_1607889797_da230e6608_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                long maxAgeMillis = 24 * 60 * 60 * 1000;
                loadPlaylist(maxAgeMillis);
            }
        }
    }

    /**
     * Asks the manager service to build the playlist from the resource arrays. The manager's
     * current-playlist slot is first seeded with a list built without those arrays but with this
     * podcast's id and settings; the intent carries the resource ids and file name, and
     * SAVE_AFTER_EXPANDING makes the manager write the result to the playlist file. The spinner
     * starts here.
     */
    private void expandPlaylist() {
        Intent intent =
            new Intent(
                "com.mivorio.dev22397.app142262.Podcast_1607889797_da230e6608.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Podcast_1607889797_da230e6608_PlaylistManager.class);

        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.id = "Podcast_1607889797_da230e6608/podcast_playlist_43";
        builder.source = Playlist.PlaylistSource.MANUAL;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.itemClassName = "com.mivorio.dev22397.app142262.Podcast_1607889797_da230e6608_Episode";
        Podcast_1607889797_da230e6608_PlaylistManager.setCurrentPlaylist(builder.build());

        intent.putExtra(
            "com.mivorio.dev22397.app142262.PlaylistManager.extra.FILES_RES_ID",
            R.array.Podcast_1607889797_da230e6608_track_files);
        intent.putExtra(
            "com.mivorio.dev22397.app142262.PlaylistManager.extra.TITLES_RES_ID",
            R.array.Podcast_1607889797_da230e6608_track_titles);
        intent.putExtra(
            "com.mivorio.dev22397.app142262.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
            R.array.Podcast_1607889797_da230e6608_track_descriptions);
        intent.putExtra(
            "com.mivorio.dev22397.app142262.PlaylistManager.extra.TRACK_TYPES_RES_ID",
            R.array.Podcast_1607889797_da230e6608_track_types);
        intent.putExtra(
            "com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME",
            "Podcast_1607889797_da230e6608_playlist.json");
        intent.putExtra(
            "com.mivorio.dev22397.app142262.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
            true);
        startService(intent);
        startRefreshAnimation();
    }

    /**
     * Takes the shuffle mode from this playlist first, then from the bound service, and SEQUENTIAL
     * when neither exists.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = null;
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Saves the playlist through the manager service; the list itself travels through the
     * manager's static slot, filled before the SAVE intent is sent, and the intent only names the
     * file.
     */
    private void savePlaylist() {
        Intent intent =
            new Intent(
                "com.mivorio.dev22397.app142262.Podcast_1607889797_da230e6608.PlaylistManager.action.SAVE",
                null, this, Podcast_1607889797_da230e6608_PlaylistManager.class);
        intent.putExtra(
            "com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME",
            "Podcast_1607889797_da230e6608_playlist.json");
        Podcast_1607889797_da230e6608_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Creates the managed dialogs: 2 is the track info dialog and 3 the progress dialog of a
     * fetch. Each clears its state when dismissed, so a later saved state no longer brings it
     * back.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
        case 2:
            // The inflated view is kept in trackInfoView because onPrepareDialog fills it each
            // time the dialog is shown.
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showingTrackInfo = false;
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    showingTrackInfo = false;
                }
            }).create();
            break;

        case 3:
            ProgressDialog pd = new ProgressDialog(this);
            dialog = pd;
            pd.setMessage(getString(R.string.getting_track_info));
            pd.setIndeterminate(true);
            // Cancelling stops the fetch and removes dialog 3, so the next showDialog(3) creates
            // it anew and onPrepareDialog starts a fresh fetch.
            pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (trackInfoTask != null) {
                        trackInfoTask.cancel(true);
                        trackInfoTask = null;
                        trackInfoItem = null;
                        removeDialog(3);
                    }
                }
            });
            break;

        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /**
     * Opens the episode screen for a tapped row, ignoring negative indices. The playlist travels
     * through the manager's static slot, CLEAR_TOP brings an existing episode activity to the top
     * instead of stacking another, and AdManager.launch starts the activity.
     */
    @Override
    public void onItemClick(int trackIndex) {
        if (trackIndex < 0) {
            return;
        }
        Intent intent = new Intent(this, Podcast_1607889797_da230e6608_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", trackIndex);
        Podcast_1607889797_da230e6608_PlaylistManager.setCurrentPlaylist(playlist);
        AdManager.launch(this, new ActivityLaunch(this, intent));
    }

    /**
     * Builds a row's context menu; each entry uses the action as group id and the track index as
     * item id. Without the cache service only share is added. Remote uncached items get download,
     * cancel and stream entries by cache state and pause, stop and rewind by service state; local
     * or cached items get play, pause, stop, rewind and delete. Example: a remote uncached item in
     * state NONE, not current, with no saved progress gets Download and play, Download, Stream and
     * Share.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, int trackIndex) {
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            AudioItem audioItem = playlist.getItem(trackIndex);
            if (audioItem == null) {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            } else {
                menu.setHeaderTitle(audioItem.title);
            }
            if (cacheService != null) {
                boolean isPlayingThisPlaylist =
                    (audioService != null) ? playlist.isSamePlaylist(audioService.getPlaylist()) : false;
                // isCurrentTrack can be true only with a bound service, so the service calls
                // guarded by it below never see null.
                boolean isCurrentTrack =
                    (isPlayingThisPlaylist) ? playlist.isCurrent(trackIndex) : false;
                if (audioItem != null && audioItem.isRemote() && !audioItem.isLocal()
                        && !cacheService.isCached(audioItem.uri)) {
                    if (downloadEnabled) {
                        boolean canDownload = false;
                        String fromUri = audioItem.uri;
                        if (cacheService != null) {
                            CacheItem.CacheState cacheState = cacheService.getState(fromUri);
                            // Download is offered unless the item is already queued, downloading,
                            // downloaded or playing; download and play is also left out while the
                            // item streams.
                            canDownload = cacheState != CacheItem.CacheState.QUEUED
                                    && cacheState != CacheItem.CacheState.DOWNLOADING
                                    && cacheState != CacheItem.CacheState.DOWNLOADED
                                    && cacheState != CacheItem.CacheState.PLAYING;
                        }
                        if (canDownload) {
                            fromUri = audioItem.uri;
                            if (cacheService.getState(fromUri) != CacheItem.CacheState.STREAMING) {
                                menu.add(
                                    11,
                                    trackIndex,
                                    Menu.NONE,
                                    R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(
                                12,
                                trackIndex,
                                Menu.NONE,
                                R.string.audio_context_menu_download);
                        }
                    }
                    boolean isDownloading = false;
                    String fromUri = audioItem.uri;
                    if (cacheService != null) {
                        isDownloading =
                            cacheService.getState(fromUri) == CacheItem.CacheState.DOWNLOADING;
                    }
                    if (isDownloading) {
                        menu.add(
                            13,
                            trackIndex,
                            Menu.NONE,
                            R.string.audio_context_menu_cancel_download);
                    }
                    fromUri = audioItem.uri;
                    boolean canStream = false;
                    if (cacheService != null) {
                        CacheItem.CacheState cacheState = cacheService.getState(fromUri);
                        canStream = cacheState != CacheItem.CacheState.STREAMING
                                && cacheState != CacheItem.CacheState.DOWNLOADING
                                && cacheState != CacheItem.CacheState.DOWNLOADED
                                && cacheState != CacheItem.CacheState.PLAYING;
                    }
                    if (canStream) {
                        menu.add(
                            14,
                            trackIndex,
                            Menu.NONE,
                            R.string.audio_context_menu_stream);
                    }
                    if (isCurrentTrack && audioService.isPlaying()) {
                        menu.add(
                            16,
                            trackIndex,
                            Menu.NONE,
                            R.string.audio_context_menu_pause);
                    }
                    if (isCurrentTrack && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(
                            17,
                            trackIndex,
                            Menu.NONE,
                            R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(
                                18,
                                trackIndex,
                                Menu.NONE,
                                R.string.audio_context_menu_rewind);
                        }
                    } else if (cacheService.getProgress(audioItem.uri) > 0) {
                        menu.add(
                            18,
                            trackIndex,
                            Menu.NONE,
                            R.string.audio_context_menu_rewind);
                    }
                } else {
                    // Play is left out only for the current track while it plays; pause needs
                    // Playing or Preparing, and stop any state other than Stopped.
                    AudioService.PlaybackState playbackState = playlist.state;
                    boolean isPlaying = playbackState == AudioService.PlaybackState.Playing;
                    if (!isCurrentTrack || !isPlaying) {
                        menu.add(
                            15,
                            trackIndex,
                            Menu.NONE,
                            R.string.audio_context_menu_play);
                    }
                    if (isCurrentTrack) {
                        if (playbackState == AudioService.PlaybackState.Playing
                                || playbackState == AudioService.PlaybackState.Preparing) {
                            menu.add(
                                16,
                                trackIndex,
                                Menu.NONE,
                                R.string.audio_context_menu_pause);
                        }
                        if (playbackState != AudioService.PlaybackState.Stopped) {
                            menu.add(
                                17,
                                trackIndex,
                                Menu.NONE,
                                R.string.audio_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(
                                18,
                                trackIndex,
                                Menu.NONE,
                                R.string.audio_context_menu_rewind);
                        }
                    } else if (cacheService.getProgress(audioItem.uri) > 0) {
                        menu.add(
                            18,
                            trackIndex,
                            Menu.NONE,
                            R.string.audio_context_menu_rewind);
                    }
                    // Delete appears only for cached items.
                    if (audioItem != null && cacheService.isCached(audioItem.uri)) {
                        menu.add(
                            19,
                            trackIndex,
                            Menu.NONE,
                            R.string.audio_context_menu_delete);
                    }
                }
            }
            if (shareEnabled) {
                menu.add(
                    4, trackIndex, Menu.NONE,
                    R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Starts a track through the service. The list's current index moves first and the item comes
     * from the adapter at that index; without an item or a bound service nothing is sent. The
     * service receives this playlist, the play intent carries the index plus the cache's saved
     * progress as SEQ_TO when it is 0 or more, and the service is bound again if not bound.
     */
    private void playTrack(int trackIndex) {
        AudioItem audioItem = null;
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            audioItem = (AudioItem) adapter.getItem(trackIndex);
        }
        if (audioItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                audioService.setActive(true);

                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
                if (cacheService != null) {
                    int seekTo = cacheService.getProgress(audioItem.uri);
                    if (seekTo >= 0) {
                        intent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", seekTo);
                    }
                }
                startService(intent);

                // Drops the cached title view so the next setStatusText looks it up again.
                trackTitleView = null;

                if (!serviceBound) {
                    serviceStarting = true;
                    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                }
            }
        }
    }

    /**
     * Checks each precondition before handing the item to SetRingtoneService: mounted external
     * storage, a valid index, a non-live item, and for the ringtone type a device with phone
     * service. Each failure shows its own toast; the result returns as a RINGTONE_SET or ERROR
     * broadcast to SetRingtoneReceiver.
     */
    private void setRingtone(int trackIndex, int ringtoneType) {
        if (!isExternalStorageMounted()) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist != null) {
            AudioItem audioItem = null;
            if (playlist.isValidIndex(trackIndex)) {
                audioItem = playlist.getItem(trackIndex);
            }
            if (audioItem != null) {
                if (audioItem.trackType.isLiveStream()) {
                    Toast.makeText(this,
                        getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)),
                        Toast.LENGTH_LONG).show();
                    return;
                }

                if (!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(this,
                        R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    return;
                }

                Intent intent = new Intent(this, SetRingtoneService.class);
                intent.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.AUDIO_ITEM", audioItem);
                intent.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                intent.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                startService(intent);
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                    Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps a RingtoneManager type to its display name; any other type throws
     * IllegalArgumentException, so only the three types used in this class may be passed.
     */
    private String ringtoneTypeName(int ringtoneType) {
        int messageId;
        switch (ringtoneType) {
        case RingtoneManager.TYPE_RINGTONE:
            messageId = R.string.ringtone;
            break;

        case RingtoneManager.TYPE_ALARM:
            messageId = R.string.alarm_sound;
            break;

        case RingtoneManager.TYPE_NOTIFICATION:
            messageId = R.string.notification_sound;
            break;

        default:
            throw new IllegalArgumentException("Invalid type: " + Integer.toString(ringtoneType));
        }

        return getString(messageId);
    }

    /**
     * Storage counts as usable only in the MEDIA_MOUNTED state, which excludes a read-only mount.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * PHONE_TYPE_NONE means the device has no telephony, for example a tablet without a radio;
     * when no TelephonyManager is returned, phone service is assumed.
     */
    private boolean hasPhoneService() {
        boolean hasPhoneService = true;
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            int phoneType = tm.getPhoneType();
            switch(phoneType) {
            case TelephonyManager.PHONE_TYPE_NONE:
                hasPhoneService = false;
                break;

            default:
                hasPhoneService = true;
                break;
            }
        }
        return hasPhoneService;
    }

    /**
     * Below API level 23 (Build.VERSION_CODES.M) write-settings access cannot be withheld at run
     * time, so it counts as granted; from that level Settings.System.canWrite decides.
     */
    private boolean canWriteSettings() {
        boolean canWrite = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWrite = Settings.System.canWrite(this);
        }
        return canWrite;
    }

    /**
     * Reads listIndex from this activity's private preferences, defaulting to 0, and scrolls the
     * list there.
     */
    private void restoreScrollPosition() {
        SharedPreferences state = getPreferences(Context.MODE_PRIVATE);
        if (state != null) {
            int index = state.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Stores the first fully visible row under listIndex, using 0 when no row is fully visible
     * (-1), plus the playlist's state name and current index.
     */
    private void saveScrollState() {
        if (layoutManager == null) {
            return;
        }

        int firstVisibleRow =
            this.layoutManager.findFirstCompletelyVisibleItemPosition();
        if (firstVisibleRow == -1) {
            firstVisibleRow = 0;
        }

        SharedPreferences state = getPreferences(Context.MODE_PRIVATE);
        if (state != null) {
            SharedPreferences.Editor editor = state.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstVisibleRow);
                if (playlist != null) {
                    editor.putString("playerState", playlist.state.name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * The refresh item's expanded action view serves as the spinner. Before the menu exists,
     * progressWhenReady is set so onCreateOptionsMenu starts it later; once it runs, the flag is
     * cleared.
     */
    private void startRefreshAnimation() {
        boolean needProgressWhenReady = false;
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        } else {
            needProgressWhenReady = true;
        }
        progressWhenReady = needProgressWhenReady;
    }

    /**
     * Collapses the spinner if the item exists and cancels any deferred start.
     */
    private void stopRefreshAnimation() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }
        progressWhenReady = false;
    }

    /**
     * Track to start when playlist and service are both ready, taken from the AutoPlayTrack intent
     * extra; -1 means none, and each consumer resets it.
     */
    private int pendingAutoPlayTrack = -1;
}
