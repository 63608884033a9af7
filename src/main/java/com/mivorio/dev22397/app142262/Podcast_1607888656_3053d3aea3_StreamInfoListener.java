/*
 * Connects a metadata lookup for one audio item to the activity: results are forwarded to
 * loadTrackInfoAsync with the captured item, while HTTP-status and no-connection errors store the
 * returned HTML in lastBadHtml.
 */
package com.mivorio.dev22397.app142262;

final class Podcast_1607888656_3053d3aea3_StreamInfoListener
	implements MetadataTask.Listener
{

	@Override
	public final void onStreamInfo(StreamInfo streamInfo)
	{
		// Hands the stream info for this item to the activity.
		outer.loadTrackInfoAsync(item, streamInfo);
	}
	
	@Override
	public final void onError(String html, int code)
	{
		if (code == MetadataTask.ERROR_HTTP_STATUS || code == MetadataTask.ERROR_NO_CONNECTION)
			outer.lastBadHtml = html;
	}

	Podcast_1607888656_3053d3aea3_StreamInfoListener(Podcast_1607888656_3053d3aea3 activity, AudioItem audioitem)
	{
		outer = activity;
		item = audioitem;
	}

	final Podcast_1607888656_3053d3aea3 outer;
	final AudioItem item;
}
