/*
 * Runs when the owner's track-info fetch fails. It closes progress dialog 3 and shows a long
 * toast, and leaves every track-info field as it was.
 */
package com.mivorio.dev22397.app142262;

import android.widget.Toast;

final class Podcast_1607889362_ab282af173_TrackInfoFailedToast implements Runnable {
    final Podcast_1607889362_ab282af173 owner;

    Podcast_1607889362_ab282af173_TrackInfoFailedToast(final Podcast_1607889362_ab282af173 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
