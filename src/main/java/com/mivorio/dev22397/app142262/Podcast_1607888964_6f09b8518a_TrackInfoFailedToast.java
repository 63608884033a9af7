/*
 * Failure path for a track-info request: removes dialog 3 from the activity, then shows a long
 * toast with the unable_to_get_track_info message.
 */
package com.mivorio.dev22397.app142262;

import android.widget.Toast;

final class Podcast_1607888964_6f09b8518a_TrackInfoFailedToast implements Runnable {
    final Podcast_1607888964_6f09b8518a activity;

    Podcast_1607888964_6f09b8518a_TrackInfoFailedToast(Podcast_1607888964_6f09b8518a activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
