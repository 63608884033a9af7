package com.mivorio.dev22397.app142262;

import android.widget.Toast;

final class Podcast_1607888656_3053d3aea3_TrackInfoFailedToast
	implements Runnable
{

	@Override
	public final void run()
	{
		outer.removeDialog(3);
		// Dialog 3 is removed first, so the toast shows without it.
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	Podcast_1607888656_3053d3aea3_TrackInfoFailedToast(Podcast_1607888656_3053d3aea3 activity)
	{
		outer = activity;
	}

	final Podcast_1607888656_3053d3aea3 outer;
}
