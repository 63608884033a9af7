package com.mivorio.dev22397.app142262;

/**
 * Fills the activity's track-info fields and opens dialog 2 after closing dialog 3 and the
 * progress dialog.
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
		activity.cancelProgressDialog();
		activity.trackInfoTitle = item.title;
		if (info != null) {
			activity.trackInfoArtist = info.artist;
			activity.trackInfoAlbum = info.album;
			activity.trackInfoYear = info.year;
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		activity.showTrackInfoHeading();
		activity.showingTrackInfo = true;
		activity.startAudioControllerIfNeeded();
		activity.showDialog(2);
	}
}
