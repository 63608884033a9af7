/*
 * Shows one episode of a podcast playlist and lets the user play, pause, seek, download, cancel or
 * delete a cached copy of it. The activity's state is the shared playlist and trackIndex, and
 * getCurrentUrl derives the episode URI from them. That URI keys every cache lookup and filters
 * every incoming broadcast. onStart binds AudioService and AudioCacheService and registers three
 * local broadcast receivers, and onStop undoes all of this. Playback commands go to AudioService
 * as startService intents. Cache actions call the bound AudioCacheService directly, or fall back
 * to startService intents while it is unbound. The receivers and the service connections keep the
 * buttons, seek bar, status text and menus in step with what the services report.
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

public class Podcast_1607889417_18ce54af4d_Episode extends MivorioActivity {
    /**
     * One helper shared by every instance of this activity; in this class it is used only by
     * isParentReachable.
     */
    private static MivorioActivity.ActivityHelper activityHelper = new MivorioActivity.ActivityHelper();
	/**
	 * Gates the download entries in onPrepareOptionsMenu and the two download items in
	 * onCreateContextMenu; nothing in this class reassigns it, so those entries depend only on the
	 * other checks made there.
	 */
	private static boolean downloadEnabled = true;

    // Context menu item ids
    private static final int PLAY_AFTER_DOWNLOAD_OPTION = 11;
    /**
     * The ids 11 to 19 are all distinct, so onContextItemSelected can switch on them and
     * addContextMenuItem can use them to avoid adding the same entry twice.
     */
    private static final int DOWNLOAD_OPTION = 12;
    private static final int CANCEL_DOWNLOAD_OPTION = 13;
    private static final int STREAM_OPTION = 14;
    private static final int PLAY_OPTION = 15;
    private static final int PAUSE_OPTION = 16;
    private static final int STOP_OPTION = 17;
    private static final int RW_OPTION = 18;
    private static final int DELETE_OPTION = 19;

    /**
     * Set in audioConnection.onServiceConnected and cleared on disconnect and in onStop; it is
     * null whenever the service is not bound, so every use checks it first.
     */
    private AudioService audioService;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;
    private SeekBar seekBar;
    /**
     * Index of the shown episode in playlist, -1 while none is loaded; loadTrack changes it only
     * after the index yields an item, and onSaveInstanceState persists it under "Track".
     */
    private int trackIndex = -1;
    /**
     * serviceBound becomes true only once the connection delivers a live service, while
     * audioBindRequested is set as soon as bindService is called; onStart checks both so it never
     * binds twice, and onStop unbinds when either is set.
     */
    private boolean serviceBound;
    private boolean audioBindRequested;
    /**
     * Adopted from the playlist manager in onStart and onNewIntent, or replaced by the service's
     * own instance in audioConnection when both describe the same playlist.
     */
    private Playlist playlist;
    private AudioServiceReceiver audioServiceReceiver;
    private FileDownloaderReceiver fileDownloaderReceiver;
    /**
     * Index of this podcast's activity as looked up in onCreate; -1 means not yet resolved.
     */
    int sourceId = -1;
    private AudioCacheService audioCacheService;
    /**
     * Mirror the audio flags: cacheBound is set on connection, cacheBindRequested as soon as
     * bindService is called, and onStop clears both after unbinding.
     */
    private boolean cacheBound;
    private boolean cacheBindRequested;
    private AudioCacheServiceReceiver audioCacheReceiver;

    private TextView currentTimeText;
    private TextView totalTimeText;
    private TextView statusText;
    /**
     * Toggled on every blinker tick so the current time alternates between visible and invisible
     * while playback is paused.
     */
    private boolean blinkVisible;
    private int toolbarColor;
    /**
     * Colour used to tint the controls; it keeps this starting value until applyThemeColor assigns
     * a resolved or supplied colour.
     */
    private int themeColor = -536870913;
    private LocalBroadcastManager localBroadcastManager;
    private ProgressBar downloadProgress;
    private MenuItem gotoTrackItem;

    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;

    private boolean shareEnabled = true;

    /**
     * Default mode for the play button; onStart replaces it with the user's preference each time
     * the activity starts.
     */
    private PlayerType playbackMode = PlayerType.STREAM;

    /**
     * Created at construction, so its posted runnables run on the thread that built the activity;
     * it schedules the delayed status refresh after a cached file is deleted.
     */
    private final Handler handler = new Handler();

    /**
     * Looks the seek bar up lazily and caches it; onStop clears the cached field, so the next call
     * after a restart looks it up again.
     */
    private SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    /**
     * Adds an entry only when the menu has no item with that id yet, so the same option is never
     * listed twice; the entry goes in no group and takes no explicit order.
     */
    private static void addContextMenuItem(ContextMenu menu, int id, int titleId) {
        MenuItem menuItem = menu.findItem(id);
        if (menuItem == null) {
            menu.add(Menu.NONE, id, Menu.NONE, titleId);
        }
    }

    /**
     * Matches only a non-empty name equal to the current episode URI, so a null or empty name from
     * a broadcast never matches, not even the empty fallback getCurrentUrl returns when no track
     * is loaded.
     */
    private boolean isCurrentFile(String filename) {
        if (filename != null && filename.length() > 0) {
            if (filename.equals(getCurrentUrl())) return true;
        }
        return false;
    }

    /**
     * Returns NONE while the cache service is unbound, so callers treat unbound and unknown alike.
     */
    private CacheItem.CacheState lookupCacheStatus(String filename) {
        return audioCacheService != null ? audioCacheService.getState(filename) : CacheItem.CacheState.NONE;
    }

    /**
     * Prefers a real cache state over the supplied default; for example, a cache state of
     * DOWNLOADED is shown instead of PLAYING, and NONE falls back to the default.
     */
    private CacheItem.CacheState getCacheStatus(String filename, CacheItem.CacheState defaultState) {
        CacheItem.CacheState status = lookupCacheStatus(filename);
        return status != CacheItem.CacheState.NONE ? status : defaultState;
    }

    /**
     * STOPPED and READY clear the text so an idle episode shows no status; any other state shows
     * its label resolved against this activity.
     */
    private void setStatusText(CacheItem.CacheState state) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        if (statusText != null) {
            // Looks the view up on first use and again after onStop clears the cached field; if
            // the layout has no such view, nothing is shown.
            if (state == CacheItem.CacheState.STOPPED ||
                state == CacheItem.CacheState.READY) {
                statusText.setText("");
            } else {
                statusText.setText(state.getLabel(this));
            }
        }
    }

    /**
     * Shows free text such as buffering, byte counts or error messages in the same view
     * setStatusText uses, so the next state change overwrites it.
     */
    private void showStatusMessage(String message) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        if (statusText != null) {
            statusText.setText(message);
        }
    }

    /**
     * Calls startService before binding so the service runs independently of this binding. If no
     * binding exists yet, the bind is requested and onServiceConnected sets up the seek bar. If
     * already bound, the seek bar is set up at once.
     */
    private void startAudioService(Intent intent) {
        startService(intent);
        if (!serviceBound) {
            audioBindRequested = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        } else {
            setupSeekBar();
        }
    }

    /**
     * Chooses how to play the shown episode. Local, asset and live items play directly;
     * downloadable items play from the cache when cached, stream when the mode is STREAM, and
     * otherwise queue a download. Nothing happens without a playlist or a valid index, and an item
     * that is neither local, asset, live nor downloadable falls through every branch untouched.
     */
    private void playTrack(PlayerType playerType) {
        if (playlist == null) {
            return;
        }

        if (playlist.isValidIndex(trackIndex)) {
            // Hands this playlist to the bound service before sending the intent, so the
            // TRACK_INDEX extra refers to the playlist this activity shows; the player type 2 set
            // here is the value the state receiver later filters on.
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                audioService.setActive(true);
            }

            AudioItem audioItem = playlist.getItem(trackIndex);

            if (audioItem != null) {
                if (audioItem.isLocal() || audioItem.isAsset() || audioItem.isLiveStream()) {
                    // simple case, just start playing the file
                    Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
                    // Playback starts from wherever the seek bar sits, so a position restored from
                    // the cache or dragged while stopped becomes the start point; the same value
                    // is saved as the cache's progress for this URI.
                    int progress = getSeekProgress();
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", progress);

                    if (audioCacheService != null) {
                        audioCacheService.setProgress(audioItem.uri, progress);
                    }

                    setStatusText(CacheItem.CacheState.PLAYING);

                    startAudioService(intent);
                    return;
                }

                // Live items were already handled above, so in practice this branch serves
                // downloadable episodes.
                if (!audioItem.isLiveStream() && audioItem.isDownloadable()) {
                    if (audioCacheService != null) {
                        if (audioCacheService.isCached(audioItem.uri)) {
                            Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                            intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
                            intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
                            int progress = getSeekProgress();
                            intent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", progress);
                            audioCacheService.setProgress(audioItem.uri, progress);

                            // If the service is already streaming this same file, the status says
                            // STREAMING even though a cached copy exists.
                            if (audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isStreaming()) {
                                setStatusText(CacheItem.CacheState.STREAMING);
                            } else {
                                setStatusText(CacheItem.CacheState.PLAYING);
                            }

                            startAudioService(intent);
                            return;
                        } else if (playerType == PlayerType.STREAM) {
                            Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                            intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
                            intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
                            int progress = getSeekProgress();
                            intent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", progress);

                            audioCacheService.setProgress(audioItem.uri, progress);

                            if (audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isPlayingLocal()) {
                                setStatusText(CacheItem.CacheState.PLAYING);
                            } else {
                                setStatusText(CacheItem.CacheState.STREAMING);
                            }

                            startAudioService(intent);
                            return;
                        } else {
                            // The cache-state check skips queueing when the episode is already
                            // queued, downloading, downloaded or playing, so repeated taps do not
                            // queue it again.
                            if (isDownloadable(audioItem.uri)) {
                                if (audioItem.uri != null && audioItem.uri.length() > 0) {
                                    if (StorageUtils.isExternalStorageAvailable()) {
                                        // The current seek position is saved first so playback can
                                        // resume there; queueDownload gets true here, while the
                                        // menu paths pass false and their unbound fallback sends
                                        // an AUTOPLAY extra of false.
                                        audioCacheService.setProgress(audioItem.uri, getSeekProgress());
                                        if (!audioCacheService.queueDownload(audioItem.uri, true)) {
                                            Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }
                    } else {
                        // Reached when a downloadable episode needs the cache but the cache
                        // service is not bound yet, for example right after onStart.
                        Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Plays in the mode read from preferences in onStart; the analytics title call's return value
     * is not used here.
     */
    final class PlayClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            playTrack(playbackMode);
            getActivityTitleForAnalytics();
        }
    }

    /**
     * Pauses only when the service holds this playlist and sits on this track, so pausing never
     * stops a different episode. The cache state is set to PAUSED before the PAUSE intent is sent.
     */
    private void pauseTrack() {
        if (audioService != null) {
            if (isPlaylistActive() && audioService.currentIndex == trackIndex) {
                if (audioCacheService != null) {
                    audioCacheService.setState(getCurrentUrl(), CacheItem.CacheState.PAUSED);
                }
                startService(new Intent("com.mivorio.dev22397.app142262.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
            }
        }
    }

    final class PauseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            pauseTrack();
        }
    }

    /**
     * Shows exactly one of play or pause, and points the container's click at the matching action.
     * For example, isPlaying true hides play, shows pause, and makes a tap on the container pause.
     */
    private void updatePlayButtons(boolean isPlaying) {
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
            buttonsView.setOnClickListener((isPlaying) ? pauseClickListener : playClickListener);
        }
        if (playButton != null) {
            playButton.setVisibility((isPlaying) ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility((isPlaying) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Refreshes the seek bar and time once a second. It reposts itself only while the service is
     * playing, so it stops after a pause or stop until setupSeekBar starts it again.
     */
    private Runnable seekUpdater = new Runnable() {
        @Override
        public void run() {
            // Reads the seekBar field, not getSeekBar, so once onStop clears the field the pending
            // tick does nothing and the chain ends.
            if (seekBar != null && audioService != null && (audioService.isPlaying() || audioService.isPaused())) {
                // Position and time are updated only when the service is on this playlist and
                // track, but the repost below still depends only on whether the service is
                // playing.
                if (isCurrentPlaying()) {
                    int pos = audioService.getPosition();
                    // A zero or negative position is shown as 0:00 with the bar at the start.
                    if (pos > 0) {
                        getSeekBar().setProgress(pos);
                        setCurrentTime(TimeFormatter.format(pos));
                    } else {
                        getSeekBar().setProgress(0);
                        setCurrentTime("0:00");
                    }
                }

                if (audioService.isPlaying()) {
                    seekBar.postDelayed(seekUpdater, 1000);
                }
            }
        }
    };

    /**
     * Acts on STATE_CHANGED, POSITION_CHANGED, TRACK_CHANGED and ERROR from the audio service; any
     * other action passes through without effect.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED".equals(action)) {
                String playbackState = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 0);
                AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev22397.app142262.extra.CURRENT_ITEM");
                // Updates are applied only when the broadcast is for player type 2, our playlist's
                // current index is this track, and the broadcast item matches that current item.
                // Any other state change resets the controls to not playing, since it concerns
                // another episode.
                if (playerType == 2 && playlist != null &&
                        currentItem != null && playlist.getCurrentIndex() == trackIndex &&
                        currentItem.isSameAs(playlist.getCurrentItem())) {
                    // valueOf needs the STATE extra to name a PlaybackState constant exactly; a
                    // missing or unknown name makes it throw.
                    AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(playbackState);
                    updatePlayButtons(state == AudioService.PlaybackState.Playing);

                    if (state == AudioService.PlaybackState.Playing) {
                        setupSeekBar();
                        stopBlink();
                        // While playing, a more specific cache state such as DOWNLOADED or
                        // STREAMING takes precedence over the generic PLAYING label.
                        setStatusText(getCacheStatus(getCurrentUrl(), CacheItem.CacheState.PLAYING));
                        updateGotoItem();
                    } else if (state == AudioService.PlaybackState.Paused) {
                        startBlink();
                        setStatusText(CacheItem.CacheState.PAUSED);
                    } else if (state == AudioService.PlaybackState.Stopped) {
                        resetSeekBar();
                        stopBlink();
                        setStatusText(getCacheStatus(getCurrentUrl(), CacheItem.CacheState.STOPPED));
                    } else if (state == AudioService.PlaybackState.Preparing) {
                        // Preparing stops any pause blink; the buffering message is shown only for
                        // downloadable episodes that are not cached yet.
                        stopBlink();

                        if (playlist != null) {
                            AudioItem item = playlist.getItem(trackIndex);
                            if (item != null) {
                                if (item.isDownloadable()) {
                                    // don't show buffering when the file is already cached
                                    if (audioCacheService == null || !audioCacheService.isCached(item.uri)) {
                                        showStatusMessage(getString(R.string.buffering));
                                    }
                                }
                            }
                        }
                    }
                } else {
                    resetSeekBar();
                    updatePlayButtons(false);
                    stopBlink();
                }
            } else if ("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates are applied only for the shown file. They are also written to
                // the cache as progress, so reopening the episode restores the bar to this point.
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
            } else if ("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED".equals(action)) {
                // Follows the service to a new track only when this activity's playlist is the
                // active one, so a track change elsewhere does not repaint this screen.
                int newIndex = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", -1);

                if (newIndex != trackIndex && isPlaylistActive()) {
                    loadTrack(newIndex);
                }
            } else if ("com.mivorio.dev22397.app142262.broadcast.ERROR".equals(action)) {
                // A playback error shows the ERROR state only while the service is bound.
                if (audioService != null) {
                    setStatusText(CacheItem.CacheState.ERROR);
                }
            }
        }
    }

    /**
     * Reacts to cache events. Most actions are filtered by the FROM_URI extra matching the shown
     * episode; LOADED is matched on its FILENAME extra and STATUS_CHANGE on its FILE extra
     * instead.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILENAME");
                // These are the two cache files that cacheConnection sets as current and preloads;
                // once either is loaded, cached states are known and the menu can be recomputed.
                if (filename != null && (filename.equals("audio_cache.dat") || filename.equals("Podcast_1607889417_18ce54af4d_cache.dat"))) {
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentUrl())) {
                        updateMenuItems();
                    }
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                    "com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentUrl())) {
                        // A finished download (or one found already cached) hides the progress
                        // bar, refreshes the menus and shows DOWNLOADED before the state is
                        // recorded in the cache.
                        hideDownloadProgress();

                        updateMenuItems();
                        setStatusText(CacheItem.CacheState.DOWNLOADED);
                        if (fromUri != null && audioCacheService != null && playlist != null) {
                            // -1 marks "no live position". For example, if the service is paused
                            // on this track at 42000, that position is stored with the DOWNLOADED
                            // state; otherwise only the state changes and the saved progress is
                            // kept.
                            int seekProgress = -1;
                            if (isCurrentPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
                                seekProgress = audioService.getPosition();
                            }
                            if (seekProgress != -1) {
                                audioCacheService.setProgressAndState(fromUri, seekProgress, CacheItem.CacheState.DOWNLOADED);
                            } else {
                                audioCacheService.setState(fromUri, CacheItem.CacheState.DOWNLOADED);
                            }
                        }
                    }
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentUrl())) {
                        // After a delete, a notice is shown for a while, then the delayed runnable
                        // replaces it with the real state and refreshes the menus.
                        showStatusMessage(context.getString(R.string.status_deleted));

                        if (handler != null) {
                            // The delay is 4 × 1000 + 1000 / 2 = 4500 ms. When it runs, a playing
                            // or paused service decides the label; otherwise the cache state for
                            // the episode shown at that moment is used.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (audioService != null) {
                                        if (audioService.isPlaying()) {
                                            setStatusText(CacheItem.CacheState.PLAYING);
                                        } else if (audioService.isPaused()) {
                                            setStatusText(CacheItem.CacheState.PAUSED);
                                        } else {
                                            if (audioCacheService != null) {
                                                setStatusText(audioCacheService.getState(getCurrentUrl()));
                                            }
                                        }
                                    } else if (audioCacheService != null) {
                                        setStatusText(audioCacheService.getState(getCurrentUrl()));
                                    }

                                    updateMenuItems();
                                }
                            }, DateUtils.SECOND_IN_MILLIS * 4 + DateUtils.SECOND_IN_MILLIS / 2);
                        }

                        // The toast uses the outer activity as its context, because the receiver's
                        // context parameter is a separate object.
                        Toast.makeText(Podcast_1607889417_18ce54af4d_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                    }
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentUrl())) {
                        // A cancelled download shows CANCELLED and recomputes the menus so
                        // Download reappears and Cancel disappears.
                        setStatusText(CacheItem.CacheState.CANCELLED);
                        updateMenuItems();
                    }
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentUrl())) {
                        // A non-empty error text is shown inside the error_message format; without
                        // one, the generic ERROR label is shown.
                        String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
                        if (errorMessage != null && errorMessage.length() > 0) {
                            showStatusMessage(context.getString(R.string.error_message, errorMessage));
                        } else {
                            setStatusText(CacheItem.CacheState.ERROR);
                        }
                        updateMenuItems();
                    }
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                // STATUS_CHANGE names its file in the FILE extra rather than FROM_URI; its STATUS
                // must name a CacheState constant, or valueOf throws.
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILE");
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentUrl())) {
                        String status = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.STATUS");
                        if (status != null) {
                            CacheItem.CacheState state = CacheItem.CacheState.valueOf(status);
                            setStatusText(state);
                            updateMenuItems();
                        }
                    }
                }
            }
        }
    }

    /**
     * Recomputes the download, cancel and delete items with the same rules as
     * onPrepareOptionsMenu, changing only items whose visibility differs. The menu is invalidated
     * once at the end, and only if something changed.
     */
    private void updateMenuItems() {
        boolean dirty = false;
        if (audioCacheService != null && playlist != null) {
            String url = getCurrentUrl();
            AudioItem audioItem = playlist.getItem(trackIndex);
            boolean isDownloadable = (audioItem != null) ? audioItem.isDownloadable() : false;
            // Once a file is cached it no longer counts as downloadable, so download and cancel
            // hide for it here.
            isDownloadable = isDownloadable && !audioCacheService.isCached(url);
            if (downloadItem != null) {
                boolean visible = downloadItem.isVisible();
                // Download needs a downloadable, uncached item whose cache state is not QUEUED,
                // DOWNLOADING, DOWNLOADED or PLAYING.
                boolean add = isDownloadable && isDownloadable(url);
                if (visible != add) {
                    downloadItem.setVisible(add);
                    dirty = true;
                }
            }
            if (cancelDownloadItem != null) {
                boolean visible = cancelDownloadItem.isVisible();
                // Cancel shows only while the uncached item is queued or downloading, so Download
                // and Cancel are never visible together for one state.
                boolean add = isDownloadable && isQueuedOrDownloading(url);
                if (visible != add) {
                    cancelDownloadItem.setVisible(add);
                    dirty = true;
                }
            }
            if (deleteItem != null) {
                boolean visible = deleteItem.isVisible();
                // Delete needs a cached copy of a downloadable item, which is exactly when the
                // adjusted isDownloadable above became false.
                boolean add = audioItem != null && audioItem.isDownloadable() && audioCacheService.isCached(getCurrentUrl());
                if (visible != add) {
                    deleteItem.setVisible(add);
                    dirty = true;
                }
            }
        } else {
            // Without the cache service or a playlist, the cache state is unknown, so every cache
            // action is hidden.
            if (downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                dirty = true;
            }
            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                dirty = true;
            }
            if (deleteItem != null && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                dirty = true;
            }
        }
        // Skipping the invalidation when nothing changed keeps frequent progress broadcasts from
        // rebuilding the options menu each time.
        if (dirty) {
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * Handles byte-level download progress, cancellation and errors for the shown episode. The
     * DOWNLOADED action it is registered for is handled by the cache receiver instead.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app142262.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentUrl())) {
                        long progressBytes = intent.getLongExtra("com.mivorio.dev22397.app142262.extra.PROGRESS_BYTES", 0L);
                        long totalBytes = intent.getLongExtra("com.mivorio.dev22397.app142262.extra.TOTAL_BYTES", 0L);

                        // With a known total the text shows "x of y" and the progress bar is used.
                        // With an unknown total (0 or less), only the byte count so far is shown.
                        if (totalBytes > 0L) {
                            showStatusMessage(
                                    TimeFormatter.formatProgress(context, progressBytes, totalBytes,
                                            context.getString(R.string.downloading_x_of_y_bytesize))
                            );

                            // Both byte counts pass through the same conversion, so progress and
                            // max stay on one scale. The bar hides once progress reaches max; for
                            // example, 5 of 10 keeps it visible and 10 of 10 hides it.
                            int progress = TimeFormatter.toProgressValue(progressBytes);
                            int max = TimeFormatter.toProgressValue(totalBytes);
                            if (downloadProgress == null) {
                                downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
                            }
                            if (downloadProgress != null) {
                                downloadProgress.setMax(max);
                                downloadProgress.setProgress(progress);
                                downloadProgress.setVisibility((progress < max) ? View.VISIBLE : View.GONE);
                            }
                        } else {
                            showStatusMessage(
                                    TimeFormatter.formatProgress(context, progressBytes, context.getString(R.string.downloading_x_bytesize))
                            );
                        }
                        // Runs on every progress broadcast; updateMenuItems only invalidates the
                        // menu when a visibility actually changes.
                        updateMenuItems();
                    }
                }
            } else if ("com.mivorio.dev22397.app142262.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentUrl())) {
                        // A cancellation here clears the bar as well as setting the status, unlike
                        // the cache receiver's CANCELLED branch.
                        setStatusText(CacheItem.CacheState.CANCELLED);
                        hideDownloadProgress();
                        updateMenuItems();
                    }
                }
            } else if ("com.mivorio.dev22397.app142262.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentUrl())) {
                        // An error from the downloader follows the same message rule as the cache
                        // error branch and also hides the progress bar.
                        String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
                        if (errorMessage != null && errorMessage.length() > 0) {
                            showStatusMessage(context.getString(R.string.error_message, errorMessage));
                        } else {
                            setStatusText(CacheItem.CacheState.ERROR);
                        }
                        hideDownloadProgress();
                        updateMenuItems();
                    }
                }
            }
        }
    }

    /**
     * Separate from AudioItem.isDownloadable. It is true only when the cache state is none of
     * QUEUED, DOWNLOADING, DOWNLOADED or PLAYING, and false while the cache is unbound. For
     * example, NONE, PAUSED or CANCELLED give true.
     */
    private boolean isDownloadable(String fromUri) {
        if (audioCacheService == null) {
            return false;
        }
        CacheItem.CacheState state = audioCacheService.getState(fromUri);
        return state != CacheItem.CacheState.QUEUED &&
                state != CacheItem.CacheState.DOWNLOADING &&
                state != CacheItem.CacheState.DOWNLOADED &&
                state != CacheItem.CacheState.PLAYING;
    }

    /**
     * True for QUEUED or DOWNLOADING; the state is looked up once per comparison. It is false
     * while the cache service is unbound.
     */
    private boolean isQueuedOrDownloading(String fromUri) {
        if (audioCacheService == null) {
            return false;
        }
        return audioCacheService.getState(fromUri) == CacheItem.CacheState.QUEUED || audioCacheService.getState(fromUri) == CacheItem.CacheState.DOWNLOADING;
    }

    /**
     * True when the bound service holds a playlist equal to this one, whichever track it is on.
     */
    private boolean isPlaylistActive() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Compares only this playlist's own current index with the shown track; the service is not
     * consulted.
     */
    private boolean isAtCurrentTrack() {
        return playlist != null && playlist.getCurrentIndex() == trackIndex;
    }

    /**
     * Despite its name, this is true whenever the service holds this playlist and sits at this
     * track, whether playing, paused or stopped. Callers add isPlaying or isPaused checks where
     * they need them.
     */
    private boolean isCurrentPlaying() {
        return audioService != null && playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist()) &&
                audioService.currentIndex == trackIndex;
    }

    /**
     * The URI of the shown episode, or an empty string when no playlist or item exists; cache
     * lookups and broadcast matching all go through it.
     */
    private String getCurrentUrl() {
        if (playlist != null) {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                return item.uri;
            }
        }
        return "";
    }

    /**
     * Applies the toolbar swatch to the player controls and header.
     *
     * @param toolbarSwatch background color, or -1 to leave the backgrounds unchanged
     * @param textColor the foreground color, or -1 to resolve it from the toolbar theme
     */
    @Override
    protected void onToolbarSwatchReady(int toolbarSwatch, int textColor) {
        if (toolbarSwatch != -1) {
            toolbarColor = toolbarSwatch;

            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(toolbarColor);
            }

            LinearLayout episodeHeader = (LinearLayout) findViewById(R.id.episode_header);
            if (episodeHeader != null) {
                episodeHeader.setBackgroundColor(toolbarColor);
            }
        }

        applyThemeColor(textColor);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * With -1, the text colour is resolved from the toolbar_theme attribute. If that attribute
     * resolves to 0, themeColor keeps its previous value. Any other argument is used as the colour
     * directly.
     */
    private void applyThemeColor(int theme) {
        if (theme == -1) {
            int themeResId = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
            if (themeResId != 0) {
                Context resolvedTheme = ThemeUtils.createThemedContext(this, themeResId);
                themeColor = ThemeUtils.getTextColor(resolvedTheme);
            }
        } else {
            themeColor = theme;
        }

        ImageView playImage = (ImageView) findViewById(R.id.play);
        if (playImage != null) {
            // SRC_IN keeps each icon's shape (its alpha) and replaces its colour with themeColor.
            playImage.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseImage = (ImageView) findViewById(R.id.pause);
        if (pauseImage != null) {
            pauseImage.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        }

        TextView currentTime = (TextView) findViewById(R.id.time_current);
        if (currentTime != null) {
            currentTime.setTextColor(themeColor);
        }
        // This local variable shadows the statusText field, so the field's cached view is left as
        // it was.
        TextView statusText = (TextView) findViewById(R.id.status_text);
        if (statusText != null) {
            statusText.setTextColor(themeColor);
        }
        TextView totalTime = (TextView) findViewById(R.id.time_total);
        if (totalTime != null) {
            totalTime.setTextColor(themeColor);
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

    /**
     * Switches the screen to another episode. A missing playlist or an index with no item leaves
     * everything unchanged, including trackIndex. Otherwise trackIndex is set first, because the
     * later steps read it through getCurrentUrl and playlist lookups. Then the text views, cache
     * status, seek bar, menus and service state are refreshed in turn.
     */
    private void loadTrack(int newIndex) {
        if (playlist == null) {
            return;
        }

        AudioItem track = playlist.getItem(newIndex);
        if (track == null) {
            return;
        }
        trackIndex = newIndex;

        CharSequence titleText = track.title;
        CharSequence descriptionText = track.description;
        CharSequence metaText = "";

        if (track.date != null && track.date.length() > 0) {
            // A date that parses is shown relative to now, with minute resolution and abbreviated
            // words and months. A date that does not parse is shown as the raw string.
            Date pubDate = DateParser.parse(track.date);
            Date now = new Date();
            if (pubDate != null) {
                CharSequence dateSpan = DateUtils.getRelativeTimeSpanString(pubDate.getTime(),
                        now.getTime(), DateUtils.MINUTE_IN_MILLIS,
                        DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH);
                metaText = dateSpan.toString();
            } else {
                metaText = track.date;
            }
        }

        TextView titleView = (TextView) findViewById(R.id.title_text);
        if (titleView != null) {
            titleView.setText(titleText);
        }

        TextView trackView = (TextView) findViewById(R.id.track_text);
        if (trackIndex != -1 && playlist != null) {
            // The index is shown 1-based; for example, index 0 in a 12-item playlist fills x_of_y
            // with 1 and 12.
            String trackDescription = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
            if (trackView != null) {
                trackView.setText(trackDescription);
                trackView.setVisibility(View.VISIBLE);
            }
        } else {
            if (trackView != null) {
                trackView.setVisibility(View.GONE);
            }
        }

        TextView dateView = (TextView) findViewById(R.id.date_text);
        // An empty meta text hides the date view entirely rather than leaving a blank line.
        if (metaText != null && metaText.length() > 0) {
            if (dateView != null) {
                dateView.setText(metaText);
                dateView.setVisibility(View.VISIBLE);
            }
        } else {
            if (dateView != null) {
                dateView.setVisibility(View.GONE);
            }
        }

        TextView descriptionView = (TextView) findViewById(R.id.description_text);
        if (descriptionView != null) {
            // A null description falls back to the no_description string.
            descriptionView.setText(descriptionText != null ? descriptionText : getString(R.string.no_description));
        }

        TextView artistTextHeading = (TextView) findViewById(R.id.artist_heading);
        View artistTextLine = findViewById(R.id.artist_line);
        TextView artistText = (TextView) findViewById(R.id.artist_text);

        // A null artist becomes empty, which hides the heading, divider and artist text together.
        CharSequence artistTextString = (track.artist != null) ? track.artist : "";
        if (artistTextString != null && artistTextString.length() > 0) {
            if (artistTextHeading != null) {
                artistTextHeading.setVisibility(View.VISIBLE);
            }
            if (artistTextLine != null) {
                artistTextLine.setVisibility(View.VISIBLE);
            }
            if (artistText != null) {
                artistText.setText(artistTextString);
                artistText.setVisibility(View.VISIBLE);
            }
        } else {
            if (artistTextHeading != null) {
                artistTextHeading.setVisibility(View.GONE);
            }
            if (artistTextLine != null) {
                artistTextLine.setVisibility(View.GONE);
            }
            if (artistText != null) {
                artistText.setVisibility(View.GONE);
            }
        }

        refreshCacheStatus(track.uri);
        // The progress bar stays only while this episode is downloading, so a bar left over from
        // another episode does not linger.
        if (lookupCacheStatus(track.uri) != CacheItem.CacheState.DOWNLOADING) {
            hideDownloadProgress();
        }

        // Duration is scaled by 1000 for the seek bar; for example, 90 gives a max of 90000. A
        // duration of 0 or less leaves the previous max and total time in place.
        if (track.duration > 0) {
            setTotalTime(TimeFormatter.formatDuration(track.duration));
            if (getSeekBar() != null) {
                seekBar.setMax(track.duration * 1000);
            }
        }
        // Brings back the saved position for this URI; a saved 0 leaves the bar where it is.
        restoreSeekProgress(track.uri);

        updateGotoItem();
        updateMenuItems();
        // Runs last so the service's live state overrides the cache-based status set above.
        syncWithService();

        getActivityTitleForAnalytics();
		String activity = "Podcast (" + AppHelper.getActivityTitle(this, sourceId)+ ")";
    }

    /**
     * Applies the service's current state to this screen the way the STATE_CHANGED branch does.
     * When the service is not on this playlist and track, state is null: only the play button is
     * shown, and the status and seek bar are left as they are.
     */
    private void syncWithService() {
        if (audioService == null) {
            return;
        }

        boolean current = isCurrentPlaying();
        updatePlayButtons(current && audioService.isPlaying());

        AudioService.PlaybackState state = current ? audioService.getState() : null;
        if (state == AudioService.PlaybackState.Playing) {
            setupSeekBar();
            stopBlink();
            setStatusText(getCacheStatus(getCurrentUrl(), CacheItem.CacheState.PLAYING));
        } else if (state == AudioService.PlaybackState.Paused) {
            startBlink();
            setStatusText(CacheItem.CacheState.PAUSED);
        } else if (state == AudioService.PlaybackState.Stopped) {
            resetSeekBar();
            stopBlink();
            setStatusText(getCacheStatus(getCurrentUrl(), CacheItem.CacheState.STOPPED));
        } else if (state == AudioService.PlaybackState.Preparing) {
            stopBlink();

            if (playlist != null) {
                AudioItem item = playlist.getItem(trackIndex);
                if (item != null) {
                    if (item.isDownloadable()) {
                        // don't show buffering when the file is already cached
                        if (audioCacheService == null || !audioCacheService.isCached(item.uri)) {
                            showStatusMessage(getString(R.string.buffering));
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing while the cache is unbound; the cache service's connection callback calls it
     * again once bound.
     */
    private void refreshCacheStatus(String url) {
        if (audioCacheService != null) {
            setStatusText(audioCacheService.getState(url));
        }
    }

    /**
     * Starts toggling the current time's visibility; the tick itself also does nothing until the
     * time view has been looked up.
     */
    private void startBlink() {
        if (blinker != null) {
            blinker.start();
        }
    }

    /**
     * Forces the time visible after stopping, so a blink that ended in its hidden phase does not
     * leave the time invisible.
     */
    private void stopBlink() {
        if (blinker != null && currentTimeText != null) {
            blinker.stop();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs when AudioService binds. It reconciles this activity's playlist with the one the
     * service holds, then refreshes the seek bar, menu and blink state.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // If the binder's reference yields null, the method returns before serviceBound is
            // set, so the activity keeps acting as unbound.
            audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
            if (audioService == null) {
                return;
            }

            serviceBound = true;

            setupSeekBar();

            if (playlist != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // An empty service gets this playlist. A different one is replaced only when it is
                // not preparing, playing or paused, so another podcast keeps playing. An equal one
                // is adopted as the service's instance.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                } else if (!playlist.isSamePlaylist(servicePlaylist)) {
                    if (servicePlaylist.state != AudioService.PlaybackState.Preparing &&
                            servicePlaylist.state != AudioService.PlaybackState.Playing &&
                            servicePlaylist.state != AudioService.PlaybackState.Paused) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                } else {
                    // Another activity has our playlist loaded - use its version
                    playlist = servicePlaylist;
                }

                // The goto item depends on whether the service shares this playlist, so the menu
                // is rebuilt after the reconciliation above.
                supportInvalidateOptionsMenu();

                if (audioService != null) {
                    // If the service is paused on this very item, the time starts blinking to
                    // match what the STATE_CHANGED branch would have shown.
                    if (playlist.getCurrentIndex() == trackIndex && audioService.state == AudioService.PlaybackState.Paused) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null) {
                            AudioItem serviceItem = audioService.getCurrentItem();
                            if (currentItem.isSameAs(serviceItem)) {
                                startBlink();
                            }
                        }
                    }
                }
            } else {
                // With no playlist of its own yet, the activity adopts the service's playlist when
                // the player type is 2 and the stored class name equals this class or contains the
                // stored fragment. It then shows the service's current track.
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() > 0) {
                    int type = audioService.getPlayerType();
                    if (type == 2) {
                        String classname = Podcast_1607889417_18ce54af4d_Episode.this.getClass().getName();
                        if (classname.equals(servicePlaylist.className) ||
                                classname.contains(servicePlaylist.classNameFragment)) {
                            // the service is already playing this podcast, reuse its playlist
                            playlist = servicePlaylist;
                            loadTrack(playlist.getCurrentIndex());
                        }
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clears the reference so every null check treats the service as gone;
            // audioBindRequested is left for onStop to clear.
            serviceBound = false;
            audioService = null;
        }
    };

    /**
     * Runs when AudioCacheService binds. It selects and preloads the cache files, then shows the
     * episode's cache state, saved position and menu items.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
            // cacheBound is set even when the reference is null, and every use of
            // audioCacheService still checks for null.
            cacheBound = true;

            if (audioCacheService != null) {
                // Both files are named here and again in onStart; the LOADED broadcast for either
                // one refreshes the menus.
                audioCacheService.setCurrentFile("audio_cache.dat");
                audioCacheService.preload("Podcast_1607889417_18ce54af4d_cache.dat");

                if (playlist != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null) {
                        refreshCacheStatus(item.uri);

                        boolean audioServiceIsPlayingThisFile = audioService != null &&
                                playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                audioService.currentIndex == trackIndex;

                        // When the service is on this very track, its live position takes
                        // precedence, so the saved progress is restored only otherwise.
                        if (!audioServiceIsPlayingThisFile) {
                            restoreSeekProgress(item.uri);
                        }
                    }

                    updateMenuItems();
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
     * Binds the seek bar to the service. When the service is prepared on this track, the bar takes
     * the live duration and position and the once-a-second ticker starts. Otherwise the position
     * saved in the cache is shown. It always looks the view up again, and does nothing at all
     * while the service is unbound.
     */
    private void setupSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null && audioService != null) {
            boolean isActivePlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
            boolean isCurrentTrack = isActivePlaylist && audioService.currentIndex == trackIndex;
            if (audioService.isPrepared() && isCurrentTrack) {
                seekBar.setMax(audioService.getDuration());
                int pos = audioService.getPosition();
                if (pos > 0) {
                    seekBar.setProgress(pos);
                    setCurrentTime(TimeFormatter.format(pos));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }

                // An unknown duration (0 or less) shows 0:00 as the total.
                int dur = audioService.getDuration();
                setTotalTime((dur > 0) ? TimeFormatter.format(dur) : "0:00");

                // make sure the ticker is running
                if (audioService.isPlaying()) {
                    // Only a playing service starts the ticker. A paused one shows a fixed
                    // position, and the ticker starts again from the next Playing state.
                    seekBar.postDelayed(seekUpdater, 1000);
                }
            } else {
                AudioItem item = playlist != null ? playlist.getItem(trackIndex) : null;
                if (audioCacheService != null && item != null) {
                    int pos = audioCacheService.getProgress(item.uri);
                    if (pos > 0) {
                        seekBar.setProgress(pos);
                        setCurrentTime(TimeFormatter.format(pos));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                } else {
                    // With no cache or no item, the bar returns to 0 but the time text is left
                    // unchanged.
                    seekBar.setProgress(0);
                }
            }

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags act here, so the ticker's own setProgress calls never seek
                    // the player back. A drag seeks the service only when it is on this track.
                    // Otherwise the drag just sets the saved start position that playTrack sends
                    // as SEEK_TO.
                    if (fromUser && audioService != null) {
                        boolean isActivePlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
                        boolean isCurrentTrack = isActivePlaylist && audioService.currentIndex == trackIndex;
                        if (isCurrentTrack) {
                            audioService.seekTo(progress);
                        }
                        setCurrentTime(TimeFormatter.format(progress));
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(getCurrentUrl(), progress);
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {}
            });

            // Shows pause only when the service is playing this track; any other case shows play.
            updatePlayButtons(audioService.isPlaying() && isCurrentTrack);
        }
    }

    /**
     * Moves the bar and time to the start without touching the saved progress in the cache.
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
     * Returns 0 when the layout has no seek bar, so playback then starts from the beginning.
     */
    private int getSeekProgress() {
        if (getSeekBar() != null) {
            return seekBar.getProgress();
        } else {
            return 0;
        }
    }

    /**
     * Only positive saved positions are applied, so a 0 or an unbound cache leaves the bar
     * unchanged.
     */
    private void restoreSeekProgress(String filename) {
        if (audioCacheService != null) {
            int pos = audioCacheService.getProgress(filename);
            if (pos > 0 && getSeekBar() != null) {
                seekBar.setProgress(pos);
                setCurrentTime(TimeFormatter.format(pos));
            }
        }
    }

    /**
     * Looked up lazily like the other views; hiding the bar does not reset its max or progress.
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
     * Shows "go to current track" when the service plays this playlist but the shown episode is
     * not the playlist's current one. The menu is invalidated only on an actual change.
     */
    private void updateGotoItem() {
        if (gotoTrackItem != null) {
            boolean enabled = gotoTrackItem.isVisible();
            boolean newEnabled = audioService != null && trackIndex != -1 && isPlaylistActive() && !isAtCurrentTrack();
            if (enabled != newEnabled) {
                gotoTrackItem.setVisible(newEnabled);
                supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * The view is looked up once and cached; unlike statusText and seekBar, onStop does not clear
     * it.
     */
    private void setTotalTime(String duration) {
        if (totalTimeText == null) {
            totalTimeText = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeText != null) {
            totalTimeText.setText(duration);
        }
    }

    /**
     * The view cached here is also the one stopBlink and the blinker toggle, so they act only
     * after the first time update.
     */
    private void setCurrentTime(String currentTime) {
        if (currentTimeText == null) {
            currentTimeText = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeText != null) {
            currentTimeText.setText(currentTime);
        }
    }

    /**
     * Each tick flips the time's visibility and then the flag; BlinkTimer decides when ticks
     * happen between startBlink and stopBlink.
     */
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeText != null) {
                currentTimeText.setVisibility((blinkVisible) ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Keeps references to the goto, download, cancel and delete items so updateMenuItems and
     * updateGotoItem can change them later without a Menu. Share is pinned to the action bar with
     * its icon, or removed entirely.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        gotoTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        if (shareEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        } else {
            menu.removeItem(R.id.share);
        }
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    /**
     * Recomputes visibility every time the menu is shown. Goto needs the service on this playlist
     * with a current index other than -1 and different from the shown track. The cache items
     * follow the same rules as updateMenuItems, and all are hidden when downloads are disabled or
     * the cache or playlist is missing.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (gotoTrackItem != null) {
            if (playlist != null && audioService != null) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentIndex = playlist.getCurrentIndex();
                boolean visible = samePlaylist && currentIndex != -1 && currentIndex != trackIndex;
                gotoTrackItem.setVisible(visible);
            } else {
                gotoTrackItem.setVisible(false);
            }
        }

        if (downloadEnabled && audioCacheService != null && playlist != null) {
            String url = getCurrentUrl();
            AudioItem audioItem = playlist.getItem(trackIndex);
            boolean isDownloadable = (audioItem != null) ? audioItem.isDownloadable() : false;
            isDownloadable = isDownloadable && !audioCacheService.isCached(url);
            if (downloadItem != null) {
                downloadItem.setVisible(isDownloadable && isDownloadable(url));
            }

            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(isDownloadable && isQueuedOrDownloading(url));
            }

            if (deleteItem != null) {
                deleteItem.setVisible(audioItem != null && audioItem.isDownloadable() && audioCacheService.isCached(getCurrentUrl()));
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

    /**
     * Cache actions call the bound service directly; when it is unbound, delete and download send
     * intents to start it instead, while cancel then does nothing. Preferences and share set an
     * intent and break out to start an activity; every other handled case returns true at once.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = null;

        switch (item.getItemId()) {
            case R.id.cancel_download:
                if (audioCacheService != null) {
                    audioCacheService.cancelDownload(getCurrentUrl());
                }
                return true;
            case R.id.delete:
                if (audioCacheService != null) {
                    audioCacheService.deleteCache(getCurrentUrl());
                } else {
					intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DELETE", null,
						getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentUrl());
					startService(intent);
				}
                return true;
            case R.id.download:
                if (audioCacheService != null) {
                    audioCacheService.queueDownload(getCurrentUrl(), false);
                } else {
					intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null,
						getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentUrl());
					intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);
					startService(intent);
				}
                return true;
            case R.id.goto_current_track:
                // Loads the playlist's current track, or toasts why it cannot: no_current_track
                // for an index of -1, error_no_playlist without a playlist.
                int messageId = 0;
                if (playlist != null) {
                    int currentIndex = playlist.getCurrentIndex();
                    if (currentIndex != -1) {
                        loadTrack(currentIndex);
                        return true;
                    } else {
                        messageId = R.string.no_current_track;
                    }
                } else {
                    messageId = R.string.error_no_playlist;
                }
                Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
                return true;
            // Rewind acts only when the service holds this playlist. It seeks the player to 0 only
            // if it is on this track, but always resets the saved progress and the bar.
            case R.id.rewind:
                if (isPlaylistActive()) {
                    if (isCurrentPlaying()) {
                        audioService.seekTo(0);
                    }
                    if (audioCacheService != null) {
                        audioCacheService.setProgress(getCurrentUrl(), 0);
                    }

                    if (getSeekBar() != null) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                return true;
            // STOP is sent only when the service holds this playlist, so it never stops another
            // podcast.
            case R.id.stop:
                if (isPlaylistActive()) {
					intent = new Intent("com.mivorio.dev22397.app142262.audio.action.STOP", null,
						getApplicationContext(), AudioService.class);
					startService(intent);
				}
                return true;
            case R.id.preferences:
                intent = new Intent(this, PodcastPreferences.class);
                break;
            // Builds "title (author, category, date) uri", listing only the parts present. For
            // example, title T, author A and no category gives "T (A, <date>) <uri>". A date that
            // fails to parse is dropped, so an item with only such a date gives "T () <uri>".
            case R.id.share:
                String shareText = "";
                String title = getTitle().toString();
                if (playlist == null) {
                    shareText = title;
                } else {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        String trackTitle = audioItem.title;
                        String author = audioItem.artist;
                        String category = audioItem.album;
                        String pubDate = audioItem.date;
                        boolean hasAuthor = author != null && author.length() > 0;
                        boolean hasCategory = category != null && category.length() > 0;
                        boolean hasDate = pubDate != null && pubDate.length() > 0;
                        if (hasAuthor || hasCategory || hasDate) {
                            trackTitle += " (";
                            if (hasAuthor) {
                                trackTitle += author;
                                if (hasCategory) {
                                    trackTitle += ", " + category;
                                }
                                if (hasDate) {
                                    Date date = DateParser.parse(pubDate);
                                    if (date != null) {
                                        // The share date is absolute, with all fields abbreviated,
                                        // unlike the relative date loadTrack shows on screen.
                                        trackTitle += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (hasCategory) {
                                trackTitle += category;
                                if (hasDate) {
                                    Date date = DateParser.parse(pubDate);
                                    if (date != null) {
                                        trackTitle += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (hasDate) {
                                Date date = DateParser.parse(pubDate);
                                if (date != null) {
                                    trackTitle += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            }
                            trackTitle += ")";
                        }
                        trackTitle += " ";
                        shareText = trackTitle + audioItem.uri;
                    }
                    // The text is empty only when no item exists at trackIndex, in which case the
                    // activity title is shared instead.
                    shareText = (shareText.length() > 0) ? shareText : title;
                }
                intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.listening_to, shareText));
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        // Only the preferences and share cases reach here with an intent; the final false is a
        // fallback.
        if (intent != null) {
            startActivity(intent);
            return true;
        }

        return false;
    }

    /**
     * Handles the long-press menu built by onCreateContextMenu. The actions mirror the options
     * menu, adding play, pause, stream and download-then-play.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Intent intent = null;

        switch (item.getItemId()) {
            // Same rewind rule as the options menu: the player seeks only on this track, while the
            // saved progress and bar always reset.
            case RW_OPTION:
                if (isPlaylistActive()) {
                    if (isCurrentPlaying()) {
                        audioService.seekTo(0);
                    }
                    if (audioCacheService != null) {
                        audioCacheService.setProgress(getCurrentUrl(), 0);
                    }

                    if (getSeekBar() != null) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                return true;
            case STOP_OPTION:
                if (isPlaylistActive()) {
                    intent = new Intent("com.mivorio.dev22397.app142262.audio.action.STOP", null,
                            getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                return true;
            case DELETE_OPTION:
                if (audioCacheService != null) {
                    audioCacheService.deleteCache(getCurrentUrl());
                } else {
					intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DELETE", null,
						getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentUrl());
					startService(intent);
				}
                return true;
            // Play uses the mode from preferences, while STREAM_OPTION below forces streaming
            // whatever the preference is.
            case PLAY_OPTION:
                playTrack(playbackMode);
                getActivityTitleForAnalytics();
                return true;
            case PLAY_AFTER_DOWNLOAD_OPTION:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
                        // The PendingIntent replays this playlist at this track once the download
                        // completes. A PendingIntent with a different request code is not merged
                        // with an earlier one for an otherwise equal intent.
                        int requestCode = RequestCodes.next();
                        PendingIntent autoplayPendingIntent = Podcast_1607889417_18ce54af4d.createPlayPendingIntent(this, playlist, trackIndex, audioItem.title, requestCode);
                        if (audioCacheService != null) {
                            // Unlike the plain download, this passes the autoplay intent; when
                            // unbound, the same intent goes as the AUTOPLAY_INTENT extra with
                            // AUTOPLAY true.
                            audioCacheService.queueDownloadWithOptions(getCurrentUrl(), false, true, autoplayPendingIntent);
                        } else {
							intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null,
								getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentUrl());
							intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", true);
							intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY_INTENT", autoplayPendingIntent);
							startService(intent);
						}
                        getActivityTitleForAnalytics();
					}
				}
                return true;
          case DOWNLOAD_OPTION:
                if (audioCacheService != null) {
                    audioCacheService.queueDownload(getCurrentUrl(), false);
                } else {
					intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null,
						getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentUrl());
					intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);
					startService(intent);
				}
                return true;
            case STREAM_OPTION:
                playTrack(PlayerType.STREAM);
                getActivityTitleForAnalytics();
                return true;
            case CANCEL_DOWNLOAD_OPTION:
                if (audioCacheService != null) {
                    audioCacheService.cancelDownload(getCurrentUrl());
                }
                return true;
            // Pause is guarded here as well as inside pauseTrack, which repeats the same
            // playlist-and-index check.
            case PAUSE_OPTION:
                if (isCurrentPlaying()) {
                    pauseTrack();
                }
                return true;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Rebuilds the long-press menu from the current state each time it opens, and adds nothing
     * while the cache or playlist is missing. An uncached downloadable episode offers download,
     * cancel and stream plus pause or stop. Any other episode offers play, pause and stop. Rewind
     * and delete are added in both cases when they apply.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        if (menu == null) {
            return;
        }
        menu.setHeaderTitle(R.string.audio_context_menu_title);
        if (audioCacheService != null && playlist != null) {
            AudioItem audioItem = playlist.getItem(trackIndex);
            boolean isDownloadable = (audioItem != null) ? audioItem.isDownloadable() : false;
            isDownloadable = isDownloadable && !audioCacheService.isCached(getCurrentUrl());
            if (isDownloadable) {
                // Both download entries appear only when downloads are enabled and the episode is
                // not already queued, downloading, downloaded or playing.
                if (downloadEnabled && isDownloadable(getCurrentUrl())) {
                    addContextMenuItem(menu, PLAY_AFTER_DOWNLOAD_OPTION, R.string.audio_context_menu_download_and_play);
                    addContextMenuItem(menu, DOWNLOAD_OPTION, R.string.audio_context_menu_download);
                }
                if (isQueuedOrDownloading(getCurrentUrl())) {
                    addContextMenuItem(menu, CANCEL_DOWNLOAD_OPTION, R.string.audio_context_menu_cancel_download);
                }
                CacheItem.CacheState cacheState = audioCacheService.getState(getCurrentUrl());
                // Streaming is offered only when the cache is not already streaming, downloading,
                // downloaded, playing or paused for this URI.
                boolean isStreamable = audioCacheService != null &&
                        cacheState != CacheItem.CacheState.STREAMING &&
                        cacheState != CacheItem.CacheState.DOWNLOADING &&
                        cacheState != CacheItem.CacheState.DOWNLOADED &&
                        cacheState != CacheItem.CacheState.PLAYING &&
                        cacheState != CacheItem.CacheState.PAUSED;
                if (isStreamable) {
                    addContextMenuItem(menu, STREAM_OPTION, R.string.audio_context_menu_stream);
                }
                if (isCurrentPlaying() && audioService.isPlaying()) {
                    addContextMenuItem(menu, PAUSE_OPTION, R.string.audio_context_menu_pause);
                }
                if (isCurrentPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
                    addContextMenuItem(menu, STOP_OPTION, R.string.audio_context_menu_stop);
                }
            } else {
                // With no service, isCurrentPlaying is false, so the negation short-circuits, Play
                // is added, and audioService is never dereferenced.
                if (audioService == null) {
                    if (!isCurrentPlaying() || !audioService.isPlaying()){
                        addContextMenuItem(menu, PLAY_OPTION, R.string.audio_context_menu_play);
                    }
                } else {
                    if (!isCurrentPlaying() || !audioService.isPlaying()){
                        addContextMenuItem(menu, PLAY_OPTION, R.string.audio_context_menu_play);
                    }
                    if (isCurrentPlaying() && audioService.isPlaying()) {
                        addContextMenuItem(menu, PAUSE_OPTION, R.string.audio_context_menu_pause);
                    }
                    if (isCurrentPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
                        addContextMenuItem(menu, STOP_OPTION, R.string.audio_context_menu_stop);
                    }
                }
            }
            // Rewind is offered only when the bar has moved past 0, and it reads the cached field,
            // so it is skipped when the bar has not been looked up yet.
            if (seekBar != null && seekBar.getProgress() > 0) {
                addContextMenuItem(menu, RW_OPTION, R.string.audio_context_menu_rewind);
            }
            // Delete is offered only for a cached copy, whether or not the item itself counts as
            // downloadable.
            if (audioCacheService.isCached(getCurrentUrl())) {
                addContextMenuItem(menu, DELETE_OPTION, R.string.audio_context_menu_delete);
            }
        }
    }

    /**
     * Saves the cache while audioCacheService is still set, then unbinds both services even if
     * only the request was made. It unregisters every receiver and drops the cached status and
     * seek views. Clearing seekBar also ends the seekUpdater chain, and onStart redoes all of
     * this.
     */
    @Override
    public void onStop() {
        super.onStop();

        AudioCacheService.requestSave(this, audioCacheService);

        if (serviceBound || audioBindRequested) {
            unbindService(audioConnection);
            serviceBound = false;
            audioBindRequested = false;
            audioService = null;
        }
        if (cacheBound || cacheBindRequested) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBindRequested = false;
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
        statusText = null;
        seekBar = null;
    }

    /**
     * Reuses this instance for a new launch. It takes the manager's current playlist when there is
     * one, and loads TRACK_INDEX only when the extra is present; without it, the shown episode
     * stays.
     */
    @Override
    public void onNewIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        setIntent(intent);
        Playlist newPlaylist = Podcast_1607889417_18ce54af4d_PlaylistManager.getCurrentPlaylist();
        if (newPlaylist != null) {
            playlist = newPlaylist;
        }
        int newIndex = intent.getIntExtra("TRACK_INDEX", -1);
        if (newIndex != -1) {
            loadTrack(newIndex);
        }
    }

    /**
     * A fixed label this activity reports to the base class's analytics hooks.
     */
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Podcast Episode";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Podcast_1607889417_18ce54af4d_activity_title);
    }

    /**
     * Instance fields are initialized during construction, so both listeners exist before onCreate
     * or updatePlayButtons reads them, even though they are declared here.
     */
    private final PlayClickListener playClickListener = new PlayClickListener();
    private final PauseClickListener pauseClickListener = new PauseClickListener();

    /**
     * Supplies the layout the base class inflates; the music_controls stub filled in onCreate
     * lives inside it.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_episode_main);
    }

    /**
     * Inflates the episode controls into their stub, wires the play and pause buttons, and
     * registers them and their container for the context menu. It restores trackIndex and resolves
     * the initial colours. Loading the playlist and binding the services are left to onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

	setToolbarTitle(R.string.Podcast_1607889417_18ce54af4d_activity_title);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.episode_controls);
            // NO_ID makes the inflated view keep the id from its own layout rather than taking one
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
            // Registering makes a long press on these views open onCreateContextMenu.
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

        if (sourceId == -1) {
            sourceId = AppHelper.getActivityIndex(this, "com.mivorio.dev22397.app142262.Podcast_1607889417_18ce54af4d");
        }
        // The saved index is restored here, and onStart loads it once a playlist is available;
        // onSaveInstanceState always writes the key.
        if (savedInstanceState != null) {
            trackIndex = savedInstanceState.getInt("Track");
            if (playlist != null && trackIndex != -1) {
                loadTrack(trackIndex);
            }
        }

        // Only when a playlist is already present but no index was restored does the launch
        // intent's TRACK_INDEX pick the episode.
        if (playlist != null && trackIndex == -1) {
            Intent intent = getIntent();
            if (intent != null) {
                int index = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast_1607889417_18ce54af4d_PlaylistManager.getCurrentPlaylist();
                loadTrack(index);
            }
        }

        findViewById(R.id.contentAdLayout);
        // Ads are requested once here and again from onDelayedAdLoad.
        AdManager.loadAd();

        // Put the device into media volume mode
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Starts with the toolbar theme's text colour; onToolbarSwatchReady may replace it later
        // with a supplied colour.
        applyThemeColor(-1);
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
    protected boolean isParentReachable() {
        // Whether the up navigation can reach a parent is decided by the shared helper for the
        // "material" key.
        return activityHelper.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Parent activity class names come from a string-array resource rather than from code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public void onDestroy() {
        // Stops the pause blink before teardown and forces the time view visible.
        stopBlink();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores -1 when no episode is loaded; onCreate reads this back under the same "Track"
        // key.
        outState.putInt("Track", trackIndex);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Fetches the playlist if needed and loads the saved or launch episode. It re-reads the
     * play-mode preference, so changes take effect on return. It binds both services unless
     * already bound or requested, registers the receivers if absent, and finally sets up the seek
     * bar, which does nothing until the audio service connects.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (playlist == null) {
            playlist = Podcast_1607889417_18ce54af4d_PlaylistManager.getCurrentPlaylist();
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

        playbackMode = PodcastPreferences.getPlayerType(this);

        // The audio service is only bound here, not started, so it runs on its own only after
        // playTrack calls startService.
        if (!serviceBound && !audioBindRequested) {
            audioBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.START", null, getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // The cache service is started as well as bound, so it outlives this binding. If it is
        // already bound, only the cache files are selected again.
        if (!cacheBound && !cacheBindRequested) {
            cacheBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(intent);
            bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else {
            if (cacheBound && audioCacheService != null) {
                audioCacheService.setCurrentFile("audio_cache.dat");
                audioCacheService.preload("Podcast_1607889417_18ce54af4d_cache.dat");
            }
        }

        // Each receiver is registered only when its field is null, and onStop clears the fields
        // after unregistering, so a start never registers twice.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev22397.app142262.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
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
                localBroadcastManager.registerReceiver(fileDownloaderReceiver, intentFilter);
            }
        }
        if (audioCacheReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED");
            intentFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADING");
            intentFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new AudioCacheServiceReceiver();
            if (audioCacheReceiver != null) {
                localBroadcastManager.registerReceiver(audioCacheReceiver, intentFilter);
            }
        }

        // Safe to call before the service connects, since it returns without doing anything while
        // audioService is null.
        setupSeekBar();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDelayedAdLoad() {
        // Repeats the ad request from onCreate once the base class signals that a delayed ad load
        // is due.
        super.onDelayedAdLoad();
        findViewById(R.id.contentAdLayout);
        AdManager.loadAd();
    }

    @Override
    public void onBackPressed() {
        // Ends the activity explicitly, then lets the base class handle the back press as well.
        finish();
        super.onBackPressed();
    }
}
