/*
 * Loads a cached playlist from a file, expands the current playlist from string-array resources,
 * and saves a playlist to a file, each on request by an intent action. Android queues intents to
 * onHandleIntent and handles them one at a time on a worker thread, while onStartCommand runs
 * first on the main thread. That is how a cancel intent can flag the running loader or builder
 * through the volatile fields. Results go out as local broadcasts, and the latest playlist is kept
 * in a static field shared with the rest of the app. Each status change is also written to shared
 * preferences, so static helpers can report progress from any context.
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

public class Podcast_1607888292_91cafdc493_PlaylistManager extends IntentService
{
    // ----------------------------------------------------------------------------
    // Private instance variables
    // ----------------------------------------------------------------------------

    private volatile PlaylistStatus status               = PlaylistStatus.UNKNOWN;
    /**
     * During a save this field holds the saver rather than a loader, which is why onDestroy leaves
     * it alone while the status is SAVING.
     */
    private volatile Playlist.PlaylistLoader loadTask              = null;  // So that we can cancel it
    private volatile Playlist.PlaylistBuilder expandTask            = null;
    /**
     * Written on the main thread by onStartCommand and read on the worker thread in
     * onHandleIntent, hence volatile.
     */
    private volatile boolean            cancelled                = false;
    private LocalBroadcastManager       broadcastManager;
    /**
     * Static, so it outlives each service instance. It is replaced only by a successful load or
     * expansion, and it is the playlist that EXPAND and SAVE work on.
     */
    private static   Playlist           currentPlaylist = null;

    // ----------------------------------------------------------------------------
    // Constructors
    // ----------------------------------------------------------------------------

    /**
     * Sole constructor. Calls superclass constructor.
     */
    public Podcast_1607888292_91cafdc493_PlaylistManager( )
    {
        // The superclass uses this name for its worker thread.
        super( Podcast_1607888292_91cafdc493_PlaylistManager.class.getSimpleName( ) );
    }

    // ------------------------------------------------------------------------
    // Public constants
    // ------------------------------------------------------------------------

    // Action constants for use in intents containing commands to send to the PlaylistManager service
    public static final String ACTION_PREFIX              = "com.mivorio.dev22397.app142262.Podcast_1607888292_91cafdc493.PlaylistManager.";
    public static final String ACTION_LOAD                = ACTION_PREFIX + "action.LOAD";
    public static final String ACTION_EXPAND              = ACTION_PREFIX + "action.EXPAND";
    public static final String ACTION_SAVE                = ACTION_PREFIX + "action.SAVE";
    public static final String ACTION_CANCEL              = ACTION_PREFIX + "action.CANCEL";

    // Broadcast constants
    public static final String BROADCAST_PLAYLIST_LOADED  = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    /**
     * Carries EXTRA_STATUS so receivers can tell why no playlist came back.
     */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED= ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED   = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    /**
     * Carries the status name, plus the filename or playlist id when the failing path knows them.
     */
    public static final String BROADCAST_ERROR            = ACTION_PREFIX + "broadcast.ERROR";

    // Extras
    public static final String EXTRA_FILENAME             = "com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID          = "com.mivorio.dev22397.app142262.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS               = "com.mivorio.dev22397.app142262.PlaylistManager.extra.STATUS";
    /**
     * A value of zero or less turns the age check off. When the extra is absent, LOAD uses one
     * day.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS    = "com.mivorio.dev22397.app142262.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID         = "com.mivorio.dev22397.app142262.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID        = "com.mivorio.dev22397.app142262.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID  = "com.mivorio.dev22397.app142262.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID   = "com.mivorio.dev22397.app142262.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev22397.app142262.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // Durations
    public static final long ONE_DAY_IN_MILLISECS         = 1000 * 60 * 60 * 24;

    // SharedPreferences file name
    static final String         PREFS_FILE      = "com.mivorio.dev22397.app142262.Podcast_1607888292_91cafdc493.PlaylistManager";
    /**
     * The preferences key under which the status enum's name is stored.
     */
    static final String         STATUS_ITEM     = "STATUS";

    /**
     * Builds an explicit intent aimed at this service. The zero max age disables the staleness
     * check, so a cached file of any age is read.
     */
    static Intent createLoadIntent( Context context, String filename )
    {
        Intent intent = new Intent( ACTION_LOAD, null, context,
                                    Podcast_1607888292_91cafdc493_PlaylistManager.class );
        intent.putExtra( EXTRA_FILENAME, filename );
        intent.putExtra( EXTRA_MAX_AGE_MILLISECS, 0L );  // Force a load, no matter if the cached file is old
        return intent;
    }

    // Loads the playlist from the given file, catching the exceptions in one place
    private Playlist loadPlaylist (String filename, long timeMaxMillis)
    {
        // This returns null when the load is cancelled, fails, finds the file stale or missing, or
        // hits an IOException. A cancel without an exception leaves the status as the caller's
        // LOADING.
        Playlist newPlaylist = null;

        // Kept in the field so that a cancel from onStartCommand can mark this loader while open
        // is running.
        loadTask = new Playlist.PlaylistLoader( );

        if ( loadTask != null ) // Should never be null but testing is safer
        {
            try
            {
                // The clock is read before open, so the age is measured from the start of this
                // load.
                long timeStart = System.currentTimeMillis( );
                loadTask.open( this, filename );
                if ( loadTask.isCancelled( )  ||   loadTask.hasFailed( ) )
                {
                    newPlaylist = null;
                    // A cancel without failure sets no status here. The caller's cancellation
                    // check decides what is reported.
                    if ( loadTask.hasFailed( ) )
                    {
                        setStatus( PlaylistStatus.ERROR_LOADING );
                    }
                }
                else
                {
                    long timeModified = loadTask.timestamp;
                    // Example: with a max of 86,400,000 ms and a file stamped 172,800,000 ms
                    // before timeStart, the age exceeds the max and the result is STALE. A
                    // timestamp later than timeStart gives a negative age and is also STALE.
                    long timeAge      = timeStart - timeModified;
                    if ( timeMaxMillis > 0  &&  ( timeAge < 0  ||  timeAge > timeMaxMillis ) )
                    {
                        // Cached version was found but it was too old to use
                        newPlaylist = null;
                        setStatus( PlaylistStatus.STALE );
                    }
                    else
                    {
                        // The file is read only after the age check passes, so a stale cache is
                        // never parsed.
                        newPlaylist = loadTask.read(this);
                        setStatus( PlaylistStatus.FRESH );
                        // AudioService receives the playlist here, before the caller checks for
                        // cancellation or broadcasts.
                        AudioService.onPlaylistLoaded( newPlaylist );
                    }
                }
            }
            catch ( FileNotFoundException fnfEx )
            {
                // The cached version does not exist
                newPlaylist = null;
                setStatus( PlaylistStatus.NOT_FOUND );
            }
            catch ( IOException ex )
            {
                newPlaylist = null;
                ex.printStackTrace( );
                setStatus( PlaylistStatus.ERROR_LOADING );
            }
        }

        return newPlaylist;
    }

    /**
     * Reads the persisted status, so it works without a running service. It gives UNKNOWN when the
     * key is absent, and valueOf throws IllegalArgumentException for a stored name that matches no
     * constant.
     */
    static PlaylistStatus getStatus (ContextWrapper context)
    {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        if (prefs != null)
        {
            if (prefs.contains(STATUS_ITEM))
            {
                result = PlaylistStatus.valueOf(prefs.getString(STATUS_ITEM, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return result;
    }

    public static String getActionPrefix()
    {
        return ACTION_PREFIX;
    }

    /**
     * Lets the app choose the playlist that later EXPAND and SAVE intents act on.
     */
    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    /**
     * Sets SAVING, then SAVED with a saved broadcast on success. A null or empty argument, or an
     * IOException, falls through to ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        if (playlist != null
                &&
            filename != null  &&  !"".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);

            // Convert the current playlist to a serialisable PlaylistLoader
            loadTask = new Playlist.PlaylistLoader(playlist);

            if (loadTask == null)
            {
                return;
            }

            // Save the current playlist to file
            try
            {
                loadTask.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved( filename );
                // Returning here keeps the success path from reaching the error status below.
                return;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        // The filename may be null here, in which case broadcastError leaves the filename extra
        // out.
        setStatus( PlaylistStatus.ERROR_SAVING );
        broadcastError(filename, null);
    }

    /**
     * Store the current status and persist it in the shared preferences
     */
    private void setStatus( PlaylistStatus status)
    {
        // The field is set first because broadcastError reads it for EXTRA_STATUS.
        this.status = status;
        writeStatus(STATUS_ITEM, status);
    }

    /**
     * Send a message to the application indicating that we have saved the playlist to the given file.
     */
    private void broadcastPlaylistSaved( String filename )
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * commit writes synchronously, so a getStatus call made right after sees the new value.
     */
    private void writeStatus(String name, PlaylistStatus status)
    {
        SharedPreferences prefs = getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString(name, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Takes the status from the field, so each caller sets the status before calling this.
     */
    private void broadcastError( String filename, String playlistId )
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist( )
    {
        return currentPlaylist;
    }

    /**
     * These helpers read the persisted value, so after the service stops they still report the
     * last status written.
     */
    static boolean isExpanding(ContextWrapper context)
    {
        return getStatus( context ) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING
                ||
                status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding( ContextWrapper context )
    {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING
                ||
                status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate( )
    {
        super.onCreate( );
        // Created before any intent is handled, since every broadcast goes through it.
        broadcastManager = LocalBroadcastManager.getInstance( this );
    }

    @Override
    public void onDestroy( )
    {
        // Don't cancel a save when the service ends but, in all other cases, ensure that the task is cancelled
        if ( status != PlaylistStatus.SAVING
               )
        {
            if ( loadTask != null )
            {
                if ( loadTask.isPending( )
                     ||
                     loadTask.isRunning( ) )
                {
                    // Setting the state directly is how a loader is cancelled; onStartCommand does
                    // the same.
                    loadTask.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
            }
        }
        // Unlike the loader, the builder is cancelled whatever the status.
        if ( expandTask != null )
        {
            if ( expandTask.isPending( )
                 ||
                 expandTask.isRunning( ) )
            {
                expandTask.cancel( );
            }
        }

        super.onDestroy( );
    }

    // ----------------------------------------------------------------------------
    // Overriding superclass methods
    // ----------------------------------------------------------------------------

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // A null intent is ignored.
        if (intent != null)
        {
            final String action = intent.getAction();
            if (  ACTION_LOAD.equals( action )  )
            {
                // LOADING is set before the filename is checked, so the empty-filename branch
                // overwrites it with ERROR_LOADING.
                setStatus( PlaylistStatus.LOADING );
                String filename = intent.getStringExtra( EXTRA_FILENAME );
                // An absent max-age extra defaults to one day, so an older cache is reported as
                // STALE.
                long   timeMaxMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, Podcast_1607888292_91cafdc493_PlaylistManager.ONE_DAY_IN_MILLISECS);

                if (filename != null  &&  !"".equals(filename))
                {
                    Playlist newPlaylist = loadPlaylist(filename, timeMaxMillis);

                    // Check for cancellation
                    if ( cancelled
                            ||
                            ( loadTask != null  &&  loadTask.isCancelled( ) )
                            ||
                            ( expandTask != null  &&  expandTask.isCancelled( ) )
                            )
                    {
                        setStatus( PlaylistStatus.CANCELLED_LOADING );
                        broadcastError(filename, null);
                        return;
                    }

                    if (newPlaylist != null)
                    {
                        // #### Success ####
                        Intent resultIntent = new Intent();
                        resultIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        // Save the playlist in a static variable
                        currentPlaylist = newPlaylist;
                        resultIntent.putExtra( EXTRA_FILENAME, filename );
                        resultIntent.putExtra( EXTRA_PLAYLIST_ID, newPlaylist.id );

                        broadcastManager.sendBroadcast(resultIntent);
                    }
                    else
                    {
                        // No playlist could be loaded
                        Intent resultIntent = new Intent();
                        resultIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Receivers learn why nothing was loaded: STALE, NOT_FOUND, ERROR_LOADING,
                        // or LOADING when the loader was cancelled without an exception.
                        resultIntent.putExtra(EXTRA_STATUS, status.name());
                        resultIntent.putExtra( EXTRA_FILENAME, filename );

                        broadcastManager.sendBroadcast(resultIntent);
                    }
                }
                else
                {
                    // #### Error ####
                    setStatus( PlaylistStatus.ERROR_LOADING );
                    broadcastError(filename, null);
                }
            }

            else if ( ACTION_EXPAND.equals( action ) )
            {
                // Set before any work, so isExpanding and isLoadingOrExpanding report true for the
                // whole build.
                setStatus( PlaylistStatus.EXPANDING );
                Playlist playlistToExpand = currentPlaylist;
                if ( playlistToExpand != null )
                {
                    // Retrieve all the required extras
                    String playlistId = playlistToExpand.id;
                    // Each id must name a string-array resource. An absent extra yields 0, which
                    // getStringArray cannot resolve.
                    int filesResId = intent.getIntExtra( EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra( EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra( EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra( EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra( EXTRA_FILENAME );
                    // A null or empty filename turns saving off.
                    boolean saveAfterExpanding = filename != null && !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // Check that required resources are available
                    Playlist newPlaylist = null;
                    // A cancel received before expansion starts ends the handling of this intent.
                    if ( cancelled )
                    {
                        setStatus( PlaylistStatus.CANCELLED_EXPANDING );
                        broadcastError( null, playlistToExpand.id );
                        return;
                    }
                    else if ( playlistToExpand != null )
                    {
                        Resources resources = getResources( );
                        if ( resources != null )
                        {
                            // Build the playlist
                            expandTask = new Playlist.PlaylistBuilder( playlistToExpand.id, playlistToExpand.title );
                            if ( expandTask != null )
                            {
                                // Retrieve the string arrays and construct the expanded playlist
                                String[] files          = resources.getStringArray( filesResId );
                                String[] titles         = resources.getStringArray( titlesResId );
                                String[] descriptions   = resources.getStringArray( descriptionsResId );
                                String[] trackTypes     = resources.getStringArray( trackTypesResId );

                                // Copy the remaining fields of the original playlist to the builder
                                Playlist.PlaylistBuilder builder = expandTask;
                                builder.author   = playlistToExpand.author;
                                builder.description    = playlistToExpand.description;
                                builder.imageUrl = playlistToExpand.imageUrl;
                                builder.link    = playlistToExpand.link;

                                // The four arrays go to addTracks, and build returns the expanded
                                // playlist, which keeps the original's id and title.
                                newPlaylist = builder.addTracks( files, titles, descriptions, trackTypes ).build( );
                            }
                        }
                    }

                    // Check for cancellation
                    if ( expandTask != null  &&  expandTask.isCancelled( ) )
                    {
                        setStatus( PlaylistStatus.CANCELLED_EXPANDING );
                        broadcastError(null, playlistId);
                        return;
                    }

                    // If expansion was successful then update the current playlist
                    if ( newPlaylist != null )
                    {
                        // AudioService's handler runs on this worker thread before the broadcast
                        // goes out.
                        setStatus( PlaylistStatus.EXPANDED );
                        // AudioService receives the expanded playlist, before currentPlaylist is
                        // replaced.
                        AudioService.onPlaylistExpanded( newPlaylist );
                        if ( newPlaylist != null )
                        {
                            // #### Success ####
                            Intent resultIntent = new Intent();
                            resultIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            resultIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Save the playlist in a static variable (which can be handled by the application)
                            currentPlaylist = newPlaylist;
                            resultIntent.putExtra( EXTRA_PLAYLIST_ID, newPlaylist.id );

                            broadcastManager.sendBroadcast(resultIntent);
                        }

                        // The save runs after the expanded broadcast. It moves the status on to
                        // SAVING, then SAVED or ERROR_SAVING, and sends a second broadcast.
                        if ( saveAfterExpanding )
                        {
                            savePlaylist( newPlaylist, filename );
                        }
                    }
                    else
                    {
                        // #### Error ####
                        setStatus( PlaylistStatus.ERROR_EXPANDING );
                        broadcastError( null, playlistId );
                    }
                }
                else
                {
                    // No current playlist exists yet, so a load or setCurrentPlaylist must come
                    // before an EXPAND.
                    setStatus( PlaylistStatus.ERROR_EXPANDING );
                    broadcastError(null, null);
                }
            }

            else if ( ACTION_SAVE.equals( action ) )
            {
                // Setting the status will update the current SharedPreferences file
                setStatus( PlaylistStatus.SAVING );

                // Get the required file name and save the playlist to file
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A null current playlist or a missing filename ends in ERROR_SAVING and an error
                // broadcast.
                savePlaylist(currentPlaylist, filename);
            }

            else if ( ACTION_CANCEL.equals( action ) )
            {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so a cancel reaches the running task
     * without waiting behind it in the queue.
     */
    @Override
    public int onStartCommand( Intent intent, int flags, int startId )
    {
        if ( intent != null )
        {
            final String action = intent.getAction( );
            if ( Podcast_1607888292_91cafdc493_PlaylistManager.ACTION_CANCEL.equals( action ) )
            {
                // The flag lets the worker notice a cancel even when no loader or builder exists
                // yet.
                cancelled = true;
                if ( loadTask != null )
                {
                    loadTask.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                if ( expandTask != null )
                {
                    expandTask.cancel( );
                }

                // Asks the service to stop, which leads to onDestroy and its own cancellation of
                // pending tasks.
                stopSelf( );
            }
        }

        // The superclass queues every intent, including CANCEL, which then reaches onHandleIntent
        // and does nothing there.
        return super.onStartCommand( intent, flags, startId );
    }

}
