/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * while cancel requests are caught earlier in onStartCommand on the main thread. Each step records
 * a PlaylistStatus both in the volatile status field and in a private shared preferences file, so
 * the static getStatus and is* helpers can read it from other components without a service
 * instance. Outcomes go out as local broadcasts. The loaded or expanded playlist is kept in the
 * static currentPlaylist, which expand and save requests read, so a load or setCurrentPlaylist
 * call must come before them.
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

import static com.mivorio.dev22397.app142262.PlaylistStatus.*;

//
// A worker service for maintaining playlists.  Loads and saves playlists, and
// expands playlists from resource arrays to a full playlist object.
//
public class Podcast_1607889362_ab282af173_PlaylistManager extends IntentService {

    /**
     * Written on the worker thread and read by onDestroy on the main thread, hence volatile;
     * broadcastError and the not-loaded broadcast copy its name into the STATUS extra.
     */
    private volatile
    PlaylistStatus status = UNKNOWN;
    /**
     * The most recent loader created by loadPlaylist or savePlaylist, kept so onStartCommand and
     * onDestroy can mark it CANCELLED from the main thread while it works.
     */
    private volatile
    Playlist.PlaylistLoader loader;
    /**
     * The builder for the expand request in progress, kept so a cancel or onDestroy can call
     * cancel() on it.
     */
    private volatile
    Playlist.PlaylistBuilder expander;
    /**
     * Set only by a cancel request in onStartCommand; the load branch checks it after loading and
     * the expand branch checks it before building.
     */
    private volatile
    boolean cancelled;

    /**
     * Static, so a playlist loaded by one service instance is still there for expand and save
     * requests handled by a later instance in the same process.
     */
    private static Playlist currentPlaylist;

    /**
     * Assigned in onCreate and used for every broadcast, so it is non-null by the time
     * onHandleIntent runs.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Preference key under which setStatus stores the enum's name().
     */
    private static final String KEY_STATUS = "STATUS";

    /**
     * Intent actions: onHandleIntent dispatches on load, expand and save, and onStartCommand acts
     * on cancel.
     */
    private static final String ACTION_LOAD_ = "com.mivorio.dev22397.app142262.Podcast_1607889362_ab282af173.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND_ = "com.mivorio.dev22397.app142262.Podcast_1607889362_ab282af173.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE_ = "com.mivorio.dev22397.app142262.Podcast_1607889362_ab282af173.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL_ = "com.mivorio.dev22397.app142262.Podcast_1607889362_ab282af173.PlaylistManager.action.CANCEL";

    /**
     * Broadcast actions sent through the LocalBroadcastManager, so only receivers in this app
     * process see them.
     */
    private static final String PLAYLIST_LOADED_BROADCAST_ACTION_ = "com.mivorio.dev22397.app142262.Podcast_1607889362_ab282af173.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String PLAYLIST_NOT_LOADED_BROADCAST_ACTION_ = "com.mivorio.dev22397.app142262.Podcast_1607889362_ab282af173.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String PLAYLIST_EXPANDED_BROADCAST_ACTION_ = "com.mivorio.dev22397.app142262.Podcast_1607889362_ab282af173.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String PLAYLIST_SAVED_BROADCAST_ACTION_ = "com.mivorio.dev22397.app142262.Podcast_1607889362_ab282af173.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String PLAYLIST_ERROR_BROADCAST_ACTION_ = "com.mivorio.dev22397.app142262.Podcast_1607889362_ab282af173.PlaylistManager.broadcast.ERROR";

