package com.mivorio.dev22397.app142262;

final class Podcast_1607889948_2050ea1c07_ShowItemInfoRunnable implements Runnable {
    final Podcast_1607889948_2050ea1c07 this$0;
    final AudioItem val$item;

    Podcast_1607889948_2050ea1c07_ShowItemInfoRunnable(Podcast_1607889948_2050ea1c07 this$0, AudioItem val) {
        this.this$0 = this$0;
        this.val$item = val;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // This is the fallback when no track info is available. Dialog 3 is closed, only the
        // item's title and description are filled in, and dialog 2 is shown.
        this.this$0.removeDialog(3);
        this.this$0.trackInfoTask = null;
        this.this$0.trackInfoItem = null;
        this.this$0.trackInfoTitle = this.val$item.title;
        this.this$0.trackInfoArtist = "";
        this.this$0.trackInfoAlbum = "";
        this.this$0.trackInfoYear = "";
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.description;
        this.this$0.trackInfoScrollY = 0;
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
