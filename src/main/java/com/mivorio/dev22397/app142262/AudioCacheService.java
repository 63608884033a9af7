/*
 * Keeps one in-memory audio cache map as current, named by currentFile, and uses helper services
 * to download audio (FileDownloader), save and load maps (AudioCacheSaver, AudioCacheLoader) and
 * record downloads in cache files that are not current (AudioCacheUpdater). Requests come in
 * through onStartCommand or direct calls on the bound instance. Results come back as local
 * broadcasts to four receivers, which update the map, the pending-download set and the active
 * counter, then send this service's own public broadcasts. State change callbacks from the map
 * stamp lastChangeTime, and saves compare it with lastSaveTime so only changed maps are written.
 * onCreate must run first because it sets broadcastManager and registers the receivers. Each
 * showForeground increment of activeCount is matched by a decrementActive call, which saves and
 * leaves the foreground state when the count reaches zero.
 */
package com.mivorio.dev22397.app142262;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import com.mivorio.dev22397.app142262.CacheItem.CacheState;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Most CacheSnapshot queries delegate to currentCache and return a neutral default (NONE, -1, "",
 * false or an empty item) when currentCache is null, as it is after onDestroy.
 */
public class AudioCacheService extends Service implements CacheSnapshot
{
	/**
	 * Handles the saver's result only for the file named in savingFile; results for any other file
	 * are ignored. Every handled outcome clears savingFile and starts the load queued in
	 * pendingFile, if it names one.
	 */
	public class AudioCacheSaverReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			if (SAVER_BROADCAST_SAVED.equals(action))
			{
				String file = intent.getStringExtra(EXTRA_FILENAME);
				if ((file != null) && file.equals(savingFile))
				{
					// The start time of the save is recorded, not the current time, so a change
					// made while the saver was running still counts. Example: the save starts at
					// 1000, a change is stamped at 1005 and the save ends at 1010; lastSaveTime
					// becomes 1000, which is below 1005, so hasPendingChanges stays true and the
					// next saveIfChanged writes again.
					lastSaveTime = saveStartTime;

					broadcastSaved(file);

					// Clearing savingFile lets a later startSaver for the same name pass its
					// equality check.
					savingFile = "";

					if ((pendingFile != null) && (pendingFile.length() > 0))
					{
						loadFile(pendingFile);
						pendingFile = "";
					}
				}
			}
			else if (SAVER_BROADCAST_CANCELLED.equals(action))
			{
				// A cancelled save leaves lastSaveTime unchanged, so the changes remain pending.
				String file = intent.getStringExtra(EXTRA_FILENAME);

				if ((file != null) && file.equals(savingFile))
				{
					broadcastCancelled(file);

					savingFile = "";

					if ((pendingFile != null) && (pendingFile.length() > 0))
					{
						loadFile(pendingFile);
						pendingFile = "";
					}
				}
			}
			else if (SAVER_BROADCAST_ERROR.equals(action))
			{
				String file = intent.getStringExtra(EXTRA_FILENAME);

				if ((file != null) && file.equals(savingFile))
				{
					// The error broadcast carries no file name, and lastSaveTime is not advanced,
					// so the next saveIfChanged retries the write.
					broadcastError();

					savingFile = "";

					if ((pendingFile != null) && (pendingFile.length() > 0))
					{
						loadFile(pendingFile);
						pendingFile = "";
					}
				}
			}
		}
	}

	/**
	 * Receives the updater's results after a finished download has been written into a cache file
	 * other than the current one.
	 */
	public class AudioCacheUpdaterReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			if (UPDATER_BROADCAST_SAVED.equals(action))
			{
				String key = intent.getStringExtra(EXTRA_KEY);

				if ((key != null) && (key.length() > 0))
				{
					String path = intent.getStringExtra(EXTRA_PATH);

					if (intent.getBooleanExtra(EXTRA_AUTOPLAY, false))
					{
						// A cancelled PendingIntent is swallowed so that the download is still
						// accounted for and broadcast.
						PendingIntent autoPlayIntent = intent.getParcelableExtra(EXTRA_AUTOPLAY_INTENT);
						if (autoPlayIntent != null)
						{
							try
							{
								autoPlayIntent.send();
							}
							catch (PendingIntent.CanceledException e)
							{
							}
						}
					}

					// Only keys this service is waiting on decrement activeCount, which keeps it
					// matched with the increment made when the download was queued. Other keys are
					// still announced as downloaded.
					if (isPendingDownload(key))
					{
						removePendingDownload(AudioCacheService.this, key);
						broadcastDownloaded(key, path);
						decrementActive(AudioCacheService.this);
					}
					else
					{
						broadcastDownloaded(key, path);
					}
				}
			}
			else if (UPDATER_BROADCAST_CANCELLED.equals(action))
			{
				String key = intent.getStringExtra(EXTRA_KEY);

				if ((key != null) && (key.length() > 0))
				{
					// Cancel and error from the updater only settle the bookkeeping for pending
					// keys; no broadcast is sent.
					if (isPendingDownload(key))
					{
						removePendingDownload(AudioCacheService.this, key);
						decrementActive(AudioCacheService.this);
					}
				}
			}
			else if (UPDATER_BROADCAST_ERROR.equals(action))
			{
				String key = intent.getStringExtra(EXTRA_KEY);

				if ((key != null) && (key.length() > 0))
				{
					if (isPendingDownload(key))
					{
						removePendingDownload(AudioCacheService.this, key);
						decrementActive(AudioCacheService.this);
					}
				}
			}
		}
	}

	/**
	 * Handles the loader's results, reading the loaded map from cacheMaps by name. Merge mode
	 * comes from preload; normal mode comes from loadFile.
	 */
	public class AudioCacheLoaderReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			if (LOADER_BROADCAST_LOADED.equals(action))
			{
				String filename = intent.getStringExtra(EXTRA_FILENAME);

				if ((filename != null) && (filename.length() > 0))
				{
					boolean mergeAndDelete = intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false);

					if (mergeAndDelete)
					{
						// mergeAndDelete returns true only when a map for the file was found, so
						// nothing is broadcast otherwise.
						if (mergeAndDelete(AudioCacheService.this, filename))
						{
							lastChangeTime = System.currentTimeMillis();

							broadcastLoaded(filename);
						}
					}
					else
					{
						// Loaded data is applied only if the file is still current. If the user
						// switched files meanwhile, the data is not adopted, and loadingFile is
						// only cleared when it still names that file.
						if (filename.equals(AudioCacheService.this.currentFile))
						{
							// With mergeCurrent true, items added to the placeholder map while the
							// load ran are merged into the map now registered for the file, if it
							// differs from currentCache.
							selectFile(filename, true);

							if (filename.equals(AudioCacheService.this.pendingFile))
							{
								AudioCacheService.this.pendingFile = "";
							}

							lastChangeTime = System.currentTimeMillis();

							broadcastLoaded(filename);

							// loadingFile is cleared last, after the map has been adopted and
							// broadcast.
							loadingFile = "";
						}
						else if (filename.equals(loadingFile))
						{
							// Load finished for a file that is no longer current; clearing
							// loadingFile lets a later loadFile for that name start again.
							loadingFile = "";
						}
					}
				}
			}
			else if (LOADER_BROADCAST_CANCELLED.equals(action))
			{
				String filename = intent.getStringExtra(EXTRA_FILENAME);

				// Cancellation is reported only for the file this service is loading.
				if ((filename != null) && filename.equals(loadingFile))
				{
					broadcastCancelled(filename);
					loadingFile = "";
				}
			}
			else if (LOADER_BROADCAST_FILE_NOT_FOUND.equals(action))
			{
				String filename = intent.getStringExtra(EXTRA_FILENAME);

				boolean mergeAndDelete = intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false);

				// In merge mode a missing file is recorded in preferences, so preload skips that
				// name from then on. No error is broadcast.
				if (mergeAndDelete)
				{
					markNotFound(AudioCacheService.this, filename);
				}
				else
				{
					if ((filename != null) && filename.equals(loadingFile))
					{
						broadcastError();
						loadingFile = "";
					}
				}
			}
			else if (LOADER_BROADCAST_ERROR.equals(action))
			{
				String filename = intent.getStringExtra(EXTRA_FILENAME);

				boolean mergeAndDelete = intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false);

				// Errors in merge mode are dropped silently; normal-mode errors are reported only
				// for the file being loaded.
				if (!mergeAndDelete && (filename != null) && filename.equals(loadingFile))
				{
					broadcastError();
					loadingFile = "";
				}
			}
		}
	}

	/**
	 * Handles FileDownloader events. Each event names the cache file its download was queued for.
	 * isCurrentFile decides whether the event belongs to this service's current map; events for
	 * other cache files are still applied when the key is also in currentCache.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			String cacheFileName = intent.getStringExtra(EXTRA_AUDIO_CACHE_FILENAME);
			// Compared with currentFile when the event arrives, so after a switch of cache file,
			// events for earlier downloads are treated as belonging to another file.
			boolean isCurrentFile = (cacheFileName != null) && cacheFileName.equals(currentFile);

			if (DOWNLOADER_BROADCAST_DOWNLOADING.equals(action))
			{
				String key = intent.getStringExtra(EXTRA_FROM_URI);
				// Adding a key that is already pending is harmless because pendingDownloads is a
				// set.
				if ((key != null) && (key.length() > 0) &&
					(isCurrentFile || currentCache.containsItem(key)))
				{
					String path = intent.getStringExtra(EXTRA_TO_PATH);

					currentCache.setState(key, CacheState.DOWNLOADING);
					addPendingDownload(key);

					broadcastDownloading(key, path);
				}
			}
			// A completed download is pinned and marked DOWNLOADED in the current map before any
			// autoplay intent is sent and before listeners are told.
			if (DOWNLOADER_BROADCAST_DOWNLOADED.equals(action))
			{
				String key = intent.getStringExtra(EXTRA_FROM_URI);
				if ((key != null) && (key.length() > 0))
				{
					if (isCurrentFile || currentCache.containsItem(key))
					{
						String path = intent.getStringExtra(EXTRA_TO_PATH);

						currentCache.setPinned(key, true);
						currentCache.setState(key, CacheState.DOWNLOADED);

						if (intent.getBooleanExtra(EXTRA_AUTOPLAY, false))
						{
							PendingIntent autoPlayIntent = intent.getParcelableExtra(EXTRA_AUTOPLAY_INTENT);
							if (autoPlayIntent != null)
							{
								try
								{
									autoPlayIntent.send();
								}
								catch (PendingIntent.CanceledException e)
								{
								}
							}
						}

						// Read before removePendingDownload, which would otherwise make
						// isPendingDownload return false. For the current file the counter is
						// decremented regardless.
						boolean pending = isCurrentFile || isPendingDownload(key);

						removePendingDownload(AudioCacheService.this, key);
						broadcastDownloaded(key, path);

						if (pending)
						{
							decrementActive(AudioCacheService.this);
						}
					}
					// For a download queued under another cache file, the updater records it in
					// that file, even if the key was also updated in currentCache above.
					// startUpdater does nothing when cacheFileName is null or empty.
					if (!isCurrentFile)
					{
						String path = intent.getStringExtra(EXTRA_TO_PATH);

						startUpdater(AudioCacheService.this, cacheFileName, key, path, intent);
					}
				}
			}
			else if (DOWNLOADER_BROADCAST_PROGRESS.equals(action))
			{
				String key = intent.getStringExtra(EXTRA_FROM_URI);
				if ((key != null) && (key.length() > 0))
				{
					if (isCurrentFile || currentCache.containsItem(key))
					{
						// Both byte counts are cast to int for NotificationCompat.setProgress,
						// with total as the maximum.
						long progress = intent.getLongExtra(EXTRA_PROGRESS_BYTES, 0);
						long total = intent.getLongExtra(EXTRA_TOTAL_BYTES, 0);
						String path = intent.getStringExtra(EXTRA_TO_PATH);

						// Only the last path segment is shown in the notification text.
						String file = (path != null) ? fileNameOf(path) : "";

						Notification notification = getNotificationBuilder()
								.setContentText(file)
								.setProgress((int) total, (int) progress, false)
								.build();

						// Uses the id passed to startForeground, so this replaces the foreground
						// notification instead of adding a second one.
						notificationManager.notify(R.id.audio_download_notification, notification);
					}
				}
			}
			else if (DOWNLOADER_BROADCAST_CANCELLED.equals(action))
			{
				String key = intent.getStringExtra(EXTRA_FROM_URI);

				if ((key != null) && (key.length() > 0))
				{
					if (isCurrentFile || currentCache.containsItem(key))
					{
						// The state becomes CANCELLED, but the counter is decremented only for
						// downloads this service counted.
						currentCache.setState(key, CacheState.CANCELLED);

						if (isCurrentFile || isPendingDownload(key))
						{
							removePendingDownload(AudioCacheService.this, key);
							decrementActive(AudioCacheService.this);
						}
					}
				}
			}
			else if (DOWNLOADER_BROADCAST_ERROR.equals(action))
			{
				String key = intent.getStringExtra(EXTRA_FROM_URI);

				if ((key != null) && (key.length() > 0))
				{
					if (isCurrentFile || currentCache.containsItem(key))
					{
						currentCache.setState(key, CacheState.ERROR);

						// When a message is present, it travels in EXTRA_ERROR_MESSAGE of this
						// broadcast, where the podcast screens read it.
						String error = intent.getStringExtra(EXTRA_ERROR_MESSAGE);
						// A download error with a message goes out as BROADCAST_ERROR with only
						// EXTRA_ERROR_MESSAGE. Without a message, broadcastError sends an empty
						// EXTRA_FILE instead.
						if ((error != null) && (error.length() > 0))
						{
							Intent notification = new Intent();
							notification.setAction(BROADCAST_ERROR);
							notification.addCategory(Intent.CATEGORY_DEFAULT);
							notification.putExtra(EXTRA_ERROR_MESSAGE, error);
							broadcastManager.sendBroadcast(notification);
						}
						else
						{
							broadcastError();
						}

						if (isCurrentFile || isPendingDownload(key))
						{
							removePendingDownload(AudioCacheService.this, key);
							decrementActive(AudioCacheService.this);
						}
					}
				}
			}
		}
	}

	/**
	 * Actions accepted by onStartCommand.
	 */
	public final static String ACTION_SAVE_CACHE = "com.mivorio.dev22397.app142262.AudioCache.action.SAVE_CACHE";
	public final static String ACTION_LOAD_CACHE = "com.mivorio.dev22397.app142262.AudioCache.action.LOAD_CACHE";
	public final static String ACTION_START = "com.mivorio.dev22397.app142262.AudioCache.action.START";
	public final static String ACTION_SET_CURRENT_ITEM = "com.mivorio.dev22397.app142262.AudioCache.action.SET_ITEM";
	public final static String ACTION_DOWNLOAD = "com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD";
	public final static String ACTION_DELETE = "com.mivorio.dev22397.app142262.AudioCache.action.DELETE";

	/**
	 * Public results this service sends through LocalBroadcastManager, each with CATEGORY_DEFAULT.
	 */
	public final static String BROADCAST_SAVED = "com.mivorio.dev22397.app142262.AudioCache.broadcast.SAVED";
	public final static String BROADCAST_LOADED = "com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED";
	public final static String BROADCAST_DOWNLOADING = "com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADING";
	public final static String BROADCAST_DOWNLOADED = "com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED";
	public final static String BROADCAST_DELETED = "com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED";
	public final static String BROADCAST_ERROR = "com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR";
	public final static String BROADCAST_CANCELLED = "com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED";
	public final static String BROADCAST_STATUS_CHANGE = "com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE";
	public final static String BROADCAST_ALREADY_IN_CACHE = "com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE";

	public final static String EXTRA_FILENAME = "com.mivorio.dev22397.app142262.extra.FILENAME";
	public final static String EXTRA_ERROR_MESSAGE = "com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE";
	public final static String EXTRA_AUTOPLAY = "com.mivorio.dev22397.app142262.extra.AUTOPLAY";
	public final static String EXTRA_STATUS = "com.mivorio.dev22397.app142262.extra.STATUS";
	public final static String EXTRA_FILE = "com.mivorio.dev22397.app142262.extra.FILE";

	/**
	 * Keys written into the intents for the helper services and read back from their broadcasts. A
	 * name that differs from what a helper uses makes the extra read as null, false or zero.
	 */
	private final static String EXTRA_ONLY_IF_CHANGED = "com.mivorio.dev22397.app142262.extra.ONLY_IF_CHANGED";
	private final static String EXTRA_AUDIO_CACHE_FILENAME = "com.mivorio.dev22397.app142262.extra.AUDIO_CACHE_FILENAME";
	private final static String EXTRA_KEY = "com.mivorio.dev22397.app142262.extra.KEY";
	private final static String EXTRA_PATH = "com.mivorio.dev22397.app142262.extra.PATH";
	private final static String EXTRA_FROM_URI = "com.mivorio.dev22397.app142262.extra.FROM_URI";
	private final static String EXTRA_TO_PATH = "com.mivorio.dev22397.app142262.extra.TO_PATH";
	private final static String EXTRA_ACCEPT_HEADER = "com.mivorio.dev22397.app142262.extra.ACCEPT_HEADER";
	private final static String EXTRA_TIMESTAMP = "com.mivorio.dev22397.app142262.extra.TIMESTAMP";
	private final static String EXTRA_AUTOPLAY_INTENT = "com.mivorio.dev22397.app142262.extra.AUTOPLAY_INTENT";
	private final static String EXTRA_OVERWRITE = "com.mivorio.dev22397.app142262.extra.OVERWRITE";
	private final static String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.mivorio.dev22397.app142262.extra.UNACCEPTABLE_MIME_TYPES";
	private final static String EXTRA_MERGE_AND_DELETE = "com.mivorio.dev22397.app142262.extra.MERGE_AND_DELETE";
	private final static String EXTRA_PROGRESS_BYTES = "com.mivorio.dev22397.app142262.extra.PROGRESS_BYTES";
	private final static String EXTRA_TOTAL_BYTES = "com.mivorio.dev22397.app142262.extra.TOTAL_BYTES";

	/**
	 * Action and broadcast names of the helper services. The receiver filters built in onCreate
	 * list the broadcast names.
	 */
	private final static String UPDATER_ACTION_SET_DOWNLOADED = "com.mivorio.dev22397.app142262.AudioCacheUpdater.action.SET_DOWNLOADED";
	private final static String DOWNLOADER_ACTION_CANCEL = "com.mivorio.dev22397.app142262.FileDownloader.action.CANCEL";

	private final static String DOWNLOADER_BROADCAST_DOWNLOADED = "com.mivorio.dev22397.app142262.FileDownloader.broadcast.DOWNLOADED";
	private final static String DOWNLOADER_BROADCAST_DOWNLOADING = "com.mivorio.dev22397.app142262.FileDownloader.broadcast.DOWNLOADING";
	private final static String DOWNLOADER_BROADCAST_PROGRESS = "com.mivorio.dev22397.app142262.FileDownloader.broadcast.PROGRESS";
	private final static String DOWNLOADER_BROADCAST_CANCELLED = "com.mivorio.dev22397.app142262.FileDownloader.broadcast.CANCELLED";
	private final static String DOWNLOADER_BROADCAST_ERROR = "com.mivorio.dev22397.app142262.FileDownloader.broadcast.ERROR";

	private final static String SAVER_BROADCAST_SAVED = "com.mivorio.dev22397.app142262.AudioCacheSaver.broadcast.SAVED";
	private final static String SAVER_BROADCAST_CANCELLED = "com.mivorio.dev22397.app142262.AudioCacheSaver.broadcast.CANCELLED";
	private final static String SAVER_BROADCAST_ERROR = "com.mivorio.dev22397.app142262.AudioCacheSaver.broadcast.ERROR";

	private final static String LOADER_BROADCAST_LOADED = "com.mivorio.dev22397.app142262.AudioCacheLoader.broadcast.LOADED";
	private final static String LOADER_BROADCAST_FILE_NOT_FOUND = "com.mivorio.dev22397.app142262.AudioCacheLoader.broadcast.FILE_NOT_FOUND";
	private final static String LOADER_BROADCAST_CANCELLED = "com.mivorio.dev22397.app142262.AudioCacheLoader.broadcast.CANCELLED";
	private final static String LOADER_BROADCAST_ERROR = "com.mivorio.dev22397.app142262.AudioCacheLoader.broadcast.ERROR";

	private final static String UPDATER_BROADCAST_SAVED = "com.mivorio.dev22397.app142262.AudioCacheUpdater.broadcast.SAVED";
	private final static String UPDATER_BROADCAST_CANCELLED = "com.mivorio.dev22397.app142262.AudioCacheUpdater.broadcast.CANCELLED";
	private final static String UPDATER_BROADCAST_ERROR = "com.mivorio.dev22397.app142262.AudioCacheUpdater.broadcast.ERROR";

	/**
	 * The same id is used to create the channel on Android O and later and to build the
	 * notification.
	 */
	private final static String NOTIFICATION_CHANNEL_ID = "audio_cache";

	/**
	 * Every AudioCacheMap this service creates gets this capacity through getCacheCapacity.
	 */
	public final static int DEFAULT_CAPACITY = 1024;

	/**
	 * Private preferences file that holds the "notfound_" flags written by markNotFound and read
	 * by preload.
	 */
	private final static String PREFERENCE_NAME = "AudioCacheService";

	private FileDownloaderReceiver downloaderReceiver;
	private AudioCacheSaverReceiver saverReceiver;
	private AudioCacheLoaderReceiver loaderReceiver;
	private AudioCacheUpdaterReceiver updaterReceiver;

	LocalBroadcastManager broadcastManager;

	/**
	 * Keys whose download results this service still owes a decrementActive for. The set is null
	 * whenever it is empty, so every reader checks for null.
	 */
	private Set<String> pendingDownloads;

	/**
	 * An empty currentFile means no cache file is selected yet; setCurrentFile treats that case
	 * specially.
	 */
	private String currentFile = "";
	/**
	 * savingFile and loadingFile name the save and load in progress; "" means none. They stop a
	 * second saver or loader from starting for the same name.
	 */
	private String savingFile;
	private String loadingFile;
	/**
	 * Names a load to start once the running save ends; the saver receiver and loadFile clear it.
	 */
	private String pendingFile = "";

	/**
	 * Millisecond stamps; hasPendingChanges is true while lastChangeTime is later than
	 * lastSaveTime.
	 */
	private long lastChangeTime;
	private long lastSaveTime;
	private long saveStartTime;

	/**
	 * Attached to every map this service adopts. It turns the map's file-deletion results into
	 * DELETED or ERROR broadcasts.
	 */
	private AudioCacheMap.FileDeleteListener mapListener = new AudioCacheMap.FileDeleteListener()
	{
		@Override
		public final void onFileDeleted(String cacheFileName, String filePath, boolean success)
		{
			if (success)
			{
				broadcastDeleted(cacheFileName, filePath);
			}
			else
			{
				String error = getString(R.string.unable_to_delete_file, filePath);
				broadcastErrorMessage(cacheFileName, error);
			}
		}
	};

	/**
	 * Built when the object is constructed, so mapListener must be declared above it.
	 * statusListener is initialized later and cannot be passed here, so onCreate attaches it.
	 */
	private AudioCacheMap currentCache = new AudioCacheMap(getCacheCapacity(), mapListener);
	/**
	 * Every state change stamps lastChangeTime, which makes the next saveIfChanged write. It is
	 * then broadcast and forwarded to listener.
	 */
	private CacheSnapshot.CacheListener statusListener = new CacheSnapshot.CacheListener()
	{
		@Override
		public final void onStateChanged(String key, CacheItem.CacheState status)
		{
			lastChangeTime = System.currentTimeMillis();

			broadcastStatusChange(key, status);

			if (listener != null)
			{
				listener.onStateChanged(key, status);
			}
		}
	};

	/**
	 * Optional extra observer; when it is null, forwarding is skipped.
	 */
	private CacheSnapshot.CacheListener listener;
	/**
	 * Static registry of maps by cache file name. startSaver registers a map here and hands the
	 * saver only the name; loaded maps are read from here. It is created lazily on the first put.
	 */
	private static Map<String, AudioCacheMap> cacheMaps;

	static int getCacheCapacity()
	{
		return DEFAULT_CAPACITY;
	}

	/**
	 * Examples: "a/b/c.mp3" gives "c.mp3", and "C:\x\y.mp3" gives "y.mp3", because a backslash is
	 * searched only when there is no '/'. "song" is returned unchanged, "dir/" gives "", and null
	 * gives "".
	 */
	static String fileNameOf(String pathOrFileName)
	{
		if (pathOrFileName == null)
		{
			return "";
		}

		String fileName = pathOrFileName;
		int index = pathOrFileName.lastIndexOf('/');
		if (index < 0)
		{
			index = pathOrFileName.lastIndexOf('\\');
		}

		if (index >= 0)
		{
			fileName = fileName.substring(index + 1);
		}

		return fileName;
	}

	// Starts the updater to record a finished download in the specified cache file, keeping the extras of the given intent
	static void startUpdater(AudioCacheService service, String audioCacheFile, String fromUrl, String toFile, Intent extras)
	{
		if ((audioCacheFile == null) || audioCacheFile.isEmpty() ||
				(fromUrl == null) || fromUrl.isEmpty() ||
				(toFile == null) || toFile.isEmpty())
		{
			return;
		}

		Intent intent = new Intent(UPDATER_ACTION_SET_DOWNLOADED, null,
				service.getApplicationContext(), AudioCacheUpdater.class);

		if (extras != null)
		{
			// The downloader broadcast's extras, including autoplay flags, are copied first, so
			// the three keys written afterwards win over any same-named extra.
			intent.putExtras(extras.getExtras());
		}

		intent.putExtra(EXTRA_AUDIO_CACHE_FILENAME, audioCacheFile);
		intent.putExtra(EXTRA_KEY, fromUrl);
		intent.putExtra(EXTRA_PATH, toFile);

		ContextCompat.startForegroundService(service, intent);
	}

	// Request service to perform optional save, directly if the service instance is available
	static void requestSave(Context context, AudioCacheService service)
	{
		// Both branches save only when something changed; the intent path asks for that through
		// EXTRA_ONLY_IF_CHANGED.
		if (service != null)
		{
			service.saveIfChanged();
		}
		else
		{
			Intent intent = new Intent(ACTION_SAVE_CACHE, null, context.getApplicationContext(),
				AudioCacheService.class);
			intent.putExtra(EXTRA_ONLY_IF_CHANGED, true);
			context.startService(intent);
		}
	}

	/**
	 * A null map unregisters the name; a null or empty name is ignored.
	 */
	public static void putCacheMap(String filename, AudioCacheMap map)
	{
		if ((filename != null) && (filename.length() > 0))
		{
			if (cacheMaps == null)
			{
				cacheMaps = new ConcurrentHashMap<>();
			}

			if (cacheMaps != null)
			{
				if (map != null)
				{
					cacheMaps.put(filename, map);
				}
				else
				{
					cacheMaps.remove(filename);
				}
			}
		}
	}

	/**
	 * Returns null for an empty name, before anything has been registered, or when nothing is
	 * registered for the name.
	 */
	public static AudioCacheMap getCacheMap(String filename)
	{
		return ((filename != null) && (filename.length() > 0) && (cacheMaps != null)) ? cacheMaps.get(filename) : null;
	}

	/**
	 * Resets the set to null once it is empty, which is the state isPendingDownload and
	 * addPendingDownload expect.
	 */
	static void removePendingDownload(AudioCacheService audioCacheService, String fromUri)
	{
		if (audioCacheService.pendingDownloads != null)
		{
			audioCacheService.pendingDownloads.remove(fromUri);
			if (audioCacheService.pendingDownloads.isEmpty())
			{
				audioCacheService.pendingDownloads = null;
			}
		}
	}

	/**
	 * Registers the map under the file name so the saver can find it, then records saveStartTime
	 * for the saver receiver. Starting a save for a different name replaces savingFile, so the
	 * earlier save's result is then ignored.
	 */
	private void startSaver(String file, AudioCacheMap cacheMap)
	{
		if ((file != null) && (file.length() > 0) && (cacheMap != null))
		{
			if (!file.equals(savingFile))
			{
				Intent intent = new Intent(AudioCacheService.this, AudioCacheSaver.class);

				putCacheMap(file, cacheMap);
				intent.putExtra(EXTRA_FILENAME, file);

				savingFile = file;
				saveStartTime = System.currentTimeMillis();

				ContextCompat.startForegroundService(this, intent);
			}
		}
	}

	/**
	 * Skips a load already running for the same name. The loader is started as an ordinary
	 * service, not a foreground one.
	 */
	void loadFile(String file)
	{
		if ((file != null) && (file.length() > 0))
		{
			if (!file.equals(loadingFile))
			{
				Intent intent = new Intent(AudioCacheService.this, AudioCacheLoader.class);

				intent.putExtra(EXTRA_FILENAME, file);

				loadingFile = file;

				startService(intent);

				if (file.equals(pendingFile))
				{
					pendingFile = "";
				}
			}
		}
	}

	/**
	 * If no map is registered for the file, a fresh empty map is registered and a load is started;
	 * the loader receiver later calls back here with mergeCurrent true. If a map exists, it is
	 * adopted, its listeners are reattached, and the current items are optionally merged into it.
	 * currentFile is set only after either path.
	 */
	private void selectFile(String file, boolean mergeCurrent)
	{
		AudioCacheMap cacheMap = AudioCacheService.getCacheMap(file);

		if (cacheMap == null)
		{
			currentCache = new AudioCacheMap(getCacheCapacity(), mapListener);
			currentCache.listener = statusListener;

			putCacheMap(file, currentCache);

			loadFile(file);
		}
		else
		{
			cacheMap.fileDeleteListener = mapListener;
			cacheMap.listener = statusListener;

			if (mergeCurrent && (currentCache != null) && (cacheMap != currentCache))
			{
				cacheMap.merge(currentCache);
			}

			currentCache = cacheMap;
		}

		currentFile = file;
	}

	/**
	 * Writes currentCache under the given name, whatever the current file is.
	 */
	private void saveTo(String file)
	{
		startSaver(file, currentCache);
	}

	private void saveIfChanged()
	{
		if (hasPendingChanges())
		{
			long now = System.currentTimeMillis();

			startSaver(currentFile, currentCache);
		}
	}

	/**
	 * All the public broadcasts below are local to the app and tagged CATEGORY_DEFAULT.
	 */
	void broadcastSaved(String file)
	{
		Intent notification = new Intent();
		notification.setAction(BROADCAST_SAVED);
		notification.addCategory(Intent.CATEGORY_DEFAULT);
		notification.putExtra(EXTRA_FILENAME, file);
		broadcastManager.sendBroadcast(notification);
	}

	void broadcastLoaded(String file)
	{
		Intent notification = new Intent();
		notification.setAction(BROADCAST_LOADED);
		notification.addCategory(Intent.CATEGORY_DEFAULT);
		notification.putExtra(EXTRA_FILENAME, file);
		broadcastManager.sendBroadcast(notification);
	}

	void broadcastCancelled(String file)
	{
		Intent notification = new Intent();
		notification.setAction(BROADCAST_CANCELLED);
		notification.addCategory(Intent.CATEGORY_DEFAULT);
		notification.putExtra(EXTRA_FILENAME, file);
		broadcastManager.sendBroadcast(notification);
	}

	/**
	 * EXTRA_FROM_URI holds the first argument as given: the key from deleteCache, or the name
	 * reported by the map's delete listener.
	 */
	void broadcastDeleted(String cacheFileName, String filePath)
	{
		Intent notification = new Intent();
		notification.setAction(BROADCAST_DELETED);
		notification.addCategory(Intent.CATEGORY_DEFAULT);
		notification.putExtra(EXTRA_FROM_URI, cacheFileName);
		notification.putExtra(EXTRA_TO_PATH, filePath);
		broadcastManager.sendBroadcast(notification);
	}

	void broadcastErrorMessage(String fileName, String errorMsg)
	{
		Intent notification = new Intent();

		notification.setAction(BROADCAST_ERROR);
		notification.addCategory(Intent.CATEGORY_DEFAULT);
		notification.putExtra(EXTRA_ERROR_MESSAGE, errorMsg);
		notification.putExtra(EXTRA_FILE, fileName);
		broadcastManager.sendBroadcast(notification);
	}

	/**
	 * EXTRA_FILE is set to "", so receivers can tell this form from broadcastErrorMessage, which
	 * names a file.
	 */
	void broadcastError()
	{
		Intent notification = new Intent();
		notification.setAction(BROADCAST_ERROR);
		notification.addCategory(Intent.CATEGORY_DEFAULT);
		notification.putExtra(EXTRA_FILE, "");
		broadcastManager.sendBroadcast(notification);
	}

	/**
	 * The state travels as its enum name string.
	 */
	void broadcastStatusChange(String key, CacheItem.CacheState state)
	{
		Intent notification = new Intent();
		notification.setAction(BROADCAST_STATUS_CHANGE);
		notification.addCategory(Intent.CATEGORY_DEFAULT);
		notification.putExtra(EXTRA_STATUS, state.name());
		notification.putExtra(EXTRA_FILE, key);
		broadcastManager.sendBroadcast(notification);
	}

	// Returns the status of the specified cache key
	@Override
	public final CacheState getState(String key)
	{
		CacheState state = CacheState.NONE;

		if (currentCache != null)
		{
			state = currentCache.getState(key);
		}

		return state;
	}

	public final CacheItem getCacheItem(String key)
	{
		CacheItem result;

		if (currentCache != null)
		{
			result = currentCache.getCacheItem(key);
		}
		else
		{
			result = CacheItem.empty();
		}

		return result;
	}

	/**
	 * Example: a change stamped at 2000 after a save that started at 1500 gives true; once a save
	 * that started at 2100 completes, the result is false.
	 */
	private boolean hasPendingChanges()
	{
		return lastChangeTime > lastSaveTime;
	}

	// Deletes the cached file of the specified key; the file itself is removed in the background
	public final boolean deleteCache(final String fromUrl)
	{
		// Returns false when there is no map, the key is empty, external storage is unavailable or
		// the key is not cached. It returns true for a cached key even when its path is empty or
		// its file is already gone.
		if ((currentCache != null) && (fromUrl != null) && (fromUrl.length() > 0) && StorageUtils.isExternalStorageAvailable())
		{
			if (currentCache.isCached(fromUrl))
			{
				final String filePath = currentCache.getFilePath(fromUrl);
				if ((filePath != null) && (filePath.length() > 0))
				{
					File file = new File(filePath);
					if (file.exists())
					{
						// The map is captured so the callback updates the map that held the file,
						// even if currentCache has been swapped by the time the delete completes.
						final AudioCacheMap cache = currentCache;
						FileDeleter deleteTask = new FileDeleter(new FileDeleter.DeleteCallback()
						{
							@Override
							public final void onComplete(boolean success)
							{
								if (success)
								{
									cache.setPinned(fromUrl, false);
									cache.setState(fromUrl, CacheState.READY);

									broadcastDeleted(fromUrl, filePath);
								}
								else
								{
									String error = getString(R.string.unable_to_delete_file, filePath);
									broadcastErrorMessage(fromUrl, error);
								}
							}
						});

						deleteTask.execute(filePath);
					}
					else
					{
						// The file is already gone, so the item is unpinned and reset at once, and
						// no DELETED broadcast is sent.
						currentCache.setPinned(fromUrl, false);
						currentCache.setState(fromUrl, CacheState.READY);
					}
				}

				return true;
			}
		}

		return false;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Each bind gets a new binder wrapping this instance, so clients call the service
		// directly.
		return new ServiceBinder<>(this);
	}

	@Override
	public final int getProgress(String fileName)
	{
		int progress = -1;

		if (currentCache != null)
		{
			progress = currentCache.getProgress(fileName);
		}

		return progress;
	}

	public final void setState(String fileName, CacheState state)
	{
		if (currentCache != null)
		{
			currentCache.setState(fileName, state);
		}
	}

	public final void setProgressAndState(String fileName, int progress, CacheState state)
	{
		if (currentCache != null)
		{
			currentCache.setProgressAndState(fileName, progress, state);
		}
	}

	/**
	 * Recreates the set after removePendingDownload has reset it to null.
	 */
	private void addPendingDownload(String fromUrl)
	{
		if (pendingDownloads == null)
		{
			pendingDownloads = new ArraySet<>();
		}

		pendingDownloads.add(fromUrl);
	}

	/**
	 * The file must not be null. Selecting the same file does nothing. If no file was selected
	 * yet, the map is adopted with merging, so items added before any selection are kept.
	 * Otherwise the old map is re-registered and saved under its own name, then the new file is
	 * selected without merging.
	 */
	public final void setCurrentFile(String file)
	{
		if (file.length() > 0)
		{
			if (currentCache != null)
			{
				if (file.equals(currentFile))
				{
					return;
				}

				if ((currentFile == null) || (currentFile.length() <= 0))
				{
					selectFile(file, true);
					return;
				}

				putCacheMap(currentFile, currentCache);
				saveTo(currentFile);
			}

			selectFile(file, false);
		}
	}

	/**
	 * Clamped at zero so extra decrements cannot drive the count negative. Example: two downloads
	 * queued give 2; the first result leaves 1 and stays in the foreground; the second reaches 0,
	 * saves pending changes and removes the notification.
	 */
	static void decrementActive(AudioCacheService audioCacheService)
	{
		audioCacheService.activeCount--;
		if (audioCacheService.activeCount <= 0)
		{
			audioCacheService.activeCount = 0;

			audioCacheService.saveIfChanged();

			audioCacheService.stopForeground(true);
		}
	}

	public final void setPinned(String key, boolean pinned)
	{
		if (currentCache != null)
		{
			currentCache.setPinned(key, pinned);
		}
	}

	final boolean isPendingDownload(String fromUrl)
	{
		return (pendingDownloads != null) && (fromUrl != null) && pendingDownloads.contains(fromUrl);
	}

	/**
	 * Names flagged as not found are skipped, as is the current file. The loader runs in merge
	 * mode, so its result goes through mergeAndDelete, which folds the file into the current map.
	 */
	public final void preload(String fileName)
	{
		if (fileName.length() > 0)
		{
			boolean notFound = false;
			if (fileName.length() > 0)
			{
				SharedPreferences prefs = getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
				if (prefs != null)
				{
					notFound = prefs.getBoolean("notfound_" + fileName, false);
				}
			}

			if (!notFound)
			{
				if (!fileName.equals(currentFile))
				{
					Intent intent = new Intent(AudioCacheService.this, AudioCacheLoader.class);

					intent.putExtra(EXTRA_FILENAME, fileName);
					intent.putExtra(EXTRA_MERGE_AND_DELETE, true);

					startService(intent);
				}
			}
		}
	}

	public final void setProgress(String fromUrl, int progress)
	{
		if (currentCache != null)
		{
			currentCache.setProgress(fromUrl, progress);
		}
	}

	/**
	 * Only queued or running downloads are cancelled. State and counter updates happen later, when
	 * the downloader broadcasts CANCELLED.
	 */
	public final void cancelDownload(String fromUrl)
	{
		if ((currentCache != null) && (fromUrl != null) && (fromUrl.length() > 0))
		{
			CacheState state = currentCache.getState(fromUrl);
			if ((state == CacheState.QUEUED) || (state == CacheState.DOWNLOADING))
			{
				Intent intent = new Intent(DOWNLOADER_ACTION_CANCEL, null,
						getApplicationContext(), FileDownloader.class);

				intent.putExtra(EXTRA_FROM_URI, fromUrl);
				intent.putExtra(EXTRA_TIMESTAMP, System.currentTimeMillis());
				intent.putExtra(EXTRA_AUDIO_CACHE_FILENAME, currentFile);

				startService(intent);
			}
		}
	}

	public final boolean queueDownload(String fromUrl, boolean autoplay)
	{
		return queueDownloadWithOptions(fromUrl, false, autoplay, null);
	}

	/**
	 * A key that is already pending returns true at once without touching the counter. After
	 * showForeground increments activeCount, every path either starts a download, whose result
	 * later calls decrementActive, or calls decrementActive itself before returning.
	 */
	public final boolean queueDownloadWithOptions(String fromUrl, boolean forceReload,
												  boolean autoplay, PendingIntent autoplayIntent)
	{
		if (isPendingDownload(fromUrl))
		{
			return true;
		}

		Notification notification = getNotificationBuilder()
				.setContentText("")
				.build();

		showForeground(notification);

		if (currentCache != null)
		{
			if ((fromUrl != null) && (fromUrl.length() > 0))
			{
				// A cached entry whose file no longer exists falls through and is downloaded
				// again; forceReload skips this check entirely.
				if (!forceReload && currentCache.isCached(fromUrl))
				{
					String existingPath = currentCache.getFilePath(fromUrl);
					File file = new File(existingPath);
					if (file.exists())
					{
						currentCache.setState(fromUrl, CacheState.READY);

						broadcastAlreadyCached(fromUrl, existingPath);

						decrementActive(this);

						return true;
					}
				}

				if (StorageUtils.isExternalStorageAvailable())
				{
					// The file name is stored in the map before the intent is built, so
					// getFilePath below returns the new target path.
					currentCache.setState(fromUrl, CacheState.QUEUED);

					File locPath = new File(currentCache.getDirectory());
					locPath.mkdirs();

					String path = currentCache.createFileName(fromUrl);
					currentCache.setFileName(fromUrl, path);

					Intent intent = new Intent(AudioCacheService.this, FileDownloader.class);

					intent.putExtra(EXTRA_FROM_URI, fromUrl);
					intent.putExtra(EXTRA_TO_PATH, currentCache.getFilePath(fromUrl));
					intent.putExtra(EXTRA_ACCEPT_HEADER, "audio/*");
					intent.putExtra(EXTRA_AUTOPLAY, autoplay);
					intent.putExtra(EXTRA_AUDIO_CACHE_FILENAME, currentFile);
					intent.putExtra(EXTRA_TIMESTAMP, System.currentTimeMillis());

					if (autoplayIntent != null)
					{
						intent.putExtra(EXTRA_AUTOPLAY_INTENT, autoplayIntent);
					}

					intent.putExtra(EXTRA_OVERWRITE, false);

					// The downloader is given "text/html" as a type it must not accept.
					ArrayList<String> unacceptableArray = new ArrayList<>();
					unacceptableArray.add("text/html");
					intent.putStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES, unacceptableArray);

					startService(intent);

					// The key is added here as well as on the downloader's DOWNLOADING broadcast;
					// the set keeps one copy.
					addPendingDownload(fromUrl);

					return true;
				}
			}
		}

		decrementActive(this);

		return false;
	}

	void broadcastDownloading(String fromUrl, String toPath)
	{
		Intent notification = new Intent();
		notification.setAction(BROADCAST_DOWNLOADING);
		notification.addCategory(Intent.CATEGORY_DEFAULT);
		notification.putExtra(EXTRA_FROM_URI, fromUrl);
		notification.putExtra(EXTRA_TO_PATH, toPath);
		broadcastManager.sendBroadcast(notification);
	}

	private void broadcastAlreadyCached(String fromUrl, String toPath)
	{
		Intent notification = new Intent();
		notification.setAction(BROADCAST_ALREADY_IN_CACHE);
		notification.addCategory(Intent.CATEGORY_DEFAULT);
		notification.putExtra(EXTRA_FROM_URI, fromUrl);
		notification.putExtra(EXTRA_TO_PATH, toPath);
		broadcastManager.sendBroadcast(notification);
	}

	final void broadcastDownloaded(String fromUrl, String toPath)
	{
		Intent notification = new Intent();
		notification.setAction(BROADCAST_DOWNLOADED);
		notification.addCategory(Intent.CATEGORY_DEFAULT);
		notification.putExtra(EXTRA_FROM_URI, fromUrl);
		notification.putExtra(EXTRA_TO_PATH, toPath);
		broadcastManager.sendBroadcast(notification);
	}

	/**
	 * Number of queue requests still awaiting a decrementActive; the service stays in the
	 * foreground while it is above zero.
	 */
	private int activeCount;
	private NotificationCompat.Builder notificationBuilder;
	private NotificationManager notificationManager;

	/**
	 * Every call reuses the same notification id, so the foreground notification is replaced
	 * rather than duplicated.
	 */
	private void showForeground(Notification notification)
	{
		activeCount++;

		startForeground(R.id.audio_download_notification, notification);
	}

	/**
	 * Built once and reused; progress updates change its text and progress on the same builder.
	 */
	private NotificationCompat.Builder getNotificationBuilder()
	{
		if (notificationBuilder == null)
		{
			notificationBuilder = new NotificationCompat.Builder(getApplicationContext(),
					NOTIFICATION_CHANNEL_ID)
					.setContentTitle(getString(R.string.status_downloading))
					.setCategory(Notification.CATEGORY_SERVICE)
					.setSmallIcon(android.R.drawable.stat_sys_download)
					.setTicker("")
					.setOnlyAlertOnce(true)
					.setOngoing(true)
					.setShowWhen(false);
		}

		return notificationBuilder;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		// Set first because every receiver registration and broadcast uses it.
		broadcastManager = LocalBroadcastManager.getInstance(this);

		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			String id = NOTIFICATION_CHANNEL_ID;
			CharSequence name = getString(R.string.audio_manager_notification_channel);

			int importance = NotificationManager.IMPORTANCE_LOW;
			NotificationChannel channel = new NotificationChannel(id, name, importance);

			channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
			channel.setShowBadge(false);
			channel.enableLights(false);
			channel.enableVibration(false);

			notificationManager.createNotificationChannel(channel);
		}

		// Replaces a missing map or the shared EMPTY map, so the listener below is not attached to
		// either.
		if ((currentCache == null) || (currentCache == AudioCacheMap.EMPTY))
		{
			currentCache = new AudioCacheMap(getCacheCapacity(), mapListener);
		}

		// Attached here rather than in the field initializer, because statusListener does not yet
		// exist when currentCache is constructed.
		currentCache.listener = statusListener;

		if (downloaderReceiver == null)
		{
			IntentFilter filter = new IntentFilter(DOWNLOADER_BROADCAST_DOWNLOADED);
			filter.addAction(DOWNLOADER_BROADCAST_DOWNLOADING);
			filter.addAction(DOWNLOADER_BROADCAST_PROGRESS);
			filter.addAction(DOWNLOADER_BROADCAST_CANCELLED);
			filter.addAction(DOWNLOADER_BROADCAST_ERROR);
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			downloaderReceiver = new FileDownloaderReceiver();

			if (downloaderReceiver != null)
			{
				broadcastManager.registerReceiver(downloaderReceiver, filter);
			}
		}

		if (saverReceiver == null)
		{
			IntentFilter filter = new IntentFilter(SAVER_BROADCAST_SAVED);
			filter.addAction(SAVER_BROADCAST_CANCELLED);
			filter.addAction(SAVER_BROADCAST_ERROR);
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			saverReceiver = new AudioCacheSaverReceiver();

			if (saverReceiver != null)
			{
				broadcastManager.registerReceiver(saverReceiver, filter);

				// The receivers compare with equals, so the saving and loading names are reset to
				// "" when the receivers are registered.
				savingFile = "";
			}
		}

		if (loaderReceiver == null)
		{
			IntentFilter filter = new IntentFilter(LOADER_BROADCAST_LOADED);
			filter.addAction(LOADER_BROADCAST_FILE_NOT_FOUND);
			filter.addAction(LOADER_BROADCAST_CANCELLED);
			filter.addAction(LOADER_BROADCAST_ERROR);
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			loaderReceiver = new AudioCacheLoaderReceiver();

			if (loaderReceiver != null)
			{
				broadcastManager.registerReceiver(loaderReceiver, filter);

				loadingFile = "";
			}
		}

		if (updaterReceiver == null)
		{
			IntentFilter filter = new IntentFilter(UPDATER_BROADCAST_SAVED);
			filter.addAction(UPDATER_BROADCAST_CANCELLED);
			filter.addAction(UPDATER_BROADCAST_ERROR);
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			updaterReceiver = new AudioCacheUpdaterReceiver();

			if (updaterReceiver != null)
			{
				broadcastManager.registerReceiver(updaterReceiver, filter);
			}
		}
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
	}

	@Override
	public void onDestroy()
	{
		// Receivers are unregistered first, so no helper result can arrive after the map has been
		// detached below.
		if (downloaderReceiver != null)
		{
			broadcastManager.unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}

		if (saverReceiver != null)
		{
			broadcastManager.unregisterReceiver(saverReceiver);
			saverReceiver = null;

			savingFile = "";
		}

		if (loaderReceiver != null)
		{
			broadcastManager.unregisterReceiver(loaderReceiver);
			loaderReceiver = null;

			loadingFile = "";
		}

		if (updaterReceiver != null)
		{
			broadcastManager.unregisterReceiver(updaterReceiver);
			updaterReceiver = null;
		}

		// Must run while currentCache is still set, because startSaver registers that map for the
		// saver.
		saveIfChanged();

		if (currentCache != null)
		{
			currentCache.listener = null;
			currentCache.fileDeleteListener = null;
		}

		currentCache = null;

		super.onDestroy();
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		// Returning true asks the system to call onRebind when a client binds again.
		return true;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent)
	{
		super.onTaskRemoved(rootIntent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// ACTION_START and ACTION_SET_CURRENT_ITEM only serve to start the service; no other work
		// is done for them.
		String action = intent.getAction();

		if (action.equals(ACTION_START))
		{
		}
		else if (action.equals(ACTION_SAVE_CACHE))
		{
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Without a file name the current file is used. If both are empty, saveTo and loadFile
			// reject the empty name and nothing starts.
			if (((filename == null) || (filename.length() == 0)) &&
					(currentFile != null) && (currentFile.length() > 0))
			{
				filename = currentFile;
			}
			boolean onlyIfChanged = intent.getBooleanExtra(EXTRA_ONLY_IF_CHANGED, false);
			if (!onlyIfChanged || hasPendingChanges())
			{
				saveTo(filename);
			}
		}
		else if (action.equals(ACTION_LOAD_CACHE))
		{
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			if (((filename == null) || (filename.length() == 0)) &&
					(currentFile != null) && (currentFile.length() > 0))
			{
				filename = currentFile;
			}
			loadFile(filename);
		}
		else if (action.equals(ACTION_SET_CURRENT_ITEM))
		{
		}
		else if (action.equals(ACTION_DOWNLOAD))
		{
			String key = intent.getStringExtra(EXTRA_FROM_URI);

			// EXTRA_OVERWRITE maps to forceReload, which skips the already-cached shortcut.
			queueDownloadWithOptions(key,
					intent.getBooleanExtra(EXTRA_OVERWRITE, false),
					intent.getBooleanExtra(EXTRA_AUTOPLAY, false),
					intent.getParcelableExtra(EXTRA_AUTOPLAY_INTENT));
		}
		else if (action.equals(ACTION_DELETE))
		{
			String fromUrl = intent.getStringExtra(EXTRA_FROM_URI);
			deleteCache(fromUrl);
		}

		// The service is not restarted with a null intent after the system kills it.
		return START_NOT_STICKY;
	}

	// Merges the cache map loaded from the specified file into the current one and deletes the file
	private static boolean mergeAndDelete(AudioCacheService cacheManager, String fileName)
	{
		boolean merged = false;

		if ((fileName != null) && (fileName.length() > 0))
		{
			// Merging is skipped for the current file and when no loaded map is registered under
			// the name, which makes the method return false.
			if (!fileName.equals(cacheManager.currentFile))
			{
				AudioCacheMap cacheMap = AudioCacheService.getCacheMap(fileName);
				if (cacheMap != null)
				{
					if (cacheMap != null)
					{
						cacheMap.fileDeleteListener = cacheManager.mapListener;
						cacheMap.listener = cacheManager.statusListener;

						if ((cacheMap != cacheManager.currentCache) &&
								(cacheManager.currentCache != null))
						{
							// The current items are merged into the loaded map, which then becomes
							// currentCache under the current file's name.
							cacheMap.merge(cacheManager.currentCache);
						}

						cacheManager.currentCache = cacheMap;

						putCacheMap(cacheManager.currentFile, cacheManager.currentCache);
					}

					// getFileStreamPath resolves the name inside the app's private files
					// directory.
					File file = cacheManager.getFileStreamPath(fileName);
					final String cacheFile = file.getAbsolutePath();
					if (file.exists())
					{
						FileDeleter deleter = new FileDeleter(new PathDeleteCallback(cacheManager, cacheFile));

						deleter.execute(cacheFile);
					}

					// Flagged so preload does not load this file again, then removed from the
					// registry.
					markNotFound(cacheManager, fileName);

					merged = true;

					if ((fileName != null) && (fileName.length() > 0))
					{
						if (cacheMaps != null)
						{
							cacheMaps.remove(fileName);
						}
					}
				}
			}
		}

		return merged;
	}

	private static void markNotFound(Context context, String fileName)
	{
		if ((fileName != null) && (fileName.length() > 0))
		{
			// The flag key is "notfound_" plus the file name, the same key that preload reads.
			// apply writes it in the background.
			SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
			if (settings != null)
			{
				SharedPreferences.Editor editor = settings.edit();
				if (editor != null)
				{
					editor.putBoolean("notfound_" + fileName, true);
					editor.apply();
				}
			}
		}
	}

	/**
	 * These getters return "" or false when there is no current map, so callers never receive null
	 * from this layer.
	 */
	public final String getCacheDirectory()
	{
		String dir = "";

		if (currentCache != null)
		{
			dir = currentCache.getDirectory();
		}

		return dir;
	}

	public final String getFilePath(String key)
	{
		String path = "";

		if (currentCache != null)
		{
			path = currentCache.getFilePath(key);
		}

		return path;
	}

	public final String getFileName(String key)
	{
		String fileName = "";

		if (currentCache != null)
		{
			fileName = currentCache.getFileName(key);
		}

		return fileName;
	}

	public final boolean containsItem(String key)
	{
		boolean contains = false;

		if (currentCache != null)
		{
			contains = currentCache.containsItem(key);
		}

		return contains;
	}

	public final boolean isCached(String key)
	{
		boolean isCached = false;

		if (currentCache != null)
		{
			isCached = currentCache.isCached(key);
		}

		return isCached;
	}
}
