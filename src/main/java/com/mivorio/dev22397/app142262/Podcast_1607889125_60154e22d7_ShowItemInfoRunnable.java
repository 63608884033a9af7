package com.mivorio.dev22397.app142262;

final class Podcast_1607889125_60154e22d7_ShowItemInfoRunnable implements Runnable {

    Podcast_1607889125_60154e22d7_ShowItemInfoRunnable(final Podcast_1607889125_60154e22d7 owner, final AudioItem item)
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
        owner.trackInfoTask = null;
        // Here the pending item is cleared before the fields are set, and the scroll position is
        // reset before showDialog.
        owner.gettingTrackInfo = null;
        owner.trackTitle = item.title;
        owner.trackArtist = "";
        owner.trackAlbum = "";
        owner.trackYear = "";
        owner.trackShoutcast = "";
        owner.trackDescription = item.description;
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }

	 final Podcast_1607889125_60154e22d7 owner;
	 final AudioItem item;
}
