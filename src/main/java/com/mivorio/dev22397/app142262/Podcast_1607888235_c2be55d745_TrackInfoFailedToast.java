/*
 * Failure path for a track-info lookup: the getting-track-info dialog is removed before a long
 * toast with the unable-to-get-track-info string is shown over the activity.
 */
package com.mivorio.dev22397.app142262;

import android.widget.Toast;

// Generated code

final class Podcast_1607888235_c2be55d745_TrackInfoFailedToast implements Runnable {
	
	final Podcast_1607888235_c2be55d745 activity;

	Podcast_1607888235_c2be55d745_TrackInfoFailedToast(Podcast_1607888235_c2be55d745 podcast)
	{
		this.activity = podcast;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(Podcast_1607888235_c2be55d745.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
