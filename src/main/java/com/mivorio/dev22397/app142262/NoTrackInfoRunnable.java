package com.mivorio.dev22397.app142262;

/**
 * Gives the same result as a null TrackInfo in TrackInfoResultCallback: item title and
 * description, empty other fields, then dialog 2.
 */
final class NoTrackInfoRunnable implements Runnable {
	final Podcast_1607888422_bc656e49c4 owner;
	final AudioItem item;

	NoTrackInfoRunnable(Podcast_1607888422_bc656e49c4 aowner, AudioItem aitem) {
		owner = aowner;
		item = aitem;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Podcast_1607888422_bc656e49c4.access$4700(owner);
		Podcast_1607888422_bc656e49c4.access$4900(owner);
		owner.infoTitle = item.title;
		owner.infoArtist = "";
		owner.infoAlbum = "";
		owner.infoGenre = "";
		owner.infoComment = "";
		owner.infoDescription = item.description;
		Podcast_1607888422_bc656e49c4.access$4500(owner);
		owner.trackInfoReady = true;
		owner.showDialog(2);
	}
}
