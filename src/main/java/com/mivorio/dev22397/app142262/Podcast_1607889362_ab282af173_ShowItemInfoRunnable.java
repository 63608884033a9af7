package com.mivorio.dev22397.app142262;

final class Podcast_1607889362_ab282af173_ShowItemInfoRunnable implements Runnable {
    final Podcast_1607889362_ab282af173 owner;
    final AudioItem item;

    Podcast_1607889362_ab282af173_ShowItemInfoRunnable(final Podcast_1607889362_ab282af173 owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        this.owner.trackInfoTask = null;
        // Same result as the track-info callback but with no lookup data; here the pending item is
        // cleared before the fields are filled.
        this.owner.pendingTrackItem = null;
        this.owner.trackInfoTitle = this.item.title;
        this.owner.trackInfoArtist = "";
        this.owner.trackInfoAlbum = "";
        this.owner.trackInfoYear = "";
        this.owner.trackInfoShoutcast = "";
        this.owner.trackInfoDescription = this.item.description;
        this.owner.trackInfoScrollY = 0;
        this.owner.showingTrackInfo = true;
        this.owner.showDialog(2);
    }
}
