/*
 * Shows one podcast episode from a shared playlist and drives its playback and offline caching
 * through a bound audio service and a bound cache service. onStart picks the playlist and the
 * track, from the saved index or the launching intent's TRACK_INDEX extra, then binds both
 * services and registers three local broadcast receivers; onStop saves cache state, unbinds the
 * services and unregisters the receivers. loadTrack fills the episode views and then refreshes
 * status, seek bar, menus and play state from whichever service references are bound, so the
 * helpers check for a null audioService or cacheService before use. Play, pause, stop, rewind,
 * download and delete go to a bound service directly or, when it is not bound, as action intents
 * through startService. Connection callbacks and receivers feed state back, and the receivers
 * compare an event's uri, index or current item with the shown track to decide whether to update
 * its views.
 */
package com.mivorio.dev22397.app142262;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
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

/**
 * Screen state lives in fields shared by the lifecycle methods, the two ServiceConnection
 * callbacks and the three receivers. All of these run on the main thread, so the fields are read
 * and written without locking. trackIndex and playlist together name the shown episode.
 */
public class Podcast_1607889362_ab282af173_Episode extends MivorioActivity {
    /**
     * Item ids for the context menu on the play, pause and buttons views. onContextItemSelected
     * switches on them, and addMenuItem uses them to skip an id that is already present.
     */
    private static final int CONTEXT_MENU_DOWNLOAD_AND_PLAY = 11;
    private static final int CONTEXT_MENU_DOWNLOAD = 12;
    private static final int CONTEXT_MENU_CANCEL_DOWNLOAD = 13;
    private static final int CONTEXT_MENU_STREAM = 14;
    private static final int CONTEXT_MENU_PLAY = 15;
    private static final int CONTEXT_MENU_PAUSE = 16;
    private static final int CONTEXT_MENU_STOP = 17;
    private static final int CONTEXT_MENU_REWIND = 18;
    private static final int CONTEXT_MENU_DELETE = 19;

    /**
     * -1 means not yet resolved; onCreate looks it up once through AppHelper, and loadTrack passes
     * it to AppHelper.getActivityTitle.
     */
    int activityIndex = -1;
    /**
     * Index of the shown item in playlist, -1 when none is shown. Only loadTrack assigns it, and
     * only after the item at that index exists; onSaveInstanceState stores it under the "Track"
     * key.
     */
    private int trackIndex = -1;
    /**
     * Always true in this class, so onCreateOptionsMenu pins the share action to the toolbar
     * instead of removing it.
     */
    private boolean shareEnabled = true;
    /**
     * Taken from Podcast_1607889362_ab282af173_PlaylistManager in onStart or onNewIntent, or
     * adopted from the audio service when it is connected. Its identity against the service's
     * playlist is tested with isSamePlaylist, never with ==.
     */
    private Playlist playlist;
    /**
     * Used by the play button and the context menu's Play item. onStart replaces the STREAM
     * default with the value from PodcastPreferences each time the screen becomes visible.
     */
    private PlayerType playMode = PlayerType.STREAM;
    /**
     * Set true only by the connection callbacks once a service reference is obtained, and cleared
     * by onServiceDisconnected or onStop.
     */
    private boolean audioConnected, cacheConnected;
    private AudioService audioService;
    private AudioCacheService cacheService;
    /**
     * Captured in onCreateOptionsMenu and null before the menu exists, which is why every menu
     * updater checks them for null first.
     */
    private MenuItem gotoCurrentTrackItem, downloadItem, cancelDownloadItem, deleteItem;
    /**
     * Found lazily by id and cached; updatePlayPauseButtons toggles which of the two is visible.
     */
    private ImageButton playButton, pauseButton;
    private View buttonsView;
    private SeekBar seekBar;
    private TextView currentTimeText, totalTimeText;
    private TextView statusText;
    private ProgressBar downloadProgressBar;
    /**
     * The three receivers are created and registered in onStart when null, and unregistered and
     * nulled in onStop, so each is registered at most once per start.
     */
    private FileDownloaderReceiver fileDownloaderReceiver;
    private AudioServiceReceiver audioServiceReceiver;
    private AudioCacheServiceReceiver cacheServiceReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Bound to the main thread's looper because the field is built while the activity is
     * constructed there; the DELETED handler uses it to restore the status line later.
     */
    private final Handler handler = new Handler();
    /**
     * The mask clears the top bit of the alpha byte: 0xFFFFFFFF & 0xDFFFFFFF gives 0xDFFFFFFF,
     * white with alpha 0xDF. applyTintColor overwrites it once the theme or the toolbar swatch
     * supplies a colour.
     */
    private int tintColor = Color.WHITE & 0xDFFFFFFF;
    /**
     * Single instances, so updatePlayPauseButtons can swap the buttons view's click listener
     * between them on every state change.
     */
    private PlayClickListener playClickListener = new PlayClickListener();
    private PauseClickListener pauseClickListener = new PauseClickListener();
    /**
     * Static, so one helper is shared by every instance of this screen; isParentReachable asks it
     * about the "material" key.
     */
    private static MivorioActivity.ActivityHelper navigationHelper = new MivorioActivity.ActivityHelper();
    private int toolbarColor;
    /**
     * Static and always true in this class; both the context menu and onPrepareOptionsMenu read it
     * before offering downloads.
     */
    private static boolean downloadEnabled = true;
    /**
     * The two request flags record that bindService was called and its callback may still be
     * pending. onStop unbinds by these flags rather than by the connected flags, so a bind that
     * has not yet called back is still released.
     */
    private boolean cacheBindRequested;
    private boolean audioBindRequested;
    /**
     * Toggled by each blink tick; its starting value decides whether the first tick hides or shows
     * the current time.
     */
    private boolean blinkVisible;

