/*
 * Relays metadata results for one item to the owner: stream info goes to showTrackInfo, and only
 * HTTP-status or no-connection errors store their HTML in lastBadHtml; all other errors are
 * dropped.
 */
package com.mivorio.dev22397.app142262;

final class StreamInfoListener implements MetadataTask.Listener {
	final Podcast_1607888422_bc656e49c4 owner;
	final AudioItem item;

	StreamInfoListener(Podcast_1607888422_bc656e49c4 aowner, AudioItem aitem) {
		owner = aowner;
		item = aitem;
	}

	@Override
	public final void onStreamInfo(StreamInfo streamInfo) {
		owner.showTrackInfo(item, streamInfo);
	}

	@Override
	public final void onError(String html, int code) {
		if ((code == MetadataTask.ERROR_HTTP_STATUS) || (code == MetadataTask.ERROR_NO_CONNECTION)) {
			owner.lastBadHtml = html;
		}
	}
}
