package com.mivorio.dev22397.app142262;

import android.widget.Toast;

/**
 * Failure path: removes dialog 3 and leaves the activity's track fields unchanged.
 */
final class Podcast_1607889232_79b23e38e0_TrackInfoFailedToast implements Runnable {
	final Podcast_1607889232_79b23e38e0 this$0;

	Podcast_1607889232_79b23e38e0_TrackInfoFailedToast(Podcast_1607889232_79b23e38e0 activity) {
		this$0 = activity;
	}

	@Override
	public final void run() {
		// dismiss the dialog and show an error message
		this$0.removeDialog(3);
		Toast.makeText(this$0, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
