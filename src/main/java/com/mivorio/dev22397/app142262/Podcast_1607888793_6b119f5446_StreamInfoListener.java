/*
 * Forwards a metadata lookup result for the item captured at construction to showTrackInfo on the
 * activity; on an HTTP-status or no-connection error it stores the returned HTML in lastBadHtml,
 * other codes are ignored.
 */
package com.mivorio.dev22397.app142262;

final
class Podcast_1607888793_6b119f5446_StreamInfoListener implements MetadataTask.Listener {
    final Podcast_1607888793_6b119f5446 podcast;
    final AudioItem item;

    Podcast_1607888793_6b119f5446_StreamInfoListener(Podcast_1607888793_6b119f5446 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamInfo streamInfo) {
        podcast.showTrackInfo(item, streamInfo);
    }

    @Override
    public final void onError(String html, int code) {
        if (code == MetadataTask.ERROR_HTTP_STATUS || code == MetadataTask.ERROR_NO_CONNECTION) {
            podcast.lastBadHtml = html;
        }
    }
}
