/*
 * Runnable that shows an item's basic info without lookup data. It removes the getting-track-info
 * dialog and clears the pending task and item. It fills the title and description from the item,
 * leaves the other fields empty, and shows the track-info dialog.
 */
package com.mivorio.dev22397.app142262;

final class Podcast_1607889849_5b4aaa837d_ShowItemInfoRunnable implements Runnable {
final Podcast_1607889849_5b4aaa837d activity;
final AudioItem item;
Podcast_1607889849_5b4aaa837d_ShowItemInfoRunnable(Podcast_1607889849_5b4aaa837d activity, AudioItem item) {
	this.activity = activity;
	this.item = item;
}

@Override
public final void run() {
	activity.removeDialog(Podcast_1607889849_5b4aaa837d.DIALOG_GETTING_TRACK_INFO);
	activity.pendingTask = null;
	activity.pendingAudioItem = null;
	activity.trackInfoTitle = item.title;
	activity.trackInfoArtist = "";
	activity.trackInfoAlbum = "";
	activity.trackInfoYear = "";
	activity.trackInfoShoutcast = "";
	activity.trackInfoDescription = item.description;
	activity.trackInfoScrollY = 0;
	activity.showingTrackInfo = true;
	activity.showDialog(Podcast_1607889849_5b4aaa837d.DIALOG_TRACK_INFO);
}
}
