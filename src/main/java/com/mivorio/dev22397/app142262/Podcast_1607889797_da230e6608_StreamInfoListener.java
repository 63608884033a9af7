package com.mivorio.dev22397.app142262;

final class Podcast_1607889797_da230e6608_StreamInfoListener implements MetadataTask.Listener
{

    final AudioItem item;
    final Podcast_1607889797_da230e6608 owner;

    Podcast_1607889797_da230e6608_StreamInfoListener(Podcast_1607889797_da230e6608 owner, AudioItem audioitem)
    {
        this.owner = owner;
        item = audioitem;
    }

    @Override
    public final void onStreamInfo(StreamInfo downloadresult)
    {
        owner.showTrackInfoDialog(item, downloadresult);
    }

    @Override
    public final void onError(String s, int i)
    {
        // Only error codes -3 and -1 store s as lastBadHtml. Other errors are ignored.
        if (i == -3 || i == -1)
        {
            owner.lastBadHtml = s;
        }
    }
}
