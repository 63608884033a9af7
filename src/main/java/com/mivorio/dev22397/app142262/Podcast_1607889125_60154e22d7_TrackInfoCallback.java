package com.mivorio.dev22397.app142262;

final class Podcast_1607889125_60154e22d7_TrackInfoCallback implements TrackInfoCallback {

    Podcast_1607889125_60154e22d7_TrackInfoCallback(final Podcast_1607889125_60154e22d7 owner, final AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onTrackInfo(final TrackInfo trackInfo)
    {
        // The finished task is dropped, then every track field is filled, so nothing from a
        // previous item remains.
        owner.removeDialog(3);
        owner.trackInfoTask = null;
        owner.trackTitle = item.title;

        // With no track info, artist, album and year are set to empty strings rather than left
        // unset.
        if (trackInfo != null)
        {
            owner.trackArtist = trackInfo.artist;
            owner.trackAlbum = trackInfo.album;
            owner.trackYear = trackInfo.year;
        }
        else
        {
            owner.trackArtist = "";
            owner.trackAlbum = "";
            owner.trackYear = "";
        }

        owner.trackShoutcast = "";
        owner.trackDescription = item.description;
        // The scroll position is reset, then the pending item is cleared, then the dialog is
        // shown, so the dialog opens at the top with this item's fields.
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.gettingTrackInfo = null;
        owner.showDialog(2);
    }

	 final Podcast_1607889125_60154e22d7 owner;
	 final AudioItem item;
}
