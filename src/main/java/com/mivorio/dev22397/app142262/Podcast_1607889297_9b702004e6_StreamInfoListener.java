package com.mivorio.dev22397.app142262;

/**
 * Listener for one owner and item; stream info is passed on together with that item.
 */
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
	public void onError(String html, int wait) {
		
		// The page is only kept for codes -3 and -1.
		if ((wait == -3) || 			
			(wait == -1)){
			// Other codes leave the last kept page unchanged.
			owner.lastBadHtml = html;
		}				
	}
	
}
