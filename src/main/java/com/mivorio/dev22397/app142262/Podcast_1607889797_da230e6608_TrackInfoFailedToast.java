/*
 * Runs when the owner's track-info fetch fails. It closes progress dialog 3 and shows the
 * unable_to_get_track_info message as a long toast.
 */
package com.mivorio.dev22397.app142262;

import android.widget.Toast;

final class Podcast_1607889797_da230e6608_TrackInfoFailedToast
    implements Runnable
{

    final Podcast_1607889797_da230e6608 owner;

    Podcast_1607889797_da230e6608_TrackInfoFailedToast(Podcast_1607889797_da230e6608 owner)
    {
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        // Leaves the trackInfo fields unchanged.
        owner.removeDialog(3);
        // The owner serves as the Context of the toast.
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
