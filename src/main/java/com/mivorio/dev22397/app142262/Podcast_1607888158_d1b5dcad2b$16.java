package com.mivorio.dev22397.app142262;

final class Podcast_1607888158_d1b5dcad2b$16
implements TrackInfoCallback {
    final AudioItem item;
    final Podcast_1607888158_d1b5dcad2b this$0;

    Podcast_1607888158_d1b5dcad2b$16(Podcast_1607888158_d1b5dcad2b podcast_1607888158_d1b5dcad2b, AudioItem audioItem) {
        this.this$0 = podcast_1607888158_d1b5dcad2b;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // This removes dialog 3 before dialog 2 is shown.
        this.this$0.removeDialog(3);
        Podcast_1607888158_d1b5dcad2b.access$4700(this.this$0);
        this.this$0.trackTitle = this.item.title;
        if (trackInfo != null) {
            this.this$0.trackArtist = trackInfo.artist;
            this.this$0.trackAlbum = trackInfo.album;
            this.this$0.trackYear = trackInfo.year;
        } else {
            this.this$0.trackArtist = "";
            this.this$0.trackAlbum = "";
            this.this$0.trackYear = "";
        }
        this.this$0.trackShoutcast = "";
        this.this$0.trackDescription = this.item.description;
        Podcast_1607888158_d1b5dcad2b.access$4500(this.this$0);
        // The flag is set before dialog 2 is shown.
        this.this$0.trackInfoShown = true;
        Podcast_1607888158_d1b5dcad2b.access$4900(this.this$0);
        this.this$0.showDialog(2);
    }
}
