/*
 * Shows one episode of the podcast playlist that PlaylistManager holds: its text, cache status,
 * seek bar, play and pause controls, and options and context menus. onStart picks the playlist and
 * track, binds the audio playback service and the audio cache service, and registers three local
 * broadcast receivers; onStop saves the cache, unbinds both services and unregisters the
 * receivers. Fields playlist, trackIndex, audioService and audioCacheService are shared by every
 * method; the two service fields stay null until their connection callbacks run, so each user of a
 * service checks it first. Play, pause, download and delete requests go out as method calls on a
 * bound service or as service intents; broadcasts then drive the status text, seek bar, controls
 * and menu visibility.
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

import java.util.Date;

public class Podcast_1607889232_79b23e38e0_Episode extends MivorioActivity {

    /**
     * Holds -1 until onCreate looks up this screen's index with AppHelper; loadTrack passes it to
     * AppHelper.getActivityTitle.
     */
    int activityIndex = -1;

    /**
     * Static, so one value is shared by every instance; no code here changes it, so the download
     * entries in both menus depend only on the cache-service, item and state checks next to it.
     */
    private static boolean downloadEnabled = true;
    private LocalBroadcastManager broadcastManager;
    // toggles the visibility of the current time while blinking
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            // currentTimeView is fetched lazily by setCurrentTime, so ticks before the first time
            // update do nothing; each tick that runs shows or hides the view according to
            // blinkVisible and then flips it, so successive ticks alternate.
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });
    private boolean blinkVisible;
    private int toolbarColor;
    /**
     * Replaced by applyColors, which runs from onCreate and again from onToolbarSwatchReady;
     * afterwards it holds the text colour used to tint icons and text.
     */
    private int iconColor = 0xdfffffff;

    private static MivorioActivity.ActivityHelper activityHelper = new MivorioActivity.ActivityHelper();
    private SeekBar seekBar;
    private Playlist playlist;
    /**
     * -1 means no track is shown. Only loadTrack sets it, and only after the playlist returns an
     * item, so a failed load keeps the previous track. onSaveInstanceState stores it under
     * "Track".
     */
    private int trackIndex = -1;
    private TextView statusView;
    private TextView totalTimeView, currentTimeView;
    private ProgressBar downloadProgress;

    private MenuItem gotoCurrentItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    private boolean shareEnabled = true;

    private View buttonsView;
    private ImageButton pauseButton, playButton;
    private PlayClickListener playClickListener = new PlayClickListener();
    private PauseClickListener pauseClickListener = new PauseClickListener();

    /**
     * onStart overwrites this with the value from PodcastPreferences. startPlayback uses it to
     * decide whether an uncached downloadable item streams (STREAM) or is queued for download.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * A "binding" flag is set when bindService is called; the matching "bound" flag is set when
     * the connection delivers a service. onStart binds only when both are false, and onStop
     * unbinds when either is true, so a bind still pending at onStop is released too.
     */
    private boolean audioBinding, cacheBinding;
    private boolean audioBound, cacheBound;
    private AudioService audioService;
    private AudioCacheService audioCacheService;
    private AudioServiceReceiver audioServiceReceiver;
    private FileDownloaderReceiver fileDownloaderReceiver;
    private AudioCacheServiceReceiver audioCacheServiceReceiver;
    /**
     * Used only to post the delayed status refresh after a cached file is deleted.
     */
    private final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Podcast_1607889232_79b23e38e0_activity_title);

        // Replaces the controls stub with the episode_controls layout. NO_ID keeps the root id of
        // the inflated layout, so later findViewById calls for music_controls find the inflated
        // LinearLayout. If inflation yields nothing, the stub is hidden.
        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.episode_controls);
            // The inflated layout keeps its own root id.
            controlsStub.setInflatedId(View.NO_ID);
            Object inflated = controlsStub.inflate();
            if (inflated == null) {
                controlsStub.setVisibility(View.GONE);
            }
        }

        // Each control is looked up only when its field is unset. Each control found gets its
        // click listener and is registered for context menus, so a long press on play, pause or
        // the buttons area opens onCreateContextMenu.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            registerForContextMenu(playButton);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
        }
        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }
        if (buttonsView != null) {
            registerForContextMenu(buttonsView);
        }

        if (activityIndex == -1) {
            activityIndex = AppHelper.getActivityIndex(this, "com.mivorio.dev22397.app142262.Podcast_1607889232_79b23e38e0");
        }

        // The "Track" key is written by onSaveInstanceState. loadTrack runs here only if a
        // playlist is already set; otherwise onStart loads the restored index once it fetches the
        // playlist.
        if (savedInstanceState != null) {
            trackIndex = savedInstanceState.getInt("Track");
            if (playlist != null) {
                if (trackIndex != -1) {
                    loadTrack(trackIndex);
                }
            }
        }
        // Covers a playlist that is present without a track. The intent's TRACK_INDEX (default -1)
        // selects the track, and the playlist is refreshed from PlaylistManager first.
        if (playlist != null && trackIndex == -1) {
            Intent intent = getIntent();
            if (intent != null) {
                int index = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast_1607889232_79b23e38e0_PlaylistManager.getCurrentPlaylist();
                loadTrack(index);
            }
        }

        findViewById(R.id.contentAdLayout);
        AdManager.loadAd();

        // While this screen is in front, the hardware volume keys change the music stream instead
        // of the ringer.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // This value is the sentinel that applyColors treats as "take the toolbar theme's text
        // colour".
        applyColors(0xffffffff);
    }

    @Override
    public void onDelayedAdLoad() {
        // Called when the base class runs its delayed ad load; it repeats the same ad request that
        // onCreate makes.
        super.onDelayedAdLoad();

        findViewById(R.id.contentAdLayout);
        AdManager.loadAd();
    }

    /**
     * Resolves the colour, then applies it to the play and pause icons and to five text views.
     * Views missing from the layout are skipped.
     */
    private void applyColors(int iconColor) {
        // The sentinel asks for the text colour of the toolbar_theme attribute. If that attribute
        // does not resolve (id 0), this.iconColor keeps its previous value. Any other argument is
        // used directly, for example the title colour passed from onToolbarSwatchReady.
        if (iconColor == 0xffffffff) {
            int attrId = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
            if (attrId != 0) {
                int themeTextColor = ThemeUtils.getTextColor(ThemeUtils.createThemedContext(this, attrId));
                this.iconColor = themeTextColor;
            }
        } else {
            this.iconColor = iconColor;
        }
        // SRC_IN keeps the icon's alpha and replaces its colour, so only the glyph takes the tint.
        ImageView playView = (ImageView) findViewById(R.id.play);
        if (playView != null) {
            playView.setColorFilter(this.iconColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseView = (ImageView) findViewById(R.id.pause);
        if (pauseView != null) {
            pauseView.setColorFilter(this.iconColor, PorterDuff.Mode.SRC_IN);
        }

        TextView currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null) {
            currentTimeView.setTextColor(this.iconColor);
        }

        TextView statusView = (TextView) findViewById(R.id.status_text);
        if (statusView != null) {
            statusView.setTextColor(this.iconColor);
        }

        TextView totalTimeView = (TextView) findViewById(R.id.time_total);
        if (totalTimeView != null) {
            totalTimeView.setTextColor(this.iconColor);
        }

        TextView trackText = (TextView) findViewById(R.id.track_text);
        if (trackText != null) {
            trackText.setTextColor(this.iconColor);
        }

        TextView dateText = (TextView) findViewById(R.id.date_text);
        if (dateText != null) {
            dateText.setTextColor(this.iconColor);
        }
    }

    @Override
    protected void onToolbarSwatchReady(int color, int titleTextColor) {
        // The same sentinel value means "no swatch colour". Any other colour is stored and painted
        // behind the controls and the episode header.
        if (color != 0xffffffff) {
            toolbarColor = color;
            LinearLayout controlsLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (controlsLayout != null) {
                controlsLayout.setBackgroundColor(toolbarColor);
            }
            LinearLayout headerLayout = (LinearLayout) findViewById(R.id.episode_header);
            if (headerLayout != null) {
                headerLayout.setBackgroundColor(toolbarColor);
            }
        }
        // The title text colour is passed on even when the background is not changed; if it equals
        // the sentinel, applyColors falls back to the theme colour.
        applyColors(titleTextColor);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_episode_main);
    }

    /**
     * Fills every episode view from the playlist item at index, then brings the cache status,
     * stored progress, menus and play controls into line with it. It changes nothing when there is
     * no playlist or getItem gives null, for example for -1. onStart, onNewIntent, the
     * go-to-current menu entry, TRACK_CHANGED broadcasts and the audio connection callback all
     * call it.
     */
    private void loadTrack(int index) {
        Playlist pl = playlist;
        if (pl == null) {
            return;
        }
        AudioItem item = pl.getItem(index);
        if (item == null) {
            return;
        }
        trackIndex = index;
        String title = item.title;
        String description = item.description;
        String date = "";
        // A date that parses is shown as a span relative to now, at minute resolution with
        // abbreviated units and months; for example, an item dated two hours ago shows an hour
        // count instead of a calendar date. A date that does not parse is shown as given, and a
        // missing date leaves the text empty.
        if (item.date != null && item.date.length() > 0) {
            Date theDate = DateParser.parse(item.date);
            Date now = new Date();
            if (theDate != null) {
                date = DateUtils.getRelativeTimeSpanString(theDate.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
            } else {
                date = item.date;
            }
        }

        TextView titleView = (TextView) findViewById(R.id.title_text);
        if (titleView != null) {
            titleView.setText(title);
        }

        TextView trackView = (TextView) findViewById(R.id.track_text);
        // The position text is one-based: trackIndex 0 in a 12-item playlist passes 1 and 12 to
        // the x_of_y string.
        if (trackIndex != -1 && playlist != null) {
            String trackInfo = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
            if (trackView != null) {
                trackView.setText(trackInfo);
                trackView.setVisibility(View.VISIBLE);
            }
        } else {
            if (trackView != null) {
                trackView.setVisibility(View.GONE);
            }
        }

        TextView dateView = (TextView) findViewById(R.id.date_text);
        // The date view is hidden when there is no date text at all.
        if (date != null && date.length() > 0) {
            if (dateView != null) {
                dateView.setText(date);
                dateView.setVisibility(View.VISIBLE);
            }
        } else {
            if (dateView != null) {
                dateView.setVisibility(View.GONE);
            }
        }

        TextView descriptionView = (TextView) findViewById(R.id.description_text);
        if (descriptionView != null) {
            // A null description shows the no_description string instead of an empty view.
            descriptionView.setText(description != null ? description : getString(R.string.no_description));
        }

        TextView artistHeader = (TextView) findViewById(R.id.artist_heading);
        View artistLine = findViewById(R.id.artist_line);
        TextView artistView = (TextView) findViewById(R.id.artist_text);
        // A null artist counts as empty. The heading, the divider line and the text are shown or
        // hidden together, so no heading is left without a value.
        String artistText = item.artist != null ? item.artist : "";
        if (artistText.length() > 0) {
            if (artistHeader != null) {
                artistHeader.setVisibility(View.VISIBLE);
            }
            if (artistLine != null) {
                artistLine.setVisibility(View.VISIBLE);
            }
            if (artistView != null) {
                artistView.setText(artistText);
                artistView.setVisibility(View.VISIBLE);
            }
        } else {
            if (artistHeader != null) {
                artistHeader.setVisibility(View.GONE);
            }
            if (artistLine != null) {
                artistLine.setVisibility(View.GONE);
            }
            if (artistView != null) {
                artistView.setVisibility(View.GONE);
            }
        }

        // The download progress bar is hidden unless the cache reports DOWNLOADING for this uri.
        // Without a cache service getCacheState gives NONE, so the bar is hidden. This keeps the
        // bar of a previous track from staying on screen.
        updateCacheStatus(item.uri);
        if (getCacheState(item.uri) != CacheItem.CacheState.DOWNLOADING) {
            hideDownloadProgress();
        }
        // The seek bar maximum is the item duration times 1000; a duration of 90 gives 90000. When
        // the duration is 0 or less, the total time and the maximum are left as they were.
        if (item.duration > 0) {
            setTotalTime(TimeFormatter.formatDuration(item.duration));
            SeekBar skBar = getSeekBar();
            if (skBar != null) {
                skBar.setMax(item.duration * 1000);
            }
        }
        // restoreProgress runs after the maximum is set, because a SeekBar clamps its progress to
        // its current maximum and would cut a stored position back to the old limit.
        restoreProgress(item.uri);
        updateMenu();
        updateCacheMenuItems();
        syncPlaybackState();

        getActivityTitleForAnalytics();
        new StringBuilder("Podcast (").append(AppHelper.getActivityTitle(this, activityIndex)).append(")");
    }

    /**
     * Looks the seek bar up on first use and caches it in the field. onStop clears the field, so
     * the next call after a restart looks it up again.
     */
    private SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    @Override
    public void onNewIntent(Intent intent) {
        // The new intent replaces the stored one, so later getIntent calls see it. The manager's
        // current playlist is used only if it is non-null; a TRACK_INDEX of -1 or none leaves the
        // shown track unchanged.
        if (intent != null) {
            setIntent(intent);
            Playlist pl = Podcast_1607889232_79b23e38e0_PlaylistManager.getCurrentPlaylist();
            if (pl != null) {
                playlist = pl;
            }
            int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            if (trackIndex != -1) {
                loadTrack(trackIndex);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);

        // Read back in onCreate under the same key; -1 is stored when no track was loaded.
        savedInstanceState.putInt("Track", trackIndex);
    }

    /**
     * Does nothing beyond the base class; the track index is read from the bundle in onCreate
     * instead.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Podcast_1607889232_79b23e38e0_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Podcast Episode";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    /**
     * Delegates to the shared static ActivityHelper with the "material" key; this screen adds no
     * condition of its own.
     */
    @Override
    protected boolean isParentReachable() {
        return activityHelper.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater menuInflater = getMenuInflater();
        // The four menu items are kept in fields so that onPrepareOptionsMenu, updateMenu and
        // updateCacheMenuItems can change their visibility later without looking them up again.
        menuInflater.inflate(R.menu.podcast_episode_options_menu, menu);

        gotoCurrentItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        // When sharing is on, the share item is pinned to the action bar with the share icon;
        // otherwise it is removed from the menu. The result comes from the base class overload
        // that takes the inflater, called with true.
        if (shareEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        return super.onCreateOptionsMenu(menuInflater, menu, true);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Go-to-current is shown only when the bound service holds the same playlist, that
        // playlist has a current index, and that index differs from the one shown. For example,
        // with the service on track 3 and this screen on track 5, it is visible.
        if (gotoCurrentItem != null) {
            if (playlist != null && audioService != null) {
                boolean isLoaded = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentIndex = playlist.getCurrentIndex();
                gotoCurrentItem.setVisible(isLoaded && currentIndex != -1 && currentIndex != trackIndex);
            } else {
                gotoCurrentItem.setVisible(false);
            }
        }
        // Download is shown for a downloadable, uncached item whose state allows it; cancel for
        // one that is queued or downloading; delete for a downloadable item already cached.
        // Without the cache service or a playlist, all three are hidden.
        if (downloadEnabled && audioCacheService != null && playlist != null) {
            String filename = getCurrentFile();
            AudioItem item = playlist.getItem(trackIndex);
            boolean isDownloadable = (item != null && item.isDownloadable() && !audioCacheService.isCached(filename));
            if (downloadItem != null) {
                downloadItem.setVisible(isDownloadable && canDownload(filename));
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(isDownloadable && isQueuedOrDownloading(filename));
            }
            if (deleteItem != null) {
                deleteItem.setVisible(item != null && item.isDownloadable() && audioCacheService.isCached(getCurrentFile()));
            }
        } else {
            if (downloadItem != null) {
                downloadItem.setVisible(false);
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(false);
            }
            if (deleteItem != null) {
                deleteItem.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        Intent intent;
        switch (item.getItemId()) {
            // With the cache service bound, the download is queued directly. Otherwise a DOWNLOAD
            // intent with FROM_URI and AUTOPLAY false starts the cache service, so the action
            // still works before binding completes.
            case R.id.download:
                if (audioCacheService != null) {
                    audioCacheService.queueDownload(getCurrentFile(), false);
                } else {
                    intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFile());
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;
            // Cancel has no intent fallback; nothing happens while the cache service is unbound.
            case R.id.cancel_download:
                if (audioCacheService != null) {
                    audioCacheService.cancelDownload(getCurrentFile());
                }
                return true;
            // Delete follows the same pattern as download: a direct call when bound, otherwise a
            // DELETE intent carrying FROM_URI.
            case R.id.delete:
                if (audioCacheService != null) {
                    audioCacheService.deleteCache(getCurrentFile());
                } else {
                    intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFile());
                    startService(intent);
                }
                return true;
            // Jumps to the playlist's own current index. A toast explains why nothing happened
            // when there is no current track or no playlist.
            case R.id.goto_current_track:
                if (playlist != null) {
                    int playlistIndex = playlist.getCurrentIndex();
                    if (playlistIndex != -1) {
                        loadTrack(playlistIndex);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                return true;
            case R.id.preferences:
                intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                return true;
            case R.id.rewind:
                // Nothing happens unless the bound service holds this playlist.
                if (isPlaylistLoaded()) {
                    // Rewind resets the stored progress and the bar of this screen's track, and
                    // the service position only if the service is on that track.
                    if (isPlayingThisTrack()) {
                        audioService.seekTo(0);
                    }
                    if (audioCacheService != null) {
                        audioCacheService.setProgress(getCurrentFile(), 0);
                    }
                    if (getSeekBar() != null) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                return true;
            // The share text defaults to the activity title. With an item it becomes the track
            // title, any of artist, album and parsed date in parentheses, and then the uri. For
            // example, title "Ep", artist "A", album "B" and no date give "Ep (A, B) " followed by
            // the uri. With none of the three fields, the text is "Ep " followed by the uri. The
            // result is wrapped in the listening_to string and sent as plain text.
            case R.id.share:
                String titleForShare = getTitle().toString();
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        String trackTitle = audioItem.title;
                        String artist = audioItem.artist;
                        String album = audioItem.album;
                        String date = audioItem.date;
                        boolean hasArtist = (artist != null && artist.length() > 0);
                        boolean hasAlbum = (album != null && album.length() > 0);
                        boolean hasDate = (date != null && date.length() > 0);
                        // Only the first present field among artist, album and date opens the
                        // parentheses; the later ones are added after a comma. An unparseable date
                        // adds nothing.
                        if (hasArtist || hasAlbum || hasDate) {
                            String trackInfo = trackTitle + " (";
                            if (hasArtist) {
                                trackInfo += artist;
                                if (hasAlbum) {
                                    trackInfo += ", " + album;
                                }
                                Date d;
                                if (hasDate) {
                                    d = DateParser.parse(date);
                                    if (d != null) {
                                        trackInfo += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (hasAlbum) {
                                trackInfo += album;
                                Date d;
                                if (hasDate) {
                                    d = DateParser.parse(date);
                                    if (d != null) {
                                        trackInfo += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (hasDate) {
                                Date d = DateParser.parse(date);
                                if (d != null) {
                                    trackInfo += DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            }
                            trackInfo += ")";
                            titleForShare = trackInfo;
                        } else {
                            titleForShare = trackTitle;
                        }
                        titleForShare += " " + audioItem.uri;
                    }
                }
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, titleForShare));
                startActivity(intent);
                return true;
            // STOP is sent only when the bound service holds this playlist, so a different
            // playlist that is playing is never stopped from here.
            case R.id.stop:
                if (isPlaylistLoaded()) {
                    intent = new Intent("com.mivorio.dev22397.app142262.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * A tap on play uses the player type read from preferences in onStart.
     */
    final class PlayClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            startPlayback(playerType);
            getActivityTitleForAnalytics();
        }
    }

    /**
     * Pauses only when the service is on this screen's track; otherwise the tap does nothing.
     */
    final class PauseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            pauseTrack();
        }
    }

    /**
     * Does nothing unless the playlist has a valid trackIndex. When the service is bound, it is
     * first handed this playlist with player type 2 and made active, so the TRACK_INDEX in the
     * PLAY intent is resolved against this playlist. Each PLAY intent carries the current seek bar
     * position as SEEK_TO, and that position is also stored in the cache so the episode reopens at
     * the same place.
     */
    private void startPlayback(PlayerType pt) {
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                audioService.setActive(true);
            }
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                // Local or offline items and live streams play directly. Other non-downloadable
                // items start nothing here. Others need the cache service: cached files play,
                // uncached ones stream or download depending on the player type.
                if (item.isLocal() || item.isAsset() || item.isLiveStream()) {
                    Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
                    int seekTo = getSeekProgress();
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", seekTo);
                    if (audioCacheService != null) {
                        audioCacheService.setProgress(item.uri, seekTo);
                    }

                    showCacheStatus(CacheItem.CacheState.PLAYING);
                    startAudioService(intent);
                } else if (item.isLiveStream() || !item.isDownloadable()) {
                    // nothing to start for this kind of item
                } else if (audioCacheService != null) {
                    if (audioCacheService.isCached(item.uri)) {
                        Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                        intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
                        intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
                        int seekTo = getSeekProgress();
                        intent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", seekTo);
                        audioCacheService.setProgress(item.uri, seekTo);

                        CacheItem.CacheState state;
                        // The status for a cached file is STREAMING only when the bound service's
                        // current item is this file and the service reports streaming; otherwise
                        // it is PLAYING.
                        if (isCurrentFile(audioService != null ? audioService.getCurrentItem().uri : "") && audioService.isStreaming()) {
                            state = CacheItem.CacheState.STREAMING;
                        } else {
                            state = CacheItem.CacheState.PLAYING;
                        }
                        showCacheStatus(state);
                        startAudioService(intent);
                    } else {
                        // An uncached item streams under the STREAM preference. Under any other
                        // player type it is queued for download, but only if canDownload allows
                        // the current state and the uri is non-empty.
                        if (pt == PlayerType.STREAM) {
                            Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                            intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
                            intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
                            int seekTo = getSeekProgress();
                            intent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", seekTo);
                            audioCacheService.setProgress(item.uri, seekTo);

                            CacheItem.CacheState state;
                            // Same guard as the cached branch: an unbound service gives "", which
                            // never matches, so audioService.isPlayingLocal() is not called on null.
                            if (isCurrentFile(audioService != null ? audioService.getCurrentItem().uri : "") && audioService.isPlayingLocal()) {
                                state = CacheItem.CacheState.PLAYING;
                            } else {
                                state = CacheItem.CacheState.STREAMING;
                            }
                            showCacheStatus(state);
                            startAudioService(intent);
                        } else if (canDownload(item.uri)) {
                            String url = item.uri;
                            if (url != null && url.length() > 0) {
                                if (StorageUtils.isExternalStorageAvailable()) {
                                    audioCacheService.setProgress(item.uri, getSeekProgress());
                                    // A false return from queueDownload is reported with a toast;
                                    // the position was already stored, so a later play resumes
                                    // there.
                                    if (!audioCacheService.queueDownload(url, true)) {
                                        Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Returns the seek bar position, or 0 when the view is not present; the value is used as
     * SEEK_TO and as stored progress.
     */
    private int getSeekProgress() {
        int seekToProgress = 0;
        if (getSeekBar() != null) {
            seekToProgress = seekBar.getProgress();
        }
        return seekToProgress;
    }

    /**
     * The uri of the shown item serves as the key for every cache-service call and broadcast
     * match. It is "" when there is no playlist or no item.
     */
    private String getCurrentFile() {
        String filename = "";
        if (playlist != null) {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                filename = item.uri;
            }
        }
        return filename;
    }

    /**
     * A null or empty name never matches, so broadcasts without a file name do not update this
     * screen.
     */
    private boolean isCurrentFile(String filename) {
        if (filename != null && filename.length() > 0) {
            return filename.equals(getCurrentFile());
        }
        return false;
    }

    /**
     * Checks only that the service holds this playlist at this index, not that it is playing; a
     * paused or stopped service on this track also returns true.
     */
    private boolean isPlayingThisTrack() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
    }

    /**
     * Compares against the playlist's own current index, not the service's, so it can differ from
     * isPlayingThisTrack when the service holds another playlist.
     */
    private boolean isPlaylistCurrent() {
        return playlist != null && playlist.getCurrentIndex() == trackIndex;
    }

    private boolean isPlaylistLoaded() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * False without the cache service. Any state other than queued, downloading, downloaded or
     * playing allows a download, for example NONE, CANCELLED or ERROR.
     */
    private boolean canDownload(String filename) {
        if (audioCacheService == null) {
            return false;
        }
        CacheItem.CacheState state = audioCacheService.getState(filename);
        return state != CacheItem.CacheState.QUEUED && state != CacheItem.CacheState.DOWNLOADING && state != CacheItem.CacheState.DOWNLOADED && state != CacheItem.CacheState.PLAYING;
    }

    private boolean isQueuedOrDownloading(String filename) {
        if (audioCacheService == null) {
            return false;
        }
        CacheItem.CacheState state = audioCacheService.getState(filename);
        return state == CacheItem.CacheState.QUEUED || state == CacheItem.CacheState.DOWNLOADING;
    }

    /**
     * The ids match the entries added in onCreateContextMenu: 11 download and play, 12 download,
     * 13 cancel, 14 stream, 15 play, 16 pause, 17 stop, 18 rewind, 19 delete. Only the cases that
     * break (14, 15 and 11 with an item) reach the analytics call after the switch; every other
     * case returns true at once.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            // Stream ignores the preference and always plays with PlayerType.STREAM, while play
            // (15) uses the preference.
            case 14:
                startPlayback(PlayerType.STREAM);
                break;
            case 15:
                startPlayback(playerType);
                break;
            // Pausing is limited to the service being on this track, as it is in pauseTrack
            // itself.
            case 16:
                if (isPlayingThisTrack()) {
                    pauseTrack();
                }
                return true;
            case 17:
                if (isPlaylistLoaded()) {
                    intent = new Intent("com.mivorio.dev22397.app142262.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                return true;
            case 18:
                if (isPlaylistLoaded()) {
                    if (isPlayingThisTrack()) {
                        audioService.seekTo(0);
                    }
                    if (audioCacheService != null) {
                        audioCacheService.setProgress(getCurrentFile(), 0);
                    }
                    if (getSeekBar() != null) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                return true;
            case 19:
                if (audioCacheService != null) {
                    audioCacheService.deleteCache(getCurrentFile());
                } else {
                    intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFile());
                    startService(intent);
                }
                return true;
            case 12:
                if (audioCacheService != null) {
                    audioCacheService.queueDownload(getCurrentFile(), false);
                } else {
                    intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFile());
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;
            case 11:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        // pending intent handed to the download for autoplay
                        int downloadRequestCode = RequestCodes.next();
                        PendingIntent autoPlayIntent = Podcast_1607889232_79b23e38e0.createPlayPendingIntent(this, playlist, trackIndex, audioItem.title, downloadRequestCode);

                        // The pending intent reaches the cache service either through
                        // queueDownloadWithOptions or as the AUTOPLAY_INTENT extra with AUTOPLAY
                        // true; either way it carries this playlist, track index and title.
                        if (audioCacheService != null) {
                            audioCacheService.queueDownloadWithOptions(getCurrentFile(), false, true, autoPlayIntent);
                        } else {
                            intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFile());
                            intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", true);
                            intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY_INTENT", autoPlayIntent);
                            startService(intent);
                        }
                        break;
                    }
                }
                // Reached when there is no playlist or item; it returns true without queuing
                // anything.
                return true;
            case 13:
                if (audioCacheService != null) {
                    audioCacheService.cancelDownload(getCurrentFile());
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
        getActivityTitleForAnalytics();
        return true;
    }

    /**
     * Entries are added only when both the cache service and a playlist are present; otherwise the
     * menu has just its header. A downloadable, uncached item gets download, cancel, stream, pause
     * and stop as their states allow. A cached or non-downloadable item gets play, pause and stop.
     * Rewind and delete are judged for both kinds.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        if (menu == null) {
            return;
        }
        menu.setHeaderTitle(R.string.audio_context_menu_title);

        if (audioCacheService != null && playlist != null) {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null && item.isDownloadable() && !audioCacheService.isCached(getCurrentFile())) {
                if (downloadEnabled && canDownload(getCurrentFile())) {
                    addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                    addMenuItem(menu, 12, R.string.audio_context_menu_download);
                }
                if (isQueuedOrDownloading(getCurrentFile())) {
                    addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
                }
                // Stream is offered only when the cache state is none of streaming, downloading,
                // downloaded, playing or paused.
                String filename = getCurrentFile();
                boolean isStreamable = false;
                if (audioCacheService != null) {
                    CacheItem.CacheState state = audioCacheService.getState(filename);
                    isStreamable = state != CacheItem.CacheState.STREAMING && state != CacheItem.CacheState.DOWNLOADING && state != CacheItem.CacheState.DOWNLOADED && state != CacheItem.CacheState.PLAYING && state != CacheItem.CacheState.PAUSED;
                }
                if (isStreamable) {
                    addMenuItem(menu, 14, R.string.audio_context_menu_stream);
                }
                if (isPlayingThisTrack() && audioService.isPlaying()) {
                    addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                }
                if (isPlayingThisTrack() && (audioService.isPlaying() || audioService.isPaused())) {
                    addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                }
            } else {
                // Without a service isPlayingThisTrack is false, so the condition stops before
                // audioService.isPlaying and Play is always added.
                if (audioService == null) {
                    if (!isPlayingThisTrack() || !audioService.isPlaying()) {
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);
                    }
                } else {
                    if (!isPlayingThisTrack() || !audioService.isPlaying()) {
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);
                    }
                    if (isPlayingThisTrack() && audioService.isPlaying()) {
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                    }
                    if (isPlayingThisTrack() && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                    }
                }
            }
            // Rewind is offered only when the bar has moved past 0; the field is read directly, so
            // a bar never looked up gives no rewind entry.
            if (seekBar != null) {
                if (seekBar.getProgress() > 0) {
                    addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
                }
            }
            if (audioCacheService.isCached(getCurrentFile())) {
                addMenuItem(menu, 19, R.string.audio_context_menu_delete);
            }
        }
    }

    /**
     * Skips ids already in the menu, so repeated checks that lead to the same entry, such as the
     * pause and stop tests, never add it twice. All entries use group 0 and order 0.
     */
    private static void addMenuItem(ContextMenu menu, final int id, final int resId) {
        if (menu.findItem(id) == null) {
            menu.add(0, id, 0, resId);
        }
    }

    /**
     * Acts only when the service holds this playlist at this track. The cache state is set to
     * PAUSED before the PAUSE intent is sent, so the status shown reflects the pause even before
     * the service broadcasts it.
     */
    private void pauseTrack() {
        if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
            if (audioService.currentIndex == trackIndex) {
                if (audioCacheService != null) {
                    audioCacheService.setState(getCurrentFile(), CacheItem.CacheState.PAUSED);
                }
                Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
                startService(intent);
            }
        }
    }

    /**
     * Returns the cache state of filename, or defaultState when the cache is unbound or reports
     * NONE. For example, a cached file reporting DOWNLOADED while playing shows DOWNLOADED, and
     * one reporting NONE shows the given PLAYING.
     */
    private CacheItem.CacheState resolveState(String filename, CacheItem.CacheState defaultState) {
        CacheItem.CacheState state = CacheItem.CacheState.NONE;
        if (audioCacheService != null) {
            state = audioCacheService.getState(filename);
        }
        if (state == CacheItem.CacheState.NONE) {
            state = defaultState;
        }
        return state;
    }

    /**
     * The same intent is used to start the service and to bind it. While unbound, the bind is
     * requested and the seek bar is set up in onServiceConnected; when already bound, the bar is
     * refreshed at once.
     */
    private void startAudioService(Intent intent) {
        startService(intent);
        if (!audioBound) {
            audioBinding = true;
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
            setupSeekBar();
        }
    }

    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // serviceReference.get() can yield null, in which case the connection is not marked bound.
            audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();

            if (audioService == null) {
                return;
            }
            audioBound = true;

            setupSeekBar();

            // Reconciles playlists. If the service holds the same playlist, its instance is
            // adopted so that current index reads share its state. If it holds a different one
            // that is not preparing, playing or paused, this screen's playlist replaces it. An
            // empty or missing service playlist is also replaced.
            if (playlist != null) {
                Playlist currentPlaylist = audioService.getPlaylist();
                if (currentPlaylist != null && currentPlaylist.size() != 0) {
                    if (playlist.isSamePlaylist(currentPlaylist)) {
                        playlist = currentPlaylist;
                    } else if (currentPlaylist.state != AudioService.PlaybackState.Preparing && currentPlaylist.state != AudioService.PlaybackState.Playing && currentPlaylist.state != AudioService.PlaybackState.Paused) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                }
                supportInvalidateOptionsMenu();

                // A paused service on this screen's track makes the time blink, matching the
                // Paused case of the state broadcast.
                if (audioService != null && playlist.getCurrentIndex() == trackIndex) {
                    if (audioService.state == AudioService.PlaybackState.Paused) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null && currentItem.isSameAs(audioService.getCurrentItem())) {
                            startBlink();
                        }
                    }
                }
            } else {
                // With no playlist of its own, the screen adopts the service's playlist and
                // current track only for player type 2, when the playlist's class name equals this
                // class name or contains its fragment.
                Playlist currentPlaylist = audioService.getPlaylist();
                if (currentPlaylist != null && currentPlaylist.size() > 0) {
                    if (audioService.getPlayerType() == 2) {
                        String className = getClass().getName();
                        if (className.equals(currentPlaylist.className) || className.contains(currentPlaylist.classNameFragment)) {
                            playlist = currentPlaylist;
                            loadTrack(playlist.getCurrentIndex());
                        }
                    }
                }
            }
        }

        // audioBinding is left set, so onStop still calls unbindService for this connection.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioBound = false;
            audioService = null;
        }
    };

    /**
     * Applies the same visibility rules as onPrepareOptionsMenu, but only to items whose
     * visibility differs. The menu is invalidated once, and only when something changed, so
     * frequent progress broadcasts do not rebuild it each time.
     */
    private void updateCacheMenuItems() {
        boolean changed = false;
        if (audioCacheService != null && playlist != null) {
            String filename = getCurrentFile();

            AudioItem item = playlist.getItem(trackIndex);
            boolean isDownloadable = (item != null && item.isDownloadable() && !audioCacheService.isCached(filename));
            if (downloadItem != null) {
                if (downloadItem.isVisible() != (isDownloadable && canDownload(filename))) {
                    downloadItem.setVisible(isDownloadable && canDownload(filename));
                    changed = true;
                }
            }
            if (cancelDownloadItem != null) {
                if (cancelDownloadItem.isVisible() != (isDownloadable && isQueuedOrDownloading(filename))) {
                    cancelDownloadItem.setVisible(isDownloadable && isQueuedOrDownloading(filename));
                    changed = true;
                }
            }
            if (deleteItem != null) {
                if (deleteItem.isVisible() != (item != null && item.isDownloadable() && audioCacheService.isCached(getCurrentFile()))) {
                    deleteItem.setVisible(item != null && item.isDownloadable() && audioCacheService.isCached(getCurrentFile()));
                    changed = true;
                }
            }
        } else {
            if (downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                changed = true;
            }
            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                changed = true;
            }
            if (deleteItem != null && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                changed = true;
            }
        }
        if (changed) {
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * STOPPED and READY show no text; every other state shows its own label from getLabel.
     */
    private void showCacheStatus(CacheItem.CacheState state) {
        if (statusView == null) {
            statusView = (TextView) findViewById(R.id.status_text);
        }
        if (statusView != null) {
            if (state == CacheItem.CacheState.STOPPED || state == CacheItem.CacheState.READY) {
                statusView.setText("");
            } else {
                String status = state.getLabel(this);
                statusView.setText(status);
            }
        }
    }

    /**
     * Only a stored position above 0 is applied; 0 leaves the bar as it is. A stored 65000, for
     * example, sets the bar to 65000 and shows TimeFormatter's text for it.
     */
    private void restoreProgress(String filename) {
        if (audioCacheService != null) {
            int seekPos = audioCacheService.getProgress(filename);
            if (seekPos > 0 && getSeekBar() != null) {
                seekBar.setProgress(seekPos);
                setCurrentTime(TimeFormatter.format(seekPos));
            }
        }
    }

    /**
     * Uses the same rule as onPrepareOptionsMenu, via isPlaylistLoaded and isPlaylistCurrent, and
     * invalidates the menu only when the visibility actually changes.
     */
    private void updateMenu() {
        if (gotoCurrentItem != null) {
            boolean isVisible = gotoCurrentItem.isVisible();
            boolean shouldBeVisible = (audioService != null && trackIndex != -1 && isPlaylistLoaded() && !isPlaylistCurrent());
            if (isVisible != shouldBeVisible) {
                gotoCurrentItem.setVisible(shouldBeVisible);
                supportInvalidateOptionsMenu();
            }
        }
    }

    private void hideDownloadProgress() {
        if (downloadProgress == null) {
            downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
        }
        if (downloadProgress != null) {
            downloadProgress.setVisibility(View.GONE);
        }
    }

    private void updateCacheStatus(String filename) {
        if (audioCacheService != null) {
            CacheItem.CacheState state = audioCacheService.getState(filename);
            showCacheStatus(state);
        }
    }

    /**
     * Returns NONE without a cache service; loadTrack relies on this to hide the download bar.
     */
    private CacheItem.CacheState getCacheState(String filename) {
        if (audioCacheService != null) {
            return audioCacheService.getState(filename);
        }
        return CacheItem.CacheState.NONE;
    }

    /**
     * Writes raw text, such as buffering or error messages, instead of a state label; it fetches
     * the view lazily as showCacheStatus does.
     */
    private void setStatusText(String message) {
        if (statusView == null) {
            statusView = (TextView) findViewById(R.id.status_text);
        }
        if (statusView != null) {
            statusView.setText(message);
        }
    }

    private void setTotalTime(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    private void setCurrentTime(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Also fetches the seek bar if needed, then sets position 0 and the "0:00" text.
     */
    private void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    private void syncPlaybackState() {
        // The service's state is another track's: this one shows play, with the time blinking.
        if (audioService != null && !isPlayingThisTrack()) {
            setPlayControls(false);
            startBlink();
            return;
        }
        // Sets the controls from isPlaying, then handles each service state the same way the
        // STATE_CHANGED broadcast does. Playing refreshes the bar and stops the blink; paused and
        // stopped blink; stopped also resets progress. Preparing shows buffering for a
        // downloadable item with no cached copy.
        if (audioService != null) {
            setPlayControls(audioService.isPlaying());
            AudioService.PlaybackState playbackState = audioService.getState();
            if (playbackState == AudioService.PlaybackState.Playing) {
                setupSeekBar();
                stopBlink();
                showCacheStatus(resolveState(getCurrentFile(), CacheItem.CacheState.PLAYING));
            } else if (playbackState == AudioService.PlaybackState.Paused) {
                startBlink();
                showCacheStatus(CacheItem.CacheState.PAUSED);
            } else if (playbackState == AudioService.PlaybackState.Stopped) {
                resetProgress();
                startBlink();
                showCacheStatus(resolveState(getCurrentFile(), CacheItem.CacheState.STOPPED));
            } else if (playbackState == AudioService.PlaybackState.Preparing) {
                startBlink();
                if (playlist != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null) {
                        if (item.isDownloadable() && (audioCacheService == null || !audioCacheService.isCached(item.uri))) {
                            setStatusText(getString(R.string.buffering));
                        }
                    }
                }
            }
        }
    }

    /**
     * Needs a bound service; without one it changes nothing at all. The view is looked up again on
     * every call.
     */
    private void setupSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null && audioService != null) {
            boolean isPlaylistLoaded = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
            boolean isTrackLoaded = isPlaylistLoaded && (audioService.currentIndex == trackIndex);
            // When the service is prepared on this track, the bar follows the live position and
            // duration, and polling starts if the track is playing. Otherwise the bar shows the
            // cache's stored position for this item, or 0.
            if (audioService.isPrepared() && isTrackLoaded) {
                seekBar.setMax(audioService.getDuration());
                int seekProgress = audioService.getPosition();
                if (seekProgress > 0) {
                    seekBar.setProgress(seekProgress);
                    setCurrentTime(TimeFormatter.format(seekProgress));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
                int duration = audioService.getDuration();
                setTotalTime(duration > 0 ? TimeFormatter.format(duration) : "0:00");
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressRunnable, 1000);
                }
            } else {
                AudioItem item = null;
                if (playlist != null) {
                    item = playlist.getItem(trackIndex);
                }
                if (audioCacheService != null && item != null) {
                    int seekProgress = audioCacheService.getProgress(item.uri);
                    if (seekProgress > 0) {
                        seekBar.setProgress(seekProgress);
                        setCurrentTime(TimeFormatter.format(seekProgress));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                } else {
                    seekBar.setProgress(0);
                }
            }
            // A listener is installed on each call. Only user drags act: the service seeks only
            // when it is on this track, while the time text and stored progress always update.
            // Dragging while another track plays therefore only records where this episode will
            // start.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser && audioService != null) {
                        boolean isPlaylistLoaded = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
                        boolean isTrackLoaded = isPlaylistLoaded && (audioService.currentIndex == trackIndex);
                        if (isTrackLoaded) {
                            audioService.seekTo(progress);
                        }
                        setCurrentTime(TimeFormatter.format(progress));
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(getCurrentFile(), progress);
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            // The pause control is shown only when the service is playing this exact track.
            setPlayControls(audioService.isPlaying() && isPlaylistLoaded && isTrackLoaded);
        }
    }

    /**
     * Runs every 1000 ms and re-posts itself only while the service is playing, so polling ends
     * after a pause or stop. The position is copied only when the service is on this track.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (seekBar != null && audioService != null) {
                if (audioService.isPlaying() || audioService.isPaused()) {
                    boolean isPlaylistLoaded = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean isTrackLoaded = isPlaylistLoaded && (audioService.currentIndex == trackIndex);
                    if (isTrackLoaded) {
                        int seekProgress = audioService.getPosition();
                        if (seekProgress > 0) {
                            seekBar.setProgress(seekProgress);
                            setCurrentTime(TimeFormatter.format(seekProgress));
                        } else {
                            seekBar.setProgress(0);
                            setCurrentTime("0:00");
                        }
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                }
            }
        }
    };

    /**
     * Swaps the play and pause buttons and routes taps on the buttons area to the matching
     * listener, so one tap on that area toggles playback.
     */
    private void setPlayControls(boolean isPlaying) {
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }
        if (buttonsView != null) {
            buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
        }
        if (playButton != null) {
            playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The time is made visible after the timer stops, so it is never left hidden halfway through a
     * blink.
     */
    private void stopBlink() {
        if (blinkTimer != null) {
            blinkTimer.stop();
        }
        if (currentTimeView != null) {
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Blinking starts only after currentTimeView has been fetched; before that, startBlink does
     * nothing.
     */
    private void startBlink() {
        if (blinkTimer != null) {
            if (currentTimeView != null) {
                blinkTimer.start();
                currentTimeView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The blink timer is stopped before the activity goes away, so its runnable no longer touches
     * the view.
     */
    @Override
    public void onDestroy() {
        stopBlink();
        super.onDestroy();
    }

    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();

            cacheBound = true;

            if (audioCacheService != null) {
                // Both cache files are loaded on every connection. The LOADED broadcast for either
                // name refreshes the menu items.
                audioCacheService.setCurrentFile("audio_cache.dat");
                audioCacheService.preload("Podcast_1607889232_79b23e38e0_cache.dat");

                if (playlist != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null) {
                        updateCacheStatus(item.uri);

                        // Stored progress is restored only when the audio service is not on this
                        // track; otherwise setupSeekBar shows the live position instead.
                        boolean isOurPlaylistLoaded = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist());
                        boolean isTrackLoaded = isOurPlaylistLoaded && (audioService.currentIndex == trackIndex);

                        if (audioService == null || !isTrackLoaded) {
                            restoreProgress(item.uri);
                        }
                    }
                    updateCacheMenuItems();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            audioCacheService = null;
        }
    };

    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // State changes apply only for player type 2, when the broadcast item equals the
            // playlist's current item and the playlist's current index is the shown track. For any
            // other state change the screen resets to 0, shows play and blinks.
            if ("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 0);
                AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev22397.app142262.extra.CURRENT_ITEM");

                if (playerType == 2 && playlist != null && currentItem != null && playlist.getCurrentIndex() == trackIndex && currentItem.isSameAs(playlist.getCurrentItem())) {
                    // stateName must name a PlaybackState constant; Enum.valueOf throws for any
                    // other string or null.
                    AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                    setPlayControls(state == AudioService.PlaybackState.Playing ? true : false);
                    if (state == AudioService.PlaybackState.Playing) {
                        setupSeekBar();
                        stopBlink();
                        showCacheStatus(resolveState(getCurrentFile(), CacheItem.CacheState.PLAYING));
                    } else if (state == AudioService.PlaybackState.Paused) {
                        startBlink();
                        showCacheStatus(CacheItem.CacheState.PAUSED);
                    } else if (state == AudioService.PlaybackState.Stopped) {
                        resetProgress();
                        startBlink();
                        showCacheStatus(resolveState(getCurrentFile(), CacheItem.CacheState.STOPPED));
                    } else if (state == AudioService.PlaybackState.Preparing) {
                        startBlink();
                        if (playlist != null) {
                            AudioItem item = playlist.getItem(trackIndex);
                            if (item != null) {
                                if (item.isDownloadable() && (audioCacheService == null || !audioCacheService.isCached(item.uri))) {
                                    setStatusText(getString(R.string.buffering));
                                }
                            }
                        }
                    }
                    // Only a change to Playing refreshes the go-to-current menu item.
                    if (AudioService.PlaybackState.valueOf(stateName) == AudioService.PlaybackState.Playing) {
                        updateMenu();
                    }
                } else {
                    resetProgress();
                    setPlayControls(false);
                    startBlink();
                }
            } else if ("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED".equals(action)) {
                // Positions are applied only when FILE is the shown uri; they also become the
                // stored progress, so reopening the episode resumes there.
                String filename = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILE");
                if (isCurrentFile(filename)) {
                    int position = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.SEEK_POSITION", 0);
                    if (getSeekBar() != null) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    }
                    if (audioCacheService != null) {
                        audioCacheService.setProgress(filename, position);
                    }
                }
            } else if ("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // nothing to update for now-playing text
            } else if ("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED".equals(action)) {
                // When the service moves to another track of this playlist, the screen follows by
                // loading that index.
                int newIndex = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", -1);
                if (newIndex != trackIndex && isPlaylistLoaded()) {
                    loadTrack(newIndex);
                }
            } else if ("com.mivorio.dev22397.app142262.broadcast.ERROR".equals(action)) {
                // An error is shown only while the audio service is bound.
                if (audioService != null) {
                    showCacheStatus(CacheItem.CacheState.ERROR);
                }
            }
        }
    }

    public class FileDownloaderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app142262.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentFile())) {
                        long progressBytes = intent.getLongExtra("com.mivorio.dev22397.app142262.extra.PROGRESS_BYTES", 0);
                        long totalBytes = intent.getLongExtra("com.mivorio.dev22397.app142262.extra.TOTAL_BYTES", 0);
                        // A known total shows "x of y" text and the progress bar; the bar hides
                        // once progress reaches the total. A total of 0 shows only the downloaded
                        // byte count.
                        if (totalBytes > 0) {
                            setStatusText(TimeFormatter.formatProgress(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
                            // Byte counts are long but ProgressBar takes int, so both go through
                            // the same toProgressValue conversion and stay comparable.
                            int progress = TimeFormatter.toProgressValue(progressBytes);
                            int total = TimeFormatter.toProgressValue(totalBytes);
                            if (downloadProgress == null) {
                                downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
                            }
                            if (downloadProgress != null) {
                                downloadProgress.setMax(total);
                                downloadProgress.setProgress(progress);
                                downloadProgress.setVisibility(progress < total ? View.VISIBLE : View.GONE);
                            }
                        } else {
                            setStatusText(TimeFormatter.formatProgress(context, progressBytes, context.getString(R.string.downloading_x_bytesize)));
                        }
                        updateCacheMenuItems();
                    }
                }
                return;
            } else if ("com.mivorio.dev22397.app142262.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentFile())) {
                        showCacheStatus(CacheItem.CacheState.CANCELLED);
                        hideDownloadProgress();
                        updateCacheMenuItems();
                    }
                }
            } else if ("com.mivorio.dev22397.app142262.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentFile())) {
                        String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
                        if (errorMessage != null && errorMessage.length() > 0) {
                            setStatusText(context.getString(R.string.error_message, errorMessage));
                        } else {
                            showCacheStatus(CacheItem.CacheState.ERROR);
                        }
                        hideDownloadProgress();
                        updateCacheMenuItems();
                    }
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // LOADED refreshes the menu only for the two cache files that this screen preloads.
            if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILENAME");
                if (filename != null) {
                    if (filename.equals("audio_cache.dat") || filename.equals("Podcast_1607889232_79b23e38e0_cache.dat")) {
                        updateCacheMenuItems();
                    }
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentFile())) {
                        updateCacheMenuItems();
                    }
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                // A finished or already cached download hides the progress bar and shows
                // DOWNLOADED. If the service is on this track, its position is saved with the new
                // state; otherwise only the state changes and stored progress is kept.
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentFile())) {
                        hideDownloadProgress();
                        updateCacheMenuItems();
                        showCacheStatus(CacheItem.CacheState.DOWNLOADED);
                        int currentProgress;

                        // -1 marks "not playing this track". A live position of 42000, for
                        // example, is stored together with DOWNLOADED.
                        if (fromUri != null && audioCacheService != null && playlist != null) {
                            if (isPlayingThisTrack()) {
                                currentProgress = audioService.getPosition();
                            } else {
                                currentProgress = -1;
                            }
                            if (currentProgress != -1) {
                                audioCacheService.setProgressAndState(fromUri, currentProgress, CacheItem.CacheState.DOWNLOADED);
                            } else {
                                audioCacheService.setState(fromUri, CacheItem.CacheState.DOWNLOADED);
                            }
                        }
                    }
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentFile())) {
                        setStatusText(context.getString(R.string.status_deleted));
                        // The deleted text stays for 4.5 seconds. The status then becomes playing
                        // or paused from the bound service, or the cache state, and the menu items
                        // are refreshed.
                        if (handler != null) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (audioService != null) {
                                        if (audioService.isPlaying()) {
                                            showCacheStatus(CacheItem.CacheState.PLAYING);
                                        } else if (audioService.isPaused()) {
                                            showCacheStatus(CacheItem.CacheState.PAUSED);
                                        } else if (audioCacheService != null) {
                                            showCacheStatus(audioCacheService.getState(getCurrentFile()));
                                        }
                                    } else if (audioCacheService != null) {
                                        showCacheStatus(audioCacheService.getState(getCurrentFile()));
                                    }
                                    updateCacheMenuItems();
                                }
                            }, 4500);
                        }
                        Toast.makeText(Podcast_1607889232_79b23e38e0_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                    }
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentFile())) {
                        showCacheStatus(CacheItem.CacheState.CANCELLED);
                        updateCacheMenuItems();
                    }
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentFile())) {
                        String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
                        if (errorMessage != null && errorMessage.length() > 0) {
                            setStatusText(context.getString(R.string.error_message, errorMessage));
                        } else {
                            showCacheStatus(CacheItem.CacheState.ERROR);
                        }
                        updateCacheMenuItems();
                    }
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILE");
                if (filename != null && filename.length() > 0) {
                    if (filename.equals(getCurrentFile())) {
                        String stateName = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.STATUS");
                        if (stateName != null) {
                            // STATUS must name a CacheState constant; valueOf throws for any other
                            // name.
                            CacheItem.CacheState state = CacheItem.CacheState.valueOf(stateName);
                            showCacheStatus(state);
                            updateCacheMenuItems();
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs before any user action, so the playlist, track and player type are set first. A track
     * index already set from the saved state wins over the intent's TRACK_INDEX.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (playlist == null) {
            playlist = Podcast_1607889232_79b23e38e0_PlaylistManager.getCurrentPlaylist();
        }
        if (playlist != null) {
            if (trackIndex != -1) {
                loadTrack(trackIndex);
            } else {
                Intent intent = getIntent();
                if (intent != null) {
                    int index = intent.getIntExtra("TRACK_INDEX", -1);
                    if (index != -1) {
                        loadTrack(index);
                    }
                }
            }
        }
        playerType = PodcastPreferences.getPlayerType(this);

        // The audio service is only bound here, with player type 2, and is not started. Playback
        // starts later through startAudioService.
        if (!audioBound && !audioBinding) {
            audioBinding = true;

            Intent serviceIntent = new Intent("com.mivorio.dev22397.app142262.audio.action.START", null, getApplicationContext(), AudioService.class);
            serviceIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
            bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is started as well as bound, so it keeps running after onStop unbinds.
        // If it is already bound, it is pointed at the two cache files again.
        if (!cacheBound && !cacheBinding) {
            cacheBinding = true;

            Intent serviceIntent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(serviceIntent);
            bindService(serviceIntent, cacheServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else {
            if (cacheBound) {
                if (audioCacheService != null) {
                    audioCacheService.setCurrentFile("audio_cache.dat");
                    audioCacheService.preload("Podcast_1607889232_79b23e38e0_cache.dat");
                }
            }
        }
        // Each receiver is created and registered only when its field is null; onStop clears the
        // fields, so every start registers exactly one of each.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev22397.app142262.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
        if (fileDownloaderReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev22397.app142262.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev22397.app142262.FileDownloader.broadcast.PROGRESS");
            intentFilter.addAction("com.mivorio.dev22397.app142262.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev22397.app142262.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            fileDownloaderReceiver = new FileDownloaderReceiver();
            if (fileDownloaderReceiver != null) {
                broadcastManager.registerReceiver(fileDownloaderReceiver, intentFilter);
            }
        }

        if (audioCacheServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED");
            intentFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADING");
            intentFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheServiceReceiver = new AudioCacheServiceReceiver();
            if (audioCacheServiceReceiver != null) {
                broadcastManager.registerReceiver(audioCacheServiceReceiver, intentFilter);
            }
        }
        // Sets up the bar only if the audio service is already bound; otherwise onServiceConnected
        // does it when the bind completes.
        setupSeekBar();
    }

    @Override
    public void onStop() {
        super.onStop();

        // The save request is made before audioCacheService is cleared below, so it still receives
        // the bound instance, or null if the bind never completed.
        AudioCacheService.requestSave(this, audioCacheService);

        // Unbinds while the bind is still pending too, clears both flags and drops the service
        // reference, so onStart can bind again cleanly.
        if (audioBound || audioBinding) {
            unbindService(audioServiceConnection);
            audioBound = false;
            audioBinding = false;
            audioService = null;
        }
        if (cacheBound || cacheBinding) {
            unbindService(cacheServiceConnection);
            cacheBound = false;
            cacheBinding = false;
            audioCacheService = null;
        }
        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (fileDownloaderReceiver != null) {
            broadcastManager.unregisterReceiver(fileDownloaderReceiver);
            fileDownloaderReceiver = null;
        }
        if (audioCacheServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
        }

        // The cached views are cleared so the next uses look them up again.
        statusView = null;
        seekBar = null;
    }
}
