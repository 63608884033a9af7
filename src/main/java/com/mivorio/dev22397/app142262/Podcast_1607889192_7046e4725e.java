/*
 * Drives a podcast episode list: the list is built from resource arrays or loaded and expanded by
 * the playlist manager service, shown through EpisodeAdapter in a RecyclerView, and played by a
 * bound AudioService while a bound AudioCacheService tracks downloads and saved progress. onCreate
 * picks the playlist source, onStart binds both services and registers four local broadcast
 * receivers, and onStop saves, unbinds and unregisters them, so those two calls must stay paired.
 * Manager broadcasts swap in a new Playlist, which syncPlaylist hands to the player without losing
 * its current track. Each service connection or cache load starts a CacheSyncTask that reconciles
 * per-episode cache states in the background. Context menu items carry their action as the group
 * id and the list position as the item id.
 */
package com.mivorio.dev22397.app142262;

import android.Manifest;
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

/**
 * Acts as the click listener for the player buttons and receives row clicks and context menu
 * requests from EpisodeAdapter, so every user action on the list ends up in one of this activity's
 * handlers.
 */
public class Podcast_1607889192_7046e4725e extends MivorioActivity implements View.OnClickListener, EpisodeAdapter.ItemClickListener, EpisodeAdapter.ContextMenuListener {
    /**
     * Ids for the two managed dialogs; showDialog and removeDialog take them, and onCreateDialog
     * and onPrepareDialog switch on them to build and fill the dialog.
     */
    private static final int DIALOG_TRACK_INFO = 2, DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * Request code for the system write-settings screen; onActivityResult only continues the
     * ringtone flow when the result carries this code.
     */
    private static final int REQUEST_WRITE_SETTINGS = 50;
    /**
     * Written into AudioService.playerType and into play intents each time this activity hands the
     * service a playlist or a command, so the service is told which player owns it.
     */
    private static final int PLAYER_TYPE_PODCAST = 2;
    /**
     * 86,400,000 ms is 24 hours; this is the maximum cache age passed to loadPlaylist on a normal
     * start and in onRestart, while onCreate passes 0 when a track info dialog was showing or
     * pending.
     */
    private static final long PLAYLIST_MAX_AGE_MILLIS = 86400000L;
    /**
     * Cache state file names given to AudioCacheService through setCurrentFile and preload;
     * AudioCacheServiceReceiver reacts to a LOADED broadcast only when it names one of these two
     * files.
     */
    private static final String AUDIO_CACHE_FILENAME = "audio_cache.dat";
    private static final String PLAYLIST_CACHE_FILENAME = "Podcast_1607889192_7046e4725e_cache.dat";
    /**
     * File the playlist manager reads for LOAD and writes after EXPAND or SAVE; createPlayIntent
     * also wraps a load of it into the play intent.
     */
    private static final String PLAYLIST_FILENAME = "Podcast_1607889192_7046e4725e_playlist.json";
    /**
     * PREFS_BOARD_NAME names the shared preferences that hold the repeat mode; the other keys go
     * into this activity's own getPreferences(0) store, written by saveScrollPosition and read by
     * restoreScrollPosition.
     */
    private static final String PREFS_BOARD_NAME = "com.mivorio.dev22397.app142262.SoundBoardActivity", PREFS_LIST_INDEX = "listIndex", PREFS_PLAYER_STATE = "playerState", PREFS_CURRENT_TRACK = "currentTrack", PREFS_REPEAT_MODE = "REPEAT_MODE";
    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate, so the track info
     * dialog, refresh state and status text survive a configuration change.
     */
    private static final String KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo", KEY_GETTING_TRACK_INFO = "GettingTrackInfo", KEY_TRACK_TITLE = "TrackInfoTitle", KEY_TRACK_ALBUM = "TrackInfoAlbum", KEY_TRACK_ARTIST = "TrackInfoArtist", KEY_TRACK_YEAR = "TrackInfoYear", KEY_TRACK_DESCRIPTION = "TrackInfoDescription", KEY_TRACK_SHOUTCAST = "TrackInfoShoutcast", KEY_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY", KEY_PROGRESS_WHEN_READY = "StartProgressWhenActionReady", KEY_NEED_REFRESH_ACTION = "NeedRefreshAction", KEY_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable", KEY_STATUS_TEXT = "StatusText", KEY_LAST_BAD_7_HTML = "LastBad7Html";
    /**
     * EXTRA_AUTO_PLAY holds a track index from the launching intent; onCreate copies it into
     * autoPlayTrack, with -1 meaning no auto-play.
     */
    private static final String EXTRA_AUTO_PLAY = "AutoPlayTrack", EXTRA_FROM_NOTIFICATION = "fromNotification";
    /**
     * Context menu group ids. onContextItemSelected switches on the group to pick the action and
     * reads the list position from the item id; groups 1 to 3 match the setting types 1 to 3 used
     * as permission request codes.
     */
    private static final int AUDIO_CONTEXT_SET_RINGTONE_GROUP_ID = 1;
    private static final int AUDIO_CONTEXT_SET_NOTIFICATION_GROUP_ID = 2;
    private static final int AUDIO_CONTEXT_SET_ALARM_GROUP_ID = 3;
    private static final int AUDIO_CONTEXT_SHARE_GROUP_ID = 4;
    private static final int AUDIO_CONTEXT_SHOW_TRACK_INFO_GROUP_ID = 6;
    private static final int AUDIO_CONTEXT_DOWNLOAD_AND_PLAY_GROUP_ID = 11, AUDIO_CONTEXT_DOWNLOAD_ONLY_GROUP_ID = 12, AUDIO_CONTEXT_CANCEL_DOWNLOAD_ONLY_GROUP_ID = 13;
    private static final int AUDIO_CONTEXT_STREAM_GROUP_ID = 14;
    private static final int AUDIO_CONTEXT_PLAY_GROUP_ID = 15;
    private static final int AUDIO_CONTEXT_PAUSE_GROUP_ID = 16;
    private static final int AUDIO_CONTEXT_STOP_GROUP_ID = 17;
    private static final int AUDIO_CONTEXT_REWIND_GROUP_ID = 18;
    private static final int AUDIO_CONTEXT_DELETE_GROUP_ID = 19;

    /**
     * Static, so it is shared by every instance; onCreateContextMenu offers the download items
     * only while it is true.
     */
    private static boolean showDownloadOptions = true;
    /**
     * One shared helper, used by isParentReachable to decide whether the parent activity can be
     * navigated to.
     */
    private static MivorioActivity.ActivityHelper parentChecker = new MivorioActivity.ActivityHelper();
    /**
     * Last text shown in the track title view; saved in the instance bundle and reapplied through
     * setStatusText in onCreate.
     */
    private String statusText;
    /**
     * Set in mServiceConnection.onServiceConnected from the binder's weak-style reference and
     * cleared in onDestroy; every use checks it for null because the binding may not have arrived
     * yet.
     */
    private AudioService mService;
    private AudioServiceReceiver audioReceiver;
    /**
     * mBoundM turns true once the cache service connects; audioCacheBinding turns true as soon as
     * bindService is called, so a second onStart does not bind again and onStop still unbinds a
     * binding whose callback never came.
     */
    private boolean mBoundM;
    private boolean audioCacheBinding;
    /**
     * Bound cache service, set on connection and cleared in onStop; the context menu, playTrack
     * and CacheSyncTask all read it and fall back to start-command intents or skip work when it is
     * null.
     */
    private AudioCacheService mServiceM;
    private AudioCacheServiceReceiver audioCacheReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Most recent background sync task; startCacheSync assigns it and onStop cancels it.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Inflated in onCreateDialog for DIALOG_TRACK_INFO; onPrepareDialog fills its rows and
     * onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;
    /**
     * Vertical scroll of the track info description, saved across recreation and restored with a
     * posted scrollTo once the dialog is laid out.
     */
    int trackInfoScrollY;
    /**
     * The trackInfo fields hold what DIALOG_TRACK_INFO shows; they are filled before showDialog,
     * saved in the bundle, and an empty or null value hides that section of the dialog.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Episode whose info is being fetched; saved as a Parcelable so the fetch state survives
     * recreation, and onCreate treats its presence as a reason to load the playlist with a zero
     * max age.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * Running metadata, asset or URL info task; the progress dialog's cancel and onDestroy cancel
     * it, and each completion path sets it back to null.
     */
    TrackInfoTask trackInfoTask;
    /**
     * URI of the last live stream whose metadata request failed with an HTTP status or no
     * connection; isDifferentFromLastHtml compares against it so that stream is not queried again.
     * volatile makes a write from the task callback visible to later reads.
     */
    volatile String lastBadHtml;
    /**
     * True when the resource arrays describe a playlist that the manager must expand; it decides
     * between loading and building the list in onCreate, and triggers reloading in onRestart and
     * saving in onStop.
     */
    private boolean playlistExpandable;
    private boolean autoPlayPending;
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * The refresh menu item kept from onCreateOptionsMenu, or null when that action was removed;
     * showRefreshProgress and hideRefreshProgress expand and collapse its action view.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers that the refresh spinner was asked for before the menu existed;
     * onCreateOptionsMenu replays it, and it is saved in the bundle.
     */
    private boolean progressWhenReady;
    /**
     * Whether the refresh action stays in the options menu; set when the playlist is expandable
     * and saved across recreation.
     */
    private boolean needRefreshAction;
    /**
     * True while the track info dialog is meant to be on screen; the dialog's OK and cancel clear
     * it, and onPrepareDialog fills the view only while it is set.
     */
    boolean showingTrackInfo;
    /**
     * The list this activity shows. Manager broadcasts replace it, and after connecting it may
     * become the very object the service plays, so changes to it can reach the player directly.
     */
    private Playlist playlist;
    private CacheSnapshot cacheSnapshot;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    /**
     * Toolbar colour reported by onToolbarSwatchReady, kept only when it is not -1.
     */
    private int toolbarSwatch;
    /**
     * Index of this activity among the app's screens, fetched once in onCreate; it feeds the
     * activity title used as fallback share text.
     */
    int activityIndex = -1;
    /**
     * Setting type (1 ringtone, 2 notification, 3 alarm) and track index waiting on a permission
     * step, kept across the rationale dialog and the system settings screen; -1 in either means
     * nothing is pending.
     */
    private int pendingPermissionType = -1;
    private int pendingPermissionItem = -1;
    /**
     * Refreshed from PodcastPreferences in every onStart.
     */
    private PlayerType streamType = PlayerType.STREAM;
    /**
     * One Toast reused by showToast, so quick toggles replace the shown text instead of queueing
     * several toasts.
     */
    private Toast toast = null;
    private int tintColor = -536870913;
    private int accentColor = -536870913;
    /**
     * serviceBound turns true when AudioService connects; serviceStarted turns true as soon as
     * bindService is called, and onStop unbinds when either is set so a pending binding is
     * released too.
     */
    private boolean serviceBound = false;
    private boolean serviceStarted = false;
    private boolean ringtonePermissionPending = false;
    private boolean notificationPermissionPending = false;
    private boolean alarmPermissionPending = false;
    /**
     * showShareItem gates the share entry in the context menu and its handler; showShareAction
     * decides whether the toolbar share action is shown or removed.
     */
    private boolean showShareItem = true;
    private boolean showShareAction = true;
    private boolean timeVisibleToggle = false;
    /**
     * Created during construction on the main thread, so runnables posted from task callbacks run
     * on the UI thread where dialogs may be shown and removed.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation read in onCreate; -1 until then or when no display is returned.
     */
    private int displayRotation = -1;
    /**
     * Track index to start once both the playlist and AudioService are available; the connection
     * callback or refreshTrackList consumes it and resets it to -1 whether or not playback
     * started.
     */
    private int autoPlayTrack = -1;

