/*
 * Runnable that closes the track lookup progress dialog and shows a long toast saying the track
 * info could not be fetched.
 */
package com.mivorio.dev22397.app142262;

import android.widget.Toast;

final class TrackInfoFailedTask implements Runnable {
	final Podcast_1607889724_7428a3ca37 owner;
	TrackInfoFailedTask(Podcast_1607889724_7428a3ca37 owner) {
		this.owner = owner;
	}
	@Override
	public final void run() {
		owner.removeDialog(Podcast_1607889724_7428a3ca37.DIALOG_ID_GET_TRACK_INFO);
		Toast.makeText(owner, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
