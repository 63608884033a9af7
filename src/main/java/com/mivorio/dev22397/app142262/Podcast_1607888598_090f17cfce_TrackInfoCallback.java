package com.mivorio.dev22397.app142262;

final class Podcast_1607888598_090f17cfce_TrackInfoCallback implements TrackInfoCallback {
    final Podcast_1607888598_090f17cfce this$0;
    final AudioItem val$item;

    Podcast_1607888598_090f17cfce_TrackInfoCallback(Podcast_1607888598_090f17cfce podcast_1607888598_090f17cfce, AudioItem item) {
        this$0 = podcast_1607888598_090f17cfce;
        val$item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo resultTrackInfo) {
        // 3 is the track info progress dialog, 2 the track info dialog
        this$0.removeDialog(3);
        this$0.pendingInfoTask = null;

        this$0.trackInfoTitle = val$item.title;
        // A null result blanks artist, album and year so values from an earlier track are not
        // shown.
        if (resultTrackInfo != null) {
            this$0.trackInfoArtist = resultTrackInfo.artist;
            this$0.trackInfoAlbum = resultTrackInfo.album;
            this$0.trackInfoYear = resultTrackInfo.year;
        } else {
            this$0.trackInfoArtist = "";
            this$0.trackInfoAlbum = "";
            this$0.trackInfoYear = "";
        }
        // Always cleared here.
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;

        this$0.trackInfoScrollY = 0;

        this$0.showingTrackInfo = true;
        // Fields are filled before showDialog so the dialog shows this item's details.
        this$0.pendingTrackItem = null;
        this$0.showDialog(2);
    }
}
