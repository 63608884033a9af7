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

	/**
	 * Only codes -3 and -1 store the message on the owner; all other codes are ignored.
	 */
	@Override
	public final void onError(String message, int code) {if(code == -3 || code == -1) {owner.lastBadHtml = message;}}
}
