/*
 * Routes a metadata lookup result for the audio item captured at construction to the activity's
 * fetchTrackInfo, and on an HTTP-status or no-connection error keeps the returned HTML in
 * lastHtml.
 */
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
	public final void onStreamInfo(StreamInfo streamInfo)
	{
		activity.fetchTrackInfo(item, streamInfo);
	}

	@Override
	public final void onError(String html, int code)
	{
		if (code == MetadataTask.ERROR_HTTP_STATUS || code == MetadataTask.ERROR_NO_CONNECTION)
			activity.lastHtml = html;
	}
}
