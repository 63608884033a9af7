/*
 * Runs playlist load, expand and save requests on the background worker thread of an
 * IntentService, one at a time. It reports each outcome to in-process receivers through
 * LocalBroadcastManager. A loaded or expanded playlist is kept in a static field, so expand and
 * save act on whatever a prior load or setCurrentPlaylist left there. Each status change goes both
 * to a volatile field and to a private SharedPreferences file, which the static status queries
 * read. A cancel request is caught in onStartCommand on the main thread, which sets flags that the
 * worker checks after loading or expanding.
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

public class Podcast_1607889125_60154e22d7_PlaylistManager extends IntentService {
    /**
     * All five broadcast actions, like the four intent actions, begin with the string returned by
     * getActionPrefix, so a receiver can match them by prefix.
     */
    private static final String BROADCAST_ACTION_ERROR = "com.mivorio.dev22397.app142262.Podcast_1607889125_60154e22d7.PlaylistManager.broadcast.ERROR";
    private static final String BROADCAST_ACTION_PLAYLIST_EXPANDED = "com.mivorio.dev22397.app142262.Podcast_1607889125_60154e22d7.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_ACTION_PLAYLIST_LOADED = "com.mivorio.dev22397.app142262.Podcast_1607889125_60154e22d7.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED = "com.mivorio.dev22397.app142262.Podcast_1607889125_60154e22d7.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_ACTION_PLAYLIST_SAVED = "com.mivorio.dev22397.app142262.Podcast_1607889125_60154e22d7.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /**
     * The extra keys use a shorter prefix than the actions. EXTRA_STATUS carries a PlaylistStatus
     * name as a string, not the enum itself.
     */
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev22397.app142262.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_FILENAME = "com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev22397.app142262.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev22397.app142262.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev22397.app142262.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev22397.app142262.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.mivorio.dev22397.app142262.PlaylistManager.extra.STATUS";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev22397.app142262.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev22397.app142262.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String INTENT_ACTION_CANCEL = "com.mivorio.dev22397.app142262.Podcast_1607889125_60154e22d7.PlaylistManager.action.CANCEL";
    private static final String INTENT_ACTION_EXPAND = "com.mivorio.dev22397.app142262.Podcast_1607889125_60154e22d7.PlaylistManager.action.EXPAND";
    private static final String INTENT_ACTION_LOAD = "com.mivorio.dev22397.app142262.Podcast_1607889125_60154e22d7.PlaylistManager.action.LOAD";
    private static final String INTENT_ACTION_SAVE = "com.mivorio.dev22397.app142262.Podcast_1607889125_60154e22d7.PlaylistManager.action.SAVE";
    /**
     * Name of the private preferences file that holds the persisted status under the key "STATUS";
     * getStatus repeats this name as a literal, so the two must stay identical.
     */
    private static final String SHARED_PREF_FILENAME = "com.mivorio.dev22397.app142262.Podcast_1607889125_60154e22d7.PlaylistManager";
    /**
     * Static, so it outlives any one service instance and is shared by every caller in the
     * process; it is replaced only after a successful, uncancelled load or expand, or by
     * setCurrentPlaylist.
     */
    private static Playlist currentPlaylist = null;
    /**
     * The volatile fields are written on the worker thread and also read or changed from
     * onStartCommand and onDestroy on the main thread.
     */
    private volatile Playlist.PlaylistBuilder expander;
    private LocalBroadcastManager broadcastManager;
    /**
     * Once set it is never reset on this instance, so every later load or expand handled by the
     * same instance takes its cancelled branch.
     */
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistLoader loader;
    /**
     * In-memory copy of the last value passed to setStatus; broadcastError and the NOT_LOADED
     * broadcast read it, so setStatus must run before them.
     */
    private volatile PlaylistStatus status;

    public Podcast_1607889125_60154e22d7_PlaylistManager()
    {
        super("Podcast_1607889125_60154e22d7_PlaylistManager");
        this.status = PlaylistStatus.UNKNOWN;
    }

    /**
     * Puts a max age of 0, which loadPlaylist treats as never stale. A LOAD intent without this
     * extra gets 86,400,000 ms (24 hours) as its default in onHandleIntent.
     */
    static Intent createLoadIntent(Context context, String fileName)
    {
        Intent intent = new Intent("com.mivorio.dev22397.app142262.Podcast_1607889125_60154e22d7.PlaylistManager.action.LOAD", null, context, Podcast_1607889125_60154e22d7_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", fileName);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Reads the file's timestamp before loading the body, so a stale file is rejected without
     * being loaded. Returns null when the file is stale, missing or unreadable; status records
     * which. A cancelled open leaves status unchanged; a failed one sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(final String fileName, final long maxAgeInMilliseconds)
    {
        Playlist result = null;
        this.loader = new Playlist.PlaylistLoader();
        if (this.loader != null)
        {
            try
            {
                // Taken before open, so the time spent opening does not count toward the file's
                // age.
                final long now = System.currentTimeMillis();
                this.loader.open(this, fileName);
                if ((!this.loader.isCancelled()) && (!this.loader.hasFailed()))
                {
                    // Example: a timestamp 3,000 ms before now with a max age of 5,000 gives an
                    // age of 3,000, which is fresh. A timestamp ahead of the clock gives a
                    // negative age, which counts as stale unless the max age is 0 or less.
                    final long ageInMilliseconds = now - this.loader.timestamp;
                    // A non-positive max age means the saved playlist never goes stale.
                    if ((maxAgeInMilliseconds <= 0) || ((ageInMilliseconds >= 0) && (ageInMilliseconds <= maxAgeInMilliseconds)))
                    {
                        result = this.loader.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told before onHandleIntent sends the LOADED broadcast
                        // and stores the playlist as current.
                        AudioService.onPlaylistLoaded(result);
                    }
                    else
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
                else if (this.loader.hasFailed())
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException ex)
            {
                // This catch must come before the IOException one, because FileNotFoundException
                // is a subclass of IOException and would otherwise be unreachable.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * Reads the persisted value rather than a field, so it works from any context and reflects the
     * last status written by any instance, even after the service has stopped. It returns UNKNOWN
     * when the key is absent. valueOf would throw IllegalArgumentException on a string that is not
     * a PlaylistStatus name; saveStatus writes only name() values.
     */
    static PlaylistStatus getStatus(ContextWrapper cw)
    {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences pref = cw.getSharedPreferences("com.mivorio.dev22397.app142262.Podcast_1607889125_60154e22d7.PlaylistManager", Context.MODE_PRIVATE);
        if (pref != null)
        {
            if (pref.contains("STATUS"))
            {
                result = PlaylistStatus.valueOf(pref.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return result;
    }

    /**
     * Lets a receiver recognise this service's actions with startsWith, as every action constant
     * begins with this string.
     */
    public static String getActionPrefix()
    {
        return "com.mivorio.dev22397.app142262.Podcast_1607889125_60154e22d7.PlaylistManager.";
    }

    /**
     * Seeds the playlist that a later EXPAND or SAVE request will use, without a load.
     */
    static void setCurrentPlaylist(Playlist playlist)
    {
        Podcast_1607889125_60154e22d7_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Only a successful save returns early. A null playlist, a null or empty file name, or an
     * IOException all fall through to ERROR_SAVING and an error broadcast. SAVING is set here as
     * well, so onDestroy leaves the loader running while the save is in progress.
     */
    private void savePlaylist(final Playlist playlist, final String fileName)
    {
        if ((playlist != null) && (fileName != null) && (!"".equals(fileName)))
        {
            setStatus(PlaylistStatus.SAVING);
            this.loader = new Playlist.PlaylistLoader(playlist);
            if (this.loader == null)
            {
                return;
            }
            try
            {
                this.loader.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(fileName);
                return;
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    /**
     * Updates memory and persistent storage together, so the static queries and broadcastError
     * agree on the current status.
     */
    private void setStatus(final PlaylistStatus newStatus)
    {
        this.status = newStatus;
        saveStatus("STATUS", newStatus);
    }

    private void broadcastSaved(final String fileName)
    {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_FILENAME, fileName);
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * commit() writes synchronously on the calling thread, so a getStatus call made right after
     * setStatus returns sees the new value.
     */
    private void saveStatus(final String key, final PlaylistStatus valueToSave)
    {
        SharedPreferences pref = getSharedPreferences(SHARED_PREF_FILENAME, Context.MODE_PRIVATE);
        if (pref == null)
        {
            return;
        }
        SharedPreferences.Editor editor = pref.edit();
        if (editor != null)
        {
            editor.putString(key, valueToSave.name());
            editor.commit();
        }
    }

    /**
     * The status extra comes from the field, so callers call setStatus first. A null file name or
     * playlist id is left out of the intent rather than put as null.
     */
    private void broadcastError(final String fileName, final String playlistId)
    {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ACTION_ERROR);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_STATUS, this.status.name());
        if (fileName != null)
        {
            intent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null)
        {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        this.broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist()
    {
        return Podcast_1607889125_60154e22d7_PlaylistManager.currentPlaylist;
    }

    /**
     * The three status queries compare only the most recent persisted status. During
     * save-after-expand, for example, the status moves from EXPANDING to SAVING, so isExpanding
     * turns false while isSavingOrExpanding stays true.
     */
    static boolean isExpanding(ContextWrapper cw)
    {
        return getStatus(cw) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper cw)
    {
        PlaylistStatus status = getStatus(cw);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper cw)
    {
        PlaylistStatus status = getStatus(cw);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // onCreate runs before any onStartCommand or onHandleIntent call, so the broadcast manager
        // exists before anything is sent.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // The loader is not cancelled while saving, so a save under way is not interrupted. An
        // expand that is pending or running is cancelled.
        if ((this.status != PlaylistStatus.SAVING) && (this.loader != null) && (this.loader.isPending() || this.loader.isRunning()))
        {
            this.loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }
        if (this.expander != null)
        {
            if (this.expander.isPending() || this.expander.isRunning())
            {
                this.expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // Runs on the IntentService worker thread, one queued intent at a time; a CANCEL intent
        // also arrives here after onStartCommand has already acted on it.
        if (intent != null)
        {
            String action = intent.getAction();
            if (INTENT_ACTION_LOAD.equals(action))
            {
                // LOADING is stored before the file name is checked, so isLoadingOrExpanding
                // reports true from the moment the request starts.
                setStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                long maxAgeInMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000);
                Playlist playlist = null;
                if ((fileName == null) || ("".equals(fileName)))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                    return;
                }
                playlist = loadPlaylist(fileName, maxAgeInMilliseconds);
                // Any one of the three cancellation sources (the service flag, the loader or the
                // expander) sends the request to CANCELLED_LOADING, even when a playlist was read.
                if (!this.cancelled && ((this.loader == null) || !this.loader.isCancelled()) && ((this.expander == null) || !this.expander.isCancelled()))
                {
                    if (playlist != null)
                    {
                        if (playlist != null)
                        {
                            intent = new Intent();
                            intent.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
                            intent.addCategory("android.intent.category.DEFAULT");
                            // The current playlist is replaced only on this path, so a stale,
                            // missing or failed load keeps the previous one.
                            Podcast_1607889125_60154e22d7_PlaylistManager.currentPlaylist = playlist;
                            intent.putExtra(EXTRA_FILENAME, fileName);
                            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            this.broadcastManager.sendBroadcast(intent);
                        }
                        return;
                    }
                    intent = new Intent();
                    intent.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
                    intent.addCategory("android.intent.category.DEFAULT");
                    // Status here is STALE, NOT_FOUND, ERROR_LOADING, or still LOADING if the
                    // loader was cancelled.
                    intent.putExtra(EXTRA_STATUS, this.status.name());
                    intent.putExtra(EXTRA_FILENAME, fileName);
                    this.broadcastManager.sendBroadcast(intent);
                    return;
                }
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(fileName, null);
            }
            else if (INTENT_ACTION_EXPAND.equals(action))
            {
                // Expansion builds on the current playlist; with none set, it ends in
                // ERROR_EXPANDING and an error broadcast without a playlist id.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = Podcast_1607889125_60154e22d7_PlaylistManager.currentPlaylist;
                boolean saveAfterExpand = false;
                Playlist expandedPlaylist = null;
                if (playlist != null)
                {
                    String playlistId = playlist.id;
                    // A missing resource id extra reads as 0, which is not a valid resource id, so
                    // getStringArray on it would throw Resources.NotFoundException.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A missing or empty file name turns off save-after-expand.
                    if ((filename != null) && !"".equals(filename))
                    {
                        saveAfterExpand = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }
                    if (this.cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    }
                    else if (playlist != null)
                    {
                        Resources res = getResources();
                        if (res != null)
                        {
                            // The builder gets the source id and title, then its description,
                            // author, repeat and shuffle modes, and finally the tracks from the
                            // four resource arrays.
                            this.expander = new Playlist.PlaylistBuilder(playlist.id, playlist.title);
                            if (this.expander != null)
                            {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                this.expander.description = playlist.description;
                                this.expander.author = playlist.author;
                                this.expander.repeatMode = playlist.repeatMode;
                                this.expander.shuffleMode = playlist.shuffleMode;
                                expandedPlaylist = this.expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // A cancel that arrives while the builder runs discards the built result and
                    // ends in CANCELLED_EXPANDING with the original playlist id.
                    if ((this.expander == null) || (!this.expander.isCancelled()))
                    {
                        if (expandedPlaylist != null)
                        {
                            setStatus(PlaylistStatus.EXPANDED);
                            AudioService.onPlaylistExpanded(expandedPlaylist);
                            if (expandedPlaylist != null)
                            {
                                Intent expandedIntent = new Intent();
                                expandedIntent.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);
                                expandedIntent.addCategory("android.intent.category.DEFAULT");
                                // The expanded playlist becomes current before the broadcast, so a
                                // receiver calling getCurrentPlaylist sees it. AudioService has
                                // already been told one line earlier.
                                Podcast_1607889125_60154e22d7_PlaylistManager.currentPlaylist = expandedPlaylist;
                                expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                                this.broadcastManager.sendBroadcast(expandedIntent);
                            }
                            if (saveAfterExpand)
                            {
                                // The save runs in the same worker call, so the status moves from
                                // EXPANDED to SAVING and then to SAVED or ERROR_SAVING, and a
                                // SAVED or error broadcast follows the EXPANDED one.
                                savePlaylist(expandedPlaylist, filename);
                            }
                        }
                        else
                        {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlist.id);
                        }
                    }
                    else
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (INTENT_ACTION_SAVE.equals(action))
            {
                // Saves whatever playlist is current at the moment this intent is handled, not
                // when it was queued.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(Podcast_1607889125_60154e22d7_PlaylistManager.currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            }
            else if (INTENT_ACTION_CANCEL.equals(action))
            {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId)
    {
        // Runs on the main thread as each start request arrives, unlike onHandleIntent, so a
        // cancel takes effect while a long load or expand still occupies the worker. The intent is
        // still passed to super, which queues it to the empty CANCEL branch. stopSelf leads to
        // onDestroy, which cancels again where needed.
        if (intent != null)
        {
            if (INTENT_ACTION_CANCEL.equals(intent.getAction()))
            {
                this.cancelled = true;
                if (this.loader != null)
                {
                    this.loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                if (this.expander != null)
                {
                    this.expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
