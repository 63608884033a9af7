package com.mivorio.dev22397.app142262;

/**
 * Fills the track info with only the item's title and description, with every other field blank.
 * Unlike the callback version, it clears pendingAudioItem before filling the fields.
 */
final class Podcast_1607888292_91cafdc493_ShowItemInfoRunnable implements Runnable
{
    final Podcast_1607888292_91cafdc493 podcast;
    final AudioItem item;
    
    Podcast_1607888292_91cafdc493_ShowItemInfoRunnable(final Podcast_1607888292_91cafdc493 podcast, final AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }
    
    @Override
    public final void run() {
        this.podcast.removeDialog(3);
        this.podcast.pendingInfoTask = null;
        this.podcast.pendingAudioItem = null;
        this.podcast.trackInfoTitle = this.item.title;
        this.podcast.trackInfoArtist = "";
        this.podcast.trackInfoAlbum = "";
        this.podcast.trackInfoYear = "";
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.description;
        this.podcast.trackInfoScrollY = 0;
        this.podcast.trackInfoShowing = true;
        this.podcast.showDialog(2);
    }
}
