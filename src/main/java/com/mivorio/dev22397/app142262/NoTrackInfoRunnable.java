/*
 * Closes the pending track-search dialog and opens the track-info dialog on the owner, filled only
 * from the item's title and description with every other field blank, after clearing the owner's
 * in-flight task and pending item.
 */
package com.mivorio.dev22397.app142262;

final class NoTrackInfoRunnable implements Runnable {
	final Podcast_1607888422_bc656e49c4 owner;
	final AudioItem item;

	NoTrackInfoRunnable(Podcast_1607888422_bc656e49c4 aowner, AudioItem aitem) {
		owner = aowner;
		item = aitem;
	}

	@Override
	public final void run() {
		owner.removeDialog(Podcast_1607888422_bc656e49c4.DIALOG_TRACK_SEARCH_PENDING);
		owner.trackInfoTask = null;
		owner.gettingTrackItem = null;
		owner.trackInfoTitle = item.title;
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		owner.trackInfoScrollY = 0;
		owner.showingTrackInfo = true;
		owner.showDialog(Podcast_1607888422_bc656e49c4.DIALOG_TRACK_INFO);
	}
}
