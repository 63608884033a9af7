package com.mivorio.dev22397.app142262;

final class Podcast_1607888656_3053d3aea3_ShowItemInfoRunnable
	implements Runnable
{

	/**
	 * Shows only the item's title and description; every other track-info field is blank. Unlike
	 * Podcast_1607888656_3053d3aea3_TrackInfoCallback, the pending item is cleared before the fields are filled.
	 */
	@Override
	public final void run()
	{
		outer.removeDialog(3);
		outer.trackInfoTask = null;
		outer.pendingItem = null;
		outer.trackInfoTitle = item.title;
		outer.trackInfoArtist = "";
		outer.trackInfoAlbum = "";
		outer.trackInfoYear = "";
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		outer.trackInfoScrollY = 0;
		outer.showingTrackInfo = true;
		outer.showDialog(2);
	}

	Podcast_1607888656_3053d3aea3_ShowItemInfoRunnable(Podcast_1607888656_3053d3aea3 activity, AudioItem audioitem)
	{
		outer = activity;
		item = audioitem;
	}

	final Podcast_1607888656_3053d3aea3 outer;
	final AudioItem item;
}
