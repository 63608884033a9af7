package com.mivorio.dev22397.app142262;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Xml;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The tracks of one podcast screen with the current index, the repeat and shuffle modes, and the
 * playlist's own details. PlaylistBuilder makes one from the four track arrays of a family
 * (expanding podcast feeds into their episodes); PlaylistLoader saves it to and reads it from a
 * JSON file in the app's files folder.
 * <p>
 * Track type codes in the {@code <family>_track_types} arrays: {@code feed} (an RSS feed whose
 * episodes become the tracks), {@code remote} (an episode file on a server), {@code stream} (a live
 * stream), {@code asset} (a file under the assets folder, relative to the playlist folder) and
 * {@code local} (a file on the device).
 */
public class Playlist {

    public enum RepeatMode { OFF, ONE_TRACK, ALL_TRACKS }

    public enum ShuffleMode { SEQUENTIAL, SHUFFLE }

    /** Why the playlist moves on: the user asked (MANUAL) or the track ended (AUTOMATIC). */
    public enum AdvanceMode { MANUAL, AUTOMATIC }

    /** Where the playlist came from: the screen's own track arrays. */
    public enum PlaylistSource { MANUAL }

    static final String TYPE_FEED = "feed";
    static final String TYPE_STREAM = "stream";
    static final String TYPE_ASSET = "asset";
    static final String TYPE_LOCAL = "local";

    /** Identifies the playlist; it is also the folder of its assets, e.g. "Podcast_x/podcast_playlist_1". */
    public String id;
    public String title;
    public String description;
    public String author;
    public String imageUrl;
    public String link;
    /** Assets of this playlist live under this folder of the assets. */
    public String folder;
    /** The detail (episode) screen that shows this playlist's items. */
    public String className;
    /** Part of the class name of the screens this playlist belongs to: the first segment of the id. */
    public String classNameFragment;
    public PlaylistSource source;
    public RepeatMode repeatMode = RepeatMode.OFF;
    public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    /** What the audio service was last seen doing with this playlist; the screens set it. */
    public AudioService.PlaybackState state = AudioService.PlaybackState.Stopped;

    /** Shared source of the shuffle orders; made by prepare(). */
    private static Random random;

    private final List<AudioItem> items;
    private int currentIndex;
    /** Play order while shuffling: a permutation of the indexes, made when first needed. */
    private List<Integer> shuffleOrder;

    Playlist(String id, List<AudioItem> items) {
        this.id = id;
        this.items = items;
        this.currentIndex = items.isEmpty() ? -1 : 0;
    }

    /**
     * Makes the shared state of all playlists (the random source of shuffling) ready. The screens
     * call it before they compare their playlist with the one the audio service plays.
     */
    public static synchronized void prepare() {
        if (random == null) {
            random = new Random();
        }
    }

    public int size() {
        return items.size();
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    /** The item at index, or null for an index out of range. */
    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    /** The uri of the item at index, or null for an index out of range. */
    public String getUri(int index) {
        return isValidIndex(index) ? items.get(index).uri : null;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /** Makes index the current one; false (and no change) when the index is not valid. */
    public boolean setCurrentIndex(int index) {
        if (isValidIndex(index)) {
            currentIndex = index;
            return true;
        }
        return false;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public boolean isCurrent(int index) {
        return index == currentIndex && isValidIndex(index);
    }

    /** Index of the first item that is the same track, or -1. */
    public int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSameAs(item)) {
                return i;
            }
        }
        return -1;
    }

