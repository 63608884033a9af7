/*
 * Applies a finished track-info lookup for one item to the activity's track fields. Dialog 3 is
 * removed and the pending task cleared first. Then the title and description are taken from the
 * item and artist, album and year from the result, and dialog 2 opens.
 */
package com.mivorio.dev22397.app142262;

final class Podcast_1607888964_6f09b8518a_TrackInfoCallback
        implements TrackInfoCallback {
    final Podcast_1607888964_6f09b8518a activity;

    final AudioItem item;

    Podcast_1607888964_6f09b8518a_TrackInfoCallback(Podcast_1607888964_6f09b8518a activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        this.activity.pendingTask = null;
        this.activity.trackTitle = this.item.title;
        // With a null result, artist, album and year become empty strings and the dialog is still
        // shown.
        if (trackInfo != null) {
            this.activity.trackArtist = trackInfo.artist;
            this.activity.trackAlbum = trackInfo.album;
            this.activity.trackYear = trackInfo.year;
        } else {
            this.activity.trackArtist = "";
            this.activity.trackAlbum = "";
            this.activity.trackYear = "";
        }
        // The shoutcast field is always blank on this path, whatever the result holds.
        this.activity.trackShoutcast = "";
        this.activity.trackDescription = this.item.description;
        // The fields are set before the scroll is reset. The pending item is cleared before
        // dialog 2 opens.
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.pendingItem = null;
        this.activity.showDialog(2);
    }
}
