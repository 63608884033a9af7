package com.mivorio.dev22397.app142262;

/**
 * This shows the item's own title and description with every other field blank. Unlike
 * TrackInfoLoadedCallback, it clears the pending item before the fields are filled.
 */
final class ShowTrackInfoRunnable implements Runnable {
    ShowTrackInfoRunnable(Podcast_1607889417_18ce54af4d outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    final Podcast_1607889417_18ce54af4d outer;
    final AudioItem item;

    @Override
    public final void run() {
        outer.removeDialog(Podcast_1607889417_18ce54af4d.PROGRESS_TRACK_INFO);
        outer.metadataTask = null;
        outer.pendingAudioItem = null;
        outer.trackInfoTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        outer.trackInfoScrollY = 0;
        outer.showingTrackInfo = true;
        outer.showDialog(Podcast_1607889417_18ce54af4d.TRACK_INFO_DIALOG);
    }
}
