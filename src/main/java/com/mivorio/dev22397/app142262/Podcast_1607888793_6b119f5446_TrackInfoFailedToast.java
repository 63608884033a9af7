/*
 * Run when track info cannot be fetched. It removes dialog 3 from the activity, then shows a long
 * toast with the unable-to-get-track-info message.
 */
package com.mivorio.dev22397.app142262;

import android.widget.Toast;

final
class Podcast_1607888793_6b119f5446_TrackInfoFailedToast implements Runnable {
    final Podcast_1607888793_6b119f5446 podcast;

    Podcast_1607888793_6b119f5446_TrackInfoFailedToast(Podcast_1607888793_6b119f5446 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        podcast.removeDialog(3);
        Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
