package com.mivorio.dev22397.app142262;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Records a finished download in a cache file other than the current one: marks the entry
 * downloaded and pinned in that file's map (read from the file if none is registered), writes
 * the file, and reports back to AudioCacheService with the extras it was started with.
 */
public class AudioCacheUpdater extends IntentService
{
	private final static String EXTRA_AUDIO_CACHE_FILENAME = "com.mivorio.dev22397.app142262.extra.AUDIO_CACHE_FILENAME";
	private final static String EXTRA_KEY = "com.mivorio.dev22397.app142262.extra.KEY";
	private final static String EXTRA_PATH = "com.mivorio.dev22397.app142262.extra.PATH";

	private final static String BROADCAST_SAVED = "com.mivorio.dev22397.app142262.AudioCacheUpdater.broadcast.SAVED";
	private final static String BROADCAST_ERROR = "com.mivorio.dev22397.app142262.AudioCacheUpdater.broadcast.ERROR";

	public AudioCacheUpdater()
	{
		super("AudioCacheUpdater");
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		AudioCacheSaver.startForeground(this);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		String cacheFile = intent.getStringExtra(EXTRA_AUDIO_CACHE_FILENAME);
		String key = intent.getStringExtra(EXTRA_KEY);
		String action = BROADCAST_ERROR;

		try
		{
			AudioCacheMap map = AudioCacheService.getCacheMap(cacheFile);
			if (map == null)
			{
				map = getFileStreamPath(cacheFile).exists() ? AudioCacheLoader.read(this, cacheFile)
						: new AudioCacheMap(AudioCacheService.getCacheCapacity(), null);
			}

			map.setFileName(key, AudioCacheService.fileNameOf(intent.getStringExtra(EXTRA_PATH)));
			map.setPinned(key, true);
			map.setState(key, CacheItem.CacheState.DOWNLOADED);

			AudioCacheSaver.write(this, cacheFile, map);
			action = BROADCAST_SAVED;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		Intent broadcast = new Intent(action);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtras(intent.getExtras());
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
	}
}
