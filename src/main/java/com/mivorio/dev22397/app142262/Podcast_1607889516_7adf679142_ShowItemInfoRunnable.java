package com.mivorio.dev22397.app142262;

final class Podcast_1607889516_7adf679142_ShowItemInfoRunnable implements Runnable {
	final Podcast_1607889516_7adf679142 owner;
	final AudioItem item;

	Podcast_1607889516_7adf679142_ShowItemInfoRunnable(Podcast_1607889516_7adf679142 activity, AudioItem audioItem) {
		owner = activity;
		item = audioItem;
	}

	/**
	 * This fills the same fields as the TrackInfoCallback with empty artist, album and year.
	 * Unlike that callback, it clears the pending item before the fields are set.
	 */
	@Override
	public final void run() {
		owner.removeDialog(Podcast_1607889516_7adf679142.GETTING_TRACK_INFO_DIALOG_ID);

		owner.trackInfoTask = null;
		owner.pendingItem = null;
		owner.trackTitle = item.title;
		owner.trackArtist = "";
		owner.trackAlbum = "";
		owner.trackYear = "";
		owner.trackShoutcast = "";
		owner.trackDescription = item.description;
		owner.trackInfoScrollY = 0;
		owner.showingTrackInfo = true;
		owner.showDialog(Podcast_1607889516_7adf679142.TRACK_INFO_DIALOG_ID);
	}
}
