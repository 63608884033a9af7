package com.mivorio.dev22397.app142262;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Background worker for the LOAD, EXPAND, SAVE and CANCEL actions. IntentService runs queued
 * intents one at a time on a worker thread, and the latest status is also written to shared prefs
 * so other components can read it.
 */
public class Podcast_1607888656_3053d3aea3_PlaylistManager extends IntentService {

    /**
     * Actions are this prefix plus "action.X" and broadcasts are this prefix plus "broadcast.X".
     * Senders and receivers must build the same strings.
     */
    public static String getActionPrefix() {
        return "com.mivorio.dev22397.app142262.Podcast_1607888656_3053d3aea3.PlaylistManager.";
    }

    private static final String INTENT_ACTION_PREFIX = getActionPrefix();

    /**
     * Parameters for the LOAD action
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev22397.app142262.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Parameters for the EXPAND action
     */
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev22397.app142262.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev22397.app142262.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev22397.app142262.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev22397.app142262.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev22397.app142262.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Parameter for PLAYLIST_XXX broadcast
     */
    private static final String EXTRA_FILENAME = "com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev22397.app142262.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.mivorio.dev22397.app142262.PlaylistManager.extra.STATUS";

    /**
     * The status of our most recent operation.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Is the operation being cancelled?
     */
    private volatile boolean cancelled;

    /**
     * Used to broadcast status events.
     */
    private LocalBroadcastManager broadcaster;

    /**
     * The playlist that was most recently loaded or expanded.
     */
    private static Playlist currentPlaylist;

    /**
     * The playlist loader (if used);
     */
    private volatile Playlist.PlaylistLoader loader;

    /**
     * The expander (if used);
     */
    private volatile Playlist.PlaylistBuilder expander;

    /**
     * Name of the prefs file. writeStatus and readStatus must both use it, or readStatus only ever
     * returns UNKNOWN.
     */
    private static final String SHARED_PREFS_KEY = "com.mivorio.dev22397.app142262.Podcast_1607888656_3053d3aea3.PlaylistManager";

