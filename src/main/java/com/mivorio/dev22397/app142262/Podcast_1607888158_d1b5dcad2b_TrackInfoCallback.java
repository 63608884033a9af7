/*
 * Completes a track-info lookup for one audio item. It closes the getting-track-info dialog and
 * clears the activity's task reference. It then copies the item's title and description, plus any
 * looked-up artist, album and year, into the activity's track-info fields and opens the track-info
 * dialog. Fields are filled before showDialog so the dialog reads this item's values.
 */
package com.mivorio.dev22397.app142262;

final class Podcast_1607888158_d1b5dcad2b_TrackInfoCallback
implements TrackInfoCallback {
    final AudioItem item;
    final Podcast_1607888158_d1b5dcad2b activity;

    Podcast_1607888158_d1b5dcad2b_TrackInfoCallback(Podcast_1607888158_d1b5dcad2b activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // This removes dialog 3 before dialog 2 is shown.
        this.activity.removeDialog(Podcast_1607888158_d1b5dcad2b.DIALOG_GETTING_TRACK_INFO);
        this.activity.trackInfoTask = null;
        this.activity.trackInfoTitle = this.item.title;
        if (trackInfo != null) {
            this.activity.trackInfoArtist = trackInfo.artist;
            this.activity.trackInfoAlbum = trackInfo.album;
            this.activity.trackInfoYear = trackInfo.year;
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        // Shoutcast is blanked even when a result exists.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        this.activity.trackInfoScrollY = 0;
        // The flag is set before dialog 2 is shown.
        this.activity.showingTrackInfo = true;
        this.activity.trackInfoItem = null;
        this.activity.showDialog(Podcast_1607888158_d1b5dcad2b.DIALOG_TRACK_INFO);
    }
}
