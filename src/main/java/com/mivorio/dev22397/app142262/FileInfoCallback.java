/*
 * Turns the result of a track-info lookup into the outer screen's track-detail fields. It closes
 * the finding-metadata dialog, clears the running task and pending item, copies the item's title
 * and description, resets the scroll, and then opens the track-info dialog.
 */
package com.mivorio.dev22397.app142262;

final class FileInfoCallback
  implements TrackInfoCallback
{
  final Podcast_1607890149_e08a92e6e6 outer;
  final AudioItem item;

  FileInfoCallback(Podcast_1607890149_e08a92e6e6 outer, AudioItem item)
  {
    this.outer = outer;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.outer.removeDialog(Podcast_1607890149_e08a92e6e6.DIALOG_FINDING_METADATA);
    this.outer.trackInfoTask = null;
    this.outer.trackTitle = this.item.title;
    // A null result still opens the dialog, with artist, album and year left as empty strings.
    if (trackInfo != null)
    {
      this.outer.trackArtist = trackInfo.artist;
      this.outer.trackAlbum = trackInfo.album;
      this.outer.trackYear = trackInfo.year;
    }
    else
    {
      this.outer.trackArtist = "";
      this.outer.trackAlbum = "";
      this.outer.trackYear = "";
    }
    // A file lookup never supplies this field, so it is cleared to avoid showing a previous
    // track's value.
    this.outer.trackShoutcast = "";
    this.outer.trackDescription = this.item.description;
    this.outer.trackInfoScrollY = 0;
    this.outer.showingTrackInfo = true;
    this.outer.pendingTrackItem = null;
    // This runs last so the dialog is built from the fields already set.
    this.outer.showDialog(Podcast_1607890149_e08a92e6e6.DIALOG_TRACK_INFO);
  }
}
