/*
 * Shows one episode of a podcast playlist and controls its playback and offline caching through
 * two bound services. onCreate inflates the controls and reads a track index from the saved state
 * or the launching intent. onStart takes the playlist from the playlist manager, calls showTrack,
 * binds the audio service and the cache service, and registers three local broadcast receivers;
 * onStop undoes all of this. The play and pause controls and the context and options menus send
 * intents or direct calls to those services, and the receivers and the two ServiceConnection
 * callbacks feed state changes back into the status text, seek bar, buttons and menu items. The
 * playlist, trackIndex and the two service references are the shared state; the helpers return
 * early or fall back to a default while one of them is still null, so callbacks may arrive in any
 * order.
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

public class Podcast_1607890149_e08a92e6e6_Episode extends MivorioActivity {
    /**
     * Static, so it is shared by all instances of the activity; only isParentReachable uses it.
     */
    private static MivorioActivity.ActivityHelper themeHelper = new MivorioActivity.ActivityHelper();
    private TextView statusText;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private AudioService audioService;
    /**
     * True only after onServiceConnected received a non-null service; onServiceDisconnected and
     * onStop clear it.
     */
    private boolean serviceBound;
    /**
     * Set as soon as bindService is called, so onStart does not bind a second time while the
     * connection is still pending; onStop unbinds when either this flag or serviceBound is set.
     */
    private boolean bindRequested;
    /**
     * Read only by onCreateOptionsMenu: true keeps the share item and pins it to the action bar,
     * false removes it from the menu.
     */
    private boolean shareEnabled = true;

    /**
     * Menu items are kept from onCreateOptionsMenu so their visibility can change outside menu
     * creation; they stay null until the menu is created, and every updater checks for that.
     */
    private MenuItem gotoTrackItem;

    // The playlist comes from the playlist manager or the audio service;
    // trackIndex is the index of the track shown in this activity.
    private Playlist playlist;
    /**
     * -1 means no track is shown. showTrack sets it only when the playlist yields an item for the
     * requested index, and onSaveInstanceState stores it under the key Track.
     */
    private int trackIndex = -1;
    /**
     * The default applies until onStart reads the player type preference. The play button and
     * context item 15 use this mode, while context item 14 always passes STREAM.
     */
    private PlayerType playMode = PlayerType.STREAM;
    /**
     * Stays -1 until onCreate looks up the index of the podcast list activity through AppHelper;
     * showTrack uses it when building the activity title.
     */
    int sourceId = -1;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;
    private SeekBar seekBar;
    /**
     * Main-thread handler, used only to delay the status reset after a cached file is deleted.
     */
    private final Handler handler = new Handler();
    private AudioServiceReceiver audioReceiver;
    private FileDownloaderReceiver downloadReceiver;
    private LocalBroadcastManager broadcastManager;
    private ProgressBar downloadProgress;

    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    private boolean cacheBound;
    private boolean cacheBindRequested;
    private AudioCacheService cacheService;
    private AudioCacheServiceReceiver cacheReceiver;
    /**
     * Applied to the play and pause icons and to the time, status, track and date texts.
     * applyColors overwrites it unless the toolbar theme attribute resolves to no style.
     */
    private int accentColor = -0x20000001;
    /**
     * Static, so it is shared by all instances. It gates the download entries in the context menu
     * and in onPrepareOptionsMenu, but updateMenuItems does not read it.
     */
    private static boolean downloadEnabled = true;
    /**
     * Holds the last toolbar background colour other than -1, which is also painted onto the
     * controls and the episode header.
     */
    private int toolbarColor;

    /**
     * getCurrentFile returns an empty string when no track is shown, so the length check keeps a
     * null or empty filename from a broadcast from matching that empty placeholder.
     */
    private boolean isCurrentFile(String filename) {
        return filename != null && filename.length() > 0 && filename.equals(getCurrentFile());
    }

    private void showTrack(int which) {
        // Gets the data for a particular track from the playlist and displays its
        // data in the UI.
        if (playlist != null) {
            // When getItem yields null the method does nothing, so trackIndex keeps its previous
            // value and the screen is left unchanged.
            AudioItem item = playlist.getItem(which);
            if (item != null) {
                trackIndex = which;

                //
                // Populate the title and byline.
                //
                String title = item.title;
                String desc = item.description;
                String byline = "";
                // A date that DateParser can parse becomes a relative span at minute resolution
                // with abbreviated units and month. A date it cannot parse is shown as the raw
                // string. A missing or empty date leaves the byline empty, which hides the date
                // view below.
                if (item.date != null && item.date.length() > 0) {
                    Date dateVal = DateParser.parse(item.date);
                    Date now = new Date();
                    if (dateVal != null) {
                        byline = android.text.format.DateUtils.getRelativeTimeSpanString(dateVal.getTime(), now.getTime(), android.text.format.DateUtils.MINUTE_IN_MILLIS, android.text.format.DateUtils.FORMAT_ABBREV_RELATIVE | android.text.format.DateUtils.FORMAT_ABBREV_MONTH).toString();
                    } else {
                        byline = item.date;
                    }
                }
                TextView titleText = (TextView) findViewById(R.id.title_text);
                if (titleText != null) {
                    titleText.setText(title);
                }
                TextView trackTextView = (TextView) findViewById(R.id.track_text);
                if (trackIndex != -1 && playlist != null) {
                    // The displayed position is 1-based: trackIndex 2 in a playlist of 10 passes 3
                    // and 10 to the x_of_y format.
                    String val = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
                    if (trackTextView != null) {
                        trackTextView.setText(val);
                        trackTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (trackTextView != null) {
                        trackTextView.setVisibility(View.GONE);
                    }
                }
                TextView dateTextView = (TextView) findViewById(R.id.date_text);
                if (byline != null && byline.length() > 0) {
                    if (dateTextView != null) {
                        dateTextView.setText(byline);
                        dateTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (dateTextView != null) {
                        dateTextView.setVisibility(View.GONE);
                    }
                }
                TextView descTextView = (TextView) findViewById(R.id.description_text);
                // Only a null description is replaced by the no_description text; an empty one is
                // shown as it is.
                if (desc == null) {
                    desc = getString(R.string.no_description);
                }
                if (descTextView != null) {
                    descTextView.setText(desc);
                }

                TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
                View artistLine = findViewById(R.id.artist_line);
                TextView artistTextView = (TextView) findViewById(R.id.artist_text);
                // A null artist counts as empty, which hides the heading, the divider line and the
                // text together.
                String displayText = item.artist != null ? item.artist : "";

                if (displayText.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setText(displayText);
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

                // Status, saved position and menu state all depend on the cache service. Before it
                // is bound these calls do nothing or see NONE, and the cache connection later
                // repeats the status, position and menu updates.
                updateStatus(item.uri);
                // The download bar is kept only while the cache reports this file as DOWNLOADING,
                // so after switching tracks in the middle of a download the bar no longer shows
                // the other file's progress.
                if (getCacheStatus(item.uri) != CacheItem.CacheState.DOWNLOADING) {
                    hideDownloadProgress();
                }
                // The seek bar maximum is the item duration times 1000, so a duration of 90 gives
                // 90000. A zero or negative duration leaves the previous total text and maximum in
                // place. setupSeekBar replaces the maximum with the service's duration when the
                // service is prepared on this track.
                if (item.duration > 0) {
                    String totalTime = TimeFormatter.formatDuration(item.duration);
                    setTotalTimeText(totalTime);
                    if (getSeekBar() != null) {
                        seekBar.setMax(item.duration * 1000);
                    }
                }
                restoreProgress(item.uri);

                // Refreshes the goto item, the download menu items and the play/pause controls for
                // the newly shown index.
                updateGotoItem();
                updateMenuItems();
                updatePlaybackState();

                getActivityTitleForAnalytics();
                new StringBuilder("Podcast (").append(AppHelper.getActivityTitle(this, sourceId)).append(")");
            }
        }
    }

    private void updateStatus(String fileName) {
        // Shows the cache state of the file in the status text.
        if (cacheService != null) {
            CacheItem.CacheState state = cacheService.getState(fileName);
            setStatusText(state);
        }
    }

    /**
     * STOPPED and READY clear the text; every other state shows its label. The view is looked up
     * lazily because onStop drops the cached reference.
     */
    private void setStatusText(CacheItem.CacheState state) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        if (statusText != null) {
            if (state == CacheItem.CacheState.STOPPED || state == CacheItem.CacheState.READY) {
                statusText.setText("");
            } else {
                statusText.setText(state.getLabel(this));
            }
        }
    }

    private void setStatusMessage(String message) {
        // Shows a message in the status text.
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        if (statusText != null) {
            statusText.setText(message);
        }
    }

    /**
     * Despite the name, this is true whenever the bound service holds the same playlist, whatever
     * its playback state and whichever track it is on.
     */
    private boolean isPlaylistPlaying() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Adds a check that the service's current index is the shown track. It is false while the
     * service is unbound.
     */
    private boolean isCurrentPlayingTrack() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
    }

    /**
     * Uses the playlist's own current index rather than the service's, so it works while unbound.
     * updateGotoItem keeps the goto item hidden when this is true.
     */
    private boolean isCurrentTrack() {
        return playlist != null && playlist.getCurrentIndex() == trackIndex;
    }

    /**
     * Returns true for states such as NONE, STOPPED, PAUSED, CANCELLED or ERROR. It returns false
     * when the file is queued, downloading, downloaded or playing, and also before the cache
     * service is bound.
     */
    private boolean canDownload(String file) {
        if (cacheService == null) {
            // We don't know enough to decide the answer yet.
            return false;
        }
        CacheItem.CacheState state = cacheService.getState(file);
        return state != CacheItem.CacheState.QUEUED
                && state != CacheItem.CacheState.DOWNLOADING
                && state != CacheItem.CacheState.DOWNLOADED
                && state != CacheItem.CacheState.PLAYING;
    }

    /**
     * False before the cache service is bound, so the cancel entries stay hidden until the state
     * is known.
     */
    private boolean isQueuedOrDownloading(String uri) {
        if (cacheService == null) {
            return false;
        }
        CacheItem.CacheState state = cacheService.getState(uri);
        return state == CacheItem.CacheState.QUEUED
                || state == CacheItem.CacheState.DOWNLOADING;
    }

    private CacheItem.CacheState resolveCacheState(String fileName, CacheItem.CacheState defaultState) {
        // Uses the cache state of the file, or the given state when the cache has none.
        CacheItem.CacheState cacheState = CacheItem.CacheState.NONE;
        if (cacheService != null) {
            cacheState = cacheService.getState(fileName);
        }
        // Example: with the cache unbound, or reporting NONE for a track the service is playing,
        // the caller's PLAYING default is shown instead of the label for NONE.
        if (cacheState == CacheItem.CacheState.NONE) {
            cacheState = defaultState;
        }
        return cacheState;
    }

    /**
     * Unlike resolveCacheState there is no fallback: NONE is returned both when the cache is
     * unbound and when it knows nothing about the file.
     */
    private CacheItem.CacheState getCacheStatus(String fileName) {
        CacheItem.CacheState state = CacheItem.CacheState.NONE;
        if (cacheService != null) {
            state = cacheService.getState(fileName);
        }
        return state;
    }

    private void updateGotoItem() {
        // Check whether the current track ID is in the current playlist/
        // queue and update the menu item accordingly
        if (gotoTrackItem != null) {
            // Only a change in visibility triggers a menu invalidation, so repeated refreshes with
            // the same result leave the action bar alone.
            boolean shouldShow = gotoTrackItem.isVisible();
            boolean visible = false;
            if (audioService != null && trackIndex != -1 && isPlaylistPlaying() && !isCurrentTrack()) {
                visible = true;
            }
            if (shouldShow != visible) {
                gotoTrackItem.setVisible(visible);
                // Invalidation makes the framework call onPrepareOptionsMenu, which recomputes the
                // goto item from the playlist's current index, so that rule decides the final
                // visibility.
                supportInvalidateOptionsMenu();
            }
        }
    }

    private void updateMenuItems() {
        // Show the download, cancel and delete items that fit the cache state of the shown track.
        if (cacheService != null && playlist != null) {
            String uri = getCurrentFile();
            boolean invalidate = false;
            AudioItem track = playlist.getItem(trackIndex);
            // isDownloadable holds only for a downloadable track that is not yet cached. Download
            // and cancel both require it, while delete requires the opposite cache test.
            boolean isDownloadable = track != null && track.isDownloadable() && !cacheService.isCached(uri);
            if (downloadItem != null) {
                boolean isVisible = downloadItem.isVisible();
                // Example: an uncached downloadable track in state QUEUED shows cancel but not
                // download; in state NONE it shows download but not cancel.
                boolean shouldBeVisible = isDownloadable && canDownload(uri);
                if (isVisible != shouldBeVisible) {
                    downloadItem.setVisible(shouldBeVisible);
                    invalidate = true;
                }
            }
            if (cancelDownloadItem != null) {
                boolean isVisible = cancelDownloadItem.isVisible();
                boolean shouldBeVisible = isDownloadable && isQueuedOrDownloading(uri);
                if (isVisible != shouldBeVisible) {
                    cancelDownloadItem.setVisible(shouldBeVisible);
                    invalidate = true;
                }
            }
            if (deleteItem != null) {
                boolean isVisible = deleteItem.isVisible();
                boolean shouldBeVisible = track != null && track.isDownloadable() && cacheService.isCached(getCurrentFile());
                if (isVisible != shouldBeVisible) {
                    deleteItem.setVisible(shouldBeVisible);
                    invalidate = true;
                }
            }
            // Each item is touched only when its visibility differs, and the menu is invalidated
            // at most once for all three items.
            if (invalidate) {
                supportInvalidateOptionsMenu();
            }
        } else {
            // Without the cache service or a playlist nothing can be downloaded or deleted, so any
            // visible download, cancel or delete item is hidden.
            boolean invalidate = false;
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
            if (invalidate) {
                supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * The bar is visible while progress is below max and hidden once they are equal: 512 of 1024
     * shows the bar, and 1024 of 1024 hides it.
     */
    private void showDownloadProgress(int progress, int max) {
        if (downloadProgress == null) {
            downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
        }
        if (downloadProgress != null) {
            downloadProgress.setMax(max);
            downloadProgress.setProgress(progress);
            downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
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
     * Returns the uri of the shown track, or an empty string when there is no playlist or no item
     * at trackIndex. Receivers compare broadcast extras against it, and the menu actions pass it
     * to the cache service.
     */
    private String getCurrentFile() {
        if (playlist != null) {
            AudioItem track = playlist.getItem(trackIndex);
            if (track != null) {
                return track.uri;
            }
        }
        return "";
    }

    /**
     * Finds the seek bar lazily, since onStop sets the field to null. It returns null when the
     * layout has no seek bar.
     */
    private SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    /**
     * Only a saved position above 0 is applied; 0 or less leaves the bar and the time text as they
     * are.
     */
    private void restoreProgress(String fileName) {
        if (cacheService != null) {
            int progress = cacheService.getProgress(fileName);
            if (progress > 0 && getSeekBar() != null) {
                seekBar.setProgress(progress);
                setCurrentTimeText(TimeFormatter.format(progress));
            }
        }
    }

    private void pausePlayback() {
        // Pauses the service if it is playing this track.
        if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex) {
            // The cache entry is marked PAUSED first. The PAUSE action itself goes through
            // startService as a command, not as a call on the bound service.
            if (cacheService != null) {
                cacheService.setState(getCurrentFile(), CacheItem.CacheState.PAUSED);
            }
            Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
            startService(intent);
        }
    }

    private void playTrack(PlayerType playerType) {
        // Plays the shown track from the cache, streams it, or starts downloading it,
        // depending on the track, its cache state and the chosen play mode.
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            // The playlist is handed to the service and activated before any branch below,
            // including the branches that only queue a download or return without playing. The
            // player type 2 set here matches the PLAYER_TYPE extra of each PLAY intent below and
            // the value the state receiver and the audio connection test for.
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                audioService.setActive(true);
            }
            AudioItem track = playlist.getItem(trackIndex);
            if (track == null) {
                return;
            }

            // There are two paths. Remote tracks (neither local nor assets) are split into
            // downloadable files and live streams; local or asset tracks always play from the seek
            // bar position. A remote track that is neither live nor downloadable matches no
            // branch, so nothing is sent.
            if (!track.isLocal() && !track.isAsset()) {
                if (!track.isLiveStream() && track.isDownloadable()) {
                    if (cacheService != null) {
                        // A cached file plays from the current seek bar position, which is also
                        // saved as the file's progress. The status is STREAMING only if the
                        // service is already streaming this same file; otherwise it is PLAYING.
                        if (cacheService.isCached(track.uri)) {
                            Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                            intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
                            intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
                            int position = getSeekPosition();
                            intent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", position);
                            cacheService.setProgress(track.uri, position);
                            setStatusText(audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isStreaming() ? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING);
                            startAudioService(intent);
                            return;
                        }
                        // In STREAM mode an uncached file is played remotely from the seek
                        // position. The status shows PLAYING only if the service is already
                        // playing this file locally; otherwise it shows STREAMING.
                        if (playerType == PlayerType.STREAM) {
                            Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                            intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
                            intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
                            int position = getSeekPosition();
                            intent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", position);
                            cacheService.setProgress(track.uri, position);
                            setStatusText(audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isPlayingLocal() ? CacheItem.CacheState.PLAYING : CacheItem.CacheState.STREAMING);
                            startAudioService(intent);
                            return;
                        }
                        // In any other mode the file is queued for download instead of played,
                        // with true as the second argument, where the plain download actions pass
                        // false. If canDownload is false, for example because the file is already
                        // queued, nothing happens.
                        if (canDownload(track.uri)) {
                            String uri = track.uri;
                            if (uri != null && uri.length() > 0) {
                                if (StorageUtils.isExternalStorageAvailable()) {
                                    // The seek position is saved in the cache before queueing, and
                                    // a false result from queueDownload only shows an error toast.
                                    cacheService.setProgress(track.uri, getSeekPosition());
                                    if (!cacheService.queueDownload(uri, true)) {
                                        Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                    }
                                    return;
                                }
                                // Reached only when external storage is unavailable; a null or
                                // empty uri returns silently.
                                Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                            }
                            return;
                        }
                    } else {
                        Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                    }
                } else if (track.isLiveStream()) {
                    // Live streams skip both the cache and the seek position.
                    Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
                    setStatusText(CacheItem.CacheState.STREAMING);
                    startAudioService(intent);
                }
            } else {
                Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
                intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
                int position = getSeekPosition();
                intent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", position);
                // The cache service is optional on this path; without it the seek position is
                // simply not saved.
                if (cacheService != null) {
                    cacheService.setProgress(track.uri, position);
                }
                setStatusText(CacheItem.CacheState.PLAYING);
                startAudioService(intent);
            }
        }
    }

    /**
     * startService keeps the service running apart from the binding. If the service is not yet
     * bound, setupSeekBar runs later from onServiceConnected; otherwise it runs here at once to
     * show the new position.
     */
    private void startAudioService(Intent intent) {
        startService(intent);
        if (!serviceBound) {
            bindRequested = true;
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
            return;
        }
        setupSeekBar();
    }

    /**
     * show true means playing: the pause button is visible and a click on the buttons container
     * pauses. false shows the play button and makes a click on the container start playback.
     */
    private void setPlayPauseVisible(boolean show) {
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
            buttonsView.setOnClickListener(show ? pauseClickListener : playClickListener);
        }
        if (playButton != null) {
            playButton.setVisibility(show ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private void setTotalTimeText(String totalTime) {
        if (totalTimeText == null) {
            totalTimeText = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeText != null) {
            totalTimeText.setText(totalTime);
        }
    }

    private void setCurrentTimeText(String time) {
        if (currentTimeText == null) {
            currentTimeText = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeText != null) {
            currentTimeText.setText(time);
        }
    }

    // Current position of the seek bar, or 0 when there is none
    private int getSeekPosition() {
        if (getSeekBar() != null) {
            return seekBar.getProgress();
        }
        return 0;
    }

    private void updatePlaybackState() {
        // Brings the buttons, seek bar and status text in line with the
        // playback state of the service.
        if (audioService != null) {
            // The service state is read only for the shown track. For any other track the state
            // stays null, so only the play button is shown and the status text is left as it is.
            boolean isCurrent = isCurrentPlayingTrack();
            boolean isPlaying = isCurrent && audioService.isPlaying();
            setPlayPauseVisible(isPlaying);
            AudioService.PlaybackState state = isCurrent ? audioService.getState() : null;
            if (state == AudioService.PlaybackState.Playing) {
                setupSeekBar();
                stopBlinking();
                // While the track plays, the cache state takes precedence, for example DOWNLOADED
                // or STREAMING; PLAYING is shown only when the cache reports NONE.
                CacheItem.CacheState cacheState = resolveCacheState(getCurrentFile(), CacheItem.CacheState.PLAYING);
                setStatusText(cacheState);
            } else if (state == AudioService.PlaybackState.Paused) {
                // A paused track makes the current time blink until another state calls
                // stopBlinking.
                startBlinking();
                setStatusText(CacheItem.CacheState.PAUSED);
            } else if (state == AudioService.PlaybackState.Stopped) {
                // Stopping resets the bar to 0 and shows the cache state, or STOPPED, which
                // setStatusText renders as an empty text.
                resetProgress();
                stopBlinking();
                CacheItem.CacheState cacheState = resolveCacheState(getCurrentFile(), CacheItem.CacheState.STOPPED);
                setStatusText(cacheState);
            } else if (state == AudioService.PlaybackState.Preparing) {
                stopBlinking();
                // Show that the track is buffering if it isn't played from the cache.
                if (playlist != null) {
                    AudioItem track = playlist.getItem(trackIndex);
                    if (track != null && track.isDownloadable()) {
                        if (cacheService == null || !cacheService.isCached(track.uri)) {
                            setStatusMessage(getString(R.string.buffering));
                        }
                    }
                }
            }
        }
    }

    private void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    private void setupSeekBar() {
        // Shows the playback position of the service if it plays this track,
        // otherwise the position saved in the cache.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        // The bar is looked up again on every call, and nothing else happens until the audio
        // service is bound.
        if (seekBar != null && audioService != null) {
            boolean samePlaylist = this.playlist != null && this.playlist.isSamePlaylist(audioService.getPlaylist());
            boolean sameTrack = samePlaylist && audioService.currentIndex == trackIndex;
            boolean isPrepared = audioService.isPrepared();
            // The service's duration and position are used only when it is prepared and on this
            // track. Otherwise the position saved in the cache is shown, or 0 when there is none
            // or the cache is unbound.
            if (isPrepared && sameTrack) {
                seekBar.setMax(audioService.getDuration());
                int position = audioService.getPosition();
                if (position > 0) {
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTimeText("0:00");
                }
                int duration = audioService.getDuration();
                if (duration > 0) {
                    String totalTime = TimeFormatter.format(duration);
                    setTotalTimeText(totalTime);
                } else {
                    setTotalTimeText("0:00");
                }
                // Starts the one-second polling loop; progressUpdater posts itself again while the
                // service keeps playing.
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            } else {
                AudioItem item = playlist != null ? playlist.getItem(trackIndex) : null;
                if (cacheService != null && item != null) {
                    int position = cacheService.getProgress(item.uri);
                    if (position > 0) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                } else {
                    seekBar.setProgress(0);
                }
            }
            // Each call installs a new listener in place of the previous one. A user drag seeks
            // the service only when it is on this track, but the time text and the cached progress
            // are updated either way, so playTrack later starts from the dragged position.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean isUser) {
                    if (isUser && audioService != null) {
                        boolean samePlaylist = Podcast_1607890149_e08a92e6e6_Episode.this.playlist != null && Podcast_1607890149_e08a92e6e6_Episode.this.playlist.isSamePlaylist(audioService.getPlaylist());
                        boolean sameTrack = samePlaylist && audioService.currentIndex == trackIndex;
                        if (sameTrack) {
                            audioService.seekTo(progress);
                        }
                        setCurrentTimeText(TimeFormatter.format(progress));
                        // Save the position in the cache.
                        if (cacheService != null) {
                            cacheService.setProgress(getCurrentFile(), progress);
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
            // The pause button shows only when the service is playing this track.
            boolean showPlayButton = !audioService.isPlaying() || !sameTrack;
            setPlayPauseVisible(!showPlayButton);
        }
    }

    /**
     * Each run flips the current-time view between visible and invisible; timeVisible holds the
     * visibility to apply next.
     */
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeText != null) {
                currentTimeText.setVisibility(timeVisible ? View.VISIBLE : View.INVISIBLE);
                timeVisible = !timeVisible;
            }
        }
    });

    private void startBlinking() {
        if (blinker != null) {
            blinker.start();
        }
    }

    /**
     * Does nothing if the time view has not been looked up yet. Otherwise it stops the timer and
     * forces the time visible, so blinking cannot end on the invisible phase.
     */
    private void stopBlinking() {
        if (blinker != null && currentTimeText != null) {
            blinker.stop();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    private boolean timeVisible;    // Toggled by the blinker to flash the current time.
    /**
     * Polls the service once per second. A paused service still gets one update but no repost, so
     * the loop ends; it also ends when the bar or the service reference is gone, for example after
     * onStop. Positions of another track are ignored, but the loop continues while the service
     * plays.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (seekBar != null && audioService != null && (audioService.isPlaying() || audioService.isPaused())) {
                boolean samePlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
                boolean sameTrack = samePlaylist && audioService.currentIndex == trackIndex;
                if (sameTrack) {
                    int position = audioService.getPosition();
                    if (position > 0) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                }
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
        }
    };

    /**
     * The menu is built only when both the cache service and a playlist exist; otherwise only the
     * header is set. Items use fixed ids 11 to 19, which onContextItemSelected dispatches on.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menu == null) {
            return;
        }
        menu.setHeaderTitle(R.string.audio_context_menu_title);
        if (cacheService != null && playlist != null) {
            AudioItem track = playlist.getItem(trackIndex);
            // Downloadable tracks not yet in the cache get download, cancel and stream choices.
            // Cached or non-downloadable tracks get plain play instead.
            if (track != null && track.isDownloadable() && !cacheService.isCached(getCurrentFile())) {
                if (downloadEnabled && canDownload(getCurrentFile())) {
                    addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                    addMenuItem(menu, 12, R.string.audio_context_menu_download);
                }
                if (isQueuedOrDownloading(getCurrentFile())) {
                    addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
                }
                CacheItem.CacheState state = getCacheStatus(getCurrentFile());
                // Streaming is offered unless the file is already streaming, downloading,
                // downloaded, playing or paused, so a QUEUED file can still be streamed.
                boolean canPlay = state != CacheItem.CacheState.STREAMING
                        && state != CacheItem.CacheState.DOWNLOADING
                        && state != CacheItem.CacheState.DOWNLOADED
                        && state != CacheItem.CacheState.PLAYING
                        && state != CacheItem.CacheState.PAUSED;
                if (canPlay) {
                    addMenuItem(menu, 14, R.string.audio_context_menu_stream);
                }
                if (isCurrentPlayingTrack() && audioService.isPlaying()) {
                    addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                }
                if (isCurrentPlayingTrack() && (audioService.isPlaying() || audioService.isPaused())) {
                    addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                }
            } else {
                // With the service unbound, isCurrentPlayingTrack is false, so play is offered and
                // the isPlaying call is skipped by short-circuit evaluation.
                if (audioService == null) {
                    if (!(isCurrentPlayingTrack() && audioService.isPlaying())) {
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);
                    }
                } else {
                    if (!(isCurrentPlayingTrack() && audioService.isPlaying())) {
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);
                    }
                    if (isCurrentPlayingTrack() && audioService.isPlaying()) {
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                    }
                    if (isCurrentPlayingTrack() && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                    }
                }
            }
            // Rewind appears only when the bar is past 0. A seek bar field that has not been
            // looked up yet also keeps it hidden.
            if (seekBar != null && seekBar.getProgress() > 0) {
                addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
            }
            // Delete is offered for any cached file, whether or not the track is downloadable.
            boolean enableDeleteItem = cacheService.isCached(getCurrentFile());
            if (enableDeleteItem) {
                addMenuItem(menu, 19, R.string.audio_context_menu_delete);
            }
        }
    }

    /**
     * Adds the item only when no item with that id exists yet, so each id appears at most once in
     * the menu.
     */
    private static void addMenuItem(ContextMenu menu, int id, int titleId) {
        if (menu.findItem(id) == null) {
            menu.add(Menu.NONE, id, Menu.NONE, titleId);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 11: {
                // this is the download and play option.
                if (playlist != null) {
                    AudioItem track = playlist.getItem(trackIndex);
                    if (track != null) {
                        PendingIntent operation = null;
                        // The PendingIntent built with the next code from RequestCodes is handed
                        // to the cache service along with true for autoplay. Without a bound
                        // service, the same request goes out as a DOWNLOAD intent carrying
                        // AUTOPLAY true and the PendingIntent as extras.
                        int requestCode = RequestCodes.next();
                        operation = Podcast_1607890149_e08a92e6e6.buildPlayPendingIntent(this, playlist, trackIndex, track.title, requestCode);
                        if (cacheService != null) {
                            cacheService.queueDownloadWithOptions(getCurrentFile(), false, true, operation);
                        } else {
                            Intent intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFile());
                            intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", true);
                            intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY_INTENT", operation);
                            startService(intent);
                        }
                        getActivityTitleForAnalytics();
                    }
                }
                break;
            }
            // Play uses the preferred mode, so depending on the track and mode it may queue a
            // download instead of playing.
            case 15: {
                playTrack(playMode);
                getActivityTitleForAnalytics();
                break;
            }
            // A plain download is queued with false as the second argument. Without the bound
            // service, a DOWNLOAD intent with AUTOPLAY false is sent instead.
            case 12: {
                // this is the download option.
                if (cacheService != null) {
                    cacheService.queueDownload(getCurrentFile(), false);
                } else {
                    Intent intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFile());
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);
                    startService(intent);
                }
                break;
            }
            case 14: {
                // Play the track streaming directly without downloading
                playTrack(PlayerType.STREAM);
                getActivityTitleForAnalytics();
                break;
            }
            // Cancelling needs the bound cache service; this action has no intent fallback.
            case 13:
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentFile());
                }
                break;
            // Pause is sent only while the service is on this track, the same condition
            // pausePlayback checks again.
            case 16:
                if (isCurrentPlayingTrack()) {
                    pausePlayback();
                }
                break;
            // Stop is sent whenever the service holds this playlist, even when it is on another
            // track.
            case 17:
                if (isPlaylistPlaying()) {
                    Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                break;
            case 18:
                if (isPlaylistPlaying()) {      // Note if the state is playing - it isn't necessarily playing THIS track...
                    if (isCurrentPlayingTrack()) {
                        audioService.seekTo(0);
                    }
                    if (cacheService != null) {
                        // Resets the saved position of the shown track; the service is only
                        // rewound when it is on that track.
                        cacheService.setProgress(getCurrentFile(), 0);
                    }
                    if (getSeekBar() != null) {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                }
                break;
            // Deletes the cached file, directly or by intent; the DELETED broadcast then updates
            // the status and the menus.
            case 19:
                if (cacheService != null) {
                    cacheService.deleteCache(getCurrentFile());
                } else {
                    Intent intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DELETE", null, getApplicationContext(),
                            AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFile());
                    startService(intent);
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        // Every handled id returns true; unknown ids go to the superclass.
        return true;
    }

    /**
     * Stops the blink timer, so it no longer toggles the time view after the activity is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopBlinking();
    }

    /**
     * A playlist that is already set, for example by onNewIntent or the audio connection, is kept;
     * otherwise the manager's current playlist is used. A known trackIndex, such as one restored
     * in onCreate, is shown before the intent's TRACK_INDEX is read.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (playlist == null) {
            playlist = Podcast_1607890149_e08a92e6e6_PlaylistManager.getCurrentPlaylist();
        }
        if (playlist != null) {
            int reset = -1;
            if (trackIndex != -1) {
                reset = trackIndex;
                showTrack(reset);
            } else {
                Intent intent = getIntent();
                if (intent != null) {
                    reset = intent.getIntExtra("TRACK_INDEX", -1);
                    if (reset != -1) {
                        showTrack(reset);
                    }
                }
            }
        }
        playMode = PodcastPreferences.getPlayerType(this);
        // The audio service is only bound here, with BIND_AUTO_CREATE, and is started later by
        // playTrack. The cache service is started and then bound with BIND_IMPORTANT.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.START", null, getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }
        if (!cacheBound && !cacheBindRequested) {
            cacheBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(intent);
            bindService(intent, cacheConnection, BIND_AUTO_CREATE | BIND_IMPORTANT);
        } else if (cacheBound && cacheService != null) {
            // This branch is reached only when the cache stayed bound through stop. It reloads the
            // same two cache files the connection callback loads, and these names must match the
            // ones the LOADED handler accepts.
            cacheService.setCurrentFile("audio_cache.dat");
            cacheService.preload("Podcast_1607890149_e08a92e6e6_cache.dat");
        }

        // broadcastManager must already be set by onCreate. Each receiver is registered once per
        // start, because onStop unregisters it and resets the field to null.
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142262.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, filter);
            }
        }

        if (downloadReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev22397.app142262.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev22397.app142262.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev22397.app142262.FileDownloader.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            downloadReceiver = new FileDownloaderReceiver();
            if (downloadReceiver != null) {
                // Register to receive messages.
                broadcastManager.registerReceiver(downloadReceiver, filter);
            }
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
            filter.addCategory("android.intent.category.DEFAULT");
            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null) {
                // Register to receive messages.
                broadcastManager.registerReceiver(cacheReceiver, filter);
            }
        }
        // On a first start no service is bound yet and this does nothing; the audio connection
        // calls it again once connected.
        setupSeekBar();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Replaces the stored intent, so later reads of TRACK_INDEX see the new one. The playlist is
     * swapped only when the manager has one, and a missing index leaves the current track on
     * screen.
     */
    @Override
    public void onNewIntent(Intent intent) {
        if (intent != null) {
            setIntent(intent);
            Playlist newPlaylist = Podcast_1607890149_e08a92e6e6_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                playlist = newPlaylist;
            }
            int index = intent.getIntExtra("TRACK_INDEX", -1);
            if (index != -1) {
                showTrack(index);
            }
        }
    }

    /**
     * Read back in onCreate under the same key.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putInt("Track", trackIndex);
    }

    /**
     * Handles progress, cancel and error messages from the file downloader.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        /**
         * Each branch ignores broadcasts whose FROM_URI differs from the shown file, so downloads
         * of other tracks leave this screen unchanged.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app142262.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String from = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (from != null && from.length() > 0 && from.equals(getCurrentFile())) {
                    // Show the bytes downloaded so far, and the total with a progress bar when it is known.
                    long progress = intent.getLongExtra("com.mivorio.dev22397.app142262.extra.PROGRESS_BYTES", 0);
                    long max = intent.getLongExtra("com.mivorio.dev22397.app142262.extra.TOTAL_BYTES", 0);
                    // With a known total, the text shows both byte counts and the bar shows the
                    // ratio; toProgressValue maps each long count to the int the ProgressBar
                    // takes. An unknown total of 0 shows only the downloaded bytes and leaves the
                    // bar as it was.
                    if (max > 0) {
                        setStatusMessage(TimeFormatter.formatProgress(context, progress, max, context.getString(R.string.downloading_x_of_y_bytesize)));
                        int currentValue = TimeFormatter.toProgressValue(progress);
                        int maxValue = TimeFormatter.toProgressValue(max);
                        showDownloadProgress(currentValue, maxValue);
                    } else {
                        setStatusMessage(TimeFormatter.formatProgress(context, progress, context.getString(R.string.downloading_x_bytesize)));
                    }
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev22397.app142262.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String from = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (from != null && from.length() > 0 && from.equals(getCurrentFile())) {
                    // End the progress. Indicate CANCELLED state
                    setStatusText(CacheItem.CacheState.CANCELLED);
                    hideDownloadProgress();
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev22397.app142262.FileDownloader.broadcast.ERROR".equals(action)) {
                String from = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (from != null && from.length() > 0 && from.equals(getCurrentFile())) {
                    // End the progress. Indicate ERROR state
                    String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
                    // A non-empty message from the downloader is shown inside the error_message
                    // format; otherwise the generic ERROR label is shown.
                    if (errorMessage != null && errorMessage.length() > 0) {
                        setStatusMessage(context.getString(R.string.error_message, errorMessage));
                    } else {
                        setStatusText(CacheItem.CacheState.ERROR);
                    }
                    hideDownloadProgress();
                    updateMenuItems();
                }
            }
        }
    }
    /**
     * Asks the cache to save before its reference is dropped, then unbinds both services and
     * unregisters all three receivers. The view fields are cleared so they are looked up again
     * after the next start.
     */
    @Override
    public void onStop() {
        super.onStop();
        AudioCacheService.requestSave(this, cacheService);

        // Unbinding also when only a request is pending matches the bindService call made in
        // onStart or startAudioService, even if the connection never completed.
        if (serviceBound || bindRequested) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
            audioService = null;
        }
        if (cacheBound || cacheBindRequested) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBindRequested = false;
            cacheService = null;
        }
        if (audioReceiver != null) {
            broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (downloadReceiver != null) {
            broadcastManager.unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
        if (cacheReceiver != null) {
            broadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        statusText = null;
        seekBar = null;
    }

    /**
     * Every branch except LOADED acts only when the file extra equals the shown file.
     * STATUS_CHANGE reads that file from FILE instead of FROM_URI.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILENAME");
                // Only the two cache files this activity loads on connection count; loads of other
                // files are ignored.
                if (filename != null && (filename.equals("audio_cache.dat") || filename.equals("Podcast_1607890149_e08a92e6e6_cache.dat"))) {
                    // Update the menu items from the loaded cache.
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                String from = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (from != null && from.length() > 0 && from.equals(getCurrentFile())) {
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                // The shown track is in the cache: hide the progress, update the menu items
                // and the status, and save the position with the downloaded state.
                String from = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (from != null && from.length() > 0 && from.equals(getCurrentFile())) {
                    hideDownloadProgress();
                    updateMenuItems();
                    setStatusText(CacheItem.CacheState.DOWNLOADED);

                    {
                        // -1 means no position is known because the audio service is not playing this track; then
                        // only the DOWNLOADED state is saved.
                        int position = -1;
                        Podcast_1607890149_e08a92e6e6_Episode episode = Podcast_1607890149_e08a92e6e6_Episode.this;
                        String fromUri = from;
                        // Saving needs the bound cache service and a playlist; without them only
                        // the screen is updated.
                        if (fromUri != null && episode.cacheService != null && episode.playlist != null) {
                            // Example: if the service is at 65000 on this track, progress 65000
                            // and DOWNLOADED are stored together.
                            if (audioService != null && isCurrentPlayingTrack()) {
                                position = audioService.getPosition();
                            }
                            if (position != -1) {
                                episode.cacheService.setProgressAndState(fromUri, position, CacheItem.CacheState.DOWNLOADED);
                            } else {
                                episode.cacheService.setState(fromUri, CacheItem.CacheState.DOWNLOADED);
                            }
                        }
                    }
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED".equals(action)) {
                // Show that the file was deleted, then revert to the playback or cache state.
                String from = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (from != null && from.length() > 0 && from.equals(getCurrentFile())) {
                    setStatusMessage(context.getString(R.string.status_deleted));
                    // After 4500 ms the deleted message gives way to PLAYING or PAUSED, taken from
                    // the service whatever track it is on, or else to the cache state. If onStop
                    // ran in the meantime, both services are null and only updateMenuItems runs,
                    // which hides the items.
                    if (handler != null) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (audioService != null) {
                                    if (audioService.isPlaying()) {
                                        setStatusText(CacheItem.CacheState.PLAYING);
                                    } else if (audioService.isPaused()) {
                                        setStatusText(CacheItem.CacheState.PAUSED);
                                    } else if (cacheService != null) {
                                        setStatusText(cacheService.getState(getCurrentFile()));
                                    }
                                } else {
                                    if (cacheService != null) {
                                        setStatusText(cacheService.getState(getCurrentFile()));
                                    }
                                }
                                updateMenuItems();
                            }
                        }, 4500);
                    }
                    Toast.makeText(Podcast_1607890149_e08a92e6e6_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED".equals(action)) {
                String from = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (from != null && from.length() > 0 && from.equals(getCurrentFile())) {
                    setStatusText(CacheItem.CacheState.CANCELLED);
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR".equals(action)) {
                String from = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (from != null && from.length() > 0 && from.equals(getCurrentFile())) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
                    if (errorMessage != null && errorMessage.length() > 0) {
                        setStatusMessage(context.getString(R.string.error_message, errorMessage));
                    } else {
                        setStatusText(CacheItem.CacheState.ERROR);
                    }
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                String from = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILE");
                if (from != null && from.length() > 0 && from.equals(getCurrentFile())) {
                    // valueOf requires the STATUS extra to be the exact name of a CacheState
                    // constant; a null extra is ignored.
                    String state = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.STATUS");
                    if (state != null) {
                        CacheItem.CacheState cacheState = CacheItem.CacheState.valueOf(state);
                        setStatusText(cacheState);
                        updateMenuItems();
                    }
                }
            }
        }
    }

    /**
     * Receives playback broadcasts from the audio service. State changes drive the buttons,
     * blinking and status; position changes move the bar and are saved in the cache; track changes
     * make the screen follow the service.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED".equals(action)) {
                String newStateString = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.STATE");
                int playerTypeValue = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 0);
                AudioItem item = intent.getParcelableExtra("com.mivorio.dev22397.app142262.extra.CURRENT_ITEM");
                // Applied only for player type 2, when the playlist's current index is the shown
                // track and the broadcast item matches that current item. The branches repeat
                // updatePlaybackState but use the broadcast state instead of querying the service.
                if (playerTypeValue == 2 && playlist != null && item != null && playlist.getCurrentIndex() == trackIndex && item.isSameAs(playlist.getCurrentItem())) {
                    // newStateString must be the exact name of a PlaybackState constant.
                    final AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(newStateString);
                    setPlayPauseVisible(state == AudioService.PlaybackState.Playing);
                    if (state == AudioService.PlaybackState.Playing) {
                        setupSeekBar();
                        stopBlinking();
                        CacheItem.CacheState cacheState = resolveCacheState(getCurrentFile(), CacheItem.CacheState.PLAYING);
                        setStatusText(cacheState);
                    } else if (state == AudioService.PlaybackState.Paused) {
                        startBlinking();
                        setStatusText(CacheItem.CacheState.PAUSED);
                    } else if (state == AudioService.PlaybackState.Stopped) {
                        resetProgress();
                        stopBlinking();
                        CacheItem.CacheState cacheState = resolveCacheState(getCurrentFile(), CacheItem.CacheState.STOPPED);
                        setStatusText(cacheState);
                    } else if (state == AudioService.PlaybackState.Preparing) {
                        stopBlinking();
                        if (playlist != null) {
                            AudioItem track = playlist.getItem(trackIndex);
                            if (track != null && track.isDownloadable()) {
                                if (cacheService == null || !cacheService.isCached(track.uri)) {
                                    setStatusMessage(getString(R.string.buffering));
                                }
                            }
                        }
                    }
                    if (AudioService.PlaybackState.valueOf(newStateString) == AudioService.PlaybackState.Playing) {
                        updateGotoItem();
                    }
                } else {
                    // A state change for any other track or player type resets the bar and the
                    // time to 0:00 and shows the play button, even if this track has a saved
                    // position.
                    resetProgress();
                    setPlayPauseVisible(false);
                    stopBlinking();
                }
            } else if ("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILE");
                // isCurrentFile rejects null or empty names, so a position without a FILE extra is
                // ignored. The position is also saved in the cache, so it survives leaving the
                // screen.
                if (isCurrentFile(filename)) {
                    int position = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.SEEK_POSITION", 0);
                    if (getSeekBar() != null) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    }
                    if (cacheService != null) {
                        cacheService.setProgress(filename, position);
                    }
                }
            } else if ("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // The now playing text isn't shown here.
            } else if ("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED".equals(action)) {
                int track = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", -1);
                // The screen follows the service to its new track only when the service holds this
                // playlist; a missing extra gives -1.
                if (track != trackIndex && isPlaylistPlaying()) {
                    showTrack(track);
                }
            } else if ("com.mivorio.dev22397.app142262.broadcast.ERROR".equals(action)) {
                // Errors are shown only while the service is bound.
                if (audioService != null) {
                    setStatusText(CacheItem.CacheState.ERROR);
                }
            }
        }
    }

    /**
     * Handles clicks on the play button, and on the buttons container while the play state is
     * shown, using the mode held in playMode.
     */
    final class PlayClickListener implements ImageButton.OnClickListener {
        @Override
        public void onClick(View v) {
            playTrack(playMode);
            getActivityTitleForAnalytics();
        }
    }
    private PlayClickListener playClickListener = new PlayClickListener();

    final class PauseClickListener implements ImageButton.OnClickListener {
        @Override
        public void onClick(View v) {
            pausePlayback();
        }
    }
    private PauseClickListener pauseClickListener = new PauseClickListener();

    /**
     * serviceReference.get() can yield null, and the service then counts as unbound. setupSeekBar
     * runs first, so the bar reflects the service before the playlist is reconciled.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
            if (audioService != null) {
                serviceBound = true;
                setupSeekBar();
                if (playlist != null) {
                    Playlist oldPlaylist = playlist;
                    Playlist newPlaylist = audioService.getPlaylist();

                    // Use the service's copy of the same playlist, or hand ours to the service when it is idle.
                    if (newPlaylist == null || newPlaylist.size() == 0) {
                        // The service has no playlist yet.
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    } else if (oldPlaylist.isSamePlaylist(newPlaylist)) {
                        // After this the current index and state come from the service's copy of
                        // the playlist.
                        playlist = newPlaylist;
                    } else {
                        if (newPlaylist.state == AudioService.PlaybackState.Preparing || newPlaylist.state == AudioService.PlaybackState.Playing ||
                                newPlaylist.state == AudioService.PlaybackState.Paused) {
                            // The service is busy with a different playlist - leave it alone.
                        } else {
                            // Any other state, such as stopped, lets this activity's playlist
                            // replace the service's.
                            audioService.setPlaylist(playlist);
                            audioService.playerType = 2;
                        }
                    }
                    // The menu is invalidated so that onPrepareOptionsMenu can evaluate the goto
                    // item now that the service is known.
                    supportInvalidateOptionsMenu();
                    // If the service is paused on this very track, the time starts blinking, as it
                    // would after a Paused broadcast.
                    if (audioService != null && playlist.getCurrentIndex() == trackIndex && audioService.state == AudioService.PlaybackState.Paused) {
                        AudioItem track = playlist.getCurrentItem();
                        if (track != null && track.isSameAs(audioService.getCurrentItem())) {
                            startBlinking();
                        }
                    }
                } else {
                    // Without a playlist of its own, the activity adopts the service's playlist
                    // when its player type is 2 and the playlist names this class, either exactly
                    // through className or by containing classNameFragment. It then shows that
                    // playlist's current index.
                    Playlist newPlaylist = audioService.getPlaylist();
                    if (newPlaylist != null && newPlaylist.size() > 0 && audioService.getPlayerType() == 2) {
                        String connectionClassName = getClass().getName();
                        if (connectionClassName.equals(newPlaylist.className) || connectionClassName.contains(newPlaylist.classNameFragment)) {
                            playlist = newPlaylist;
                            showTrack(playlist.getCurrentIndex());
                        }
                    }
                }
            }
        }

        // Runs when the connection is lost. bindRequested is left set, so onStop still unbinds.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
            audioService = null;
        }
    };

    /**
     * cacheBound is set even if the reference yields null, which keeps onStart from binding again
     * until onStop clears it.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            cacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
            cacheBound = true;
            if (cacheService != null) {
                // These names match the ones the LOADED handler accepts, so the LOADED broadcast
                // refreshes the menu items once the data is in.
                cacheService.setCurrentFile("audio_cache.dat");
                cacheService.preload("Podcast_1607890149_e08a92e6e6_cache.dat");
                // Show the cache state of the shown track, and its saved position
                // unless the service is playing it.
                if (playlist != null) {
                    AudioItem track = playlist.getItem(trackIndex);
                    if (track != null) {
                        updateStatus(track.uri);
                        boolean restoreProgressResult = false;
                        // When the service is on this track, its own position, shown by
                        // setupSeekBar, takes precedence over the saved one.
                        if (audioService != null) {
                            if (playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex) {
                                restoreProgressResult = true;
                            }
                        }
                        if (!restoreProgressResult) {
                            restoreProgress(track.uri);
                        }
                    }
                    updateMenuItems();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            cacheService = null;
        }
    };

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return themeHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_episode_main);
    }

    /**
     * -1 means no toolbar colour was found, which leaves the controls and header in their layout
     * colours; the text colour is applied either way.
     */
    @Override
    protected void onToolbarSwatchReady(int bgColor, int textColor) {
        if (bgColor != -1) {
            toolbarColor = bgColor;
            LinearLayout view = (LinearLayout)findViewById(R.id.music_controls);
            if (view != null) {
                view.setBackgroundColor(toolbarColor);
            }
            view = (LinearLayout)findViewById(R.id.episode_header);
            if (view != null) {
                view.setBackgroundColor(toolbarColor);
            }
        }
        applyColors(textColor);
    }
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        findViewById(R.id.contentAdLayout);
        AdManager.loadAd();
    }

    /**
     * When the toolbar theme attribute resolves to 0, accentColor keeps its earlier value. SRC_IN
     * fills the icon shapes with the accent colour, and the same colour is set on the current
     * time, status, total time, track and date texts.
     */
    private void applyColors(int textColor) {
        // -1 means: take the text color from the toolbar theme.
        if (textColor == -1) {
            int styleId = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
            if (styleId != 0) {
                textColor = ThemeUtils.getTextColor(ThemeUtils.createThemedContext(this, styleId));
                accentColor = textColor;
            }

        } else {
            accentColor = textColor;
        }

        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = (TextView)findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(accentColor);
        }
        textView = (TextView)findViewById(R.id.status_text);
        if (textView != null) {
            textView.setTextColor(accentColor);
        }
        textView = (TextView)findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(accentColor);
        }
        textView = (TextView)findViewById(R.id.track_text);
        if (textView != null) {
            textView.setTextColor(accentColor);
        }
        textView = (TextView)findViewById(R.id.date_text);
        if (textView != null) {
            textView.setTextColor(accentColor);
        }

    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Podcast Episode";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Podcast_1607890149_e08a92e6e6_activity_title);
    }

    /**
     * broadcastManager is set first because onStart, which follows, registers the receivers with
     * it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Podcast_1607890149_e08a92e6e6_activity_title);


        ViewStub viewStub = (ViewStub)findViewById(R.id.music_controls);
        // Replace the stub with the episode controls.
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.episode_controls);
            // With -1 (View.NO_ID), the inflated root keeps the id from its own layout instead of
            // taking one from the stub.
            viewStub.setInflatedId(-1);
            View view = viewStub.inflate();
            if (view == null) {
                viewStub.setVisibility(View.GONE);
            }
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            // Long-pressing the play button, the pause button or the buttons view opens the menu
            // built in onCreateContextMenu.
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


        // Looked up once per instance; showTrack uses it in the analytics title.
        if (sourceId == -1) {
            sourceId = AppHelper.getActivityIndex(this, "com.mivorio.dev22397.app142262.Podcast_1607890149_e08a92e6e6");
        }
        // The restored index is shown here only if a playlist already exists. Otherwise onStart
        // shows it, because trackIndex is no longer -1.
        if (savedInstanceState != null) {
            int index = savedInstanceState.getInt("Track");
            trackIndex = index;
            if (playlist != null && trackIndex != -1) {
                showTrack(trackIndex);
            }
        }
        // With no restored index, the intent's TRACK_INDEX is used after reloading the playlist
        // from the manager. This branch needs an existing playlist, so when it is still null
        // onStart reads the intent instead.
        if (playlist != null && trackIndex == -1) {
            Intent intent = getIntent();
            if (intent != null) {
                int index = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast_1607890149_e08a92e6e6_PlaylistManager.getCurrentPlaylist();
                showTrack(index);
            }
        }

        findViewById(R.id.contentAdLayout);
        AdManager.loadAd();

        // Volume keys on this screen adjust the music stream.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Colours come from the toolbar theme until onToolbarSwatchReady passes an explicit text
        // colour.
        applyColors(-1);
    }

    /**
     * The goto, download, cancel and delete items are stored in fields here for the updaters to
     * toggle later.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        // Save a reference to the menu items whose visibility depends on the
        // state of the service and the cache.
        gotoTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        // Always show the share item as an action, or remove it when sharing is off.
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
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    /**
     * Preferences and share leave the switch with an intent for startActivity; the other handled
     * items return directly.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        Intent intent;
        switch (id) {
            case R.id.preferences: {
                intent = new Intent(this, PodcastPreferences.class);
                break;
            }
            case R.id.goto_current_track:
                if (playlist != null) {
                    int currentIndex = playlist.getCurrentIndex();
                    if (currentIndex != -1) {
                        showTrack(currentIndex);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                return true;

            // Builds "title (artist, album, date) uri", leaving out missing parts. For example,
            // title Intro with only album Season 1 gives "Intro (Season 1) " followed by the uri.
            // Dates are formatted as abbreviated dates, and an unparsable date is dropped. Without
            // a track, the activity title is shared instead, inside the listening_to text.
            case R.id.share: {
                String text = "";

                String name = getTitle().toString();
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        String title = audioItem.title;
                        String artist = audioItem.artist;
                        String album = audioItem.album;
                        String date = audioItem.date;
                        boolean haveArtist = artist != null && artist.length() > 0;
                        boolean haveAlbum = album != null && album.length() > 0;
                        boolean haveDate = date != null && date.length() > 0;
                        if (haveArtist || haveAlbum || haveDate) {
                            title += " (";
                            if (haveArtist) {
                                title += artist;
                                if (haveAlbum) {
                                    title += ", " + album;
                                }
                                if (haveDate) {
                                    Date dateVal = DateParser.parse(date);
                                    if (dateVal != null) {
                                        title += ", " + android.text.format.DateUtils.formatDateTime(this, dateVal.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (haveAlbum) {
                                title += album;
                                if (haveDate) {
                                    Date dateVal = DateParser.parse(date);
                                    if (dateVal != null) {
                                        title += ", " + android.text.format.DateUtils.formatDateTime(this, dateVal.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (haveDate) {
                                Date dateVal = DateParser.parse(date);
                                if (dateVal != null) {
                                    title += android.text.format.DateUtils.formatDateTime(this, dateVal.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            }
                            title += ")";
                        }

                        title += " ";
                        text = title + audioItem.uri;
                        name = text;
                    }
                }
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, name));
                break;
            }
            case R.id.download:
                // this is the download option.
                if (cacheService != null) {
                    cacheService.queueDownload(getCurrentFile(), false);
                } else {
                    intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFile());
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;

            case R.id.cancel_download:
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentFile());
                }
                return true;

            // Stops the service whenever it holds this playlist, even when it is on another track.
            case R.id.stop:
                if (isPlaylistPlaying()) {
                    intent = new Intent("com.mivorio.dev22397.app142262.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                return true;
            case R.id.delete:
                if (cacheService != null) {
                    cacheService.deleteCache(getCurrentFile());
                } else {
                    intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFile());
                    startService(intent);
                }
                return true;

            case R.id.rewind:
                if (isPlaylistPlaying()) {      // Note if the state is playing - it isn't necessarily playing THIS track...
                    if (isCurrentPlayingTrack()) {
                        audioService.seekTo(0);
                    }
                    if (cacheService != null) {
                        cacheService.setProgress(getCurrentFile(), 0);
                    }
                    if (getSeekBar() != null) {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
        startActivity(intent);
        return true;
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
     * Recomputes the stored items each time the menu is prepared, including after
     * supportInvalidateOptionsMenu. The goto item shows when the service holds this playlist and
     * the current index is set and differs from the shown track. Download, cancel and delete
     * follow updateMenuItems' rules but are also hidden when downloadEnabled is false.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (gotoTrackItem != null) {
            if (playlist != null && audioService != null) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentIndex = playlist.getCurrentIndex();
                boolean visible = samePlaylist && (currentIndex != -1) && (currentIndex != trackIndex);
                gotoTrackItem.setVisible(visible);
            } else {
                gotoTrackItem.setVisible(false);
            }
        }
        if (downloadEnabled && cacheService != null && playlist != null) {
            String uri = getCurrentFile();
            AudioItem track = playlist.getItem(trackIndex);
            boolean isDownloadable = track != null && track.isDownloadable() && !cacheService.isCached(uri);
            if (downloadItem != null) {
                downloadItem.setVisible(isDownloadable && canDownload(uri));
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(isDownloadable && isQueuedOrDownloading(uri));
            }
            if (deleteItem != null) {
                deleteItem.setVisible(track != null && track.isDownloadable() && cacheService.isCached(getCurrentFile()));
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
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

}
