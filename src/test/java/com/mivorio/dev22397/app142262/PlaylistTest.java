/*
 * Builds small four-track playlists in memory and checks how previous and advance move the current
 * index under each repeat and shuffle mode. It also checks how one family's track-type arrays turn
 * into remote, asset and live-stream items, and that the preferences screen maps its list setting
 * to a PlayerType. Each test builds its own playlists, so no state passes between them.
 */
package com.mivorio.dev22397.app142262;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.ListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

/** Moving through a playlist under each repeat and shuffle mode, what the track types give, and the player type setting. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    /** Four remote tracks, as a screen builds them from its arrays. */
    private static Playlist playlist(Playlist.RepeatMode repeat, Playlist.ShuffleMode shuffle) {
        // The two arguments are the playlist id and its title.
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder("Podcast_test/podcast_playlist_1", "Test");
        String[] files = {"http://localhost:8000/a.mp3", "http://localhost:8000/b.mp3", "http://localhost:8000/c.mp3", "http://localhost:8000/d.mp3"};
        // All four tracks are "remote", and the descriptions array holds four nulls.
        builder.addTracks(files, new String[] {"A", "B", "C", "D"}, new String[4], new String[] {"remote", "remote", "remote", "remote"});
        builder.repeatMode = repeat;
        builder.shuffleMode = shuffle;
        return builder.build();
    }

    @Test
    public void sequentialRepeatModes() {
        Playlist off = playlist(Playlist.RepeatMode.OFF, Playlist.ShuffleMode.SEQUENTIAL);
        // At index 0 with repeat off there is no earlier track, so previous returns false.
        assertFalse(off.previous());
        assertTrue(off.advance(Playlist.AdvanceMode.MANUAL));
        assertTrue(off.advance(Playlist.AdvanceMode.AUTOMATIC));
        off.setCurrentIndex(3);
        // From the last index, an automatic advance with repeat off returns false and leaves the
        // index at 3.
        assertFalse(off.advance(Playlist.AdvanceMode.AUTOMATIC));
        assertEquals(3, off.getCurrentIndex());

        Playlist all = playlist(Playlist.RepeatMode.ALL_TRACKS, Playlist.ShuffleMode.SEQUENTIAL);
        // With ALL_TRACKS, previous from index 0 wraps round to 3.
        assertTrue(all.previous());
        assertEquals(3, all.getCurrentIndex());
        // An automatic advance from 3 wraps back to 0, whose title is "A".
        assertTrue(all.advance(Playlist.AdvanceMode.AUTOMATIC));
        assertEquals("A", all.getCurrentItem().title);

        // One track: it plays again when it ends, the user still moves on.
        Playlist one = playlist(Playlist.RepeatMode.ONE_TRACK, Playlist.ShuffleMode.SEQUENTIAL);
        assertTrue(one.advance(Playlist.AdvanceMode.AUTOMATIC));
        assertTrue(one.isCurrent(0));
        one.setCurrentIndex(3);
        // A manual advance ignores ONE_TRACK, so from index 3 it wraps to index 0.
        assertTrue(one.advance(Playlist.AdvanceMode.MANUAL));
        assertTrue(one.isCurrent(0));
    }

    @Test
    public void shuffleVisitsEveryTrackOnce() {
        Playlist off = playlist(Playlist.RepeatMode.OFF, Playlist.ShuffleMode.SHUFFLE);
        Set<Integer> seen = new HashSet<Integer>();
        // The starting index is counted too, so four distinct indexes means every track was
        // visited once.
        seen.add(off.getCurrentIndex());
        while (off.advance(Playlist.AdvanceMode.AUTOMATIC)) {
            // add returns false for an index already seen, which fails the assertion on any repeat
            // before the shuffle ends.
            assertTrue(seen.add(off.getCurrentIndex()));
        }
        // With repeat off the loop stops once advance returns false, here after three successful
        // moves.
        assertEquals(4, seen.size());
        int last = off.getCurrentIndex();
        assertTrue(off.previous());
        // Stepping back and then forward lands on the same track, so the shuffled order is kept
        // both ways.
        assertTrue(off.advance(Playlist.AdvanceMode.MANUAL));
        assertEquals(last, off.getCurrentIndex());

        Playlist all = playlist(Playlist.RepeatMode.ALL_TRACKS, Playlist.ShuffleMode.SHUFFLE);
        for (int i = 0; i < 4; i++) {
            // All four automatic advances succeed under ALL_TRACKS, and the fourth leaves index 0
            // current.
            assertTrue(all.advance(Playlist.AdvanceMode.AUTOMATIC));
        }
        assertTrue(all.isCurrent(0));
    }

    @Test
    public void trackTypesFromTheArrays() {
        // A family without a feed (remote file, bundled asset, live stream) is built at once.
        assertFalse(Playlist.isExpandable(RuntimeEnvironment.getApplication(),
                R.array.Podcast_1607888235_c2be55d745_track_types, R.array.Podcast_1607888235_c2be55d745_track_files));
        assertTrue(Playlist.isExpandable(RuntimeEnvironment.getApplication(),
                R.array.Podcast_1607888158_d1b5dcad2b_track_types, R.array.Podcast_1607888158_d1b5dcad2b_track_files));
        // withResources takes files, titles, descriptions and types in that order, unlike
        // isExpandable.
        Playlist playlist = new Playlist.PlaylistBuilder(RuntimeEnvironment.getApplication()).withResources(RuntimeEnvironment.getApplication(),
                R.array.Podcast_1607888235_c2be55d745_track_files, R.array.Podcast_1607888235_c2be55d745_track_titles,
                R.array.Podcast_1607888235_c2be55d745_track_descriptions, R.array.Podcast_1607888235_c2be55d745_track_types).build();
        // The rows follow the arrays: 0 is a remote file, 1 a bundled asset, 2 a live stream.
        AudioItem remote = playlist.getItem(0);
        AudioItem asset = playlist.getItem(1);
        AudioItem stream = playlist.getItem(2);
        assertTrue(remote.isRemote() && remote.isDownloadable() && !remote.isLiveStream());
        assertTrue(asset.isAsset() && !asset.isRemote() && !asset.isDownloadable());
        assertTrue(stream.isRemote() && stream.isLiveStream() && stream.trackType.isLiveStream() && !stream.isDownloadable());
        // indexOfUri finds the stream by its address at position 2.
        assertEquals(2, playlist.indexOfUri(stream.uri));
        assertFalse(AudioItem.areSame(remote, stream));
    }

    @Test
    public void preferencesChooseThePlayerType() {
        PodcastPreferences screen = Robolectric.buildActivity(PodcastPreferences.class).setup().get();
        // Before any choice is made, the setting yields STREAM.
        assertEquals(PlayerType.STREAM, PodcastPreferences.getPlayerType(screen));
        ListPreference choice = (ListPreference) screen.findPreference("podcast_player_type");
        // The stored value "DOWNLOAD" is what getPlayerType reads back as PlayerType.DOWNLOAD.
        choice.setValue("DOWNLOAD");
        assertEquals(PlayerType.DOWNLOAD, PodcastPreferences.getPlayerType(screen));
    }
}
