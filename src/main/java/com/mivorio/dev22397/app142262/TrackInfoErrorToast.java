package com.mivorio.dev22397.app142262;

import android.widget.Toast;

final class TrackInfoErrorToast implements Runnable {
    TrackInfoErrorToast(Podcast_1607889417_18ce54af4d outer) {
        this.outer = outer;
    }

    final Podcast_1607889417_18ce54af4d outer;

    @Override
    public final void run() {
        outer.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG. Dialog 3 is removed before the message shows.
        Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
    }
}
