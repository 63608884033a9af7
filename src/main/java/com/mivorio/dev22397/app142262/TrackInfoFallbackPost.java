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
    this.outer.removeDialog(3);
    // Duration 1 is Toast.LENGTH_LONG. Only the message appears; no track dialog is shown.
    Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
  }
}
