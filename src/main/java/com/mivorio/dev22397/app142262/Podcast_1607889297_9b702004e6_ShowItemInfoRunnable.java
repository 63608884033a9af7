/*
 * Runnable that closes dialog 3 and clears the metadata task and pending item. It fills the title
 * and description from the item, leaves the other fields empty, and opens dialog 2.
 */
package com.mivorio.dev22397.app142262;

final class Podcast_1607889297_9b702004e6_ShowItemInfoRunnable implements Runnable{

    final Podcast_1607889297_9b702004e6		owner;
    final AudioItem								item;
    
	Podcast_1607889297_9b702004e6_ShowItemInfoRunnable(Podcast_1607889297_9b702004e6 owner, AudioItem item){
		this.owner = owner;
		this.item  = item;
	}
	
	@Override
	public void run() {

		owner.removeDialog(3);
		owner.metadataTask = null;
                
		// We show just the basic info from the audio item.
		owner.trackInfoItem = null;
	    owner.trackInfoTitle       = item.title;
	    owner.trackInfoArtist      = "";
	    owner.trackInfoAlbum       = "";
	    owner.trackInfoYear        = "";
	    owner.trackInfoShoutcast   = "";
	    owner.trackInfoDescription = item.description;
	    // Scroll reset so dialog 2 opens at the top.
	    owner.trackInfoScrollY = 0;
	    owner.showingTrackInfo = true;
	    owner.showDialog(2);
		
	}

}
