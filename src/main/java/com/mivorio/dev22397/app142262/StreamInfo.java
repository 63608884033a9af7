package com.mivorio.dev22397.app142262;

/**
 * A live stream's station status, as MetadataTask reads it from the stream server's status page.
 * StreamInfo.empty() is the shared "no station info" value; screens compare it by reference.
 */
final class StreamInfo {

    private static final StreamInfo EMPTY = new StreamInfo();

    int currentListeners;
    int online;
    int peakListeners;
    int maxListeners;
    int uniqueListeners;
    int bitrate;
    String songTitle = "";

    static StreamInfo empty() {
        return EMPTY;
    }

    /** The song the station is playing now; "" when it names none. */
    String getSongTitle() {
        return songTitle;
    }
}
