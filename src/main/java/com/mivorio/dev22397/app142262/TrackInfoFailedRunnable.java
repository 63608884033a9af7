package com.mivorio.dev22397.app142262;

import android.widget.Toast;

final class TrackInfoFailedRunnable
    implements Runnable
{

    TrackInfoFailedRunnable(Podcast_1607888350_ebc166d72f podcastBrowser)
    {
        outer = podcastBrowser;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        // A duration of 1 is Toast.LENGTH_LONG.
        Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
    }

    private final Podcast_1607888350_ebc166d72f outer;
}