    /**
     * Extra keys shared by incoming request intents and outgoing broadcasts.
     */
    private static final String PLAYLIST_MANAGER_FILENAME_EXTRA = "com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME";
    private static final String PLAYLIST_MANAGER_MAX_AGE_MILLISECS_EXTRA = "com.mivorio.dev22397.app142262.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String PLAYLIST_MANAGER_STATUS_EXTRA = "com.mivorio.dev22397.app142262.PlaylistManager.extra.STATUS";
    private static final String PLAYLIST_MANAGER_PLAYLIST_ID_EXTRA = "com.mivorio.dev22397.app142262.PlaylistManager.extra.PLAYLIST_ID";
    private static final String PLAYLIST_MANAGER_FILES_RES_ID_EXTRA = "com.mivorio.dev22397.app142262.PlaylistManager.extra.FILES_RES_ID";
    private static final String PLAYLIST_MANAGER_TITLES_RES_ID_EXTRA = "com.mivorio.dev22397.app142262.PlaylistManager.extra.TITLES_RES_ID";
    private static final String PLAYLIST_MANAGER_DESCRIPTIONS_RES_ID_EXTRA = "com.mivorio.dev22397.app142262.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String PLAYLIST_MANAGER_TRACK_TYPES_RES_ID_EXTRA = "com.mivorio.dev22397.app142262.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String PLAYLIST_MANAGER_SAVE_AFTER_EXPANDING_EXTRA = "com.mivorio.dev22397.app142262.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * The prefix ends with a dot; getStatus and saveStatus drop that last character and use the
     * rest as the preferences file name.
     */
    public static String getActionPrefix() {
        return "com.mivorio.dev22397.app142262.Podcast_1607889362_ab282af173.PlaylistManager.";
    }

    /*
     * Creates an intent, with the given context and filename, to load a saved playlist.
     */
    static Intent createLoadIntent(Context context, String filename) {
        // The explicit component makes the intent start this service class directly.
        Intent intent = new Intent(ACTION_LOAD_, null, context, Podcast_1607889362_ab282af173_PlaylistManager.class);
        intent.putExtra(PLAYLIST_MANAGER_FILENAME_EXTRA, filename);
        // With 0 here, onHandleIntent's one-day default for a missing extra never applies to
        // intents built by this method.
        intent.putExtra(PLAYLIST_MANAGER_MAX_AGE_MILLISECS_EXTRA, 0L);  // By default, always load
        return intent;
    }

    /*
     * Private utility method to load a saved playlist.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        // Stays null unless the file opened, was not cancelled or failed, and passed the age
        // check.
        Playlist playlist = null;
        // Stored in the field rather than a local so a cancel request can reach it during open and
        // read.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            PlaylistStatus errorStatus = null;
            try {
                // The current time is taken before open, so the age is measured from when the load
                // began.
                long now = System.currentTimeMillis();
                loader.open(this, filename);
                // A cancelled load that did not throw sets no status here, so the caller's
                // LOADING remains. A failed one is ERROR_LOADING.
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // Example: now = 1,000,000 and timestamp = 900,000 give age = 100,000 ms,
                    // within a one-day limit of 86,400,000, so the playlist is read and marked
                    // FRESH.
                    long age = (now - loader.timestamp);
                    // A limit of zero or less skips the age test; with a positive limit, a
                    // negative age (timestamp later than now) falls through to STALE.
                    if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
                        playlist = loader.read(this);
                        setStatus(FRESH);
                        // Update the audio service with info on the playlist
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        // A stale file is not read, so null is returned and onHandleIntent sends
                        // the not-loaded broadcast with STALE.
                        setStatus(STALE);
                    }
                } else if (loader.hasFailed()) {
                    errorStatus = ERROR_LOADING;
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException extends IOException, so it must be caught first to report
                // NOT_FOUND instead of ERROR_LOADING.
                errorStatus = NOT_FOUND;
            } catch (IOException e) {
                e.printStackTrace();
                errorStatus = ERROR_LOADING;
            }
            // The catch blocks and the failed-loader branch only pick an error status; it is
            // written once here.
            if (errorStatus != null) {
                setStatus(errorStatus);
            }
        }
        return playlist;
    }

    public Podcast_1607889362_ab282af173_PlaylistManager() {
        // The name is given to the IntentService worker thread.
        super("Podcast_1607889362_ab282af173_PlaylistManager");
    }

    /*
     * Gets the last status saved by the playlist manager.
     */
    static PlaylistStatus getStatus(final ContextWrapper context) {
        PlaylistStatus allStatus;
        allStatus = UNKNOWN;
        // Same file that saveStatus writes: the action prefix without its trailing dot.
        SharedPreferences p = context.getSharedPreferences(getActionPrefix().substring(0, getActionPrefix().length() - 1),  Context.MODE_PRIVATE);
        if (p != null && p.contains(KEY_STATUS)) {
            // saveStatus stores name(), so valueOf turns it back into the enum; the default is not
            // used because contains() was checked.
            allStatus = PlaylistStatus.valueOf(p.getString(KEY_STATUS, UNKNOWN.name()));
        }
        return allStatus;
    }

