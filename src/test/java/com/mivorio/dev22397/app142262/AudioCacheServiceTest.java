/*
 * Runs AudioCacheService under Robolectric together with the downloader, loader and saver services
 * it starts. Each of those starts is taken off the application's started-service queue by
 * nextService and run by hand with run, while a local receiver records every cache, saver and
 * downloader broadcast in broadcasts. setUp starts the shared content server and a cache service
 * whose loader has already reported back. Tests then queue downloads through the DOWNLOAD action
 * and poll with await, which idles the main looper so that queued broadcasts reach the receiver.
 * tearDown removes the statically held cache map and releases any slow-server handler still
 * waiting.
 */
package com.mivorio.dev22397.app142262;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.mivorio.dev22397.app142262.CacheItem.CacheState;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/**
 * AudioCacheService with the FileDownloader, loader and saver services it starts, run as the
 * system would run them, against the local content server.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Every action and extra name the services use carries this package prefix, so last, count and
     * the extra lookups prepend it.
     */
    private static final String PREFIX = "com.mivorio.dev22397.app142262.";
    private static final String CACHE_FILE = "audio_cache.dat";
    /**
     * ContentServer serves this URL from stubs/content/cache/episode.mp3, and
     * downloadsAnEpisodeIntoTheCache compares the downloaded size against that file.
     */
    private static final String EPISODE = "http://localhost:8000/cache/episode.mp3";

    /**
     * Matching local broadcasts in order of arrival, which last and count scan; it is cleared when
     * a test must ignore broadcasts sent before a given step.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    private ServiceController<AudioCacheService> controller;
    private AudioCacheService service;
    private HttpServer slowServer;
    /**
     * halfSent opens once the slow server has flushed the first half of its body. release holds
     * back the second half until the test or tearDown counts it down.
     */
    private final CountDownLatch halfSent = new CountDownLatch(1);
    private final CountDownLatch release = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        // Returns at once if the server is already running in this JVM.
        ContentServer.start();
        // Reports external storage as mounted, so code that checks the storage state sees it
        // available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {"AudioCache.broadcast.LOADED", "AudioCacheSaver.broadcast.SAVED",
                "AudioCache.broadcast.DOWNLOADING", "AudioCache.broadcast.DOWNLOADED",
                "AudioCache.broadcast.DELETED", "AudioCache.broadcast.ERROR", "FileDownloader.broadcast.PROGRESS",
                "FileDownloader.broadcast.CANCELLED", "FileDownloader.broadcast.ERROR"}) {
            filter.addAction(PREFIX + action);
        }
        // An intent that carries the default category only matches a filter that lists that
        // category too.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
        // The START command and the loader run here, before any test body.
        service = startCacheService();
        // Drops the loader's LOADED or ERROR broadcast so that tests count only their own
        // broadcasts.
        broadcasts.clear();
    }

    @After
    public void tearDown() {
        // The map is held statically under the file name, so removing it keeps this test's entries
        // out of the next test's service.
        AudioCacheService.putCacheMap(CACHE_FILE, null);
        // Unblocks a slow-server handler still waiting for the second half, so that stop can
        // finish; a second countDown has no effect.
        release.countDown();
        if (slowServer != null) {
            slowServer.stop(0);
        }
    }

    @Test
    public void downloadsAnEpisodeIntoTheCache() throws Exception {
        String path = download(EPISODE);

        // The file on disk must match the served file byte count for byte count, so the whole body
        // was written.
        assertEquals(new File("stubs/content/cache/episode.mp3").length(), new File(path).length());
        assertTrue(service.isCached(EPISODE));
        // The last PROGRESS broadcast reports the total size, which must equal the file length.
        Intent progress = last("FileDownloader.broadcast.PROGRESS");
        assertEquals(new File(path).length(), progress.getLongExtra(PREFIX + "extra.TOTAL_BYTES", 0));
        assertEquals(path, last("AudioCache.broadcast.DOWNLOADED").getStringExtra(PREFIX + "extra.TO_PATH"));
    }

    @Test
    public void cancelsADownloadMidway() throws Exception {
        // This body is 128 KiB, sent as two 64 KiB halves.
        String url = startSlowServer() + "/episode.mp3";
        ServiceController<FileDownloader> downloader = queueDownload(url);
        // Waiting for both conditions ensures the cancel arrives while the response body is only
        // half read.
        await(() -> service.getState(url) == CacheState.DOWNLOADING && halfSent.getCount() == 0);

        service.cancelDownload(url);
        // The cancel request arrives as another FileDownloader start, which is delivered to the
        // already running downloader instance as start id 2.
        downloader.withIntent(nextService(FileDownloader.class)).startCommand(0, 2);
        downloader.destroy();
        // Only after the downloader is destroyed is the server let go, so the transfer cannot
        // finish before the cancel takes effect.
        release.countDown();

        // Two CANCELLED broadcasts must arrive before the state and the partial file are checked.
        await(() -> count("FileDownloader.broadcast.CANCELLED") == 2);
        assertEquals(CacheState.CANCELLED, service.getState(url));
        // The partly written file must be removed, not left at its cache path.
        assertFalse(new File(service.getFilePath(url)).exists());
    }

    @Test
    public void deletesADownloadedEpisode() throws Exception {
        String path = download(EPISODE);

        assertTrue(service.deleteCache(EPISODE));
        // Deletion completes asynchronously, and the DELETED broadcast marks its end.
        await(() -> last("AudioCache.broadcast.DELETED") != null);

        assertFalse(new File(path).exists());
        assertFalse(service.isCached(EPISODE));
        // Deleting leaves the entry in the map in the READY state rather than removing it.
        assertEquals(CacheState.READY, service.getState(EPISODE));
        assertEquals(EPISODE, last("AudioCache.broadcast.DELETED").getStringExtra(PREFIX + "extra.FROM_URI"));
    }

    @Test
    public void aCachedEpisodeAskedForAgainLeavesTheForegroundAndItsDeleteOutlivesTheService() throws Exception {
        String path = download(EPISODE);
        // A second DOWNLOAD for an episode that is already cached must take the service out of the
        // foreground.
        controller.withIntent(new Intent(PREFIX + "AudioCache.action.DOWNLOAD")
                .putExtra(PREFIX + "extra.FROM_URI", EPISODE)).startCommand(0, 2);
        assertTrue(shadowOf(service).isForegroundStopped());

        assertTrue(service.deleteCache(EPISODE));
        // Destroying the service right after deleteCache must not stop the deletion: the DELETED
        // broadcast still arrives and the file is gone.
        controller.destroy();
        await(() -> last("AudioCache.broadcast.DELETED") != null);
        assertFalse(new File(path).exists());
    }

    @Test
    public void theCacheMapSurvivesARestartOfTheService() throws Exception {
        download(EPISODE);
        // A non-default progress value, so the restarted service can show that progress was saved
        // and not reset.
        service.setProgress(EPISODE, 4200);
        controller.destroy();
        // Destroying the service queues an AudioCacheSaver start, which is run here by hand.
        run(AudioCacheSaver.class, nextService(AudioCacheSaver.class));
        await(() -> count("AudioCacheSaver.broadcast.SAVED") > 0);
        AudioCacheService.putCacheMap(CACHE_FILE, null); // a new process holds no maps
        broadcasts.clear();

        // The new service's loader reads CACHE_FILE back, because the static map is gone.
        AudioCacheService restarted = startCacheService();

        assertEquals(CacheState.DOWNLOADED, restarted.getState(EPISODE));
        assertTrue(restarted.isCached(EPISODE));
        assertEquals(4200, restarted.getProgress(EPISODE));
    }

    @Test
    public void aServerErrorEndsTheDownloadInTheErrorState() throws Exception {
        // The slow server answers this path with a 500 status and no body.
        String url = startSlowServer() + "/error";
        queueDownload(url);

        await(() -> service.getState(url) == CacheState.ERROR);
        assertNotNull(last("FileDownloader.broadcast.ERROR"));
        assertNotNull(last("AudioCache.broadcast.ERROR"));
        // A failed download must leave neither a cache entry counted as cached nor a file.
        assertFalse(service.isCached(url));
        assertFalse(new File(service.getFilePath(url)).exists());
    }

    @Test
    public void theCacheMapDropsItsLeastRecentlyUsedEntryAtCapacity() throws Exception {
        String path = download(EPISODE);
        // 0.mp3 is added after EPISODE, so only the getState call below makes EPISODE the more
        // recently used of the two.
        service.setState("http://localhost:8000/cache/0.mp3", CacheState.QUEUED);
        service.getState(EPISODE); // now used more recently than 0.mp3

        // With C = DEFAULT_CAPACITY, the entries EPISODE, 0.mp3 and 1 to C-1 total C+1, so one
        // must go, and access order picks 0.mp3.
        for (int i = 1; i < AudioCacheService.DEFAULT_CAPACITY; i++) {
            service.setState("http://localhost:8000/cache/" + i + ".mp3", CacheState.QUEUED);
        }

        assertTrue(service.containsItem(EPISODE));
        assertFalse(service.containsItem("http://localhost:8000/cache/0.mp3"));
        // One more entry forces out the next least recently used entry, which is now EPISODE.
        service.setState("http://localhost:8000/cache/last.mp3", CacheState.QUEUED);
        assertFalse(service.containsItem(EPISODE));
        // Evicting a downloaded entry deletes its file asynchronously; the DELETED broadcast names
        // the path in TO_PATH.
        await(() -> last("AudioCache.broadcast.DELETED") != null);
        assertFalse(new File(path).exists());
        assertEquals(path, last("AudioCache.broadcast.DELETED").getStringExtra(PREFIX + "extra.TO_PATH"));
    }

    /** Creates the service and selects the shared cache file as the screens do, running the loader. */
    private AudioCacheService startCacheService() throws Exception {
        // Start id 1 with the START action, as in the screens' first start.
        controller = Robolectric.buildService(AudioCacheService.class,
                new Intent(PREFIX + "AudioCache.action.START")).create().startCommand(0, 1);
        AudioCacheService created = controller.get();
        // A loader start is queued by the time the file is chosen, and it is run by hand just
        // below.
        created.setCurrentFile(CACHE_FILE);
        run(AudioCacheLoader.class, nextService(AudioCacheLoader.class));
        // LOADED, or ERROR when there is no cache file yet
        await(() -> count("AudioCache.broadcast.LOADED") + count("AudioCache.broadcast.ERROR") > 0);
        return created;
    }

    /** Asks the service for a download as the screens' DOWNLOAD action does; runs the downloader. */
    private ServiceController<FileDownloader> queueDownload(String url) throws Exception {
        // Each DOWNLOAD is delivered to the same service controller as start id 2.
        controller.withIntent(new Intent(PREFIX + "AudioCache.action.DOWNLOAD")
                .putExtra(PREFIX + "extra.FROM_URI", url)).startCommand(0, 2);
        // The downloader runs as its own service instance; the controller is returned so a test
        // can send it later commands.
        return run(FileDownloader.class, nextService(FileDownloader.class));
    }

    private String download(String url) throws Exception {
        queueDownload(url);
        // Blocks until the download ends in DOWNLOADED; an ERROR state would end only at await's
        // timeout.
        await(() -> service.getState(url) == CacheState.DOWNLOADED);
        String path = service.getFilePath(url);
        assertTrue(new File(path).exists());
        return path;
    }

    private <T extends Service> ServiceController<T> run(Class<T> type, Intent intent) {
        // Creates the service and sends a single start command with start id 1, outside the
        // system's own service lifecycle.
        return Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    private Intent nextService(Class<?> type) {
        // Starts are consumed in order, and starts of other types are skipped and lost to later
        // calls, so a start of the asked-for type must be queued.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!intent.getComponent().getClassName().equals(type.getName())) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        return intent;
    }

    private Intent last(String action) {
        // Keeps overwriting, so the newest matching broadcast is returned, or null when none
        // arrived.
        Intent found = null;
        for (Intent intent : broadcasts) {
            if ((PREFIX + action).equals(intent.getAction())) {
                found = intent;
            }
        }
        return found;
    }

    private int count(String action) {
        int count = 0;
        for (Intent intent : broadcasts) {
            count += (PREFIX + action).equals(intent.getAction()) ? 1 : 0;
        }
        return count;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Fails the test after 10 seconds without the condition holding.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            // Local broadcasts are delivered through the main looper, so it must be idled for the
            // receiver to see them.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Serves /episode.mp3 in two halves, the second once the test releases it, and a 500 on /error. */
    private String startSlowServer() throws Exception {
        // Port 0 lets the system choose a free port; the returned base URL carries the chosen one.
        slowServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slowServer.createContext("/episode.mp3", exchange -> {
            byte[] half = new byte[64 * 1024];
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            // The full 128 KiB length is announced up front, so the client expects a second half.
            exchange.sendResponseHeaders(200, 2 * half.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(half);
                out.flush();
                halfSent.countDown();
                // Blocks the handler thread until the test releases it or tearDown runs.
                release.await();
                out.write(half);
            } catch (Exception e) {
                // the client went away
            }
            exchange.close();
        });
        slowServer.createContext("/error", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        slowServer.start();
        return "http://127.0.0.1:" + slowServer.getAddress().getPort();
    }
}
