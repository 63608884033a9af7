/*
 * Runnable that removes the owner's getting-track-info dialog, then shows the
 * unable_to_get_track_info string in a long toast; the owner doubles as the toast's Context.
 */
package com.mivorio.dev22397.app142262;

import android.widget.Toast;

final class Podcast_1607889232_79b23e38e0_TrackInfoFailedToast implements Runnable {
	final Podcast_1607889232_79b23e38e0 activity;

	Podcast_1607889232_79b23e38e0_TrackInfoFailedToast(Podcast_1607889232_79b23e38e0 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// dismiss the dialog and show an error message
		activity.removeDialog(Podcast_1607889232_79b23e38e0.DIALOG_GETTING_TRACK_INFO_DIALOG);
		Toast.makeText(activity, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
