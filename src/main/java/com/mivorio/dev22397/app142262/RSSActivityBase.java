/*
 * Base activity that lists the items of one RSS feed channel and refreshes it through RssService.
 * loadFeed makes sure a channel row exists for the subclass's feed URL, sets channelId, decides
 * from last_update whether five minutes have passed, and if so registers a response receiver and
 * starts the service. A CursorLoader with id 1 queries the items for channelId, so it is started
 * after loadFeed in onCreate. The start and response receivers expand and collapse the refresh
 * action view and record the update time. onPause unregisters both receivers and stops RssService.
 * Subclasses supply the URL, click behaviour, detail activity, theme and loading UI.
 */
package com.mivorio.dev22397.app142262;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

public abstract class RSSActivityBase extends MivorioRecyclerActivity implements LoaderManager.LoaderCallbacks, ImageGridAdapter.ItemClickListener, ImageGridAdapter.ContextMenuListener {


    /**
     * Values that getClickAction may return. values hands out a copy, so callers cannot alter ALL.
     */
    public static final class ClickAction {
        public final static int OPEN_ACTIVITY = 1;
        public final static int OPEN_ACTIVITY_IN_APP = 2;
        public final static int OPEN_BROWSER = 3;

        private static final int[] ALL = {OPEN_ACTIVITY, OPEN_ACTIVITY_IN_APP, OPEN_BROWSER};

        public static int[] values() {
            return ALL.clone();
        }

        protected ClickAction() {

        }
    }

    /**
     * Null until onCreateOptionsMenu runs, so refresh requests made before that are kept in
     * refreshPending.
     */
    private MenuItem refreshItem;
    private boolean refreshPending;
    /**
     * Non-null while a refresh is in flight. loadFeed does nothing while it is set.
     */
    private RSSResponseReceiver responseReceiver;
    private RSSStartReceiver startReceiver;


    protected abstract int getClickAction();

