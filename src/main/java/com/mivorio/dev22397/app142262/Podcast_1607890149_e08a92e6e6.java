/*
 * Runs a podcast episode list screen. It shows a Playlist in a RecyclerView through
 * EpisodeAdapter, and it drives playback, downloads and ringtone setting by sending intents to
 * AudioService, AudioCacheService, SetRingtoneService and the playlist manager service. The
 * playlist is built directly from four resource arrays in onCreate, or, when Playlist.isExpandable
 * reports those arrays as expandable, it is loaded or expanded by the manager. In that case the
 * result comes back as a local broadcast that replaces the playlist field and hands it to the
 * audio service. onStart binds both services and registers four local receivers, and onStop undoes
 * those steps. The playlist, audioService and audioCacheService fields are shared by the
 * receivers, the service connections, the menus and the background CacheSyncTask, which checks
 * cache records against the files on disk and against what the audio service is playing.
 */
package com.mivorio.dev22397.app142262;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * Acts as the click listener for its own player buttons and as the item-click and context-menu
 * listener of EpisodeAdapter. refreshTrackList passes this activity for all three roles when it
 * creates the adapter, so changing one of these interfaces also affects that constructor call.
 */
public class Podcast_1607890149_e08a92e6e6 extends MivorioActivity implements View.OnClickListener,
        EpisodeAdapter.ItemClickListener, EpisodeAdapter.ContextMenuListener {
    /**
     * Static, so one helper is shared by every instance of this screen. It is only asked, in
     * isParentReachable, whether the "material" parent can be reached.
     */
    private static ActivityHelper activityHelper = new ActivityHelper();

    /**
     * The layout chosen here must contain R.id.recycler, which onCreate casts and uses without a
     * null check. It may also contain R.id.track_title and R.id.time_current, which setStatusText
     * and updateTimeText look up lazily and skip when missing.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return activityHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * A color of -1 means no swatch was found, so the last stored color is kept. The text color
     * argument is not used here.
     */
    @Override
    protected void onToolbarSwatchReady(int color, int textColor) {
        if (color != -1) {
            toolbarSwatch = color;
        }
    }

    private int toolbarSwatch;
    /**
     * -1 marks the index as not yet resolved. onCreate asks AppHelper for it once per instance,
     * and the share actions pass it to AppHelper.getActivityTitle for their fallback text.
     */
    int activityIndex = -1;

    /**
     * The empty override replaces the inherited behaviour, so nothing runs here when the user
     * leaves the screen through Home or a similar action.
     */
    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Podcast_1607890149_e08a92e6e6_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Podcast";
    }

    /**
     * Wraps the play intent for AudioService in a service PendingIntent. With flags 0, Android
     * treats PendingIntents as the same one when their intents differ only in extras and their
     * request codes match. Callers therefore pass a fresh RequestCodes.next() value to keep each
     * track's intent distinct.
     */
    static PendingIntent buildPlayPendingIntent(Context context, Playlist playlist,
                                                int trackIndex, String title, int requestCode) {
        Intent intent = buildPlayIntent(context, playlist, trackIndex, title);
        return PendingIntent.getService(context, requestCode, intent, 0);
    }

    /**
     * Builds the explicit PLAY intent for AudioService. It always carries the track index, this
     * screen's player type and the playlist manager key prefix. It adds the playlist id only when
     * a playlist exists and the title only when the title is non-empty, and it attaches a second
     * PendingIntent that asks the manager to LOAD PLAYLIST_FILENAME.
     */
    private static Intent buildPlayIntent(Context context, Playlist playlist, int trackIndex,
                                          String title) {
        Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, context,
                AudioService.class);
        intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
        intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", PODCAST_PLAYER_TYPE);
        if (playlist != null) {
            intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_ID", playlist.id);
        }
        intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_MANAGER_PREFIX",
                Podcast_1607890149_e08a92e6e6_PlaylistManager.getKeyPrefix());
        if (title != null && !title.isEmpty()) {
            intent.putExtra("com.mivorio.dev22397.app142262.extra.TITLE", title);
        }
        // The nested load PendingIntent draws its own request code from RequestCodes.next() rather
        // than reusing the one the caller passed in.
        Intent loadIntent = Podcast_1607890149_e08a92e6e6_PlaylistManager.createLoadIntent(context,
                PLAYLIST_FILENAME);
        PendingIntent pendingIntent = PendingIntent.getService(context,
                RequestCodes.next(), loadIntent, 0);
        intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_LOAD_INTENT", pendingIntent);
        return intent;
    }

    /**
     * Answers whether a cache record's file exists, and is called from CacheSyncTask on a
     * background thread. It returns false when the cache service is unbound or the file name is
     * null or empty. Otherwise it lets the service turn the stored file name into a full path
     * before checking the file system.
     */
    private static boolean isCacheFileOnDisk(Podcast_1607890149_e08a92e6e6 activity, String filePath) {
        AudioCacheService cacheService = activity.audioCacheService;
        if (cacheService == null) {
            return false;
        }
        if (filePath == null || filePath.length() == 0) {
            return false;
        }
        String path = cacheService.getFilePath(filePath);
        return new File(path).exists();
    }

    /**
     * Static and true from the start. onCreateContextMenu adds the download and download-and-play
     * entries only while it is set.
     */
    private static boolean showDownloadOptions = true;

    /**
     * Set by audioConnection when it connects and cleared in onDestroy. Nearly every method tests
     * it for null before sending commands to the service.
     */
    private AudioService audioService;
    private LocalBroadcastManager localBroadcastManager;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Set by cacheConnection and set back to null in onStop after unbinding. The adapter also
     * reads the service through setCacheSnapshot, which onStop and onServiceDisconnected reset to
     * null.
     */
    private AudioCacheService audioCacheService;
    private AudioCacheServiceReceiver cacheServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;

    /**
     * cacheBindRequested is set as soon as bindService is called, and cacheBound only once the
     * connection reports in. onStart checks both so a second bind is not issued while the first is
     * pending. onStop unbinds when either flag is set and then clears both.
     */
    private boolean cacheBound;
    private boolean cacheBindRequested;

    /**
     * Registered in onStart for the RINGTONE_SET and ERROR actions of SetRingtoneService and
     * unregistered in onStop.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.mivorio.dev22397.app142262.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.mivorio.dev22397.app142262.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Holds the most recent sync task so onStop can cancel it. startCacheSync overwrites the field
     * on each call, so only the latest run can be cancelled through it.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Raw AsyncTask whose doInBackground returns a Boolean telling onPostExecute whether to
     * redraw. startCacheSync creates a new instance for each run because an AsyncTask can be
     * executed only once.
     */
    final class CacheSyncTask extends AsyncTask {
        public CacheSyncTask() {
        }

        /**
         * Brings the cache records of this playlist in line with the files on disk and, when the
         * audio service is bound, with what it is playing. It returns a Boolean that tells
         * onPostExecute whether the list must be redrawn. It runs on a background thread, on the
         * playlist and cache service the activity held when it started.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            // Read once, since a playlist load or onStop may replace or clear the fields meanwhile.
            final Playlist playlist = Podcast_1607890149_e08a92e6e6.this.playlist;
            final AudioCacheService audioCacheService = Podcast_1607890149_e08a92e6e6.this.audioCacheService;
            // Nothing can be compared without both a playlist and a bound cache service, so the
            // task reports no change and the list is not redrawn.
            if (playlist == null || audioCacheService == null) {
                if (playlist != null) {
                    AudioCacheService cache = audioCacheService;
                }
                return false;
            }
            // Both flags come from the same storage check. When external storage is not available,
            // every pinned record is unpinned, every unpinned DOWNLOADED record falls back to
            // NONE, and QUEUED items are not queued again.
            boolean cacheEnabled = StorageUtils.isExternalStorageAvailable();
            boolean autoDownload = StorageUtils.isExternalStorageAvailable();
            // With no audio service bound, only the pin and download checks run. Playback states
            // such as PLAYING or STREAMING are left untouched because there is no service state to
            // compare them with.
            if (audioService == null) {
                boolean changed = false;
                // Checking isCancelled on each item lets onStop's cancel(true) end the loop early.
                // After cancellation AsyncTask calls onCancelled instead of onPostExecute, so a
                // partial result never triggers a redraw.
                for (int i = 0, count = playlist.size(); i < count; i++) {
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem item = playlist.getItem(i);
                    if (item == null) {
                        continue;
                    }
                    String key = item.uri;
                    // Items the cache service has no record for are skipped, so in this loop only
                    // existing records are corrected.
                    if (audioCacheService.containsItem(key)) {
                        CacheItem cacheItem = audioCacheService.getCacheItem(key);
                        // A pinned record stays pinned only when caching is possible and its file
                        // is on disk; in that case the item is skipped without marking a change.
                        // Otherwise it is unpinned. Example: a pinned episode whose file no longer
                        // exists is unpinned and counts as a change.
                        if (cacheItem.pinned) {
                            boolean pinned = cacheEnabled
                                    && isCacheFileOnDisk(Podcast_1607890149_e08a92e6e6.this,
                                    cacheItem.fileName);
                            if (pinned) {
                                continue;
                            }
                            audioCacheService.setPinned(key, false);
                        } else {
                            // An unpinned record is only touched when it is DOWNLOADED. Records in
                            // any other state, such as QUEUED or DOWNLOADING, pass through this
                            // loop unchanged.
                            if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                continue;
                            }
                            // A DOWNLOADED record whose file exists becomes pinned, and one whose
                            // file is gone is reset to NONE. Either way the item falls through and
                            // marks a change.
                            boolean pinned = cacheEnabled && isCacheFileOnDisk(
                                    Podcast_1607890149_e08a92e6e6.this, cacheItem.fileName);
                            if (pinned) {
                                audioCacheService.setPinned(key, true);
                            } else {
                                audioCacheService.setState(key, CacheItem.CacheState.NONE);
                            }
                        }
                        // Reached by every record that was altered above, so a single altered
                        // record is enough to trigger a redraw of the whole list.
                        changed = true;
                    }
                }
                return changed;
            }
            // With a bound service, the item the service is playing matters only when the service
            // holds this same playlist. Otherwise AudioItem.empty() is used as the current item,
            // so the playback comparisons below run against that placeholder.
            boolean playlistActive = playlist.isSamePlaylist(audioService.getPlaylist());
            AudioItem currentItem = playlistActive ? audioService.getCurrentItem() : AudioItem.empty();
            boolean changed = false;
            for (int i = 0, count = playlist.size(); i < count; i++) {
                if (isCancelled()) {
                    break;
                }
                AudioItem item = playlist.getItem(i);
                if (item == null) {
                    continue;
                }
                String key = item.uri;
                // Computed once per item, before any cache updates. It is reused both for stopping
                // stale PLAYING or STREAMING records and for copying the service's state below.
                boolean sameItem = item.isSameAs(currentItem);
                if (audioCacheService.containsItem(key)) {
                    CacheItem cacheItem = audioCacheService.getCacheItem(key);
                    // Unlike the unbound loop, a pinned record whose file is still present does
                    // not skip the rest of the item, because the playback checks below still apply
                    // to it.
                    if (cacheItem.pinned) {
                        boolean pinned = cacheEnabled
                                && isCacheFileOnDisk(Podcast_1607890149_e08a92e6e6.this,
                                cacheItem.fileName);
                        if (!pinned) {
                            audioCacheService.setPinned(key, false);
                            changed = true;
                        }
                    } else {
                        CacheItem.CacheState state = cacheItem.state;
                        // Same rule as the unbound loop: a DOWNLOADED record is pinned when its
                        // file exists and reset to NONE when it does not, and both outcomes count
                        // as a change.
                        if (state == CacheItem.CacheState.DOWNLOADED) {
                            boolean pinned = cacheEnabled && isCacheFileOnDisk(
                                    Podcast_1607890149_e08a92e6e6.this, cacheItem.fileName);
                            if (pinned) {
                                audioCacheService.setPinned(key, true);
                            } else {
                                audioCacheService.setState(key, CacheItem.CacheState.NONE);
                            }
                            changed = true;
                        }
                    }
                    CacheItem.CacheState state = cacheItem.state;
                    // With storage available, a QUEUED record is queued again for download, but
                    // only for remote items; live streams are never queued here.
                    if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                        if (item.isRemote() && !item.trackType.isLiveStream()) {
                            audioCacheService.queueDownload(item.uri, false);
                        }
                    } else if (state == CacheItem.CacheState.PLAYING
                            || state == CacheItem.CacheState.STREAMING) {
                        // A record still marked PLAYING or STREAMING is set to STOPPED when it is
                        // not the item the service is playing on this playlist. Example: the
                        // service moved from track 1 to track 3, so track 1's PLAYING record
                        // becomes STOPPED.
                        if (!playlistActive || !sameItem) {
                            audioCacheService.setState(key, CacheItem.CacheState.STOPPED);
                            changed = true;
                        }
                    }
                }
                // This step runs even for items without a cache record, so the current item's
                // record follows the service: STREAMING or PLAYING while it plays, and PAUSED
                // while it is paused. In any other service state the record is left as is, and
                // this step reports no change.
                if (playlistActive && sameItem) {
                    boolean statusChanged = true;
                    if (audioService.isPlaying()) {
                        audioCacheService.setState(key, audioService.isStreaming() ? CacheItem.CacheState.STREAMING :
                                CacheItem.CacheState.PLAYING);
                    } else if (audioService.isPaused()) {
                        audioCacheService.setState(key, CacheItem.CacheState.PAUSED);
                    } else {
                        statusChanged = false;
                    }
                    // The or-assignment keeps a change flag set by an earlier step, and a status
                    // write alone is also enough to request a redraw.
                    changed |= statusChanged;
                }
            }
            return changed;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(Object result) {
            // doInBackground always returns a boxed boolean, so this cast holds for every result
            // of this task.
            boolean changed = (Boolean)result;
            // The whole list is redrawn rather than single rows, because the task does not record
            // which items changed.
            if (!isCancelled() && changed && recyclerView != null) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Receives results from the playlist manager service. PLAYLIST_SAVED is part of the registered
     * filter but matches no branch here, so save notifications cause no reaction.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The LOADED and EXPANDED branches swap in the new playlist the same way. Only LOADED
            // saves the result afterwards, and only EXPANDED stops the refresh progress.
            if ("com.mivorio.dev22397.app142262.Podcast_1607890149_e08a92e6e6.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                // Computed before the field is replaced. The service is switched to the new
                // playlist object only when it is bound and holds either no playlist or the same
                // playlist as this screen's previous one; a different playlist held by the service
                // is left alone. Example: the service holds this screen's earlier instance, so it
                // receives the newly loaded one along with this screen's player type.
                boolean notPlaying = audioService != null
                     && (audioService.getPlaylist() == null
                         || audioService.getPlaylist().isSamePlaylist(playlist));
                // A loaded playlist takes this screen's repeat mode (off when there is no playlist
                // yet) and shuffle mode, whatever was saved with it.
                Playlist.RepeatMode repeatMode = playlist != null && playlist.repeatMode != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                // The loaded playlist is read from the manager's static current playlist. When
                // that is null, the old playlist and list stay in place.
                Playlist pl = Podcast_1607890149_e08a92e6e6_PlaylistManager.getCurrentPlaylist();
                if (pl != null) {
                    playlist = pl;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // applyPlaylist runs after the field already points at the new object, so
                    // inside it activity.playlist equals the new playlist. It carries the
                    // service's current index and state over before handing the playlist to the
                    // service.
                    applyPlaylist(Podcast_1607890149_e08a92e6e6.this, playlist);
                    refreshTrackList();
                    // Saving right after a load writes back the repeat and shuffle modes that were
                    // copied onto the playlist above.
                    savePlaylist();
                    if (notPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = PODCAST_PLAYER_TYPE;
                    }
                    // Rebuilding the menu lets onPrepareOptionsMenu decide again whether the
                    // go-to-current-track entry is visible for the new playlist.
                    supportInvalidateOptionsMenu();
                }
            } else if ("com.mivorio.dev22397.app142262.Podcast_1607890149_e08a92e6e6.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // When the manager could not load a saved playlist, the screen falls back to
                // expanding one from the resource arrays, which also shows the refresh progress.
                requestPlaylistExpand();
            } else if ("com.mivorio.dev22397.app142262.Podcast_1607890149_e08a92e6e6.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                boolean notPlaying = audioService != null
                        && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = playlist != null && playlist.repeatMode != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist pl = Podcast_1607890149_e08a92e6e6_PlaylistManager.getCurrentPlaylist();
                if (pl != null) {
                    playlist = pl;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    applyPlaylist(Podcast_1607890149_e08a92e6e6.this, playlist);
                    refreshTrackList();
                    if (notPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = PODCAST_PLAYER_TYPE;
                    }
                    supportInvalidateOptionsMenu();
                }
                // Progress is stopped after every EXPANDED broadcast, even when the manager
                // returned no playlist, so the refresh indicator does not stay on.
                stopRefreshProgress();
            } else if ("com.mivorio.dev22397.app142262.Podcast_1607890149_e08a92e6e6.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                String statusStr = intent.getStringExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.STATUS");
                if (statusStr != null) {
                    // PlaylistStatus.valueOf throws IllegalArgumentException for a name that is
                    // not one of its constants, so the extra must carry an exact constant name.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
                    switch (status) {
                        // Only an expansion failure stops the progress indicator; other error
                        // statuses are ignored here.
                        case ERROR_EXPANDING:
                            stopRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Receives cache service broadcasts while this screen is started. It uses recyclerView without
     * a null check, which holds because onCreate sets the field before onStart registers the
     * receiver.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A status change may affect any row, so the whole adapter is redrawn.
            if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED".equals(action)
                    || "com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && playlist != null) {
                    playlist.indexOfUri(uri);
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED".equals(action)) {
                // The deletion toast is shown only when the deleted URI belongs to this playlist;
                // deletions of other files show nothing.
                String uri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && playlist != null) {
                    int i = playlist.indexOfUri(uri);
                    if (i != -1) {
                        Toast.makeText(Podcast_1607890149_e08a92e6e6.this,
                                R.string.downloaded_file_deleted,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED".equals(action)) {
                // Only the two cache files that this screen selects and preloads trigger a new
                // sync and a redraw. LOADED broadcasts for other files are ignored.
                String filename = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILENAME");
                if (filename != null && (filename.equals("audio_cache.dat") ||
                        filename.equals("Podcast_1607890149_e08a92e6e6_cache.dat"))) {
                    startCacheSync(Podcast_1607890149_e08a92e6e6.this);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if (!"com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED".equals(action)
                    && "com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR".equals(action)) {
                // Only the ERROR action reaches this branch; CANCELLED is registered but produces
                // no reaction. A missing or empty message shows no toast.
                String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
                if (errorMessage != null && errorMessage.length() > 0) {
                    Toast.makeText(Podcast_1607890149_e08a92e6e6.this, errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Bound in onStart and unbound in onStop. onServiceConnected is where the cache service
     * reference first becomes usable.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The service is reached through a ServiceBinder cast, which only works for a binding
            // to a service running in the same process.
            ServiceBinder binder = (ServiceBinder)service;
            audioCacheService = (AudioCacheService)binder.serviceReference.get();
            cacheBound = true;
            // Selects the shared cache file and preloads this screen's own cache file. onStart
            // repeats the same pair when it finds the service already bound.
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.preload("Podcast_1607890149_e08a92e6e6_cache.dat");
            // If the audio service is already bound and holds this screen's playlist, it is marked
            // active.
            if (audioService != null && playlist != null) {
                Playlist sp = audioService.getPlaylist();
                if (playlist.isSamePlaylist(sp)) {
                    audioService.setActive(true);
                }
            }
            // The adapter exists only after refreshTrackList has run. If the playlist is not ready
            // yet, refreshTrackList passes the cache service later when it creates the adapter.
            EpisodeAdapter adapter = (EpisodeAdapter)recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCacheSnapshot(audioCacheService);
            }
            // A sync runs on every connect, so records are checked against the disk as soon as the
            // service is reachable.
            startCacheSync(Podcast_1607890149_e08a92e6e6.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The snapshot field is cleared and the adapter stops reading cache state from the
            // service.
            cacheBound = false;
            cacheData = null;
            EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCacheSnapshot(null);
            }
        }
    };

    /**
     * Decides whether this screen takes over the service's playlist. It is also where an auto-play
     * request from the launching intent is carried out.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ServiceBinder binder = (ServiceBinder)service;
            audioService = (AudioService)binder.serviceReference.get();
            // audioBound is set here, while audioBindRequested was already set by onStart or
            // playTrack when bindService was called.
            audioBound = true;
            if (playlist != null && audioService != null) {
                Playlist sp = audioService.getPlaylist();
                // A service with no playlist, or an empty one, is given this screen's playlist. A
                // service holding the same playlist keeps its own instance, which this screen
                // adopts so it shows the service's current index and state. A service holding a
                // different non-empty playlist is left alone.
                if (sp == null || sp.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = PODCAST_PLAYER_TYPE;
                    audioService.setActive(true);
                } else if (playlist.isSamePlaylist(sp)) {
                    // After adopting the service's instance, the field, the adapter and the
                    // service all refer to the same Playlist object, so index changes made by the
                    // service show up here without copying.
                    playlist = sp;
                    audioService.playerType = PODCAST_PLAYER_TYPE;
                    audioService.setActive(true);
                    EpisodeAdapter adapter = (EpisodeAdapter)recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(sp);
                    }
                }
                // Runs only when a playlist exists, since the sync has nothing to compare without
                // one.
                startCacheSync(Podcast_1607890149_e08a92e6e6.this);
                if (autoPlayTrack >= 0) {
                    // The auto-play track starts only when the service is stopped, or is paused on
                    // a different playlist. If the service is playing, or is paused on this
                    // playlist, the request is dropped and current playback is kept. Example:
                    // AutoPlayTrack 2 with the service stopped plays track 2.
                    if (audioService.isStopped() || (audioService.isPaused() && !playlist.isSamePlaylist(audioService.getPlaylist()))) {
                        playTrack(autoPlayTrack);
                    }
                    // Reset whether or not playback started, so the request from the launching
                    // intent is used at most once.
                    autoPlayTrack = -1;
                    playFirstPending = false;
                } else if (playFirstPending) {
                    playTrack(0);
                    playFirstPending = false;
                }
            }
            // Menu entries depend on audioService, which has just become available.
            supportInvalidateOptionsMenu();
        }

        // Only the bound flag is cleared. audioBindRequested stays set, so onStart does not bind
        // again and onStop still unbinds.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioBound = false;
        }
    };

    /**
     * Listens to the audio service only for this screen's playlist. Every broadcast is dropped
     * while the service holds another playlist or either side is missing.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlaylistActive()) {
                return;
            }
            // STATE_CHANGED redraws the list so each row's play state follows the service.
            if ("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev22397.app142262.extra.STATE");
                intent.getIntExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 0);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates move the seek bar and the time text only while a seek bar is
                // attached; the position is formatted by TimeFormatter.
                if (seekBar != null) {
                    int pos = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(pos);
                    updateTimeText(Podcast_1607890149_e08a92e6e6.this,
                            TimeFormatter.format(pos));
                }
            } else if (!"com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)
                    && !"com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev22397.app142262.broadcast.ERROR".equals(action)) {
                // Only the ERROR action reaches this branch; NOW_PLAYING_TEXT_CHANGED and
                // TRACK_CHANGED are registered but produce no reaction. A missing message leaves
                // the status text unchanged.
                String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setStatusText(errorMessage);
                }
            }
        }
    }

    /**
     * The list's playlist. It is replaced by the playlist receiver and the audio connection, and
     * it is read by CacheSyncTask on a background thread.
     */
    private Playlist playlist;
    private TextView titleView;
    private String statusText;
    /**
     * Stores the text before showing it, so onSaveInstanceState can keep it across recreation. The
     * title view is looked up lazily because playTrack and onStop drop the cached view, and it is
     * found again on the next call.
     */
    private void setStatusText(String displayText) {
        statusText = displayText;
        if (titleView == null) {
            titleView = (TextView)findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(statusText);
        }
    }

    /**
     * Starts playback of one track. It moves this playlist's current index and looks the item up
     * through the adapter. When both the item and the service are available, it hands the playlist
     * to the service and sends a PLAY intent; without an adapter, item or service, only the index
     * moves.
     */
    private void playTrack(int playAt) {
        if (playlist != null) {
            playlist.setCurrentIndex(playAt);
        }
        EpisodeAdapter adapter = (EpisodeAdapter)recyclerView.getAdapter();
        AudioItem item = adapter != null ? (AudioItem)adapter.getItem(playAt) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = PODCAST_PLAYER_TYPE;
            audioService.setActive(true);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", playAt);
            if (audioCacheService != null) {
                // Playback resumes from the position the cache service saved for this URI.
                // Example: getProgress returning 90000 adds SEEK_TO 90000, while -1 means no saved
                // position and adds no extra.
                int position = audioCacheService.getProgress(item.uri);
                if (position >= 0) {
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", position);
                }
            }
            // Starting the service, not only binding it, keeps it running after this screen
            // unbinds, until something stops it.
            startService(intent);
            // Dropping the cached title view makes the next setStatusText look it up again.
            titleView = null;
            // When no binding exists, the same play intent is used to bind. Setting
            // audioBindRequested keeps onStart from binding a second time.
            if (!audioBound) {
                audioBindRequested = true;
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Produces "podcast_event" from the activity type.
     */
    private static String getAnalyticsEventName() {
        return "Podcast".toLowerCase() + "_event";
    }

    /**
     * Non-null only after onCreateOptionsMenu has kept the refresh entry. startRefreshProgress and
     * stopRefreshProgress use it to expand and collapse the entry's action view.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers a progress request made before the menu existed, so onCreateOptionsMenu can start
     * the progress once the refresh entry exists. It is saved across recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh entry. It is set in onCreate for
     * expandable playlists and saved across recreation.
     */
    private boolean needRefreshAction;
    /**
     * True when the playlist comes from the playlist manager. onStop saves, and onRestart reloads
     * or re-expands, only in that case.
     */
    private boolean playlistExpandable;
    private boolean playFirstPending;
    /**
     * Set in onRetainCustomNonConfigurationInstance and reset in onPause.
     */
    private boolean retainingConfig;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private TextView currentTimeView;
    private View trackInfoView;
    /**
     * Vertical scroll of the track info dialog. It is saved in onSaveInstanceState and restored by
     * onPrepareDialog after layout.
     */
    int trackInfoScrollY;
    /**
     * Texts shown by the track info dialog. They are filled by applyTrackInfo, saved in
     * onSaveInstanceState and read back in onCreate; a null or empty value hides its section.
     */
    String trackTitle;
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackShoutcast;
    String trackDescription;
    /**
     * The item whose information is being fetched. If it is still set when the instance state is
     * saved, onCreate treats the fetch as one to resume.
     */
    AudioItem pendingTrackItem;
    /**
     * The running information fetch. It is cancelled when the progress dialog is cancelled or the
     * activity is destroyed, and cleared by onTrackInfoReady.
     */
    TrackInfoTask trackInfoTask;
    /**
     * URL compared by hasNewBadHtml to decide whether a live stream's metadata is fetched. Being
     * volatile, writes to it are visible across threads, and it is kept across recreation.
     */
    volatile String lastBadHtml;

    /**
     * True while the track info dialog is meant to be visible. It is cleared by the dialog's OK
     * button and by cancelling, and checked by onPrepareDialog and onSaveInstanceState.
     */
    boolean showingTrackInfo;
    private SeekBar seekBar;

    private CacheSnapshot cacheData;
    /**
     * Repeat mode is stored in this named preferences file. The file is separate from the
     * activity's own getPreferences file, which holds the list scroll position.
     */
    private static final String PREFERENCES_FILE_NAME =
            "com.mivorio.dev22397.app142262.SoundBoardActivity";

    /**
     * Ids for the managed dialogs created in onCreateDialog and filled in onPrepareDialog.
     */
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_FINDING_METADATA = 3;

    // Player type value passed to the audio service for this activity
    private static final int PODCAST_PLAYER_TYPE = 2;

    /**
     * Request codes for the storage permission prompt. The same values are passed back to
     * onRequestPermissionsResult and kept in pendingRequestCode, so they must stay distinct from
     * one another.
     */
    private static final int PERMISSION_CHANGE_NOTIFICATION_SOUND = 1;
    private static final int PERMISSION_CHANGE_RINGTONE = 2;
    private static final int PERMISSION_SET_ALARM_SOUND = 3;
    /**
     * Request code of the system write-settings screen, matched in onActivityResult. It must
     * differ from the permission codes above.
     */
    private static final int WRITE_SETTINGS_REQUEST = 50;

    /**
     * -1 means no ringtone request is waiting. pendingRingtoneType holds the adapter index of the
     * chosen track. Both are set before any prompt and cleared when the prompt is refused,
     * cancelled or answered.
     */
    private int pendingRequestCode = -1; // for permissions
    private int pendingRingtoneType = -1; // for permissions

    /**
     * Keys of the instance state bundle. onSaveInstanceState writes each one and onCreate reads it
     * back, so both sides must use the same key.
     */
    private static final String KEY_LAST_BAD_HTML = "LastBad7Html";
    private static final String KEY_RESOLVE_TRACK = "GettingTrackInfo";
    private static final String KEY_STATUS_TEXT = "StatusText";
    private static final String KEY_START_PROGRESS_WHEN_READY =
            "StartProgressWhenActionReady";
    private static final String KEY_NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String KEY_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String KEY_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String KEY_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String KEY_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

    /**
     * Fills the track info texts. With stream info, the title gains the current song after a blank
     * line: title "Episode 5" and song "Intro" give "Episode 5", two line breaks, then "Intro".
     * The stream block lists online status, current and unique listeners, peak, maximum and
     * bitrate on separate lines. Artist, album and year are always emptied, so onPrepareDialog
     * hides those sections.
     */
    private static void applyTrackInfo(Podcast_1607890149_e08a92e6e6 activity,
                                       AudioItem item, StreamInfo info) {
        String line = System.getProperty("line.separator");
        String shoutcast = "";
        // StreamInfo.empty() is compared by identity, so only that exact object counts as having
        // no stream information.
        if (info != null && info != StreamInfo.empty()) {
            if (info.getSongTitle().length() > 0) {
                activity.trackTitle = item.title + line + line + info.getSongTitle();
            } else {
                activity.trackTitle = item.title;
            }
            // A nonzero online value selects the online text; zero selects the offline text.
            shoutcast = activity.getString(info.online != 0 ?
                    R.string.metadata_status_online :
                    R.string.metadata_status_offline);
            shoutcast += line;
            shoutcast += activity.getString(R.string.metadata_current_listeners,
                    info.currentListeners, info.uniqueListeners);
            shoutcast += line;
            shoutcast += activity.getString(R.string.metadata_peak_listeners, info.peakListeners);
            shoutcast += line;
            shoutcast += activity.getString(R.string.metadata_max_listeners, info.maxListeners);
            shoutcast += line;
            shoutcast += activity.getString(R.string.metadata_bitrate, info.bitrate);
        } else {
            activity.trackTitle = item.title;
        }
        activity.trackShoutcast = shoutcast;
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackYear = "";
        activity.trackDescription = item.description;
    }

    /**
     * True when the URL is non-null and differs from lastBadHtml. With no lastBadHtml stored, any
     * non-null URL counts as new.
     */
    private boolean hasNewBadHtml(String url) {
        return url != null && !url.equals(lastBadHtml);
    }

    /**
     * Called directly from onPrepareDialog and through the info callbacks when a fetch ends. The
     * task fields are cleared at once, while dialog work is posted to the handler so dialogs are
     * changed on the UI thread.
     */
    void onTrackInfoReady(final AudioItem item, final StreamInfo info) {
        trackInfoTask = null;
        pendingTrackItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_FINDING_METADATA);
                    applyTrackInfo(Podcast_1607890149_e08a92e6e6.this, item, info);
                    // Each newly fetched result starts with the scroll position at the top.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    hasNewBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * Hands a new playlist to the service while keeping the track the service is playing. Nothing
     * happens without a bound service or a new playlist. A service with no playlist gets the new
     * one directly, while a service holding a different playlist keeps it and the method returns
     * early.
     */
    static void applyPlaylist(Podcast_1607890149_e08a92e6e6 activity, Playlist newPl) {
        if (activity.audioService != null && newPl != null) {
            Playlist oldPl = activity.audioService.getPlaylist();
            if (oldPl != null) {
                Playlist.prepare();
                // As called from PlaylistManagerReceiver, activity.playlist already refers to
                // newPl, so this test asks whether the service's playlist equals the new one. If
                // it does, the index matching is skipped and only the state is copied.
                if (!oldPl.equals(activity.playlist)) {
                    if (!oldPl.isSamePlaylist(newPl)) {
                        return;
                    }
                    // The old index is trusted only if it still points at the item the service is
                    // playing. Otherwise the service's current item is searched for in the new
                    // playlist, first as an item and then by URI. Example: the old index is 4, but
                    // the playing item sits at index 2 of the new list, so 2 is chosen.
                    int currentIndex = oldPl.getCurrentIndex();
                    if (currentIndex == -1 ||
                            !AudioItem.areSame(oldPl.getItem(currentIndex),
                                    activity.audioService.getCurrentItem())) {
                        AudioItem currentItem = activity.audioService.getCurrentItem();
                        if (currentItem != null) {
                            currentIndex = newPl.indexOf(currentItem);
                            if (currentIndex == -1) {
                                currentIndex = newPl.indexOfUri(currentItem.uri);
                            }
                        } else {
                            // With no current item in the service, -1 is kept and fails the
                            // validity check, so the new playlist's own index stays as it was.
                            currentIndex = -1;
                        }
                    }
                    if (newPl.isValidIndex(currentIndex)) {
                        newPl.setCurrentIndex(currentIndex);
                    }
                }
                // The service's playback state is copied so onCreateContextMenu can read it from
                // the playlist.
                newPl.state = activity.audioService.getState();
            }
            activity.audioService.setPlaylist(newPl);
            activity.audioService.playerType = PODCAST_PLAYER_TYPE;
        }
    }

    /**
     * Track to play once the audio service is available, taken from the launching intent's
     * "AutoPlayTrack" extra; -1 means none. Whichever of audioConnection or refreshTrackList first
     * sees both the service and a playlist uses it.
     */
    private int autoPlayTrack = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The broadcast manager must exist before onStart registers the receivers.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Podcast_1607890149_e08a92e6e6_activity_title);
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Resolved once per instance, since the index is not part of the saved state.
        if (activityIndex == -1) {
            activityIndex = AppHelper.getActivityIndex(this);
        }

        boolean resumeMetadata = false;

        // Saved state brings back the track info dialog contents, a metadata fetch that was still
        // pending, the status text and the refresh flags. The status text is put back on screen
        // straight away.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(KEY_SHOWING_TRACK_INFO);
            lastBadHtml = savedInstanceState.getString(KEY_LAST_BAD_HTML);
            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable(KEY_RESOLVE_TRACK);
            if (pendingTrackItem != null) {
                resumeMetadata = true;
            }
            trackTitle = savedInstanceState.getString(KEY_TRACK_INFO_TITLE);
            trackAlbum = savedInstanceState.getString(KEY_TRACK_INFO_ALBUM);
            trackArtist = savedInstanceState.getString(KEY_TRACK_INFO_ARTIST);
            trackYear = savedInstanceState.getString(KEY_TRACK_INFO_YEAR);
            trackShoutcast = savedInstanceState.getString(KEY_TRACK_INFO_SHOUTCAST);
            trackDescription = savedInstanceState.getString(KEY_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(KEY_TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(KEY_STATUS_TEXT);
            if (statusText != null) {
                setStatusText(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean(
                    KEY_START_PROGRESS_WHEN_READY);
            needRefreshAction = savedInstanceState.getBoolean(KEY_NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(KEY_PLAYLIST_IS_EXPANDABLE);
        }
        Intent intent = getIntent();
        if (intent != null) {
            // -1 when the extra is missing, meaning no auto-play.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        // No first-track play is requested at creation.
        playFirstPending = false;
        // When the manager is idle, an expandable playlist is loaded from its saved file. The max
        // age is 0 while the info dialog is showing or a metadata fetch is resumed, and 86,400,000
        // ms (24 hours) otherwise. A non-expandable playlist is built directly from the four
        // resource arrays and shown at once.
        if (!Podcast_1607890149_e08a92e6e6_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Podcast_1607890149_e08a92e6e6_track_types,
                    R.array.Podcast_1607890149_e08a92e6e6_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                requestPlaylistLoad(showingTrackInfo || resumeMetadata ? 0L : 86400000L);
            } else {
                // The id, source, modes and item class set here match the template that
                // requestPlaylistExpand builds.
                Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
                playlistBuilder.id = "Podcast_1607890149_e08a92e6e6/podcast_playlist_48";
                Playlist.PlaylistBuilder trackBuilder = playlistBuilder.withResources(this,
                        R.array.Podcast_1607890149_e08a92e6e6_track_files,
                        R.array.Podcast_1607890149_e08a92e6e6_track_titles,
                        R.array.Podcast_1607890149_e08a92e6e6_track_descriptions,
                        R.array.Podcast_1607890149_e08a92e6e6_track_types);
                trackBuilder.source = Playlist.PlaylistSource.MANUAL;
                trackBuilder.shuffleMode = getShuffleMode();
                trackBuilder.repeatMode = Playlist.RepeatMode.OFF;
                trackBuilder.itemClassName = "com.mivorio.dev22397.app142262.Podcast_1607890149_e08a92e6e6_Episode";
                playlist = trackBuilder.build();
                refreshTrackList();
            }
        } else {
            // While the manager is still busy from an earlier request, nothing new is requested,
            // and the result arrives later through playlistReceiver. On a fresh start the
            // expandable flag is recomputed, while a recreated instance keeps the saved one.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Podcast_1607890149_e08a92e6e6_track_types,
                        R.array.Podcast_1607890149_e08a92e6e6_track_files);
                needRefreshAction = playlistExpandable;
            }
            // The refresh progress is shown only while an expansion, not a load, is running.
            if (Podcast_1607890149_e08a92e6e6_PlaylistManager.isExpanding(this)) {
                startRefreshProgress();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Load ads
        findViewById(R.id.contentAdLayout);
        AdManager.loadAd();
        // The display rotation at creation is recorded in lastRotation.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    private int lastRotation = -1;

    /**
     * Repeats the ad load when the base class asks for it later.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        findViewById(R.id.contentAdLayout);
        AdManager.loadAd();
    }

    /**
     * Inflates the list menu, then drops entries that do not apply. Share is kept and forced into
     * the toolbar with its icon while shareMenuEnabled is set, and refresh is kept only when
     * needRefreshAction is set. A refresh progress requested earlier is started now that the entry
     * exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        // The base class overload receives the inflater along with the filled menu.
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;

    /**
     * The go-to-current-track entry is visible only when the service holds this same playlist and
     * that playlist has a current index.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            boolean enabled = false;
            if (playlist != null && audioService != null) {
                Playlist sp = audioService.getPlaylist();
                boolean playlistMatch = playlist.isSamePlaylist(sp);
                int currentIndex = playlist.getCurrentIndex();
                if (playlistMatch && currentIndex != -1) {
                    enabled = true;
                }
            }
            item.setVisible(enabled);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Every matched case leaves the flag true, so the selection is consumed here. Unmatched items,
     * and mode changes without a playlist, go to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        boolean changeRepeatMode = true;
        switch (item.getItemId()) {
            case R.id.preferences:
                Intent intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                break;
            // Share text is chosen in order. First comes what the service is playing: the
            // now-playing text plus the item URI. Next is this playlist's current item through
            // buildShareText, and last the activity title. Example: now playing "Episode 5" at URI
            // u gives the listening_to text for "Episode 5", a space, then u.
            case R.id.share:
                String recommendText = "";
                // The no_track placeholder counts as nothing playing, so in that case only the
                // current item's URI is shared.
                if (audioService != null && audioService.hasTrack()) {
                    String track = audioService.getNowPlayingText();
                    if (track != null && track.length() > 0 &&
                            !track.equals(getString(R.string.no_track))) {
                        recommendText = getString(R.string.listening_to, track);
                    }
                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null) {
                        if (recommendText.length() > 0) {
                            recommendText += " ";
                        }
                        recommendText += audioItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    AudioItem currentItem = playlist.getCurrentItem();
                    recommendText = buildShareText(currentItem);
                }
                // Text that is still empty after both sources falls back to the activity title.
                if (recommendText.length() == 0) {
                    recommendText = getString(R.string.listening_to,
                            AppHelper.getActivityTitle(this, activityIndex));
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, recommendText);
                startActivity(shareIntent);
                break;
            // Repeat and shuffle entries need a playlist; without one they fall through to the
            // base class. Mode changes from the menu pass no confirmation text, so no toast
            // appears.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                } else {
                    changeRepeatMode = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                } else {
                    changeRepeatMode = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                } else {
                    changeRepeatMode = false;
                }
                break;
            case R.id.shuffle_mode_on:
                Playlist.ShuffleMode mode = Playlist.ShuffleMode.SHUFFLE;
                if (playlist != null) {
                    setShuffleMode(mode, null);
                } else {
                    changeRepeatMode = false;
                }
                break;
            case R.id.shuffle_mode_off:
                mode = Playlist.ShuffleMode.SEQUENTIAL;
                if (playlist != null) {
                    setShuffleMode(mode, null);
                } else {
                    changeRepeatMode = false;
                }
                break;
            // The scroll position is saved before expansion so refreshTrackList can restore it
            // when the expanded playlist arrives.
            case R.id.refresh:
                saveListScroll();
                requestPlaylistExpand();
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                break;
            // Opens the episode screen for the track the service is playing. The playlist travels
            // through the manager's static field because only the index is put in the intent.
            case R.id.goto_current_track:
                if (playlist != null && audioService != null) {
                    boolean playlistMatch = playlist.isSamePlaylist(audioService.getPlaylist());
                    int currentIndex = playlist.getCurrentIndex();
                    if (playlistMatch && currentIndex != -1) {
                        intent = new Intent(this, Podcast_1607890149_e08a92e6e6_Episode.class);
                        // FLAG_ACTIVITY_CLEAR_TOP reuses an episode screen already in the task and
                        // closes anything above it, instead of stacking another copy.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", currentIndex);
                        Podcast_1607890149_e08a92e6e6_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(intent);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                break;
            // Stops playback through the service's stop action; without a bound service nothing is
            // sent.
            case R.id.stop:
                if (audioService != null) {
                    intent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
                break;
            default:
                changeRepeatMode = false;
                break;
        }

        return changeRepeatMode || super.onOptionsItemSelected(item);
    }

    /**
     * Applies the repeat mode to the service and the playlist, and stores its name under
     * REPEAT_MODE_KEY with a synchronous commit. The toast appears only for a non-empty
     * confirmation text.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String confirmText) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        SharedPreferences settings = getSharedPreferences(PREFERENCES_FILE_NAME, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE_KEY, mode.name());
                editor.commit();
            }
        }
        showToast(confirmText);
    }

    /**
     * Shuffle mode is not stored in preferences. When the service holds this playlist, the
     * service's playlist object also receives the mode, which covers the case where the two are
     * different instances.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String confirmText) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
        }
        if (isPlaylistActive()) {
            audioService.getPlaylist().shuffleMode = mode;
        }
        showToast(confirmText);
    }

    /**
     * One Toast is reused, so quick repeated taps replace the text instead of queueing several
     * toasts. Null or empty text shows nothing.
     */
    private void showToast(String toastText) {
        if (toastText != null && toastText.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(toastText);
                toast.show();
            }
        }
    }

    private int stateFlagX = -536870913;
    private int stateFlagY = -536870913;

    /**
     * Binds to the audio service with a START intent, and both starts and binds the cache service,
     * then registers the four local receivers. Each step is skipped when its flag or field shows
     * it is already done.
     */
    @Override
    public void onStart() {
        super.onStart();
        streamQuality = PodcastPreferences.getPlayerType(this);
        if (!audioBound && !audioBindRequested) {
            audioBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", PODCAST_PLAYER_TYPE);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }
        // The cache service is started as well as bound, so it keeps running after onStop unbinds
        // until something stops it.
        if (!cacheBound && !cacheBindRequested) {
            cacheBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.START", null,
                    getApplicationContext(), AudioCacheService.class);
            startService(intent);
            // BIND_IMPORTANT asks the system to treat the cache service as important to this
            // client, raising its priority toward this screen's level.
            bindService(intent, cacheConnection, BIND_AUTO_CREATE | BIND_IMPORTANT);
        } else if (cacheBound && audioCacheService != null) {
            // When the service is already bound, the same file selection as in onServiceConnected
            // is repeated.
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.preload("Podcast_1607890149_e08a92e6e6_cache.dat");
        }
        // Each receiver is created and registered only when its field is null. onStop unregisters
        // it and sets the field back to null, so the next onStart registers it again.
        if (cacheServiceReceiver == null) {
            IntentFilter receiverFilter = new IntentFilter("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED");
            receiverFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE");
            receiverFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE");
            receiverFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED");
            receiverFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED");
            receiverFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED");
            receiverFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR");
            // Adding CATEGORY_DEFAULT lets broadcasts that carry that category through; broadcasts
            // with no category match either way.
            receiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheServiceReceiver = new AudioCacheServiceReceiver();
            if (cacheServiceReceiver != null) {
                localBroadcastManager.registerReceiver(cacheServiceReceiver, receiverFilter);
            }
        }
        if (audioServiceReceiver == null) {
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
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev22397.app142262.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter =
                    new IntentFilter("com.mivorio.dev22397.app142262.Podcast_1607890149_e08a92e6e6.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev22397.app142262.Podcast_1607890149_e08a92e6e6.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev22397.app142262.Podcast_1607890149_e08a92e6e6.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev22397.app142262.Podcast_1607890149_e08a92e6e6.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev22397.app142262.Podcast_1607890149_e08a92e6e6.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                localBroadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
    }

    /**
     * Undoes onStart in order. It saves an expandable playlist, cancels the cache sync, unbinds
     * the audio service, detaches the cache from the adapter, asks the cache to save and unbinds
     * it. It then unregisters all four receivers and drops the cached views and the refresh
     * progress.
     */
    @Override
    public void onStop() {
        super.onStop();
        // The save is skipped while the manager is still saving or expanding.
        if (playlistExpandable && !Podcast_1607890149_e08a92e6e6_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        // cancel(true) also interrupts the background thread; a running doInBackground stops at
        // its next isCancelled check.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // Each bindService call is matched by an unbindService, even when the connection has not
        // been reported yet.
        if (audioBound || audioBindRequested) {
            unbindService(audioConnection);
            audioBound = false;
            audioBindRequested = false;
        }
        // The adapter stops reading cache state before the service is unbound and its field
        // cleared.
        EpisodeAdapter adapter = (EpisodeAdapter)recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setCacheSnapshot(null);
        }
        // The save request is made before unbinding, while the service reference is still set.
        AudioCacheService.requestSave(this, audioCacheService);
        if (cacheBound || cacheBindRequested) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBindRequested = false;
            audioCacheService = null;
        }
        if (cacheServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(cacheServiceReceiver);
            cacheServiceReceiver = null;
        }
        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Dropping the cached views makes later lookups find them again.
        titleView = null;
        seekBar = null;
        stopRefreshProgress();
    }

    /**
     * True only when external storage is in the MEDIA_MOUNTED state, that is, mounted with read
     * and write access.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Play hands this playlist to the service and starts its current index. Pause, stop, previous
     * and next build service intents that are sent once at the end. Shuffle and repeat toggles
     * change modes and show a confirmation toast.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int viewId = view.getId();
            Intent intent = null;
            if (viewId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = PODCAST_PLAYER_TYPE;
                    Intent playIntent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    // Without a playlist the track index defaults to 0.
                    playIntent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    playIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", PODCAST_PLAYER_TYPE);
                    startService(playIntent);
                    getAnalyticsEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                }
            } else if (viewId == R.id.prev) {
                // When the service holds another playlist, previous and next only move this
                // playlist's index locally and redraw, without contacting the service.
                if (isPlaylistActive()) {
                    intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (viewId == R.id.next) {
                if (isPlaylistActive()) {
                    intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                } else {
                    if (playlist != null) {
                        playlist.advance(Playlist.AdvanceMode.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (viewId == R.id.indicator_shuffle) {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE; any other value, including null,
                // becomes SEQUENTIAL.
                Playlist.ShuffleMode mode = getShuffleMode();
                if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                    mode = Playlist.ShuffleMode.SHUFFLE;
                    setShuffleMode(mode, getString(R.string.audio_shuffle_is_on));
                } else {
                    mode = Playlist.ShuffleMode.SEQUENTIAL;
                    setShuffleMode(mode, getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF. With no playlist the
                // current mode counts as OFF, so the first tap selects ONE_TRACK.
                Playlist.RepeatMode mode = playlist != null && playlist.repeatMode != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                String message;
                switch (mode) {
                    case OFF:
                        mode = Playlist.RepeatMode.ONE_TRACK;
                        message = getString(R.string.repeating_current_song);
                        setRepeatMode(mode, message);
                        break;
                    case ONE_TRACK:
                        mode = Playlist.RepeatMode.ALL_TRACKS;
                        message = getString(R.string.repeating_all_songs);
                        setRepeatMode(mode, message);
                        break;
                    case ALL_TRACKS:
                        mode = Playlist.RepeatMode.OFF;
                        message = getString(R.string.repeat_is_off);
                        setRepeatMode(mode, message);
                        break;
                    default:
                        break;
                }
            }
            // One startService call serves every branch that produced an intent; play sends its
            // own intent above.
            if (intent != null) {
                startService(intent);
            }
        }
    }

    /**
     * Checks run in order: storage mounted, playlist present, valid item, not a live stream, and
     * telephony available when a ringtone is wanted. Each failure shows its own toast. Only after
     * all checks pass is SetRingtoneService started with the item, the playlist folder and the
     * ringtone type.
     */
    private void setAsRingtone(int adapterIndex, int ringerMode) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(adapterIndex) ? playlist.getItem(adapterIndex) : null;
                if (item != null) {
                    if (item.trackType.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                getRingtoneTypeName(ringerMode)), Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && ringerMode == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.AUDIO_FOLDER",
                                playlist.folder);
                        intent.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.RINGTONE_TYPE",
                                ringerMode);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(ringerMode)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps a RingtoneManager type to its display name. It throws IllegalArgumentException for any
     * other value, so callers must pass one of the three types.
     */
    private String getRingtoneTypeName(int ringerMode) {
        int id;
        switch (ringerMode) {
            case RingtoneManager.TYPE_RINGTONE:
                id = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                id = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                id = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringerMode);
        }
        return getString(id);
    }

    /**
     * A device without a TelephonyManager is treated as having telephony; only an explicit
     * PHONE_TYPE_NONE counts as no phone.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null
                || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Negative indexes are ignored. The playlist goes through the manager because only the index
     * travels in the intent. The screen opens through AdManager.launch.
     */
    @Override
    public void onItemClick(int position) {
        if (position >= 0) {
            Intent intent = new Intent(this, Podcast_1607890149_e08a92e6e6_Episode.class);
            // FLAG_ACTIVITY_CLEAR_TOP reuses an episode screen already in the task instead of
            // opening a second one on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", position);
            Podcast_1607890149_e08a92e6e6_PlaylistManager.setCurrentPlaylist(playlist);
            Runnable runnable = new ActivityLaunch(Podcast_1607890149_e08a92e6e6.this, intent);
            AdManager.launch(Podcast_1607890149_e08a92e6e6.this, runnable);
        }
    }

    /**
     * Each entry's item id is the track index and its group id picks the action, which
     * onContextItemSelected relies on. Without a bound cache service, only the header and the
     * share entry appear.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, int track) {
        if (playlist != null && playlist.isValidIndex(track)) {
            AudioItem item = playlist.getItem(track);
            if (item != null) {
                menu.setHeaderTitle(item.title);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (audioCacheService != null) {
                // Remote items not yet in the cache get download and stream controls. All other
                // items get play controls and, when cached, a delete entry.
                if (item != null && item.isRemote() && !item.isLocal() &&
                        !audioCacheService.isCached(item.uri)) {
                    if (showDownloadOptions) {
                        String uri = item.uri;
                        boolean showDownload = false;
                        CacheItem.CacheState state;
                        if (audioCacheService != null) {
                            state = audioCacheService.getState(uri);
                            // Download entries appear only when the item is not queued,
                            // downloading, downloaded or playing. Example: state NONE shows both
                            // download entries, while STREAMING shows only the plain download
                            // entry.
                            showDownload = state != CacheItem.CacheState.QUEUED
                                    && state != CacheItem.CacheState.DOWNLOADING
                                    && state != CacheItem.CacheState.DOWNLOADED
                                    && state != CacheItem.CacheState.PLAYING;
                        }
                        if (showDownload) {
                            if (audioCacheService.getState(item.uri) != CacheItem.CacheState.STREAMING) {
                                menu.add(MENU_GROUP_DOWNLOAD_AND_PLAY, track, 0,
                                        R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(MENU_GROUP_DOWNLOAD, track, 0,
                                    R.string.audio_context_menu_download);
                        }
                    }
                    String uri = item.uri;
                    // Cancel appears only while a download is in progress.
                    boolean cancelDownload = false;
                    if (audioCacheService != null) {
                        CacheItem.CacheState state = audioCacheService.getState(uri);
                        cancelDownload = state == CacheItem.CacheState.DOWNLOADING;
                    }
                    if (cancelDownload) {
                        menu.add(MENU_GROUP_CANCEL_DOWNLOAD, track, 0,
                                R.string.audio_context_menu_cancel_download);
                    }
                    // Stream is offered unless the item is streaming, downloading, downloaded or
                    // playing.
                    boolean stream = false;
                    if (audioCacheService != null) {
                        CacheItem.CacheState state = audioCacheService.getState(item.uri);
                        stream = state != CacheItem.CacheState.STREAMING
                                && state != CacheItem.CacheState.DOWNLOADING
                                && state != CacheItem.CacheState.DOWNLOADED
                                && state != CacheItem.CacheState.PLAYING;
                    }
                    if (stream) {
                        menu.add(MENU_GROUP_STREAM, track, 0,
                                R.string.audio_context_menu_stream);
                    }
                    // Playback controls for this row require the service to hold this playlist
                    // with this row as its current track.
                    boolean playlistActive = audioService != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrent(track);
                    if (playlistActive && audioService.isPlaying()) {
                        menu.add(MENU_GROUP_PAUSE, track, 0, R.string.audio_context_menu_pause);
                    }
                    // Stop, and rewind when the position is past 0, need the service to be playing
                    // or paused. For other rows, rewind appears when the cache holds a saved
                    // position past 0.
                    if (playlistActive && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(MENU_GROUP_STOP, track, 0, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(MENU_GROUP_REWIND, track, 0,
                                    R.string.audio_context_menu_rewind);
                        }
                    } else {
                        if (audioCacheService.getProgress(item.uri) > 0) {
                            menu.add(MENU_GROUP_REWIND, track, 0,
                                    R.string.audio_context_menu_rewind);
                        }
                    }
                } else {
                    boolean showPlay = true;
                    boolean playlistActive = audioService != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrent(track);
                    // The state comes from the playlist, which applyPlaylist filled from the
                    // service.
                    AudioService.PlaybackState playbackState = playlist.state;
                    // Play is hidden only while this row is the one the service is playing.
                    if (playlistActive && playbackState == AudioService.PlaybackState.Playing) {
                        showPlay = false;
                    }
                    if (showPlay) {
                        menu.add(MENU_GROUP_PLAY, track, 0, R.string.audio_context_menu_play);
                    }
                    // Pause appears while playing or preparing, and stop in any state but Stopped.
                    if (playlistActive) {
                        if (playbackState == AudioService.PlaybackState.Playing
                                || playbackState == AudioService.PlaybackState.Preparing) {
                            menu.add(MENU_GROUP_PAUSE, track, 0,
                                    R.string.audio_context_menu_pause);
                        }
                        if (playbackState != AudioService.PlaybackState.Stopped) {
                            menu.add(MENU_GROUP_STOP, track, 0,
                                    R.string.audio_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(MENU_GROUP_REWIND, track, 0,
                                    R.string.audio_context_menu_rewind);
                        }
                    } else {
                        if (audioCacheService.getProgress(item.uri) > 0) {
                            menu.add(MENU_GROUP_REWIND, track, 0,
                                    R.string.audio_context_menu_rewind);
                        }
                    }
                    // Delete appears only for cached items.
                    if (item != null && audioCacheService.isCached(item.uri)) {
                        menu.add(MENU_GROUP_DELETE, track, 0,
                                R.string.audio_context_menu_delete);
                    }
                }
            }
            if (shareEnabled) {
                menu.add(MENU_GROUP_SHARE, track, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Builds the listening_to text. Example: title "Ep 5", album "A", artist "B" and no date give
     * "Ep 5 (A, B) " followed by the URI. A date alone gives "Ep 5 (" plus the formatted date and
     * ")". An untitled item shares only its URI, and a null item gives an empty name.
     */
    private String buildShareText(AudioItem item) {
        String trackName = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String album = item.album;
                String artist = item.artist;
                // The item's date field serves as the year. It is parsed with DateParser and
                // formatted by DateUtils as an abbreviated date in the device locale.
                final String year = item.date;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasAlbum || hasArtist || hasYear) {
                    String albumText = title + " (";
                    if (hasAlbum) {
                        albumText += album;
                        if (hasArtist) {
                            albumText += ", " + artist;
                        }
                        if (hasYear) {
                            Date songYear = DateParser.parse(year);
                            final int timeFlags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL;
                            albumText += ", " + DateUtils.formatDateTime(this, songYear.getTime(),
                                    timeFlags);
                        }
                    } else {
                        if (hasArtist) {
                            albumText += artist;
                            if (hasYear) {
                                Date songYear = DateParser.parse(year);
                                final int timeFlags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL;
                                albumText += ", " + DateUtils.formatDateTime(this, songYear.getTime(),
                                        timeFlags);
                            }
                        } else {
                            if (hasYear) {
                                Date songYear = DateParser.parse(year);
                                final int timeFlags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL;
                                albumText += DateUtils.formatDateTime(this, songYear.getTime(),
                                        timeFlags);
                            }
                        }
                    }
                    title = albumText + ")";
                }
                if (title.length() > 0) {
                    trackName += title + " ";
                }
                trackName += item.uri;
            } else {
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    trackName = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, trackName);
    }

    /**
     * Group ids shared by onCreateContextMenu and onContextItemSelected; each entry's item id
     * carries the track index.
     */
    private static final int MENU_GROUP_NOTIFICATION_SOUND = 1;
    private static final int MENU_GROUP_RINGTONE = 2;
    private static final int MENU_GROUP_SET_ALARM_SOUND = 3;
    private static final int MENU_GROUP_SHARE = 4;
    private static final int MENU_GROUP_TRACK_INFO = 6;
    private static final int MENU_GROUP_DOWNLOAD_AND_PLAY = 11;
    private static final int MENU_GROUP_DOWNLOAD = 12;
    private static final int MENU_GROUP_CANCEL_DOWNLOAD = 13;
    private static final int MENU_GROUP_STREAM = 14;
    private static final int MENU_GROUP_PLAY = 15;
    private static final int MENU_GROUP_PAUSE = 16;
    private static final int MENU_GROUP_STOP = 17;
    private static final int MENU_GROUP_REWIND = 18;
    private static final int MENU_GROUP_DELETE = 19;

    /**
     * Ids of -1 and unknown groups go to the base class. Every handled group returns true, even
     * when its action did nothing.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id != -1) {
            Intent intent = null;
            boolean changePosition = false;
            boolean trackEvent = false;
            switch (item.getGroupId()) {
                case MENU_GROUP_NOTIFICATION_SOUND:
                    // Ringtone-type entries proceed only while their pending flag is set. They
                    // first ask for the write-settings permission when it is missing, and then for
                    // storage permission.
                    if (pendingRingtonePermission) {
                        if (canWriteSettings()) {
                            setRingtoneWithStoragePermission(PERMISSION_CHANGE_NOTIFICATION_SOUND, id);
                        } else {
                            showWriteSettingsDialog(PERMISSION_CHANGE_NOTIFICATION_SOUND, id);
                        }
                    }
                    break;
                case MENU_GROUP_SET_ALARM_SOUND:
                    if (pendingAlarmPermission) {
                        if (canWriteSettings()) {
                            setRingtoneWithStoragePermission(PERMISSION_SET_ALARM_SOUND, id);
                        } else {
                            showWriteSettingsDialog(PERMISSION_SET_ALARM_SOUND, id);
                        }
                    }
                    break;
                case MENU_GROUP_RINGTONE:
                    if (pendingNotificationPermission) {
                        if (canWriteSettings()) {
                            setRingtoneWithStoragePermission(PERMISSION_CHANGE_RINGTONE, id);
                        } else {
                            showWriteSettingsDialog(PERMISSION_CHANGE_RINGTONE, id);
                        }
                    }
                    break;
                case MENU_GROUP_TRACK_INFO:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(id);
                        if (audioItem != null) {
                            // The pending item must be set before showDialog, because
                            // onPrepareDialog reads it to start the fetch.
                            pendingTrackItem = audioItem;
                            showDialog(DIALOG_FINDING_METADATA);
                        }
                    }
                    break;
                // Shares the chosen row's text; a missing playlist or item shows a toast instead
                // of starting the share.
                case MENU_GROUP_SHARE:
                    if (shareEnabled) {
                        int errorId = -1;
                        if (playlist != null) {
                            AudioItem currentItem = playlist.getItem(id);
                            if (currentItem != null) {
                                String recommendText = buildShareText(currentItem);
                                if (recommendText.length() == 0) {
                                    recommendText = getString(R.string.listening_to,
                                            AppHelper.getActivityTitle(this, activityIndex));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, recommendText);
                            } else {
                                errorId = R.string.error_could_not_get_selected_item;
                            }
                        } else {
                            errorId = R.string.error_no_playlist;
                        }
                        if (errorId != -1) {
                            Toast.makeText(this, errorId, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case MENU_GROUP_DOWNLOAD_AND_PLAY:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(id);
                        if (audioItem != null && audioItem.isRemote() && !audioItem.trackType.isLiveStream()) {
                            // A fresh request code keeps this track's play PendingIntent from
                            // being merged with one made for another track.
                            int requestCode = RequestCodes.next();
                            PendingIntent resultPending = buildPlayPendingIntent(this, playlist,
                                    id, audioItem.title, requestCode);
                            if (resultPending != null) {
                                // With the cache service bound, the download is queued directly
                                // with the play PendingIntent. Otherwise a DOWNLOAD intent with
                                // the AUTOPLAY extras starts the service. Both paths pass the same
                                // PendingIntent.
                                if (audioCacheService != null) {
                                    audioCacheService.queueDownloadWithOptions(audioItem.uri, false, true, resultPending);
                                } else {
                                    intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", audioItem.uri);
                                    intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", true);
                                    intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY_INTENT", resultPending);
                                    startService(intent);
                                }
                                trackEvent = true;
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                // Downloads only remote items that are not live streams, without auto-play.
                case MENU_GROUP_DOWNLOAD:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(id);
                        if (audioItem != null && audioItem.isRemote() && !audioItem.trackType.isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.queueDownload(audioItem.uri, false);
                            } else {
                                intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                // Cancelling needs a bound cache service; there is no intent fallback.
                case MENU_GROUP_CANCEL_DOWNLOAD:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(id);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.uri);
                        }
                    }
                    break;
                // Play and stream both go through playTrack, which resumes from the cached
                // position.
                case MENU_GROUP_PLAY:
                case MENU_GROUP_STREAM:
                    playTrack(id);
                    trackEvent = true;
                    break;
                // Pause and stop act only on the row the service is currently playing. They mark
                // the service active with this screen's player type before sending the command.
                case MENU_GROUP_PAUSE:
                    if (audioService != null && playlist != null &&
                            playlist.isSamePlaylist(audioService.getPlaylist()) &&
                            playlist.isCurrent(id)) {
                        audioService.playerType = PODCAST_PLAYER_TYPE;
                        audioService.setActive(true);
                        intent = new Intent(audioService.getPauseAction(), null, this,
                                audioService.getClass());
                        startService(intent);
                    }
                    break;
                case MENU_GROUP_STOP:
                    if (audioService != null && playlist != null &&
                            playlist.isSamePlaylist(audioService.getPlaylist()) &&
                            playlist.isCurrent(id)) {
                        audioService.playerType = PODCAST_PLAYER_TYPE;
                        audioService.setActive(true);
                        intent = new Intent(audioService.getStopAction(), null, this,
                                audioService.getClass());
                        startService(intent);
                    }
                    break;
                // For the row the service is playing, rewinding seeks the service to 0 and clears
                // the saved position. For any other row only the saved position is reset, which
                // needs the cache service. The list is redrawn when either happened.
                case MENU_GROUP_REWIND:
                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                playlist.isCurrent(id)) {
                            audioService.playerType = PODCAST_PLAYER_TYPE;
                            audioService.setActive(true);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(id), 0);
                            }
                            changePosition = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(id), 0);
                            changePosition = true;
                        }
                        if (changePosition) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Deletes through the bound service, or with a DELETE intent when the service is
                // unbound.
                case MENU_GROUP_DELETE:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(id);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCache(audioItem.uri);
                            } else {
                                intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", audioItem.uri);
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            if (trackEvent) {
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Keeps the request until the user returns from the system write-settings screen. A positive
     * answer opens that screen for this package, and onActivityResult resumes from there. Any
     * other answer, or a cancel, clears the pending pair.
     */
    private void showWriteSettingsDialog(int requestCode, int adapterIndex) {
        pendingRequestCode = requestCode;
        pendingRingtoneType = adapterIndex;
        String message = getString(R.string.write_settings_permission_request);
        showPermissionDialog(message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.mivorio.dev22397.app142262"));
                                startActivityForResult(intent, WRITE_SETTINGS_REQUEST);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingRequestCode = -1;
                                pendingRingtoneType = -1;
                                break;
                            default:
                                pendingRequestCode = -1;
                                pendingRingtoneType = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingRingtoneType = -1;
                    }
                });
    }

    /**
     * Stores the pending request, then asks for storage permission if it is missing, with a
     * rationale dialog when Android suggests one. The ringtone request code doubles as the
     * permission request code, so onRequestPermissionsResult can tell which type was wanted. When
     * permission is already granted, the ringtone is set and the pending pair is cleared at once.
     */
    private void setRingtoneWithStoragePermission(int requestCode, int adapterIndex) {
        pendingRequestCode = requestCode;
        pendingRingtoneType = adapterIndex;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(
                                                Podcast_1607890149_e08a92e6e6.this,
                                                new String[]
                                                        {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingRequestCode);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingRequestCode = -1;
                                        pendingRingtoneType = -1;
                                        break;
                                    default:
                                        pendingRequestCode = -1;
                                        pendingRingtoneType = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingRequestCode = -1;
                                pendingRingtoneType = -1;
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }
        } else {
            // The request-code-to-type mapping here must stay in step with the one in
            // onRequestPermissionsResult.
            switch (requestCode) {
                case PERMISSION_CHANGE_NOTIFICATION_SOUND:
                    setAsRingtone(adapterIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case PERMISSION_CHANGE_RINGTONE:
                    setAsRingtone(adapterIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case PERMISSION_SET_ALARM_SOUND:
                    setAsRingtone(adapterIndex, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            pendingRequestCode = -1;
            pendingRingtoneType = -1;
        }
    }

    /**
     * Before Android 6.0 (API 23) this permission is granted at install time, so there is nothing
     * to check.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        } else {
            return true;
        }
    }

    /**
     * Both buttons share one click listener, which tells them apart by the which argument. Back
     * presses and outside taps go to the cancel listener.
     */
    private void showPermissionDialog(String message,
                                      DialogInterface.OnClickListener clickListener,
                                      DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, clickListener)
                .setNegativeButton(android.R.string.cancel, clickListener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * An empty result array counts as denied. The pending pair is cleared after every result,
     * granted or not.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_CHANGE_NOTIFICATION_SOUND:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingRingtoneType, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case PERMISSION_CHANGE_RINGTONE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingRingtoneType, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case PERMISSION_SET_ALARM_SOUND:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingRingtoneType, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRequestCode = -1;
        pendingRingtoneType = -1;
    }

    /**
     * Returning from the write-settings screen resumes the ringtone request only if the permission
     * is now granted and a request is still pending. Otherwise the pending pair is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == WRITE_SETTINGS_REQUEST) {
            if (canWriteSettings()) {
                if (pendingRequestCode != -1 && pendingRingtoneType != -1) {
                    setRingtoneWithStoragePermission(pendingRequestCode, pendingRingtoneType);
                }
            } else {
                pendingRequestCode = -1;
                pendingRingtoneType = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * The dialog's scroll position is read live and saved only while the info dialog is showing.
     * Otherwise no scroll value is saved, and onCreate restores 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingTrackItem != null) {
            outState.putParcelable(KEY_RESOLVE_TRACK, pendingTrackItem);
        }
        outState.putString(KEY_LAST_BAD_HTML, lastBadHtml);
        outState.putBoolean(KEY_SHOWING_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(KEY_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        outState.putString(KEY_TRACK_INFO_TITLE, trackTitle);
        outState.putString(KEY_TRACK_INFO_ALBUM, trackAlbum);
        outState.putString(KEY_TRACK_INFO_ARTIST, trackArtist);
        outState.putString(KEY_TRACK_INFO_YEAR, trackYear);
        outState.putString(KEY_TRACK_INFO_SHOUTCAST, trackShoutcast);
        outState.putString(KEY_TRACK_INFO_DESCRIPTION, trackDescription);
        outState.putBoolean(KEY_START_PROGRESS_WHEN_READY, startProgressWhenReady);
        outState.putBoolean(KEY_NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(KEY_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        outState.putString(KEY_STATUS_TEXT, statusText);
    }

    /**
     * These are managed dialogs. showDialog creates each one once through this method, and
     * onPrepareDialog fills it before each showing; removeDialog discards it, so the next
     * showDialog creates it again.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_TRACK_INFO:
                // The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState
                // can read its scroll position.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface dialogInterface, int which) {
                                   showingTrackInfo = false;
                               }
                            }
                        )
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                               @Override
                               public void onCancel(DialogInterface dialogInterface) {
                                   showingTrackInfo = false;
                               }
                           }
                        )
                        .create();
                break;
            case DIALOG_FINDING_METADATA:
                ProgressDialog pd = new ProgressDialog(this);
                dialog = pd;
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                // Cancelling the progress dialog cancels a running fetch, forgets the pending item
                // and discards the dialog.
                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            removeDialog(DIALOG_FINDING_METADATA);
                        }
                    }
                });
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Fills the info dialog from the stored texts, each section visible only when its text is
     * non-empty. For the progress dialog, it starts the fetch that suits the pending item.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_TRACK_INFO:
                // Nothing is filled when the dialog is not meant to be showing or its view is
                // missing.
                if (!showingTrackInfo || trackInfoView == null) {
                    break;
                }
                TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    String trackTitle = this.trackTitle;
                    if (trackTitle != null && trackTitle.length() > 0) {
                        titleText.setText(trackTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                // The artist, album, year, stream and description sections follow the same rule:
                // heading, divider and text are shown together for a non-empty value and hidden
                // together otherwise.
                if (trackArtist != null && trackArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackArtist);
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
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackAlbum != null && trackAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackYear != null && trackYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackShoutcast != null && trackShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackDescription != null && trackDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // The scroll position is restored with post, after the new text has been
                        // laid out, and only when a description is shown.
                        final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
                break;
            case DIALOG_FINDING_METADATA:
                AudioItem pendingItem = pendingTrackItem;
                if (pendingItem != null) {
                    // Live streams fetch stream metadata through MetadataTask, but only for a URL
                    // that hasNewBadHtml accepts. Otherwise the dialog is answered at once with
                    // empty stream information.
                    if (pendingItem.trackType.isLiveStream()) {
                        String html = pendingItem.uri;
                        if (hasNewBadHtml(html)) {
                            pendingTrackItem = pendingItem;
                            StreamInfoCallback callback = new StreamInfoCallback(this, pendingItem);
                            MetadataTask metadataTask = new MetadataTask(callback);
                            trackInfoTask = metadataTask;
                            metadataTask.execute(new String[] {html});
                        } else {
                            onTrackInfoReady(pendingItem, StreamInfo.empty());
                        }
                    } else {
                        String uri = pendingItem.uri;
                        pendingTrackItem = pendingItem;
                        FileInfoCallback callback = new FileInfoCallback(this, pendingItem);
                        // Assets are opened from the playlist folder, while other files are read
                        // from their URI through UrlInfoTask.
                        if (pendingItem.isAsset()) {
                            AssetInfoTask assetTask = new AssetInfoTask(callback);
                            trackInfoTask = assetTask;
                            try {
                                String folder = playlist.folder;
                                // Example: folder "audio" and URI "ep1.mp3" give "audio/ep1.mp3";
                                // a null or empty folder uses the URI alone.
                                String assetName = folder != null && !"".equals(folder)
                                        ? folder + "/" + uri : uri;
                                AssetFileDescriptor afd = getAssets().openFd(assetName);
                                assetTask.execute(new AssetFileDescriptor[] {afd});
                            } catch (IOException e) {
                                // An asset that cannot be opened clears the pending fetch and
                                // posts an error to the handler instead of showing results.
                                e.printStackTrace();
                                trackInfoTask = null;
                                pendingTrackItem = null;
                                if (handler != null) {
                                    handler.post(new TrackInfoErrorPost(this, pendingItem));
                                }
                            }
                        } else {
                            UrlInfoTask urlTask = new UrlInfoTask(callback);
                            trackInfoTask = urlTask;
                            urlTask.execute(new String[] {uri});
                        }
                    }
                } else {
                    // Without a pending item, for example after it was cleared, a fallback is
                    // posted to the handler.
                    if (handler != null) {
                        handler.post(new TrackInfoFallbackPost(this));
                    }
                }
                break;
            default:
                break;
        }
    }

    private PlayerType streamQuality = PlayerType.STREAM;
    private Toast toast = null;

    /**
     * audioBound is true while the connection is up. audioBindRequested stays true from the
     * bindService call until onStop unbinds.
     */
    private boolean audioBound = false;
    private boolean audioBindRequested = false;
    /**
     * The three ringtone menu actions go ahead only while their flag is set.
     */
    private boolean pendingRingtonePermission = false;
    private boolean pendingNotificationPermission = false;
    private boolean pendingAlarmPermission = false;

    /**
     * Prefers this playlist's mode, then the service's, then SEQUENTIAL. A playlist whose mode is
     * null yields null.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    private boolean blinkVisible = false;

    /**
     * Each tick toggles the current-time view between visible and invisible; nothing happens until
     * that view has been found.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });
    /**
     * Created with the activity on the main thread, so the runnables posted to it run on the UI
     * thread.
     */
    private final Handler handler = new Handler();

    /**
     * Updates the seek bar and time text, and reschedules itself every 1000 ms while the service
     * is playing. It stops once playback stops or the seek bar or service is missing. A position
     * of -1 shows "0:00".
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        updateTimeText(Podcast_1607890149_e08a92e6e6.this,
                                TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        updateTimeText(Podcast_1607890149_e08a92e6e6.this, "0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Static helper that looks up the time view lazily and skips the update when the layout has
     * none.
     */
    static void updateTimeText(Podcast_1607890149_e08a92e6e6 activity, String timeString) {
        if (activity.currentTimeView == null) {
            activity.currentTimeView = (TextView)activity.findViewById(R.id.time_current);
        }
        if (activity.currentTimeView != null) {
            activity.currentTimeView.setText(timeString);
        }
    }

    /**
     * A new task is created for every call. On current Android versions AsyncTask.execute runs
     * tasks one after another on a single background thread, so overlapping syncs queue rather
     * than run together.
     */
    static void startCacheSync(Podcast_1607890149_e08a92e6e6 activity) {
        activity.cacheSyncTask = activity.new CacheSyncTask();
        if (activity.cacheSyncTask != null) {
            activity.cacheSyncTask.execute(new Void[0]);
        }
    }

    /**
     * True when the service holds this same playlist; both must be present.
     */
    private boolean isPlaylistActive() {
        return audioService != null && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    private static final String REPEAT_MODE_KEY = "REPEAT_MODE";

    /**
     * One file name serves saving, loading, expanding and the load PendingIntent in
     * buildPlayIntent, so all of them refer to the same saved playlist.
     */
    private static final String PLAYLIST_FILENAME = "Podcast_1607890149_e08a92e6e6_playlist.json";
    /**
     * The manager takes the playlist from its static current playlist, so the playlist is set
     * there before the SAVE intent is sent.
     */
    private void savePlaylist() {
        Intent intent = new Intent(
                "com.mivorio.dev22397.app142262.Podcast_1607890149_e08a92e6e6.PlaylistManager.action.SAVE",
                null, this, Podcast_1607890149_e08a92e6e6_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Podcast_1607890149_e08a92e6e6_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Hands the manager a template playlist, built without the resource arrays but with the same
     * id and settings as in onCreate, plus the four resource array ids. It asks the manager to
     * save after expanding, and shows the refresh progress until the EXPANDED or ERROR broadcast
     * stops it.
     */
    private void requestPlaylistExpand() {
        Intent intent = new Intent(
                "com.mivorio.dev22397.app142262.Podcast_1607890149_e08a92e6e6.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Podcast_1607890149_e08a92e6e6_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.id = "Podcast_1607890149_e08a92e6e6/podcast_playlist_48";
        builder.source = Playlist.PlaylistSource.MANUAL;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.itemClassName = "com.mivorio.dev22397.app142262.Podcast_1607890149_e08a92e6e6_Episode";
        Playlist appPl = builder.build();
        Podcast_1607890149_e08a92e6e6_PlaylistManager.setCurrentPlaylist(appPl);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILES_RES_ID",
                R.array.Podcast_1607890149_e08a92e6e6_track_files);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Podcast_1607890149_e08a92e6e6_track_titles);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Podcast_1607890149_e08a92e6e6_track_descriptions);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Podcast_1607890149_e08a92e6e6_track_types);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshProgress();
    }

    /**
     * Asks the manager to load PLAYLIST_FILENAME with the given age limit in milliseconds.
     * PlaylistManagerReceiver handles the loaded and not-loaded broadcasts.
     */
    private void requestPlaylistLoad(long expires) {
        Intent intent = new Intent(
                "com.mivorio.dev22397.app142262.Podcast_1607890149_e08a92e6e6.PlaylistManager.action.LOAD",
                null, this, Podcast_1607890149_e08a92e6e6_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.MAX_AGE_MILLISECS", expires);
        startService(intent);
    }

    /**
     * Stores the first completely visible row, or 0 when no row is fully visible, in this
     * activity's own preferences. The playlist's state name and current index are stored with it.
     */
    private void saveListScroll() {
        if (layoutManager != null) {
            int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisible == -1) {
                firstVisible = 0;
            }
            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            if (settings != null) {
                SharedPreferences.Editor editor = settings.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstVisible);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.state.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Scrolls back to the stored row, or to 0 when nothing was stored.
     */
    private void restoreListScroll() {
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
            int listIndex = settings.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Creates the adapter on first use, with this activity as all three of its listeners, or swaps
     * the playlist into the existing adapter. It then restores the scroll and runs any pending
     * auto-play under the same rule as audioConnection: only when the service is stopped, or
     * paused on another playlist.
     */
    private void refreshTrackList() {
        if (recyclerView == null) {
            return;
        }
        EpisodeAdapter adapter = (EpisodeAdapter)recyclerView.getAdapter();
        if (adapter == null) {
            recyclerView.setAdapter(new EpisodeAdapter(this, this, this, playlist, audioCacheService,
                    R.layout.podcast_list_row_podcast_1607890149_e08a92e6e6));
        } else {
            adapter = (EpisodeAdapter)recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
                if (audioCacheService != null) {
                    adapter.setCacheSnapshot(audioCacheService);
                }
            }
        }
        restoreListScroll();
        Playlist currentPlaylist;
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                currentPlaylist = audioService.getPlaylist();
                boolean sameAsCurrent = playlist.isSamePlaylist(currentPlaylist);
                if (audioService.isStopped() || (audioService.isPaused() && !sameAsCurrent)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                // Without an auto-play request or a pending first-track play, the method ends here
                // and leaves playFirstPending untouched.
                if (!playFirstPending) {
                    return;
                }
                currentPlaylist = audioService.getPlaylist();
                boolean sameAsCurrent = playlist.isSamePlaylist(currentPlaylist);
                if (audioService.isStopped() || (audioService.isPaused() && !sameAsCurrent)) {
                    playTrack(0);
                }
            }
            // Cleared after any play attempt so the first track is not started again later.
            playFirstPending = false;
        }
    }

    /**
     * Expands the refresh entry's action view when it exists. Otherwise it records the request so
     * onCreateOptionsMenu can start the progress.
     */
    private void startRefreshProgress() {
        boolean trigger = true;
        if (refreshMenuItem != null) {
            trigger = false;
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
        }
        startProgressWhenReady = trigger;
    }

    /**
     * Collapses the refresh entry if it exists and drops any deferred start.
     */
    private void stopRefreshProgress() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Cancels a running information fetch and drops the pending item and the service reference;
     * unbinding already happened in onStop.
     */
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * The scroll position is saved on every pause so refreshTrackList can restore it later.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListScroll();
        retainingConfig = false;
    }

    /**
     * On return from the stopped state, an expandable playlist is refreshed according to the
     * manager's stored status. EXPANDED triggers a new expansion and SAVED a load with a 24-hour
     * limit; any other status requests nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.onActivityRestart();
            PlaylistStatus status = Podcast_1607890149_e08a92e6e6_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                requestPlaylistExpand();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                requestPlaylistLoad(86400000L);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Marks that this instance is being kept for a configuration change; onPause resets the flag.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }
}
