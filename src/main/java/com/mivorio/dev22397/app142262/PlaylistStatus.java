package com.mivorio.dev22397.app142262;

/**
 * What a podcast PlaylistManager service is doing or last did with its playlist; the services keep
 * it in shared preferences and send its name with their broadcasts.
 */
public enum PlaylistStatus {
    UNKNOWN,
    LOADING,
    SAVING,
    EXPANDING,
    EXPANDED,
    SAVED,
    /** Loaded, and younger than the maximum age asked for. */
    FRESH,
    /** The saved playlist is older than the maximum age asked for, so it was not used. */
    STALE,
    NOT_FOUND,
    ERROR_LOADING,
    ERROR_SAVING,
    ERROR_EXPANDING,
    CANCELLED_LOADING,
    CANCELLED_EXPANDING
}
