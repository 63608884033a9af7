package com.mivorio.dev22397.app142262;

/**
 * This shows the item's own title and description with blank tag fields. The item is cleared before
 * the fields are filled, unlike the callback.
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
        outer.removeDialog(Podcast_1607888350_ebc166d72f.DIALOG_GETTING_TRACK_INFO);
        outer.trackInfoTask = null;
        outer.trackInfoItem = null;
        outer.trackInfoTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        outer.infoScrollY = 0;
        outer.showingTrackInfo = true;
        outer.showDialog(Podcast_1607888350_ebc166d72f.DIALOG_TRACK_INFO);
    }

    private final Podcast_1607888350_ebc166d72f outer;
    private final AudioItem item;
}
