/*
 * Checks what the feed service stores from the local server's RSS and Atom feeds and the rules the
 * item and channel store keeps. The fetch helper builds RssService with the feed URL, channel id
 * and media flag as extras and calls onHandleIntent on the test thread, so rows and broadcasts
 * exist as soon as it returns. The items helper queries one channel the way the screens do and
 * joins the chosen columns per row, so a whole row compares as a single string. The content server
 * has to be running before any fetch, which the class-level setup ensures.
 */
package com.mivorio.dev22397.app142262;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** What the feed service stores from RSS and Atom, and the store's channel and order rules. */
@RunWith(RobolectricTestRunner.class)
public class RssFeedStoreTest {
    /**
     * Every insert, update and query in these tests goes through this resolver to the URIs of
     * FeedContract.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Runs once before the class, because every fetch URL points at this local server.
     */
    @BeforeClass
    public static void serve() throws Exception {
        ContentServer.start();
    }

    /**
     * Runs one fetch synchronously: Robolectric creates the service and onHandleIntent runs on the
     * test thread. With media false no picture columns are filled, as the first test shows for
     * channel 3.
     */
    private static void fetch(String feed, long channelId, boolean media) {
        Intent intent = new Intent().putExtra("URL", "http://localhost:8000/rss/" + feed)
                .putExtra("CHANNEL_ID", channelId).putExtra("MEDIA_SUPPORT", media);
        Robolectric.buildService(RssService.class, intent).create().get().onHandleIntent(intent);
    }

    /** Rows of the channel as the screens query them: column values joined by '|'. */
    private List<String> items(long channelId, String... columns) {
        List<String> rows = new ArrayList<>();
        // No sort order is passed, so rows come in the provider's default order; the second test
        // relies on that order being newest pubdate first.
        try (Cursor c = resolver.query(FeedContract.ItemsTable.CONTENT_URI, columns, "channel_id = ?", new String[]{"" + channelId}, null)) {
            while (c.moveToNext()) {
                // String.valueOf and StringBuilder.append both turn a null column into the text
                // "null", which is why a missing thumb compares as "null".
                StringBuilder row = new StringBuilder(String.valueOf(c.getString(0)));
                for (int i = 1; i < columns.length; i++) {
                    row.append('|').append(c.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    @Test
    public void rssItemsAndAtomEntriesAreStoredWithLinksDatesAndPictures() {
        // Four channels, one feed each: RSS with media, Atom with media, RSS without media, and a
        // feed the server doesn't have.
        fetch("news.xml", 1, true);
        fetch("tech.xml", 2, true);
        fetch("blog.xml", 3, false);
        fetch("missing.xml", 4, true);
        String png = "http://localhost:8000/rss/harbour.png";
        // The same picture URL fills both thumb and media_link, and pubdate is stored as
        // year-month-day hour:minute:second text.
        assertEquals("New ferry line opens|http://localhost:8000/rss/news/ferry.html|2024-12-10 09:30:00|" + png + "|" + png,
                items(1, "title", "link", "pubdate", "thumb", "media_link").get(0));
        // Content is stored exactly as the feed gave it, script element included; the detail page
        // drops the script when it renders (see RssItemPagesTest).
        assertEquals("<p>The harbour gets a <b>new</b> ferry line.</p><p>Boats leave every hour from pier 3.</p><script>alert(1)</script>",
                items(1, "content").get(0));
        // Atom: the alternate link is the item's link, the image enclosure its picture; published wins over updated.
        assertEquals("http://localhost:8000/rss/tech/images.html|" + png + "|How to serve smaller images.",
                items(2, "link", "thumb", "summary").get(0));
        assertEquals("http://localhost:8000/rss/tech/caching.html|2024-12-10 13:20:00", items(2, "link", "pubdate").get(1));
        // Without media support no pictures are kept.
        assertEquals("Summer choir concert|2024-12-11 18:00:00|null", items(3, "title", "pubdate", "thumb").get(0));
        // A feed that can't be fetched stores nothing, and its end is still announced.
        assertEquals(0, items(4, "title").size());
        // The fetch of the missing feed ran last, so the last broadcast the application shadow
        // recorded must be its end-of-feed notice.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals(RSSActivityBase.ACTION_FEED_PROCESSED, last.getAction());
        assertEquals("http://localhost:8000/rss/missing.xml", last.getStringExtra("URL"));
        // Defaulting to true makes the assert fail if the STARTING extra is absent, so it must be
        // present and false.
        assertFalse(last.getBooleanExtra("STARTING", true));
    }

    @Test
    public void aChannelIsKeptByLinkAndItemsComeNewestFirst() {
        // A channel is identified by its link: inserting the same link again has to return the
        // existing row's URI.
        ContentValues channel = new ContentValues();
        channel.put("title", "feed");
        channel.put("link", "http://localhost:8000/rss/news.xml");
        Uri first = resolver.insert(FeedContract.ChannelsTable.CONTENT_URI, channel);
        ContentValues done = new ContentValues();
        done.put("last_update", "2024-12-12 10:00:00");
        // last_update is set before the repeated insert so the query after it can show that the
        // row kept this value rather than being replaced.
        resolver.update(FeedContract.ChannelsTable.CONTENT_URI, done, "_id=?", new String[]{"" + first.getLastPathSegment()});
        assertEquals(first, resolver.insert(FeedContract.ChannelsTable.CONTENT_URI, channel));
        try (Cursor c = resolver.query(first, null, null, null, null)) {
            c.moveToFirst();
            assertEquals("2024-12-12 10:00:00", c.getString(c.getColumnIndexOrThrow("last_update")));
        }
        channel.put("link", "http://localhost:8000/rss/blog.xml");
        // A different link gives a different channel row.
        assertFalse(first.equals(resolver.insert(FeedContract.ChannelsTable.CONTENT_URI, channel)));

        long id = Long.parseLong(first.getLastPathSegment());
        // Inserted out of order with one null pubdate; sorted newest first with the null last, the
        // expected order is c, d, b, a.
        String[][] stored = {{"b", "2024-12-01 00:00:00"}, {"c", "2024-12-03 00:00:00"}, {"a", null}, {"d", "2024-12-02 00:00:00"}};
        for (String[] item : stored) {
            ContentValues v = new ContentValues();
            v.put("channel_id", id);
            v.put("link", item[0]);
            v.put("title", item[0]);
            v.put("pubdate", item[1]);
            resolver.insert(FeedContract.ItemsTable.CONTENT_URI, v);
        }
        assertEquals("[c, d, b, a]", items(id, "link").toString());
        // Fetching again updates the items in place: same rows, same order.
        fetch("news.xml", id, true);
        List<String> rows = items(id, "link", "_id");
        assertEquals(7, rows.size());
        fetch("news.xml", id, true);
        assertEquals(rows, items(id, "link", "_id"));
    }
}
