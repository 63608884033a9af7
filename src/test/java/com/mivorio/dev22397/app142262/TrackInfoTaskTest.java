/*
 * Runs the three track-info tasks and collects what their callbacks deliver into one results list,
 * in call order. MetadataTask fetches station status from the local server and reports either a
 * StreamInfo or an error with a code. AssetInfoTask and UrlInfoTask read tags through
 * MediaMetadataRetriever, whose Robolectric shadow returns only what addTags registered for the
 * exact same data source. run waits up to 20 seconds for the background work, then idles the main
 * looper so the callback has run before the asserts.
 */
package com.mivorio.dev22397.app142262;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.ParcelFileDescriptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The track-info lookups of the info dialog: station status, asset tags, URL tags, failures. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTaskTest {

    private static final String STREAM = "http://localhost:8000/station/stream.mp3";

    /**
     * Holds StreamInfo objects, error strings, TrackInfo objects and nulls, and is checked by
     * index.
     */
    private final List<Object> results = new ArrayList<>();

    private final MetadataTask.Listener stationListener = new MetadataTask.Listener() {
        @Override
        public void onStreamInfo(StreamInfo streamInfo) {
            results.add(streamInfo);
        }

        @Override
        public void onError(String html, int code) {
            // An error is recorded as the URL, a space and the code.
            results.add(html + " " + code);
        }
    };

    private final TrackInfoCallback tagsCallback = new TrackInfoCallback() {
        @Override
        public void onTrackInfo(TrackInfo trackInfo) {
            results.add(trackInfo);
        }
    };

    private void run(TrackInfoTask<?> task, Object param) throws Exception {
        // get blocks until the background work finishes; the result is delivered on the main
        // looper, which the next line drains.
        task.execute(param).get(20, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void liveStreamGivesStationSongAndListeners() throws Exception {
        ContentServer.start();
        run(new MetadataTask(stationListener), STREAM);
        StreamInfo info = (StreamInfo) results.get(0);
        assertEquals("Mivorio Band - Morning Tune", info.getSongTitle());
        assertEquals(1, info.online);
        assertEquals(3, info.currentListeners);
        assertEquals(7, info.uniqueListeners);
        assertEquals(12, info.peakListeners);
        assertEquals(100, info.maxListeners);
        assertEquals(128, info.bitrate);
    }

    @Test
    public void failedStationFetchReportsCodeThenEmptyInfo() throws Exception {
        ContentServer.start();
        String missing = "http://localhost:8000/nostation/stream.mp3";
        run(new MetadataTask(stationListener), missing);
        String unreachable = "http://localhost:1/;stream.mp3";
        run(new MetadataTask(stationListener), unreachable);
        // A missing station page reports -3 and an unreachable port -1; each error is followed by
        // the shared empty StreamInfo, checked by identity with assertSame.
        assertEquals(missing + " -3", results.get(0));
        assertSame(StreamInfo.empty(), results.get(1));
        assertEquals(unreachable + " -1", results.get(2));
        assertSame(StreamInfo.empty(), results.get(3));
    }

    @Test
    public void assetGivesItsTags() throws Exception {
        File mp3 = new File("stubs/content/station/stream.mp3");
        AssetFileDescriptor afd = new AssetFileDescriptor(
                ParcelFileDescriptor.open(mp3, ParcelFileDescriptor.MODE_READ_ONLY), 0, mp3.length());
        // The shadow looks metadata up by data source, so it is keyed on the same descriptor,
        // offset 0 and full length that the task reads.
        addTags(DataSource.toDataSource(afd.getFileDescriptor(), 0, mp3.length()));
        run(new AssetInfoTask(tagsCallback), afd);
        assertTags((TrackInfo) results.get(0));
    }

    @Test
    public void urlGivesItsTagsAndNullWhenUnreadable() throws Exception {
        addTags(DataSource.toDataSource(STREAM, new HashMap<String, String>()));
        String broken = "http://localhost:8000/station/missing.mp3";
        // The broken URL is registered to throw, which makes UrlInfoTask deliver null instead of
        // tags.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(broken, new HashMap<String, String>()),
                new IllegalArgumentException("404"));
        run(new UrlInfoTask(tagsCallback), STREAM);
        run(new UrlInfoTask(tagsCallback), broken);
        assertTags((TrackInfo) results.get(0));
        assertNull(results.get(1));
    }

    /** What the native reader finds in stream.mp3's ID3 tag (Robolectric's reader is a shadow). */
    private static void addTags(DataSource source) {
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, "Morning Tune");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Mivorio Band");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Station Samples");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2020");
    }

    private static void assertTags(TrackInfo info) {
        assertEquals("Morning Tune", info.title);
        assertEquals("Mivorio Band", info.artist);
        assertEquals("Station Samples", info.album);
        assertEquals("2020", info.year);
    }
}
