package com.mivorio.dev22397.app142262;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Runs load, expand and save requests one at a time on a worker thread. Status is persisted to
 * shared preferences so other components can read it with readStatus, and results go out as local
 * broadcasts.
 */
public class Podcast_1607888793_6b119f5446_PlaylistManager extends IntentService {
	
	/** The load action, electing to load the playlist with the specified filename. */
	private static final String action_load = "com.mivorio.dev22397.app142262.Podcast_1607888793_6b119f5446.PlaylistManager.action.LOAD";
	/** The expand action, which builds the tracks of the current playlist from resource arrays. */
	private static final String action_expand = "com.mivorio.dev22397.app142262.Podcast_1607888793_6b119f5446.PlaylistManager.action.EXPAND";
	/** The save action, electing to save the current playlist to the specified filename. */
	private static final String action_save = "com.mivorio.dev22397.app142262.Podcast_1607888793_6b119f5446.PlaylistManager.action.SAVE";
	/** The cancel action, cancels the manager's current operation, if any (loading, expanding or saving). */
	static final String action_cancel = "com.mivorio.dev22397.app142262.Podcast_1607888793_6b119f5446.PlaylistManager.action.CANCEL";

	/**
	 * extra_filename is shared: it names the file to load, the file to save to, and the save
	 * target after expanding.
	 */
	private static final String extra_filename = "com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME";
	private static final String extra_max_age = "com.mivorio.dev22397.app142262.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String extra_files_id = "com.mivorio.dev22397.app142262.PlaylistManager.extra.FILES_RES_ID";
	private static final String extra_titles_id = "com.mivorio.dev22397.app142262.PlaylistManager.extra.TITLES_RES_ID";
	private static final String extra_descriptions_id = "com.mivorio.dev22397.app142262.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String extra_track_types_id = "com.mivorio.dev22397.app142262.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String extra_playlist_id = "com.mivorio.dev22397.app142262.PlaylistManager.extra.PLAYLIST_ID";
	private static final String extra_save_after_expanding = "com.mivorio.dev22397.app142262.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String extra_status = "com.mivorio.dev22397.app142262.PlaylistManager.extra.STATUS";
	
	/**
	 * These are sent only through LocalBroadcastManager, so receivers must register with it in
	 * this process.
	 */
	private static final String broadcast_loaded = "com.mivorio.dev22397.app142262.Podcast_1607888793_6b119f5446.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String broadcast_not_loaded = "com.mivorio.dev22397.app142262.Podcast_1607888793_6b119f5446.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String broadcast_saved = "com.mivorio.dev22397.app142262.Podcast_1607888793_6b119f5446.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String broadcast_expanded = "com.mivorio.dev22397.app142262.Podcast_1607888793_6b119f5446.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String broadcast_error = "com.mivorio.dev22397.app142262.Podcast_1607888793_6b119f5446.PlaylistManager.broadcast.ERROR";

	/**
	 * Also used by getPrefix, so changing it changes every prefixed constant built from it.
	 */
	private static final String prefs = "com.mivorio.dev22397.app142262.Podcast_1607888793_6b119f5446.PlaylistManager";
	private static final String status_pref = "STATUS";
	
	/** The current playlist. */
	private static Playlist currentPlaylist = null;
	/** The status of the playlist manager: loading, expanding, saving or finished with an error or success. */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/** Indicates if the user cancelled a playlist operation. */
	private volatile boolean cancelled;
	/** Responsible for loading and saving the playlists. */
	private volatile Playlist.PlaylistLoader loader;
	/** Responsible for expanding the playlists. */
	private volatile Playlist.PlaylistBuilder expander;
	/** For sending local broadcasts. */
	private android.support.v4.content.LocalBroadcastManager broadcaster;

	/**
	 * Builds an Intent that can be passed into startService() to load a playlist.
	 *  
	 * @param context					A context.
	 * @param filename					The name of the file containing the playlist to load.
	 * @return	An Intent
	 */
	static Intent createLoadIntent(Context context, String filename) {
		// A max age of 0 turns off the staleness check in loadPlaylist, so this load ignores the
		// file's age. The one-day default applies only when the extra is absent.
		Intent intent = new Intent(action_load, null, context, Podcast_1607888793_6b119f5446_PlaylistManager.class);
		intent.putExtra(extra_filename, filename);
		intent.putExtra(extra_max_age, (long) 0);
		return intent;
	}

