/*
 * Runs when a metadata lookup fails. It closes the finding-metadata dialog and clears the task and
 * pending item. It then opens the track-info dialog with only the item's title and description,
 * leaving artist, album, year and shoutcast blank.
 */
package com.mivorio.dev22397.app142262;

final class TrackInfoErrorPost
  implements Runnable
{
  final Podcast_1607890149_e08a92e6e6 outer;
  final AudioItem item;

  TrackInfoErrorPost(Podcast_1607890149_e08a92e6e6 outer, AudioItem item)
  {
    this.outer = outer;
    this.item = item;
  }

  @Override
  public final void run()
  {
    this.outer.removeDialog(Podcast_1607890149_e08a92e6e6.DIALOG_FINDING_METADATA);
    this.outer.trackInfoTask = null;
    this.outer.pendingTrackItem = null;
    this.outer.trackTitle = this.item.title;
    this.outer.trackArtist = "";
    this.outer.trackAlbum = "";
    this.outer.trackYear = "";
    this.outer.trackShoutcast = "";
    this.outer.trackDescription = this.item.description;
    // The scroll position goes back to zero so an earlier track's offset is not reused.
    this.outer.trackInfoScrollY = 0;
    this.outer.showingTrackInfo = true;
    this.outer.showDialog(Podcast_1607890149_e08a92e6e6.DIALOG_TRACK_INFO);
  }
}
