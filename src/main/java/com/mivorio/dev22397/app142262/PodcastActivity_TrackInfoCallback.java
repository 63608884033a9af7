/*
 * Takes the result of a track-info lookup for one audio item and shows it in the activity's
 * track-info dialog. The activity's track fields are reset, then filled from the item and the
 * result, and the views are updated before dialog 2 opens.
 */
package com.mivorio.dev22397.app142262;

final class PodcastActivity_TrackInfoCallback implements TrackInfoCallback {
    final PodcastActivity activity;
    final AudioItem item;

    PodcastActivity_TrackInfoCallback(final PodcastActivity activity, final AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        this.activity.resetTrackInfo();
        this.activity.trackInfoTitle = this.item.title;
        // A null result does not stop the dialog from opening; artist, album and year are set to
        // empty strings.
        if (trackInfo != null) {
            this.activity.trackInfoArtist = trackInfo.artist;
            this.activity.trackInfoAlbum = trackInfo.album;
            this.activity.trackInfoYear = trackInfo.year;
        }
        else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        this.activity.updateTrackInfoViews();
        // This flag is set after updateTrackInfoViews and before prepareTrackInfoDialog, so the
        // dialog is prepared with it already true.
        this.activity.showingTrackInfo = true;
        this.activity.prepareTrackInfoDialog();
        this.activity.showDialog(2);
    }
}
