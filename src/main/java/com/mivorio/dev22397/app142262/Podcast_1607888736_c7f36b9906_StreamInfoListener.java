package com.mivorio.dev22397.app142262;

/**
 * Stores the page for the two handled error types. Every other error type is ignored.
 */
final class Podcast_1607888736_c7f36b9906_StreamInfoListener
implements MetadataTask.Listener {
    final Podcast_1607888736_c7f36b9906 owner;
    final AudioItem item;

    Podcast_1607888736_c7f36b9906_StreamInfoListener(
        Podcast_1607888736_c7f36b9906 podcast,
        AudioItem item
    ) {
        this.owner = podcast;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamInfo downloadResult) {
        this.owner.showTrackInfo(this.item, downloadResult);
    }

    @Override
    public final void onError(String html, int errorType) {
        // Only these two codes keep the html in lastBadHtml.
        if (errorType == -3 || errorType == -1) {
            this.owner.lastBadHtml = html;
        }
    }
}
