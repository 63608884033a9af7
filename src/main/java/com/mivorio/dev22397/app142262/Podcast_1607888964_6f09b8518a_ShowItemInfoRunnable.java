package com.mivorio.dev22397.app142262;

final class Podcast_1607888964_6f09b8518a_ShowItemInfoRunnable implements Runnable {
    final Podcast_1607888964_6f09b8518a this$0;

    final AudioItem val$item;

    Podcast_1607888964_6f09b8518a_ShowItemInfoRunnable(Podcast_1607888964_6f09b8518a activity, AudioItem item) {
        this.this$0 = activity;
        this.val$item = item;
    }

    @Override
    public final void run() {
        // Like the track-info callback, but with no track info: only the title and description
        // come from the item, and the pending item is cleared before the fields are filled.
        this.this$0.removeDialog(3);
        this.this$0.pendingTask = null;
        this.this$0.pendingItem = null;
        this.this$0.trackTitle = this.val$item.title;
        this.this$0.trackArtist = "";
        this.this$0.trackAlbum = "";
        this.this$0.trackYear = "";
        this.this$0.trackShoutcast = "";
        this.this$0.trackDescription = this.val$item.description;
        this.this$0.trackInfoScrollY = 0;
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
