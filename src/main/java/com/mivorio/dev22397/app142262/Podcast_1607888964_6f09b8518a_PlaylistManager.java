/*
 * Runs playlist work on the IntentService worker thread: LOAD reads a playlist file if it is new
 * enough, EXPAND rebuilds the current playlist with tracks named in string-array resources, and
 * SAVE writes the current playlist to a file. Each step records a PlaylistStatus both in a
 * volatile field and in SharedPreferences, so other components can poll it through readStatus and
 * the is… helpers. Results go out as local broadcasts; loaded and expanded playlists are first
 * stored in a static field that getCurrentPlaylist exposes to receivers. A CANCEL intent is
 * handled in onStartCommand on the main thread, so it can mark the running loader or builder as
 * cancelled while onHandleIntent is still busy.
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

public class Podcast_1607888964_6f09b8518a_PlaylistManager extends IntentService
{
   /**
    * Returns the same text as PREFIX; the action and broadcast constants built from that prefix
    * are private, so this is the only way another class can read it.
    */
   public static String getPrefix()
   {
      return "com.mivorio.dev22397.app142262.Podcast_1607888964_6f09b8518a.PlaylistManager.";
   }

	private static final String PREFIX = "com.mivorio.dev22397.app142262.Podcast_1607888964_6f09b8518a.PlaylistManager.";
	private static final String PREFS_NAME = "com.mivorio.dev22397.app142262.Podcast_1607888964_6f09b8518a.PlaylistManager";
	private static final String ACTION_LOAD = PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = PREFIX + "action.CANCEL";
	private static final String BROADCAST_PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";
	/**
	 * Extra keys use a different namespace from PREFIX, so they can't be formed from getPrefix().
	 */
	public static final String EXTRA_FILENAME = "com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev22397.app142262.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = "com.mivorio.dev22397.app142262.PlaylistManager.extra.STATUS";
	public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev22397.app142262.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev22397.app142262.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev22397.app142262.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev22397.app142262.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev22397.app142262.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev22397.app142262.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String STATUS_PREF = "STATUS";
	private static final long DEFAULT_MAX_AGE_MILLISECS = 1000 * 60 * 60 * 24; // 1 day
	/**
	 * Volatile because it is written by setStatus on the worker thread and read by onDestroy on
	 * the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Replaced by every load and every save, so the cancel paths in onStartCommand and onDestroy
	 * act on whichever loader ran last.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistBuilder playlistExpander;
	private volatile boolean cancelled;
	/**
	 * Static, so the playlist outlives each service instance and is shared with callers of
	 * getCurrentPlaylist and setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	private LocalBroadcastManager broadcastManager;

	public Podcast_1607888964_6f09b8518a_PlaylistManager()
	{
		super("Podcast_1607888964_6f09b8518a_PlaylistManager");
	}

	/**
	 * A max age of 0 makes loadPlaylist skip the age check and read the file however old it is;
	 * LOAD intents without this extra get the one-day default instead.
	 */
	static Intent createLoadIntent(final Context context, final String filename)
	{
		final Intent serviceIntent = new Intent(ACTION_LOAD, null, context, Podcast_1607888964_6f09b8518a_PlaylistManager.class);
		serviceIntent.putExtra(EXTRA_FILENAME, filename);
		serviceIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

		return serviceIntent;
	}

	/**
	 * Returns null for a stale, missing, failed or cancelled load; the status set here tells those
	 * cases apart, and only a fresh read also notifies AudioService.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs)
	{
		Playlist playlist = null;

		playlistLoader = new Playlist.PlaylistLoader();

		if (playlistLoader != null)
		{
			try
			{
				// Taken before open, so the time open takes isn't counted in the playlist's age.
				final long currentDateMillisecs = System.currentTimeMillis();
				playlistLoader.open(this, filename);

				// On cancel the result stays null and no status is set here; a loader error sets
				// ERROR_LOADING.
				if (!(playlistLoader.isCancelled() || playlistLoader.hasFailed()))
				{
					final long ageOfPlaylistMillisecs = (currentDateMillisecs - playlistLoader.timestamp);

					// Example with the default 86,400,000 ms: a file stamped 2 hours ago has age
					// 7,200,000, which is within range, so it is read as FRESH; a timestamp in the
					// future gives a negative age and counts as STALE unless maxAgeMillisecs is 0
					// or less.
					if ((maxAgeMillisecs <= 0) || ((ageOfPlaylistMillisecs >= 0) && (ageOfPlaylistMillisecs <= maxAgeMillisecs)))
					{
						playlist = playlistLoader.read(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
					else
					{
						setStatus(PlaylistStatus.STALE);
					}
				}
				else if (playlistLoader.hasFailed())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (final FileNotFoundException exception)
			{
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (final IOException exception)
			{
				exception.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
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
		// A loader that is saving isn't marked cancelled, so destroying the service doesn't
		// interrupt a write already in progress.
		if ((status != PlaylistStatus.SAVING) && (playlistLoader != null) && (playlistLoader.isPending() || playlistLoader.isRunning()))
		{
			playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
		}

		if ((playlistExpander != null) && (playlistExpander.isPending() || playlistExpander.isRunning()))
		{
			playlistExpander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(final Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action))
			{
				// Set before the filename check, so pollers see LOADING even when the request
				// fails at once.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);

				if ((filename != null) && !"".equals(filename))
				{
					final Playlist fetchedPlaylist = loadPlaylist(filename, maxAgeMillisecs);

					// Cancellation is checked after the load and takes precedence over a playlist
					// that was read, which is then not broadcast.
					if (cancelled || ((playlistLoader != null) && playlistLoader.isCancelled()) || ((playlistExpander != null) && playlistExpander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (fetchedPlaylist != null)
					{
						broadcastPlaylistLoaded(fetchedPlaylist, filename);
					}
					else
					{
						broadcastPlaylistNotLoaded(filename);
					}
				}
				else
				{
					// A null or empty filename gives ERROR_LOADING; broadcastError leaves out a
					// null filename.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				// This local shadows the static field for the rest of the EXPAND branch.
				final Playlist currentPlaylist = getCurrentPlaylist();
				String playlistId = null;

				if (currentPlaylist != null)
				{
					playlistId = currentPlaylist.id;
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null or empty filename turns the save off.
					final boolean saveAfterExpanding = (filename != null && !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

					final Playlist expandedPlaylist;

					// Tested before the builder is created, so a cancel that arrived earlier
					// returns here without reaching the result checks below.
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.id);
						return;
					}
					else if (currentPlaylist != null)
					{
						final Resources resources = getResources();

						if (resources != null)
						{
							playlistExpander = new Playlist.PlaylistBuilder(currentPlaylist.id, currentPlaylist.title);
							if (playlistExpander != null)
							{
								// Each of the four res-ID extras must name a string array;
								// getStringArray throws Resources.NotFoundException for an ID that
								// doesn't, including the default 0.
								final String [] fileResNames = resources.getStringArray(filesResId);
								final String [] titleResNames = resources.getStringArray(titlesResId);
								final String [] descriptionResNames = resources.getStringArray(descriptionsResId);
								final String [] trackTypeResNames = resources.getStringArray(trackTypesResId);

								// The builder is given only id and title, so the other metadata is
								// copied from the current playlist to keep it in the expanded one.
								playlistExpander.description = currentPlaylist.description;
								playlistExpander.author = currentPlaylist.author;
								playlistExpander.imageUrl = currentPlaylist.imageUrl;
								playlistExpander.link = currentPlaylist.link;
								expandedPlaylist = playlistExpander
									.addTracks(fileResNames, titleResNames, descriptionResNames, trackTypeResNames)
									.build()
								;
							}
							else
							{
								expandedPlaylist = null;
							}
						}
						else
						{
							expandedPlaylist = null;
						}
					}
					else
					{
						expandedPlaylist = null;
					}

					// Checked before the result, so a cancel during building wins even if build
					// returned a playlist.
					if ((playlistExpander != null) && playlistExpander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (expandedPlaylist != null)
					{
						// AudioService is told and the broadcast goes out before any save, so
						// receivers get the expanded playlist even if the save fails.
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(expandedPlaylist);
						broadcastPlaylistExpanded(expandedPlaylist);

						if (saveAfterExpanding)
						{
							savePlaylist(expandedPlaylist, filename);
						}
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);

				// Saves the static playlist left by the last load or expand broadcast or by
				// setCurrentPlaylist; if there is none, savePlaylist reports ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// Cancellation is handled in onStartCommand.
			}
		}
	}

	private void savePlaylist(final Playlist playlist, final String filename)
	{
		if ((playlist != null) && (filename != null) && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);
			// Assigning the saving loader here lets the cancel and destroy paths see it while the
			// status is SAVING.
			playlistLoader = new Playlist.PlaylistLoader(playlist);

			if (playlistLoader != null)
			{
				try
				{
					playlistLoader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				}
				catch (final IOException exception)
				{
					exception.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
		else
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId)
	{
		// onStartCommand runs on the main thread before the intent is queued, so a cancel reaches
		// a loader or builder that onHandleIntent is still running.
		if ((intent != null)
			&& ACTION_CANCEL.equals(intent.getAction())
		)
		{
			// Read by onHandleIntent; once set it stays true for this service instance, so any
			// LOAD or EXPAND still queued in it ends as cancelled.
			cancelled = true;

			if (playlistLoader != null)
			{
				playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
			}

			if (playlistExpander != null)
			{
				playlistExpander.cancel();
			}

			// Stop the service immediately.
			stopSelf();
		}

		// The CANCEL intent is still queued, but onHandleIntent does nothing for it.
		return super.onStartCommand(intent, flags, startId);
	}

	private void setStatus(final PlaylistStatus newStatus)
	{
		// Field and stored preference are updated together; commit writes synchronously, so a
		// readStatus after this returns sees the new value.
		status = newStatus;
		persistStatus(STATUS_PREF, status);
	}

	static PlaylistStatus readStatus(final ContextWrapper context)
	{
		// With no stored value the result is UNKNOWN.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		if ((prefs != null) && prefs.contains(STATUS_PREF))
		{
			// persistStatus stores the enum's name(), which valueOf maps back to the same
			// constant.
			status = PlaylistStatus.valueOf(prefs.getString(STATUS_PREF, PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}

	/**
	 * Reads the stored status, not the field, so it works from any component without a reference
	 * to the service.
	 */
	static boolean isLoadingOrExpanding(final ContextWrapper context)
	{
		final PlaylistStatus status = readStatus(context);

		return ((status == PlaylistStatus.LOADING)
			|| (status == PlaylistStatus.EXPANDING)
		);
	}

	static boolean isExpanding(final ContextWrapper context)
	{
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	/**
	 * True while a save or expansion is recorded as running.
	 */
	static boolean isSavingOrExpanding(final ContextWrapper context)
	{
		final PlaylistStatus status = readStatus(context);

		return ((status == PlaylistStatus.SAVING)
			|| (status == PlaylistStatus.EXPANDING)
		);
	}

	private void persistStatus(final String key, final PlaylistStatus value)
	{
		// Same preferences file that readStatus reads.
		final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		if (prefs != null)
		{
			final SharedPreferences.Editor editor = prefs.edit();

			if (editor != null)
			{
				editor.putString(key, value.name());

				editor.commit();
			}
		}
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	static void setCurrentPlaylist(final Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	/**
	 * The playlist is stored before sending, so a receiver of PLAYLIST_LOADED can fetch it with
	 * getCurrentPlaylist; the intent itself carries only the filename and playlist id.
	 */
	private void broadcastPlaylistLoaded(final Playlist playlist, final String filename)
   {
      if (playlist != null)
      {
         final Intent intent = new Intent();
         intent.setAction(BROADCAST_PLAYLIST_LOADED);
         intent.addCategory(Intent.CATEGORY_DEFAULT);
			setCurrentPlaylist(playlist);
         intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
         broadcastManager.sendBroadcast(intent);
      }
   }

   private void broadcastPlaylistNotLoaded(String filename)
   {
      final Intent intent = new Intent();
      intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      // Carries the status loadPlaylist left, such as STALE or NOT_FOUND, so receivers can tell
      // why nothing was loaded.
      intent.putExtra(EXTRA_STATUS, status.name());
      intent.putExtra(EXTRA_FILENAME, filename);
      broadcastManager.sendBroadcast(intent);
   }

	private void broadcastPlaylistSaved(final String filename)
	{
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistExpanded(final Playlist playlist)
	{
		if (playlist != null)
		{
			final Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// Replaces the stored playlist with the expanded one before receivers are told.
			setCurrentPlaylist(playlist);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	/**
	 * Sent for every failure and cancel; the status extra names the case, and filename and
	 * playlist id are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());

		if (filename != null)
		{
			intent.putExtra(EXTRA_FILENAME, filename);
		}

		if (playlistId != null)
		{
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}

      broadcastManager.sendBroadcast(intent);
   }

}
