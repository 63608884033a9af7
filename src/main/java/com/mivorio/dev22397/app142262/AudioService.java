package com.mivorio.dev22397.app142262;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;

/**
 * Plays the current item of a podcast Playlist with a MediaPlayer: a bundled asset, a local file,
 * a downloaded copy from the audio cache, or the remote URL itself. Screens bind to it (through a
 * ServiceBinder) to read its state and start it with the play, pause, stop, next and previous
 * actions; it tells them what happens through local broadcasts and shows a notification while it
 * has a track.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /** What the player is doing; the names travel as the STATE extra. */
    public enum PlaybackState {
        Preparing(R.string.audio_state_preparing),
        Playing(R.string.audio_state_playing),
        Paused(R.string.audio_state_paused),
        Stopped(R.string.audio_state_stopped);

        private final int labelId;

        PlaybackState(int labelId) {
            this.labelId = labelId;
        }

        public String getLabel(Context context) {
            return context.getString(labelId);
        }
    }

    private static final String ACTION_PLAY = "com.mivorio.dev22397.app142262.audio.action.PLAY";
    private static final String ACTION_PAUSE = "com.mivorio.dev22397.app142262.audio.action.PAUSE";
    private static final String ACTION_STOP = "com.mivorio.dev22397.app142262.audio.action.STOP";
    private static final String ACTION_NEXT = "com.mivorio.dev22397.app142262.audio.action.NEXT";
    private static final String ACTION_PREVIOUS = "com.mivorio.dev22397.app142262.audio.action.PREVIOUS";
    private static final String ACTION_PAUSE_IF_PLAYING = "com.mivorio.dev22397.app142262.audio.action.PAUSE_IF_PLAYING";
    private static final String ACTION_PLAY_IF_PAUSED = "com.mivorio.dev22397.app142262.audio.action.PLAY_IF_PAUSED";

    private static final String BROADCAST_STATE_CHANGED = "com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED";
    private static final String BROADCAST_TRACK_CHANGED = "com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED";
    private static final String BROADCAST_POSITION_CHANGED = "com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED";
    private static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED";
    private static final String BROADCAST_ERROR = "com.mivorio.dev22397.app142262.broadcast.ERROR";

    private static final String EXTRA_TRACK_INDEX = "com.mivorio.dev22397.app142262.extra.TRACK_INDEX";
    private static final String EXTRA_SEEK_TO = "com.mivorio.dev22397.app142262.extra.SEEK_TO";
    private static final String EXTRA_PLAYER_TYPE = "com.mivorio.dev22397.app142262.extra.PLAYER_TYPE";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev22397.app142262.extra.PLAYLIST_ID";
    private static final String EXTRA_PLAYLIST_LOAD_INTENT = "com.mivorio.dev22397.app142262.extra.PLAYLIST_LOAD_INTENT";
    private static final String EXTRA_AUDIO_ITEM = "com.mivorio.dev22397.app142262.extra.AUDIO_ITEM";
    private static final String EXTRA_STATE = "com.mivorio.dev22397.app142262.extra.STATE";
    private static final String EXTRA_CURRENT_ITEM = "com.mivorio.dev22397.app142262.extra.CURRENT_ITEM";
    private static final String EXTRA_FILE = "com.mivorio.dev22397.app142262.extra.FILE";
    private static final String EXTRA_SEEK_POSITION = "com.mivorio.dev22397.app142262.extra.SEEK_POSITION";
    private static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE";

    private static final String CACHE_FILE = "audio_cache.dat";
    private static final String NOTIFICATION_CHANNEL_ID = "audio_player";
    private static final int NOTIFICATION_ID = 1;
    private static final long POSITION_INTERVAL_MS = 1000L;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** The running service, for the playlist managers' static calls; null when there is none. */
    private static AudioService instance;

    /** Set by the screens (2 for podcast screens) and sent back with every STATE_CHANGED. */
    public int playerType;
    /** Index in the playlist of the track the player is on. */
    public int currentIndex = -1;
    public PlaybackState state = PlaybackState.Stopped;

    private final ServiceBinder<AudioService> binder = new ServiceBinder<AudioService>(this);
    private LocalBroadcastManager broadcastManager;
    private NotificationManager notificationManager;

    private Playlist playlist;
    private MediaPlayer player;
    /** The item loaded into the player. */
    private AudioItem loadedItem;
    private boolean prepared;
    private boolean streaming;
    private int seekOnPrepared;
    private boolean active;

    // A PLAY for a playlist the service doesn't hold waits here until the manager has loaded it.
    private String pendingPlaylistId;
    private int pendingIndex;
    private int pendingSeek;

    private final Runnable positionUpdater = new Runnable() {
        @Override
        public void run() {
            if (active && isPlaying()) {
                broadcastPosition(getPosition());
                mainHandler.postDelayed(this, POSITION_INTERVAL_MS);
            }
        }
    };

    /** Called by a playlist manager (on its worker thread) after it loaded a saved playlist. */
    public static void onPlaylistLoaded(final Playlist loaded) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (instance != null && loaded != null && loaded.id != null && loaded.id.equals(instance.pendingPlaylistId)) {
                    instance.pendingPlaylistId = null;
                    instance.setPlaylist(loaded);
                    instance.playTrack(instance.pendingIndex, instance.pendingSeek);
                }
            }
        });
    }

    /**
     * Called by a playlist manager with the playlist it had to expand again: a saved copy to play
     * won't come, so a PLAY waiting for it is dropped.
     */
    public static void onPlaylistExpanded(final Playlist expanded) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (instance != null && expanded != null && expanded.id != null && expanded.id.equals(instance.pendingPlaylistId)) {
                    instance.pendingPlaylistId = null;
                    instance.stopIfIdle(-1);
                }
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
        broadcastManager = LocalBroadcastManager.getInstance(this);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);
            channel.setShowBadge(false);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // No screen is left to show the position.
        active = false;
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String action = (intent != null) ? intent.getAction() : null;

        if (ACTION_PLAY.equals(action)) {
            play(intent);
        } else if (ACTION_PAUSE.equals(action)) {
            pause();
        } else if (ACTION_STOP.equals(action)) {
            stopPlayback();
        } else if (ACTION_NEXT.equals(action)) {
            if (playlist != null && playlist.advance(Playlist.AdvanceMode.MANUAL)) {
                startTrack(0);
            }
        } else if (ACTION_PREVIOUS.equals(action)) {
            if (playlist != null && playlist.previous()) {
                startTrack(0);
            }
        } else if (ACTION_PAUSE_IF_PLAYING.equals(action)) {
            if (isPlaying()) {
                pause();
            }
        } else if (ACTION_PLAY_IF_PAUSED.equals(action)) {
            final AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);

            if (isPaused() && item != null && item.isSameAs(loadedItem)) {
                resume();
            }
        }

        stopIfIdle(startId);

        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        mainHandler.removeCallbacks(positionUpdater);
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    //----------------------------------------------------------------------------
    // What the screens read and set

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /** The playlist's current item, or AudioItem.empty() when there is none. */
    public AudioItem getCurrentItem() {
        final AudioItem item = (playlist != null) ? playlist.getCurrentItem() : null;

        return (item != null) ? item : AudioItem.empty();
    }

    public boolean hasTrack() {
        return playlist != null && playlist.getCurrentItem() != null;
    }

    public PlaybackState getState() {
        return state;
    }

    public boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    public boolean isStopped() {
        return state == PlaybackState.Stopped;
    }

    /** True once the track is ready: while it plays or is paused. */
    public boolean isPrepared() {
        return player != null && prepared;
    }

    /** True while the track comes from its remote URL. */
    public boolean isStreaming() {
        return state != PlaybackState.Stopped && streaming;
    }

    /** True while the track comes from a file on the device: an asset, a local or a cached file. */
    public boolean isPlayingLocal() {
        return state != PlaybackState.Stopped && loadedItem != null && !streaming;
    }

    /** Position in milliseconds, -1 when no track is ready. */
    public int getPosition() {
        return isPrepared() ? player.getCurrentPosition() : -1;
    }

    /** Length in milliseconds, 0 when no track is ready. */
    public int getDuration() {
        return isPrepared() ? player.getDuration() : 0;
    }

    /** Moves within the ready track; a track still being prepared starts there. */
    public void seekTo(int position) {
        if (isPrepared()) {
            player.seekTo(position);
            broadcastPosition(position);
        } else if (state == PlaybackState.Preparing) {
            seekOnPrepared = position;
        }
    }

    public int getPlayerType() {
        return playerType;
    }

    /**
     * A screen showing this service's playlist is attached; while it is, the position is broadcast
     * every second during playback.
     */
    public void setActive(boolean active) {
        this.active = active;
        mainHandler.removeCallbacks(positionUpdater);
        if (active && isPlaying()) {
            mainHandler.postDelayed(positionUpdater, POSITION_INTERVAL_MS);
        }
    }

    public void setRepeatMode(Playlist.RepeatMode repeatMode) {
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
    }

    public Playlist.ShuffleMode getShuffleMode() {
        return (playlist != null) ? playlist.shuffleMode : Playlist.ShuffleMode.SEQUENTIAL;
    }

    /** The title of the track the player is on, or the no_track text. */
    public String getNowPlayingText() {
        if (loadedItem != null && state != PlaybackState.Stopped) {
            return (loadedItem.title != null && loadedItem.title.length() > 0) ? loadedItem.title : loadedItem.uri;
        }
        return getString(R.string.no_track);
    }

    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }

    public String getPreviousAction() {
        return ACTION_PREVIOUS;
    }

    //----------------------------------------------------------------------------
    // Playback

    private void play(Intent intent) {
        playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);

        final int index = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
        final int seek = intent.getIntExtra(EXTRA_SEEK_TO, 0);
        final String playlistId = intent.getStringExtra(EXTRA_PLAYLIST_ID);

        // A request from a pending intent may come when the service has another playlist or none;
        // the manager loads it and onPlaylistLoaded plays the track.
        if (playlistId != null && (playlist == null || !playlistId.equals(playlist.id))) {
            final PendingIntent loadIntent = intent.getParcelableExtra(EXTRA_PLAYLIST_LOAD_INTENT);

            if (loadIntent != null) {
                pendingPlaylistId = playlistId;
                pendingIndex = index;
                pendingSeek = seek;
                try {
                    loadIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    pendingPlaylistId = null;
                }
            }
            return;
        }

        playTrack(index, seek);
    }

    /** Plays the track at index (-1: the current one); the track already loaded resumes. */
    private void playTrack(int index, int seek) {
        if (playlist == null) {
            return;
        }
        if (index < 0) {
            index = playlist.getCurrentIndex();
        }
        if (!playlist.isValidIndex(index)) {
            return;
        }

        playlist.setCurrentIndex(index);

        if (state != PlaybackState.Stopped && playlist.getItem(index).isSameAs(loadedItem)) {
            currentIndex = index;
            if (state == PlaybackState.Paused) {
                if (seek > 0) {
                    player.seekTo(seek);
                }
                resume();
            }
            return;
        }

        startTrack(seek);
    }

    /** Loads the playlist's current item into a new player, which starts when prepared. */
    private void startTrack(int seek) {
        releasePlayer();

        final AudioItem item = playlist.getCurrentItem();
        if (item == null) {
            return;
        }

        loadedItem = item;
        currentIndex = playlist.getCurrentIndex();
        seekOnPrepared = seek;
        streaming = false;

        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);

        try {
            if (item.isAsset()) {
                final String folder = playlist.folder;
                final String path = (folder != null && folder.length() > 0) ? folder + "/" + item.uri : item.uri;
                final AssetFileDescriptor afd = getAssets().openFd(path);

                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            } else {
                final String cachedFile = item.isDownloadable() ? getCachedFile(item.uri) : null;

                streaming = item.isRemote() && cachedFile == null;
                player.setDataSource(cachedFile != null ? cachedFile : item.uri);
            }

            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            failed();
            return;
        }

        broadcastTrackChanged();
        setState(PlaybackState.Preparing);
        broadcastManager.sendBroadcast(newBroadcast(BROADCAST_NOW_PLAYING_TEXT_CHANGED));
    }

    /**
     * The downloaded copy of a remote episode, or null. The screens keep their downloads in the
     * audio cache's "audio_cache.dat" map, which outlives the cache service.
     */
    static String getCachedFile(String uri) {
        final AudioCacheMap cacheMap = AudioCacheService.getCacheMap(CACHE_FILE);

        if (cacheMap != null && cacheMap.isCached(uri)) {
            final String path = cacheMap.getFilePath(uri);

            if (new File(path).exists()) {
                return path;
            }
        }
        return null;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (seekOnPrepared > 0) {
            mp.seekTo(seekOnPrepared);
        }
        seekOnPrepared = 0;
        resume();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The playlist decides by its repeat and shuffle modes; at the end of the list it stops.
        if (playlist != null && playlist.advance(Playlist.AdvanceMode.AUTOMATIC)) {
            startTrack(0);
        } else {
            stopPlayback();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        failed();
        return true;
    }

    private void failed() {
        final String name = (loadedItem != null) ? loadedItem.uri : "";
        final Intent intent = newBroadcast(BROADCAST_ERROR);

        intent.putExtra(EXTRA_ERROR_MESSAGE, getString(R.string.audio_unable_to_play, name));
        broadcastManager.sendBroadcast(intent);

        stopPlayback();
    }

    private void resume() {
        if (isPrepared()) {
            player.start();
            setState(PlaybackState.Playing);
            setActive(active);
        }
    }

    private void pause() {
        if (isPlaying()) {
            player.pause();
            setState(PlaybackState.Paused);
        }
    }

    private void stopPlayback() {
        releasePlayer();
        if (state != PlaybackState.Stopped) {
            setState(PlaybackState.Stopped);
        }
        stopSelf();
    }

    private void stopIfIdle(int startId) {
        if (state == PlaybackState.Stopped && pendingPlaylistId == null) {
            if (startId < 0) {
                stopSelf();
            } else {
                stopSelf(startId);
            }
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        mainHandler.removeCallbacks(positionUpdater);
    }

    private void setState(PlaybackState newState) {
        state = newState;
        // The screens read the state of the service's playlist too.
        if (playlist != null) {
            playlist.state = newState;
        }

        final Intent intent = newBroadcast(BROADCAST_STATE_CHANGED);
        intent.putExtra(EXTRA_STATE, newState.name());
        intent.putExtra(EXTRA_PLAYER_TYPE, playerType);
        intent.putExtra(EXTRA_CURRENT_ITEM, (loadedItem != null) ? loadedItem : AudioItem.empty());
        broadcastManager.sendBroadcast(intent);

        updateNotification();
    }

    //----------------------------------------------------------------------------
    // Broadcasts and notification

    private static Intent newBroadcast(String action) {
        final Intent intent = new Intent(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    private void broadcastTrackChanged() {
        final Intent intent = newBroadcast(BROADCAST_TRACK_CHANGED);
        intent.putExtra(EXTRA_TRACK_INDEX, currentIndex);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPosition(int position) {
        final Intent intent = newBroadcast(BROADCAST_POSITION_CHANGED);
        intent.putExtra(EXTRA_FILE, (loadedItem != null) ? loadedItem.uri : "");
        intent.putExtra(EXTRA_SEEK_POSITION, position);
        broadcastManager.sendBroadcast(intent);
    }

    private PendingIntent actionIntent(String action) {
        final int flags = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? PendingIntent.FLAG_IMMUTABLE : 0;

        return PendingIntent.getService(this, action.hashCode(), new Intent(action, null, this, AudioService.class), flags);
    }

    /** Shows the track and its state with the player buttons; removed once stopped. */
    private void updateNotification() {
        if (state == PlaybackState.Stopped) {
            stopForeground(true);
            return;
        }

        final boolean playing = (state != PlaybackState.Paused);
        final Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(playing ? android.R.drawable.ic_media_play : android.R.drawable.ic_media_pause)
                .setContentTitle(getNowPlayingText())
                .setContentText(state.getLabel(this))
                .setOnlyAlertOnce(true)
                .setShowWhen(false)
                .addAction(android.R.drawable.ic_media_previous, getString(R.string.audio_action_previous), actionIntent(ACTION_PREVIOUS))
                .addAction(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
                        getString(playing ? R.string.audio_action_pause : R.string.audio_action_play),
                        actionIntent(playing ? ACTION_PAUSE : ACTION_PLAY))
                .addAction(android.R.drawable.ic_media_next, getString(R.string.audio_action_next), actionIntent(ACTION_NEXT))
                .addAction(android.R.drawable.ic_menu_close_clear_cancel, getString(R.string.audio_action_stop), actionIntent(ACTION_STOP))
                .build();

        if (playing) {
            startForeground(NOTIFICATION_ID, notification);
        } else {
            // A paused player may be swiped away with its notification.
            stopForeground(false);
            notificationManager.notify(NOTIFICATION_ID, notification);
        }
    }
}
