package com.mivorio.dev22397.app142262;

final class Podcast_1607889948_2050ea1c07_StreamInfoListener implements MetadataTask.Listener {
    final Podcast_1607889948_2050ea1c07 activity;
    final AudioItem item;

    Podcast_1607889948_2050ea1c07_StreamInfoListener(Podcast_1607889948_2050ea1c07 activity, AudioItem val) {
        this.activity = activity;
        this.item = val;
    }

    @Override // com.mivorio.dev22397.app142262.MetadataTask.Listener
    public final void onStreamInfo(StreamInfo streamInfo) {
        this.activity.showTrackInfo(this.item, streamInfo);
    }

    @Override // com.mivorio.dev22397.app142262.MetadataTask.Listener
    public final void onError(String message, int errorCode) {
        // Only error codes -3 and -1 keep the message in lastBadHtml. Other codes are ignored.
        if (errorCode == -3 || errorCode == -1) {
            this.activity.lastBadHtml = message;
        }
    }
}