    @Override
    public final void onItemClicked(Cursor cursor, int position) {
        if (position >= 0) {
            final String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
            Intent intent = null;
            final int clickAction = getClickAction();
            switch (clickAction) {
                case ClickAction.OPEN_ACTIVITY:
                case ClickAction.OPEN_ACTIVITY_IN_APP:
                    intent = new Intent(RSSActivityBase.this, getDetailActivityClass());

                    // If the detail activity is already in the task, CLEAR_TOP closes the
                    // activities above it instead of stacking a new instance.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("OPEN_LINK_IN_APP", clickAction == ClickAction.OPEN_ACTIVITY_IN_APP);
                    break;
                case ClickAction.OPEN_BROWSER:
                    try {
                        IntentUtils.openUrl(RSSActivityBase.this, link);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(RSSActivityBase.this, R.string.error_loading_url, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
            if (intent != null) {

                intent.putExtra("POSITION", position);
                intent.putExtra("CHANNELID", channelId);
                intent.putExtra("FEED_LIST_ACTIVITY_TITLE", AppHelper.getActivityTitle(this, feedListId));    // Sets the title for the list activity link

                intent.putExtra("SUPPRESS_ADMOB", true);
                intent.putExtra("SUPPRESS_ADS", true);
                intent.putExtra("UP_INTENT", getUpIntent());
                intent.putExtra("ONLY_SHOW_ITEMS_IN_FEED", false);

                // Theme for the detail activity
                intent.putExtra("ThemeResourceId", getThemeResourceId());

                // If no activity matches, the exception is caught and the click has no visible
                // effect.
                try {
                    NavigationHelper.startActivity(this, intent);
                } catch (ActivityNotFoundException ex) {
                }
            }
        }
    }

    protected abstract Intent getUpIntent();

    protected abstract int getThemeResourceId();

    protected abstract Class<?> getDetailActivityClass();

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    public final void onItemShared(Cursor cursor, int position) {
        if (position >= 0) {
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            final String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
            final String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
            // The shared text is "title: link", or just the link when the title is empty.
            intent.putExtra(Intent.EXTRA_TEXT, (title == null || title.equals("")) ? link : title + ": " + link);
            // The chooser makes the user pick a target app each time, even if one was set as the
            // default.
            startActivity(Intent.createChooser(intent, getString(R.string.share_using)));
        }
    }


    /**
     * The URL of this screen's feed, set in onCreate. Both receivers match broadcasts against it.
     */
    private String feedUrl;

    /**
     * -1 means not yet set. onCreate fills it from AppHelper, and it is also used for the detail
     * screen's title.
     */
    int feedListId = -1;
    /**
     * Stays -1 until loadFeed finds the channel row. The item query and the last_update writes
     * both use it.
     */
    private long channelId = -1L;

    static final String ACTION_BASE = "com.mivorio.dev22397.app142262";
    /**
     * RSSStartReceiver listens for the STARTING action, and the response receiver registered in
     * loadFeed listens for PROCESSED.
     */
    static final String ACTION_FEED_STARTING = ACTION_BASE + ".intent.action.FEED_STARTING";
    static final String ACTION_FEED_PROCESSED = ACTION_BASE + ".intent.action.FEED_PROCESSED";

    protected abstract String getActivityTitle();
    protected abstract String getActivityType();

    @Override
    protected String getActivityTitleForAnalytics() {
        return getActivityTitle();
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return getActivityType();
    }

    protected abstract String getFeedUrl();

    /**
     * Initialization of the activity and kick off loading job(s).
     * @param savedInstanceState Used to restore state, if saved instance state information is available.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        feedUrl = getFeedUrl();

        if (feedListId == -1) {
            feedListId = AppHelper.getActivityIndex(this);
        }
        registerStartReceiver();
        loadFeed(false);

        if (feedUrl != null && !feedUrl.equals("")) {
            // No loader is started for a missing or empty URL, so the list stays empty.
            getSupportLoaderManager().initLoader(1, null, this);
        }

        findViewById(R.id.contentAdLayout);
        AdManager.loadAd();
    }

    /**
     * Both onCreate and onResume call this, and the null check stops the same receiver being
     * registered twice.
     */
    private void registerStartReceiver() {
        if (startReceiver == null) {
            IntentFilter startFilter = new IntentFilter(ACTION_FEED_STARTING);
            startFilter.addCategory(Intent.CATEGORY_DEFAULT);
            startReceiver = new RSSStartReceiver();
            registerReceiver(startReceiver, startFilter);
        }
    }

    @Override
    public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        //The database columns we want to return
         final String[] projection = {"_id", "title", "summary",
                "description", "content", "link",
                "media_link", "pubdate", "_data", "thumb" };

        final String[] whereArgs = new String[]{Long.toString(channelId)};
        final String whereClause = "channel_id = ?";

        return new android.support.v4.content.CursorLoader(this, FeedContract.ItemsTable.CONTENT_URI, projection, whereClause, whereArgs, null);
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    protected abstract boolean isMediaSupported();

    @Override
    public void onResume() {
        // Registers the start receiver again, because onPause removed it, and checks staleness
        // again. If onCreate has just started a refresh, responseReceiver is set and this loadFeed
        // returns at once.
        super.onResume();
        registerStartReceiver();
        loadFeed(false);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (startReceiver != null) {
            unregisterReceiver(startReceiver);
            startReceiver = null;
        }

        unregisterResponseReceiver();
        stopRefreshing();

        stopService(new Intent(this, RssService.class));
    }


    public class RSSStartReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String url = intent.getStringExtra("URL");
            // Reacts only to broadcasts for this screen's URL, since other feeds broadcast the
            // same action.
            if (url != null && url.equals(feedUrl)) {
                startRefreshing();
            }
        }
    }


    public class RSSResponseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String url = intent.getStringExtra("URL");
            final boolean starting = intent.getBooleanExtra("STARTING", false);
            if (intent.getAction().equals(ACTION_FEED_STARTING)) {
                startRefreshing();
            } else if (url != null && url.equals(feedUrl)) {
                if (starting) {
                    startRefreshing();
                } else {
                    stopRefreshing();
                    unregisterResponseReceiver();

                    // Remember the date for next time
                    final String updateDate = DateParser.formatNow();
                    final ContentResolver r = getContentResolver();
                    ContentValues values = new ContentValues();
                    values.put("last_update", updateDate);
                    r.update(FeedContract.ChannelsTable.CONTENT_URI, values, "_id=?", new String[] {channelId + ""});
                }
            }
        }
    }



    protected final void unregisterResponseReceiver() {
        if (responseReceiver != null) {
            unregisterReceiver(responseReceiver);
            responseReceiver = null;
        }
    }

    /**
     * Expands the action view when the menu exists. Otherwise refreshPending is set, and
     * onCreateOptionsMenu replays the call.
     */
    protected final void startRefreshing() {
        boolean doAtEnd = false;
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        } else {
            doAtEnd = true;
        }
        refreshPending = doAtEnd;
    }

    /**
     * onRefreshDone runs on every call, including from onPause when no refresh was running.
     */
    protected final void stopRefreshing() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }
        onRefreshDone();
        refreshPending = false;
    }


    protected abstract void onRefreshDone();

    @Override
    public void onLoadFinished(android.support.v4.content.Loader loader, Object data) {
        Cursor c = (Cursor) data;
        // Only loader 1 is created, so any other id is ignored.
        if (loader.getId() == 1) {
            swapCursor(c);
        }
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader loader) {
        swapCursor(null);
    }


    /**
     * Inserts a channel row for the URL and takes channelId from the returned URI. It refreshes
     * when forced, when last_update is empty or unparseable, or when last_update plus five minutes
     * is before now.
     */
    public final void loadFeed(boolean forceUpdate) {

        if (responseReceiver == null && feedUrl != null && !feedUrl.equals("")) {
            boolean doit = false;
            Date lastUpdate = null;
            final ContentResolver r = getContentResolver();

            ContentValues updateValues = new ContentValues();
            updateValues.put("title", feedUrl);
            updateValues.put("link", feedUrl);
            Uri feedUri = r.insert(FeedContract.ChannelsTable.CONTENT_URI, updateValues);

            final String updateDate = DateParser.formatNow();

            // Figure out if last update was too long ago
            Cursor channelCursor = r.query(feedUri, null, null, null, null);
            // If the channel row cannot be read, doit stays false and no refresh starts.
            if (channelCursor != null && channelCursor.moveToFirst())  {
                channelId = ContentUris.parseId(feedUri);
                final String dateString;
                if (!forceUpdate) {
                    dateString = channelCursor.getString(channelCursor.getColumnIndexOrThrow("last_update"));
                    if (dateString == null || dateString.equals("")) {
                        doit = true;
                    } else {
                        lastUpdate = DateParser.parse(dateString);
                        if (lastUpdate != null) {
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(lastUpdate);
                            cal.add(Calendar.MINUTE, 5);
                            final Date nextUpdate = cal.getTime();
                            final Date now = DateParser.parse(updateDate);
                            // compareTo returns -1, 0 or 1. For example, a last update at 10:00
                            // gives 10:05: at 10:03 the result is 1 and nothing happens, while at
                            // 10:06 it is -1 and a refresh starts. An unparseable date forces -1.
                            long elapsed = (nextUpdate != null && now != null) ? nextUpdate.compareTo(now) : -1;
                            if (elapsed < 0) {
                                doit = true;
                            }
                        } else {
                            // We don't have a date so assume we've never updated
                            doit = true;
                        }
                    }
                } else {
                    doit = true;
                }
            }
            if (channelCursor != null) {
                channelCursor.close();
            }

            if (doit)  {
                // A forced refresh from the menu does not call showLoadingState.
                if (!forceUpdate) {
                    showLoadingState();
                }

                IntentFilter responseFilter = new IntentFilter(ACTION_FEED_PROCESSED);
                responseFilter.addCategory(Intent.CATEGORY_DEFAULT);
                responseReceiver = new RSSResponseReceiver();
                // The receiver is registered before the service starts, so a quick PROCESSED
                // broadcast is not missed.
                registerReceiver(responseReceiver, responseFilter);

                // Erase the last update date from the previous attempt so that if it fails we'll at least
                // try again the next time.
                ContentValues contentValues = new ContentValues();
                contentValues.put("last_update", "");
                r.update(FeedContract.ChannelsTable.CONTENT_URI,  contentValues,  "_id=?", new String[]{channelId + ""});

                Intent rssIntent = new Intent(this, RssService.class);
                rssIntent.putExtra("URL", feedUrl);
                rssIntent.putExtra("CHANNEL_ID", channelId);
                rssIntent.putExtra("MEDIA_SUPPORT", isMediaSupported());
                rssIntent.putExtra("REMOVE_ITEMS_NOT_IN_FEED", false);
                startService(rssIntent);
            } else {
                // No refresh is due, so no receiver should remain registered.
                unregisterResponseReceiver();
            }
        }
    }

    protected abstract void showLoadingState();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        refreshItem = menu.findItem(R.id.refresh);

        // If we get here before the menu has loaded, set the pending field
        if (refreshPending) {
            startRefreshing();
        }

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.refresh:
                // The forced refresh ignores last_update, but it is still skipped while a previous
                // refresh's receiver is registered.
                loadFeed(true);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onDelayedAdLoad() {
        // Loads the ad again, in the same way as onCreate.
        super.onDelayedAdLoad();

        findViewById(R.id.contentAdLayout);
        AdManager.loadAd();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
