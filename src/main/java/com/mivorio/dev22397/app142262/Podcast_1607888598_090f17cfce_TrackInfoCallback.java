package com.mivorio.dev22397.app142262;

final class Podcast_1607888598_090f17cfce_TrackInfoCallback implements TrackInfoCallback {
    final Podcast_1607888598_090f17cfce activity;
    final AudioItem item;

    Podcast_1607888598_090f17cfce_TrackInfoCallback(Podcast_1607888598_090f17cfce activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo resultTrackInfo) {
        // 3 is the track info progress dialog, 2 the track info dialog
        activity.removeDialog(3);
        activity.pendingInfoTask = null;

        activity.trackInfoTitle = item.title;
        // A null result blanks artist, album and year so values from an earlier track are not
        // shown.
        if (resultTrackInfo != null) {
            activity.trackInfoArtist = resultTrackInfo.artist;
            activity.trackInfoAlbum = resultTrackInfo.album;
            activity.trackInfoYear = resultTrackInfo.year;
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // Always cleared here.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;

        activity.trackInfoScrollY = 0;

        activity.showingTrackInfo = true;
        // Fields are filled before showDialog so the dialog shows this item's details.
        activity.pendingTrackItem = null;
        activity.showDialog(2);
    }
}
