/*
 * query, insert, bulkInsert and update route by MATCHER and reject unmatched URIs with
 * IllegalArgumentException. insert and bulkInsert share one private insert, so both deduplicate
 * the same way. Each cursor is registered for notifications on its query URI and each write
 * notifies the URI it was given. The helper opens the database lazily on the first call.
 */
package com.mivorio.dev22397.app142262;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The feed store behind FeedContract, in SQLite. A channel insert returns the existing row of the
 * same link and leaves its last_update alone; an item insert replaces the item of the same
 * channel and link in place. Items come newest first (then in stored order), the same for every
 * query, so list positions and pager positions agree.
 */
public class FeedProvider extends ContentProvider {
    private static final int CHANNELS = 1;
    private static final int CHANNEL_ID = 2;
    private static final int ITEMS = 3;
    /**
     * Sorting pubdate as text yields date order only because stored dates use DateParser's
     * fixed-width UTC format; _id breaks ties between equal dates.
     */
    private static final String ITEMS_ORDER = "pubdate DESC, _id ASC";

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI(FeedContract.AUTHORITY, FeedContract.ChannelsTable.NAME, CHANNELS);
        MATCHER.addURI(FeedContract.AUTHORITY, FeedContract.ChannelsTable.NAME + "/#", CHANNEL_ID);
        MATCHER.addURI(FeedContract.AUTHORITY, FeedContract.ItemsTable.NAME, ITEMS);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // Only builds the helper; the file and tables are made on the first database request,
        // which runs onCreate below for a new file.
        helper = new SQLiteOpenHelper(getContext(), "feeds.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE channels (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
                        + " link TEXT UNIQUE, last_update TEXT)");
                // UNIQUE (channel_id, link) is the same pair the item insert matches on, so an
                // item cannot be stored twice in one channel.
                db.execSQL("CREATE TABLE items (_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id INTEGER,"
                        + " title TEXT, summary TEXT, description TEXT, content TEXT, link TEXT, media_link TEXT,"
                        + " pubdate TEXT, _data TEXT, thumb TEXT, last_update TEXT, UNIQUE (channel_id, link))");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor;
        switch (MATCHER.match(uri)) {
            case CHANNEL_ID:
                // One channel by id; the caller's selection, arguments and sort order are ignored
                // here.
                cursor = db.query(FeedContract.ChannelsTable.NAME, projection, "_id = ?",
                        new String[]{Long.toString(ContentUris.parseId(uri))}, null, null, null);
                break;
            case CHANNELS:
                cursor = db.query(FeedContract.ChannelsTable.NAME, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case ITEMS:
                cursor = db.query(FeedContract.ItemsTable.NAME, projection, selection, selectionArgs, null, null,
                        sortOrder != null ? sortOrder : ITEMS_ORDER);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // A later notifyChange on this URI from insert, bulkInsert or update tells the cursor's
        // observers the data changed.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri result = insert(helper.getWritableDatabase(), uri, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return result;
    }

    /** Stores many items in one transaction, with one change notification. */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            // An exception skips setTransactionSuccessful, so endTransaction rolls back the whole
            // batch and, as it propagates, no notification is sent.
            for (ContentValues v : values) {
                insert(db, uri, v);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        getContext().getContentResolver().notifyChange(uri, null);
        // Counts every value given, whether it updated an existing row, inserted one or was
        // ignored as a duplicate channel.
        return values.length;
    }

    private Uri insert(SQLiteDatabase db, Uri uri, ContentValues values) {
        switch (MATCHER.match(uri)) {
            case CHANNELS: {
                String link = values.getAsString("link");
                // CONFLICT_IGNORE leaves an existing row of this link untouched, title and
                // last_update included; the query after it finds the _id whether the row was just
                // inserted or already there.
                db.insertWithOnConflict(FeedContract.ChannelsTable.NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);
                Cursor c = db.query(FeedContract.ChannelsTable.NAME, new String[]{"_id"}, "link = ?",
                        new String[]{link}, null, null, null);
                try {
                    return c.moveToFirst() ? ContentUris.withAppendedId(uri, c.getLong(0)) : null;
                } finally {
                    c.close();
                }
            }
            case ITEMS: {
                String[] key = {values.getAsString("channel_id"), values.getAsString("link")};
                // Updating first keeps an existing item's _id and so its tie-break place; for
                // example, refetching a link already stored under channel 3 rewrites that row,
                // while a new link makes update return 0 and a row is inserted.
                if (db.update(FeedContract.ItemsTable.NAME, values, "channel_id = ? AND link = ?", key) == 0) {
                    db.insert(FeedContract.ItemsTable.NAME, null, values);
                }
                return uri;
            }
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Only the channels collection accepts updates, with the caller's selection; items change
        // only through insert.
        if (MATCHER.match(uri) != CHANNELS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        int count = helper.getWritableDatabase().update(FeedContract.ChannelsTable.NAME, values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