    /** Index of the first item with this uri, or -1. */
    public int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            if (TextUtils.equals(items.get(i).uri, uri)) {
                return i;
            }
        }
        return -1;
    }

    /** The same playlist, possibly another copy of it: same id. */
    public boolean isSamePlaylist(Playlist other) {
        return other != null && TextUtils.equals(id, other.id);
    }

    /**
     * Moves to the next track. With ONE_TRACK an AUTOMATIC advance stays on the track; at the end
     * ALL_TRACKS (and ONE_TRACK when asked by the user) start again, OFF stops there.
     *
     * @return false when there is no next track, the index is then unchanged
     */
    public boolean advance(AdvanceMode mode) {
        if (items.isEmpty()) {
            return false;
        }
        if (repeatMode == RepeatMode.ONE_TRACK && mode == AdvanceMode.AUTOMATIC && isValidIndex(currentIndex)) {
            return true;
        }
        return step(1);
    }

    /**
     * Moves to the previous track; before the first one ALL_TRACKS and ONE_TRACK go round to the
     * last one, OFF stays.
     *
     * @return false when there is no previous track, the index is then unchanged
     */
    public boolean previous() {
        if (items.isEmpty()) {
            return false;
        }
        return step(-1);
    }

    private boolean step(int direction) {
        final boolean wrap = repeatMode != RepeatMode.OFF;
        final int count = items.size();
        if (shuffleMode == ShuffleMode.SHUFFLE) {
            if (shuffleOrder == null || shuffleOrder.size() != count) {
                shuffleOrder = new ArrayList<Integer>();
                for (int i = 0; i < count; i++) {
                    shuffleOrder.add(i);
                }
                prepare();
                Collections.shuffle(shuffleOrder, random);
                // The track playing now comes first, so every other track follows it once.
                shuffleOrder.remove(Integer.valueOf(Math.max(currentIndex, 0)));
                shuffleOrder.add(0, Math.max(currentIndex, 0));
            }
            int position = shuffleOrder.indexOf(currentIndex) + direction;
            if (position < 0 || position >= count) {
                if (!wrap) {
                    return false;
                }
                position = (position + count) % count;
            }
            currentIndex = shuffleOrder.get(position);
            return true;
        }
        int next = currentIndex + direction;
        if (next < 0 || next >= count) {
            if (!wrap) {
                return false;
            }
            next = (next + count) % count;
        }
        currentIndex = next;
        return true;
    }

    /** True if the track arrays hold a podcast feed, which must be expanded into its episodes. */
    public static boolean isExpandable(Context context, int trackTypesResId, int filesResId) {
        final Resources resources = context.getResources();
        final String[] types = resources.getStringArray(trackTypesResId);
        final String[] files = resources.getStringArray(filesResId);
        for (int i = 0; i < types.length && i < files.length; i++) {
            if (TYPE_FEED.equals(types[i]) && !TextUtils.isEmpty(files[i])) {
                return true;
            }
        }
        return false;
    }

    private static AudioItem.TrackType trackTypeOf(String code) {
        if (TYPE_STREAM.equals(code)) {
            return AudioItem.TrackType.LIVE_STREAM;
        } else if (TYPE_ASSET.equals(code)) {
            return AudioItem.TrackType.ASSET;
        } else if (TYPE_LOCAL.equals(code)) {
            return AudioItem.TrackType.LOCAL;
        }
        return AudioItem.TrackType.REMOTE;
    }

    /**
     * Makes a playlist from track arrays. A feed track is fetched and replaced by its episodes, so
     * addTracks is run off the main thread when the arrays hold a feed. cancel() stops between
     * tracks.
     */
    public static class PlaylistBuilder {
        public String id;
        public String title;
        public String description;
        public String author;
        public String imageUrl;
        public String link;
        public PlaylistSource source = PlaylistSource.MANUAL;
        public RepeatMode repeatMode = RepeatMode.OFF;
        public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
        /** Class name of the episode screen of this playlist. */
        public String itemClassName;

        private final List<AudioItem> items = new ArrayList<AudioItem>();
        private volatile PlaylistLoader.LoadState state = PlaylistLoader.LoadState.PENDING;

        public PlaylistBuilder(Context context) {
        }

        public PlaylistBuilder(String id, String title) {
            this.id = id;
            this.title = title;
        }

        /** Adds the tracks of the four arrays with these resource ids (no feed is expanded here). */
        public PlaylistBuilder withResources(Context context, int filesResId, int titlesResId, int descriptionsResId, int trackTypesResId) {
            final Resources resources = context.getResources();
            final String[] files = resources.getStringArray(filesResId);
            final String[] titles = resources.getStringArray(titlesResId);
            final String[] descriptions = resources.getStringArray(descriptionsResId);
            final String[] trackTypes = resources.getStringArray(trackTypesResId);
            for (int i = 0; i < files.length; i++) {
                items.add(new AudioItem(trackTypeOf(trackTypes[i]), files[i], titles[i], descriptions[i]));
            }
            return this;
        }

        /**
         * Adds one track per file. A feed is fetched over HTTP and its episodes are added in its
         * place; a feed that can't be read adds nothing.
         */
        public PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
            if (state == PlaylistLoader.LoadState.PENDING) {
                state = PlaylistLoader.LoadState.RUNNING;
            }
            for (int i = 0; i < files.length && !isCancelled(); i++) {
                if (TYPE_FEED.equals(trackTypes[i])) {
                    try {
                        addFeed(files[i]);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                    }
                } else {
                    items.add(new AudioItem(trackTypeOf(trackTypes[i]), files[i], titles[i], descriptions[i]));
                }
            }
            return this;
        }

        private void addFeed(String feedUrl) throws IOException, XmlPullParserException {
            final HttpURLConnection connection = (HttpURLConnection) new URL(feedUrl).openConnection();
            try {
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                final InputStream in = connection.getInputStream();
                final XmlPullParser parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(in, null);
                parseFeed(parser);
            } finally {
                connection.disconnect();
            }
        }

        /** Reads an RSS 2.0 channel: its details fill fields still empty, each item with an enclosure adds a track. */
        private void parseFeed(XmlPullParser parser) throws IOException, XmlPullParserException {
            String channelTitle = null;
            String channelAuthor = null;
            AudioItem item = null;
            boolean inImage = false;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT && !isCancelled(); event = parser.next()) {
                final String name = parser.getName();
                if (event == XmlPullParser.START_TAG) {
                    if ("item".equals(name)) {
                        item = new AudioItem(AudioItem.TrackType.REMOTE, null, null, null);
                        item.album = channelTitle;
                        item.artist = channelAuthor;
                    } else if ("image".equals(name)) {
                        inImage = true;
                    } else if ("enclosure".equals(name) && item != null) {
                        item.uri = parser.getAttributeValue(null, "url");
                    } else if ("itunes:image".equals(name) && item == null && imageUrl == null) {
                        imageUrl = parser.getAttributeValue(null, "href");
                    } else if ("title".equals(name)) {
                        final String text = parser.nextText().trim();
                        if (item != null) {
                            item.title = text;
                        } else if (!inImage) {
                            channelTitle = text;
                            if (title == null) {
                                title = text;
                            }
                        }
                    } else if ("description".equals(name) || "itunes:summary".equals(name)) {
                        final String text = parser.nextText().trim();
                        if (item != null) {
                            if (item.description == null) {
                                item.description = text;
                            }
                        } else if (description == null && !inImage) {
                            description = text;
                        }
                    } else if ("author".equals(name) || "itunes:author".equals(name)) {
                        final String text = parser.nextText().trim();
                        if (item != null) {
                            item.artist = text;
                        } else {
                            channelAuthor = text;
                            if (author == null) {
                                author = text;
                            }
                        }
                    } else if ("pubDate".equals(name) && item != null) {
                        item.date = parser.nextText().trim();
                    } else if ("itunes:duration".equals(name) && item != null) {
                        item.duration = parseDuration(parser.nextText().trim());
                    } else if ("link".equals(name) && item == null && !inImage && link == null) {
                        link = parser.nextText().trim();
                    } else if ("url".equals(name) && inImage && imageUrl == null) {
                        imageUrl = parser.nextText().trim();
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("item".equals(name)) {
                        if (item != null && !TextUtils.isEmpty(item.uri)) {
                            items.add(item);
                        }
                        item = null;
                    } else if ("image".equals(name)) {
                        inImage = false;
                    }
                }
            }
        }

        /** "1:02:03", "02:03" or "123" to seconds; 0 if it can't be read. */
        private static int parseDuration(String text) {
            int seconds = 0;
            try {
                for (String part : text.split(":")) {
                    seconds = seconds * 60 + Integer.parseInt(part.trim());
                }
            } catch (NumberFormatException e) {
                return 0;
            }
            return seconds;
        }

        public Playlist build() {
            final Playlist playlist = new Playlist(id, new ArrayList<AudioItem>(items));
            playlist.title = title;
            playlist.description = description;
            playlist.author = author;
            playlist.imageUrl = imageUrl;
            playlist.link = link;
            playlist.folder = id;
            playlist.className = itemClassName;
            playlist.classNameFragment = (id != null && id.indexOf('/') > 0) ? id.substring(0, id.indexOf('/')) : id;
            playlist.source = source;
            playlist.repeatMode = repeatMode;
            playlist.shuffleMode = shuffleMode;
            if (state == PlaylistLoader.LoadState.RUNNING) {
                state = PlaylistLoader.LoadState.DONE;
            }
            return playlist;
        }

        public void cancel() {
            state = PlaylistLoader.LoadState.CANCELLED;
        }

        public boolean isCancelled() {
            return state == PlaylistLoader.LoadState.CANCELLED;
        }

        public boolean isPending() {
            return state == PlaylistLoader.LoadState.PENDING;
        }

        public boolean isRunning() {
            return state == PlaylistLoader.LoadState.RUNNING;
        }
    }

    /**
     * Saves a playlist to a JSON file in the app's files folder, or reads one back: open reads the
     * file and its save time (timestamp), read makes the playlist from it.
     */
    public static class PlaylistLoader {
        /** Progress of a PlaylistLoader or PlaylistBuilder. */
        public enum LoadState { PENDING, RUNNING, DONE, FAILED, CANCELLED }

        public volatile LoadState state = LoadState.PENDING;
        /** When the file was saved, in milliseconds since 1970. */
        public long timestamp;

        private final Playlist playlist;
        private JSONObject json;

        public PlaylistLoader() {
            this(null);
        }

        public PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        public boolean isPending() {
            return state == LoadState.PENDING;
        }

        public boolean isRunning() {
            return state == LoadState.RUNNING;
        }

        public boolean isCancelled() {
            return state == LoadState.CANCELLED;
        }

        public boolean hasFailed() {
            return state == LoadState.FAILED;
        }

        /**
         * Reads the file. A missing file throws FileNotFoundException; a file that isn't a saved
         * playlist leaves the loader failed.
         */
        public void open(Context context, String filename) throws IOException {
            if (!begin()) {
                return;
            }
            final InputStream in;
            try {
                in = context.openFileInput(filename);
            } catch (IOException e) {
                finish(LoadState.FAILED);
                throw e;
            }
            try {
                final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                final byte[] buffer = new byte[8192];
                for (int n = in.read(buffer); n > 0 && !isCancelled(); n = in.read(buffer)) {
                    bytes.write(buffer, 0, n);
                }
                json = new JSONObject(bytes.toString("UTF-8"));
                timestamp = json.getLong("timestamp");
                finish(LoadState.DONE);
            } catch (JSONException e) {
                e.printStackTrace();
                finish(LoadState.FAILED);
            } catch (IOException e) {
                finish(LoadState.FAILED);
                throw e;
            } finally {
                in.close();
            }
        }

        /** The playlist from the file that open read, or null if there is none. */
        public Playlist read(Context context) {
            if (json == null) {
                return null;
            }
            try {
                final JSONArray tracks = json.getJSONArray("items");
                final List<AudioItem> items = new ArrayList<AudioItem>();
                for (int i = 0; i < tracks.length(); i++) {
                    final JSONObject track = tracks.getJSONObject(i);
                    final AudioItem item = new AudioItem(AudioItem.TrackType.valueOf(track.getString("trackType")),
                            track.optString("uri", null), track.optString("title", null), track.optString("description", null));
                    item.artist = track.optString("artist", null);
                    item.album = track.optString("album", null);
                    item.date = track.optString("date", null);
                    item.duration = track.optInt("duration");
                    items.add(item);
                }
                final Playlist result = new Playlist(json.optString("id", null), items);
                result.title = json.optString("title", null);
                result.description = json.optString("description", null);
                result.author = json.optString("author", null);
                result.imageUrl = json.optString("imageUrl", null);
                result.link = json.optString("link", null);
                result.folder = json.optString("folder", null);
                result.className = json.optString("className", null);
                result.classNameFragment = json.optString("classNameFragment", null);
                result.source = json.has("source") ? PlaylistSource.valueOf(json.getString("source")) : null;
                result.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
                result.shuffleMode = ShuffleMode.valueOf(json.getString("shuffleMode"));
                result.setCurrentIndex(json.getInt("currentIndex"));
                return result;
            } catch (JSONException | IllegalArgumentException e) {
                e.printStackTrace();
                state = LoadState.FAILED;
                return null;
            }
        }

        /** Writes the playlist given to the constructor, with the time now as its timestamp. */
        public void save(Context context, String filename) throws IOException {
            if (!begin()) {
                return;
            }
            try {
                final JSONObject out = new JSONObject();
                timestamp = System.currentTimeMillis();
                out.put("timestamp", timestamp);
                out.put("id", playlist.id);
                out.put("title", playlist.title);
                out.put("description", playlist.description);
                out.put("author", playlist.author);
                out.put("imageUrl", playlist.imageUrl);
                out.put("link", playlist.link);
                out.put("folder", playlist.folder);
                out.put("className", playlist.className);
                out.put("classNameFragment", playlist.classNameFragment);
                if (playlist.source != null) {
                    out.put("source", playlist.source.name());
                }
                out.put("repeatMode", playlist.repeatMode.name());
                out.put("shuffleMode", playlist.shuffleMode.name());
                out.put("currentIndex", playlist.currentIndex);
                final JSONArray tracks = new JSONArray();
                for (AudioItem item : playlist.items) {
                    final JSONObject track = new JSONObject();
                    track.put("trackType", item.trackType.name());
                    track.put("uri", item.uri);
                    track.put("title", item.title);
                    track.put("description", item.description);
                    track.put("artist", item.artist);
                    track.put("album", item.album);
                    track.put("date", item.date);
                    track.put("duration", item.duration);
                    tracks.put(track);
                }
                out.put("items", tracks);
                final OutputStream stream = context.openFileOutput(filename, Context.MODE_PRIVATE);
                try {
                    stream.write(out.toString().getBytes("UTF-8"));
                } finally {
                    stream.close();
                }
                finish(LoadState.DONE);
            } catch (JSONException e) {
                finish(LoadState.FAILED);
                throw new IOException(e);
            } catch (IOException e) {
                finish(LoadState.FAILED);
                throw e;
            }
        }

        /** PENDING to RUNNING; false if the loader was cancelled before it started. */
        private synchronized boolean begin() {
            if (state == LoadState.CANCELLED) {
                return false;
            }
            state = LoadState.RUNNING;
            return true;
        }

        private synchronized void finish(LoadState end) {
            if (state != LoadState.CANCELLED) {
                state = end;
            }
        }
    }
}
