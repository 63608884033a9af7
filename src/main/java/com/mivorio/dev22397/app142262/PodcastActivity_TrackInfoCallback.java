package com.mivorio.dev22397.app142262;

final class PodcastActivity_TrackInfoCallback implements TrackInfoCallback {
    final PodcastActivity this$0;
    final AudioItem item;

    PodcastActivity_TrackInfoCallback(final PodcastActivity this$0, final AudioItem audioItem) {
        this.this$0 = this$0;
        this.item = audioItem;
    }

    /**
     * Fills the track-info fields and replaces dialog 3 with dialog 2. A null trackInfo gives an
     * empty artist, album and year. Title and description always come from the item.
     */
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        this.this$0.resetTrackInfo();
        this.this$0.trackInfoTitle = this.item.title;
        if (trackInfo != null) {
            this.this$0.trackInfoArtist = trackInfo.artist;
            this.this$0.trackInfoAlbum = trackInfo.album;
            this.this$0.trackInfoYear = trackInfo.year;
        }
        else {
            this.this$0.trackInfoArtist = "";
            this.this$0.trackInfoAlbum = "";
            this.this$0.trackInfoYear = "";
        }
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.item.description;
        this.this$0.updateTrackInfoViews();
        this.this$0.showingTrackInfo = true;
        // Runs after every field is set, before dialog 2 is shown.
        this.this$0.prepareTrackInfoDialog();
        this.this$0.showDialog(2);
    }
}
