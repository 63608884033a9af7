/*
 * Handles a failed track-info lookup: removes the getting-track-info dialog, then shows the
 * unable-to-get-track-info string as a long toast; the track-info dialog is not opened.
 */
package com.mivorio.dev22397.app142262;

import android.widget.Toast;

final class Podcast_1607888158_d1b5dcad2b_TrackInfoFailedToast
implements Runnable {
    final Podcast_1607888158_d1b5dcad2b activity;

    Podcast_1607888158_d1b5dcad2b_TrackInfoFailedToast(Podcast_1607888158_d1b5dcad2b activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(Podcast_1607888158_d1b5dcad2b.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
