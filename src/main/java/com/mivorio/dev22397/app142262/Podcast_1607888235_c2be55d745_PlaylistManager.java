/*
 * Runs playlist work on a background worker thread, one queued intent at a time: LOAD reads a
 * saved playlist from a file, EXPAND rebuilds the loaded playlist with tracks taken from four
 * string-array resources, and SAVE writes the loaded playlist to a file. Each step records a
 * PlaylistStatus both in a field and in private shared preferences, so the static status checks
 * work without a service instance. Results are shared through a static loaded playlist and
 * announced with local broadcasts. A CANCEL intent is acted on in onStartCommand on the main
 * thread, which flags the running loader and builder so the worker reports a cancelled outcome.
 */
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

public class Podcast_1607888235_c2be55d745_PlaylistManager
extends IntentService
{
    /**
     * Assigned in onCreate; every broadcast this service sends goes through it, so nothing may
     * broadcast before onCreate has run.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Static, so it outlives a single intent and a single service instance: LOAD sets it, EXPAND
     * reads and then replaces it, and SAVE writes it to a file.
     */
    private static Playlist loadedPlaylist;
    /**
     * Volatile because onStartCommand sets it on the main thread while onHandleIntent reads it on
     * the worker thread.
     */
    private volatile boolean cancelled;
    /**
     * Holds whichever loader is current: the reading one during LOAD and the writing one during
     * SAVE; onStartCommand and onDestroy cancel through it.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistBuilder playlistExpander;
    /**
     * In-memory copy of the last status set; the error and not-loaded broadcasts copy it into
     * their STATUS extra, so setStatus must be called before those broadcasts.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    public Podcast_1607888235_c2be55d745_PlaylistManager() {
        super("Podcast_1607888235_c2be55d745_PlaylistManager");
    }
    
    /**
     * Builds a LOAD intent with a maximum age of 0, so any saved file is accepted; a LOAD intent
     * without that extra is limited to one day by onHandleIntent instead.
     */
    static Intent createLoadIntent(final Context context, final String fileName) {
        final Intent intent = new Intent("com.mivorio.dev22397.app142262.Podcast_1607888235_c2be55d745.PlaylistManager.action.LOAD", null, context, Podcast_1607888235_c2be55d745_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", fileName);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }
    
    public static String getPrefsName() {
        return "com.mivorio.dev22397.app142262.Podcast_1607888235_c2be55d745.PlaylistManager.";
    }
    
    static boolean isExpanding(final ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }
    
    static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    
    /**
     * EXPANDING counts here because an EXPAND can end by saving the expanded playlist.
     */
    static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
    
    /**
     * Returns null when the file is stale, missing, unreadable or the open was cancelled; a
     * cancelled open sets no status here, leaving LOADING for onHandleIntent to replace with
     * CANCELLED_LOADING.
     */
    private Playlist loadPlaylist(final String fileName, final long maxAgeMillis) {
        this.playlistLoader = new Playlist.PlaylistLoader();
        final Playlist.PlaylistLoader loader = this.playlistLoader;
        Playlist playlist = null;
        if (loader != null) {
            PlaylistStatus errorStatus;
            try {
                // The clock is read before opening, so age is measured from the start of the
                // request. Example: max age 86,400,000 ms (one day) and a file stamped 90,000,000
                // ms before now gives an age above the limit, so the status becomes STALE and
                // nothing is read; a stamp in the future gives a negative age and is stale too.
                final long now = System.currentTimeMillis();
                this.playlistLoader.open(this, fileName);
                if (!this.playlistLoader.isCancelled() && !this.playlistLoader.hasFailed()) {
                    final long ageMillis = now - this.playlistLoader.timestamp;
                    // a maximum age of zero or less accepts a saved playlist of any age
                    if (maxAgeMillis > 0L && (ageMillis < 0L || ageMillis > maxAgeMillis)) {
                        this.setStatus(PlaylistStatus.STALE);
                        return playlist;
                    }
                    playlist = this.playlistLoader.read(this);
                    this.setStatus(PlaylistStatus.FRESH);
                    // AudioService hears of the playlist before onHandleIntent stores it in the
                    // static field and broadcasts.
                    AudioService.onPlaylistLoaded(playlist);
                }
                else if (this.playlistLoader.hasFailed()) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                }
                return playlist;
            }
            catch (FileNotFoundException ex) {
                errorStatus = PlaylistStatus.NOT_FOUND;
            }
            catch (IOException ex) {
                ex.printStackTrace();
                errorStatus = PlaylistStatus.ERROR_LOADING;
            }
            this.setStatus(errorStatus);
        }
        return playlist;
    }
    
    /**
     * Reads the persisted status, so any component with a context can check progress; a missing
     * key gives UNKNOWN, and the stored text is an enum name written by saveStatus, which valueOf
     * maps back.
     */
    static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
        final PlaylistStatus unknown = PlaylistStatus.UNKNOWN;
        final SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.mivorio.dev22397.app142262.Podcast_1607888235_c2be55d745.PlaylistManager", Context.MODE_PRIVATE);
        PlaylistStatus playlistStatus = unknown;
        if (sharedPreferences != null) {
            playlistStatus = unknown;
            if (sharedPreferences.contains("STATUS")) {
                playlistStatus = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return playlistStatus;
    }
    
    /**
     * The field is updated first and then persisted, so broadcasts built on this thread and
     * readers of the preferences agree.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        this.saveStatus("STATUS", status);
    }
    
    static Playlist getLoadedPlaylist() {
        return Podcast_1607888235_c2be55d745_PlaylistManager.loadedPlaylist;
    }
    
    static void setLoadedPlaylist(final Playlist loadedPlaylist) {
        Podcast_1607888235_c2be55d745_PlaylistManager.loadedPlaylist = loadedPlaylist;
    }
    
    private void saveStatus(final String key, final PlaylistStatus playlistStatus) {
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.mivorio.dev22397.app142262.Podcast_1607888235_c2be55d745.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(key, playlistStatus.name());
                // commit writes synchronously, so a readStatus call after setStatus returns
                // already sees the new value.
                editor.commit();
            }
        }
    }
    
    /**
     * A null playlist or a null or empty name skips the write and ends in ERROR_SAVING with an
     * error broadcast carrying that name, which may be null. The new loader replaces the field,
     * and the SAVING status keeps onDestroy from cancelling it.
     */
    private void savePlaylist(final Playlist playlist, final String fileName) {
        if (playlist != null && fileName != null && !"".equals(fileName)) {
            this.setStatus(PlaylistStatus.SAVING);
            this.playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (this.playlistLoader == null) {
                return;
            }
            try {
                this.playlistLoader.save(this, fileName);
                this.setStatus(PlaylistStatus.SAVED);
                this.broadcastPlaylistSaved(fileName);
                return;
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        this.setStatus(PlaylistStatus.ERROR_SAVING);
        this.broadcastError(fileName, null);
    }
    
    /**
     * Either extra is optional; the STATUS extra always comes from the field, so the caller sets
     * the failing status first.
     */
    private void broadcastError(final String fileName, final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev22397.app142262.Podcast_1607888235_c2be55d745.PlaylistManager.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.STATUS", this.status.name());
        if (fileName != null) {
            intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", fileName);
        }
        if (playlistId != null) {
            intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        this.broadcastManager.sendBroadcast(intent);
    }
    
    private void broadcastPlaylistSaved(final String fileName) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev22397.app142262.Podcast_1607888235_c2be55d745.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", fileName);
        this.broadcastManager.sendBroadcast(intent);
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy() {
        // A pending or running load is cancelled on destroy, but not while status is SAVING, so a
        // save in progress can finish.
        if (this.status != PlaylistStatus.SAVING && this.playlistLoader != null && (this.playlistLoader.isPending() || this.playlistLoader.isRunning())) {
            this.playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }
        if (this.playlistExpander != null && (this.playlistExpander.isPending() || this.playlistExpander.isRunning())) {
            this.playlistExpander.cancel();
        }
        super.onDestroy();
    }
    
    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev22397.app142262.Podcast_1607888235_c2be55d745.PlaylistManager.action.LOAD".equals(action)) {
                this.setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME");
                final long maxAgeMillis = intent.getLongExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
                if (fileName == null || "".equals(fileName)) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(fileName, null);
                    return;
                }
                final Playlist playlist = this.loadPlaylist(fileName, maxAgeMillis);
                // Cancellation is checked before the result, so a playlist read just before a
                // cancel arrived is dropped and reported as CANCELLED_LOADING instead of being
                // published.
                if (this.cancelled || (this.playlistLoader != null && this.playlistLoader.isCancelled()) || (this.playlistExpander != null && this.playlistExpander.isCancelled())) {
                    this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                    this.broadcastError(fileName, null);
                }
                else if (playlist != null) {
                    final Intent loadedIntent = new Intent();
                    loadedIntent.setAction("com.mivorio.dev22397.app142262.Podcast_1607888235_c2be55d745.PlaylistManager.broadcast.PLAYLIST_LOADED");
                    loadedIntent.addCategory("android.intent.category.DEFAULT");
                    // The static field is set before the broadcast goes out, so a receiver calling
                    // getLoadedPlaylist gets this playlist.
                    Podcast_1607888235_c2be55d745_PlaylistManager.loadedPlaylist = playlist;
                    loadedIntent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", fileName);
                    loadedIntent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                    this.broadcastManager.sendBroadcast(loadedIntent);
                }
                else {
                    final Intent notLoadedIntent = new Intent();
                    notLoadedIntent.setAction("com.mivorio.dev22397.app142262.Podcast_1607888235_c2be55d745.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    notLoadedIntent.addCategory("android.intent.category.DEFAULT");
                    // The status tells receivers why: STALE, NOT_FOUND or ERROR_LOADING.
                    notLoadedIntent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.STATUS", this.status.name());
                    notLoadedIntent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", fileName);
                    this.broadcastManager.sendBroadcast(notLoadedIntent);
                }
            }
            else if ("com.mivorio.dev22397.app142262.Podcast_1607888235_c2be55d745.PlaylistManager.action.EXPAND".equals(action)) {
                this.setStatus(PlaylistStatus.EXPANDING);
                // EXPAND needs a playlist from an earlier LOAD or from setLoadedPlaylist; without
                // one it fails with ERROR_EXPANDING and no name or id.
                final Playlist loadedPlaylist = Podcast_1607888235_c2be55d745_PlaylistManager.loadedPlaylist;
                if (loadedPlaylist == null) {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, null);
                    return;
                }
                final String playlistId = loadedPlaylist.id;
                // Callers must pass all four array ids: the default 0 names no resource, and
                // getStringArray throws Resources.NotFoundException for it.
                final int filesResId = intent.getIntExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILES_RES_ID", 0);
                final int titlesResId = intent.getIntExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.TITLES_RES_ID", 0);
                final int descriptionsResId = intent.getIntExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                final int trackTypesResId = intent.getIntExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                final String fileName = intent.getStringExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME");
                // A null or empty name turns saving off.
                final boolean saveAfterExpanding = fileName != null && !"".equals(fileName) && intent.getBooleanExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                Playlist expandedPlaylist = null;
                // A cancel that arrived before building started stops here, before any resources
                // are read.
                if (this.cancelled) {
                    this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    this.broadcastError(null, loadedPlaylist.id);
                    return;
                }
                else if (loadedPlaylist != null) {
                    final Resources resources = this.getResources();
                    if (resources != null) {
                        // The builder keeps the loaded playlist's id and title and copies its
                        // other metadata, so the expanded playlist has the same id as playlistId.
                        this.playlistExpander = new Playlist.PlaylistBuilder(loadedPlaylist.id, loadedPlaylist.title);
                        if (this.playlistExpander != null) {
                            final String[] files = resources.getStringArray(filesResId);
                            final String[] titles = resources.getStringArray(titlesResId);
                            final String[] descriptions = resources.getStringArray(descriptionsResId);
                            final String[] trackTypes = resources.getStringArray(trackTypesResId);
                            final Playlist.PlaylistBuilder builder = this.playlistExpander;
                            builder.description = loadedPlaylist.description;
                            builder.imageUrl = loadedPlaylist.imageUrl;
                            builder.author = loadedPlaylist.author;
                            builder.link = loadedPlaylist.link;
                            // The four arrays are passed side by side to addTracks, which makes
                            // the tracks of the new playlist.
                            expandedPlaylist = builder.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                // A cancel that reached the builder while it ran wins over any playlist it
                // produced.
                if (this.playlistExpander != null && this.playlistExpander.isCancelled()) {
                    this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    this.broadcastError(null, playlistId);
                    return;
                }
                if (expandedPlaylist != null) {
                    this.setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(expandedPlaylist);
                    final Intent expandedIntent = new Intent();
                    expandedIntent.setAction("com.mivorio.dev22397.app142262.Podcast_1607888235_c2be55d745.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                    expandedIntent.addCategory("android.intent.category.DEFAULT");
                    // The expanded playlist replaces the loaded one, so a later SAVE intent writes
                    // the expanded version.
                    Podcast_1607888235_c2be55d745_PlaylistManager.loadedPlaylist = expandedPlaylist;
                    expandedIntent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
                    this.broadcastManager.sendBroadcast(expandedIntent);
                    // Saving runs after the expanded broadcast, so the status goes from EXPANDED
                    // to SAVING and then to SAVED or ERROR_SAVING.
                    if (saveAfterExpanding) {
                        this.savePlaylist(expandedPlaylist, fileName);
                    }
                }
                else {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, playlistId);
                }
            }
            else if ("com.mivorio.dev22397.app142262.Podcast_1607888235_c2be55d745.PlaylistManager.action.SAVE".equals(action)) {
                // Saves whatever playlist is loaded; if none is, savePlaylist ends in
                // ERROR_SAVING.
                this.setStatus(PlaylistStatus.SAVING);
                this.savePlaylist(Podcast_1607888235_c2be55d745_PlaylistManager.loadedPlaylist, intent.getStringExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME"));
            }
            else if ("com.mivorio.dev22397.app142262.Podcast_1607888235_c2be55d745.PlaylistManager.action.CANCEL".equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }
    
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // onStartCommand runs on the main thread as each intent arrives, before it is queued, so a
        // CANCEL reaches a load or expand already running on the worker; the super call still
        // queues the CANCEL intent, and onHandleIntent ignores it.
        if (intent != null && "com.mivorio.dev22397.app142262.Podcast_1607888235_c2be55d745.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            this.cancelled = true;
            if (this.playlistLoader != null) {
                this.playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
            if (this.playlistExpander != null) {
                this.playlistExpander.cancel();
            }
            // Asks the service to stop; cancelled stays true for the rest of this instance, so
            // later intents it handles report cancellation.
            this.stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