    /*
     * Private utility method to save a playlist.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // Guards both direct save requests, where currentPlaylist may still be null, and saves
        // after expanding; a null filename is left out of the error broadcast.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(SAVING);
        // Replaces any earlier loader in the field, and onDestroy leaves this one alone because
        // status is SAVING.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader != null) {
            try {
                loader.save(this, filename);
                // SAVED is stored before the broadcast, so a receiver calling getStatus sees it.
                setStatus(SAVED);
                broadcastPlaylistSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    private void setStatus(PlaylistStatus newStatus) {
        // The field is set first, so broadcasts built afterwards read the new status.
        status = newStatus;
        saveStatus(KEY_STATUS, newStatus);
    }

    /*
     * Saves a status setting in shared preferences.
     */
    private void saveStatus(String key, PlaylistStatus newStatus) {
        SharedPreferences p = getSharedPreferences(getActionPrefix().substring(0, getActionPrefix().length() - 1),  Context.MODE_PRIVATE);
        if (p != null) {
            SharedPreferences.Editor e = p.edit();
            if (e != null) {
                e.putString(key, newStatus.name());
                // commit() writes synchronously, so once setStatus returns, getStatus in another
                // component sees the new value.
                e.commit();
            }
        }
    }

    /*
     * Private utility routine to broadcast an error message.
     */
    private void broadcastError(String filename, String playlistID) {
        // Send a broadcast error
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(PLAYLIST_ERROR_BROADCAST_ACTION_);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers tell error causes apart by this status name, such as ERROR_SAVING,
        // CANCELLED_LOADING or ERROR_EXPANDING.
        broadcastIntent.putExtra(PLAYLIST_MANAGER_STATUS_EXTRA, status.name());
        // Filename and playlist id are added only when known; expand errors pass a null filename
        // and load errors a null id.
        if (filename != null) {
            broadcastIntent.putExtra(PLAYLIST_MANAGER_FILENAME_EXTRA, filename);
        }
        if (playlistID != null) {
            broadcastIntent.putExtra(PLAYLIST_MANAGER_PLAYLIST_ID_EXTRA, playlistID);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /*
     * Private utility method to broadcast a message indicating a playlist is saved.
     */
    private void broadcastPlaylistSaved(String filename) {
        // Send a broadcast success
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(PLAYLIST_SAVED_BROADCAST_ACTION_);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(PLAYLIST_MANAGER_FILENAME_EXTRA, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    static Playlist getCurrentPlaylist() {
        // Null until a load, expand or setCurrentPlaylist call has stored a playlist.
        return currentPlaylist;
    }

    /*
     * Sets the current playlist from within this package.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /*
     * Returns true if this playlist manager is currently expanding a playlist; false, otherwise.
     */
    static boolean isExpanding(final ContextWrapper activity) {
        // These helpers read the stored preference rather than the field, so they work from any
        // component holding a ContextWrapper.
        PlaylistStatus playlistStatus = getStatus(activity);
        return (playlistStatus == EXPANDING);
    }

    /*
     * Returns true if this playlist manager is currently loading or expanding a playlist; false, otherwise.
     */
    static boolean isLoadingOrExpanding(final ContextWrapper activity) {
        PlaylistStatus playlistStatus = getStatus(activity);
        return (playlistStatus == LOADING || playlistStatus == EXPANDING);
    }

    /*
     * Returns true if this playlist manager is currently saving or expanding a playlist;
     * false, otherwise.
     */
    static boolean isSavingOrExpanding(final ContextWrapper activity) {
        PlaylistStatus playlistStatus = getStatus(activity);
        return (playlistStatus == SAVING || playlistStatus == EXPANDING);
    }

    @Override
    public void onCreate() {
        // The superclass must run first to start the IntentService worker thread.
        super.onCreate();
        // Use the LocalBroadcastManager to send the message so that our receivers can get
        // the message.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Clean-up resources.  Cancel any load or expansion still in progress.
        if (status != SAVING) {
            // Only a loader still pending or running is marked, and the save path is excluded, so
            // a completed result or a file write is not disturbed.
            if (loader != null && (loader.isPending() || loader.isRunning())) {
                // Cancel loading if it is in progress; only cancel it if it has
                // not already completed.
                loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
        }
        if (expander != null &&
                (expander.isPending() || expander.isRunning())) {
            // The expander is cancelled whatever the status, including during a save after
            // expanding.
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the worker thread, one queued intent at a time, so at most one load, expand or
        // save is in progress.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD_.equals(action)) {
                // LOADING is stored before the filename is checked, so observers see the request
                // as started at once.
                setStatus(LOADING);
                // Now, pick up the load parameters; the max age defaults to one day.
                final String filename = intent.getStringExtra(PLAYLIST_MANAGER_FILENAME_EXTRA);
                // A missing extra means a one-day limit (24 × 60 × 60 × 1000 = 86,400,000 ms).
                long maxAge = intent.getLongExtra(PLAYLIST_MANAGER_MAX_AGE_MILLISECS_EXTRA, 86400000L);
                if (filename == null || "".equals(filename)) {
                    setStatus(ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // Try to open and deserialize this playlist data
                Playlist playlist = loadPlaylist(filename, maxAge);
                // Cancellation wins over the result: even a playlist that loaded fully is dropped
                // and CANCELLED_LOADING is reported.
                if (cancelled ||
                        (loader != null && loader.isCancelled()) ||
                        (expander != null && expander.isCancelled())) {
                    setStatus(CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (playlist != null) {
                    // Send a broadcast success
                    if (playlist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(PLAYLIST_LOADED_BROADCAST_ACTION_);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Saved the newly-loaded playlist
                        currentPlaylist = playlist;
                        broadcastIntent.putExtra(PLAYLIST_MANAGER_FILENAME_EXTRA, filename);
                        broadcastIntent.putExtra(PLAYLIST_MANAGER_PLAYLIST_ID_EXTRA, playlist.id);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                } else {
                    // Send a broadcast failure
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(PLAYLIST_NOT_LOADED_BROADCAST_ACTION_);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status here is STALE, NOT_FOUND or ERROR_LOADING from loadPlaylist.
                    broadcastIntent.putExtra(PLAYLIST_MANAGER_STATUS_EXTRA, status.name());
                    broadcastIntent.putExtra(PLAYLIST_MANAGER_FILENAME_EXTRA, filename);
                    broadcastManager.sendBroadcast(broadcastIntent);
                }
            } else if (ACTION_EXPAND_.equals(action)) {
                setStatus(EXPANDING);
                // Expansion works on whatever playlist was loaded or set before; it needs no file.
                Playlist playlist = currentPlaylist;
                if (playlist == null) {
                    setStatus(ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                String playlistID = playlist.id;
                // Each resource id falls back to 0 when its extra is absent.
                int filesResID = intent.getIntExtra(PLAYLIST_MANAGER_FILES_RES_ID_EXTRA, 0);
                int titlesResID = intent.getIntExtra(PLAYLIST_MANAGER_TITLES_RES_ID_EXTRA, 0);
                int descriptionsResID = intent.getIntExtra(PLAYLIST_MANAGER_DESCRIPTIONS_RES_ID_EXTRA, 0);
                int trackTypesResID = intent.getIntExtra(PLAYLIST_MANAGER_TRACK_TYPES_RES_ID_EXTRA, 0);
                String saveFilename = intent.getStringExtra(PLAYLIST_MANAGER_FILENAME_EXTRA);
                // A missing or empty filename disables saving.
                boolean saveAfterExpanding = saveFilename != null && (!"".equals(saveFilename)) && intent.getBooleanExtra(PLAYLIST_MANAGER_SAVE_AFTER_EXPANDING_EXTRA, false);
                Playlist expandedPlaylist = null;
                // Here the flag is checked before any work, unlike the load path, which checks it
                // afterwards.
                if (cancelled) {
                    setStatus(CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                } else {
                    Resources resources = getResources();
                    if (resources != null) {
                        // The builder starts from the id and title; the other metadata is copied
                        // from the current playlist below.
                        expander = new Playlist.PlaylistBuilder(playlist.id, playlist.title);
                        if (expander != null) {
                            String[] files = resources.getStringArray(filesResID);
                            String[] titles = resources.getStringArray(titlesResID);
                            String[] descriptions = resources.getStringArray(descriptionsResID);
                            String[] trackTypes = resources.getStringArray(trackTypesResID);
                            expander.author = playlist.author;
                            // Copy the remaining playlist fields to the builder.
                            expander.imageUrl = playlist.imageUrl;
                            expander.description = playlist.description;
                            expander.link = playlist.link;
                            // Expand the playlist with specified audio resources.
                            expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                // The checks run in order: an already-reported cancel, then a cancelled builder,
                // then a result, and anything else is an error.
                if (status == CANCELLED_EXPANDING) {
                    // The cancellation was already reported above.
                } else if (expander != null && expander.isCancelled()) {
                    setStatus(CANCELLED_EXPANDING);
                    broadcastError(null, playlistID);
                } else if (expandedPlaylist != null) {
                    // Order matters: status, audio service, currentPlaylist, then the broadcast,
                    // so receivers see the expanded playlist as current.
                    setStatus(EXPANDED);
                    // Update the audio service
                    AudioService.onPlaylistExpanded(expandedPlaylist);
                    // Saved the newly-expanded playlist
                    currentPlaylist = expandedPlaylist;
                    // Send a broadcast success
                    if (expandedPlaylist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(PLAYLIST_EXPANDED_BROADCAST_ACTION_);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra(PLAYLIST_MANAGER_PLAYLIST_ID_EXTRA, expandedPlaylist.id);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                    // Are we set to save the playlist?
                    if (saveAfterExpanding) {
                        // A save moves the status on to SAVING and then SAVED or ERROR_SAVING, so
                        // EXPANDED does not stay stored.
                        savePlaylist(expandedPlaylist, saveFilename);
                    }
                } else {
                    // Reached when getResources() returned null or build() returned null without a
                    // cancel.
                    setStatus(ERROR_EXPANDING);
                    broadcastError(null, playlistID);
                }
            } else if (ACTION_SAVE_.equals(action)) {
                setStatus(SAVING);
                // A null currentPlaylist or missing filename makes savePlaylist store ERROR_SAVING
                // and broadcast an error.
                savePlaylist(currentPlaylist, intent.getStringExtra(PLAYLIST_MANAGER_FILENAME_EXTRA));
            } else if (ACTION_CANCEL_.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand (Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            // onStartCommand runs on the main thread before the intent is queued, so a cancel
            // takes effect at once instead of waiting behind the request being handled.
            if (ACTION_CANCEL_.equals(action)) {
                // Set the cancelled flag
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stops the service; the loader and expander are already flagged so the worker
                // stops early where they check those flags.
                stopSelf();
            }
        }

        // The superclass queues every intent, cancel included, for onHandleIntent, which does
        // nothing for cancel.
        return super.onStartCommand(intent, flags, startId);
    }

}
