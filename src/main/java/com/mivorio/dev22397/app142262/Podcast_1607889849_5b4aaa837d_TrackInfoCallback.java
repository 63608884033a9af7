/*
 * Callback for a finished track lookup. It removes the getting-track-info dialog and clears the
 * pending task. It fills the owner's track-info fields from the item and the result, resets the
 * scroll, clears the pending item and shows the track-info dialog.
 */
package com.mivorio.dev22397.app142262;

final class  Podcast_1607889849_5b4aaa837d_TrackInfoCallback implements TrackInfoCallback {
    final Podcast_1607889849_5b4aaa837d activity;
    final AudioItem item;
    Podcast_1607889849_5b4aaa837d_TrackInfoCallback(Podcast_1607889849_5b4aaa837d activity, AudioItem item) {
    	this.activity = activity;
    	this.item = item;
    }
    
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		activity.removeDialog(Podcast_1607889849_5b4aaa837d.DIALOG_GETTING_TRACK_INFO);
		activity.pendingTask = null;
		activity.trackInfoTitle = item.title;
		// A null result leaves artist, album and year empty rather than null; the dialog still
		// opens.
		if (trackInfo != null) {
			activity.trackInfoArtist = trackInfo.artist;
			activity.trackInfoAlbum = trackInfo.album;
			activity.trackInfoYear = trackInfo.year;
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.pendingAudioItem = null;
		activity.showDialog(Podcast_1607889849_5b4aaa837d.DIALOG_TRACK_INFO);
	}
}
