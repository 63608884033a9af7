/*
 * Metadata-task listener for one owner and item: stream info is handed to the owner's
 * showTrackInfo with that item, and error text for two specific codes is saved in lastBadHtml.
 */
package com.mivorio.dev22397.app142262;

final class Podcast_1607890257_004ad12076_StreamInfoListener implements MetadataTask.Listener {
    final Podcast_1607890257_004ad12076 owner;
    final AudioItem item;

    Podcast_1607890257_004ad12076_StreamInfoListener(final Podcast_1607890257_004ad12076 owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(final StreamInfo streamInfo) {
        this.owner.showTrackInfo(this.item, streamInfo);
    }

    @Override
    public final void onError(final String html, final int code) {
        // Only these two codes record the text; any other code leaves lastBadHtml unchanged.
        if (code == MetadataTask.ERROR_HTTP_STATUS || code == MetadataTask.ERROR_NO_CONNECTION) {
            this.owner.lastBadHtml = html;
        }
    }
}
