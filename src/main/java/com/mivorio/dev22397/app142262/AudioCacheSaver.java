package com.mivorio.dev22397.app142262;

import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the cache map registered under a cache file name (AudioCacheService.putCacheMap) to
 * that file in the app's files, and reports back to AudioCacheService.
 */
public class AudioCacheSaver extends IntentService
{
	private final static String EXTRA_FILENAME = "com.mivorio.dev22397.app142262.extra.FILENAME";

	private final static String BROADCAST_SAVED = "com.mivorio.dev22397.app142262.AudioCacheSaver.broadcast.SAVED";
	private final static String BROADCAST_ERROR = "com.mivorio.dev22397.app142262.AudioCacheSaver.broadcast.ERROR";

	public AudioCacheSaver()
	{
		super("AudioCacheSaver");
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		startForeground(this);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		String fileName = intent.getStringExtra(EXTRA_FILENAME);
		AudioCacheMap map = AudioCacheService.getCacheMap(fileName);
		String action = BROADCAST_ERROR;

		if (map != null)
		{
			try
			{
				write(this, fileName, map);
				action = BROADCAST_SAVED;
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		Intent broadcast = new Intent(action);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, fileName);
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
	}

	static void write(Context context, String fileName, AudioCacheMap map) throws IOException
	{
		try (DataOutputStream out = new DataOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE)))
		{
			map.writeTo(out);
		}
	}

	/**
	 * The saver and the updater are started with startForegroundService, so they show a
	 * notification on AudioCacheService's channel while they run.
	 */
	static void startForeground(Service service)
	{
		service.startForeground(R.id.audio_cache_notification,
				new NotificationCompat.Builder(service, "audio_cache")
						.setSmallIcon(android.R.drawable.stat_sys_download_done)
						.setContentTitle(service.getString(R.string.audio_manager_notification_channel))
						.build());
	}
}
