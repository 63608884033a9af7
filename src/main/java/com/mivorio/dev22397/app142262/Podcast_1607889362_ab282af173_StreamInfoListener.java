package com.mivorio.dev22397.app142262;

final class Podcast_1607889362_ab282af173_StreamInfoListener implements MetadataTask.Listener {
    final Podcast_1607889362_ab282af173 owner;
    final AudioItem item;

    Podcast_1607889362_ab282af173_StreamInfoListener(final Podcast_1607889362_ab282af173 podcast_1607889362_ab282af173, final AudioItem item) {
        this.owner = podcast_1607889362_ab282af173;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(final StreamInfo info) {
        this.owner.showTrackInfo(this.item, info);
    }

    @Override
    public final void onError(final String text, final int code) {
        // Only error codes -3 and -1 keep the response text; every other error is dropped without
        // a trace.
        if (code == -3 || code == -1) {
            this.owner.lastBadHtml = text;
        }
    }
}
