/*
 * Applies a finished track-info lookup for one item to the owner activity. Dialog 3 is removed and
 * the metadata task cleared. The track fields are filled from the item and the result, and dialog
 * 2 opens.
 */
package com.mivorio.dev22397.app142262;

final class Podcast_1607888736_c7f36b9906_TrackInfoCallback
implements TrackInfoCallback {
    final Podcast_1607888736_c7f36b9906 owner;
    final AudioItem item;

    Podcast_1607888736_c7f36b9906_TrackInfoCallback(
        Podcast_1607888736_c7f36b9906 podcast,
        AudioItem item
    ) {
        this.owner = podcast;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.owner.removeDialog(3);
        this.owner.metadataTask = null;
        this.owner.trackInfoTitle = this.item.title;
        // With a null result, the dialog is still shown; artist, album and year become empty
        // strings.
        if (trackInfo != null) {
            this.owner.trackInfoArtist = trackInfo.artist;
            this.owner.trackInfoAlbum = trackInfo.album;
            this.owner.trackInfoYear = trackInfo.year;
        } else {
            this.owner.trackInfoArtist = "";
            this.owner.trackInfoAlbum = "";
            this.owner.trackInfoYear = "";
        }
        this.owner.trackInfoShoutcast = "";
        this.owner.trackInfoDescription = this.item.description;
        // The scroll position is reset after every field is set and before the dialog is shown.
        this.owner.trackInfoScrollY = 0;
        this.owner.showingTrackInfo = true;
        // pendingTrack is cleared only after every field is set, unlike ShowItemInfoRunnable,
        // which clears it before filling them.
        this.owner.pendingTrack = null;
        this.owner.showDialog(2);
    }
}
