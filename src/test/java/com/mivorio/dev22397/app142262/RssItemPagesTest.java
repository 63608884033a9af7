/*
 * Opens the item detail pager the way the news list does and checks paging, the rendered HTML,
 * share and Up. openFromList builds the news screen, runs its fetch with RssScreensTest.runFetch,
 * switches its click action to opening an activity, clicks a row and returns the intent the list
 * started. Each test then builds RSSClassicContentActivity from that intent, sometimes after
 * editing its extras. html finds a page by looking through the pager's fragments for the WebView
 * whose last loaded HTML contains the wanted item's title, since the pager can hold several pages
 * at once.
 */
package com.mivorio.dev22397.app142262;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** RSSClassicContentActivity as the feed list opens it: paging, the item's HTML, share, Up. */
@RunWith(RobolectricTestRunner.class)
public class RssItemPagesTest {
    /**
     * The list fetches from the local server before it can be clicked, so the server is started
     * once for the class.
     */
    @BeforeClass
    public static void serve() throws Exception {
        ContentServer.start();
    }

    /** The list opens its detail pages when its click action says so; returns the intent it starts. */
    private static Intent openFromList(int position) throws Exception {
        Rss18495 news = Robolectric.buildActivity(Rss18495.class).setup().get();
        RssScreensTest.runFetch(news);
        // Set after the fetch so the row click starts the detail activity. The returned intent
        // carries the extras the tests edit, such as CHANNELID and UP_INTENT.
        news.clickAction = RSSActivityBase.ClickAction.OPEN_ACTIVITY;
        ((RecyclerView) news.findViewById(R.id.recycler_view)).getChildAt(position).performClick();
        return shadowOf(news).getNextStartedActivity();
    }

    private static String html(RSSClassicContentActivity pages, int position) {
        for (Fragment page : pages.getSupportFragmentManager().getFragments()) {
            // Robolectric's WebView shadow records the last loadDataWithBaseURL call; its data is
            // the HTML page the fragment built.
            String data = shadowOf((android.webkit.WebView) page.getView().findViewById(R.id.rssContentWebView)).getLastLoadDataWithBaseURL().data;
            // Position 0 matches the first news item's title; any other position matches the
            // second item's.
            if (data.contains(position == 0 ? "New ferry line opens" : "Market moves to the square")) {
                return data;
            }
        }
        return null;
    }

    @Test
    public void pagesThroughTheItemsRendersSharesAndGoesUp() throws Exception {
        // Row 1 was clicked, so the pager has to open on page 1 once its adapter holds all 3
        // items.
        Intent open = openFromList(1);
        RSSClassicContentActivity pages = Robolectric.buildActivity(RSSClassicContentActivity.class, open).setup().get();
        ViewPager pager = pages.findViewById(R.id.pager);
        RssScreensTest.waitFor(() -> pager.getAdapter().getCount() == 3);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Harbour Town News", pages.getSupportActionBar().getTitle());

        pager.setCurrentItem(0);
        String page = html(pages, 0);
        // The item's own markup is kept, the script element is removed, and the page adds a styled
        // header span and a link to the item.
        assertTrue(page.contains("<p>The harbour gets a <b>new</b> ferry line.</p>"));
        assertFalse(page.contains("<script>"));
        assertTrue(page.contains("<span style=\"color:#999; font-weight:bold; font-size:16px;\">"));
        assertTrue(page.contains("href=\"http://localhost:8000/rss/news/ferry.html\""));

        shadowOf(pages).clickMenuItem(R.id.share);
        Intent send = shadowOf(pages).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Shared text is the title, a colon and a space, then the link.
        assertEquals("New ferry line opens: http://localhost:8000/rss/news/ferry.html", send.getStringExtra(Intent.EXTRA_TEXT));

        // Up starts the activity named by the Up intent, here the news list, and finishes the
        // pager.
        shadowOf(pages).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(pages).getNextStartedActivity();
        assertEquals(Rss18495.class.getName(), up.getComponent().getClassName());
        assertTrue(pages.isFinishing());
    }

    @Test
    public void anEmptyChannelBuildsItsMenuAndAnUntitledItemSharesJustItsLink() throws Exception {
        // Channel 99 has no rows, so the pager loads an empty cursor.
        Intent open = openFromList(0).putExtra("CHANNELID", 99L); // a channel with no items yet
        RSSClassicContentActivity empty = Robolectric.buildActivity(RSSClassicContentActivity.class, open).setup().get();
        RssScreensTest.waitFor(() -> empty.adapter.getCursor() != null);
        empty.invalidateOptionsMenu(); // the menu is built again with the (empty) items loaded
        ShadowLooper.idleMainLooper();
        // The share item exists even though there is no item to share yet.
        assertNotNull(((Toolbar) empty.findViewById(R.id.toolbar)).getMenu().findItem(R.id.share));

        // An RSS item without a title is stored with a null title.
        ContentValues untitled = new ContentValues();
        untitled.put("channel_id", 99L);
        untitled.put("link", "http://localhost:8000/rss/news/untitled.html");
        untitled.put("description", "No title here.");
        RuntimeEnvironment.getApplication().getContentResolver().insert(FeedContract.ItemsTable.CONTENT_URI, untitled);
        // A new activity is built so its loader reads the row just inserted.
        RSSClassicContentActivity pages = Robolectric.buildActivity(RSSClassicContentActivity.class, open).setup().get();
        RssScreensTest.waitFor(() -> pages.adapter.getCount() == 1);
        shadowOf(pages).clickMenuItem(R.id.share);
        // With a null title the shared text is the link alone, with no title and colon before it.
        assertEquals("http://localhost:8000/rss/news/untitled.html", shadowOf(pages).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void homeWithoutAnUpIntentLeavesWithoutSharing() throws Exception {
        Intent open = openFromList(0);
        // Without UP_INTENT, Home starts no activity and only finishes the pager.
        open.removeExtra("UP_INTENT");
        RSSClassicContentActivity pages = Robolectric.buildActivity(RSSClassicContentActivity.class, open).setup().get();
        shadowOf(pages).clickMenuItem(android.R.id.home);
        assertNull(shadowOf(pages).getNextStartedActivity());
        assertTrue(pages.isFinishing());
    }
}
