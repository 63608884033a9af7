/*
 * Shared base for screens that page through one channel's feed items. onCreate reads the launch
 * extras, asks the subclass for its pager and adapter, wires them together and starts loader 1.
 * onCreateLoader queries that channel's items, and onLoadFinished hands the cursor to the adapter
 * and jumps to the requested start item. The options menu takes its base resource from the
 * subclass and appends a share item, which reads the row under the current page. The subclass
 * hooks must return non-null objects, since onCreate uses them without checks.
 */
package com.mivorio.dev22397.app142262;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

public abstract class RSSContentActivity extends MivorioActivity
        implements LoaderManager.LoaderCallbacks, ViewPager.OnPageChangeListener {
    private Intent upIntent;
    String activityTitle = "";
    boolean openLinkInApp = false;
    int lastIndex = -1;
    protected ViewPager pager;
    protected CursorPagerAdapter adapter;
    /**
     * Without any extras channelId stays 0 and position stays -1; with extras but a missing key
     * they become -1 and 0.
     */
    private long channelId = 0;
    private int position = -1;
    private boolean suppressAdmob;
    private boolean suppressAds;
    private boolean onlyShowFeedItems = false;


    /**
     *
     * @return The ViewPager used to display the feed items
     */
    protected abstract ViewPager createPager();
    protected abstract CursorPagerAdapter createAdapter();
    protected abstract int getMenuResId();
    @Override
    protected String getActivityTitleForAnalytics() {
        return activityTitle;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onClick(View v) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            position = extras.getInt("POSITION", 0);
            channelId = extras.getLong("CHANNELID", -1);
            activityTitle = extras.getString("FEED_LIST_ACTIVITY_TITLE");
            openLinkInApp = extras.getBoolean("OPEN_LINK_IN_APP", false);
            suppressAdmob = extras.getBoolean("SUPPRESS_ADMOB", false);
            suppressAds = extras.getBoolean("SUPPRESS_ADS", false);
            upIntent = extras.getParcelable("UP_INTENT");
            onlyShowFeedItems = extras.getBoolean("ONLY_SHOW_ITEMS_IN_FEED", false);
        }
        // getString returns null for a missing title key, so the title is reset here before it
        // reaches the toolbar and analytics.
        if (activityTitle == null) activityTitle = "";

        setToolbarTitle(activityTitle);

        pager = createPager();
        // Keeps two pages on each side of the current one alive, so neighbouring web views are not
        // rebuilt on every swipe.
        pager.setOffscreenPageLimit(2);
        adapter = createAdapter();
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(this);

        // Loader id 1 must match the check in onLoadFinished; the adapter and pager are set first
        // because onLoadFinished pushes the cursor into them.
        getSupportLoaderManager().initLoader(1, null, this);

        // Ad setup here and in onDelayedAdLoad only passes the admob suppression flag to
        // AdManager, and is skipped when ads are suppressed.
        if (!suppressAds) {
            findViewById(R.id.contentAdLayout);
            int bannerSize = AdConfig.Banner.size;
            AdManager.setSuppressAdmob(suppressAdmob);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The subclass picks the base menu from the current row, so if this runs before the cursor
        // arrives it sees no link.
        getMenuInflater().inflate(getMenuResId(), menu);

        MenuItem item = menu.add(Menu.NONE, R.id.share, 0, R.string.options_menu_share);
        if (item != null) {
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        if (!suppressAds) {
            findViewById(R.id.contentAdLayout);
            int bannerSize = AdConfig.Banner.size;
            AdManager.setSuppressAdmob(suppressAdmob);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String text;

        switch (item.getItemId())
        {
        case android.R.id.home:
            if (upIntent != null) {
                NavigationUtils.navigateUpTo(this, upIntent);
                return true;
            }
            // Without an up intent, the base class handles Home.
            break;
        case R.id.share:
            Intent sendIntent = null;
            int index = pager.getCurrentItem();
            Cursor cursor = adapter.getCursor();
            if ((index >= 0) && (cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToPosition(index);
                String contentTitle = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                if (contentTitle == null) contentTitle = "";
                String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
                sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                if (!contentTitle.equals(""))
                    contentTitle += ": ";
                text = contentTitle + link;
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
            }
            if (sendIntent != null)
                startActivity(sendIntent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() { super.onStart(); }

    @Override
    public void onStop() { super.onStop(); }

    @Override
    public void onResume() { super.onResume(); }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
	}

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The projection must include every column read later: title, link and pubdate by the
        // subclass adapter and by share, and content, description and summary by getContentText.
        final String[] columns = new String[]
                {
                        "_id",
                        "title",
                        "summary",
                        "description",
                        "content",
                        "link",
                        "media_link",
                        "pubdate",
                        "_data",
                        "thumb",
                };

        String selection = "channel_id = ?";
        final String channelIdStr = Long.toString(channelId);
        String[] selectionArgs = new String[] { channelIdStr };

        // Refresh times live in a private preferences file keyed by the channel id as a string.
        // Example: channel 7 with a stored value v gives "channel_id = ? AND last_update >= ?"
        // with args ["7", v]. With no stored value, every item of the channel is returned.
        if (onlyShowFeedItems) {
            final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev22397.app142262.RssRefreshDates", Context.MODE_PRIVATE);
            final String lastRssRefresh = (prefs == null)? null : prefs.getString(channelIdStr, null);
            if (lastRssRefresh != null) {
                selection += " AND last_update >= ?";
                selectionArgs = new String[] { channelIdStr, lastRssRefresh };
            }
        }

        // No sort order is passed, so page indexes follow the provider's default row order.
        return new CursorLoader(this, FeedContract.ItemsTable.CONTENT_URI, columns, selection,
                 selectionArgs, null);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        final Cursor cursor = (Cursor) data;

        // Every finished load, reloads included, swaps the cursor in and moves the pager back to
        // the start position without animation.
        if (loader.getId() == 1) {
            if (adapter != null)
                adapter.swapCursor(cursor);
            if (pager != null)
                pager.setCurrentItem(position, false);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the cursor so the adapter stops using one the loader is about to close.
        adapter.swapCursor(null);
    }

    /**
     * Falls back from content to description to summary, treating null and empty alike for the
     * first two; a null summary becomes empty. Example: content "", description null and summary
     * "abc" give "abc".
     */
    protected static String getContentText(Cursor cursor) {
        String formattedContent = cursor.getString(cursor.getColumnIndexOrThrow("content"));
        if ((formattedContent == null) || formattedContent.equals(""))
            formattedContent = cursor.getString(cursor.getColumnIndexOrThrow("description"));
        if ((formattedContent == null) || formattedContent.equals("")) {
            formattedContent = cursor.getString(cursor.getColumnIndexOrThrow("summary"));
            if (formattedContent == null)
                formattedContent = "";
        }
        return formattedContent;
    }

}
