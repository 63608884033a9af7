/*
 * Runnable that clears the activity's pending track-info lookup, fills its track-info fields from
 * the captured item alone, and replaces DIALOG_GETTING_TRACK_INFO with DIALOG_TRACK_INFO.
 */
package com.mivorio.dev22397.app142262;

final class Podcast_1607889948_2050ea1c07_ShowItemInfoRunnable implements Runnable {
    final Podcast_1607889948_2050ea1c07 activity;
    final AudioItem item;

    Podcast_1607889948_2050ea1c07_ShowItemInfoRunnable(Podcast_1607889948_2050ea1c07 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // This is the fallback when no track info is available. Only the item's title and
        // description are filled in.
        this.activity.removeDialog(Podcast_1607889948_2050ea1c07.DIALOG_GETTING_TRACK_INFO);
        // Both the task and the item reference are cleared, so the activity keeps neither from the
        // lookup once this has run.
        this.activity.trackInfoTask = null;
        this.activity.trackInfoItem = null;
        this.activity.trackInfoTitle = this.item.title;
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        // Every field, including the scroll offset, is written before showDialog, so anything the
        // activity reads while preparing the dialog sees this item's values.
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(Podcast_1607889948_2050ea1c07.DIALOG_TRACK_INFO);
    }
}
