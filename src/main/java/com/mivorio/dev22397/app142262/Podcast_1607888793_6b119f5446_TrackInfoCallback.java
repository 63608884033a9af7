/*
 * Applies a finished track-info lookup for one item to the activity. Dialog 3 is removed and the
 * pending task dropped. The track fields are filled from the item and the result, and dialog 2
 * opens.
 */
package com.mivorio.dev22397.app142262;

final
class Podcast_1607888793_6b119f5446_TrackInfoCallback implements TrackInfoCallback {
    final Podcast_1607888793_6b119f5446 podcast;
    final AudioItem item;

    Podcast_1607888793_6b119f5446_TrackInfoCallback(Podcast_1607888793_6b119f5446 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        podcast.removeDialog(3);
        podcast.trackInfoTask = null;
        podcast.trackInfoTitle = item.title;
        // A null result still opens the dialog, with artist, album and year as empty strings.
        if (trackInfo != null) {
            podcast.trackInfoArtist = trackInfo.artist;
            podcast.trackInfoAlbum = trackInfo.album;
            podcast.trackInfoYear = trackInfo.year;
        }
        else {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.description;
        podcast.trackInfoScrollY = 0;
        podcast.showingTrackInfo = true;
        // trackInfoItem is cleared only after the fields are set, just before showDialog.
        podcast.trackInfoItem = null;
        podcast.showDialog(2);
    }
}
