/*
 * Forwards a metadata task's stream info for one item to the activity's showTrackInfo. On error,
 * it keeps the returned HTML only for HTTP-status and no-connection errors.
 */
package com.mivorio.dev22397.app142262;

final class Podcast_1607888292_91cafdc493_StreamInfoListener implements MetadataTask.Listener
{
    final Podcast_1607888292_91cafdc493 podcast;
    final AudioItem item;
    
    Podcast_1607888292_91cafdc493_StreamInfoListener(final Podcast_1607888292_91cafdc493 podcast, final AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }
    
    @Override
    public final void onStreamInfo(final StreamInfo streamInfo) {
        this.podcast.showTrackInfo(this.item, streamInfo);
    }
    
    @Override
    public final void onError(final String html, final int code) {
        // Any other error code is ignored and leaves lastBadHtml as it was.
        if (code == MetadataTask.ERROR_HTTP_STATUS || code == MetadataTask.ERROR_NO_CONNECTION) {
            this.podcast.lastBadHtml = html;
        }
    }
}
