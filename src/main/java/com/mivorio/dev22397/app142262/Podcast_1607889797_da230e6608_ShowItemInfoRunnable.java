/*
 * Fallback for one item whose tags can't be read. It shows info dialog 2 with the item's title and
 * description and every other field blank.
 */
package com.mivorio.dev22397.app142262;

final class Podcast_1607889797_da230e6608_ShowItemInfoRunnable
    implements Runnable
{

    final AudioItem item;
    final Podcast_1607889797_da230e6608 owner;

    Podcast_1607889797_da230e6608_ShowItemInfoRunnable(Podcast_1607889797_da230e6608 owner, AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run()
    {
        // Shows only the item's title and description. The pending item is cleared here before
        // showingTrackInfo is set.
        owner.removeDialog(3);
        owner.trackInfoTask = null;
        owner.trackInfoItem = null;
        owner.trackInfoTitle = item.title;
        // Blanked, so no artist, album or year is left over from an earlier item.
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        // The offset restarts at 0, so the new text opens at its top.
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
