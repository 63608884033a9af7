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

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread. This is not a sticky service.
 * 
 */
public class Podcast_1607889724_7428a3ca37_PlaylistManager extends IntentService {
    /**
     * Written by setStatus on the worker thread and read in onDestroy on the main thread, so it is
     * volatile. It stays UNKNOWN until the first setStatus.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistBuilder expander;
    /**
     * Set only by onStartCommand on the main thread and checked on the worker thread. Nothing in
     * this class resets it, so after a CANCEL every later LOAD or EXPAND on this instance reports
     * cancellation.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;
    
    /**
     * The current playlist.
     */
    static private Playlist currentPlaylist;
    
    /**
     * Create a new {@link Intent} for sending to {@link Podcast_1607889724_7428a3ca37_PlaylistManager} to load a playlist.
     * 
     * @param context A {@link Context} for the returned {@link Intent} to be associated with.
     * @param filename The name of a playlist file.
     * @return The intent created.
     */
    static Intent createLoadIntent(Context context, String filename) {
        // This action string must match the LOAD comparison in onHandleIntent exactly, or the
        // intent falls through every branch and is ignored.
        Intent intent = new Intent("com.mivorio.dev22397.app142262.Podcast_1607889724_7428a3ca37."
                + "PlaylistManager.action.LOAD", null, context, Podcast_1607889724_7428a3ca37_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", filename);

        // Setting maxAgeMilliscs to 0 means playlists are always loaded without looking at their date saved.
        long maxAgeMilliscs = 0;

        // Always sent, so the 24-hour default in onHandleIntent never applies to intents built
        // here.
        intent.putExtra(
                "com.mivorio.dev22397.app142262.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliscs);
        return intent;
    }

    /**
     * Load a playlist if it is not older than a given age.
     * <p>
     * Note that this method is run on a background thread, not the UI thread. Clients will be notified when the
     * playlist successfully loaded.
     * 
     * @param filename The name of the playlist file.
     * @param maxAgeMillisecs The greatest time in milliseconds that the playlist that will be loaded is allowed to
     *            have been last modified. A value of 0 means the age of the playlist will be ignored.
     * @return The loaded playlist, or null if none was loaded.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        // Returns null when the file is stale, not found, unreadable, cancelled or failed to open.
        Playlist playlist = null;
        // Kept in a field so onStartCommand and onDestroy can cancel it from the main thread while
        // open() or read() run here.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {    
            try {
                long now = System.currentTimeMillis();
                loader.open(this, filename);
                // A cancelled open sets no status, so the caller's LOADING stays in place; a
                // failed one sets ERROR_LOADING.
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long ageMillisecs = now - loader.timestamp;
                    // For example, now 10,000 and last modified 4,000 give an age of 6,000 ms,
                    // which is STALE with a limit of 5,000. A negative age is stale whenever a
                    // limit is set.
                    if (maxAgeMillisecs <= 0 || (ageMillisecs >= 0 && ageMillisecs <= maxAgeMillisecs)) {
                        // Only read the playlist if no age limit is set or its age is within the limit.
                        playlist = loader.read(this);
                        // FRESH is set only after read() returns. If read() throws, the status
                        // becomes ERROR_LOADING instead.
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is notified before onHandleIntent stores the playlist in
                        // currentPlaylist and broadcasts it.
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Returns UNKNOWN if no status was ever written. valueOf throws IllegalArgumentException if
     * the stored name is not a PlaylistStatus constant, so renaming a constant breaks stored
     * values.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Must match the preferences name in writeStatus.
        String preferencesName = "com.mivorio.dev22397.app142262.Podcast_1607889724_7428a3ca37.PlaylistManager";
        SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains("STATUS")) {
            status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }
    
    /**
     * Actions and broadcasts are this prefix plus "action.X" or "broadcast.X". Extra keys use a
     * different prefix without the Podcast segment.
     */
    public static String getActionPrefix() {
        return "com.mivorio.dev22397.app142262." + "Podcast_1607889724_7428a3ca37.PlaylistManager" + ".";
    }
    
    /**
     * Static, so it outlives each service instance. SAVE and EXPAND work on whatever is stored
     * here.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }
    
    /** Saves a playlist to a file.
     * 
     * @param playlist The playlist to save.
     * @param filename The name of the file to save to.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, or a null or empty filename, falls through to ERROR_SAVING.
        if (playlist != null && filename != null && !"".equals(filename)) {
            // Set again here because EXPAND can call this directly. While the status is SAVING,
            // onDestroy leaves the loader running.
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                // Returning skips the error status below. An IOException falls through to it.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The filename may be null here. broadcastError then leaves out that extra.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private void writeStatus(String preference, PlaylistStatus status) {
        String preferencesName = "com.mivorio.dev22397.app142262.Podcast_1607889724_7428a3ca37.PlaylistManager";
        SharedPreferences preferences = getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(preference, status.name());
                // commit() writes synchronously, so readStatus sees the new value as soon as
                // setStatus returns.
                editor.commit();
            }
        }
    }

    public Podcast_1607889724_7428a3ca37_PlaylistManager() {
        // The name is used for the IntentService worker thread.
        super("Podcast_1607889724_7428a3ca37_PlaylistManager");
    }

    /** 
     * Broadcasts an error together with the current status.
     * 
     * @param filename The playlist file name, or null.
     * @param playlistId The playlist ID, or null.
     */
    private void broadcastError(String filename, String playlistId) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev22397.app142262." + "Podcast_1607889724_7428a3ca37.PlaylistManager"
                + ".broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);        
        // Reports the field, so callers must call setStatus before broadcastError.
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        // broadcastManager is set in onCreate. These broadcasts go only to receivers in this app's
        // process.
        broadcastManager.sendBroadcast(intent);
    }

    /** 
     * Broadcasts that a playlist was saved.
     * 
     * @param filename The name of the saved file.
     */
    private void broadcastPlaylistSaved(String filename) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev22397.app142262." + "Podcast_1607889724_7428a3ca37.PlaylistManager"
                + ".broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);        
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Provide access to the currently loaded playlist.
     * 
     * @return the currently loaded playlist, or null if none.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Sets the status and stores it in the shared preferences.
     */
    private void setStatus(PlaylistStatus status) {
        // The field is updated first for onDestroy, then the value is persisted for readStatus.
        this.status = status;
        writeStatus("STATUS", status);
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        // EXPANDING counts as loading.
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        // EXPANDING also counts as saving, so during an expansion both isLoading and isSaving
        // return true.
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /** 
     * The service is created.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before any broadcast. onCreate runs before any intent is delivered.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /** 
     * The service is destroyed.
     */
    @Override
    public void onDestroy() {
        // Cancel any loading still in progress unless a playlist is being saved, and any expansion still in progress.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // CANCEL intents also reach this method, after onStartCommand has already acted on
            // them.
            if (("com.mivorio.dev22397.app142262." + "Podcast_1607889724_7428a3ca37.PlaylistManager" + ".action.LOAD").equals(action)) {
                // Persisted first so isLoading() reports true for the whole load.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME");
                // 86,400,000 ms, which fits in int arithmetic. It applies only when the extra is
                // absent.
                long defaultMaxAgeMillisecs = 24 * 60 * 60 * 1000;
                long maxAgeMilliscs = intent.getLongExtra(
                        "com.mivorio.dev22397.app142262.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        defaultMaxAgeMillisecs);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAgeMilliscs);
                    
                    // Cancellation takes priority over a loaded playlist, which is then discarded
                    // without updating currentPlaylist.
                    if (cancelled || 
                            (loader != null && loader.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            final Intent i = new Intent();
                            i.setAction("com.mivorio.dev22397.app142262." + "Podcast_1607889724_7428a3ca37.PlaylistManager"
                                    + ".broadcast.PLAYLIST_LOADED");
                            i.addCategory(Intent.CATEGORY_DEFAULT);        
                            // Stored before broadcasting so receivers calling getCurrentPlaylist()
                            // see the new playlist.
                            currentPlaylist = playlist;
                            i.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME",
                                    filename);
                            i.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.PLAYLIST_ID",
                                    playlist.id);
                            broadcastManager.sendBroadcast(i);
                        }
                    } else {
                        final Intent i = new Intent();
                        i.setAction("com.mivorio.dev22397.app142262." + "Podcast_1607889724_7428a3ca37.PlaylistManager"
                                + ".broadcast.PLAYLIST_NOT_LOADED");
                        i.addCategory(Intent.CATEGORY_DEFAULT);        
                        // The status says why nothing loaded: STALE, NOT_FOUND, ERROR_LOADING, or
                        // LOADING when the open was cancelled without the flag.
                        i.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.STATUS", status.name());
                        i.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", filename);
                        broadcastManager.sendBroadcast(i);
                    }
                }
            } else if (("com.mivorio.dev22397.app142262." + "Podcast_1607889724_7428a3ca37.PlaylistManager" + ".action.EXPAND").equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // This local shadows the static field, so the field is assigned below by its
                // qualified name.
                Playlist currentPlaylist = getCurrentPlaylist();
                if (currentPlaylist != null) {
                    String playlistId = currentPlaylist.id;
                    // All four IDs are needed. The default 0 is not a valid resource ID, so
                    // getStringArray would throw Resources.NotFoundException.
                    int filesResId = intent.getIntExtra(
                            "com.mivorio.dev22397.app142262.PlaylistManager.extra.FILES_RES_ID", 0); 
                    int titlesResId = intent.getIntExtra(
                            "com.mivorio.dev22397.app142262.PlaylistManager.extra.TITLES_RES_ID", 0); 
                    int descriptionsResId = intent.getIntExtra(
                            "com.mivorio.dev22397.app142262.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0); 
                    int trackTypesResId = intent.getIntExtra(
                            "com.mivorio.dev22397.app142262.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0); 
                    String filename = intent.getStringExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME");
                    // A null or empty filename disables the save.
                    boolean saveAfterExpanding = (filename != null && !"".equals(filename))
                            && intent.getBooleanExtra(
                                    "com.mivorio.dev22397.app142262.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    Playlist playlist = null;
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.id);
                        // Leave playlist as null so savePlaylist() is not called below.
                    } else {
                        if (currentPlaylist != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                // Kept in a field so onStartCommand and onDestroy can cancel it
                                // from the main thread.
                                expander = new Playlist.PlaylistBuilder(currentPlaylist.id, currentPlaylist.title);
                                if (expander != null) {
                                    String[] audioUrls = resources.getStringArray(filesResId);
                                    String[] titles = resources.getStringArray(titlesResId);
                                    String[] descriptions = resources.getStringArray(descriptionsResId);
                                    String[] trackTypes = resources.getStringArray(trackTypesResId);
                                    // The expanded playlist keeps the current playlist's header
                                    // fields.
                                    expander.author = currentPlaylist.author;
                                    expander.imageUrl = currentPlaylist.imageUrl;
                                    expander.description = currentPlaylist.description;
                                    expander.link = currentPlaylist.link;
                                    playlist = expander.addTracks(audioUrls, titles, descriptions, trackTypes).build();
                                }
                            }
                        }
                    }
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // Already reported when the cancel was seen before building.
                    } else if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the expanded playlist before the static field is
                        // replaced below.
                        AudioService.onPlaylistExpanded(playlist);

                        if (playlist != null) {
                            final Intent i = new Intent();
                            i.setAction("com.mivorio.dev22397.app142262." + "Podcast_1607889724_7428a3ca37.PlaylistManager"
                                    + ".broadcast.PLAYLIST_EXPANDED");
                            i.addCategory(Intent.CATEGORY_DEFAULT);        
                            // Qualified because the local variable shadows the static field.
                            Podcast_1607889724_7428a3ca37_PlaylistManager.currentPlaylist = playlist;
                            i.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.PLAYLIST_ID",
                                    playlist.id);
                            broadcastManager.sendBroadcast(i);
                        }
                        // Runs after the EXPANDED broadcast. savePlaylist then moves the status on
                        // to SAVING and then SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (("com.mivorio.dev22397.app142262." + "Podcast_1607889724_7428a3ca37.PlaylistManager" + ".action.SAVE").equals(action)) {
                // Uses the static playlist. If it is null, savePlaylist reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = currentPlaylist;
                String filename = intent.getStringExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);
            } else if (("com.mivorio.dev22397.app142262." + "Podcast_1607889724_7428a3ca37.PlaylistManager" + ".action.CANCEL").equals(action)) {
                // This intent is handled in onStartCommand() but is still put on the queue, so it must be 
                // handled here, but does nothing.
            }
        }
    }
    
    /**
     * Handles a cancel request at once, before it is put on the queue, by cancelling any loading or expansion in
     * progress and stopping the service.
     * 
     * @param intent The {@link Intent} passed to the service.
     * @param flags Integer passed to the service.
     * @param startId The start ID of the service.
     * @return The result returned by {@link IntentService#onStartCommand(Intent, int, int)}.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread, so a CANCEL takes effect at once instead of waiting behind
        // the intent being worked on.
        if (intent != null) {
            final String action = intent.getAction();
            if (("com.mivorio.dev22397.app142262." + "Podcast_1607889724_7428a3ca37.PlaylistManager" + ".action.CANCEL").equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stopping triggers onDestroy, which repeats the cancellation checks.
                stopSelf();
            }
        }
        // Still passed to super, so the CANCEL is queued and handled as a no-op.
        return super.onStartCommand(intent, flags, startId);
    }

}
