/*
 * Finds the app's launcher activity through the package manager, starts it under Robolectric and
 * checks its drawer. Each screen that WebsiteTest.screens() names must appear at the position its
 * full class name holds in the activity_000_classes array, showing that screen's title string.
 * Choosing an entry starts that screen, while choosing the launcher itself starts nothing.
 */
package com.mivorio.dev22397.app142262;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

/** The app's start: the launcher screen's drawer reaches every screen. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void drawerListsTheWebsiteScreensAndOpensTheOneChosen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Restricting the query to this package keeps other apps' launcher entries out, so the
        // first result must be this app's entry point.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        assertEquals(Website202635.class.getName(), launchers.get(0).activityInfo.name);
        Activity launcher = Robolectric.buildActivity(Website202635.class, main).setup().get();
        // Work the activity posted during setup runs here, before the drawer's adapter is read.
        ShadowLooper.idleMainLooper();

        ListView drawer = launcher.findViewById(R.id.drawer_list);
        List<String> screens = Arrays.asList(app.getResources().getStringArray(R.array.activity_000_classes));
        for (Object[] website : WebsiteTest.screens()) {
            // The drawer's position equals the index of the full class name in the array, for
            // example the package name, then ".", then website[0].
            int index = screens.indexOf(app.getPackageName() + "." + website[0]);
            // The title is looked up by name, website[0] followed by "_activity_title", among this
            // package's string resources.
            String title = app.getString(app.getResources().getIdentifier(website[0] + "_activity_title", "string", app.getPackageName()));
            assertEquals(title, drawer.getAdapter().getItem(index));
        }

        shadowOf(drawer).performItemClick(screens.indexOf(Website66738.class.getName()));
        assertEquals(Website66738.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        shadowOf(drawer).performItemClick(screens.indexOf(Website202635.class.getName()));
        // No intent is recorded, so picking the screen already shown leaves it where it is.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
