/*
 * Runs the podcast episode list screen: it shows a playlist in a RecyclerView, binds to the audio
 * playback service and the audio cache service, and drives both through direct calls and
 * started-service action intents. onCreate either asks the playlist manager service to load a
 * saved playlist or builds a fixed one from resource arrays; the manager's local broadcasts then
 * hand the result over through the manager class's static getCurrentPlaylist and
 * setCurrentPlaylist. onStart binds both services and registers four local receivers, and onStop
 * unbinds and unregisters them, so the bindings and receivers exist only between those two calls.
 * Once the services connect, CacheSyncTask reconciles each item's cache state with the files on
 * storage and with what the player is doing. The options menu, context menu, permission flow and
 * dialogs all act on the shared playlist, audioService and audioCacheService fields.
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
 * The activity is its own click handler for the transport buttons and its own row listener: the
 * adapter reports taps and long presses by row position to onItemClick and onCreateContextMenu.
 * The context menu entries it builds carry that position as their item id, and
 * onContextItemSelected reads it back.
 */
public class Podcast_1607888736_c7f36b9906 extends MivorioActivity implements View.OnClickListener, EpisodeAdapter.ItemClickListener, EpisodeAdapter.ContextMenuListener {

    /**
     * Bundle key under which onSaveInstanceState stores statusText, so that onCreate can put the
     * last status or error message back into the title view after recreation.
     */
    private static final String statusTextKey = "StatusText";

    /**
     * Set from the binder in audioConnection and set to null only in onDestroy. It is null until
     * the connection arrives after onStart, so nearly every method checks it before use.
     */
    private AudioService audioService;
    /**
     * Obtained in onCreate; onStart and onStop use it to register and unregister the four
     * receivers, so those methods rely on onCreate having run first.
     */
    private LocalBroadcastManager localBroadcastManager;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * True while the track info dialog (id 2) is meant to be on screen. showTrackInfo sets it, the
     * dialog's OK and cancel handlers clear it, and it is saved across recreation so
     * onPrepareDialog fills the layout again.
     */
    boolean showingTrackInfo;
    /**
     * Layout inflated once when dialog 2 is created; onPrepareDialog fills its views each time the
     * dialog shows and onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;
    /**
     * Vertical scroll offset of the info dialog's ScrollView. onSaveInstanceState refreshes it
     * from the live view, onPrepareDialog scrolls back to it, and showTrackInfo resets it to 0 so
     * new info starts at the top.
     */
    int trackInfoScrollY;
    /**
     * These six strings hold the text shown in the info dialog. applyStreamInfo fills them,
     * onPrepareDialog hides the heading, divider and text of any that is null or empty, and all
     * six are saved in onSaveInstanceState and read back in onCreate.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched. It is set before showDialog(3), read when dialog 3 is
     * prepared, and cleared when the info arrives, when opening an asset fails, or when the
     * progress dialog is cancelled. It is saved as a Parcelable, and a non-null value makes
     * onCreate treat the restart as restoring track info.
     */
    AudioItem pendingTrack;
    /**
     * The running info task, kept so that the progress dialog's cancel handler and onDestroy can
     * cancel it.
     */
    TrackInfoTask metadataTask;
    /**
     * Compared against a stream URI by isNewBadHtml; when they match, preparing dialog 3 skips the
     * stream metadata fetch and shows empty stream info. Being volatile, a write on any thread is
     * visible to the next read.
     */
    volatile String lastBadHtml;
    /**
     * Bundle keys for the state written in onSaveInstanceState and read back in onCreate. Each key
     * must be the same in both places, or the value comes back as its default (false, 0 or null).
     */
    private final static String lastBadHtmlKey = "LastBad7Html";
    private final static String pendingTrackKey = "GettingTrackInfo";
    private final static String showingDialogKey = "ShowingTrackInfo";
    private final static String scrollYKey = "TrackInfoScrollY";
    private final static String titleKey = "TrackInfoTitle";
    private final static String albumKey = "TrackInfoAlbum";
    private final static String artistKey = "TrackInfoArtist";
    private final static String yearKey = "TrackInfoYear";
    private final static String shoutcastKey = "TrackInfoShoutcast";
    private final static String descriptionKey = "TrackInfoDescription";
    private final static String progressKey = "StartProgressWhenActionReady";
    private final static String playlistExpandableKey = "PlaylistIsExpandable";
    private final static String needRefreshKey = "NeedRefreshAction";
    /**
     * Checked in onCreateContextMenu before the download entries are offered. Being static, it is
     * shared by every instance of this activity.
     */
    private static boolean downloadEnabled = true;

    /**
     * Shared helper that isParentReachable asks whether the parent screen can be reached.
     */
    private static MivorioActivity.ActivityHelper parentChecker = new MivorioActivity.ActivityHelper();
    /**
     * Last text shown in the track title view by showStatusText; it is saved in
     * onSaveInstanceState and shown again by onCreate.
     */
    private String statusText;
    private CacheSnapshot cacheData;
    /**
     * Set when cacheConnection connects and set to null in onStop after unbinding. CacheSyncTask
     * and hasCachedFile copy it into a local first, so each check works against one reference even
     * if the field is cleared meanwhile.
     */
    private AudioCacheService audioCacheService;
    private AudioCacheServiceReceiver audioCacheReceiver;
    /**
     * At most one sync is kept: startCacheSync cancels the previous task before starting another,
     * and onStop cancels it and drops the reference.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * When true, the next service connection or list refresh with a playlist plays track 0, after
     * which the flag is cleared. onCreate sets it to false.
     */
    private boolean pendingAutoPlay;

    /**
     * Set when the activity is retained across a configuration change and reset in onPause.
     */
    private boolean configChanging;
    /**
     * True when the resource arrays describe a playlist that the manager service must expand. It
     * chooses between loading through the manager and building a fixed list in onCreate, and
     * decides whether onRestart reloads and onStop saves.
     */
    private boolean playlistExpandable;
    /**
     * Both are created in onCreate. Many methods call recyclerView.getAdapter() without checking
     * recyclerView, so they depend on onCreate having set it.
     */
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * The list shown on screen. The manager's LOADED and EXPANDED broadcasts replace it, and
     * audioConnection swaps in the service's object when both describe the same playlist, so the
     * two then share one instance and one current index.
     */
    private Playlist playlist;
    private int unknownPosition = -536870913;
    private int unknownDuration = -536870913;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Views looked up lazily by showStatusText and setCurrentTimeText; onStop clears the title
     * view and seek bar so they are found again after the next start.
     */
    private TextView trackTitleView;
    private TextView currentTimeView;
    private SeekBar seekBar;
    /**
     * The refresh action item, kept only while needRefresh holds. startRefreshAnimation expands
     * it, or, while it is still null, sets startProgressWhenReady so that onCreateOptionsMenu
     * starts the animation once the item exists.
     */
    private MenuItem refreshMenuItem;
    /**
     * True for expandable playlists; onCreateOptionsMenu keeps the refresh item only while it is
     * set.
     */
    private boolean needRefresh;
    private boolean startProgressWhenReady;
    /**
     * Request code and track kept between asking for a permission and receiving its answer. Both
     * at -1 means nothing is pending; the cancel, decline, result and granted paths each set them
     * back to -1.
     */
    private int pendingPermissionRequest = -1;
    private int pendingPermissionTrack = -1;
    /**
     * Track index from the launching intent's AutoPlayTrack extra; -1 means none. It is acted on
     * once, when the service connects or the list refreshes with both playlist and service
     * present, and then reset to -1.
     */
    private int autoPlayTrack = -1;
    private int toolbarColor;
    /**
     * Binding and bound flags for each service. onStart binds only when neither flag is set, so a
     * second onStart does not bind twice, and onStop unbinds only when one of them shows that a
     * bind was requested.
     */
    private boolean serviceBinding;
    private boolean serviceBound;
    private boolean cacheBinding;
    private boolean cacheBound;
    /**
     * Gates for the ringtone, notification sound and alarm sound context actions, and for the
     * share entries; onContextItemSelected checks the first three before starting the permission
     * flow.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuVisible = true;
    /**
     * Display rotation recorded in onCreate.
     */
    private int rotation = -1;
    /**
     * Looked up in onCreate while still -1; it selects the activity title used when share text
     * would otherwise be empty.
     */
    int activityIndex = -1;
    private boolean titleBlinkVisible = false;
    /**
     * Created with the activity on the main thread, so runnables posted to it from task callbacks
     * run on the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * One Toast reused by showToast, so that repeated mode changes update a single toast instead
     * of queuing several.
     */
    private Toast toast = null;

