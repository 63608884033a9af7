package com.mivorio.dev22397.app142262;

final class Podcast_1607889948_2050ea1c07_ShowItemInfoRunnable implements Runnable {
    final Podcast_1607889948_2050ea1c07 activity;
    final AudioItem item;

    Podcast_1607889948_2050ea1c07_ShowItemInfoRunnable(Podcast_1607889948_2050ea1c07 activity, AudioItem val) {
        this.activity = activity;
        this.item = val;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // This is the fallback when no track info is available. Dialog 3 is closed, only the
        // item's title and description are filled in, and dialog 2 is shown.
        this.activity.removeDialog(3);
        this.activity.trackInfoTask = null;
        this.activity.trackInfoItem = null;
        this.activity.trackInfoTitle = this.item.title;
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
