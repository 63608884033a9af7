package com.mivorio.dev22397.app142262;

final class Podcast_1607888598_090f17cfce_ShowItemInfoRunnable implements Runnable {
	final Podcast_1607888598_090f17cfce this$0;
	final AudioItem val$item;

	Podcast_1607888598_090f17cfce_ShowItemInfoRunnable(Podcast_1607888598_090f17cfce podcast_1607888598_090f17cfce, AudioItem item) {
		this$0 = podcast_1607888598_090f17cfce;
		val$item = item;
	}

	@Override
	public final void run() {
		// 3 is the track info progress dialog, 2 the track info dialog
		this$0.removeDialog(3);

		this$0.pendingInfoTask = null;

		this$0.pendingTrackItem = null;

		this$0.trackInfoTitle = val$item.title;
		this$0.trackInfoArtist = "";
		this$0.trackInfoAlbum = "";
		this$0.trackInfoYear = "";
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = val$item.description;

		this$0.trackInfoScrollY = 0;

		this$0.showingTrackInfo = true;
		this$0.showDialog(2);
	}
}
