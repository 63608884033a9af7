package com.mivorio.dev22397.app142262;

final class Podcast_1607888964_6f09b8518a_ShowItemInfoRunnable implements Runnable {
    final Podcast_1607888964_6f09b8518a activity;

    final AudioItem item;

    Podcast_1607888964_6f09b8518a_ShowItemInfoRunnable(Podcast_1607888964_6f09b8518a activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        // Like the track-info callback, but with no track info: only the title and description
        // come from the item, and the pending item is cleared before the fields are filled.
        this.activity.removeDialog(3);
        this.activity.pendingTask = null;
        this.activity.pendingItem = null;
        this.activity.trackTitle = this.item.title;
        this.activity.trackArtist = "";
        this.activity.trackAlbum = "";
        this.activity.trackYear = "";
        this.activity.trackShoutcast = "";
        this.activity.trackDescription = this.item.description;
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
