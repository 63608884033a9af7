package com.mivorio.dev22397.app142262;

// Generated code

final class Podcast_1607888235_c2be55d745_StreamInfoListener implements MetadataTask.Listener {
	
	final Podcast_1607888235_c2be55d745 activity;
	final AudioItem item;

	Podcast_1607888235_c2be55d745_StreamInfoListener(Podcast_1607888235_c2be55d745 podcast, AudioItem audioitem)
	{
		this.activity = podcast;
		this.item = audioitem;
	}

	@Override
	public final void onStreamInfo(StreamInfo streaminfo)
	{
		activity.fetchTrackInfo(item, streaminfo);
	}

	@Override
	public final void onError(String sError, int errorCode)
	{
		// Only error codes -3 and -1 keep the error text, in lastHtml. Other codes are ignored.
		if (errorCode == -3 || errorCode == -1)
			activity.lastHtml = sError;
	}
}
