package com.mivorio.dev22397.app142262;

final class Podcast_1607889125_60154e22d7_StreamInfoListener implements MetadataTask.Listener {

    Podcast_1607889125_60154e22d7_StreamInfoListener(final Podcast_1607889125_60154e22d7 owner, final AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onError(final String html, final int error)
    {
        // Only errors -3 and -1 keep the returned HTML on the owner. Other codes are ignored.
        if ((error == -3) || (error == -1))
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
