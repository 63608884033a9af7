package com.mivorio.dev22397.app142262;

/**
 * How a remote episode that is not in the cache is played, as chosen in PodcastPreferences: streamed
 * while it plays, or downloaded first.
 */
public enum PlayerType {
    STREAM,
    DOWNLOAD
}
