package com.mivorio.dev22397.app142262;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

/** Reads the ID3 tags of a bundled asset, given as an AssetFileDescriptor, for the info dialog. */
final class AssetInfoTask extends UrlInfoTask {

    AssetInfoTask(TrackInfoCallback callback) {
        super(callback);
    }

    @Override
    void setDataSource(MediaMetadataRetriever retriever, Object track) {
        AssetFileDescriptor afd = (AssetFileDescriptor) track;
        retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
    }
}
