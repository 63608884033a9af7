package com.mivorio.dev22397.app142262;

final class Podcast_1607888656_3053d3aea3$17
	implements Runnable
{

	/**
	 * Shows only the item's title and description; every other track-info field is blank. Unlike
	 * $16, access$4900 runs before the fields are filled.
	 */
	@Override
	public final void run()
	{
		outer.removeDialog(3);
		Podcast_1607888656_3053d3aea3.access$4700(outer);
		Podcast_1607888656_3053d3aea3.access$4900(outer);
		outer.trackInfoTitle = item.title;
		outer.trackInfoArtist = "";
		outer.trackInfoAlbum = "";
		outer.trackInfoYear = "";
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		Podcast_1607888656_3053d3aea3.access$4500(outer);
		outer.showingTrackInfo = true;
		outer.showDialog(2);
	}

	Podcast_1607888656_3053d3aea3$17(Podcast_1607888656_3053d3aea3 activity, AudioItem audioitem)
	{
		outer = activity;
		item = audioitem;
	}

	final Podcast_1607888656_3053d3aea3 outer;
	final AudioItem item;
}