    /**
     * Create an intent for the LOAD action for a playlist file.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        // a max age of zero means the file on disk never counts as stale
        Intent intent = new Intent(INTENT_ACTION_PREFIX+"action.LOAD", null, context, Podcast_1607888656_3053d3aea3_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, fileName);
        // The 0 must be put explicitly, because a missing extra falls back to DAY_IN_MILLIS in
        // onHandleIntent.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long)0);
        return intent;
    }

    /**
     * Load the playlist from the specified source and return it.
     */
    private Playlist loadPlaylist(String fileName, long maxAge) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
	    if (loader != null) {
	        try {
                // Taken before open(), so the age is measured from the request. Example: now
                // 10000, timestamp 4000, age 6000; with maxAge 5000 the file is STALE. A
                // negative age (modified in the future) is also stale.
                long now = System.currentTimeMillis();
                loader.open(this, fileName);
    
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long fileAge = now - loader.timestamp;
                    if (maxAge > 0 && (fileAge < 0 || fileAge > maxAge)) {
                        // on disk file is stale - user needs to
                        // download it from the server
                        setStatus(PlaylistStatus.STALE);
	    	    
	    			} else {
                    	playlist = loader.read(this);
                    	setStatus(PlaylistStatus.FRESH);
                    	// Runs inside the load, so it happens even if a CANCEL later stops the
                    	// PLAYLIST_LOADED broadcast.
                    	AudioService.onPlaylistLoaded(playlist);
                    }
                }
	        } catch (FileNotFoundException ex) {
                // FileNotFoundException is a subclass of IOException, so its catch must come
                // first.
                setStatus(PlaylistStatus.NOT_FOUND);

	        } catch (IOException ex) {
	    		ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
	    	}
        }
        return playlist;
    }

    /**
     * Broadcast a message about a saved playlist.
     */
    private void broadcastSaved(String fileName) {
        Intent intent = new Intent();
        // action
        intent.setAction(INTENT_ACTION_PREFIX+"broadcast.PLAYLIST_SAVED");
        // category
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // filename
        intent.putExtra(EXTRA_FILENAME, fileName);
        // send it
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Save the specified playlist to a file.
     */
    private void savePlaylist(Playlist playlist, final String fileName) {
        // A null playlist or a null or empty name falls through to ERROR_SAVING.
        if (playlist != null && fileName != null && !"".equals(fileName)) {
            setStatus(PlaylistStatus.SAVING);
            // SAVING is set before the loader is assigned, so onDestroy sees SAVING and does not
            // cancel this write.
            loader = new Playlist.PlaylistLoader(playlist);
	        if (loader == null) {
	            return;
	        }
	        try {
                loader.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(fileName);
                return;

            } catch (IOException ex) {
	    		ex.printStackTrace();
            }
        }
        // Reached for bad arguments and for write failures. The broadcast carries no playlist id.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    /**
     * Broadcast a message about an error.
     */
    private void broadcastError(String fileName, String playlistId) {
        // Sends the current status name, so callers must call setStatus before this.
        Intent intent = new Intent();
        // action
        intent.setAction(INTENT_ACTION_PREFIX+"broadcast.ERROR");
        // category
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // status
        intent.putExtra(EXTRA_STATUS, status.name());
        // filename
        if (fileName != null) {
            intent.putExtra(EXTRA_FILENAME, fileName);
        }
        // playlist id?
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        // send it
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Every status change is written to disk through writeStatus.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        // update the shared prefs file so that other processes or
        // activities that start up can tell what's going on
        writeStatus("STATUS", status);
    }

    private void writeStatus(String key,
                             PlaylistStatus status
    ) {
        SharedPreferences sharedPreferences
                = getSharedPreferences(SHARED_PREFS_KEY, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit() writes synchronously, so the value is stored before the next step runs
                // on this worker thread.
                editor.commit();
            }
        }
    }

    public Podcast_1607888656_3053d3aea3_PlaylistManager() {
        // The name is passed to IntentService for its worker thread.
        super(Podcast_1607888656_3053d3aea3_PlaylistManager.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast goes through this. None can be sent before onCreate.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // don't attempt to stop a save - the file could end up corrupt
        if (status != PlaylistStatus.SAVING) {
            // cancel any current load
            if (loader != null && (loader.isRunning() || loader.isPending())) {
                // A save is left alone, but any pending or running expansion is always cancelled.
                loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
        }
        // cancel any current expansion
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    // CANCEL is handled here because onHandleIntent processes
    // only one intent at a time

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread, so a CANCEL takes effect while onHandleIntent is still
        // busy on the worker. The flag is never cleared, so it holds for the rest of this service
        // instance.
        if (intent != null) {
            String action = intent.getAction();
            if ((INTENT_ACTION_PREFIX+"action.CANCEL").equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf() with no start id stops the service even if other intents are still
                // queued.
                stopSelf();
            }
        }

        // The CANCEL intent is still queued and reaches onHandleIntent, where it does nothing.
        return super.onStartCommand(intent, flags, startId);

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The intent can be null when the system restarts the service.
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        if ((INTENT_ACTION_PREFIX+"action.LOAD").equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            final String fileName = intent.getStringExtra(EXTRA_FILENAME);
            long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                    DateUtils.DAY_IN_MILLIS);
            if (fileName != null && !"".equals(fileName)) {
                final Playlist playlist = loadPlaylist(fileName, maxAge);
                // A cancel from any of the three sources turns even a successful read into
                // CANCELLED_LOADING.
                if (!cancelled
                    && (loader == null || !loader.isCancelled())
                    && (expander == null || !expander.isCancelled())
                ) {
                    if (playlist != null) {
                        // tell everyone that we have a new playlst!
                        if (playlist != null) {
                            Intent loadedIntent = new Intent();
                            // action
                            loadedIntent.setAction(INTENT_ACTION_PREFIX+"broadcast.PLAYLIST_LOADED");
                            // category
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // remember the playlist
                            currentPlaylist = playlist;
                            // filename
                            loadedIntent.putExtra(EXTRA_FILENAME,
                                fileName);
                            // playlist id
                            loadedIntent.putExtra(EXTRA_PLAYLIST_ID,
                                playlist.id);
                            // send it
                            broadcaster.sendBroadcast(loadedIntent);
                        }
                    } else {
                        // The status sent here is the one loadPlaylist left: STALE, NOT_FOUND or
                        // ERROR_LOADING, which is also set after a failed open.
                        if (status == PlaylistStatus.LOADING) {
                            setStatus(PlaylistStatus.ERROR_LOADING);
                        }
                        Intent notLoadedIntent = new Intent();
                        // action
                        notLoadedIntent.setAction(
                            INTENT_ACTION_PREFIX+"broadcast.PLAYLIST_NOT_LOADED"
                        );
                        // category
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // status
                        notLoadedIntent.putExtra(EXTRA_STATUS,
                            status.name());
                        // filename
                        notLoadedIntent.putExtra(EXTRA_FILENAME,
                            fileName);
                        // send it
                        broadcaster.sendBroadcast(notLoadedIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(fileName, null);
                }
            } else {
                // A missing or empty filename never touches the loader.
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(fileName, null);
            }
        } else if ((INTENT_ACTION_PREFIX+"action.EXPAND").equals(action)) {
            // expand the current playlist with the tracks from the
            // resource arrays
            setStatus(PlaylistStatus.EXPANDING);
            // get the current playlist
            Playlist basePlaylist = currentPlaylist;
            // nothing to expand without a current playlist
            if (basePlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            // Kept so that cancel and error broadcasts can name the playlist.
            final String playlistId = basePlaylist.id;

            // A missing extra reads as 0, and that 0 is passed straight to getStringArray.
            final int filesArrayId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int titlesArrayId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int descriptionsArrayId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int trackTypesArrayId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            final String fileName = intent.getStringExtra(EXTRA_FILENAME);
            // A missing or empty filename skips the save.
            final boolean saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)
                && fileName != null && !"".equals(fileName);

            Playlist playlist = null;
            // A CANCEL that arrived earlier skips the expansion entirely.
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;
            } else {
                if (basePlaylist != null) {
	                Resources resources = getResources();
	                if (resources != null) {
                        // Assigned before addTracks runs, so CANCEL and onDestroy can reach it
                        // during the build.
                        expander = new Playlist.PlaylistBuilder(basePlaylist.id, basePlaylist.title);
	                    if (expander != null) {
                            String[] files = resources.getStringArray(filesArrayId);
                            String[] titles = resources.getStringArray(titlesArrayId);
                            String[] descriptions = resources.getStringArray(descriptionsArrayId);
                            String[] trackTypes = resources.getStringArray(trackTypesArrayId);

                            // copy other attributes from basePlaylist into expander
                            expander.description = basePlaylist.description;
                            expander.imageUrl = basePlaylist.imageUrl;
                            expander.author = basePlaylist.author;
                            expander.link = basePlaylist.link;

                            // expand it
                            playlist = expander.addTracks(
                                files, titles, descriptions,
                                trackTypes
                            ).build();
                        }
                    }
                }
            }

            if (expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }

            if (playlist != null) {
                setStatus(PlaylistStatus.EXPANDED);
                // AudioService receives the expanded playlist.
                AudioService.onPlaylistExpanded(
                    playlist
                );
                if (playlist != null) {
                    // currentPlaylist is replaced before the broadcast, so receivers that call
                    // getCurrentPlaylist see the expanded list.
                    Intent expandedIntent = new Intent();
                    // action
                    expandedIntent.setAction(INTENT_ACTION_PREFIX+"broadcast.PLAYLIST_EXPANDED");
                    // category
                    expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // remember the new playlist
                    currentPlaylist = playlist;
                    // playlist id
                    expandedIntent.putExtra(EXTRA_PLAYLIST_ID,
                        playlist.id);
                    // send it
                    broadcaster.sendBroadcast(expandedIntent);
                }
                // Runs after the EXPANDED broadcast, so the status then moves on to SAVING and
                // then SAVED or ERROR_SAVING.
                if (saveAfterExpanding) {
                    savePlaylist(playlist, fileName);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }
        } else if ((INTENT_ACTION_PREFIX+"action.SAVE").equals(action)) {
            // Saves whatever currentPlaylist holds when this intent is handled. A null playlist
            // ends in ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            Playlist playlist = currentPlaylist;
            String fileName = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(playlist, fileName);
        } else if ((INTENT_ACTION_PREFIX+"action.CANCEL").equals(action)) {
            // was handled in onStartCommand
        }
    }

    /**
     * Is the manager expanding a playlist?
     */
    static boolean isExpanding(ContextWrapper con) {
        // Reads the stored status, which outlives the process. An operation killed mid-way keeps
        // reporting its last status.
        PlaylistStatus status
            = readStatus(con);
        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * Is the manager expanding or loading a playlist?
     */
    static boolean isLoadingOrExpanding(ContextWrapper con) {
        PlaylistStatus status
            = readStatus(con);
	    return
	        status == PlaylistStatus.LOADING
            || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Is the manager expanding or saving a playlist?
     */
    static boolean isSavingOrExpanding(ContextWrapper con) {
        PlaylistStatus status
            = readStatus(con);
	    return
	        status == PlaylistStatus.SAVING
            || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Get the last-saved status
     */
    static PlaylistStatus readStatus(ContextWrapper con) {
        // valueOf throws if the stored name is not a PlaylistStatus constant, so renaming a
        // constant breaks values already stored.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences
            = con.getSharedPreferences(SHARED_PREFS_KEY, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            if (sharedPreferences.contains("STATUS")) {
                status = PlaylistStatus.valueOf(
                    sharedPreferences.getString(
                        "STATUS", PlaylistStatus.UNKNOWN.name()
                    )
                );
	        }
        }
        return status;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        Podcast_1607888656_3053d3aea3_PlaylistManager.currentPlaylist = playlist;
    }
}
