/*
 * Builds an EpisodeAdapter over a two-track playlist with a stub CacheSnapshot and lays it out in
 * a RecyclerView inside an activity. It checks the bound row texts, the activation of the current
 * track and that click and long click reach the listeners with the row position. Clearing the
 * snapshot and laying out again checks the row without cache data.
 */
package com.mivorio.dev22397.app142262;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EpisodeAdapterTest {

    /**
     * Listener calls in the order they happened, compared as a whole string at the end.
     */
    private final List<String> calls = new ArrayList<String>();

    @Test
    public void rowsShowThePlaylistWithCacheStatesAndReachTheListeners() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Playlist playlist = new Playlist.PlaylistBuilder("Podcast_test", "Test")
                .addTracks(new String[] {"http://localhost:8000/a.mp3", "http://localhost:8000/b.mp3"},
                        new String[] {"First", "Second"}, new String[] {"About the first", ""},
                        new String[] {"remote", "remote"})
                .build();
        playlist.getItem(0).date = "Tue, 01 Dec 2020";
        // A duration of 90 is shown as 1:30; the second track sets none and shows an empty text.
        playlist.getItem(0).duration = 90;
        // Makes index 1 the current track, so only the second row is activated.
        playlist.setCurrentIndex(1);
        CacheSnapshot cache = new CacheSnapshot() {
            @Override
            public CacheItem.CacheState getState(String key) {
                // Only a.mp3 is reported as downloaded, so the status text appears on the first
                // row alone.
                return key.endsWith("a.mp3") ? CacheItem.CacheState.DOWNLOADED : CacheItem.CacheState.NONE;
            }

            @Override
            public int getProgress(String key) {
                // -1 gives every row no download progress.
                return -1;
            }
        };
        EpisodeAdapter adapter = new EpisodeAdapter(activity,
                new EpisodeAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        calls.add("click " + position);
                    }
                },
                new EpisodeAdapter.ContextMenuListener() {
                    @Override
                    public void onCreateContextMenu(ContextMenu menu, int position) {
                        calls.add("menu " + position);
                    }
                },
                playlist, cache, R.layout.podcast_list_row_podcast_1607888158_d1b5dcad2b);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Measuring and laying out by hand makes the RecyclerView create and bind its rows; both
        // rows fit in 320 by 470, so both are children.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 470);

        assertEquals(2, list.getChildCount());
        View first = list.getChildAt(0);
        View second = list.getChildAt(1);
        assertEquals("First", text(first, R.id.episode_title));
        assertEquals("About the first", text(first, R.id.episode_description));
        assertEquals("Tue, 01 Dec 2020", text(first, R.id.episode_date));
        assertEquals("1:30", text(first, R.id.episode_duration));
        assertEquals("Downloaded", text(first, R.id.episode_status));
        // An empty description hides its view instead of showing blank text.
        assertEquals(View.GONE, second.findViewById(R.id.episode_description).getVisibility());
        assertEquals("", text(second, R.id.episode_duration));
        assertFalse(first.isActivated());
        assertTrue(second.isActivated());
        assertEquals(playlist.getItem(1), adapter.getItem(1));

        second.performClick();
        first.performLongClick();
        // The click arrived first, with position 1, and the long click second, with position 0.
        assertEquals("[click 1, menu 0]", calls.toString());

        // Without a cache source the rows show no cache state.
        adapter.setCacheSnapshot(null);
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 470);
        // With no snapshot, the downloaded first row's status becomes empty after the next layout.
        assertEquals("", text(list.getChildAt(0), R.id.episode_status));
    }

    private static String text(View row, int id) {
        // Every id passed in must belong to a TextView in the row layout, or the cast fails.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
