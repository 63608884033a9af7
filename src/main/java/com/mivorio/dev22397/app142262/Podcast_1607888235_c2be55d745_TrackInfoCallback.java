package com.mivorio.dev22397.app142262;

// Generated code

final class Podcast_1607888235_c2be55d745_TrackInfoCallback implements TrackInfoCallback {
	
	final Podcast_1607888235_c2be55d745 _this_;
	final AudioItem val$item;

	Podcast_1607888235_c2be55d745_TrackInfoCallback(Podcast_1607888235_c2be55d745 podcast, AudioItem audioitem)
	{
		_this_ = podcast;
		val$item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo)
	{
		_this_.removeDialog(3);
		_this_.pendingInfoTask = null;
		_this_.trackInfoTitle = val$item.title;
		if (trackinfo != null)
		{
			_this_.trackInfoArtist = trackinfo.artist;
			_this_.trackInfoAlbum = trackinfo.album;
			_this_.trackInfoYear = trackinfo.year;
		} else
		{
			// With no track info, these fields are blanked so values from a previously shown item
			// do not carry over.
			_this_.trackInfoArtist = "";
			_this_.trackInfoAlbum = "";
			_this_.trackInfoYear = "";
		}
		_this_.trackInfoShoutcast = "";
		_this_.trackInfoDescription = val$item.description;
		_this_.trackInfoScrollY = 0;
		_this_.showingTrackInfo = true;
		_this_.pendingAudioItem = null;
		// Dialog 3 was removed first, so only dialog 2 ends up showing the details.
		_this_.showDialog(2);
	}
}
