package com.mivorio.dev22397.app142262;

final class TrackInfoDownloadListener implements MetadataTask.Listener {
    TrackInfoDownloadListener(Podcast_1607889417_18ce54af4d outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    final Podcast_1607889417_18ce54af4d outer;
    final AudioItem item;

    @Override
    public final void onStreamInfo(StreamInfo streamInfo) {
        outer.showTrackInfo(item, streamInfo);
    }

    @Override
    public final void onError(String result, int code) {
        // Keep the response for the -3 and -1 failure codes.
        if (code == -3 || code == -1) {
            // Only failure codes -3 and -1 keep the response in lastBadHtml. For any other code,
            // the failure is dropped with no action.
            outer.lastBadHtml = result;
        }
    }
}
