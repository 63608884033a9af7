/*
 * Runnable for a failed lookup: it drops DIALOG_GETTING_TRACK_INFO and shows a long Toast, leaving
 * every track-info field untouched.
 */
package com.mivorio.dev22397.app142262;

import android.widget.Toast;

final class Podcast_1607889948_2050ea1c07_TrackInfoFailedToast implements Runnable {
    final Podcast_1607889948_2050ea1c07 activity;

    Podcast_1607889948_2050ea1c07_TrackInfoFailedToast(Podcast_1607889948_2050ea1c07 activity) {
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.removeDialog(Podcast_1607889948_2050ea1c07.DIALOG_GETTING_TRACK_INFO);
        // Toast.makeText needs a thread with a Looper, so run() must execute on one, such as the
        // UI thread.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
