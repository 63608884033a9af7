/*
 * An Android activity that lists a podcast playlist, plays its episodes through a bound
 * AudioService and shows download state from a bound AudioCacheService. The playlist is either
 * built at once from four resource arrays or loaded or expanded by a playlist manager service,
 * whose local broadcasts PlaylistManagerReceiver applies. onStart binds both services and
 * registers four local receivers, and onStop saves, cancels the cache sync, unbinds and
 * unregisters them again. The playlist, audioService and audioCacheService fields are shared by
 * the connections, receivers, menus and a background CacheSyncTask. A requested autoplay runs from
 * onServiceConnected or refreshAdapter, whichever finds both the playlist and the service first.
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
 * Screen for one podcast's episode list. It answers row clicks and row context menus from
 * EpisodeAdapter, and button clicks from the player controls, and it turns them into service
 * intents, direct service calls or launches of the episode screen.
 */
public class Podcast_1607889362_ab282af173 extends MivorioActivity implements View.OnClickListener,
        EpisodeAdapter.ItemClickListener, EpisodeAdapter.ContextMenuListener {

    /**
     * Static, so every instance shares it. It is only read in onCreateContextMenu, where false
     * would leave out the download and download-and-play entries while the cancel, stream, pause,
     * stop and rewind entries stay.
     */
    private static boolean downloadActionsEnabled = true;
    /**
     * Shared helper whose isReachable call decides isParentReachable for every instance of this
     * screen.
     */
    private static MivorioActivity.ActivityHelper helper = new MivorioActivity.ActivityHelper();

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * Starts at -1 and is filled once in onCreate from AppHelper. It picks the activity title used
     * in share messages when nothing better describes the track.
     */
    int activityIndex = -1;

    /**
     * The showingTrackInfo flag and the trackInfo strings below hold what the track info dialog
     * (id 2) shows. onSaveInstanceState writes them all and onCreate reads them back, so the
     * dialog comes back with the same text and scroll offset after the activity is recreated.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    private View trackInfoView;
    /**
     * Item whose details are being fetched for dialog 3. A non-null value means a fetch is under
     * way: it is saved as "GettingTrackInfo", and onCreate then forces a fresh playlist load.
     * showTrackInfo, a failed asset open and a cancelled progress dialog all clear it.
     */
    AudioItem pendingTrackItem;
    /**
     * The running detail fetch, kept so that cancelling the progress dialog or destroying the
     * activity can call cancel(true) on it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Stream uri that hasNewHtml compares against; when a live stream's uri equals it, no status
     * page is fetched and empty info is shown at once. Being volatile, a write on another thread
     * is seen by the main thread at its next read.
     */
    volatile String lastBadHtml;
    /**
     * Whether the refresh entry stays in the options menu. It is true for expandable playlists and
     * survives recreation through the "NeedRefreshAction" key.
     */
    private boolean needRefresh;
    /**
     * Remembers that refresh progress was asked for before the refresh menu item existed, so
     * onCreateOptionsMenu can show it once the item is created. It is saved as
     * "StartProgressWhenActionReady".
     */
    private boolean progressActive;
    private MenuItem refreshMenuItem;
    /**
     * True when the playlist comes from the manager service rather than straight from resources.
     * It controls saving in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * When true, track 0 is played once both the playlist and the player service are ready.
     * Whichever path handles it sets it back to false.
     */
    private boolean playRequested;
    /**
     * Set in onRetainCustomNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingInstance;

    /**
     * The list this screen shows and controls. The playlist manager broadcasts replace it, and the
     * service may hold the same instance after onServiceConnected adopts the service's copy.
     */
    private Playlist playlist;
    /**
     * Taken from the binder in onServiceConnected; null before that and after onDestroy. It is not
     * cleared on disconnect, so code that checks it for null can still reach a service that is no
     * longer bound.
     */
    private AudioService audioService;
    /**
     * Taken from the cache binder; onStop sets it back to null after unbinding. Many menu and sync
     * paths read it and fall back to intents or skip work when it is null.
     */
    private AudioCacheService audioCacheService;
    private CacheSnapshot cacheListener;

    /**
     * The four receivers are created and registered in onStart only while null, and unregistered
     * and nulled in onStop, so a second onStart without an onStop never registers twice.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private AudioCacheServiceReceiver audioCacheReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;

    private LocalBroadcastManager localBroadcastManager;

    /**
     * The view references below are looked up lazily by their setters; statusText and seekBar are
     * nulled in onStop and playTrack so a later lookup finds the current views.
     */
    private TextView currentTimeView;
    private SeekBar seekBar;
    private TextView statusText;
    private String currentStatus;

    /**
     * Last toolbar colour reported by onToolbarSwatchReady; a reported -1 leaves the old value.
     */
    private int toolbarColor;

    // For permissions
    private int pendingPermissionType = -1;  // RINGTONE, NOTIFICATION, or ALARM
    /**
     * Track waiting for a permission or write-settings answer; -1 means none. It is stored
     * together with pendingPermissionType so the callbacks know which row and which sound type to
     * apply.
     */
    private int pendingTrackIndex = -1;

    /**
     * Re-read from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    // Reused for repeat mode messages
    private Toast toast = null;

    /**
     * Field initialisers for the last seek position and duration.
     */
    private int lastSeekPosition = -536870913;
    private int lastDuration = -536870913;

    /**
     * Bound is set by the connection callback; started is set as soon as a bind is requested.
     * onStart checks both so a bind that is still pending is not requested twice, and onStop
     * unbinds when either is set.
     */
    private boolean audioServiceBound = false;
    private boolean audioServiceStarted = false;

    /**
     * Same pairing as the player flags, for the cache service connection.
     */
    private boolean audioCacheBound;
    private boolean audioCacheStarted;

    /**
     * Capability switches read by onContextItemSelected: with a flag false, the matching ringtone,
     * notification or alarm group does nothing. shareEnabled gates the share row action and
     * showShareAction the toolbar share item.
     */
    private boolean canSetRingtone = false;
    private boolean canSetNotification = false;
    private boolean canSetAlarm = false;
    private boolean shareEnabled = true;
    private boolean showShareAction = true;

    // Status text blinking
    private boolean blinkOn = false;

    /**
     * Latest cache sync task. Each startCacheSync call replaces it, and onStop cancels only the
     * task held here.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * Created with the instance on the main thread, so runnables posted to it run on the UI thread
     * even when a fetch callback calls showTrackInfo from elsewhere.
     */
    private final Handler mainHandler = new Handler();

    /**
     * Display rotation read at the end of onCreate.
     */
    private int lastRotation = -1;

    /**
     * Row to play on arrival, from the launching intent's "AutoPlayTrack" extra; -1 means none. It
     * is reset to -1 after one attempt, whether or not playback started.
     */
    private int autoPlayTrack = -1;

    /**
     * Connection to the player service. On connect it either adopts the service's playlist, when
     * the service already plays this same list, or hands this list to an idle service. It then
     * starts a cache sync and handles any pending autoplay.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        // A service that already holds a non-empty playlist is left alone unless that playlist is
        // this one; a null or empty service playlist is replaced with this screen's list.
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // The binder carries the service through serviceReference; its get() can give null,
            // which the check below allows for.
            audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
            audioServiceBound = true;
            if (playlist != null && audioService != null) {
                Playlist currentPlaylist = audioService.getPlaylist();
                if (currentPlaylist != null && currentPlaylist.size() != 0) {
                    // Service already running, so update playlist
                    if (playlist.isSamePlaylist(currentPlaylist)) {
                        // Taking the service's instance means index and playback state stay
                        // shared, and the adapter is pointed at the same object so its highlights
                        // follow the service.
                        playlist = currentPlaylist;
                        audioService.playerType = 2;
                        audioService.setActive(true);
                        EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
                        if (adapter != null) adapter.setPlaylist(currentPlaylist);
                    }
                } else {
                    // The service had nothing to play, so it gets this list and is marked active
                    // for this player type.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setActive(true);
                }
                // Run cache sync task to reflect playlist and current playlist
                startCacheSync();
                // Autoplay only starts when the service is stopped, or paused on a different list,
                // so an episode already playing or paused from this list keeps going. Example:
                // autoPlayTrack 3 while the service is paused on this list leaves it paused, and
                // autoPlayTrack becomes -1 anyway.
                if (autoPlayTrack >= 0) {
                    if (audioService.isStopped() || (audioService.isPaused() && !playlist.isSamePlaylist(audioService.getPlaylist()))) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    playRequested = false;
                } else if (playRequested) {
                    playTrack(0);
                    playRequested = false;
                }
            }
            // Rebuilds the options menu so goto_current_track can appear now that the service is
            // known.
            supportInvalidateOptionsMenu();
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // Only the flag drops; audioService keeps its last reference, which lets playTrack
            // bind again later.
            audioServiceBound = false;
        }
    };

    /**
     * Connection to the cache service. On connect it loads the cache index files, reactivates the
     * player when it holds this list, gives the adapter the cache service for drawing download
     * states, and runs a sync.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
            audioCacheBound = true;
            // Set up the cache file
            if (audioCacheService != null) {
                // Loads the shared cache file and this podcast's own cache file. onStart repeats
                // the same pair when the service is still bound from before.
                audioCacheService.setCurrentFile("audio_cache.dat");
                audioCacheService.preload("Podcast_1607889362_ab282af173_cache.dat");
            }
            if (audioService != null && playlist != null &&
                    playlist.isSamePlaylist(audioService.getPlaylist())) {
                audioService.setActive(true);
            }
            // The adapter exists only after refreshAdapter has run, so a cache service that
            // connects first is handed over later by refreshAdapter instead.
            EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCacheSnapshot(audioCacheService);
            }
            // Both connections start a sync, so the one that connects second runs it with both
            // service references in place.
            startCacheSync();
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            audioCacheBound = false;
            // On disconnect the adapter drops its cache view so rows stop reading a service that
            // is gone.
            cacheListener = null;
            EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCacheSnapshot(null);
            }
        }
    };

    /**
     * Each tick flips the current-time view between visible and invisible; blinkOn holds the state
     * to apply on the next tick, and nothing happens until that view has been looked up.
     */
    private BlinkTimer statusBlinker = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkOn ? View.VISIBLE : View.INVISIBLE);
                blinkOn = !blinkOn;
            }
        }
    });

    /**
     * Pulls the position from the service and reschedules itself one second later only while the
     * service is playing, so it stops on its own after a pause or stop.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    // A position of -1 means unknown: the bar is still given -1, which the
                    // progress bar clamps to its minimum, and the time reads "0:00".
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    } else {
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

    /**
     * The id is the PendingIntent request code. Intents that differ only in extras (such as
     * TRACK_INDEX) count as equal for PendingIntent matching, and flag 0 returns the existing
     * PendingIntent with its old extras. Each track therefore needs a distinct id, which callers
     * get from RequestCodes.next().
     */
    static PendingIntent createPlayPendingIntent(Context context, Playlist playlist,
                                                 int index, String description, int id) {
        // The intent built here carries a second PendingIntent for reloading the playlist; the
        // outer one uses the caller's id so each track keeps its own extras.
        Intent intent = createPlayIntent(context, playlist, index, description);
        return PendingIntent.getService(context, id, intent, 0);
    }

    /**
     * Builds the explicit PLAY intent for AudioService: track index, player type, playlist id, the
     * manager's action prefix, an optional title, and a PendingIntent that wraps the manager's
     * load intent for the saved playlist JSON.
     */
    private static Intent createPlayIntent(Context context, Playlist playlist, int index, String description) {
        Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, context,
                AudioService.class);
        intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", index);
        intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
        // A null playlist just leaves out PLAYLIST_ID; the other extras are still added.
        if (playlist != null) {
            intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_ID", playlist.id);
        }
        intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_MANAGER_PREFIX",
                Podcast_1607889362_ab282af173_PlaylistManager.getActionPrefix());
        // A null or empty description adds no TITLE extra.
        if (description != null && !description.isEmpty()) {
            intent.putExtra("com.mivorio.dev22397.app142262.extra.TITLE", description);
        }
        Intent loadIntent = Podcast_1607889362_ab282af173_PlaylistManager.createLoadIntent(
                context, "Podcast_1607889362_ab282af173_playlist.json");
        // A fresh request code keeps this load PendingIntent from matching, and so reusing, one
        // made for an earlier track, by the same rule as the play PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getService(context,
                RequestCodes.next(), loadIntent, 0);
        intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_LOAD_INTENT", pendingIntent);
        return intent;
    }

    /**
     * Describes an audio item for the user
     * @param item The AudioItem
     * @return A description of the track
     */
    private String describeItem(AudioItem item) {
        String describe = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String date = item.date;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasDate = date != null && date.length() > 0;
                // Anything after the title goes in parentheses, in the order artist, album, date,
                // joined by ", ". Example: title "Ep 1", artist "Ann", album "Talks" and no date
                // give "Ep 1 (Ann, Talks)", then a space and the uri.
                if (hasArtist || hasAlbum || hasDate) {
                    title += " (";
                    if (hasArtist) {
                        title += artist;
                        if (hasAlbum) title += ", " + album;
                        if (hasDate) {
                            // The date string goes through DateParser and is shown as an
                            // abbreviated date without the time.
                            Date asDate = DateParser.parse(date);
                            title += ", " + DateUtils.formatDateTime(this, asDate.getTime(),
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else {
                        if (hasAlbum) {
                            title += album;
                            if (hasDate) {
                                Date asDate = DateParser.parse(date);
                                title += ", " + DateUtils.formatDateTime(this, asDate.getTime(),
                                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            }
                        } else if (hasDate) {
                            Date asDate = DateParser.parse(date);
                            title += DateUtils.formatDateTime(this, asDate.getTime(),
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    }
                    title += ")";
                }
                // The title was checked to be non-empty above, so a space always separates it from
                // the uri here.
                if (title.length() > 0) title += " ";
                describe = title + item.uri;
            } else {
                String name = item.uri;
                if (name != null && name.length() > 0) {
                    describe = item.uri;
                }
            }
        }
        // Set up the message for sharing
        return getString(R.string.listening_to, describe);
    }

    /**
     * Type 1, 2 or 3 means ringtone, notification or alarm, and it also serves as the permission
     * request code, so onRequestPermissionsResult can map the answer back. The pending fields are
     * set first because the dialog and permission callbacks only have them to go on.
     */
    private void setRingtoneWithPermission(int type, int itemIndex) {
        // Save the track and ringtone type for the call back
        pendingPermissionType = type;
        pendingTrackIndex = itemIndex;
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Without storage write permission the method stops here, either after a rationale dialog
        // or after a direct request; setRingtone then runs from onRequestPermissionsResult.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // Give a rationale if we have been denied the read/write permission before.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // OK asks for the permission with the pending type as request code; the negative
                // button and any other button clear the pending request.
                DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int whichButton) {
                        switch (whichButton) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Podcast_1607889362_ab282af173.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingPermissionType);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingPermissionType = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                };
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingPermissionType = -1;
                        pendingTrackIndex = -1;
                    }
                };
                String rationale = getString(R.string.file_save_permission_request);
                showConfirmDialog(rationale, okButtonListener, cancelListener);
                return;
            }
            // No rationale is due, so the system request goes out directly; its answer arrives at
            // onRequestPermissionsResult under the same type code.
            ActivityCompat.requestPermissions(this,
                    new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    type);
            return;
        }
        // Maps the 1/2/3 code to the RingtoneManager constant that setRingtone and
        // getRingtoneTypeName expect; any other code does nothing.
        switch (type) {
            case 1:
                setRingtone(itemIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                setRingtone(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                setRingtone(itemIndex, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }
        // Permission was already granted, so the request is complete and the pending state is
        // cleared at once.
        pendingPermissionType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist, passing maxAgeMillis as
     * its MAX_AGE_MILLISECS extra. onCreate passes 0 while track info is involved and one day
     * otherwise; PlaylistManagerReceiver handles the replies.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent(
                "com.mivorio.dev22397.app142262.Podcast_1607889362_ab282af173.PlaylistManager.action.LOAD",
                null, this, Podcast_1607889362_ab282af173_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME",
                "Podcast_1607889362_ab282af173_playlist.json");
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillis);
        startService(intent);
    }

    /**
     * Fetch callbacks call this with the finished result. The task and pending item are cleared
     * first so onSaveInstanceState no longer records a fetch in progress; the dialog work is
     * posted to the main thread.
     */
    void showTrackInfo(final AudioItem item, final StreamInfo result) {
        trackInfoTask = null;
        pendingTrackItem = null;
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    // Removing the progress dialog, instead of dismissing it, makes the next
                    // showDialog(3) build a new one, and onPrepareDialog starts a new fetch each
                    // time it is shown.
                    removeDialog(3);
                    setTrackInfo(item, result);
                    // A new result starts at the top; only a restored dialog reuses the saved
                    // offset.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    hasNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * Applies the mode to the local playlist and, while the service plays it, to the service's
     * copy. A null or empty message shows no toast.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
        }
        // The service's copy changes only when it holds this same list, so a different list that
        // is playing keeps its shuffle mode.
        if (isCurrentPlaylistPlaying()) {
            audioService.getPlaylist().shuffleMode = mode;
        }
        showToast(message);
    }

    /**
     * Unlike shuffle, the repeat mode goes to any bound service even when it holds another list.
     * It is also persisted under "REPEAT_MODE" in the named preferences file with a synchronous
     * commit; a null message shows no toast.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev22397.app142262.SoundBoardActivity",
                MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        showToast(message);
    }

    /**
     * One Toast is created lazily and reused, so consecutive repeat or shuffle messages replace
     * each other instead of queueing; null or empty text shows nothing.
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
     * StreamInfo.empty() is compared by identity. Any other result, even one with empty
     * fields, fills the status section. The song title goes after a blank line below the item
     * title. Artist, album and year are always cleared, so onPrepareDialog hides those sections.
     */
    private void setTrackInfo(AudioItem item, StreamInfo result) {
        String metadata;
        if (result != null && result != StreamInfo.empty()) {
            // The platform line separator joins the title lines and the status lines.
            String separator = System.getProperty("line.separator");
            if (result.getSongTitle().length() > 0) {
                trackInfoTitle = item.title + separator + separator + result.getSongTitle();
            } else {
                trackInfoTitle = item.title;
            }
            // An online flag of 0 shows as offline, and any other value as online.
            int statusId = (result.online != 0) ? R.string.metadata_status_online
                    : R.string.metadata_status_offline;
            // Five lines: online status, current and unique listeners, peak, maximum and bitrate,
            // each formatted by its own string resource.
            metadata = getString(statusId) + separator +
                    getString(R.string.metadata_current_listeners, result.currentListeners,
                            result.uniqueListeners) + separator +
                    getString(R.string.metadata_peak_listeners, result.peakListeners) + separator +
                    getString(R.string.metadata_max_listeners, result.maxListeners) + separator +
                    getString(R.string.metadata_bitrate, result.bitrate);
        } else {
            trackInfoTitle = item.title;
            metadata = "";
        }
        trackInfoShoutcast = metadata;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * One listener serves both buttons and tells them apart by whichButton; back or touching
     * outside goes to cancelListener instead, so every path out of the dialog reaches one of the
     * two.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener okButtonListener,
                                   DialogInterface.OnCancelListener cancelListener) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, okButtonListener);
        builder.setNegativeButton(android.R.string.cancel, okButtonListener);
        builder.setOnCancelListener(cancelListener);
        builder.create().show();
    }

    /**
     * False for a null service or a null or empty name; otherwise it checks whether the path the
     * cache service gives for that name exists on storage.
     */
    private boolean cachedFileExists(AudioCacheService service, String fileName) {
        return service != null && fileName != null && fileName.length() > 0
                && new File(service.getFilePath(fileName)).exists();
    }

    /**
     * True when url is non-null and differs from lastBadHtml. A null url gives false, so a live
     * stream without a uri shows empty info instead of starting a fetch.
     */
    private boolean hasNewHtml(String url) {
        return url != null && !url.equals(lastBadHtml);
    }

    /**
     * Used when the app may not change system settings. After OK it opens the system
     * write-settings screen with request code 50, and onActivityResult continues the ringtone flow
     * from the saved pending fields.
     */
    private void requestWriteSettings(int type, int itemIndex) {
        // Save the track and ringtone type for the call back
        pendingPermissionType = type;
        pendingTrackIndex = itemIndex;
        String rationale = getString(R.string.write_settings_permission_request);
        DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int whichButton) {
                Intent intent;

                switch (whichButton) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Launch the write permission settings activity
                        intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The package uri names this app, so the settings screen opens on its own
                        // switch.
                        intent.setData(Uri.parse("package:com.mivorio.dev22397.app142262"));
                        startActivityForResult(intent, 50);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        pendingPermissionType = -1;
                        pendingTrackIndex = -1;
                        break;
                }
            }
        };
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                pendingPermissionType = -1;
                pendingTrackIndex = -1;
            }
        };
        showConfirmDialog(rationale, okButtonListener, cancelListener);
    }

    /**
     * Hands a newly loaded list to the player service while keeping the service's current episode
     * and playback state. If the service holds a different playlist that is not the same list, it
     * returns without changing the service.
     */
    private void updateServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // The callers have already put newPlaylist into the playlist field, so this asks
                // whether the service's list equals the new one; if it does, no index remapping is
                // needed.
                if (!servicePlaylist.equals(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's index is trusted only if it points at the item the service is
                    // really playing; otherwise that item is looked up in the new list, first as
                    // the same item and then by uri.
                    int idx = servicePlaylist.getCurrentIndex();
                    // Check if current track matches
                    if (idx == -1 ||
                            !AudioItem.areSame(servicePlaylist.getItem(idx), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            // See if the item is in the new playlist
                            idx = newPlaylist.indexOf(currentItem);
                            // If not, see if a matching URI is in the new playlist
                            if (idx == -1) {
                                idx = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            idx = -1;
                        }
                    }
                    // Set current item in new playlist if good
                    if (newPlaylist.isValidIndex(idx)) {
                        // An index of -1 or one out of range leaves the new list's own current
                        // index unchanged. Example: the service at index 4 playing item 4 sets the
                        // new list to 4.
                        newPlaylist.setCurrentIndex(idx);
                    }
                }
                // Restore the state
                newPlaylist.state = audioService.getState();
            }
            // This also runs when the service had no playlist, so the new list is handed over
            // either way.
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 2;
        }
    }

    /**
     * Keeps the text in currentStatus so onSaveInstanceState can restore it, and looks the view up
     * only when it is not cached.
     */
    private void setStatusText(String newStatus) {
        currentStatus = newStatus;
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.track_title);
        }
        if (statusText != null) {
            statusText.setText(newStatus);
        }
    }

    /**
     * Plays a row: the local list moves to that index, and the item is read through the adapter,
     * so index must be an adapter position. Nothing is sent unless both that item and the service
     * are available.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
        AudioItem item;
        if (adapter != null) {
            item = (AudioItem) adapter.getItem(index);
        } else {
            item = null;
        }
        // The service gets this list before the play intent, so the TRACK_INDEX in the intent
        // refers to it.
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setActive(true);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", index);
            // A saved position for the uri is sent as SEEK_TO so playback resumes there. Example:
            // a progress of 45000 adds SEEK_TO 45000, a progress of -1 adds nothing, and a
            // progress of 0 starts from the beginning.
            if (audioCacheService != null) {
                int progress = audioCacheService.getProgress(item.uri);
                if (progress >= 0) {
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", progress);
                }
            }
            startService(intent);
            // Dropped so setStatusText looks the title view up again after playback changes.
            statusText = null;
            // audioService survives a disconnect, so this can run with the flag false; it then
            // binds again with the same play intent.
            if (!audioServiceBound) {
                audioServiceStarted = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Checks that external storage is mounted, that the playlist and index are valid, that the
     * item is not a live stream, and that the device has telephony when a ringtone is asked for.
     * It then hands the item, folder and type to SetRingtoneService; each failed check shows a
     * long toast and sends nothing.
     */
    private void setRingtone(int index, int type) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item;
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                } else {
                    item = null;
                }
                if (item != null) {
                    if (item.trackType.isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    // A phone type of NONE blocks only the ringtone type; notification and alarm
                    // sounds go ahead.
                    if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.AUDIO_FOLDER",
                            playlist.folder);
                    intent.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
                    return;
                }
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this,
                getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
                Toast.LENGTH_LONG).show();
    }

    /**
     * Expects a RingtoneManager type constant and throws for anything else; every caller in this
     * class passes one of the three.
     */
    private String getRingtoneTypeName(int type) {
        int nameId;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                nameId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                nameId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                nameId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(nameId);
    }

    /**
     * Gives "podcast_event": "Podcast" in lower case followed by "_event".
     */
    private static String getEventName() {
        return "Podcast".toLowerCase() + "_event";
    }

    /**
     * Puts an empty template playlist in the manager, carrying this podcast's id, MANUAL source,
     * the current shuffle mode, repeat OFF and the episode class name. It then asks the manager to
     * fill it from the four resource arrays and save it to the JSON file, showing refresh progress
     * until PLAYLIST_EXPANDED or an ERROR_EXPANDING arrives.
     */
    private void expandPlaylist() {
        Intent intent = new Intent(
                "com.mivorio.dev22397.app142262.Podcast_1607889362_ab282af173.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Podcast_1607889362_ab282af173_PlaylistManager.class);
        Playlist.PlaylistBuilder expander = new Playlist.PlaylistBuilder(this);
        expander.id = "Podcast_1607889362_ab282af173/podcast_playlist_38";
        expander.source = Playlist.PlaylistSource.MANUAL;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.itemClassName = "com.mivorio.dev22397.app142262.Podcast_1607889362_ab282af173_Episode";
        // The template uses the same id as the list onCreate builds, and its shuffle mode is read
        // before the manager's current playlist is replaced.
        Podcast_1607889362_ab282af173_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILES_RES_ID",
                R.array.Podcast_1607889362_ab282af173_track_files);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Podcast_1607889362_ab282af173_track_titles);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Podcast_1607889362_ab282af173_track_descriptions);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Podcast_1607889362_ab282af173_track_types);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME",
                "Podcast_1607889362_ab282af173_playlist.json");
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        // The progress shows now, or later if the menu item does not exist yet.
        showRefreshProgress();
    }

    /**
     * Creates the adapter on first use and otherwise points it at the current playlist and cache
     * service. It then restores the saved scroll row and, when the service is also known, handles
     * a pending autoplay by the same rule as onServiceConnected.
     */
    private void refreshAdapter() {
        if (recyclerView == null) {
            return;
        }
        // The adapter is created with whatever cache service is bound at that moment, possibly
        // null; the cache connection attaches it later.
        if (recyclerView.getAdapter() == null) {
            int layout = R.layout.podcast_list_row_podcast_1607889362_ab282af173;
            recyclerView.setAdapter(new EpisodeAdapter(this, this, this,
                    playlist, audioCacheService, layout));
        } else {
            EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
                if (audioCacheService != null) {
                    adapter.setCacheSnapshot(audioCacheService);
                }
            }
        }
        // Restore list position
        restoreScrollPosition();
        // Without the service nothing is consumed here, so autoPlayTrack and playRequested wait
        // for onServiceConnected.
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean playingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !playingPlaylist)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                // Without a pending request the method ends here, leaving playRequested unchanged.
                if (!playRequested) {
                    return;
                }
                boolean playingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !playingPlaylist)) {
                    playTrack(0);
                }
            }
            playRequested = false;
        }
    }

    /**
     * Takes the mode from the local playlist, then from the service, and falls back to SEQUENTIAL
     * only when neither exists. A playlist whose mode is null returns null, which the shuffle
     * button treats as not SEQUENTIAL and so turns to SEQUENTIAL.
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
     * Scrolls to the row stored under "listIndex" by savePlaylistState; with nothing stored it
     * goes to row 0.
     */
    private void restoreScrollPosition() {
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            int index = preferences.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Looks up the current-time view on first use; without that view in the layout the text is
     * dropped.
     */
    private void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Stores the first fully visible row, with NO_POSITION stored as 0, and the playlist's
     * playback state and current index in the activity's private preferences. It does nothing
     * until the layout manager exists.
     */
    private void savePlaylistState() {
        if (layoutManager != null) {
            int topIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (topIndex == RecyclerView.NO_POSITION) {
                topIndex = 0;
            }
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", topIndex);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.state.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    // commit writes synchronously, so the values are on disk before onPause
                    // returns.
                    editor.commit();
                }
            }
        }
    }

    /**
     * True whenever the service holds this same playlist, whatever its playback state.
     */
    private boolean isCurrentPlaylistPlaying() {
        return audioService != null && playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Below API 23 there is no separate write-settings permission, so it returns true; from API 23
     * on it asks Settings.System.canWrite.
     */
    private boolean canWriteSettings() {
        boolean can = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            can = Settings.System.canWrite(this);
        }
        return can;
    }

    /**
     * Each call starts a fresh task and replaces the field; onStop cancels only the task stored
     * here.
     */
    private void startCacheSync() {
        cacheSyncTask = new CacheSyncTask();
        if (cacheSyncTask != null) cacheSyncTask.execute();
    }

    /**
     * A missing TelephonyManager counts as having telephony; otherwise only a phone type of NONE,
     * as on a device without a radio, returns false.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Only MEDIA_MOUNTED counts; storage mounted read-only returns false.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private void showRefreshProgress() {
        // Without a menu item the request is only remembered in progressActive. With one, progress
        // shows at once and the flag is cleared, so a later menu rebuild does not replay it.
        progressActive = (refreshMenuItem != null) ? false : true;
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
        }
    }

    /**
     * Collapses the refresh action if present and drops any remembered request.
     */
    private void hideRefreshProgress() {
        if (refreshMenuItem != null) android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        progressActive = false;
    }

    /**
     * Publishes the list as the manager's current playlist and asks the manager to write it to the
     * JSON file; the PLAYLIST_SAVED reply changes nothing here.
     */
    private void savePlaylist() {
        Intent intent = new Intent(
                "com.mivorio.dev22397.app142262.Podcast_1607889362_ab282af173.PlaylistManager.action.SAVE",
                null, this, Podcast_1607889362_ab282af173_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME",
                "Podcast_1607889362_ab282af173_playlist.json");
        Podcast_1607889362_ab282af173_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Opens the episode screen for the clicked row. The list itself is passed through the
     * manager's static current playlist rather than the intent, and the launch goes through
     * AdManager.
     */
    @Override
    public final void onItemClick(int position) {
        // Negative positions, such as RecyclerView's NO_POSITION of -1, are ignored.
        if (position < 0) {
            return;
        }
        Intent intent = new Intent(this, Podcast_1607889362_ab282af173_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", position);
        Podcast_1607889362_ab282af173_PlaylistManager.setCurrentPlaylist(playlist);
        AdManager.launch(this, new ActivityLaunch(this, intent));
    }

    /**
     * Builds the row's actions. Each entry's group id names the action and its item id carries the
     * row position, and onContextItemSelected reads both back. With no cache service bound, only
     * the share entry is added.
     */
    @Override
    public final void onCreateContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (audioCacheService != null) {
                // First branch: a remote, non-local item that is not cached yet; it offers
                // download and stream actions, plus pause, stop and rewind that depend on the
                // service.
                if (item != null && item.isRemote() && !item.isLocal()
                        && !audioCacheService.isCached(item.uri)) {
                    if (downloadActionsEnabled) {
                        String itemUri = item.uri;
                        CacheItem.CacheState status;
                        // Example: state NONE allows both download-and-play (11) and download
                        // (12); STREAMING still allows 12 but not 11; QUEUED, DOWNLOADING,
                        // DOWNLOADED and PLAYING allow neither.
                        boolean canDownload = audioCacheService != null &&
                                (status = audioCacheService.getState(itemUri)) != CacheItem.CacheState.QUEUED &&
                                status != CacheItem.CacheState.DOWNLOADING &&
                                status != CacheItem.CacheState.DOWNLOADED &&
                                status != CacheItem.CacheState.PLAYING;
                        if (canDownload) {
                            if (audioCacheService.getState(item.uri) != CacheItem.CacheState.STREAMING) {
                                menu.add(11, position, Menu.NONE, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(12, position, Menu.NONE, R.string.audio_context_menu_download);
                        }
                    }
                    String itemUri = item.uri;
                    // Cancel appears only while the cache service reports DOWNLOADING for this
                    // uri.
                    boolean cancel = audioCacheService != null &&
                            audioCacheService.getState(itemUri) == CacheItem.CacheState.DOWNLOADING;
                    if (cancel) {
                        menu.add(13, position, Menu.NONE, R.string.audio_context_menu_cancel_download);
                    }
                    CacheItem.CacheState status;
                    // Streaming is offered only when the item is not already streaming,
                    // downloading, downloaded or playing.
                    boolean canStream = audioCacheService != null &&
                            (status = audioCacheService.getState(itemUri)) != CacheItem.CacheState.STREAMING &&
                            status != CacheItem.CacheState.DOWNLOADING &&
                            status != CacheItem.CacheState.DOWNLOADED &&
                            status != CacheItem.CacheState.PLAYING;
                    if (canStream) {
                        menu.add(14, position, Menu.NONE, R.string.audio_context_menu_stream);
                    }
                    // Counts as playing when the service holds this list and this row is the
                    // list's current index, whatever the service state.
                    boolean playing = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrent(position);
                    if (playing && audioService.isPlaying()) {
                        menu.add(16, position, Menu.NONE, R.string.audio_context_menu_pause);
                    }
                    // Stop appears while playing or paused, and rewind only when the position is
                    // known and past zero; for another row, rewind depends on a saved cache
                    // progress above zero.
                    if (playing && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17, position, Menu.NONE, R.string.audio_context_menu_stop);
                        if (audioService != null &&
                                audioService.getPosition() > 0) {  // We get -1 for unknown
                            menu.add(18, position, Menu.NONE, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getProgress(item.uri) > 0) {
                        menu.add(18, position, Menu.NONE, R.string.audio_context_menu_rewind);
                    }
                } else {
                    // Second branch: local or already cached items. Play, pause and stop are
                    // decided from the local playlist's state, which updateServicePlaylist copies
                    // from the service.
                    boolean playing = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrent(position);
                    AudioService.PlaybackState state = playlist.state;
                    // Play is left out only for the row that is current and in state Playing.
                    if (!playing || state != AudioService.PlaybackState.Playing) {
                        menu.add(15, position, Menu.NONE, R.string.audio_context_menu_play);
                    }
                    if (playing) {
                        if (state == AudioService.PlaybackState.Playing ||
                                state == AudioService.PlaybackState.Preparing) {
                            menu.add(16, position, Menu.NONE, R.string.audio_context_menu_pause);
                        }
                        if (state != AudioService.PlaybackState.Stopped) {
                            menu.add(17, position, Menu.NONE, R.string.audio_context_menu_stop);
                        }
                        if (audioService != null &&
                                audioService.getPosition() > 0) {  // We get -1 for unknown
                            menu.add(18, position, Menu.NONE, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getProgress(item.uri) > 0) {
                        menu.add(18, position, Menu.NONE, R.string.audio_context_menu_rewind);
                    }
                    // Delete is offered only for items the cache service holds.
                    if (item != null && audioCacheService.isCached(item.uri)) {
                        menu.add(19, position, Menu.NONE, R.string.audio_context_menu_delete);
                    }
                }
            }
            // Share is added for every valid row while sharing is enabled, with or without a cache
            // service.
            if (shareEnabled) menu.add(4, position, Menu.NONE, R.string.audio_context_menu_share);
        }
    }

    /**
     * Title sent with analytics events, from the activity's string resource.
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Podcast_1607889362_ab282af173_activity_title);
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
     * Parent activity class names come from a string array resource.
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
        // Asks the shared helper with the "material" key.
        return helper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Handles return from the write settings screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 50 is the write-settings screen opened by requestWriteSettings. The result
        // code is not used; canWrite is checked again instead.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                // Write settings allowed
                if (pendingPermissionType != -1 && pendingTrackIndex != -1) {
                    // The next step is the storage permission check, which stores the same pending
                    // values again before it asks.
                    setRingtoneWithPermission(pendingPermissionType, pendingTrackIndex);
                }
            } else {
                // Write settings denied
                pendingPermissionType = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles the player buttons. Play, pause and stop need the bound service; previous and next
     * move either the service or, when the service holds another list, only the local list; the
     * shuffle and repeat buttons cycle modes.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            // Play hands this list to the service and starts it at the list's current index, or at
            // 0 without a list.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    String action = audioService.getPlayAction();
                    Intent intent = new Intent(action, null, this,
                            audioService.getClass());
                    int track = playlist != null ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", track);
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
                    startService(intent);
                    getEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    String action = audioService.getPauseAction();
                    Intent intent = new Intent(action, null, this,
                            audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    String action = audioService.getStopAction();
                    Intent intent = new Intent(action, null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // When the service holds this list, it moves to the previous track itself;
                // otherwise only the local index moves and the adapter redraws the highlight.
                if (isCurrentPlaylistPlaying()) {
                    String action = audioService.getPreviousAction();
                    Intent intent = new Intent(action, null, this,
                            audioService.getClass());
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
            } else if (id == R.id.next) {
                if (isCurrentPlaylistPlaying()) {
                    String action = audioService.getNextAction();
                    Intent intent = new Intent(action, null, this,
                            audioService.getClass());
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
            } else if (id == R.id.indicator_shuffle) {
                Playlist.ShuffleMode newMode;
                // Any mode other than SEQUENTIAL, null included, switches to SEQUENTIAL;
                // SEQUENTIAL switches to SHUFFLE.
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    newMode = Playlist.ShuffleMode.SHUFFLE;
                    setShuffleMode(newMode, getString(R.string.audio_shuffle_is_on));
                } else {
                    newMode = Playlist.ShuffleMode.SEQUENTIAL;
                    setShuffleMode(newMode, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                // With no playlist or no repeat mode the cycle starts from OFF, so the first tap
                // gives ONE_TRACK, then ALL_TRACKS, then OFF again.
                Playlist.RepeatMode currentMode = (playlist != null && playlist.repeatMode != null)
                        ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                switch (currentMode) {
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

    /**
     * Reads the action from the group id and the row from the item id, as set in
     * onCreateContextMenu. It returns true for every handled group, even when a check inside
     * leaves nothing done.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        // An item id of -1 carries no row, so the base class handles it.
        if (position == -1) {
            return super.onContextItemSelected(item);
        }
        int groupId = item.getGroupId();
        // Group 6 records the item and shows progress dialog 3; onPrepareDialog then starts the
        // detail fetch for it.
        if (groupId == 6) {
            if (playlist != null) {
                AudioItem audioItem = playlist.getItem(position);
                if (audioItem != null) {
                    pendingTrackItem = audioItem;
                    showDialog(3);
                }
            }
            return true;
        }
        Intent intent = null;
        switch (groupId) {
            case 1:
                if (canSetRingtone) {
                    // Groups 1 to 3 pass through two gates in order: the write-settings screen if
                    // needed, then the storage permission, before setRingtone runs.
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(1, position);
                    } else {
                        requestWriteSettings(1, position);
                    }
                }
                break;
            case 2:
                if (canSetNotification) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(2, position);
                    } else {
                        requestWriteSettings(2, position);
                    }
                }
                break;
            case 3:
                if (canSetAlarm) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(3, position);
                    } else {
                        requestWriteSettings(3, position);
                    }
                }
                break;
            case 4:  // Share
                if (shareEnabled) {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            // Set the title for the sharing intent
                            String title = describeItem(audioItem);
                            // Falls back to the activity title when the description comes back
                            // empty.
                            if (title.length() == 0) {
                                String appTitle = AppHelper.getActivityTitle(this, activityIndex);
                                title = getString(R.string.listening_to, appTitle);
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, title);
                        } else {
                            int messageId = R.string.error_could_not_get_selected_item;
                            Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        int messageId = R.string.error_no_playlist;
                        Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) startActivity(intent);
                }
                break;
            case 11: // Download and play
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null && audioItem.isRemote() && !audioItem.trackType.isLiveStream()) {
                        // Each download-and-play request gets a fresh request code so its play
                        // PendingIntent keeps its own track index.
                        int uniqueId = RequestCodes.next();
                        PendingIntent pendingIntent = createPlayPendingIntent(this, playlist, position,
                                audioItem.title, uniqueId);
                        if (pendingIntent != null) {
                            // With the cache service bound the download is queued directly;
                            // otherwise the same request goes as a DOWNLOAD intent carrying
                            // AUTOPLAY true and the PendingIntent as AUTOPLAY_INTENT.
                            if (audioCacheService != null) {
                                audioCacheService.queueDownloadWithOptions(audioItem.uri, false,
                                        true, pendingIntent);
                            } else {
                                intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", true);
                                intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY_INTENT",
                                        pendingIntent);
                                startService(intent);
                            }
                            getEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            case 12: // Download
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null && audioItem.isRemote() && !audioItem.trackType.isLiveStream()) {
                        if (audioCacheService != null) {
                            // Plain download: same two routes as above, with autoplay off and no
                            // PendingIntent.
                            audioCacheService.queueDownload(audioItem.uri, false);
                        } else {
                            intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", audioItem.uri);
                            intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            case 13: // Cancel download
                // Cancelling needs the bound cache service; there is no intent route for it.
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            case 14: // Stream
            case 15: // Play
                // Stream and play both go through playTrack, which adds any saved resume position.
                playTrack(position);
                getEventName();
                getActivityTitleForAnalytics();
                break;
            case 16: // Pause
                if (audioService != null && playlist != null) {
                    // Pause and stop act only on the row the service is currently playing from
                    // this list; other rows do nothing.
                    boolean selected = playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrent(position);
                    if (selected) {
                        audioService.playerType = 2;
                        audioService.setActive(true);
                        String action = audioService.getPauseAction();
                        startService(new Intent(action, null, this, audioService.getClass()));
                    }
                }
                break;
            case 17: // Stop
                if (audioService != null && playlist != null) {
                    boolean selected = playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrent(position);
                    if (selected) {
                        audioService.playerType = 2;
                        audioService.setActive(true);
                        String action = audioService.getStopAction();
                        startService(new Intent(action, null, this, audioService.getClass()));
                    }
                }
                break;
            case 18: // Rewind to beginning
                // On the current row the service seeks to 0 and the saved progress is reset. On
                // any other row only the saved progress is reset, so the next playTrack sends
                // SEEK_TO 0.
                if (audioService != null && playlist != null) {
                    boolean selected = playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrent(position);
                    boolean handled = false;
                    if (selected) {
                        audioService.playerType = 2;
                        audioService.setActive(true);
                        audioService.seekTo(0);
                        // Update cached position, if we're caching
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(position), 0);
                        }
                        handled = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(position), 0);
                        handled = true;
                    }
                    if (handled) {
                        // Refresh the list so progress bars match the new position
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19: // Delete
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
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
                // Unknown groups go to the base class, which decides the return value.
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Sets up the list view, restores dialog and refresh state from a saved bundle, reads the
     * autoplay extra, and then gets the playlist either from resources at once or through the
     * manager service.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The local broadcast manager is needed by onStart to register the receivers.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Podcast_1607889362_ab282af173_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Row changes do not resize the RecyclerView, which lets it skip a full relayout on
        // adapter updates.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (activityIndex == -1) {
            activityIndex = AppHelper.getActivityIndex(this);
        }

        boolean gettingTrackInfo = false;

        // These keys mirror onSaveInstanceState, including the "LastBad7Html" spelling, which must
        // match on both sides.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // A saved pending item means a fetch was cut off by recreation; further down this
            // forces a fresh playlist load.
            gettingTrackInfo = !(pendingTrackItem == null);
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            currentStatus = savedInstanceState.getString("StatusText");
            if (currentStatus != null) {
                // Puts the saved status text back into the title view.
                setStatusText(currentStatus);
            }
            progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        if (intent != null) {
            // -1 when the extra is missing, which means no autoplay.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        // Each new activity starts with no pending play-first request.
        playRequested = false;

        // Restore playlist or expand playlist
        if (!Podcast_1607889362_ab282af173_PlaylistManager.isLoadingOrExpanding(this)) {
            // Manager idle: an expandable list is loaded from the saved JSON; otherwise the list
            // is built from the resource arrays and shown at once.
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1607889362_ab282af173_track_types,
                    R.array.Podcast_1607889362_ab282af173_track_files);
            if (playlistExpandable) {
                needRefresh = true;
                // Force refresh if track info is showing or being retrieved
                boolean forceRefresh = showingTrackInfo || gettingTrackInfo;
                // One day is 1000 × 60 × 60 × 24 = 86,400,000 ms, which fits in an int before
                // widening to long; 0 is used when track info is showing or being fetched.
                long cacheAge = forceRefresh ? 0 : 1000 * 60 * 60 * 24;  // 1 day
                loadPlaylist(cacheAge);
            } else {
                // Create the playlist
                Playlist.PlaylistBuilder expander = new Playlist.PlaylistBuilder(this);
                // The same id as in expandPlaylist, so both ways of building the list produce the
                // same playlist.
                expander.id = "Podcast_1607889362_ab282af173/podcast_playlist_38";
                Playlist.PlaylistBuilder withFiles = expander.withResources(this,
                        R.array.Podcast_1607889362_ab282af173_track_files,
                        R.array.Podcast_1607889362_ab282af173_track_titles,
                        R.array.Podcast_1607889362_ab282af173_track_descriptions,
                        R.array.Podcast_1607889362_ab282af173_track_types);
                withFiles.source = Playlist.PlaylistSource.MANUAL;
                withFiles.shuffleMode = getShuffleMode();
                withFiles.repeatMode = Playlist.RepeatMode.OFF;
                withFiles.itemClassName = "com.mivorio.dev22397.app142262.Podcast_1607889362_ab282af173_Episode";
                // The list exists now, so the adapter is created immediately rather than from a
                // broadcast.
                playlist = withFiles.build();
                refreshAdapter();
            }
        } else {
            // Manager busy: its reply will arrive through PlaylistManagerReceiver. On a fresh
            // start the expandable flag is computed here; after recreation the saved values are
            // kept.
            if (savedInstanceState == null) {
                playlistExpandable = needRefresh = Playlist.isExpandable(this,
                        R.array.Podcast_1607889362_ab282af173_track_types,
                        R.array.Podcast_1607889362_ab282af173_track_files);
            }
            // An expansion under way shows the refresh progress, or remembers to show it once the
            // menu exists.
            if (Podcast_1607889362_ab282af173_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Volume keys on this screen adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        findViewById(R.id.contentAdLayout);

        AdManager.loadAd();

        // Records the display rotation when the screen is created.
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    /**
     * Builds managed dialogs: id 2 is the track info dialog and id 3 the progress dialog shown
     * during a fetch. The framework calls this once per id and onPrepareDialog on every show.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);
                // The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState
                // can read its scroll offset.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                // OK and cancel both clear showingTrackInfo, so the dialog is not
                                // restored after recreation.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            case 3:
                ProgressDialog progress = new ProgressDialog(this);
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        // Cancelling stops the fetch and removes the dialog so the next show
                        // builds a new one; when no task is set, the cancel changes nothing here.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            removeDialog(3);
                        }
                    }
                });
                dialog = progress;
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Shows share as an action when there is room, or removes it, and keeps the refresh item only
     * when the list needs refreshing. A progress request remembered earlier is replayed once the
     * item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        if (showShareAction) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (needRefresh) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            // progressActive was set while refreshMenuItem was null, so showRefreshProgress can
            // now expand the real item.
            if (progressActive) showRefreshProgress();
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        // Finishes through the base class's three-argument overload.
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    /**
     * Repeats the ad load when the base class signals a delayed ad load.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        findViewById(R.id.contentAdLayout);
        AdManager.loadAd();
    }

    /**
     * Cancels any detail fetch and drops the pending item and service reference, so a late result
     * has nothing to show.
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
     * Handles the options menu. Items this screen cannot handle, including repeat and shuffle
     * items when there is no playlist, fall through to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        Intent intent;
        switch (item.getItemId()) {
            // Opens the episode screen on the current track only when the service holds this list
            // and it has a current index; otherwise it shows a toast.
            case R.id.goto_current_track:
                boolean shown = false;
                if (playlist != null && audioService != null) {
                    boolean playingPl = playlist.isSamePlaylist(audioService.getPlaylist());
                    int index = playlist.getCurrentIndex();
                    if (playingPl && index != -1) {
                        intent = new Intent(this, Podcast_1607889362_ab282af173_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", index);
                        Podcast_1607889362_ab282af173_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(intent);
                        shown = true;
                    }
                }
                if (!shown) {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.preferences:
                intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                break;
            // The scroll row is saved before expansion so refreshAdapter can return to it when the
            // new list arrives.
            case R.id.refresh:
                savePlaylistState();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    // The repeat menu items pass a null message, so no toast appears.
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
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
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                } else {
                    handled = false;
                }
                break;
            // Builds the share text from the service's now-playing text plus its current item's
            // uri when the service has a track, else from the local current item, else from the
            // activity title.
            case R.id.share:
                String currentTrack = "";
                // Set up the message for sharing
                if (audioService != null && audioService.hasTrack()) {
                    // Text equal to the no_track string is treated as empty. Example: now-playing
                    // text "Ep 2" with uri u gives the listening_to text for "Ep 2", a space, then
                    // u.
                    String trackTitle = audioService.getNowPlayingText();
                    if (trackTitle != null && trackTitle.length() > 0 &&
                            !trackTitle.equals(getString(R.string.no_track))) {
                        currentTrack = getString(R.string.listening_to, trackTitle);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null) {
                        if (currentTrack.length() > 0) currentTrack += " ";
                        currentTrack += currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    // Used only when the service has no track and the local list has a current
                    // index.
                    currentTrack = describeItem(playlist.getCurrentItem());
                }
                String shareMessage = currentTrack.length() == 0
                        ? getString(R.string.listening_to, AppHelper.getActivityTitle(this, activityIndex))
                        : currentTrack;
                // Show the share options
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                startActivity(shareIntent);
                break;
            case R.id.stop:
                // Stop player
                if (audioService != null) {
                    String stopAction = audioService.getStopAction();
                    intent = new Intent(stopAction, null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            case R.id.shuffle_mode_off:
            case R.id.shuffle_mode_on:
                // Both shuffle items share one case and tell themselves apart by item id.
                if (playlist != null) {
                    setShuffleMode(item.getItemId() == R.id.shuffle_mode_on
                            ? Playlist.ShuffleMode.SHUFFLE : Playlist.ShuffleMode.SEQUENTIAL, null);
                } else {
                    handled = false;
                }
                break;
            default:
                handled = false;
        }
        // Unhandled items go to the base class.
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Saves scroll and playlist state each time the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        savePlaylistState();
        retainingInstance = false;
    }

    /**
     * Fills the dialogs each time they are shown. For id 2, every section except the title is
     * shown only when its text is non-empty, and hidden with its heading and divider otherwise.
     * For id 3, the detail fetch for pendingTrackItem starts.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2:
                // Only fills the view while the dialog is meant to be showing.
                if (showingTrackInfo) {
                    if (trackInfoView != null) {
                        TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                        if (titleText != null) {
                            if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                                titleText.setText(trackInfoTitle);
                            } else {
                                titleText.setText(R.string.track_has_no_title);
                            }
                        }
                        View heading = trackInfoView.findViewById(R.id.artist_heading);
                        View line = trackInfoView.findViewById(R.id.artist_line);
                        TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                        // setTrackInfo always clears artist, album and year, so after a fetch
                        // these three sections end up hidden; only restored state can carry them.
                        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                            if (heading != null) heading.setVisibility(View.VISIBLE);
                            if (line != null) line.setVisibility(View.VISIBLE);
                            if (artistText != null) {
                                artistText.setText(trackInfoArtist);
                                artistText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (heading != null) heading.setVisibility(View.GONE);
                            if (line != null) line.setVisibility(View.GONE);
                            if (artistText != null) artistText.setVisibility(View.GONE);
                        }
                        heading = trackInfoView.findViewById(R.id.album_heading);
                        line = trackInfoView.findViewById(R.id.album_line);
                        TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                            if (heading != null) heading.setVisibility(View.VISIBLE);
                            if (line != null) line.setVisibility(View.VISIBLE);
                            if (albumText != null) {
                                albumText.setText(trackInfoAlbum);
                                albumText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (heading != null) heading.setVisibility(View.GONE);
                            if (line != null) line.setVisibility(View.GONE);
                            if (albumText != null) albumText.setVisibility(View.GONE);
                        }
                        heading = trackInfoView.findViewById(R.id.year_heading);
                        line = trackInfoView.findViewById(R.id.year_line);
                        TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
                        if (trackInfoYear != null && trackInfoYear.length() > 0) {
                            if (heading != null) heading.setVisibility(View.VISIBLE);
                            if (line != null) line.setVisibility(View.VISIBLE);
                            if (yearTextView != null) {
                                yearTextView.setText(trackInfoYear);
                                yearTextView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (heading != null) heading.setVisibility(View.GONE);
                            if (line != null) line.setVisibility(View.GONE);
                            if (yearTextView != null) yearTextView.setVisibility(View.GONE);
                        }
                        heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                        line = trackInfoView.findViewById(R.id.shoutcast_line);
                        TextView shoutcastTextView =
                                (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                            if (heading != null) heading.setVisibility(View.VISIBLE);
                            if (line != null) line.setVisibility(View.VISIBLE);
                            if (shoutcastTextView != null) {
                                shoutcastTextView.setText(trackInfoShoutcast);
                                shoutcastTextView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (heading != null) heading.setVisibility(View.GONE);
                            if (line != null) line.setVisibility(View.GONE);
                            if (shoutcastTextView != null) {
                                shoutcastTextView.setVisibility(View.GONE);
                            }
                        }
                        heading = trackInfoView.findViewById(R.id.description_heading);
                        line = trackInfoView.findViewById(R.id.description_line);
                        TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                        if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                            if (heading != null) heading.setVisibility(View.VISIBLE);
                            if (line != null) line.setVisibility(View.VISIBLE);
                            if (descriptionText != null) {
                                descriptionText.setText(trackInfoDescription);
                                descriptionText.setVisibility(View.VISIBLE);
                                // The scroll is posted so it runs after the ScrollView has laid
                                // out the new description text.
                                final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                                if (scrollView != null) {
                                    scrollView.post(new Runnable() {
                                        @Override
                                        public final void run() {
                                            scrollView.scrollTo(0, trackInfoScrollY);
                                        }
                                    });
                                }
                            }
                        } else {
                            if (heading != null) heading.setVisibility(View.GONE);
                            if (line != null) line.setVisibility(View.GONE);
                            if (descriptionText != null) descriptionText.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case 3: {
                final AudioItem item = pendingTrackItem;
                if (item != null) {
                    // Live streams fetch a status page through MetadataTask unless the uri is
                    // lastBadHtml, in which case empty info is shown at once.
                    if (item.trackType.isLiveStream()) {
                        String htmlUri = item.uri;

                        // Download the status page of the stream
                        if (hasNewHtml(htmlUri)) {
                            // Reassigned because showTrackInfo, which may run earlier, clears it.
                            pendingTrackItem = item;
                            MetadataTask task = new MetadataTask(new Podcast_1607889362_ab282af173_StreamInfoListener(this, item));
                            trackInfoTask = task;
                            task.execute(new String[]{htmlUri});
                        } else {
                            showTrackInfo(item, StreamInfo.empty());
                        }
                    } else {
                        pendingTrackItem = item;
                        TrackInfoCallback callback = new Podcast_1607889362_ab282af173_TrackInfoCallback(this, item);
                        // Assets are read through an AssetFileDescriptor and other uris through
                        // UrlInfoTask; both report to the same callback.
                        if (item.isAsset()) {
                            AssetInfoTask task = new AssetInfoTask(callback);
                            trackInfoTask = task;
                            try {
                                String path = item.uri;
                                String folder = playlist != null ? playlist.folder : null;
                                // A non-empty playlist folder is prefixed. Example: folder "audio"
                                // and uri "ep1.mp3" open "audio/ep1.mp3".
                                if (folder != null && !"".equals(folder)) path = folder + "/" + path;
                                task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                            } catch (IOException e) {
                                // When the asset cannot be opened, the fetch state is cleared and
                                // the item's own info is shown through a posted runnable instead.
                                e.printStackTrace();
                                trackInfoTask = null;
                                pendingTrackItem = null;
                                if (mainHandler != null) {
                                    mainHandler.post(new Podcast_1607889362_ab282af173_ShowItemInfoRunnable(this, item));
                                }
                            }
                        } else {
                            UrlInfoTask task = new UrlInfoTask(callback);
                            trackInfoTask = task;
                            task.execute(new String[]{item.uri});
                        }
                    }
                } else {
                    // Nothing to fetch, so a failure toast is posted.
                    if (mainHandler != null) {
                        mainHandler.post(new Podcast_1607889362_ab282af173_TrackInfoFailedToast(this));
                    }
                }
                break;
            }
        }
    }

    /**
     * goto_current_track is visible only when the service holds this list and it has a current
     * index, the same test its click handler uses.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            boolean playing = false;
            if (playlist != null && audioService != null) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentIndex = playlist.getCurrentIndex();
                if (samePlaylist && currentIndex != -1) {
                    playing = true;
                }
            }
            item.setVisible(playing);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Request codes 1 to 3 come from setRingtoneWithPermission. An empty grantResults, as from an
     * interrupted request, does nothing; the pending fields are cleared afterwards for every code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingPermissionType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * For expandable lists only: an EXPANDED status expands again, and SAVED reloads with a
     * one-day age limit. Any other status requests nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.onActivityRestart();

            // Request playlist if not locked or available
            PlaylistStatus state = Podcast_1607889362_ab282af173_PlaylistManager.getStatus(this);
            if (state == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (state == PlaylistStatus.SAVED) {
                loadPlaylist(1000 * 60 * 60 * 24);  // 1 day allowed age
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
     * Marks that a configuration change is keeping this instance; onPause clears the mark.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves the dialog, refresh and status fields under the keys onCreate reads.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (pendingTrackItem != null) outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live dialog only while it shows; otherwise the key is
        // left out and onCreate uses 0.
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

        // Lets a refresh that is still running show its progress again after recreation.
        outState.putBoolean("StartProgressWhenActionReady", progressActive);
        outState.putBoolean("NeedRefreshAction", needRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", currentStatus);
    }

    /**
     * Connects to both services and registers the four local receivers. The player is only bound
     * here, while the cache service is also started, so it keeps running after onStop unbinds it.
     */
    @Override
    public void onStart() {
        super.onStart();

        // The preference is refreshed on each start.
        playerType = PodcastPreferences.getPlayerType(this);

        // Connect to player service
        if (!audioServiceBound && !audioServiceStarted) {
            // Marked before binding so onStop unbinds even if the connection has not arrived yet.
            audioServiceStarted = true;
            Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
            // BIND_AUTO_CREATE creates the player service if needed; play requests go through
            // startService elsewhere.
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        // Connect to caching service
        if (!audioCacheBound && !audioCacheStarted) {
            // Same guard as for the player.
            audioCacheStarted = true;
            Intent intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.START",
                    null, getApplicationContext(), AudioCacheService.class);
            startService(intent);
            // BIND_IMPORTANT asks for the cache service to be treated as being as important as
            // this screen while bound.
            bindService(intent, cacheConnection,
                    Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (audioCacheBound && audioCacheService != null) {
            // Still bound from before, so onServiceConnected will not run again; the cache files
            // are loaded here instead.
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.preload("Podcast_1607889362_ab282af173_cache.dat");
        }

        // Register the cache receiver
        if (audioCacheReceiver == null) {
            // Download, status, delete, load, cancel and error broadcasts from the cache service.
            IntentFilter audioCacheIntentFilter = new IntentFilter(
                    "com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED");
            audioCacheIntentFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE");
            audioCacheIntentFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE");
            audioCacheIntentFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED");
            audioCacheIntentFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED");
            audioCacheIntentFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED");
            audioCacheIntentFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR");
            audioCacheIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new AudioCacheServiceReceiver();
            if (audioCacheReceiver != null) localBroadcastManager.registerReceiver(audioCacheReceiver,
                    audioCacheIntentFilter);
        }

        // Register the player receiver
        if (audioServiceReceiver == null) {
            // Player broadcasts, which AudioServiceReceiver ignores unless the service holds this
            // list.
            IntentFilter audioServiceIntentFilter = new IntentFilter(
                    "com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED");
            audioServiceIntentFilter.addAction("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceIntentFilter.addAction("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED");
            audioServiceIntentFilter.addAction("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED");
            audioServiceIntentFilter.addAction("com.mivorio.dev22397.app142262.broadcast.ERROR");
            audioServiceIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) localBroadcastManager.registerReceiver(audioServiceReceiver,
                    audioServiceIntentFilter);
        }

        // Register the set ringtone receiver
        if (setRingtoneReceiver == null) {
            // Results from SetRingtoneService.
            IntentFilter setRingtoneIntentFilter = new IntentFilter(
                    "com.mivorio.dev22397.app142262.SetRingtoneService.RINGTONE_SET");
            setRingtoneIntentFilter.addAction("com.mivorio.dev22397.app142262.SetRingtoneService.ERROR");
            setRingtoneIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) localBroadcastManager.registerReceiver(setRingtoneReceiver,
                    setRingtoneIntentFilter);
        }

        // Register the playlist manager receiver
        if (playlistManagerReceiver == null) {
            // Load, not-loaded, save, expand and error replies from this podcast's playlist
            // manager.
            IntentFilter playlistManagerIntentFilter = new IntentFilter(
                    "com.mivorio.dev22397.app142262.Podcast_1607889362_ab282af173.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistManagerIntentFilter.addAction(
                    "com.mivorio.dev22397.app142262.Podcast_1607889362_ab282af173.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistManagerIntentFilter.addAction(
                    "com.mivorio.dev22397.app142262.Podcast_1607889362_ab282af173.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistManagerIntentFilter.addAction(
                    "com.mivorio.dev22397.app142262.Podcast_1607889362_ab282af173.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistManagerIntentFilter.addAction(
                    "com.mivorio.dev22397.app142262.Podcast_1607889362_ab282af173.PlaylistManager.broadcast.ERROR");
            playlistManagerIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) localBroadcastManager.registerReceiver(playlistManagerReceiver,
                    playlistManagerIntentFilter);
        }
    }

    /**
     * Saves the list when it comes from the manager and the manager is idle, stops the sync,
     * unbinds both services, unregisters the receivers and drops cached views. The cache save is
     * requested while the reference still exists, before it is nulled.
     */
    @Override
    public void onStop() {
        super.onStop();

        // Skipped while the manager is saving or expanding.
        if (playlistExpandable && !Podcast_1607889362_ab282af173_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        // Cancelling lets the sync loop stop between items and skips its redraw.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Also runs when only a bind request was made.
        if (audioServiceBound || audioServiceStarted) {
            unbindService(playerConnection);
            audioServiceBound = false;
            audioServiceStarted = false;
        }

        // The adapter drops the cache service before it is unbound, so rows do not read from it
        // afterwards.
        EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setCacheSnapshot(null);
        }

        // Gets the reference before it is cleared below.
        AudioCacheService.requestSave(this, audioCacheService);

        if (audioCacheBound || audioCacheStarted) {
            unbindService(cacheConnection);
            audioCacheBound = false;
            audioCacheStarted = false;
            audioCacheService = null;
        }

        // Each receiver is removed and nulled so the next onStart registers a new one.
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

        // Cleared so the setters look the views up again.
        statusText = null;
        seekBar = null;

        // Any refresh progress is hidden and forgotten; a later expansion shows it again.
        hideRefreshProgress();
    }

    /**
     * A colour of -1 is ignored and the previous colour kept.
     */
    @Override
    protected void onToolbarSwatchReady(int color, int pressedColor) {
        if (color != -1) {
            toolbarColor = color;
        }
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * The layout this activity sets as its content.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Receives the success and error results of setting a ringtone; neither changes the screen.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app142262.SetRingtoneService.RINGTONE_SET".equals(action)) {
                // Nothing to update
            } else if ("com.mivorio.dev22397.app142262.SetRingtoneService.ERROR".equals(action)) {
                // Nothing to update
            }
        }
    }

    /**
     * Applies the playlist manager's replies: a loaded or expanded list replaces the current one,
     * keeps its repeat and shuffle modes and goes to the service; a missing saved list starts an
     * expansion; an expansion error hides the progress.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app142262.Podcast_1607889362_ab282af173.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                // Computed before the swap, against the old list: true when the service has no
                // list or holds the same one.
                boolean playing = audioService != null &&
                        (audioService.getPlaylist() == null ||
                                audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                // Read before the swap, so the old list's shuffle mode carries over.
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist updatedPlaylist = Podcast_1607889362_ab282af173_PlaylistManager.getCurrentPlaylist();
                if (updatedPlaylist != null) {
                    playlist = updatedPlaylist;
                    // The repeat mode of the list it replaces is kept, OFF when there was none.
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // Update audio service
                    updateServicePlaylist(playlist);
                    // The adapter redraws with the new list and consumes a pending autoplay.
                    refreshAdapter();
                    // After a load, the merged list is written back to the JSON file.
                    savePlaylist();
                    // A service that had no list or the old one is given the new instance, even
                    // after updateServicePlaylist returned early.
                    if (playing) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
            } else if ("com.mivorio.dev22397.app142262.Podcast_1607889362_ab282af173.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // No saved list, so it is built from the resource arrays.
                expandPlaylist();
            } else if ("com.mivorio.dev22397.app142262.Podcast_1607889362_ab282af173.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                // Same steps as a load, without saving here, since the expand request already asks
                // the manager to save.
                boolean playing = audioService != null &&
                        (audioService.getPlaylist() == null ||
                                audioService.getPlaylist().isSamePlaylist(playlist));
                // Figure out the shuffle and repeat modes
                Playlist.RepeatMode repeatMode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist updatedPlaylist = Podcast_1607889362_ab282af173_PlaylistManager.getCurrentPlaylist();
                if (updatedPlaylist != null) {
                    playlist = updatedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // Update audio service
                    updateServicePlaylist(playlist);
                    refreshAdapter();
                    if (playing) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
                // Expansion is done, so the refresh progress is hidden.
                hideRefreshProgress();
            } else if ("com.mivorio.dev22397.app142262.Podcast_1607889362_ab282af173.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {
                // Nothing to update
            } else if ("com.mivorio.dev22397.app142262.Podcast_1607889362_ab282af173.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                // STATUS carries a PlaylistStatus name; only ERROR_EXPANDING changes anything
                // here.
                String statusCode = intent.getStringExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.STATUS");
                if (statusCode != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusCode);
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

    /**
     * Reacts to cache service broadcasts by redrawing rows, confirming deletes, resyncing after a
     * cache file loads, and showing error messages.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Any status change redraws all rows.
            if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                    "com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    if (playlist != null) {
                        playlist.indexOfUri(uri);
                    }
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    if (playlist != null) {
                        // The toast appears only when the deleted uri belongs to this playlist.
                        int index = playlist.indexOfUri(uri);
                        if (index != -1) {
                            Toast.makeText(Podcast_1607889362_ab282af173.this, R.string.downloaded_file_deleted,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILENAME");
                if (fileName != null) {
                    // Only the two cache files this screen preloads trigger a resync and redraw.
                    if (fileName.equals("audio_cache.dat") ||
                            fileName.equals("Podcast_1607889362_ab282af173_cache.dat")) {
                        startCacheSync();
                        // Update adapter in case anything is already downloaded
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED".equals(action)) {
                // Nothing to update
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR".equals(action)) {
                // Error messages from the cache service are shown as long toasts when non-empty.
                String message = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
                if (message != null && message.length() > 0) {
                    Toast.makeText(Podcast_1607889362_ab282af173.this, message, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Updates the list from player broadcasts, but only while the service holds this playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Ignore broadcasts unless this playlist is the one being played
            if (!isCurrentPlaylistPlaying()) {
                // Broadcasts about another list are dropped before the action is read.
                return;
            }

            // A state change redraws every row.
            if ("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev22397.app142262.extra.STATE");
                intent.getIntExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 0);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED".equals(action)) {
                // Only runs when a seek bar has been set; a missing SEEK_POSITION counts as 0.
                if (seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setCurrentTimeText(TimeFormatter.format(seekPosition));
                }
            } else if ("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Nothing to update
            } else if ("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to update
            } else if ("com.mivorio.dev22397.app142262.broadcast.ERROR".equals(action)) {
                // Player errors replace the title view's text and are saved with it.
                String message = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
                if (message != null) {
                    setStatusText(message);
                }
            }
        }
    }

    /**
     * Brings the cache states of the playlist items in line with the files on storage and the player.
     */
    final class CacheSyncTask extends AsyncTask {

        /**
         * Holds no state of its own; it reads the activity's fields when it runs.
         */
        public CacheSyncTask() {
        }

        /**
         * Runs off the main thread. It copies the playlist and cache service once so the loop
         * works on the same objects even if the main thread replaces the fields. It returns
         * whether any cache entry was changed.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist current = playlist;
            AudioCacheService cacheService = audioCacheService;
            boolean changed = false;
            if (current != null && cacheService != null) {
                // Both flags come from the same storage check.
                boolean externalStorageMounted = StorageUtils.isExternalStorageAvailable();
                boolean downloadAllowed = StorageUtils.isExternalStorageAvailable();
                // With the player known, the pin rules and queue rules apply to every row, and the
                // cache state of the service's current item is set to match the player.
                if (audioService != null) {
                    boolean playing = current.isSamePlaylist(audioService.getPlaylist());
                    // When the service plays another list, each row is compared with
                    // AudioItem.empty() instead of the service's item.
                    AudioItem serviceItem = playing ? audioService.getCurrentItem() : AudioItem.empty();
                    int count = current.size();
                    // Checked on each pass, so a cancel from onStop stops the loop between items.
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = current.getItem(i);
                        if (item != null) {
                            String itemUri = item.uri;
                            boolean isThis = item.isSameAs(serviceItem);
                            if (cacheService.containsItem(itemUri)) {
                                CacheItem cacheItem = cacheService.getCacheItem(itemUri);
                                // A pinned entry whose file is gone, or whose storage is not
                                // mounted, is unpinned. A DOWNLOADED entry whose file is present
                                // is pinned; if the file is missing it is reset to NONE.
                                if (cacheItem.pinned) {
                                    if (!(externalStorageMounted && cachedFileExists(cacheService, cacheItem.fileName))) {
                                        cacheService.setPinned(itemUri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (externalStorageMounted && cachedFileExists(cacheService, cacheItem.fileName)) {
                                        cacheService.setPinned(itemUri, true);
                                    } else {
                                        cacheService.setState(itemUri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                // A QUEUED remote, non-live item is queued again. A PLAYING or
                                // STREAMING entry that is not the service's current item is set to
                                // STOPPED.
                                CacheItem.CacheState state = cacheItem.state;
                                if (downloadAllowed && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isRemote() && !item.trackType.isLiveStream()) {
                                        cacheService.queueDownload(item.uri, false);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING ||
                                        state == CacheItem.CacheState.STREAMING) && (!playing || !isThis)) {
                                    cacheService.setState(itemUri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The service's current item gets STREAMING or PLAYING while the
                            // service plays, and PAUSED while it is paused.
                            if (playing && isThis) {
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        cacheService.setState(itemUri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        cacheService.setState(itemUri, CacheItem.CacheState.PLAYING);
                                    }
                                } else {
                                    // Neither playing nor paused, as when stopped: the item keeps
                                    // its cache state and no change is counted.
                                    if (!audioService.isPaused()) {
                                        continue;
                                    }
                                    cacheService.setState(itemUri, CacheItem.CacheState.PAUSED);
                                }
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without the player only the pin rules run; entries that need no change skip
                    // the changed flag.
                    int count = current.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = current.getItem(i);
                        if (item != null) {
                            String itemUri = item.uri;
                            if (cacheService.containsItem(itemUri)) {
                                CacheItem cacheItem = cacheService.getCacheItem(itemUri);
                                if (cacheItem.pinned) {
                                    if (externalStorageMounted && cachedFileExists(cacheService, cacheItem.fileName)) {
                                        continue;
                                    }
                                    cacheService.setPinned(itemUri, false);
                                } else {
                                    // Unpinned entries in any state other than DOWNLOADED are left
                                    // as they are.
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (externalStorageMounted && cachedFileExists(cacheService, cacheItem.fileName)) {
                                        cacheService.setPinned(itemUri, true);
                                    } else {
                                        cacheService.setState(itemUri, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            }
            // Boxed as a Boolean and read back in onPostExecute.
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * Runs on the main thread and redraws the list only if something changed and the task was
         * not cancelled.
         */
        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean) result;
            if (!isCancelled() && changed && recyclerView != null) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
