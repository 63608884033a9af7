package com.mivorio.dev22397.app142262;

final class Podcast_1607890008_c559a4bc29_ShowItemInfoRunnable implements Runnable {

    Podcast_1607890008_c559a4bc29_ShowItemInfoRunnable(Podcast_1607890008_c559a4bc29 activity, AudioItem item)
    {
        outer = activity;
        this.item = item;
    }

    @Override
    public final void run()
    {
        // This matches the null-info path of the TrackInfoCallback, except that the view is refreshed right after
        // clearing and before showingTrackInfo is set.
        outer.removeDialog(3);
        outer.infoTask = null;
        outer.pendingItem = null;
        outer.trackInfoTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        outer.trackInfoScrollY = 0;
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }

    final Podcast_1607890008_c559a4bc29 outer;

    final AudioItem item;
}
