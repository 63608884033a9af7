/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * and reports each outcome as a local broadcast. Progress is recorded as a PlaylistStatus in a
 * volatile field and, through setStatus, in private SharedPreferences, so other components can
 * poll it with the static readStatus helpers. The playlist last loaded or expanded is kept in a
 * static field, and EXPAND and SAVE both work from that field, so a LOAD or setCurrentPlaylist has
 * to come first. A CANCEL is seen in onStartCommand on the main thread: it raises a flag and marks
 * the running loader or expander, and the worker checks these after each step.
 */
package com.mivorio.dev22397.app142262;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast_1607890257_004ad12076_PlaylistManager  extends IntentService {

    /**
     * Actions and broadcasts add a dot to this through actionPrefix, so ACTION_LOAD is this value
     * followed by ".action.LOAD".
     */
    private final static String ACTION_PREFIX = "com.mivorio.dev22397.app142262.Podcast_1607890257_004ad12076.PlaylistManager";

    // Extras use a shorter prefix than actions and broadcasts
    private final static String EXTRA_PREFIX = "com.mivorio.dev22397.app142262.PlaylistManager.";

    /**
     * Preferences file with a single key, PREF_STATUS, holding a PlaylistStatus name.
     */
    private final static String PREFS_NAME = "com.mivorio.dev22397.app142262.Podcast_1607890257_004ad12076.PlaylistManager";
    private final static String PREF_STATUS = "STATUS";

    public static String actionPrefix() {
        return ACTION_PREFIX + ".";
    }

    public final static String ACTION_LOAD = actionPrefix() + "action.LOAD";
    /**
     * Long extra for LOAD. When it is absent, onHandleIntent uses one day (86,400,000 ms), and a
     * value of 0 or less accepts a file of any age.
     */
    public final static String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";

    public final static String ACTION_EXPAND = actionPrefix() + "action.EXPAND";

    public final static String ACTION_SAVE = actionPrefix() + "action.SAVE";

    public final static String ACTION_CANCEL = actionPrefix() + "action.CANCEL";


    /**
     * This and the next three extras are string-array resource ids read by EXPAND. Each defaults
     * to 0 when absent, and the four arrays go to addTracks in files, titles, descriptions, track
     * types order.
     */
    public final static String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";

    public final static String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";

    public final static String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";

    public final static String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";


    // Common params
    public final static String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";

    public final static String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";

    /**
     * Boolean for EXPAND. It only takes effect when EXTRA_FILENAME is non-empty, and the save then
     * goes through savePlaylist.
     */
    public final static String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";


    // Common results

    public final static String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";

    // Broadcasts
    public final static String BROADCAST_PLAYLIST_SAVED = actionPrefix() + "broadcast.PLAYLIST_SAVED";

    public final static String BROADCAST_PLAYLIST_EXPANDED = actionPrefix() + "broadcast.PLAYLIST_EXPANDED";

    public final static String BROADCAST_PLAYLIST_LOADED = actionPrefix() + "broadcast.PLAYLIST_LOADED";

    public final static String BROADCAST_PLAYLIST_NOT_LOADED = actionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";

    public final static String BROADCAST_ERROR = actionPrefix() + "broadcast.ERROR";

    /**
     * Volatile because onStartCommand and onDestroy run on the main thread and mark these objects
     * cancelled while the worker thread is using them. Each load and each save replaces loader.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistBuilder expander;

    /**
     * In-memory copy of the last status set. onDestroy tests it, and the NOT_LOADED and ERROR
     * broadcasts send its name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Once set by a CANCEL, it stays set for this service instance, because nothing clears it.
     */
    private volatile boolean cancelled;

    private LocalBroadcastManager broadcastManager;

    /**
     * Static, so it is shared by every instance and by callers. It is replaced just before each
     * LOADED or EXPANDED broadcast, or directly through setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;


    public Podcast_1607890257_004ad12076_PlaylistManager() {
        super(Podcast_1607890257_004ad12076_PlaylistManager.class.getSimpleName());
    }

    /**
     * Passes a max age of 0, so a saved file is accepted whatever its age, unlike the one-day
     * default used when the extra is missing.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1607890257_004ad12076_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast goes through this manager, so only receivers registered with
        // LocalBroadcastManager in this process get them.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        Podcast_1607890257_004ad12076_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Returns UNKNOWN when there are no preferences or no stored key. valueOf needs the stored
     * string to be a constant name, and saveStatus only ever writes name().
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPrefs != null && sharedPrefs.contains(PREF_STATUS)) {
            status = PlaylistStatus.valueOf(sharedPrefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    /**
     * These checks read the persisted status rather than the field, so any component can call them
     * without a reference to a running service.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        final PlaylistStatus s = readStatus(context);
        return s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        final PlaylistStatus s = readStatus(context);
        return s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context) {
        final PlaylistStatus s = readStatus(context);
        return s == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onDestroy() {

        // Cancel the loading process
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stopping leads to onDestroy, which cancels the loader and expander again if they
                // are still pending or running.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

                Playlist playlist = null;
                // A missing or empty filename fails at once with ERROR_LOADING, and no load is
                // attempted.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    playlist = loadPlaylist(filename, maxAgeMillisecs);

                    // Cancellation is checked before the result, so a cancelled run reports
                    // CANCELLED_LOADING as an error even if a playlist was read.
                    if (cancelled || (loader != null && loader.isCancelled()) || expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                            broadcastPlaylistLoaded(filename, playlist);
                    } else {
                        // A null result without cancellation means loadPlaylist has already set
                        // STALE, NOT_FOUND or ERROR_LOADING, and the broadcast carries that
                        // status.
                        broadcastPlaylistNotLoaded(filename);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // EXPAND rebuilds the static current playlist rather than one named in the intent.
                Playlist playlist = getCurrentPlaylist();

                String playlistId = null;
                Playlist expanded = null;

                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    playlistId = playlist.id;
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    final String filename = intent.getStringExtra(EXTRA_FILENAME);

                    // An empty or null filename turns off saving.
                    final boolean saveAfterExpanding = filename != null && !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // Cancellation is checked once, before building. A cancel that arrives later
                    // is detected through expander.isCancelled below.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // The new builder keeps the current playlist's id and title, and the
                            // lines below copy its description, author, image and link, so only
                            // the tracks come from the resource arrays.
                            expander = new Playlist.PlaylistBuilder(playlist.id, playlist.title);

                            if (expander != null) {
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                final Playlist.PlaylistBuilder builder = expander;
                                builder.description = playlist.description;
                                builder.author = playlist.author;
                                builder.imageUrl = playlist.imageUrl;
                                builder.link = playlist.link;
                                expanded = builder.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // The expander can be cancelled from the main thread while build runs, and in
                    // that case the built result is discarded.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expanded != null) {
                        // Order on success: the status is set, AudioService is told, the broadcast
                        // makes the expanded playlist current, and then an optional save sets
                        // SAVING, then SAVED or ERROR_SAVING, and sends its own broadcast.
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expanded);
                        if (expanded != null) {
                            broadcastPlaylistExpanded(expanded);
                        }
                        if (saveAfterExpanding) {
                            savePlaylist(expanded, filename);
                        }

                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever is current. A null playlist or an empty filename ends in
                // ERROR_SAVING.
                savePlaylist(getCurrentPlaylist(), filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }


    /**
     * A maxAgeMillisecs of 0 or less accepts any age.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                final long start = System.currentTimeMillis();
                loader.open(this, filename);
                // If the loader was cancelled or has failed, this returns null. A failure sets
                // ERROR_LOADING, and a cancellation leaves the status for the caller to set.
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    final long elapsed = start - loader.timestamp;
                    // A timestamp later than now gives a negative elapsed, and that counts as
                    // stale too. A stale file returns null without being read.
                    if (maxAgeMillisecs > 0 && (elapsed < 0 || elapsed > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // to get NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Replaces loader with one that wraps the playlist, so a CANCEL during the save marks this
     * loader. error stays true unless save returns normally.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean error = true;
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                    error = false;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (error) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * commit writes synchronously, so readStatus in any component sees the new value as soon as
     * this returns.
     */
    private void setStatus(PlaylistStatus s) {
        status = s;
        saveStatus(PREF_STATUS, s);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        final SharedPreferences sharedPrefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            final SharedPreferences.Editor editor = sharedPrefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent loadIntent = new Intent();
        loadIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        loadIntent.addCategory(Intent.CATEGORY_DEFAULT);
        loadIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(loadIntent);
    }

        /**
         * The current playlist is set before sending, so receivers that call getCurrentPlaylist
         * get the expanded one.
         */
        private void broadcastPlaylistExpanded(Playlist expanded) {
        if (expanded != null) {
            Intent expandIntent = new Intent();
            expandIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            expandIntent.addCategory(Intent.CATEGORY_DEFAULT);
            setCurrentPlaylist(expanded);
            expandIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
            broadcastManager.sendBroadcast(expandIntent);
        }
    }

    private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
        if (playlist != null) {
            Intent loadIntent = new Intent();
            loadIntent.setAction(BROADCAST_PLAYLIST_LOADED);
            loadIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // The current playlist is set before the broadcast, so receivers read the newly loaded
            // one.
            setCurrentPlaylist(playlist);
            loadIntent.putExtra(EXTRA_FILENAME, filename);
            loadIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(loadIntent);
        }
    }


    /**
     * The status extra lets receivers tell STALE from NOT_FOUND or ERROR_LOADING.
     */
    private void broadcastPlaylistNotLoaded(String filename) {
        Intent loadIntent = new Intent();
        loadIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        loadIntent.addCategory(Intent.CATEGORY_DEFAULT);
        loadIntent.putExtra(EXTRA_STATUS, status.name());
        loadIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(loadIntent);
    }

    /**
     * The status extra gives the kind of error. The filename and the playlist id are added only
     * when non-null, so receivers must allow for either being absent.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            errorIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcastManager.sendBroadcast(errorIntent);
    }

}
