package com.mivorio.dev22397.app142262;

final class StreamInfoListener implements MetadataTask.Listener {
	final Podcast_1607888422_bc656e49c4 owner;
	final AudioItem item;

	StreamInfoListener(Podcast_1607888422_bc656e49c4 aowner, AudioItem aitem) {
		owner = aowner;
		item = aitem;
	}

	@Override
	public final void onStreamInfo(StreamInfo info) {
		owner.showTrackInfo(item, info);
	}

	@Override
	public final void onError(String msg, int responseCode) {
		// Only response codes -3 and -1 are recorded on the owner. All other codes are ignored.
		if ((responseCode == -3) || (responseCode == -1)) {
			owner.lastBadHtml = msg;
		}
	}
}
