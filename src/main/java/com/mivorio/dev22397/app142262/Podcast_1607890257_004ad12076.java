/*
 * Shows a list of audio items and lets the user play, pause, download, delete and share them, set
 * them as ringtones, and view track info, working through two bound services: the audio service
 * and the audio cache service. The list comes either straight from resource arrays or, when
 * expandable, from a playlist manager service. The manager's broadcasts land in
 * PlaylistManagerReceiver, which hands the list to the audio service through attachPlaylist and
 * redraws the rows through refreshList. onStart binds both services and registers four local
 * receivers, and onStop saves, unbinds and unregisters, so the connections and receivers that
 * update the shared playlist and service fields are live only between the two. Track info runs as
 * a chain: showDialog(3) makes onPrepareDialog start a fetch task whose callback ends in
 * showTrackInfo, which swaps the progress dialog for dialog 2.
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

public class Podcast_1607890257_004ad12076 extends MivorioActivity implements View.OnClickListener, EpisodeAdapter.ItemClickListener, EpisodeAdapter.ContextMenuListener {
    /**
     * Static, so every instance of this activity shares it; when false, onCreateContextMenu leaves
     * out the download-and-play and download entries for remote items that are not yet cached.
     */
    private static boolean downloadAllowed = true;
    /**
     * Shared by all instances; isParentReachable asks it whether the parent screen can be reached,
     * passing the "material" string.
     */
    private static MivorioActivity.ActivityHelper navigationHelper = new MivorioActivity.ActivityHelper();
    /**
     * Vertical scroll offset of the description in the track info dialog. onSaveInstanceState
     * reads it from the live scroll view, onCreate restores it, and onPrepareDialog posts a
     * scrollTo with it once the text is set. showTrackInfo resets it to 0 for each newly fetched
     * item.
     */
    int trackInfoScrollY;
    /**
     * Title for the track info dialog; when it is null or empty, onPrepareDialog shows the
     * no-title string instead.
     */
    String trackInfoTitle;
    /**
     * Album, artist, year, stream status and description texts for the info dialog.
     * onPrepareDialog shows a section's heading, divider and text only when its string has text,
     * and hides all three otherwise. showTrackInfo sets artist, album and year to empty strings,
     * so those sections show only when values restored from saved state hold text.
     */
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched; it is non-null from the click that opens the progress
     * dialog until showTrackInfo or a cancel clears it. onSaveInstanceState saves it, and onCreate
     * treats a restored non-null value as an interrupted fetch.
     */
    AudioItem trackInfoItem;
    /**
     * Background fetch for trackInfoItem. It is cancelled with interruption from the progress
     * dialog's cancel and from onDestroy, and showTrackInfo drops the reference once a result is
     * delivered.
     */
    TrackInfoTask trackInfoTask;
    /**
     * True while the info dialog is meant to be up; its OK button and cancel clear it, and
     * onPrepareDialog leaves the dialog unfilled when it is false. A restored true value also
     * makes onCreate load the playlist with a max age of 0.
     */
    boolean showingTrackInfo;
    /**
     * Uri for which onPrepareDialog skips the live-stream metadata fetch and shows the item
     * without stream details; isNewHtml compares against it. It is declared volatile, so a write
     * made on one thread is seen by reads on another.
     */
    volatile String lastBadHtml;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Index of this activity for AppHelper, -1 until onCreate resolves it; the share fallback text
     * uses it to get the activity title.
     */
    int activityIndex;
    /**
     * Last text put in the track title view, kept so onCreate can put it back after recreation.
     */
    private String statusText;
    /**
     * True when the track list comes from resource arrays that the playlist manager service must
     * load or expand. It decides whether onCreate asks the manager for the list, whether onRestart
     * reloads it and whether onStop saves it.
     */
    private boolean playlistExpandable;
    /**
     * Refresh entry of the options menu. It is null when the menu is not built yet or when
     * needRefreshAction is false, and the refresh spinner is shown by expanding its action view.
     */
    private MenuItem refreshMenuItem;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Set when a spinner was requested before refreshMenuItem existed. onCreateOptionsMenu replays
     * startRefreshSpinner when it sees the flag, and the flag is saved across recreation.
     */
    private boolean progressShowing;
    /**
     * Keeps the refresh entry in the options menu; it is set when the playlist is expandable.
     */
    private boolean needRefreshAction;
    /**
     * Request code and row of a ringtone action that is waiting on a permission; -1 in both means
     * none. Both are stored before any system dialog so that onRequestPermissionsResult and
     * onActivityResult can finish the action, and every deny or cancel path resets both.
     */
    private int pendingRequestCode;
    private int pendingTrackIndex;
    /**
     * True from onRetainCustomNonConfigurationInstance until the next onPause.
     */
    private boolean retainedInstance;
    private AudioService audioService;
    /**
     * Bound means the connection callback has run; binding means bindService was called. onStart
     * binds only when both are false, and onStop unbinds when either is true, so a bind still in
     * flight is released too.
     */
    private boolean audioBound;
    private boolean audioBinding;
    private AudioCacheService audioCacheService;
    /**
     * Same bound and binding pair, here for the cache service connection.
     */
    private boolean cacheBound;
    private boolean cacheBinding;
    /**
     * Player type read from PodcastPreferences at each onStart; until then it holds the
     * constructor's STREAM.
     */
    private PlayerType streamMode;
    /**
     * One toast reused by showToast, so repeated taps replace the text of the toast on screen
     * instead of queueing new ones.
     */
    private Toast statusToast;
    /**
     * List shown in the rows. The manager receiver replaces it on load or expand. The audio
     * connection may swap in the service's own instance when both describe the same playlist, so
     * index and state changes are then shared with the service.
     */
    private Playlist playlist;
    private CacheSnapshot cacheSnapshot;
    /**
     * Asks for the first track to play once both the playlist and the audio service are present;
     * the constructor and onCreate leave it false.
     */
    private boolean autoPlayPending;
    /**
     * Track to start, taken from the launching intent's AutoPlayTrack extra; -1 means none.
     * Whichever of refreshList or the audio connection first sees both playlist and service
     * consumes it and resets it to -1.
     */
    private int autoPlayTrack;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView titleView;
    private AudioCacheServiceReceiver cacheReceiver;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private View trackInfoView;
    private int unusedFlagX;
    private int unusedFlagY;
    /**
     * Gates for the ringtone, notification and alarm groups (1, 2, 3) in onContextItemSelected;
     * the constructor sets all three false.
     */
    private boolean ringtoneAllowed;
    private boolean notificationAllowed;
    private boolean alarmAllowed;
    /**
     * shareEnabled adds the share entry to each row's context menu and allows the share group to
     * act; shareMenuVisible keeps the share action in the options menu.
     */
    private boolean shareEnabled;
    private boolean shareMenuVisible;
    /**
     * Last toolbar color passed to onToolbarSwatchReady.
     */
    private int toolbarSwatch;
    /**
     * Visibility the blink task applies on its next run; it is flipped after each run.
     */
    private boolean blinkVisible;
    /**
     * Created in the constructor, so it posts to the looper of the thread that builds the
     * activity, the main thread. Track info results go through it to reach the UI.
     */
    private final Handler handler;
    /**
     * Most recent sync task; onStop cancels it.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Display rotation read in onCreate; -1 before that.
     */
    private int lastRotation;

    /**
     * On connect, the service instance comes from the binder's serviceReference. If the service
     * already holds a non-empty list that isSamePlaylist with ours, that instance replaces ours.
     * If it holds none or an empty one, ours is given to it. A different non-empty list is left
     * alone. Pending auto-play is then settled and the menu refreshed.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // If the reference yields null, audioBound is still set but the playlist block below
            // is skipped.
            Podcast_1607890257_004ad12076.this.audioService = (AudioService) ((ServiceBinder) binder).serviceReference.get();
            Podcast_1607890257_004ad12076.this.audioBound = true;
            if (Podcast_1607890257_004ad12076.this.playlist != null && Podcast_1607890257_004ad12076.this.audioService != null) {
                Playlist servicePlaylist = Podcast_1607890257_004ad12076.this.audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    // Adopting the service's instance keeps the current index and playback state
                    // that the service updates, and the adapter is repointed so the rows show
                    // them.
                    if (Podcast_1607890257_004ad12076.this.playlist.isSamePlaylist(servicePlaylist)) {
                        Podcast_1607890257_004ad12076.this.playlist = servicePlaylist;
                        // 2 is the player type value used in every intent and assignment in this
                        // activity.
                        Podcast_1607890257_004ad12076.this.audioService.playerType = 2;
                        Podcast_1607890257_004ad12076.this.audioService.setActive(true);
                        EpisodeAdapter adapter = (EpisodeAdapter) Podcast_1607890257_004ad12076.this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    Podcast_1607890257_004ad12076.this.audioService.setPlaylist(Podcast_1607890257_004ad12076.this.playlist);
                    Podcast_1607890257_004ad12076.this.audioService.playerType = 2;
                    Podcast_1607890257_004ad12076.this.audioService.setActive(true);
                }

                // A sync now sees the service and can mark the now-playing row as playing,
                // streaming or paused.
                Podcast_1607890257_004ad12076.this.startCacheSync();
                if (Podcast_1607890257_004ad12076.this.autoPlayTrack >= 0) {
                    // && binds tighter than ||, so play starts when the service is stopped, or
                    // when it is paused on some other playlist. Example: with autoPlayTrack 3
                    // while the service plays this same list, playback is left as it is. The track
                    // is still reset to -1, so a later reconnect does not restart it.
                    if (Podcast_1607890257_004ad12076.this.audioService.isStopped() || Podcast_1607890257_004ad12076.this.audioService.isPaused() && !Podcast_1607890257_004ad12076.this.playlist.isSamePlaylist(Podcast_1607890257_004ad12076.this.audioService.getPlaylist())) {
                        Podcast_1607890257_004ad12076.this.playTrack(Podcast_1607890257_004ad12076.this.autoPlayTrack);
                    }
                    Podcast_1607890257_004ad12076.this.autoPlayTrack = -1;
                    Podcast_1607890257_004ad12076.this.autoPlayPending = false;
                } else if (Podcast_1607890257_004ad12076.this.autoPlayPending) {
                    Podcast_1607890257_004ad12076.this.playTrack(0);
                    Podcast_1607890257_004ad12076.this.autoPlayPending = false;
                }
            }

            // Rebuilds the options menu so onPrepareOptionsMenu re-evaluates the
            // go-to-current-track entry now that the service is known.
            Podcast_1607890257_004ad12076.this.supportInvalidateOptionsMenu();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService keeps its last value until onDestroy nulls
            // it.
            Podcast_1607890257_004ad12076.this.audioBound = false;
        }
    };

    /**
     * On connect, the cache service is told the shared cache file and preloads this activity's own
     * cache file. The LOADED broadcast for either name later triggers a sync in
     * AudioCacheServiceReceiver. The adapter then reads cache states from the service.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            Podcast_1607890257_004ad12076.this.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceReference.get();
            Podcast_1607890257_004ad12076.this.cacheBound = true;
            Podcast_1607890257_004ad12076.this.audioCacheService.setCurrentFile("audio_cache.dat");
            Podcast_1607890257_004ad12076.this.audioCacheService.preload("Podcast_1607890257_004ad12076_cache.dat");
            // Reactivates the audio service only when it is already running this activity's list.
            if (Podcast_1607890257_004ad12076.this.audioService != null && Podcast_1607890257_004ad12076.this.playlist != null
                    && Podcast_1607890257_004ad12076.this.playlist.isSamePlaylist(Podcast_1607890257_004ad12076.this.audioService.getPlaylist())) {
                Podcast_1607890257_004ad12076.this.audioService.setActive(true);
            }

            EpisodeAdapter adapter = (EpisodeAdapter) Podcast_1607890257_004ad12076.this.recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCacheSnapshot(Podcast_1607890257_004ad12076.this.audioCacheService);
            }

            // A sync runs here as well as on audio connect, since either service may connect first
            // and the task does its work only when the cache service is present.
            Podcast_1607890257_004ad12076.this.startCacheSync();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // The adapter is detached from the cache service so the rows stop reading states from
            // it.
            Podcast_1607890257_004ad12076.this.cacheBound = false;
            Podcast_1607890257_004ad12076.this.cacheSnapshot = null;
            EpisodeAdapter adapter = (EpisodeAdapter) Podcast_1607890257_004ad12076.this.recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCacheSnapshot(null);
            }
        }
    };

    // Toggles the current time label on and off.
    private BlinkTimer blinkTask = new BlinkTimer(new Runnable() {
        // Applies the current flag and then flips it, so starting from false the first run hides
        // the label and the next shows it.
        @Override
        public final void run() {
            if (Podcast_1607890257_004ad12076.this.currentTimeView != null) {
                if (Podcast_1607890257_004ad12076.this.blinkVisible) {
                    Podcast_1607890257_004ad12076.this.currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    Podcast_1607890257_004ad12076.this.currentTimeView.setVisibility(View.INVISIBLE);
                }

                Podcast_1607890257_004ad12076.this.blinkVisible = !Podcast_1607890257_004ad12076.this.blinkVisible;
            }
        }
    });

    // Updates the seek bar once a second while playing.
    private Runnable seekBarUpdater = new Runnable() {
        // Reads the service position on each run. A -1 position is passed to the seek bar as is,
        // and the label shows 0:00. The runnable reposts itself one second later only while the
        // service is playing, so updates stop by themselves on pause or stop.
        @Override
        public final void run() {
            if (Podcast_1607890257_004ad12076.this.audioService != null) {
                if (Podcast_1607890257_004ad12076.this.seekBar != null) {
                    int position = Podcast_1607890257_004ad12076.this.audioService.getPosition();
                    if (position != -1) {
                        Podcast_1607890257_004ad12076.this.seekBar.setProgress(position);
                        Podcast_1607890257_004ad12076.this.setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        Podcast_1607890257_004ad12076.this.seekBar.setProgress(position);
                        Podcast_1607890257_004ad12076.this.setCurrentTimeText("0:00");
                    }

                    if (Podcast_1607890257_004ad12076.this.audioService.isPlaying()) {
                        Podcast_1607890257_004ad12076.this.seekBar.postDelayed(Podcast_1607890257_004ad12076.this.seekBarUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Fields set to -1 here are sentinels. activityIndex is resolved in onCreate, lastRotation is
     * read from the display in onCreate, and autoPlayTrack and the pending request pair mean
     * "nothing".
     */
    public Podcast_1607890257_004ad12076() {
        this.activityIndex = -1;
        // Kept until onStart reads the player type preference.
        this.streamMode = PlayerType.STREAM;
        this.statusToast = null;
        this.pendingRequestCode = -1;
        this.pendingTrackIndex = -1;
        this.unusedFlagX = -536870913;
        this.unusedFlagY = -536870913;
        this.audioBound = false;
        this.audioBinding = false;
        this.ringtoneAllowed = false;
        this.notificationAllowed = false;
        this.alarmAllowed = false;
        this.shareEnabled = true;
        this.shareMenuVisible = true;
        this.blinkVisible = false;
        this.handler = new Handler();
        this.lastRotation = -1;
        this.autoPlayTrack = -1;
    }

    /**
     * Wraps the play intent for the audio service in a PendingIntent. With flags 0, a
     * PendingIntent whose request code and intent match an existing one is reused along with its
     * old extras, so callers pass a fresh request code for each use.
     */
    static PendingIntent getPlayPendingIntent(Context context, Playlist playlist, int trackIndex, String title, int requestCode) {
        return PendingIntent.getService(context, requestCode, buildPlayIntent(context, playlist, trackIndex, title), 0);
    }

    /**
     * The intent carries the track index, player type 2, the playlist id when a playlist is given,
     * the playlist manager's action prefix, and the title when it is non-empty. A second
     * PendingIntent rides along as an extra; it is built from the manager's load intent for this
     * activity's playlist file, with a request code from RequestCodes.next().
     */
    private static Intent buildPlayIntent(Context context, Playlist playlist, int trackIndex, String title) {
        Intent playIntent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, context, AudioService.class);
        playIntent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
        playIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
        if (playlist != null) {
            playIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_ID", playlist.id);
        }

        playIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1607890257_004ad12076_PlaylistManager.actionPrefix());
        if (title != null && !title.isEmpty()) {
            playIntent.putExtra("com.mivorio.dev22397.app142262.extra.TITLE", title);
        }

        Intent playlistIntent = Podcast_1607890257_004ad12076_PlaylistManager.createLoadIntent(context, "Podcast_1607890257_004ad12076_playlist.json");
        playIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(context, RequestCodes.next(), playlistIntent, 0));
        return playIntent;
    }

    /**
     * Builds share text from the item's title, artist, album and date fields plus its uri, wrapped
     * in the listening_to string. With a non-empty title, the fields that are present go in
     * parentheses, comma separated. Example: title Ep 5, artist Ann, no album and a date give Ep 5
     * (Ann, formatted date), then a space and the uri. With no title only the uri is used; with
     * neither, or with a null item, the format gets an empty argument.
     */
    private String describeItem(AudioItem item) {
        String name = "";
        if (item != null) {
            String album = item.title;
            if (album != null && album.length() > 0) {
                String artist = item.artist;
                String composer = item.album;
                String date = item.date;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasComposer = composer != null && composer.length() > 0;
                boolean hasDate = date != null && date.length() > 0;
                // The parenthesized part is added only when at least one of artist, album or date
                // is non-empty.
                if (hasArtist || hasComposer || hasDate) {
                    String extra = album + " (";
                    Date trackDate;
                    if (hasArtist) {
                        extra = extra + artist;
                        if (hasComposer) {
                            extra = extra + ", " + composer;
                        }

                        if (hasDate) {
                            trackDate = DateParser.parse(date);
                            // The stored date string is parsed by DateParser and reformatted by
                            // DateUtils for the device locale, with the same flag value in all
                            // three branches.
                            extra = extra + ", " + DateUtils.formatDateTime(this, trackDate.getTime(), 524304);
                        }
                    } else if (hasComposer) {
                        extra = extra + composer;
                        if (hasDate) {
                            trackDate = DateParser.parse(date);
                            extra = extra + ", " + DateUtils.formatDateTime(this, trackDate.getTime(), 524304);
                        }
                    } else if (hasDate) {
                        trackDate = DateParser.parse(date);
                        extra = extra + DateUtils.formatDateTime(this, trackDate.getTime(), 524304);
                    }

                    album = extra + ")";
                }

                if (album.length() > 0) {
                    album = album + " ";
                }

                // The uri always follows the title text, so the shared text names the source file
                // or stream.
                name = album + item.uri;
            } else {
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    name = item.uri;
                }
            }
        }

        return this.getString(R.string.listening_to, name);
    }

    /**
     * Entry point for ringtone, notification and alarm actions once WRITE_SETTINGS is available;
     * from here the action also needs the external storage write permission. Request codes 1, 2
     * and 3 map to preset types 1, 2 and 4, so an alarm reaches setRingtone as 4, because
     * ringtoneTypeName rejects 3.
     */
    private void setRingtoneWithPermission(int requestCode, int trackIndex) {
        this.pendingRequestCode = requestCode;
        this.pendingTrackIndex = trackIndex;
        // Only the already-granted branch acts at once and clears the pending pair.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            // When the system says a rationale should be shown, the request goes through a dialog.
            // The positive button requests the permission with the stored code, while the negative
            // button, any other button and cancel reset the pending pair.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                this.showPermissionDialog(this.getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch(which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                Podcast_1607890257_004ad12076.this.pendingRequestCode = -1;
                                Podcast_1607890257_004ad12076.this.pendingTrackIndex = -1;
                                break;
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Podcast_1607890257_004ad12076.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Podcast_1607890257_004ad12076.this.pendingRequestCode);
                                break;
                            default:
                                Podcast_1607890257_004ad12076.this.pendingRequestCode = -1;
                                Podcast_1607890257_004ad12076.this.pendingTrackIndex = -1;
                        }

                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        Podcast_1607890257_004ad12076.this.pendingRequestCode = -1;
                        Podcast_1607890257_004ad12076.this.pendingTrackIndex = -1;
                    }
                });
            } else {
                // The grant or denial comes back in onRequestPermissionsResult, which finishes the
                // action and resets the pending pair.
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
            }

        } else {
            switch(requestCode) {
                case 1:
                    this.setRingtone(trackIndex, 1);
                    break;
                case 2:
                    this.setRingtone(trackIndex, 2);
                    break;
                case 3:
                    this.setRingtone(trackIndex, 4);
            }

            this.pendingRequestCode = -1;
            this.pendingTrackIndex = -1;
        }
    }

    /**
     * Asks the playlist manager service to load this activity's saved playlist file, passing
     * maxAgeMillis as the max age extra. The answer arrives later as a manager broadcast handled
     * by PlaylistManagerReceiver, which onStart registers.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev22397.app142262.Podcast_1607890257_004ad12076.PlaylistManager.action.LOAD", null, this, Podcast_1607890257_004ad12076_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", "Podcast_1607890257_004ad12076_playlist.json");
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        this.startService(intent);
    }

    /**
     * Delivers a fetched result. The task and item references are cleared at once, so a state save
     * after this point does not record a fetch in progress. The dialog work is posted to the
     * handler so it runs on the main thread whatever thread calls this method.
     */
    void showTrackInfo(final AudioItem item, final StreamInfo info) {
        this.trackInfoTask = null;
        this.trackInfoItem = null;
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    // The progress dialog is removed rather than just dismissed, so the next
                    // showDialog(3) builds a new one.
                    Podcast_1607890257_004ad12076.this.removeDialog(3);
                    String shoutcast = "";
                    // StreamInfo.empty() is compared by reference, so only that marker instance
                    // counts as no info. With info, the song title follows the item title after a
                    // blank line, for example Radio, a blank line, then Song A. The status block
                    // lists online or offline, current and unique listeners, peak, maximum and
                    // bitrate, one per line.
                    if (info != null && info != StreamInfo.empty()) {
                        String lineSeparator = System.getProperty("line.separator");
                        if (info.getSongTitle().length() > 0) {
                            Podcast_1607890257_004ad12076.this.trackInfoTitle = item.title + lineSeparator + lineSeparator + info.getSongTitle();
                        } else {
                            Podcast_1607890257_004ad12076.this.trackInfoTitle = item.title;
                        }

                        shoutcast = Podcast_1607890257_004ad12076.this.getString(info.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + lineSeparator + Podcast_1607890257_004ad12076.this.getString(R.string.metadata_current_listeners, new Object[]{info.currentListeners, info.uniqueListeners}) + lineSeparator + Podcast_1607890257_004ad12076.this.getString(R.string.metadata_peak_listeners, new Object[]{info.peakListeners}) + lineSeparator + Podcast_1607890257_004ad12076.this.getString(R.string.metadata_max_listeners, new Object[]{info.maxListeners}) + lineSeparator + Podcast_1607890257_004ad12076.this.getString(R.string.metadata_bitrate, new Object[]{info.bitrate});
                    } else {
                        Podcast_1607890257_004ad12076.this.trackInfoTitle = item.title;
                    }

                    Podcast_1607890257_004ad12076.this.trackInfoShoutcast = shoutcast;
                    // Artist, album and year are emptied so that sections left over from an
                    // earlier item are hidden.
                    Podcast_1607890257_004ad12076.this.trackInfoArtist = "";
                    Podcast_1607890257_004ad12076.this.trackInfoAlbum = "";
                    Podcast_1607890257_004ad12076.this.trackInfoYear = "";
                    Podcast_1607890257_004ad12076.this.trackInfoDescription = item.description;
                    Podcast_1607890257_004ad12076.this.trackInfoScrollY = 0;
                    Podcast_1607890257_004ad12076.this.showingTrackInfo = true;
                    // showDialog(2) leads to onPrepareDialog, which fills the views from the
                    // fields set just above.
                    Podcast_1607890257_004ad12076.this.showDialog(2);
                    Podcast_1607890257_004ad12076.this.isNewHtml(item.uri);
                }
            });
        }

    }

    /**
     * Applies the mode to the service and to the shown playlist, then stores its name under
     * REPEAT_MODE in the private preferences file named after SoundBoardActivity; commit writes
     * synchronously. A null message, as the options menu passes, shows no toast.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String statusMessage) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }

        if (this.playlist != null) {
            this.playlist.repeatMode = repeatMode;
        }

        SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev22397.app142262.SoundBoardActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        this.showToast(statusMessage);

    }

    /**
     * Sets the order on the shown playlist and, only when the service runs the same playlist, on
     * the service's instance too, which may be the same object. Unlike the repeat mode, the order
     * is not written to preferences.
     */
    private void setPlayOrder(Playlist.ShuffleMode shuffleMode, String statusMessage) {
        if (this.playlist != null) {
            this.playlist.shuffleMode = shuffleMode;
        }

        if (this.isPlayingCurrentPlaylist()) {
            this.audioService.getPlaylist().shuffleMode = shuffleMode;
        }

        this.showToast(statusMessage);
    }

    /**
     * Null or empty text is ignored; otherwise the single toast is created on first use and
     * updated in place.
     */
    private void showToast(String toastText) {
        if (toastText != null && toastText.length() > 0) {
            if (this.statusToast == null) {
                this.statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (this.statusToast != null) {
                this.statusToast.setText(toastText);
                this.statusToast.show();
            }
        }
    }

    /**
     * True for a non-null uri that differs from lastBadHtml; while lastBadHtml is null, every
     * non-null uri counts as new.
     */
    private boolean isNewHtml(String html) {
        return html != null && !html.equals(this.lastBadHtml);
    }

    /**
     * The same click listener serves both buttons, so each caller's listener tells them apart by
     * the which argument. The cancel listener covers the back key and touches outside the dialog.
     */
    private void showPermissionDialog(String message, final DialogInterface.OnClickListener listener, final DialogInterface.OnCancelListener cancelListener) {
        (new android.support.v7.app.AlertDialog.Builder(this)).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * The view lookup is cached; playTrack and onStop set titleView to null so the next call looks
     * it up again.
     */
    private void setStatusText(String statusText) {
        this.statusText = statusText;
        if (this.titleView == null) {
            this.titleView = (TextView)this.findViewById(R.id.track_title);
        }

        if (this.titleView != null) {
            this.titleView.setText(statusText);
        }

    }

    /**
     * Looks up the time label once and keeps it; later calls reuse the cached view.
     */
    private void setCurrentTimeText(String text) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView)this.findViewById(R.id.time_current);
        }

        if (this.currentTimeView != null) {
            this.currentTimeView.setText(text);
        }
    }

    /**
     * Each call creates and executes a new task. On API 11 and later, AsyncTask.execute uses the
     * serial default executor, so queued syncs run one after another rather than together.
     */
    private void startCacheSync() {
        this.cacheSyncTask = new CacheSyncTask();
        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.execute(new Void[0]);
        }
    }

    /**
     * Always shows an explanation first. The positive button opens the system screen for changing
     * this package's system settings with request code 50, and onActivityResult picks up from
     * there. The negative button, other buttons and cancel reset the pending pair.
     */
    private void requestWriteSettings(int requestCode, int trackIndex) {
        this.pendingRequestCode = requestCode;
        this.pendingTrackIndex = trackIndex;
        this.showPermissionDialog(this.getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch(which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        Podcast_1607890257_004ad12076.this.pendingRequestCode = -1;
                        Podcast_1607890257_004ad12076.this.pendingTrackIndex = -1;
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.mivorio.dev22397.app142262"));
                        Podcast_1607890257_004ad12076.this.startActivityForResult(intent, 50);
                        break;
                    default:
                        Podcast_1607890257_004ad12076.this.pendingRequestCode = -1;
                        Podcast_1607890257_004ad12076.this.pendingTrackIndex = -1;
                }

            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                Podcast_1607890257_004ad12076.this.pendingRequestCode = -1;
                Podcast_1607890257_004ad12076.this.pendingTrackIndex = -1;
            }
        });
    }

    // Points the audio service at the newly loaded playlist, keeping the current track when it is the same list.
    private void attachPlaylist(Playlist newPlaylist) {
        // With no service or no new playlist nothing happens. When the service has no playlist
        // yet, the new one is handed over with no index mapping.
        if (this.audioService != null && newPlaylist != null) {
            Playlist currentPlaylist = this.audioService.getPlaylist();
            if (currentPlaylist != null) {
                Playlist.prepare();
                // When the service still holds the very list this activity showed, the new list
                // keeps its own index. Otherwise, if the service's list is not the same playlist,
                // the method returns before touching the service, which keeps running its list.
                if (!currentPlaylist.equals(this.playlist)) {
                    if (!currentPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }

                    // The current index of the service's list is trusted only when it holds the
                    // service's current item; otherwise the item is found in the new list by
                    // identity, then by uri. Example: the service plays uri X at index 4, and the
                    // reloaded list has X at 6, so the new list's current index becomes 6.
                    int index = currentPlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(currentPlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }

                    // An index that was not found, -1, leaves the new list's own current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }

                // The new list takes the service's playback state so that rows and menus show
                // play, pause or stop correctly.
                newPlaylist.state = this.audioService.getState();
            }

            this.audioService.setPlaylist(newPlaylist);
            this.audioService.playerType = 2;
        }
    }

    /**
     * The current index is moved even when nothing is played. The item comes from the adapter, so
     * nothing starts before refreshList has set one. When the cache service has a saved progress
     * of 0 or more for the uri, it is sent as SEEK_TO so an episode resumes where it stopped.
     */
    private void playTrack(int trackIndex) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(trackIndex);
        }

        EpisodeAdapter adapter = (EpisodeAdapter)this.recyclerView.getAdapter();
        AudioItem item;
        if (adapter != null) {
            item = (AudioItem)adapter.getItem(trackIndex);
        } else {
            item = null;
        }

        if (item != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.playerType = 2;
            this.audioService.setActive(true);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
            if (this.audioCacheService != null) {
                int savedPosition = this.audioCacheService.getProgress(item.uri);
                if (savedPosition >= 0) {
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", savedPosition);
                }
            }

            // The service is started before the bind so it keeps playing after onStop unbinds; a
            // bind is made only when one is not already in place.
            this.startService(intent);
            this.titleView = null;
            if (!this.audioBound) {
                this.audioBinding = true;
                this.bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Checks run in order: external storage mounted, a playlist present, a valid index, not a live
     * stream, and for ringtones a phone-capable device. Each failure shows its own long toast. On
     * success SetRingtoneService receives the item, the playlist folder and the preset type.
     */
    private void setRingtone(int trackIndex, int presetType) {
        if (isExternalStorageMounted()) {
            if (this.playlist != null) {
                AudioItem item = null;
                if (this.playlist.isValidIndex(trackIndex)) {
                    item = this.playlist.getItem(trackIndex);
                }

                if (item != null) {
                    if (item.trackType.isLiveStream()) {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, new Object[]{this.ringtoneTypeName(presetType)}), Toast.LENGTH_LONG).show();
                    } else if (this.hasTelephony() || presetType != 1) {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                        intent.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.RINGTONE_TYPE", presetType);
                        this.startService(intent);
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, new Object[]{this.ringtoneTypeName(presetType)}), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Maps preset types 1, 2 and 4 to their names. 3 and any other value throw
     * IllegalArgumentException, so callers must pass the alarm as 4.
     */
    private String ringtoneTypeName(int presetType) {
        int res;
        switch(presetType) {
            case 1:
                res = R.string.ringtone;
                break;
            case 2:
                res = R.string.notification_sound;
                break;
            case 3:
            default:
                throw new IllegalArgumentException("Invalid type: " + presetType);
            case 4:
                res = R.string.alarm_sound;
        }

        return this.getString(res);
    }

    /**
     * Returns podcast_event.
     */
    private static String getAnalyticsEventName() {
        return "Podcast".toLowerCase() + "_event";
    }

    /**
     * A template playlist with this activity's id, manual source, the current play order and
     * repeat off is placed in the manager's static current-playlist slot. EXPAND is then sent with
     * the ids of the four track resource arrays and the file to save to afterwards.
     * PLAYLIST_EXPANDED stops the spinner started here, as does an ERROR whose status is
     * ERROR_EXPANDING.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev22397.app142262.Podcast_1607890257_004ad12076.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Podcast_1607890257_004ad12076_PlaylistManager.class);
        Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
        playlistBuilder.id = "Podcast_1607890257_004ad12076/podcast_playlist_49";
        playlistBuilder.source = Playlist.PlaylistSource.MANUAL;
        playlistBuilder.shuffleMode = this.getPlayOrder();
        // Repeat off here is replaced by the receiver, which carries over the repeat mode of the
        // list already shown.
        playlistBuilder.repeatMode = Playlist.RepeatMode.OFF;
        playlistBuilder.itemClassName = "com.mivorio.dev22397.app142262.Podcast_1607890257_004ad12076_Episode";
        Podcast_1607890257_004ad12076_PlaylistManager.setCurrentPlaylist(playlistBuilder.build());
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1607890257_004ad12076_track_files);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1607890257_004ad12076_track_titles);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1607890257_004ad12076_track_descriptions);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1607890257_004ad12076_track_types);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", "Podcast_1607890257_004ad12076_playlist.json");
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        this.startService(intent);
        this.startRefreshSpinner();
    }

    /**
     * Creates the adapter on the first call, passing this activity, which implements both adapter
     * listener interfaces. Later calls give the existing adapter the new playlist and, when bound,
     * the cache service. The saved scroll position is then applied.
     */
    private void refreshList() {
        if (this.recyclerView != null) {
            if (this.recyclerView.getAdapter() == null) {
                this.recyclerView.setAdapter(new EpisodeAdapter(this, this, this, this.playlist, this.audioCacheService, R.layout.podcast_list_row_podcast_1607890257_004ad12076));
            } else {
                EpisodeAdapter adapter = (EpisodeAdapter)this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(this.playlist);
                    if (this.audioCacheService != null) {
                        adapter.setCacheSnapshot(this.audioCacheService);
                    }
                }
            }

            this.restoreScrollPosition();
            // Auto-play is settled here when the playlist arrives after the service has connected.
            // Either path plays only if the service is stopped, or paused on another playlist; a
            // pending first-track request that does not play is still cleared below.
            if (this.playlist != null && this.audioService != null) {
                boolean currentTrackSelected;
                if (this.autoPlayTrack >= 0) {
                    currentTrackSelected = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                    if (this.audioService.isStopped() || this.audioService.isPaused() && !currentTrackSelected) {
                        this.playTrack(this.autoPlayTrack);
                    }

                    this.autoPlayTrack = -1;
                } else {
                    // Nothing is pending, so the flag is left as it is.
                    if (!this.autoPlayPending) {
                        return;
                    }

                    currentTrackSelected = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                    if (this.audioService.isStopped() || this.audioService.isPaused() && !currentTrackSelected) {
                        this.playTrack(0);
                    }
                }

                this.autoPlayPending = false;
            }

        }
    }

    /**
     * Order of preference: the shown playlist's mode, then the service's, then SEQUENTIAL when
     * neither exists.
     */
    private Playlist.ShuffleMode getPlayOrder() {
        Playlist.ShuffleMode mode = null;
        if (mode == null) {
            if (this.playlist != null) {
                mode = this.playlist.shuffleMode;
            } else if (this.audioService != null) {
                mode = this.audioService.getShuffleMode();
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    /**
     * Reads listIndex from this activity's own preferences, defaulting to 0, and scrolls the list
     * there.
     */
    private void restoreScrollPosition() {
        SharedPreferences sp = this.getPreferences(Context.MODE_PRIVATE);
        if (sp != null) {
            int index = sp.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(index);
            }
        }

    }

    /**
     * Stores the first fully visible row, or 0 when none is fully visible and
     * findFirstCompletelyVisibleItemPosition returns -1. When a playlist is shown, its state name
     * and current index are stored too.
     */
    private void saveListIndex() {
        if (this.layoutManager != null) {
            int index = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == -1) {
                index = 0;
            }

            SharedPreferences sp = this.getPreferences(Context.MODE_PRIVATE);
            if (sp != null) {
                SharedPreferences.Editor editor = sp.edit();
                if (editor != null) {
                    editor.putInt("listIndex", index);
                    if (this.playlist != null) {
                        editor.putString("playerState", this.playlist.state.name());
                        editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }

                    editor.commit();
                }
            }
        }

    }

    /**
     * True only when the service is bound and runs a playlist that isSamePlaylist with the one
     * shown; several controls use it to choose between asking the service and changing the local
     * list.
     */
    private boolean isPlayingCurrentPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    /**
     * Below Android M, WRITE_SETTINGS is granted at install, so no runtime check is needed.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * A missing telephony manager counts as telephony present. A phone type of 0, PHONE_TYPE_NONE,
     * as on a Wi-Fi-only tablet, means none.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager)this.getSystemService("phone");
        return tm == null || tm.getPhoneType() != 0;
    }

    /**
     * mounted is the value of Environment.MEDIA_MOUNTED, meaning storage that can be read and
     * written.
     */
    private static boolean isExternalStorageMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * With the menu item present, the spinner shows at once and nothing is remembered; without it,
     * progressShowing records the request for onCreateOptionsMenu.
     */
    private void startRefreshSpinner() {
        boolean wantsSpinner = true;
        if (this.refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(this.refreshMenuItem);
            wantsSpinner = false;
        }

        this.progressShowing = wantsSpinner;
    }

    /**
     * Collapses the action view if the menu item exists and drops any remembered request.
     */
    private void stopRefreshSpinner() {
        if (this.refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(this.refreshMenuItem);
        }

        this.progressShowing = false;
    }

    /**
     * The playlist travels through the manager's static current-playlist slot, not the intent; the
     * intent only names the file.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev22397.app142262.Podcast_1607890257_004ad12076.PlaylistManager.action.SAVE", null, this, Podcast_1607890257_004ad12076_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", "Podcast_1607890257_004ad12076_playlist.json");
        Podcast_1607890257_004ad12076_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    /**
     * Negative positions are ignored. The detail screen gets the row index, the playlist goes
     * through the manager's static slot, and CLEAR_TOP reuses an existing detail screen in the
     * task. The launch goes through AdManager.
     */
    @Override
    public final void onItemClick(int position) {
        if (position >= 0) {
            Intent intent = new Intent(this, Podcast_1607890257_004ad12076_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", position);
            Podcast_1607890257_004ad12076_PlaylistManager.setCurrentPlaylist(this.playlist);
            AdManager.launch(this, new ActivityLaunch(this, intent));
        }
    }

    /**
     * Builds the row's menu with the action as group id and the row position as item id;
     * onContextItemSelected reads both back. Example: a remote, uncached item in state NONE that
     * is not the current track gets download-and-play, download and stream. It also gets rewind
     * when its saved progress is above 0, and share.
     */
    @Override
    public final void onCreateContextMenu(ContextMenu menu, int position) {
        if (this.playlist != null && this.playlist.isValidIndex(position)) {
            AudioItem item = this.playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (this.audioCacheService != null) {
                boolean isCurrent;
                // This branch covers remote, non-local items not yet in the cache; all other rows
                // get play, pause, stop, rewind and delete choices based on the playlist state.
                if (item != null && item.isRemote() && !item.isLocal() && !this.audioCacheService.isCached(item.uri)) {
                    if (downloadAllowed) {
                        CacheItem.CacheState downloadState = this.audioCacheService.getState(item.uri);
                        // Download choices are hidden while the item is queued, downloading,
                        // downloaded or playing; download-and-play is also hidden while streaming.
                        if (downloadState != CacheItem.CacheState.QUEUED && downloadState != CacheItem.CacheState.DOWNLOADING && downloadState != CacheItem.CacheState.DOWNLOADED && downloadState != CacheItem.CacheState.PLAYING) {
                            if (this.audioCacheService.getState(item.uri) != CacheItem.CacheState.STREAMING) {
                                menu.add(11, position, 0, R.string.audio_context_menu_download_and_play);
                            }

                            menu.add(12, position, 0, R.string.audio_context_menu_download);
                        }
                    }

                    if (this.audioCacheService.getState(item.uri) == CacheItem.CacheState.DOWNLOADING) {
                        menu.add(13, position, 0, R.string.audio_context_menu_cancel_download);
                    }

                    CacheItem.CacheState streamState = this.audioCacheService.getState(item.uri);
                    if (streamState != CacheItem.CacheState.STREAMING && streamState != CacheItem.CacheState.DOWNLOADING && streamState != CacheItem.CacheState.DOWNLOADED && streamState != CacheItem.CacheState.PLAYING) {
                        menu.add(14, position, 0, R.string.audio_context_menu_stream);
                    }

                    // Pause and stop apply only to the row the service is currently on in this
                    // same list. Rewind is offered there when the service position is above 0, and
                    // for other rows when the cache holds progress above 0.
                    isCurrent = this.isPlayingCurrentPlaylist() && this.playlist.isCurrent(position);
                    if (isCurrent && this.audioService.isPlaying()) {
                        menu.add(16, position, 0, R.string.audio_context_menu_pause);
                    }

                    if (isCurrent && (this.audioService.isPlaying() || this.audioService.isPaused())) {
                        menu.add(17, position, 0, R.string.audio_context_menu_stop);
                        if (this.audioService != null && this.audioService.getPosition() > 0) {
                            menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (this.audioCacheService.getProgress(item.uri) > 0) {
                        menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    isCurrent = this.isPlayingCurrentPlaylist() && this.playlist.isCurrent(position);
                    // For local or cached items, the play state comes from the shown playlist's
                    // state, which attachPlaylist copies from the service. Play is offered unless
                    // this row is current and playing, pause while playing or preparing, and stop
                    // unless stopped.
                    AudioService.PlaybackState playbackState = this.playlist.state;
                    if (!isCurrent || playbackState != AudioService.PlaybackState.Playing) {
                        menu.add(15, position, 0, R.string.audio_context_menu_play);
                    }

                    if (isCurrent) {
                        if (playbackState == AudioService.PlaybackState.Playing || playbackState == AudioService.PlaybackState.Preparing) {
                            menu.add(16, position, 0, R.string.audio_context_menu_pause);
                        }

                        if (playbackState != AudioService.PlaybackState.Stopped) {
                            menu.add(17, position, 0, R.string.audio_context_menu_stop);
                        }

                        if (this.audioService != null && this.audioService.getPosition() > 0) {
                            menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (this.audioCacheService.getProgress(item.uri) > 0) {
                        menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                    }

                    // Delete is offered only for items whose file is in the cache.
                    if (item != null && this.audioCacheService.isCached(item.uri)) {
                        menu.add(19, position, 0, R.string.audio_context_menu_delete);
                    }
                }
            }

            if (this.shareEnabled) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }

        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Podcast_1607890257_004ad12076_activity_title);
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
        return this.getResources().getStringArray(R.array.activity_000_classes);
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
     * Request 50 returns from the system write-settings screen. Permission is read again with
     * canWriteSettings rather than taken from resultCode. When it is granted and a request is
     * pending, the flow moves on to the storage permission step; otherwise the pending pair is
     * reset.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (this.canWriteSettings()) {
                if (this.pendingRequestCode != -1 && this.pendingTrackIndex != -1) {
                    this.setRingtoneWithPermission(this.pendingRequestCode, this.pendingTrackIndex);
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
     * Handles the player controls. Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to
     * OFF, with a toast at each step; shuffle toggles between SEQUENTIAL and SHUFFLE.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            switch(v.getId()) {
                case R.id.indicator_repeat: {
                    Playlist.RepeatMode repeatMode = this.playlist != null && this.playlist.repeatMode != null ? this.playlist.repeatMode : Playlist.RepeatMode.OFF;
                    switch(repeatMode) {
                        case OFF:
                            this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                            break;
                        case ONE_TRACK:
                            this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                            break;
                        case ALL_TRACKS:
                            this.setRepeatMode(Playlist.RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                            break;
                        default:
                            break;
                    }
                    break;
                }
                case R.id.indicator_shuffle:
                    if (this.getPlayOrder() == Playlist.ShuffleMode.SEQUENTIAL) {
                        Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                        this.setPlayOrder(shuffleMode, this.getString(R.string.audio_shuffle_is_on));
                    } else {
                        Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                        this.setPlayOrder(shuffleMode, this.getString(R.string.audio_shuffle_is_off));
                    }
                    break;
                // next and prev go to the service when it runs this list. Otherwise only the shown
                // list's current index moves and the rows are redrawn, with nothing played.
                case R.id.next:
                    if (this.isPlayingCurrentPlaylist()) {
                        this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                    } else if (this.playlist != null) {
                        this.playlist.advance(Playlist.AdvanceMode.MANUAL);
                        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.pause:
                    if (this.audioService != null) {
                        this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                    }
                    break;
                // Hands the shown list to the service and plays its current index, or 0 when there
                // is no playlist.
                case R.id.play:
                    if (this.audioService != null) {
                        this.audioService.setPlaylist(this.playlist);
                        this.audioService.playerType = 2;
                        Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                        int trackIndex = this.playlist != null ? this.playlist.getCurrentIndex() : 0;
                        intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
                        intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
                        this.startService(intent);
                        getAnalyticsEventName();
                        this.getActivityTitleForAnalytics();
                    }
                    break;
                case R.id.prev:
                    if (this.isPlayingCurrentPlaylist()) {
                        this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                    } else if (this.playlist != null) {
                        this.playlist.previous();
                        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.stop:
                    if (this.audioService != null) {
                        this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                    }
            }
        }

    }

    /**
     * The item id is the row position and the group id is the action, as set in
     * onCreateContextMenu. Each known group returns true even when its checks fail and nothing
     * happens; unknown groups and id -1 go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        if (position != -1) {
            Intent intent = null;
            boolean updated = false;
            switch(item.getGroupId()) {
                case 1:
                    if (this.ringtoneAllowed) {
                        if (this.canWriteSettings()) {
                            this.setRingtoneWithPermission(1, position);
                        } else {
                            this.requestWriteSettings(1, position);
                        }
                    }
                    break;
                case 2:
                    if (this.notificationAllowed) {
                        if (this.canWriteSettings()) {
                            this.setRingtoneWithPermission(2, position);
                        } else {
                            this.requestWriteSettings(2, position);
                        }
                    }
                    break;
                case 3:
                    if (this.alarmAllowed) {
                        if (this.canWriteSettings()) {
                            this.setRingtoneWithPermission(3, position);
                        } else {
                            this.requestWriteSettings(3, position);
                        }
                    }
                    break;
                // Sends the row's description as text/plain through a SEND intent. When the
                // description is empty, the activity title is used instead; a missing playlist or
                // item only shows a toast.
                case 4:
                    if (this.shareEnabled) {
                        int errorRes;
                        if (this.playlist != null) {
                            AudioItem currentItem = this.playlist.getItem(position);
                            String activeText;
                            if (currentItem != null) {
                                activeText = this.describeItem(currentItem);
                                if (activeText.length() == 0) {
                                    activeText = this.getString(R.string.listening_to, new Object[]{AppHelper.getActivityTitle(this, this.activityIndex)});
                                }

                                intent = new Intent("android.intent.action.SEND");
                                intent.setType("text/plain");
                                intent.putExtra("android.intent.extra.TEXT", activeText);
                            } else {
                                errorRes = R.string.error_could_not_get_selected_item;
                                Toast.makeText(this, errorRes, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            errorRes = R.string.error_no_playlist;
                            Toast.makeText(this, errorRes, Toast.LENGTH_LONG).show();
                        }

                        if (intent != null) {
                            this.startActivity(intent);
                        }
                    }
                    break;
                // Stores the item and opens the progress dialog; onPrepareDialog for id 3 then
                // starts the fetch.
                case 6:
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(position);
                        if (audioItem != null) {
                            this.trackInfoItem = audioItem;
                            this.showDialog(3);
                        }
                    }
                    break;
                // Download then play: a play PendingIntent with a fresh request code goes to the
                // bound cache service with the download request. When the cache service is not
                // bound, the same request is sent as a DOWNLOAD intent with the AUTOPLAY extras.
                // Live streams and non-remote items are skipped.
                case 11:
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(position);
                        if (audioItem != null && audioItem.isRemote() && !audioItem.trackType.isLiveStream()) {
                            int requestCode = RequestCodes.next();
                            PendingIntent pending = getPlayPendingIntent(this, this.playlist, position, audioItem.title, requestCode);
                            if (pending != null) {
                                if (this.audioCacheService != null) {
                                    this.audioCacheService.queueDownloadWithOptions(audioItem.uri, false, true, pending);
                                    updated = true;
                                } else {
                                    Intent queueIntent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                    queueIntent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", audioItem.uri);
                                    queueIntent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", true);
                                    queueIntent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY_INTENT", pending);
                                    this.startService(queueIntent);
                                    updated = true;
                                }
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                    if (updated) {
                        getAnalyticsEventName();
                        this.getActivityTitleForAnalytics();
                    }
                    break;
                // Download only, either directly through the bound service or by a DOWNLOAD intent
                // with AUTOPLAY false.
                case 12:
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(position);
                        if (audioItem != null && audioItem.isRemote() && !audioItem.trackType.isLiveStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.queueDownload(audioItem.uri, false);
                            } else {
                                Intent queueIntent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                queueIntent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", audioItem.uri);
                                queueIntent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);
                                this.startService(queueIntent);
                            }
                        }
                    }
                    break;
                case 13:
                    if (this.playlist != null && this.audioCacheService != null) {
                        AudioItem audioItem = this.playlist.getItem(position);
                        if (audioItem != null) {
                            this.audioCacheService.cancelDownload(audioItem.uri);
                        }
                    }
                    break;
                case 14:
                case 15:
                    this.playTrack(position);
                    getAnalyticsEventName();
                    this.getActivityTitleForAnalytics();
                    break;
                // Pause and stop act only when the service runs this list and the row is its
                // current track.
                case 16:
                    if (this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrent(position)) {
                        this.audioService.playerType = 2;
                        this.audioService.setActive(true);
                        this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                    }
                    break;
                case 17:
                    if (this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrent(position)) {
                        this.audioService.playerType = 2;
                        this.audioService.setActive(true);
                        this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                    }
                    break;
                // Rewind: for the current row, the service seeks to 0 and the saved progress is
                // reset. For any other row, only the saved progress is reset, so the next play
                // starts from the beginning. The rows are redrawn when something changed.
                case 18:
                    if (this.audioService != null && this.playlist != null) {
                        if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrent(position)) {
                            this.audioService.playerType = 2;
                            this.audioService.setActive(true);
                            this.audioService.seekTo(0);
                            if (this.audioCacheService != null) {
                                this.audioCacheService.setProgress(this.playlist.getUri(position), 0);
                            }

                            updated = true;
                        } else if (this.audioCacheService != null) {
                            this.audioCacheService.setProgress(this.playlist.getUri(position), 0);
                            updated = true;
                        }

                        if (updated) {
                            RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Delete goes to the bound cache service, or is sent as a DELETE intent when the
                // service is not bound; the DELETED broadcast for a uri in this list then shows a
                // toast.
                case 19:
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(position);
                        if (audioItem != null) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.deleteCache(audioItem.uri);
                            } else {
                                intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", audioItem.uri);
                                this.startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }

            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    /**
     * Sets up the list, restores dialog and menu state, and starts getting the playlist. When the
     * manager is idle, an expandable list is requested from it with a max age of 86400000 ms, that
     * is 24 hours, or 0 while track info was showing or being fetched. A non-expandable list is
     * built straight from the resource arrays and shown at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
        this.setToolbarTitle(R.string.Podcast_1607890257_004ad12076_activity_title);
        this.recyclerView = (RecyclerView)this.findViewById(R.id.recycler);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        if (this.activityIndex == -1) {
            this.activityIndex = AppHelper.getActivityIndex(this);
        }

        boolean isRestoring = false;
        if (savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
            this.trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            // A saved item means a fetch was interrupted by recreation.
            isRestoring = this.trackInfoItem != null;
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) {
                this.setStatusText(this.statusText);
            }

            this.progressShowing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = this.getIntent();
        if (intent != null) {
            // -1 when the launching intent has no track to auto-play.
            this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        this.autoPlayPending = false;
        // When the manager is already loading or expanding, no new request is sent; its broadcast
        // will deliver the list, and the spinner shows if it is expanding.
        if (!Podcast_1607890257_004ad12076_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1607890257_004ad12076_track_types, R.array.Podcast_1607890257_004ad12076_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                long maxAgeMillis = 86400000L;
                if (this.showingTrackInfo || isRestoring) {
                    maxAgeMillis = 0L;
                }

                this.loadPlaylist(maxAgeMillis);
            } else {
                Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
                playlistBuilder.id = "Podcast_1607890257_004ad12076/podcast_playlist_49";
                playlistBuilder = playlistBuilder.withResources(this, R.array.Podcast_1607890257_004ad12076_track_files, R.array.Podcast_1607890257_004ad12076_track_titles, R.array.Podcast_1607890257_004ad12076_track_descriptions, R.array.Podcast_1607890257_004ad12076_track_types);
                playlistBuilder.source = Playlist.PlaylistSource.MANUAL;
                playlistBuilder.shuffleMode = this.getPlayOrder();
                playlistBuilder.repeatMode = Playlist.RepeatMode.OFF;
                playlistBuilder.itemClassName = "com.mivorio.dev22397.app142262.Podcast_1607890257_004ad12076_Episode";
                this.playlist = playlistBuilder.build();
                this.refreshList();
            }
        } else {
            // The flags are recomputed only on a fresh start; after recreation, the restored
            // values are kept.
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1607890257_004ad12076_track_types, R.array.Podcast_1607890257_004ad12076_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }

            if (Podcast_1607890257_004ad12076_PlaylistManager.isExpanding(this)) {
                this.startRefreshSpinner();
            }
        }

        // Hardware volume keys adjust the music stream while this activity is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        this.findViewById(R.id.contentAdLayout);
        AdManager.loadAd();
        // The rotation at creation is kept in lastRotation.
        Display display = ((WindowManager)this.getSystemService("window")).getDefaultDisplay();
        if (display != null) {
            this.lastRotation = display.getRotation();
        }

    }

    /**
     * Builds the managed dialogs. Id 2 is the track info dialog, inflated once and kept in
     * trackInfoView for onPrepareDialog to fill; id 3 is the indeterminate progress dialog shown
     * during a fetch.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch(id) {
            case 2:
                LayoutInflater mInflater = LayoutInflater.from(this);
                this.trackInfoView = mInflater.inflate(R.layout.audio_track_info, null);
                dialog = (new android.support.v7.app.AlertDialog.Builder(this)).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int id) {
                        Podcast_1607890257_004ad12076.this.showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        Podcast_1607890257_004ad12076.this.showingTrackInfo = false;
                    }
                }).create();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    // Acts only while a task exists: it cancels the task with interruption,
                    // forgets the item so it is not saved, and removes the dialog.
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        if (Podcast_1607890257_004ad12076.this.trackInfoTask != null) {
                            Podcast_1607890257_004ad12076.this.trackInfoTask.cancel(true);
                            Podcast_1607890257_004ad12076.this.trackInfoTask = null;
                            Podcast_1607890257_004ad12076.this.trackInfoItem = null;
                            Podcast_1607890257_004ad12076.this.removeDialog(3);
                        }
                    }
                });
                dialog = progressDialog;
                break;
            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    /**
     * Share is forced to show as an action with its icon, or removed when shareMenuVisible is
     * false. The refresh entry is kept only when needRefreshAction is set, and a spinner requested
     * before the menu existed is shown now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = this.getMenuInflater();
        mi.inflate(R.menu.podcast_list_options_menu, menu);
        if (this.shareMenuVisible) {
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

        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.progressShowing) {
                this.startRefreshSpinner();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(mi, menu, true);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        this.findViewById(R.id.contentAdLayout);
        AdManager.loadAd();
    }

    /**
     * Cancels any fetch and drops the item and service references; unbinding is left to onStop.
     */
    @Override
    public void onDestroy() {
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }

        this.trackInfoItem = null;
        this.audioService = null;
        super.onDestroy();
    }

    /**
     * Intents built by a case are started after the switch, and a handled case keeps the
     * superclass from running.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        Intent intent = null;
        switch(item.getItemId()) {
            // Opens the detail screen on the current track only when the service runs this list
            // and the list has a current index; otherwise a toast says there is no current track.
            // The entry counts as handled either way.
            case R.id.goto_current_track:
                if (this.playlist != null && this.audioService != null) {
                    boolean isRunningCurrent = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                    int index = this.playlist.getCurrentIndex();
                    if (isRunningCurrent && index != -1) {
                        intent = new Intent(this, Podcast_1607890257_004ad12076_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", index);
                        Podcast_1607890257_004ad12076_PlaylistManager.setCurrentPlaylist(this.playlist);
                    }
                }

                if (intent == null) {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }

                handled = true;
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.preferences:
                intent = new Intent(this, PodcastPreferences.class);
                handled = true;
                break;
            // The list position is saved before expanding so refreshList can scroll back to it
            // when the expanded list arrives.
            case R.id.refresh:
                this.saveListIndex();
                this.expandPlaylist();
                handled = true;
                getAnalyticsEventName();
                this.getActivityTitleForAnalytics();
                break;
            case R.id.shuffle_mode_off: {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                if (this.playlist != null) {
                    this.setPlayOrder(shuffleMode, null);
                    handled = true;
                }
                break;
            }
            case R.id.shuffle_mode_on: {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                if (this.playlist != null) {
                    this.setPlayOrder(shuffleMode, null);
                    handled = true;
                }
                break;
            }
            // Prefers the service's now-playing text, unless it equals the no_track placeholder,
            // followed by the current item's uri. Without a service track, the shown list's
            // current item is described; an empty result falls back to the activity title.
            case R.id.share:
                String activeTitle = "";
                if (this.audioService != null && this.audioService.hasTrack()) {
                    String title = this.audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(this.getString(R.string.no_track))) {
                        activeTitle = this.getString(R.string.listening_to, new Object[]{title});
                    }

                    AudioItem currentItem = this.audioService.getCurrentItem();
                    if (currentItem != null) {
                        if (activeTitle.length() > 0) {
                            activeTitle = activeTitle + " ";
                        }

                        activeTitle = activeTitle + currentItem.uri;
                    }
                } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    activeTitle = this.describeItem(this.playlist.getCurrentItem());
                }

                if (activeTitle.length() == 0) {
                    activeTitle = this.getString(R.string.listening_to, new Object[]{AppHelper.getActivityTitle(this, this.activityIndex)});
                }

                intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", activeTitle);
                handled = true;
                break;
            case R.id.stop:
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }

                handled = true;
        }

        if (intent != null) {
            this.startActivity(intent);
        }

        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the list position and playlist state each time the activity leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.saveListIndex();
        this.retainedInstance = false;
    }

    /**
     * Fills the managed dialogs just before each showing. For id 2, the artist, album, year,
     * status and description sections each show their heading, divider and text only when the
     * value has text.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        TextView view;
        if (id == 2) {
            // Skipped when the dialog is no longer meant to show or its view was never inflated.
            if (!this.showingTrackInfo || this.trackInfoView == null) {
                return;
            }

            view = (TextView)this.trackInfoView.findViewById(R.id.title_text);
            if (view != null) {
                view.setText(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0 ? this.trackInfoTitle : this.getString(R.string.track_has_no_title));
            }

            View headingArtist = this.trackInfoView.findViewById(R.id.artist_heading);
            View dividerArtist = this.trackInfoView.findViewById(R.id.artist_line);
            TextView textArtist = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
            if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                if (headingArtist != null) {
                    headingArtist.setVisibility(View.VISIBLE);
                }

                if (dividerArtist != null) {
                    dividerArtist.setVisibility(View.VISIBLE);
                }

                if (textArtist != null) {
                    textArtist.setText(this.trackInfoArtist);
                    textArtist.setVisibility(View.VISIBLE);
                }
            } else {
                if (headingArtist != null) {
                    headingArtist.setVisibility(View.GONE);
                }

                if (dividerArtist != null) {
                    dividerArtist.setVisibility(View.GONE);
                }

                if (textArtist != null) {
                    textArtist.setVisibility(View.GONE);
                }
            }

            View headingAlbum = this.trackInfoView.findViewById(R.id.album_heading);
            View dividerAlbum = this.trackInfoView.findViewById(R.id.album_line);
            TextView textAlbum = (TextView)this.trackInfoView.findViewById(R.id.album_text);
            if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                if (headingAlbum != null) {
                    headingAlbum.setVisibility(View.VISIBLE);
                }

                if (dividerAlbum != null) {
                    dividerAlbum.setVisibility(View.VISIBLE);
                }

                if (textAlbum != null) {
                    textAlbum.setText(this.trackInfoAlbum);
                    textAlbum.setVisibility(View.VISIBLE);
                }
            } else {
                if (headingAlbum != null) {
                    headingAlbum.setVisibility(View.GONE);
                }

                if (dividerAlbum != null) {
                    dividerAlbum.setVisibility(View.GONE);
                }

                if (textAlbum != null) {
                    textAlbum.setVisibility(View.GONE);
                }
            }

            View headingYear = this.trackInfoView.findViewById(R.id.year_heading);
            View dividerYear = this.trackInfoView.findViewById(R.id.year_line);
            TextView textYear = (TextView)this.trackInfoView.findViewById(R.id.year_text);
            if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                if (headingYear != null) {
                    headingYear.setVisibility(View.VISIBLE);
                }

                if (dividerYear != null) {
                    dividerYear.setVisibility(View.VISIBLE);
                }

                if (textYear != null) {
                    textYear.setText(this.trackInfoYear);
                    textYear.setVisibility(View.VISIBLE);
                }
            } else {
                if (headingYear != null) {
                    headingYear.setVisibility(View.GONE);
                }

                if (dividerYear != null) {
                    dividerYear.setVisibility(View.GONE);
                }

                if (textYear != null) {
                    textYear.setVisibility(View.GONE);
                }
            }

            View headingShoutcast = this.trackInfoView.findViewById(R.id.shoutcast_heading);
            View dividerShoutcast = this.trackInfoView.findViewById(R.id.shoutcast_line);
            TextView textShoutcast = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
            if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                if (headingShoutcast != null) {
                    headingShoutcast.setVisibility(View.VISIBLE);
                }

                if (dividerShoutcast != null) {
                    dividerShoutcast.setVisibility(View.VISIBLE);
                }

                if (textShoutcast != null) {
                    textShoutcast.setText(this.trackInfoShoutcast);
                    textShoutcast.setVisibility(View.VISIBLE);
                }
            } else {
                if (headingShoutcast != null) {
                    headingShoutcast.setVisibility(View.GONE);
                }

                if (dividerShoutcast != null) {
                    dividerShoutcast.setVisibility(View.GONE);
                }

                if (textShoutcast != null) {
                    textShoutcast.setVisibility(View.GONE);
                }
            }

            View headingDescription = this.trackInfoView.findViewById(R.id.description_heading);
            View dividerDescription = this.trackInfoView.findViewById(R.id.description_line);
            TextView textDescription = (TextView)this.trackInfoView.findViewById(R.id.description_text);
            if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                if (headingDescription != null) {
                    headingDescription.setVisibility(View.VISIBLE);
                }

                if (dividerDescription != null) {
                    dividerDescription.setVisibility(View.VISIBLE);
                }

                if (textDescription != null) {
                    textDescription.setText(this.trackInfoDescription);
                    textDescription.setVisibility(View.VISIBLE);
                    // The scroll is posted so it runs after the new text is laid out and the view
                    // has height to scroll into.
                    final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                    if (scrollView != null) {
                        scrollView.post(new Runnable() {
                            @Override
                            public final void run() {
                                scrollView.scrollTo(0, Podcast_1607890257_004ad12076.this.trackInfoScrollY);
                            }
                        });
                    }
                }
            } else {
                if (headingDescription != null) {
                    headingDescription.setVisibility(View.GONE);
                }

                if (dividerDescription != null) {
                    dividerDescription.setVisibility(View.GONE);
                }

                if (textDescription != null) {
                    textDescription.setVisibility(View.GONE);
                }
            }
        } else if (id == 3) {
            // With no pending item, removal of the progress dialog and the failure toast are
            // posted rather than done inside this callback.
            final AudioItem pending = this.trackInfoItem;
            if (pending == null) {
                if (this.handler != null) {
                    this.handler.post(new Podcast_1607890257_004ad12076_TrackInfoFailedToast(this));
                }

                return;
            }

            // Live streams get server metadata unless their uri is lastBadHtml. In that case the
            // item is shown at once with StreamInfo.empty(), which gives just the title and
            // description.
            if (pending.trackType.isLiveStream()) {
                if (this.isNewHtml(pending.uri)) {
                    this.trackInfoItem = pending;
                    MetadataTask metadataTask = new MetadataTask(new Podcast_1607890257_004ad12076_StreamInfoListener(this, pending));
                    this.trackInfoTask = metadataTask;
                    metadataTask.execute(new String[]{pending.uri});
                } else {
                    this.showTrackInfo(pending, StreamInfo.empty());
                }
            } else {
                this.trackInfoItem = pending;
                TrackInfoCallback infoListener = new Podcast_1607890257_004ad12076_TrackInfoCallback(this, pending);
                // Assets are read from the APK. The path is the playlist folder, a slash and the
                // uri, so folder pod and uri ep1.mp3 give pod/ep1.mp3; a null or empty folder
                // leaves the uri alone.
                if (pending.isAsset()) {
                    AssetInfoTask assetTask = new AssetInfoTask(infoListener);
                    this.trackInfoTask = assetTask;

                    try {
                        String uri = pending.uri;
                        String folder = this.playlist.folder;
                        String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        assetTask.execute(new AssetFileDescriptor[]{this.getAssets().openFd(path)});
                    } catch (IOException e) {
                        e.printStackTrace();
                        this.trackInfoTask = null;
                        this.trackInfoItem = null;
                        if (this.handler != null) {
                            this.handler.post(new Podcast_1607890257_004ad12076_ShowItemInfoRunnable(this, pending));
                        }
                    }
                } else {
                    // Other items are fetched by uri with UrlInfoTask; results for both kinds go
                    // to the TrackInfoCallback built above.
                    UrlInfoTask urlTask = new UrlInfoTask(infoListener);
                    this.trackInfoTask = urlTask;
                    urlTask.execute(new String[]{pending.uri});
                }
            }
        }

    }

    /**
     * Shows the go-to-current-track entry only under the same condition its action checks.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            boolean visible = false;
            if (this.playlist != null && this.audioService != null) {
                boolean isRunningCurrent = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                int index = this.playlist.getCurrentIndex();
                if (isRunningCurrent && index != -1) {
                    visible = true;
                }
            }

            item.setVisible(visible);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Codes 1, 2 and 3 carry on to setRingtone with preset types 1, 2 and 4 when the first result
     * is a grant; a denial or an empty result does nothing. The pending pair is reset after every
     * result, including codes passed to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setRingtone(this.pendingTrackIndex, 1);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setRingtone(this.pendingTrackIndex, 2);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setRingtone(this.pendingTrackIndex, 4);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        this.pendingRequestCode = -1;
        this.pendingTrackIndex = -1;
    }

    /**
     * For an expandable list, the manager's saved status decides: EXPANDED expands again, SAVED
     * reloads with a 24-hour max age, and any other status leaves the list as it is.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            AdManager.onActivityRestart();
            PlaylistStatus status = Podcast_1607890257_004ad12076_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                this.loadPlaylist(86400000L);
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
        this.retainedInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves everything onCreate reads back. The item is saved only during a fetch, and the
     * dialog's scroll offset is read from the live view only while the info dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", this.trackInfoItem);
        }

        outState.putString("LastBad7Html", this.lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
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
        outState.putBoolean("StartProgressWhenActionReady", this.progressShowing);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    /**
     * Runs each time the activity becomes visible. The cache service is started and then bound, so
     * as a started service it keeps running after onStop unbinds; when it is already bound, its
     * cache files are set again instead. The four receivers are registered only when absent,
     * matching onStop, which unregisters them and sets them to null.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.streamMode = PodcastPreferences.getPlayerType(this);
        if (!this.audioBound && !this.audioBinding) {
            this.audioBinding = true;
            // Bound with BIND_AUTO_CREATE but not started here, so this binding alone does not
            // keep the service alive after an unbind; playTrack and the control intents start it.
            Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
            this.bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (!this.cacheBound && !this.cacheBinding) {
            this.cacheBinding = true;
            Intent intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.START", null, this.getApplicationContext(), AudioCacheService.class);
            this.startService(intent);
            this.bindService(intent, this.cacheServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (this.cacheBound && this.audioCacheService != null) {
            this.audioCacheService.setCurrentFile("audio_cache.dat");
            this.audioCacheService.preload("Podcast_1607890257_004ad12076_cache.dat");
        }

        // Cache broadcasts cover download results, status changes, deletes, cache file loads,
        // cancels and errors, all delivered within this app through LocalBroadcastManager.
        if (this.cacheReceiver == null) {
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
                this.localBroadcastManager.registerReceiver(this.cacheReceiver, filter);
            }
        }

        if (this.audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142262.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new AudioServiceReceiver();
            if (this.audioServiceReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.audioServiceReceiver, filter);
            }
        }

        if (this.ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev22397.app142262.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new SetRingtoneReceiver();
            if (this.ringtoneReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.ringtoneReceiver, filter);
            }
        }

        if (this.playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.Podcast_1607890257_004ad12076.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev22397.app142262.Podcast_1607890257_004ad12076.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev22397.app142262.Podcast_1607890257_004ad12076.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev22397.app142262.Podcast_1607890257_004ad12076.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev22397.app142262.Podcast_1607890257_004ad12076.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new PlaylistManagerReceiver();
            if (this.playlistManagerReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.playlistManagerReceiver, filter);
            }
        }

    }

    /**
     * Undoes onStart. The playlist is saved first, unless the manager is still saving or
     * expanding. The cached title and seek bar views are dropped so the next start looks them up
     * again.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Podcast_1607890257_004ad12076_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }

        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }

        if (this.audioBound || this.audioBinding) {
            this.unbindService(this.audioServiceConnection);
            this.audioBound = false;
            this.audioBinding = false;
        }

        // The adapter stops reading from the cache service before the service is unbound.
        EpisodeAdapter adapter = (EpisodeAdapter)this.recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setCacheSnapshot(null);
        }

        // The save request goes out while audioCacheService still holds the service, before it is
        // unbound and set to null.
        AudioCacheService.requestSave(this, this.audioCacheService);
        if (this.cacheBound || this.cacheBinding) {
            this.unbindService(this.cacheServiceConnection);
            this.cacheBound = false;
            this.cacheBinding = false;
            this.audioCacheService = null;
        }

        if (this.cacheReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.cacheReceiver);
            this.cacheReceiver = null;
        }

        if (this.audioServiceReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }

        if (this.ringtoneReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }

        if (this.playlistManagerReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }

        this.titleView = null;
        this.seekBar = null;
        this.stopRefreshSpinner();
    }

    /**
     * A color of -1 leaves toolbarSwatch as it was.
     */
    @Override
    protected void onToolbarSwatchReady(int color, int textColor) {
        if (color != -1) {
            this.toolbarSwatch = color;
        }

    }

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.audio_main);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Reacts to cache broadcasts. A status change redraws the rows, a delete of an item in this
     * list shows a toast, a load of the shared or this activity's cache file triggers a sync and
     * redraw, and an error shows its message.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView.Adapter adapter = Podcast_1607890257_004ad12076.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                String fromUri;
                if (!"com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED".equals(action) && !"com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                    if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED".equals(action)) {
                        fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                        if (fromUri != null && fromUri.length() > 0 && Podcast_1607890257_004ad12076.this.playlist != null && Podcast_1607890257_004ad12076.this.playlist.indexOfUri(fromUri) != -1) {
                            Toast.makeText(Podcast_1607890257_004ad12076.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                        }
                    } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED".equals(action)) {
                        String filePath = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILENAME");
                        // Only the two cache files this activity uses trigger a sync; loads of any
                        // other file are ignored.
                        if (filePath != null && (filePath.equals("audio_cache.dat") || filePath.equals("Podcast_1607890257_004ad12076_cache.dat"))) {
                            Podcast_1607890257_004ad12076.this.startCacheSync();
                            RecyclerView.Adapter adapter = Podcast_1607890257_004ad12076.this.recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } else if (!"com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED".equals(action) && "com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR".equals(action)) {
                        fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
                        if (fromUri != null && fromUri.length() > 0) {
                            Toast.makeText(Podcast_1607890257_004ad12076.this, fromUri, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                    if (fromUri != null && fromUri.length() > 0 && Podcast_1607890257_004ad12076.this.playlist != null) {
                        Podcast_1607890257_004ad12076.this.playlist.indexOfUri(fromUri);
                    }
                }
            }

        }
    }

    /**
     * Ignores every broadcast while the service runs another playlist. A state change redraws the
     * rows, a position change moves the seek bar and the time label, and an error message goes to
     * the title view.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!Podcast_1607890257_004ad12076.this.isPlayingCurrentPlaylist()) {
                return;
            }

            if ("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev22397.app142262.extra.STATE");
                intent.getIntExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 0);
                RecyclerView.Adapter adapter = Podcast_1607890257_004ad12076.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                int position;
                if ("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED".equals(action)) {
                    if (Podcast_1607890257_004ad12076.this.seekBar != null) {
                        position = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.SEEK_POSITION", 0);
                        Podcast_1607890257_004ad12076.this.seekBar.setProgress(position);
                        Podcast_1607890257_004ad12076.this.setCurrentTimeText(TimeFormatter.format(position));
                    }
                } else {
                    if ("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                        return;
                    }

                    if (!"com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED".equals(action) && "com.mivorio.dev22397.app142262.broadcast.ERROR".equals(action)) {
                        String message = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
                        if (message != null) {
                            Podcast_1607890257_004ad12076.this.setStatusText(message);
                        }
                    }
                }
            }

        }
    }

    // Brings the cache states in line with the files on disk and the track now playing.
    final class CacheSyncTask extends AsyncTask {
        public CacheSyncTask() {
        }

        /**
         * Runs off the main thread. The activity's cache service and playlist are read once into
         * locals, so the loop works on one pair even if those fields change; the audio service
         * field is read again each time it is used.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            boolean changed = false;
            AudioCacheService cacheService = Podcast_1607890257_004ad12076.this.audioCacheService;
            Playlist currentList = Podcast_1607890257_004ad12076.this.playlist;
            // With the audio service present, the loop also corrects playing and streaming states;
            // without it, only pinned flags and downloaded states are checked against the files on
            // disk.
            if (currentList != null && cacheService != null) {
                // Both flags test the same storage condition: one guards the file checks, the
                // other guards requeueing QUEUED downloads.
                boolean storageReady = StorageUtils.isExternalStorageAvailable();
                boolean resumeDownloads = StorageUtils.isExternalStorageAvailable();
                if (Podcast_1607890257_004ad12076.this.audioService != null) {
                    boolean isRunningCurrent = currentList.isSamePlaylist(Podcast_1607890257_004ad12076.this.audioService.getPlaylist());
                    // When another list is running, nowPlaying is AudioItem.empty(), so no row
                    // matches it.
                    AudioItem nowPlaying = isRunningCurrent ? Podcast_1607890257_004ad12076.this.audioService.getCurrentItem() : AudioItem.empty();
                    int length = currentList.size();

                    for(int i = 0; i < length && !this.isCancelled(); ++i) {
                        AudioItem item = currentList.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isNowPlaying = item.isSameAs(nowPlaying);
                            if (cacheService.containsItem(uri)) {
                                CacheItem cacheItem = cacheService.getCacheItem(uri);
                                // A pinned item whose file is missing, or whose storage is
                                // unavailable, is unpinned. A downloaded item that is not pinned
                                // is pinned when its file exists; otherwise its state drops to
                                // NONE.
                                if (cacheItem.pinned) {
                                    boolean fileOnExternal = false;
                                    if (storageReady && cacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                        fileOnExternal = new File(cacheService.getFilePath(cacheItem.fileName)).exists();
                                    }

                                    if (!fileOnExternal) {
                                        cacheService.setPinned(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean fileOnExternal = false;
                                    if (storageReady && cacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                        fileOnExternal = new File(cacheService.getFilePath(cacheItem.fileName)).exists();
                                    }

                                    if (fileOnExternal) {
                                        cacheService.setPinned(uri, true);
                                    } else {
                                        cacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }

                                    changed = true;
                                }

                                CacheItem.CacheState state = cacheItem.state;
                                // QUEUED downloads of remote, non-live items are queued again when
                                // storage is available. A row left PLAYING or STREAMING that is
                                // not the service's current item is set to STOPPED.
                                if (resumeDownloads && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isRemote() && !item.trackType.isLiveStream()) {
                                        cacheService.queueDownload(item.uri, false);
                                    }
                                } else if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) {
                                    if (!isRunningCurrent || !isNowPlaying) {
                                        cacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                        changed = true;
                                    }
                                }
                            }

                            // The current item is set to STREAMING or PLAYING while the service
                            // plays, or to PAUSED while it is paused. Example: with three rows,
                            // the service streaming row 1 and row 2 still marked PLAYING, row 2
                            // becomes STOPPED and row 1 STREAMING. changed is then true, so
                            // onPostExecute redraws.
                            if (isRunningCurrent && isNowPlaying) {
                                if (Podcast_1607890257_004ad12076.this.audioService.isPlaying()) {
                                    if (Podcast_1607890257_004ad12076.this.audioService.isStreaming()) {
                                        cacheService.setState(uri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        cacheService.setState(uri, CacheItem.CacheState.PLAYING);
                                    }

                                    changed = true;
                                } else if (Podcast_1607890257_004ad12076.this.audioService.isPaused()) {
                                    cacheService.setState(uri, CacheItem.CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    int length = currentList.size();

                    for(int i = 0; i < length && !this.isCancelled(); ++i) {
                        AudioItem item = currentList.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            if (cacheService.containsItem(uri)) {
                                CacheItem cacheItem = cacheService.getCacheItem(uri);
                                if (cacheItem.pinned) {
                                    boolean fileOnExternal = false;
                                    if (storageReady && cacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                        fileOnExternal = new File(cacheService.getFilePath(cacheItem.fileName)).exists();
                                    }

                                    // In this loop a row counts as changed only when its pin or
                                    // state was corrected; continue skips rows that needed
                                    // nothing.
                                    if (!fileOnExternal) {
                                        cacheService.setPinned(uri, false);
                                    } else {
                                        continue;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean fileOnExternal = false;
                                    if (storageReady && cacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                        fileOnExternal = new File(cacheService.getFilePath(cacheItem.fileName)).exists();
                                    }

                                    if (fileOnExternal) {
                                        cacheService.setPinned(uri, true);
                                    } else {
                                        cacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                } else {
                                    continue;
                                }

                                changed = true;
                            }
                        }
                    }
                }
            } else if (Podcast_1607890257_004ad12076.this.playlist != null) {
                AudioCacheService service = Podcast_1607890257_004ad12076.this.audioCacheService;
            }

            // Autoboxed to Boolean for onPostExecute.
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * Runs on the main thread and redraws only when the task was not cancelled and something
         * changed.
         */
        @Override
        protected final void onPostExecute(Object result) {
            boolean changedFlag = (Boolean)result;
            if (!this.isCancelled() && changedFlag && Podcast_1607890257_004ad12076.this.recyclerView != null) {
                RecyclerView.Adapter adapter = Podcast_1607890257_004ad12076.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

        }
    }

    /**
     * LOADED and EXPANDED both adopt the manager's current playlist, take the shown playlist's
     * repeat mode (OFF when there is none yet) and the current play order, hand the list to the
     * service and refresh the rows. Only LOADED saves it back. NOT_LOADED falls back to expanding
     * from resources.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app142262.Podcast_1607890257_004ad12076.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // samePlaylist is computed against the list shown before the replacement: it is
                // true when the service has no list or runs the same one. attachPlaylist maps the
                // service's current track into the new list before refreshList redraws it and
                // settles auto-play.
                boolean samePlaylist = Podcast_1607890257_004ad12076.this.audioService != null && (Podcast_1607890257_004ad12076.this.audioService.getPlaylist() == null || Podcast_1607890257_004ad12076.this.audioService.getPlaylist().isSamePlaylist(Podcast_1607890257_004ad12076.this.playlist));
                Playlist.RepeatMode repeatMode = Podcast_1607890257_004ad12076.this.playlist != null && Podcast_1607890257_004ad12076.this.playlist.repeatMode != null ? Podcast_1607890257_004ad12076.this.playlist.repeatMode : Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = Podcast_1607890257_004ad12076.this.getPlayOrder();
                Playlist loadedList = Podcast_1607890257_004ad12076_PlaylistManager.getCurrentPlaylist();
                if (loadedList != null) {
                    Podcast_1607890257_004ad12076.this.playlist = loadedList;
                    Podcast_1607890257_004ad12076.this.playlist.repeatMode = repeatMode;
                    Podcast_1607890257_004ad12076.this.playlist.shuffleMode = shuffleMode;
                    Podcast_1607890257_004ad12076.this.attachPlaylist(Podcast_1607890257_004ad12076.this.playlist);
                    Podcast_1607890257_004ad12076.this.refreshList();
                    Podcast_1607890257_004ad12076.this.savePlaylist();
                    // A service that had no list, or had this same playlist, is then pointed at
                    // the new instance, even when attachPlaylist mapped no index.
                    if (samePlaylist) {
                        Podcast_1607890257_004ad12076.this.audioService.setPlaylist(Podcast_1607890257_004ad12076.this.playlist);
                        Podcast_1607890257_004ad12076.this.audioService.playerType = 2;
                    }

                    Podcast_1607890257_004ad12076.this.supportInvalidateOptionsMenu();
                }
            } else if ("com.mivorio.dev22397.app142262.Podcast_1607890257_004ad12076.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // With no saved list to load, the list is expanded from the resource arrays
                // instead.
                Podcast_1607890257_004ad12076.this.expandPlaylist();
            } else {
                boolean samePlaylist;
                Playlist.RepeatMode repeatMode;
                Playlist.ShuffleMode shuffleMode;
                Playlist loadedList;
                if ("com.mivorio.dev22397.app142262.Podcast_1607890257_004ad12076.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                    samePlaylist = Podcast_1607890257_004ad12076.this.audioService != null && (Podcast_1607890257_004ad12076.this.audioService.getPlaylist() == null || Podcast_1607890257_004ad12076.this.audioService.getPlaylist().isSamePlaylist(Podcast_1607890257_004ad12076.this.playlist));
                    repeatMode = Podcast_1607890257_004ad12076.this.playlist != null && Podcast_1607890257_004ad12076.this.playlist.repeatMode != null ? Podcast_1607890257_004ad12076.this.playlist.repeatMode : Playlist.RepeatMode.OFF;
                    shuffleMode = Podcast_1607890257_004ad12076.this.getPlayOrder();
                    loadedList = Podcast_1607890257_004ad12076_PlaylistManager.getCurrentPlaylist();
                    if (loadedList != null) {
                        Podcast_1607890257_004ad12076.this.playlist = loadedList;
                        Podcast_1607890257_004ad12076.this.playlist.repeatMode = repeatMode;
                        Podcast_1607890257_004ad12076.this.playlist.shuffleMode = shuffleMode;
                        Podcast_1607890257_004ad12076.this.attachPlaylist(Podcast_1607890257_004ad12076.this.playlist);
                        Podcast_1607890257_004ad12076.this.refreshList();
                        if (samePlaylist) {
                            Podcast_1607890257_004ad12076.this.audioService.setPlaylist(Podcast_1607890257_004ad12076.this.playlist);
                            Podcast_1607890257_004ad12076.this.audioService.playerType = 2;
                        }

                        Podcast_1607890257_004ad12076.this.supportInvalidateOptionsMenu();
                    }

                    Podcast_1607890257_004ad12076.this.stopRefreshSpinner();
                } else if (!"com.mivorio.dev22397.app142262.Podcast_1607890257_004ad12076.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                    // PlaylistStatus.valueOf throws IllegalArgumentException for a name it does
                    // not know. Only ERROR_EXPANDING stops the spinner; other statuses are
                    // ignored.
                    if ("com.mivorio.dev22397.app142262.Podcast_1607890257_004ad12076.PlaylistManager.broadcast.ERROR".equals(action)) {
                        String statusString = intent.getStringExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.STATUS");
                        if (statusString != null) {
                            PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                            switch(status) {
                                case ERROR_EXPANDING:
                                    Podcast_1607890257_004ad12076.this.stopRefreshSpinner();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Registered in onStart for the ringtone service's RINGTONE_SET and ERROR broadcasts, and
     * unregistered in onStop.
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
}
