package com.mivorio.dev22397.app142262;

/**
 * Download listener that routes results for one audio item back to the activity.
 */
final class Podcast_1607889232_79b23e38e0_StreamInfoListener implements MetadataTask.Listener {
	final Podcast_1607889232_79b23e38e0 activity;
	final AudioItem item;

	Podcast_1607889232_79b23e38e0_StreamInfoListener(Podcast_1607889232_79b23e38e0 activity, AudioItem paramAudioItem) {
		this.activity = activity;
		item = paramAudioItem;
	}

	@Override
	public final void onError(String html, int result) {
		// Only results -3 and -1 keep the returned html on the activity. Other failure codes are
		// dropped here.
		if (result == -3
				|| result == -1) {
			activity.lastBadHtml = html;
		}
	}

	@Override
	public final void onStreamInfo(StreamInfo streamInfo) {
		activity.showTrackInfo(item, streamInfo);
	}

}