	/**
	 * Loads a playlist from the specified filename.
	 * 
	 * @param filename		The name of the file to attempt loading the playlist from.
	 * @param max_age_millisecs	The maximum age in milliseconds the playlist file can be.
	 * 							If the playlist's timestamp is older than this, the function
	 * 							will not load the playlist and will return null.
	 * @return	The playlist, or null if it could not be loaded, or was older than the max age.
	 */
	private Playlist loadPlaylist(String filename, long max_age_millisecs) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Taken before opening, so time spent in open() does not count toward the age.
				long now = System.currentTimeMillis();
				loader.open(this, filename);
				// If the loader was cancelled or failed, null is returned. A failed load sets
				// ERROR_LOADING, and a cancelled one is reported by the caller.
				if (!loader.isCancelled() && !loader.hasFailed()) {
					// A negative age (timestamp in the future) also counts as stale. Example: max
					// age 86,400,000 and age 90,000,000 gives STALE and a null playlist.
					long age = now - loader.timestamp;
					if (max_age_millisecs > 0 && (age < 0 || age > max_age_millisecs)) {
						setStatus(PlaylistStatus.STALE);
					}
					else {
						playlist = loader.read(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService is told before onHandleIntent replaces currentPlaylist.
						AudioService.onPlaylistLoaded(playlist);
					}
				}
				else if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Gets the current status of the playlist manager.
	 * 
	 * @param context	Used to get the preferences from.
	 * @return	A PlaylistStatus describing the current state of the playlist manager.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		SharedPreferences p = context.getSharedPreferences(prefs, Context.MODE_PRIVATE);
		// The stored string must be a PlaylistStatus constant name, because valueOf throws
		// otherwise. writeStatus only stores name().
		return (p != null && p.contains(status_pref))
				? PlaylistStatus.valueOf(p.getString(status_pref, PlaylistStatus.UNKNOWN.name()))
				: PlaylistStatus.UNKNOWN;
	}

	/**
	 * Returns the package name + class name + ".", for prefixing fully qualified string constants.
	 * 
	 * @return	the package name + class name as a prefix.
	 */
	public static String getPrefix() {
		return prefs + ".";
	}

	/**
	 * Sets the current playlist.
	 * 
	 * @param playlist	The playlist to set as the current playlist.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Saves a playlist to the specified filename.
	 * 
	 * @param playlist	The playlist to save.
	 * @param filename	The filename to save the playlist to.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, or a null or empty filename, fails without attempting a write.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		else {
			// SAVING is written before the write, so onDestroy leaves the loader alone and
			// isSavingOrExpanding reports busy.
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this,  filename);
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
	
	/**
	 * Indicates if the playlist manager is busy saving or expanding a playlist.
	 * 
	 * @param context		Used to get the preferences from.
	 * @return true if the playlist manager is busy, false if idle.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		// This reads the persisted value, so it reflects the last status written even after the
		// service has stopped.
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Indicates if the playlist manager is busy loading or expanding a playlist.
	 * 
	 * @param context		Used to get the preferences from.
	 * @return true if the playlist manager is busy, false if idle.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Indicates if the playlist manager is busy expanding a playlist.
	 * 
	 * @param context		Used to get the preferences from.
	 * @return true if the playlist manager is busy, false if idle.
	 */
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Gets the current playlist, which might be null.
	 * @return The current playlist.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Sets the current status to the specified status.
	 * 
	 * @param status	The PlaylistStatus code to set.
	 */
	private void setStatus(PlaylistStatus status) {
		// The field and the preference are kept in step. broadcastError reads the field, so the
		// status must be set before broadcasting.
		this.status = status;
		writeStatus(status_pref, status);
	}

