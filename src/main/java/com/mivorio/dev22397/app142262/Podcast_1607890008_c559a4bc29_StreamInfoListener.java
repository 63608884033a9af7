/*
 * Relays a MetadataTask's result for one live-stream item back to the screen: station info goes to
 * showTrackInfoFor together with the item, and a failed page fetch leaves its URL in
 * lastFailedHtml.
 */
package com.mivorio.dev22397.app142262;

final class Podcast_1607890008_c559a4bc29_StreamInfoListener implements MetadataTask.Listener {

    Podcast_1607890008_c559a4bc29_StreamInfoListener(Podcast_1607890008_c559a4bc29 activity, AudioItem item)
    {
        outer = activity;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamInfo streamInfo)
    {
        outer.showTrackInfoFor(item, streamInfo);
    }

    @Override
    public final void onError(String url, int code)
    {
        // Other error codes leave lastFailedHtml unchanged.
        if(code == MetadataTask.ERROR_HTTP_STATUS || code == MetadataTask.ERROR_NO_CONNECTION)
            outer.lastFailedHtml = url;
    }

    final Podcast_1607890008_c559a4bc29 outer;

    final AudioItem item;
}
