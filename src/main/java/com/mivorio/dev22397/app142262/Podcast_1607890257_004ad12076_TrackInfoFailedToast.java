/*
 * Runnable for a failed lookup: it removes dialog 3 and shows a long Toast with the
 * unable_to_get_track_info string, leaving all track-info fields untouched.
 */
package com.mivorio.dev22397.app142262;

import android.widget.Toast;

final class Podcast_1607890257_004ad12076_TrackInfoFailedToast implements Runnable {
    final Podcast_1607890257_004ad12076 owner;

    Podcast_1607890257_004ad12076_TrackInfoFailedToast(final Podcast_1607890257_004ad12076 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        // Dialog 3 is removed first.
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
