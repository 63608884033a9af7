/*
 * Shows a podcast's episodes in a RecyclerView and drives playback and downloads through two bound
 * services: AudioService plays tracks, and AudioCacheService keeps a downloaded, queued, pinned or
 * playing state for each uri. onCreate either asks the playlist manager service to load a saved
 * JSON playlist or builds one at once from resource arrays. onStart binds both services and
 * registers four local broadcast receivers; onStop saves, cancels the background sync, unbinds and
 * unregisters, clearing the fields so the next onStart repeats each step. The playlist,
 * audioService and audioCacheService fields are shared by the receivers, the two
 * ServiceConnections, the menus and CacheSyncTask, so each path null-checks them before use.
 * Context menu entries carry an action group id and the row position, which onContextItemSelected
 * decodes; ringtone actions pass through write-settings and storage permission steps that keep the
 * pending request in two fields.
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
 * Receives button clicks directly, and row clicks and context menu creation from EpisodeAdapter,
 * which refreshAdapter constructs with this activity as its listeners.
 */
public class Podcast_1607889849_5b4aaa837d extends MivorioActivity
        implements View.OnClickListener, EpisodeAdapter.ItemClickListener, EpisodeAdapter.ContextMenuListener {
    /**
     * Static, so the value is shared by every instance; when false, onCreateContextMenu offers
     * neither download entry for uncached remote items.
     */
    private static boolean downloadEnabled = true;

    /**
     * Last text passed to setStatusText; onSaveInstanceState stores it under StatusText and
     * onCreate puts it back into the title view after recreation.
     */
    private String statusText;
    /**
     * Vertical scroll of the track-info dialog's scroll view, captured in onSaveInstanceState
     * while the dialog shows and reapplied by a posted scrollTo in onPrepareDialog.
     */
    int trackInfoScrollY;
    /**
     * Texts of the track-info dialog, filled by showTrackInfoDialog and read by onPrepareDialog; a
     * null or empty value hides that section's heading, line and text.
     */
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
    /**
     * Item whose info is being fetched: set when the track-info action is chosen, read when the
     * progress dialog is prepared, and parcelled into the saved state so a recreated activity
     * treats the info flow as still open.
     */
    AudioItem pendingAudioItem;
    /**
     * The info task started by onPrepareDialog; it is cancelled with interruption when the
     * progress dialog is cancelled or the activity is destroyed, and cleared when
     * showTrackInfoDialog runs.
     */
    TrackInfoTask pendingTask;
    /**
     * Uri that isNewHtml compares against: a live stream whose uri equals it skips the metadata
     * fetch and opens the dialog without stream details. Kept across recreation under the key
     * LastBad7Html; volatile makes a write from one thread visible to reads on another.
     */
    volatile String lastBadHtml;

    /**
     * Static helper that isParentReachable asks about the parent activity, with the key material.
     */
    private static MivorioActivity.ActivityHelper parentChecker = new MivorioActivity.ActivityHelper();

    /**
     * True when the resource arrays describe a playlist the manager service must expand; it
     * selects loading over building in onCreate, reloading in onRestart and saving in onStop, and
     * survives recreation through the saved state.
     */
    private boolean playlistExpandable;
    /**
     * When true, the first point that sees both a playlist and a bound player plays track 0;
     * onCreate sets it false.
     */
    private boolean shouldAutoPlay;
    /**
     * True from onRetainCustomNonConfigurationInstance until the next onPause.
     */
    private boolean retainingConfig;
    protected RecyclerView episodeList;
    protected LinearLayoutManager layoutManager;

    /**
     * Refresh entry of the options menu, null until onCreateOptionsMenu finds it or when the menu
     * has no refresh entry; startRefreshAnimation and stopRefreshAnimation expand and collapse its
     * action view.
     */
    private MenuItem refreshMenuItem;
    /**
     * Set when a refresh animation was requested before refreshMenuItem existed;
     * onCreateOptionsMenu then calls startRefreshAnimation, which clears it. Saved across
     * recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps its refresh entry; onCreate sets it for expandable playlists
     * and it is saved across recreation.
     */
    private boolean needRefreshAction;
    /**
     * True while the track-info dialog is open; its OK button and cancel clear it, and onCreate
     * reads the saved value to choose the playlist load age.
     */
    boolean showingTrackInfo;
    private Playlist playlist;
    private CacheSnapshot cacheSnapshot;
    private AudioService audioService;
    private AudioCacheService audioCacheService;
    private LocalBroadcastManager localBroadcastManager;
    private AudioServiceReceiver audioServiceReceiver;
    private AudioCacheServiceReceiver audioCacheReceiver;
    /**
     * Most recent background sync; each new CacheSyncTask replaces this reference, and onStop
     * cancels the one it holds.
     */
    private CacheSyncTask cacheSyncTask;
    private SeekBar seekBar;
    /**
     * Resolved through AppHelper in onCreate while still -1; the share paths use it for the
     * fallback activity title.
     */
    int activityIndex = -1;

    private TextView titleView;
    /**
     * Group id of the ringtone action waiting on a permission step, or -1; it doubles as the
     * request code passed to requestPermissions.
     */
    private int permissionRequestCode = -1;
    /**
     * Track position of that pending ringtone action, or -1; onActivityResult resumes only when
     * both pending fields are set.
     */
    private int permissionTrackIndex = -1;
    /**
     * Player type read from PodcastPreferences on every onStart.
     */
    private PlayerType streamMode = PlayerType.STREAM;
    /**
     * One Toast kept for showToast, so each new message replaces the text of the same toast
     * instead of stacking new ones.
     */
    private Toast toast = null;
    private int lastSeekPosition = -536870913;
    private int lastPlayPosition = -536870913;
    /**
     * Set once cacheConnection is connected; with audioCacheStarted it keeps onStart from starting
     * and binding twice and tells onStop to unbind.
     */
    private boolean audioCacheBound;
    /**
     * Set as soon as onStart starts and binds the cache service, before the connection arrives.
     */
    private boolean audioCacheStarted;
    /**
     * True between onServiceConnected and disconnection or onStop; playTrackAt binds only while it
     * is false.
     */
    private boolean serviceBound = false;
    /**
     * Set when a bind to AudioService has been issued, so onStart does not bind again and onStop
     * unbinds even if the connection never arrived.
     */
    private boolean serviceBindRequested = false;
    /**
     * The three ringtone flags gate the ringtone, notification and alarm actions in
     * onContextItemSelected; a false flag makes the action do nothing.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    /**
     * When true, each menu built for a valid row ends with a share entry, and the share action is
     * carried out.
     */
    private boolean shareEnabled = true;
    /**
     * Decides in onCreateOptionsMenu whether the share item is shown as an always-visible action
     * or removed.
     */
    private boolean shareMenuVisible = true;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Next visibility the blink runnable applies to the current-time label; it starts false, so
     * the first tick hides the label.
     */
    private boolean titleBlinkVisible = false;
    private TextView currentTimeView;
    /**
     * Created on the thread that constructs the activity, so runnables posted by
     * showTrackInfoDialog and onPrepareDialog run on that thread's looper.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation recorded in onCreate.
     */
    private int lastRotation = -1;
    private SetRingtoneReceiver setRingtoneReceiver;
    /**
     * Track position from the launching intent's AutoPlayTrack extra, or -1; consumed by whichever
     * of refreshAdapter and onServiceConnected first sees both a playlist and a player.
     */
    private int autoPlayTrack = -1;
    /**
     * Toolbar color reported by onToolbarSwatchReady when it is not -1.
     */
    private int toolbarColor;
    /**
     * View inflated for the track-info dialog in onCreateDialog; onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll position.
     */
    private View infoDialogView;

    // Context menu groups
    private static final int GROUPID_SET_RINGTONE = 1;
    /**
     * Each menu entry uses one of these as its group id and the row position as its item id, which
     * is how onContextItemSelected recovers both the action and the track.
     */
    private static final int GROUPID_SET_NOTIFICATION_SOUND = 2;
    /**
     * Group ids 1, 2 and 3 also serve as permission request codes, so onRequestPermissionsResult
     * maps a result back to the ringtone type through the same constants.
     */
    private static final int GROUPID_SET_ALARM = 3;
    private static final int GROUPID_SHARE = 4;
    /**
     * Chosen in onContextItemSelected to store the item and open the progress dialog that starts
     * the info fetch.
     */
    private static final int GROUPID_TRACK_INFO = 6;
    private static final int GROUPID_PLAY_AND_DOWNLOAD = 11;
    private static final int GROUPID_DOWNLOAD = 12;
    private static final int GROUPID_CANCEL_DOWNLOAD = 13;
    private static final int GROUPID_STREAM = 14;
    private static final int GROUPID_PLAY = 15;
    private static final int GROUPID_PAUSE = 16;
    private static final int GROUPID_STOP = 17;
    private static final int GROUPID_REWIND = 18;
    private static final int GROUPID_DELETE = 19;

    // Request code used when asking the user for the write settings permission
    private static final int REQUEST_WRITE_SETTINGS = 50;

    /**
     * Wraps buildPlayIntent in a service PendingIntent with flags 0. Callers pass a fresh
     * RequestCodes.next() value because PendingIntent matching ignores extras: reusing a request
     * code for an equal action and component would hand back an existing PendingIntent that
     * carries another track's extras.
     */
    static PendingIntent buildPendingPlayIntent(Context context, Playlist playlist, int trackIndex,
                                                String playTitle, int requestCode) {
        Intent playIntent = buildPlayIntent(context, playlist, trackIndex, playTitle);
        return PendingIntent.getService(context, requestCode, playIntent, 0);
    }

    /**
     * Builds the explicit PLAY intent for AudioService: track index, player type 2 (the value this
     * activity also writes into audioService.playerType), the playlist id when there is a
     * playlist, the manager key prefix, an optional title, and a PendingIntent asking the manager
     * service to load this podcast's JSON playlist.
     */
    private static Intent buildPlayIntent(Context context, Playlist playlist, int trackIndex, String playTitle) {
        Intent playIntent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, context, AudioService.class);
        playIntent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
        playIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
        if (playlist != null)
            playIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_ID", playlist.id);
        playIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1607889849_5b4aaa837d_PlaylistManager.getKeyPrefix());

        // A null or empty title adds no TITLE extra.
        if (playTitle != null && !playTitle.isEmpty())
            playIntent.putExtra("com.mivorio.dev22397.app142262.extra.TITLE", playTitle);

        Intent loadIntent = Podcast_1607889849_5b4aaa837d_PlaylistManager.createLoadIntent(context, "Podcast_1607889849_5b4aaa837d_playlist.json");
        // Its own request code keeps this load PendingIntent from being matched to one created for
        // an earlier play intent.
        PendingIntent pendingIntent = PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0);
        playIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_LOAD_INTENT", pendingIntent);
        return playIntent;
    }

    /**
     * Receives AudioService broadcasts registered in onStart; every action is dropped while the
     * player holds a different playlist, or while either the player or the playlist is missing, so
     * another playlist's broadcasts do not touch this screen.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        public AudioServiceReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Only reflect the service's state when it's playing this playlist
            if (!isCurrentPlaylistPlaying())
                return;

            // A state change redraws every row through notifyDataSetChanged.
            if ("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev22397.app142262.extra.STATE");
                intent.getIntExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 0);
                RecyclerView.Adapter adapter = episodeList.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else if ("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED".equals(action)) {
                // onStop nulls seekBar, so a late position broadcast stops here.
                if (seekBar == null)
                    return;

                // The position goes to the bar and, formatted by TimeFormatter, to the
                // current-time label; a missing extra reads as 0.
                int position = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.SEEK_POSITION", 0);
                seekBar.setProgress(position);

                // The label is looked up once and cached in the field for later broadcasts and for
                // the progress updater.
                if (currentTimeView == null)
                    currentTimeView = findViewById(R.id.time_current);
                if (currentTimeView != null)
                    currentTimeView.setText(TimeFormatter.format(position));
            } else if ("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                return;
            } else if ("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED".equals(action)) {
                return;
            } else if ("com.mivorio.dev22397.app142262.broadcast.ERROR".equals(action)) {
                // The error text goes to the title view through setStatusText, so it is also kept
                // for recreation.
                String message = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
                if (message != null) {
                    setStatusText(message);
                }
            }
        }
    }

    /**
     * Receives AudioCacheService broadcasts; unlike the player receiver it does not check which
     * playlist the player is serving.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        public AudioCacheServiceReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Any cache status change redraws all rows.
            if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView.Adapter adapter = episodeList.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED".equals(action)
                    || "com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    if (playlist != null)
                        playlist.indexOfUri(uri);
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");

                if (uri != null && uri.length() > 0) {
                    // Briefly indicate the file has been deleted
                    if (playlist != null) {
                        // Only a deleted uri found in this playlist produces the toast; indexOfUri
                        // gives -1 for any other.
                        int trackIndex = playlist.indexOfUri(uri);

                        if (trackIndex != -1)
                            Toast.makeText(Podcast_1607889849_5b4aaa837d.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                    }
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILENAME");
                // Reacts only to the shared cache file and this podcast's cache file, the two
                // names cacheConnection passes to setCurrentFile and preload; loads of other files
                // are ignored.
                if (fileName != null && (fileName.equals("audio_cache.dat")
                        || fileName.equals("Podcast_1607889849_5b4aaa837d_cache.dat"))) {
                    // A fresh CacheSyncTask reconciles pins and play states against the entries
                    // just loaded.
                    cacheSyncTask = new CacheSyncTask();
                    if (cacheSyncTask != null)
                        cacheSyncTask.execute();

                    // The cache list just finished loading, so update the cached/playing/downloading status of everything
                    RecyclerView.Adapter adapter = episodeList.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED".equals(action)) {
                return;
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR".equals(action)) {
                // Null or empty messages show nothing.
                String message = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
                if (message != null && message.length() > 0) {
                    Toast.makeText(Podcast_1607889849_5b4aaa837d.this, message, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Receives playlist manager broadcasts for this podcast: loaded, not loaded, expanded, saved
     * and error.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        public PlaylistManagerReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // wasCurrentPlaylist is computed before the field is replaced, so it compares the
            // player's playlist with the old one, and a player holding no playlist also counts. It
            // can only be true when audioService is non-null, which the later setPlaylist call
            // relies on.
            if ("com.mivorio.dev22397.app142262.Podcast_1607889849_5b4aaa837d.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                boolean wasCurrentPlaylist = false;
                if (audioService != null) {
                    Playlist p = audioService.getPlaylist();
                    wasCurrentPlaylist = (p == null || p.isSamePlaylist(playlist));
                }
                // Every loaded playlist gets the current playlist's repeat mode (OFF when there is
                // none yet) and the activity's shuffle mode, overwriting whatever the file held.
                Playlist.RepeatMode currentRepeatMode = (playlist != null && playlist.repeatMode != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode currentShuffleMode = getShuffleMode();

                // The manager hands over the list through its static current playlist; when that
                // is null nothing on this screen changes.
                Playlist loadedPlaylist = Podcast_1607889849_5b4aaa837d_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = currentRepeatMode;
                    playlist.shuffleMode = currentShuffleMode;

                    // Carries the player's current track over into the loaded list before it is
                    // shown.
                    syncServicePlaylist(playlist);

                    refreshAdapter();
                    // The loaded list is written back at once, so the file holds the overwritten
                    // repeat and shuffle modes.
                    savePlaylist();

                    if (wasCurrentPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }

                    // Rebuilds the options menu so onPrepareOptionsMenu recomputes the visibility
                    // of goto_current_track.
                    supportInvalidateOptionsMenu();
                }
            } else if ("com.mivorio.dev22397.app142262.Podcast_1607889849_5b4aaa837d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                startPlaylistExpand();
            } else if ("com.mivorio.dev22397.app142262.Podcast_1607889849_5b4aaa837d.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean wasCurrentPlaylist = false;
                if (audioService != null) {
                    Playlist p = audioService.getPlaylist();
                    wasCurrentPlaylist = (p == null || p.isSamePlaylist(playlist));
                }
                Playlist.RepeatMode currentRepeatMode = (playlist != null && playlist.repeatMode != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode currentShuffleMode = getShuffleMode();

                Playlist loadedPlaylist = Podcast_1607889849_5b4aaa837d_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = currentRepeatMode;
                    playlist.shuffleMode = currentShuffleMode;

                    syncServicePlaylist(playlist);

                    refreshAdapter();

                    if (wasCurrentPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }

                    supportInvalidateOptionsMenu();
                }

                // The animation stops even when the manager provided no playlist.
                stopRefreshAnimation();
            } else if ("com.mivorio.dev22397.app142262.Podcast_1607889849_5b4aaa837d.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                return;
            } else if ("com.mivorio.dev22397.app142262.Podcast_1607889849_5b4aaa837d.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.STATUS");

                if (status != null) {
                    // valueOf throws IllegalArgumentException for a name that is not a
                    // PlaylistStatus constant; only ERROR_EXPANDING has an effect, stopping the
                    // animation started by startPlaylistExpand.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        default:
                            break;

                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            break;
                    }
                }
            }
        }
    }

    /**
     * Registered in onStart for SetRingtoneService's RINGTONE_SET and ERROR broadcasts and
     * unregistered in onStop.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        public SetRingtoneReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!"com.mivorio.dev22397.app142262.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.mivorio.dev22397.app142262.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    // Brings the service's copy of the playlist in line with a freshly loaded one
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Does nothing without a player or a new playlist; when the player holds no playlist, the
        // new one is installed directly.
        if (audioService != null && newPlaylist != null) {
            Playlist current = audioService.getPlaylist();
            if (current != null) {
                Playlist.prepare();

                if (!current.equals(playlist)) {
                    // It's a different playlist from the one on the service, so leave the service alone
                    if (!current.isSamePlaylist(newPlaylist))
                        return;

                    // It's the same playlist, but the current track may have changed, so find it again
                    int savedIndex = current.getCurrentIndex();
                    if (savedIndex == -1 || !AudioItem.areSame(current.getItem(savedIndex), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            savedIndex = newPlaylist.indexOf(item);
                            if (savedIndex == -1)
                                savedIndex = newPlaylist.indexOfUri(item.uri);
                        } else
                            savedIndex = -1;
                    }
                    // An index of -1 or out of range leaves the new list's current index as it
                    // was.
                    if (newPlaylist.isValidIndex(savedIndex)) {
                        newPlaylist.setCurrentIndex(savedIndex);
                    }
                }

                // Make sure to set the player state so listeners can update the play/pause icons
                newPlaylist.state = audioService.getState();
            }
            // Reached unless the player holds a different playlist; the player then holds this
            // list object with player type 2.
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 2;
        }
    }

    /**
     * Background pass that reconciles AudioCacheService entries with storage and with the player:
     * pinned items lose their pin when their file is gone, downloaded items are pinned or reset to
     * NONE, queued items are requeued, stale PLAYING or STREAMING entries become STOPPED, and the
     * player's current item gets PLAYING, STREAMING or PAUSED. doInBackground reports whether
     * anything changed, and onPostExecute redraws the list only then.
     */
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
        // Held for the whole run, so onStop clearing the activity's field does not affect it.
        private final AudioCacheService audioCacheService = Podcast_1607889849_5b4aaa837d.this.audioCacheService;

        public CacheSyncTask() {
            super();
        }

        // True when the cached file with this name exists on storage
        private boolean hasCacheFile(String fileName) {
            // Returns false without touching storage when the cache service is missing or the name
            // is null or empty.
            return audioCacheService != null && fileName != null && fileName.length() > 0
                    && new File(audioCacheService.getFilePath(fileName)).exists();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Read once, so a playlist replaced on the main thread does not change the list mid-run.
            final Playlist playlist = Podcast_1607889849_5b4aaa837d.this.playlist;
            boolean updated = false;
            // Without a playlist or cache service there is nothing to compare, so the run reports
            // no change.
            if (playlist == null || audioCacheService == null) {
                return updated;
            }

            // When external storage is unavailable hasCacheFile is never consulted: every pinned
            // entry loses its pin and every downloaded, unpinned entry is reset to NONE.
            boolean storageAvailable = StorageUtils.isExternalStorageAvailable();
            final boolean downloadAllowed = StorageUtils.isExternalStorageAvailable();

            // With a bound player, play states are reconciled as well; the else branch handles
            // pins and downloads only.
            if (audioService != null) {
                boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
                // For another playlist isCurrent is false, so the final block that copies the
                // player's state is skipped for every item.
                final AudioItem current = isCurrent ? audioService.getCurrentItem() : AudioItem.empty();
                // The size is read once, and isCancelled is checked before each item, so onStop's
                // cancel(true) ends the pass between items.
                int fileCount = playlist.size();

                for (int i = 0; i < fileCount; i++) {
                    if (isCancelled())
                        break;

                    final AudioItem item = playlist.getItem(i);
                    if (item == null)
                        continue;
                    String uri = item.uri;
                    // The row is matched against the player's current item with isSameAs rather
                    // than by position.
                    boolean isPlaying = item.isSameAs(current);

                    if (audioCacheService.containsItem(uri)) {
                        CacheItem ci = audioCacheService.getCacheItem(uri);

                        // If it's pinned but there is no cache file available, then remove the pin
                        if (ci.pinned) {
                            // A pinned entry keeps its pin only while storage is available and its
                            // file exists.
                            if (!(storageAvailable && hasCacheFile(ci.fileName))) {
                                audioCacheService.setPinned(uri, false);
                                updated = true;
                            }
                        }

                        // If this cached item is downloaded, check if it has a file that's still available
                        else if (ci.state == CacheItem.CacheState.DOWNLOADED) {
                            // If it has a file available, pin the item
                            if (storageAvailable && hasCacheFile(ci.fileName))
                                audioCacheService.setPinned(uri, true);
                            else
                                audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                            // Set in both outcomes, since pinning and resetting both change the
                            // entry.
                            updated = true;
                        }

                        CacheItem.CacheState state = ci.state;
                        // A queued entry is requeued only when downloads are allowed and the item
                        // is downloadable and not a live stream.
                        if (downloadAllowed && state == CacheItem.CacheState.QUEUED) {
                            // It's queued and may now be downloaded, so queue the request
                            if (item.isDownloadable() && !item.trackType.isLiveStream())
                                audioCacheService.queueDownload(item.uri, false);
                        } else if (state == CacheItem.CacheState.PLAYING
                                || state == CacheItem.CacheState.STREAMING) {
                            // Stale playing or streaming state
                            if (!isCurrent || !isPlaying) {
                                // PLAYING or STREAMING on any row other than the player's current
                                // item of this playlist is lowered to STOPPED.
                                audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                updated = true;
                            }
                        }
                    }

                    // The player's current row takes its state from the service. Example: the
                    // player streaming item 2 of this list gives item 2 STREAMING and a result of
                    // true; if the player is neither playing nor paused, continue leaves the row
                    // untouched.
                    if (isCurrent && isPlaying) {
                        if (audioService.isPlaying()) {
                            if (audioService.isStreaming()) {
                                audioCacheService.setState(uri, CacheItem.CacheState.STREAMING);
                            } else {
                                audioCacheService.setState(uri, CacheItem.CacheState.PLAYING);
                            }
                        } else {
                            if (!audioService.isPaused())
                                continue;
                            audioCacheService.setState(uri, CacheItem.CacheState.PAUSED);
                        }
                        updated = true;
                    }
                }
            } else {
                // Without a player, the loop applies only the pin and download rules.
                int fileCount = playlist.size();

                for (int i = 0; i < fileCount; i++) {
                    if (isCancelled())
                        break;

                    AudioItem item = playlist.getItem(i);
                    if (item == null)
                        continue;
                    String uri = item.uri;

                    if (audioCacheService.containsItem(uri)) {
                        CacheItem ci = audioCacheService.getCacheItem(uri);
                        // Pinned with its file present: left as is; pinned without it: unpinned.
                        if (ci.pinned) {
                            if (storageAvailable && hasCacheFile(ci.fileName))
                                continue;
                            audioCacheService.setPinned(uri, false);
                        } else {
                            // Unpinned entries in any state other than DOWNLOADED are left alone.
                            if (ci.state != CacheItem.CacheState.DOWNLOADED)
                                continue;
                            if (storageAvailable && hasCacheFile(ci.fileName))
                                audioCacheService.setPinned(uri, true);
                            else
                                audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                        }
                        // Any path reaching here changed the entry.
                        updated = true;
                    }
                }
            }

            return updated;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Nothing is redrawn after cancellation or when no entry changed.
            if (isCancelled() || !result)
                return;
            if (episodeList != null) {
                RecyclerView.Adapter adapter = episodeList.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Connection to AudioService. On connect the player gets this list when it holds none or an
     * empty one, and the activity adopts the player's copy when both name the same playlist, so
     * both then share one object; a different non-empty playlist on the player is left alone.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            audioService = (AudioService) binder.serviceReference.get();
            serviceBound = true;

            // With no playlist yet, as while an expandable list is still loading, only the menu is
            // rebuilt here.
            if (playlist != null && audioService != null) {
                Playlist current = audioService.getPlaylist();
                if (current == null || current.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setActive(true);
                } else if (playlist.isSamePlaylist(current)) {
                    // Use the service's copy of the playlist
                    playlist = current;
                    audioService.playerType = 2;
                    audioService.setActive(true);
                    // The adapter may not exist yet if refreshAdapter has not run; refreshAdapter
                    // then builds it with the adopted list.
                    EpisodeAdapter adapter = (EpisodeAdapter) episodeList.getAdapter();
                    if (adapter != null)
                        adapter.setPlaylist(current);
                }

                // Sync "playing" metadata caches
                cacheSyncTask = new CacheSyncTask();
                if (cacheSyncTask != null)
                    cacheSyncTask.execute();

                // If the caller has asked to auto-play a track, do so
                if (autoPlayTrack >= 0) {
                    // An explicit AutoPlayTrack index wins over shouldAutoPlay. Both are cleared
                    // after playing so a later rebind does not start playback again.
                    // refreshAdapter consumes the same request, and whichever first sees both a
                    // playlist and a bound service uses it. As there, playback of this list is
                    // never interrupted.
                    if (audioService.isStopped() || audioService.isPaused() && !playlist.isSamePlaylist(audioService.getPlaylist()))
                        playTrackAt(autoPlayTrack);
                    // Cleared whether or not playTrackAt ran, so a request declined because the
                    // player is playing, or paused on this list, is dropped rather than retried.
                    autoPlayTrack = -1;
                    shouldAutoPlay = false;
                } else if (shouldAutoPlay) {
                    playTrackAt(0);
                    shouldAutoPlay = false;
                }
            }

            // The goto_current_track entry depends on the player, so the menu is rebuilt once the
            // player arrives.
            supportInvalidateOptionsMenu();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService keeps its reference until onDestroy.
            serviceBound = false;
        }
    };

    /**
     * Connection to AudioCacheService. On connect it selects the shared cache file, preloads this
     * podcast's file, marks the player active if it serves this list, gives the adapter the cache
     * service to read states from, and starts a sync.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            audioCacheService = (AudioCacheService) binder.serviceReference.get();
            audioCacheBound = true;

            // Always make sure the service is using the cache shared by all playlists
            audioCacheService.setCurrentFile("audio_cache.dat");

            // Ensure the cache for this playlist is loaded
            audioCacheService.preload("Podcast_1607889849_5b4aaa837d_cache.dat");

            if (audioService != null && playlist != null) {
                if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                    audioService.setActive(true);
                }
            }
            // If the adapter does not exist yet, refreshAdapter passes the cache service when it
            // creates one.
            EpisodeAdapter adapter = (EpisodeAdapter) episodeList.getAdapter();
            if (adapter != null)
                adapter.setCacheSnapshot(audioCacheService);

            // Sync "cached" metadata caches
            cacheSyncTask = new CacheSyncTask();
            if (cacheSyncTask != null)
                cacheSyncTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioCacheBound = false;
            // On disconnect the adapter stops reading cache state; audioCacheService itself is
            // cleared only in onStop.
            cacheSnapshot = null;
            EpisodeAdapter adapter = (EpisodeAdapter) episodeList.getAdapter();
            if (adapter != null)
                adapter.setCacheSnapshot(null);
        }
    };

    /**
     * Toggles the current-time label on each tick: starting from titleBlinkVisible false, ticks
     * give INVISIBLE, VISIBLE, INVISIBLE and so on; nothing happens before the label has been
     * looked up.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(titleBlinkVisible ? View.VISIBLE : View.INVISIBLE);
                titleBlinkVisible = !titleBlinkVisible;
            }
        }
    });

    /**
     * Builds the share text for an item. With a title and any of artist, album or date it gives
     * Title (Artist, Album, date) followed by a space and the uri, skipping missing parts; with a
     * title alone, Title uri; without a title, just the uri. The result always goes through the
     * listening_to format string, so even a null item yields that string around an empty value.
     */
    private String buildNowPlayingText(AudioItem audioItem) {
        String resultText = "";
        if (audioItem != null) {
            String title = audioItem.title;
            if (title != null && title.length() > 0) {
                String metaArtist = audioItem.artist;
                String metaAlbum = audioItem.album;
                String metaDate = audioItem.date;
                boolean hasArtist = (metaArtist != null && metaArtist.length() > 0);
                boolean hasAlbum = (metaAlbum != null && metaAlbum.length() > 0);
                boolean hasDate = (metaDate != null && metaDate.length() > 0);
                if (hasArtist || hasAlbum || hasDate) {
                    // Build the text from metadata
                    title += " (";
                    if (hasArtist) {
                        title += metaArtist;
                        if (hasAlbum)
                            title += ", " + metaAlbum;
                        if (hasDate) {
                            Date date = DateParser.parse(metaDate);
                            // The date is parsed by DateParser and shown as a date only, with
                            // month and weekday names abbreviated.
                            title += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasAlbum) {
                        title += metaAlbum;
                        if (hasDate) {
                            Date date = DateParser.parse(metaDate);
                            title += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasDate) {
                        Date date = DateParser.parse(metaDate);
                        // With only a date, the parentheses hold the date alone with no leading
                        // comma.
                        title += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                    title += ")";
                }

                if (title.length() > 0)
                    title += " ";
                // In the titled case the uri always follows the title part after one space.
                title += audioItem.uri;
                resultText = title;
            } else {
                String uri = audioItem.uri;
                if (uri != null && uri.length() > 0)
                    resultText = audioItem.uri;
            }
        }

        return getString(R.string.listening_to, resultText);
    }

    /**
     * Builds the long-press menu for one row; each entry's group id names the action and its item
     * id carries the row position. An invalid position returns with nothing added, and without the
     * cache service only the share entry can appear.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, int position) {
        if (playlist == null || !playlist.isValidIndex(position))
            return;

        // A null item gets the generic header title.
        AudioItem item = playlist.getItem(position);
        if (item != null)
            menu.setHeaderTitle(item.title);
        else
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        if (audioCacheService != null) {
            // This branch covers remote, downloadable items not yet cached; local,
            // non-downloadable and cached items take the else branch.
            if (item != null && item.isDownloadable() && !item.isLocal() && !audioCacheService.isCached(item.uri)) {
                if (downloadEnabled) {
                    String uri = item.uri;
                    boolean available = true;
                    if (audioCacheService != null) {
                        CacheItem.CacheState cacheState = audioCacheService.getState(uri);
                        // Downloading is offered only when the entry is not already queued,
                        // downloading, downloaded or playing. Example: state NONE shows both
                        // download entries; STREAMING shows only Download, because Download and
                        // play is hidden while streaming.
                        if (cacheState == CacheItem.CacheState.QUEUED
                                || cacheState == CacheItem.CacheState.DOWNLOADING
                                || cacheState == CacheItem.CacheState.DOWNLOADED
                                || cacheState == CacheItem.CacheState.PLAYING)
                            available = false;
                    }
                    if (available) {
                        if (audioCacheService.getState(item.uri) != CacheItem.CacheState.STREAMING)
                            menu.add(GROUPID_PLAY_AND_DOWNLOAD, position, 0, R.string.audio_context_menu_download_and_play);
                        menu.add(GROUPID_DOWNLOAD, position, 0, R.string.audio_context_menu_download);
                    }
                }
                String uri = item.uri;
                boolean canCancel = false;
                if (audioCacheService != null) {
                    CacheItem.CacheState cacheState = audioCacheService.getState(uri);
                    // Cancel appears only while the entry is DOWNLOADING.
                    if (cacheState == CacheItem.CacheState.DOWNLOADING)
                        canCancel = true;
                }
                if (canCancel)
                    menu.add(GROUPID_CANCEL_DOWNLOAD, position, 0, R.string.audio_context_menu_cancel_download);
                boolean available = true;
                if (audioCacheService != null) {
                    CacheItem.CacheState cacheState = audioCacheService.getState(item.uri);
                    // Streaming is offered unless the entry is already streaming, downloading,
                    // downloaded or playing.
                    if (cacheState == CacheItem.CacheState.STREAMING
                            || cacheState == CacheItem.CacheState.DOWNLOADING
                            || cacheState == CacheItem.CacheState.DOWNLOADED
                            || cacheState == CacheItem.CacheState.PLAYING)
                        available = false;
                }
                if (available)
                    menu.add(GROUPID_STREAM, position, 0, R.string.audio_context_menu_stream);
                boolean isThisPlaylist = false;
                if (audioService != null) {
                    Playlist currentOnService = audioService.getPlaylist();
                    isThisPlaylist = playlist.isSamePlaylist(currentOnService);
                }
                // hasTrack requires the player to serve this list, which needs a non-null
                // audioService, so the player calls guarded by hasTrack below never meet a null
                // service.
                boolean hasTrack = isThisPlaylist && playlist.isCurrent(position);
                if (hasTrack && audioService.isPlaying()) {
                    menu.add(GROUPID_PAUSE, position, 0, R.string.audio_context_menu_pause);
                }
                // Stop appears when the current track is playing or paused, and Rewind when the
                // player's position is past 0; for any other row Rewind appears when the cache
                // holds saved progress above 0.
                if (hasTrack && (audioService.isPlaying() || audioService.isPaused())) {
                    menu.add(GROUPID_STOP, position, 0, R.string.audio_context_menu_stop);
                    if (audioService != null && audioService.getPosition() > 0) {
                        menu.add(GROUPID_REWIND, position, 0, R.string.audio_context_menu_rewind);
                    }
                } else if (audioCacheService.getProgress(item.uri) > 0) {
                    menu.add(GROUPID_REWIND, position, 0, R.string.audio_context_menu_rewind);
                }
            } else {
                // Here the play state comes from playlist.state rather than from the player.
                boolean isThisPlaylist = false;
                if (audioService != null) {
                    Playlist currentOnService = audioService.getPlaylist();
                    isThisPlaylist = playlist.isSamePlaylist(currentOnService);
                }
                boolean hasTrack = isThisPlaylist && playlist.isCurrent(position);
                // This branch takes the playback state from playlist.state, which
                // syncServicePlaylist copies from the service.
                AudioService.PlaybackState playerState = playlist.state;
                // Play is offered unless this row is the current track and playing, so a paused
                // current track offers Play while Pause is absent.
                if (!hasTrack || playerState != AudioService.PlaybackState.Playing) {
                    menu.add(GROUPID_PLAY, position, 0, R.string.audio_context_menu_play);
                }
                if (hasTrack) {
                    // Pause also covers Preparing, and Stop appears for every state other than
                    // Stopped.
                    if (playerState == AudioService.PlaybackState.Playing || playerState == AudioService.PlaybackState.Preparing) {
                        menu.add(GROUPID_PAUSE, position, 0, R.string.audio_context_menu_pause);
                    }
                    if (playerState != AudioService.PlaybackState.Stopped) {
                        menu.add(GROUPID_STOP, position, 0, R.string.audio_context_menu_stop);
                    }
                    if (audioService != null && audioService.getPosition() > 0) {
                        menu.add(GROUPID_REWIND, position, 0, R.string.audio_context_menu_rewind);
                    }
                } else if (audioCacheService.getProgress(item.uri) > 0) {
                    menu.add(GROUPID_REWIND, position, 0, R.string.audio_context_menu_rewind);
                }
                // Delete is offered only for items the cache holds.
                if (item != null && audioCacheService.isCached(item.uri))
                    menu.add(GROUPID_DELETE, position, 0, R.string.audio_context_menu_delete);
            }
        }

        // Allow the user to share this with others
        if (shareEnabled)
            menu.add(GROUPID_SHARE, position, 0, R.string.audio_context_menu_share);
    }

    /**
     * MEDIA_MOUNTED_READ_ONLY and every other storage state count as not mounted.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Before Android 6.0 there is no runtime grant for writing system settings, so it is treated
     * as allowed.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    private boolean hasPhoneService() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having phone service; only PHONE_TYPE_NONE means
        // none.
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Lowercases the literal, giving podcast_event.
     */
    private static String buildEventName() {
        return "Podcast".toLowerCase() + "_event";
    }

    /**
     * Keeps the text for onSaveInstanceState and shows it in the track title view, looked up
     * lazily; playTrackAt and onStop drop the cached view so a later call looks it up again.
     */
    private void setStatusText(String text) {
        statusText = text;
        if (titleView == null)
            titleView = findViewById(R.id.track_title);
        if (titleView != null)
            titleView.setText(text);
    }

    /**
     * Expands the refresh item's action view when the menu exists; otherwise sets
     * startProgressWhenReady so onCreateOptionsMenu starts it once the item is found.
     */
    private void startRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        } else
            startProgressWhenReady = true;
    }

    /**
     * Also clears the pending flag, so a menu built later does not restart the animation.
     */
    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }

        startProgressWhenReady = false;
    }

    /**
     * Makes trackIndex current in the playlist, then, when the adapter has an item there and a
     * player is bound, installs this list on the player and starts it with an explicit PLAY intent
     * carrying the index and any saved progress. Without a player or an item nothing is sent, but
     * the playlist's current index is still changed.
     */
    private void playTrackAt(int trackIndex) {
        if (playlist != null)
            playlist.setCurrentIndex(trackIndex);

        EpisodeAdapter adapter = (EpisodeAdapter) episodeList.getAdapter();
        AudioItem item = null;
        if (adapter != null) {
            item = (AudioItem) adapter.getItem(trackIndex);
        }
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setActive(true);

            // Make an explicit intent to start the service and pass any data that needs to be saved
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);

            if (audioCacheService != null) {
                int seekPosition = audioCacheService.getProgress(item.uri);
                // Any progress of 0 or more is sent as SEEK_TO; a negative value sends none.
                if (seekPosition >= 0)
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", seekPosition);
            }
            startService(intent);
            // The cached title view is dropped so the next setStatusText looks it up again.
            titleView = null;

            // Bind to the service, since just starting it doesn't let us communicate with it
            if (!serviceBound) {
                // The bind reuses the play intent; serviceBindRequested makes onStop unbind and
                // keeps onStart from binding again.
                serviceBindRequested = true;
                bindService(intent, playerConnection, BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the index holds an
     * item, the item is not a live stream and, for ringtones only, the device has phone service;
     * each failure shows its own toast and returns. SetRingtoneService is then started with the
     * item, the playlist folder and the type, and SetRingtoneReceiver listens for its broadcasts.
     */
    private void setRingtoneFromItem(int trackIndex, int ringtoneType) {
        if (isExternalStorageMounted()) {
            AudioItem audioItem = null;
            if (playlist != null) {
                // An invalid index leaves audioItem null and gives the could-not-get-item toast.
                if (playlist.isValidIndex(trackIndex))
                    audioItem = playlist.getItem(trackIndex);
                if (audioItem == null) {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    return;
                }
                if (audioItem.trackType.isLiveStream()) {
                    Toast.makeText(this,
                            getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)),
                            Toast.LENGTH_LONG).show();
                    return;
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                return;
            }

            // A device without phone service can't have a ringtone set
            if (!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                return;
            }

            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.AUDIO_ITEM", audioItem);
            // The folder travels with the item so the service gets the same folder the playlist
            // uses.
            intent.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
            intent.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
            startService(intent);
        } else {
            String typeString = ringtoneTypeName(ringtoneType);
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, typeString),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM to display names for
     * the toasts; any other value throws IllegalArgumentException. setRingtoneFromItem passes on
     * only these three, as every caller passes one of the constants.
     */
    private String ringtoneTypeName(int ringtoneType) {
        String typeString;
        switch (ringtoneType) {
            default:
                throw (new IllegalArgumentException("Invalid type: " + ringtoneType));

            case RingtoneManager.TYPE_RINGTONE:
                typeString = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                typeString = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                typeString = getString(R.string.alarm_sound);
                break;
        }
        return typeString;
    }

    /**
     * The same listener receives the OK and Cancel clicks and tells them apart by button id; the
     * cancel listener covers the dialog being cancelled, for example by the back key.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener listener,
                                      DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Records the pending action, then checks WRITE_EXTERNAL_STORAGE. When granted, the ringtone
     * type is chosen by group id and the pending fields are cleared. When not, the group id is
     * used as the request code, either after a rationale dialog or directly, and
     * onRequestPermissionsResult finishes the action with permissionTrackIndex.
     */
    private void ensureStorageAndSetRingtone(int requestCode, int trackIndex) {
        permissionRequestCode = requestCode;
        permissionTrackIndex = trackIndex;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Explain to the user why storage access is needed
                showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int buttonId) {
                        switch (buttonId) {
                            // Requests with the stored group id; the pending fields stay set for
                            // onRequestPermissionsResult.
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Podcast_1607889849_5b4aaa837d.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;

                            // Any other button, Cancel, or a cancelled dialog drops the pending
                            // action.
                            default:
                                permissionRequestCode = -1;
                                permissionTrackIndex = -1;
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                permissionRequestCode = -1;
                                permissionTrackIndex = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        permissionRequestCode = -1;
                        permissionTrackIndex = -1;
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestCode);
            }
        } else {
            // Group ids 1, 2 and 3 map to ringtone, notification and alarm; any other code does
            // nothing but still clears the pending fields.
            switch (requestCode) {
                case GROUPID_SET_RINGTONE:
                    setRingtoneFromItem(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;

                case GROUPID_SET_NOTIFICATION_SOUND:
                    int notificationType = RingtoneManager.TYPE_NOTIFICATION;
                    setRingtoneFromItem(trackIndex, notificationType);
                    break;

                case GROUPID_SET_ALARM:
                    int alarmType = RingtoneManager.TYPE_ALARM;
                    setRingtoneFromItem(trackIndex, alarmType);
                    break;
            }
            permissionRequestCode = -1;
            permissionTrackIndex = -1;
        }
    }

    /**
     * Asks the user to allow writing system settings. OK opens the system screen with
     * REQUEST_WRITE_SETTINGS and keeps the pending fields, so onActivityResult can continue into
     * the storage check; Cancel, any other button or cancelling the dialog clears them.
     */
    private void requestWriteSettings(int requestCode, int trackIndex) {
        permissionRequestCode = requestCode;
        permissionTrackIndex = trackIndex;
        showPermissionDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int buttonId) {
                switch (buttonId) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        permissionRequestCode = -1;
                        permissionTrackIndex = -1;
                        break;

                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The package: scheme names this app's entry on the settings screen.
                        intent.setData(Uri.parse("package:com.mivorio.dev22397.app142262"));
                        startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                        break;

                    default:
                        permissionRequestCode = -1;
                        permissionTrackIndex = -1;
                        break;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                permissionRequestCode = -1;
                permissionTrackIndex = -1;
            }
        });
    }

    /**
     * Asks the playlist manager service to build this podcast's list from four resource arrays and
     * save it to the JSON file afterwards; the result arrives as PLAYLIST_EXPANDED or ERROR in
     * PlaylistManagerReceiver. A list built from this podcast's id, source, modes and item class
     * is set as the manager's current playlist first, and the refresh animation runs until the
     * receiver stops it.
     */
    private void startPlaylistExpand() {
        Intent intent = new Intent("com.mivorio.dev22397.app142262.Podcast_1607889849_5b4aaa837d.PlaylistManager.action.EXPAND",
                null, this.getApplicationContext(), Podcast_1607889849_5b4aaa837d_PlaylistManager.class);

        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        // Same id as the list onCreate builds from resources.
        builder.id = "Podcast_1607889849_5b4aaa837d/podcast_playlist_44";
        builder.source = Playlist.PlaylistSource.MANUAL;
        // Both modes set here are replaced by the expanded-list handler, which applies the current
        // list's repeat mode and the activity's shuffle mode.
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.itemClassName = "com.mivorio.dev22397.app142262.Podcast_1607889849_5b4aaa837d_Episode";

        Podcast_1607889849_5b4aaa837d_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1607889849_5b4aaa837d_track_files);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1607889849_5b4aaa837d_track_titles);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1607889849_5b4aaa837d_track_descriptions);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1607889849_5b4aaa837d_track_types);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", "Podcast_1607889849_5b4aaa837d_playlist.json");
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        // The animation starts right after the request is sent, while the expansion result arrives
        // later by broadcast.
        startRefreshAnimation();
    }

    /**
     * Publishes the field as the manager's current playlist, then asks the manager service to save
     * under this podcast's JSON file name; the SAVE intent carries only that name.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev22397.app142262.Podcast_1607889849_5b4aaa837d.PlaylistManager.action.SAVE",
                null, this, Podcast_1607889849_5b4aaa837d_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", "Podcast_1607889849_5b4aaa837d_playlist.json");

        Podcast_1607889849_5b4aaa837d_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Creates the EpisodeAdapter on first use with this activity as its listeners plus the current
     * playlist and cache service, or later hands the existing adapter the new list and cache. It
     * then restores the saved scroll and consumes any auto-play request, but only once both a
     * playlist and a player exist; otherwise the request waits for onServiceConnected.
     */
    private void refreshAdapter() {
        if (episodeList == null)
            return;

        if (episodeList.getAdapter() == null) {
            EpisodeAdapter adapter = new EpisodeAdapter(this, this, this, playlist, audioCacheService, R.layout.podcast_list_row_podcast_1607889849_5b4aaa837d);
            episodeList.setAdapter(adapter);
        } else {
            EpisodeAdapter adapter = (EpisodeAdapter) episodeList.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
                // A null cache service is not passed on, so the adapter keeps its earlier cache
                // until cacheConnection or onStop changes it.
                if (audioCacheService != null)
                    adapter.setCacheSnapshot(audioCacheService);
            }
        }

        // Restore the scroll position after the adapter has updated to the latest playlist
        restoreScrollPosition();

        // Auto-play a track if one was requested
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                final boolean isThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                final boolean stopped = audioService.isStopped();
                final boolean paused = audioService.isPaused();
                // && binds tighter than ||, so playback starts when the player is stopped, or
                // paused on another playlist. Example: paused on this list gives no playback, and
                // the request is still cleared below.
                if (stopped || paused && !isThisPlaylist) {
                    playTrackAt(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (shouldAutoPlay) {
                final boolean isThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                final boolean stopped = audioService.isStopped();
                final boolean paused = audioService.isPaused();
                if (stopped || paused && !isThisPlaylist) {
                    playTrackAt(0);
                }
            } else {
                return;
            }
            // Reached after either auto-play branch, so shouldAutoPlay is consumed even when no
            // track started.
            shouldAutoPlay = false;
        }
    }

    /**
     * Prefers the playlist's mode, then the player's, and falls back to SEQUENTIAL when neither
     * exists.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode currentShuffle = null;
        if (currentShuffle == null) {
            if (playlist != null)
                currentShuffle = playlist.shuffleMode;
            else if (audioService != null)
                currentShuffle = audioService.getShuffleMode();
            else
                currentShuffle = Playlist.ShuffleMode.SEQUENTIAL;
        }
        return currentShuffle;
    }

    /**
     * Reads the list index that saveScrollPosition stored in this activity's private preferences,
     * 0 when absent, and scrolls there.
     */
    private void restoreScrollPosition() {
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            int position = preferences.getInt("listIndex", 0);
            if (layoutManager != null)
                layoutManager.scrollToPosition(position);
        }
    }

    /**
     * Stores the first completely visible row, with NO_POSITION (no row fully visible, or an empty
     * list) stored as 0, plus the playlist's state name and current index. commit writes
     * synchronously, so the values are stored before onPause returns.
     */
    private void saveScrollPosition() {
        if (layoutManager != null) {
            int position = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (position == RecyclerView.NO_POSITION)
                position = 0;

            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", position);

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
     * Opens the episode screen for the tapped row after publishing this list as the manager's
     * current playlist; FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing instance
     * of that screen in the task, and the launch goes through AdManager. Negative positions are
     * ignored.
     */
    @Override
    public void onItemClick(int trackIndex) {
        if (trackIndex < 0)
            return;

        Intent intent = new Intent(this, Podcast_1607889849_5b4aaa837d_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", trackIndex);

        Podcast_1607889849_5b4aaa837d_PlaylistManager.setCurrentPlaylist(playlist);
        AdManager.launch(this, new ActivityLaunch(this, intent));
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Podcast_1607889849_5b4aaa837d_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Podcast";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Class names of the possible parent activities come from a resource array.
     */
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
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Only the write-settings result is handled here: if writing is now allowed and a ringtone
     * action is pending, it continues into the storage permission step; if not, the pending action
     * is dropped. Every result still reaches the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_WRITE_SETTINGS) {
            if (canWriteSettings()) {
                if (permissionRequestCode != -1 && permissionTrackIndex != -1) {
                    ensureStorageAndSetRingtone(permissionRequestCode, permissionTrackIndex);
                }
            } else {
                permissionRequestCode = -1;
                permissionTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // Called when the user clicks on a button
    @Override
    public void onClick(View v) {
        if (v == null)
            return;

        // Dispatches by view id. Play hands this list to the player and starts it at the list's
        // current index; Pause and Stop send their actions only with a bound player; Previous and
        // Next go through the player when it serves this list and otherwise just move the local
        // cursor and redraw.
        int id = v.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;

                // Make an explicit intent to start the service and pass any data that needs to be saved
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                // Index 0 when there is no playlist.
                intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
                startService(intent);

                buildEventName();
                getActivityTitleForAnalytics();
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.prev) {
            if (isCurrentPlaylistPlaying()) {
                Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(intent);
            } else if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = episodeList.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            if (isCurrentPlaylistPlaying()) {
                Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(intent);
            } else if (playlist != null) {
                playlist.advance(Playlist.AdvanceMode.MANUAL);
                RecyclerView.Adapter adapter = episodeList.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle) {
            // Any mode other than SEQUENTIAL, SHUFFLE included, switches back to SEQUENTIAL.
            Playlist.ShuffleMode shuffleModeCheck = getShuffleMode();
            Playlist.ShuffleMode newMode;
            String message;

            if (shuffleModeCheck == Playlist.ShuffleMode.SEQUENTIAL) {
                newMode = Playlist.ShuffleMode.SHUFFLE;
                message = getString(R.string.audio_shuffle_is_on);
            } else {
                newMode = Playlist.ShuffleMode.SEQUENTIAL;
                message = getString(R.string.audio_shuffle_is_off);
            }
            setShuffleMode(newMode, message);
        } else if (id == R.id.indicator_repeat) {
            // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; with no playlist the cycle starts
            // from OFF.
            switch ((playlist != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF) {
                case OFF:
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;

                case ONE_TRACK:
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;

                case ALL_TRACKS:
                    setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Applies the mode to the player and the playlist, whichever exist, and stores its name under
     * REPEAT_MODE in a shared preferences file; the options menu passes a null message to skip the
     * toast.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (audioService != null)
            audioService.setRepeatMode(repeatMode);
        if (playlist != null)
            playlist.repeatMode = repeatMode;

        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev22397.app142262.SoundBoardActivity", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        showToast(message);
    }

    /**
     * Applies the mode to the playlist and, when the service plays it, to the service's copy. A
     * null or empty message shows no toast.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
        if (playlist != null)
            playlist.shuffleMode = shuffleMode;
        // The player's playlist object gets the mode too, which matters when it is a different
        // object for the same playlist.
        if (isCurrentPlaylistPlaying())
            audioService.getPlaylist().shuffleMode = shuffleMode;

        showToast(message);
    }

    /**
     * Does nothing for a null or empty text; otherwise one Toast, created on first use, gets the
     * new text and is shown again.
     */
    private void showToast(String toastText) {
        if (toastText != null && toastText.length() > 0) {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(toastText);
                toast.show();
            }
        }
    }

    // True when the service is working on this activity's playlist
    private boolean isCurrentPlaylistPlaying() {
        // Only isSamePlaylist is checked, not the play state, so this is also true while the
        // player is paused or stopped on this list.
        boolean isPlaying = false;
        if (audioService != null && playlist != null) {
            Playlist currentOnService = audioService.getPlaylist();
            isPlaying = playlist.isSamePlaylist(currentOnService);
        }
        return isPlaying;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id carries the track index set in onCreateContextMenu. An id of -1 is not one
        // of this menu's rows, so it goes to the superclass.
        int trackIndex = item.getItemId();
        if (trackIndex == -1)
            return super.onContextItemSelected(item);

        // Every handled case returns true below, even when a guard stopped the action.
        int groupId = item.getGroupId();
        switch (groupId) {
            case GROUPID_TRACK_INFO:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        // onPrepareDialog picks the item up from this field and starts the fetch
                        // when the progress dialog is shown.
                        pendingAudioItem = audioItem;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                break;

            case GROUPID_SET_RINGTONE:
                if (ringtoneEnabled) {
                    // Writing system settings is checked first; the storage permission step
                    // follows either now or after the settings screen returns.
                    if (canWriteSettings())
                        ensureStorageAndSetRingtone(GROUPID_SET_RINGTONE, trackIndex);
                    else
                        requestWriteSettings(GROUPID_SET_RINGTONE, trackIndex);
                }
                break;

            case GROUPID_SET_NOTIFICATION_SOUND:
                if (notificationEnabled) {
                    if (canWriteSettings())
                        ensureStorageAndSetRingtone(GROUPID_SET_NOTIFICATION_SOUND, trackIndex);
                    else
                        requestWriteSettings(GROUPID_SET_NOTIFICATION_SOUND, trackIndex);
                }
                break;

            case GROUPID_SET_ALARM:
                if (alarmEnabled) {
                    if (canWriteSettings())
                        ensureStorageAndSetRingtone(GROUPID_SET_ALARM, trackIndex);
                    else
                        requestWriteSettings(GROUPID_SET_ALARM, trackIndex);
                }
                break;

            case GROUPID_SHARE:
                if (shareEnabled) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            // The text from buildNowPlayingText is sent as plain text with
                            // ACTION_SEND.
                            String text = buildNowPlayingText(audioItem);
                            if (text.length() == 0)
                                text = getString(R.string.listening_to, AppHelper.getActivityTitle(this, activityIndex));
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null)
                        startActivity(shareIntent);
                }
                break;

            case GROUPID_PLAY_AND_DOWNLOAD:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    // Non-downloadable items and live streams are ignored without a message.
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.trackType.isLiveStream()) {
                        // A fresh request code gives this PendingIntent its own extras, as
                        // described at buildPendingPlayIntent.
                        int requestCode = RequestCodes.next();
                        PendingIntent playIntent = buildPendingPlayIntent(this, playlist, trackIndex, audioItem.title, requestCode);
                        if (playIntent != null) {
                            if (audioCacheService != null) {
                                // With a bound cache service the download is queued directly with
                                // the play intent; otherwise the DOWNLOAD action starts the
                                // service with the uri, the autoplay flag and the same intent as
                                // extras.
                                audioCacheService.queueDownloadWithOptions(audioItem.uri, false, true, playIntent);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", true);
                                intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY_INTENT", playIntent);
                                startService(intent);
                            }
                            buildEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;

            case GROUPID_DOWNLOAD:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.trackType.isLiveStream()) {
                        // Same split as Download and play, with autoplay false and no play intent.
                        if (audioCacheService == null) {
                            Intent intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", audioItem.uri);
                            intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);
                            startService(intent);
                        } else {
                            audioCacheService.queueDownload(audioItem.uri, false);
                        }
                    }
                }
                break;

            case GROUPID_CANCEL_DOWNLOAD:
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null)
                        audioCacheService.cancelDownload(audioItem.uri);
                }
                break;

            // Both entries go through playTrackAt, which sends the same PLAY intent.
            case GROUPID_STREAM:
            case GROUPID_PLAY:
                playTrackAt(trackIndex);
                buildEventName();
                getActivityTitleForAnalytics();
                break;

            // Pause and Stop act only when the row is the current track of the list the player
            // serves; the player is marked active before the action intent is sent.
            case GROUPID_PAUSE:
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrent(trackIndex)) {
                    audioService.playerType = 2;
                    audioService.setActive(true);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;

            case GROUPID_STOP:
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrent(trackIndex)) {
                    audioService.playerType = 2;
                    audioService.setActive(true);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;

            case GROUPID_REWIND:
                if (audioService != null && playlist != null) {
                    boolean rewound = false;
                    // The current track is rewound in the player and its saved progress cleared;
                    // any other row only has its saved progress cleared, which needs the cache
                    // service.
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrent(trackIndex)) {
                        audioService.playerType = 2;
                        audioService.setActive(true);
                        audioService.seekTo(0);
                        if (audioCacheService != null)
                            audioCacheService.setProgress(playlist.getUri(trackIndex), 0);
                        rewound = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(trackIndex), 0);
                        rewound = true;
                    }
                    // Rows are redrawn only when something was reset.
                    if (rewound) {
                        RecyclerView.Adapter adapter = episodeList.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
                break;

            case GROUPID_DELETE:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        // Without a bound cache service the delete goes through a DELETE intent
                        // carrying the uri.
                        if (audioCacheService == null) {
                            Intent intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", audioItem.uri);
                            startService(intent);
                        } else {
                            audioCacheService.deleteCache(audioItem.uri);
                        }
                    }
                }
                break;

            // Entries from other groups go to the superclass.
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Inflates the menu, then shows share as an always-visible action with its icon or removes it,
     * and keeps the refresh entry only when needRefreshAction is set. A refresh animation
     * requested before the menu existed starts here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (shareMenuVisible) {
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
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady)
                startRefreshAnimation();
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menuInflater, menu, true);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        findViewById(R.id.contentAdLayout);
        AdManager.loadAd();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.refresh: {
                // Ask the service to expand the playlist
                saveScrollPosition();
                // The scroll is saved first; the reloaded list reaches refreshAdapter, which
                // restores it.
                startPlaylistExpand();

                buildEventName();
                getActivityTitleForAnalytics();
            }
            break;

            case R.id.preferences: {
                Intent intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
            }
            handled = true;
            break;

            case R.id.stop: {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            handled = true;
            break;

            // Share the current song with others
            case R.id.share: {
                // The text comes from the player's now-playing text, unless that is empty or
                // equals the no_track string, with the current item's uri appended; with no player
                // track it comes from the playlist's current item; otherwise the activity title is
                // used. Example: now-playing text N and uri U give listening_to(N), a space and U.
                String text = "";
                String currentNowPlayingText;

                if (audioService != null && audioService.hasTrack()) {
                    currentNowPlayingText = audioService.getNowPlayingText();
                    if (currentNowPlayingText != null && currentNowPlayingText.length() > 0) {
                        if (!currentNowPlayingText.equals(getString(R.string.no_track)))
                            text = getString(R.string.listening_to, currentNowPlayingText);
                    }

                    // Add the file URI to the end of the text
                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null) {
                        if (text.length() > 0)
                            text += " ";
                        text += audioItem.uri;
                    }
                } else if (playlist != null) {
                    if (playlist.getCurrentIndex() != -1) {
                        AudioItem audio = playlist.getCurrentItem();
                        currentNowPlayingText = buildNowPlayingText(audio);
                        text = currentNowPlayingText;
                    }
                }

                if (text.length() == 0)
                    text = getString(R.string.listening_to, AppHelper.getActivityTitle(this, activityIndex));

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);

                startActivity(shareIntent);
            }
            handled = true;
            break;

            case R.id.shuffle_mode_on: {
                Playlist.ShuffleMode newMode = Playlist.ShuffleMode.SHUFFLE;
                // Menu shuffle and repeat entries show no toast; without a playlist they are left
                // unhandled and reach the superclass.
                if (playlist != null)
                    setShuffleMode(newMode, null);
                else
                    handled = false;
            }
            break;

            case R.id.shuffle_mode_off: {
                Playlist.ShuffleMode newMode = Playlist.ShuffleMode.SEQUENTIAL;
                if (playlist != null)
                    setShuffleMode(newMode, null);
                else
                    handled = false;
            }
            break;

            case R.id.repeat_mode_all: {
                if (playlist != null)
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                else
                    handled = false;
            }
            break;

            case R.id.repeat_mode_single: {
                if (playlist != null)
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                else
                    handled = false;
            }
            break;

            case R.id.repeat_mode_off: {
                if (playlist != null)
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                else
                    handled = false;
            }
            break;

            case R.id.goto_current_track: {
                // Don't go to another playlist's track
                boolean isCurrentPlaylist = false;
                // -1 stays when there is no playlist or player, which takes the toast path.
                int trackIndex = -1;
                if (playlist != null && audioService != null) {
                    isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    trackIndex = playlist.getCurrentIndex();
                }

                // Opens the episode screen for the current track only when the player serves this
                // list and has a current index.
                if (isCurrentPlaylist && trackIndex != -1) {
                    Intent intent = new Intent(this, Podcast_1607889849_5b4aaa837d_Episode.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("TRACK_INDEX", trackIndex);

                    Podcast_1607889849_5b4aaa837d_PlaylistManager.setCurrentPlaylist(playlist);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
            }
            handled = true;
            break;

            default:
                handled = false;
                break;
        }

        // Unhandled items, including those from the default case, go to the superclass.
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Shows goto_current_track under the same condition its handler uses: the player serves this
     * list and the list has a current index.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            boolean visible = false;
            if (playlist != null && audioService != null) {
                boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int trackIndex = playlist.getCurrentIndex();
                if (isCurrentPlaylist && trackIndex != -1)
                    visible = true;
            }
            item.setVisible(visible);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The request codes are the ringtone group ids set in ensureStorageAndSetRingtone. Only a
     * granted first result proceeds; an empty grantResults array, which arrives when the request
     * is interrupted, does nothing. The pending fields are cleared after every result, including
     * codes passed to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case GROUPID_SET_RINGTONE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    setRingtoneFromItem(permissionTrackIndex, RingtoneManager.TYPE_RINGTONE);
                break;

            case GROUPID_SET_NOTIFICATION_SOUND:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    setRingtoneFromItem(permissionTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;

            case GROUPID_SET_ALARM:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    setRingtoneFromItem(permissionTrackIndex, RingtoneManager.TYPE_ALARM);
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        permissionRequestCode = -1;
        permissionTrackIndex = -1;
    }

    /**
     * Copies the player's position to the seek bar and label and reposts itself every 1000 ms
     * while the player is playing; a position of -1 shows 0:00. It stops when there is no player
     * or seek bar, and onStop nulls seekBar.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService == null || seekBar == null)
                return;

            int position = audioService.getPosition();

            // If it's playing, keep the bar's position up to date with the background service
            if (position != -1) {
                seekBar.setProgress(position);

                if (currentTimeView == null) {
                    currentTimeView = findViewById(R.id.time_current);
                }
                if (currentTimeView != null) {
                    currentTimeView.setText(TimeFormatter.format(position));
                }
            } else {
                seekBar.setProgress(position);

                if (currentTimeView == null) {
                    currentTimeView = findViewById(R.id.time_current);
                }
                if (currentTimeView != null) {
                    currentTimeView.setText("0:00");
                }
            }

            // If still playing, keep updating it
            if (audioService.isPlaying())
                seekBar.postDelayed(progressUpdater, 1000);
        }
    };

    /**
     * Cancels any running info task with interruption and drops the pending item and the player
     * reference before the superclass tears the activity down.
     */
    @Override
    public void onDestroy() {
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingAudioItem = null;

        audioService = null;

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Saving here keeps the list position when the activity leaves the foreground.
        saveScrollPosition();

        // Cleared so a retain flag set by a configuration change does not outlive the next pause.
        retainingConfig = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable playlists are refreshed. EXPANDED status re-expands from resources;
        // SAVED reloads with a maximum age of 86400000 ms, which is 24 × 60 × 60 × 1000.
        if (playlistExpandable) {
            AdManager.onActivityRestart();
            PlaylistStatus status = Podcast_1607889849_5b4aaa837d_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED)
                startPlaylistExpand();
            else if (status == PlaylistStatus.SAVED) {
                // Reload when the saved playlist is older than one day
                startPlaylistLoad(86400000L);
            }
        }
    }

    /**
     * Asks the manager service to load this podcast's JSON file, passing maxAge in milliseconds;
     * the result arrives as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which falls back to
     * expanding.
     */
    private void startPlaylistLoad(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev22397.app142262.Podcast_1607889849_5b4aaa837d.PlaylistManager.action.LOAD",
                null, this, Podcast_1607889849_5b4aaa837d_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", "Podcast_1607889849_5b4aaa837d_playlist.json");
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Saves the track-info flow and dialog texts, the refresh flags, the expandable flag and the
     * status text; onCreate reads them back, while onRestoreInstanceState only calls the
     * superclass.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (pendingAudioItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingAudioItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // Save the scroll position
        if (showingTrackInfo && infoDialogView != null) {
            View scrollView = infoDialogView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                // The scroll offset is captured only while the info dialog is shown; otherwise
                // TrackInfoScrollY is absent and restores as 0.
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the activity is being retained across a configuration change; onPause clears
        // it again.
        retainingConfig = true;
        return (super.onRetainCustomNonConfigurationInstance());
    }

    /**
     * Clears the pending fetch and posts the dialog work to the handler: the progress dialog is
     * removed, the info texts are filled from the item and any stream info, and the info dialog is
     * shown. Artist, album and year are blanked each time, so those sections stay hidden.
     */
    protected void showTrackInfoDialog(final AudioItem audioItem, final StreamInfo streamInfo) {
        // No longer getting info
        pendingTask = null;
        pendingAudioItem = null;

        if (handler != null)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(Podcast_1607889849_5b4aaa837d.DIALOG_GETTING_TRACK_INFO);

                    String shoutcast = "";
                    if (streamInfo != null && streamInfo != StreamInfo.empty()) {
                        String newLine = System.getProperty("line.separator");
                        String title = streamInfo.getSongTitle();

                        // With a non-empty song title the dialog title is the item title, two line
                        // breaks and the song title; otherwise just the item title. Example:
                        // Station and Song give Station, a blank line, then Song.
                        trackInfoTitle = title.length() > 0 ? audioItem.title + newLine + newLine + title : audioItem.title;

                        // Stream details are joined by line separators: online or offline, current
                        // and unique listeners, peak, maximum and bitrate.
                        shoutcast += getString(streamInfo.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
                        shoutcast += newLine + getString(R.string.metadata_current_listeners, streamInfo.currentListeners, streamInfo.uniqueListeners);
                        shoutcast += newLine + getString(R.string.metadata_peak_listeners, streamInfo.peakListeners);
                        shoutcast += newLine + getString(R.string.metadata_max_listeners, streamInfo.maxListeners);
                        shoutcast += newLine + getString(R.string.metadata_bitrate, streamInfo.bitrate);
                    } else {
                        trackInfoTitle = audioItem.title;
                    }
                    trackInfoShoutcast = shoutcast;

                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = audioItem.description;

                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);

                    isNewHtml(audioItem.uri);
                }
            });
    }

    /**
     * True only for a non-null uri that differs from lastBadHtml; a null uri gives false.
     */
    final protected boolean isNewHtml(String uri) {
        if (uri != null) {
            if (!uri.equals(lastBadHtml))
                return true;
        }

        return false;
    }

    // Called to create the individual dialogs each time showDialog() is called
    @Override
    protected Dialog onCreateDialog(int dialogId) {
        // Builds the two dialogs this class manages and leaves other ids to the superclass.
        // Cancelling the progress dialog stops the task and removes the dialog so the next
        // showDialog creates a fresh one; the info dialog keeps its inflated view in
        // infoDialogView for onPrepareDialog.
        Dialog dialog;

        switch (dialogId) {
            case DIALOG_GETTING_TRACK_INFO:
                // Dialog to show the user while retrieving track info
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;

                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);

                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    // Stop the request when the dialog is cancelled
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Nothing is removed when no task is running.
                        if (pendingTask != null) {
                            pendingTask.cancel(true);
                            pendingTask = null;
                            pendingAudioItem = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });
                break;

            case DIALOG_TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from(this);
                View messageView = inflater.inflate(R.layout.audio_track_info, null, false);
                infoDialogView = messageView;

                // Both OK and cancel clear showingTrackInfo, so a later save does not record the
                // dialog as open.
                dialog = new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(messageView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        showingTrackInfo = false;
                    }
                }).create();
                break;

            default:
                dialog = super.onCreateDialog(dialogId);
                break;
        }
        return dialog;
    }

    // Called each time a dialog is shown by showDialog()
    @Override
    protected void onPrepareDialog(int dialogId, final Dialog dialog) {
        super.onPrepareDialog(dialogId, dialog);

        TextView textView;

        // onPrepareDialog runs on every showDialog, so preparing the progress dialog is what
        // starts a fetch; the info dialog is filled from the trackInfo fields.
        switch (dialogId) {
            case DIALOG_TRACK_INFO:
                // The dialog is filled only while showingTrackInfo is set and the view exists.
                if (showingTrackInfo && infoDialogView != null) {
                    textView = infoDialogView.findViewById(R.id.title_text);
                    if (textView != null) {
                        // A null or empty title shows the track_has_no_title string.
                        textView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
                    }

                    View heading = infoDialogView.findViewById(R.id.artist_heading);
                    View line = infoDialogView.findViewById(R.id.artist_line);
                    textView = infoDialogView.findViewById(R.id.artist_text);
                    // Each section, artist, album, year, stream and description, shows heading,
                    // line and text for a non-empty value and sets all three GONE otherwise.
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (heading != null)
                            heading.setVisibility(View.VISIBLE);
                        if (line != null)
                            line.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null)
                            heading.setVisibility(View.GONE);
                        if (line != null)
                            line.setVisibility(View.GONE);
                        if (textView != null)
                            textView.setVisibility(View.GONE);
                    }

                    heading = infoDialogView.findViewById(R.id.album_heading);
                    line = infoDialogView.findViewById(R.id.album_line);
                    textView = infoDialogView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (heading != null)
                            heading.setVisibility(View.VISIBLE);
                        if (line != null)
                            line.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null)
                            heading.setVisibility(View.GONE);
                        if (line != null)
                            line.setVisibility(View.GONE);
                        if (textView != null)
                            textView.setVisibility(View.GONE);
                    }

                    heading = infoDialogView.findViewById(R.id.year_heading);
                    line = infoDialogView.findViewById(R.id.year_line);
                    textView = infoDialogView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (heading != null)
                            heading.setVisibility(View.VISIBLE);
                        if (line != null)
                            line.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null)
                            heading.setVisibility(View.GONE);
                        if (line != null)
                            line.setVisibility(View.GONE);
                        if (textView != null)
                            textView.setVisibility(View.GONE);
                    }

                    heading = infoDialogView.findViewById(R.id.shoutcast_heading);
                    line = infoDialogView.findViewById(R.id.shoutcast_line);
                    textView = infoDialogView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (heading != null)
                            heading.setVisibility(View.VISIBLE);
                        if (line != null)
                            line.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null)
                            heading.setVisibility(View.GONE);
                        if (line != null)
                            line.setVisibility(View.GONE);
                        if (textView != null)
                            textView.setVisibility(View.GONE);
                    }

                    heading = infoDialogView.findViewById(R.id.description_heading);
                    line = infoDialogView.findViewById(R.id.description_line);
                    textView = infoDialogView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (heading != null)
                            heading.setVisibility(View.VISIBLE);
                        if (line != null)
                            line.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);
                            // The scroll is posted so it applies after the description text has
                            // been laid out.
                            final ScrollView scrollView = infoDialogView.findViewById(R.id.scrollview);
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
                        if (heading != null)
                            heading.setVisibility(View.GONE);
                        if (line != null)
                            line.setVisibility(View.GONE);
                        if (textView != null)
                            textView.setVisibility(View.GONE);
                    }
                }
                break;

            case DIALOG_GETTING_TRACK_INFO: {
                // The item comes from pendingAudioItem; without one a failure toast is posted
                // instead.
                final AudioItem audioItem = pendingAudioItem;
                if (audioItem != null) {
                    String uri = audioItem.uri;

                    // Check for a streaming station
                    if (audioItem.trackType.isLiveStream()) {
                        // Live streams fetch stream metadata through MetadataTask unless isNewHtml
                        // rejects the uri, in which case the dialog opens with empty stream info.
                        if (isNewHtml(uri)) {
                            pendingAudioItem = audioItem;

                            // Start a new task to get the stream's metadata
                            MetadataTask task = new MetadataTask(new Podcast_1607889849_5b4aaa837d_StreamInfoListener(this, audioItem));
                            pendingTask = task;
                            task.execute(uri);
                            return;
                        }
                        showTrackInfoDialog(audioItem, StreamInfo.empty());
                        return;
                    }

                    // Handle audio files
                    pendingAudioItem = audioItem;

                    TrackInfoCallback listener = new Podcast_1607889849_5b4aaa837d_TrackInfoCallback(this, audioItem);

                    // Asset items are read through an AssetFileDescriptor; other items go to
                    // UrlInfoTask with their uri.
                    if (audioItem.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(listener);
                        pendingTask = task;

                        try {
                            String folderPath = playlist.folder;
                            // Example: folder audio and uri ep1.mp3 give audio/ep1.mp3; a null or
                            // empty folder uses the uri alone.
                            String path = folderPath != null && !"".equals(folderPath) ? folderPath + "/" + uri : uri;

                            // Start the task after getting the data stream
                            AssetFileDescriptor assetDescriptor = getAssets().openFd(path);
                            task.execute(assetDescriptor);
                        } catch (IOException e) {
                            // A missing asset drops the pending fetch and posts the item's info
                            // without details.
                            e.printStackTrace();
                            // If the asset doesn't exist, show the dialog without additional information
                            pendingTask = null;
                            pendingAudioItem = null;

                            if (handler != null) {
                                handler.post(new Podcast_1607889849_5b4aaa837d_ShowItemInfoRunnable(this, audioItem));
                            }
                        }
                        return;
                    }

                    UrlInfoTask task = new UrlInfoTask(listener);
                    pendingTask = task;
                    task.execute(audioItem.uri);
                    return;
                } else if (handler != null) {
                    handler.post(new Podcast_1607889849_5b4aaa837d_TrackInfoFailedToast(this));
                }
                break;
            }
        }
    }

    /**
     * Binds to AudioService with the START action when no bind is pending, starts and binds
     * AudioCacheService once or re-selects its cache files when already bound, and registers the
     * four local receivers, each only when not yet registered. onStop undoes each step and clears
     * the fields so the next onStart repeats them.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Re-read on every start, so a changed preference applies when the screen returns.
        streamMode = PodcastPreferences.getPlayerType(this);

        // Start the service so playback continues when the user leaves the activity
        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            final Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
            // Bound only, not started; BIND_AUTO_CREATE creates the service for as long as a
            // binding exists.
            bindService(intent, playerConnection, BIND_AUTO_CREATE);
        }

        if (!audioCacheBound && !audioCacheStarted) {
            audioCacheStarted = true;
            final Intent intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.START", null, this.getApplicationContext(), AudioCacheService.class);
            // Started before binding, so the cache service, as a started service, keeps running
            // after onStop unbinds.
            startService(intent);
            // BIND_IMPORTANT raises the cache service's priority to that of this client.
            bindService(intent, cacheConnection, BIND_IMPORTANT | BIND_AUTO_CREATE);
        } else if (audioCacheBound && audioCacheService != null) {
            // When already bound, the shared file is selected and this podcast's file preloaded
            // again, as on connect.
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.preload("Podcast_1607889849_5b4aaa837d_cache.dat");
        }

        if (audioCacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioCacheReceiver = new AudioCacheServiceReceiver();
            if (audioCacheReceiver != null)
                localBroadcastManager.registerReceiver(audioCacheReceiver, filter);
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142262.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null)
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev22397.app142262.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null)
                localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.Podcast_1607889849_5b4aaa837d.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev22397.app142262.Podcast_1607889849_5b4aaa837d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev22397.app142262.Podcast_1607889849_5b4aaa837d.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev22397.app142262.Podcast_1607889849_5b4aaa837d.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev22397.app142262.Podcast_1607889849_5b4aaa837d.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null)
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
        }
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * sync, unbinds the player, detaches the cache from the adapter, requests a cache save,
     * unbinds the cache, unregisters the receivers and clears the view references.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable && !Podcast_1607889849_5b4aaa837d_PlaylistManager.isSavingOrExpanding(this))
            savePlaylist();

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        if (serviceBound || serviceBindRequested) {
            unbindService(playerConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }

        EpisodeAdapter adapter = (EpisodeAdapter) episodeList.getAdapter();
        if (adapter != null)
            adapter.setCacheSnapshot(null);

        // Runs before audioCacheService is cleared below, so the save request still receives the
        // bound service when there is one.
        AudioCacheService.requestSave(this, audioCacheService);
        if (audioCacheBound || audioCacheStarted) {
            unbindService(cacheConnection);
            audioCacheBound = false;
            audioCacheStarted = false;
            audioCacheService = null;
        }

        if (audioCacheReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }

        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Cleanup
        titleView = null;
        // With seekBar null, the progress updater and the position broadcast stop touching the
        // bar.
        seekBar = null;
        stopRefreshAnimation();
    }

    @Override
    protected void onToolbarSwatchReady(int color, int textColor) {
        // -1 is ignored and the earlier color is kept.
        if (color != -1) {
            toolbarColor = color;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Sets up the list, restores saved state, reads any AutoPlayTrack request, then obtains the
     * playlist. When the manager is idle, an expandable playlist is loaded from its saved file and
     * a fixed one is built at once from resource arrays and shown; when the manager is busy, its
     * result arrives through the receiver and only the flags and animation are set up here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed before onStart registers the receivers.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Podcast_1607889849_5b4aaa837d_activity_title);

        episodeList = findViewById(R.id.recycler);

        final boolean fixedSize = true;
        episodeList.setHasFixedSize(fixedSize);

        layoutManager = new LinearLayoutManager(this);
        episodeList.setLayoutManager(layoutManager);

        if (activityIndex == -1) {
            activityIndex = AppHelper.getActivityIndex(this);
        }

        // The local flag is also set when an info fetch was pending, while the field keeps only
        // the saved dialog state; either one makes the load below use a maximum age of 0.
        boolean showingTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = showingTrackInfo;

            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            pendingAudioItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingAudioItem != null)
                showingTrackInfo = true;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");

            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");

            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
                setStatusText(statusText);

            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // A launching intent may ask to auto-play a specific track
        Intent intent = getIntent();
        if (intent != null) {
            // -1 when the intent has no AutoPlayTrack extra.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        shouldAutoPlay = false;

        if (!Podcast_1607889849_5b4aaa837d_PlaylistManager.isLoadingOrExpanding(this)) {
            // Decided from the track types and files arrays.
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1607889849_5b4aaa837d_track_types, R.array.Podcast_1607889849_5b4aaa837d_track_files);
            if (playlistExpandable) {
                // The refresh entry is kept for expandable lists.
                needRefreshAction = true;
                // Load a saved playlist up to one day old, or always reload while track info is shown
                startPlaylistLoad(!this.showingTrackInfo && !showingTrackInfo ? 86400000L : 0L);
            } else {
                // Built with the same id, source, item class and OFF repeat as
                // startPlaylistExpand, but filled directly from the resource arrays.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.id = "Podcast_1607889849_5b4aaa837d/podcast_playlist_44";
                Playlist.PlaylistBuilder resourceBuilder = builder.withResources(this, R.array.Podcast_1607889849_5b4aaa837d_track_files,
                        R.array.Podcast_1607889849_5b4aaa837d_track_titles,
                        R.array.Podcast_1607889849_5b4aaa837d_track_descriptions,
                        R.array.Podcast_1607889849_5b4aaa837d_track_types);
                resourceBuilder.source = Playlist.PlaylistSource.MANUAL;
                resourceBuilder.shuffleMode = getShuffleMode();
                resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
                resourceBuilder.itemClassName = "com.mivorio.dev22397.app142262.Podcast_1607889849_5b4aaa837d_Episode";

                this.playlist = resourceBuilder.build();
                refreshAdapter();
            }
        } else {
            // After recreation these flags come from the saved state, so they are computed here
            // only on a first creation.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1607889849_5b4aaa837d_track_types, R.array.Podcast_1607889849_5b4aaa837d_track_files);
                needRefreshAction = playlistExpandable;
            }

            // Restarts the refresh animation for an expansion still running from before.
            if (Podcast_1607889849_5b4aaa837d_PlaylistManager.isExpanding(this))
                startRefreshAnimation();
        }

        // Set the hardware volume buttons to control the music
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        findViewById(R.id.contentAdLayout);
        AdManager.loadAd();

        // Rotation is recorded once at creation.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    /**
     * Dialog ids for showDialog, onCreateDialog and onPrepareDialog: 3 is the progress dialog
     * shown while info loads, 2 the info dialog itself.
     */
    static final int DIALOG_GETTING_TRACK_INFO = 3;
    static final int DIALOG_TRACK_INFO = 2;
}
