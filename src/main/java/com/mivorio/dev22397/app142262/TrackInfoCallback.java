package com.mivorio.dev22397.app142262;

/** Told the tags AssetInfoTask or UrlInfoTask read, or null when the track could not be read. */
interface TrackInfoCallback {
    void onTrackInfo(TrackInfo trackInfo);
}
