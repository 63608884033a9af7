package com.mivorio.dev22397.app142262;

/** The ID3 tags of one track, as AssetInfoTask and UrlInfoTask read them; a tag missing is null. */
final class TrackInfo {
    String title;
    String artist;
    String album;
    String year;
}
