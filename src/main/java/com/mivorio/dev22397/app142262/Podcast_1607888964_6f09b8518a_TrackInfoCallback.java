package com.mivorio.dev22397.app142262;

final class Podcast_1607888964_6f09b8518a_TrackInfoCallback
        implements TrackInfoCallback {
    final Podcast_1607888964_6f09b8518a this$0;

    final AudioItem val$item;

    Podcast_1607888964_6f09b8518a_TrackInfoCallback(Podcast_1607888964_6f09b8518a activity, AudioItem item) {
        this.this$0 = activity;
        this.val$item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Closes dialog 3 and clears the old state before filling in the fields. A null trackInfo
        // leaves artist, album and year empty, and shoutcast is always cleared.
        this.this$0.removeDialog(3);
        this.this$0.pendingTask = null;
        this.this$0.trackTitle = this.val$item.title;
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
        this.this$0.trackDescription = this.val$item.description;
        // The fields are set before the scroll is reset. The pending item is cleared before
        // dialog 2 opens.
        this.this$0.trackInfoScrollY = 0;
        this.this$0.showingTrackInfo = true;
        this.this$0.pendingItem = null;
        this.this$0.showDialog(2);
    }
}
