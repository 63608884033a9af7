/*
 * Shown when a track-info lookup fails: removes the getting-track-info dialog and shows the
 * unable-to-get-track-info string as a long toast; no track-info fields are touched.
 */
package com.mivorio.dev22397.app142262;

import android.widget.Toast;

final class Podcast_1607888598_090f17cfce_TrackInfoFailedToast implements Runnable {
	final Podcast_1607888598_090f17cfce activity;

	Podcast_1607888598_090f17cfce_TrackInfoFailedToast(Podcast_1607888598_090f17cfce activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.removeDialog(Podcast_1607888598_090f17cfce.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
