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
    public final void onError(String html, int status) {
        // Only statuses -3 and -1 keep the returned HTML in lastBadHtml; any other error status
        // leaves the earlier value unchanged.
        if (status == -3 || status == -1) {
            podcast.lastBadHtml = html;
        }
    }
}
