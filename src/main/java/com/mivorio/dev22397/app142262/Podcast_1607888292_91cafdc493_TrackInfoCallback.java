/*
 * Applies a finished track-info lookup for one item to the activity. Dialog 3 is removed and the
 * pending task dropped. The track fields are filled from the item and the result, the scroll is
 * reset, and dialog 2 opens.
 */
package com.mivorio.dev22397.app142262;

final class Podcast_1607888292_91cafdc493_TrackInfoCallback implements TrackInfoCallback
{
    final Podcast_1607888292_91cafdc493 podcast;
    final AudioItem item;
    
    Podcast_1607888292_91cafdc493_TrackInfoCallback(final Podcast_1607888292_91cafdc493 podcast, final AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.podcast.removeDialog(3);
        this.podcast.pendingInfoTask = null;
        this.podcast.trackInfoTitle = this.item.title;
        // A null result leaves artist, album and year as empty strings, but the dialog still
        // opens.
        if (trackInfo != null) {
            this.podcast.trackInfoArtist = trackInfo.artist;
            this.podcast.trackInfoAlbum = trackInfo.album;
            this.podcast.trackInfoYear = trackInfo.year;
        }
        else {
            this.podcast.trackInfoArtist = "";
            this.podcast.trackInfoAlbum = "";
            this.podcast.trackInfoYear = "";
        }
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.description;
        this.podcast.trackInfoScrollY = 0;
        this.podcast.trackInfoShowing = true;
        // pendingAudioItem is cleared only after the fields are set, unlike ShowItemInfoRunnable,
        // which clears it before filling them.
        this.podcast.pendingAudioItem = null;
        this.podcast.showDialog(2);
    }
}
