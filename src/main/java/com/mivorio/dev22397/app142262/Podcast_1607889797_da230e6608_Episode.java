/*
 * Shows one episode of a podcast playlist and drives its playback and caching through two bound
 * services: an audio service that plays tracks and an audio cache service that downloads files and
 * keeps per-file states and saved positions. onStart binds both services and registers three local
 * broadcast receivers, and onStop saves the cache, unbinds and unregisters, so the service fields
 * are null outside the started period and each use checks them first. openTrack fills the screen
 * for trackIndex. Later service callbacks and broadcasts update the status line, seek bar,
 * play/pause buttons, blinking time and menu visibility only when they concern the shown file. The
 * play button goes through playEpisode, which picks local, live, cached, streamed or
 * download-first handling for the item.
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
 * Controller activity for audio item - episode
 */
public class Podcast_1607889797_da230e6608_Episode extends MivorioActivity {
    /**
     * Index of the podcast page this activity belongs to
     */
    int pageIndex = -1;
    /**
     * Starts as STREAM and is replaced from the preferences on each onStart; with STREAM,
     * playEpisode plays an uncached downloadable item from the network instead of queueing a
     * download first.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * View references are looked up lazily by the helper methods and kept here; onStop clears
     * statusView and seekBar, so those two are looked up again after a restart.
     */
    private View buttonsView;
    private TextView statusView;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private SeekBar seekBar;
    private ProgressBar downloadProgress;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Captured in onCreateOptionsMenu and null until the menu exists, which is why updateGotoItem,
     * updateCacheMenuItems and onPrepareOptionsMenu check each one before use.
     */
    private MenuItem gotoItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;

    /**
     * Stored only when the swatch color is not opaque white; it then colors the controls and the
     * header background.
     */
    private int toolbarColor;
    /**
     * Tint for the play/pause icons and the time, status, track and date texts; applyColors
     * replaces it with the theme text color or with a non-white icon color.
     */
    private int themeColor = 0xdfffffff;

    /**
     * -1 means no track is open; openTrack sets it only after the playlist returns an item for the
     * index, and onSaveInstanceState stores it under "Track".
     */
    private int trackIndex = -1;
    /**
     * Comes from the playlist manager or is adopted from the audio service; it is compared with
     * the service's playlist through isSamePlaylist, never by reference.
     */
    private Playlist playlist;
    /**
     * Keeps the share action in the options menu; when false, onCreateOptionsMenu removes it.
     */
    private boolean showShare = true;

    /**
     * Set in onCreate; the three receivers below are registered on it in onStart and removed in
     * onStop.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Each receiver field is non-null exactly while it is registered, so onStart creates one only
     * when the field is null and onStop nulls it after unregistering.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private AudioCacheServiceReceiver cacheReceiver;
    private FileDownloaderReceiver fileDownloaderReceiver;

    /**
     * audioStarting is set before bindService so that a second onStart, or a play click, does not
     * bind again while the connection is still pending; onStop unbinds when either flag is set.
     */
    private boolean audioBound;
    private boolean audioStarting;
    /**
     * Set by audioConnection when binding completes and cleared on disconnect or in onStop.
     */
    private AudioService audioService;

    /**
     * Same pair of flags as for the audio service, guarding the cache service binding.
     */
    private boolean cacheBound;
    private boolean cacheStarting;
    /**
     * Set by cacheConnection; while it is null, the download, cancel and delete actions fall back
     * to intents or do nothing.
     */
    private AudioCacheService cacheService;

    /**
     * Shared by all instances; isParentReachable asks it whether the parent screen can be reached.
     */
    private static MivorioActivity.ActivityHelper activityHelper = new MivorioActivity.ActivityHelper();

    /**
     * Used to refresh the status a while after a cached file was deleted
     */
    private final Handler handler = new Handler();

    /**
     * Gates the download entries in both the context menu and the options menu.
     */
    private static boolean downloadEnabled = true;

    /**
     * Used to blink the time display while playback is paused
     */
    private BlinkTimer blinkTimer;

    /**
     * Whether the next blink step shows the time display
     */
    private boolean blinkOn;

    /**
     * The blink timer's task toggles the current-time view: a run with blinkOn true shows it, the
     * next run hides it, and so on. The null check is needed because the view is looked up lazily
     * and may not be found yet.
     */
    public Podcast_1607889797_da230e6608_Episode() {
        super();
        blinkTimer = new BlinkTimer(new Runnable() {
            @Override
            public void run() {
                if (currentTimeView != null) {
                    currentTimeView.setVisibility(blinkOn ? View.VISIBLE : View.INVISIBLE);
                    blinkOn = !blinkOn;
                }
            }
        });
    }

