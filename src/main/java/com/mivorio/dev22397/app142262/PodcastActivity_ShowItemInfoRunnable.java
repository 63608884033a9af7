/*
 * A Runnable that, given a PodcastActivity and an AudioItem, closes dialog 3 and opens dialog 2
 * with the activity's track-info fields set from the item alone.
 */
package com.mivorio.dev22397.app142262;

final class PodcastActivity_ShowItemInfoRunnable implements Runnable {
    final PodcastActivity activity;
    final AudioItem item;

    PodcastActivity_ShowItemInfoRunnable(final PodcastActivity activity, final AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    /**
     * Shows the track-info dialog with only the item's title and description. Here
     * prepareTrackInfoDialog runs before the fields are filled.
     */
    @Override
    public final void run() {
        // Removing dialog 3 first means it is gone before dialog 2 appears.
        this.activity.removeDialog(3);
        this.activity.resetTrackInfo();
        this.activity.prepareTrackInfoDialog();
        this.activity.trackInfoTitle = this.item.title;
        // Artist, album, year and shoutcast get empty strings; only the title and description come
        // from the item.
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        this.activity.updateTrackInfoViews();
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
