/*
 * An IntentService that loads, expands and saves playlists on its worker thread, one queued intent
 * at a time, and reports each step as a PlaylistStatus that is both kept in a field and persisted
 * to shared preferences. Results are announced through local broadcasts. A load reads a file
 * through PlaylistLoader and, if recent enough, stores the result in the static currentPlaylist.
 * An expand builds a fuller playlist from currentPlaylist plus four string-array resources, and
 * can then save it. Cancel intents are handled on the main thread in onStartCommand by flagging
 * the loader and builder that the worker is using.
 */
package com.mivorio.dev22397.app142262;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.mivorio.dev22397.app142262.Playlist.PlaylistBuilder;
import com.mivorio.dev22397.app142262.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast_1607889192_7046e4725e_PlaylistManager extends IntentService {
	private LocalBroadcastManager broadcastManager;
	/**
	 * These are volatile because onStartCommand and onDestroy run on the main thread and read or
	 * flag them while onHandleIntent uses them on the worker thread.
	 */
	private volatile PlaylistLoader loader;
	private volatile PlaylistBuilder expander;
	/**
	 * Set by a cancel intent in onStartCommand; the load and expand branches check it to report a
	 * cancelled outcome.
	 */
	private volatile boolean cancelled;

	/**
	 * Holds the value last passed to setStatus; the error and not-loaded broadcasts send its name
	 * as EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Static, so it outlives any one service instance within the process; successful loads and
	 * expands replace it, and expand and save read it as their input.
	 */
	private static Playlist currentPlaylist;

	public Podcast_1607889192_7046e4725e_PlaylistManager() {
		super("Podcast_1607889192_7046e4725e_PlaylistManager");
	}
	@Override
	public void onCreate() {  
		super.onCreate();
		// Obtained here before any intent is handled, since every broadcast method relies on it.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	/**
	 * This preferences file holds the single "STATUS" key that setStatus writes and getStatus
	 * reads.
	 */
	private static final String PREFS_FILE = "com.mivorio.dev22397.app142262.Podcast_1607889192_7046e4725e.PlaylistManager";
	private static final String ACTION_PREFIX =
			"com.mivorio.dev22397.app142262.Podcast_1607889192_7046e4725e.PlaylistManager.";
	private static final String EXTRA_PREFIX =
			"com.mivorio.dev22397.app142262.PlaylistManager.";
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	private static final String PLAYLIST_LOADED_ACTION =  ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String PLAYLIST_EXPANDED_ACTION =  ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String PLAYLIST_SAVED_ACTION =  ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String PLAYLIST_NOT_LOADED_ACTION =  ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String ERROR_ACTION =  ACTION_PREFIX + "broadcast.ERROR";

	public static final String EXTRA_PLAYLIST_ID =
			EXTRA_PREFIX + "extra.PLAYLIST_ID";
	public static final String EXTRA_FILENAME =
			EXTRA_PREFIX + "extra.FILENAME";
	public static final String EXTRA_STATUS =
			EXTRA_PREFIX + "extra.STATUS";
	private static final String EXTRA_FILES_RES_ID =
			EXTRA_PREFIX + "extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID =
			EXTRA_PREFIX + "extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID =
			EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID =
			EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS =
			EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING =
			EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

/**
 * Creates an intent that runs a playlist load
 * @param 	context 
 * @param 	filename 
 * @return 	the Intent
 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1607889192_7046e4725e_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A zero maximum age turns off the staleness check in loadPlaylist, so any saved age is
		// accepted; without this extra, onHandleIntent would default to one day.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Load a downloaded playlist
	 * 
	 * @param filename
	 *            either just a filename or fully-qualified if not in the
	 *            default directory
	 * @param maxAgeMilliseconds
	 *            after this time in milleseconds, return null instead of the
	 *            playlist if it was stale
	 * @return the Playlist or null if not found, not loaded or stale;
	 *         this.status is set accordingly
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
		// The loader is stored in the field before open runs so that a cancel arriving on the main
		// thread can flag it mid-load.
		loader = new PlaylistLoader();
		Playlist playlist = null;
		if (loader != null) {
			PlaylistStatus updateStatus = PlaylistStatus.UNKNOWN;
			try {
				long startMilliseconds = System.currentTimeMillis();
				loader.open(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) { 
					// The age is measured from the start of the open. For example, a start of 1000
					// and a timestamp of 400 give an age of 600, which is fresh for any maximum of
					// 600 or more; a timestamp later than the start gives a negative age, which
					// counts as stale unless the maximum is zero or less.
					long ageMilliseconds = startMilliseconds - loader.timestamp;
					if (maxAgeMilliseconds <= 0
							|| (ageMilliseconds >= 0 && ageMilliseconds <= maxAgeMilliseconds)) {
						playlist = loader.read(this);
						// Status is set to FRESH directly, so updateStatus stays UNKNOWN and the
						// final setStatus below is skipped.
						setStatus(PlaylistStatus.FRESH);

						AudioService.onPlaylistLoaded(playlist);
					} else {
						updateStatus = PlaylistStatus.STALE;
					}
				} else if (!loader.isCancelled()) {
					updateStatus = PlaylistStatus.ERROR_LOADING;
				}

			} catch (FileNotFoundException e) {
				updateStatus = PlaylistStatus.NOT_FOUND;
			} catch (IOException e) {
				e.printStackTrace();
				updateStatus = PlaylistStatus.ERROR_LOADING;
			}
			if (updateStatus != PlaylistStatus.UNKNOWN) {
				setStatus(updateStatus);
			}
		}
		return playlist;
	}

	/**
	 * Gets the status saved to the shared prefs by this service
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPrefs = context.getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
		if (sharedPrefs != null && sharedPrefs.contains("STATUS")) {
			// PlaylistStatus.valueOf throws if the stored string is not a constant name, so only
			// setStatus should write this key.
			status = PlaylistStatus.valueOf(sharedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		boolean success = false;
		// A null playlist, null filename or empty filename skips the write and falls through to
		// ERROR_SAVING with an error broadcast.
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Replacing the loader field lets onDestroy see this save; while status is SAVING,
			// onDestroy leaves it alone.
			loader = new PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				success = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (!success) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	@Override
	public void onDestroy() {
		// A loader is not cancelled while saving, so a write already under way is allowed to
		// finish.
		if (this.status != PlaylistStatus.SAVING &&
				loader != null && (loader.isRunning() || loader.isPending())) {
			loader.state = PlaylistLoader.LoadState.CANCELLED;
		}
		if (this.expander != null && (expander.isRunning() || expander.isPending())) {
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
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// defaults to one day
				long maxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				boolean error = filename == null || "".equals(filename);
				Playlist playlist = null;
				if (!error) {
					playlist = loadPlaylist(filename, maxAgeMilliseconds);
				}

				// Any cancel flag makes this a partial load, and this is checked before the
				// playlist, so a cancelled load reports CANCELLED_LOADING rather than success.
				boolean partialLoad = !error && (cancelled || (loader != null && loader.isCancelled())
						|| (expander != null && expander.isCancelled()));

				if (error) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else if (partialLoad) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				} else if (playlist != null) {
					if (playlist != null) {
						Intent playlistLoadedIntent = new Intent();
			    	 	playlistLoadedIntent.setAction(PLAYLIST_LOADED_ACTION);
			    	 	playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// currentPlaylist is set before the broadcast so that receivers calling
						// getCurrentPlaylist see the new playlist.
						currentPlaylist = playlist;
			    	 	playlistLoadedIntent.putExtra(EXTRA_FILENAME, filename);
			    	 	playlistLoadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			        	broadcastManager.sendBroadcast(playlistLoadedIntent);
					}
				} else {
			    	// The status sent here is whatever loadPlaylist left: STALE, NOT_FOUND,
			    	// ERROR_LOADING, or still LOADING if no branch set one.
			    	Intent playlistNotLoadedIntent = new Intent();
			    	playlistNotLoadedIntent.setAction(PLAYLIST_NOT_LOADED_ACTION);
			    	playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
			    	playlistNotLoadedIntent.putExtra(EXTRA_STATUS, status.name());
			    	playlistNotLoadedIntent.putExtra(EXTRA_FILENAME, filename);
			    	broadcastManager.sendBroadcast(playlistNotLoadedIntent);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				// Expanding needs a prior load or a call to setCurrentPlaylist; otherwise it fails
				// at once with ERROR_EXPANDING.
				Playlist unexpandedPlaylist = currentPlaylist;
				if (unexpandedPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				int filesResId = 0, titlesResId = 0, descriptionsResId = 0, trackTypesResId = 0;
				String playlistId = unexpandedPlaylist.id;
				boolean saveAfterExpanding = false;
				String filename = null;
				// Each resource id defaults to 0, and Resources.getStringArray throws for an id
				// that does not exist, so the caller must supply all four ids.
				filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				filename = intent.getStringExtra(EXTRA_FILENAME);
				// A null or empty filename disables saving.
				boolean noFilename = filename == null || "".equals(filename);
				saveAfterExpanding = !noFilename &&
						intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, unexpandedPlaylist.id);
					return;
				} else if (unexpandedPlaylist != null) {
					Resources res = getResources(); 
					if (res != null) {
						// The builder is stored in the field before build runs so that a cancel
						// can reach it while tracks are being added.
						expander = new PlaylistBuilder(unexpandedPlaylist.id, unexpandedPlaylist.title);
						if (expander != null) {
							String[] files = res.getStringArray(filesResId);
							String[] titles = res.getStringArray(titlesResId);
							String[] descriptions = res.getStringArray(descriptionsResId);
							String[] trackTypes = res.getStringArray(trackTypesResId);

							// The expanded playlist keeps the author, link, image and description
							// of the unexpanded one; only its tracks come from the resources.
							expander.author = unexpandedPlaylist.author;
							expander.link = unexpandedPlaylist.link;
							expander.imageUrl = unexpandedPlaylist.imageUrl;
							expander.description = unexpandedPlaylist.description;
							playlist = expander
									.addTracks(files, titles, descriptions, trackTypes)
									.build();
						}
					}
				}
				// Cancellation is checked after build, so a builder flagged during the build
				// reports CANCELLED_EXPANDING even if it returned a playlist.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				} else if (playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);

					// AudioService is given the expanded playlist, before currentPlaylist is
					// replaced below.
					AudioService.onPlaylistExpanded(playlist);
		
					if (playlist != null) {
						Intent playlistExpandedIntent = new Intent();
						playlistExpandedIntent.setAction(PLAYLIST_EXPANDED_ACTION);
						playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = playlist;
			    	 	playlistExpandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(playlistExpandedIntent);
					}

					// The save runs synchronously on the same worker thread, so status moves from
					// EXPANDED to SAVING and then to SAVED or ERROR_SAVING before the next queued
					// intent.
					if (saveAfterExpanding) {
						savePlaylist(playlist, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// The status is set to SAVING even when savePlaylist then rejects a null playlist
				// or filename and changes it to ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = currentPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// handled in onStartCommand
			}
		}
	}

	private void setStatus(PlaylistStatus status) {
		// This key must match the one getStatus reads from the same preferences file.
		final String STATUS = "STATUS";
		this.status = status;
		persistStatus(STATUS, status);
	}

	/**
	 * Broadcasts to listeners that a playlist has been saved
	 * @param filename the file the playlist was saved to
	 */
	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(PLAYLIST_SAVED_ACTION);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void persistStatus(final String key, final PlaylistStatus status) {
		SharedPreferences sharedPrefs = getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so other components calling getStatus see the new
				// value as soon as this returns.
				editor.commit();
			}
		}
	}

	/**
	 * Broadcasts to listeners that a problem occurred
	 * @param filename may be null if filename is irrelevant
	 * @param playlistId may be null if the playlist has not been loaded yet
	 */
	private void broadcastError(String filename, String playlistId) {
    	Intent intent = new Intent();
    	intent.setAction(ERROR_ACTION);
    	intent.addCategory(Intent.CATEGORY_DEFAULT);
    	// This is the status set just before the call, so callers must call setStatus first for
    	// receivers to get the right reason.
    	intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
    	broadcastManager.sendBroadcast(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// onStartCommand runs on the main thread as soon as the intent arrives, so the
				// flags take effect while an earlier intent is still running; the cancel intent
				// itself is still queued by super and ignored by onHandleIntent.
				cancelled = true;
				if (loader != null) {
					loader.state = PlaylistLoader.LoadState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// stopSelf leads to onDestroy, which again cancels any loader or builder that is
				// still running or pending.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
