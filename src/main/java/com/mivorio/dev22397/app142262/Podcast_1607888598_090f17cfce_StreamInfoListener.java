package com.mivorio.dev22397.app142262;

final class Podcast_1607888598_090f17cfce_StreamInfoListener implements MetadataTask.Listener {
	final Podcast_1607888598_090f17cfce activity;
	final AudioItem item;

	Podcast_1607888598_090f17cfce_StreamInfoListener(Podcast_1607888598_090f17cfce activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onStreamInfo(StreamInfo artInfo) {
		// Passes the art info on for the item this listener was created for.
		activity.showTrackInfo(item, artInfo);
	}

	@Override
	public final void onError(String requestURI, int status)
	{
		// Only statuses -3 and -1 record the request URI; any other status is ignored.
		if ((status == -3) || (status == -1))
		{
			activity.lastBadHtml = requestURI;
		}
	}
}
