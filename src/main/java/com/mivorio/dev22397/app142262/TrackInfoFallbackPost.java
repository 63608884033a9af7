/*
 * Closes the finding-metadata dialog and shows a long toast with the unable-to-get-track-info
 * string. Unlike the error path, it does not reset any track fields.
 */
package com.mivorio.dev22397.app142262;

import android.widget.Toast;

final class TrackInfoFallbackPost
  implements Runnable
{
  final Podcast_1607890149_e08a92e6e6 outer;

  TrackInfoFallbackPost(Podcast_1607890149_e08a92e6e6 outer)
  {
    this.outer = outer;
  }

  @Override
  public final void run()
  {
    this.outer.removeDialog(Podcast_1607890149_e08a92e6e6.DIALOG_FINDING_METADATA);
    // Only the message appears; no track dialog is shown.
    Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
