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

/*
 * Loads, expands and saves Playlists in the background. Intents for this service
 * use the action and extra constants of this class; results are reported through
 * local broadcasts.
 */
public class Podcast_1607890008_c559a4bc29_PlaylistManager extends IntentService {

	// Actions for Intents that are dispatched to this service
	private static final String ACTION_PREFIX = "com.mivorio.dev22397.app142262" + "." + 
			"Podcast_1607890008_c559a4bc29" + "." + "PlaylistManager" + ".";
    /**
     * onHandleIntent compares actions with equals, so an Intent with any action other than these
     * four does nothing; getActionPrefix exposes the shared prefix.
     */
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    
    // Extra attributes for Intents that are dispatched to and broadcast from this service
    private static final String EXTRA_PREFIX = "com.mivorio.dev22397.app142262" + "." + 
			"PlaylistManager" + ".";
    /**
     * EXTRA_PREFIX lacks the Podcast_1607890008_c559a4bc29 segment that ACTION_PREFIX has, so
     * extra keys are not built from the action prefix.
     */
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    /**
     * If this extra is missing, a LOAD request uses a maximum age of one day. A value of 0 or less
     * turns the age check off.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    
    /**
     * Resource IDs of the string arrays read by EXPAND. A missing extra gives 0, which is never a
     * valid resource ID, so getStringArray throws Resources.NotFoundException.
     */
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    
    /**
     * Honoured only together with a non-empty filename. The save runs after the expanded broadcast
     * has been sent.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    
    /**
     * Carries PlaylistStatus.name(), so receivers can turn it back with PlaylistStatus.valueOf.
     */
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    
    // Actions for broadcasting from this service
    static final String BROADCAST_ACTION_PREFIX = "com.mivorio.dev22397.app142262" + "." + 
			"Podcast_1607890008_c559a4bc29" + "." + "PlaylistManager" + ".broadcast.";
    /**
     * These go out only through LocalBroadcastManager, so only receivers in this process get them.
     * The package-visible prefix lets those receivers match them.
     */
    private static final String BROADCAST_ACTION_ERROR = BROADCAST_ACTION_PREFIX + "ERROR";
    private static final String BROADCAST_ACTION_PLAYLIST_EXPANDED = BROADCAST_ACTION_PREFIX + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_ACTION_PLAYLIST_LOADED = BROADCAST_ACTION_PREFIX + "PLAYLIST_LOADED";
    private static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED = BROADCAST_ACTION_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_ACTION_PLAYLIST_SAVED = BROADCAST_ACTION_PREFIX + "PLAYLIST_SAVED";
    
    // Preferences
    private static final String PREFS_NAME = "com.mivorio.dev22397.app142262" + "." + 
			"Podcast_1607890008_c559a4bc29" + "." + "PlaylistManager";
    /**
     * setStatus writes the status name under this key. getStatus reads it back, so other
     * components can check progress without a reference to the service.
     */
    private static final String PREFS_STATUS = "STATUS";
    
    // Status of the current load/expand/save, if any
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    // The latest loaded or expanded playlist, if any
    private static Playlist currentPlaylist = null;
    
    // Objects that can be used to cancel ongoing work
    private volatile Playlist.PlaylistLoader loader;
    /**
     * onStartCommand and onDestroy read these on the main thread while onHandleIntent replaces
     * them on the worker thread, hence volatile.
     */
    private volatile Playlist.PlaylistBuilder expander;
    
    // Flag that may be set to cancel operations
    private volatile boolean cancelled;

    // Broadcast manager
    private LocalBroadcastManager broadcastManager;


