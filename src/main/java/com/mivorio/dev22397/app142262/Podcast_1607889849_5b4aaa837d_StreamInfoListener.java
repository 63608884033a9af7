/*
 * Relays one item's MetadataTask result to the owning activity. Stream info opens
 * showTrackInfoDialog for that item.
 */
package com.mivorio.dev22397.app142262;

final class  Podcast_1607889849_5b4aaa837d_StreamInfoListener implements MetadataTask.Listener {
    final Podcast_1607889849_5b4aaa837d activity;
    final AudioItem item;
    Podcast_1607889849_5b4aaa837d_StreamInfoListener(Podcast_1607889849_5b4aaa837d activity, AudioItem item) {
    	this.activity = activity;
    	this.item = item;
    }
    
    @Override
	public final void onStreamInfo(StreamInfo streamInfo) {
    	activity.showTrackInfoDialog(item, streamInfo);
	}

	@Override
	public final void onError(String html, int code) {
		// Only HTTP-status and no-connection failures store the returned page; any other code is
		// dropped and the earlier lastBadHtml is kept.
		if (code == MetadataTask.ERROR_HTTP_STATUS || code == MetadataTask.ERROR_NO_CONNECTION) {
			activity.lastBadHtml = html;	
		}
	}
}
