package com.mivorio.dev22397.app142262;

/**
 * Fallback that shows only the item's title and description in dialog 2, with the other track-info
 * fields cleared.
 */
final class Podcast_1607889297_9b702004e6$17 implements Runnable{

    final Podcast_1607889297_9b702004e6		owner;
    final AudioItem								item;
    
	Podcast_1607889297_9b702004e6$17(Podcast_1607889297_9b702004e6 owner, AudioItem item){
		this.owner = owner;
		this.item  = item;
	}
	
	@Override
	public void run() {

		owner.removeDialog(3);
		Podcast_1607889297_9b702004e6.access$4700(owner);
                
		// We show just the basic info from the audio item.
		Podcast_1607889297_9b702004e6.access$4900(owner);
	    owner.trackInfoTitle       = item.title;
	    owner.trackInfoArtist      = "";
	    owner.trackInfoAlbum       = "";
	    owner.trackInfoYear        = "";
	    owner.trackInfoShoutcast   = "";
	    owner.trackInfoDescription = item.description;
	    Podcast_1607889297_9b702004e6.access$4500(owner);
	    owner.showingTrackInfo = true;
	    owner.showDialog(2);
		
	}

}
