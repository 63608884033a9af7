/*
 * Fills the screen's track-info fields for one item from the tags AssetInfoTask or UrlInfoTask
 * read, then removes dialog 3 and opens dialog 2 to show them.
 */
package com.mivorio.dev22397.app142262;

final class Podcast_1607890008_c559a4bc29_TrackInfoCallback implements TrackInfoCallback {

    Podcast_1607890008_c559a4bc29_TrackInfoCallback(Podcast_1607890008_c559a4bc29 activity, AudioItem item)
    {
        outer = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        outer.removeDialog(3);
        outer.infoTask = null;
        outer.trackInfoTitle = item.title;
        // A null result still opens the dialog, with blank artist, album and year; the title and
        // description always come from the item, not from the tags.
        if(trackInfo != null)
        {
            outer.trackInfoArtist = trackInfo.artist;
            outer.trackInfoAlbum = trackInfo.album;
            outer.trackInfoYear = trackInfo.year;
        } else
        {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
        }
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        // Each new dialog starts scrolled to the top.
        outer.trackInfoScrollY = 0;
        outer.showingTrackInfo = true;
        outer.pendingItem = null;
        outer.showDialog(2);
    }

    final Podcast_1607890008_c559a4bc29 outer;

    final AudioItem item;
}
