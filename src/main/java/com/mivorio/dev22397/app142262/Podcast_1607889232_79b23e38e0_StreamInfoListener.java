/*
 * A stream-info result goes to the activity's showTrackInfo together with the item. HTTP-status
 * and no-connection errors store the returned html in the activity's lastBadHtml.
 */
package com.mivorio.dev22397.app142262;

/**
 * Download listener that routes results for one audio item back to the activity.
 */
final class Podcast_1607889232_79b23e38e0_StreamInfoListener implements MetadataTask.Listener {
	final Podcast_1607889232_79b23e38e0 activity;
	final AudioItem item;

	Podcast_1607889232_79b23e38e0_StreamInfoListener(Podcast_1607889232_79b23e38e0 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onError(String html, int code) {
		// Other error codes are ignored, so lastBadHtml keeps whatever an earlier error stored.
		if (code == MetadataTask.ERROR_HTTP_STATUS
				|| code == MetadataTask.ERROR_NO_CONNECTION) {
			activity.lastBadHtml = html;
		}
	}

	@Override
	public final void onStreamInfo(StreamInfo streamInfo) {
		activity.showTrackInfo(item, streamInfo);
	}

}
