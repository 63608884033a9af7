/*
 * Links one audio item to a metadata lookup. Errors record the returned HTML in lastBadHtml only
 * for the HTTP-status and no-connection codes; any other code is dropped without changing state.
 */
package com.mivorio.dev22397.app142262;

final class Podcast_1607888598_090f17cfce_StreamInfoListener implements MetadataTask.Listener {
	final Podcast_1607888598_090f17cfce activity;
	final AudioItem item;

	Podcast_1607888598_090f17cfce_StreamInfoListener(Podcast_1607888598_090f17cfce activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onStreamInfo(StreamInfo streamInfo) {
		// Passes the art info on for the item this listener was created for.
		activity.showTrackInfo(item, streamInfo);
	}

	@Override
	public final void onError(String html, int code)
	{
		if ((code == MetadataTask.ERROR_HTTP_STATUS) || (code == MetadataTask.ERROR_NO_CONNECTION))
		{
			activity.lastBadHtml = html;
		}
	}
}
