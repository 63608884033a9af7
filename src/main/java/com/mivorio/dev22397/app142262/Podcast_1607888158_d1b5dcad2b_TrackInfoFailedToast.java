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
        this.activity.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG; dialog 3 is removed first.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
