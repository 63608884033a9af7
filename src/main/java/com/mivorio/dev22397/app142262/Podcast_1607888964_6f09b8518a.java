/*
 * Shows an episode playlist in a RecyclerView and drives playback, downloads and sound assignment
 * through AudioService, AudioCacheService, SetRingtoneService and a playlist manager service.
 * onCreate either builds the playlist straight from resource arrays or, when those arrays make it
 * expandable, asks the playlist manager to load a saved JSON file; PlaylistManagerReceiver then
 * installs the result, syncs it with the audio service and rebuilds the adapter. onStart binds the
 * audio and cache services and registers four local broadcast receivers, and onStop unbinds and
 * unregisters them, so service callbacks reach this screen only between those two calls. The
 * fields playlist, audioService and cacheService are shared by menus, click handlers, receivers,
 * the service connections and CacheRefreshTask, and are filled in asynchronously as connections
 * and broadcasts arrive.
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
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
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
 * Receives row taps and context menu requests from EpisodeAdapter and clicks from the transport
 * and mode buttons, so every list and player gesture on this screen lands in methods of this one
 * class. The lifecycle callbacks decide which services and receivers exist while those handlers
 * run.
 */
public class Podcast_1607888964_6f09b8518a extends MivorioActivity implements View.OnClickListener,
        EpisodeAdapter.ItemClickListener, EpisodeAdapter.ContextMenuListener {

    /**
     * Created in onCreate and dereferenced directly by playItemAt, onStop, the receivers and the
     * service connections, so onCreate must have run before any of them.
     */
    protected RecyclerView recyclerView;
    /**
     * Also the source and target of the saved scroll position: saveScrollPosition reads its first
     * fully visible row and restoreScrollPosition scrolls back to it.
     */
    protected LinearLayoutManager layoutManager;
    /**
     * Local broadcast hub; the four receivers below are registered on it in onStart and removed in
     * onStop, so this screen hears service broadcasts only while started.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * The playlist this screen lists and plays. onCreate builds it from resource arrays when it is
     * not expandable; otherwise it stays null until PlaylistManagerReceiver installs the manager's
     * playlist. playbackConnection may swap in the service's own instance when both are the same
     * playlist, and each replacement keeps the previous repeat and shuffle modes.
     */
    private Playlist playlist;
    private CacheSnapshot cacheListing;
    /**
     * Reloaded from PodcastPreferences in every onStart, so the STREAM default only holds before
     * the first start.
     */
    private PlayerType playbackMode = PlayerType.STREAM;

    // broadcast receivers
    private AudioCacheServiceReceiver cacheReceiver;

    /**
     * Each receiver field is non-null exactly while that receiver is registered: onStart creates
     * and registers one only when its field is null, and onStop unregisters it and nulls the
     * field, so repeated starts never register a receiver twice.
     */
    private AudioServiceReceiver audioReceiver;

    private SetRingtoneReceiver ringtoneReceiver;

    private PlaylistManagerReceiver playlistReceiver;

    // tasks
    private Podcast_1607888964_6f09b8518a.CacheRefreshTask cacheRefreshTask;
    /**
     * Stream uri for which no metadata fetch is started: onPrepareDialog compares a live stream's
     * uri with it through isNewHtml and, on a match, shows empty stream info at once. It survives
     * recreation under the instance state key "LastBad7Html".
     */
    volatile String lastBadHtml;
    /**
     * Item whose info dialog is being prepared. It is set before showDialog(3) so onPrepareDialog
     * knows what to fetch, cleared when a result is shown, the fetch is cancelled or the asset
     * cannot be opened, and saved as a parcelable so a recreated activity still knows a fetch was
     * under way.
     */
    AudioItem pendingItem;
    /**
     * The running info task for pendingItem, whichever of MetadataTask, AssetInfoTask or
     * UrlInfoTask onPrepareDialog chose; the progress dialog's cancel listener and onDestroy
     * cancel it with interruption.
     */
    TrackInfoTask pendingTask;
    /**
     * Created on first use and then reused by showToast, so a new message replaces the text of the
     * visible toast instead of queueing another one.
     */
    private Toast toast = null;

    private int flagMaskA = -536870913;
    private int flagMaskB = -536870913;

    // menus
    private MenuItem refreshMenuItem;

    // widgets
    private SeekBar seekBar;

    /**
     * Looked up lazily by showStatus; playItemAt and onStop null it so the next status update
     * finds the view again in the current layout.
     */
    private TextView titleView;
    /**
     * Last text passed to showStatus; saved as "StatusText" and shown again by onCreate after
     * recreation.
     */
    private String statusText;
    /**
     * Found lazily by setCurrentTimeText; the position updates and blinkTimer touch it only once
     * it has been found.
     */
    private TextView currentTimeView;
    /**
     * Visibility the next blinkTimer tick applies; flipped on every tick, so the time text
     * alternates between hidden and shown.
     */
    private boolean blinkVisible = false;

    // track info
    private View trackInfoView;
    /**
     * Vertical scroll offset of the track info dialog: reset to 0 for each new result, captured in
     * onSaveInstanceState while the dialog shows, restored in onCreate and applied in
     * onPrepareDialog.
     */
    int trackInfoScrollY;
    /**
     * These six strings feed the rows of the track info dialog: fillTrackInfo writes all six,
     * onSaveInstanceState and onCreate carry them across recreation, and onPrepareDialog hides any
     * row whose string is null or empty.
     */
    String trackTitle;
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackShoutcast;
    String trackDescription;
    /**
     * True from the moment showTrackInfo opens dialog 2 until its OK button or a cancel clears it;
     * onPrepareDialog fills the dialog only while it is set, and onCreate passes a max age of 0 to
     * loadPlaylistFile when it was restored as true.
     */
    boolean showingTrackInfo;

    // player
    private boolean playbackBound = false;
    /**
     * Set as soon as bindService is called for the audio service, before playbackConnection
     * reports back. With playbackBound it keeps onStart and playItemAt from binding twice and
     * tells onStop that an unbindService call is owed.
     */
    private boolean playbackRequested = false;
    /**
     * Null until playbackConnection takes the service from its binder; only onDestroy sets it back
     * to null, a disconnect merely clears playbackBound.
     */
    private AudioService audioService;
    /**
     * Filled by cacheConnection and nulled in onStop after unbinding; while null, the download and
     * delete context actions fall back to starting AudioCacheService with intents.
     */
    private AudioCacheService cacheService;

    // page state
    private boolean cacheBindRequested;
    /**
     * Set by cacheConnection on connect and cleared on disconnect; with cacheBindRequested it
     * decides whether onStart binds AudioCacheService and whether onStop unbinds it.
     */
    private boolean audioBound;
    /**
     * Sound action waiting on a permission: 1 ringtone, 2 notification, 3 alarm, with the row
     * index in pendingPermissionTrack; -1 in either means nothing is waiting. The type also serves
     * as the storage permission request code, which is how onRequestPermissionsResult tells the
     * three apart.
     */
    private int pendingPermissionType = -1;
    private int pendingPermissionTrack = -1;
    /**
     * Records a request to show the refresh spinner made before the options menu existed;
     * onCreateOptionsMenu honours it once refreshMenuItem is found, and it is saved across
     * recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * Keeps the refresh item in the options menu; set when the playlist is expandable, otherwise
     * onCreateOptionsMenu removes the item and refreshMenuItem stays null.
     */
    private boolean needRefreshAction;
    /**
     * True when the resource arrays describe a playlist the playlist manager must expand; it
     * selects the load-from-file path in onCreate, enables savePlaylist in onStop and the status
     * check in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * When set, setupAdapter and playbackConnection start item 0 once both the playlist and the
     * audio service are available, then clear it.
     */
    private boolean expandPending;
    /**
     * Set in onRetainCustomNonConfigurationInstance and cleared again in onPause.
     */
    private boolean retainingConfig;

    // action bar
    private int toolbarColor;

    // menu features
    private boolean shareMenuVisible = true;

    // features
    private boolean shareEnabled = true;

    // permissions
    private boolean ringtoneAllowed = false;
    /**
     * Together with ringtoneAllowed and alarmAllowed, gates the matching context menu action;
     * while false, onContextItemSelected consumes that selection and does nothing.
     */
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;

    /**
     * Position of this screen among the app's activities, resolved once in onCreate by AppHelper;
     * it supplies the fallback title for shared text.
     */
    int activityIndex = -1;

    /**
     * Static, so it holds for every instance; while false the context menu never offers the two
     * download entries.
     */
    private static boolean downloadAllowed = true;

    /**
     * Shared helper consulted by isParentReachable with the "material" key.
     */
    private static MivorioActivity.ActivityHelper themeHelper = new MivorioActivity.ActivityHelper();

    /**
     * Yields "podcast_event" by lowercasing the activity type and appending the suffix.
     */
    private static String getEventName() {
        return "Podcast".toLowerCase() + "_event";
    }

    /**
     * Wraps createPlayIntent for later delivery to AudioService. Callers pass a fresh
     * RequestCodes.next() value because PendingIntents whose intents differ only in extras count
     * as the same one, and with flag 0 an existing match would be returned with its old track
     * index.
     */
    static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int trackIndex, String trackTitle, int requestCode) {
        return PendingIntent.getService(context, requestCode, createPlayIntent(context, playlist, trackIndex, trackTitle), 0);
    }

    /**
     * Builds a PLAY intent for AudioService carrying the track index, player type 2, the playlist
     * id when there is a playlist, the playlist manager prefix and the title when it is non-empty.
     */
    private static Intent createPlayIntent(Context context, Playlist playlist, int trackIndex, String trackTitle) {
        Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, context, AudioService.class);

        intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
        intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);

        if (playlist != null) {
            intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_ID", playlist.id);
        }

        intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_MANAGER_PREFIX",
                Podcast_1607888964_6f09b8518a_PlaylistManager.getPrefix());

        if (trackTitle != null && trackTitle.isEmpty() == false) {
            intent.putExtra("com.mivorio.dev22397.app142262.extra.TITLE", trackTitle);
        }

        // A nested PendingIntent that asks the playlist manager to load PLAYLIST_FILE_NAME, so
        // whoever receives the play intent can have this playlist file loaded again; it gets its
        // own request code for the same reason as the outer one.
        Intent loadIntent = Podcast_1607888964_6f09b8518a_PlaylistManager.createLoadIntent(context, PLAYLIST_FILE_NAME);

        intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_LOAD_INTENT",
                PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0));

        return intent;
    }

    private final Handler handler = new Handler();
    /**
     * Builds the "listening to" share text for one item. With a title it appends a parenthesised
     * artist, album and formatted date when present, then a space and the uri; without a title it
     * uses the uri alone; a null item yields an empty title. Example: title "Ep 1", artist "Ann",
     * album "Live", no date, uri "ep1.mp3" gives "Ep 1 (Ann, Live) ep1.mp3" inside the
     * listening_to string.
     */
    private String describeItem(AudioItem item) {
        String title = "";
        if (item != null) {
            if (item.title != null && item.title.length() > 0) {
                title = item.title;

                String artist = item.artist;
                String album = item.album;
                String date = item.date;

                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveDate = date != null && date.length() > 0;

                // The parentheses appear only when at least one of artist, album or date exists;
                // the three branches below differ only in where the comma separators go, so the
                // first present part never has a leading comma.
                if (haveArtist || haveAlbum || haveDate) {
                    title += " (";

                    if (haveArtist) {
                        title += artist;

                        if (haveAlbum) {
                            title += ", " + album;
                        }

                        if (haveDate) {
                            // The date string is parsed by DateParser and rendered with year and
                            // abbreviated month in the device locale.
                            Date parsedDate = DateParser.parse(date);
                            title += ", " + DateUtils.formatDateTime(this, parsedDate.getTime(),
                                    DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH);
                        }
                    } else if (haveAlbum) {
                        title += album;

                        if (haveDate) {
                            Date parsedDate = DateParser.parse(date);
                            title += ", " + DateUtils.formatDateTime(this, parsedDate.getTime(),
                                    DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH);
                        }
                    } else if (haveDate) {
                        Date parsedDate = DateParser.parse(date);
                        title += DateUtils.formatDateTime(this, parsedDate.getTime(),
                                DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH);
                    }

                    title += ")";
                }

                // title already holds the non-empty item title here, so this test always passes
                // and the uri is always separated by one space.
                if (title.length() > 0) {
                    title += " ";
                }

                title += item.uri;

            } else if (item.uri != null && item.uri.length() > 0) {
                title = item.uri;
            }
        }

        return getString(R.string.listening_to, title);
    }

    /**
     * Stores the pending type and row first so a later permission result can resume the action.
     * Without storage permission it either shows a rationale dialog whose OK requests the
     * permission or requests it directly; onRequestPermissionsResult then runs the action. With
     * permission it calls setAsSound at once and clears the pending state.
     */
    private void setSoundWithPermission(int type, int track) {
        pendingPermissionType = type;
        pendingPermissionTrack = track;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                // The request code is the sound type (1, 2 or 3), which
                                // onRequestPermissionsResult maps back to a RingtoneManager type.
                                ActivityCompat.requestPermissions(Podcast_1607888964_6f09b8518a.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                        pendingPermissionType);

                                break;
                            }
                            // default shares the negative branch, so any button other than OK
                            // abandons the pending action.
                            default:
                            case DialogInterface.BUTTON_NEGATIVE: {
                                pendingPermissionType = -1;
                                pendingPermissionTrack = -1;

                                break;
                            }
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionType = -1;
                        pendingPermissionTrack = -1;
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        type);
            }
        } else {
            // Maps 1, 2 and 3 to the ringtone, notification and alarm types; other values do
            // nothing but still clear the pending state below.
            switch (type) {
                case 1: {
                    setAsSound(track, RingtoneManager.TYPE_RINGTONE);
                    break;
                }

                case 2: {
                    setAsSound(track, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                }

                case 3: {
                    setAsSound(track, RingtoneManager.TYPE_ALARM);
                    break;
                }
            }

            pendingPermissionType = -1;
            pendingPermissionTrack = -1;
        }
    }

    private static final String PLAYLIST_FILE_NAME = "Podcast_1607888964_6f09b8518a_playlist.json";
    /**
     * Asks the playlist manager service to load PLAYLIST_FILE_NAME with a maximum age in
     * milliseconds. The outcome arrives later as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
     * broadcast in PlaylistManagerReceiver, and the latter falls back to expandPlaylist.
     */
    private void loadPlaylistFile(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev22397.app142262.Podcast_1607888964_6f09b8518a.PlaylistManager.action.LOAD", null,
                this, Podcast_1607888964_6f09b8518a_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_NAME);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Shows a finished track info result. The pending state is cleared at once, while the dialog
     * work is posted to the main looper handler, so it runs after the current callback returns.
     */
    void showTrackInfo(final AudioItem item, final StreamInfo info) {
        pendingTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // removeDialog discards the managed progress dialog, so a later showDialog(3)
                    // goes through onCreateDialog again and gets a fresh cancel listener.
                    Podcast_1607888964_6f09b8518a.this.removeDialog(3);

                    fillTrackInfo(item, info);

                    // A new result always opens scrolled to the top; only a saved offset from
                    // recreation restores another position.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;

                    Podcast_1607888964_6f09b8518a.this.showDialog(2);

                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * Applies the repeat mode to the service and the playlist when each exists, persists its enum
     * name under "REPEAT_MODE" with a synchronous commit, then shows the toast when the text is
     * non-empty.
     */
    private void setRepeatMode(Playlist.RepeatMode newMode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(newMode);
        }

        if (playlist != null) {
            playlist.repeatMode = newMode;
        }

        // A fixed preferences file name, not this activity's getPreferences file, so the value
        // sits where any code reading that named file can find it.
        String preferencesFile = "com.mivorio.dev22397.app142262.SoundBoardActivity";
        SharedPreferences preferences = getSharedPreferences(preferencesFile, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", newMode.name());
                editor.commit();
            }
        }

        showToast(toastText);
    }

    /**
     * Applies the mode to the playlist and, when the service plays this playlist, to its copy.
     */
    private void setShuffleMode(Playlist.ShuffleMode newMode, String toastText) {
        if (playlist != null) {
            playlist.shuffleMode = newMode;
        }

        // Unlike setRepeatMode, nothing is persisted and the service copy changes only when it
        // holds this same playlist; isPlayingThisPlaylist has already checked audioService for
        // null.
        if (isPlayingThisPlaylist()) {
            audioService.getPlaylist().shuffleMode = newMode;
        }

        showToast(toastText);
    }

    /**
     * Null or empty text shows nothing, which is how the options menu changes modes silently by
     * passing null.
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
     * Turns an item and its stream info into the six dialog strings. With real stream info the
     * title gets a blank line and the song title appended, and a five-line status block of online
     * state, listeners, peak, max and bitrate is built; otherwise only the title is kept. Artist,
     * album and year always come out empty, and the description always comes from the item.
     */
    private void fillTrackInfo(AudioItem item, StreamInfo info) {
        String newTitle, newShoutcast, newArtist, newAlbum, newYear, newDescription;

        // The comparison is by reference, so only the very object returned by StreamInfo.empty()
        // takes the plain-title branch.
        if (info != null && info != StreamInfo.empty()) {
            String lineSeparator = System.getProperty("line.separator");

            if (info.getSongTitle().length() > 0) {
                // Example: item title "Radio" and song "Song" give "Radio", two line separators,
                // then "Song".
                newTitle = item.title + lineSeparator + lineSeparator + info.getSongTitle();
            } else {
                newTitle = item.title;
            }

            int statusResId;
            // Any non-zero online value counts as online.
            if (info.online != 0) {
                statusResId = R.string.metadata_status_online;
            } else {
                statusResId = R.string.metadata_status_offline;
            }

            newShoutcast = getString(statusResId) + lineSeparator +
                getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + lineSeparator +
                getString(R.string.metadata_peak_listeners, info.peakListeners) + lineSeparator +
                getString(R.string.metadata_max_listeners, info.maxListeners) + lineSeparator +
                getString(R.string.metadata_bitrate, info.bitrate);

            newArtist = "";
            newAlbum = "";
            newYear = "";

        } else {
            newTitle = item.title;

            newArtist = "";
            newAlbum = "";
            newYear = "";
            newShoutcast = "";
        }

        newDescription = item.description;

        trackTitle = newTitle;
        trackAlbum = newAlbum;
        trackArtist = newArtist;
        trackYear = newYear;
        trackShoutcast = newShoutcast;
        trackDescription = newDescription;
    }

    /**
     * One click listener serves both buttons and tells them apart by the which argument; the
     * cancel listener covers back presses and outside taps, which fire no button.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener setYes,
                                      DialogInterface.OnCancelListener setCancel) {

        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, setYes)
                .setNegativeButton(android.R.string.cancel, setYes)
                .setOnCancelListener(setCancel)
                .create().show();
    }

    /**
     * False when the cache service is unbound or the name is null or empty; otherwise it resolves
     * the cache file path through the service and checks the file on disk.
     */
    private boolean fileExists(String name) {
        AudioCacheService service = cacheService;
        return service != null && name != null && name.length() > 0
                && new File(service.getFilePath(name)).exists();
    }

    /**
     * True for any non-null uri that differs from lastBadHtml; with lastBadHtml null, every
     * non-null uri counts as new.
     */
    private boolean isNewHtml(String html) {
        return html != null && html.equals(lastBadHtml) == false;
    }

    private TextView findCurrentTimeView() {
        return (TextView) findViewById(R.id.time_current);
    }

    /**
     * Finds the time view on first use and silently does nothing while the layout has no such
     * view.
     */
    private void setCurrentTimeText(String timeString) {
        if (currentTimeView == null) {
            currentTimeView = findCurrentTimeView();
        }

        if (currentTimeView != null) {
            currentTimeView.setText(timeString);
        }
    }

    /**
     * Needed before setting a sound when the system setting cannot be written. OK opens the system
     * write-settings screen for this package and onActivityResult resumes with the stored type and
     * row; any other button or a cancel drops the pending action.
     */
    private void requestWriteSettingsForSound(final int type, final int track) {
        pendingPermissionType = type;
        pendingPermissionTrack = track;

        showPermissionDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The package uri makes the system screen open directly on this app's
                        // entry.
                        intent.setData(Uri.parse("package:com.mivorio.dev22397.app142262"));
                        startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS);

                        break;
                    }
                    default:
                    case DialogInterface.BUTTON_NEGATIVE: {
                        pendingPermissionType = -1;
                        pendingPermissionTrack = -1;

                        break;
                    }
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingPermissionType = -1;
                pendingPermissionTrack = -1;
            }
        });
    }

    /**
     * Row to play automatically, read from the launching intent's "AutoPlayTrack" extra;
     * setupAdapter or playbackConnection consumes it once and resets it to -1.
     */
    private int autoPlayTrack = -1;

    /**
     * Hands a newly loaded playlist to the audio service, carrying over the service's current
     * track and playback state when the old and new lists hold the same items. Nothing happens
     * without a service or a new playlist.
     */
    private void syncPlaylist(Playlist newPlaylist) {
        if (audioService == null || newPlaylist == null) {
            return;
        }

        // Check if we have a playlist to synch.

        Playlist oldPlaylist = audioService.getPlaylist();
        if (oldPlaylist != null) {
            Playlist.prepare();

            // Index matching is skipped when the service's playlist equals this.playlist; at both
            // receiver call sites this.playlist has already been set to newPlaylist.
            if (oldPlaylist.equals(playlist) == false) {
                // Don't apply old playlist to the new list if they
                // don't represent the same items

                if (oldPlaylist.isSamePlaylist(newPlaylist) == false) {
                    // Returning here also skips setPlaylist below, so a service holding a
                    // different playlist keeps it.
                    return;
                }

                // Keep the current index if it is the current track of what's
                // playing, otherwise find what's playing in the new list

                int newIndex = oldPlaylist.getCurrentIndex();

                // Example: the old list says index 3, but the service is now playing a different
                // item; that item is looked up in the new list by identity, then by uri, and -1 is
                // used when neither finds it or nothing is playing.
                if (newIndex == -1 || AudioItem.areSame(oldPlaylist.getItem(newIndex), audioService.getCurrentItem()) == false) {
                    AudioItem currentItem = audioService.getCurrentItem();

                    if (currentItem != null) {
                        newIndex = newPlaylist.indexOf(currentItem);

                        if (newIndex == -1) {
                            newIndex = newPlaylist.indexOfUri(currentItem.uri);
                        }
                    } else {
                        newIndex = -1;
                    }
                }

                // An index that is not valid for the new list leaves its current index untouched.
                if (newPlaylist.isValidIndex(newIndex)) {
                    newPlaylist.setCurrentIndex(newIndex);
                }
            }

            // The playback state is copied whenever the service had a playlist, whether or not the
            // index was matched.
            newPlaylist.state = audioService.getState();
        }

        // Regardless, always use the new order so updates work

        audioService.setPlaylist(newPlaylist);
        // The same player type value 2 that every intent in this class sends as PLAYER_TYPE.
        audioService.playerType = 2;
    }

    /**
     * Stores the text for the instance state, then shows it in the title view when the layout has
     * one.
     */
    private void showStatus(String text) {
        statusText = text;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }

        if (titleView != null) {
            titleView.setText(text);
        }
    }

    /**
     * Makes a row current and starts it. The item comes from the adapter, and playback starts only
     * when both the item and the audio service exist; the service gets this playlist and a PLAY
     * intent with the index plus, when the cache service knows one, the saved progress to seek to.
     */
    private void playItemAt(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        AudioItem item = null;
        EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            item = (AudioItem) adapter.getItem(index);
        }

        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setActive(true);

            Intent serviceIntent = new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());

            serviceIntent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", index);
            if (cacheService != null) {
                int progress = cacheService.getProgress(item.uri);
                // A negative progress leaves SEEK_TO out, so playback starts wherever the service
                // decides.
                if (progress >= 0) {
                    serviceIntent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", progress);
                }
            }

            startService(serviceIntent);

            // The title view is looked up again on the next status update.
            titleView = null;

            // Binds with the same intent when no binding exists yet; playbackRequested stops
            // onStart from binding a second time and lets onStop unbind.
            if (playbackBound == false) {
                playbackRequested = true;
                bindService(serviceIntent, playbackConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Validates in order: external storage mounted, a playlist, an item at the index, not a live
     * stream, and a telephony-capable device for ringtones; each failure shows its own long toast.
     * On success SetRingtoneService gets the item, the playlist folder and the sound type.
     */
    private void setAsSound(int index, final int type) {
        if (isStorageMounted() == false) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, describeSoundType(type)),
                    Toast.LENGTH_LONG).show();

            return;
        }

        if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }

        AudioItem item = null;

        if (playlist.isValidIndex(index)) {
            item = playlist.getItem(index);
        }

        if (item == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }

        if (item.trackType.isLiveStream()) {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, describeSoundType(type)),
                    Toast.LENGTH_LONG).show();
            return;
        }

        // Only ringtones need a phone radio; notification and alarm sounds pass on devices without
        // telephony.
        if (isCellularPhone() == false && type == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
        }

        Intent startIntent = new Intent(this, SetRingtoneService.class);

        startIntent.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.AUDIO_ITEM", item);
        startIntent.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
        startIntent.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.RINGTONE_TYPE", type);
        startService(startIntent);
    }

    /**
     * Defaults to true when no TelephonyManager is available, so setAsSound then does not block
     * ringtones.
     */
    private boolean isCellularPhone() {
        boolean isCellular = true;

        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            isCellular = manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }

        return isCellular;
    }

    /**
     * Turns a RingtoneManager type into its display name for error toasts; any other value throws,
     * and every caller here passes one of the three handled types.
     */
    private String describeSoundType(int type) {
        int resId;
        switch (type) {
            case RingtoneManager.TYPE_ALARM: {
                resId = R.string.alarm_sound;
                break;
            }

            case RingtoneManager.TYPE_RINGTONE: {
                resId = R.string.ringtone;
                break;
            }

            case RingtoneManager.TYPE_NOTIFICATION: {
                resId = R.string.notification_sound;
                break;
            }

            default: {
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
            }
        }

        return getString(resId);
    }

    /**
     * True only when external storage reports the MEDIA_MOUNTED state.
     */
    private static boolean isStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Display rotation captured in onCreate; -1 until then.
     */
    private int displayRotation = -1;
    /**
     * Asks the playlist manager to rebuild the playlist from the four resource arrays and save it
     * afterwards. It first publishes a builder-made playlist with this screen's id, current
     * shuffle mode and repeat off as the manager's current playlist, then sends EXPAND and shows
     * the refresh spinner; PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it again.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev22397.app142262.Podcast_1607888964_6f09b8518a.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Podcast_1607888964_6f09b8518a_PlaylistManager.class);

        // No withResources call here, unlike onCreate's direct path; the resource ids travel in
        // the intent instead.
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.id = "Podcast_1607888964_6f09b8518a/podcast_playlist_33";
        builder.source = Playlist.PlaylistSource.MANUAL;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.itemClassName = "com.mivorio.dev22397.app142262.Podcast_1607888964_6f09b8518a_Episode";
        Podcast_1607888964_6f09b8518a_PlaylistManager.setCurrentPlaylist(builder.build());

        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1607888964_6f09b8518a_track_files);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1607888964_6f09b8518a_track_titles);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1607888964_6f09b8518a_track_descriptions);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1607888964_6f09b8518a_track_types);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_NAME);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        showRefreshProgress();
    }

    /**
     * Creates the adapter on first call and afterwards only updates its playlist and cache
     * snapshot, then restores the scroll position. When both the playlist and the audio service
     * exist it runs a pending auto-play or, failing that, a pending play of item 0.
     */
    private void setupAdapter() {
        if (recyclerView == null) {
            return;
        }

        EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
        if (adapter == null) {
            adapter = new EpisodeAdapter(
                    this,
                    this,
                    this,
                    playlist,
                    cacheService,
                    R.layout.podcast_list_row_podcast_1607888964_6f09b8518a);

            recyclerView.setAdapter(adapter);
        } else {
            // Reads the same adapter again; its type cast was already checked above.
            adapter = (EpisodeAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
                if (cacheService != null) {
                    adapter.setCacheSnapshot(cacheService);
                }
            }
        }

        restoreScrollPosition();

        if (playlist == null || audioService == null) {
            return;
        }

        if (autoPlayTrack >= 0) {
            boolean isPlayingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

            // Only play what the user asked for if nothing is playing, or if
            // playback is paused on another playlist

            if (audioService.isStopped() || audioService.isPaused() == true && isPlayingThisPlaylist == false) {
                playItemAt(autoPlayTrack);
            }

            // The auto-play request is consumed whether or not playback started.
            autoPlayTrack = -1;
        } else if (expandPending == false) {
            return;
        } else {
            boolean isPlayingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
            if (audioService.isStopped() || audioService.isPaused() == true && isPlayingThisPlaylist == false) {
                // Same condition as the auto-play case above.
                playItemAt(0);          // Play the first item
            }
        }

        expandPending = false;
    }

    /**
     * Prefers the playlist's mode, then the service's, then SEQUENTIAL; the local starts as null,
     * so the inner test always passes.
     */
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

    /**
     * Scrolls to the row saved under "listIndex" in this activity's preferences, or to row 0 when
     * nothing was saved.
     */
    private void restoreScrollPosition() {
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            int scrollIndex = preferences.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(scrollIndex);
            }
        }
    }

    /**
     * Saves the first fully visible row, plus the playlist's state name and current index when
     * there is a playlist. findFirstCompletelyVisibleItemPosition returns -1 when no row is fully
     * visible, for example an empty list, and that is stored as 0.
     */
    private void saveScrollPosition() {
        if (layoutManager != null) {
            int scrollIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (scrollIndex == -1) {
                scrollIndex = 0;
            }

            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", scrollIndex);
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
     * True only when both exist and the service holds the same playlist, whatever the playback
     * state.
     */
    private boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null &&
                (playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Kept distinct from the permission request codes 1, 2 and 3 used for storage access.
     */
    private static final int REQUEST_CODE_WRITE_SETTINGS = 50;
    /**
     * The settings screen reports no grant in its result code, so canWriteSettings is checked
     * again: if writing is now allowed the stored action restarts through setSoundWithPermission,
     * which then handles storage permission; otherwise the pending action is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_WRITE_SETTINGS) {
            if (canWriteSettings()) {
                if (pendingPermissionType != -1 && pendingPermissionTrack != -1) {
                    setSoundWithPermission(pendingPermissionType, pendingPermissionTrack);
                }
            } else {
                pendingPermissionType = -1;
                pendingPermissionTrack = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Below Android M writing system settings needs no runtime grant, so the answer is always true
     * there.
     */
    private boolean canWriteSettings() {
        boolean canWriteSettings = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWriteSettings = Settings.System.canWrite(this);
        }

        return canWriteSettings;
    }

    /**
     * Starts a new CacheRefreshTask on every call and overwrites the field, so onStop cancels only
     * the most recently started one.
     */
    private void startCacheRefresh() {
        cacheRefreshTask = new CacheRefreshTask();
        if (cacheRefreshTask != null) {
            cacheRefreshTask.execute();
        }
    }

    // Adapter callbacks

    @Override
    public final void onItemClick(int index) {
        if (index < 0) {
            return;
        }

        Intent intent = new Intent(this, Podcast_1607888964_6f09b8518a_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", index);
        Podcast_1607888964_6f09b8518a_PlaylistManager.setCurrentPlaylist(playlist);

        AdManager.launch(this, new ActivityLaunch(this, intent));
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, int index) {
        if (playlist == null || playlist.isValidIndex(index) == false) {
            return;
        }

        AudioItem item = playlist.getItem(index);

        if (item != null) {
            menu.setHeaderTitle(item.title);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        if (cacheService != null) {
            boolean isCurrentTrack = true;

            // This branch is for remote items that are not local and not in the cache.
            if (item != null && item.isRemote() &&
                    item.isLocal() == false &&
                    cacheService.isCached(item.uri) == false) {
                if (downloadAllowed) {
                    boolean show = false;

                    String uri = item.uri;
                    if (cacheService != null) {
                        CacheItem.CacheState state = cacheService.getState(uri);
                        // Download entries appear only when the item is not queued, downloading,
                        // downloaded or playing.
                        show = state != CacheItem.CacheState.QUEUED &&
                                state != CacheItem.CacheState.DOWNLOADING &&
                                state != CacheItem.CacheState.DOWNLOADED &&
                                state != CacheItem.CacheState.PLAYING;
                    }

                    if (show == true) {
                        // Download-and-play is also hidden while the item is streaming, leaving
                        // only the plain download.
                        if (cacheService.getState(item.uri) != CacheItem.CacheState.STREAMING) {
                            menu.add(CONTEXT_MENU_GROUP_ID_DOWNLOAD_AND_PLAY, index, 0,
                                    R.string.audio_context_menu_download_and_play);
                        }

                        menu.add(CONTEXT_MENU_GROUP_ID_DOWNLOAD, index, 0,
                                R.string.audio_context_menu_download);
                    }
                }

                boolean downloading = cacheService != null &&
                        cacheService.getState(item.uri) == CacheItem.CacheState.DOWNLOADING;

                if (downloading) {
                    menu.add(CONTEXT_MENU_GROUP_ID_CANCEL_DOWNLOAD, index, 0,
                            R.string.audio_context_menu_cancel_download);
                }

                // Stream appears unless the item is already streaming, downloading, downloaded or
                // playing.
                boolean showStream = false;

                String uri = item.uri;
                if (cacheService != null) {
                    CacheItem.CacheState state = cacheService.getState(uri);
                    showStream = state != CacheItem.CacheState.STREAMING &&
                            state != CacheItem.CacheState.DOWNLOADING &&
                            state != CacheItem.CacheState.DOWNLOADED &&
                            state != CacheItem.CacheState.PLAYING;
                }

                if (showStream == true) {
                    menu.add(CONTEXT_MENU_GROUP_ID_STREAM, index, 0, R.string.audio_context_menu_stream);
                }

                // isCurrentTrack stays true only for the row that is the current track of the playlist
                // the service is playing. That also guarantees audioService is non-null wherever it
                // is tested below.
                if ((audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())) == false
                        || playlist.isCurrent(index) == false) {
                    isCurrentTrack = false;
                }

                if (isCurrentTrack && audioService.isPlaying()) {
                    menu.add(CONTEXT_MENU_GROUP_ID_PAUSE, index, 0, R.string.audio_context_menu_pause);
                }

                if (isCurrentTrack && (audioService.isPlaying() || audioService.isPaused())) {
                    menu.add(CONTEXT_MENU_GROUP_ID_STOP, index, 0, R.string.audio_context_menu_stop);

                    // Rewind is offered for the current track only after its position has moved
                    // past 0.
                    if (audioService != null && audioService.getPosition() > 0) {
                        menu.add(CONTEXT_MENU_GROUP_ID_REWIND, index, 0, R.string.audio_context_menu_rewind);
                    }
                } else if (cacheService.getProgress(item.uri) > 0) {
                    menu.add(CONTEXT_MENU_GROUP_ID_REWIND, index, 0, R.string.audio_context_menu_rewind);
                }
            } else {
                // Local or cached items: the current-track test is the same as in the remote
                // branch.
                if ((audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())) == false
                        || playlist.isCurrent(index) == false) {
                    isCurrentTrack = false;
                }

                // Uses the state stored on the playlist, which syncPlaylist copies from the
                // service, rather than asking the service.
                AudioService.PlaybackState state = playlist.state;
                // Play is offered for every row except the current one while it is playing.
                if (isCurrentTrack == false || state != AudioService.PlaybackState.Playing) {
                    menu.add(CONTEXT_MENU_GROUP_ID_PLAY, index, 0, R.string.audio_context_menu_play);
                }

                if (isCurrentTrack) {
                    // Pause also covers Preparing, so a track still loading can be paused.
                    if (state == AudioService.PlaybackState.Playing || state == AudioService.PlaybackState.Preparing) {
                        menu.add(CONTEXT_MENU_GROUP_ID_PAUSE, index, 0, R.string.audio_context_menu_pause);
                    }

                    // Stop is offered in every state except Stopped.
                    if (state != AudioService.PlaybackState.Stopped) {
                        menu.add(CONTEXT_MENU_GROUP_ID_STOP, index, 0, R.string.audio_context_menu_stop);
                    }

                    if (audioService != null && audioService.getPosition() > 0) {
                        menu.add(CONTEXT_MENU_GROUP_ID_REWIND, index, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    if (cacheService.getProgress(item.uri) > 0) {
                        menu.add(CONTEXT_MENU_GROUP_ID_REWIND, index, 0, R.string.audio_context_menu_rewind);
                    }
                }

                // Delete appears only for items whose files are in the cache.
                if (item != null && cacheService.isCached(item.uri) == true) {
                    menu.add(CONTEXT_MENU_GROUP_ID_DELETE, index, 0, R.string.audio_context_menu_delete);
                }
            }
        }

        if (shareEnabled) {
            menu.add(CONTEXT_MENU_GROUP_ID_SHARE, index, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * Group ids tell onContextItemSelected which action a menu item stands for; the row index
     * travels separately as the item id.
     */
    private static final int CONTEXT_MENU_GROUP_ID_DOWNLOAD_AND_PLAY = 11;
    private static final int CONTEXT_MENU_GROUP_ID_DOWNLOAD = 12;
    private static final int CONTEXT_MENU_GROUP_ID_CANCEL_DOWNLOAD = 13;
    private static final int CONTEXT_MENU_GROUP_ID_STREAM = 14;
    private static final int CONTEXT_MENU_GROUP_ID_PLAY = 15;
    private static final int CONTEXT_MENU_GROUP_ID_PAUSE = 16;
    private static final int CONTEXT_MENU_GROUP_ID_STOP = 17;
    private static final int CONTEXT_MENU_GROUP_ID_REWIND = 18;
    private static final int CONTEXT_MENU_GROUP_ID_SHARE = 4;
    private static final int CONTEXT_MENU_GROUP_ID_DELETE = 19;
    private static final int CONTEXT_MENU_GROUP_ID_RINGTONE = 1;
    private static final int CONTEXT_MENU_GROUP_ID_NOTIFICATION = 2;
    private static final int CONTEXT_MENU_GROUP_ID_ALARM = 3;
    private static final int CONTEXT_MENU_GROUP_ID_PLAYLIST_INFO = 6;

    /**
     * Dispatches on the group id with the row index taken from the item id. An index of -1 or an
     * unknown group goes to the superclass; every handled group returns true even when its guards
     * let nothing happen.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Intent intent;

        int index = item.getItemId();
        if (index == -1) {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
            case CONTEXT_MENU_GROUP_ID_RINGTONE: {
                // Writing system settings is checked before storage permission: without it the
                // user is sent to the settings screen first, and onActivityResult resumes the same
                // action.
                if (ringtoneAllowed) {
                    if (canWriteSettings()) {
                        setSoundWithPermission(1, index);
                    } else {
                        requestWriteSettingsForSound(1, index);
                    }
                }

                break;
            }

            case CONTEXT_MENU_GROUP_ID_NOTIFICATION: {
                if (notificationAllowed) {
                    if (canWriteSettings()) {
                        setSoundWithPermission(2, index);
                    } else {
                        requestWriteSettingsForSound(2, index);
                    }
                }

                break;
            }

            case CONTEXT_MENU_GROUP_ID_ALARM: {
                if (alarmAllowed) {
                    if (canWriteSettings()) {
                        setSoundWithPermission(3, index);
                    } else {
                        requestWriteSettingsForSound(3, index);
                    }
                }

                break;
            }

            case CONTEXT_MENU_GROUP_ID_SHARE: {
                if (shareEnabled) {
                    intent = null;

                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            String title = describeItem(audioItem);

                            // Falls back to the activity title when the description comes back
                            // empty.
                            if (title.length() == 0) {
                                title = getString(R.string.listening_to, AppHelper.getActivityTitle(this, activityIndex));
                            }

                            intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, title);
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
            }

            // Queues a download that plays the row when it finishes. The play PendingIntent gets a
            // unique request code; with the cache service bound it is queued directly, otherwise
            // AudioCacheService is started with a DOWNLOAD intent carrying the uri, AUTOPLAY true
            // and that PendingIntent. Live streams and non-remote items are ignored.
            case CONTEXT_MENU_GROUP_ID_DOWNLOAD_AND_PLAY: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null && audioItem.isRemote()) {
                        if (audioItem.trackType.isLiveStream() == false) {
                            int requestCode = RequestCodes.next();
                            PendingIntent pendingIntent = createPlayPendingIntent(this, playlist, index, audioItem.title, requestCode);
                            if (pendingIntent != null) {
                                if (cacheService != null) {
                                    cacheService.queueDownloadWithOptions(audioItem.uri, false, true, pendingIntent);
                                } else {
                                    intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);

                                    intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", audioItem.uri);
                                    intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", true);
                                    intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY_INTENT", pendingIntent);

                                    startService(intent);
                                }

                                String eventName = getEventName();
                                String itemContext = getActivityTitleForAnalytics();
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }

                break;
            }

            // Same as download-and-play but without an auto-play intent, so the file is only
            // cached.
            case CONTEXT_MENU_GROUP_ID_DOWNLOAD: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null && audioItem.isRemote()) {
                        if (audioItem.trackType.isLiveStream() == false) {
                            if (cacheService != null) {
                                cacheService.queueDownload(audioItem.uri, false);
                            } else {
                                intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);

                                intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);

                                startService(intent);
                            }
                        }
                    }
                }

                break;
            }

            // Cancelling needs the bound cache service; without it the selection does nothing.
            case CONTEXT_MENU_GROUP_ID_CANCEL_DOWNLOAD: {
                if (playlist != null && cacheService != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        cacheService.cancelDownload(audioItem.uri);
                    }
                }

                break;
            }

            case CONTEXT_MENU_GROUP_ID_PLAY: {
                playItemAt(index);

                String eventName = getEventName();
                String itemContext = getActivityTitleForAnalytics();

                break;
            }

            // Pause and stop act only when the service holds this playlist and this row is its
            // current track, so a stale menu cannot pause another playlist.
            case CONTEXT_MENU_GROUP_ID_PAUSE: {
                if (audioService != null) {
                    if (playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrent(index)) {
                            audioService.playerType = 2;
                            audioService.setActive(true);

                            intent = new Intent(audioService.getPauseAction(), null,
                                    this, audioService.getClass());
                            startService(intent);
                        }
                    }
                }

                break;
            }

            case CONTEXT_MENU_GROUP_ID_STOP: {
                if (audioService != null) {
                    if (playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrent(index)) {
                            audioService.playerType = 2;
                            audioService.setActive(true);

                            intent = new Intent(audioService.getStopAction(), null,
                                    this, audioService.getClass());
                            startService(intent);
                        }
                    }
                }

                break;
            }

            // Rewinding the current track seeks the service to 0 and resets the cached progress;
            // for any other row only the cached progress is reset. The list is redrawn when either
            // happened so progress shown in rows updates.
            case CONTEXT_MENU_GROUP_ID_REWIND: {
                if (audioService != null && playlist != null) {
                    boolean setProgress = false;

                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrent(index)) {
                        audioService.playerType = 2;
                        audioService.setActive(true);
                        audioService.seekTo(0);

                        if (cacheService != null) {
                            cacheService.setProgress(playlist.getUri(index), 0);
                        }

                        setProgress = true;
                    } else if (cacheService != null) {
                        cacheService.setProgress(playlist.getUri(index), 0);
                        setProgress = true;
                    }

                    if (setProgress == true) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }

                break;
            }

            // Uses the same playItemAt call as play.
            case CONTEXT_MENU_GROUP_ID_STREAM: {
                playItemAt(index);

                String eventName = getEventName();
                String itemContext = getActivityTitleForAnalytics();

                break;
            }

            // Deletes the cached file through the bound service, or by starting AudioCacheService
            // with a DELETE intent when it is not bound.
            case CONTEXT_MENU_GROUP_ID_DELETE: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        if (cacheService != null) {
                            cacheService.deleteCache(audioItem.uri);
                        } else {
                            intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);

                            intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", audioItem.uri);

                            startService(intent);
                        }
                    }
                }

                break;
            }

            // Stores the item so that showDialog(3), through onPrepareDialog, starts the info
            // fetch for it.
            case CONTEXT_MENU_GROUP_ID_PLAYLIST_INFO: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        pendingItem = audioItem;
                        showDialog(3);
                    }
                }

                break;
            }

            default: {
                return super.onContextItemSelected(item);
            }
        }

        return true;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Podcast_1607888964_6f09b8518a_activity_title);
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
        // Parent activity classes come from the activity_000_classes string array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to themeHelper with the "material" key.
        return themeHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles the transport and mode buttons by view id. Play hands this playlist to the service
     * and starts its current index; pause and stop just send the service's actions. Prev and next
     * go through the service when it holds this playlist, otherwise they only move the playlist's
     * own cursor and redraw the list. All of these need the bound service except prev and next.
     */
    @Override
    public void onClick(View view) {
        Intent intent;

        if (view == null) {
            return;
        }

        int viewId = view.getId();
        if (viewId == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;

                intent = new Intent(audioService.getPlayAction(), null,
                        this, audioService.getClass());

                // With no playlist, index 0 is requested.
                intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);

                startService(intent);

                String eventName = getEventName();
                String itemContext = getActivityTitleForAnalytics();
            }

            return;
        }

        if (viewId == R.id.pause) {
            if (audioService != null) {
                intent = new Intent(audioService.getPauseAction(), null,
                        this, audioService.getClass());

                startService(intent);
            }

            return;
        }

        if (viewId == R.id.stop) {
            if (audioService != null) {
                intent = new Intent(audioService.getStopAction(), null,
                        this, audioService.getClass());

                startService(intent);
            }

            return;
        }

        if (viewId == R.id.prev) {
            if (isPlayingThisPlaylist()) {
                intent = new Intent(audioService.getPreviousAction(), null,
                        this, audioService.getClass());

                startService(intent);
            } else if (playlist != null) {
                playlist.previous();

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }

            return;
        }

        if (viewId == R.id.next) {
            if (isPlayingThisPlaylist()) {
                intent = new Intent(audioService.getNextAction(), null,
                        this, audioService.getClass());

                startService(intent);
            } else if (playlist != null) {
                playlist.advance(Playlist.AdvanceMode.MANUAL);

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }

            return;
        }

        // Toggles between the two modes: SEQUENTIAL becomes SHUFFLE and any other mode becomes
        // SEQUENTIAL.
        if (viewId == R.id.indicator_shuffle) {
            String toastText;
            Playlist.ShuffleMode shuffleMode = getShuffleMode();
            if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                toastText = getString(R.string.audio_shuffle_is_on);
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                toastText = getString(R.string.audio_shuffle_is_off);
            }
            setShuffleMode(shuffleMode, toastText);

            return;
        }

        // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. Without a playlist the mode
        // counts as OFF, so a tap still sets ONE_TRACK on the service and in preferences.
        if (viewId == R.id.indicator_repeat) {
            Playlist.RepeatMode repeatMode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;

            switch (repeatMode) {
                case OFF: {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                }

                case ONE_TRACK: {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                }

                case ALL_TRACKS: {
                    setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                }

                default: {
                    break;
                }
            }
        }
    }

    /**
     * Sets up the list, restores the track info and menu state, reads the auto-play row, then
     * obtains the playlist: when the manager is idle, an expandable playlist is loaded from its
     * saved file and a plain one is built from resources at once. When the manager is already
     * busy, its pending broadcast will deliver the playlist and only the spinner is restored.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Podcast_1607888964_6f09b8518a_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Resolved once, so an index already set is kept.
        if (activityIndex == -1) {
            activityIndex = AppHelper.getActivityIndex(this);
        }

        boolean confirmedTrackInfo = false;

        if (icicle != null) {
            showingTrackInfo = icicle.getBoolean("ShowingTrackInfo");
            lastBadHtml = icicle.getString("LastBad7Html");

            pendingItem = (AudioItem) icicle.getParcelable("GettingTrackInfo");
            // A track info dialog was open or its fetch was under way when the state was saved.
            confirmedTrackInfo = showingTrackInfo || pendingItem != null;

            trackTitle = icicle.getString("TrackInfoTitle");
            trackAlbum = icicle.getString("TrackInfoAlbum");
            trackArtist = icicle.getString("TrackInfoArtist");
            trackYear = icicle.getString("TrackInfoYear");
            trackShoutcast = icicle.getString("TrackInfoShoutcast");
            trackDescription = icicle.getString("TrackInfoDescription");

            trackInfoScrollY = icicle.getInt("TrackInfoScrollY", 0);

            statusText = icicle.getString("StatusText");
            // Restoring the status text also puts it back into the title view.
            if (statusText != null) {
                showStatus(statusText);
            }

            startProgressWhenReady = icicle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = icicle.getBoolean("NeedRefreshAction");
            playlistExpandable = icicle.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        if (intent != null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);

            intent.getBooleanExtra("fromNotification", false);
        }

        // Cleared on every create, so a play of item 0 is never carried over from a previous
        // instance.
        expandPending = false;

        // Starting a second load or expand while one runs would race with the first; the pending
        // broadcast will install the playlist instead.
        boolean alreadyExpanding = Podcast_1607888964_6f09b8518a_PlaylistManager.isLoadingOrExpanding(this);
        if (alreadyExpanding == false) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Podcast_1607888964_6f09b8518a_track_types,
                    R.array.Podcast_1607888964_6f09b8518a_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;

                long maxAge = 0L;
                // 24 hours is 1000 × 60 × 60 × 24 = 86,400,000 ms. A restored track info dialog or
                // fetch keeps the max age at 0 instead.
                if (showingTrackInfo == false && confirmedTrackInfo == false) {
                    maxAge = 1000L * 60L * 60L * 24L;       // 24 hours
                }

                loadPlaylistFile(maxAge);
            } else {
                // A playlist that needs no expansion is built straight from the resource arrays
                // and shown at once, without waiting for any broadcast.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.id = "Podcast_1607888964_6f09b8518a/podcast_playlist_33";
                Playlist.PlaylistBuilder trackBuilder = builder.withResources(this,
                        R.array.Podcast_1607888964_6f09b8518a_track_files,
                        R.array.Podcast_1607888964_6f09b8518a_track_titles,
                        R.array.Podcast_1607888964_6f09b8518a_track_descriptions,
                        R.array.Podcast_1607888964_6f09b8518a_track_types);
                trackBuilder.source = Playlist.PlaylistSource.MANUAL;
                trackBuilder.shuffleMode = getShuffleMode();
                trackBuilder.repeatMode = Playlist.RepeatMode.OFF;
                trackBuilder.itemClassName = "com.mivorio.dev22397.app142262.Podcast_1607888964_6f09b8518a_Episode";
                playlist = trackBuilder.build();
                setupAdapter();
            }
        } else {
            // Only a fresh start recomputes expandability; after recreation the saved flags stay
            // in force.
            if (icicle == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Podcast_1607888964_6f09b8518a_track_types,
                        R.array.Podcast_1607888964_6f09b8518a_track_files);
                needRefreshAction = playlistExpandable;
            }

            // Shows the spinner again when an expansion is already running.
            if (Podcast_1607888964_6f09b8518a_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Volume keys adjust the music stream while this screen has focus.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        View contentAdLayout = findViewById(R.id.contentAdLayout);
        AdManager.loadAd();

        // The default display's rotation is stored in displayRotation.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Dialog 2 is the track info dialog, whose inflated view is kept in trackInfoView so
     * onPrepareDialog and onSaveInstanceState can reach its children. Dialog 3 is an indeterminate
     * progress dialog shown while info is fetched. Other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            // default may come first in a Java switch; ids 2 and 3 still reach their own cases.
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }

            case 2: {
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Both OK and cancel clear the flag, so a later onPrepareDialog leaves
                            // the closed dialog's views alone.
                            Podcast_1607888964_6f09b8518a.this.showingTrackInfo = false;
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            Podcast_1607888964_6f09b8518a.this.showingTrackInfo = false;
                        }
                    })
                    .create();

                break;
            }

            case 3: {
                dialog = new ProgressDialog(this);
                ((ProgressDialog) dialog).setMessage(getString(R.string.getting_track_info));
                ((ProgressDialog) dialog).setIndeterminate(true);

                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling aborts a running fetch and removes the dialog so it is
                        // rebuilt next time; with no task pending, the dialog is only dismissed.
                        if (Podcast_1607888964_6f09b8518a.this.pendingTask != null) {
                            Podcast_1607888964_6f09b8518a.this.pendingTask.cancel(true);
                            Podcast_1607888964_6f09b8518a.this.pendingTask = null;
                            Podcast_1607888964_6f09b8518a.this.pendingItem = null;
                            Podcast_1607888964_6f09b8518a.this.removeDialog(3);
                        }
                    }
                });

                break;
            }
        }

        return dialog;
    }

    /**
     * Inflates the options menu, pins share as an always-visible action with its icon, and keeps
     * the refresh item only when needRefreshAction is set. A spinner requested before the menu
     * existed starts here once refreshMenuItem is known.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        if (shareMenuVisible) {
            MenuItem shareMenu = menu.findItem(R.id.share);
            if (shareMenu != null) {
                shareMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareMenu != null) {
                    shareMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenu.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction) {
            // Kept so showRefreshProgress and hideRefreshProgress can expand and collapse its
            // action view.
            refreshMenuItem = menu.findItem(R.id.refresh);

            if (startProgressWhenReady) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        View contentAdLayout = findViewById(R.id.contentAdLayout);
        AdManager.loadAd();
    }

    /**
     * Cancels a running info fetch and drops the service reference; unbinding itself already
     * happened in onStop.
     */
    @Override
    public void onDestroy() {
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }

        pendingItem = null;

        audioService = null;

        super.onDestroy();
    }

    /**
     * Handles the options menu; anything not handled here, including mode changes without a
     * playlist, falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.preferences: {
                intent = new Intent(this, PodcastPreferences.class);

                startActivity(intent);

                break;
            }

            // Both shuffle items change the mode silently by passing null toast text, and only
            // count as handled when a playlist exists.
            case R.id.shuffle_mode_on: {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                handled = false;
                if (playlist != null) {
                    setShuffleMode(shuffleMode, null);
                    handled = true;
                }
                break;
            }

            case R.id.shuffle_mode_off: {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                handled = false;
                if (playlist != null) {
                    setShuffleMode(shuffleMode, null);
                    handled = true;
                }
                break;
            }

            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    Playlist.RepeatMode mode = Playlist.RepeatMode.OFF;
                    setRepeatMode(mode, null);
                } else {
                    handled = false;
                }

                break;
            }

            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    Playlist.RepeatMode mode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(mode, null);
                } else {
                    handled = false;
                }

                break;
            }

            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    Playlist.RepeatMode mode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(mode, null);
                } else {
                    handled = false;
                }

                break;
            }

            // Prefers the service's now-playing text plus the current item's uri when the service
            // has a track, otherwise describes the playlist's current item; when both yield
            // nothing the text names this activity.
            case R.id.share: {
                String shareText = "";

                if (audioService != null && audioService.hasTrack()) {
                    String castTitle = audioService.getNowPlayingText();
                    if (castTitle != null && castTitle.length() > 0 &&
                            castTitle.equals(getString(R.string.no_track)) == false) {
                        shareText += getString(R.string.listening_to, castTitle);
                    }

                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null) {
                        if (shareText.length() > 0) {
                            shareText += " ";
                        }

                        shareText += currentItem.uri;
                    }
                } else if (playlist != null) {
                    int currentIndex = playlist.getCurrentIndex();
                    if (currentIndex != -1) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        shareText = describeItem(currentItem);
                    }
                }

                if (shareText.length() == 0) {
                    shareText = getString(R.string.listening_to,
                            AppHelper.getActivityTitle(this, activityIndex));
                }

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(shareIntent);

                break;
            }

            case R.id.stop: {
                if (audioService != null) {
                    intent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());

                    startService(intent);
                }

                break;
            }

            // Opens the episode screen on the current track only when the service holds this
            // playlist and it has a current index; otherwise a toast says there is none.
            // onPrepareOptionsMenu hides the item under the same condition.
            case R.id.goto_current_track: {
                boolean flag = true;

                if (playlist != null) {
                    if (audioService != null) {
                        Playlist toCompare = audioService.getPlaylist();
                        boolean isPlayingThisPlaylist = playlist.isSamePlaylist(toCompare);
                        int currentIndex = playlist.getCurrentIndex();

                        if (isPlayingThisPlaylist && currentIndex != -1) {
                            flag = false;

                            intent = new Intent(this, Podcast_1607888964_6f09b8518a_Episode.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("TRACK_INDEX", currentIndex);
                            Podcast_1607888964_6f09b8518a_PlaylistManager
                                    .setCurrentPlaylist(playlist);

                            startActivity(intent);
                        }
                    }
                }

                if (flag) {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
                            .show();
                }

                break;
            }

            // The scroll position is saved before expanding, because the rebuilt adapter restores
            // it in setupAdapter.
            case R.id.refresh: {
                saveScrollPosition();
                expandPlaylist();

                String eventName = getEventName();
                String itemContext = getActivityTitleForAnalytics();

                break;
            }

            default: {
                handled = false;
                break;
            }
        }

        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the scroll position every time the screen loses focus, so restoreScrollPosition always
     * has the latest row.
     */
    @Override
    public void onPause() {
        super.onPause();

        saveScrollPosition();
        retainingConfig = false;
    }

    /**
     * Fills the track info dialog from the six track strings, and starts the info fetch when
     * dialog 3 opens. For dialog 2 each optional section shows its heading, rule and text only
     * when its string is non-empty and hides all three otherwise; fillTrackInfo always leaves
     * artist, album and year empty, so those sections stay hidden for data it produced.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    String titleString = trackTitle;
                    if (titleString == null || titleString.length() == 0) {
                        titleString = getString(R.string.track_has_no_title);
                    }

                    titleText.setText(titleString);
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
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

                        // The saved offset is applied in a posted runnable, so it runs after the
                        // new text has been laid out and the scroll view knows its full height.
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
            }
        } else if (id == 3) {
            // Chooses the fetch for the pending item: a live stream with a new uri gets a
            // MetadataTask, a repeated stream uri shows empty info at once, an asset gets an
            // AssetInfoTask on its file descriptor, and anything else gets a UrlInfoTask. With no
            // pending item a failure toast is posted.
            final AudioItem item = pendingItem;
            if (item != null) {
                if (item.trackType.isLiveStream()) {
                    if (isNewHtml(item.uri)) {
                        pendingItem = item;

                        MetadataTask.Listener events = new Podcast_1607888964_6f09b8518a_StreamInfoListener(this, item);
                        MetadataTask metadataTask = new MetadataTask(events);
                        pendingTask = metadataTask;
                        metadataTask.execute(new String[] { item.uri });
                    } else {
                        showTrackInfo(item, StreamInfo.empty());
                    }
                } else {
                    pendingItem = item;

                    TrackInfoCallback events = new Podcast_1607888964_6f09b8518a_TrackInfoCallback(this, item);
                    if (item.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(events);
                        pendingTask = assetTask;

                        try {
                            String fileName = item.uri;
                            String assetFolder = playlist != null ? playlist.folder : null;
                            if (assetFolder != null &&
                                    "".equals(assetFolder) == false) {
                                // Example: folder "audio" and uri "ep1.mp3" open the asset
                                // "audio/ep1.mp3"; an empty or null folder leaves the uri
                                // unchanged.
                                fileName = assetFolder + "/" + fileName;
                            }

                            AssetFileDescriptor afd = getAssets().openFd(fileName);
                            assetTask.execute(new AssetFileDescriptor[] { afd });
                        } catch (IOException e) {
                            e.printStackTrace();

                            // On failure the pending fetch is dropped. The progress dialog is
                            // replaced by the item's own title and description once the posted
                            // runnable runs, after onPrepareDialog returns.
                            pendingTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new Podcast_1607888964_6f09b8518a_ShowItemInfoRunnable(this, item));
                            }
                        }
                    } else {
                        UrlInfoTask urlTask = new UrlInfoTask(events);
                        pendingTask = urlTask;
                        urlTask.execute(new String[] { item.uri });
                    }
                }
            } else if (handler != null) {
                // No item to describe, for example after a recreation that saved none, so a
                // failure toast is posted instead of a fetch.
                handler.post(new Podcast_1607888964_6f09b8518a_TrackInfoFailedToast(this));
            }
        }
    }

    /**
     * Shows goto_current_track only when the service holds this playlist and it has a current
     * index.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            boolean flag = false;

            if (playlist != null && audioService != null) {
                boolean isPlayingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentIndex = playlist.getCurrentIndex();

                if (isPlayingThisPlaylist && currentIndex != -1) {
                    flag = true;
                }
            }

            item.setVisible(flag);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Request codes 1, 2 and 3 are the sound types from setSoundWithPermission; a grant sets the
     * sound for the stored row, a denial does nothing. The pending action is cleared afterwards in
     * every case, including codes passed to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPermissionTrack, RingtoneManager.TYPE_RINGTONE);
                }

                break;
            }

            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPermissionTrack, RingtoneManager.TYPE_NOTIFICATION);
                }

                break;
            }

            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPermissionTrack, RingtoneManager.TYPE_ALARM);
                }

                break;
            }

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }

        pendingPermissionType = -1;
        pendingPermissionTrack = -1;
    }

    /**
     * Back from being stopped, an expandable playlist is refreshed according to the manager's
     * stored status: EXPANDED triggers a new expansion, SAVED reloads the file with the 24-hour
     * age, and any other status changes nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdManager.onActivityRestart();

            PlaylistStatus status = Podcast_1607888964_6f09b8518a_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                long maxAge = 1000L * 60L * 60L * 24L;       // 24 hours

                loadPlaylistFile(maxAge);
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

    /**
     * Marks that a configuration change is retaining this instance; onPause clears the flag.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingConfig = true;

        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Writes the track info, menu and status state under the same keys onCreate reads back. The
     * dialog's scroll offset is captured only while the dialog is showing; otherwise the last
     * known value is not saved.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }

        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackTitle);
        outState.putString("TrackInfoAlbum", trackAlbum);
        outState.putString("TrackInfoArtist", trackArtist);
        outState.putString("TrackInfoYear", trackYear);
        outState.putString("TrackInfoShoutcast", trackShoutcast);
        outState.putString("TrackInfoDescription", trackDescription);

        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);

        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Reads the player type preference, binds the audio service if no binding exists or is
     * pending, starts and binds the cache service, then registers the four local receivers. Each
     * step is guarded by its flags or fields, so a repeated start adds nothing.
     */
    @Override
    public void onStart() {
        super.onStart();

        playbackMode = PodcastPreferences.getPlayerType(this);

        if (playbackBound == false && playbackRequested == false) {
            playbackRequested = true;

            Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);

            bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioBound == false && cacheBindRequested == false) {
            cacheBindRequested = true;

            Intent intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.START", null,
                    getApplicationContext(), AudioCacheService.class);

            // Starting before binding keeps AudioCacheService running after onStop unbinds, since
            // a started service lives until it is stopped.
            startService(intent);
            bindService(intent, cacheConnection, Context.BIND_IMPORTANT |
                    Context.BIND_AUTO_CREATE);
        } else if (audioBound && cacheService != null) {
            cacheService.setCurrentFile("audio_cache.dat");
            cacheService.preload("Podcast_1607888964_6f09b8518a_cache.dat");
        }

        boolean needReceiver = cacheReceiver == null;
        if (needReceiver) {
            // Cache actions this screen reacts to in AudioCacheServiceReceiver.
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED");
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

        needReceiver = audioReceiver == null;
        if (needReceiver) {
            // Playback actions; AudioServiceReceiver ignores them unless the service holds this
            // playlist.
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED");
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

        needReceiver = ringtoneReceiver == null;
        if (needReceiver) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev22397.app142262.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        needReceiver = playlistReceiver == null;
        if (needReceiver) {
            // Playlist manager results that install, rebuild or report on the playlist.
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.Podcast_1607888964_6f09b8518a.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev22397.app142262.Podcast_1607888964_6f09b8518a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev22397.app142262.Podcast_1607888964_6f09b8518a.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev22397.app142262.Podcast_1607888964_6f09b8518a.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev22397.app142262.Podcast_1607888964_6f09b8518a.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
    }

    /**
     * Releases everything onStart set up: saves an expandable playlist unless the manager is
     * already saving or expanding, cancels the cache refresh, unbinds both services, detaches the
     * cache snapshot, requests a cache save, unregisters the receivers, drops view references and
     * hides the spinner.
     */
    @Override
    public void onStop() {
        super.onStop();

        boolean isSaving = Podcast_1607888964_6f09b8518a_PlaylistManager.isSavingOrExpanding(this);
        if (playlistExpandable && isSaving == false) {
            savePlaylist();
        }

        if (cacheRefreshTask != null) {
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }

        // playbackRequested covers a bind that has not connected yet, which still owes an
        // unbindService call.
        if (playbackBound || playbackRequested) {
            unbindService(playbackConnection);

            playbackBound = false;
            playbackRequested = false;
        }

        EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setCacheSnapshot(null);
        }

        // Runs before the cache unbind below, while cacheService still holds the bound service.
        AudioCacheService.requestSave(this, cacheService);

        if (audioBound || cacheBindRequested) {
            unbindService(cacheConnection);

            audioBound = false;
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

        titleView = null;
        seekBar = null;

        hideRefreshProgress();
    }

    /**
     * A swatch of -1 leaves the previous toolbar color.
     */
    @Override
    protected void onToolbarSwatchReady(int swatchColor, int index) {
        if (swatchColor != -1) {
            toolbarColor = swatchColor;
        }
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Passes the playlist through the manager's static current playlist, then asks the manager to
     * save it to PLAYLIST_FILE_NAME; the PLAYLIST_SAVED broadcast changes nothing here.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev22397.app142262.Podcast_1607888964_6f09b8518a.PlaylistManager.action.SAVE", null, this, Podcast_1607888964_6f09b8518a_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_NAME);
        Podcast_1607888964_6f09b8518a_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Expands the refresh item's action view. Before the menu exists the request is only recorded,
     * and onCreateOptionsMenu starts it later.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        } else {
            // The menu isn't ready yet, start the progress once it is
            startProgressWhenReady = true;
        }
    }

    /**
     * Collapses the spinner and drops any deferred request, so a menu built later does not show
     * it.
     */
    private void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }

        startProgressWhenReady = false;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Reacts to cache broadcasts: STATUS_CHANGE redraws the list, DELETED for a uri in this
     * playlist shows a toast, LOADED for one of this screen's two cache files starts a cache
     * refresh and redraws, and ERROR shows its message when there is one.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                    "com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fileName != null && fileName.length() > 0) {
                    if (playlist != null) {
                        playlist.indexOfUri(fileName);
                    }
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    int index = -1;
                    if (playlist != null) {
                        index = playlist.indexOfUri(uri);
                    }

                    if (index != -1) {
                        Toast.makeText(Podcast_1607888964_6f09b8518a.this, R.string.downloaded_file_deleted,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILENAME");
                // These are the two files cacheConnection selects and preloads, so LOADED for any
                // other cache file is ignored.
                if (fileName != null && (fileName.equals("audio_cache.dat") || fileName.equals("Podcast_1607888964_6f09b8518a_cache.dat"))) {
                    startCacheRefresh();

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED".equals(action)) {
                return;
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR".equals(action)) {
                String msg = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
                if (msg != null && msg.length() > 0) {
                    Toast.makeText(Podcast_1607888964_6f09b8518a.this, msg, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Reacts to playback broadcasts only while the service holds this playlist: STATE_CHANGED
     * redraws the list, POSITION_CHANGED moves the seek bar and time text, and ERROR shows the
     * message as status text.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            boolean myPlaylist = isPlayingThisPlaylist();
            if (myPlaylist == false) {
                return;
            }

            if ("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev22397.app142262.extra.STATE");
                intent.getIntExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 0);

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED"
                    .equals(action)) {
                // Position updates need the seek bar; while it is null the time text is left alone
                // as well.
                if (seekBar != null) {
                    int position = intent.getIntExtra(
                            "com.mivorio.dev22397.app142262.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);

                    String timeString = TimeFormatter.format(position);
                    setCurrentTimeText(timeString);
                }
            } else if ("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED"
                    .equals(action)) {
                return;
            } else if ("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED".equals(action)) {
                return;
            } else if ("com.mivorio.dev22397.app142262.broadcast.ERROR".equals(action)) {
                String errorMessage = intent
                        .getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    showStatus(errorMessage);
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app142262.SetRingtoneService.RINGTONE_SET".equals(action)) {
                return;
            } else if ("com.mivorio.dev22397.app142262.SetRingtoneService.ERROR".equals(action)) {
                return;
            }
        }
    }

    /**
     * Installs playlists the manager produces. LOADED and EXPANDED both keep the old repeat and
     * shuffle modes, sync the new list with the service, rebuild the adapter and refresh the menu;
     * LOADED also saves the list and EXPANDED hides the spinner. NOT_LOADED starts an expansion,
     * and an ERROR_EXPANDING status hides the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev22397.app142262.Podcast_1607888964_6f09b8518a.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                boolean isPlayingThisPlaylist = false;
                // Decided before the playlist field is replaced, so it compares the service
                // against the old playlist; a service with no playlist counts as free to take this
                // one.
                if (audioService != null &&
                        (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist))) {
                    isPlayingThisPlaylist = true;
                }

                // The modes are read from the outgoing playlist and applied to the incoming one,
                // so a reload never resets the user's choices.
                Playlist.RepeatMode repeatMode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist newPlaylist = Podcast_1607888964_6f09b8518a_PlaylistManager.getCurrentPlaylist();

                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncPlaylist(playlist);
                    setupAdapter();
                    // Saving right after a load rewrites the file the list came from.
                    savePlaylist();

                    if (isPlayingThisPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }

                    supportInvalidateOptionsMenu();
                }
            } else if ("com.mivorio.dev22397.app142262.Podcast_1607888964_6f09b8518a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                expandPlaylist();
            } else if ("com.mivorio.dev22397.app142262.Podcast_1607888964_6f09b8518a.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean isPlayingThisPlaylist = false;
                if (audioService != null &&
                        (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist))) {
                    isPlayingThisPlaylist = true;
                }

                Playlist.RepeatMode repeatMode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist newPlaylist = Podcast_1607888964_6f09b8518a_PlaylistManager.getCurrentPlaylist();

                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncPlaylist(playlist);
                    setupAdapter();

                    if (isPlayingThisPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }

                    supportInvalidateOptionsMenu();
                }

                hideRefreshProgress();
            } else if ("com.mivorio.dev22397.app142262.Podcast_1607888964_6f09b8518a.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                return;
            } else if ("com.mivorio.dev22397.app142262.Podcast_1607888964_6f09b8518a.PlaylistManager.broadcast.ERROR".equals(action)) {
                String errorString = intent.getStringExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.STATUS");
                if (errorString != null) {
                    // valueOf throws IllegalArgumentException for a name that is not a
                    // PlaylistStatus constant.
                    PlaylistStatus status = PlaylistStatus.valueOf(errorString);
                    switch (status) {
                        case ERROR_EXPANDING: {
                            hideRefreshProgress();

                            break;
                        }

                        default: {
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Reconciles cache entries with files on disk and with the service, item by item, off the main
     * thread. Pinned entries whose file is gone are unpinned, DOWNLOADED entries are pinned if
     * their file exists and reset to NONE if not, queued entries are queued again, stale PLAYING
     * or STREAMING entries become STOPPED, and the live item's state is set from the service. It
     * returns whether any entry changed.
     */
    final class CacheRefreshTask extends AsyncTask {
        public CacheRefreshTask() {
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            boolean isImages = false;
            // The three fields are copied once, so the loop works on one consistent set even if a
            // connection changes them meanwhile.
            final AudioCacheService cacheService = Podcast_1607888964_6f09b8518a.this.cacheService;
            final AudioService audioService = Podcast_1607888964_6f09b8518a.this.audioService;
            final Playlist playlist = Podcast_1607888964_6f09b8518a.this.playlist;

            if (playlist != null && cacheService != null) {
                boolean mounted = StorageUtils.isExternalStorageAvailable();
                boolean writable = StorageUtils.isExternalStorageAvailable();

                if (audioService != null) {
                    boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
                    AudioItem liveItem;
                    if (isCurrent) {
                        liveItem = audioService.getCurrentItem();
                    } else {
                        // isLiveItem only matters when isCurrent is true: both tests below pair it
                        // with isCurrent.
                        liveItem = AudioItem.empty();
                    }

                    int count = playlist.size();
                    // Cancellation is checked before each item, so onStop's cancel ends the loop
                    // early.
                    for (int i = 0; i < count && isCancelled() == false; ++i) {
                        AudioItem item = playlist.getItem(i);
                        if (item == null) {
                            continue;
                        }

                        String uri = item.uri;
                        boolean isLiveItem = item.isSameAs(liveItem);

                        // Clear cache entries whose files are missing and fix their states.

                        if (cacheService.containsItem(uri)) {
                            CacheItem cacheItem = cacheService.getCacheItem(uri);

                            if (cacheItem.pinned) {
                                // Unpins when storage is unmounted or the cached file no longer
                                // exists.
                                if ((mounted && fileExists(cacheItem.fileName)) == false) {
                                    cacheService.setPinned(uri, false);
                                    isImages = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                if (mounted && fileExists(cacheItem.fileName)) {
                                    cacheService.setPinned(uri, true);
                                } else {
                                    cacheService.setState(uri, CacheItem.CacheState.NONE);
                                }

                                isImages = true;
                            }

                            CacheItem.CacheState state = cacheItem.state;
                            // Queued entries are handed to the cache service again, except for
                            // local items and live streams.
                            if (writable && state == CacheItem.CacheState.QUEUED) {
                                if (item.isRemote() && item.trackType.isLiveStream() == false) {
                                    cacheService.queueDownload(item.uri, false);
                                }
                            } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                                    && (isCurrent == false || isLiveItem == false)) {
                                cacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                isImages = true;
                            }
                        }

                        // Fix the state of the current item.

                        if (isCurrent && isLiveItem) {
                            CacheItem.CacheState state;
                            if (audioService.isPlaying()) {
                                if (audioService.isStreaming()) {
                                    state = CacheItem.CacheState.STREAMING;
                                } else {
                                    state = CacheItem.CacheState.PLAYING;
                                }
                            } else {
                                if (audioService.isPaused() == false) {
                                    // A stopped service leaves the live item's entry untouched and
                                    // skips marking a change.
                                    continue;
                                }

                                state = CacheItem.CacheState.PAUSED;
                            }

                            cacheService.setState(uri, state);
                            isImages = true;
                        }
                    }
                } else {
                    // Without the audio service only the pin and file checks run; queued, playing
                    // and streaming states are left as they are.
                    int count = playlist.size();
                    for (int i = 0; i < count && isCancelled() == false; ++i) {
                        AudioItem item = playlist.getItem(i);
                        if (item == null) {
                            continue;
                        }

                        String uri = item.uri;

                        // Clear cache entries whose files are missing and fix their states.

                        if (cacheService.containsItem(uri)) {
                            CacheItem cacheItem = cacheService.getCacheItem(uri);

                            if (cacheItem.pinned) {
                                if (mounted && fileExists(cacheItem.fileName)) {
                                    continue;
                                }

                                cacheService.setPinned(uri, false);
                            } else {
                                if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                    continue;
                                }

                                if (mounted && fileExists(cacheItem.fileName)) {
                                    cacheService.setPinned(uri, true);
                                } else {
                                    cacheService.setState(uri, CacheItem.CacheState.NONE);
                                }
                            }

                            isImages = true;
                        }
                    }
                }
            } else if (playlist != null) {
                AudioCacheService service = cacheService;
            }

            // True when any cache entry changed, which onPostExecute uses to decide whether to
            // redraw.
            return isImages;
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * Redraws the list once after the whole pass, and not at all when the task was cancelled
         * or nothing changed.
         */
        @Override
        protected final void onPostExecute(Object result) {
            Boolean updateUI = (Boolean) result;

            if (isCancelled() == false && updateUI && recyclerView != null) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * On connect, if the service already holds a non-empty playlist equal to ours, its instance
     * replaces ours so index and state match; if it holds none or an empty one it gets ours; a
     * different non-empty playlist is left alone. Then the cache refresh, a pending auto-play or a
     * pending play of item 0 runs, and the menu is rebuilt.
     */
    private ServiceConnection playbackConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder binder) {
            ServiceBinder serviceBinder = (ServiceBinder) binder;
            audioService = (AudioService) serviceBinder.serviceReference.get();

            playbackBound = true;

            if (playlist != null && audioService != null) {
                Playlist currentPlaylist = audioService.getPlaylist();
                if (currentPlaylist != null && currentPlaylist.size() != 0) {
                    if (playlist.isSamePlaylist(currentPlaylist)) {
                        playlist = currentPlaylist;

                        audioService.playerType = 2;
                        audioService.setActive(true);

                        EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(currentPlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setActive(true);
                }

                startCacheRefresh();

                if (autoPlayTrack >= 0) {
                    // Same rule as in setupAdapter: play only when stopped, or paused on another
                    // playlist.
                    if (audioService.isStopped() || audioService.isPaused() == true && playlist.isSamePlaylist(audioService.getPlaylist()) == false) {
                        playItemAt(autoPlayTrack);
                    }

                    autoPlayTrack = -1;
                    expandPending = false;
                } else if (expandPending) {
                    playItemAt(0);
                    expandPending = false;
                }
            }

            // Rebuilds the options menu so goto_current_track reflects the newly connected
            // service.
            supportInvalidateOptionsMenu();
        }

        // Only the flag is cleared; audioService keeps its reference until onDestroy.
        @Override
        public final void onServiceDisconnected(ComponentName className) {
            playbackBound = false;
        }
    };

    /**
     * On connect, selects "audio_cache.dat" as the current file and preloads this screen's own
     * cache file, attaches the service to the adapter as its cache snapshot, and starts a cache
     * refresh; the LOADED broadcasts for those files trigger another refresh.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder binder) {
            ServiceBinder serviceBinder = (ServiceBinder) binder;
            cacheService = (AudioCacheService) serviceBinder.serviceReference.get();

            audioBound = true;

            cacheService.setCurrentFile("audio_cache.dat");
            cacheService.preload("Podcast_1607888964_6f09b8518a_cache.dat");

            // Marks the service active only when it already holds this playlist.
            if (audioService != null && playlist != null &&
                    playlist.isSamePlaylist(audioService.getPlaylist())) {
                audioService.setActive(true);
            }

            EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCacheSnapshot(cacheService);
            }

            startCacheRefresh();
        }

        // Detaches the cache snapshot so rows stop reading from a disconnected service.
        @Override
        public final void onServiceDisconnected(ComponentName className) {
            audioBound = false;

            cacheListing = null;

            EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCacheSnapshot(null);
            }
        }
    };

    /**
     * Each tick applies blinkVisible to the time view and flips it; starting from false, the first
     * tick hides the text and the second shows it.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (currentTimeView != null) {
                int visibility = View.INVISIBLE;
                if (blinkVisible == true) {
                    visibility = View.VISIBLE;
                }

                currentTimeView.setVisibility(visibility);

                blinkVisible = !blinkVisible;
            }
        }
    });

    // progress
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);

                        String timeString = TimeFormatter.format(position);
                        setCurrentTimeText(timeString);
                    } else {
                        // A position of -1 is passed to the seek bar as is, while the time text
                        // shows "0:00".
                        seekBar.setProgress(position);

                        setCurrentTimeText("0:00");
                    }

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };
}
