/*
 * When run, dismisses the host's dialog with id 3, then shows a long toast saying the track info
 * could not be fetched.
 */
package com.mivorio.dev22397.app142262;

import android.widget.Toast;

final class PodcastTrackErrorNotifier implements Runnable {
    final Podcast_1607889465_c00cb86554 podcast;

    PodcastTrackErrorNotifier(Podcast_1607889465_c00cb86554 podcast) {
        this.podcast = podcast;
    }
    
	@Override
	public final void run() {
		podcast.removeDialog(3);
    	Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
