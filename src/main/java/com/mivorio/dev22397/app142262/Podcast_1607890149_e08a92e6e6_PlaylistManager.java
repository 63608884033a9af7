/*
 * An IntentService that loads, expands and saves a podcast playlist on its worker thread and
 * reports each outcome as a local broadcast. Each status change is written to shared preferences,
 * so other components can query it through readStatus and its helpers without reaching the service
 * instance. A load keeps its result in a static current playlist. An expand reads that playlist,
 * builds a new one with tracks taken from four resource string arrays, replaces it and may then
 * save it. A cancel arrives on the main thread through onStartCommand and marks volatile fields
 * and the active loader or builder, so the worker thread can notice it.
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
 * As an IntentService, intents are handled one at a time on a single worker thread, but
 * onStartCommand still runs on the main thread first, which is what lets a cancel reach a job
 * already running.
 */
public class Podcast_1607890149_e08a92e6e6_PlaylistManager extends IntentService {

    // Shared preferences
    private static final String PREFS_NAME = "com.mivorio.dev22397.app142262.Podcast_1607890149_e08a92e6e6.PlaylistManager";
    /**
     * The status preference below is stored under the bare STATUS key, not under this prefix.
     */
    private static final String KEY_PREFIX = PREFS_NAME + ".";
    public static String getKeyPrefix() { return KEY_PREFIX; }
    private static final String PREFS_KEY_STATUS = "STATUS";

    // Actions
    public static final String ACTION_BASE = "com.mivorio.dev22397.app142262.Podcast_1607890149_e08a92e6e6.PlaylistManager";
    public static final String ACTION_LOAD   = ACTION_BASE + ".action.LOAD";
    public static final String ACTION_EXPAND = ACTION_BASE + ".action.EXPAND";
    public static final String ACTION_SAVE   = ACTION_BASE + ".action.SAVE";
    public static final String ACTION_CANCEL = ACTION_BASE + ".action.CANCEL";
    
    // Broadcasts
    public static final String BROADCAST_BASE = ACTION_BASE + ".broadcast";
    public static final String BROADCAST_ERROR = BROADCAST_BASE + ".ERROR";
    public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_BASE + ".PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_BASE + ".PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_BASE + ".PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_BASE + ".PLAYLIST_SAVED";

