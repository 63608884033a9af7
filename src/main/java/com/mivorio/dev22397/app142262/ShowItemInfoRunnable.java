/*
 * Swaps the getting-track-info progress dialog for the track info dialog, filling the activity's
 * track fields from the item's title and description only.
 */
package com.mivorio.dev22397.app142262;

final class ShowItemInfoRunnable implements Runnable {

	final Podcast_1607889892_d73b8cac31 activity;
	final AudioItem item;

	ShowItemInfoRunnable(Podcast_1607889892_d73b8cac31 activity, AudioItem item) {
		super();
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(Podcast_1607889892_d73b8cac31.DIALOG_GETTING_TRACK_INFO);
		activity.trackInfoTask = null;
		activity.pendingTrackItem = null;
		activity.trackTitle = item.title;
		// Fields the item does not supply are blanked, so values from a previously shown track do
		// not carry over.
		activity.trackArtist = "";
		activity.trackAlbum = "";
		activity.trackYear = "";
		activity.trackShoutcast = "";
		activity.trackDescription = item.description;
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(Podcast_1607889892_d73b8cac31.DIALOG_TRACK_INFO);
	}
}
