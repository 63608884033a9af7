package com.mivorio.dev22397.app142262;

import android.widget.Toast;

final class Podcast_1607888964_6f09b8518a_TrackInfoFailedToast implements Runnable {
    final Podcast_1607888964_6f09b8518a this$0;

    Podcast_1607888964_6f09b8518a_TrackInfoFailedToast(Podcast_1607888964_6f09b8518a activity) {
        this.this$0 = activity;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        // Closes dialog 3 and shows a toast; the duration 1 equals Toast.LENGTH_LONG.
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
