package com.mivorio.dev22397.app142262;

final class Podcast_1607889125_60154e22d7$17 implements Runnable {

    Podcast_1607889125_60154e22d7$17(final Podcast_1607889125_60154e22d7 owner, final AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void run()
    {
        // This path fills only the title and description from the item. Every other track field is
        // blank.
        owner.removeDialog(3);
        Podcast_1607889125_60154e22d7.clearTrackInfo(owner);
        // Here the dialog is prepared before the fields are set. updateTrackViews then refreshes
        // the views before showDialog.
        Podcast_1607889125_60154e22d7.prepareTrackDialog(owner);
        owner.trackTitle = item.title;
        owner.trackArtist = "";
        owner.trackAlbum = "";
        owner.trackYear = "";
        owner.trackShoutcast = "";
        owner.trackDescription = item.description;
        Podcast_1607889125_60154e22d7.updateTrackViews(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }

	 final Podcast_1607889125_60154e22d7 owner;
	 final AudioItem item;
}
