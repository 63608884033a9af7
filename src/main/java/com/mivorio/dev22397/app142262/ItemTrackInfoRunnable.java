package com.mivorio.dev22397.app142262;

/**
 * This shows the item's own title and description with blank tag fields. Progress is hidden before
 * the views refresh, unlike the callback.
 */
final class ItemTrackInfoRunnable
    implements Runnable
{

    ItemTrackInfoRunnable(Podcast_1607888350_ebc166d72f podcastBrowser, AudioItem audioItem)
    {
        outer = podcastBrowser;
        item = audioItem;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Podcast_1607888350_ebc166d72f.clearTrackInfoState(outer);
        Podcast_1607888350_ebc166d72f.hideTrackInfoProgress(outer);
        outer.trackTitle = item.title;
        outer.trackArtist = "";
        outer.trackAlbum = "";
        outer.trackYear = "";
        outer.trackShoutcast = "";
        outer.trackDescription = item.description;
        Podcast_1607888350_ebc166d72f.refreshTrackInfoViews(outer);
        outer.trackInfoShowing = true;
        outer.showDialog(2);
    }

    private final Podcast_1607888350_ebc166d72f outer;
    private final AudioItem item;
}
