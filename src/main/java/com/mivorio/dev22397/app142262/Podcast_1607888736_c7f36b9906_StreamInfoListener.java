/*
 * Forwards a metadata task's stream info for one item to the owner's showTrackInfo. On error, it
 * keeps the returned HTML only for HTTP-status or no-connection failures.
 */
package com.mivorio.dev22397.app142262;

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
    public final void onStreamInfo(StreamInfo streamInfo) {
        this.owner.showTrackInfo(this.item, streamInfo);
    }

    @Override
    public final void onError(String html, int code) {
        // Other error codes are ignored, so lastBadHtml keeps its earlier value.
        if (code == MetadataTask.ERROR_HTTP_STATUS || code == MetadataTask.ERROR_NO_CONNECTION) {
            this.owner.lastBadHtml = html;
        }
    }
}
