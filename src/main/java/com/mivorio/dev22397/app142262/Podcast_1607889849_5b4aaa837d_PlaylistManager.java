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
 * Handles LOAD, EXPAND, SAVE and CANCEL one intent at a time on a worker thread. Status is
 * persisted to shared preferences so the static queries work with no running instance, and every
 * outcome is sent as a local broadcast.
 */
public class Podcast_1607889849_5b4aaa837d_PlaylistManager extends IntentService {
	
	// Module-scope constants
	protected static final String PREF_PREFIX = "com.mivorio.dev22397.app142262.Podcast_1607889849_5b4aaa837d.PlaylistManager.";
	/**
	 * Extras use a shorter prefix than actions and broadcasts, so extra keys must be built from
	 * this constant, not PREF_PREFIX.
	 */
	private static final String EXTRAS_PREFIX = "com.mivorio.dev22397.app142262.PlaylistManager.";

	/** Action to load a playlist. Parameter: filename of the playlist. */
	public static final String ACTION_LOAD = PREF_PREFIX + "action.LOAD";
	
	/** Cancels an expansion or loading operation */
	public static final String ACTION_CANCEL = PREF_PREFIX + "action.CANCEL";
	
	/** Action to expand the current playlist with additional items from resources, optionally saving to file. */
	public static final String ACTION_EXPAND = PREF_PREFIX + "action.EXPAND";
	
	/** Action to save currently loaded playlist. */
	public static final String ACTION_SAVE = PREF_PREFIX + "action.SAVE";

	public static final String EXTRA_FILENAME = EXTRAS_PREFIX + "extra.FILENAME";
	
	/**
	 * Private, so callers can only set it through createLoadIntent, which sets 0. An intent
	 * without it falls back to one day in onHandleIntent.
	 */
	private static final String EXTRA_MAX_AGE = EXTRAS_PREFIX + "extra.MAX_AGE_MILLISECS";
	
	/** An integer resource id of a string array listing the files */
	public static final String EXTRA_FILES_RES_ID = EXTRAS_PREFIX + "extra.FILES_RES_ID";

	/** An integer resource specifying a titles array */
	public static final String EXTRA_TITLES_RES_ID = EXTRAS_PREFIX + "extra.TITLES_RES_ID";

	/** An integer resource specifying a description array */
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRAS_PREFIX + "extra.DESCRIPTIONS_RES_ID";

	/** An integer resource specifying an array of track types. */
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRAS_PREFIX + "extra.TRACK_TYPES_RES_ID";
	
	/** A boolean specifying whether to save to file after expanding or not */
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRAS_PREFIX + "extra.SAVE_AFTER_EXPANDING";

	/** Status name sent with error and not-loaded broadcasts - one of PlaylistStatus enum values */
	public static final String EXTRA_STATUS = EXTRAS_PREFIX + "extra.STATUS";

	/** The broadcast message - broadcast after the playlist is saved. Carries the filename. */
	public static final String BROADCAST_PLAYLIST_SAVED = PREF_PREFIX + "broadcast.PLAYLIST_SAVED";
	
	/** The broadcast message - broadcast after the playlist is loaded. Carries the filename and playlist id */
	public static final String BROADCAST_PLAYLIST_LOADED = PREF_PREFIX + "broadcast.PLAYLIST_LOADED";

	/** The broadcast message - broadcast when no playlist could be loaded. Carries the status and file name */
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = PREF_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";

	/** The broadcast message, should be sent after the playlist is expanded. */
	public static final String BROADCAST_PLAYLIST_EXPANDED = PREF_PREFIX + "broadcast.PLAYLIST_EXPANDED";

	/** The broadcast message, should be sent to indicate a loading, expanding, or saving error has occurred */
	public static final String BROADCAST_ERROR = PREF_PREFIX + "broadcast.ERROR";
	
	/** The id of the loaded or expanded playlist. */
	public static final String EXTRA_PLAYLIST_ID = EXTRAS_PREFIX + "extra.PLAYLIST_ID";
	
	/**
	 * Static so it outlives each service instance. LOAD and EXPAND replace it, and EXPAND and SAVE
	 * read it.
	 */
	private static Playlist currentPlaylist;
	
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * The volatile fields are written on the worker thread and read from onStartCommand and
	 * onDestroy on the main thread.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	
	private volatile Playlist.PlaylistBuilder playlistExpander;
	
	private LocalBroadcastManager localBroadcastManager;
	
	/**
	 * Set by ACTION_CANCEL and never cleared, so every later LOAD or EXPAND handled by this
	 * instance reports cancellation.
	 */
	private volatile boolean cancelled;
	
	public Podcast_1607889849_5b4aaa837d_PlaylistManager() {
		super("Podcast_1607889849_5b4aaa837d_PlaylistManager");
	}
	
