/*
 * Ends a failed track lookup on the owner by removing the pending-search dialog and showing a long
 * toast with the unable-to-get-track-info message.
 */
package com.mivorio.dev22397.app142262;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
	final Podcast_1607888422_bc656e49c4 owner;

	TrackInfoErrorRunnable(Podcast_1607888422_bc656e49c4 aowner) {
		owner = aowner;
	}

	@Override
	public final void run() {
		owner.removeDialog(Podcast_1607888422_bc656e49c4.DIALOG_TRACK_SEARCH_PENDING);
		// No info dialog is shown on error.
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
