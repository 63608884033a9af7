package com.mivorio.dev22397.app142262;

/**
 * Receives stream info for one item and shows it. Only error codes -3 and -1 keep the returned
 * html on the activity; other errors are ignored.
 */
final class Podcast_1607888964_6f09b8518a_StreamInfoListener implements MetadataTask.DownloadListener2 {
    final Podcast_1607888964_6f09b8518a this$0;

    final AudioItem val$item;

    Podcast_1607888964_6f09b8518a_StreamInfoListener(Podcast_1607888964_6f09b8518a activity,
                                     AudioItem item) {
        this.this$0 = activity;
        this.val$item = item;
    }

    @Override
    public final void onStreamInfo(StreamInfo streamInfo) {
        this.this$0.showTrackInfo(this.val$item, streamInfo);
    }

    @Override
    public final void onError(String html, int code) {
        if (code == -3 || code == -1)
            this.this$0.lastBadHtml = html;
    }
}
