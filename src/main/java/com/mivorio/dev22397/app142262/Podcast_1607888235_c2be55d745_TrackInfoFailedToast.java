package com.mivorio.dev22397.app142262;

import android.widget.Toast;

// Generated code

final class Podcast_1607888235_c2be55d745_TrackInfoFailedToast implements Runnable {
	
	final Podcast_1607888235_c2be55d745 activity;

	Podcast_1607888235_c2be55d745_TrackInfoFailedToast(Podcast_1607888235_c2be55d745 podcast)
	{
		this.activity = podcast;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		// Closes dialog 3, then shows a long toast (1 is Toast.LENGTH_LONG).
		Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
	}
}
