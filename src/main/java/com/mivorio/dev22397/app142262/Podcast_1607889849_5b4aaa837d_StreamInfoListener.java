package com.mivorio.dev22397.app142262;

final class  Podcast_1607889849_5b4aaa837d_StreamInfoListener implements MetadataTask.Listener {
    final Podcast_1607889849_5b4aaa837d activity;
    final AudioItem item;
    Podcast_1607889849_5b4aaa837d_StreamInfoListener(Podcast_1607889849_5b4aaa837d activity, AudioItem item) {
    	this.activity = activity;
    	this.item = item;
    }
    
    @Override
	public final void onStreamInfo(StreamInfo result) {
    	activity.showTrackInfoDialog(item, result);
	}

	@Override
	public final void onError(String body, int err) {
		// Only error codes -3 and -1 keep the response body. Other errors are ignored.
		if (err == -3 || err == -1) {
			activity.lastBadHtml = body;	
		}
	}
}