    // Toggles the current time text on and off while blinking
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        // Each tick applies blinkVisible and then flips it. Starting from false, the first tick
        // hides the current time, the second shows it, and so on.
        @Override
        public void run() {
            // currentTimeText is found lazily by setCurrentTime, so a tick before the first time
            // update does nothing.
            if (currentTimeText != null) {
                currentTimeText.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Caches the lookup; onStop nulls the field, so the next call after a restart finds the view
     * again. Callers that use the field seekBar directly after calling this rely on it having just
     * been set.
     */
    private SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    /**
     * Prefers the cache service's state for the uri and falls back to playingState when the
     * service is unbound or reports NONE. For example, a downloaded episode that starts playing
     * shows DOWNLOADED rather than PLAYING.
     */
    private CacheItem.CacheState resolveCacheStatus(String uri, CacheItem.CacheState playingState) {
        CacheItem.CacheState state = cacheService != null ? cacheService.getState(uri) : CacheItem.CacheState.NONE;
        if (state != CacheItem.CacheState.NONE) {
            return state;
        }
        return playingState;
    }

    /**
     * A colour of -1 means derive the tint from the toolbar theme attribute; a resolved style id
     * of 0 keeps the previous tint. Because opaque white is also -1 as an int, a white colour
     * passed by onToolbarSwatchReady takes the theme path too.
     */
    private void applyTintColor(int color) {
        if (color == -1) {
            int styleResId = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
            if (styleResId != 0) {
                tintColor = ThemeUtils.getTextColor(ThemeUtils.createThemedContext(this, styleResId));
            }
        } else {
            tintColor = color;
        }

        // Each view is looked up by id on every call rather than through the cached fields, so the
        // tint also reaches views that have not been cached yet.
        ImageView playButton = (ImageView) findViewById(R.id.play);
        if (playButton != null) {
            playButton.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseButton = (ImageView) findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }
        TextView timeCurrentText = (TextView) findViewById(R.id.time_current);
        if (timeCurrentText != null) {
            timeCurrentText.setTextColor(tintColor);
        }
        TextView statusText = (TextView) findViewById(R.id.status_text);
        if (statusText != null) {
            statusText.setTextColor(tintColor);
        }
        TextView timeTotalText = (TextView) findViewById(R.id.time_total);
        if (timeTotalText != null) {
            timeTotalText.setTextColor(tintColor);
        }
        TextView trackText = (TextView) findViewById(R.id.track_text);
        if (trackText != null) {
            trackText.setTextColor(tintColor);
        }
        TextView dateText = (TextView) findViewById(R.id.date_text);
        if (dateText != null) {
            dateText.setTextColor(tintColor);
        }
    }

    /**
     * startService comes first so the service keeps running after this screen unbinds. Binding
     * happens only when no connection exists; onServiceConnected then refreshes the seek bar. When
     * a connection already exists, no callback will fire, so the seek bar is refreshed here
     * instead.
     */
    private void startAudioService(Intent i) {
        startService(i);
        if (!audioConnected) {
            audioBindRequested = true;
            bindService(i, audioConnection, BIND_AUTO_CREATE);
        } else {
            updateSeekBar();
        }
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    /**
     * On connect the service's playlist is reconciled with the screen's: adopt, hand over, or
     * leave it alone, as described in the branches below.
     */
    private final ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName component, IBinder binder) {
            // When the reference yields null, the method returns with audioConnected still false,
            // so the next startAudioService call binds again.
            audioService = (AudioService) ((ServiceBinder) binder).serviceReference.get();
            if (audioService == null) {
                return;
            }
            audioConnected = true;
            updateSeekBar();
            // With its own playlist, the screen adopts the service's instance when both name the
            // same playlist, so index and state are shared. It hands its playlist to the service
            // when the service has none, or has one that is not Preparing, Playing or Paused. A
            // service busy with a different playlist is left alone.
            if (playlist != null) {
                Playlist audioPlaylist = audioService.getPlaylist();
                if (audioPlaylist != null && audioPlaylist.size() != 0) {
                    if (playlist.isSamePlaylist(audioPlaylist)) {
                        playlist = audioPlaylist;
                    } else if (audioPlaylist.state != AudioService.PlaybackState.Preparing &&
                            audioPlaylist.state != AudioService.PlaybackState.Playing &&
                            audioPlaylist.state != AudioService.PlaybackState.Paused) {
                        audioService.setPlaylist(playlist);
                        // playerType 2 is also the PLAYER_TYPE sent in every play intent and the
                        // value the receiver and the branch below check for.
                        audioService.playerType = 2;
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                }
                // Redraws the options menu so the go-to-current-track item is recomputed with the
                // now bound service.
                supportInvalidateOptionsMenu();
                // The current time resumes blinking when the service is paused on the item this
                // screen shows, matching what updatePlaybackState does for Paused.
                if (audioService != null && playlist.getCurrentIndex() == trackIndex &&
                        audioService.state == AudioService.PlaybackState.Paused) {
                    AudioItem playlistTrack = playlist.getCurrentItem();
                    if (playlistTrack != null && playlistTrack.isSameAs(audioService.getCurrentItem())) {
                        startBlinking();
                    }
                }
            } else {
                // Adopt the service's playlist when it belongs to this activity
                Playlist servicePlaylist = audioService.getPlaylist();
                // Without a playlist of our own, the service's playlist is adopted only when it is
                // non-empty and uses player type 2. Its owner must also match this class, either
                // by exact class name or by classNameFragment appearing in the name.
                if (servicePlaylist != null && servicePlaylist.size() > 0 && audioService.getPlayerType() == 2) {
                    // Example: with no playlist of its own, a screen finds a service holding a
                    // non-empty playlist under player type 2 whose className equals this class
                    // name; it adopts that playlist and shows its current index.
                    String activityClassName = Podcast_1607889362_ab282af173_Episode.this.getClass().getName();
                    if (activityClassName.equals(servicePlaylist.className) || activityClassName.contains(servicePlaylist.classNameFragment)) {
                        playlist = servicePlaylist;
                        // loadTrack sets trackIndex and then refreshes every view from the adopted
                        // playlist.
                        loadTrack(playlist.getCurrentIndex());
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName component) {
            // Clearing audioService makes isPlaylistActive and isCurrentTrackPlaying return false
            // until a new connection is made.
            audioConnected = false;
            audioService = null;
        }
    };

    /**
     * On connect the cache service is told which cache files to use, then the shown track's
     * status, saved position and download menu are refreshed.
     */
    private final ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName component, IBinder binder) {
            cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceReference.get();
            // cacheConnected is set even when the reference is null; only the following block
            // depends on a non-null service.
            cacheConnected = true;
            if (cacheService != null) {
                // The same two calls run in onStart when the service is already bound. The LOADED
                // receiver refreshes the download menu when either of these filenames finishes
                // loading.
                cacheService.setCurrentFile("audio_cache.dat");
                cacheService.preload("Podcast_1607889362_ab282af173_cache.dat");
                if (playlist != null) {
                    // Restore the saved position unless the service is already playing this track
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        updateCacheStatus(audioItem.uri);
                        // A position stored in the cache is restored unless the audio service is
                        // on this very track. For example, with the service on the same playlist
                        // at trackIndex 3 and this screen on 3, restore is false and the live
                        // position from updateSeekBar is kept.
                        boolean restore = true;
                        if (audioService != null) {
                            restore = !playlist.isSamePlaylist(audioService.getPlaylist()) || audioService.currentIndex != trackIndex;
                        }
                        if (restore) {
                            restoreSeekProgress(audioItem.uri);
                        }
                    }
                    // Menu visibility depends on cached state, which is only known now that the
                    // cache service is bound.
                    updateDownloadMenu();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName component) {
            cacheConnected = false;
            cacheService = null;
        }
    };

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // finish runs before super.onBackPressed, so the activity closes whatever the superclass
        // does with the back press.
        finish();
        super.onBackPressed();
    }

    /**
     * Adds an item only when the menu has none with that id, so the repeated add calls in
     * onCreateContextMenu cannot produce duplicates.
     */
    private static void addMenuItem(ContextMenu menu, int itemId, int stringId) {
        MenuItem item = menu.findItem(itemId);
        if (item == null) {
            menu.add(Menu.NONE, itemId, Menu.NONE, stringId);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // Nothing past the header is added unless both the cache service and a playlist exist;
        // without them the menu holds only the title.
        super.onCreateContextMenu(menu, view, menuInfo);
        if (menu == null) {
            return;
        }
        menu.setHeaderTitle(R.string.audio_context_menu_title);
        if (cacheService != null && playlist != null) {
            AudioItem audioItem = playlist.getItem(trackIndex);
            // A remote item that is not cached gets download, cancel, stream, pause and stop
            // choices; a local, cached or absent item gets play, pause and stop instead.
            if (audioItem != null && audioItem.isRemote() && !cacheService.isCached(getCurrentUri())) {
                if (downloadEnabled && canDownload(getCurrentUri())) {
                    addMenuItem(menu, CONTEXT_MENU_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
                    addMenuItem(menu, CONTEXT_MENU_DOWNLOAD, R.string.audio_context_menu_download);
                }
                // Cancel is offered only while the cache reports QUEUED or DOWNLOADING for the
                // shown uri.
                if (isQueuedOrDownloading(getCurrentUri())) {
                    addMenuItem(menu, CONTEXT_MENU_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
                }
                String uri = getCurrentUri();
                CacheItem.CacheState state;
                // The assignment inside the condition runs before the comparisons that follow it,
                // since && evaluates left to right. For example, state NONE or STOPPED shows
                // Stream, while DOWNLOADING or PAUSED hides it.
                boolean showStream = cacheService != null &&
                        (state = cacheService.getState(uri)) != CacheItem.CacheState.STREAMING &&
                        state != CacheItem.CacheState.DOWNLOADING &&
                        state != CacheItem.CacheState.DOWNLOADED &&
                        state != CacheItem.CacheState.PLAYING &&
                        state != CacheItem.CacheState.PAUSED;
                if (showStream) {
                    addMenuItem(menu, CONTEXT_MENU_STREAM, R.string.audio_context_menu_stream);
                }
                // A true isCurrentTrackPlaying implies audioService is non-null, so the isPlaying
                // call after it has a service to ask.
                if (isCurrentTrackPlaying() && audioService.isPlaying()) {
                    addMenuItem(menu, CONTEXT_MENU_PAUSE, R.string.audio_context_menu_pause);
                }
                if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
                    addMenuItem(menu, CONTEXT_MENU_STOP, R.string.audio_context_menu_stop);
                }
            } else {
                // With no audio service, isCurrentTrackPlaying is false, so the condition
                // short-circuits to true without touching audioService and Play is always added.
                if (audioService == null) {
                    if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
                        addMenuItem(menu, CONTEXT_MENU_PLAY, R.string.audio_context_menu_play);
                    }
                } else {
                    // Play is offered unless the service is already playing this track; Pause only
                    // while it plays; Stop while it plays or is paused on it.
                    if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
                        addMenuItem(menu, CONTEXT_MENU_PLAY, R.string.audio_context_menu_play);
                    }
                    if (isCurrentTrackPlaying() && audioService.isPlaying()) {
                        addMenuItem(menu, CONTEXT_MENU_PAUSE, R.string.audio_context_menu_pause);
                    }
                    if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItem(menu, CONTEXT_MENU_STOP, R.string.audio_context_menu_stop);
                    }
                }
            }
            // Rewind is offered only once the bar has moved past zero.
            if (seekBar != null && seekBar.getProgress() > 0) {
                addMenuItem(menu, CONTEXT_MENU_REWIND, R.string.audio_context_menu_rewind);
            }
            // cacheService is non-null here because the enclosing block requires it.
            if (cacheService.isCached(getCurrentUri())) {
                addMenuItem(menu, CONTEXT_MENU_DELETE, R.string.audio_context_menu_delete);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // play is reused for whichever service intent a branch builds; playlistTrack is only
        // filled by the download-and-play branch.
        Intent play = null;
        AudioItem playlistTrack = null;
        switch (item.getItemId()) {
            case CONTEXT_MENU_PAUSE:
                // Pause acts only on the track the service is on; pausePlayback repeats the check
                // before sending its intent.
                if (isCurrentTrackPlaying()) {
                    pausePlayback();
                }
                return true;
            case CONTEXT_MENU_REWIND:
                // Rewind needs the service to hold this playlist. The service seeks only when it
                // is on the shown track, but the stored progress and the bar are reset for the
                // shown track either way.
                if (isPlaylistActive()) {
                    // The service is rewound only when it is on the track shown; the stored
                    // progress and the bar cleared are the shown track's.
                    if (isCurrentTrackPlaying()) {
                        audioService.seekTo(0);
                    }
                    if (cacheService != null) {
                        cacheService.setProgress(getCurrentUri(), 0);
                    }
                    if (getSeekBar() != null) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                return true;
            case CONTEXT_MENU_STOP:
                if (isPlaylistActive()) {
                    // Stop goes to the service as an action intent instead of a direct call.
                    play = new Intent("com.mivorio.dev22397.app142262.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(play);
                }
                return true;
            case CONTEXT_MENU_DOWNLOAD:
                // Uses the bound service when available; otherwise the same request goes as a
                // DOWNLOAD intent carrying the uri and an AUTOPLAY flag of false.
                if (cacheService != null) {
                    cacheService.queueDownload(getCurrentUri(), false);
                } else {
                    play = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    play.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentUri());
                    play.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);
                    startService(play);
                }
                return true;
            case CONTEXT_MENU_DOWNLOAD_AND_PLAY:
                if (playlist != null) {
                    playlistTrack = playlist.getItem(trackIndex);
                    if (playlistTrack != null) {
                        // A fresh id from RequestCodes goes into the play PendingIntent, which the
                        // cache service receives as the autoplay action for this download.
                        int notificationId = RequestCodes.next();
                        // The pending intent carries the playlist, index and title for playback,
                        // tagged with the fresh id from RequestCodes.next.
                        PendingIntent playIntent = Podcast_1607889362_ab282af173.createPlayPendingIntent(this, playlist, trackIndex, playlistTrack.title, notificationId);
                        if (cacheService != null) {
                            // The bound path passes the pending intent as the last argument; the
                            // unbound path sends it as the AUTOPLAY_INTENT extra together with
                            // AUTOPLAY true.
                            cacheService.queueDownloadWithOptions(getCurrentUri(), false, true, playIntent);
                        } else {
                            play = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            play.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentUri());
                            play.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", true);
                            play.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY_INTENT", playIntent);
                            startService(play);
                        }
                        getActivityTitleForAnalytics();
                    }
                }
                return true;
            case CONTEXT_MENU_STREAM:
                // Forces streaming whatever the preferred playMode says.
                playTrack(PlayerType.STREAM);
                getActivityTitleForAnalytics();
                return true;
            case CONTEXT_MENU_PLAY:
                // Uses the mode from PodcastPreferences that onStart loaded.
                playTrack(playMode);
                getActivityTitleForAnalytics();
                return true;
            case CONTEXT_MENU_CANCEL_DOWNLOAD:
                if (cacheService != null) {
                    // Cancel acts only through a bound cache service; there is no intent fallback
                    // as there is for download and delete.
                    cacheService.cancelDownload(getCurrentUri());
                }
                return true;
            case CONTEXT_MENU_DELETE:
                if (cacheService != null) {
                    cacheService.deleteCache(getCurrentUri());
                } else {
                    play = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    play.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentUri());
                    startService(play);
                }
                return true;
        }
        // Ids not handled here, such as those of menus built elsewhere, go to the superclass.
        return super.onContextItemSelected(item);
    }

    /**
     * Pause goes through pausePlayback, which only acts when the service is on the shown track.
     */
    final class PauseClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            pausePlayback();
        }
    }

