package com.mivorio.dev22397.app142262;

/**
 * Closes dialog 3, fills the owner's info fields from the track info and the item, then shows
 * dialog 2.
 */
final class TrackInfoResultCallback implements TrackInfoListener {
	final Podcast_1607888422_bc656e49c4 owner;
	final AudioItem item;

	TrackInfoResultCallback(Podcast_1607888422_bc656e49c4 aowner, AudioItem aitem) {
		owner = aowner;
		item = aitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		owner.removeDialog(3);
		Podcast_1607888422_bc656e49c4.access$4700(owner);
		owner.infoTitle = item.title;
		
		// A null result still shows the dialog, with artist, album and genre left empty.
		if (trackInfo != null) {
			owner.infoArtist = trackInfo.artist;
			owner.infoAlbum = trackInfo.album;
			owner.infoGenre = trackInfo.genre;
		}else {
			owner.infoArtist = "";
			owner.infoAlbum = "";
			owner.infoGenre = "";
		}

		owner.infoComment = "";
		owner.infoDescription = item.description;
		Podcast_1607888422_bc656e49c4.access$4500(owner);
		owner.trackInfoReady = true;
		Podcast_1607888422_bc656e49c4.access$4900(owner);
		owner.showDialog(2);
	}
}
