package com.mivorio.dev22397.app142262;

import android.widget.Toast;

final class Podcast_1607889362_ab282af173_TrackInfoFailedToast implements Runnable {
    final Podcast_1607889362_ab282af173 owner;

    Podcast_1607889362_ab282af173_TrackInfoFailedToast(final Podcast_1607889362_ab282af173 podcast_1607889362_ab282af173) {
        this.owner = podcast_1607889362_ab282af173;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG; dialog 3 is removed first.
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, 1).show();
    }
}
