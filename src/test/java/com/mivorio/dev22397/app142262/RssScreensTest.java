/*
 * Exercises the three feed list screens against the local server: fetch and grid, the refresh
 * paths and the resume throttle, a tap and a long press on an item. Its static helpers are also
 * used by RssItemPagesTest. waitFor polls a condition while draining the main looper. runFetch
 * takes the service start the screen recorded, runs it as Android would and waits until the
 * channel's last_update, read by lastUpdate through the feed link, is no longer empty and the grid
 * has rows. Each test builds its screens with Robolectric and asserts on the rows, started intents
 * and dialogs that follow.
 */
package com.mivorio.dev22397.app142262;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.function.BooleanSupplier;

/** The three feed lists: fetch and grid, refresh and its throttle, opening and sharing an item. */
@RunWith(RobolectricTestRunner.class)
public class RssScreensTest {
    /**
     * The news screen's feed URL; channel rows are found by this link and fetch intents are
     * checked against it.
     */
    static final String NEWS = "http://localhost:8000/rss/news.xml";

    @BeforeClass
    public static void serve() throws Exception {
        ContentServer.start();
    }

    /**
     * Up to 200 rounds of 25 ms, so about 5 seconds at most. Idling the main looper each round
     * lets loaders and callbacks posted from other threads run. The final assert fails the test if
     * the condition never came true.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    static String lastUpdate(String feedUrl) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                FeedContract.ChannelsTable.CONTENT_URI, null, "link = ?", new String[]{feedUrl}, null)) {
            // Null when no channel row has this link.
            return c.moveToFirst() ? c.getString(c.getColumnIndexOrThrow("last_update")) : null;
        }
    }

    /** Runs the fetch the screen started, as Android runs the service, until the screen has stored its end. */
    static Intent runFetch(Activity screen) throws InterruptedException {
        // The next service start the application shadow recorded; it has to be RssService, so a
        // screen that started no fetch fails here.
        final Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RssService.class.getName(), started.getComponent().getClassName());
        // startCommand delivers the start as Android would rather than calling onHandleIntent
        // directly, so completion is awaited below instead of assumed.
        Robolectric.buildService(RssService.class, started).create().startCommand(0, 1);
        final RecyclerView grid = screen.findViewById(R.id.recycler_view);
        final String url = started.getStringExtra("URL");
        // Both checks are needed: the stored last_update and the grid's reload finish separately.
        waitFor(() -> !"".equals(lastUpdate(url)) && grid.getChildCount() > 0);
        return started;
    }

    static TextView title(RecyclerView grid, int position) {
        return grid.getChildAt(position).findViewById(R.id.title);
    }

    @Test
    public void eachScreenFetchesItsFeedAndShowsItsItems() throws Exception {
        // Each row holds the screen class, its toolbar title, the feed URL it fetches and the
        // title of its first item.
        Object[][] screens = {
                {Rss18495.class, "Harbour Town News", NEWS, "New ferry line opens"},
                {Rss18500.class, "Tech Notes", "http://localhost:8000/rss/tech.xml", "Smaller images for slow networks"},
                {Rss18505.class, "Community Blog", "http://localhost:8000/rss/blog.xml", "Summer choir concert"}};
        for (Object[] s : screens) {
            RSSActivityBase screen = Robolectric.buildActivity((Class<? extends RSSActivityBase>) s[0]).setup().get();
            assertEquals(s[1], screen.getSupportActionBar().getTitle());
            assertEquals(s[2], runFetch(screen).getStringExtra("URL"));
            RecyclerView grid = screen.findViewById(R.id.recycler_view);
            // Each of the three feeds yields 3 rows.
            assertEquals(3, grid.getChildCount());
            assertEquals(s[3], title(grid, 0).getText().toString());
            // The first item of each feed has a picture, the others none.
            ImageView picture = grid.getChildAt(0).findViewById(R.id.thumbnail);
            // The picture loads asynchronously, so the test waits for the drawable instead of
            // checking it at once.
            waitFor(() -> picture.getDrawable() != null);
            assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.thumbnail).getVisibility());
        }
    }

    @Test
    public void pullAndMenuRefetchWhileResumeWaitsFiveMinutes() throws Exception {
        ActivityController<Rss18495> news = Robolectric.buildActivity(Rss18495.class).setup();
        runFetch(news.get());
        news.pause().stop();
        // Another feed screen opened on top, then Back: the news screen still fetches its own feed.
        ActivityController<Rss18500> tech = Robolectric.buildActivity(Rss18500.class).setup();
        runFetch(tech.get());
        tech.pause().stop().destroy();
        news.restart().start().resume();
        // No service start after resuming: the news feed was fetched less than five minutes ago,
        // and the tech screen's fetch doesn't change that.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // The menu refresh fetches right away despite the recent fetch.
        shadowOf(news.get()).clickMenuItem(R.id.refresh);
        assertEquals(NEWS, runFetch(news.get()).getStringExtra("URL"));

        // The pull ends in the spinner's animation, which is not drawn here: hand it to the
        // screen's listener as the layout does.
        SwipeRefreshLayout pull = news.get().findViewById(R.id.swipe_container);
        // mListener is SwipeRefreshLayout's private field that holds the listener the screen
        // registered; reflection reads it so onRefresh can be called directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        assertEquals(NEWS, runFetch(news.get()).getStringExtra("URL"));

        // Six minutes after the last fetch, resuming fetches again.
        ContentValues old = new ContentValues();
        // DateParser.formatStored writes the stored last_update format, so the screen can parse
        // the backdated time when it resumes.
        old.put("last_update", DateParser.formatStored(new Date(System.currentTimeMillis() - 6 * 60_000)));
        RuntimeEnvironment.getApplication().getContentResolver().update(FeedContract.ChannelsTable.CONTENT_URI, old, "link = ?", new String[]{NEWS});
        news.pause().resume();
        assertEquals(NEWS, runFetch(news.get()).getStringExtra("URL"));
    }

    @Test
    public void tappingAnItemOpensItsLinkInTheBrowser() throws Exception {
        Rss18505 blog = Robolectric.buildActivity(Rss18505.class).setup().get();
        runFetch(blog);
        RecyclerView grid = blog.findViewById(R.id.recycler_view);
        // With the default click action, tapping row 1 opens the item's link in a VIEW intent.
        grid.getChildAt(1).performClick();
        Intent opened = shadowOf(blog).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("http://localhost:8000/rss/blog/library.html"), opened.getData());
    }

    @Test
    public void sharingAnItemSendsItsTitleAndLink() throws Exception {
        Rss18495 news = Robolectric.buildActivity(Rss18495.class).setup().get();
        runFetch(news);
        RecyclerView grid = news.findViewById(R.id.recycler_view);
        // A long press opens a dialog whose first entry is Share. Picking it starts a chooser
        // titled "Share using" that wraps a SEND intent of the form title, colon, link.
        grid.getChildAt(0).performLongClick();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Share", menu.getAdapter().getItem(0).toString());
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        Intent chooser = shadowOf(news).getNextStartedActivity();
        assertEquals("Share using", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("New ferry line opens: http://localhost:8000/rss/news/ferry.html", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
