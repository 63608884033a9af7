/*
 * Shows a podcast's episode list in a RecyclerView and drives playback through a bound
 * AudioService and downloads through a bound AudioCacheService. onStart binds both services and
 * registers local broadcast receivers. onStop saves the playlist, cancels the cache sync, then
 * unbinds and unregisters everything. The playlist is either built at once from resource arrays or
 * loaded and expanded by the PlaylistManager service. That service's broadcasts replace the
 * playlist field, pass it to the audio service and redraw the rows. Nearly every handler reads the
 * shared playlist, audioService and cacheService fields, and each checks them for null, since
 * either connection may not be established yet. Track info is fetched by background tasks behind a
 * progress dialog and survives recreation through the saved instance state.
 */
package com.mivorio.dev22397.app142262;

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
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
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
 * Serves as the click listener for the transport buttons and as the row-click and context-menu
 * listener for EpisodeAdapter, so taps on a row arrive in onItemClick and long presses in
 * onCreateContextMenu here.
 */
public class Podcast_1607888094_590af9d755 extends MivorioActivity implements View.OnClickListener, EpisodeAdapter.ItemClickListener, EpisodeAdapter.ContextMenuListener {

    /**
     * Static, so it is shared by every instance of this screen; onCreateContextMenu offers the
     * download entries only while it is true.
     */
    private static boolean downloadEnabled = true;

    /**
     * Static helper that isParentReachable asks, with the key "material", whether the parent
     * screen can be reached.
     */
    private static MivorioActivity.ActivityHelper parentReachability = new MivorioActivity.ActivityHelper();

    /**
     * Set to true in onRetainCustomNonConfigurationInstance and back to false in onPause.
     */
    private boolean retained;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. onCreate sets it from
     * playlistExpandable, and it is saved as "NeedRefreshAction" so a recreated screen keeps the
     * same menu.
     */
    private boolean needRefreshAction;

    private int savedFlagsX = -536870913; // 0xDFFFFFFF
    private int savedFlagsY = -536870913;

    /**
     * Holds the last toolbar swatch color passed to onToolbarSwatchReady; -1 is ignored there, so
     * an earlier value is kept.
     */
    private int toolbarColor;
    /**
     * -1 until onCreate looks the index up through AppHelper; the share actions use it to name the
     * screen when there is no track text.
     */
    int activityIndex = -1;

    /**
     * Track index taken from the "AutoPlayTrack" intent extra, with -1 meaning none. Either
     * refreshList or the audio connection consumes it once the list and the service are both
     * present, and then resets it to -1.
     */
    private int autoPlayTrack = -1;
    /**
     * When true, track 0 is played once the list and the service are ready; onCreate forces it to
     * false.
     */
    private boolean playFromStart;
    /**
     * True when the track resources describe a list that PlaylistManager must load or expand.
     * onStop then saves the list, and onRestart reloads or re-expands it. The value is saved as
     * "PlaylistIsExpandable".
     */
    private boolean playlistExpandable;

    /**
     * Ids passed to showDialog; onCreateDialog builds the dialog and onPrepareDialog fills it,
     * both switching on these two values.
     */
    private static final int DIALOG_TRACKINFO = 2;
    private static final int ONLINE_METADATA_DIALOG = 3;

    /**
     * The refresh menu item whose action view shows refresh progress. It stays null until
     * onCreateOptionsMenu runs, and also when the refresh item is removed.
     */
    private MenuItem refreshItem;
    /**
     * Records a refresh animation asked for before the menu existed; onCreateOptionsMenu replays
     * it once refreshItem is found. It is saved in the instance state.
     */
    private boolean startProgressWhenReady;

    private AudioServiceReceiver audioServiceReceiver;
    private AudioCacheServiceReceiver cacheReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private android.support.v4.content.LocalBroadcastManager broadcastManager;
    /**
     * These two fields carry one ringtone, notification or alarm request across the permission
     * dialogs; -1 means nothing is pending. Request codes 1, 2 and 3 become ringtone types 1, 2
     * and 4 in handleSaveRequest and onRequestPermissionsResult.
     */
    private int pendingRequestCode = -1;
    private int pendingTrackIndex = -1;

    /**
     * Holds only the most recently started sync task. Each connection or LOADED broadcast replaces
     * the reference, and onStop cancels whichever task it holds at that moment.
     */
    private Podcast_1607888094_590af9d755.CacheSyncTask cacheSyncTask;

    /**
     * Inflated once in onCreateDialog for DIALOG_TRACKINFO and filled on each showing by
     * onPrepareDialog.
     */
    private View trackInfoView;
    private String statusText;
    /**
     * The trackInfo fields hold the text the info dialog shows. onSaveInstanceState writes them
     * and onCreate reads them back, so the dialog reappears with the same content and scroll
     * offset after recreation.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose information is being fetched; non-null means a fetch is pending. It is saved
     * as "GettingTrackInfo", and showTrackInfo, the info callback, cancellation and onDestroy
     * clear it.
     */
    AudioItem trackInfoItem;
    /**
     * The last stream address whose status fetch failed, written from task listener callbacks.
     * isNewHtml compares against it so the same failing address is not fetched again.
     */
    volatile String lastBadHtml;
    /**
     * True while the info dialog should be visible. Its OK button and cancel clear it, and
     * onCreate uses it to choose a zero max age for the playlist load.
     */
    boolean showingTrackInfo;
    /**
     * The running info task, kept so that cancelling the progress dialog or destroying the
     * activity can cancel it.
     */
    TrackInfoTask infoTask;

    /**
     * Refreshed from PodcastPreferences in every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * The list this screen shows. It can be the same instance the audio service holds when the
     * connection adopts the service's list.
     */
    private Playlist playlist;
    /**
     * Set from the binder in audioConnection and cleared in onDestroy; every user reads it with a
     * null check.
     */
    private AudioService audioService;
    private AudioCacheService cacheService;
    /**
     * Only onServiceDisconnected writes it, setting it to null.
     */
    private CacheSnapshot cacheSnapshot;
    /**
     * seekBar, currentTimeView and titleView are looked up lazily with findViewById where they are
     * used; onStop and playTrack reset some of them so that a later use looks them up again.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView titleView;
    /**
     * audioBound and cacheBound are true only between onServiceConnected and onServiceDisconnected
     * or onStop.
     */
    private boolean audioBound;
    private boolean cacheBound;
    private Toast toast = null;
    /**
     * The starting flags turn on when bindService is called, so onStart does not bind twice while
     * a connection is pending. onStop unbinds if either the bound or the starting flag is set.
     */
    private boolean audioStarting = false;
    private boolean cacheStarting = false;
    /**
     * The three flags start false; groups 1, 2 and 3 in onContextItemSelected act only when the
     * matching flag is true.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;

    /**
     * shareEnabled adds the share entry to each row's context menu and allows group 4.
     * showShareMenu keeps the share action in the toolbar.
     */
    private boolean shareEnabled = true;
    private boolean showShareMenu = true;

    /**
     * Flipped by each blinkTimer tick to alternate the current time between visible and invisible.
     */
    private boolean blinkOn = false;
    /**
     * Created during construction, so it posts to the main thread; dialog work coming from task
     * callbacks is routed through it.
     */
    private final Handler handler = new Handler();

    /**
     * Display rotation read at the end of onCreate.
     */
    private int lastRotation = -1;

