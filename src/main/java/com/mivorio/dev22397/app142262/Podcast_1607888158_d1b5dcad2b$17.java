package com.mivorio.dev22397.app142262;

final class Podcast_1607888158_d1b5dcad2b$17
implements Runnable {
    final AudioItem item;
    final Podcast_1607888158_d1b5dcad2b this$0;

    Podcast_1607888158_d1b5dcad2b$17(Podcast_1607888158_d1b5dcad2b podcast_1607888158_d1b5dcad2b, AudioItem audioItem) {
        this.this$0 = podcast_1607888158_d1b5dcad2b;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        // This path fills only the title and description, and blanks the other track fields.
        this.this$0.removeDialog(3);
        Podcast_1607888158_d1b5dcad2b.access$4700(this.this$0);
        // Unlike the TrackInfoCallback path, access$4900 runs here before the track fields are
        // set.
        Podcast_1607888158_d1b5dcad2b.access$4900(this.this$0);
        this.this$0.trackTitle = this.item.title;
        this.this$0.trackArtist = "";
        this.this$0.trackAlbum = "";
        this.this$0.trackYear = "";
        this.this$0.trackShoutcast = "";
        this.this$0.trackDescription = this.item.description;
        Podcast_1607888158_d1b5dcad2b.access$4500(this.this$0);
        this.this$0.trackInfoShown = true;
        this.this$0.showDialog(2);
    }
}
