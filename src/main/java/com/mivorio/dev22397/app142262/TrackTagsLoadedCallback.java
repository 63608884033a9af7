package com.mivorio.dev22397.app142262;

/**
 * Fills the activity's track-info fields and opens dialog 2 after closing dialog 3 and clearing the
 * pending fetch.
 */
final class TrackTagsLoadedCallback implements TrackInfoCallback {

	final Podcast_1607889892_d73b8cac31 activity;
	final AudioItem item;

	TrackTagsLoadedCallback(Podcast_1607889892_d73b8cac31 podcasts_1607889892_d73b8cac31, AudioItem audioitem) {
		super();
		activity = podcasts_1607889892_d73b8cac31;
		item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		activity.removeDialog(3);
		activity.trackInfoTask = null;
		activity.trackTitle = item.title;
		if (info != null) {
			activity.trackArtist = info.artist;
			activity.trackAlbum = info.album;
			activity.trackYear = info.year;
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
		activity.showDialog(2);
	}
}
