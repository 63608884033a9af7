/*
 * Receives a MetadataTask's results for one AudioItem. Stream info goes to the browser's
 * showTrackInfo for that item, and the HTML of an HTTP-status or no-connection error is kept in
 * lastBadHtml.
 */
package com.mivorio.dev22397.app142262;

final class ItemDownloadListener
    implements MetadataTask.Listener
{

	ItemDownloadListener(Podcast_1607888350_ebc166d72f podcastBrowser, 
			AudioItem audioItem)
	{
		this.outer = podcastBrowser;
		this.item = audioItem;
	}

    @Override
    public final void onStreamInfo(StreamInfo streamInfo)
    { 
    	outer.showTrackInfo(item, streamInfo);
    }

    @Override
    public final void onError(String html, int code)
    {
        // Any other error code leaves lastBadHtml holding whatever it held before.
        if(code == MetadataTask.ERROR_HTTP_STATUS || code == MetadataTask.ERROR_NO_CONNECTION)
            outer.lastBadHtml = html;
    }

	private final Podcast_1607888350_ebc166d72f outer;
	private final AudioItem item;
}
