/*
 * Holds a PodcastActivity and one AudioItem: stream info goes to the activity's showTrackInfo for
 * that item, and on an HTTP-status or no-connection error code the response text is kept in the
 * activity.
 */
package com.mivorio.dev22397.app142262;

/**
 * Download listener for one audio item; it feeds results back to the activity.
 */
final class PodcastActivity_StreamInfoListener implements Listener {
    final PodcastActivity activity;
  final AudioItem item;

    PodcastActivity_StreamInfoListener(final PodcastActivity activity, final AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onResponse(final String html, final int code) {
        // Any other code leaves lastBadHtml as it was.
        if (code == MetadataTask.ERROR_HTTP_STATUS || code == MetadataTask.ERROR_NO_CONNECTION) {
            this.activity.lastBadHtml = html;
        }
    }

    @Override
    public final void onStreamInfo(final StreamInfo streamInfo) {
        this.activity.showTrackInfo(this.item, streamInfo);
    }
}
