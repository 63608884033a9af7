/*
 * Applies a finished track-info lookup for one item to the activity. Dialog 3 is removed and the
 * pending task is dropped. The track fields are filled from the item and the result, and dialog 2
 * opens.
 */
package com.mivorio.dev22397.app142262;

final class Podcast_1607888656_3053d3aea3_TrackInfoCallback
	implements TrackInfoCallback
{

	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		outer.removeDialog(3);
		outer.trackInfoTask = null;
		outer.trackInfoTitle = item.title;

		// A null result still opens the dialog, with artist, album and year as empty strings.
		if (trackInfo != null)
		{
			outer.trackInfoArtist = trackInfo.artist;
			outer.trackInfoAlbum = trackInfo.album;
			outer.trackInfoYear = trackInfo.year;
		} else
		{
			outer.trackInfoArtist = "";
			outer.trackInfoAlbum = "";
			outer.trackInfoYear = "";
		}
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		outer.trackInfoScrollY = 0;
		outer.showingTrackInfo = true;
		// pendingItem is cleared only after all fields are set, just before the dialog opens.
		outer.pendingItem = null;
		outer.showDialog(2);
	}

	Podcast_1607888656_3053d3aea3_TrackInfoCallback(Podcast_1607888656_3053d3aea3 activity, AudioItem audioitem)
	{
		outer = activity;
		item = audioitem;
	}

	final Podcast_1607888656_3053d3aea3 outer;
	final AudioItem item;
}
