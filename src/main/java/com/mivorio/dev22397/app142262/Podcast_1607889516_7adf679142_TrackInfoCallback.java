/*
 * Callback for a finished track lookup. It closes the getting-track-info dialog and drops the
 * task. It copies the item's title and description and the result's artist, album and year to the
 * owner, and opens the track-info dialog.
 */
package com.mivorio.dev22397.app142262;

final class Podcast_1607889516_7adf679142_TrackInfoCallback implements TrackInfoCallback {
	final Podcast_1607889516_7adf679142 owner;
	final AudioItem item;

	Podcast_1607889516_7adf679142_TrackInfoCallback(Podcast_1607889516_7adf679142 activity, AudioItem audioItem) {
		owner = activity;
		item = audioItem;
	}

	/**
	 * A null trackInfo leaves artist, album and year as empty strings rather than null.
	 */
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		owner.removeDialog(Podcast_1607889516_7adf679142.GETTING_TRACK_INFO_DIALOG_ID);

		owner.trackInfoTask = null;
		owner.trackTitle = item.title;
		if(trackInfo != null) {
			owner.trackArtist = trackInfo.artist;
			owner.trackAlbum = trackInfo.album;
			owner.trackYear = trackInfo.year;
		} else {
			owner.trackArtist = "";
			owner.trackAlbum = "";
			owner.trackYear = "";
		}

		owner.trackShoutcast = "";
		owner.trackDescription = item.description;
		// Offset reset so the dialog opens at the top, not where a previous item left it.
		owner.trackInfoScrollY = 0;
		owner.showingTrackInfo = true;
		owner.pendingItem = null;
		owner.showDialog(Podcast_1607889516_7adf679142.TRACK_INFO_DIALOG_ID);
	}
}
