package com.mivorio.dev22397.app142262;

final class Podcast_1607888598_090f17cfce_StreamInfoListener implements MetadataTask.DownloadListener2 {
	final Podcast_1607888598_090f17cfce this$0;
	final AudioItem val$item;

	Podcast_1607888598_090f17cfce_StreamInfoListener(Podcast_1607888598_090f17cfce podcast_1607888598_090f17cfce, AudioItem item) {
		this$0 = podcast_1607888598_090f17cfce;
		val$item = item;
	}

	@Override
	public final void onStreamInfo(StreamInfo artInfo) {
		// Passes the art info on for the item this listener was created for.
		this$0.showTrackInfo(val$item, artInfo);
	}

	@Override
	public final void onError(String requestURI, int status)
	{
		// Only statuses -3 and -1 record the request URI; any other status is ignored.
		if ((status == -3) || (status == -1))
		{
			this$0.lastBadHtml = requestURI;
		}
	}
}
