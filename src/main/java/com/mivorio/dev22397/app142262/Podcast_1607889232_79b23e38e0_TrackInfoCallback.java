/*
 * Callback for a finished track lookup. It closes the getting-track-info dialog and drops the
 * task. It copies the item's title and description and the result's artist, album and year into
 * the owner, then shows the track-info dialog.
 */
package com.mivorio.dev22397.app142262;

final class Podcast_1607889232_79b23e38e0_TrackInfoCallback implements TrackInfoCallback {
	final Podcast_1607889232_79b23e38e0 activity;
	final AudioItem item;

	Podcast_1607889232_79b23e38e0_TrackInfoCallback(Podcast_1607889232_79b23e38e0 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		activity.removeDialog(Podcast_1607889232_79b23e38e0.DIALOG_GETTING_TRACK_INFO_DIALOG);
		activity.trackInfoTask = null;
		activity.trackTitle = item.title;
		// A null result still opens the dialog, with empty strings in these three fields rather
		// than null values.
		if (trackInfo != null) {
			activity.trackArtist = trackInfo.artist;
			activity.trackAlbum = trackInfo.album;
			activity.trackYear = trackInfo.year;
		} else {
			activity.trackArtist = "";
			activity.trackAlbum = "";
			activity.trackYear = "";
		}
		activity.trackShoutcast = "";
		activity.trackDescription = item.description;
		// The scroll position is reset before dialog 2 is shown, so the dialog opens at the top.
		activity.scrollPosition = 0;
		activity.showingTrackInfo = true;
		activity.pendingTrackInfoItem = null;
		activity.showDialog(Podcast_1607889232_79b23e38e0.DIALOG_TRACK_INFO_DIALOG);
	}
}
