/*
 * Loads, expands and saves a playlist on the IntentService worker thread, and reports each outcome
 * by local broadcast. onHandleIntent handles the LOAD, EXPAND and SAVE actions and ignores CANCEL.
 * LOAD reads a file through a Playlist.PlaylistLoader, EXPAND builds a larger playlist from four
 * string-array resources with a Playlist.PlaylistBuilder, and SAVE writes a playlist back through
 * a loader. The static currentPlaylist links the requests: LOAD and EXPAND replace it on success,
 * and EXPAND and SAVE act on whatever was last loaded, expanded or passed to setCurrentPlaylist.
 * Each step records its PlaylistStatus in a field and in SharedPreferences, where the static is*
 * helpers read it; CANCEL arrives on the main thread and sets flags that the worker checks after
 * its long steps.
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

public class Podcast_1607888094_590af9d755_PlaylistManager
extends IntentService {
    /**
     * Set in onCreate; every result and error goes out through it, so broadcasts stay inside this
     * app's process.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Written on the main thread by onStartCommand and read on the worker thread, so it is
     * volatile.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the stored status; broadcastError and the not-loaded broadcast send its
     * name as the reason.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Loader and expander are published in volatile fields so the main thread can cancel whichever
     * one the worker is running.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistBuilder expander;
    /**
     * Static, so it outlives a single service instance and stays reachable through the static
     * accessors between requests.
     */
    private static Playlist currentPlaylist;

    public Podcast_1607888094_590af9d755_PlaylistManager() {
        super(Podcast_1607888094_590af9d755_PlaylistManager.class.getSimpleName());
    }

    public static String getActionPrefix() {
        return "com.mivorio.dev22397.app142262.Podcast_1607888094_590af9d755.PlaylistManager.";
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Builds an explicit LOAD intent with a max age of 0, which turns off the staleness check in
     * loadPlaylist; a LOAD intent without that extra gets one day instead.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        Intent intent = new Intent("com.mivorio.dev22397.app142262.Podcast_1607888094_590af9d755.PlaylistManager.action.LOAD", null, context, Podcast_1607888094_590af9d755_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", fileName);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Returns UNKNOWN when nothing has been stored yet; a stored string that is not an enum
     * constant name makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.mivorio.dev22397.app142262.Podcast_1607888094_590af9d755.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
            playlistStatus = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return playlistStatus;
    }

    /**
     * EXPANDING counts as loading here, and isSaving counts it as saving too.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = Podcast_1607888094_590af9d755_PlaylistManager.readStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return Podcast_1607888094_590af9d755_PlaylistManager.readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = Podcast_1607888094_590af9d755_PlaylistManager.readStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * commit writes synchronously, so readStatus called from elsewhere after this returns sees the
     * new value.
     */
    private void setStatus(PlaylistStatus playlistStatus) {
        this.status = playlistStatus;
        this.writeStatus("STATUS", playlistStatus);
    }

    private void writeStatus(String key, PlaylistStatus playlistStatus) {
        SharedPreferences sharedPreferences = this.getSharedPreferences("com.mivorio.dev22397.app142262.Podcast_1607888094_590af9d755.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(key, playlistStatus.name());
                editor.commit();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * While status is SAVING the loader is left alone, so a save in progress is not marked
     * cancelled; a pending or running load or build is cancelled before the service goes away.
     */
    @Override
    public void onDestroy() {
        if (this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isPending() || this.loader.isRunning())) {
            this.loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }
        if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the main thread before the intent is queued, so CANCEL takes effect at once instead
     * of waiting behind queued work. The intent is still passed to super, and onHandleIntent later
     * receives it and does nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.mivorio.dev22397.app142262.Podcast_1607888094_590af9d755.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            this.cancelled = true;
            if (this.loader != null) {
                this.loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            this.stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Runs on the worker thread, one queued intent at a time, so loadPlaylist and savePlaylist
     * never overlap.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app142262.Podcast_1607888094_590af9d755.PlaylistManager.action.LOAD".equals(action)) {
                this.setStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME");
                long maxAge = intent.getLongExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
                if (fileName == null || "".equals(fileName)) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(fileName, null);
                    return;
                }
                Playlist playlist = this.loadPlaylist(fileName, maxAge);
                // Checked after the load returns: a cancel makes the result CANCELLED_LOADING even
                // if a playlist was read.
                if (this.cancelled || this.loader != null && this.loader.isCancelled() || this.expander != null && this.expander.isCancelled()) {
                    this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                    this.broadcastError(fileName, null);
                    return;
                }
                if (playlist != null) {
                    if (playlist != null) {
                        Intent loadedIntent = new Intent();
                        loadedIntent.setAction("com.mivorio.dev22397.app142262.Podcast_1607888094_590af9d755.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        loadedIntent.addCategory("android.intent.category.DEFAULT");
                        // The shared playlist is replaced before the broadcast goes out, so a
                        // receiver calling getCurrentPlaylist gets the new one.
                        currentPlaylist = playlist;
                        loadedIntent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", fileName);
                        loadedIntent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                        this.broadcastManager.sendBroadcast(loadedIntent);
                    }
                    return;
                }
                Intent notLoadedIntent = new Intent();
                notLoadedIntent.setAction("com.mivorio.dev22397.app142262.Podcast_1607888094_590af9d755.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                notLoadedIntent.addCategory("android.intent.category.DEFAULT");
                // STATUS tells receivers why loading failed: STALE, NOT_FOUND or ERROR_LOADING. It
                // is still LOADING if the loader was cancelled without an exception.
                notLoadedIntent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.STATUS", this.status.name());
                notLoadedIntent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", fileName);
                this.broadcastManager.sendBroadcast(notLoadedIntent);
                return;
            }
            if ("com.mivorio.dev22397.app142262.Podcast_1607888094_590af9d755.PlaylistManager.action.EXPAND".equals(action)) {
                this.setStatus(PlaylistStatus.EXPANDING);
                // Snapshot of the shared playlist; a null here means no playlist has been loaded
                // or set.
                Playlist basePlaylist = currentPlaylist;
                if (basePlaylist == null) {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, null);
                    return;
                }
                String playlistId = basePlaylist.id;
                boolean saveAfterExpanding = false;
                // Each id defaults to 0 when the extra is absent; the four arrays are read from
                // resources and passed together to addTracks.
                int filesResId = intent.getIntExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILES_RES_ID", 0);
                int titlesResId = intent.getIntExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.TITLES_RES_ID", 0);
                int descriptionsResId = intent.getIntExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                int trackTypesResId = intent.getIntExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                String fileName = intent.getStringExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME");
                // A null or empty filename turns saving off.
                if (fileName != null && !"".equals(fileName) && intent.getBooleanExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)) {
                    saveAfterExpanding = true;
                }
                Playlist expanded;
                // A CANCEL that arrived earlier skips building and reports CANCELLED_EXPANDING
                // with the base playlist's id.
                if (this.cancelled) {
                    this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    this.broadcastError(null, basePlaylist.id);
                    expanded = null;
                    return;
                } else if (basePlaylist != null) {
                    Resources resources = this.getResources();
                    if (resources != null) {
                        // Stored in the field before building so that onStartCommand or onDestroy
                        // can cancel it while addTracks and build run.
                        this.expander = new Playlist.PlaylistBuilder(basePlaylist.id, basePlaylist.title);
                        if (this.expander != null) {
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);
                            Playlist.PlaylistBuilder builder = this.expander;
                            // carry the source playlist's details over to the expanded one
                            builder.description = basePlaylist.description;
                            builder.author = basePlaylist.author;
                            builder.imageUrl = basePlaylist.imageUrl;
                            builder.link = basePlaylist.link;
                            expanded = builder.addTracks(files, titles, descriptions, trackTypes).build();
                        } else {
                            expanded = null;
                        }
                    } else {
                        expanded = null;
                    }
                } else {
                    expanded = null;
                }
                // A cancel during building discards the built result, even when it is non-null.
                if (this.expander != null && this.expander.isCancelled()) {
                    this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    this.broadcastError(null, playlistId);
                    return;
                }
                if (expanded != null) {
                    // AudioService is told first, then currentPlaylist is replaced and
                    // PLAYLIST_EXPANDED is sent with the new id.
                    this.setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(expanded);
                    if (expanded != null) {
                        Intent expandedIntent = new Intent();
                        expandedIntent.setAction("com.mivorio.dev22397.app142262.Podcast_1607888094_590af9d755.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        expandedIntent.addCategory("android.intent.category.DEFAULT");
                        currentPlaylist = expanded;
                        expandedIntent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
                        this.broadcastManager.sendBroadcast(expandedIntent);
                    }
                    // Saving runs in this same worker call, so the status moves on from EXPANDED
                    // to SAVING and then to SAVED or ERROR_SAVING.
                    if (saveAfterExpanding) {
                        this.savePlaylist(expanded, fileName);
                        return;
                    }
                    return;
                }
                this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                this.broadcastError(null, playlistId);
                return;
            }
            if ("com.mivorio.dev22397.app142262.Podcast_1607888094_590af9d755.PlaylistManager.action.SAVE".equals(action)) {
                // Saves whatever currentPlaylist holds now; a null playlist or a missing filename
                // ends as ERROR_SAVING inside savePlaylist.
                this.setStatus(PlaylistStatus.SAVING);
                Playlist playlist = currentPlaylist;
                String fileName = intent.getStringExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME");
                this.savePlaylist(playlist, fileName);
                return;
            }
            if ("com.mivorio.dev22397.app142262.Podcast_1607888094_590af9d755.PlaylistManager.action.CANCEL".equals(action)) {
                return;
            }
        }
    }

    /**
     * Returns the playlist only when it was opened, not cancelled or failed, and fresh enough; any
     * other path returns null and leaves the reason in status.
     */
    private Playlist loadPlaylist(String fileName, long maxAge) {
        Playlist playlist = null;
        this.loader = new Playlist.PlaylistLoader();
        if (this.loader == null) {
            return null;
        }
        try {
            // The current time is taken before open and later reduced by the file's timestamp to
            // give its age in milliseconds. Example with a one-day max age of 86,400,000: a
            // timestamp 90,000,000 ms earlier gives age 90,000,000, which is above the limit, so
            // the result is STALE; a timestamp 1,000 ms ahead gives -1,000, also STALE.
            long age = System.currentTimeMillis();
            this.loader.open(this, fileName);
            if (!this.loader.isCancelled() && !this.loader.hasFailed()) {
                age -= this.loader.timestamp;
                // a positive max age rejects playlists that are too old or dated in the future
                if (maxAge > 0L && (age < 0L || age > maxAge)) {
                    this.setStatus(PlaylistStatus.STALE);
                    return null;
                }
                // The content is read only after the freshness check passes, so a stale file is
                // opened but never read.
                playlist = this.loader.read(this);
                this.setStatus(PlaylistStatus.FRESH);
                AudioService.onPlaylistLoaded(playlist);
                return playlist;
            }
            // A cancelled loader that has not failed falls through here with status still LOADING.
            if (this.loader.hasFailed()) {
                this.setStatus(PlaylistStatus.ERROR_LOADING);
            }
            return playlist;
        }
        catch (FileNotFoundException notFoundException) {
            this.setStatus(PlaylistStatus.NOT_FOUND);
            return playlist;
        }
        catch (IOException ioException) {
            ioException.printStackTrace();
            this.setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    /**
     * Replaces the loader field with one wrapping the given playlist; because status is SAVING
     * during the write, onDestroy does not mark this loader cancelled.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist == null || fileName == null || "".equals(fileName)) {
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(fileName, null);
            return;
        }
        // Set again because the EXPAND path arrives here with status EXPANDED, not SAVING.
        this.setStatus(PlaylistStatus.SAVING);
        this.loader = new Playlist.PlaylistLoader(playlist);
        if (this.loader == null) {
            return;
        }
        try {
            this.loader.save(this, fileName);
            this.setStatus(PlaylistStatus.SAVED);
            this.broadcastPlaylistSaved(fileName);
            return;
        }
        catch (IOException ioException) {
            ioException.printStackTrace();
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(fileName, null);
            return;
        }
    }

    /**
     * Sends the current status name as the reason, so callers must call setStatus before this. The
     * filename and playlist id are attached only when non-null, so receivers must allow for either
     * extra being absent.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev22397.app142262.Podcast_1607888094_590af9d755.PlaylistManager.broadcast.ERROR");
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

    /**
     * Sent only after save returns without an IOException and status is already SAVED.
     */
    private void broadcastPlaylistSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev22397.app142262.Podcast_1607888094_590af9d755.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", fileName);
        this.broadcastManager.sendBroadcast(intent);
    }
}
