/*
 * Runnable that clears trackInfoTask and trackInfoItem on the owner. It fills the track-info
 * fields from the item's title and description, blanks the other metadata, and replaces dialog 3
 * with dialog 2.
 */
package com.mivorio.dev22397.app142262;

final class Podcast_1607890257_004ad12076_ShowItemInfoRunnable implements Runnable {
    final Podcast_1607890257_004ad12076 owner;
    final AudioItem item;

    Podcast_1607890257_004ad12076_ShowItemInfoRunnable(final Podcast_1607890257_004ad12076 owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        this.owner.trackInfoTask = null;
        this.owner.trackInfoItem = null;
        this.owner.trackInfoTitle = this.item.title;
        this.owner.trackInfoArtist = "";
        this.owner.trackInfoAlbum = "";
        this.owner.trackInfoYear = "";
        this.owner.trackInfoShoutcast = "";
        this.owner.trackInfoDescription = this.item.description;
        // All fields, the scroll offset included, are set before showDialog(2), so nothing from an
        // earlier item remains when the dialog appears.
        this.owner.trackInfoScrollY = 0;
        this.owner.showingTrackInfo = true;
        this.owner.showDialog(2);
    }
}
