/*
 * Takes a track lookup result for one item and shows it in the owner's track-info dialog. The
 * pending-search dialog is removed and the task and pending item are cleared. Title and
 * description come from the item, artist, album and year from the result, and the scroll position
 * is reset.
 */
package com.mivorio.dev22397.app142262;

final class TrackInfoResultCallback implements TrackInfoCallback {
	final Podcast_1607888422_bc656e49c4 owner;
	final AudioItem item;

	TrackInfoResultCallback(Podcast_1607888422_bc656e49c4 aowner, AudioItem aitem) {
		owner = aowner;
		item = aitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		owner.removeDialog(Podcast_1607888422_bc656e49c4.DIALOG_TRACK_SEARCH_PENDING);
		owner.trackInfoTask = null;
		owner.trackInfoTitle = item.title;
		
		// A null result still shows the dialog, with artist, album and year left empty.
		if (trackInfo != null) {
			owner.trackInfoArtist = trackInfo.artist;
			owner.trackInfoAlbum = trackInfo.album;
			owner.trackInfoYear = trackInfo.year;
		}else {
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}

		// The shoutcast field is always left blank on this path.
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		owner.trackInfoScrollY = 0;
		owner.showingTrackInfo = true;
		owner.gettingTrackItem = null;
		owner.showDialog(Podcast_1607888422_bc656e49c4.DIALOG_TRACK_INFO);
	}
}
