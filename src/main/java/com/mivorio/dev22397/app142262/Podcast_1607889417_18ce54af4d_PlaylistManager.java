/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome through local broadcasts. Progress is kept as a PlaylistStatus that
 * setStatus writes both to a field and to private SharedPreferences, so static helpers such as
 * isExpanding can read it from any component. A loaded or expanded playlist goes into a static
 * field read through getCurrentPlaylist, and expand and save requests work on that playlist, so it
 * must be set first. Cancel requests are caught in onStartCommand on the main thread, which flags
 * the loader or builder the worker is using.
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
public class Podcast_1607889417_18ce54af4d_PlaylistManager extends IntentService {
	/**
	 * Volatile because the worker thread writes it while onDestroy reads it on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Static, so the current playlist outlives a single service instance and is shared with every
	 * getCurrentPlaylist caller in the process.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Written on the worker thread and cancelled from the main thread; savePlaylist reuses this
	 * same field for the save.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistBuilder expander;
	private volatile boolean cancelled;
	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist, so the file is read however
	 * old it is.
	 */
	static Intent buildLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1607889417_18ce54af4d_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);
		return intent;
	}
	
	/**
	 * Returns null unless the file was opened and read. In that case the status is left as STALE,
	 * NOT_FOUND or ERROR_LOADING, or it stays LOADING if the loader was cancelled.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist result = null;
		
		loader = new Playlist.PlaylistLoader();
		
		if (loader != null) {
			try {
				long now = System.currentTimeMillis();
				loader.open(this, filename);
				if (!(loader.isCancelled() || loader.hasFailed())) {
					long age = now - loader.timestamp;
					// Example: with maxAgeMillis 86400000 and a file saved two days ago, age is
					// 172800000, so the status is STALE and nothing is read. A timestamp in the
					// future gives a negative age and is also STALE.
					if (maxAgeMillis > 0  &&  (age < 0 || age > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						result = loader.read(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService is told about the playlist here, before onHandleIntent
						// checks for cancellation.
						AudioService.onPlaylistLoaded(result);
					}
				} else if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}
	
	/**
	 * Reads the persisted status rather than the field, so it works from other components and when
	 * no service instance exists. It returns UNKNOWN if nothing has been stored yet. valueOf
	 * throws if the stored text is not a constant name, but saveStatus only writes name().
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev22397.app142262.Podcast_1607889417_18ce54af4d.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null  &&  prefs.contains("STATUS")) {
			result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	public static String getActionPrefix() {
		return "com.mivorio.dev22397.app142262.Podcast_1607889417_18ce54af4d.PlaylistManager.";
	}
	
	/**
	 * getActionPrefix returns a constant, so calling it from these static initialisers gives the
	 * same string whatever the field order.
	 */
	private static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
	private static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
	private static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
	private static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";
	static final String EXTRA_FILENAME = "com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev22397.app142262.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev22397.app142262.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev22397.app142262.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev22397.app142262.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev22397.app142262.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev22397.app142262.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev22397.app142262.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS = "com.mivorio.dev22397.app142262.PlaylistManager.extra.STATUS";
	
	public static final String BROADCAST_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = getActionPrefix() + "broadcast.ERROR";
	
	/**
	 * Creates the service; the class name is used to name the worker thread.
	 */
	public Podcast_1607889417_18ce54af4d_PlaylistManager() {
		super(Podcast_1607889417_18ce54af4d_PlaylistManager.class.getSimpleName());
	}
	
	static void setCurrentPlaylist(Playlist newPlaylist) {
		currentPlaylist = newPlaylist;
	}
	
    private void savePlaylist(Playlist playlist, String filename) {
    	// A null playlist or an empty or null filename skips the save and falls through to
    	// ERROR_SAVING.
    	if (playlist != null  &&  filename != null  &&  !"".equals(filename)) {
    		setStatus(PlaylistStatus.SAVING);
    		loader = new Playlist.PlaylistLoader(playlist);
    		if (loader == null) {
    			return;
    		}
    		try {
    			loader.save(this, filename);
    			setStatus(PlaylistStatus.SAVED);
    			broadcastPlaylistSaved(filename);
    			return;
    		} catch (IOException e) {
        		e.printStackTrace();
    		}
    	}
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
	}
	
	/**
	 * Keeps the field, used in broadcasts, and the stored copy, used by readStatus, in step.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		saveStatus("STATUS", newStatus);
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent localIntent = new Intent();
		localIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		localIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(localIntent);
	}
	
	private void saveStatus(String key, PlaylistStatus newStatus) {
		SharedPreferences statePrefs = getSharedPreferences("com.mivorio.dev22397.app142262.Podcast_1607889417_18ce54af4d.PlaylistManager", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEd;
		if (statePrefs != null  &&  (prefsEd = statePrefs.edit()) != null) {
			prefsEd.putString(key, newStatus.name());
			// commit writes before returning, so a readStatus call made after setStatus returns
			// sees the new value.
			prefsEd.commit();
		}
	}
	
	/**
	 * Sends status.name(), so callers must call setStatus before this.
	 */
	private void broadcastError(String filename, String playlistId) {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_ERROR);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
        	localIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
        	localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(localIntent);
	}
	
	@Override
    public void onCreate() {
		super.onCreate();
        // Created here, before any intent reaches onHandleIntent, which relies on it for every
        // broadcast.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    	
	}

	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus result = readStatus(context);
		return (result == PlaylistStatus.LOADING  ||  result == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus result = readStatus(context);
		return (result == PlaylistStatus.SAVING  ||  result == PlaylistStatus.EXPANDING);
	}
	
	@Override
	public void onDestroy() {
		// A loader in use while the status is SAVING is left alone, so a save in progress is not
		// marked cancelled.
		if (status != PlaylistStatus.SAVING  &&  loader != null  &&  (loader.isPending()  ||  loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
		}
		if (expander != null  &&  (expander.isPending()  ||  expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// When the extra is missing, the default max age is one day in milliseconds.
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000 * 1);
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// Checked after loading, so a playlist that was read is still dropped if a
					// cancel arrived meanwhile. It is then neither made current nor broadcast.
					if (cancelled  ||  ((loader != null) && loader.isCancelled())  ||  (expander != null  &&  expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist == null) {
						// Carries whatever status loadPlaylist left: STALE, NOT_FOUND or
						// ERROR_LOADING.
						Intent localIntent = new Intent();
						localIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						localIntent.addCategory(Intent.CATEGORY_DEFAULT);
						localIntent.putExtra(EXTRA_STATUS, status.name());
						localIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(localIntent);
					} else if (playlist != null) {
						// Broadcast the loaded playlist
						Intent localIntent = new Intent();
						localIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						localIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Set before the broadcast is sent, so receivers that call
						// getCurrentPlaylist get this playlist.
						setCurrentPlaylist(playlist);
						localIntent.putExtra(EXTRA_FILENAME, filename);
						localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(localIntent);						
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				String playlistId = null;
				final Playlist currentPlaylist = getCurrentPlaylist();
				if (currentPlaylist != null) {
					playlistId = currentPlaylist.id;
					// A missing resource-id extra gives 0, which is passed straight to
					// getStringArray, so all four ids must be supplied.
					final int fileRefsResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titleRefsResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionRefsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypeRefsResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					boolean saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					// A null or empty filename disables the save.
					if (filename == null || "".equals(filename)) {
						saveAfterExpanding = false;
					}
		            Playlist newPlaylist = null;
		            Resources res;
		            if (cancelled) {
		            	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		            	broadcastError(null, currentPlaylist.id);
		            } else if (currentPlaylist != null  &&  (res = Podcast_1607889417_18ce54af4d_PlaylistManager.this.getResources()) != null) {
			            // The new playlist keeps the current one's id and title, and the next
			            // lines copy its description, author, image URL and link. Only the tracks
			            // come from the resource arrays.
			            expander = new Playlist.PlaylistBuilder(currentPlaylist.id, currentPlaylist.title);
			            if (expander != null) {
							final String[] files = res.getStringArray(fileRefsResId);
							final String[] titles = res.getStringArray(titleRefsResId);
							final String[] descriptions = res.getStringArray(descriptionRefsResId);
							final String[] trackTypes = res.getStringArray(trackTypeRefsResId);
		            		expander.description = currentPlaylist.description;
		            		expander.author = currentPlaylist.author;
		            		expander.imageUrl = currentPlaylist.imageUrl;
		            		expander.link = currentPlaylist.link;
			            	newPlaylist = expander.addTracks(files, titles, descriptions, trackTypes)
			            			.build();
			            }
		            }
					// Checks run in this order: the early cancel, which was already reported, then
					// a cancel seen by the builder, then success, then failure.
					if (status == PlaylistStatus.CANCELLED_EXPANDING) {
						// Already reported when the cancel was seen before building.
					} else if (!(expander == null)  &&  expander.isCancelled()) {
		            	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		            	broadcastError(null, playlistId);
					} else if (newPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(newPlaylist);
						// Broadcast the expanded playlist
						Intent localIntent = new Intent();
						localIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						localIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// As with loading, the expanded playlist becomes current before receivers
						// are told.
						setCurrentPlaylist(newPlaylist);
						localIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
						broadcastManager.sendBroadcast(localIntent);					
						// The save runs only after the EXPANDED broadcast. It adds its own SAVED
						// or ERROR broadcast, and the status ends as SAVED or ERROR_SAVING rather
						// than EXPANDED.
						if (saveAfterExpanding) {
							savePlaylist(newPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// There is no current playlist to expand, so the error carries neither a
					// filename nor an id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = getCurrentPlaylist();
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand
			}
		}
	}
	
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// Cancel everything
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// Stopping the service also runs onDestroy, which cancels any builder still
				// pending or running.
				stopSelf();
			}
		}
        return super.onStartCommand(intent, flags, startId);
    }
}
