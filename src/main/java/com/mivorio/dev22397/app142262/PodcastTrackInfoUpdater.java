package com.mivorio.dev22397.app142262;

/**
 * Shows the track info dialog with only the item's title and description; every other field is
 * blanked.
 */
final class PodcastTrackInfoUpdater implements Runnable {
	final AudioItem item;
    final Podcast_1607889465_c00cb86554 podcast;

    PodcastTrackInfoUpdater(Podcast_1607889465_c00cb86554 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }
    
	@Override
	public final void run() {
		podcast.removeDialog(3);
		podcast.metadataTask = null;
		// The pending item is cleared right after the task, before the new values and
		// showingTrackInfo are set.
		podcast.pendingItem = null;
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
