/*
 * Passes one AudioItem's metadata results to the outer object: stream info goes to showTrackInfo,
 * and only HTTP-status and no-connection errors keep the returned HTML in lastBadHtml, while other
 * codes are ignored.
 */
package com.mivorio.dev22397.app142262;

final class TrackInfoDownloadListener implements MetadataTask.Listener {
    TrackInfoDownloadListener(Podcast_1607889417_18ce54af4d outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    final Podcast_1607889417_18ce54af4d outer;
    final AudioItem item;

    @Override
    public final void onStreamInfo(StreamInfo streamInfo) {
        outer.showTrackInfo(item, streamInfo);
    }

    @Override
    public final void onError(String html, int code) {
        if (code == MetadataTask.ERROR_HTTP_STATUS || code == MetadataTask.ERROR_NO_CONNECTION) {
            outer.lastBadHtml = html;
        }
    }
}
