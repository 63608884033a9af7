/*
 * Shows an item's info without a lookup result. It removes dialog 3 and drops the pending task and
 * item. It then fills only the title and description from the item, blanks the other fields,
 * resets the scroll and opens dialog 2.
 */
package com.mivorio.dev22397.app142262;

final
class Podcast_1607888793_6b119f5446_ShowItemInfoRunnable implements Runnable {
    final Podcast_1607888793_6b119f5446 podcast;
    final AudioItem item;

    Podcast_1607888793_6b119f5446_ShowItemInfoRunnable(Podcast_1607888793_6b119f5446 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void run() {
        podcast.removeDialog(3);
        podcast.trackInfoTask = null;
        // Both references are dropped before the fields are filled.
        podcast.trackInfoItem = null;
        podcast.trackInfoTitle = item.title;
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.description;
        podcast.trackInfoScrollY = 0;
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
    }
}
