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
 * Acts as the transport-button click listener and as the row click and row context-menu listener
 * for EpisodeAdapter, so the adapter routes user actions back into this activity.
 */
public class Podcast_1607889125_60154e22d7 extends MivorioActivity
        implements View.OnClickListener,
        EpisodeAdapter.ItemClickListener,
        EpisodeAdapter.ContextMenuListener {
    //region CONFIGURATION
    private static boolean showDownloadItems = true;
    //endregion

    //region HELPER VARIABLES
    private static MivorioActivity.ActivityHelper activityHelper = new MivorioActivity.ActivityHelper();
    /**
     * Stays -1 until onCreate asks AppHelper for it; the share actions pass it to
     * AppHelper.getActivityTitle to build the fallback text when there is nothing else to share.
     */
    int activityIndex = -1;
    /**
     * The last error text shown in the track title view; it is kept here so onSaveInstanceState
     * can store it and onCreate can show it again after recreation.
     */
    private String statusText;
    /**
     * The track info fields hold the text of the info dialog: showTrackInfo fills them,
     * onPrepareDialog for dialog 2 shows them, and they are saved and restored across recreation
     * so a visible dialog keeps its content.
     */
    String trackTitle;
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackShoutcast;
    String trackDescription;
    /**
     * The item whose info lookup is in progress; set before showDialog(3) starts the lookup,
     * cleared when showTrackInfo runs or the progress dialog is cancelled, and saved as a
     * Parcelable so a recreated activity knows a lookup was running.
     */
    AudioItem gettingTrackInfo;
    /**
     * Holds whichever of the metadata, asset or URL info tasks is running, so onDestroy and the
     * progress dialog's cancel listener can cancel it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * isNewUrl compares a live stream's URI against this value; when they are equal no metadata
     * request is made and the info dialog opens with empty stream info. It is volatile because
     * task callbacks may touch it off the UI thread, and it is saved under the key "LastBad7Html".
     */
    volatile String lastBadHtml;
    /**
     * The pending ringtone-style request as group id (1 ringtone, 2 notification, 3 alarm) and
     * track index; -1 in both means no request. They survive the permission dialog, the system
     * permission prompt and the Settings round trip, and every outcome path resets them to -1.
     */
    private int pendingGroupId = -1;
    private int pendingItemId = -1;
    /**
     * Overwritten in onStart from PodcastPreferences.getPlayerType.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private CacheSnapshot cacheSnapshot;
    /**
     * Inflated once in onCreateDialog for dialog 2; onPrepareDialog fills its views and
     * onSaveInstanceState reads its scroll offset, and both check it for null first.
     */
    private View trackInfoView;
    /**
     * Vertical scroll of the info dialog's text: reset to 0 for each new info display, captured in
     * onSaveInstanceState and re-applied through a posted scrollTo in onPrepareDialog.
     */
    int trackInfoScrollY;
    /**
     * True from showTrackInfo until the info dialog's OK button or cancel; a restored true value
     * also makes onCreate treat the playlist load as complete and request it with a max age of
     * zero.
     */
    boolean showingTrackInfo;
    //endregion

    //region OVERRIDES
    @Override
    public String[] getParentClassNamesArray() {
        // The parent activity classes come from the string array resource activity_000_classes.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected void setContentView() {
        // Inflates audio_main, which must contain the recycler, track_title, time_current and
        // contentAdLayout views this class looks up by id.
        setContentView(R.layout.audio_main);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Podcast";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Podcast_1607889125_60154e22d7_activity_title);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Parent reachability is decided by the shared static ActivityHelper with the key
        // "material".
        return activityHelper.isReachable(this, "material");
    }
    //endregion

    static PendingIntent createPendingIntent(Context context, Playlist playlist, int trackIndex, String trackTitle, int requestId) {
        // Wraps the PLAY intent in a service PendingIntent. PendingIntents that differ only in
        // extras are matched as the same one, so each caller passes a fresh request code
        // (RequestCodes.next()) to keep this track's index and title from being replaced by an
        // earlier intent's extras.
        return PendingIntent.getService(context, requestId, createPlayIntent(context, playlist, trackIndex, trackTitle), 0);
    }

    /**
     * Builds the AudioService PLAY intent that the cache service fires when a "download and play"
     * request finishes: it names the track index, the playlist id, the playlist manager's action
     * prefix and the title, and nests a PendingIntent that reloads this screen's playlist file so
     * the service can rebuild the list.
     */
    private static Intent createPlayIntent(Context context, Playlist playlist, int trackIndex, String trackTitle) {
        // Create the play intent
        Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY",
                null,
                context,
                AudioService.class);

        // Track index is always sent; the playlist id only when a playlist object is given, so a
        // null playlist yields an intent the service must resolve by index alone.
        intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
        // Player type 2 is the value this class sends on every request that carries a player type;
        // keep it in step with playerType.
        intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);

        if (playlist != null) {
            intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_ID", playlist.id);
        }

        // Add the playlist prefix
        intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1607889125_60154e22d7_PlaylistManager.getActionPrefix());

        // An empty or null title is left out rather than sent as an empty extra.
        if (trackTitle != null && !trackTitle.isEmpty()) {
            intent.putExtra("com.mivorio.dev22397.app142262.extra.TITLE", trackTitle);
        }

        // Prepare the intent to load the playlist
        Intent loadIntent = Podcast_1607889125_60154e22d7_PlaylistManager.createLoadIntent(context, "Podcast_1607889125_60154e22d7_playlist.json");
        // The nested load intent gets its own request code from RequestCodes.next() so it does not
        // collide with the outer PendingIntent built by createPendingIntent.
        intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0));

        return intent;
    }

    /**
     * Builds the share text for one item as "title (album, artist, date) uri" wrapped in the
     * listening_to string. For example a title "Ep 1" with only an artist "Ann" and a date gives
     * "Ep 1 (Ann, <formatted date>) <uri>"; with no title the text is the URI alone, and with
     * neither the empty string is passed to listening_to.
     */
    private String getNowPlayingText(AudioItem item) {
        String text = "";

        if (item != null) {
            String title = item.title;

            // Album, artist and date are only looked at when there is a title; an untitled item
            // never gets the parenthesised part.
            if (title != null && title.length() > 0) {
                text = title;

                String album = item.album;
                String artist = item.artist;
                String date = item.date;

                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasDate = date != null && date.length() > 0;

                // The parenthesis is only opened when at least one of the three parts exists, and
                // the parts keep the fixed order album, artist, date with ", " between them.
                if (hasAlbum || hasArtist || hasDate) {
                    text += " (";

                    if (hasAlbum) {
                        text += album;

                        if (hasArtist) {
                            text += ", " + artist;
                        }

                        if (hasDate) {
                            // The raw date string goes through DateParser.parse and DateUtils
                            // shows it as a date with an abbreviated month; a parse that returns
                            // null would fail on getTime here.
                            Date d = DateParser.parse(date);

                            text += ", " + DateUtils.formatDateTime(this,
                                    d.getTime(),
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
                        }
                    }
                    else if (hasArtist) {
                        // Artist without album starts the parenthesis with the artist.
                        text += artist;

                        if (hasDate) {
                            Date d = DateParser.parse(date);

                            text += ", " + DateUtils.formatDateTime(this,
                                    d.getTime(),
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
                        }
                    }
                    else if (hasDate) {
                        // Date alone fills the parenthesis without a leading comma.
                        Date d = DateParser.parse(date);

                        text += DateUtils.formatDateTime(this,
                                d.getTime(),
                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
                    }

                    text += ")";
                }

                // Here the text already starts with the non-empty title, so a space is always
                // placed before the URI.
                if (text.length() > 0) {
                    text += " ";
                }

                // The URI is appended even when it is null or empty in this branch, unlike the
                // untitled branch below which checks it.
                text += item.uri;
            }
            else {
                // Untitled item: only a non-empty URI becomes the text; otherwise the text stays
                // empty.
                String url = item.uri;

                if (url != null && url.length() > 0) {
                    text = item.uri;
                }
            }
        }

        // The formatted listening_to resource wraps the result, so callers get the wrapper text
        // even when the inner text is empty.
        return getString(R.string.listening_to, text);
    }

    /**
     * Second gate for ringtone-style actions after write-settings: records the request, checks
     * WRITE_EXTERNAL_STORAGE and either asks for it or, when granted, calls setAudioAs straight
     * away. The group id doubles as the permission request code so onRequestPermissionsResult can
     * map codes 1, 2 and 3 back to ringtone, notification and alarm.
     */
    private void setAudioWithPermission(int groupId, int trackIndex) {
        // Stored before any dialog so both the rationale dialog's buttons and
        // onRequestPermissionsResult can read the request later.
        pendingGroupId = groupId;
        pendingItemId = trackIndex;

        int permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Only a denied permission takes the dialog or request path; the granted path below acts
        // at once.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // When the system says a rationale should be shown, the explanation dialog comes first
            // and only its OK button issues the real permission request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);

                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // pendingGroupId (1, 2 or 3) is the request code, which is what
                                // the switch in onRequestPermissionsResult keys on.
                                ActivityCompat.requestPermissions(Podcast_1607889125_60154e22d7.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingGroupId);

                                break;

                            // Cancel and any other button drop the pending request so a later
                            // result cannot act on it.
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingGroupId = -1;
                                pendingItemId = -1;
                                break;
                        }
                    }
                };

                // Dismissing the rationale with back or an outside touch also drops the request.
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingGroupId = -1;
                        pendingItemId = -1;
                    }
                };

                showPermissionDialog(message, dialogClickListener, cancelListener);
            }
            else {
                // We can request permission directly.
                String permissions[] = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                // No rationale needed: the system prompt is shown at once with the group id as
                // request code.
                ActivityCompat.requestPermissions(this, permissions, groupId);
            }
        }
        else {
            // Group ids map 1 to TYPE_RINGTONE, 2 to TYPE_NOTIFICATION and 3 to TYPE_ALARM; any
            // other id does nothing.
            switch (groupId) {
                case 1:
                    setAudioAs(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;

                case 2:
                    setAudioAs(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case 3:
                    setAudioAs(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;

                default:
                    break;
            }

            // The request has been carried out, so it is cleared to stop onActivityResult or a
            // late permission result from repeating it.
            pendingGroupId = -1;
            pendingItemId = -1;
        }
    }

    //region AudioServiceConnection
    private ServiceConnection audioConnection = new ServiceConnection() {
        // Runs when AudioService binds: takes the service from the binder's reference, then
        // reconciles playlists. An empty service gets this screen's list; a service already on the
        // same list lends its own instance so the activity, adapter and service share one index
        // and state. Afterwards the cache states are resynced and any pending auto-play request is
        // served.
        @Override
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            // The binder only holds a reference to the service, and get() may yield null, which is
            // why the branch below checks audioService again.
            audioService = (AudioService) ((ServiceBinder) rawBinder).serviceReference.get();
            audioBound = true;

            if (playlist != null && audioService != null) {
                Playlist audioPlaylist = audioService.getPlaylist();

                // A service with no playlist, or an empty one, is handed this screen's list and
                // marked active; a service playing some other list is left alone.
                if (audioPlaylist == null || audioPlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setActive(true);
                }
                else if (playlist.isSamePlaylist(audioPlaylist)) {
                    // Use the playlist instance held by the service.
                    playlist = audioPlaylist;
                    // Player type 2 is written on every hand-over so the service treats the list
                    // as this screen's podcast player.
                    audioService.playerType = 2;
                    audioService.setActive(true);

                    // The adapter must switch to the service's instance too, otherwise rows would
                    // show a stale current index.
                    EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();

                    if (adapter != null) {
                        adapter.setPlaylist(audioPlaylist);
                    }
                }

                // A fresh CacheSyncTask is started; the reference is replaced, so only the latest
                // instance is cancelled in onStop.
                cacheSyncTask = new CacheSyncTask();

                if (cacheSyncTask != null) {
                    cacheSyncTask.execute();
                }

                // autoPlayTrack comes from the launching intent's "AutoPlayTrack" extra. Because
                // && binds tighter than ||, playback starts when the service is stopped, or paused
                // on a different list; a service already playing is not interrupted. The request
                // is cleared either way so it runs at most once.
                if (autoPlayTrack >= 0) {
                    if (audioService.isStopped() ||
                            audioService.isPaused() && !playlist.isSamePlaylist(audioService.getPlaylist())) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayFirst = false;
                }
                else if (autoPlayFirst) {
                    // autoPlayFirst plays track 0 without checking the service state first.
                    playTrack(0);
                    autoPlayFirst = false;
                }
            }

            // Rebuilds the options menu so onPrepareOptionsMenu can re-check whether "go to
            // current track" applies now that the service is known.
            supportInvalidateOptionsMenu();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the bound flag is cleared; audioService keeps its last reference until
            // onDestroy.
            audioBound = false;
        }
    };
    //endregion

    //region AudioCacheServiceConnection
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            // Runs when AudioCacheService binds: points it at the shared cache file, preloads this
            // screen's own cache file, re-marks the audio service active when it plays this list,
            // gives the adapter the cache as its state source and resyncs states.
            cacheService = (AudioCacheService) ((ServiceBinder) rawBinder).serviceReference.get();
            cacheBound = true;
            // "audio_cache.dat" and the preload file name are the two names
            // AudioCacheServiceReceiver accepts in its LOADED branch; renaming one here without
            // the other stops the resync on load.
            cacheService.setCurrentFile("audio_cache.dat");

            // Load the preload cache for the current playlist.
            final String preloadCacheFilename = "Podcast_1607889125_60154e22d7_cache.dat";
            cacheService.preload(preloadCacheFilename);

            // Only the same playlist is re-activated; a service on another list stays as it is.
            if (audioService != null && playlist != null) {
                Playlist audioPlaylist = audioService.getPlaylist();

                if (playlist.isSamePlaylist(audioPlaylist)) {
                    audioService.setActive(true);
                }
            }

            // The adapter reads cache states through the service for its row indicators.
            EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();

            if (adapter != null) {
                adapter.setCacheSnapshot(cacheService);
            }

            cacheSyncTask = new CacheSyncTask();

            if (cacheSyncTask != null) {
                cacheSyncTask.execute();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the adapter's snapshot prevents rows from reading a disconnected service;
            // cacheService itself is left for onStop to null.
            cacheBound = false;
            cacheSnapshot = null;

            EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();

            if (adapter != null) {
                adapter.setCacheSnapshot(null);
            }
        }
    };
    //endregion

    //region BroadcastReceiver
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles AudioService broadcasts; every action is ignored unless the service holds
            // this screen's playlist, so another screen's player cannot move this seek bar.
            String action = intent.getAction();

            // We are only interested in broadcasts if the current
            // playlist is playing.
            if (!isCurrentPlaylistPlaying()) {
                return;
            }

            // A playback state change only redraws the list; the rows read their state from the
            // playlist and cache.
            if ("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev22397.app142262.extra.STATE");
                intent.getIntExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 0);

                RecyclerView.Adapter adapter = recyclerView.getAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates need the seek bar; the time label is looked up lazily and kept
                // for later updates.
                if (seekBar != null) {
                    // The position is also the seek bar progress value and is formatted by
                    // TimeFormatter for the label.
                    int position = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.SEEK_POSITION", 0);

                    seekBar.setProgress(position);

                    String currentTime = TimeFormatter.format(position);

                    if (timeCurrentText == null) {
                        timeCurrentText = (TextView) findViewById(R.id.time_current);
                    }

                    if (timeCurrentText != null) {
                        timeCurrentText.setText(currentTime);
                    }
                }
            }
            else if ("com.mivorio.dev22397.app142262.broadcast.ERROR".equals(action)) {
                // Playback errors replace the track title text and are remembered in statusText so
                // they survive recreation.
                String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");

                if (errorMessage != null) {
                    setStatusText(errorMessage);
                }
            }
        }
    }

    /**
     * Handles AudioCacheService broadcasts; unlike the audio receiver it reacts whatever the
     * service is playing.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Download progress and state changes only need a redraw.
            if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                    "com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");

                if (uri != null && uri.length() > 0 &&
                        playlist != null) {
                    playlist.indexOfUri(uri);
                }
            }
            else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED".equals(action)) {
                // A deletion toast is shown only when the deleted URI belongs to this playlist.
                String uri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");

                if (uri != null && uri.length() > 0) {
                    if (playlist != null &&
                            playlist.indexOfUri(uri) != -1) {
                        Toast.makeText(Podcast_1607889125_60154e22d7.this,
                                R.string.downloaded_file_deleted,
                                Toast.LENGTH_LONG)
                                .show();
                    }
                }
            }
            else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED".equals(action)) {
                // Only the two cache files this screen asked for trigger a resync; loads of other
                // screens' caches are ignored.
                String cacheFilename = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILENAME");

                if (cacheFilename != null &&
                        (cacheFilename.equals("audio_cache.dat") ||
                                cacheFilename.equals("Podcast_1607889125_60154e22d7_cache.dat"))) {
                    cacheSyncTask = new CacheSyncTask();

                    if (cacheSyncTask != null) {
                        cacheSyncTask.execute();
                    }

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR".equals(action)) {
                // Cache errors with text are shown as a long toast; empty messages are dropped.
                String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");

                if (errorMessage != null && errorMessage.length() > 0) {
                    Toast.makeText(Podcast_1607889125_60154e22d7.this,
                            errorMessage,
                            Toast.LENGTH_LONG)
                            .show();
                }
            }
        }
    }

    /**
     * Handles PlaylistManager broadcasts for this screen's playlist actions.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // PLAYLIST_LOADED: the service is treated as following this screen when it has no list
            // yet or holds the same list. Repeat and shuffle modes are read from the old list
            // before it is replaced, then put on the new one; the new list gets the service's
            // current track, the adapter is updated and the list is saved.
            if ("com.mivorio.dev22397.app142262.Podcast_1607889125_60154e22d7.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                boolean audioServicePlaying = audioService != null &&
                        (audioService.getPlaylist() == null ||
                                audioService.getPlaylist().isSamePlaylist(playlist));
                // Repeat mode is carried over from the old list; OFF only when there is none yet.
                Playlist.RepeatMode repeatMode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                // getShuffleMode reads the current playlist before it is replaced, so the old
                // list's mode carries over.
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                // The manager publishes the loaded list through a static current playlist rather
                // than through the intent.
                Playlist newPlaylist = Podcast_1607889125_60154e22d7_PlaylistManager.getCurrentPlaylist();

                // With no list from the manager nothing changes, including the modes and the
                // adapter.
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // transferPlaylistState runs after the field is reassigned, which shapes how
                    // its comparison behaves.
                    transferPlaylistState(playlist);

                    updateAdapter();
                    // Saving right after a load writes back the carried-over modes and current
                    // index.
                    savePlaylist();

                    // The flag was computed against the old list, so the service switches to the
                    // new one only if it was idle or on this screen's list.
                    if (audioServicePlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }

                    supportInvalidateOptionsMenu();
                }
            }
            else if ("com.mivorio.dev22397.app142262.Podcast_1607889125_60154e22d7.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved list could be loaded, so the list is rebuilt from the resource arrays,
                // which also starts the refresh progress.
                expandPlaylist();
            }
            else if ("com.mivorio.dev22397.app142262.Podcast_1607889125_60154e22d7.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // PLAYLIST_EXPANDED mirrors the loaded case but does not save here, because
                // expandPlaylist asks the manager to save after expanding.
                boolean audioServicePlaying = audioService != null &&
                        (audioService.getPlaylist() == null ||
                                audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist newPlaylist = Podcast_1607889125_60154e22d7_PlaylistManager.getCurrentPlaylist();

                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    transferPlaylistState(playlist);

                    updateAdapter();

                    if (audioServicePlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }

                    supportInvalidateOptionsMenu();
                }

                // Progress stops even when the manager returned no list, so the refresh spinner
                // never stays stuck.
                stopProgress();
            }
            else if ("com.mivorio.dev22397.app142262.Podcast_1607889125_60154e22d7.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status extra is a PlaylistStatus name; Enum.valueOf throws
                // IllegalArgumentException for a name that is not in the enum.
                String value = intent.getStringExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.STATUS");

                if (value != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(value);

                    // Only an expansion error needs the spinner stopped; other error statuses are
                    // ignored here.
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopProgress();
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev22397.app142262.SetRingtoneService.RINGTONE_SET".equals(action)) {

            }
            else if ("com.mivorio.dev22397.app142262.SetRingtoneService.ERROR".equals(action)) {

            }
        }
    }

    //endregion

    //region BlinkTimer
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            // Each tick flips the current-time label between visible and invisible, making it
            // blink; blinkOn holds the next visibility.
            if (timeCurrentText != null) {
                if (blinkOn) {
                    timeCurrentText.setVisibility(View.VISIBLE);
                }
                else {
                    timeCurrentText.setVisibility(View.INVISIBLE);
                }

                blinkOn = !blinkOn;
            }
        }
    });
    //endregion

    //region MASTER VARIABLES
    protected LinearLayoutManager layoutManager;
    protected RecyclerView recyclerView;
    /**
     * All four receivers go through LocalBroadcastManager, so only broadcasts sent inside this
     * app's process reach them.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Non-null only when onCreateOptionsMenu kept the refresh item; startProgress and stopProgress
     * expand and collapse its action view as the spinner.
     */
    private MenuItem refreshItem;
    //endregion

    //region FLAGS
    private int flagsA = -536870913;
    private int flagsB = -536870913;
    /**
     * audioBindRequested is set from bindService until onStop; together with audioBound it stops
     * onStart from binding twice and tells onStop an unbind is owed.
     */
    private boolean audioBound = false;
    private boolean audioBindRequested = false;
    /**
     * Same request/bound pair for the cache service, reset together in onStop.
     */
    private boolean cacheBound;
    private boolean cacheBindRequested;
    /**
     * These gate context-menu groups 1, 2 and 3; while false, those selections are swallowed
     * without effect.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    /**
     * Controls both adding the share entry to each row's menu and acting on it.
     */
    private boolean shareEnabled = true;
    /**
     * Decides whether the share toolbar item is shown as an action or removed in
     * onCreateOptionsMenu.
     */
    private boolean showShareMenu = true;
    /**
     * True when the resource arrays describe a list PlaylistManager must expand; then the list is
     * loaded or expanded by the manager, saved in onStop and reloaded in onRestart instead of
     * being built directly.
     */
    private boolean playlistExpandable;
    /**
     * Set to false in onCreate and cleared after each use.
     */
    private boolean autoPlayFirst;
    private boolean blinkOn = false;
    /**
     * Set when the activity is retained for a configuration change and reset in onPause.
     */
    private boolean retainingInstance;
    /**
     * A spinner request made before the refresh menu item existed; onCreateOptionsMenu starts it
     * once the item is found.
     */
    private boolean progressPending;
    /**
     * Whether the refresh item stays in the menu; set when the list is expandable and saved across
     * recreation.
     */
    private boolean needRefresh;
    //endregion

    //region AUDIO VARIABLES
    private Playlist playlist;
    /**
     * Null until the connection callback fills it and nulled again in onDestroy, so every use
     * checks it.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;
    private AudioCacheService cacheService;
    private AudioCacheServiceReceiver cacheReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Replaced by a new task at each trigger point; onStop cancels only the instance held here.
     */
    private CacheSyncTask cacheSyncTask;
    //endregion

    //region UI VARIABLES
    private TextView timeCurrentText;
    /**
     * Neither the seek bar nor the title view is kept across onStop; both are set to null there
     * and the title view is looked up again when needed.
     */
    private SeekBar seekBar;
    private TextView trackTitleView;
    /**
     * One reused Toast so repeated mode changes update a single message instead of queuing
     * several.
     */
    private Toast toast = null;
    /**
     * Track index to auto-play once the service and list are both ready; -1 means none.
     */
    private int autoPlayTrack = -1;
    /**
     * Display rotation captured in onCreate; -1 until then.
     */
    private int rotation = -1;
    //endregion

    //region ColorSwatch

    @Override
    protected void onToolbarSwatchReady(int color, int bodyStyle) {
        // A color of -1 leaves the previous swatch color in place.
        if (color != -1) {
            swatchColor = color;
        }
    }

    private int swatchColor;

    //endregion

    //region POST and RUNNABLE
    private final Handler handler = new Handler();
    /**
     * Copies the service's playback position into the seek bar and time label, then re-posts
     * itself every 1000 ms while the service is playing, so updates stop by themselves once
     * playback stops.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null && seekBar != null) {
                int trackPosition = audioService.getPosition();

                // A position of -1 means none is known: the bar still gets -1 and the label shows
                // "0:00".
                if (trackPosition != -1) {
                    seekBar.setProgress(trackPosition);

                    String currentTime = TimeFormatter.format(trackPosition);

                    if (timeCurrentText == null) {
                        timeCurrentText = (TextView) findViewById(R.id.time_current);
                    }

                    if (timeCurrentText != null) {
                        timeCurrentText.setText(currentTime);
                    }
                }
                else {
                    seekBar.setProgress(trackPosition);

                    String currentTime = "0:00";

                    if (timeCurrentText == null) {
                        timeCurrentText = (TextView) findViewById(R.id.time_current);
                    }

                    if (timeCurrentText != null) {
                        timeCurrentText.setText(currentTime);
                    }
                }

                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
        }
    };
    //endregion

    //region ON CREATE
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets up the list view, restores saved state, then obtains the playlist: built at once
        // from resources, loaded or expanded through PlaylistManager, or, when the manager is
        // already busy, left to arrive by broadcast.
        super.onCreate(savedInstanceState);

        // Must be set before onStart, which registers all receivers through it.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Podcast_1607889125_60154e22d7_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Row content changes do not change the list's size, which lets RecyclerView skip full
        // relayouts on updates.
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // activityIndex is looked up only once and then reused.
        if (activityIndex == -1) {
            activityIndex = AppHelper.getActivityIndex(this);
        }

        // Marks a recreation where the info dialog was showing or a lookup was running; such a
        // start loads the saved playlist with a max age of zero.
        boolean loadCompleteReceived;

        // Every key read here must match the one written in onSaveInstanceState.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            loadCompleteReceived = showingTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            gettingTrackInfo = savedInstanceState.getParcelable("GettingTrackInfo");

            if (gettingTrackInfo != null) {
                loadCompleteReceived = true;
            }

            trackTitle = savedInstanceState.getString("TrackInfoTitle");
            trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackArtist = savedInstanceState.getString("TrackInfoArtist");
            trackYear = savedInstanceState.getString("TrackInfoYear");
            trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");

            // A restored error text is shown again at once.
            if (statusText != null) {
                setStatusText(statusText);
            }

            // Pending spinner, refresh item and expandable flag are restored so a recreation
            // during a manager run keeps the menu consistent.
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else {
            loadCompleteReceived = false;
        }

        Intent intent = getIntent();

        if (intent != null) {
            // -1 when the extra is missing, meaning no auto-play.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        autoPlayFirst = false;

        // When the manager is idle this screen starts the work itself; when it is busy the result
        // will come by broadcast.
        if (!Podcast_1607889125_60154e22d7_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(
                    this,
                    R.array.Podcast_1607889125_60154e22d7_track_types,
                    R.array.Podcast_1607889125_60154e22d7_track_files);

            // An expandable list is loaded from its saved file, subject to the max age.
            if (playlistExpandable) {
                needRefresh = true;

                // Example: a fresh start gives 1000 * 60 * 60 * 24 = 86,400,000 ms, one day; a
                // recreation with info dialog state gives 0. The value is sent as the
                // MAX_AGE_MILLISECS extra.
                long minAge = showingTrackInfo ||
                        loadCompleteReceived ? 0L : 1000 * 60 * 60 * 24;

                loadPlaylist(minAge);
            }
            else {
                // The playlist id is the same one expandPlaylist uses, so a list built here and
                // one expanded by the manager share that id.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.id = "Podcast_1607889125_60154e22d7/podcast_playlist_34";

                // The four resource arrays (files, titles, descriptions, types) describe the
                // tracks.
                Playlist.PlaylistBuilder resourceBuilder = builder.withResources(this,
                        R.array.Podcast_1607889125_60154e22d7_track_files,
                        R.array.Podcast_1607889125_60154e22d7_track_titles,
                        R.array.Podcast_1607889125_60154e22d7_track_descriptions,
                        R.array.Podcast_1607889125_60154e22d7_track_types);
                resourceBuilder.source = Playlist.PlaylistSource.MANUAL;
                // getShuffleMode returns SEQUENTIAL here unless the service already bound, because
                // the playlist field is still null.
                resourceBuilder.shuffleMode = getShuffleMode();
                resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
                resourceBuilder.itemClassName = "com.mivorio.dev22397.app142262.Podcast_1607889125_60154e22d7_Episode";
                playlist = resourceBuilder.build();

                // The first updateAdapter call creates the EpisodeAdapter with this list.
                updateAdapter();
            }
        }
        else {
            // Only a fresh start recomputes the expandable and refresh flags; a recreation keeps
            // the values restored above.
            if (savedInstanceState == null) {
                needRefresh = playlistExpandable = Playlist.isExpandable(
                        this,
                        R.array.Podcast_1607889125_60154e22d7_track_types,
                        R.array.Podcast_1607889125_60154e22d7_track_files);
            }

            // An expansion still running gets the spinner back; before the menu exists this only
            // sets progressPending.
            if (Podcast_1607889125_60154e22d7_PlaylistManager.isExpanding(this)) {
                startProgress();
            }
        }

        // Make the volume keys adjust the music volume.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        findViewById(R.id.contentAdLayout);
        AdManager.loadAd();

        // Capture the current device orientation.
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

        // getDefaultDisplay is checked for null before its rotation is read.
        if (display != null) {
            rotation = display.getRotation();
        }
    }
    //endregion

    //region BUTTON CLICK
    @Override
    public void onClick(View view) {
        // Handles the transport buttons. Play, pause and stop need the bound service; previous and
        // next go through the service only when it holds this list and otherwise move this list's
        // own current index.
        if (view != null) {
            int viewId = view.getId();

            // Play first hands this screen's list to the service, so pressing play takes the
            // service over from any other list.
            if (viewId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;

                    Intent intent = new Intent(audioService.getPlayAction(),
                            null,
                            this,
                            audioService.getClass());

                    // The playlist's current index is sent, or 0 when there is no list.
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);

                    intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);

                    startService(intent);

                    getEventName();
                    getActivityTitleForAnalytics();
                }
            }
            else if (viewId == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(),
                            null,
                            this,
                            audioService.getClass());

                    startService(intent);
                }
            }
            else if (viewId == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(),
                            null,
                            this,
                            audioService.getClass());

                    startService(intent);
                }
            }
            else if (viewId == R.id.prev) {
                // isCurrentPlaylistPlaying implies audioService is non-null, which the intent
                // construction below relies on.
                if (isCurrentPlaylistPlaying()) {
                    Intent intent = new Intent(audioService.getPreviousAction(),
                            null,
                            this,
                            audioService.getClass());

                    startService(intent);
                }
                else if (playlist != null) {
                    // Without the service the selection moves locally and only the list redraws;
                    // nothing starts playing.
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (viewId == R.id.next) {
                if (isCurrentPlaylistPlaying()) {
                    Intent intent = new Intent(audioService.getNextAction(),
                            null,
                            this,
                            audioService.getClass());

                    startService(intent);
                }
                else if (playlist != null) {
                    // MANUAL advance mode marks this as a user skip rather than an end-of-track
                    // advance.
                    playlist.advance(Playlist.AdvanceMode.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (viewId == R.id.indicator_shuffle) {
                // Toggles: SEQUENTIAL becomes SHUFFLE and any other mode becomes SEQUENTIAL, each
                // with its own toast text.
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                String description;

                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                    description = getString(R.string.audio_shuffle_is_on);
                }
                else {
                    shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                    description = getString(R.string.audio_shuffle_is_off);
                }

                setShuffleMode(shuffleMode, description);
            }
            else if (viewId == R.id.indicator_repeat) {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; a missing playlist or
                // mode counts as OFF.
                Playlist.RepeatMode repeatMode = playlist != null && playlist.repeatMode != null ?
                        playlist.repeatMode : Playlist.RepeatMode.OFF;

                switch (repeatMode) {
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
    }
    //endregion

    //region CONTEXT MENU
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Item id carries the track position and group id the command, as set by
        // onCreateContextMenu; an id of -1 or an unknown group goes to the superclass. Handled
        // groups return true even when their enabled flag or a null check made them do nothing.
        int itemIndex = item.getItemId();

        if (itemIndex != -1) {
            switch (item.getGroupId()) {
                case 1:
                    // Ringtone-style groups first need permission to write system settings;
                    // without it the Settings screen flow runs and finishes in onActivityResult.
                    if (ringtoneEnabled) {
                        // Only allow this if the app can write settings.
                        if (canWriteSettings()) {
                            setAudioWithPermission(1, itemIndex);
                        }
                        else {
                            requestWriteSettings(1, itemIndex);
                        }
                    }

                    break;

                case 2:
                    if (notificationEnabled) {
                        // Only allow this if the app can write settings.
                        if (canWriteSettings()) {
                            setAudioWithPermission(2, itemIndex);
                        }
                        else {
                            requestWriteSettings(2, itemIndex);
                        }
                    }

                    break;

                case 3:
                    if (alarmEnabled) {
                        // Only allow this if the app can write settings.
                        if (canWriteSettings()) {
                            setAudioWithPermission(3, itemIndex);
                        }
                        else {
                            requestWriteSettings(3, itemIndex);
                        }
                    }

                    break;

                case 4:
                    if (shareEnabled) {
                        Intent intent = null;

                        // With a list and an item the share text is that item's now-playing text;
                        // otherwise a toast explains why nothing is shared.
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(itemIndex);

                            if (audioItem != null) {
                                String shareText = getNowPlayingText(audioItem);

                                if (shareText.length() == 0) { // nothing to say
                                    shareText = getString(R.string.listening_to, AppHelper.getActivityTitle(this, activityIndex));
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }

                    break;

                // Stores the item, then showDialog(3) shows the progress dialog, whose
                // onPrepareDialog starts the info lookup.
                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemIndex);

                        if (audioItem != null) {
                            gettingTrackInfo = audioItem;
                            showDialog(3);
                        }
                    }

                    break;

                // Download-and-play applies only to downloadable, non-live items. The play
                // PendingIntent is handed to the cache side so playback can start when the
                // download finishes.
                case 11: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemIndex);

                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.trackType.isLiveStream()) {
                            // A fresh request code keeps this PendingIntent from matching, and
                            // reusing the extras of, an earlier one.
                            int requestId = RequestCodes.next();
                            PendingIntent pendingIntent = createPendingIntent(
                                    Podcast_1607889125_60154e22d7.this,
                                    playlist,
                                    itemIndex,
                                    audioItem.title,
                                    requestId);

                            if (pendingIntent != null) {
                                // A bound cache service is called directly; otherwise the same
                                // request goes as a DOWNLOAD intent with AUTOPLAY true and the
                                // PendingIntent attached.
                                if (cacheService != null) {
                                    cacheService.queueDownloadWithOptions(audioItem.uri, false, true, pendingIntent);
                                }
                                else {
                                    Intent intent = new Intent(
                                            "com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD",
                                            null,
                                            getApplicationContext(),
                                            AudioCacheService.class);

                                    intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", audioItem.uri);
                                    intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", true);
                                    intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY_INTENT", pendingIntent);

                                    startService(intent);
                                }

                                String eventName = getEventName();
                                String type = getActivityTitleForAnalytics();
                            }
                            else {
                                Toast.makeText(this,
                                        R.string.error_unable_to_start_audio_service,
                                        Toast.LENGTH_LONG)
                                        .show();
                            }
                        }
                    }

                    break;
                }

                // Download only: same checks as above, but no play intent, and AUTOPLAY false on
                // the intent path.
                case 12: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemIndex);

                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.trackType.isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.queueDownload(audioItem.uri, false);
                            }
                            else {
                                Intent intent = new Intent(
                                        "com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);

                                intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);

                                startService(intent);
                            }
                        }
                    }

                    break;
                }

                case 13: {
                    // Cancelling needs the bound service; there is no intent fallback, so without
                    // a binding the selection does nothing.
                    if (playlist != null && cacheService != null) {
                        AudioItem audioItem = playlist.getItem(itemIndex);

                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.uri);
                        }
                    }

                    break;
                }

                // Stream and play both call playTrack, which resumes from saved progress when the
                // cache service has some.
                case 14:
                case 15: {
                    playTrack(itemIndex);
                    String eventName = getEventName();
                    String type = getActivityTitleForAnalytics();
                    break;
                }

                // Pause and stop act only when the service holds this list and the chosen row is
                // its current track, so a stale menu cannot pause another track.
                case 16: {
                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrent(itemIndex)) {
                            audioService.playerType = 2;
                            audioService.setActive(true);

                            Intent intent = new Intent(audioService.getPauseAction(),
                                    null,
                                    this,
                                    audioService.getClass());

                            startService(intent);
                        }
                    }

                    break;
                }

                case 17: {
                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrent(itemIndex)) {
                            audioService.playerType = 2;
                            audioService.setActive(true);

                            Intent intent = new Intent(audioService.getStopAction(),
                                    null,
                                    this,
                                    audioService.getClass());

                            startService(intent);
                        }
                    }

                    break;
                }

                // Rewind on the current track of the playing list seeks the service to 0 and
                // resets saved progress; on any other row only the saved progress is reset, which
                // needs the cache service. The list redraws only when something changed.
                case 18: {
                    if (audioService != null && playlist != null) {
                        boolean updated = false;

                        if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                playlist.isCurrent(itemIndex)) {
                            audioService.playerType = 2;
                            audioService.setActive(true);
                            audioService.seekTo(0);

                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getUri(itemIndex), 0);
                            }

                            updated = true;
                        }
                        else if (cacheService != null) {
                            cacheService.setProgress(playlist.getUri(itemIndex), 0);
                            updated = true;
                        }

                        if (updated) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();

                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }

                    break;
                }

                // Deletes the cached file, directly or through a DELETE intent; the DELETED
                // broadcast later shows the toast.
                case 19: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemIndex);

                        if (audioItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteCache(audioItem.uri);
                            }
                            else {
                                Intent intent = new Intent(
                                        "com.mivorio.dev22397.app142262.AudioCache.action.DELETE",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);

                                intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", audioItem.uri);
                                startService(intent);
                            }
                        }
                    }

                    break;
                }

                default:
                    return super.onContextItemSelected(item);
            }

            return true;
        }

        return super.onContextItemSelected(item);
    }
    //endregion

    //region ON DESTROY
    @Override
    public void onDestroy() {
        // The running info task is cancelled and the item reference dropped before the superclass
        // tears down.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        gettingTrackInfo = null;
        // Dropping the service reference here also makes later service checks in this instance
        // fail safely on null.
        audioService = null;

        super.onDestroy();
    }
    //endregion

    //region MENU
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Builds the toolbar menu: share is pinned as an action or removed, and refresh is kept
        // only while needRefresh holds, which is also when a deferred spinner can start.
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.podcast_list_options_menu, menu);

        if (showShareMenu) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);

            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        if (needRefresh) {
            // refreshItem is stored so startProgress can expand its action view later.
            refreshItem = menu.findItem(R.id.refresh);

            // A spinner requested before this menu existed starts now.
            if (progressPending) {
                startProgress();
            }
        }
        else {
            // Without a refresh item, later startProgress calls only set progressPending.
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menuInflater, menu, true);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item;

        // "Go to current track" is visible only when the service holds this list and the list has
        // a current index.
        item = menu.findItem(R.id.goto_current_track);

        if (item != null) {
            // See if the current playlist has a current track.
            boolean isCurrentEnabled = false;

            if (playlist != null && audioService != null) {
                boolean playlistIsPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentTrackIndex = playlist.getCurrentIndex();

                if (playlistIsPlaying && currentTrackIndex != -1) {
                    isCurrentEnabled = true;
                }
            }

            item.setVisible(isCurrentEnabled);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled case sets handled; an unhandled item, or a mode item chosen with no
        // playlist, falls through to the superclass.
        boolean handled = false;
        Intent intent;

        switch (item.getItemId()) {
            case R.id.stop:
                // Stop is reported as handled even with no service bound.
                if (audioService != null) {
                    intent = new Intent(audioService.getStopAction(),
                            null,
                            this,
                            audioService.getClass());

                    startService(intent);
                }

                handled = true;
                break;

            case R.id.refresh:
                // The scroll position is saved first so the updateAdapter call after expansion can
                // return to it.
                saveScrollPosition();
                expandPlaylist();
                String eventName = getEventName();
                String type = getActivityTitleForAnalytics();
                handled = true;
                break;

            case R.id.goto_current_track:
                if (playlist != null && audioService != null) {
                    boolean playlistIsPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                    int currentTrackIndex = playlist.getCurrentIndex();

                    // Opens the episode screen on the current track, publishing this list as the
                    // manager's current playlist so the screen works on the same list; CLEAR_TOP
                    // reuses an existing instance in the back stack.
                    if (playlistIsPlaying && currentTrackIndex != -1) {
                        intent = new Intent(this, Podcast_1607889125_60154e22d7_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", currentTrackIndex);

                        Podcast_1607889125_60154e22d7_PlaylistManager.setCurrentPlaylist(playlist);

                        startActivity(intent);
                    }
                    else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }

                handled = true;
                break;

            // Menu mode changes pass a null toast text, so showToast shows nothing for them.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }

                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }

                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }

                break;

            case R.id.shuffle_mode_off: {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                if (playlist != null) {
                    setShuffleMode(shuffleMode, null);
                    handled = true;
                }
                break;
            }

            case R.id.shuffle_mode_on: {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                if (playlist != null) {
                    setShuffleMode(shuffleMode, null);
                    handled = true;
                }
                break;
            }

            // Share text prefers the service's track: its now-playing text unless it is empty or
            // equals the no_track string, then the item's URI after a space. Without a service
            // track the current list item's text is used, and with nothing at all the activity
            // title fills the listening_to string.
            case R.id.share:
                String shareTitle = "";

                if (audioService != null && audioService.hasTrack()) {
                    String current = audioService.getNowPlayingText();

                    if (current != null && current.length() > 0 && !current.equals(getString(R.string.no_track))) {
                        shareTitle = getString(R.string.listening_to, current);
                    }

                    AudioItem audioItem = audioService.getCurrentItem();

                    if (audioItem != null) {
                        if (shareTitle.length() > 0) {
                            shareTitle += " ";
                        }

                        shareTitle += audioItem.uri;
                    }
                }
                else {
                    if (playlist != null && playlist.getCurrentIndex() != -1) {
                        shareTitle = getNowPlayingText(playlist.getCurrentItem());
                    }
                }

                if (shareTitle.length() == 0) { // nothing to say
                    shareTitle = getString(R.string.listening_to, AppHelper.getActivityTitle(this, activityIndex));
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareTitle);
                startActivity(shareIntent);

                handled = true;
                break;

            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                handled = true;
                break;

            default:
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }
    //endregion

    //region ON PAUSE
    @Override
    public void onPause() {
        // Remembers the list scroll position and clears the retain flag every time the activity
        // pauses.
        super.onPause();

        saveScrollPosition();
        retainingInstance = false;
    }
    //endregion

    //region ON PREPARE DIALOG
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Runs before each showing of a managed dialog: id 2 fills the info view from the track
        // fields; id 3 starts the right info lookup for gettingTrackInfo.
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            // The view is filled only while showingTrackInfo is set and the view has been
            // inflated.
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);

                if (textView != null) {
                    // An empty title shows the track_has_no_title text instead.
                    if (trackTitle != null && trackTitle.length() > 0) {
                        textView.setText(trackTitle);
                    }
                    else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);

                // Each section (artist, album, year, stream info, description) shows its heading,
                // divider and text when its value is non-empty and hides all three with GONE when
                // it is empty or null.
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
                }
                else {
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
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);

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
                }
                else {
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
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);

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
                }
                else {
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
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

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
                }
                else {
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
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);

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

                        // The scroll is posted so it runs after the new description text is laid
                        // out; scrolling at once would use the old height.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                }
                else {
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
            }
        }
        else if (id == 3) {
            // A live stream gets a metadata request unless its URI equals lastBadHtml, in which
            // case the info opens at once with empty stream info. Other items are read either as
            // bundled assets or from their URL.
            final AudioItem audioItem = gettingTrackInfo;

            if (audioItem != null) {
                if (audioItem.trackType.isLiveStream()) {
                    if (isNewUrl(audioItem.uri)) {
                        gettingTrackInfo = audioItem;

                        // The listener receives the metadata result; the task runs on its own
                        // thread with the URI as its single parameter.
                        MetadataTask metadataTask = new MetadataTask(new Podcast_1607889125_60154e22d7_StreamInfoListener(this, audioItem));
                        trackInfoTask = metadataTask;
                        metadataTask.execute(new String[]{audioItem.uri});
                    }
                    else {
                        showTrackInfo(audioItem, StreamInfo.empty());
                    }
                }
                else {
                    // Not a live-stream.
                    gettingTrackInfo = audioItem;
                    // One callback serves both the asset task and the URL task.
                    TrackInfoCallback listener = new Podcast_1607889125_60154e22d7_TrackInfoCallback(this, audioItem);

                    if (audioItem.isAsset()) {
                        AssetInfoTask assetInfoTask = new AssetInfoTask(listener);
                        trackInfoTask = assetInfoTask;

                        try {
                            String url = audioItem.uri;
                            // Example: folder "audio" and URI "ep1.mp3" open the asset
                            // "audio/ep1.mp3"; a null or empty folder uses the URI alone.
                            String audioFolder = (playlist != null) ? playlist.folder : null;

                            if (audioFolder != null && !"".equals(audioFolder)) {
                                url = audioFolder + "/" + url;
                            }

                            AssetFileDescriptor afd = getAssets().openFd(url);
                            assetInfoTask.execute(new AssetFileDescriptor[]{afd});
                        }
                        catch (IOException e) {
                            e.printStackTrace();

                            // When the asset cannot be opened, the lookup state is cleared and a
                            // runnable posted to the handler takes the place of the task result.
                            trackInfoTask = null;
                            gettingTrackInfo = null;

                            if (handler != null) {
                                handler.post(new Podcast_1607889125_60154e22d7_ShowItemInfoRunnable(this, audioItem));
                            }
                        }
                    }
                    else {
                        // Async read the file.
                        UrlInfoTask urlInfoTask = new UrlInfoTask(listener);
                        // Non-asset items are read from their URI by UrlInfoTask.
                        trackInfoTask = urlInfoTask;
                        urlInfoTask.execute(new String[]{audioItem.uri});
                    }
                }
            }
            else {
                // With no item to look up, the progress dialog is removed on the next pass of the
                // message loop and a toast says the track info could not be got.
                if (handler != null) {
                    // The posted runnable runs after the current dialog callback returns rather
                    // than inside it.
                    handler.post(new Podcast_1607889125_60154e22d7_TrackInfoFailedToast(this));
                }
            }
        }
    }
    //endregion

    //region ON RESTART
    @Override
    protected void onRestart() {
        // On coming back to a stopped activity an expandable list is refreshed: an EXPANDED status
        // expands again, a SAVED status reloads the file if it is younger than 86,400,000 ms (one
        // day); other statuses do nothing.
        super.onRestart();

        if (playlistExpandable) {
            AdManager.onActivityRestart();
            PlaylistStatus status = Podcast_1607889125_60154e22d7_PlaylistManager.getStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }

            if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }
    //endregion

    //region ON RESTORE INSTANCE STATE
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
    //endregion

    //region ON RESUME
    @Override
    public void onResume() {
        super.onResume();
    }
    //endregion

    //region ON SAVE INSTANCE STATE
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores every value onCreate reads back, under the same keys; the scroll offset is taken
        // only from the live info view.
        super.onSaveInstanceState(outState);

        // Only a lookup in progress is stored; the absence of the key tells onCreate there was
        // none.
        if (gettingTrackInfo != null) {
            outState.putParcelable("GettingTrackInfo", gettingTrackInfo);
        }

        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo && trackInfoView != null) {
            View scrollview = trackInfoView.findViewById(R.id.scrollview);

            if (scrollview != null) {
                trackInfoScrollY = scrollview.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackTitle);
        outState.putString("TrackInfoAlbum", trackAlbum);
        outState.putString("TrackInfoArtist", trackArtist);
        outState.putString("TrackInfoYear", trackYear);
        outState.putString("TrackInfoShoutcast", trackShoutcast);
        outState.putString("TrackInfoDescription", trackDescription);

        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }
    //endregion

    //region ON START
    @Override
    public void onStart() {
        super.onStart();

        // Binds the audio and cache services if not already bound or requested, registers any
        // receiver that onStop released, and reads the player type from preferences.
        playerType = PodcastPreferences.getPlayerType(this);

        // BIND_AUTO_CREATE creates the service if needed; the START action and player type travel
        // in the bind intent.
        if (!audioBound && !audioBindRequested) {
            audioBindRequested = true;

            Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.START",
                    null,
                    this,
                    AudioService.class);

            intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);

            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // The cache service is both started and bound, so it keeps running after onStop unbinds;
        // BIND_ADJUST_WITH_ACTIVITY ties its importance to this activity's visibility.
        if (!cacheBound && !cacheBindRequested) {
            cacheBindRequested = true;

            Intent intent = new Intent(
                    "com.mivorio.dev22397.app142262.AudioCache.action.START",
                    null,
                    getApplicationContext(),
                    AudioCacheService.class);

            startService(intent);
            bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_ADJUST_WITH_ACTIVITY);
        }
        else if (cacheBound && cacheService != null) {
            // Already bound: only re-point it at the shared file and preload this screen's cache
            // again.
            cacheService.setCurrentFile("audio_cache.dat");

            // Load the preload cache for the current playlist.
            final String preloadCacheFilename = "Podcast_1607889125_60154e22d7_cache.dat";
            cacheService.preload(preloadCacheFilename);
        }

        // Each receiver is created once per start and nulled in onStop, so the null check stops
        // double registration.
        if (cacheReceiver == null) {
            // Set up a listener for AudioCacheService broadcast Intents
            IntentFilter filter;

            filter = new IntentFilter("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED");

            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            cacheReceiver = new AudioCacheServiceReceiver();

            if (cacheReceiver != null) {
                broadcastManager.registerReceiver(cacheReceiver, filter);
            }
        }

        if (audioReceiver == null) {
            // Set up a listener for AudioService broadcast Intents
            IntentFilter filter;

            filter = new IntentFilter("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED");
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

        if (ringtoneReceiver == null) {
            // Set up a listener for SetRingtoneService broadcast Intents
            IntentFilter filter;

            filter = new IntentFilter("com.mivorio.dev22397.app142262.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev22397.app142262.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver();

            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            // Set up a listener for PlaylistManager broadcast Intents
            IntentFilter filter;

            filter = new IntentFilter("com.mivorio.dev22397.app142262.Podcast_1607889125_60154e22d7.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev22397.app142262.Podcast_1607889125_60154e22d7.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev22397.app142262.Podcast_1607889125_60154e22d7.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev22397.app142262.Podcast_1607889125_60154e22d7.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev22397.app142262.Podcast_1607889125_60154e22d7.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new PlaylistManagerReceiver();

            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
    }
    //endregion

    //region ON STOP
    final class CacheSyncTask extends AsyncTask {
        @Override
        protected void onCancelled() {
        }

        /**
         * Runs on a background thread and returns a Boolean saying whether any cache state
         * changed. With the audio service it checks file presence for pinned and downloaded
         * entries, re-queues QUEUED downloads, demotes stale PLAYING or STREAMING entries to
         * STOPPED and marks the current track PLAYING, STREAMING or PAUSED. Without it only the
         * file checks run.
         */
        @Override
        protected Object doInBackground(Object[] objects) {
            boolean updateDone = false;
            // Fields are copied once into locals so reassignments on the UI thread during the loop
            // do not switch objects mid-scan.
            Playlist playlist = Podcast_1607889125_60154e22d7.this.playlist;
            AudioCacheService cacheService = Podcast_1607889125_60154e22d7.this.cacheService;
            AudioService audioService = Podcast_1607889125_60154e22d7.this.audioService;

            if (playlist != null && cacheService != null) {
                // Both flags come from the same external-storage check: without it no file is
                // treated as present and nothing is re-queued.
                boolean useExternalStorage = StorageUtils.isExternalStorageAvailable();
                boolean preload = StorageUtils.isExternalStorageAvailable();

                if (audioService != null) {
                    boolean playlistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                    // When the service is not on this list the comparison item is
                    // AudioItem.empty(), so rows are matched against an empty item rather than
                    // another list's track.
                    AudioItem currentItem = playlistPlaying ?
                            audioService.getCurrentItem() :
                            AudioItem.empty();
                    int count = playlist.size();

                    for (int i = 0; i < count; i++) {
                        // Cancellation is checked once per item so onStop can end a long scan
                        // early.
                        if (isCancelled()) {
                            break;
                        }

                        AudioItem audioItem = playlist.getItem(i);

                        if (audioItem != null) {
                            String url = audioItem.uri;
                            boolean sametrack = audioItem.isSameAs(currentItem);

                            if (cacheService.containsItem(url)) {
                                CacheItem cacheItem = cacheService.getCacheItem(url);

                                // A pinned entry whose file is missing, or that cannot be checked
                                // without external storage, is unpinned.
                                if (cacheItem.pinned) {
                                    boolean dataOK = false;

                                    if (useExternalStorage) {
                                        boolean cacheOk = cacheService != null;
                                        boolean hasValue = cacheItem.fileName != null && cacheItem.fileName.length() > 0;
                                        boolean fileOK = false;

                                        if (cacheOk && hasValue) {
                                            String path = cacheService.getFilePath(cacheItem.fileName);
                                            File file = new File(path);
                                            fileOK = file.exists();
                                        }

                                        dataOK = fileOK;
                                    }

                                    if (!dataOK) {
                                        cacheService.setPinned(url, false);
                                        updateDone = true;
                                    }
                                }
                                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    // A downloaded entry that is not pinned is pinned when its
                                    // file exists and reset to NONE when it does not; either way
                                    // it counts as an update.
                                    boolean dataOK = false;

                                    if (useExternalStorage) {
                                        boolean cacheOk = cacheService != null;
                                        boolean hasValue = cacheItem.fileName != null && cacheItem.fileName.length() > 0;
                                        boolean fileOK = false;

                                        if (cacheOk && hasValue) {
                                            String path = cacheService.getFilePath(cacheItem.fileName);
                                            File file = new File(path);
                                            fileOK = file.exists();
                                        }

                                        dataOK = fileOK;
                                    }

                                    if (dataOK) {
                                        cacheService.setPinned(url, true);
                                    }
                                    else {
                                        cacheService.setState(url, CacheItem.CacheState.NONE);
                                    }

                                    updateDone = true;
                                }

                                CacheItem.CacheState state = cacheItem.state;

                                // Entries left QUEUED are queued again, but only downloadable
                                // non-live items with external storage present.
                                if (preload && state == CacheItem.CacheState.QUEUED) {
                                    if (audioItem.isDownloadable() && !audioItem.trackType.isLiveStream()) {
                                        cacheService.queueDownload(audioItem.uri, false);
                                    }
                                }
                                else if (state == CacheItem.CacheState.PLAYING ||
                                        state == CacheItem.CacheState.STREAMING) {
                                    // A PLAYING or STREAMING entry that is not the service's
                                    // current track on this list is moved to STOPPED.
                                    if (!playlistPlaying || !sametrack) {
                                        cacheService.setState(url, CacheItem.CacheState.STOPPED);
                                        updateDone = true;
                                    }
                                }
                            }

                            // The current track's entry mirrors the service: STREAMING or PLAYING
                            // while playing, PAUSED while paused, unchanged otherwise.
                            if (playlistPlaying && sametrack) {
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        cacheService.setState(url, CacheItem.CacheState.STREAMING);
                                        updateDone = true;
                                    }
                                    else {
                                        cacheService.setState(url, CacheItem.CacheState.PLAYING);
                                        updateDone = true;
                                    }
                                }
                                else if (audioService.isPaused()) {
                                    cacheService.setState(url, CacheItem.CacheState.PAUSED);
                                    updateDone = true;
                                }
                            }
                        }
                    }
                }
                else {
                    // No audio service: only the pinned and downloaded file checks run.
                    int count = playlist.size();

                    for (int i = 0; i < count; i++) {
                        if (isCancelled()) {
                            break;
                        }

                        AudioItem audioItem = playlist.getItem(i);

                        if (audioItem != null) {
                            String url = audioItem.uri;

                            if (cacheService.containsItem(url)) {
                                CacheItem cacheItem = cacheService.getCacheItem(url);
                                boolean dataOK = false;

                                if (cacheItem.pinned) {
                                    if (useExternalStorage) {
                                        boolean cacheOk = cacheService != null;
                                        boolean hasValue = cacheItem.fileName != null && cacheItem.fileName.length() > 0;
                                        boolean fileOK = false;

                                        if (cacheOk && hasValue) {
                                            String path = cacheService.getFilePath(cacheItem.fileName);
                                            File file = new File(path);
                                            fileOK = file.exists();
                                        }

                                        dataOK = fileOK;
                                    }

                                    if (!dataOK) {
                                        cacheService.setPinned(url, false);
                                        updateDone = true;
                                    }
                                }
                                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (useExternalStorage) {
                                        boolean cacheOk = cacheService != null;
                                        boolean hasValue = cacheItem.fileName != null && cacheItem.fileName.length() > 0;
                                        boolean fileOK = false;

                                        if (cacheOk && hasValue) {
                                            String path = cacheService.getFilePath(cacheItem.fileName);
                                            File file = new File(path);
                                            fileOK = file.exists();
                                        }

                                        dataOK = fileOK;
                                    }

                                    if (dataOK) {
                                        cacheService.setPinned(url, true);
                                    }
                                    else {
                                        cacheService.setState(url, CacheItem.CacheState.NONE);
                                    }

                                    updateDone = true;
                                }
                            }
                        }
                    }
                }
            }

            return updateDone;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the UI thread and, per AsyncTask, only when the task was not cancelled.
            boolean updateDone = (Boolean) result;

            if (!isCancelled()) {
                if (updateDone && recyclerView != null) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Releases everything onStart took, in order: saves an expandable list unless the manager is
     * already saving or expanding, cancels the sync task, unbinds audio, detaches the adapter from
     * the cache, asks the cache to save, unbinds the cache, unregisters the receivers and drops
     * view references.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable) {
            if (!Podcast_1607889125_60154e22d7_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        // Cancelling before unbinding stops the task from reaching services this activity no
        // longer holds.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        if (audioBound || audioBindRequested) {
            unbindService(audioConnection);
            audioBound = false;
            audioBindRequested = false;
        }

        EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();

        if (adapter != null) {
            adapter.setCacheSnapshot(null);
        }

        // requestSave runs while cacheService is still set; it is nulled only after the unbind
        // below.
        AudioCacheService.requestSave(this, cacheService);

        if (cacheBound || cacheBindRequested) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBindRequested = false;
            cacheService = null;
        }

        if (cacheReceiver != null) {
            broadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        if (audioReceiver != null) {
            broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // The views are looked up again on next use.
        trackTitleView = null;
        seekBar = null;

        // The spinner is collapsed and any pending request is dropped.
        stopProgress();
    }
    //endregion

    //region ON ACTIVITY RESULT
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 50 is the one requestWriteSettings uses for the Settings screen. If writing
        // is now allowed, the pending request resumes at the storage-permission step; otherwise it
        // is dropped.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                // User went into Settings and allowed this app to write
                // settings, so set the ringtone now.
                if (pendingGroupId != -1 && pendingItemId != -1) {
                    setAudioWithPermission(pendingGroupId, pendingItemId);
                }
            }
            else {
                // User went to Settings but didn't allow this app to write
                // settings or hit back.
                pendingGroupId = -1;
                pendingItemId = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
    //endregion

    //region ON REQUEST PERMISSION RESULTS
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Request codes 1, 2 and 3 are the group ids used by setAudioWithPermission; a grant sets
        // the pending item as ringtone, notification or alarm sound.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAudioAs(pendingItemId, RingtoneManager.TYPE_RINGTONE);
                }

                break;
            }

            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAudioAs(pendingItemId, RingtoneManager.TYPE_NOTIFICATION);
                }

                break;
            }

            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAudioAs(pendingItemId, RingtoneManager.TYPE_ALARM);
                }

                break;
            }

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }

        // The pending request is cleared after every result, granted or not, including codes
        // passed to the superclass.
        pendingGroupId = -1;
        pendingItemId = -1;
    }
    //endregion

    //region ON USER LEAVE HINT
    @Override
    protected void onUserLeaveHint() {
    }
    //endregion

    //region ON BACK PRESSED
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    //endregion

    //region ON DELAYED AD LOAD
    @Override
    public void onDelayedAdLoad() {
        // Loads the ad again when the superclass reports a delayed ad load.
        super.onDelayedAdLoad();

        findViewById(R.id.contentAdLayout);
        AdManager.loadAd();
    }
    //endregion

    //region ON CREATE DIALOG
    @Override
    protected Dialog onCreateDialog(int id) {
        // Creates the managed dialogs: 2 is the info dialog whose view is kept in trackInfoView, 3
        // is the indeterminate progress dialog of a lookup. Android calls this once per id until
        // removeDialog, and calls onPrepareDialog before every showing.
        Dialog dialog;

        switch (id) {
            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);

                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Closing the info dialog by OK or by cancel clears the flag so a
                                // recreation does not show it again.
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

            case 3:
                ProgressDialog pd = new ProgressDialog(this);

                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);

                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the progress dialog stops the running lookup and drops the
                        // item. removeDialog discards the cached dialog so the next showDialog(3)
                        // builds a new one.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            gettingTrackInfo = null;
                            removeDialog(3);
                        }
                    }
                });

                dialog = pd;
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }
    //endregion

    //region RETAIN CUSTOM STATE
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // The flag tells the rest of the activity it is being kept for a configuration change;
        // onPause resets it.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }
    //endregion

    //region PRIVATE METHODS
    private boolean isCurrentPlaylistPlaying() {
        // True when the service holds the same playlist as this screen, whether it is playing,
        // paused or stopped.
        boolean playing = false;

        if (audioService != null && playlist != null) {
            Playlist audioPlaylist = audioService.getPlaylist();
            playing = playlist.isSamePlaylist(audioPlaylist);
        }

        return playing;
    }

    // Carries the service's current track and playback state over to a
    // newly loaded or expanded playlist and hands it to the service.
    private void transferPlaylistState(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            // A service without a playlist skips the index and state copy and receives the new
            // list directly at the end.
            Playlist audioPlaylist = audioService.getPlaylist();

            if (audioPlaylist != null) {
                Playlist.prepare();

                // Callers assign the playlist field before calling, so this compares the service's
                // list with the new list itself. When equals holds, the index search is skipped
                // and only the playback state is copied.
                if (!audioPlaylist.equals(playlist)) {
                    // A service on an unrelated list keeps its list; the method returns before
                    // handing anything over.
                    if (!audioPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }

                    // The service list's index is reused when the item at it is still the
                    // service's current item. Otherwise the current item is searched in the new
                    // list, first as an item and then by URI. Example: service index 2 holds the
                    // playing item, so the new list's index becomes 2 if that index exists in it.
                    int index = audioPlaylist.getCurrentIndex();

                    if (index == -1 || !AudioItem.areSame(
                            audioPlaylist.getItem(index),
                            audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();

                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);

                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        }
                        else {
                            index = -1;
                        }
                    }

                    // The index may be -1 or fall outside a shorter new list; isValidIndex keeps
                    // setCurrentIndex from seeing it.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }

                // The new list also takes over the service's playback state, which the context
                // menu reads through playlist.state.
                newPlaylist.state = audioService.getState();
            }

            // Also reached when the service had no playlist, which hands it the new list straight
            // away. playerType 2 matches the value used everywhere else in this class.
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 2;
        }
    }

    /**
     * Asks PlaylistManager to load the saved playlist file if it is no older than maxAge
     * milliseconds; the answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev22397.app142262.Podcast_1607889125_60154e22d7.PlaylistManager.action.LOAD",
                null,
                this,
                Podcast_1607889125_60154e22d7_PlaylistManager.class);

        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", "Podcast_1607889125_60154e22d7_playlist.json");
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Rebuilds the list from the resource arrays through PlaylistManager: an empty list carrying
     * the id, source, modes and item class is published first as the manager's current playlist,
     * then the EXPAND request names the arrays and the file to save into. The answer comes back as
     * PLAYLIST_EXPANDED or ERROR.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev22397.app142262.Podcast_1607889125_60154e22d7.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Podcast_1607889125_60154e22d7_PlaylistManager.class);

        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.id = "Podcast_1607889125_60154e22d7/podcast_playlist_34";
        builder.source = Playlist.PlaylistSource.MANUAL;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.itemClassName = "com.mivorio.dev22397.app142262.Podcast_1607889125_60154e22d7_Episode";

        Podcast_1607889125_60154e22d7_PlaylistManager.setCurrentPlaylist(builder.build());

        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1607889125_60154e22d7_track_files);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1607889125_60154e22d7_track_titles);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1607889125_60154e22d7_track_descriptions);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1607889125_60154e22d7_track_types);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", "Podcast_1607889125_60154e22d7_playlist.json");
        // The manager saves the expanded list itself, which is why the EXPANDED branch of the
        // receiver does not save.
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(intent);
        // The spinner starts now or, before the menu exists, is deferred through progressPending.
        startProgress();
    }

    /**
     * Expands the refresh item's action view as a spinner; without the item, progressPending
     * records the request for onCreateOptionsMenu.
     */
    private void startProgress() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
            progressPending = false;
        }
        else {
            progressPending = true;
        }
    }

    /**
     * Collapses the spinner if the item exists and always drops any deferred request.
     */
    private void stopProgress() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }

        progressPending = false;
    }

    /**
     * Creates the EpisodeAdapter on the first call with this activity as context and both
     * listeners; later calls swap in the current playlist and cache service. It then restores the
     * saved scroll position and serves any pending auto-play.
     */
    private void updateAdapter() {
        if (recyclerView != null) {
            if (recyclerView.getAdapter() == null) {
                // cacheService may still be null here; the cache connection callback passes it to
                // the adapter later.
                EpisodeAdapter adapter = new EpisodeAdapter(
                        this,
                        this,
                        this,
                        playlist,
                        cacheService,
                        R.layout.podcast_list_row_podcast_1607889125_60154e22d7);

                recyclerView.setAdapter(adapter);
            }
            else {
                EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();

                if (adapter != null) {
                    adapter.setPlaylist(playlist);

                    if (cacheService != null) {
                        adapter.setCacheSnapshot(cacheService);
                    }
                }
            }

            restoreScrollPosition();

            if (playlist != null && audioService != null) {
                // Auto-play is also consumed here, for when the list arrives after the service
                // bound. It starts only if the service is stopped or is paused on another list, but
                // the request is cleared either way.
                if (autoPlayTrack >= 0) {
                    boolean playlistIsPlaying = playlist.isSamePlaylist(audioService.getPlaylist());

                    if (audioService.isStopped() ||
                            audioService.isPaused() && !playlistIsPlaying) {
                        playTrack(autoPlayTrack);
                    }

                    autoPlayTrack = -1;
                    autoPlayFirst = false;
                }
                else if (autoPlayFirst) {
                    boolean playlistIsPlaying = playlist.isSamePlaylist(audioService.getPlaylist());

                    if (audioService.isStopped() ||
                            audioService.isPaused() && !playlistIsPlaying) {
                        playTrack(0);
                    }

                    autoPlayFirst = false;
                }
            }
        }
    }

    /**
     * Prefers the current playlist's mode, then the service's, then SEQUENTIAL; the result can
     * still be null when the playlist's own field is null.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = null;

        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            }
            else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            }
            else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return shuffleMode;
    }

    /**
     * Before Android M apps could write system settings without asking, so true is returned; from
     * M on Settings.System.canWrite decides.
     */
    private boolean canWriteSettings() {
        boolean canWrite = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWrite = Settings.System.canWrite(this);
        }

        return canWrite;
    }

    /**
     * Stores the request and asks the user to open the system screen where this package can be
     * allowed to write settings; OK launches it for result with code 50, and any other outcome
     * drops the request.
     */
    private void requestWriteSettings(int groupId, int trackIndex) {
        pendingGroupId = groupId;
        pendingItemId = trackIndex;

        String title = getString(R.string.write_settings_permission_request);

        DialogInterface.OnClickListener yesNoListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Launch Settings.
                        Intent writeIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The package URI opens the write-settings page for this app directly
                        // instead of the full list.
                        writeIntent.setData(Uri.parse("package:com.mivorio.dev22397.app142262"));
                        startActivityForResult(writeIntent, 50);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        pendingGroupId = -1;
                        pendingItemId = -1;
                        break;
                }
            }
        };

        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingGroupId = -1;
                pendingItemId = -1;
            }
        };

        showPermissionDialog(title, yesNoListener, cancelListener);
    }

    /**
     * OK and Cancel share one click listener, which tells them apart by the button id; back or an
     * outside touch goes to the cancel listener.
     */
    private void showPermissionDialog(String message,
                                      DialogInterface.OnClickListener yesNoListener,
                                      DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, yesNoListener)
                .setNegativeButton(android.R.string.cancel, yesNoListener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * Applies the repeat mode to the service and the playlist and stores its enum name under
     * "REPEAT_MODE" in a private preferences file; commit writes synchronously. A null or empty
     * toast text shows no toast.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toastString) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.repeatMode = mode;
        }

        SharedPreferences settings = getSharedPreferences("com.mivorio.dev22397.app142262.SoundBoardActivity", Context.MODE_PRIVATE);

        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();

            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        showToast(toastString);
    }

    /**
     * The mode goes to the playlist and, when the service plays this playlist, to its copy.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String toastString) {
        // A service on another list keeps its own shuffle mode.
        if (playlist != null) {
            playlist.shuffleMode = mode;
        }

        if (isCurrentPlaylistPlaying()) {
            audioService.getPlaylist().shuffleMode = mode;
        }

        showToast(toastString);
    }

    /**
     * Only non-empty text is shown; the one Toast is created lazily and reused, so a new message
     * replaces the one on screen.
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

    /**
     * Remembers the text for saved state and shows it in the track title view, looking the view up
     * on first use.
     */
    private void setStatusText(String text) {
        statusText = text;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Makes the track current in the playlist, hands the list to the service and sends PLAY with
     * the index and, when the cache has saved progress of 0 or more, a SEEK_TO position. Nothing
     * is sent without an adapter item or a service.
     */
    private void playTrack(final int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }

        EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
        AudioItem selectedTrack = null;

        if (adapter != null) {
            // The track is fetched through the adapter, so playback needs the adapter to be set
            // up.
            selectedTrack = (AudioItem) adapter.getItem(trackIndex);
        }

        if (selectedTrack != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setActive(true);

            Intent intent = new Intent(audioService.getPlayAction(),
                    null,
                    this,
                    audioService.getClass());

            intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);

            if (cacheService != null) {
                int position = cacheService.getProgress(selectedTrack.uri);

                if (position >= 0) {
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", position);
                }
            }

            startService(intent);

            // The title view is looked up again on next use.
            trackTitleView = null;

            // When the service is not bound yet, the play intent itself is used to bind it.
            if (!audioBound) {
                audioBindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Checks run in order: external storage mounted, a valid item, not a live stream, and a phone
     * radio for ringtones; each failure shows its own toast. When all pass, SetRingtoneService
     * receives the item, the playlist folder and the ringtone type.
     */
    private void setAudioAs(int trackIndex, int ringtoneType) {
        if (!isExternalStorageMounted()) {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getTypeName(ringtoneType)),
                    Toast.LENGTH_LONG)
                    .show();
            return;
        }

        if (playlist != null) {
            // isValidIndex guards against a stale index from pendingItemId.
            AudioItem item = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;

            if (item != null) {
                if (item.trackType.isLiveStream()) {
                    Toast.makeText(this,
                            getString(R.string.unable_to_set_live_stream, getTypeName(ringtoneType)),
                            Toast.LENGTH_LONG)
                            .show();
                    return;
                }

                // Only TYPE_RINGTONE needs a phone radio; notification and alarm sounds skip this
                // check.
                if (!hasCellular() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(this,
                            R.string.unable_to_set_ringtone_on_wifi,
                            Toast.LENGTH_LONG)
                            .show();
                    return;
                }

                Intent intent = new Intent(this, SetRingtoneService.class);

                intent.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.AUDIO_ITEM", item);
                intent.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                intent.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                startService(intent);
            }
            else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Called when a lookup ends: clears the lookup state at once, then on the UI thread removes
     * the progress dialog, fills the track fields and shows the info dialog.
     */
    void showTrackInfo(final AudioItem audioItem, final StreamInfo info) {
        trackInfoTask = null;
        gettingTrackInfo = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);

                    // StreamInfo.empty() leads to the plain branch with only the item's title and
                    // description.
                    if (info != null && info != StreamInfo.empty()) {
                        String lineSeparator = System.getProperty("line.separator");
                        String streamTitle = info.getSongTitle();

                        // An empty song title leaves the item title alone; otherwise the song
                        // title goes below it after a blank line.
                        if (streamTitle.length() <= 0) {
                            streamTitle = audioItem.title;
                        }
                        else {
                            streamTitle = audioItem.title + lineSeparator +
                                    lineSeparator +
                                    info.getSongTitle();
                        }

                        // An online value of 0 reads as offline, any other value as online.
                        String streamStatus = info.online == 0 ?
                                getString(R.string.metadata_status_offline) :
                                getString(R.string.metadata_status_online);

                        String streamListeners =
                                getString(
                                        R.string.metadata_current_listeners,
                                        info.currentListeners,
                                        info.uniqueListeners);

                        String streamPeakListeners =
                                getString(
                                        R.string.metadata_peak_listeners,
                                        info.peakListeners);

                        String streamMaxListeners =
                                getString(
                                        R.string.metadata_max_listeners,
                                        info.maxListeners);

                        String streamBitrate =
                                getString(
                                        R.string.metadata_bitrate,
                                        info.bitrate);

                        // The five stream lines become the stream section of the dialog, while
                        // album, artist and year are blanked so their sections hide.
                        String streamInfo =
                                streamStatus + lineSeparator +
                                        streamListeners + lineSeparator +
                                        streamPeakListeners + lineSeparator +
                                        streamMaxListeners + lineSeparator +
                                        streamBitrate;

                        trackTitle = streamTitle;
                        trackAlbum = "";
                        trackArtist = "";
                        trackYear = "";
                        trackShoutcast = streamInfo;
                        trackDescription = audioItem.description;
                    }
                    else {
                        String title = audioItem.title;

                        String artist = "";
                        String album = "";
                        String year = "";
                        String shoutcast = "";
                        String description = audioItem.description;

                        trackTitle = title;
                        trackArtist = artist;
                        trackAlbum = album;
                        trackYear = year;
                        trackShoutcast = shoutcast;
                        trackDescription = description;
                    }

                    // A new display starts at the top of the text.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);

                    isNewUrl(audioItem.uri);
                }
            });
        }
    }

    /**
     * True for any non-null URI that differs from lastBadHtml; a null URI counts as not new.
     */
    private boolean isNewUrl(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * Maps the three RingtoneManager types to their display names; any other value throws
     * IllegalArgumentException.
     */
    private String getTypeName(int ringtoneType) {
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
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return type;
    }

    /**
     * Gives "podcast_event".
     */
    private static String getEventName() {
        return "Podcast".toLowerCase() + "_event";
    }

    /**
     * Scrolls the list to the index saved under "listIndex" in this activity's private
     * preferences, or to 0 when none is saved.
     */
    private void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);

        if (prefs != null) {
            int firstVisibleListItem = prefs.getInt("listIndex", 0);

            if (layoutManager != null) {
                layoutManager.scrollToPosition(firstVisibleListItem);
            }
        }
    }

    /**
     * Saves the first fully visible row under "listIndex", or 0 when none is fully visible
     * (findFirstCompletelyVisibleItemPosition gives -1), together with the playlist's state name
     * and current index.
     */
    private void saveScrollPosition() {
        if (layoutManager != null) {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();

            if (index == -1) {
                index = 0;
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);

            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();

                if (editor != null) {
                    editor.putInt("listIndex", index);

                    if (playlist != null) {
                        editor.putString("playerState", playlist.state.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }

                    editor.commit();
                }
            }
        }
    }

    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev22397.app142262.Podcast_1607889125_60154e22d7.PlaylistManager.action.SAVE",
                null,
                this,
                Podcast_1607889125_60154e22d7_PlaylistManager.class);

        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", "Podcast_1607889125_60154e22d7_playlist.json");
        // The list is published as the manager's current playlist before SAVE starts, so the
        // manager writes this exact list.
        Podcast_1607889125_60154e22d7_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Only the fully mounted external storage state counts.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * A device reports no phone radio only through PHONE_TYPE_NONE; when the TelephonyManager is
     * missing the method assumes one.
     */
    private boolean hasCellular() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        boolean hasCellular = true;

        if (tm != null) {
            int phoneType = tm.getPhoneType();

            if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
                hasCellular = false;
            }
        }

        return hasCellular;
    }
    //endregion

    //region ITEM CLICK CALLBACK
    @Override
    public void onItemClick(int trackIndex) {
        // A tap opens the episode screen on that track after publishing this list to the manager;
        // negative positions are ignored. The launch goes through AdManager.launch.
        if (trackIndex < 0) {
            return;
        }

        Intent intent = new Intent(this, Podcast_1607889125_60154e22d7_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", trackIndex);

        Podcast_1607889125_60154e22d7_PlaylistManager.setCurrentPlaylist(playlist);

        AdManager.launch(this, new ActivityLaunch(this, intent));
    }
    //endregion

    //region LONG ITEM CLICK CALLBACK
    @Override
    public void onCreateContextMenu(ContextMenu menu, int position) {
        // Builds a row's long-press menu, using the row position as every item's id. Downloadable
        // remote items not yet cached get download, cancel, stream and transport entries chosen
        // from the cache state; other items get play, pause, stop, rewind and delete from the
        // playlist state. Share is added last when enabled, and an invalid position adds nothing.
        if (playlist == null || !playlist.isValidIndex(position)) {
            return;
        }

        AudioItem audioItem = playlist.getItem(position);

        if (audioItem != null) {
            menu.setHeaderTitle(audioItem.title);
        }
        else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        if (cacheService != null) {
            if (audioItem != null &&
                    audioItem.isDownloadable() &&
                    !audioItem.isLocal() &&
                    !cacheService.isCached(audioItem.uri)) {
                if (showDownloadItems) {
                    boolean needsCache = false;

                    String uri = audioItem.uri;

                    if (cacheService != null) {
                        CacheItem.CacheState state = cacheService.getState(uri);

                        // A download is offered unless the URI is already queued, downloading,
                        // downloaded or playing.
                        if (state != CacheItem.CacheState.QUEUED &&
                                state != CacheItem.CacheState.DOWNLOADING &&
                                state != CacheItem.CacheState.DOWNLOADED &&
                                state != CacheItem.CacheState.PLAYING) {
                            needsCache = true;
                        }
                    }

                    if (needsCache) {
                        // This URI is not cached yet, so offer download and
                        // download+play.
                        if (cacheService.getState(audioItem.uri) != CacheItem.CacheState.STREAMING) {
                            // Download-and-play is left out while the URI is streaming.
                            menu.add(11, position, 0, R.string.audio_context_menu_download_and_play);
                        }

                        menu.add(12, position, 0, R.string.audio_context_menu_download);
                    }
                }

                boolean isCurrentDownload = false;

                // Cancel appears only while the cache reports DOWNLOADING for the URI.
                if (cacheService != null &&
                        cacheService.getState(audioItem.uri) == CacheItem.CacheState.DOWNLOADING) {
                    isCurrentDownload = true;
                }

                if (isCurrentDownload) {
                    menu.add(13, position, 0, R.string.audio_context_menu_cancel_download);
                }

                boolean needsStream = false;

                // We cannot stream the URI if it's already streaming,
                // downloading, loaded or playing.
                if (cacheService != null) {
                    CacheItem.CacheState state = cacheService.getState(audioItem.uri);

                    // Streaming is offered unless the URI is already streaming, downloading,
                    // downloaded or playing.
                    if (state != CacheItem.CacheState.STREAMING &&
                            state != CacheItem.CacheState.DOWNLOADING &&
                            state != CacheItem.CacheState.DOWNLOADED &&
                            state != CacheItem.CacheState.PLAYING) {
                        needsStream = true;
                    }
                }

                if (needsStream) {
                    menu.add(14, position, 0, R.string.audio_context_menu_stream);
                }

                // The row counts as current only when the service holds this list and the list
                // marks this position current.
                boolean playlistIsPlaying = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist());
                boolean isCurrentTrack = playlistIsPlaying && playlist.isCurrent(position);

                if (isCurrentTrack && audioService.isPlaying()) {
                    menu.add(16, position, 0, R.string.audio_context_menu_pause);
                }

                // Stop appears while the current track is playing or paused, with rewind only once
                // the service position is past 0.
                if (isCurrentTrack && (audioService.isPlaying() || audioService.isPaused())) {
                    menu.add(17, position, 0, R.string.audio_context_menu_stop);

                    if (audioService != null && audioService.getPosition() > 0) {
                        menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                    }
                }
                else {
                    // For any other row, rewind appears when the cache holds saved progress above
                    // 0.
                    int startPosition = cacheService.getProgress(audioItem.uri);

                    if (startPosition > 0) {
                        menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                    }
                }
            }
            else {
                boolean playlistIsPlaying = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist());
                boolean isCurrentTrack = playlistIsPlaying && playlist.isCurrent(position);
                // This branch reads the list's own playback state, which transferPlaylistState
                // copies from the service, rather than asking the service.
                AudioService.PlaybackState playbackState = playlist.state;

                // Play is offered unless this row is current and already playing.
                if (!isCurrentTrack ||
                        playbackState != AudioService.PlaybackState.Playing) {
                    menu.add(15, position, 0, R.string.audio_context_menu_play);
                }

                if (isCurrentTrack) {
                    // Pause is offered while the current row is playing or preparing, stop
                    // whenever it is not stopped.
                    if (playbackState == AudioService.PlaybackState.Playing ||
                            playbackState == AudioService.PlaybackState.Preparing) {
                        menu.add(16, position, 0, R.string.audio_context_menu_pause);
                    }

                    if (playbackState != AudioService.PlaybackState.Stopped) {
                        menu.add(17, position, 0, R.string.audio_context_menu_stop);
                    }

                    if (audioService != null && audioService.getPosition() > 0) {
                        menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                    }
                }
                else {
                    int startPosition = cacheService.getProgress(audioItem.uri);

                    if (startPosition > 0) {
                        menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                    }
                }

                // Delete is offered only for items whose file is cached.
                if (audioItem != null && cacheService.isCached(audioItem.uri)) {
                    menu.add(19, position, 0, R.string.audio_context_menu_delete);
                }
            }
        }

        if (shareEnabled) {
            menu.add(4, position, 0, R.string.audio_context_menu_share);
        }
    }
    //endregion
}
