package com.mivorio.dev22397.app142262;

/**
 * Shows dialog 2 for the item with no track metadata. Artist, album, year and shoutcast are always
 * cleared.
 */
final class Podcast_1607889232_79b23e38e0_ShowItemInfoRunnable implements Runnable {
	final Podcast_1607889232_79b23e38e0 this$0;
	final AudioItem item;

	Podcast_1607889232_79b23e38e0_ShowItemInfoRunnable(Podcast_1607889232_79b23e38e0 activity, AudioItem paramAudioItem) {
		this$0 = activity;
		item = paramAudioItem;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		this$0.trackInfoTask = null;
		// Unlike the track-info callback, the pending item is cleared here before the fields are set.
		this$0.pendingTrackInfoItem = null;
		this$0.trackTitle = item.title;
		this$0.trackArtist = "";
		this$0.trackAlbum = "";
		this$0.trackYear = "";
		this$0.trackShoutcast = "";
		this$0.trackDescription = item.description;
		this$0.scrollPosition = 0;
		this$0.showingTrackInfo = true;
		this$0.showDialog(2);
	}

}
