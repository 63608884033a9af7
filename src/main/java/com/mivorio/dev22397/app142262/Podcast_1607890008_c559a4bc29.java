/*
 * Shows a podcast's episode list and drives playback, downloads, ringtone setting, sharing and a
 * track-info dialog from it. Playback runs in AudioService and downloaded files in
 * AudioCacheService; onStart binds both and registers four LocalBroadcastManager receivers, and
 * onStop unbinds and unregisters them, so the service fields are usually null outside the
 * start–stop window. The shown playlist is either built directly from resource arrays or obtained
 * from the playlist manager service (load saved JSON, else expand from resources), whose answer
 * arrives as a PLAYLIST_* broadcast and replaces the playlist. Every episode action goes through
 * the context menu, whose group id names the action and whose item id is the track index. The
 * ringtone path keeps its request in pendingRequestCode and pendingTrackIndex across the
 * write-settings screen, the storage permission prompt and their result callbacks.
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

/**
 * Acts as its own click listener, row click listener and row context-menu listener;
 * refreshTrackList passes this activity to EpisodeAdapter for all three roles, so row taps land in
 * onItemClick and long presses in onCreateContextMenu.
 */
public class Podcast_1607890008_c559a4bc29 extends MivorioActivity implements View.OnClickListener,
        EpisodeAdapter.ItemClickListener, EpisodeAdapter.ContextMenuListener {
    /**
     * Static, so shared by every instance; while false, onCreateContextMenu offers neither
     * "download and play" (group 11) nor "download" (group 12).
     */
    private static boolean downloadEnabled = true;
    /**
     * Static helper consulted only by isParentReachable, which asks it whether the parent can be
     * reached with the "material" key.
     */
    private static MivorioActivity.ActivityHelper navigationHelper = new MivorioActivity.ActivityHelper();
    /**
     * Last text passed to setTrackTitle; saved under "StatusText" so onCreate can put the same
     * text back after recreation.
     */
    private String statusText;
    /**
     * Set from the binder in audioConnection and cleared in onDestroy; almost every use
     * null-checks it because it is null until the bind completes.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;
    /**
     * Together with cacheBinding this guards the cache binding: onStart binds only when both are
     * false, and onStop unbinds when either is true, so a bind still in flight is also released.
     */
    private boolean cacheBound;
    private boolean cacheBinding;
    /**
     * Bound cache service, set on connection and nulled in onStop; the background refresh task
     * copies it into a local once because onStop can null it mid-run.
     */
    private AudioCacheService cacheService;
    /**
     * Each receiver field is created and registered in onStart only while null and is unregistered
     * and nulled in onStop, so a receiver is never registered twice.
     */
    private AudioCacheServiceReceiver cacheReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Most recently started CacheRefreshTask; onStop cancels this one and drops the reference.
     */
    private CacheRefreshTask cacheTask;
    /**
     * Content view of dialog 2, inflated in onCreateDialog; onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;
    /**
     * Vertical scroll of the track-info description, saved under "TrackInfoScrollY" and re-applied
     * by a posted scrollTo once the dialog text is set.
     */
    int trackInfoScrollY;
    /**
     * The trackInfo* strings are the content of dialog 2: fillTrackInfo writes them,
     * onPrepareDialog renders each non-empty one, and they travel through the saved-instance
     * bundle under matching keys.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info lookup is running; set by context group 6, read when dialog 3 is prepared,
     * cleared when the result is shown or the lookup is cancelled, and saved as "GettingTrackInfo"
     * so a lookup survives recreation.
     */
    AudioItem pendingItem;
    /**
     * Running info lookup (metadata, asset or URL task); cancelled when the progress dialog is
     * cancelled and in onDestroy.
     */
    TrackInfoTask infoTask;
    /**
     * When a live-stream item's URI equals this value, dialog 3 skips the metadata fetch and shows
     * empty stream info at once; volatile so a write from another thread is seen by the UI thread.
     */
    volatile String lastFailedHtml;
    /**
     * True when the resource arrays say the list must be built by the playlist manager; then
     * onStop saves the playlist and onRestart reloads or re-expands it.
     */
    private boolean playlistExpandable;
    /**
     * When true, track 0 is played once both the service and the list are ready; it is consumed by
     * whichever of audioConnection or refreshTrackList gets there first.
     */
    private boolean autoPlayPending;
    /**
     * Set in onRetainCustomNonConfigurationInstance and reset in onPause.
     */
    private boolean retainingConfig;
    protected RecyclerView recyclerView;
    /**
     * Used to save and restore the first fully visible row across pauses through the "listIndex"
     * preference.
     */
    protected LinearLayoutManager layoutManager;
    /**
     * Refresh menu entry whose action view is expanded while the playlist manager is expanding;
     * null when that entry was removed or the menu does not exist yet.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records an expand request made before refreshMenuItem existed, so onCreateOptionsMenu can
     * expand it later; saved as "StartProgressWhenActionReady".
     */
    private boolean refreshInProgress;
    /**
     * Whether the options menu keeps its refresh entry; set when the playlist is expandable.
     */
    private boolean needsRefreshAction;
    /**
     * True while dialog 2 is up; cleared by its OK button and cancel, saved across recreation, and
     * a true value makes onCreate load the saved playlist with a maximum age of 0.
     */
    boolean showingTrackInfo;
    /**
     * Playlist behind the list, possibly null until loading finishes; playlist manager broadcasts
     * replace it, and audioConnection may swap in the service's instance of the same playlist.
     */
    private Playlist playlist;
    private CacheSnapshot cacheSnapshot;
    /**
     * These views are looked up lazily on first use; trackTitleView is reset in playTrackAt and
     * onStop so the next setTrackTitle finds it again.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    /**
     * Last toolbar colour reported by onToolbarSwatchReady, which ignores -1.
     */
    private int toolbarSwatch;
    /**
     * Index of this activity as reported by AppHelper, filled once in onCreate while it is -1;
     * share falls back to the activity title at this index.
     */
    int defaultIndex = -1;
    /**
     * The pending pair is -1 when no ringtone request is in progress; otherwise it holds the
     * request code (1 ringtone, 2 notification, 3 alarm) and the track index across dialogs and
     * result callbacks.
     */
    private int pendingRequestCode = -1;
    private int pendingTrackIndex = -1;
    /**
     * Refreshed from PodcastPreferences on each onStart.
     */
    private PlayerType playerMode = PlayerType.STREAM;
    /**
     * One Toast reused by showToast; each call replaces its text and shows it again rather than
     * creating a new toast.
     */
    private Toast toast = null;
    private int defaultFlags = -536870913;
    private int defaultFlagsAlt = -536870913;
    /**
     * audioBound is true once connected; audioBinding is true from bindService until onStop
     * unbinds, so onStart does not bind twice while a connection is pending.
     */
    private boolean audioBound = false;
    private boolean audioBinding = false;
    /**
     * Initialised false; while false, context groups 1, 2 and 3 return true without doing
     * anything.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    /**
     * Controls the share entry (group 4) in each row's context menu and whether that entry is
     * acted on.
     */
    private boolean shareEnabled = true;
    /**
     * When true the options-menu share entry is shown always as an action with an icon; when false
     * it is removed.
     */
    private boolean showShareAction = true;
    /**
     * Alternates on each blink tick so the current-time label is shown on one tick and hidden on
     * the next.
     */
    private boolean timeVisible = false;
    /**
     * Created during activity construction, so it posts onto the main thread's looper; used to run
     * dialog work after the current callback returns.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation read once in onCreate; stays -1 if no display was returned.
     */
    private int initialRotation = -1;
    /**
     * Track index from the launching intent's "AutoPlayTrack" extra, or -1; a non-negative value
     * is played once the service and list are ready, then reset to -1.
     */
    private int autoPlayTrack = -1;

    /**
     * Reconciles the shown playlist with the service on connect: if the service holds the same
     * non-empty playlist, its instance is adopted; if the service has none or an empty one, it
     * gets ours; a different non-empty playlist is left playing untouched.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // The binder carries a reference to the service; the result is null-checked below
            // before any use.
            audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
            audioBound = true;
            hasSeekBar();
            if (playlist != null && audioService != null) {
                Playlist currentPlaylist = audioService.getPlaylist();
                if (currentPlaylist != null && currentPlaylist.size() != 0) {
                    // Adopting the service's own instance keeps the list showing the same current
                    // index and playback state the service is using.
                    if (playlist.isSamePlaylist(currentPlaylist)) {
                        playlist = currentPlaylist;
                        // Player type 2 is the same value every PLAYER_TYPE extra in this activity
                        // sends.
                        audioService.playerType = 2;
                        audioService.setActive(usesAudioCache());
                        usesAudioCache();
                        EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(currentPlaylist);
                        }
                    }
                } else {
                    // Reached when the service has no playlist or an empty one, so it starts out
                    // with the shown list.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setActive(usesAudioCache());
                }
                usesAudioCache();
                // A fresh cache refresh can now compare cache states with the service's current
                // item and playing state.
                startCacheRefresh();
                if (autoPlayTrack >= 0) {
                    // Because && binds tighter than ||, this plays when the service is stopped, or
                    // paused on a different playlist; for example paused on this same playlist,
                    // nothing is started.
                    if (audioService.isStopped() || audioService.isPaused() && !playlist.isSamePlaylist(audioService.getPlaylist())) {
                        playTrackAt(autoPlayTrack);
                    }
                    // Cleared whether or not it played, so the request is attempted only once.
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrackAt(0);
                    autoPlayPending = false;
                }
            }
            // Rebuilding the menu re-runs onPrepareOptionsMenu, which shows "go to current track"
            // only now that the service is known.
            supportInvalidateOptionsMenu();
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // Only the flag is cleared; the audioService field keeps its last value until
            // onDestroy.
            audioBound = false;
        }
    };

    /**
     * On connect, points the cache service at its files, marks the audio service active when it
     * plays this playlist, gives the adapter cache states and starts a refresh; on disconnect,
     * detaches the adapter from the cache.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            cacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
            cacheBound = true;
            // The same two file names are set again in onStart when already bound, and a LOADED
            // broadcast for either one triggers a new refresh.
            cacheService.setCurrentFile("audio_cache.dat");
            cacheService.preload("Podcast_1607890008_c559a4bc29_cache.dat");
            usesAudioCache();
            // The audio service is marked active only when it is playing the playlist shown here.
            if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                audioService.setActive(true);
            }
            EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                // The adapter reads per-episode download and playback states from the cache
                // service passed here.
                adapter.setCacheSnapshot(cacheService);
            }
            // The refresh task does nothing without a cache service, so it is started again now
            // that one exists.
            startCacheRefresh();
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            cacheBound = false;
            // Rows stop reading cache states from the disconnected service once the adapter's
            // snapshot is cleared below.
            cacheSnapshot = null;
            usesAudioCache();
            EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCacheSnapshot(null);
            }
        }
    };

    // Toggles the visibility of the current time label so that it blinks.
    private BlinkTimer uiUpdater = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (currentTimeView != null) {
                if (timeVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                timeVisible = !timeVisible;
            }
        }
    });

    /**
     * Reads the service position into the seek bar and time label, and reposts itself every 1000
     * ms while the service reports playing; the chain stops on the first run that finds it not
     * playing.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    // A position of -1 means the service has none, so the label shows "0:00"
                    // instead of a formatted time.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(formatTime(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // Scheduled on the seek bar's own queue, so the updates stop with the view
                        // and no separate handler is involved.
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                    return;
                }
                hasSeekBar();
            }
        }
    };

    /**
     * Each caller passes its own request code because PendingIntents that differ only in extras
     * are treated as the same, and reusing a code would make later tracks share an earlier track's
     * intent.
     */
    static PendingIntent buildPlayPendingIntent(Context context, Playlist playlist, int index, String title,
                                                int requestCode) {
        return PendingIntent.getService(context, requestCode, buildPlayIntent(context, playlist, index, title), 0);
    }

    /**
     * Builds the PLAY intent for AudioService with the track index, player type 2, the playlist id
     * when there is a playlist, the playlist manager's action prefix, a non-empty title, and a
     * nested PendingIntent that asks the playlist manager to load the saved playlist file.
     */
    private static Intent buildPlayIntent(Context context, Playlist playlist, int index, String title) {
        Intent autoPlayIntent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, context,
                AudioService.class);
        autoPlayIntent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", index);
        autoPlayIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
        if (playlist != null) {
            autoPlayIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_ID", playlist.id);
        }
        autoPlayIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_MANAGER_PREFIX",
                Podcast_1607890008_c559a4bc29_PlaylistManager.getActionPrefix());
        if (title != null && !title.isEmpty()) {
            autoPlayIntent.putExtra("com.mivorio.dev22397.app142262.extra.TITLE", title);
        }
        Intent playlistLoadIntent = Podcast_1607890008_c559a4bc29_PlaylistManager.createLoadIntent(context,
                "Podcast_1607890008_c559a4bc29_playlist.json");
        autoPlayIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_LOAD_INTENT",
                PendingIntent.getService(context, RequestCodes.next(), playlistLoadIntent, 0));
        return autoPlayIntent;
    }

    /**
     * Builds "title (album, artist, date) uri" with missing parts left out, wrapped in the
     * listening_to string; for example title "Ep 1", album "Show", no artist and no date gives "Ep
     * 1 (Show) uri". With no title the label is just the URI, and with a null item the argument is
     * empty.
     */
    private String buildTrackLabel(AudioItem item) {
        String label = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String album = item.album;
                String artist = item.artist;
                String date = item.date;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasDate = date != null && date.length() > 0;
                // The parentheses are added only when at least one of album, artist or date is
                // present.
                if (hasAlbum || hasArtist || hasDate) {
                    title = title + " (";
                    if (hasAlbum) {
                        title = title + album;
                        if (hasArtist) {
                            title = title + ", " + artist;
                        }
                        if (hasDate) {
                            // The date text is parsed by DateParser and re-rendered by DateUtils
                            // for the current locale with a fixed flag set.
                            title = title + ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), 524304);
                        }
                    } else if (hasArtist) {
                        title = title + artist;
                        if (hasDate) {
                            title = title + ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), 524304);
                        }
                    } else if (hasDate) {
                        title = title + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), 524304);
                    }
                    title = title + ")";
                }
                // The title is non-empty in this branch, so the URI always follows it after a
                // single space.
                label = (title.length() > 0 ? title + " " : title) + item.uri;
            } else if (item.uri != null && item.uri.length() > 0) {
                label = item.uri;
            }
        }
        return getString(com.mivorio.dev22397.app142262.R.string.listening_to, label);
    }

    /**
     * ringtoneType is a request code 1, 2 or 3, reused as the permission request code so
     * onRequestPermissionsResult can tell them apart; with storage write permission already
     * granted it acts at once, converting 3 to the value 4 that getRingtoneTypeName calls alarm.
     */
    private void setRingtoneWithPermission(int ringtoneType, int index) {
        this.pendingRequestCode = ringtoneType;
        this.pendingTrackIndex = index;
        // Without write access to external storage, either a rationale dialog or the system prompt
        // is shown, and the work continues in onRequestPermissionsResult.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") !=
                PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                String requestMessage = getString(com.mivorio.dev22397.app142262.R.string.file_save_permission_request);
                // The rationale dialog's positive button goes on to the same system prompt, with
                // pendingRequestCode as the request code.
                showRationaleDialog(requestMessage, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Only the positive button goes on to the system permission prompt; anything
                        // else drops the pending request.
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                return;
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Podcast_1607890008_c559a4bc29.this,
                                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, pendingRequestCode);
                                return;
                            default:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                return;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                });
                return;
            }
            // The request code equals ringtoneType, matching the cases in
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, ringtoneType);
            return;
        }

        // The request code 3 maps to type 4 here; getRingtoneTypeName would throw for 3.
        switch (ringtoneType) {
            case 1:
                setRingtoneFromTrack(index, 1);
                break;
            case 2:
                setRingtoneFromTrack(index, 2);
                break;
            case 3:
                setRingtoneFromTrack(index, 4);
                break;
            default:
                break;
        }

        // Cleared only after acting; the permission paths above return earlier and leave the pair
        // for their callbacks.
        this.pendingRequestCode = -1;
        this.pendingTrackIndex = -1;
    }

    /**
     * Asks the playlist manager service to load the saved playlist JSON no older than
     * maxPlaylistAge; the answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED in
     * PlaylistManagerReceiver, and the latter falls back to expandPlaylist.
     */
    private void loadSavedPlaylist(long maxPlaylistAge) {
        Intent loadIntent = new Intent("com.mivorio.dev22397.app142262.Podcast_1607890008_c559a4bc29.PlaylistManager.action.LOAD", null, this, Podcast_1607890008_c559a4bc29_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", "Podcast_1607890008_c559a4bc29_playlist.json");
        loadIntent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.MAX_AGE_MILLISECS", maxPlaylistAge);
        startService(loadIntent);
    }

    /**
     * Ends a lookup: clears the task and pending item right away, then on the main thread removes
     * progress dialog 3, fills the dialog fields and shows dialog 2. Posting also means that when
     * onPrepareDialog calls this directly, the dialog swap happens after that callback has
     * returned.
     */
    void showTrackInfoFor(final AudioItem item, final StreamInfo streamInfo) {
        this.infoTask = null;
        this.pendingItem = null;
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(3);
                    fillTrackInfo(item, streamInfo);
                    // A new result always opens at the top; only a restored dialog gets its saved
                    // scroll back.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    // The comparison result is not used here.
                    isDifferentFromFailedHtml(item.uri);
                }
            });
        }
    }

    /**
     * Applies the repeat mode to the service (whatever playlist it is on) and to the shown
     * playlist, then stores the mode name under "REPEAT_MODE"; a null or empty text, as the
     * options menu passes, gives no toast.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String text) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        // Preferences file named for SoundBoardActivity, so the value lands where that name's
        // readers look, not in this activity's own preferences.
        SharedPreferences settings = getSharedPreferences("com.mivorio.dev22397.app142262.SoundBoardActivity", Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                // commit writes synchronously before returning.
                editor.commit();
            }
        }
        showToast(text);
    }

    /**
     * Sets shuffle on the shown playlist and, only when the service plays that same playlist, on
     * the service's instance too; the choice is not written to preferences.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String text) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
        }
        if (isPlayingCurrentPlaylist()) {
            audioService.getPlaylist().shuffleMode = mode;
        }
        showToast(text);
    }

    /**
     * Skips null or empty text; the toast is created on first use and then only re-texted and
     * re-shown.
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
     * Fills the dialog-2 fields from the item and, when real stream info is present, its metadata;
     * artist, album and year are always emptied, so those sections are hidden for results built
     * here.
     */
    private void fillTrackInfo(AudioItem item, StreamInfo streamInfo) {
        String shoutcast;
        // Compared by reference against the shared empty instance, which stands for "no stream
        // metadata".
        if (streamInfo != null && streamInfo != StreamInfo.empty()) {
            String crlf = System.getProperty("line.separator");
            if (streamInfo.getSongTitle().length() > 0) {
                // The stream's current song is appended after a blank line; with no song title
                // only the item title is used.
                trackInfoTitle = item.title + crlf + crlf + streamInfo.getSongTitle();
            } else {
                trackInfoTitle = item.title;
            }
            // Stream details become five lines: online or offline, current with unique listeners,
            // peak listeners, maximum listeners and bitrate.
            shoutcast = getString(streamInfo.online != 0 ? com.mivorio.dev22397.app142262.R.string.metadata_status_online : com.mivorio.dev22397.app142262.R.string.metadata_status_offline) + crlf;
            shoutcast = shoutcast + getString(com.mivorio.dev22397.app142262.R.string.metadata_current_listeners, Integer.valueOf(streamInfo.currentListeners), Integer.valueOf(streamInfo.uniqueListeners)) + crlf;
            shoutcast = shoutcast + getString(com.mivorio.dev22397.app142262.R.string.metadata_peak_listeners, Integer.valueOf(streamInfo.peakListeners)) + crlf;
            shoutcast = shoutcast + getString(com.mivorio.dev22397.app142262.R.string.metadata_max_listeners, Integer.valueOf(streamInfo.maxListeners)) + crlf;
            shoutcast = shoutcast + getString(com.mivorio.dev22397.app142262.R.string.metadata_bitrate, Integer.valueOf(streamInfo.bitrate));
        } else {
            trackInfoTitle = item.title;
            shoutcast = "";
        }
        trackInfoShoutcast = shoutcast;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        // The description comes from the item in both cases, so it is shown even without stream
        // info.
        trackInfoDescription = item.description;
    }

    /**
     * The same listener receives both buttons, so it must tell them apart by the which argument;
     * the cancel listener covers dismissal without a button.
     */
    private void showRationaleDialog(String message, DialogInterface.OnClickListener listener,
                                     DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    private static boolean hasSeekBar() {
        return false;
    }

    /**
     * True only when the cache service is bound, the name is non-empty, and the file at the
     * service's path for it exists; called from the background refresh task.
     */
    private boolean isCachedFileAvailable(String fileName) {
        AudioCacheService service = cacheService;
        return service != null && fileName != null && fileName.length() > 0
                && new File(service.getFilePath(fileName)).exists();
    }

    /**
     * Null gives false, so a live stream with no URI skips the metadata fetch and goes straight to
     * empty stream info.
     */
    private boolean isDifferentFromFailedHtml(String html) {
        return html != null && !html.equals(this.lastFailedHtml);
    }

    private static String formatTime(int position) {
        return TimeFormatter.format(position);
    }

    /**
     * Stores the pending pair and shows the rationale; OK opens the system write-settings screen
     * for this package with request code 50, and onActivityResult resumes from there; cancel or
     * dismissal clears the pair.
     */
    private void requestWriteSettingsPermission(int requestCode, int trackIndex) {
        this.pendingRequestCode = requestCode;
        this.pendingTrackIndex = trackIndex;
        String message = getString(com.mivorio.dev22397.app142262.R.string.write_settings_permission_request);
        showRationaleDialog(message, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                        return;
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent i = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        i.setData(Uri.parse("package:com.mivorio.dev22397.app142262"));
                        startActivityForResult(i, 50);
                        return;
                    default:
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                        return;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        });
    }

    // Hands the freshly loaded playlist to the audio service, keeping the service's current track selected.
    private void syncServicePlaylist(Playlist loadedPlaylist) {
        if (audioService != null && loadedPlaylist != null) {
            Playlist currentPlaylist = audioService.getPlaylist();
            if (currentPlaylist != null) {
                Playlist.prepare();
                // When the service already holds the shown playlist object, only its state is
                // copied; a service playlist that is neither that nor the same playlist as the
                // loaded one is left untouched.
                if (!currentPlaylist.equals(playlist)) {
                    if (!currentPlaylist.isSamePlaylist(loadedPlaylist)) {
                        return;
                    }
                    // The service playlist's own current index is kept when its item is the one
                    // the service is playing; otherwise the loaded list is searched for that item,
                    // first by item and then by URI.
                    int validIndex = currentPlaylist.getCurrentIndex();
                    if (validIndex == -1 || !AudioItem.areSame(currentPlaylist.getItem(validIndex), audioService.getCurrentItem())) {
                        AudioItem currentTrack = audioService.getCurrentItem();
                        if (currentTrack != null) {
                            validIndex = loadedPlaylist.indexOf(currentTrack);
                            if (validIndex == -1) {
                                // For example, if the service plays "b.mp3" and the loaded list
                                // now holds it at index 1, index 1 becomes the loaded list's
                                // current track.
                                validIndex = loadedPlaylist.indexOfUri(currentTrack.uri);
                            }
                        } else {
                            validIndex = -1;
                        }
                    }
                    // An index of -1 or one out of range leaves the loaded list's current index
                    // unchanged.
                    if (loadedPlaylist.isValidIndex(validIndex)) {
                        loadedPlaylist.setCurrentIndex(validIndex);
                    }
                }
                // The loaded list takes the service's playback state so rows show the right play
                // status.
                loadedPlaylist.state = audioService.getState();
            }
            // The service is given the loaded list even when it had no playlist before.
            audioService.setPlaylist(loadedPlaylist);
            audioService.playerType = 2;
        }
    }

    /**
     * Keeps the text in statusText so it survives recreation even if the view is not found.
     */
    private void setTrackTitle(String text) {
        this.statusText = text;
        if (trackTitleView == null) {
            this.trackTitleView = (TextView) findViewById(com.mivorio.dev22397.app142262.R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(text);
        }
    }

    private static boolean showsNowPlayingText() {
        return false;
    }

    /**
     * Selects the track on the shown playlist, hands the playlist to the service and starts a PLAY
     * with the index and, when the cache has saved progress for the URI, a SEEK_TO position;
     * nothing is played if the adapter or the service is missing.
     */
    private void playTrackAt(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
        AudioItem item;
        if (adapter != null) {
            // The item comes from the adapter, so no adapter means no playback.
            item = (AudioItem) adapter.getItem(index);
        } else {
            item = null;
        }

        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setActive(true);
            Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", index);
            if (cacheService != null) {
                int seekTo = cacheService.getProgress(item.uri);
                // A progress of 0 is still sent; only negative values are left out.
                if (seekTo >= 0) {
                    playIntent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", seekTo);
                }
            }
            startService(playIntent);
            // Forces setTrackTitle to look the view up again.
            this.trackTitleView = null;
            if (!this.audioBound) {
                this.audioBinding = true;
                // Binding with the play intent registers audioBinding, so onStop unbinds even if
                // the connection has not completed.
                bindService(playIntent, this.audioConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Checks in order: external storage mounted, a playlist, a valid index and a non-live track;
     * then ringtones (type 1) also need telephony while notification and alarm do not. Each
     * failure shows a long toast, and success hands item, folder and type to SetRingtoneService,
     * whose result comes back as a broadcast.
     */
    private void setRingtoneFromTrack(int index, int ringtoneType) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                // A pending index of -1 is not valid, so it ends in the "could not get selected
                // item" toast.
                AudioItem selectedTrack = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
                if (selectedTrack != null) {
                    if (selectedTrack.trackType.isLiveStream()) {
                        Toast.makeText(this, getString(com.mivorio.dev22397.app142262.R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else if (hasTelephony() || ringtoneType != 1) {
                        Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                        setRingtoneIntent.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.AUDIO_ITEM", selectedTrack);
                        setRingtoneIntent.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        setRingtoneIntent.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(setRingtoneIntent);
                    } else {
                        Toast.makeText(this, com.mivorio.dev22397.app142262.R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, com.mivorio.dev22397.app142262.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, com.mivorio.dev22397.app142262.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(com.mivorio.dev22397.app142262.R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    private static boolean usesAudioCache() {
        return true;
    }

    /**
     * Fallback repeat mode used by the repeat toggle and the playlist receiver when the shown
     * playlist has none.
     */
    private static Playlist.RepeatMode getDefaultRepeatMode() {
        return Playlist.RepeatMode.OFF;
    }

    /**
     * Maps the ringtone type values used by setRingtoneFromTrack to names for toasts; callers
     * convert the alarm request code 3 to 4 before calling, since any other value throws.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        int resId;
        switch (ringtoneType) {
            case 1:
                resId = com.mivorio.dev22397.app142262.R.string.ringtone;
                break;
            case 2:
                resId = com.mivorio.dev22397.app142262.R.string.notification_sound;
                break;
            case 4:
                resId = com.mivorio.dev22397.app142262.R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return getString(resId);
    }

    private static boolean hasPlaylistHeader() {
        return false;
    }

    /**
     * Yields "podcast_event".
     */
    private static String buildEventName() {
        return "Podcast".toLowerCase() + "_event";
    }

    /**
     * Stores an empty playlist description with this list's id and current shuffle mode in the
     * playlist manager, then starts its EXPAND action with the four resource arrays, the save file
     * and save-after-expanding set; the result returns as PLAYLIST_EXPANDED or an ERROR broadcast,
     * and the refresh action shows progress until then.
     */
    private void expandPlaylist() {
        Intent expandIntent = new Intent("com.mivorio.dev22397.app142262.Podcast_1607890008_c559a4bc29.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Podcast_1607890008_c559a4bc29_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.id = "Podcast_1607890008_c559a4bc29/podcast_playlist_47";
        builder.source = Playlist.PlaylistSource.MANUAL;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.itemClassName = "com.mivorio.dev22397.app142262.Podcast_1607890008_c559a4bc29_Episode";
        // The description reaches the manager through setCurrentPlaylist rather than the intent,
        // so it must be set before the service is started.
        Podcast_1607890008_c559a4bc29_PlaylistManager.setCurrentPlaylist(builder.build());
        expandIntent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILES_RES_ID",
                com.mivorio.dev22397.app142262.R.array.Podcast_1607890008_c559a4bc29_track_files);
        expandIntent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.TITLES_RES_ID",
                com.mivorio.dev22397.app142262.R.array.Podcast_1607890008_c559a4bc29_track_titles);
        expandIntent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                com.mivorio.dev22397.app142262.R.array.Podcast_1607890008_c559a4bc29_track_descriptions);
        expandIntent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                com.mivorio.dev22397.app142262.R.array.Podcast_1607890008_c559a4bc29_track_types);
        expandIntent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME",
                "Podcast_1607890008_c559a4bc29_playlist.json");
        expandIntent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expandIntent);
        expandRefreshAction();
    }

    /**
     * Creates the adapter on first call and otherwise gives it the current playlist and cache;
     * then restores the saved scroll position and handles pending auto-play, clearing
     * autoPlayPending whenever a playlist and service are both present.
     */
    private void refreshTrackList() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            // The activity is passed three times as the click, row-click and context-menu
            // listener.
            recyclerView.setAdapter(new EpisodeAdapter(this, this, this, playlist, cacheService,
                    com.mivorio.dev22397.app142262.R.layout.podcast_list_row_podcast_1607890008_c559a4bc29));
        } else {
            EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
                if (cacheService != null) {
                    adapter.setCacheSnapshot(cacheService);
                }
            }
        }

        restoreListPosition();
        if (playlist != null && audioService != null) {
            // Both auto-play cases start only when the service is stopped, or paused on another
            // playlist; for example when it is already playing anything, nothing new starts.
            if (autoPlayTrack >= 0) {
                boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !isCurrent) {
                    playTrackAt(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                if (!autoPlayPending) {
                    // Nothing is pending, so autoPlayPending stays false and the method ends here.
                    return;
                }
                boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !isCurrent) {
                    playTrackAt(0);
                }
            }
            autoPlayPending = false;
        }
    }

    /**
     * Falls back from the shown playlist's mode to the service's mode to SEQUENTIAL when neither
     * exists.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = null;
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else {
                shuffleMode = audioService != null ? audioService.getShuffleMode() : Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Scrolls to the row stored as "listIndex" in this activity's preferences, default 0.
     */
    private void restoreListPosition() {
        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
        if (settings != null) {
            int listIndex = settings.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    private void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(com.mivorio.dev22397.app142262.R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Stores the first fully visible row, 0 when none is fully visible, plus the playlist's state
     * name and current index; onPause and the refresh action call it so the list reopens at the
     * same place.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == -1) {
                listIndex = 0;
            }
            SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
            if (settings != null) {
                SharedPreferences.Editor editor = settings.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listIndex);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.state.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * True only when the service is bound, a playlist is shown, and the service is on that same
     * playlist; the service receiver and prev/next buttons depend on it.
     */
    private boolean isPlayingCurrentPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * On Android 6.0 (API 23) and later this asks the system whether the app may write system
     * settings; earlier versions report true.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return Boolean.TRUE.booleanValue();
    }

    /**
     * A new task is created per call and run through AsyncTask.execute; onStop cancels only the
     * one stored last.
     */
    private void startCacheRefresh() {
        cacheTask = new CacheRefreshTask();
        if (cacheTask != null) {
            cacheTask.execute(new Void[0]);
        }
    }

    /**
     * No telephony manager counts as having telephony; phone type 0, PHONE_TYPE_NONE, counts as
     * none.
     */
    private boolean hasTelephony() {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null || manager.getPhoneType() != 0;
    }

    /**
     * "mounted" is the Environment.MEDIA_MOUNTED state.
     */
    private static boolean isExternalStorageMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * With a refresh menu item the action view is expanded now and the flag cleared; without one
     * the flag records the request for onCreateOptionsMenu.
     */
    private void expandRefreshAction() {
        boolean changeFlag;
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            changeFlag = false;
        } else {
            changeFlag = true;
        }
        refreshInProgress = changeFlag;
    }

    private void collapseRefreshAction() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        refreshInProgress = false;
    }

    /**
     * Hands the shown playlist to the manager through setCurrentPlaylist before starting SAVE,
     * since the intent carries only the file name.
     */
    private void savePlaylistToFile() {
        Intent saveIntent = new Intent("com.mivorio.dev22397.app142262.Podcast_1607890008_c559a4bc29.PlaylistManager.action.SAVE", null, this, Podcast_1607890008_c559a4bc29_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", "Podcast_1607890008_c559a4bc29_playlist.json");
        Podcast_1607890008_c559a4bc29_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * Negative indexes are ignored; otherwise the Episode screen opens at the index, with
     * CLEAR_TOP bringing back an existing instance, after the playlist is handed over through the
     * manager and the launch goes through AdManager.
     */
    @Override
    public final void onItemClick(int index) {
        if (index < 0) {
            return;
        }
        Intent intent = new Intent(this, Podcast_1607890008_c559a4bc29_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", index);
        Podcast_1607890008_c559a4bc29_PlaylistManager.setCurrentPlaylist(playlist);
        AdManager.launch(this, new ActivityLaunch(this, intent));
    }

    /**
     * Group ids encode the action and the item id is the track index: 4 share, 11 download and
     * play, 12 download, 13 cancel download, 14 stream, 15 play, 16 pause, 17 stop, 18 rewind, 19
     * delete. Without a cache service only the header and share are added.
     */
    @Override
    public final void onCreateContextMenu(ContextMenu menu, int index) {
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.title);
            } else {
                menu.setHeaderTitle(com.mivorio.dev22397.app142262.R.string.audio_context_menu_title);
            }
            if (cacheService != null) {
                boolean isCurrentTrack;
                // Remote items not yet cached get download and stream choices; local or cached
                // items get the play-control branch below.
                if (item != null && item.isRemote() && !item.isLocal() && !cacheService.isCached(item.uri)) {
                    if (downloadEnabled) {
                        boolean canDownload = false;
                        if (cacheService != null) {
                            CacheItem.CacheState state = cacheService.getState(item.uri);
                            // Downloading is offered only outside the queued, downloading,
                            // downloaded and playing states; "download and play" is additionally
                            // hidden while streaming, so a streaming track shows only "download".
                            canDownload = state != CacheItem.CacheState.QUEUED
                                    && state != CacheItem.CacheState.DOWNLOADING
                                    && state != CacheItem.CacheState.DOWNLOADED
                                    && state != CacheItem.CacheState.PLAYING;
                        }
                        if (canDownload) {
                            if (cacheService.getState(item.uri) != CacheItem.CacheState.STREAMING) {
                                menu.add(11, index, 0, com.mivorio.dev22397.app142262.R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(12, index, 0, com.mivorio.dev22397.app142262.R.string.audio_context_menu_download);
                        }
                    }

                    // Cancel appears only while the cache reports the download as running.
                    if (cacheService != null && cacheService.getState(item.uri) == CacheItem.CacheState.DOWNLOADING) {
                        menu.add(13, index, 0, com.mivorio.dev22397.app142262.R.string.audio_context_menu_cancel_download);
                    }

                    // Streaming is offered unless the track is already streaming, downloading,
                    // downloaded or playing; a queued track can still be streamed.
                    boolean canStream = false;
                    if (cacheService != null) {
                        CacheItem.CacheState state = cacheService.getState(item.uri);
                        canStream = state != CacheItem.CacheState.STREAMING
                                && state != CacheItem.CacheState.DOWNLOADING
                                && state != CacheItem.CacheState.DOWNLOADED
                                && state != CacheItem.CacheState.PLAYING;
                    }
                    if (canStream) {
                        menu.add(14, index, 0, com.mivorio.dev22397.app142262.R.string.audio_context_menu_stream);
                    }

                    // The row counts as the current track only when the service is on this
                    // playlist and this index is its current one.
                    isCurrentTrack = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrent(index);
                    if (isCurrentTrack && audioService.isPlaying()) {
                        menu.add(16, index, 0, com.mivorio.dev22397.app142262.R.string.audio_context_menu_pause);
                    }

                    // Stop needs the current track playing or paused; rewind is offered for it
                    // when the service position is above 0, and for any other track when the cache
                    // holds saved progress above 0.
                    if (isCurrentTrack && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17, index, 0, com.mivorio.dev22397.app142262.R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, index, 0, com.mivorio.dev22397.app142262.R.string.audio_context_menu_rewind);
                        }
                    } else if (cacheService.getProgress(item.uri) > 0) {
                        menu.add(18, index, 0, com.mivorio.dev22397.app142262.R.string.audio_context_menu_rewind);
                    }
                } else {
                    isCurrentTrack = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrent(index);
                    AudioService.PlaybackState playbackState = playlist.state;
                    // In this branch play/pause visibility follows the playlist's stored state
                    // rather than asking the service; play is offered unless this is the current
                    // track and it is Playing.
                    if (!isCurrentTrack || playbackState != AudioService.PlaybackState.Playing) {
                        menu.add(15, index, 0, com.mivorio.dev22397.app142262.R.string.audio_context_menu_play);
                    }
                    if (isCurrentTrack) {
                        // Pause is also offered while the current track is still Preparing.
                        if (playbackState == AudioService.PlaybackState.Playing || playbackState == AudioService.PlaybackState.Preparing) {
                            menu.add(16, index, 0, com.mivorio.dev22397.app142262.R.string.audio_context_menu_pause);
                        }
                        if (playbackState != AudioService.PlaybackState.Stopped) {
                            menu.add(17, index, 0, com.mivorio.dev22397.app142262.R.string.audio_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, index, 0, com.mivorio.dev22397.app142262.R.string.audio_context_menu_rewind);
                        }
                    } else if (cacheService.getProgress(item.uri) > 0) {
                        menu.add(18, index, 0, com.mivorio.dev22397.app142262.R.string.audio_context_menu_rewind);
                    }
                    // Delete appears only when the cache holds a file for the URI.
                    if (item != null && cacheService.isCached(item.uri)) {
                        menu.add(19, index, 0, com.mivorio.dev22397.app142262.R.string.audio_context_menu_delete);
                    }
                }
            }

            if (shareEnabled) {
                menu.add(4, index, 0, com.mivorio.dev22397.app142262.R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(com.mivorio.dev22397.app142262.R.string.Podcast_1607890008_c559a4bc29_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Podcast";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Parent screens are listed in the activity_000_classes string array resource.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(com.mivorio.dev22397.app142262.R.array.activity_000_classes);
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

    /**
     * Request code 50 is the write-settings screen opened by requestWriteSettingsPermission; if
     * access was granted and a request is pending, setRingtoneWithPermission runs again and may
     * still ask for storage permission.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (this.pendingRequestCode != -1 && this.pendingTrackIndex != -1) {
                    setRingtoneWithPermission(this.pendingRequestCode, this.pendingTrackIndex);
                }
            } else {
                this.pendingRequestCode = -1;
                this.pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Player controls: shuffle toggles, repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to
     * OFF (a playlist with no mode counts as OFF), and transport buttons send service actions.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            Intent intent;
            switch (v.getId()) {
                case com.mivorio.dev22397.app142262.R.id.indicator_shuffle:
                    if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                        Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                        setShuffleMode(shuffleMode, getString(com.mivorio.dev22397.app142262.R.string.audio_shuffle_is_on));
                    } else {
                        Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                        setShuffleMode(shuffleMode, getString(com.mivorio.dev22397.app142262.R.string.audio_shuffle_is_off));
                    }
                    break;
                case com.mivorio.dev22397.app142262.R.id.indicator_repeat:
                    // For example, with ONE_TRACK set, a tap moves to ALL_TRACKS and shows the
                    // "repeating all songs" toast.
                    switch (playlist != null && playlist.repeatMode != null ? playlist.repeatMode : getDefaultRepeatMode()) {
                        case OFF:
                            setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(com.mivorio.dev22397.app142262.R.string.repeating_current_song));
                            return;
                        case ONE_TRACK:
                            setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(com.mivorio.dev22397.app142262.R.string.repeating_all_songs));
                            return;
                        case ALL_TRACKS:
                            setRepeatMode(Playlist.RepeatMode.OFF, getString(com.mivorio.dev22397.app142262.R.string.repeat_is_off));
                            return;
                        default:
                            return;
                    }
                // Play hands the shown playlist to the service and starts at its current index, or
                // 0 when no playlist is shown.
                case com.mivorio.dev22397.app142262.R.id.play:
                    if (this.audioService != null) {
                        this.audioService.setPlaylist(this.playlist);
                        this.audioService.playerType = 2;
                        intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                        intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                        intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
                        startService(intent);
                        buildEventName();
                        getActivityTitleForAnalytics();
                    }
                    break;
                case com.mivorio.dev22397.app142262.R.id.pause:
                    if (this.audioService != null) {
                        intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                        startService(intent);
                    }
                    break;
                case com.mivorio.dev22397.app142262.R.id.stop:
                    if (this.audioService != null) {
                        intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                        startService(intent);
                    }
                    break;
                // When the service is on the shown playlist it moves itself; otherwise only the
                // shown list's cursor moves and the rows redraw; with no playlist a toast is
                // shown.
                case com.mivorio.dev22397.app142262.R.id.prev:
                    if (isPlayingCurrentPlaylist()) {
                        intent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
                        startService(intent);
                        break;
                    } else if (this.playlist != null) {
                        this.playlist.previous();
                        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    }
                    Toast.makeText(this, com.mivorio.dev22397.app142262.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    break;
                // Same as previous, moving forward with a MANUAL advance when the service is not
                // on this playlist.
                case com.mivorio.dev22397.app142262.R.id.next:
                    if (isPlayingCurrentPlaylist()) {
                        intent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
                        startService(intent);
                        break;
                    } else if (this.playlist != null) {
                        this.playlist.advance(Playlist.AdvanceMode.MANUAL);
                        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    }
                    Toast.makeText(this, com.mivorio.dev22397.app142262.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Group ids are those set in onCreateContextMenu, and the item id is the track index; -1 means
     * the item is not a track entry and goes to the superclass. Groups 1 to 3 set a ringtone,
     * notification or alarm sound when allowed, asking for write-settings access first when it is
     * missing.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = item.getItemId();
        if (index == -1) {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
            case 1:
                if (this.ringtoneAllowed) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(1, index);
                    } else {
                        requestWriteSettingsPermission(1, index);
                    }
                }
                break;
            case 2:
                if (this.notificationAllowed) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(2, index);
                    } else {
                        requestWriteSettingsPermission(2, index);
                    }
                }
                break;
            case 3:
                if (this.alarmAllowed) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(3, index);
                    } else {
                        requestWriteSettingsPermission(3, index);
                    }
                }
                break;
            // Shares the row's label as plain text through a chooser-less SEND intent; errors show
            // a toast and share nothing.
            case 4:
                if (this.shareEnabled) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem shareItem = playlist.getItem(index);
                        if (shareItem != null) {
                            String shareText = buildTrackLabel(shareItem);
                            if (shareText.length() == 0) {
                                shareText = getString(com.mivorio.dev22397.app142262.R.string.listening_to, AppHelper.getActivityTitle(this, this.defaultIndex));
                            }
                            shareIntent = new Intent("android.intent.action.SEND");
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra("android.intent.extra.TEXT", shareText);
                        } else {
                            Toast.makeText(this, com.mivorio.dev22397.app142262.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, com.mivorio.dev22397.app142262.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            // Group 6 starts a track-info lookup: it stores the item and shows progress dialog 3,
            // whose onPrepareDialog begins the work for pendingItem.
            case 6:
                if (playlist != null) {
                    AudioItem selectedTrack = playlist.getItem(index);
                    if (selectedTrack != null) {
                        this.pendingItem = selectedTrack;
                        showDialog(3);
                    }
                }
                break;
            // Download and play, for remote non-live tracks only: the download is queued with a
            // PendingIntent that starts playback of this index, either through the bound cache
            // service or, when unbound, through a DOWNLOAD intent carrying the same PendingIntent.
            case 11:
                if (playlist != null) {
                    AudioItem selectedTrack = playlist.getItem(index);
                    if (selectedTrack != null && selectedTrack.isRemote() && !selectedTrack.trackType.isLiveStream()) {
                        int requestCode = RequestCodes.next();
                        PendingIntent autoPlayIntent = buildPlayPendingIntent(this, playlist, index, selectedTrack.title, requestCode);
                        if (autoPlayIntent != null) {
                            if (cacheService != null) {
                                cacheService.queueDownloadWithOptions(selectedTrack.uri, false, true, autoPlayIntent);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", selectedTrack.uri);
                                downloadIntent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY_INTENT", autoPlayIntent);
                                startService(downloadIntent);
                            }
                            buildEventName();
                            getActivityTitleForAnalytics();
                            break;
                        }
                        // Reached when no PendingIntent came back, so nothing was queued.
                        Toast.makeText(this, com.mivorio.dev22397.app142262.R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            // Plain download, for remote non-live tracks only; unbound, the cache service is
            // started with AUTOPLAY false instead.
            case 12:
                if (playlist != null) {
                    AudioItem selectedTrack = playlist.getItem(index);
                    if (selectedTrack != null && selectedTrack.isRemote() && !selectedTrack.trackType.isLiveStream()) {
                        if (cacheService == null) {
                            Intent downloadIntent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", selectedTrack.uri);
                            downloadIntent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        } else {
                            cacheService.queueDownload(selectedTrack.uri, false);
                        }
                    }
                }
                break;
            // Cancelling needs the bound cache service; otherwise the choice does nothing.
            case 13:
                if (playlist != null && cacheService != null) {
                    AudioItem selectedTrack = playlist.getItem(index);
                    if (selectedTrack != null) {
                        cacheService.cancelDownload(selectedTrack.uri);
                    }
                }
                break;
            // Stream and play share one path; playTrackAt sends the same PLAY request in both
            // cases.
            case 14:
            case 15:
                playTrackAt(index);
                buildEventName();
                getActivityTitleForAnalytics();
                break;
            // Pause and stop reach the service only when the row is the current track of the
            // playlist the service is playing; any other row is ignored.
            case 16:
                if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrent(index)) {
                    audioService.playerType = 2;
                    audioService.setActive(true);
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }
                break;
            case 17:
                if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrent(index)) {
                    audioService.playerType = 2;
                    audioService.setActive(true);
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                break;
            // Rewind seeks the service to 0 and clears saved progress for the current track, or
            // just clears saved progress for any other track; rows redraw only when something
            // changed, and nothing happens without the audio service.
            case 18:
                if (audioService != null && playlist != null) {
                    boolean rewound = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrent(index)) {
                        audioService.playerType = 2;
                        audioService.setActive(true);
                        audioService.seekTo(0);
                        if (cacheService != null) {
                            cacheService.setProgress(playlist.getUri(index), 0);
                        }
                        rewound = true;
                    } else if (cacheService != null) {
                        cacheService.setProgress(playlist.getUri(index), 0);
                        rewound = true;
                    }

                    if (rewound) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Delete goes through the bound cache service or, when unbound, a DELETE intent; the
            // DELETED broadcast that follows triggers the "file deleted" toast.
            case 19:
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(index);
                    if (selectedItem != null) {
                        if (cacheService == null) {
                            Intent deleteIntent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", selectedItem.uri);
                            startService(deleteIntent);
                        } else {
                            cacheService.deleteCache(selectedItem.uri);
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
     * Sets up the list, restores dialog and refresh state from the bundle, reads the auto-play
     * extra, then either starts loading the playlist or, if the manager is already loading, waits
     * for its broadcast; finally sets volume keys, loads the ad and records the display rotation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(com.mivorio.dev22397.app142262.R.string.Podcast_1607890008_c559a4bc29_activity_title);
        this.recyclerView = (RecyclerView) findViewById(com.mivorio.dev22397.app142262.R.id.recycler);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        // Filled only while still -1.
        if (this.defaultIndex == -1) {
            this.defaultIndex = AppHelper.getActivityIndex(this);
        }

        boolean restoringTrackInfo;
        if (savedInstanceState != null) {
            restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = restoringTrackInfo;
            this.lastFailedHtml = savedInstanceState.getString("LastBad7Html");
            this.pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A saved in-flight lookup counts as restoring track info, so the load below uses a
            // maximum age of 0.
            if (this.pendingItem != null) {
                restoringTrackInfo = true;
            }

            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) {
                setTrackTitle(this.statusText);
            }

            // These restore the refresh-spinner request, the refresh entry and expandability so
            // the menu matches the state before recreation.
            this.refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needsRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }

        Intent intent = getIntent();
        if (intent != null) {
            this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        // Always false after creation; nothing in this method requests auto-play of track 0.
        this.autoPlayPending = false;
        // When the playlist manager is already loading, no second load is started;
        // PlaylistManagerReceiver delivers the result.
        if (!Podcast_1607890008_c559a4bc29_PlaylistManager.isLoading(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, com.mivorio.dev22397.app142262.R.array.Podcast_1607890008_c559a4bc29_track_types, com.mivorio.dev22397.app142262.R.array.Podcast_1607890008_c559a4bc29_track_files);
            if (this.playlistExpandable) {
                this.needsRefreshAction = true;
                // The maximum age is 86400000 when no track info is shown or being restored, and 0
                // otherwise.
                loadSavedPlaylist(!this.showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
            } else {
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.id = "Podcast_1607890008_c559a4bc29/podcast_playlist_47";
                // withResources fills the tracks from the four resource arrays and returns the
                // builder whose fields are set next.
                Playlist.PlaylistBuilder trackBuilder = builder.withResources(this, com.mivorio.dev22397.app142262.R.array.Podcast_1607890008_c559a4bc29_track_files, com.mivorio.dev22397.app142262.R.array.Podcast_1607890008_c559a4bc29_track_titles, com.mivorio.dev22397.app142262.R.array.Podcast_1607890008_c559a4bc29_track_descriptions, com.mivorio.dev22397.app142262.R.array.Podcast_1607890008_c559a4bc29_track_types);
                trackBuilder.source = Playlist.PlaylistSource.MANUAL;
                trackBuilder.shuffleMode = getShuffleMode();
                trackBuilder.repeatMode = Playlist.RepeatMode.OFF;
                trackBuilder.itemClassName = "com.mivorio.dev22397.app142262.Podcast_1607890008_c559a4bc29_Episode";
                // The playlist is built in place and shown at once, with no playlist manager
                // involved.
                this.playlist = trackBuilder.build();
                refreshTrackList();
            }
        } else {
            if (savedInstanceState == null) {
                // Only a fresh start needs this computed; after recreation the bundle already
                // restored both flags.
                this.needsRefreshAction = this.playlistExpandable = Playlist.isExpandable(this, com.mivorio.dev22397.app142262.R.array.Podcast_1607890008_c559a4bc29_track_types, com.mivorio.dev22397.app142262.R.array.Podcast_1607890008_c559a4bc29_track_files);
            }

            // An expansion already running keeps the refresh action showing progress.
            if (Podcast_1607890008_c559a4bc29_PlaylistManager.isExpanding(this)) {
                expandRefreshAction();
            }
        }
        // Volume keys control STREAM_MUSIC while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        findViewById(com.mivorio.dev22397.app142262.R.id.contentAdLayout);
        AdManager.loadAd();
        Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (defaultDisplay != null) {
            this.initialRotation = defaultDisplay.getRotation();
        }
    }

    /**
     * Dialog 2 is the track-info alert, whose OK and cancel both clear showingTrackInfo; dialog 3
     * is an indeterminate progress dialog whose cancel stops the lookup.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2:
                // Kept in a field because onPrepareDialog and onSaveInstanceState both reach into
                // this view.
                this.trackInfoView = LayoutInflater.from(this).inflate(com.mivorio.dev22397.app142262.R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .setTitle(com.mivorio.dev22397.app142262.R.string.track_info_dialog_title)
                        .setView(this.trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            case 3:
                ProgressDialog progDialog = new ProgressDialog(this);
                dialog = progDialog;
                progDialog.setMessage(getString(com.mivorio.dev22397.app142262.R.string.getting_track_info));
                progDialog.setIndeterminate(true);
                progDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        // Cancelling the task, clearing the pending item and removing the dialog
                        // happen only while a lookup task is set; removeDialog discards the
                        // managed instance so the next showDialog(3) creates a fresh one.
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingItem = null;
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
     * Shows or removes the share entry, keeps the refresh entry only when needsRefreshAction, and
     * applies an expand request recorded before the menu existed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(com.mivorio.dev22397.app142262.R.menu.podcast_list_options_menu, menu);
        if (showShareAction) {
            MenuItem shareItem = menu.findItem(com.mivorio.dev22397.app142262.R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(com.mivorio.dev22397.app142262.R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(com.mivorio.dev22397.app142262.R.id.share);
        }

        if (needsRefreshAction) {
            // The found item is kept so expandRefreshAction and collapseRefreshAction can drive
            // its action view.
            refreshMenuItem = menu.findItem(com.mivorio.dev22397.app142262.R.id.refresh);
            if (refreshInProgress) {
                expandRefreshAction();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(com.mivorio.dev22397.app142262.R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        findViewById(com.mivorio.dev22397.app142262.R.id.contentAdLayout);
        AdManager.loadAd();
    }

    /**
     * Stops any running lookup and drops the service reference; unbinding already happened in
     * onStop.
     */
    @Override
    public void onDestroy() {
        if (this.infoTask != null) {
            this.infoTask.cancel(true);
            this.infoTask = null;
        }
        this.pendingItem = null;
        this.audioService = null;
        super.onDestroy();
    }

    /**
     * Unhandled items go to the superclass; repeat and shuffle entries count as unhandled when no
     * playlist is shown and set their mode silently otherwise.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        Intent intent;
        switch (item.getItemId()) {
            // Opens the Episode screen at the service's current index only when the service plays
            // the shown playlist; otherwise shows "no current track", and the item counts as
            // handled either way.
            case com.mivorio.dev22397.app142262.R.id.goto_current_track:
                if (playlist != null && audioService != null) {
                    boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
                    int currentIndex = playlist.getCurrentIndex();
                    if (isCurrent && currentIndex != -1) {
                        intent = new Intent(this, Podcast_1607890008_c559a4bc29_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", currentIndex);
                        Podcast_1607890008_c559a4bc29_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(intent);
                        handled = true;
                        break;
                    }
                }
                Toast.makeText(this, com.mivorio.dev22397.app142262.R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case com.mivorio.dev22397.app142262.R.id.preferences:
                intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                handled = true;
                break;
            case com.mivorio.dev22397.app142262.R.id.refresh:
                // The list position is saved before the refresh expands a new playlist, so
                // refreshTrackList can scroll back to it.
                saveListPosition();
                expandPlaylist();
                buildEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            case com.mivorio.dev22397.app142262.R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case com.mivorio.dev22397.app142262.R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case com.mivorio.dev22397.app142262.R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            // Share text comes from the service's now-playing text plus the current URI, else from
            // the shown playlist's current item, else from the activity title; for example "Song
            // A" playing "a.mp3" gives the listening_to text for "Song A", a space, then "a.mp3".
            case com.mivorio.dev22397.app142262.R.id.share:
                String listeningTo = "";
                if (audioService != null && audioService.hasTrack()) {
                    String nowPlaying = audioService.getNowPlayingText();
                    // The placeholder no_track text is treated as no now-playing text.
                    if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(com.mivorio.dev22397.app142262.R.string.no_track))) {
                        listeningTo = getString(com.mivorio.dev22397.app142262.R.string.listening_to, nowPlaying);
                    }
                    AudioItem currentTrack = audioService.getCurrentItem();
                    if (currentTrack != null) {
                        if (listeningTo.length() > 0) {
                            listeningTo = listeningTo + " ";
                        }
                        listeningTo = listeningTo + currentTrack.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    listeningTo = buildTrackLabel(playlist.getCurrentItem());
                }
                String shareText = listeningTo.length() == 0
                        ? getString(com.mivorio.dev22397.app142262.R.string.listening_to, AppHelper.getActivityTitle(this, this.defaultIndex))
                        : listeningTo;
                Intent shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("text/plain");
                shareIntent.putExtra("android.intent.extra.TEXT", shareText);
                startActivity(shareIntent);
                handled = true;
                break;
            case com.mivorio.dev22397.app142262.R.id.shuffle_mode_off: {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                if (playlist != null) {
                    setShuffleMode(shuffleMode, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            }
            case com.mivorio.dev22397.app142262.R.id.shuffle_mode_on: {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                if (playlist != null) {
                    setShuffleMode(shuffleMode, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            }
            case com.mivorio.dev22397.app142262.R.id.stop:
                if (audioService != null) {
                    intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Saving here means each return to the screen scrolls back to the last fully visible row.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        this.retainingConfig = false;
    }

    /**
     * For dialog 2, each optional section (artist, album, year, stream details, description) is
     * shown only when its text is non-empty. For dialog 3
     * it starts the lookup for pendingItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // The dialog is filled only while it is meant to be showing and its view exists.
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView textView = (TextView) this.trackInfoView.findViewById(com.mivorio.dev22397.app142262.R.id.title_text);
                if (textView != null) {
                    String titleText;
                    // An empty or null title shows the track_has_no_title text instead.
                    if (this.trackInfoTitle == null || this.trackInfoTitle.length() <= 0) {
                        titleText = getString(com.mivorio.dev22397.app142262.R.string.track_has_no_title);
                    } else {
                        titleText = this.trackInfoTitle;
                    }
                    textView.setText(titleText);
                }
                View artistHeading = this.trackInfoView.findViewById(com.mivorio.dev22397.app142262.R.id.artist_heading);
                View artistLine = this.trackInfoView.findViewById(com.mivorio.dev22397.app142262.R.id.artist_line);
                textView = (TextView) this.trackInfoView.findViewById(com.mivorio.dev22397.app142262.R.id.artist_text);
                // Each optional section hides its heading, divider and text together when empty,
                // and shows all three with the text otherwise.
                if (this.trackInfoArtist == null || this.trackInfoArtist.length() <= 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(this.trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                }

                View albumHeading = this.trackInfoView.findViewById(com.mivorio.dev22397.app142262.R.id.album_heading);
                View albumLine = this.trackInfoView.findViewById(com.mivorio.dev22397.app142262.R.id.album_line);
                textView = (TextView) this.trackInfoView.findViewById(com.mivorio.dev22397.app142262.R.id.album_text);
                if (this.trackInfoAlbum == null || this.trackInfoAlbum.length() <= 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(this.trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                }

                View yearHeading = this.trackInfoView.findViewById(com.mivorio.dev22397.app142262.R.id.year_heading);
                View yearLine = this.trackInfoView.findViewById(com.mivorio.dev22397.app142262.R.id.year_line);
                textView = (TextView) this.trackInfoView.findViewById(com.mivorio.dev22397.app142262.R.id.year_text);
                if (this.trackInfoYear == null || this.trackInfoYear.length() <= 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(this.trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                }

                View shoutcastHeading = this.trackInfoView.findViewById(com.mivorio.dev22397.app142262.R.id.shoutcast_heading);
                View shoutcastLine = this.trackInfoView.findViewById(com.mivorio.dev22397.app142262.R.id.shoutcast_line);
                textView = (TextView) this.trackInfoView.findViewById(com.mivorio.dev22397.app142262.R.id.shoutcast_text);
                if (this.trackInfoShoutcast == null || this.trackInfoShoutcast.length() <= 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(this.trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                }

                View descriptionHeading = this.trackInfoView.findViewById(com.mivorio.dev22397.app142262.R.id.description_heading);
                View descriptionLine = this.trackInfoView.findViewById(com.mivorio.dev22397.app142262.R.id.description_line);
                textView = (TextView) this.trackInfoView.findViewById(com.mivorio.dev22397.app142262.R.id.description_text);
                if (this.trackInfoDescription == null || this.trackInfoDescription.length() <= 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                    // Returning here skips the scroll restore, which only matters when there is a
                    // description to scroll.
                    return;
                }
                if (descriptionHeading != null) {
                    descriptionHeading.setVisibility(View.VISIBLE);
                }
                if (descriptionLine != null) {
                    descriptionLine.setVisibility(View.VISIBLE);
                }
                if (textView != null) {
                    textView.setText(this.trackInfoDescription);
                    textView.setVisibility(View.VISIBLE);
                    final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(com.mivorio.dev22397.app142262.R.id.scrollview);
                    if (scrollView != null) {
                        // Posted so the saved offset is applied after the new text has been laid
                        // out.
                        scrollView.post(new Runnable() {
                            @Override
                            public final void run() {
                                scrollView.scrollTo(0, trackInfoScrollY);
                            }
                        });
                    }
                }
            }
        } else if (id == 3) {
            // Live streams get a metadata task unless their URI matches lastFailedHtml, in which
            // case empty stream info is shown at once; assets get an asset task; anything else
            // gets a URL task; each task reports to a listener built with this activity and the
            // item.
            final AudioItem audioItem = this.pendingItem;
            if (audioItem != null) {
                if (audioItem.trackType.isLiveStream()) {
                    if (isDifferentFromFailedHtml(audioItem.uri)) {
                        this.pendingItem = audioItem;
                        MetadataTask metadataTask = new MetadataTask(new Podcast_1607890008_c559a4bc29_StreamInfoListener(this, audioItem));
                        this.infoTask = metadataTask;
                        metadataTask.execute(new String[]{audioItem.uri});
                        return;
                    }
                    showTrackInfoFor(audioItem, StreamInfo.empty());
                    return;
                }
                this.pendingItem = audioItem;
                TrackInfoCallback trackInfoListener = new Podcast_1607890008_c559a4bc29_TrackInfoCallback(this, audioItem);

                if (audioItem.isAsset()) {
                    AssetInfoTask assetTask = new AssetInfoTask(trackInfoListener);
                    this.infoTask = assetTask;
                    try {
                        String fileName = audioItem.uri;
                        String folder = this.playlist != null ? this.playlist.folder : null;
                        // For example folder "audio" and uri "ep1.mp3" open "audio/ep1.mp3"; a
                        // null or empty folder opens the URI alone.
                        String audioFullPath = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
                        assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(audioFullPath)});
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        // When the asset cannot be opened, the lookup is dropped and the item info
                        // is shown from a posted runnable instead.
                        this.infoTask = null;
                        this.pendingItem = null;
                        if (this.handler != null) {
                            this.handler.post(new Podcast_1607890008_c559a4bc29_ShowItemInfoRunnable(this, audioItem));
                        }
                        return;
                    }
                }
                UrlInfoTask urlInfoTask = new UrlInfoTask(trackInfoListener);
                this.infoTask = urlInfoTask;
                urlInfoTask.execute(new String[]{audioItem.uri});
                return;
            }
            // With no item pending, the progress dialog is removed and the failure toast shown.
            // Both are posted so they run after this callback returns.
            if (this.handler != null) {
                this.handler.post(new Podcast_1607890008_c559a4bc29_TrackInfoFailedToast(this));
            }
        }
    }

    /**
     * "Go to current track" is visible only when the service plays the shown playlist and it has a
     * current index; the menu invalidations after connecting or loading re-run this.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem gotoCurrent = menu.findItem(com.mivorio.dev22397.app142262.R.id.goto_current_track);
        if (gotoCurrent != null) {
            boolean enableIt = Boolean.FALSE.booleanValue();
            if (!(this.playlist == null || this.audioService == null || !this.playlist.isSamePlaylist(this.audioService.getPlaylist()) || this.playlist.getCurrentIndex() == -1)) {
                enableIt = Boolean.TRUE.booleanValue();
            }
            gotoCurrent.setVisible(enableIt);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Request codes 1 to 3 come from setRingtoneWithPermission; when the first result is granted
     * the ringtone is set with the converted type (3 becomes 4), a denial does nothing, and the
     * pending pair is cleared in every case.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneFromTrack(this.pendingTrackIndex, 1);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneFromTrack(this.pendingTrackIndex, 2);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneFromTrack(this.pendingTrackIndex, 4);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        this.pendingRequestCode = -1;
        this.pendingTrackIndex = -1;
    }

    /**
     * Only for expandable playlists: an EXPANDED status re-expands, a SAVED status reloads the
     * saved file with a maximum age of 86400000, and other statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.onActivityRestart();
            PlaylistStatus status = Podcast_1607890008_c559a4bc29_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                loadSavedPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        this.retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * The keys mirror those read in onCreate; the scroll offset is written only while dialog 2 is
     * showing, so otherwise onCreate falls back to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingItem);
        }
        outState.putString("LastBad7Html", this.lastFailedHtml);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(com.mivorio.dev22397.app142262.R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.refreshInProgress);
        outState.putBoolean("NeedRefreshAction", this.needsRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    /**
     * Binds the audio service with a START action only when neither bound nor binding; starts and
     * binds the cache service, or re-points an already bound one at its files; then registers the
     * four receivers with the local broadcast manager.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.playerMode = PodcastPreferences.getPlayerType(this);
        if (!this.audioBound && !this.audioBinding) {
            this.audioBinding = true;
            Intent audioIntent = new Intent("com.mivorio.dev22397.app142262.audio.action.START", null, this, AudioService.class);
            audioIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
            // The audio service is bound but not started here; playback requests later start it
            // through startService.
            bindService(audioIntent, this.audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (!this.cacheBound && !this.cacheBinding) {
            this.cacheBinding = true;
            Intent cacheIntent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            // Started as well as bound, so the cache service is not destroyed when onStop removes
            // the last binding.
            startService(cacheIntent);
            bindService(cacheIntent, this.cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (this.cacheBound && this.cacheService != null) {
            this.cacheService.setCurrentFile("audio_cache.dat");
            this.cacheService.preload("Podcast_1607890008_c559a4bc29_cache.dat");
        }

        if (this.cacheReceiver == null) {
            // Each filter also requires the DEFAULT category, matching broadcasts sent with that
            // category.
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.cacheReceiver = new AudioCacheServiceReceiver();
            if (this.cacheReceiver != null) {
                this.broadcastManager.registerReceiver(this.cacheReceiver, filter);
            }
        }

        if (this.audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142262.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.audioReceiver = new AudioServiceReceiver();
            if (this.audioReceiver != null) {
                this.broadcastManager.registerReceiver(this.audioReceiver, filter);
            }
        }

        if (this.ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev22397.app142262.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new SetRingtoneReceiver();
            if (this.ringtoneReceiver != null) {
                this.broadcastManager.registerReceiver(this.ringtoneReceiver, filter);
            }
        }

        if (this.playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.Podcast_1607890008_c559a4bc29.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev22397.app142262.Podcast_1607890008_c559a4bc29.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev22397.app142262.Podcast_1607890008_c559a4bc29.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev22397.app142262.Podcast_1607890008_c559a4bc29.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev22397.app142262.Podcast_1607890008_c559a4bc29.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new PlaylistManagerReceiver();
            if (this.playlistReceiver != null) {
                this.broadcastManager.registerReceiver(this.playlistReceiver, filter);
            }
        }
    }

    /**
     * Saves an expandable playlist unless a save is running, cancels the refresh task, unbinds
     * both services, detaches the adapter from the cache, unregisters all receivers, drops cached
     * views and collapses the refresh action.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable && !Podcast_1607890008_c559a4bc29_PlaylistManager.isSaving(this)) {
            savePlaylistToFile();
        }

        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        if (audioBound || audioBinding) {
            unbindService(this.audioConnection);
            this.audioBound = false;
            this.audioBinding = false;
        }

        EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setCacheSnapshot(null);
        }

        // Runs before the unbind block below, which nulls cacheService.
        AudioCacheService.requestSave(this, this.cacheService);
        if (cacheBound || cacheBinding) {
            unbindService(this.cacheConnection);
            cacheBound = false;
            cacheBinding = false;
            cacheService = null;
        }

        if (cacheReceiver != null) {
            broadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        if (audioReceiver != null) {
            broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Clearing these makes setTrackTitle and the seek-bar code look the views up again after
        // the next start.
        this.trackTitleView = null;
        this.seekBar = null;
        collapseRefreshAction();
    }

    @Override
    protected void onToolbarSwatchReady(int color, int textColor) {
        // -1 is ignored so an unusable colour never replaces an earlier one.
        if (color != -1) {
            this.toolbarSwatch = color;
        }
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        setContentView(com.mivorio.dev22397.app142262.R.layout.audio_main);
    }

    /**
     * Registered in onStart for SetRingtoneService's RINGTONE_SET and ERROR broadcasts.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.mivorio.dev22397.app142262.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.mivorio.dev22397.app142262.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Handles results from the playlist manager. A loaded or expanded playlist replaces the shown
     * one, gets the shown playlist's repeat mode (OFF when there is none yet) and the current
     * shuffle mode, and is passed to the service. A failed load falls back to expanding from
     * resources.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app142262.Podcast_1607890008_c559a4bc29.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Decided before the playlist is replaced: the service gets the new list when it
                // has none or holds the same playlist as the old shown one.
                boolean doRefresh = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                // Repeat and shuffle are taken from the old playlist so the user's modes survive
                // the reload.
                Playlist.RepeatMode repeatMode = playlist != null && playlist.repeatMode != null ? playlist.repeatMode : getDefaultRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loadedPlaylist = Podcast_1607890008_c559a4bc29_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // The service's current track is kept before the list redraws, and the loaded
                    // playlist is then saved back to its file.
                    syncServicePlaylist(playlist);
                    refreshTrackList();
                    savePlaylistToFile();
                    if (doRefresh) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    hasPlaylistHeader();
                    hasSeekBar();
                    usesAudioCache();
                    supportInvalidateOptionsMenu();
                }
                return;
            }
            // A failed or too old load falls back to expanding from resources, which answers with
            // PLAYLIST_EXPANDED.
            if ("com.mivorio.dev22397.app142262.Podcast_1607890008_c559a4bc29.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
                return;
            }
            if ("com.mivorio.dev22397.app142262.Podcast_1607890008_c559a4bc29.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean doRefresh = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = playlist != null && playlist.repeatMode != null ? playlist.repeatMode : getDefaultRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loadedPlaylist = Podcast_1607890008_c559a4bc29_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshTrackList();
                    if (doRefresh) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    usesAudioCache();
                    supportInvalidateOptionsMenu();
                }
                // The refresh progress ends even when no expanded playlist came back.
                collapseRefreshAction();
                return;
            }
            // PLAYLIST_SAVED is ignored; for ERROR only the ERROR_EXPANDING status collapses the
            // refresh action.
            if (!"com.mivorio.dev22397.app142262.Podcast_1607890008_c559a4bc29.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.mivorio.dev22397.app142262.Podcast_1607890008_c559a4bc29.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusText = intent.getStringExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.STATUS");
                if (statusText != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                    switch (status) {
                        case ERROR_EXPANDING:
                            collapseRefreshAction();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Redraws rows on STATUS_CHANGE, toasts when a file of this playlist was deleted, re-runs the
     * cache refresh when either of this activity's cache files has loaded, and toasts non-empty
     * download errors; CANCELLED does nothing.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            usesAudioCache();
            String cacheAction = intent.getAction();
            if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE".equals(cacheAction)) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            if (!"com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED".equals(cacheAction)
                    && !"com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE".equals(cacheAction)) {
                if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED".equals(cacheAction)) {
                    String fileName = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                    if (fileName != null && fileName.length() > 0 && playlist != null && playlist.indexOfUri(fileName) != -1) {
                        Toast.makeText(Podcast_1607890008_c559a4bc29.this, com.mivorio.dev22397.app142262.R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                    }
                    return;
                }
                if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED".equals(cacheAction)) {
                    String cacheFile = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILENAME");
                    // These are the two file names set on the cache service in onStart and on
                    // connection.
                    if (cacheFile != null && (cacheFile.equals("audio_cache.dat") || cacheFile.equals("Podcast_1607890008_c559a4bc29_cache.dat"))) {
                        startCacheRefresh();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    return;
                }
                if (!"com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED".equals(cacheAction)
                        && "com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR".equals(cacheAction)) {
                    String errorText = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
                    if (errorText != null && errorText.length() > 0) {
                        Toast.makeText(Podcast_1607890008_c559a4bc29.this, errorText, Toast.LENGTH_LONG).show();
                    }
                }
                return;
            }
            String fileName = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
            if (fileName != null && fileName.length() > 0 && playlist != null) {
                playlist.indexOfUri(fileName);
            }
        }
    }

    /**
     * Acts only when the service is on the shown playlist: STATE_CHANGED redraws rows,
     * POSITION_CHANGED moves the seek bar and time label when the seek bar exists, and ERROR
     * writes the message into the track title.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String audioAction = intent.getAction();
            if (!isPlayingCurrentPlaylist()) {
                return;
            }
            if ("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED".equals(audioAction)) {
                intent.getStringExtra("com.mivorio.dev22397.app142262.extra.STATE");
                intent.getIntExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 0);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }

            if ("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED".equals(audioAction)) {
                if (seekBar != null) {
                    int seekPos = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPos);
                    setCurrentTimeText(formatTime(seekPos));
                    return;
                }
                hasSeekBar();
                return;
            }

            if ("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(audioAction)) {
                // NOW_PLAYING_TEXT_CHANGED ends here without updating any view.
                showsNowPlayingText();
                return;
            }

            if (!"com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED".equals(audioAction)
                    && "com.mivorio.dev22397.app142262.broadcast.ERROR".equals(audioAction)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    // Brings the cache states of the playlist's tracks in line with the files on storage and the player's state.
    final class CacheRefreshTask extends AsyncTask {
        public CacheRefreshTask() {
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            // The playlist is also read once, so a playlist replaced on the main thread does not
            // change under the loop.
            Playlist currentList = playlist;
            // Read once, since onStop may clear the field while this runs.
            AudioCacheService cacheService = Podcast_1607890008_c559a4bc29.this.cacheService;
            boolean dirty = false;
            if (currentList != null && cacheService != null) {
                boolean storageReadable = StorageUtils.isExternalStorageAvailable();
                boolean storageWritable = StorageUtils.isExternalStorageAvailable();
                // With the audio service known, cache states are also aligned with what is
                // playing; without it only pinning is reconciled.
                if (audioService != null) {
                    boolean isCurrentPlaylist = currentList.isSamePlaylist(audioService.getPlaylist());
                    // When the service plays another playlist an empty item stands in, and the
                    // isCurrentPlaylist checks below stop it from marking any track.
                    AudioItem currentItem = isCurrentPlaylist ? audioService.getCurrentItem() : AudioItem.empty();
                    int size = currentList.size();
                    dirty = false;
                    // The loop ends early once the task is cancelled, so onStop does not wait for
                    // a full pass.
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem item = currentList.getItem(i);
                        if (item != null) {
                            String fileName = item.uri;
                            boolean isCurrentItem = item.isSameAs(currentItem);
                            if (cacheService.containsItem(fileName)) {
                                CacheItem cacheItem = cacheService.getCacheItem(fileName);
                                // A pinned entry whose file is gone or unreadable is unpinned; an
                                // unpinned DOWNLOADED entry is pinned when its file exists and
                                // reset to NONE when it does not.
                                if (cacheItem.pinned) {
                                    if (!(storageReadable && isCachedFileAvailable(cacheItem.fileName))) {
                                        cacheService.setPinned(fileName, false);
                                        dirty = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (storageReadable && isCachedFileAvailable(cacheItem.fileName)) {
                                        cacheService.setPinned(fileName, true);
                                    } else {
                                        cacheService.setState(fileName, CacheItem.CacheState.NONE);
                                    }
                                    dirty = true;
                                }
                                CacheItem.CacheState state = cacheItem.state;
                                // A QUEUED remote non-live track is queued again while storage is
                                // writable.
                                if (storageWritable && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isRemote() && !item.trackType.isLiveStream()) {
                                        cacheService.queueDownload(item.uri, false);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                                        && (!isCurrentPlaylist || !isCurrentItem)) {
                                    cacheService.setState(fileName, CacheItem.CacheState.STOPPED);
                                    dirty = true;
                                }
                            }
                            // The current track gets STREAMING or PLAYING while the service plays,
                            // PAUSED while paused, and is left alone when stopped.
                            if (isCurrentPlaylist && isCurrentItem) {
                                CacheItem.CacheState newState;
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        newState = CacheItem.CacheState.STREAMING;
                                    } else {
                                        newState = CacheItem.CacheState.PLAYING;
                                    }
                                } else {
                                    if (!audioService.isPaused()) {
                                        continue;
                                    }
                                    newState = CacheItem.CacheState.PAUSED;
                                }
                                cacheService.setState(fileName, newState);
                                dirty = true;
                            }
                        }
                    }
                } else {
                    // Same pin reconciliation as above, without the queue and playback-state
                    // steps.
                    int size = currentList.size();
                    dirty = false;
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem item = currentList.getItem(i);
                        if (item != null) {
                            String fileName = item.uri;
                            if (cacheService.containsItem(fileName)) {
                                CacheItem cacheItem = cacheService.getCacheItem(fileName);
                                if (cacheItem.pinned) {
                                    if (storageReadable && isCachedFileAvailable(cacheItem.fileName)) {
                                        continue;
                                    }
                                    cacheService.setPinned(fileName, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (storageReadable && isCachedFileAvailable(cacheItem.fileName)) {
                                        cacheService.setPinned(fileName, true);
                                    } else {
                                        cacheService.setState(fileName, CacheItem.CacheState.NONE);
                                    }
                                }
                                dirty = true;
                            }
                        }
                    }
                }
            } else if (playlist != null) {
                AudioCacheService service = cacheService;
            }
            // The boolean is boxed; onPostExecute redraws the list only when it is true.
            return dirty;
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * Rows redraw only when the pass changed something and the task was not cancelled.
         */
        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean) result;
            if (!isCancelled() && changed && recyclerView != null) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
