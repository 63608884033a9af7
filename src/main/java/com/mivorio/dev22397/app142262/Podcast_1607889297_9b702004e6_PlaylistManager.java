/*
 * Loads, expands and saves a playlist on an IntentService worker thread, recording each step's
 * status in a private SharedPreferences file and reporting outcomes as local broadcasts.
 * onHandleIntent dispatches on the action. Load reads a file through a Playlist.PlaylistLoader and
 * checks its age. Expand builds a new playlist from the static current playlist plus four
 * string-array resources, and can save it afterwards. Save writes the current playlist to a file.
 * The static current playlist is set by the loaded and expanded broadcast helpers and by
 * setCurrentPlaylist, so expand and save rely on an earlier load or expand; cancel requests are
 * handled in onStartCommand on the main thread.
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

public class Podcast_1607889297_9b702004e6_PlaylistManager extends IntentService {

    /**
     * Returned by getActionPrefix.
     */
    private static final String PREFIX = "com.mivorio.dev22397.app142262.Podcast_1607889297_9b702004e6.PlaylistManager.";
    /**
     * Name of the private preferences file that holds the persisted status under the STATUS key.
     */
    private static final String PREFERENCES_NAME = "com.mivorio.dev22397.app142262.Podcast_1607889297_9b702004e6.PlaylistManager";
    private static final String STATUS = "STATUS";

    private static final String ACTION_LOAD = "com.mivorio.dev22397.app142262.Podcast_1607889297_9b702004e6.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.mivorio.dev22397.app142262.Podcast_1607889297_9b702004e6.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.mivorio.dev22397.app142262.Podcast_1607889297_9b702004e6.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.mivorio.dev22397.app142262.Podcast_1607889297_9b702004e6.PlaylistManager.action.CANCEL";

    private static final String BROADCAST_ERROR = "com.mivorio.dev22397.app142262.Podcast_1607889297_9b702004e6.PlaylistManager.broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev22397.app142262.Podcast_1607889297_9b702004e6.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev22397.app142262.Podcast_1607889297_9b702004e6.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev22397.app142262.Podcast_1607889297_9b702004e6.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev22397.app142262.Podcast_1607889297_9b702004e6.PlaylistManager.broadcast.PLAYLIST_SAVED";

    private static final String EXTRA_FILENAME = "com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE = "com.mivorio.dev22397.app142262.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.mivorio.dev22397.app142262.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev22397.app142262.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev22397.app142262.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev22397.app142262.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev22397.app142262.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev22397.app142262.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev22397.app142262.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * 86400000 ms is 24 hours; used only when a load intent has no EXTRA_MAX_AGE extra.
     */
    private static final long DEFAULT_MAX_AGE = 86400000L;

    /**
     * Volatile because onStartCommand and onDestroy read these on the main thread while the worker
     * thread assigns them.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistBuilder expander;

    /**
     * Set to true by a cancel request in onStartCommand; load and expand check it to decide
     * whether to report a cancellation.
     */
    private volatile boolean cancelled;

    /**
     * In-memory copy of the last status passed to setStatus; broadcasts read it for their
     * EXTRA_STATUS value and onDestroy checks it.
     */
    private volatile PlaylistStatus currentStatus = PlaylistStatus.UNKNOWN;

    /**
     * Static, so it outlives a single service instance and is visible to the static accessors
     * below.
     */
    private static Playlist currentPlaylist;

    private LocalBroadcastManager broadcastManager;


    public Podcast_1607889297_9b702004e6_PlaylistManager() {
        super("Podcast_1607889297_9b702004e6_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be ready before onHandleIntent runs, since every outcome path ends in a broadcast.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Passes a max age of 0, which makes loadPlaylist skip its staleness check, so a file of any
     * age is read.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        final Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1607889297_9b702004e6_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE, 0L);
        return intent;
    }

    @Override
    public void onDestroy() {
        // While saving, the loader field holds the loader created by savePlaylist, so it is left
        // alone rather than marked cancelled mid-write.
        if (currentStatus != PlaylistStatus.SAVING && loader != null) {
            if (loader.isPending() || loader.isRunning()) {
                loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
        }
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // The system may hand an IntentService a null intent; there is nothing to process then.
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            // LOADING is recorded first so that any later error or result status overwrites it.
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Falls back to 24 hours when the extra is absent.
            final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE, DEFAULT_MAX_AGE);
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                sendErrorBroadcast(filename, null);
                return;
            }
            final Playlist playlist = loadPlaylist(filename, maxAge);
            // Checked after loading returns, so a cancel that arrived during the load reports
            // CANCELLED_LOADING with an error broadcast even if a playlist was read.
            if (cancelled || (loader != null && loader.isCancelled())
                    || (expander != null && expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                sendErrorBroadcast(filename, null);
                return;
            }
            // A null result means the file was stale, missing or failed to open; the not-loaded
            // broadcast carries the status loadPlaylist set.
            if (playlist != null) {
                sendPlaylistLoadedBroadcast(filename, playlist);
            } else {
                sendPlaylistNotLoadedBroadcast(filename);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // Read once into a local so the whole expansion uses one base even if the static field
            // changes meanwhile.
            final Playlist basePlaylist = currentPlaylist;
            if (basePlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                sendErrorBroadcast(null, null);
                return;
            }
            final String playlistId = basePlaylist.id;
            // Missing ids default to 0; 0 is not a valid resource id, and Resources.getStringArray
            // throws Resources.NotFoundException for it, so callers must supply all four.
            final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // A null or empty filename disables saving.
            final boolean save = filename != null && !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            final Playlist playlist;
            // Checked before building, so a cancel that arrived earlier skips the expansion
            // entirely.
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                sendErrorBroadcast(null, basePlaylist.id);
                return;
            } else {
                playlist = expandPlaylist(basePlaylist, filesResId, titlesResId,
                        descriptionsResId, trackTypesResId);
            }

            // Checked after building because onStartCommand can cancel the builder while addTracks
            // or build is running.
            if (expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                sendErrorBroadcast(null, playlistId);
                return;
            }
            if (playlist != null) {
                // Order matters: status first, then AudioService, then the broadcast, which also
                // replaces the static current playlist, and only then the optional save, which
                // moves the status on to SAVING and SAVED or ERROR_SAVING.
                setStatus(PlaylistStatus.EXPANDED);
                AudioService.onPlaylistExpanded(playlist);
                sendPlaylistExpandedBroadcast(playlist);
                if (save) {
                    savePlaylist(playlist, filename);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                sendErrorBroadcast(null, playlistId);
            }
        } else if (ACTION_SAVE.equals(action)) {
            // Saves whatever the static current playlist holds; a null playlist or empty filename
            // ends in ERROR_SAVING inside savePlaylist.
            setStatus(PlaylistStatus.SAVING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(currentPlaylist, filename);
        } else if (ACTION_CANCEL.equals(action)) {
            // It's already been handled in onStartCommand
        }
    }

    /**
     * Returns a playlist only when the file opens, the loader is neither cancelled nor failed, and
     * the data is fresh enough; every other path returns null with a status recorded, except a
     * plain cancel, which leaves LOADING for onHandleIntent to replace.
     */
    private Playlist loadPlaylist(final String filename, final long maxAge) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader == null) {
            return playlist;
        }

        PlaylistStatus status;
        try {
            // Taken before opening, so time spent in open does not count toward the file's age.
            final long now = System.currentTimeMillis();
            loader.open(this, filename);
            if (loader.isCancelled() || loader.hasFailed()) {
                if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                return playlist;
            }

            // Example: with maxAge 86400000 and a timestamp 90000000 ms before now, age exceeds
            // maxAge and the result is STALE; a timestamp in the future gives a negative age and
            // is also STALE.
            final long age = now - loader.timestamp;
            if (maxAge > 0 && (age < 0 || age > maxAge)) {
                setStatus(PlaylistStatus.STALE);
                return playlist;
            }

            playlist = loader.read(this);
            setStatus(PlaylistStatus.FRESH);
            // AudioService is told before onHandleIntent sends the loaded broadcast.
            AudioService.onPlaylistLoaded(playlist);
            return playlist;
        } catch (FileNotFoundException e) {
            status = PlaylistStatus.NOT_FOUND;
        } catch (IOException e) {
            e.printStackTrace();
            status = PlaylistStatus.ERROR_LOADING;
        }
        setStatus(status);
        return playlist;
    }

    /**
     * Builds a new playlist with the base's id and title, adding tracks from four string arrays
     * passed in the order files, titles, descriptions, track types.
     */
    private Playlist expandPlaylist(final Playlist basePlaylist, final int filesResId,
                                    final int titlesResId, final int descriptionsResId,
                                    final int trackTypesResId) {
        Playlist playlist = null;
        if (basePlaylist == null) {
            return playlist;
        }

        final Resources resources = getResources();
        if (resources == null) {
            return playlist;
        }

        // Stored in the field so a cancel request on the main thread can reach the running
        // builder.
        expander = new Playlist.PlaylistBuilder(basePlaylist.id, basePlaylist.title);
        if (expander == null) {
            return playlist;
        }

        final String[] files = resources.getStringArray(filesResId);
        final String[] titles = resources.getStringArray(titlesResId);
        final String[] descriptions = resources.getStringArray(descriptionsResId);
        final String[] trackTypes = resources.getStringArray(trackTypesResId);
        // Local alias so later steps use this builder even if the field is reassigned.
        final Playlist.PlaylistBuilder builder = expander;
        // Copies the base playlist's link, author, image and description, so the expanded playlist keeps
        // them.
        builder.link = basePlaylist.link;
        builder.author = basePlaylist.author;
        builder.imageUrl = basePlaylist.imageUrl;
        builder.description = basePlaylist.description;
        playlist = builder.addTracks(files, titles, descriptions, trackTypes).build();
        return playlist;
    }

    /**
     * Rejects a null playlist or a null or empty filename with ERROR_SAVING and an error broadcast
     * before touching any file.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendErrorBroadcast(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);
        // Replaces the loader field with one wrapping the playlist; onDestroy's SAVING check keeps
        // this loader from being cancelled.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null) {
            return;
        }
        try {
            loader.save(this, filename);
            // SAVED and the saved broadcast follow only when save returns without an IOException.
            setStatus(PlaylistStatus.SAVED);
            sendPlaylistSavedBroadcast(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendErrorBroadcast(filename, null);
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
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
                // Stops the service, which leads to onDestroy cancelling any pending or running
                // loader and builder.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Reads the persisted status so other components can query it without a service instance;
     * returns UNKNOWN when nothing is stored. valueOf expects one of the enum names written by
     * putStatus.
     */
    static PlaylistStatus getStatus(final ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(STATUS)) {
            status = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Keeps the in-memory and persisted status in step, so getStatus callers see the same value
     * the broadcasts carry.
     */
    private void setStatus(final PlaylistStatus newStatus) {
        currentStatus = newStatus;
        putStatus(STATUS, newStatus);
    }

    private void putStatus(final String name, final PlaylistStatus status) {
        final SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(name, status.name());
                // commit writes synchronously on the worker thread, so the status is stored before
                // the broadcast that follows it is sent.
                editor.commit();
            }
        }
    }

    /**
     * Reports currentStatus, so each caller records its error status with setStatus before calling
     * this.
     */
    private void sendErrorBroadcast(final String filename, final String playlistId) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, currentStatus.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void sendPlaylistLoadedBroadcast(final String filename, final Playlist playlist) {
        if (playlist != null) {
            final Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // A loaded playlist becomes the base for later expand and save requests only here,
            // when the broadcast is sent.
            currentPlaylist = playlist;
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(broadcastIntent);
        }
    }

    private void sendPlaylistNotLoadedBroadcast(final String filename) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, currentStatus.name());
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void sendPlaylistExpandedBroadcast(final Playlist playlist) {
        if (playlist != null) {
            final Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // The expanded playlist replaces the current one, so a later expand builds on this
            // result.
            currentPlaylist = playlist;
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(broadcastIntent);
        }
    }

    private void sendPlaylistSavedBroadcast(final String filename) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Based on the persisted status, not on currentStatus, so it works from any context.
     */
    static boolean isSavingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * True while a load or expansion is recorded as in progress, including when a cancelled load
     * left the status at LOADING.
     */
    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(final ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    public static String getActionPrefix() {
        return PREFIX;
    }
}
