/*
 * Shows an episode list in a RecyclerView and controls playback, downloads and ringtone setting
 * through two services it binds, AudioService and AudioCacheService, and a playlist manager
 * service it starts, which answers with local broadcasts. The playlist field is shared by every
 * path: it is built from resource arrays or loaded and expanded by the manager, then handed to the
 * audio service, or swapped for the service's own object when both describe the same playlist.
 * onCreate must run first because it sets recyclerView and broadcastManager. onStart binds the
 * services and registers the receivers, and onStop saves state, unbinds and unregisters them.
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
 * The activity is its own listener for the media control buttons, for list row clicks and for row
 * context menus. onCreateContextMenu encodes each action as a menu group id and the row position
 * as the item id, and onContextItemSelected decodes both.
 */
@SuppressWarnings("deprecation")
public class Podcast_1607889232_79b23e38e0 extends MivorioActivity implements View.OnClickListener,
        EpisodeAdapter.ItemClickListener, EpisodeAdapter.ContextMenuListener
{
    /**
     * Enables the download items of the context menu.
     */
    private static boolean DEVELOPER_MODE = true;

    /**
     * Holds the last text passed to showStatusText. onSaveInstanceState stores it under
     * "StatusText", and onCreate shows it again when a saved copy exists, so an error line
     * survives recreation.
     */
    private String statusText;

    /**
     * A static helper shared by every instance of this activity; in this class only
     * isParentReachable uses it.
     */
    private static MivorioActivity.ActivityHelper parentHelper = new MivorioActivity.ActivityHelper();

    /**
     * Written only by onToolbarSwatchReady, and only when the swatch colour is not -1, so a
     * missing swatch keeps the previous value.
     */
    private int toolbarColor;
    /**
     * -1 means the index has not been looked up yet. onCreate fills it once from
     * AppHelper.getActivityIndex, and both share paths pass it to AppHelper.getActivityTitle as a
     * fallback description.
     */
    int activityIndex = -1;

    /**
     * Request code for startActivityForResult on the system write-settings screen;
     * onActivityResult matches it to replay a pending ringtone request.
     */
    private static final int REQUEST_WRITE_SETTINGS = 50;
    /**
     * Codes 1 to 3 serve as permission request codes and also select the ringtone type in
     * checkStoragePermission and onRequestPermissionsResult. Any other code goes to the
     * superclass, so new codes must not collide with these.
     */
    private static final int REQUEST_ACCESS_WRITE_STORAGE_RINGTONE = 1;
    private static final int REQUEST_ACCESS_WRITE_STORAGE_NOTIFICATION = 2;
    private static final int REQUEST_ACCESS_WRITE_STORAGE_ALARM = 3;

    /**
     * Ids for the managed dialogs. showDialog creates them once through onCreateDialog and
     * refreshes them through onPrepareDialog on each show.
     */
    static final int DIALOG_TRACK_INFO_DIALOG = 2;
    static final int DIALOG_GETTING_TRACK_INFO_DIALOG = 3;

    /**
     * Set in onCreate. Several callbacks (onClick, playTrack, the receivers, onStop) dereference
     * it without a null check, so they must only run after onCreate.
     */
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * The playlist shown by the list. The playlist manager receivers replace it, and
     * onServiceConnected may swap it for the service's object when both describe the same
     * playlist, so the two can be the same instance.
     */
    private Playlist playlist;
    /**
     * Null until playerConnection connects, and reset to null in onDestroy. Every control path
     * checks it before sending intents.
     */
    private AudioService audioService;
    /**
     * serviceBinding is set as soon as bindService is called, and serviceBound once the connection
     * arrives. onStop unbinds when either flag is set, because a pending bind must also be undone.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * Each receiver is null while it is not registered. onStart creates and registers any that are
     * null, and onStop unregisters and clears them, so a restart never registers a receiver twice.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Mirrors the audio service fields: cacheBinding is set when binding starts, cacheBound on
     * connection, and onStop clears all three after unbinding.
     */
    private AudioCacheService audioCacheService;
    private boolean cacheBound;
    private boolean cacheBinding;
    private AudioCacheServiceReceiver audioCacheReceiver;
    /**
     * Obtained in onCreate. onStart and onStop use it to register and unregister every receiver,
     * so it must exist before the first onStart.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * The most recently started RefreshCacheTask. refreshCacheState overwrites it on each call,
     * and onStop cancels whichever task it holds.
     */
    private RefreshCacheTask cacheTask;
    private CacheSnapshot cacheListener;

    /**
     * Indicates that we should be allowed to set ringtone.
     */
    private boolean ringtoneAllowed = false;
    /**
     * Indicates that we should be allowed to set message notification tone.
     */
    private boolean notificationAllowed = false;
    /**
     * Indicates that we should be allowed to set alarm sound.
     */
    private boolean alarmAllowed = false;

    /**
     * Adds a share item to the context menu of the list.
     */
    private boolean shareEnabled = true;

    /**
     * The menu should have a share option that can be pressed to share the current app state.
     */
    private boolean shareMenuEnabled = true;

    /**
     * True while the track info dialog is meant to be visible. The dialog's OK and cancel handlers
     * clear it, onSaveInstanceState stores it, and onPrepareDialog only fills the views while it
     * is set.
     */
    boolean showingTrackInfo;
    /**
     * The item whose track info lookup is running. It is set before the progress dialog is shown,
     * because onPrepareDialog reads it to choose the lookup. It is saved as a Parcelable so a
     * recreated activity knows a lookup was under way.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * The running lookup task. The progress dialog's cancel handler and onDestroy cancel it;
     * showTrackInfo and a failed asset open clear it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * The fields onPrepareDialog shows in the track info dialog. setTrackInfo fills them, and an
     * empty string hides the heading, line and text of that section.
     */
    String trackTitle;
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackShoutcast;
    String trackDescription;
    /**
     * Compared with the item URI in isNewHtml, so a live stream whose URI equals this value skips
     * the metadata fetch and shows empty stream info. It is saved under "LastBad7Html", and that
     * exact key is read back in onCreate.
     */
    volatile String lastBadHtml;
    /**
     * Vertical scroll offset of the track info description. onSaveInstanceState reads it from the
     * live view, onPrepareDialog restores it after layout, and showTrackInfo resets it to 0 for
     * fresh info.
     */
    int scrollPosition;
    /**
     * Inflated once in onCreateDialog. onPrepareDialog and onSaveInstanceState look up its
     * children, so it stays null until the info dialog has been created.
     */
    private View trackInfoView;

    /**
     * Set only when onCreateOptionsMenu keeps the refresh item. While it is null,
     * startRefreshSpinner can only record the request in refreshSpinning.
     */
    private MenuItem refreshMenuItem;
    /**
     * True when a spin was requested but no menu item existed yet. onCreateOptionsMenu replays it,
     * and it is saved as "StartProgressWhenActionReady" so the spinner comes back after
     * recreation.
     */
    private boolean refreshSpinning;
    /**
     * Decides whether the options menu keeps the refresh item. It is set for expandable playlists
     * in onCreate and saved with the instance state.
     */
    private boolean needRefreshAction;
    /**
     * Chooses how the playlist is obtained: an expandable playlist is loaded or expanded by the
     * manager service, otherwise it is built directly from the resource arrays. It also gates
     * saving in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;

    /**
     * Together with pendingTrackIndex, it carries a ringtone request across asynchronous steps
     * (rationale dialog, permission result, write-settings screen). -1 in either means nothing is
     * pending.
     */
    private int pendingRequestCode = -1;

    private int pendingTrackIndex = -1;

    /**
     * Holds the player type to be used with this activity. It is read from the preferences in {@link #onStart}.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * A single reused toast, so a quick run of status messages replaces the text instead of
     * queueing separate toasts.
     */
    private Toast statusToast = null;

    private int unsetMarkerA = -1 ^ (1 << 29);
    private int unsetMarkerB = -1 ^ (1 << 29);

    /**
     * Track index from the "AutoPlayTrack" intent extra; -1 means none. It is used up by
     * updateAdapter or onServiceConnected, whichever first sees both a playlist and a bound
     * service.
     */
    private int autoPlayTrack = -1;
    /**
     * A request to start track 0. onCreate clears it, and both auto-play paths clear it once they
     * act on it.
     */
    private boolean autoPlayPending;

    /**
     * Set in onRetainCustomNonConfigurationInstance and cleared in onPause.
     */
    private boolean configChanging;

    /**
     * Display rotation captured at the end of onCreate.
     */
    private int lastRotation = -1;

    /**
     * Wraps buildPlayIntent in a service PendingIntent. With flags 0, an existing PendingIntent
     * with the same request code and an equal intent (extras are not compared) is returned with
     * its old extras. This is why the context menu passes a fresh RequestCodes.next() code each
     * time.
     */
    static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int index,
                                                 String title, int requestCode)
    {
        return PendingIntent.getService(context, requestCode, buildPlayIntent(context, playlist, index, title), 0);
    }

    /**
     * Builds an explicit PLAY intent for AudioService. It always carries the track index,
     * PLAYER_TYPE 2 and the manager's action prefix. The playlist id is added only for a non-null
     * playlist, and the title only when it is non-empty. The intent also carries a PendingIntent
     * wrapping the manager's load intent for the same JSON file that loadPlaylist and savePlaylist
     * use.
     */
    private static Intent buildPlayIntent(Context context, Playlist playlist, int index, String title)
    {
        Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, context, AudioService.class);
        intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", index);
        intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
        if (playlist != null)
        {
            intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_ID", playlist.id);
        }
        intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_MANAGER_PREFIX",
                Podcast_1607889232_79b23e38e0_PlaylistManager.getActionPrefix());
        if (title != null && !title.isEmpty())
        {
            intent.putExtra("com.mivorio.dev22397.app142262.extra.TITLE", title);
        }
        Intent loadIntent = Podcast_1607889232_79b23e38e0_PlaylistManager.loadIntent(context, "Podcast_1607889232_79b23e38e0_playlist.json");
        // A code from RequestCodes.next() keeps this load PendingIntent apart from earlier
        // ones with the same target.
        intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_LOAD_INTENT",
                PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0));
        return intent;
    }

    /**
     * Toggles the visibility of the current time view.
     */
    private BlinkTimer blinkTask = new BlinkTimer(new Runnable()
    {
        // Each tick applies the state held in blinkVisible and then flips it. Starting from false,
        // the first tick hides the time view, the second shows it, and so on. Nothing changes
        // while the view has not been found yet.
        @Override
        public void run()
        {
            if (currentTimeView != null)
            {
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    private boolean blinkVisible = false;

    /**
     * Handles periodic updates of the progress.
     */
    private Runnable progressUpdater = new Runnable()
    {
        @Override
        public void run()
        {
            // Without a bound service the updater returns without rescheduling, so the loop ends
            // until something posts it again.
            if (audioService == null)
            {
                return;
            }

            // Update the seekbar if there is one
            if (seekBar != null)
            {
                // getPosition returns -1 when there is no position. In that case the label reads
                // "0:00"; otherwise TimeFormatter formats the value, for example a position of
                // 65000 for the time label.
                int pos = audioService.getPosition();
                if (pos != -1)
                {
                    seekBar.setProgress(pos);
                    showCurrentTime(TimeFormatter.format(pos));
                }
                else
                {
                    seekBar.setProgress(pos);
                    showCurrentTime("0:00");
                }

                // The updater reposts itself every 1000 ms only while the service is playing.
                // After a pause or stop the loop ends and must be posted again to restart.
                if (audioService.isPlaying())
                {
                    seekBar.postDelayed(progressUpdater, 1000L);
                }
                return;
            }
            // With no seek bar there is nothing to update, and the updater is not rescheduled.
            loggingEnabled();
        }
    };

    /**
     * Local reference to the message handler for this activity.
     */
    private final Handler handler = new Handler();
    private TextView currentTimeView;
    private TextView titleView;
    private SeekBar seekBar;

    /**
     * Builds the share text for one item: the title, then an optional parenthesised part, then the
     * URI, all wrapped in the listening_to string. For example, title "Ep 1", artist "A" and album
     * "B" with no date give "Ep 1 (A, B) " followed by the URI. Dates are parsed by DateParser and
     * shown abbreviated by DateUtils.
     */
    private String describeItem(final AudioItem audioItem)
    {
        String desc = "";

        if (audioItem != null)
        {
            String title = audioItem.title;
            if (title != null && title.length() > 0)
            {
                String artist = audioItem.artist;
                String album = audioItem.album;
                String releaseDateText = audioItem.date;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = releaseDateText != null && releaseDateText.length() > 0;
                // The parenthesis appears only when at least one of artist, album or date is
                // present, and commas go only between the parts that exist. Album plus date gives
                // "(B, <date>)"; a date alone gives "(<date>)" with no comma.
                if (hasArtist || hasAlbum || hasYear)
                {
                    title += " (";
                    if (hasArtist)
                    {
                        title += artist;
                        if (hasAlbum)
                        {
                            title += ", " + album;
                        }
                        if (hasYear)
                        {
                            Date releaseDate = DateParser.parse(releaseDateText);
                            title += ", " + DateUtils.formatDateTime(this, releaseDate.getTime(),
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    }
                    else
                    {
                        if (hasAlbum)
                        {
                            title += album;
                            if (hasYear)
                            {
                                Date releaseDate = DateParser.parse(releaseDateText);
                                title += ", " + DateUtils.formatDateTime(this, releaseDate.getTime(),
                                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            }
                        }
                        else
                        {
                            if (hasYear)
                            {
                                Date releaseDate = DateParser.parse(releaseDateText);
                                title += DateUtils.formatDateTime(this, releaseDate.getTime(),
                                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            }
                        }
                    }
                    title += ")";
                }
                // The title is non-empty on this branch, so a space always separates it from the
                // URI.
                desc = (title.length() > 0 ? title + " " : title) + audioItem.uri;
            }
            else
            {
                // An untitled item falls back to its URI alone; with neither, desc stays empty and
                // only the listening_to wrapper remains.
                if (audioItem.uri != null && audioItem.uri.length() > 0)
                {
                    desc = audioItem.uri;
                }
            }
        }

        return getString(R.string.listening_to, desc);
    }

    /**
     * The pending pair is stored before any check, because the rationale dialog and the system
     * permission result both arrive later and need the track index. When the permission is already
     * granted, the action runs at once and the pair is cleared.
     */
    private void checkStoragePermission(int requestCode, int index)
    {
        pendingRequestCode = requestCode;
        pendingTrackIndex = index;
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED)
        {
            // When a rationale is due, the request waits for the confirm dialog. OK requests the
            // permission using the stored pendingRequestCode; Cancel or dismissing the dialog
            // clears the pair so a later result does not act on a stale index.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                // Show an explanation first; the permission is requested once the user agrees.
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case DialogInterface.BUTTON_POSITIVE:
                            {
                                ActivityCompat.requestPermissions(Podcast_1607889232_79b23e38e0.this,
                                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                        pendingRequestCode);
                            }
                            break;
                            default:
                            {
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                            }
                            break;
                        }
                    }
                }, new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                });
            }
            else
            {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        requestCode);
            }
        }
        else
        {
            // Maps each storage request code to its RingtoneManager type. An unknown code does
            // nothing but still clears the pending pair below.
            switch (requestCode)
            {
                case REQUEST_ACCESS_WRITE_STORAGE_RINGTONE:
                    setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    break;
                case REQUEST_ACCESS_WRITE_STORAGE_NOTIFICATION:
                    setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case REQUEST_ACCESS_WRITE_STORAGE_ALARM:
                    setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }

            pendingRequestCode = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist, passing maxAgeMillis as
     * the MAX_AGE_MILLISECS extra. The result comes back as a PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED broadcast to PlaylistManagerReceiver. Callers pass 86400000 (24 hours)
     * or, from onCreate while track info is involved, 0.
     */
    private void loadPlaylist(long maxAgeMillis)
    {
        Intent intent = new Intent("com.mivorio.dev22397.app142262.Podcast_1607889232_79b23e38e0.PlaylistManager.action.LOAD",
                null, this, Podcast_1607889232_79b23e38e0_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", "Podcast_1607889232_79b23e38e0_playlist.json");
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * OnClickListener for the media controls.
     */
    @Override
    public void onClick(View view)
    {
        if (view == null)
        {
            return;
        }

        switch (view.getId())
        {
            // The service gets this playlist before the PLAY intent is sent, so it plays from this
            // list even if it held another one. The index is the playlist's current one, or 0 when
            // there is no playlist.
            case R.id.play:
            {
                if (audioService == null)
                {
                    break;
                }

                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

                int currentIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", currentIndex);
                intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
                startService(intent);

                getAnalyticsEvent();
                getActivityTitleForAnalytics();
            }
            break;

            case R.id.pause:
            {
                if (audioService == null)
                {
                    break;
                }

                Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(intent);
            }
            break;

            case R.id.stop:
            {
                if (audioService == null)
                {
                    break;
                }

                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
            break;

            // When the service plays this playlist, it moves to the previous track itself.
            // Otherwise only the local current index moves and the list is redrawn, without
            // starting playback.
            case R.id.prev:
            {
                if (isPlayingThisPlaylist())
                {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else
                {
                    if (playlist != null)
                    {
                        playlist.previous();

                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            break;

            // Same split as previous: the service advances when it plays this playlist, otherwise
            // the local playlist advances in MANUAL mode and the list is redrawn.
            case R.id.next:
            {
                if (isPlayingThisPlaylist())
                {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else
                {
                    if (playlist != null)
                    {
                        playlist.advance(Playlist.AdvanceMode.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            break;

            // Toggles between the two modes. Any current mode other than SEQUENTIAL, including
            // null, turns shuffle off, and SEQUENTIAL turns it on.
            case R.id.indicator_shuffle:
            {
                Playlist.ShuffleMode newMode =
                        Playlist.ShuffleMode.SEQUENTIAL == getShuffleMode() ? Playlist.ShuffleMode.SHUFFLE : Playlist.ShuffleMode.SEQUENTIAL;
                String status;
                if (newMode == Playlist.ShuffleMode.SHUFFLE)
                {
                    status = getString(R.string.audio_shuffle_is_on);
                }
                else
                {
                    status = getString(R.string.audio_shuffle_is_off);
                }
                setShuffleMode(newMode, status);
            }
            break;

            // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. A missing playlist or a null mode
            // counts as OFF, so the first press selects ONE_TRACK.
            case R.id.indicator_repeat:
            {
                Playlist.RepeatMode newMode = playlist != null && playlist.repeatMode != null
                        ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                String status;
                switch (newMode)
                {
                    case OFF:
                        newMode = Playlist.RepeatMode.ONE_TRACK;
                        status = getString(R.string.repeating_current_song);
                        setRepeatMode(newMode, status);
                        break;
                    case ONE_TRACK:
                        newMode = Playlist.RepeatMode.ALL_TRACKS;
                        status = getString(R.string.repeating_all_songs);
                        setRepeatMode(newMode, status);
                        break;
                    case ALL_TRACKS:
                        newMode = Playlist.RepeatMode.OFF;
                        status = getString(R.string.repeat_is_off);
                        setRepeatMode(newMode, status);
                        break;
                    // Any other enum value changes nothing and shows no toast.
                    default:
                        break;
                }
            }
            break;
        }
    }

    /**
     * Applies the shuffle mode to this playlist and, while the service plays it, to the service's
     * copy. A non-empty status is shown in the reused toast; menu choices pass null.
     */
    private void setShuffleMode(Playlist.ShuffleMode newMode, String status)
    {
        if (playlist != null)
        {
            playlist.shuffleMode = newMode;
        }
        // isPlayingThisPlaylist matches by isSamePlaylist, and the service's object may differ
        // from this one, so both copies are set. Unlike the repeat mode, shuffle is not written to
        // preferences.
        if (isPlayingThisPlaylist())
        {
            audioService.getPlaylist().shuffleMode = newMode;
        }
        showToast(status);
    }

    /**
     * Pushes the mode to the service whatever it is playing, then to the local playlist, then
     * stores the enum name under "REPEAT_MODE" in the preferences file named after
     * SoundBoardActivity. commit writes synchronously before the toast.
     */
    private void setRepeatMode(Playlist.RepeatMode newMode, String status)
    {
        if (audioService != null)
        {
            audioService.setRepeatMode(newMode);
        }
        if (playlist != null)
        {
            playlist.repeatMode = newMode;
        }

        SharedPreferences settings = getSharedPreferences("com.mivorio.dev22397.app142262.SoundBoardActivity", MODE_PRIVATE);
        if (settings != null)
        {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", newMode.name());
                editor.commit();
            }
        }

        showToast(status);
    }

    /**
     * Null or empty text shows nothing, which is how the menu choices suppress toasts. The toast
     * is created once and only its text changes afterwards.
     */
    private void showToast(String toastText)
    {
        if (toastText != null && toastText.length() > 0)
        {
            if (statusToast == null)
            {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null)
            {
                statusToast.setText(toastText);
                statusToast.show();
            }
        }
    }

    /**
     * Fills the track info fields from the item and, for live streams, from the server metadata.
     */
    private void setTrackInfo(AudioItem audioItem, StreamInfo metaData)
    {
        String shoutcast;
        // Only the StreamInfo.empty() object itself, compared by identity, counts as "no
        // metadata". With a song title "Song", the dialog title becomes the item title, two line
        // breaks and "Song". Artist, album and year are always cleared, so those sections stay
        // hidden.
        if (metaData != null && metaData != StreamInfo.empty())
        {
            String delim = System.getProperty("line.separator");
            trackTitle = metaData.getSongTitle().length() > 0
                    ? audioItem.title + delim + delim + metaData.getSongTitle() : audioItem.title;
            shoutcast = getString(metaData.online != 0 ? R.string.metadata_status_online
                    : R.string.metadata_status_offline) + delim
                    + getString(R.string.metadata_current_listeners,
                    metaData.currentListeners, metaData.uniqueListeners) + delim
                    + getString(R.string.metadata_peak_listeners, metaData.peakListeners) + delim
                    + getString(R.string.metadata_max_listeners, metaData.maxListeners) + delim
                    + getString(R.string.metadata_bitrate, metaData.bitrate);
        }
        else
        {
            trackTitle = audioItem.title;
            shoutcast = "";
        }
        trackShoutcast = shoutcast;
        trackArtist = "";
        trackAlbum = "";
        trackYear = "";
        trackDescription = audioItem.description;
    }

    /**
     * The same click listener serves both buttons, so listeners must switch on the button id.
     * Dismissal by back or an outside touch reaches only the cancel listener, which callers use to
     * clear pending state.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener onclickListener,
                                   DialogInterface.OnCancelListener onCancelListener)
    {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onclickListener)
                .setNegativeButton(android.R.string.cancel, onclickListener)
                .setOnCancelListener(onCancelListener)
                .create().show();
    }

    private static boolean loggingEnabled()
    {
        return false;
    }

    /**
     * Returns false for a missing service or an empty file name before touching the file system.
     * Otherwise it checks that the file at the service's path exists. RefreshCacheTask calls it on
     * a background thread.
     */
    private static boolean isCachedFilePresent(AudioCacheService cacheService, String fileName)
    {
        return cacheService != null && fileName != null && fileName.length() > 0
                && new File(cacheService.getFilePath(fileName)).exists();
    }

    /**
     * True for any non-null value that differs from lastBadHtml, and false for null. The track
     * info code passes a live stream's URI to decide whether to fetch its metadata.
     */
    private boolean isNewHtml(String htmlContent)
    {
        return htmlContent != null && !htmlContent.equals(lastBadHtml);
    }

    /**
     * Asks the user to allow this app to modify the system settings.
     */
    private void requestWriteSettings(final int requestCode, final int index)
    {
        pendingRequestCode = requestCode;
        pendingTrackIndex = index;

        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                    case DialogInterface.BUTTON_POSITIVE:
                    {
                        // The system screen is opened for this package. Its result returns to
                        // onActivityResult under REQUEST_WRITE_SETTINGS, where the stored pending
                        // pair is replayed through checkStoragePermission.
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.mivorio.dev22397.app142262"));
                        startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                    }
                    break;
                    default:
                    {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                    break;
                }
            }
        }, new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        });
    }

    /**
     * Hands the loaded playlist to the audio service, keeping the service's current track and state.
     */
    private void syncPlaylists(Playlist newPlaylist)
    {
        // Nothing happens without a bound service or a loaded playlist. When the service has no
        // playlist yet, the new one is handed over without copying state.
        if (audioService != null && newPlaylist != null)
        {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null)
            {
                Playlist.prepare();
                // Callers assign playlist before calling, so this compares the service's playlist
                // with the new one. When they are equal, the index step is skipped and only the
                // state is copied.
                if (!servicePlaylist.equals(playlist))
                {
                    // A service playing some other playlist keeps it: the method returns before
                    // handing over the new one.
                    if (!servicePlaylist.isSamePlaylist(newPlaylist))
                    {
                        return;
                    }
                    // The service's index is used when it still points at the service's current
                    // item. Otherwise the current item is looked up in the new playlist, first by
                    // item and then by URI. Example: the service is at index 3 but the current
                    // item now sits at 5 in the new list, so 5 is applied. An index of -1 or an
                    // out-of-range index leaves the new playlist's own index unchanged.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem()))
                    {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null)
                        {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1)
                            {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        }
                        else
                        {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index))
                    {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The playback state is copied so the context menu, which reads playlist.state for
                // local and cached items, matches the service.
                newPlaylist.state = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 2;
        }
    }

    /**
     * The text is kept in statusText so onSaveInstanceState can store it. The title view is looked
     * up lazily and cached; playTrack clears the cache to force a fresh lookup.
     */
    private void showStatusText(String status)
    {
        this.statusText = status;
        if (titleView == null)
        {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null)
        {
            titleView.setText(status);
        }
    }

    private static boolean nowPlayingTextEnabled()
    {
        return false;
    }

    /**
     * The local current index is set even when no item or service is available. The item comes
     * from the adapter at that position, so both must agree on indexing. When the cache service
     * has a saved progress of 0 or more for the URI, the PLAY intent carries it as SEEK_TO to
     * resume there.
     */
    private void playTrack(int index)
    {
        if (playlist != null)
        {
            playlist.setCurrentIndex(index);
        }

        AudioItem audioItem = null;
        EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
        if (adapter != null)
        {
            audioItem = (AudioItem) adapter.getItem(index);
        }

        if (audioItem != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setActive(true);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", index);

            if (audioCacheService != null)
            {
                int progress = audioCacheService.getProgress(audioItem.uri);
                if (progress >= 0)
                {
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", progress);
                }
            }
            startService(intent);

            // If the service is not bound yet, the same intent is used to bind, so
            // playerConnection will follow and can apply any auto-play request.
            titleView = null;
            if (!serviceBound)
            {
                serviceBinding = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Catches the results of a system file security permissions security request.
     *
     * @param requestCode
     *         The app-defined value (ie. request code) that identifies the request.
     * @param permissions
     *         The permissions that were requested.
     * @param grantResults
     *         The results of the permissions request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // The track index comes from pendingTrackIndex, stored before the request. The pending
        // pair is cleared at the end for every request code, including those handed to
        // MivorioActivity.
        int type = -1;
        switch (requestCode)
        {
            case REQUEST_ACCESS_WRITE_STORAGE_RINGTONE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    type = RingtoneManager.TYPE_RINGTONE;
                    setAsRingtone(pendingTrackIndex, type);
                }
                break;
            case REQUEST_ACCESS_WRITE_STORAGE_NOTIFICATION:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    type = RingtoneManager.TYPE_NOTIFICATION;
                    setAsRingtone(pendingTrackIndex, type);
                }
                break;
            case REQUEST_ACCESS_WRITE_STORAGE_ALARM:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    type = RingtoneManager.TYPE_ALARM;
                    setAsRingtone(pendingTrackIndex, type);
                }
                break;
            default:
            {
                // Let MivorioActivity handle the result.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
            break;
        }

        // The pair is cleared after every result, including the codes passed to the superclass, so
        // a denied or cancelled request leaves nothing pending.
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Checks run in order: external storage, playlist, a valid index, not a live stream, and
     * telephony for the ringtone type. Each failure shows its own toast and stops. An out-of-range
     * index gives "could not get selected item". On success the item, the playlist folder and the
     * type go to SetRingtoneService.
     */
    private void setAsRingtone(int index, int type)
    {
        if (isExternalStorageMounted())
        {
            if (playlist != null)
            {
                AudioItem audioItem = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
                if (audioItem != null)
                {
                    if (audioItem.trackType.isLiveStream())
                    {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)),
                                Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Only the ringtone type needs a phone radio; notification and alarm sounds
                    // are allowed on devices without one.
                    if (!hasRadio() && type == RingtoneManager.TYPE_RINGTONE)
                    {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }

                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.AUDIO_ITEM", audioItem);
                    intent.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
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
        Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
    }

    /**
     * A constant true, passed as the argument to audioService.setActive when a playlist is handed
     * to the service on connection.
     */
    private static boolean autoPlayEnabled()
    {
        return true;
    }

    /**
     * Fallback repeat mode used when a playlist arrives from the manager while no playlist exists
     * yet.
     */
    private static Playlist.RepeatMode getRepeatMode()
    {
        return Playlist.RepeatMode.OFF;
    }

    /**
     * A missing TelephonyManager is treated as having a radio, so only a device that reports
     * PHONE_TYPE_NONE is blocked.
     */
    private boolean hasRadio()
    {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Only the three RingtoneManager types map to a name; any other value throws
     * IllegalArgumentException. setAsRingtone only receives those three from the request-code
     * mapping.
     */
    private String ringtoneTypeName(int ringtoneType)
    {
        int resId;

        switch (ringtoneType)
        {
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
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return getString(resId);
    }

    private static boolean autoResumeEnabled()
    {
        return false;
    }

    /**
     * Indicates whether external storage is mounted.
     *
     * @return True if external storage is mounted.
     */
    private static boolean isExternalStorageMounted()
    {
        String status = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(status);
    }

    /**
     * Connection object used for communication with audioService service.
     */
    private ServiceConnection playerConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            // We've bound to an instance of our AudioService. We now have the audioService object that we can use.
            ServiceBinder binder = (ServiceBinder) service;
            // The service taken from the binder can still be null here; the block below checks it
            // before use.
            audioService = (AudioService) binder.serviceReference.get();
            serviceBound = true;
            loggingEnabled();

            if (playlist != null && audioService != null)
            {
                Playlist servicePlaylist = audioService.getPlaylist();
                // A service with no playlist, or an empty one, adopts this activity's playlist. If
                // the service already holds the same playlist, the activity switches to the
                // service's object so both share one index and state, and the adapter is pointed
                // at it. For any other playlist, neither side changes.
                if (servicePlaylist == null || servicePlaylist.size() == 0)
                {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setActive(autoPlayEnabled());
                }
                else
                {
                    // Stick with the playlist found by the bound
                    // AudioService, if it agrees with the one our
                    // app believes to be valid.
                    if (playlist.isSamePlaylist(servicePlaylist))
                    {
                        playlist = servicePlaylist;

                        audioService.playerType = 2;
                        audioService.setActive(autoPlayEnabled());
                        autoPlayEnabled();

                        EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
                        if (adapter != null)
                        {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                }

                autoPlayEnabled();
                // Cache states are reconciled now that the service's current item is known.
                refreshCacheState();

                // These auto-play requests wait until a playlist exists, because this block needs
                // one. An explicit track starts only if the service is stopped, or paused on a
                // different playlist. Either way the request is used up afterwards.
                if (autoPlayTrack >= 0)
                {
                    if (audioService.isStopped() || (audioService.isPaused() && !playlist.isSamePlaylist(audioService.getPlaylist())))
                    {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                }
                else if (autoPlayPending)
                {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }

            // The "go to current track" item depends on the service, so the menu is rebuilt once
            // it connects.
            supportInvalidateOptionsMenu();
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // Only the bound flag is cleared. audioService keeps its last reference, and the null
            // checks elsewhere do not detect a disconnect.
            serviceBound = false;
        }
    };

    /**
     * Creates dialogs used at playlist activity level.
     *
     * @param id
     *         Integer value identifying the dialog to create. Could be any of the DIALOG_* integers.
     * @return The created dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;

        switch (id)
        {
            case DIALOG_TRACK_INFO_DIALOG:
            {
                // Inflated without a parent and kept in trackInfoView so onPrepareDialog can fill
                // the same views on every show.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

                dialog = new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Clearing the flag makes onSaveInstanceState store false and
                                // stops onPrepareDialog from refilling the views.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public void onCancel(DialogInterface dialog)
                            {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
            }
            break;

            case DIALOG_GETTING_TRACK_INFO_DIALOG:
            {
                ProgressDialog pd = new ProgressDialog(this);
                dialog = pd;
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);

                pd.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        // Cancel the pending track info lookup.
                        if (trackInfoTask != null)
                        {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO_DIALOG);
                        }
                    }
                });
            }
            break;

            default:
                // Don't handle any other dialog.
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    void showTrackInfo(final AudioItem audioItem, final StreamInfo metaData)
    {
        // The task and item are cleared at once, so a save that happens before the post runs no
        // longer records a lookup in progress.
        trackInfoTask = null;
        pendingTrackInfoItem = null;
        if (handler != null)
        {
            // The work is posted to the handler's queue. The progress dialog is removed first, the
            // fields are filled, the scroll is reset to the top, and only then is the info dialog
            // shown, so onPrepareDialog reads the new values.
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    removeDialog(DIALOG_GETTING_TRACK_INFO_DIALOG);
                    setTrackInfo(audioItem, metaData);
                    scrollPosition = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO_DIALOG);
                    isNewHtml(audioItem.uri);
                }
            });
        }
    }

    private Playlist.ShuffleMode getShuffleMode()
    {
        Playlist.ShuffleMode shuffleMode = null;

        // Get the shuffle mode from the current resolved
        // playlist.
        if (shuffleMode == null)
        {
            // Priority is the local playlist's mode (which may itself be null), then the service's
            // mode, then SEQUENTIAL when neither exists.
            if (playlist != null)
            {
                shuffleMode = playlist.shuffleMode;
            }
            else if (audioService != null)
            {
                shuffleMode = audioService.getShuffleMode();
            }
            else
            {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Scrolls the list to the last saved scroll position.
     */
    private void restoreListScroll()
    {
        // Reads "listIndex" from this activity's own preferences, written by saveListState. It
        // defaults to 0, the top of the list.
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null)
        {
            int listIndex = settings.getInt("listIndex", 0);
            if (layoutManager != null)
            {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    private void showCurrentTime(String timeString)
    {
        // The view is looked up on first use and cached. The seek bar paths call this each second
        // while playing.
        if (currentTimeView == null)
        {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null)
        {
            currentTimeView.setText(timeString);
        }
    }

    private void updateAdapter()
    {
        if (recyclerView == null)
        {
            return;
        }

        // The first call creates the adapter with the playlist and the cache service, which may
        // still be null. Later calls swap in the playlist and, only when bound, the cache
        // snapshot. The scroll position is restored after either case.
        if (recyclerView.getAdapter() == null)
        {
            recyclerView.setAdapter(new EpisodeAdapter(this, this, this, playlist, audioCacheService,
                    R.layout.podcast_list_row_podcast_1607889232_79b23e38e0));
        }
        else
        {
            EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
            if (adapter != null)
            {
                adapter.setPlaylist(playlist);
                if (audioCacheService != null)
                {
                    adapter.setCacheSnapshot(audioCacheService);
                }
            }
        }

        restoreListScroll();

        // Auto-play starts only if the service is stopped, or paused on a different playlist; a
        // service paused on this playlist keeps its place. Either way the request is used up:
        // autoPlayTrack goes back to -1 and autoPlayPending to false.
        if (playlist != null && audioService != null)
        {
            if (autoPlayTrack >= 0)
            {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist))
                {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            }
            else if (autoPlayPending)
            {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist))
                {
                    playTrack(0);
                }
            }
            else
            {
                return;
            }
            autoPlayPending = false;
        }
    }

    /**
     * Saves the list position and the playlist state to the preferences.
     */
    private void saveListState()
    {
        if (layoutManager != null)
        {
            // Remember the first visible item so we can scroll the list to the same position later.
            int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
            // NO_POSITION is returned when no row is fully visible, for example a single row
            // taller than the screen, so 0 is saved instead.
            if (firstVisibleItem == RecyclerView.NO_POSITION)
            {
                firstVisibleItem = 0;
            }

            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null)
            {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null)
                {
                    editor.putInt("listIndex", firstVisibleItem);

                    if (playlist != null)
                    {
                        // Besides the list position, the playback state name and the current index
                        // are stored. All three keys are written in one synchronous commit on each
                        // pause.
                        editor.putString("playerState", playlist.state.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }

                    editor.commit();
                }
            }
        }
    }

    /**
     * True when the service is bound and its playlist matches this one by Playlist.isSamePlaylist, which
     * need not be the same object.
     */
    private boolean isPlayingThisPlaylist()
    {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    private boolean canWriteSettings()
    {
        // Before API 23 (M) the write-settings permission is granted at install time, so no system
        // screen is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            return Settings.System.canWrite(this);
        }
        else
        {
            return true;
        }
    }

    private void refreshCacheState()
    {
        // A new task is started on each call. AsyncTask.execute runs tasks one after another on a
        // single background thread, so overlapping refreshes queue up rather than run in parallel.
        cacheTask = new RefreshCacheTask();
        if (cacheTask != null)
        {
            cacheTask.execute(new Void[0]);
        }
    }

    private static String getAnalyticsEvent()
    {
        // Produces "podcast_event" from the lower-cased type name.
        return "Podcast".toLowerCase() + "_event";
    }

    /**
     * Receives messages from calls telling audioService things to do.
     * <p/>
     * This {@link BroadcastReceiver} should <b><i>not</i></b> be declared in the AndroidManifest.xml file. We want to
     * explicitly control which intents are received by using an instance of this class.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            // If we're not playing this playlist, ignore the broadcast.
            if (!isPlayingThisPlaylist())
            {
                return;
            }

            // Check for the action that was broadcast so we'll know what to do with it.
            if ("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED".equals(action))
            {
                intent.getStringExtra("com.mivorio.dev22397.app142262.extra.STATE");
                intent.getIntExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 0);

                // Rows show per-track playback state, so a state change redraws the whole list.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED".equals(action))
            {
                // The broadcast position drives the seek bar and the time label in the same way as
                // progressUpdater. Without a seek bar the update is dropped.
                if (seekBar != null)
                {
                    int position = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    showCurrentTime(TimeFormatter.format(position));
                }
                else
                {
                    loggingEnabled();
                }
            }
            else if ("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                nowPlayingTextEnabled();
            }
            else if ("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED".equals(action))
            {
            }
            else if ("com.mivorio.dev22397.app142262.broadcast.ERROR".equals(action))
            {
                // A service error replaces the title line and is kept in statusText, so it
                // survives recreation.
                String message = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
                if (message != null)
                {
                    showStatusText(message);
                }
            }
        }
    }

    /**
     * Handles the playlist manager's results. LOADED and EXPANDED replace the playlist, sync it to
     * the service and refresh the list. NOT_LOADED falls back to expanding from the resource
     * arrays. EXPANDED and an ERROR_EXPANDING status stop the refresh spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if ("com.mivorio.dev22397.app142262.Podcast_1607889232_79b23e38e0.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                boolean playlistPlaying = false;
                if (audioService != null)
                {
                    Playlist audioPlaylist = audioService.getPlaylist();
                    // This is decided before the playlist is replaced, because isSamePlaylist must
                    // compare against the old playlist. A service holding no playlist also counts
                    // as playing it.
                    playlistPlaying = audioPlaylist == null || audioPlaylist.isSamePlaylist(playlist);
                }

                // The loaded playlist takes the current playlist's repeat mode (OFF while there is
                // none) and this activity's shuffle mode, not the file's.
                Playlist.RepeatMode newMode = playlist != null ? playlist.repeatMode : getRepeatMode();
                Playlist.ShuffleMode oldShuffle = getShuffleMode();

                Playlist loadedPlaylist = Podcast_1607889232_79b23e38e0_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null)
                {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = newMode;
                    playlist.shuffleMode = oldShuffle;

                    // The order matters: syncPlaylists copies the service's index and state onto
                    // the new playlist before updateAdapter shows it and may start auto-play.
                    syncPlaylists(playlist);

                    updateAdapter();

                    // The loaded playlist, now carrying the activity's modes and the synced index,
                    // is written back through the manager.
                    savePlaylist();

                    // playlistPlaying can only be true when audioService was non-null above, so
                    // the service is never null here.
                    if (playlistPlaying)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }

                    autoResumeEnabled();
                    loggingEnabled();
                    autoPlayEnabled();
                    supportInvalidateOptionsMenu();
                }
            }
            else if ("com.mivorio.dev22397.app142262.Podcast_1607889232_79b23e38e0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                // No saved playlist could be used, so the playlist is rebuilt from the resource
                // arrays; the result arrives later as PLAYLIST_EXPANDED.
                expandPlaylist();
            }
            else if ("com.mivorio.dev22397.app142262.Podcast_1607889232_79b23e38e0.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                boolean playlistPlaying = false;
                if (audioService != null)
                {
                    Playlist audioPlaylist = audioService.getPlaylist();
                    playlistPlaying = audioPlaylist == null || audioPlaylist.isSamePlaylist(playlist);
                }

                // Same mode carry-over as for a loaded playlist. No save follows, because the
                // expand request asks the manager to save after expanding.
                Playlist.RepeatMode newMode = playlist != null ? playlist.repeatMode : getRepeatMode();
                Playlist.ShuffleMode oldShuffle = getShuffleMode();

                Playlist loadedPlaylist = Podcast_1607889232_79b23e38e0_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null)
                {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = newMode;
                    playlist.shuffleMode = oldShuffle;

                    syncPlaylists(playlist);
                    updateAdapter();

                    if (playlistPlaying)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }

                    autoPlayEnabled();
                    supportInvalidateOptionsMenu();
                }

                stopRefreshSpinner();
            }
            else if ("com.mivorio.dev22397.app142262.Podcast_1607889232_79b23e38e0.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
            {
            }
            else if ("com.mivorio.dev22397.app142262.Podcast_1607889232_79b23e38e0.PlaylistManager.broadcast.ERROR".equals(action))
            {
                String statusName = intent.getStringExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.STATUS");
                if (statusName != null)
                {
                    // valueOf throws IllegalArgumentException for a name that is not a
                    // PlaylistStatus constant. Only ERROR_EXPANDING has an effect, and it stops
                    // the spinner.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status)
                    {
                        case ERROR_EXPANDING:
                            stopRefreshSpinner();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (!"com.mivorio.dev22397.app142262.SetRingtoneService.RINGTONE_SET".equals(action))
            {
                "com.mivorio.dev22397.app142262.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Disconnects the service connections and receivers when the activity is no longer visible.
     */
    @Override
    public void onStop()
    {
        super.onStop();

        // The playlist is saved only when it is expandable, and not while the manager reports it
        // is saving or expanding.
        if (playlistExpandable)
        {
            if (!Podcast_1607889232_79b23e38e0_PlaylistManager.isSavingOrExpanding(this))
            {
                savePlaylist();
            }
        }

        // A running cache refresh is cancelled; its onPostExecute checks isCancelled and skips the
        // redraw.
        if (cacheTask != null)
        {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        // unbindService is called for a pending bind too, because bindService was already called
        // in that case.
        if (serviceBound || serviceBinding)
        {
            // Detach our existing connection.
            unbindService(playerConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        // The adapter drops its cache snapshot before the cache service is unbound and
        // audioCacheService is cleared, so rows do not read a service the activity has released.
        EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
        if (adapter != null)
        {
            adapter.setCacheSnapshot(null);
        }

        // A save of the cache state is requested while audioCacheService still holds the bound
        // instance; it is cleared just below.
        AudioCacheService.requestSave(this, audioCacheService);

        if (cacheBound || cacheBinding)
        {
            // Detach the cache service connection.
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBinding = false;
            audioCacheService = null;
        }

        if (audioCacheReceiver != null)
        {
            broadcastManager.unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }

        if (audioServiceReceiver != null)
        {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null)
        {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null)
        {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Cached views are dropped so they are looked up again after a restart. With seekBar null,
        // progressUpdater stops rescheduling itself.
        titleView = null;
        seekBar = null;

        stopRefreshSpinner();
    }

    private void startRefreshSpinner()
    {
        // Start the button spinning; if the menu item is not there yet, remember the request.
        boolean spinRequestUnfulfilled = true;
        // When the refresh item exists, it spins now and the flag becomes false. Otherwise
        // refreshSpinning stays true, and onCreateOptionsMenu starts the spin once the item
        // exists.
        if (refreshMenuItem != null)
        {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            spinRequestUnfulfilled = false;
        }

        refreshSpinning = spinRequestUnfulfilled;
    }

    private void stopRefreshSpinner()
    {
        if (refreshMenuItem != null)
        {
            // Collapses the action view if it exists and always clears the pending-spin flag.
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        refreshSpinning = false;
    }

    private void savePlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev22397.app142262.Podcast_1607889232_79b23e38e0.PlaylistManager.action.SAVE",
                null, this, Podcast_1607889232_79b23e38e0_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", "Podcast_1607889232_79b23e38e0_playlist.json");

        // The playlist is published through setCurrentPlaylist before the SAVE intent is started;
        // the intent itself carries only the file name.
        Podcast_1607889232_79b23e38e0_PlaylistManager.setCurrentPlaylist(playlist);

        startService(intent);
    }

    private void expandPlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev22397.app142262.Podcast_1607889232_79b23e38e0.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Podcast_1607889232_79b23e38e0_PlaylistManager.class);

        // An empty playlist with this activity's id, current shuffle mode and repeat OFF is
        // published first. The intent then names the four resource arrays to expand into it and
        // asks for a save afterwards. The intent uses the application context.
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.id = "Podcast_1607889232_79b23e38e0/podcast_playlist_36";
        builder.source = Playlist.PlaylistSource.MANUAL;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.itemClassName = "com.mivorio.dev22397.app142262.Podcast_1607889232_79b23e38e0_Episode";

        Podcast_1607889232_79b23e38e0_PlaylistManager.setCurrentPlaylist(builder.build());

        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1607889232_79b23e38e0_track_files);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1607889232_79b23e38e0_track_titles);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1607889232_79b23e38e0_track_descriptions);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1607889232_79b23e38e0_track_types);
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", "Podcast_1607889232_79b23e38e0_playlist.json");
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(intent);

        // The spinner runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives, or until
        // onStop.
        startRefreshSpinner();
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    /**
     * Helper method to check if this activity is a detail activity.
     *
     * @return True if the activity is a detail activity.
     */
    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    /**
     * Indicates whether the parent of this activity is reachable.
     *
     * @return True if the parent class is reachable.
     */
    @Override
    protected boolean isParentReachable()
    {
        return parentHelper.isReachable(this, "material");
    }

    /**
     * Returns an array of class names corresponding to the parent classes of this activity, from root parent to
     * immediate parent.
     *
     * @return A string array to this activity's parents.
     */
    @Override
    public String[] getParentClassNamesArray()
    {
        return (getResources().getStringArray(R.array.activity_000_classes));
    }

    /**
     * Shows the "go to current track" item only while a track of this playlist is current.
     *
     * @param menu
     *         The activity menu.
     * @return True if the menu should be shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem skipToItem = menu.findItem(R.id.goto_current_track);
        if (skipToItem != null)
        {
            boolean enabled = false;
            if (playlist != null && audioService != null)
            {
                boolean playlistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentIndex = playlist.getCurrentIndex();
                // An index of -1 means the playlist has no current track, so the item stays hidden
                // even while its playlist is playing.
                if (playlistPlaying && currentIndex != -1)
                {
                    enabled = true;
                }
            }
            skipToItem.setVisible(enabled);
        }

        // Pass on to MivorioActivity...
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        // When sharing is enabled the share item always shows in the toolbar with its icon;
        // otherwise it is removed from the inflated menu.
        if (shareMenuEnabled)
        {
            MenuItem share_menu = menu.findItem(R.id.share);
            if (share_menu != null)
            {
                share_menu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (share_menu != null)
                {
                    share_menu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    share_menu.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }

        // The refresh item is kept only for expandable playlists. A spin requested before the menu
        // existed is replayed here, which also clears refreshSpinning. Without the item,
        // refreshMenuItem is nulled so the spinner methods only update the flag.
        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshSpinning)
            {
                startRefreshSpinner();
            }
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        // Pass on to MivorioActivity...
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        findViewById(R.id.contentAdLayout);
        AdManager.loadAd();
    }

    @Override
    public void onDestroy()
    {
        // A running lookup is cancelled and the service reference dropped before the superclass
        // tears the activity down.
        if (trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        boolean handled = false;
        int menuId = menuItem.getItemId();
        switch (menuId)
        {
            // The episode activity gets only the index through its intent. The playlist travels
            // through the manager's static setCurrentPlaylist, which must be set before
            // startActivity. Without a playing current track, a toast explains and the item still
            // counts as handled.
            case R.id.goto_current_track:
            {
                if (playlist != null && audioService != null)
                {
                    boolean playlistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                    int currentIndex = playlist.getCurrentIndex();
                    if (playlistPlaying && currentIndex != -1)
                    {
                        // Launch the current episode activity.
                        Intent episodeIntent = new Intent(this, Podcast_1607889232_79b23e38e0_Episode.class);
                        episodeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        episodeIntent.putExtra("TRACK_INDEX", currentIndex);
                        // Pass the playlist on to the receiving activity.
                        Podcast_1607889232_79b23e38e0_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(episodeIntent);
                        handled = true;
                        break;
                    }
                }
                // No current track.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            }
            handled = true;
            break;

            case R.id.refresh:
            {
                // The list position is saved before expanding, so restoreListScroll in
                // updateAdapter returns to the same row once the expanded playlist arrives.
                saveListState();
                expandPlaylist();
                getAnalyticsEvent();
                getActivityTitleForAnalytics();
            }
            handled = true;
            break;

            // The shuffle and repeat choices act only when a playlist exists. Otherwise they are
            // not marked handled and fall through to the superclass. They pass a null status, so
            // no toast is shown.
            case R.id.shuffle_mode_off:
            {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                if (playlist != null)
                {
                    setShuffleMode(shuffleMode, null);
                    handled = true;
                }
            }
            break;

            case R.id.shuffle_mode_on:
            {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                if (playlist != null)
                {
                    setShuffleMode(shuffleMode, null);
                    handled = true;
                }
            }
            break;

            case R.id.repeat_mode_off:
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            case R.id.stop:
                if (audioService != null)
                {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;

            case R.id.share:
            {
                String desc = "";
                // Prefers the service's now-playing text unless it is empty or equals the no_track
                // string, and appends the current item's URI. With text "Ep 3" and URI "u", desc
                // becomes listening_to("Ep 3") + " u". Without a track in the service, the
                // playlist's current item is described instead.
                if (audioService != null && audioService.hasTrack())
                {
                    String trackTitle = audioService.getNowPlayingText();
                    if (trackTitle != null && trackTitle.length() > 0
                            && !trackTitle.equals(getString(R.string.no_track)))
                    {
                        desc = getString(R.string.listening_to, trackTitle);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null)
                    {
                        if (desc.length() > 0)
                        {
                            desc += " ";
                        }
                        desc += currentItem.uri;
                    }
                }
                else
                {
                    if (playlist != null && playlist.getCurrentIndex() != -1)
                    {
                        desc = describeItem(playlist.getCurrentItem());
                    }
                }
                // When nothing was found, the share text falls back to the activity title from
                // AppHelper.
                if (desc.length() == 0)
                {
                    desc = getString(R.string.listening_to, AppHelper.getActivityTitle(this, activityIndex));
                }
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, desc);
                startActivity(sendIntent);
            }
            handled = true;
            break;

            case R.id.preferences:
            {
                Intent intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
            }
            handled = true;
            break;
        }

        return handled || super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onItemClick(int position)
    {
        // Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored.
        if (position < 0)
        {
            return;
        }

        // Launch the episode activity.
        Intent episodeIntent = new Intent(this, Podcast_1607889232_79b23e38e0_Episode.class);
        episodeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        episodeIntent.putExtra("TRACK_INDEX", position);
        // Pass the playlist on to the receiving activity.
        Podcast_1607889232_79b23e38e0_PlaylistManager.setCurrentPlaylist(playlist);
        AdManager.launch(this, new ActivityLaunch(this, episodeIntent));
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, int position)
    {
        // Group ids encode actions: 4 share, 11 download and play, 12 download, 13 cancel
        // download, 14 stream, 15 play, 16 pause, 17 stop, 18 rewind, 19 delete. The item id is
        // the row position. Without a bound cache service, only the share item is added.
        if (playlist != null && playlist.isValidIndex(position))
        {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null)
            {
                menu.setHeaderTitle(audioItem.title);
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (audioCacheService != null)
            {
                // This branch covers remote items that are neither local nor cached; every other
                // item takes the local branch below.
                if (audioItem != null && audioItem.isRemote() && !audioItem.isLocal() &&
                        !audioCacheService.isCached(audioItem.uri))
                {
                    if (DEVELOPER_MODE)
                    {
                        String itemUri = audioItem.uri;
                        boolean enable = false;
                        if (audioCacheService != null)
                        {
                            CacheItem.CacheState state = audioCacheService.getState(itemUri);
                            // Download choices appear only when the cache state is not QUEUED,
                            // DOWNLOADING, DOWNLOADED or PLAYING. "Download and play" is also
                            // hidden while the item is STREAMING.
                            enable = state != CacheItem.CacheState.QUEUED && state != CacheItem.CacheState.DOWNLOADING
                                    && state != CacheItem.CacheState.DOWNLOADED && state != CacheItem.CacheState.PLAYING;
                        }

                        if (enable)
                        {
                            if (audioCacheService.getState(audioItem.uri) != CacheItem.CacheState.STREAMING)
                            {
                                menu.add(11, position, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(12, position, 0, R.string.audio_context_menu_download);
                        }
                    }

                    boolean cacheDownloading = audioCacheService != null
                            && audioCacheService.getState(audioItem.uri) == CacheItem.CacheState.DOWNLOADING;
                    if (cacheDownloading)
                    {
                        menu.add(13, position, 0, R.string.audio_context_menu_cancel_download);
                    }

                    boolean enable = false;
                    if (audioCacheService != null)
                    {
                        CacheItem.CacheState state = audioCacheService.getState(audioItem.uri);
                        // Streaming is offered only when the item is not already streaming,
                        // downloading, downloaded or playing.
                        enable = state != CacheItem.CacheState.STREAMING &&
                                state != CacheItem.CacheState.DOWNLOADING && state != CacheItem.CacheState.DOWNLOADED &&
                                state != CacheItem.CacheState.PLAYING;
                    }
                    if (enable)
                    {
                        menu.add(14, position, 0, R.string.audio_context_menu_stream);
                    }

                    // If this is the item currently loaded into the audio service, allow it to be paused or stopped.
                    boolean playlistPlaying = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist());
                    // For remote items, whether this row is current and playing comes from the
                    // live service, not from playlist.state as in the local branch.
                    boolean currentItem = playlistPlaying && playlist.isCurrent(position);
                    if (currentItem && audioService.isPlaying())
                    {
                        menu.add(16, position, 0, R.string.audio_context_menu_pause);
                    }

                    if (currentItem && (audioService.isPlaying() || audioService.isPaused()))
                    {
                        menu.add(17, position, 0, R.string.audio_context_menu_stop);

                        // Rewind is offered for the current item only past position 0, and for
                        // other rows only when the cache holds a saved progress above 0.
                        if (audioService != null && audioService.getPosition() > 0)
                        {
                            menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                    else if (audioCacheService.getProgress(audioItem.uri) > 0)
                    {
                        menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                    }
                }
                else
                {
                    // For local or cached items, the choices follow playlist.state, which
                    // syncPlaylists copies from the service.
                    boolean playlistPlaying = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean currentItem = playlistPlaying && playlist.isCurrent(position);
                    AudioService.PlaybackState state = playlist.state;

                    // Play is offered unless this row is the current item and the state is
                    // Playing.
                    if (!currentItem || state != AudioService.PlaybackState.Playing)
                    {
                        menu.add(15, position, 0, R.string.audio_context_menu_play);
                    }

                    if (currentItem)
                    {
                        // Pause covers Preparing as well as Playing. Stop is offered for any state
                        // other than Stopped.
                        if (state == AudioService.PlaybackState.Playing || state == AudioService.PlaybackState.Preparing)
                        {
                            menu.add(16, position, 0, R.string.audio_context_menu_pause);
                        }

                        if (state != AudioService.PlaybackState.Stopped)
                        {
                            menu.add(17, position, 0, R.string.audio_context_menu_stop);
                        }

                        if (audioService != null && audioService.getPosition() > 0)
                        {
                            menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                    else if (audioCacheService.getProgress(audioItem.uri) > 0)
                    {
                        menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                    }

                    // Delete appears only for items the cache service reports as cached.
                    if (audioItem != null && audioCacheService.isCached(audioItem.uri))
                    {
                        menu.add(19, position, 0, R.string.audio_context_menu_delete);
                    }
                }
            }

            if (shareEnabled)
            {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem)
    {
        // The item id is the row position, so -1 means no row and goes straight to the superclass.
        int position = menuItem.getItemId();
        if (position != -1)
        {
            int groupId = menuItem.getGroupId();
            // Group 6 starts a track info lookup. pendingTrackInfoItem is set before showDialog
            // because onPrepareDialog reads it to choose and start the lookup.
            if (groupId == 6)
            {
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null)
                    {
                        pendingTrackInfoItem = audioItem;
                        showDialog(DIALOG_GETTING_TRACK_INFO_DIALOG);
                    }
                }
                return true;
            }

            switch (groupId)
            {
                case 1:
                {
                    // Runs only while ringtoneAllowed is set. Write-settings permission is checked
                    // before storage permission, so the full path can be: write-settings screen,
                    // onActivityResult, checkStoragePermission, permission result, setAsRingtone.
                    // The position travels through pendingTrackIndex the whole way.
                    if (ringtoneAllowed)
                    {
                        if (canWriteSettings())
                        {
                            checkStoragePermission(REQUEST_ACCESS_WRITE_STORAGE_RINGTONE, position);
                        }
                        else
                        {
                            requestWriteSettings(REQUEST_ACCESS_WRITE_STORAGE_RINGTONE, position);
                        }
                    }
                }
                break;

                case 2:
                {
                    if (notificationAllowed)
                    {
                        if (canWriteSettings())
                        {
                            checkStoragePermission(REQUEST_ACCESS_WRITE_STORAGE_NOTIFICATION, position);
                        }
                        else
                        {
                            requestWriteSettings(REQUEST_ACCESS_WRITE_STORAGE_NOTIFICATION, position);
                        }
                    }
                }
                break;

                case 3:
                {
                    if (alarmAllowed)
                    {
                        if (canWriteSettings())
                        {
                            checkStoragePermission(REQUEST_ACCESS_WRITE_STORAGE_ALARM, position);
                        }
                        else
                        {
                            requestWriteSettings(REQUEST_ACCESS_WRITE_STORAGE_ALARM, position);
                        }
                    }
                }
                break;

                // Stop acts only when the row is the service's current item in a matching
                // playlist. The service is marked active before the STOP intent is sent.
                case 17:
                {
                    if (audioService != null && playlist != null)
                    {
                        boolean currentItem = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrent(position);
                        if (currentItem)
                        {
                            audioService.playerType = 2;
                            audioService.setActive(true);

                            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                }
                break;

                case 18:
                {
                    if (audioService != null && playlist != null)
                    {
                        boolean rewound = false;
                        boolean currentItem = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrent(position);
                        // The current item is rewound in the service and its saved cache progress
                        // reset to 0. Any other row only has its saved progress reset. Both cases
                        // need a bound audio service to get this far. The list is redrawn so the
                        // progress display updates.
                        if (currentItem)
                        {
                            // A playing item has to be rewound through the audio service.
                            audioService.playerType = 2;
                            audioService.setActive(true);
                            audioService.seekTo(0);
                            if (audioCacheService != null)
                            {
                                audioCacheService.setProgress(playlist.getUri(position), 0);
                            }

                            rewound = true;
                        }
                        else if (audioCacheService != null)
                        {
                            audioCacheService.setProgress(playlist.getUri(position), 0);

                            rewound = true;
                        }

                        if (rewound)
                        {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null)
                            {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                break;

                // Pause, like stop, acts only on the service's current item.
                case 16:
                {
                    if (audioService != null && playlist != null)
                    {
                        boolean currentItem = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrent(position);
                        if (currentItem)
                        {
                            audioService.playerType = 2;
                            audioService.setActive(true);

                            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                }
                break;

                case 19:
                {
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null)
                        {
                            // When the cache service is bound it deletes directly; otherwise a
                            // DELETE intent carrying the URI starts the service.
                            if (audioCacheService == null)
                            {
                                Intent intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", audioItem.uri);
                                startService(intent);
                            }
                            else
                            {
                                audioCacheService.deleteCache(audioItem.uri);
                            }
                        }
                    }
                }
                break;

                case 12:
                {
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(position);
                        // Only remote, non-live items can be downloaded. The unbound fallback
                        // sends a DOWNLOAD intent with AUTOPLAY false.
                        if (audioItem != null && audioItem.isRemote() && !audioItem.trackType.isLiveStream())
                        {
                            if (audioCacheService == null)
                            {
                                Intent intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                            else
                            {
                                audioCacheService.queueDownload(audioItem.uri, false);
                            }
                        }
                    }
                }
                break;

                case 13:
                {
                    // Cancelling needs the bound cache service; with none, the choice does
                    // nothing.
                    if (playlist != null && audioCacheService != null)
                    {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null)
                        {
                            audioCacheService.cancelDownload(audioItem.uri);
                        }
                    }
                }
                break;

                case 11:
                {
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isRemote() && !audioItem.trackType.isLiveStream())
                        {
                            // A fresh request code per item keeps this PendingIntent from matching
                            // an earlier one and reusing its extras (track index and title). The
                            // PendingIntent is handed to the cache service as the autoplay intent,
                            // directly when bound or through the AUTOPLAY_INTENT extra otherwise.
                            int requestCode = RequestCodes.next();
                            PendingIntent pendingIntent = createPlayPendingIntent(this, playlist, position, audioItem.title, requestCode);
                            if (pendingIntent != null)
                            {
                                if (audioCacheService != null)
                                {
                                    audioCacheService.queueDownloadWithOptions(audioItem.uri, false, true, pendingIntent);
                                }
                                else
                                {
                                    Intent intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", audioItem.uri);
                                    intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", true);
                                    intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY_INTENT", pendingIntent);
                                    startService(intent);
                                }

                                getAnalyticsEvent();
                                getActivityTitleForAnalytics();
                            }
                            else
                            {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
                break;

                case 14:
                case 15:
                {
                    // Stream and play share playTrack, which sends the PLAY intent with any saved
                    // cache progress.
                    playTrack(position);

                    getAnalyticsEvent();
                    getActivityTitleForAnalytics();
                }
                break;

                case 4:
                {
                    if (shareEnabled)
                    {
                        Intent intent = null;
                        if (playlist != null)
                        {
                            AudioItem item = playlist.getItem(position);
                            if (item != null)
                            {
                                // Shares one row's description, falling back to the activity title
                                // when it is empty. A missing item or playlist shows an error
                                // toast and starts nothing.
                                String desc = describeItem(item);
                                if (desc.length() == 0)
                                {
                                    desc = getString(R.string.listening_to, AppHelper.getActivityTitle(this, activityIndex));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, desc);
                            }
                            else
                            {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (intent != null)
                        {
                            startActivity(intent);
                        }
                    }
                }
                break;

                default:
                    // Unknown groups go to the superclass. Every handled group returns true, even
                    // when its conditions stopped it from acting.
                    return super.onContextItemSelected(menuItem);
            }

            return true;
        }
        return super.onContextItemSelected(menuItem);
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Podcast_1607889232_79b23e38e0_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Podcast";
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.audio_main);
    }

    /**
     * Called when an activity you launched exits, giving you the request code that was originally supplied and the
     * result code it returned.
     *
     * @param requestCode
     *         The code that identifies the request.
     * @param resultCode
     *         The result from the user.
     * @param resultIntent
     *         The intent (if any) where the result may be present.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent)
    {
        switch (requestCode)
        {
            case REQUEST_WRITE_SETTINGS:
            {
                // The pending request is replayed only when both the code and the index are set.
                // If write access is still denied, the pair is cleared. The superclass sees every
                // result either way.
                if (canWriteSettings())
                {
                    if (pendingRequestCode != -1)
                    {
                        if (pendingTrackIndex != -1)
                        {
                            // Set the ringtone.
                            checkStoragePermission(pendingRequestCode, pendingTrackIndex);
                        }
                    }
                }
                else
                {
                    pendingRequestCode = -1;
                    pendingTrackIndex = -1;
                }
            }
            break;
        }

        super.onActivityResult(requestCode, resultCode, resultIntent);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Save the list position.
        saveListState();
        configChanging = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO_DIALOG)
        {
            // Runs on every showDialog of the info dialog. Each section (artist, album, year,
            // stream status, description) shows its heading, divider and text when its string is
            // non-empty and sets them to GONE otherwise. A missing title shows track_has_no_title.
            if (showingTrackInfo && trackInfoView != null)
            {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null)
                {
                    titleText.setText(trackTitle != null && trackTitle.length() > 0 ? trackTitle
                            : getString(R.string.track_has_no_title));
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackArtist != null && trackArtist.length() > 0)
                {
                    if (artistHeading != null)
                    {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null)
                    {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null)
                    {
                        artistText.setText(trackArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (artistHeading != null)
                    {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null)
                    {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null)
                    {
                        artistText.setVisibility(View.GONE);
                    }
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackAlbum != null && trackAlbum.length() > 0)
                {
                    if (albumHeading != null)
                    {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null)
                    {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null)
                    {
                        albumText.setText(trackAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (albumHeading != null)
                    {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null)
                    {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null)
                    {
                        albumText.setVisibility(View.GONE);
                    }
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackYear != null && trackYear.length() > 0)
                {
                    if (yearHeading != null)
                    {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null)
                    {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null)
                    {
                        yearText.setText(trackYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (yearHeading != null)
                    {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null)
                    {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null)
                    {
                        yearText.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackShoutcast != null && trackShoutcast.length() > 0)
                {
                    if (shoutcastHeading != null)
                    {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null)
                    {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null)
                    {
                        shoutcastText.setText(trackShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (shoutcastHeading != null)
                    {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null)
                    {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null)
                    {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackDescription != null && trackDescription.length() > 0)
                {
                    if (descriptionHeading != null)
                    {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null)
                    {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null)
                    {
                        descriptionText.setText(trackDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null)
                        {
                            // Restore the saved scroll position once the layout is done.
                            scrollView.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    scrollView.scrollTo(0, scrollPosition);
                                }
                            });
                        }
                        return;
                    }
                }
                else
                {
                    if (descriptionHeading != null)
                    {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null)
                    {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null)
                    {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
                return;
            }
        }
        else if (id == DIALOG_GETTING_TRACK_INFO_DIALOG)
        {
            final AudioItem audioItem = pendingTrackInfoItem;
            if (audioItem != null)
            {
                // A live stream whose URI differs from lastBadHtml gets a metadata fetch.
                // Otherwise it shows at once with the empty StreamInfo, which setTrackInfo treats
                // as no metadata.
                if (audioItem.trackType.isLiveStream())
                {
                    if (isNewHtml(audioItem.uri))
                    {
                        pendingTrackInfoItem = audioItem;
                        MetadataTask metadataTask = new MetadataTask(new Podcast_1607889232_79b23e38e0_StreamInfoListener(this, audioItem));
                        trackInfoTask = metadataTask;
                        metadataTask.execute(audioItem.uri);
                        return;
                    }
                    showTrackInfo(audioItem, StreamInfo.empty());
                    return;
                }

                pendingTrackInfoItem = audioItem;
                TrackInfoCallback tagsCallback = new Podcast_1607889232_79b23e38e0_TrackInfoCallback(this, audioItem);
                // Assets are opened through the AssetManager under the playlist folder. Folder
                // "audio" and URI "ep1.mp3" give "audio/ep1.mp3"; a null or empty folder leaves
                // the URI alone. Other items go to UrlInfoTask by URI.
                if (audioItem.isAsset())
                {
                    AssetInfoTask assetInfoTask = new AssetInfoTask(tagsCallback);
                    trackInfoTask = assetInfoTask;
                    try
                    {
                        String itemUri = audioItem.uri;
                        String folder = playlist != null ? playlist.folder : null;
                        String path = folder != null && !"".equals(folder) ? folder + "/" + itemUri : itemUri;
                        assetInfoTask.execute(getAssets().openFd(path));
                        return;
                    }
                    catch (IOException e)
                    {
                        // When the asset cannot be opened, the lookup is abandoned and the item's
                        // basic info is shown through a posted runnable instead.
                        e.printStackTrace();
                        trackInfoTask = null;
                        pendingTrackInfoItem = null;
                        if (handler != null)
                        {
                            handler.post(new Podcast_1607889232_79b23e38e0_ShowItemInfoRunnable(this, audioItem));
                        }
                        return;
                    }
                }
                UrlInfoTask urlInfoTask = new UrlInfoTask(tagsCallback);
                trackInfoTask = urlInfoTask;
                urlInfoTask.execute(audioItem.uri);
                return;
            }
            // With no item to look up, the progress dialog is removed in a post, after the current
            // showDialog call has returned, and a toast says the track info could not be got.
            if (handler != null)
            {
                handler.post(new Podcast_1607889232_79b23e38e0_TrackInfoFailedToast(this));
            }
        }
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Only expandable playlists are refreshed on restart: status EXPANDED expands again, SAVED
        // reloads with a 24-hour limit, and any other status does nothing.
        if (playlistExpandable)
        {
            AdManager.onActivityRestart();
            PlaylistStatus status = Podcast_1607889232_79b23e38e0_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED)
            {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        // Marks that the instance is being kept for a configuration change; onPause clears the
        // flag.
        configChanging = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    /**
     * Saves the track info dialog state and the refresh state.
     *
     * @param outState
     *         The {@link Bundle} in which to place additional information.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Allow base class to handle instance state
        super.onSaveInstanceState(outState);

        if (pendingTrackInfoItem != null)
        {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }

        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live view only while the dialog is showing. Otherwise
        // the last stored scrollPosition, restored in onCreate, is what gets saved.
        if (showingTrackInfo && trackInfoView != null)
        {
            View scrollTarget = trackInfoView.findViewById(R.id.scrollview);
            if (scrollTarget != null)
            {
                scrollPosition = scrollTarget.getScrollY();
                outState.putInt("TrackInfoScrollY", scrollPosition);
            }
        }
        outState.putString("TrackInfoTitle", trackTitle);
        outState.putString("TrackInfoAlbum", trackAlbum);
        outState.putString("TrackInfoArtist", trackArtist);
        outState.putString("TrackInfoYear", trackYear);
        outState.putString("TrackInfoShoutcast", trackShoutcast);
        outState.putString("TrackInfoDescription", trackDescription);
        // The refresh flags are saved so that onCreate can restore the spinner and the refresh
        // item and knows how the playlist was obtained.
        outState.putBoolean("StartProgressWhenActionReady", refreshSpinning);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // The player type is read from the preferences on every start.
        playerType = PodcastPreferences.getPlayerType(this);

        // The audio service is bound without startService, so BIND_AUTO_CREATE creates it if
        // needed. serviceBinding is set first so onStop unbinds even if the connection never
        // arrives.
        if (!serviceBound && !serviceBinding)
        {
            serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheBound && !cacheBinding)
        {
            // The cache service is started before binding, so it keeps running after onStop
            // unbinds it.
            cacheBinding = true;
            Intent intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.START", null,
                    getApplicationContext(), AudioCacheService.class);
            startService(intent);
            bindService(intent, cacheConnection, 65);
        }
        else if (cacheBound && audioCacheService != null)
        {
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.preload("Podcast_1607889232_79b23e38e0_cache.dat");
        }

        // Each receiver is registered only when it is null, so a second onStart without an onStop
        // does not register it twice. The filters list the exact actions each onReceive handles.
        if (audioCacheReceiver == null)
        {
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
            {
                broadcastManager.registerReceiver(audioCacheReceiver, filter);
            }
        }

        if (audioServiceReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142262.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null)
            {
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev22397.app142262.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null)
            {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.Podcast_1607889232_79b23e38e0.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev22397.app142262.Podcast_1607889232_79b23e38e0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev22397.app142262.Podcast_1607889232_79b23e38e0.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev22397.app142262.Podcast_1607889232_79b23e38e0.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev22397.app142262.Podcast_1607889232_79b23e38e0.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null)
            {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Must be set before onStart, which registers every receiver through it.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Podcast_1607889232_79b23e38e0_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(layoutManager);

        if (activityIndex == -1)
        {
            activityIndex = AppHelper.getActivityIndex(this);
        }

        // Restore the track info dialog state after a configuration change.
        boolean trackInfoPending;
        // Saved track info fields are restored here. A saved pending lookup item also marks track
        // info as pending, which changes the playlist load age below.
        if (savedInstanceState != null)
        {
            trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = trackInfoPending;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackInfoItem != null)
            {
                trackInfoPending = true;
            }

            trackTitle = savedInstanceState.getString("TrackInfoTitle");
            trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackArtist = savedInstanceState.getString("TrackInfoArtist");
            trackYear = savedInstanceState.getString("TrackInfoYear");
            trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackDescription = savedInstanceState.getString("TrackInfoDescription");
            scrollPosition = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
            {
                showStatusText(statusText);
            }

            refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else
        {
            trackInfoPending = false;
        }

        // Check intent.
        Intent intent = getIntent();
        if (intent != null)
        {
            // A launch intent may name a track to auto-play; -1 means none.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        autoPlayPending = false;

        // When the manager is idle, an expandable playlist is loaded asynchronously and arrives by
        // broadcast. Otherwise the playlist is built synchronously from the four resource arrays
        // and shown at once through updateAdapter.
        if (!Podcast_1607889232_79b23e38e0_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Podcast_1607889232_79b23e38e0_track_types,
                    R.array.Podcast_1607889232_79b23e38e0_track_files);
            if (playlistExpandable)
            {
                needRefreshAction = true;

                // A saved playlist may be up to a day old, unless track info is being shown or fetched.
                loadPlaylist(!showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
            }
            else
            {
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.id = "Podcast_1607889232_79b23e38e0/podcast_playlist_36";
                Playlist.PlaylistBuilder resourceBuilder = builder.withResources(this,
                        R.array.Podcast_1607889232_79b23e38e0_track_files,
                        R.array.Podcast_1607889232_79b23e38e0_track_titles,
                        R.array.Podcast_1607889232_79b23e38e0_track_descriptions,
                        R.array.Podcast_1607889232_79b23e38e0_track_types);
                resourceBuilder.source = Playlist.PlaylistSource.MANUAL;
                resourceBuilder.shuffleMode = getShuffleMode();
                resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
                resourceBuilder.itemClassName = "com.mivorio.dev22397.app142262.Podcast_1607889232_79b23e38e0_Episode";
                playlist = resourceBuilder.build();

                updateAdapter();
            }
        }
        else
        {
            // While the manager is busy, the result will arrive by broadcast. A fresh start only
            // needs to determine expandability, and the spinner resumes if the manager is
            // expanding.
            if (savedInstanceState == null)
            {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Podcast_1607889232_79b23e38e0_track_types,
                        R.array.Podcast_1607889232_79b23e38e0_track_files);
            }

            if (Podcast_1607889232_79b23e38e0_PlaylistManager.isExpanding(this))
            {
                startRefreshSpinner();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        findViewById(R.id.contentAdLayout);

        AdManager.loadAd();

        // The current rotation is stored as lastRotation when the display is available.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
        {
            lastRotation = display.getRotation();
        }
    }

    /**
     * Reconciles each playlist item's cache entry with the files on storage and with the service's
     * current item in the background, and returns a Boolean change flag. onPostExecute redraws the
     * list when something changed and the task was not cancelled. The loop checks isCancelled
     * before each item.
     */
    final class RefreshCacheTask extends AsyncTask
    {
        public RefreshCacheTask()
        {
        }

        @Override
        protected Object doInBackground(Object[] params)
        {
            // The fields are read once here, since the UI thread may reassign them while this runs.
            Playlist playlist = Podcast_1607889232_79b23e38e0.this.playlist;
            AudioService audioService = Podcast_1607889232_79b23e38e0.this.audioService;
            AudioCacheService audioCacheService = Podcast_1607889232_79b23e38e0.this.audioCacheService;
            boolean cacheStateChanged = false;
            if (playlist != null && audioCacheService != null)
            {
                boolean externalStorageMounted = StorageUtils.isExternalStorageAvailable();
                boolean externalStorageWriteable = StorageUtils.isExternalStorageAvailable();

                if (audioService != null)
                {
                    boolean playlistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                    // When another playlist is playing, currentAudioItem is AudioItem.empty(), and
                    // each item's currentItem flag is computed against it.
                    AudioItem currentAudioItem = playlistPlaying ? audioService.getCurrentItem() : AudioItem.empty();

                    int trackCount = playlist.size();
                    cacheStateChanged = false;
                    for (int ndx = 0; ndx < trackCount && !isCancelled(); ++ndx)
                    {
                        AudioItem audioItem = playlist.getItem(ndx);
                        if (audioItem != null)
                        {
                            String itemUri = audioItem.uri;
                            boolean currentItem = audioItem.isSameAs(currentAudioItem);

                            if (audioCacheService.containsItem(itemUri))
                            {
                                CacheItem cacheItem = audioCacheService.getCacheItem(itemUri);
                                // A pinned entry whose file is gone, or whose storage is
                                // unavailable, is unpinned. An unpinned DOWNLOADED entry is pinned
                                // if its file exists, or reset to NONE so it can be downloaded
                                // again.
                                if (cacheItem.pinned)
                                {
                                    if (!(externalStorageMounted && isCachedFilePresent(audioCacheService, cacheItem.fileName)))
                                    {
                                        // File has been removed from cache.
                                        audioCacheService.setPinned(itemUri, false);
                                        cacheStateChanged = true;
                                    }
                                }
                                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                                {
                                    if (externalStorageMounted && isCachedFilePresent(audioCacheService, cacheItem.fileName))
                                    {
                                        audioCacheService.setPinned(itemUri, true);
                                    }
                                    else
                                    {
                                        // File is missing, set file to be redownloaded.
                                        audioCacheService.setState(itemUri, CacheItem.CacheState.NONE);
                                    }
                                    cacheStateChanged = true;
                                }

                                CacheItem.CacheState state = cacheItem.state;
                                // With storage available, a QUEUED remote non-live item is queued
                                // again. A PLAYING or STREAMING entry that is no longer the
                                // service's current item becomes STOPPED.
                                if (externalStorageWriteable && state == CacheItem.CacheState.QUEUED)
                                {
                                    if (audioItem.isRemote() && !audioItem.trackType.isLiveStream())
                                    {
                                        audioCacheService.queueDownload(audioItem.uri, false);
                                    }
                                }
                                else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                                        && (!playlistPlaying || !currentItem))
                                {
                                    audioCacheService.setState(itemUri, CacheItem.CacheState.STOPPED);
                                    cacheStateChanged = true;
                                }
                            }

                            // The current item takes its state from the service: STREAMING or
                            // PLAYING while playing, depending on isStreaming, and PAUSED while
                            // paused. In any other state it is left unchanged.
                            if (playlistPlaying && currentItem)
                            {
                                CacheItem.CacheState newState;
                                if (audioService.isPlaying())
                                {
                                    newState = audioService.isStreaming() ? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING;
                                }
                                else
                                {
                                    if (!audioService.isPaused())
                                    {
                                        continue;
                                    }
                                    newState = CacheItem.CacheState.PAUSED;
                                }
                                audioCacheService.setState(itemUri, newState);
                                cacheStateChanged = true;
                            }
                        }
                    }
                }
                else
                {
                    // Reset entries whose file is missing.
                    int trackCount = playlist.size();
                    cacheStateChanged = false;
                    for (int ndx = 0; ndx < trackCount && !isCancelled(); ++ndx)
                    {
                        AudioItem audioItem = playlist.getItem(ndx);
                        if (audioItem != null)
                        {
                            String itemUri = audioItem.uri;
                            if (audioCacheService.containsItem(itemUri))
                            {
                                CacheItem cacheItem = audioCacheService.getCacheItem(itemUri);
                                if (cacheItem.pinned)
                                {
                                    if (externalStorageMounted && isCachedFilePresent(audioCacheService, cacheItem.fileName))
                                    {
                                        continue;
                                    }
                                    // File has been removed from cache.
                                    audioCacheService.setPinned(itemUri, false);
                                }
                                else
                                {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED)
                                    {
                                        continue;
                                    }
                                    if (externalStorageMounted && isCachedFilePresent(audioCacheService, cacheItem.fileName))
                                    {
                                        audioCacheService.setPinned(itemUri, true);
                                    }
                                    else
                                    {
                                        // File is missing, set file to be redownloaded.
                                        audioCacheService.setState(itemUri, CacheItem.CacheState.NONE);
                                    }
                                }
                                cacheStateChanged = true;
                            }
                        }
                    }
                }
            }
            else if (playlist != null)
            {
                AudioCacheService cacheService = audioCacheService;
            }

            return cacheStateChanged;
        }

        @Override
        protected void onCancelled()
        {
        }

        @Override
        protected void onPostExecute(Object value)
        {
            // doInBackground returns a Boolean on every path, so the cast holds. The adapter is
            // redrawn only for a real change.
            Boolean cacheStateChanged = (Boolean) value;
            if (!isCancelled() && cacheStateChanged && recyclerView != null)
            {
                // Notify that a change has occurred in the cached list.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Receives the broadcasts of the audio cache service.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            autoPlayEnabled();
            String action = intent.getAction();

            // A cache status change redraws every row.
            if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE".equals(action))
            {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED".equals(action)
                    || "com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
            {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");

                if (fromUri != null && fromUri.length() > 0 && playlist != null)
                {
                    playlist.indexOfUri(fromUri);
                }
            }
            else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED".equals(action))
            {
                // A toast appears only when the deleted URI belongs to this playlist.
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");

                if (fromUri != null && fromUri.length() > 0 && playlist != null && playlist.indexOfUri(fromUri) != -1)
                {
                    Toast.makeText(Podcast_1607889232_79b23e38e0.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                }
            }
            else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED".equals(action))
            {
                String fileName = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILENAME");

                // Only the two cache files this activity selects and preloads trigger a cache
                // refresh and a redraw.
                if (fileName != null && (fileName.equals("audio_cache.dat")
                        || fileName.equals("Podcast_1607889232_79b23e38e0_cache.dat")))
                {
                    refreshCacheState();

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED".equals(action))
            {
            }
            else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR".equals(action))
            {
                String message = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
                // A non-empty error message from the cache service is shown as a toast.
                if (message != null && message.length() > 0)
                {
                    Toast.makeText(Podcast_1607889232_79b23e38e0.this, message, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private ServiceConnection cacheConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            // We've bound to an instance of our AudioCacheService.
            ServiceBinder binder = (ServiceBinder) service;
            audioCacheService = (AudioCacheService) binder.serviceReference.get();
            cacheBound = true;

            // On connection the service is pointed at the shared cache file and preloads this
            // activity's file. The service is marked active when the audio service plays this
            // playlist. The adapter gets the snapshot, and a refresh reconciles the states.
            if (audioCacheService != null)
            {
                audioCacheService.setCurrentFile("audio_cache.dat");
                audioCacheService.preload("Podcast_1607889232_79b23e38e0_cache.dat");
            }
            autoPlayEnabled();

            if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()))
            {
                audioService.setActive(true);
            }

            EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
            if (adapter != null)
            {
                adapter.setCacheSnapshot(audioCacheService);
            }

            refreshCacheState();
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // Only the flags and the adapter snapshot are reset; audioCacheService keeps its
            // reference until onStop clears it.
            cacheBound = false;
            cacheListener = null;
            autoPlayEnabled();

            EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
            if (adapter != null)
            {
                adapter.setCacheSnapshot(null);
            }
        }
    };

    @Override
    protected void onToolbarSwatchReady(int swatchColor, int swatchTextColor)
    {
        // -1 means no swatch colour, so the previous toolbar colour is kept.
        if (swatchColor != -1)
        {
            toolbarColor = swatchColor;
        }
    }
}
