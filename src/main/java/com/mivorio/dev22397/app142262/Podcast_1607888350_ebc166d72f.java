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

public class Podcast_1607888350_ebc166d72f extends MivorioActivity
    implements View.OnClickListener, EpisodeAdapter.ItemClickListener, EpisodeAdapter.ContextMenuListener {

    //**********************************************************************************************
    // Static methods
    //**********************************************************************************************

    /**
     * Builds a pending service intent that makes the audio service play the specified track
     * of the playlist.
     */
    static PendingIntent buildPlayPendingIntent(Context context, Playlist playlist, int trackIndex, String notificationText, int requestCode) {
        Intent intent = buildPlayIntent(context, playlist, trackIndex, notificationText);

        // With flags 0, a PendingIntent with the same request code and an equal intent is returned
        // as it already exists, extras included. Callers therefore pass a fresh request code for
        // each track.
        return PendingIntent.getService(context, requestCode, intent, 0);
    }

    //**********************************************************************************************
    // Member variables
    //**********************************************************************************************

    // Request codes for the storage permission, one per sound type
    private static final int REQUEST_CODE_STORAGE_FOR_RINGTONE = 1;
    /**
     * Values 1-3 also serve as the stored pendingRequestType and match context menu groups 1-3.
     */
    private static final int REQUEST_CODE_STORAGE_FOR_NOTIFICATION_SOUND = 2;
    private static final int REQUEST_CODE_STORAGE_FOR_ALARM = 3;
    // Request code for the system WRITE_SETTINGS screen
    private static final int REQUEST_CODE_WRITE_SETTINGS = 50;

    // Dialog ids
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_GETTING_TRACK_INFO = 3;

    // Show the download options in the context menu
    private static boolean downloadOptionsEnabled = true;

    // Helper that checks whether the parent activity can be reached
    private static MivorioActivity.ActivityHelper activityHelper = new MivorioActivity.ActivityHelper();

    // Local broadcast manager
    private LocalBroadcastManager localBroadcastManager;
    // Audio cache broadcast receiver
    private AudioCacheServiceReceiver audioCacheReceiver;
    // Audio service broadcast receiver
    private AudioServiceReceiver audioReceiver;
    // Ringtone broadcast receiver
    private SetRingtoneReceiver ringtoneReceiver;
    // Playlist manager broadcast receiver
    private PlaylistManagerReceiver playlistReceiver;
    // The audio service
    private AudioService audioService;
    // The audio cache service
    private AudioCacheService audioCacheService;
    // The player type from the podcast preferences
    private PlayerType playerType = PlayerType.STREAM;
    // The current playlist
    private Playlist playlist;
    // Audio service is bound
    private boolean audioBound = false;
    // Audio service bind is pending
    private boolean audioBindPending = false;
    // Audio cache service is bound
    private boolean audioCacheBound;
    // Audio cache service bind is pending
    private boolean audioCacheBindPending;
    // True if this app is allowed to set audio as ringtone
    private boolean ringtoneAllowed = false;
    // True if this app is allowed to set audio as notification sound
    private boolean notificationAllowed = false;
    // True if this app is allowed to set audio as alarm sound
    private boolean alarmAllowed = false;
    // True if sharing is enabled
    private boolean shareEnabled = true;
    // Share action button is visible
    private boolean shareActionVisible = true;
    // Track title view (shows the status text)
    private TextView trackTitleView;
    // Seek bar (for progress)
    private SeekBar seekBar;
    /**
     * Looked up from R.id.time_current the first time a progress update needs it.
     */
    private TextView currentTimeText;
    // Index of the track to play when the audio service connects
    private int autoPlayTrackIndex = -1;
    // True if a play action is pending
    private boolean autoPlayPending;
    // True if the configuration is being retained
    private boolean retainingConfiguration;
    // List of episodes
    protected RecyclerView recyclerView;
    // Layout manager of the episode list
    protected LinearLayoutManager layoutManager;
    // Refresh action of the options menu
    private MenuItem refreshMenuItem;
    // True if the refresh action is shown
    private boolean refreshNeeded;
    // True if the playlist is expanded by the playlist manager
    private boolean playlistExpandable;
    // Handler for posting to the UI thread
    private final Handler handler = new Handler();
    // Initial display rotation
    private int rotation = -1;
    // Toolbar color
    private int toolbarColor;
    // Service connection for the audio service
    private final ServiceConnection audioConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // audioBound is set even if the reference yields null. The block below checks
            // audioService before using it.
            audioService = (AudioService) ((ServiceBinder) binder).serviceReference.get();
            audioBound = true;
            hasPlayerControls();

            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    // Audio service does not have a playlist yet. Send it
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setActive(isCacheEnabled());
                } else {
                    // When the service already plays a matching playlist, the local reference
                    // switches to the service's own object, so selection and state changes made by
                    // the service show in the list. A service playlist that does not match is left
                    // alone and keeps playing.
                    boolean canUseLocalPlaylist = playlist.isSamePlaylist(servicePlaylist);
                    if (canUseLocalPlaylist) {
                        // The service playlist matches the local one, so use the
                        // service playlist object locally
                        playlist = servicePlaylist;
                        audioService.playerType = 2;
                        audioService.setActive(isCacheEnabled());
                        isCacheEnabled();

                        // Replace the adapter's playlist
                        EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                }
                isCacheEnabled();

                // Synchronize the cache with the current playlist
                cacheSyncTask = new CacheSyncTask();
                if (cacheSyncTask != null) {
                    cacheSyncTask.execute();
                }

                // If a track index was passed to this activity in an intent, start
                // that track playing. If not, check if we need to auto-play
                // the playlist
                if (autoPlayTrackIndex >= 0) {
                    // As in the list refresh, it plays only when the service is stopped, or
                    // paused on another playlist.
                    if (audioService.isStopped() || audioService.isPaused() && !playlist.isSamePlaylist(audioService.getPlaylist())) {
                        playTrack(autoPlayTrackIndex);
                    }
                    autoPlayTrackIndex = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }

            // Invalidate options menu so "Now Playing" can be shown or hidden
            supportInvalidateOptionsMenu();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            audioBound = false;
        }
    };
    // Service connection for the audio cache service
    private final ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Get the cache service
            audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceReference.get();
            audioCacheBound = true;
            if (audioCacheService == null) {
                return;
            }

            // Set the cache file and preload the cache to the cache service
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.preload("Podcast_1607888350_ebc166d72f_cache.dat");
            isCacheEnabled();

            if (audioService != null && playlist != null) {
                // Tell the audio service to use the cache if it plays the local playlist
                boolean canUseLocalPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (canUseLocalPlaylist) {
                    audioService.setActive(true);
                }
            }

            // Give the cache service to the adapter
            EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCacheSnapshot(audioCacheService);
            }

            // Synchronize the cache with the current playlist
            cacheSyncTask = new CacheSyncTask();
            if (cacheSyncTask != null) {
                cacheSyncTask.execute();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioCacheBound = false;

            // Tell the adapter to clear its cache reference
            cacheSnapshot = null;
            isCacheEnabled();
            EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCacheSnapshot(null);
            }
        }
    };
    // Blink timer
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            // Blink the time display on and off
            if (currentTimeText != null) {
                // Each tick flips the visibility, so one full on/off blink takes two ticks. The
                // first tick hides the view, because blinkVisible starts false.
                currentTimeText.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });
    // True if the blinking time display is visible
    private boolean blinkVisible = false;
    // Runnable for progress updater
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Does nothing when the audio service is not connected, and does not reschedule in
            // that case.
            if (audioService != null) {
                if (seekBar != null) {
                    // Update the seek bar and the time display to the current position
                    int seekPosition = audioService.getPosition();
                    // -1 from getPosition means no position. The bar is set to -1 and the
                    // time shows 0:00 instead of a formatted negative time.
                    if (seekPosition != -1) {
                        seekBar.setProgress(seekPosition);

                        if (currentTimeText == null) {
                            currentTimeText = (TextView) findViewById(R.id.time_current);
                        }
                        if (currentTimeText != null) {
                            currentTimeText.setText(TimeFormatter.format(seekPosition));
                        }
                    } else {
                        seekBar.setProgress(seekPosition);

                        if (currentTimeText == null) {
                            currentTimeText = (TextView) findViewById(R.id.time_current);
                        }
                        if (currentTimeText != null) {
                            currentTimeText.setText("0:00");
                        }
                    }

                    // Keep updated if playing
                    if (audioService.isPlaying()) {
                        // Reposts itself every 1000 ms only while playing. Once paused or stopped
                        // the loop ends, and it runs again only if progressUpdater is posted
                        // again.
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                    return;
                }
                hasPlayerControls();
            }

        }
    };

    // Cache reference given to the adapter
    private CacheSnapshot cacheSnapshot;

    // Cache synchronization task
    private CacheSyncTask cacheSyncTask;

    //**********************************************************************************************
    // Inner classes
    //**********************************************************************************************

    /**
     * Broadcast receiver for the playlist manager service.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        /**
         * Called when the BroadcastReceiver is receiving an Intent broadcast.
         *
         * @param context The Context in which the receiver is running.
         * @param intent  The Intent being received.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app142262.Podcast_1607888350_ebc166d72f.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Check whether the audio service has no playlist or uses the local one
                boolean playlistInUse = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                // Repeat is kept from the current playlist (OFF without one), and shuffle comes from
                // shuffleMode(). playlistInUse must be taken before the playlist field is replaced
                // below, because it compares the service playlist with the old local one.
                Playlist.RepeatMode repeatMode = (playlist != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = shuffleMode();

                // Get the new playlist
                Playlist newPlaylist = Podcast_1607888350_ebc166d72f_PlaylistManager.getCurrentPlaylist();
                // A null result from the manager leaves the current playlist, the adapter and the
                // service untouched, and nothing is saved.
                if (newPlaylist != null) {

                    // Set the new playlist
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // Make sure the audio service is using the new playlist
                    syncServicePlaylist(playlist);

                    // Update the list of episodes in the activity
                    updateEpisodeList();

                    // Save the playlist
                    savePlaylist();

                    // Send the playlist to the service if it was using the local one
                    if (playlistInUse) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    showsPlaylistLoadedMessage();
                    hasPlayerControls();
                    isCacheEnabled();

                    // Update the options menu if necessary
                    supportInvalidateOptionsMenu();
                }
            } else if ("com.mivorio.dev22397.app142262.Podcast_1607888350_ebc166d72f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // We do not have a saved playlist for this content so expand it
                expandPlaylist();
            } else if ("com.mivorio.dev22397.app142262.Podcast_1607888350_ebc166d72f.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Check whether the audio service has no playlist or uses the local one
                boolean playlistInUse = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = (playlist != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = shuffleMode();

                // Get the expanded playlist
                Playlist newPlaylist = Podcast_1607888350_ebc166d72f_PlaylistManager.getCurrentPlaylist();
                // A null expanded playlist skips the update, but the refresh progress below is
                // still stopped. No save is requested here: expandPlaylist asks the manager to
                // save after expanding.
                if (newPlaylist != null) {

                    // Set the new playlist
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // Make sure the audio service is using the new playlist
                    syncServicePlaylist(playlist);

                    // Update the list of episodes in the activity
                    updateEpisodeList();

                    // Send the playlist to the service if it was using the local one
                    if (playlistInUse) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    isCacheEnabled();

                    // Update the options menu if necessary
                    supportInvalidateOptionsMenu();
                }

                // Stop the refresh progress
                stopRefreshProgress();
            } else if ("com.mivorio.dev22397.app142262.Podcast_1607888350_ebc166d72f.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // Nothing to do
            } else if ("com.mivorio.dev22397.app142262.Podcast_1607888350_ebc166d72f.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusText = intent.getStringExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.STATUS");
                if (statusText != null) {
                    // valueOf throws IllegalArgumentException for a status text that is not the
                    // name of a PlaylistStatus constant. Only ERROR_EXPANDING gets a reaction.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                    switch (status) {
                        case ERROR_EXPANDING:
                            // Stop the refresh progress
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
     * Broadcast receiver for the SetRingtoneService.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {

        /**
         * Called when the BroadcastReceiver is receiving an Intent broadcast.
         *
         * @param context The Context in which the receiver is running.
         * @param intent  The Intent being received.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app142262.SetRingtoneService.RINGTONE_SET".equals(action)) {
                // Nothing to do
            } else if ("com.mivorio.dev22397.app142262.SetRingtoneService.ERROR".equals(action)) {
                // Nothing to do
            }
        }

    }

    /**
     * Broadcast receiver for the AudioCacheService.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        /**
         * Called when the BroadcastReceiver is receiving an Intent broadcast.
         *
         * @param context The Context in which the receiver is running.
         * @param intent  The Intent being received.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            isCacheEnabled();
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                // Notify the data set changed so the list will redraw and requery the cache state
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && playlist != null) {
                    playlist.indexOfUri(fromUri);
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED".equals(action)) {
                // If the deleted item is in the playlist, tell the user that the local file was deleted
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    // The toast appears only when the deleted URI belongs to this activity's
                    // playlist. A missing playlist counts as not found (-1).
                    int trackIndex = playlist != null ? playlist.indexOfUri(fromUri) : -1;
                    if (trackIndex != -1) {
                        Toast.makeText(Podcast_1607888350_ebc166d72f.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                    }
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED".equals(action)) {
                // Only react to the generic cache file or the cache file of this activity
                String filename = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILENAME");
                if (filename != null) {
                    // Only the shared cache file and this activity's own cache file trigger a
                    // resync; LOADED broadcasts for other files are ignored.
                    if (filename.equals("audio_cache.dat") || filename.equals("Podcast_1607888350_ebc166d72f_cache.dat")) {
                        // Synchronize the cache with the current playlist
                        cacheSyncTask = new CacheSyncTask();
                        if (cacheSyncTask != null) {
                            cacheSyncTask.execute();
                        }

                        // Notify the data set changed so the list will redraw and requery the cache state
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED".equals(action)) {
                // Nothing to do

            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR".equals(action)) {
                // If an error occurred, display the message
                String message = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
                if (message != null && message.length() > 0) {
                    Toast.makeText(Podcast_1607888350_ebc166d72f.this, message, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Broadcast receiver for the AudioService.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        /**
         * Called when the BroadcastReceiver is receiving an Intent broadcast.
         *
         * @param context The Context in which the receiver is running.
         * @param intent  The Intent being received.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Ignore the broadcasts if the audio service is not using our playlist
            if (!isPlaylistActive()) {
                return;
            }

            if ("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev22397.app142262.extra.STATE");
                intent.getIntExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 0);

                // Notify the data set changed so the list will redraw
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } else if ("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED".equals(action)) {
                // The position arrives in milliseconds and is 0 when the extra is missing. The
                // time view is looked up once and cached in currentTimeText.
                if (seekBar != null) {
                    // Get the current seek position in milliseconds
                    int seekPosition = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.SEEK_POSITION", 0);

                    // Update the seek bar and time display
                    seekBar.setProgress(seekPosition);
                    if (currentTimeText == null) {
                        currentTimeText = (TextView) findViewById(R.id.time_current);
                    }
                    if (currentTimeText != null) {
                        currentTimeText.setText(TimeFormatter.format(seekPosition));
                    }
                } else {
                    hasPlayerControls();
                }
            } else if ("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                showsNowPlayingText();
            } else if ("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do
            } else if ("com.mivorio.dev22397.app142262.broadcast.ERROR".equals(action)) {
                // Display the error message
                String message = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
                // A non-null error message replaces the status text, even when it is empty.
                if (message != null) {
                    setStatusText(message);
                }
            }
        }

    }

    /**
     * Task to get track metadata.
     */
    TrackInfoTask trackInfoTask;

    String trackInfoTitle;

    String trackInfoAlbum;

    String trackInfoArtist;

    String trackInfoYear;

    String trackInfoShoutcast;

    String trackInfoDescription;

    AudioItem trackInfoItem;

    private View infoDialogView;

    int infoScrollY;

    boolean showingTrackInfo;

    volatile String lastBadHtml;

    // Returns true if the URL is not the last bad one
    private boolean differsFromLastBad(String url) {
        // A null URL counts as not differing. A live stream without a URL therefore skips the
        // metadata request and shows the plain track info.
        return url != null && !url.equals(lastBadHtml);
    }

    // Show track info finally
    void showTrackInfo(final AudioItem item, final StreamInfo result) {
        // trackInfoTask and trackInfoItem are cleared first, so a later onSaveInstanceState no
        // longer stores GettingTrackInfo and a recreated activity does not start the fetch again.
        trackInfoTask = null;
        trackInfoItem = null;

        // Posted to handler, which was created with the activity on the main thread, so the dialog
        // and field updates happen there whichever thread delivers the result.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {

                    // Dismiss progress dialog
                    removeDialog(DIALOG_GETTING_TRACK_INFO);

                    // Init info strings
                    final String viewText;
                    // A null result and the value StreamInfo.empty() returns (compared by
                    // reference) both mean no stream metadata. Only the title is shown, and the
                    // empty status text hides its section in onPrepareDialog.
                    if (result == null || result == StreamInfo.empty()) {
                        // Use the track title only
                        trackInfoTitle = item.title;
                        viewText = "";
                    } else {
                        // Display track title on a single line, status on the next...
                        String lineSeparator = System.getProperty("line.separator");
                        // The station name goes two line separators below the title, which leaves
                        // one blank line between them.
                        if (result.getSongTitle().length() > 0) {
                            // Add the station name below the title
                            trackInfoTitle = item.title + lineSeparator + lineSeparator + result.getSongTitle();
                        } else {
                            // Use the track title only
                            trackInfoTitle = item.title;
                        }

                        // Five lines: online or offline by result.online (any nonzero value counts
                        // as online), current and unique listeners, peak listeners, max listeners
                        // and bitrate. They are joined with the platform line separator, and the
                        // last line has no trailing separator.
                        viewText = getString(result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + lineSeparator
                                // ...then current listeners
                            + getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + lineSeparator
                                // ...then peak listeners
                            + getString(R.string.metadata_peak_listeners, result.peakListeners) + lineSeparator
                                // ...then max listeners
                            + getString(R.string.metadata_max_listeners, result.maxListeners) + lineSeparator
                                // ...then stream bitrate
                            + getString(R.string.metadata_bitrate, result.bitrate);
                    }

                    // General track info
                    trackInfoShoutcast = viewText;

                    // Album info not available
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";

                    // Track description
                    trackInfoDescription = item.description;

                    // Show the track info dialog
                    infoScrollY = 0;
                    // infoScrollY is reset so a new dialog starts at the top. showingTrackInfo
                    // must be true before showDialog, because onPrepareDialog fills the view only
                    // while it is set.
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);

                    differsFromLastBad(item.uri);
                }
            });
        }
    }

    //**********************************************************************************************
    // Activity overrides
    //**********************************************************************************************

    private String statusText;

    private int pendingRequestType = -1;

    private int pendingTrackIndex = -1;

    private Toast toast = null;

    int activityIndex = -1;

    private int textColor = -536870913;

    private int secondaryTextColor = -536870913;

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Podcast_1607888350_ebc166d72f_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Podcast";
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
        return Podcast_1607888350_ebc166d72f.activityHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_WRITE_SETTINGS:
                // The result code is ignored and the permission is checked again directly. If it
                // was granted, the stored request continues into the storage permission step;
                // otherwise it is dropped.
                if (canWriteSettings()) {
                    // Continue with the pending request
                    if (pendingRequestType != -1 && pendingTrackIndex != -1) {
                        applySoundWithPermission(pendingRequestType, pendingTrackIndex);
                    }
                } else {
                    // Clear the cached request
                    pendingRequestType = -1;
                    pendingTrackIndex = -1;
                }
                break;
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // default to super method
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }

        int id = view.getId();
        // Play hands the local playlist to the service and starts at the playlist's current index,
        // or at 0 when there is no playlist.
        if (id == R.id.play) {
            // Double-check that an audio service is available to start playing
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                Intent audioIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                audioIntent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                audioIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
                startService(audioIntent);

                analyticsEventName();
                getActivityTitleForAnalytics();
            }
        } else if (id == R.id.pause) {
            // Double-check that an audio service is available to pause
            if (audioService != null) {
                Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.stop) {
            // Double-check that an audio service is available
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.prev) {
            // When the service is not playing this playlist, prev and next only move the local
            // selection and redraw the list; nothing starts playing.
            if (isPlaylistActive()) {
                Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(intent);
            } else {
                if (playlist != null) {
                    // Change the selected track
                    playlist.previous();

                    // Update the list to show the new selected track
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.next) {
            if (isPlaylistActive()) {
                Intent audioIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(audioIntent);
            } else {
                if (playlist != null) {
                    // Change the selected track
                    playlist.advance(Playlist.AdvanceMode.MANUAL);

                    // Update the list to show the new selected track
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.indicator_shuffle) {
            Playlist.ShuffleMode newShuffleMode;
            String message;
            if (shuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                newShuffleMode = Playlist.ShuffleMode.SHUFFLE;
                message = getString(R.string.audio_shuffle_is_on);
            } else {
                newShuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                message = getString(R.string.audio_shuffle_is_off);
            }
            setShuffleMode(newShuffleMode, message);
        } else if (id == R.id.indicator_repeat) {
            Playlist.RepeatMode newRepeatMode;
            String message;
            switch (playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF) {
                case ALL_TRACKS:
                    newRepeatMode = Playlist.RepeatMode.OFF;
                    message = getString(R.string.repeat_is_off);
                    setRepeatMode(newRepeatMode, message);
                    break;
                case ONE_TRACK:
                    newRepeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    message = getString(R.string.repeating_all_songs);
                    setRepeatMode(newRepeatMode, message);
                    return;
                case OFF:
                    newRepeatMode = Playlist.RepeatMode.ONE_TRACK;
                    message = getString(R.string.repeating_current_song);
                    setRepeatMode(newRepeatMode, message);
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        int menuId = menuItem.getItemId();

        // The item id holds the playlist track index and the group id the action
        if (menuId != -1) {
            // Get the group id
            int groupId = menuItem.getGroupId();
            // Group ids: 1-3 ringtone, notification and alarm; 4 share; 6 track info; 11 download
            // and play; 12 download; 13 cancel download; 14 and 15 play; 16 pause; 17 stop; 18
            // rewind; 19 delete cache. Unknown groups go to the base class.
            switch (groupId) {
                case 1:
                    // Setting a sound needs WRITE_SETTINGS first and then the storage permission.
                    // Both steps keep the request in pendingRequestType and pendingTrackIndex. If
                    // the matching allowed flag is false, the item is consumed with no action.
                    if (ringtoneAllowed) {
                        if (canWriteSettings()) {
                            applySoundWithPermission(REQUEST_CODE_STORAGE_FOR_RINGTONE, menuId);
                        } else {
                            // Request WRITE_SETTINGS permission first
                            requestWriteSettingsPermission(REQUEST_CODE_STORAGE_FOR_RINGTONE, menuId);
                        }
                    }
                    break;
                case 2:
                    if (notificationAllowed) {
                        if (canWriteSettings()) {
                            applySoundWithPermission(REQUEST_CODE_STORAGE_FOR_NOTIFICATION_SOUND, menuId);
                        } else {
                            // Request WRITE_SETTINGS permission first
                            requestWriteSettingsPermission(REQUEST_CODE_STORAGE_FOR_NOTIFICATION_SOUND, menuId);
                        }
                    }
                    break;
                case 3:
                    if (alarmAllowed) {
                        if (canWriteSettings()) {
                            applySoundWithPermission(REQUEST_CODE_STORAGE_FOR_ALARM, menuId);
                        } else {
                            // Request WRITE_SETTINGS permission first
                            requestWriteSettingsPermission(REQUEST_CODE_STORAGE_FOR_ALARM, menuId);
                        }
                    }
                    break;
                case 4: {
                    Intent intent = null;
                    if (shareEnabled) {
                        if (playlist != null) {
                            AudioItem item = playlist.getItem(menuId);
                            if (item != null) {
                                // An empty share text falls back to the listening_to string with
                                // the app name.
                                String sharingText = buildShareTitle(item);
                                if (sharingText.length() == 0) {
                                    String appName = AppHelper.getActivityTitle(this, activityIndex);
                                    sharingText = getString(R.string.listening_to, appName);
                                }

                                intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(android.content.Intent.EXTRA_TEXT, sharingText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
                case 6:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(menuId);
                        if (item != null) {
                            // Show the track info dialog
                            trackInfoItem = item;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(menuId);
                        // Live streams cannot be downloaded
                        if (item != null && item.isRemote() && !item.trackType.isLiveStream()) {
                            // Build the "play track" pending intent so we can start it when the download completes
                            int requestCode = RequestCodes.next();
                            PendingIntent pendingIntent = Podcast_1607888350_ebc166d72f.buildPlayPendingIntent(this, playlist, menuId, item.title, requestCode);

                            // Add pending download
                            if (pendingIntent != null) {
                                // With the service bound, the download is queued directly.
                                // Otherwise the same request goes through a DOWNLOAD intent with
                                // AUTOPLAY set, which also starts the service.
                                if (audioCacheService != null) {
                                    audioCacheService.queueDownloadWithOptions(item.uri, false, true, pendingIntent);
                                } else {

                                    // Queue the download and play it when it is downloaded
                                    Intent queueIntent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    queueIntent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", item.uri);
                                    queueIntent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", true);
                                    queueIntent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY_INTENT", pendingIntent);
                                    startService(queueIntent);
                                }

                                analyticsEventName();
                                getActivityTitleForAnalytics();
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(menuId);
                        // Live streams cannot be downloaded
                        if (item != null && item.isRemote() && !item.trackType.isLiveStream()) {
                            // Queue the download
                            if (audioCacheService != null) {
                                // Plain download: routed the same way as group 11, but with no
                                // play intent and with AUTOPLAY false.
                                audioCacheService.queueDownload(item.uri, false);
                            } else {
                                // Queue the download through the cache service intent
                                Intent queueIntent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                queueIntent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", item.uri);
                                queueIntent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);
                                startService(queueIntent);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancel the current download
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(menuId);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.uri);
                        }
                    }
                    break;
                case 14:
                case 15:
                    // Play the specified track
                    playTrack(menuId);
                    analyticsEventName();
                    getActivityTitleForAnalytics();
                    break;
                case 16:
                    // Pause the selected track if it is loaded in the audio service
                    if (audioService != null && playlist != null) {
                        // Pause, stop and rewind act only if the service holds a matching playlist
                        // and the chosen index is its current track. Otherwise the item is
                        // consumed silently.
                        boolean playlistLoaded = playlist.isSamePlaylist(audioService.getPlaylist());
                        boolean playlistTrackActive = playlistLoaded && playlist.isCurrent(menuId);
                        if (playlistTrackActive) {
                            audioService.playerType = 2;
                            audioService.setActive(true);

                            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 17:
                    // Stop the selected track if it is loaded in the audio service
                    if (audioService != null && playlist != null) {
                        boolean playlistLoaded = playlist.isSamePlaylist(audioService.getPlaylist());
                        boolean playlistTrackActive = playlistLoaded && playlist.isCurrent(menuId);
                        if (playlistTrackActive) {
                            audioService.playerType = 2;
                            audioService.setActive(true);

                            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 18:
                    boolean playlistUpdated = false;

                    if (audioService != null && playlist != null) {
                        boolean playlistLoaded = playlist.isSamePlaylist(audioService.getPlaylist());
                        boolean playlistTrackActive = playlistLoaded && playlist.isCurrent(menuId);
                        if (playlistTrackActive) {
                            // Rewind the playing track
                            audioService.playerType = 2;
                            audioService.setActive(true);
                            // The track restarts at 0 and its stored progress is reset too, so a
                            // later playTrack does not send the old position as SEEK_TO.
                            audioService.seekTo(0);

                            if (audioCacheService != null) {
                                // Reset the cached progress for the item that is rewound
                                audioCacheService.setProgress(playlist.getUri(menuId), 0);
                            }
                            playlistUpdated = true;

                        } else if (audioCacheService != null) {
                            // Reset the cached progress for the item that is rewound
                            audioCacheService.setProgress(playlist.getUri(menuId), 0);
                            playlistUpdated = true;
                        }

                        // The list is redrawn only when a position was actually reset.
                        if (playlistUpdated) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    // Delete the cached file for the selected track
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(menuId);
                        if (item != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCache(item.uri);
                            } else {
                                // Ask the cache service to delete the file
                                Intent intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", item.uri);
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(menuItem);
            }
        } else {
            // Base class...
            return super.onContextItemSelected(menuItem);
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Broadcasts from the services arrive through this process-local manager, and onStart
        // registers the receivers on it.
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Podcast_1607888350_ebc166d72f_activity_title);

        // Create the RecyclerView and its components
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Rows do not change the RecyclerView's own size, so adapter changes do not trigger a full
        // relayout.
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);

        // activityIndex uses -1 for "not looked up yet". It holds the index used to look up the app
        // name in share texts.
        if (this.activityIndex == -1) {
            this.activityIndex = AppHelper.getActivityIndex(this);
        }

        // Init saved instance state if it is available
        boolean resumeInBackground = false;
        // The keys read here must match the ones written in onSaveInstanceState, including the
        // spelling LastBad7Html.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A saved GettingTrackInfo item means a metadata fetch was in progress. Together with
            // showingTrackInfo, it changes the age limit passed to loadPlaylist below.
            resumeInBackground = trackInfoItem != null;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            infoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                // The saved status text is put back right away, and setStatusText stores it again
                // so the next save keeps it.
                setStatusText(statusText);
            }

            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Check if an intent has been passed to this activity to auto-play a specified track index
        Intent intent = getIntent();
        if (intent != null) {
            // -1 means no track was requested. A valid index is played once the audio service
            // connects or the episode list is built.
            autoPlayTrackIndex = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;

        if (Podcast_1607888350_ebc166d72f_PlaylistManager.isLoadingOrExpanding(this)) {
            // On recreation, playlistExpandable and refreshNeeded come from saved state, so they
            // are computed only on first creation.
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1607888350_ebc166d72f_track_types, R.array.Podcast_1607888350_ebc166d72f_track_files);
                this.refreshNeeded = this.playlistExpandable;
            }

            // Check if the playlist is being expanded currently
            if (Podcast_1607888350_ebc166d72f_PlaylistManager.isExpanding(this)) {
                startRefreshProgress();
            }
        } else {
            // See if we need to expand the playlist
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1607888350_ebc166d72f_track_types, R.array.Podcast_1607888350_ebc166d72f_track_files);
            if (this.playlistExpandable) {
                // Show the refresh action
                this.refreshNeeded = true;

                // Load the saved playlist, and if it is not found, expand it
                long maxTimeMillisecs = showingTrackInfo || resumeInBackground ? 0 : 86400000;
                loadPlaylist(maxTimeMillisecs);
            } else {
                // Build playlist from the resources
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.id = "Podcast_1607888350_ebc166d72f/podcast_playlist_27";
                Playlist.PlaylistBuilder resourceBuilder = builder.withResources(this, R.array.Podcast_1607888350_ebc166d72f_track_files,
                        R.array.Podcast_1607888350_ebc166d72f_track_titles,
                        R.array.Podcast_1607888350_ebc166d72f_track_descriptions,
                        R.array.Podcast_1607888350_ebc166d72f_track_types);
                resourceBuilder.source = Playlist.PlaylistSource.MANUAL;
                resourceBuilder.shuffleMode = shuffleMode();
                resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
                resourceBuilder.itemClassName = "com.mivorio.dev22397.app142262.Podcast_1607888350_ebc166d72f_Episode";
                this.playlist = resourceBuilder.build();
                updateEpisodeList();
            }
        }

        // Volume keys control the music volume
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        findViewById(R.id.contentAdLayout);

        AdManager.loadAd();

        // Find the initial rotation if possible
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            this.rotation = display.getRotation();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case DIALOG_TRACK_INFO:
                // The inflated view is kept in infoDialogView so onPrepareDialog and
                // onSaveInstanceState can reach its fields and its scroll position.
                infoDialogView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(infoDialogView)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Closing or cancelling the dialog clears showingTrackInfo, so the
                            // dialog is not restored after recreation.
                            showingTrackInfo = false;
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            showingTrackInfo = false;
                        }
                    })
                    .create();
                break;
            case DIALOG_GETTING_TRACK_INFO:
                // Use a progress dialog for this
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the progress dialog also cancels a running fetch and clears
                        // trackInfoItem, so the fetch is not restarted after recreation. With no
                        // task running, nothing is cleared.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            trackInfoItem = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        if (shareActionVisible) {
            // Always show the share action in the toolbar
            MenuItem action = menu.findItem(R.id.share);
            if (action != null) {
                action.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                // Set the icon as well
                if (action != null) {
                    action.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    action.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            // Remove the share action
            menu.removeItem(R.id.share);
        }

        if (this.refreshNeeded) {
            // Get the refresh menu item
            this.refreshMenuItem = menu.findItem(R.id.refresh);

            // See if we need to start the refresh progress
            if (this.progressPending) {
                startRefreshProgress();
            }
        } else {
            // Remove the refresh action
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        boolean showItems = true;
        return super.onCreateOptionsMenu(inflater, menu, showItems);
    }

    @Override
    public void onDelayedAdLoad() {
        // Call the super class implementation first
        super.onDelayedAdLoad();

        findViewById(R.id.contentAdLayout);

        AdManager.loadAd();

    }

    @Override
    public void onDestroy() {
        // The running metadata task is cancelled and the item cleared so nothing more is fetched
        // for this activity. audioService is nulled so later callbacks do not reach the service.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;

        this.audioService = null;

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {

            case R.id.goto_current_track: {
                boolean foundCurrentTrack = false;

                // This is the same condition onPrepareOptionsMenu uses: the service must hold a
                // matching playlist whose current index is not -1.
                if (this.playlist != null && audioService != null) {
                    boolean playlistLoaded = this.playlist.isSamePlaylist(audioService.getPlaylist());
                    int currentTrackIndex = this.playlist.getCurrentIndex();
                    if (playlistLoaded && currentTrackIndex != -1) {
                        // Open the episode activity for the current track
                        foundCurrentTrack = true;
                        // The playlist travels through the playlist manager rather than the
                        // intent; only the index is sent, as TRACK_INDEX.
                        Intent intent = new Intent(this, Podcast_1607888350_ebc166d72f_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", currentTrackIndex);

                        // Hand the playlist to the episode activity
                        Podcast_1607888350_ebc166d72f_PlaylistManager.setCurrentPlaylist(playlist);

                        startActivity(intent);
                    }
                }
                if (!foundCurrentTrack) {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
            }
            break;

            case R.id.preferences: {
                // Start the preferences activity
                Intent intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
            }
            break;

            case R.id.refresh:
                // The list position is saved before expanding so the refreshed list can scroll
                // back to it.
                saveListState();
                expandPlaylist();
                analyticsEventName();
                getActivityTitleForAnalytics();
                break;

            // Repeat menu items are handled only when a playlist exists; without one they go to
            // the base class.
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                } else {
                    handled = false;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                } else {
                    handled = false;
                }
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                } else {
                    handled = false;
                }
                break;

            case R.id.shuffle_mode_on: {
                Playlist.ShuffleMode newShuffleMode = Playlist.ShuffleMode.SHUFFLE;
                if (playlist != null) {
                    setShuffleMode(newShuffleMode, null);
                } else {
                    handled = false;
                }
            }
            break;

            case R.id.shuffle_mode_off: {
                Playlist.ShuffleMode newShuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                if (playlist != null) {
                    setShuffleMode(newShuffleMode, null);
                } else {
                    handled = false;
                }
            }
            break;

            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;

            case R.id.share: {
                String sharingText = null;
                // While the service is active, the now playing text is shared, followed by the
                // current item's URI; an empty text or the no_track string counts as none.
                // Otherwise the locally selected item is shared.
                if (audioService != null && audioService.hasTrack()) {
                    // Share the now playing text and the track URL
                    sharingText = audioService.getNowPlayingText();
                    if (sharingText == null || sharingText.length() == 0 || sharingText.equals(getString(R.string.no_track))) {
                        sharingText = "";
                    } else {
                        sharingText = getString(R.string.listening_to, sharingText);
                    }

                    // Append the track URL at the end
                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null) {
                        if (sharingText.length() > 0) {
                            sharingText += " ";
                        }
                        sharingText += audioItem.uri;
                    }

                } else {
                    sharingText = "";
                    if (playlist != null && playlist.getCurrentIndex() != -1) {
                        AudioItem audioItem = playlist.getCurrentItem();
                        sharingText = buildShareTitle(audioItem);
                    }
                }

                // Any empty result falls back to listening_to with the app name.
                if (sharingText.length() == 0) {
                    String appName = AppHelper.getActivityTitle(this, this.activityIndex);
                    sharingText = getString(R.string.listening_to, appName);
                }

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, sharingText);
                startActivity(intent);
            }
            break;

            default:
                handled = false;
        }

        // Let the base class handle anything not handled here
        return handled ? handled : super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Save the list position and clear the retaining configuration flag
        saveListState();

        this.retainingConfiguration = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO) {
            // The view is filled only while showingTrackInfo is set and the view from
            // onCreateDialog exists. Each section shows only when its text is non-empty; otherwise
            // its heading, line and text are all hidden.
            if (showingTrackInfo && infoDialogView != null) {

                // Init info strings
                TextView infoText = (TextView) infoDialogView.findViewById(R.id.title_text);
                if (infoText != null) {
                    // A null or empty title falls back to the track_has_no_title string.
                    infoText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
                }

                View heading = infoDialogView.findViewById(R.id.artist_heading);
                View line = infoDialogView.findViewById(R.id.artist_line);
                infoText = (TextView) infoDialogView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (infoText != null) {
                        infoText.setText(trackInfoArtist);
                        infoText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (infoText != null) {
                        infoText.setVisibility(View.GONE);
                    }
                }

                heading = infoDialogView.findViewById(R.id.album_heading);
                line = infoDialogView.findViewById(R.id.album_line);
                infoText = (TextView) infoDialogView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (infoText != null) {
                        infoText.setText(trackInfoAlbum);
                        infoText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (infoText != null) {
                        infoText.setVisibility(View.GONE);
                    }
                }

                heading = infoDialogView.findViewById(R.id.year_heading);
                line = infoDialogView.findViewById(R.id.year_line);
                infoText = (TextView) infoDialogView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (infoText != null) {
                        infoText.setText(trackInfoYear);
                        infoText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (infoText != null) {
                        infoText.setVisibility(View.GONE);
                    }
                }

                heading = infoDialogView.findViewById(R.id.shoutcast_heading);
                line = infoDialogView.findViewById(R.id.shoutcast_line);
                infoText = (TextView) infoDialogView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (infoText != null) {
                        infoText.setText(trackInfoShoutcast);
                        infoText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (infoText != null) {
                        infoText.setVisibility(View.GONE);
                    }
                }

                heading = infoDialogView.findViewById(R.id.description_heading);
                line = infoDialogView.findViewById(R.id.description_line);
                infoText = (TextView) infoDialogView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (infoText != null) {
                        infoText.setText(trackInfoDescription);
                        infoText.setVisibility(View.VISIBLE);

                        // Scroll the text view to the saved location
                        final ScrollView scrollView = (ScrollView) infoDialogView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so the scroll runs after this call returns and the new
                            // description has been laid out. infoScrollY comes from saved state,
                            // or is 0 for a fresh dialog.
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, infoScrollY);
                                }
                            });
                        }
                    }

                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (infoText != null) {
                        infoText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            // Get the metadata of the selected track
            final AudioItem item = trackInfoItem;
            if (item != null) {
                if (item.trackType.isLiveStream()) {
                    // A live stream whose URL equals lastBadHtml goes straight to the plain info
                    // instead of sending another metadata request.
                    if (differsFromLastBad(item.uri)) {
                        // Get the stream metadata
                        trackInfoItem = item;
                        // trackInfoTask is set before execute so the progress dialog's cancel
                        // listener and onDestroy can cancel the running task.
                        MetadataTask metadataTask = new MetadataTask(new ItemDownloadListener(this, item));
                        trackInfoTask = metadataTask;
                        metadataTask.execute(new String[]{item.uri});
                    } else {
                        // Show the track info without metadata
                        showTrackInfo(item, StreamInfo.empty());
                    }
                } else if (item.isAsset()) {
                    // Get the metadata
                    trackInfoItem = item;
                    AssetInfoTask assetInfoTask = new AssetInfoTask(new ItemTrackInfoCallback(this, item));
                    trackInfoTask = assetInfoTask;
                    try {
                        // Open the asset as a file descriptor
                        String filename = item.uri;
                        String fileFolder = (playlist != null) ? playlist.folder : null;
                        if (fileFolder != null && !"".equals(fileFolder)) {
                            filename = fileFolder + "/" + filename;
                        }
                        // The descriptor from openFd goes to the task. An asset that is stored
                        // compressed makes openFd throw, and that is handled the same way as a
                        // missing file.
                        assetInfoTask.execute(new AssetFileDescriptor[]{getAssets().openFd(filename)});
                    } catch (IOException e) {
                        e.printStackTrace();
                        trackInfoTask = null;
                        trackInfoItem = null;
                        if (handler != null) {
                            // Unable to open the asset so show the item's own title and description
                            handler.post(new ItemTrackInfoRunnable(this, item));
                        }
                    }
                } else {
                    // Get the metadata
                    trackInfoItem = item;
                    UrlInfoTask urlInfoTask = new UrlInfoTask(new ItemTrackInfoCallback(this, item));
                    trackInfoTask = urlInfoTask;
                    urlInfoTask.execute(new String[]{item.uri});
                }
            } else {
                // Without an item there is nothing to fetch, so the progress dialog is dropped on
                // the next turn of the main loop, with a toast.
                if (handler != null) {
                    handler.post(new TrackInfoFailedRunnable(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem action = menu.findItem(R.id.goto_current_track);
        if (action != null) {
            boolean enableAction = false;
            if (this.playlist != null && audioService != null) {
                boolean playlistLoaded = this.playlist.isSamePlaylist(audioService.getPlaylist());
                int currentTrackIndex = this.playlist.getCurrentIndex();
                if (playlistLoaded && currentTrackIndex != -1) {
                    enableAction = true;
                }
            }
            action.setVisible(enableAction);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only one permission is requested, so the first result decides. An empty result array, as
        // from an interrupted request, counts as denied.
        boolean allPermissionsGranted = grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        switch (requestCode) {
            case REQUEST_CODE_STORAGE_FOR_ALARM:
                // The sound is applied to pendingTrackIndex; the request code itself says which
                // sound type.
                if (allPermissionsGranted) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            case REQUEST_CODE_STORAGE_FOR_NOTIFICATION_SOUND:
                if (allPermissionsGranted) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case REQUEST_CODE_STORAGE_FOR_RINGTONE:
                if (allPermissionsGranted) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        // Clear the pending request
        pendingRequestType = -1;
        pendingTrackIndex = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Reload or expand the playlist if necessary
        if (this.playlistExpandable) {
            AdManager.onActivityRestart();

            // EXPANDED means the playlist came from an expansion, so it is expanded again. SAVED
            // means a stored copy exists, and it is reloaded when it is older than one day
            // (86,400,000 ms). Any other status does nothing.
            PlaylistStatus status = Podcast_1607888350_ebc166d72f_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                // Reload the saved playlist if it is older than one day
                loadPlaylist(86400000);
            }
        }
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
    public Object onRetainCustomNonConfigurationInstance() {
        // Set when the activity is about to be recreated for a configuration change, and cleared
        // again in onPause.
        this.retainingConfiguration = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save track info state
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        // These keys mirror the ones read in onCreate.
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live dialog view so a recreated info dialog opens at
        // the same place. Without a dialog view the key is not written, and onCreate falls back to
        // 0.
        if (showingTrackInfo && infoDialogView != null) {
            View scrollView = infoDialogView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.infoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", infoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.progressPending);
        outState.putBoolean("NeedRefreshAction", this.refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    public void onStart() {
        super.onStart();

        // playerType is read again on every start, so a change made in the preferences screen
        // applies on return.
        this.playerType = PodcastPreferences.getPlayerType(this);

        // Bind to the audio service
        if (!this.audioBound && !this.audioBindPending) {
            this.audioBindPending = true;
            Intent aIntent = new Intent("com.mivorio.dev22397.app142262.audio.action.START", null, this, AudioService.class);
            aIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
            bindService(aIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Start and bind to the audio cache service
        if (!audioCacheBound && !audioCacheBindPending) {
            audioCacheBindPending = true;
            // The cache service is started as well as bound, so it keeps running after onStop
            // unbinds it.
            Intent intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(intent);
            bindService(intent, cacheConnection, Context.BIND_IMPORTANT | Context.BIND_AUTO_CREATE);
        } else if (audioCacheBound && audioCacheService != null) {
            // Set the cache file and preload the cache to the cache service
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.preload("Podcast_1607888350_ebc166d72f_cache.dat");
        }

        // Register for broadcasts from the AudioCacheService
        if (audioCacheReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED");
            intentFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR");
            // CATEGORY_DEFAULT is added to every filter. A broadcast matches only if all its
            // categories are in the filter, so broadcasts with no categories still match.
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioCacheReceiver = new AudioCacheServiceReceiver();
            if (audioCacheReceiver != null) {
                localBroadcastManager.registerReceiver(audioCacheReceiver, intentFilter);
            }
        }

        // Register for broadcasts from the AudioService
        if (this.audioReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev22397.app142262.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioReceiver = new AudioServiceReceiver();
            if (this.audioReceiver != null) {
                localBroadcastManager.registerReceiver(audioReceiver, intentFilter);
            }
        }

        // Register for broadcasts from the SetRingtoneService
        if (this.ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev22397.app142262.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev22397.app142262.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.ringtoneReceiver = new SetRingtoneReceiver();
            if (this.ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
            }
        }

        // Register for broadcasts from the PlaylistManager
        if (this.playlistReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev22397.app142262.Podcast_1607888350_ebc166d72f.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev22397.app142262.Podcast_1607888350_ebc166d72f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev22397.app142262.Podcast_1607888350_ebc166d72f.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev22397.app142262.Podcast_1607888350_ebc166d72f.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev22397.app142262.Podcast_1607888350_ebc166d72f.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistReceiver = new PlaylistManagerReceiver();
            if (this.playlistReceiver != null) {
                localBroadcastManager.registerReceiver(playlistReceiver, intentFilter);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Save the playlist and cancel a cache synchronization task in progress
        if (playlistExpandable && !Podcast_1607888350_ebc166d72f_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        // The sync task is cancelled before the cache service is released, because it works
        // through audioCacheService.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Disconnect the audio service
        if (this.audioBound || this.audioBindPending) {
            unbindService(this.audioConnection);
            this.audioBound = false;
            this.audioBindPending = false;
        }

        // Tell the adapter to drop its cache reference
        EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setCacheSnapshot(null);
        }

        // Ask the audio cache service to save
        AudioCacheService.requestSave(this, audioCacheService);

        // Disconnect the cache service
        if (this.audioCacheBound || this.audioCacheBindPending) {
            unbindService(this.cacheConnection);
            this.audioCacheBound = false;
            this.audioCacheBindPending = false;
            this.audioCacheService = null;
        }

        // Unregister the AudioCacheServiceReceiver
        if (audioCacheReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }

        // Unregister the AudioServiceReceiver
        if (this.audioReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        // Unregister the SetRingtoneReceiver
        if (this.ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        // Unregister the PlaylistManagerReceiver
        if (playlistReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Clear references to be safe
        trackTitleView = null;
        seekBar = null;

        // Stop the refresh progress
        stopRefreshProgress();
    }

    @Override
    protected void onToolbarSwatchReady(int toolbarColor, int lightColor) {
        // -1 means no swatch color, so the previous toolbarColor is kept.
        if (toolbarColor != -1) {
            this.toolbarColor = toolbarColor;
        }
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    //**********************************************************************************************
    // Public instance methods
    //**********************************************************************************************

    /**
     * Opens the episode activity for the clicked track.
     */
    @Override
    public void onItemClick(int trackIndex) {
        // Negative indices, such as RecyclerView's NO_POSITION (-1), are ignored.
        if (trackIndex < 0) {
            return;
        }

        // Create an intent to navigate to the episode activity
        Intent intent = new Intent(this, Podcast_1607888350_ebc166d72f_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", trackIndex);

        // Hand the playlist to the episode activity
        Podcast_1607888350_ebc166d72f_PlaylistManager.setCurrentPlaylist(playlist);

        AdManager.launch(this, new ActivityLaunch(this, intent));
    }

    /**
     * Fills the context menu of the track at the given index.
     */
    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, int trackIndex) {
        // Make sure the track index is valid
        if (playlist == null || !playlist.isValidIndex(trackIndex)) {
            return;
        }

        AudioItem item = playlist.getItem(trackIndex);

        // Add a header that is the same as the item label if possible
        if (item != null) {
            contextMenu.setHeaderTitle(item.title);
        } else {
            contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        // Without a bound cache service, only the share item is offered.
        if (audioCacheService != null) {
            // Add cache-specific items if the track is not cached yet
            if (item != null && item.isRemote()
                    && !item.isLocal() && !audioCacheService.isCached(item.uri)) {

                // The group id tells which action was chosen and the item id holds the track index
                if (Podcast_1607888350_ebc166d72f.downloadOptionsEnabled) {
                    // Check that the item is not queued, downloading, downloaded or playing
                    boolean downloadPossible = false;
                    if (audioCacheService != null) {
                        String fromUri = item.uri;
                        CacheItem.CacheState cacheState = audioCacheService.getState(fromUri);
                        // QUEUED, DOWNLOADING, DOWNLOADED and PLAYING block downloading. A
                        // STREAMING track may still be downloaded, but not through Download and
                        // Play.
                        if (cacheState == CacheItem.CacheState.QUEUED || cacheState == CacheItem.CacheState.DOWNLOADING || cacheState == CacheItem.CacheState.DOWNLOADED || cacheState == CacheItem.CacheState.PLAYING) {
                            // Already being handled, so leave this value as false
                        } else {
                            downloadPossible = true;
                        }
                    }

                    // Add the context menu items for downloading
                    if (downloadPossible) {
                        // Only add "Download and Play" if the item is not streaming
                        if (audioCacheService.getState(item.uri) != CacheItem.CacheState.STREAMING) {
                            contextMenu.add(11, trackIndex, 0, R.string.audio_context_menu_download_and_play);
                        }
                        contextMenu.add(12, trackIndex, 0, R.string.audio_context_menu_download);
                    }
                }

                // Add a "Cancel Download" item if the item is being downloaded
                String fromUri = item.uri;
                boolean downloading = audioCacheService != null && audioCacheService.getState(fromUri) == CacheItem.CacheState.DOWNLOADING;
                if (downloading) {
                    contextMenu.add(13, trackIndex, 0, R.string.audio_context_menu_cancel_download);
                }
                boolean streamPossible = false;
                if (audioCacheService != null) {
                    CacheItem.CacheState cacheState = audioCacheService.getState(item.uri);
                    // Streaming is offered only when the track is not already streaming,
                    // downloading, downloaded or playing.
                    if (cacheState == CacheItem.CacheState.STREAMING || cacheState == CacheItem.CacheState.DOWNLOADING || cacheState == CacheItem.CacheState.DOWNLOADED || cacheState == CacheItem.CacheState.PLAYING) {
                        // Already streaming, downloading, downloaded or playing
                        streamPossible = false;
                    } else {
                        streamPossible = true;
                    }
                }
                if (streamPossible) {
                    // Add the item to stream
                    contextMenu.add(14, trackIndex, 0, R.string.audio_context_menu_stream);
                }

                // Check whether this is the current track of the playlist used by the audio service
                boolean currentTrack = false;
                if (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                    currentTrack = playlist.isCurrent(trackIndex);
                }

                // Pause needs the track to be the service's current one and playing; stop also
                // accepts paused. Rewind appears when the live position is past 0, or, for other
                // tracks, when a saved progress above 0 exists.
                if (currentTrack && audioService.isPlaying()) {
                    contextMenu.add(16, trackIndex, 0, R.string.audio_context_menu_pause);
                }

                if (currentTrack && (audioService.isPlaying() || audioService.isPaused())) {
                    contextMenu.add(17, trackIndex, 0, R.string.audio_context_menu_stop);

                    // Add rewind if the track is not at the beginning
                    if (audioService != null && audioService.getPosition() > 0) {
                        contextMenu.add(18, trackIndex, 0, R.string.audio_context_menu_rewind);
                    }
                } else if (audioCacheService.getProgress(item.uri) > 0) {
                    // Add rewind if the saved position is not at the beginning
                    contextMenu.add(18, trackIndex, 0, R.string.audio_context_menu_rewind);
                }

            } else {
                // Check whether this is the current track of the playlist used by the audio service
                boolean currentTrack = false;
                if (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                    currentTrack = playlist.isCurrent(trackIndex);
                }

                // Playback state of the playlist
                AudioService.PlaybackState playbackState = playlist.state;

                // Add play item...
                if (!currentTrack || playbackState != AudioService.PlaybackState.Playing) {
                    contextMenu.add(15, trackIndex, 0, R.string.audio_context_menu_play);
                }

                // Add pause, stop and rewind for the current track
                if (currentTrack) {
                    if (playbackState == AudioService.PlaybackState.Playing || playbackState == AudioService.PlaybackState.Preparing) {
                        contextMenu.add(16, trackIndex, 0, R.string.audio_context_menu_pause);
                    }

                    if (playbackState != AudioService.PlaybackState.Stopped) {
                        contextMenu.add(17, trackIndex, 0, R.string.audio_context_menu_stop);
                    }

                    // Add rewind if the track is not at the beginning
                    if (audioService != null && audioService.getPosition() > 0) {
                        contextMenu.add(18, trackIndex, 0, R.string.audio_context_menu_rewind);
                    }
                } else if (audioCacheService.getProgress(item.uri) > 0) {
                    // Add rewind if the saved position is not at the beginning
                    contextMenu.add(18, trackIndex, 0, R.string.audio_context_menu_rewind);
                }

                // Add a delete item if the track is cached
                if (item != null && audioCacheService.isCached(item.uri)) {
                    contextMenu.add(19, trackIndex, 0, R.string.audio_context_menu_delete);
                }
            }
        }

        // Share is added last, for every valid track, whether or not a cache service is bound.
        if (shareEnabled) {
            // Share option
            contextMenu.add(4, trackIndex, 0, R.string.audio_context_menu_share);
        }
    }

    //**********************************************************************************************
    // Private instance methods
    //**********************************************************************************************

    private String buildShareTitle(AudioItem audioItem) {
        // Builds "title (year, author, date) uri" wrapped in listening_to; missing parts drop out
        // together with their commas. For example, title "Ep 1", year "2019", no author, no date
        // and URI "ep1.mp3" give "Ep 1 (2019) ep1.mp3". Without a title only the URI is used, and
        // with neither the inner text is empty.
        String shareTitle = "";
        if (audioItem != null) {
            shareTitle = audioItem.title;
            if (shareTitle != null && shareTitle.length() > 0) {
                // Add the year, author and publication date in parentheses where available
                String year = audioItem.date;
                String author = audioItem.artist;
                String pubDate = audioItem.date;
                boolean hasYear = year != null && year.length() > 0;
                boolean hasAuthor = author != null && author.length() > 0;
                boolean hasPubDate = pubDate != null && pubDate.length() > 0;
                if (hasYear || hasAuthor || hasPubDate) {
                    shareTitle += " (";
                    if (hasYear) {
                        shareTitle += year;
                        if (hasAuthor) {
                            shareTitle += ", " + author;
                        }
                        if (hasPubDate) {
                            Date date = DateParser.parse(pubDate);
                            // The publication date is formatted as an abbreviated date in the
                            // device locale.
                            shareTitle += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                        }
                    } else {
                        if (hasAuthor) {
                            shareTitle += author;
                            if (hasPubDate) {
                                Date date = DateParser.parse(pubDate);
                                shareTitle += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                            }
                        } else if (hasPubDate) {
                            Date date = DateParser.parse(pubDate);
                            shareTitle += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                        }
                    }
                    shareTitle += ")";
                }
                if (shareTitle.length() > 0) {
                    shareTitle += " ";
                }
                shareTitle += audioItem.uri;
            } else {
                String fromUri = audioItem.uri;
                shareTitle = (fromUri == null || fromUri.length() <= 0)
                    ? ""
                    : audioItem.uri;
            }
        }
        String listeningTo = shareTitle;
        // The text is always wrapped in listening_to, even when it is empty.
        return getString(R.string.listening_to, listeningTo);
    }

    // Sets the track as a sound once the storage permission is granted,
    // requesting the permission (with a rationale dialog if needed) first
    private void applySoundWithPermission(int requestType, int trackIndex) {
        // The request is stored before any dialog so onRequestPermissionsResult can finish it. The
        // request type also serves as the permission request code (1-3). If the storage permission
        // is already granted, the sound is set right away and the stored request is cleared.
        pendingRequestType = requestType;
        pendingTrackIndex = trackIndex;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // A rationale dialog is shown first only when the platform says one is due. Its
            // positive button requests the permission with the stored type; any other outcome
            // clears the stored request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show a dialog explaining that the file save permission is needed. The positive
                // button invokes the system permission dialog, the others clear the request
                showPermissionDialog(
                    getString(R.string.file_save_permission_request),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // Invoke the system permission dialog
                                    ActivityCompat.requestPermissions(Podcast_1607888350_ebc166d72f.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingRequestType);
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    // The user denied the permission. Break out.
                                    pendingRequestType = -1;
                                    pendingTrackIndex = -1;
                                    break;
                                default:
                                    // The user cancelled the permission. Break out.
                                    pendingRequestType = -1;
                                    pendingTrackIndex = -1;
                                    break;
                            }
                        }
                    },
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // The user cancelled the permission. Break out.
                            pendingRequestType = -1;
                            pendingTrackIndex = -1;
                        }
                    });
            } else {
                // Request the permission
                ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    requestType);
            }
        } else {
            // Permission is already granted
            switch (requestType) {
                case REQUEST_CODE_STORAGE_FOR_RINGTONE:
                    setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case REQUEST_CODE_STORAGE_FOR_NOTIFICATION_SOUND:
                    setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case REQUEST_CODE_STORAGE_FOR_ALARM:
                    setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }

            pendingRequestType = -1;
            pendingTrackIndex = -1;
        }
    }

    private static String analyticsEventName() {
        // "Podcast" lowercased gives "podcast_event".
        return "Podcast".toLowerCase() + "_event";
    }

    private static Intent buildPlayIntent(Context context, Playlist playlist, int trackIndex, String notificationText) {
        // The intent carries the track index, the playlist id (only when a playlist is given), the
        // manager prefix and, when non-empty, the notification title.
        Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, context, AudioService.class);
        intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
        intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
        if (playlist != null) {
            intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_ID", playlist.id);
        }
        intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1607888350_ebc166d72f_PlaylistManager.getPrefix());

        // Provide the notification text
        if (notificationText != null && !notificationText.isEmpty()) {
            intent.putExtra("com.mivorio.dev22397.app142262.extra.TITLE", notificationText);
        }

        // Provide a pending intent that loads the playlist into the audio service
        Intent loadIntent = Podcast_1607888350_ebc166d72f_PlaylistManager.buildLoadIntent(context, "Podcast_1607888350_ebc166d72f_playlist.json");
        intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_LOAD_INTENT",
            PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0));
        return intent;
    }

    // Hands the new playlist to the audio service, keeping the track the service plays selected
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // This runs after the caller has already replaced the playlist field, so it
                // compares the service playlist with the new playlist. If the service holds a
                // different playlist that does not match the new one, the method returns without
                // touching the service, and that playlist keeps playing.
                if (!servicePlaylist.equals(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's current index is kept unless it is -1 or no longer points at
                    // the item the service is playing. In that case the playing item is looked up
                    // in the new playlist, first as an item and then by URI. The result is -1 when
                    // the service plays nothing.
                    int currentTrack = servicePlaylist.getCurrentIndex();
                    if (currentTrack == -1 || !AudioItem.areSame(servicePlaylist.getItem(currentTrack), audioService.getCurrentItem())) {
                        AudioItem serviceItem = audioService.getCurrentItem();
                        if (serviceItem != null) {
                            currentTrack = newPlaylist.indexOf(serviceItem);
                            if (currentTrack == -1) {
                                currentTrack = newPlaylist.indexOfUri(serviceItem.uri);
                            }
                        } else {
                            currentTrack = -1;
                        }
                    }
                    // The index is applied only if it is valid for the new playlist. If the
                    // playing track is missing from the new playlist, the new playlist keeps its
                    // own current index.
                    if (newPlaylist.isValidIndex(currentTrack)) {
                        newPlaylist.setCurrentIndex(currentTrack);
                    }
                }
                // Copy the playback state from the service
                newPlaylist.state = audioService.getState();
            }
            // Also reached when the service has no playlist at all. The new playlist is then
            // handed over as is, with no index or state adjustment.
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 2;
        }
    }

    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev22397.app142262.Podcast_1607888350_ebc166d72f.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Podcast_1607888350_ebc166d72f_PlaylistManager.class);

        // Define the playlist template to expand
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.id = "Podcast_1607888350_ebc166d72f/podcast_playlist_27";
        builder.source = Playlist.PlaylistSource.MANUAL;
        builder.shuffleMode = shuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.itemClassName = "com.mivorio.dev22397.app142262.Podcast_1607888350_ebc166d72f_Episode";
        Podcast_1607888350_ebc166d72f_PlaylistManager.setCurrentPlaylist(builder.build());

        // Add the necessary extras
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1607888350_ebc166d72f_track_files);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1607888350_ebc166d72f_track_titles);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1607888350_ebc166d72f_track_descriptions);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1607888350_ebc166d72f_track_types);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", "Podcast_1607888350_ebc166d72f_playlist.json");
        // The manager is asked to save after expanding, which is why the PLAYLIST_EXPANDED handler
        // does not save again.
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(intent);

        // Start the loading progress
        startRefreshProgress();
    }

    private void updateEpisodeList() {
        if (recyclerView == null) {
            return;
        }

        // Create the adapter or give it the current playlist and cache
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new EpisodeAdapter(this, this, this, playlist, audioCacheService,
                R.layout.podcast_list_row_podcast_1607888350_ebc166d72f));
        } else {
            EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
                if (audioCacheService != null) {
                    adapter.setCacheSnapshot(audioCacheService);
                }
            }
        }
        // The saved scroll position is restored after the data changes so it applies to the new
        // rows.
        restoreListPosition();

        // Start a pending auto-play if the service is not playing this playlist
        if (playlist != null && audioService != null) {
            if (autoPlayTrackIndex >= 0) {
                boolean playlistLoaded = playlist.isSamePlaylist(audioService.getPlaylist());
                // && binds tighter than ||, so this plays when the service is stopped, or when it
                // is paused on a different playlist. If it is paused on this playlist, the pause
                // stays. The index is cleared whether or not it was played.
                if (audioService.isStopped() || audioService.isPaused() && !playlistLoaded) {
                    playTrack(autoPlayTrackIndex);
                }
                autoPlayTrackIndex = -1;
            } else {
                // With nothing pending, return early; autoPlayPending is already false.
                if (!autoPlayPending) {
                    return;
                }
                boolean playlistLoaded = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !playlistLoaded) {
                    playTrack(0);
                }
            }
            autoPlayPending = false;
        }
    }

    private Playlist.ShuffleMode shuffleMode() {
        Playlist.ShuffleMode shuffleMode = null;
        if (shuffleMode == null) {
            if (this.playlist != null) {
                shuffleMode = this.playlist.shuffleMode;
            } else {
                if (audioService == null) {
                    shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                } else {
                    shuffleMode = audioService.getShuffleMode();
                }
            }
        }
        return shuffleMode;
    }

    private void loadPlaylist(long maxTimeMillisecs) {
        // Load the saved playlist if it is not older than the given age
        Intent intent = new Intent("com.mivorio.dev22397.app142262.Podcast_1607888350_ebc166d72f.PlaylistManager.action.LOAD",
            null, this, Podcast_1607888350_ebc166d72f_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", "Podcast_1607888350_ebc166d72f_playlist.json");
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.MAX_AGE_MILLISECS", maxTimeMillisecs);
        startService(intent);
    }

    private void playTrack(int trackIndex) {
        // Select the track
        if (playlist != null) {
            // The local selection moves even when no service is bound, so the list shows the
            // chosen track.
            playlist.setCurrentIndex(trackIndex);
        }

        EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
        // If the adapter returns no item or no service is bound, nothing is sent to the service.
        AudioItem audioItem = adapter != null ? (AudioItem) adapter.getItem(trackIndex) : null;
        if (audioItem != null && audioService != null) {
            // Send the playlist before sending the track index
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setActive(true);

            // Create an intent to send the play command to the service
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);

            // Seek to the saved playback position, if any
            if (audioCacheService != null) {
                int progress = audioCacheService.getProgress(audioItem.uri);
                // A stored progress of 0 is sent as well; only negative values skip SEEK_TO.
                if (progress >= 0) {
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", progress);
                }
            }
            startService(intent);

            // Make sure the track title is refreshed
            trackTitleView = null;

            // Bind to the service if not bound yet
            if (!audioBound) {
                // Binding reuses the play intent, and audioBindPending keeps onStart from binding
                // again.
                audioBindPending = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    private void requestWriteSettingsPermission(int requestType, int trackIndex) {
        pendingRequestType = requestType;
        pendingTrackIndex = trackIndex;

        // Show a dialog explaining that the WRITE_SETTINGS permission is needed. The positive
        // button opens the system WRITE_SETTINGS screen, the others clear the request
        showPermissionDialog(getString(R.string.write_settings_permission_request),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // Show the WRITE_SETTINGS screen for this app
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            // The package URI opens this app's own settings page. The answer comes
                            // back through onActivityResult with REQUEST_CODE_WRITE_SETTINGS.
                            intent.setData(Uri.parse("package:com.mivorio.dev22397.app142262"));
                            startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS);
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            // The user denied the permission. Break out.
                            pendingRequestType = -1;
                            pendingTrackIndex = -1;
                            return;
                        default:
                            // The user cancelled the permission. Break out.
                            pendingRequestType = -1;
                            pendingTrackIndex = -1;
                            return;
                    }
                }
            },
            new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // The user cancelled the permission. Break out.
                    pendingRequestType = -1;
                    pendingTrackIndex = -1;
                }
            });
    }

    private void restoreListPosition() {
        // Restore the saved episode list position
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            // Reads the index saved by saveListState from this activity's private preferences, or
            // 0 when none is stored.
            int restoredListIndex = preferences.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(restoredListIndex);
            }
        }
    }

    private boolean isPlaylistActive() {
        // True if the audio service is using the local playlist
        boolean active = false;
        // False when either the service or the playlist is missing.
        if (audioService != null && playlist != null) {
            active = playlist.isSamePlaylist(audioService.getPlaylist());
        }
        return active;
    }

    private boolean canWriteSettings() {
        boolean hasPermission = false;
        // Before API 23 (M) there is no per-app write-settings grant to check, so it counts as
        // granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasPermission = Settings.System.canWrite(this);
        } else {
            hasPermission = true;
        }
        return hasPermission;
    }

    private boolean isPhoneDevice() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // A missing telephony service counts as a phone; only an explicit PHONE_TYPE_NONE blocks
        // ringtones.
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    // True if the cached file exists
    private static boolean cachedFileExists(AudioCacheService audioCacheService, String fileName) {
        // A null or empty name and an unbound cache service all count as a missing file, which
        // makes CacheSyncTask unpin the item.
        return audioCacheService != null && fileName != null && fileName.length() > 0
            && new File(audioCacheService.getFilePath(fileName)).exists();
    }

    // This screen has no player controls
    private static boolean hasPlayerControls() {
        return false;
    }

    // This screen does not show the now playing text
    private static boolean showsNowPlayingText() {
        return false;
    }

    // No message is shown when the playlist has been loaded
    private static boolean showsPlaylistLoadedMessage() {
        return false;
    }

    // The audio cache is used for this playlist
    private static boolean isCacheEnabled() {
        return true;
    }

    private boolean progressPending;

    private void startRefreshProgress() {
        MenuItem refreshAction = this.refreshMenuItem;
        // If the refresh menu item does not exist yet, the request is kept in progressPending and
        // replayed from onCreateOptionsMenu. progressPending is also saved across recreation.
        if (refreshAction != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshAction);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    private void stopRefreshProgress() {
        if (this.refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(this.refreshMenuItem);
        }
        // This also clears a deferred request, so a later menu creation does not start the
        // progress again.
        this.progressPending = false;
    }

    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev22397.app142262.Podcast_1607888350_ebc166d72f.PlaylistManager.action.SAVE", null, this, Podcast_1607888350_ebc166d72f_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", "Podcast_1607888350_ebc166d72f_playlist.json");
        // The playlist is handed to the manager before the SAVE request starts, so this object is
        // what gets saved under the playlist file name.
        Podcast_1607888350_ebc166d72f_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    private void saveListState() {
        // Save the current episode list position so we can restore it later
        if (layoutManager != null) {
            // -1 means no row is completely visible, for example in an empty list; the list then
            // restarts at the top.
            int firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisiblePosition == -1) {
                // Start at the top
                firstVisiblePosition = 0;
            }

            // Save the index into preferences
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstVisiblePosition);

                    // Save the current playlist state
                    if (this.playlist != null) {
                        // The player state is stored by enum name, next to the current index.
                        editor.putString("playerState", this.playlist.state.name());
                        editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }

                    // commit writes synchronously; this runs in onPause and before a refresh.
                    editor.commit();
                }
            }
        }
    }

    private void setAsSound(int trackIndex, int ringtoneType) {
        // Make sure the external storage is mounted
        if (!isExternalStorageMounted()) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
            return;
        }

        // Make sure there is a playlist available
        if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }

        // Make sure the track index is valid
        AudioItem item = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
        if (item == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }

        // A live stream cannot be set as a sound
        if (item.trackType.isLiveStream()) {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
            return;
        }

        // If not a phone, a ringtone cannot be set. Let the user know
        if (!isPhoneDevice() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
        }

        // Let the ringtone service set the sound
        Intent intent = new Intent(this, SetRingtoneService.class);
        intent.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.AUDIO_ITEM", item);
        intent.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
        intent.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
        startService(intent);
    }

    private void setRepeatMode(Playlist.RepeatMode newRepeatMode, String message) {
        // Set the current repeat mode
        if (audioService != null) {
            audioService.setRepeatMode(newRepeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = newRepeatMode;
        }

        // Save the selected repeat mode
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev22397.app142262.SoundBoardActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", newRepeatMode.name());
                editor.commit();
            }
        }

        // Display a toast showing the new mode if it was provided
        showToast(message);
    }

    private void showToast(String toastText) {
        if (toastText != null && toastText.length() > 0) {
            // Init the toast if necessary
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            // Show the provided message
            if (toast != null) {
                toast.setText(toastText);
                toast.show();
            }
        }
    }

    // The mode goes to the playlist and, when the service plays it, to the service's copy.
    private void setShuffleMode(Playlist.ShuffleMode newShuffleMode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = newShuffleMode;
            if (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                audioService.getPlaylist().shuffleMode = newShuffleMode;
            }
        }
        showToast(message);
    }

    private void showPermissionDialog(String message, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        // The same click listener is registered twice; callers switch on the which argument to
        // tell the buttons apart.
        builder.setMessage(message)
            .setPositiveButton(android.R.string.ok, onClickListener)
            .setNegativeButton(android.R.string.cancel, onClickListener)
            .setOnCancelListener(onCancelListener);
        android.support.v7.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    private String getSoundTypeName(int ringtoneType) {
        String type;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                type = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                type = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                type = getString(R.string.alarm_sound);
                break;
            default:
                // Only the three RingtoneManager types used by setAsSound are accepted; any other
                // value throws.
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringtoneType));
        }
        return type;
    }

    private void setStatusText(String statusText) {
        // Stored so onSaveInstanceState can save it. The view is looked up once and cached until
        // onStop or playTrack clears it.
        this.statusText = statusText;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(statusText);
        }
    }

    //**********************************************************************************************
    // Inner classes
    //**********************************************************************************************

    /**
     * Task to synchronize the cache items of the current playlist with the files and the audio
     * service state in the background.
     */
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {

        public CacheSyncTask() {
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean cacheChanged = false;
            final AudioCacheService audioCacheService = Podcast_1607888350_ebc166d72f.this.audioCacheService;
            final Playlist playlist = Podcast_1607888350_ebc166d72f.this.playlist;

            // Without a playlist or a cache service, nothing is checked and false is returned.
            if (playlist == null || audioCacheService == null) {
                if (playlist != null) {
                    // Nothing to synchronize without the cache service
                }
            } else {
                // Get the external storage state
                boolean externalRead = StorageUtils.isExternalStorageAvailable();
                boolean externalWrite = StorageUtils.isExternalStorageAvailable();

                int trackIndex = 0;
                // With a service connected, the loop also corrects playing states. Without one,
                // only pinning and DOWNLOADED states are reconciled.
                if (audioService != null) {

                    // Check whether the service plays the local playlist
                    boolean playlistLoaded = playlist.isSamePlaylist(audioService.getPlaylist());
                    // When the service plays some other playlist, playlistLoaded is false. Both
                    // uses of isCurrentItem below are gated by it, so no track counts as current.
                    AudioItem currentItem = playlistLoaded ? audioService.getCurrentItem() : AudioItem.empty();

                    // Get the item count
                    int trackCount = playlist.size();
                    cacheChanged = false;
                    while (trackIndex < trackCount) {
                        // Checked on every track, so the cancel in onStop ends the loop early. A
                        // cancelled task does not reach onPostExecute, so a partial pass never
                        // redraws the list.
                        if (isCancelled()) {
                            break;
                        }

                        AudioItem item = playlist.getItem(trackIndex);
                        if (item != null) {
                            String itemUri = item.uri;
                            boolean isCurrentItem = item.isSameAs(currentItem);
                            if (audioCacheService.containsItem(itemUri)) {
                                CacheItem cacheItem = audioCacheService.getCacheItem(itemUri);
                                // A pinned item is unpinned when its file is gone or external
                                // storage is unreadable. An unpinned DOWNLOADED item is pinned if
                                // its file exists and otherwise reset to NONE.
                                if (cacheItem.pinned) {
                                    // Unpin the item if its file is gone
                                    boolean fileExists = externalRead && cachedFileExists(audioCacheService, cacheItem.fileName);
                                    if (!fileExists) {
                                        audioCacheService.setPinned(itemUri, false);
                                        cacheChanged = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    // Pin the item if its file exists, otherwise reset its state
                                    boolean fileExists = externalRead && cachedFileExists(audioCacheService, cacheItem.fileName);
                                    if (fileExists) {
                                        audioCacheService.setPinned(itemUri, true);
                                    } else {
                                        audioCacheService.setState(itemUri, CacheItem.CacheState.NONE);
                                    }
                                    cacheChanged = true;

                                }

                                CacheItem.CacheState cacheState = cacheItem.state;
                                // QUEUED items are queued again only when storage is writable and
                                // the item is a remote track that is not a live stream.
                                if (externalWrite && cacheState == CacheItem.CacheState.QUEUED) {
                                    // Queue the download again
                                    if (item.isRemote() && !item.trackType.isLiveStream()) {
                                        audioCacheService.queueDownload(item.uri, false);
                                    }

                                } else if (cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING) {
                                    // PLAYING or STREAMING on a track the service is not playing
                                    // is out of date and becomes STOPPED.
                                    if (!playlistLoaded || !isCurrentItem) {
                                        // Reset the playing state of items that are not playing
                                        audioCacheService.setState(itemUri, CacheItem.CacheState.STOPPED);
                                        cacheChanged = true;
                                    }
                                }
                            }

                            // Set the state of the item the service is playing
                            if (playlistLoaded && isCurrentItem) {
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        audioCacheService.setState(itemUri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        audioCacheService.setState(itemUri, CacheItem.CacheState.PLAYING);
                                    }
                                    cacheChanged = true;
                                } else if (audioService.isPaused()) {
                                    audioCacheService.setState(itemUri, CacheItem.CacheState.PAUSED);
                                    cacheChanged = true;
                                }
                            }
                        }
                        trackIndex += 1;
                    }
                } else {
                    // Get the item count
                    int trackCount = playlist.size();
                    cacheChanged = false;
                    while (trackIndex < trackCount) {
                        if (isCancelled()) {
                            break;
                        }

                        AudioItem item = playlist.getItem(trackIndex);
                        if (item != null) {
                            String cacheUri = item.uri;
                            if (audioCacheService.containsItem(cacheUri)) {
                                CacheItem cacheItem = audioCacheService.getCacheItem(cacheUri);
                                if (cacheItem.pinned) {
                                    // Unpin the item if its file is gone
                                    boolean fileExists = externalRead && cachedFileExists(audioCacheService, cacheItem.fileName);
                                    if (!fileExists) {
                                        audioCacheService.setPinned(cacheUri, false);
                                        cacheChanged = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    // Pin the item if its file exists, otherwise reset its state
                                    boolean fileExists = externalRead && cachedFileExists(audioCacheService, cacheItem.fileName);
                                    if (fileExists) {
                                        audioCacheService.setPinned(cacheUri, true);
                                    } else {
                                        audioCacheService.setState(cacheUri, CacheItem.CacheState.NONE);
                                    }
                                    cacheChanged = true;
                                }
                            }
                        }
                        trackIndex += 1;
                    }
                }
            }

            return cacheChanged;
        }

        @Override
        protected void onPostExecute(Boolean cacheChanged) {
            // The list is redrawn only when some cache state changed and the task was not
            // cancelled.
            if (!isCancelled() && cacheChanged && recyclerView != null) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected void onCancelled() {
        }

    }
}
