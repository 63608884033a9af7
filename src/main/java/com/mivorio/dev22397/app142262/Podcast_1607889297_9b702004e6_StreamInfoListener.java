/*
 * Listener of a MetadataTask for one item: stream info is handed, with that item, to the owner's
 * showTrackInfo.
 */
package com.mivorio.dev22397.app142262;

final class Podcast_1607889297_9b702004e6_StreamInfoListener implements MetadataTask.Listener{

    final Podcast_1607889297_9b702004e6		owner;
    final AudioItem								item;

	Podcast_1607889297_9b702004e6_StreamInfoListener(Podcast_1607889297_9b702004e6 owner, AudioItem item){
		this.owner = owner;
		this.item  = item;
	}
	
	@Override
	public void onStreamInfo(StreamInfo streamInfo) {
		owner.showTrackInfo(item, streamInfo);
	}

	@Override
	public void onError(String html, int code) {
		
		// Only HTTP-status and no-connection errors store the html on the owner; any other code is
		// ignored.
		if ((code == MetadataTask.ERROR_HTTP_STATUS) || 			
			(code == MetadataTask.ERROR_NO_CONNECTION)){
			owner.lastBadHtml = html;
		}				
	}
	
}
