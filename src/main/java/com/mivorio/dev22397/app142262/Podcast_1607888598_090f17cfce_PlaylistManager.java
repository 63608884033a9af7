/*
 * Runs playlist work on the IntentService worker thread, one queued intent at a time: LOAD reads a
 * saved playlist if it is recent enough, EXPAND rebuilds the loaded playlist with tracks taken
 * from string-array resources, and SAVE writes the current playlist to a file. The playlist in use
 * lives in a static field, so a LOAD or EXPAND must have stored one before EXPAND or SAVE can work
 * on it. Each step records its PlaylistStatus both in a volatile field and in shared preferences,
 * where static helpers read it from other components, and outcomes are announced with local
 * broadcasts. CANCEL is intercepted in onStartCommand on the main thread, which flags the running
 * loader and expander while the worker is busy.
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

public class Podcast_1607888598_090f17cfce_PlaylistManager extends IntentService
{
	/**
	 * Shared-preferences file that holds the persisted status under KEY_STATUS; getPrefix exposes
	 * this name with a trailing dot.
	 */
	private static final String PREFS = "com.mivorio.dev22397.app142262.Podcast_1607888598_090f17cfce.PlaylistManager";
	private static final String KEY_STATUS = "STATUS";

	private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev22397.app142262.Podcast_1607888598_090f17cfce.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev22397.app142262.Podcast_1607888598_090f17cfce.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

	private static final String BROADCAST_PLAYLIST_EXPANDED =
		"com.mivorio.dev22397.app142262.Podcast_1607888598_090f17cfce.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED =
		"com.mivorio.dev22397.app142262.Podcast_1607888598_090f17cfce.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = "com.mivorio.dev22397.app142262.Podcast_1607888598_090f17cfce.PlaylistManager.broadcast.ERROR";

	public static final String ACTION_LOAD = "com.mivorio.dev22397.app142262.Podcast_1607888598_090f17cfce.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.mivorio.dev22397.app142262.Podcast_1607888598_090f17cfce.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.mivorio.dev22397.app142262.Podcast_1607888598_090f17cfce.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.mivorio.dev22397.app142262.Podcast_1607888598_090f17cfce.PlaylistManager.action.CANCEL";

	private static final String EXTRA_FILENAME = "com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_STATUS = "com.mivorio.dev22397.app142262.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev22397.app142262.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev22397.app142262.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev22397.app142262.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev22397.app142262.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev22397.app142262.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev22397.app142262.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev22397.app142262.PlaylistManager.extra.MAX_AGE_MILLISECS";

	/**
	 * One day in milliseconds: 1000 × 60 × 60 × 24 = 86,400,000. LOAD uses it only when the intent
	 * carries no max-age extra.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 1000L * 60L * 60L * 24L;

	/**
	 * These fields are written by onStartCommand and onDestroy on the main thread and read by
	 * onHandleIntent on the worker thread, hence volatile.
	 */
	private volatile boolean cancelled;
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistBuilder playlistExpander;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * The playlist shared across intents and with other classes through getLoadedPlaylist and
	 * setLoadedPlaylist; LOAD and EXPAND replace it, while EXPAND and SAVE read it.
	 */
	private static Playlist loadedPlaylist;
	private LocalBroadcastManager broadcastManager;

	public Podcast_1607888598_090f17cfce_PlaylistManager()
	{
		super("Podcast_1607888598_090f17cfce_PlaylistManager");
	}

	/**
	 * Builds a LOAD intent whose max age is 0, which loadPlaylist treats as no age limit, so a
	 * saved playlist of any age is accepted.
	 */
	static Intent buildLoadIntent(Context context, String filename)
	{
		Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1607888598_090f17cfce_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// Cancelling isn't supported during saving
		if (status != PlaylistStatus.SAVING)
		{
			// Marks a running or pending loader cancelled by setting its state directly, so a load
			// still in progress ends as CANCELLED_LOADING.
			if (playlistLoader != null && (playlistLoader.isRunning() || playlistLoader.isPending()))
				playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
		}
		
		// The expander is cancelled whatever the status, so an EXPAND still running reports
		// CANCELLED_EXPANDING.
		if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending()))
			playlistExpander.cancel();

		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			
			if (ACTION_LOAD.equals(action))
			{
				// LOADING is stored first so readers of the preferences see the load start;
				// loadPlaylist replaces it with FRESH, STALE, NOT_FOUND or ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				
				// sendError reports the status field, so the status is set to ERROR_LOADING before
				// the broadcast.
				if (filename == null || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					sendError(filename, null);
					return;
				}

				final Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillisecs);

				// Checked after loading returns so a CANCEL that arrived during the read wins over
				// any result, even a playlist that was read.
				if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled()))
				{
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					sendError(filename, null);
				}
				else if (loadedPlaylist != null)
				{
					if (loadedPlaylist != null)
					{
						final Intent playlistLoadedIntent = new Intent();
						playlistLoadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

						// The static copy is what a later EXPAND or SAVE works on; receivers get
						// only the filename and playlist id.
						Podcast_1607888598_090f17cfce_PlaylistManager.loadedPlaylist = loadedPlaylist;
						playlistLoadedIntent.putExtra(EXTRA_FILENAME, filename);
						playlistLoadedIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
						broadcastManager.sendBroadcast(playlistLoadedIntent);
					}
				}
				else
				{
					final Intent playlistNotLoadedIntent = new Intent();
					playlistNotLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

					// The status tells receivers why loading stopped: STALE, NOT_FOUND or
					// ERROR_LOADING, which is also set if the loader failed without throwing.
					if (status == PlaylistStatus.LOADING)
					{
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
					playlistNotLoadedIntent.putExtra(EXTRA_STATUS, status.name());
					playlistNotLoadedIntent.putExtra(EXTRA_FILENAME, filename);
					broadcastManager.sendBroadcast(playlistNotLoadedIntent);
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				// EXPAND works on whatever LOAD or setLoadedPlaylist last stored; with nothing
				// stored it ends at once as ERROR_EXPANDING.
				final Playlist unexpandedPlaylist = loadedPlaylist;

				if (unexpandedPlaylist == null)
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendError(null, null);
					return;
				}

				final String unexpandedPlaylistId = unexpandedPlaylist.id;
				// Each of the four extras must name a string-array resource; the arrays are handed
				// to addTracks together.
				final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A missing or empty filename skips the save.
				final boolean shouldSave = (filename != null && !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

				Playlist expandedPlaylist = null;

				// Skip expanding if the playlist was cancelled
				if (cancelled)
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					sendError(null, unexpandedPlaylistId);
					return;
				}
				else if (unexpandedPlaylist != null)
				{
					final Resources resources = getResources();

					if (resources != null)
					{
						final String playlistId = unexpandedPlaylist.id;
						final String playlistTitle = unexpandedPlaylist.title;
						// Kept in the field so CANCEL or onDestroy can stop the build; the new
						// playlist keeps the id and title of the loaded one.
						this.playlistExpander = new Playlist.PlaylistBuilder(playlistId, playlistTitle);

						if (this.playlistExpander != null)
						{
							final String[] files = resources.getStringArray(filesResId);
				
							final String[] titles = resources.getStringArray(titlesResId);
							final String[] descriptions = resources.getStringArray(descriptionsResId);
							final String[] trackTypes = resources.getStringArray(trackTypesResId);

							Playlist.PlaylistBuilder playlistBuilder = playlistExpander;
							// Playlist-level details are copied over so only the tracks differ
							// from the loaded playlist.
							playlistBuilder.description = unexpandedPlaylist.description;
							playlistBuilder.author = unexpandedPlaylist.author;
							playlistBuilder.imageUrl = unexpandedPlaylist.imageUrl;
							playlistBuilder.link = unexpandedPlaylist.link;
							expandedPlaylist = playlistBuilder.addTracks(files, titles, descriptions, trackTypes).build();
						}
					}
				}

				// Cancel if the playlist expander has been cancelled
				if (playlistExpander != null && playlistExpander.isCancelled())
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					sendError(null, unexpandedPlaylistId);
				}
				else if (expandedPlaylist != null)
				{
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService is told before the broadcast goes out and before the static
					// copy is replaced.
					AudioService.onPlaylistExpanded(expandedPlaylist);

					if (expandedPlaylist != null)
					{
						final Intent playlistExpandedIntent = new Intent();
						playlistExpandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);

						Podcast_1607888598_090f17cfce_PlaylistManager.loadedPlaylist = expandedPlaylist;
						playlistExpandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
						broadcastManager.sendBroadcast(playlistExpandedIntent);
					}

					if (shouldSave)
					{
						// Saving runs in the same worker call, so the status moves on from
						// EXPANDED to SAVED or ERROR_SAVING and a PLAYLIST_SAVED or ERROR
						// broadcast follows the EXPANDED one.
						savePlaylist(expandedPlaylist, filename);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendError(null, unexpandedPlaylistId);
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				// Saves the static playlist, which is null until a LOAD or EXPAND succeeds or
				// setLoadedPlaylist is called; savePlaylist turns that case into ERROR_SAVING.
				Playlist playlist = loadedPlaylist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// No action required as it's handled in onStartCommand() instead.
			}
		}
	}
	
	/**
	 * Reads the status that setStatus persisted, so it works from any context of the app while the
	 * service runs on its own thread; returns UNKNOWN when nothing has been stored yet. Stored
	 * values come from name(), so valueOf maps them back to the same constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS, Context.MODE_PRIVATE);

		if (prefs != null && prefs.contains(KEY_STATUS))
		{
			final String statusName = prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusName);
		}

		return status;
	}

	public static String getPrefix()
	{
		return PREFS + ".";
	}

	static void setLoadedPlaylist(Playlist loadedPlaylist)
	{
		Podcast_1607888598_090f17cfce_PlaylistManager.loadedPlaylist = loadedPlaylist;
	}

	/**
	 * Rejects a null playlist or an empty filename with ERROR_SAVING; otherwise wraps the playlist
	 * in a loader, kept in the field, and writes it through that loader's save.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if (playlist == null || (filename == null) || "".equals(filename))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			sendError(filename, null);
		}
		else
		{
			setStatus(PlaylistStatus.SAVING);
			playlistLoader = new Playlist.PlaylistLoader(playlist);

			if (playlistLoader != null)
			{
				try
				{
					playlistLoader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					sendPlaylistSaved(filename);
				}
				catch (IOException e)
				{
					// An IOException leaves the status at ERROR_SAVING and sends ERROR with the
					// filename; no PLAYLIST_SAVED is sent.
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					sendError(filename, null);
				}
			}
		}
	}

	static Playlist getLoadedPlaylist()
	{
		return loadedPlaylist;
	}

	private void sendPlaylistSaved(String filename)
	{
		final Intent playlistSavedIntent = new Intent();
		playlistSavedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);

		playlistSavedIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(playlistSavedIntent);
	}

	/**
	 * These helpers read the persisted status, not the instance field, so callers outside the
	 * service can ask while it works.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper)
	{
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
	{
		final PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
	{
		final PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Opens the file, checks its stored timestamp against maxAgeMilliseconds and reads the
	 * playlist only when it is fresh; returns null for stale, missing, failed or cancelled loads,
	 * with the reason left in the status.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliseconds)
	{
		Playlist loadedPlaylist = null;
		playlistLoader = new Playlist.PlaylistLoader();

		if (playlistLoader != null)
		{
			try
			{
				// The time is taken before open so the age is measured from when the load began.
				final long now = System.currentTimeMillis();
				playlistLoader.open(this, filename);

				// A loader cancelled or failed during open leaves the status at LOADING, which
				// onHandleIntent later turns into CANCELLED_LOADING or ERROR_LOADING.
				if ( ! playlistLoader.isCancelled() && ! playlistLoader.hasFailed())
				{
					final long age = now - playlistLoader.timestamp;

					// With the default 86,400,000: a file saved 2 hours ago has age 7,200,000 and
					// is read as FRESH; one saved 25 hours ago has age 90,000,000 and becomes
					// STALE. A timestamp later than now gives a negative age and is STALE too,
					// unless the limit is 0 or less.
					if (maxAgeMilliseconds <= 0L || (age >= 0L && age <= maxAgeMilliseconds))
					{
						loadedPlaylist = playlistLoader.read(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(loadedPlaylist);
					}
					else
					{
						setStatus(PlaylistStatus.STALE);
					}
				}
			}
			catch (FileNotFoundException e)
			{
				// NOT_FOUND is kept apart from ERROR_LOADING so receivers can tell a missing file
				// from a failed read.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return loadedPlaylist;
	}

	/**
	 * Writes both the volatile field, which sendError and the not-loaded broadcast read, and the
	 * preferences, which readStatus reads from other components.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		saveStatus(KEY_STATUS, status);
	}

	private void saveStatus(String key, PlaylistStatus status)
	{
		final SharedPreferences prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		
		if (prefs != null)
		{
			final SharedPreferences.Editor editor = prefs.edit();
			
			if (editor != null)
			{
				editor.putString(key, status.name());
				// commit writes synchronously on the worker thread, so the new status is stored
				// before the next step or broadcast.
				editor.commit();
			}
		}
	}

    /**
     * Sends ERROR carrying the current status name; filename and playlist id are added only when
     * non-null, so receivers must allow for either to be absent.
     */
    private void sendError(String filename, String playlistId)
    {
        final Intent errorIntent = new Intent();
        errorIntent.setAction(BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);

        errorIntent.putExtra(EXTRA_STATUS, status.name());

		if (filename != null)
			errorIntent.putExtra(EXTRA_FILENAME, filename);

		if (playlistId != null)
			errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);

        broadcastManager.sendBroadcast(errorIntent);
    }

	/**
	 * Runs on the main thread before the intent is queued, so CANCEL reaches a LOAD or EXPAND that
	 * onHandleIntent is still working on; the CANCEL intent itself is still passed to super and
	 * later ignored by onHandleIntent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			final String action = intent.getAction();

			if (ACTION_CANCEL.equals(action))
			{
				// The flag makes the next cancellation check in EXPAND or after a load report a
				// cancellation.
				cancelled = true;

				// Cancel any loading and expanding in progress
				if (playlistLoader != null)
					playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;

				if (playlistExpander != null)
					playlistExpander.cancel();

				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

}
