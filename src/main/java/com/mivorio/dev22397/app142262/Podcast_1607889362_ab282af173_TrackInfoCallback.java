/*
 * Fills the owner's track-info fields for one item once its tag lookup ends, then replaces
 * progress dialog 3 with info dialog 2. Title and description always come from the item; artist,
 * album and year come from trackInfo.
 */
package com.mivorio.dev22397.app142262;

final class Podcast_1607889362_ab282af173_TrackInfoCallback implements TrackInfoCallback {
    final Podcast_1607889362_ab282af173 owner;
    final AudioItem item;

    Podcast_1607889362_ab282af173_TrackInfoCallback(final Podcast_1607889362_ab282af173 owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        // Dialog 3 is removed before dialog 2 is shown. The task is cleared, then the fields are
        // refilled before the scroll offset is reset.
        this.owner.removeDialog(3);
        this.owner.trackInfoTask = null;
        this.owner.trackInfoTitle = this.item.title;
        // A null trackInfo blanks artist, album and year to empty strings, so the dialog never
        // shows values left from an earlier item.
        if (trackInfo != null) {
            this.owner.trackInfoArtist = trackInfo.artist;
            this.owner.trackInfoAlbum = trackInfo.album;
            this.owner.trackInfoYear = trackInfo.year;
        } else {
            this.owner.trackInfoArtist = "";
            this.owner.trackInfoAlbum = "";
            this.owner.trackInfoYear = "";
        }
        // Neither TrackInfo nor the item supplies this field, so it is always blank on this path.
        this.owner.trackInfoShoutcast = "";
        this.owner.trackInfoDescription = this.item.description;
        this.owner.trackInfoScrollY = 0;
        this.owner.showingTrackInfo = true;
        this.owner.pendingTrackItem = null;
        this.owner.showDialog(2);
    }
}
