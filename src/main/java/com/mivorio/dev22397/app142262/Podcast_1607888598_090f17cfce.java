/*
 * Shows a podcast's episodes in a RecyclerView and drives playback, streaming, downloads, rewind,
 * delete and share through a bound AudioService and AudioCacheService. The Playlist is either
 * built at once from four resource arrays or, when it is expandable, requested from the playlist
 * manager service. That service's local broadcasts return a playlist that is synced with the
 * player and pushed into the adapter. The playlist and both service fields are shared by UI
 * callbacks, service connections, four receivers and a background cache task. onStart binds and
 * registers and onStop saves, cancels, unbinds and unregisters, so the service references can be
 * null outside that window.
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
import android.content.res.Resources;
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
import java.util.Date;

/**
 * The activity is handed to EpisodeAdapter and implements its item-click and context-menu listener
 * interfaces, so the adapter can call back into onItemClick and onCreateContextMenu.
 * View.OnClickListener serves the transport and mode buttons in onClick.
 */
public class Podcast_1607888598_090f17cfce extends MivorioActivity implements View.OnClickListener, EpisodeAdapter.ItemClickListener, EpisodeAdapter.ContextMenuListener
{
    /**
     * Ids for the managed dialogs. Showing DIALOG_GETTING_TRACK_INFO opens an indeterminate
     * progress dialog whose onPrepareDialog starts the details fetch, and DIALOG_TRACK_INFO shows
     * the collected fields afterwards.
     */
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Context-menu group ids. onCreateContextMenu adds each entry with the row position as its
     * item id. onContextItemSelected switches on the group id to pick the action and reads the
     * position back from the item id.
     */
    private static final int ITEM_RINGTONE_MENU_GROUP_ID = 1;
    private static final int ITEM_NOTIFICATION_SOUND_MENU_GROUP_ID = 2;
    private static final int ITEM_ALARM_SOUND_MENU_GROUP_ID = 3;
    private static final int ITEM_SHARE_MENU_GROUP_ID = 4;
    private static final int ITEM_DETAILS_MENU_GROUP_ID = 6;
    private static final int ITEM_DOWNLOAD_AND_PLAY_MENU_GROUP_ID = 11;
    private static final int ITEM_DOWNLOAD_MENU_GROUP_ID = 12;
    private static final int ITEM_CANCEL_DOWNLOAD_MENU_GROUP_ID = 13;
    private static final int ITEM_STREAM_MENU_GROUP_ID = 14;
    private static final int ITEM_PLAY_MENU_GROUP_ID = 15;
    private static final int ITEM_PAUSE_MENU_GROUP_ID = 16;
    private static final int ITEM_STOP_MENU_GROUP_ID = 17;
    private static final int ITEM_REWIND_MENU_GROUP_ID = 18;
    private static final int ITEM_DELETE_MENU_GROUP_ID = 19;

    /**
     * Request codes for the three sound types. One value travels as pendingPermissionType, as the
     * requestCode of requestPermissions and as the case label in onRequestPermissionsResult, which
     * maps it to the matching RingtoneManager type.
     */
    private static final int PERMISSION_REQUEST_RINGTONE = 1;
    private static final int PERMISSION_REQUEST_NOTIFICATION_SOUND = 2;
    private static final int PERMISSION_REQUEST_ALARM_SOUND = 3;

    /**
     * Request code for the system write-settings screen. onActivityResult matches it to resume a
     * pending ringtone request.
     */
    private static final int REQUEST_WRITE_SETTINGS = 50;

    /**
     * Player type that identifies this screen to the audio service. It is put on play and bind
     * intents as the PLAYER_TYPE extra and written to audioService.playerType when this screen
     * takes over playback.
     */
    private static final int PLAYER_TYPE = 2;

    /**
     * Static, so the switch is shared by every instance of this activity. When it is false,
     * onCreateContextMenu offers neither download entry for remote uncached items.
     */
    private static boolean downloadEnabled = true;
    /**
     * Shared helper consulted by isParentReachable.
     */
    private static MivorioActivity.ActivityHelper parentNavigator = new MivorioActivity.ActivityHelper();

    /**
     * Set from the binder in audioServiceConnection and cleared in onDestroy. Callers check it for
     * null because commands can arrive before the connection completes.
     */
    private com.mivorio.dev22397.app142262.AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * cacheServiceStarted is raised as soon as onStart starts and binds the cache service;
     * cacheServiceBound is raised only once the connection arrives. onStop treats either one as a
     * live binding and clears both.
     */
    private boolean cacheServiceBound;
    private boolean cacheServiceStarted;
    /**
     * Cache service reference from cacheServiceConnection. onStop requests a save through it and
     * then nulls it. While it is null, download, download-and-play and delete fall back to start
     * intents instead of direct calls.
     */
    private AudioCacheService audioCacheService;
    /**
     * Each receiver is created and registered with localBroadcastManager in onStart only while its
     * field is null, and is unregistered and nulled in onStop, so each is registered at most once
     * per start.
     */
    private AudioCacheServiceReceiver audioCacheReceiver;

    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Newest cache reconciliation task; onStop cancels it with interruption.
     */
    private PlaylistCacheTask playlistCacheTask;
    /**
     * Inflated once in onCreateDialog for DIALOG_TRACK_INFO. onPrepareDialog reuses it to fill the
     * fields, and onSaveInstanceState reuses it to read the scroll offset.
     */
    private View trackInfoView;
    /**
     * The track-info fields survive recreation through onSaveInstanceState and onCreate.
     * setTrackInfo fills them and onPrepareDialog shows each non-empty one. trackInfoScrollY is
     * the description scroll offset, reapplied after layout.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose details are being fetched. It is saved as a Parcelable under GettingTrackInfo,
     * and a restored value makes onCreate load the playlist with an age limit of 0.
     */
    com.mivorio.dev22397.app142262.AudioItem pendingTrackItem;
    /**
     * Running details task. It is cancelled with interruption when the progress dialog is
     * cancelled or the activity is destroyed, and cleared once showTrackInfo takes over.
     */
    TrackInfoTask pendingInfoTask;
    /**
     * Stream URI that isNewHtml compares against: a live stream with this URI skips the fetch and
     * shows empty stream info. Volatile, so a write from another thread is seen by the next read.
     */
    volatile String lastBadHtml;
    /**
     * True when the resource arrays call for the playlist manager to load or expand the playlist.
     * It chooses between loadPlaylist and a direct build in onCreate, enables saving in onStop and
     * reloading in onRestart, and is kept across recreation.
     */
    private boolean playlistExpandable;
    /**
     * Request to start track 0 once the service and the playlist are both ready. onCreate clears
     * it; refreshAdapter and the audio connection consume it.
     */
    private boolean autoPlayFirst;
    /**
     * True from onRetainCustomNonConfigurationInstance until the next onPause.
     */
    private boolean retainingInstance;

    /**
     * Index from AppHelper.getActivityIndex, -1 until onCreate fetches it. The share fallbacks
     * pass it to AppHelper.getActivityTitle.
     */
    int activityIndex = -1;
    /**
     * Sound type and row of a ringtone request waiting on a permission step. requestWriteSettings
     * and requestStoragePermission set both together. Both go back to -1 together when the chain
     * finishes, is refused or is cancelled, and -1 means nothing is pending.
     */
    private int pendingPermissionType = -1;
    private int pendingPermissionTrack = -1;

    /**
     * Re-read from PodcastPreferences on every onStart, so a change made in the preferences screen
     * applies when the user returns.
     */
    private PlayerType playbackStrategy = PlayerType.STREAM;
    private Toast toast = null;
    private int listTitleColor = -536870913;
    private int listTextColor = -536870913;

    /**
     * audioServiceBound turns true in onServiceConnected, and audioServiceBindRequested turns true
     * when bindService is called. onStart binds only when both are false. onStop unbinds when
     * either is true, so a bind still in flight is undone as well.
     */
    private boolean audioServiceBound = false;
    private boolean audioServiceBindRequested = false;

    /**
     * Each flag must be true for its sound-type group in onContextItemSelected to start the
     * permission chain. While a flag is false, the selection is consumed and nothing happens.
     */
    private boolean ringtoneRequested = false;
    private boolean notificationRequested = false;
    private boolean alarmRequested = false;

    /**
     * shareEnabled gates the share context entry and its handler. shareMenuVisible decides in
     * onCreateOptionsMenu whether the toolbar share item is pinned or removed.
     */
    private boolean shareEnabled = true;
    private boolean shareMenuVisible = true;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * Refresh item captured in onCreateOptionsMenu, and only when refreshNeeded is set. While it
     * is null, startRefreshProgress defers instead of expanding it.
     */
    private MenuItem refreshMenuItem;
    /**
     * Set when refresh progress is requested before the menu exists; onCreateOptionsMenu replays
     * it. Example: onCreate finds the manager expanding, startRefreshProgress sees no item and
     * sets this flag, and the menu later expands the action view.
     */
    private boolean progressPending;
    /**
     * Whether the options menu keeps the refresh item. It is set to true whenever onCreate finds
     * the playlist expandable, and it is saved across recreation.
     */
    private boolean refreshNeeded;
    /**
     * True while the track-info dialog is meant to be open. Its OK button and cancel clear it, and
     * it is saved across recreation.
     */
    boolean showingTrackInfo;
    private com.mivorio.dev22397.app142262.Playlist playlist;

    /**
     * Cleared when the cache service disconnects.
     */
    private CacheSnapshot cacheSnapshot;

    /**
     * Seek bar updated by progressRunnable and by POSITION_CHANGED broadcasts. Both updaters do
     * nothing while it is null, and onStop drops it.
     */
    private SeekBar progressBar;
    /**
     * Flipped by timeBlinkTask on each run, so the time view alternates between visible and
     * invisible.
     */
    private boolean timeBlinkVisible = false;
    private TextView currentTimeView;
    /**
     * Looked up lazily by setTrackTitle. onStop and startPlayback reset it, so the next title goes
     * to a freshly found view.
     */
    private TextView trackTitleView;

    /**
     * Last title text shown. It is saved under StatusText and written back through setTrackTitle
     * on recreation.
     */
    private String statusText;

    /**
     * Created with the activity, so it posts to the main thread. Dialog changes and failure toasts
     * are moved onto that thread through it.
     */
    private final Handler handler = new Handler();

    /**
     * Latest toolbar swatch colour; a -1 from onToolbarSwatchReady leaves it unchanged.
     */
    private int toolbarColor;
    /**
     * Display rotation captured in onCreate; it stays -1 when no display is returned.
     */
    private int displayRotation = -1;

    /**
     * Row to play automatically, taken from the AutoPlayTrack intent extra, -1 for none. It is
     * consumed once, by whichever of refreshAdapter or the audio connection first has both a
     * playlist and the service, and then reset to -1.
     */
    private int autoPlayTrack = -1;

