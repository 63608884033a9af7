package com.mivorio.dev22397.app142262;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

/**
 * Base of the track-info lookups a screen runs for its info dialog (MetadataTask for live streams,
 * AssetInfoTask for bundled assets, UrlInfoTask for other tracks). The screen keeps the running
 * one to cancel it; execute takes the stream or track address, or an AssetFileDescriptor.
 */
abstract class TrackInfoTask<Result> extends AsyncTask<Object, Void, Result> {

    /** The tags of the track retriever holds. */
    static TrackInfo readTrackInfo(MediaMetadataRetriever retriever) {
        TrackInfo info = new TrackInfo();
        info.title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
        info.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        info.album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
        info.year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
        return info;
    }
}
