/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome through LocalBroadcastManager. A load reads a file through
 * Playlist.PlaylistLoader and can reject it as too old. An expand builds a new playlist from the
 * static current playlist plus four string-array resources, and can then save it. A save writes
 * the current playlist. Every status change is also persisted to SharedPreferences, so the static
 * query methods work from any context. A cancel request is handled on the main thread in
 * onStartCommand, which flags the loader and builder that the worker checks after each step.
 */
package com.mivorio.dev22397.app142262;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast_1607888422_bc656e49c4_PlaylistManager extends IntentService {
    /**
     * Shared by all instances and read by EXPAND and SAVE. It is replaced only by the loaded and
     * expanded broadcasts or by setCurrentPlaylist, so an EXPAND needs a prior successful load or
     * an explicit set.
     */
    private static Playlist currentPlaylist;

    /**
     * Volatile because onStartCommand writes it on the main thread while onHandleIntent reads it
     * on the worker thread.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the persisted status; the not-loaded and error broadcasts read it for
     * EXTRA_STATUS, so setStatus must run before they are sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Serves both loads and saves and is replaced by each one; onStartCommand and onDestroy reach
     * the running operation through it.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistBuilder expander;

    private LocalBroadcastManager broadcastManager;

    /**
     * Names the SharedPreferences file, and through PREFIX it namespaces the action and broadcast
     * strings, while extras use the separate EXTRA_PREFIX.
     */
    private final static String PREFS_NAME = "com.mivorio.dev22397.app142262" + "." + "Podcast_1607888422_bc656e49c4" + "." + "PlaylistManager";
    private final static String PREFIX = PREFS_NAME + ".";
    private final static String EXTRA_PREFIX = "com.mivorio.dev22397.app142262" + "." + "PlaylistManager" + ".";

    public final static String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    public final static String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    public final static String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    public final static String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    public final static String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    public final static String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    public final static String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    public final static String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    public final static String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";

    private final static String ACTION_EXPAND =  PREFIX + "action.EXPAND";
    private final static String ACTION_LOAD =  PREFIX + "action.LOAD";
    private final static String ACTION_SAVE =  PREFIX + "action.SAVE";
    private final static String ACTION_CANCEL =  PREFIX + "action.CANCEL";

    private final static String BROADCAST_PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
    private final static String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private final static String BROADCAST_PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private final static String BROADCAST_PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";
    private final static String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";
    
	/**
	 * Exposes the namespace shared by the private action and broadcast constants.
	 */
	public static String getPrefix()
	{
		return PREFIX;
	}

    public Podcast_1607888422_bc656e49c4_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Podcast_1607888422_bc656e49c4_PlaylistManager");
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Created here because onHandleIntent, which sends every broadcast, only runs after
        // onCreate.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // Cancel a pending or running load unless a save is in progress
        if (status != PlaylistStatus.SAVING &&
            loader != null)
        {
            // Only unfinished loads are flagged; a completed loader is left untouched.
            if (loader.isPending() || loader.isRunning())
            {
                loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
        }

        if (expander != null)
        {
            if (expander.isPending() || expander.isRunning())
            {
                expander.cancel();
            }
        }
        
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // This runs on the main thread before the intent is queued, so a cancel reaches work
        // already running instead of waiting behind it in the queue.
        if (intent != null)
        {
            final String action = intent.getAction();

            if (ACTION_CANCEL.equals(action))
            {
                cancelled = true;
                if (loader != null)
                {
                    loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }

                if (expander != null)
                {
                    expander.cancel();
                }

                stopSelf();
            }
        }

        // The cancel intent is still passed on and queued, but onHandleIntent has no branch for
        // it, so it does nothing there.
        return super.onStartCommand(intent, flags, startId);
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra, files older than 24 hours (86,400,000 ms) are rejected;
                // createLoadIntent passes 0 to turn the age check off.
                long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);

                if (filename == null || "".equals(filename))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);

                // Checked after loadPlaylist returns, because a cancel can arrive while it runs; a
                // cancelled result is reported as an error even if a playlist was read.
                if (cancelled ||
                    (loader != null && loader.isCancelled()) ||
                    (expander != null && expander.isCancelled()))
                {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                }
                else
                {
                    if (playlist != null)
                    {
                        // Besides broadcasting, this stores the playlist as currentPlaylist.
                        broadcastPlaylistLoaded(filename, playlist);
                    }
                    else
                    {
                        // Carries whatever status loadPlaylist left: STALE, NOT_FOUND or
                        // ERROR_LOADING, which is also set when the loader reported an error.
                        if (status == PlaylistStatus.LOADING)
                        {
                            setStatus(PlaylistStatus.ERROR_LOADING);
                        }
                        broadcastPlaylistNotLoaded(filename, playlist);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // A local snapshot, so a concurrent setCurrentPlaylist cannot change the playlist
                // partway through this expansion.
                Playlist playlist = currentPlaylist;

                if (playlist == null)
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                // Kept for the error broadcasts sent after the builder runs.
                String playlistID = playlist.id;

                // All four ids must be supplied: the default 0 is not a resource id, and
                // getStringArray throws Resources.NotFoundException for an unknown id, which
                // nothing here catches.
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saving follows only when a non-empty filename is given and the flag is true;
                // otherwise the expanded playlist just replaces the current one.
                final boolean saveAfterExpanding = filename != null && !"".equals(filename) &&
                                    intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                Playlist newPlaylist = null;
                // If this task is cancelled before we can create the playlist builder,
                // just broadcast the fact that the builder was cancelled
                if (cancelled)
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    return;
                }
                else
                {
                    Resources resources = this.getResources();
                    if (resources != null)
                    {
                        // Stored in the field so a cancel or onDestroy can stop the build; it
                        // keeps the original playlist's id and title.
                        expander = new Playlist.PlaylistBuilder(playlist.id, playlist.title);

                        if (expander != null)
                        {
                            String[] filesFromId = resources.getStringArray(filesResId);
                            String[] titlesFromId = resources.getStringArray(titlesResId);
                            String[] descriptionsFromId = resources.getStringArray(descriptionsResId);
                            String[] trackTypesFromId = resources.getStringArray(trackTypesResId);

                            // Copy the original playlist's details into the builder
                            expander.author = playlist.author;
                            expander.imageUrl = playlist.imageUrl;
                            expander.description = playlist.description;
                            expander.link = playlist.link;

                            newPlaylist = expander.addTracks(filesFromId, titlesFromId, descriptionsFromId, trackTypesFromId).build();
                        }
                    }
                }

                // A cancel wins over a built result, so a playlist finished after a cancel is
                // discarded.
                if (expander != null && expander.isCancelled())
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistID);
                }
                else if (newPlaylist != null)
                {
                    setStatus(PlaylistStatus.EXPANDED);
                    // The audio service gets the new playlist before listeners are told about it.
                    AudioService.onPlaylistExpanded(newPlaylist);
                    // Send a broadcast to notify of the playlist update
                    broadcastPlaylistExpanded(newPlaylist);
                    if (saveAfterExpanding)
                    {
                        // savePlaylist moves the status on from EXPANDED to SAVED or ERROR_SAVING
                        // and sends its own broadcast.
                        savePlaylist(newPlaylist, filename);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistID);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // If the current playlist or filename is missing, savePlaylist replaces this
                // SAVING status with ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            }
        }
    }

    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs)
    {
        // This local shadows the field and is set only by the catch blocks, so the field is
        // updated once, after the try block.
        PlaylistStatus status = null;
        // Assigned to the field before opening the file, so a cancel arriving during open or read
        // can reach it.
        loader = new Playlist.PlaylistLoader();

        if (loader != null) {
            try {
                Playlist tempPlaylist = null;
                long now = System.currentTimeMillis();

                loader.open(this, filename);

                // A cancelled or failed open returns null without changing the status;
                // onHandleIntent then decides between CANCELLED_LOADING and ERROR_LOADING.
                if (loader.isCancelled() || loader.hasFailed()) {
                    tempPlaylist = null;
                } else {
                    long filestamp = loader.timestamp;
                    long age = now - filestamp;
                    // For example, with the default limit of 86,400,000 ms, a file stamped
                    // 90,000,000 ms ago is STALE. A timestamp in the future gives a negative age
                    // and also counts as stale. A limit of 0 or less skips the check.
                    if (maxAgeMilliSecs > 0 && (age < 0 || age > maxAgeMilliSecs)) {
                        setStatus(PlaylistStatus.STALE);

                        tempPlaylist = null;
                    } else {
                        tempPlaylist = loader.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        // The audio service is told on every successful read, even if the result
                        // is later discarded as cancelled.
                        AudioService.onPlaylistLoaded(tempPlaylist);
                    }
                }

                return tempPlaylist;
            } catch (FileNotFoundException e) {
                status = PlaylistStatus.NOT_FOUND;
            } catch (IOException e) {
                e.printStackTrace();
                status = PlaylistStatus.ERROR_LOADING;
            }
        }

        // Reached only from a catch block, since the try block always returns.
        if (status != null)
        {
            setStatus(status);
        }

        return null;
    }

    private void savePlaylist(Playlist playlist, String filename)
    {
        if (playlist == null || filename == null || "".equals(filename))
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);

        // Replaces any earlier loader; because the status is now SAVING, onDestroy will not flag
        // this one as cancelled.
        loader = new Playlist.PlaylistLoader(playlist);

        if (loader == null)
        {
            return;
        }

        try {
            loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();

            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Reads the persisted value rather than the instance field, so it works with no service
     * instance running; it falls back to UNKNOWN when nothing has been stored.
     */
    static PlaylistStatus getStatus(ContextWrapper context)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        android.content.SharedPreferences prefs =
                context.getSharedPreferences(PREFS_NAME, android.content.Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS"))
        {
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    private void setStatus(PlaylistStatus status)
    {
        this.status = status;
        // Persisted on every change so the static isLoading and isSaving style checks see the
        // latest state.
        saveStatus("STATUS", status);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        android.content.SharedPreferences prefs =
                this.getSharedPreferences(PREFS_NAME, android.content.Context.MODE_PRIVATE);
        if (prefs != null) {
            android.content.SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the new status is stored before the broadcast
                // that follows it.
                editor.commit();
            }
        }
    }

    private void broadcastPlaylistLoaded(String filename, Playlist playlist)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // Loaded playlists become the current playlist only here, as the broadcast is sent.
        if (playlist != null)
        {
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        }

        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistNotLoaded(String filename, Playlist playlist)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // Carries STALE, NOT_FOUND or ERROR_LOADING as left by loadPlaylist.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(Playlist playlist)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        if (playlist != null)
        {
            // The expanded playlist replaces the current one, so the next EXPAND or SAVE works
            // from it.
            currentPlaylist = playlist;

            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        }

        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistSaved(String filename)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastError(String filename, String playlistId)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // Receivers tell error kinds apart by this status, since the filename and id are attached
        // only when known.
        intent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null)
        {
            intent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null)
        {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Max age 0 disables the staleness check, so any existing file is accepted.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1607888422_bc656e49c4_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);

        return intent;
    }

    static boolean isExpanding(ContextWrapper context)
    {
        // Based on the persisted status, which stays EXPANDING if the process dies mid-expansion.
        return (getStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = getStatus(context);

        // True while either operation that can be cancelled through the loader or builder is in
        // progress.
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = getStatus(context);

        // Reads the persisted status once, so both comparisons test the same value.
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }
}
