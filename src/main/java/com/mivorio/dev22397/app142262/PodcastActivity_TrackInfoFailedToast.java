/*
 * Runnable that removes dialog 3 from the activity and then shows a long toast saying the track
 * info could not be fetched.
 */
package com.mivorio.dev22397.app142262;

import android.widget.Toast;

final class PodcastActivity_TrackInfoFailedToast implements Runnable {
    final PodcastActivity activity;

    PodcastActivity_TrackInfoFailedToast(final PodcastActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
