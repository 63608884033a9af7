/*
 * Closes the browser's getting-track-info progress dialog and shows a long toast saying the track
 * info could not be fetched; no info dialog is opened.
 */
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
        outer.removeDialog(Podcast_1607888350_ebc166d72f.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    private final Podcast_1607888350_ebc166d72f outer;
}
