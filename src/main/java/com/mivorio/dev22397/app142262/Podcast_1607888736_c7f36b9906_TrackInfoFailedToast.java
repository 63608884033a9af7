/*
 * Runs after a failed track-info lookup. The long toast uses the unable-to-get-track-info string,
 * and no track-info field, task or pending reference on the owner is changed.
 */
package com.mivorio.dev22397.app142262;

import android.widget.Toast;

/**
 * Failure path: closes dialog 3 and shows a toast.
 */
final class Podcast_1607888736_c7f36b9906_TrackInfoFailedToast
implements Runnable {
    final Podcast_1607888736_c7f36b9906 owner;

    Podcast_1607888736_c7f36b9906_TrackInfoFailedToast(
        Podcast_1607888736_c7f36b9906 podcast
    ) {
        this.owner = podcast;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(
            owner,
            R.string.unable_to_get_track_info,
        Toast.LENGTH_LONG).show();
    }
}
