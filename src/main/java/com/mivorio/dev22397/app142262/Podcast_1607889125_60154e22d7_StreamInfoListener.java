/*
 * Handles the outcome of one metadata request for a single audio item. A stream-info result goes
 * to the owner's showTrackInfo, and some errors are recorded on the owner.
 */
package com.mivorio.dev22397.app142262;

final class Podcast_1607889125_60154e22d7_StreamInfoListener implements MetadataTask.Listener {

    Podcast_1607889125_60154e22d7_StreamInfoListener(final Podcast_1607889125_60154e22d7 owner, final AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onError(final String html, final int code)
    {
        // Only HTTP-status and no-connection errors store the returned html; any other code leaves
        // lastBadHtml as it was and does nothing else.
        if ((code == MetadataTask.ERROR_HTTP_STATUS) || (code == MetadataTask.ERROR_NO_CONNECTION))
        {
            owner.lastBadHtml = html;
        }
    }

    @Override
    public void onStreamInfo(final StreamInfo streamInfo)
    {
        // On success the owner shows the item together with the fetched stream info.
        owner.showTrackInfo(item, streamInfo);
    }

	 final Podcast_1607889125_60154e22d7 owner;
	 final AudioItem item;
}
