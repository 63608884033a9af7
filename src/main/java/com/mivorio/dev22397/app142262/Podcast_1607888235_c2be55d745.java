/*
 * Shows a podcast episode list and drives playback, downloads and playlist loading for it through
 * services that report back by local broadcast. onCreate either builds a fixed playlist from
 * resource arrays or asks the playlist manager service to load one, and PlaylistManagerReceiver
 * later installs the result, hands it to the playback service and redraws the list. onStart binds
 * the playback and cache services and registers four local receivers, and onStop undoes all of it
 * in the reverse direction after saving the playlist and cache state. The playlist, audioService
 * and audioCacheService fields are shared by the UI callbacks, the service connections and the
 * background CacheSyncTask. Setting a ringtone runs in order through write-settings access, the
 * storage permission and then SetRingtoneService.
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
 * Activity for one podcast's episode list. It handles button clicks itself and receives row clicks
 * and context menu requests from EpisodeAdapter. Most playback intents it builds carry the literal
 * player type 2.
 */
@SuppressWarnings({"UnusedParameters", "SameParameterValue", "FieldCanBeLocal", "CanBeFinal"})
public class Podcast_1607888235_c2be55d745 extends MivorioActivity 
        implements View.OnClickListener,
            EpisodeAdapter.ItemClickListener,
            EpisodeAdapter.ContextMenuListener {

    // Stays -1 until onCreate looks it up through AppHelper. It is read only to build the fallback
    // share text from the activity title.
    int activityIndex = -1;

    // Every load, expand and save request, and the load intent embedded in play intents, names
    // this file, so they all read and write the same stored playlist.
    private static final String FILENAME = "Podcast_1607888235_c2be55d745_playlist.json";

    private LocalBroadcastManager localBroadcastManager;

    // Kept apart from the view so it can be written to the saved state under "StatusText" and
    // shown again after recreation.
    private String statusText;

    // Holds the most recently started sync. Starting a new one replaces the reference without
    // cancelling the earlier task, and onStop cancels only the one held here.
    private CacheSyncTask cacheSyncTask;

    protected RecyclerView trackList;
    protected LinearLayoutManager layoutManager;

    // True when the resource track list needs expanding. It decides whether onCreate loads through
    // the manager or builds the list directly, and whether onStop saves and onRestart reloads.
    private boolean playlistExpandable;

    // Non-null only after onCreateOptionsMenu has kept the refresh action. showRefreshProgress
    // needs it to expand the action view.
    private MenuItem refreshMenuItem;
    // Means progress was requested before the menu item existed. onCreateOptionsMenu replays the
    // request, and the flag is saved so the request survives recreation.
    private boolean refreshInProgress;
    private boolean needRefreshAction;

    private TextView trackTitleView;
    private int toolbarSwatch;

    // Static, so it is shared by every instance. The context menu offers the download entries only
    // while it is true.
    private static boolean downloadOptionsEnabled = true;

    private Playlist playlist;

    private AudioService audioService;
    // Set when the connection callback arrives and cleared in onStop. onServiceDisconnected also
    // clears it.
    private boolean serviceBound = false;
    // Set as soon as bindService is called, so onStart and playTrack do not bind a second time
    // before the connection callback arrives.
    private boolean serviceBinding = false;

    // onContextItemSelected acts on the ringtone, notification and alarm actions only while the
    // matching flag here is true.
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;

    // shareEnabled gates the share entry in the context menu and its handler. shareMenuVisible
    // decides whether the options menu keeps the share action.
    private boolean shareEnabled = true;
    private boolean shareMenuVisible = true;

    // Refreshed from PodcastPreferences on every onStart.
    private PlayerType playerType = PlayerType.STREAM;

    private Toast toast = null;

    private SeekBar seekBar;
    private TextView timeCurrentView;
    // Flipped on each blink tick so the current-time label alternates between visible and
    // invisible.
    private boolean timeBlinkVisible = false;

    private int unsetSeekPosition = -536870913;
    private int lastSeekPosition = -536870913;

    // Static helper shared by all instances. It answers whether the parent screen can be reached.
    private static MivorioActivity.ActivityHelper activityHelper = new MivorioActivity.ActivityHelper();

    // Created with the activity on the main thread, so the runnables posted from fetchTrackInfo
    // and onPrepareDialog run on the UI thread.
    private final Handler handler = new Handler();

    // These fields hold the content of the track info dialog. fetchTrackInfo fills them,
    // onPrepareDialog shows them, and the saved state carries them so a recreated dialog shows the
    // same text and scroll offset.
    boolean showingTrackInfo;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    // Rotation of the default display as recorded in onCreate.
    private int displayRotation = -1;
    // Index taken from the launch intent's "AutoPlayTrack" extra, or -1 for none. autoPlayPending
    // asks for track 0 instead. Both are consumed once, by refreshTrackList or the service
    // connection, whichever first has both a playlist and a service.
    private int autoPlayTrack = -1;
    private boolean autoPlayPending;
    private boolean retainInstance;

    // Item whose details are being fetched. It is set before the progress dialog is shown, because
    // onPrepareDialog starts the fetch from it, and it is saved as a parcelable under
    // "GettingTrackInfo".
    AudioItem pendingAudioItem;

    // Non-null exactly while registered with the local broadcast manager, from onStart to onStop.
    private SetRingtoneReceiver ringtoneReceiver;

    // The request code and row index are stored in fields before anything else, because the dialog
    // buttons, onRequestPermissionsResult and onActivityResult read them later. With the
    // permission already granted, the ringtone is set at once. Otherwise a request goes out,
    // preceded by a rationale dialog when the platform asks for one.
    private void requestStoragePermissionAndSet(final int Podcast_1607888235_c2be55d745_request, final int Podcast_1607888235_c2be55d745_trackIndex) {
        pendingRequestCode = Podcast_1607888235_c2be55d745_request;
        pendingTrackIndex = Podcast_1607888235_c2be55d745_trackIndex;

        // Each of the three request codes doubles as the permission request code, so
        // onRequestPermissionsResult can tell from the code alone which sound type to set.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(Podcast_1607888235_c2be55d745.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // A rationale is shown only after an earlier denial. Cancel or dismissal clears the
            // pending request, so a later result cannot act on a stale row.
            if (ActivityCompat.shouldShowRequestPermissionRationale(Podcast_1607888235_c2be55d745.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog(getString(R.string.file_save_permission_request),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions(Podcast_1607888235_c2be55d745.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            pendingRequestCode);
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                default:
                                    pendingRequestCode = -1;
                                    pendingTrackIndex = -1;
                                    break;
                            }
                        }
                    },
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            pendingRequestCode = -1;
                            pendingTrackIndex = -1;
                        }
                    });
            } else {
                ActivityCompat.requestPermissions(Podcast_1607888235_c2be55d745.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        Podcast_1607888235_c2be55d745_request);
            }
        } else {
            // Permission is already held. The request code maps to a RingtoneManager type, for
            // example REQUEST_NOTIFICATION_SOUND becomes TYPE_NOTIFICATION, and any other code
            // sets nothing.
            switch (Podcast_1607888235_c2be55d745_request) {
                case REQUEST_RINGTONE:
                    setRingtone(Podcast_1607888235_c2be55d745_trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case REQUEST_NOTIFICATION_SOUND:
                    setRingtone(Podcast_1607888235_c2be55d745_trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case REQUEST_ALARM_SOUND:
                    setRingtone(Podcast_1607888235_c2be55d745_trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
            }
            // The pending values are cleared because no permission callback will follow this
            // direct path.
            pendingRequestCode = -1;
            pendingTrackIndex = -1;
        }
    }

    // Polls the service for the playback position and copies it to the seek bar and the
    // elapsed-time label. A position of -1 shows "0:00". It reposts itself every 1000 ms only
    // while the service reports playing, and it stops for good once the service or seekBar is
    // null.
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null && seekBar != null) {
                final int position = audioService.getPosition();
                if (position == -1) {
                    seekBar.setProgress(position);
                    // The label is looked up lazily and cached, because the view may not exist yet
                    // when this first runs.
                    if (timeCurrentView == null) {
                        timeCurrentView = (TextView) findViewById(R.id.time_current);
                    }
                    if (timeCurrentView != null) {
                        timeCurrentView.setText("0:00");
                    }
                } else {
                    seekBar.setProgress(position);
                    if (timeCurrentView == null) {
                        timeCurrentView = (TextView) findViewById(R.id.time_current);
                    }
                    if (timeCurrentView != null) {
                        timeCurrentView.setText(TimeFormatter.format(position));
                    }
                }

                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
        }
    };

    // Only the fully mounted state counts. Read-only or removed storage returns false, and
    // setRingtone then refuses with a toast.
    private static boolean isExternalStorageMounted() {
        //noinspection RedundantIfStatement
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            return true;
        return false;
    }

    // OK and Cancel share one click listener, so that listener must switch on the button id.
    // Back-key or outside-touch dismissal fires only the cancel listener, so callers pass one to
    // clear their pending state.
    private void showPermissionDialog(String prompt,
                                      DialogInterface.OnClickListener positiveAndNegativeButtons,
                                      DialogInterface.OnCancelListener onCancelListener) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setMessage(prompt);
        builder.setPositiveButton(android.R.string.ok, positiveAndNegativeButtons);
        builder.setNegativeButton(android.R.string.cancel, positiveAndNegativeButtons);
        builder.setOnCancelListener(onCancelListener);
        builder.create().show();
    }

    // A missing TelephonyManager counts as a phone. Only PHONE_TYPE_NONE, as on devices without
    // telephony, returns false, and setRingtone then refuses the ringtone type.
    private boolean isPhoneDevice() {
        final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        //noinspection SimplifiableIfStatement
        if (telephonyManager == null)
            return true;
        return (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    // The text is stored before the view lookup, so it is kept for the saved state even when the
    // title view is absent. playTrack and onStop drop the cached view so the next call finds it
    // again.
    private void setStatusText(final String newText) {
        statusText = newText;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(newText);
        }
    }

    // With the menu item present, the action view is expanded and nothing stays pending. Without
    // it, refreshInProgress records the request so onCreateOptionsMenu can call this again once
    // the item exists.
    private void showRefreshProgress() {
        final boolean progressPending;
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            progressPending = false;
        } else {
            progressPending = true;
        }
        refreshInProgress = progressPending;
    }

    // Clearing the pending flag as well stops a later menu creation from showing progress that is
    // no longer wanted.
    private void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        refreshInProgress = false;
    }

    /*
    * Save playlist to a JSON file.
    * */
    private void savePlaylist() {
        // The playlist travels through the manager's static loaded-playlist slot, not through the
        // intent, so the slot has to be set before startService. Only the target file name goes in
        // the extras.
        final Intent intent = new Intent(
                "com.mivorio.dev22397.app142262.Podcast_1607888235_c2be55d745.PlaylistManager.action.SAVE",
                null, this, Podcast_1607888235_c2be55d745_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", FILENAME);
        Podcast_1607888235_c2be55d745_PlaylistManager.setLoadedPlaylist(playlist);
        startService(intent);
    }

    // Asks the manager to rebuild the playlist from the four resource arrays and then save it to
    // FILENAME. The seed playlist carries only the id, modes and item class name, because the
    // items come from the arrays. Refresh progress stays visible until PLAYLIST_EXPANDED or an
    // ERROR_EXPANDING status arrives.
    private void expandPlaylist() {
        final Intent intent = new Intent("com.mivorio.dev22397.app142262.Podcast_1607888235_c2be55d745.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Podcast_1607888235_c2be55d745_PlaylistManager.class);

        final Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        // Same id as the fixed playlist that onCreate builds, so playlists from either path
        // compare as the same playlist.
        builder.id = "Podcast_1607888235_c2be55d745/podcast_playlist_25";
        builder.source = Playlist.PlaylistSource.MANUAL;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.itemClassName = "com.mivorio.dev22397.app142262.Podcast_1607888235_c2be55d745_Episode";
        Podcast_1607888235_c2be55d745_PlaylistManager.setLoadedPlaylist(builder.build());

        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILES_RES_ID",
                R.array.Podcast_1607888235_c2be55d745_track_files);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Podcast_1607888235_c2be55d745_track_titles);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Podcast_1607888235_c2be55d745_track_descriptions);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Podcast_1607888235_c2be55d745_track_types);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", FILENAME);
        // The manager saves the result itself, which is why the PLAYLIST_EXPANDED handler does not
        // call savePlaylist.
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(intent);
        showRefreshProgress();
    }

    // The adapter is created on the first call, and later calls push the new playlist and cache
    // snapshot into the existing one. Without the list view nothing happens at all. After the
    // scroll position is restored, a pending autoplay starts only when the service is stopped, or
    // paused on another playlist, so a track paused in this playlist is not restarted.
    private void refreshTrackList() {
        if (trackList != null) {
            if (trackList.getAdapter() == null) {
                trackList.setAdapter(new EpisodeAdapter(this, this, this, playlist, audioCacheService, R.layout.podcast_list_row_podcast_1607888235_c2be55d745));
            } else {
                final EpisodeAdapter adapter = (EpisodeAdapter) trackList.getAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                    if (audioCacheService != null) {
                        adapter.setCacheSnapshot(audioCacheService);
                    }
                }
            }
        } else {
            return;
        }

        restoreListPosition();

        if (playlist != null && audioService != null) {
            // The flags are cleared whether or not playback starts. For example, autoPlayTrack 3
            // with the service paused on this playlist plays nothing and still resets to -1, so
            // autoplay is tried at most once.
            if (autoPlayTrack >= 0) {
                boolean servicePlaylistMatchesThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !servicePlaylistMatchesThisPlaylist)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
                autoPlayPending = false;
            } else if (autoPlayPending) {
                boolean servicePlaylistMatchesThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !servicePlaylistMatchesThisPlaylist)) {
                    playTrack(0);
                }
                autoPlayPending = false;
            }
        }
    }

    // The loaded playlist's mode wins, then the bound service's mode, then SEQUENTIAL when neither
    // exists yet. expandPlaylist and onCreate use this to seed new playlists, so a rebuilt list
    // keeps the user's shuffle choice.
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = null;
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /*
        Restore position in track list.
    */
    private void restoreListPosition() {
        // Per-activity preferences store "listIndex" with a default of 0. This runs on every list
        // refresh, so a reloaded playlist reopens at the saved row.
        final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int firstVisibleListItemIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(firstVisibleListItemIndex);
            }
        }
    }

    /*
        Save position in track list.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            // NO_POSITION, when no row is fully visible (an empty list, for example), is stored as
            // 0 so the restore step always gets a valid index.
            int firstVisibleListItemIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisibleListItemIndex == RecyclerView.NO_POSITION) {
                firstVisibleListItemIndex = 0;
            }
            final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                final SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstVisibleListItemIndex);
                    // The playback state name and current index are stored beside the scroll
                    // index. commit writes synchronously, which matters because onPause calls
                    // this.
                    if (playlist != null) {
                        editor.putString("playerState", playlist.state.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // The shared helper decides reachability from this activity and the "material" key.
        return activityHelper.isReachable(this, "material");
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Podcast";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Podcast_1607888235_c2be55d745_activity_title);
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Class names of the parent screens come from a resource array, not from code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    // PendingIntents that differ only in extras are treated as the same one, so each caller passes
    // its own request code to keep the track index and title of this play request distinct.
    static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int trackIndex, String text, int requestCode) {
        Intent intent = createPlayIntent(context, playlist, trackIndex, text);
        return PendingIntent.getService(context, requestCode, intent, 0);
    }

    // True only with a bound service whose playlist is the same as this one. The prev/next buttons
    // and AudioServiceReceiver use it to decide whether service events and commands concern this
    // screen.
    private boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    // Builds the service PLAY request with the track index and player type, the playlist id when a
    // playlist exists, the manager's preference name, and a title only when it is non-empty. It
    // also embeds a PendingIntent that loads FILENAME, each with a fresh request code, so the
    // service can reload this playlist on its own.
    private static Intent createPlayIntent(Context context, Playlist playlist, int trackIndex, String text) {
        Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null,
                context, AudioService.class);
        intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
        intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
        if (playlist != null) {
            intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_ID", playlist.id);
        }
        intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_MANAGER_PREFIX",
                Podcast_1607888235_c2be55d745_PlaylistManager.getPrefsName());
        if (text != null && !text.isEmpty()) {
            intent.putExtra("com.mivorio.dev22397.app142262.extra.TITLE", text);
        }
        Intent loadIntent = Podcast_1607888235_c2be55d745_PlaylistManager.createLoadIntent(context, FILENAME);
        PendingIntent playlistIntent = PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0);
        intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_LOAD_INTENT", playlistIntent);
        return intent;
    }

    // The title comes first, then album, artist and date inside parentheses joined by ", ", then a
    // space and the uri. For example, title "Ep 1", artist "Ann", no album or date, and uri
    // "a.mp3" give "Ep 1 (Ann) a.mp3". Without a title only the uri is used, and with neither an
    // empty string goes into the listening_to format.
    private String buildNowPlayingText(AudioItem item) {
        String nowPlayingText = "";
        if (item != null && item.title != null && item.title.length() > 0) {
            nowPlayingText = item.title;
            String album = item.album;
            String artist = item.artist;
            String year = item.date;

            boolean hasAlbum = album != null && album.length() > 0;
            boolean hasArtist = artist != null && artist.length() > 0;
            boolean hasYear = year != null && year.length() > 0;

            if (hasAlbum || hasArtist || hasYear) {
                nowPlayingText += " (";
                if (hasAlbum) {
                    nowPlayingText += album;
                    if (hasArtist) {
                        nowPlayingText += ", " + artist;
                    }
                    if (hasYear) {
                        // The stored date string is parsed by DateParser and printed in the
                        // locale's abbreviated date form, not as the raw string.
                        Date tmpYear = DateParser.parse(year);
                        nowPlayingText += ", " + DateUtils.formatDateTime(this,
                                tmpYear.getTime(),
                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                } else if (hasArtist) {
                    nowPlayingText += artist;
                    if (hasYear) {
                        Date tmpYear = DateParser.parse(year);
                        nowPlayingText += ", " + DateUtils.formatDateTime(this,
                                tmpYear.getTime(),
                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                } else if (hasYear) {
                    Date tmpYear = DateParser.parse(year);
                    nowPlayingText += DateUtils.formatDateTime(this,
                            tmpYear.getTime(),
                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                }
                nowPlayingText += ")";
            }

            // The space separates the text before it from the uri that follows.
            if (nowPlayingText.length() > 0) {
                nowPlayingText += " ";
            }
            nowPlayingText += item.uri;
        } else if (item != null && item.uri != null && item.uri.length() > 0) {
            nowPlayingText = item.uri;
        }

        return getString(R.string.listening_to, nowPlayingText);
    }

    // Every entry uses the row position as its item id and the action as its group id, which is
    // how onContextItemSelected recovers both. Rows that are downloadable, not live and not yet
    // cached get download and stream choices. Other rows get play, pause, stop, rewind and delete
    // choices. Without a bound cache service only the header and share appear.
    @Override
    public final void onCreateContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            final AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (audioCacheService != null) {
                // This stays true only when the service is bound, plays this playlist and has this
                // row as its current index. Because it needs a non-null service, the calls guarded
                // by it are not reached with a null service.
                boolean is_current = true;
                if (item != null && item.isDownloadable() && !item.isLiveStream()
                        && !audioCacheService.isCached(item.uri)) {
                    if (downloadOptionsEnabled) {
                        final CacheItem.CacheState cacheState = audioCacheService.getState(item.uri);
                        // Download is offered only when the entry is not queued, downloading,
                        // downloaded or playing. Download-and-play is also withheld while the uri
                        // is streaming.
                        if (cacheState != CacheItem.CacheState.QUEUED
                                && cacheState != CacheItem.CacheState.DOWNLOADING
                                && cacheState != CacheItem.CacheState.DOWNLOADED
                                && cacheState != CacheItem.CacheState.PLAYING) {
                            if (audioCacheService.getState(item.uri) != CacheItem.CacheState.STREAMING) {
                                menu.add(CONTEXT_MENU_DOWNLOAD_AND_PLAY, position, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(CONTEXT_MENU_DOWNLOAD, position, 0, R.string.audio_context_menu_download);
                        }
                    }
                    // Cancel appears only during an active download, which the checks above
                    // exclude from the download entries, so a row never shows both.
                    if (audioCacheService.getState(item.uri) == CacheItem.CacheState.DOWNLOADING) {
                        menu.add(CONTEXT_MENU_CANCEL_DOWNLOAD, position, 0, R.string.audio_context_menu_cancel_download);
                    }
                    // Stream is offered unless the uri is already streaming, downloading,
                    // downloaded or playing. A queued entry can still be streamed.
                    final CacheItem.CacheState streamState = audioCacheService.getState(item.uri);
                    if (streamState != CacheItem.CacheState.STREAMING
                            && streamState != CacheItem.CacheState.DOWNLOADING
                            && streamState != CacheItem.CacheState.DOWNLOADED
                            && streamState != CacheItem.CacheState.PLAYING) {
                        menu.add(CONTEXT_MENU_STREAM, position, 0, R.string.audio_context_menu_stream);
                    }
                    if (!(audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()))
                            || !playlist.isCurrent(position)) {
                        is_current = false;
                    }
                    if (is_current && audioService.isPlaying()) {
                        menu.add(CONTEXT_MENU_PAUSE, position, 0, R.string.audio_context_menu_pause);
                    }
                    // For the current track, stop follows the service's own playing or paused
                    // state, and rewind needs a positive position. Other rows offer rewind only
                    // when the cache has saved progress for them.
                    if (is_current && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(CONTEXT_MENU_STOP, position, 0, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(CONTEXT_MENU_REWIND, position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getProgress(item.uri) > 0) {
                        menu.add(CONTEXT_MENU_REWIND, position, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    if (!(audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()))
                            || !playlist.isCurrent(position)) {
                        is_current = false;
                    }
                    // This branch reads the playlist's stored state, not the service, so it
                    // reflects what the service last wrote into the shared playlist object.
                    AudioService.PlaybackState playerState = playlist.state;
                    // Play is offered for every row except the current track while it is playing.
                    if (!is_current || playerState != AudioService.PlaybackState.Playing) {
                        menu.add(CONTEXT_MENU_PLAY, position, 0, R.string.audio_context_menu_play);
                    }
                    if (is_current) {
                        if (playerState == AudioService.PlaybackState.Playing || playerState == AudioService.PlaybackState.Preparing) {
                            menu.add(CONTEXT_MENU_PAUSE, position, 0, R.string.audio_context_menu_pause);
                        }
                        // Stop appears for the current track in any state except Stopped, so a
                        // Preparing track can also be stopped.
                        if (playerState != AudioService.PlaybackState.Stopped) {
                            menu.add(CONTEXT_MENU_STOP, position, 0, R.string.audio_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(CONTEXT_MENU_REWIND, position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getProgress(item.uri) > 0) {
                        menu.add(CONTEXT_MENU_REWIND, position, 0, R.string.audio_context_menu_rewind);
                    }
                    // Delete is offered only for uris that are in the cache.
                    if (item != null && audioCacheService.isCached(item.uri)) {
                        menu.add(CONTEXT_MENU_DELETE_FROM_CACHE, position, 0, R.string.audio_context_menu_delete);
                    }
                }
            }
            if (shareEnabled) {
                menu.add(CONTEXT_MENU_SHARE, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    // Runtime write-settings access exists only from API 23. Earlier versions count as allowed, so
    // the flow goes straight to the storage permission.
    private boolean canWriteSettings() {
        boolean ok;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ok = Settings.System.canWrite(this);
        } else {
            ok = true;
        }
        return ok;
    }

    // Stores the pending request, then offers to open the system screen that grants this package
    // write-settings access. That screen returns through onActivityResult with
    // REQUEST_WRITE_SETTINGS, which continues with the storage step. Cancel or dismissal drops the
    // request.
    private void requestWriteSettingsAndSet(final int Podcast_1607888235_c2be55d745_request, final int Podcast_1607888235_c2be55d745_trackIndex) {
        pendingRequestCode = Podcast_1607888235_c2be55d745_request;
        pendingTrackIndex = Podcast_1607888235_c2be55d745_trackIndex;

        showPermissionDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                final Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.mivorio.dev22397.app142262"));
                                startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                });
    }

    // Checks run in order: external storage mounted, playlist present, index valid, track not
    // live, and not a ringtone on a device without telephony. The first failure shows a long toast
    // and stops. Otherwise SetRingtoneService receives the item, the playlist folder and the type.
    // An index of -1 from a cleared pending request fails the index check.
    private void setRingtone(final int trackIndex, final int ringtoneType) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                final AudioItem item;
                if (playlist.isValidIndex(trackIndex)) {
                    item = playlist.getItem(trackIndex);
                } else {
                    item = null;
                }
                if (item != null) {
                    if (item.trackType.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else if (!isPhoneDevice() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    // Only the three RingtoneManager types used by this screen have names. Any other value throws
    // IllegalArgumentException.
    private String getRingtoneTypeName(final int ringtoneType) {
        String typeStr;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE: typeStr = getString(R.string.ringtone); break;
            case RingtoneManager.TYPE_NOTIFICATION: typeStr = getString(R.string.notification_sound); break;
            case RingtoneManager.TYPE_ALARM: typeStr = getString(R.string.alarm_sound); break;
            default: throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringtoneType));
        }
        return typeStr;
    }

    // Returns "podcast_event" from the lowercased type name.
    private static String getEventName() {
        return "Podcast".toLowerCase() + "_event";
    }

    // The mode goes to the service whatever playlist it holds, to this playlist, and to the
    // "REPEAT_MODE" key of the shared preferences file, committed synchronously. A null prompt, as
    // from the options menu, shows no toast.
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String prompt) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev22397.app142262.SoundBoardActivity",
                Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        showToast(prompt);
    }

    // One Toast object is reused, so quick successive changes replace the text on screen rather
    // than queueing several toasts.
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

    // The mode goes to this playlist and, when the service is playing it, to the service's copy.
    // A null or empty prompt, as from the options menu, shows nothing.
    private void applyShuffleMode(Playlist.ShuffleMode shuffleMode, String prompt) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
        }
        if (isPlayingThisPlaylist() && audioService.getPlaylist() != null) {
            audioService.getPlaylist().shuffleMode = shuffleMode;
        }
        showToast(prompt);
    }

    // A null url never counts as different. While lastHtml is null, any non-null url does.
    private boolean isDifferentFromLastHtml(String url) {
        return url != null && !url.equals(lastHtml);
    }

    /*
        Hands the loaded playlist to the audio service, keeping the current track
        when the service is playing the same playlist.
     */
    private void updateServicePlaylist(Playlist newPlaylist) {
        // With no service playlist, the new playlist is simply handed over. When the service holds
        // another playlist object with the same identity, the current track is recovered for the
        // new one. The service's own index is used if its item is still the playing one, otherwise
        // the playing item is searched by value, then by uri. For example, a track at 5 that moved
        // to 6 makes the new playlist current at 6.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                if (!servicePlaylist.equals(playlist)) {
                    // A service playing a different playlist is left untouched, so loading this
                    // screen never replaces another screen's playback.
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 ||
                            !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem playingItem = audioService.getCurrentItem();
                        if (playingItem != null) {
                            index = newPlaylist.indexOf(playingItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(playingItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index that could not be found (-1) leaves the new playlist's own current
                    // index in place.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The service state is copied so the list shows the right playing or paused marks
                // before any broadcast arrives.
                newPlaylist.state = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 2;
        }
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    // Play gives this playlist to the service and sends PLAY with the current index, or 0 with no
    // playlist. Prev and next go through the service only when it plays this playlist, and
    // otherwise move the local index and redraw. Shuffle toggles between two modes, and repeat
    // cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
    @Override
    public void onClick(View v) {
        if (v != null) {
            int resId = v.getId();
            if (resId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    int track_index = 0;
                    if (playlist != null) {
                        track_index = playlist.getCurrentIndex();
                    }
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", track_index);
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
                    startService(intent);
                    getEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (resId == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass()));
                }
            } else if (resId == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass()));
                }
            } else if (resId == R.id.prev) {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    // trackList is set in onCreate before any click can arrive, so only the
                    // adapter is checked here.
                    RecyclerView.Adapter adapter = trackList.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (resId == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.advance(Playlist.AdvanceMode.MANUAL);
                    RecyclerView.Adapter adapter = trackList.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (resId == R.id.indicator_shuffle) {
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                String prompt;
                // Any mode other than SEQUENTIAL counts as on, so one tap always lands on one of
                // the two modes.
                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                    prompt = getString(R.string.audio_shuffle_is_on);
                } else {
                    shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                    prompt = getString(R.string.audio_shuffle_is_off);
                }
                applyShuffleMode(shuffleMode, prompt);
            } else if (resId == R.id.indicator_repeat) {
                // With no playlist the cycle starts from OFF, so the first tap selects ONE_TRACK.
                Playlist.RepeatMode repeatMode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                switch (repeatMode) {
                case OFF:
                    repeatMode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(repeatMode, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(repeatMode, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    repeatMode = Playlist.RepeatMode.OFF;
                    setRepeatMode(repeatMode, getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
                }
            }
        }
    }

    // The item id is the row position set in onCreateContextMenu, and -1 goes to the superclass.
    // The ringtone, notification and alarm actions go through write-settings access first, then
    // the storage permission, then setRingtone.
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }
        Intent intent;
        switch (item.getGroupId()) {
        case CONTEXT_MENU_TRACK_INFO:
            // The item is kept and only the progress dialog is shown here. onPrepareDialog for
            // that dialog starts the actual fetch.
            if (playlist != null) {
                AudioItem playItem = playlist.getItem(position);
                if (playItem != null) {
                    pendingAudioItem = playItem;
                    showDialog(DIALOG_GETTING_TRACK_INFO);
                }
            }
            break;
        case CONTEXT_MENU_RINGTONE:
            if (ringtoneAllowed) {
                if (canWriteSettings()) {
                    requestStoragePermissionAndSet(REQUEST_RINGTONE, position);
                } else {
                    requestWriteSettingsAndSet(REQUEST_RINGTONE, position);
                }
            }
            break;
        case CONTEXT_MENU_NOTIFICATION_SOUND:
            if (notificationAllowed) {
                if (canWriteSettings()) {
                    requestStoragePermissionAndSet(REQUEST_NOTIFICATION_SOUND, position);
                } else {
                    requestWriteSettingsAndSet(REQUEST_NOTIFICATION_SOUND, position);
                }
            }
            break;
        case CONTEXT_MENU_ALARM_SOUND:
            if (alarmAllowed) {
                if (canWriteSettings()) {
                    requestStoragePermissionAndSet(REQUEST_ALARM_SOUND, position);
                } else {
                    requestWriteSettingsAndSet(REQUEST_ALARM_SOUND, position);
                }
            }
            break;
        case CONTEXT_MENU_SHARE:
            // With no playlist or item, only a toast appears and no share sheet opens, because the
            // intent stays null.
            if (shareEnabled) {
                intent = null;
                if (playlist != null) {
                    final AudioItem shareItem = playlist.getItem(position);
                    if (shareItem != null) {
                        String shareText = buildNowPlayingText(shareItem);
                        // Shares the activity title instead when the item produced no text.
                        if (shareText.length() == 0) {
                            shareText = getString(R.string.listening_to, AppHelper.getActivityTitle(this, activityIndex));
                        }
                        intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, shareText);
                    } else {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                if (intent != null) {
                    startActivity(intent);
                }
            }
            break;
        case CONTEXT_MENU_DOWNLOAD_AND_PLAY:
            if (playlist != null) {
                AudioItem dlItem = playlist.getItem(position);
                // The PendingIntent plays this row once the download completes. Its fresh request
                // code keeps it from being merged with an earlier pending play. A bound cache
                // service queues the download directly, and otherwise the cache service is started
                // with the same uri, autoplay flag and PendingIntent as extras.
                if (dlItem != null && dlItem.isDownloadable() && !dlItem.trackType.isLiveStream()) {
                    int autoplayRequestCode = RequestCodes.next();
                    PendingIntent autoplayIntent = Podcast_1607888235_c2be55d745.createPlayPendingIntent(
                            this, playlist, position, dlItem.title, autoplayRequestCode);
                    if (autoplayIntent != null) {
                        if (audioCacheService != null) {
                            audioCacheService.queueDownloadWithOptions(dlItem.uri, false, true, autoplayIntent);
                        } else {
                            intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", dlItem.uri);
                            intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", true);
                            intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY_INTENT", autoplayIntent);
                            startService(intent);
                        }
                        getEventName();
                        getActivityTitleForAnalytics();
                    } else {
                        Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                    }
                }
            }
            break;
        case CONTEXT_MENU_DOWNLOAD:
            if (playlist != null) {
                // Same checks as download-and-play, but the AUTOPLAY extra is false and no play
                // intent is attached.
                AudioItem dlItem = playlist.getItem(position);
                if (dlItem != null && dlItem.isDownloadable() && !dlItem.trackType.isLiveStream()) {
                    if (audioCacheService == null) {
                        intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null,
                                getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", dlItem.uri);
                        intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);
                        startService(intent);
                    } else {
                        audioCacheService.queueDownload(dlItem.uri, false);
                    }
                }
            }
            break;
        case CONTEXT_MENU_CANCEL_DOWNLOAD:
            // Cancelling needs a bound cache service. Without one the choice does nothing.
            if (playlist != null && audioCacheService != null) {
                AudioItem cancelItem = playlist.getItem(position);
                if (cancelItem != null) {
                    audioCacheService.cancelDownload(cancelItem.uri);
                }
            }
            break;
        case CONTEXT_MENU_STREAM:
        case CONTEXT_MENU_PLAY:
            playTrack(position);
            getEventName();
            getActivityTitleForAnalytics();
            break;
        case CONTEXT_MENU_PAUSE:
            // Pause and stop act only when this row is the service's current track in this
            // playlist, so a stale menu cannot pause some other track. The service is marked
            // active and given player type 2 before the command is sent.
            if (audioService != null && playlist != null
                    && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrent(position)) {
                audioService.playerType = 2;
                audioService.setActive(true);
                Intent pauseIntent = new Intent(audioService.getPauseAction(),
                        null, this, audioService.getClass());
                startService(pauseIntent);
            }
            break;
        case CONTEXT_MENU_STOP:
            if (audioService != null && playlist != null
                    && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrent(position)) {
                audioService.playerType = 2;
                audioService.setActive(true);
                Intent stopIntent = new Intent(audioService.getStopAction(),
                        null, this, audioService.getClass());
                startService(stopIntent);
            }
            break;
        case CONTEXT_MENU_REWIND:
            // For the service's current track the player seeks to 0 and the saved progress is
            // reset. For other rows only the saved progress is reset, which needs the cache
            // service. The rows redraw so the progress display updates.
            if (audioService != null && playlist != null) {
                boolean rewound = false;
                boolean servicePlaylistMatchesThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (servicePlaylistMatchesThisPlaylist && playlist.isCurrent(position)) {
                    audioService.playerType = 2;
                    audioService.setActive(true);
                    audioService.seekTo(0);
                    if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(position), 0);
                    }
                    rewound = true;
                } else if (audioCacheService != null) {
                    audioCacheService.setProgress(playlist.getUri(position), 0);
                    rewound = true;
                }
                if (rewound) {
                    RecyclerView.Adapter adapter = trackList.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            break;
        case CONTEXT_MENU_DELETE_FROM_CACHE:
            if (playlist != null) {
                AudioItem delItem = playlist.getItem(position);
                if (delItem != null) {
                    if (audioCacheService == null) {
                        intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DELETE", null,
                                getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", delItem.uri);
                        startService(intent);
                    } else {
                        audioCacheService.deleteCache(delItem.uri);
                    }
                }
            }
            break;
        // Unknown groups fall through to the superclass. Handled groups return true even when a
        // guard stopped the action.
        default:
            return super.onContextItemSelected(item);
        }
        return true;
    }

    // The playlist's current index moves first, so the adapter and the service agree on the row.
    // Nothing plays without an adapter item or a bound service. The play request carries the index
    // and, when the cache has saved progress of 0 or more, a SEEK_TO position so playback resumes
    // there.
    private void playTrack(final int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        EpisodeAdapter adapter = (EpisodeAdapter) trackList.getAdapter();
        AudioItem item;
        if (adapter != null) {
            item = (AudioItem) adapter.getItem(position);
        } else {
            item = null;
        }
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                audioService.setActive(true);
                Intent intent = new Intent(audioService.getPlayAction(), null, this,
                        audioService.getClass());
                intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", position);
                if (audioCacheService != null) {
                    final int progress = audioCacheService.getProgress(item.uri);
                    if (progress >= 0) {
                        intent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", progress);
                    }
                }
                startService(intent);
                // Dropping the cached title view makes the next status update look the view up
                // again.
                trackTitleView = null;
                // Binding here covers a play started before onStart's bind finished or after a
                // disconnect. serviceBinding is set first so onStart does not bind again.
                if (!serviceBound) {
                    serviceBinding = true;
                    bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                }
            }
        }
    }

    // Once connected, a service holding a non-empty playlist with this identity has its playlist
    // object adopted, so the screen and the service share one current index and state. A non-empty
    // playlist of another identity is left alone. A missing or empty one is replaced with this
    // screen's playlist. Cache sync, pending autoplay and a menu refresh follow.
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // The binder is expected to be a ServiceBinder whose reference yields the
            // AudioService. The null check below covers a reference that is already empty.
            audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
            serviceBound = true;
            if (playlist != null && audioService != null) {
                Playlist tempPlaylist = audioService.getPlaylist();
                if (tempPlaylist != null && tempPlaylist.size() != 0) {
                    if (playlist.isSamePlaylist(tempPlaylist)) {
                        playlist = tempPlaylist;
                        audioService.playerType = 2;
                        audioService.setActive(true);
                        EpisodeAdapter adapter = (EpisodeAdapter) trackList.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(tempPlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setActive(true);
                }
                // The cache state is reconciled again because the service may be playing an item
                // whose cache entry has a stale state.
                cacheSyncTask = new CacheSyncTask();
                if (cacheSyncTask != null) {
                    cacheSyncTask.execute();
                }
                // A pending autoplay track starts here with the stopped or paused check that
                // refreshTrackList applies. Whichever of the two runs first with both playlist and
                // service present clears the flags.
                if (autoPlayTrack >= 0) {
                    if (audioService.isStopped() || (audioService.isPaused() && !playlist.isSamePlaylist(audioService.getPlaylist()))) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
            // The options menu is rebuilt so "go to current track" reflects the newly bound
            // service.
            supportInvalidateOptionsMenu();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the bound flag clears. The audioService field keeps its reference until
            // onDestroy sets it to null.
            serviceBound = false;
        }
    };

    // cacheStarted is set when start and bind are requested in onStart, and cacheBound once the
    // connection arrives. onStop clears both and the service reference.
    private AudioCacheService audioCacheService;
    private boolean cacheBound;
    private boolean cacheStarted;
    private CacheSnapshot cacheListener;

    // On connect, the service works with the shared "audio_cache.dat" and preloads this podcast's
    // own cache file, the two names AudioCacheServiceReceiver waits for. The adapter receives the
    // service as its cache snapshot and a sync runs. On disconnect the adapter's snapshot is
    // removed so rows stop reading a dead service.
    private ServiceConnection audioCacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
            cacheBound = true;

            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.preload("Podcast_1607888235_c2be55d745_cache.dat");

            // The playback service is marked active only when it plays this playlist.
            if (audioService != null) {
                if (playlist != null) {
                    Playlist tempPlaylist = audioService.getPlaylist();
                    if (playlist.isSamePlaylist(tempPlaylist)) {
                        audioService.setActive(true);
                    }
                }
            }

            EpisodeAdapter adapter = (EpisodeAdapter) trackList.getAdapter();
            if (adapter != null) {
                adapter.setCacheSnapshot(audioCacheService);
            }

            cacheSyncTask = new CacheSyncTask();
            if (cacheSyncTask != null) {
                cacheSyncTask.execute();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            cacheListener = null;

            EpisodeAdapter adapter = (EpisodeAdapter) trackList.getAdapter();
            if (adapter != null) {
                adapter.setCacheSnapshot(null);
            }
        }
    };

    // Each tick applies the current flag and then flips it, so the label alternates between
    // visible and invisible. Ticks change nothing until the label has been found.
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (timeCurrentView != null) {
                timeCurrentView.setVisibility(timeBlinkVisible ? View.VISIBLE : View.INVISIBLE);
                timeBlinkVisible = !timeBlinkVisible;
            }
        }
    }
    );

    @Override
    protected void onToolbarSwatchReady(int darkMutedSwatch, int toolbarDarkenAmount) {
        // -1 means no swatch was found, so the previous color is kept.
        if (darkMutedSwatch != -1) {
            toolbarSwatch = darkMutedSwatch;
        }
    }

    // Dialog ids for the managed dialogs built in onCreateDialog and filled in onPrepareDialog.
    protected final static int DIALOG_TRACK_INFO = 2;
    protected final static int DIALOG_GETTING_TRACK_INFO = 3;

    // Context menu group ids name the action, while the item id carries the row.
    // onCreateContextMenu and onContextItemSelected must use the same values.
    private static final int CONTEXT_MENU_RINGTONE = 1;
    private static final int CONTEXT_MENU_NOTIFICATION_SOUND = 2;
    private static final int CONTEXT_MENU_ALARM_SOUND = 3;
    private static final int CONTEXT_MENU_SHARE = 4;
    private static final int CONTEXT_MENU_TRACK_INFO = 6;
    private static final int CONTEXT_MENU_DOWNLOAD_AND_PLAY = 11;
    private static final int CONTEXT_MENU_DOWNLOAD = 12;
    private static final int CONTEXT_MENU_CANCEL_DOWNLOAD = 13;
    private static final int CONTEXT_MENU_STREAM = 14;
    private static final int CONTEXT_MENU_PLAY = 15;
    private static final int CONTEXT_MENU_PAUSE = 16;
    private static final int CONTEXT_MENU_STOP = 17;
    private static final int CONTEXT_MENU_REWIND = 18;
    private static final int CONTEXT_MENU_DELETE_FROM_CACHE = 19;

    // Runs off the main thread, bringing the cache entry of each playlist item into line with the
    // files on disk and, when the playback service is bound, with what it is playing. It returns
    // true when any entry changed, and onPostExecute then redraws the list unless the task was
    // cancelled.
    class CacheSyncTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] args) {
            // The service and playlist references are read once, because onStop may clear, and a
            // load may replace, the fields while this runs.
            final AudioCacheService audioCacheService = Podcast_1607888235_c2be55d745.this.audioCacheService;
            final Playlist playlist = Podcast_1607888235_c2be55d745.this.playlist;
            boolean result = false;
            if (playlist != null && audioCacheService != null) {
                // File existence is checked only when external storage is available. Otherwise
                // every file counts as missing, so pinned entries are unpinned and downloaded ones
                // reset. The same availability also decides whether queued downloads are
                // resubmitted.
                boolean checkExisting = StorageUtils.isExternalStorageAvailable();
                boolean restartDeferred = StorageUtils.isExternalStorageAvailable();
                if (audioService != null) {
                    final Playlist tempPlaylist = audioService.getPlaylist();
                    boolean servicePlaylistMatchesThisPlaylist = playlist.isSamePlaylist(tempPlaylist);
                    // With the service on another playlist, the comparison uses AudioItem.empty()
                    // instead of the service's item.
                    AudioItem playingItem = servicePlaylistMatchesThisPlaylist ? audioService.getCurrentItem() : AudioItem.empty();
                    int count = playlist.size();
                    // The loop checks isCancelled on every item, so onStop's cancel ends the pass
                    // early.
                    for (int index = 0; index < count && !isCancelled(); ++index) {
                        AudioItem item = playlist.getItem(index);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isPlayingItem = item.isSameAs(playingItem);
                            if (audioCacheService.containsItem(uri)) {
                                CacheItem cacheItem = audioCacheService.getCacheItem(uri);
                                // A pinned entry whose file has gone is unpinned. An unpinned
                                // DOWNLOADED entry is pinned when its file exists and reset to
                                // NONE when it does not. For example, DOWNLOADED with file "a.mp3"
                                // present becomes pinned and marks a change.
                                if (cacheItem.pinned) {
                                    boolean exists = false;
                                    if (checkExisting) {
                                        exists = audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(audioCacheService.getFilePath(cacheItem.fileName)).exists();
                                    }
                                    if (!exists) {
                                        audioCacheService.setPinned(uri, false);
                                        result = true;
                                    }
                                } else {
                                    if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                        boolean exists = false;
                                        if (checkExisting) {
                                            exists = audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(audioCacheService.getFilePath(cacheItem.fileName)).exists();
                                        }
                                        if (exists) {
                                            audioCacheService.setPinned(uri, true);
                                        } else {
                                            audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                        }
                                        result = true;
                                    }
                                }
                                CacheItem.CacheState state = cacheItem.state;
                                // Queued entries are queued again while storage is available, but
                                // only for downloadable, non-live items. Any other entry left
                                // PLAYING or STREAMING that is not the service's current track is
                                // set to STOPPED.
                                if (restartDeferred && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.trackType.isLiveStream()) {
                                        audioCacheService.queueDownload(item.uri, false);
                                    }
                                } else {
                                    if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) {
                                        if (!servicePlaylistMatchesThisPlaylist || !isPlayingItem) {
                                            audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                            result = true;
                                        }
                                    }
                                }
                            }
                            // The current track's entry mirrors the service: STREAMING or PLAYING
                            // while playing, PAUSED while paused. Any other service state leaves
                            // the entry as it is and does not count as a change.
                            if (servicePlaylistMatchesThisPlaylist && isPlayingItem) {
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        audioCacheService.setState(uri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        audioCacheService.setState(uri, CacheItem.CacheState.PLAYING);
                                    }
                                } else if (audioService.isPaused()) {
                                    audioCacheService.setState(uri, CacheItem.CacheState.PAUSED);
                                } else {
                                    continue;
                                }
                                result = true;
                            }
                        }
                    }
                } else {
                    // Without a playback service, only the file checks run. Pinned entries with
                    // their file present and unpinned entries that are not DOWNLOADED are skipped
                    // without counting as a change.
                    int count = playlist.size();
                    for (int index = 0; index < count && !isCancelled(); ++index) {
                        AudioItem item = playlist.getItem(index);
                        if (item != null) {
                            String uri = item.uri;
                            if (audioCacheService.containsItem(uri)) {
                                CacheItem cacheItem = audioCacheService.getCacheItem(uri);
                                if (cacheItem.pinned) {
                                    boolean exists = false;
                                    if (checkExisting) {
                                        exists = audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(audioCacheService.getFilePath(cacheItem.fileName)).exists();
                                    }
                                    if (exists) {
                                        continue;
                                    }
                                    audioCacheService.setPinned(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    boolean exists = false;
                                    if (checkExisting) {
                                        exists = audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(audioCacheService.getFilePath(cacheItem.fileName)).exists();
                                    }
                                    if (exists) {
                                        audioCacheService.setPinned(uri, true);
                                    } else {
                                        audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                result = true;
                            }
                        }
                    }
                }
            } else if (playlist != null) {
                AudioCacheService service = audioCacheService;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            // doInBackground always returns a boolean, so the unboxing cannot meet null.
            boolean anyItemsChanged = (Boolean)result;
            if (!isCancelled() && anyItemsChanged && trackList != null) {
                RecyclerView.Adapter adapter = trackList.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected void onCancelled() {

        }
    }

    // Registered in onStart for the RINGTONE_SET and ERROR broadcasts of SetRingtoneService.
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.mivorio.dev22397.app142262.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.mivorio.dev22397.app142262.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    // STATUS_CHANGE redraws the rows. DELETED shows a toast only when the uri belongs to this
    // playlist. LOADED for either cache file reruns the sync and redraws. ERROR shows the
    // service's message when it is non-empty.
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView.Adapter adapter = trackList.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                    "com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                final String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && playlist != null) {
                    playlist.indexOfUri(fromUri);
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED".equals(action)) {
                final String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && playlist != null) {
                    if (playlist.indexOfUri(fromUri) != -1) {
                        Toast.makeText(Podcast_1607888235_c2be55d745.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                    }
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED".equals(action)) {
                final String filename = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILENAME");
                if (filename != null) {
                    // These are the two file names set up in the cache connection and in onStart,
                    // so loads of other screens' cache files are ignored.
                    if (filename.equals("audio_cache.dat") ||
                            filename.equals("Podcast_1607888235_c2be55d745_cache.dat")) {
                        cacheSyncTask = new CacheSyncTask();
                        if (cacheSyncTask != null) {
                            cacheSyncTask.execute();
                        }
                        RecyclerView.Adapter adapter = trackList.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED".equals(action)) {
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR".equals(action)) {
                final String msg = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
                if (msg != null && msg.length() > 0) {
                    Toast.makeText(Podcast_1607888235_c2be55d745.this, msg, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    // Every broadcast is ignored unless the service is playing this playlist. STATE_CHANGED
    // redraws the rows, POSITION_CHANGED moves the seek bar and the time label, and ERROR goes
    // through setStatusText so the message is also kept for the saved state.
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (!isPlayingThisPlaylist()) {
                return;
            }
            if ("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev22397.app142262.extra.STATE");
                intent.getIntExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 0);
                RecyclerView.Adapter adapter = trackList.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED".equals(action)) {
                // The seek bar is null after onStop and until something sets it, and then position
                // updates are dropped.
                if (seekBar != null) {
                    final int position = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    if (timeCurrentView == null) {
                        timeCurrentView = (TextView) findViewById(R.id.time_current);
                    }
                    if (timeCurrentView != null) {
                        timeCurrentView.setText(TimeFormatter.format(position));
                    }
                }
            } else if ("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev22397.app142262.broadcast.ERROR".equals(action)) {
                final String msg = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
                if (msg != null) {
                    setStatusText(msg);
                }
            }
        }
    }

    @Override
    protected void onUserLeaveHint() {
    }

    // After the list is set up, the saved track info, status text and refresh flags are restored,
    // and the autoplay extra is read. If the manager is idle, an expandable list is loaded from
    // FILENAME and any other list is built from the four resource arrays and shown at once. If the
    // manager is busy, its result arrives through PlaylistManagerReceiver once onStart registers
    // it.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Podcast_1607888235_c2be55d745_activity_title);

        trackList = (RecyclerView) findViewById(R.id.recycler);
        // setHasFixedSize tells the RecyclerView that item changes do not alter its own size, so
        // it skips a full relayout on adapter updates.
        trackList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        trackList.setLayoutManager(layoutManager);

        if (activityIndex == -1 ) {
            activityIndex = AppHelper.getActivityIndex(this);
        }

        // True when the info dialog was showing or a fetch was in progress before recreation. A
        // load started in that case gets a max age of 0.
        boolean restoredShowingTrackInfoState = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            restoredShowingTrackInfoState = showingTrackInfo;
            lastHtml = savedInstanceState.getString("LastBad7Html");
            pendingAudioItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingAudioItem != null) {
                restoredShowingTrackInfoState = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setStatusText(statusText);
            }
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        if (intent != null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        autoPlayPending = false;
        if (!Podcast_1607888235_c2be55d745_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Podcast_1607888235_c2be55d745_track_types,
                    R.array.Podcast_1607888235_c2be55d745_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // A max age of 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, which fits in an int
                // before widening to long.
                long maxAge = 24 * 60 * 60 * 1000;
                if (showingTrackInfo || restoredShowingTrackInfoState) {
                    maxAge = 0;
                }
                startPlaylistLoad(maxAge);
            } else {
                final Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(Podcast_1607888235_c2be55d745.this);
                builder.id = "Podcast_1607888235_c2be55d745/podcast_playlist_25";
                final Playlist.PlaylistBuilder trackBuilder = builder.withResources(this,
                    R.array.Podcast_1607888235_c2be55d745_track_files,
                    R.array.Podcast_1607888235_c2be55d745_track_titles,
                    R.array.Podcast_1607888235_c2be55d745_track_descriptions,
                    R.array.Podcast_1607888235_c2be55d745_track_types);
                trackBuilder.source = Playlist.PlaylistSource.MANUAL;
                trackBuilder.shuffleMode = getShuffleMode();
                trackBuilder.repeatMode = Playlist.RepeatMode.OFF;
                trackBuilder.itemClassName = "com.mivorio.dev22397.app142262.Podcast_1607888235_c2be55d745_Episode";
                playlist = trackBuilder.build();
                refreshTrackList();
            }
        } else {
            // On a fresh start the expandable flag is computed here. After recreation it was
            // already restored from the bundle.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Podcast_1607888235_c2be55d745_track_types,
                        R.array.Podcast_1607888235_c2be55d745_track_files);
                needRefreshAction = playlistExpandable;
            }
            // Only an expansion shows refresh progress. A plain load in progress does not.
            if (Podcast_1607888235_c2be55d745_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // The volume keys adjust the music stream on this screen even when nothing is playing.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        findViewById(R.id.contentAdLayout);
        AdManager.loadAd();

        final WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        // getDefaultDisplay can return null, so the rotation stays -1 in that case.
        Display d = windowManager.getDefaultDisplay();
        if (d != null) {
            displayRotation = d.getRotation();
        }
    }

    // The progress dialog's cancel stops the pending fetch and removes the dialog, so the next
    // showDialog builds a fresh one. The info dialog inflates its layout into trackInfoView, which
    // onPrepareDialog and onSaveInstanceState read, and OK or cancel clears showingTrackInfo so it
    // is not restored later.
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_GETTING_TRACK_INFO: {
                ProgressDialog pd = new ProgressDialog(this);
                dialog = pd;
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        // Cancelling does nothing when no task is pending, for example after
                        // fetchTrackInfo has already cleared it.
                        if (pendingInfoTask != null) {
                            pendingInfoTask.cancel(true);
                            pendingInfoTask = null;
                            pendingAudioItem = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });
                break;
            }
            case DIALOG_TRACK_INFO: {
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                                .setTitle(R.string.track_info_dialog_title)
                                .setView(trackInfoView)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int button) {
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
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    // For the info dialog, each section (artist, album, year, stream status, description) is shown
    // with its heading and rule when its text is non-empty, and hidden with GONE otherwise. A
    // missing title shows track_has_no_title. For the progress dialog, the fetch for
    // pendingAudioItem starts here.
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_TRACK_INFO: {
                if (showingTrackInfo && trackInfoView != null) {
                    TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleTextView != null) {
                        final String titleText;
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            titleText = trackInfoTitle;
                        } else {
                            titleText = getString(R.string.track_has_no_title);
                        }
                        titleTextView.setText(titleText);
                    }

                    final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    final View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    final TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artistTextView != null) {
                            artistTextView.setText(trackInfoArtist);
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

                    final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    final View albumLine = trackInfoView.findViewById(R.id.album_line);
                    final TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (albumTextView != null) {
                            albumTextView.setText(trackInfoAlbum);
                            albumTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (albumTextView != null) {
                            albumTextView.setVisibility(View.GONE);
                        }
                    }

                    final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    final View yearLine = trackInfoView.findViewById(R.id.year_line);
                    final TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (yearTextView != null) {
                            yearTextView.setText(trackInfoYear);
                            yearTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (yearTextView != null) {
                            yearTextView.setVisibility(View.GONE);
                        }
                    }

                    final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    final TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastTextView != null) {
                            shoutcastTextView.setText(trackInfoShoutcast);
                            shoutcastTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (shoutcastTextView != null) {
                            shoutcastTextView.setVisibility(View.GONE);
                        }
                    }

                    final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    final TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (descriptionTextView != null) {
                            descriptionTextView.setText(trackInfoDescription);
                            descriptionTextView.setVisibility(View.VISIBLE);
                            final ScrollView scrollView =
                                    (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The scroll is posted so it runs after the description text is
                                // laid out. Scrolling before layout would have no content to
                                // scroll.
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
                        if (descriptionTextView != null) {
                            descriptionTextView.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }
            case DIALOG_GETTING_TRACK_INFO: {
                // Live streams fetch stream metadata when their uri differs from lastHtml, and
                // otherwise show the item with empty stream info. Asset items read their file
                // descriptor, and other items fetch by url. Each task is kept in pendingInfoTask
                // so cancel and onDestroy can stop it.
                final AudioItem item = pendingAudioItem;
                if (item != null) {
                    if (item.trackType.isLiveStream()) {
                        // Only fetch stream metadata when the URL differs from the last one
                        if (isDifferentFromLastHtml(item.uri)) {
                            pendingAudioItem = item;
                            MetadataTask metadataTask = new MetadataTask(new Podcast_1607888235_c2be55d745_StreamInfoListener(this, item));
                            pendingInfoTask = metadataTask;
                            metadataTask.execute(new String[]{item.uri});
                        } else {
                            fetchTrackInfo(item, StreamInfo.empty());
                        }
                    } else {
                        pendingAudioItem = item;
                        TrackInfoCallback callback = new Podcast_1607888235_c2be55d745_TrackInfoCallback(this, item);
                        if (item.isAsset()) {
                            AssetInfoTask assetInfoTask = new AssetInfoTask(callback);
                            pendingInfoTask = assetInfoTask;
                            try {
                                String fname = item.uri;
                                String folder = playlist != null ? playlist.folder : null;
                                // The asset path gets the playlist folder as a prefix. For
                                // example, folder "audio" and uri "ep1.mp3" give "audio/ep1.mp3".
                                // A null or empty folder, or no playlist yet after recreation,
                                // leaves the uri as it is.
                                if (folder != null && !"".equals(folder)) {
                                    fname = folder + "/" + fname;
                                }
                                AssetFileDescriptor fd = getAssets().openFd(fname);
                                assetInfoTask.execute(new AssetFileDescriptor[]{fd});
                            } catch (IOException e) {
                                e.printStackTrace();
                                pendingInfoTask = null;
                                pendingAudioItem = null;
                                if (handler != null) {
                                    handler.post(new Podcast_1607888235_c2be55d745_ShowItemInfoRunnable(this, item));
                                }
                            }
                        } else {
                            UrlInfoTask urlInfoTask = new UrlInfoTask(callback);
                            pendingInfoTask = urlInfoTask;
                            urlInfoTask.execute(new String[]{item.uri});
                        }
                    }
                } else {
                    // No item means nothing to fetch, so only the failure toast is posted.
                    if (handler != null) {
                        handler.post(new Podcast_1607888235_c2be55d745_TrackInfoFailedToast(this));
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    // The fetch in progress, or null. The progress dialog's cancel and onDestroy cancel it.
    TrackInfoTask pendingInfoTask;

    // The pending fields clear at once. The UI work is posted to the handler so callers on any
    // thread are handled the same way. The posted code removes the progress dialog, fills the info
    // fields and shows the info dialog.
    void fetchTrackInfo(final AudioItem item, final StreamInfo streamInfo) {
        pendingInfoTask = null;
        pendingAudioItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                    String shoutcastStatus = "";

                    // Stream info counts as absent when null or when it is the StreamInfo.empty()
                    // object itself, compared by reference.
                    if (streamInfo == null || streamInfo == StreamInfo.empty()) {
                        trackInfoTitle = item.title;
                    } else {
                        final String lineSeparator = System.getProperty("line.separator");
                        String title = streamInfo.getSongTitle();
                        // A song title is placed after the item title with a blank line between
                        // them, for example "Radio" then "Song A" with two line separators.
                        if (title.length() > 0) {
                            trackInfoTitle = item.title + lineSeparator + lineSeparator + title;
                        } else {
                            trackInfoTitle = item.title;
                        }
                        int currentListeners = streamInfo.currentListeners;
                        boolean online = streamInfo.online != 0;
                        int uniqueListeners = streamInfo.uniqueListeners;
                        int peakListeners = streamInfo.peakListeners;
                        int maxListeners = streamInfo.maxListeners;
                        int bitrate = streamInfo.bitrate;
                        // The stream status becomes five lines: online or offline, current and
                        // unique listeners, peak, maximum and bitrate.
                        shoutcastStatus = getString(online ?
                                R.string.metadata_status_online : R.string.metadata_status_offline)
                                + lineSeparator +
                                getString(R.string.metadata_current_listeners,
                                        currentListeners, uniqueListeners)
                                + lineSeparator +
                                getString(R.string.metadata_peak_listeners, peakListeners)
                                + lineSeparator +
                                getString(R.string.metadata_max_listeners, maxListeners)
                                + lineSeparator +
                                getString(R.string.metadata_bitrate, bitrate);
                    }
                    trackInfoShoutcast = shoutcastStatus;
                    // Artist, album and year are blanked so their sections are hidden, and the
                    // scroll offset resets to the top.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isDifferentFromLastHtml(item.uri);
                }
            });
        }
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        findViewById(R.id.contentAdLayout);
        AdManager.loadAd();
    }

    // "Go to current track" is visible only when the service plays this playlist and the playlist
    // has a current index. The menu is invalidated after a connection or load so this is checked
    // again.
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem gotoCurrentTrackMenuItem = menu.findItem(R.id.goto_current_track);
        if (gotoCurrentTrackMenuItem != null) {
            boolean enableGotoCurrentTrackMenuItem = false;
            if (playlist != null && audioService != null) {
                boolean servicePlaylistMatchesThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int trackIndex = playlist.getCurrentIndex();
                if (servicePlaylistMatchesThisPlaylist && trackIndex != -1) {
                    enableGotoCurrentTrackMenuItem = true;
                }
            }
            gotoCurrentTrackMenuItem.setVisible(enableGotoCurrentTrackMenuItem);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        // When shown, share is pinned to the toolbar with its icon. Otherwise it is removed from
        // the menu.
        if (shareMenuVisible) {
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
        // Keeping the refresh item also stores it for showRefreshProgress and replays progress
        // that was requested before the menu existed. Removing it clears the stored item, so
        // progress calls fall back to the pending flag.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        Intent intent;
        switch (item.getItemId()) {
        // Repeat and shuffle choices count as handled only with a playlist. They pass a null
        // prompt, so no toast appears.
        case R.id.repeat_mode_off:
            if (playlist != null) {
                handled = true;
                setRepeatMode(Playlist.RepeatMode.OFF, null);
            }
            break;
        case R.id.repeat_mode_single:
            if (playlist != null) {
                handled = true;
                setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
            }
            break;
        case R.id.repeat_mode_all:
            if (playlist != null) {
                handled = true;
                setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
            }
            break;
        case R.id.shuffle_mode_on: {
            Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
            if (playlist != null) {
                handled = true;
                applyShuffleMode(shuffleMode, null);
            }
            break;
        }
        case R.id.shuffle_mode_off: {
            Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            if (playlist != null) {
                handled = true;
                applyShuffleMode(shuffleMode, null);
            }
            break;
        }
        case R.id.stop:
            if (audioService != null) {
                intent = new Intent(audioService.getStopAction(), null,
                        this, audioService.getClass());
                startService(intent);
            }
            handled = true;
            break;
        case R.id.share: {
            String shareText = "";
            // When the service has a track, the share text describes what the service plays, which
            // may belong to another playlist. The no_track text is excluded, and the current uri
            // is appended.
            if (audioService != null && audioService.hasTrack()) {
                String itemTitle = audioService.getNowPlayingText();
                if (itemTitle != null && itemTitle.length() > 0 &&
                        !itemTitle.equals(getString(R.string.no_track))) {
                    shareText = getString(R.string.listening_to, itemTitle);
                }
                AudioItem currentItem = audioService.getCurrentItem();
                if (currentItem != null) {
                    if (shareText.length() > 0) {
                        shareText += " ";
                    }
                    shareText += currentItem.uri;
                }
            } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                shareText = buildNowPlayingText(playlist.getCurrentItem());
            }

            if (shareText.length() == 0) {
                shareText = getString(R.string.listening_to, AppHelper.getActivityTitle(this, activityIndex));
            }

            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, shareText);
            startActivity(intent);

            handled = true;
            break;
        }
        case R.id.refresh:
            // The scroll position is saved before expanding because the reload scrolls back to it
            // in refreshTrackList.
            saveListPosition();
            expandPlaylist();
            handled = true;
            getEventName();
            getActivityTitleForAnalytics();
            break;
        case R.id.preferences:
            intent = new Intent(Podcast_1607888235_c2be55d745.this, PodcastPreferences.class);
            startActivity(intent);
            handled = true;
            break;
        case R.id.goto_current_track:
            if (playlist != null && audioService != null) {
                boolean servicePlaylistMatchesThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentTrackIndex = playlist.getCurrentIndex();
                if (servicePlaylistMatchesThisPlaylist && currentTrackIndex != -1) {
                    // The episode screen gets the current index as an extra and the playlist
                    // through the manager's static slot. CLEAR_TOP reuses an existing episode
                    // screen instead of stacking another.
                    intent = new Intent(Podcast_1607888235_c2be55d745.this, Podcast_1607888235_c2be55d745_Episode.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("TRACK_INDEX", currentTrackIndex);
                    Podcast_1607888235_c2be55d745_PlaylistManager.setLoadedPlaylist(playlist);
                    startActivity(intent);
                } else {
                    Toast.makeText(Podcast_1607888235_c2be55d745.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(Podcast_1607888235_c2be55d745.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            }
            handled = true;
            break;
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    // Negative positions, such as a row with no adapter position, are ignored. The playlist goes
    // through the manager's static slot, which must be set before the launch.
    @Override
    public final void onItemClick(int position) {
        if (position >= 0) {
            final Intent intent = new Intent(this, Podcast_1607888235_c2be55d745_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", position);
            Podcast_1607888235_c2be55d745_PlaylistManager.setLoadedPlaylist(playlist);
            AdManager.launch(this, new ActivityLaunch(this, intent));
        }
    }

    // The manager answers with PLAYLIST_LOADED, or with PLAYLIST_NOT_LOADED, which makes the
    // receiver expand from resources instead.
    private void startPlaylistLoad(long maxAgeMillisecs) {
        Intent intent = new Intent(
                "com.mivorio.dev22397.app142262.Podcast_1607888235_c2be55d745.PlaylistManager.action.LOAD",
                null,
                this, Podcast_1607888235_c2be55d745_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", FILENAME);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        startService(intent);
    }

    // The playback service is only bound here, with a START intent, while the cache service is
    // both started and bound with BIND_IMPORTANT. A cache service that is still bound is just
    // pointed at its files again. Each of the four receivers is registered only when its field is
    // null, and onStop nulls them, so each start registers a fresh set.
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        Intent intent;
        // Either flag means a binding exists or is on its way, so a second bind from this call is
        // skipped.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            intent = new Intent("com.mivorio.dev22397.app142262.audio.action.START", null,
                    this, AudioService.class);
            intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);

            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Start and bind the audio cache service
        if (!cacheBound && !cacheStarted) {
            cacheStarted = true;
            intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.START", null,
                    getApplicationContext(), AudioCacheService.class);
            startService(intent);
            bindService(intent, audioCacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (cacheBound) {
            if (audioCacheService != null) {
                audioCacheService.setCurrentFile("audio_cache.dat");
                audioCacheService.preload("Podcast_1607888235_c2be55d745_cache.dat");
            }
        }

        IntentFilter filter;
        if (audioCacheReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new Podcast_1607888235_c2be55d745.AudioCacheServiceReceiver();
            if (audioCacheReceiver != null) {
                localBroadcastManager.registerReceiver(audioCacheReceiver, filter);
            }
        }

        if (audioServiceReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142262.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Podcast_1607888235_c2be55d745.AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev22397.app142262.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev22397.app142262.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev22397.app142262.Podcast_1607888235_c2be55d745.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev22397.app142262.Podcast_1607888235_c2be55d745.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev22397.app142262.Podcast_1607888235_c2be55d745.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev22397.app142262.Podcast_1607888235_c2be55d745.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev22397.app142262.Podcast_1607888235_c2be55d745.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                localBroadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        retainInstance = false;
    }

    // The expandable playlist is saved unless the manager is saving or expanding. Then the sync
    // task is cancelled, both services are unbound and the receivers are unregistered.
    @Override
    public void onStop() {
        super.onStop();

        // The playlist is not saved while it is being expanded or saved.
        if (playlistExpandable &&
                !Podcast_1607888235_c2be55d745_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // A binding still in progress is also unbound, so a connection cannot arrive after the
        // screen has stopped.
        if (serviceBound || serviceBinding) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        EpisodeAdapter adapter = (EpisodeAdapter) trackList.getAdapter();
        if (adapter != null) {
            adapter.setCacheSnapshot(null);
        }

        // The save request gets the cache service reference before it is cleared below. Swapping
        // the two steps would pass null.
        AudioCacheService.requestSave(this, audioCacheService);
        if (cacheBound || cacheStarted) {
            unbindService(audioCacheConnection);
            cacheBound = false;
            cacheStarted = false;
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

        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // With seekBar null, progressUpdater stops rescheduling itself and position broadcasts are
        // ignored.
        trackTitleView = null;
        seekBar = null;

        // Progress is collapsed, and the pending flag cleared, so a stopped screen does not come
        // back showing stale progress.
        hideRefreshProgress();
    }

    // Marks a configuration-change restart. onPause clears the mark again.
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onDestroy() {
        // The fetch is cancelled before the activity goes, so its callback does not post dialogs
        // for a destroyed screen.
        if (pendingInfoTask != null) {
            pendingInfoTask.cancel(true);
            pendingInfoTask = null;
        }
        pendingAudioItem = null;
        audioService = null;
        super.onDestroy();
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // For an expandable playlist, the manager's stored status decides the refresh. EXPANDED
        // expands again, SAVED loads with a one-day max age, and any other status does nothing.
        if (playlistExpandable) {
            AdManager.onActivityRestart();
            PlaylistStatus status = Podcast_1607888235_c2be55d745_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                long maxAge = 24 * 60 * 60 * 1000;
                startPlaylistLoad(maxAge);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The item is saved only during a fetch, and onCreate treats its presence as "track info
        // was in progress".
        if (pendingAudioItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingAudioItem);
        }

        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The scroll offset is read from the live ScrollView only while the info dialog shows,
        // otherwise no offset is written and onCreate uses 0.
        if (showingTrackInfo && trackInfoView != null) {
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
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
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    // Each receiver field is non-null exactly while it is registered, which is how onStart and
    // onStop avoid double registration.
    private AudioCacheServiceReceiver audioCacheReceiver;
    private AudioServiceReceiver audioServiceReceiver;
    private PlaylistManagerReceiver playlistReceiver;

    // -1 means no ringtone request is pending. The two request methods set these values, and the
    // dialog cancels, onActivityResult and onRequestPermissionsResult clear them.
    private int pendingRequestCode = -1;
    private int pendingTrackIndex = -1;

    // Codes 1 to 3 name the sound type and also serve as the permission request codes. 50
    // identifies the return from the write-settings screen.
    private static final int REQUEST_RINGTONE = 1;
    private static final int REQUEST_NOTIFICATION_SOUND = 2;
    private static final int REQUEST_ALARM_SOUND = 3;
    private static final int REQUEST_WRITE_SETTINGS = 50;

    // Back from the write-settings screen, access is checked again. If granted and a request is
    // still pending, the flow continues with the storage permission. If not, the request is
    // dropped. Every code is also passed to the superclass.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_WRITE_SETTINGS) {
            if (canWriteSettings()) {
                if (pendingRequestCode != -1 && pendingTrackIndex != -1) {
                    requestStoragePermissionAndSet(pendingRequestCode, pendingTrackIndex);
                }
            } else {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    // A grant sets the stored row as the requested sound type. A denial, or an empty result array
    // from an interrupted request, sets nothing. The pending values clear in every case, including
    // codes handled by the superclass.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_RINGTONE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case REQUEST_NOTIFICATION_SOUND: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case REQUEST_ALARM_SOUND: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    // Receives the results of the load, expand and save requests. LOADED and EXPANDED both install
    // the manager's playlist with the current repeat and shuffle modes and hand it to the service. Only LOADED saves it
    // again, because expand requests are sent with SAVE_AFTER_EXPANDING. NOT_LOADED falls back to
    // expanding from the feed.
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev22397.app142262.Podcast_1607888235_c2be55d745.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist is replaced. It is true when the service has no
                // playlist or holds one the same as the old one, and only then does the service
                // receive the new object.
                boolean servicePlaylistMatchesThisPlaylist = audioService != null &&
                        (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                // Repeat and shuffle modes are carried over from the old playlist, so a load does
                // not undo choices the user made meanwhile.
                Playlist.RepeatMode repeatMode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist tempPlaylist = Podcast_1607888235_c2be55d745_PlaylistManager.getLoadedPlaylist();
                if (tempPlaylist != null) {
                    playlist = tempPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    updateServicePlaylist(playlist);
                    refreshTrackList();
                    savePlaylist();
                    if (servicePlaylistMatchesThisPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
            } else if ("com.mivorio.dev22397.app142262.Podcast_1607888235_c2be55d745.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            } else if ("com.mivorio.dev22397.app142262.Podcast_1607888235_c2be55d745.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean servicePlaylistMatchesThisPlaylist = audioService != null &&
                        (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode;
                repeatMode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode;
                shuffleMode = getShuffleMode();
                Playlist tempPlaylist = Podcast_1607888235_c2be55d745_PlaylistManager.getLoadedPlaylist();
                if (tempPlaylist != null) {
                    playlist = tempPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    updateServicePlaylist(playlist);
                    refreshTrackList();
                    if (servicePlaylistMatchesThisPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
                // Progress is hidden even when the manager returned no playlist.
                hideRefreshProgress();
            } else if ("com.mivorio.dev22397.app142262.Podcast_1607888235_c2be55d745.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.mivorio.dev22397.app142262.Podcast_1607888235_c2be55d745.PlaylistManager.broadcast.ERROR".equals(action)) {
                final String statusString = intent.getStringExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    // valueOf throws IllegalArgumentException for a status name it does not know.
                    // Of the known statuses, only ERROR_EXPANDING changes anything: it hides the
                    // refresh progress.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status) {
                        case ERROR_EXPANDING:
                            hideRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    // Compared by isDifferentFromLastHtml before fetching stream metadata, and saved and restored
    // under "LastBad7Html". volatile makes a write from one thread visible to reads on another.
    volatile String lastHtml;
    // Inflated in onCreateDialog for the info dialog. onPrepareDialog fills it and
    // onSaveInstanceState reads its scroll offset.
    private View trackInfoView;
}
