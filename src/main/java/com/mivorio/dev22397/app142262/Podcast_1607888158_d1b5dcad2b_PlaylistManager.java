/*
 * An IntentService that loads, expands and saves one playlist on its worker thread and reports
 * each outcome to in-process listeners through LocalBroadcastManager. Clients send LOAD, EXPAND or
 * SAVE intents, which onHandleIntent runs one at a time. CANCEL is caught in onStartCommand on the
 * main thread, so it can flag the loader or builder while work is still running. The last playlist
 * that was loaded or expanded is kept in a static field, and EXPAND and SAVE read it, so both
 * depend on an earlier successful LOAD or EXPAND in the same process. Each status change goes both
 * to a volatile field and to SharedPreferences, so static helpers can check progress from any
 * ContextWrapper without binding to the service.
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

public class Podcast_1607888158_d1b5dcad2b_PlaylistManager extends IntentService
{
	/**
	 * Action and broadcast names share the prefix returned by getPrefix, while the extras below
	 * use a shorter prefix without the podcast segment.
	 */
	private static final String ACTION_LOAD = "com.mivorio.dev22397.app142262.Podcast_1607888158_d1b5dcad2b.PlaylistManager.action.LOAD";
	private static final String ACTION_SAVE = "com.mivorio.dev22397.app142262.Podcast_1607888158_d1b5dcad2b.PlaylistManager.action.SAVE";
	private static final String ACTION_EXPAND = "com.mivorio.dev22397.app142262.Podcast_1607888158_d1b5dcad2b.PlaylistManager.action.EXPAND";

	// Received by the client when the action of interest has been completed without being cancelled
	private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev22397.app142262.Podcast_1607888158_d1b5dcad2b.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev22397.app142262.Podcast_1607888158_d1b5dcad2b.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev22397.app142262.Podcast_1607888158_d1b5dcad2b.PlaylistManager.broadcast.PLAYLIST_SAVED";

	// Received by the client if no playlist could be loaded
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev22397.app142262.Podcast_1607888158_d1b5dcad2b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	// Received by the client when an error occurs or the action of interest is cancelled
	private static final String BROADCAST_ERROR = "com.mivorio.dev22397.app142262.Podcast_1607888158_d1b5dcad2b.PlaylistManager.broadcast.ERROR";

	// Cancels running requests
	private static final String ACTION_CANCEL = "com.mivorio.dev22397.app142262.Podcast_1607888158_d1b5dcad2b.PlaylistManager.action.CANCEL";

	// LOAD request parameters
	private static final String EXTRA_FILENAME = "com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME";
	/**
	 * A value of zero or less turns off the staleness check in loadPlaylist.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev22397.app142262.PlaylistManager.extra.MAX_AGE_MILLISECS";

	// EXPAND request parameters
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev22397.app142262.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev22397.app142262.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev22397.app142262.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev22397.app142262.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/**
	 * Only honoured when the FILENAME extra is also non-empty.
	 */
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev22397.app142262.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	// Broadcast parameters
	private static final String EXTRA_STATUS = "com.mivorio.dev22397.app142262.PlaylistManager.extra.STATUS";
	/**
	 * Carried by loaded and expanded broadcasts and by error broadcasts that know the playlist.
	 */
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev22397.app142262.PlaylistManager.extra.PLAYLIST_ID";
	
	/**
	 * These fields are volatile because onStartCommand and onDestroy run on the main thread and
	 * touch them while onHandleIntent runs on the worker thread. Each request replaces them with a
	 * new object, and they are not cleared when it finishes.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistBuilder expander;
	/**
	 * Mirrors the value last written to SharedPreferences by setStatus; error and not-loaded
	 * broadcasts send its name so the client learns the reason.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set by a CANCEL intent; checked after a load finishes and before an expansion starts.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;

	/**
	 * Static, so it outlives any one service instance and is shared with callers of
	 * getLoadedPlaylist; broadcastLoaded and broadcastExpanded set it.
	 */
	private static Playlist loadedPlaylist;

	public Podcast_1607888158_d1b5dcad2b_PlaylistManager()
	{
		super("Podcast_1607888158_d1b5dcad2b_PlaylistManager");
	}

	/**
	 * Clients can rebuild the private names from it, e.g. prefix + "broadcast.ERROR" equals
	 * BROADCAST_ERROR.
	 */
	public static String getPrefix()
	{
		return "com.mivorio.dev22397.app142262.Podcast_1607888158_d1b5dcad2b.PlaylistManager.";
	}

	static void setLoadedPlaylist(Playlist loadedPlaylist)
	{
		Podcast_1607888158_d1b5dcad2b_PlaylistManager.loadedPlaylist = loadedPlaylist;
	}

	static Playlist getLoadedPlaylist()
	{
		return loadedPlaylist;
	}

	/**
	 * The max age is set to 0L, so a load started with this intent accepts a file of any age.
	 */
	static Intent buildLoadIntent(Context context, String filename)
	{
		Intent result = new Intent(ACTION_LOAD, null, context, Podcast_1607888158_d1b5dcad2b_PlaylistManager.class);
		result.putExtra(EXTRA_FILENAME, filename);
		result.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return result;
	}

	static boolean isExpanding(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Reads the preferences file that persistStatus writes and returns UNKNOWN if no status was
	 * ever stored. A stored string that names no PlaylistStatus constant makes valueOf throw
	 * IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper)
	{
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.mivorio.dev22397.app142262.Podcast_1607888158_d1b5dcad2b.PlaylistManager", MODE_PRIVATE);
		if (sharedPreferences != null && sharedPreferences.contains("STATUS"))
		{
			String statusString = sharedPreferences.getString("STATUS", result.name());
			result = PlaylistStatus.valueOf(statusString);
		}
		return result;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		// IntentService calls onCreate before any intent reaches onHandleIntent, so the broadcast
		// methods can rely on this being set.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// This runs on the main thread before the intent joins the worker queue. A CANCEL is
		// therefore seen at once instead of waiting behind the running request. It is still passed
		// to super, which queues it for onHandleIntent, where it does nothing.
		if (intent != null)
		{
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action))
			{
				cancelled = true;
				if (loader != null)
				{
					// The loader is flagged through its state field and the builder through
					// cancel(); the worker thread then sees this through their isCancelled checks.
					loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
				}
				if (expander != null)
				{
					expander.cancel();
				}
				this.stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy()
	{
		// Don't cancel saves
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning()))
		{
			loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning()))
		{
			expander.cancel();
		}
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
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The 86400000 ms (24 hour) default applies only when the extra is missing.
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

				if (filename == null || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillisecs);
				// Checked only after loadPlaylist returns. A builder still held from an earlier
				// EXPAND on this instance is included in the check.
				if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))
				{
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				}
				else
				{
					if (loadedPlaylist != null)
					{
						broadcastLoaded(filename, loadedPlaylist);
					}
					else
					{
						// The status tells the client why nothing loaded: STALE, NOT_FOUND,
						// ERROR_LOADING, or still LOADING when the loader reported cancelled.
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(broadcastIntent);
					}
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				// Only a playlist left in the static field by an earlier LOAD or EXPAND can be
				// expanded; without one the error broadcast carries neither filename nor id.
				Playlist loadedPlaylist = Podcast_1607888158_d1b5dcad2b_PlaylistManager.getLoadedPlaylist();

				if (loadedPlaylist == null)
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}

				// Captured before expansion so that every later error broadcast can name the
				// playlist.
				String loadedPlaylistId = loadedPlaylist.id;

				final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A null or empty filename disables saving.
				boolean saveAfter = (filename != null && !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
				Playlist expandedPlaylist = null;

				// Checked before any resource arrays are read, so a cancel that arrives first
				// skips all of the work.
				if (cancelled)
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, loadedPlaylist.id);
					return;
				}
				else if (loadedPlaylist != null)
				{
					Resources r = getResources();
					if (r != null)
					{
						// The new builder starts from the loaded playlist's id and title. Only
						// link, author, imageUrl and description are copied over; the tracks come
						// from the four resource arrays alone.
						expander = new Playlist.PlaylistBuilder(loadedPlaylist.id, loadedPlaylist.title);
						if (expander != null)
						{
							String[] files = r.getStringArray(filesResId);
							String[] titles = r.getStringArray(titlesResId);
							String[] descriptions = r.getStringArray(descriptionsResId);
							String[] trackTypes = r.getStringArray(trackTypesResId);
							expander.link = loadedPlaylist.link;
							expander.author = loadedPlaylist.author;
							expander.imageUrl = loadedPlaylist.imageUrl;
							expander.description = loadedPlaylist.description;
							expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
						}
					}
				}
				// Cancellation wins over a finished build, so a playlist built after cancel() is
				// thrown away and never stored.
				if (expander != null && expander.isCancelled())
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, loadedPlaylistId);
				}
				else if (expandedPlaylist != null)
				{
					// The order is status EXPANDED, then AudioService, then broadcastExpanded,
					// which stores the playlist statically, then the optional save. After the
					// expanded broadcast a status read may already show SAVING or SAVED.
					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(expandedPlaylist);
					broadcastExpanded(expandedPlaylist);
					if (saveAfter)
					{
						savePlaylist(expandedPlaylist, filename);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, loadedPlaylistId);
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				// Saves whatever the static field holds at that moment, which is the last playlist
				// loaded or expanded.
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(Podcast_1607888158_d1b5dcad2b_PlaylistManager.getLoadedPlaylist(), filename);
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// Handled in onStartCommand
			}
		}
	}

	/**
	 * Ends in SAVED with a saved broadcast, or in ERROR_SAVING with an error broadcast carrying
	 * the filename. The save uses the shared loader field, so a CANCEL during the save sets its
	 * state to CANCELLED too.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if (playlist == null || filename == null || "".equals(filename))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null)
		{
			return;
		}
		try
		{
			loader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastSaved(filename);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Returns null for a missing file, a stale file, a cancel, a failed loader or an I/O error. In
	 * each case the reason is recorded in status, except that a cancel leaves it at LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
	{
		Playlist loadedPlaylist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader == null)
		{
			return null;
		}
		try
		{
			// Taken before the file is opened, so the file's age is measured from the start of the
			// request.
			long now = System.currentTimeMillis();
			loader.open(this, filename);
			if (loader.isCancelled() || loader.hasFailed())
			{
				if (loader.hasFailed())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				return null;
			}
			// Example: if the stored timestamp is 1000 ms old and the max age is 500, then 1000 >
			// 500 and the result is STALE; with a max age of 0 the check is skipped. A timestamp
			// in the future gives a negative age, which also counts as stale when a max age is
			// set.
			long ageMills = now - loader.timestamp;
			if (maxAgeMillisecs > 0 && (ageMills < 0 || ageMills > maxAgeMillisecs))
			{
				setStatus(PlaylistStatus.STALE);
				return null;
			}

			// The content is read only after the age check passes. The static field is not set
			// here; broadcastLoaded sets it.
			loadedPlaylist = loader.read(this);
			setStatus(PlaylistStatus.FRESH);
			AudioService.onPlaylistLoaded(loadedPlaylist);
		}
		catch (FileNotFoundException e)
		{
			setStatus(PlaylistStatus.NOT_FOUND);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return loadedPlaylist;
	}

	private void broadcastLoaded(String filename, Playlist loadedPlaylist)
	{
		if (loadedPlaylist != null)
		{
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			// Stored before the broadcast is sent, so receivers that call getLoadedPlaylist get
			// the new playlist.
			Podcast_1607888158_d1b5dcad2b_PlaylistManager.setLoadedPlaylist(loadedPlaylist);
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
			broadcastManager.sendBroadcast(broadcastIntent);
		}
	}

	private void broadcastSaved(String filename)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	private void broadcastExpanded(Playlist expandedPlaylist)
	{
		if (expandedPlaylist != null)
		{
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			Podcast_1607888158_d1b5dcad2b_PlaylistManager.setLoadedPlaylist(expandedPlaylist);
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
			broadcastManager.sendBroadcast(broadcastIntent);
		}
	}

	private void broadcastError(String filename, String playlistId)
	{
		// Sends the current status as the reason. Filename and id are added only when non-null, so
		// receivers must allow for either extra to be missing.
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
		{
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null)
		{
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(broadcastIntent);
	}
	private void setStatus(PlaylistStatus newStatus)
	{
		// The field and the preferences change together. commit writes synchronously, so once it
		// returns readStatus in another component sees the new value.
		status = newStatus;
		persistStatus("STATUS", newStatus);
	}

	private void persistStatus(String name, PlaylistStatus newStatus)
	{
		SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev22397.app142262.Podcast_1607888158_d1b5dcad2b.PlaylistManager", MODE_PRIVATE);
		if (sharedPreferences != null)
		{
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null)
			{
				editor.putString(name, newStatus.name());
				editor.commit();
			}
		}
	}
}
