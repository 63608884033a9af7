/*
 * Shows one episode from a podcast playlist with play and pause buttons, a seek bar, status text,
 * and menu actions to download, cancel, delete, share, rewind and stop. It binds to AudioService
 * for playback and to AudioCacheService for downloaded files, saved positions and per-file cache
 * states. It listens for local broadcasts from those services and a file downloader to keep the
 * screen in step with them. The shown track is picked by trackIndex into playlist, and most
 * helpers find the shown file through getCurrentFile and compare broadcast URIs against it.
 * onStart binds and registers everything, and onStop saves the cache, unbinds and unregisters;
 * because bindings finish asynchronously, every helper that uses a service checks it for null
 * first.
 */
package com.mivorio.dev22397.app142262;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mivorio.dev22397.app142262.AudioService.PlaybackState;
import com.mivorio.dev22397.app142262.CacheItem.CacheState;

import java.util.Date;

/**
 * A single episode screen built on MivorioActivity: its hooks supply the layout, toolbar and
 * analytics values, and its fields hold the shown track, the bound services and lazily looked-up
 * views that many methods share.
 */
public class Podcast_1607888736_c7f36b9906_Episode extends MivorioActivity {
    // Menu items
    private MenuItem gotoCurrentItem;
    /**
     * These menu references stay null until onCreateOptionsMenu runs, so refreshMenuItems,
     * updateGotoItem and onPrepareOptionsMenu skip any that are still null.
     */
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;

    // Views
    private TextView statusView;
    /**
     * These views are looked up lazily on first use and then cached. onStop clears statusView and
     * seekBar so that the next lookup after a restart finds them again.
     */
    private TextView totalTimeView;
    private TextView currentTimeView;
    private ProgressBar downloadProgress;
    private SeekBar seekBar;
    private ImageButton playButton, pauseButton;
    private View buttonsView;

    // Broadcast receivers
    private AudioServiceReceiver audioReceiver;
    /**
     * A non-null receiver means it is registered with broadcastManager. onStart registers only the
     * ones that are null, and onStop unregisters each one and nulls it, which keeps them from
     * being registered twice.
     */
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheServiceReceiver cacheReceiver;

    // Playlist and track info
    int activityIndex = -1;
    /**
     * Gates the Download entries in both the options menu and the context menu; when false, those
     * entries stay hidden whatever the cache state.
     */
    private static boolean downloadsEnabled = true;
    // Current playlist and track index
    private Playlist playlist;
    /**
     * -1 means no track is shown. Only loadTrack sets it, and only when the playlist returns an
     * item for the index. onSaveInstanceState writes it under the key "Track".
     */
    private int trackIndex = -1;
    /**
     * When true, onCreateOptionsMenu pins the share item to the action bar; when false, it removes
     * the item from the menu.
     */
    private boolean showShare = true;

    /**
     * onStart replaces this on every start with PodcastPreferences.getPlayerType. The play button
     * and context item 15 use it, while context item 14 always passes STREAM.
     */
    private PlayerType playerType = PlayerType.STREAM;  // Use this player type if user chooses Play instead of Stream

    /**
     * Created during construction on the main thread, so the delayed status reset posted after a
     * deletion runs on the UI thread.
     */
    private final Handler handler = new Handler();

    /**
     * The Binding flags are set just before bindService, and the Bound flags are set in
     * onServiceConnected. onStart checks both so a start that comes before the connection does not
     * bind a second time, and onStop clears both.
     */
    private boolean audioBound, audioBinding, cacheBound, cacheBinding;
    /**
     * This is the color for the play and pause icons and the header texts. setToolbarColor
     * replaces it, and the default applies only until then.
     */
    private int textColor = 0xDFFFFFFF;
    private int toolbarColor;
    private LocalBroadcastManager broadcastManager;
    /**
     * Flipped by the blinkTimer runnable on each tick, so the current-time view switches between
     * visible and invisible.
     */
    private boolean blinkVisible;

    /**
     * Static, so all instances share one helper; isParentReachable passes it this activity and the
     * key "material".
     */
    private static ActivityHelper parentReachability = new ActivityHelper();

    /**
     * The analytics title is read from the activity title string resource, so it follows the
     * device language.
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Podcast_1607888736_c7f36b9906_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Podcast Episode";
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Parent activity class names come from a string-array resource, not from code.
        return (getResources().getStringArray(R.array.activity_000_classes));
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return parentReachability.isReachable(this, "material");
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Looks the view up only when the field is null. Callers use the seekBar field directly after
     * calling this and rely on the non-null result, since onStop clears the field.
     */
    private SeekBar getSeekBar() {
        if (seekBar == null) seekBar = (SeekBar) findViewById(R.id.seekbar);
        return seekBar;
    }

    /**
     * The cache's state wins unless it is NONE. For example, cache DOWNLOADED with fallback
     * PLAYING gives DOWNLOADED, and cache NONE (or no bound cache service) gives PLAYING.
     */
    private CacheState resolveState(String uri, CacheState state) {
        CacheState cacheState = cacheService != null ? cacheService.getState(uri) : CacheState.NONE;
        return cacheState != CacheState.NONE ? cacheState : state;
    }

    /**
     * -1 means no swatch color. In that case the text color of the toolbar theme is used; if the
     * theme attribute does not resolve, textColor keeps its earlier value. It then tints both
     * icons with SRC_IN and recolors five text views, skipping any that are missing from the
     * layout.
     */
    private void setToolbarColor(int color) {
        // Without a color from the swatch, derive the icon/text color from the toolbar theme
        if (color == -1) {
            int themeId = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
            if (themeId != 0) {
                color = ThemeUtils.getTextColor(ThemeUtils.createThemedContext(this, themeId));

                textColor = color;
            }
        } else {
            textColor = color;
        }

        ImageView icon = (ImageView) findViewById(R.id.play);
        if (icon != null) icon.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        icon = (ImageView) findViewById(R.id.pause);
        if (icon != null) icon.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);

