/*
 * Run when track info cannot be obtained. It removes dialog 3 from the activity first, then shows
 * a long toast with the unable-to-get-track-info message.
 */
package com.mivorio.dev22397.app142262;

import android.widget.Toast;

final class Podcast_1607888292_91cafdc493_TrackInfoFailedToast implements Runnable
{
    final Podcast_1607888292_91cafdc493 podcast;
    
    Podcast_1607888292_91cafdc493_TrackInfoFailedToast(final Podcast_1607888292_91cafdc493 podcast) {
        this.podcast = podcast;
    }
    
    @Override
    public final void run() {
        this.podcast.removeDialog(3);
        Toast.makeText(this.podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
