package com.mivorio.dev22397.app142262;

import android.widget.Toast;

// Generated code

final class Podcast_1607888235_c2be55d745_TrackInfoFailedToast implements Runnable {
	
	final Podcast_1607888235_c2be55d745 _this_;

	Podcast_1607888235_c2be55d745_TrackInfoFailedToast(Podcast_1607888235_c2be55d745 podcast)
	{
		_this_ = podcast;
	}

	@Override
	public final void run()
	{
		_this_.removeDialog(3);
		// Closes dialog 3, then shows a long toast (1 is Toast.LENGTH_LONG).
		Toast.makeText(_this_, R.string.unable_to_get_track_info, 1).show();
	}
}