    /**
     * Plays the shown track with the player type from the preferences rather than forcing
     * streaming.
     */
    private final class PlayClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View ignored) {

            playEpisode(playerType);
            String title = getActivityTitleForAnalytics();
        }
    }

    /**
     * Both listeners are kept in fields so that updatePlayButtons can swap the buttons area's
     * click handler between play and pause.
     */
    private PlayClickListener playClickListener = new PlayClickListener();

    /**
     * Pauses only when the service is on this track; pausePlayback ignores the click otherwise.
     */
    private final class PauseClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View ignored) {
            pausePlayback();
        }
    }

    private PauseClickListener pauseClickListener = new PauseClickListener();

    @Override
    protected void setContentView() {
        // Called by the base activity to install this screen's layout.
        setContentView(R.layout.audio_episode_main);
    }

    /**
     * True when the service holds the same playlist, whichever of its tracks is current.
     */
    private boolean isPlaylistActive() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Also requires the service's current index to equal trackIndex; it does not check that sound
     * is playing, so a paused or stopped service on this track also counts.
     */
    private boolean isCurrentPlaying() {
        return audioService != null && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist())
                && audioService.currentIndex == trackIndex;
    }

    /**
     * Uses only the playlist's own current index, with no service involved.
     */
    private boolean isCurrentTrack() {
        return playlist != null && playlist.getCurrentIndex() == trackIndex;
    }

    /**
     * Returns the uri of the shown item, or "" when there is no playlist or no item at trackIndex;
     * broadcast receivers compare incoming uris against this value.
     */
    private String getCurrentFile() {
        if (playlist != null) {
            final AudioItem audioItem = playlist.getItem(trackIndex);
            if (audioItem != null) {
                return audioItem.uri;
            }
        }
        return "";
    }

    /**
     * With no cache service nothing can be downloaded; otherwise any state except queued,
     * downloading, downloaded or playing allows it, including NONE.
     */
    private boolean canDownload(String path) {
        if (cacheService == null) {
            return false;
        }

        CacheState state = cacheService.getState(path);
        return !(state == CacheState.QUEUED
                || state == CacheState.DOWNLOADING
                || state == CacheState.DOWNLOADED
                || state == CacheState.PLAYING);
    }

    /**
     * A null or empty file never matches, even when getCurrentFile returns "".
     */
    private boolean isCurrentFile(String file) {
        return file != null && file.length() > 0 && file.equals(getCurrentFile());
    }

    /**
     * Reports NONE while the cache service is not bound, so callers treat "unknown" like "not
     * cached".
     */
    private CacheState getCacheState(String path) {
        if (cacheService != null) {
            return cacheService.getState(path);
        } else {
            return CacheState.NONE;
        }
    }

    /**
     * True only for files waiting in the download queue or being fetched; this decides whether a
     * cancel entry is offered.
     */
    private boolean isQueuedOrDownloading(String path) {
        if (cacheService == null) {
            return false;
        }

        CacheState state = cacheService.getState(path);
        return (state == CacheState.QUEUED
            || state == CacheState.DOWNLOADING);
    }

    /**
     * An index the playlist has no item for is ignored and trackIndex stays unchanged. Otherwise
     * the header texts are filled, then the status, download bar, duration, saved position, menus
     * and playback view are brought in line with the new track.
     */
    private void openTrack(int index) {
        if (playlist == null) {
            return;
        }

        final AudioItem audioItem = playlist.getItem(index);
        if (audioItem == null) {
            return;
        }

        trackIndex = index;

        String title = audioItem.title;
        String description = audioItem.description;

        // A date that parses is shown relative to now in abbreviated form with minute resolution;
        // one that does not parse is shown as its raw text, and a missing date hides the row.
        String date = "";
        if (audioItem.date != null && audioItem.date.length() > 0) {
            Date pubDate = DateParser.parse(audioItem.date);
            Date now = new Date();
            if (pubDate != null) {
                date = DateUtils.getRelativeTimeSpanString(pubDate.getTime(),
                        now.getTime(),
                        DateUtils.MINUTE_IN_MILLIS,
                        DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
            } else {
                date = audioItem.date;
            }
        }

        TextView text;
        text = (TextView) findViewById(R.id.title_text);
        if (text != null) {
            text.setText(title);
        }

        text = (TextView) findViewById(R.id.track_text);
        // The count is one-based: trackIndex 0 in a playlist of 12 items gives the string built
        // from 1 and 12.
        if (trackIndex != -1 && playlist != null) {
            String track = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
            if (text != null) {
                text.setText(track);
                text.setVisibility(View.VISIBLE);
            }
        } else {
            if (text != null) {
                text.setVisibility(View.GONE);
            }
        }

        text = (TextView) findViewById(R.id.date_text);
        if (date != null && date.length() > 0) {
            if (text != null) {
                text.setText(date);
                text.setVisibility(View.VISIBLE);
            }
        } else {
            if (text != null) {
                text.setVisibility(View.GONE);
            }
        }

        text = (TextView) findViewById(R.id.description_text);
        if (text != null) {

            // Only a null description gets the placeholder; an empty string is shown as it is.
            if (description == null) {
                description = getString(R.string.no_description);
            }

            text.setText(description);
        }

        final TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
        final View artistLine = findViewById(R.id.artist_line);
        final TextView artistTextView = (TextView) findViewById(R.id.artist_text);

        // A null artist counts as empty, and the heading, divider line and text are shown or
        // hidden together.
        final String artist = (audioItem.artist != null) ? audioItem.artist : "";
        if (artist.length() > 0) {
            if (artistHeading != null) {
                artistHeading.setVisibility(View.VISIBLE);
            }
            if (artistLine != null) {
                artistLine.setVisibility(View.VISIBLE);
            }
            if (artistTextView != null) {
                artistTextView.setText(artist);
                artistTextView.setVisibility(View.VISIBLE);
            }
        } else {
            if (artistHeading != null) {
                artistHeading.setVisibility(View.GONE);
            }
            if (artistLine != null) {
                artistLine.setVisibility(View.GONE);
            }
            if (artistTextView != null) {
                artistTextView.setVisibility(View.GONE);
            }
        }

        // The status comes from the cache state of the new file; the download bar stays visible
        // only if this file is still downloading, so switching tracks mid-download does not leave
        // another file's bar on screen.
        updateStatus(audioItem.uri);
        if (getCacheState(audioItem.uri) != CacheState.DOWNLOADING) {
            hideDownloadProgress();
        }

        // When the item has no positive duration, the total time and the bar's max keep their
        // previous values.
        if (audioItem.duration > 0) {
            setTotalTime(TimeFormatter.formatDuration(audioItem.duration));
            if (getSeekBar() != null) {
                // The bar counts milliseconds. For example, duration 1800 gives a max of
                // 1,800,000. The int product stays in range only up to 2,147,483 seconds. When the
                // service is ready, updateSeekBar replaces this max with getDuration.
                seekBar.setMax(audioItem.duration * 1000);
            }
        }
        // The saved position is applied after setMax, so a larger saved position is not cut down
        // by an older, smaller max.
        restoreProgress(audioItem.uri);

        // The menus and the play/pause state depend on the new trackIndex and are recomputed for
        // it.
        updateGotoItem();
        updateCacheMenuItems();
        syncPlaybackState();

        getActivityTitleForAnalytics();
        String ga_title = "Podcast (" + AppHelper.getActivityTitle(this, pageIndex) + ")";
    }

    /**
     * Does nothing without a playlist or a valid trackIndex. Otherwise it chooses one of five
     * paths: local or asset files, live streams, cached downloads, streaming by preference, or
     * queueing a download that then plays.
     */
    private void playEpisode(final PlayerType playerType) {
        if (playlist == null) {
            return;
        }

        if (!playlist.isValidIndex(trackIndex)) {
            return;
        }

        // A bound service receives this playlist and is activated before the play intent arrives,
        // so the track index in the intent refers to this playlist; without a bound service only
        // the intent is sent.
        if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setActive(true);
        }

        final AudioItem audioItem = playlist.getItem(trackIndex);
        if (audioItem == null) {
            return;
        }

        // Local and asset items need no cache; the saved position is written before starting, and
        // the status shows PLAYING straight away.
        if (audioItem.isLocal() || audioItem.isAsset()) {
            Intent start = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null,
                    getApplicationContext(), AudioService.class);
            start.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
            start.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
            // The start point comes from the bar and is also saved with setProgress, so the saved
            // position matches where playback starts.
            final int seekTo = getSeekProgress();
            start.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", seekTo);
            if (cacheService != null) {
                cacheService.setProgress(audioItem.uri, seekTo);
            }
            showStatus(CacheState.PLAYING);
            startAudioService(start);
        } else {
            if (audioItem.isLiveStream()) {
                // A live stream plays from its uri, with no start point and no cache lookup.
                Intent start = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null,
                        getApplicationContext(), AudioService.class);
                start.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
                start.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
                showStatus(CacheState.STREAMING);
                startAudioService(start);
            } else {
                // Items that are neither local, asset, live nor downloadable fall through without
                // any action.
                boolean playable = audioItem.isDownloadable();
                if (playable) {

                    if (cacheService != null) {
                        // A cached file plays from storage. The status shows STREAMING only when
                        // the service is already on this file and reports streaming; otherwise it
                        // shows PLAYING.
                        if (cacheService.isCached(audioItem.uri)) {
                            Intent start = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null,
                                    getApplicationContext(), AudioService.class);
                            start.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
                            start.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
                            final int seekTo = getSeekProgress();
                            start.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", seekTo);
                            cacheService.setProgress(audioItem.uri, seekTo);
                            CacheState status = CacheState.PLAYING;
                            if (audioService != null && isCurrentFile(audioService.getCurrentItem().uri)) {
                                if (audioService.isStreaming()) {
                                    status = CacheState.STREAMING;
                                }
                            }
                            showStatus(status);
                            startAudioService(start);
                        } else {
                            // With the STREAM preference, an uncached file plays from its uri.
                            // PLAYING is shown only when the service is already on this file and
                            // playing locally, and otherwise STREAMING.
                            if (playerType == PlayerType.STREAM) {
                                Intent start = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null,
                                        getApplicationContext(), AudioService.class);
                                start.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
                                start.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
                                final int seekTo = getSeekProgress();
                                start.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", seekTo);
                                cacheService.setProgress(audioItem.uri, seekTo);
                                CacheState status = CacheState.PLAYING;
                                if (audioService == null || !isCurrentFile(audioService.getCurrentItem().uri) || !audioService.isPlayingLocal()) {
                                    status = CacheState.STREAMING;
                                }
                                showStatus(status);
                                startAudioService(start);
                                return;
                            }

                            // Any other preference queues a download with the flag set to true,
                            // after storing the current bar position so playback can resume there.
                            // A refused queue or missing external storage is reported in a toast.
                            if (canDownload(audioItem.uri)) {
                                final String fromUri = audioItem.uri;

                                if (fromUri != null && fromUri.length() > 0) {
                                    if (StorageUtils.isExternalStorageAvailable()) {
                                        cacheService.setProgress(audioItem.uri, getSeekProgress());
                                        if (!cacheService.queueDownload(fromUri, true)) {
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
    }

    /**
     * Reads the service state directly, for use after openTrack and other changes this screen
     * makes itself. It mirrors onPlaybackStateChanged but first checks that the service is on this
     * track; otherwise it shows the idle buttons and stops blinking.
     */
    private void syncPlaybackState() {
        if (audioService == null) {
            return;
        }
        // Another track or playlist in the service leaves this screen idle, as a state broadcast
        // for it does.
        if (!isCurrentPlaying()) {
            updatePlayButtons(false);
            stopBlink();
            return;
        }

        updatePlayButtons(audioService.isPlaying());

        String file;
        CacheState shownState;

        // While playing, the cache state of the file wins over PLAYING unless it is NONE; for
        // example, a file whose cache state is DOWNLOADED shows that label.
        final PlaybackState state = audioService.getState();
        if (state == PlaybackState.Playing) {
            updateSeekBar();
            stopBlink();
            file = getCurrentFile();
            shownState = CacheState.PLAYING;
            shownState = resolveState(file, shownState);
            showStatus(shownState);
        } else if (state == PlaybackState.Paused) {
            startBlink();
            shownState = CacheState.PAUSED;
            showStatus(shownState);
        } else if (state == PlaybackState.Stopped) {
            resetProgress();
            stopBlink();
            file = getCurrentFile();
            shownState = CacheState.STOPPED;
            shownState = resolveState(file, shownState);
            showStatus(shownState);
        } else if (state == PlaybackState.Preparing) {
            stopBlink();
            // Show "buffering" only if we have something to play
            if (playlist == null) {
                return;
            }

            final AudioItem audioItem = playlist.getItem(trackIndex);
            if (audioItem == null) {
                return;
            }

            if (audioItem.isDownloadable()) {
                if (cacheService == null || !cacheService.isCached(audioItem.uri)) {
                    showStatusText(getString(R.string.buffering));
                }
            }
        }
    }

    /**
     * Called by the state receiver only after it has matched the broadcast to the shown item, so
     * unlike syncPlaybackState it does not check the service again.
     */
    private void onPlaybackStateChanged(PlaybackState state) {
        updatePlayButtons(state == PlaybackState.Playing);

        String file;
        CacheState shownState;

        if (state == PlaybackState.Playing) {
            updateSeekBar();
            stopBlink();
            file = getCurrentFile();
            shownState = resolveState(file, CacheState.PLAYING);
        } else if (state == PlaybackState.Paused) {
            startBlink();
            shownState = CacheState.PAUSED;
        } else if (state == PlaybackState.Stopped) {
            resetProgress();
            stopBlink();
            file = getCurrentFile();
            shownState = resolveState(file, CacheState.STOPPED);
        } else {
            if (state == PlaybackState.Preparing) {
                stopBlink();
                if (playlist != null) {
                    final AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null && audioItem.isDownloadable()
                            && (cacheService == null || !cacheService.isCached(audioItem.uri))) {
                        showStatusText(getString(R.string.buffering));
                    }
                }
            }
            return;
        }
        showStatus(shownState);
    }

    /**
     * Prefers the cache service's state for the file and returns the fallback only when that state
     * is NONE or the service is not bound: a file in state DOWNLOADED shown as PLAYING gives
     * DOWNLOADED, while a file in state NONE gives PLAYING.
     */
    private CacheState resolveState(String file, CacheState fallback) {
        CacheState state = CacheState.NONE;
        if (null != cacheService) {
            state = cacheService.getState(file);
        }
        if(state != CacheState.NONE) {
            return state;
        }
        return fallback;
    }

    /**
     * Stores state for file and, when a position is available, the position too. The position is
     * -1 when the audio service is not on the shown track, and then only the state is written.
     */
    private void saveProgress(String file, CacheState state) {
        // Nothing is written unless the file, the cache service and the playlist are all present.
        if (file != null && cacheService != null && playlist != null) {
            int position;
            if (isCurrentPlaying()) {
                position = audioService.getPosition();
            } else {
                position = -1;
            }
            if (position != -1) {
                cacheService.setProgressAndState(file, position, state);
                return;
            }
            cacheService.setState(file, state);
        }
    }

    /**
     * Missing views are looked up first. When both are found, exactly one of play and pause is
     * visible, and a click on the surrounding buttons area does the same as the visible button.
     */
    private void updatePlayButtons(boolean isPlaying) {
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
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
     * Acts only when the service holds this playlist and is on this track; the cache state is set
     * to PAUSED before the PAUSE intent is sent, and in every other case nothing happens.
     */
    private void pausePlayback() {
        if (audioService == null || playlist == null) {
            return;
        }

        final boolean isPlaylistActive = playlist.isSamePlaylist(audioService.getPlaylist());
        final boolean isCurrentPlaying = isPlaylistActive && audioService.currentIndex == trackIndex;

        if (isCurrentPlaying) {
            if (cacheService != null) {
                cacheService.setState(getCurrentFile(), CacheState.PAUSED);
            }
            Intent pause = new Intent("com.mivorio.dev22397.app142262.audio.action.PAUSE", null,
                    getApplicationContext(), AudioService.class);
            startService(pause);
        }
    }

    /**
     * Looks up the seek bar again on each call. When the service is prepared and on this track,
     * max and position come from the player; otherwise the position is the one saved in the cache.
     * It also installs the drag listener and sets the buttons.
     */
    private void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar == null) {
            return;
        }
        if (audioService == null) {
            return;
        }

        final boolean isPlaylistActive = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
        final boolean isCurrentPlaying = isPlaylistActive && audioService.currentIndex == trackIndex;

        if (audioService.isPrepared() && isCurrentPlaying) {
            int duration = audioService.getDuration();
            seekBar.setMax(duration);
            int position = audioService.getPosition();
            // A position of zero or less shows "0:00", so the display never shows a negative time.
            if (position > 0) {
                seekBar.setProgress(position);
                setCurrentTime(TimeFormatter.format(position));
            } else {
                seekBar.setProgress(0);
                setCurrentTime("0:00");
            }
            duration = audioService.getDuration();
            if (duration > 0) {
                setTotalTime(TimeFormatter.format(duration));
            } else {
                setTotalTime("0:00");
            }

            // The one-second updater is started only while playing; it keeps rescheduling itself
            // for as long as playback continues.
            if (audioService.isPlaying()) {
                seekBar.postDelayed(progressUpdater, 1000);
            }
        } else {
            // Not on this track, so the bar shows the position saved for this file, or zero when
            // none is saved or the cache service is missing.
            final AudioItem audioItem = playlist != null ? playlist.getItem(trackIndex) : null;
            if (cacheService != null && audioItem != null) {
                int progress = cacheService.getProgress(audioItem.uri);
                if (progress > 0) {
                    seekBar.setProgress(progress);
                    setCurrentTime(TimeFormatter.format(progress));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
            } else {
                seekBar.setProgress(0);
            }
        }

        // Only user drags count. The service seeks only if it is on this track, but the time text
        // and saved progress follow any drag made while the service is bound, so a later play
        // starts from the dragged point.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                if (fromUser) {
                    if (audioService != null) {
                        final boolean isPlaylistActive = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
                        final boolean isCurrentPlaying = isPlaylistActive && audioService.currentIndex == trackIndex;

                        if (isCurrentPlaying) {
                            audioService.seekTo(progress);
                        }
                        setCurrentTime(TimeFormatter.format(progress));
                        if (cacheService != null) {
                            cacheService.setProgress(getCurrentFile(), progress);
                        }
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

        // Pause is shown only when the service plays this very track.
        updatePlayButtons(audioService.isPlaying() && isCurrentPlaying);
    }

    /**
     * Starts the service with the given intent. When not yet bound it also binds and marks the
     * bind as pending; when already bound, onServiceConnected will not run again, so the bar is
     * refreshed here.
     */
    private void startAudioService(Intent intent) {
        startService(intent);
        if (!audioBound) {
            audioStarting = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        } else {
            updateSeekBar();
        }
    }

    /**
     * Keeps the screen and the service's playlist in step once binding completes, and clears the
     * reference on disconnect.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName className, IBinder iservice) {

            // The binder holds a reference that may already be cleared; in that case audioBound
            // stays false and nothing else is done.
            ServiceBinder binder = (ServiceBinder) iservice;
            audioService = (AudioService)binder.serviceReference.get();
            if (audioService == null) {
                return;
            }

            audioBound = true;

            updateSeekBar();

            // Update playlist if it was not defined or audio service has another one
            if (playlist != null) {
                final Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    // Audio service has no playlist, just assign it
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                } else {
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        // Both playlists are the same
                        playlist = servicePlaylist;
                    } else if (servicePlaylist.state == PlaybackState.Preparing
                            || servicePlaylist.state == PlaybackState.Playing
                            || servicePlaylist.state == PlaybackState.Paused) {
                        // Service has an active playlist - just leave it as it is
                    } else {
                        // Service has playlist which is stopped - replace it with ours
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                }

                // The menu is rebuilt because the "go to current track" entry depends on the
                // service's playlist.
                supportInvalidateOptionsMenu();

                // If this is the current track and it is paused - blink the time display
                final boolean isCurrentTrack = playlist.getCurrentIndex() == trackIndex;
                if (audioService != null && isCurrentTrack && audioService.state == PlaybackState.Paused) {
                    final AudioItem currentAudioItem = playlist.getCurrentItem();
                    if (currentAudioItem != null) {
                        final boolean isCurrentItemPlaying = currentAudioItem.isSameAs(audioService.getCurrentItem());
                        if (isCurrentItemPlaying) {
                            startBlink();
                        }
                    }
                }
            } else {
                // Get playlist from audio service
                final Playlist servicePlaylist = audioService.getPlaylist();
                // Without its own playlist, the screen adopts the service's playlist only if it is
                // non-empty, was set with player type 2, and names this activity's class exactly
                // or by fragment; it then opens the service's current track.
                if (servicePlaylist != null && servicePlaylist.size() > 0
                        && audioService.getPlayerType() == 2) {
                    final String serviceClassName = servicePlaylist.className;
                    final String activityClassName = Podcast_1607889797_da230e6608_Episode.this
                            .getClass().getName();

                    boolean isSame = false;
                    if (activityClassName.equals(serviceClassName)
                            || activityClassName.contains(servicePlaylist.classNameFragment)) {
                        isSame = true;
                    }

                    if (isSame) {
                        playlist = servicePlaylist;
                        openTrack(playlist.getCurrentIndex());
                    }
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Both fields are cleared so every later use sees the service as unbound.
            audioBound = false;
            audioService = null;
        }
    };

    /**
     * Once the cache service is bound, its cache names are set, then the shown file's status and
     * saved position are applied and the menu items updated.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder iservice) {
            ServiceBinder binder = (ServiceBinder) iservice;
            cacheService = (AudioCacheService)binder.serviceReference.get();
            cacheBound = true;

            if (cacheService != null) {
                // These two names are also what the LOADED broadcast is matched against in
                // AudioCacheServiceReceiver.
                cacheService.setCurrentFile("audio_cache.dat");
                cacheService.preload("Podcast_1607889797_da230e6608_cache.dat");

                if (playlist != null) {
                    final AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        updateStatus(audioItem.uri);

                        // The following statement means that this playlist is playing
                        // on the same item as it needed to play
                        final boolean isCurrentFile =
                                audioService != null
                                && playlist.isSamePlaylist(audioService.getPlaylist())
                                && audioService.currentIndex == trackIndex;

                        // When the service is on this track, the seek bar follows the player
                        // instead, so the saved position is not applied over it.
                        if (!isCurrentFile) {
                            restoreProgress(audioItem.uri);
                        }
                    }

                    updateCacheMenuItems();
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            cacheService = null;
        }
    };

    /**
     * Refreshes the bar and time from the player once per second while playing. A paused service
     * gets one refresh without rescheduling, and the loop ends when onStop clears seekBar or the
     * service is unbound.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (seekBar == null) {
                return;
            }

            if (audioService == null) {
                return;
            }

            if (audioService.isPlaying() || audioService.isPaused()) {
                final boolean isCurrentFile = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
                    && audioService.currentIndex == trackIndex;

                // The bar moves only for this track, but rescheduling depends on the service
                // playing anything, so the loop keeps running while another track plays.
                if (isCurrentFile) {
                    int pos = audioService.getPosition();
                    if (pos > 0) {
                        seekBar.setProgress(pos);
                        setCurrentTime(TimeFormatter.format(pos));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                if (audioService.isPlaying()) {
                    // Re-run after some delay
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
        }
    };

    /**
     * Handles the audio service's local broadcasts: state, position, track and error changes.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED".equals(action)) {
                final String serviceState = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.STATE");
                int servicePlayerType = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 0);
                final AudioItem currentItem = (AudioItem)intent.getParcelableExtra("com.mivorio.dev22397.app142262.extra.CURRENT_ITEM");
                // The match requires player type 2, the playlist's current index equal to
                // trackIndex and the broadcast item equal to the playlist's current item; it uses
                // the playlist's index, not the service's.
                final boolean isCurrentFile = servicePlayerType == 2 && playlist != null && currentItem != null
                        && playlist.getCurrentIndex() == trackIndex
                        && currentItem.isSameAs(playlist.getCurrentItem());
                if (isCurrentFile) {
                    onPlaybackStateChanged(PlaybackState.valueOf(serviceState));
                    if (PlaybackState.valueOf(serviceState) == PlaybackState.Playing) {
                        // When playback starts, the "go to current track" entry is recomputed.
                        updateGotoItem();
                    }
                } else {
                    // A state for another player type or track puts this screen back to idle: bar
                    // at zero, play button shown, no blinking.
                    resetProgress();
                    updatePlayButtons(false);
                    stopBlink();
                }
            } else if ("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED".equals(action)) {
                // Only positions for the shown file are applied; each one is also saved to the
                // cache so the position is restored on return.
                String file = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILE");
                if (isCurrentFile(file)) {
                    int progress = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.SEEK_POSITION", 0);
                    if (getSeekBar() != null) {
                        seekBar.setProgress(progress);
                        setCurrentTime(TimeFormatter.format(progress));
                    }

                    if (cacheService != null) {
                        cacheService.setProgress(file, progress);
                    }
                }
            } else if ("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Now-playing text is not shown on this screen
            } else if ("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED".equals(action)) {
                // Follows the service to its new track only when it plays this screen's playlist,
                // and skips the reload when the track is already shown.
                int track = intent.getIntExtra(
                        "com.mivorio.dev22397.app142262.extra.TRACK_INDEX", -1);
                if (track != trackIndex && isPlaylistActive()) {
                    openTrack(track);
                }
            } else if ("com.mivorio.dev22397.app142262.broadcast.ERROR".equals(action)) {
                // Errors are shown only while the audio service is bound.
                if (audioService != null) {
                    showStatus(CacheState.ERROR);
                }
            }
        }
    }

    /**
     * Handles the cache service's broadcasts. Each branch acts only for the shown file, except
     * LOADED, which is matched by cache name.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED".equals(action)) {
                final String cacheName = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILENAME");
                // A load of either of the two caches set on the service makes cached states known,
                // so the menu entries are recomputed.
                if (cacheName != null
                        && (cacheName.equals("audio_cache.dat")
                        || cacheName.equals("Podcast_1607889797_da230e6608_cache.dat"))) {
                        updateCacheMenuItems();
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                String url = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (url != null) {
                    if (url.length() > 0) {
                        if (url.equals(getCurrentFile())) {
                            updateCacheMenuItems();
                        }
                    }
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED".equals(action)
                    || "com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                // A finished download and an already-cached file are handled alike: the bar is
                // hidden, DOWNLOADED is shown, and the state is stored together with the player
                // position when the service is on this track.
                String url = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (url != null && url.length() > 0 && url.equals(getCurrentFile())) {
                    hideDownloadProgress();
                    updateCacheMenuItems();

                    showStatus(CacheState.DOWNLOADED);
                    saveProgress(url, CacheState.DOWNLOADED);
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED".equals(action)) {
                final String url = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");

                // Shows a "deleted" text at once and, 4500 ms later, replaces it with the playback
                // state, or with the cache state when nothing is playing or paused, before
                // refreshing the menu entries.
                if (url != null && url.length() > 0 && url.equals(getCurrentFile())) {
                    showStatusText(context.getString(R.string.status_deleted));
                    if (handler != null) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (audioService != null) {
                                    if (audioService.isPlaying()) {
                                        showStatus(CacheState.PLAYING);
                                    } else if (audioService.isPaused()) {
                                        showStatus(CacheState.PAUSED);
                                    } else {
                                        if (cacheService != null) {
                                            showStatus(cacheService.getState(getCurrentFile()));
                                        }
                                    }
                                } else {
                                    if (cacheService != null) {
                                        showStatus(cacheService.getState(getCurrentFile()));
                                    }
                                }
                                updateCacheMenuItems();
                            }
                        }, 4500);
                    }
                    Toast.makeText(Podcast_1607889797_da230e6608_Episode.this,
                            context.getString(R.string.downloaded_file_deleted),
                            Toast.LENGTH_LONG).show();
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED".equals(action)) {
                // A cancelled download shows CANCELLED and re-offers the download entries.
                String url = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (url != null && url.length() > 0 && url.equals(getCurrentFile())) {
                    showStatus(CacheState.CANCELLED);
                    updateCacheMenuItems();
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR".equals(action)) {
                String url = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                // A non-empty error message from the service is shown in the status line; without
                // one, the generic ERROR label is used.
                if (url != null && url.length() > 0 && url.equals(getCurrentFile())) {
                    final String error = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
                    if (error != null && error.length() > 0) {
                        showStatusText(context.getString(R.string.error_message, error));
                    } else {
                        showStatus(CacheState.ERROR);
                    }
                    updateCacheMenuItems();
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                // A status name that arrives is converted with valueOf and shown as given, without
                // the resolveState fallback.
                String file = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILE");
                if (file != null && file.length() > 0 && file.equals(getCurrentFile())) {
                    final String cs = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.STATUS");
                    if (cs != null) {
                        final CacheState cacheState = CacheState.valueOf(cs);
                        showStatus(cacheState);
                        updateCacheMenuItems();
                    }
                }
            }
        }
    }

    /**
     * Handles byte-level download progress, cancellation and errors for the shown file.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            final String ACTION_PROGRESS = "com.mivorio.dev22397.app142262.FileDownloader.broadcast.PROGRESS";
            final String ACTION_CANCELLED = "com.mivorio.dev22397.app142262.FileDownloader.broadcast.CANCELLED";
            final String ACTION_ERROR = "com.mivorio.dev22397.app142262.FileDownloader.broadcast.ERROR";

            if (ACTION_PROGRESS.equals(action)) {
                String url = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (url != null && url.length() > 0 && url.equals(getCurrentFile())) {
                    final long progress = intent.getLongExtra("com.mivorio.dev22397.app142262.extra.PROGRESS_BYTES", 0);
                    final long total = intent.getLongExtra("com.mivorio.dev22397.app142262.extra.TOTAL_BYTES", 0);
                    String progressText;
                    // With a known total, the text reads "x of y" and the download bar is updated;
                    // with a total of zero or less, only the byte count text is shown and the bar
                    // is left as it was.
                    if (total > 0) {
                        String format = context.getString(R.string.downloading_x_of_y_bytesize);
                        progressText = TimeFormatter.formatProgress(context, progress, total, format);
                        showStatusText(progressText);
                        // Both byte counts go through the same toProgressValue, so the bar's max and
                        // its progress use one unit.
                        int progressInt = TimeFormatter.toProgressValue(progress);
                        int totalInt = TimeFormatter.toProgressValue(total);
                        // showDownloadProgress hides the bar once progress reaches the total.
                        showDownloadProgress(progressInt, totalInt);
                    } else {
                        String format = context.getString(R.string.downloading_x_bytesize);
                        progressText = TimeFormatter.formatProgress(context, progress, format);
                        showStatusText(progressText);
                    }
                    updateCacheMenuItems();
                }
            } else if (ACTION_CANCELLED.equals(action)) {
                String url = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (url != null && url.length() > 0 && url.equals(getCurrentFile())) {
                    showStatus(CacheState.CANCELLED);
                    // Unlike the cache receiver's cancel branch, this one also hides the download
                    // bar.
                    hideDownloadProgress();
                    updateCacheMenuItems();
                }
            } else if (ACTION_ERROR.equals(action)) {
                String url = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (url != null && url.length() > 0 && url.equals(getCurrentFile())) {
                    final String error = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
                    if (error != null && error.length() > 0) {
                        showStatusText(context.getString(R.string.error_message, error));
                    } else {
                        showStatus(CacheState.ERROR);
                    }
                    hideDownloadProgress();
                    updateCacheMenuItems();
                }
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        // The screen's title string as reported to the base activity's analytics.
        return getString(R.string.Podcast_1607889797_da230e6608_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        // Fixed type label used by the base activity's analytics.
        return "Podcast Episode";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        // Return "false" means "I'm going to control title bar colors/fonts
        // in onToolbarSwatchReady()".
        return false;
    }

    @Override
    protected void onToolbarSwatchReady(int toolbarColor, int textColor) {
        // An opaque white swatch leaves both backgrounds unchanged; any other color is kept and
        // painted on the controls and header.
        if (toolbarColor != 0xffffffff) {
            this.toolbarColor = toolbarColor;
            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(this.toolbarColor);
            }

            LinearLayout header = (LinearLayout) findViewById(R.id.episode_header);
            if (header != null) {
                header.setBackgroundColor(this.toolbarColor);
            }
        }

        // The text color becomes the tint for icons and texts, and white is resolved from the
        // theme inside applyColors.
        this.applyColors(textColor);
    }

    @Override
    protected boolean isToolbarEnabled() {
        // Tells the base activity to set up a toolbar for this screen.
        return true;
    }

    /**
     * White asks for the toolbar theme's text color; if the theme attribute does not resolve,
     * themeColor keeps its previous value, such as the initial 0xdfffffff set on the field. Any
     * other color is used directly.
     */
    private void applyColors(int iconColor) {
        if (iconColor == 0xffffffff) {
            int toolbarTheme = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                iconColor = ThemeUtils.getTextColor(ThemeUtils.createThemedContext(this, toolbarTheme));
                themeColor = iconColor;
            }
        } else {
            themeColor = iconColor;
        }
        // Update non-menu element colors here.
        ImageView playButton = (ImageView) findViewById(R.id.play);
        if (playButton != null) {
            playButton.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseButton = (ImageView) findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        }
        TextView text = (TextView) findViewById(R.id.time_current);
        if (text != null) {
            text.setTextColor(themeColor);
        }
        text = (TextView) findViewById(R.id.status_text);
        if (text != null) {
            text.setTextColor(themeColor);
        }
        text = (TextView) findViewById(R.id.time_total);
        if (text != null) {
            text.setTextColor(themeColor);
        }
        TextView trackText = (TextView) findViewById(R.id.track_text);
        if (trackText != null) {
            trackText.setTextColor(themeColor);
        }
        TextView dateText = (TextView) findViewById(R.id.date_text);
        if (dateText != null) {
            dateText.setTextColor(themeColor);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed before onStart, which registers the receivers on it.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Podcast_1607889797_da230e6608_activity_title);

        // The stub is replaced by the episode controls layout, and the stub is hidden when
        // inflation returns nothing.
        final ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
        if (musicControls != null) {
            musicControls.setLayoutResource(R.layout.episode_controls);
            // An inflated id of -1 is View.NO_ID, so the inflated root keeps the id from its own
            // layout.
            musicControls.setInflatedId(-1);
            if (musicControls.inflate() == null) {
                musicControls.setVisibility(View.GONE);
            }
        }

        // Play and pause get their click listeners here, and long presses on them and on the
        // buttons area open the context menu.
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            registerForContextMenu(playButton);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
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

        // The page index is looked up only when it has not been set yet.
        if (pageIndex == -1) {
            pageIndex = AppHelper.getActivityIndex(this, "com.mivorio.dev22397.app142262.Podcast_1607889797_da230e6608");
        }

        // The restored track index is also reopened by onStart once the playlist has been fetched
        // there.
        if (savedInstanceState != null) {
            trackIndex = savedInstanceState.getInt("Track");
            if (playlist != null && trackIndex != -1) {
                openTrack(trackIndex);
            }
        }

        if (playlist != null && trackIndex == -1) {
            final Intent intent = this.getIntent();
            if (intent != null) {
                int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast_1607889797_da230e6608_PlaylistManager.getCurrentPlaylist();
                openTrack(trackIndex);
            }
        }

        findViewById(R.id.contentAdLayout);
        AdManager.loadAd();

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // White here makes the first tint come from the toolbar theme.
        applyColors(0xffffffff);
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Class names of the screens that can act as this one's parent.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        return activityHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isDetailActivity() {
        // Marks this activity as a detail screen for the base activity.
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * Builds the long-press menu from the cache and playback state. Downloadable uncached items
     * get download, cancel, stream, pause and stop entries, and other items get play, pause and
     * stop; rewind and delete are added for both. Nothing is added without a cache service and a
     * playlist.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menu == null) {
            return;
        }

        menu.setHeaderTitle(R.string.audio_context_menu_title);

        if (cacheService != null && playlist != null) {
            final AudioItem audioItem = playlist.getItem(trackIndex);
            if (audioItem != null && audioItem.isDownloadable() && !cacheService.isCached(getCurrentFile())) {
                if (downloadEnabled && canDownload(getCurrentFile())) {
                    addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                    addMenuItem(menu, 12, R.string.audio_context_menu_download);
                }
                if (isQueuedOrDownloading(getCurrentFile())) {
                    addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
                }
                CacheState cacheState;
                String file = getCurrentFile();
                boolean canStream = false;
                if (cacheService != null) {
                    cacheState = cacheService.getState(file);
                    // Streaming is offered unless the file is already streaming, downloading,
                    // downloaded, playing or paused.
                    canStream = (cacheState != CacheState.STREAMING
                            && cacheState != CacheState.DOWNLOADING
                            && cacheState != CacheState.DOWNLOADED
                            && cacheState != CacheState.PLAYING
                            && cacheState != CacheState.PAUSED);
                }
                if (canStream) {
                    addMenuItem(menu, 14, R.string.audio_context_menu_stream);
                }
                if (isCurrentPlaying() && audioService.isPlaying()) {
                    addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                }
                if (isCurrentPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
                    addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                }
            } else {
                if (audioService == null) {
                    if (!isCurrentPlaying() || !audioService.isPlaying()) {
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);
                    }
                } else {
                    if (!isCurrentPlaying() || !audioService.isPlaying()) {
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);
                    }
                    if (isCurrentPlaying() && audioService.isPlaying()) {
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                    }
                    if (isCurrentPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                    }
                }
            }

            // Rewind appears only when the bar is past zero, and delete only for a cached file.
            if (seekBar != null && seekBar.getProgress() > 0) {
                addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
            }

            if (cacheService.isCached(getCurrentFile())) {
                addMenuItem(menu, 19, R.string.audio_context_menu_delete);
            }
        }
    }

    /**
     * Adds the entry only when no entry with that id exists, so repeated calls for the same menu
     * do not create duplicates.
     */
    private static void addMenuItem(ContextMenu menu, int menuId, int titleId) {
        MenuItem mi = menu.findItem(menuId);
        if (mi == null) {
            menu.add(Menu.NONE, menuId, Menu.NONE, titleId);
        }
    }

    /**
     * Entry ids: 11 download and play, 12 download, 13 cancel download, 14 stream, 15 play, 16
     * pause, 17 stop, 18 rewind, 19 delete.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case 15:
                playEpisode(playerType);
                String title = getActivityTitleForAnalytics();
                return true;

            case 14:
                // The stream entry forces STREAM for this click whatever the preference is.
                playEpisode(PlayerType.STREAM);
                title = getActivityTitleForAnalytics();
                return true;

            case 18:
                // Rewind needs the same playlist in the service. The player seeks only if it is on
                // this track, while the saved progress and the bar are reset either way.
                if (isPlaylistActive()) {
                    if (isCurrentPlaying()) {
                        audioService.seekTo(0);
                    }
                    if (cacheService != null) {
                        cacheService.setProgress(getCurrentFile(), 0);
                    }
                    if (getSeekBar() != null) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                return true;

            case 16:
                if (isCurrentPlaying()) {
                    pausePlayback();
                }
                return true;

            case 17:
                // Stop is sent whenever the service holds this playlist, even if it is on another
                // of its tracks.
                if (isPlaylistActive()) {
                    Intent stop = new Intent("com.mivorio.dev22397.app142262.audio.action.STOP", null,
                            getApplicationContext(), AudioService.class);
                    startService(stop);
                }
                return true;

            case 11:{
                if (playlist == null) {
                    return true;
                }

                final AudioItem audioItem = playlist.getItem(trackIndex);
                if (audioItem == null) {
                    return true;
                }

                // Every download-and-play request takes a new id from RequestCodes for its play
                // intent.
                final int notificationId = RequestCodes.next();

                // A PendingIntent that matches an existing one by request code would replace it,
                // so a fresh code keeps earlier download-and-play intents apart.
                final PendingIntent playIntent = Podcast_1607889797_da230e6608.buildPlayPendingIntent(Podcast_1607889797_da230e6608_Episode.this, playlist, trackIndex, audioItem.title, notificationId);

                if (cacheService != null) {
                    // A bound cache service queues the download directly with the play intent;
                    // otherwise a DOWNLOAD intent carrying the same uri, autoplay flag and play
                    // intent is sent to it.
                    cacheService.queueDownloadWithOptions(getCurrentFile(), false, true, playIntent);
                } else {
                    final Intent download = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null,
                            getApplicationContext(), AudioCacheService.class);
                    download.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFile());
                    download.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", true);
                    download.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY_INTENT", playIntent);
                    startService(download);
                }
                getActivityTitleForAnalytics();
            }
            return true;

            case 12:{
                if (cacheService != null) {
                    // Download only, without autoplay; the intent route is used while the cache
                    // service is not bound.
                    cacheService.queueDownload(getCurrentFile(), false);
                } else {
                    final Intent download = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null,
                            getApplicationContext(), AudioCacheService.class);
                    download.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFile());
                    download.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);
                    startService(download);
                }
            }
            return true;

            case 13:{
                if (cacheService != null) {
                    // Cancel has no intent route and does nothing while the cache service is not
                    // bound.
                    cacheService.cancelDownload(getCurrentFile());
                }
            }
            return true;

            case 19:{
                if (cacheService != null) {
                    // Delete goes through the bound service, or through a DELETE intent when it is
                    // not bound; the DELETED broadcast then updates the screen.
                    cacheService.deleteCache(getCurrentFile());
                } else {
                    final Intent intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DELETE", null,
                            getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFile());
                    startService(intent);
                }
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Keeps the four items whose visibility changes later, so updateGotoItem and
        // updateCacheMenuItems can set them without waiting for a menu rebuild.
        MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        gotoItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        // With showShare, the share item stays visible in the toolbar with its own icon; otherwise
        // it is removed from the menu.
        if (showShare) {
            final MenuItem shareItem = menu.findItem(R.id.share);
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

        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // "Go to current track" shows only when the service holds this playlist and the playlist's
        // current index is a track other than the shown one.
        if (gotoItem != null) {

            boolean nextVisible;
            if (playlist != null && audioService != null) {
                final boolean isPlaylistActive = playlist.isSamePlaylist(audioService.getPlaylist());
                final int current = playlist.getCurrentIndex();
                nextVisible = isPlaylistActive && current != -1 && current != trackIndex;
            } else {
                nextVisible = false;
            }

            gotoItem.setVisible(nextVisible);
        }

        // Same visibility rules as updateCacheMenuItems, applied directly on each menu
        // preparation; all three entries are hidden when downloads are off or the cache service or
        // playlist is missing.
        if (downloadEnabled && cacheService != null && playlist != null) {
            final String currentFile = getCurrentFile();
            final AudioItem audioItem = playlist.getItem(trackIndex);
            final boolean isNeedDownload = audioItem != null && audioItem.isDownloadable()
                    && !cacheService.isCached(currentFile);
            if (downloadItem != null) {
                downloadItem.setVisible(isNeedDownload && canDownload(currentFile));
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(isNeedDownload && isQueuedOrDownloading(currentFile));
            }
            if (deleteItem != null) {
                deleteItem.setVisible(audioItem != null && audioItem.isDownloadable() && cacheService.isCached(currentFile));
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
        switch (item.getItemId()) {

            case R.id.rewind:
                // Same behaviour as the rewind entry of the context menu.
                if (isPlaylistActive()) {
                    if (isCurrentPlaying()) {
                        audioService.seekTo(0);
                    }
                    if (cacheService != null) {
                        cacheService.setProgress(getCurrentFile(), 0);
                    }
                    if (getSeekBar() != null) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                return true;

            case R.id.stop:
                if (isPlaylistActive()) {
                    Intent stop = new Intent("com.mivorio.dev22397.app142262.audio.action.STOP", null,
                            getApplicationContext(), AudioService.class);
                    startService(stop);
                }
                return true;

            // Jumps to the playlist's current track, with a toast when there is no playlist or no
            // current index.
            case R.id.goto_current_track: {
                if (playlist == null) {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                } else {
                    int current = playlist.getCurrentIndex();
                    if (current != -1) {
                        openTrack(current);
                    } else {
                        Toast.makeText(this, R.string.no_current_track,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
            return true;

            // Same download-only request as context entry 12.
            case R.id.download: {
                if (cacheService != null) {
                    cacheService.queueDownload(getCurrentFile(), false);
                } else {
                    final Intent download = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null,
                            getApplicationContext(), AudioCacheService.class);
                    download.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFile());
                    download.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);
                    startService(download);
                }
            }
            return true;
            case R.id.cancel_download: {
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentFile());
                }
            }
            return true;

            case R.id.delete: {
                if (cacheService != null) {
                    cacheService.deleteCache(getCurrentFile());
                } else {
                    final Intent intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DELETE", null,
                            getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFile());
                    startService(intent);
                }
            }
            return true;

            // Builds share text of the form "title (artist, album, date) uri". For example, title
            // "T", artist "A", no album and a date that parses give "T (A, " plus the formatted
            // date, then ") " and the uri; the result is placed into the listening_to string.
            case R.id.share:
                String text = "";
                String title = getTitle().toString();
                if (playlist != null) {
                    final AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        title = audioItem.title;
                        String artist = audioItem.artist;
                        String album = audioItem.album;
                        String date = audioItem.date;

                        boolean hasArtist = (artist != null && artist.length() > 0);
                        boolean hasAlbum = (album != null && album.length() > 0);
                        boolean hasDate = (date != null && date.length() > 0);
                        if (hasArtist || hasAlbum || hasDate) {
                            title += " (";
                            if (hasArtist) {
                                title += artist;
                                if (hasAlbum) {
                                    title += ", " + album;
                                }
                                if (hasDate) {
                                    Date d = DateParser.parse(date);
                                    if (d != null) {
                                        title += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (hasAlbum) {
                                title += album;
                                if (hasDate) {
                                    Date d = DateParser.parse(date);
                                    if (d != null) {
                                        title += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (hasDate) {
                                Date d = DateParser.parse(date);
                                if (d != null) {
                                    title += DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            }
                            title += ")";
                        }
                        // The uri is appended, and the combined text becomes the title passed to
                        // the format string.
                        text = title + " " + audioItem.uri;
                        title = text;
                    }
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);

                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, title));
                startActivity(shareIntent);

                return true;

            case R.id.preferences:
                // Opens the podcast preferences, whose player type onStart reads again on return.
                Intent i = new Intent(this, PodcastPreferences.class);
                startActivity(i);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the track index is saved; the playlist is fetched again from the playlist manager
        // in onStart.
        outState.putInt("Track", trackIndex);
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (intent != null) {
            setIntent(intent);
            Playlist oldList = playlist;
            playlist = Podcast_1607889797_da230e6608_PlaylistManager.getCurrentPlaylist();
            if (playlist == null) {
                playlist = oldList;
            }
            int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            if (trackIndex != -1) {
                openTrack(trackIndex);
            }
        }
    }

    @Override
    public void onStart() {
        // Fetches the playlist if needed, reopens the track, reads the player type, binds both
        // services and registers the receivers; onStop undoes the binding and receiver steps.
        super.onStart();

        if (playlist == null) {
            playlist = Podcast_1607889797_da230e6608_PlaylistManager.getCurrentPlaylist();
        }

        if (this.playlist != null) {
            int trackIndex;
            // A known trackIndex is reopened on every start, which refreshes the screen after
            // returning; otherwise the launching intent's TRACK_INDEX is used.
            if (this.trackIndex != -1) {
                trackIndex = this.trackIndex;
                openTrack(trackIndex);
            } else {
                // Otherwise, try to figure out what to play from
                // the intent that launched us.
                Intent intent = getIntent();
                if (intent != null) {
                    trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                    if (trackIndex != -1) {
                        openTrack(trackIndex);
                    }
                }
            }
        }

        // Read on each start, so a change made in the preferences screen applies to the next play.
        playerType = PodcastPreferences.getPlayerType(this);

        // The audio service is only bound here, with the START action; BIND_AUTO_CREATE creates it
        // if needed, and startService runs later through startAudioService on play.
        if (!audioBound && !audioStarting) {
            audioStarting = true;
            Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.START", null,
                    getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // The cache service is both started and bound, so it keeps running after this screen
        // unbinds in onStop.
        if (!cacheBound && !cacheStarting) {
            cacheStarting = true;
            Intent intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.START", null,
                    getApplicationContext(), AudioCacheService.class);
            startService(intent);
            bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else {
            // When already bound, the cache names are applied again, as cacheConnection does on a
            // fresh bind.
            if (cacheBound) {
                if (cacheService != null) {
                    cacheService.setCurrentFile("audio_cache.dat");
                    cacheService.preload("Podcast_1607889797_da230e6608_cache.dat");
                }
            }
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142262.broadcast.ERROR");
            // Each filter adds the default category as well as its actions.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (fileDownloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev22397.app142262.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev22397.app142262.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev22397.app142262.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            fileDownloaderReceiver = new FileDownloaderReceiver();
            if (fileDownloaderReceiver != null) {
                broadcastManager.registerReceiver(fileDownloaderReceiver, filter);
            }
        }

        if (cacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADING");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null) {
                broadcastManager.registerReceiver(cacheReceiver, filter);
            }
        }

        // Binding completes later, so here the bar is only looked up unless the service is already
        // bound; the full refresh comes from onServiceConnected.
        updateSeekBar();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Undoes onStart in reverse order of need: the cache is saved while cacheService is still set,
     * then both services are unbound and the receivers removed.
     */
    @Override
    public void onStop() {
        super.onStop();

        AudioCacheService.requestSave(this, cacheService);

        // A bind that is still pending is unbound too, and both flags are cleared so the next
        // onStart binds again.
        if (audioBound || audioStarting) {
            unbindService(audioConnection);

            audioBound = false;
            audioStarting = false;
            audioService = null;
        }
        if (cacheBound || cacheStarting) {
            unbindService(cacheConnection);

            cacheBound = false;
            cacheStarting = false;
            cacheService = null;
        }

        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);

            audioServiceReceiver = null;
        }
        if (fileDownloaderReceiver != null) {
            broadcastManager.unregisterReceiver(fileDownloaderReceiver);

            fileDownloaderReceiver = null;
        }
        if (cacheReceiver != null) {
            broadcastManager.unregisterReceiver(cacheReceiver);

            cacheReceiver = null;
        }
        // Clearing seekBar also ends the progress updater loop, and both views are looked up again
        // after the next start.
        statusView = null;
        seekBar = null;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Repeats the ad loading done in onCreate when the base activity asks for a delayed load.
        findViewById(R.id.contentAdLayout);
        AdManager.loadAd();
    }

    @Override
    public void onDestroy() {
        // The timer is stopped before destruction so it does not keep toggling a view of a
        // destroyed screen.
        if (blinkTimer != null) {
            blinkTimer.stop();
        }
        super.onDestroy();
    }

    /**
     * Looks up the time view on first use; the text is dropped if the layout has no such view.
     */
    private void setCurrentTime(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * Same lazy lookup as setCurrentTime, for the total duration text.
     */
    private void setTotalTime(String time) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    /**
     * Moves the bar to zero and shows "0:00" without touching the saved progress in the cache.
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

    private void startBlink() {
        if (blinkTimer != null) {
            blinkTimer.start();
        }
    }

    /**
     * Stops only once the time view has been found and then makes it visible, so stopping never
     * leaves the time hidden mid-blink.
     */
    private void stopBlink() {
        if (blinkTimer != null) {
            if (currentTimeView != null) {
                blinkTimer.stop();
                currentTimeView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * STOPPED and READY show a blank status line; every other state shows its label.
     */
    private void showStatus(CacheState state) {
        if (statusView == null) {
            statusView = (TextView) findViewById(R.id.status_text);
        }
        if (statusView != null) {
            if (state == CacheState.STOPPED || state == CacheState.READY) {
                statusView.setText("");
            } else {
                statusView.setText(state.getLabel(this));
            }
        }
    }

    private void showStatusText(String text) {
        if (statusView == null) {
            statusView = (TextView) findViewById(R.id.status_text);
        }
        if (statusView != null) {
            statusView.setText(text);
        }
    }

    /**
     * Sets max before progress and hides the bar when the download is complete: 50 of 100 keeps it
     * visible, 100 of 100 hides it.
     */
    private void showDownloadProgress(int progress, int total) {
        if (downloadProgress == null) {
            downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
        }
        if (downloadProgress != null) {
            downloadProgress.setMax(total);
            downloadProgress.setProgress(progress);
            downloadProgress.setVisibility(progress < total ? View.VISIBLE : View.GONE);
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

    /**
     * Leaves the status unchanged while the cache service is not bound.
     */
    private void updateStatus(String file) {
        if (cacheService != null) {
            CacheState cacheState = cacheService.getState(file);
            showStatus(cacheState);
        }
    }

    /**
     * Only a positive saved position is applied; a missing or zero position leaves the bar where
     * it was.
     */
    private void restoreProgress(String file) {
        if (cacheService != null) {
            int progress = cacheService.getProgress(file);
            if (progress > 0) {
                if (getSeekBar() != null) {
                    seekBar.setProgress(progress);
                    setCurrentTime(TimeFormatter.format(progress));
                }
            }
        }
    }

    /**
     * The menu is invalidated only when the visibility actually flips, which avoids a rebuild on
     * every track change.
     */
    private void updateGotoItem() {
        if (gotoItem != null) {
            boolean prevVisible = gotoItem.isVisible();
            boolean nextVisible = audioService != null && trackIndex != -1
                    && isPlaylistActive() && !isCurrentTrack();
            if (prevVisible != nextVisible) {
                gotoItem.setVisible(nextVisible);
                supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Recomputes the download, cancel and delete entries for the shown file, and invalidates the
     * menu only if one of them changed. Without a cache service or playlist, any visible entry is
     * hidden.
     */
    private void updateCacheMenuItems() {
        boolean invalidate = false;
        if (cacheService != null && playlist != null) {
            final String currentFile = getCurrentFile();
            final AudioItem audioItem = playlist.getItem(trackIndex);
            boolean isNeedDownload = audioItem != null && audioItem.isDownloadable() && !cacheService.isCached(currentFile);

            if (downloadItem != null) {
                boolean prevVisible = downloadItem.isVisible();
                boolean nextVisible = isNeedDownload && canDownload(currentFile);
                if (prevVisible != nextVisible) {
                    downloadItem.setVisible(nextVisible);
                    invalidate = true;
                }
            }

            if (cancelDownloadItem != null) {
                boolean prevVisible = cancelDownloadItem.isVisible();
                boolean nextVisible = isNeedDownload && isQueuedOrDownloading(currentFile);
                if (prevVisible != nextVisible) {
                    cancelDownloadItem.setVisible(nextVisible);
                    invalidate = true;
                }
            }

            if (deleteItem != null) {
                boolean prevVisible = deleteItem.isVisible();
                boolean nextVisible = audioItem != null && audioItem.isDownloadable() && cacheService.isCached(currentFile);
                if (prevVisible != nextVisible) {
                    deleteItem.setVisible(nextVisible);
                    invalidate = true;
                }
            }
        } else {
            if (downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                invalidate = true;
            }
            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                invalidate = true;
            }
            if (deleteItem != null && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                invalidate = true;
            }
        }

        if (invalidate) {
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * Looks up the bar on first use and after onStop has cleared it; it may still return null when
     * the layout has no bar.
     */
    private SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    /**
     * The bar position in milliseconds, used as the start point for playback; 0 when there is no
     * bar.
     */
    private int getSeekProgress() {
        if (getSeekBar() != null) {
            return seekBar.getProgress();
        }
        return 0;
    }
}
