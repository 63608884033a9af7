/*
 * Applies a finished track-info lookup for one item to the activity. The getting-track-info dialog
 * is removed and the pending task cleared. The track fields are filled from the item and the
 * result, and the track-info dialog opens.
 */
package com.mivorio.dev22397.app142262;

final class Podcast_1607888598_090f17cfce_TrackInfoCallback implements TrackInfoCallback {
    final Podcast_1607888598_090f17cfce activity;
    final AudioItem item;

    Podcast_1607888598_090f17cfce_TrackInfoCallback(Podcast_1607888598_090f17cfce activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(Podcast_1607888598_090f17cfce.DIALOG_GETTING_TRACK_INFO);
        activity.pendingInfoTask = null;

        activity.trackInfoTitle = item.title;
        // With a null result, artist, album and year become empty strings and the dialog is still
        // shown.
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.artist;
            activity.trackInfoAlbum = trackInfo.album;
            activity.trackInfoYear = trackInfo.year;
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;

        // Zero puts the scroll back at the top for the newly filled fields.
        activity.trackInfoScrollY = 0;

        activity.showingTrackInfo = true;
        // pendingTrackItem is cleared last, after every field is set and right before showDialog.
        activity.pendingTrackItem = null;
        activity.showDialog(Podcast_1607888598_090f17cfce.DIALOG_TRACK_INFO);
    }
}
