package com.mivorio.dev22397.app142262;

final class Podcast_1607888158_d1b5dcad2b_ShowItemInfoRunnable
implements Runnable {
    final AudioItem item;
    final Podcast_1607888158_d1b5dcad2b this$0;

    Podcast_1607888158_d1b5dcad2b_ShowItemInfoRunnable(Podcast_1607888158_d1b5dcad2b podcast_1607888158_d1b5dcad2b, AudioItem audioItem) {
        this.this$0 = podcast_1607888158_d1b5dcad2b;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        // This path fills only the title and description, and blanks the other track fields.
        this.this$0.removeDialog(3);
        this.this$0.trackInfoTask = null;
        // Unlike the TrackInfoCallback path, trackInfoItem is cleared here before the track fields are
        // set.
        this.this$0.trackInfoItem = null;
        this.this$0.trackInfoTitle = this.item.title;
        this.this$0.trackInfoArtist = "";
        this.this$0.trackInfoAlbum = "";
        this.this$0.trackInfoYear = "";
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.item.description;
        this.this$0.trackInfoScrollY = 0;
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
