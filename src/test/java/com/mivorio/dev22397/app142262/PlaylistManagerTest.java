/*
 * Runs each podcast family's playlist manager service with the intents its screen would send, and
 * checks the broadcasts it posts. setUp starts the local content server, resolves the family's
 * manager class by name, and registers a LocalBroadcastManager receiver for five broadcast actions
 * under the family's prefix, collecting them in broadcasts. handle clears that list, calls
 * onHandleIntent directly and then drains the main looper, so received() reads back the broadcasts
 * of exactly one intent. The manager's playlist is read and written through its static getter and
 * setter, found by reflection, and the test relies on it persisting across the fresh manager
 * instances each step creates.
 */
package com.mivorio.dev22397.app142262;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Each family's PlaylistManager driven with the intents its screen sends: EXPAND (a feed from the
 * local server) with save, LOAD fresh, stale and missing, and CANCEL, checking the broadcasts.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * PKG ends in a dot, so class names are PKG + family + suffix, and every extra key is EXTRA +
     * name, for example EXTRA + "FILENAME".
     */
    private static final String PKG = "com.mivorio.dev22397.app142262.";
    private static final String EXTRA = PKG + "PlaylistManager.extra.";

    /**
     * name = "{0}" labels each run with its family string, such as
     * "Podcast_1607888094_590af9d755".
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> families() {
        List<Object[]> result = new ArrayList<Object[]>();
        for (String family : new String[] {"1607888094_590af9d755", "1607888158_d1b5dcad2b",
                "1607888235_c2be55d745", "1607888292_91cafdc493", "1607888350_ebc166d72f",
                "1607888422_bc656e49c4", "1607888598_090f17cfce", "1607888656_3053d3aea3",
                "1607888736_c7f36b9906", "1607888793_6b119f5446", "1607888964_6f09b8518a",
                "1607889125_60154e22d7", "1607889192_7046e4725e", "1607889232_79b23e38e0",
                "1607889297_9b702004e6", "1607889362_ab282af173", "1607889417_18ce54af4d",
                "1607889465_c00cb86554", "1607889516_7adf679142", "1607889724_7428a3ca37",
                "1607889797_da230e6608", "1607889849_5b4aaa837d", "1607889892_d73b8cac31",
                "1607889948_2050ea1c07", "1607890008_c559a4bc29", "1607890149_e08a92e6e6",
                "1607890257_004ad12076"}) {
            // Each row has one argument, the family id with "Podcast_" in front, and the runner
            // passes it to the constructor.
            result.add(new Object[] {"Podcast_" + family});
        }
        return result;
    }

    private final String family;
    /**
     * The receiver registered in setUp fills this list, and handle empties it before each intent.
     */
    private final List<Intent> broadcasts = new ArrayList<Intent>();
    private Context context;
    private Class<? extends Service> managerClass;

    public PlaylistManagerTest(String family) {
        this.family = family;
    }

    @Before
    public void setUp() throws Exception {
        ContentServer.start();
        context = RuntimeEnvironment.getApplication();
        // asSubclass throws at once if the named class is not a Service, so a wrong family fails
        // in setup rather than later.
        managerClass = Class.forName(PKG + family + "_PlaylistManager").asSubclass(Service.class);
        IntentFilter filter = new IntentFilter();
        // An intent matches a filter only if every category it carries is in the filter, so this
        // admits broadcasts that carry the default category.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Each action has the form prefix() + "broadcast." + name, so only this family's manager
        // is heard.
        for (String name : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR"}) {
            filter.addAction(prefix() + "broadcast." + name);
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    @Test
    public void expandsSavesLoadsAndCancels() throws Exception {
        // The screen's expandPlaylist: a seed playlist in the manager, then EXPAND with the arrays.
        Playlist.PlaylistBuilder seed = new Playlist.PlaylistBuilder(context);
        seed.id = family + "/podcast_playlist_1";
        seed.itemClassName = PKG + family + "_Episode";
        // The static setter (void, one Playlist argument) installs the seed playlist in the
        // manager, which EXPAND then fills in.
        staticMethod(void.class, Playlist.class).invoke(null, seed.build());
        // One family reads another's arrays: Podcast_1607889948_2050ea1c07 uses the arrays named
        // after Podcast_1607888094_590af9d755, and every other family uses its own.
        String arrays = family.equals("Podcast_1607889948_2050ea1c07") ? "Podcast_1607888094_590af9d755" : family;
        Intent expand = action("EXPAND")
                .putExtra(EXTRA + "FILES_RES_ID", array(arrays, "files"))
                .putExtra(EXTRA + "TITLES_RES_ID", array(arrays, "titles"))
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", array(arrays, "descriptions"))
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", array(arrays, "types"))
                .putExtra(EXTRA + "FILENAME", "test_playlist.json")
                .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
        handle(newManager(), expand);
        // received() joins the last segment of each action with a space, so this string also
        // proves the order: expanded first, then saved.
        assertEquals("PLAYLIST_EXPANDED PLAYLIST_SAVED", received());
        // The static getter, which takes no argument, returns the playlist the expand left in the
        // manager.
        Playlist expanded = (Playlist) staticMethod(Playlist.class).invoke(null);
        assertEquals(seed.id, expanded.id);
        String[] types = context.getResources().getStringArray(array(arrays, "types"));
        // The checks below run only when some track type is "feed". Otherwise the playlist only
        // has to keep the seed's id.
        if (Arrays.asList(types).contains("feed")) {
            // The feed (the first track) gave way to its episodes, read from its items.
            assertTrue(expanded.size() > types.length);
            AudioItem episode = expanded.getItem(0);
            // The episode's address comes from the feed served by the local content server. Its
            // date and its duration of 2 are read from the feed item.
            assertTrue(episode.uri, episode.uri.startsWith("http://localhost:8000/podcast/audio/ep"));
            assertNotNull(episode.date);
            assertEquals(2, episode.duration);
            assertNotNull(expanded.title);
        }

        // A fresh start loads the saved file back, equal to what was saved.
        handle(newManager(), load("test_playlist.json", 86400000L));
        assertEquals("PLAYLIST_LOADED", received());
        Playlist loaded = (Playlist) staticMethod(Playlist.class).invoke(null);
        // Every item is compared field by field, so a save and load that drops a title, date or
        // duration fails here.
        assertEquals(expanded.id, loaded.id);
        assertEquals(expanded.title, loaded.title);
        assertEquals(expanded.size(), loaded.size());
        for (int i = 0; i < expanded.size(); i++) {
            AudioItem a = expanded.getItem(i);
            AudioItem b = loaded.getItem(i);
            assertTrue(a.isSameAs(b));
            assertEquals(a.title, b.title);
            assertEquals(a.date, b.date);
            assertEquals(a.duration, b.duration);
        }

        // Older than the age asked for: STALE; no file: NOT_FOUND.
        Thread.sleep(5);
        handle(newManager(), load("test_playlist.json", 1L));
        assertEquals("PLAYLIST_NOT_LOADED", received());
        // PLAYLIST_NOT_LOADED is the only broadcast, so index 0 holds it. Its STATUS extra gives
        // the reason.
        assertEquals("STALE", broadcasts.get(0).getStringExtra(EXTRA + "STATUS"));
        handle(newManager(), load("missing.json", 86400000L));
        assertEquals("PLAYLIST_NOT_LOADED", received());
        assertEquals("NOT_FOUND", broadcasts.get(0).getStringExtra(EXTRA + "STATUS"));

        // CANCEL reaches the service before the queued LOAD runs.
        Service manager = newManager();
        // The same instance takes both the CANCEL, through onStartCommand, and the LOAD, through
        // handle, so the cancel is seen when the load runs.
        manager.onStartCommand(action("CANCEL"), 0, 1);
        handle(manager, load("test_playlist.json", 86400000L));
        assertEquals("ERROR", received());
        assertEquals("CANCELLED_LOADING", broadcasts.get(0).getStringExtra(EXTRA + "STATUS"));
        // ... and before a queued EXPAND, which ends with that one error.
        manager = newManager();
        manager.onStartCommand(action("CANCEL"), 0, 1);
        // The EXPAND intent built above is reused with all its extras. The only broadcast is
        // ERROR, with no expanded or saved broadcast.
        handle(manager, expand);
        assertEquals("ERROR", received());
        assertEquals("CANCELLED_EXPANDING", broadcasts.get(0).getStringExtra(EXTRA + "STATUS"));
    }

    private String prefix() {
        // Actions and broadcasts share this prefix, for example PKG +
        // "Podcast_1607888094_590af9d755.PlaylistManager.".
        return PKG + family + ".PlaylistManager.";
    }

    private Intent action(String name) {
        // The intent carries both the action and the manager class, so it is explicit and names
        // the component.
        return new Intent(prefix() + "action." + name, null, context, managerClass);
    }

    private Intent load(String filename, long maxAge) {
        // The maximum age is in milliseconds. A file older than maxAge gives STALE, and a missing
        // file gives NOT_FOUND.
        return action("LOAD").putExtra(EXTRA + "FILENAME", filename).putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge);
    }

    private int array(String arraysFamily, String name) {
        // The array is found by the name arraysFamily + "_track_" + name. getIdentifier returns 0
        // when no such array exists.
        return context.getResources().getIdentifier(arraysFamily + "_track_" + name, "array", context.getPackageName());
    }

    private Service newManager() {
        // Each call builds a new instance on which only onCreate has run. Intents then reach it
        // through handle or onStartCommand.
        return Robolectric.buildService(managerClass).create().get();
    }

    /** Runs the intent as the IntentService's worker would, then delivers the broadcasts. */
    private void handle(Service manager, Intent intent) throws Exception {
        broadcasts.clear();
        // getDeclaredMethod searches only the manager class itself, not its superclasses, so
        // onHandleIntent must be declared there.
        Method onHandleIntent = managerClass.getDeclaredMethod("onHandleIntent", Intent.class);
        onHandleIntent.setAccessible(true);
        // The intent runs synchronously on the test thread. The broadcasts it sends are delivered
        // only when the main looper is idled next.
        onHandleIntent.invoke(manager, intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String received() {
        StringBuilder names = new StringBuilder();
        for (Intent intent : broadcasts) {
            String action = intent.getAction();
            // lastIndexOf('.') + 1 keeps the final segment, so "...broadcast.PLAYLIST_SAVED" gives
            // "PLAYLIST_SAVED".
            names.append(names.length() > 0 ? " " : "").append(action.substring(action.lastIndexOf('.') + 1));
        }
        return names.toString();
    }

    /** The manager's static setter (one Playlist argument) or getter (no argument) of its shared playlist. */
    private Method staticMethod(Class<?> returns, Class<?>... parameters) {
        // The first static method whose return type and parameter types match exactly is returned.
        for (Method method : managerClass.getDeclaredMethods()) {
            if (Modifier.isStatic(method.getModifiers()) && method.getReturnType() == returns
                    && Arrays.equals(method.getParameterTypes(), parameters)) {
                method.setAccessible(true);
                return method;
            }
        }
        // Finding no match fails the test with the signature it looked for.
        throw new AssertionError("no static " + returns + " " + Arrays.toString(parameters) + " in " + managerClass);
    }
}
