/*
 * Opens each of 27 podcast families' player screens under Robolectric, with the real AudioService
 * and AudioCacheService bound, and drives them through buttons, menus and the context menu.
 * Robolectric only records the services a screen starts. runServices takes each recorded intent
 * and dispatches it: AudioService commands go to the single audio instance, playlist managers and
 * cache services go to one controller per class kept in running, and any other intent, such as a
 * download, goes into others for the test to inspect. waitFor repeats runServices, idles the main
 * looper and sleeps until its condition holds, which is how results from worker threads and the
 * local content server are awaited. After each test, every opened screen and service is destroyed.
 */
package com.mivorio.dev22397.app142262;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The podcast players, family by family: the episode list from the family's playlist, playback
 * through AudioService, the menus, the episode screen, and the context menu's cache and info entries.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PodcastScreensTest {
    /**
     * PREFIX ends in a dot, so class names are PREFIX + "Podcast_" + family + suffix.
     */
    private static final String PREFIX = "com.mivorio.dev22397.app142262.";

    /** Family id, and the title of the first episode its list shows. */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> families() {
        return Arrays.asList(new Object[][] {
                {"1607888094_590af9d755", "Morning Tide, Episode 3: Fog Signals"},
                {"1607888158_d1b5dcad2b", "Morning Tide, Episode 3: Fog Signals"},
                {"1607888235_c2be55d745", "Bonus: Listener Questions"},
                {"1607888292_91cafdc493", "Garden Hour 2: Compost"},
                {"1607888350_ebc166d72f", "Garden Hour 2: Compost"},
                {"1607888422_bc656e49c4", "Bonus: Listener Questions"},
                {"1607888598_090f17cfce", "Night Sky 2: Planets"},
                {"1607888656_3053d3aea3", "Night Sky 2: Planets"},
                {"1607888736_c7f36b9906", "Bonus: Listener Questions"},
                {"1607888793_6b119f5446", "Morning Tide, Episode 3: Fog Signals"},
                {"1607888964_6f09b8518a", "Morning Tide, Episode 3: Fog Signals"},
                {"1607889125_60154e22d7", "Bonus: Listener Questions"},
                {"1607889192_7046e4725e", "Garden Hour 2: Compost"},
                {"1607889232_79b23e38e0", "Garden Hour 2: Compost"},
                {"1607889297_9b702004e6", "Bonus: Listener Questions"},
                {"1607889362_ab282af173", "Night Sky 2: Planets"},
                {"1607889417_18ce54af4d", "Night Sky 2: Planets"},
                {"1607889465_c00cb86554", "Bonus: Listener Questions"},
                {"1607889516_7adf679142", "Morning Tide, Episode 3: Fog Signals"},
                {"1607889724_7428a3ca37", "Morning Tide, Episode 3: Fog Signals"},
                {"1607889797_da230e6608", "Bonus: Listener Questions"},
                {"1607889849_5b4aaa837d", "Garden Hour 2: Compost"},
                {"1607889892_d73b8cac31", "Garden Hour 2: Compost"},
                {"1607889948_2050ea1c07", "Morning Tide, Episode 3: Fog Signals"},
                {"1607890008_c559a4bc29", "Garden Hour 2: Compost"},
                {"1607890149_e08a92e6e6", "Night Sky 2: Planets"},
                {"1607890257_004ad12076", "Night Sky 2: Planets"},
        });
    }

    private final String family;
    private final String firstTitle;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The map is keyed by service class name, so later intents to a class reach the instance
     * already created, as with a running service.
     */
    private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    /** Started services the screens asked for that the test checks itself (downloads...). */
    private final Deque<Intent> others = new ArrayDeque<>();
    /** The screens the test opened, newest first. */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /**
     * Created once in setUp and bound for the screens. Its START intents are therefore skipped in
     * runServices, and only its commands are delivered.
     */
    private AudioService audio;
    private AudioCacheService cache;
    private Activity screen;
    private RecyclerView list;

    public PodcastScreensTest(String family, String firstTitle) {
        this.family = family;
        this.firstTitle = firstTitle;
    }

    /** Starts the family's player as the drawer does, with the real services bound, until its list shows. */
    @Before
    public void openPlayer() throws Exception {
        ContentServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every media source reports a 10000 ms duration with no preparation delay, so playback
        // and seeking work without real audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        audio = Robolectric.buildService(AudioService.class).create().get();
        // The cache service is started through run, so later cache intents reach this same
        // instance through running.
        cache = (AudioCacheService) run(new Intent(PREFIX + "AudioCache.action.START", null, app, AudioCacheService.class)).get();
        // Registering the binders means the screens' bindService calls for these START intents
        // connect to the two instances created here.
        bind("audio.action.START", audio);
        bind("AudioCache.action.START", cache);
        // The empty suffix opens the family's main player screen, with no intent.
        screen = open("", null);
        list = screen.findViewById(R.id.recycler);
        // The screen starts its playlist manager. Running it and waiting lets the loaded playlist
        // reach the list.
        runServices();
        waitFor(() -> list.getChildCount() > 0);
    }

    /**
     * Closes the screens and the services, so that no receiver of theirs stays in the
     * LocalBroadcastManager (a singleton) for a late broadcast to reach before the next test is set up.
     */
    @After
    public void closeScreensAndServices() {
        // The screens are closed newest first, because open pushes each one to the front.
        screens.forEach(opened -> opened.pause().stop().destroy());
        running.values().forEach(ServiceController::destroy);
        audio.onDestroy();
        AudioCacheService.putCacheMap("audio_cache.dat", null);
        AudioCacheService.putCacheMap("Podcast_" + family + "_cache.dat", null);
    }

    @Test
    public void listsItsEpisodesAndOpensTheEpisodeScreen() throws Exception {
        // The family's title string is found by the name "Podcast_" + family + "_activity_title".
        int title = app.getResources().getIdentifier("Podcast_" + family + "_activity_title", "string", app.getPackageName());
        assertEquals(app.getString(title), ((AppCompatActivity) screen).getSupportActionBar().getTitle());
        assertEquals(firstTitle, text(list.getChildAt(0), R.id.episode_title));

        // Robolectric records the activity the click starts without launching it, so the test
        // reads the intent and opens the screen itself.
        list.getChildAt(0).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(PREFIX + "Podcast_" + family + "_Episode", opened.getComponent().getClassName());
        // The episode screen learns its row from TRACK_INDEX, here 0 for the first row. -1 would
        // show the extra is missing.
        assertEquals(0, opened.getIntExtra("TRACK_INDEX", -1));
        Activity episode = open("_Episode", opened);
        // The title is filled in only after the episode screen gets the playlist, so the test
        // waits for it.
        waitFor(() -> firstTitle.equals(text(episode.getWindow().getDecorView(), R.id.title_text)));
        assertEquals(item(0).description, text(episode.getWindow().getDecorView(), R.id.description_text));
        assertNotNull(episode.findViewById(R.id.seekbar));
        assertNotNull(episode.findViewById(R.id.play));
    }

    @Test
    public void buttonsMenuAndEpisodeScreenDriveTheAudioService() throws Exception {
        screen.findViewById(R.id.play).performClick();
        // Each button sends a command intent, which waitFor's runServices delivers to audio.
        waitFor(() -> audio.isPlaying());
        assertEquals(item(0).uri, audio.getCurrentItem().uri);
        screen.findViewById(R.id.pause).performClick();
        waitFor(() -> audio.isPaused());
        screen.findViewById(R.id.next).performClick();
        waitFor(() -> item(1).uri.equals(audio.getCurrentItem().uri));
        screen.findViewById(R.id.prev).performClick();
        // Previous from track 1 returns to track 0 and resumes playing, even though playback was
        // paused before next.
        waitFor(() -> item(0).uri.equals(audio.getCurrentItem().uri) && audio.isPlaying());

        // The menu sets ALL_TRACKS, and the indicator clicks below cycle on from that mode.
        shadowOf(screen).clickMenuItem(R.id.repeat_mode_all);
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, audio.getPlaylist().repeatMode);
        // The indicators step on from the modes in force: repeat all, off, one track; shuffle on.
        screen.findViewById(R.id.indicator_repeat).performClick();
        assertEquals(Playlist.RepeatMode.OFF, audio.getPlaylist().repeatMode);
        screen.findViewById(R.id.indicator_repeat).performClick();
        assertEquals(Playlist.RepeatMode.ONE_TRACK, audio.getPlaylist().repeatMode);
        screen.findViewById(R.id.indicator_shuffle).performClick();
        assertEquals(Playlist.ShuffleMode.SHUFFLE, audio.getPlaylist().shuffleMode);

        // The episode screen of the playing track pauses it and seeks it (paused, its position does not run on).
        list.getChildAt(0).performClick();
        Activity episode = open("_Episode", shadowOf(screen).getNextStartedActivity());
        waitFor(() -> episode.findViewById(R.id.pause).getVisibility() == View.VISIBLE);
        episode.findViewById(R.id.pause).performClick();
        waitFor(() -> audio.isPaused());
        SeekBar seekBar = episode.findViewById(R.id.seekbar);
        // fromUser is true, as for a drag. 4000 ms lies within the 10000 ms every source reports.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 4000, true);
        ShadowLooper.idleMainLooper(); // the player seeks on the main looper
        assertEquals(4000, audio.getPosition());

        shadowOf(screen).clickMenuItem(R.id.stop);
        waitFor(() -> audio.isStopped());
    }

    @Test
    public void menuRefreshesSharesAndOpensThePreferences() throws Exception {
        shadowOf(screen).clickMenuItem(R.id.refresh);
        // The refresh intent is taken here before runServices sees it, so the test controls when
        // the manager runs.
        Intent refresh = shadowOf(app).getNextStartedService();
        assertEquals(PREFIX + "Podcast_" + family + ".PlaylistManager.action.EXPAND", refresh.getAction());
        // The manager expands on its worker thread: waiting for it keeps its broadcast from outliving the test.
        shadowOf(ReflectionHelpers.<Looper>getField(run(refresh).get(), "mServiceLooper")).idle();
        ShadowLooper.idleMainLooper();

        shadowOf(screen).clickMenuItem(R.id.share);
        Intent share = shadowOf(screen).getNextStartedActivity();
        // The share may come wrapped in a chooser. In that case the actual intent is its
        // EXTRA_INTENT.
        if (Intent.ACTION_CHOOSER.equals(share.getAction())) {
            share = share.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).length() > 0);

        shadowOf(screen).clickMenuItem(R.id.preferences);
        assertEquals(PodcastPreferences.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void contextMenuDownloadsCancelsAndDeletes() throws Exception {
        String uri = item(0).uri;
        chooseFromContextMenu(0, R.string.audio_context_menu_download);
        // runServices leaves FileDownloader intents in others. pop takes the oldest one, since
        // runServices appends.
        Intent download = others.pop();
        assertEquals(FileDownloader.class.getName(), download.getComponent().getClassName());
        assertEquals(uri, download.getStringExtra(PREFIX + "extra.FROM_URI"));
        // The test runs the download itself, and the file it fetches from the local server is then
        // reported as cached.
        Robolectric.buildService(FileDownloader.class, download).create().startCommand(0, 1);
        waitFor(() -> cache.isCached(uri));
        // The downloaded episode's screen offers its delete.
        list.getChildAt(0).performClick();
        Activity episode = open("_Episode", shadowOf(screen).getNextStartedActivity());
        // The delete item appears once the episode screen sees the cached file, so the test waits
        // for it.
        waitFor(() -> shadowOf(episode).getOptionsMenu().findItem(R.id.delete).isVisible());

        chooseFromContextMenu(0, R.string.audio_context_menu_delete);
        waitFor(() -> !cache.isCached(uri));

        // A download under way offers its cancel, which reaches the downloader.
        cache.setState(uri, CacheItem.CacheState.DOWNLOADING);
        chooseFromContextMenu(0, R.string.audio_context_menu_cancel_download);
        Intent cancel = others.pop();
        assertEquals(PREFIX + "FileDownloader.action.CANCEL", cancel.getAction());
        assertEquals(uri, cancel.getStringExtra(PREFIX + "extra.FROM_URI"));

        // A download of a missing address toasts the downloader's message: the 404's FileNotFoundException names it.
        String missing = "http://localhost:8000/podcast/audio/missing.mp3";
        // Changing the adapter's own item makes the next download target an address the local
        // server lacks.
        item(0).uri = missing;
        chooseFromContextMenu(0, R.string.audio_context_menu_download);
        Robolectric.buildService(FileDownloader.class, others.pop()).create().startCommand(0, 1);
        waitFor(() -> missing.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Info on a file row shows its ID3 tags, on the live stream the station's song and listeners;
     * with nothing left to fetch the progress closes with the failure toast (where the family has it).
     */
    @Test
    public void infoShowsTagsStationStatusAndTheFailureToast() throws Exception {
        // getItemCount covers every row of the adapter, including rows not laid out on screen.
        for (int row = 0; row < list.getAdapter().getItemCount(); row++) {
            AudioItem item = item(row);
            // Tags are registered under the item's address only for plain files. Assets and live
            // streams get none.
            if (!item.isAsset() && !item.trackType.isLiveStream()) {
                DataSource source = DataSource.toDataSource(item.uri, new HashMap<String, String>());
                ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, "Morning Tune");
                ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Mivorio Band");
                ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Station Samples");
                ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2020");
            }
            // Removing dialog 2 makes each row's info dialog be created again, filled for that
            // row.
            screen.removeDialog(2); // Robolectric prepares a dialog only when it is created
            // The menu item's id is the row position, and the selection goes straight to
            // onContextItemSelected.
            RoboMenuItem info = new RoboMenuItem(row);
            info.setGroupId(6);
            screen.onContextItemSelected(info);
            waitFor(() -> {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.title_text) != null;
            });
            View shown = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            if (item.trackType.isLiveStream()) {
                assertTrue(text(shown, R.id.title_text).endsWith("Mivorio Band - Morning Tune"));
                // The listener line must contain the formatted metadata_current_listeners string.
                assertTrue(text(shown, R.id.shoutcast_text).contains(app.getString(R.string.metadata_current_listeners, 3, 7)));
            } else if (item.isAsset()) { // the shadow reader keys an asset by its descriptor: no tags to give
                assertEquals(item.title, text(shown, R.id.title_text));
            } else {
                String title = text(shown, R.id.title_text); // some families keep the row's own title
                assertTrue(title, title.equals("Morning Tune") || title.equals(item.title));
                assertEquals("Mivorio Band", text(shown, R.id.artist_text));
                assertEquals("Station Samples", text(shown, R.id.album_text));
                assertEquals("2020", text(shown, R.id.year_text));
            }
        }
        // The progress (dialog 3) with no item pending closes with the failure toast; three families only close it.
        screen.showDialog(3);
        if (!Arrays.asList("1607888094_590af9d755", "1607889192_7046e4725e", "1607889465_c00cb86554").contains(family)) {
            waitFor(() -> app.getString(R.string.unable_to_get_track_info).equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    /** Opens the family's screen with the given suffix, as Android would start it with the intent. */
    @SuppressWarnings("unchecked")
    private Activity open(String suffix, Intent intent) throws ClassNotFoundException {
        // The class is named PREFIX + "Podcast_" + family + suffix, for example the "_Episode"
        // screen.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(PREFIX + "Podcast_" + family + suffix);
        // setup takes the screen through create, start and resume. Pushing it records it for
        // teardown, newest first.
        screens.push(Robolectric.buildActivity(type, intent).setup());
        return screens.peek().get();
    }

    private void bind(String action, Service service) {
        Class<?> type = service.getClass();
        // Robolectric answers a bindService call matching this intent, the PREFIX + action action
        // on the service's class, with the binder from onBind.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(PREFIX + action, null, app, type), new ComponentName(app, type), service.onBind(null));
    }

    private AudioItem item(int position) {
        // getItem is called on EpisodeAdapter, so the list's adapter must be of that class.
        return (AudioItem) ((EpisodeAdapter) list.getAdapter()).getItem(position);
    }

    /** Long-presses a row and picks the entry with the given label from its context menu. */
    private void chooseFromContextMenu(int row, int label) throws Exception {
        list.getChildAt(row).performLongClick();
        // The long press shows the context menu as an AlertDialog list, which is the latest
        // dialog.
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < menu.getCount(); i++) {
            // Entries are matched by their label text, because the menu's items are strings.
            if (app.getString(label).equals(menu.getAdapter().getItem(i).toString())) {
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
                // Whatever the choice started is dispatched at once, so a download intent is
                // already in others when this returns.
                runServices();
                return;
            }
        }
        // A missing label fails with the label and the row it was looked for in.
        throw new AssertionError(app.getString(label) + " not in the context menu of row " + row);
    }

    /** Runs what the screens started, as Android would: the playlist, audio and cache services. */
    private void runServices() throws Exception {
        // getNextStartedService removes each intent it returns, so the loop ends when nothing is
        // pending and no intent is dispatched twice.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            String type = intent.getComponent().getClassName();
            if (type.equals(AudioService.class.getName())) {
                if (!intent.getAction().endsWith(".START")) {
                    audio.onStartCommand(intent, 0, 1);
                }
            } else if (type.endsWith("PlaylistManager") || type.startsWith(PREFIX + "AudioCache")) {
                run(intent);
            } else {
                // An intent of any other class is only stored in others, for the test to inspect
                // or run.
                others.add(intent);
            }
        }
    }

    /**
     * An existing controller is reused. withIntent and startCommand then deliver the intent as a
     * new start command.
     */
    private ServiceController<? extends Service> run(Intent intent) throws ClassNotFoundException {
        String type = intent.getComponent().getClassName();
        ServiceController<? extends Service> controller = running.get(type);
        if (controller == null) {
            controller = Robolectric.buildService(Class.forName(type).asSubclass(Service.class), intent).create();
            running.put(type, controller);
        }
        return controller.withIntent(intent).startCommand(0, 1);
    }

    private void waitFor(BooleanSupplier condition) throws Exception {
        // The loop tries up to 400 times, 25 ms apart, about ten seconds. The assertion after it
        // fails if the condition still does not hold.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            runServices();
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String text(View root, int id) {
        // The view with this id must be a TextView, or the cast throws.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
