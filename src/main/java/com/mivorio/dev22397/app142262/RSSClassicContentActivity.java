/*
 * Concrete item detail screen built on RSSContentActivity: it supplies the rss_details_main
 * layout, the pager found in it, and an adapter that turns each cursor row into an
 * RSSContentFragment. The base class calls setContentView, createPager and createAdapter while
 * creating the screen, and getMenuResId when building the options menu. That menu choice depends
 * on whether the current row's link can open in the app.
 */
package com.mivorio.dev22397.app142262;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import java.util.Date;

public class RSSClassicContentActivity extends RSSContentActivity {
    @Override
    protected int getMenuResId() {
        Cursor cursor = adapter.getCursor();
        final String link;
        if (cursor == null || pager == null) {
            link = "";
        } else {
            link = cursor.moveToPosition(pager.getCurrentItem())
                    ? cursor.getString(cursor.getColumnIndexOrThrow("link")) : "";
        }

        return (openLinkInApp && (link != null) && (!link.equals("")))?
                R.menu.rss_content_options_menu :
                R.menu.rss_content_options_menu_no_refresh;
    }
    @Override
    protected String getActivityTypeForAnalytics() {
        return "RSS Content";
    }

    @Override
    public String[] getParentClassNamesArray() {
        return new String[0];
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.rss_details_main);
    }

    @Override
    protected CursorPagerAdapter createAdapter() {
        return new ContentPagerAdapter( this, getSupportFragmentManager());
    }

    public final class ContentPagerAdapter extends CursorPagerAdapter {
        public ContentPagerAdapter(Context context, FragmentManager fm) {
            super(context, fm);
        }

        @Override
        public final Fragment createFragment(Cursor cursor)
        {
            // Each page gets the title and link, the first non-empty of content, description or
            // summary, and a date string that stays empty when pubdate is missing or DateParser
            // returns null.
            final String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
            final String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
            final String formattedContent = getContentText(cursor);

            String formattedDate = "";
            final String pubDate = cursor.getString(cursor.getColumnIndexOrThrow("pubdate"));
            if ((pubDate != null) && !pubDate.equals("")) {
                Date date = DateParser.parse(pubDate);
                Date today = new Date();
                formattedDate = ((date == null)?"":DateParser.format(date, today));
            }

            return RSSContentFragment.newInstance(title, link, formattedContent, formattedDate, openLinkInApp);
        }
    }

    @Override
    protected ViewPager createPager() {

        // The view with id pager must be a WebViewPager, or this cast throws.
        return (WebViewPager) findViewById(R.id.pager);
    }
}
