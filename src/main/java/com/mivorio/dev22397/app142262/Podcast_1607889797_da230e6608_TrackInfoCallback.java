/*
 * Callback for a finished track lookup. It removes dialog 3 and clears the task. It fills the
 * owner's fields from the item's title and description and the result's artist, album and year,
 * then opens dialog 2.
 */
package com.mivorio.dev22397.app142262;

final class Podcast_1607889797_da230e6608_TrackInfoCallback implements TrackInfoCallback
{

    final AudioItem item;
    final Podcast_1607889797_da230e6608 owner;

    Podcast_1607889797_da230e6608_TrackInfoCallback(Podcast_1607889797_da230e6608 owner, AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        owner.removeDialog(3);
        owner.trackInfoTask = null;
        owner.trackInfoTitle = item.title;
        // A null result leaves artist, album and year as empty strings, and the dialog still
        // opens.
        if (trackInfo != null)
        {
            owner.trackInfoArtist = trackInfo.artist;
            owner.trackInfoAlbum = trackInfo.album;
            owner.trackInfoYear = trackInfo.year;
        } else
        {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        // Zero so the dialog starts scrolled to the top.
        owner.trackInfoScrollY = 0;
        // Set before the pending item is cleared.
        owner.showingTrackInfo = true;
        owner.trackInfoItem = null;
        owner.showDialog(2);
    }
}
