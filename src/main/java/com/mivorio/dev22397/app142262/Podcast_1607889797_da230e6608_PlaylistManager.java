/*
 * Runs playlist loading, expansion and saving on an IntentService worker thread, reporting each
 * outcome through local broadcasts and recording a PlaylistStatus in private SharedPreferences.
 * onHandleIntent handles ACTION_LOAD, ACTION_EXPAND and ACTION_SAVE one at a time in arrival
 * order. A playlist that is loaded or expanded becomes the static currentPlaylist, which expand
 * and save then read, so those actions need an earlier load or setCurrentPlaylist call.
 * ACTION_CANCEL is caught in onStartCommand on the main thread, so it can reach a loader or
 * expander mid-run through the volatile fields. Static helpers let other components read the
 * persisted status without an instance.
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

public class Podcast_1607889797_da230e6608_PlaylistManager extends IntentService {
	/**
	 * Prefix shared by the actions of this service
	 */
	private static final String ACTION_PREFIX =
	    "com.mivorio.dev22397.app142262.Podcast_1607889797_da230e6608.PlaylistManager.";

	/**
	 * Lets other components build or match action strings with the same prefix.
	 */
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
	
	/**
	 * Each action selects one branch of onHandleIntent, except CANCEL, whose work is done in
	 * onStartCommand.
	 */
	public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";

	public static final String BCAST_PREFIX =
		    "com.mivorio.dev22397.app142262.Podcast_1607889797_da230e6608.PlaylistManager.";
	/**
	 * Sent through LocalBroadcastManager, so only receivers in this process get them; each intent
	 * carries CATEGORY_DEFAULT.
	 */
	public static final String BCAST_PLAYLIST_LOADED =
    BCAST_PREFIX + "broadcast.PLAYLIST_LOADED";
	public static final String BCAST_PLAYLIST_NOT_LOADED =
	    BCAST_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String BCAST_PLAYLIST_EXPANDED =
		BCAST_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	public static final String BCAST_PLAYLIST_SAVED =
		BCAST_PREFIX + "broadcast.PLAYLIST_SAVED";
	public static final String BCAST_ERROR = BCAST_PREFIX + "broadcast.ERROR";
	
	/**
	 * Extras use a prefix different from the actions, so receivers should use these constants
	 * rather than rebuild the strings.
	 */
	private static final String EXTRA_PREFIX = "com.mivorio.dev22397.app142262.PlaylistManager.";
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
	/**
	 * A value of zero or less turns the age check in loadPlaylist off.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	/**
	 * Each names a string array resource that the expand action reads and hands to the builder.
	 */
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
		
	/**
	 * One preferences file holds the status under KEY_STATUS; persistStatus writes it and
	 * readStatus reads it.
	 */
	private static final String PREFS = "com.mivorio.dev22397.app142262.Podcast_1607889797_da230e6608.PlaylistManager";
	private static final int PREF_MODE = Context.MODE_PRIVATE;
	
	static final String NO_FILENAME = "";
	private static final String KEY_STATUS = "STATUS";
	
	/**
	 * Written on the worker thread and read by onStartCommand and onDestroy on the main thread,
	 * hence volatile.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistBuilder expander;
	
	/**
	 * In-memory copy of the last status; the broadcast helpers put its name into EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Only ever set to true here; a new service instance starts with false.
	 */
	private volatile boolean cancelled;
	
	private LocalBroadcastManager broadcastManager;
	
	/**
	 * Static, so it outlives each service instance; set by the loaded and expanded broadcasts and
	 * by setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	
	public Podcast_1607889797_da230e6608_PlaylistManager() {
		super("Podcast_1607889797_da230e6608_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast helper uses this manager, so it must be set before any intent is
		// handled.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs before the intent is queued, so a cancel takes effect while
		// onHandleIntent is busy; the cancel intent still reaches onHandleIntent, where it does
		// nothing.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			// If cancellation is requested, cancel anything that is operating
			cancelled = true;
			// The loader is stopped by setting its state field, the expander through cancel().
			if (loader != null) loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
			if (expander != null) expander.cancel();
			// And stop this service - this should allow onDestroy() to run
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		// Unless the playlist is being saved, cancel a running load
		if (status != PlaylistStatus.SAVING && loader != null
				&& (loader.isPending() || loader.isRunning()))
				loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
		// Cancel a running expansion
		if (expander != null && (expander.isPending() || expander.isRunning())) 
				expander.cancel();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Load action
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Defaults to one day
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
						86400000L);
				// A null or empty filename skips loading and reports ERROR_LOADING.
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAge);
					// Cancellation is tested three ways: the service flag, the loader state and
					// the expander state. Any of them turns the result into CANCELLED_LOADING with
					// BCAST_ERROR, even if a playlist was read.
					if (!cancelled && (loader == null || !loader.isCancelled()) &&
					    (expander == null || !expander.isCancelled())) {
					  // A playlist goes out as BCAST_PLAYLIST_LOADED and is stored as
					  // currentPlaylist; null goes out as BCAST_PLAYLIST_NOT_LOADED carrying the
					  // status loadPlaylist set, such as STALE or NOT_FOUND.
					  if (playlist != null) {
						// Note that currentPlaylist is never null once a playlist has
					    // been loaded. If the load fails we keep the old one.
					    broadcastPlaylistLoaded(filename, playlist);
					  } else {
						// If we got here it is because the file didn't exist, the
						// saved playlist was too old or it couldn't be read
					    broadcastPlaylistNotLoaded(filename);
					  }
					} else {
	                    // We determined that loading of the playlist was cancelled,
	                    // so broadcast an error & return
					  setStatus(PlaylistStatus.CANCELLED_LOADING);
					  broadcastError(filename, null);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				// Expand action
				setStatus(PlaylistStatus.EXPANDING);
				Playlist builtPlaylist = null;
				// Taken once, so a concurrent setCurrentPlaylist cannot change the source playlist
				// partway through the expand.
				Playlist originalPlaylist = currentPlaylist;
				if (originalPlaylist != null) {
					final String playlistId = originalPlaylist.id;
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(
					                              EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null or empty filename never saves.
					final boolean saveAfter = filename != null && !NO_FILENAME.equals(filename) &&
					    intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					// A cancel that arrived earlier skips the resource reads entirely.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, originalPlaylist.id);
						return;
					} else if (originalPlaylist != null) {
						final Resources res = getResources();
						if (res != null) {
							// The builder keeps the original id and title; tracks come from the
							// four resource arrays.
							expander = new Playlist.PlaylistBuilder(originalPlaylist.id,
									originalPlaylist.title);
							if (expander != null) {
								final String[] files = res.getStringArray(filesResId);
								final String[] titles = res.getStringArray(titlesResId);
								final String[] descs = res.getStringArray(descsResId);
								final String[] trackTypes = res.getStringArray(trackTypesResId);
								// Copy the description, author and modes, so the expanded playlist keeps
								// them.
								expander.description = originalPlaylist.description;
								expander.shuffleMode = originalPlaylist.shuffleMode;
								expander.repeatMode = originalPlaylist.repeatMode;
								expander.author = originalPlaylist.author;
								// Another thread may cancel the builder during this call, which is
								// why cancellation is tested before success below.
								builtPlaylist = expander.addTracks(files, titles, descs, trackTypes).build();
							}
						}
					}
					// Cancellation takes priority over a built playlist because it is checked
					// first.
					if (expander != null && expander.isCancelled()) {
						// The expanding was cancelled!
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (builtPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService is told before the broadcast, and any save runs only after
						// the expanded broadcast has been sent.
						AudioService.onPlaylistExpanded(builtPlaylist);
						broadcastPlaylistExpanded(builtPlaylist);
						// Note that currentPlaylist is never null once an expand
						// has been attempted and built playlist set. If the 
						// attempt fails we keep the old one.
						if (saveAfter) savePlaylist(builtPlaylist, filename);
					} else {
						// If we got here it is because the resources couldn't be
						// read or no playlist was built from them.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// There is no playlist to expand
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Save action - save the current playlist
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever is current; with no playlist stored, savePlaylist reports
				// ERROR_SAVING.
				final Playlist playlist = currentPlaylist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand() so it isn't needed here
			}
		}
	}
	
	private Playlist loadPlaylist(final String filename, final long maxAge) {
		// Each load replaces the loader field, so a cancel from onStartCommand reaches only the
		// latest loader.
		loader = new Playlist.PlaylistLoader();
		Playlist resultPlaylist = null;
		// If we have a loader, use it to load the playlist
		if (loader != null) {
			try {
				// now is taken before open(), so age is measured from the start of the request.
				final long now = System.currentTimeMillis();
				loader.open(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					long fileAge = now - loader.timestamp;
					// Example: with maxAge 86400000, a file stamped 3600000 ms ago has fileAge
					// 3600000 and is read; a timestamp in the future gives a negative age and
					// counts as STALE unless maxAge is 0 or less.
					if (maxAge <= 0 || (fileAge >= 0 && fileAge <= maxAge)) {
						resultPlaylist = loader.read(this);
						// If open() ends cancelled, status stays LOADING and null is returned; if it
						// ends with an error, status becomes ERROR_LOADING.
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(resultPlaylist);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (!loader.isCancelled()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return resultPlaylist;
	}

	private void savePlaylist(final Playlist toSave, final String filename) {
		// Starts true, so a null playlist, a null or empty filename, or an IOException all end in
		// ERROR_SAVING with BCAST_ERROR.
		boolean errored = true;
		if (toSave != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Replaces the loader field with one wrapping the playlist; onDestroy leaves it alone
			// while the status is SAVING.
			loader = new Playlist.PlaylistLoader(toSave);
			if (loader != null) {
				try {
					loader.save(this, filename);
					errored = false;
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (errored) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * Every status change is stored as well as held in memory, so readStatus in other components
	 * sees the same value.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		persistStatus(KEY_STATUS, newStatus);
	}
	
	private void broadcastPlaylistLoaded(final String filename,
			final Playlist playlist) {
		if (playlist != null) {
			final Intent intent = new Intent();
			intent.setAction(BCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// currentPlaylist changes only when a non-null playlist is broadcast as loaded.
			currentPlaylist = playlist;
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	private void broadcastPlaylistNotLoaded(final String filename) {
		final Intent intent = new Intent();
		intent.setAction(BCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Reports the status the caller set just before, for example STALE or NOT_FOUND.
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastPlaylistExpanded(final Playlist playlist) {
		if (playlist != null) {
			final Intent intent = new Intent();
			intent.setAction(BCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			currentPlaylist = playlist;
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}
	
	private void broadcastPlaylistSaved(final String filename) {
		final Intent intent = new Intent();
		intent.setAction(BCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);		
	}
	
	/**
	 * The filename and playlist id are optional; a null value is left out of the intent.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		final Intent intent = new Intent();
		intent.setAction(BCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) 
			intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(intent);
	}
	
	private void persistStatus(String key, final PlaylistStatus status) {
		final SharedPreferences prefs = getSharedPreferences(PREFS, PREF_MODE);
		if (prefs != null) {
			final SharedPreferences.Editor prefsEdit = prefs.edit();
			if (prefsEdit != null) {
				prefsEdit.putString(key, status.name());
				// commit() writes synchronously on the calling thread, which here is the worker
				// thread.
				prefsEdit.commit();
			}
		}
	}
	
	/**
	 * Returns UNKNOWN until a status has been stored; Enum.valueOf throws IllegalArgumentException
	 * if the stored name matches no PlaylistStatus constant.
	 */
	static PlaylistStatus readStatus(final ContextWrapper context) {
		PlaylistStatus defaultStatus = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = context.getSharedPreferences(PREFS, PREF_MODE);
		if (prefs != null && prefs.contains(KEY_STATUS)) {
			defaultStatus = PlaylistStatus.valueOf(prefs.getString(KEY_STATUS,
					PlaylistStatus.UNKNOWN.name()));
		}
		return defaultStatus;
	}
	
	/**
	 * Explicit intent aimed at this service; the caller still has to pass it to startService.
	 */
	static Intent createLoadIntent(final Context context, final String filename) {
		final Intent intent = new Intent(ACTION_LOAD, null, context,
		                                 Podcast_1607889797_da230e6608_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of zero turns off the age check, so a saved playlist is always loaded
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
		return intent;
	}
	
	/**
	 * Returns null until a load, an expand or setCurrentPlaylist has stored a playlist.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(final Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * These read the persisted status rather than the instance field, so they work from any
	 * component without a running service.
	 */
	static boolean isExpanding(final ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(final ContextWrapper context) {
		PlaylistStatus currentStatus = readStatus(context);
		return (currentStatus == PlaylistStatus.LOADING
		    || currentStatus == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(final ContextWrapper context) {
		PlaylistStatus currentStatus = readStatus(context);
		return (currentStatus == PlaylistStatus.SAVING
		    || currentStatus == PlaylistStatus.EXPANDING);
	}
	
}
