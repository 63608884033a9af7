/*
 * Runnable that removes the owner's getting-track-info dialog, then shows the
 * unable_to_get_track_info message as a long toast, using the owner as the Context.
 */
package com.mivorio.dev22397.app142262;

import android.widget.Toast;

final class  Podcast_1607889849_5b4aaa837d_TrackInfoFailedToast implements Runnable {
    final Podcast_1607889849_5b4aaa837d activity;
    Podcast_1607889849_5b4aaa837d_TrackInfoFailedToast(Podcast_1607889849_5b4aaa837d activity) {
    	this.activity = activity;
    }
    
    @Override
	public final void run() {
		activity.removeDialog(Podcast_1607889849_5b4aaa837d.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
