package com.mivorio.dev22397.app142262;

/**
 * Passes download results to the activity's track-info dialog. For codes -3 and -1 it keeps the
 * response body in lastBadHtml.
 */
final class StationInfoDownloadListener implements MetadataTask.Listener {

	final Podcast_1607889892_d73b8cac31 activity;
	final AudioItem item;

	StationInfoDownloadListener(Podcast_1607889892_d73b8cac31 podcasts_1607889892_d73b8cac31, AudioItem audioitem) {
		super();
		activity = podcasts_1607889892_d73b8cac31;
		item = audioitem;
	}

	@Override
	public final void onStreamInfo(StreamInfo result) {
		activity.showTrackInfo(item, result);

	}
	
	@Override
	public final void onError(String output, int code) {
		if (code == -3 || code == -1) {
			activity.lastBadHtml = output;
		}
	}
}
