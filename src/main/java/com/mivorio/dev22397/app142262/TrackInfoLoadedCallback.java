/*
 * Fills the outer object's track-info fields for one AudioItem when track info arrives, then shows
 * the track info dialog. Title and description always come from the item; artist, album and year
 * come from the TrackInfo, or are blank when it is null.
 */
package com.mivorio.dev22397.app142262;

final class TrackInfoLoadedCallback implements TrackInfoCallback {
    TrackInfoLoadedCallback(Podcast_1607889417_18ce54af4d outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    final Podcast_1607889417_18ce54af4d outer;
    final AudioItem item;

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // The progress dialog is removed and metadataTask cleared first, so a new metadata lookup
        // can start later.
        outer.removeDialog(Podcast_1607889417_18ce54af4d.PROGRESS_TRACK_INFO);
        outer.metadataTask = null;
        outer.trackInfoTitle = item.title;
        if (trackInfo != null) {
            outer.trackInfoArtist = trackInfo.artist;
            outer.trackInfoAlbum = trackInfo.album;
            outer.trackInfoYear = trackInfo.year;
        } else {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
        }
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        outer.trackInfoScrollY = 0;
        outer.showingTrackInfo = true;
        // The pending item is cleared only after every field is filled, just before the dialog is
        // shown.
        outer.pendingAudioItem = null;
        outer.showDialog(Podcast_1607889417_18ce54af4d.TRACK_INFO_DIALOG);
    }
}
