/*
 * Passes the results of a metadata fetch for one audio item back to the owning activity, which
 * shows the stream info as that item's track details.
 */
package com.mivorio.dev22397.app142262;

final class ShoutcastDownloadListener implements MetadataTask.Listener {
	final Podcast_1607889724_7428a3ca37 owner;
	final AudioItem item;
	
	ShoutcastDownloadListener(Podcast_1607889724_7428a3ca37 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void onStreamInfo(StreamInfo streamInfo) {
		owner.showTrackInfo(item, streamInfo);
	}

	@Override
	public final void onError(String html, int code) {
		// Only connection and HTTP status errors keep the returned HTML on the owner; other error
		// codes are ignored.
		if (code == MetadataTask.ERROR_NO_CONNECTION || code == MetadataTask.ERROR_HTTP_STATUS) {
			owner.lastBadHtml = html;
			
		}
	}

}
