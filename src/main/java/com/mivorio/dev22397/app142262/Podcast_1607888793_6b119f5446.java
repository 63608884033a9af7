/*
 * Shows a podcast episode list and drives its playback and offline caching through a bound audio
 * service, a bound cache service and a playlist manager service that loads, expands and saves the
 * list. onStart binds the services and registers four local broadcast receivers; onStop saves,
 * cancels, unbinds and unregisters them, so the service fields are only meaningful in between. The
 * playlist field is shared by the adapter, the menu actions, the cache sync task and the service
 * callbacks, and is replaced when the manager broadcasts a loaded or expanded list. Connections
 * arrive asynchronously, so a requested auto-play track is consumed by whichever of
 * onServiceConnected or refreshList first has both a playlist and the audio service.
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
 * Implements the adapter's item-click and context-menu callbacks itself, so refreshList passes
 * this activity to the adapter for those listeners, and View.OnClickListener for the transport and
 * mode buttons handled in onClick.
 */
public class Podcast_1607888793_6b119f5446 extends MivorioActivity implements View.OnClickListener, EpisodeAdapter.ItemClickListener, EpisodeAdapter.ContextMenuListener {
    /**
     * Static, so every instance shares it; when false, onCreateContextMenu leaves out the Download
     * and Download and play entries while still offering cancel and stream.
     */
    private static boolean offlineActionsEnabled = true;
    /**
     * Static helper whose isReachable check answers isParentReachable; one instance serves every
     * instance of this activity.
     */
    private static MivorioActivity.ActivityHelper activityHelper = new MivorioActivity.ActivityHelper();
    /**
     * Each of the four receivers below is created and registered in onStart only while its field
     * is null, and unregistered and set back to null in onStop, so repeated starts never register
     * twice and a start after a stop registers a fresh receiver.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private AudioCacheServiceReceiver cacheReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;

    /**
     * The cache reconciliation task currently running, if any; onStop cancels it and clears the
     * field, and a LOADED cache broadcast cancels it before starting a replacement.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * Inflated each time dialog 2 is created and kept so onPrepareDialog can fill its sections and
     * onSaveInstanceState can read the scroll offset of its scroll view.
     */
    private View trackInfoView;
    /**
     * Text shown by the track details dialog; all of these are written to the saved-instance
     * bundle and read back in onCreate, so after recreation the same dialog content is drawn
     * without fetching again.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose details are being fetched; set before showDialog(3), cleared when a result is
     * shown or the fetch is cancelled, and parcelled on save so a recreated activity knows a fetch
     * was running.
     */
    AudioItem trackInfoItem;
    /**
     * The fetch started by onPrepareDialog for dialog 3; cancelling the progress dialog or
     * destroying the activity cancels it with interruption allowed.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Volatile, so a write made off the main thread is seen by the next read on the main thread;
     * isNewBadHtml compares an item's uri with it to decide whether a live stream's metadata is
     * fetched or an empty result is shown at once.
     */
    volatile String lastBadHtml;

    /**
     * Stays -1 until onCreate asks AppHelper for it; used to look up the activity title when share
     * text would otherwise be empty.
     */
    int activityIndex = -1;
    /**
     * A pending ringtone request: code 1, 2 or 3 selects ringtone, notification or alarm, and the
     * index names the playlist row. -1 in both means nothing is pending; every decline, cancel and
     * permission result resets both to -1.
     */
    private int permissionRequestCode = -1;
    private int permissionTrackIndex = -1;
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType streamMode = PlayerType.STREAM;

    private Toast toast = null;
    private int flagMaskCurrent = -536870913;
    private int flagMaskDefault = -536870913;

    /**
     * audioBindRequested is set as soon as bindService is called, before the connection callback
     * sets audioBound, so onStart does not bind a second time in between; onStop unbinds when
     * either flag is set and clears both.
     */
    private boolean cacheBound;
    private boolean audioBound = false;
    private boolean audioBindRequested = false;
    /**
     * Each must be true for context-menu group 1, 2 or 3 respectively to start the write-settings
     * and storage permission flow; while false, those groups are consumed without effect.
     */
    private boolean ringtonePermissionPending = false;
    private boolean notificationPermissionPending = false;
    private boolean alarmPermissionPending = false;

    /**
     * Set true when a non-configuration instance is retained across a configuration change and
     * reset to false in onPause.
     */
    private boolean retainingInstance;
    /**
     * Rotation of the default display, recorded at the end of onCreate; -1 until then.
     */
    private int displayRotation = -1;
    /**
     * Row taken from the launching intent's AutoPlayTrack extra; -1 means no auto-play, and it is
     * set back to -1 once consumed so the track is requested at most once per launch.
     */
    private int autoPlayTrack = -1;

    /**
     * Set when onStart both starts and binds the cache service, so later starts skip that until
     * onStop clears it together with cacheBound.
     */
    private boolean cacheStartRequested;
    /**
     * When true and no autoPlayTrack is set, the first track is played once the service and the
     * playlist are both present; onCreate resets it to false.
     */
    private boolean autoPlayPending;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Holds the refresh menu entry only while the menu keeps it; null otherwise, which makes
     * startRefreshAnimation defer the animation instead of expanding the action view.
     */
    private MenuItem refreshMenuItem;
    /**
     * Set when a refresh animation is requested before the menu exists; onCreateOptionsMenu starts
     * the animation when it finds this true. Saved and restored with instance state.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides in onCreateOptionsMenu whether the refresh entry is kept or removed; set whenever
     * the playlist turns out to be expandable.
     */
    private boolean needRefreshAction;
    /**
     * True when the resource arrays describe a list the manager service has to expand; only then
     * does onStop save the list and onRestart reload or re-expand it.
     */
    private boolean playlistExpandable;

    private LocalBroadcastManager localBroadcast;
    /**
     * True from the moment showTrackInfo schedules dialog 2 until its OK button or a cancel; a
     * restored true value makes onCreate load the playlist with a zero maximum age.
     */
    boolean showingTrackInfo;
    /**
     * The activity's current list; on connection it can be swapped for the audio service's own
     * instance when both describe the same playlist, after which index, state and mode changes are
     * shared with the service.
     */
    private Playlist playlist;
    private CacheSnapshot cacheSnapshot;
    private AudioService audioService;
    private SeekBar progressBar;
    private TextView currentTimeView;
    private AudioCacheService cacheService;
    private TextView titleView;
    private int toolbarSwatch;
    /**
     * Last text written to the title view, kept so it can be saved and shown again after
     * recreation.
     */
    private String statusText;
    /**
     * shareEnabled gates the Share context-menu entry and its action; shareMenuEnabled decides
     * whether the toolbar share entry is pinned as an action or removed.
     */
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * Visibility the blinker applies on its next tick.
     */
    private boolean timeVisible = false;

    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it from
     * task callbacks touch dialogs and views on the UI thread.
     */
    private final Handler handler = new Handler();

