/*
 * Removes dialog 3 and shows a long toast saying the track info could not be read.
 */
package com.mivorio.dev22397.app142262;

import android.widget.Toast;

final class Podcast_1607890008_c559a4bc29_TrackInfoFailedToast implements Runnable {
	Podcast_1607890008_c559a4bc29_TrackInfoFailedToast(Podcast_1607890008_c559a4bc29 activity)
    {
        outer = activity;
    }

    @Override
    public final void run()
    {
        // Unlike dismissDialog, removeDialog also drops the saved dialog, so a later showDialog(3)
        // builds it anew.
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Podcast_1607890008_c559a4bc29 outer;
}
