/*
 * Closes the getting-track-info progress dialog, then tells the user in a long toast that track
 * info could not be retrieved.
 */
package com.mivorio.dev22397.app142262;

import android.widget.Toast;

final class TrackInfoFailedToast implements Runnable {
	final Podcast_1607889892_d73b8cac31 activity;

	TrackInfoFailedToast(Podcast_1607889892_d73b8cac31 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.removeDialog(Podcast_1607889892_d73b8cac31.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
