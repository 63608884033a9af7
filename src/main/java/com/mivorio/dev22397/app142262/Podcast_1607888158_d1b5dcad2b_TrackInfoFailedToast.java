package com.mivorio.dev22397.app142262;

import android.widget.Toast;

final class Podcast_1607888158_d1b5dcad2b_TrackInfoFailedToast
implements Runnable {
    final Podcast_1607888158_d1b5dcad2b this$0;

    Podcast_1607888158_d1b5dcad2b_TrackInfoFailedToast(Podcast_1607888158_d1b5dcad2b podcast_1607888158_d1b5dcad2b) {
        this.this$0 = podcast_1607888158_d1b5dcad2b;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG; dialog 3 is removed first.
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
