package com.mivorio.dev22397.app142262;

/**
 * Opens the same details as TrackInfoListener without fetched info, so the metadata fields are
 * blanked.
 */
final class ShowTrackDialogTask implements Runnable {
	final Podcast_1607889724_7428a3ca37 owner;
	final AudioItem item;
	ShowTrackDialogTask(Podcast_1607889724_7428a3ca37 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	@Override
	public final void run() {
		owner.removeDialog(3);
		owner.clearTrackInfo();
		owner.prepareTrackPlayback();

		owner.trackTitle = item.title;
		owner.trackArtist = "";
		owner.trackAlbum = "";
		owner.trackGenre = "";
		owner.trackComment = "";
		owner.trackDescription = item.description;
		owner.refreshTrackFields();
		owner.showTrackDetails = true;
		owner.showDialog(2);
	}
}
