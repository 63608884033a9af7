/*
 * Drives AudioService inside Robolectric, with ShadowMediaPlayer standing in for the media player.
 * setUp registers each episode URL with a 10 s duration, gives the service a three-track playlist
 * and records state, position, track and error broadcasts. send delivers each intent as a new
 * start command with a rising start id, then idles the main looper so that the service's posted
 * work and broadcasts are done before any assertion. finishTrack moves the looper clock by one
 * track's length, so the shadow player completes the current track. Tests check the service's
 * getters and the newest matching broadcast that lastBroadcast returns.
 */
package com.mivorio.dev22397.app142262;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/** AudioService as the podcast screens drive it: play, pause, stop, next, previous, seek, modes. */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    /**
     * Prefix of every extra name the service reads and writes.
     */
    private static final String EXTRA = "com.mivorio.dev22397.app142262.extra.";
    private static final String[] URLS = {
            "http://localhost:8000/audio/episode1.mp3",
            "http://localhost:8000/audio/episode2.mp3",
            "http://localhost:8000/audio/episode3.mp3"};
    /** Each episode lasts 10 s here. */
    private static final int DURATION = 10000;

    private ServiceController<AudioService> controller;
    private AudioService service;
    private Playlist playlist;
    private final List<Intent> broadcasts = new ArrayList<Intent>();
    /**
     * Increased by each send, so no two start commands share an id.
     */
    private int startId;

    @Before
    public void setUp() {
        for (String url : URLS) {
            // The shadow player can only prepare a data source it has media info for; the info
            // gives each URL a 10 s duration and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        }
        playlist = newPlaylist("Podcast_test/podcast_playlist_1");
        controller = Robolectric.buildService(AudioService.class).create();
        service = controller.get();
        service.setPlaylist(playlist);
        // The same player type that send puts in PLAYER_TYPE, which the play test expects back in
        // STATE_CHANGED.
        service.playerType = 2;

        final IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED");
        filter.addAction("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED");
        filter.addAction("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED");
        filter.addAction("com.mivorio.dev22397.app142262.broadcast.ERROR");
        // Broadcasts that carry the default category match only when the filter lists it too.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(service).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    private static Playlist newPlaylist(String id) {
        return new Playlist.PlaylistBuilder(id, "Test podcast")
                .addTracks(URLS, new String[]{"One", "Two", "Three"}, new String[]{"", "", ""},
                        new String[]{"remote", "remote", "remote"})
                .build();
    }

    private void send(String action, int trackIndex) {
        final Intent intent = new Intent(action, null, service, AudioService.class);
        // A negative index omits both extras, as pause, stop, next and previous take no track.
        if (trackIndex >= 0) {
            intent.putExtra(EXTRA + "TRACK_INDEX", trackIndex);
            intent.putExtra(EXTRA + "PLAYER_TYPE", 2);
        }
        send(intent);
    }

    private void send(Intent intent) {
        controller.withIntent(intent).startCommand(0, ++startId);
        // Runs the work the command posted to the main looper, including broadcast delivery.
        ShadowLooper.idleMainLooper();
    }

    private Intent lastBroadcast(String action) {
        for (int i = broadcasts.size() - 1; i >= 0; i--) {
            // Searching from the end returns the newest broadcast; endsWith lets callers pass the
            // short action name.
            if (broadcasts.get(i).getAction().endsWith(action)) {
                return broadcasts.get(i);
            }
        }
        return null;
    }

    private void assertPlaying(int index) {
        // The service's flag, index and current item must all agree.
        assertTrue(service.isPlaying());
        assertEquals(index, service.currentIndex);
        assertEquals(URLS[index], service.getCurrentItem().uri);
    }

    @Test
    public void playsPausesResumesAndStopsATrack() {
        send(service.getPlayAction(), 1);

        assertPlaying(1);
        // The track's URL is remote and no cache map holds it, so it must be streamed.
        assertTrue(service.isStreaming());
        assertEquals(DURATION, service.getDuration());
        final Intent state = lastBroadcast("STATE_CHANGED");
        assertEquals("Playing", state.getStringExtra(EXTRA + "STATE"));
        assertEquals(2, state.getIntExtra(EXTRA + "PLAYER_TYPE", 0));
        assertEquals(URLS[1], ((AudioItem) state.getParcelableExtra(EXTRA + "CURRENT_ITEM")).uri);
        assertEquals(1, lastBroadcast("TRACK_CHANGED").getIntExtra(EXTRA + "TRACK_INDEX", -1));
        final Notification notification = shadowOf(service).getLastForegroundNotification();
        // The foreground notification's title comes from the track title, here Two for index 1.
        assertEquals("Two", notification.extras.getString(Notification.EXTRA_TITLE));

        send(service.getPauseAction(), -1);
        assertTrue(service.isPaused());
        // The pause is also recorded on the playlist's own state field.
        assertEquals(AudioService.PlaybackState.Paused, playlist.state);
        assertEquals("Paused", lastBroadcast("STATE_CHANGED").getStringExtra(EXTRA + "STATE"));

        // Play on the paused track resumes it where it was.
        service.seekTo(4000);
        send(service.getPlayAction(), 1);
        assertPlaying(1);
        assertEquals(4000, service.getPosition());

        send(service.getStopAction(), -1);
        assertTrue(service.isStopped());
        // A stopped service reports position -1, not 0.
        assertEquals(-1, service.getPosition());
        assertEquals(service.getString(R.string.no_track), service.getNowPlayingText());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void nextPreviousAndSeek() {
        send(service.getPlayAction(), 0);
        send(service.getNextAction(), -1);
        assertPlaying(1);
        send(service.getPreviousAction(), -1);
        assertPlaying(0);

        // Only an active service broadcasts the position each second.
        service.setActive(true);
        service.seekTo(2500);
        ShadowLooper.idleMainLooper();
        assertEquals(2500, service.getPosition());
        Intent position = lastBroadcast("POSITION_CHANGED");
        assertEquals(URLS[0], position.getStringExtra(EXTRA + "FILE"));
        assertEquals(2500, position.getIntExtra(EXTRA + "SEEK_POSITION", 0));

        // While a screen is active the position follows every second.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The seek to 2500 ms plus one second of looper time gives 3500 ms.
        assertEquals(3500, lastBroadcast("POSITION_CHANGED").getIntExtra(EXTRA + "SEEK_POSITION", 0));
    }

    private void finishTrack() {
        // Moving the clock by the track length lets the shadow player reach the end and report
        // completion.
        ShadowLooper.idleMainLooper(DURATION, TimeUnit.MILLISECONDS);
    }

    @Test
    public void completionAdvancesAsTheRepeatModeSays() {
        // OFF: on to the next track, and stop after the last one.
        send(service.getPlayAction(), 1);
        finishTrack();
        // Track 1 completes and playback goes on to track 2.
        assertPlaying(2);
        finishTrack();
        // Track 2 is the last of three, so with repeat off playback stops.
        assertTrue(service.isStopped());
        assertEquals("Stopped", lastBroadcast("STATE_CHANGED").getStringExtra(EXTRA + "STATE"));

        // ONE_TRACK: the same track again.
        service.setRepeatMode(Playlist.RepeatMode.ONE_TRACK);
        send(service.getPlayAction(), 2);
        finishTrack();
        assertPlaying(2);

        // ALL_TRACKS: after the last track comes the first.
        service.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS);
        finishTrack();
        // In ALL_TRACKS mode, the completion of index 2 wraps round to index 0.
        assertPlaying(0);
    }

    @Test
    public void completionInShuffleModePlaysEveryTrackOnce() {
        // Set on the playlist directly; the service's getter must read it from there.
        playlist.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        assertEquals(Playlist.ShuffleMode.SHUFFLE, service.getShuffleMode());

        final Set<Integer> played = new HashSet<Integer>();
        send(service.getPlayAction(), 0);
        // Three completions from the first track; three distinct indexes in the set show that no
        // track was played twice before the stop.
        for (int i = 0; i < URLS.length; i++) {
            assertTrue(service.isPlaying());
            played.add(service.currentIndex);
            finishTrack();
        }
        assertEquals(3, played.size());
        assertTrue(service.isStopped());
    }

    @Test
    public void adPausesAndResumesOnlyThePlayingTrack() {
        final String prefix = "com.mivorio.dev22397.app142262.audio.action.";
        send(service.getPlayAction(), 0);

        // Pauses the current track only if something is playing.
        send(new Intent(prefix + "PAUSE_IF_PLAYING", null, service, AudioService.class));
        assertTrue(service.isPaused());
        final AudioItem paused = lastBroadcast("STATE_CHANGED").getParcelableExtra(EXTRA + "CURRENT_ITEM");
        assertEquals(URLS[0], paused.uri);

        // Another item than the paused one stays paused.
        send(new Intent(prefix + "PLAY_IF_PAUSED", null, service, AudioService.class)
                .putExtra(EXTRA + "AUDIO_ITEM", playlist.getItem(2)));
        assertTrue(service.isPaused());

        send(new Intent(prefix + "PLAY_IF_PAUSED", null, service, AudioService.class)
                .putExtra(EXTRA + "AUDIO_ITEM", paused));
        assertPlaying(0);

        // Nothing playing: nothing is paused, and no Paused state is sent.
        send(service.getStopAction(), -1);
        // Broadcast count after the stop, so the next send can be shown to broadcast nothing.
        final int count = broadcasts.size();
        send(new Intent(prefix + "PAUSE_IF_PLAYING", null, service, AudioService.class));
        assertTrue(service.isStopped());
        assertEquals(count, broadcasts.size());
    }

    @Test
    public void playForAnotherPlaylistWaitsUntilItIsLoaded() throws Exception {
        final Intent load = new Intent("load");
        // The playlist id differs from the loaded one, so the service must ask for that playlist
        // through the given PendingIntent before it can play.
        final Intent play = new Intent(service.getPlayAction(), null, service, AudioService.class)
                .putExtra(EXTRA + "TRACK_INDEX", 2)
                .putExtra(EXTRA + "PLAYLIST_ID", "Podcast_other/podcast_playlist_2")
                .putExtra(EXTRA + "PLAYLIST_LOAD_INTENT", PendingIntent.getBroadcast(service, 0, load, PendingIntent.FLAG_IMMUTABLE));
        send(play);

        assertTrue(service.isStopped());
        // Firing the PendingIntent sends the load broadcast, which the shadow records.
        assertEquals("load", shadowOf(service).getBroadcastIntents().get(0).getAction());

        // A loaded playlist with the current id is not the one waited for, so nothing starts.
        AudioService.onPlaylistLoaded(newPlaylist("Podcast_test/podcast_playlist_1"));
        ShadowLooper.idleMainLooper();
        assertTrue(service.isStopped());

        final Playlist other = newPlaylist("Podcast_other/podcast_playlist_2");
        AudioService.onPlaylistLoaded(other);
        ShadowLooper.idleMainLooper();
        // The service must adopt the very instance that was loaded and play the requested index 2
        // from it.
        assertTrue(other == service.getPlaylist());
        assertPlaying(2);
    }

    @Test
    public void downloadedEpisodePlaysFromItsFileInTheAudioCache() throws Exception {
        final AudioCacheMap cache = new AudioCacheMap(10, null);
        // The file path is built from the cache's own name for the URL, so the service finds it
        // where it looks.
        final File file = new File(cache.getFilePath(cache.createFileName(URLS[0])));
        file.getParentFile().mkdirs();
        Files.copy(new File("stubs/content/audio/episode1.mp3").toPath(), file.toPath());
        // Entry 0 is pinned and names an existing copy of the episode, so it is played from disk.
        cache.setFileName(URLS[0], file.getName());
        cache.setPinned(URLS[0], true);
        // An entry whose file is gone is streamed.
        cache.setFileName(URLS[1], "gone.mp3");
        cache.setPinned(URLS[1], true);
        // The shadow player needs media info for the local path as well as for the URL.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        // Installed under the same name that AudioCacheServiceTest uses; the finally block removes
        // it so other tests see no map.
        AudioCacheService.putCacheMap("audio_cache.dat", cache);
        try {
            send(service.getPlayAction(), 0);
            assertPlaying(0);
            assertTrue(service.isPlayingLocal());
            assertFalse(service.isStreaming());

            send(service.getNextAction(), -1);
            assertPlaying(1);
            // Entry 1 names a file that does not exist, so track 1 falls back to streaming.
            assertTrue(service.isStreaming());
        } finally {
            AudioCacheService.putCacheMap("audio_cache.dat", null);
        }
    }

    @Test
    public void bundledEpisodePlaysFromTheAssets() throws Exception {
        final Playlist bundled = new Playlist.PlaylistBuilder("Podcast_1607888235_c2be55d745/podcast_playlist_25", "Intro")
                .withResources(service, R.array.Podcast_1607888235_c2be55d745_track_files, R.array.Podcast_1607888235_c2be55d745_track_titles,
                        R.array.Podcast_1607888235_c2be55d745_track_descriptions, R.array.Podcast_1607888235_c2be55d745_track_types)
                .build();
        int index = 0;
        // Finds the first bundled track stored as an asset; the resource arrays must hold at least
        // one.
        while (!bundled.getItem(index).isAsset()) {
            index++;
        }
        // Robolectric knows an asset's media by its offset in the package.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        // The media info must be registered under the asset's file descriptor source, the same one
        // the service opens.
        try (AssetFileDescriptor afd = service.getAssets().openFd(bundled.folder + "/" + bundled.getItem(index).uri)) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength()),
                    new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        }
        service.setPlaylist(bundled);

        send(service.getPlayAction(), index);
        // Resets the descriptor transform once the play has run, so later tests map sources
        // normally.
        DataSource.reset();

        assertTrue(service.isPlaying());
        assertTrue(service.isPlayingLocal());
        assertEquals(bundled.getItem(index).title, service.getNowPlayingText());
    }

    @Test
    public void aTrackThatCannotBeOpenedIsReported() {
        // Setting this data source throws, as opening a missing file would.
        ShadowMediaPlayer.addException(DataSource.toDataSource(URLS[2]), new IOException("not found"));

        send(service.getPlayAction(), 2);

        assertFalse(service.isPlaying());
        final Intent error = lastBroadcast("ERROR");
        assertNotNull(error);
        // The error message is the string resource formatted with the failing URL.
        assertEquals(service.getString(R.string.audio_unable_to_play, URLS[2]), error.getStringExtra(EXTRA + "ERROR_MESSAGE"));
    }
}
