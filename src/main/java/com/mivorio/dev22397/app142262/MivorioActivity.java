package com.mivorio.dev22397.app142262;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mivorio.dev22397.app142262.databinding.PlayerScreenBinding;

/**
 * Base of every screen: the drawer frame (layout player_screen, bound through
 * PlayerScreenBinding) with the toolbar, the screen's own layout inside it, and parent/Up
 * navigation. Top-level screens list every screen of activity_000_classes in the drawer.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    /** Tells whether the parent screens can be reached from this one in a navigation style. */
    public static class ActivityHelper {
        /** In the "material" style the parents are reached through the navigation drawer. */
        public boolean isReachable(Activity activity, String style) {
            return "material".equals(style) && activity instanceof MivorioActivity
                    && ((MivorioActivity) activity).getParentClassNamesArray().length > 0;
        }
    }

    protected PlayerScreenBinding screenBinding;
    private ActionBarDrawerToggle drawerToggle;
    private final Handler delayHandler = new Handler();

    protected abstract void setContentView();

    /** Whether the screen colours the window itself; RSSClassicContentActivity keeps the default. */
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isParentReachable();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isToolbarEnabled();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
    }

    /** Puts the screen's layout into the frame and sets up the toolbar and the drawer. */
    @Override
    public void setContentView(int layoutResID) {
        LayoutInflater inflater = getLayoutInflater();
        View frame = inflater.inflate(R.layout.player_screen, null);
        screenBinding = new PlayerScreenBinding(null, frame);
        inflater.inflate(layoutResID, (ViewGroup) frame.findViewById(R.id.content_frame), true);
        super.setContentView(frame);

        if (isToolbarEnabled()) {
            Toolbar toolbar = (Toolbar) screenBinding.appBarStub.getViewStub().inflate();
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            onToolbarSwatchReady(-1, -1);
        }

        if (!isDetailActivity() && isParentReachable()) {
            setupDrawer();
        } else {
            screenBinding.drawerLayout.setDrawerLockMode(android.support.v4.widget.DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    private void setupDrawer() {
        final String[] classNames = getParentClassNamesArray();
        String[] titles = new String[classNames.length];
        for (int i = 0; i < classNames.length; i++) {
            titles[i] = AppHelper.getActivityTitle(this, i);
        }
        ListView list = (ListView) findViewById(R.id.drawer_list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                screenBinding.drawerLayout.closeDrawer(GravityCompat.START);
                if (classNames[position].equals(MivorioActivity.this.getClass().getName())) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClassName(MivorioActivity.this, classNames[position]);
                NavigationHelper.startActivity(MivorioActivity.this, intent);
            }
        });
        if (isToolbarEnabled()) {
            drawerToggle = new ActionBarDrawerToggle(this, screenBinding.drawerLayout,
                    R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            screenBinding.drawerLayout.addDrawerListener(drawerToggle);
            drawerToggle.syncState();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        delayHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    onDelayedAdLoad();
                }
            }
        });
    }

    /** Runs once the screen is up, so that ads load after the content. */
    public void onDelayedAdLoad() {
    }

    /** The toolbar colours once known; -1 keeps the theme's. */
    protected void onToolbarSwatchReady(int color, int textColor) {
    }

    public void setToolbarTitle(int resId) {
        setToolbarTitle(getString(resId));
    }

    public void setToolbarTitle(String title) {
        setTitle(title);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Ends a screen's onCreateOptionsMenu once it has inflated its menu with the inflater;
     * the menu is shown when showItems is true.
     */
    protected boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean showItems) {
        return super.onCreateOptionsMenu(menu) && showItems;
    }

    @Override
    public void onBackPressed() {
        if (screenBinding != null && screenBinding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            screenBinding.drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        delayHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