	/**
     * Builds an {@link Intent} that can be used to load a Playlist that is stored as a file in internal storage,
     * whatever the age of that file.
     * 
     * @param context the application Context
     * @param filename the absolute path and name of the internal file from which the Playlist
     * 		should be loaded
     * 
     * @return the new Intent, which can be used to start this service
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        final Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1607890008_c559a4bc29_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A maximum age of 0 makes loadPlaylist skip the freshness check, so a saved copy of any
        // age loads. Leaving the extra out would mean one day instead.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);
        return intent;
    }

    /**
     * Returns null when the load is cancelled, stale, missing or unreadable. It sets STALE,
     * NOT_FOUND or ERROR_LOADING to match; on cancel it leaves the status as it was. Example:
     * maxAge 86,400,000 ms and saved 90,000,000 ms ago gives STALE. A save time in the future
     * gives a negative age, also STALE.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
    	
    	Playlist playlist = null;
    	
    	loader = new Playlist.PlaylistLoader();
    	if (loader == null) {
    		return playlist;
    	}
    	
    	PlaylistStatus newStatus;
    	try {
	    	// Taken before open(), so the time spent opening the file does not count toward the
	    	// age.
	    	final long now = System.currentTimeMillis();
	    	loader.open(this, filename);
	    	// Only read the playlist if the loading attempt was not cancelled
	    	if (!loader.isCancelled() && !loader.hasFailed()) {
	    		// Check that the loaded playlist is fresh enough, by comparing
	    		// its save time with the maximum age
		    	final long ageInMillisecs = now - loader.timestamp;
		    	// If a maximum age has been specified and the loaded playlist is 
		    	// either:
		    	// (a) older than the maximum age; OR
		    	// (b) was saved at some indeterminate point in the future
		    	// then set the playlist status and return a null Playlist
		    	if (maxAgeMillisecs > 0 && (ageInMillisecs < 0 ||
		    			ageInMillisecs > maxAgeMillisecs)) {
		    		setStatus(PlaylistStatus.STALE);
		    		return playlist;
		    	}
		    	playlist = loader.read(this);
		    	setStatus(PlaylistStatus.FRESH);
		    	AudioService.onPlaylistLoaded(playlist);
	    	} else if (loader.hasFailed()) {
	    		setStatus(PlaylistStatus.ERROR_LOADING);
	    	}
	    	return playlist;
    	} catch (FileNotFoundException e) {
    		// Must stay before the IOException catch: FileNotFoundException is a subclass, and
    		// reversing the order does not compile.
    		newStatus = PlaylistStatus.NOT_FOUND;
    	} catch (IOException e) {
    		e.printStackTrace();
    		newStatus = PlaylistStatus.ERROR_LOADING;
    	}
    	setStatus(newStatus);
    	
    	return playlist;
    }

	/**
	 * Works from any Context, even when the service is not running. Returns UNKNOWN if no status
	 * was ever stored. valueOf throws IllegalArgumentException if the stored string is not a
	 * constant name.
	 */
	static PlaylistStatus getStatus(final ContextWrapper cw) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = cw.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREFS_STATUS)) {
			status = PlaylistStatus.valueOf(prefs.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
    }
	
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(final Playlist playlist) {
		currentPlaylist = playlist;
	}

	static boolean isExpanding(final ContextWrapper cw) {
		return getStatus(cw) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoading(final ContextWrapper cw) {
		final PlaylistStatus status = getStatus(cw);
		// EXPANDING counts as loading here, and in isSaving it counts as saving too.
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSaving(final ContextWrapper cw) {
		final PlaylistStatus status = getStatus(cw);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
    
    /**
     * Replaces loader, so an ACTION_CANCEL during the save still reaches this loader. Null or
     * empty arguments give ERROR_SAVING and an error broadcast, and nothing is written.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        // Check for input params that will by themselves dictate what 
    	// course this method will take
        if (playlist == null || filename == null || "".equals(filename)) {
        	setStatus(PlaylistStatus.ERROR_SAVING);
        	broadcastError(filename, null);
        } else {
        	// Proceed with the saving operation
        	setStatus(PlaylistStatus.SAVING);
        	loader = new Playlist.PlaylistLoader(playlist);
        	if (loader == null) {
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
    }

    /**
     * Keep both writes: getStatus reads only the persisted value, while broadcasts read the field.
     */
    private void setStatus(final PlaylistStatus stat) {
    	status = stat;
    	persistStatus(PREFS_STATUS, stat);
    }
    
    // Broadcasts a Playlist-saved event
    private void broadcastPlaylistSaved(final String filename) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }
    
    private void persistStatus(final String prefsKey, final PlaylistStatus status) {
    	final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    	if (prefs != null) {
    		final SharedPreferences.Editor editor = prefs.edit();
    		if (editor != null) {
    			editor.putString(prefsKey, status.name());
    			// commit() writes synchronously on the worker thread, so getStatus sees the new
    			// value as soon as setStatus returns. Its boolean result is ignored.
    			editor.commit();
    		}
    	}
    }
    
    /**
     * The STATUS extra is taken from the current field, so callers must call setStatus before
     * this.
     */
    private void broadcastError(final String filename, final String playlistID) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        // Add the filename of the broken file, for LOAD and SAVE errors
        if (filename != null) {
        	intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistID != null) {
        	intent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
        }
        broadcastManager.sendBroadcast(intent);
    }

    public Podcast_1607890008_c559a4bc29_PlaylistManager() {
        // The name is used for the IntentService worker thread.
        super("Podcast_1607890008_c559a4bc29_PlaylistManager");
    }

    /* @see android.app.Service#onCreate() */
    @Override
    public void onCreate() {
		super.onCreate();
        // Get broadcast manager, for broadcasting of events to the rest of this app
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /* @see android.app.Service#onDestroy() */
    @Override
    public void onDestroy() {
    	// Cancel any ongoing loading of data from local storage
    	if (status != PlaylistStatus.SAVING) {
        	// A loader is not marked cancelled while SAVING, so a save in progress finishes. Only
        	// pending or running work is cancelled.
        	if (loader != null && (loader.isPending() || loader.isRunning())) {
        		loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        	}
    	}
    	// Cancel any ongoing expanding of the playlist
    	if (expander != null && (expander.isPending() || expander.isRunning())) {
    		expander.cancel();
    	}
		super.onDestroy();
    }

    
	/* 
	 * Dispatches the work according to the action set in 'intent':
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent) 
	 */
    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {

            // **********************************************************    
            // Loading of a playlist file was requested. Load it, and
            // broadcast the results back to the receiver.
            // **********************************************************    
            
            setStatus(PlaylistStatus.LOADING);

            // Retrieve the playlist filename and the maximum age that is tolerable 
            // for that file in internal storage
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // createLoadIntent always sets this extra to 0, so the one-day default applies only to
            // Intents built elsewhere.
            final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
            
            // Check for input params that will by themselves dictate what 
        	// course this method will take
            Playlist playlist = null;
            if (filename == null || "".equals(filename)) {
            	
            	setStatus(PlaylistStatus.ERROR_LOADING);
            	broadcastError(filename, null);
            	return;
            	        	
            } else {
            	
	            // Load the local file stored in internal storage, if it is fresh 
	            // enough, and broadcast the results.
	        	playlist = loadPlaylist(filename, maxAgeMillisecs);
	        	// cancelled is set by ACTION_CANCEL in onStartCommand and is never reset on this
	        	// instance. expander may still hold an earlier EXPAND builder, and its cancel
	        	// state counts here too.
	        	if (cancelled || (loader != null && loader.isCancelled()) || 
	        			(expander != null && expander.isCancelled())) {
	            	setStatus(PlaylistStatus.CANCELLED_LOADING);
	            	broadcastError(filename, null);
	            	return;
	        	}
	
	            if (playlist != null) {
	                if (playlist != null) {
	                    // Also stores the playlist as currentPlaylist, the input for later EXPAND
	                    // and SAVE requests.
	                    broadcastPlaylistLoaded(playlist, filename);
	                }
	            } else {
	    			// Broadcast that no Playlist was loaded successfully
	    	        final Intent notLoadedIntent = new Intent();
	    	        // The status extra (STALE, NOT_FOUND or ERROR_LOADING, or FRESH if the file
	    	        // read back null) tells receivers why nothing was loaded.
	    	        notLoadedIntent.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
	    	        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
	    	        notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
	    	        notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
	    	        broadcastManager.sendBroadcast(notLoadedIntent);

	    	        return;
	            }
            }

        } else if (ACTION_EXPAND.equals(action)) {

            // ***********************************************************    
            // Expanding of the playlist was requested. Kick it off, and
            // broadcast the results back to the receiver.
            // The playlist to expand is the current Playlist 'singleton'
            // instance, if such an instance exists. 
            // ***********************************************************    

            setStatus(PlaylistStatus.EXPANDING);

            
        	// This local copy hides the static field. The whole expansion uses the playlist read
        	// here, even if setCurrentPlaylist runs meanwhile.
        	final Playlist currentPlaylist = getCurrentPlaylist();
        	if (currentPlaylist == null) {
        		
        		setStatus(PlaylistStatus.ERROR_EXPANDING);
        		broadcastError(null, null);
        		return;
        		
        	} else {

        		Playlist flattenedPlaylist = null;
        		// Kept for the error broadcast, so receivers know which playlist failed.
        		final String currentPlaylistID = currentPlaylist.id;

                // Get the Integer IDs for the resource arrays that will 
        		// dictate the form of the expanded playlist
        		final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
        		final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
        		final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
        		final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                // Get the filename parameter, if it was specified
        		final String filename = intent.getStringExtra(EXTRA_FILENAME);

                // Check if the expanded playlist should be saved to internal storage 
                // after being expanded.
                final boolean saveAfterExpanding = filename != null && !"".equals(filename) && 
                		intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

            	// Checked before any resources are read, so a request cancelled earlier does no
            	// work.
            	if (cancelled) {
            		// Handle the cancellation of the request to expand the playlist
                	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                	broadcastError(null, currentPlaylist.id);
                	flattenedPlaylist = null;
                	return;
                	
            	} else if (currentPlaylist == null) {
                	flattenedPlaylist = null;
                	
            	} else {
                	// Get the resources holding the arrays that describe the tracks
                	final Resources res = getResources();
                	if (res == null) {
                    	flattenedPlaylist = null;
                	} else {
                    	// Stored in the field before building, so ACTION_CANCEL on the main thread
                    	// can cancel a build that is already running.
                    	expander = new Playlist.PlaylistBuilder(currentPlaylist.id, currentPlaylist.title);
                    	if (expander == null) {
                        	flattenedPlaylist = null;
                    	} else {
                        	// Carry the current playlist's settings over to the expanded playlist
                        	expander.description = currentPlaylist.description;
                        	expander.author = currentPlaylist.author;
                        	expander.imageUrl = currentPlaylist.imageUrl;
                        	expander.link = currentPlaylist.link;
                    		
                    		// Build the expanded playlist from the resource arrays
                        	final String[] files = res.getStringArray(filesResId);
                        	final String[] titles = res.getStringArray(titlesResId);
                        	final String[] descriptions = res.getStringArray(descriptionsResId);
                        	final String[] trackTypes = res.getStringArray(trackTypesResId);
                    		flattenedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes)
                    				.build();
                    	}
                	}
            	}
            	// A cancel that arrives during addTracks or build reports CANCELLED_EXPANDING,
            	// even if a playlist was built.
            	if ((expander != null && expander.isCancelled())) {
                	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                	broadcastError(null, currentPlaylist.id);
                	return;
            	}

                // Broadcast the expanded playlist, or the failure to expand it
                if (flattenedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    
            		// AudioService, the broadcast and currentPlaylist all get the expanded one.
            		AudioService.onPlaylistExpanded(flattenedPlaylist);

                    // This replaces currentPlaylist with the expanded playlist, so a later SAVE
                    // stores the expanded version.
                    broadcastPlaylistExpanded(flattenedPlaylist);
                    
                    // Runs after the broadcast, so the final status is SAVED or ERROR_SAVING, not
                    // EXPANDED.
                    if (saveAfterExpanding) {
                        savePlaylist(flattenedPlaylist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, currentPlaylistID);
                }
                return;
            }
        	
        } else if (ACTION_SAVE.equals(action)) {

            // **********************************************************    
            // Saving of the current playlist was requested. Save it,
            // and broadcast the results back to the receiver.
            // The Playlist to save is the current Playlist 'singleton'
            // instance, not an extra attribute on 'intent'. 
            // ***********************************************************    

            setStatus(PlaylistStatus.SAVING);

            // Null if nothing was loaded or expanded yet; savePlaylist then reports ERROR_SAVING.
            final Playlist playlist = getCurrentPlaylist();
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(playlist, filename);
            return;
            
        } else if (ACTION_CANCEL.equals(action)) {
            
        	// Cancelling is handled in onStartCommand()
            return;
        }
    	
    }

    /**
     * Runs on the main thread before the Intent is queued. CANCEL is handled here because
     * onHandleIntent would only reach it after the work it should cancel. stopSelf() leads to
     * onDestroy, which cancels whatever is still pending.
     */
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
        		this.stopSelf();
            }
        }    	
    	
		return super.onStartCommand(intent, flags, startId);
    }

    
    /**
     * currentPlaylist is set before the broadcast goes out, so receivers that call
     * getCurrentPlaylist on receipt see this playlist. playlist must not be null.
     */
    private void broadcastPlaylistLoaded(final Playlist playlist, final String filename) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        
        // A convenience, re-entrant access point to the latest-loaded playlist
        setCurrentPlaylist(playlist);
        
        // Add the filename and ID of the just-loaded playlist, as well
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcastManager.sendBroadcast(intent);
    }
    
    
    private void broadcastPlaylistExpanded(final Playlist playlist) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        
        // A convenience, re-entrant access point to the latest-expanded playlist
        setCurrentPlaylist(playlist);
        
        // Add the ID of the just-expanded playlist, as well
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcastManager.sendBroadcast(intent);
    }
    
}