	/**
	 * Writes the specified status to the preferences with the specified key.
	 * 
	 * @param key		The key to write the status to.
	 * @param status	The PlaylistStatus code to write.
	 */
	private void writeStatus(String key, PlaylistStatus status) {
		SharedPreferences preferences = getSharedPreferences(prefs, Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit() is synchronous, so the status is stored before any broadcast that
				// follows.
				editor.commit();			
			}
		}
	}

	/**
	 * Broadcasts that a playlist was saved.
	 * 
	 * @param filename	The filename the playlist was saved to.
	 */
	private void broadcastPlaylistSaved(String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction(broadcast_saved);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(extra_filename, filename); 
		// broadcaster is assigned in onCreate, so this needs onCreate to have run.
		broadcaster.sendBroadcast(broadcast);
	}
	
	/**
	 * Broadcasts an error condition.
	 * 
	 * @param filename		The name of the file requested.
	 * @param playlist_id	The id of the playlist requested.
	 */
	private void broadcastError(String filename, String playlist_id) {
		Intent broadcast = new Intent();
		broadcast.setAction(broadcast_error);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// Receivers learn the reason for the error from the status field, which callers set first.
		broadcast.putExtra(extra_status, status.name());
		if (filename != null)
			broadcast.putExtra(extra_filename, filename);
		if (playlist_id != null)
			broadcast.putExtra(extra_playlist_id, playlist_id);
		broadcaster.sendBroadcast(broadcast);
	}

	/**
	 * Constructor.
	 */
	public Podcast_1607888793_6b119f5446_PlaylistManager() {
		// The name is used for the IntentService worker thread.
		super("Podcast_1607888793_6b119f5446_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A loader that is saving is not cancelled, so an in-progress write can finish. Only
		// pending or running work is marked cancelled.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (action_load.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(extra_filename);
				// defaults to one day
				long max_age_millisecs = intent.getLongExtra(extra_max_age, 86400000L);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else {
					Playlist playlist = loadPlaylist(filename, max_age_millisecs);
					// A cancel from onStartCommand can arrive during the load. Any of these flags
					// gives CANCELLED_LOADING, even if a playlist was read. cancelled is never
					// reset in this instance.
					if (cancelled
							|| (loader != null && loader.isCancelled())
							|| (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist != null) {
						if (playlist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(broadcast_loaded);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// currentPlaylist is replaced only on a successful, uncancelled load.
							currentPlaylist = playlist;
							broadcast.putExtra(extra_filename, filename); 
							broadcast.putExtra(extra_playlist_id, playlist.id); 
							broadcaster.sendBroadcast(broadcast);
						}
					}
					else {
						// The status extra (STALE, NOT_FOUND or ERROR_LOADING) lets
						// receivers tell why nothing was loaded.
						Intent broadcast = new Intent();
						broadcast.setAction(broadcast_not_loaded);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						broadcast.putExtra(extra_status, status.name());
						broadcast.putExtra(extra_filename, filename);
						broadcaster.sendBroadcast(broadcast);
					}
				}
			} else if (action_expand.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// A local copy, so a concurrent setCurrentPlaylist cannot change the source
				// partway through expanding.
				Playlist current = currentPlaylist;
				if (current == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				// Get the intent parameters
				Playlist playlist = null;
				String playlist_id = current.id;
				// Each id defaults to 0 when its extra is missing. Callers must supply all four
				// array ids for getStringArray to succeed.
				int files_id = intent.getIntExtra(extra_files_id, 0);
				int titles_id = intent.getIntExtra(extra_titles_id, 0);
				int descriptions_id = intent.getIntExtra(extra_descriptions_id, 0);
				int track_types_id = intent.getIntExtra(extra_track_types_id, 0);
				String save_to_filename = intent.getStringExtra(extra_filename);
				// A null or empty filename turns the save off.
				boolean save_after_expanding = save_to_filename != null && !"".equals(save_to_filename) 
						&& intent.getBooleanExtra(extra_save_after_expanding, false);
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, current.id);
					return;
				}
				else {
					Resources r = getResources();
					if (r != null) {
						// The builder keeps the current playlist's id, title and metadata. The
						// tracks come from the four resource arrays.
						expander = new Playlist.PlaylistBuilder(current.id, current.title);
						if (expander != null) {
							String[] files = r.getStringArray(files_id);
							String[] titles = r.getStringArray(titles_id);
							String[] descriptions = r.getStringArray(descriptions_id);
							String[] track_types = r.getStringArray(track_types_id);
							expander.description = current.description;
							expander.author = current.author;
							expander.link = current.link;
							expander.imageUrl = current.imageUrl;
							playlist = expander
									.addTracks(files, titles, descriptions, track_types)
									.build();
						}
					}										
				}
				// Cancellation is checked first, so a cancelled build reports CANCELLED_EXPANDING
				// even if build() returned a playlist.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist_id);
				}
				else if (playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService receives the expanded playlist, before currentPlaylist is
					// replaced below.
					AudioService.onPlaylistExpanded(playlist);
					if (playlist != null) {
						Intent broadcast = new Intent();
						broadcast.setAction(broadcast_expanded);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = playlist;
						broadcast.putExtra(extra_playlist_id, playlist.id); 
						broadcaster.sendBroadcast(broadcast);
					}
					// Saving happens after the expanded broadcast, so the status then moves on to
					// SAVING and then SAVED or ERROR_SAVING.
					if (save_after_expanding) {
						savePlaylist(playlist, save_to_filename);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlist_id);
				}
			} else if (action_save.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Save the current playlist
				String filename = intent.getStringExtra(extra_filename);
				// savePlaylist overwrites the SAVING status with ERROR_SAVING when there is no
				// current playlist or no filename.
				savePlaylist(currentPlaylist, filename);
			} else if (action_cancel.equals(action)) {
				// Cancel whatever the playlist manager is doing
				// Handled by onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs before the intent is queued, so a cancel reaches work already
		// running in onHandleIntent. The cancel intent is still queued afterwards and does nothing
		// there.
		if (intent != null && action_cancel.equals(intent.getAction())) {
			cancelled = true;
			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;						
			}
			if (expander != null) {
				expander.cancel();						
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
