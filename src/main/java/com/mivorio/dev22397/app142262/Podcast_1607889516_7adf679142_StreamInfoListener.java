/*
 * Hands one item's MetadataTask result back to its owner. Stream info goes on with the item; only
 * HTTP-status and no-connection errors store their page in lastBadHtml, and other codes are
 * dropped.
 */
package com.mivorio.dev22397.app142262;

final class Podcast_1607889516_7adf679142_StreamInfoListener implements MetadataTask.Listener {
	final Podcast_1607889516_7adf679142 owner;
	final AudioItem item;

	Podcast_1607889516_7adf679142_StreamInfoListener(Podcast_1607889516_7adf679142 activity, AudioItem audioItem) {
		owner = activity;
		item = audioItem;
	}

	@Override
	public final void onStreamInfo(StreamInfo streamInfo) {owner.showTrackInfo(item, streamInfo);}

	@Override
	public final void onError(String html, int code) {if(code == MetadataTask.ERROR_HTTP_STATUS || code == MetadataTask.ERROR_NO_CONNECTION) {owner.lastBadHtml = html;}}
}
