package com.mivorio.dev22397.app142262;

final class Podcast_1607888158_d1b5dcad2b_TrackInfoCallback
implements TrackInfoCallback {
    final AudioItem item;
    final Podcast_1607888158_d1b5dcad2b this$0;

    Podcast_1607888158_d1b5dcad2b_TrackInfoCallback(Podcast_1607888158_d1b5dcad2b podcast_1607888158_d1b5dcad2b, AudioItem audioItem) {
        this.this$0 = podcast_1607888158_d1b5dcad2b;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // This removes dialog 3 before dialog 2 is shown.
        this.this$0.removeDialog(3);
        this.this$0.trackInfoTask = null;
        this.this$0.trackInfoTitle = this.item.title;
        if (trackInfo != null) {
            this.this$0.trackInfoArtist = trackInfo.artist;
            this.this$0.trackInfoAlbum = trackInfo.album;
            this.this$0.trackInfoYear = trackInfo.year;
        } else {
            this.this$0.trackInfoArtist = "";
            this.this$0.trackInfoAlbum = "";
            this.this$0.trackInfoYear = "";
        }
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.item.description;
        this.this$0.trackInfoScrollY = 0;
        // The flag is set before dialog 2 is shown.
        this.this$0.showingTrackInfo = true;
        this.this$0.trackInfoItem = null;
        this.this$0.showDialog(2);
    }
}