    /**
     * On connect, reconciles this screen's list with the service's list, starts a cache sync and
     * runs any pending auto-play.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // audioBound is set even if the binder's reference yields null; the block below runs
            // only with a non-null service.
            audioService = (AudioService) ((ServiceBinder) iBinder).serviceReference.get();
            audioBound = true;

            if (playlist != null && audioService != null) {

                // If the service holds no list or an empty one, this list is handed over. If it
                // holds the same list, the service's instance is adopted and given to the adapter,
                // so both share the current index and state. A different non-empty list is left
                // playing untouched.
                Playlist currentPlaylist = audioService.getPlaylist();
                if (currentPlaylist == null || currentPlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setActive(true);
                } else if (playlist.isSamePlaylist(currentPlaylist)) {
                    // After this assignment the field and the service refer to one object, so
                    // index changes made on either side are seen by both.
                    playlist = currentPlaylist;
                    audioService.playerType = 2;
                    audioService.setActive(true);

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    EpisodeAdapter episodeListAdapter = null;
                    if (adapter != null) {
                        episodeListAdapter = (EpisodeAdapter)adapter;
                    }
                    if (episodeListAdapter != null) {
                        episodeListAdapter.setPlaylist(currentPlaylist);
                    }
                }

                // Run after connecting so the rows' cache states reflect what the service is
                // playing now.
                cacheSyncTask = new Podcast_1607888094_590af9d755.CacheSyncTask();
                if (cacheSyncTask != null) {
                    cacheSyncTask.execute();
                }

                // A pending auto-play track takes precedence over playFromStart. Both are cleared
                // so a later reconnect does not start playback again. As in the list refresh, the
                // track starts only when the service is stopped or paused on a different list.
                if (autoPlayTrack >= 0) {
                    if (audioService.isStopped() || (audioService.isPaused() && !playlist.isSamePlaylist(audioService.getPlaylist()))) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    playFromStart = false;
                } else if (playFromStart) {
                    playTrack(0);
                    playFromStart = false;
                }
            }

            // Rebuilds the options menu so goto_current_track's visibility is recomputed now that
            // the service is known.
            supportInvalidateOptionsMenu();
        }

        // Only the bound flag is cleared here; onStart and onStop read it to decide whether to
        // bind again or to unbind.
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            audioBound = false;
        }
    };

    /**
     * On connect, points the cache service at its files, gives the adapter access to cache state
     * and starts a sync.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            cacheService = (AudioCacheService) ((ServiceBinder) iBinder).serviceReference.get();
            cacheBound = true;
            // The same two files are set again in onStart when the service is already bound. The
            // LOADED broadcast handler reacts to exactly these two names by starting another sync.
            cacheService.setCurrentFile("audio_cache.dat");
            cacheService.preload("Podcast_1607888094_590af9d755_cache.dat");
            // Marks the audio service active again when it is playing this screen's list.
            if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                audioService.setActive(true);
            }

            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            EpisodeAdapter episodeListAdapter = null;
            if (adapter != null) {
                episodeListAdapter = (EpisodeAdapter)adapter;
            }
            if (episodeListAdapter != null) {
                // Lets each row read download and progress state straight from the cache service.
                episodeListAdapter.setCacheSnapshot(cacheService);
            }

            cacheSyncTask = new Podcast_1607888094_590af9d755.CacheSyncTask();
            if (cacheSyncTask != null) {
                cacheSyncTask.execute();
            }
        }

        // On disconnect, drops the snapshot and detaches the adapter from cache state, so the rows
        // stop querying a service that is gone.
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            cacheBound = false;
            cacheSnapshot = null;

            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            EpisodeAdapter episodeListAdapter = null;
            if (adapter != null) {
                episodeListAdapter = (EpisodeAdapter)adapter;
            }
            if (episodeListAdapter != null) {
                episodeListAdapter.setCacheSnapshot(null);
            }
        }
    };

    /**
     * Wraps the play intent as a service PendingIntent. Callers pass RequestCodes.next(), because
     * the system treats PendingIntents with equal intents and the same request code as one, and
     * extras are not part of that comparison.
     */
    static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int trackIndex, String message, int requestCode) {
        Intent intent = Podcast_1607888094_590af9d755.createPlayIntent(context, playlist, trackIndex, message);
        return PendingIntent.getService(context, requestCode, intent, 0);
    }

    /**
     * Builds a PLAY intent for AudioService carrying the track index, player type 2 and the
     * manager's action prefix. It also nests a PendingIntent that loads the saved playlist json,
     * which lets the service obtain the list itself when it is started later, for example after a
     * download.
     */
    private static Intent createPlayIntent(Context context, Playlist playlist, int trackIndex, String message) {
        final Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, context, AudioService.class);
        intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
        intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
        // The playlist id is added only when a list is given; the title only when it is non-empty.
        if (playlist != null) {
            intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_ID", playlist.id);
        }
        intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1607888094_590af9d755_PlaylistManager.getActionPrefix());
        if (message != null && !message.isEmpty()) {
            intent.putExtra("com.mivorio.dev22397.app142262.extra.TITLE", message);
        }
        final Intent loadIntent = Podcast_1607888094_590af9d755_PlaylistManager.createLoadIntent(context, "Podcast_1607888094_590af9d755_playlist.json");
        intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0));
        return intent;
    }

    /**
     * Each tick flips the current time view between visible and invisible; nothing happens while
     * that view has not yet been looked up.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkOn ? View.VISIBLE : View.INVISIBLE);
                blinkOn = !blinkOn;
            }
        }
    });

    /**
     * Copies the service position to the seek bar and time label, then reposts itself every 1000
     * ms while the service is playing. It stops reposting once playback pauses or stops, or when
     * the seek bar is null.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Read once into a local, so a service reference cleared during the run does not
            // affect the null check.
            AudioService service = audioService;
            if (service == null) {
                return;
            }

            if (seekBar != null) {

                final int position = service.getPosition();
                // -1 is the service's value for no position; the seek bar then receives -1 as
                // well, and the label shows "0:00".
                if (position != -1) {
                    seekBar.setProgress(position);
                    String text = TimeFormatter.format(position);
                    if (currentTimeView == null) {
                        currentTimeView = (TextView)findViewById(R.id.time_current);
                    }
                    if (currentTimeView != null) {
                        currentTimeView.setText(text);
                    }
                } else {
                    seekBar.setProgress(position);
                    if (currentTimeView == null) {
                        currentTimeView = (TextView)findViewById(R.id.time_current);
                    }
                    if (currentTimeView != null) {
                        currentTimeView.setText("0:00");
                    }
                }

                // Reposting from the seek bar ties the loop to that view.
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressRunnable, 1000);
                }
            }
        }
    };

    /**
     * Builds the share text "Title (Album, Artist, Date) uri" and wraps it in the listening_to
     * string. Example: title "Ep 1", no album, artist "Ann" and a date give "Ep 1 (Ann,
     * <abbreviated date>) <uri>". With no title only the uri is used, and with neither, an empty
     * string is wrapped.
     */
    private String formatItemText(AudioItem item) {
        String itemText = "";
        if (item != null) {
            String itemTitle = item.title;
            if (itemTitle != null && itemTitle.length() > 0) {
                itemText = itemTitle;
                String album = item.album;
                String artist = item.artist;
                String date = item.date;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasDate = date != null && date.length() > 0;
                // The parenthesis is added only when at least one of album, artist and date is
                // present. Album leads, then artist, then the date, each later part after ", ".
                if (hasAlbum || hasArtist || hasDate) {
                    itemText += " (";
                    if (hasAlbum) {
                        itemText += album;
                        if (hasArtist) {
                            itemText += ", " + artist;
                        }
                        if (hasDate) {
                            // The date text is parsed with DateParser and formatted with
                            // FORMAT_SHOW_DATE | FORMAT_ABBREV_ALL, which gives the date alone
                            // with abbreviated names.
                            Date parsed = DateParser.parse(date);
                            itemText += ", " + DateUtils.formatDateTime(this, parsed.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasArtist) {
                        itemText += artist;
                        if (hasDate) {
                            Date parsed = DateParser.parse(date);
                            itemText += ", " + DateUtils.formatDateTime(this, parsed.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasDate) {
                        Date parsed = DateParser.parse(date);
                        itemText += DateUtils.formatDateTime(this, parsed.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                    itemText += ")";
                }
                // Within this branch the text already holds a non-empty title, so a space is added
                // before the uri.
                if (itemText.length() > 0) {
                    itemText += " ";
                }
                itemText += item.uri;
            } else {
                // Without a title, only a non-empty uri is used; otherwise the text stays empty.
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    itemText = item.uri;
                }
            }
        }
        // The formatted text is passed as the argument of the listening_to resource string.
        return getString(R.string.listening_to, itemText);
    }

    /**
     * Records the pending request, then makes sure storage write permission is granted before
     * setting the sound. If permission is missing, a rationale dialog or the system prompt runs,
     * and the answer arrives in onRequestPermissionsResult with the same request code.
     */
    private void handleSaveRequest(int requestCode, final int trackIndex) {
        this.pendingRequestCode = requestCode;
        this.pendingTrackIndex = trackIndex;

        // Storage write permission is checked first; on success setRingtone runs at once with the
        // mapped type.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            // When a rationale should be shown, the system prompt is asked for only after the user
            // taps OK in the rationale dialog.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Reads pendingRequestCode at click time rather than the
                                // parameter, so the code in effect when the user answers is the
                                // one requested.
                                ActivityCompat.requestPermissions(Podcast_1607888094_590af9d755.this, new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, pendingRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                };
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                };
                this.showPermissionDialog(message, onClickListener, cancelListener);
            } else {
                // Without a rationale, the system prompt is shown at once with the caller's
                // request code.
                ActivityCompat.requestPermissions(this, new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, requestCode);
            }
            return;
        }
        // Maps request codes to ringtone types: 1 gives 1 (ringtone), 2 gives 2 (notification) and
        // 3 gives 4 (alarm). Any other code sets nothing.
        switch (requestCode) {
            case 1:
                this.setRingtone(trackIndex, 1);
                break;
            case 2:
                this.setRingtone(trackIndex, 2);
                break;
            case 3:
                this.setRingtone(trackIndex, 4);
                break;
        }
        // Cleared only on this granted path; the prompt paths leave the pending pair for the
        // permission result to use.
        this.pendingRequestCode = -1;
        this.pendingTrackIndex = -1;
    }

    /**
     * Records the pending request and asks the user to grant the write-settings permission in the
     * system screen. The screen's result comes back in onActivityResult with code 50, which
     * re-checks the permission and resumes handleSaveRequest.
     */
    private void requestWriteSettings(int requestCode, final int trackIndex) {

        this.pendingRequestCode = requestCode;
        this.pendingTrackIndex = trackIndex;

        String message = this.getString(R.string.write_settings_permission_request);
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // The settings screen is opened for this app's own package, passed as a
                        // "package:" data uri.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.mivorio.dev22397.app142262"));
                        // 50 is the request code that onActivityResult looks for.
                        Podcast_1607888094_590af9d755.this.startActivityForResult(intent, 50);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        Podcast_1607888094_590af9d755.this.pendingRequestCode = -1;
                        Podcast_1607888094_590af9d755.this.pendingTrackIndex = -1;
                        break;
                }
            }
        };
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        };
        showPermissionDialog(message, onClickListener, cancelListener);
    }

    /**
     * Shows the info dialog for item, using online stream data when result carries any. The
     * pending fields are cleared at once so that a save taken now does not record a fetch still in
     * progress. The dialog work itself is posted through handler because the task listeners may
     * call this off the main thread.
     */
    private void showTrackInfo(final AudioItem item, final StreamInfo result) {
        infoTask = null;
        trackInfoItem = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The progress dialog is removed, not just dismissed, so the next
                    // showDialog(ONLINE_METADATA_DIALOG) builds a fresh one.
                    removeDialog(ONLINE_METADATA_DIALOG);

                    // StreamInfo.empty() is a sentinel compared by identity. Null or empty means
                    // no online data, and only the item's own title is shown.
                    if (result != null && result != StreamInfo.empty()) {
                        // Sections are joined with the platform line separator.
                        final String lineSeparator = System.getProperty("line.separator");
                        // A non-zero online value selects the online status text, and zero selects
                        // the offline one.
                        String status = Podcast_1607888094_590af9d755.this.getString(result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
                        // The song title, when present, is appended to the title after a blank
                        // line.
                        trackInfoTitle = result.getSongTitle().length() > 0 ? item.title + lineSeparator + lineSeparator + result.getSongTitle() : item.title;
                        // Builds five lines for the trackInfoShoutcast field: the status, current
                        // and unique listeners, peak listeners, maximum listeners and bitrate.
                        trackInfoShoutcast = status +
                                lineSeparator + Podcast_1607888094_590af9d755.this.getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) +
                                lineSeparator + Podcast_1607888094_590af9d755.this.getString(R.string.metadata_peak_listeners, result.peakListeners) +
                                lineSeparator + Podcast_1607888094_590af9d755.this.getString(R.string.metadata_max_listeners, result.maxListeners) +
                                lineSeparator + Podcast_1607888094_590af9d755.this.getString(R.string.metadata_bitrate, result.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    }

                    // Artist, album and year are blanked so onPrepareDialog hides those sections
                    // for stream info.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    // The description comes from the item, not from the fetched data.
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;

                    // showDialog reaches onPrepareDialog, which writes the fields set above into
                    // the dialog's views.
                    Podcast_1607888094_590af9d755.this.showDialog(DIALOG_TRACKINFO);

                    Podcast_1607888094_590af9d755.this.isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * True only for a non-null address that differs from the last failed one; a null address is
     * never new.
     */
    private boolean isNewHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * True only with a connected cache service, a non-empty file name and a file present at the
     * path getFilePath returns. CacheSyncTask calls it from its background thread.
     */
    private boolean cachedFileExists(String fileName) {
        AudioCacheService service = cacheService;
        return service != null && fileName != null && fileName.length() > 0 && new File(service.getFilePath(fileName)).exists();
    }

    /**
     * Hands newPlaylist to the service, keeping the service's place in it. If the service holds a
     * different list (isSamePlaylist false), it returns without replacing it. With no list on the
     * service, the new one is set as is.
     */
    private void syncPlaylistWithService(Playlist newPlaylist) {
        // Nothing happens without a service or a new list.
        if (audioService != null && newPlaylist != null) {
            Playlist currentPlaylist = audioService.getPlaylist();
            if (currentPlaylist != null) {
                Playlist.prepare();
                // When the service's list equals this screen's playlist field, the index work is
                // skipped and only the playback state is copied.
                if (!currentPlaylist.equals(playlist)) {
                    if (!currentPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept if it still points at the item the service is
                    // playing. Otherwise the item is looked up in the new list, first by indexOf
                    // and then by uri. Example: the service is playing item X, and X is now at
                    // position 5 in the new list, so the new list's current index becomes 5.
                    int trackIndex = currentPlaylist.getCurrentIndex();
                    if (trackIndex == -1 || !AudioItem.areSame(currentPlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            trackIndex = newPlaylist.indexOf(item);
                            if (trackIndex == -1) {
                                // The uri lookup catches an item that indexOf did not match.
                                trackIndex = newPlaylist.indexOfUri(item.uri);
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    // A -1 or out-of-range result leaves the new list's own current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // The service's playback state is copied, so row states drawn from the new list
                // match the service.
                newPlaylist.state = audioService.getState();
            }
            // Also reached when the service held no list, in which case the new list is set as is.
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 2;
        }
    }

    /**
     * Stores the text so onSaveInstanceState can write it and onCreate can restore it, then shows
     * it in the title view, looking that view up if needed.
     */
    private void setStatusText(String message) {
        this.statusText = message;

        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(message);
        }
    }

    /**
     * Applies the mode to the service and to this list, then persists its enum name under
     * "REPEAT_MODE" in a private preferences file. It toasts only a non-empty message, so the
     * options menu's null messages stay silent.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }

        // Save the mode to the shared preferences
        final SharedPreferences preferences = this.getSharedPreferences("com.mivorio.dev22397.app142262.SoundBoardActivity", Context.MODE_PRIVATE);
        if (preferences != null) {
            final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // commit writes synchronously on the caller's thread.
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        // Let the user know what we're doing
        showToast(message);
    }

    /**
     * Reuses one Toast, so repeated taps replace its text instead of queueing a row of toasts;
     * null or empty text shows nothing.
     */
    private void showToast(String toastText) {
        if (toastText != null && toastText.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(toastText);
                this.toast.show();
            }
        }
    }

    /**
     * The mode goes to this playlist and, when the service plays it, to the service's copy.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
        // Unlike the repeat mode, the shuffle mode is not written to preferences.
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
        }
        if (isPlayingCurrentPlaylist()) {
            audioService.getPlaylist().shuffleMode = shuffleMode;
        }

        showToast(message);
    }

    /**
     * Makes position the current index, hands the list to the service and sends a play intent. The
     * cache service's saved progress for the track, when it is 0 or more, becomes the seek target.
     * Nothing starts without a service or without an adapter item at position.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        // The item is taken from the adapter rather than from the playlist, so position must be an
        // adapter row index.
        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
        EpisodeAdapter episodeListAdapter = null;
        if (adapter != null) {
            episodeListAdapter = (EpisodeAdapter)adapter;
        }
        final AudioItem item = episodeListAdapter != null ? (AudioItem)episodeListAdapter.getItem(position) : null;
        if (item != null && audioService != null) {
            // As on the other paths here that hand a list to the service, playerType is set to 2
            // and the service is marked active before the play intent is sent.
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setActive(true);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", position);
            // Resumes where the track was left. Example: a saved progress of 90000 is sent as
            // SEEK_TO 90000, while -1 sends no seek.
            if (cacheService != null) {
                int progress = cacheService.getProgress(item.uri);
                if (progress >= 0) {
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", progress);
                }
            }
            this.startService(intent);
            // Forces the next setStatusText to look up the title view again.
            titleView = null;
            // If the service is not bound yet, the same play intent is used to bind it, and
            // audioConnection then completes the setup.
            if (!this.audioBound) {
                audioStarting = true;
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Both buttons share one listener, which tells them apart by the which value. Back or a tap
     * outside goes to cancelListener.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener cancelListener) {

        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(android.R.string.cancel, onClickListener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * Checks, in order, that external storage is mounted, that a list and a valid item exist, that
     * the item is not a live stream and, for type 1 only, that the device has a phone radio. Each
     * failed check shows its own toast. When all pass, SetRingtoneService is started with the
     * item, the list's folder and the type.
     */
    private void setRingtone(int index, int type) {

        // These toasts name the sound through getRingtoneTypeName, which accepts only types 1, 2
        // and 4.
        if (!Podcast_1607888094_590af9d755.isExternalStorageMounted()) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
            return;
        }

        // A null list is checked before the index lookup below.
        if (this.playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }

        AudioItem item = null;
        // An invalid index leaves item null and produces the "could not get selected item" toast.
        if (playlist.isValidIndex(index)) {
            item = playlist.getItem(index);
        }
        if (item == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }

        // Don't support live streams
        if (item.trackType.isLiveStream()) {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
            return;
        }

        // OK to set alarm or notification while on Wifi, but don't allow ringtone
        if (! this.isCellularPhone() && type == 1 /* ringtone */) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
        }

        // The outcome comes back as RINGTONE_SET or ERROR broadcasts, which SetRingtoneReceiver is
        // registered for.
        Intent intent = new Intent(this, SetRingtoneService.class);
        intent.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.AUDIO_ITEM", item);
        intent.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
        intent.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.RINGTONE_TYPE", type);
        this.startService(intent);
    }

    /**
     * Maps a ringtone type to its display string: 1 is the ringtone, 2 the notification sound and
     * 4 the alarm sound.
     */
    private String getRingtoneTypeName(int type) {
        int stringId;
        switch (type) {
            case 1:
                stringId = R.string.ringtone;
                break;
            case 2:
                stringId = R.string.notification_sound;
                break;
            case 4:
                stringId = R.string.alarm_sound;
                break;
            // Any other type, for example 3, throws IllegalArgumentException.
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(stringId);
    }

    /**
     * Returns "podcast_event".
     */
    private static String getEventName() {
        return "Podcast".toLowerCase() + "_event";
    }

    /**
     * Asks PlaylistManager to load the saved json list if it is no older than maxAgeMillis. The
     * answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the second one triggers
     * requestExpandPlaylist.
     */
    private void requestLoadPlaylist(long maxAgeMillis) {
        final Intent intent = new Intent("com.mivorio.dev22397.app142262.Podcast_1607888094_590af9d755.PlaylistManager.action.LOAD", null, this, Podcast_1607888094_590af9d755_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", "Podcast_1607888094_590af9d755_playlist.json");
        // onCreate passes 0 when the info dialog was showing or pending, and otherwise one day
        // (86,400,000 ms).
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        this.startService(intent);
    }

    /**
     * Seeds PlaylistManager with an empty list configuration, then asks it to expand the resource
     * arrays into episodes and save the result. The refresh animation runs until PLAYLIST_EXPANDED
     * arrives or an ERROR broadcast reports ERROR_EXPANDING.
     */
    private void requestExpandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev22397.app142262.Podcast_1607888094_590af9d755.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Podcast_1607888094_590af9d755_PlaylistManager.class);

        // Unlike the builder in onCreate, this one gets no withResources call; the resource ids
        // travel in the intent instead.
        Playlist.PlaylistBuilder playlistExpander = new Playlist.PlaylistBuilder(this);
        playlistExpander.id = "Podcast_1607888094_590af9d755/podcast_playlist_23";
        playlistExpander.source = Playlist.PlaylistSource.MANUAL;
        playlistExpander.shuffleMode = this.resolveShuffleMode();
        playlistExpander.repeatMode = Playlist.RepeatMode.OFF;
        playlistExpander.itemClassName = "com.mivorio.dev22397.app142262.Podcast_1607888094_590af9d755_Episode";
        // The seeded list must be set before the intent is sent, because the intent carries only
        // resource ids and the file name.
        Podcast_1607888094_590af9d755_PlaylistManager.setCurrentPlaylist(playlistExpander.build());

        // The four arrays are read in parallel, one entry per track, for files, titles,
        // descriptions and track types.
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1607888094_590af9d755_track_files);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1607888094_590af9d755_track_titles);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1607888094_590af9d755_track_descriptions);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1607888094_590af9d755_track_types);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", "Podcast_1607888094_590af9d755_playlist.json");
        // Saving after expanding means the PLAYLIST_EXPANDED handler does not need to save again.
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        this.startService(intent);

        // If the menu is not built yet, this only records the request for onCreateOptionsMenu.
        startRefreshAnimation();
    }

    /**
     * Creates the adapter the first time and afterwards pushes the current list and cache service
     * into it. It then restores the saved scroll position and runs any pending auto-play once both
     * the list and the service exist.
     */
    private void refreshList() {

        final RecyclerView recyclerView = this.recyclerView;
        if (recyclerView == null) {
            return;
        }

        // A null adapter means this is the first call; the new adapter receives this activity as
        // both its click and its context-menu listener.
        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
        EpisodeAdapter episodeListAdapter = null;
        if (adapter == null) {
            recyclerView.setAdapter(new EpisodeAdapter(this, this, this, playlist, cacheService, R.layout.podcast_list_row_podcast_1607888094_590af9d755));
        } else {
            episodeListAdapter = (EpisodeAdapter)adapter;
            if (episodeListAdapter != null) {
                episodeListAdapter.setPlaylist(playlist);
                if (cacheService != null) {
                    episodeListAdapter.setCacheSnapshot(cacheService);
                }
            }
        }

        // Restored after the adapter holds the list, so the saved index refers to the current
        // rows.
        restoreScrollPosition();

        // Without a list or a service, autoPlayTrack and playFromStart stay pending for the audio
        // connection to handle.
        if (playlist != null && audioService != null) {

            if (autoPlayTrack >= 0) {
                Playlist currentPlaylist = audioService.getPlaylist();
                boolean isCurrentPlaylist = playlist.isSamePlaylist(currentPlaylist);
                // Auto-play only starts when the service is stopped, or is paused on a different
                // list, so a session already playing is not interrupted. The pending track is
                // cleared either way.
                if (audioService.isStopped() || (audioService.isPaused() && !isCurrentPlaylist)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (playFromStart) {
                Playlist currentPlaylist = audioService.getPlaylist();
                boolean isCurrentPlaylist = playlist.isSamePlaylist(currentPlaylist);
                // Same rule as for auto-play: a stopped service, or one paused on another list,
                // plays track 0.
                if (audioService.isStopped() || (audioService.isPaused() && !isCurrentPlaylist)) {
                    playTrack(0);
                }
            } else {
                // With nothing pending the method returns here.
                return;
            }
            // Cleared after either pending case, whether or not playback started.
            playFromStart = false;
        }
    }

    /**
     * The mode comes from this list first, then from the service, and finally defaults to
     * SEQUENTIAL.
     */
    private Playlist.ShuffleMode resolveShuffleMode() {
        Playlist.ShuffleMode shuffleMode = null;
        // shuffleMode is always null at this point, so this branch always runs.
        if (shuffleMode == null) {
            if (this.playlist != null) {
                shuffleMode = this.playlist.shuffleMode;
            } else if (this.audioService != null) {
                shuffleMode = this.audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Reads "listIndex" from this activity's private preferences, where 0, the top of the list, is
     * the default, and scrolls the layout manager to it.
     */
    private void restoreScrollPosition() {
        final SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            // The index is not checked against the row count before scrolling.
            final int index = preferences.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Saves the first fully visible row, together with the list's playback state and current
     * track, into this activity's private preferences.
     */
    private void saveScrollPosition() {
        if (layoutManager != null) {
            final int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            // -1, returned when no row is fully visible, such as for an empty list, is stored as
            // 0.
            final int savedIndex = index == -1 ? 0 : index;
            final SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                final SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", savedIndex);
                    if (this.playlist != null) {
                        // The state is stored by its enum name and the track by its index.
                        editor.putString("playerState", this.playlist.state.name());
                        editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * True whenever the service holds this same list, including while paused or stopped.
     */
    private boolean isPlayingCurrentPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Before Android M (API 23) there is no runtime write-settings permission, so the result is
     * true; from M on, the system is asked.
     */
    private boolean canWriteSettings() {

        boolean result = true;
        // Build.VERSION_CODES.M is API level 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = Settings.System.canWrite(this);
        }
        return result;
    }

    /**
     * Only PHONE_TYPE_NONE counts as a device without a phone radio.
     */
    private boolean isCellularPhone() {

        // Without a telephony manager the device is treated as a phone
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        // A missing telephony manager and any phone type other than NONE both return true.
        if (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only in the MEDIA_MOUNTED state; read-only or removed storage returns false.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Expands the refresh item's action view to show progress, or records the request when the
     * menu does not exist yet.
     */
    private void startRefreshAnimation() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Collapses the action view if there is one and always drops any recorded request.
     */
    private void stopRefreshAnimation() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Publishes the list as PlaylistManager's current playlist and then asks it to save to the
     * json file. The intent carries only the file name, so setCurrentPlaylist must run first.
     */
    private void savePlaylistState() {
        Intent intent = new Intent("com.mivorio.dev22397.app142262.Podcast_1607888094_590af9d755.PlaylistManager.action.SAVE", null, this, Podcast_1607888094_590af9d755_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", "Podcast_1607888094_590af9d755_playlist.json");
        Podcast_1607888094_590af9d755_PlaylistManager.setCurrentPlaylist(playlist);
        this.startService(intent);
    }

    /**
     * Opens the episode screen for the tapped row; negative indexes, such as a row with no adapter
     * position, are ignored.
     */
    @Override
    public final void onItemClick(int index) {
        if (index < 0) {
            return;
        }

        final Intent intent = new Intent(this, Podcast_1607888094_590af9d755_Episode.class);
        // CLEAR_TOP reuses an episode screen already in the back stack instead of stacking another
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", index);
        // The episode screen receives the list through PlaylistManager's current playlist, not
        // through the intent.
        Podcast_1607888094_590af9d755_PlaylistManager.setCurrentPlaylist(playlist);

        // The launch is routed through AdManager.launch with an ActivityLaunch wrapper instead of
        // a direct startActivity.
        AdManager.launch(this, new ActivityLaunch(this, intent));
    }

    /**
     * Builds a row's context menu. Each entry's group id names the action and its item id carries
     * the track index, and onContextItemSelected reads both back. Playback and download entries
     * need a connected cache service; share needs only shareEnabled.
     */
    @Override
    public final void onCreateContextMenu(ContextMenu menu, int trackIndex) {
        // No menu entries are added without a list or for an invalid index.
        if (playlist == null || !(playlist.isValidIndex(trackIndex))) {
            return;
        }

        // A null item gives a generic header instead of the title.
        AudioItem item = playlist.getItem(trackIndex);
        if (item != null) {
            menu.setHeaderTitle(item.title);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        // Remote tracks not yet cached get download and stream entries. Local or cached tracks get
        // play entries driven by the list's state, plus delete when they are cached.
        if (cacheService != null) {
            // True only for a remote, non-local item whose uri the cache service has not cached.
            boolean remoteNotCached = item != null && item.isRemote() && !item.isLocal() && !cacheService.isCached(item.uri);
            // True when the service holds this list and this row is that list's current track.
            boolean currentIsPlaying = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrent(trackIndex);
            if (remoteNotCached) {

                // Download entries are offered only when the cache state is not queued,
                // downloading, downloaded or playing.
                if (downloadEnabled) {
                    CacheItem.CacheState downloadStatus = cacheService.getState(item.uri);
                    boolean canDownload = downloadStatus != CacheItem.CacheState.QUEUED && downloadStatus != CacheItem.CacheState.DOWNLOADING
                            && downloadStatus != CacheItem.CacheState.DOWNLOADED && downloadStatus != CacheItem.CacheState.PLAYING;
                    if (canDownload) {
                        // Download-and-play is also left out while the track is streaming; plain
                        // download is still offered.
                        if (cacheService.getState(item.uri) != CacheItem.CacheState.STREAMING) {
                            menu.add(11, trackIndex, 0, R.string.audio_context_menu_download_and_play);
                        }
                        menu.add(12, trackIndex, 0, R.string.audio_context_menu_download);
                    }
                }

                // Cancel appears only while a download is running.
                if (cacheService.getState(item.uri) == CacheItem.CacheState.DOWNLOADING) {
                    menu.add(13, trackIndex, 0, R.string.audio_context_menu_cancel_download);
                }
                CacheItem.CacheState streamStatus = cacheService.getState(item.uri);
                // Streaming is offered unless the track is already streaming, downloading,
                // downloaded or playing.
                boolean canStream = streamStatus != CacheItem.CacheState.STREAMING && streamStatus != CacheItem.CacheState.DOWNLOADING
                        && streamStatus != CacheItem.CacheState.DOWNLOADED && streamStatus != CacheItem.CacheState.PLAYING;
                if (canStream) {
                    menu.add(14, trackIndex, 0, R.string.audio_context_menu_stream);
                }
                // Pause is offered only for the current track while the service is playing.
                if (currentIsPlaying && audioService.isPlaying()) {
                    menu.add(16, trackIndex, 0, R.string.audio_context_menu_pause);
                }
                // Stop and rewind use live service state for the current track. Other tracks get
                // rewind only when the cache service holds saved progress above 0.
                if (currentIsPlaying && (audioService.isPlaying() || audioService.isPaused())) {
                    menu.add(17, trackIndex, 0, R.string.audio_context_menu_stop);
                    if (audioService != null && audioService.getPosition() > 0) {
                        menu.add(18, trackIndex, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    // Example: progress 45000 adds rewind, while 0 or -1 does not.
                    int progress = cacheService.getProgress(item.uri);
                    if (progress > 0) {
                        menu.add(18, trackIndex, 0, R.string.audio_context_menu_rewind);
                    }
                }
            } else {
                // In this branch the list's own state decides the entries, not the service.
                final AudioService.PlaybackState playerState = playlist.state;
                // Play is offered unless this row is the current track and the list is Playing.
                if (!currentIsPlaying || playerState != AudioService.PlaybackState.Playing) {
                    menu.add(15, trackIndex, 0, R.string.audio_context_menu_play);
                }
                if (currentIsPlaying) {
                    // Pause is offered while Playing or Preparing, and stop in any state except
                    // Stopped.
                    if (playerState == AudioService.PlaybackState.Playing || playerState == AudioService.PlaybackState.Preparing) {
                        menu.add(16, trackIndex, 0, R.string.audio_context_menu_pause);
                    }
                    if (playerState != AudioService.PlaybackState.Stopped) {
                        menu.add(17, trackIndex, 0, R.string.audio_context_menu_stop);
                    }
                    if (audioService != null && audioService.getPosition() > 0) {
                        menu.add(18, trackIndex, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    // Same saved-progress rule as in the remote branch.
                    int progress = cacheService.getProgress(item.uri);
                    if (progress > 0) {
                        menu.add(18, trackIndex, 0, R.string.audio_context_menu_rewind);
                    }
                }

                // Delete is offered only for items the cache service reports as cached.
                if (item != null && cacheService.isCached(item.uri)) {
                    menu.add(19, trackIndex, 0, R.string.audio_context_menu_delete);
                }
            }
        }

        // Share is added for every valid row when enabled, with or without a cache service.
        if (shareEnabled) {
            menu.add(4, trackIndex, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * Names this screen from its title resource for analytics.
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Podcast_1607888094_590af9d755_activity_title);
    }

    /**
     * Fixed activity type "Podcast" for analytics.
     */
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Podcast";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * The parent class names come from the activity_000_classes string array.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Delegates to the shared static helper with the key "material".
     */
    @Override
    protected boolean isParentReachable() {
        return parentReachability.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Handles the return from the write-settings screen that requestWriteSettings opened with code
     * 50. If the permission is now granted and a request is pending, handleSaveRequest runs again
     * for it; otherwise the pending pair is dropped. Every result is also passed to super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if  (canWriteSettings()) {
                // Both pending values must be set; a cancelled rationale dialog leaves them at -1,
                // so nothing resumes.
                if (pendingRequestCode != -1 && pendingTrackIndex != -1) {
                    handleSaveRequest(pendingRequestCode, pendingTrackIndex);
                }
            } else {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles the transport and mode buttons by their view id; a null view is ignored.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        final int id = v.getId();
        // Play hands this list to the service and plays its current index, or index 0 when there
        // is no list.
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                // With a null playlist, setPlaylist above receives null.
                intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
                this.startService(intent);
                getEventName();
                getActivityTitleForAnalytics();
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                this.startService(intent);
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                this.startService(intent);
            }
        } else if (id == R.id.prev) {
            // Previous and next go through the service only while it plays this list. Otherwise
            // the list's own index moves and the rows are redrawn, and with no list a toast is
            // shown.
            if (isPlayingCurrentPlaylist()) {
                this.startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
            } else if (playlist != null) {
                // The local move changes only the highlighted row; no playback starts.
                playlist.previous();
                final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            if (isPlayingCurrentPlaylist()) {
                this.startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
            } else if (playlist != null) {
                // MANUAL marks this as a user-requested advance.
                playlist.advance(Playlist.AdvanceMode.MANUAL);
                final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle) {
            // SEQUENTIAL switches to SHUFFLE, and any other mode switches to SEQUENTIAL.
            if ((this.resolveShuffleMode()) == Playlist.ShuffleMode.SEQUENTIAL) {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                setShuffleMode(shuffleMode, getString(R.string.audio_shuffle_is_on));
            } else {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                setShuffleMode(shuffleMode, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. Without a list the cycle
            // starts from OFF, so the first tap selects ONE_TRACK.
            final Playlist.RepeatMode repeatMode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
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

    /**
     * Runs the action chosen in a row's context menu, with the group id as the action and the item
     * id as the track index. Handled actions return true; anything else goes to super.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // An item id of -1 marks an entry without a track index, and it is left to the superclass.
        final int trackIndex = item.getItemId();
        if (trackIndex == -1) {
            return super.onContextItemSelected(item);
        }

        final int menuId = item.getGroupId();
        switch (menuId) {
            // Records the item and shows the progress dialog; onPrepareDialog for that dialog
            // starts the actual fetch.
            case 6:
                if (playlist != null) {
                    AudioItem trackItem = playlist.getItem(trackIndex);
                    if (trackItem != null) {
                        trackInfoItem = trackItem;
                        showDialog(ONLINE_METADATA_DIALOG);
                    }
                }
                break;
            // Groups 1, 2 and 3 set the ringtone, notification and alarm sound. Each goes straight
            // to handleSaveRequest when settings can be written, and otherwise first through the
            // write-settings screen.
            case 1:
                if (ringtoneEnabled) {
                    if (this.canWriteSettings()) {
                        this.handleSaveRequest(1, trackIndex);
                    } else {
                        this.requestWriteSettings(1, trackIndex);
                    }
                }
                break;
            case 2:
                if (notificationEnabled) {
                    if (this.canWriteSettings()) {
                        this.handleSaveRequest(2, trackIndex);
                    } else {
                        this.requestWriteSettings(2, trackIndex);
                    }
                }
                break;
            case 3:
                if (alarmEnabled) {
                    if (this.canWriteSettings()) {
                        this.handleSaveRequest(3, trackIndex);
                    } else {
                        this.requestWriteSettings(3, trackIndex);
                    }
                }
                break;
            // Shares the row's formatted text as plain text through ACTION_SEND.
            case 4:
                if (shareEnabled) {
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            String text = formatItemText(audioItem);
                            // An empty text would fall back to the listening_to string with the
                            // screen's title.
                            if (text.length() == 0) {
                                text = getString(R.string.listening_to, AppHelper.getActivityTitle(this, activityIndex));
                            }

                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, text);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (intent != null) {
                        this.startActivity(intent);
                    }
                }
                break;
            // Download and play: the fresh request code keeps this autoplay PendingIntent distinct
            // from earlier ones. It is fired once the download completes, and live streams and
            // local items are skipped.
            case 11:
                if (playlist != null) {
                    AudioItem trackItem = playlist.getItem(trackIndex);
                    if (trackItem != null && trackItem.isRemote() && !trackItem.trackType.isLiveStream()) {
                        int requestCode = RequestCodes.next();
                        final PendingIntent autoPlayIntent = createPlayPendingIntent(this, playlist, trackIndex, trackItem.title, requestCode);
                        if (autoPlayIntent != null) {
                            if (cacheService != null) {
                                // With a bound cache service the download is queued directly;
                                // otherwise the cache service is started with a DOWNLOAD intent
                                // carrying the same data.
                                cacheService.queueDownloadWithOptions(trackItem.uri, false, true, autoPlayIntent);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", trackItem.uri);
                                intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", true);
                                intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY_INTENT", autoPlayIntent);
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
            // Plain download follows the same split as group 11, with autoplay off and no
            // PendingIntent.
            case 12:
                if (playlist != null) {
                    AudioItem trackItem = playlist.getItem(trackIndex);
                    if (trackItem != null && trackItem.isRemote() && !trackItem.trackType.isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.queueDownload(trackItem.uri, false);
                        } else {
                            final Intent intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", trackItem.uri);
                            intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            // Cancelling needs a bound cache service; there is no intent path here.
            case 13:
                if (playlist != null && cacheService != null) {
                    AudioItem trackItem = playlist.getItem(trackIndex);
                    if (trackItem != null) {
                        cacheService.cancelDownload(trackItem.uri);
                    }
                }
                break;
            // Stream (14) and play (15) both go through playTrack with the row index.
            case 14:
            case 15:
                playTrack(trackIndex);
                getEventName();
                getActivityTitleForAnalytics();
                break;
            // Pause and stop act only on this list's current track while the service holds the
            // list.
            case 16:
                if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrent(trackIndex)) {
                    audioService.playerType = 2;
                    audioService.setActive(true);
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    this.startService(intent);
                }
                break;
            case 17:
                if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrent(trackIndex)) {
                    audioService.playerType = 2;
                    audioService.setActive(true);
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    this.startService(intent);
                }
                break;
            // Rewind on the current track seeks the service to 0 and clears the saved progress. On
            // any other track only the saved progress is cleared, which needs the cache service.
            // Rows are redrawn only when something was reset.
            case 18:
                if (audioService != null && playlist != null) {
                    boolean rewound = false;
                    // The service is marked active before seeking, as with pause and stop.
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrent(trackIndex)) {
                        audioService.playerType = 2;
                        audioService.setActive(true);
                        audioService.seekTo(0);
                        if (cacheService != null) {
                            cacheService.setProgress(playlist.getUri(trackIndex), 0);
                        }
                        rewound = true;
                    } else if (cacheService != null) {
                        // Without a cache service, a non-current track has nothing to reset and
                        // rewound stays false.
                        cacheService.setProgress(playlist.getUri(trackIndex), 0);
                        rewound = true;
                    }
                    if (rewound) {
                        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Deletes the cached file through the bound service, or through a DELETE intent when
            // the service is not bound.
            case 19:
                if (playlist != null) {
                    AudioItem trackItem = playlist.getItem(trackIndex);
                    if (trackItem != null) {
                        if (cacheService != null) {
                            cacheService.deleteCache(trackItem.uri);
                        } else {
                            final Intent intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", trackItem.uri);
                            startService(intent);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        // Reached only by the handled groups, marking the menu event as consumed.
        return true;
    }

    /**
     * Sets up the list view, restores saved dialog and menu state and reads any auto-play request.
     * It then either starts an asynchronous playlist load or builds the list at once from
     * resources. If a load is already running, it waits for that load's broadcast instead.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The views looked up below are expected to exist once the superclass has set up the
        // content.
        super.onCreate(savedInstanceState);

        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
        this.setToolbarTitle(R.string.Podcast_1607888094_590af9d755_activity_title);
        // setHasFixedSize tells the RecyclerView that adapter changes do not change its own size.
        recyclerView = (RecyclerView) this.findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // The index is looked up only once per instance.
        if (activityIndex == -1) {
            activityIndex = AppHelper.getActivityIndex(this);
        }

        // Set when the track info dialog was showing or being prepared
        boolean gettingMetadata;
        // The dialog and menu state saved by onSaveInstanceState is read back here under the same
        // keys.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // gettingMetadata becomes true when the dialog was showing or a fetch was pending,
            // which later forces a zero max age for the playlist load.
            gettingMetadata = showingTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                gettingMetadata = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            String savedText = savedInstanceState.getString("StatusText");
            if (savedText != null) {
                this.setStatusText(savedText);
            }

            // These three flags let the refresh menu item and its animation come back in the same
            // state.
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            gettingMetadata = false;
        }

        // The launch intent may carry a track to start; -1 means none.
        Intent intent = this.getIntent();
        if (intent != null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        // Only autoPlayTrack can trigger playback from this start.
        playFromStart = false;

        // When no load is running, an expandable list is loaded asynchronously and a plain one is
        // built right away.
        if (! Podcast_1607888094_590af9d755_PlaylistManager.isLoading(this)) {

            // isExpandable decides from the track types and files arrays whether PlaylistManager
            // must expand the list.
            playlistExpandable = (Playlist.isExpandable(this, R.array.Podcast_1607888094_590af9d755_track_types, R.array.Podcast_1607888094_590af9d755_track_files));
            if (playlistExpandable) {
                needRefreshAction = true;
                // The one-day limit is 24 × 3600 × 1000 = 86,400,000 ms; 0 is passed while track
                // info was showing or pending.
                long maxAgeMillis = (showingTrackInfo || gettingMetadata) ? 0 : 24 * 3600 * 1000;
                requestLoadPlaylist(maxAgeMillis);
            } else {
                // The non-expandable list is built from the four resource arrays on this thread,
                // and refreshList shows it at once.
                Playlist.PlaylistBuilder playlistExpander = new Playlist.PlaylistBuilder(this);
                playlistExpander.id = "Podcast_1607888094_590af9d755/podcast_playlist_23";
                playlistExpander = playlistExpander.withResources(this, R.array.Podcast_1607888094_590af9d755_track_files, R.array.Podcast_1607888094_590af9d755_track_titles, R.array.Podcast_1607888094_590af9d755_track_descriptions, R.array.Podcast_1607888094_590af9d755_track_types);
                playlistExpander.source = Playlist.PlaylistSource.MANUAL;
                playlistExpander.shuffleMode = this.resolveShuffleMode();
                playlistExpander.repeatMode = Playlist.RepeatMode.OFF;
                playlistExpander.itemClassName = "com.mivorio.dev22397.app142262.Podcast_1607888094_590af9d755_Episode";
                playlist = playlistExpander.build();

                refreshList();
            }
        } else {
            // With a saved state the restored flags are kept; on a fresh start they are recomputed
            // from the resources.
            if (savedInstanceState == null) {
                playlistExpandable = (Playlist.isExpandable(this, R.array.Podcast_1607888094_590af9d755_track_types, R.array.Podcast_1607888094_590af9d755_track_files));
                needRefreshAction = playlistExpandable;
            }
            // Restarts the refresh animation for an expansion that is still running, for example
            // after a rotation.
            if (Podcast_1607888094_590af9d755_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        // The volume keys adjust the music stream while this screen is shown.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        this.findViewById(R.id.contentAdLayout);
        AdManager.loadAd();

        // The rotation is read from the default display once creation is done.
        WindowManager windowManager = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    /**
     * Builds the two dialogs that showDialog asks for. The track info dialog clears
     * showingTrackInfo on OK or cancel, so it is not shown again after recreation. Cancelling the
     * progress dialog cancels the running fetch.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_TRACKINFO:
                // Inflated with a null parent, since the AlertDialog supplies the container.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // OK and cancel both clear the flag, so onSaveInstanceState no
                                // longer records the dialog as showing.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            // An indeterminate progress dialog stays up until removeDialog is called, either in
            // the fetch callbacks or on cancel.
            case ONLINE_METADATA_DIALOG:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // Cleanup runs only when a task is recorded. removeDialog makes the next
                        // request build a new dialog, because the managed copy would otherwise be
                        // reused.
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            trackInfoItem = null;
                            removeDialog(ONLINE_METADATA_DIALOG);
                        }
                    }
                });
                break;
            default:
                // Other ids go to the superclass.
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Inflates the options menu, then adjusts the share item and keeps or removes the refresh item
     * according to needRefreshAction.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        // The share action is always shown in the toolbar with its icon.
        if (showShareMenu) {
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
        // Keeping the refresh item also replays an animation that was requested before the menu
        // existed.
        if (needRefreshAction) {
            this.refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshAnimation();
            }
        } else {
            // Clearing refreshItem makes later start and stop calls skip the action view.
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        // Uses the superclass's three-argument overload with the same inflater.
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    /**
     * Repeats the ad loading done at the end of onCreate.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        this.findViewById(R.id.contentAdLayout);
        AdManager.loadAd();
    }

    /**
     * Cancels any running info fetch and drops the pending item and the service reference before
     * the superclass tears down.
     */
    @Override
    public void onDestroy() {
        if (this.infoTask != null) {
            infoTask.cancel(true);
            this.infoTask = null;
        }
        // Clearing trackInfoItem keeps callbacks that arrive late from treating the fetch as still
        // pending.
        this.trackInfoItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Handles toolbar actions; any item not handled here, or a mode item with no list, is passed
     * to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        final int id = item.getItemId();
        // Goes to the current episode only while the service plays this list and the list has a
        // current index; otherwise a toast says there is no current track.
        if (id == R.id.goto_current_track) {
            boolean success = false;
            if (playlist != null && audioService != null) {
                boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int index = playlist.getCurrentIndex();
                if (isSamePlaylist && index != -1) {
                    final Intent intent = new Intent(this, Podcast_1607888094_590af9d755_Episode.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("TRACK_INDEX", index);
                    Podcast_1607888094_590af9d755_PlaylistManager.setCurrentPlaylist(playlist);

                    // Unlike onItemClick, this opens the episode screen with startActivity
                    // directly.
                    this.startActivity(intent);
                    success = true;
                }
            }
            if (! success) {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.preferences) {
            Intent intent = new Intent(this, PodcastPreferences.class);
            this.startActivity(intent);
        } else if (id == R.id.refresh) {
            // The scroll position is saved before expanding, so refreshList can restore it when
            // PLAYLIST_EXPANDED arrives.
            saveScrollPosition();
            this.requestExpandPlaylist();
            getEventName();
            getActivityTitleForAnalytics();
        } else if (id == R.id.repeat_mode_all) {
            if (playlist != null) {
                this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
            } else {
                result = false;
            }
        } else if (id == R.id.repeat_mode_off) {
            if (playlist != null) {
                this.setRepeatMode(Playlist.RepeatMode.OFF, null);
            } else {
                result = false;
            }
        } else if (id == R.id.repeat_mode_single) {
            if (playlist != null) {
                this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
            } else {
                result = false;
            }
        } else if (id == R.id.shuffle_mode_off) {
            Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            if (playlist != null) {
                this.setShuffleMode(shuffleMode, null);
            } else {
                result = false;
            }
        } else if (id == R.id.shuffle_mode_on) {
            Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
            if (playlist != null) {
                this.setShuffleMode(shuffleMode, null);
            } else {
                result = false;
            }
        } else if (id == R.id.share) {
            // Share text comes from the service's now-playing text plus the current uri when the
            // service has a track. Otherwise it comes from the list's current item, and otherwise
            // from the screen title.
            String itemText = "";
            if (audioService != null && audioService.hasTrack()) {
                String title = audioService.getNowPlayingText();
                // The placeholder no_track text is not shared as a title.
                if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                    itemText = getString(R.string.listening_to, title);
                }
                AudioItem currentItem = audioService.getCurrentItem();
                if (currentItem != null) {
                    if (itemText.length() > 0) {
                        itemText += " ";
                    }
                    itemText += currentItem.uri;
                }
            } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                // Used when the service has no track but the list has a current index.
                itemText = formatItemText(playlist.getCurrentItem());
            }
            // Fall back to the app name when there is nothing else to share
            if (itemText.length() == 0) {
                itemText = getString(R.string.listening_to, AppHelper.getActivityTitle(this, activityIndex));
            }

            // Shared as plain text through the system chooser flow of ACTION_SEND.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, itemText);
            this.startActivity(shareIntent);
        } else if (id == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                this.startService(intent);
            }
        } else {
            result = false;
        }
        // false from any branch hands the item to the superclass.
        if (! result) {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Saves the scroll position and the list's state and current track each time the screen leaves
     * the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.saveScrollPosition();
        retained = false;
    }

    /**
     * Runs on every showDialog. For the info dialog it writes each non-empty field into its
     * section and hides the heading, line and text of empty sections. For the progress dialog it
     * starts the fetch for trackInfoItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case DIALOG_TRACKINFO:
                // Nothing is filled unless the dialog is meant to be showing and its view exists.
                if (showingTrackInfo && trackInfoView != null) {

                    TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        // A missing or empty title shows the track_has_no_title text instead.
                        titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
                    }

                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    // Each section is visible only when its text is non-empty; the artist, album,
                    // year, stream and description sections all follow this rule.
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artistText != null) {
                            artistText.setText(trackInfoArtist);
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
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (albumText != null) {
                            albumText.setText(trackInfoAlbum);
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
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (yearText != null) {
                            yearText.setText(trackInfoYear);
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
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setText(trackInfoShoutcast);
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
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);
                            // The scroll offset is restored only when a description is shown,
                            // since the scroll view holds the description.
                            final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Posted so the scroll runs after the dialog's layout pass;
                                // scrolling before layout would have no content height to scroll
                                // within.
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
                break;
            // Starts fetching info for trackInfoItem while the progress dialog is shown. Live
            // streams fetch a status page. Assets are read through a file descriptor, and other
            // items go through UrlInfoTask.
            case ONLINE_METADATA_DIALOG:
                // trackInfoItem is read once into a final local that the listeners below capture.
                final AudioItem item = trackInfoItem;
                if (item != null) {
                    // Live streams query a status page; every other item reads its own tags.
                    if (item.trackType.isLiveStream()) {
                        // A stream address that failed last time is not fetched again; the empty
                        // result shows just the item's title.
                        if (isNewHtml(item.uri)) {

                            trackInfoItem = item;
                            // HTTP status and no-connection errors record the failing address, and
                            // so does an empty result, so the next request for that stream skips
                            // the network.
                            MetadataTask.Listener fetchListener = new MetadataTask.Listener() {
                                @Override
                                public void onError(String html, int code) {
                                    if (code == MetadataTask.ERROR_HTTP_STATUS || code == MetadataTask.ERROR_NO_CONNECTION) {
                                        lastBadHtml = html;
                                    }
                                }

                                @Override
                                public void onStreamInfo(StreamInfo result) {
                                    if (result == null || result == StreamInfo.empty()) {
                                        lastBadHtml = item.uri;
                                    }
                                    showTrackInfo(item, result);
                                }
                            };

                            MetadataTask task = new MetadataTask(fetchListener);
                            infoTask = task;
                            task.execute(new String[] {item.uri});
                        } else {
                            // The empty sentinel makes showTrackInfo show only the title and no
                            // stream section.
                            showTrackInfo(item, StreamInfo.empty());
                        }
                    } else {
                        trackInfoItem = item;

                        // Fills the dialog fields from the tags that were read, falling back to
                        // the item's title when there is no title tag, then swaps the progress
                        // dialog for the info dialog.
                        TrackInfoCallback itemListener = new TrackInfoCallback() {
                            @Override
                            public void onTrackInfo(TrackInfo info) {
                                infoTask = null;
                                trackInfoItem = null;
                                removeDialog(ONLINE_METADATA_DIALOG);
                                // A null info leaves album, artist and year null, which hides
                                // those sections.
                                trackInfoTitle = info != null && info.title != null && info.title.length() > 0 ? info.title : item.title;
                                trackInfoAlbum = info != null ? info.album : null;
                                trackInfoArtist = info != null ? info.artist : null;
                                trackInfoYear = info != null ? info.year : null;
                                // Non-stream items have no stream section.
                                trackInfoShoutcast = "";
                                trackInfoDescription = item.description;
                                trackInfoScrollY = 0;
                                showingTrackInfo = true;
                                showDialog(DIALOG_TRACKINFO);
                            }
                        };

                        // Assets are opened through the AssetManager using the playlist folder as
                        // a prefix; other items are read by UrlInfoTask from their uri.
                        if (item.isAsset()) {
                            AssetInfoTask assetInfoTask = new AssetInfoTask(itemListener);
                            infoTask = assetInfoTask;
                            try {
                                String fileName = item.uri;
                                String folder = playlist.folder;
                                // Example: folder "audio" and uri "ep1.mp3" give "audio/ep1.mp3";
                                // an empty or null folder leaves the uri unchanged.
                                if (folder != null && !"".equals(folder)) {
                                    fileName = folder + "/" + fileName;
                                }
                                // openFd throws for assets stored compressed, and that IOException
                                // is handled below like a missing file.
                                AssetFileDescriptor fd = this.getAssets().openFd(fileName);
                                assetInfoTask.execute(new AssetFileDescriptor[]{fd});
                            } catch (IOException ex) {
                                // On failure the dialog falls back to the title-only view, posted
                                // so it runs after this preparation returns.
                                ex.printStackTrace();
                                infoTask = null;
                                trackInfoItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            showTrackInfo(item, null);
                                        }
                                    });
                                }
                            }
                        } else {
                            UrlInfoTask task = new UrlInfoTask(itemListener);
                            infoTask = task;
                            task.execute(new String[] {item.uri});
                        }
                    }
                } else {
                    // With no item to fetch, removing the dialog is posted so it runs after
                    // showDialog has finished showing it.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(ONLINE_METADATA_DIALOG);
                                trackInfoItem = null;
                                showingTrackInfo = false;
                            }
                        });
                    }
                }
                break;
        }
    }

    /**
     * Shows goto_current_track only while the service holds this list and the list has a current
     * index.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            boolean isSamePlaylist = playlist != null && audioService != null && playlist.isSamePlaylist(audioService.getPlaylist());
            int index = playlist != null ? playlist.getCurrentIndex() : -1;
            boolean trackItemVisible = isSamePlaylist && index != -1;

            item.setVisible(trackItemVisible);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Receives the storage permission answer for request codes 1, 2 and 3 and, when granted, sets
     * the matching sound type (1, 2 or 4) for the pending track. Every other code goes to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // An empty grantResults array, which is what an interrupted request returns, counts as
            // denied.
            case 1:
                if (grantResults.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    this.setRingtone(pendingTrackIndex, 1);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    this.setRingtone(pendingTrackIndex, 2);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    this.setRingtone(pendingTrackIndex, 4);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // The pending pair is cleared for every code, including codes handled by super.
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Refreshes an expandable list when the screen comes back from being stopped, after AdManager
     * is told of the restart.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.onActivityRestart();
            final PlaylistStatus playlistStatus = Podcast_1607888094_590af9d755_PlaylistManager.readStatus(this);
            // An EXPANDED status expands the list again, and a SAVED status loads it with a
            // one-day limit; any other status does nothing.
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                this.requestExpandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                // 24 × 3600 × 1000 = 86,400,000 ms, one day.
                long maxAgeMillis = 24 * 3600 * 1000;
                this.requestLoadPlaylist(maxAgeMillis);
            }
        }
    }

    /**
     * Only delegates; the saved state is read in onCreate instead.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Marks the instance as retained across a configuration change; onPause clears the flag.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retained = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Writes the dialog, menu and status state that onCreate reads back. The keys must match
     * onCreate exactly, including "LastBad7Html" as spelled.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The pending item is written only when a fetch is running; onCreate then treats metadata
        // as being fetched.
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is taken from the live view only while the dialog is showing.
        // Otherwise no offset is written, and onCreate reads the default 0.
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

        // setStatusText in onCreate restores this text.
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio and cache services when they are not already bound or binding, and registers
     * the four local broadcast receivers. Each receiver field is null exactly when it is not
     * registered, and onStop reverses all of this.
     */
    @Override
    public void onStart() {
        super.onStart();

        // The player type preference is re-read on each start.
        playerType = PodcastPreferences.getPlayerType(this);

        if (!audioBound && !audioStarting) {
            audioStarting = true;
            // The audio service is only bound here, with BIND_AUTO_CREATE; playback intents
            // elsewhere start it.
            final Intent startIntent = new Intent("com.mivorio.dev22397.app142262.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
            bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheBound && !cacheStarting) {
            cacheStarting = true;
            final Intent startIntent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.START", null, this.getApplicationContext(), AudioCacheService.class);
            this.startService(startIntent);
            // The cache service is started as well as bound, so a started service keeps running
            // after onStop unbinds.
            bindService(startIntent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (cacheBound && cacheService != null) {

            // Already bound, so the cache files are set and preloaded again, just as in
            // onServiceConnected.
            cacheService.setCurrentFile("audio_cache.dat");
            cacheService.preload("Podcast_1607888094_590af9d755_cache.dat");
        }

        // Cache broadcasts cover finished, already cached, deleted, loaded, cancelled and failed
        // downloads, plus status changes; AudioCacheServiceReceiver handles them.
        if (cacheReceiver == null) {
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

        // Playback broadcasts cover state, text, position, track changes and errors.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142262.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        // Ringtone results are the set and error broadcasts from SetRingtoneService.
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev22397.app142262.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        // Playlist broadcasts report loading, saving, expanding and errors from PlaylistManager.
        if ( playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.Podcast_1607888094_590af9d755.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev22397.app142262.Podcast_1607888094_590af9d755.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev22397.app142262.Podcast_1607888094_590af9d755.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev22397.app142262.Podcast_1607888094_590af9d755.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev22397.app142262.Podcast_1607888094_590af9d755.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if ( playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
    }

    /**
     * Tears down what onStart set up, in an order that matters. The list is saved and the sync
     * cancelled first, then the audio service is unbound and the adapter is detached from cache
     * state. The cache save is requested while cacheService is still set, and only after that is
     * the cache service unbound and nulled. Finally the receivers are unregistered and the view
     * references dropped.
     */
    @Override
    public void onStop() {
        super.onStop();

        // A save already in progress is not requested twice.
        if (playlistExpandable) {
            if (!Podcast_1607888094_590af9d755_PlaylistManager.isSaving(this)) {
                savePlaylistState();
            }
        }

        // The cancel interrupts the sync loop, whose condition checks isCancelled on each pass.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Unbinding also covers a bind still in progress, which is why the starting flag is
        // checked too.
        if (audioBound || audioStarting) {
            unbindService(audioConnection);
            audioBound = false;
            audioStarting = false;
        }

        // Detaching first keeps rows from querying the cache service after it is unbound.
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        EpisodeAdapter episodeListAdapter = null;
        if (adapter != null) {
            episodeListAdapter = (EpisodeAdapter)adapter;
            episodeListAdapter.setCacheSnapshot(null);
        }

        // Called before cacheService is cleared below, so the save can use the bound service.
        AudioCacheService.requestSave(this, cacheService);

        // cacheService is nulled here, so CacheSyncTask and cachedFileExists see no service until
        // the next connection.
        if (cacheBound || cacheStarting) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheStarting = false;
            cacheService = null;
        }

        // Each receiver is unregistered and nulled, so the next onStart registers it again.
        if (cacheReceiver != null) {
            broadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if ( playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Dropping the view references makes later uses look them up again.
        titleView = null;
        seekBar = null;

        // Collapses the refresh progress and clears any recorded request.
        stopRefreshAnimation();
    }

    /**
     * Keeps the swatch color unless it is -1.
     */
    @Override
    protected void onToolbarSwatchReady(int swatchColor, int textColor) {
        if (swatchColor != -1) {
            toolbarColor = swatchColor;
        }
    }

    /**
     * Left empty, so leaving through the home key does nothing extra here.
     */
    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Supplies the audio_main layout as this screen's content.
     */
    @Override
    protected void setContentView() {
        this.setContentView(R.layout.audio_main);
    }

    /**
     * Reacts to playback broadcasts only while the service plays this screen's list; broadcasts
     * about any other list are ignored.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The check runs on each broadcast, using the service state at that moment.
            boolean isCurrentPlaylist = isPlayingCurrentPlaylist();
            if (isCurrentPlaylist) {
                // State changes redraw every row, so the current row's playback indicator updates.
                if ("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED".equals(action)) {
                    intent.getStringExtra("com.mivorio.dev22397.app142262.extra.STATE");
                    intent.getIntExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 0);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED".equals(action)) {
                    // A missing SEEK_POSITION extra counts as position 0; the label is formatted
                    // with TimeFormatter like progressRunnable does.
                    if (seekBar != null) {
                        int seekPosition = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.SEEK_POSITION", 0);
                        seekBar.setProgress(seekPosition);
                        String text = TimeFormatter.format(seekPosition);
                        if (currentTimeView == null) {
                            currentTimeView = (TextView)findViewById(R.id.time_current);
                        }
                        if (currentTimeView != null) {
                            currentTimeView.setText(text);
                        }
                    }
                } else if ("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

                } else if ("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED".equals(action)) {

                } else if ("com.mivorio.dev22397.app142262.broadcast.ERROR".equals(action)) {
                    // Playback errors replace the status text, which is then saved with the
                    // instance state.
                    String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
                    if (errorMessage != null) {
                        setStatusText(errorMessage);
                    }
                }
            }
        }
    }

    /**
     * Keeps the rows in step with the cache service: status changes redraw them, deletes of this
     * list's tracks raise a toast, loads of the two cache files start a fresh sync, and errors are
     * shown as toasts.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A status change redraws all rows, since any row's download state may have changed.
            if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && playlist != null) {
                    playlist.indexOfUri(uri);
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                // The deleted toast appears only when the uri belongs to this list.
                if (uri != null && uri.length() > 0 && playlist != null) {
                    int position = playlist.indexOfUri(uri);
                    if (position != -1) {
                        Toast.makeText(Podcast_1607888094_590af9d755.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                    }
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILENAME");
                if (fileName != null) {

                    // Only the two files that the connection and onStart preload trigger a resync.
                    if (fileName.equals("audio_cache.dat") || fileName.equals("Podcast_1607888094_590af9d755_cache.dat")) {

                        // The new task replaces the cacheSyncTask reference without cancelling an
                        // older task.
                        cacheSyncTask = new Podcast_1607888094_590af9d755.CacheSyncTask();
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
                // Empty or missing error messages show no toast.
                String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
                if (errorMessage != null && errorMessage.length() > 0) {
                    Toast.makeText(Podcast_1607888094_590af9d755.this, errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Adopts each playlist that PlaylistManager loads or expands, carries the previous repeat and
     * shuffle modes over to it, and hands it to the audio service when the service held no list or
     * this same list.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev22397.app142262.Podcast_1607888094_590af9d755.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist field is replaced, so the comparison uses the old
                // list; a service with no list also counts.
                boolean wasPlayingCurrentPlaylist = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                // The previous list's repeat mode and the shuffle mode chosen by
                // resolveShuffleMode carry over to the loaded list.
                Playlist.RepeatMode playlistRepeatMode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode playlistShuffleMode = resolveShuffleMode();
                Playlist loadedPlaylist = Podcast_1607888094_590af9d755_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    // The loaded list becomes the screen's list; a null result leaves everything
                    // unchanged.
                    playlist = loadedPlaylist;
                    playlist.repeatMode = playlistRepeatMode;
                    playlist.shuffleMode = playlistShuffleMode;

                    // The service keeps its position through syncPlaylistWithService before the
                    // rows are redrawn.
                    syncPlaylistWithService(playlist);

                    refreshList();
                    // The loaded list is saved back with the modes carried over.
                    savePlaylistState();
                    // Hands the list over again even when the sync above returned early.
                    if (wasPlayingCurrentPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }

                    supportInvalidateOptionsMenu();
                }
            } else if ("com.mivorio.dev22397.app142262.Podcast_1607888094_590af9d755.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A missing or outdated saved list is rebuilt by expanding the resources.
                requestExpandPlaylist();
            } else if ("com.mivorio.dev22397.app142262.Podcast_1607888094_590af9d755.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same handling as PLAYLIST_LOADED, except that the list is not saved here,
                // because the expand request already asked the manager to save.
                boolean wasPlayingCurrentPlaylist = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode playlistRepeatMode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode playlistShuffleMode = resolveShuffleMode();
                Playlist loadedPlaylist = Podcast_1607888094_590af9d755_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = playlistRepeatMode;
                    playlist.shuffleMode = playlistShuffleMode;

                    syncPlaylistWithService(playlist);

                    refreshList();
                    if (wasPlayingCurrentPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }

                    supportInvalidateOptionsMenu();
                }
                // The refresh animation stops whether or not a list arrived.
                stopRefreshAnimation();
            } else if ("com.mivorio.dev22397.app142262.Podcast_1607888094_590af9d755.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // nothing to do
            } else if ("com.mivorio.dev22397.app142262.Podcast_1607888094_590af9d755.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status travels as an enum name; valueOf throws IllegalArgumentException for
                // a name that PlaylistStatus does not define.
                String statusCodeString = intent.getStringExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.STATUS");
                if (statusCodeString != null) {
                    // Only ERROR_EXPANDING changes anything, by stopping the refresh animation;
                    // other statuses are ignored.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusCodeString);
                    switch (playlistStatus) {
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Registered in onStart for SetRingtoneService's RINGTONE_SET and ERROR results and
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
     * Brings each track's cache entry in line with storage and with what the service is playing,
     * off the main thread. onPostExecute redraws the rows when any entry changed and the task was
     * not cancelled.
     */
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {

        public CacheSyncTask() {

        }

        /**
         * Returns true when any cache entry was changed during the pass.
         */
        @Override
        protected Boolean doInBackground(Void... params) {

            // The service and list are copied at the start, so onStop nulling the fields does not
            // affect this pass; cancellation stops the loop instead.
            final AudioCacheService cacheService = Podcast_1607888094_590af9d755.this.cacheService;
            final Playlist playlist = Podcast_1607888094_590af9d755.this.playlist;
            boolean changed = false;

            if (playlist != null && cacheService != null) {

                // Both flags come from the same external storage check.
                boolean sdCardIsMounted = StorageUtils.isExternalStorageAvailable();
                boolean downloadAllowed = StorageUtils.isExternalStorageAvailable();
                if (audioService != null) {

                    final boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                    // For another list the service's item is replaced by AudioItem.empty() for the
                    // isSameAs comparison below.
                    final AudioItem currentItem = sameList ? audioService.getCurrentItem() : AudioItem.empty();
                    final int size = playlist.size();

                    // The loop ends early once onStop cancels the task.
                    for (int index = 0; index < size && !isCancelled(); index++) {

                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem == null) {
                            continue;
                        }

                        String uri = audioItem.uri;
                        // Marks whether this row is the item the service is playing.
                        boolean sameTrack = audioItem.isSameAs(currentItem);
                        if (cacheService.containsItem(uri)) {
                            CacheItem cacheItem = cacheService.getCacheItem(uri);

                            // A pinned entry whose file can no longer be read is unpinned.
                            if (cacheItem.pinned) {
                                boolean canRead = sdCardIsMounted && cachedFileExists(cacheItem.fileName);
                                if (! canRead) {
                                    cacheService.setPinned(uri, false);
                                    changed = true;
                                }

                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {

                                // A downloaded but unpinned entry is pinned when its file is
                                // readable and reset to NONE otherwise. Example: a file deleted
                                // from storage turns DOWNLOADED into NONE, and the row stops
                                // showing it as downloaded.
                                boolean canRead = sdCardIsMounted && cachedFileExists(cacheItem.fileName);
                                if (canRead) {
                                    cacheService.setPinned(uri, true);
                                } else {
                                    cacheService.setState(uri, CacheItem.CacheState.NONE);
                                }
                                changed = true;
                            }

                            // The state is read from the CacheItem fetched before the updates
                            // above.
                            CacheItem.CacheState status = cacheItem.state;
                            // Queued remote, non-live tracks are queued again while storage is
                            // available.
                            if (downloadAllowed && status == CacheItem.CacheState.QUEUED) {
                                if (audioItem.isRemote() && ! audioItem.trackType.isLiveStream()) {
                                    cacheService.queueDownload(audioItem.uri, false);
                                }
                            } else if (status == CacheItem.CacheState.PLAYING || status == CacheItem.CacheState.STREAMING) {
                                // A PLAYING or STREAMING mark is reset to STOPPED on any track the
                                // service is not playing from this list.
                                if (!(sameList && sameTrack)) {
                                    cacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }

                        // The current track's state is set from the service: STREAMING or PLAYING
                        // while it plays, and PAUSED while it is paused. A stopped service changes
                        // nothing here.
                        if (sameList && sameTrack) {

                            // The service's isStreaming decides between STREAMING and PLAYING.
                            if (audioService.isPlaying()) {
                                if (audioService.isStreaming()) {
                                    cacheService.setState(uri, CacheItem.CacheState.STREAMING);
                                } else {
                                    cacheService.setState(uri, CacheItem.CacheState.PLAYING);
                                }
                                changed = true;
                            } else if (audioService.isPaused()) {
                                // A paused track shows PAUSED whether it was streaming or playing
                                // before.
                                cacheService.setState(uri, CacheItem.CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                } else {

                    // Without an audio service only the pin and readability checks run.
                    final int size = playlist.size();
                    for (int index = 0; index < size && !isCancelled(); index++) {

                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem == null) {
                            continue;
                        }

                        String uri = audioItem.uri;
                        if (cacheService.containsItem(uri)) {
                            CacheItem cacheItem = cacheService.getCacheItem(uri);

                            // Same rules as the pinned case above: a readable pinned file keeps
                            // its entry as it is.
                            if (cacheItem.pinned) {

                                boolean canRead = sdCardIsMounted && cachedFileExists(cacheItem.fileName);
                                if (canRead) {
                                    // continue skips the changed flag, so an entry left as it is
                                    // does not cause a redraw.
                                    continue;
                                }
                                cacheService.setPinned(uri, false);

                            } else {
                                // Only DOWNLOADED entries are checked here; any other state is
                                // left alone.
                                if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                    continue;
                                }

                                boolean canRead = sdCardIsMounted && cachedFileExists(cacheItem.fileName);
                                if (canRead) {
                                    cacheService.setPinned(uri, true);
                                } else {
                                    cacheService.setState(uri, CacheItem.CacheState.NONE);
                                }
                            }
                            // Reached only after an unpin, pin or reset above.
                            changed = true;
                        }
                    }
                }
            } else {
                // With no cache service or no list, nothing is changed and false is returned.
                if (playlist != null) {
                    AudioCacheService audioCacheService = cacheService;
                }
            }

            // onPostExecute receives this flag.
            return changed;
        }

        /**
         * Runs on the main thread, where it redraws every row after a change.
         */
        @Override
        protected void onPostExecute(Boolean changed) {
            // A cancelled task does not touch the views.
            if (! this.isCancelled() && changed) {
                if (recyclerView != null) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        /**
         * Nothing extra is done on cancel; onPostExecute is not called for a cancelled task.
         */
        @Override
        protected void onCancelled() {

        }
    }
}
