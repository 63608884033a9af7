package com.mivorio.dev22397.app142262;

/**
 * This fills the track-info fields for one item from the loaded tag data, then shows dialog 2.
 */
final class ItemTrackInfoCallback
    implements TrackInfoCallback
{

    ItemTrackInfoCallback(Podcast_1607888350_ebc166d72f podcastBrowser, AudioItem audioItem)
    {
        outer = podcastBrowser;
        item = audioItem;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackInfo)
    {
        outer.removeDialog(3);
        Podcast_1607888350_ebc166d72f.clearTrackInfoState(outer);
        outer.trackTitle = item.title;
        // A null trackInfo blanks artist, album and year so that no values from a previous track
        // remain.
        if(trackInfo != null)
        {
            outer.trackArtist = trackInfo.artist;
            outer.trackAlbum = trackInfo.album;
            outer.trackYear = trackInfo.year;
        } else
        {
            outer.trackArtist = "";
            outer.trackAlbum = "";
            outer.trackYear = "";
        }
        outer.trackShoutcast = "";
        outer.trackDescription = item.description;
        // The views are refreshed before showDialog so the dialog opens with the new fields.
        Podcast_1607888350_ebc166d72f.refreshTrackInfoViews(outer);
        outer.trackInfoShowing = true;
        Podcast_1607888350_ebc166d72f.hideTrackInfoProgress(outer);
        outer.showDialog(2);
    }

    private final Podcast_1607888350_ebc166d72f outer;
    private final AudioItem item;
}
