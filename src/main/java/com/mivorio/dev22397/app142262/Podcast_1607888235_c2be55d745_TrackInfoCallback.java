/*
 * Applies a finished track-info lookup for one item to the activity and opens the track-info
 * dialog. The getting-track-info dialog is removed and the pending task is cleared first.
 */
package com.mivorio.dev22397.app142262;

// Generated code

final class Podcast_1607888235_c2be55d745_TrackInfoCallback implements TrackInfoCallback {
	
	final Podcast_1607888235_c2be55d745 activity;
	final AudioItem item;

	Podcast_1607888235_c2be55d745_TrackInfoCallback(Podcast_1607888235_c2be55d745 podcast, AudioItem audioitem)
	{
		this.activity = podcast;
		this.item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		activity.removeDialog(Podcast_1607888235_c2be55d745.DIALOG_GETTING_TRACK_INFO);
		activity.pendingInfoTask = null;
		activity.trackInfoTitle = item.title;
		// On a null result the dialog still opens, with artist, album and year as empty strings.
		if (trackInfo != null)
		{
			activity.trackInfoArtist = trackInfo.artist;
			activity.trackInfoAlbum = trackInfo.album;
			activity.trackInfoYear = trackInfo.year;
		} else
		{
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		// The pending item is cleared only after every field is set, just before showDialog.
		activity.pendingAudioItem = null;
		activity.showDialog(Podcast_1607888235_c2be55d745.DIALOG_TRACK_INFO);
	}
}
