/*
 * Bridges a metadata lookup back to the activity for the one audio item given at construction:
 * results go to showTrackInfo, and certain errors are recorded.
 */
package com.mivorio.dev22397.app142262;

final class Podcast_1607888158_d1b5dcad2b_StreamInfoListener
implements MetadataTask.Listener {
    final AudioItem item;
    final Podcast_1607888158_d1b5dcad2b activity;

    Podcast_1607888158_d1b5dcad2b_StreamInfoListener(Podcast_1607888158_d1b5dcad2b activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onStreamInfo(StreamInfo streamInfo) {
        // This forwards the stream info to the outer class for the item captured at construction.
        this.activity.showTrackInfo(this.item, streamInfo);
    }

    @Override
    public final void onError(String html, int code) {
        // Any other error code leaves lastBadHtml as it was, so an earlier value survives.
        if (code == MetadataTask.ERROR_HTTP_STATUS || code == MetadataTask.ERROR_NO_CONNECTION) {
            this.activity.lastBadHtml = html;
        }
    }
}
