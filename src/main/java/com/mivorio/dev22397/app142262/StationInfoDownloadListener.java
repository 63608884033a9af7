/*
 * Relays a MetadataTask result to the activity. Station info goes to showTrackInfo for this item.
 * An HTTP status or no-connection error only stores the page text in lastBadHtml, and other error
 * codes are ignored.
 */
package com.mivorio.dev22397.app142262;

/**
 * Passes download results to the activity's track-info dialog.
 */
final class StationInfoDownloadListener implements MetadataTask.Listener {

	final Podcast_1607889892_d73b8cac31 activity;
	final AudioItem item;

	StationInfoDownloadListener(Podcast_1607889892_d73b8cac31 activity, AudioItem item) {
		super();
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onStreamInfo(StreamInfo streamInfo) {
		activity.showTrackInfo(item, streamInfo);

	}
	
	@Override
	public final void onError(String html, int code) {
		if (code == MetadataTask.ERROR_HTTP_STATUS || code == MetadataTask.ERROR_NO_CONNECTION) {
			activity.lastBadHtml = html;
		}
	}
}
