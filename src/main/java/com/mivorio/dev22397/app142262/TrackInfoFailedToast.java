package com.mivorio.dev22397.app142262;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a long toast instead of opening the info dialog.
 */
final class TrackInfoFailedToast implements Runnable {
	final Podcast_1607889892_d73b8cac31 activity;

	TrackInfoFailedToast(Podcast_1607889892_d73b8cac31 podcasts_1607889892_d73b8cac31) {
		super();
		activity = podcasts_1607889892_d73b8cac31;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
