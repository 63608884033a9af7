/*
 * Routes one item's MetadataTask outcome to its owner. Stream info goes to showTrackInfoDialog
 * with that item.
 */
package com.mivorio.dev22397.app142262;

final class Podcast_1607889797_da230e6608_StreamInfoListener implements MetadataTask.Listener
{

    final AudioItem item;
    final Podcast_1607889797_da230e6608 owner;

    Podcast_1607889797_da230e6608_StreamInfoListener(Podcast_1607889797_da230e6608 owner, AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamInfo streamInfo)
    {
        owner.showTrackInfoDialog(item, streamInfo);
    }

    @Override
    public final void onError(String html, int code)
    {
        // Only HTTP-status and no-connection errors record the failed page; any other code leaves
        // lastBadHtml as it was.
        if (code == MetadataTask.ERROR_HTTP_STATUS || code == MetadataTask.ERROR_NO_CONNECTION)
        {
            owner.lastBadHtml = html;
        }
    }
}
