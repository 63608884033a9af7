/*
 * Shows an item's info without any lookup result. It removes the getting-track-info dialog and
 * drops the activity's pending task and item. It then fills only the title and description from
 * the item, leaves artist, album, year and shoutcast empty, and opens the track-info dialog.
 */
package com.mivorio.dev22397.app142262;

final class Podcast_1607888158_d1b5dcad2b_ShowItemInfoRunnable
implements Runnable {
    final AudioItem item;
    final Podcast_1607888158_d1b5dcad2b activity;

    Podcast_1607888158_d1b5dcad2b_ShowItemInfoRunnable(Podcast_1607888158_d1b5dcad2b activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(Podcast_1607888158_d1b5dcad2b.DIALOG_GETTING_TRACK_INFO);
        this.activity.trackInfoTask = null;
        // Unlike the TrackInfoCallback path, trackInfoItem is cleared here before the track fields are
        // set.
        this.activity.trackInfoItem = null;
        this.activity.trackInfoTitle = this.item.title;
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        // Zero puts the scroll back at the top for this item, before the dialog is shown.
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(Podcast_1607888158_d1b5dcad2b.DIALOG_TRACK_INFO);
    }
}
