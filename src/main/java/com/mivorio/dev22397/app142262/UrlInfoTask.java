package com.mivorio.dev22397.app142262;

import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.HashMap;

/** Reads the ID3 tags of a track by its address (a remote URL or a file) for the info dialog. */
class UrlInfoTask extends TrackInfoTask<TrackInfo> {

    private final TrackInfoCallback callback;

    UrlInfoTask(TrackInfoCallback callback) {
        this.callback = callback;
    }

    @Override
    protected TrackInfo doInBackground(Object... params) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            setDataSource(retriever, params[0]);
            return readTrackInfo(retriever);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                // nothing left to read
            }
        }
    }

    /** Points retriever at the track given to execute. */
    void setDataSource(MediaMetadataRetriever retriever, Object track) {
        retriever.setDataSource((String) track, new HashMap<String, String>());
    }

    @Override
    protected void onPostExecute(TrackInfo trackInfo) {
        callback.onTrackInfo(trackInfo);
    }
}
