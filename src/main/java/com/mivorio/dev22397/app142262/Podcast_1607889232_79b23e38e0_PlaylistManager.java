/*
 * Runs as a background IntentService that loads, expands and saves a podcast playlist on a worker
 * thread, one queued intent at a time. It reports each outcome through local broadcasts and
 * through a status stored in shared preferences. onHandleIntent dispatches on the action: LOAD
 * reads a file through Playlist.PlaylistLoader subject to a maximum age, EXPAND rebuilds
 * currentPlaylist with tracks from string-array resources via Playlist.PlaylistBuilder and may
 * then save it, and SAVE writes currentPlaylist to a file. The static currentPlaylist links these
 * steps, so EXPAND and SAVE need an earlier load or setCurrentPlaylist call. CANCEL is handled in
 * onStartCommand on the main thread, which flags and cancels the loader and expander held in
 * volatile fields.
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

public class Podcast_1607889232_79b23e38e0_PlaylistManager extends IntentService {
		
	private static final String ACTION_PREFIX = "com.mivorio.dev22397.app142262.Podcast_1607889232_79b23e38e0.PlaylistManager.";
	
	/**
	 * Drops the trailing dot from ACTION_PREFIX, giving the preferences file that setStatus writes
	 * and the static getStatus reads.
	 */
	private static final String SHARED_PREFS_NAME = ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1);
	
	/**
	 * Intent extra keys used both in start intents and in the broadcasts sent back.
	 */
	private static final String PLAYLIST_ID           = "com.mivorio.dev22397.app142262.PlaylistManager.extra.PLAYLIST_ID";
	private static final String FILENAME              = "com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME";
	private static final String FILES_RES_ID          = "com.mivorio.dev22397.app142262.PlaylistManager.extra.FILES_RES_ID";
	private static final String TITLES_RES_ID         = "com.mivorio.dev22397.app142262.PlaylistManager.extra.TITLES_RES_ID";
	private static final String DESCRIPTIONS_RES_ID   = "com.mivorio.dev22397.app142262.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String TRACK_TYPES_RES_ID    = "com.mivorio.dev22397.app142262.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String SAVE_AFTER_EXPANDING  = "com.mivorio.dev22397.app142262.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String MAX_AGE_MILLISECS     = "com.mivorio.dev22397.app142262.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String STATUS                = "com.mivorio.dev22397.app142262.PlaylistManager.extra.STATUS";
	
	// The playlist last loaded or expanded.
	private static Playlist currentPlaylist = null;
	
	// Actions
	private static final String ACTION_LOAD   = ACTION_PREFIX + "action.LOAD";
	/**
	 * Each action name is the shared prefix plus a suffix, so the string a caller puts in an
	 * intent must match these exactly for onHandleIntent to recognise it.
	 */
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE   = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	// Broadcasts
	private static final String BROADCAST_ERROR                 = ACTION_PREFIX + "broadcast.ERROR";
	private static final String BROADCAST_PLAYLIST_LOADED       = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED   = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED     = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED        = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	
	/**
	 * Volatile because onStartCommand and onDestroy read and cancel these on the main thread while
	 * onHandleIntent runs on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader  playlistLoader;
	private volatile Playlist.PlaylistBuilder playlistExpander;
	/**
	 * Set by a CANCEL intent and checked by the LOAD and EXPAND branches; it is not cleared
	 * anywhere in this class.
	 */
	private volatile boolean                  cancelled;
	
	private LocalBroadcastManager broadcastManager;
	
	/**
	 * In-memory copy of the last status; broadcastError and the not-loaded broadcast send its
	 * name, so setStatus must run before they do.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	public Podcast_1607889232_79b23e38e0_PlaylistManager() {
		super("Podcast_1607889232_79b23e38e0_PlaylistManager");
	}
	
    /**
     * Get an intent for loading a playlist.
     * @param context
     * 		 A Context resolve the intent
     * @param filename
     * 		The name of the file to load
     */
    static Intent loadIntent(Context context, String filename) {
    	// An explicit intent targeting this service with the LOAD action and no data URI.
    	Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1607889232_79b23e38e0_PlaylistManager.class);
    	intent.putExtra(FILENAME, filename);
    	// A maximum age of zero makes loadPlaylist skip the age check, so the file is read
    	// whatever its timestamp.
    	intent.putExtra(MAX_AGE_MILLISECS, (long) 0);
    	return intent;
    }
    
    /**
     * Loads the playlist (if it exists).
     * 
     * @param filename
     * 		The name of the file to load
     * @param maxAgeMillisecs
     * 		An age in milliseconds. If the age of the playlist exceeds this, it won't be loaded. Pass zero to always load.
     * 
     * @return The loaded playlist or null.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        
    	// Stays null unless the file is opened, is neither cancelled nor failed, and passes the
    	// age check; the caller treats null as not loaded.
    	Playlist playlist = null;
    	playlistLoader = new Playlist.PlaylistLoader();
    	
        if (null != playlistLoader) {
        	
        	try{
        		// Taken before open so that the time spent opening the file does not add to the
        		// measured age.
        		long now = System.currentTimeMillis();
                        		
                playlistLoader.open(this, filename);
                
                if (!playlistLoader.isCancelled()
                        && !playlistLoader.hasFailed()) {
                    
                	// Relies on open having set the loader's timestamp.
                	long ageMillisecs = now - playlistLoader.timestamp;
                                       
                    // Example: with maxAgeMillisecs 86400000 and a file written one hour ago, the
                    // age is 3600000, which is within the limit, so the file is read. A negative
                    // age, meaning a timestamp after now, counts as stale unless the limit is zero
                    // or less.
                    if ((maxAgeMillisecs <= 0) || ((ageMillisecs >= 0) && (ageMillisecs <= maxAgeMillisecs))) {
                        playlist = playlistLoader.read(this);
                        
                        setStatus(PlaylistStatus.FRESH);
                        
                        // AudioService is told about the new playlist before the LOADED broadcast
                        // is sent from onHandleIntent.
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (playlistLoader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                
            }catch (FileNotFoundException e){
            	// A missing file gives NOT_FOUND rather than ERROR_LOADING, and the caller then
            	// sends it in the NOT_LOADED broadcast.
            	setStatus(PlaylistStatus.NOT_FOUND);
            	            	
            }catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);            	
            }
         
        }
    
        return playlist;
    
    }
    
	/**
	 * Get the status of the Service from preferences. This persists even after the Service stops.
	 * @param context
	 */	
	static PlaylistStatus getStatus(ContextWrapper context) {

		// Returned when nothing has been stored yet, for example before the service has ever run.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		
		if ((null != sharedPreferences)	&& sharedPreferences.contains("STATUS")) {
			// The stored string is the enum constant name written by storeStatus, so valueOf turns
			// it back into the constant.
			status = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS",	PlaylistStatus.UNKNOWN.name()));
		}
		
		return status;
		
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	/**
	 * Set the current playlist.
	 * 
	 * @param playlist
	 * 		The new current playlist.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		// Lets other components supply the playlist that a later EXPAND or SAVE intent works on.
		Podcast_1607889232_79b23e38e0_PlaylistManager.currentPlaylist = playlist;
	}

    private void savePlaylist(Playlist playlist, String filename) {
    	
    	// A null playlist, a null filename or an empty filename all end in ERROR_SAVING and an
    	// error broadcast, without touching any file.
    	if (null == playlist || null == filename || "".equals(filename)) {
    		setStatus(PlaylistStatus.ERROR_SAVING);
    		broadcastError(filename, null);
    	}else{
    	    // While the status is SAVING, onDestroy leaves the loader running so that a save in
    	    // progress is not cancelled.
    	    setStatus(PlaylistStatus.SAVING);
    	    // Create a new loader with it.
    		playlistLoader = new Playlist.PlaylistLoader(playlist);
    		
    		if ( null == playlistLoader ){
    		    return;
    		}
    		
    		try{
    		    // Save the playlist to file.
        	    playlistLoader.save(this, filename);
        	    // Set only after save returns without throwing, so SAVED means the write
        	    // completed.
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
     * Updates the in-memory field and the preferences together, so status readers inside and
     * outside the service see the same value.
     */
    private void setStatus(PlaylistStatus status) {

    	this.status = status;
    	
		// Save it to shared preferences
		storeStatus("STATUS", status);		
		
	}
 
    private void broadcastPlaylistSaved(String filename){
		// Notify of the playlist being saved. 
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
    }
    
    private void storeStatus(String key, PlaylistStatus status) {
		SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		
		if (null != sharedPreferences) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			
			if (null != editor){
				editor.putString(key, status.name());
				// commit writes synchronously, which is acceptable here because every caller runs
				// on the worker thread except onDestroy, which does not set the status.
				editor.commit();
			}
		}		
    }
    
    /**
     * The error broadcast carries the current status, so a receiver can tell which step failed;
     * filename and playlistId are added only when they are non-null.
     */
    private void broadcastError(String filename, String playlistId){
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);		
		intent.putExtra(STATUS, status.name());
		if (null != filename){
		    intent.putExtra(FILENAME, filename);
		}
		if (null != playlistId){
		    intent.putExtra(PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
    }
    
	
	/**
	 * Get the current playlist
	 * 
	 * @return
	 * 		The current playlist
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * These checks read the persisted status, so they answer from the last value written even when
	 * no service instance is alive.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return	status == PlaylistStatus.LOADING ||
				status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return	status == PlaylistStatus.SAVING ||
				status == PlaylistStatus.EXPANDING;
	}
	
    @Override
    public void onCreate() {
    	super.onCreate();
    	
        // Must run before any intent is handled, because every broadcast method uses
        // broadcastManager.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        
    }
    
    @Override
    public void onDestroy() {

    	// Saving is never cancelled here.
    	if ((status != PlaylistStatus.SAVING) && (null != playlistLoader) && (playlistLoader.isRunning() || playlistLoader.isPending())) {
    		// Marks a pending or running load as cancelled when the service is destroyed; during a
    		// save the loader is left alone.
    		playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
    	}
        	
    	if ((null != playlistExpander) &&
    			(playlistExpander.isRunning() ||
    			 playlistExpander.isPending())) {
    	    playlistExpander.cancel();
    	}
    	
    	super.onDestroy();
    	
    }
	
	/**
	 * (non-Javadoc)
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		
		// IntentService can pass a null intent, in which case nothing is done.
		if (null != intent) {
			
			final String action = intent.getAction();
				
			if (ACTION_LOAD.equals(action)) {
				
				// Set before the filename is validated, so an empty filename still leaves a brief
				// LOADING status before ERROR_LOADING replaces it.
				setStatus(PlaylistStatus.LOADING);
				
				final String filename     = intent.getStringExtra(FILENAME);
				// If the extra is absent the limit defaults to 86400000 ms, which is 24 hours;
				// loadIntent always sets it to zero, which turns the check off.
				final long maxAgeMillisecs = intent.getLongExtra(MAX_AGE_MILLISECS, 86400000L);
				
				if ((null == filename) || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);					
					broadcastError(filename, null);
				} else {
					
					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
	
					// A load counts as cancelled if the service flag is set, or if either the
					// loader or the expander reports cancellation.
					if (!cancelled && 
						(null == playlistLoader   || !playlistLoader.isCancelled()) &&
						(null == playlistExpander || !playlistExpander.isCancelled())) {
						if (null != playlist) {
							// Notify of the playlist being loaded.
							if (null != playlist) {

								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// currentPlaylist is replaced only on a successful, uncancelled
								// load, so a later EXPAND or SAVE sees this playlist.
								currentPlaylist = playlist;
								broadcastIntent.putExtra(FILENAME, filename);
								broadcastIntent.putExtra(PLAYLIST_ID, playlist.id);
								broadcastManager.sendBroadcast(broadcastIntent);

							}
						} else {
							// Sent for a stale, missing or failed file; the STATUS extra tells
							// which one, using the value loadPlaylist set.
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);		
							broadcastIntent.putExtra(STATUS, status.name());
							broadcastIntent.putExtra(FILENAME, filename);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
				
			} else if (ACTION_EXPAND.equals(action)) {
				
				setStatus(PlaylistStatus.EXPANDING);
				
				// EXPAND works on the static playlist from an earlier load or setCurrentPlaylist;
				// if there is none, the branch below reports ERROR_EXPANDING with no id.
				Playlist playlist = currentPlaylist;
				
				if (null != playlist) {
					
					final Playlist sourcePlaylist         = playlist;
					final String playlistId               = playlist.id;
					
					// The four extras are resource ids of string arrays; the default of zero is
					// not a valid resource id, so callers must supply all four.
					int fileResourceId                    = intent.getIntExtra(FILES_RES_ID, 0);
					int titleResourceId                   = intent.getIntExtra(TITLES_RES_ID, 0);
					int descriptionResourceId             = intent.getIntExtra(DESCRIPTIONS_RES_ID, 0);
					int trackTypeResourceId               = intent.getIntExtra(TRACK_TYPES_RES_ID, 0);
					String savePlaylistFilename           = intent.getStringExtra(FILENAME);
					// A save needs SAVE_AFTER_EXPANDING and a non-empty name.
					boolean saveAfterExpanding            = null != savePlaylistFilename && !"".equals(savePlaylistFilename) && intent.getBooleanExtra(SAVE_AFTER_EXPANDING, false);
				
					// Captured once so that the result checks further down can tell a cancellation
					// seen before building from one that happened during it.
					final boolean cancelledBeforeExpanding = cancelled;
					
					if (cancelledBeforeExpanding) {
						
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);

						playlist = null;
						
						broadcastError(null, playlistId);
						
					} else if (null != playlist) {
						
						final Resources r = getResources();
						
						if (null != r) {

							// A new builder keeps the source id and title and copies the
							// description, image URL, author and link, so the expanded playlist
							// differs only in its tracks.
							playlistExpander = new Playlist.PlaylistBuilder(playlist.id, playlist.title);
							
							if (null != playlistExpander) {
							
								final String[] files            = r.getStringArray(fileResourceId);
								final String[] titles           = r.getStringArray(titleResourceId);
								final String[] descriptions     = r.getStringArray(descriptionResourceId);
								final String[] types            = r.getStringArray(trackTypeResourceId);

								playlistExpander.description = playlist.description;
								playlistExpander.imageUrl = playlist.imageUrl;
								playlistExpander.author = playlist.author;
								playlistExpander.link = playlist.link;
								// addTracks receives the four arrays, and build produces the new
								// playlist that replaces the local reference.
								playlist = playlistExpander.addTracks(files, titles, descriptions, types).build();
							
							} else {
								
								playlist = null;
								
							}
							
						} else {
							
							playlist = null;
							
						}
						
					}
					
					// A cancellation raised while the builder ran takes priority over a non-null
					// result, so the built playlist is neither published nor saved.
					if (!cancelledBeforeExpanding && null != playlistExpander && playlistExpander.isCancelled()) {
						
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);

						broadcastError(null, playlistId);

					} else if (null != playlist) {
						
						// Only this path replaces currentPlaylist, so a failed or cancelled
						// expansion leaves the previous playlist in place.
						setStatus(PlaylistStatus.EXPANDED);
						
						// AudioService receives the expanded playlist, which also becomes
						// currentPlaylist below.
						AudioService.onPlaylistExpanded(playlist);
						
						if (null != playlist) {
							
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							broadcastIntent.putExtra(PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(broadcastIntent);

						}
						
						// Runs only after the EXPANDED broadcast; savePlaylist then moves the
						// status through SAVING to SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							
							savePlaylist(playlist, savePlaylistFilename);

						}
					} else if (!cancelledBeforeExpanding) {
				
						setStatus(PlaylistStatus.ERROR_EXPANDING);

						broadcastError(null, playlistId);
					}
					
				} else {
					
					// Reached when no playlist has been loaded or set.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					
					broadcastError(null, null);
					
				}
				
			} else if (ACTION_SAVE.equals(action)) {

				// savePlaylist checks for a null playlist or filename itself and reports
				// ERROR_SAVING in that case.
				setStatus(PlaylistStatus.SAVING);
				
				Playlist playlist = currentPlaylist;
				
				String savePlaylistFilename           = intent.getStringExtra(FILENAME);

				savePlaylist(playlist, savePlaylistFilename);
				
			}else if (ACTION_CANCEL.equals(action)){
				
				// Handled in onStartCommand().
				
			}
						
		}
	}
	
	/**
	 * Runs on the main thread as each intent arrives, before it is queued, so a cancel can reach a
	 * job that onHandleIntent is still running.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId){		
		
		if (null != intent) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)){
				// Set before the loader and expander are cancelled, so the LOAD and EXPAND checks
				// see the cancellation even if neither object exists yet.
				cancelled = true;
				
				// Cancel any in progress tasks.
				if (null != playlistLoader) {
					playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
				}
				
				if (null != playlistExpander) {
				    playlistExpander.cancel();
				}
				
				// Asks the service to stop; the CANCEL intent is still passed to the superclass,
				// and when onHandleIntent receives it, that method does nothing with it.
				this.stopSelf();
				return super.onStartCommand(intent, flags, startId);
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
		
	}
	
	
}
