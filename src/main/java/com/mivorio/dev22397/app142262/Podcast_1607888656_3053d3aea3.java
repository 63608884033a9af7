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
import android.graphics.Color;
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
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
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
 * Audio main (track list) activity
 */

@SuppressWarnings({"ConstantConditions", "FieldCanBeLocal", "WeakerAccess", "PointlessBooleanExpression", "ObjectEquality"})
public class Podcast_1607888656_3053d3aea3 extends MivorioActivity
    implements
        View.OnClickListener,
        EpisodeAdapter.ItemClickListener,
        EpisodeAdapter.ContextMenuListener {

    // Obtained in onCreate; every receiver registered in onStart and removed in onStop goes
    // through this manager, so only broadcasts sent locally within the app reach them.
    private LocalBroadcastManager broadcastManager;
    // Set only when the options menu keeps the refresh item; while it is null, showRefreshProgress
    // cannot show progress and records the request in progressWhenActionReady instead.
    private MenuItem refreshMenuItem;

    // list state
    protected RecyclerView recyclerView;
    // Also read by saveListState and restoreScrollPosition, which persist and reapply the first
    // fully visible row.
    protected LinearLayoutManager layoutManager;

    // -1 means not yet assigned; onCreate fills it from AppHelper.getActivityIndex, and the share
    // actions use it to fetch the activity title when no track label can be built.
    int listId = -1;

    // services
    private AudioService audioService;
    // Non-null exactly while registered: onStart registers only when it is null and onStop
    // unregisters and clears it, which keeps a second onStart from registering a duplicate
    // receiver.
    private AudioServiceReceiver audioServiceReceiver;
    // Set by the connection callback once the service is attached; cleared by onStop and
    // onServiceDisconnected.
    private boolean audioBound = false;
    // Set before bindService so a second onStart arriving before onServiceConnected does not bind
    // again; onStop unbinds when either this or audioBound is set.
    private boolean audioBindRequested = false;
    private AudioCacheService cacheService;
    private AudioCacheServiceReceiver cacheServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    // Ringtone kind waiting on a permission: 1 ringtone, 2 notification, 3 alarm; -1 means nothing
    // is pending.
    private int pendingRequestCode = -1;
    // Playlist index of the track waiting on that permission, -1 when none; both fields are read
    // back after the settings screen (request 50) or the permission prompt returns, and reset to
    // -1 afterwards.
    private int pendingTrackIndex = -1;

    // playlist (and its snapshot of download state)
    private Playlist playlist;
    private CacheSnapshot cacheSession;
    // Refreshed from PodcastPreferences at every onStart.
    private PlayerType audioSource = PlayerType.STREAM;
    // One reused Toast, created lazily in showToast, so a new message replaces the text of the
    // previous one instead of queueing another toast.
    private Toast toast = null;

    // progress bar and other progress indicators
    private String statusText;
    private SeekBar progressBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    // True when refresh progress was asked for before the refresh menu item existed;
    // onCreateOptionsMenu then starts the progress as soon as it finds the item.
    private boolean progressWhenActionReady;

    // async tasks and dialogs
    private CacheSyncTask cacheSyncTask;
    // Whether the track-info dialog (id 2) is open; its OK and cancel listeners clear it, and it
    // is saved in and restored from the bundle.
    boolean showingTrackInfo;
    private View trackInfoView;
    // Vertical offset of the info dialog's scroll view: captured in onSaveInstanceState, reapplied
    // in onPrepareDialog and reset to 0 whenever fresh info is shown.
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    // Track whose info is being fetched while the progress dialog (id 3) shows; a non-null value
    // restored from the bundle counts as showing track info in onCreate.
    AudioItem pendingItem;
    // The running info fetch; cancelled and cleared when the progress dialog is cancelled and in
    // onDestroy.
    TrackInfoTask trackInfoTask;
    // A stream uri: isNewBadHtml returns false only for this exact uri, and dialog 3 then skips
    // the metadata fetch for it. volatile, so a read on any thread sees the latest write.
    volatile String lastBadHtml;

    // app configuration settings and user interface options
    private static boolean cacheActionsEnabled = true;
    // These three flags gate context groups 1, 2 and 3 in onContextItemSelected; while a flag is
    // false, choosing that group does nothing.
    private boolean canSetRingtone = false;
    private boolean canSetNotification = false;
    private boolean canSetAlarm = false;
    // shareEnabled gates the share entry in the context menu and its handler; shareMenuEnabled
    // decides whether the options-menu share item is kept and pinned to the toolbar or removed.
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    private int swatchColor = -536870913;
    private int swatchTextColor = -536870913;
    // Set by onToolbarSwatchReady whenever the reported fallback color is not white.
    private int toolbarColor;

    // flags for activity lifecycle, lists, and playlists
    private boolean playlistExpandable;
    // When true, the next refreshList or audio-service connection plays track 0; onCreate resets
    // it to false.
    private boolean autoPlayPending;
    // Whether the options menu keeps the refresh item; set to true whenever the playlist turns out
    // to be expandable.
    private boolean needRefreshAction;
    // True from onRetainCustomNonConfigurationInstance until the next onPause clears it.
    private boolean retainedForConfigChange;

    // blinking time indicator
    private boolean timeBlinkVisible = false;
    // Created on the thread that constructs the activity, which is the main thread, so runnables
    // posted here from fetch callbacks touch dialogs and views on the UI thread.
    private final Handler handler = new Handler();
    // Each run flips currentTimeView between visible and invisible, so runs repeated by BlinkTimer
    // make the time text blink; it does nothing until that view has been looked up.
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(timeBlinkVisible ? View.VISIBLE : View.INVISIBLE);
                timeBlinkVisible = !timeBlinkVisible;
            }
        }
    });

    // updates the seek bar and time text once a second while playing
    private Runnable progressUpdater = new Runnable() {
        // Reads the service position once; a position of -1 sets the bar to -1 and shows "0:00",
        // any other value shows the formatted time.
        @Override
        public void run() {
            if (audioService != null) {
                if (progressBar != null) {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        progressBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        progressBar.setProgress(position);
                        setCurrentTimeText("0:00");
                    }
                    // Reposts itself every 1000 ms only while the service reports playing, so the
                    // loop ends by itself on pause or stop and must be posted again to restart.
                    if (audioService.isPlaying()) {
                        progressBar.postDelayed(Podcast_1607888656_3053d3aea3.this.progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    private boolean cacheBound;
    private boolean cacheBindRequested;
    private int displayRotation = -1;
    private int autoPlayIndex = -1;
    private static MivorioActivity.ActivityHelper parentReachability = new MivorioActivity.ActivityHelper();

    // Restores dialog and status state from the bundle, then builds the playlist inline or starts
    // an asynchronous load whose result arrives as a broadcast once onStart has registered the
    // receiver.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Podcast_1607888656_3053d3aea3_activity_title);

        /* recycler view (for list), including fixed size setting and layout manager */
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Promises RecyclerView that adapter changes never resize the list view itself, so
        // notifyDataSetChanged calls elsewhere do not relayout the container.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Keeps a value already assigned; only the initial -1 triggers the lookup.
        if (listId == -1) {
            listId = AppHelper.getActivityIndex(this);
        }

        // This local flag differs from the field: it also becomes true when a pending fetch item
        // was restored, and together with the field it chooses the load age limit below.
        boolean showingTrackInfo = false;

        if (savedInstanceState != null) {

            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = showingTrackInfo;

            // Bundle keys must match onSaveInstanceState exactly, "LastBad7Html" included; a
            // mismatch on either side silently loses the value.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A restored pendingItem means the progress dialog was open when the activity was
            // recreated, so info counts as showing.
            if (pendingItem != null) {
                showingTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            // Defaults to 0 when the key is absent, for example when the dialog was closed at save
            // time.
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            // Puts a restored status or error message back into the track title view.
            if (statusText != null) {
                setStatusText(statusText);
            }

            // These three flags are restored here and, on the path where the manager is busy, the
            // expandable flag is not recomputed after recreation.
            progressWhenActionReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        /* get intent fields */
        Intent intent = this.getIntent();
        if (intent != null) {
            // Index to play once both a playlist and a bound service exist; -1 when the extra is
            // absent, which disables autoplay.
            autoPlayIndex = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        // Only autoPlayIndex can trigger playback after creation.
        autoPlayPending = false;

        /* create or load playlist */
        if (!Podcast_1607888656_3053d3aea3_PlaylistManager.isLoadingOrExpanding(this)) {
            // Reached only when the manager is neither loading nor expanding; an expandable
            // resource set means the manager service builds the list rather than this method.
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1607888656_3053d3aea3_track_types, R.array.Podcast_1607888656_3053d3aea3_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Example: with no info dialog shown and none restored, the load gets a max age of
                // 86400000 ms (24 hours); otherwise it gets 0.
                long maxAge = !this.showingTrackInfo && !showingTrackInfo ?
                        86400000L : 0L;
                this.loadPlaylist(maxAge);
            } else {
                // Non-expandable path: the playlist is built synchronously from four parallel
                // resource arrays, using the same id, source, modes and item class that
                // startPlaylistExpand sets.
                Playlist.PlaylistBuilder expander = new Playlist.PlaylistBuilder(this);
                expander.id = "Podcast_1607888656_3053d3aea3/podcast_playlist_30";
                Playlist.PlaylistBuilder filled = expander.withResources(this,
                            R.array.Podcast_1607888656_3053d3aea3_track_files,
                            R.array.Podcast_1607888656_3053d3aea3_track_titles,
                            R.array.Podcast_1607888656_3053d3aea3_track_descriptions,
                            R.array.Podcast_1607888656_3053d3aea3_track_types);
                filled.source = Playlist.PlaylistSource.MANUAL;
                filled.shuffleMode = this.getPlaybackOrder();
                filled.repeatMode = Playlist.RepeatMode.OFF;
                filled.itemClassName = "com.mivorio.dev22397.app142262.Podcast_1607888656_3053d3aea3_Episode";
                // refreshList creates the adapter; the audio service is normally not bound yet
                // here, so autoplay waits for onServiceConnected.
                this.playlist = filled.build();
                this.refreshList();
            }
        } else {
            // On a fresh start the flags are recomputed from the resources; after recreation they
            // keep the bundle values.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1607888656_3053d3aea3_track_types, R.array.Podcast_1607888656_3053d3aea3_track_files);
            }
            // The menu does not exist yet, so this only sets progressWhenActionReady and
            // onCreateOptionsMenu starts the progress later.
            if (Podcast_1607888656_3053d3aea3_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // hardware buttons etc. change media volume, not some app-specific volume setting
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // load banner ad
        findViewById(R.id.contentAdLayout);
        // Same ad load as onDelayedAdLoad.
        AdManager.loadAd();

        // get window for screen
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            // Stays -1 when the window manager reports no default display.
            displayRotation = display.getRotation();
        }
    }

    // On returning from the stopped state, an expandable playlist is refreshed from the manager's
    // persisted status: EXPANDED starts a new expansion, SAVED reloads with a 24-hour age limit,
    // and any other status leaves the list as it is.
    @Override
    protected void onRestart() {
        super.onRestart();
        // check for expanded/saved playlist
        if (playlistExpandable) {
            AdManager.onActivityRestart();
            PlaylistStatus status = Podcast_1607888656_3053d3aea3_PlaylistManager.readStatus(this);
            // The return keeps the SAVED check from also running after an expansion has been
            // started.
            if (status == PlaylistStatus.EXPANDED) {
                this.startPlaylistExpand();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                this.loadPlaylist(86400000L);
            }
        }
    }

    // Binds both services and registers the four receivers, each guarded so a repeated onStart
    // without an onStop in between does not bind or register twice.
    @Override
    public void onStart() {
        super.onStart();

        // Read again on each start so preference changes made elsewhere take effect on return.
        audioSource = PodcastPreferences.getPlayerType(this);
        // bind to the audio service
        if (!audioBound && !audioBindRequested) {
            audioBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.START", null, this, AudioService.class);
            // Player type 2 is the same value assigned to audioService.playerType everywhere in
            // this class.
            intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // bind to the audio cache service
        if (!cacheBound && !cacheBindRequested) {
            cacheBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            // Starting the service before binding keeps it running on its own after onStop
            // unbinds, since a started service lives until it is stopped.
            startService(intent);
            bindService(intent, cacheConnection, Context.BIND_IMPORTANT | Context.BIND_AUTO_CREATE);
        } else if (cacheBound){
            if (cacheService != null) {
                cacheService.setCurrentFile("audio_cache.dat");
                cacheService.preload("Podcast_1607888656_3053d3aea3_cache.dat");
            }
        }

        // register for broadcasts from audio cache
        if (cacheServiceReceiver == null) {
            // The cache receiver handles seven actions; its onReceive compares each action string,
            // so a new action needs a filter entry here and a branch there.
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR");
            // The default category is added to every filter, so broadcasts carrying other
            // categories only will not match.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheServiceReceiver = new AudioCacheServiceReceiver();
            broadcastManager.registerReceiver(cacheServiceReceiver, filter);
        }
        // register for broadcasts from audio player
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142262.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            broadcastManager.registerReceiver(audioServiceReceiver, filter);
        }
        // register for broadcasts from setting ringtones
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev22397.app142262.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            broadcastManager.registerReceiver(ringtoneReceiver, filter);
        }
        // register for broadcasts from playlist manager
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.Podcast_1607888656_3053d3aea3.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev22397.app142262.Podcast_1607888656_3053d3aea3.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev22397.app142262.Podcast_1607888656_3053d3aea3.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev22397.app142262.Podcast_1607888656_3053d3aea3.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev22397.app142262.Podcast_1607888656_3053d3aea3.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            broadcastManager.registerReceiver(playlistManagerReceiver, filter);
        }
    }

    // Tears down in order: save the playlist, cancel the sync task, unbind audio, detach the cache
    // snapshot from the adapter, save and unbind the cache service, unregister the receivers and
    // stop the refresh progress.
    @Override
    public void onStop() {
        super.onStop();

        // save playlist unless the playlist manager is already saving or expanding it
        if (playlistExpandable) {
            // Skipped while the manager is already saving or expanding; an expansion started here
            // asks it to save afterwards.
            if (!Podcast_1607888656_3053d3aea3_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        // stop pending cache sync task (if it's still running)
        if (cacheSyncTask != null) {
            // Cancelling with interruption stops the loop in doInBackground at its next
            // isCancelled check and suppresses onPostExecute's redraw.
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // unbind audio service
        if (audioBound || audioBindRequested) {
            // Unbinding when only a bind was requested also cancels a connection still in
            // progress.
            unbindService(audioConnection);
            audioBound = false;
            audioBindRequested = false;
        }
        // detach cache snapshot from list adapter
        EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
        // The adapter must not read the cache service after it is unbound; onServiceConnected
        // attaches it again.
        if (adapter != null) {
            adapter.setCacheSnapshot(null);
        }
        // clean up and unbind cache service
        AudioCacheService.requestSave(this, cacheService);
        // The request to save is made while cacheService is still set; it is cleared only after
        // unbinding.
        if (cacheBound || cacheBindRequested) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBindRequested = false;
            cacheService = null;
        }
        // unregister for broadcasts from cache service
        if (cacheServiceReceiver != null) {
            broadcastManager.unregisterReceiver(cacheServiceReceiver);
            cacheServiceReceiver = null;
        }
        // unregister for broadcasts from audio service
        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        // unregister for broadcasts from setting ringtones
        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        // unregister for broadcasts from playlist manager
        if (playlistManagerReceiver != null) {
            broadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // don't leave references to views we may not be able to trust
        trackTitleView = null;
        progressBar = null;
        // make sure ActionBar progress indicator doesn't run forever
        hideRefreshProgress();
    }

    // Persists the list scroll position and player state on every pause so restoreScrollPosition
    // can reapply them.
    @Override
    public void onPause() {
        super.onPause();
        saveListState();
        // Any retain signalled before this pause no longer applies.
        retainedForConfigChange = false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // Marks that the activity is being kept across a configuration change; the value returned
    // comes from the superclass.
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainedForConfigChange = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    // A white fallback leaves toolbarColor at its previous value.
    @Override
    protected void onToolbarSwatchReady(int fallbackColor, int statusBarColor) {
        if (fallbackColor != Color.WHITE) {
            toolbarColor = fallbackColor;
        }
    }

    // The base activity calls this to install the list layout.
    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    // Repeats the banner load from onCreate when the base class signals that a deferred ad load is
    // due.
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        findViewById(R.id.contentAdLayout);
        AdManager.loadAd();
    }

    // Cancels a running info fetch so its callback cannot post dialog work after the activity is
    // gone.
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
    }

    // Writes the dialog, fetch, progress and status state under the keys onCreate reads back.
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Written only when a fetch is in flight; its presence on restore marks the progress
        // dialog as open.
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The scroll offset is captured only while the info dialog is shown; otherwise the key is
        // absent and restores as 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", progressWhenActionReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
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
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        return parentReachability.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Podcast_1607888656_3053d3aea3_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Podcast";
    }

    // Dialog 2 fills the info view from the trackInfo fields; dialog 3 starts the background fetch
    // whose callback later shows dialog 2.
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            // Each of the five sections (artist, album, year, stream, description) has a heading,
            // divider line and text view; a section is shown only when its string is non-empty and
            // is set GONE otherwise, so no empty headings appear.
            case 2: {
                if (showingTrackInfo && trackInfoView != null) {
                    TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        // A null or empty title falls back to R.string.track_has_no_title.
                        titleText.setText((trackInfoTitle != null && trackInfoTitle.length() > 0) ?
                            trackInfoTitle : getString(R.string.track_has_no_title));
                    }
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artistText != null) {
                            artistText.setText(trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (artistText != null) {
                            artistText.setVisibility(View.GONE);
                        }
                    }
                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (albumText != null) {
                            albumText.setText(trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (albumText != null) {
                            albumText.setVisibility(View.GONE);
                        }
                    }
                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (yearText != null) {
                            yearText.setText(trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (yearText != null) {
                            yearText.setVisibility(View.GONE);
                        }
                    }
                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setText(trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setVisibility(View.GONE);
                        }
                    }
                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);
                            // Only a visible description restores the saved scroll offset.
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Posted so the scroll runs after the new description text has
                                // been laid out.
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.GONE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }
            // Chooses the fetch by track type: live streams use MetadataTask unless the uri equals
            // lastBadHtml, assets use AssetInfoTask on a descriptor opened from the APK, and other
            // tracks use UrlInfoTask on the uri.
            case 3: {
                if (pendingItem != null) {
                    if (pendingItem.trackType.isLiveStream()) {
                        // For a uri equal to lastBadHtml, no fetch runs and loadTrackInfoAsync
                        // shows the basic info with StreamInfo.empty().
                        if (isNewBadHtml(pendingItem.uri)) {
                            final AudioItem item = pendingItem;
                            this.pendingItem = item;
                            MetadataTask.Listener callback = new Podcast_1607888656_3053d3aea3_StreamInfoListener(this, item);
                            MetadataTask task = new MetadataTask(callback);
                            trackInfoTask = task;
                            task.execute(new String[] { pendingItem.uri });
                        } else {
                            // stream info is already known to be unavailable; show the basic track info
                            this.loadTrackInfoAsync(pendingItem, StreamInfo.empty());
                        }
                    } else {
                        final AudioItem item = pendingItem;
                        this.pendingItem = item;
                        TrackInfoCallback callback = new Podcast_1607888656_3053d3aea3_TrackInfoCallback(this, item);
                        // Asset and url tasks share one callback type, so both deliver results the
                        // same way.
                        if (pendingItem.isAsset()) {
                            AssetInfoTask task = new AssetInfoTask(callback);
                            trackInfoTask = task;
                            try {
                                String assetPath = pendingItem.uri;
                                String folder = (playlist != null) ? playlist.folder : null;
                                // Example: folder "audio" and uri "ep1.mp3" open "audio/ep1.mp3";
                                // a null or empty folder opens the uri unchanged.
                                if (folder != null && ! "".equals(folder)) {
                                    assetPath = folder + "/" + assetPath;
                                }
                                AssetFileDescriptor afd = getAssets().openFd(assetPath);
                                task.execute(new AssetFileDescriptor[] { afd });
                            } catch (IOException e) {
                                // A failed open clears the fetch state and posts
                                // ShowItemInfoRunnable for the item.
                                e.printStackTrace();
                                trackInfoTask = null;
                                pendingItem = null;
                                if (handler != null) {
                                    handler.post(new Podcast_1607888656_3053d3aea3_ShowItemInfoRunnable(this, item));
                                }
                            }
                        } else {
                            UrlInfoTask task = new UrlInfoTask(callback);
                            trackInfoTask = task;
                            task.execute(new String[] { pendingItem.uri });
                        }
                    }
                } else {
                    // With no pending item, only a failure toast is posted.
                    if (handler != null) {
                        handler.post(new Podcast_1607888656_3053d3aea3_TrackInfoFailedToast(this));
                    }
                }
                break;
            }
        }
    }

    // Creates dialog 2 around an inflated info view kept in trackInfoView for onPrepareDialog, and
    // dialog 3 as an indeterminate progress dialog whose cancel stops the fetch.
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 2: {
                // Inflated once per dialog creation; onPrepareDialog fills this same view each
                // time the dialog is shown.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Both OK and cancel clear the flag, so onSaveInstanceState stops
                                // recording the dialog as open.
                                Podcast_1607888656_3053d3aea3.this.showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                Podcast_1607888656_3053d3aea3.this.showingTrackInfo = false;
                            }
                        })
                        .create();
            }
            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // Cancel only acts while a fetch is running; a dialog cancelled after its
                        // task finished leaves state as it is.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingItem = null;
                            // Removing rather than dismissing makes the next showDialog(3) build a
                            // fresh dialog through onCreateDialog.
                            removeDialog(3);
                        }
                    }
                });
                return progressDialog;
            }
            default: {
                return super.onCreateDialog(id);
            }
        }
    }

    // Inflates the menu, keeps or removes the share and refresh items by the flags, and starts
    // deferred refresh progress once the refresh item exists.
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (shareMenuEnabled) {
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
        // refreshMenuItem is captured here so showRefreshProgress and hideRefreshProgress can
        // expand and collapse its action view.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            // Progress requested before the menu existed starts now.
            if (progressWhenActionReady) {
                showRefreshProgress();
            }
        } else {
            // Without a refresh action the item is gone, so later progress requests are only
            // recorded.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    // The go-to-current item is visible only when the service plays this playlist and the playlist
    // has a current index.
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem gotoItem = menu.findItem(R.id.goto_current_track);
        if (gotoItem != null) {
            boolean isCurrentPlaylist = false;
            int currentIndex = -1;
            if (playlist != null && audioService != null) {
                isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                currentIndex = playlist.getCurrentIndex();
            }
            // Example: service bound on another playlist gives isCurrentPlaylist false and hides
            // the item whatever the index.
            gotoItem.setVisible(isCurrentPlaylist && currentIndex != -1);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    // Intents chosen in the switch are started after it; any item this switch does not handle goes
    // to the superclass.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        Intent intent = null;
        switch (item.getItemId()) {
            case R.id.preferences: {
                intent = new Intent(this, PodcastPreferences.class);
                break;
            }
            case R.id.stop: {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            }
            case R.id.share: {
                // get label and share
                String promo = "";
                // A track known to the service supplies the share text; otherwise the playlist's
                // current item does.
                if(audioService != null && audioService.hasTrack()){
                    String txt = audioService.getNowPlayingText();
                    // Now-playing text equal to R.string.no_track counts as absent.
                    if (txt != null && txt.length() > 0 && ! txt.equals(getString(R.string.no_track))) {
                        promo = getString(R.string.listening_to, txt);
                    }
                    AudioItem song = audioService.getCurrentItem();
                    if(song != null){
                        // Example: now-playing text "Ep 5" and item uri "ep5.mp3" give the
                        // listening_to string for "Ep 5", a space, then "ep5.mp3"; with no usable
                        // text the result is just "ep5.mp3".
                        promo = promo.length() > 0 ? promo + " " : promo;
                        promo += song.uri;
                    }
                } else if (playlist != null)  {
                    // -1 means no current track, which leaves the share text empty.
                    int currentItemId = playlist.getCurrentIndex();
                    if (currentItemId != -1) {
                        promo = buildTrackLabel(playlist.getCurrentItem());
                    }
                }
                // An empty result falls back to the listening_to string formatted with the
                // activity title.
                if (promo.length() == 0) {
                    promo = getString(R.string.listening_to, AppHelper.getActivityTitle(this, listId));
                }
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, promo);
                startActivity(shareIntent);
                break;
            }
            case R.id.goto_current_track: {
                if (playlist != null && audioService != null) {
                    boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    int currentIndex = playlist.getCurrentIndex();
                    // The episode screen opens only for this playlist's current track, and the
                    // manager's shared slot is set so that screen reads the same playlist.
                    if (isCurrentPlaylist && currentIndex != -1) {
                        intent = new Intent(this, com.mivorio.dev22397.app142262.Podcast_1607888656_3053d3aea3_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", currentIndex);
                        Podcast_1607888656_3053d3aea3_PlaylistManager.setCurrentPlaylist(playlist);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                break;
            }
            // Shuffle changes need a playlist; without one, the superclass gets the item.
            case R.id.shuffle_mode_on:{
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                if (playlist != null) {
                    setPlaybackOrder(shuffleMode, null);
                } else {
                    handled = false;
                }
                break;
            }
            case R.id.shuffle_mode_off:{
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                if (playlist != null) {
                    setPlaybackOrder(shuffleMode, null);
                } else {
                    handled = false;
                }
                break;
            }
            case R.id.repeat_mode_off:{
                if (playlist != null) {
                    Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                    setRepeatMode(repeatMode, null);
                } else {
                    handled = false;
                }
                break;
            }
            case R.id.repeat_mode_single:{
                if (playlist != null) {
                    Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(repeatMode, null);
                } else {
                    handled = false;
                }
                break;
            }
            case R.id.repeat_mode_all:{
                if (playlist != null) {
                    Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(repeatMode, null);
                } else {
                    handled = false;
                }
                break;
            }
            // Saves the scroll position before expanding, so refreshList restores it when the
            // expanded playlist arrives.
            case R.id.refresh: {
                saveListState();
                startPlaylistExpand();
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                break;
            }
            default: {
                handled = false;
            }
        }
        // handled false means no case here handled the item, including shuffle and repeat changes
        // with no playlist.
        if (! handled) {
            handled = super.onOptionsItemSelected(item);
        }
        if (intent != null) {
            startActivity(intent);
        }
        return handled;
    }

    // Applies player broadcasts only while the service plays this playlist: state changes redraw
    // the rows, position changes move the seek bar and time text, and errors go to the status
    // text.
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts about another playlist's playback are dropped before the action is
            // checked.
            if (! isPlayingThisPlaylist()) {
                return;
            }
            if ("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev22397.app142262.extra.STATE");
                intent.getIntExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 0);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            if ("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates apply only while progressBar exists.
                if (progressBar != null) {
                    int seekBarPosition = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.SEEK_POSITION", 0);
                    progressBar.setProgress(seekBarPosition);
                    if (currentTimeView == null) {
                        currentTimeView = (TextView) findViewById(R.id.time_current);
                    }
                    if (currentTimeView != null) {
                        currentTimeView.setText(TimeFormatter.format(seekBarPosition));
                    }
                }
                return;
            }
            // Now-playing text and track changes need no work here.
            if ("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                return;
            }
            if ("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED".equals(action)) {
                return;
            }
            // A null error message leaves the status text unchanged.
            if ("com.mivorio.dev22397.app142262.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setStatusText(errorMessage);
                }
            }
        }
    }

    // Handles cache broadcasts: status changes redraw rows, deletion of a track in this playlist
    // shows a toast, loading either of this screen's cache files starts a sync, and errors show a
    // toast.
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // A status change may affect any row, so the whole list is redrawn.
            if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }

            if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (playlist != null) {
                        playlist.indexOfUri(fromUri);
                    }
                }
                return;
            }

            if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (playlist != null) {
                        int index = playlist.indexOfUri(fromUri);
                        // The toast appears only when the deleted uri belongs to this playlist.
                        if (index != -1) {
                            Toast.makeText(Podcast_1607888656_3053d3aea3.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                return;
            }

            // Only the two file names this screen gave the cache service in onStart and
            // onServiceConnected count; a load of any other file is ignored.
            if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED".equals(action)) {
                final String fileName = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILENAME");
                if (fileName != null) {
                    if (fileName.equals("audio_cache.dat") || fileName.equals("Podcast_1607888656_3053d3aea3_cache.dat")) {
                        startCacheSync();

                        // refresh list state if its snapshot was reloaded
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                return;
            }

            if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED".equals(action)) {
                return;
            }

            // Empty or null messages are not shown.
            if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
                if (errorMessage != null && errorMessage.length() > 0) {
                    Toast.makeText(Podcast_1607888656_3053d3aea3.this, errorMessage, Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    // Both registered actions reach this receiver and are ignored.
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ringtone-set and error broadcasts need no handling in this activity
        }
    }

    // LOADED and EXPANDED replace the playlist with the manager's copy while keeping the current
    // repeat and shuffle choices; NOT_LOADED falls back to an expansion; ERROR with
    // ERROR_EXPANDING stops the refresh progress.
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app142262.Podcast_1607888656_3053d3aea3.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // hand the new playlist to the service if it has none or already plays this one
                boolean musicWasPlaying = audioService != null
                    && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                // musicWasPlaying was computed against the old playlist before the swap: true when
                // the service has no playlist or already plays the old one. Repeat comes from the
                // old playlist, OFF when there was none.
                Playlist.RepeatMode desiredRepeatMode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaybackOrder();
                // The manager hands its result over through a shared static slot rather than in
                // the intent.
                Playlist loadedPlaylist = Podcast_1607888656_3053d3aea3_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = desiredRepeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncWithServicePlaylist(playlist);
                    refreshList();
                    // A loaded playlist is saved back at once; the expanded branch skips this
                    // because the expand request asked the manager to save after expanding.
                    savePlaylist();
                    if (musicWasPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();  // menu has repeat and shuffle items which may need updating
                }
                return;
            }
            // A failed or too-old load falls through to building the list again from the resource
            // arrays.
            if ("com.mivorio.dev22397.app142262.Podcast_1607888656_3053d3aea3.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // load failed, so start expanding playlist
                startPlaylistExpand();
                return;
            }
            // Same swap as LOADED, but the refresh progress is hidden even when the manager has no
            // playlist to give.
            if ("com.mivorio.dev22397.app142262.Podcast_1607888656_3053d3aea3.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean musicWasPlaying = audioService != null
                    && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode desiredRepeatMode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaybackOrder();
                Playlist expandedPlaylist = Podcast_1607888656_3053d3aea3_PlaylistManager.getCurrentPlaylist();
                if (expandedPlaylist != null) {
                    playlist = expandedPlaylist;
                    playlist.repeatMode = desiredRepeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncWithServicePlaylist(playlist);
                    refreshList();
                    if (musicWasPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
                hideRefreshProgress();
                return;
            }
            if ("com.mivorio.dev22397.app142262.Podcast_1607888656_3053d3aea3.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                return;
            }
            if ("com.mivorio.dev22397.app142262.Podcast_1607888656_3053d3aea3.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusName = intent.getStringExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    // valueOf throws for a name that is not a PlaylistStatus constant; only
                    // ERROR_EXPANDING is acted on.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_EXPANDING: {
                            hideRefreshProgress();
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
                return;
            }
        }
    }

    // matches the newly loaded playlist to the one the audio service is playing and hands it over
    private void syncWithServicePlaylist(Playlist newPlaylist) {
        // Nothing happens without a bound service or a new playlist; with a service that has no
        // playlist, the new one is handed over directly.
        if (audioService != null && newPlaylist != null) {
            Playlist oldPlaylist = audioService.getPlaylist();
            if (oldPlaylist != null) {
                Playlist.prepare();
                // Callers pass the playlist field itself, so a service playlist equal to it only
                // copies the playback state; a different list that is not the same playlist is not
                // handed over at all.
                if (! oldPlaylist.equals(playlist)) {
                    if (! oldPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // try to match up the new playlist to the current audio service's playlist by index or uri
                    int desiredIndex = oldPlaylist.getCurrentIndex();
                    if (desiredIndex == -1 || ! AudioItem.areSame(oldPlaylist.getItem(desiredIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            desiredIndex = newPlaylist.indexOf(currentItem);
                            if (desiredIndex == -1) {
                                desiredIndex = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            desiredIndex = -1;
                        }
                    }
                    // Only a valid index is applied; a failed lookup leaves the new playlist's
                    // index as it was.
                    if (newPlaylist.isValidIndex(desiredIndex)) {
                        newPlaylist.setCurrentIndex(desiredIndex);
                    }
                }
                // Copies the service's playback state so rows show it and later saves record it.
                newPlaylist.state = audioService.getState();
            }
            // Reached for every non-null service playlist except a different playlist, which
            // returned above.
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 2;
        }
    }

    // Holds the audio service while bound; connecting hands this screen's playlist to the service
    // or adopts the service's copy, then syncs the cache and runs any requested autoplay.
    @SuppressWarnings("ServiceConnectionSetNotCalled")
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder carries a reference to the service, which may come back null; the check
            // below then skips all playlist work.
            audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
            audioBound = true;

            if (playlist != null && audioService != null) {

                Playlist servicePlaylist = audioService.getPlaylist();
                // A service with no playlist or an empty one receives this screen's playlist.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setActive(true);
                } else if (playlist.isSamePlaylist(servicePlaylist)) {
                    // For the same playlist, the screen adopts the service's instance so both work
                    // on one object and index changes show in both.
                    playlist = servicePlaylist;
                    audioService.playerType = 2;
                    audioService.setActive(true);

                    EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }

                // Runs after the playlist is settled so the sync compares the right tracks.
                startCacheSync();

                // autoPlayIndex is consumed once whether or not it plays.
                if (autoPlayIndex >= 0) {
                    // As in the list refresh, it plays only when the service is stopped, or
                    // paused on another playlist.
                    if (audioService.isStopped() || (audioService.isPaused() && !playlist.isSamePlaylist(audioService.getPlaylist()))) {
                        playTrackAt(autoPlayIndex);
                    }
                    autoPlayIndex = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    // A pending autoplay of track 0 plays here without the stopped or paused check
                    // refreshList applies.
                    playTrackAt(0);
                    autoPlayPending = false;
                }
            }

            // The go-to-current item depends on the service's playlist, so the menu is prepared
            // again.
            supportInvalidateOptionsMenu();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Only the flag is cleared; the audioService field keeps its last reference.
            audioBound = false;
        }
    };

    // Holds the cache service while bound, points it at this screen's cache files and links it to
    // the player and the list adapter.
    @SuppressWarnings("ServiceConnectionSetNotCalled")
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // cacheBound is set even when the reference is null, so onStop still unbinds.
            cacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
            cacheBound = true;
            if (cacheService == null) {
                return;
            }

            // The same two files are checked by the LOADED broadcast branch, which starts a sync
            // once either is loaded.
            cacheService.setCurrentFile("audio_cache.dat");
            cacheService.preload("Podcast_1607888656_3053d3aea3_cache.dat");

            // link up player to cache service (force to prepare if same)
            if (audioService != null && playlist != null) {
                // When the service already plays this playlist it is marked active again.
                if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                    audioService.setActive(true);
                }
            }

            // link up list to cache service
            EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
            // The adapter reads per-track cache state through this snapshot.
            if (adapter != null) {
                adapter.setCacheSnapshot(cacheService);
            }

            // update cache state
            startCacheSync();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // The adapter loses its snapshot so rows stop reading from the disconnected service.
            cacheBound = false;
            cacheSession = null;
            EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCacheSnapshot(null);
            }
        }
    };

    // Returns true when there is no telephony manager or the phone type is anything other than
    // PHONE_TYPE_NONE; false only on a device reporting PHONE_TYPE_NONE, where setting a
    // TYPE_RINGTONE is refused.
    private boolean isNotGsmPhone() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    // Only MEDIA_MOUNTED counts; a storage state such as read-only mounted returns false.
    private static boolean isExternalStorageMounted() {
        // check to see if we can write to external storage, so we can do ringtones and cache
        String extState = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(extState);
    }

    // Applies the mode to the service, the playlist and the saved preference; a null or empty
    // message shows no toast.
    private void setRepeatMode(Playlist.RepeatMode repeatMode, final String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        // Stored as the enum name under REPEAT_MODE; commit writes synchronously before the toast
        // appears.
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev22397.app142262.SoundBoardActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        showToast(message);
    }

    // Null or empty text is ignored.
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

    // Records the text even when no view is found, so onSaveInstanceState still keeps it.
    private void setStatusText(String text) {
        statusText = text;
        // The view is looked up lazily and cached; onStop and playTrackAt clear the cached view so
        // it is found again.
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    // Same lazy lookup as setStatusText, caching the view in currentTimeView.
    private void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    // Each call starts a new task; the field keeps only the latest one, which is the task onStop
    // cancels.
    private void startCacheSync() {
        cacheSyncTask = new CacheSyncTask();
        if (cacheSyncTask != null) {
            cacheSyncTask.execute();
        }
    }

    // Asks the manager to load the saved JSON playlist with an age limit in milliseconds; the
    // answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev22397.app142262.Podcast_1607888656_3053d3aea3.PlaylistManager.action.LOAD", null,
                this, Podcast_1607888656_3053d3aea3_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", "Podcast_1607888656_3053d3aea3_playlist.json");
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }
    // The manager reads the playlist from its shared slot, so the slot is set before the service
    // is started.
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev22397.app142262.Podcast_1607888656_3053d3aea3.PlaylistManager.action.SAVE", null,
                this, Podcast_1607888656_3053d3aea3_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", "Podcast_1607888656_3053d3aea3_playlist.json");
        Podcast_1607888656_3053d3aea3_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }
    // Seeds the manager's slot with an empty playlist carrying this screen's id and modes, sends
    // the four resource array ids, and shows progress until EXPANDED or an ERROR_EXPANDING status
    // arrives.
    private void startPlaylistExpand() {
        Intent intent = new Intent("com.mivorio.dev22397.app142262.Podcast_1607888656_3053d3aea3.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Podcast_1607888656_3053d3aea3_PlaylistManager.class);
        Playlist.PlaylistBuilder expander = new Playlist.PlaylistBuilder(this);
        expander.id = "Podcast_1607888656_3053d3aea3/podcast_playlist_30";
        expander.source = Playlist.PlaylistSource.MANUAL;
        expander.shuffleMode = getPlaybackOrder();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.itemClassName = "com.mivorio.dev22397.app142262.Podcast_1607888656_3053d3aea3_Episode";
        Podcast_1607888656_3053d3aea3_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1607888656_3053d3aea3_track_files);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1607888656_3053d3aea3_track_titles);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1607888656_3053d3aea3_track_descriptions);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1607888656_3053d3aea3_track_types);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", "Podcast_1607888656_3053d3aea3_playlist.json");
        // Asks the manager to save the result to the same JSON file that loadPlaylist reads.
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        showRefreshProgress();
    }
    // Creates the adapter the first time, otherwise gives it the current playlist and cache
    // snapshot, then restores the scroll position and runs any pending autoplay.
    private void refreshList() {

        if (recyclerView == null) {
            return;
        }

        // A new adapter receives cacheService directly, which is null before the cache service
        // binds.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new EpisodeAdapter(this, this, this, playlist, cacheService, R.layout.podcast_list_row_podcast_1607888656_3053d3aea3));
        } else {
            EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
                if (cacheService != null) {
                    adapter.setCacheSnapshot(cacheService);
                }
            }
        }

        // Runs after the adapter is set so the saved row exists to scroll to.
        restoreScrollPosition();

        // Autoplay needs both a playlist and a bound service. It plays only when the service is
        // stopped, or paused on another playlist.
        if (playlist != null && audioService != null) {
            // Example: autoPlayIndex 2 with the service paused on another playlist plays track 2;
            // with the service playing anything it does not play, but the index is still reset to
            // -1.
            if (autoPlayIndex >= 0) {
                boolean isThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && ! isThisPlaylist)) {
                    playTrackAt(autoPlayIndex);
                }
                autoPlayIndex = -1;
            } else {
                if (autoPlayPending) {
                    boolean isThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (audioService.isStopped() || (audioService.isPaused() && !isThisPlaylist)) {
                        playTrackAt(0);
                    }
                } else {
                    // With nothing pending, the return leaves both autoplay fields as they are.
                    return;
                }
            }
            autoPlayPending = false;
        }
    }

    // Persists the first fully visible row and, with a playlist, its player state name and current
    // index, in this activity's private preferences.
    private void saveListState() {
        if (layoutManager != null) {
            int topIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            // -1 (no row fully visible, such as an empty list) is stored as 0.
            if (topIndex == -1) {
                topIndex = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", topIndex);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.state.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }
    // Scrolls to the stored row, or row 0 when none has been stored.
    private void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int topIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(topIndex);
            }
        }
    }

    // Makes index the current track, then starts the service's play action with that index and,
    // when the cache knows a saved position, a seek offset.
    private void playTrackAt(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
        // The item comes from the adapter; with no adapter or no item at that index, or no
        // service, nothing plays.
        AudioItem item = (adapter != null) ? (AudioItem) adapter.getItem(index): null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setActive(true);
            Intent intent = new Intent(audioService.getPlayAction(), null, Podcast_1607888656_3053d3aea3.this, audioService.getClass());
            intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", index);

            if (cacheService != null) {
                int seekTo = cacheService.getProgress(item.uri);
                // A negative stored progress adds no seek offset, so playback starts from the
                // beginning.
                if (seekTo >= 0) {
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", seekTo);
                }
            }
            startService(intent);
            // Dropped so the next status update looks the title view up again.
            trackTitleView = null;
            // Binding again is attempted when the service is not bound yet.
            if (!audioBound) {
                audioBindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    // Expands the refresh item's action view when the item exists; otherwise records the request
    // for onCreateOptionsMenu.
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
        }
        // Example: with the refresh item present the flag becomes false; with it absent the flag
        // becomes true.
        progressWhenActionReady = refreshMenuItem == null;
    }
    // Collapses the refresh action view if present and drops any recorded request.
    private void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressWhenActionReady = false;
    }

    // Checks in order: mounted storage, a playlist, a valid index, not a live stream, and, for
    // TYPE_RINGTONE, a phone type other than NONE; only then does SetRingtoneService receive the
    // item, folder and type.
    private void setRingtoneFromTrack(int trackIndex, int ringtoneType) {
        if (!isExternalStorageMounted()) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
            return;
        }

        // Each refusal shows a toast naming the ringtone kind or the problem.
        if (playlist != null) {
            AudioItem item = (!playlist.isValidIndex(trackIndex)) ? null : playlist.getItem(trackIndex);
            if (item != null) {
                if (item.trackType.isLiveStream()) {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                } else if (!isNotGsmPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    startService(intent);
                }
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    // Maps the three RingtoneManager types to display strings.
    private String getRingtoneTypeName(int ringtoneType) {
        String name = "";
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE: {
                name = getString(R.string.ringtone);
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                name = getString(R.string.notification_sound);
                break;
            }
            case RingtoneManager.TYPE_ALARM: {
                name = getString(R.string.alarm_sound);
                break;
            }
            default: {
                // Any other type throws; the callers in this class pass only the three constants.
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
            }
        }
        return name;
    }

    // False for a null service or a null or empty file name; otherwise checks the service's path
    // for that name on disk.
    private static boolean cachedFileExists(AudioCacheService cacheService, String fileName) {
        return cacheService != null && fileName != null && fileName.length() > 0
                && new File(cacheService.getFilePath(fileName)).exists();
    }

    // Runs in the background over every playlist track, bringing the cache service's pinned flag
    // and state in line with files on disk and with the player, and returns whether any state
    // changed so onPostExecute knows to redraw.
    final class CacheSyncTask extends AsyncTask<Object, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(Object... params) {
            // Local copy, so onStop clearing the field cannot affect this run.
            final AudioCacheService cacheService = Podcast_1607888656_3053d3aea3.this.cacheService;
            // Also a local copy, so a playlist swap during the run does not change the list being
            // walked.
            final Playlist playlist = Podcast_1607888656_3053d3aea3.this.playlist;
            boolean changed = false;
            if (playlist != null && cacheService != null) {
                // Both flags come from the same storage check.
                boolean cacheOnSdCard = StorageUtils.isExternalStorageAvailable();
                boolean downloadAheadEnabled = StorageUtils.isExternalStorageAvailable();

                boolean isCurrentPlaylist = false;
                // Starts as an empty item so isSameAs below has something to compare against
                // when this playlist is not the one playing.
                AudioItem currentTrack = AudioItem.empty();
                // Without a bound player no track counts as current, so the current-track updates
                // below never run.
                if (audioService != null) {
                    isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (isCurrentPlaylist) {
                        currentTrack = audioService.getCurrentItem();
                    }
                }

                int count = playlist.size();

                // The loop stops early once the task is cancelled.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem simpleTrack = playlist.getItem(i);
                    if (simpleTrack == null) {
                        continue;
                    }
                    String fromUri = simpleTrack.uri;
                    boolean isCurrentTrack = simpleTrack.isSameAs(currentTrack);

                    // Only tracks the cache knows are reconciled; a pinned track whose file is
                    // missing is unpinned, and an unpinned DOWNLOADED track is pinned when its
                    // file exists or reset to NONE when it does not.
                    if (cacheService.containsItem(fromUri)) {
                        CacheItem cacheItem = cacheService.getCacheItem(fromUri);
                        if (cacheItem.pinned) {
                            boolean fileExists = cacheOnSdCard && cachedFileExists(cacheService, cacheItem.fileName);
                            if (!fileExists) {
                                cacheService.setPinned(fromUri, false);
                                changed = true;
                            }
                        } else {
                            if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                boolean fileExists = cacheOnSdCard && cachedFileExists(cacheService, cacheItem.fileName);
                                if (fileExists) {
                                    cacheService.setPinned(fromUri, true);
                                } else {
                                    cacheService.setState(fromUri, CacheItem.CacheState.NONE);
                                }
                                changed = true;
                            }
                        }

                        // queued downloads and stale playing states are only handled with a bound player
                        if (audioService != null) {
                            CacheItem.CacheState cacheStatus = cacheItem.state;
                            // With external storage, a QUEUED downloadable non-stream track is
                            // queued again, without autoplay.
                            if (downloadAheadEnabled && cacheStatus == CacheItem.CacheState.QUEUED) {
                                if (simpleTrack.isDownloadable() && ! simpleTrack.trackType.isLiveStream()) {
                                    cacheService.queueDownload(simpleTrack.uri, false);
                                }
                            } else {
                                // A PLAYING or STREAMING state left on a track that is not the
                                // service's current one becomes STOPPED.
                                if (cacheStatus == CacheItem.CacheState.PLAYING || cacheStatus == CacheItem.CacheState.STREAMING) {
                                    if (! isCurrentPlaylist || ! isCurrentTrack) {
                                        cacheService.setState(fromUri, CacheItem.CacheState.STOPPED);
                                        changed = true;
                                    }
                                }
                            }
                        }
                    }
                    // The current track's state follows the service: STREAMING or PLAYING while
                    // playing, PAUSED while paused, and unchanged when stopped.
                    if (isCurrentPlaylist && isCurrentTrack) {
                        if (audioService.isPlaying()) {
                            if (audioService.isStreaming()) {
                                cacheService.setState(fromUri, CacheItem.CacheState.STREAMING);
                            } else {
                                cacheService.setState(fromUri, CacheItem.CacheState.PLAYING);
                            }
                            changed = true;
                        } else if (audioService.isPaused()) {
                            cacheService.setState(fromUri, CacheItem.CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            }
            // changed drives the redraw in onPostExecute.
            return changed;
        }

        @Override
        protected void onPostExecute(Boolean changed) {
            // A cancelled run or one with no changes redraws nothing.
            if (!isCancelled() && changed) {
                if (recyclerView != null) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }

        }

        @Override
        protected void onCancelled() {
        }
    }

    // Opens the episode screen at the clicked index; negative positions are ignored.
    @Override
    public void onItemClick(int position) {
        if (position < 0) {
            return;
        }
        Intent intent = new Intent(this, com.mivorio.dev22397.app142262.Podcast_1607888656_3053d3aea3_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", position);
        // The episode screen reads the playlist from the manager's shared slot, so it is set
        // before launching.
        Podcast_1607888656_3053d3aea3_PlaylistManager.setCurrentPlaylist(playlist);
        AdManager.launch(this, new ActivityLaunch(this, intent));
    }

    // Menu groups are action codes read by onContextItemSelected and each item id is the row
    // position. Tracks that are not downloadable, are local or already cached get play, pause,
    // stop, rewind and delete; other tracks get download, cancel, stream, pause, stop and rewind
    // entries, depending on cache and player state.
    @Override
    public void onCreateContextMenu(ContextMenu menu, int position) {
        if (playlist == null || !playlist.isValidIndex(position)) {
            return;
        }
        AudioItem item = playlist.getItem(position);
        if (item != null) {
            menu.setHeaderTitle(item.title);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        if (cacheService != null) {
            if (item == null || !item.isDownloadable() || item.isLocal() || cacheService.isCached(item.uri)) {
                boolean isCurrentPlaylist = false;
                boolean isCurrentTrack = false;
                if (audioService != null) {
                    isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    isCurrentTrack = isCurrentPlaylist && playlist.isCurrent(position);
                }
                AudioService.PlaybackState state = playlist.state;
                // Play is offered unless this exact track is currently Playing.
                if (!isCurrentPlaylist || !isCurrentTrack || state != AudioService.PlaybackState.Playing) {
                    menu.add(15, position, 0, R.string.audio_context_menu_play);
                }
                // Pause appears while Playing or Preparing, stop in any state but Stopped, and
                // rewind once the position is past 0.
                if (isCurrentPlaylist && isCurrentTrack) {
                    if (state == AudioService.PlaybackState.Playing || state == AudioService.PlaybackState.Preparing) {
                        menu.add(16, position, 0, R.string.audio_context_menu_pause);
                    }
                    if (state != AudioService.PlaybackState.Stopped) {
                        menu.add(17, position, 0, R.string.audio_context_menu_stop);
                    }
                    if (audioService != null && audioService.getPosition() > 0) {
                        menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    // For a track that is not current, rewind appears when the cache holds
                    // progress for it.
                    if (cacheService.getProgress(item.uri) > 0) {
                        menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                    }
                }
                if (item != null && cacheService.isCached(item.uri)) {
                    menu.add(19, position, 0, R.string.audio_context_menu_delete);
                }
            } else {
                // Download entries appear only when the track is not already queued, downloading,
                // downloaded or playing; download-and-play is also withheld while streaming.
                if (cacheActionsEnabled) {
                    CacheItem.CacheState status = cacheService.getState(item.uri);
                    if (status != CacheItem.CacheState.QUEUED && status != CacheItem.CacheState.DOWNLOADING
                            && status != CacheItem.CacheState.DOWNLOADED && status != CacheItem.CacheState.PLAYING) {
                        if (cacheService.getState(item.uri) != CacheItem.CacheState.STREAMING) {
                            menu.add(11, position, 0, R.string.audio_context_menu_download_and_play);
                        }
                        menu.add(12, position, 0, R.string.audio_context_menu_download);
                    }
                }
                // Cancel is offered only during a download.
                if (cacheService.getState(item.uri) == CacheItem.CacheState.DOWNLOADING) {
                    menu.add(13, position, 0, R.string.audio_context_menu_cancel_download);
                }
                CacheItem.CacheState streamStatus = cacheService.getState(item.uri);
                if (streamStatus != CacheItem.CacheState.STREAMING && streamStatus != CacheItem.CacheState.DOWNLOADING
                        && streamStatus != CacheItem.CacheState.DOWNLOADED && streamStatus != CacheItem.CacheState.PLAYING) {
                    menu.add(14, position, 0, R.string.audio_context_menu_stream);
                }
                // Player entries for downloadable tracks use the live service flags, not the
                // playlist's saved state.
                boolean isCurrentTrack = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrent(position);
                if (isCurrentTrack && audioService.isPlaying()) {
                    menu.add(16, position, 0, R.string.audio_context_menu_pause);
                }
                if (isCurrentTrack && (audioService.isPlaying() || audioService.isPaused())) {
                    menu.add(17, position, 0, R.string.audio_context_menu_stop);
                    if (audioService != null && audioService.getPosition() > 0) {
                        menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                    }
                } else if (cacheService.getProgress(item.uri) > 0) {
                    menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                }
            }
        }
        // Share is added to every valid row, even when the cache service is not bound.
        if (shareEnabled) {
            menu.add(4, position, 0, R.string.audio_context_menu_share);
        }
    }

    // The item id is the row position and the group is the action; id -1 and unknown groups go to
    // the superclass.
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == -1) {
            return super.onContextItemSelected(item);
        }
        int groupId = item.getGroupId();
        // Group 6 opens the info progress dialog, whose preparation starts the fetch for
        // pendingItem.
        if (groupId == 6) {
            if (playlist != null) {
                AudioItem audioItem = playlist.getItem(id);
                if (audioItem != null) {
                    pendingItem = audioItem;
                    showDialog(3);
                }
            }
            return true;
        }
        Intent intent = null;
        switch (groupId) {
            // Play (15) and stream (14) both go through playTrackAt.
            case 15:
            case 14: {
                playTrackAt(id);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                break;
            }
            case 12: {
                // get the item and tell the service to queue it for download
                if (playlist != null) {
                    // Only downloadable non-stream tracks are queued, without autoplay.
                    AudioItem fullItem = playlist.getItem(id);
                    if (fullItem != null && fullItem.isDownloadable() && !fullItem.trackType.isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.queueDownload(fullItem.uri, false);
                        } else {
                            Intent serviceIntent;
                            serviceIntent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            serviceIntent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", fullItem.uri);
                            serviceIntent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);
                            startService(serviceIntent);
                        }
                    }
                }
                break;
            }
            case 11: {
                // get the item and tell the service to download it and play it afterwards
                if (playlist != null) {
                    AudioItem fullItem = playlist.getItem(id);
                    if (fullItem != null && fullItem.isDownloadable() && !fullItem.trackType.isLiveStream()) {
                        // The code becomes the PendingIntent request code; PendingIntents with
                        // equal request codes and equal intents are the same object, so distinct
                        // codes keep per-track play intents apart.
                        int cookie = RequestCodes.next();
                        // The cache service fires this play intent after the download, and the
                        // intent alone can rebuild the playlist through its load intent.
                        PendingIntent playIntent = createPlayPendingIntent(this, playlist, id, fullItem.title, cookie);
                        if (playIntent != null) {
                            if (cacheService != null) {
                                cacheService.queueDownloadWithOptions(fullItem.uri, false, true, playIntent);
                            } else {
                                Intent serviceIntent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                serviceIntent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", fullItem.uri);
                                serviceIntent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", true);
                                serviceIntent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY_INTENT", playIntent);
                                startService(serviceIntent);
                            }
                            getAnalyticsEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }
            // Cancel needs a bound cache service; without one it does nothing.
            case 13: {
                if (playlist != null && cacheService != null) {
                    AudioItem fullItem = playlist.getItem(id);
                    if (fullItem != null) {
                        cacheService.cancelDownload(fullItem.uri);
                    }
                }
                break;
            }
            // Delete goes to the bound service, or as a DELETE intent when unbound.
            case 19: {
                if (playlist != null) {
                    AudioItem fullItem = playlist.getItem(id);
                    if (fullItem != null) {
                        if (cacheService != null) {
                            cacheService.deleteCache(fullItem.uri);
                        } else {
                            Intent serviceIntent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            serviceIntent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", fullItem.uri);
                            startService(serviceIntent);
                        }
                    }
                }
                break;
            }
            // Rewind: for the current track the service seeks to 0 and the stored progress is
            // reset; for other tracks only the stored progress is reset, which needs a bound cache
            // service.
            case 18: {
                boolean didSomething = false;
                // if current index, reset this copy and notify audio service
                if (audioService != null && playlist != null) {
                    boolean isCurrentTrack = false;
                    boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (isCurrentPlaylist) {
                        isCurrentTrack = playlist.isCurrent(id);
                    }
                    if (isCurrentPlaylist && isCurrentTrack) {
                        audioService.playerType = 2;
                        audioService.setActive(true);
                        audioService.seekTo(0);
                        if (cacheService != null) {
                            cacheService.setProgress(playlist.getUri(id), 0);
                        }
                        didSomething = true;
                    } else {
                        if (cacheService != null) {
                            cacheService.setProgress(playlist.getUri(id), 0);
                            didSomething = true;
                        }
                    }
                    // Rows redraw only when something was reset.
                    if (didSomething) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            // Stop and pause (16) act only on this playlist's current track.
            case 17: {
                if (audioService != null && playlist != null) {
                    boolean isCurrentTrack = false;
                    boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (isCurrentPlaylist) {
                        isCurrentTrack = playlist.isCurrent(id);
                    }
                    if (isCurrentPlaylist && isCurrentTrack) {
                        audioService.playerType = 2;
                        audioService.setActive(true);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                }
                break;
            }
            case 16: {
                if (audioService != null && playlist != null) {
                    boolean isCurrentTrack = false;
                    boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (isCurrentPlaylist) {
                        isCurrentTrack = playlist.isCurrent(id);
                    }
                    if (isCurrentPlaylist && isCurrentTrack) {
                        audioService.playerType = 2;
                        audioService.setActive(true);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                }
                break;
            }
            // Share builds the label for the chosen row and falls back to the activity title when
            // the label is empty.
            case 4: {
                if (shareEnabled) {
                    String promo = "";
                    if (playlist != null) {
                        AudioItem shareItem = playlist.getItem(id);
                        if (shareItem != null) {
                            promo = buildTrackLabel(shareItem);
                            if (promo.length() == 0) {
                                promo = getString(R.string.listening_to, AppHelper.getActivityTitle(this, listId));
                            }
                            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, promo);
                            // Started after the switch together with any other chosen intent.
                            intent = shareIntent;  // started below
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }
            // Groups 1 to 3 set ringtone, notification or alarm; without write-settings access the
            // user is first sent to the system settings screen.
            case 1: {
                if (canSetRingtone) {
                    if (canWriteSettings()) {
                        saveWithPermission(1, id);
                    } else {
                        requestWriteSettingsPermission(1, id);
                    }
                }
                break;
            }
            case 2: {
                if (canSetNotification) {
                    if (canWriteSettings()) {
                        saveWithPermission(2, id);
                    } else {
                        requestWriteSettingsPermission(2, id);
                    }
                }
                break;
            }
            case 3: {
                if (canSetAlarm) {
                    if (canWriteSettings()) {
                        saveWithPermission(3, id);
                    } else {
                        requestWriteSettingsPermission(3, id);
                    }
                }
                break;
            }
            // Groups not listed return without starting any intent.
            default: {
                return super.onContextItemSelected(item);
            }
        }
        if (intent != null) {
            startActivity(intent);
        }
        return true;
    }

    // Wraps the play intent in a service PendingIntent with the given request code and no flags.
    static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int trackIndex, String title, int requestCode) {
        return PendingIntent.getService(context, requestCode, buildPlayIntent(context, playlist, trackIndex, title), 0);
    }
    // Builds a PLAY intent for the audio service carrying track index, player type 2, playlist id,
    // the manager's action prefix, an optional title and a PendingIntent that reloads the saved
    // playlist file.
    private static Intent buildPlayIntent(Context context, Playlist playlist, int trackIndex, String title) {
        Intent playIntent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, context, AudioService.class);
        playIntent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
        playIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
        if (playlist != null) {
            playIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_ID", playlist.id);
        }
        playIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1607888656_3053d3aea3_PlaylistManager.getActionPrefix());
        // A null or empty title adds no TITLE extra.
        if (title != null && !title.isEmpty()) {
            playIntent.putExtra("com.mivorio.dev22397.app142262.extra.TITLE", title);
        }
        Intent savedStateIntent = Podcast_1607888656_3053d3aea3_PlaylistManager.createLoadIntent(context, "Podcast_1607888656_3053d3aea3_playlist.json");
        // Each load PendingIntent gets its own code from RequestCodes.next().
        playIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(context, RequestCodes.next(), savedStateIntent, 0));
        return playIntent;
    }

    // Handles the transport and mode buttons: play, pause and stop go to the service; previous and
    // next go to the service when it plays this playlist and otherwise move this playlist's index;
    // shuffle and repeat cycle through their modes.
    @Override
    public void onClick(View v) {
        if (v == null) { return; }
        int viewId = v.getId();
        if (viewId == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                Intent intent = new Intent(audioService.getPlayAction(), null, Podcast_1607888656_3053d3aea3.this, audioService.getClass());
                // With no playlist, play starts at index 0.
                intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
                startService(intent);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
            }
        } else if (viewId == R.id.pause) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getPauseAction(), null, Podcast_1607888656_3053d3aea3.this, audioService.getClass());
                startService(intent);
            }
        } else if (viewId == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, Podcast_1607888656_3053d3aea3.this, audioService.getClass());
                startService(intent);
            }
        } else if (viewId == R.id.prev) {
            // When the service plays another playlist or none, only the list's current index moves
            // and the rows redraw.
            if (isPlayingThisPlaylist()) {
                Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(intent);
            } else {
                if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(Podcast_1607888656_3053d3aea3.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (viewId == R.id.next) {
            if (isPlayingThisPlaylist()) {
                Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(intent);
            } else {
                if (playlist != null) {
                    playlist.advance(Playlist.AdvanceMode.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(Podcast_1607888656_3053d3aea3.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (viewId == R.id.indicator_shuffle) {
            // Toggles between SEQUENTIAL and SHUFFLE, reading the current mode through
            // getPlaybackOrder.
            if (getPlaybackOrder() == Playlist.ShuffleMode.SEQUENTIAL) {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                setPlaybackOrder(shuffleMode, getString(R.string.audio_shuffle_is_on));
            } else {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                setPlaybackOrder(shuffleMode, getString(R.string.audio_shuffle_is_off));
            }
        } else if (viewId == R.id.indicator_repeat) {
            // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; with no playlist the start is
            // OFF, so the first press selects ONE_TRACK.
            Playlist.RepeatMode repeatMode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
            switch (repeatMode) {
                case OFF: {
                    Playlist.RepeatMode mode = Playlist.RepeatMode.ONE_TRACK;
                    repeatMode = mode;
                    setRepeatMode(mode, getString(R.string.repeating_current_song));
                    break;
                }
                case ONE_TRACK: {
                    Playlist.RepeatMode mode = Playlist.RepeatMode.ALL_TRACKS;
                    repeatMode = mode;
                    setRepeatMode(mode, getString(R.string.repeating_all_songs));
                    break;
                }
                case ALL_TRACKS: {
                    Playlist.RepeatMode mode = Playlist.RepeatMode.OFF;
                    repeatMode = mode;
                    setRepeatMode(mode, getString(R.string.repeat_is_off));
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    // True only when the service is bound, a playlist exists and the service's playlist is the
    // same playlist.
    private boolean isPlayingThisPlaylist() {
        boolean isCurrentPlaylist = (audioService != null
                && ((playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()))));
        return isCurrentPlaylist;
    }

    // Records the request, then either sets the ringtone now (storage permission granted) or asks
    // for WRITE_EXTERNAL_STORAGE, showing a rationale dialog first when the system suggests one;
    // the permission result returns through onRequestPermissionsResult with the same request code.
    private void saveWithPermission(int requestCode, int trackId) {
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackId;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                // pendingRequestCode is used here because the listener runs later,
                                // after this method has returned.
                                ActivityCompat.requestPermissions(Podcast_1607888656_3053d3aea3.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, pendingRequestCode);
                                break;
                            }
                            case DialogInterface.BUTTON_NEGATIVE: {
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                            }
                            default: {
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                            }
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
                // The request code (1, 2 or 3) tells onRequestPermissionsResult which ringtone
                // kind to set.
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, requestCode);
            }
        } else {
            switch (requestCode) {
                case 1: {
                    setRingtoneFromTrack(trackId, RingtoneManager.TYPE_RINGTONE);
                    break;
                }
                case 2: {
                    setRingtoneFromTrack(trackId, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                }
                case 3: {
                    setRingtoneFromTrack(trackId, RingtoneManager.TYPE_ALARM);
                    break;
                }
                default: {
                    break;
                }
            }
            // A direct set consumes the pending request.
            pendingRequestCode = -1;
            pendingTrackIndex = -1;
        }
    }

    // Asks the user to confirm, then opens the system screen for this package's write-settings
    // access; onActivityResult (request 50) resumes the pending request if access was granted.
    private void requestWriteSettingsPermission(int requestCode, int trackId) {
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackId;
        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE: {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                        break;
                    }
                    case DialogInterface.BUTTON_POSITIVE: {
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.mivorio.dev22397.app142262"));
                        // Request code 50 is the one onActivityResult checks.
                        startActivityForResult(intent, 50);
                        break;
                    }
                    default: {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                        break;
                    }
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

    // The same click listener serves both buttons and tells them apart by the which argument; the
    // cancel listener covers back presses and outside taps.
    private void showConfirmDialog(String message, final DialogInterface.OnClickListener clickListener, final DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(Podcast_1607888656_3053d3aea3.this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, clickListener)
                .setNegativeButton(android.R.string.cancel, clickListener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    // Clears the fetch state, then on the main thread swaps the progress dialog for the info
    // dialog filled from the item and stream result.
    void loadTrackInfoAsync(final AudioItem item, final StreamInfo result) {
        trackInfoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    setStreamTrackInfo(item, result);
                    // New info always opens at the top.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    // Its return value is not used here.
                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    private void setStreamTrackInfo(AudioItem item, StreamInfo result) {
        String shoutcast;
        // StreamInfo.empty() is compared by identity, so only that shared instance counts as
        // empty. With data, the title becomes the item title, a blank line and the station
        // description. The stream section lists status, current and unique listeners, peak,
        // maximum and bitrate, one per line.
        if (result != null && result != StreamInfo.empty()) {
            String separator = System.getProperty("line.separator");
            trackInfoTitle = result.getSongTitle().length() > 0
                    ? item.title + separator + separator + result.getSongTitle() : item.title;
            shoutcast = getString(result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + separator
                    + getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + separator
                    + getString(R.string.metadata_peak_listeners, result.peakListeners) + separator
                    + getString(R.string.metadata_max_listeners, result.maxListeners) + separator
                    + getString(R.string.metadata_bitrate, result.bitrate);
        } else {
            trackInfoTitle = item.title;
            shoutcast = "";
        }
        trackInfoShoutcast = shoutcast;
        // Artist, album and year are emptied so onPrepareDialog hides those sections for streams.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    // Before API 23 no runtime check exists, so this returns true; from API 23 it asks
    // Settings.System.canWrite.
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        } else {
            return true;
        }
    }

    // True for any non-null uri different from lastBadHtml; false for null or for that exact uri.
    private boolean isNewBadHtml(String uri) {
        if (uri != null && ! uri.equals(lastBadHtml)) {
            return true;
        }
        return false;
    }

    // Only request 50 is handled here; access granted resumes the recorded ringtone request,
    // access denied discards it.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                // Both pending values must be set, so a result arriving with nothing recorded does
                // nothing.
                if (pendingRequestCode != -1 && pendingTrackIndex != -1) {
                    saveWithPermission(pendingRequestCode, pendingTrackIndex);
                }
            } else {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // Codes 1 to 3 set the recorded track as ringtone, notification or alarm when the first
    // permission was granted; any other code goes to the superclass.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneFromTrack(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneFromTrack(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneFromTrack(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
        // The pending request is cleared whatever the outcome, including denial.
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    // The order goes to the playlist and, when the service plays it, to the service's copy.
    private void setPlaybackOrder(Playlist.ShuffleMode shuffleMode, String message) {
        // With no playlist nothing changes apart from the toast.
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            // The service's playlist is updated too only when it is the same playlist as this one.
            if (isPlayingThisPlaylist()) {
                audioService.getPlaylist().shuffleMode = shuffleMode;
            }
        }
        showToast(message);
    }

    // Order of sources: this playlist's mode, then the service's mode, then SEQUENTIAL when
    // neither is available.
    private Playlist.ShuffleMode getPlaybackOrder() {
        Playlist.ShuffleMode shuffleMode = null;
        if (shuffleMode == null) {
            if (this.playlist != null) {
                shuffleMode = this.playlist.shuffleMode;
            } else if (this.audioService != null) {
                shuffleMode = this.audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    // Returns "podcast_event".
    private static String getAnalyticsEventName() {
        return "Podcast".toLowerCase() + "_event";
    }

    // Builds "title (artist, album, date) uri" wrapped in the listening_to string; parts that are
    // missing are left out along with their separators.
    private String buildTrackLabel(AudioItem simpleItem) {
        String promo = "";
        if (simpleItem != null && simpleItem.title != null && simpleItem.title.length() > 0) {
            promo = simpleItem.title;
            boolean haveArtist = simpleItem.artist != null && simpleItem.artist.length() > 0;
            boolean haveAlbum = simpleItem.album != null && simpleItem.album.length() > 0;
            boolean haveYear = simpleItem.date != null && simpleItem.date.length() > 0;
            // Example: title "Intro", artist "Host", no album, a parsable date and uri "ep1.mp3"
            // give "Intro (Host, " plus the abbreviated date, then ") ep1.mp3".
            if (haveArtist || haveAlbum || haveYear) {
                promo += " (";
                if (haveArtist) {
                    promo += simpleItem.artist;
                    if (haveAlbum) {
                        promo += ", " + simpleItem.album;
                    }
                    if (haveYear) {
                        promo += ", " + DateUtils.formatDateTime(this, DateParser.parse(simpleItem.date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                } else {
                    if (haveAlbum) {
                        promo += simpleItem.album;
                        if (haveYear) {
                            promo += ", " + DateUtils.formatDateTime(this, DateParser.parse(simpleItem.date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else {
                        if (haveYear) {
                            promo += DateUtils.formatDateTime(this, DateParser.parse(simpleItem.date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    }
                }
                promo += ")";
            }
            // Without a title, only the uri is used, and with no uri either the text is empty
            // before wrapping.
            promo = promo.length() > 0 ? promo + " " : promo;
            promo += simpleItem.uri;
        } else {
            if (simpleItem != null && simpleItem.uri != null && simpleItem.uri.length() > 0) {
                promo = simpleItem.uri;
            }
        }
        // The listening_to string wraps even an empty label.
        promo = this.getString(R.string.listening_to, promo);
        return promo;
    }
}
