/*
 * Runs on the IntentService worker thread: it reads the named cache file only if it exists, and on
 * success hands the map to AudioCacheService. It then always sends one local broadcast of LOADED,
 * FILE_NOT_FOUND or ERROR.
 */
package com.mivorio.dev22397.app142262;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads a cache file from the app's files into a new cache map, registers it under the file's
 * name (AudioCacheService.putCacheMap) and reports back to AudioCacheService, passing on the
 * merge-and-delete flag it was started with.
 */
public class AudioCacheLoader extends IntentService
{
	private final static String EXTRA_FILENAME = "com.mivorio.dev22397.app142262.extra.FILENAME";
	private final static String EXTRA_MERGE_AND_DELETE = "com.mivorio.dev22397.app142262.extra.MERGE_AND_DELETE";

	private final static String BROADCAST_LOADED = "com.mivorio.dev22397.app142262.AudioCacheLoader.broadcast.LOADED";
	private final static String BROADCAST_FILE_NOT_FOUND = "com.mivorio.dev22397.app142262.AudioCacheLoader.broadcast.FILE_NOT_FOUND";
	private final static String BROADCAST_ERROR = "com.mivorio.dev22397.app142262.AudioCacheLoader.broadcast.ERROR";

	public AudioCacheLoader()
	{
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		String fileName = intent.getStringExtra(EXTRA_FILENAME);
		// Stays FILE_NOT_FOUND when the file is absent, so no read is tried.
		String action = BROADCAST_FILE_NOT_FOUND;

		if (getFileStreamPath(fileName).exists())
		{
			try
			{
				// The map is registered only after a full read; an IOException skips putCacheMap
				// and reports ERROR.
				AudioCacheService.putCacheMap(fileName, read(this, fileName));
				action = BROADCAST_LOADED;
			}
			catch (IOException e)
			{
				e.printStackTrace();
				action = BROADCAST_ERROR;
			}
		}

		Intent broadcast = new Intent(action);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, fileName);
		// Defaults to false when the start intent lacks the flag.
		broadcast.putExtra(EXTRA_MERGE_AND_DELETE, intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false));
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
	}

	static AudioCacheMap read(Context context, String fileName) throws IOException
	{
		// With no delete listener, entries read past capacity evict the earliest ones and delete
		// their files silently.
		AudioCacheMap map = new AudioCacheMap(AudioCacheService.getCacheCapacity(), null);
		// Try-with-resources closes the stream even when readFrom throws.
		try (DataInputStream in = new DataInputStream(context.openFileInput(fileName)))
		{
			map.readFrom(in);
		}
		return map;
	}
}
