/*
 * Callback for a finished track lookup. It closes dialog 3 and drops the metadata task, then fills
 * the owner's track-info fields from the item and the result. It clears the pending item and opens
 * dialog 2.
 */
package com.mivorio.dev22397.app142262;

final class Podcast_1607889297_9b702004e6_TrackInfoCallback implements TrackInfoCallback{

    final Podcast_1607889297_9b702004e6		owner;
    final AudioItem								item;
    
	Podcast_1607889297_9b702004e6_TrackInfoCallback(Podcast_1607889297_9b702004e6 owner, AudioItem item){
		this.owner = owner;
		this.item  = item;
	}
	
	@Override
	public void onTrackInfo(TrackInfo trackInfo) {

		owner.removeDialog(3);
		owner.metadataTask = null;
		
		owner.trackInfoTitle = item.title;
		// With no result, artist, album and year become empty strings, so no null reaches the
		// owner.
		if (null == trackInfo){
		    owner.trackInfoArtist = "";
		    owner.trackInfoAlbum  = "";
		    owner.trackInfoYear   = "";
		}else{
		    owner.trackInfoArtist = trackInfo.artist;
		    owner.trackInfoAlbum  = trackInfo.album;
		    owner.trackInfoYear   = trackInfo.year;
		}
		owner.trackInfoShoutcast = "";
	    owner.trackInfoDescription = item.description;
	    owner.trackInfoScrollY = 0;
	    owner.showingTrackInfo = true;
	    owner.trackInfoItem = null;
	    owner.showDialog(2);
	
	}

	
}