    // Extras
    public static final String EXTRA_BASE = "com.mivorio.dev22397.app142262.PlaylistManager";
    public static final String EXTRA_FILENAME = EXTRA_BASE + ".extra.FILENAME";
    public static final String EXTRA_FILES_RES_ID = EXTRA_BASE + ".extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = EXTRA_BASE + ".extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_BASE + ".extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_BASE + ".extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_BASE + ".extra.SAVE_AFTER_EXPANDING";
    /**
     * A value of zero or less turns off the age check in loadPlaylist. When the extra is absent,
     * onHandleIntent uses a one-day default.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_BASE + ".extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_STATUS = EXTRA_BASE + ".extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID = EXTRA_BASE + ".extra.PLAYLIST_ID";

	// Local Broadcast Manager
	private LocalBroadcastManager localBroadcastManager;

    // State
    private static Playlist currentPlaylist = null;

    
    /**
     * This is written on the main thread in onStartCommand and read on the worker thread, hence
     * volatile. A new service instance starts it as false.
     */
    private volatile boolean cancelled = false;
    /**
     * These hold the loader and builder in use, so cancel and onDestroy can reach them from the
     * main thread. savePlaylist also reuses the loader field for writing.
     */
    private volatile Playlist.PlaylistLoader loader = null;
    private volatile Playlist.PlaylistBuilder expander = null;
    /**
     * This is the in-memory copy of the status. sendError and the not-loaded broadcast read it,
     * and setStatus mirrors it into preferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    


    /**
     * Create a load intent for this service.
     *
     * @param context the context
     * @param filename the name of the file to load from
     * @return the intent
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1607890149_e08a92e6e6_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // Zero disables the age check, so a load started from this intent accepts a file of any
        // age, unlike the one-day default applied when the extra is missing.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);  // no age limit
        return intent;
    }

    public Podcast_1607890149_e08a92e6e6_PlaylistManager() {
        super("Podcast_1607890149_e08a92e6e6_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // A cancel is acted on here, because queued intents run in order and a cancel handled
            // in onHandleIntent would only be seen after the running load or expand had finished.
            // The intent is still passed to super and queued, where onHandleIntent ignores it.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                this.stopSelf();
            }
        }

	    return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // While saving, the loader field holds the save loader, so its state is left untouched. An
        // expander is cancelled whatever the status.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isRunning() || loader.isPending())) {
                loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }

        super.onDestroy();

    }

    /**
     * Do the work.
     *
     * @param intent the intent
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {

                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // defaults to one day
                long maxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

                // A null or empty filename skips loading and is reported as ERROR_LOADING through
                // the error broadcast.
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMilliseconds);

                    // This check runs after loadPlaylist returns, so it covers a cancel that came
                    // before or during the load. loadPlaylist leaves the status at LOADING on a
                    // cancel, and it is switched to CANCELLED_LOADING here before the error
                    // broadcast.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        sendError(filename, null);
                        return;
                    }

                    // A null playlist means not found, stale or failed. A loader failure therefore
                    // also ends up here and goes out as not loaded rather than through
                    // BROADCAST_ERROR, with the status name letting receivers tell the cases
                    // apart.
                    if (playlist != null) {
	                    // Send local broadcast for playlist loaded
	                    if (playlist != null) {
		                    Intent outIntent = new Intent();
		                    outIntent.setAction(BROADCAST_PLAYLIST_LOADED);
		                    outIntent.addCategory(Intent.CATEGORY_DEFAULT);
		                    // The static playlist is replaced before the broadcast, so a receiver
		                    // calling getCurrentPlaylist sees the new one. The status stays FRESH,
		                    // as set inside loadPlaylist.
		                    Podcast_1607890149_e08a92e6e6_PlaylistManager.currentPlaylist = playlist;
		                    outIntent.putExtra(EXTRA_FILENAME, filename);
		                    outIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		                    localBroadcastManager.sendBroadcast(outIntent);
	                    }
                    }
                    else {
	                    // Send local broadcast for playlist not loaded
	                    Intent outIntent = new Intent();
	                    outIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
	                    outIntent.addCategory(Intent.CATEGORY_DEFAULT);
	                    outIntent.putExtra(EXTRA_STATUS, status.name());
	                    outIntent.putExtra(EXTRA_FILENAME, filename);
	                    localBroadcastManager.sendBroadcast(outIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);

                    // Send local broadcast for error
                    sendError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;

                // This local shadows the static field, which is why the assignment further down
                // names the class explicitly to write the static.
                Playlist currentPlaylist = getCurrentPlaylist();
                if (currentPlaylist != null) {
                    String currentPlaylistId = currentPlaylist.id;
                    // Each missing id defaults to 0, which is not a valid resource id, so callers
                    // must supply all four for the getStringArray calls below to succeed.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A save only happens when requested and the filename is neither null nor empty.
                    boolean saveAfterExpand = (filename != null && !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                    // A cancel that arrived before this job started is reported at once, without
                    // building anything.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendError(null, currentPlaylist.id);
                        return;
                    }
                    else if (currentPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The new builder takes the current id and title, then the author,
                            // image, description and link are copied over before the tracks from
                            // the four arrays are added.
                            expander = new Playlist.PlaylistBuilder(currentPlaylist.id, currentPlaylist.title);
                            if (expander != null) {

                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);

                                expander.author = currentPlaylist.author;
                                expander.imageUrl = currentPlaylist.imageUrl;
                                expander.description = currentPlaylist.description;
                                expander.link = currentPlaylist.link;
                                playlist = expander
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    // A cancel of the builder during build, from onStartCommand or onDestroy, ends
                    // as CANCELLED_EXPANDING and is reported with the id captured before the
                    // build.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendError(null, currentPlaylistId);
                        return;
                    }

                    if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
	                    // AudioService is told about the expanded playlist before the static field
	                    // is replaced and the broadcast is sent.
	                    AudioService.onPlaylistExpanded(playlist);

                        // Send local broadcast for playlist expanded
                        if (playlist != null) {
                            Intent outIntent = new Intent();
                            outIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            outIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            Podcast_1607890149_e08a92e6e6_PlaylistManager.currentPlaylist = playlist;
                            outIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            localBroadcastManager.sendBroadcast(outIntent);
                        }

                        // Save playlist
                        if (saveAfterExpand) {
                            // savePlaylist then moves the status on from EXPANDED to SAVING, and
                            // finally to SAVED or ERROR_SAVING.
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);

                        // Send local broadcast for error
                        sendError(null, currentPlaylistId);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);

                    // Send local broadcast for error
                    sendError(null, null);
                }

            } else if (ACTION_SAVE.equals(action)) {

                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A save uses the static current playlist. A null playlist or an empty filename is
                // turned by savePlaylist into ERROR_SAVING.
                savePlaylist(getCurrentPlaylist(), filename);

            } else if (ACTION_CANCEL.equals(action)) {
                // handled in onStartCommand
            }
        }
    }

    private void putStatusPref(String key, PlaylistStatus status) {
        // Mode 0 is MODE_PRIVATE. commit writes synchronously, which runs on the worker thread for
        // calls from onHandleIntent.
        SharedPreferences prefs = getSharedPreferences (PREFS_NAME, 0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit ();
            if (editor != null) {
                editor.putString (key, status.name());
                editor.commit ();
            }
        }
    }

    /**
     * Each status change goes to preferences as well, so readStatus in another component sees it
     * without access to this instance.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatusPref(PREFS_KEY_STATUS, this.status);
    }

    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {

        SharedPreferences sharedPrefs = contextWrapper.getSharedPreferences (PREFS_NAME, 0);
        // The status stays UNKNOWN when nothing is stored. A stored value is always an enum name
        // written by setStatus.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        if (sharedPrefs != null) {
            if (sharedPrefs.contains(PREFS_KEY_STATUS)) {
                status = PlaylistStatus.valueOf(sharedPrefs.getString(PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    /**
     * These helpers read the persisted status rather than the field, so they work from any
     * ContextWrapper, whether or not the service is running.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }



    /**
     * Load the specified playlist file from internal storage.  If ageLimit is positive
     * and the specified file is older than it (or dated in the future), it will not be loaded.
     *
     * @param filename
     * @param ageLimit
     * @return the loaded playlist if it was loaded, otherwise null
     */
    private Playlist loadPlaylist(String filename, long ageLimit) {

        Playlist playlist = null;

        // The loader is stored in the field before open, so a cancel arriving during the open can
        // mark it.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                long currentTimeMilliseconds = System.currentTimeMillis();
                loader.open(this, filename);

                // A cancelled or failed load returns null. A failure sets ERROR_LOADING; a cancel
                // leaves status unchanged, normally still LOADING.
                if (loader.isCancelled() || loader.hasFailed()) {
                    if (!loader.isCancelled()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return playlist;
                }

                // Example: now = 1,000,000 and timestamp = 900,000 give an age of 100,000 ms. A
                // negative age means the file is dated in the future, and it is treated as stale
                // too.
                long age = currentTimeMilliseconds - loader.timestamp;
                // An ageLimit of zero or less skips the age check, so the file is read whatever
                // its timestamp.
                if (ageLimit > 0) {
                    if (age < 0 || age > ageLimit) {
                        setStatus(PlaylistStatus.STALE);
                        return playlist;
                    }
                }

                // the playlist on file isn't too old.  read it in.
                playlist = loader.read(this);
                setStatus(PlaylistStatus.FRESH);
	            AudioService.onPlaylistLoaded(playlist);
            }
            catch (FileNotFoundException fiex) {
                // A missing file gives NOT_FOUND and a null result, with no stack trace.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ioex) {
            	ioex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {

        // A null playlist or a null or empty filename fails before any file work, as ERROR_SAVING
        // with an error broadcast.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);

        // The loader field now wraps the playlist to be written. The SAVING status set just above
        // is what makes onDestroy leave it alone.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader != null) {
            try {
                loader.save(this, filename);

                setStatus(PlaylistStatus.SAVED);

                // Send local broadcast for playlist saved
                sendPlaylistSaved(filename);

            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                sendError(filename, null);
            }
        }

    }

    private void sendPlaylistSaved(String filename) {
        Intent outIntent = new Intent();
        outIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        outIntent.addCategory(Intent.CATEGORY_DEFAULT);
        outIntent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(outIntent);
    }

    /**
     * The status is taken from the field when this is called, so each caller sets the status
     * first, and the receiver gets, for example, CANCELLED_EXPANDING instead of EXPANDING.
     */
    private void sendError(String filename, String playlistId) {
        Intent outIntent = new Intent();
        outIntent.setAction(BROADCAST_ERROR);
        outIntent.addCategory(Intent.CATEGORY_DEFAULT);
        outIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) outIntent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null) outIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        localBroadcastManager.sendBroadcast(outIntent);
    }

    /**
     * These static accessors let other code read or replace the playlist that later expand and
     * save intents work on.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }


}
