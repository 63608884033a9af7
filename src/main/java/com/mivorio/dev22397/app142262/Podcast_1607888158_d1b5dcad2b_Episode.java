/*
 * Shows one podcast track from a playlist and lets the user play, pause, stream, download, rewind,
 * share or delete its cached copy. onStart binds an audio playback service and a cache/download
 * service, and onStop releases both, so every method checks those references for null before using
 * them. Selecting a track goes through showTrack, which fills the views and then pulls in cache
 * state, saved progress and playback state; startPlayback chooses local, cached, streamed or
 * progressively downloaded playback. Three local broadcast receivers, registered in onStart and
 * unregistered in onStop, keep the status label, seek bar, controls and menus in step with the
 * services.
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
import android.text.TextUtils;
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

public class Podcast_1607888158_d1b5dcad2b_Episode extends MivorioActivity {
    /**
     * Bundle key under which onSaveInstanceState stores trackIndex and onCreate reads it back.
     */
    private static final String STATE_TRACK_INDEX = "Track";
    /**
     * Intent extra that onCreate, onStart and onNewIntent read to pick the track; a missing extra
     * reads as -1, meaning no track.
     */
    private static final String EXTRA_TRACK_INDEX = "TRACK_INDEX";
    /**
     * Looked up once in onCreate while it is still -1, then passed to AppHelper.getActivityTitle
     * each time showTrack runs.
     */
    int activityId = -1;

    /**
     * Static, so one helper is shared by every instance of this screen; isParentReachable is its
     * only user here.
     */
    private static ActivityHelper parentReachability = new ActivityHelper();

    /**
     * Index of the shown track in playlist, or -1 before any track is shown. showTrack assigns it
     * only after the item lookup succeeds, and it is saved in the instance state.
     */
    private int trackIndex = -1;

    /**
     * When false, onCreateOptionsMenu removes the share item instead of pinning it to the toolbar.
     */
    private boolean showShare = true;

    /**
     * Flipped on every blink tick; its current value decides whether the next tick shows or hides
     * the current-time label.
     */
    private boolean timeVisible;
    private Playlist playlist;
    /**
     * Replaced from PodcastPreferences on every onStart; the play button and context item 15 pass
     * it to startPlayback, while item 14 always forces STREAM.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Null until cacheServiceConnection connects and again after onStop. cacheStarted marks that
     * onStart has already started and bound the cache service, and cacheBound is set on
     * connection; onStop clears both, so the pair stops onStart from binding twice.
     */
    private AudioCacheService audioCacheService;
    private boolean cacheStarted;
    private boolean cacheBound;
    /**
     * Static flag that gates the download items in both the context menu and onPrepareOptionsMenu.
     */
    private static boolean downloadEnabled = true;

    /**
     * Set by audioServiceConnection. serviceBindRequested is raised before bindService so neither
     * onStart nor startAudioService binds a second time while the connection is pending; onStop
     * unbinds when either flag is set.
     */
    private AudioService audioService;
    private boolean serviceBindRequested;
    private boolean audioServiceBound;

    /**
     * Main-thread handler used to post the delayed status restore after a cached file is deleted.
     */
    private final Handler handler = new Handler();

    // Blinks the current time while playback is paused
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            // currentTimeView is looked up lazily by setCurrentTime, so a tick that fires before
            // any time has been shown does nothing. Otherwise each tick toggles the label between
            // shown and hidden.
            if (currentTimeView != null) {
                currentTimeView.setVisibility(timeVisible ? View.VISIBLE : View.INVISIBLE);
                timeVisible = !timeVisible;
            }
        }
    });

    /**
     * Cached seek bar, in milliseconds. onStop clears it, and getSeekBar, bindSeekBar and
     * resetSeekBar find it again.
     */
    private SeekBar seekBar;

    /**
     * Last non-white toolbar colour from onToolbarSwatchReady, painted behind the controls and the
     * header.
     */
    private int toolbarColor;
    /**
     * Colour used for icons and labels until applyTint replaces it.
     */
    private int tintColor = 0xDFFFFFFF;

    /**
     * Each receiver is null while it is unregistered: onStart creates and registers it only when
     * null, and onStop unregisters and nulls it, so registrations stay paired.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private FileDownloaderReceiver fileDownloaderReceiver;
    private AudioCacheServiceReceiver audioCacheReceiver;

    private LocalBroadcastManager localBroadcastManager;

    /**
     * Views found lazily through findViewById and then cached; statusView is cleared in onStop
     * together with seekBar.
     */
    private TextView statusView;
    private ProgressBar downloadProgress;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;

    /**
     * Captured in onCreateOptionsMenu and null until the menu exists, so updateGotoVisibility,
     * updateMenu and onPrepareOptionsMenu skip them before that.
     */
    private MenuItem goToCurrentItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;

    /**
     * Single instances shared by the play and pause buttons and by the buttons area, whose click
     * listener setControlsVisible swaps between the two.
     */
    private PlayClickListener playClickListener = new PlayClickListener();
    private PauseClickListener pauseClickListener = new PauseClickListener();

    final class PlayClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            // Plays with the player type read from preferences in onStart.
            startPlayback(playerType);
            getActivityTitleForAnalytics();
        }
    }

    final class PauseClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            // pausePlayback does nothing unless the audio service holds this playlist and sits on
            // the shown track.
            pausePlayback();
        }
    }

    /**
     * Resolves and applies the colour for the controls. The opaque-white value acts as a request
     * for the text colour of the theme's toolbar_theme attribute; if that attribute resolves to 0,
     * the previous tintColor is kept. SRC_IN recolours the play and pause icons while keeping
     * their shapes, and five labels get the colour as text colour. Each view is null-checked
     * because the controls come from a ViewStub that may not have inflated.
     */
    private void applyTint(int tint) {
        if (tint == 0xFFFFFFFF) {
            int resource = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
            if (resource != 0) {
                tintColor = ThemeUtils.getTextColor(ThemeUtils.createThemedContext(this, resource));
            }
        } else {
            tintColor = tint;
        }

        ImageView playButton = (ImageView) findViewById(R.id.play);
        if (playButton != null) {
            playButton.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView pauseButton = (ImageView) findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }

        TextView view = (TextView) findViewById(R.id.time_current);
        if (view != null) {
            view.setTextColor(tintColor);
        }

        view = (TextView) findViewById(R.id.status_text);
        if (view != null) {
            view.setTextColor(tintColor);
        }

        view = (TextView) findViewById(R.id.time_total);
        if (view != null) {
            view.setTextColor(tintColor);
        }

        view = (TextView) findViewById(R.id.track_text);
        if (view != null) {
            view.setTextColor(tintColor);
        }

        view = (TextView) findViewById(R.id.date_text);
        if (view != null) {
            view.setTextColor(tintColor);
        }
    }

    /**
     * Lazy lookup. Callers use the seekBar field directly after a non-null result, relying on this
     * call to have filled it.
     */
    private SeekBar getSeekBar() {

        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    /**
     * startService keeps the audio service running after this screen unbinds. The bind happens
     * only once; when already bound, onServiceConnected will not run again, so the seek bar is
     * refreshed here instead.
     */
    private void startAudioService(Intent intent) {
        startService(intent);
        if (!audioServiceBound) {
            serviceBindRequested = true;
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
            bindSeekBar();
        }
    }

    /**
     * Skips an id that is already in the menu, so the several checks in onCreateContextMenu that
     * can add the same item (15, 16, 17) do not duplicate it. Items go in group 0 with order 0.
     */
    private static void addMenuItem(ContextMenu menu, int itemId, int resId) {
        MenuItem item = menu.findItem(itemId);
        if (item == null) {
            menu.add(0, itemId, 0, resId);
        }
    }

    /**
     * STOPPED and READY clear the status label. Every other state shows the text returned by
     * state.getLabel.
     */
    private void showCacheState(CacheState state) {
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

    /**
     * The cache service's state for the file wins unless the service is unbound or reports NONE.
     * For example, a DOWNLOADED file passed a default of PLAYING gives DOWNLOADED, and a NONE file
     * gives PLAYING.
     */
    private CacheState resolveCacheState(String file, CacheState defaultState) {
        CacheState cacheState = CacheState.NONE;
        if (audioCacheService != null) {
            cacheState = audioCacheService.getState(file);
        }
        if (cacheState != CacheState.NONE) {
            return cacheState;
        }
        return defaultState;
    }

    /**
     * Decides how to play the shown track, checking in this order. A local, completed or
     * live-stream item is played directly. A missing cache service
     * shows a toast. A cached item plays from the cache. The STREAM type streams through the audio
     * service. Any other type queues a progressive download. The seek bar's position is sent as
     * SEEK_TO and saved as the resume point.
     */
    private void startPlayback(PlayerType playerType) {
        // No service call or UI change happens when there is no playlist or the index is out of
        // range.
        if (playlist == null || !playlist.isValidIndex(trackIndex)) {
            return;
        }

        // Hands the playlist to the service before any PLAY intent so that TRACK_INDEX refers to
        // the same list. Player type 2 is set on the service and also sent as an intent extra.
        if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setActive(true);
        }
        AudioItem item = playlist.getItem(trackIndex);
        if (item == null) {
            return;
        }

        // These items skip every cache check, so they play even while the cache service is
        // unbound; the resume point is saved only when it is bound.
        if (item.isLocal() || item.isAsset() || item.isLiveStream()) {
            Intent startIntent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
            startIntent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
            startIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
            // The bar's progress in milliseconds becomes the start position. A bar at 90000 asks
            // the service to start 90000 ms in, and the same value is stored as the file's saved
            // progress.
            int seekPos = getSeekPosition();
            startIntent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", seekPos);

            if (audioCacheService != null) {
                audioCacheService.setProgress(item.uri, seekPos);
            }
            showCacheState(CacheState.PLAYING);
            startAudioService(startIntent);
            return;
        }
        // Every path below needs the cache service, either to play a cached copy, to save progress
        // or to queue a download.
        if (audioCacheService == null) {
            Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
            return;
        }

        // Used only by the queueDownload call at the end; the context-menu downloads pass false.
        final boolean forceProgressive = true;

        if (audioCacheService.isCached(item.uri)) {
            Intent startIntent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
            startIntent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
            startIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
            int seekPos = getSeekPosition();
            startIntent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", seekPos);

            audioCacheService.setProgress(item.uri, seekPos);
            // A cached file still shows STREAMING when the service is already streaming this same
            // file, because the service keeps its current source.
            if (audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isStreaming()) {
                showCacheState(CacheState.STREAMING);
            } else {
                showCacheState(CacheState.PLAYING);
            }
            startAudioService(startIntent);
            return;
        }

        if (playerType == PlayerType.STREAM) {
            Intent startIntent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
            startIntent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
            startIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
            int seekPos = getSeekPosition();
            startIntent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", seekPos);

            audioCacheService.setProgress(item.uri, seekPos);
            // The reverse case: the label shows PLAYING when the service is already playing this
            // same file from local storage.
            if (audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isPlayingLocal()) {
                showCacheState(CacheState.PLAYING);
            } else {
                showCacheState(CacheState.STREAMING);
            }
            startAudioService(startIntent);
            return;
        }

        // Besides the states in the comment below, canDownload is also false for PLAYING and when
        // the cache service is unbound; states such as NONE, CANCELLED or ERROR fall through to
        // queue a download.
        boolean download = canDownload(item.uri);
        if (!download) {
            // Already queued, downloading or downloaded
            return;
        }

        // An item without a URI cannot be queued, so it stops here without a message.
        if (TextUtils.isEmpty(item.uri)) {
            return;
        }

        if (!StorageUtils.isExternalStorageAvailable()) {
            Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
            return;
        }

        // The resume point is stored before queuing so that playback from the download can start
        // at the bar's position.
        audioCacheService.setProgress(item.uri, getSeekPosition());
        // A false result only shows a toast; nothing is retried and the status label is left as it
        // was.
        boolean result = audioCacheService.queueDownload(item.uri, forceProgressive);
        if (!result) {
            Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Exactly one of play or pause is visible. The buttons area gets the matching listener, so a
     * tap anywhere on it toggles between playing and pausing.
     */
    private void setControlsVisible(boolean isPlaying) {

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
     * False while the cache service is unbound. Otherwise true for any state other than QUEUED,
     * DOWNLOADING, DOWNLOADED and PLAYING, for example NONE, PAUSED or ERROR.
     */
    private boolean canDownload(String file) {
        if (audioCacheService == null) {
            return false;
        }
        CacheState cacheState = audioCacheService.getState(file);
        return cacheState != CacheState.QUEUED && cacheState != CacheState.DOWNLOADING && cacheState != CacheState.DOWNLOADED && cacheState != CacheState.PLAYING;
    }

    /**
     * Shows the track at the given index. An index with no item leaves the previous track and
     * trackIndex untouched. After the texts it refreshes cache status, download progress, duration
     * and saved progress, then the goto item and menu, and syncs the playback state last so the
     * service's live state can override what was drawn from the cache.
     */
    private void showTrack(int trackIndex) {
        if (playlist == null) {
            return;
        }
        final AudioItem item = playlist.getItem(trackIndex);
        if (item == null) {
            return;
        }
        this.trackIndex = trackIndex;

        String title = item.title;
        String description = item.description;
        // A null artist becomes empty, so the length check further down hides the artist heading,
        // line and text.
        String artist = item.artist != null ? item.artist : "";

        String dateText = item.date;

        // A parsable date is shown relative to now, with minute resolution and abbreviated units
        // and month; a date that does not parse keeps its raw text.
        if (!TextUtils.isEmpty(item.date)) {
            final Date date = DateParser.parse(item.date);
            final Date now = new Date();
            if (date != null) {
                dateText = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
            }
        }

        TextView textView;

        textView = (TextView) findViewById(R.id.title_text);
        if (textView != null) {
            textView.setText(title);
        }
        textView = (TextView) findViewById(R.id.track_text);
        // The label is 1-based. Index 0 in a 12-item playlist formats x_of_y with 1 and 12.
        if (this.trackIndex != -1 && playlist != null) {
            String trackText = getString(R.string.x_of_y, this.trackIndex + 1, playlist.size());
            if (textView != null) {
                textView.setText(trackText);
                textView.setVisibility(View.VISIBLE);
            }
        } else {
            if (textView != null) {
                textView.setVisibility(View.GONE);
            }
        }

        textView = (TextView) findViewById(R.id.date_text);
        if (dateText != null && dateText.length() > 0) {
            if (textView != null) {
                textView.setText(dateText);
                textView.setVisibility(View.VISIBLE);
            }
        } else {
            if (textView != null) {
                textView.setVisibility(View.GONE);
            }
        }

        textView = (TextView) findViewById(R.id.description_text);
        if (textView != null) {
            // Only a null description falls back to no_description; an empty one is shown as
            // empty.
            textView.setText(description == null ? getString(R.string.no_description) : description);
        }

        TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
        View artistLine = findViewById(R.id.artist_line);
        textView = (TextView) findViewById(R.id.artist_text);

        // The artist heading, divider line and text are shown or hidden together.
        if (artist.length() > 0) {
            if (artistHeading != null) {
                artistHeading.setVisibility(View.VISIBLE);
            }
            if (artistLine != null) {
                artistLine.setVisibility(View.VISIBLE);
            }
            if (textView != null) {
                textView.setText(artist);
                textView.setVisibility(View.VISIBLE);
            }
        } else {
            if (artistHeading != null) {
                artistHeading.setVisibility(View.GONE);
            }
            if (artistLine != null) {
                artistLine.setVisibility(View.GONE);
            }
            if (textView != null) {
                textView.setVisibility(View.GONE);
            }
        }

        updateCacheStatus(item.uri);

        // The download bar stays only while the file is DOWNLOADING; PROGRESS broadcasts show it
        // again as bytes arrive.
        CacheState downloadState = getCacheState(item.uri);
        if (downloadState != CacheState.DOWNLOADING) {
            hideDownloadProgress();
        }

        // With a duration of 0 or less, the total time and the bar's maximum keep their previous
        // values until bindSeekBar reads them from the service.
        if (item.duration > 0) {
            setTotalTime(TimeFormatter.formatDuration(item.duration));
            if (getSeekBar() != null) {
                // The seek bar works in milliseconds: a duration of 754 gives a max of
                // 754000, the same unit as the service's positions.
                seekBar.setMax(item.duration * 1000);
            }
        }
        // Only a positive saved position moves the bar, so a track with no history keeps whatever
        // the bar showed.
        restoreProgress(item.uri);
        updateGotoVisibility();
        updateMenu();
        syncPlaybackState();

        getActivityTitleForAnalytics();
        AppHelper.getActivityTitle(this, activityId);
    }

    /**
     * True when the service holds this playlist, whatever its state and whichever track it is on.
     */
    private boolean isPlaylistPlaying() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Like isPlaylistPlaying, but the service's current index must also equal the shown track. It
     * does not check that audio is actually playing.
     */
    private boolean isCurrentTrackPlaying() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
    }

    /**
     * Compares the playlist's own current index, not the service's, with the shown track.
     */
    private boolean isCurrentTrack() {
        return playlist != null && playlist.getCurrentIndex() == trackIndex;
    }

    /**
     * An empty or null file never matches, so broadcasts without a FILE extra are ignored even
     * when getCurrentFile returns the empty string.
     */
    private boolean isCurrentFile(String file) {
        return !TextUtils.isEmpty(file) && file.equals(getCurrentFile());
    }

    /**
     * NONE while the cache service is unbound.
     */
    private CacheState getCacheState(String file) {
        if (audioCacheService != null) {
            return audioCacheService.getState(file);
        }
        return CacheState.NONE;
    }

    /**
     * False while the cache service is unbound; true only for QUEUED and DOWNLOADING.
     */
    private boolean isQueuedOrDownloading(String file) {
        if (audioCacheService == null) {
            return false;
        }
        CacheState cacheState = audioCacheService.getState(file);
        return cacheState == CacheState.QUEUED || cacheState == CacheState.DOWNLOADING;
    }

    /**
     * Marks the file PAUSED in the cache before sending PAUSE, and sends PAUSE through
     * startService rather than calling the bound service.
     */
    private void pausePlayback() {
        if (!(audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex)) {
            return;
        }
        if (audioCacheService != null) {
            audioCacheService.setState(getCurrentFile(), CacheState.PAUSED);
        }
        startService(new Intent("com.mivorio.dev22397.app142262.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
    }

    /**
     * Shows free text in the status label, unlike showCacheState, which shows a state's label.
     */
    private void setStatusMessage(String text) {
        if (statusView == null) {
            statusView = (TextView) findViewById(R.id.status_text);
        }
        if (statusView != null) {
            statusView.setText(text);
        }
    }

    /**
     * Refreshes the bar from one of two sources. While the service is prepared and on this track,
     * the maximum, position and total come from the service and the one-second updater starts if
     * it is playing. Otherwise the cache's saved progress is used. The change listener is replaced
     * on every call, and the controls are synced at the end.
     */
    private void bindSeekBar() {
        // Always looked up again, unlike getSeekBar, so a bar dropped in onStop is found once
        // more.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar == null || audioService == null) {
            return;
        }

        boolean plays = false;

        if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex) {
            plays = true;
        }

        if (audioService.isPrepared() && plays) {
            seekBar.setMax(audioService.getDuration());
            int position = audioService.getPosition();
            // A position of 0 or less is shown as 0:00 rather than being formatted.
            if (position > 0) {
                seekBar.setProgress(position);
                setCurrentTime(TimeFormatter.format(position));
            } else {
                seekBar.setProgress(0);
                setCurrentTime("0:00");
            }

            int duration = audioService.getDuration();
            setTotalTime(duration > 0 ? TimeFormatter.format(duration) : "0:00");

            if (audioService.isPlaying()) {
                // The first tick comes one second later; progressUpdater then posts itself again
                // while playback continues.
                seekBar.postDelayed(progressUpdater, 1000);
            }
        } else {
            AudioItem item = null;
            if (playlist != null) {
                item = playlist.getItem(trackIndex);
            }
            if (audioCacheService != null && item != null) {
                int progress = audioCacheService.getProgress(item.uri);
                if (progress > 0) {
                    seekBar.setProgress(progress);
                    setCurrentTime(TimeFormatter.format(progress));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
            } else {
                // Without the cache service or an item, the bar resets to 0 but the current-time
                // label keeps its text.
                seekBar.setProgress(0);
            }
        }
        // Only user drags are acted on. Calls to setProgress from the updater and broadcasts
        // arrive with fromUser false, so they do not loop back into seekTo. Dragging on a track
        // the service is not playing only moves the saved resume point.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && audioService != null) {
                    boolean plays = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;

                    if (plays) {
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

        // The pause control shows only when the service is playing this exact track.
        setControlsVisible(audioService.isPlaying() && plays);
    }

    /**
     * Returns the shown item's URI, or the empty string when there is no playlist or item; the
     * broadcast handlers compare incoming URIs against this value.
     */
    private String getCurrentFile() {
        String file = "";
        if (playlist != null) {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                file = item.uri;
            }
        }
        return file;
    }

    /**
     * Zeroes the bar and sets the label to 0:00. The bar's maximum is left as it was.
     */
    private void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }

        setCurrentTime("0:00");
    }

    /**
     * Applies the service's playback state to the controls, blink and status label. It does the
     * same work as the STATE_CHANGED handler: when the service's track is not this one, the
     * controls show idle.
     */
    private void syncPlaybackState() {
        if (audioService == null) {
            return;
        }
        // When the service is on another track, the status label is left as it is and only the
        // controls and blink reset.
        if (!isCurrentTrackPlaying()) {
            setControlsVisible(false);
            stopBlink();
            return;
        }

        boolean isPlaying = audioService.isPlaying();
        setControlsVisible(isPlaying);

        PlaybackState ps = audioService.getState();
        CacheState state;
        if (ps == PlaybackState.Playing) {
            bindSeekBar();
            stopBlink();
            state = resolveCacheState(getCurrentFile(), CacheState.PLAYING);
        } else if (ps == PlaybackState.Paused) {
            state = CacheState.PAUSED;
            // The current-time label blinks for as long as the pause lasts; the Playing and
            // Stopped branches stop it.
            startBlink();
        } else if (ps == PlaybackState.Stopped) {
            state = resolveCacheState(getCurrentFile(), CacheState.STOPPED);
            resetSeekBar();
            stopBlink();
        } else if (ps == PlaybackState.Preparing) {
            stopBlink();
            if (playlist != null) {
                AudioItem item = playlist.getItem(trackIndex);
                if (item != null) {
                    if (item.isDownloadable() && (audioCacheService == null || !audioCacheService.isCached(item.uri))) {
                        setStatusMessage(getString(R.string.buffering));
                    }
                }
            }
            return;
        } else {
            return;
        }

        showCacheState(state);
    }

    /**
     * Hides the download bar; the PROGRESS handler shows it again.
     */
    private void hideDownloadProgress() {
        if (downloadProgress == null) {
            downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
        }
        if (downloadProgress != null) {
            downloadProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing while the cache service is unbound, so the label keeps its previous text.
     */
    private void updateCacheStatus(String fromUri) {
        if (audioCacheService != null) {
            showCacheState(audioCacheService.getState(fromUri));
        }
    }

    /**
     * Shows the goto item when the service holds this playlist but the playlist's current index is
     * not the shown track. The menu is invalidated only when the visibility actually changes.
     */
    private void updateGotoVisibility() {
        if (goToCurrentItem == null) {
            return;
        }
        boolean visible = goToCurrentItem.isVisible();
        boolean newVisibility = audioService != null && trackIndex != -1 && isPlaylistPlaying() && !isCurrentTrack();
        if (visible != newVisibility) {
            goToCurrentItem.setVisible(newVisibility);
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * Brings the download, cancel and delete items up to date and invalidates the menu once if any
     * of them changed. Without the cache service or playlist, all three are hidden.
     * onPrepareOptionsMenu applies the same rules and also requires downloadEnabled.
     */
    private void updateMenu() {
        boolean needInvalidate = false;
        boolean newVisibility = false;
        if (audioCacheService == null || playlist == null) {
            if (downloadItem != null && downloadItem.isVisible()) {
                newVisibility = false;
                downloadItem.setVisible(newVisibility);
                needInvalidate = true;
            }
            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                newVisibility = false;
                cancelDownloadItem.setVisible(newVisibility);
                needInvalidate = true;
            }
            if (deleteItem != null && deleteItem.isVisible()) {
                newVisibility = false;
                deleteItem.setVisible(newVisibility);
                needInvalidate = true;
            }
            if (needInvalidate) {
                supportInvalidateOptionsMenu();
            }

            return;
        }
        String file = getCurrentFile();
        AudioItem item = playlist.getItem(trackIndex);
        // This local flag covers the item and the cache: downloadable and not yet cached. The
        // canDownload method called below adds the state check.
        boolean canDownload = item != null && item.isDownloadable() && !audioCacheService.isCached(file);

        if (downloadItem != null) {
            boolean visible = downloadItem.isVisible();
            newVisibility = canDownload && canDownload(file);
            if (visible != newVisibility) {
                downloadItem.setVisible(newVisibility);
                needInvalidate = true;
            }
        }
        if (cancelDownloadItem != null) {
            boolean visible = cancelDownloadItem.isVisible();
            newVisibility = canDownload && isQueuedOrDownloading(file);
            if (visible != newVisibility) {
                cancelDownloadItem.setVisible(newVisibility);
                needInvalidate = true;
            }
        }
        if (deleteItem != null) {
            boolean visible = deleteItem.isVisible();
            // Delete is offered only for a downloadable item that already has a cached copy.
            newVisibility = item != null && item.isDownloadable() && audioCacheService.isCached(getCurrentFile());
            if (visible != newVisibility) {
                deleteItem.setVisible(newVisibility);
                needInvalidate = true;
            }
        }

        if (needInvalidate) {
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * A saved position of 125000 puts the bar at 125000 and formats the label from it; a saved
     * value of 0 or less leaves both unchanged.
     */
    private void restoreProgress(String file) {
        if (audioCacheService == null) {
            return;
        }
        int position = audioCacheService.getProgress(file);
        if (position > 0) {
            if (getSeekBar() != null) {
                seekBar.setProgress(position);
                setCurrentTime(TimeFormatter.format(position));
            }
        }
    }

    /**
     * Returns 0 when the bar cannot be found, so playback then starts from the beginning.
     */
    private int getSeekPosition() {
        if (getSeekBar() != null) {
            return seekBar.getProgress();
        }
        return 0;
    }

    private void setTotalTime(String timeText) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(timeText);
        }
    }

    private void setCurrentTime(String timeText) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeText);
        }
    }

    /**
     * Forces the label visible, because the blink may have stopped in its hidden phase. Does
     * nothing if the label has not been found yet.
     */
    private void stopBlink() {
        if (blinkTimer != null && currentTimeView != null) {
            blinkTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void startBlink() {
        if (blinkTimer != null) {
            blinkTimer.start();
        }
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * Handles the ids that onCreateContextMenu adds (11 to 19). Each handled case returns true,
     * and any other id goes to the base class.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            // Download-and-play: the pending intent built by createPlayPendingIntent, with the
            // code from RequestCodes.next, is handed over to start playback after the download.
            // When the cache service is unbound, the same request goes as a DOWNLOAD intent with
            // the AUTOPLAY extras.
            case 11: {
                if (playlist == null) {
                    return true;
                }
                AudioItem audioItem = playlist.getItem(trackIndex);
                if (audioItem == null) {
                    return true;
                }
                int requestCode = RequestCodes.next();
                String title = audioItem.title;
                PendingIntent playPendingIntent = Podcast_1607888158_d1b5dcad2b.createPlayPendingIntent(this, playlist, trackIndex, title, requestCode);
                if (audioCacheService != null) {
                    audioCacheService.queueDownloadWithOptions(getCurrentFile(), false, true, playPendingIntent);
                } else {
                    intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFile());
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", true);
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY_INTENT", playPendingIntent);
                    startService(intent);
                }

                getActivityTitleForAnalytics();
            }
            return true;
            // Download only: autoplay is false on both the bound and the intent path.
            case 12: {
                if (audioCacheService != null) {
                    audioCacheService.queueDownload(getCurrentFile(), false);
                } else {
                    intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFile());
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);
                    startService(intent);
                }
            }
            return true;
            // Cancel works only through the bound cache service; while it is unbound nothing
            // happens.
            case 13: {
                if (audioCacheService != null) {
                    audioCacheService.cancelDownload(getCurrentFile());
                }
            }
            return true;
            // Rewinds the shown track. The service seeks only when the shown track is the loaded
            // one.
            case 18: {
                if (isPlaylistPlaying()) {
                    if (isCurrentTrackPlaying()) {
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
            }
            return true;

            // Deletes the cached copy, through the bound service or, when unbound, through a
            // DELETE intent to the cache service.
            case 19: {
                if (audioCacheService != null) {
                    audioCacheService.deleteCache(getCurrentFile());
                } else {
                    intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFile());
                    startService(intent);
                }
            }
            return true;

            // Streams regardless of the preferred player type.
            case 14: {
                startPlayback(PlayerType.STREAM);
                getActivityTitleForAnalytics();
            }
            return true;

            // Plays with the player type from preferences, as the play button does.
            case 15: {
                startPlayback(playerType);
                getActivityTitleForAnalytics();
            }
            return true;

            // Pause goes through pausePlayback, which repeats the same track check.
            case 16: {
                if (isCurrentTrackPlaying()) {
                    pausePlayback();
                }
            }
            return true;

            // Stops whichever track of this playlist the service holds, even when it is not the
            // shown one.
            case 17: {
                if (isPlaylistPlaying()) {
                    intent = new Intent("com.mivorio.dev22397.app142262.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(intent);
                }
            }
            return true;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Inflates the episode controls into the music_controls stub, wires the click listeners, and
     * registers the play, pause and buttons views for the context menu, so a long press on any of
     * them opens the same menu. It also restores trackIndex and looks up activityId. onStart does
     * the main playlist loading.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Podcast_1607888158_d1b5dcad2b_activity_title);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.episode_controls);
            // View.NO_ID: the inflated root keeps the id from its own layout instead of taking one
            // from the stub.
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
        }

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

        // Resolved from the listing activity's class name string.
        if (activityId == -1) {
            activityId = AppHelper.getActivityIndex(this, "com.mivorio.dev22397.app142262.Podcast_1607888158_d1b5dcad2b");
        }

        if (savedInstanceState != null) {
            trackIndex = savedInstanceState.getInt(STATE_TRACK_INDEX);
            if (playlist != null && trackIndex != -1) {
                showTrack(trackIndex);
            }
        }
        if (playlist != null) {
            if (trackIndex == -1) {
                Intent intent = getIntent();
                if (intent != null) {
                    int trackIndex = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
                    playlist = Podcast_1607888158_d1b5dcad2b_PlaylistManager.getLoadedPlaylist();
                    showTrack(trackIndex);
                }
            }
        }

        findViewById(R.id.contentAdLayout);
        AdManager.loadAd();

        // While this screen is in front, the volume keys adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The white value asks applyTint for the theme's toolbar text colour.
        applyTint(0xFFFFFFFF);
    }

    /**
     * The header is always set, but items are added only when both the cache service and the
     * playlist are available. Non-downloadable or already cached items get play, pause and stop
     * choices. Downloadable uncached items get download, cancel, stream, pause and stop. Rewind
     * and delete follow for either kind.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menu == null) {
            return;
        }
        menu.setHeaderTitle(R.string.audio_context_menu_title);

        if (audioCacheService == null || playlist == null) {
            return;
        }

        AudioItem item = playlist.getItem(trackIndex);
        if (item == null || !item.isDownloadable() || audioCacheService.isCached(getCurrentFile())) {
            if (audioService == null) {
                if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
                    addMenuItem(menu, 15, R.string.audio_context_menu_play);
                }
            } else {
                if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
                    addMenuItem(menu, 15, R.string.audio_context_menu_play);
                }

                if (isCurrentTrackPlaying() && audioService.isPlaying()) {
                    addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                }

                if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
                    addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                }
            }
        } else {
            if (downloadEnabled && canDownload(getCurrentFile())) {
                addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                addMenuItem(menu, 12, R.string.audio_context_menu_download);
            }

            if (isQueuedOrDownloading(getCurrentFile())) {
                addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
            }

            // Stream is offered for states other than STREAMING, DOWNLOADING, DOWNLOADED, PLAYING
            // and PAUSED, for example NONE, QUEUED or ERROR.
            CacheState cacheState = audioCacheService.getState(getCurrentFile());
            boolean canStream = cacheState != CacheState.STREAMING && cacheState != CacheState.DOWNLOADING
                    && cacheState != CacheState.DOWNLOADED && cacheState != CacheState.PLAYING
                    && cacheState != CacheState.PAUSED;

            if (canStream) {
                addMenuItem(menu, 14, R.string.audio_context_menu_stream);
            }
            if (isCurrentTrackPlaying() && audioService.isPlaying()) {
                addMenuItem(menu, 16, R.string.audio_context_menu_pause);
            }

            if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
                addMenuItem(menu, 17, R.string.audio_context_menu_stop);
            }
        }

        // Rewind reads the seekBar field directly, so it is offered only after the bar has been
        // found and moved past 0.
        if (this.seekBar != null && this.seekBar.getProgress() > 0) {
            addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
        }

        // Delete is offered whenever a cached copy exists, for any branch above.
        if (audioCacheService.isCached(getCurrentFile())) {
            addMenuItem(menu, 19, R.string.audio_context_menu_delete);
        }
    }

    /**
     * Keeps references to the four toggled items for the update methods. Share, when kept, is
     * pinned to the toolbar with its icon. The base overload receives the inflater and an extra
     * true flag.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        goToCurrentItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);
        if (showShare) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }

            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        } else {
            menu.removeItem(R.id.share);
        }
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        findViewById(R.id.contentAdLayout);
        AdManager.loadAd();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (blinkTimer != null) {
            blinkTimer.stop();
        }
    }

    /**
     * Replaces the playlist only when the manager has one loaded. An intent without a track index
     * keeps the current track.
     */
    @Override
    public void onNewIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        setIntent(intent);
        Playlist loadedPlaylist = Podcast_1607888158_d1b5dcad2b_PlaylistManager.getLoadedPlaylist();
        if (loadedPlaylist != null) {
            playlist = loadedPlaylist;
        }
        int trackIndex = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
        if (trackIndex != -1) {
            showTrack(trackIndex);
        }
    }

    /**
     * The options items mirror the context-menu actions, plus goto, preferences and share.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.cancel_download: {
                if (audioCacheService != null) {
                    audioCacheService.cancelDownload(getCurrentFile());
                }
            }
            return true;

            case R.id.delete: {
                if (audioCacheService != null) {
                    audioCacheService.deleteCache(getCurrentFile());
                } else {
                    intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFile());
                    startService(intent);
                }
            }
            return true;

            case R.id.download: {
                if (audioCacheService != null) {
                    audioCacheService.queueDownload(getCurrentFile(), false);
                } else {
                    intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFile());
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);
                    startService(intent);
                }
            }
            return true;

            // Jumps to the playlist's own current index; -1 or a missing playlist gives a toast
            // instead.
            case R.id.goto_current_track: {
                if (playlist != null) {
                    int currentIndex = playlist.getCurrentIndex();
                    if (currentIndex != -1) {
                        showTrack(currentIndex);
                        return true;
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                        return true;
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    return true;
                }
            }

            case R.id.preferences: {
                intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
            }
            return true;

            // Same as context item 18: the service seeks only for the loaded track, while the
            // saved progress and the bar reset whenever the service holds this playlist.
            case R.id.rewind: {
                if (isPlaylistPlaying()) {
                    if (isCurrentTrackPlaying()) {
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
            }
            return true;

            // Builds the shared text as the title, the present details in parentheses, then the
            // URI, for example "Ep 5 (Host, Show) " followed by the URI. A date that does not
            // parse is left out, so a track whose only detail is that date gives "Ep 5 ()". With
            // no playlist or no track shown, the activity title is shared.
            case R.id.share: {
                String extraText = "";
                String trackTitle = getTitle().toString();
                if (playlist != null) {
                    AudioItem track = playlist.getItem(trackIndex);

                    if (track != null) {
                        String titleMetaData = track.title;
                        String artistMetaData = track.artist;
                        String albumMetaData = track.album;
                        String dateMetaData = track.date;
                        boolean hasArtist = artistMetaData != null && artistMetaData.length() > 0;
                        boolean hasAlbum = albumMetaData != null && albumMetaData.length() > 0;
                        boolean hasDate = dateMetaData != null && dateMetaData.length() > 0;
                        if (hasArtist || hasAlbum || hasDate) {
                            String trackDetails = titleMetaData + " (";
                            if (hasArtist) {
                                trackDetails += artistMetaData;
                                if (hasAlbum) {
                                    trackDetails += ", " + albumMetaData;
                                }
                                if (hasDate) {
                                    final Date date = DateParser.parse(dateMetaData);
                                    if (date != null) {
                                        trackDetails += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (hasAlbum) {
                                trackDetails += albumMetaData;
                                if (hasDate) {
                                    final Date date = DateParser.parse(dateMetaData);
                                    if (date != null) {
                                        trackDetails += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (hasDate) {
                                final Date date = DateParser.parse(dateMetaData);
                                if (date != null) {
                                    trackDetails += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            }
                            titleMetaData = trackDetails + ")";
                        }

                        extraText = titleMetaData + " ";
                        extraText += track.uri;
                        trackTitle = extraText;
                    }
                }


                // Sent as plain text wrapped in the listening_to string, through startActivity
                // without a chooser.
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, trackTitle));
                startActivity(intent);
            }
            return true;

            // Stops the service whenever it holds this playlist, whatever the shown track.
            case R.id.stop: {
                if (isPlaylistPlaying()) {
                    intent = new Intent("com.mivorio.dev22397.app142262.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(intent);
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Recomputes visibility each time the menu is prepared. Goto shows when the service holds this
     * playlist and its current index is set and differs from the shown track. The download items
     * follow updateMenu's rules but also need downloadEnabled; otherwise all three are hidden.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (goToCurrentItem != null) {
            if (playlist != null && audioService != null) {
                boolean visible = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentIndex = playlist.getCurrentIndex();
                boolean newVisibility = visible && currentIndex != -1 && currentIndex != this.trackIndex;
                goToCurrentItem.setVisible(newVisibility);
            } else {
                goToCurrentItem.setVisible(false);
            }
        }
        if (downloadEnabled && audioCacheService != null && playlist != null) {
            String file = getCurrentFile();
            AudioItem item = playlist.getItem(trackIndex);
            boolean canDownload = item != null && item.isDownloadable() && !audioCacheService.isCached(file);

            if (downloadItem != null) {
                boolean newVisibility = canDownload && canDownload(file);
                downloadItem.setVisible(newVisibility);
            }
            if (cancelDownloadItem != null) {
                boolean newVisibility = canDownload && isQueuedOrDownloading(file);
                cancelDownloadItem.setVisible(newVisibility);
            }
            if (deleteItem != null) {
                boolean newVisibility = item != null && item.isDownloadable() && audioCacheService.isCached(getCurrentFile());
                deleteItem.setVisible(newVisibility);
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
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(final Bundle state) {
        super.onSaveInstanceState(state);
        // Lets onCreate reopen the same track after the activity is recreated.
        state.putInt(STATE_TRACK_INDEX, trackIndex);
    }

    /**
     * Order matters here. The playlist and track are resolved first so the service callbacks that
     * arrive later find them. Then the player type is read, the audio service is bound, and the
     * cache service is started and bound. Receivers are registered last, followed by bindSeekBar,
     * which returns early until the audio service connects.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (playlist == null) {
            playlist = Podcast_1607888158_d1b5dcad2b_PlaylistManager.getLoadedPlaylist();
        }
        if (playlist != null) {
            int trackIndex = -1;
            // A track already shown wins over the intent extra, so coming back to the screen keeps
            // the track the user moved to.
            if (this.trackIndex != -1) {
                trackIndex = this.trackIndex;
                showTrack(trackIndex);
            } else {
                Intent intent = getIntent();
                if (intent != null) {
                    trackIndex = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
                    if (trackIndex != -1) {
                        showTrack(trackIndex);
                    }
                }
            }
        }
        playerType = PodcastPreferences.getPlayerType(this);

        // Bound here without startService; only startAudioService starts it. BIND_AUTO_CREATE
        // creates the service if needed.
        if (!audioServiceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.START", null, getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // The cache service is both started and bound, and BIND_IMPORTANT raises its importance to
        // match this foreground screen.
        if (!cacheBound && !cacheStarted) {
            cacheStarted = true;
            Intent intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(intent);
            bindService(intent, cacheServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (cacheBound && audioCacheService != null) {
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.preload("Podcast_1607888158_d1b5dcad2b_cache.dat");
        }

        if (audioServiceReceiver == null) {
            // Receives the service's state, now-playing text, position, track and error
            // broadcasts; the receiver has no branch for NOW_PLAYING_TEXT_CHANGED.
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142262.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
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
                localBroadcastManager.registerReceiver(fileDownloaderReceiver, filter);
            }
        }

        if (audioCacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADING");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new AudioCacheServiceReceiver();
            if (audioCacheReceiver != null) {
                localBroadcastManager.registerReceiver(audioCacheReceiver, filter);
            }
        }

        // A no-op until the audio service connects; onServiceConnected calls it again.
        bindSeekBar();
    }

    /**
     * Asks the cache service to save before the reference is cleared. It then unbinds both
     * services if bound or still pending and nulls their references, so later callbacks see null.
     * Finally it unregisters the three receivers and drops the cached status view and seek bar.
     */
    @Override
    public void onStop() {
        super.onStop();

        AudioCacheService.requestSave(this, audioCacheService);

        if (audioServiceBound || serviceBindRequested) {
            unbindService(audioServiceConnection);
            audioServiceBound = serviceBindRequested = false;
            audioService = null;
        }

        if (cacheBound || cacheStarted) {
            unbindService(cacheServiceConnection);
            cacheBound = cacheStarted = false;
            audioCacheService = null;
        }

        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (fileDownloaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(fileDownloaderReceiver);
            fileDownloaderReceiver = null;
        }
        if (audioCacheReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }
        statusView = null;
        seekBar = null;
    }

    /**
     * A non-white toolbar colour is painted behind the controls and the header. The tint is always
     * applied, and a white tint falls back to the theme's toolbar text colour.
     */
    @Override
    protected void onToolbarSwatchReady(int toolbarColor, int tintColor) {
        if (toolbarColor != 0xFFFFFFFF) {
            this.toolbarColor = toolbarColor;
            LinearLayout view = (LinearLayout) findViewById(R.id.music_controls);
            if (view != null) {
                view.setBackgroundColor(this.toolbarColor);
            }
            view = (LinearLayout) findViewById(R.id.episode_header);
            if (view != null) {
                view.setBackgroundColor(this.toolbarColor);
            }
        }

        applyTint(tintColor);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_episode_main);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Podcast Episode";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Podcast_1607888158_d1b5dcad2b_activity_title);
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        return parentReachability.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * On connection, the screen takes the service from the binder and reconciles playlists. An
     * empty service gets this playlist. The same playlist is adopted from the service, so both
     * share one instance and current index. A different playlist replaces the service's only when
     * it is not preparing, playing or paused. If the shown track is the current one and paused,
     * the blink starts.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            audioService = (AudioService) binder.serviceReference.get();

            // A null referent leaves audioServiceBound false, so the next startAudioService will
            // try to bind again.
            if (audioService == null) {
                return;
            }

            audioServiceBound = true;
            bindSeekBar();

            if (playlist != null) {
                Playlist loadedPlaylist = audioService.getPlaylist();

                if (loadedPlaylist == null || loadedPlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                } else if (playlist.isSamePlaylist(loadedPlaylist)) {
                    playlist = loadedPlaylist;
                } else if (loadedPlaylist.state != PlaybackState.Preparing &&
                        loadedPlaylist.state != PlaybackState.Playing &&
                        loadedPlaylist.state != PlaybackState.Paused) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                }
                // Lets onPrepareOptionsMenu recompute the goto and download items now that the
                // service is known.
                supportInvalidateOptionsMenu();
                if (audioService != null) {
                    if (playlist.getCurrentIndex() == trackIndex) {
                        if (audioService.state == PlaybackState.Paused) {
                            AudioItem item = playlist.getCurrentItem();
                            if (item != null) {
                                if (item.isSameAs(audioService.getCurrentItem())) {
                                    startBlink();
                                }
                            }
                        }
                    }
                }
            } else {
                // With no playlist of its own yet, the screen adopts the service's playlist only
                // when it is non-empty, of player type 2, and was opened from this activity class.
                // The class name must equal className or contain classNameFragment. The screen
                // then shows the service's current track.
                Playlist loadedPlaylist = audioService.getPlaylist();
                if (loadedPlaylist != null && loadedPlaylist.size() > 0 && audioService.getPlayerType() == 2) {
                    String clsName = getClass().getName();
                    if (clsName.equals(loadedPlaylist.className) || clsName.contains(loadedPlaylist.classNameFragment)) {
                        playlist = loadedPlaylist;
                        showTrack(playlist.getCurrentIndex());
                    }
                }
            }
        }

        // Only the service reference and bound flag clear here; serviceBindRequested stays set, so
        // onStop still unbinds.
        @Override
        public final void onServiceDisconnected(ComponentName className) {
            audioServiceBound = false;
            audioService = null;
        }
    };

    /**
     * On connection, the screen loads the two cache files and refreshes the shown track's status.
     * It restores saved progress only when the audio service is not on this track, so a live
     * position set by bindSeekBar is not overwritten. The menu is refreshed at the end.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            audioCacheService = (AudioCacheService) binder.serviceReference.get();
            cacheBound = true;
            if (audioCacheService != null) {
                audioCacheService.setCurrentFile("audio_cache.dat");
                audioCacheService.preload("Podcast_1607888158_d1b5dcad2b_cache.dat");

                if (playlist != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null) {
                        updateCacheStatus(item.uri);
                        boolean isCurrentAudio = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
                        if (!isCurrentAudio) {
                            restoreProgress(item.uri);
                        }
                    }
                    updateMenu();
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            cacheBound = false;
            audioCacheService = null;
        }
    };

    /**
     * Runs about once a second while playback is active. A paused service gives one last update
     * and no repost. The bar moves only when the service is on this track, but reposting continues
     * while anything plays.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (seekBar == null || audioService == null || (!audioService.isPlaying() && !audioService.isPaused())) {
                return;
            }
            boolean isCurrentAudio = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
            if (isCurrentAudio) {
                int p = audioService.getPosition();
                if (p > 0) {
                    seekBar.setProgress(p);
                    setCurrentTime(TimeFormatter.format(p));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
            }
            if (audioService.isPlaying()) {
                seekBar.postDelayed(progressUpdater, 1000);
            }
        }
    };

    /**
     * Handles downloader broadcasts for the shown file only, matched on FROM_URI. PROGRESS updates
     * the label and download bar, CANCELLED and ERROR show their state and hide the bar, and every
     * branch refreshes the menu.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev22397.app142262.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri == null || fromUri.length() <= 0) {
                    return;
                }
                String currentFile = getCurrentFile();
                if (!fromUri.equals(currentFile)) {
                    return;
                }
                long current = intent.getLongExtra("com.mivorio.dev22397.app142262.extra.PROGRESS_BYTES", 0);
                long total = intent.getLongExtra("com.mivorio.dev22397.app142262.extra.TOTAL_BYTES", 0);

                // With a known total, the label shows current of total bytes and the bar moves.
                // Without one, the label shows the bytes received so far and the bar is left
                // unchanged.
                if (total > 0) {
                    setStatusMessage(TimeFormatter.formatProgress(context, current, total, context.getString(R.string.downloading_x_of_y_bytesize)));
                    // Both values go through the same TimeFormatter.toProgressValue, so the bar's
                    // max and progress share one unit and fit an int.
                    int currKB = TimeFormatter.toProgressValue(current);
                    int totalKB = TimeFormatter.toProgressValue(total);
                    if (downloadProgress == null) {
                        downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
                    }
                    if (downloadProgress != null) {
                        downloadProgress.setMax(totalKB);
                        downloadProgress.setProgress(currKB);
                        // The bar hides once current reaches total.
                        downloadProgress.setVisibility(currKB < totalKB ? View.VISIBLE : View.GONE);
                    }
                } else {
                    setStatusMessage(TimeFormatter.formatProgress(context, current, context.getString(R.string.downloading_x_bytesize)));
                }
                updateMenu();
            } else if ("com.mivorio.dev22397.app142262.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri == null || fromUri.length() <= 0) {
                    return;
                }
                String currentFile = getCurrentFile();
                if (!fromUri.equals(currentFile)) {
                    return;
                }

                showCacheState(CacheState.CANCELLED);
                hideDownloadProgress();
                updateMenu();
            } else if ("com.mivorio.dev22397.app142262.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri == null || fromUri.length() <= 0) {
                    return;
                }

                String currentFile = getCurrentFile();
                if (!fromUri.equals(currentFile)) {
                    return;
                }
                String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
                if (errorMessage != null && errorMessage.length() > 0) {
                    // A non-empty ERROR_MESSAGE is shown verbatim inside error_message; otherwise
                    // the ERROR state's label is used.
                    setStatusMessage(context.getString(R.string.error_message, errorMessage));
                } else {
                    showCacheState(CacheState.ERROR);
                }
                hideDownloadProgress();
                updateMenu();
            }
        }
    }

    /**
     * Handles cache-service broadcasts. LOADED reacts only to the two file names preloaded on
     * connection. The per-file actions match FROM_URI, or FILE for STATUS_CHANGE, against the
     * shown track before updating the label, the download bar and the menu.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String targetFile;
            String fromUri;
            String action = intent.getAction();

            if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED".equals(action)) {
                targetFile = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILENAME");
                if (targetFile != null) {
                    if (targetFile.equals("audio_cache.dat") || targetFile.equals("Podcast_1607888158_d1b5dcad2b_cache.dat")) {
                        updateMenu();
                    }
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri == null || fromUri.length() <= 0) {
                    return;
                }
                String currentFile = getCurrentFile();
                if (!fromUri.equals(currentFile)) {
                    return;
                }
                updateMenu();
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri == null || fromUri.length() <= 0) {
                    return;
                }
                String currentFile = getCurrentFile();
                if (!fromUri.equals(currentFile)) {
                    return;
                }

                // Clears the download bar and refreshes the menu, then labels the track DOWNLOADED
                // before writing the state to the cache.
                hideDownloadProgress();
                updateMenu();
                showCacheState(CacheState.DOWNLOADED);
                if (audioCacheService != null && playlist != null) {
                    // A position of -1 means the audio service is not on this track. Only the
                    // state is set then, and the saved resume point is kept.
                    int position = isCurrentTrackPlaying() ? audioService.getPosition() : -1;
                    if (position != -1) {
                        audioCacheService.setProgressAndState(fromUri, position, CacheState.DOWNLOADED);
                    } else {
                        audioCacheService.setState(fromUri, CacheState.DOWNLOADED);
                    }
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED".equals(action)) {
                fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri == null || fromUri.length() <= 0) {
                    return;
                }
                String currentFile = getCurrentFile();
                if (!fromUri.equals(currentFile)) {
                    return;
                }

                // The deleted message stays for 4500 ms. Then the label is rebuilt from the
                // service state if it is playing or paused, and from the cache state otherwise;
                // the menu is refreshed either way. The runnable also runs if the screen stopped
                // meanwhile, when both service references are null.
                setStatusMessage(context.getString(R.string.status_deleted));
                if (handler != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (audioService != null) {
                                if (audioService.isPlaying()) {
                                    showCacheState(CacheState.PLAYING);
                                } else if (audioService.isPaused()) {
                                    showCacheState(CacheState.PAUSED);
                                } else if (audioCacheService != null) {
                                    showCacheState(audioCacheService.getState(getCurrentFile()));
                                }
                            } else if (audioCacheService != null) {
                                showCacheState(audioCacheService.getState(getCurrentFile()));
                            }
                            updateMenu();
                        }
                    }, 4500);
                }
                Toast.makeText(Podcast_1607888158_d1b5dcad2b_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED".equals(action)) {
                fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri == null || fromUri.length() <= 0) {
                    return;
                }
                String currentFile = getCurrentFile();
                if (!fromUri.equals(currentFile)) {
                    return;
                }

                showCacheState(CacheState.CANCELLED);
                updateMenu();
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR".equals(action)) {
                fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri == null || fromUri.length() <= 0) {
                    return;
                }
                String currentFile = getCurrentFile();
                if (!fromUri.equals(currentFile)) {
                    return;
                }
                String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
                if (errorMessage != null && errorMessage.length() > 0) {
                    setStatusMessage(context.getString(R.string.error_message, errorMessage));
                } else {
                    showCacheState(CacheState.ERROR);
                }
                updateMenu();
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                String file = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILE");
                if (file == null || file.length() <= 0) {
                    return;
                }
                String currentFile = getCurrentFile();
                if (!file.equals(currentFile)) {
                    return;
                }

                String stateText = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.STATUS");
                if (stateText == null) {
                    return;
                }

                // The STATUS extra must be the exact name of a CacheState constant; any other text
                // makes valueOf throw.
                CacheState state = CacheState.valueOf(stateText);
                showCacheState(state);
                updateMenu();
            }
        }
    }

    /**
     * Handles audio-service broadcasts. POSITION_CHANGED moves the bar and saved progress for the
     * shown file. STATE_CHANGED updates controls, blink and label when the broadcast concerns this
     * track; any other broadcast resets them. TRACK_CHANGED follows the service to a new index.
     * ERROR shows the error state whenever the service is bound.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            String stateString;
            AudioService.PlaybackState newState;

            if ("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED".equals(action)) {
                String targetFile = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILE");
                boolean isCurrentTrack = isCurrentFile(targetFile);

                if (isCurrentTrack) {
                    // A missing SEEK_POSITION reads as 0, which resets the bar and also stores 0
                    // as the saved progress.
                    int position = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.SEEK_POSITION", 0);
                    if (getSeekBar() != null) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    }
                    if (audioCacheService != null) {
                        audioCacheService.setProgress(targetFile, position);
                    }
                }
                return;
            }

            if ("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED".equals(action)) {
                stateString = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 0);
                AudioItem item = intent.getParcelableExtra("com.mivorio.dev22397.app142262.extra.CURRENT_ITEM");

                // The broadcast applies only when it is for player type 2, the playlist's current
                // index is the shown track, and the item it carries matches the playlist's current
                // item.
                if (playerType == 2 && playlist != null && item != null && playlist.getCurrentIndex() == trackIndex && item.isSameAs(playlist.getCurrentItem())) {
                    newState = PlaybackState.valueOf(stateString);
                    setControlsVisible(newState == PlaybackState.Playing);
                    CacheState state = CacheState.PLAYING;

                    if (newState == PlaybackState.Playing) {
                        bindSeekBar();
                        stopBlink();
                        state = resolveCacheState(getCurrentFile(), CacheState.PLAYING);
                    } else if (newState == PlaybackState.Paused) {
                        state = CacheState.PAUSED;
                        startBlink();
                    } else if (newState == PlaybackState.Stopped) {
                        state = resolveCacheState(getCurrentFile(), CacheState.STOPPED);
                        resetSeekBar();
                        stopBlink();
                    } else if (newState == PlaybackState.Preparing) {
                        stopBlink();
                        if (playlist != null) {
                            item = playlist.getItem(trackIndex);
                            if (item != null) {
                                if (item.isDownloadable() && (audioCacheService == null || !audioCacheService.isCached(item.uri))) {
                                    setStatusMessage(getString(R.string.buffering));
                                }
                            }
                        }
                        return;
                    } else {
                        return;
                    }

                    showCacheState(state);
                    // Only a change to Playing refreshes the goto item's visibility.
                    if (newState == PlaybackState.Playing) {
                        updateGotoVisibility();
                    }
                } else {
                    // Broadcasts for another player type or another track reset the bar to 0, show
                    // the play control and stop the blink.
                    resetSeekBar();
                    setControlsVisible(false);
                    stopBlink();
                }
            } else if ("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED".equals(action)) {
                int trackIndex = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", -1);

                // Follows the service to the new index only when it differs from the shown track
                // and the service holds this playlist; the index is not range-checked here, and
                // showTrack ignores one without an item.
                if (trackIndex != Podcast_1607888158_d1b5dcad2b_Episode.this.trackIndex && isPlaylistPlaying()) {
                    showTrack(trackIndex);
                }
            } else if ("com.mivorio.dev22397.app142262.broadcast.ERROR".equals(action)) {
                // Shown whenever the service is bound, whichever track raised the error.
                if (audioService != null) {
                    showCacheState(CacheState.ERROR);
                }
            }
        }
    }

}
