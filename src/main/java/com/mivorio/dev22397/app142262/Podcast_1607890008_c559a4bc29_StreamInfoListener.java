package com.mivorio.dev22397.app142262;

/**
 * Forwards stream info for the captured item to the activity. Some error codes record the failing
 * url.
 */
final class Podcast_1607890008_c559a4bc29_StreamInfoListener implements MetadataTask.Listener {

    Podcast_1607890008_c559a4bc29_StreamInfoListener(Podcast_1607890008_c559a4bc29 activity, AudioItem audioitem)
    {
        outer = activity;
        item = audioitem;
    }

    @Override
    public final void onStreamInfo(StreamInfo info)
    {
        outer.showTrackInfoFor(item, info);
    }

    @Override
    public final void onError(String url, int responseCode)
    {
        // Only codes -3 and -1 record the url. Any other code leaves lastFailedHtml unchanged.
        if(responseCode == -3 || responseCode == -1)
            outer.lastFailedHtml = url;
    }

    final Podcast_1607890008_c559a4bc29 outer;

    final AudioItem item;
}