    /**
     * Runs when AudioService binds: it either adopts the service's list or hands over its own,
     * then starts a cache sync and any pending auto-play.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder carries a reference to the service rather than the service itself; get()
            // can return null, which the check below handles by skipping the playlist handover.
            mService = (AudioService) ((ServiceBinder) service).serviceReference.get();
            serviceBound = true;
            if (playlist != null && mService != null) {
                Playlist audioServicePlaylist = mService.getPlaylist();
                if (audioServicePlaylist != null && audioServicePlaylist.size() != 0) {
                    // When the service already plays this list, the activity takes the service's
                    // instance so the current index and state it shows are the ones being played,
                    // and the adapter is pointed at that instance.
                    if (playlist.isSamePlaylist(audioServicePlaylist)) {
                        playlist = audioServicePlaylist;
                        mService.playerType = PLAYER_TYPE_PODCAST;
                        mService.setActive(true);
                        EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(audioServicePlaylist);
                        }
                    }
                } else {
                    mService.setPlaylist(playlist);
                    mService.playerType = PLAYER_TYPE_PODCAST;
                    mService.setActive(true);
                }
                startCacheSync();
                if (autoPlayTrack >= 0) {
                    // && binds tighter than ||: play when the service is stopped, or when it is
                    // paused on another list. Example: paused on this very list, so nothing starts
                    // and the paused episode keeps its place.
                    if (mService.isStopped() || mService.isPaused() && !playlist.isSamePlaylist(mService.getPlaylist())) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
            // Rebuilds the options menu because the go-to-current-track item depends on mService
            // and the list.
            supportInvalidateOptionsMenu();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; mService keeps its last reference until onDestroy.
            serviceBound = false;
        }
    };

    /**
     * Runs when AudioCacheService binds: it names the cache state files, reactivates the player
     * for this list, points the adapter at the cache and starts a sync.
     */
    private ServiceConnection mServiceConnectionM = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mServiceM = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
            mBoundM = true;
            if (mServiceM != null) {
                // The cache service is told which state file to use and to preload the playlist
                // cache file; a LOADED broadcast for either file later triggers another sync.
                mServiceM.setCurrentFile(AUDIO_CACHE_FILENAME);
                mServiceM.preload(PLAYLIST_CACHE_FILENAME);
            }
            // Only when the player is on this same list is it marked active again.
            if (mService != null && playlist != null && playlist.isSamePlaylist(mService.getPlaylist())) {
                mService.setActive(true);
            }
            EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                // The adapter reads per-episode cache state and progress from the service itself.
                adapter.setCacheSnapshot(mServiceM);
            }
            startCacheSync();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // On an unexpected disconnect the adapter stops reading cache state, so rows fall back
            // to showing no cache information.
            mBoundM = false;
            cacheSnapshot = null;
            EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCacheSnapshot(null);
            }
        }
    };

    // Makes the current time label blink.
    private BlinkTimer blinkTask = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            // Each run flips visibility. timeVisibleToggle starts false, so the first run hides
            // the label, the second shows it, and so on.
            if (currentTimeView != null) {
                if (timeVisibleToggle) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                timeVisibleToggle = !timeVisibleToggle;
            }
        }
    });

    /**
     * Reads the player position once and reschedules itself every 1000 ms on the seek bar's
     * handler while the service is playing; once playback stops it stops rescheduling.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (mService != null) {
                if (seekBar != null) {
                    int position = mService.getPosition();
                    // A position of -1 means the service has none; the bar gets -1 and the label
                    // shows 0:00 instead of a formatted time.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(formatTime(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTime("0:00");
                    }
                    if (mService.isPlaying()) {
                        seekBar.postDelayed(Podcast_1607889192_7046e4725e.this.progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Wraps createPlayIntent in a service PendingIntent under the caller's request code;
     * download-and-play passes it to the cache service so playback can start once the file
     * arrives.
     */
    static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int index, String title, int requestCode) {
        return PendingIntent.getService(context, requestCode, createPlayIntent(context, playlist, index, title), 0);
    }

    /**
     * The play intent carries the track index, player type, playlist id when there is a list, the
     * manager's action prefix and a non-empty title. It also carries a PendingIntent for the
     * manager's load of PLAYLIST_FILENAME, made under a fresh code from RequestCodes.next() so it
     * is not matched with an earlier PendingIntent.
     */
    private static Intent createPlayIntent(Context context, Playlist playlist, int index, String title) {
        Intent playerIntent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, context, AudioService.class);
        playerIntent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", index);
        playerIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", PLAYER_TYPE_PODCAST);
        if (playlist != null) {
            playerIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_ID", playlist.id);
        }
        playerIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1607889192_7046e4725e_PlaylistManager.getActionPrefix());
        if (title != null && !title.isEmpty()) {
            playerIntent.putExtra("com.mivorio.dev22397.app142262.extra.TITLE", title);
        }
        Intent startIntent = Podcast_1607889192_7046e4725e_PlaylistManager.createLoadIntent(context, PLAYLIST_FILENAME);
        playerIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(context, RequestCodes.next(), startIntent, 0));
        return playerIntent;
    }

    /**
     * Builds title, optional bracketed artist, album and date, then the URI, inside the
     * listening_to string. Example: title "Ep 1", artist "A", no album, a date string → "Ep 1 (A,
     * <short date>) <uri>". With no title only the URI is used; with neither, the formatted string
     * gets an empty argument.
     */
    private String buildTrackLabel(AudioItem selectedItem) {
        String statusText = "";
        if (selectedItem != null) {
            String title = selectedItem.title;
            if (title != null && title.length() > 0) {
                String artist = selectedItem.artist;
                String album = selectedItem.album;
                String dateString = selectedItem.date;
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveDate = dateString != null && dateString.length() > 0;
                // The bracket is added only when at least one of artist, album or date is present;
                // commas join whichever parts exist.
                if (haveArtist || haveAlbum || haveDate) {
                    title += " (";
                    if (haveArtist) {
                        title += artist;
                        if (haveAlbum) {
                            title += ", ";
                            title += album;
                        }
                        if (haveDate) {
                            // The date string is parsed by DateParser and shown as a short date
                            // with abbreviated names in the device locale.
                            Date date = DateParser.parse(dateString);
                            title += ", ";
                            title += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (haveAlbum) {
                        title += album;
                        if (haveDate) {
                            Date date = DateParser.parse(dateString);
                            title += ", ";
                            title += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (haveDate) {
                        Date date = DateParser.parse(dateString);
                        title += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                    title += ")";
                }
                // title is non-empty here, so a space always separates the label from the URI.
                if (title.length() > 0) {
                    title += " ";
                }
                title += selectedItem.uri;
                statusText = title;
            } else {
                String endpoint = selectedItem.uri;
                if (endpoint != null && endpoint.length() > 0) {
                    statusText = selectedItem.uri;
                }
            }
        }
        return getString(R.string.listening_to, statusText);
    }

    /**
     * Second step of the ringtone flow: it needs WRITE_EXTERNAL_STORAGE. Missing permission leads
     * to a rationale dialog or a direct request whose code is the setting type, and
     * onRequestPermissionsResult finishes the job; with permission granted it sets the sound now
     * and clears the pending values.
     */
    private void saveRingtoneWithPermission(int settingType, int trackIndex) {
        pendingPermissionType = settingType;
        pendingPermissionItem = trackIndex;
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        switch (id) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The pending type is the request code, so the result handler's
                                // cases 1, 2 and 3 map back to ringtone, notification and alarm.
                                ActivityCompat.requestPermissions(Podcast_1607889192_7046e4725e.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionType);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                // Cancel or any other button drops the pending request so a later
                                // result does not act on it.
                                pendingPermissionType = -1;
                                pendingPermissionItem = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionType = -1;
                        pendingPermissionItem = -1;
                    }
                });
                return;
            }
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, settingType);
            return;
        }
        // Setting types 1, 2 and 3 map to the RingtoneManager types; any other value does nothing
        // except clear the pending state.
        switch (settingType) {
            case 1:
                setRingtoneFromTrack(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                setRingtoneFromTrack(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                setRingtoneFromTrack(trackIndex, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }
        pendingPermissionType = -1;
        pendingPermissionItem = -1;
    }

    /**
     * Asks the playlist manager service to load PLAYLIST_FILENAME, accepting a saved copy no older
     * than maxAgeMS. The result comes back as PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED, which makes
     * the receiver expand the list instead.
     */
    private void loadPlaylist(long maxAgeMS) {
        Intent intent = new Intent("com.mivorio.dev22397.app142262.Podcast_1607889192_7046e4725e.PlaylistManager.action.LOAD", null, this, Podcast_1607889192_7046e4725e_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMS);
        startService(intent);
    }

    /**
     * Clears the task and pending item at once so a rotation no longer restarts the fetch, then
     * posts the dialog switch to the UI handler because the metadata callback calls in here.
     */
    private void showTrackInfo(final AudioItem audioItem, final StreamInfo streamInfo) {
        trackInfoTask = null;
        pendingTrackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                    fillTrackInfo(audioItem, streamInfo);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isDifferentFromLastHtml(audioItem.uri);
                }
            });
        }
    }

    /**
     * Fills the dialog fields for a live stream. A StreamInfo that is neither null nor the
     * StreamInfo.empty() instance adds its song title under the episode title and a status block.
     * Example: title "Radio" and song "Song" give "Radio", two line breaks, "Song".
     */
    private void fillTrackInfo(AudioItem audioItem, StreamInfo streamInfo) {
        String shoutcast;
        if (streamInfo != null && streamInfo != StreamInfo.empty()) {
            String eol = System.getProperty("line.separator");
            trackInfoTitle = streamInfo.getSongTitle().length() > 0 ? audioItem.title + eol + eol + streamInfo.getSongTitle() : audioItem.title;
            // Five lines: online or offline status, current and unique listeners, peak listeners,
            // maximum listeners, and bitrate.
            shoutcast = getString(streamInfo.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + eol
                    + getString(R.string.metadata_current_listeners, streamInfo.currentListeners, streamInfo.uniqueListeners) + eol
                    + getString(R.string.metadata_peak_listeners, streamInfo.peakListeners) + eol
                    + getString(R.string.metadata_max_listeners, streamInfo.maxListeners) + eol
                    + getString(R.string.metadata_bitrate, streamInfo.bitrate);
        } else {
            trackInfoTitle = audioItem.title;
            shoutcast = "";
        }
        trackInfoShoutcast = shoutcast;
        // Live streams have no artist, album or year here; the empty strings make onPrepareDialog
        // hide those sections.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = audioItem.description;
    }

    /**
     * Both buttons share one listener that switches on the button id; the cancel listener covers
     * back press or touching outside.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Turns a cache file name into a path through the bound service and checks that the file
     * exists; false when the service is gone or the name is null or empty. CacheSyncTask calls it
     * from its background thread.
     */
    private boolean isFileCached(String path) {
        AudioCacheService cacheService = mServiceM;
        return cacheService != null && path != null && path.length() > 0 && new File(cacheService.getFilePath(path)).exists();
    }

    /**
     * True for any non-null URI other than the last failed one; with lastBadHtml still null every
     * non-null URI passes.
     */
    private boolean isDifferentFromLastHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    static String formatTime(int position) {
        return TimeFormatter.format(position);
    }

    /**
     * First step of the ringtone flow on devices that need the user to allow system setting
     * changes. OK opens the system screen for this package with REQUEST_WRITE_SETTINGS, and
     * onActivityResult continues into the storage permission step; any other outcome clears the
     * pending values.
     */
    private void requestWriteSettingsPermission(int type, int trackIndex) {
        pendingPermissionType = type;
        pendingPermissionItem = trackIndex;
        showPermissionDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                switch (id) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.mivorio.dev22397.app142262"));
                        startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        pendingPermissionType = -1;
                        pendingPermissionItem = -1;
                        break;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingPermissionType = -1;
                pendingPermissionItem = -1;
            }
        });
    }

    // Hands the freshly loaded playlist to the audio service, keeping the service's current track.
    private void syncPlaylist(Playlist newPlaylist) {
        // With no service or no new list there is nothing to hand over.
        if (mService != null && newPlaylist != null) {
            Playlist servicePlaylist = mService.getPlaylist();
            // A service without a list simply receives the new one, with no index or state to
            // carry over.
            if (servicePlaylist != null) {
                Playlist.prepare();
                // Callers have already stored the new list in playlist, so this asks whether the
                // service holds a list equal to the new one; only otherwise is the current track
                // moved across.
                if (!servicePlaylist.equals(playlist)) {
                    // The service plays some other list, so it keeps it and receives nothing.
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's own index is trusted only when its item matches the service's
                    // current item; otherwise that item is looked up in the new list by equality,
                    // then by URI. Example: playing index 3 and a new episode added at the top
                    // gives index 4.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), mService.getCurrentItem())) {
                        AudioItem currentItem = mService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index not found (-1) or out of range leaves the new list's own current
                    // index untouched.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The service's playback state is copied onto the new list so menus and rows built
                // from playlist.state show what the service is actually doing.
                newPlaylist.state = mService.getState();
            }
            mService.setPlaylist(newPlaylist);
            mService.playerType = PLAYER_TYPE_PODCAST;
        }
    }

    /**
     * Stored so onSaveInstanceState can keep it; the view is looked up lazily because onStop and
     * playTrack reset the cached reference to null.
     */
    private void setStatusText(String statusText) {
        this.statusText = statusText;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(statusText);
        }
    }

    /**
     * Moves the list to the row, then, when the adapter has an item there and the service is
     * bound, hands over the list and sends a play command. The list's index changes even when the
     * command is not sent.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
        AudioItem selectedItem = adapter != null ? (AudioItem) adapter.getItem(position) : null;
        if (selectedItem != null && mService != null) {
            mService.setPlaylist(playlist);
            mService.playerType = PLAYER_TYPE_PODCAST;
            mService.setActive(true);
            Intent playerIntent = new Intent(mService.getPlayAction(), null, this, mService.getClass());
            playerIntent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", position);
            // Saved progress from the cache service, when 0 or more, makes the player seek there,
            // so a half-heard episode resumes where it stopped.
            if (mServiceM != null) {
                int progress = mServiceM.getProgress(selectedItem.uri);
                if (progress >= 0) {
                    playerIntent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", progress);
                }
            }
            startService(playerIntent);
            // The title view is looked up again on the next setStatusText.
            trackTitleView = null;
            // Binding here covers a play started before onStart's binding was made or after onStop
            // released it.
            if (!serviceBound) {
                serviceStarted = true;
                bindService(playerIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Checks in order external storage, a playlist, a valid index, a non-live track and, for
     * ringtones only, telephony support; each failure shows its own toast. SetRingtoneService then
     * receives the item, the list's folder and the type.
     */
    private void setRingtoneFromTrack(int trackIndex, int type) {
        if (isExternalStorageMounted()) {
            if (playlist == null) {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                return;
            }
            AudioItem selectedItem = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
            if (selectedItem == null) {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }
            if (selectedItem.trackType.isLiveStream()) {
                Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
                return;
            }
            // hasTelephony also returns true when no TelephonyManager is available, so only
            // devices reporting PHONE_TYPE_NONE are refused.
            if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                return;
            }
            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.AUDIO_ITEM", selectedItem);
            intent.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
            intent.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.RINGTONE_TYPE", type);
            startService(intent);
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Repeat mode given to a freshly loaded list when there was no previous list to copy it from.
     */
    private static Playlist.RepeatMode getDefaultRepeatMode() {
        return Playlist.RepeatMode.OFF;
    }

    /**
     * Turns a RingtoneManager type into the label used in error toasts; any type other than the
     * three throws IllegalArgumentException.
     */
    private String getRingtoneTypeLabel(int type) {
        String label = "";
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                label = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                label = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                label = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return label;
    }

    /**
     * Returns "podcast_event".
     */
    private static String getEventName() {
        String eventName = "";
        eventName = ("Podcast") + "_event";
        return eventName.toLowerCase();
    }

    /**
     * Asks the playlist manager to rebuild the list from the four resource arrays and save it
     * afterwards. The template, with the same id as the resource-built list in onCreate, the
     * current shuffle mode and repeat off, reaches the manager through its static current
     * playlist, which is set before startService. PLAYLIST_EXPANDED or an ERROR broadcast ends the
     * spinner.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev22397.app142262.Podcast_1607889192_7046e4725e.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast_1607889192_7046e4725e_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.id = "Podcast_1607889192_7046e4725e/podcast_playlist_35";
        builder.source = Playlist.PlaylistSource.MANUAL;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.itemClassName = "com.mivorio.dev22397.app142262.Podcast_1607889192_7046e4725e_Episode";
        Podcast_1607889192_7046e4725e_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1607889192_7046e4725e_track_files);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1607889192_7046e4725e_track_titles);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1607889192_7046e4725e_track_descriptions);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1607889192_7046e4725e_track_types);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        showRefreshProgress();
    }

    /**
     * Creates the adapter on first use, otherwise points the existing one at the current list and
     * cache service, then restores the saved scroll. When the service is bound it also starts a
     * pending auto-play under the same rule as the connection callback.
     */
    private void refreshTrackList() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new EpisodeAdapter(this, this, this, playlist, mServiceM, R.layout.podcast_list_row_podcast_1607889192_7046e4725e));
        } else {
            EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
                if (mServiceM != null) {
                    adapter.setCacheSnapshot(mServiceM);
                }
            }
        }
        restoreScrollPosition();
        if (playlist != null && mService != null) {
            // autoPlayTrack is reset even when nothing was played, so a later refresh does not
            // restart it.
            if (autoPlayTrack >= 0) {
                boolean playingCurrentList = playlist.isSamePlaylist(mService.getPlaylist());
                if (mService.isStopped() || mService.isPaused() && !playingCurrentList) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (autoPlayPending) {
                boolean playingCurrentList = playlist.isSamePlaylist(mService.getPlaylist());
                if (mService.isStopped() || mService.isPaused() && !playingCurrentList) {
                    playTrack(0);
                }
            } else {
                // Nothing was pending, so the auto-play flag is left as it is.
                return;
            }
            autoPlayPending = false;
        }
    }

    /**
     * Takes the list's mode first, then the service's, and SEQUENTIAL when neither exists.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = null;
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else if (mService != null) {
                shuffleMode = mService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    private void restoreScrollPosition() {
        // Scrolls to the first fully visible row saved by saveScrollPosition, or row 0 when none
        // was saved.
        SharedPreferences settings = getPreferences(0);
        if (settings != null) {
            int listIndex = settings.getInt(PREFS_LIST_INDEX, 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    private void setCurrentTime(String timeString) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeString);
        }
    }

    /**
     * Saves the first fully visible row (0 when none is fully visible), plus the list's playback
     * state name and current index; commit writes synchronously so the values are on disk before
     * the activity goes away.
     */
    private void saveScrollPosition() {
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == RecyclerView.NO_POSITION) {
                listIndex = 0;
            }
            SharedPreferences settings = getPreferences(0);
            if (settings != null) {
                SharedPreferences.Editor editor = settings.edit();
                if (editor != null) {
                    editor.putInt(PREFS_LIST_INDEX, listIndex);
                    if (playlist != null) {
                        editor.putString(PREFS_PLAYER_STATE, playlist.state.name());
                        editor.putInt(PREFS_CURRENT_TRACK, playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * True only when both sides exist and the service's list is the same list as this one;
     * receivers and the prev/next buttons depend on it.
     */
    private boolean isPlayingCurrentList() {
        return mService != null && playlist != null && playlist.isSamePlaylist(mService.getPlaylist());
    }

    /**
     * Before Android M any app may write system settings, so only M and later ask
     * Settings.System.canWrite.
     */
    private boolean canWriteSettings() {
        boolean canWrite = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWrite = Settings.System.canWrite(this);
        }
        return canWrite;
    }

    /**
     * Each call starts a new task; AsyncTask.execute runs tasks one at a time on the shared serial
     * executor, so overlapping calls queue rather than run together.
     */
    private void startCacheSync() {
        cacheSyncTask = new CacheSyncTask();
        if (cacheSyncTask != null) {
            cacheSyncTask.execute();
        }
    }

    /**
     * Returns true when there is no TelephonyManager or it reports any phone type other than
     * PHONE_TYPE_NONE.
     */
    private boolean hasTelephony() {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * With the refresh item present its action view expands now; otherwise progressWhenReady is
     * set so onCreateOptionsMenu expands it once the menu exists. Example: onCreate during an
     * expansion runs before the menu is built.
     */
    private void showRefreshProgress() {
        boolean needResume = true;
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            needResume = false;
        }
        progressWhenReady = needResume;
    }

    /**
     * Collapses the spinner if the item exists and drops any deferred request.
     */
    private void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressWhenReady = false;
    }

    /**
     * Hands the current list to the manager through its static slot before sending SAVE; the
     * PLAYLIST_SAVED broadcast that follows needs no handling.
     */
    private void savePlaylistToFile() {
        Intent intent = new Intent("com.mivorio.dev22397.app142262.Podcast_1607889192_7046e4725e.PlaylistManager.action.SAVE", null, this, Podcast_1607889192_7046e4725e_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Podcast_1607889192_7046e4725e_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Opens the episode screen for the row, passing the index in the intent and the list itself
     * through the manager's static current playlist; CLEAR_TOP reuses an existing episode screen,
     * and the launch goes through AdManager.
     */
    @Override
    public void onItemClick(int position) {
        if (position < 0) {
            return;
        }
        Intent episodeIntent = new Intent(this, Podcast_1607889192_7046e4725e_Episode.class);
        episodeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        episodeIntent.putExtra("TRACK_INDEX", position);
        Podcast_1607889192_7046e4725e_PlaylistManager.setCurrentPlaylist(playlist);
        AdManager.launch(this, new ActivityLaunch(this, episodeIntent));
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, int position) {
        boolean playingCurrentList;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.title);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (mServiceM != null) {
                if (audioItem != null && audioItem.isRemote() && !audioItem.isLocal() && !mServiceM.isCached(audioItem.uri)) {
                    if (showDownloadOptions) {
                        CacheItem.CacheState state;
                        // Download entries appear only when the episode is not queued,
                        // downloading, downloaded or playing; download-and-play is also hidden
                        // while it streams.
                        if (mServiceM != null && (state = mServiceM.getState(audioItem.uri)) != CacheItem.CacheState.QUEUED
                                && state != CacheItem.CacheState.DOWNLOADING && state != CacheItem.CacheState.DOWNLOADED
                                && state != CacheItem.CacheState.PLAYING) {
                            if (mServiceM.getState(audioItem.uri) != CacheItem.CacheState.STREAMING) {
                                menu.add(AUDIO_CONTEXT_DOWNLOAD_AND_PLAY_GROUP_ID, position, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(AUDIO_CONTEXT_DOWNLOAD_ONLY_GROUP_ID, position, 0, R.string.audio_context_menu_download);
                        }
                    }
                    if (mServiceM != null && mServiceM.getState(audioItem.uri) == CacheItem.CacheState.DOWNLOADING) {
                        menu.add(AUDIO_CONTEXT_CANCEL_DOWNLOAD_ONLY_GROUP_ID, position, 0, R.string.audio_context_menu_cancel_download);
                    }
                    CacheItem.CacheState state;
                    // Streaming is offered unless the episode is already streaming, downloading,
                    // downloaded or playing.
                    if (mServiceM != null && (state = mServiceM.getState(audioItem.uri)) != CacheItem.CacheState.STREAMING
                            && state != CacheItem.CacheState.DOWNLOADING && state != CacheItem.CacheState.DOWNLOADED
                            && state != CacheItem.CacheState.PLAYING) {
                        menu.add(AUDIO_CONTEXT_STREAM_GROUP_ID, position, 0, R.string.audio_context_menu_stream);
                    }
                    // An entry controls playback only when the service plays this list and this
                    // row is its current item.
                    playingCurrentList = mService != null && playlist.isSamePlaylist(mService.getPlaylist()) && playlist.isCurrent(position);
                    if (playingCurrentList && mService.isPlaying()) {
                        menu.add(AUDIO_CONTEXT_PAUSE_GROUP_ID, position, 0, R.string.audio_context_menu_pause);
                    }
                    // A row the service is playing or paused on gets stop, plus rewind when the
                    // position is past 0; any other row gets rewind only when the cache service
                    // holds saved progress above 0.
                    if (playingCurrentList && (mService.isPlaying() || mService.isPaused())) {
                        menu.add(AUDIO_CONTEXT_STOP_GROUP_ID, position, 0, R.string.audio_context_menu_stop);
                        if (mService != null && mService.getPosition() > 0) {
                            menu.add(AUDIO_CONTEXT_REWIND_GROUP_ID, position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (mServiceM.getProgress(audioItem.uri) > 0) {
                        menu.add(AUDIO_CONTEXT_REWIND_GROUP_ID, position, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    // This branch reads playlist.state, which syncPlaylist copies from the
                    // service, instead of asking the service.
                    playingCurrentList = mService != null && playlist.isSamePlaylist(mService.getPlaylist()) && playlist.isCurrent(position);
                    AudioService.PlaybackState playbackState = playlist.state;
                    // Play is offered unless this row is the current one and already Playing;
                    // pause covers Playing and Preparing, and stop appears for any state but
                    // Stopped.
                    if (!playingCurrentList || playbackState != AudioService.PlaybackState.Playing) {
                        menu.add(AUDIO_CONTEXT_PLAY_GROUP_ID, position, 0, R.string.audio_context_menu_play);
                    }
                    if (playingCurrentList) {
                        if (playbackState == AudioService.PlaybackState.Playing || playbackState == AudioService.PlaybackState.Preparing) {
                            menu.add(AUDIO_CONTEXT_PAUSE_GROUP_ID, position, 0, R.string.audio_context_menu_pause);
                        }
                        if (playbackState != AudioService.PlaybackState.Stopped) {
                            menu.add(AUDIO_CONTEXT_STOP_GROUP_ID, position, 0, R.string.audio_context_menu_stop);
                        }
                        if (mService != null && mService.getPosition() > 0) {
                            menu.add(AUDIO_CONTEXT_REWIND_GROUP_ID, position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (mServiceM.getProgress(audioItem.uri) > 0) {
                        menu.add(AUDIO_CONTEXT_REWIND_GROUP_ID, position, 0, R.string.audio_context_menu_rewind);
                    }
                    // Delete appears only for an episode present in the cache.
                    if (audioItem != null && mServiceM.isCached(audioItem.uri)) {
                        menu.add(AUDIO_CONTEXT_DELETE_GROUP_ID, position, 0, R.string.audio_context_menu_delete);
                    }
                }
            }
            if (showShareItem) {
                menu.add(AUDIO_CONTEXT_SHARE_GROUP_ID, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Podcast_1607889192_7046e4725e_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Podcast";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared helper with the "material" tag.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Returns from the system write-settings screen. When writing is now allowed and a type and
     * track are pending, the flow continues into the storage permission step; otherwise the
     * pending request is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_WRITE_SETTINGS) {
            if (canWriteSettings()) {
                if (pendingPermissionType != -1 && pendingPermissionItem != -1) {
                    saveRingtoneWithPermission(pendingPermissionType, pendingPermissionItem);
                }
            } else {
                pendingPermissionType = -1;
                pendingPermissionItem = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles the player buttons. Play, pause and stop always go to the service; prev and next go
     * to the service only when it plays this list, otherwise they just move the local list's index
     * and redraw the rows.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int viewId = v.getId();
            if (viewId == R.id.play) {
                // Play hands over this list and plays its current index, or index 0 when there is
                // no list; it does nothing while the service is unbound.
                if (mService != null) {
                    mService.setPlaylist(playlist);
                    mService.playerType = PLAYER_TYPE_PODCAST;
                    Intent intent = new Intent(mService.getPlayAction(), null, this, mService.getClass());
                    int position = playlist != null ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", position);
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", PLAYER_TYPE_PODCAST);
                    startService(intent);
                    getEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (viewId == R.id.pause) {
                if (mService != null) {
                    startService(new Intent(mService.getPauseAction(), null, this, mService.getClass()));
                }
            } else if (viewId == R.id.stop) {
                if (mService != null) {
                    startService(new Intent(mService.getStopAction(), null, this, mService.getClass()));
                }
            } else if (viewId == R.id.prev) {
                if (isPlayingCurrentList()) {
                    startService(new Intent(mService.getPreviousAction(), null, this, mService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.next) {
                if (isPlayingCurrentList()) {
                    startService(new Intent(mService.getNextAction(), null, this, mService.getClass()));
                } else if (playlist != null) {
                    playlist.advance(Playlist.AdvanceMode.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.indicator_shuffle) {
                // Toggles between SEQUENTIAL and SHUFFLE; any mode other than SEQUENTIAL switches
                // to SEQUENTIAL.
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    Playlist.ShuffleMode newMode = Playlist.ShuffleMode.SHUFFLE;
                    setShuffleMode(newMode, getString(R.string.audio_shuffle_is_on));
                    return;
                }
                Playlist.ShuffleMode newMode = Playlist.ShuffleMode.SEQUENTIAL;
                setShuffleMode(newMode, getString(R.string.audio_shuffle_is_off));
            } else if (viewId == R.id.indicator_repeat) {
                // Cycles OFF → ONE_TRACK → ALL_TRACKS → OFF, with a missing list or mode treated
                // as OFF.
                Playlist.RepeatMode mode = playlist != null && playlist.repeatMode != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                switch (mode) {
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
            }
        }
    }

    /**
     * Applies the mode to the service and the list, stores its name under PREFS_REPEAT_MODE in the
     * PREFS_BOARD_NAME preferences, and shows the message when there is one.
     */
    private void setRepeatMode(Playlist.RepeatMode newMode, String message) {
        if (mService != null) {
            mService.setRepeatMode(newMode);
        }
        if (playlist != null) {
            playlist.repeatMode = newMode;
        }
        SharedPreferences settings = getSharedPreferences(PREFS_BOARD_NAME, 0);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(PREFS_REPEAT_MODE, newMode.name());
                editor.commit();
            }
        }
        showToast(message);
    }

    // The mode is set on this list and, while the service plays it, on the service's copy. A null
    // or empty message shows no toast, which is what the menu items pass.
    private void setShuffleMode(Playlist.ShuffleMode newMode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = newMode;
        }
        // isSamePlaylist does not mean the service holds this very object, so its list is updated
        // separately.
        if (isPlayingCurrentList()) {
            mService.getPlaylist().shuffleMode = newMode;
        }
        showToast(message);
    }

    /**
     * Shows nothing for a null or empty text; otherwise the single Toast is created once and its
     * text replaced.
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

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // onCreateContextMenu stored the list position as the item id; -1 means the item did not
        // come from that menu.
        int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            case AUDIO_CONTEXT_SET_RINGTONE_GROUP_ID:
                // The ringtone, notification and alarm entries take two steps: write-settings
                // access first, through the system screen when missing, then the storage
                // permission in saveRingtoneWithPermission.
                if (ringtonePermissionPending) {
                    if (canWriteSettings()) {
                        saveRingtoneWithPermission(1, position);
                    } else {
                        requestWriteSettingsPermission(1, position);
                    }
                }
                break;
            case AUDIO_CONTEXT_SET_NOTIFICATION_GROUP_ID:
                if (notificationPermissionPending) {
                    if (canWriteSettings()) {
                        saveRingtoneWithPermission(2, position);
                    } else {
                        requestWriteSettingsPermission(2, position);
                    }
                }
                break;
            case AUDIO_CONTEXT_SET_ALARM_GROUP_ID:
                if (alarmPermissionPending) {
                    if (canWriteSettings()) {
                        saveRingtoneWithPermission(3, position);
                    } else {
                        requestWriteSettingsPermission(3, position);
                    }
                }
                break;
            case AUDIO_CONTEXT_SHARE_GROUP_ID:
                if (showShareItem) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            // The share text is the same label buildTrackLabel makes, with the
                            // activity title in listening_to as fallback.
                            String shareText = buildTrackLabel(audioItem);
                            if (shareText.length() == 0) {
                                shareText = getString(R.string.listening_to, AppHelper.getActivityTitle(this, activityIndex));
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            case AUDIO_CONTEXT_SHOW_TRACK_INFO_GROUP_ID:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        // The item is stored before the progress dialog appears; onPrepareDialog
                        // for that dialog starts the fetch.
                        pendingTrackInfoItem = audioItem;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                break;
            case AUDIO_CONTEXT_DOWNLOAD_AND_PLAY_GROUP_ID:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    // Downloads are only for remote, non-live episodes.
                    if (audioItem != null && audioItem.isRemote() && !audioItem.trackType.isLiveStream()) {
                        int requestCode = RequestCodes.next();
                        // The PendingIntent lets the cache service start playback of this row when
                        // the download completes.
                        PendingIntent playIntent = createPlayPendingIntent(this, playlist, position, audioItem.title, requestCode);
                        if (playIntent != null) {
                            // A bound cache service queues the download directly; otherwise a
                            // DOWNLOAD command with the URI and autoplay intent starts the
                            // service.
                            if (mServiceM != null) {
                                mServiceM.queueDownloadWithOptions(audioItem.uri, false, true, playIntent);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", audioItem.uri);
                                downloadIntent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY_INTENT", playIntent);
                                startService(downloadIntent);
                            }
                            getEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            case AUDIO_CONTEXT_DOWNLOAD_ONLY_GROUP_ID:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null && audioItem.isRemote() && !audioItem.trackType.isLiveStream()) {
                        // Unbound, the cache service is started with a DOWNLOAD command and
                        // autoplay off; bound, it queues the URI directly.
                        if (mServiceM == null) {
                            Intent downloadIntent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", audioItem.uri);
                            downloadIntent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        } else {
                            mServiceM.queueDownload(audioItem.uri, false);
                        }
                    }
                }
                break;
            case AUDIO_CONTEXT_CANCEL_DOWNLOAD_ONLY_GROUP_ID:
                // Cancelling needs the bound cache service; without it the entry does nothing.
                if (playlist != null && mServiceM != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        mServiceM.cancelDownload(audioItem.uri);
                    }
                }
                break;
            case AUDIO_CONTEXT_STREAM_GROUP_ID:
            // Stream and play both go through playTrack.
            case AUDIO_CONTEXT_PLAY_GROUP_ID:
                playTrack(position);
                getEventName();
                getActivityTitleForAnalytics();
                break;
            case AUDIO_CONTEXT_PAUSE_GROUP_ID:
                // Pause and stop act only when the service plays this list and this row is its
                // current item.
                if (mService != null && playlist != null && playlist.isSamePlaylist(mService.getPlaylist()) && playlist.isCurrent(position)) {
                    mService.playerType = PLAYER_TYPE_PODCAST;
                    mService.setActive(true);
                    startService(new Intent(mService.getPauseAction(), null, this, mService.getClass()));
                }
                break;
            case AUDIO_CONTEXT_STOP_GROUP_ID:
                if (mService != null && playlist != null && playlist.isSamePlaylist(mService.getPlaylist()) && playlist.isCurrent(position)) {
                    mService.playerType = PLAYER_TYPE_PODCAST;
                    mService.setActive(true);
                    startService(new Intent(mService.getStopAction(), null, this, mService.getClass()));
                }
                break;
            case AUDIO_CONTEXT_REWIND_GROUP_ID:
                // Rewinding the current track seeks the player to 0 and clears saved progress; for
                // any other row only the saved progress is cleared. Either way the rows redraw.
                // The whole case needs the player bound.
                if (mService != null && playlist != null) {
                    boolean needUpdateListView = false;
                    if (playlist.isSamePlaylist(mService.getPlaylist()) && playlist.isCurrent(position)) {
                        mService.playerType = PLAYER_TYPE_PODCAST;
                        mService.setActive(true);
                        mService.seekTo(0);
                        if (mServiceM != null) {
                            mServiceM.setProgress(playlist.getUri(position), 0);
                        }
                        needUpdateListView = true;
                    } else if (mServiceM != null) {
                        mServiceM.setProgress(playlist.getUri(position), 0);
                        needUpdateListView = true;
                    }
                    if (needUpdateListView) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case AUDIO_CONTEXT_DELETE_GROUP_ID:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        // Unbound, the cache service receives a DELETE command; bound, it deletes
                        // directly. A DELETED broadcast later shows a toast.
                        if (mServiceM == null) {
                            Intent deleteIntent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", audioItem.uri);
                            startService(deleteIntent);
                        } else {
                            mServiceM.deleteCache(audioItem.uri);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        // Every recognised group reports the selection as handled, even when its checks led to no
        // action.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Podcast_1607889192_7046e4725e_activity_title);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        if (activityIndex == -1) {
            activityIndex = AppHelper.getActivityIndex(this);
        }
        boolean noTrackHistory = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(KEY_SHOWING_TRACK_INFO);
            lastBadHtml = savedInstanceState.getString(KEY_LAST_BAD_7_HTML);
            pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable(KEY_GETTING_TRACK_INFO);
            // A fetch that was in progress forces a load with max age 0.
            if (pendingTrackInfoItem != null) {
                noTrackHistory = true;
            }
            trackInfoTitle = savedInstanceState.getString(KEY_TRACK_TITLE);
            trackInfoAlbum = savedInstanceState.getString(KEY_TRACK_ALBUM);
            trackInfoArtist = savedInstanceState.getString(KEY_TRACK_ARTIST);
            trackInfoYear = savedInstanceState.getString(KEY_TRACK_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(KEY_TRACK_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(KEY_TRACK_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(KEY_TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(KEY_STATUS_TEXT);
            if (statusText != null) {
                setStatusText(statusText);
            }
            progressWhenReady = savedInstanceState.getBoolean(KEY_PROGRESS_WHEN_READY);
            needRefreshAction = savedInstanceState.getBoolean(KEY_NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(KEY_PLAYLIST_IS_EXPANDABLE);
        }
        Intent intent = getIntent();
        if (intent != null) {
            autoPlayTrack = intent.getIntExtra(EXTRA_AUTO_PLAY, -1);
            intent.getBooleanExtra(EXTRA_FROM_NOTIFICATION, false);
        }
        autoPlayPending = false;
        // While the manager is already loading or expanding, a new request is not sent; its
        // broadcast reaches the receiver registered in onStart.
        if (!Podcast_1607889192_7046e4725e_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1607889192_7046e4725e_track_types, R.array.Podcast_1607889192_7046e4725e_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Example: a restart with no dialog accepts a saved file up to 24 hours old; with
                // a showing or pending track info dialog the max age is 0.
                long cacheMillis = (showingTrackInfo || noTrackHistory) ? 0L : PLAYLIST_MAX_AGE_MILLIS;
                loadPlaylist(cacheMillis);
            } else {
                // A list that needs no expansion is built straight from the four resource arrays
                // and shown at once.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.id = "Podcast_1607889192_7046e4725e/podcast_playlist_35";
                Playlist.PlaylistBuilder resourceBuilder = builder.withResources(this, R.array.Podcast_1607889192_7046e4725e_track_files, R.array.Podcast_1607889192_7046e4725e_track_titles, R.array.Podcast_1607889192_7046e4725e_track_descriptions, R.array.Podcast_1607889192_7046e4725e_track_types);
                resourceBuilder.source = Playlist.PlaylistSource.MANUAL;
                resourceBuilder.shuffleMode = getShuffleMode();
                resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
                resourceBuilder.itemClassName = "com.mivorio.dev22397.app142262.Podcast_1607889192_7046e4725e_Episode";
                playlist = resourceBuilder.build();
                refreshTrackList();
            }
        } else {
            if (savedInstanceState == null) {
                // On a fresh start both flags are computed; after recreation the bundle already
                // restored them.
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1607889192_7046e4725e_track_types, R.array.Podcast_1607889192_7046e4725e_track_files);
            }
            // An expansion still running keeps the spinner on screen; if the menu does not exist
            // yet, showRefreshProgress defers it.
            if (Podcast_1607889192_7046e4725e_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        findViewById(R.id.contentAdLayout);
        AdManager.loadAd();
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result;
        switch (id) {
            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                result = new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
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
            case DIALOG_GETTING_TRACK_INFO: {
                ProgressDialog dialog = new ProgressDialog(this);
                result = dialog;
                dialog.setMessage(getString(R.string.getting_track_info));
                dialog.setIndeterminate(true);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });
                break;
            }
            default:
                result = super.onCreateDialog(id);
                break;
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        findViewById(R.id.contentAdLayout);
        AdManager.loadAd();
    }

    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
        mService = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.goto_current_track: {
                Intent intent = null;
                // Go to current track only works when the service plays this list and it has a
                // current index; otherwise a toast says there is none.
                if (playlist != null && mService != null) {
                    boolean playingCurrentList = playlist.isSamePlaylist(mService.getPlaylist());
                    int currentTrack = playlist.getCurrentIndex();
                    if (playingCurrentList && currentTrack != -1) {
                        intent = new Intent(this, Podcast_1607889192_7046e4725e_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", currentTrack);
                        Podcast_1607889192_7046e4725e_PlaylistManager.setCurrentPlaylist(playlist);
                    }
                }
                if (intent != null) {
                    startActivity(intent);
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                handled = true;
                break;
            }
            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                handled = true;
                break;
            case R.id.refresh:
                saveScrollPosition();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.share: {
                String shareText = "";
                // Share prefers the service's now-playing text and current URI, then a label of
                // this list's current item, then the activity title.
                if (mService != null && mService.hasTrack()) {
                    String name = mService.getNowPlayingText();
                    // The no_track placeholder text is not shared as a track name.
                    if (name != null && name.length() > 0 && !name.equals(getString(R.string.no_track))) {
                        shareText = getString(R.string.listening_to, name);
                    }
                    AudioItem audioItem = mService.getCurrentItem();
                    if (audioItem != null) {
                        if (shareText.length() > 0) {
                            shareText += " ";
                        }
                        shareText += audioItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    shareText = buildTrackLabel(playlist.getCurrentItem());
                }
                if (shareText.length() == 0) {
                    shareText = getString(R.string.listening_to, AppHelper.getActivityTitle(this, activityIndex));
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(intent);
                handled = true;
                break;
            }
            case R.id.shuffle_mode_off: {
                Playlist.ShuffleMode mode = Playlist.ShuffleMode.SEQUENTIAL;
                if (playlist != null) {
                    setShuffleMode(mode, null);
                    handled = true;
                }
                break;
            }
            case R.id.shuffle_mode_on: {
                Playlist.ShuffleMode mode = Playlist.ShuffleMode.SHUFFLE;
                if (playlist != null) {
                    setShuffleMode(mode, null);
                    handled = true;
                }
                break;
            }
            case R.id.stop:
                if (mService != null) {
                    startService(new Intent(mService.getStopAction(), null, this, mService.getClass()));
                }
                handled = true;
                break;
            default:
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the scroll position and current state each time the activity leaves the
        // foreground.
        saveScrollPosition();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    String title = trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title);
                    textView.setText(title);
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) artistHeading.setVisibility(View.GONE);
                    if (artistLine != null) artistLine.setVisibility(View.GONE);
                    if (artistText != null) artistText.setVisibility(View.GONE);
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
                    if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) albumHeading.setVisibility(View.GONE);
                    if (albumLine != null) albumLine.setVisibility(View.GONE);
                    if (albumText != null) albumText.setVisibility(View.GONE);
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
                    if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) yearHeading.setVisibility(View.GONE);
                    if (yearLine != null) yearLine.setVisibility(View.GONE);
                    if (yearText != null) yearText.setVisibility(View.GONE);
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
                    if (shoutcastText != null) shoutcastText.setVisibility(View.GONE);
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // The scroll is posted so it runs after the text has been laid out;
                        // scrolling before that would not move it.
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
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
                    if (descriptionText != null) descriptionText.setVisibility(View.GONE);
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            final AudioItem audioItem = pendingTrackInfoItem;
            if (audioItem != null) {
                if (audioItem.trackType.isLiveStream()) {
                    // Example: the URI equals lastBadHtml, so no request is made and the dialog
                    // opens with StreamInfo.empty().
                    if (isDifferentFromLastHtml(audioItem.uri)) {
                        pendingTrackInfoItem = audioItem;
                        MetadataTask metadataTask = new MetadataTask(new MetadataTask.Listener() {
                            @Override
                            public void onError(String html, int code) {
                                // Only HTTP status and no-connection errors record the URI; other
                                // errors leave it unrecorded so the next request tries again.
                                if (code == MetadataTask.ERROR_HTTP_STATUS || code == MetadataTask.ERROR_NO_CONNECTION) {
                                    lastBadHtml = html;
                                }
                            }

                            @Override
                            public void onStreamInfo(StreamInfo streamInfo) {
                                showTrackInfo(audioItem, streamInfo);
                            }
                        });
                        trackInfoTask = metadataTask;
                        metadataTask.execute(new String[]{audioItem.uri});
                        return;
                    }
                    showTrackInfo(audioItem, StreamInfo.empty());
                    return;
                }
                pendingTrackInfoItem = audioItem;
                TrackInfoCallback callback = new TrackInfoCallback() {
                    @Override
                    public void onTrackInfo(TrackInfo info) {
                        trackInfoTask = null;
                        pendingTrackInfoItem = null;
                        removeDialog(DIALOG_GETTING_TRACK_INFO);
                        // The fetched title wins when present; album, artist and year may be null,
                        // which hides those sections.
                        trackInfoTitle = info != null && info.title != null && info.title.length() > 0 ? info.title : audioItem.title;
                        trackInfoAlbum = info != null ? info.album : null;
                        trackInfoArtist = info != null ? info.artist : null;
                        trackInfoYear = info != null ? info.year : null;
                        trackInfoShoutcast = "";
                        trackInfoDescription = audioItem.description;
                        trackInfoScrollY = 0;
                        showingTrackInfo = true;
                        showDialog(DIALOG_TRACK_INFO);
                    }
                };
                if (audioItem.isAsset()) {
                    AssetInfoTask assetInfoTask = new AssetInfoTask(callback);
                    trackInfoTask = assetInfoTask;
                    try {
                        String url = audioItem.uri;
                        String assetDir = playlist != null ? playlist.folder : null;
                        // Example: folder "audio" and URI "ep.mp3" give "audio/ep.mp3"; a null or
                        // empty folder uses the URI as it is.
                        String path = assetDir != null && !"".equals(assetDir) ? assetDir + "/" + url : url;
                        assetInfoTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                    } catch (IOException e) {
                        e.printStackTrace();
                        trackInfoTask = null;
                        pendingTrackInfoItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                                    fillTrackInfo(audioItem, null);
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(DIALOG_TRACK_INFO);
                                }
                            });
                        }
                    }
                    return;
                }
                UrlInfoTask urlInfoTask = new UrlInfoTask(callback);
                trackInfoTask = urlInfoTask;
                urlInfoTask.execute(new String[]{audioItem.uri});
                return;
            }
            // With no pending item the progress dialog is removed through the handler, after the
            // current preparation finishes.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                });
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem gotoItem = menu.findItem(R.id.goto_current_track);
        if (gotoItem != null) {
            boolean showGotoItem = false;
            if (playlist != null && mService != null) {
                boolean playingCurrentList = playlist.isSamePlaylist(mService.getPlaylist());
                int currentTrack = playlist.getCurrentIndex();
                if (playingCurrentList && currentTrack != -1) {
                    showGotoItem = true;
                }
            }
            gotoItem.setVisible(showGotoItem);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneFromTrack(pendingPermissionItem, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneFromTrack(pendingPermissionItem, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneFromTrack(pendingPermissionItem, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingPermissionType = -1;
        pendingPermissionItem = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.onActivityRestart();
            PlaylistStatus status = Podcast_1607889192_7046e4725e_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                loadPlaylist(PLAYLIST_MAX_AGE_MILLIS);
            }
        }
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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingTrackInfoItem != null) {
            outState.putParcelable(KEY_GETTING_TRACK_INFO, pendingTrackInfoItem);
        }
        outState.putString(KEY_LAST_BAD_7_HTML, lastBadHtml);
        outState.putBoolean(KEY_SHOWING_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(KEY_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        outState.putString(KEY_TRACK_TITLE, trackInfoTitle);
        outState.putString(KEY_TRACK_ALBUM, trackInfoAlbum);
        outState.putString(KEY_TRACK_ARTIST, trackInfoArtist);
        outState.putString(KEY_TRACK_YEAR, trackInfoYear);
        outState.putString(KEY_TRACK_SHOUTCAST, trackInfoShoutcast);
        outState.putString(KEY_TRACK_DESCRIPTION, trackInfoDescription);
        outState.putBoolean(KEY_PROGRESS_WHEN_READY, progressWhenReady);
        outState.putBoolean(KEY_NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(KEY_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        outState.putString(KEY_STATUS_TEXT, statusText);
    }

    @Override
    public void onStart() {
        super.onStart();
        streamType = PodcastPreferences.getPlayerType(this);
        // AudioService is only bound here; playTrack starts it as a started service, which keeps
        // playback going after unbinding.
        if (!serviceBound && !serviceStarted) {
            serviceStarted = true;
            Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", PLAYER_TYPE_PODCAST);
            bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is started as well as bound, and BIND_IMPORTANT raises its priority
        // while bound; when it is already bound only the state files are renamed and preloaded
        // again.
        if (!mBoundM && !audioCacheBinding) {
            audioCacheBinding = true;
            Intent intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(intent);
            bindService(intent, mServiceConnectionM, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (mBoundM && mServiceM != null) {
            mServiceM.setCurrentFile(AUDIO_CACHE_FILENAME);
            mServiceM.preload(PLAYLIST_CACHE_FILENAME);
        }
        if (audioCacheReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED");
            intentFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new AudioCacheServiceReceiver();
            if (audioCacheReceiver != null) {
                localBroadcastManager.registerReceiver(audioCacheReceiver, intentFilter);
            }
        }
        if (audioReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev22397.app142262.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                localBroadcastManager.registerReceiver(audioReceiver, intentFilter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev22397.app142262.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev22397.app142262.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev22397.app142262.Podcast_1607889192_7046e4725e.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev22397.app142262.Podcast_1607889192_7046e4725e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev22397.app142262.Podcast_1607889192_7046e4725e.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev22397.app142262.Podcast_1607889192_7046e4725e.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev22397.app142262.Podcast_1607889192_7046e4725e.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable && !Podcast_1607889192_7046e4725e_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylistToFile();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (serviceBound || serviceStarted) {
            unbindService(mServiceConnection);
            serviceBound = false;
            serviceStarted = false;
        }
        // The adapter must stop reading the cache service before it is unbound.
        EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setCacheSnapshot(null);
        }
        AudioCacheService.requestSave(this, mServiceM);
        if (mBoundM || audioCacheBinding) {
            unbindService(mServiceConnectionM);
            mBoundM = false;
            audioCacheBinding = false;
            mServiceM = null;
        }
        if (audioCacheReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }
        if (audioReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
    }

    @Override
    protected void onToolbarSwatchReady(int color, int index) {
        if (color != -1) {
            toolbarSwatch = color;
        }
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (!"com.mivorio.dev22397.app142262.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.mivorio.dev22397.app142262.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev22397.app142262.Podcast_1607889192_7046e4725e.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed against the old list before it is replaced: a service with no list or
                // the same list receives the new one again after the sync.
                boolean playIt = mService != null && (mService.getPlaylist() == null || mService.getPlaylist().isSamePlaylist(playlist));
                // A loaded playlist gets the current playlist's repeat mode (the default while
                // there is none) and the current shuffle mode. Whatever the saved file held is
                // overwritten.
                Playlist.RepeatMode lastRepeatMode = playlist != null ? playlist.repeatMode : getDefaultRepeatMode();
                Playlist.ShuffleMode lastShuffleMode = getShuffleMode();
                Playlist p = Podcast_1607889192_7046e4725e_PlaylistManager.getCurrentPlaylist();
                if (p != null) {
                    playlist = p;
                    // The newly loaded list takes the repeat and shuffle modes in use before it
                    // arrived.
                    playlist.repeatMode = lastRepeatMode;
                    playlist.shuffleMode = lastShuffleMode;
                    syncPlaylist(playlist);
                    refreshTrackList();
                    // The loaded list is written back so the saved file holds the carried-over
                    // modes.
                    savePlaylistToFile();
                    if (playIt) {
                        mService.setPlaylist(playlist);
                        mService.playerType = PLAYER_TYPE_PODCAST;
                    }
                    supportInvalidateOptionsMenu();
                }
            } else if ("com.mivorio.dev22397.app142262.Podcast_1607889192_7046e4725e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // Nothing could be loaded, so the list is rebuilt from the resource arrays.
                expandPlaylist();
            } else if ("com.mivorio.dev22397.app142262.Podcast_1607889192_7046e4725e.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean playIt = mService != null && (mService.getPlaylist() == null || mService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode lastRepeatMode = playlist != null ? playlist.repeatMode : getDefaultRepeatMode();
                Playlist.ShuffleMode lastShuffleMode = getShuffleMode();
                Playlist p = Podcast_1607889192_7046e4725e_PlaylistManager.getCurrentPlaylist();
                if (p != null) {
                    playlist = p;
                    playlist.repeatMode = lastRepeatMode;
                    playlist.shuffleMode = lastShuffleMode;
                    syncPlaylist(playlist);
                    refreshTrackList();
                    if (playIt) {
                        mService.setPlaylist(playlist);
                        mService.playerType = PLAYER_TYPE_PODCAST;
                    }
                    supportInvalidateOptionsMenu();
                }
                hideRefreshProgress();
            } else if (!"com.mivorio.dev22397.app142262.Podcast_1607889192_7046e4725e.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.mivorio.dev22397.app142262.Podcast_1607889192_7046e4725e.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status extra names a PlaylistStatus constant; only ERROR_EXPANDING stops the
                // spinner, and PlaylistStatus.valueOf throws IllegalArgumentException for a name
                // that is not a constant.
                String errorCode = intent.getStringExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.STATUS");
                if (errorCode != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(errorCode);
                    switch (status) {
                        case ERROR_EXPANDING:
                            hideRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Keeps the rows in step with the cache: a status change redraws them, a DELETED broadcast for
     * an episode of this list shows a toast, a LOADED broadcast for one of this activity's two
     * files starts a sync and redraws, and an ERROR with a message shows it.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED".equals(action)
                    || "com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String audioFile = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (audioFile != null && audioFile.length() > 0 && playlist != null) {
                    playlist.indexOfUri(audioFile);
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED".equals(action)) {
                String audioFile = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (audioFile != null && audioFile.length() > 0 && playlist != null && playlist.indexOfUri(audioFile) != -1) {
                    Toast.makeText(Podcast_1607889192_7046e4725e.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED".equals(action)) {
                final String fileName = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILENAME");
                if (fileName != null && (fileName.equals(AUDIO_CACHE_FILENAME) || fileName.equals(PLAYLIST_CACHE_FILENAME))) {
                    startCacheSync();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if (!"com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED".equals(action)
                    && "com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
                if (errorMessage != null && errorMessage.length() > 0) {
                    Toast.makeText(Podcast_1607889192_7046e4725e.this, errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Ignores every broadcast unless the service plays this list. A state change redraws the rows,
     * a position change moves the seek bar and time label, and an error message replaces the
     * status text.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (!isPlayingCurrentList()) {
                return;
            }
            if ("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev22397.app142262.extra.STATE");
                intent.getIntExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 0);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTime(formatTime(position));
                }
            } else if ("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                return;
            } else if (!"com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev22397.app142262.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setStatusText(errorMessage);
                }
            }
        }
    }

    // Brings the cache states of the playlist's items in line with the files on storage and the player state.
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
        public CacheSyncTask() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean playlistChanged = false;
            // The cache service and the playlist are read once so the loop keeps one reference
            // even if onStop clears the field or a load replaces the list meanwhile.
            final AudioCacheService mServiceM = Podcast_1607889192_7046e4725e.this.mServiceM;
            final Playlist playlist = Podcast_1607889192_7046e4725e.this.playlist;
            if (playlist != null && mServiceM != null) {
                // Both flags come from the same storage check, so caching and downloading are
                // allowed or refused together.
                boolean cacheAllowed = StorageUtils.isExternalStorageAvailable();
                boolean downloadAllowed = StorageUtils.isExternalStorageAvailable();
                if (mService != null) {
                    boolean handlePlayingTrack = playlist.isSamePlaylist(mService.getPlaylist());
                    // When the service plays another list, playingItem is AudioItem.empty(), and
                    // the later check also requires handlePlayingTrack, so no row is given a
                    // playing state.
                    AudioItem playingItem = handlePlayingTrack ? mService.getCurrentItem() : AudioItem.empty();
                    int count = playlist.size();
                    // Cancellation is checked before each item, so onStop ends the loop at the
                    // next item.
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean playingThisTrack = item.isSameAs(playingItem);
                            if (mServiceM.containsItem(uri)) {
                                CacheItem cacheItem = mServiceM.getCacheItem(uri);
                                if (cacheItem.pinned) {
                                    // A pinned item stays pinned only while storage is available
                                    // and its file exists.
                                    if (!(cacheAllowed && isFileCached(cacheItem.fileName))) {
                                        mServiceM.setPinned(uri, false);
                                        playlistChanged = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (cacheAllowed && isFileCached(cacheItem.fileName)) {
                                        mServiceM.setPinned(uri, true);
                                    } else {
                                        mServiceM.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    playlistChanged = true;
                                }
                                CacheItem.CacheState state = cacheItem.state;
                                // QUEUED entries are queued again only for remote, non-live
                                // episodes while storage is available.
                                if (downloadAllowed && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isRemote() && !item.trackType.isLiveStream()) {
                                        mServiceM.queueDownload(item.uri, false);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!handlePlayingTrack || !playingThisTrack)) {
                                    mServiceM.setState(uri, CacheItem.CacheState.STOPPED);
                                    playlistChanged = true;
                                }
                            }
                            // The current track's state is set from the service even when the URI
                            // was not in the cache yet: STREAMING or PLAYING while playing, PAUSED
                            // while paused.
                            if (handlePlayingTrack && playingThisTrack) {
                                if (mService.isPlaying()) {
                                    if (mService.isStreaming()) {
                                        mServiceM.setState(uri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        mServiceM.setState(uri, CacheItem.CacheState.PLAYING);
                                    }
                                } else {
                                    // A stopped player leaves the current track's state as it is
                                    // and does not count as a change.
                                    if (!mService.isPaused()) {
                                        continue;
                                    }
                                    mServiceM.setState(uri, CacheItem.CacheState.PAUSED);
                                }
                                playlistChanged = true;
                            }
                        }
                    }
                } else {
                    int count = playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            if (mServiceM.containsItem(uri)) {
                                CacheItem cacheItem = mServiceM.getCacheItem(uri);
                                if (cacheItem.pinned) {
                                    if (cacheAllowed && isFileCached(cacheItem.fileName)) {
                                        // With no player bound only pins are checked: a pinned
                                        // item whose file still exists, or an unpinned one that is
                                        // not DOWNLOADED, is skipped without counting a change.
                                        continue;
                                    }
                                    mServiceM.setPinned(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (cacheAllowed && isFileCached(cacheItem.fileName)) {
                                        mServiceM.setPinned(uri, true);
                                    } else {
                                        mServiceM.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                playlistChanged = true;
                            }
                        }
                    }
                }
            }
            return playlistChanged;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(Boolean playlistChanged) {
            if (!isCancelled() && playlistChanged && recyclerView != null) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
