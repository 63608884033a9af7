/*
 * Handles a finished track-info lookup for one AudioItem. It closes the progress dialog, drops the
 * pending task, fills the browser's shared track-info fields and then opens the track-info dialog.
 * Tag fields come from the TrackInfo when one arrives and are blank when it is null. Title and
 * description always come from the item, and the Shoutcast field is always blank.
 */
package com.mivorio.dev22397.app142262;

final class ItemTrackInfoCallback
    implements TrackInfoCallback
{

    ItemTrackInfoCallback(Podcast_1607888350_ebc166d72f podcastBrowser, AudioItem audioItem)
    {
        outer = podcastBrowser;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        outer.removeDialog(Podcast_1607888350_ebc166d72f.DIALOG_GETTING_TRACK_INFO);
        outer.trackInfoTask = null;
        outer.trackInfoTitle = item.title;
        // A null TrackInfo blanks the tag fields, so values shown for an earlier item cannot carry
        // over into this dialog.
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
        // The scroll position is reset before showDialog so the dialog opens at the top.
        outer.infoScrollY = 0;
        outer.showingTrackInfo = true;
        outer.trackInfoItem = null;
        outer.showDialog(Podcast_1607888350_ebc166d72f.DIALOG_TRACK_INFO);
    }

    private final Podcast_1607888350_ebc166d72f outer;
    private final AudioItem item;
}
