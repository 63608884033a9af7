/*
 * Runnable that removes the owner's dialog 3 and then shows the unable_to_get_track_info message
 * in a long toast.
 */
package com.mivorio.dev22397.app142262;

import android.widget.Toast;

final class Podcast_1607889297_9b702004e6_TrackInfoFailedToast implements Runnable{

    final Podcast_1607889297_9b702004e6		owner;
    
	Podcast_1607889297_9b702004e6_TrackInfoFailedToast(Podcast_1607889297_9b702004e6 owner){
		this.owner = owner;
	}
	
	@Override
	public void run() {
		
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		
	}

}
