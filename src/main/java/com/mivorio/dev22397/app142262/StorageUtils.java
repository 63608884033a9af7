package com.mivorio.dev22397.app142262;

import android.os.Environment;

/**
 * Checks on the shared storage that downloaded episodes are kept on.
 */
public final class StorageUtils
{
	private StorageUtils()
	{
	}

	/** True while the shared storage is mounted for reading and writing. */
	public static boolean isStorageAvailable()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
