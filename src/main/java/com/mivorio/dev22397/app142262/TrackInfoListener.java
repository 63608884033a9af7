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
		owner.clearTrackInfo();

		owner.trackTitle = item.title;
		// A null info still opens the details, with artist, album and genre left empty.
		if (info != null) {
			owner.trackArtist = info.artist;
			owner.trackAlbum = info.album;
			owner.trackGenre = info.genre;
		} else {
			owner.trackArtist = "";
			owner.trackAlbum = "";
			owner.trackGenre = "";
		}
		owner.trackComment = "";
		owner.trackDescription = item.description;
		owner.refreshTrackFields();
		owner.showTrackDetails = true;
		owner.prepareTrackPlayback();
		owner.showDialog(2);
	}
}
