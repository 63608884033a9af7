/*
 * Ties one audio item to a metadata lookup: the activity's showTrackInfo gets the captured item
 * with each result.
 */
package com.mivorio.dev22397.app142262;

/**
 * Receives stream info for one item and shows it.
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
        // Only the HTTP-status and no-connection codes overwrite lastBadHtml; any other error code
        // leaves the stored HTML as it was.
        if (code == MetadataTask.ERROR_HTTP_STATUS || code == MetadataTask.ERROR_NO_CONNECTION)
            this.activity.lastBadHtml = html;
    }
}
