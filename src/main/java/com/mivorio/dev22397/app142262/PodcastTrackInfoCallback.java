/*
 * Receives a fetched TrackInfo and copies it, together with the AudioItem's title and description,
 * into the host's track-info fields. It then clears the metadata task and pending item and swaps
 * dialog 3 for dialog 2.
 */
package com.mivorio.dev22397.app142262;

final class PodcastTrackInfoCallback implements TrackInfoCallback {
	final Podcast_1607889465_c00cb86554 podcast;
	final AudioItem item;
	
	PodcastTrackInfoCallback(Podcast_1607889465_c00cb86554 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}
	@Override
	public final void onTrackInfo(TrackInfo info) {
		podcast.removeDialog(3);
		podcast.metadataTask = null;
		podcast.trackInfoTitle = item.title;
		// A null info still opens the dialog, with empty strings rather than nulls for artist,
		// album and year.
		if (info != null) {
			podcast.trackInfoArtist = info.artist;
			podcast.trackInfoAlbum = info.album;
			podcast.trackInfoYear = info.year;
		} else {
			podcast.trackInfoArtist = "";
			podcast.trackInfoAlbum = "";
			podcast.trackInfoYear = "";
		}
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.description;
		podcast.trackInfoScrollY = 0;
		podcast.showingTrackInfo = true;
		podcast.pendingItem = null;
		podcast.showDialog(2);
	}
}
