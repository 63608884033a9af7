/*
 * Track-info callback that ends the lookup for the captured item. It removes
 * DIALOG_GETTING_TRACK_INFO, clears trackInfoTask and later trackInfoItem, and takes title and
 * description from the item. Artist, album and year come from the TrackInfo when one is given. It
 * then shows DIALOG_TRACK_INFO.
 */
package com.mivorio.dev22397.app142262;

final class Podcast_1607889948_2050ea1c07_TrackInfoCallback implements TrackInfoCallback {
    final Podcast_1607889948_2050ea1c07 activity;
    final AudioItem item;

    Podcast_1607889948_2050ea1c07_TrackInfoCallback(Podcast_1607889948_2050ea1c07 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override // com.mivorio.dev22397.app142262.TrackInfoCallback
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(Podcast_1607889948_2050ea1c07.DIALOG_GETTING_TRACK_INFO);
        this.activity.trackInfoTask = null;
        this.activity.trackInfoTitle = this.item.title;
        // With null track info, artist, album and year are blanked. Title and description always
        // come from the item.
        if (trackInfo != null) {
            this.activity.trackInfoArtist = trackInfo.artist;
            this.activity.trackInfoAlbum = trackInfo.album;
            this.activity.trackInfoYear = trackInfo.year;
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        // The Shoutcast field is blanked on both paths, because TrackInfo supplies only artist,
        // album and year.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        // trackInfoItem is cleared only after every field is written, and showDialog comes last,
        // so the dialog sees the complete set.
        this.activity.trackInfoItem = null;
        this.activity.showDialog(Podcast_1607889948_2050ea1c07.DIALOG_TRACK_INFO);
    }
}
