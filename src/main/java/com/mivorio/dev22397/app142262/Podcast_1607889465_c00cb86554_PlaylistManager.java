/*
 * Runs playlist loading, expansion and saving on the IntentService worker thread, and reports each
 * outcome through local broadcasts and a status name kept in private SharedPreferences.
 * onHandleIntent dispatches by action. A load reads a file through a PlaylistLoader and publishes
 * the result in the static currentPlaylist. An expand builds a larger playlist from
 * currentPlaylist plus four string-array resources, then may save it, and a save writes
 * currentPlaylist to a named file. Cancellation arrives through onStartCommand on the main thread,
 * which flags the shared loader and expander that the worker is using.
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

public class Podcast_1607889465_c00cb86554_PlaylistManager extends IntentService {

    private static final String ACTION_LOAD = "com.mivorio.dev22397.app142262.Podcast_1607889465_c00cb86554.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.mivorio.dev22397.app142262.Podcast_1607889465_c00cb86554.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.mivorio.dev22397.app142262.Podcast_1607889465_c00cb86554.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.mivorio.dev22397.app142262.Podcast_1607889465_c00cb86554.PlaylistManager.action.CANCEL";
    private static final String EXTRA_FILENAME = "com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev22397.app142262.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev22397.app142262.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev22397.app142262.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev22397.app142262.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev22397.app142262.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev22397.app142262.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * These two extras are read by broadcast receivers: EXTRA_STATUS holds a PlaylistStatus name
     * as a string, and EXTRA_PLAYLIST_ID holds the playlist's id.
     */
    protected static final String EXTRA_STATUS = "com.mivorio.dev22397.app142262.PlaylistManager.extra.STATUS";
    protected static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev22397.app142262.PlaylistManager.extra.PLAYLIST_ID";

    private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev22397.app142262.Podcast_1607889465_c00cb86554.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev22397.app142262.Podcast_1607889465_c00cb86554.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev22397.app142262.Podcast_1607889465_c00cb86554.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev22397.app142262.Podcast_1607889465_c00cb86554.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "com.mivorio.dev22397.app142262.Podcast_1607889465_c00cb86554.PlaylistManager.broadcast.ERROR";

	/**
	 * Volatile because the worker thread assigns these, while onStartCommand and onDestroy read
	 * and cancel them from the main thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistBuilder expander;
	/**
	 * Set by a cancel request and never reset within this service instance, so every load or
	 * expand handled afterwards by the same instance reports cancellation.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;
	/**
	 * In-memory copy of the last status passed to setStatus; it supplies the EXTRA_STATUS value in
	 * broadcasts.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Static, so it outlives a single service instance; load, expand and setPlaylist replace it,
	 * and expand and save read it.
	 */
	private static Playlist currentPlaylist;

	public Podcast_1607889465_c00cb86554_PlaylistManager() {
		super("Podcast_1607889465_c00cb86554_PlaylistManager");
	}

	/**
	 * Creates an intent that makes this service load the playlist from the
	 * given file, regardless of its age.
	 * 
	 * @see IntentService
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Podcast_1607889465_c00cb86554_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A zero age makes the maxAgeMilliseconds > 0 test in loadPlaylist fail, so the file is
		// read however old its timestamp is.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Opens the file first to learn its timestamp, and reads the body only when it is fresh
	 * enough. It returns null when the file is stale, missing, failed or cancelled, and the
	 * persisted status tells these cases apart; after a cancel the caller's LOADING status is left
	 * unchanged. The loader is stored in the field before opening, so a cancel can reach it
	 * mid-load.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
		loader = new Playlist.PlaylistLoader();
		Playlist playlist = null;
		if (loader != null) {
			try {
				long now = java.lang.System.currentTimeMillis();
				loader.open(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					long millisecs = now - loader.timestamp;
					// Example with the one-day default of 86,400,000 ms: a timestamp 25 hours old
					// gives 90,000,000, which exceeds the limit, so the status becomes STALE and
					// null is returned. A timestamp in the future gives a negative age and is also
					// STALE.
					if (maxAgeMilliseconds > 0 && (millisecs < 0 || millisecs > maxAgeMilliseconds)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = loader.read(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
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
		return playlist;
	}

	/**
	 * Reads the persisted status rather than an instance field, so any component can ask without
	 * holding the service. UNKNOWN is returned when no status was ever stored; stored values come
	 * from persistStatus as enum names, so valueOf round-trips them.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = context.getSharedPreferences(
				"com.mivorio.dev22397.app142262.Podcast_1607889465_c00cb86554.PlaylistManager",
				Context.MODE_PRIVATE);
		if (preferences != null) {
			if (preferences.contains("STATUS")) {
				playlistStatus = PlaylistStatus.valueOf(preferences.getString(
						"STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return playlistStatus;
	}

	/**
	 * Common prefix of every ACTION_ and BROADCAST_ string; the EXTRA_ keys use a different
	 * prefix.
	 */
	public static String getActionPrefix() {
		return "com.mivorio.dev22397.app142262.Podcast_1607889465_c00cb86554.PlaylistManager.";
	}

	static void setPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Rejects a null playlist or a null or empty filename with ERROR_SAVING and an error
	 * broadcast. Otherwise it wraps the playlist in a loader held in the field; while status is
	 * SAVING, onDestroy leaves that loader uncancelled so the write can finish.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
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
	 * Updates both copies together; the broadcasts use the field and the static queries use the
	 * stored value.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		persistStatus("STATUS", newStatus);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void persistStatus(String key, PlaylistStatus newStatus) {
		SharedPreferences preferences = getSharedPreferences(
				"com.mivorio.dev22397.app142262.Podcast_1607889465_c00cb86554.PlaylistManager",
				Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(key, newStatus.name());
				// commit writes synchronously, so a readStatus call made right after setStatus
				// returns already sees the new value.
				editor.commit();
			}
		}
	}

	/**
	 * Callers set the failure status first, because the EXTRA_STATUS value copied here is how
	 * receivers learn why the operation failed.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}

	static Playlist getPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus currentStatus = readStatus(context);
		return (currentStatus == PlaylistStatus.EXPANDING);
	}

	/**
	 * The stored status is never cleared here when the service stops, so a result is only as
	 * current as the last setStatus call.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus currentStatus = readStatus(context);
		return (currentStatus == PlaylistStatus.LOADING ||
				currentStatus == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus currentStatus = readStatus(context);
		return (currentStatus == PlaylistStatus.SAVING ||
				currentStatus == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Created before any intent is handled; all broadcast paths in onHandleIntent depend on it
		// being set.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A save in progress is not interrupted. A load is flagged cancelled through its state
		// field, and an expansion is cancelled directly.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isRunning() || loader.isPending())) {
				loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
			}
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Runs on the worker thread, one queued intent at a time, so only one load, expand or save
		// is ever active here.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent
						.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMilliseconds = intent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000L);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAgeMilliseconds);
					// Cancellation can come from the service flag or from either component's own
					// state; any of them turns the result into CANCELLED_LOADING with an error
					// broadcast.
					if (!cancelled
							&& (loader == null || !loader.isCancelled())
							&& (expander == null || !expander.isCancelled())) {
						if (playlist != null) {
							Intent broadcast = null;
							if (playlist != null) {
								broadcast = new Intent();
								broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = playlist;
							}
							if (broadcast != null) {
								broadcast.putExtra(EXTRA_FILENAME, filename);
								broadcast.putExtra(EXTRA_PLAYLIST_ID,
										playlist.id);
								broadcastManager.sendBroadcast(broadcast);
							}
						} else {
							// A null result with no cancellation means the file was stale, missing
							// or failed to read, and EXTRA_STATUS carries which one.
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							broadcast.putExtra(EXTRA_STATUS, status.name());
							broadcast.putExtra(EXTRA_FILENAME, filename);
							broadcastManager.sendBroadcast(broadcast);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion starts from whatever the last load, expand or setPlaylist published.
				Playlist basePlaylist = currentPlaylist;
				if (basePlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					String playlistId = basePlaylist.id;
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(
							EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(
							EXTRA_TRACK_TYPES_RES_ID, 0);
					String expandedFilename = intent
							.getStringExtra(EXTRA_FILENAME);
					// A null or empty filename disables saving.
					boolean saveAfterExpanding = expandedFilename != null && !"".equals(expandedFilename)
							&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
									false);
					Playlist playlist = null;
					// A cancel that arrived before building skips the expander entirely, and its
					// error is broadcast here.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, basePlaylist.id);
					} else if (basePlaylist != null) {
						Resources resources = getResources();
						if (resources != null) {
							expander = new Playlist.PlaylistBuilder(
									basePlaylist.id, basePlaylist.title);
							if (expander != null) {
								final String[] files = resources
									.getStringArray(filesResId);
								final String[] titles = resources
									.getStringArray(titlesResId);
								final String[] descriptions = resources
									.getStringArray(descriptionsResId);
								final String[] trackTypes = resources
									.getStringArray(trackTypesResId);
								expander.author = basePlaylist.author;
								expander.imageUrl = basePlaylist.imageUrl;
								expander.description = basePlaylist.description;
								expander.link = basePlaylist.link;
								playlist = expander.addTracks(files,
										titles, descriptions, trackTypes)
										.build();
							}
						}
					}
					// This check keeps the early cancellation from being reported a second time
					// below.
					if (status == PlaylistStatus.CANCELLED_EXPANDING) {
						// Already reported before building.
					} else if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						// On success, currentPlaylist is replaced by the expanded playlist before
						// the optional save, so a later ACTION_SAVE writes the expanded version.
						if (playlist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							AudioService.onPlaylistExpanded(playlist);
							if (playlist != null) {
								Intent broadcast = new Intent();
								broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = playlist;
								broadcast.putExtra(EXTRA_PLAYLIST_ID,
										playlist.id);
								broadcastManager.sendBroadcast(broadcast);
							}
							if (saveAfterExpanding) {
								savePlaylist(playlist, expandedFilename);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					}
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Saves whatever currentPlaylist holds at this moment; savePlaylist replaces the
				// SAVING status with SAVED or ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist,
						intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// do nothing
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// Runs on the main thread before the intent is queued, so a cancel reaches the active
			// loader or expander without waiting for the current task to finish.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		// The cancel intent is still passed on and queued, and onHandleIntent ignores it when it
		// arrives.
		return super.onStartCommand(intent, flags, startId);
	}
}
