package com.mivorio.dev22397.app142262;

/**
 * Receives stream info for one item and shows it. Only error codes -3 and -1 keep the returned
 * html on the activity; other errors are ignored.
 */
final class Podcast_1607888964_6f09b8518a_StreamInfoListener implements MetadataTask.Listener {
    final Podcast_1607888964_6f09b8518a activity;

    final AudioItem item;

    Podcast_1607888964_6f09b8518a_StreamInfoListener(Podcast_1607888964_6f09b8518a activity,
                                     AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamInfo streamInfo) {
        this.activity.showTrackInfo(this.item, streamInfo);
    }

    @Override
    public final void onError(String html, int code) {
        if (code == -3 || code == -1)
            this.activity.lastBadHtml = html;
    }
}
