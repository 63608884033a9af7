package com.mivorio.dev22397.app142262;

final class Podcast_1607889125_60154e22d7$16 implements TrackInfoCallback {

    Podcast_1607889125_60154e22d7$16(final Podcast_1607889125_60154e22d7 owner, final AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onTrackInfo(final TrackInfo trackInfo)
    {
        // Old track fields are cleared before new ones are filled, so nothing from a previous item
        // remains.
        owner.removeDialog(3);
        Podcast_1607889125_60154e22d7.clearTrackInfo(owner);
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
        // Views are updated, then the dialog is prepared, then it is shown, so the dialog opens
        // with this item's fields.
        Podcast_1607889125_60154e22d7.updateTrackViews(owner);
        owner.showingTrackInfo = true;
        Podcast_1607889125_60154e22d7.prepareTrackDialog(owner);
        owner.showDialog(2);
    }

	 final Podcast_1607889125_60154e22d7 owner;
	 final AudioItem item;
}
