package com.mivorio.dev22397.app142262;

final class Podcast_1607889948_2050ea1c07_TrackInfoCallback implements TrackInfoCallback {
    final Podcast_1607889948_2050ea1c07 this$0;
    final AudioItem val$item;

    Podcast_1607889948_2050ea1c07_TrackInfoCallback(Podcast_1607889948_2050ea1c07 this$0, AudioItem val) {
        this.this$0 = this$0;
        this.val$item = val;
    }

    @Override // com.mivorio.dev22397.app142262.TrackInfoCallback
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed before dialog 2 is shown.
        this.this$0.removeDialog(3);
        this.this$0.trackInfoTask = null;
        this.this$0.trackInfoTitle = this.val$item.title;
        // With null track info, artist, album and year are blanked. Title and description always
        // come from the item.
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
        this.this$0.trackInfoDescription = this.val$item.description;
        this.this$0.trackInfoScrollY = 0;
        this.this$0.showingTrackInfo = true;
        this.this$0.trackInfoItem = null;
        this.this$0.showDialog(2);
    }
}
