/*
 * Passes a MetadataTask's stream info, together with the item this listener was built for, to the
 * host's showTrackInfo. On error it keeps only the returned HTML.
 */
package com.mivorio.dev22397.app142262;

final class PodcastTrackLoadListener implements MetadataTask.Listener {
    final Podcast_1607889465_c00cb86554 podcast;
    final AudioItem item;

    PodcastTrackLoadListener(Podcast_1607889465_c00cb86554 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }
    
    @Override
    public final void onStreamInfo(StreamInfo streamInfo) {
        podcast.showTrackInfo(item, streamInfo);
    }

	@Override
	public final void onError(String html, int code) {
        // Only these two codes store the HTML; any other error code leaves lastBadHtml as it was.
        if (code == MetadataTask.ERROR_HTTP_STATUS  ||
            code == MetadataTask.ERROR_NO_CONNECTION) {
        	podcast.lastBadHtml = html;
		}
	}
}
