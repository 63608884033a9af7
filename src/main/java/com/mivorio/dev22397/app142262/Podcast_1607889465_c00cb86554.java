/*
 * Shows a podcast's episode list and drives playback through a bound AudioService, with download
 * and cache state from a bound AudioCacheService and the list itself built from resource arrays or
 * supplied by the playlist manager service. onCreate either builds a static playlist or asks the
 * manager to load one. onStart binds both services and registers four local broadcast receivers,
 * and onStop saves, cancels the sync task, unbinds and unregisters. When a service connects, the
 * activity hands its playlist over, or adopts the service's copy of the same playlist, then runs
 * PlaylistSyncTask to reconcile cache states with files on storage and with the player. Context
 * menu entries carry the row position as item id and the chosen action as group id, and
 * onContextItemSelected switches on that group id.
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
import android.support.v4.content.ContextCompat;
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

public class Podcast_1607889465_c00cb86554 extends MivorioActivity implements View.OnClickListener, EpisodeAdapter.ItemClickListener, EpisodeAdapter.ContextMenuListener {
    /**
     * Shared by every instance of this activity; its only use here is isParentReachable, which
     * asks it whether the parent screen can be reached.
     */
    private static MivorioActivity.ActivityHelper navigationHelper = new MivorioActivity.ActivityHelper();

    /**
     * The list this screen shows. It starts as the resource-built playlist or the one the manager
     * loads. It is replaced by the service's own object when the service already holds the same
     * playlist, and by any playlist the manager broadcasts as loaded or expanded.
     */
    private Playlist playlist;
    private SeekBar progressBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    private View trackInfoView;
    /**
     * Last text put in the track title view by setStatusText; kept so onSaveInstanceState can
     * store it and onCreate can show it again after recreation.
     */
    private String statusText;
    /**
     * A ringtone request waiting on a permission or settings grant; -1 in both fields means
     * nothing is pending. The type is 1, 2 or 3 for ringtone, notification or alarm. It also
     * serves as the permission request code, so onRequestPermissionsResult can tell which kind was
     * asked for.
     */
    private int pendingPermissionType = -1;
    private int pendingTrackIndex = -1;
    /**
     * Refreshed from PodcastPreferences each time onStart runs.
     */
    private PlayerType streamMode = PlayerType.STREAM;
    /**
     * Created on first use by showToast and then reused, with its text replaced on each call.
     */
    private Toast toast = null;
    private int lastSeekPosition = -0x20000001;
    private int lastProgressPosition = -0x20000001;
    /**
     * The bound and binding flags for each service let onStart skip a second bindService while a
     * bind is already under way, and let onStop call unbindService only when a bind was started.
     */
    private boolean audioServiceBound = false;
    private boolean audioServiceBinding = false;
    private boolean cacheBound;
    private boolean cacheBinding;
    /**
     * The ringtone, notification and alarm flags gate context menu groups 1, 2 and 3 in
     * onContextItemSelected; while a flag is false its selection does nothing but still counts as
     * handled.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    /**
     * shareEnabled controls the per-row share entry; showShareAction decides in
     * onCreateOptionsMenu whether the toolbar share action is kept or removed.
     */
    private boolean shareEnabled = true;
    private boolean showShareAction = true;
    /**
     * True when the resource arrays describe entries the playlist manager must expand. It decides
     * whether onStop saves the playlist and whether onRestart reloads or re-expands it, and it
     * survives recreation through the saved bundle.
     */
    private boolean playlistExpandable;
    /**
     * Requests playback of the first track once both the list and the service are ready; cleared
     * after use in the connection callback and in refreshAdapter.
     */
    private boolean autoPlayOnConnect;
    /**
     * Phase of blinkTimer's toggle: visible on one tick, invisible on the next.
     */
    private boolean timeBlinkOn = false;
    /**
     * Static, so one value applies to every instance; when false, the download entries are left
     * out of the row context menu.
     */
    private static boolean cacheMenuEnabled = true;
    /**
     * Created while the activity is constructed, so it posts onto the main thread; showTrackInfo
     * and the metadata error paths use it to touch dialogs whatever thread they are called from.
     */
    private final Handler mainHandler = new Handler();
    /**
     * The most recently started PlaylistSyncTask. Each service connection or cache LOADED
     * broadcast starts a new task and overwrites this reference, and onStop cancels whichever task
     * it still holds.
     */
    private PlaylistSyncTask syncTask;
    /**
     * Rotation of the default display, read in onCreate; -1 until then or when no display is
     * returned.
     */
    private int displayRotation = -1;

    /**
     * Taken from the binder in audioConnection. The reference stays set after
     * onServiceDisconnected, so code tests it for null rather than testing audioServiceBound.
     */
    private AudioService audioService;
    /**
     * Set in cacheConnection and cleared in onStop; the download and delete actions fall back to
     * sending an intent to AudioCacheService while it is null.
     */
    private AudioCacheService audioCacheService;
    private CacheSnapshot cacheStatusSource;

    /**
     * Set while the activity is being recreated for a configuration change.
     */
    private boolean retainingInstance;

    // views
    protected RecyclerView recyclerView;
    /**
     * Kept so saveScrollPosition and restoreScrollPosition can read and set the first visible row.
     */
    protected LinearLayoutManager layoutManager;

    // cache download receiver
    private AudioCacheServiceReceiver cacheReceiver;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;

    private LocalBroadcastManager localBroadcastManager;
    /**
     * The refresh action found in the menu. It is null when the menu has no refresh entry or has
     * not been built yet, and startRefreshProgress and stopRefreshProgress only animate it when it
     * is set.
     */
    private MenuItem refreshMenuItem;

    // progress bar management
    private boolean refreshInProgress;
    /**
     * refreshInProgress records a progress start requested before refreshMenuItem existed, so
     * onCreateOptionsMenu can start it once the item appears. refreshNeeded decides whether the
     * refresh entry is shown at all. Both survive recreation through the bundle.
     */
    private boolean refreshNeeded;

    // track info stuff
    boolean showingTrackInfo;
    /**
     * Track info dialog state. showTrackInfo fills these text fields and onPrepareDialog reads
     * them. They are saved and restored with the instance state, so an open dialog comes back with
     * the same text and scroll offset after recreation.
     */
    int trackInfoScrollY;
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
    /**
     * The item whose information dialog 3 is about to fetch. When it is non-null, onCreate reads
     * it back from the bundle and marks track info as wanted.
     */
    AudioItem pendingItem;
    /**
     * The running metadata fetch started in onPrepareDialog; the progress dialog's cancel listener
     * cancels it.
     */
    TrackInfoTask metadataTask;
    /**
     * URI of the last live stream for which no stream information came back, written from
     * showTrackInfo's posted runnable and read by isNewBadHtml. When the next info request has a
     * matching URI, it skips the network fetch and shows the dialog at once.
     */
    volatile String lastBadHtml;

    // toolbar coloring is set via a listener
    private int toolbarColor;

    /**
     * Position of this activity as reported by AppHelper. It is looked up once in onCreate while
     * still -1 and is used to fetch the fallback share title.
     */
    int activityIndex = -1;

    /**
     * Each tick flips currentTimeView between visible and invisible, so the elapsed time blinks;
     * nothing happens until the view has been looked up.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(timeBlinkOn ? View.VISIBLE : View.INVISIBLE);
                timeBlinkOn = !timeBlinkOn;
            }
        }
    });

    /**
     * Polls the service position and shows it, then posts itself again after 1000 ms while the
     * service reports playing, so updates stop on their own once playback pauses or stops. With
     * the service or progressBar null, it returns without rescheduling.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (progressBar != null) {
                    int progress = audioService.getPosition();
                    if (progress != -1) {
                        progressBar.setProgress(progress);
                        setCurrentTimeText(TimeFormatter.format(progress));
                    } else {
                        // A position of -1 is passed to the bar unchanged while the label shows
                        // 0:00.
                        progressBar.setProgress(progress);
                        setCurrentTimeText("0:00");
                    }

                    // start this again in one sec if still playing
                    if (audioService.isPlaying()) {
                        progressBar.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * Runs when AudioService binds. If the service already holds a non-empty playlist that
     * isSamePlaylist matches, the activity adopts the service's object so both share one current
     * index and state. A service with no list receives this one, and a service playing a different
     * list is left alone. The callback then starts a cache sync and handles any pending auto-play.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder carries a reference to the service; get() may return null, in which case
            // the check below skips everything except the menu refresh.
            audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
            audioServiceBound = true;

            if (playlist != null && audioService != null) {
                Playlist existingPlaylist = audioService.getPlaylist();
                if (existingPlaylist != null && existingPlaylist.size() != 0) {
                    if (playlist.isSamePlaylist(existingPlaylist)) {
                        // the playlist in audio service is the same playlist, bring over some info
                        playlist = existingPlaylist;

                        // switch to using this playlist
                        audioService.playerType = 2;
                        audioService.setActive(true);

                        // The adapter is pointed at the adopted object, so its rows are drawn from
                        // the same playlist the service advances.
                        EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(existingPlaylist);
                        }
                    }
                } else {
                    // new service, give it the playlist
                    audioService.setPlaylist(playlist);

                    // make the service switch to the new playlist
                    audioService.playerType = 2;
                    audioService.setActive(true);
                }

                // A sync runs after this connection because cache states depend on which item the
                // service is playing; the cache connection starts one as well, so whichever
                // service connects second sees both.
                syncTask = new PlaylistSyncTask();
                if (syncTask != null) {
                    syncTask.execute();
                }

                // autoPlayTrack comes from the launching intent. Playback starts only if the
                // service is stopped, or paused on a different playlist, so a track already
                // playing or paused on this list is not restarted. Example: extra 4 with a stopped
                // service starts track 4, then autoPlayTrack returns to -1 so a reconnect does not
                // play it again.
                if (autoPlayTrack >= 0) {
                    if (audioService.isStopped() || (audioService.isPaused() && !playlist.isSamePlaylist(audioService.getPlaylist()))) {
                        startPlayback(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayOnConnect = false;
                } else if (autoPlayOnConnect) {
                    startPlayback(0);
                    autoPlayOnConnect = false;
                }
            }
            // Rebuilds the menu so onPrepareOptionsMenu can show goto_current_track now that the
            // service is known.
            supportInvalidateOptionsMenu();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService keeps its last reference.
            audioServiceBound = false;
        }
    };

    /**
     * Runs when AudioCacheService binds. It loads the shared and per-podcast cache files,
     * reactivates the audio service if it holds this playlist, gives the adapter the service as
     * its cache snapshot, and starts a sync.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceReference.get();
            cacheBound = true;
            if (audioCacheService != null) {
                // A later LOADED broadcast naming either of these two files makes
                // AudioCacheServiceReceiver start another sync and redraw the list.
                audioCacheService.setCurrentFile("audio_cache.dat");
                audioCacheService.preload("Podcast_1607889465_c00cb86554_cache.dat");
            }
            if (audioService != null && playlist != null) {
                if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                    audioService.setActive(true);
                }
            }

            EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCacheSnapshot(audioCacheService);
            }

            syncTask = new PlaylistSyncTask();
            if (syncTask != null) {
                syncTask.execute();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            // The adapter receives a null snapshot here, so rows stop reading cache state from the
            // departed service.
            cacheStatusSource = null;

            EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCacheSnapshot(cacheStatusSource);
            }
        }
    };

    /**
     * Track index to start once the service connects or the list arrives; -1 means none. Read from
     * the AutoPlayTrack extra in onCreate.
     */
    private int autoPlayTrack = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: the recycler and layout manager must exist before refreshAdapter or
        // restoreScrollPosition runs further down, and saved flags must be restored before the
        // branch that may overwrite playlistExpandable and refreshNeeded.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        // Set the ActionBarCompat title
        setToolbarTitle(R.string.Podcast_1607889465_c00cb86554_activity_title);

        // use a linear layout manager
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (activityIndex == -1) {
            activityIndex = AppHelper.getActivityIndex(this);
        }

        // Set when a track info dialog was open or a fetch was pending before recreation; the
        // playlist load below then keeps maxAge at 0 instead of a day.
        boolean getTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            getTrackInfo = showingTrackInfo;
            // These bundle keys, including LastBad7Html, must match the ones written in
            // onSaveInstanceState.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");

            if (pendingItem != null) {
                getTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                // setStatusText looks up the title view itself, so the saved status can be shown
                // this early in onCreate.
                setStatusText(statusText);
            }
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        if (intent != null) {
            // -1 when the extra is absent, which disables auto-play.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayOnConnect = false;

        // When the manager is already loading or expanding, its broadcast will deliver the list,
        // so no new request is made and only the flags and progress state are set up.
        if (!Podcast_1607889465_c00cb86554_PlaylistManager.isLoadingOrExpanding(this)) {
            // do we have any expandable items?
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1607889465_c00cb86554_track_types, R.array.Podcast_1607889465_c00cb86554_track_files);

            // otherwise make a static play list
            if (playlistExpandable) {
                // playlist service can expand the list from uri/file, but it takes
                // time, so do it on a new thread, then expand the adapter in the broadcast receiver
                refreshNeeded = true;

                // 86400000 ms is 24 hours: a fresh start accepts a stored playlist up to a day
                // old, while a recreation with a track info dialog open or pending passes 0.
                long maxAge = 0;
                if (!showingTrackInfo && !getTrackInfo) {
                    maxAge = 86400000L;
                }
                // The result arrives later as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED; the latter
                // makes PlaylistManagerReceiver fall back to expandPlaylist.
                loadPlaylist(maxAge);
            } else {
                // create playlist from static array
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                // expandPlaylist gives its builder this same id, so the static and expanded lists
                // carry one id.
                builder.id = "Podcast_1607889465_c00cb86554/podcast_playlist_40";
                Playlist.PlaylistBuilder resourceBuilder = builder.withResources(this, R.array.Podcast_1607889465_c00cb86554_track_files,
                      R.array.Podcast_1607889465_c00cb86554_track_titles,
                      R.array.Podcast_1607889465_c00cb86554_track_descriptions,
                      R.array.Podcast_1607889465_c00cb86554_track_types);

                resourceBuilder.source = Playlist.PlaylistSource.MANUAL;
                // Both playlist and the service are still null at this point in onCreate, so
                // getShuffleMode yields SEQUENTIAL.
                resourceBuilder.shuffleMode = getShuffleMode();
                resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
                resourceBuilder.itemClassName = "com.mivorio.dev22397.app142262.Podcast_1607889465_c00cb86554_Episode";
                playlist = resourceBuilder.build();
                // The adapter is built at once, since a static list needs no service to be shown.
                refreshAdapter();
            }
        } else {
            // After recreation these flags were already read from the bundle, so they are only
            // computed on a fresh start.
            if (savedInstanceState == null) {
                refreshNeeded = Playlist.isExpandable(this, R.array.Podcast_1607889465_c00cb86554_track_types, R.array.Podcast_1607889465_c00cb86554_track_files);
                playlistExpandable = refreshNeeded;
            }

            if (Podcast_1607889465_c00cb86554_PlaylistManager.isExpanding(this)) {
                // The menu is not built yet, so this only sets refreshInProgress, and
                // onCreateOptionsMenu starts the indicator later.
                startRefreshProgress();
            }
        }

        /*
         * If a hardware volume button is pressed, it controls the streaming
         * audio volume not the phone's ringer volume
         */
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        findViewById(R.id.contentAdLayout);
        AdManager.loadAd();

        // Records the rotation at creation; displayRotation stays -1 when no default display is
        // returned.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            this.displayRotation = display.getRotation();
        }
    }

    /**
     * Builds a full description from the Audio Item - main title and subsequent info.
     *
     * @param item AudioItem to describe
     * @return full item description
     */
    private String describeItem(AudioItem item) {
        // Produces 'title (album, artist, date) uri', dropping each empty part and its separator,
        // or just the URI when there is no title. Example: title 'Episode 7', no album, artist
        // 'Host', a date, and uri 'ep7.mp3' give 'Episode 7 (Host, short date) ep7.mp3'. With no
        // album, artist or date the parentheses are omitted. A null item gives an empty
        // description, and the result is always wrapped in the listening_to string.
        String itemTitle = "";
        if (item != null) {
            itemTitle = item.title;
            if (itemTitle == null || itemTitle.length() <= 0) {
                itemTitle = item.uri;
                if (itemTitle == null || itemTitle.length() <= 0) {
                    itemTitle = "";
                } else {
                    itemTitle = item.uri;
                }
            } else {
                String album = item.album;
                String artist = item.artist;
                String year = item.date;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasAlbum || hasArtist || hasYear) {
                    itemTitle = itemTitle + " (";
                    if (hasAlbum) {
                        itemTitle = itemTitle + album;
                        if (hasArtist) {
                            itemTitle = itemTitle + ", " + artist;
                        }

                        if (hasYear) {
                            // The date string goes through DateParser and is formatted as an
                            // abbreviated date for the current locale; the cast expects the parser
                            // to return a Date.
                            itemTitle = itemTitle + ", " + DateUtils.formatDateTime(this, ((Date) DateParser.parse(year)).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else {
                        if (hasArtist) {
                            itemTitle = itemTitle + artist;
                            if (hasYear) {
                                itemTitle = itemTitle + ", " + DateUtils.formatDateTime(this, ((Date) DateParser.parse(year)).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            }
                        } else {
                            if (hasYear) {
                                itemTitle = itemTitle + DateUtils.formatDateTime(this, ((Date) DateParser.parse(year)).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            }

                        }
                    }

                    itemTitle = itemTitle + ")";

                }

                if (itemTitle.length() > 0) {
                    itemTitle += " ";
                }

                itemTitle += item.uri;
            }
        }

        return getString(R.string.listening_to, itemTitle);
    }

    /**
     * Records the request, then either asks for storage permission or, when it is already granted,
     * sets the sound right away and clears the pending fields. When a rationale is shown, only the
     * dialog's OK button makes the request and any other outcome forgets it. The answer lands in
     * onRequestPermissionsResult under request code type.
     */
    private void setRingtoneWithPermission(int type, int trackIndex) {
        this.pendingPermissionType = type;
        this.pendingTrackIndex = trackIndex;

        // Check permission to write external storage
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted

            // Should we show a dialog explaining the permission?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showPermissionDialog(getString(R.string.file_save_permission_request),
                      new DialogInterface.OnClickListener() {
                          @Override
                          public void onClick(DialogInterface dlg, int which) {
                              switch (which) {
                                  case Dialog.BUTTON_POSITIVE:
                                      // The request code is the pending type, which
                                      // onRequestPermissionsResult maps back to ringtone,
                                      // notification or alarm.
                                      ActivityCompat.requestPermissions(Podcast_1607889465_c00cb86554.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, pendingPermissionType);
                                      break;
                                  default:
                                      // cancelled dialog - forget this request
                                      pendingPermissionType = -1;
                                      pendingTrackIndex = -1;
                                      break;
                              }
                          }
                      },
                      new DialogInterface.OnCancelListener() {
                          @Override
                          public void onCancel(DialogInterface dialog) {
                              // cancelled dialog - forget this request
                              pendingPermissionType = -1;
                              pendingTrackIndex = -1;
                          }
                      });
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, type);
            }
        } else {
            // Maps the pending type to a RingtoneManager type: 1 ringtone, 2 notification, 3
            // alarm. Any other value sets nothing but still clears the pending state.
            switch (type) {
                case 1: {
                    setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                }
                case 2: {
                    setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                }
                case 3: {
                    setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
                }
            }

            this.pendingPermissionType = -1;
            this.pendingTrackIndex = -1;
        }
    }

    /**
     * Asks the playlist manager service to read the stored playlist JSON, passing maxAgeMillis as
     * the maximum age extra; the outcome comes back through PlaylistManagerReceiver.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent loadIntent = new Intent("com.mivorio.dev22397.app142262.Podcast_1607889465_c00cb86554.PlaylistManager.action.LOAD", null, this, Podcast_1607889465_c00cb86554_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", "Podcast_1607889465_c00cb86554_playlist.json");
        loadIntent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(loadIntent);
    }

    /**
     * Fills the track info fields and opens dialog 2. The work is posted to mainHandler so dialog
     * calls run on the main thread. metadataTask and pendingItem are cleared first, so a later
     * cancel of the progress dialog does nothing further.
     */
    void showTrackInfo(final AudioItem item, final StreamInfo streamInfo) {
        metadataTask = null;
        pendingItem = null;

        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Dismisses and discards the progress dialog shown while the information was
                    // fetched.
                    removeDialog(3);
                    String lineSep = System.getProperty("line.separator");
                    String shoutcast = "";
                    // StreamInfo.empty() is compared by reference, so only that shared instance
                    // counts as no information.
                    if (streamInfo != null && streamInfo != StreamInfo.empty()) {
                        if (streamInfo.getSongTitle().length() > 0) {
                            // With a current song title, the dialog title reads the item title, a
                            // blank line, then the song, e.g. 'Station', two line breaks, 'Song'.
                            trackInfoTitle = item.title + lineSep + lineSep + streamInfo.getSongTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }

                        int statusId;
                        if (streamInfo.online != 0) {
                            statusId = R.string.metadata_status_online;
                        } else {
                            statusId = R.string.metadata_status_offline;
                        }
                        // Builds the stream statistics block, with one line each for status,
                        // current and unique listeners, peak, maximum and bitrate.
                        shoutcast = getString(statusId) + lineSep +

                              getString(R.string.metadata_current_listeners, streamInfo.currentListeners, streamInfo.uniqueListeners) + lineSep +
                              getString(R.string.metadata_peak_listeners, streamInfo.peakListeners) + lineSep +
                              getString(R.string.metadata_max_listeners, streamInfo.maxListeners) + lineSep +
                              getString(R.string.metadata_bitrate, streamInfo.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                    }

                    // Artist, album and year are cleared so onPrepareDialog hides those rows
                    // instead of showing a previous track's values.
                    trackInfoShoutcast = shoutcast;
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;

                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);

                    // A live stream that gave no information has its URI remembered, so
                    // onPrepareDialog skips the fetch for that URI next time and shows the dialog
                    // straight away.
                    if (item.trackType.isLiveStream() && (streamInfo == null || streamInfo == StreamInfo.empty()) && isNewBadHtml(item.uri)) {
                        lastBadHtml = item.uri;
                    }
                }
            });
        }
    }

    /**
     * Applies the mode to the service and to this list, then stores the enum name under
     * REPEAT_MODE in a shared preferences file, with commit writing synchronously. The menu items
     * pass null text, which shows no toast.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev22397.app142262.SoundBoardActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", repeatMode.name());
                edit.commit();
            }
        }

        showToast(toastText);
    }

    /**
     * The mode goes to this playlist and, when the service plays it, to the service's copy. A
     * null or empty text shows no toast.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toastText) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
        }
        // isCurrentPlaylistPlaying is true whenever the service holds the same playlist, whether
        // or not it plays, so the service's copy gets the mode too.
        if (isCurrentPlaylistPlaying()) {
            audioService.getPlaylist().shuffleMode = shuffleMode;
        }

        showToast(toastText);
    }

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
     * Both buttons share clickListener, which tells them apart by the which argument; dismissing
     * with back or an outside touch goes to cancelListener instead.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this)
              .setMessage(message)
              .setPositiveButton(android.R.string.ok, clickListener)
              .setNegativeButton(android.R.string.cancel, clickListener)
              .setOnCancelListener(cancelListener)
              .create().show();
    }

    /**
     * True only when the cache service is present, the name is non-empty, and a file exists at the
     * path the service maps that name to.
     */
    private boolean cachedFileExists(AudioCacheService cacheService, String fileName) {
        return cacheService != null && fileName != null && fileName.length() > 0
              && new File(cacheService.getFilePath(fileName)).exists();
    }

    /**
     * A null id counts as not new, so no fetch is started for it.
     */
    private boolean isNewBadHtml(String id) {
        return id != null && !id.equals(lastBadHtml);
    }

    /**
     * Caches the view after the first lookup; startPlayback and onStop reset it to null so it is
     * looked up again.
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

    private void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Asks the user to allow changes to system settings before a sound is set. OK opens the system
     * screen with request code 50, which onActivityResult checks; any other choice drops the
     * pending request.
     */
    private void requestWriteSettingsPermission(final int type, final int trackIndex) {
        this.pendingPermissionType = type;
        this.pendingTrackIndex = trackIndex;

        showPermissionDialog(getString(R.string.write_settings_permission_request),
              new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dlg, int which) {
                      switch (which) {
                          case Dialog.BUTTON_POSITIVE: {
                              Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                              intent.setData(Uri.parse("package:com.mivorio.dev22397.app142262"));
                              startActivityForResult(intent, 50);
                              break;
                          }
                          case Dialog.BUTTON_NEGATIVE: {
                              pendingPermissionType = -1;
                              pendingTrackIndex = -1;
                              break;
                          }
                          default: {
                              pendingPermissionType = -1;
                              pendingTrackIndex = -1;
                              break;
                          }
                      }
                  }
              },
              new DialogInterface.OnCancelListener() {
                  @Override
                  public void onCancel(DialogInterface dialog) {
                      pendingPermissionType = -1;
                      pendingTrackIndex = -1;
                  }
              });
    }

    /**
     * Brings the service's playlist state over to the given playlist and hands it to the service.
     */
    private void syncService(Playlist newPlaylist) {
        // When the service holds a different playlist, as isSamePlaylist judges, nothing changes.
        // A service list equal to the field playlist skips index mapping and only copies state.
        // Otherwise the service's index is kept if it still points at the service's current item;
        // if not, the item is looked up in the new list, first as an item and then by URI.
        // Example: service index -1 while playing an item whose URI is at position 5 of the new
        // list gives index 5.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                if (!servicePlaylist.equals(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copies the service's playback state into the new list; onCreateContextMenu reads
                // playlist.state to choose the play, pause and stop entries.
                newPlaylist.state = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 2;
        }
    }

    /**
     * Selects the row in the local list, installs the list in the service, and sends the service a
     * play intent for that index. Nothing happens when the adapter has no item at that position or
     * no service is bound.
     */
    private void startPlayback(int position) {
        // ensure the template playlist always has the right track index selected
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
        AudioItem audioItem = null;
        if (adapter != null) {
            audioItem = (AudioItem) adapter.getItem(position);
        }

        if (audioItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                // update the service
                audioService.playerType = 2;
                audioService.setActive(true);

                // ask the service to play the audio at the given index
                Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                playIntent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", position);
                // The cache service's saved progress for the item becomes a seek target, so a
                // partly heard episode resumes; only progress of 0 or more is passed.
                if (audioCacheService != null) {
                    int progress = audioCacheService.getProgress(audioItem.uri);
                    if (progress >= 0) {
                        playIntent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", progress);
                    }
                }
                startService(playIntent);
                // Forces setStatusText to look up the title view again.
                trackTitleView = null;
                // When no connection exists yet, the play intent also serves as the bind intent.
                if (!audioServiceBound) {
                    audioServiceBinding = true;
                    bindService(playIntent, audioConnection, BIND_AUTO_CREATE);
                }
            }
        }
    }

    /**
     * Checks, in order, that external storage is mounted, the item is valid, the item is not a
     * live stream and, for ringtones only, a phone radio is present. Each failure shows a toast
     * naming the sound type. When all checks pass, the item, playlist folder and type go to
     * SetRingtoneService, whose RINGTONE_SET and ERROR actions SetRingtoneReceiver listens for.
     */
    private void setAsRingtone(int trackIndex, int ringtoneType) {
        boolean storageMounted = isExternalStorageMounted();
        if (!storageMounted) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                  getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        } else {
            if (playlist != null) {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(trackIndex)) {
                    audioItem = playlist.getItem(trackIndex);
                }
                if (audioItem != null) {
                    if (audioItem.trackType.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                              getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        if (!isPhoneAvailable() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                            return;
                        } else {
                            Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                            setRingtoneIntent.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.AUDIO_ITEM", audioItem);
                            setRingtoneIntent.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            setRingtoneIntent.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.RINGTONE_TYPE", ringtoneType);

                            startService(setRingtoneIntent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Only the three RingtoneManager types are accepted; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String ringtoneTypeName;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_ALARM: {
                ringtoneTypeName = getString(R.string.alarm_sound);
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                ringtoneTypeName = getString(R.string.notification_sound);
                break;
            }
            case RingtoneManager.TYPE_RINGTONE: {
                ringtoneTypeName = getString(R.string.ringtone);
                break;
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
            }
        }
        return ringtoneTypeName;
    }

    /**
     * Returns the fixed string podcast_event.
     */
    private static String getEventName() {
        return "Podcast".toLowerCase() + "_event";
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    Intent intent = new Intent(audioService.getPlayAction(),
                          null, this, audioService.getClass());
                    // Plays the list's current index, or 0 when there is no playlist;
                    // getCurrentIndex may itself return -1 when nothing is selected.
                    int trackIndex = 0;
                    if (playlist != null) {
                        trackIndex = playlist.getCurrentIndex();
                    }

                    intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
                    startService(intent);

                    getEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(),
                          null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(),
                          null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                if (isCurrentPlaylistPlaying()) {
                    Intent intent = new Intent(audioService.getPreviousAction(),
                          null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    // update the display
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isCurrentPlaylistPlaying()) {
                    Intent intent = new Intent(audioService.getNextAction(),
                          null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    // update the display
                    playlist.advance(Playlist.AdvanceMode.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle) {
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                    setShuffleMode(shuffleMode, getString(R.string.audio_shuffle_is_on));
                } else {
                    shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                    setShuffleMode(shuffleMode, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                // Cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF; with no playlist it
                // counts as OFF, so the first press selects ONE_TRACK.
                switch (playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF) {
                    case OFF: {
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK: {
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS: {
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onToolbarSwatchReady(int color, int populationThreshold) {
        // A color of -1 leaves the previous toolbar color in place.
        if (color != -1) {
            toolbarColor = color;
        }
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Podcast_1607889465_c00cb86554_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Podcast";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        if (showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if (refreshNeeded) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                startRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    /**
     * Order of precedence: this playlist's mode, then the service's mode, then SEQUENTIAL when
     * neither exists.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffle = null;
        if (shuffle == null) {
            if (playlist != null) {
                shuffle = playlist.shuffleMode;
            } else if (audioService != null) {
                shuffle = audioService.getShuffleMode();
            } else {
                shuffle = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return shuffle;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // goto_current_track is shown only while the service holds this playlist and the list has
        // a current index.
        MenuItem gotoCurrentItem = menu.findItem(R.id.goto_current_track);
        if (gotoCurrentItem != null) {
            boolean hasCurrentTrack = false;
            if (playlist != null && audioService != null) {
                boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentIndex = playlist.getCurrentIndex();
                if (isCurrent && currentIndex != -1) {
                    hasCurrentTrack = true;
                }
            }

            gotoCurrentItem.setVisible(hasCurrentTrack);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle item selection
        boolean consumed = false;
        Intent intent;
        int itemId = item.getItemId();
        if (itemId == R.id.share) {

            String shareText = "";
            // With a service track, the share text is the now-playing text, skipped when empty or
            // equal to the no_track string, followed by the track URI. Otherwise the local current
            // item is described with describeItem, and the activity title is used as a last
            // resort.
            if (audioService != null && audioService.hasTrack()) {
                String title = audioService.getNowPlayingText();
                if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                    shareText = getString(R.string.listening_to, title);
                }
                AudioItem currentItem = audioService.getCurrentItem();
                if (currentItem != null) {
                    if (shareText.length() > 0) {
                        shareText += " ";
                    }

                    shareText += currentItem.uri;
                }
            } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                AudioItem currentItem = playlist.getCurrentItem();
                shareText = describeItem(currentItem);
            }

            if (shareText.length() == 0) {
                shareText = getString(R.string.listening_to, AppHelper.getActivityTitle(this, activityIndex));
            }

            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, shareText);
            startActivity(intent);
            consumed = true;
        } else {
            if (itemId == R.id.goto_current_track) {
                boolean hasCurrentTrack = false;
                if (playlist != null && audioService != null) {
                    boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
                    int currentIndex = playlist.getCurrentIndex();
                    if (isCurrent && currentIndex != -1) {
                        hasCurrentTrack = true;
                    }

                    if (hasCurrentTrack) {
                        intent = new Intent(this, Podcast_1607889465_c00cb86554_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", currentIndex);
                        // The playlist is placed in the manager's static slot before the episode
                        // screen starts.
                        Podcast_1607889465_c00cb86554_PlaylistManager.setPlaylist(playlist);

                        startActivity(intent);
                        consumed = true;
                    }
                }

                // Both the no-service case and a list without a current track end here with a
                // toast.
                if (!hasCurrentTrack) {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    consumed = true;
                }
            } else if (itemId == R.id.preferences) {
                intent = new Intent(this, PodcastPreferences.class);

                startActivity(intent);
                consumed = true;
            } else if (itemId == R.id.refresh) {
                // The scroll row is saved first, since refreshAdapter restores it once the
                // expanded list arrives.
                saveScrollPosition();

                expandPlaylist();

                getEventName();
                getActivityTitleForAnalytics();
                consumed = true;
            } else if (itemId == R.id.repeat_mode_off) {
                // The repeat and shuffle menu items act only when a playlist exists; otherwise
                // they fall through to the superclass.
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    consumed = true;
                }
            } else if (itemId == R.id.repeat_mode_single) {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    consumed = true;
                }
            } else if (itemId == R.id.repeat_mode_all) {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    consumed = true;
                }
            } else if (itemId == R.id.shuffle_mode_off) {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                if (playlist != null) {
                    setShuffleMode(shuffleMode, null);
                    consumed = true;
                }
            } else if (itemId == R.id.shuffle_mode_on) {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                if (playlist != null) {
                    setShuffleMode(shuffleMode, null);
                    consumed = true;
                }
            } else if (itemId == R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                // Stop counts as handled even when no service is bound.
                consumed = true;
            }
        }

        return consumed || super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(int position) {
        if (position < 0) {
            return;
        }

        Intent intent = new Intent(this, Podcast_1607889465_c00cb86554_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", position);
        Podcast_1607889465_c00cb86554_PlaylistManager.setPlaylist(playlist);
        AdManager.launch(this, new ActivityLaunch(this, intent));
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, int position) {
        if (playlist != null) {
            if (playlist.isValidIndex(position)) {
                AudioItem audioItem = playlist.getItem(position);
                if (audioItem != null) {
                    menu.setHeaderTitle(audioItem.title);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }

                if (audioCacheService != null) {
                    boolean isCurrentItem;
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.isLocal() && !audioCacheService.isCached(audioItem.uri)) {
                        // Add context menu items
                        if (cacheMenuEnabled) {
                            boolean canDownload = false;
                            String cacheUri = audioItem.uri;
                            if (audioCacheService != null) {
                                CacheItem.CacheState downloadState = audioCacheService.getState(cacheUri);
                                // Download is offered only while the item is not queued,
                                // downloading, downloaded or playing; download-and-play is also
                                // withheld while it streams.
                                canDownload = downloadState != CacheItem.CacheState.QUEUED && downloadState != CacheItem.CacheState.DOWNLOADING &&
                                      downloadState != CacheItem.CacheState.DOWNLOADED && downloadState != CacheItem.CacheState.PLAYING;
                            }
                            if (canDownload) {
                                if (audioCacheService.getState(audioItem.uri) != CacheItem.CacheState.STREAMING) {
                                    menu.add(11, position, 0, R.string.audio_context_menu_download_and_play);
                                }

                                menu.add(12, position, 0, R.string.audio_context_menu_download);
                            }
                        }

                        String cacheUri = audioItem.uri;
                        // Cancel is offered only while the item is downloading.
                        boolean canCancelDownload = audioCacheService != null && audioCacheService.getState(cacheUri) == CacheItem.CacheState.DOWNLOADING;
                        if (canCancelDownload) {
                            menu.add(13, position, 0, R.string.audio_context_menu_cancel_download);
                        }

                        boolean canStream = false;
                        cacheUri = audioItem.uri;
                        if (audioCacheService != null) {
                            CacheItem.CacheState streamState = audioCacheService.getState(cacheUri);
                            // Streaming is offered unless the item already streams, is
                            // downloading, is downloaded or is playing.
                            canStream = streamState != CacheItem.CacheState.STREAMING && streamState != CacheItem.CacheState.DOWNLOADING &&
                                  streamState != CacheItem.CacheState.DOWNLOADED && streamState != CacheItem.CacheState.PLAYING;
                        }
                        if (canStream) {
                            menu.add(14, position, 0, R.string.audio_context_menu_stream);
                        }

                        // The row is current only when the service holds this same playlist and
                        // the row is the list's current index.
                        isCurrentItem = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrent(position);
                        if (isCurrentItem && audioService.isPlaying()) {
                            menu.add(16, position, 0, R.string.audio_context_menu_pause);
                        }

                        // For the current row, stop and rewind require the service to be playing
                        // or paused, and rewind also needs a position above 0.
                        if (isCurrentItem && (audioService.isPlaying() || audioService.isPaused())) {
                            menu.add(17, position, 0, R.string.audio_context_menu_stop);
                            if (audioService != null && audioService.getPosition() > 0) {
                                menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                            }
                        } else {
                            // For rows that are not current, rewind depends on the cache service's
                            // saved progress for the URI.
                            int progress = audioCacheService.getProgress(audioItem.uri);
                            if (progress > 0) {
                                menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                            }
                        }
                    } else {
                        isCurrentItem = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrent(position);
                        // This branch reads playlist.state, which syncService copies from the
                        // service, rather than asking the service directly.
                        AudioService.PlaybackState audioServicePlaybackState = playlist.state;
                        if (!isCurrentItem || audioServicePlaybackState != AudioService.PlaybackState.Playing) {
                            menu.add(15, position, 0, R.string.audio_context_menu_play);
                        }

                        if (isCurrentItem) {
                            if (audioServicePlaybackState == AudioService.PlaybackState.Playing || audioServicePlaybackState == AudioService.PlaybackState.Preparing) {
                                menu.add(16, position, 0, R.string.audio_context_menu_pause);
                            }

                            if (audioServicePlaybackState != AudioService.PlaybackState.Stopped) {
                                menu.add(17, position, 0, R.string.audio_context_menu_stop);
                            }

                            if (audioService != null && audioService.getPosition() > 0) {
                                menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                            }
                        } else {
                            int progress = audioCacheService.getProgress(audioItem.uri);
                            if (progress > 0) {
                                menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                            }
                        }

                        // Delete appears only for items the cache service reports as cached.
                        if (audioItem != null && audioCacheService.isCached(audioItem.uri)) {
                            menu.add(19, position, 0, R.string.audio_context_menu_delete);
                        }
                    }
                }

                if (shareEnabled) {
                    menu.add(4, position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

// -------------------------------------- Activity lifecycle callbacks --------------------------------------

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 50 is the system write-settings screen opened by requestWriteSettingsPermission.
        // If the grant came through and a request is still pending, the ringtone flow resumes at
        // the storage permission step; otherwise the pending request is dropped.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingPermissionType != -1 && pendingTrackIndex != -1) {
                    setRingtoneWithPermission(pendingPermissionType, pendingTrackIndex);
                }
            } else {
                pendingPermissionType = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();

        // retainingInstance is set by onRetainCustomNonConfigurationInstance()
        saveScrollPosition();
        retainingInstance = false;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;

        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        if (pendingItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
        }

        savedInstanceState.putString("LastBad7Html", lastBadHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        savedInstanceState.putBoolean("NeedRefreshAction", refreshNeeded);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    public void onStart() {
        super.onStart();

        streamMode = PodcastPreferences.getPlayerType(this);

        if (!audioServiceBound && !audioServiceBinding) {
            // The binding flag is set before bindService, so another onStart before the connection
            // arrives does not bind again.
            audioServiceBinding = true;
            // intent that the audio service should start
            Intent startIntent = new Intent("com.mivorio.dev22397.app142262.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
            bindService(startIntent, audioConnection, BIND_AUTO_CREATE);
        }

        if (!cacheBound && !cacheBinding) {
            // The cache service is started as well as bound, so its lifetime is not tied to this
            // binding; when it is already bound, only its cache files are reloaded.
            cacheBinding = true;

            Intent startIntent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.START", null, this.getApplicationContext(), AudioCacheService.class);

            // start it running as well as bind it
            startService(startIntent);

            bindService(startIntent, cacheConnection, BIND_AUTO_CREATE | BIND_IMPORTANT);
        } else if (cacheBound && audioCacheService != null) {
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.preload("Podcast_1607889465_c00cb86554_cache.dat");
        }

        // Each receiver is registered only while its field is null; onStop unregisters it and sets
        // the field back to null, keeping registration and removal paired.
        if (cacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null) {
                this.localBroadcastManager.registerReceiver(cacheReceiver, filter);
            }
        }

        if (audioServiceReceiver == null) {
            IntentFilter audioIntentFilter = new IntentFilter("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED");
            audioIntentFilter.addAction("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioIntentFilter.addAction("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED");
            audioIntentFilter.addAction("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED");
            audioIntentFilter.addAction("com.mivorio.dev22397.app142262.broadcast.ERROR");

            audioIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                this.localBroadcastManager.registerReceiver(audioServiceReceiver, audioIntentFilter);
            }
        }

        if (this.ringtoneReceiver == null) {
            IntentFilter ringtoneIntentFilter = new IntentFilter("com.mivorio.dev22397.app142262.SetRingtoneService.RINGTONE_SET");
            ringtoneIntentFilter.addAction("com.mivorio.dev22397.app142262.SetRingtoneService.ERROR");

            ringtoneIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.ringtoneReceiver = new SetRingtoneReceiver();
            if (this.ringtoneReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.ringtoneReceiver, ringtoneIntentFilter);
            }
        }

        if (this.playlistReceiver == null) {
            IntentFilter playlistIntentFilter = new IntentFilter("com.mivorio.dev22397.app142262.Podcast_1607889465_c00cb86554.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistIntentFilter.addAction("com.mivorio.dev22397.app142262.Podcast_1607889465_c00cb86554.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistIntentFilter.addAction("com.mivorio.dev22397.app142262.Podcast_1607889465_c00cb86554.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistIntentFilter.addAction("com.mivorio.dev22397.app142262.Podcast_1607889465_c00cb86554.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistIntentFilter.addAction("com.mivorio.dev22397.app142262.Podcast_1607889465_c00cb86554.PlaylistManager.broadcast.ERROR");

            playlistIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistReceiver = new PlaylistManagerReceiver();
            if (this.playlistReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.playlistReceiver, playlistIntentFilter);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Save playlist before unbinding services
        if (playlistExpandable && !Podcast_1607889465_c00cb86554_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (syncTask != null) {
            // call cancel to instruct the thread to quit
            syncTask.cancel(true);
            syncTask = null;
        }

        if (audioServiceBound || audioServiceBinding) {
            unbindService(audioConnection);
            audioServiceBound = false;
            audioServiceBinding = false;
        }

        EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setCacheSnapshot(null);
        }

        // Called before audioCacheService is set to null below, so the request still receives the
        // service reference.
        AudioCacheService.requestSave(this, audioCacheService);

        if (cacheBound || cacheBinding) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBinding = false;
            this.audioCacheService = null;
        }

        if (cacheReceiver != null) {
            localBroadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (this.ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }

        if (this.playlistReceiver != null) {
            localBroadcastManager.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }

        // Views are dropped so they are looked up again after a restart, and the refresh indicator
        // is collapsed with any deferred start cleared.
        trackTitleView = null;
        progressBar = null;
        stopRefreshProgress();
    }

// -------------------------------------- Notifications --------------------------------------

    /**
     * Called to show progress
     */
    private void startRefreshProgress() {
        // Shows progress by expanding the refresh action view. Before the menu exists,
        // refreshInProgress records the request so onCreateOptionsMenu can start it later; once
        // applied, the flag is cleared.
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }

    /**
     * Called to hide progress
     */
    private void stopRefreshProgress() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }

        // Clearing the deferred start as well keeps a menu built later from showing progress.
        refreshInProgress = false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        findViewById(R.id.contentAdLayout);
        AdManager.loadAd();
    }

// -------------------------------------- Dialogs --------------------------------------

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog 2 is the track info dialog, and its view is kept in trackInfoView for
        // onPrepareDialog and onSaveInstanceState. Dialog 3 is the indeterminate progress dialog
        // shown while a fetch runs. Closing dialog 2 by OK or cancel clears showingTrackInfo, so
        // it is not reopened after recreation.
        Dialog dialog = null;
        switch (id) {
            case 2: {
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                // Create the dialog
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                builder.setTitle(R.string.track_info_dialog_title)
                      .setView(trackInfoView)
                      .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                          @Override
                          public void onClick(DialogInterface dialog, int id) {
                              showingTrackInfo = false;
                          }
                      })
                      .setOnCancelListener(new DialogInterface.OnCancelListener() {
                          @Override
                          public void onCancel(DialogInterface dialog) {
                              showingTrackInfo = false;
                          }
                      });
                dialog = builder.create();
                break;
            }
            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dlgInterface) {
                        // Cancelling the progress dialog cancels the fetch and forgets the item,
                        // so no dialog follows.
                        if (metadataTask != null) {
                            metadataTask.cancel(true);
                            metadataTask = null;
                            pendingItem = null;
                            removeDialog(3);
                        }
                    }
                });
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }

        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Dialog 2 is refilled from the track info fields each time it is shown. Preparing dialog
        // 3 starts the fetch: a live stream uses MetadataTask unless its URI failed last time, an
        // asset is opened from the playlist folder, and anything else goes to UrlInfoTask. With no
        // pending item, an error notifier is posted instead.
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2: {
                // update track info dialog, otherwise it will contain the text of the previously displayed track info
                if (showingTrackInfo && trackInfoView != null) {
                    TextView text = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (text != null) {
                        text.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
                    }

                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    text = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    // Each optional section follows one rule: heading, divider and text are shown
                    // when the value is non-empty and hidden otherwise.
                    if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(this.trackInfoArtist);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    text = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(this.trackInfoAlbum);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    text = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(this.trackInfoYear);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(this.trackInfoShoutcast);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    text = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(this.trackInfoDescription);
                            text.setVisibility(View.VISIBLE);

                            // The scroll is posted so it runs after layout, restoring the offset
                            // saved in onSaveInstanceState.
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }
            case 3: {
                if (pendingItem != null) {
                    if (pendingItem.trackType.isLiveStream()) {
                        if (isNewBadHtml(pendingItem.uri)) {
                            final AudioItem audioItem = pendingItem;

                            pendingItem = audioItem;
                            MetadataTask stationTask = new MetadataTask(new PodcastTrackLoadListener(this, audioItem));
                            metadataTask = stationTask;
                            stationTask.execute(new String[]{audioItem.uri});
                        } else {
                            // The URI failed last time, so the dialog is shown with empty stream
                            // info and no fetch.
                            showTrackInfo(pendingItem, StreamInfo.empty());
                        }
                    } else {
                        final AudioItem audioItem = pendingItem;
                        TrackInfoCallback metadataListener = new PodcastTrackInfoCallback(this, audioItem);

                        pendingItem = audioItem;
                        if (audioItem.isAsset()) {
                            AssetInfoTask assetTask = new AssetInfoTask(metadataListener);
                            metadataTask = assetTask;
                            try {
                                String fileName = audioItem.uri;
                                String folder = (playlist != null) ? playlist.folder : null;
                                // The asset path is 'folder/uri', or just the URI when the folder
                                // is null or empty; e.g. folder 'audio' and uri 'ep1.mp3' give
                                // 'audio/ep1.mp3'.
                                String path = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;

                                assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                            } catch (IOException e) {
                                // If the asset cannot be opened, the fetch state is cleared and
                                // PodcastTrackInfoUpdater is posted to the main thread with the
                                // item.
                                e.printStackTrace();

                                metadataTask = null;
                                pendingItem = null;
                                if (mainHandler != null) {
                                    mainHandler.post(new PodcastTrackInfoUpdater(this, audioItem));
                                }
                            }
                        } else {
                            UrlInfoTask urlTask = new UrlInfoTask(metadataListener);
                            metadataTask = urlTask;
                            urlTask.execute(new String[]{audioItem.uri});
                        }
                    }
                } else {
                    if (mainHandler != null) {
                        mainHandler.post(new PodcastTrackErrorNotifier(this));
                    }
                }
                break;
            }
        }
    }

// -------------------------------------- Helpers --------------------------------------

    private void savePlaylist() {
        // The playlist goes to the manager through its static slot, set before the service intent
        // is sent, and is written to the same JSON file that loadPlaylist reads.
        Intent savePlaylistIntent = new Intent("com.mivorio.dev22397.app142262.Podcast_1607889465_c00cb86554.PlaylistManager.action.SAVE", null, this, Podcast_1607889465_c00cb86554_PlaylistManager.class);
        savePlaylistIntent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", "Podcast_1607889465_c00cb86554_playlist.json");
        Podcast_1607889465_c00cb86554_PlaylistManager.setPlaylist(this.playlist);
        startService(savePlaylistIntent);
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        // The item id is the row position set in onCreateContextMenu; -1 is passed to the
        // superclass.
        int itemId = item.getItemId();
        if (itemId != -1) {
            // Group ids match those given in onCreateContextMenu; an unknown group goes to the
            // superclass, and its result is returned.
            int menuGroupId = item.getGroupId();

            Intent intent;
            switch (menuGroupId) {
                // Download and play builds a PendingIntent that plays this row, using a fresh
                // request code. It hands that intent over with the download, directly to the bound
                // cache service or through a DOWNLOAD intent when the service is not bound.
                case 11: {
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(itemId);
                        if (audioItem != null) {
                            if (audioItem.isDownloadable() && !audioItem.trackType.isLiveStream()) {
                                int requestId = RequestCodes.next();
                                PendingIntent autoPlayIntent = buildPlayPendingIntent(this, playlist, itemId, audioItem.title, requestId);
                                if (autoPlayIntent != null) {
                                    if (audioCacheService != null) {
                                        audioCacheService.queueDownloadWithOptions(audioItem.uri, false, true, autoPlayIntent);
                                    } else {
                                        Intent downloadIntent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                        downloadIntent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", audioItem.uri);
                                        downloadIntent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", true);
                                        downloadIntent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY_INTENT", autoPlayIntent);
                                        startService(downloadIntent);
                                    }
                                    getEventName();
                                    getActivityTitleForAnalytics();
                                } else {
                                    Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                }
                break;
                // Plain download uses the same two routes, with autoplay set to false.
                case 12: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemId);
                        if (audioItem != null) {
                            if (audioItem.isDownloadable() && !audioItem.trackType.isLiveStream()) {
                                if (audioCacheService == null) {
                                    intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", audioItem.uri);
                                    intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);
                                    startService(intent);
                                } else {
                                    audioCacheService.queueDownload(audioItem.uri, false);
                                }
                            }
                        }
                    }
                    break;
                }
                // Cancel works only through the bound service; without it the selection is
                // dropped.
                case 13: {
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(itemId);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.uri);
                        }
                    }
                    break;
                }
                // Stream and play both start playback of the row through startPlayback.
                case 14:
                case 15: {
                    startPlayback(itemId);
                    getEventName();
                    getActivityTitleForAnalytics();
                    break;
                }
                // Share text for the selected row comes from describeItem, with the activity title
                // as a fallback.
                case 4: {
                    if (shareEnabled) {
                        Intent i = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(itemId);
                            if (audioItem != null) {
                                String shareText = describeItem(audioItem);
                                if (shareText.length() == 0) {
                                    shareText = getString(R.string.listening_to, AppHelper.getActivityTitle(this, activityIndex));
                                }
                                i = new Intent(Intent.ACTION_SEND);
                                i.setType("text/plain");
                                i.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (i != null) {
                            startActivity(i);
                        }
                    }
                    break;
                }
                // Pause and stop act only when the row is the service's current item in this same
                // playlist.
                case 16: {
                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrent(itemId)) {
                            audioService.playerType = 2;
                            audioService.setActive(true);
                            intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                }
                case 17: {
                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrent(itemId)) {
                            audioService.playerType = 2;
                            audioService.setActive(true);
                            intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                }
                // Delete goes to the bound cache service or, when it is unbound, to a DELETE
                // intent.
                case 19: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemId);
                        if (audioItem != null) {
                            if (audioCacheService == null) {
                                intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", audioItem.uri);
                                startService(intent);
                            } else {
                                audioCacheService.deleteCache(audioItem.uri);
                            }
                        }
                    }
                    break;
                }
                // Rewind seeks the service to 0 when the row is current here. Whenever a cache
                // service is bound, it also resets the stored progress for the URI, so
                // startPlayback later passes a seek target of 0.
                case 18: {
                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrent(itemId)) {
                            audioService.playerType = 2;
                            audioService.setActive(true);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(itemId), 0);
                            }

                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(itemId), 0);
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                // Ringtone, notification and alarm each pass the write-settings check first, then
                // the storage permission step.
                case 1: {
                    if (ringtoneEnabled) {
                        if (canWriteSettings()) {
                            setRingtoneWithPermission(1, itemId);
                        } else {
                            requestWriteSettingsPermission(1, itemId);
                        }
                    }
                    break;
                }
                case 2: {
                    if (notificationEnabled) {
                        if (canWriteSettings()) {
                            setRingtoneWithPermission(2, itemId);
                        } else {
                            requestWriteSettingsPermission(2, itemId);
                        }
                    }
                    break;
                }
                case 3: {
                    if (alarmEnabled) {
                        if (canWriteSettings()) {
                            setRingtoneWithPermission(3, itemId);
                        } else {
                            requestWriteSettingsPermission(3, itemId);
                        }
                    }
                    break;
                }
                // Track info remembers the item and shows dialog 3, whose onPrepareDialog starts
                // the fetch.
                case 6: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemId);
                        if (audioItem != null) {
                            pendingItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                }
                default: {
                    return super.onContextItemSelected(item);
                }
            }

            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return navigationHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

// -------------------------------------- Service handlers --------------------------------------

    final class PlaylistSyncTask extends AsyncTask {
        public PlaylistSyncTask() {
        }

        /**
         * Runs off the main thread over every playlist item the cache service knows. It reconciles
         * pinned and DOWNLOADED entries with files on external storage and requeues QUEUED
         * downloads when storage is available. When the service holds this playlist, it also sets
         * the current item's state from the player. Returns whether anything changed, so
         * onPostExecute can redraw.
         */
        @Override
        protected Object doInBackground(Object[] objects) {
            boolean itemsChanged = false;
            // Read once, since onStop clears the field on the main thread while this runs.
            final AudioCacheService audioCacheService = Podcast_1607889465_c00cb86554.this.audioCacheService;
            final Playlist playlist = Podcast_1607889465_c00cb86554.this.playlist;
            if (playlist != null && audioCacheService != null) {
                // Both flags read the same storage check; without external storage every pinned
                // entry is unpinned and every unpinned DOWNLOADED entry is reset to NONE.
                boolean expectExisting = StorageUtils.isExternalStorageAvailable();
                boolean autoDownload = StorageUtils.isExternalStorageAvailable();

                if (audioService != null) {
                    boolean checkCurrentItem = playlist.isSamePlaylist(audioService.getPlaylist());
                    // When the service holds another playlist, the comparison item is
                    // AudioItem.empty(), and checkCurrentItem being false keeps the player-state
                    // step below from running.
                    AudioItem currentAudioItem = checkCurrentItem ? audioService.getCurrentItem() : AudioItem.empty();

                    int aSize = playlist.size();
                    for (int index = 0; index < aSize; ++index) {
                        if (isCancelled()) {
                            break;
                        } else {
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                String id = audioItem.uri;
                                boolean isCurrentItem = audioItem.isSameAs(currentAudioItem);
                                if (audioCacheService.containsItem(id)) {
                                    CacheItem cacheItem = audioCacheService.getCacheItem(id);
                                    // A pinned entry stays pinned only while its file exists. An
                                    // unpinned DOWNLOADED entry becomes pinned when its file is
                                    // present and falls back to NONE when it is not. Example: a
                                    // DOWNLOADED entry whose file was removed is set to NONE and
                                    // the list redraws.
                                    if (cacheItem.pinned) {
                                        if (!(expectExisting && cachedFileExists(audioCacheService, cacheItem.fileName))) {
                                            audioCacheService.setPinned(id, false);
                                            itemsChanged = true;
                                        }
                                    } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                        if (expectExisting && cachedFileExists(audioCacheService, cacheItem.fileName)) {
                                            audioCacheService.setPinned(id, true);
                                        } else {
                                            audioCacheService.setState(id, CacheItem.CacheState.NONE);
                                        }

                                        itemsChanged = true;
                                    }

                                    CacheItem.CacheState itemState = cacheItem.state;
                                    // QUEUED items are queued again when storage is available and
                                    // the item is a downloadable, non-live track.
                                    if (autoDownload && itemState == CacheItem.CacheState.QUEUED) {
                                        if (audioItem.isDownloadable() && !audioItem.trackType.isLiveStream()) {
                                            audioCacheService.queueDownload(audioItem.uri, false);
                                        }
                                    } else if ((itemState == CacheItem.CacheState.PLAYING || itemState == CacheItem.CacheState.STREAMING)
                                          && (!checkCurrentItem || !isCurrentItem)) {
                                        // the state can't be playing if the item is not current
                                        audioCacheService.setState(id, CacheItem.CacheState.STOPPED);
                                        itemsChanged = true;
                                    }
                                }

                                // The service's view wins for the current row: playing becomes
                                // STREAMING or PLAYING depending on isStreaming, and paused
                                // becomes PAUSED; a stopped service leaves the state as it is.
                                if (checkCurrentItem && isCurrentItem) {
                                    // update state to that on service
                                    if (audioService.isPlaying()) {
                                        if (audioService.isStreaming()) {
                                            audioCacheService.setState(id, CacheItem.CacheState.STREAMING);
                                        } else {
                                            audioCacheService.setState(id, CacheItem.CacheState.PLAYING);
                                        }
                                        itemsChanged = true;
                                    } else if (audioService.isPaused()) {
                                        audioCacheService.setState(id, CacheItem.CacheState.PAUSED);
                                        itemsChanged = true;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Without a service, only the storage reconciliation runs and player states
                    // are left untouched.
                    int aSize = playlist.size();
                    for (int index = 0; index < aSize; ++index) {
                        if (isCancelled()) {
                            break;
                        } else {
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                String id = audioItem.uri;
                                if (audioCacheService.containsItem(id)) {
                                    CacheItem cacheItem = audioCacheService.getCacheItem(id);
                                    if (cacheItem.pinned) {
                                        if (!(expectExisting && cachedFileExists(audioCacheService, cacheItem.fileName))) {
                                            audioCacheService.setPinned(id, false);
                                            itemsChanged = true;
                                        }
                                    } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                        if (expectExisting && cachedFileExists(audioCacheService, cacheItem.fileName)) {
                                            audioCacheService.setPinned(id, true);
                                        } else {
                                            audioCacheService.setState(id, CacheItem.CacheState.NONE);
                                        }

                                        itemsChanged = true;
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (playlist != null) {
                AudioCacheService cacheService = audioCacheService;
            }

            return itemsChanged;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(Object result) {
            Boolean itemsChanged = (Boolean) result;
            // A cancelled task never redraws, even if it changed entries.
            if (!isCancelled() && itemsChanged) {
                if (recyclerView != null) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Gives the manager a playlist built with only this screen's id and modes, then asks it to
     * expand the resource arrays and save the result, which PLAYLIST_EXPANDED later delivers. The
     * refresh indicator starts now and stops on PLAYLIST_EXPANDED or ERROR_EXPANDING.
     */
    private void expandPlaylist() {
        // call the playlist manager with expand intent
        Intent expandIntent = new Intent("com.mivorio.dev22397.app142262.Podcast_1607889465_c00cb86554.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast_1607889465_c00cb86554_PlaylistManager.class);

        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.id = "Podcast_1607889465_c00cb86554/podcast_playlist_40";
        builder.source = Playlist.PlaylistSource.MANUAL;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.itemClassName = "com.mivorio.dev22397.app142262.Podcast_1607889465_c00cb86554_Episode";
        Podcast_1607889465_c00cb86554_PlaylistManager.setPlaylist(builder.build());

        expandIntent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1607889465_c00cb86554_track_files);
        expandIntent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1607889465_c00cb86554_track_titles);
        expandIntent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1607889465_c00cb86554_track_descriptions);
        expandIntent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1607889465_c00cb86554_track_types);
        expandIntent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", "Podcast_1607889465_c00cb86554_playlist.json");
        // tell the manager service to save the playlist after expanding it
        expandIntent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expandIntent);

        startRefreshProgress();
    }

    /**
     * Creates the EpisodeAdapter on the first call; later calls swap in the current playlist and
     * cache service. It then restores the saved scroll row. If the service is bound, a pending
     * auto-play starts under the same rule as in audioConnection.
     */
    private void refreshAdapter() {
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new EpisodeAdapter(this, this, this, playlist, audioCacheService, R.layout.podcast_list_row_podcast_1607889465_c00cb86554));
        } else {
            EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
                if (audioCacheService != null) {
                    adapter.setCacheSnapshot(audioCacheService);
                }
            }
        }

        restoreScrollPosition();

        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                // if stopped, or paused on another list, play this one
                boolean playlistIsCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !playlistIsCurrent)) {
                    startPlayback(autoPlayTrack);
                }

                autoPlayTrack = -1;
            } else if (autoPlayOnConnect) {
                // if stopped, or paused on another list, play this one from the first item
                boolean playlistIsCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !playlistIsCurrent)) {
                    startPlayback(0);
                }
            } else {
                return;
            }

            // Forget about auto play on connect
            autoPlayOnConnect = false;
        }
    }

    /**
     * Despite the name, this returns true whenever the service holds this same playlist, whether
     * it is playing or not.
     */
    private boolean isCurrentPlaylistPlaying() {
        boolean currentPlaylistIsCurrent = false;
        if (audioService != null && playlist != null) {
            Playlist existingPlaylist = audioService.getPlaylist();
            currentPlaylistIsCurrent = playlist.isSamePlaylist(existingPlaylist);
        }

        return currentPlaylistIsCurrent;
    }

    private boolean canWriteSettings() {
        // Below API 23 no runtime check is made; newer releases ask Settings.System.canWrite.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this);
    }

    private boolean isPhoneAvailable() {
        // A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE blocks setting a
        // ringtone.
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(this.pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }

                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(this.pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }

                break;
            }
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(this.pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }

                break;
            }
            default: {
                // pass other requests to parent, but clear the pending permission too
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }

        this.pendingPermissionType = -1;
        this.pendingTrackIndex = -1;
    }

    @Override
    protected void onRestart() {
        // For expandable lists, returning reads the manager's last status: EXPANDED re-expands
        // from resources, SAVED reloads the stored file with a 24-hour age limit, and any other
        // status does nothing.
        super.onRestart();

        if (playlistExpandable) {
            AdManager.onActivityRestart();

            PlaylistStatus playlistStatus = Podcast_1607889465_c00cb86554_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    static PendingIntent buildPlayPendingIntent(Context context, Playlist playlistToUse, int trackIndex, String channelName, int requestCode) {
        // Uses flags 0 and the caller's request code; onContextItemSelected passes
        // RequestCodes.next(), so each download-and-play gets its own PendingIntent.
        return PendingIntent.getService(context, requestCode, buildPlayIntent(context, playlistToUse, trackIndex, channelName), 0);
    }

    private static Intent buildPlayIntent(Context context, Playlist playlistToUse, int trackIndex, String channelName) {
        // Builds the service play intent with track index, player type 2, playlist id, manager
        // prefix and an optional title. It also attaches a PendingIntent through which the service
        // can ask the manager to load the stored playlist.
        Intent playIntent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, context, AudioService.class);
        playIntent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
        playIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);

        if (playlistToUse != null) {
            playIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_ID", playlistToUse.id);
        }
        playIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1607889465_c00cb86554_PlaylistManager.getActionPrefix());
        if (channelName != null && !channelName.isEmpty()) {
            playIntent.putExtra("com.mivorio.dev22397.app142262.extra.TITLE", channelName);
        }

        // tell the service how to send load requests to the list manager
        Intent playlistLoadIntent = Podcast_1607889465_c00cb86554_PlaylistManager.createLoadIntent(context, "Podcast_1607889465_c00cb86554_playlist.json");
        // A fresh request code keeps this PendingIntent from being matched with an earlier one
        // built for an equal intent.
        PendingIntent playlistLoadPendingIntent = PendingIntent.getService(context, RequestCodes.next(), playlistLoadIntent, 0);
        playIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_LOAD_INTENT", playlistLoadPendingIntent);

        return playIntent;
    }

    private void saveScrollPosition() {
        // Stores the first fully visible row, or 0 when none is fully visible, plus the player
        // state and current track, in this activity's private preferences; restoreScrollPosition
        // reads back only listIndex.
        if (layoutManager != null) {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == RecyclerView.NO_POSITION) {
                index = 0;
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor edit = prefs.edit();
                if (edit != null) {
                    edit.putInt("listIndex", index);

                    if (playlist != null) {
                        edit.putString("playerState", playlist.state.name());
                        edit.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    edit.commit();
                }
            }
        }
    }

    private void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev22397.app142262.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.mivorio.dev22397.app142262.SetRingtoneService.ERROR".equals(action)) {

            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles cache broadcasts: a status change redraws the list, a deletion of an item in
            // this playlist shows a toast, a LOADED for either cache file name re-syncs states and
            // redraws, and an error shows its message.
            String action = intent.getAction();

            if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                  "com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String id = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (id != null && id.length() > 0 && playlist != null) {
                    playlist.indexOfUri(id);
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED".equals(action)) {
                String id = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (id != null && id.length() > 0 && playlist != null) {
                    int index = playlist.indexOfUri(id);
                    if (index != -1) {
                        Toast.makeText(Podcast_1607889465_c00cb86554.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                    }
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED".equals(action)) {
                String cacheFileName = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILENAME");
                if (cacheFileName != null && (cacheFileName.equals("audio_cache.dat")
                      || cacheFileName.equals("Podcast_1607889465_c00cb86554_cache.dat"))) {
                    syncTask = new PlaylistSyncTask();
                    if (syncTask != null) {
                        syncTask.execute();
                    }

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED".equals(action)) {

            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
                if (message != null && message.length() > 0) {
                    Toast.makeText(Podcast_1607889465_c00cb86554.this, message, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Every broadcast is ignored while the service holds some other playlist. State
            // changes redraw the list, position changes move the progress bar and time label, and
            // errors replace the status text.
            boolean isCurrentPlaylist = isCurrentPlaylistPlaying();
            if (!isCurrentPlaylist) {
                return;
            }

            if ("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev22397.app142262.extra.STATE");
                intent.getIntExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 0);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED".equals(action)) {
                // Position broadcasts update the bar only while progressBar is set; onStop clears
                // it.
                if (progressBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.SEEK_POSITION", 0);
                    progressBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.format(position));
                }
            } else if ("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev22397.app142262.broadcast.ERROR".equals(action)) {
                String error = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
                if (error != null) {
                    setStatusText(error);
                }
            }
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Loaded and expanded lists replace the field playlist but keep the current repeat and
            // shuffle modes; they are synced into the service and pushed into the adapter. A
            // loaded list is saved again at once, and a NOT_LOADED result falls back to expanding
            // from resources.
            String action = intent.getAction();

            if ("com.mivorio.dev22397.app142262.Podcast_1607889465_c00cb86554.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // get the playlist from the static reference, update the audio service too
                boolean autoPlay = false;
                // autoPlay is decided before playlist is replaced: it is true when the service has
                // no list or already holds the list being replaced, so the service moves onto the
                // new tracks.
                if (audioService != null) {
                    if (audioService.getPlaylist() != null) {
                        autoPlay = audioService.getPlaylist().isSamePlaylist(playlist);
                    } else {
                        autoPlay = true;
                    }
                }

                // The modes are captured from the old list before it is replaced.
                Playlist.RepeatMode repeatMode = (playlist != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist loadedPlaylist = Podcast_1607889465_c00cb86554_PlaylistManager.getPlaylist();
                if (loadedPlaylist != null) {
                    // A loaded playlist keeps the current repeat and shuffle modes, and
                    // syncService carries over the service's current track.
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncService(playlist);

                    refreshAdapter();

                    // save this right away
                    savePlaylist();
                    // make sure the service uses the new tracks
                    if (autoPlay) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }

                    supportInvalidateOptionsMenu();
                }
            } else if ("com.mivorio.dev22397.app142262.Podcast_1607889465_c00cb86554.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            } else if ("com.mivorio.dev22397.app142262.Podcast_1607889465_c00cb86554.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // get the playlist from the static reference, update the audio service too
                boolean autoPlay = false;
                if (audioService != null) {
                    if (audioService.getPlaylist() != null) {
                        autoPlay = audioService.getPlaylist().isSamePlaylist(playlist);
                    } else {
                        autoPlay = true;
                    }
                }

                Playlist.RepeatMode repeatMode = (playlist != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist loadedPlaylist = Podcast_1607889465_c00cb86554_PlaylistManager.getPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncService(playlist);

                    refreshAdapter();

                    // make sure the service uses the new tracks
                    if (autoPlay) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }

                    supportInvalidateOptionsMenu();
                }
                // Progress stops even when the manager's slot is empty.
                stopRefreshProgress();
            } else if ("com.mivorio.dev22397.app142262.Podcast_1607889465_c00cb86554.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.mivorio.dev22397.app142262.Podcast_1607889465_c00cb86554.PlaylistManager.broadcast.ERROR".equals(action)) {
                String playlistStatusId = intent.getStringExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.STATUS");
                if (playlistStatusId != null) {
                    // valueOf throws IllegalArgumentException for a name not in PlaylistStatus;
                    // only ERROR_EXPANDING is acted on, by stopping the refresh indicator.
                    PlaylistStatus status = PlaylistStatus.valueOf(playlistStatusId);

                    switch (status) {
                        case ERROR_EXPANDING: {
                            stopRefreshProgress();
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }
    }
}
