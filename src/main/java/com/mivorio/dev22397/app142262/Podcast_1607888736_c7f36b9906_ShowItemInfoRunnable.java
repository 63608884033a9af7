/*
 * Shows an item's info without a lookup result. It removes dialog 3 and clears the metadata task
 * and pending track. Only the title and description come from the item; artist, album, year and
 * shoutcast are left empty. Dialog 2 then opens.
 */
package com.mivorio.dev22397.app142262;

final class Podcast_1607888736_c7f36b9906_ShowItemInfoRunnable
implements Runnable {
    final Podcast_1607888736_c7f36b9906 owner;
    final AudioItem item;

    Podcast_1607888736_c7f36b9906_ShowItemInfoRunnable(
        Podcast_1607888736_c7f36b9906 podcast,
        AudioItem item
    ) {
        this.owner = podcast;
        this.item = item;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        // Both references are dropped before the fields are filled, so none of them is held once
        // the dialog opens.
        this.owner.metadataTask = null;
        this.owner.pendingTrack = null;
        this.owner.trackInfoTitle = this.item.title;
        this.owner.trackInfoArtist = "";
        this.owner.trackInfoAlbum = "";
        this.owner.trackInfoYear = "";
        this.owner.trackInfoShoutcast = "";
        this.owner.trackInfoDescription = this.item.description;
        this.owner.trackInfoScrollY = 0;
        this.owner.showingTrackInfo = true;
        this.owner.showDialog(2);
    }
}
