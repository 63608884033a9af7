package com.mivorio.dev22397.app142262;

import android.os.Environment;

/**
 * State of the external storage that holds the episode cache.
 */
public final class StorageUtils {

    private StorageUtils() {
    }

    /** True when the external storage is mounted for reading and writing. */
    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
