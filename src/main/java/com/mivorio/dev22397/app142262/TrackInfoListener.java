package com.mivorio.dev22397.app142262;

final class TrackInfoListener implements TrackInfoCallback {
	final Podcast_1607889724_7428a3ca37 owner;
	final AudioItem item;
	TrackInfoListener(Podcast_1607889724_7428a3ca37 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	@Override
	public final void onTrackInfo(TrackInfo info) {
		// Dialog 3 is removed before dialog 2 is shown, after the fields below are filled in.
		owner.removeDialog(3);
		owner.trackInfoTask = null;

		owner.trackInfoTitle = item.title;
		// A null info still opens the details, with artist, album and year left empty.
		if (info != null) {
			owner.trackInfoArtist = info.artist;
			owner.trackInfoAlbum = info.album;
			owner.trackInfoYear = info.year;
		} else {
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		owner.trackInfoScrollY = 0;
		owner.showingTrackInfo = true;
		owner.trackInfoItem = null;
		owner.showDialog(2);
	}
}
