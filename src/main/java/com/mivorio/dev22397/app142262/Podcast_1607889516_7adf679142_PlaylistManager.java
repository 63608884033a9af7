/*
 * Runs playlist work on the service's single worker thread, one intent at a time: load a playlist
 * from a file, expand the current playlist with tracks from string-array resources, save it, or
 * cancel. Each step records a PlaylistStatus both in an instance field and in private shared
 * preferences, so the static isLoading, isSaving and isExpanding helpers can report progress to
 * other components. Results go out as local broadcasts carrying the status name, the filename or
 * the playlist id. A successful load or expand stores the playlist in a static field, and the save
 * action writes that playlist out, so a save should come after a load or expand.
 */
package com.mivorio.dev22397.app142262;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast_1607889516_7adf679142_PlaylistManager extends IntentService {
	
	/**
	 * Actions handled in onHandleIntent; CANCEL takes effect in onStartCommand instead, because
	 * the worker thread may still be busy with an earlier intent.
	 */
	private static final String ACTION_LOAD = "com.mivorio.dev22397.app142262.Podcast_1607889516_7adf679142.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.mivorio.dev22397.app142262.Podcast_1607889516_7adf679142.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.mivorio.dev22397.app142262.Podcast_1607889516_7adf679142.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.mivorio.dev22397.app142262.Podcast_1607889516_7adf679142.PlaylistManager.action.CANCEL";

	/**
	 * Actions of the local broadcasts this service sends; each broadcast also carries the default
	 * category.
	 */
	private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev22397.app142262.Podcast_1607889516_7adf679142.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev22397.app142262.Podcast_1607889516_7adf679142.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev22397.app142262.Podcast_1607889516_7adf679142.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev22397.app142262.Podcast_1607889516_7adf679142.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_ERROR = "com.mivorio.dev22397.app142262.Podcast_1607889516_7adf679142.PlaylistManager.broadcast.ERROR";

	private static final String EXTRA_FILENAME = "com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev22397.app142262.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Ids of the four string-array resources that supply the tracks for an expand.
     */
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev22397.app142262.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev22397.app142262.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev22397.app142262.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev22397.app142262.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	private static final String EXTRA_STATUS = "com.mivorio.dev22397.app142262.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev22397.app142262.PlaylistManager.extra.PLAYLIST_ID";
	
	/**
	 * Read only when the expand intent also carries a non-empty filename.
	 */
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev22397.app142262.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	/**
	 * Shared by all instances and by the static accessors. Set after a successful load or expand,
	 * and read by the expand and save actions.
	 */
	private static Playlist currentPlaylist = null;
	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	
	// The status is kept in shared preferences so that other components can read it.
	
	static PlaylistStatus readStatus(android.content.ContextWrapper context) {
		// Stays UNKNOWN when the key has never been written. A stored string that matches no
		// constant makes valueOf throw IllegalArgumentException.
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPrefs = context.getSharedPreferences("com.mivorio.dev22397.app142262.Podcast_1607889516_7adf679142.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedPrefs != null) {
			if (sharedPrefs.contains("STATUS")) {
				result = PlaylistStatus.valueOf(sharedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return result;
	}
	
	static boolean isLoading(android.content.ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		// EXPANDING counts as loading here and also as saving in isSaving.
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSaving(android.content.ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isExpanding(android.content.ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		 currentPlaylist = playlist;		
 	}

	/**
	 * The action and broadcast names begin with this prefix; the extra keys and the preferences
	 * file name do not.
	 */
	public static String getNamePrefix() {
		return "com.mivorio.dev22397.app142262.Podcast_1607889516_7adf679142.PlaylistManager.";
	}
	
	static Intent createLoadIntent(android.content.Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1607889516_7adf679142_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 turns off the staleness check in loadPlaylist. Without this extra,
		// onHandleIntent would fall back to one day (86400000 ms).
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	public Podcast_1607889516_7adf679142_PlaylistManager() {
		super("Podcast_1607889516_7adf679142_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}
	
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
     * runs on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced by each load or save; the cancel paths change its state from the main thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistBuilder expander;
    // Set once a cancel request has been received.
    private volatile boolean cancelled = false;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
            	if (filename == null || "".equals(filename)) {
    				setStatus(PlaylistStatus.ERROR_LOADING);
            		broadcastError(filename, null);
            	} else {
            		Playlist playlist = loadPlaylist(filename, maxAge);
            		// Each source of cancellation is checked after the load: the service flag, the
            		// loader's state, and any builder left over from an earlier expand in this
            		// instance.
            		if (cancelled || (loader != null && loader.isCancelled())
            				|| (expander != null && expander.isCancelled())) {
            			setStatus(PlaylistStatus.CANCELLED_LOADING);
            			broadcastError(filename, null);
            		} else {
            			// Here a null playlist means the file was missing, stale or unreadable;
            			// the broadcast carries the status that loadPlaylist set.
            			if (playlist == null) {
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							broadcast.putExtra(EXTRA_STATUS, status.name());
							broadcast.putExtra(EXTRA_FILENAME, filename);
							broadcastManager.sendBroadcast(broadcast);
            			} else {
							if (playlist != null) {
								Intent broadcast = new Intent();
								broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								// Only a successful load replaces the shared playlist.
								currentPlaylist = playlist;
								broadcast.putExtra(EXTRA_FILENAME, filename);
								broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								broadcastManager.sendBroadcast(broadcast);
							}
            			}
            		}
            	}
            } else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
        		Playlist playlist = null;
        		// The playlist being expanded, read once
        		final Playlist current = currentPlaylist;
        		if (current != null) {
        			final String playlistId = current.id;
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);		        		
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Saving is skipped for a null or empty filename.
					final boolean saveAfterExpanding = filename != null && !"".equals(filename) ? intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) : false;
	        		// A cancel that arrived before this intent started is reported here, and the
	        		// expand is skipped.
	        		if (cancelled) {
	        			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	        			broadcastError(null, current.id);
	        		} else if (current != null) {
		        		Resources res = getResources();
		        		if (res != null) {
		        			expander = new Playlist.PlaylistBuilder(current.id, current.title);
		        			if (expander != null) {
				        		// Each of the four ids must name a string-array resource.
				        		String[] filesArray = res.getStringArray(filesResId);
				        		String[] titlesArray = res.getStringArray(titlesResId);
				        		String[] descriptionsArray = res.getStringArray(descResId);
								String[] trackTypesArray = res.getStringArray(trackTypesResId);
								// The author, image, description and link come from the current
								// playlist; only the tracks come from the resource arrays.
								expander.author = current.author;
								expander.imageUrl = current.imageUrl;
								expander.description = current.description;
								expander.link = current.link;
								Playlist.PlaylistBuilder builder  = 
			        					expander.addTracks(filesArray, titlesArray, descriptionsArray, trackTypesArray);
				        		playlist = builder.build();
		        			}
		        		}
	        		}
	        		// The early-cancel case is checked first, so it does not send a second error
	        		// broadcast.
	        		if (status == PlaylistStatus.CANCELLED_EXPANDING) {
	        			// Already reported when the cancel was seen before starting.
	        		} else if (expander != null && expander.isCancelled()) {
	        			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	        			broadcastError(null, playlistId);	        			
	        		} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// Playback is told about the expanded playlist before any receiver gets
						// the broadcast.
						AudioService.onPlaylistExpanded(playlist);
						if (playlist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);					
							broadcastManager.sendBroadcast(broadcast);
						}
						// The save runs on this same worker thread, so the status moves from
						// EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(playlist, filename);	
						}
	        		} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
	        		}
        		} else {
					// With no current playlist, the error broadcast carries neither a filename nor
					// an id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
        			broadcastError(null, null);
        		}
            } else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
            	final String filename = intent.getStringExtra(EXTRA_FILENAME);
        		// Saves whichever playlist is current; if nothing was loaded or expanded,
        		// savePlaylist reports ERROR_SAVING.
        		savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
            	// Cancellation is handled in onStartCommand.
            }
        }
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // Handling the cancel here lets it reach a loader or builder that is running on the
            // worker thread.
            if (ACTION_CANCEL.equals(action)) {
            	cancelled = true;
            	if (loader != null)
            		loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            	if (expander != null)
            		expander.cancel();
            	// stopSelf leads to onDestroy, which cancels any loader or builder that is still
            	// pending or running.
            	stopSelf();
            }
        }
		// The superclass still queues the cancel intent; onHandleIntent does nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}
    
	@Override
	public void onDestroy() { 
		// Stop unfinished work, except while saving.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isRunning() || loader.isPending()))
				loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
		}
		// The builder is cancelled whatever the current status is.
		if (expander != null && (expander.isRunning() || expander.isPending()))
			expander.cancel();
	    super.onDestroy();
	}

	/**
	 * Each change goes to the field and to preferences. commit writes synchronously, so readStatus
	 * sees the new value once this method returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		persistStatus("STATUS", status);
	}
	
	private void persistStatus(String preferenceKey, PlaylistStatus status) {
		// Must be the same preferences file and key that readStatus reads.
		SharedPreferences sharedPrefs = this.getSharedPreferences("com.mivorio.dev22397.app142262.Podcast_1607889516_7adf679142.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null) {
				editor.putString(preferenceKey, status.name());
				editor.commit();
			}
		}
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);			
		broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status name is always included; the filename and the playlist id are added only when
		// they are non-null.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);			
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);			
		}
		broadcastManager.sendBroadcast(intent);
	}
	
	private Playlist loadPlaylist(String filename, long maxAge) {
		loader = new Playlist.PlaylistLoader();
		Playlist playlist = null;
		if (loader != null) {
            try {
                long loadStart = System.currentTimeMillis();
    			loader.open(this, filename);
    			// A cancelled open leaves the status at LOADING; only a failed open sets
    			// ERROR_LOADING.
    			if (loader.isCancelled() || loader.hasFailed()) {
    				playlist = null;
    				if (loader.hasFailed())
    					setStatus(PlaylistStatus.ERROR_LOADING);
    			} else {
            		// Age is measured from the file's timestamp to the moment this load started.
            		// For example, with maxAge 86400000 and a timestamp 90000000 ms before
            		// loadStart, the age is larger than maxAge, so the status is STALE and no
            		// playlist is returned. A timestamp in the future gives a negative age, which
            		// is also stale.
            		long age = loadStart - loader.timestamp;
            		if (maxAge > 0L && (age < 0L || age > maxAge)) {
        				setStatus(PlaylistStatus.STALE);
            		} else {
        				// The file is read only when it is fresh; the status becomes FRESH and
        				// playback gets the result.
        				playlist = loader.read(this);
        				setStatus(PlaylistStatus.FRESH);
        				AudioService.onPlaylistLoaded(playlist);
            		}
            	}
            } catch (FileNotFoundException e) {
				// The caller then sends PLAYLIST_NOT_LOADED with this status.
				setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
            	e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
            }
		}
		return playlist;
	}
	
	private void savePlaylist(Playlist playlist, String filename) {		
		// A missing playlist or filename ends as ERROR_SAVING with an error broadcast, and nothing
		// is written.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// Replaces the loader field, so a cancel request made during the save changes this
			// loader's state.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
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
	}
}