    /**
     * STOPPED and READY clear the status line; any other state shows its label.
     */
    private void setStatus(CacheItem.CacheState status) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        if (statusText != null) {
            if (status == CacheItem.CacheState.STOPPED || status == CacheItem.CacheState.READY) {
                statusText.setText("");
            } else {
                statusText.setText(status.getLabel(this));
            }
        }
    }

    /**
     * Plays in the mode from preferences, the same path as the context menu's Play item.
     */
    final class PlayClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            playTrack(playMode);
            getActivityTitleForAnalytics();
        }
    }

    /**
     * Picks how to start the shown item. Local, asset and live-stream items play at once. A remote
     * item plays from the cache when cached, streams in STREAM mode, and otherwise is queued for
     * download. Each play intent carries the index, player type 2 and the bar's position as
     * SEEK_TO.
     */
    private void playTrack(PlayerType mode) {
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            // The service is given this playlist and marked active before any intent is sent, so
            // the TRACK_INDEX extra refers into this playlist.
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                audioService.setActive(true);
            }
            AudioItem audioItem = playlist.getItem(trackIndex);
            if (audioItem != null) {
                // Only items that are none of local, asset or live stream reach the remote branch;
                // the else branch below plays the rest directly.
                if (!audioItem.isLocal() && !audioItem.isAsset() && !audioItem.isLiveStream()) {
                    if (!audioItem.isLiveStream() && audioItem.isRemote()) {
                        if (cacheService != null) {
                            // Cached: play from the cache at the bar's position. The status reads
                            // STREAMING only when the service is already streaming this uri,
                            // otherwise PLAYING.
                            if (cacheService.isCached(audioItem.uri)) {
                                Intent play = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null,
                                        getApplicationContext(), AudioService.class);
                                play.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
                                play.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
                                int seekPosition = getSeekProgress();
                                play.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", seekPosition);
                                // The position is saved to the cache before playback so
                                // restoreSeekProgress can show it if the screen is rebuilt.
                                cacheService.setProgress(audioItem.uri, seekPosition);
                                setStatus(audioService != null && isCurrentFile(audioService.getCurrentItem().uri)
                                        && audioService.isStreaming() ? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING);
                                startAudioService(play);
                                return;
                            }
                            // Uncached in STREAM mode: play from the network at the bar's
                            // position. The status reads PLAYING only when the service is already
                            // playing this uri locally, otherwise STREAMING.
                            if (mode == PlayerType.STREAM) {
                                Intent play = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null,
                                        getApplicationContext(), AudioService.class);
                                play.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
                                play.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
                                int seekPosition = getSeekProgress();
                                play.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", seekPosition);
                                cacheService.setProgress(audioItem.uri, seekPosition);
                                setStatus(audioService != null && isCurrentFile(audioService.getCurrentItem().uri)
                                        && audioService.isPlayingLocal() ? CacheItem.CacheState.PLAYING : CacheItem.CacheState.STREAMING);
                                startAudioService(play);
                                return;
                            }
                            // Uncached in any other mode: queue a download, with true where the
                            // plain download items pass false. canDownload false, for example
                            // while QUEUED or DOWNLOADING, makes the tap do nothing.
                            if (canDownload(audioItem.uri)) {
                                String uri = audioItem.uri;
                                if (uri != null && uri.length() > 0) {
                                    if (StorageUtils.isExternalStorageAvailable()) {
                                        // The bar's position is stored first so it is restored
                                        // when this item is shown again.
                                        cacheService.setProgress(audioItem.uri, getSeekProgress());
                                        // A false return from queueDownload means the request was
                                        // not accepted, and a toast reports it.
                                        if (!cacheService.queueDownload(uri, true)) {
                                            Toast.makeText(this, R.string.error_unable_to_start_download,
                                                    Toast.LENGTH_LONG).show();
                                        }
                                        return;
                                    }
                                    Toast.makeText(this, R.string.error_external_storage_not_available,
                                            Toast.LENGTH_LONG).show();
                                }
                                return;
                            }
                        } else {
                            // A remote item with no bound cache service cannot be played or
                            // queued, so only a toast is shown.
                            Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    // Local, asset or live-stream item: played directly, with progress stored only
                    // when the cache service is bound.
                    Intent play = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null,
                            getApplicationContext(), AudioService.class);
                    play.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
                    play.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
                    int seekPosition = getSeekProgress();
                    play.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", seekPosition);
                    if (cacheService != null) {
                        cacheService.setProgress(audioItem.uri, seekPosition);
                    }
                    setStatus(CacheItem.CacheState.PLAYING);
                    startAudioService(play);
                }
            }
        }
    }

    @Override
    protected boolean isParentReachable() {
        return navigationHelper.isReachable(this, "material");
    }

    /**
     * Used when the service reports Stopped for the shown track; the bar's max is left unchanged.
     */
    private void resetSeekBar() {
        SeekBar seekBar = getSeekBar();
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Same mapping from service state to buttons, blinking and status as the STATE_CHANGED
     * receiver, but read from the bound service. Nothing changes when no audio service is bound.
     */
    private void updatePlaybackState() {
        if (audioService != null) {
            // The service's state is another track's: this one shows idle, as in the receiver.
            if (!isCurrentTrackPlaying()) {
                updatePlayPauseButtons(false);
                stopBlinking();
                return;
            }
            boolean playing = audioService.isPlaying();
            updatePlayPauseButtons(playing);
            AudioService.PlaybackState playbackState = audioService.getState();
            if (playbackState == AudioService.PlaybackState.Playing) {
                updateSeekBar();
                stopBlinking();
                // While playing, a cache state such as DOWNLOADED wins over PLAYING through
                // resolveCacheStatus.
                setStatus(resolveCacheStatus(getCurrentUri(), CacheItem.CacheState.PLAYING));
            } else if (playbackState == AudioService.PlaybackState.Paused) {
                startBlinking();
                setStatus(CacheItem.CacheState.PAUSED);
            } else if (playbackState == AudioService.PlaybackState.Stopped) {
                resetSeekBar();
                stopBlinking();
                setStatus(resolveCacheStatus(getCurrentUri(), CacheItem.CacheState.STOPPED));
            } else if (playbackState == AudioService.PlaybackState.Preparing) {
                stopBlinking();
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null && audioItem.isRemote() &&
                            (cacheService == null || !cacheService.isCached(audioItem.uri))) {
                        showStatusMessage(getString(R.string.buffering));
                    }
                }
            }
        }
    }

    /**
     * Refreshes the bar from the service when it is prepared on the shown track, else from the
     * position stored in the cache. It also installs the drag listener and sets the play and pause
     * buttons. The bar is looked up by id on every call.
     */
    private void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar == null || audioService == null) {
            return;
        }
        boolean currentList = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
        boolean currentTrack = currentList && audioService.currentIndex == trackIndex;
        // Only a prepared service on this playlist and index supplies the live duration and
        // position.
        if (audioService.isPrepared() && currentTrack) {
            // The service's duration replaces the max that loadTrack set from the item, which was
            // duration times 1000, for example 300000 for an item duration of 300.
            seekBar.setMax(audioService.getDuration());
            String currentTimeStr = "0:00";
            int seekPosition = audioService.getPosition();
            if (seekPosition > 0) {
                seekBar.setProgress(seekPosition);
                currentTimeStr = TimeFormatter.format(seekPosition);
            } else {
                seekBar.setProgress(0);
            }
            setCurrentTime(currentTimeStr);
            int totalDuration = audioService.getDuration();
            String totalTimeStr = "0:00";
            if (totalDuration > 0) {
                totalTimeStr = TimeFormatter.format(totalDuration);
            }
            setTotalTime(totalTimeStr);
            if (audioService.isPlaying()) {
                // Starts the once-a-second position refresh only while playing; progressUpdater
                // reposts itself from then on.
                seekBar.postDelayed(progressUpdater, 1000L);
            }
        } else {
            // Not playing this track: show the position saved in the cache for its uri, or zero
            // without a cache service or item.
            AudioItem audioItem = null;
            if (playlist != null) {
                audioItem = playlist.getItem(trackIndex);
            }
            if (cacheService != null && audioItem != null) {
                int seekPosition = cacheService.getProgress(audioItem.uri);
                String currentTimeStr = "0:00";
                if (seekPosition > 0) {
                    seekBar.setProgress(seekPosition);
                    currentTimeStr = TimeFormatter.format(seekPosition);
                } else {
                    seekBar.setProgress(0);
                }
                setCurrentTime(currentTimeStr);
            } else {
                seekBar.setProgress(0);
            }
        }
        // A new listener is installed on every call, replacing the previous one.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar s) {
            }

            @Override
            public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
                // Only user drags act. The service seeks only when it holds this playlist on this
                // index, but the time text and the stored progress follow the drag either way, so
                // a later play starts from the dragged position.
                if (fromUser && audioService != null) {
                    if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) &&
                            audioService.currentIndex == trackIndex) {
                        audioService.seekTo(progress);
                    }
                    setCurrentTime(TimeFormatter.format(progress));
                    if (cacheService != null) {
                        cacheService.setProgress(getCurrentUri(), progress);
                    }
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar s) {
            }
        });
        // audioService is non-null here because the method returned early otherwise; the pause
        // button shows only when the service plays this track.
        updatePlayPauseButtons(audioService.isPlaying() && currentTrack);
    }

    private void startBlinking() {
        if (blinkTimer != null) {
            blinkTimer.start();
        }
    }

    /**
     * True when the service holds this screen's playlist, whatever index it is on;
     * isCurrentTrackPlaying adds the index check.
     */
    private boolean isPlaylistActive() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Despite the name, this does not test isPlaying: it is true while the service is on this
     * playlist and index in any state.
     */
    private boolean isCurrentTrackPlaying() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
                && audioService.currentIndex == trackIndex;
    }

    /**
     * A uri may be queued unless the cache already has it QUEUED, DOWNLOADING, DOWNLOADED or
     * PLAYING; without a cache service the answer is no.
     */
    private boolean canDownload(String uri) {
        if (cacheService == null) {
            return false;
        }
        CacheItem.CacheState state = cacheService.getState(uri);
        return state != CacheItem.CacheState.QUEUED &&
                state != CacheItem.CacheState.DOWNLOADING &&
                state != CacheItem.CacheState.DOWNLOADED &&
                state != CacheItem.CacheState.PLAYING;
    }

    /**
     * True only while the cache reports QUEUED or DOWNLOADING, which is when cancel is offered.
     */
    private boolean isQueuedOrDownloading(String uri) {
        if (cacheService == null) {
            return false;
        }
        CacheItem.CacheState state = cacheService.getState(uri);
        return state == CacheItem.CacheState.QUEUED ||
                state == CacheItem.CacheState.DOWNLOADING;
    }

    /**
     * Applies the same visibility rules as onPrepareOptionsMenu, but without the downloadEnabled
     * check, and redraws the menu only when some item actually changed.
     */
    private void updateDownloadMenu() {
        boolean menuChanged = false;
        if (cacheService != null && playlist != null) {
            String audioFile = getCurrentUri();
            AudioItem audioItem = playlist.getItem(trackIndex);
            // A download choice applies only to a remote item that is not cached; the delete
            // choice to a remote item that is.
            boolean downloadable = audioItem != null && audioItem.isRemote() &&
                    !cacheService.isCached(audioFile);
            if (downloadItem != null) {
                boolean showDownload = downloadable && canDownload(audioFile);
                if (downloadItem.isVisible() != showDownload) {
                    downloadItem.setVisible(showDownload);
                    menuChanged = true;
                }
            }
            if (cancelDownloadItem != null) {
                boolean downloading = downloadable && isQueuedOrDownloading(audioFile);
                if (cancelDownloadItem.isVisible() != downloading) {
                    cancelDownloadItem.setVisible(downloading);
                    menuChanged = true;
                }
            }
            if (deleteItem != null) {
                boolean deleteEnabled = audioItem != null && audioItem.isRemote() && cacheService.isCached(getCurrentUri());
                if (deleteItem.isVisible() != deleteEnabled) {
                    deleteItem.setVisible(deleteEnabled);
                    menuChanged = true;
                }
            }
        } else {
            // Without a cache service or playlist, all three items are hidden.
            if (downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                menuChanged = true;
            }
            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                menuChanged = true;
            }
            if (deleteItem != null && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                menuChanged = true;
            }
        }
        if (menuChanged) {
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * Shows either play or pause and points the buttons view's click at the matching listener, so
     * tapping the area does what the visible button shows.
     */
    private void updatePlayPauseButtons(boolean playing) {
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
            buttonsView.setOnClickListener(playing ? pauseClickListener : playClickListener);
        }
        if (playButton != null) {
            playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Does nothing when the cache service is unbound, leaving the current status text.
     */
    private void updateCacheStatus(String uri) {
        if (cacheService != null) {
            setStatus(cacheService.getState(uri));
        }
    }

    /**
     * Posted once a second while the service plays. Each run refreshes the bar only for the shown
     * track and reposts only while playing, so a pause ends the loop after one more update.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // The && binds tighter than ||, so this returns when there is no bar, no service, or a
            // service that is neither playing nor paused.
            if (seekBar == null || audioService == null || !audioService.isPlaying() &&
                    !audioService.isPaused()) {
                return;
            }
            boolean currentList = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
            boolean currentTrack = currentList && audioService.currentIndex == trackIndex;
            if (currentTrack) {
                int seekPosition = audioService.getPosition();
                if (seekPosition > 0) {
                    seekBar.setProgress(seekPosition);
                    setCurrentTime(TimeFormatter.format(seekPosition));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
            }
            if (audioService.isPlaying()) {
                seekBar.postDelayed(progressUpdater, 1000L);
            }
        }
    };

    /**
     * Returns the bar's progress as the position to play from, 0 when the bar is not found.
     */
    private int getSeekProgress() {
        SeekBar seekBar = getSeekBar();
        if (seekBar != null) {
            return seekBar.getProgress();
        }
        return 0;
    }

    private void showStatusMessage(String message) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        if (statusText != null) {
            statusText.setText(message);
        }
    }

    private void setTotalTime(String totalTimeStr) {
        if (totalTimeText == null) {
            totalTimeText = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeText != null) {
            totalTimeText.setText(totalTimeStr);
        }
    }

    /**
     * Shows the go-to item only when the service holds this playlist and the playlist's current
     * index differs from the shown one; the menu is redrawn only on a change.
     */
    private void updateGotoItem() {
        if (gotoCurrentTrackItem != null) {
            boolean visible = gotoCurrentTrackItem.isVisible();
            boolean showGoto = audioService != null && trackIndex != -1 && isPlaylistActive() && !isCurrentTrack();
            if (visible != showGoto) {
                gotoCurrentTrackItem.setVisible(showGoto);
                supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Hides the download bar, looking it up by id the first time.
     */
    private void hideDownloadProgress() {
        if (downloadProgressBar == null) {
            downloadProgressBar = (ProgressBar) findViewById(R.id.download_progress);
        }
        if (downloadProgressBar != null) {
            downloadProgressBar.setVisibility(View.GONE);
        }
    }

    private void setCurrentTime(String currentTimeStr) {
        if (currentTimeText == null) {
            currentTimeText = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeText != null) {
            currentTimeText.setText(currentTimeStr);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Podcast_1607889362_ab282af173_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Podcast Episode";
    }

    /**
     * Only positive saved positions are applied; a 0 leaves the bar as it is.
     */
    private void restoreSeekProgress(String filename) {
        if (cacheService != null) {
            int seekPosition = cacheService.getProgress(filename);
            if (seekPosition > 0 && getSeekBar() != null) {
                seekBar.setProgress(seekPosition);
                setCurrentTime(TimeFormatter.format(seekPosition));
            }
        }
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        findViewById(R.id.contentAdLayout);
        AdManager.loadAd();
    }

    /**
     * Falls back to an empty string when there is no playlist or item; isCurrentFile rejects empty
     * values, so no event matches then.
     */
    private String getCurrentUri() {
        String uri = "";
        if (playlist != null) {
            AudioItem audioItem = playlist.getItem(trackIndex);
            if (audioItem != null) {
                uri = audioItem.uri;
            }
        }
        return uri;
    }

    /**
     * Shows the item at the given index and makes it the screen's track. Out-of-range or absent
     * items leave everything unchanged. After filling the views it refreshes cache status,
     * duration, saved position, menus and play state.
     */
    private void loadTrack(int trackIndex) {
        if (playlist != null) {
            AudioItem audioItem = playlist.getItem(trackIndex);
            if (audioItem != null) {
                this.trackIndex = trackIndex;
                String text = audioItem.artist != null ? audioItem.artist : "";
                String title = audioItem.title;
                String description = audioItem.description;
                String dateText = "";
                // A date that DateParser can read is shown relative to now in abbreviated form; an
                // unreadable date is shown as its raw text, and an empty one hides the date view.
                if (audioItem.date != null && audioItem.date.length() > 0) {
                    Date pubDate = DateParser.parse(audioItem.date);
                    Date now = new Date();
                    if (pubDate != null) {
                        dateText = DateUtils.getRelativeTimeSpanString(pubDate.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
                    } else {
                        dateText = audioItem.date;
                    }
                }
                TextView titleView = (TextView) findViewById(R.id.title_text);
                if (titleView != null) {
                    titleView.setText(title);
                }
                TextView trackText = (TextView) findViewById(R.id.track_text);
                if (this.trackIndex != -1 && playlist != null) {
                    // trackIndex is zero-based, so item 0 of a 12-item playlist is shown with 1
                    // and 12.
                    String trackNumberText = getString(R.string.x_of_y, this.trackIndex + 1, playlist.size());
                    if (trackText != null) {
                        trackText.setText(trackNumberText);
                        trackText.setVisibility(View.VISIBLE);
                    }
                } else if (trackText != null) {
                    trackText.setVisibility(View.GONE);
                }
                TextView dateTextView = (TextView) findViewById(R.id.date_text);
                if (dateText != null && dateText.length() > 0) {
                    if (dateTextView != null) {
                        dateTextView.setText(dateText);
                        dateTextView.setVisibility(View.VISIBLE);
                    }
                } else if (dateTextView != null) {
                    dateTextView.setVisibility(View.GONE);
                }
                TextView descriptionView = (TextView) findViewById(R.id.description_text);
                if (descriptionView != null) {
                    descriptionView.setText(description == null ? getString(R.string.no_description) : description);
                }
                TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
                View artistLine = findViewById(R.id.artist_line);
                TextView artistText = (TextView) findViewById(R.id.artist_text);
                if (text.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(text);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                updateCacheStatus(audioItem.uri);
                // The download bar stays only while the cache reports DOWNLOADING for this uri.
                CacheItem.CacheState status = getCacheStatus(audioItem.uri);
                if (status != CacheItem.CacheState.DOWNLOADING) {
                    hideDownloadProgress();
                }
                if (audioItem.duration > 0) {
                    setTotalTime(TimeFormatter.formatDuration(audioItem.duration));
                    if (getSeekBar() != null) {
                        // The item's duration times 1000 becomes the bar's max until a prepared
                        // service supplies its own duration; for example 300 becomes 300000.
                        seekBar.setMax(audioItem.duration * 1000);
                    }
                }
                // The saved position is applied before updatePlaybackState, which may then
                // overwrite it with the service's live state.
                restoreSeekProgress(audioItem.uri);
                updateGotoItem();
                updateDownloadMenu();
                updatePlaybackState();
                getActivityTitleForAnalytics();
                new StringBuilder("Podcast (").append(AppHelper.getActivityTitle(this, activityIndex)).append(")");
            }
        }
    }

    /**
     * NONE stands for no information when the cache service is unbound.
     */
    private CacheItem.CacheState getCacheStatus(String uri) {
        if (cacheService != null) {
            return cacheService.getState(uri);
        }
        return CacheItem.CacheState.NONE;
    }

    /**
     * Stops the timer and forces the time visible, so a blink that ended on the hidden phase does
     * not leave it hidden. Nothing happens until currentTimeText has been found.
     */
    private void stopBlinking() {
        if (blinkTimer != null && currentTimeText != null) {
            blinkTimer.stop();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Marks the shown uri PAUSED in the cache first, then asks the service to pause, and only when
     * the service holds this playlist at this index.
     */
    private void pausePlayback() {
        if (isPlaylistActive() && audioService.currentIndex == trackIndex) {
            if (cacheService != null) {
                cacheService.setState(getCurrentUri(), CacheItem.CacheState.PAUSED);
            }
            Intent i = new Intent("com.mivorio.dev22397.app142262.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
            startService(i);
        }
    }

    /**
     * Exact match against the shown item's uri; null or empty never match.
     */
    private boolean isCurrentFile(String file) {
        return file != null && file.length() > 0 && file.equals(getCurrentUri());
    }

    /**
     * Compares with the playlist's own current index, not the service's.
     */
    private boolean isCurrentTrack() {
        return playlist != null && playlist.getCurrentIndex() == trackIndex;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Inflates the episode controls, wires the buttons and context menus, and resolves the
     * activity index. Track loading here depends on playlist already being set; onStart repeats
     * the selection.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Podcast_1607889362_ab282af173_activity_title);
        ViewStub audioStub = (ViewStub) findViewById(R.id.music_controls);
        if (audioStub != null) {
            audioStub.setLayoutResource(R.layout.episode_controls);
            // NO_ID keeps the inflated layout's own root id instead of giving it the stub's id.
            audioStub.setInflatedId(View.NO_ID);
            View inflated = audioStub.inflate();
            if (inflated == null) {
                audioStub.setVisibility(View.GONE);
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
        if (activityIndex == -1) {
            activityIndex = AppHelper.getActivityIndex(this, "com.mivorio.dev22397.app142262.Podcast_1607889362_ab282af173");
        }
        if (savedInstanceState != null) {
            // Restores the index saved under "Track" by onSaveInstanceState; onStart then loads it
            // once a playlist is known.
            trackIndex = savedInstanceState.getInt("Track");
            if (playlist != null && trackIndex != -1) {
                loadTrack(trackIndex);
            }
        }
        if (playlist != null && trackIndex == -1) {
            Intent intent = getIntent();
            if (intent != null) {
                int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast_1607889362_ab282af173_PlaylistManager.getCurrentPlaylist();
                loadTrack(trackIndex);
            }
        }
        findViewById(R.id.contentAdLayout);
        AdManager.loadAd();
        // Hardware volume keys adjust the music stream on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // -1 takes the theme path in applyTintColor; onToolbarSwatchReady may retint later.
        applyTintColor(-1);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Captures the four items that the menu updaters toggle, and pins the share item to the
     * toolbar with its icon.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        // Show the share action in the toolbar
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

        // The three-argument superclass call receives the inflater and the already inflated menu.
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public void onDestroy() {
        // Stopping the blink timer before destruction leaves no ticks running against this screen.
        stopBlinking();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AudioItem audioItem = null;
        Intent intent;
        switch (item.getItemId()) {
            // Same download request as the context menu: a direct call when bound, else a DOWNLOAD
            // intent with AUTOPLAY false.
            case R.id.download:
                if (cacheService != null) {
                    cacheService.queueDownload(getCurrentUri(), false);
                } else {
                    intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentUri());
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;
            case R.id.cancel_download:
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentUri());
                }
                return true;
            case R.id.delete:
                if (cacheService != null) {
                    cacheService.deleteCache(getCurrentUri());
                } else {
                    intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentUri());
                    startService(intent);
                }
                return true;
            // Jumps to the playlist's current index; a toast explains when there is no playlist or
            // no current index (-1).
            case R.id.goto_current_track: {
                int msgId;
                if (playlist != null) {
                    int currentIndex = playlist.getCurrentIndex();
                    if (currentIndex != -1) {
                        loadTrack(currentIndex);
                        return true;
                    }
                    msgId = R.string.no_current_track;
                } else {
                    msgId = R.string.error_no_playlist;
                }
                Toast.makeText(this, msgId, Toast.LENGTH_LONG).show();
                return true;
            }
            case R.id.stop:
                if (isPlaylistActive()) {
                    Intent stopIntent = new Intent("com.mivorio.dev22397.app142262.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(stopIntent);
                }
                return true;
            // Same as the context menu's rewind: the service seeks only when on this track, while
            // the stored progress and bar reset for the shown track.
            case R.id.rewind:
                if (isPlaylistActive()) {
                    if (isCurrentTrackPlaying()) {
                        audioService.seekTo(0);
                    }
                    if (cacheService != null) {
                        cacheService.setProgress(getCurrentUri(), 0);
                    }
                    if (getSeekBar() != null) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                return true;
            // Without a playlist or item the shared text uses the activity's title instead.
            case R.id.share: {
                String shareText = "";
                String episodeTitle = getTitle().toString();
                if (playlist != null) {
                    audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        String title = audioItem.title;
                        String album = audioItem.album;
                        String artist = audioItem.artist;
                        String pubDate = audioItem.date;
                        boolean hasAlbum = album != null && album.length() > 0;
                        boolean hasArtist = artist != null && artist.length() > 0;
                        boolean hasDate = pubDate != null && pubDate.length() > 0;
                        // Builds "title (album, artist, date)" from whichever parts exist, then
                        // appends the url. For example, title Ep, album Show and a parsed date
                        // give "Ep (Show, date) url". Without a playlist or an item the activity
                        // title is shared instead.
                        if (hasAlbum || hasArtist || hasDate) {
                            // For example, title Ep with artist Ann and no album or date gives "Ep
                            // (Ann)". An unparsable date is left out, and with only such a date
                            // the result is "Ep ()".
                            String details = title + " (";
                            if (hasAlbum) {
                                details += album;
                                if (hasArtist) {
                                    details += ", " + artist;
                                }
                                if (hasDate) {
                                    Date date = DateParser.parse(pubDate);
                                    if (date != null) {
                                        details += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (hasArtist) {
                                details += artist;
                                if (hasDate) {
                                    Date date = DateParser.parse(pubDate);
                                    if (date != null) {
                                        details += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (hasDate) {
                                Date date = DateParser.parse(pubDate);
                                if (date != null) {
                                    details += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            }
                            title = details + ")";
                        }
                        // The uri is appended after one space, whether or not details were added.
                        shareText = title + " " + audioItem.uri;
                        episodeTitle = shareText;
                    }
                }
                // The text goes through the listening_to string to whatever app the user picks for
                // plain text.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        getString(R.string.listening_to, episodeTitle));
                startActivity(shareIntent);
                return true;
            }
            case R.id.preferences:
                intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets the menu items from current state each time the menu is shown. The go-to item shows
     * when the service holds this playlist and its current index is neither -1 nor the shown one.
     * Download items also require downloadEnabled.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu optionsMenu) {
        if (gotoCurrentTrackItem != null) {
            if (playlist != null && audioService != null) {
                boolean currentList = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentTrack = playlist.getCurrentIndex();
                gotoCurrentTrackItem.setVisible(currentList && currentTrack != -1 && currentTrack != trackIndex);
            } else {
                gotoCurrentTrackItem.setVisible(false);
            }
        }
        // Unlike updateDownloadMenu, visibility is set unconditionally here, since the framework
        // is about to draw the menu anyway.
        if (downloadEnabled && cacheService != null && playlist != null) {
            String audioFile = getCurrentUri();
            AudioItem audioItem = playlist.getItem(trackIndex);
            boolean downloadable = audioItem != null && audioItem.isRemote() &&
                    !cacheService.isCached(audioFile);
            if (downloadItem != null) {
                downloadItem.setVisible(downloadable && canDownload(audioFile));
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(downloadable && isQueuedOrDownloading(audioFile));
            }
            if (deleteItem != null) {
                deleteItem.setVisible(audioItem != null && audioItem.isRemote() && cacheService.isCached(getCurrentUri()));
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
        return super.onPrepareOptionsMenu(optionsMenu);
    }

    /**
     * A new intent replaces the stored one, takes the manager's current playlist when it has one,
     * and shows the requested index; a missing TRACK_INDEX extra keeps the shown track.
     */
    @Override
    public void onNewIntent(Intent intent) {
        if (intent != null) {
            setIntent(intent);
            Playlist localPlaylist = Podcast_1607889362_ab282af173_PlaylistManager.getCurrentPlaylist();
            if (localPlaylist != null) {
                playlist = localPlaylist;
            }
            // This local index shadows the field; loadTrack sets the field only when the item
            // exists.
            int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            if (trackIndex != -1) {
                loadTrack(trackIndex);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved so onCreate can restore the same track after the activity is recreated.
        super.onSaveInstanceState(outState);
        outState.putInt("Track", trackIndex);
    }

    /**
     * Chooses the playlist and track, reloads preferences, starts binding to both services,
     * registers the receivers and refreshes the bar. The binds are asynchronous, so the first
     * updateSeekBar usually returns early and the connection callbacks finish the refresh.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (playlist == null) {
            playlist = Podcast_1607889362_ab282af173_PlaylistManager.getCurrentPlaylist();
        }
        // A known trackIndex wins over the intent's TRACK_INDEX, so returning to the screen keeps
        // the shown track.
        if (playlist != null) {
            if (trackIndex != -1) {
                loadTrack(trackIndex);
            } else {
                Intent intent = getIntent();
                if (intent != null) {
                    int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                    if (trackIndex != -1) {
                        loadTrack(trackIndex);
                    }
                }
            }
        }
        // Re-read on every start so a preference change takes effect when the screen returns.
        playMode = PodcastPreferences.getPlayerType(this);
        // audioBindRequested stops a second bindService while the first connection is still
        // pending. onStop clears it together with audioConnected.
        if (!audioConnected && !audioBindRequested) {
            audioBindRequested = true;
            Intent i = new Intent("com.mivorio.dev22397.app142262.audio.action.START", null, getApplicationContext(), AudioService.class);
            // The audio service is bound but not started here; startAudioService starts it when
            // playback is requested.
            i.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
            bindService(i, audioConnection, BIND_AUTO_CREATE);
        }
        // The cache service is both started and bound, with BIND_IMPORTANT raising its priority
        // while this screen uses it.
        if (!cacheConnected && !cacheBindRequested) {
            cacheBindRequested = true;
            Intent i = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(i);
            bindService(i, cacheConnection, BIND_AUTO_CREATE | BIND_IMPORTANT);
        } else if (cacheConnected && cacheService != null) {
            cacheService.setCurrentFile("audio_cache.dat");
            cacheService.preload("Podcast_1607889362_ab282af173_cache.dat");
        }
        // Audio service events: state, now-playing text, position, track change and error,
        // delivered only within this app by LocalBroadcastManager.
        if (audioServiceReceiver == null) {
            IntentFilter playlistChangedIntentFilter;
            playlistChangedIntentFilter = new IntentFilter("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED");
            playlistChangedIntentFilter.addAction("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED");
            playlistChangedIntentFilter.addAction("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED");
            playlistChangedIntentFilter.addAction("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED");
            playlistChangedIntentFilter.addAction("com.mivorio.dev22397.app142262.broadcast.ERROR");
            playlistChangedIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, playlistChangedIntentFilter);
            }
        }

        // Downloader events: progress, finished, cancelled and error; the DOWNLOADED action is
        // registered but not handled by the receiver.
        if (fileDownloaderReceiver == null) {
            IntentFilter playlistChangedIntentFilter;
            playlistChangedIntentFilter = new IntentFilter("com.mivorio.dev22397.app142262.FileDownloader.broadcast.DOWNLOADED");
            playlistChangedIntentFilter.addAction("com.mivorio.dev22397.app142262.FileDownloader.broadcast.PROGRESS");
            playlistChangedIntentFilter.addAction("com.mivorio.dev22397.app142262.FileDownloader.broadcast.CANCELLED");
            playlistChangedIntentFilter.addAction("com.mivorio.dev22397.app142262.FileDownloader.broadcast.ERROR");
            playlistChangedIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            fileDownloaderReceiver = new FileDownloaderReceiver();
            if (fileDownloaderReceiver != null) {
                broadcastManager.registerReceiver(fileDownloaderReceiver, playlistChangedIntentFilter);
            }
        }
        // Cache events; DOWNLOADED and ALREADY_IN_CACHE are handled the same way.
        if (cacheServiceReceiver == null) {
            IntentFilter playlistChangedIntentFilter;
            playlistChangedIntentFilter = new IntentFilter("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED");
            playlistChangedIntentFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED");
            playlistChangedIntentFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADING");
            playlistChangedIntentFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE");
            playlistChangedIntentFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE");
            playlistChangedIntentFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED");
            playlistChangedIntentFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED");
            playlistChangedIntentFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR");
            playlistChangedIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheServiceReceiver = new AudioCacheServiceReceiver();
            if (cacheServiceReceiver != null) {
                broadcastManager.registerReceiver(cacheServiceReceiver, playlistChangedIntentFilter);
            }
        }
        // Drawn from whatever is bound at this moment; the connection callbacks refresh it again
        // when they arrive.
        updateSeekBar();
    }

    /**
     * Everything bound or registered in onStart is released here, so the next onStart rebinds and
     * re-registers from scratch.
     */
    @Override
    public void onStop() {
        super.onStop();
        // Runs before unbinding, while cacheService may still be set; it is passed whatever
        // reference is held.
        AudioCacheService.requestSave(this, cacheService);
        // Keyed on the request flag, because bindService was called whenever it is set, even if
        // the connection never called back.
        if (audioBindRequested) {
            unbindService(audioConnection);
            audioConnected = false;
            audioBindRequested = false;
            audioService = null;
        }
        // Unbinds when either flag shows a bind was made.
        if (cacheConnected || cacheBindRequested) {
            unbindService(cacheConnection);
            cacheConnected = false;
            cacheBindRequested = false;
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
        if (cacheServiceReceiver != null) {
            broadcastManager.unregisterReceiver(cacheServiceReceiver);
            cacheServiceReceiver = null;
        }
        // Dropping the cached views forces fresh lookups after the screen restarts.
        statusText = null;
        seekBar = null;
    }

    /**
     * A background colour of -1 leaves the controls and header unpainted; the text colour is
     * applied either way through applyTintColor.
     */
    @Override
    protected void onToolbarSwatchReady(int backgroundColor, int textColor) {
        if (backgroundColor != -1) {
            toolbarColor = backgroundColor;
            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(toolbarColor);
            }
            LinearLayout episodeHeader = (LinearLayout) findViewById(R.id.episode_header);
            if (episodeHeader != null) {
                episodeHeader.setBackgroundColor(toolbarColor);
            }
        }
        applyTintColor(textColor);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected void setContentView() {
        // The episode layout must hold the music_controls stub and the ids the lookups above use.
        setContentView(R.layout.audio_episode_main);
    }

    /**
     * Mirrors audio service events onto this screen while registered between onStart and onStop.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED".equals(action)) {
                String playbackState = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 0);
                AudioItem audioItem = (AudioItem) intent.getParcelableExtra("com.mivorio.dev22397.app142262.extra.CURRENT_ITEM");
                // The event applies only for player type 2, a non-null item, the playlist's
                // current index equal to the shown one, and the broadcast item matching the
                // playlist's current item.
                if (playerType == 2 && playlist != null && audioItem != null &&
                        playlist.getCurrentIndex() == trackIndex && audioItem.isSameAs(playlist.getCurrentItem())) {
                    // Enum.valueOf throws when the STATE extra is missing or is not a constant
                    // name.
                    AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(playbackState);
                    updatePlayPauseButtons(state == AudioService.PlaybackState.Playing);
                    if (state == AudioService.PlaybackState.Playing) {
                        updateSeekBar();
                        stopBlinking();
                        setStatus(resolveCacheStatus(getCurrentUri(), CacheItem.CacheState.PLAYING));
                    } else if (state == AudioService.PlaybackState.Paused) {
                        startBlinking();
                        setStatus(CacheItem.CacheState.PAUSED);
                    } else if (state == AudioService.PlaybackState.Stopped) {
                        resetSeekBar();
                        stopBlinking();
                        setStatus(resolveCacheStatus(getCurrentUri(), CacheItem.CacheState.STOPPED));
                    } else if (state == AudioService.PlaybackState.Preparing) {
                        stopBlinking();
                        if (playlist != null) {
                            AudioItem shownItem = playlist.getItem(trackIndex);
                            if (shownItem != null && shownItem.isRemote() &&
                                    (cacheService == null || !cacheService.isCached(shownItem.uri))) {
                                showStatusMessage(getString(R.string.buffering));
                            }
                        }
                    }
                    // Playback starting can make the go-to item's visibility change, so it is
                    // recomputed.
                    if (state == AudioService.PlaybackState.Playing) {
                        updateGotoItem();
                    }
                } else {
                    // Any state event for another player, another track or another item resets
                    // this screen to idle.
                    resetSeekBar();
                    updatePlayPauseButtons(false);
                    stopBlinking();
                }
            } else if ("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED".equals(action)) {
                // Only positions for the shown uri move the bar, and they are also stored in the
                // cache as its resume point.
                String file = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILE");
                if (isCurrentFile(file)) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.SEEK_POSITION", 0);
                    if (getSeekBar() != null) {
                        seekBar.setProgress(seekPosition);
                        setCurrentTime(TimeFormatter.format(seekPosition));
                    }
                    if (cacheService != null) {
                        cacheService.setProgress(file, seekPosition);
                    }
                }
            } else if ("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED".equals(action)) {
                // Follows the service to a new index only while it holds this playlist and the
                // index differs from the shown one.
                int trackIndex = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", -1);
                if (trackIndex != Podcast_1607889362_ab282af173_Episode.this.trackIndex && isPlaylistActive()) {
                    loadTrack(trackIndex);
                }
            } else if ("com.mivorio.dev22397.app142262.broadcast.ERROR".equals(action)) {
                // An audio error shows ERROR only while the service is bound; the event is not
                // matched against the shown track.
                if (audioService != null) {
                    setStatus(CacheItem.CacheState.ERROR);
                }
            }
        }

        public AudioServiceReceiver() {
        }
    }

    /**
     * Shows downloader progress, cancellation and errors for the shown uri only.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app142262.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentUri())) {
                        long downloaded = intent.getLongExtra("com.mivorio.dev22397.app142262.extra.PROGRESS_BYTES", 0L);
                        long total = intent.getLongExtra("com.mivorio.dev22397.app142262.extra.TOTAL_BYTES", 0L);
                        // A known total shows "x of y" and the bar; an unknown total (0) shows
                        // only the downloaded amount.
                        if (total > 0L) {
                            showStatusMessage(TimeFormatter.formatProgress(
                                    context, downloaded, total,
                                    context.getString(R.string.downloading_x_of_y_bytesize)));
                            // Both byte counts go through the same toProgressValue call, so progress
                            // and max stay on one scale for the bar's int range.
                            int progress = TimeFormatter.toProgressValue(downloaded);
                            int max = TimeFormatter.toProgressValue(total);
                            if (downloadProgressBar == null) {
                                downloadProgressBar = (ProgressBar) findViewById(R.id.download_progress);
                            }
                            if (downloadProgressBar != null) {
                                downloadProgressBar.setMax(max);
                                downloadProgressBar.setProgress(progress);
                                // The bar hides once progress reaches max, for example at 1024 of
                                // 1024 bytes, and shows while below it, for example at 512 of
                                // 1024.
                                downloadProgressBar.setVisibility(progress < max ? View.VISIBLE : View.GONE);
                            }
                        } else {
                            showStatusMessage(TimeFormatter.formatProgress(
                                    context, downloaded,
                                    context.getString(R.string.downloading_x_bytesize)));
                        }
                        // Progress can change which download items apply, for example cancel while
                        // downloading.
                        updateDownloadMenu();
                    }
                }
            } else if ("com.mivorio.dev22397.app142262.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentUri())) {
                        setStatus(CacheItem.CacheState.CANCELLED);
                        hideDownloadProgress();
                        updateDownloadMenu();
                    }
                }
            } else if ("com.mivorio.dev22397.app142262.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentUri())) {
                        String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
                        // A non-empty message from the downloader is shown in full; otherwise the
                        // generic ERROR label.
                        if (errorMessage != null && errorMessage.length() > 0) {
                            showStatusMessage(context.getString(R.string.error_message, errorMessage));
                        } else {
                            setStatus(CacheItem.CacheState.ERROR);
                        }
                        hideDownloadProgress();
                        updateDownloadMenu();
                    }
                }
            }
        }

        public FileDownloaderReceiver() {
        }
    }

    /**
     * Reacts to cache service events for the shown uri, or for the two cache files this screen set
     * up.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILENAME");
                if (filename != null) {
                    // Matches the two names passed to setCurrentFile and preload; loading either
                    // one can change cached states and so the menu.
                    if (filename.equals("audio_cache.dat") || filename.equals("Podcast_1607889362_ab282af173_cache.dat")) {
                        updateDownloadMenu();
                    }
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentUri())) {
                        updateDownloadMenu();
                    }
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                    "com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                // A finished download and an already cached file both hide the bar, update the
                // menu and show DOWNLOADED.
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentUri())) {
                        hideDownloadProgress();
                        updateDownloadMenu();
                        setStatus(CacheItem.CacheState.DOWNLOADED);
                        if (cacheService != null && playlist != null) {
                            // -1 marks that no position is available because the audio service is
                            // not bound or is on another track; only the state is stored then.
                            int seekPosition = -1;
                            if (audioService != null && isCurrentTrackPlaying()) {
                                seekPosition = audioService.getPosition();
                            }
                            if (seekPosition != -1) {
                                cacheService.setProgressAndState(fromUri, seekPosition, CacheItem.CacheState.DOWNLOADED);
                            } else {
                                cacheService.setState(fromUri, CacheItem.CacheState.DOWNLOADED);
                            }
                        }
                    }
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentUri())) {
                        showStatusMessage(context.getString(R.string.status_deleted));
                        // The deleted message stays for 4.5 seconds, after which the status is
                        // rebuilt from the service's play state, or from the cache state when the
                        // service is idle or unbound.
                        if (handler != null) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (audioService != null) {
                                        if (audioService.isPlaying()) {
                                            setStatus(CacheItem.CacheState.PLAYING);
                                        } else if (audioService.isPaused()) {
                                            setStatus(CacheItem.CacheState.PAUSED);
                                        } else if (cacheService != null) {
                                            setStatus(cacheService.getState(getCurrentUri()));
                                        }
                                    } else if (cacheService != null) {
                                        setStatus(cacheService.getState(getCurrentUri()));
                                    }
                                    updateDownloadMenu();
                                }
                            }, 4500L);
                        }
                        // The toast appears at once, alongside the status message.
                        Toast.makeText(Podcast_1607889362_ab282af173_Episode.this,
                                        context.getString(R.string.downloaded_file_deleted),
                                        Toast.LENGTH_LONG)
                                .show();
                    }
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentUri())) {
                        // The menu is refreshed because a cancelled download makes the download
                        // item available again.
                        setStatus(CacheItem.CacheState.CANCELLED);
                        updateDownloadMenu();
                    }
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentUri())) {
                        String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
                        // Same error handling as the downloader receiver, without touching the
                        // download bar.
                        if (errorMessage != null && errorMessage.length() > 0) {
                            showStatusMessage(context.getString(R.string.error_message, errorMessage));
                        } else {
                            setStatus(CacheItem.CacheState.ERROR);
                        }
                        updateDownloadMenu();
                    }
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                // A status change applies only to the shown uri; its text must name a CacheState
                // constant, or valueOf throws.
                String file = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILE");
                if (file != null && file.length() > 0) {
                    if (file.equals(getCurrentUri())) {
                        String statusStr = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.STATUS");
                        if (statusStr != null) {
                            CacheItem.CacheState status = CacheItem.CacheState.valueOf(statusStr);
                            setStatus(status);
                            updateDownloadMenu();
                        }
                    }
                }
            }
        }

        public AudioCacheServiceReceiver() {
        }
    }
}
