package com.mivorio.dev22397.app142262;

import android.widget.Toast;

final class PodcastActivity_TrackInfoFailedToast implements Runnable {
    final PodcastActivity this$0;

    PodcastActivity_TrackInfoFailedToast(final PodcastActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void run() {
        // Closes dialog 3 and shows a long toast saying track info is unavailable.
        this.this$0.removeDialog(3);
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
