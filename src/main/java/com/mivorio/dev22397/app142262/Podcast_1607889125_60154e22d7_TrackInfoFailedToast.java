/*
 * Runnable that removes the owner's dialog 3, then shows the unable_to_get_track_info message as a
 * long toast, with the owner as its Context.
 */
package com.mivorio.dev22397.app142262;

import android.widget.Toast;

final class Podcast_1607889125_60154e22d7_TrackInfoFailedToast implements Runnable {

    Podcast_1607889125_60154e22d7_TrackInfoFailedToast(final Podcast_1607889125_60154e22d7 owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

	 final Podcast_1607889125_60154e22d7 owner;
}
