/*
 * The dialog title always comes from the item, not the tags. A null trackInfo, meaning the track
 * couldn't be read, blanks artist, album and year. A non-null one can still pass null tags
 * through, since TrackInfo leaves missing tags null.
 */
package com.mivorio.dev22397.app142262;

/**
 * Fills the activity's track-info fields and opens dialog 2 after closing dialog 3 and clearing the
 * pending fetch.
 */
final class TrackTagsLoadedCallback implements TrackInfoCallback {

	final Podcast_1607889892_d73b8cac31 activity;
	final AudioItem item;

	TrackTagsLoadedCallback(Podcast_1607889892_d73b8cac31 activity, AudioItem item) {
		super();
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		activity.removeDialog(Podcast_1607889892_d73b8cac31.DIALOG_GETTING_TRACK_INFO);
		activity.trackInfoTask = null;
		activity.trackTitle = item.title;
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
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.pendingTrackItem = null;
		activity.showDialog(Podcast_1607889892_d73b8cac31.DIALOG_TRACK_INFO);
	}
}
