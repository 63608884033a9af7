package com.mivorio.dev22397.app142262;

import android.widget.Toast;

final class Podcast_1607888598_090f17cfce_TrackInfoFailedToast implements Runnable {
	final Podcast_1607888598_090f17cfce this$0;

	Podcast_1607888598_090f17cfce_TrackInfoFailedToast(Podcast_1607888598_090f17cfce podcast_1607888598_090f17cfce) {
		this$0 = podcast_1607888598_090f17cfce;
	}

	@Override
	public final void run() {
		// 3 is the track info progress dialog
		this$0.removeDialog(3);
		Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
