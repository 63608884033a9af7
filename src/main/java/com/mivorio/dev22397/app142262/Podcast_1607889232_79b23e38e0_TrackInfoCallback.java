package com.mivorio.dev22397.app142262;

/**
 * Fills the activity's track fields for one item and then shows dialog 2.
 */
final class Podcast_1607889232_79b23e38e0_TrackInfoCallback implements TrackInfoCallback {
	final Podcast_1607889232_79b23e38e0 this$0;
	final AudioItem item;

	Podcast_1607889232_79b23e38e0_TrackInfoCallback(Podcast_1607889232_79b23e38e0 activity, AudioItem paramAudioItem) {
		this$0 = activity;
		item = paramAudioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		this$0.removeDialog(3);
		this$0.trackInfoTask = null;
		this$0.trackTitle = item.title;
		// A null result clears artist, album and year so values from the previous track are not
		// shown.
		if (trackInfo != null) {
			this$0.trackArtist = trackInfo.artist;
			this$0.trackAlbum = trackInfo.album;
			this$0.trackYear = trackInfo.year;
		} else {
			this$0.trackArtist = "";
			this$0.trackAlbum = "";
			this$0.trackYear = "";
		}
		this$0.trackShoutcast = "";
		this$0.trackDescription = item.description;
		// The scroll position is reset before dialog 2 is shown, so the dialog opens at the top.
		this$0.scrollPosition = 0;
		this$0.showingTrackInfo = true;
		this$0.pendingTrackInfoItem = null;
		this$0.showDialog(2);
	}
}
