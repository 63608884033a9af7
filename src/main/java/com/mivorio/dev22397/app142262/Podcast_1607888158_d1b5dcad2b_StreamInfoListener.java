package com.mivorio.dev22397.app142262;

final class Podcast_1607888158_d1b5dcad2b_StreamInfoListener
implements MetadataTask.DownloadListener2 {
    final AudioItem item;
    final Podcast_1607888158_d1b5dcad2b this$0;

    Podcast_1607888158_d1b5dcad2b_StreamInfoListener(Podcast_1607888158_d1b5dcad2b podcast_1607888158_d1b5dcad2b, AudioItem audioItem) {
        this.this$0 = podcast_1607888158_d1b5dcad2b;
        this.item = audioItem;
    }

    @Override
    public final void onStreamInfo(StreamInfo streamInfo) {
        // This forwards the stream info to the outer class for the item captured at construction.
        this.this$0.showTrackInfo(this.item, streamInfo);
    }

    @Override
    public final void onError(String string, int n) {
        // Only codes -3 and -1 keep the returned text in lastBadHtml; other errors are dropped.
        if (n == -3 || n == -1) {
            this.this$0.lastBadHtml = string;
        }
    }
}
