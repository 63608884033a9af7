package com.mivorio.dev22397.app142262;

import android.widget.Toast;

final class Podcast_1607889948_2050ea1c07_TrackInfoFailedToast implements Runnable {
    final Podcast_1607889948_2050ea1c07 activity;

    Podcast_1607889948_2050ea1c07_TrackInfoFailedToast(Podcast_1607889948_2050ea1c07 activity) {
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.removeDialog(3);
        // Dialog 3 is closed and a toast is shown with duration 1, which is Toast.LENGTH_LONG.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
