/*
 * Shows one track of a playlist and lets the user play, pause, stream, download, delete or rewind
 * it, with a seek bar, elapsed and total time, and a status line. onStart picks the playlist and
 * track, binds the audio and cache services and registers three local broadcast receivers. onStop
 * saves the cache, unbinds both services and unregisters the receivers. The fields playlist,
 * trackIndex, audioService and audioCacheService are shared by every path, and the code checks
 * them for null because either service may still be unbound. Playback is started by intents to
 * AudioService, and broadcasts from the services drive the buttons, seek bar, status text and menu
 * visibility.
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

public class Podcast_1607889849_5b4aaa837d_Episode extends MivorioActivity {
    /**
     * Item ids for the long-press context menu. onCreateContextMenu adds them and
     * onContextItemSelected dispatches on them, so both must use the same constants.
     */
    private static final int MENU_DELETE = 19;
    private static final int MENU_DOWNLOAD_AND_PLAY = 11;
    private static final int MENU_DOWNLOAD_ONLY = 12;
    private static final int MENU_PAUSE = 16;
    private static final int MENU_PLAY = 15;
    private static final int MENU_STOP = 17;
    private static final int MENU_STREAM = 14;
    private static final int MENU_CANCEL_DOWNLOAD = 13;
    private static final int MENU_REWIND = 18;
    /**
     * Static, so one helper is shared by all instances of this activity; isParentReachable is its
     * only user here.
     */
    private static ActivityHelper navigationHelper = new ActivityHelper();
    /**
     * Stays -1 until onCreate looks the index up through AppHelper; showTrack later passes it to
     * AppHelper.getActivityTitle.
     */
    int activityIndex = -1;
    /**
     * Set whenever bindService is called for audioConnection and cleared only in onStop. Together
     * with serviceBound it stops onStart from binding twice and tells onStop that an unbind is
     * owed.
     */
    private boolean audioBindPending;
    /**
     * Taken from the binder in audioConnection. It is null before the connection callback, after a
     * disconnect and after onStop, and every use must allow for that.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;
    private AudioCacheService audioCacheService;
    /**
     * Same role as audioBindPending, but for cacheConnection.
     */
    private boolean cacheBindPending;
    private AudioCacheServiceReceiver cacheReceiver;
    private boolean cacheBound;
    /**
     * Flipped on each blinkTimer tick. It decides whether the next tick shows or hides the
     * elapsed-time text.
     */
    private boolean statusBlinkVisible;
    private int toolbarColor;
    /**
     * Position in playlist of the shown track, or -1 before any track is shown. showTrack sets it,
     * and onSaveInstanceState stores it under "Track".
     */
    private int trackIndex = -1;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * These four fields are filled in onCreateOptionsMenu and stay null until the options menu
     * exists, so every visibility update checks them first.
     */
    private MenuItem cancelDownloadMenuItem;
    private MenuItem deleteMenuItem;
    private MenuItem downloadMenuItem;
    private MenuItem gotoCurrentMenuItem;
    private boolean serviceBound;
    /**
     * True keeps the share action in the options menu, pinned to the toolbar with an icon. False
     * removes it in onCreateOptionsMenu.
     */
    private boolean showShareOption = true;
    private ProgressBar downloadProgressBar;
    private SeekBar seekBar;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private TextView statusText;
    private Playlist playlist;
    /**
     * STREAM until onStart replaces it with the preference from PodcastPreferences. The play
     * button and MENU_PLAY both use it.
     */
    private PlayerType playMode = PlayerType.STREAM;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;
    /**
     * Static switch read by onCreateContextMenu and onPrepareOptionsMenu. While false, neither
     * menu offers a download.
     */
    private static boolean downloadAllowed = true;
    /**
     * Created with the activity. It only delays restoring the status line after a cached file is
     * deleted.
     */
    private final Handler handler = new Handler();
    private FileDownloaderReceiver fileDownloaderReceiver;
    /**
     * Starting tint for the control icons and texts. applyTextColor replaces it from the theme or
     * from the toolbar swatch.
     */
    private int toolbarTextColor = -0x20000001;
    /**
     * Each listener is created once and reused. updatePlayPauseButtons swaps them on the buttons
     * container to match the playback state.
     */
    private PlayClickListener playClickListener = new PlayClickListener();
    private PauseClickListener pauseClickListener = new PauseClickListener();

    /**
     * Looks the view up only once. onStop clears the field, so the view is found again after a
     * restart.
     */
    private SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    /**
     * Gives the cache state for url, but uses fallback when that state is NONE or the cache
     * service is unbound. Example: a cache state of DOWNLOADED gives DOWNLOADED; a state of NONE
     * with fallback PLAYING gives PLAYING.
     */
    private CacheItem.CacheState resolveCacheState(String url, CacheItem.CacheState fallback) {
        CacheItem.CacheState st = audioCacheService != null ? audioCacheService.getState(url) : CacheItem.CacheState.NONE;
        return st != CacheItem.CacheState.NONE ? st : fallback;
    }

    /**
     * A color of -1 means "resolve from the toolbar_theme attribute". If that attribute does not
     * resolve (resId 0), toolbarTextColor keeps its previous value. The chosen color then tints
     * the play and pause images and five text views, skipping any that are absent from the layout.
     */
    private void applyTextColor(int color) {
        if (color == -1) {
            int resId = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
            if (resId != 0) {
                toolbarTextColor = color = ThemeUtils.getTextColor(ThemeUtils.createThemedContext(this, resId));
            }
        } else
            toolbarTextColor = color;
        ImageView playImg = (ImageView) findViewById(R.id.play);
        if (playImg != null)
            playImg.setColorFilter(toolbarTextColor, PorterDuff.Mode.SRC_IN);
        ImageView pauseImg = (ImageView) findViewById(R.id.pause);
        if (pauseImg != null)
            pauseImg.setColorFilter(toolbarTextColor, PorterDuff.Mode.SRC_IN);
        TextView timeView = (TextView) findViewById(R.id.time_current);
        if (timeView != null)
            timeView.setTextColor(toolbarTextColor);
        TextView stText = (TextView) findViewById(R.id.status_text);
        if (stText != null)
            stText.setTextColor(toolbarTextColor);
        TextView totalView = (TextView) findViewById(R.id.time_total);
        if (totalView != null)
            totalView.setTextColor(toolbarTextColor);
        TextView titleView = (TextView) findViewById(R.id.track_text);
        if (titleView != null)
            titleView.setTextColor(toolbarTextColor);
        TextView dateView = (TextView) findViewById(R.id.date_text);
        if (dateView != null)
            dateView.setTextColor(toolbarTextColor);
    }

    /**
     * The service is always started, so it keeps running after this activity unbinds. It is bound
     * only when not already bound. When it is already bound, onServiceConnected will not run
     * again, so the seek bar is refreshed here instead.
     */
    private void startAndBind(Intent serviceIntent) {
        startService(serviceIntent);
        if (!serviceBound) {
            audioBindPending = true;
            bindService(serviceIntent, audioConnection, BIND_AUTO_CREATE);
        } else {
            updateSeekBarState();
        }
    }

    /**
     * Skips an id that is already in the menu, so no item appears twice even if more than one
     * branch of onCreateContextMenu adds it.
     */
    private static void addMenuItemIfAbsent(final ContextMenu menu, int id, int titleResId) {
        if (menu.findItem(id) == null)
            menu.add(Menu.NONE, id, Menu.NONE, titleResId);
    }

    /**
     * STOPPED and READY clear the status line. Every other state shows its own label. The view is
     * looked up lazily because onStop clears the field.
     */
    private void setStatusText(CacheItem.CacheState state) {
        if (statusText == null)
            statusText = (TextView) findViewById(R.id.status_text);
        if (statusText != null) {
            if (state == CacheItem.CacheState.STOPPED || state == CacheItem.CacheState.READY)
                statusText.setText("");
            else
                statusText.setText(state.getLabel(this));
        }
    }

    /**
     * Picks how to play the shown track. A local or already-fetched file plays directly. A cached
     * download plays from the cache. In stream mode the remote file plays through the service.
     * Otherwise the file is queued for download. A live stream plays through the service from its
     * uri.
     */
    private void playWithMode(PlayerType mode) {
        // Returns at once without a playlist or with trackIndex outside it, so play only works
        // after showTrack has set a valid track.
        if (playlist == null || !playlist.isValidIndex(trackIndex))
            return;
        // When the service is bound, it gets this playlist, player type 2 and the active flag
        // before any PLAY intent is sent. When it is unbound, only the intent below goes out.
        if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setActive(true);
        }
        AudioItem track = playlist.getItem(trackIndex);
        if (track == null)
            return;
        if (track.isLocal() || track.isAsset()) {
            Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
            intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
            // The seek bar position goes out as SEEK_TO and is also stored as this uri's saved
            // progress. Playback then starts where the bar stands, and restoreSeekProgress finds
            // the same value later.
            int resumePos = getSeekProgress();
            intent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", resumePos);
            if (audioCacheService != null)
                audioCacheService.setProgress(track.uri, resumePos);
            setStatusText(CacheItem.CacheState.PLAYING);
            startAndBind(intent);
        } else if (!track.isLiveStream() && track.isDownloadable()) {
            if (audioCacheService == null) {
                Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
            } else if (audioCacheService.isCached(track.uri)) {
                Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
                intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
                intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
                int resumePos = getSeekProgress();
                intent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", resumePos);
                audioCacheService.setProgress(track.uri, resumePos);
                // The label is STREAMING only if the service is already streaming this same file.
                // Otherwise it is PLAYING.
                setStatusText(audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isStreaming() ? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING);
                startAndBind(intent);
            } else if (mode == PlayerType.STREAM) {
                Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
                intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
                intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
                int resumePos = getSeekProgress();
                intent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", resumePos);
                audioCacheService.setProgress(track.uri, resumePos);
                // This is the reverse of the cached case: the label is PLAYING only if the service
                // is playing this file locally, and STREAMING otherwise.
                setStatusText(audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isPlayingLocal() ? CacheItem.CacheState.PLAYING : CacheItem.CacheState.STREAMING);
                startAndBind(intent);
            } else {
                // canDownload is false for a file that is queued, downloading, downloaded or
                // playing, so a second tap does not queue it again.
                if (!canDownload(track.uri))
                    return;
                final String remoteUrl = track.uri;
                if (remoteUrl == null || remoteUrl.length() <= 0)
                    return;
                if (StorageUtils.isExternalStorageAvailable()) {
                    // The bar position is saved before queueing, so it is kept for this uri while
                    // the download runs.
                    audioCacheService.setProgress(track.uri, getSeekProgress());
                    if (!audioCacheService.queueDownload(remoteUrl, true)) {
                        Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                }
            }
        } else if (track.isLiveStream()) {
            Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
            intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
            setStatusText(CacheItem.CacheState.STREAMING);
            startAndBind(intent);
        }
    }

    /**
     * Exactly one of the play and pause buttons is visible. The container's click listener follows
     * the same state, so a tap while playing pauses and a tap otherwise plays.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (buttonsView == null)
            buttonsView = findViewById(R.id.buttons);
        if (buttonsView != null)
            buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
        if (playButton != null)
            playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        if (pauseButton != null)
            pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns false while the cache service is unbound. Otherwise it is false only for QUEUED,
     * DOWNLOADING, DOWNLOADED and PLAYING, so a file in ERROR or CANCELLED can be queued again.
     */
    private boolean canDownload(String fileUri) {
        if (audioCacheService == null)
            return false;
        CacheItem.CacheState state = audioCacheService.getState(fileUri);
        return state != CacheItem.CacheState.QUEUED && state != CacheItem.CacheState.DOWNLOADING && state != CacheItem.CacheState.DOWNLOADED && state != CacheItem.CacheState.PLAYING;
    }

    /**
     * An index with no item leaves trackIndex and the views unchanged. Otherwise trackIndex is set
     * first, because every helper called below reads it.
     */
    private void showTrack(int index) {
        if (playlist == null)
            return;
        AudioItem track = playlist.getItem(index);
        if (track == null)
            return;
        trackIndex = index;
        String name = track.artist;
        String title = track.title;
        String description = track.description;
        String date = "";
        // A parsed date becomes a span relative to now, with minute resolution and abbreviated
        // units and months. A date that does not parse is shown as the raw string. No date at all
        // hides the date view.
        if (track.date != null && track.date.length() > 0) {
            Date pubDate = DateParser.parse(track.date);
            Date now = new Date();
            date = pubDate != null ? DateUtils.getRelativeTimeSpanString(pubDate.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString() : track.date;
        }
        TextView titleText = (TextView) this.findViewById(R.id.title_text);
        if (titleText != null)
            titleText.setText(title);
        TextView infoText = (TextView) this.findViewById(R.id.track_text);
        // The position text is 1-based. Example: trackIndex 0 in a playlist of 12 passes 1 and 12
        // to the x_of_y string.
        if (trackIndex != -1 && playlist != null) {
            String s = this.getString(R.string.x_of_y, trackIndex + 1, playlist.size());
            if (infoText != null) {
                infoText.setText(s);
                infoText.setVisibility(View.VISIBLE);
            }
        } else if (infoText != null) {
            infoText.setVisibility(View.GONE);
        }
        TextView dateText = (TextView) this.findViewById(R.id.date_text);
        if (date != null && date.length() > 0) {
            if (dateText != null) {
                dateText.setText(date);
                dateText.setVisibility(View.VISIBLE);
            }
        } else if (dateText != null)
            dateText.setVisibility(View.GONE);
        TextView descriptionText = (TextView) this.findViewById(R.id.description_text);
        if (descriptionText != null)
            descriptionText.setText(description != null ? description : getString(R.string.no_description));
        TextView artistLabel = (TextView) this.findViewById(R.id.artist_heading);
        View artistLine = this.findViewById(R.id.artist_line);
        TextView artistText = (TextView) this.findViewById(R.id.artist_text);
        // The artist heading, divider line and text are shown or hidden together, depending on
        // whether the artist is non-empty.
        if (name != null && name.length() > 0) {
            if (artistLabel != null)
                artistLabel.setVisibility(View.VISIBLE);
            if (artistLine != null)
                artistLine.setVisibility(View.VISIBLE);
            if (artistText != null) {
                artistText.setText(name);
                artistText.setVisibility(View.VISIBLE);
            }
        } else {
            if (artistLabel != null)
                artistLabel.setVisibility(View.GONE);
            if (artistLine != null)
                artistLine.setVisibility(View.GONE);
            if (artistText != null)
                artistText.setVisibility(View.GONE);
        }
        // The status line shows the cache state. The download bar is hidden unless this track is
        // downloading at this moment.
        refreshStatus(track.uri);
        if (getCacheStatus(track.uri) != CacheItem.CacheState.DOWNLOADING)
            hideDownloadProgress();
        // track.duration is multiplied by 1000 to reach the seek bar's units, which are the same
        // units as the service's position and duration. Example: 90 gives a max of 90000. A
        // duration of 0 or less leaves the old total text and max in place.
        if (track.duration > 0) {
            String durStr = TimeFormatter.formatDuration(track.duration);
            setTotalTime(durStr);
            if (this.getSeekBar() != null)
                seekBar.setMax(track.duration * 1000);
        }
        // After the saved progress is restored, the goto item, the download menu items and the
        // play/pause state are brought in line with the new track.
        restoreSeekProgress(track.uri);
        updateGotoMenu();
        updateMenuVisibility();
        syncPlaybackState();
        getActivityTitleForAnalytics();
        new StringBuilder("Podcast (").append(AppHelper.getActivityTitle(this, activityIndex)).append(")");
    }

    /**
     * True when the service holds this same playlist, whichever track it is on and whether or not
     * it is playing.
     */
    private boolean isCurrentPlaying() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Compares the playlist's own current index with the shown track; it does not ask the service.
     */
    private boolean isCurrentTrack() {
        return playlist != null && playlist.getCurrentIndex() == trackIndex;
    }

    /**
     * False while the cache service is unbound. Otherwise it is true only for QUEUED and
     * DOWNLOADING, which is when the cancel item is offered.
     */
    private boolean isQueuedOrDownloading(String fileUri) {
        if (audioCacheService == null)
            return false;
        CacheItem.CacheState state = audioCacheService.getState(fileUri);
        return state == CacheItem.CacheState.QUEUED || state == CacheItem.CacheState.DOWNLOADING;
    }

    /**
     * True when the service holds this playlist and is on the shown track, even if it is paused or
     * stopped. Callers check isPlaying or isPaused separately.
     */
    private boolean isCurrentTrackPlaying() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && (audioService.currentIndex == trackIndex);
    }

    /**
     * A null or zero-length uri never matches, so broadcasts without a file name are ignored.
     */
    private boolean isCurrentFile(String fileUri) {
        return fileUri != null && fileUri.length() > 0 && fileUri.equals(getCurrentFileUri());
    }

    private CacheItem.CacheState getCacheStatus(String fileUri) {
        return audioCacheService != null ? audioCacheService.getState(fileUri) : CacheItem.CacheState.NONE;
    }

    /**
     * On connect, the service is taken from the binder's reference. A null reference returns early
     * and leaves serviceBound false. If this activity has a playlist, it either adopts the
     * service's instance of the same playlist, so both share one current index, or hands its own
     * playlist to an idle service. If it has no playlist yet, it takes the service's playlist
     * instead.
     */
    private final ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
            if (audioService == null)
                return;
            serviceBound = true;
            updateSeekBarState();
            if (playlist != null) {
                Playlist svcPlaylist = audioService.getPlaylist();
                if (svcPlaylist != null && svcPlaylist.size() != 0) {
                    // The service's instance replaces the local one, so current index and state
                    // come from the object the service updates.
                    if (playlist.isSamePlaylist(svcPlaylist))
                        playlist = svcPlaylist;
                    else {
                        AudioService.PlaybackState st = svcPlaylist.state;
                        // Only take over the service when it is not busy with another playlist
                        if (st != AudioService.PlaybackState.Preparing && st != AudioService.PlaybackState.Playing && st != AudioService.PlaybackState.Paused) {
                            audioService.setPlaylist(playlist);
                            audioService.playerType = 2;
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                }
                supportInvalidateOptionsMenu();
                // If the service is paused on this very item, blinking starts, because no
                // STATE_CHANGED broadcast arrives for a pause that happened before the bind.
                if (audioService != null && playlist.getCurrentIndex() == trackIndex && audioService.state == AudioService.PlaybackState.Paused) {
                    AudioItem track = playlist.getCurrentItem();
                    if (track != null && track.isSameAs(audioService.getCurrentItem())) {
                        startBlinking();
                    }
                }
            } else {
                Playlist svcPlaylist = audioService.getPlaylist();
                // The service's playlist is adopted only for player type 2 and only when its class
                // name matches this activity, either exactly or by the stored fragment. Its
                // current track is then shown.
                if (svcPlaylist != null && svcPlaylist.size() > 0 && audioService.getPlayerType() == 2) {
                    String activityClassName = Podcast_1607889849_5b4aaa837d_Episode.this.getClass().getName();
                    if (activityClassName.equals(svcPlaylist.className) || activityClassName.contains(svcPlaylist.classNameFragment)) {
                        playlist = svcPlaylist;
                        showTrack(playlist.getCurrentIndex());
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // audioBindPending is left set, so onStart does not bind again. onStop still unbinds.
            serviceBound = false;
            audioService = null;
        }
    };
    /**
     * On connect, the cache is pointed at the shared cache file and this activity's own cache file
     * is preloaded. If a track is shown, its status is refreshed. Its saved progress is restored
     * only when the service is not on that track, because the service's live position takes
     * precedence. cacheBound is set even when the reference is null.
     */
    private final ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
            cacheBound = true;
            if (audioCacheService != null) {
                audioCacheService.setCurrentFile("audio_cache.dat");
                audioCacheService.preload("Podcast_1607889849_5b4aaa837d_cache.dat");
                if (playlist != null) {
                    AudioItem track = playlist.getItem(trackIndex);
                    if (track != null) {
                        refreshStatus(track.uri);
                        boolean isCurrentTrack = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
                        if (!isCurrentTrack)
                            restoreSeekProgress(track.uri);
                    }
                    updateMenuVisibility();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            audioCacheService = null;
        }
    };

    /**
     * Each tick toggles the elapsed-time view between visible and invisible. A tick does nothing
     * until that view has been looked up.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        public void run() {
            if (currentTimeText != null) {
                currentTimeText.setVisibility(statusBlinkVisible ? View.VISIBLE : View.INVISIBLE);
                statusBlinkVisible = !statusBlinkVisible;
            }
        }
    });
    /**
     * Copies the service position to the bar and the elapsed time only while the service is on the
     * shown track. It reposts itself every 1000 ms while playing, so the loop ends once playback
     * pauses or stops, or when the bar or service is gone.
     */
    private Runnable progressUpdater = new Runnable() {
        public void run() {
            if (seekBar == null || audioService == null)
                return;
            if (audioService.isPlaying() || audioService.isPaused()) {
                boolean isCurrentTrack = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
                if (isCurrentTrack) {
                    int pos = audioService.getPosition();
                    // A position of 0 or less shows as 0:00 and an empty bar.
                    if (pos > 0) {
                        seekBar.setProgress(pos);
                        setCurrentTime(TimeFormatter.format(pos));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                if (audioService.isPlaying())
                    seekBar.postDelayed(progressUpdater, 1000L);
            }
        }
    };

    /**
     * Acts only when the service is on the shown track. The cache state is set to PAUSED before
     * the PAUSE intent goes out, so the stored state already matches when broadcasts arrive.
     */
    private void pausePlayback() {
        if (audioService == null || playlist == null)
            return;
        boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
        if (isCurrentTrack) {
            if (audioCacheService != null)
                audioCacheService.setState(getCurrentFileUri(), CacheItem.CacheState.PAUSED);
            Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.PAUSE", null, this.getApplicationContext(), AudioService.class);
            startService(intent);
        }
    }

    /**
     * Returns 0 when there is no seek bar, so play then starts from the beginning.
     */
    private int getSeekProgress() {
        if (this.getSeekBar() != null) return seekBar.getProgress();
        return 0;
    }

    /**
     * Shows free text, while setStatusText shows a cache state. Both write to the same view, so
     * the last call wins.
     */
    private void setStatusMessage(String msg) {
        if (statusText == null)
            statusText = (TextView) findViewById(R.id.status_text);
        if (statusText != null)
            statusText.setText(msg);
    }

    /**
     * The uri of the shown track, or an empty string when there is no playlist or no item at
     * trackIndex. Every cache lookup and broadcast match here uses this value.
     */
    private String getCurrentFileUri() {
        if (playlist != null) {
            AudioItem track = playlist.getItem(trackIndex);
            if (track != null)
                return track.uri;
        }
        return "";
    }

    /**
     * Each handled id returns true, and any other id goes to the superclass. Actions that need the
     * cache service fall back to intents to AudioCacheService while it is unbound.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case MENU_DOWNLOAD_AND_PLAY:
                if (playlist != null) {
                    AudioItem track = playlist.getItem(trackIndex);
                    if (track == null)
                        return true;
                    // A fresh request code gives each PendingIntent its own identity. Otherwise
                    // Android may reuse an earlier intent with different extras.
                    int requestCode = RequestCodes.next();
                    PendingIntent onCompleteIntent = Podcast_1607889849_5b4aaa837d.buildPendingPlayIntent(this, playlist, trackIndex, track.title, requestCode);
                    if (audioCacheService != null)
                        audioCacheService.queueDownloadWithOptions(getCurrentFileUri(), false, true, onCompleteIntent);
                    else {
                        // Unbound fallback: the same uri, autoplay flag and completion intent are
                        // passed as extras of a DOWNLOAD intent.
                        intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFileUri());
                        intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", true);
                        intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY_INTENT", onCompleteIntent);
                        startService(intent);
                    }
                    getActivityTitleForAnalytics();
                    return true;
                }
                return true;
            // The same as download-and-play, but with autoplay off and no completion intent.
            case MENU_DOWNLOAD_ONLY:
                if (audioCacheService != null)
                    audioCacheService.queueDownload(getCurrentFileUri(), false);
                else {
                    intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFileUri());
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;
            // STREAM ignores the preferred mode, while MENU_PLAY uses the preference in playMode.
            case MENU_STREAM:
                playWithMode(PlayerType.STREAM);
                getActivityTitleForAnalytics();
                return true;
            case MENU_PLAY:
                playWithMode(playMode);
                getActivityTitleForAnalytics();
                return true;
            case MENU_PAUSE:
                if (isCurrentTrackPlaying()) {
                    pausePlayback();
                }
                return true;
            case MENU_STOP:
                // Stop is sent whenever the service holds this playlist, even if it is on a
                // different track.
                if (isCurrentPlaying()) {
                    intent = new Intent("com.mivorio.dev22397.app142262.audio.action.STOP", null, this.getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                return true;
            case Podcast_1607889849_5b4aaa837d_Episode.MENU_DELETE:
                if (audioCacheService != null)
                    audioCacheService.deleteCache(getCurrentFileUri());
                else {
                    intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFileUri());
                    startService(intent);
                }
                return true;
            case MENU_CANCEL_DOWNLOAD:
                // Cancel does nothing while the cache service is unbound, because there is no
                // intent fallback here.
                if (audioCacheService != null)
                    audioCacheService.cancelDownload(getCurrentFileUri());
                return true;
            // The saved progress and the seek bar are reset for the shown track; the service seeks
            // to 0 only when it is on that track.
            case MENU_REWIND:
                // Nothing happens unless the service holds this playlist.
                if (isCurrentPlaying()) {
                    if (isCurrentTrackPlaying())
                        audioService.seekTo(0);
                    if (audioCacheService != null)
                        audioCacheService.setProgress(getCurrentFileUri(), 0);
                    if (this.getSeekBar() != null) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Builds share text like "Title (artist, album, date) uri". Missing parts are skipped along
     * with their commas. A date that will not parse is left out. When the date is the only extra
     * and it does not parse, the result is "Title () url".
     */
    private String getCurrentTrackName() {
        if (playlist != null) {
            AudioItem track = playlist.getItem(trackIndex);
            if (track != null) {
                String title = track.title;
                String artist = track.artist;
                String album = track.album;
                String date = track.date;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasDate = date != null && date.length() > 0;
                if (hasArtist || hasAlbum || hasDate) {
                    title = title + " (";
                    if (hasArtist) {
                        title = title + artist;
                        if (hasAlbum)
                            title = title + ", " + album;
                        if (hasDate) {
                            Date pubDate = DateParser.parse(date);
                            if (pubDate != null)
                                title = title + ", " + DateUtils.formatDateTime(this, pubDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasAlbum) {
                        title = title + album;
                        if (hasDate) {
                            Date pubDate = DateParser.parse(date);
                            if (pubDate != null)
                                title = title + ", " + DateUtils.formatDateTime(this, pubDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasDate) {
                        Date pubDate = DateParser.parse(date);
                        if (pubDate != null)
                            title = title + DateUtils.formatDateTime(this, pubDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                    title = title + ")";
                }
                // The space and uri are always appended, even when no parenthesised part was
                // added. Example: title "Ep 5" with no artist, album or date gives "Ep 5 "
                // followed by the uri.
                title += " ";
                title += track.uri;
                return title;
            }
        }
        return "";
    }

    /**
     * Does nothing while the cache service is unbound, so the previous status text stays.
     */
    private void refreshStatus(String fileUri) {
        if (audioCacheService != null)
            setStatusText(audioCacheService.getState(fileUri));
    }

    private void hideDownloadProgress() {
        if (downloadProgressBar == null)
            downloadProgressBar = (ProgressBar) this.findViewById(R.id.download_progress);
        if (downloadProgressBar != null)
            downloadProgressBar.setVisibility(View.GONE);
    }

    /**
     * Only a positive saved offset moves the bar. An offset of 0 leaves the bar and the elapsed
     * time as they were.
     */
    private void restoreSeekProgress(String fileUri) {
        if (audioCacheService != null) {
            int offset = audioCacheService.getProgress(fileUri);
            if (offset > 0 && this.getSeekBar() != null) {
                seekBar.setProgress(offset);
                setCurrentTime(TimeFormatter.format(offset));
            }
        }
    }

    /**
     * Shows "go to current" only when the service holds this playlist and the playlist's current
     * index differs from the shown track. The options menu is invalidated only when visibility
     * actually changes.
     */
    private void updateGotoMenu() {
        if (gotoCurrentMenuItem != null) {
            boolean isVisible = gotoCurrentMenuItem.isVisible();
            boolean makeVisible = audioService != null && trackIndex != -1 && isCurrentPlaying() && !isCurrentTrack();
            if (isVisible != makeVisible) {
                gotoCurrentMenuItem.setVisible(makeVisible);
                supportInvalidateOptionsMenu();
            }
        }
    }

    private void setTotalTime(String text) {
        if (totalTimeText == null)
            totalTimeText = (TextView) findViewById(R.id.time_total);
        if (totalTimeText != null)
            totalTimeText.setText(text);
    }

    /**
     * Download needs a downloadable, uncached track whose state allows queueing. Cancel needs such
     * a track while it is queued or downloading. Delete needs a cached file. The menu is redrawn
     * only when some visibility changed.
     */
    private void updateMenuVisibility() {
        if (audioCacheService != null && playlist != null) {
            boolean needsUpdate = false;
            String fileUri = getCurrentFileUri();
            AudioItem track = playlist.getItem(trackIndex);
            boolean canDownload = track != null && track.isDownloadable() && !audioCacheService.isCached(fileUri);
            if (downloadMenuItem != null) {
                boolean isVisible = downloadMenuItem.isVisible();
                boolean makeVisible = canDownload && this.canDownload(fileUri);
                if (isVisible != makeVisible) {
                    downloadMenuItem.setVisible(makeVisible);
                    needsUpdate = true;
                }
            }
            if (cancelDownloadMenuItem != null) {
                boolean isVisible = cancelDownloadMenuItem.isVisible();
                boolean makeVisible = canDownload && isQueuedOrDownloading(fileUri);
                if (isVisible != makeVisible) {
                    cancelDownloadMenuItem.setVisible(makeVisible);
                    needsUpdate = true;
                }
            }
            if (deleteMenuItem != null) {
                boolean isVisible = deleteMenuItem.isVisible();
                boolean makeVisible = audioCacheService.isCached(getCurrentFileUri());
                if (isVisible != makeVisible) {
                    deleteMenuItem.setVisible(makeVisible);
                    needsUpdate = true;
                }
            }
            if (needsUpdate)
                supportInvalidateOptionsMenu();
        } else {
            boolean needsUpdate = false;
            if (downloadMenuItem != null && downloadMenuItem.isVisible()) {
                downloadMenuItem.setVisible(false);
                needsUpdate = true;
            }
            if (cancelDownloadMenuItem != null && cancelDownloadMenuItem.isVisible()) {
                cancelDownloadMenuItem.setVisible(false);
                needsUpdate = true;
            }
            if (deleteMenuItem != null && deleteMenuItem.isVisible()) {
                deleteMenuItem.setVisible(false);
                needsUpdate = true;
            }
            if (needsUpdate)
                supportInvalidateOptionsMenu();
        }
    }

    private void setCurrentTime(String text) {
        if (currentTimeText == null)
            currentTimeText = (TextView) findViewById(R.id.time_current);
        if (currentTimeText != null)
            currentTimeText.setText(text);
    }

    /**
     * Reads the service state directly and applies the same mapping as the STATE_CHANGED
     * broadcast. showTrack calls it, so switching tracks updates the controls without waiting for
     * a broadcast.
     */
    private void syncPlaybackState() {
        if (audioService == null)
            return;
        // Another track or playlist in the service leaves the controls idle, as in the
        // STATE_CHANGED branch.
        if (!isCurrentTrackPlaying()) {
            updatePlayPauseButtons(false);
            stopBlinking();
            return;
        }
        updatePlayPauseButtons(audioService.isPlaying());
        AudioService.PlaybackState state = audioService.getState();
        CacheItem.CacheState cacheStatus;
        if (state == AudioService.PlaybackState.Playing) {
            updateSeekBarState();
            stopBlinking();
            // While playing, the label comes from the cache state when it has one, such as
            // STREAMING or DOWNLOADED, and is PLAYING otherwise.
            cacheStatus = this.resolveCacheState(getCurrentFileUri(), CacheItem.CacheState.PLAYING);
        } else if (state == AudioService.PlaybackState.Paused) {
            startBlinking();
            cacheStatus = CacheItem.CacheState.PAUSED;
        } else if (state == AudioService.PlaybackState.Stopped) {
            resetSeekBar();
            stopBlinking();
            cacheStatus = this.resolveCacheState(getCurrentFileUri(), CacheItem.CacheState.STOPPED);
        } else if (state == AudioService.PlaybackState.Preparing) {
            stopBlinking();
            AudioItem track = playlist != null ? playlist.getItem(trackIndex) : null;
            if (track != null) {
                // isCached is true only for a downloadable track that the cache does not hold, or
                // when the cache service is unbound. Only then is buffering shown.
                boolean isCached = track.isDownloadable() && (audioCacheService == null || !audioCacheService.isCached(track.uri));
                if (isCached)
                    this.setStatusMessage(getString(R.string.buffering));
            }
            // Preparing returns before setStatusText, so the buffering text is not overwritten.
            // Any other state leaves the status line unchanged.
            return;
        } else {
            return;
        }
        setStatusText(cacheStatus);
    }

    /**
     * Moves the bar to 0 and shows 0:00. The view is looked up if onStop cleared it.
     */
    private void resetSeekBar() {
        if (seekBar == null)
            seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        if (seekBar != null)
            seekBar.setProgress(0);
        setCurrentTime("0:00");
    }

    /**
     * Always looks the seek bar up again, since onStop clears it. If the service is prepared on
     * the shown track, the bar takes the service duration and position, and progressUpdater is
     * scheduled while playing. Otherwise the bar shows the saved progress from the cache, or 0.
     * The change listener is installed on every call.
     */
    private void updateSeekBarState() {
        seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        if (seekBar == null || audioService == null)
            return;
        boolean isCurrentTrack = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex);
        if (audioService.isPrepared() && isCurrentTrack) {
            int duration = audioService.getDuration();
            seekBar.setMax(duration);
            int pos = audioService.getPosition();
            String time = "0:00";
            if (pos > 0) {
                seekBar.setProgress(pos);
                time = TimeFormatter.format(pos);
            } else {
                seekBar.setProgress(0);
            }
            setCurrentTime(time);
            time = "0:00";
            // The total time reads 0:00 when the service reports no positive duration.
            duration = audioService.getDuration();
            if (duration > 0) {
                time = TimeFormatter.format(duration);
            }
            setTotalTime(time);
            if (audioService.isPlaying()) {
                seekBar.postDelayed(progressUpdater, 1000L);
            }
        } else {
            AudioItem track = playlist != null ? playlist.getItem(trackIndex) : null;
            if (audioCacheService != null && track != null) {
                int offset = audioCacheService.getProgress(track.uri);
                String time = "0:00";
                if (offset > 0) {
                    seekBar.setProgress(offset);
                    time = TimeFormatter.format(offset);
                } else {
                    seekBar.setProgress(0);
                }
                setCurrentTime(time);
            } else {
                seekBar.setProgress(0);
            }
        }
        // Only drags by the user count, so setProgress calls made in code never reach seekTo. The
        // service seeks only when it is on this track, but the position is always saved, so a spot
        // chosen while another track plays is kept for this one.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                if (fromUser && audioService != null) {
                    boolean isCurrentTrack = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
                    if (isCurrentTrack) {
                        audioService.seekTo(progress);
                    }
                    setCurrentTime(TimeFormatter.format(progress));
                    if (audioCacheService != null)
                        audioCacheService.setProgress(getCurrentFileUri(), progress);
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The pause button shows only if the service is playing this shown track.
        updatePlayPauseButtons(audioService.isPlaying() && isCurrentTrack);
    }

    /**
     * Starts the timer that blinks the elapsed time while paused.
     */
    private void startBlinking() {
        if (blinkTimer != null) {
            blinkTimer.start();
        }
    }

    /**
     * Makes the elapsed time visible again, so stopping never leaves it hidden mid-blink. It does
     * nothing until that view has been looked up.
     */
    private void stopBlinking() {
        if (blinkTimer != null && currentTimeText != null) {
            blinkTimer.stop();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected boolean isParentReachable() {
        // Parent navigation is delegated to the shared helper with the "material" key.
        return navigationHelper.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Class names read from a resource array are returned to the base activity through this
        // override.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Podcast Episode";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Podcast_1607889849_5b4aaa837d_activity_title);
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
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public void onBackPressed() {
        this.finish();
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

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Stored under the key that onCreate reads back into trackIndex.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("Track", trackIndex);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_episode_main);
    }

    /**
     * A background of -1 keeps the current colors of the control bar and header. The title color
     * goes straight to applyTextColor, where -1 means "use the theme".
     */
    @Override
    protected void onToolbarSwatchReady(int toolbarBackgroundColor, int toolbarTitleColor) {
        if (toolbarBackgroundColor != -1) {
            toolbarColor = toolbarBackgroundColor;
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) layout.setBackgroundColor(toolbarColor);
            layout = (LinearLayout) findViewById(R.id.episode_header);
            if (layout != null) layout.setBackgroundColor(toolbarColor);
        }
        applyTextColor(toolbarTitleColor);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        this.setToolbarTitle(R.string.Podcast_1607889849_5b4aaa837d_activity_title);
        ViewStub stub;
        // The controls layout is inflated into the stub. Passing -1 to setInflatedId (View.NO_ID)
        // keeps the inflated layout's own id.
        stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.episode_controls);
            stub.setInflatedId(-1);
            if (stub.inflate() == null)
                stub.setVisibility(View.GONE);
        }
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        // The play and pause buttons and their container also open the context menu on long press.
        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            this.registerForContextMenu(playButton);
        }
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseClickListener);
            this.registerForContextMenu(pauseButton);
        }
        if (buttonsView == null)
            buttonsView = findViewById(R.id.buttons);
        if (buttonsView != null) {
            this.registerForContextMenu(buttonsView);
        }
        if (activityIndex == -1) {
            activityIndex = AppHelper.getActivityIndex(this, "com.mivorio.dev22397.app142262.Podcast_1607889849_5b4aaa837d");
        }
        // The restored index is kept in trackIndex, and onStart shows it once a playlist has been
        // loaded.
        if (savedInstanceState != null) {
            trackIndex = savedInstanceState.getInt("Track");
            if (playlist != null && trackIndex != -1)
                showTrack(trackIndex);
        }
        if (playlist != null && trackIndex == -1) {
            Intent intent = this.getIntent();
            if (intent != null) {
                int index = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast_1607889849_5b4aaa837d_PlaylistManager.getCurrentPlaylist();
                showTrack(index);
            }
        }
        findViewById(R.id.contentAdLayout);
        AdManager.loadAd();
        // While this activity is in front, the volume keys adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // -1 makes applyTextColor take the color from the toolbar theme.
        applyTextColor(-1);
    }

    /**
     * Only the header is set while the cache service or the playlist is missing. A downloadable,
     * uncached track gets download, cancel and stream choices plus pause and stop. Any other track
     * gets play, pause and stop. Rewind and delete are added for both.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menu == null)
            return;
        menu.setHeaderTitle(R.string.audio_context_menu_title);
        if (audioCacheService != null && playlist != null) {
            AudioItem track = playlist.getItem(trackIndex);
            if (track != null && track.isDownloadable() && !audioCacheService.isCached(getCurrentFileUri())) {
                if (downloadAllowed && canDownload(getCurrentFileUri())) {
                    addMenuItemIfAbsent(menu, MENU_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
                    addMenuItemIfAbsent(menu, MENU_DOWNLOAD_ONLY, R.string.audio_context_menu_download);
                }
                if (isQueuedOrDownloading(getCurrentFileUri())) {
                    addMenuItemIfAbsent(menu, MENU_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
                }
                CacheItem.CacheState cacheState;
                String fileUri = getCurrentFileUri();
                boolean canPlay = false;
                if (audioCacheService != null) {
                    cacheState = audioCacheService.getState(fileUri);
                    // Stream is offered unless the file is already streaming, downloading,
                    // downloaded, playing or paused. Example: QUEUED still offers stream, while
                    // DOWNLOADING does not.
                    canPlay = cacheState != CacheItem.CacheState.STREAMING && cacheState != CacheItem.CacheState.DOWNLOADING && cacheState != CacheItem.CacheState.DOWNLOADED && cacheState != CacheItem.CacheState.PLAYING && cacheState != CacheItem.CacheState.PAUSED;
                }
                if (canPlay) {
                    addMenuItemIfAbsent(menu, MENU_STREAM, R.string.audio_context_menu_stream);
                }
                if (isCurrentTrackPlaying() && audioService.isPlaying()) {
                    addMenuItemIfAbsent(menu, MENU_PAUSE, R.string.audio_context_menu_pause);
                }
                if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
                    addMenuItemIfAbsent(menu, MENU_STOP, R.string.audio_context_menu_stop);
                }
            } else {
                if (audioService == null) {
                    if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
                        addMenuItemIfAbsent(menu, MENU_PLAY, R.string.audio_context_menu_play);
                    }
                } else {
                    // Play is offered unless the service is playing this very track. Pause needs
                    // it playing; stop needs it playing or paused.
                    if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
                        addMenuItemIfAbsent(menu, MENU_PLAY, R.string.audio_context_menu_play);
                    }
                    if (isCurrentTrackPlaying() && audioService.isPlaying()) {
                        addMenuItemIfAbsent(menu, MENU_PAUSE, R.string.audio_context_menu_pause);
                    }
                    if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItemIfAbsent(menu, MENU_STOP, R.string.audio_context_menu_stop);
                    }
                }
            }
            // Rewind appears only when the bar is past 0. The field can be null after onStop until
            // the bar is looked up again.
            if (seekBar != null && seekBar.getProgress() > 0) {
                addMenuItemIfAbsent(menu, MENU_REWIND, R.string.audio_context_menu_rewind);
            }
            if (audioCacheService.isCached(getCurrentFileUri())) {
                addMenuItemIfAbsent(menu, MENU_DELETE, R.string.audio_context_menu_delete);
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Here the goto item needs the service to hold this playlist and the playlist's current
        // index to be neither -1 nor the shown track.
        if (gotoCurrentMenuItem != null) {
            if (playlist != null && audioService != null) {
                boolean isCurrentPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                int index = playlist.getCurrentIndex();
                gotoCurrentMenuItem.setVisible(isCurrentPlaying && index != -1 && index != trackIndex);
            } else {
                gotoCurrentMenuItem.setVisible(false);
            }
        }
        // The same rules as updateMenuVisibility, but downloadAllowed is also required and the
        // visibility is set every time.
        if (downloadAllowed && audioCacheService != null && playlist != null) {
            String fileUri = getCurrentFileUri();
            AudioItem track = playlist.getItem(trackIndex);
            boolean canDownload = track != null && track.isDownloadable() && !audioCacheService.isCached(fileUri);
            if (downloadMenuItem != null)
                downloadMenuItem.setVisible(canDownload && this.canDownload(fileUri));
            if (cancelDownloadMenuItem != null)
                cancelDownloadMenuItem.setVisible(canDownload && isQueuedOrDownloading(fileUri));
            if (deleteMenuItem != null)
                deleteMenuItem.setVisible(audioCacheService.isCached(getCurrentFileUri()));
        } else {
            if (downloadMenuItem != null) downloadMenuItem.setVisible(false);
            if (cancelDownloadMenuItem != null) cancelDownloadMenuItem.setVisible(false);
            if (deleteMenuItem != null) deleteMenuItem.setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The four items are kept so visibility can be changed later without the menu. Share is either
     * pinned to the toolbar with an icon or removed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.podcast_episode_options_menu, menu);
        gotoCurrentMenuItem = menu.findItem(R.id.goto_current_track);
        downloadMenuItem = menu.findItem(R.id.download);
        cancelDownloadMenuItem = menu.findItem(R.id.cancel_download);
        deleteMenuItem = menu.findItem(R.id.delete);
        if (showShareOption) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        return super.onCreateOptionsMenu(menuInflater, menu, true);
    }

    /**
     * Cases that break return true at the end, and unknown ids go to the superclass. Download,
     * cancel and delete follow the same rules as the context menu items.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = null;
        switch (item.getItemId()) {
            // Shows the playlist's current track, or a toast when there is no current track or no
            // playlist.
            case R.id.goto_current_track:
                if (playlist != null) {
                    int currentIndex = playlist.getCurrentIndex();
                    if (currentIndex != -1) {
                        showTrack(currentIndex);
                        return true;
                    }
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    return true;
                }
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                return true;
            case R.id.download:
                if (audioCacheService != null)
                    audioCacheService.queueDownload(getCurrentFileUri(), false);
                else {
                    intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFileUri());
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);
                    startService(intent);
                }
                break;
            case R.id.cancel_download:
                if (audioCacheService != null)
                    audioCacheService.cancelDownload(getCurrentFileUri());
                break;
            case R.id.delete:
                if (audioCacheService != null)
                    audioCacheService.deleteCache(getCurrentFileUri());
                else {
                    intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFileUri());
                    startService(intent);
                }
                break;
            case R.id.rewind:
                if (isCurrentPlaying()) {
                    if (isCurrentTrackPlaying())
                        audioService.seekTo(0);
                    if (audioCacheService != null)
                        audioCacheService.setProgress(getCurrentFileUri(), 0);
                    if (this.getSeekBar() != null) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                break;
            case R.id.preferences:
                // Opens the preferences screen, and onStart reads the chosen player type again on
                // return.
                Intent i = new Intent(this, PodcastPreferences.class);
                startActivity(i);
                break;
            // Falls back to the activity title when there is no playlist or no item at the index.
            case R.id.share:
                String shareText = this.getTitle().toString();
                if (playlist != null && playlist.getItem(trackIndex) != null)
                    shareText = getCurrentTrackName();
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The share text goes into the listening_to string and is sent as plain text to
                // any app that accepts ACTION_SEND.
                intent.putExtra(Intent.EXTRA_TEXT, this.getString(R.string.listening_to, shareText));
                startActivity(intent);
                break;
            case R.id.stop:
                if (isCurrentPlaying()) {
                    intent = new Intent("com.mivorio.dev22397.app142262.audio.action.STOP", null, this.getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        // The blink timer is stopped before the activity is torn down.
        if (blinkTimer != null)
            blinkTimer.stop();
        super.onDestroy();
    }

    /**
     * Reuses this instance for a new intent. getIntent then returns the new one, the manager's
     * playlist replaces the current one if there is one, and a TRACK_INDEX of -1 keeps the shown
     * track.
     */
    @Override
    public void onNewIntent(Intent intent) {
        if (intent != null) {
            this.setIntent(intent);
            Playlist currentPlaylist = Podcast_1607889849_5b4aaa837d_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist != null)
                playlist = currentPlaylist;
            int index = intent.getIntExtra("TRACK_INDEX", -1);
            if (index != -1) {
                showTrack(index);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The playlist comes from the manager only when none is held yet. A saved trackIndex wins
        // over the intent's TRACK_INDEX.
        if (playlist == null) {
            playlist = Podcast_1607889849_5b4aaa837d_PlaylistManager.getCurrentPlaylist();
        }
        if (playlist != null) {
            int index = -1;
            if (trackIndex != -1) {
                index = trackIndex;
                showTrack(index);
            } else {
                Intent intent = this.getIntent();
                if (intent != null) {
                    index = intent.getIntExtra("TRACK_INDEX", -1);
                    if (index != -1) {
                        showTrack(index);
                    }
                }
            }
        }
        // Read on every start, so a mode changed in the preferences applies when the user returns.
        playMode = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !audioBindPending) {
            audioBindPending = true;
            // The audio service is only bound here, not started. startAndBind starts it when
            // playback actually begins.
            Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.START", null, this.getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }
        if (!cacheBound && !cacheBindPending) {
            cacheBindPending = true;
            // The cache service is started as well as bound, with BIND_IMPORTANT, so it keeps
            // running between binds.
            Intent intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.START", null, this.getApplicationContext(), AudioCacheService.class);
            startService(intent);
            bindService(intent, cacheConnection, BIND_AUTO_CREATE | BIND_IMPORTANT);
        } else if (cacheBound && audioCacheService != null) {
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.preload("Podcast_1607889849_5b4aaa837d_cache.dat");
        }
        // Each receiver is registered only if the field is null. onStop nulls them, so every start
        // registers exactly one of each.
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142262.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null)
                localBroadcastManager.registerReceiver(audioReceiver, filter);
        }
        if (fileDownloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev22397.app142262.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev22397.app142262.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev22397.app142262.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            fileDownloaderReceiver = new FileDownloaderReceiver();
            if (fileDownloaderReceiver != null)
                localBroadcastManager.registerReceiver(fileDownloaderReceiver, filter);
        }
        if (cacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADING");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null)
                localBroadcastManager.registerReceiver(cacheReceiver, filter);
        }
        // The seek bar is refreshed last, after playlist, track and receivers are in place. With
        // the service still unbound it shows the saved progress or 0.
        updateSeekBarState();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The cache is asked to save before the unbind drops its reference.
        AudioCacheService.requestSave(this, audioCacheService);
        // Unbinding also when only a bind is pending matches every bindService call made in
        // onStart or startAndBind. Clearing the fields makes later code treat both services as
        // absent.
        if (serviceBound || audioBindPending) {
            this.unbindService(audioConnection);
            serviceBound = false;
            audioBindPending = false;
            audioService = null;
        }
        if (cacheBound || cacheBindPending) {
            this.unbindService(cacheConnection);
            cacheBound = false;
            cacheBindPending = false;
            audioCacheService = null;
        }
        if (audioReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (fileDownloaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(fileDownloaderReceiver);
            fileDownloaderReceiver = null;
        }
        if (cacheReceiver != null) {
            localBroadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        // The cached views are cleared so the next start looks them up again.
        statusText = null;
        seekBar = null;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        findViewById(R.id.contentAdLayout);
        AdManager.loadAd();
    }

    /**
     * Handles broadcasts from the audio service. It updates the controls only when the broadcast
     * concerns the shown track of this playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent i) {
            String action = i.getAction();
            if ("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED".equals(action)) {
                String state = i.getStringExtra("com.mivorio.dev22397.app142262.extra.STATE");
                int playerType = i.getIntExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 0);
                AudioItem item = i.getParcelableExtra("com.mivorio.dev22397.app142262.extra.CURRENT_ITEM");
                // Applies only for player type 2, when the broadcast item is this playlist's
                // current item and that item is the shown track. The STATE extra must name a
                // PlaybackState constant, because valueOf throws on any other value.
                if (playerType == 2 && playlist != null && item != null && playlist.getCurrentIndex() == trackIndex && item.isSameAs(playlist.getCurrentItem())) {
                    AudioService.PlaybackState st = AudioService.PlaybackState.valueOf(state);
                    updatePlayPauseButtons(st == AudioService.PlaybackState.Playing);
                    CacheItem.CacheState cacheStatus;
                    if (st == AudioService.PlaybackState.Playing) {
                        updateSeekBarState();
                        stopBlinking();
                        cacheStatus = resolveCacheState(getCurrentFileUri(), CacheItem.CacheState.PLAYING);
                    } else if (st == AudioService.PlaybackState.Paused) {
                        startBlinking();
                        cacheStatus = CacheItem.CacheState.PAUSED;
                    } else if (st == AudioService.PlaybackState.Stopped) {
                        resetSeekBar();
                        stopBlinking();
                        cacheStatus = resolveCacheState(getCurrentFileUri(), CacheItem.CacheState.STOPPED);
                    } else if (st == AudioService.PlaybackState.Preparing) {
                        stopBlinking();
                        AudioItem track = playlist != null ? playlist.getItem(trackIndex) : null;
                        if (track != null) {
                            boolean isCached = track.isDownloadable() && (audioCacheService == null || !audioCacheService.isCached(track.uri));
                            if (isCached)
                                Podcast_1607889849_5b4aaa837d_Episode.this.setStatusMessage(getString(R.string.buffering));
                        }
                        return;
                    } else {
                        return;
                    }
                    setStatusText(cacheStatus);
                    // The goto item is refreshed only when playback starts.
                    if (AudioService.PlaybackState.valueOf(state) == AudioService.PlaybackState.Playing)
                        updateGotoMenu();
                } else {
                    // A state change for any other item or player resets the bar and shows an idle
                    // play button.
                    resetSeekBar();
                    updatePlayPauseButtons(false);
                    stopBlinking();
                }
            } else if ("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED".equals(action)) {
                String fileName = i.getStringExtra("com.mivorio.dev22397.app142262.extra.FILE");
                // Only positions for the shown file move the bar. The position is also saved, so
                // it persists after playback moves on.
                if (isCurrentFile(fileName)) {
                    int position = i.getIntExtra("com.mivorio.dev22397.app142262.extra.SEEK_POSITION", 0);
                    if (getSeekBar() != null) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    }
                    if (audioCacheService != null)
                        audioCacheService.setProgress(fileName, position);
                }
            } else if ("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED".equals(action)) {
                int index = i.getIntExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", -1);
                // Follows the service to its new track only when the service holds this playlist
                // and the index differs.
                if (index != trackIndex && isCurrentPlaying()) {
                    showTrack(index);
                }
            } else if ("com.mivorio.dev22397.app142262.broadcast.ERROR".equals(action)) {
                // Errors are shown only while the audio service is bound.
                if (audioService != null)
                    setStatusText(CacheItem.CacheState.ERROR);
            }
        }
    }

    /**
     * Handles progress, cancel and error broadcasts from the file downloader. It ignores every
     * file other than the shown one.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app142262.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFileUri())) {
                    long soFar = intent.getLongExtra("com.mivorio.dev22397.app142262.extra.PROGRESS_BYTES", 0);
                    long total = intent.getLongExtra("com.mivorio.dev22397.app142262.extra.TOTAL_BYTES", 0);
                    // With a known total, the text shows bytes so far of total. Both values pass
                    // through the same toProgressValue, and the bar hides once progress reaches
                    // max. Example: soFar equal to total gives progress == max, so the bar is
                    // GONE. With no total, only the bytes so far are shown.
                    if (total > 0) {
                        String status = TimeFormatter.formatProgress(context, soFar, total, context.getString(R.string.downloading_x_of_y_bytesize));
                        Podcast_1607889849_5b4aaa837d_Episode.this.setStatusMessage(status);
                        int progress = TimeFormatter.toProgressValue(soFar);
                        int max = TimeFormatter.toProgressValue(total);
                        if (downloadProgressBar == null)
                            downloadProgressBar = (ProgressBar) Podcast_1607889849_5b4aaa837d_Episode.this.findViewById(R.id.download_progress);
                        if (downloadProgressBar != null) {
                            downloadProgressBar.setMax(max);
                            downloadProgressBar.setProgress(progress);
                            downloadProgressBar.setVisibility(progress < max ? View.VISIBLE : View.GONE);
                        }
                    } else {
                        String status = TimeFormatter.formatProgress(context, soFar, context.getString(R.string.downloading_x_bytesize));
                        Podcast_1607889849_5b4aaa837d_Episode.this.setStatusMessage(status);
                    }
                    updateMenuVisibility();
                }
            } else if ("com.mivorio.dev22397.app142262.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFileUri())) {
                    Podcast_1607889849_5b4aaa837d_Episode.this.setStatusText(CacheItem.CacheState.CANCELLED);
                    hideDownloadProgress();
                    updateMenuVisibility();
                }
            } else if ("com.mivorio.dev22397.app142262.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFileUri())) {
                    String error = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
                    // The error text from the broadcast is shown when present, and the generic
                    // ERROR label otherwise.
                    if (error != null && error.length() > 0)
                        Podcast_1607889849_5b4aaa837d_Episode.this.setStatusMessage(context.getString(R.string.error_message, error));
                    else
                        Podcast_1607889849_5b4aaa837d_Episode.this.setStatusText(CacheItem.CacheState.ERROR);
                    hideDownloadProgress();
                    updateMenuVisibility();
                }
            }
        }
    }

    /**
     * Handles cache service broadcasts. Except for LOADED, it ignores files other than the shown
     * one.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent i) {
            String action = i.getAction();
            if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED".equals(action)) {
                String fileName = i.getStringExtra("com.mivorio.dev22397.app142262.extra.FILENAME");
                // A LOADED broadcast refreshes the menu only for the two cache files chosen when
                // the service was bound or started.
                if (fileName != null && (fileName.equals("audio_cache.dat") || fileName.equals("Podcast_1607889849_5b4aaa837d_cache.dat")))
                    updateMenuVisibility();
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                String fromUri = i.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFileUri())) {
                    updateMenuVisibility();
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String fromUri = i.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFileUri())) {
                    // A finished download, or a file that was already cached, hides the bar,
                    // updates the menu and shows DOWNLOADED.
                    hideDownloadProgress();
                    updateMenuVisibility();
                    setStatusText(CacheItem.CacheState.DOWNLOADED);
                    if (audioCacheService != null && playlist != null) {
                        // The service position is saved along with the DOWNLOADED state so
                        // playback can resume from the cached file at that point. With the service
                        // not on this track, only the state is set.
                        int offset = -1;
                        if (isCurrentTrackPlaying()) {
                            offset = audioService.getPosition();
                        }
                        if (offset != -1)
                            audioCacheService.setProgressAndState(fromUri, offset, CacheItem.CacheState.DOWNLOADED);
                        else
                            audioCacheService.setState(fromUri, CacheItem.CacheState.DOWNLOADED);
                    }
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED".equals(action)) {
                String fromUri = i.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri == null || fromUri.length() <= 0 || !fromUri.equals(getCurrentFileUri()))
                    return;
                // Shows the deleted status at once. The delayed task picks the status that
                // follows, and the toast confirms the deletion.
                setStatusMessage(context.getString(R.string.status_deleted));
                if (handler != null) {
                    // Show the "deleted" status briefly, then restore the regular status
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            if (audioService != null) {
                                // After the delay: PLAYING or PAUSED while the service is playing
                                // or paused, and the cache state otherwise.
                                if (audioService.isPlaying())
                                    setStatusText(CacheItem.CacheState.PLAYING);
                                else if (audioService.isPaused())
                                    setStatusText(CacheItem.CacheState.PAUSED);
                                else if (audioCacheService != null)
                                    setStatusText(audioCacheService.getState(getCurrentFileUri()));
                            } else if (audioCacheService != null)
                                setStatusText(audioCacheService.getState(getCurrentFileUri()));
                            updateMenuVisibility();
                        }
                    }, 4500L);
                }
                Toast.makeText(Podcast_1607889849_5b4aaa837d_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED".equals(action)) {
                String fromUri = i.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFileUri())) {
                    setStatusText(CacheItem.CacheState.CANCELLED);
                    updateMenuVisibility();
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR".equals(action)) {
                String fromUri = i.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFileUri())) {
                    String message = i.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
                    if (message == null || message.length() <= 0) {
                        setStatusText(CacheItem.CacheState.ERROR);
                    } else {
                        setStatusMessage(context.getString(R.string.error_message, message));
                    }
                    updateMenuVisibility();
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                String fileUri = i.getStringExtra("com.mivorio.dev22397.app142262.extra.FILE");
                if (fileUri == null || fileUri.length() <= 0 || !fileUri.equals(getCurrentFileUri()))
                    return;
                String status = i.getStringExtra("com.mivorio.dev22397.app142262.extra.STATUS");
                if (status != null) {
                    // The STATUS extra must name a CacheState constant, because valueOf throws on
                    // any other value. A null status is ignored.
                    CacheItem.CacheState state = CacheItem.CacheState.valueOf(status);
                    setStatusText(state);
                    updateMenuVisibility();
                }
            }
        }
    }

    /**
     * Plays with the preferred mode, the same as MENU_PLAY.
     */
    final class PlayClickListener implements View.OnClickListener {
        public void onClick(View v) {
            playWithMode(playMode);
            getActivityTitleForAnalytics();
        }
    }

    /**
     * Pauses only when the service is on the shown track, through pausePlayback.
     */
    final class PauseClickListener implements View.OnClickListener {
        public void onClick(View v) {
            pausePlayback();
        }
    }
}
