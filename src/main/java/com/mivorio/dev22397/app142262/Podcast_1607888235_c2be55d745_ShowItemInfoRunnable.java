/*
 * Shows an item's info in the track-info dialog without a lookup result. The getting-track-info
 * dialog is removed and the pending task and item are cleared. Only the title and description come
 * from the item; artist, album, year and shoutcast are left empty.
 */
package com.mivorio.dev22397.app142262;

// Generated code

final class Podcast_1607888235_c2be55d745_ShowItemInfoRunnable implements Runnable {
	
	final Podcast_1607888235_c2be55d745 activity;
	final AudioItem item;

	Podcast_1607888235_c2be55d745_ShowItemInfoRunnable(Podcast_1607888235_c2be55d745 podcast, AudioItem audioitem)
	{
		this.activity = podcast;
		this.item = audioitem;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(Podcast_1607888235_c2be55d745.DIALOG_GETTING_TRACK_INFO);
		activity.pendingInfoTask = null;
		activity.pendingAudioItem = null;
		activity.trackInfoTitle = item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(Podcast_1607888235_c2be55d745.DIALOG_TRACK_INFO);
	}
}
