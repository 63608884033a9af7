package com.mivorio.dev22397.app142262;

final class PodcastActivity_ShowItemInfoRunnable implements Runnable {
    final PodcastActivity this$0;
    final AudioItem item;

    PodcastActivity_ShowItemInfoRunnable(final PodcastActivity this$0, final AudioItem audioItem) {
        this.this$0 = this$0;
        this.item = audioItem;
    }

    /**
     * Shows the track-info dialog with only the item's title and description. Here
     * prepareTrackInfoDialog runs before the fields are filled.
     */
    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        this.this$0.resetTrackInfo();
        this.this$0.prepareTrackInfoDialog();
        this.this$0.trackInfoTitle = this.item.title;
        this.this$0.trackInfoArtist = "";
        this.this$0.trackInfoAlbum = "";
        this.this$0.trackInfoYear = "";
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.item.description;
        this.this$0.updateTrackInfoViews();
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
