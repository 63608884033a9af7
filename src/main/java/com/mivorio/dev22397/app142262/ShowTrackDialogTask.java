/*
 * Runnable that closes the progress dialog and opens the track details dialog using only the
 * item's own title and description. It clears the pending lookup and leaves the artist, album,
 * year and stream fields empty.
 */
package com.mivorio.dev22397.app142262;

final class ShowTrackDialogTask implements Runnable {
	final Podcast_1607889724_7428a3ca37 owner;
	final AudioItem item;
	ShowTrackDialogTask(Podcast_1607889724_7428a3ca37 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	@Override
	public final void run() {
		owner.removeDialog(Podcast_1607889724_7428a3ca37.DIALOG_ID_GET_TRACK_INFO);
		owner.trackInfoTask = null;
		owner.trackInfoItem = null;

		owner.trackInfoTitle = item.title;
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		owner.trackInfoScrollY = 0;
		owner.showingTrackInfo = true;
		owner.showDialog(Podcast_1607889724_7428a3ca37.DIALOG_ID_TRACK_INFO);
	}
}
