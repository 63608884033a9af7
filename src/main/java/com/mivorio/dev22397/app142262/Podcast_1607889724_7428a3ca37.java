/*
 * Shows a podcast episode list and controls playback through a bound audio service and download
 * state through a bound cache service. onCreate either builds the playlist from resource arrays or
 * asks the playlist manager service to load a stored JSON playlist. The manager answers by local
 * broadcast, and PlaylistManagerReceiver swaps the new list in, syncs it into the audio service
 * and refreshes the RecyclerView. onStart binds both services and registers four receivers, and
 * onStop saves, unbinds and unregisters them, so the service and receiver fields hold values only
 * between those calls. Ringtone requests and track-info fetches keep their progress in fields,
 * because they span asynchronous permission, settings and background-task callbacks.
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

/**
 * The activity is its own click listener for the player buttons and the adapter's item-click and
 * context-menu listener, so EpisodeAdapter calls back into onItemClick and onCreateContextMenu
 * with a playlist index that the handlers here use directly.
 */
public class Podcast_1607889724_7428a3ca37 extends MivorioActivity
        implements View.OnClickListener, EpisodeAdapter.ItemClickListener, EpisodeAdapter.ContextMenuListener
{
    /**
     * Static, so every instance shares it. When true, the context menu offers download entries for
     * remote items that are not cached yet; cancel, stream and playback entries do not depend on
     * it.
     */
    private static boolean showDownloadActions = true;

    /**
     * Ids for the managed showDialog, onCreateDialog and onPrepareDialog cycle. GET_TRACK_INFO is
     * the progress dialog, whose preparation starts the fetch; TRACK_INFO shows the result once
     * showTrackInfo has filled the trackInfo fields.
     */
    protected static final int DIALOG_ID_TRACK_INFO     = 2;
    protected static final int DIALOG_ID_GET_TRACK_INFO = 3;

    // Permission request codes, also used as the pending ringtone type
    private static final int RINGTONE_TYPE_RINGTONE = 1;
    private static final int RINGTONE_TYPE_NOTIFICATION = 2;
    private static final int RINGTONE_TYPE_ALARM = 3;

    /**
     * Request code for the system write-settings screen, matched in onActivityResult to resume a
     * pending ringtone request. Its value stays clear of 1 to 3, which serve as the storage
     * permission request codes.
     */
    private static final int REQUEST_CODE_MANAGE_WRITE_SETTINGS = 50;

    /**
     * Context menu group ids. Each entry's item id is the track index, so onContextItemSelected
     * switches on the group to pick the action and reads the track from getItemId.
     */
    private static final int GRP_CONTEXT_DOWNLOAD_AND_PLAY = 11;
    private static final int GRP_CONTEXT_DOWNLOAD = 12;
    private static final int GRP_CONTEXT_CANCEL_DOWNLOAD = 13;
    private static final int GRP_CONTEXT_STREAM = 14;
    private static final int GRP_CONTEXT_PLAY = 15;
    private static final int GRP_CONTEXT_PAUSE = 16;
    private static final int GRP_CONTEXT_STOP = 17;
    private static final int GRP_CONTEXT_REWIND = 18;
    private static final int GRP_CONTEXT_DELETE = 19;
    /**
     * The ringtone, notification and alarm groups share the values 1 to 3 with the RINGTONE_TYPE
     * codes, and share uses 4. Group ids and permission request codes are read in different
     * callbacks, so the overlap is never compared.
     */
    private static final int GRP_CONTEXT_RINGTONE = 1;
    private static final int GRP_CONTEXT_NOTIFICATION = 2;
    private static final int GRP_CONTEXT_ALARM = 3;
    private static final int GRP_CONTEXT_SHARE = 4;
    private static final int GRP_CONTEXT_INFO = 6;

    /**
     * One helper for all instances; in this class only isParentReachable uses it.
     */
    private static MivorioActivity.ActivityHelper activityHelper = new MivorioActivity.ActivityHelper();

    /**
     * Last text put into the track title view. It is kept even when the view is missing, so
     * onSaveInstanceState can store it and onCreate can show it again after recreation.
     */
    private String statusText;
    /**
     * These flags gate the ringtone, notification and alarm context actions in
     * onContextItemSelected. The action runs only while its flag is true.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    /**
     * shareAllowed decides both whether the context menu adds a share entry and whether selecting
     * it does anything. shareVisible decides whether the options menu keeps its share action or
     * removes it.
     */
    private boolean shareAllowed = true;
    private boolean shareVisible= true;
    /**
     * Set when the refresh animation is requested before onCreateOptionsMenu has captured
     * refreshItem. onCreateOptionsMenu replays it, and the flag is saved across recreation so a
     * restored activity resumes the spinner.
     */
    private boolean startProgressWhenReady;
    /**
     * True when the playlist comes from the manager. Only then does the options menu keep the
     * refresh item; otherwise the item is removed.
     */
    private boolean needRefreshAction;

    /**
     * Each tick flips the current-time label between visible and invisible and then inverts
     * blinkVisible, so consecutive ticks alternate. Nothing happens until setCurrentTimeText has
     * looked the label up.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable()
    {
        @Override
        public void run()
        {
            if (currentTimeText != null)
            {
                currentTimeText.setVisibility((blinkVisible)
                        ? View.VISIBLE
                        : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Display rotation read at the end of onCreate; -1 until then or when no display is available.
     */
    private int lastRotation = -1;
    /**
     * -1 means not fetched yet. onCreate fills it once, and share text passes it to
     * AppHelper.getActivityTitle.
     */
    int activityIndex = -1;

    // These are all used in the track info dialog
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    /**
     * Multi-line block of stream statistics built by showTrackInfo: status, listeners, peak,
     * maximum and bitrate. It is empty for non-stream results, so onPrepareDialog hides its row.
     */
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Receives a fetch result and posts the dialog work to the main-thread handler, so it can be
     * called from any thread. A null result or the shared StreamInfo.empty() instance gives only
     * the item title. Otherwise the current song is added below the title and the stream
     * statistics fill the shoutcast text. The fields it sets are the ones onPrepareDialog copies
     * into the view and onSaveInstanceState stores.
     */
    void showTrackInfo(final AudioItem item, final StreamInfo result)
    {
        // Cleared before posting, so a cancel of the progress dialog that arrives meanwhile finds
        // no task and skips its own cleanup.
        trackInfoTask = null;
        trackInfoItem = null;
        if (handler != null)
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // removeDialog discards the managed progress dialog, so it is not restored
                    // after recreation, and the next showDialog creates it anew through
                    // onCreateDialog.
                    removeDialog(DIALOG_ID_GET_TRACK_INFO);

                    String shoutcast = "";
                    // The comparison is by reference against the shared empty instance, which
                    // onPrepareDialog passes for streams it skips.
                    if (result != null && result != StreamInfo.empty())
                    {
                        String sep = System.getProperty("line.separator");
                        String titleString;
                        // Example: item title "Show" and song "Tune" give "Show", two line
                        // separators, then "Tune". With an empty song title only "Show" remains.
                        if (result.getSongTitle().length() > 0)
                        {
                            titleString = item.title + sep + sep
                                    + result.getSongTitle();
                        }
                        else titleString = item.title;

                        trackInfoTitle = titleString;
                        StringBuilder sb = new StringBuilder();
                        // online is numeric; any non-zero value selects the online string, and 0
                        // selects offline.
                        sb.append(Podcast_1607889724_7428a3ca37.this.getString((result.online != 0)
                                ? R.string.metadata_status_online
                                : R.string.metadata_status_offline));
                        sb.append(sep);
                        sb.append(Podcast_1607889724_7428a3ca37.this.getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners));
                        sb.append(sep);
                        sb.append(Podcast_1607889724_7428a3ca37.this.getString(R.string.metadata_peak_listeners, result.peakListeners));
                        sb.append(sep);
                        sb.append(Podcast_1607889724_7428a3ca37.this.getString(R.string.metadata_max_listeners, result.maxListeners));
                        sb.append(sep);
                        sb.append(Podcast_1607889724_7428a3ca37.this.getString(R.string.metadata_bitrate, result.bitrate));

                        shoutcast = sb.toString();
                    }
                    else
                    {
                        trackInfoTitle = item.title;
                    }

                    trackInfoShoutcast = shoutcast;
                    // Artist, album and year are blanked for every result shown through this
                    // method, so onPrepareDialog hides those three rows.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;

                    // Reset so a new result opens at the top. onPrepareDialog applies the value
                    // after layout, and only when there is a description.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_ID_TRACK_INFO);

                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * The running fetch. onPrepareDialog sets it; it is cleared when a result arrives, when the
     * progress dialog is cancelled, when opening an asset fails, or in onDestroy, which cancels
     * it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Item whose info is wanted. GRP_CONTEXT_INFO sets it before showDialog, and
     * onSaveInstanceState stores it, so a recreated activity treats the fetch as still in progress
     * and passes maxAge 0 to loadPlaylist.
     */
    AudioItem trackInfoItem;
    /**
     * Volatile because it may be read and written off the main thread. It is saved and restored
     * under the key "LastBad7Html". A live stream whose uri equals it skips the metadata fetch and
     * shows empty stream info.
     */
    volatile String lastBadHtml;

    /**
     * True for any non-null uri other than lastBadHtml. A null uri is never new, and while
     * lastBadHtml is null every non-null uri is new.
     */
    private boolean isNewHtml(String name)
    {
        return (name != null) && !name.equals(lastBadHtml);
    }

    /**
     * True when the track resources describe a playlist that the manager must build. It chooses
     * between manager loading and the built-in list in onCreate, makes onStop save the list and
     * makes onRestart reload it.
     */
    private boolean playlistExpandable;
    /**
     * When true, refreshList or the audio connection plays track 0 once and then clears it.
     * onCreate resets it to false.
     */
    private boolean autoPlayFirst;
    /**
     * Set when a configuration change retains a non-configuration instance, and cleared on each
     * pause.
     */
    private boolean retainingInstance;
    /**
     * True while the info dialog is meant to be open. onPrepareDialog fills the view only when it
     * is set, the dialog's OK and cancel handlers clear it, and it is saved across recreation.
     */
    boolean showingTrackInfo;

    protected LinearLayoutManager layoutManager;
    protected RecyclerView recyclerView;
    /**
     * Refresh menu item, or null before the menu exists or when the menu removed it. While it is
     * null, startRefreshAnimation stores its request in startProgressWhenReady.
     */
    private MenuItem refreshItem;

    /**
     * The list shown. The connection replaces it with the service's own instance when the service
     * holds the same playlist, and the manager receiver replaces it on load or expand.
     */
    private Playlist playlist;
    /**
     * Set by the service connections. onStop nulls cacheService and onDestroy nulls audioService.
     * Buttons and menus can fire before binding completes, so every use checks for null.
     */
    private AudioService audioService;
    private AudioCacheService cacheService;
    private AudioServiceReceiver audioReceiver;
    private AudioCacheServiceReceiver cacheReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Local broadcasts only. The four receivers are registered through it in onStart and
     * unregistered in onStop.
     */
    private LocalBroadcastManager broadcastManager;

    private CacheSnapshot cacheSnapshot;
    /**
     * Newest scan started by startCacheRefresh; onStop cancels it and clears the field.
     */
    private CacheRefreshTask cacheRefreshTask;

    /**
     * Inflated each time onCreateDialog builds the info dialog. onPrepareDialog fills it, and
     * onSaveInstanceState reads its scroll position.
     */
    private View trackInfoView;

    /**
     * The ringtone request carried across the permission and settings callbacks; -1 in both means
     * no request is pending. Dialog refusals, cancels, completed sets and permission results reset
     * them.
     */
    private int pendingRingtoneType = -1;
    private int pendingTrackIndex = -1;

    private PlayerType playerType = PlayerType.STREAM;

    /**
     * One reusable toast, so a new shuffle or repeat message replaces the one on screen instead of
     * queueing behind it.
     */
    private Toast toast = null;

    /**
     * Looked up lazily by setStatusText and setCurrentTimeText. Nulling trackTitleText makes the
     * next setStatusText look the view up again.
     */
    private TextView trackTitleText, currentTimeText;
    /**
     * progressUpdater returns, and position broadcasts skip the update, while this is null.
     */
    private SeekBar seekBar;

    private int flagA = -536870913;
    private int flagB = -536870913;

    /**
     * The bound flags are set by onServiceConnected. The requested flags are set as bindService is
     * called, so onStart never binds twice and onStop unbinds even when the connection has not
     * arrived yet.
     */
    private boolean audioBound = false, audioBindRequested = false;
    private boolean cacheConnected = false, cacheBindRequested = false;
    private boolean blinkVisible = false;
    /**
     * Created during construction on the main thread, so runnables posted from background tasks
     * run on the UI thread.
     */
    private final Handler handler = new Handler();

    /**
     * Track index from the launching intent's AutoPlayTrack extra, -1 for none. It is consumed
     * once, by whichever of refreshList or the audio connection first sees both the service and
     * the playlist.
     */
    private int autoPlayTrack = -1;
    private int toolbarColor;

    /**
     * The RecyclerView and layout manager are set up before any refreshList. Saved state is read
     * before the playlist source is chosen, because a restored info dialog or fetch changes the
     * cache age passed to loadPlaylist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Podcast_1607889724_7428a3ca37_activity_title);

        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Fetched once per instance, for the share fallback text.
        if (activityIndex == -1)
        {
            activityIndex = AppHelper.getActivityIndex(this);
        }

        // Also becomes true when a fetch was in progress, since the restored progress dialog
        // restarts that fetch in onPrepareDialog.
        boolean wasShowingTrackInfo = false;
        if (savedInstanceState != null)
        {
            wasShowingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = wasShowingTrackInfo;

            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            // A non-null parcel here means onSaveInstanceState caught a fetch in progress.
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null)
            {
                wasShowingTrackInfo = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");

            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // The title line is restored at once; setStatusText finds the view lazily.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
            {
                setStatusText(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        if (intent != null)
        {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        autoPlayFirst = false;

        // When the manager is already loading, the list arrives by broadcast and is not built
        // here.
        if (!Podcast_1607889724_7428a3ca37_PlaylistManager.isLoading(this))
        {
            // Decides from the track type and file arrays whether the manager must expand the
            // list; onRestart and onStop also rely on this flag.
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Podcast_1607889724_7428a3ca37_track_types,
                    R.array.Podcast_1607889724_7428a3ca37_track_files);
            if (playlistExpandable)
            {
                // We need to create the playlist from the manager
                needRefreshAction = true;
                // 1000*60*60*24 is 86,400,000 ms, one day. When an info dialog or fetch is being
                // restored, 0 is passed instead.
                loadPlaylist(((!showingTrackInfo) && (!wasShowingTrackInfo)) ? (1000 * 60 * 60 * 24) : 0);
            }
            else
            {
                // We have the hardcoded episode list
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                // expandPlaylist builds with the same id, source, repeat mode and item class, so
                // both routes produce a list with the same identity.
                builder.id = "Podcast_1607889724_7428a3ca37/podcast_playlist_42";
                Playlist.PlaylistBuilder tracksBuilder = builder.withResources(this,
                        R.array.Podcast_1607889724_7428a3ca37_track_files,
                        R.array.Podcast_1607889724_7428a3ca37_track_titles,
                        R.array.Podcast_1607889724_7428a3ca37_track_descriptions,
                        R.array.Podcast_1607889724_7428a3ca37_track_types);
                tracksBuilder.source = Playlist.PlaylistSource.MANUAL;
                // getShuffleMode tries the playlist and then the service. In onCreate both fields
                // are still null, since binding happens in onStart, so the built-in list starts as
                // SEQUENTIAL.
                tracksBuilder.shuffleMode = getShuffleMode();
                tracksBuilder.repeatMode = Playlist.RepeatMode.OFF;
                tracksBuilder.itemClassName = "com.mivorio.dev22397.app142262.Podcast_1607889724_7428a3ca37_Episode";
                playlist = tracksBuilder.build();
                refreshList();
            }
        }
        else
        {
            // The manager is already loading the playlist
            if (savedInstanceState == null)
            {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Podcast_1607889724_7428a3ca37_track_types,
                        R.array.Podcast_1607889724_7428a3ca37_track_files);
            }
            // Resumes the spinner when the manager is in the middle of expanding. It stops on
            // PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast.
            if (Podcast_1607889724_7428a3ca37_PlaylistManager.isExpanding(this))
            {
                startRefreshAnimation();
            }
        }

        // The hardware volume keys adjust the music stream while this activity is in front, even
        // when nothing is playing.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        findViewById(R.id.contentAdLayout);
        AdManager.loadAd();
        // The rotation is read from the default display of the window service; a null display
        // leaves lastRotation at -1.
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
        {
            lastRotation = display.getRotation();
        }
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        findViewById(R.id.contentAdLayout);
        AdManager.loadAd();
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Podcast_1607889724_7428a3ca37_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Podcast";
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable()
    {
        return activityHelper.isReachable(this, "material");
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    protected void onToolbarSwatchReady(int color, int textColor)
    {
        // -1 marks that no swatch colour came; the previous toolbarColor is kept.
        if (color != -1)
        {
            toolbarColor = color;
        }
    }

    /**
     * Asks the manager service to read the stored JSON playlist file, accepting a copy up to
     * maxAge milliseconds old. The manager replies with PLAYLIST_LOADED, which installs the list,
     * or PLAYLIST_NOT_LOADED, which leads to expandPlaylist.
     */
    private void loadPlaylist(long maxAge)
    {
        Intent intent = new Intent("com.mivorio.dev22397.app142262.Podcast_1607889724_7428a3ca37.PlaylistManager.action.LOAD",
                null, this, Podcast_1607889724_7428a3ca37_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", "Podcast_1607889724_7428a3ca37_playlist.json");
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * The list itself reaches the manager through its static current-playlist slot; the intent
     * carries only the file name. setCurrentPlaylist therefore has to run before startService.
     */
    private void savePlaylistState()
    {
        // Save the playlist data using the manager
        Intent intent = new Intent("com.mivorio.dev22397.app142262.Podcast_1607889724_7428a3ca37.PlaylistManager.action.SAVE",
                null, this, Podcast_1607889724_7428a3ca37_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", "Podcast_1607889724_7428a3ca37_playlist.json");

        // The manager saves its current playlist
        Podcast_1607889724_7428a3ca37_PlaylistManager.setCurrentPlaylist(playlist);

        // Start the service
        startService(intent);
    }

    /**
     * Both buttons share one click listener, which switches on which. Back or an outside touch
     * triggers the cancel listener instead, so both listeners clear the pending request.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener clickListener,
            DialogInterface.OnCancelListener cancelListener)
    {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * The request is stored before the dialog opens, so onActivityResult can resume it when the
     * system settings screen returns.
     */
    private void requestWriteSettings(final int soundType, final int trackIndex)
    {
        pendingRingtoneType = soundType;
        pendingTrackIndex = trackIndex;
        showPermissionDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case DialogInterface.BUTTON_POSITIVE:
                            {
                                // They've agreed --- use this to launch the manage permissions activity
                                Intent writeSettingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                // Points the settings screen at this app's own package, so the
                                // toggle shown is for this app.
                                writeSettingsIntent.setData(Uri.parse("package:com.mivorio.dev22397.app142262"));
                                startActivityForResult(writeSettingsIntent, REQUEST_CODE_MANAGE_WRITE_SETTINGS);
                                break;
                            }
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRingtoneType = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        pendingRingtoneType = -1;
                        pendingTrackIndex = -1;
                    }
                });
    }

    /**
     * Settings.System.canWrite is only called from API 23 up; earlier versions return true without
     * a check.
     */
    private boolean canWriteSettings()
    {
        return ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || Settings.System.canWrite(this));
    }

    /**
     * Builds "title (album, artist, date) uri", with only the present parts inside the brackets
     * and brackets only when at least one is present. Without a title it falls back to the uri
     * alone, and with neither to an empty string. The text is wrapped in listening_to. Example:
     * title "Ep 1", artist "Ann", no album or date, uri "u" gives "Ep 1 (Ann) u".
     */
    private String getNowPlayingText(AudioItem item)
    {
        String showingText = "";
        if (item != null)
        {
            String trackTitle = item.title;
            if (trackTitle != null && trackTitle.length() > 0)
            {
                showingText = trackTitle;
                String shoutcastAlbum = item.album;
                String shoutcastArtist = item.artist;
                String shoutcastYear = item.date;
                boolean hasAlbum = (shoutcastAlbum != null && shoutcastAlbum.length() > 0);
                boolean hasArtist = (shoutcastArtist != null && shoutcastArtist.length() > 0);
                boolean hasYear = (shoutcastYear != null && shoutcastYear.length() > 0);
                // All three optional parts are separated by ", " in the fixed order album, artist,
                // date, whichever of them is first.
                if (hasAlbum || hasArtist || hasYear)
                {
                    showingText += " (";
                    if (hasAlbum)
                    {
                        showingText += shoutcastAlbum;
                        if (hasArtist)
                        {
                            showingText += ", " + shoutcastArtist;
                        }
                        if (hasYear)
                        {
                            // DateParser turns the stored date string into a Date, which is shown
                            // with an abbreviated month by DateUtils.
                            Date d = DateParser.parse(shoutcastYear);
                            showingText += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE);
                        }
                    }
                    else if (hasArtist)
                    {
                        showingText += shoutcastArtist;
                        if (hasYear)
                        {
                            Date d = DateParser.parse(shoutcastYear);
                            showingText += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE);
                        }
                    }
                    else if (hasYear)
                    {
                        Date d = DateParser.parse(shoutcastYear);
                        showingText += DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE);
                    }
                    showingText += ")";
                }
                // The title branch always leaves text here, so the uri follows after one space.
                showingText = ((showingText.length() > 0) ? showingText + " " : showingText) + item.uri;
            }
            else
            {
                String source = item.uri;
                if (source != null && source.length() > 0)
                {
                    showingText = item.uri;
                }
            }
        }

        return getString(R.string.listening_to, showingText);
    }

    /**
     * Takes a RingtoneManager type, not a RINGTONE_TYPE code. Alarm is RingtoneManager.TYPE_ALARM
     * (4), not RINGTONE_TYPE_ALARM (3), and any value other than the three handled types throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int soundType)
    {
        int soundTypeResource = 0;
        switch (soundType)
        {
            default:
                throw new IllegalArgumentException("Invalid type: " + soundType);
            case RingtoneManager.TYPE_RINGTONE:
                soundTypeResource = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                soundTypeResource = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                soundTypeResource = R.string.alarm_sound;
                break;
        }

        return getString(soundTypeResource);
    }

    /**
     * Takes a RINGTONE_TYPE code, which also serves as the permission request code so
     * onRequestPermissionsResult knows which sound was asked for. With storage permission granted
     * it maps the code to the RingtoneManager type and acts at once. Otherwise it requests the
     * permission, first showing a rationale dialog when Android says one should be shown.
     */
    private void setRingtone(int soundType, int trackIndex)
    {
        pendingRingtoneType = soundType;
        pendingTrackIndex = trackIndex;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                showPermissionDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                switch (which)
                                {
                                    case DialogInterface.BUTTON_POSITIVE:
                                    {
                                        // pendingRingtoneType is read when the button is pressed,
                                        // and still holds soundType at that moment.
                                        ActivityCompat.requestPermissions(Podcast_1607889724_7428a3ca37.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRingtoneType);
                                        break;
                                    }
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        pendingRingtoneType = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public void onCancel(DialogInterface dialog)
                            {
                                pendingRingtoneType = -1;
                                pendingTrackIndex = -1;
                            }
                        });
            }
            else
            {
                // Asks without a rationale. The answer comes back to onRequestPermissionsResult,
                // where the pending track index is still set.
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, soundType);
            }
        }
        else
        {
            switch (soundType)
            {
                case RINGTONE_TYPE_RINGTONE:
                    setTrackAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case RINGTONE_TYPE_NOTIFICATION:
                    setTrackAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case RINGTONE_TYPE_ALARM:
                    setTrackAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
            }
            // Cleared here because this path finished synchronously; the permission path clears
            // them in onRequestPermissionsResult instead.
            pendingRingtoneType = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Checks, in order, mounted external storage, a playlist, a valid item, that the item is not a
     * live stream, and for the ringtone type a phone radio. The first failure shows a toast and
     * stops. On success SetRingtoneService does the work and reports back by broadcast.
     */
    private void setTrackAsSound(int index, int soundType)
    {
        if (isExternalStorageMounted())
        {
            // Check for null playlist again because we might be here because we requested
            // permission in the context menu handler
            if (playlist != null)
            {
                AudioItem item = null;
                if (playlist.isValidIndex(index))
                {
                    item = playlist.getItem(index);
                }
                if (item != null)
                {
                    if (item.trackType.isLiveStream())
                    {
                        // Can't set a live stream as a ringtone
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)),
                                Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        // Example: a tablet reporting PHONE_TYPE_NONE refuses TYPE_RINGTONE, while
                        // notification and alarm sounds still go through.
                        if (!isCellularNetwork() && (soundType == RingtoneManager.TYPE_RINGTONE))
                        {
                            // Not a phone --- so can't set as ringtone
                            Toast.makeText(this,
                                    R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            intent.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.RINGTONE_TYPE", soundType);
                            startService(intent);
                        }
                    }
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
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A read-only mount reports MEDIA_MOUNTED_READ_ONLY, so it counts as not mounted here.
     */
    private static boolean isExternalStorageMounted()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Decides by phone type, not by the active network, so a phone using Wi-Fi still counts as
     * cellular. Without a telephony manager it answers true.
     */
    private boolean isCellularNetwork()
    {
        TelephonyManager telman = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (telman != null)
        {
            return (telman.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
        }
        // No telephony manager - assume cellular
        return true;
    }

    /**
     * Callers pass a fresh RequestCodes id so a pending intent built for another track is not
     * matched and reused.
     */
    static PendingIntent buildPlayPendingIntent(Context context, Playlist playlist, int trackIndex, String title, int requestCode)
    {
        // Flags 0 mean an existing PendingIntent matching the same request code keeps its old
        // extras, which is why each caller must pass a distinct code.
        Intent intent = buildPlayIntent(context,playlist,trackIndex,title);
        return PendingIntent.getService(context, requestCode, intent, 0);
    }

    /**
     * Builds a PLAY intent for AudioService that carries the track index, player type, manager
     * action prefix and, when there is a playlist, its id. It also embeds a PendingIntent that
     * makes the manager load the stored playlist file. The title is added only when it is
     * non-empty.
     */
    private static Intent buildPlayIntent(Context context, Playlist playlist, int trackIndex, String title)
    {
        Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, context, AudioService.class);
        intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
        intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
        if (playlist != null)
        {
            intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_ID", playlist.id);
        }
        intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1607889724_7428a3ca37_PlaylistManager.getActionPrefix());
        if (title != null && !title.isEmpty())
        {
            intent.putExtra("com.mivorio.dev22397.app142262.extra.TITLE", title);
        }
        // The load PendingIntent gets its own request code from RequestCodes.next, so separate
        // play intents do not share one set of load extras.
        Intent loadIntent = Podcast_1607889724_7428a3ca37_PlaylistManager.createLoadIntent(context, "Podcast_1607889724_7428a3ca37_playlist.json");
        PendingIntent loadPendingIntent = PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0);
        intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_LOAD_INTENT", loadPendingIntent);
        return intent;
    }


    /**
     * Marks the index current in our playlist. Only when the adapter has an item there and the
     * service is bound does it push the playlist into the service and start a PLAY intent;
     * otherwise only the current index moves.
     */
    private void playTrack(int index)
    {
        if (playlist != null)
        {
            playlist.setCurrentIndex(index);
        }
        EpisodeAdapter adapter = (EpisodeAdapter)recyclerView.getAdapter();
        AudioItem item = null;
        if (adapter != null)
        {
            item = (AudioItem) adapter.getItem(index);
        }
        // Both the adapter item and the bound service are required. Without them the call returns
        // after setting the current index, and no service is started or bound.
        if ((item != null) && (audioService != null))
        {
            // Just make sure this is in sync
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setActive(true);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", index);
            // A stored cache progress of 0 or more is sent as SEEK_TO, so playback resumes where
            // it stopped. Negative means no stored position.
            if (cacheService != null)
            {
                int time = cacheService.getProgress(item.uri);
                if (time >= 0)
                {
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", time);
                }
            }
            startService(intent);

            // Forces setStatusText to look the title view up again.
            trackTitleText = null;
            // Binds with the same play intent when the service connection is not there yet, so
            // onServiceConnected can deliver the instance.
            if (!audioBound)
            {
                audioBindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Runs once per id until removeDialog discards the dialog. onPrepareDialog runs before every
     * showing, so content and the fetch start live there and not here.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        switch (id)
        {
            case DIALOG_ID_TRACK_INFO:
            {
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface di, int which)
                            {
                                // Both OK and cancel clear the flag, so onSaveInstanceState
                                // records the dialog as closed and onPrepareDialog stops filling
                                // it.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public void onCancel(DialogInterface di)
                            {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            }
            case DIALOG_ID_GET_TRACK_INFO:
            {
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;

                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                // Cancelling interrupts the background task and forgets the item, so a later
                // recreation does not restart the fetch. removeDialog keeps the cancelled dialog
                // from being restored.
                progress.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        if (trackInfoTask != null)
                        {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            trackInfoItem = null;
                            removeDialog(DIALOG_ID_GET_TRACK_INFO);
                        }
                    }
                });
                break;
            }
            default:
            {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }

    /**
     * Runs on each showDialog, including when the system restores managed dialogs after
     * recreation. For TRACK_INFO it copies the trackInfo fields into the view. For GET_TRACK_INFO
     * it starts the fetch, so restoring the progress dialog restarts it.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        switch (id)
        {
            case DIALOG_ID_TRACK_INFO:
            {
                // When the flag is false the view keeps whatever it showed before.
                if (showingTrackInfo)
                {
                    if (trackInfoView != null)
                    {
                        TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
                        if (textView != null)
                        {
                            String title = trackInfoTitle;
                            // A missing or empty title shows the track_has_no_title text instead.
                            if (title == null || title.length() == 0) title = getString(R.string.track_has_no_title);
                            textView.setText(title);
                        }

                        View trackArtistHeading = trackInfoView.findViewById(R.id.artist_heading);
                        View trackArtistLine = trackInfoView.findViewById(R.id.artist_line);
                        TextView trackArtistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                        // Each optional field shows its heading, divider and text together, or
                        // hides all three with GONE so no blank gap is left. The same pattern
                        // repeats for album, year, shoutcast and description.
                        if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
                        {
                            if (trackArtistHeading != null) trackArtistHeading.setVisibility(View.VISIBLE);
                            if (trackArtistLine != null) trackArtistLine.setVisibility(View.VISIBLE);
                            if (trackArtistText != null)
                            {
                                trackArtistText.setText(trackInfoArtist);
                                trackArtistText.setVisibility(View.VISIBLE);
                            }
                        }
                        else
                        {
                            if (trackArtistHeading != null) trackArtistHeading.setVisibility(View.GONE);
                            if (trackArtistLine != null) trackArtistLine.setVisibility(View.GONE);
                            if (trackArtistText != null) trackArtistText.setVisibility(View.GONE);
                        }

                        View trackAlbumHeading = trackInfoView.findViewById(R.id.album_heading);
                        View trackAlbumLine = trackInfoView.findViewById(R.id.album_line);
                        TextView trackAlbumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                        if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
                        {
                            if (trackAlbumHeading != null) trackAlbumHeading.setVisibility(View.VISIBLE);
                            if (trackAlbumLine != null) trackAlbumLine.setVisibility(View.VISIBLE);
                            if (trackAlbumText != null)
                            {
                                trackAlbumText.setText(trackInfoAlbum);
                                trackAlbumText.setVisibility(View.VISIBLE);
                            }
                        }
                        else
                        {
                            if (trackAlbumHeading != null) trackAlbumHeading.setVisibility(View.GONE);
                            if (trackAlbumLine != null) trackAlbumLine.setVisibility(View.GONE);
                            if (trackAlbumText != null) trackAlbumText.setVisibility(View.GONE);
                        }

                        View trackYearHeading = trackInfoView.findViewById(R.id.year_heading);
                        View trackYearLine = trackInfoView.findViewById(R.id.year_line);
                        TextView trackYearText = (TextView)trackInfoView.findViewById(R.id.year_text);
                        if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
                        {
                            if (trackYearHeading != null) trackYearHeading.setVisibility(View.VISIBLE);
                            if (trackYearLine != null) trackYearLine.setVisibility(View.VISIBLE);
                            if (trackYearText != null)
                            {
                                trackYearText.setText(trackInfoYear);
                                trackYearText.setVisibility(View.VISIBLE);
                            }
                        }
                        else
                        {
                            if (trackYearHeading != null) trackYearHeading.setVisibility(View.GONE);
                            if (trackYearLine != null) trackYearLine.setVisibility(View.GONE);
                            if (trackYearText != null) trackYearText.setVisibility(View.GONE);
                        }

                        View trackShoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                        View trackShoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                        TextView trackShoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                        if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
                        {
                            if (trackShoutcastHeading != null) trackShoutcastHeading.setVisibility(View.VISIBLE);
                            if (trackShoutcastLine != null) trackShoutcastLine.setVisibility(View.VISIBLE);
                            if (trackShoutcastText != null)
                            {
                                trackShoutcastText.setText(trackInfoShoutcast);
                                trackShoutcastText.setVisibility(View.VISIBLE);
                            }
                        }
                        else
                        {
                            if (trackShoutcastHeading != null) trackShoutcastHeading.setVisibility(View.GONE);
                            if (trackShoutcastLine != null) trackShoutcastLine.setVisibility(View.GONE);
                            if (trackShoutcastText != null) trackShoutcastText.setVisibility(View.GONE);
                        }

                        View trackDescriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                        View trackDescriptionLine = trackInfoView.findViewById(R.id.description_line);
                        TextView trackDescriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
                        if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
                        {
                            if (trackDescriptionHeading != null) trackDescriptionHeading.setVisibility(View.VISIBLE);
                            if (trackDescriptionLine != null) trackDescriptionLine.setVisibility(View.VISIBLE);
                            if (trackDescriptionText != null)
                            {
                                trackDescriptionText.setText(trackInfoDescription);
                                trackDescriptionText.setVisibility(View.VISIBLE);
                                // Find the scroll view and restore its position
                                final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                                if (scrollView != null)
                                {
                                    // Posted so the scroll runs after layout has measured the new
                                    // description. The saved position is restored only when a
                                    // description is shown.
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
                            if (trackDescriptionHeading != null) trackDescriptionHeading.setVisibility(View.GONE);
                            if (trackDescriptionLine != null) trackDescriptionLine.setVisibility(View.GONE);
                            if (trackDescriptionText != null) trackDescriptionText.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }
            case DIALOG_ID_GET_TRACK_INFO:
            {
                // Set by the code that called showDialog, or restored from saved state after
                // recreation.
                final AudioItem item = trackInfoItem;
                if (item != null)
                {
                    if (item.trackType.isLiveStream())
                    {
                        // A uri equal to lastBadHtml skips the network fetch and shows the dialog
                        // at once with empty stream info.
                        if (isNewHtml(item.uri))
                        {
                            trackInfoItem = item;
                            MetadataTask task = new MetadataTask(new ShoutcastDownloadListener(this, item));
                            trackInfoTask = task;
                            task.execute(new String[] {item.uri});
                        }
                        else
                        {
                            showTrackInfo(item, StreamInfo.empty());
                        }
                    }
                    else
                    {
                        trackInfoItem = item;
                        TrackInfoListener listener = new TrackInfoListener(this, item);
                        // Assets are opened here on the main thread, and the descriptor is handed
                        // to the task. The playlist folder is prefixed when present: folder "pods"
                        // and uri "a.mp3" open "pods/a.mp3".
                        if (item.isAsset())
                        {
                            AssetInfoTask task = new AssetInfoTask(listener);
                            trackInfoTask = task;
                            try
                            {
                                String uri = item.uri;
                                String categoryName = (playlist != null) ? playlist.folder : null;
                                if (categoryName != null && !"".equals(categoryName))
                                {
                                    uri = categoryName + "/" + uri;
                                }

                                AssetFileDescriptor desc = getAssets().openFd(uri);
                                task.execute(new AssetFileDescriptor[] {desc});
                            }
                            catch (IOException ex)
                            {
                                ex.printStackTrace();
                                // A failed open clears the fetch state and posts
                                // ShowTrackDialogTask for the item instead, so the dialog still
                                // appears.
                                trackInfoTask = null;
                                trackInfoItem = null;

                                if (handler != null)
                                {
                                    handler.post(new ShowTrackDialogTask(this, item));
                                }
                            }
                        }
                        else
                        {
                            // Any item that is not an asset is read from its uri by UrlInfoTask.
                            UrlInfoTask urlTask = new UrlInfoTask(listener);
                            trackInfoTask = urlTask;
                            urlTask.execute(new String[] {item.uri});
                        }
                    }
                }
                else
                {
                    // No item, for example after the fetch was cleared, so the progress dialog
                    // closes without fetching and the failure toast shows.
                    if (handler != null)
                    {
                        handler.post(new TrackInfoFailedTask(this));
                    }
                }
                break;
            }
        }
    }

    /**
     * Share and refresh are removed rather than hidden, so bringing them back needs a menu
     * rebuild. Capturing refreshItem here is what lets a deferred refresh animation start.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (shareVisible)
        {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null)
            {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null)
                {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }
        // The refresh item is kept only for manager-built playlists, and a spinner requested
        // earlier starts as soon as the item exists.
        if (needRefreshAction)
        {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady)
            {
                startRefreshAnimation();
            }
        }
        else
        {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menuInflater, menu, true);
    }

    /**
     * goto_current_track is visible only while the service plays this playlist and the list has a
     * current index. supportInvalidateOptionsMenu calls from the connection and receivers re-run
     * this check.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null)
        {
            boolean visible = false;
            if (playlist != null && audioService != null)
            {
                boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                int trackIndex = playlist.getCurrentIndex();
                if (sameList && trackIndex != -1)
                {
                    visible = true;
                }
            }
            item.setVisible(visible);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Returns true for each case that handles the item. Unknown ids, and repeat items with no
     * playlist, go on to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        boolean result = false;
        switch (itemId)
        {
            case R.id.goto_current_track:
            {
                if (playlist != null && audioService != null)
                {
                    boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                    int trackIndex = playlist.getCurrentIndex();
                    if (sameList && trackIndex != -1)
                    {
                        // The episode screen gets the track index in the intent and the list
                        // through the manager's static slot, so setCurrentPlaylist runs before
                        // startActivity.
                        Intent intent = new Intent(this, Podcast_1607889724_7428a3ca37_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", trackIndex);
                        Podcast_1607889724_7428a3ca37_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(intent);
                        result = true;
                    }
                }
                // The item is always consumed. Without a current track a toast explains why
                // nothing opened.
                if (!result)
                {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    result = true;
                }
                return result;
            }
            // Message priority: the service's now-playing text followed by its current uri, then
            // this playlist's current item, then the activity title, each in the listening_to
            // form.
            case R.id.share:
            {
                String message = "";
                if (audioService != null && audioService.hasTrack())
                {
                    String nowPlayingText = audioService.getNowPlayingText();
                    // The service's no_track placeholder counts as no text, so only the uri is
                    // shared in that case.
                    if (nowPlayingText != null
                            && (nowPlayingText.length() > 0)
                            && !nowPlayingText.equals(getString(R.string.no_track)))
                    {
                        message = getString(R.string.listening_to, nowPlayingText);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null)
                    {
                        if (message.length() > 0)
                        {
                            message += " ";
                        }
                        message += currentItem.uri;
                    }
                }
                else if (playlist != null && playlist.getCurrentIndex() != -1)
                {
                    AudioItem currentItem = playlist.getCurrentItem();
                    message = getNowPlayingText(currentItem);
                }
                if (message.length() == 0)
                {
                    message = getString(R.string.listening_to, AppHelper.getActivityTitle(this, activityIndex));
                }

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                sendIntent.setType("text/plain");
                startActivity(sendIntent);

                result = true;
                break;
            }
            case R.id.refresh:
            {
                // Saves the scroll position first, because refreshList restores it after the
                // expanded list arrives.
                saveListState();
                expandPlaylist();
                buildEventName();
                getActivityTitleForAnalytics();
                result = true;
                break;
            }
            case R.id.repeat_mode_off:
            {
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    result = true;
                }
                break;
            }
            case R.id.repeat_mode_single:
            {
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;
            }
            case R.id.repeat_mode_all:
            {
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;
            }
            case R.id.preferences:
            {
                Intent prefsIntent = new Intent(this, PodcastPreferences.class);
                startActivity(prefsIntent);
                result = true;
                break;
            }
            case R.id.stop:
            {
                if (audioService != null)
                {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                result = true;
                break;
            }
            default:
            {
                // Do nothing
                break;
            }
        }
        // Handled cases skip the base call. Anything not handled goes to the base class.
        return result || super.onOptionsItemSelected(item);
    }

    /**
     * Asks the manager to rebuild the playlist from the four resource arrays and save it
     * afterwards. Before starting the service it places a list built from the fixed id and
     * settings in the manager's slot. The result returns as PLAYLIST_EXPANDED, which stops the
     * spinner started here.
     */
    private void expandPlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev22397.app142262.Podcast_1607889724_7428a3ca37.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Podcast_1607889724_7428a3ca37_PlaylistManager.class);

        // The manager needs the basic attributes of the playlist to store it
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.id = "Podcast_1607889724_7428a3ca37/podcast_playlist_42";
        builder.source = Playlist.PlaylistSource.MANUAL;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.itemClassName = "com.mivorio.dev22397.app142262.Podcast_1607889724_7428a3ca37_Episode";

        Podcast_1607889724_7428a3ca37_PlaylistManager.setCurrentPlaylist(builder.build());
        // Only the resource ids travel in the intent. The manager reads the arrays and the file
        // name to rebuild and then store the list.
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1607889724_7428a3ca37_track_files);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1607889724_7428a3ca37_track_titles);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1607889724_7428a3ca37_track_descriptions);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1607889724_7428a3ca37_track_types);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", "Podcast_1607889724_7428a3ca37_playlist.json");
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshAnimation();
    }

    /**
     * Stores the text even when the view is missing, so it can still be saved and shown later.
     */
    private void setStatusText(String text)
    {
        statusText = text;
        if (trackTitleText == null)
        {
            trackTitleText = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleText != null)
        {
            trackTitleText.setText(text);
        }
    }

    private void setCurrentTimeText(String text)
    {
        if (currentTimeText == null)
        {
            currentTimeText = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeText != null)
        {
            currentTimeText.setText(text);
        }
    }

    /**
     * With the item present it expands the refresh item's action view and clears the pending flag.
     * Without it, the request is kept in startProgressWhenReady for onCreateOptionsMenu.
     */
    private void startRefreshAnimation()
    {
        if (refreshItem != null)
        {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
            startProgressWhenReady = false;
        }
        else
        {
            startProgressWhenReady = true;
        }
    }

    /**
     * Clears the pending flag even when there is no item, so a later menu build does not start a
     * stale spinner.
     */
    private void stopRefreshAnimation()
    {
        if (refreshItem != null)
        {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Each call replaces cacheRefreshTask with a fresh scan, and an older scan still running is
     * not cancelled here. onStop cancels only the newest.
     */
    private void startCacheRefresh()
    {
        cacheRefreshTask = new CacheRefreshTask();
        if (cacheRefreshTask != null)
        {
            // execute uses AsyncTask's serial executor, so overlapping scans run one after
            // another.
            cacheRefreshTask.execute(new Void[0]);
        }
    }

    /**
     * Creates the adapter on first use; later calls hand the existing adapter the new playlist and
     * cache. It then restores the saved scroll position and, if the service is bound, consumes any
     * pending autoplay.
     */
    private void refreshList()
    {
        if (recyclerView == null) return;

        if (recyclerView.getAdapter() == null)
        {
            EpisodeAdapter adapter = new EpisodeAdapter(
                        this, this, this, playlist, cacheService,
                        R.layout.podcast_list_row_podcast_1607889724_7428a3ca37);
            recyclerView.setAdapter(adapter);
        }
        else
        {
            EpisodeAdapter adapter = (EpisodeAdapter)recyclerView.getAdapter();
            if (adapter != null)
            {
                adapter.setPlaylist(playlist);
                if (cacheService != null) adapter.setCacheSnapshot(cacheService);
            }
        }
        restoreListScroll();
        if (playlist != null)
        {
            if (audioService != null)
            {
                // Autoplay starts only when the service is stopped, or paused on a different
                // playlist, so audio that is playing is never cut off.
                if (autoPlayTrack >= 0)
                {
                    boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (audioService.isStopped() || (audioService.isPaused() && !sameList))
                    {
                        playTrack(autoPlayTrack);
                    }
                    // Cleared whether or not playback started, so an autoplay request fires at
                    // most once.
                    autoPlayTrack = -1;
                    autoPlayFirst = false;
                }
                else if (autoPlayFirst)
                {
                    boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (audioService.isStopped() || (audioService.isPaused() && !sameList))
                    {
                        playTrack(0);
                    }
                    autoPlayFirst = false;
                }
            }
        }
    }

    // Hands the loaded playlist to the audio service, keeping the service's current track
    private void syncServicePlaylist(Playlist newPlaylist)
    {
        // Nothing is handed over without a service and a new list.
        if (audioService != null && newPlaylist != null)
        {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null)
            {
                Playlist.prepare();
                // When the service already holds the displayed list object, the index step is
                // skipped. A service list that is neither that object nor the same playlist as the
                // new one ends the method here, and the service keeps its own list.
                if (!servicePlaylist.equals(playlist))
                {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist))
                    {
                        return;
                    }
                    // The service list's index is trusted only while it still points at the
                    // service's current item. Otherwise that item is looked up in the new list,
                    // first with indexOf and then by uri. Example: the service plays X, recorded
                    // at index 3, and X sits at 5 in the new list, so index 5 becomes current.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem()))
                    {
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null)
                        {
                            index = newPlaylist.indexOf(current);
                            if (index == -1)
                            {
                                index = newPlaylist.indexOfUri(current.uri);
                            }
                        }
                        else
                        {
                            index = -1;
                        }
                    }
                    // An invalid index, such as -1 when the item is not found, leaves the new
                    // list's current index unchanged.
                    if (newPlaylist.isValidIndex(index))
                    {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new list takes over the service's playback state, which
                // onCreateContextMenu reads back through playlist.state.
                newPlaylist.state = audioService.getState();
            }
            // The service gets the new list even when it held none before.
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 2;
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Returns "podcast_event".
     */
    private static String buildEventName()
    {
        return "Podcast".toLowerCase() + "_event";
    }

    /**
     * Only the write-settings request is handled here. If writing is allowed on return,
     * setRingtone resumes with the stored type and track, and may still need the storage
     * permission. Otherwise the request is dropped. The base class always sees the result as well.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == REQUEST_CODE_MANAGE_WRITE_SETTINGS)
        {
            if (canWriteSettings())
            {
                if (pendingRingtoneType != -1 && pendingTrackIndex != -1)
                {
                    setRingtone(pendingRingtoneType, pendingTrackIndex);
                }
            }
            else
            {
                pendingRingtoneType = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The request code is the RINGTONE_TYPE code, mapped here to the RingtoneManager type, and the
     * track comes from pendingTrackIndex. A denied or empty result does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case RINGTONE_TYPE_RINGTONE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case RINGTONE_TYPE_NOTIFICATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case RINGTONE_TYPE_ALARM:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // Reached for every request code, including those passed to the base class, so any pending
        // ringtone request ends here.
        pendingRingtoneType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Saves what onCreate reads back, so the key strings must match there, including
     * "LastBad7Html" as spelled.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (trackInfoItem != null)
        {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll position is read from the live view only while the dialog is showing.
        // Otherwise no TrackInfoScrollY is written, and onCreate falls back to 0.
        if (showingTrackInfo && (trackInfoView != null))
        {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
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
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * On return from the stopped state, an expandable list is refreshed according to the manager's
     * stored status. EXPANDED triggers another expand, SAVED a load accepting a copy up to a day
     * old, and any other status leaves the list as it is.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        if (playlistExpandable)
        {
            AdManager.onActivityRestart();
            PlaylistStatus status = Podcast_1607889724_7428a3ca37_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED)
            {
                // 86,400,000 ms, one day, the same age limit onCreate uses.
                loadPlaylist(1000 * 60 * 60 * 24);
            }
        }
    }

    /**
     * playerType is re-read from preferences on every start. Each bind runs only when the service
     * is neither bound nor requested, so a start after onStop binds again.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);
        if (!audioBound && !audioBindRequested)
        {
            audioBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is started as well as bound, so it keeps running after onStop unbinds.
        // An existing connection gets the cache file names again, as in onServiceConnected.
        if (!cacheConnected && !cacheBindRequested)
        {
            cacheBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(intent);
            bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        }
        else if (cacheConnected && cacheService != null)
        {
            // Already connected --- re-specify the cache files
            cacheService.setCurrentFile("audio_cache.dat");
            cacheService.preload("Podcast_1607889724_7428a3ca37_cache.dat");
        }
        // Receivers are created only when null, and onStop nulls them after unregistering, so each
        // start registers one of each.
        if (cacheReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null)
            {
                broadcastManager.registerReceiver(cacheReceiver, filter);
            }
        }
        if (audioReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142262.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null)
            {
                broadcastManager.registerReceiver(audioReceiver, filter);
            }
        }
        if (ringtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev22397.app142262.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null)
            {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.Podcast_1607889724_7428a3ca37.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev22397.app142262.Podcast_1607889724_7428a3ca37.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev22397.app142262.Podcast_1607889724_7428a3ca37.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev22397.app142262.Podcast_1607889724_7428a3ca37.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev22397.app142262.Podcast_1607889724_7428a3ca37.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null)
            {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app142262.SetRingtoneService.RINGTONE_SET".equals(action))
            {
            }
            else if ("com.mivorio.dev22397.app142262.SetRingtoneService.ERROR".equals(action))
            {
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    /**
     * Scroll position, playlist state and current track are written on every pause, so they are
     * stored before the activity can be killed.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        saveListState();
        retainingInstance = false;
    }

    /**
     * Marks that a configuration change is retaining this instance; onPause clears the flag.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Tears down what onStart set up: it saves the expandable playlist, cancels the cache scan,
     * unbinds the audio service, detaches the cache from the adapter, asks the cache to save
     * before unbinding it, and unregisters the four receivers.
     */
    @Override
    public void onStop()
    {
        super.onStop();

        // Skipped while the manager is already saving, so two saves of the same file are not
        // queued.
        if (playlistExpandable && !Podcast_1607889724_7428a3ca37_PlaylistManager.isSaving(this))
        {
            savePlaylistState();
        }

        if (cacheRefreshTask != null)
        {
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }
        // Checking the requested flag as well unbinds a bind that has not connected yet.
        // audioService itself keeps its reference until onDestroy.
        if (audioBound || audioBindRequested)
        {
            unbindService(audioConnection);
            audioBound = false;
            audioBindRequested = false;
        }
        EpisodeAdapter adapter = (EpisodeAdapter)recyclerView.getAdapter();
        if (adapter != null)
        {
            adapter.setCacheSnapshot(null);
        }
        // requestSave runs while cacheService is still set; the unbind below nulls it.
        AudioCacheService.requestSave(this, cacheService);
        if (cacheConnected || cacheBindRequested)
        {
            unbindService(cacheConnection);
            cacheConnected = false;
            cacheBindRequested = false;
            cacheService = null;
        }
        if (cacheReceiver != null)
        {
            broadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        if (audioReceiver != null)
        {
            broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null)
        {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null)
        {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        trackTitleText = null;
        seekBar = null;

        // Stops the spinner; an expand that onRestart starts turns it on again.
        stopRefreshAnimation();
    }

    /**
     * Cancelling the info fetch means AsyncTask does not run its onPostExecute, so no result
     * reaches this destroyed activity.
     */
    @Override
    public void onDestroy()
    {
        if (trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * The player buttons act through action intents to the bound service, and do nothing while no
     * service is bound. prev and next are the exception: without this list playing they only step
     * the list's current track and redraw.
     */
    @Override public void onClick(View view)
    {
        if (view != null)
        {
            int id = view.getId();
            if (id == R.id.play)
            {
                if (audioService != null)
                {
                    // Always reset these - the user has just pressed the play button
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;

                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // Falls back to track 0 without a playlist. With one, its current index is
                    // sent as is, even -1.
                    int trackIndex = 0;
                    if (playlist != null)
                    {
                        trackIndex = playlist.getCurrentIndex();
                    }
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
                    startService(intent);
                    buildEventName();
                    getActivityTitleForAnalytics();
                }
            }
            else if (id == R.id.pause)
            {
                if (audioService != null)
                {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            }
            else if (id == R.id.stop)
            {
                if (audioService != null)
                {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            }
            else if (id == R.id.prev)
            {
                if (isPlayingThisPlaylist())
                {
                    // We are playing the current list in the service
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                }
                else
                {
                    // We're not playing the current list in the service - so we just update
                    // the current track in the playlist
                    if (playlist != null)
                    {
                        playlist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) adapter.notifyDataSetChanged();
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == R.id.next)
            {
                if (isPlayingThisPlaylist())
                {
                    // We are playing the current list in the service
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                }
                else
                {
                    // We're not playing the current list in the service - so we just update
                    // the current track in the playlist
                    if (playlist != null)
                    {
                        playlist.advance(Playlist.AdvanceMode.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) adapter.notifyDataSetChanged();
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == R.id.indicator_shuffle)
            {
                // Toggles between SEQUENTIAL and SHUFFLE; any mode other than SEQUENTIAL switches
                // to SEQUENTIAL.
                Playlist.ShuffleMode mode = getShuffleMode();
                if (mode == Playlist.ShuffleMode.SEQUENTIAL)
                {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else
                {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat)
            {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. A missing playlist or null
                // mode counts as OFF, so the first press selects ONE_TRACK.
                Playlist.RepeatMode repeatMode = (playlist != null && playlist.repeatMode != null)
                        ? playlist.repeatMode
                        : Playlist.RepeatMode.OFF;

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

    /**
     * Tries the shown playlist first, then the bound service, then falls back to SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode()
    {
        Playlist.ShuffleMode mode = null;
        if (!(mode != null))
        {
            if (playlist != null)
            {
                mode = playlist.shuffleMode;
            }
            else if (audioService != null)
            {
                mode = audioService.getShuffleMode();
            }
            else
            {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Applies the mode to the service and to the shown list, then stores its enum name under
     * REPEAT_MODE in a private preferences file. commit writes synchronously on the calling
     * thread. The menu items pass a null toastText, so they show no toast.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toastText)
    {
        if (audioService != null)
        {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null)
        {
            playlist.repeatMode = mode;
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev22397.app142262.SoundBoardActivity", Context.MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        showToast(toastText);
    }

    /**
     * The mode goes to the playlist and, when the service plays it, to the service's copy.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String toastText)
    {
        if (playlist != null)
        {
            playlist.shuffleMode = mode;
        }
        if (isPlayingThisPlaylist())
        {
            audioService.getPlaylist().shuffleMode = mode;
        }
        showToast(toastText);
    }

    /**
     * Null or empty text shows nothing. The single toast is created lazily and its text replaced,
     * so rapid presses update one message.
     */
    private void showToast(String toastText)
    {
        if (toastText != null && toastText.length() > 0)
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
     * The test used throughout to decide whether service commands concern the shown list. It is
     * false when the service or the playlist is missing.
     */
    private boolean isPlayingThisPlaylist()
    {
        return (audioService != null)
                && (playlist != null)
                && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Negative indexes are ignored. The list travels through the manager's static slot, and
     * AdManager.launch receives the start wrapped in an ActivityLaunch instead of starting it
     * directly.
     */
    @Override
    public void onItemClick(int index)
    {
        if (index < 0) return;

        // Now go to the detail activity
        Intent intent = new Intent(this, Podcast_1607889724_7428a3ca37_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", index);
        Podcast_1607889724_7428a3ca37_PlaylistManager.setCurrentPlaylist(playlist);
        AdManager.launch(this, new ActivityLaunch(this, intent));
    }

    /**
     * Each entry uses the track index as its item id. Remote, non-local items that are not cached
     * yet get download, cancel, stream and playback entries chosen from the cache state and the
     * live service. Every other item gets play, pause, stop, rewind and delete chosen from
     * playlist.state. Without a cache service only share can be added.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, int index)
    {
        if (playlist == null) return;
        if (!playlist.isValidIndex(index)) return;
        AudioItem item = playlist.getItem(index);
        if (item != null)
        {
            menu.setHeaderTitle(item.title);
        }
        else
        {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        if (cacheService != null)
        {
            boolean playingThisItem;
            boolean canUseCache = item != null && item.isRemote() && !item.isLocal() && !cacheService.isCached(item.uri);
            if (canUseCache)
            {
                if (showDownloadActions)
                {
                    CacheItem.CacheState state = cacheService.getState(item.uri);
                    // Download is offered only when the item is not queued, downloading,
                    // downloaded or playing. Download-and-play is also withheld while the item
                    // streams.
                    boolean canDownload = state != CacheItem.CacheState.QUEUED
                            && state != CacheItem.CacheState.DOWNLOADING
                            && state != CacheItem.CacheState.DOWNLOADED
                            && state != CacheItem.CacheState.PLAYING;
                    if (canDownload)
                    {
                        if (cacheService.getState(item.uri) != CacheItem.CacheState.STREAMING)
                        {
                            menu.add(GRP_CONTEXT_DOWNLOAD_AND_PLAY, index, 0, R.string.audio_context_menu_download_and_play);
                        }
                        menu.add(GRP_CONTEXT_DOWNLOAD, index, 0, R.string.audio_context_menu_download);
                    }
                }
                if (cacheService.getState(item.uri) == CacheItem.CacheState.DOWNLOADING)
                {
                    // Can cancel the download
                    menu.add(GRP_CONTEXT_CANCEL_DOWNLOAD, index, 0, R.string.audio_context_menu_cancel_download);
                }
                CacheItem.CacheState streamState = cacheService.getState(item.uri);
                // Stream is offered unless the item is already streaming, downloading, downloaded
                // or playing.
                boolean canStream = streamState != CacheItem.CacheState.STREAMING
                        && streamState != CacheItem.CacheState.DOWNLOADING
                        && streamState != CacheItem.CacheState.DOWNLOADED
                        && streamState != CacheItem.CacheState.PLAYING;
                if (canStream)
                {
                    menu.add(GRP_CONTEXT_STREAM, index, 0, R.string.audio_context_menu_stream);
                }

                playingThisItem = isPlayingThisPlaylist() && playlist.isCurrent(index);
                // Pause needs the service to be playing this exact item. Stop and rewind also
                // accept paused, and rewind additionally needs a position past 0.
                if (playingThisItem && audioService.isPlaying())
                {
                    menu.add(GRP_CONTEXT_PAUSE, index, 0, R.string.audio_context_menu_pause);
                }
                if (playingThisItem && (audioService.isPlaying() || audioService.isPaused()))
                {
                    menu.add(GRP_CONTEXT_STOP, index, 0, R.string.audio_context_menu_stop);
                    if (audioService != null && audioService.getPosition() > 0)
                    {
                        menu.add(GRP_CONTEXT_REWIND, index, 0, R.string.audio_context_menu_rewind);
                    }
                }
                else if (cacheService.getProgress(item.uri) > 0)
                {
                    // Not playing this track, but the cache may have a pause position stored
                    menu.add(GRP_CONTEXT_REWIND, index, 0, R.string.audio_context_menu_rewind);
                }
            }
            else
            {
                playingThisItem = isPlayingThisPlaylist() && playlist.isCurrent(index);
                // Play is offered unless this exact item is playing. Example: the current item
                // while paused gets play and stop, and no pause.
                AudioService.PlaybackState state = playlist.state;
                if (!playingThisItem || state != AudioService.PlaybackState.Playing)
                {
                    menu.add(GRP_CONTEXT_PLAY, index, 0, R.string.audio_context_menu_play);
                }

                if (playingThisItem)
                {
                    if ((state == AudioService.PlaybackState.Playing) || (state == AudioService.PlaybackState.Preparing))
                    {
                        menu.add(GRP_CONTEXT_PAUSE, index, 0, R.string.audio_context_menu_pause);
                    }
                    if (state != AudioService.PlaybackState.Stopped)
                    {
                        menu.add(GRP_CONTEXT_STOP, index, 0, R.string.audio_context_menu_stop);
                    }
                    if (audioService != null && audioService.getPosition() > 0)
                    {
                        menu.add(GRP_CONTEXT_REWIND, index, 0, R.string.audio_context_menu_rewind);
                    }
                }
                else if (cacheService.getProgress(item.uri) > 0)
                {
                    // Not playing this track, but the cache may have a pause position stored
                    menu.add(GRP_CONTEXT_REWIND, index, 0, R.string.audio_context_menu_rewind);
                }
                // Delete is offered only for items that are already in the cache.
                if (item != null && cacheService.isCached(item.uri))
                {
                    menu.add(GRP_CONTEXT_DELETE, index, 0, R.string.audio_context_menu_delete);
                }
            }
        }
        if (shareAllowed)
        {
            menu.add(GRP_CONTEXT_SHARE, index, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * The item id is the track index and the group selects the action. Handled groups return true
     * even when their guards skip the work; unknown groups go to the base class.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem)
    {
        int trackIndex = menuItem.getItemId();
        // An item id of -1 carries no track, so the base class handles it.
        if (trackIndex != -1)
        {
            int groupId = menuItem.getGroupId();
            switch (groupId)
            {
                case GRP_CONTEXT_DOWNLOAD_AND_PLAY:
                    if (playlist != null)
                    {
                        AudioItem item = playlist.getItem(trackIndex);
                        if (item != null && item.isRemote() && !item.trackType.isLiveStream())
                        {
                            String notificationText = item.title;
                            int flags = RequestCodes.next();
                            PendingIntent pendingIntent = Podcast_1607889724_7428a3ca37.buildPlayPendingIntent(this, playlist, trackIndex, notificationText, flags);
                            if (pendingIntent != null)
                            {
                                // A bound cache service queues the download directly. Without one,
                                // a DOWNLOAD intent with the same autoplay PendingIntent starts
                                // the service.
                                if (cacheService != null)
                                {
                                    cacheService.queueDownloadWithOptions(item.uri, false, true, pendingIntent);
                                }
                                else
                                {
                                    Intent intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", item.uri);
                                    intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", true);
                                    intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY_INTENT", pendingIntent);
                                    startService(intent);
                                }
                                buildEventName();
                                getActivityTitleForAnalytics();
                            }
                            else
                            {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                case GRP_CONTEXT_DOWNLOAD:
                    if (playlist != null)
                    {
                        AudioItem item = playlist.getItem(trackIndex);
                        if (item != null && item.isRemote() && !item.trackType.isLiveStream())
                        {
                            if (cacheService != null)
                            {
                                cacheService.queueDownload(item.uri, false);
                            }
                            else
                            {
                                Intent intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", item.uri);
                                intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case GRP_CONTEXT_CANCEL_DOWNLOAD:
                    if (playlist != null)
                    {
                        if (cacheService != null)
                        {
                            AudioItem item = playlist.getItem(trackIndex);
                            if (item != null)
                            {
                                cacheService.cancelDownload(item.uri);
                            }
                        }
                    }
                    break;
                case GRP_CONTEXT_STREAM:
                    // ... and fall through to play the item
                case GRP_CONTEXT_PLAY:
                    playTrack(trackIndex);
                    buildEventName();
                    getActivityTitleForAnalytics();
                    break;
                // Sent only when the chosen row is the service's current item of this playlist, so
                // an out-of-date menu cannot pause another track.
                case GRP_CONTEXT_PAUSE:
                    if ((audioService != null) && (playlist != null))
                    {
                        boolean playingList = playlist.isSamePlaylist(audioService.getPlaylist());
                        boolean playingItem = playingList && playlist.isCurrent(trackIndex);
                        if (playingItem)
                        {
                            audioService.playerType = 2;
                            audioService.setActive(true);

                            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case GRP_CONTEXT_STOP:
                    if ((audioService != null) && (playlist != null))
                    {
                        boolean playingList = playlist.isSamePlaylist(audioService.getPlaylist());
                        boolean playingItem = playingList && playlist.isCurrent(trackIndex);
                        if (playingItem)
                        {
                            audioService.playerType = 2;
                            audioService.setActive(true);

                            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                // For the playing item it seeks the service to 0 and clears the stored progress.
                // For any other item it only clears the stored progress, which playTrack would
                // otherwise send as SEEK_TO.
                case GRP_CONTEXT_REWIND:
                    if ((audioService != null) && (playlist != null))
                    {
                        boolean playingList = playlist.isSamePlaylist(audioService.getPlaylist());
                        boolean playingItem = playingList && playlist.isCurrent(trackIndex);
                        if (playingItem)
                        {
                            audioService.playerType = 2;
                            audioService.setActive(true);

                            audioService.seekTo(0);
                            if (cacheService != null)
                            {
                                cacheService.setProgress(playlist.getUri(trackIndex), 0);
                            }
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) adapter.notifyDataSetChanged();
                        }
                        else if (cacheService != null)
                        {
                            cacheService.setProgress(playlist.getUri(trackIndex), 0);
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case GRP_CONTEXT_DELETE:
                    if (playlist != null)
                    {
                        AudioItem item = playlist.getItem(trackIndex);
                        if (item != null)
                        {
                            if (cacheService != null)
                            {
                                cacheService.deleteCache(item.uri);
                            }
                            else
                            {
                                Intent intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", item.uri);
                                startService(intent);
                            }
                        }
                    }
                    break;
                // Goes straight to setRingtone when settings can be written, and otherwise through
                // the write-settings screen first.
                case GRP_CONTEXT_RINGTONE:
                    if (ringtoneAllowed)
                    {
                        if (canWriteSettings())
                        {
                            setRingtone(RINGTONE_TYPE_RINGTONE, trackIndex);
                        }
                        else
                        {
                            requestWriteSettings(RINGTONE_TYPE_RINGTONE, trackIndex);
                        }
                    }
                    break;
                case GRP_CONTEXT_NOTIFICATION:
                    if (notificationAllowed)
                    {
                        if (canWriteSettings())
                        {
                            setRingtone(RINGTONE_TYPE_NOTIFICATION, trackIndex);
                        }
                        else
                        {
                            requestWriteSettings(RINGTONE_TYPE_NOTIFICATION, trackIndex);
                        }
                    }
                    break;
                case GRP_CONTEXT_ALARM:
                    if (alarmAllowed)
                    {
                        if (canWriteSettings())
                        {
                            setRingtone(RINGTONE_TYPE_ALARM, trackIndex);
                        }
                        else
                        {
                            requestWriteSettings(RINGTONE_TYPE_ALARM, trackIndex);
                        }
                    }
                    break;
                // Shares the text from getNowPlayingText for the chosen item. The activity-title
                // fallback applies only when that text is empty.
                case GRP_CONTEXT_SHARE:
                    if (shareAllowed)
                    {
                        Intent intent = null;
                        if (playlist != null)
                        {
                            AudioItem item = playlist.getItem(trackIndex);
                            if (item != null)
                            {
                                String itemText = getNowPlayingText(item);
                                if (itemText.length() == 0)
                                {
                                    itemText = getString(R.string.listening_to, AppHelper.getActivityTitle(this, activityIndex));
                                }

                                intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(android.content.Intent.EXTRA_TEXT, itemText);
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
                        if (intent != null)
                        {
                            startActivity(intent);
                        }
                    }
                    break;
                // The item is set before showDialog, because onPrepareDialog starts the fetch from
                // trackInfoItem.
                case GRP_CONTEXT_INFO:
                    if (playlist != null)
                    {
                        AudioItem item = playlist.getItem(trackIndex);
                        if (item != null)
                        {
                            trackInfoItem = item;
                            showDialog(DIALOG_ID_GET_TRACK_INFO);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(menuItem);
            }
            return true;
        }
        return super.onContextItemSelected(menuItem);
    }

    /**
     * Background scan that reconciles the cache service's records for each playlist item with the
     * files on disk and with the audio service's playback state. It returns whether anything
     * changed, and onPostExecute then redraws the list.
     */
    final class CacheRefreshTask extends AsyncTask
    {
        // The service is captured on the main thread when the task is created, so the scan keeps
        // one instance even if the activity field changes meanwhile.
        private final AudioCacheService cacheService = Podcast_1607889724_7428a3ca37.this.cacheService;

        public CacheRefreshTask()
        {
        }

        /**
         * Needs a cache, a non-empty file name and an existing file at the path the cache service
         * gives for it.
         */
        private boolean hasCachedFile(String fileName)
        {
            return cacheService != null && fileName != null && fileName.length() > 0
                    && new File(cacheService.getFilePath(fileName)).exists();
        }

        @Override
        protected final Object doInBackground(Object[] params)
        {
            // The playlist field is read once, so the loop works on one list even if the activity
            // replaces it meanwhile.
            final Playlist playlist = Podcast_1607889724_7428a3ca37.this.playlist;
            if (playlist != null && cacheService != null) {
                boolean modified = false;
                // Both flags come from the same storage check. Without external storage every file
                // counts as missing and queued items are not queued again.
                boolean useFiles = StorageUtils.isExternalStorageAvailable();
                boolean autoQueue = StorageUtils.isExternalStorageAvailable();
                if (audioService != null) {
                    boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                    AudioItem playingItem;
                    if (sameList) {
                        playingItem = audioService.getCurrentItem();
                    } else {
                        // When another list is playing, rows are compared against an empty item,
                        // so no row counts as the current track.
                        playingItem = AudioItem.empty();
                    }
                    int n = playlist.size();
                    for (int i = 0; i < n; i++) {
                        if (isCancelled()) break;
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean currentTrack = item.isSameAs(playingItem);
                            if (cacheService.containsItem(uri)) {
                                CacheItem cacheItem = cacheService.getCacheItem(uri);
                                // Pinned entries lose their pin when the file is gone. Unpinned
                                // DOWNLOADED entries are pinned when the file exists, or reset to
                                // NONE when it does not. Example: a DOWNLOADED entry whose file
                                // was deleted becomes NONE.
                                if (cacheItem.pinned) {
                                    // Unpin if the cached file is gone
                                    if (!(useFiles && hasCachedFile(cacheItem.fileName))) {
                                        cacheService.setPinned(uri, false);
                                        modified = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    // Normal cached file; reset if the file is gone
                                    if (useFiles && hasCachedFile(cacheItem.fileName)) {
                                        cacheService.setPinned(uri, true);
                                    } else {
                                        cacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    modified = true;
                                }
                                CacheItem.CacheState state = cacheItem.state;
                                // Queued entries are queued again unless the item is local or a
                                // live stream.
                                if (autoQueue && (state == CacheItem.CacheState.QUEUED)) {
                                    // Only download if it isn't live-streaming
                                    if (item.isRemote() && !item.trackType.isLiveStream()) {
                                        cacheService.queueDownload(item.uri, false);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING) || (state == CacheItem.CacheState.STREAMING)) {
                                    if (!sameList || !currentTrack) {
                                        cacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                        modified = true;
                                    }
                                }
                            }
                            // The current track's cache state mirrors the service: STREAMING or
                            // PLAYING while playing, PAUSED while paused. A stopped service leaves
                            // the state unchanged.
                            if (sameList && currentTrack) {
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        cacheService.setState(uri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        cacheService.setState(uri, CacheItem.CacheState.PLAYING);
                                    }
                                    modified = true;
                                } else if (audioService.isPaused()) {
                                    cacheService.setState(uri, CacheItem.CacheState.PAUSED);
                                    modified = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a bound service only file presence is reconciled. Play states are
                    // left alone, and pinned entries whose file still exists are skipped entirely.
                    int n = playlist.size();
                    for (int i = 0; i < n; i++) {
                        if (isCancelled()) break;
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            if (cacheService.containsItem(uri)) {
                                CacheItem cacheItem = cacheService.getCacheItem(uri);
                                if (cacheItem.pinned) {
                                    // The file exists, so this pinned entry needs no change and
                                    // does not count as modified.
                                    if (useFiles && hasCachedFile(cacheItem.fileName)) {
                                        // Cache file exists --- keep associated states
                                        continue;
                                    }
                                    cacheService.setPinned(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (useFiles && hasCachedFile(cacheItem.fileName)) {
                                        cacheService.setPinned(uri, true);
                                    } else {
                                        cacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                modified = true;
                            }
                        }
                    }
                }
                return Boolean.valueOf(modified);
            }

            if (playlist != null)
            {
                AudioCacheService localCache = cacheService;
            }

            // No playlist or cache: the boxed false means no change, which keeps the cast in
            // onPostExecute valid.
            return false;
        }

        @Override
        protected final void onCancelled() {}

        @Override
        protected final void onPostExecute(Object result)
        {
            // Each return path of doInBackground yields a Boolean, so this cast holds. A cancelled
            // task skips the redraw.
            Boolean modified = (Boolean)result;
            if (!this.isCancelled() && modified.booleanValue()) {
                if (recyclerView != null) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                        return;
                    }
                }
            }

        }
    }

    /**
     * On connect it adopts the service's list object when the service holds the same non-empty
     * playlist, so both share one instance. An empty or missing service list is replaced by ours,
     * and a different non-empty list is left alone. It then starts a cache scan, consumes pending
     * autoplay, and rebuilds the options menu.
     */
    private ServiceConnection audioConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            audioService = (AudioService) ((ServiceBinder)service).serviceReference.get();
            audioBound = true;
            if ((playlist != null) && (audioService != null))
            {
                Playlist servicePlaylist = audioService.getPlaylist();
                if ((servicePlaylist != null) && (servicePlaylist.size() != 0))
                {
                    if (playlist.isSamePlaylist(servicePlaylist))
                    {
                        // From here the service and the activity hold one object, so index and
                        // mode changes made on playlist are seen by the service too.
                        playlist = servicePlaylist;
                        audioService.playerType = 2;
                        audioService.setActive(true);

                        EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
                        if (adapter != null)
                        {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                }
                else
                {
                    // The service had no playlist - just set the initial playlist
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setActive(true);
                }

                startCacheRefresh();

                if (autoPlayTrack >= 0)
                {
                    // The same stopped-or-paused-elsewhere rule as refreshList applies before the
                    // autoplay track starts.
                    if (audioService.isStopped() || (audioService.isPaused() && !playlist.isSamePlaylist(audioService.getPlaylist())))
                    {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayFirst = false;
                }
                else if (autoPlayFirst)
                {
                    // Track 0 is played here without the stopped-or-paused check.
                    playTrack(0);
                    autoPlayFirst = false;
                }
            }
            // Runs even when no playlist is loaded yet, so goto_current_track reflects the new
            // service.
            supportInvalidateOptionsMenu();
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // Only the bound flag is cleared; audioService keeps its last reference until
            // onDestroy.
            audioBound = false;
        }

    };

    private ServiceConnection cacheConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            cacheService = (AudioCacheService) ((ServiceBinder)service).serviceReference.get();
            cacheConnected = true;

            if (cacheService != null)
            {
                // Names the shared cache file and the podcast-specific one. The LOADED broadcast
                // for either of these names starts another scan.
                cacheService.setCurrentFile("audio_cache.dat");
                cacheService.preload("Podcast_1607889724_7428a3ca37_cache.dat");
            }

            if (audioService != null && playlist != null)
            {
                if (playlist.isSamePlaylist(audioService.getPlaylist()))
                {
                    audioService.setActive(true);
                }
            }
            EpisodeAdapter adapter = (EpisodeAdapter)recyclerView.getAdapter();
            if (adapter != null)
            {
                adapter.setCacheSnapshot(cacheService);
            }

            startCacheRefresh();
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // cacheService is left set here; onStop clears it.
            cacheConnected = false;
            cacheSnapshot = null;
            EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
            if (adapter != null)
            {
                adapter.setCacheSnapshot(null);
            }
        }

    };

    /**
     * Polls the service position once a second and reschedules itself on the seek bar while the
     * service is playing. It stops on its own once playback is not playing, or when the service or
     * seek bar is missing. A position of -1 shows 0:00.
     */
    private Runnable progressUpdater = new Runnable()
    {
        @Override
        public void run()
        {
            if (audioService == null) return;
            if (seekBar == null) return;

            int time = audioService.getPosition();
            if (time != -1)
            {
                seekBar.setProgress(time);
                setCurrentTimeText(TimeFormatter.format(time));
            }
            else
            {
                seekBar.setProgress(time);
                setCurrentTimeText("0:00");
            }
            // Playback that is not running ends the loop. Something must post the runnable again
            // to restart it.
            if (audioService.isPlaying())
            {
                seekBar.postDelayed(progressUpdater, 1000);
            }
        }
    };

    /**
     * Ignores every broadcast unless the service plays the shown playlist. STATE_CHANGED redraws
     * the list, POSITION_CHANGED moves the seek bar and time label, and ERROR puts the message in
     * the title line.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (!isPlayingThisPlaylist()) return;

            if ("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED".equals(action))
            {
                intent.getStringExtra("com.mivorio.dev22397.app142262.extra.STATE");
                intent.getIntExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 0);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            }
            else if ("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED".equals(action))
            {
                if (seekBar != null)
                {
                    int newTime = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(newTime);
                    setCurrentTimeText(TimeFormatter.format(newTime));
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
                    setStatusText(errorMessage);
                }
            }
        }
    }

    /**
     * STATUS_CHANGE redraws the rows. DELETED toasts only for uris in this playlist. LOADED of
     * either cache file used here starts a fresh scan and redraws. ERROR toasts non-empty
     * messages.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE".equals(action))
            {
                // Notify the list adapter of the change
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            }
            else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED".equals(action)
                    || "com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
            {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri != null && (fromUri.length() > 0) && playlist != null)
                {
                    playlist.indexOfUri(fromUri);
                }
            }
            else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED".equals(action))
            {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri != null && (fromUri.length() > 0))
                {
                    if (playlist != null)
                    {
                        int i = playlist.indexOfUri(fromUri);
                        if (i != -1)
                        {
                            Toast.makeText(Podcast_1607889724_7428a3ca37.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
            else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED".equals(action))
            {
                String fileName = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILENAME");
                if (fileName != null)
                {
                    // Only these two file names trigger a scan; loads of other cache files are
                    // ignored.
                    if (fileName.equals("audio_cache.dat")
                            || fileName.equals("Podcast_1607889724_7428a3ca37_cache.dat"))
                    {
                        startCacheRefresh();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) adapter.notifyDataSetChanged();
                    }
                }
            }
            else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED".equals(action))
            {
            }
            else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR".equals(action))
            {
                String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
                if (errorMessage != null && (errorMessage.length() > 0))
                {
                    Toast.makeText(Podcast_1607889724_7428a3ca37.this, errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * LOADED and EXPANDED both install the manager's list. LOADED also saves it back, and EXPANDED
     * stops the spinner. NOT_LOADED falls back to expanding from the resource arrays.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app142262.Podcast_1607889724_7428a3ca37.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                // Computed before playlist is replaced. It is true when the service holds no list
                // or the playlist shown until now, and false without a service.
                boolean serviceHadPlaylist = (audioService != null) && ((audioService.getPlaylist() == null) || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode defaultRepeatMode = (playlist != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                // Read before the swap; afterwards getShuffleMode would return the new list's own
                // mode.
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Podcast_1607889724_7428a3ca37_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null)
                {
                    // Repeat mode is kept from the list shown before (OFF when there was none)
                    // and shuffle is taken from getShuffleMode on every load. Whatever mode the
                    // stored playlist carried is replaced.
                    playlist = newPlaylist;
                    playlist.repeatMode = defaultRepeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    // Passes the list, with its replaced modes, back to the manager to store.
                    savePlaylistState();
                    // Runs after syncServicePlaylist, so a service that held no list or the
                    // previous one ends up with the new list whatever the sync decided.
                    if (serviceHadPlaylist)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }

                    supportInvalidateOptionsMenu();
                }
            }
            else if ("com.mivorio.dev22397.app142262.Podcast_1607889724_7428a3ca37.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                // We need to expand...
                expandPlaylist();
            }
            else if ("com.mivorio.dev22397.app142262.Podcast_1607889724_7428a3ca37.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                boolean serviceHadPlaylist = (audioService != null) && ((audioService.getPlaylist() == null) || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode defaultRepeatMode = (playlist != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Podcast_1607889724_7428a3ca37_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null)
                {
                    playlist = newPlaylist;
                    playlist.repeatMode = defaultRepeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    if (serviceHadPlaylist)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }

                    supportInvalidateOptionsMenu();
                }
                // Stopped even when the manager returned no list.
                stopRefreshAnimation();
            }
            else if ("com.mivorio.dev22397.app142262.Podcast_1607889724_7428a3ca37.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
            {
            }
            else if ("com.mivorio.dev22397.app142262.Podcast_1607889724_7428a3ca37.PlaylistManager.broadcast.ERROR".equals(action))
            {
                String statusName = intent.getStringExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.STATUS");
                if (statusName != null)
                {
                    // Enum.valueOf throws IllegalArgumentException for a name that is no
                    // PlaylistStatus constant. Only ERROR_EXPANDING has an effect here.
                    PlaylistStatus jsonStatus = PlaylistStatus.valueOf(statusName);
                    switch (jsonStatus)
                    {
                        case ERROR_EXPANDING:
                        {
                            stopRefreshAnimation();
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Stores the first fully visible row, or 0 when none is, together with the playlist's state
     * name and current index, in the activity's private preferences. restoreListScroll reads
     * listIndex back. Example: with rows 4 to 9 fully visible it stores 4.
     */
    private void saveListState()
    {
        if (layoutManager != null)
        {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == -1) index = 0;
            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            if (preferences != null)
            {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null)
                {
                    editor.putInt("listIndex", index);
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
     * Scrolls to the stored row, or row 0 when nothing was stored. scrollToPosition only makes
     * that row visible, so the row need not land at the top.
     */
    private void restoreListScroll()
    {
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        if (preferences != null)
        {
            int index = preferences.getInt("listIndex", 0);
            if (layoutManager != null)
            {
                layoutManager.scrollToPosition(index);
            }
        }
    }
}
