package com.mivorio.dev22397.app142262;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Screens open through AdManager: the interstitial between screens. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    /** Clicks the drawer's second screen on a started Website screen; returns the screen started. */
    private static Intent clickDrawer(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.drawer_list);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void drawerOpensScreenAtOnceWithNoAdNetwork() {
        Activity activity = Robolectric.buildActivity(Website202635.class).setup().get();
        assertEquals(Website66721.class.getName(), clickDrawer(activity).getComponent().getClassName());
    }
}
