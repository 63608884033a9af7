/*
 * Opens the track-info dialog for an audio item without looked-up details: title and description
 * come from the item, artist, album, year and shoutcast are blanked, and scroll resets to the top.
 */
package com.mivorio.dev22397.app142262;

final class Podcast_1607888598_090f17cfce_ShowItemInfoRunnable implements Runnable {
	final Podcast_1607888598_090f17cfce activity;
	final AudioItem item;

	Podcast_1607888598_090f17cfce_ShowItemInfoRunnable(Podcast_1607888598_090f17cfce activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(Podcast_1607888598_090f17cfce.DIALOG_GETTING_TRACK_INFO);

		activity.pendingInfoTask = null;

		// Cleared before the fields, unlike the callback, which clears it just before showDialog.
		activity.pendingTrackItem = null;

		activity.trackInfoTitle = item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;

		activity.trackInfoScrollY = 0;

		activity.showingTrackInfo = true;
		activity.showDialog(Podcast_1607888598_090f17cfce.DIALOG_TRACK_INFO);
	}
}
