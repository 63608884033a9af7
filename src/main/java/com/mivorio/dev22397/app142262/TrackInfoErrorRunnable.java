package com.mivorio.dev22397.app142262;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
	final Podcast_1607888422_bc656e49c4 owner;

	TrackInfoErrorRunnable(Podcast_1607888422_bc656e49c4 aowner) {
		owner = aowner;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		// The 1 is Toast.LENGTH_LONG. No info dialog is shown on error.
		Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
	}
}
