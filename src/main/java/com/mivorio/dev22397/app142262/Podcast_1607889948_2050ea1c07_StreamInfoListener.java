/*
 * Metadata-task listener bound to one activity and one item: it passes stream info to the
 * activity's showTrackInfo with that item, and keeps the text of an HTTP-status or no-connection
 * error in lastBadHtml.
 */
package com.mivorio.dev22397.app142262;

final class Podcast_1607889948_2050ea1c07_StreamInfoListener implements MetadataTask.Listener {
    final Podcast_1607889948_2050ea1c07 activity;
    final AudioItem item;

    Podcast_1607889948_2050ea1c07_StreamInfoListener(Podcast_1607889948_2050ea1c07 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override // com.mivorio.dev22397.app142262.MetadataTask.Listener
    public final void onStreamInfo(StreamInfo streamInfo) {
        this.activity.showTrackInfo(this.item, streamInfo);
    }

    @Override // com.mivorio.dev22397.app142262.MetadataTask.Listener
    public final void onError(String html, int code) {
        // Any other error code is ignored and leaves lastBadHtml as it was.
        if (code == MetadataTask.ERROR_HTTP_STATUS || code == MetadataTask.ERROR_NO_CONNECTION) {
            this.activity.lastBadHtml = html;
        }
    }
}
