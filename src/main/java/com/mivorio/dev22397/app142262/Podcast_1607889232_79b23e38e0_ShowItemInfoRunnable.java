/*
 * Runnable that fills the owner's track-info fields from the audio item alone, leaving artist,
 * album, year and shoutcast empty, and swaps the getting-track-info dialog for the track-info
 * dialog.
 */
package com.mivorio.dev22397.app142262;

final class Podcast_1607889232_79b23e38e0_ShowItemInfoRunnable implements Runnable {
	final Podcast_1607889232_79b23e38e0 activity;
	final AudioItem item;

	Podcast_1607889232_79b23e38e0_ShowItemInfoRunnable(Podcast_1607889232_79b23e38e0 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(Podcast_1607889232_79b23e38e0.DIALOG_GETTING_TRACK_INFO_DIALOG);
		activity.trackInfoTask = null;
		// Unlike the track-info callback, the pending item is cleared here before the fields are set.
		activity.pendingTrackInfoItem = null;
		activity.trackTitle = item.title;
		activity.trackArtist = "";
		activity.trackAlbum = "";
		activity.trackYear = "";
		activity.trackShoutcast = "";
		activity.trackDescription = item.description;
		// Reset so the newly shown dialog starts at the top rather than at an earlier item's
		// offset.
		activity.scrollPosition = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(Podcast_1607889232_79b23e38e0.DIALOG_TRACK_INFO_DIALOG);
	}

}