    /**
     * Wraps the play intent in a PendingIntent for the audio service; the download-and-play action
     * hands it to the cache service as the autoplay intent of the download. With flags 0 an
     * existing PendingIntent with an equal intent and request code is returned with its old
     * extras, so callers pass a fresh code from RequestCodes.next() to keep each track's extras.
     */
    static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int trackIndex, String trackTitle, int requestCode) {
        Intent intent = createPlayIntent(context, playlist, trackIndex, trackTitle);
        return PendingIntent.getService(context, requestCode, intent, 0);
    }

    /**
     * Builds the PLAY request for the audio service: the track index, player type 2, the playlist
     * id when a list is given, the manager prefix, a title only when non-empty, and a
     * PendingIntent that asks the playlist manager to load this activity's playlist file, carried
     * as the PLAYLIST_LOAD_INTENT extra.
     */
    private static Intent createPlayIntent(Context context, Playlist playlist, int trackIndex, String trackTitle) {
        Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, context, AudioService.class);
        intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
        intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
        if (playlist != null) {
            intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_ID", playlist.id);
        }
        intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_MANAGER_PREFIX",
                Podcast_1607888793_6b119f5446_PlaylistManager.getPrefix());
        if (trackTitle != null && !trackTitle.isEmpty()) {
            intent.putExtra("com.mivorio.dev22397.app142262.extra.TITLE", trackTitle);
        }
        Intent reloadIntent = Podcast_1607888793_6b119f5446_PlaylistManager.createLoadIntent(context,
                "Podcast_1607888793_6b119f5446_playlist.json");
        PendingIntent reloadPendingIntent = PendingIntent.getService(context, RequestCodes.next(), reloadIntent, 0);
        intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_LOAD_INTENT", reloadPendingIntent);
        return intent;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Podcast_1607888793_6b119f5446_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Podcast";
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Asks the shared static helper whether the parent activity can be reached, passing the
     * "material" tag.
     */
    @Override
    protected boolean isParentReachable() {
        return activityHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * -1 is treated as no colour, so the previously stored swatch stays.
     */
    @Override
    protected void onToolbarSwatchReady(int color, int titleTextColor) {
        if (color != -1) {
            toolbarSwatch = color;
        }
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Builds share text inside the listening_to string: with a title the text is the title, an
     * optional parenthesised list of artist, album and formatted date in that order, then a space
     * and the uri; without a title it is only the uri; a null item, or one with neither, leaves
     * the description empty. Example: title "Ep 5", artist "Ann", no album, a date → "Ep 5 (Ann,
     * <date>) <uri>".
     */
    private String describeItem(AudioItem item) {
        String description = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String pubDate = item.date;

                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasPubDate = pubDate != null && pubDate.length() > 0;
                // The parentheses are added only when at least one of artist, album or date is
                // present; each part after the first gets a ", " separator, so a title with only
                // an album gives "Ep 5 (Album) <uri>".
                if (hasArtist || hasAlbum || hasPubDate) {
                    title += " (";
                    boolean pubDateAppend = hasPubDate;
                    if (hasArtist) {
                        title += artist;
                        if (hasAlbum) {
                            title += ", " + album;
                        }
                        if (pubDateAppend) {
                            // DateParser turns the stored date string into a Date, and DateUtils
                            // formats it as a date only, with an abbreviated month in the device
                            // locale.
                            Date date = DateParser.parse(pubDate);
                            title += ", " + DateUtils.formatDateTime(
                                    this,
                                    date.getTime(),
                                    DateUtils.FORMAT_SHOW_DATE
                                            | DateUtils.FORMAT_ABBREV_MONTH);
                        }
                    } else {
                        if (hasAlbum) {
                            title += album;
                            if (pubDateAppend) {
                                Date date = DateParser.parse(pubDate);
                                title += ", " + DateUtils.formatDateTime(
                                        this,
                                        date.getTime(),
                                        DateUtils.FORMAT_SHOW_DATE
                                                | DateUtils.FORMAT_ABBREV_MONTH);
                            }
                        } else {
                            if (pubDateAppend) {
                                Date date = DateParser.parse(pubDate);
                                title += DateUtils.formatDateTime(
                                        this,
                                        date.getTime(),
                                        DateUtils.FORMAT_SHOW_DATE
                                                | DateUtils.FORMAT_ABBREV_MONTH);
                            }
                        }
                    }
                    title += ")";
                }
                // The title is non-empty on this path, so a single space always separates it from
                // the uri.
                if (title.length() > 0) {
                    title += " ";
                }
                title += item.uri;
                description = title;
            } else {
                // Untitled items fall back to the bare uri; if that is empty too, the description
                // stays "".
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    description = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, description);
    }

    /**
     * Storage step of the ringtone flow, reached once writing system settings is allowed: records
     * the request, then checks WRITE_EXTERNAL_STORAGE. If granted, it sets the sound at once for
     * code 1, 2 or 3 and clears the pending request; otherwise it asks for the permission, after a
     * rationale dialog when the platform wants one, and onRequestPermissionsResult finishes with
     * the same code. Example: code 3 for row 4 with the permission granted calls setRingtone(4,
     * TYPE_ALARM).
     */
    private void saveWithPermission(int requestCode, int trackIndex) {
        permissionRequestCode = requestCode;
        permissionTrackIndex = trackIndex;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                showPermissionDialog(message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Uses the stored field rather than the parameter, so the code
                                // sent is whatever request is pending when the button is pressed.
                                ActivityCompat.requestPermissions(
                                        Podcast_1607888793_6b119f5446.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            // Negative, and any other button, abandons the request so nothing
                            // stays pending.
                            default:
                                permissionRequestCode = -1;
                                permissionTrackIndex = -1;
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
                // The request code doubles as the sound type selector that
                // onRequestPermissionsResult switches on.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }
        } else {
            switch (requestCode) {
                case 1:
                    setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
            }
            // Cleared after the synchronous setRingtone call so a later permission result cannot
            // reuse the row.
            permissionRequestCode = -1;
            permissionTrackIndex = -1;
        }
    }

    /**
     * Asks the playlist manager service to load the saved playlist file; maxAge travels as
     * MAX_AGE_MILLISECS, with callers passing 86400000 (24 hours) or 0. The outcome arrives as a
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to PlaylistManagerReceiver, so this returns
     * before any list exists.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev22397.app142262.Podcast_1607888793_6b119f5446.PlaylistManager.action.LOAD",
                null, this, Podcast_1607888793_6b119f5446_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", "Podcast_1607888793_6b119f5446_playlist.json");
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Shows fetched details for an item: clears the running task and the pending item at once,
     * then on the main thread removes progress dialog 3, fills the trackInfo fields and shows
     * dialog 2, whose onPrepareDialog turns them into visible sections. With stream info the title
     * gains the current song after a blank line and the stream section lists status, listeners,
     * peak, maximum and bitrate; without it that section is empty and hidden.
     */
    void showTrackInfo(final AudioItem item, final StreamInfo info) {
        trackInfoTask = null;
        trackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    {
                        // Platform line separator; two of them put the song title after a blank
                        // line, e.g. "Radio One", blank line, "Some Song".
                        String nl = System.getProperty("line.separator");
                        if (info != null && info != StreamInfo.empty()) {
                            if (info.getSongTitle().length() > 0) {
                                trackInfoTitle = item.title + nl + nl + info.getSongTitle();
                            } else {
                                trackInfoTitle = item.title;
                            }
                            trackInfoShoutcast = "" +
                                getString(info.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + nl +
                                getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + nl +
                                getString(R.string.metadata_peak_listeners, info.peakListeners) + nl +
                                getString(R.string.metadata_max_listeners, info.maxListeners) + nl +
                                getString(R.string.metadata_bitrate, info.bitrate);
                        } else {
                            trackInfoTitle = item.title;
                            trackInfoShoutcast = "";
                        }
                        // Artist, album and year are emptied so their sections are hidden; only
                        // title, stream details and the item description can appear on this path.
                        trackInfoArtist = "";
                        trackInfoAlbum = "";
                        trackInfoYear = "";
                        trackInfoDescription = item.description;
                    }
                    // Starts the new dialog at the top; onPrepareDialog posts a scroll to this
                    // offset.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * Applies the repeat mode to the bound service and the local list and stores its enum name
     * under REPEAT_MODE in a shared preferences file; commit writes synchronously. The message is
     * only toasted when non-empty, so the options-menu paths, which pass null, change the mode
     * silently while the repeat button announces it.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev22397.app142262.SoundBoardActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        showToast(message);
    }

    /**
     * Shuffle mode is not persisted: it is set on the local list and, when the service holds the
     * same list, on the service's list object too, which can be the very same instance.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
        }
        if (isCurrentPlaylistPlaying()) {
            audioService.getPlaylist().shuffleMode = mode;
        }
        showToast(message);
    }

    /**
     * Reuses one Toast so a quick series of messages replaces its text instead of queuing separate
     * toasts; null or empty text shows nothing.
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
     * The same click listener serves OK and Cancel and tells them apart by the button constant;
     * dismissing with back or an outside touch goes to the cancel listener instead.
     */
    private void showPermissionDialog(String message,
                                      DialogInterface.OnClickListener listener,
                                      DialogInterface.OnCancelListener cancelListener) {
        AlertDialog dialog =
                new AlertDialog.Builder(this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, listener)
                        .setNegativeButton(android.R.string.cancel, listener)
                        .setOnCancelListener(cancelListener)
                        .create();
        dialog.show();
    }

    /**
     * Copies the field to a local first because CacheSyncTask calls this from a background thread
     * while onStop may null the field; false for a missing service, a null or empty name, or a
     * file that does not exist at the service's path.
     */
    private boolean isCachedFileAvailable(String fileName) {
        final AudioCacheService cacheService = this.cacheService;
        return cacheService != null && fileName != null && fileName.length() > 0
                && new File(cacheService.getFilePath(fileName)).exists();
    }

    /**
     * True only for a non-null uri that differs from the remembered one; null always yields false,
     * so an item without a uri never starts a metadata fetch.
     */
    private boolean isNewBadHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * Write-settings step of the ringtone flow: after the user agrees, opens the system screen for
     * this package's settings permission with request code 50, and onActivityResult continues with
     * saveWithPermission if the permission was granted. Declining or cancelling clears the pending
     * request.
     */
    private void requestWriteSettings(int requestCode, int trackIndex) {
        permissionRequestCode = requestCode;
        permissionTrackIndex = trackIndex;
        String message = getString(R.string.write_settings_permission_request);
        showPermissionDialog(message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.mivorio.dev22397.app142262"));
                        startActivityForResult(intent, 50);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        permissionRequestCode = -1;
                        permissionTrackIndex = -1;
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

    /* Keeps the service's current track when the service already plays this playlist. */
    private void syncWithService(Playlist newPlaylist) {
        // With either the service or the new list missing nothing happens; a service holding no
        // list skips the index logic and simply receives the new one below.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // When the service already holds the activity's current list object, no index is
                // carried over; only the state is copied below.
                if (!servicePlaylist.equals(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        // The service is on some other playlist, so it is left untouched.
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // The service's own index is trusted only while it still points at the item
                    // the service is playing; otherwise that item is looked up in the new list,
                    // first as an item and then by uri. Example: service at index 3 with its row 3
                    // matching the playing item → the new list gets index 3.
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or beyond the new list leaves the new list's own current
                    // index in place.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.state = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 2;
        }
    }

    /**
     * Looks the title view up lazily; playTrack and onStop reset titleView so the next call finds
     * it again.
     */
    private void showStatusText(String text) {
        statusText = text;
        if (titleView == null) {
            titleView = (TextView)findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    /**
     * Plays a row: sets the local index, takes the item from the adapter and, only when both an
     * item and the audio service exist, installs this list in the service and sends a PLAY intent
     * for the index. When the cache service holds a non-negative progress value for the uri it
     * goes along as SEEK_TO. Nothing is sent before the service connects.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        AudioItem item = null;
        if (adapter != null) {
            EpisodeAdapter episodeAdapter = (EpisodeAdapter)adapter;
            item = (AudioItem)episodeAdapter.getItem(index);
        }
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                audioService.setActive(true);
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", index);
                if (cacheService != null) {
                    int progress = cacheService.getProgress(item.uri);
                    if (progress >= 0) {
                        intent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", progress);
                    }
                }
                startService(intent);
                titleView = null;
                // The play intent doubles as the bind intent when the activity is not bound yet;
                // the requested flag keeps onStart from binding again before the connection
                // arrives.
                if (!audioBound) {
                    audioBindRequested = true;
                    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                }
            }
        }
    }

    /**
     * Checks in order: external storage mounted, a playlist, an item at a valid index, not a live
     * stream, and for the phone ringtone a telephony radio; the first failing check shows a long
     * toast with the reason. Otherwise SetRingtoneService gets the item, the playlist folder and
     * the type, and answers through the broadcasts SetRingtoneReceiver listens for.
     */
    private void setRingtone(final int trackIndex, int type) {
        if (isExternalStorageMounted()) {
            Playlist playlist = this.playlist;
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(trackIndex)) {
                    item = playlist.getItem(trackIndex);
                }
                if (item != null) {
                    if (item.trackType.isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream,
                                        getRingtoneTypeName(type)), Toast.LENGTH_LONG)
                                .show();
                    } else if (!isPhoneAvailable() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG)
                                .show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                            .show();
                }
            } else {
                Toast.makeText(this,
                        R.string.error_no_playlist, Toast.LENGTH_LONG)
                        .show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getRingtoneTypeName(type)), Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Maps the three RingtoneManager types to display names; any other type throws
     * IllegalArgumentException, and the callers only pass those three.
     */
    private String getRingtoneTypeName(int type) {
        int resId;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                resId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                resId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                resId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(resId);
    }

    /**
     * Asks AdManager to load an ad after the base class's delayed load.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        findViewById(R.id.contentAdLayout);
        AdManager.loadAd();
    }

    /**
     * Connection for the audio service, whose binder holds a reference to the service instance. On
     * connect the lists are reconciled: a service with no or an empty list gets this one; a
     * service holding the same list keeps it, and its instance becomes the activity's playlist and
     * the adapter's data; a service holding another list is left alone. A cache sync and any
     * pending auto-play follow, and the menu is rebuilt so Go To Current Track reflects the
     * service.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            ServiceBinder binder = (ServiceBinder)service;
            audioService = (AudioService)binder.serviceReference.get();
            // audioBound is set even when the reference yields nothing; the block below runs only
            // with both a playlist and a service.
            audioBound = true;
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setActive(true);
                } else {
                    boolean sameList = playlist.isSamePlaylist(servicePlaylist);
                    if (sameList) {
                        // Adopting the service's instance means index, state and mode changes made
                        // by either side are seen by both.
                        playlist = servicePlaylist;
                        audioService.playerType = 2;
                        audioService.setActive(true);

                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            EpisodeAdapter episodeAdapter = (EpisodeAdapter)adapter;
                            episodeAdapter.setPlaylist(servicePlaylist);
                        }
                    }
                }
                startCacheSync();
                // An auto-play request starts playback only when the service is stopped, or paused
                // on a different list, and is consumed either way. Example: service paused on this
                // same list → no restart, and autoPlayTrack becomes -1.
                if (autoPlayTrack >= 0) {
                    if (audioService.isStopped()
                            || (audioService.isPaused() && !playlist.isSamePlaylist(audioService.getPlaylist()))) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
            supportInvalidateOptionsMenu();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            audioBound = false;
        }
    };

    /**
     * Connection for the cache service: selects the shared cache file, preloads this activity's
     * own cache file, hands the service to the adapter as its cache snapshot and starts a
     * CacheSyncTask so cache states match the playlist. The audio service is marked active again
     * when it holds this list.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            ServiceBinder binder = (ServiceBinder)service;
            cacheService = (AudioCacheService)binder.serviceReference.get();
            cacheBound = true;
            cacheService.setCurrentFile("audio_cache.dat");
            cacheService.preload("Podcast_1607888793_6b119f5446_cache.dat");
            if (audioService != null && playlist != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (playlist.isSamePlaylist(servicePlaylist)) {
                    audioService.setActive(true);
                }
            }
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                EpisodeAdapter episodeAdapter = (EpisodeAdapter)adapter;
                episodeAdapter.setCacheSnapshot(cacheService);
            }
            cacheSyncTask = new CacheSyncTask();
            if (cacheSyncTask != null) {
                cacheSyncTask.execute();
            }
        }

        // Clears the bound flag and the adapter's snapshot; the cacheService reference itself
        // stays until onStop.
        @Override
        public void onServiceDisconnected(ComponentName className) {
            cacheBound = false;
            cacheSnapshot = null;
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                EpisodeAdapter episodeAdapter = (EpisodeAdapter)adapter;
                episodeAdapter.setCacheSnapshot(null);
            }
        }
    };

    /**
     * Alternates the current-time view between visible and hidden on each tick the timer delivers;
     * the flag flips after it is applied, so starting from false the view is hidden first, then
     * shown. Nothing happens before the time view has been found.
     */
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(timeVisible ? View.VISIBLE : View.INVISIBLE);
                timeVisible = !timeVisible;
            }
        }
    });

    /**
     * Updates the seek bar and elapsed time from the service position, then reposts itself 1000 ms
     * later on the seek bar only while the service reports playing, so the chain ends by itself on
     * pause or stop. A position of -1 means unknown: the bar gets -1 and the text shows "0:00"
     * instead of a formatted time.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (progressBar != null) {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        progressBar.setProgress(position);
                        if (currentTimeView == null) {
                            currentTimeView = (TextView)findViewById(R.id.time_current);
                        }
                        if (currentTimeView != null) {
                            currentTimeView.setText(TimeFormatter.format(position));
                        }
                    } else {
                        progressBar.setProgress(position);
                        if (currentTimeView == null) {
                            currentTimeView = (TextView)findViewById(R.id.time_current);
                        }
                        if (currentTimeView != null) {
                            currentTimeView.setText("0:00");
                        }
                    }
                    if (audioService.isPlaying()) {
                        progressBar.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * Request 50 returns from the write-settings screen: if writing is now allowed and a request
     * is still pending, the flow continues with the storage step; otherwise the pending request is
     * dropped. The base class always sees the result too.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 50:
                if (canWriteSettings()) {
                    if (permissionRequestCode != -1 && permissionTrackIndex != -1) {
                        saveWithPermission(permissionRequestCode, permissionTrackIndex);
                    }
                } else {
                    permissionRequestCode = -1;
                    permissionTrackIndex = -1;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Transport and mode buttons. Play installs the local list in the service and starts it at the
     * list's current index, or 0 without a list. Pause and stop only forward an action when bound.
     * Previous and next go through the service when it holds this list; otherwise they only move
     * the local cursor and redraw the rows.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int defaultIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", defaultIndex);
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
                    startService(intent);
                    getEventName();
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
            } else if (id == R.id.next) {
                if (isCurrentPlaylistPlaying()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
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
            } else if (id == R.id.indicator_shuffle) {
                Playlist.ShuffleMode mode = getShuffleMode();
                // Any mode other than SEQUENTIAL counts as on, so the click turns shuffle off.
                if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                    mode = Playlist.ShuffleMode.SHUFFLE;
                    setShuffleMode(mode, getString(R.string.audio_shuffle_is_on));
                } else {
                    mode = Playlist.ShuffleMode.SEQUENTIAL;
                    setShuffleMode(mode, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; without a playlist the cycle
                // starts from OFF, so the first click selects ONE_TRACK and still stores it for
                // the service and in preferences.
                Playlist.RepeatMode mode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                switch (mode) {
                    case OFF:
                        mode = Playlist.RepeatMode.ONE_TRACK;
                        setRepeatMode(mode, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        mode = Playlist.RepeatMode.ALL_TRACKS;
                        setRepeatMode(mode, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        mode = Playlist.RepeatMode.OFF;
                        setRepeatMode(mode, getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    /**
     * Context actions: the group id picks the action and the item id is the list row, as added by
     * onCreateContextMenu. Handled groups return true even when a precondition stops the action;
     * an item id of -1 or an unknown group goes to the base class.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int menuItemIndex = item.getItemId();
        if (menuItemIndex != -1) {
            boolean launched;
            Intent intent;
            switch (item.getGroupId()) {
                case 1:
                    // Ringtone, notification and alarm share a two-step flow: permission to write
                    // system settings first, then the storage permission and setRingtone.
                    if (ringtonePermissionPending) {
                        if (canWriteSettings()) {
                            saveWithPermission(1, menuItemIndex);
                        } else {
                            requestWriteSettings(1, menuItemIndex);
                        }
                    }
                    break;
                case 2:
                    if (notificationPermissionPending) {
                        if (canWriteSettings()) {
                            saveWithPermission(2, menuItemIndex);
                        } else {
                            requestWriteSettings(2, menuItemIndex);
                        }
                    }
                    break;
                case 3:
                    if (alarmPermissionPending) {
                        if (canWriteSettings()) {
                            saveWithPermission(3, menuItemIndex);
                        } else {
                            requestWriteSettings(3, menuItemIndex);
                        }
                    }
                    break;
                case 4:
                    intent = null;
                    // The share text comes from describeItem and falls back to the activity title;
                    // a missing list or item gives an error toast and nothing is shared.
                    if (shareEnabled) {
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(menuItemIndex);
                            if (audioItem != null) {
                                String title = describeItem(audioItem);
                                if (title.length() == 0) {
                                    title = getString(R.string.listening_to, AppHelper.getActivityTitle(this, activityIndex));
                                }
                                intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(android.content.Intent.EXTRA_TEXT, title);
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
                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(menuItemIndex);
                        if (audioItem != null) {
                            // Opening dialog 3 runs onPrepareDialog, which starts the fetch for
                            // the item stored here.
                            trackInfoItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(menuItemIndex);
                        if (audioItem != null) {
                            // Download and play is refused silently for items that cannot be
                            // downloaded or are live streams.
                            if (audioItem.isDownloadable() && !audioItem.trackType.isLiveStream()) {
                                int requestCode = RequestCodes.next();
                                // The PendingIntent carries a PLAY request for this row; the bound
                                // cache service receives it with the queued download, or, when
                                // unbound, it travels in a DOWNLOAD intent with AUTOPLAY set.
                                PendingIntent pendingIntent = createPlayPendingIntent(this, playlist, menuItemIndex, audioItem.title, requestCode);
                                if (pendingIntent != null) {
                                    if (cacheService != null) {
                                        cacheService.queueDownloadWithOptions(audioItem.uri, false, true, pendingIntent);
                                    } else {
                                        intent = new Intent(
                                                "com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null,
                                                getApplicationContext(), AudioCacheService.class);
                                        intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", audioItem.uri);
                                        intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", true);
                                        intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY_INTENT", pendingIntent);
                                        startService(intent);
                                    }
                                    getEventName();
                                    getActivityTitleForAnalytics();
                                } else {
                                    Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(menuItemIndex);
                        if (audioItem != null) {
                            if (audioItem.isDownloadable() && !audioItem.trackType.isLiveStream()) {
                                // Plain download without auto-play, queued directly when bound or
                                // sent as a DOWNLOAD intent with AUTOPLAY false otherwise.
                                if (cacheService != null) {
                                    cacheService.queueDownload(audioItem.uri, false);
                                } else {
                                    intent = new Intent(
                                            "com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", audioItem.uri);
                                    intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                case 13:
                    if (playlist != null) {
                        // Cancelling needs the bound cache service; there is no intent path here.
                        if (cacheService != null) {
                            AudioItem audioItem = playlist.getItem(menuItemIndex);
                            if (audioItem != null) {
                                cacheService.cancelDownload(audioItem.uri);
                            }
                        }
                    }
                    break;
                case 14:    /* Stream */
                case 15:    /* Play */
                    // Stream and Play both go through playTrack, which sends the same PLAY request
                    // for the row.
                    playTrack(menuItemIndex);
                    getEventName();
                    getActivityTitleForAnalytics();
                    break;
                case 16:    /* Pause */
                    // Pause and Stop act only on the row the service is currently on from this
                    // list; the service is marked active with player type 2 before the action is
                    // sent.
                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                            if (playlist.isCurrent(menuItemIndex)) {
                                launched = true;
                            } else {
                                launched = false;
                            }
                        } else {
                            launched = false;
                        }
                        if (launched) {
                            audioService.playerType = 2;
                            audioService.setActive(true);
                            intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 17:    /* Stop */
                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                            if (playlist.isCurrent(menuItemIndex)) {
                                launched = true;
                            } else {
                                launched = false;
                            }
                        } else {
                            launched = false;
                        }
                        if (launched) {
                            audioService.playerType = 2;
                            audioService.setActive(true);
                            intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 18:    /* Rewind */
                    // Rewind on the current row seeks the service to 0 and resets saved progress;
                    // on any other row it only resets the progress the cache service keeps. Rows
                    // are redrawn whenever something changed. Both paths need the audio service to
                    // be bound.
                    if (audioService != null && playlist != null) {
                        boolean isCurrent = false;
                        if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                            if (playlist.isCurrent(menuItemIndex)) {
                                isCurrent = true;
                            }
                        }
                        boolean refresh = false;
                        if (isCurrent) {
                            audioService.playerType = 2;
                            audioService.setActive(true);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getUri(menuItemIndex), 0);
                            }
                            refresh = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getUri(menuItemIndex), 0);
                            refresh = true;
                        }
                        if (refresh) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:    /* Delete */
                    // Deletion goes through the bound cache service, or as a DELETE intent that
                    // starts that service when unbound.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(menuItemIndex);
                        if (audioItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteCache(audioItem.uri);
                            } else {
                                intent = new Intent(
                                        "com.mivorio.dev22397.app142262.AudioCache.action.DELETE", null,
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
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Sets up the list, restores saved state, reads the auto-play row from the launching intent
     * and chooses a playlist source. If the manager is idle and the resource arrays describe an
     * expandable list, the saved file is loaded asynchronously; otherwise the list is built
     * directly from the resource arrays and shown at once. If the manager is busy, the activity
     * only waits for its broadcast, spinning the refresh action while it expands.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcast = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Podcast_1607888793_6b119f5446_activity_title);

        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (activityIndex == -1) {
            activityIndex = AppHelper.getActivityIndex(this);
        }

        Intent intent;

        boolean hasTrackInfo = false;
        if (savedInstanceState != null) {
            // Keys match those written in onSaveInstanceState; a missing key yields null, false or
            // the 0 default.
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // A parcelled item means a details fetch was running when state was saved; together
            // with showingTrackInfo it makes the load below use a zero maximum age.
            hasTrackInfo = trackInfoItem != null;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                showStatusText(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        intent = getIntent();
        if (intent != null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        autoPlayPending = false;
        if (!Podcast_1607888793_6b119f5446_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Podcast_1607888793_6b119f5446_track_types,
                    R.array.Podcast_1607888793_6b119f5446_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 86400000 ms is 24 hours.
                long maxAge = 86400000L;
                if (showingTrackInfo || hasTrackInfo) {
                    maxAge = 0L;
                }
                loadPlaylist(maxAge);
            } else {
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                // expandPlaylist gives its template list this same id.
                builder.id = "Podcast_1607888793_6b119f5446/podcast_playlist_32";
                Playlist.PlaylistBuilder resourceBuilder = builder.withResources(this,
                        R.array.Podcast_1607888793_6b119f5446_track_files,
                        R.array.Podcast_1607888793_6b119f5446_track_titles,
                        R.array.Podcast_1607888793_6b119f5446_track_descriptions,
                        R.array.Podcast_1607888793_6b119f5446_track_types);
                resourceBuilder.source = Playlist.PlaylistSource.MANUAL;
                // During onCreate neither the playlist nor the audio service is set yet, so
                // getShuffleMode returns SEQUENTIAL here.
                resourceBuilder.shuffleMode = getShuffleMode();
                resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
                resourceBuilder.itemClassName = "com.mivorio.dev22397.app142262.Podcast_1607888793_6b119f5446_Episode";
                playlist = resourceBuilder.build();
                // The audio service is not bound yet, so refreshList only builds the adapter here;
                // auto-play waits for onServiceConnected.
                refreshList();
            }
        } else {
            if (savedInstanceState == null) {
                // Only a fresh start recomputes the flags; after recreation the restored values
                // stand.
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Podcast_1607888793_6b119f5446_track_types,
                        R.array.Podcast_1607888793_6b119f5446_track_files);
            }
            boolean expanding = Podcast_1607888793_6b119f5446_PlaylistManager.isExpanding(this);
            if (expanding) {
                startRefreshAnimation();
            }
        }

        // Hardware volume keys then adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        findViewById(R.id.contentAdLayout);
        AdManager.loadAd();

        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Dialog 2 shows track details built from the trackInfo fields and clears showingTrackInfo on
     * OK or cancel so it is not reopened after recreation. Dialog 3 is an indeterminate progress
     * dialog; cancelling it cancels the running fetch, forgets the item and removes the dialog so
     * the next showDialog(3) builds a new one.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 2: /* track info dialog */
                trackInfoView = LayoutInflater.from(this).inflate(
                        R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                showingTrackInfo = false;
                            }
                        });
                return builder.create();
            case 3: /* getting track info dialog */
                ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage(getString(R.string.getting_track_info));
                dialog.setIndeterminate(true);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // Without a running task the cancel only dismisses the dialog and leaves
                        // trackInfoItem as it was.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            trackInfoItem = null;
                            removeDialog(3);
                        }
                    }
                });
                return dialog;
            default:
                return super.onCreateDialog(id);
        }
    }

    /**
     * The share entry is pinned to the toolbar when enabled and removed otherwise; the refresh
     * entry is kept only when the list can be refreshed, and a refresh animation requested before
     * the menu existed starts now that the item is known.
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
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    /**
     * Cancels any details fetch and drops the service reference; unbinding has already happened in
     * onStop.
     */
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Menu actions. Refresh saves the scroll position and re-expands the list. Go To Current Track
     * opens the episode screen at the current index only when the service holds this list, passing
     * the list through the manager's static slot rather than the intent. Shuffle entries work
     * without a playlist; repeat entries need one. Unhandled ids fall back to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = false;
        int itemId = item.getItemId();
        Intent intent;
        switch (itemId) {
            case R.id.refresh:
                saveScrollPosition();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            case R.id.preferences:
                intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                handled = true;
                break;
            case R.id.goto_current_track:
                boolean hasTrack = false;
                int trackIndex = -1;
                if (playlist != null && audioService != null) {
                    boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                    trackIndex = playlist.getCurrentIndex();
                    if (sameList && trackIndex != -1) {
                        intent = new Intent(this, Podcast_1607888793_6b119f5446_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", trackIndex);
                        Podcast_1607888793_6b119f5446_PlaylistManager.setCurrentPlaylist(playlist);
                        hasTrack = true;
                        startActivity(intent);
                    }
                }
                if (!hasTrack) {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                handled = true;
                break;
            case R.id.stop:
                if (audioService != null) {
                    intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = true;
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = true;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;
            case R.id.share:
            {
                String description;
                description = "";
                // The service's now-playing text is preferred, followed by the uri of its item;
                // the no_track placeholder is not shared. Without a track the local current item
                // is described instead, and an empty result falls back to the activity title.
                if (audioService != null && audioService.hasTrack()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        description = getString(R.string.listening_to, title);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null) {
                        if (description.length() > 0) {
                            description += " ";
                        }
                        description += currentItem.uri;
                    }
                } else {
                    if (playlist != null) {
                        int currentTrackIndex = playlist.getCurrentIndex();
                        if (currentTrackIndex != -1) {
                            description = describeItem(playlist.getCurrentItem());
                        }
                    }
                }
                if (description.length() == 0) {
                    description = getString(R.string.listening_to, AppHelper.getActivityTitle(this, activityIndex));
                }
                intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, description);
                startActivity(intent);
                handled = true;
            }
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Saving here keeps the first visible row, player state and current index even if the process
     * is later ended.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveScrollPosition();
        retainingInstance = false;
    }

    /**
     * Case 2 fills the details dialog: the title falls back to a no-title string, and the artist,
     * album, year, stream and description sections each show heading, divider and text together
     * when their field is non-empty and hide all three otherwise. Case 3 starts the fetch that
     * later feeds dialog 2, chosen by the kind of item.
     */
    @Override
    protected void onPrepareDialog(int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2: /* track info dialog */
                if (showingTrackInfo && trackInfoView != null) {
                    String title;
                    TextView titleTextView = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (titleTextView != null) {
                        title = trackInfoTitle;
                        if (title == null
                                || title.length() == 0) {
                            title = getString(R.string.track_has_no_title);
                        }
                        titleTextView.setText(title);
                    }
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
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
                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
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
                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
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
                    View descriptionHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView descriptionTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (descriptionTextView != null) {
                            descriptionTextView.setText(trackInfoShoutcast);
                            descriptionTextView.setVisibility(View.VISIBLE);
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
                    // The same three local variables are reused for the description section once
                    // the stream section is done.
                    descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    descriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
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
                            ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                final ScrollView finalScrollView = scrollView;
                                // Posted so the scroll happens after the dialog has laid out the
                                // new text; ScrollView clamps scrollTo to the current content
                                // height, so an earlier call could stop short.
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        finalScrollView.scrollTo(0, trackInfoScrollY);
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
            case 3: /* getting track info dialog */
                // onPrepareDialog runs on every showDialog(3), so each showing starts a new fetch
                // for the stored item.
                final AudioItem actualItem = trackInfoItem;
                if (actualItem != null) {
                    if (actualItem.trackType.isLiveStream()) {
                        // A live stream whose uri matches the remembered one skips the network
                        // request and shows an empty details result right away.
                        if (isNewBadHtml(actualItem.uri)) {
                            /* Fetch the stream's metadata */
                            trackInfoItem = actualItem;
                            MetadataTask.Listener listener = new Podcast_1607888793_6b119f5446_StreamInfoListener(this, actualItem);
                            MetadataTask metadataTask = new MetadataTask(listener);
                            trackInfoTask = metadataTask;
                            metadataTask.execute(new String[]{actualItem.uri});
                        } else {
                            showTrackInfo(actualItem, StreamInfo.empty());
                        }
                    } else {
                        trackInfoItem = actualItem;
                        TrackInfoCallback listener = new Podcast_1607888793_6b119f5446_TrackInfoCallback(this, actualItem);
                        // Bundled assets are read through a file descriptor opened from the app's
                        // assets, with the playlist folder prefixed when set; e.g. folder "audio"
                        // and uri "ep1.mp3" open "audio/ep1.mp3".
                        if (actualItem.isAsset()) {
                            AssetInfoTask assetInfoTask = new AssetInfoTask(listener);
                            trackInfoTask = assetInfoTask;
                            try {
                                String uri = actualItem.uri;
                                String folder = playlist != null ? playlist.folder : null;
                                if (folder != null && !"".equals(folder)) {
                                    uri = folder + "/" + uri;
                                }
                                assetInfoTask.execute(new AssetFileDescriptor[]{getAssets().openFd(uri)});
                            } catch (IOException ioex) {
                                ioex.printStackTrace();
                                trackInfoTask = null;
                                trackInfoItem = null;
                                if (handler != null) {
                                    handler.post(new Podcast_1607888793_6b119f5446_ShowItemInfoRunnable(this, actualItem));
                                }
                            }
                        } else {
                            // Any other item is inspected by its URL.
                            UrlInfoTask urlInfoTask = new UrlInfoTask(listener);
                            trackInfoTask = urlInfoTask;
                            String streamSpec = actualItem.uri;
                            urlInfoTask.execute(new String[]{streamSpec});
                        }
                    }
                } else {
                    // Without an item, the TrackInfoFailedToast runnable is posted instead of
                    // starting a fetch.
                    if (handler != null) {
                        handler.post(new Podcast_1607888793_6b119f5446_TrackInfoFailedToast(this));
                    }
                }
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        /* Hide "Go To Current Track" if no current track */
        MenuItem trackItem = menu.findItem(R.id.goto_current_track);
        // Recomputed each time the menu is prepared, which supportInvalidateOptionsMenu triggers
        // after a service connection or a list load; the entry shows only when the service holds
        // this list and the list has a current index.
        if (trackItem != null) {
            boolean enabled = false;
            if (playlist != null && audioService != null) {
                boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                int trackIndex = playlist.getCurrentIndex();
                if (sameList && trackIndex != -1) {
                    enabled = true;
                }
            }
            trackItem.setVisible(enabled);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Codes 1, 2 and 3 finish the ringtone flow for the stored row when the first result is a
     * grant; an empty result array, as for an interrupted request, counts as a denial. Other codes
     * go to the base class. The pending request is cleared in every case.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(permissionTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(permissionTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(permissionTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(
                        requestCode, permissions, grantResults);
                break;
            }
        }
        permissionRequestCode = -1;
        permissionTrackIndex = -1;
    }

    /**
     * On returning from the background, an expandable list follows the manager's persisted status:
     * EXPANDED starts a new expansion, SAVED reloads the file with a 24-hour maximum age, and any
     * other status leaves the list as it is.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.onActivityRestart();
            PlaylistStatus playlistStatus = Podcast_1607888793_6b119f5446_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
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
    protected void onUserLeaveHint() {
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Writes the keys onCreate reads back. The dialog's scroll offset is captured only while the
     * dialog is showing; otherwise the key is absent and onCreate restores 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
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

    /**
     * Binds the audio service with BIND_AUTO_CREATE without starting it here; playTrack and the
     * buttons start it. The cache service is both started and bound, so it keeps running after
     * unbinding; an already bound cache service only re-selects and preloads its files. The four
     * receivers are registered with LocalBroadcastManager for the actions they handle.
     */
    @Override
    public void onStart() {
        super.onStart();
        streamMode = PodcastPreferences.getPlayerType(this);
        if (!audioBound && !audioBindRequested) {
            audioBindRequested = true;
            Intent intent = new Intent(
                    "com.mivorio.dev22397.app142262.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound && !cacheStartRequested) {
            cacheStartRequested = true;
            Intent intent = new Intent(
                    "com.mivorio.dev22397.app142262.AudioCache.action.START", null,
                    getApplicationContext(), AudioCacheService.class);
            startService(intent);
            bindService(intent, cacheConnection,
                    Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (cacheBound) {
            if (cacheService != null) {
                cacheService.setCurrentFile("audio_cache.dat");
                cacheService.preload("Podcast_1607888793_6b119f5446_cache.dat");
            }
        }
        if (cacheReceiver == null) {
            IntentFilter filter =
                    new IntentFilter("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null) {
                localBroadcast.registerReceiver(cacheReceiver, filter);
            }
        }
        if (audioServiceReceiver == null) {
            IntentFilter filter =
                    new IntentFilter("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142262.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcast.registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter =
                    new IntentFilter("com.mivorio.dev22397.app142262.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev22397.app142262.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcast.registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.Podcast_1607888793_6b119f5446.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev22397.app142262.Podcast_1607888793_6b119f5446.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev22397.app142262.Podcast_1607888793_6b119f5446.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev22397.app142262.Podcast_1607888793_6b119f5446.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev22397.app142262.Podcast_1607888793_6b119f5446.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                localBroadcast.registerReceiver(playlistReceiver, filter);
            }
        }
    }

    /**
     * Tears down what onStart set up. An expandable list is saved unless the manager is already
     * saving or expanding. The cache service is asked to save before its reference is cleared,
     * since requestSave receives that reference. Unbinding also runs when a bind was only
     * requested, which cancels a connection that has not arrived yet.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable) {
            if (!Podcast_1607888793_6b119f5446_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (audioBound || audioBindRequested) {
            unbindService(audioConnection);
            audioBound = false;
            audioBindRequested = false;
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
            EpisodeAdapter episodeAdapter = (EpisodeAdapter)adapter;
            episodeAdapter.setCacheSnapshot(null);
        }
        AudioCacheService.requestSave(this, cacheService);
        if (cacheBound || cacheStartRequested) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheStartRequested = false;
            cacheService = null;
        }
        if (cacheReceiver != null) {
            localBroadcast.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        if (audioServiceReceiver != null) {
            localBroadcast.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            localBroadcast.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            localBroadcast.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        titleView = null;
        progressBar = null;
        stopRefreshAnimation();
    }

    /**
     * True whenever the bound service holds the same list, whether it is playing, paused or
     * stopped.
     */
    private boolean isCurrentPlaylistPlaying() {
        return audioService != null
                && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Prepares a template list in the manager's static slot with this activity's id, modes and
     * item class, then sends EXPAND with the resource array ids, the file name and
     * SAVE_AFTER_EXPANDING, and starts the refresh animation. The expanded list comes back in a
     * PLAYLIST_EXPANDED broadcast, which also stops the animation.
     */
    private void expandPlaylist() {
        Intent intent = new Intent(
                "com.mivorio.dev22397.app142262.Podcast_1607888793_6b119f5446.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Podcast_1607888793_6b119f5446_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.id = "Podcast_1607888793_6b119f5446/podcast_playlist_32";
        builder.source = Playlist.PlaylistSource.MANUAL;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.itemClassName = "com.mivorio.dev22397.app142262.Podcast_1607888793_6b119f5446_Episode";
        Podcast_1607888793_6b119f5446_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1607888793_6b119f5446_track_files);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1607888793_6b119f5446_track_titles);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1607888793_6b119f5446_track_descriptions);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1607888793_6b119f5446_track_types);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", "Podcast_1607888793_6b119f5446_playlist.json");
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshAnimation();
    }

    /* Without the menu item yet, the animation starts once the options menu is created. */
    private void startRefreshAnimation() {
        boolean startWhenReady;
        // With the item present the action view is expanded now and the deferred flag is cleared.
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            startWhenReady = false;
        } else {
            startWhenReady = true;
        }
        startProgressWhenReady = startWhenReady;
    }

    /**
     * Also clears the deferred flag so a later menu creation does not start the animation again.
     */
    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Creates the adapter on first use, otherwise swaps its list and, if bound, its cache
     * snapshot, then restores the saved scroll row. With a list and the audio service both present
     * it consumes pending auto-play requests, playing only when the service is stopped or paused
     * on another list; unlike onServiceConnected, the first-track request is subject to that rule
     * too. Both requests are cleared even when nothing plays.
     */
    private void refreshList() {
        if (recyclerView == null) {
            return;
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null) {
            adapter = new EpisodeAdapter(this, this, this,
                    playlist, cacheService,
                    R.layout.podcast_list_row_podcast_1607888793_6b119f5446);
            recyclerView.setAdapter(adapter);
        } else {
            EpisodeAdapter episodeAdapter = (EpisodeAdapter)adapter;
            if (episodeAdapter != null) {
                episodeAdapter.setPlaylist(playlist);
                if (cacheService != null) {
                    episodeAdapter.setCacheSnapshot(cacheService);
                }
            }
        }
        restoreScrollPosition();
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                Playlist servicePlaylist = audioService.getPlaylist();
                boolean sameList = playlist.isSamePlaylist(servicePlaylist);
                if (audioService.isStopped()
                        || (audioService.isPaused() && !sameList)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
                autoPlayPending = false;
            } else if (autoPlayPending) {
                Playlist servicePlaylist = audioService.getPlaylist();
                boolean sameList = playlist.isSamePlaylist(servicePlaylist);
                if (audioService.isStopped()
                        || (audioService.isPaused() && !sameList)) {
                    playTrack(0);
                }
                autoPlayPending = false;
            }
        }
    }

    /**
     * Negative positions are ignored; otherwise the episode screen opens at that row with
     * CLEAR_TOP, receives the list through the manager's static slot and is launched through
     * AdManager.
     */
    @Override
    public void onItemClick(int position) {
        if (position < 0) {
            return;
        }
        Intent intent = new Intent(this, Podcast_1607888793_6b119f5446_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", position);
        Podcast_1607888793_6b119f5446_PlaylistManager.setCurrentPlaylist(playlist);
        AdManager.launch(this, new ActivityLaunch(this, intent));
    }

    /**
     * Builds the per-row context menu; each item id is the row and each group id the action
     * onContextItemSelected runs. Playback and cache entries need the bound cache service. Remote
     * downloadable items not yet cached get download, cancel, stream, pause, stop and rewind
     * entries from the cache and service states; local, cached or non-downloadable items get play,
     * pause, stop, rewind and delete from the list's playback state. Share is added last when
     * enabled.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, int position) {
        if (playlist != null) {
            if (playlist.isValidIndex(position)) {
                AudioItem item = playlist.getItem(position);
                if (item != null) {
                    menu.setHeaderTitle(item.title);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (cacheService != null) {
                    if (item != null && item.isDownloadable() && !item.isLocal() && !cacheService.isCached(item.uri)) {
                        if (offlineActionsEnabled) {
                            CacheItem.CacheState state = cacheService.getState(item.uri);
                            // Example: STREAMING passes this test, so Download is offered while
                            // the next check hides Download and play; QUEUED, DOWNLOADING,
                            // DOWNLOADED and PLAYING offer neither.
                            boolean canDownload = state != CacheItem.CacheState.QUEUED
                                    && state != CacheItem.CacheState.DOWNLOADING
                                    && state != CacheItem.CacheState.DOWNLOADED
                                    && state != CacheItem.CacheState.PLAYING;
                            if (canDownload) {
                                if (cacheService.getState(item.uri) != CacheItem.CacheState.STREAMING) {
                                    menu.add(11, position, 0, R.string.audio_context_menu_download_and_play);
                                }
                                menu.add(12, position, 0, R.string.audio_context_menu_download);
                            }
                        }
                        boolean isDownloading = cacheService.getState(item.uri) == CacheItem.CacheState.DOWNLOADING;
                        if (isDownloading) {
                            menu.add(13, position, 0, R.string.audio_context_menu_cancel_download);
                        }
                        CacheItem.CacheState streamState = cacheService.getState(item.uri);
                        boolean canStream = streamState != CacheItem.CacheState.STREAMING
                                && streamState != CacheItem.CacheState.DOWNLOADING
                                && streamState != CacheItem.CacheState.DOWNLOADED
                                && streamState != CacheItem.CacheState.PLAYING;
                        if (canStream) {
                            menu.add(14, position, 0, R.string.audio_context_menu_stream);
                        }
                        boolean sameList = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist());
                        boolean isCurrent = sameList && playlist.isCurrent(position);
                        if (isCurrent && audioService.isPlaying()) {
                            menu.add(16, position, 0, R.string.audio_context_menu_pause);
                        }
                        if (isCurrent && (audioService.isPlaying() || audioService.isPaused())) {
                            menu.add(17, position, 0, R.string.audio_context_menu_stop);
                            if (audioService != null && audioService.getPosition() > 0) {
                                menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                            }
                        } else {
                            // For a row that is not the current one, Rewind appears once the cache
                            // service remembers a positive offset for it.
                            int progress = cacheService.getProgress(item.uri);
                            if (progress > 0) {
                                menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                            }
                        }
                    } else {
                        boolean sameList = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist());
                        boolean isCurrent = sameList && playlist.isCurrent(position);
                        // The list's own state, copied from the service in syncWithService or
                        // shared after adopting the service's instance, decides these entries
                        // rather than the service's flags.
                        AudioService.PlaybackState state = playlist.state;
                        if (!isCurrent || state != AudioService.PlaybackState.Playing) {
                            menu.add(15, position, 0, R.string.audio_context_menu_play);
                        }
                        if (isCurrent) {
                            if (state == AudioService.PlaybackState.Playing || state == AudioService.PlaybackState.Preparing) {
                                menu.add(16, position, 0, R.string.audio_context_menu_pause);
                            }
                            if (state != AudioService.PlaybackState.Stopped) {
                                menu.add(17, position, 0, R.string.audio_context_menu_stop);
                            }
                            if (audioService != null && audioService.getPosition() > 0) {
                                menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                            }
                        } else {
                            int progress = cacheService.getProgress(item.uri);
                            if (progress > 0) {
                                menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                            }
                        }
                        if (item != null) {
                            if (cacheService.isCached(item.uri)) {
                                menu.add(19, position, 0, R.string.audio_context_menu_delete);
                            }
                        }
                    }
                }
                if (shareEnabled) {
                    menu.add(4, position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    /**
     * Prefers the local list's mode, then the service's, and falls back to SEQUENTIAL when neither
     * exists.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode result = null;
        if (result == null) {
            if (playlist != null) {
                result = playlist.shuffleMode;
            } else if (audioService != null) {
                result = audioService.getShuffleMode();
            } else {
                result = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return result;
    }

    /**
     * Reads the row saved by saveScrollPosition from this activity's private preferences,
     * defaulting to the top.
     */
    private void restoreScrollPosition() {
        final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Stores the first fully visible row, or 0 when none is fully visible, plus the list's
     * playback state name and current index, committing synchronously.
     */
    private void saveScrollPosition() {
        if (layoutManager != null) {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == RecyclerView.NO_POSITION) {
                index = 0;
            }
            final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                final SharedPreferences.Editor editor = prefs.edit();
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

    /**
     * Hands the current list to the manager through its static slot and asks it to write the
     * playlist file; the receiver's PLAYLIST_SAVED branch does nothing with the result.
     */
    private void savePlaylist() {
        Intent intent = new Intent(
                "com.mivorio.dev22397.app142262.Podcast_1607888793_6b119f5446.PlaylistManager.action.SAVE",
                null,
                this,
                Podcast_1607888793_6b119f5446_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", "Podcast_1607888793_6b119f5446_playlist.json");
        Podcast_1607888793_6b119f5446_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Reconciles cache entries with the playlist off the main thread and reports whether anything
     * changed. Pinned entries lose their pin unless storage is available and the file exists;
     * unpinned DOWNLOADED entries gain a pin if so, or drop back to NONE. With the audio service
     * present it also re-queues QUEUED downloads, marks stale PLAYING or STREAMING entries STOPPED
     * and writes the playing track's state.
     */
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... param) {
            boolean modified = false;
            // Reads the three fields once at the start, so this run works on the objects that
            // existed then even if onStop clears the fields meanwhile.
            final AudioCacheService cacheService = Podcast_1607888793_6b119f5446.this.cacheService;
            final AudioService audioService = Podcast_1607888793_6b119f5446.this.audioService;
            final Playlist playlist = Podcast_1607888793_6b119f5446.this.playlist;
            if (playlist == null || cacheService == null) {
                if (playlist != null) {
                    AudioCacheService audioCacheService = cacheService;
                }
                return false;
            }
            // Both flags hold the result of the same external-storage availability check.
            boolean viaWifi = StorageUtils.isExternalStorageAvailable();
            boolean viaMobile = StorageUtils.isExternalStorageAvailable();
            boolean isPlayingList = true;
            // While the service is on another list the current item is an empty item, and
            // isPlayingList being false keeps every row from being treated as the playing track.
            AudioItem currentItem = AudioItem.empty();
            if (audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                isPlayingList = playlist.isSamePlaylist(servicePlaylist);
                if (isPlayingList) {
                    currentItem = audioService.getCurrentItem();
                } else {
                    currentItem = AudioItem.empty();
                }
                int max = playlist.size();
                for (int i = 0; i < max; i++) {
                    // Checked per row so a cancel from onStop or a new LOADED broadcast ends the
                    // loop early; rows already handled keep their changes.
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem item = playlist.getItem(i);
                    if (item != null) {
                        String url = item.uri;
                        boolean isSameTrack = item.isSameAs(currentItem);
                        if (cacheService.containsItem(url)) {
                            CacheItem cacheItem = cacheService.getCacheItem(url);
                            if (cacheItem.pinned) {
                                boolean alwaysValid = viaWifi;
                                boolean isPinnedValid = alwaysValid && isCachedFileAvailable(cacheItem.fileName);
                                if (!isPinnedValid) {
                                    cacheService.setPinned(url, false);
                                    modified = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                boolean alwaysValid = viaWifi;
                                boolean isPinnedValid = alwaysValid && isCachedFileAvailable(cacheItem.fileName);
                                if (isPinnedValid) {
                                    cacheService.setPinned(url, true);
                                } else {
                                    cacheService.setState(url, CacheItem.CacheState.NONE);
                                }
                                modified = true;
                            }
                            CacheItem.CacheState cacheState = cacheItem.state;
                            // Queued entries are queued again only while storage is available, and
                            // never for live streams or items that cannot be downloaded.
                            if (viaMobile && cacheState == CacheItem.CacheState.QUEUED) {
                                if (item.isDownloadable()) {
                                    if (!item.trackType.isLiveStream()) {
                                        cacheService.queueDownload(item.uri, false);
                                    }
                                }
                            } else if ((cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING) && (!isPlayingList || !isSameTrack)) {
                                cacheService.setState(url, CacheItem.CacheState.STOPPED);
                                modified = true;
                            }
                        }
                        // Runs whether or not containsItem was true for the uri; a stopped service
                        // leaves the entry unchanged.
                        if (isPlayingList && isSameTrack) {
                            boolean setState = false;
                            if (audioService.isPlaying()) {
                                setState = true;
                                CacheItem.CacheState state = audioService.isStreaming()
                                        ? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING;
                                cacheService.setState(url, state);
                            } else if (audioService.isPaused()) {
                                setState = true;
                                cacheService.setState(url, CacheItem.CacheState.PAUSED);
                            }
                            if (setState) {
                                modified = true;
                            }
                        }
                    }
                }
            } else {
                int max = playlist.size();
                for (int i = 0; i < max; i++) {
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem item = playlist.getItem(i);
                    if (item != null) {
                        String url = item.uri;
                        if (cacheService.containsItem(url)) {
                            CacheItem cacheItem = cacheService.getCacheItem(url);
                            if (cacheItem.pinned) {
                                boolean alwaysValid = viaWifi;
                                boolean isPinnedValid = alwaysValid && isCachedFileAvailable(cacheItem.fileName);
                                if (!isPinnedValid) {
                                    cacheService.setPinned(url, false);
                                    modified = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                boolean alwaysValid = viaWifi;
                                boolean isPinnedValid = alwaysValid && isCachedFileAvailable(cacheItem.fileName);
                                if (isPinnedValid) {
                                    cacheService.setPinned(url, true);
                                } else {
                                    cacheService.setState(url, CacheItem.CacheState.NONE);
                                }
                                modified = true;
                            }
                        }
                    }
                }
            }
            return modified;
        }

        @Override
        protected void onPostExecute(Boolean modified) {
            if (!isCancelled()) {
                if (modified && recyclerView != null) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Starts a fresh reconciliation and keeps it in the field so onStop can cancel it.
     */
    private void startCacheSync() {
        cacheSyncTask = new CacheSyncTask();
        if (cacheSyncTask != null) {
            cacheSyncTask.execute();
        }
    }

    /**
     * Broadcasts from the audio service are ignored unless the service holds this list. State
     * changes redraw rows, position changes move the seek bar and elapsed time when the seek bar
     * exists, and errors show their message in the title view; now-playing and track changes are
     * received without action.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isCurrentPlaylistPlaying()) {
                return;
            }
            if ("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev22397.app142262.extra.STATE");
                intent.getIntExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 0);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED".equals(action)) {
                if (progressBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.SEEK_POSITION", 0);
                    progressBar.setProgress(position);
                    if (currentTimeView == null) {
                        currentTimeView = (TextView)findViewById(R.id.time_current);
                    }
                    if (currentTimeView != null) {
                        currentTimeView.setText(TimeFormatter.format(position));
                    }
                }
            } else if ("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev22397.app142262.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
                if (message != null) {
                    showStatusText(message);
                }
            }
        }
    }

    /**
     * Cache broadcasts: status changes redraw rows; deleting a uri in this list shows a toast; a
     * LOADED broadcast for the shared or this activity's cache file cancels any running sync,
     * starts a new one and redraws; errors with non-empty text are toasted. DOWNLOADED,
     * ALREADY_IN_CACHE and CANCELLED cause no visible change.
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
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED".equals(action)
                    || "com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String url = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (url != null && url.length() > 0 && playlist != null) {
                    playlist.indexOfUri(url);
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED".equals(action)) {
                String url = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (url != null && url.length() > 0 && playlist != null) {
                    if (playlist.indexOfUri(url) != -1) {
                        Toast.makeText(
                                Podcast_1607888793_6b119f5446.this,
                                R.string.downloaded_file_deleted, Toast.LENGTH_LONG)
                                .show();
                    }
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILENAME");
                if (filename != null) {
                    // These are the two files that onStart and the cache connection select and
                    // preload; loads of any other cache file are ignored.
                    boolean doSync = filename.equals("audio_cache.dat")
                            || filename.equals("Podcast_1607888793_6b119f5446_cache.dat");
                    if (doSync) {
                        if (cacheSyncTask != null) {
                            cacheSyncTask.cancel(true);
                        }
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
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED".equals(action)) {
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
                if (message != null && message.length() > 0) {
                    Toast.makeText(Podcast_1607888793_6b119f5446.this, message, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Receives the ringtone service's success and error broadcasts; neither branch acts on them.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app142262.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.mivorio.dev22397.app142262.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Playlist manager results. A loaded or expanded list replaces the activity's list, keeps the
     * previous repeat and shuffle modes, is synced with the service, redrawn and installed in the
     * service when the service had no list or the same one. A loaded list is also saved again; a
     * failed load triggers an expansion from the resource arrays; an expansion or its error stops
     * the refresh animation.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app142262.Podcast_1607888793_6b119f5446.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the field is replaced, so it compares the service's list with
                // the previous activity list.
                boolean startPlay = audioService != null
                        && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Podcast_1607888793_6b119f5446_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    // A loaded list keeps the activity's repeat and shuffle modes, whatever was
                    // stored in the file.
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // syncWithService can copy the service's current index and state into the new
                    // list before the adapter receives it.
                    syncWithService(playlist);
                    refreshList();
                    savePlaylist();
                    if (startPlay) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
            } else if ("com.mivorio.dev22397.app142262.Podcast_1607888793_6b119f5446.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // When loading fails, the list is expanded from the resource arrays instead.
                expandPlaylist();
            } else if ("com.mivorio.dev22397.app142262.Podcast_1607888793_6b119f5446.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean startPlay = audioService != null
                        && (audioService.getPlaylist() == null
                            || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Podcast_1607888793_6b119f5446_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncWithService(playlist);
                    refreshList();
                    if (startPlay) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
                // Runs even when the manager had no list to hand over.
                stopRefreshAnimation();
            } else if ("com.mivorio.dev22397.app142262.Podcast_1607888793_6b119f5446.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.mivorio.dev22397.app142262.Podcast_1607888793_6b119f5446.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusName = intent.getStringExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    // valueOf throws IllegalArgumentException for a name that is not a
                    // PlaylistStatus constant; only ERROR_EXPANDING has an effect.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            break;
                    }
                }
            }
        }
    }

    /**
     * Below VERSION_CODES.M writing system settings needs no runtime grant, so the result is true
     * there.
     */
    private boolean canWriteSettings() {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = Settings.System.canWrite(this);
        }
        return result;
    }

    /**
     * A missing telephony service counts as a phone; only PHONE_TYPE_NONE makes the device count
     * as phoneless, which blocks setting the phone ringtone.
     */
    private boolean isPhoneAvailable() {
        TelephonyManager telephonyManager
                = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null
                || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Only MEDIA_MOUNTED counts, so storage mounted read-only is treated as unavailable.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(
                Environment.getExternalStorageState());
    }

    /**
     * Yields "podcast_event".
     */
    private static String getEventName() {
        return "Podcast".toLowerCase() + "_event";
    }

}
