/*
 * Runs playlist load, expand and save requests one at a time on a background worker thread. It
 * reports each outcome as a local broadcast and records a PlaylistStatus in shared preferences so
 * other components can poll progress. A load reads a named file through Playlist.PlaylistLoader
 * and may reject it as stale. An expand rebuilds the current playlist with tracks from four
 * string-array resources and may then save the result. The last loaded or expanded playlist is
 * kept in a static field shared with callers, and a cancel request handled on the main thread
 * flags the running loader and builder.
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

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Podcast_1607888736_c7f36b9906_PlaylistManager extends IntentService {
    /**
     * Preferences file holding only the STATUS key; it persists beyond the service, so readStatus
     * still reports the last phase after the service has stopped.
     */
    private static final String PREFS_NAME = "com.mivorio.dev22397.app142262.Podcast_1607888736_c7f36b9906.PlaylistManager";
    private static final String STATUS = "STATUS";

    /**
     * Shared by every action and broadcast name, and returned by getActionPrefix so other code can
     * match them.
     */
    private static final String PREFIX = "com.mivorio.dev22397.app142262.Podcast_1607888736_c7f36b9906.PlaylistManager.";

    private static final String ACTION_LOAD = PREFIX + "action.LOAD";
    private static final String ACTION_SAVE = PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = PREFIX + "action.CANCEL";
    private static final String ACTION_EXPAND = PREFIX + "action.EXPAND";

    private static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";

    private static final String EXTRA_FILENAME = "com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev22397.app142262.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.mivorio.dev22397.app142262.PlaylistManager.extra.STATUS";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev22397.app142262.PlaylistManager.extra.MAX_AGE_MILLISECS";

    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev22397.app142262.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev22397.app142262.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev22397.app142262.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev22397.app142262.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev22397.app142262.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Static, so the playlist survives between service instances and can be read or replaced
     * through getCurrentPlaylist and setCurrentPlaylist from any code in the process.
     */
    private static Playlist currentPlaylist;
    /**
     * These fields are volatile because onHandleIntent writes them on the worker thread while
     * onStartCommand and onDestroy read them on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistBuilder expander;
    /**
     * Only ever set to true, by a cancel request; once set, every later load or expand handled by
     * this same instance ends as cancelled.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager localBroadcastManager;

    static Intent buildLoadIntent(Context ctx, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, ctx, Podcast_1607888736_c7f36b9906_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A zero maximum age turns off the staleness check in loadPlaylist, so loads started
        // through this intent never end as STALE.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns the read playlist only when the file opened, was neither cancelled nor failed, and
     * passed the age check; on every other path it returns null.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before open, so the age is measured from when the request
                // began rather than after a slow open.
                long now = System.currentTimeMillis();
                loader.open(this, filename);
                // A cancelled or failed load returns null; a failed one sets ERROR_LOADING.
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long age = now - loader.timestamp;
                    // Example with maxAge 3,600,000: a timestamp two hours old gives an age of
                    // 7,200,000, which exceeds the limit and yields STALE; a timestamp ahead of
                    // the clock gives a negative age and is also treated as STALE.
                    if (maxAge > 0L && (age < 0L || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                        return null;
                    }
                    playlist = loader.read(this);
                    setStatus(PlaylistStatus.FRESH);
                    // The audio service is told about the playlist before onHandleIntent
                    // broadcasts the load, and it receives the same object.
                    AudioService.onPlaylistLoaded(playlist);
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException ex) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioex) {
                ioex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    static PlaylistStatus readStatus(ContextWrapper ctx) {
        PlaylistStatus combinedStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(STATUS)) {
            // valueOf throws IllegalArgumentException if the stored string is not a PlaylistStatus
            // constant name; the default argument is never used, because contains has already
            // confirmed the key.
            combinedStatus = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return combinedStatus;
    }

    public  static String getActionPrefix() {
        return PREFIX;
    }

    public Podcast_1607888736_c7f36b9906_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super(Podcast_1607888736_c7f36b9906_PlaylistManager.class.getSimpleName());
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, or a null or empty filename, skips straight to ERROR_SAVING with an
        // error broadcast.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                // Returning here keeps a successful save from falling through to the error lines
                // below.
                return;
            } catch (IOException ioex) {
                ioex.printStackTrace();
            }
        }
        // Reached on rejected input or an IOException from save; filename may be null here, in
        // which case broadcastError leaves it out.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private void setStatus(PlaylistStatus status) {
        this.status = status;
        // commit writes synchronously, so the persisted status matches the field before any
        // broadcast that follows.
        saveStatus(STATUS, status);
    }

    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void saveStatus(String key, PlaylistStatus playlistStatus) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, playlistStatus.name());
                editor.commit();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A running save is left to finish; only a pending or running load or expansion is
        // cancelled when the service is torn down.
        if (status != PlaylistStatus.SAVING &&
                loader != null && (loader.isPending() || loader.isRunning())) {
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
            // Status is set to LOADING before any check, so pollers see the request even if it
            // fails at once.
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // 0 hours = 0 millisecs = 0 always fresh
                // 1 hours = 3.6 million millisecs
                // 6 hours = 21.6 million
                // 12 hours = 43,200,000 millisecs
                final long maxAge = intent.getLongExtra(
                        EXTRA_MAX_AGE_MILLISECS, // 0 always fresh, 
                        24 * 60 * 60 * 1000L); // 24 hours default
                // A missing or empty filename is reported as ERROR_LOADING without touching the
                // file system.
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // Both the service-wide flag and the loader's and builder's own cancel states
                    // are checked, since a cancel can arrive while loadPlaylist is running.
                    if (!cancelled) {
                        if ((loader == null || !loader.isCancelled()) &&
                                (expander == null || !expander.isCancelled())) {
                            if (playlist != null) {
                                if (playlist != null) {
                                    Intent response = new Intent();
                                    response.setAction(BROADCAST_PLAYLIST_LOADED);
                                    response.addCategory(Intent.CATEGORY_DEFAULT);
                                    // currentPlaylist is replaced before sending, so receivers
                                    // that call getCurrentPlaylist find the new list.
                                    currentPlaylist = playlist;
                                    response.putExtra(EXTRA_FILENAME, filename);
                                    response.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                    localBroadcastManager.sendBroadcast(response);
                                }
                            } else {
                                Intent response = new Intent();
                                response.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                                response.addCategory(Intent.CATEGORY_DEFAULT);
                                // Carries the status left by loadPlaylist: STALE, NOT_FOUND or
                                // ERROR_LOADING.
                                response.putExtra(EXTRA_STATUS, status.name());
                                response.putExtra(EXTRA_FILENAME, filename);
                                localBroadcastManager.sendBroadcast(response);
                            }
                        } else {
                            setStatus(PlaylistStatus.CANCELLED_LOADING);
                            broadcastError(filename, null);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // The static playlist is read once, so the rest of this branch works on one object
                // even if setCurrentPlaylist replaces the field meanwhile.
                final Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    final String playlistId = playlist.id;
                    // Each resource id defaults to 0 when its extra is missing; the four arrays
                    // read from these ids are handed to addTracks together.
                    final int resIdFiles = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int resIdTitles = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int resIdDescription = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int resIdTypes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty or missing filename disables the save.
                    final boolean saveAfter = filename != null && !"".equals(filename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist expanded = null;
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                    } else if (playlist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // The builder starts from the current playlist's id and title and
                            // copies its description, author, image URL and link, while the tracks
                            // are added from the resources.
                            expander = new Playlist.PlaylistBuilder(playlist.id, playlist.title);
                            if (expander != null) {
                                String[] files = res.getStringArray(resIdFiles);
                                String[] titles = res.getStringArray(resIdTitles);
                                String[] descriptions = res.getStringArray(resIdDescription);
                                String[] types = res.getStringArray(resIdTypes);
                                expander.description = playlist.description;
                                expander.author = playlist.author;
                                expander.imageUrl = playlist.imageUrl;
                                expander.link = playlist.link;
                                expanded = expander.addTracks(files, titles, descriptions, types).build();
                            }
                        }
                    }
                    // Checked again after building because a cancel can arrive during addTracks or
                    // build; the status test keeps the earlier cancel branch from broadcasting a
                    // second error.
                    if (cancelled || (expander != null && expander.isCancelled())) {
                        if (status != PlaylistStatus.CANCELLED_EXPANDING) {
                            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    } else if (expanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expanded);
                        if (expanded != null) {
                            Intent response = new Intent();
                            response.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            response.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expanded;
                            response.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                            localBroadcastManager.sendBroadcast(response);
                        }
                        // Saving runs after the expanded broadcast, so the persisted status moves
                        // on from EXPANDED to SAVED or ERROR_SAVING.
                        if (saveAfter) {
                            savePlaylist(expanded, filename);
                        }
                    } else {
                        // Reached when resources were unavailable or when building produced no
                        // playlist.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // With no current playlist to expand, the error carries neither a filename nor
                    // an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever playlist was last loaded or expanded; if there is none,
                // savePlaylist reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final Playlist playlist = currentPlaylist;
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // onStartCommand runs on the main thread before the intent is queued, so a cancel
            // takes effect while a load or expansion is still busy on the worker thread instead of
            // waiting behind it.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stops the service after flagging the work; the worker sees the flags at its next
                // check of cancelled or the loader and builder states.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }


    private void broadcastError(String filename, String listId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The current status tells receivers which phase failed, for example CANCELLED_LOADING or
        // ERROR_SAVING.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (listId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, listId);
        }
        localBroadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These checks read the persisted status rather than the instance field, so any component with
     * a context can call them whether or not the service is running.
     */
    static boolean isExpanding(ContextWrapper ctx) {
        return readStatus(ctx) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
}
