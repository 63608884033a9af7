package com.mivorio.dev22397.app142262;

/**
 * Download listener for one audio item; it feeds results back to the activity.
 */
final class PodcastActivity_StreamInfoListener implements DownloadListener2 {
    final PodcastActivity this$0;
  final AudioItem item;

    PodcastActivity_StreamInfoListener(final PodcastActivity this$0, final AudioItem audioItem) {
        this.this$0 = this$0;
        this.item = audioItem;
    }

    @Override
    public final void onResponse(final String html, final int statusCode) {
        // Only status codes -3 and -1 keep the response body; other codes leave lastBadHtml
        // unchanged.
        if (statusCode == -3 || statusCode == -1) {
            this.this$0.lastBadHtml = html;
        }
    }

    @Override
    public final void onStreamInfo(final StreamInfo streamInfo) {
        this.this$0.showTrackInfo(this.item, streamInfo);
    }
}