        // Set text color for the text views
        TextView tv = (TextView) findViewById(R.id.time_current);
        if (tv != null) tv.setTextColor(textColor);
        tv = (TextView) findViewById(R.id.status_text);
        if (tv != null) tv.setTextColor(textColor);
        tv = (TextView) findViewById(R.id.time_total);
        if (tv != null) tv.setTextColor(textColor);
        tv = (TextView) findViewById(R.id.track_text);
        if (tv != null) tv.setTextColor(textColor);
        tv = (TextView) findViewById(R.id.date_text);
        if (tv != null) tv.setTextColor(textColor);
    }

    /**
     * A bgColor of -1 leaves the control and header backgrounds as they are. The text color is
     * forwarded either way, so a -1 text color falls back to the theme color in setToolbarColor.
     */
    @Override
    protected void onToolbarSwatchReady(int bgColor, int textColor) {
        // If the swatch returned a color, use it as the toolbar color
        if (bgColor != -1) {
            toolbarColor = bgColor;

            // Set the background for the controls and the header to the toolbar color
            LinearLayout controlsView = (LinearLayout) findViewById(R.id.music_controls);
            if (controlsView != null) controlsView.setBackgroundColor(toolbarColor);
            controlsView = (LinearLayout) findViewById(R.id.episode_header);
            if (controlsView != null) controlsView.setBackgroundColor(toolbarColor);
        }

        // Set the icon/text color
        setToolbarColor(textColor);
    }

    @Override
    protected void setContentView() {
        // The base class calls this hook to set the layout; the views found in onCreate come from
        // this layout or from the episode controls inflated into its stub.
        setContentView(R.layout.audio_episode_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base onCreate runs first so the layout from setContentView exists before the lookups
        // below.
        super.onCreate(savedInstanceState);

        // Get broadcast manager
        broadcastManager = LocalBroadcastManager.getInstance(this);

        // The toolbar title is set from the same string resource used for analytics.
        setToolbarTitle(R.string.Podcast_1607888736_c7f36b9906_activity_title);

        // Inflate the episode controls; hide the stub if nothing was inflated
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        // The stub is inflated before the button lookups below, so views that the controls layout
        // supplies can be found. After inflation the stub leaves the hierarchy, so this lookup
        // returns null on any later pass.
        if (stub != null) {
            stub.setLayoutResource(R.layout.episode_controls);
            // The inflated view keeps the id from its own layout.
            stub.setInflatedId(View.NO_ID);
            View episodeControlsView = stub.inflate();
            if (episodeControlsView == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // See if the play button is available
        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
        // Registering the buttons for context menus makes a long press open onCreateContextMenu,
        // which offers the download, stream, pause, stop, rewind and delete items.
        if (playButton != null) {
            playButton.setOnClickListener(playListener);
            registerForContextMenu(playButton);
        }
        // See if the pause button is available
        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseListener);
            registerForContextMenu(pauseButton);
        }
        // See if the buttons view is available
        if (buttonsView == null) buttonsView = findViewById(R.id.buttons);
        if (buttonsView != null) {
            registerForContextMenu(buttonsView);
        }

        // Get style id
        if (activityIndex == -1)
            activityIndex = AppHelper.getActivityIndex(this, "com.mivorio.dev22397.app142262.Podcast_1607888736_c7f36b9906");
        // Only the index is saved across recreation, not the playlist. A fresh instance has no
        // playlist at this point, so the track is actually shown by onStart, which fetches the
        // playlist and loads the restored index.
        if (savedInstanceState != null) {
            trackIndex = savedInstanceState.getInt("Track");

            if (playlist != null && trackIndex != -1) loadTrack(trackIndex);
        }
        // If the activity wasn't restored, get the track index and play list from the activity's
        // intent and PlaylistManager, respectively.
        if (playlist != null && trackIndex == -1) {
            Intent intent = getIntent();
            if (intent != null) {
                int startIndex = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast_1607888736_c7f36b9906_PlaylistManager.getCurrentPlaylist();
                loadTrack(startIndex);
            }
        }

        // The ad layout is looked up, and the ad load is triggered again in onDelayedAdLoad.
        findViewById(R.id.contentAdLayout);
        AdManager.loadAd();

        // Enable the volume rocker for media
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setToolbarColor(-1);    // Set the toolbar color to the default for the theme
    }

    /**
     * Does nothing when there is no playlist or no item at the index, and trackIndex then keeps
     * its old value. Otherwise it records the index, fills the title, position, date, description
     * and artist views, and then brings status, seek bar, menu and playback controls in line with
     * the cache and audio services.
     */
    private void loadTrack(int trackIndex) {
        if (playlist != null) {
            AudioItem trackInfo = playlist.getItem(trackIndex);
            if (trackInfo != null) {
                this.trackIndex = trackIndex;

                String title = trackInfo.title;
                String description = trackInfo.description;
                String date = "";
                // A parseable date becomes a relative span, such as an abbreviated "minutes ago"
                // form measured against now with minute resolution. A date that DateParser cannot
                // read is shown as the raw text, and an empty or missing date hides the date view.
                if (trackInfo.date != null && trackInfo.date.length() > 0) {
                    Date dateValue = DateParser.parse(trackInfo.date);
                    Date now = new Date();
                    if (dateValue != null) {
                        date = android.text.format.DateUtils.getRelativeTimeSpanString(dateValue.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, android.text.format.DateUtils.FORMAT_ABBREV_RELATIVE | android.text.format.DateUtils.FORMAT_ABBREV_MONTH).toString();
                    } else date = trackInfo.date;
                }

                // Update UI
                TextView vw = (TextView) findViewById(R.id.title_text);
                if (vw != null) vw.setText(title);
                vw = (TextView) findViewById(R.id.track_text);
                if (this.trackIndex != -1 && playlist != null) {
                    // Uses a 1-based position, so index 2 in a playlist of 10 items gives the
                    // x_of_y string filled with 3 and 10.
                    String trackOfTotal = getString(R.string.x_of_y, this.trackIndex + 1, playlist.size());

                    if (vw != null) {
                        vw.setText(trackOfTotal);
                        vw.setVisibility(View.VISIBLE);
                    }
                } else if (vw != null) vw.setVisibility(View.GONE);
                vw = (TextView) findViewById(R.id.date_text);
                if (date != null && date.length() > 0) {
                    if (vw != null) {
                        vw.setText(date);
                        vw.setVisibility(View.VISIBLE);
                    }
                } else if (vw != null) vw.setVisibility(View.GONE);
                vw = (TextView) findViewById(R.id.description_text);
                if (vw != null)
                    vw.setText(description == null ? getString(R.string.no_description) : description);
                vw = (TextView) findViewById(R.id.artist_heading);
                View vwLine = findViewById(R.id.artist_line);
                TextView artistView = (TextView) findViewById(R.id.artist_text);
                String artistValue = trackInfo.artist != null ? trackInfo.artist : "";
                // The artist heading, divider line and artist text are shown or hidden together,
                // and a null artist counts as empty.
                if (artistValue.length() > 0) {
                    if (vw != null) vw.setVisibility(View.VISIBLE);
                    if (vwLine != null) vwLine.setVisibility(View.VISIBLE);
                    if (artistView != null) {
                        artistView.setText(artistValue);
                        artistView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (vw != null) vw.setVisibility(View.GONE);
                    if (vwLine != null) vwLine.setVisibility(View.GONE);
                    if (artistView != null) artistView.setVisibility(View.GONE);
                }
                // Status is set from the cache state first. The download bar is hidden unless the
                // cache reports DOWNLOADING, so a bar left from another track disappears.
                refreshStatus(trackInfo.uri);
                if (getCacheState(trackInfo.uri) != CacheState.DOWNLOADING) {
                    hideDownloadProgress();
                }

                // The item's duration is multiplied by 1000 for the seek bar maximum, so a
                // duration of 90 gives a maximum of 90000. A duration of 0 or less leaves the
                // previous maximum and total-time text in place.
                if (trackInfo.duration > 0) {
                    setTotalTime(TimeFormatter.formatDuration(trackInfo.duration));
                    if (getSeekBar() != null) seekBar.setMax(trackInfo.duration * 1000);
                }

                // Restore progress from cache, if available
                restoreProgress(trackInfo.uri);

                // Menu visibility depends on trackIndex and the cache state, so it is refreshed
                // after the index changes.
                updateGotoItem();
                refreshMenuItems();

                // Called last so that, if the service is on this track, its live state overrides
                // the cache-based status set above.
                syncPlaybackUi();

                // Build the analytics title and path
                String analyticsTitle = getActivityTitleForAnalytics();
                String path = "Podcast (" + AppHelper.getActivityTitle(this, activityIndex) + ")";
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        findViewById(R.id.contentAdLayout);
        AdManager.loadAd();
    }

    @Override
    public void onBackPressed() {
        // finish is called before the base handler, so the activity closes even if the base class
        // handles back differently.
        finish();
        super.onBackPressed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written on every save, including -1, and read back in onCreate under the same key.
        outState.putInt("Track", trackIndex);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onStart() {
        // onStart does the real track loading, both after recreation and on a fresh launch.
        super.onStart();

        // If the activity wasn't restored, get the track index and play list from the activity's
        // intent and PlaylistManager, respectively.
        if (playlist == null)
            playlist = Podcast_1607888736_c7f36b9906_PlaylistManager.getCurrentPlaylist();

        // A track index from an earlier start or a restored state takes priority. Otherwise the
        // intent's TRACK_INDEX extra is used, and a missing extra (-1) loads nothing.
        if (playlist != null) {
            if (trackIndex != -1) loadTrack(trackIndex);
            else {
                Intent intent = getIntent();
                if (intent != null) {
                    int startIndex = intent.getIntExtra("TRACK_INDEX", -1);
                    if (startIndex != -1) loadTrack(startIndex);
                }
            }
        }

        // Read on each start so that a change made in the preferences screen applies when the user
        // returns.
        playerType = PodcastPreferences.getPlayerType(this);

        // Bind to the audio service and start the cache service
        if (!audioBound && !audioBinding) {
            // The audio service is only bound here, with BIND_AUTO_CREATE. Playback intents later
            // start it through startAndBind, so it keeps running after this screen unbinds.
            audioBinding = true;
            Intent serviceIntent = new Intent("com.mivorio.dev22397.app142262.audio.action.START", null, getApplicationContext(), AudioService.class);
            serviceIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
            bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound && !cacheBinding) {
            // The cache service is started as well as bound, so it keeps running after onStop
            // unbinds. BIND_ADJUST_WITH_ACTIVITY ties its priority to this activity's visibility.
            cacheBinding = true;
            Intent serviceIntent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(serviceIntent);
            bindService(serviceIntent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_ADJUST_WITH_ACTIVITY);
        } else if (cacheBound && cacheService != null) {
            // These are the same two calls cacheConnection makes on connect, so an already bound
            // service points at the same cache files.
            cacheService.setCurrentFile("audio_cache.dat");
            cacheService.preload("Podcast_1607888736_c7f36b9906_cache.dat");
        }

        // Set up the broadcast receivers for the audio service, file downloader and cache service
        if (audioReceiver == null) {
            // Registered with the LocalBroadcastManager, so only broadcasts sent inside this app
            // process reach these receivers. The default category is added so that intents
            // carrying that category still match.
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142262.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) broadcastManager.registerReceiver(audioReceiver, filter);
        }
        if (downloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev22397.app142262.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev22397.app142262.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev22397.app142262.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null) broadcastManager.registerReceiver(downloaderReceiver, filter);
        }
        if (cacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADING");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null) broadcastManager.registerReceiver(cacheReceiver, filter);
        }

        // Does nothing until the audio service is connected; onServiceConnected calls it again
        // once the service is available.
        setupSeekBar();
    }

    @Override
    public void onStop() {
        super.onStop();

        // The save request is made before the unbinding below, while cacheService is still set.
        AudioCacheService.requestSave(this, cacheService);

        // Stop the time blink; a reconnect to a paused track starts it again
        startTimer();

        // Unbind from the services
        if (audioBound || audioBinding) {
            // Android does not call onServiceDisconnected after an explicit unbind, so the flags
            // and the service reference are reset here by hand. A later onStart can then bind
            // again.
            unbindService(audioConnection);
            audioBound = audioBinding = false;
            audioService = null;
        }
        if (cacheBound || cacheBinding) {
            unbindService(cacheConnection);
            cacheBound = cacheBinding = false;
            cacheService = null;
        }

        // Unregister the broadcast receivers
        if (audioReceiver != null) {
            broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (downloaderReceiver != null) {
            broadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (cacheReceiver != null) {
            broadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        // Clear references to UI elements
        statusView = null;
        // With seekBar null, a progressUpdater tick that is already queued finds no seek bar and
        // does not reschedule itself, so the one-second loop ends.
        seekBar = null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Stores the item references for later visibility changes. Their first visibility is then
        // set in onPrepareOptionsMenu.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        // Keep references to menu items for use when enabling or disabling them
        gotoCurrentItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        // Always show the share button in the action bar when sharing is enabled
        if (showShare) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else menu.removeItem(R.id.share);

        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (gotoCurrentItem != null) {
            // Go to current is shown only when the service holds this playlist and the playlist's
            // current index is a real track other than the one shown.
            if (playlist != null && audioService != null) {
                boolean isPlaylistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentTrackIndex = playlist.getCurrentIndex();
                gotoCurrentItem.setVisible((isPlaylistPlaying && currentTrackIndex != -1 && currentTrackIndex != trackIndex));
            } else {
                gotoCurrentItem.setVisible(false);
            }
        }
        // Download and Cancel need a remote item that is not yet cached. For example, state NONE
        // shows Download, QUEUED or DOWNLOADING shows Cancel, and a cached file shows only Delete.
        // With no cache service or playlist, all three are hidden.
        if (downloadsEnabled && cacheService != null && playlist != null) {
            String uri = getCurrentFile();
            AudioItem item = playlist.getItem(trackIndex);
            // Download and cancel require a remote item that is not already cached; delete requires a cached one.
            boolean canDownload = (item != null && item.isRemote() && !cacheService.isCached(uri));
            if (downloadItem != null)
                downloadItem.setVisible((canDownload && isDownloadable(uri)));
            if (cancelDownloadItem != null)
                cancelDownloadItem.setVisible((canDownload && isQueuedOrDownloading(uri)));
            if (deleteItem != null)
                deleteItem.setVisible(item != null && item.isRemote() && cacheService.isCached(getCurrentFile()));
        } else {
            if (downloadItem != null) downloadItem.setVisible(false);
            if (cancelDownloadItem != null) cancelDownloadItem.setVisible(false);
            if (deleteItem != null) deleteItem.setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Share and Preferences build an intent and break out to startActivity at the end; every
        // other handled item returns true directly.
        final Intent intent;
        switch (item.getItemId()) {
            case R.id.share:
                // Start with the activity's title
                String playingText = getTitle().toString();

                if (playlist != null) {
                    String trackText = "";
                    // Try to get additional information from the current track info
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        // Build the name string
                        String title = audioItem.title;
                        String artist = audioItem.artist;
                        String album = audioItem.album;
                        String date = audioItem.date;
                        boolean hasArtist = artist != null && artist.length() > 0;
                        boolean hasAlbum = album != null && album.length() > 0;
                        boolean hasDate = date != null && date.length() > 0;
                        if (hasArtist || hasAlbum || hasDate) {
                            // Builds "title (details)" from whichever of artist, album and date
                            // are present, joined with ", ". For example, artist A, album B and a
                            // parseable date give "Ep (A, B, <short date>)", and artist A alone
                            // gives "Ep (A)". The item URI is then appended after a space.
                            String details = title + " (";
                            if (hasArtist) {
                                details += artist;
                                if (hasAlbum) {
                                    details += ", " + album;
                                }
                                if (hasDate) {
                                    Date dateValue = DateParser.parse(date);
                                    if (dateValue != null) {
                                        details += ", " + DateUtils.formatDateTime(this, dateValue.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                    }
                                }
                            } else if (hasAlbum) {
                                details += album;
                                if (hasDate) {
                                    Date dateValue = DateParser.parse(date);
                                    if (dateValue != null) {
                                        details += ", " + DateUtils.formatDateTime(this, dateValue.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                    }
                                }
                            } else if (hasDate) {
                                Date dateValue = DateParser.parse(date);
                                if (dateValue != null) {
                                    details += DateUtils.formatDateTime(this, dateValue.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                }
                            }
                            title = details + ")";
                        }

                        // Add the URI
                        trackText = title + " " + audioItem.uri;
                        playingText = trackText;
                    }
                }

                // A plain-text send intent, with the built text placed inside the listening_to
                // string; the system shows its chooser of apps that can send text.
                intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.listening_to, playingText));
                break;
            case R.id.preferences:
                intent = new Intent(this, PodcastPreferences.class);
                break;
            case R.id.rewind:
                // The rewind applies to the track shown here. The service is rewound only if it
                // is on that track.
                if (isPlaylistPlaying()) {
                    // The service is only sought when it is on the shown track. The saved cache
                    // position is reset whenever the service holds this playlist, so the next play
                    // starts from the beginning.
                    if (isTrackPlaying()) audioService.seekTo(0);
                    if (cacheService != null)
                        cacheService.setProgress(getCurrentFile(), 0);

                    if (getSeekBar() != null) {
                        // Set the seek bar to its starting position
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                return true;
            case R.id.goto_current_track:
                // Jumps to the playlist's current index. It shows a toast instead when there is no
                // current track or no playlist.
                if (playlist != null) {
                    int currentTrackIndex = playlist.getCurrentIndex();
                    if (currentTrackIndex != -1) loadTrack(currentTrackIndex);
                    else
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                return true;
            case R.id.stop:
                // Stop goes through a STOP action sent to AudioService with startService, and only
                // when the service holds this playlist.
                if (isPlaylistPlaying()) {
                    Intent serviceIntent = new Intent("com.mivorio.dev22397.app142262.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(serviceIntent);
                }
                return true;
            case R.id.download:
                // When the cache service is bound it queues the download directly. Otherwise a
                // DOWNLOAD intent with FROM_URI and AUTOPLAY false asks the service to do the
                // same.
                if (cacheService != null)
                    cacheService.queueDownload(getCurrentFile(), false);
                else {
                    // Ask the cache service to download the current file
                    Intent serviceIntent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    serviceIntent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFile());
                    serviceIntent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);
                    startService(serviceIntent);
                }
                return true;
            case R.id.cancel_download:
                // Cancel acts only while the cache service is bound; there is no intent fallback.
                if (cacheService != null) cacheService.cancelDownload(getCurrentFile());
                return true;
            case R.id.delete:
                // Delete works like Download: a direct call when the cache service is bound, or a
                // DELETE intent with FROM_URI when it is not.
                if (cacheService != null)
                    cacheService.deleteCache(getCurrentFile());
                else {
                    // Ask the cache service to delete the current file
                    Intent serviceIntent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    serviceIntent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFile());
                    startService(serviceIntent);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
        startActivity(intent);
        return true;
    }

    /**
     * Changes the visibility and invalidates the menu only when the wanted visibility differs, so
     * repeated calls do not rebuild the menu. It requires a loaded track and this playlist in the
     * service, with the playlist's current index not equal to trackIndex.
     */
    private void updateGotoItem() {
        if (gotoCurrentItem != null) {
            boolean isVisible = gotoCurrentItem.isVisible();
            boolean shouldBeVisible = (audioService != null && trackIndex != -1 && isPlaylistPlaying() && !isCurrentTrack());

            if (isVisible != shouldBeVisible) {
                gotoCurrentItem.setVisible(shouldBeVisible);
                supportInvalidateOptionsMenu();
            }
        }
    }

    private boolean isCurrentTrack() {
        // Compares against the playlist's own current index, not the service's index.
        return (playlist != null && playlist.getCurrentIndex() == trackIndex);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The ids 11 to 19 added here are handled in onContextItemSelected. The menu is left with
        // only its header when the cache service or playlist is missing.
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menu == null) return;

        menu.setHeaderTitle(R.string.audio_context_menu_title);
        if (cacheService != null && playlist != null) {
            final AudioItem trackInfo = playlist.getItem(trackIndex);
            // A remote, uncached track offers the download-related items. Any other track falls to
            // the Play, Pause and Stop branches below.
            boolean canDownload = trackInfo != null && trackInfo.isRemote() && !cacheService.isCached(getCurrentFile());
            if (canDownload) {
                if (downloadsEnabled && isDownloadable(getCurrentFile())) {
                    addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                    addMenuItem(menu, 12, R.string.audio_context_menu_download);
                }
                if (isQueuedOrDownloading(getCurrentFile()))
                    addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
                // Stream is offered only when the cache state is none of streaming, downloading,
                // downloaded, playing or paused. For example, NONE or QUEUED offers it.
                boolean canStream = false;
                if (cacheService != null) {
                    CacheState state = cacheService.getState(getCurrentFile());
                    canStream = (state != CacheState.STREAMING && state != CacheState.DOWNLOADING
                            && state != CacheState.DOWNLOADED && state != CacheState.PLAYING
                            && state != CacheState.PAUSED);
                }
                if (canStream) addMenuItem(menu, 14, R.string.audio_context_menu_stream);
                if (isTrackPlaying() && audioService.isPlaying())
                    addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                if (isTrackPlaying() && (audioService.isPlaying() || audioService.isPaused()))
                    addMenuItem(menu, 17, R.string.audio_context_menu_stop);
            } else if (audioService == null) {
                if (!(isTrackPlaying() && audioService.isPlaying())) {
                    addMenuItem(menu, 15, R.string.audio_context_menu_play);
                }
            } else {
                // Play is offered unless the shown track is the one playing now. Pause needs it
                // playing, and Stop needs it playing or paused.
                if (!(isTrackPlaying() && audioService.isPlaying())) {
                    addMenuItem(menu, 15, R.string.audio_context_menu_play);
                }
                if (isTrackPlaying() && audioService.isPlaying())
                    addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                if (isTrackPlaying() && (audioService.isPlaying() || audioService.isPaused()))
                    addMenuItem(menu, 17, R.string.audio_context_menu_stop);
            }

            // Reads the seekBar field directly, so Rewind is offered only when the bar has been
            // looked up and has moved past 0.
            if (seekBar != null && seekBar.getProgress() > 0)
                addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
            // Delete is offered for any cached file, whatever the playback state.
            if (cacheService.isCached(getCurrentFile()))
                addMenuItem(menu, 19, R.string.audio_context_menu_delete);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Items 11, 14 and 15 break to the shared ending below. Item 11 breaks only when a track
        // exists and otherwise returns true, and the other handled items return true at once.
        final Intent intent;
        switch (item.getItemId()) {
            case 11:
                // Download the current track and play it when done
                if (playlist != null) {
                    final AudioItem currentTrack = playlist.getItem(trackIndex);
                    if (currentTrack != null) {
                        // The request code comes from RequestCodes.next() and goes into the
                        // PendingIntent that Podcast_1607888736_c7f36b9906 builds to play this
                        // track after the download.
                        int requestCode = RequestCodes.next();
                        PendingIntent pendingIntent = Podcast_1607888736_c7f36b9906.createPlayPendingIntent(this,
                                playlist, trackIndex, currentTrack.title, requestCode);

                        if (cacheService != null)
                            cacheService.queueDownloadWithOptions(getCurrentFile(), false, true, pendingIntent);
                        else {
                            // Ask the cache service to download the current file
                            Intent serviceIntent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            serviceIntent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFile());
                            serviceIntent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", true);
                            serviceIntent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY_INTENT", pendingIntent);
                            startService(serviceIntent);
                        }
                        break;
                    }
                }
                return true;
            case 12:
                // Download the current track but don't play it
                if (cacheService != null)
                    cacheService.queueDownload(getCurrentFile(), false);
                else {
                    // Ask the cache service to download the current file
                    intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFile());
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;
            case 13:
                // Cancel the download of the current track
                if (cacheService != null) cacheService.cancelDownload(getCurrentFile());
                return true;
            case 14:
                // Play the current track, streaming it from the server
                startPlayback(PlayerType.STREAM);
                break;
            case 15:
                // Play the current track; the player type depends on the settings
                startPlayback(playerType);
                break;
            case 16:
                // Current track playing? Pause the playlist
                if (isTrackPlaying()) pausePlayback();
                return true;
            case 17:
                // Stop the playlist (either playing or paused)
                if (isPlaylistPlaying()) {
                    Intent serviceIntent = new Intent("com.mivorio.dev22397.app142262.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(serviceIntent);
                }
                return true;
            case 18:
                // Rewind the shown track
                if (isPlaylistPlaying()) {
                    if (isTrackPlaying()) audioService.seekTo(0);
                    if (cacheService != null)
                        cacheService.setProgress(getCurrentFile(), 0);

                    if (getSeekBar() != null) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                return true;
            case 19:
                // Delete the current track
                if (cacheService != null)
                    cacheService.deleteCache(getCurrentFile());
                else {
                    // Ask the cache service to delete the current file
                    Intent serviceIntent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    serviceIntent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFile());
                    startService(serviceIntent);
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
        // The result is unused, and the handled item is reported as consumed.
        getActivityTitleForAnalytics();
        return true;
    }

    /**
     * Skips an id the menu already has, so one id never appears twice. For example, Pause (16) is
     * added once even if two branches both ask for it. Every item goes in group 0 with order 0.
     */
    private static void addMenuItem(ContextMenu menu, int itemId, int stringId) {
        if (menu.findItem(itemId) == null) {
            menu.add(0, itemId, 0, stringId);
        }
    }

    /**
     * Starting the service first keeps it running past this screen. It binds only when no
     * connection exists yet; when already bound, it refreshes the seek bar from the service right
     * away.
     */
    private void startAndBind(Intent intent) {
        // Start the service
        startService(intent);

        if (!audioBound) {
            // Bind to the service
            audioBinding = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        } else setupSeekBar();
    }

    /**
     * Exactly one of play and pause is visible. The surrounding buttons view gets the listener for
     * the opposite action, so while playing, a tap on it pauses.
     */
    private void setPlayingState(boolean isPlaying) {
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if (buttonsView == null) buttonsView = findViewById(R.id.buttons);
        if (buttonsView != null) buttonsView.setOnClickListener(isPlaying ? pauseListener : playListener);

        if (this.playButton != null)
            this.playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);

        if (pauseButton != null) pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
    }

    /**
     * Always looks the bar up again, unlike getSeekBar, so it also works after onStop cleared the
     * field. It needs both the bar and the audio service, and does nothing otherwise.
     */
    private void setupSeekBar() {
        // Get the seek bar
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null && audioService != null) {
            // Make sure the current track is the one being played
            boolean trackIsCurrent = ((playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) && audioService.currentIndex == trackIndex);
            // The live values from the service are used only when it is prepared and on this exact
            // track. The bar maximum then comes from the service's duration instead of the item's.
            if (audioService.isPrepared() && trackIsCurrent) {
                seekBar.setMax(audioService.getDuration());
                // Set the seek bar to its current position
                int seekPosition = audioService.getPosition();
                if (seekPosition > 0) {
                    seekBar.setProgress(seekPosition);
                    setCurrentTime(TimeFormatter.format(seekPosition));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
                int duration = audioService.getDuration();
                setTotalTime((duration > 0) ? TimeFormatter.format(duration) : "0:00");
                // Starts the one-second progress loop only while playing. A paused track shows a
                // fixed position.
                if (audioService.isPlaying())
                    seekBar.postDelayed(progressUpdater, 1000);
            } else {
                // Restore the saved position from the cache
                AudioItem item = playlist != null ? playlist.getItem(trackIndex) : null;
                if (cacheService != null && item != null) {
                    int seekPosition = cacheService.getProgress(item.uri);
                    if (seekPosition > 0) {
                        seekBar.setProgress(seekPosition);
                        setCurrentTime(TimeFormatter.format(seekPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                } else {
                    seekBar.setProgress(0);
                }
            }
            // Set up the listener for the user manually changing the track location using the seek bar
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser && audioService != null) {
                        boolean trackIsCurrent = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex);
                        if (trackIsCurrent) audioService.seekTo(progress);
                        setCurrentTime(TimeFormatter.format(progress));

                        // Save the new position to the cache
                        if (cacheService != null)
                            cacheService.setProgress(getCurrentFile(), progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            // The buttons show Pause only when the service is playing this very track.
            setPlayingState(audioService.isPlaying() && trackIsCurrent);
        }
    }

    /**
     * Puts the bar and the time text back to 0; used on Stopped and when a broadcast is about
     * another track.
     */
    private void resetSeekBar() {
        // Get the seek bar
        if (this.seekBar == null)
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (this.seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Does what updatePlaybackState does, but reads the state from the bound service instead of a
     * broadcast, so the screen is right even without a fresh state broadcast.
     */
    private void syncPlaybackUi() {
        if (audioService != null) {
            // The service on another track leaves this one idle, as a state broadcast for it does.
            if (!isTrackPlaying()) {
                setPlayingState(false);
                startTimer();
                return;
            }
            setPlayingState(audioService.isPlaying());

            // Update the current view
            PlaybackState state = audioService.getState();
            // Playing refreshes the seek bar and starts its loop. Paused starts the blink. Stopped
            // resets the bar. In Playing and Stopped, a cache state other than NONE wins in the
            // status text.
            if (state == PlaybackState.Playing) {
                setupSeekBar();
                startTimer();
                setStatus(resolveState(getCurrentFile(), CacheState.PLAYING));
            } else if (state == PlaybackState.Paused) {
                stopTimer();
                setStatus(CacheState.PAUSED);
            } else if (state == PlaybackState.Stopped) {
                resetSeekBar();
                startTimer();
                setStatus(resolveState(getCurrentFile(), CacheState.STOPPED));
            } else if (state == PlaybackState.Preparing) {
                // Buffering is shown only for a remote file that is not cached. A local or cached
                // file leaves the status as it was.
                startTimer();

                // Check to see if the status should be set to "Buffering"
                if (playlist != null) {
                    AudioItem currentTrack = playlist.getItem(trackIndex);
                    boolean isRemoteFile = (currentTrack != null && currentTrack.isRemote());
                    boolean isDownloaded = (cacheService != null && currentTrack != null && cacheService.isCached(currentTrack.uri));
                    if (isRemoteFile && !isDownloaded) {
                        setStatusText(getString(R.string.buffering));
                    }
                }
            }
        }
    }

    /**
     * Reads the playerType field at click time, so a preference picked up in onStart applies to
     * the next tap.
     */
    final class PlayClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            startPlayback(playerType);

            getActivityTitleForAnalytics();
        }
    }

    final class PauseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Pauses only if the service is on this track; the check is inside pausePlayback.
            pausePlayback();
        }
    }

    /**
     * Each branch acts only when the broadcast's FROM_URI equals the shown file. Since
     * getCurrentFile returns an empty string when no track is shown and empty URIs are rejected,
     * nothing matches then.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent broadcastIntent) {
            final String action = broadcastIntent.getAction();
            if ("com.mivorio.dev22397.app142262.FileDownloader.broadcast.PROGRESS".equals(action)) {
                final String fromUri = broadcastIntent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
                    // Get the current position and maximum values (for files with an unknown size, the maximum value will be 0 bytes)
                    final long currentPos = broadcastIntent.getLongExtra("com.mivorio.dev22397.app142262.extra.PROGRESS_BYTES", 0);
                    final long maxPos = broadcastIntent.getLongExtra("com.mivorio.dev22397.app142262.extra.TOTAL_BYTES", 0);
                    // A known total shows "x of y" text and moves the bar, with both byte counts
                    // converted through toProgressValue. An unknown total (0) updates only the
                    // text and leaves the bar unchanged.
                    if (maxPos > 0) {
                        setStatusText(TimeFormatter.formatProgress(context, currentPos, maxPos, context.getString(R.string.downloading_x_of_y_bytesize)));
                        updateDownloadProgress(TimeFormatter.toProgressValue(currentPos), TimeFormatter.toProgressValue(maxPos));
                    } else {
                        setStatusText(TimeFormatter.formatProgress(context, currentPos, context.getString(R.string.downloading_x_bytesize)));
                    }
                    refreshMenuItems();
                }
            } else if ("com.mivorio.dev22397.app142262.FileDownloader.broadcast.CANCELLED".equals(action)) {
                final String fromUri = broadcastIntent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
                    // Cancelled and error outcomes both hide the bar and refresh the menu, so
                    // Download can be offered again.
                    setStatus(CacheState.CANCELLED);
                    hideDownloadProgress();
                    refreshMenuItems();
                }
            } else if ("com.mivorio.dev22397.app142262.FileDownloader.broadcast.ERROR".equals(action)) {
                final String fromUri = broadcastIntent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
                    final String message = broadcastIntent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
                    // A non-empty error message is shown inside the error_message string.
                    // Otherwise the generic ERROR label is used.
                    if (message != null && message.length() > 0) {
                        setStatusText(context.getString(R.string.error_message, message));
                    } else {
                        setStatus(CacheState.ERROR);
                    }
                    hideDownloadProgress();
                    refreshMenuItems();
                }
            }
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED".equals(action)) {
                String status = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.STATE");
                int intentPlayerType = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 0);
                AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev22397.app142262.extra.CURRENT_ITEM");

                // Only show the state change if it is for the current track of this playlist
                if (intentPlayerType == 2
                        && playlist != null && currentItem != null
                        && playlist.getCurrentIndex() == trackIndex
                        && currentItem.isSameAs(playlist.getCurrentItem())) {
                    // Applies only to player type 2, when the playlist's current index is the
                    // shown track and the broadcast item matches that current item. valueOf needs
                    // the exact name of a PlaybackState constant; a null or unknown name throws.
                    updatePlaybackState(PlaybackState.valueOf(status));

                    if (PlaybackState.valueOf(status) == PlaybackState.Playing) {
                        // Update the go-to-current-track menu item
                        updateGotoItem();
                    }
                } else {
                    // Any state change about another player, playlist or track puts this screen
                    // into the idle look: position 0, Play visible and no blink.
                    resetSeekBar();
                    setPlayingState(false);
                    startTimer();
                }
            } else if ("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILE");
                // Only a non-empty URI equal to the shown file counts. Each accepted position is
                // also written to the cache, so the last position is saved while playback runs.
                boolean trackIsCurrent = isCurrentFile(fromUri);
                if (trackIsCurrent) {
                    // Update the seek bar and time view
                    int seekPosition = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.SEEK_POSITION", 0);
                    if (getSeekBar() != null) {
                        seekBar.setProgress(seekPosition);
                        // Get the current time and update the TextView
                        setCurrentTime(TimeFormatter.format(seekPosition));
                    }
                    // Save the position to the cache
                    if (cacheService != null) {
                        cacheService.setProgress(fromUri, seekPosition);
                    }
                }
            } else if ("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // The now-playing text isn't shown on this screen
            } else if ("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED".equals(action)) {
                int newTrackIndex = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", -1);
                // Follows the service to its new track only when the service holds this playlist,
                // and ignores a repeat of the index already shown.
                if (newTrackIndex != trackIndex && isPlaylistPlaying()) {
                    loadTrack(newTrackIndex);
                }
            } else if ("com.mivorio.dev22397.app142262.broadcast.ERROR".equals(action)) {
                if (audioService != null) {
                    // Marked as an error only while bound. The broadcast is not checked against
                    // the shown file.
                    setStatus(CacheState.ERROR);
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent broadcastIntent) {
            final String action = broadcastIntent.getAction();
            if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED".equals(action)) {
                String fileName = broadcastIntent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILENAME");
                // Reacts only when one of the two cache files named in setCurrentFile and preload
                // has finished loading, since only then do the cache states behind the menu
                // change.
                if (fileName != null && (fileName.equals("audio_cache.dat")
                        || fileName.equals("Podcast_1607888736_c7f36b9906_cache.dat"))) {
                    // Refresh the action bar to see if a different action should be shown for downloading the current track
                    refreshMenuItems();
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                final String fromUri = broadcastIntent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
                    refreshMenuItems();
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED".equals(action)
                    || "com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                final String fromUri = broadcastIntent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
                    // A finished download and a file already in the cache are treated the same.
                    // updateCacheStatus also stores the live position with the DOWNLOADED state
                    // when this track is playing or paused.
                    hideDownloadProgress();
                    refreshMenuItems();
                    setStatus(CacheState.DOWNLOADED);
                    updateCacheStatus(fromUri, CacheState.DOWNLOADED);
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED".equals(action)) {
                final String fromUri = broadcastIntent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
                    // A deleted message is shown at once. After 4500 ms the status falls back to
                    // the playback state, or to the cache state if nothing is playing. The
                    // runnable checks both services again, since they may have been unbound in the
                    // meantime.
                    setStatusText(context.getString(R.string.status_deleted));
                    if (handler != null) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (audioService != null) {
                                    if (audioService.isPlaying()) {
                                        setStatus(CacheState.PLAYING);
                                    } else if (audioService.isPaused()) {
                                        setStatus(CacheState.PAUSED);
                                    } else if (cacheService != null) {
                                        setStatus(cacheService.getState(getCurrentFile()));
                                    }
                                } else if (cacheService != null) {
                                    setStatus(cacheService.getState(getCurrentFile()));
                                }
                                refreshMenuItems();
                            }
                        }, 4500);
                    }

                    // The toast uses the activity as its context, so it appears even though the
                    // broadcast context is also at hand.
                    Toast.makeText(Podcast_1607888736_c7f36b9906_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED".equals(action)) {
                final String fromUri = broadcastIntent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
                    // The cache service's own cancel, unlike the downloader's, leaves the download
                    // bar as it is.
                    setStatus(CacheState.CANCELLED);
                    refreshMenuItems();
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR".equals(action)) {
                final String fromUri = broadcastIntent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
                    final String message = broadcastIntent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
                    if (message != null && message.length() > 0) {
                        setStatusText(context.getString(R.string.error_message, message));
                    } else {
                        setStatus(CacheState.ERROR);
                    }
                    refreshMenuItems();
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                final String fromUri = broadcastIntent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILE");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
                    String cacheStatus = broadcastIntent.getStringExtra("com.mivorio.dev22397.app142262.extra.STATUS");
                    if (cacheStatus != null) {
                        // valueOf needs the STATUS extra to be the exact name of a CacheState
                        // constant; an unknown name throws.
                        CacheState cacheState = CacheState.valueOf(cacheStatus);
                        setStatus(cacheState);
                        refreshMenuItems();
                    }
                }
            }
        }
    }

    // Toggles the current time view on each tick so that it blinks
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            // Toggles only when the time view has already been looked up. The flag flips only
            // then, so the first tick after a lookup hides the view.
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    // Stop blinking and show the current time steadily
    private void startTimer() {
        // Has no effect before setCurrentTime has looked up the time view. Once it has, the view
        // ends visible, so a blink that stops on an invisible tick does not leave the time hidden.
        if (blinkTimer != null && currentTimeView != null) {
            blinkTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    // Playback time is stopped: blink the current time
    private void stopTimer() {
        if (blinkTimer != null) {
            // The blink timer drives the runnable above, which alternates the time view's
            // visibility while playback is paused.
            blinkTimer.start();
        }
    }

    /**
     * Field initializers run during construction, before onCreate, so these listeners exist when
     * onCreate attaches them even though they are declared lower down.
     */
    private PlayClickListener playListener = new PlayClickListener();
    private PauseClickListener pauseListener = new PauseClickListener();

    /**
     * Connection to the audio service
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The service comes from the binder's reference. If that reference is empty, the
            // connection is ignored and audioBound stays false.
            audioService = (AudioService) ((ServiceBinder) binder).serviceReference.get();
            if (audioService == null) return;

            audioBound = true;

            // Initialize the seek bar
            setupSeekBar();

            // Get access to the current playlist
            if (playlist != null) {
                // If the service has no playlist, it gets ours. If it holds the same one, we adopt
                // its instance so later updates are shared. If it holds another that is idle, ours
                // replaces it. Another playlist that is preparing, playing or paused is left
                // alone.
                Playlist servicePlaylist = audioService.getPlaylist();

                // The service may hold a different playlist or the same one; check both
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    // Load the playlist
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                } else if (playlist.isSamePlaylist(servicePlaylist)) {
                    // The playlist is the same; grab the service playlist so that it can be updated later on
                    playlist = servicePlaylist;
                } else if (servicePlaylist.state != PlaybackState.Preparing
                        && servicePlaylist.state != PlaybackState.Playing
                        && servicePlaylist.state != PlaybackState.Paused) {
                    // Load the playlist
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                }
                // Go to current depends on the service playlist, so the menu is rebuilt after the
                // playlist may have changed.
                supportInvalidateOptionsMenu();

                // If the current track is paused, blink the current time
                if (audioService != null) {
                    boolean isCurrentIndex = (playlist.getCurrentIndex() == trackIndex);
                    boolean isPaused = audioService.state == PlaybackState.Paused;
                    // The blink starts only when the service is paused on this very track, matched
                    // by both index and item.
                    if (isCurrentIndex && isPaused) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        boolean isCurrentFile = currentItem != null &&
                                currentItem.isSameAs(audioService.getCurrentItem());
                        if (isCurrentFile) {
                            stopTimer();
                        }
                    }
                }
            } else {
                Playlist servicePlaylist = audioService.getPlaylist();
                // With no local playlist, the service's playlist is adopted when it is non-empty,
                // of player type 2, and came from this activity class, by exact name or by
                // containing its class-name fragment. Its current track is then shown.
                if (servicePlaylist != null && servicePlaylist.size() > 0
                        && audioService.getPlayerType() == 2) {
                    String activityClassName = Podcast_1607888736_c7f36b9906_Episode.this.getClass().getName();
                    if (activityClassName.equals(servicePlaylist.className)
                            || activityClassName.contains(servicePlaylist.classNameFragment)) {
                        playlist = servicePlaylist;
                        loadTrack(playlist.getCurrentIndex());
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called only when the service connection drops on its own. An explicit unbind is
            // handled in onStop.
            audioBound = false;
            audioService = null;
        }
    };
    private AudioService audioService;
    /**
     * Connection to the cache service
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceReference.get();
            // cacheBound is set even when the reference is empty, which keeps onStart from binding
            // again.
            cacheBound = true;
            if (cacheService != null) {
                // The service is pointed at the shared cache file, and this podcast's own cache
                // file is preloaded. The LOADED broadcast for either file later refreshes the
                // menu.
                cacheService.setCurrentFile("audio_cache.dat");
                cacheService.preload("Podcast_1607888736_c7f36b9906_cache.dat");

                if (playlist != null) {
                    AudioItem currentInfo = playlist.getItem(trackIndex);
                    if (currentInfo != null) {
                        refreshStatus(currentInfo.uri);

                        // Restore progress from cache, if available
                        boolean isPlaying = (audioService != null
                                && playlist.isSamePlaylist(audioService.getPlaylist())
                                && audioService.currentIndex == trackIndex);
                        // A saved position is restored only when the service is not on this track,
                        // so the live position that setupSeekBar showed is not overwritten.
                        if (!isPlaying)
                            restoreProgress(currentInfo.uri);
                    }
                    refreshMenuItems();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            cacheService = null;
        }
    };
    private AudioCacheService cacheService;
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Runs once a second and reschedules itself only while the service is playing. A pause
            // gives one last update and then stops, and a missing seek bar or service ends the
            // loop at once.
            if (seekBar != null && audioService != null
                    && (audioService.isPlaying() || audioService.isPaused())) {
                // Make sure the current track is the one being played
                boolean trackIsCurrent = ((playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) && audioService.currentIndex == trackIndex);

                // Only update the time and position in the track if the current track is being played
                if (trackIsCurrent) {
                    // Positions from another track or playlist are not shown, but the loop keeps
                    // running as long as the service plays.
                    int seekPosition = audioService.getPosition();
                    if (seekPosition > 0) {
                        seekBar.setProgress(seekPosition);
                        // Get the current time and update the TextView
                        setCurrentTime(TimeFormatter.format(seekPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }

                // Schedule the next update
                if (audioService.isPlaying())
                    seekBar.postDelayed(progressUpdater, 1000);
            }
        }
    };

    /**
     * False without a cache service. Otherwise true unless the file is already queued,
     * downloading, downloaded or playing. For example, NONE, CANCELLED or ERROR allow a new
     * download.
     */
    private boolean isDownloadable(String file) {
        if (cacheService == null) return false;
        CacheState cacheState = cacheService.getState(file);
        return cacheState != CacheState.QUEUED && cacheState != CacheState.DOWNLOADING
                && cacheState != CacheState.DOWNLOADED && cacheState != CacheState.PLAYING;
    }

    private CacheState getCacheState(String file) {
        return cacheService != null ? cacheService.getState(file) : CacheState.NONE;
    }

    /**
     * Returns an empty string when no track is shown, so URI comparisons against non-empty
     * broadcast values fail instead of throwing.
     */
    private String getCurrentFile() {
        if (playlist != null) {
            AudioItem trackInfo = playlist.getItem(trackIndex);
            if (trackInfo != null) return trackInfo.uri;
        }
        return "";
    }

    private void hideDownloadProgress() {
        if (downloadProgress == null)
            downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
        if (downloadProgress != null) downloadProgress.setVisibility(View.GONE);
    }

    private boolean isQueuedOrDownloading(String file) {
        if (cacheService == null) return false;
        CacheState cacheState = cacheService.getState(file);
        // True only for the two states in which a cancel has something to stop.
        return (cacheState == CacheState.QUEUED || cacheState == CacheState.DOWNLOADING);
    }

    private boolean isCurrentFile(String fileName) {
        return (fileName != null && fileName.length() > 0 && fileName.equals(getCurrentFile()));
    }

    private boolean isPlaylistPlaying() {
        // True when the service holds this playlist, even if it is on another track.
        // isTrackPlaying below also requires the service's index to equal trackIndex.
        return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    private boolean isTrackPlaying() {
        return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex);
    }

    private void restoreProgress(String fileName) {
        if (cacheService != null) {
            // Only a saved position above 0 is applied; 0 or less leaves the bar and the time text
            // unchanged.
            int pos = cacheService.getProgress(fileName);
            if (pos > 0 && getSeekBar() != null) {
                seekBar.setProgress(pos);
                setCurrentTime(TimeFormatter.format(pos));
            }
        }
    }

    private void refreshStatus(String file) {
        if (cacheService != null) {
            // Needs the cache service; without it the status text is left alone.
            CacheState cacheState = cacheService.getState(file);
            setStatus(cacheState);
        }
    }

    private void pausePlayback() {
        // Current track playing? Pause it
        if (audioService != null && playlist != null) {
            // The cache state is set to PAUSED before the PAUSE intent is sent, so the cache
            // records the pause even before the service broadcasts its new state.
            boolean trackIsPlaying = playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
            if (trackIsPlaying) {
                if (cacheService != null)
                    cacheService.setState(getCurrentFile(),
                            CacheState.PAUSED);
                Intent serviceIntent = new Intent("com.mivorio.dev22397.app142262.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
                startService(serviceIntent);
            }
        }
    }

    private void updateCacheStatus(String fileName, CacheState newState) {
        if (fileName != null && cacheService != null && playlist != null) {
            // Save the current playback position, if known, with the new status
            int seekPos = isTrackPlaying() && (audioService.isPlaying() || audioService.isPaused()) ? audioService.getPosition() : -1;
            if (seekPos != -1) {
                cacheService.setProgressAndState(fileName, seekPos, newState);
            } else {
                cacheService.setState(fileName, newState);
            }
        }
    }

    private void updatePlaybackState(PlaybackState playbackState) {
        // Only Playing shows the Pause button. Paused, Stopped and Preparing all show Play.
        setPlayingState(playbackState == PlaybackState.Playing);

        final String currentFile = getCurrentFile();
        if (playbackState == PlaybackState.Playing) {
            setupSeekBar();
            startTimer();
            setStatus(resolveState(currentFile, CacheState.PLAYING));
        } else if (playbackState == PlaybackState.Paused) {
            // Paused starts the blink, while the other states stop it. Playing and Stopped let a
            // cache state other than NONE override the status label.
            stopTimer();
            setStatus(CacheState.PAUSED);
        } else if (playbackState == PlaybackState.Stopped) {
            resetSeekBar();
            startTimer();
            setStatus(resolveState(currentFile, CacheState.STOPPED));
        } else if (playbackState == PlaybackState.Preparing) {
            startTimer();

            // Check to see if the status should be set to "Buffering"
            if (playlist != null) {
                AudioItem currentTrack = playlist.getItem(trackIndex);
                boolean isRemoteFile = (currentTrack != null && currentTrack.isRemote());
                boolean isDownloaded = (cacheService != null && currentTrack != null && cacheService.isCached(currentTrack.uri));
                // Buffering is shown only for a remote file that is not cached; a local or cached
                // file keeps its earlier status during Preparing.
                if (isRemoteFile && !isDownloaded) {
                    setStatusText(getString(R.string.buffering));
                }
            }

        }
    }

    private void setStatus(CacheState state) {
        if (statusView == null) statusView = (TextView) findViewById(R.id.status_text);
        if (statusView != null) {
            // STOPPED and READY clear the status line, and every other state shows its own label.
            if (state == CacheState.STOPPED || state == CacheState.READY) {
                statusView.setText("");
            } else {
                statusView.setText(state.getLabel(this));
            }
        }
    }

    private void setStatusText(String statusText) {
        if (statusView == null) statusView = (TextView) findViewById(R.id.status_text);
        if (statusView != null) {
            statusView.setText(statusText);
        }
    }

    private void setCurrentTime(String textValue) {
        if (currentTimeView == null) currentTimeView = (TextView) findViewById(R.id.time_current);

        if (currentTimeView != null) {
            currentTimeView.setText(textValue);
        }
    }

    private void setTotalTime(String textValue) {
        if (totalTimeView == null) totalTimeView = (TextView) findViewById(R.id.time_total);

        if (totalTimeView != null) {
            totalTimeView.setText(textValue);
        }
    }

    /**
     * Uses the same visibility rules as onPrepareOptionsMenu, but changes only items whose
     * visibility differs and invalidates the menu once at the end. Frequent progress broadcasts
     * therefore do not rebuild the menu on every call.
     */
    private void refreshMenuItems() {
        boolean needInvalidate = false;
        if (cacheService != null && playlist != null) {
            String uri = getCurrentFile();
            AudioItem item = playlist.getItem(trackIndex);
            boolean canDownload = (item != null && item.isRemote() && !cacheService.isCached(uri));

            // Show/hide download/cancel/delete menu items
            if (downloadItem != null) {
                boolean isVisible = downloadItem.isVisible();
                boolean wantsVisible = (canDownload && isDownloadable(uri));
                if (isVisible != wantsVisible) {
                    downloadItem.setVisible(wantsVisible);
                    needInvalidate = true;
                }
            }
            if (cancelDownloadItem != null) {
                boolean isVisible = cancelDownloadItem.isVisible();
                boolean wantsVisible = (canDownload && isQueuedOrDownloading(uri));
                if (isVisible != wantsVisible) {
                    cancelDownloadItem.setVisible(wantsVisible);
                    needInvalidate = true;
                }
            }
            if (deleteItem != null) {
                boolean isVisible = deleteItem.isVisible();
                boolean wantsVisible = item != null && item.isRemote() && cacheService.isCached(getCurrentFile());
                if (isVisible != wantsVisible) {
                    deleteItem.setVisible(wantsVisible);
                    needInvalidate = true;
                }
            }
        } else {
            // Turn off the download/cancel/delete menu items
            if (downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                needInvalidate = true;
            }
            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                needInvalidate = true;
            }
            if (deleteItem != null && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                needInvalidate = true;
            }
        }
        if (needInvalidate) supportInvalidateOptionsMenu();
    }

    private int getSeekPosition() {
        if (getSeekBar() != null) {
            // The seek bar position doubles as the start position handed to the service, so a bar
            // dragged to 30000 makes the next play seek there. Without a seek bar it is 0.
            return seekBar.getProgress();
        }
        return 0;
    }

    private void updateDownloadProgress(int currentPosition, int maxPosition) {
        // Update the progress bar
        if (downloadProgress == null)
            downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
        // The bar stays visible only while the current value is below the maximum. For example, 50
        // of 100 is shown, while 100 of 100 hides it.
        if (downloadProgress != null) {
            downloadProgress.setMax(maxPosition);
            downloadProgress.setProgress(currentPosition);
            downloadProgress.setVisibility(currentPosition < maxPosition ? View.VISIBLE : View.GONE);
        }
    }

    private void startPlayback(PlayerType playerType) {
        // Needs a playlist and a valid index. The playlist is first given to the bound service so
        // that the PLAY intent's index refers to it.
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            // Hand the playlist to the audio service
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                audioService.setActive(true);
            }

            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                // If it's a local file or a live stream, play it directly
                if (item.isLocal() || item.isAsset() || item.isLiveStream()) {
                    // The PLAY intent carries the track index, player type 2 and the seek bar
                    // position. The same position is saved to the cache, so the service and the
                    // cache agree on the start point.
                    Intent serviceIntent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                    serviceIntent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
                    serviceIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
                    int startPosition = getSeekPosition();
                    serviceIntent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", startPosition);
                    if (cacheService != null)
                        cacheService.setProgress(item.uri, startPosition);
                    setStatus(CacheState.PLAYING);
                    startAndBind(serviceIntent);
                } else if (!item.isLiveStream() && item.isRemote()) // Remote file?
                {
                    // Without a bound cache service, a remote file cannot be checked or queued, so
                    // only an error toast is shown.
                    if (cacheService != null) {
                        // Has the file already been downloaded?
                        if (cacheService.isCached(item.uri)) {
                            Intent serviceIntent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                            serviceIntent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
                            serviceIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
                            int startPosition = getSeekPosition();
                            serviceIntent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", startPosition);
                            cacheService.setProgress(item.uri, startPosition);
                            // A cached file shows STREAMING only when the service is already on
                            // this file and streaming it; otherwise it shows PLAYING.
                            setStatus(audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isStreaming() ? CacheState.STREAMING : CacheState.PLAYING);
                            startAndBind(serviceIntent);
                        } else if (playerType == PlayerType.STREAM) // Not downloaded, but use the stream player?
                        {
                            // Play the file from the remote URI already set in the playlist
                            Intent serviceIntent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                            serviceIntent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
                            serviceIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
                            int startPosition = getSeekPosition();
                            serviceIntent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", startPosition);
                            cacheService.setProgress(item.uri, startPosition);
                            // In the streaming case the opposite default applies: PLAYING only
                            // when the service is already playing this file from local storage,
                            // otherwise STREAMING.
                            setStatus(audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isPlayingLocal() ? CacheState.PLAYING : CacheState.STREAMING);
                            startAndBind(serviceIntent);
                        } // Download it to the local storage first
                        else if (isDownloadable(item.uri)) {
                            final String fileName = item.uri;
                            if (fileName != null && fileName.length() > 0) {
                                // The position is saved before queueing, and a failed queue or
                                // missing external storage is reported by a toast instead of
                                // starting playback.
                                if (StorageUtils.isExternalStorageAvailable()) {
                                    cacheService.setProgress(item.uri, getSeekPosition());
                                    if (!cacheService.queueDownload(fileName, true)) {
                                        Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    } else {
                        Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }
}
