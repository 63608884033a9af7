/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * and reports each outcome through LocalBroadcastManager. Loading reads a file through a
 * PlaylistLoader and rejects it when it is older than a maximum age. Expanding rebuilds the shared
 * current playlist from four string-array resources, and saving writes the current playlist to a
 * file. Each step goes through setStatus, which keeps the status in a field and in
 * SharedPreferences so other components can poll it through readStatus and its helpers. Cancel
 * requests are caught in onStartCommand on the main thread, which flags or cancels the loader and
 * builder the worker is using.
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

public class Podcast_1607888350_ebc166d72f_PlaylistManager extends IntentService {

	/**
	 * Also the SharedPreferences file name that readStatus opens; putStatusPref spells the same
	 * string out, so both must change together.
	 */
	private static final String PREFIX = "com.mivorio.dev22397.app142262.Podcast_1607888350_ebc166d72f.PlaylistManager";
	
	public static final String ACTION_LOAD = PREFIX + ".action.LOAD";
	public static final String ACTION_EXPAND = PREFIX + ".action.EXPAND";
	public static final String ACTION_SAVE = PREFIX + ".action.SAVE";
	public static final String ACTION_CANCEL = PREFIX + ".action.CANCEL";
	
	public static final String BROADCAST_PLAYLIST_LOADED = PREFIX + ".broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + ".broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX + ".broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = PREFIX + ".broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = PREFIX + ".broadcast.ERROR";
	
	static public final String EXTRA_FILES_RES_ID = "com.mivorio.dev22397.app142262.PlaylistManager.extra.FILES_RES_ID";
	static public final String EXTRA_TITLES_RES_ID = "com.mivorio.dev22397.app142262.PlaylistManager.extra.TITLES_RES_ID";
	static public final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev22397.app142262.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static public final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev22397.app142262.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	static private final String EXTRA_PREFIX = "com.mivorio.dev22397.app142262.";

	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "PlaylistManager.extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "PlaylistManager.extra.STATUS";
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	/**
	 * This is 3,600,000 ms; a LOAD intent without a max-age extra gets 24 hours, which is
	 * 86,400,000 ms.
	 */
	static private final long HOUR_IN_MILLISECS = 60 * 60 * 1000;
	
	static private final String PREF_STATUS = "STATUS";
	/**
	 * readStatus checks contains first, so this fallback only matters if the key exists but
	 * getString cannot return its value.
	 */
	static private final String DEFAULT_STATUS = PlaylistStatus.UNKNOWN.name();
	
	// Playlist member variables
	// ------------------------------------------------------------------------

	// Playlist currently in use
	private static Playlist currentPlaylist;
	
	// Variables to allows the loader & builder to be cancelled.
	private volatile Playlist.PlaylistLoader loader;
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread and cancel these while
	 * onHandleIntent uses them on the worker thread; loader also holds the saving loader during a
	 * save.
	 */
	private volatile Playlist.PlaylistBuilder builder;
	/**
	 * Set only by a CANCEL request; onHandleIntent checks it after a load finishes and before an
	 * expansion is built.
	 */
	private volatile boolean cancelled;
	
	// Status of the current operation.
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Created in onCreate; every broadcast method sends through it, so the broadcasts stay inside
	 * this app's process.
	 */
	private LocalBroadcastManager localBroadcastManager;
	
	// Constructors
	// ------------------------------------------------------------------------

    public Podcast_1607888350_ebc166d72f_PlaylistManager() {
        // IntentService uses this name for the worker thread it starts.
        super("Podcast_1607888350_ebc166d72f_PlaylistManager");
    }

	// Static methods
	// ------------------------------------------------------------------------
	
	public static String getPrefix() {
		// The trailing dot makes this the shared start of the action and broadcast names above.
		return PREFIX + ".";
	}

	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist, so the file is read whatever
	 * its timestamp.
	 */
	static Intent buildLoadIntent(Context context, String filename) {
		Intent intent = new Intent(
			ACTION_LOAD,
			null,
			context,
			Podcast_1607888350_ebc166d72f_PlaylistManager.class
		);

		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

		return intent;
	}
	
