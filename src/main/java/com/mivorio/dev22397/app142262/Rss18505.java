/*
 * Sets up a screen that shows items from the feed URL in a string resource as an image grid with
 * media turned on and a 16:9 ratio. It also supplies the title, fixed grid and decoration values,
 * the detail screen class, the theme and the up intent. Its only instance state is a
 * SwipeRefreshLayout that may be null. onCreate looks it up, a swipe calls loadFeed(true), and
 * showLoadingState and onRefreshDone turn its spinner on and off. The binding helper and the
 * parent checker are static, so every instance of the class shares them.
 */
package com.mivorio.dev22397.app142262;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;

/**
 * Activity that shows a list of news items.
 *
 */
public class Rss18505 extends RSSActivityBase {
    private SwipeRefreshLayout refreshLayout;
    /**
     * This is never reassigned here, so isMediaSupported and createAdapter both see true. Using
     * one field keeps the two in agreement.
     */
    private boolean mediaSupported = true;

    /**
     * getItemBindingUtils fills this on its first call, so one DefaultItemBindingUtils then serves
     * every instance of this class.
     */
    private static ItemBindingUtils itemBindingUtils;
    /**
     * This is created once when the class loads and is used only by isParentReachable.
     */
    private static MivorioActivity.ActivityHelper parentChecker = new MivorioActivity.ActivityHelper();
/**
 * The field is package-private and not final, so getClickAction returns whatever it holds when
 * called, which is OPEN_BROWSER unless changed.
 */
int clickAction = ClickAction.OPEN_BROWSER;
@Override
    protected final int getClickAction(){ return clickAction;}

    @Override
    protected final String getFeedUrl() {
            return getString(R.string.Rss18505_rss_feed_url);
    }

    @Override
    protected final boolean isMediaSupported(){ return mediaSupported; }

    @Override
    protected RecyclerView.Adapter createAdapter(){
        // The activity fills three separate constructor parameters. mediaSupported is the same
        // flag that isMediaSupported reports.
        return new ImageGridAdapter(this, this, this, mediaSupported, "16:9");
    }

    @Override
    protected final String getActivityType() {
        return "RSS";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Rss18505_activity_title);
    }

@Override
    protected final void onRefreshDone() {
        // refreshLayout stays null before onCreate finds it, or if the layout has no
        // swipe_container, so the check keeps these callbacks from throwing.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected final void showLoadingState() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }
    }

@Override
    protected float getDecorationSize(){ return 4f; }

@Override
    protected int getDecorationType(){ return 1; }

@Override
    protected boolean getHandleCustomWindowColor(){ return false; }

@Override
    public ItemBindingUtils getItemBindingUtils(){
        // The first call on any instance creates the helper, and later calls return that same
        // object.
        if (itemBindingUtils == null) {
            itemBindingUtils = new DefaultItemBindingUtils();
        }
        return itemBindingUtils;
    }

@Override
    protected int getLayoutColumns(){ return 4; }

@Override
    protected boolean getLayoutMatchNaturalSpanSize(){ return true; }

@Override
    protected float getLayoutMaxSpanSize(){ return 0f; }

@Override
    protected int getLayoutMaxSpansLandscape(){ return 5; }

@Override
    protected int getLayoutMaxSpansPortrait(){ return 4; }

@Override
    protected float getLayoutMinSpanSize(){ return 180f; }

@Override
    protected int getLayoutMinSpans(){ return 4; }

@Override
    protected int getLayoutStyle(){ return 0; }

@Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final Class<?> getDetailActivityClass() {
         return RSSClassicContentActivity.class;

    }

    @Override
    protected final Intent getUpIntent() {
        // Up navigation builds an intent for this same class.
        return AppHelper.createIntent(this, Rss18505.class);
             }

    @Override
    protected boolean isParentReachable() {
        // This passes the literal "material" to the shared static checker.
        return Rss18505.parentChecker.isReachable(this, "material");
    }

    @Override
    protected final int getThemeResourceId() {

                return R.style.ActivityTheme_Rss18505;
    }



    @Override
	protected void setContentView() {
		setContentView(R.layout.rss_main);
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
            // The base setup runs before the toolbar title and the view lookup that follow.
            super.onCreate(savedInstanceState);

                    setToolbarTitle(R.string.Rss18505_activity_title);

        // This yields null when the current content view has no swipe_container, and then
        // pull-to-refresh stays unwired.
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public final void onRefresh() {
                    // A swipe shows the spinner, and it clears only when onRefreshDone is called.
                    loadFeed(true);
                }
            });
        }
        }




	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The items are inflated before super runs, and super's return value decides whether the
		// menu is shown.
		getMenuInflater().inflate(R.menu.rss_list_options_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}



	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
            super.onRestoreInstanceState(savedInstanceState);

        }

    @Override
    public void onResume() {
        super.onResume();

    }    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

    }

}
