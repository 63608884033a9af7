/*
 * Loads, expands and saves a playlist on the service's worker thread, and reports each outcome
 * through local broadcasts. onHandleIntent dispatches on action names built from
 * getActionPrefix(). LOAD reads a file through a PlaylistLoader, EXPAND rebuilds the current
 * playlist with tracks taken from string-array resources through a PlaylistBuilder, and SAVE
 * writes the current playlist to a file. The result is kept in a static field that other classes
 * read, and every setStatus call is also written to SharedPreferences so that static helpers can
 * query progress. CANCEL is handled in onStartCommand, on the main thread, so it can flag a loader
 * or builder while a job is still running.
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

public class Podcast_1607889892_d73b8cac31_PlaylistManager extends IntentService {
	/**
	 * Static, so it outlives each service instance; a successful load or expand replaces it, and
	 * EXPAND and SAVE read it.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Also the base of every action and broadcast name, through getActionPrefix().
	 */
	private static final String PREFS_NAME = "com.mivorio.dev22397.app142262.Podcast_1607889892_d73b8cac31.PlaylistManager";
	// intent extras use a prefix without the podcast id
	private static final String EXTRA_PREFIX = "com.mivorio.dev22397.app142262.PlaylistManager.";
	private LocalBroadcastManager broadcastManager;
	/**
	 * Volatile because the worker thread assigns these two, while onStartCommand and onDestroy
	 * read and cancel them on the main thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistBuilder expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a CANCEL intent; LOAD and EXPAND check it.
	 */
	private volatile boolean cancelled;

	public Podcast_1607889892_d73b8cac31_PlaylistManager() {
		super("Podcast_1607889892_d73b8cac31_PlaylistManager");
	}

	/**
	 * A max age of 0 makes loadPlaylist read the file whatever its timestamp. An intent without
	 * this extra gets the one-day default in onHandleIntent instead.
	 */
	static Intent createLoadIntent(Context context, String playlistFilename) {
		Intent intent = new Intent(getActionPrefix() + "action.LOAD", null, context, Podcast_1607889892_d73b8cac31_PlaylistManager.class);
		intent.putExtra(EXTRA_PREFIX + "extra.FILENAME", playlistFilename);
		intent.putExtra(EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS", 0L);

		return intent;
	}

	/**
	 * Returns null when the file is missing, too old, failed or cancelled, and sets the status to
	 * say which. On cancellation it leaves the status alone, so the caller can set
	 * CANCELLED_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				long now = System.currentTimeMillis();
				loader.open(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					// For example, a file saved 25 hours ago under the one-day default gives an
					// age of 90,000,000 ms, which exceeds 86,400,000, so the status becomes STALE
					// and null is returned. A negative age, from a timestamp in the future, is
					// also treated as stale.
					long age = now - loader.timestamp;

					if (maxAgeMilliSecs > 0) {
						if (age < 0 || age > maxAgeMilliSecs) {
							setStatus(PlaylistStatus.STALE);
						} else {
							playlist = loader.read(this);
							setStatus(PlaylistStatus.FRESH);
							AudioService.onPlaylistLoaded(playlist);
						}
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
	 * Reads the persisted status, so any context can call it even when the service is not running.
	 * Returns UNKNOWN if no status was ever written.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	public static String getActionPrefix() {
		return PREFS_NAME + '.';
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Null or empty arguments, or a failed write, end in ERROR_SAVING and an error broadcast
	 * carrying the filename. Success broadcasts PLAYLIST_SAVED.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean error = true;
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				error = false;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (error) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Keeps the in-memory status, used in broadcasts, in step with the persisted copy, used by the
	 * static queries.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus("STATUS", status);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_PREFIX + "extra.FILENAME", filename);
		broadcastManager.sendBroadcast(broadcast);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// While the status is SAVING the loader holds the playlist being written, so it is left
		// uncancelled.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isPending() || loader.isRunning())) {
				loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	private void saveStatus(String key, PlaylistStatus value) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				// commit() writes before returning, so a readStatus call straight after sees the
				// new value.
				editor.commit();
			}
		}
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if ((getActionPrefix() + "action.LOAD").equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				
				String playlistFilename = intent.getStringExtra(EXTRA_PREFIX + "extra.FILENAME");
				// One day in milliseconds (86,400,000), used only when the intent lacks the extra.
				long maxAgeMilliSecs = intent.getLongExtra(EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS", 24L * 60L * 60L * 1000L);
				if (playlistFilename == null || "".equals(playlistFilename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(playlistFilename, null);
				} else {
					Playlist playlist = loadPlaylist(playlistFilename, maxAgeMilliSecs);
					// Any of the three cancel signals turns the result into CANCELLED_LOADING,
					// even if a playlist was read.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(playlistFilename, null);
					} else if (playlist == null) {
						Intent broadcast = new Intent();
						broadcast.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						broadcast.putExtra(EXTRA_PREFIX + "extra.STATUS", status.name());
						broadcast.putExtra(EXTRA_PREFIX + "extra.FILENAME", playlistFilename);
						broadcastManager.sendBroadcast(broadcast);
					} else {
						if (playlist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// Assigned before the broadcast, so receivers that call
							// getCurrentPlaylist() see the new playlist.
							currentPlaylist = playlist;
							broadcast.putExtra(EXTRA_PREFIX + "extra.FILENAME", playlistFilename);
							broadcast.putExtra(EXTRA_PREFIX + "extra.PLAYLIST_ID", playlist.id);
							broadcastManager.sendBroadcast(broadcast);
						}
					}
				}
			} else if ((getActionPrefix() + "action.EXPAND").equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				// EXPAND works on whatever LOAD or an earlier EXPAND left here.
				Playlist playlist = currentPlaylist;
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					String id = playlist.id;
					// Each id names a string array; the four arrays are passed together to
					// addTracks.
					int filesResId = intent.getIntExtra(EXTRA_PREFIX + "extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra(EXTRA_PREFIX + "extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID", 0);
					int typesResId = intent.getIntExtra(EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID", 0);
					String playlistFilename = intent.getStringExtra(EXTRA_PREFIX + "extra.FILENAME");
					// A null or empty filename disables saving.
					boolean saveAfterExpanding = playlistFilename != null && !"".equals(playlistFilename) && intent.getBooleanExtra(EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING", false);
					Resources res = null;
					Playlist expandedPlaylist = null;
					String[] sourceFiles, titles, descriptions, trackTypes;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else if (playlist != null && (res = getResources()) != null) {
						// The builder takes the id and title; the remaining metadata is copied
						// onto it below.
						expander = new Playlist.PlaylistBuilder(playlist.id, playlist.title);
						if (expander != null) {
							sourceFiles = res.getStringArray(filesResId);
							titles = res.getStringArray(titlesResId);
							descriptions = res.getStringArray(descriptionsResId);
							trackTypes = res.getStringArray(typesResId);

							expander.description = playlist.description;
							expander.author = playlist.author;
							expander.imageUrl = playlist.imageUrl;
							expander.link = playlist.link;

							expandedPlaylist = expander.addTracks(sourceFiles, titles, descriptions, trackTypes).build();
						}
					}

					// Builder cancellation is checked first, so a cancelled build reports
					// CANCELLED_EXPANDING rather than ERROR_EXPANDING.
					if (expander != null && expander.isCancelled()) {
						// expansion cancelled
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, id);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);

						AudioService.onPlaylistExpanded(expandedPlaylist);

						if (expandedPlaylist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = expandedPlaylist;
							broadcast.putExtra(EXTRA_PREFIX + "extra.PLAYLIST_ID", expandedPlaylist.id);
							broadcastManager.sendBroadcast(broadcast);
						}
						
						// Saving runs after the EXPANDED broadcast, so the status moves from
						// EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, playlistFilename);
						}
					} else {
						// expansion error or cancelled
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, id);
					}
				}
			} else if ((getActionPrefix() + "action.SAVE").equals(action)) {
				// savePlaylist sets SAVING again. A null current playlist ends in ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);

				Playlist playlist = currentPlaylist;
				savePlaylist(playlist, intent.getStringExtra(EXTRA_PREFIX + "extra.FILENAME"));
			} else if ((getActionPrefix() + "action.CANCEL").equals(action)) {
				// cancellation gets done in onStartCommand()
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if ((getActionPrefix() + "action.CANCEL").equals(action)) {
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
		return super.onStartCommand(intent, flags, startId);
	} 

	/**
	 * The status name is always included; the filename and playlist id are added only when
	 * non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(getActionPrefix() + "broadcast.ERROR");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_PREFIX + "extra.STATUS", status.name());
		if (filename != null) {
			broadcast.putExtra(EXTRA_PREFIX + "extra.FILENAME", filename);
		}
		if (playlistId != null) {
			broadcast.putExtra(EXTRA_PREFIX + "extra.PLAYLIST_ID", playlistId);
		}
		broadcastManager.sendBroadcast(broadcast);
	}
}