	/**
	 * Returns the status last persisted by setStatus, or UNKNOWN when nothing has been written
	 * yet; the stored text is an enum name, so valueOf maps it back.
	 */
	static PlaylistStatus readStatus(ContextWrapper cw) {
		PlaylistStatus rval = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = cw.getSharedPreferences(
			PREFIX,
			Context.MODE_PRIVATE
		);
		if (prefs != null && prefs.contains(PREF_STATUS)) {
			rval = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, DEFAULT_STATUS));
		}
		return rval;
	}

	static boolean isExpanding(ContextWrapper cw) {
		return readStatus(cw) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	// Service methods
	// ------------------------------------------------------------------------
	
	@Override
	public void onCreate() {
		super.onCreate();
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// Cancel a pending or running loader unless a save is in progress.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
			// The loader field also holds the saving loader during a save, which the status check
			// protects; this loader is stopped by setting its state rather than through a cancel
			// call.
			loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
		}
		// The builder is cancelled whatever the current status.
		if (builder != null && (builder.isPending() || builder.isRunning())) {
			builder.cancel();
		}
		super.onDestroy();
	}
	
    @Override
    protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is set first, so a status still LOADING after loadPlaylist means no
				// outcome was recorded there.
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				long maxAgeMilliSecs = intent.getLongExtra(
					EXTRA_MAX_AGE_MILLISECS,
					HOUR_IN_MILLISECS * 24
				);
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
					// Check for cancellation.
					if (cancelled
						|| (loader != null && loader.isCancelled())
						|| (builder != null && builder.isCancelled()))
					{
						// Cancellation wins over a loaded playlist, which is then dropped without
						// becoming current.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}else if (playlist != null) {
						// broadcastPlaylistLoaded makes the playlist current before it sends.
						broadcastPlaylistLoaded(playlist, filename);
					}else {
						// This covers STALE, NOT_FOUND and ERROR_LOADING. A loader that reported
						// an error is recorded as ERROR_LOADING. EXTRA_STATUS tells the receiver
						// which case applied.
						if (status == PlaylistStatus.LOADING) {
							setStatus(PlaylistStatus.ERROR_LOADING);
						}
						Intent bi = new Intent();
						bi.setAction(Podcast_1607888350_ebc166d72f_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
						bi.addCategory(Intent.CATEGORY_DEFAULT);
						bi.putExtra(Podcast_1607888350_ebc166d72f_PlaylistManager.EXTRA_STATUS, status.name());
						bi.putExtra(Podcast_1607888350_ebc166d72f_PlaylistManager.EXTRA_FILENAME, filename);
						localBroadcastManager.sendBroadcast(bi);
					}
				}else {
					// A missing or empty filename fails at once, without a loader being created.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Work on the playlist that is current when the request is handled.
				Playlist playlist = Podcast_1607888350_ebc166d72f_PlaylistManager.currentPlaylist;
				String playlistId = null;
				// Without a current playlist there is nothing to expand.
				if (playlist != null) {
					playlistId = playlist.id;
				}else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				// Each ID must name a string-array resource; 0 is the value used when the caller
				// omits an extra.
				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A null or empty filename skips the save.
				boolean saveAfter =
					filename != null && !"".equals(filename)
					&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				// A cancel that arrives before this point stops the expansion before any resources
				// are read.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.id);
					playlist = null;
					return;
				}else if (playlist != null) {
					Resources res = getResources();
					if (res != null) {
						// The builder keeps the current playlist's id and title; its other
						// metadata is copied below and its tracks come from the resource arrays.
						builder = new Playlist.PlaylistBuilder(playlist.id, playlist.title);
						if (builder != null) {
							String[] filesArray =
								res.getStringArray(filesResId);
							String[] titlesArray =
								res.getStringArray(titlesResId);
							String[] descriptionsArray =
								res.getStringArray(descriptionsResId);
							String[] trackTypesArray =
								res.getStringArray(trackTypesResId);
							builder.description = playlist.description;
							builder.imageUrl = playlist.imageUrl;
							builder.author = playlist.author;
							builder.link = playlist.link;
							// build returns the new playlist, which replaces the local reference
							// but not yet currentPlaylist.
							playlist = builder
								.addTracks(
									filesArray,
									titlesArray,
									descriptionsArray,
									trackTypesArray
								)
								.build();
						}else {
							playlist = null;
						}
					}else {
						playlist = null;
					}
				}
				// A cancel during building takes precedence over any result the build returned.
				if (builder != null && builder.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				}else if (playlist != null) {
					// Success.
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService is told before the broadcast, and the broadcast is where
					// currentPlaylist gets replaced.
					AudioService.onPlaylistExpanded(playlist);
					broadcastPlaylistExpanded(playlist);
					// The save runs after the expanded broadcast, so the status moves on to SAVING
					// and then to SAVED or ERROR_SAVING.
					if (saveAfter) {
						savePlaylist(playlist, filename);
					}
				}else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			}else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// savePlaylist itself reports ERROR_SAVING when there is no current playlist or no
				// filename.
				Playlist playlist = Podcast_1607888350_ebc166d72f_PlaylistManager.currentPlaylist;
				savePlaylist(playlist, intent.getStringExtra(EXTRA_FILENAME));
			}else if (ACTION_CANCEL.equals(action)) {
				// Handled in onStartCommand.
			}
		}
    }
	
	/**
	 * Runs on the main thread before the intent is queued, so a cancel reaches the loader and
	 * builder while the worker is still busy with an earlier intent; the cancel intent still goes
	 * to super and is queued, then ignored by onHandleIntent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
			}
			if (builder != null) {
				builder.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Returns the playlist only when the file opens, is not stale and reads without an
	 * IOException; otherwise it returns null and the reason is left in status.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
		Playlist rval = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The time is taken before open, so time spent opening does not count toward the
				// age.
				long nowMsecs = System.currentTimeMillis();
				loader.open(this, filename);
				// If open leaves the loader cancelled or failed, null is returned and the status
				// stays as the caller set it.
				if (!loader.isCancelled() && !loader.hasFailed()) {
					long ageMsecs = nowMsecs - loader.timestamp;
					// With the 24-hour default, a file stamped 25 hours ago has an age of
					// 90,000,000 ms, which is over 86,400,000, so it is STALE; a future timestamp
					// gives a negative age and is also STALE.
					if (maxAgeMilliSecs > 0L && (ageMsecs < 0L || ageMsecs > maxAgeMilliSecs)) {
						setStatus(PlaylistStatus.STALE);
					}else {
						rval = loader.read(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(rval);
					}
				}
			}catch (FileNotFoundException e) {
				// FileNotFoundException is a subclass of IOException, so it must be caught first
				// to yield NOT_FOUND.
				setStatus(PlaylistStatus.NOT_FOUND);
			}catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return rval;
	}
	
	private void savePlaylist(Playlist playlist, String filename) {
		// Only a successful save returns early; a null playlist, a null or empty filename, or an
		// IOException all fall through to ERROR_SAVING and an error broadcast.
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Replaces the loader field with one that wraps the playlist, which is why onDestroy
			// spares the loader while the status is SAVING.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
				return;
			}catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	// Status methods
	// ------------------------------------------------------------------------
	
	private void putStatusPref(String key, PlaylistStatus status) {
		// The name must equal PREFIX. commit writes synchronously, so the
		// status is stored before the broadcast that follows.
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev22397.app142262.Podcast_1607888350_ebc166d72f.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	private void setStatus(PlaylistStatus status) {
		// The field is set before the preference, and broadcastError and the not-loaded broadcast
		// read the field.
		this.status = status;
		putStatusPref(PREF_STATUS, status);
	}

	// Broadcast methods
	// ------------------------------------------------------------------------
	
	private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
		if (playlist != null) {
			Intent bi = new Intent();
			bi.setAction(Podcast_1607888350_ebc166d72f_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
			bi.addCategory(Intent.CATEGORY_DEFAULT);
			// currentPlaylist is replaced before sending, so receivers that call
			// getCurrentPlaylist see the new playlist.
			Podcast_1607888350_ebc166d72f_PlaylistManager.currentPlaylist = playlist;
			bi.putExtra(Podcast_1607888350_ebc166d72f_PlaylistManager.EXTRA_FILENAME, filename);
			bi.putExtra(Podcast_1607888350_ebc166d72f_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);
			localBroadcastManager.sendBroadcast(bi);
		}
	}
	
	private void broadcastPlaylistExpanded(Playlist playlist) {
		if (playlist != null) {
			Intent bi = new Intent();
			bi.setAction(Podcast_1607888350_ebc166d72f_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
			bi.addCategory(Intent.CATEGORY_DEFAULT);
			// As with loading, the expanded playlist becomes current before receivers run.
			Podcast_1607888350_ebc166d72f_PlaylistManager.currentPlaylist = playlist;
			bi.putExtra(Podcast_1607888350_ebc166d72f_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);
			localBroadcastManager.sendBroadcast(bi);
		}
	}
	
	private void broadcastSaved(String filename) {
		Intent bi = new Intent();
		bi.setAction(Podcast_1607888350_ebc166d72f_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
		bi.addCategory(Intent.CATEGORY_DEFAULT);
		bi.putExtra(Podcast_1607888350_ebc166d72f_PlaylistManager.EXTRA_FILENAME, filename);
		localBroadcastManager.sendBroadcast(bi);
	}
	
	private void broadcastError(String filename, String playlistId) {
		Intent bi = new Intent();
		bi.setAction(Podcast_1607888350_ebc166d72f_PlaylistManager.BROADCAST_ERROR);
		bi.addCategory(Intent.CATEGORY_DEFAULT);
		// The status names the failure, such as ERROR_LOADING or CANCELLED_EXPANDING; filename and
		// playlist id are added only when given.
		bi.putExtra(Podcast_1607888350_ebc166d72f_PlaylistManager.EXTRA_STATUS, status.name());
		if (filename != null) {
			bi.putExtra(Podcast_1607888350_ebc166d72f_PlaylistManager.EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			bi.putExtra(Podcast_1607888350_ebc166d72f_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
		}
		localBroadcastManager.sendBroadcast(bi);
	}

}
