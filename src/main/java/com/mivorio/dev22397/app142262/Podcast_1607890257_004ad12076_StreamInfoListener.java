package com.mivorio.dev22397.app142262;

final class Podcast_1607890257_004ad12076_StreamInfoListener implements MetadataTask.Listener {
    final Podcast_1607890257_004ad12076 owner;
    final AudioItem item;

    Podcast_1607890257_004ad12076_StreamInfoListener(final Podcast_1607890257_004ad12076 owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(final StreamInfo info) {
        this.owner.showTrackInfo(this.item, info);
    }

    /**
     * Only codes -3 and -1 keep the returned text in lastBadHtml. All other codes are ignored
     * here.
     */
    @Override
    public final void onError(final String s, final int n) {
        if (n == -3 || n == -1) {
            this.owner.lastBadHtml = s;
        }
    }
}
