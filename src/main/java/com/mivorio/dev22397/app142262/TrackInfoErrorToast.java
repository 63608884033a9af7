/*
 * Removes the outer activity's PROGRESS_TRACK_INFO dialog, then shows the unable_to_get_track_info
 * string as a long toast, with that activity as context.
 */
package com.mivorio.dev22397.app142262;

import android.widget.Toast;

final class TrackInfoErrorToast implements Runnable {
    TrackInfoErrorToast(Podcast_1607889417_18ce54af4d outer) {
        this.outer = outer;
    }

    final Podcast_1607889417_18ce54af4d outer;

    @Override
    public final void run() {
        outer.removeDialog(Podcast_1607889417_18ce54af4d.PROGRESS_TRACK_INFO);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