    /**
     * PLAYLIST_FILENAME names the file the manager loads, expands into and saves; CACHE_FILENAME
     * is this screen's cache file, preloaded next to the shared one.
     */
    private static final String PLAYLIST_FILENAME = "Podcast_1607888736_c7f36b9906_playlist.json";
    private static final String CACHE_FILENAME = "Podcast_1607888736_c7f36b9906_cache.dat";
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000. It is the maximum age passed on a
     * normal load and on reload after a restart.
     */
    private static final long PLAYLIST_MAX_AGE_MILLIS = 86400000L;
    /**
     * Callbacks for the playback service binding requested in onStart and, if still unbound, in
     * playTrack.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // The service object is taken from the binder's serviceReference; audioService is
            // checked for null below before it is used.
            ServiceBinder sb = (ServiceBinder) binder;
            audioService = (AudioService) sb.serviceReference.get();
            serviceBound = true;

            // Syncing needs both a loaded playlist and the service. When the list has not arrived
            // yet, the manager's broadcast handler does the syncing once it does.
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // If the service holds a non-empty list with the same identity, this activity
                // adopts the service's object so both share one current index. If the service
                // holds a different non-empty list, nothing is handed over and that playback is
                // left alone; only an empty or missing service list receives ours.
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        //Adopt the service's copy of this playlist.
                        playlist = servicePlaylist;
                        audioService.playerType = 2;
                        audioService.setActive(true);
                        EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                }
                else {
                    //The service has no playlist yet, so hand it ours.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setActive(true);
                }

                // Cache states depend on what the service plays, so a sync starts once the service
                // is known.
                startCacheSync();

                // An auto-play request plays its track only when the service is stopped, or paused
                // on a different playlist, so it does not interrupt playback of this list; in
                // either case the request is consumed.
                if (autoPlayTrack >= 0) {
                    if (audioService.isStopped() || (audioService.isPaused() && ! playlist.isSamePlaylist(audioService.getPlaylist()) )) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    pendingAutoPlay = false;
                }
                else if (pendingAutoPlay) {
                    playTrack(0);
                    pendingAutoPlay = false;
                }
            }

            //The service playlist must exist before the menu can tell if it is visible.
            supportInvalidateOptionsMenu();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared here; audioService keeps its last reference until
            // onDestroy.
            serviceBound = false;
        }
    };

    /**
     * Callbacks for the cache service binding requested in onStart.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            ServiceBinder sb = (ServiceBinder) binder;
            audioCacheService = (AudioCacheService) sb.serviceReference.get();
            cacheBound = true;
            // Selects the shared cache file and preloads this screen's own cache file; a LOADED
            // broadcast naming either file makes AudioCacheServiceReceiver run another sync and
            // redraw.
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.preload(CACHE_FILENAME);
            // Reactivates the player when it is already working on this same playlist.
            if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                audioService.setActive(true);
            }
            // Gives the adapter the cache so rows can show download and progress state, then syncs
            // states now that the cache is known.
            EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCacheSnapshot(audioCacheService);
            }
            startCacheSync();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Losing the cache detaches the adapter, so rows stop reading cache state that may no
            // longer be reachable.
            cacheBound = false;
            cacheData = null;
            EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCacheSnapshot(null);
            }
        }
    };

    /**
     * Wraps a play intent for later delivery to the service; it is used as the auto-play callback
     * of a download. Each caller passes a fresh request code, since pending intents whose intents
     * differ only in extras would otherwise be matched to the same one.
     */
    static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int trackNumber, String displayText, int requestCode) {
        Intent playIntent = createPlayIntent(context, playlist, trackNumber, displayText);
        return PendingIntent.getService(context, requestCode, playIntent, 0);
    }

    /**
     * Builds the PLAY intent with the track index, player type, playlist id, manager action prefix
     * and an optional title, plus a pending load intent so the service can reload the playlist
     * file itself. A null playlist simply omits the id, and a null or empty title omits the title
     * extra.
     */
    private static Intent createPlayIntent(Context context, Playlist playlist, int trackNumber, String displayText) {
        Intent playIntent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, context, AudioService.class);
        playIntent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackNumber);
        playIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
        if (playlist != null) {playIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_ID", playlist.id);}

        playIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1607888736_c7f36b9906_PlaylistManager.getActionPrefix());

        if (displayText != null && !displayText.isEmpty()) {
            playIntent.putExtra("com.mivorio.dev22397.app142262.extra.TITLE", displayText);
        }

        //Intent the service can use to reload the playlist
        Intent loadIntentDummy = Podcast_1607888736_c7f36b9906_PlaylistManager.buildLoadIntent(context, PLAYLIST_FILENAME);

        // A fresh request code keeps this load PendingIntent apart from the others created for the
        // same service.
        PendingIntent loadIntent = PendingIntent.getService(context, RequestCodes.next(), loadIntentDummy, 0);
        playIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_LOAD_INTENT", loadIntent);

        return playIntent;
    }

    //Brings the cache states of the playlist items in line with the files and the player.
    final class CacheSyncTask extends AsyncTask<Void,Void,Boolean> {
        public CacheSyncTask() {}

        /**
         * Runs on a background thread and reads the three fields once into locals, so it works on
         * one set of references even if onStop or a connection callback replaces them meanwhile.
         * Returns true when it changed a pin or state, which tells onPostExecute to redraw the
         * list.
         */
        @Override
        protected final Boolean doInBackground(Void... voids) {
            boolean changed = false;
            final AudioCacheService audioCacheService = Podcast_1607888736_c7f36b9906.this.audioCacheService;
            final AudioService audioService = Podcast_1607888736_c7f36b9906.this.audioService;
            final Playlist playlist = Podcast_1607888736_c7f36b9906.this.playlist;

            // Without the cache service there is nothing to reconcile, so the result stays false.
            if (playlist != null && audioCacheService != null) {
                // storageAvailable guards every file check: when storage is missing, hasFile is
                // false, so pinned items lose their pin and DOWNLOADED items fall back to NONE.
                boolean storageAvailable = StorageUtils.isExternalStorageAvailable();
                boolean downloadAllowed = StorageUtils.isExternalStorageAvailable();
                // With the player bound, the loop also reconciles playback states; the else branch
                // below only does the pin and file checks.
                if (audioService != null) {
                    boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    // When the service plays another list, nowPlayingItem is AudioItem.empty(), so
                    // no row of this list matches as the playing item.
                    final AudioItem nowPlayingItem = playingThisPlaylist ? audioService.getCurrentItem() : AudioItem.empty();

                    final int count = playlist.size();

                    // isCancelled is polled on each pass, so startCacheSync or onStop can stop the
                    // loop between items.
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            final String key = item.uri;
                            final boolean isPlayingItem = item.isSameAs(nowPlayingItem);
                            // A pinned item keeps its pin only while its file exists; for example
                            // a pinned episode whose file was deleted, or whose storage is
                            // unmounted, is unpinned and counts as a change.
                            if (audioCacheService.containsItem(key)) {
                                CacheItem cacheItem = audioCacheService.getCacheItem(key);
                                if (cacheItem.pinned) {
                                    boolean hasFile = storageAvailable && hasCachedFile(cacheItem.fileName);
                                    if (!hasFile) {
                                        audioCacheService.setPinned(key, false);
                                        changed = true;
                                    }
                                }
                                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean hasFile = storageAvailable && hasCachedFile(cacheItem.fileName);
                                    if (hasFile) {
                                        audioCacheService.setPinned(key, true);
                                    }
                                    else {
                                        audioCacheService.setState(key, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState state = cacheItem.state;
                                // QUEUED items are handed to queueDownload again, but only for
                                // remote tracks that are not live streams.
                                if (downloadAllowed && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isRemote() && !item.trackType.isLiveStream()) {
                                        audioCacheService.queueDownload(item.uri, false);
                                    }
                                }
                                else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                                        && (!playingThisPlaylist || !isPlayingItem)) {
                                    audioCacheService.setState(key, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current item takes STREAMING or PLAYING depending on
                            // isStreaming, or PAUSED; when the service is neither playing nor
                            // paused, the state set above is left as it is.
                            if (playingThisPlaylist && isPlayingItem) {
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        audioCacheService.setState(key, CacheItem.CacheState.STREAMING);
                                    }
                                    else {
                                        audioCacheService.setState(key, CacheItem.CacheState.PLAYING);
                                    }
                                    changed = true;
                                } else if (audioService.isPaused()) {
                                    audioCacheService.setState(key, CacheItem.CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
                else {
                    final int count = playlist.size();

                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            final String key = item.uri;
                            if (audioCacheService.containsItem(key)) {
                                CacheItem cacheItem = audioCacheService.getCacheItem(key);
                                if (cacheItem.pinned) {
                                    boolean hasFile = storageAvailable && hasCachedFile(cacheItem.fileName);
                                    if (!hasFile) {
                                        audioCacheService.setPinned(key, false);
                                        changed = true;
                                    }
                                }
                                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean hasFile = storageAvailable && hasCachedFile(cacheItem.fileName);
                                    if (hasFile) {
                                        audioCacheService.setPinned(key, true);
                                    }
                                    else {
                                        audioCacheService.setState(key, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            }
            else if (playlist != null) {
                final AudioCacheService currentCache = audioCacheService;
            }

            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Boolean changed) {
            // Redraws only when the task was not cancelled and reported a change.
            if (!isCancelled() && changed && recyclerView != null) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {adapter.notifyDataSetChanged();}
            }
        }
    }

    /**
     * True only when the cache service is bound, the name is non-null and non-empty, and a file
     * exists at the path the service builds for that name; a null or empty name returns false
     * without touching storage.
     */
    private boolean hasCachedFile(String filePath) {
        final AudioCacheService audioCacheService = this.audioCacheService;
        return (audioCacheService != null && filePath != null && filePath.length() > 0 && new File(audioCacheService.getFilePath(filePath)).exists());
    }

    /**
     * Cancels any running sync before starting a new one, so only the newest task's result redraws
     * the list. Besides cancel(true), the loop itself polls isCancelled, and a cancelled AsyncTask
     * gets onCancelled rather than onPostExecute.
     */
    private void startCacheSync() {
        if (cacheSyncTask != null) {cacheSyncTask.cancel(true);}
        cacheSyncTask = new CacheSyncTask();
        if (cacheSyncTask != null) {cacheSyncTask.execute();}
    }

    /**
     * Records the text for saving and looks the title view up on first use, since onStop and
     * playTrack clear the cached view.
     */
    private void showStatusText(String status) {
        statusText = status;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(status);
        }
    }

    /**
     * Lower-cases the prefix and appends _event, giving podcast_event.
     */
    private static String analyticsEventName() {
        return "Podcast".toLowerCase() + "_event";
    }

    /**
     * True only in the MEDIA_MOUNTED state; a read-only mount reports a different state and counts
     * as not mounted.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    @Override
    protected boolean isDetailActivity() {return false;}

    /**
     * Assumes a phone unless a TelephonyManager exists and reports PHONE_TYPE_NONE, so a missing
     * manager counts as having telephony. startSetSound uses it to refuse ringtones on devices
     * without a phone.
     */
    private boolean hasTelephony() {
        boolean telephonyEnabled = true; //assume it has telephony unless proven otherwise
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            telephonyEnabled = false;
        }

        return telephonyEnabled;
    }

    /**
     * Before API 23 there is no runtime check and the method returns true; from API 23 on,
     * Settings.System.canWrite reports whether the user granted write access to system settings.
     */
    private boolean canWriteSettings() {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = Settings.System.canWrite(this);
        }

        return result;
    }

    /**
     * Checks in order that storage is mounted, a playlist exists, the index is valid with an item,
     * the item is not a live stream, and, for ringtones, that the device has telephony. Each
     * failure shows a long toast; only when all pass is SetRingtoneService started with the item,
     * the playlist folder and the tone type.
     */
    private void startSetSound(int trackNumber, int toneType) {
        boolean externalMounted = isExternalStorageMounted();

        if (externalMounted) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(trackNumber)) {
                    item = playlist.getItem(trackNumber);
                }
                if (item != null) {
                    if (item.trackType.isLiveStream()) {
                        Toast.makeText(Podcast_1607888736_c7f36b9906.this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(toneType)), Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && toneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(Podcast_1607888736_c7f36b9906.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent ringtoneIntent = new Intent(Podcast_1607888736_c7f36b9906.this, SetRingtoneService.class);
                        ringtoneIntent.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.AUDIO_ITEM", item);
                        ringtoneIntent.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        ringtoneIntent.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.RINGTONE_TYPE", toneType);
                        startService(ringtoneIntent);
                    }
                } else {
                    Toast.makeText(Podcast_1607888736_c7f36b9906.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(Podcast_1607888736_c7f36b9906.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(Podcast_1607888736_c7f36b9906.this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(toneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps a RingtoneManager type to its display name; any other value throws
     * IllegalArgumentException, so callers pass only the ringtone, notification and alarm types.
     */
    private String getSoundTypeName(int ringtoneType) {
        int titleResId;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                titleResId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                titleResId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                titleResId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringtoneType));
        }

        return getString(titleResId);
    }

    /**
     * Request codes 1 to 3 double as selectors of the ringtone, notification and alarm sound in
     * checkPermissionAndSetSound and onRequestPermissionsResult; 50 marks the return from the
     * write-settings screen in onActivityResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL = 1;
    private static final int MY_PERMISSIONS_REQUEST_WRITE_NOTIFICATION = 2;
    private static final int MY_PERMISSIONS_REQUEST_WRITE_ALARM = 3;
    private static final int MY_ACTION_WRITE_SETTINGS_REQUEST = 50;
    /**
     * Stores the request and track first, so the rationale dialog and the permission result can
     * find them. With storage permission already granted the sound is set at once; otherwise the
     * rationale dialog is shown when the system asks for one, or the permission is requested
     * directly, and the outcome arrives in onRequestPermissionsResult.
     */
    private void checkPermissionAndSetSound(final int requestCode, int trackNumber) {
        pendingPermissionRequest = requestCode;
        pendingPermissionTrack = trackNumber;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Permission has not been granted yet.

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int dialogResult) {
                        switch (dialogResult) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Requests with pendingPermissionRequest, so the result comes back
                                // under the code that is pending when OK is pressed.
                                ActivityCompat.requestPermissions(Podcast_1607888736_c7f36b9906.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingPermissionRequest);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                // Declining clears the pending state, so no permission request is
                                // made and nothing runs later.
                                pendingPermissionRequest = -1;
                                pendingPermissionTrack = -1;
                                break;
                        }
                    }
                };

                showPermissionDialog(getString(R.string.file_save_permission_request), ocl, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionRequest = -1;
                        pendingPermissionTrack = -1;
                    }
                });
            }
            else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestCode);
            }
        } else {
            // Permission has already been granted
            int ringtoneType = 0;
            // The granted path maps the request code to its tone type; an unknown code falls to
            // default and sets nothing.
            switch (requestCode) {
                case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL:
                    ringtoneType = RingtoneManager.TYPE_RINGTONE;
                    // Uses the stored track, which was set at the top of this method from the same
                    // argument.
                    startSetSound(pendingPermissionTrack, ringtoneType);
                    break;

                case MY_PERMISSIONS_REQUEST_WRITE_NOTIFICATION:
                    ringtoneType = RingtoneManager.TYPE_NOTIFICATION;
                    startSetSound(pendingPermissionTrack, ringtoneType);
                    break;

                case MY_PERMISSIONS_REQUEST_WRITE_ALARM:
                    ringtoneType = RingtoneManager.TYPE_ALARM;
                    startSetSound(pendingPermissionTrack, ringtoneType);
                    break;

                default:
                    break;
            }
            // The granted path ends here, so the pending state is cleared.
            pendingPermissionRequest = -1;
            pendingPermissionTrack = -1;
        }
    }

    /**
     * Asks through a dialog whether to open the system screen that grants this package write
     * access to settings. The return arrives in onActivityResult with request code 50, which
     * resumes checkPermissionAndSetSound with the stored request and track.
     */
    private void requestWriteSettingsPermission(final int requestCode, int trackNumber) {
        pendingPermissionRequest = requestCode;
        pendingPermissionTrack = trackNumber;

        DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int dialogResult) {
                switch (dialogResult) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The package URI opens the settings page for this app rather than the
                        // general list.
                        settingsIntent.setData(Uri.parse("package:com.mivorio.dev22397.app142262"));
                        startActivityForResult(settingsIntent, MY_ACTION_WRITE_SETTINGS_REQUEST);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        pendingPermissionRequest = -1;
                        pendingPermissionTrack = -1;
                        break;
                }
            }
        };

        showPermissionDialog(getString(R.string.write_settings_permission_request), ocl, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingPermissionRequest = -1;
                pendingPermissionTrack = -1;
            }
        });
    }

    @Override //Called after return from Write Settings permission request dialog
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not used; write access is checked again with canWriteSettings. Only
        // if it is now granted and both pending values are set does the storage permission step
        // resume, and otherwise the pending state is dropped.
        if (requestCode == MY_ACTION_WRITE_SETTINGS_REQUEST) {
            if (canWriteSettings()) {
                if (pendingPermissionRequest != -1 && pendingPermissionTrack != -1) {
                    checkPermissionAndSetSound(pendingPermissionRequest, pendingPermissionTrack);
                }
            }
            else {
                pendingPermissionRequest = -1;
                pendingPermissionTrack = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * OK and Cancel share one listener that switches on the button, and the cancel listener covers
     * dismissal with the back key, so each way out of the dialog updates the pending state.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener ocl, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, ocl)
                .setNegativeButton(android.R.string.cancel, ocl)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * Only a grant in the first result starts the sound; an empty result array, which the system
     * delivers when the request is interrupted, counts as a denial. The pending state is cleared
     * afterwards on every path, including codes passed on to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetSound(pendingPermissionTrack, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case MY_PERMISSIONS_REQUEST_WRITE_NOTIFICATION:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetSound(pendingPermissionTrack, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case MY_PERMISSIONS_REQUEST_WRITE_ALARM:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetSound(pendingPermissionTrack, RingtoneManager.TYPE_ALARM);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingPermissionRequest = -1;
        pendingPermissionTrack = -1;
    }

    /**
     * Applies the mode to the service and to this playlist, then stores the enum name in shared
     * preferences under REPEAT_MODE, where getSavedRepeatMode reads it back when a new playlist
     * arrives. commit() writes synchronously on the calling thread.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toast) {
        final String SP_REPEAT_KEY = "REPEAT_MODE";
        if (audioService != null) {audioService.setRepeatMode(repeatMode);}

        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }

        // The preferences file name must match the one in getSavedRepeatMode, or the saved mode is
        // not found.
        SharedPreferences sp = getSharedPreferences("com.mivorio.dev22397.app142262.SoundBoardActivity", Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString(SP_REPEAT_KEY, repeatMode.name());
                editor.commit();
            }
        }

        showToast(toast);
    }

    /**
     * The shuffle mode is applied to the list and, when the service plays this list, to its copy.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toast) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
        }
        // The service's copy is updated only when it holds this same playlist; a service working
        // on another list keeps its own order.
        if (isPlayingThisPlaylist()) {audioService.getPlaylist().shuffleMode = shuffleMode;}

        showToast(toast);
    }

    /**
     * Falls back to OFF when nothing is saved or the stored name matches no RepeatMode constant,
     * for example after a constant is renamed.
     */
    private Playlist.RepeatMode getSavedRepeatMode() {
        SharedPreferences sp = getSharedPreferences("com.mivorio.dev22397.app142262.SoundBoardActivity", Context.MODE_PRIVATE);
        String name = (sp != null) ? sp.getString("REPEAT_MODE", null) : null;
        if (name != null) {
            try {
                return Playlist.RepeatMode.valueOf(name);
            }
            catch (IllegalArgumentException ex) {
                return Playlist.RepeatMode.OFF;
            }
        }
        return Playlist.RepeatMode.OFF;
    }

    /**
     * Null or empty text shows nothing, which is how the menu paths change modes silently. The
     * single Toast is created on first use and reused with new text.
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
     * Builds title (artist, album, date) uri from whichever fields are non-empty, then wraps the
     * result in the listening_to string. For example title Ep 1, no artist, album Show and a date
     * gives Ep 1 (Show, formatted date) followed by the URI. With no title only the URI is used,
     * and with neither the wrapped text is built from an empty string.
     */
    private String buildShareText(AudioItem item) {
        String text = "";

        if (item != null) {
            String songName = item.title;

            if (songName != null && songName.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.date;

                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                if (hasArtist || hasAlbum || hasYear) {
                    songName += " (";
                    Date releaseDate;
                    if (hasArtist) {
                        songName += artist;
                        if (hasAlbum) {
                            songName += ", " + album;
                        }
                        if (hasYear) {
                            // The date string is parsed by DateParser and formatted as an
                            // abbreviated date in the device's locale.
                            releaseDate = DateParser.parse(year);
                            songName += ", " + DateUtils.formatDateTime(Podcast_1607888736_c7f36b9906.this, releaseDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasAlbum) {
                        songName += album;
                        if (hasYear) {
                            releaseDate = DateParser.parse(year);
                            songName += ", " + DateUtils.formatDateTime(Podcast_1607888736_c7f36b9906.this, releaseDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasYear) {
                        releaseDate = DateParser.parse(year);
                        songName += DateUtils.formatDateTime(Podcast_1607888736_c7f36b9906.this, releaseDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                    songName += ")";
                }

                // songName is non-empty here because the title was, so a space separates it from
                // the URI.
                if (songName.length() > 0) {
                    songName += " ";
                }
                text = songName + item.uri; //song URL
            }
            else if (item.uri != null && item.uri.length() > 0){
                text = item.uri;
            }
        }

        text = getString(R.string.listening_to, text);

        return text;
    }

    /**
     * Asks the manager service to load the playlist file with a maximum age;
     * PlaylistManagerReceiver handles the PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     * onCreate passes 0 while track info is being restored and one day otherwise.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent playlistIntent = new Intent("com.mivorio.dev22397.app142262.Podcast_1607888736_c7f36b9906.PlaylistManager.action.LOAD", null, Podcast_1607888736_c7f36b9906.this, Podcast_1607888736_c7f36b9906_PlaylistManager.class);
        playlistIntent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        playlistIntent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        Podcast_1607888736_c7f36b9906.this.startService(playlistIntent);
    }

    /**
     * Creates the adapter on the first call and afterwards hands it the current playlist and, if
     * bound, the cache, then restores the saved scroll position. Once both playlist and service
     * exist it also consumes a pending auto-play request.
     */
    private void refreshList() {
        if (recyclerView != null) {
            if (recyclerView.getAdapter() == null) {
                recyclerView.setAdapter(new EpisodeAdapter(Podcast_1607888736_c7f36b9906.this, this, this, playlist, audioCacheService, R.layout.podcast_list_row_podcast_1607888736_c7f36b9906));
            }
            else {
                EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                    if (audioCacheService != null) {adapter.setCacheSnapshot(audioCacheService);}
                }
            }
            restoreScrollPosition();

            if (playlist != null && audioService != null) {
                // Same rule as in audioConnection: the track plays only if the service is stopped,
                // or paused on a different list.
                if (autoPlayTrack >= 0) {
                    if (audioService.isStopped() || (audioService.isPaused() && ! playlist.isSamePlaylist(audioService.getPlaylist()) )) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                }
                else if (pendingAutoPlay) {
                    if (audioService.isStopped() || (audioService.isPaused() && ! playlist.isSamePlaylist(audioService.getPlaylist()) )) {
                        playTrack(0);
                    }
                }
                else {
                    return;
                }
                pendingAutoPlay = false;
            }
        }
    }

    /**
     * Hands a newly received playlist to the service while keeping its place. If the service holds
     * another object for the same playlist, the current index is carried over to the new list; if
     * the service holds a different playlist, the method returns and leaves the service alone. A
     * null service list just receives the new one.
     */
    private void syncPlaylistWithService(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                if (!servicePlaylist.equals(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept only when, in the service's own list, it points
                    // at the item the service reports as current; otherwise the current item is
                    // looked up in the new list, first as an item and then by URI. For example
                    // index -1 with the current item found at position 2 of the new list gives 2.
                    int oldIndex = servicePlaylist.getCurrentIndex();
                    if (oldIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(oldIndex), this.audioService.getCurrentItem())) {
                        AudioItem nowPlaying = this.audioService.getCurrentItem();
                        if (nowPlaying != null) {
                            oldIndex = newPlaylist.indexOf(nowPlaying);
                            if (oldIndex == -1) {
                                oldIndex = newPlaylist.indexOfUri(nowPlaying.uri);
                            }
                        } else {
                            oldIndex = -1;
                        }
                    }
                    // An index that is not valid in the new list, such as -1 when the item is
                    // gone, is not applied.
                    if (newPlaylist.isValidIndex(oldIndex)) {
                        newPlaylist.setCurrentIndex(oldIndex);
                    }
                }
                // The new list takes over the service's playback state, which onCreateContextMenu
                // reads through playlist.state.
                newPlaylist.state = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 2;
        }
    }

    /**
     * Scrolls to the row index saveListState stored under listIndex, or to the top when none is
     * stored.
     */
    private void restoreScrollPosition() {
        SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
        if (sp != null) {
            int scrollEntryNumber = sp.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(scrollEntryNumber);
            }
        }
    }

    /**
     * Stores the first fully visible row, or 0 when no row is fully visible, plus the playlist's
     * state and current index, in this activity's private preferences. onPause and the refresh
     * action call it.
     */
    private void saveListState() {
        if (layoutManager != null) {
            int firstVisibleIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisibleIndex == RecyclerView.NO_POSITION) {firstVisibleIndex = 0;}
            SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
            if (sp != null) {
                SharedPreferences.Editor editor = sp.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstVisibleIndex);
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
     * True when the service holds a playlist with the same identity as this one, whether or not it
     * is playing.
     */
    private boolean isPlayingThisPlaylist() {
        return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Transport buttons send action intents to the service rather than calling it, so the service
     * handles them on its start path. Previous and next go to the service only when it holds this
     * list; otherwise they just move this list's current index and redraw.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            final int buttonId = view.getId();
            if (buttonId == R.id.play) {
                if (this.audioService != null) {
                    // Play hands this playlist to the service first, so the track index sent below
                    // refers to it; without a playlist the index is 0.
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.playerType = 2;
                    Intent playIntent = new Intent(this.audioService.getPlayAction(), null, Podcast_1607888736_c7f36b9906.this, this.audioService.getClass());
                    playIntent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    playIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
                    startService(playIntent);
                    analyticsEventName();
                    getActivityTitleForAnalytics();
                }
            }
            else if (buttonId == R.id.pause) {
                if (this.audioService != null) {
                    Intent pauseIntent = new Intent(this.audioService.getPauseAction(), null, Podcast_1607888736_c7f36b9906.this, this.audioService.getClass());
                    startService(pauseIntent);
                }
            }
            else if (buttonId == R.id.stop) {
                if (this.audioService != null) {
                    Intent stopIntent = new Intent(this.audioService.getStopAction(), null, Podcast_1607888736_c7f36b9906.this, this.audioService.getClass());
                    startService(stopIntent);
                }
            }
            else if (buttonId == R.id.prev) {
                if (this.isPlayingThisPlaylist()) {
                    Intent prevIntent = new Intent(this.audioService.getPreviousAction(), null, Podcast_1607888736_c7f36b9906.this, this.audioService.getClass());
                    startService(prevIntent);
                }
                else if (this.playlist != null) {
                    this.playlist.previous();
                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(Podcast_1607888736_c7f36b9906.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (buttonId == R.id.next) {
                if (this.isPlayingThisPlaylist()) {
                    Intent nextIntent = new Intent(this.audioService.getNextAction(), null, Podcast_1607888736_c7f36b9906.this, this.audioService.getClass());
                    startService(nextIntent);
                }
                else if (this.playlist != null) {
                    this.playlist.advance(Playlist.AdvanceMode.MANUAL);
                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(Podcast_1607888736_c7f36b9906.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (buttonId == R.id.indicator_shuffle) {
                // A SEQUENTIAL order switches to SHUFFLE, and any other order switches back to
                // SEQUENTIAL, each with a toast.
                if (this.getPlaybackOrder() == Playlist.ShuffleMode.SEQUENTIAL) {
                    Playlist.ShuffleMode orderNow = Playlist.ShuffleMode.SHUFFLE;
                    String text = this.getString(R.string.audio_shuffle_is_on);
                    setShuffleMode(orderNow, text);
                }
                else {
                    Playlist.ShuffleMode orderNow = Playlist.ShuffleMode.SEQUENTIAL;
                    String text = this.getString(R.string.audio_shuffle_is_off);
                    setShuffleMode(orderNow, text);
                }
            }
            else if (buttonId == R.id.indicator_repeat) {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; a missing playlist or mode
                // counts as OFF, so the first press selects ONE_TRACK.
                Playlist.RepeatMode repeatNow = (playlist != null && playlist.repeatMode != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                switch (repeatNow) {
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
            }
        }
    }

    /**
     * Expands the refresh action view when the menu item exists; before the menu is built it only
     * sets startProgressWhenReady, and onCreateOptionsMenu calls back here once the item exists.
     */
    private void startRefreshAnimation() {
        if (this.refreshMenuItem != null) {
            MenuItemCompat.expandActionView(this.refreshMenuItem);
            this.startProgressWhenReady = false;
        }
        else {
            this.startProgressWhenReady = true;
        }
    }

    /**
     * Clears the deferred request as well, so a menu built later does not start the animation.
     */
    private void stopRefreshAnimation() {
        if (this.refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(this.refreshMenuItem);
        }
        this.startProgressWhenReady = false;
    }

    /**
     * Prefers this playlist's shuffle mode, then the service's, and uses SEQUENTIAL when neither a
     * playlist nor a service exists.
     */
    private Playlist.ShuffleMode getPlaybackOrder() {
        Playlist.ShuffleMode orderNow = null;

        if (orderNow == null) {
            if (playlist != null) {
                orderNow = playlist.shuffleMode;
            } else if (audioService != null) {
                orderNow = audioService.getShuffleMode();
            } else {
                orderNow = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return orderNow;
    }

    /**
     * Looks the time label up on first use and ignores the call if the layout has none.
     */
    private void setCurrentTimeText(String text) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (this.currentTimeView != null) {
            this.currentTimeView.setText(text);
        }
    }

    /**
     * Copies the service position to the seek bar and time label, and reposts itself every second
     * on the seek bar while the service plays. Once playback stops it is not reposted, so it must
     * be posted again to resume. A position of -1 shows 0:00, and the bar clamps the -1 to its
     * minimum.
     */
    private Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int audioPosition = audioService.getPosition();
                    if (audioPosition != -1) {
                        seekBar.setProgress(audioPosition);
                        setCurrentTimeText(TimeFormatter.format(audioPosition));
                    }
                    else {
                        seekBar.setProgress(audioPosition);
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Each tick applies the current value of titleBlinkVisible and then flips it, so the time
     * label alternates between visible and invisible from one tick to the next.
     */
    private BlinkTimer titleBlinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                int newVisibility;
                if (titleBlinkVisible) {
                    newVisibility = View.VISIBLE;
                } else {
                    newVisibility = View.INVISIBLE;
                }
                currentTimeView.setVisibility(newVisibility);
                titleBlinkVisible = !titleBlinkVisible;
            }
        }
    });

    /**
     * Puts this playlist in the manager's current slot before starting SAVE, because the intent
     * carries only the file name.
     */
    private void savePlaylist() {
        Intent saveIntent = new Intent("com.mivorio.dev22397.app142262.Podcast_1607888736_c7f36b9906.PlaylistManager.action.SAVE", null, this, Podcast_1607888736_c7f36b9906_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Podcast_1607888736_c7f36b9906_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * Seeds the manager with a playlist that has this screen's id, order and item class but no
     * resources, then asks it to fill the playlist from the four resource arrays and save it to
     * the playlist file. PlaylistManagerReceiver stops the refresh animation on PLAYLIST_EXPANDED
     * or an ERROR_EXPANDING status.
     */
    private void startPlaylistExpand() {
        Intent intentExpand = new Intent("com.mivorio.dev22397.app142262.Podcast_1607888736_c7f36b9906.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast_1607888736_c7f36b9906_PlaylistManager.class);

        Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(Podcast_1607888736_c7f36b9906.this);
        playlistBuilder.id = "Podcast_1607888736_c7f36b9906/podcast_playlist_31";
        playlistBuilder.source = Playlist.PlaylistSource.MANUAL;
        playlistBuilder.shuffleMode = this.getPlaybackOrder();
        // This repeat mode is replaced by the saved one when the expanded playlist is received.
        playlistBuilder.repeatMode = Playlist.RepeatMode.OFF;
        playlistBuilder.itemClassName = "com.mivorio.dev22397.app142262.Podcast_1607888736_c7f36b9906_Episode";

        Podcast_1607888736_c7f36b9906_PlaylistManager.setCurrentPlaylist(playlistBuilder.build());

        intentExpand.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1607888736_c7f36b9906_track_files);
        intentExpand.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1607888736_c7f36b9906_track_titles);
        intentExpand.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1607888736_c7f36b9906_track_descriptions);
        intentExpand.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1607888736_c7f36b9906_track_types);
        intentExpand.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intentExpand.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intentExpand);
        startRefreshAnimation();
    }

    /**
     * Sets the list's current index and looks the item up through the adapter; without an adapter,
     * an item or the service, nothing is sent. The service gets this playlist, and the play intent
     * carries the cached position as SEEK_TO when it is 0 or more, so playback resumes where it
     * stopped.
     */
    private void playTrack(int trackNumber) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(trackNumber);
        }
        EpisodeAdapter adapter = (EpisodeAdapter) this.recyclerView.getAdapter();
        AudioItem item = null;
        if (adapter != null) {
            item = (AudioItem) adapter.getItem(trackNumber);
        }
        if (item != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.playerType = 2;
            this.audioService.setActive(true);
            Intent playIntent = new Intent(this.audioService.getPlayAction(), null, Podcast_1607888736_c7f36b9906.this, this.audioService.getClass());
            playIntent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackNumber);
            if (audioCacheService != null) {
                // getProgress returns a negative value when nothing is saved; 0 is still sent, so
                // a rewound item starts at the beginning.
                int progress = audioCacheService.getProgress(item.uri);
                if (progress >= 0) {playIntent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", progress);}
            }
            startService(playIntent);
            // Drops the cached title view so the next status text looks it up again.
            this.trackTitleView = null;
            // If the service is not bound yet, the same play intent is used to bind, so the
            // connection callback can sync the list once it arrives.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    @Override protected String getActivityTypeForAnalytics() {return "Podcast";}
    @Override protected String getActivityTitleForAnalytics() {return this.getString(R.string.Podcast_1607888736_c7f36b9906_activity_title);}

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Removes the share item when shareMenuVisible is off and the refresh item when needRefresh is
     * off. While needRefresh holds, the refresh item is kept and a refresh animation requested
     * earlier starts now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = Podcast_1607888736_c7f36b9906.this.getMenuInflater();
        menuInflater.inflate(R.menu.podcast_list_options_menu, menu);

        //Add share menu icon
        if (shareMenuVisible) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        if (needRefresh) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {startRefreshAnimation();}
        }
        else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menuInflater, menu, true);
    }

    /**
     * The jump-to-current-track item shows only while the service holds this playlist and it has a
     * current index; audioConnection and PlaylistManagerReceiver call supportInvalidateOptionsMenu
     * so this is evaluated again.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            boolean visible = false;
            if (playlist != null && audioService != null) {
                boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentTrackNumber = playlist.getCurrentIndex();
                if (playingThisPlaylist && currentTrackNumber != -1) {
                    visible = true;
                }
            }
            item.setVisible(visible);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Returns true for each item handled here. The shuffle and repeat items count as handled only
     * when a playlist exists; otherwise the superclass gets them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        boolean handled = false;
        Intent settingsIntent;

        switch (itemId) {
            case R.id.preferences:
                settingsIntent = new Intent(Podcast_1607888736_c7f36b9906.this, PodcastPreferences.class);
                startActivity(settingsIntent);
                handled = true;
                break;

            case R.id.refresh:
                // Saves the scroll position before the list is rebuilt by the expansion.
                saveListState();
                startPlaylistExpand();
                analyticsEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;

            // Opens the episode screen on the current track; the playlist goes through the
            // manager's current slot because the intent carries only the index. Without a current
            // track in a list the service holds, a toast is shown instead.
            case R.id.goto_current_track:
                if (playlist != null && Podcast_1607888736_c7f36b9906.this.audioService != null) {
                    boolean playingThisPlaylist = playlist.isSamePlaylist(Podcast_1607888736_c7f36b9906.this.audioService.getPlaylist());
                    int currentTrackNumber = playlist.getCurrentIndex();
                    if (playingThisPlaylist && currentTrackNumber != -1) {
                        settingsIntent = new Intent(Podcast_1607888736_c7f36b9906.this, Podcast_1607888736_c7f36b9906_Episode.class);
                        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        settingsIntent.putExtra("TRACK_INDEX", currentTrackNumber);
                        Podcast_1607888736_c7f36b9906_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(settingsIntent);
                        handled = true;
                        break;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            // Prefers the service's now-playing text plus the current item's URI, then this list's
            // current item, and finally the activity title when nothing gave any text. Now-playing
            // text equal to the no_track string counts as no title.
            case R.id.share:
                String shareText = "";
                if (audioService != null && audioService.hasTrack()) {
                    String songName = audioService.getNowPlayingText();
                    if (songName != null && songName.length() > 0 && !songName.equals(this.getString(R.string.no_track))) {
                        shareText = getString(R.string.listening_to, songName);
                    }
                    AudioItem currentItem = this.audioService.getCurrentItem();
                    if (currentItem != null) {
                        if (shareText.length() > 0) {
                            shareText += " ";
                        }
                        shareText += currentItem.uri;
                    }
                }
                else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    shareText = buildShareText(playlist.getCurrentItem());
                }
                if (shareText.length() == 0) {
                    shareText = getString(R.string.listening_to, AppHelper.getActivityTitle(Podcast_1607888736_c7f36b9906.this, this.activityIndex));
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(shareIntent);
                handled = true;
                break;

            case R.id.shuffle_mode_off:
                Playlist.ShuffleMode orderNow = Playlist.ShuffleMode.SEQUENTIAL;
                if (playlist != null) {
                    setShuffleMode(orderNow, null);
                    handled = true;
                }
                break;

            case R.id.shuffle_mode_on:
                orderNow = Playlist.ShuffleMode.SHUFFLE;
                if (playlist != null) {
                    setShuffleMode(orderNow, null);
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

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            case R.id.stop:
                if (this.audioService != null) {
                    Intent stopIntent = new Intent(this.audioService.getStopAction(), null, Podcast_1607888736_c7f36b9906.this, this.audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;

            default:
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Dialog 2 shows track info and dialog 3 the indeterminate progress while info is fetched. As
     * managed dialogs they are created once and filled in onPrepareDialog each time they are
     * shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            // Both ways out clear showingTrackInfo, so the dialog is not shown again after a
            // restart.
            case 2:
                trackInfoView = LayoutInflater.from(Podcast_1607888736_c7f36b9906.this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(Podcast_1607888736_c7f36b9906.this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener(){
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;

            case 3:
                dialog = new ProgressDialog(this);

                ((ProgressDialog)dialog).setMessage(getString(R.string.getting_track_info));
                ((ProgressDialog)dialog).setIndeterminate(true);
                ((ProgressDialog)dialog).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling stops the fetch, forgets the pending item and removes the
                        // dialog so it is built fresh next time; when no task is recorded,
                        // cancelling does nothing here.
                        if (metadataTask != null) {
                            metadataTask.cancel(true);
                            metadataTask = null;
                            pendingTrack = null;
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
     * Dialog 2 is filled from the trackInfo fields. Dialog 3 starts the fetch for pendingTrack:
     * live streams use MetadataTask, assets AssetInfoTask on an opened file descriptor, and other
     * items UrlInfoTask, each handed a listener or callback built with this activity and the item.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // The layout is filled only while showingTrackInfo is set and the view has been inflated.
        if (id == 2) {
            //The layout is filled in each time the dialog is shown
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleTextView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleTextView != null) {
                    // An empty title shows track_has_no_title rather than a blank line.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleTextView.setText(trackInfoTitle);
                    }
                    else {
                        titleTextView.setText(getString(R.string.track_has_no_title));
                    }
                }

                // Each optional section has a heading, a divider and a text view, shown or hidden
                // together so an empty field leaves no gap.
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setText(trackInfoArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistTextView != null) {artistTextView.setVisibility(View.GONE);}
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setText(trackInfoAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumTextView != null) {albumTextView.setVisibility(View.GONE);}
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setText(trackInfoYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearTextView != null) {yearTextView.setVisibility(View.GONE);}
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setText(trackInfoShoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastTextView != null) {shoutcastTextView.setVisibility(View.GONE);}
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setText(trackInfoDescription);
                        descriptionTextView.setVisibility(View.VISIBLE);

                        //Restore the saved scroll position once the layout is done
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posting waits until after layout, when the ScrollView knows its
                            // content height; scrolling before that would be clamped.
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                }
                else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionTextView != null) {descriptionTextView.setVisibility(View.GONE);}
                }
            }
        }
        else if (id == 3) {
            final AudioItem item = pendingTrack;
            if (item != null) {
                // For a live stream whose URI differs from lastBadHtml, the stream metadata is
                // fetched; for the URI equal to lastBadHtml, empty stream info is shown at once.
                if (item.trackType.isLiveStream()) {
                    if (isNewBadHtml(item.uri)) {
                        pendingTrack = item;
                        MetadataTask.Listener callback = new Podcast_1607888736_c7f36b9906_StreamInfoListener(this, item);
                        MetadataTask streamTask = new MetadataTask(callback);
                        metadataTask = streamTask;
                        // Returns after starting the stream task so the asset and URL paths below
                        // do not also run.
                        streamTask.execute(new String[]{item.uri});
                        return;
                    }
                    showTrackInfo(item, StreamInfo.empty());
                    return;
                }

                pendingTrack = item;
                TrackInfoCallback callback = new Podcast_1607888736_c7f36b9906_TrackInfoCallback(this, item);
                if (item.isAsset()) {
                    AssetInfoTask assetTask = new AssetInfoTask(callback);
                    metadataTask = assetTask;
                    try {
                        // Assets are opened under the playlist's folder when it has one; for
                        // example folder audio and URI ep1.mp3 opens audio/ep1.mp3.
                        String useName = item.uri;
                        String folder = (playlist != null) ? playlist.folder : null;
                        if (folder != null && !"".equals(folder)) {useName = folder + "/" + useName;}
                        assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(useName)});
                    }
                    catch (IOException ex) {
                        // If the asset cannot be opened, the fetch state is cleared so no task is
                        // left recorded, and a runnable for the item is posted instead.
                        ex.printStackTrace();
                        metadataTask = null;
                        pendingTrack = null;
                        if (handler != null) {
                            handler.post(new Podcast_1607888736_c7f36b9906_ShowItemInfoRunnable(this, item));
                        }
                    }
                    return;
                }
                UrlInfoTask urlTask = new UrlInfoTask(callback);
                metadataTask = urlTask;
                urlTask.execute(new String[]{item.uri});
            }
            else if (handler != null) {
                handler.post(new Podcast_1607888736_c7f36b9906_TrackInfoFailedToast(this));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * For expandable playlists, the manager's stored status picks the step on restart: EXPANDED
     * expands again and SAVED reloads with the one-day age limit; any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.onActivityRestart();
            PlaylistStatus status = Podcast_1607888736_c7f36b9906_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                startPlaylistExpand();
            }
            else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(PLAYLIST_MAX_AGE_MILLIS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Saves the scroll position and current track each time the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListState();
        configChanging = false;
    }

    /**
     * Runs only when the activity is being recreated for a configuration change.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        configChanging = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves the track info dialog state, the pending fetch and the menu flags. The scroll offset
     * is read from the live view only while the dialog shows; otherwise the key is omitted and
     * onCreate reads 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingTrack != null) {
            outState.putParcelable(pendingTrackKey, pendingTrack);
        }
        outState.putString(lastBadHtmlKey, lastBadHtml);
        outState.putBoolean(showingDialogKey, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(scrollYKey, trackInfoScrollY);
            }
        }
        outState.putString(titleKey, trackInfoTitle);
        outState.putString(albumKey, trackInfoAlbum);
        outState.putString(artistKey, trackInfoArtist);
        outState.putString(yearKey, trackInfoYear);
        outState.putString(shoutcastKey, trackInfoShoutcast);
        outState.putString(descriptionKey, trackInfoDescription);
        outState.putBoolean(progressKey, startProgressWhenReady);
        outState.putBoolean(needRefreshKey, needRefresh);
        outState.putBoolean(playlistExpandableKey, playlistExpandable);
        outState.putString(statusTextKey, statusText);
    }

    /**
     * Binds the playback service, and starts and binds the cache service, each guarded by its
     * flags; an already bound cache only reselects and preloads its files. Then it registers the
     * four local receivers, each only if not already registered, which onStop reverses.
     */
    @Override
    public void onStart() {
        super.onStart();

        // The player type is read from preferences on each start, so a change made in the
        // preferences screen applies on return.
        this.playerType = PodcastPreferences.getPlayerType(this);
        if (!this.serviceBound && !this.serviceBinding) {
            this.serviceBinding = true;

            Intent serviceIntent = new Intent("com.mivorio.dev22397.app142262.audio.action.START", null, this, AudioService.class);
            serviceIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
            this.bindService(serviceIntent, this.audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (!this.cacheBound && !this.cacheBinding) {
            this.cacheBinding = true;
            Intent intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            // Starting the cache service as well as binding it keeps it running after onStop
            // unbinds.
            startService(intent);
            bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        }
        else if (cacheBound && audioCacheService != null) {
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.preload(CACHE_FILENAME);
        }

        if (this.audioCacheReceiver == null) {
            IntentFilter audioCacheFilter = new IntentFilter("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED");
            audioCacheFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE");
            audioCacheFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE");
            audioCacheFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED");
            audioCacheFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED");
            audioCacheFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED");
            audioCacheFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR");
            audioCacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioCacheReceiver = new AudioCacheServiceReceiver();
            if (this.audioCacheReceiver != null) {localBroadcastManager.registerReceiver(this.audioCacheReceiver, audioCacheFilter);}
        }

        if (this.audioServiceReceiver == null) {
            IntentFilter trackChangedFilter = new IntentFilter("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED");
            trackChangedFilter.addAction("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED");
            trackChangedFilter.addAction("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED");
            trackChangedFilter.addAction("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED");
            trackChangedFilter.addAction("com.mivorio.dev22397.app142262.broadcast.ERROR");
            trackChangedFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioServiceReceiver = new AudioServiceReceiver();
            if (this.audioServiceReceiver != null) {localBroadcastManager.registerReceiver(this.audioServiceReceiver, trackChangedFilter);}
        }

        if (this.ringtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev22397.app142262.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev22397.app142262.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.ringtoneReceiver = new SetRingtoneReceiver();
            if (this.ringtoneReceiver != null) {localBroadcastManager.registerReceiver(this.ringtoneReceiver, ringtoneFilter);}
        }

        if (this.playlistReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev22397.app142262.Podcast_1607888736_c7f36b9906.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.mivorio.dev22397.app142262.Podcast_1607888736_c7f36b9906.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.mivorio.dev22397.app142262.Podcast_1607888736_c7f36b9906.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.mivorio.dev22397.app142262.Podcast_1607888736_c7f36b9906.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.mivorio.dev22397.app142262.Podcast_1607888736_c7f36b9906.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistReceiver = new PlaylistManagerReceiver();
            if (this.playlistReceiver != null) {localBroadcastManager.registerReceiver(this.playlistReceiver, playlistFilter);}
        }
    }

    /**
     * Tears down in order: save an expandable playlist if the manager is idle, cancel the sync,
     * unbind the player, detach the adapter from the cache, ask the cache to save, unbind the
     * cache, unregister the receivers, and drop the cached views.
     */
    @Override
    public void onStop() {
        super.onStop();
        // Skipped while the manager is already saving or expanding.
        if (playlistExpandable && !Podcast_1607888736_c7f36b9906_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (this.serviceBound || this.serviceBinding) {
            this.unbindService(this.audioConnection);
            this.serviceBound = false;
            this.serviceBinding = false;
        }
        EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
        if (adapter != null) {adapter.setCacheSnapshot(null);} //detach from cache

        // Called while audioCacheService is still set; the unbind just below clears it.
        AudioCacheService.requestSave(this, audioCacheService);

        if (cacheBound || cacheBinding) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBinding = false;
            audioCacheService = null;
        }

        if (audioCacheReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }
        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // The cached views are dropped so they are looked up again after the next start.
        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    /**
     * Cancels any info fetch and drops the service reference. onSaveInstanceState has already
     * stored pendingTrack by now, so clearing it here does not lose it for recreation.
     */
    @Override
    public void onDestroy() {
        if (this.metadataTask != null) {
            this.metadataTask.cancel(true);
            this.metadataTask = null;
        }
        this.pendingTrack = null;
        this.audioService = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onUserLeaveHint() {}

    @Override
    protected void onToolbarSwatchReady(int swatchColor, int swatchNumber) {
        // A color of -1 is ignored and the previous color is kept.
        if (swatchColor != -1) {
            toolbarColor = swatchColor;
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Sets up the list, restores saved dialog and menu state, then obtains the playlist. When the
     * manager is idle, an expandable list is loaded through it and a fixed list is built from
     * resources and shown at once; when the manager is busy, only the flags are set and its
     * broadcast later supplies the list.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(Podcast_1607888736_c7f36b9906.this);
        setToolbarTitle(R.string.Podcast_1607888736_c7f36b9906_activity_title);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (activityIndex == -1) {activityIndex = AppHelper.getActivityIndex(Podcast_1607888736_c7f36b9906.this);}

        //True when track info was shown or being fetched before the restart
        boolean restoringTrackInfo;
        if (savedInstanceState != null) {
            // The dialog was showing before the restart; a pending fetch below also counts as
            // restoring.
            restoringTrackInfo = savedInstanceState.getBoolean(showingDialogKey);
            this.showingTrackInfo = restoringTrackInfo;
            this.lastBadHtml = savedInstanceState.getString(lastBadHtmlKey);
            this.pendingTrack = (AudioItem) savedInstanceState.getParcelable(pendingTrackKey);
            if (this.pendingTrack != null) {
                restoringTrackInfo = true;
            }
            this.trackInfoTitle = savedInstanceState.getString(titleKey);
            this.trackInfoAlbum = savedInstanceState.getString(albumKey);
            this.trackInfoArtist = savedInstanceState.getString(artistKey);
            this.trackInfoYear = savedInstanceState.getString(yearKey);
            this.trackInfoShoutcast = savedInstanceState.getString(shoutcastKey);
            this.trackInfoDescription = savedInstanceState.getString(descriptionKey);
            this.trackInfoScrollY = savedInstanceState.getInt(scrollYKey, 0);
            statusText = savedInstanceState.getString(statusTextKey);
            if (statusText != null) {showStatusText(statusText);}
            this.startProgressWhenReady = savedInstanceState.getBoolean(progressKey);
            this.needRefresh = savedInstanceState.getBoolean(needRefreshKey);
            this.playlistExpandable = savedInstanceState.getBoolean(playlistExpandableKey);
        }
        else {
            restoringTrackInfo = false;
        }

        Intent intent = getIntent();
        if (intent != null) {
            // The auto-play track is acted on when the service connects or the list refreshes.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        // Auto-play from the first track is off at creation.
        pendingAutoPlay = false;
        if (!Podcast_1607888736_c7f36b9906_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1607888736_c7f36b9906_track_types, R.array.Podcast_1607888736_c7f36b9906_track_files);
            if (playlistExpandable) {
                needRefresh = true;
                // A fresh start passes the one-day limit of 86,400,000 ms, while a restart with
                // the info dialog open or a fetch pending passes 0.
                loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? PLAYLIST_MAX_AGE_MILLIS : 0L);
            }
            else {
                //Just load static playlist once.
                Playlist.PlaylistBuilder b = new Playlist.PlaylistBuilder(Podcast_1607888736_c7f36b9906.this);
                b.id = "Podcast_1607888736_c7f36b9906/podcast_playlist_31";
                Playlist.PlaylistBuilder loaded = b.withResources(this, R.array.Podcast_1607888736_c7f36b9906_track_files, R.array.Podcast_1607888736_c7f36b9906_track_titles, R.array.Podcast_1607888736_c7f36b9906_track_descriptions, R.array.Podcast_1607888736_c7f36b9906_track_types);
                loaded.source = Playlist.PlaylistSource.MANUAL;
                loaded.shuffleMode = this.getPlaybackOrder();
                loaded.repeatMode = Playlist.RepeatMode.OFF;
                loaded.itemClassName = "com.mivorio.dev22397.app142262.Podcast_1607888736_c7f36b9906_Episode";
                playlist = loaded.build();
                // The service is not bound yet at this point, so refreshList only fills the list
                // and any auto-play waits for audioConnection.
                refreshList();
            }
        }
        else {
            // During recreation the flags were restored from the saved state, so they are computed
            // here only on a fresh start.
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1607888736_c7f36b9906_track_types, R.array.Podcast_1607888736_c7f36b9906_track_files);
                needRefresh = this.playlistExpandable;
            }
            // Restarts the refresh animation if an expansion begun earlier is still running.
            if (Podcast_1607888736_c7f36b9906_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        findViewById(R.id.contentAdLayout);
        AdManager.loadAd();

        // The rotation is read only when the display is available.
        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            this.rotation = display.getRotation();
        }
    }

    /**
     * True for any non-null URL that differs from lastBadHtml; a null URL returns false.
     */
    private boolean isNewBadHtml(String url) {
        boolean newHtml = false;

        if (url != null) {
            if (!url.equals(lastBadHtml)) {
                newHtml = true;
            }
        }

        return newHtml;
    }

    /**
     * Fills the dialog fields for a stream. With real stream info, the song title, if any, is
     * appended after a blank line, and trackInfoShoutcast lists online state, current and unique
     * listeners, peak, maximum and bitrate, one per line; online counts as nonzero. With null or
     * empty info only the title is set. Artist, album and year are cleared, and the description
     * comes from the item.
     */
    private void applyStreamInfo(AudioItem item, StreamInfo streamInfo) {
        String shoutcast = "";
        if (streamInfo == null || streamInfo == StreamInfo.empty()) {
            this.trackInfoTitle = item.title;
        }
        else {
            String nl = System.getProperty("line.separator");
            if (streamInfo.getSongTitle().length() > 0) {
                this.trackInfoTitle = item.title + nl + nl + streamInfo.getSongTitle();
            }
            else {
                this.trackInfoTitle = item.title;
            }
            shoutcast = getString(streamInfo.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + nl
                        + getString(R.string.metadata_current_listeners, streamInfo.currentListeners, streamInfo.uniqueListeners) + nl
                        + getString(R.string.metadata_peak_listeners, streamInfo.peakListeners) + nl
                        + getString(R.string.metadata_max_listeners, streamInfo.maxListeners) + nl
                        + getString(R.string.metadata_bitrate, streamInfo.bitrate);
        }

        this.trackInfoShoutcast = shoutcast;
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = item.description;
    }

    /**
     * Clears the fetch state at once, then, on the handler's main-thread looper, removes the
     * progress dialog, fills the fields, resets the scroll offset to 0 and shows dialog 2.
     */
    void showTrackInfo(final AudioItem item, final StreamInfo streamInfo) {
        this.metadataTask = null;
        this.pendingTrack = null;
        if (handler != null) {

            // Posting runs the dialog work on the main thread regardless of the thread that
            // called.
            handler.post(new Runnable() {
                @Override
                public void run () {
                    removeDialog(3);
                    applyStreamInfo(item, streamInfo);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * Asks the shared helper whether the parent screen is reachable.
     */
    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(Podcast_1607888736_c7f36b9906.this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        findViewById(R.id.contentAdLayout);
        AdManager.loadAd();
    }

    /**
     * Negative positions, such as -1, are ignored. The episode screen gets the index as an extra
     * and the playlist through the manager's current slot, and the launch is handed to AdManager.
     */
    @Override
    public final void onItemClick(int position) {
        if (position < 0) {
            return;
        }
        Intent detailsIntent = new Intent(Podcast_1607888736_c7f36b9906.this, Podcast_1607888736_c7f36b9906_Episode.class);
        detailsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        detailsIntent.putExtra("TRACK_INDEX", position);
        Podcast_1607888736_c7f36b9906_PlaylistManager.setCurrentPlaylist(playlist);
        AdManager.launch(this, new ActivityLaunch(this, detailsIntent));
    }

    /**
     * Builds entries from the item's cache and play state; each entry's group id names the action
     * and its item id is the row position, which onContextItemSelected reads back. An invalid
     * position adds nothing, and without a cache service only Share can appear.
     */
    @Override
    public final void onCreateContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (audioCacheService != null) {
                boolean isOnlineResource = false;
                boolean isPlayingThisPlaylist = (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()));
                boolean isPlayingItem = isPlayingThisPlaylist && playlist.isCurrent(position);
                // An online resource is remote, not local and not cached yet; cached or local
                // items take the play branch below.
                if (item != null && item.isRemote() && !item.isLocal() && !audioCacheService.isCached(item.uri)) {
                    isOnlineResource = true;
                }
                if (isOnlineResource) {
                    if (downloadEnabled) {
                        CacheItem.CacheState downloadState = audioCacheService.getState(item.uri);
                        // Download entries appear only when no download is queued, running or
                        // finished and the item is not PLAYING; Download and play is also hidden
                        // while the item streams.
                        final boolean isActive = downloadState == CacheItem.CacheState.QUEUED
                                || downloadState == CacheItem.CacheState.DOWNLOADING
                                || downloadState == CacheItem.CacheState.DOWNLOADED
                                || downloadState == CacheItem.CacheState.PLAYING;
                        if (!isActive) {
                            final boolean isStreaming = (audioCacheService.getState(item.uri) == CacheItem.CacheState.STREAMING);
                            if (!isStreaming) {
                                menu.add(MENU_DL_AND_PLAY_GROUP, position, Menu.NONE, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(MENU_DL_GROUP, position, Menu.NONE, R.string.audio_context_menu_download);
                        }
                    }
                    final boolean isDownloading = (audioCacheService.getState(item.uri) == CacheItem.CacheState.DOWNLOADING);
                    if (isDownloading) {
                        menu.add(MENU_CANCEL_DL_GROUP, position, Menu.NONE, R.string.audio_context_menu_cancel_download);
                    }
                    CacheItem.CacheState streamState = audioCacheService.getState(item.uri);
                    // Stream appears unless the item is already streaming, downloading, downloaded
                    // or playing.
                    final boolean canStream = streamState != CacheItem.CacheState.STREAMING
                            && streamState != CacheItem.CacheState.DOWNLOADING
                            && streamState != CacheItem.CacheState.DOWNLOADED
                            && streamState != CacheItem.CacheState.PLAYING;
                    if (canStream) {
                        menu.add(MENU_STREAM_GROUP, position, Menu.NONE, R.string.audio_context_menu_stream);
                    }
                    if (isPlayingThisPlaylist && isPlayingItem && audioService.isPlaying() ) {
                        menu.add(MENU_PAUSE_GROUP, position, Menu.NONE, R.string.audio_context_menu_pause);
                    }
                    // Stop, and rewind when the position is past 0, belong to the playing item;
                    // for any other row rewind appears when the cache holds saved progress above
                    // 0.
                    if (isPlayingThisPlaylist && isPlayingItem && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(MENU_STOP_GROUP, position, Menu.NONE, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(MENU_REWIND_GROUP, position, Menu.NONE, R.string.audio_context_menu_rewind);
                        }
                    }
                    else {
                        if (audioCacheService.getProgress(item.uri) > 0) {
                            menu.add(MENU_REWIND_GROUP, position, Menu.NONE, R.string.audio_context_menu_rewind);
                        }
                    }
                }
                else {
                    // For cached or local items of the playing row: Play appears unless the state
                    // is Playing, Pause while Playing or Preparing, and Stop unless Stopped.
                    if (isPlayingThisPlaylist && isPlayingItem) {
                        AudioService.PlaybackState playbackState = playlist.state;
                        if (playbackState != AudioService.PlaybackState.Playing) {
                            menu.add(MENU_PLAY_GROUP, position, Menu.NONE, R.string.audio_context_menu_play);
                        }
                        if (playbackState == AudioService.PlaybackState.Playing || playbackState == AudioService.PlaybackState.Preparing) {
                            menu.add(MENU_PAUSE_GROUP, position, Menu.NONE, R.string.audio_context_menu_pause);
                        }
                        if (playbackState != AudioService.PlaybackState.Stopped) {
                            menu.add(MENU_STOP_GROUP, position, Menu.NONE, R.string.audio_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(MENU_REWIND_GROUP, position, Menu.NONE, R.string.audio_context_menu_rewind);
                        }
                    }
                    else {
                        menu.add(MENU_PLAY_GROUP, position, Menu.NONE, R.string.audio_context_menu_play);
                        if (audioCacheService.getProgress(item.uri) > 0) {
                            menu.add(MENU_REWIND_GROUP, position, Menu.NONE, R.string.audio_context_menu_rewind);
                        }
                    }
                    if (item != null && audioCacheService.isCached(item.uri)) {
                        menu.add(MENU_DELETE_GROUP, position, Menu.NONE, R.string.audio_context_menu_delete);
                    }
                }
            }
            if (shareEnabled) {
                menu.add(MENU_SHARE_GROUP, position, Menu.NONE, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Group ids identify the context action and must stay distinct, since onContextItemSelected
     * switches on them.
     */
    private static final int MENU_PLAY_GROUP = 15;
    private static final int MENU_PAUSE_GROUP = 16;
    private static final int MENU_STOP_GROUP = 17;
    private static final int MENU_REWIND_GROUP = 18;
    private static final int MENU_SHARE_GROUP = 4;
    private static final int MENU_DL_GROUP = 12;
    private static final int MENU_DL_AND_PLAY_GROUP = 11;
    private static final int MENU_STREAM_GROUP = 14;
    private static final int MENU_CANCEL_DL_GROUP = 13;
    private static final int MENU_DELETE_GROUP = 19;
    private static final int MENU_RINGTONE_GROUP = 1;
    private static final int MENU_NOTIFICATION_SOUND_GROUP = 2;
    private static final int MENU_ALARM_SOUND_GROUP = 3;
    private static final int MENU_INFO_GROUP = 6;

    /**
     * The item id carries the row position and the group id the action; an id of -1 or an unknown
     * group goes to the superclass. Download and delete use the bound cache service and, when it
     * is not bound, start it with an action intent instead.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled;
        final int trackNumber = item.getItemId();
        if (trackNumber != -1) {
            handled = true;
            final int menuItemType = item.getGroupId();
            Intent intent;
            AudioItem audioItem;
            String text;
            switch (menuItemType) {

                case MENU_RINGTONE_GROUP:
                    if (ringtoneEnabled) {
                        // Write-settings access is needed before the storage check; without it the
                        // settings screen is asked for first, and the flow resumes in
                        // onActivityResult.
                        if (canWriteSettings()) {
                            checkPermissionAndSetSound(MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL, trackNumber);
                        }
                        else {
                            requestWriteSettingsPermission(MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL, trackNumber);
                        }
                    }
                    break;

                case MENU_NOTIFICATION_SOUND_GROUP:
                    if (notificationEnabled) {
                        if (canWriteSettings()) {
                            checkPermissionAndSetSound(MY_PERMISSIONS_REQUEST_WRITE_NOTIFICATION, trackNumber);
                        }
                        else {
                            requestWriteSettingsPermission(MY_PERMISSIONS_REQUEST_WRITE_NOTIFICATION, trackNumber);
                        }
                    }
                    break;

                case MENU_ALARM_SOUND_GROUP:
                    if (alarmEnabled) {
                        if (canWriteSettings()) {
                            checkPermissionAndSetSound(MY_PERMISSIONS_REQUEST_WRITE_ALARM, trackNumber);
                        }
                        else {
                            requestWriteSettingsPermission(MY_PERMISSIONS_REQUEST_WRITE_ALARM, trackNumber);
                        }
                    }
                    break;

                case MENU_DL_AND_PLAY_GROUP:
                    if (playlist != null) {
                        audioItem = playlist.getItem(trackNumber);
                        if (audioItem != null) {
                            if (audioItem.isRemote() && !audioItem.trackType.isLiveStream()) {
                                // The download is queued with a pending play intent for this
                                // track, so playback can start when the download completes; live
                                // streams and local items are skipped.
                                final int requestCode = RequestCodes.next();
                                PendingIntent pendingPlayIntent = createPlayPendingIntent(Podcast_1607888736_c7f36b9906.this, playlist, trackNumber, audioItem.title, requestCode);
                                if (pendingPlayIntent != null) {
                                    if (audioCacheService != null) {
                                        audioCacheService.queueDownloadWithOptions(audioItem.uri, false, true, pendingPlayIntent);
                                    }
                                    else {
                                        final Intent playIntent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                        playIntent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", audioItem.uri);
                                        playIntent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", true);
                                        playIntent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY_INTENT", pendingPlayIntent);
                                        startService(playIntent);
                                    }
                                    analyticsEventName();
                                    getActivityTitleForAnalytics();
                                } else {
                                    Toast.makeText(Podcast_1607888736_c7f36b9906.this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                    break;

                case MENU_DL_GROUP:
                    if (playlist != null) {
                        audioItem = playlist.getItem(trackNumber);
                        if (audioItem != null) {
                            if (audioItem.isRemote() && !audioItem.trackType.isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.queueDownload(audioItem.uri, false);
                                } else {
                                    intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", audioItem.uri);
                                    intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;

                case MENU_CANCEL_DL_GROUP:
                    if (playlist != null && audioCacheService != null) {
                        audioItem = playlist.getItem(trackNumber);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.uri);
                        }
                    }
                    break;

                // Stream and Play both start playback through playTrack, which also resumes from
                // the cached progress.
                case MENU_STREAM_GROUP:
                case MENU_PLAY_GROUP:
                    playTrack(trackNumber);
                    analyticsEventName();
                    getActivityTitleForAnalytics();
                    break;

                // Pause and Stop act only when the row is the current item of the playlist the
                // service holds.
                case MENU_PAUSE_GROUP:
                    if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                        if (playlist.isCurrent(trackNumber)) {
                            this.audioService.playerType = 2;
                            audioService.setActive(true);
                            Intent pauseIntent = new Intent(this.audioService.getPauseAction(), null, Podcast_1607888736_c7f36b9906.this, this.audioService.getClass());
                            startService(pauseIntent);
                        }
                    }
                    break;

                case MENU_STOP_GROUP:
                    if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                        if (playlist.isCurrent(trackNumber)) {
                            this.audioService.playerType = 2;
                            audioService.setActive(true);
                            Intent stopIntent = new Intent(this.audioService.getStopAction(), null, Podcast_1607888736_c7f36b9906.this, this.audioService.getClass());
                            startService(stopIntent);
                        }
                    }
                    break;

                // Rewind seeks the service to 0 when the row is playing, and resets the cached
                // progress in either case so the next play starts at 0. The list redraws only when
                // one of these happened.
                case MENU_REWIND_GROUP:
                    boolean trackSet = false;
                    if (this.audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(this.audioService.getPlaylist()) && playlist.isCurrent(trackNumber)) {
                            this.audioService.playerType = 2;
                            audioService.setActive(true);
                            this.audioService.seekTo(0);

                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(trackNumber), 0);
                            }
                            trackSet = true;
                        }
                        else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(trackNumber), 0);
                            trackSet = true;
                        }
                        if (trackSet) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {adapter.notifyDataSetChanged();}
                        }
                    }
                    break;

                case MENU_DELETE_GROUP:
                    if (playlist != null) {
                        audioItem = playlist.getItem(trackNumber);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCache(audioItem.uri);
                            } else {
                                intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", audioItem.uri);
                                startService(intent);
                            }
                        }
                    }
                    break;

                // Info stores the item and opens the progress dialog; preparing dialog 3 starts
                // the fetch.
                case MENU_INFO_GROUP:
                    if (playlist != null) {
                        AudioItem sourceItem = playlist.getItem(trackNumber);
                        if (sourceItem != null) {
                            pendingTrack = sourceItem;
                            showDialog(3);
                        }
                    }
                    break;

                case MENU_SHARE_GROUP:
                    if (shareEnabled) {
                        intent = null;
                        if (playlist != null) {
                            audioItem = playlist.getItem(trackNumber);
                            if (audioItem != null) {
                                text = buildShareText(audioItem);
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to, AppHelper.getActivityTitle(Podcast_1607888736_c7f36b9906.this, activityIndex));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, text);
                            }
                            else {
                                Toast.makeText(Podcast_1607888736_c7f36b9906.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(Podcast_1607888736_c7f36b9906.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {startActivity(intent);}
                    }
                    break;

                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        }
        else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * Registered in onStart for the ringtone service's RINGTONE_SET and ERROR broadcasts.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String broadcast = intent.getAction();
            if (!"com.mivorio.dev22397.app142262.SetRingtoneService.RINGTONE_SET".equals(broadcast)) {
                "com.mivorio.dev22397.app142262.SetRingtoneService.ERROR".equals(broadcast);
            }
        }
    }

    /**
     * Turns manager broadcasts into screen updates: a loaded or expanded list becomes this
     * activity's playlist with the saved repeat mode and the current shuffle order, is synced to
     * the service and shown. A failed load starts an expansion instead.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String broadcast = intent.getAction();
            if ("com.mivorio.dev22397.app142262.Podcast_1607888736_c7f36b9906.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(broadcast)) {
                // wasPlaying is computed before the list is replaced: true when the service has no
                // list or holds one with the same identity as the old list, in which case the
                // service is then given the new one.
                final boolean wasPlaying = (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist)));
                Playlist.RepeatMode repeatMode = getSavedRepeatMode();
                // The shuffle order is read before the list is replaced, so the old list's order
                // carries over.
                Playlist.ShuffleMode shuffleMode = getPlaybackOrder();
                final Playlist newPlaylist = Podcast_1607888736_c7f36b9906_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncPlaylistWithService(playlist);
                    refreshList();
                    // A loaded list is saved back; the expanded path skips this because the expand
                    // intent already asked the manager to save.
                    savePlaylist();
                    if (wasPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
            }
            else if ("com.mivorio.dev22397.app142262.Podcast_1607888736_c7f36b9906.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(broadcast)) {
                // No saved list could be loaded, so it is built from the resource arrays.
                startPlaylistExpand();
            }
            else if ("com.mivorio.dev22397.app142262.Podcast_1607888736_c7f36b9906.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(broadcast)) {
                final boolean wasPlaying = (Podcast_1607888736_c7f36b9906.this.audioService != null && (Podcast_1607888736_c7f36b9906.this.audioService.getPlaylist() == null || Podcast_1607888736_c7f36b9906.this.audioService.getPlaylist().isSamePlaylist(playlist)));
                Playlist.RepeatMode repeatMode = getSavedRepeatMode();
                Playlist.ShuffleMode shuffleMode = getPlaybackOrder();
                final Playlist newPlaylist = Podcast_1607888736_c7f36b9906_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncPlaylistWithService(playlist);
                    refreshList();
                    if (wasPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
                stopRefreshAnimation();
            }
            else if ("com.mivorio.dev22397.app142262.Podcast_1607888736_c7f36b9906.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(broadcast)) {
            }
            else if ("com.mivorio.dev22397.app142262.Podcast_1607888736_c7f36b9906.PlaylistManager.broadcast.ERROR".equals(broadcast)) {
                String statusString = intent.getStringExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    // valueOf throws IllegalArgumentException for a status name that
                    // PlaylistStatus does not define.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status) {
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

    /**
     * Redraws on status changes, reports deletions of files in this playlist, shows error
     * messages, and runs the sync again when either cache file finishes loading.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String broadcast = intent.getAction();
            if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE".equals(broadcast)) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {adapter.notifyDataSetChanged();}
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED".equals(broadcast) || "com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE".equals(broadcast)) {
                String itemName = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (itemName != null && itemName.length() > 0 && playlist != null) {
                    playlist.indexOfUri(itemName);
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED".equals(broadcast)) {
                String itemName = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (itemName != null && itemName.length() > 0) {
                    //Only report files that belong to this playlist.
                    boolean found = (playlist != null && playlist.indexOfUri(itemName) != -1);
                    if (found) {
                        Toast.makeText(Podcast_1607888736_c7f36b9906.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                    }
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED".equals(broadcast)) {
                String filename = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILENAME");
                // Both the shared cache file and this screen's file trigger a sync, since
                // cacheConnection and onStart load both.
                if (filename != null && (filename.equals("audio_cache.dat") || filename.equals(CACHE_FILENAME))) {
                    startCacheSync();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {adapter.notifyDataSetChanged();}
                }
            } else if (!"com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED".equals(broadcast)) {
                if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR".equals(broadcast)) {
                    String message = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
                    if (message != null && message.length() > 0) {
                        Toast.makeText(Podcast_1607888736_c7f36b9906.this, message, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Ignores broadcasts while the service holds another playlist. State changes redraw the list,
     * position changes move the seek bar and time label, and errors appear as status text.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String broadcast = intent.getAction();
            if (!isPlayingThisPlaylist()) {return;}

            if ("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED".equals(broadcast)) {
                intent.getStringExtra("com.mivorio.dev22397.app142262.extra.STATE");
                intent.getIntExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 0);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {adapter.notifyDataSetChanged();}
            }
            else if ("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED".equals(broadcast)) {
                if (seekBar != null) {
                    // The position defaults to 0 when the extra is missing.
                    final int audioPosition = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(audioPosition);
                    setCurrentTimeText(TimeFormatter.format(audioPosition));
                }
            }
            else if ("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(broadcast)) {
            } else if ("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED".equals(broadcast)) {
            } else if ("com.mivorio.dev22397.app142262.broadcast.ERROR".equals(broadcast)) {
                final String message = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
                if (message != null) {
                    showStatusText(message);
                }
            }
        }
    }
}
