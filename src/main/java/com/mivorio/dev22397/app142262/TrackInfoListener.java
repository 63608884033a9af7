/*
 * Receives the result of a track lookup for one item and opens the owner's track details dialog.
 * Artist, album and year come from the result, while the title and description come from the item.
 */
package com.mivorio.dev22397.app142262;

final class TrackInfoListener implements TrackInfoCallback {
	final Podcast_1607889724_7428a3ca37 owner;
	final AudioItem item;
	TrackInfoListener(Podcast_1607889724_7428a3ca37 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		owner.removeDialog(Podcast_1607889724_7428a3ca37.DIALOG_ID_GET_TRACK_INFO);
		owner.trackInfoTask = null;

		owner.trackInfoTitle = item.title;
		// A null info still opens the details, with artist, album and year left empty.
		if (trackInfo != null) {
			owner.trackInfoArtist = trackInfo.artist;
			owner.trackInfoAlbum = trackInfo.album;
			owner.trackInfoYear = trackInfo.year;
		} else {
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		owner.trackInfoScrollY = 0;
		owner.showingTrackInfo = true;
		// The pending item is cleared only after every field has been filled, just before the
		// dialog is shown.
		owner.trackInfoItem = null;
		owner.showDialog(Podcast_1607889724_7428a3ca37.DIALOG_ID_TRACK_INFO);
	}
}
