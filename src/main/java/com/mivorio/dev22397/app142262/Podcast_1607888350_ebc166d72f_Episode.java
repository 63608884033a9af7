/*
 * Shows one podcast episode from a shared playlist and drives its playback, download and saved
 * position through two bound services: AudioService for playback and AudioCacheService for the
 * cache. onStart binds both and registers three local broadcast receivers, and onStop unbinds and
 * unregisters them all. The connection callbacks reconcile this screen's playlist with the one the
 * service holds, then refresh the seek bar, status text and menus. User actions from the buttons,
 * context menu and options menu reach the services by direct calls when bound, or by start intents
 * when not. Broadcasts about state, position, track changes, cache and downloads feed the same UI
 * helpers, filtered to the shown track's index or URL; the shared fields playlist and trackIndex
 * must be set by loadTrack before those helpers show anything.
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

public class Podcast_1607888350_ebc166d72f_Episode extends MivorioActivity
{

    /*
     * Content views
     */

    @Override
    protected void setContentView() {
        // Inflates the layout whose views (seek bar, play and pause buttons, status and time
        // texts) the rest of the class looks up by id, mostly lazily on first use.
        setContentView(R.layout.audio_episode_main);
    }

    /*
     * Properties
     */

    // analytics
    int sourceId = -1;

    /**
     * Static, so one helper is shared by every instance of this screen; it is only used by
     * isParentReachable.
     */
    private static MivorioActivity.ActivityHelper activityHelper = new MivorioActivity.ActivityHelper();
    /**
     * When false, onCreateOptionsMenu removes the share item; when true the share item is pinned
     * to the toolbar with an icon.
     */
    private boolean shareEnabled = true;

    /**
     * Read by onCreateContextMenu and onPrepareOptionsMenu; when false neither of them offers
     * download entries for a remote episode.
     */
    private static boolean downloadEnabled = true;

    /**
     * Context menu item ids
     */

    private static final int MENU_ITEM_DOWNLOAD_AND_PLAY = 11;
    /**
     * These ids are added in onCreateContextMenu and dispatched in onContextItemSelected; they
     * only need to be distinct from each other within that context menu.
     */
    private static final int MENU_ITEM_DOWNLOAD = 12;
    private static final int MENU_ITEM_CANCEL_DOWNLOAD = 13;
    private static final int MENU_ITEM_STREAM = 14;
    private static final int MENU_ITEM_PLAY = 15;
    private static final int MENU_ITEM_PAUSE = 16;
    private static final int MENU_ITEM_STOP = 17;
    private static final int MENU_ITEM_REWIND = 18;
    private static final int MENU_ITEM_DELETE = 19;

    /**
     * -1 means no episode is loaded. Apart from onCreate restoring it from saved state, only
     * loadTrack changes it, and only to an index for which playlist.getItem returned an item.
     */
    private int trackIndex = -1; // index within playlist

    /**
     * May be swapped for the service's own Playlist instance when both describe the same list, so
     * its current index and state then follow whatever the service is playing.
     */
    private Playlist playlist;                          // Current playlist

    private AudioService audioService;                  // Audio service
    /**
     * audioBound is set in onServiceConnected; audioBindPending is set before each bindService so
     * onStart and startAudioService don't bind twice, and onStop unbinds when either flag is set.
     */
    private boolean audioBound;                         // Audio service connected?
    private boolean audioBindPending;                   // Start/bind in progress?

    /**
     * Created and registered in onStart and unregistered and nulled in onStop, so a non-null value
     * means it is currently registered.
     */
    private AudioServiceReceiver audioReceiver;         // Receiver for broadcast messages from the audio service

    /**
     * Used by the play button and the context menu Play item; onStart reloads it from
     * PodcastPreferences, so this default only holds before the first onStart.
     */
    private PlayerType playbackMode = PlayerType.STREAM;

    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder hands out the service through serviceReference; if get() yields null the
            // connection is left unbound and nothing else is touched.
            ServiceBinder binder = (ServiceBinder) service;
            audioService = (AudioService) binder.serviceReference.get();
            if (audioService == null) {
                return;
            }
            audioBound = true;
            // The bar is set up before playlist reconciliation, and setupSeekBar compares
            // playlists itself, so it shows either the live position or the saved one.
            setupSeekBar();
            if (playlist != null) {
                Playlist currentPlaylist = audioService.getPlaylist();
                if ((currentPlaylist != null) && (currentPlaylist.size() != 0)) {
                    // Same list: this screen adopts the service's instance so current index and
                    // playback state match what is actually playing.
                    if (playlist.isSamePlaylist(currentPlaylist)) {
                        playlist = currentPlaylist;
                    } else if ((currentPlaylist.state != AudioService.PlaybackState.Preparing) &&
                            (currentPlaylist.state != AudioService.PlaybackState.Playing) &&
                            (currentPlaylist.state != AudioService.PlaybackState.Paused)) {
                        audioService.setPlaylist(playlist);
                        // The same player type value 2 is written here, sent as the PLAYER_TYPE
                        // extra and checked in onReceive and below, so broadcasts and playlists
                        // from this kind of player are told apart from others.
                        audioService.playerType = 2;
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                }
                // Rebuilds the options menu now that the service's playlist is known, so the goto
                // current track item reflects it.
                supportInvalidateOptionsMenu();
                if (audioService != null) {
                    // Reopening the screen while its episode is paused starts the time blink, but
                    // only when the service's current item is the same item as this playlist's
                    // current one.
                    if ((playlist.getCurrentIndex() == trackIndex) && (audioService.state == AudioService.PlaybackState.Paused)) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        if ((currentItem != null) && currentItem.isSameAs(audioService.getCurrentItem())) {
                            startStatusBlink();
                        }
                    }
                }
            } else {
                // With no playlist of its own yet, the screen adopts the service's list only if it
                // was started by a type 2 player and its recorded class name equals or contains
                // this activity's class name.
                Playlist currentPlaylist = audioService.getPlaylist();
                if (((currentPlaylist != null) && (currentPlaylist.size() > 0)) && (audioService.getPlayerType() == 2)) {
                    String activityName = Podcast_1607888350_ebc166d72f_Episode.this.getClass().getName();
                    if (!activityName.equals(currentPlaylist.className) && !activityName.contains(currentPlaylist.classNameFragment))
                        return;	// wrong activity for the playlist
                    playlist = currentPlaylist;
                    // Loads whichever track the service is on, so the screen opens at the playing
                    // episode.
                    loadTrack(playlist.getCurrentIndex());
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioBound = false;
            // The service is gone; later calls guard on audioService being null.
            audioService = null;
        }
    };

    private AudioCacheService audioCacheService;
    private boolean cacheBound;
    private boolean cacheBindPending;
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            audioCacheService = (AudioCacheService) binder.serviceReference.get();
            cacheBound = true;
            if (audioCacheService != null) {
                // Points the cache at its shared data file and preloads this podcast's file;
                // onStart repeats both when already bound, and AudioCacheServiceReceiver refreshes
                // menus when LOADED names either file.
                audioCacheService.setCurrentFile("audio_cache.dat");
                audioCacheService.preload("Podcast_1607888350_ebc166d72f_cache.dat");
                if (playlist != null) {
                    AudioItem currentItem = playlist.getItem(trackIndex);
                    if (currentItem != null) {
                        // Status text is refreshed as soon as cache state can be read, since
                        // before binding it could not be shown.
                        updateCacheStatus(currentItem.uri);
                        // The saved position is restored only when the service is not on this
                        // track; when it is, the service's live position drives the bar instead.
                        boolean playing = (audioService != null) && playlist.isSamePlaylist(
                                audioService.getPlaylist()) && (audioService.currentIndex == trackIndex);
                        if (!playing) {
                            restoreProgress(currentItem.uri);
                        }
                    }
                    // Download, cancel and delete visibility depend on cache state, which is only
                    // now available.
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

    private View buttonsView;
    private ImageButton playButton;
    private ImageButton pauseButton;

    private int toolbarColor;
    /**
     * Starting color for control icons and time texts; applyToolbarColor overwrites it once a
     * theme or swatch color is known.
     */
    private int statusColor = 0xDFFFFFFF;
    private TextView statusText;
    private TextView totalTimeText;
    private TextView currentTimeText;
    private ProgressBar downloadProgressBar;

    private SeekBar seekBar;
    /**
     * Looks the bar up once and keeps it; onStop clears the field so it is looked up again after a
     * restart, and setupSeekBar always looks it up afresh.
     */
    private SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    /**
     * Broadcast receiving
     */

    private FileDownloaderReceiver fileDownloaderReceiver;
    /**
     * Like audioReceiver, both receivers are non-null exactly while registered between onStart and
     * onStop.
     */
    private AudioCacheServiceReceiver audioCacheReceiver;
    private LocalBroadcastManager broadcastManager;

    /*
     * Context menu
     */

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The base class adds its own entries first; addMenuItem skips ids already present.
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menu == null)
            return;
        menu.setHeaderTitle(R.string.audio_context_menu_title);
        // Without the cache service or a playlist the menu gets only its header, since every entry
        // depends on cache state or the current URL.
        if ((audioCacheService != null) && (playlist != null)) {
            AudioItem currentItem = playlist.getItem(trackIndex);
            // A remote episode not yet in the cache counts as streamable and gets download, cancel
            // and stream entries; local, asset and cached episodes get plain play controls
            // instead.
            boolean streamable = (currentItem != null) && currentItem.isRemote() && !audioCacheService.isCached(getCurrentFileUrl());
            if (streamable) {
                // Download entries need both the global switch and a cache state that
                // isDownloadable accepts, e.g. not already QUEUED.
                if (downloadEnabled && isDownloadable(getCurrentFileUrl())) {
                    addMenuItem(menu, MENU_ITEM_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
                    addMenuItem(menu, MENU_ITEM_DOWNLOAD, R.string.audio_context_menu_download);
                }
                // Cancel is offered only while the URL is QUEUED or DOWNLOADING, so it never
                // appears together with the download entries.
                if (isQueuedOrDownloading(getCurrentFileUrl())) {
                    addMenuItem(menu, MENU_ITEM_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
                }
                // Stream is hidden while the cache reports any active or finished state listed
                // below; a DOWNLOADING file, for example, offers Cancel but not Stream.
                boolean playable = true;
                if (audioCacheService != null) {
                    CacheItem.CacheState state = audioCacheService.getState(getCurrentFileUrl());
                    if ((state == CacheItem.CacheState.STREAMING) || (state == CacheItem.CacheState.DOWNLOADING) || (state == CacheItem.CacheState.DOWNLOADED) ||
                            (state == CacheItem.CacheState.PLAYING) || (state == CacheItem.CacheState.PAUSED)) {
                        playable = false;
                    }
                } else {
                    playable = false;
                }
                if (playable) {
                    addMenuItem(menu, MENU_ITEM_STREAM, R.string.audio_context_menu_stream);
                }
                // Pause and Stop check the service's own state too, since the service can hold
                // this track while already stopped.
                if (isPlayingCurrentTrack() && audioService.isPlaying()) {
                    addMenuItem(menu, MENU_ITEM_PAUSE, R.string.audio_context_menu_pause);
                }
                if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
                    addMenuItem(menu, MENU_ITEM_STOP, R.string.audio_context_menu_stop);
                }
            } else {
                // With no service, isPlayingCurrentTrack() is false, so the condition
                // short-circuits and Play is added without reading audioService.
                if (audioService == null) {
                    if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
                        addMenuItem(menu, MENU_ITEM_PLAY, R.string.audio_context_menu_play);
                    }
                } else {
                    if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
                        addMenuItem(menu, MENU_ITEM_PLAY, R.string.audio_context_menu_play);
                    }
                    if (isPlayingCurrentTrack() && audioService.isPlaying()) {
                        addMenuItem(menu, MENU_ITEM_PAUSE, R.string.audio_context_menu_pause);
                    }
                    if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItem(menu, MENU_ITEM_STOP, R.string.audio_context_menu_stop);
                    }
                }
            }
            // Rewind is only offered once the bar has moved past position 0.
            if ((seekBar != null) && (seekBar.getProgress() > 0)) {
                addMenuItem(menu, MENU_ITEM_REWIND, R.string.audio_context_menu_rewind);
            }
            // Delete applies whenever the file is cached, for streamable and cached episodes
            // alike.
            if (audioCacheService.isCached(getCurrentFileUrl())) {
                addMenuItem(menu, MENU_ITEM_DELETE, R.string.audio_context_menu_delete);
            }
        }
    }

    /**
     * Adds an entry only if its id is absent, so a menu that already holds an id keeps a single
     * entry for it.
     */
    static private void addMenuItem(ContextMenu menu, int itemId, int resourceId) {
        if (menu.findItem(itemId) == null) {
            menu.add(0, itemId, 0, resourceId);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case MENU_ITEM_STREAM:
                startPlayback(PlayerType.STREAM);
                break;
            case MENU_ITEM_PLAY:
                // Play honours the preferred playbackMode from settings, while Stream forces
                // streaming regardless of it.
                startPlayback(playbackMode);
                break;
            case MENU_ITEM_DOWNLOAD_AND_PLAY:
                if (playlist != null) {
                    AudioItem currentItem = playlist.getItem(trackIndex);
                    if (currentItem != null) {
                        // A fresh request code per request keeps each PendingIntent distinct, so
                        // the extras of an earlier download's play intent are not reused for this
                        // one.
                        int requestCode = RequestCodes.next();
                        PendingIntent pendingIntent = Podcast_1607888350_ebc166d72f.buildPlayPendingIntent(this, playlist, trackIndex, currentItem.title, requestCode);
                        // When bound, the download is queued directly with the play intent;
                        // otherwise a DOWNLOAD intent starts the cache service and carries the
                        // URL, the autoplay flag and the same intent as extras.
                        if (audioCacheService != null) {
                            audioCacheService.queueDownloadWithOptions(getCurrentFileUrl(), false, true, pendingIntent);
                        } else {
                            intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFileUrl());
                            intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", true);
                            intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY_INTENT", pendingIntent);
                            startService(intent);
                        }
                        // This break reaches the shared end of the method; if the playlist or item
                        // is missing the case returns at once instead.
                        break;
                    }
                }
                return true;
            case MENU_ITEM_DOWNLOAD:
                if (audioCacheService != null) {
                    audioCacheService.queueDownload(getCurrentFileUrl(), false);
                } else {
                    intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFileUrl());
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;
            case MENU_ITEM_CANCEL_DOWNLOAD:
                if (audioCacheService != null) {
                    audioCacheService.cancelDownload(getCurrentFileUrl());
                }
                return true;
            case MENU_ITEM_PAUSE:
                if (isPlayingCurrentTrack()) {
                    pausePlayback();
                }
                return true;
            case MENU_ITEM_STOP:
                // Stop is sent only when the service holds this playlist, so choosing it here
                // cannot stop another podcast's playback.
                if (isPlaylistPlayingHere()) {
                    intent = new Intent("com.mivorio.dev22397.app142262.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                return true;
            case MENU_ITEM_REWIND:
                if (isPlaylistPlayingHere()) {
                    // The service is rewound only when it is on the shown track. The stored
                    // progress and the bar of the shown track are reset.
                    if (isPlayingCurrentTrack()) {
                        audioService.seekTo(0);
                    }
                    if (audioCacheService != null) {
                        audioCacheService.setProgress(getCurrentFileUrl(), 0);
                    }
                    if (getSeekBar() != null) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                return true;
            case MENU_ITEM_DELETE:
                if (audioCacheService != null) {
                    // Direct deletion when bound, otherwise a DELETE intent that starts the cache
                    // service with the URL.
                    audioCacheService.deleteCache(getCurrentFileUrl());
                } else {
                    intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFileUrl());
                    startService(intent);
                }
                return true;
            default:
                // Ids not handled here, such as entries the base class added, are passed on.
                return super.onContextItemSelected(item);
        }
        getActivityTitleForAnalytics();
        return true;
    }

    /*
     * Ad support
     */

    @Override
    public void onDelayedAdLoad() {
        // Runs after the base class's delayed ad trigger and asks AdManager to load an ad.
        super.onDelayedAdLoad();
        findViewById(R.id.contentAdLayout);
        AdManager.loadAd();
    }

    /*
     * UI & playback management
     */

    private void applyToolbarColor(int toolbarTextColor) {
        // -1 means take the text color of the toolbar theme; if the theme attribute resolves to 0
        // the current statusColor is kept. Whatever is chosen becomes statusColor and is applied
        // to both buttons and the five texts.
        int actualColor;
        if (toolbarTextColor == -1) {
            int toolbarTheme = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                actualColor = ThemeUtils.getTextColor(ThemeUtils.createThemedContext(this, toolbarTheme));
            } else {
                actualColor = statusColor;
            }
            statusColor = actualColor;
        } else {
            statusColor = actualColor = toolbarTextColor;
        }
        ImageView imageView = findViewById(R.id.play);
        if (imageView != null) {
            // SRC_IN keeps the icon's shape and replaces its color with the chosen one.
            imageView.setColorFilter(actualColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(actualColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(actualColor);
        }
        textView = findViewById(R.id.status_text);
        if (textView != null) {
            textView.setTextColor(actualColor);
        }
        textView = findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(actualColor);
        }
        textView = findViewById(R.id.track_text);
        if (textView != null) {
            textView.setTextColor(actualColor);
        }
        textView = findViewById(R.id.date_text);
        if (textView != null) {
            textView.setTextColor(actualColor);
        }
    }

    @Override
    protected void onToolbarSwatchReady(int primaryColor, int textColor) {
        // A primaryColor of -1 leaves both backgrounds as they are, but the text color is always
        // applied, with its own -1 falling back to the toolbar theme.
        LinearLayout layout;
        if (primaryColor != -1) {
            toolbarColor = primaryColor;
            layout = findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(toolbarColor);
            }
            layout = findViewById(R.id.episode_header);
            if (layout != null) {
                layout.setBackgroundColor(toolbarColor);
            }
        }
        applyToolbarColor(textColor);
    }

    private void startAudioService(Intent intent) {
        // Starting before binding keeps the service running after onStop unbinds, as Android does
        // for started services.
        startService(intent);
        if (!audioBound) {
            audioBindPending = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        } else {
            setupSeekBar();
        }
    }

    private void startPlayback(PlayerType playbackType) {
        // Nothing happens without a playlist or when trackIndex is outside it, e.g. while still
        // -1.
        if ((playlist != null) && playlist.isValidIndex(trackIndex)) {
            // A bound service is given this playlist first, so the TRACK_INDEX extra in the PLAY
            // intent indexes into this list.
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                audioService.setActive(true);
            }
            AudioItem currentItem = playlist.getItem(trackIndex);
            if (currentItem != null) {
                Intent intent;
                String filename;
                int seekPosition;
                boolean playing;
                // Local, asset and live items play at once: the bar's position is sent as SEEK_TO
                // and stored as progress so the cache and service agree on where playback starts.
                if (currentItem.isLocal() || currentItem.isAsset() || currentItem.isLiveStream()) {
                    intent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
                    seekPosition = getSeekPosition();
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", seekPosition);
                    if (audioCacheService != null) {
                        audioCacheService.setProgress(currentItem.uri, seekPosition);
                    }
                    setStatusText(CacheItem.CacheState.PLAYING);
                    startAudioService(intent);
                    return;
                }
                // Remote on-demand episodes need the cache service to decide between cache, stream
                // and download; without it a toast is shown and nothing is started.
                if (!currentItem.isLiveStream() && currentItem.isRemote()) {
                    if (audioCacheService != null) {
                        if (audioCacheService.isCached(currentItem.uri)) {
                            intent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                            intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
                            intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
                            seekPosition = getSeekPosition();
                            intent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", seekPosition);
                            audioCacheService.setProgress(currentItem.uri, seekPosition);
                            // The label is STREAMING only when the service is already streaming
                            // this same file, and PLAYING otherwise.
                            boolean streaming = (audioService != null) && isCurrentFile(
                                    audioService.getCurrentItem().uri) && audioService.isStreaming();
                            setStatusText(streaming ? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING);
                            startAudioService(intent);
                        } else {
                            // Not cached: STREAM mode plays from the network; any other mode
                            // downloads first, provided isDownloadable accepts the current cache
                            // state.
                            if (playbackType == PlayerType.STREAM) {
                                intent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                                intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
                                intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
                                seekPosition = getSeekPosition();
                                intent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", seekPosition);
                                audioCacheService.setProgress(currentItem.uri, seekPosition);
                                playing = (audioService != null) && isCurrentFile(
                                        audioService.getCurrentItem().uri) && audioService.isPlayingLocal();
                                // The label is PLAYING when the service is already playing this
                                // file locally, otherwise STREAMING.
                                setStatusText(playing ? CacheItem.CacheState.PLAYING : CacheItem.CacheState.STREAMING);
                                startAudioService(intent);
                            } else if (isDownloadable(currentItem.uri)) {
                                filename = currentItem.uri;
                                // A null or empty URI leaves nothing to download, so the request
                                // is dropped silently.
                                if ((filename != null) && (filename.length() > 0)) {
                                    if (StorageUtils.isExternalStorageAvailable()) {
                                        // The bar's position is stored as progress before
                                        // queueing, alongside the download request.
                                        audioCacheService.setProgress(currentItem.uri, getSeekPosition());
                                        // A false result from queueDownload is reported with an
                                        // error toast; a missing external storage gets its own
                                        // toast instead.
                                        if (!audioCacheService.queueDownload(filename, true)) {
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
     * Exactly one of play and pause is visible, and the buttons container acts as the visible one:
     * with playing true, pause shows and a click on the container pauses.
     */
    private void updatePlayPauseButtons(boolean playing) {
        if (playButton == null) {
            playButton = findViewById(R.id.play);
        }
        if (pauseButton == null) {
            pauseButton = findViewById(R.id.pause);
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
     * Mirrors the STATE_CHANGED branch of AudioServiceReceiver but reads the service directly, so
     * loadTrack can show the right controls at once; the state is null when the service is on
     * another track.
     */
    private void syncWithService() {
        if (audioService != null) {
            boolean current = isPlayingCurrentTrack();
            updatePlayPauseButtons(current && audioService.isPlaying());
            CacheItem.CacheState cacheState;
            AudioService.PlaybackState state = current ? audioService.getState() : null;
            if (state == AudioService.PlaybackState.Playing) {
                setupSeekBar();
                stopStatusBlink();
                // Cache state wins over plain PLAYING, so a file whose cache state is DOWNLOADING
                // shows that label while it plays.
                cacheState = getCacheStatusOrDefault(getCurrentFileUrl(), CacheItem.CacheState.PLAYING);
                setStatusText(cacheState);
            } else if (state == AudioService.PlaybackState.Paused) {
                startStatusBlink();
                cacheState = CacheItem.CacheState.PAUSED;
                setStatusText(cacheState);
            } else if (state == AudioService.PlaybackState.Stopped) {
                // A stopped service puts the bar back at 0:00 and shows the cache state, or
                // nothing for STOPPED.
                resetProgress();
                stopStatusBlink();
                cacheState = getCacheStatusOrDefault(getCurrentFileUrl(), CacheItem.CacheState.STOPPED);
                setStatusText(cacheState);
            } else if (state == AudioService.PlaybackState.Preparing) {
                stopStatusBlink();
                if (playlist != null) {
                    AudioItem currentItem = playlist.getItem(trackIndex);
                    if (currentItem != null) {
                        // Buffering is shown only for a remote file the cache lacks, since cached
                        // and local files need no network.
                        if (currentItem.isRemote() &&
                                ((audioCacheService == null) || !audioCacheService.isCached(currentItem.uri))) {
                            setStatusMessage(getString(R.string.buffering));
                        }
                    }
                }
            } else if (!current) {
                // Another track in the service leaves this one without the blink.
                stopStatusBlink();
            }
        }
    }

    /**
     * Falls back to NONE when the cache service is not bound, the same value it uses for unknown
     * URLs.
     */
    private CacheItem.CacheState getCacheStatus(String url) {
        if (audioCacheService != null) {
            return audioCacheService.getState(url);
        }
        return CacheItem.CacheState.NONE;
    }

    private CacheItem.CacheState getCacheStatusOrDefault(String url, CacheItem.CacheState defaultState) {
        // NONE from the cache, or no cache service at all, yields the default: with default
        // STOPPED and a cache answer of NONE the result is STOPPED, while DOWNLOADED passes
        // through unchanged.
        CacheItem.CacheState cacheState = (audioCacheService != null) ? audioCacheService.getState(url) : CacheItem.CacheState.NONE;
        return cacheState != CacheItem.CacheState.NONE ? cacheState : defaultState;
    }

    private void updateCacheStatus(String fileUrl) {
        // Without the cache service the status text is left as it was.
        if (audioCacheService != null) {
            CacheItem.CacheState cacheState = audioCacheService.getState(fileUrl);
            setStatusText(cacheState);
        }
    }

    private void setStatusText(CacheItem.CacheState cacheState) {
        if (statusText == null) {
            statusText = findViewById(R.id.status_text);
        }
        if (statusText != null) {
            // STOPPED and READY clear the status line; every other state shows its own label from
            // getLabel.
            if ((cacheState == CacheItem.CacheState.STOPPED) || (cacheState == CacheItem.CacheState.READY)) {
                statusText.setText("");
            } else {
                statusText.setText(cacheState.getLabel(this));
            }
        }
    }

    private void pausePlayback() {
        if (audioService != null) {
            // Pause is only sent when the service is on this very track, so a paused button here
            // cannot pause another episode.
            boolean playing = (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && (audioService.currentIndex == trackIndex);
            if (playing) {
                if (audioCacheService != null) {
                    // The cache state is set to PAUSED before the PAUSE intent, so the cache
                    // reflects the pause when the intent is sent.
                    audioCacheService.setState(getCurrentFileUrl(), CacheItem.CacheState.PAUSED);
                }
                Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
                startService(intent);
            }
        }
    }

    private void setStatusMessage(String message) {
        if (statusText == null) {
            statusText = findViewById(R.id.status_text);
        }
        if (statusText != null) {
            statusText.setText(message);
        }
    }

    /**
     * Central refresh for a track: sets trackIndex, fills title, number, date, description and
     * artist, then status, progress, menus and service state. Called on start, new intents, track
     * changes and the goto action.
     */
    private void loadTrack(int newTrackIndex) {
        String trackDate;
        String trackTitle;
        String trackDescription;
        TextView titleView;
        TextView trackNumberView;
        String trackNumberText;
        View headingView;
        View lineView;
        TextView valueView;
        if (playlist != null) {
            AudioItem item = playlist.getItem(newTrackIndex);
            if (item != null) {
                // trackIndex only moves to an index that has an item; an index with no item leaves
                // the screen and trackIndex as they were.
                trackIndex = newTrackIndex;
                trackTitle = item.title;
                trackDescription = item.description;
                trackDate = "";
                // A parsable date shows relative to now at minute resolution with abbreviated
                // units and month; an unparsable one shows the raw string; an empty one hides the
                // date view.
                if ((item.date != null) && (item.date.length() > 0)) {
                    Date published = DateParser.parse(item.date);
                    Date currentDate = new Date();
                    if (published != null) {
                        trackDate = DateUtils.getRelativeTimeSpanString(published.getTime(), currentDate.getTime(), DateUtils.MINUTE_IN_MILLIS,
                                DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
                    } else {
                        trackDate = item.date;
                    }
                }
                titleView = findViewById(R.id.title_text);
                if (titleView != null) {
                    titleView.setText(trackTitle);
                }
                trackNumberView = findViewById(R.id.track_text);
                // The number is 1-based: trackIndex 0 in a 5-item playlist gives the x_of_y
                // arguments 1 and 5.
                if ((trackIndex != -1) && (playlist != null)) {
                    trackNumberText = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
                    if (trackNumberView != null) {
                        trackNumberView.setText(trackNumberText);
                        trackNumberView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (trackNumberView != null) {
                        trackNumberView.setVisibility(View.GONE);
                    }
                }
                titleView = findViewById(R.id.date_text);
                if (trackDate != null && trackDate.length() > 0) {
                    if (titleView != null) {
                        titleView.setText(trackDate);
                        titleView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (titleView != null) {
                        titleView.setVisibility(View.GONE);
                    }
                }
                titleView = findViewById(R.id.description_text);
                if (titleView != null) {
                    // A missing description shows the no_description string rather than an empty
                    // view.
                    titleView.setText((trackDescription == null) ? getString(R.string.no_description) : trackDescription);
                }
                headingView = findViewById(R.id.artist_heading);
                lineView = findViewById(R.id.artist_line);
                valueView = findViewById(R.id.artist_text);
                // Artist heading, divider and value are shown or hidden together, so an empty
                // artist leaves no bare heading.
                if ((item.artist != null) && (item.artist.length() > 0)) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (valueView != null) {
                        valueView.setText(item.artist);
                        valueView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (valueView != null) {
                        valueView.setVisibility(View.GONE);
                    }
                }
                CacheItem.CacheState cacheState = null;
                updateCacheStatus(item.uri);
                cacheState = getCacheStatus(item.uri);
                // The download bar stays visible only while the cache reports DOWNLOADING for this
                // URL.
                if ((cacheState != CacheItem.CacheState.DOWNLOADING)) {
                    hideDownloadProgress();
                }
                // Bar max is item.duration * 1000, e.g. a duration of 90 gives a max of 90000; a
                // duration of 0 or less leaves the previous max and total time in place.
                if (item.duration > 0) {
                    String totalTimeText = TimeFormatter.formatDuration(item.duration);
                    setTotalTime(totalTimeText);
                    if (getSeekBar() != null) {
                        seekBar.setMax(item.duration * 1000);
                    }
                }
                // Saved progress is restored after the max is set so setProgress is not clipped by
                // an old, smaller max.
                restoreProgress(item.uri);
                updateGotoTrackMenu();
                updateMenuItems();
                syncWithService();
                getActivityTitleForAnalytics();
                new StringBuilder("Podcast (").append(AppHelper.getActivityTitle(
                        this, sourceId)).append(
                        ")");
            }
        }
    }

    private void hideDownloadProgress() {
        if (downloadProgressBar == null) {
            downloadProgressBar = findViewById(R.id.download_progress);
        }
        if (downloadProgressBar != null) {
            downloadProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * A saved progress of 0 or less leaves the bar and time text untouched.
     */
    private void restoreProgress(String currentFileUrl) {
        if (audioCacheService != null) {
            int seek = audioCacheService.getProgress(currentFileUrl);
            if (seek > 0) {
                if (getSeekBar() != null) {
                    seekBar.setProgress(seek);
                    String currentTime = TimeFormatter.format(seek);
                    setCurrentTime(currentTime);
                }
            }
        }
    }

    // Toggles the current time text on each tick while paused
    private BlinkTimer blinkTask = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeText != null) {
                // statusBlinkVisible starts false, so the first tick makes the time visible and
                // flips the flag; the next tick hides it, and the text alternates from then on.
                currentTimeText.setVisibility(statusBlinkVisible ? View.VISIBLE : View.INVISIBLE);
                statusBlinkVisible = !statusBlinkVisible;
            }
        }
    });

    private void startStatusBlink() {
        // Started by syncWithService and the receiver on a Paused state, and by onServiceConnected
        // on reopening a paused track.
        if (blinkTask != null) {
            blinkTask.start();
        }
    }

    private boolean statusBlinkVisible;

    private void stopStatusBlink() {
        // Visibility is restored after stopping so a stop during the hidden phase never leaves the
        // time invisible; without a time view the timer is not stopped.
        if ((blinkTask != null) && (currentTimeText != null)) {
            blinkTask.stop();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only used to delay the status restore after a cache deletion.
     */
    private final Handler handler = new Handler();
    /**
     * Runs on the seek bar's message queue; it reposts itself every 1000 ms only while the service
     * is playing, so after a pause it ends and setupSeekBar posts it again when playback resumes.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (seekBar != null) {
                if ((audioService != null) && (audioService.isPlaying() || audioService.isPaused())) {
                    boolean playing = (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && (audioService.currentIndex == trackIndex);
                    // While the service plays another track the bar is not touched, but the loop
                    // keeps reposting as long as the service plays.
                    if (playing) {
                        int position = audioService.getPosition();
                        // Position 0 or less shows 0:00 rather than a formatted value.
                        if (position > 0) {
                            seekBar.setProgress(position);
                            setCurrentTime(TimeFormatter.format(position));
                        } else {
                            seekBar.setProgress(0);
                            setCurrentTime("0:00");
                        }
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000); // update once a second
                    }
                }
            }
        }
    };

    private void resetProgress() {
        if (seekBar == null) {
            // Looks the bar up if onStop cleared it, so a Stopped broadcast right after a restart
            // still resets it.
            seekBar = findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    private void setupSeekBar() {
        int position;
        // Always looked up afresh, so it follows the current view after onStop cleared it or the
        // layout changed.
        seekBar = findViewById(R.id.seekbar);
        if ((seekBar != null) && (audioService != null)) {
            boolean playing = (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && (audioService.currentIndex == trackIndex);
            // A prepared service on this track drives the bar: its duration becomes the max and
            // its position the progress.
            if (audioService.isPrepared() && playing) {
                seekBar.setMax(audioService.getDuration());
                position = audioService.getPosition();
                String activityName = "0:00";
                if (position > 0) {
                    seekBar.setProgress(position);
                    activityName = TimeFormatter.format(position);
                } else {
                    seekBar.setProgress(0);
                }
                setCurrentTime(activityName);
                String totalTime;
                int totalMS = audioService.getDuration();
                totalTime = totalMS > 0 ? TimeFormatter.format(totalMS) : "0:00";
                setTotalTime(totalTime);
                if (audioService.isPlaying()) {
                    int delay = 1000;            // delay before reading the first seek
                    seekBar.postDelayed(progressUpdater, delay);
                }
            } else {
                // Otherwise the bar shows the position saved in the cache for this item, or 0:00
                // with no saved value.
                AudioItem currentItem;
                int seek;
                String startText = "0:00";
                currentItem = null;
                if (playlist != null) {
                    currentItem = playlist.getItem(trackIndex);
                }
                if (audioCacheService != null && currentItem != null) {
                    seek = audioCacheService.getProgress(currentItem.uri);
                    if (seek > 0) {
                        seekBar.setProgress(seek);
                        startText = TimeFormatter.format(seek);
                    } else {
                        seekBar.setProgress(0);
                    }
                    setCurrentTime(startText);
                } else {
                    seekBar.setProgress(0);
                }
            }
            // A new listener replaces any earlier one on each call, so only one listener is
            // active.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only drags by the user act; programmatic setProgress calls arrive with
                    // fromUser false and neither seek nor store.
                    if (fromUser && (audioService != null)) {
                        boolean playing = (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && (audioService.currentIndex == trackIndex);
                        if (playing) {
                            // Seeking the service only happens when it is on this track; otherwise
                            // the drag just moves the saved position.
                            audioService.seekTo(progress);
                        }
                        setCurrentTime(TimeFormatter.format(progress));
                        if (audioCacheService != null) {
                            // Progress is stored even when the service is elsewhere, so a later
                            // startPlayback reads this position through getSeekPosition.
                            audioCacheService.setProgress(getCurrentFileUrl(), progress);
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
            // Pause shows only when the service is playing and is on this track.
            updatePlayPauseButtons(audioService.isPlaying() && playing);
        }
    }

    private void setCurrentTime(String currentTimeText) {
        if (this.currentTimeText == null) {
            this.currentTimeText = findViewById(R.id.time_current);
        }
        if (this.currentTimeText != null) {
            this.currentTimeText.setText(currentTimeText);
        }
    }

    private void setTotalTime(String totalTime) {
        if (totalTimeText == null) {
            totalTimeText = findViewById(R.id.time_total);
        }
        if (totalTimeText != null) {
            totalTimeText.setText(totalTime);
        }
    }

    /**
     * Returns an empty string when no item is loaded, and isCurrentFile rejects empty URLs, so
     * broadcasts never match a screen without a track.
     */
    private String getCurrentFileUrl() {
        if (playlist != null) {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                return item.uri;
            }
        }
        return "";
    }

    /**
     * True when the service holds the same playlist, whatever track it is on.
     */
    private boolean isPlaylistPlayingHere() {
        return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Also requires the service's index to equal the shown track; pause, rewind and the seek
     * listener use this stricter test.
     */
    private boolean isPlayingCurrentTrack() {
        return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && (audioService.currentIndex == trackIndex);
    }

    /**
     * Compares against the playlist's current index, which follows the service once its instance
     * has been adopted.
     */
    private boolean isCurrentTrack() {
        return (playlist != null) && (playlist.getCurrentIndex() == trackIndex);
    }

    /**
     * Null and empty URLs never match, even when no track is loaded.
     */
    private boolean isCurrentFile(String fileUrl) {
        return (fileUrl != null) && (fileUrl.length() > 0) && fileUrl.equals(getCurrentFileUrl());
    }

    final class PlayClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Plays in the preferred mode.
            startPlayback(playbackMode);
            getActivityTitleForAnalytics();
        }
    }

    private PlayClickListener playClickListener = new PlayClickListener();

    final class PauseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            pausePlayback();
        }
    }

    private PauseClickListener pauseClickListener = new PauseClickListener();

    /**
     * Shows goto current track only when the service plays this playlist at another index; the
     * menu is invalidated only when visibility really changes.
     */
    private void updateGotoTrackMenu() {
        boolean currentTrackVisible;
        if (gotoCurrentTrackItem != null) {
            currentTrackVisible = gotoCurrentTrackItem.isVisible();
            boolean trackVisible = (audioService != null) && (trackIndex != -1) && (isPlaylistPlayingHere()) && !(isCurrentTrack());
            if (currentTrackVisible != trackVisible) {
                gotoCurrentTrackItem.setVisible(trackVisible);
                supportInvalidateOptionsMenu();
            }
        }
    }

    /*
     * Menu handling
     */

    private MenuItem gotoCurrentTrackItem;
    /**
     * Filled in onCreateOptionsMenu and null before it, which is why every visibility update
     * checks them first.
     */
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (gotoCurrentTrackItem != null) {
            if ((playlist != null) && (audioService != null)) {
                boolean playlistPlayingHere = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentTrack = playlist.getCurrentIndex();
                // Example: the service on track 3 while track 1 is shown makes the item visible; a
                // current index of -1 or equal to trackIndex hides it.
                gotoCurrentTrackItem.setVisible(playlistPlayingHere && (currentTrack != -1) && (currentTrack != trackIndex));
            } else {
                gotoCurrentTrackItem.setVisible(false);
            }
        }
        // With downloads off, no cache service or no playlist, download, cancel and delete are all
        // hidden.
        if (downloadEnabled && (audioCacheService != null) && (playlist != null)) {
            String fileUrl = getCurrentFileUrl();
            AudioItem currentItem = playlist.getItem(trackIndex);
            boolean visible = (currentItem != null) && currentItem.isRemote() && !audioCacheService.isCached(fileUrl);
            if (downloadItem != null) {
                downloadItem.setVisible(visible && isDownloadable(fileUrl));
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(visible && isQueuedOrDownloading(fileUrl));
            }
            if (deleteItem != null) {
                deleteItem.setVisible((currentItem != null) && audioCacheService.isCached(getCurrentFileUrl()));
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
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = true;
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);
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
        // The base class gets the inflated menu and the running result and returns the final
        // value.
        result = super.onCreateOptionsMenu(inflater, menu, result);
        return result;
    }

    private boolean isQueuedOrDownloading(String fileUrl) {
        // With no cache service nothing counts as queued.
        if (audioCacheService == null) {
            return false;
        }
        CacheItem.CacheState state = audioCacheService.getState(fileUrl);
        return (state == CacheItem.CacheState.QUEUED) || (state == CacheItem.CacheState.DOWNLOADING);
    }

    private boolean isDownloadable(String fileUrl) {
        if (audioCacheService == null) {
            return false;
        }
        CacheItem.CacheState state = audioCacheService.getState(fileUrl);
        // Any state other than these four, NONE included, counts as downloadable; an unbound cache
        // service yields false.
        return (state != CacheItem.CacheState.QUEUED) && (state != CacheItem.CacheState.DOWNLOADING) && (state != CacheItem.CacheState.DOWNLOADED) &&
                (state != CacheItem.CacheState.PLAYING);
    }

    private int getSeekPosition() {
        // Returns 0 when the layout has no seek bar.
        return getSeekBar() != null ? seekBar.getProgress() : 0;
    }

    private void updateMenuItems() {
        // Same rules as onPrepareOptionsMenu, but only items whose visibility actually changes are
        // touched, and the menu is invalidated once at the end if any did.
        boolean changed = false;
        if ((audioCacheService != null) && (playlist != null)) {
            boolean currentChanged;
            String fileUrl = getCurrentFileUrl();
            AudioItem currentItem = playlist.getItem(trackIndex);
            boolean visible = (currentItem != null) && currentItem.isRemote() && !audioCacheService.isCached(fileUrl);
            if (downloadItem != null) {
                boolean newVisible = visible && isDownloadable(fileUrl);
                currentChanged = downloadItem.isVisible();
                if (currentChanged != newVisible) {
                    downloadItem.setVisible(newVisible);
                    changed = true;
                }
            }
            if (cancelDownloadItem != null) {
                boolean newVisible = visible && isQueuedOrDownloading(fileUrl);
                currentChanged = cancelDownloadItem.isVisible();
                if (currentChanged != newVisible) {
                    cancelDownloadItem.setVisible(newVisible);
                    changed = true;
                }
            }
            if (deleteItem != null) {
                boolean newVisible = (currentItem != null) && audioCacheService.isCached(getCurrentFileUrl());
                currentChanged = deleteItem.isVisible();
                if (currentChanged != newVisible) {
                    deleteItem.setVisible(newVisible);
                    changed = true;
                }
            }
        } else {
            if ((downloadItem != null) && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                changed = true;
            }
            if ((cancelDownloadItem != null) && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                changed = true;
            }
            if ((deleteItem != null) && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                changed = true;
            }
        }
        if (changed) {
            supportInvalidateOptionsMenu();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int resourceId;
        Intent intent;
        switch (item.getItemId()) {
            case R.id.stop:
                // Same guard as the context menu Stop: only a service holding this playlist is
                // stopped.
                if (isPlaylistPlayingHere()) {
                    intent = new Intent("com.mivorio.dev22397.app142262.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                break;
            case R.id.rewind:
                // Like the context menu Rewind: the service seeks only when on this track, while
                // saved progress and the bar are always reset.
                if (isPlaylistPlayingHere()) {
                    if (isPlayingCurrentTrack()) {
                        audioService.seekTo(0);
                    }
                    if (audioCacheService != null) {
                        audioCacheService.setProgress(getCurrentFileUrl(), 0);
                    }
                    if (getSeekBar() != null) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                break;
            case R.id.goto_current_track:
                resourceId = R.string.no_current_track;
                if (playlist != null) {
                    // Jumps to the playlist's current index; -1 shows no_current_track, and a
                    // missing playlist shows error_no_playlist instead.
                    int newTrackIndex = playlist.getCurrentIndex();
                    if (newTrackIndex != -1) {
                        loadTrack(newTrackIndex);
                        break;
                    }
                } else {
                    resourceId = R.string.error_no_playlist;
                }
                Toast.makeText(this, resourceId, Toast.LENGTH_LONG).show();
                break;
            case R.id.share:
                String shareText = "";
                // Without a playlist or item the shared text uses the activity title only.
                String title = getTitle().toString();
                if (playlist != null) {
                    AudioItem currentItem = playlist.getItem(trackIndex);
                    if (currentItem != null) {
                        String trackTitle = currentItem.title;
                        String trackDate = currentItem.date;
                        String trackArtist = currentItem.artist;
                        String trackPublishedAt = currentItem.date;
                        boolean hasDate = (trackDate != null) && (trackDate.length() > 0);
                        boolean hasArtist = (trackArtist != null) && (trackArtist.length() > 0);
                        boolean hasPublishedAt = (trackPublishedAt != null) && (trackPublishedAt.length() > 0);
                        // Example: title T, date D and artist A give T (D, A, D formatted as a
                        // date) followed by a space and the URL; with only artist A it becomes T
                        // (A) plus the URL.
                        if (hasDate || hasArtist || hasPublishedAt) {
                            Date date;
                            trackTitle += " (";
                            if (hasDate) {
                                trackTitle += trackDate;
                                if (hasArtist) {
                                    trackTitle += ", " + trackArtist;
                                }
                                if (hasPublishedAt) {
                                    Date published = DateParser.parse(trackPublishedAt);
                                    if (published != null) {
                                        trackTitle += ", " + DateUtils.formatDateTime(this, published.getTime(),
                                                DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                    }
                                }
                            } else {
                                if (hasArtist) {
                                    trackTitle += trackArtist;
                                    if (hasPublishedAt) {
                                        Date published = DateParser.parse(trackPublishedAt);
                                        if (published != null) {
                                            trackTitle += ", " + DateUtils.formatDateTime(this, published.getTime(),
                                                    DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                        }
                                    }
                                }
                            }
                            if (hasPublishedAt && !hasDate && !hasArtist) {
                                date = DateParser.parse(trackPublishedAt);
                                if (date != null) {
                                    trackTitle += DateUtils.formatDateTime(this, date.getTime(),
                                            DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                }
                            }
                            trackTitle += ")";
                        }
                        trackTitle += " ";
                        // The episode URL always ends the shared text.
                        trackTitle += currentItem.uri;     // URL
                        shareText = trackTitle;
                        title = shareText;
                    }
                }
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The listening_to string wraps the composed text, which is sent as plain text
                // through the system share chooser.
                String listeningTo = getString(R.string.listening_to, title);
                intent.putExtra(Intent.EXTRA_TEXT, listeningTo);
                startActivity(intent);
                return true;
            case R.id.download:
                if (audioCacheService != null) {
                    // Same fallback as the context menu Download: a direct queue when bound,
                    // otherwise a DOWNLOAD intent with autoplay off.
                    audioCacheService.queueDownload(getCurrentFileUrl(), false);
                } else {
                    intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFileUrl());
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);
                    startService(intent);
                }
                break;
            case R.id.cancel_download:
                if (audioCacheService != null) {
                    audioCacheService.cancelDownload(getCurrentFileUrl());
                }
                break;
            case R.id.delete:
                if (audioCacheService != null) {
                    audioCacheService.deleteCache(getCurrentFileUrl());
                } else {
                    intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFileUrl());
                    startService(intent);
                }
                break;
            case R.id.preferences:
                // Opens PodcastPreferences; the chosen player type is read back in the next
                // onStart.
                intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Sending analytics
     */

    @Override
    protected String getActivityTitleForAnalytics() {
        // Both analytics values are fixed for this screen, whatever track is shown.
        return getString(R.string.Podcast_1607888350_ebc166d72f_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Podcast Episode";
    }

    /**
     * Lifecycle management
     */

    @Override
    public void onCreate(Bundle inState) {
        super.onCreate(inState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Podcast_1607888350_ebc166d72f_activity_title);
        ViewStub statusStub = findViewById(R.id.music_controls);
        if (statusStub != null) {
            // setInflatedId(NO_ID) lets the inflated controls keep the id from their own layout.
            statusStub.setLayoutResource(R.layout.episode_controls);
            statusStub.setInflatedId(ViewStub.NO_ID);
            View controlsView = statusStub.inflate();
            // A null inflation result hides the stub so no empty space is left.
            if (controlsView == null) {
                statusStub.setVisibility(View.GONE);
            }
        }
        if (playButton == null) {
            playButton = findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            // Both buttons and the container also open the context menu on a long press.
            registerForContextMenu(playButton);
        }
        if (pauseButton == null) {
            pauseButton = findViewById(R.id.pause);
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
        // Resolved once per instance from the podcast activity's class name, for titles built from
        // sourceId.
        if (sourceId == -1) {
            sourceId = AppHelper.getActivityIndex(
                    this, "com.mivorio.dev22397.app142262.Podcast_1607888350_ebc166d72f");
        }
        if (inState != null) {
            // The track saved under the Track key in onSaveInstanceState; it is reloaded at once
            // if a playlist already exists, otherwise in onStart.
            trackIndex = inState.getInt("Track");
            if (playlist != null && trackIndex != -1) {
                loadTrack(trackIndex);
            }
        }
        if ((playlist != null) && (trackIndex == -1)) {
            Intent intent = getIntent();
            if (intent != null) {
                int index = intent.getIntExtra("TRACK_INDEX", -1);
                // The playlist comes from the playlist manager, and the intent's TRACK_INDEX picks
                // the track to load.
                playlist = Podcast_1607888350_ebc166d72f_PlaylistManager.getCurrentPlaylist();
                loadTrack(index);
            }
        }
        findViewById(R.id.contentAdLayout);
        AdManager.loadAd();
        // Volume keys on this screen adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // -1 resolves the text color from the toolbar theme until onToolbarSwatchReady supplies
        // one.
        applyToolbarColor(-1);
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
    protected boolean isParentReachable() {
        // Delegates to the shared helper with the material key.
        return activityHelper.isReachable(
                this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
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

    @Override
    public void onBackPressed() {
        // The screen is finished before the base handles back.
        finish();
        super.onBackPressed();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saving is requested while audioCacheService is still set, before the unbinding below
        // clears it.
        AudioCacheService.requestSave(this, audioCacheService);
        // Unbinding also covers a bind still pending, so a connection requested just before
        // stopping is released.
        if (audioBound || audioBindPending) {
            unbindService(audioConnection);
            audioBound = false;
            audioBindPending = false;
            audioService = null;
        }
        if (cacheBound || cacheBindPending) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBindPending = false;
            audioCacheService = null;
        }
        if (audioReceiver != null) {
            broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (fileDownloaderReceiver != null) {
            broadcastManager.unregisterReceiver(fileDownloaderReceiver);
            fileDownloaderReceiver = null;
        }
        if (audioCacheReceiver != null) {
            broadcastManager.unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }
        stopStatusBlink();
        // Views cached in fields are dropped and looked up again lazily after the next onStart.
        statusText = null;
        seekBar = null;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (playlist == null) {
            // A playlist from an earlier start is kept; only a missing one is fetched from the
            // playlist manager.
            playlist = Podcast_1607888350_ebc166d72f_PlaylistManager.getCurrentPlaylist();
        }
        if (playlist != null) {
            int index;
            // A known track is reloaded to refresh the screen after a stop; otherwise the intent's
            // TRACK_INDEX is used, and -1 loads nothing.
            if (trackIndex != -1) {
                index = trackIndex;
                loadTrack(index);
            } else {
                Intent intent = getIntent();
                if (intent != null) {
                    index = intent.getIntExtra("TRACK_INDEX", -1);
                    if (index != -1) {
                        loadTrack(index);
                    }
                }
            }
        }
        // Settings may have changed while stopped, so the playback mode is read on each start.
        playbackMode = PodcastPreferences.getPlayerType(this);
        if (!audioBound && !audioBindPending) {
            audioBindPending = true;
            // The audio service is only bound here, with the START action and player type 2; it is
            // started with startService only when playback begins.
            Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.START", null, getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound && !cacheBindPending) {
            cacheBindPending = true;
            Intent intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            // The cache service is both started and bound so it outlives this binding, and
            // BIND_IMPORTANT raises its priority while bound.
            startService(intent);
            bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (cacheBound && (audioCacheService != null)) {
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.preload("Podcast_1607888350_ebc166d72f_cache.dat");
        }
        if (audioReceiver == null) {
            // Audio service broadcasts about state, text, position, track changes and errors, all
            // received through the local broadcast manager.
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142262.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, filter);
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
        if (audioCacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADING");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new AudioCacheServiceReceiver();
            if (audioCacheReceiver != null) {
                broadcastManager.registerReceiver(audioCacheReceiver, filter);
            }
        }
        // Runs with whatever services are bound now; the connection callbacks run it again once
        // binding completes.
        setupSeekBar();
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // Only the track index is saved; onCreate restores it under the same Track key.
        state.putInt("Track", trackIndex);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Re-fetches the playlist from the manager, keeping the old one if none is returned, then
        // loads the requested index if any.
        if (intent != null) {
            int index;
            setIntent(intent);
            Playlist newPlaylist = Podcast_1607888350_ebc166d72f_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                playlist = newPlaylist;
            }
            index = intent.getIntExtra("TRACK_INDEX", -1);
            if (index != -1) {
                loadTrack(index);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Receivers
     */

    public class AudioServiceReceiver extends BroadcastReceiver {
        /**
         * Applies audio service broadcasts to the shown track only: state changes update buttons,
         * blink and status, position updates move the bar and store progress, and track changes
         * follow the service to its new track.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            int playerType;
            if ("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.STATE");
                playerType = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 0);
                AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev22397.app142262.extra.CURRENT_ITEM");
                // A broadcast concerns this screen only for player type 2, when this playlist's
                // current index is the shown track and the broadcast item is the same as the
                // playlist's current item.
                boolean forThisTrack = (playerType == 2) && (playlist != null) && (currentItem != null)
                        && (playlist.getCurrentIndex() == trackIndex) && currentItem.isSameAs(playlist.getCurrentItem());
                if (forThisTrack) {
                    // Enum valueOf throws if the extra names no PlaybackState constant or is null.
                    AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                    updatePlayPauseButtons(state == AudioService.PlaybackState.Playing);
                    CacheItem.CacheState cacheState;
                    if (state == AudioService.PlaybackState.Playing) {
                        setupSeekBar();
                        stopStatusBlink();
                        cacheState = getCacheStatusOrDefault(getCurrentFileUrl(), CacheItem.CacheState.PLAYING);
                        setStatusText(cacheState);
                        updateGotoTrackMenu();
                    } else if (state == AudioService.PlaybackState.Paused) {
                        startStatusBlink();
                        cacheState = CacheItem.CacheState.PAUSED;
                        setStatusText(cacheState);
                    } else if (state == AudioService.PlaybackState.Stopped) {
                        resetProgress();
                        stopStatusBlink();
                        cacheState = getCacheStatusOrDefault(getCurrentFileUrl(), CacheItem.CacheState.STOPPED);
                        setStatusText(cacheState);
                    } else if (state == AudioService.PlaybackState.Preparing) {
                        stopStatusBlink();
                        if (playlist != null) {
                            AudioItem item = playlist.getItem(trackIndex);
                            if (item != null) {
                                if (item.isRemote() && ((audioCacheService == null) || !audioCacheService.isCached(
                                        item.uri))) {
                                    setStatusMessage(getString(R.string.buffering));
                                }
                            }
                        }
                    }
                } else {
                    // Any state for another track or player clears the bar, shows the play button
                    // and stops the blink.
                    resetProgress();
                    updatePlayPauseButtons(false);
                    stopStatusBlink();
                }
            } else if ("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED".equals(action)) {
                String fileUrl = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILE");
                // Position updates for other files are ignored; for this one both the bar and the
                // saved progress are updated.
                if (isCurrentFile(fileUrl)) {
                    int seek = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.SEEK_POSITION", 0);
                    if (getSeekBar() != null) {
                        seekBar.setProgress(seek);
                        String currentTime = TimeFormatter.format(seek);
                        setCurrentTime(currentTime);
                    }
                    if (audioCacheService != null) {
                        audioCacheService.setProgress(fileUrl, seek);
                    }
                }
            } else if ("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

            } else if ("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED".equals(action)) {
                int newTrackIndex = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", -1);
                // Follows the service to its new track only when it plays this playlist and the
                // index really differs.
                if ((newTrackIndex != trackIndex) && isPlaylistPlayingHere()) {
                    loadTrack(newTrackIndex);
                }
            } else if ("com.mivorio.dev22397.app142262.broadcast.ERROR".equals(action)) {
                // Errors are shown only while the audio service is bound.
                if (audioService != null) {
                    setStatusText(CacheItem.CacheState.ERROR);
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        /**
         * Applies cache broadcasts to the shown episode, keyed by URL: menu refresh, status
         * labels, a delayed restore after deletion, and the final DOWNLOADED state.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILENAME");
                if (filename != null) {
                    // Only loads of the two files preloaded in onServiceConnected refresh the
                    // menus.
                    if (filename.equals("audio_cache.dat") || filename.equals("Podcast_1607888350_ebc166d72f_cache.dat")) {
                        updateMenuItems();
                    }
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                String fileUrl = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if ((fileUrl != null) && (fileUrl.length() > 0)) {
                    if (fileUrl.equals(getCurrentFileUrl())) {
                        updateMenuItems();
                    }
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED".equals(action)
                    || "com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String fileUrl = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if ((fileUrl != null) && (fileUrl.length() > 0)) {
                    if (fileUrl.equals(getCurrentFileUrl())) {
                        hideDownloadProgress();
                        updateMenuItems();
                        setStatusText(CacheItem.CacheState.DOWNLOADED);
                        if ((audioCacheService != null) && (playlist != null)) {
                            // -1 marks that the audio service is not on this track. In that case
                            // only the DOWNLOADED state is stored, and no playback position.
                            int position = -1;
                            // The playback position is kept alongside DOWNLOADED only while the
                            // service plays or pauses this track.
                            if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
                                position = audioService.getPosition();
                            }
                            if (position != -1) {
                                audioCacheService.setProgressAndState(fileUrl, position, CacheItem.CacheState.DOWNLOADED);
                            } else {
                                audioCacheService.setState(fileUrl, CacheItem.CacheState.DOWNLOADED);
                            }
                        }
                    }
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED".equals(action)) {
                String fileUrl = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if ((fileUrl != null) && (fileUrl.length() > 0)) {
                    if (fileUrl.equals(getCurrentFileUrl())) {
                        setStatusMessage(context.getString(R.string.status_deleted));
                        // A deleted message shows first, then the status is restored from the
                        // service or cache state.
                        if (handler != null) {
                            Runnable r = new Runnable() {
                                @Override
                                public void run() {
                                    if (audioService != null) {
                                        if (audioService.isPlaying()) {
                                            setStatusText(CacheItem.CacheState.PLAYING);
                                        } else if (audioService.isPaused()) {
                                            setStatusText(CacheItem.CacheState.PAUSED);
                                        } else if (audioCacheService != null) {
                                            setStatusText(
                                                    audioCacheService.getState(getCurrentFileUrl()));
                                        }
                                    } else if (audioCacheService != null) {
                                        setStatusText(
                                                audioCacheService.getState(getCurrentFileUrl()));
                                    }
                                    updateMenuItems();
                                }
                            };
                            // The restore runs 4500 ms later, so the deleted message stays visible
                            // for 4.5 seconds.
                            handler.postDelayed(r, 4500);
                        }
                        Toast.makeText(Podcast_1607888350_ebc166d72f_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                    }
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED".equals(action)) {
                String fileUrl = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if ((fileUrl != null) && (fileUrl.length() > 0)) {
                    if (fileUrl.equals(getCurrentFileUrl())) {
                        setStatusText(CacheItem.CacheState.CANCELLED);
                        updateMenuItems();
                    }
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR".equals(action)) {
                String fileUrl = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if ((fileUrl != null) && (fileUrl.length() > 0)) {
                    if (fileUrl.equals(getCurrentFileUrl())) {
                        String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
                        if ((errorMessage != null) && (errorMessage.length() > 0)) {
                            errorMessage = context.getString(R.string.error_message, errorMessage);
                            setStatusMessage(errorMessage);
                        } else {
                            setStatusText(CacheItem.CacheState.ERROR);
                        }
                        updateMenuItems();
                    }
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                String fileUrl = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILE");
                if ((fileUrl != null) && (fileUrl.length() > 0)) {
                    if (fileUrl.equals(getCurrentFileUrl())) {
                        String stateName = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.STATUS");
                        if (stateName != null) {
                            // Enum valueOf throws if the STATUS extra names no CacheState
                            // constant.
                            CacheItem.CacheState cacheState = CacheItem.CacheState.valueOf(stateName);
                            setStatusText(cacheState);
                            updateMenuItems();
                        }
                    }
                }
            }
        }
    }

    public class FileDownloaderReceiver extends BroadcastReceiver {
        /**
         * Shows byte-level download progress for the shown episode and clears the bar on cancel or
         * error.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app142262.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String fileUrl = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if ((fileUrl != null) && (fileUrl.length() > 0)) {
                    if (fileUrl.equals(getCurrentFileUrl())) {
                        long progressBytes = intent.getLongExtra("com.mivorio.dev22397.app142262.extra.PROGRESS_BYTES", 0);
                        long totalBytes = intent.getLongExtra("com.mivorio.dev22397.app142262.extra.TOTAL_BYTES", 0);
                        if (totalBytes > 0) {
                            // With a known total the text shows both sizes, and the bar is scaled
                            // by toProgressValue applied to progress and total alike.
                            String status = TimeFormatter.formatProgress(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize));
                            setStatusMessage(status);
                            int progress = TimeFormatter.toProgressValue(progressBytes);
                            int max = TimeFormatter.toProgressValue(totalBytes);
                            if (downloadProgressBar == null) {
                                downloadProgressBar = findViewById(R.id.download_progress);
                            }
                            if (downloadProgressBar != null) {
                                downloadProgressBar.setMax(max);
                                downloadProgressBar.setProgress(progress);
                                // The bar hides itself once progress reaches max, e.g. after the
                                // last chunk.
                                downloadProgressBar.setVisibility((progress < max) ? View.VISIBLE : View.GONE);
                            }
                        } else {
                            // An unknown total of 0 or less shows only the bytes received, and the
                            // bar is left as it is.
                            String status = TimeFormatter.formatProgress(context, progressBytes, context.getString(R.string.downloading_x_bytesize));
                            setStatusMessage(status);
                        }
                        updateMenuItems();
                    }
                }
            } else if ("com.mivorio.dev22397.app142262.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fileUrl = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if ((fileUrl != null) && (fileUrl.length() > 0)) {
                    if (fileUrl.equals(getCurrentFileUrl())) {
                        setStatusText(CacheItem.CacheState.CANCELLED);
                        hideDownloadProgress();
                        updateMenuItems();
                    }
                }
            } else if ("com.mivorio.dev22397.app142262.FileDownloader.broadcast.ERROR".equals(action)) {
                String fileUrl = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if ((fileUrl != null) && (fileUrl.length() > 0)) {
                    if (fileUrl.equals(getCurrentFileUrl())) {
                        String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
                        if ((errorMessage != null) && (errorMessage.length() > 0)) {
                            errorMessage = context.getString(R.string.error_message, errorMessage);
                            setStatusMessage(errorMessage);
                        } else {
                            setStatusText(CacheItem.CacheState.ERROR);
                        }
                        // The bar is hidden on error whether or not a message came with it, then
                        // menus are refreshed.
                        hideDownloadProgress();
                        updateMenuItems();
                    }
                }
            }
        }
    }

}
