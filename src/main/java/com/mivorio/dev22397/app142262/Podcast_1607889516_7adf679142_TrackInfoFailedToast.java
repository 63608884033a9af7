package com.mivorio.dev22397.app142262;

import android.widget.Toast;

final class Podcast_1607889516_7adf679142_TrackInfoFailedToast implements Runnable {
	final Podcast_1607889516_7adf679142 owner;

	Podcast_1607889516_7adf679142_TrackInfoFailedToast(Podcast_1607889516_7adf679142 activity) {
		owner = activity;
	}

	@Override
	public final void run() {
		owner.removeDialog(Podcast_1607889516_7adf679142.GETTING_TRACK_INFO_DIALOG_ID);

		// The dialog is removed first, so the message is not hidden behind it.
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
