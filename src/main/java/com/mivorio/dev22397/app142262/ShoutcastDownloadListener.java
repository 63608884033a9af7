package com.mivorio.dev22397.app142262;

/**
 * Passes download results to owner. Errors only record a message and never call back.
 */
final class ShoutcastDownloadListener implements MetadataTask.Listener {
	final Podcast_1607889724_7428a3ca37 owner;
	final AudioItem item;
	
	ShoutcastDownloadListener(Podcast_1607889724_7428a3ca37 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void onStreamInfo(StreamInfo info) {
		owner.showTrackInfo(item, info);
	}

	@Override
	public final void onError(String error, int httpResponseCode) {
		// Only these two codes store the error text. All other codes are dropped.
		if (httpResponseCode == -1 || httpResponseCode == -3) {
			owner.lastBadHtml = error;
			
		}
	}

}