    /**
     * Handles the transport buttons. Play, pause and stop go to the service as start intents and
     * need a connected service. Previous and next go to the service only when it plays this
     * playlist; otherwise they move this screen's own cursor and redraw the list without playing.
     * The shuffle and repeat indicators cycle the modes and show a confirmation toast.
     */
    @Override
    public void onClick(View view)
    {
        if (view != null)
        {
            int viewId = view.getId();

            if (viewId == R.id.play)
            {
                if (audioService != null)
                {
                    // The service is given this playlist before the play intent. The TRACK_INDEX
                    // extra uses the playlist's current index, or 0 when no playlist exists yet.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = PLAYER_TYPE;
                    Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    startIntent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    startIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", PLAYER_TYPE);
                    startService(startIntent);
                    buildEventName();
                    getActivityTitleForAnalytics();
                }
            }
            else if (viewId == R.id.pause)
            {
                if (audioService != null)
                {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            }
            else if (viewId == R.id.stop)
            {
                if (audioService != null)
                {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            }
            else if (viewId == R.id.prev)
            {
                if (isPlayingThisPlaylist())
                {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                }
                else
                {
                    // Here the service plays another playlist or none, so only the local cursor
                    // moves. A later press of Play sends the moved index as TRACK_INDEX.
                    if (playlist != null)
                    {
                        playlist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (viewId == R.id.next)
            {
                if (isPlayingThisPlaylist())
                {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                }
                else
                {
                    if (playlist != null)
                    {
                        playlist.advance(Playlist.AdvanceMode.MANUAL);
                        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (viewId == R.id.indicator_shuffle)
            {
                // The order is toggled and the message shown.
                if (getPlaybackOrder() == Playlist.ShuffleMode.SEQUENTIAL)
                {
                    setPlaybackOrder(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else
                {
                    setPlaybackOrder(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (viewId == R.id.indicator_repeat)
            {
                // The playlist's mode is read; without a playlist getRepeatMode reports OFF.
                Playlist.RepeatMode repeatMode = (playlist != null) ? playlist.repeatMode : getRepeatMode();
                // Each press moves one step around OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
                // setRepeatMode stores the new mode in the service, the playlist and preferences,
                // then shows the toast. Example: a playlist at ONE_TRACK becomes ALL_TRACKS with
                // the repeating_all_songs message.
                switch (repeatMode)
                {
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

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Return from the system write-settings screen. If the permission is now held and a ringtone
     * request is still pending, the chain moves on to the storage permission with the stored type
     * and row. If the permission is still missing, the pending request is dropped. The superclass
     * receives every result code, this one included.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == REQUEST_WRITE_SETTINGS)
        {
            if (canWriteSettings())
            {
                if ((pendingPermissionType != -1) && (pendingPermissionTrack != -1))
                {
                    requestStoragePermission(pendingPermissionType, pendingPermissionTrack);
                }
            }
            else
            {
                pendingPermissionType = -1;
                pendingPermissionTrack = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the list, restores saved state, then obtains the playlist. When the playlist manager
     * is idle, an expandable playlist is requested with a load; otherwise the playlist is built
     * from resources and the adapter filled at once. When the manager is already busy, only flags
     * and progress are restored and PlaylistManagerReceiver delivers the result. The services are
     * bound later in onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Podcast_1607888598_090f17cfce_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Resolved once; a value that is already set is kept.
        if (activityIndex == -1)
        {
            activityIndex = AppHelper.getActivityIndex(this);
        }

        // One-element array so the restore block can raise the flag through a final local. True
        // means a details fetch was in progress when state was saved.
        final boolean[] redownloadHtml = new boolean[1];

        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

            // The key spellings must match onSaveInstanceState exactly, LastBad7Html included, or
            // getString returns null for the missing key.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null)
            {
                redownloadHtml[0] = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // Restoring the title also reassigns statusText through setTrackTitle, so the text is
            // saved again on the next state save.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
            {
                setTrackTitle(statusText);
            }

            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        final Intent intent = getIntent();
        if (intent != null)
        {
            // The autoplay row is read from the launch intent each time the activity is created;
            // it is -1 when the extra is absent.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayFirst = false;

        // A request already running in the playlist manager is not duplicated; that request's
        // broadcast will deliver the playlist.
        final boolean manifestLoadingOrExpanding = Podcast_1607888598_090f17cfce_PlaylistManager.isLoadingOrExpanding(this);
        if (!manifestLoadingOrExpanding)
        {
            playlistExpandable = Playlist.isExpandable(Podcast_1607888598_090f17cfce.this,
                                                                        R.array.Podcast_1607888598_090f17cfce_track_types,
                                                                        R.array.Podcast_1607888598_090f17cfce_track_files);
            {
                if (playlistExpandable)
                {
                    refreshNeeded = true;
                    // The age limit is 0 when a track-info dialog was open or being fetched, which
                    // forces a fresh load. Otherwise it is 24*60*60*1000 = 86,400,000 ms, one day,
                    // sent as the MAX_AGE_MILLISECS extra. A PLAYLIST_NOT_LOADED reply makes
                    // PlaylistManagerReceiver expand instead.
                    loadPlaylist((showingTrackInfo || redownloadHtml[0]) ? 0 : 24 * 60 * 60 * 1000);
                }
                else
                {
                    // Direct build. The id, the MANUAL source and the item class name are the same
                    // values expandPlaylist uses. Neither service is bound yet and playlist is
                    // still null, so getPlaybackOrder falls through to SEQUENTIAL and
                    // getRepeatMode gives OFF.
                    final Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(Podcast_1607888598_090f17cfce.this);
                    builder.id = "Podcast_1607888598_090f17cfce/podcast_playlist_29";

                    final Playlist.PlaylistBuilder resourceBuilder = builder.withResources(Podcast_1607888598_090f17cfce.this, R.array.Podcast_1607888598_090f17cfce_track_files, R.array.Podcast_1607888598_090f17cfce_track_titles, R.array.Podcast_1607888598_090f17cfce_track_descriptions, R.array.Podcast_1607888598_090f17cfce_track_types);
                    resourceBuilder.source = Playlist.PlaylistSource.MANUAL;
                    resourceBuilder.shuffleMode = getPlaybackOrder();
                    resourceBuilder.repeatMode = getRepeatMode();
                    resourceBuilder.itemClassName = "com.mivorio.dev22397.app142262.Podcast_1607888598_090f17cfce_Episode";
                    playlist = resourceBuilder.build();

                    // The adapter is created here with the new playlist. With no service yet, the
                    // autoplay part of refreshAdapter is skipped.
                    refreshAdapter();
                }
            }
        }
        else
        {
            // After recreation the restored playlistExpandable and refreshNeeded are kept. Only a
            // first launch computes them, and both then take the same value.
            if (savedInstanceState == null)
            {
                refreshNeeded = playlistExpandable = Playlist.isExpandable(Podcast_1607888598_090f17cfce.this,
                                                                                            R.array.Podcast_1607888598_090f17cfce_track_types,
                                                                                            R.array.Podcast_1607888598_090f17cfce_track_files);
            }
            // The menu does not exist yet, so startRefreshProgress only sets progressPending, and
            // onCreateOptionsMenu expands the refresh item later.
            final boolean expanding = Podcast_1607888598_090f17cfce_PlaylistManager.isExpanding(this);
            if (expanding)
            {
                startRefreshProgress();
            }
        }

        // The hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        findViewById(R.id.contentAdLayout);

        AdManager.loadAd();

        // When no default display is returned, displayRotation stays -1.
        WindowManager display = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display screenDisplay = display.getDefaultDisplay();
        if (screenDisplay != null)
        {
            displayRotation = screenDisplay.getRotation();
        }
    }

    /**
     * Creates the two managed dialogs once; later showDialog calls reuse them and run
     * onPrepareDialog again. The info dialog's OK and cancel paths both clear showingTrackInfo, so
     * a later state save does not mark it open. Cancelling the progress dialog stops a running
     * fetch, forgets the item and removes the dialog, so the next showDialog builds a new one.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        switch (id)
        {
            case DIALOG_TRACK_INFO:
                final LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which)
                            {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public void onCancel(DialogInterface dialogInterface)
                            {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        // Acts only while a fetch is running; once showTrackInfo has cleared
                        // pendingInfoTask, cancelling changes nothing here.
                        if (pendingInfoTask != null)
                        {
                            pendingInfoTask.cancel(true);
                            pendingInfoTask = null;
                            pendingTrackItem = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });
                return progressDialog;
        }
        return super.onCreateDialog(id);
    }

    /**
     * Repeats the ad setup from onCreate when the superclass signals a delayed ad load.
     */
    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        findViewById(R.id.contentAdLayout);
        AdManager.loadAd();
    }

    /**
     * A running fetch is cancelled with interruption, and the item and service references are
     * dropped before the superclass runs. Unbinding already happened in onStop.
     */
    @Override
    public void onDestroy()
    {
        if (pendingInfoTask != null)
        {
            pendingInfoTask.cancel(true);
            pendingInfoTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Saves the first fully visible row, the player state and the current track each time the
     * screen leaves the foreground, so restoreScrollPosition can return to that row.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        saveScrollPosition();
        retainingInstance = false;
    }

    /**
     * Marks that the activity is being kept across a configuration change; the next onPause resets
     * the flag.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    protected void onUserLeaveHint()
    {

    }

    /**
     * Writes the keys onCreate reads back. GettingTrackInfo is written only while a fetch is
     * pending, so its absence restores null and no forced reload follows. The description offset
     * is measured only while the info dialog shows with a scroll view; otherwise no
     * TrackInfoScrollY is written and onCreate falls back to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        if (pendingTrackItem != null)
        {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null)
        {
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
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

        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Re-reads the player preference, binds the audio service, starts and binds the cache service,
     * and registers the four local receivers. Each step is guarded by a flag or a null check, so a
     * second onStart without an onStop neither binds nor registers twice.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        playbackStrategy = PodcastPreferences.getPlayerType(this);

        if (!audioServiceBound && !audioServiceBindRequested)
        {
            audioServiceBindRequested = true;
            // BIND_AUTO_CREATE creates the service if needed. The result arrives in
            // audioServiceConnection, and audioService stays null until then.
            Intent bindIntent = new Intent("com.mivorio.dev22397.app142262.audio.action.START", null, this, AudioService.class);
            bindIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", PLAYER_TYPE);
            bindService(bindIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheServiceBound && !cacheServiceStarted)
        {
            // The cache service is both started and bound, so it stays running after onStop
            // unbinds. BIND_IMPORTANT raises its priority while it is bound.
            cacheServiceStarted = true;
            final Intent serviceIntent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(serviceIntent);
            bindService(serviceIntent, cacheServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        }
        else
        {
            // Reached only while a binding from an earlier start is still in place. The cache is
            // then pointed at the shared and per-podcast data files, as the connection callback
            // does.
            if (cacheServiceBound && audioCacheService != null)
            {
                audioCacheService.setCurrentFile("audio_cache.dat");
                audioCacheService.preload("Podcast_1607888598_090f17cfce_cache.dat");
            }
        }

        // Local broadcasts reach only receivers in this process. The filter lists every
        // cache-service action the receiver handles, plus the default category.
        if (audioCacheReceiver == null)
        {
            IntentFilter audioCacheFilter = new IntentFilter("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED");
            audioCacheFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE");
            audioCacheFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE");
            audioCacheFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED");
            audioCacheFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED");
            audioCacheFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED");
            audioCacheFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR");
            audioCacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new AudioCacheServiceReceiver();
            if (audioCacheReceiver != null)
            {
                localBroadcastManager.registerReceiver(audioCacheReceiver, audioCacheFilter);
            }
        }

        if (audioServiceReceiver == null)
        {
            IntentFilter audioServiceFilter = new IntentFilter("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev22397.app142262.broadcast.ERROR");
            audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null)
            {
                localBroadcastManager.registerReceiver(audioServiceReceiver, audioServiceFilter);
            }
        }

        if (ringtoneReceiver == null)
        {
            IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev22397.app142262.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev22397.app142262.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null)
            {
                localBroadcastManager.registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }

        // PlaylistManagerReceiver handles these five results of the load, expand and save requests
        // sent by this screen.
        if (playlistReceiver == null)
        {
            IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev22397.app142262.Podcast_1607888598_090f17cfce.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.mivorio.dev22397.app142262.Podcast_1607888598_090f17cfce.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.mivorio.dev22397.app142262.Podcast_1607888598_090f17cfce.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.mivorio.dev22397.app142262.Podcast_1607888598_090f17cfce.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.mivorio.dev22397.app142262.Podcast_1607888598_090f17cfce.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null)
            {
                localBroadcastManager.registerReceiver(playlistReceiver, playlistFilter);
            }
        }
    }

    /**
     * Undoes onStart in this order: save the playlist unless the manager is already saving or
     * expanding, cancel the cache task, release the audio binding, and detach the adapter's cache
     * snapshot. A cache save is then requested while audioCacheService is still set, and only
     * after that is the cache unbound and the reference cleared. The receivers are unregistered
     * last.
     */
    @Override
    public void onStop()
    {
        super.onStop();

        if (playlistExpandable && !Podcast_1607888598_090f17cfce_PlaylistManager.isSavingOrExpanding(this))
        {
            savePlaylist();
        }

        if (playlistCacheTask != null)
        {
            playlistCacheTask.cancel(true);
            playlistCacheTask = null;
        }

        if (audioServiceBound || audioServiceBindRequested)
        {
            unbindService(audioServiceConnection);
            audioServiceBound = false;
            audioServiceBindRequested = false;
        }

        final EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
        if (adapter != null)
        {
            adapter.setCacheSnapshot(null);
        }

        AudioCacheService.requestSave(this, audioCacheService);
        if (cacheServiceBound || cacheServiceStarted)
        {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
            cacheServiceStarted = false;
            audioCacheService = null;
        }

        if (audioCacheReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }

        if (audioServiceReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Cached views are forgotten so the next start looks them up again, and refresh progress
        // is collapsed and its pending request cleared.
        trackTitleView = null;
        progressBar = null;

        stopRefreshProgress();
    }

    @Override
    protected void onToolbarSwatchReady(int color, int generation)
    {
        if (color != -1)
        {
            toolbarColor = color;
        }
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return (getString(R.string.Podcast_1607888598_090f17cfce_activity_title));
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return ("Podcast");
    }

    /**
     * The parent screen class names come from the activity_000_classes string array resource.
     */
    @Override
    public String[] getParentClassNamesArray()
    {
        final Resources resources = getResources();
        return (resources.getStringArray(R.array.activity_000_classes));
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    /**
     * Lowercases the literal, giving podcast_event.
     */
    private static String buildEventName()
    {
        return "Podcast".toLowerCase() + "_event";
    }

    /**
     * Asks parentNavigator, passing the argument material.
     */
    @Override
    protected boolean isParentReachable()
    {
        return (parentNavigator.isReachable(this, "material"));
    }

    /**
     * Opens the episode screen for the tapped row. The playlist is published through the manager's
     * static setLoadedPlaylist before launch. CLEAR_TOP closes any screens above an existing
     * episode screen in the task, and the launch is routed through AdManager.launch. Negative
     * positions are ignored.
     */
    @Override
    public void onItemClick(int selectedItemPosition)
    {
        if (selectedItemPosition < 0)
        {
            return;
        }

        final Intent intent = new Intent(this, Podcast_1607888598_090f17cfce_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", selectedItemPosition);
        Podcast_1607888598_090f17cfce_PlaylistManager.setLoadedPlaylist(playlist);
        AdManager.launch(this, new ActivityLaunch(this, intent));
    }

    /**
     * Builds the long-press menu for a valid row. With the cache bound, a remote item that is
     * neither local nor cached gets download, stream, pause, stop and rewind entries, chosen by
     * cache and player state. Any other item gets play, pause, stop, rewind and delete. Share is
     * added whenever shareEnabled is set. Without a cache only the header and share appear; an
     * invalid row leaves the menu empty.
     */
    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, int selectedItemPosition)
    {
        if ((playlist != null) && playlist.isValidIndex(selectedItemPosition))
        {
            final AudioItem item = playlist.getItem(selectedItemPosition);
            if (item != null)
            {
                contextMenu.setHeaderTitle(item.title);
            }
            else
            {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (audioCacheService != null)
            {
                if ((item != null) && item.isRemote() && !item.isLocal() && !audioCacheService.isCached(item.uri))
                {
                    if (downloadEnabled)
                    {
                        final CacheItem.CacheState cacheStatus = audioCacheService.getState(item.uri);
                        // Download entries appear unless the item is already queued, downloading,
                        // downloaded or playing. Example: a STOPPED item offers both Download and
                        // Download and play. A STREAMING item passes this test but fails the next
                        // one, so only Download appears.
                        final boolean downloadPermitted = (cacheStatus != CacheItem.CacheState.QUEUED) && (cacheStatus != CacheItem.CacheState.DOWNLOADING) && (cacheStatus != CacheItem.CacheState.DOWNLOADED) && (cacheStatus != CacheItem.CacheState.PLAYING);
                        if (downloadPermitted)
                        {
                            if (audioCacheService.getState(item.uri) != CacheItem.CacheState.STREAMING)
                            {
                                contextMenu.add(ITEM_DOWNLOAD_AND_PLAY_MENU_GROUP_ID, selectedItemPosition, 0, R.string.audio_context_menu_download_and_play);
                            }
                            contextMenu.add(ITEM_DOWNLOAD_MENU_GROUP_ID, selectedItemPosition, 0, R.string.audio_context_menu_download);
                        }
                    }
                    // Cancel download is offered only while the transfer runs, whatever
                    // downloadEnabled says.
                    if (audioCacheService.getState(item.uri) == CacheItem.CacheState.DOWNLOADING)
                    {
                        contextMenu.add(ITEM_CANCEL_DOWNLOAD_MENU_GROUP_ID, selectedItemPosition, 0, R.string.audio_context_menu_cancel_download);
                    }
                    final CacheItem.CacheState streamStatus = audioCacheService.getState(item.uri);
                    // Stream appears unless the item is streaming, downloading, downloaded or
                    // playing, so a QUEUED item can still be streamed.
                    final boolean streamingPermitted = (streamStatus != CacheItem.CacheState.STREAMING) && (streamStatus != CacheItem.CacheState.DOWNLOADING) && (streamStatus != CacheItem.CacheState.DOWNLOADED) && (streamStatus != CacheItem.CacheState.PLAYING);
                    if (streamingPermitted)
                    {
                        contextMenu.add(ITEM_STREAM_MENU_GROUP_ID, selectedItemPosition, 0, R.string.audio_context_menu_stream);
                    }

                    // A row counts as current only when the service holds the same playlist and
                    // this row is that playlist's current index.
                    boolean isCurrentTrack = (audioService != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrent(selectedItemPosition);
                    if (isCurrentTrack && audioService.isPlaying())
                    {
                        contextMenu.add(ITEM_PAUSE_MENU_GROUP_ID, selectedItemPosition, 0, R.string.audio_context_menu_pause);
                    }
                    if (isCurrentTrack && (audioService.isPlaying() || audioService.isPaused()))
                    {
                        contextMenu.add(ITEM_STOP_MENU_GROUP_ID, selectedItemPosition, 0, R.string.audio_context_menu_stop);
                        if ((audioService != null) && (audioService.getPosition() > 0))
                        {
                            contextMenu.add(ITEM_REWIND_MENU_GROUP_ID, selectedItemPosition, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                    else if (audioCacheService.getProgress(item.uri) > 0)
                    {
                        contextMenu.add(ITEM_REWIND_MENU_GROUP_ID, selectedItemPosition, 0, R.string.audio_context_menu_rewind);
                    }
                }
                else
                {
                    boolean isCurrentTrack = (audioService != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrent(selectedItemPosition);
                    // Here the state comes from the playlist object, which sync fills from the
                    // service, rather than from asking the service.
                    AudioService.PlaybackState playerState = playlist.state;
                    // Play is hidden only for the current row while it is Playing, so a paused or
                    // stopped current row can be played again.
                    if (!isCurrentTrack || (playerState != AudioService.PlaybackState.Playing))
                    {
                        contextMenu.add(ITEM_PLAY_MENU_GROUP_ID, selectedItemPosition, 0, R.string.audio_context_menu_play);
                    }

                    if (isCurrentTrack)
                    {
                        if ((playerState == AudioService.PlaybackState.Playing) || (playerState == AudioService.PlaybackState.Preparing))
                        {
                            contextMenu.add(ITEM_PAUSE_MENU_GROUP_ID, selectedItemPosition, 0, R.string.audio_context_menu_pause);
                        }
                        // Stop appears for the current row in every state except Stopped.
                        if (playerState != AudioService.PlaybackState.Stopped)
                        {
                            contextMenu.add(ITEM_STOP_MENU_GROUP_ID, selectedItemPosition, 0, R.string.audio_context_menu_stop);
                        }
                        if ((audioService != null) && (audioService.getPosition() > 0))
                        {
                            contextMenu.add(ITEM_REWIND_MENU_GROUP_ID, selectedItemPosition, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                    else
                    {
                        if (audioCacheService.getProgress(item.uri) > 0)
                        {
                            contextMenu.add(ITEM_REWIND_MENU_GROUP_ID, selectedItemPosition, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                    // Delete is offered only for items the cache holds.
                    if ((item != null) && audioCacheService.isCached(item.uri))
                    {
                        contextMenu.add(ITEM_DELETE_MENU_GROUP_ID, selectedItemPosition, 0, R.string.audio_context_menu_delete);
                    }
                }
            }

            if (shareEnabled)
            {
                contextMenu.add(ITEM_SHARE_MENU_GROUP_ID, selectedItemPosition, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Runs the chosen context action. The item id is the row position, and -1 goes to the
     * superclass; the group id picks the action. Unknown groups also go to the superclass. Every
     * handled group returns true, even when its guard stopped it from acting.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        if (itemId == -1)
        {
            return super.onContextItemSelected(item);
        }

        final int selectedItemPosition = itemId;
        switch (item.getGroupId())
        {
            // The sound-type groups first need the system write-settings permission. With it, the
            // storage permission is requested next. Without it, requestWriteSettings explains and
            // opens the settings screen, and the chain resumes in onActivityResult.
            case ITEM_RINGTONE_MENU_GROUP_ID:
                if (ringtoneRequested)
                {
                    if (canWriteSettings())
                    {
                        requestStoragePermission(PERMISSION_REQUEST_RINGTONE, selectedItemPosition);
                    }
                    else
                    {
                        requestWriteSettings(PERMISSION_REQUEST_RINGTONE, selectedItemPosition);
                    }
                }
                break;
            case ITEM_NOTIFICATION_SOUND_MENU_GROUP_ID:
                if (notificationRequested)
                {
                    if (canWriteSettings())
                    {
                        requestStoragePermission(PERMISSION_REQUEST_NOTIFICATION_SOUND, selectedItemPosition);
                    }
                    else
                    {
                        requestWriteSettings(PERMISSION_REQUEST_NOTIFICATION_SOUND, selectedItemPosition);
                    }
                }
                break;
            case ITEM_ALARM_SOUND_MENU_GROUP_ID:
                if (alarmRequested)
                {
                    if (canWriteSettings())
                    {
                        requestStoragePermission(PERMISSION_REQUEST_ALARM_SOUND, selectedItemPosition);
                    }
                    else
                    {
                        requestWriteSettings(PERMISSION_REQUEST_ALARM_SOUND, selectedItemPosition);
                    }
                }
                break;
            // Only remote items that are not live streams can be downloaded. With the cache bound
            // the download is queued directly; otherwise a DOWNLOAD start intent carries the URI,
            // so the request is still delivered while the binding is missing.
            case ITEM_DOWNLOAD_MENU_GROUP_ID:
                if (playlist != null)
                {
                    final AudioItem selectedItem = playlist.getItem(selectedItemPosition);
                    if ((selectedItem != null) && selectedItem.isRemote() && !selectedItem.trackType.isLiveStream())
                    {
                        if (audioCacheService != null)
                        {
                            audioCacheService.queueDownload(selectedItem.uri, false);
                        }
                        else
                        {
                            Intent serviceIntent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            serviceIntent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", selectedItem.uri);
                            serviceIntent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);
                            startService(serviceIntent);
                        }
                    }
                }
                break;
            case ITEM_DOWNLOAD_AND_PLAY_MENU_GROUP_ID:
                if (playlist != null)
                {
                    final AudioItem selectedItem = playlist.getItem(selectedItemPosition);
                    if ((selectedItem != null) && selectedItem.isRemote() && !selectedItem.trackType.isLiveStream())
                    {
                        // A fresh request code keeps this PendingIntent apart from earlier ones
                        // for other rows, because PendingIntents with equal intents and equal
                        // request codes are shared. It goes to the cache service with the autoplay
                        // option. If it cannot be built, a toast is shown and the switch exits,
                        // still returning true.
                        final int requestCode = RequestCodes.next();
                        final PendingIntent playPendingIntent = createPlayPendingIntent(this, playlist, selectedItemPosition, selectedItem.title, requestCode);
                        if (playPendingIntent == null)
                        {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            break;
                        }
                        if (audioCacheService != null)
                        {
                            audioCacheService.queueDownloadWithOptions(selectedItem.uri, false, true, playPendingIntent);
                        }
                        else
                        {
                            final Intent serviceIntent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            serviceIntent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", selectedItem.uri);
                            serviceIntent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", true);
                            serviceIntent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY_INTENT", playPendingIntent);
                            startService(serviceIntent);
                        }
                        buildEventName();
                        getActivityTitleForAnalytics();
                    }
                }
                break;
            // Cancelling needs the bound cache service; without it nothing happens.
            case ITEM_CANCEL_DOWNLOAD_MENU_GROUP_ID:
                if ((playlist != null) && (audioCacheService != null))
                {
                    final AudioItem selectedItem = playlist.getItem(selectedItemPosition);
                    if (selectedItem != null)
                    {
                        audioCacheService.cancelDownload(selectedItem.uri);
                    }
                }
                break;
            // Delete mirrors download: a direct call when the cache is bound, otherwise a DELETE
            // start intent carrying the URI.
            case ITEM_DELETE_MENU_GROUP_ID:
                if (playlist != null)
                {
                    final AudioItem selectedItem = playlist.getItem(selectedItemPosition);
                    if (selectedItem != null)
                    {
                        if (audioCacheService != null)
                        {
                            audioCacheService.deleteCache(selectedItem.uri);
                        }
                        else
                        {
                            final Intent serviceIntent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            serviceIntent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", selectedItem.uri);
                            startService(serviceIntent);
                        }
                    }
                }
                break;
            // Streaming and playing both go through startPlayback with the row position; nothing
            // tells them apart here.
            case ITEM_STREAM_MENU_GROUP_ID:
            case ITEM_PLAY_MENU_GROUP_ID:
                startPlayback(selectedItemPosition);
                buildEventName();
                getActivityTitleForAnalytics();
                break;
            // Shares the row as plain text built by buildNowPlayingText. A text of length 0 falls
            // back to the listening_to message with this screen's title. A missing playlist or
            // item shows an error toast and sends nothing.
            case ITEM_SHARE_MENU_GROUP_ID:
                if (shareEnabled)
                {
                    Intent sendIntent = null;
                    String trackText = null;

                    if (playlist != null)
                    {
                        final AudioItem selectedItem = playlist.getItem(selectedItemPosition);
                        if (selectedItem != null)
                        {
                            trackText = buildNowPlayingText(selectedItem);
                            if (trackText.length() == 0)
                            {
                                trackText = getString(R.string.listening_to, AppHelper.getActivityTitle(this, activityIndex));
                            }
                            sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, trackText);
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (sendIntent != null)
                    {
                        startActivity(sendIntent);
                    }
                }
                break;
            // Pause and stop act only on the current row of the playlist the service holds, and
            // the service is marked active before the command is sent.
            case ITEM_PAUSE_MENU_GROUP_ID:
                if ((audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrent(selectedItemPosition))
                {
                    audioService.playerType = PLAYER_TYPE;
                    audioService.setActive(true);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            case ITEM_STOP_MENU_GROUP_ID:
                if ((audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrent(selectedItemPosition))
                {
                    audioService.playerType = PLAYER_TYPE;
                    audioService.setActive(true);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            // For the current row, Rewind seeks the player to 0 and zeroes the saved position. For
            // any other row only the saved position is zeroed, which needs the cache service. The
            // list is redrawn only when something changed.
            case ITEM_REWIND_MENU_GROUP_ID:
                if ((audioService != null) && (playlist != null))
                {
                    boolean updated = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrent(selectedItemPosition))
                    {
                        audioService.playerType = PLAYER_TYPE;
                        audioService.setActive(true);
                        audioService.seekTo(0);
                        if (audioCacheService != null)
                        {
                            audioCacheService.setProgress(playlist.getUri(selectedItemPosition), 0);
                        }
                        updated = true;
                    }
                    else
                    {
                        if (audioCacheService != null)
                        {
                            audioCacheService.setProgress(playlist.getUri(selectedItemPosition), 0);
                            updated = true;
                        }
                    }
                    if (updated)
                    {
                        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Stores the item and opens the progress dialog. onPrepareDialog starts the fetch for
            // pendingTrackItem, so the assignment must come before showDialog.
            case ITEM_DETAILS_MENU_GROUP_ID:
                if (playlist != null)
                {
                    final AudioItem selectedItem = playlist.getItem(selectedItemPosition);
                    if (selectedItem != null)
                    {
                        pendingTrackItem = selectedItem;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

    /**
     * Inflates the options menu, then pins or removes the share item and keeps or removes refresh.
     * Capturing refreshMenuItem here lets a progress request made before the menu existed, flagged
     * by progressPending, be replayed at once.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.podcast_list_options_menu, menu);

        if (shareMenuVisible)
        {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null)
            {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null)
                {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }

        if (refreshNeeded)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending)
            {
                startRefreshProgress();
            }
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menuInflater, menu, true);
    }

    /**
     * Handles the toolbar items. Actions that open a screen only set launchIntent, which is
     * started once after the switch; unhandled items go to the superclass. The shuffle and repeat
     * items need a playlist and pass a null message, so they show no toast.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;

        Intent launchIntent = null;

        switch (item.getItemId())
        {
            case R.id.preferences:
                launchIntent = new Intent(this, PodcastPreferences.class);
                break;
            case R.id.refresh:
                saveScrollPosition();
                expandPlaylist();
                buildEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            case R.id.goto_current_track:
                // Opens the episode screen at the playing index only when the service holds this
                // playlist and it has a current index; otherwise a no_current_track toast is
                // shown.
                if ((playlist != null) && (audioService != null))
                {
                    boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist());
                    int currentIndex = playlist.getCurrentIndex();
                    if (isCurrentTrack && (currentIndex != -1))
                    {
                        launchIntent = new Intent(this, Podcast_1607888598_090f17cfce_Episode.class);
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        launchIntent.putExtra("TRACK_INDEX", currentIndex);
                        Podcast_1607888598_090f17cfce_PlaylistManager.setLoadedPlaylist(playlist);
                    }
                }
                if (launchIntent == null)
                {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    handled = true;
                }
                break;
            case R.id.stop:
                if (audioService != null)
                {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.shuffle_mode_off:
                if (playlist != null)
                {
                    setPlaybackOrder(Playlist.ShuffleMode.SEQUENTIAL, null);
                    handled = true;
                }
                break;
            case R.id.shuffle_mode_on:
                if (playlist != null)
                {
                    setPlaybackOrder(Playlist.ShuffleMode.SHUFFLE, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_off:
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            // With a service track, the text is listening_to with the now-playing title, unless
            // that title is empty or equals no_track, then a space and the current URI. Without
            // one, the playlist's current item goes through buildNowPlayingText. An empty result
            // falls back to the screen title. Example: no usable title and URI u gives just u.
            case R.id.share:
            {
                String trackText = "";

                if (audioService != null && audioService.hasTrack())
                {
                    String title = audioService.getNowPlayingText();
                    if ((title != null) && (title.length() > 0) && !title.equals(getString(R.string.no_track)))
                    {
                        trackText = getString(R.string.listening_to, title);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null)
                    {
                        if (trackText.length() > 0)
                        {
                            trackText += " ";
                        }
                        trackText += currentItem.uri;
                    }
                }
                else
                {
                    if ((playlist != null) && (playlist.getCurrentIndex() != -1))
                    {
                        trackText = buildNowPlayingText(playlist.getCurrentItem());
                    }
                }
                if (trackText.length() == 0)
                {
                    trackText = getString(R.string.listening_to, AppHelper.getActivityTitle(this, activityIndex));
                }

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, trackText);
                startActivity(sendIntent);
                handled = true;
                break;
            }
            default:
                break;
        }

        if (launchIntent != null)
        {
            startActivity(launchIntent);
            handled = true;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Fills the dialogs each time they are shown. In the info dialog, each optional section
     * (artist, album, year, shoutcast, description) shows with its heading and divider when its
     * text is non-empty and is hidden entirely otherwise. The title falls back to
     * track_has_no_title. For the progress dialog it starts the fetch for pendingTrackItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        switch (id)
        {
            case DIALOG_TRACK_INFO:
            {
                // The fields are applied only while showingTrackInfo is set and onCreateDialog has
                // inflated the view.
                if (showingTrackInfo && (trackInfoView != null))
                {
                    TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null)
                    {
                        titleText.setText((trackInfoTitle != null) && (trackInfoTitle.length() > 0) ? trackInfoTitle : getString(R.string.track_has_no_title));
                    }
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
                    {
                        if (artistHeading != null)
                        {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null)
                        {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artistText != null)
                        {
                            artistText.setText(trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (artistHeading != null)
                        {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistLine != null)
                        {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (artistText != null)
                        {
                            artistText.setVisibility(View.GONE);
                        }
                    }
                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
                    {
                        if (albumHeading != null)
                        {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null)
                        {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (albumText != null)
                        {
                            albumText.setText(trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (albumHeading != null)
                        {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumLine != null)
                        {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (albumText != null)
                        {
                            albumText.setVisibility(View.GONE);
                        }
                    }
                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
                    {
                        if (yearHeading != null)
                        {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null)
                        {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (yearText != null)
                        {
                            yearText.setText(trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (yearHeading != null)
                        {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearLine != null)
                        {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (yearText != null)
                        {
                            yearText.setVisibility(View.GONE);
                        }
                    }
                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
                    {
                        if (shoutcastHeading != null)
                        {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null)
                        {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastText != null)
                        {
                            shoutcastText.setText(trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (shoutcastHeading != null)
                        {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null)
                        {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (shoutcastText != null)
                        {
                            shoutcastText.setVisibility(View.GONE);
                        }
                    }
                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
                    {
                        if (descriptionHeading != null)
                        {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null)
                        {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (descriptionText != null)
                        {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);

                            // The saved offset is applied through post so it runs after the
                            // ScrollView has laid out the new text; a scroll before layout could
                            // not reach that offset.
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null)
                            {
                                scrollView.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    }
                    else
                    {
                        if (descriptionHeading != null)
                        {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if (descriptionLine != null)
                        {
                            descriptionLine.setVisibility(View.GONE);
                        }
                        if (descriptionText != null)
                        {
                            descriptionText.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }

            // Chooses how to fetch the details. Live streams use MetadataTask unless the URI
            // matches lastBadHtml, in which case empty StreamInfo is shown at once. Assets are
            // opened from the app's assets for an AssetInfoTask, and other URIs use UrlInfoTask.
            // Each running task is kept in pendingInfoTask so cancel and onDestroy can stop it.
            case DIALOG_GETTING_TRACK_INFO:
            {
                final AudioItem item = pendingTrackItem;
                if (item != null)
                {
                    if (item.trackType.isLiveStream())
                    {
                        if (isNewHtml(item.uri))
                        {
                            pendingTrackItem = item;
                            final MetadataTask.Listener listener = new Podcast_1607888598_090f17cfce_StreamInfoListener(this, item);
                            final MetadataTask infoTask = new MetadataTask(listener);
                            pendingInfoTask = infoTask;
                            final String[] params = { item.uri };
                            infoTask.execute(params);
                        }
                        else
                        {
                            showTrackInfo(item, StreamInfo.empty());
                        }
                    }
                    else
                    {
                        pendingTrackItem = item;
                        final TrackInfoCallback listener = new Podcast_1607888598_090f17cfce_TrackInfoCallback(this, item);
                        if (item.isAsset())
                        {
                            final AssetInfoTask assetTask = new AssetInfoTask(listener);
                            pendingInfoTask = assetTask;

                            try
                            {
                                String path = item.uri;
                                final String folderName = (playlist != null) ? playlist.folder : null;
                                // An asset path is prefixed with the playlist folder when one is
                                // set. Example: folder audio and URI ep1.mp3 open audio/ep1.mp3,
                                // while an empty or null folder opens ep1.mp3 directly.
                                if ((folderName != null) && !"".equals(folderName))
                                {
                                    path = folderName + "/" + path;
                                }
                                final AssetFileDescriptor[] params = { getAssets().openFd(path) };
                                assetTask.execute(params);
                            }
                            catch (IOException e)
                            {
                                // An asset that cannot be opened ends the fetch: the pending state
                                // is cleared and a runnable for the item is posted to the main
                                // thread in place of a task result.
                                e.printStackTrace();

                                pendingInfoTask = null;
                                pendingTrackItem = null;

                                if (handler != null)
                                {
                                    handler.post(new Podcast_1607888598_090f17cfce_ShowItemInfoRunnable(this, item));
                                }
                            }
                        }
                        else
                        {
                            final UrlInfoTask infoTask = new UrlInfoTask(listener);
                            pendingInfoTask = infoTask;
                            final String[] params = { item.uri };
                            infoTask.execute(params);
                        }
                    }
                }
                else
                {
                    // With no pending item there is nothing to fetch, so a failure toast runnable
                    // is posted.
                    if (handler != null)
                    {
                        handler.post(new Podcast_1607888598_090f17cfce_TrackInfoFailedToast(this));
                    }
                }
                break;
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // The Show Current Track menu item is only visible when the player holds this playlist
        // and the playlist has a current track.
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null)
        {
            boolean enabled = false;
            if ((playlist != null) && (audioService != null))
            {
                boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentIndex = playlist.getCurrentIndex();
                if (isCurrentTrack && (currentIndex != -1))
                {
                    enabled = true;
                }
            }
            // The item is hidden rather than disabled, and this runs again whenever the menu is
            // invalidated, as the audio connection and playlist receiver do.
            item.setVisible(enabled);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only expandable playlists react to a return from the background. The manager's stored status
     * decides: EXPANDED starts a fresh expansion, and SAVED starts a load that accepts a copy up
     * to one day old (86,400,000 ms). Any other status does nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();

        if (playlistExpandable)
        {
            AdManager.onActivityRestart();
            PlaylistStatus status = Podcast_1607888598_090f17cfce_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                loadPlaylist(24 * 60 * 60 * 1000);
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Ends a details fetch. The pending task and item are cleared at once, so a late cancel finds
     * nothing to stop. The handler then removes the progress dialog, fills the fields, resets the
     * scroll offset to 0 for the new text, and shows the info dialog.
     */
    void showTrackInfo(final AudioItem item, final StreamInfo result)
    {
        pendingInfoTask = null;
        pendingTrackItem = null;

        if (handler != null)
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                    setTrackInfo(item, result);
                    trackInfoScrollY = 0;

                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * With real stream info (non-null and not identical to StreamInfo.empty()), a non-empty song
     * title is added after a blank line, and trackInfoShoutcast gets five lines: status, current
     * and unique listeners, peak, max and bitrate. Example: item Morning Show and song Intro give
     * Morning Show, an empty line, then Intro. Artist, album and year are emptied, so
     * onPrepareDialog hides them.
     */
    private void setTrackInfo(AudioItem item, StreamInfo result)
    {
        String shoutcast;
        if ((result != null) && (result != StreamInfo.empty()))
        {
            final String lineSeparator = System.getProperty("line.separator");
            trackInfoTitle = result.getSongTitle().length() > 0 ? item.title + lineSeparator + lineSeparator + result.getSongTitle() : item.title;
            shoutcast = getString(result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + lineSeparator
                    + getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + lineSeparator
                    + getString(R.string.metadata_peak_listeners, result.peakListeners) + lineSeparator
                    + getString(R.string.metadata_max_listeners, result.maxListeners) + lineSeparator
                    + getString(R.string.metadata_bitrate, result.bitrate);
        }
        else
        {
            trackInfoTitle = item.title;
            shoutcast = "";
        }
        trackInfoShoutcast = shoutcast;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Finishes the storage step. A granted first result applies the stored row to the sound type
     * named by the request code; a denial or an empty result array applies nothing. The pending
     * pair is reset in every case, codes passed to the superclass included.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case PERMISSION_REQUEST_RINGTONE:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                {
                    setAsRingtone(pendingPermissionTrack, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case PERMISSION_REQUEST_NOTIFICATION_SOUND:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                {
                    setAsRingtone(pendingPermissionTrack, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case PERMISSION_REQUEST_ALARM_SOUND:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                {
                    setAsRingtone(pendingPermissionTrack, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingPermissionType = -1;
        pendingPermissionTrack = -1;
    }

    /**
     * One listener serves both OK and Cancel and tells them apart by the which argument. The
     * cancel listener covers a dialog dismissed by cancelling, such as with the back key.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener)
    {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * Maps a RingtoneManager type to its label for toasts; any type other than the three throws
     * IllegalArgumentException.
     */
    private String ringtoneTypeLabel(int type)
    {
        int labelId;

        switch (type)
        {
            case RingtoneManager.TYPE_RINGTONE:
                labelId = R.string.ringtone;
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                labelId = R.string.notification_sound;
                break;

            case RingtoneManager.TYPE_ALARM:
                labelId = R.string.alarm_sound;
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
        }

        return getString(labelId);
    }

    /**
     * Each run flips the time view between visible and invisible, which makes it blink. Without a
     * time view it does nothing and the flag keeps its value.
     */
    private BlinkTimer timeBlinkTask = new BlinkTimer(new Runnable()
    {
        @Override
        public void run()
        {
            if (currentTimeView != null)
            {
                currentTimeView.setVisibility(timeBlinkVisible ? View.VISIBLE : View.INVISIBLE);
                timeBlinkVisible = !timeBlinkVisible;
            }
        }
    });

    /**
     * Wraps the play intent in a service PendingIntent under the caller's request code, with flags
     * 0.
     */
    static PendingIntent createPlayPendingIntent(final Context context, Playlist playlist, int selectedItemPosition, String title, int requestCode)
    {
        return PendingIntent.getService(context, requestCode, createPlayIntent(context, playlist, selectedItemPosition, title), 0);
    }

    /**
     * Builds a PLAY intent carrying the track index, the player type, the playlist id when known,
     * the manager prefix and the title when non-empty. It also carries a nested PendingIntent that
     * asks the playlist manager to load the saved playlist file; the nested one gets its own fresh
     * request code.
     */
    private static Intent createPlayIntent(final Context context, Playlist playlist, int selectedItemPosition, String title)
    {
        final Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, context, AudioService.class);
        intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", selectedItemPosition);
        intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", PLAYER_TYPE);
        if (playlist != null)
        {
            intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_ID", playlist.id);
        }
        intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1607888598_090f17cfce_PlaylistManager.getPrefix());
        if ((title != null) && !title.isEmpty())
        {
            intent.putExtra("com.mivorio.dev22397.app142262.extra.TITLE", title);
        }
        final String filename = "Podcast_1607888598_090f17cfce_playlist.json";
        final Intent loadIntent = Podcast_1607888598_090f17cfce_PlaylistManager.buildLoadIntent(context, filename);
        intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0));

        return (intent);
    }

    /**
     * Stores the first completely visible row, or 0 when none is fully visible, together with the
     * playlist's state name and current index, in this activity's private preferences. commit
     * writes synchronously, so the values are stored before the method returns.
     */
    private void saveScrollPosition()
    {
        if (layoutManager != null)
        {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == -1)
            {
                listIndex = 0;
            }
            final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null)
            {
                final SharedPreferences.Editor editor = prefs.edit();
                if (editor != null)
                {
                    editor.putInt("listIndex", listIndex);
                    if (playlist != null)
                    {
                        editor.putString("playerState", playlist.state.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Scrolls back to the saved row, or to 0 when none was saved.
     */
    private void restoreScrollPosition()
    {
        final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null)
        {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null)
            {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Formats share text. A titled item becomes the title, then a parenthesised list of artist,
     * album and formatted date (each only when non-empty), then a space and the URI. An untitled
     * item becomes its URI alone, and a null item an empty string. The result is wrapped in
     * listening_to. Example: title Ep, artist A, no album and a date give Ep (A, date) URI.
     */
    private String buildNowPlayingText(final com.mivorio.dev22397.app142262.AudioItem selectedItem)
    {
        String trackTitle = "";
        if (selectedItem != null)
        {
            trackTitle = selectedItem.title;
            if (trackTitle != null && trackTitle.length() > 0)
            {
                String artist = selectedItem.artist;
                String album = selectedItem.album;
                String dateString = selectedItem.date;

                final boolean hasArtist = (artist != null) && (artist.length() > 0);
                final boolean hasAlbum = (album != null) && (album.length() > 0);
                final boolean hasDate = (dateString != null) && (dateString.length() > 0);

                if (hasArtist || hasAlbum || hasDate)
                {
                    trackTitle += " (";
                    if (hasArtist)
                    {
                        trackTitle += artist;
                        if (hasAlbum)
                        {
                            trackTitle += ", " + album;
                        }
                        if (hasDate)
                        {
                            Date releaseDate = DateParser.parse(dateString);
                            trackTitle += ", " + DateUtils.formatDateTime(this, releaseDate.getTime(), DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE);
                        }
                    }
                    else if (hasAlbum)
                    {
                        trackTitle += album;
                        if (hasDate)
                        {
                            Date releaseDate = DateParser.parse(dateString);
                            trackTitle += ", " + DateUtils.formatDateTime(this, releaseDate.getTime(), DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE);
                        }
                    }
                    else if (hasDate)
                    {
                        Date releaseDate = DateParser.parse(dateString);
                        trackTitle += DateUtils.formatDateTime(this, releaseDate.getTime(), DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE);
                    }
                    trackTitle += ")";
                }
                if (trackTitle.length() > 0)
                {
                    trackTitle += " ";
                }
                trackTitle += selectedItem.uri;
            }
            else
            {
                trackTitle = "";
                String uri = selectedItem.uri;
                if (uri != null && uri.length() > 0)
                {
                    trackTitle = selectedItem.uri;
                }
            }
        }
        return (getString(R.string.listening_to, trackTitle));
    }

    // The order goes to the playlist and, when the service plays it, to the service's copy.
    private void setPlaybackOrder(Playlist.ShuffleMode order, String message)
    {
        if (playlist != null)
        {
            playlist.shuffleMode = order;
            if (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()))
            {
                audioService.getPlaylist().shuffleMode = order;
            }
        }
        showToast(message);
    }

    /**
     * Returns OFF in every case; callers use it as the fallback when no playlist holds a repeat
     * mode.
     */
    private Playlist.RepeatMode getRepeatMode()
    {
        return (Playlist.RepeatMode.OFF);
    }

    /**
     * Only MEDIA_MOUNTED counts, so read-only or absent storage makes setAsRingtone refuse.
     */
    private static boolean isExternalStorageMounted()
    {
        final String state = Environment.getExternalStorageState();
        return (Environment.MEDIA_MOUNTED.equals(state));
    }

    /**
     * Expands the refresh action view when the item exists; otherwise it records the request in
     * progressPending for onCreateOptionsMenu.
     */
    private void startRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            MenuItemCompat.expandActionView(refreshMenuItem);
            progressPending = false;
        }
        else
        {
            progressPending = true;
        }
    }

    /**
     * Collapses the action view if present and clears the pending request in either case.
     */
    private void stopRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressPending = false;
    }

    /**
     * Publishes the current playlist through the manager's static slot and asks the manager to
     * save it to the podcast's JSON file.
     */
    private void savePlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev22397.app142262.Podcast_1607888598_090f17cfce.PlaylistManager.action.SAVE", null, this, Podcast_1607888598_090f17cfce_PlaylistManager.class);
        String filename = "Podcast_1607888598_090f17cfce_playlist.json";
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", filename);
        Podcast_1607888598_090f17cfce_PlaylistManager.setLoadedPlaylist(playlist);
        startService(intent);
    }

    /**
     * Starts a rebuild in the playlist manager. A playlist with this screen's id, source, modes
     * and item class, built without withResources, is published through the static slot. The four
     * resource array ids travel as extras, with a request to save when done. The local variable
     * shadows the field, so this screen keeps its playlist until PLAYLIST_EXPANDED arrives.
     * Refresh progress starts at once.
     */
    private void expandPlaylist()
    {
        final Intent intent = new Intent("com.mivorio.dev22397.app142262.Podcast_1607888598_090f17cfce.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast_1607888598_090f17cfce_PlaylistManager.class);

        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.id = "Podcast_1607888598_090f17cfce/podcast_playlist_29";
        builder.source = Playlist.PlaylistSource.MANUAL;
        builder.shuffleMode = getPlaybackOrder();
        builder.repeatMode = getRepeatMode();
        builder.itemClassName = "com.mivorio.dev22397.app142262.Podcast_1607888598_090f17cfce_Episode";

        Playlist playlist = builder.build();
        Podcast_1607888598_090f17cfce_PlaylistManager.setLoadedPlaylist(playlist);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1607888598_090f17cfce_track_files);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1607888598_090f17cfce_track_titles);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1607888598_090f17cfce_track_descriptions);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1607888598_090f17cfce_track_types);
        String filename = "Podcast_1607888598_090f17cfce_playlist.json";
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        startRefreshProgress();
    }

    /**
     * Asks the manager to load the saved JSON playlist, passing the age limit in milliseconds;
     * PlaylistManagerReceiver handles the replies.
     */
    private void loadPlaylist(long timeout)
    {
        final Intent intent = new Intent("com.mivorio.dev22397.app142262.Podcast_1607888598_090f17cfce.PlaylistManager.action.LOAD", null, this, Podcast_1607888598_090f17cfce_PlaylistManager.class);
        String filename = "Podcast_1607888598_090f17cfce_playlist.json";
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.MAX_AGE_MILLISECS", timeout);
        startService(intent);
    }

    /**
     * True only when the service is connected, this screen has a playlist and the service holds
     * the same playlist. Callers rely on it as the null check for audioService.
     */
    private boolean isPlayingThisPlaylist()
    {
        return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Before API 23 this returns true; from API 23 on, Settings.System.canWrite decides.
     */
    private boolean canWriteSettings()
    {
        boolean result = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            result = Settings.System.canWrite(this);
        }

        return (result);
    }

    /**
     * Remembers the request and explains why write-settings access is needed. OK opens the system
     * screen for this package under REQUEST_WRITE_SETTINGS, and the chain continues in
     * onActivityResult. Cancel, any other button and a cancelled dialog clear the pending pair.
     */
    private void requestWriteSettings(int forType, int selectedItemPosition)
    {
        pendingPermissionType = forType;
        pendingPermissionTrack = selectedItemPosition;

        final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.mivorio.dev22397.app142262"));
                        startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        pendingPermissionType = -1;
                        pendingPermissionTrack = -1;
                        break;
                }
            }
        };
        final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                pendingPermissionType = -1;
                pendingPermissionTrack = -1;
            }
        };
        showPermissionDialog(getString(R.string.write_settings_permission_request), clickListener, cancelListener);
    }

    /**
     * Checks WRITE_EXTERNAL_STORAGE. If it is granted, the sound is set at once and the pending
     * pair cleared. If not, the system request is made directly, or after an explanation dialog
     * when a rationale should be shown. The outcome then arrives in onRequestPermissionsResult,
     * with the type as request code.
     */
    private void requestStoragePermission(final int forType, final int selectedItemPosition)
    {
        pendingPermissionType = forType;
        pendingPermissionTrack = selectedItemPosition;
        if (ContextCompat.checkSelfPermission(Podcast_1607888598_090f17cfce.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(Podcast_1607888598_090f17cfce.this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            // The request code is read from pendingPermissionType when OK is
                            // pressed, not from forType.
                            case DialogInterface.BUTTON_POSITIVE:
                                // Request the permission again.
                                ActivityCompat.requestPermissions(Podcast_1607888598_090f17cfce.this,
                                                                                        new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                                                                        pendingPermissionType);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingPermissionType = -1;
                                pendingPermissionTrack = -1;
                                break;
                        }
                    }
                };
                final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        pendingPermissionType = -1;
                        pendingPermissionTrack = -1;
                    }
                };
                showPermissionDialog(getString(R.string.file_save_permission_request), clickListener, cancelListener);
            }
            else
            {
                // No explanation needed; request the permission.
                ActivityCompat.requestPermissions(Podcast_1607888598_090f17cfce.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                forType);
            }
        }
        else
        {
            // Permission has already been granted.
            switch (forType)
            {
                case PERMISSION_REQUEST_RINGTONE:
                    setAsRingtone(selectedItemPosition, RingtoneManager.TYPE_RINGTONE);
                    break;
                case PERMISSION_REQUEST_NOTIFICATION_SOUND:
                    setAsRingtone(selectedItemPosition, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case PERMISSION_REQUEST_ALARM_SOUND:
                    setAsRingtone(selectedItemPosition, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            pendingPermissionType = -1;
            pendingPermissionTrack = -1;
        }
    }

    /**
     * Applies the mode to the service and the playlist, then stores its enum name under
     * REPEAT_MODE in the SoundBoardActivity preferences file with a synchronous commit. A null or
     * empty message shows no toast.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message)
    {
        if (audioService != null)
        {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null)
        {
            playlist.repeatMode = mode;
        }

        final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev22397.app142262.SoundBoardActivity", MODE_PRIVATE);
        if (prefs != null)
        {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        showToast(message);
    }

    /**
     * One Toast is created lazily and reused, so quick successive changes replace its text instead
     * of queueing new toasts. Null or empty text is ignored.
     */
    private void showToast(String toastText)
    {
        if ((toastText != null) && (toastText.length() > 0))
        {
            if (toast == null)
            {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null)
            {
                toast.setText(toastText);
                toast.show();
            }
        }
    }

    /**
     * The playlist's order, else the service's, else SEQUENTIAL.
     */
    private Playlist.ShuffleMode getPlaybackOrder()
    {
        Playlist.ShuffleMode order = null;

        if (order == null)
        {
            if (playlist != null)
            {
                order = playlist.shuffleMode;
            }
            else if (audioService != null)
            {
                order = audioService.getShuffleMode();
            }
            else
            {
                order = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return (order);
    }

    /**
     * Plays a row. The playlist's current index moves first, even without a service. The item is
     * read from the adapter, and playback starts only when both the item and the service exist.
     * The service gets the playlist and player type, and the PLAY intent carries the index plus
     * SEEK_TO when the cache's saved position is 0 or more.
     */
    private void startPlayback(int selectedItemPosition)
    {
        if (playlist != null)
        {
            playlist.setCurrentIndex(selectedItemPosition);
        }

        AudioItem item = null;
        final EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
        if (adapter != null)
        {
            item = (AudioItem) adapter.getItem(selectedItemPosition);
        }
        if ((item != null) && (audioService != null))
        {
            audioService.setPlaylist(playlist);
            audioService.playerType = PLAYER_TYPE;
            audioService.setActive(true);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", selectedItemPosition);
            if (audioCacheService != null)
            {
                final int progress = audioCacheService.getProgress(item.uri);
                if (progress >= 0)
                {
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", progress);
                }
            }
            // startService comes before the bind, so the service keeps running on its own after
            // this screen unbinds; when it is not yet bound, the same intent binds it.
            startService(intent);

            trackTitleView = null;
            if (!audioServiceBound)
            {
                audioServiceBindRequested = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Checks in order: external storage mounted, playlist present, valid row, not a live stream,
     * and, for ringtones only, a telephony-capable device. Each failure shows its own toast. On
     * success SetRingtoneService is started with the item, the playlist folder and the
     * RingtoneManager type.
     */
    private void setAsRingtone(int selectedItemPosition, int type)
    {
        if (isExternalStorageMounted())
        {
            if (playlist != null)
            {
                com.mivorio.dev22397.app142262.AudioItem selectedItem = null;
                if (playlist.isValidIndex(selectedItemPosition))
                {
                    selectedItem = playlist.getItem(selectedItemPosition);
                }
                if (selectedItem != null)
                {
                    if (selectedItem.trackType.isLiveStream())
                    {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
                        return;
                    }

                    if (!isPhoneDevice() && (type == RingtoneManager.TYPE_RINGTONE))
                    {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent intent = new Intent(Podcast_1607888598_090f17cfce.this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.AUDIO_ITEM", selectedItem);
                    intent.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
                }
                else
                {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A missing TelephonyManager counts as a phone; otherwise any phone type except
     * PHONE_TYPE_NONE counts. Example: a device reporting PHONE_TYPE_NONE is refused ringtones but
     * can still set notification and alarm sounds.
     */
    private boolean isPhoneDevice()
    {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return (telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Creates the adapter on the first call; later calls swap in the playlist and, when the cache
     * is bound, the cache snapshot. The saved scroll row is then restored. With a playlist and
     * service present, a pending autoPlayTrack row, or track 0 when autoPlayFirst is set, starts
     * only if the service is stopped or paused on another playlist. Example: AutoPlayTrack 3 with
     * a stopped service plays row 3.
     */
    private void refreshAdapter()
    {
        if (recyclerView == null)
        {
            return;
        }
        if (recyclerView.getAdapter() == null)
        {
            EpisodeAdapter adapter
                    = new EpisodeAdapter(
                    this,
                    this,
                    this,
                    playlist,
                    audioCacheService,
                    R.layout.podcast_list_row_podcast_1607888598_090f17cfce
            );
            recyclerView.setAdapter(adapter);
        }
        else
        {
            EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
            if (adapter != null)
            {
                adapter.setPlaylist(playlist);
                if (audioCacheService != null)
                {
                    adapter.setCacheSnapshot(audioCacheService);
                }
            }
        }
        restoreScrollPosition();

        if (playlist != null && audioService != null)
        {
            if (autoPlayTrack >= 0)
            {
                boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped()
                        || (audioService.isPaused() && !isCurrentTrack))
                {
                    startPlayback(autoPlayTrack);
                }
                // The row is consumed even when the service state prevents playing it.
                autoPlayTrack = -1;
            }
            else
            {
                if (autoPlayFirst)
                {
                    boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (audioService.isStopped()
                            || (audioService.isPaused() && !isCurrentTrack))
                    {
                        startPlayback(0);
                    }
                }
                else
                {
                    return;
                }
            }
            autoPlayFirst = false;
        }
    }

    /**
     * statusText is updated even when no title view is found, so the text still survives a state
     * save.
     */
    private void setTrackTitle(String title)
    {
        statusText = title;

        if (trackTitleView == null)
        {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null)
        {
            trackTitleView.setText(title);
        }
    }

    private void setCurrentTime(String time)
    {
        if (currentTimeView == null)
        {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null)
        {
            currentTimeView.setText(time);
        }
    }

    // A stream page is fetched again only when it differs from the last one that yielded nothing.
    private boolean isNewHtml(String uri)
    {
        return (uri != null) && !uri.equals(lastBadHtml);
    }

    /**
     * False for a missing service or a null or empty name; otherwise it checks that the file at
     * the service's path exists.
     */
    private static boolean isCachedFilePresent(AudioCacheService service, String fileName)
    {
        return (service != null) && (fileName != null) && (fileName.length() > 0)
                && new File(service.getFilePath(fileName)).exists();
    }

    // Carries the service's current track and player state over to a newly loaded playlist
    // and hands that playlist to the service.
    private void sync(Playlist loadedPlaylist)
    {
        if ((audioService != null) && (loadedPlaylist != null))
        {
            final Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null)
            {
                // A service playlist that is the same object as this screen's (equals) already has
                // the right index. Only a different instance of the same playlist needs its index
                // recomputed.
                Playlist.prepare();
                if (!servicePlaylist.equals(playlist))
                {
                    if (!servicePlaylist.isSamePlaylist(loadedPlaylist))
                    {
                        // A service busy with a different playlist is left alone: no index, state
                        // or playlist is handed over.
                        return;
                    }
                    // The service's current index is trusted only while it still points at the
                    // item the service is playing. Otherwise that item is searched in the loaded
                    // playlist, first by item and then by URI. Example: the service index is -1
                    // but its current item sits at 2 in the loaded playlist, so indexOf gives 2.
                    int currentIndex = servicePlaylist.getCurrentIndex();
                    if ((currentIndex == -1) || !AudioItem.areSame(servicePlaylist.getItem(currentIndex), audioService.getCurrentItem()))
                    {
                        final AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null)
                        {
                            currentIndex = loadedPlaylist.indexOf(currentItem);
                            if (currentIndex == -1)
                            {
                                currentIndex = loadedPlaylist.indexOfUri(currentItem.uri);
                            }
                        }
                        else
                        {
                            currentIndex = -1;
                        }
                    }
                    // An index outside the loaded playlist, -1 included, leaves that playlist's
                    // own current index untouched.
                    if (loadedPlaylist.isValidIndex(currentIndex))
                    {
                        loadedPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                // The player state is copied whenever a service playlist passed the checks above,
                // so onCreateContextMenu sees the player's state through playlist.state.
                loadedPlaylist.state = audioService.getState();
            }
            audioService.setPlaylist(loadedPlaylist);
            audioService.playerType = PLAYER_TYPE;
        }
    }

    /**
     * Each call starts a fresh task and keeps the newest one in playlistCacheTask, which onStop
     * cancels.
     */
    private void startPlaylistCacheTask()
    {
        playlistCacheTask = new PlaylistCacheTask();
        if (playlistCacheTask != null)
        {
            playlistCacheTask.execute(new Void[0]);
        }
    }

    /**
     * Refreshes the seek bar and time from the service, then posts itself again after 1000 ms
     * while the service plays. A position of -1 sets the bar to -1 and shows 0:00. It stops
     * rescheduling when playback stops, the bar has been dropped in onStop, or the service is
     * gone.
     */
    private Runnable progressRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (audioService != null)
            {
                if (progressBar != null)
                {
                    int progress = audioService.getPosition();
                    if (progress != -1)
                    {
                        progressBar.setProgress(progress);
                        setCurrentTime(TimeFormatter.format(progress));
                    }
                    else
                    {
                        progressBar.setProgress(progress);
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying())
                    {
                        progressBar.postDelayed(progressRunnable, 1000);
                    }
                }
            }
        }
    };

    /**
     * On connect, the service is read from the binder. A service with no playlist or an empty one
     * receives this screen's playlist. If it holds the same playlist, this screen adopts the
     * service's instance, so both share one object, and the adapter switches to it. Cache states
     * are then reconciled, pending autoplay runs, and the menu is invalidated. Without a playlist
     * only the flag and the menu are updated.
     */
    private ServiceConnection audioServiceConnection
            = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder)
        {
            ServiceBinder serviceBinder = (ServiceBinder) iBinder;
            audioService = (com.mivorio.dev22397.app142262.AudioService) serviceBinder.serviceReference.get();

            audioServiceBound = true;

            if ((playlist != null) && (audioService != null))
            {
                final com.mivorio.dev22397.app142262.Playlist servicePlaylist = audioService.getPlaylist();
                if ((servicePlaylist == null) || (servicePlaylist.size() == 0))
                {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = PLAYER_TYPE;
                    audioService.setActive(true);
                }
                else
                {
                    if (playlist.isSamePlaylist(servicePlaylist))
                    {
                        playlist = servicePlaylist;
                        audioService.playerType = PLAYER_TYPE;
                        audioService.setActive(true);
                        final EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
                        if (adapter != null)
                        {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                }

                // Reconciliation starts after the adoption above, so it reads the shared playlist
                // instance.
                startPlaylistCacheTask();

                if (autoPlayTrack >= 0)
                {
                    // As in the list refresh, it plays only when the service is stopped, or
                    // paused on another playlist.
                    if (audioService.isStopped()
                            || (audioService.isPaused() && !playlist.isSamePlaylist(audioService.getPlaylist())))
                    {
                        startPlayback(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayFirst = false;
                }
                else if (autoPlayFirst)
                {
                    // Unlike a pending row, first-track autoplay here does not check the service
                    // state.
                    startPlayback(0);
                    autoPlayFirst = false;
                }
            }

            supportInvalidateOptionsMenu();
        }

        // Only the bound flag is cleared; the reference is replaced on the next connection.
        @Override
        public void onServiceDisconnected(ComponentName componentName)
        {
            audioServiceBound = false;
        }
    };

    /**
     * On connect, the cache is pointed at the shared and per-podcast data files, and the service
     * is marked active when it plays this playlist. The adapter then receives the cache snapshot
     * and cache states are reconciled. A null reference stops right after the binding is marked.
     */
    private ServiceConnection cacheServiceConnection
            = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder)
        {
            ServiceBinder binder = (ServiceBinder) iBinder;
            audioCacheService = (AudioCacheService) binder.serviceReference.get();

            cacheServiceBound = true;
            if (audioCacheService == null)
            {
                return;
            }
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.preload("Podcast_1607888598_090f17cfce_cache.dat");
            if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()))
            {
                audioService.setActive(true);
            }

            final EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
            if (adapter != null)
            {
                adapter.setCacheSnapshot(audioCacheService);
            }

            startPlaylistCacheTask();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName)
        {
            // The snapshot field and the adapter's snapshot are cleared. cacheServiceStarted stays
            // set, so onStop still unbinds.
            cacheServiceBound = false;

            cacheSnapshot = null;

            final EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
            if (adapter != null)
            {
                adapter.setCacheSnapshot(null);
            }
        }
    };

    /**
     * Applies playlist manager results. PLAYLIST_LOADED and PLAYLIST_EXPANDED adopt the manager's
     * playlist, keeping the modes of the playlist it replaces, then sync it, refresh the list and
     * invalidate the menu. A loaded playlist is also saved, and an expansion ends refresh
     * progress. PLAYLIST_NOT_LOADED falls back to a full expansion, and ERROR with ERROR_EXPANDING
     * ends progress.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();
            if ("com.mivorio.dev22397.app142262.Podcast_1607888598_090f17cfce.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                // Computed before the swap: the service follows the new playlist only if it had
                // none or held the one being replaced.
                final boolean isCurrentTrack = (audioService != null) && ((audioService.getPlaylist() == null) || audioService.getPlaylist().isSamePlaylist(playlist));
                // The modes are taken from the outgoing playlist before it is replaced, so the
                // user's choices survive a reload. Without one, OFF and the service's or default
                // shuffle order are used.
                final Playlist.RepeatMode existingRepeatMode = (playlist != null) ? playlist.repeatMode : getRepeatMode();
                final Playlist.ShuffleMode existingShuffleMode = getPlaybackOrder();
                final com.mivorio.dev22397.app142262.Playlist loadedPlaylist = Podcast_1607888598_090f17cfce_PlaylistManager.getLoadedPlaylist();

                if (loadedPlaylist != null)
                {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = existingRepeatMode;
                    playlist.shuffleMode = existingShuffleMode;
                    sync(playlist);
                    refreshAdapter();
                    savePlaylist();
                    if (isCurrentTrack)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = PLAYER_TYPE;
                    }
                    supportInvalidateOptionsMenu();
                }
            }
            else if ("com.mivorio.dev22397.app142262.Podcast_1607888598_090f17cfce.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                expandPlaylist();
            }
            else if ("com.mivorio.dev22397.app142262.Podcast_1607888598_090f17cfce.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                final boolean isCurrentTrack = (audioService != null) && ((audioService.getPlaylist() == null) || audioService.getPlaylist().isSamePlaylist(playlist));
                final Playlist.RepeatMode existingRepeatMode = (playlist != null) ? playlist.repeatMode : getRepeatMode();
                final Playlist.ShuffleMode existingShuffleMode = getPlaybackOrder();
                final com.mivorio.dev22397.app142262.Playlist loadedPlaylist = Podcast_1607888598_090f17cfce_PlaylistManager.getLoadedPlaylist();

                if (loadedPlaylist != null)
                {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = existingRepeatMode;
                    playlist.shuffleMode = existingShuffleMode;
                    sync(playlist);
                    refreshAdapter();
                    if (isCurrentTrack)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = PLAYER_TYPE;
                    }
                    supportInvalidateOptionsMenu();
                }

                stopRefreshProgress();
            }
            else if ("com.mivorio.dev22397.app142262.Podcast_1607888598_090f17cfce.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
            {
            }
            else if ("com.mivorio.dev22397.app142262.Podcast_1607888598_090f17cfce.PlaylistManager.broadcast.ERROR".equals(action))
            {
                String status = intent.getStringExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.STATUS");
                if (status != null)
                {
                    // PlaylistStatus.valueOf throws IllegalArgumentException when the status
                    // string names no constant.
                    switch (PlaylistStatus.valueOf(status))
                    {
                        case ERROR_EXPANDING:
                            stopRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();

            if ("com.mivorio.dev22397.app142262.SetRingtoneService.RINGTONE_SET".equals(action))
            {

            }
            else if ("com.mivorio.dev22397.app142262.SetRingtoneService.ERROR".equals(action))
            {

            }
        }
    }

    /**
     * Ignores every broadcast unless the service plays this screen's playlist, so playback of any
     * other playlist leaves this screen unchanged. STATE_CHANGED redraws the rows, and
     * POSITION_CHANGED moves the seek bar and time when the bar exists. ERROR shows the message in
     * the title view.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();

            if (!isPlayingThisPlaylist())
            {
                return;
            }

            if ("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED".equals(action))
            {
                intent.getStringExtra("com.mivorio.dev22397.app142262.extra.STATE");
                intent.getIntExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 0);
                final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED".equals(action))
            {
                if (progressBar != null)
                {
                    // SEEK_POSITION defaults to 0 when missing, and TimeFormatter turns it into
                    // the time text.
                    final int pos = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.SEEK_POSITION", 0);
                    progressBar.setProgress(pos);
                    setCurrentTime(TimeFormatter.format(pos));
                }
            }
            else if ("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
            }
            else if ("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED".equals(action))
            {
            }
            else if ("com.mivorio.dev22397.app142262.broadcast.ERROR".equals(action))
            {
                String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
                if (errorMessage != null)
                {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * Cache broadcasts are not filtered by playlist. STATUS_CHANGE redraws the rows, and DELETED
     * shows a toast only when the URI belongs to this playlist. LOADED for either data file reruns
     * the cache reconciliation and redraws, and ERROR toasts any non-empty message.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();

            if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE".equals(action))
            {
                final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
            {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && playlist != null)
                {
                    playlist.indexOfUri(fromUri);
                }
            }
            else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED".equals(action))
            {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && playlist != null)
                {
                    final int pos = playlist.indexOfUri(fromUri);
                    if (pos != -1)
                    {
                        Toast.makeText(Podcast_1607888598_090f17cfce.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED".equals(action))
            {
                String filename = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILENAME");
                // Only the shared audio_cache.dat and this podcast's cache file count here, the
                // two files the connection asks the service to load.
                if (filename != null &&
                        (filename.equals("audio_cache.dat") || filename.equals("Podcast_1607888598_090f17cfce_cache.dat")))
                {
                    startPlaylistCacheTask();

                    final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED".equals(action))
            {
            }
            else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR".equals(action))
            {
                String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
                if (errorMessage != null && errorMessage.length() > 0)
                {
                    Toast.makeText(Podcast_1607888598_090f17cfce.this, errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Reconciles cache records with the files on disk and with the player, off the main thread.
     * For each item the cache holds, a pinned entry whose file is gone or whose storage is
     * unavailable is unpinned. An unpinned DOWNLOADED entry is pinned if its file exists, else
     * reset to NONE. With a service, QUEUED entries are requeued, stale play states become
     * STOPPED, and the current track follows the player.
     */
    final class PlaylistCacheTask extends AsyncTask
    {
        @Override
        protected Object doInBackground(Object[] params)
        {
            boolean result = false;
            // The fields are read once, so changes made on the main thread while this runs do
            // not reach the loop.
            final Playlist playlist = Podcast_1607888598_090f17cfce.this.playlist;
            final AudioCacheService audioCacheService = Podcast_1607888598_090f17cfce.this.audioCacheService;
            final com.mivorio.dev22397.app142262.AudioService audioService = Podcast_1607888598_090f17cfce.this.audioService;
            if (playlist != null && audioCacheService != null)
            {
                final boolean externalStorageMounted = StorageUtils.isExternalStorageAvailable();
                final boolean downloadPermitted = StorageUtils.isExternalStorageAvailable();

                if (audioService != null)
                {
                    final boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist());
                    // The playing item is looked up only when the service holds this playlist;
                    // otherwise AudioItem.empty() is compared, and the checks below also require
                    // isCurrentTrack.
                    final AudioItem currentItem = isCurrentTrack ? audioService.getCurrentItem() : AudioItem.empty();

                    final int playlistSize = playlist.size();
                    // isCancelled is checked before each item, so a cancel from onStop ends the
                    // loop at the next item.
                    for (int i = 0; (i < playlistSize) && !isCancelled(); ++i)
                    {
                        final com.mivorio.dev22397.app142262.AudioItem item = playlist.getItem(i);
                        if (item != null)
                        {
                            final String uri = item.uri;
                            final boolean thisIsCurrentTrack = item.isSameAs(currentItem);
                            if (audioCacheService.containsItem(uri))
                            {
                                final CacheItem cacheItem = audioCacheService.getCacheItem(uri);
                                if (cacheItem.pinned)
                                {
                                    if (!externalStorageMounted || !isCachedFilePresent(audioCacheService, cacheItem.fileName))
                                    {
                                        audioCacheService.setPinned(uri, false);
                                        result = true;
                                    }
                                }
                                else
                                {
                                    if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                                    {
                                        if (externalStorageMounted && isCachedFilePresent(audioCacheService, cacheItem.fileName))
                                        {
                                            audioCacheService.setPinned(uri, true);
                                        }
                                        else
                                        {
                                            audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                        }
                                        result = true;
                                    }
                                }
                                CacheItem.CacheState cacheStatus = cacheItem.state;
                                // A QUEUED entry is handed to the download queue again while
                                // storage is available, and only for remote items that are not
                                // live streams.
                                if (downloadPermitted && cacheStatus == CacheItem.CacheState.QUEUED)
                                {
                                    if (item.isRemote() && !item.trackType.isLiveStream())
                                    {
                                        audioCacheService.queueDownload(item.uri, false);
                                    }
                                }
                                else if ((cacheStatus == CacheItem.CacheState.PLAYING) || (cacheStatus == CacheItem.CacheState.STREAMING))
                                {
                                    // A PLAYING or STREAMING mark survives only on the row the
                                    // service is actually playing. Example: when the service plays
                                    // another playlist, isCurrentTrack is false and every such row
                                    // here becomes STOPPED.
                                    if (!isCurrentTrack || !thisIsCurrentTrack)
                                    {
                                        audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                        result = true;
                                    }
                                }
                            }
                            // The current row's state is overwritten from the player: STREAMING or
                            // PLAYING while it plays, PAUSED while it is paused, unchanged
                            // otherwise. The call is made even when the cache holds no entry for
                            // the URI.
                            if (isCurrentTrack && thisIsCurrentTrack)
                            {
                                if (audioService.isPlaying())
                                {
                                    audioCacheService.setState(uri, audioService.isStreaming() ? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING);
                                    result = true;
                                }
                                else if (audioService.isPaused())
                                {
                                    audioCacheService.setState(uri, CacheItem.CacheState.PAUSED);
                                    result = true;
                                }
                            }
                        }
                    }
                }
                else
                {
                    // Without a service only the pin and DOWNLOADED checks run; queued downloads
                    // and play states are left as they are.
                    final int playlistSize = playlist.size();
                    for (int i = 0; (i < playlistSize) && !isCancelled(); ++i)
                    {
                        final com.mivorio.dev22397.app142262.AudioItem item = playlist.getItem(i);
                        if (item != null)
                        {
                            final String uri = item.uri;
                            if (audioCacheService.containsItem(uri))
                            {
                                final CacheItem cacheItem = audioCacheService.getCacheItem(uri);
                                if (cacheItem.pinned)
                                {
                                    if (!externalStorageMounted || !isCachedFilePresent(audioCacheService, cacheItem.fileName))
                                    {
                                        audioCacheService.setPinned(uri, false);
                                        result = true;
                                    }
                                }
                                else
                                {
                                    if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                                    {
                                        if (externalStorageMounted && isCachedFilePresent(audioCacheService, cacheItem.fileName))
                                        {
                                            audioCacheService.setPinned(uri, true);
                                        }
                                        else
                                        {
                                            audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                        }
                                        result = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            return (result);
        }

        @Override
        protected void onPostExecute(Object result)
        {
            // doInBackground returns a Boolean, so the cast holds. The list is redrawn only when
            // something changed and the task was not cancelled.
            Boolean itemsChanged = (Boolean) result;
            if (!isCancelled() && itemsChanged && (recyclerView != null))
            {
                final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected void onCancelled()
        {
        }
    }
}
