package com.mivorio.dev22397.app142262;

import org.jsoup.Jsoup;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a live stream's station info: the Shoutcast-style status page "7.html" beside the
 * stream's address (http://host:8000/;stream.mp3 gives http://host:8000/7.html), whose text reads
 * "current listeners,stream status,peak listeners,max listeners,unique listeners,bitrate,song".
 */
final class MetadataTask extends TrackInfoTask<StreamInfo> {

    /** The server could not be reached or read. */
    static final int ERROR_NO_CONNECTION = -1;
    /** The server answered with a page that is no status page. */
    static final int ERROR_NOT_A_STATUS_PAGE = -2;
    /** The server answered with an error status, e.g. 404. */
    static final int ERROR_HTTP_STATUS = -3;

    /** Told the station info; on a failure first told why, then given StreamInfo.empty(). */
    interface Listener {
        void onStreamInfo(StreamInfo streamInfo);

        /** html is the stream address; screens keep it on ERROR_NO_CONNECTION and ERROR_HTTP_STATUS to skip it next time. */
        void onError(String html, int code);
    }

    private final Listener listener;
    private String url;
    private int error;

    MetadataTask(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected StreamInfo doInBackground(Object... params) {
        url = (String) params[0];
        String page;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(new URL(url), "7.html").openConnection();
            // A Shoutcast server sends the status page to browsers only, and the stream to others.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    error = ERROR_HTTP_STATUS;
                    return null;
                }
                page = Jsoup.parse(connection.getInputStream(), null, url).body().text();
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            error = ERROR_NO_CONNECTION;
            return null;
        }
        // The song may hold commas itself, so it takes the rest of the line.
        String[] fields = page.split(",", 7);
        if (fields.length < 7) {
            error = ERROR_NOT_A_STATUS_PAGE;
            return null;
        }
        StreamInfo info = new StreamInfo();
        try {
            info.currentListeners = Integer.parseInt(fields[0].trim());
            info.online = Integer.parseInt(fields[1].trim());
            info.peakListeners = Integer.parseInt(fields[2].trim());
            info.maxListeners = Integer.parseInt(fields[3].trim());
            info.uniqueListeners = Integer.parseInt(fields[4].trim());
            info.bitrate = Integer.parseInt(fields[5].trim());
        } catch (NumberFormatException e) {
            error = ERROR_NOT_A_STATUS_PAGE;
            return null;
        }
        info.songTitle = fields[6].trim();
        return info;
    }

    @Override
    protected void onPostExecute(StreamInfo streamInfo) {
        if (streamInfo == null) {
            listener.onError(url, error);
            streamInfo = StreamInfo.empty();
        }
        listener.onStreamInfo(streamInfo);
    }
}
