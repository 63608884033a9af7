/*
 * Loads, expands and saves one playlist on the IntentService worker thread, and reports each
 * outcome as a local broadcast. onHandleIntent dispatches on the intent action. Load reads a file
 * through PlaylistLoader and checks its age. Expand rebuilds the current playlist with tracks from
 * string-array resources and may then save it. Save writes the current playlist to a file. Every
 * step records a PlaylistStatus both in a volatile field and in private SharedPreferences, so the
 * static queries can read it through any ContextWrapper. A cancel intent is caught in
 * onStartCommand on the main thread, which flags and cancels the loader or builder still in
 * flight.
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
public class Podcast_1607889948_2050ea1c07_PlaylistManager extends IntentService {

    /**
     * Every action and broadcast name is built from this prefix, while the extras use their own
     * fixed prefix, so the two kinds of key never collide.
     */
    public static String getActionPrefix() { return "com.mivorio.dev22397.app142262.Podcast_1607889948_2050ea1c07.PlaylistManager."; }

    private static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
    private static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
    private static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
    private static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";
    /**
     * These broadcasts go out through LocalBroadcastManager, so only receivers registered in this
     * app's process get them.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_ERROR = getActionPrefix() + "broadcast.ERROR";
    private static final String EXTRA_FILENAME = "com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev22397.app142262.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev22397.app142262.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev22397.app142262.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev22397.app142262.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev22397.app142262.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev22397.app142262.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev22397.app142262.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.mivorio.dev22397.app142262.PlaylistManager.extra.STATUS";
    /**
     * The preferences file holds a single entry under STATUS_PREF_KEY: the name of the last
     * PlaylistStatus set.
     */
    private static final String PREFS_NAME = "com.mivorio.dev22397.app142262.Podcast_1607889948_2050ea1c07.PlaylistManager";
    private static final String STATUS_PREF_KEY = "STATUS";
    
    /**
     * Written on the main thread by onStartCommand and read on the worker thread, so it is
     * volatile for the worker to see the change.
     */
    private volatile boolean cancelled;
    /**
     * Mirrors the last value passed to setStatus; the not-loaded and error broadcasts send its
     * name as EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * The builder or loader in use is kept in a field so that the cancel path and onDestroy can
     * reach it from another thread.
     */
    private volatile Playlist.PlaylistBuilder expander;
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Static, so the playlist outlives each service instance; an IntentService is destroyed once
     * its queue drains, and a later expand or save still finds the playlist here.
     */
    private static Playlist currentPlaylist;
    private LocalBroadcastManager broadcastManager;

    public Podcast_1607889948_2050ea1c07_PlaylistManager() {
        super("Podcast_1607889948_2050ea1c07_PlaylistManager");
    }

    /**
     * Creates an intent that loads the playlist from the given file, whatever its age.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        // A max age of 0 makes loadPlaylist skip the freshness check, since any value of 0 or less
        // passes.
        Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1607889948_2050ea1c07_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);
        return intent;
    }

    /**
     * Reads the persisted status rather than the instance field, so callers get an answer even
     * when no service instance exists.
     */
    static boolean isSavingOrExpanding(final ContextWrapper context) {
        PlaylistStatus stat = getStatus(context);
        return ((stat == PlaylistStatus.SAVING) || (stat == PlaylistStatus.EXPANDING));
    }

    static boolean isExpanding(final ContextWrapper context) {
        PlaylistStatus stat = getStatus(context);
        return (stat == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        PlaylistStatus stat = getStatus(context);
        return ((stat == PlaylistStatus.LOADING) || (stat == PlaylistStatus.EXPANDING));
    }

    /**
     * Returns UNKNOWN when the key is absent; a stored string that names no PlaylistStatus
     * constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(final ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if((sp != null) && (sp.contains(STATUS_PREF_KEY))) {
            result = PlaylistStatus.valueOf(sp.getString(STATUS_PREF_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Stops any load or expansion that is still in progress.
     * @see IntentService#onDestroy()
     */
    @Override
    public void onDestroy() {
        // Loading is not cancelled while SAVING because savePlaylist reuses the loader field for
        // the save, and a save is left to finish.
        if((status != PlaylistStatus.SAVING) && (loader != null)
                && (loader.isPending() || loader.isRunning())) {
            cancelLoading();
        }
        if((expander != null) && (expander.isPending() || expander.isRunning())) {
            cancelExpanding();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService calls this on one worker thread, for one intent at a time, in the order
        // they arrived.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                		86400000L);
                // A missing or empty filename ends the load at once: the status becomes
                // ERROR_LOADING and the error broadcast carries no usable filename.
                if ((filename == null) || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendError(filename, null);
                    return;
                }
                Playlist playlist = null;
                playlist = loadPlaylist(filename, maxAge);
                // Both the flag and the objects' own cancel state are checked, because a cancel
                // can land after loadPlaylist returned a result, and that result must then be
                // dropped.
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    // We cancelled it, so don't try and do anything with it
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    sendError(filename, null);
                } else {
                    if (playlist != null) {
                        sendPlaylistLoaded(filename, playlist);
                    } else {
                        // This path covers STALE, NOT_FOUND and ERROR_LOADING; receivers tell them
                        // apart by the status name in the broadcast.
                        sendPlaylistNotLoaded(filename);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                Resources res = null;
                // Expanding needs a playlist set by an earlier load or expand; without one, it
                // reports ERROR_EXPANDING with neither filename nor id.
                Playlist old = getCurrentPlaylist();
                if (old == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendError(null, null);
                    return;
                }
                String oldPlaylistId = old.id;
                // A missing extra defaults to 0, which is not a valid resource id, so
                // getStringArray would throw Resources.NotFoundException.
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A null or empty filename never saves.
                boolean savePlaylist = (filename != null && !"".equals(filename)
                        && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                if (cancelled) {
                    // We cancelled it, so don't try and do anything with it
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendError(null, oldPlaylistId);
                    return;
                } else {
                    if (old != null) {
                        res = getResources();
                        if (res != null) {    
                            // The builder starts from the old playlist's id and title and copies
                            // its author, image URL, description and link. The expanded playlist
                            // keeps the same id, which the error paths report as oldPlaylistId.
                            expander = new Playlist.PlaylistBuilder(old.id, old.title);
                            if (expander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                expander.author = old.author;
                                expander.imageUrl = old.imageUrl;
                                expander.description = old.description;
                                expander.link = old.link;
                                // The four arrays are passed in the order files, titles,
                                // descriptions, track types.
                                playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                }
                // Cancellation is checked before the result, so a playlist built after a cancel is
                // thrown away instead of becoming current.
                if((expander != null) && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendError(null, oldPlaylistId);
                } else if(playlist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // The service is told of the expanded playlist.
                    AudioService.onPlaylistExpanded(playlist);
                    sendPlaylistExpanded(playlist);
                    // Saving comes after the expanded broadcast, so the status moves on from
                    // EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                    if (savePlaylist) {
                        savePlaylist(playlist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendError(null, oldPlaylistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Setting SAVING here lets isSavingOrExpanding report true before savePlaylist
                // runs its checks; the playlist is read from the static field, so it is null if
                // nothing was loaded.
                setStatus(PlaylistStatus.SAVING);
                // Playlist to save should always be the current one.
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
            	// Handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // onStartCommand runs on the main thread before the intent is queued, which lets a
            // cancel reach work that the worker thread is doing now; the cancel intent is still
            // queued by super and does nothing in onHandleIntent.
            if (ACTION_CANCEL.equals(action)) {
                // Runs on the main thread, so the cancel takes effect while a load or expansion is still in progress.
                cancelled = true;
                cancelLoading();
                cancelExpanding();
                // Stopping the service leads to onDestroy, which checks the loader and builder
                // again.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void cancelLoading() {
        if(loader != null) {
            // A load is cancelled here by setting the loader's state directly; loadPlaylist and
            // onHandleIntent then see it through isCancelled.
            loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }
    }

    private void cancelExpanding() {
        if(expander != null) {
            expander.cancel();
        }
    }

    /**
     * Load and return a previously saved playlist
     *
     * @param filename              Filename of playlist to be loaded
     * @param maxAgeInMilliSecs     Maximum age of the file to be 'fresh'; otherwise, it will be stale
     * @return Playlist that was loaded or NULL if not loaded
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeInMilliSecs) {
        Playlist result = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
            	// The time is taken before the file is opened, so the age is measured from the
            	// start of the load.
            	long now = System.currentTimeMillis();
                loader.open(this, filename);
                // If the loader was cancelled or failed, null is returned. A cancel leaves the
                // status as it was, and a failure sets ERROR_LOADING.
                if (!loader.isCancelled() && loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // Example: now = 1,000,000 and timestamp = 900,000 give age 100,000, which is
                    // fresh under the one-day default of 86,400,000. A timestamp later than now
                    // gives a negative age, which is stale unless the max age is 0 or less.
                    long age = now - loader.timestamp;
                    if ((maxAgeInMilliSecs <= 0) || ((age >= 0) && (age <= maxAgeInMilliSecs))) {
                        result = loader.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told only of fresh playlists that were read; stale or
                        // failed loads never reach it.
                        AudioService.onPlaylistLoaded(result);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } 
            } catch (FileNotFoundException fnf) {
                setStatus(PlaylistStatus.NOT_FOUND);
                result = null;
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
                result = null;
            }
        }
        return result;
    }

    private void sendPlaylistLoaded(final String filename, final Playlist playlist) {
        if(playlist != null) {
            Intent playlistLoaded = new Intent();
            playlistLoaded.setAction(BROADCAST_PLAYLIST_LOADED);
            playlistLoaded.addCategory(Intent.CATEGORY_DEFAULT);
            // The current playlist is set before the broadcast is sent, so receivers that call
            // getCurrentPlaylist get the new one.
            setCurrentPlaylist(playlist);
            playlistLoaded.putExtra(EXTRA_FILENAME, filename);
            playlistLoaded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(playlistLoaded);
        }
    }

    private void sendPlaylistExpanded(final Playlist playlist) {
        if(playlist != null) {
            Intent playlistExpanded = new Intent();
            playlistExpanded.setAction(BROADCAST_PLAYLIST_EXPANDED);
            playlistExpanded.addCategory(Intent.CATEGORY_DEFAULT);
            // Replaces the pre-expansion playlist, so a later save or expand works on the expanded
            // version.
            setCurrentPlaylist(playlist);
            playlistExpanded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(playlistExpanded);
        }
    }

    private void sendPlaylistSaved(final String filename) {
        Intent playlistSaved = new Intent();
        playlistSaved.setAction(BROADCAST_PLAYLIST_SAVED);
        playlistSaved.addCategory(Intent.CATEGORY_DEFAULT);
        playlistSaved.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(playlistSaved);
    }

    private void sendPlaylistNotLoaded(final String filename) {
        Intent playlistLoadError = new Intent();
        playlistLoadError.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        playlistLoadError.addCategory(Intent.CATEGORY_DEFAULT);
        // The status is read at send time, so it is the value that loadPlaylist or the cancel path
        // set last.
        playlistLoadError.putExtra(EXTRA_STATUS, status.name());
        playlistLoadError.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(playlistLoadError);
    }

    /**
     * The status always goes out; the filename and playlist id are added only when they are not
     * null, so a receiver must allow for either to be missing.
     */
    private void sendError(final String filename, final String playlistId) {
        Intent error = new Intent();
        error.setAction(BROADCAST_ERROR);
        error.addCategory(Intent.CATEGORY_DEFAULT);
        error.putExtra(EXTRA_STATUS, status.name());
        if(filename != null) {
            error.putExtra(EXTRA_FILENAME, filename);
        }
        if(playlistId != null) {
            error.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(error);
    }

    /**
     * Save a Playlist to permanent storage with the given filename.
     *
     * @param playlist Playlist to save
     * @param filename Filename to save to
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        // A null playlist happens when save runs before anything was loaded or expanded; an empty
        // filename is refused in the same way.
        if ((playlist == null) || (filename == null) || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Replacing the loader field with a save-mode loader is why onDestroy skips
            // cancelLoading while the status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                sendPlaylistSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                sendError(filename, null);
            }
        }
    }

    /**
     * Every status change goes through here, so the field and the stored preference always receive
     * the same value.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        saveStatus(STATUS_PREF_KEY, status);
    }

    private void saveStatus(final String key, final PlaylistStatus status) {
        SharedPreferences sp = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so getStatus sees the new value as soon as
                // setStatus returns, even from another context.
                editor.commit();
            }
        }
    }

    /**
     * Plain static access with no locking; every service instance and caller shares this one
     * reference.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(final Playlist currentPlaylist) {
        Podcast_1607889948_2050ea1c07_PlaylistManager.currentPlaylist = currentPlaylist;
    }
}
