/*
 * Runs the ringtone service on an episode from the local server and checks what ends up in the
 * media store, in the system settings and on the local broadcasts. setUp starts the server, builds
 * the service and registers a local receiver for the service's RINGTONE_SET and ERROR actions,
 * recording each action without its prefix. setAs calls onHandleIntent directly with the audio
 * item, the target folder and the ringtone type, then idles the main looper so queued broadcasts
 * reach the receiver before the asserts.
 */
package com.mivorio.dev22397.app142262;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Setting an episode as ringtone, notification or alarm sound, as a podcast screen asks for it. */
@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    /**
     * Every extra key and broadcast action the service uses starts with this prefix.
     */
    private static final String PREFIX = "com.mivorio.dev22397.app142262.SetRingtoneService.";

    private SetRingtoneService service;
    /**
     * Action names in arrival order, so one success reads "[RINGTONE_SET]".
     */
    private final List<String> results = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        ContentServer.start();
        service = Robolectric.buildService(SetRingtoneService.class).create().get();
        final IntentFilter filter = new IntentFilter(PREFIX + "RINGTONE_SET");
        filter.addAction(PREFIX + "ERROR");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(service).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The prefix is cut off so results read as bare action names.
                results.add(intent.getAction().substring(PREFIX.length()));
            }
        }, filter);
    }

    private void setAs(String url, int type) {
        final AudioItem item = new AudioItem(AudioItem.TrackType.REMOTE, url, "Sample episode", "");
        service.onHandleIntent(new Intent(service, SetRingtoneService.class)
                .putExtra(PREFIX + "AUDIO_ITEM", item)
                .putExtra(PREFIX + "AUDIO_FOLDER", "Podcast_test/podcast_playlist_1")
                .putExtra(PREFIX + "RINGTONE_TYPE", type));
        // Without idling, the local broadcast would still be queued when the test checks results.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void episodeBecomesTheDefaultNotificationSound() throws Exception {
        setAs("http://localhost:8000/audio/episode1.mp3", RingtoneManager.TYPE_NOTIFICATION);

        final Uri uri = RingtoneManager.getActualDefaultRingtoneUri(service, RingtoneManager.TYPE_NOTIFICATION);
        // Only the part before the last segment is compared, because that segment is the id of the
        // newly inserted media row.
        assertEquals("content://media/external/audio/media", uri.toString().substring(0, uri.toString().lastIndexOf('/')));
        final ByteArrayOutputStream stored = new ByteArrayOutputStream();
        try (InputStream in = service.getContentResolver().openInputStream(uri)) {
            stored.write(in.readAllBytes());
        }
        // The stored sound has to match the stub file the server sent, byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/content/audio/episode1.mp3").toPath()), stored.toByteArray());
        final Cursor row = service.getContentResolver().query(uri, new String[]{MediaStore.Audio.AudioColumns.IS_NOTIFICATION, MediaStore.MediaColumns.RELATIVE_PATH}, null, null, null);
        assertTrue(row.moveToFirst());
        // The row is flagged as a notification sound and stored under the Notifications relative
        // path.
        assertEquals(1, row.getInt(0));
        assertEquals("Notifications", row.getString(1));
        // Only the notification default changes; the ringtone setting stays unset.
        assertNull(Settings.System.getString(service.getContentResolver(), Settings.System.RINGTONE));
        assertEquals("[RINGTONE_SET]", results.toString());
    }

    @Test
    public void missingEpisodeReportsAnErrorAndKeepsTheDefault() {
        setAs("http://localhost:8000/audio/missing.mp3", RingtoneManager.TYPE_RINGTONE);

        // A failed download leaves the ringtone unset and sends only ERROR, never RINGTONE_SET.
        assertNull(Settings.System.getString(service.getContentResolver(), Settings.System.RINGTONE));
        assertEquals("[ERROR]", results.toString());
    }
}
