/*
 * Each intent is handled on the IntentService worker thread. The URL is streamed into a pull
 * parser, parse walks the document, and it hands each item or entry element to parseItem. The rows
 * are then stamped with the channel and one shared update time and stored in a single bulkInsert.
 * parse and parseItem keep state only in locals and take the parser as an argument, so they need
 * no service instance.
 */
package com.mivorio.dev22397.app142262;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Fetches one feed (extra URL), reads its RSS 2.0 items or Atom entries and stores them under the
 * channel (extra CHANNEL_ID). With MEDIA_SUPPORT the items keep their media link and thumbnail.
 * Announces the fetch app-wide with FEED_STARTING and its end with FEED_PROCESSED (STARTING false),
 * both carrying the URL.
 */
public class RssService extends IntentService {

    public RssService() {
        super("RssService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String url = intent.getStringExtra("URL");
        // A missing CHANNEL_ID yields -1, and that value is still written into every stored row.
        final long channelId = intent.getLongExtra("CHANNEL_ID", -1L);
        final boolean mediaSupport = intent.getBooleanExtra("MEDIA_SUPPORT", false);
        // The starting broadcast goes out before any network work, so receivers hear of the fetch
        // even when opening the connection fails.
        broadcast(new Intent(RSSActivityBase.ACTION_FEED_STARTING).putExtra("URL", url));
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                XmlPullParser parser = Xml.newPullParser();
                // Element names keep their prefix (media:thumbnail, content:encoded).
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                // A null encoding lets the parser take the encoding from the document itself.
                parser.setInput(in, null);
                List<ContentValues> items = parse(parser, mediaSupport);
                // The time is taken once, so every item of this fetch gets the same last_update
                // value.
                final String now = DateParser.formatNow();
                for (ContentValues item : items) {
                    item.put("channel_id", channelId);
                    item.put("last_update", now);
                }
                getContentResolver().bulkInsert(FeedContract.ItemsTable.CONTENT_URI, items.toArray(new ContentValues[0]));
            } finally {
                connection.disconnect();
            }
        } catch (IOException | XmlPullParserException e) {
            // Nothing is stored; the list keeps what it had.
        }
        // This broadcast follows both a completed insert and a caught IOException or
        // XmlPullParserException.
        broadcast(new Intent(RSSActivityBase.ACTION_FEED_PROCESSED).putExtra("URL", url).putExtra("STARTING", false));
    }

    private void broadcast(Intent intent) {
        // Only this app's receivers take it.
        sendBroadcast(intent.setPackage(getPackageName()));
    }

    /** The items of an RSS 2.0 or Atom document, in feed order. */
    static List<ContentValues> parse(XmlPullParser parser, boolean mediaSupport) throws IOException, XmlPullParserException {
        List<ContentValues> items = new ArrayList<>();
        // Only item and entry start tags are acted on, so channel-level elements such as the
        // feed's own title are skipped. parseItem returns at the element's end tag, so the loop
        // resumes after it.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && (parser.getName().equals("item") || parser.getName().equals("entry"))) {
                items.add(parseItem(parser, mediaSupport));
            }
        }
        return items;
    }

    private static ContentValues parseItem(XmlPullParser parser, boolean mediaSupport) throws IOException, XmlPullParserException {
        // The loop stops at the first END_TAG at this depth, the item's own; end tags of nested
        // children are deeper and keep it going.
        final int depth = parser.getDepth();
        ContentValues item = new ContentValues();
        item.put("link", "");
        String date = null;
        String mediaLink = "";
        String thumb = "";
        while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() > depth) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            final String name = parser.getName();
            final String type = XmlParsing.getAttribute(parser, "type");
            switch (name) {
                case "title":
                case "summary":
                case "description":
                    item.put(name, XmlParsing.readText(parser));
                    break;
                case "content":
                case "content:encoded":
                    item.put("content", XmlParsing.readText(parser));
                    break;
                case "pubDate":
                case "published":
                // These three always overwrite date, while updated only fills it when empty. An
                // entry with updated before published ends with published; with published first,
                // updated is ignored.
                case "dc:date":
                    date = XmlParsing.readText(parser);
                    break;
                case "updated":
                    final String updated = XmlParsing.readText(parser);
                    if (date == null) {
                        date = updated;
                    }
                    break;
                case "link":
                    final String href = XmlParsing.getAttribute(parser, "href");
                    final String rel = XmlParsing.getAttribute(parser, "rel");
                    // An empty href means an RSS link whose URL is the element text. With an href,
                    // rel decides: enclosure sets the media link, and no rel or alternate sets the
                    // item link. Any other rel is dropped.
                    if (href.equals("")) {
                        item.put("link", XmlParsing.readText(parser));
                    } else if (rel.equals("enclosure")) {
                        mediaLink = href;
                        if (thumb.equals("") && type.startsWith("image/")) {
                            thumb = href;
                        }
                    } else if (rel.equals("") || rel.equals("alternate")) {
                        item.put("link", href);
                    }
                    break;
                case "enclosure":
                case "media:content":
                    mediaLink = XmlParsing.getAttribute(parser, "url");
                    // The last enclosure or media:content sets mediaLink, but thumb only takes the
                    // first image-typed one.
                    if (thumb.equals("") && (type.startsWith("image/") || XmlParsing.getAttribute(parser, "medium").equals("image"))) {
                        thumb = mediaLink;
                    }
                    break;
                case "media:thumbnail":
                    // A media:thumbnail always replaces thumb, even one already taken from an
                    // image enclosure.
                    thumb = XmlParsing.getAttribute(parser, "url");
                    break;
            }
        }
        final Date pubDate = DateParser.parse(date);
        // When DateParser.parse returns null, the raw date text is stored instead, which is null
        // if the item had no date element.
        item.put("pubdate", pubDate != null ? DateParser.formatStored(pubDate) : date);
        // Without media support both values are still computed, but the keys are left out of the
        // row.
        if (mediaSupport) {
            item.put("media_link", mediaLink);
            item.put("thumb", thumb);
        }
        return item;
    }
}