	/** Creates an Intent to load a playlist regardless of its age. */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1607889849_5b4aaa837d_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// 0 turns off the age check in loadPlaylist.
		intent.putExtra(EXTRA_MAX_AGE, 0L);
		return intent;
	}

	/** Loads the playlist from file; a positive maxAgeMS rejects playlists older than that as stale. */
	private Playlist loadPlaylist(String filename, long maxAgeMS) {
		playlistLoader = new Playlist.PlaylistLoader();
		Playlist playlist = null;
		if (playlistLoader != null) {
			try {
				long now = System.currentTimeMillis();
				playlistLoader.open(Podcast_1607889849_5b4aaa837d_PlaylistManager.this, filename);
				// If open reports cancelled, the status is left as the caller set it; if it reports
				// failure, the status becomes ERROR_LOADING. Either way null is returned.
				if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
					long ageMS = now - playlistLoader.timestamp;
					// Example: with maxAgeMS 86400000, a file written 3600000 ms ago is read. A
					// timestamp later than now gives a negative age and counts as stale.
					if (maxAgeMS > 0 && (ageMS < 0 || ageMS > maxAgeMS)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistLoader.read(Podcast_1607889849_5b4aaa837d_PlaylistManager.this);
						setStatus(PlaylistStatus.FRESH);
						// Called before onHandleIntent stores the playlist and sends the LOADED
						// broadcast.
						AudioService.onPlaylistLoaded(playlist);
					}
				} else if (!playlistLoader.isCancelled()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException fnf) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/** Returns the last persisted status, even if the manager hasn't yet been initialized. */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		// Must match the file name in persistStatus, or the static queries read a different file.
		SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev22397.app142262.Podcast_1607889849_5b4aaa837d.PlaylistManager", MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			// valueOf throws IllegalArgumentException if the stored name is not a PlaylistStatus
			// constant, for example after a constant is renamed.
			result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}

	// Prefix of this manager's action and broadcast names.
	public static String getKeyPrefix() {
		return PREF_PREFIX;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/** Saves the playlist to the named file and broadcasts the outcome. */
	private void savePlaylist(Playlist playlist, String filename) {
		// A missing playlist or a null or empty filename writes nothing and reports ERROR_SAVING.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		playlistLoader = new Playlist.PlaylistLoader(playlist);
		if (playlistLoader != null) {
			try {
				playlistLoader.save(this, filename);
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
	 * Every change is committed at once so isExpanding and the other static queries see it from
	 * other components.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		persistStatus("STATUS", this.status);
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		localBroadcastManager.sendBroadcast(intent);		
	}
	
	private void persistStatus(String key, PlaylistStatus value) {
		SharedPreferences settings = getSharedPreferences("com.mivorio.dev22397.app142262.Podcast_1607889849_5b4aaa837d.PlaylistManager", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				editor.commit();
			}
		}
	}
	
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Sends the current status, so callers must call setStatus before broadcastError.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		localBroadcastManager.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override 
	public void onCreate() {
		super.onCreate();
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// A save in progress is left to finish. Loads and expansions that are running or pending
		// are cancelled.
		if ((status != PlaylistStatus.SAVING) 
				&& playlistLoader != null && (playlistLoader.isRunning() || playlistLoader.isPending())) {
			playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
		}
		if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String file = intent.getStringExtra(EXTRA_FILENAME);
				// defaults to one day
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE, 86400000L);
				if (file == null || "".equals(file)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(file, null);
				} else {
					Playlist playlist = loadPlaylist(file, maxAge);
					// Checked after the load because ACTION_CANCEL can arrive while it runs.
					if (cancelled || (playlistLoader != null && playlistLoader.isCancelled())
							|| (playlistExpander != null && playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(file, null);
					} else if (playlist != null) {
						if (playlist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							Podcast_1607889849_5b4aaa837d_PlaylistManager.this.currentPlaylist = playlist;
							broadcast.putExtra(EXTRA_FILENAME, file);
							broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							localBroadcastManager.sendBroadcast(broadcast);
						}
					} else {
						Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						broadcast.putExtra(EXTRA_STATUS, status.name());
						broadcast.putExtra(EXTRA_FILENAME, file);
						localBroadcastManager.sendBroadcast(broadcast);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expands whatever LOAD or an earlier EXPAND stored. With none, it reports
				// ERROR_EXPANDING with no filename or id.
				Playlist inputPlaylist = currentPlaylist;
				if (inputPlaylist != null) {
					String id = inputPlaylist.id;
					// All four ids are needed. A missing one stays 0, and getStringArray(0) throws
					// Resources.NotFoundException.
					int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null or empty filename never saves.
					boolean save = filename != null && !"".equals(filename)	&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					Resources resources;

					Playlist output = null;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, inputPlaylist.id);
						return;
					} else if (inputPlaylist != null && (resources = getResources()) != null) {
						// Keeps the input's id, name and metadata. Only the items come from the
						// resource arrays.
						playlistExpander = new Playlist.PlaylistBuilder(inputPlaylist.id, inputPlaylist.title);
						if (playlistExpander != null) {
							String[] files = resources.getStringArray(filesId);
							String[] titles = resources.getStringArray(titlesId);
							String[] descriptions = resources.getStringArray(descriptionsId);
							String[] trackTypes = resources.getStringArray(trackTypesId);
							playlistExpander.description = inputPlaylist.description;
							playlistExpander.author = inputPlaylist.author;
							playlistExpander.imageUrl = inputPlaylist.imageUrl;
							playlistExpander.link = inputPlaylist.link;
							output = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
						}
					}
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, id);
					} else if (output != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// Receives the expanded output.
						AudioService.onPlaylistExpanded(output);
						if (output != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							Podcast_1607889849_5b4aaa837d_PlaylistManager.this.currentPlaylist = output;
							broadcast.putExtra(EXTRA_PLAYLIST_ID, output.id);
							localBroadcastManager.sendBroadcast(broadcast);
						}
						// Runs after the EXPANDED broadcast, so the status moves on to SAVING and
						// then SAVED or ERROR_SAVING.
						if (save) {
							savePlaylist(output, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, id);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}
	
	/*
	 * Handles ACTION_CANCEL immediately, before queued intents are processed.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued, so cancellation reaches work
		// already in progress. The intent is still passed to super, and onHandleIntent ignores it.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (playlistLoader != null) {
				playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
			}
			if (playlistExpander != null) {
				playlistExpander.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
