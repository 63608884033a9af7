package com.mivorio.dev22397.app142262;

// Generated code

final class Podcast_1607888235_c2be55d745_ShowItemInfoRunnable implements Runnable {
	
	final Podcast_1607888235_c2be55d745 _this_;
	final AudioItem val$item;

	Podcast_1607888235_c2be55d745_ShowItemInfoRunnable(Podcast_1607888235_c2be55d745 podcast, AudioItem audioitem)
	{
		_this_ = podcast;
		val$item = audioitem;
	}

	@Override
	public final void run()
	{
		// This is the fallback when track info is unavailable. It shows only the item's title and
		// description, with every other field blank.
		_this_.removeDialog(3);
		_this_.pendingInfoTask = null;
		_this_.pendingAudioItem = null;
		_this_.trackInfoTitle = val$item.title;
		_this_.trackInfoArtist = "";
		_this_.trackInfoAlbum = "";
		_this_.trackInfoYear = "";
		_this_.trackInfoShoutcast = "";
		_this_.trackInfoDescription = val$item.description;
		_this_.trackInfoScrollY = 0;
		_this_.showingTrackInfo = true;
		_this_.showDialog(2);
	}
}
