/*
 * Shows a podcast's episodes in a RecyclerView and drives playback and downloads through two bound
 * services, AudioService and AudioCacheService. The playlist is either built at once from resource
 * arrays or, when Playlist.isExpandable says so, requested from
 * Podcast_1607888292_91cafdc493_PlaylistManager, which answers with local broadcasts that replace
 * the playlist field, hand it to the audio service and rebuild the list. onStart binds both
 * services and registers four broadcast receivers, and onStop undoes all of it, so service
 * references and receivers are live only between those calls. Buttons, option items and per-row
 * context menu groups turn into intents started against the services, while a background
 * CacheSyncTask reconciles each episode's cache state with files on storage and with the player.
 * Two managed dialogs show track details, and a chain of storage and write-settings grants comes
 * before an episode is handed to SetRingtoneService.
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
 * refreshList passes this activity three times to the EpisodeAdapter constructor, which is how row
 * clicks and context menu requests reach onItemClick and onCreateContextMenu with a playlist
 * position.
 */
public class Podcast_1607888292_91cafdc493 extends MivorioActivity
        implements View.OnClickListener, EpisodeAdapter.ItemClickListener,
        EpisodeAdapter.ContextMenuListener {

    // Show the download items in the context menu

    private static boolean cacheEnabled = true;

    /**
     * Static, so one helper is shared by every instance of this activity; isParentReachable asks
     * it about this activity with the fixed key "material".
     */
    private static MivorioActivity.ActivityHelper parentChecker = new MivorioActivity.ActivityHelper();

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The candidate parent class names come from the activity_000_classes string array
        // resource, not from code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Stays -1 until onCreate resolves it through AppHelper.getActivityIndex; the share actions
     * pass it to AppHelper.getActivityTitle when they have nothing better to share.
     */
    int activityIndex = -1;

    /**
     * Last text given to setStatusText; kept here as well as in the view so onSaveInstanceState
     * can store it under StatusText and onCreate can put it back.
     */
    private String statusText;

    /**
     * Playlist shown in the list. It is replaced by the service's own instance when
     * onServiceConnected finds the same playlist there, and by the manager's current playlist on
     * each PLAYLIST_LOADED or PLAYLIST_EXPANDED broadcast.
     */
    private Playlist playlist;

    private CacheSnapshot cacheSource;

    /**
     * audioCacheStarting turns true as soon as bindService is called in onStart, audioCacheBound
     * only once the connection arrives; onStop unbinds when either is set, so unbindService is
     * only called after a bind was made.
     */
    private boolean audioCacheBound;
    private boolean audioCacheStarting;

    /**
     * Obtained from the binder in cacheConnection and cleared in onStop after unbinding; every
     * reader must allow for null.
     */
    private AudioCacheService audioCacheService;

    /**
     * Each receiver is created and registered in onStart only while its field is null, and onStop
     * unregisters it and nulls the field, so a start-stop cycle registers each receiver once.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private AudioCacheServiceReceiver audioCacheReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Obtained in onCreate; all four receivers register with this local broadcast manager, so they
     * only see broadcasts sent through it inside this app's process.
     */
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Most recent task started by startCacheSync; onStop cancels it and clears the field.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * Inflated for dialog 2 in onCreateDialog; onPrepareDialog fills its children and
     * onSaveInstanceState reads its scroll view.
     */
    private View trackInfoView;
    /**
     * Vertical offset of the track info scroll view; saved as TrackInfoScrollY, reapplied when a
     * description is shown, and reset to 0 whenever new track info is displayed.
     */
    int trackInfoScrollY;
    /**
     * These strings are filled by setTrackInfo, survive recreation through the saved-state bundle
     * and are rendered by onPrepareDialog, where a null or empty value hides that whole section.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Item whose info a fetch is working on. It must be set before showDialog(3), because
     * onPrepareDialog reads it to start the fetch; it is cleared when the fetch ends, when an
     * asset cannot be opened or when the progress dialog is cancelled, and it is saved as
     * GettingTrackInfo across recreation.
     */
    AudioItem pendingAudioItem;
    /**
     * Running info fetch, kept so the progress dialog's cancel listener and onDestroy can cancel
     * it.
     */
    TrackInfoTask pendingInfoTask;

    // Last stream address whose track info lookup failed

    volatile String lastBadHtml;

    /**
     * Result of Playlist.isExpandable for this activity's resource arrays. True routes the
     * playlist through the manager's load, expand and save cycle; false builds it directly in
     * onCreate. It is saved as PlaylistIsExpandable and also gates onRestart and the save in
     * onStop.
     */
    private boolean playlistExpandable;

    // True if track 0 should be played once the playlist and service are ready

    private boolean autoPlayPending;

    private boolean retainingInstance;

    /**
     * Set in onCreate from the recycler view in audio_main and dereferenced without null checks by
     * several handlers, so the layout must contain that id.
     */
    protected RecyclerView recyclerView;

    /**
     * Used to scroll to the saved first row in restoreScrollPosition and to read the first fully
     * visible row in savePlaybackState.
     */
    protected LinearLayoutManager layoutManager;

    /**
     * ActionBar refresh item (null if not shown).
     */

    private MenuItem refreshMenuItem;

    /**
     * True if refresh spinner animation should start when action bar item ready.
     */

    private boolean refreshSpinning;

    /**
     * True if refresh icon should be shown.
     */

    private boolean refreshNeeded;

    /**
     * True while dialog 2 should be on screen: showTrackInfo sets it before showDialog(2), and the
     * dialog's OK button and cancel listener clear it. It is saved as ShowingTrackInfo, and in
     * onCreate it lowers the playlist load age limit to 0.
     */
    boolean trackInfoShowing;

    /**
     * Looked up lazily by setStatusText; onStop and playTrack null it so the next call finds the
     * view again in the current hierarchy.
     */
    private TextView titleView;

    private SeekBar progressBar;
    /**
     * Looked up lazily by setCurrentTimeText and toggled between visible and invisible by the
     * blinker.
     */
    private TextView currentTimeView;

    /**
     * Visibility the blinker applies on its next run; it flips after every run.
     */
    private boolean blinkVisible = false;

    /**
     * Last toolbar swatch colour that was not pure white; stays 0 until onToolbarSwatchReady
     * delivers one.
     */
    private int toolbarColor;

    /**
     * If not -1, a permission request is pending and playlist item
     * with index pendingTrackIndex should be set as ringtone, notification or alarm sound.
     */

    private int pendingRequestCode = -1;

    /**
     * Index of playlist item to apply ringtone for when permission result returned.
     */

    private int pendingTrackIndex = -1;

    /**
     * Codes 1 to 3 serve both as runtime permission request codes and as ringtone type selectors
     * in setRingtoneWithPermission and onRequestPermissionsResult; 50 is the
     * startActivityForResult code for the system write-settings screen, checked in
     * onActivityResult.
     */
    private static final int PERMISSION_REQUEST_WRITE_STORAGE_RINGTONE = 1;
    private static final int PERMISSION_REQUEST_WRITE_STORAGE_NOTIFICATION = 2;
    private static final int PERMISSION_REQUEST_WRITE_STORAGE_ALARM = 3;
    private static final int REQUEST_WRITE_SETTINGS_PERMISSION = 50;

    /**
     * Reloaded from PodcastPreferences.getPlayerType on every onStart.
     */
    private PlayerType repeatMode = PlayerType.STREAM;

    /**
     * Toast used to avoid stacking
     */

    private Toast toast = null;

    private int savedSeekPosition = -536870913;
    private int savedSeekPositionAlt = -536870913;

    /**
     * Same pairing as the cache flags: serviceStarting marks a bindService call in flight,
     * serviceBound a live connection. onStop unbinds when either is set, and playTrack sets
     * serviceStarting whenever it binds.
     */
    private boolean serviceBound = false;
    private boolean serviceStarting = false;

    private boolean ringtonePermissionPending = false;
    private boolean notificationPermissionPending = false;
    private boolean alarmPermissionPending = false;

    /**
     * True to show Share context menu item.
     */

    private boolean shareEnabled = true;

    /**
     * True to show Share options menu item.
     */

    private boolean shareVisible = true;

    /**
     * Created without a looper argument, so it is tied to the looper of the thread constructing
     * the activity, the main thread; runnables posted through it from background callbacks run on
     * the UI thread.
     */
    private final Handler handler = new Handler();

    private int displayRotation = -1;

    /**
     * Track to auto play once the playlist and service are ready, or -1.
     */

    private int autoPlayTrack = -1;

    /**
     * Lowercases the type label and appends "_event", giving "podcast_event".
     */
    private static String eventName() {
        return "Podcast".toLowerCase() + "_event";
    }

    // Fixed flags; each always returns the same value.

    private static boolean isProgressBarShown() {
        return false;
    }

    private static boolean isNowPlayingTextShown() {
        return false;
    }

    private static boolean isAutoPlayOnLoad() {
        return false;
    }

    private static boolean isCacheStatusShown() {
        return true;
    }

    /**
     * Repeat mode used by currentRepeatMode when there is no playlist or the playlist has no mode
     * of its own.
     */
    private static Playlist.RepeatMode getRepeatMode() {
        return Playlist.RepeatMode.OFF;
    }

    /**
     * Formatting of positions for the elapsed time view is left entirely to TimeFormatter.
     */
    private static String formatTime(int position) {
        return TimeFormatter.format(position);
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
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected void setContentView() {
        // audio_main must contain the recycler id, because onCreate uses that view without a null
        // check.
        setContentView(R.layout.audio_main);
    }

    @Override
    protected void onToolbarSwatchReady(int color, int textColor) {
        // A pure white swatch is ignored, leaving toolbarColor at its previous value.
        if (color != 0xffffffff) {
            toolbarColor = color;
        }
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Podcast";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Podcast_1607888292_91cafdc493_activity_title);
    }

    /**
     * Stores the text first, so it is kept for saved state even when no track_title view exists,
     * then writes it to the view when one is found.
     */
    private void setStatusText(String s) {

        statusText = s;

        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }

        if (titleView != null) {
            titleView.setText(s);
        }
    }

    /**
     * Same lazy lookup as setStatusText, for the time_current view; without that view the text is
     * simply dropped.
     */
    private void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    // -----------------------------------------------------------------------
    // Audio Service.
    // -----------------------------------------------------------------------

    private AudioService audioService;

    /**
     * Connection used by onStart and playTrack to bind AudioService. On connect it casts the
     * binder to ServiceBinder (any other binder type throws ClassCastException), reconciles the
     * activity's playlist with what the service already holds, starts a cache sync and consumes
     * any pending auto-play request.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className,
                                             IBinder service) {

            // We've bound to AudioService, cast the IBinder and get the service instance.

            audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
            serviceBound = true;
            isProgressBarShown();

            // With no playlist yet, for instance while the manager is still loading, nothing is
            // handed over here; the PLAYLIST_LOADED or PLAYLIST_EXPANDED handler passes it to the
            // service later.
            if (playlist != null
                    && audioService != null) {

                Playlist p = audioService.getPlaylist();

                // A non-empty service playlist is taken over only when it is the same playlist; a
                // different one is left playing untouched. A null or empty service playlist is
                // replaced by this activity's playlist.
                if (p != null
                        && p.size() != 0) {

                    // The service already has a playlist; take it over if it is ours.

                    if (playlist.isSamePlaylist(p)) {
                        // Adopting the service's instance means the current index and playback
                        // state drawn in the list are the ones the service is actually using.
                        playlist = p;

                        // playerType 2 is written every time this activity gives the service a
                        // playlist, matching the PLAYER_TYPE extra on its intents.
                        audioService.playerType = 2;
                        audioService.setActive(isCacheStatusShown());
                        isCacheStatusShown();

                        // The adapter exists only after refreshList has run, so the null check
                        // covers a connection that arrives before the list is built.
                        EpisodeAdapter a = (EpisodeAdapter) recyclerView.getAdapter();
                        if (a != null) {
                            a.setPlaylist(p);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setActive(isCacheStatusShown());
                }

                isCacheStatusShown();
                // The sync starts after the playlist is settled, so it compares cache states
                // against the service's current item of the right playlist.
                startCacheSync();

                // autoPlayTrack, taken from the AutoPlayTrack intent extra, wins over
                // autoPlayPending. Both are cleared so a later reconnect doesn't play again. As in
                // the list refresh, it plays only when the service is stopped, or paused on
                // another playlist.
                if (autoPlayTrack >= 0) {

                    // Play specified track

                    if ((audioService.isStopped())
                            || (audioService.isPaused()
                            && !playlist.isSamePlaylist(audioService.getPlaylist()))) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }

            // Recomputes the options menu so goto_current_track can become visible now that
            // audioService is set.
            supportInvalidateOptionsMenu();
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // Only the flag is cleared; the audioService reference is kept until onDestroy sets it
            // to null.
            serviceBound = false;
        }
    };

    // -----------------------------------------------------------------------
    // Audio Cache Service.
    // -----------------------------------------------------------------------

    private ServiceConnection cacheConnection = new ServiceConnection() {
        // On connect the cache service is pointed at this activity's files, the audio service is
        // marked active if it plays this playlist, the adapter gets the cache for its rows, and a
        // sync starts.
        @Override
        public final void onServiceConnected(ComponentName className,
                                             IBinder service) {

            // We've bound to AudioCacheService, cast the IBinder and store
            // a reference to the cacheService instance.

            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
            audioCacheBound = true;

            // Points the service at the shared audio_cache.dat file and preloads this activity's
            // own cache file; the LOADED broadcast handler resyncs only when one of these two
            // names is reported. onStart repeats the same two calls while the connection is still
            // held.
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.preload("Podcast_1607888292_91cafdc493_cache.dat");
            isCacheStatusShown();

            // setActive(true) is called only when the audio service is playing this activity's
            // playlist, so playback started from another screen is not touched.
            if (audioService != null
                    && playlist != null
                    && playlist.isSamePlaylist(audioService.getPlaylist())) {
                audioService.setActive(true);
            }

            // Give EpisodeAdapter a reference to audioCacheService so it
            // can show download status of each episode.

            EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCacheSnapshot(audioCacheService);
            }

            // A second sync starts here because a sync started by the player connection before
            // this one arrived found no cache service, and doInBackground does nothing in that
            // case.
            startCacheSync();
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // The adapter drops its cache reference so rows stop reading download status from the
            // lost service; audioCacheService itself is cleared only in onStop.
            audioCacheBound = false;
            cacheSource = null;
            isCacheStatusShown();

            EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCacheSnapshot(null);
            }
        }
    };

    // Toggles the visibility of the elapsed time view each time it runs.

    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            // Nothing happens until the time view has been looked up. blinkVisible names the state
            // to apply now, so starting from false the first run hides the view, the second shows
            // it, and so on.
            if (currentTimeView != null) {
                if (blinkVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }

                blinkVisible = !blinkVisible;
            }
        }
    });

    // ---------------------------------------------------------------
    // Updates the progress bar and elapsed time while playing.
    // ---------------------------------------------------------------

    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            // Runs only with a bound service and a progress bar. A position of -1 is still passed
            // to the bar, while the time text then reads 0:00.
            if (audioService != null) {
                if (progressBar != null) {
                    int pos = audioService.getPosition();

                    if (pos != -1) {
                        progressBar.setProgress(pos);
                        setCurrentTimeText(formatTime(pos));
                    } else {
                        progressBar.setProgress(pos);
                        setCurrentTimeText("0:00");
                    }

                    // If we are still playing schedule the next update

                    if (audioService.isPlaying()) {
                        // The update reschedules itself every 1000 ms on the bar's message queue
                        // while the service reports playing; once playback stops the chain ends,
                        // and a new post is needed to start it again.
                        progressBar.postDelayed(progressUpdater, 1000L);
                    }
                    return;
                }
                isProgressBarShown();
            }
        }
    };

    /**
     * PendingIntent.getService with flags 0 returns an existing PendingIntent when one matches the
     * same request code and an equal intent, and extras are not part of that comparison, so
     * callers pass a fresh code from RequestCodes.next() to keep each track's extras.
     */
    static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int trackIndex,
                                                 String title, int requestCode) {
        return PendingIntent.getService(context, requestCode,
                createPlayIntent(context, playlist, trackIndex, title), 0);
    }

    /**
     * Builds the PLAY command for AudioService with the track index, player type 2, the playlist
     * id when a playlist is given and the manager's action prefix. It also nests a second
     * PendingIntent, under its own new request code, that sends the manager's load intent for the
     * saved playlist JSON file.
     */
    private static Intent createPlayIntent(Context context, Playlist playlist, int trackIndex, String title) {
        Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, context,
                AudioService.class);
        intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
        intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
        if (playlist != null) {
            intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_ID", playlist.id);
        }
        intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_MANAGER_PREFIX",
                Podcast_1607888292_91cafdc493_PlaylistManager.getActionPrefix());
        // A null or empty title is left out of the intent rather than sent blank.
        if (title != null && !title.isEmpty()) {
            intent.putExtra("com.mivorio.dev22397.app142262.extra.TITLE", title);
        }
        Intent loadIntent = Podcast_1607888292_91cafdc493_PlaylistManager.createLoadIntent(context,
                "Podcast_1607888292_91cafdc493_playlist.json");
        intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_LOAD_INTENT",
                PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0));
        return intent;
    }

    // -----------------------------------------------------------------------
    // Broadcast Receiver Classes
    // -----------------------------------------------------------------------

    public class AudioServiceReceiver extends BroadcastReceiver {

        /**
         * Registered in onStart for state, now-playing text, position, track and error broadcasts
         * from AudioService; everything is ignored unless the service is playing this activity's
         * playlist.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Only process updates while the service plays this playlist

            if (!isPlayingThisPlaylist()) {
                return;
            }

            if ("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev22397.app142262.extra.STATE");
                intent.getIntExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 0);

                // The whole list is redrawn rather than one row, since the broadcast does not
                // identify a row.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } else if ("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED".equals(action)) {
                if (progressBar != null) {
                    // The seek position extra defaults to 0 when absent, which resets the bar and
                    // shows the formatted zero position.
                    int seekPosition = intent
                            .getIntExtra("com.mivorio.dev22397.app142262.extra.SEEK_POSITION", 0);

                    progressBar.setProgress(seekPosition);
                    setCurrentTimeText(formatTime(seekPosition));
                    return;
                }
                isProgressBarShown();
            } else if ("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                isNowPlayingTextShown();
            } else if ("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do
            } else if ("com.mivorio.dev22397.app142262.broadcast.ERROR".equals(action)) {
                // Service errors replace the status line in the track_title view; a missing
                // message leaves it as it was.
                String e = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
                if (e != null) {
                    setStatusText(e);
                }
            }
        }
    }

    /**
     * Updates UI when AudioCacheService broadcasts an Intent.
     */

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        /**
         * Unlike the audio receiver, this one does not filter by playlist: every status change
         * redraws the list, since the adapter shows download status from the cache service.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            isCacheStatusShown();

            String action = intent.getAction();

            if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {

                // Download status has changed - force a screen update

                RecyclerView.Adapter a = recyclerView.getAdapter();
                if (a != null) {
                    a.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED".equals(action)
                    || "com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {

                String uriString = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (uriString != null
                        && uriString.length() > 0
                        && playlist != null) {
                    playlist.indexOfUri(uriString);
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED".equals(action)) {
                String deletedFile = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");

                // The deletion toast appears only when the deleted address belongs to this
                // playlist; deletions of other screens' files pass silently.
                if (deletedFile != null
                        && deletedFile.length() > 0
                        && playlist != null
                        && playlist.indexOfUri(deletedFile) != -1) {

                    Toast.makeText(Podcast_1607888292_91cafdc493.this,
                            R.string.downloaded_file_deleted,
                            Toast.LENGTH_LONG)
                            .show();
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED".equals(action)) {
                String cacheFileName = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILENAME");

                // Only do sync if cache file used in current activity was loaded.

                if (cacheFileName != null
                        && (cacheFileName.equals("audio_cache.dat")
                        || cacheFileName.equals("Podcast_1607888292_91cafdc493_cache.dat"))) {

                    // Reloading one of this activity's cache files can change pinned and
                    // downloaded states, so a resync runs before the list is redrawn.
                    startCacheSync();

                    RecyclerView.Adapter a = recyclerView.getAdapter();
                    if (a != null) {
                        a.notifyDataSetChanged();
                    }
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED".equals(action)) {
                // Nothing to do
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR".equals(action)) {
                String e = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
                // Blank cache errors are dropped rather than shown as an empty toast.
                if (e != null
                        && e.length() > 0) {
                    Toast.makeText(Podcast_1607888292_91cafdc493.this, e, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Receives broadcasts from SetRingtoneService.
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
     * Handles broadcasts from the playlist manager.
     */

    public class PlaylistManagerReceiver extends BroadcastReceiver {

        /**
         * Handles the manager's replies to LOAD, EXPAND and SAVE requests: LOADED and EXPANDED
         * adopt the manager's current playlist, NOT_LOADED falls back to expanding from resources,
         * and ERROR can stop the refresh spinner.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev22397.app142262.Podcast_1607888292_91cafdc493.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {

                // Decided before the playlist field is replaced, because the comparison must use
                // the playlist the activity held so far: true when the service has no playlist or
                // holds the same one.
                boolean playOnceLoaded = false;
                if (audioService != null) {
                    if (audioService.getPlaylist() == null
                            || audioService.getPlaylist().isSamePlaylist(playlist)) {
                        playOnceLoaded = true;
                    }
                }

                // Shuffle and repeat are read from the old playlist before it is replaced, so the
                // user's modes carry over onto the freshly loaded one.
                Playlist.RepeatMode repeatMode = currentRepeatMode();
                Playlist.ShuffleMode shuffleMode = currentShuffleMode();

                // The manager exposes its result through a static getter; a null result leaves the
                // activity's playlist and list unchanged.
                Playlist loaded = Podcast_1607888292_91cafdc493_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    playlist = loaded;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // The service gets the new playlist before refreshList runs, because
                    // refreshList's auto-play check compares this playlist with the service's.
                    syncServicePlaylist(playlist);

                    refreshList();

                    // After a load, the playlist with the modes applied above is handed back to
                    // the manager in a SAVE request.
                    savePlaylist();

                    if (playOnceLoaded) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }

                    isAutoPlayOnLoad();
                    isProgressBarShown();
                    isCacheStatusShown();
                    supportInvalidateOptionsMenu();
                }

            } else if ("com.mivorio.dev22397.app142262.Podcast_1607888292_91cafdc493.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // The saved playlist could not be loaded, so expand it again
                expandPlaylist();
            } else if ("com.mivorio.dev22397.app142262.Podcast_1607888292_91cafdc493.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {

                // Same steps as for a load, minus the save: expandPlaylist already asked the
                // manager to save after expanding.
                boolean playOnceLoaded = false;
                if (audioService != null) {
                    if (audioService.getPlaylist() == null
                            || audioService.getPlaylist().isSamePlaylist(playlist)) {
                        playOnceLoaded = true;
                    }
                }

                Playlist.RepeatMode repeatMode = currentRepeatMode();
                Playlist.ShuffleMode shuffleMode = currentShuffleMode();

                Playlist loaded = Podcast_1607888292_91cafdc493_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    playlist = loaded;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);

                    refreshList();

                    if (playOnceLoaded) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }

                    isCacheStatusShown();
                    supportInvalidateOptionsMenu();
                }

                // The spinner stops after every expand reply, including one that yields no
                // playlist.
                stopRefreshSpinner();

            } else if ("com.mivorio.dev22397.app142262.Podcast_1607888292_91cafdc493.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {
                // Nothing to do
            } else if ("com.mivorio.dev22397.app142262.Podcast_1607888292_91cafdc493.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                String statusCode = intent.getStringExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.STATUS");
                if (statusCode != null) {
                    // Enum.valueOf throws IllegalArgumentException for a name it does not know, so
                    // the manager must send PlaylistStatus names exactly.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusCode);
                    switch (status) {
                        // Only an expansion error stops the spinner; other error statuses leave
                        // the menu as it is.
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

    // Hands the freshly loaded playlist to the audio service, carrying over
    // the track and state the service is currently playing.

    private void syncServicePlaylist(Playlist loaded) {
        // Does nothing without a bound service or a loaded playlist. When the service holds no
        // playlist, the loaded one is handed over as is. When it holds another instance of the
        // same playlist, the loaded copy first takes over the service's current track and playback
        // state; an unrelated playlist in the service is left untouched.
        if (audioService != null && loaded != null) {
            Playlist current = audioService.getPlaylist();
            if (current != null) {
                Playlist.prepare();
                // When the service's playlist equals the activity's playlist field, which callers
                // have just set to the loaded one, no index search is needed and only the state is
                // copied below.
                if (!current.equals(playlist)) {
                    if (!current.isSamePlaylist(loaded)) {
                        return;
                    }
                    // The service's current index is trusted only if the item there is the one
                    // actually playing. Otherwise the playing item is searched in the loaded
                    // playlist, first as an object and then by address; for example, a playing
                    // episode found at position 4 makes 4 the loaded list's current index, while
                    // an index that isValidIndex rejects is not applied.
                    int index = current.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(current.getItem(index), audioService.getCurrentItem())) {
                        AudioItem playing = audioService.getCurrentItem();
                        if (playing != null) {
                            index = loaded.indexOf(playing);
                            if (index == -1) {
                                index = loaded.indexOfUri(playing.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (loaded.isValidIndex(index)) {
                        loaded.setCurrentIndex(index);
                    }
                }
                // The service's playback state is copied so the list shows the state the player is
                // actually in.
                loaded.state = audioService.getState();
            }
            audioService.setPlaylist(loaded);
            audioService.playerType = 2;
        }
    }

    // -----------------------------------------------------------------------
    // View.OnClickListener code.
    // -----------------------------------------------------------------------

    @Override
    public void onClick(View v) {
        // Dispatches the transport and mode buttons by view id; a null view is ignored.
        if (v == null) {
            return;
        }

        final int id = v.getId();

        if (id == R.id.play) {

            // Play needs a bound service. It hands over this playlist, then starts the service's
            // own play action with the playlist's current index, or 0 when there is no playlist.
            if (audioService == null) {
                return;
            }

            audioService.setPlaylist(playlist);
            audioService.playerType = 2;

            Intent intent = new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());

            int trackIndex = 0;
            if (playlist != null) {
                trackIndex = playlist.getCurrentIndex();
            }
            intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
            intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);

            startService(intent);

            eventName();
            getActivityTitleForAnalytics();
        } else if (id == R.id.pause) {
            if (audioService == null) return;

            // Pause and stop are sent through startService with the action strings the bound
            // service reports.
            startService(new Intent(audioService.getPauseAction(), null,
                    this, audioService.getClass()));
        } else if (id == R.id.stop) {

            if (audioService == null) return;

            startService(
                    new Intent(audioService.getStopAction(), null,
                            this,
                            audioService.getClass()));
        } else if (id == R.id.prev) {

            // When the service plays this playlist it moves to the previous track itself;
            // otherwise only the local current index moves and the list is redrawn, without
            // starting playback.
            if (isPlayingThisPlaylist()) {

                startService(
                        new Intent(audioService.getPreviousAction(), null,
                                this,
                                audioService.getClass()));

            } else {
                if (playlist != null) {

                    playlist.previous();

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG)
                            .show();
                }
            }
        } else if (id == R.id.next) {
            if (isPlayingThisPlaylist()) {

                startService(
                        new Intent(audioService.getNextAction(), null,
                                this,
                                audioService.getClass()));

            } else {
                if (playlist != null) {
                    // Next on a playlist the service is not playing advances with
                    // AdvanceMode.MANUAL and, like previous, only moves the local current index.
                    playlist.advance(Playlist.AdvanceMode.MANUAL);

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG)
                            .show();
                }
            }
        } else if (id == R.id.indicator_shuffle) {
            // Any mode other than SEQUENTIAL, including null, switches to SEQUENTIAL, and
            // SEQUENTIAL becomes SHUFFLE; the toast reports the new state.
            if (currentShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                Playlist.ShuffleMode newMode = Playlist.ShuffleMode.SHUFFLE;
                setShuffleMode(newMode, getString(R.string.audio_shuffle_is_on));
            } else {
                Playlist.ShuffleMode newMode = Playlist.ShuffleMode.SEQUENTIAL;
                setShuffleMode(newMode, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {

            // Cycle through the repeat modes

            Playlist.RepeatMode mode = currentRepeatMode();

            // The cycle runs OFF, ONE_TRACK, ALL_TRACKS and back to OFF; each step also updates
            // the service, the playlist and the stored preference through setRepeatMode.
            switch (mode) {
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

    // -----------------------------------------------------------------------
    // OptionsMenu methods
    // -----------------------------------------------------------------------

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The share item is pinned to the action bar with the share icon when shareVisible is set,
        // and removed from the menu otherwise.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        if (shareVisible) {
            MenuItem shareItem =
                    menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(
                        MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (shareItem != null) {
                    shareItem.setShowAsAction(
                            MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem
                            .setIcon(
                                    R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // The refresh item is kept only when refreshNeeded is set. A spinner requested before this
        // menu existed, recorded in refreshSpinning, is started now that the item can be reached.
        if (refreshNeeded) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshSpinning) {
                startRefreshSpinner();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        // Finishes through the base class overload that also takes the inflater and a flag.
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // goto_current_track is visible only while the service plays this same playlist and that
        // playlist has a current index; the supportInvalidateOptionsMenu calls after connecting
        // and loading refresh this.
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            boolean enabled = false;

            if (playlist != null
                    && audioService != null) {

                boolean equal = playlist.isSamePlaylist(audioService.getPlaylist());
                int index = playlist.getCurrentIndex();
                if (equal
                        && index != -1) {
                    enabled = true;
                }
            }

            item.setVisible(enabled);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Records whether this method consumed the item; anything left unhandled goes to the base
        // class.
        boolean handled = false;

        int itemId = item.getItemId();
        Intent intent;
        String text;
        if (itemId == R.id.goto_current_track) {

            int index;

            // The index is assigned inside the condition, and short-circuit evaluation guarantees
            // it is set whenever the true branch runs.
            if (playlist != null
                    && audioService != null
                    && playlist.isSamePlaylist(audioService.getPlaylist())
                    && (index = playlist.getCurrentIndex())
                    != -1) {
                intent = new Intent(this, Podcast_1607888292_91cafdc493_Episode.class);
                // FLAG_ACTIVITY_CLEAR_TOP brings back an episode screen already in the task and
                // clears the activities above it instead of stacking another copy; the playlist is
                // set as the manager's current playlist before the launch.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("TRACK_INDEX", index);

                Podcast_1607888292_91cafdc493_PlaylistManager.setCurrentPlaylist(playlist);

                startActivity(intent);

                handled = true;

            } else {
                Toast.makeText(this,
                        R.string.no_current_track,
                        Toast.LENGTH_LONG)
                        .show();

                // The item counts as handled even when only the toast is shown, so the base class
                // never sees it.
                handled = true;
            }

        } else if (itemId == R.id.shuffle_mode_on) {
            // Shuffle and repeat menu items act only when a playlist exists; without one they fall
            // through to the base class. A null message means no toast.
            Playlist.ShuffleMode newMode = Playlist.ShuffleMode.SHUFFLE;
            if (playlist != null) {
                setShuffleMode(newMode, null);
                handled = true;
            }
        } else if (itemId == R.id.shuffle_mode_off) {
            Playlist.ShuffleMode newMode = Playlist.ShuffleMode.SEQUENTIAL;
            if (playlist != null) {
                setShuffleMode(newMode, null);
                handled = true;
            }
        } else if (itemId == R.id.repeat_mode_off) {

            if (playlist != null) {
                Playlist.RepeatMode newRepeat = Playlist.RepeatMode.OFF;
                setRepeatMode(newRepeat, null);
                handled = true;
            }

        } else if (itemId == R.id.refresh) {

            // The scroll row and playback state are saved before the playlist is re-expanded, so
            // refreshList can scroll back to the same row when the PLAYLIST_EXPANDED reply
            // arrives.
            savePlaybackState();

            expandPlaylist();
            eventName();
            getActivityTitleForAnalytics();

            handled = true;

        } else if (itemId == R.id.repeat_mode_all) {

            if (playlist != null) {
                Playlist.RepeatMode newRepeat = Playlist.RepeatMode.ALL_TRACKS;
                setRepeatMode(newRepeat, null);
                handled = true;
            }

        } else if (itemId == R.id.repeat_mode_single) {

            if (playlist != null) {
                Playlist.RepeatMode newRepeat = Playlist.RepeatMode.ONE_TRACK;
                setRepeatMode(newRepeat, null);
                handled = true;
            }

        } else if (itemId == R.id.stop) {

            // Stop is reported as handled even without a bound service.
            if (audioService != null) {
                Intent stopIntent = new Intent(audioService.getStopAction(),
                        null, this, audioService.getClass());
                startService(stopIntent);
            }

            handled = true;

        } else if (itemId == R.id.preferences) {
            intent = new Intent(this, PodcastPreferences.class);
            startActivity(intent);
            handled = true;

        } else if (itemId == R.id.share) {

            // Share text is built from the playing track when there is one: the listening_to
            // string around the now-playing text, then a space and the item's address. With no
            // track, the playlist's current item is described instead, and an empty result falls
            // back to the activity title.
            text = "";
            if (audioService != null
                    && audioService.hasTrack()) {

                // Share the now playing text and the track address

                String title = audioService.getNowPlayingText();
                // The no_track placeholder is not shared as if it were a title.
                if (title != null
                        && title.length()
                        > 0
                        && !title.equals(
                        getString(R.string.no_track))) {
                    text = getString(R.string.listening_to, title);
                }

                AudioItem current = audioService.getCurrentItem();
                if (current != null) {
                    if (text.length()
                            > 0) {
                        text += " ";
                    }
                    text += current.uri;
                }

            } else if (playlist != null
                    && playlist.getCurrentIndex() != -1) {
                text = describeItem(playlist.getCurrentItem());
            }
            if (text.length() == 0) {
                text = getString(R.string.listening_to,
                        AppHelper.getActivityTitle(this, activityIndex));
            }

            intent = new Intent(
                    Intent.ACTION_SEND);
            // A plain-text ACTION_SEND leaves the choice of target app to the system.
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(intent);

            handled = true;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    // -----------------------------------------------------------------------

    private boolean canWriteSettings() {
        // Below API level 23 there is no runtime check, so this returns true; from 23 on the
        // answer comes from Settings.System.canWrite.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || Settings.System.canWrite(this);
    }

    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode,
                                 Intent data) {

        // Return from the system write-settings screen. The grant is read back through
        // canWriteSettings rather than from the result code; if granted, the pending ringtone
        // request continues to the storage permission step, otherwise the pending request is
        // dropped.
        if (requestCode == REQUEST_WRITE_SETTINGS_PERMISSION) {
            if (canWriteSettings()) {
                if (pendingRequestCode != -1
                        && pendingTrackIndex != -1) {

                    setRingtoneWithPermission(pendingRequestCode, pendingTrackIndex);
                }
            } else {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // -----------------------------------------------------------------------
    // Lifecycle methods.
    // -----------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set before onStart registers the receivers with it.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Podcast_1607888292_91cafdc493_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        // setHasFixedSize promises that adapter changes do not resize the RecyclerView itself,
        // letting it skip requesting its own relayout on such changes.
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // -1 marks activityIndex as not resolved yet.
        if (activityIndex == -1) {
            activityIndex = AppHelper.getActivityIndex(this);
        }

        // True if track info was being shown or fetched before the restart

        boolean restoringTrackInfo;

        // Restores the values written by onSaveInstanceState; the keys here must match the ones
        // used there.
        if (savedInstanceState != null) {

            restoringTrackInfo = savedInstanceState.getBoolean(
                    "ShowingTrackInfo");
            trackInfoShowing = restoringTrackInfo;
            // The key LastBad7Html is spelled identically in onSaveInstanceState.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            pendingAudioItem =
                    (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A saved pending item means a fetch was cut off by recreation, which also counts as
            // restoring track info.
            if (pendingAudioItem != null) {
                restoringTrackInfo = true;
            }

            trackInfoTitle = savedInstanceState.getString(
                    "TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString(
                    "TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString(
                    "TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString(
                    "TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString(
                    "TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString(
                    "TrackInfoDescription");

            trackInfoScrollY = savedInstanceState.getInt(
                    "TrackInfoScrollY", 0);

            // The status text is written back to the view only when one was saved.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setStatusText(statusText);
            }

            // Refresh flags are restored so onCreateOptionsMenu shows the refresh item and resumes
            // the spinner as before.
            refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }

        Intent intent = getIntent();
        if (intent != null) {
            // AutoPlayTrack defaults to -1, meaning no track to play automatically.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        autoPlayPending = false;

        // If the manager is already loading or expanding, its reply broadcast will supply the
        // playlist and only the flags are worked out; otherwise this instance decides how to
        // obtain a playlist.
        if (!Podcast_1607888292_91cafdc493_PlaylistManager.isLoadingOrExpanding(this)) {

            playlistExpandable = Playlist.isExpandable(
                    this,
                    R.array.Podcast_1607888292_91cafdc493_track_types,
                    R.array.Podcast_1607888292_91cafdc493_track_files);

            if (playlistExpandable) {

                refreshNeeded = true;

                // The flag only selects the age limit passed below, 86,400,000 ms (24 * 60 * 60 *
                // 1000) or 0; a load is requested in both cases.
                boolean doAsync = true;
                if (trackInfoShowing
                        || restoringTrackInfo) {
                    doAsync = false;
                }

                // Accept a saved playlist up to a day old unless track info is being restored.

                loadPlaylist(doAsync
                        ? (24 * 60 * 60 * 1000)
                        : 0);

            } else {

                // Non-expandable playlists are built here from the four resource arrays, with the
                // same id, source, repeat mode and item class that expandPlaylist uses, and shown
                // at once without going through the manager.
                Playlist.PlaylistBuilder pb = new Playlist.PlaylistBuilder(this);
                pb.id = "Podcast_1607888292_91cafdc493/podcast_playlist_26";

                Playlist.PlaylistBuilder builder = pb.withResources(this,
                        R.array.Podcast_1607888292_91cafdc493_track_files,
                        R.array.Podcast_1607888292_91cafdc493_track_titles,
                        R.array.Podcast_1607888292_91cafdc493_track_descriptions,
                        R.array.Podcast_1607888292_91cafdc493_track_types);

                builder.source = Playlist.PlaylistSource.MANUAL;
                // On a fresh instance both playlist and audioService are still null here, so this
                // resolves to SEQUENTIAL.
                builder.shuffleMode = currentShuffleMode();
                builder.repeatMode = Playlist.RepeatMode.OFF;
                builder.itemClassName = "com.mivorio.dev22397.app142262.Podcast_1607888292_91cafdc493_Episode";

                playlist = builder.build();

                refreshList();
            }
        } else {

            // With saved state the flags came from the bundle; otherwise they are recomputed while
            // the manager works.
            if (savedInstanceState == null) {
                refreshNeeded = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Podcast_1607888292_91cafdc493_track_types,
                        R.array.Podcast_1607888292_91cafdc493_track_files);
            }

            // refreshMenuItem is still null in a fresh instance, so this only sets refreshSpinning
            // for onCreateOptionsMenu to act on.
            if (Podcast_1607888292_91cafdc493_PlaylistManager.isExpanding(this)) {
                startRefreshSpinner();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        findViewById(R.id.contentAdLayout);
        AdManager.loadAd();

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        if (display != null) {
            // Rotation of the default display at creation time.
            displayRotation = display.getRotation();
        }
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        findViewById(R.id.contentAdLayout);
        AdManager.loadAd();
    }

    /**
     * Asks the manager to load the saved playlist JSON file, passing the maximum age it should
     * accept. The reply is a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and the latter
     * makes the receiver expand the playlist from resources instead.
     */
    private void loadPlaylist(long maxAgeMillis) {

        Intent intent = new Intent("com.mivorio.dev22397.app142262.Podcast_1607888292_91cafdc493.PlaylistManager.action.LOAD",
                null,
                this,
                Podcast_1607888292_91cafdc493_PlaylistManager.class);

        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME",
                "Podcast_1607888292_91cafdc493_playlist.json");
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);

        startService(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable playlists are refreshed on restart: a manager status of EXPANDED
        // triggers a fresh expansion, SAVED reloads the file with a one-day limit, and any other
        // status leaves the playlist as it is.
        if (playlistExpandable) {

            AdManager.onActivityRestart();

            PlaylistStatus playlistStatus =
                    Podcast_1607888292_91cafdc493_PlaylistManager.getStatus(this);

            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        repeatMode = PodcastPreferences.getPlayerType(this);

        // Guarded by both flags so a bind already in flight is not repeated before its connection
        // arrives.
        if (!serviceBound
                && !serviceStarting) {

            serviceStarting = true;

            Intent intent =
                    new Intent(
                            "com.mivorio.dev22397.app142262.audio.action.START",
                            null,
                            this, AudioService.class);

            intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);

            // AudioService is only bound here, with BIND_AUTO_CREATE creating it if needed;
            // playback commands reach it later through startService.
            bindService(
                    intent,
                    playerConnection,
                    Context.BIND_AUTO_CREATE);
        }

        if (!audioCacheBound && !audioCacheStarting) {

            audioCacheStarting = true;

            Intent startIntent = new Intent(
                    "com.mivorio.dev22397.app142262.AudioCache.action.START",
                    null,
                    getApplicationContext(),
                    AudioCacheService.class);

            // The cache service is both started and bound: being started keeps it running after
            // onStop unbinds, and BIND_IMPORTANT marks it as important to this client.
            startService(startIntent);

            bindService(
                    startIntent,
                    cacheConnection,
                    Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (audioCacheBound && audioCacheService != null) {
            // When the connection is still held, the cache service is pointed at this activity's
            // files again, as cacheConnection does on connect.
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.preload("Podcast_1607888292_91cafdc493_cache.dat");
        }

        if (audioCacheReceiver == null) {
            IntentFilter filter =
                    new IntentFilter("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new AudioCacheServiceReceiver();

            if (audioCacheReceiver != null) {
                localBroadcastManager.registerReceiver(audioCacheReceiver, filter);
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
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter =
                    new IntentFilter("com.mivorio.dev22397.app142262.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev22397.app142262.SetRingtoneService.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new SetRingtoneReceiver();

            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }

        // Manager actions carry this activity's class name in their strings, unlike the audio and
        // cache actions, which are shared.
        if (playlistManagerReceiver == null) {
            IntentFilter filter =
                    new IntentFilter("com.mivorio.dev22397.app142262.Podcast_1607888292_91cafdc493.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev22397.app142262.Podcast_1607888292_91cafdc493.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev22397.app142262.Podcast_1607888292_91cafdc493.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev22397.app142262.Podcast_1607888292_91cafdc493.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev22397.app142262.Podcast_1607888292_91cafdc493.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();

            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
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

        // Saves the first fully visible row and playback state every time the screen leaves the
        // foreground, for restoreScrollPosition to use later.
        savePlaybackState();

        retainingInstance = false;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Save the playlist back to disk if it was expanded from resources.

        if (playlistExpandable
                && !Podcast_1607888292_91cafdc493_PlaylistManager.isSavingOrExpanding(this)) {
            // Skipped while the manager is already saving or expanding; the expand path saves on
            // its own through SAVE_AFTER_EXPANDING.
            savePlaylist();
        }

        // Cancelled before the services are unbound; the task checks isCancelled between items,
        // and a cancelled task gets no onPostExecute redraw.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Unbinding only after a bind matters because unbindService throws
        // IllegalArgumentException for a connection that is not registered.
        if (serviceBound || serviceStarting) {
            unbindService(playerConnection);

            serviceBound = false;
            serviceStarting = false;
        }

        // The adapter releases the cache service before it is unbound below.
        EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setCacheSnapshot(null);
        }

        // Called while audioCacheService still holds the bound instance, or null if the connection
        // never arrived; the reference is cleared just after.
        AudioCacheService.requestSave(
                this,
                audioCacheService);

        if (audioCacheBound || audioCacheStarting) {
            unbindService(cacheConnection);

            audioCacheBound = false;
            audioCacheStarting = false;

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

        // titleView is looked up again lazily by setStatusText after the next start.
        titleView = null;
        progressBar = null;

        // Collapses the refresh action view and clears refreshSpinning, so a later start does not
        // resume a spinner by itself.
        stopRefreshSpinner();
    }

    @Override
    public void onDestroy() {

        // The info fetch is cancelled here rather than in onStop, so it keeps running while the
        // screen is only hidden.
        if (pendingInfoTask != null) {
            pendingInfoTask.cancel(true);
            pendingInfoTask = null;
        }
        pendingAudioItem = null;

        // No unbind is needed here; onStop has already unbound the player connection.
        audioService = null;

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // Only a non-null pending item is stored, so an absent GettingTrackInfo key in onCreate
        // means no fetch was running.
        if (pendingAudioItem != null) {
            outState.putParcelable("GettingTrackInfo",
                    pendingAudioItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", trackInfoShowing);

        // The scroll offset is stored only while the info dialog is showing; otherwise the key is
        // absent and onCreate reads 0.
        if (trackInfoShowing
                && trackInfoView != null) {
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

        outState.putBoolean("StartProgressWhenActionReady", refreshSpinning);
        outState.putBoolean("NeedRefreshAction", refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    // -----------------------------------------------------------------------
    // Dialogs: 2 shows the track info, 3 shows progress while fetching it.
    // -----------------------------------------------------------------------

    @Override
    protected Dialog onCreateDialog(int id) {

        // Dialogs created here are kept by the activity's managed-dialog mechanism and reused by
        // later showDialog calls until removeDialog discards them; onPrepareDialog refreshes their
        // content on each show.
        Dialog dialog;

        switch (id) {
            case 2:
                LayoutInflater factory = LayoutInflater
                        .from(this);

                // Inflated without a parent because the AlertDialog hosts it; the reference is
                // kept for onPrepareDialog and onSaveInstanceState.
                trackInfoView = factory.inflate(
                        R.layout.audio_track_info, null);

                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(
                                    DialogInterface dialogInterface,
                                    int which) {
                                // Closing by OK or by cancel both clear the flag, so saved state
                                // will not report the dialog as showing.
                                trackInfoShowing = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(
                                    DialogInterface dialogInterface) {
                                trackInfoShowing = false;
                            }
                        })
                        .create();

                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(
                        this);
                dialog = progressDialog;

                progressDialog.setMessage(
                        getString(R.string.getting_track_info));
                // Indeterminate, since the fetch reports no progress.
                progressDialog.setIndeterminate(true);

                progressDialog
                        .setOnCancelListener(
                                new DialogInterface.OnCancelListener() {
                                    @Override
                                    public final void onCancel(DialogInterface dialogInterface) {
                                        // Cancelling stops the fetch, forgets the item and removes
                                        // the dialog so the next show builds a fresh one; with no
                                        // running task nothing happens.
                                        if (pendingInfoTask != null) {
                                            pendingInfoTask.cancel(true);
                                            pendingInfoTask = null;
                                            pendingAudioItem = null;

                                            removeDialog(3);
                                        }
                                    }
                                });
                break;
            default:
                // Ids other than 2 and 3 are left to the base class.
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * True for a non-null address that differs from lastBadHtml. For example, with lastBadHtml
     * holding address A, an item at A gives false and its info is shown without querying the
     * stream, while an item at B gives true and starts a query.
     */
    private boolean isNewBadHtml(String html) {
        return html != null
                && !html.equals(lastBadHtml);
    }

    @Override
    protected void onPrepareDialog(int id,
                                   Dialog dialog) {

        // Called on every showDialog: id 2 fills the info view from the trackInfo fields, id 3
        // starts the fetch for pendingAudioItem.
        super.onPrepareDialog(id, dialog);

        if (id == 2) {

            // Nothing is filled unless the dialog is meant to be showing and its view has been
            // inflated.
            if (trackInfoShowing
                    && trackInfoView != null) {
                TextView v = (TextView) trackInfoView
                        .findViewById(
                                R.id.title_text);
                if (v != null) {
                    // An empty or missing title shows the track_has_no_title string instead.
                    v.setText(
                            (trackInfoTitle != null
                                    && trackInfoTitle
                                    .length() > 0)
                                    ? trackInfoTitle
                                    : getString(
                                    R.string.track_has_no_title));
                }

                // Artist

                View artistHeading =
                        trackInfoView
                                .findViewById(
                                        R.id.artist_heading);
                View artistTextLine =
                        trackInfoView
                                .findViewById(
                                        R.id.artist_line);
                TextView artistTextView =
                        (TextView) trackInfoView
                                .findViewById(
                                        R.id.artist_text);
                // Artist, album, year, the trackInfoShoutcast text and the description each show
                // their heading, divider line and text together, or hide all three with GONE so no
                // empty gap remains. setTrackInfo sets artist, album and year to empty strings, so
                // after it those three sections stay hidden.
                if (trackInfoArtist != null
                        && trackInfoArtist.length()
                        > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistTextLine != null) {
                        artistTextLine.setVisibility(View.VISIBLE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setText(trackInfoArtist);

                        artistTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistTextLine != null) {
                        artistTextLine.setVisibility(View.GONE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setVisibility(View.GONE);
                    }
                }

                // Album

                View albumHeading =
                        trackInfoView
                                .findViewById(
                                        R.id.album_heading);
                View albumTextLine =
                        trackInfoView
                                .findViewById(
                                        R.id.album_line);
                TextView albumTextView =
                        (TextView) trackInfoView
                                .findViewById(
                                        R.id.album_text);
                if (trackInfoAlbum != null
                        && trackInfoAlbum.length()
                        > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumTextLine != null) {
                        albumTextLine.setVisibility(View.VISIBLE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setText(trackInfoAlbum);

                        albumTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumTextLine != null) {
                        albumTextLine.setVisibility(View.GONE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setVisibility(View.GONE);
                    }
                }

                // Year

                View yearHeading =
                        trackInfoView
                                .findViewById(
                                        R.id.year_heading);
                View yearTextLine =
                        trackInfoView
                                .findViewById(
                                        R.id.year_line);
                TextView yearTextView =
                        (TextView) trackInfoView
                                .findViewById(
                                        R.id.year_text);
                if (trackInfoYear != null
                        && trackInfoYear.length()
                        > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearTextLine != null) {
                        yearTextLine.setVisibility(View.VISIBLE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setText(trackInfoYear);

                        yearTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearTextLine != null) {
                        yearTextLine.setVisibility(View.GONE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setVisibility(View.GONE);
                    }
                }

                // Shoutcast

                View shoutcastHeading =
                        trackInfoView
                                .findViewById(
                                        R.id.shoutcast_heading);
                View shoutcastTextLine =
                        trackInfoView
                                .findViewById(
                                        R.id.shoutcast_line);
                TextView shoutcastTextView =
                        (TextView) trackInfoView
                                .findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null
                        && trackInfoShoutcast.length()
                        > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastTextLine != null) {
                        shoutcastTextLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setText(trackInfoShoutcast);

                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastTextLine != null) {
                        shoutcastTextLine.setVisibility(View.GONE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setVisibility(View.GONE);
                    }
                }

                // Description

                View descriptionHeading =
                        trackInfoView
                                .findViewById(R.id.description_heading);
                View descriptionTextLine =
                        trackInfoView
                                .findViewById(R.id.description_line);
                TextView descriptionTextView =
                        (TextView) trackInfoView
                                .findViewById(R.id.description_text);
                if (trackInfoDescription != null
                        && trackInfoDescription.length()
                        > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionTextLine != null) {
                        descriptionTextLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setText(trackInfoDescription);

                        descriptionTextView.setVisibility(View.VISIBLE);

                        // Restore the saved scroll position

                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted so it runs after the new text has been laid
                            // out; scrolling before layout would be limited by the old content
                            // height.
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionTextLine != null) {
                        descriptionTextLine.setVisibility(View.GONE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Reads the item chosen before showDialog(3).
            final AudioItem item = pendingAudioItem;
            if (item == null) {
                // With nothing to fetch, the progress dialog is removed through the handler, after
                // the current show call has returned, and a toast says so.
                if (handler != null) {
                    handler.post(new Podcast_1607888292_91cafdc493_TrackInfoFailedToast(this));
                }
            } else {
                // Live streams are queried for metadata unless their address equals lastBadHtml,
                // in which case the info is shown straight away with StreamInfo.empty().
                if (item.trackType.isLiveStream()) {
                    if (isNewBadHtml(item.uri)) {

                        pendingAudioItem = item;

                        // Query the stream's metadata in the background.

                        MetadataTask task = new MetadataTask(new Podcast_1607888292_91cafdc493_StreamInfoListener(this, item));
                        pendingInfoTask = task;
                        // The listener built from this activity and the item receives the outcome
                        // of the background query.
                        task.execute(new String[]{item.uri});
                    } else {
                        showTrackInfo(item, StreamInfo.empty());
                    }
                } else {
                    pendingAudioItem = item;

                    // Files and addresses share one callback class, built from this activity and
                    // the item.
                    TrackInfoCallback callback = new Podcast_1607888292_91cafdc493_TrackInfoCallback(this, item);
                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        pendingInfoTask = task;

                        try {

                            // Asset paths are taken relative to the playlist folder: a folder of
                            // podcasts and an address of ep1.mp3 open podcasts/ep1.mp3, while a
                            // null or empty folder opens ep1.mp3 as is.
                            String localFilePath = item.uri;

                            // Asset items live in the playlist's folder
                            if (playlist.folder
                                    != null
                                    && !"".equals(
                                    playlist.folder)) {
                                localFilePath = playlist.folder + "/" + localFilePath;
                            }

                            AssetFileDescriptor afd =
                                    getAssets()
                                            .openFd(
                                                    localFilePath
                                            );

                            // openFd throws an IOException, for example when the asset is absent
                            // or stored compressed in the package; the catch below handles that
                            // case.
                            task.execute(new AssetFileDescriptor[]{afd});
                        } catch (IOException e) {
                            // An asset that can't be opened clears the pending state; the info
                            // dialog then shows only the item's title and description.
                            e.printStackTrace();

                            pendingInfoTask = null;
                            pendingAudioItem = null;

                            if (handler != null) {
                                handler.post(new Podcast_1607888292_91cafdc493_ShowItemInfoRunnable(this, item));
                            }
                        }
                    } else {

                        // Remote items are read from their address by a UrlInfoTask.
                        UrlInfoTask task = new UrlInfoTask(callback);
                        pendingInfoTask = task;
                        task.execute(new String[]{item.uri});
                    }
                }
            }
        }
    }

    /**
     * Clears the pending fetch at once, then does all UI work in a runnable posted through
     * handler, which runs on the main thread.
     */
    void showTrackInfo(final AudioItem item,
                               final StreamInfo streamInfo) {

        pendingInfoTask = null;
        pendingAudioItem = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    // Order matters: the progress dialog goes first, and the fields are filled and
                    // the flag set before showDialog(2), because onPrepareDialog fills the view
                    // only when trackInfoShowing is true. The scroll offset resets to 0 for new
                    // content.
                    removeDialog(3);
                    setTrackInfo(item, streamInfo);
                    trackInfoScrollY = 0;
                    trackInfoShowing = true;
                    showDialog(2);
                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    private void setTrackInfo(AudioItem item, StreamInfo streamInfo) {
        String shoutcast;
        // streamInfo is compared by reference with StreamInfo.empty(); anything else is treated as
        // real stream metadata.
        if (streamInfo != null && streamInfo != StreamInfo.empty()) {
            String separator = System.getProperty("line.separator");

            // When the stream reports a song, the title becomes the item title, a blank line, then
            // the song: Morning Show and Track A give Morning Show, two line separators, Track A.
            if (streamInfo.getSongTitle().length() > 0) {
                trackInfoTitle = item.title + separator + separator + streamInfo.getSongTitle();
            } else {
                trackInfoTitle = item.title;
            }

            // Five lines joined by the platform line separator: online or offline (any non-zero
            // online value counts as online), current and unique listeners, peak, maximum, then
            // bitrate.
            shoutcast = new StringBuilder()
                    .append(getString(streamInfo.online != 0
                            ? R.string.metadata_status_online
                            : R.string.metadata_status_offline))
                    .append(separator)
                    .append(getString(R.string.metadata_current_listeners,
                            streamInfo.currentListeners, streamInfo.uniqueListeners))
                    .append(separator)
                    .append(getString(R.string.metadata_peak_listeners,
                            streamInfo.peakListeners))
                    .append(separator)
                    .append(getString(R.string.metadata_max_listeners,
                            streamInfo.maxListeners))
                    .append(separator)
                    .append(getString(R.string.metadata_bitrate,
                            streamInfo.bitrate))
                    .toString();
        } else {
            trackInfoTitle = item.title;
            shoutcast = "";
        }
        trackInfoShoutcast = shoutcast;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        // Only the description comes from the item; artist, album and year are blanked above so
        // their sections are hidden.
        trackInfoDescription = item.description;
    }

    private static boolean isCachedFileAvailable(AudioCacheService service, String path) {
        // False for a null service or an empty path; otherwise checks whether the file the service
        // maps the path to exists on disk. This is file I/O, and CacheSyncTask calls it from its
        // background thread.
        return service != null
                && path != null
                && path.length() > 0
                && new File(service.getFilePath(path)).exists();
    }

    /**
     * Returns true if the audio service is playing this activity's playlist.
     */

    private boolean isPlayingThisPlaylist() {

        if (audioService != null
                && playlist != null) {
            return playlist.isSamePlaylist(audioService.getPlaylist());
        }

        return false;
    }

    // -----------------------------------------------------------------------
    // Context Menu Methods
    // -----------------------------------------------------------------------

    @Override
    public void onCreateContextMenu(ContextMenu menu, int position) {

        // Builds the per-row menu. Group ids carry the action and item ids the playlist position,
        // which onContextItemSelected reads back: 11 download and play, 12 download, 13 cancel
        // download, 14 stream, 15 play, 16 pause, 17 stop, 18 rewind, 19 delete, 4 share. A
        // missing playlist or invalid position gives an empty menu.
        if (playlist == null
                || !playlist.isValidIndex(position)) {
            return;
        }

        AudioItem audioItem = playlist.getItem(position);

        if (audioItem != null) {
            // The header falls back to a generic title when the position holds no item.
            menu.setHeaderTitle(audioItem.title);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        // All playback and cache entries need the cache service; without it only share can be
        // added.
        if (audioCacheService != null) {
            boolean active = true;
            // This branch covers remote items that are not local and not cached; the else branch
            // covers the rest and reads playback state from the playlist instead of the service.
            if (audioItem != null
                    && audioItem.isRemote()
                    && !audioItem.isLocal()
                    && !audioCacheService.isCached(audioItem.uri)) {

                if (cacheEnabled) {

                    // Offer downloads only while the item isn't queued, downloading, downloaded or playing.

                    String audioItemUrl = audioItem.uri;
                    CacheItem.CacheState state;
                    // The state is fetched once inside the condition. Downloads are offered unless
                    // the item is queued, downloading, downloaded or playing, and
                    // download-and-play is also hidden while streaming, so a streaming item gets
                    // only the plain download entry.
                    boolean canDownload = audioCacheService != null
                            && (state = audioCacheService.getState(audioItemUrl)) != CacheItem.CacheState.QUEUED
                            && state != CacheItem.CacheState.DOWNLOADING
                            && state != CacheItem.CacheState.DOWNLOADED
                            && state != CacheItem.CacheState.PLAYING;
                    if (canDownload) {
                        if (audioCacheService.getState(audioItem.uri) != CacheItem.CacheState.STREAMING) {
                            menu.add(11,
                                    position,
                                    0,
                                    R.string.audio_context_menu_download_and_play);
                        }

                        menu.add(12,
                                position,
                                0,
                                R.string.audio_context_menu_download);
                    }
                }

                // Cancel appears only during an active download.
                if (audioCacheService != null
                        && audioCacheService.getState(audioItem.uri) == CacheItem.CacheState.DOWNLOADING) {
                    menu.add(13,
                            position,
                            0,
                            R.string.audio_context_menu_cancel_download);
                }

                String audioItemUrl = audioItem.uri;
                CacheItem.CacheState streamState;
                // Stream is offered unless the item is already streaming, downloading, downloaded
                // or playing.
                boolean canStream = audioCacheService != null
                        && (streamState = audioCacheService.getState(audioItemUrl)) != CacheItem.CacheState.STREAMING
                        && streamState != CacheItem.CacheState.DOWNLOADING
                        && streamState != CacheItem.CacheState.DOWNLOADED
                        && streamState != CacheItem.CacheState.PLAYING;
                if (canStream) {
                    menu.add(14,
                            position,
                            0,
                            R.string.audio_context_menu_stream);
                }

                // Active means the service plays this playlist and this row is its current item.
                // Since active is false whenever audioService is null, the isPlaying and isPaused
                // calls below never run on a null service.
                if (!(audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()))
                        || !playlist.isCurrent(position)) {
                    active = false;
                }

                if (active
                        && audioService.isPlaying()) {
                    menu.add(16,
                            position,
                            0,
                            R.string.audio_context_menu_pause);
                }

                if (active
                        && (audioService.isPlaying()
                        || audioService.isPaused())) {
                    menu.add(17,
                            position,
                            0,
                            R.string.audio_context_menu_stop);

                    // Rewind appears for the active item once it has moved past position 0, and
                    // for any other item when the cache holds saved progress above 0.
                    if (audioService != null
                            && audioService.getPosition() > 0) {
                        menu.add(18,
                                position,
                                0,
                                R.string.audio_context_menu_rewind);
                    }
                } else if (audioCacheService.getProgress(audioItem.uri) > 0) {
                    menu.add(18,
                            position,
                            0,
                            R.string.audio_context_menu_rewind);
                }
            } else {
                if (!(audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()))
                        || !playlist.isCurrent(position)) {
                    active = false;
                }
                // Playback state here comes from the playlist, which onServiceConnected and
                // syncServicePlaylist align with the service.
                AudioService.PlaybackState state = playlist.state;

                // Play is offered unless this row is the active one and already playing.
                if (!active
                        || state
                        != AudioService.PlaybackState.Playing) {
                    menu.add(15,
                            position,
                            0,
                            R.string.audio_context_menu_play);
                }

                if (active) {

                    // Pause also covers Preparing, and stop appears for any state other than
                    // Stopped.
                    if (state
                            == AudioService.PlaybackState.Playing
                            || state
                            == AudioService.PlaybackState.Preparing) {
                        menu.add(16,
                                position,
                                0,
                                R.string.audio_context_menu_pause);
                    }
                    if (state
                            != AudioService.PlaybackState.Stopped) {
                        menu.add(17,
                                position,
                                0,
                                R.string.audio_context_menu_stop);
                    }

                    if (audioService != null
                            && audioService.getPosition() > 0) {
                        menu.add(18,
                                position,
                                0,
                                R.string.audio_context_menu_rewind);
                    }
                } else if (audioCacheService.getProgress(audioItem.uri) > 0) {
                    menu.add(18,
                            position,
                            0,
                            R.string.audio_context_menu_rewind);
                }

                // Delete appears only for items the cache holds.
                if (audioItem != null
                        && audioCacheService.isCached(audioItem.uri)) {
                    menu.add(19,
                            position,
                            0,
                            R.string.audio_context_menu_delete);
                }
            }
        }

        // Share is added last for every valid row, with or without the cache service.
        if (shareEnabled) {
            menu.add(4,
                    position,
                    0,
                    R.string.audio_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AudioItem audioItem;
        boolean active;

        // The item id holds the playlist index of the selected track

        final int index = item.getItemId();
        // The item id holds a playlist position and -1 is not one, so the base class handles it.
        if (index == -1) {
            return super.onContextItemSelected(item);
        }

        int group = item.getGroupId();

        // Track info: the item is stored before showDialog(3) because onPrepareDialog starts the
        // fetch from pendingAudioItem.
        if (group == 6) {
            if (playlist != null) {
                audioItem = playlist.getItem(index);
                if (audioItem != null) {
                    pendingAudioItem = audioItem;
                    showDialog(3);
                }
            }
            return true;
        }

        Intent intent;

        switch (group) {
            case 1:
                // Ringtone, notification and alarm entries go straight to the storage permission
                // step when system settings can be written, or ask for the write-settings grant
                // first, and onActivityResult resumes from there.
                if (ringtonePermissionPending) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(PERMISSION_REQUEST_WRITE_STORAGE_RINGTONE, index);
                    } else {
                        requestWriteSettings(PERMISSION_REQUEST_WRITE_STORAGE_RINGTONE, index);
                    }
                }
                break;

            case 2:
                if (notificationPermissionPending) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(PERMISSION_REQUEST_WRITE_STORAGE_NOTIFICATION, index);
                    } else {
                        requestWriteSettings(PERMISSION_REQUEST_WRITE_STORAGE_NOTIFICATION, index);
                    }
                }
                break;

            case 3:
                if (alarmPermissionPending) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(PERMISSION_REQUEST_WRITE_STORAGE_ALARM, index);
                    } else {
                        requestWriteSettings(PERMISSION_REQUEST_WRITE_STORAGE_ALARM, index);
                    }
                }
                break;

            case 4: {
                // Share builds its text with describeItem, falling back to the activity title; a
                // missing item or playlist shows an error toast and no share sheet.
                if (shareEnabled) {
                    intent = null;
                    if (playlist != null) {
                        audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            String text = describeItem(audioItem);
                            if (text.length() == 0) {
                                text = getString(R.string.listening_to,
                                        AppHelper.getActivityTitle(this, activityIndex));
                            }

                            intent = new Intent(
                                    Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, text);
                        } else {
                            Toast.makeText(this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG)
                                    .show();
                        }
                    } else {
                        Toast.makeText(this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG)
                                .show();
                    }

                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            }

            case 11: {

                // Download and play when the download completes.

                if (playlist != null) {
                    audioItem = playlist.getItem(index);
                    // Only remote, non-live items can be downloaded; other rows are ignored
                    // without a message.
                    if (audioItem != null
                            && audioItem.isRemote()
                            && !audioItem.trackType.isLiveStream()) {

                        // A fresh request code keeps this PendingIntent from matching one created
                        // for an earlier track.
                        int autoplayRequestCode = RequestCodes.next();

                        PendingIntent playIntent =
                                createPlayPendingIntent(this, playlist, index, audioItem.title, autoplayRequestCode);
                        if (playIntent != null) {
                            // With the cache service bound, the download is queued directly with
                            // the play intent attached; otherwise a DOWNLOAD intent starts the
                            // service with the same autoplay request in its extras.
                            if (audioCacheService != null) {
                                audioCacheService.queueDownloadWithOptions(audioItem.uri, false, true, playIntent);
                            } else {
                                intent =
                                        new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD",
                                                null,
                                                getApplicationContext(),
                                                AudioCacheService.class);

                                intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI",
                                        audioItem.uri);
                                intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", true);
                                intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY_INTENT", playIntent);

                                startService(intent);
                            }

                            eventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this,
                                    R.string.error_unable_to_start_audio_service,
                                    Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                }
                break;
            }

            case 12: {
                if (playlist != null) {
                    audioItem = playlist.getItem(index);
                    if (audioItem != null
                            && audioItem.isRemote()
                            && !audioItem.trackType.isLiveStream()) {
                        // A plain download takes the same two paths as above, with AUTOPLAY false
                        // and no play intent.
                        if (audioCacheService == null) {
                            intent =
                                    new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD",
                                            null,
                                            getApplicationContext(),
                                            AudioCacheService.class);

                            intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI",
                                    audioItem.uri);
                            intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);

                            startService(intent);
                        } else {
                            audioCacheService.queueDownload(audioItem.uri, false);
                        }
                    }
                }
                break;
            }

            case 13: {
                // Cancelling needs the bound cache service; there is no intent path for it.
                if (playlist != null
                        && audioCacheService != null) {
                    audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            }

            // Stream and play share playTrack, which sets the current index and starts the
            // service, resuming from cached progress when there is some.
            case 14:
            case 15: {

                // Stream or play.

                playTrack(index);

                eventName();
                getActivityTitleForAnalytics();
                break;
            }

            case 16: {
                if (audioService != null
                        && playlist != null) {
                    // Pause and stop act only on the row that is current in the playlist the
                    // service is playing; on any other row they do nothing.
                    active = playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrent(index);

                    if (active) {
                        audioService.playerType = 2;
                        audioService.setActive(true);

                        startService(
                                new Intent(audioService.getPauseAction(),
                                        null,
                                        this,
                                        audioService.getClass()));
                    }
                }
                break;
            }

            case 17: {
                if (audioService != null
                        && playlist != null) {

                    active = playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrent(index);

                    if (active) {
                        audioService.playerType = 2;
                        audioService.setActive(true);

                        Intent stopIntent =
                                new Intent(audioService.getStopAction(),
                                        null, this,
                                        audioService.getClass());
                        startService(stopIntent);
                    }
                }
                break;
            }

            case 18: {

                // Rewind to the start of the track.

                if (audioService != null
                        && playlist != null) {

                    // Rewinding the active row seeks the service to 0 and also clears the cache's
                    // saved progress; for any other row only the saved progress is reset. The list
                    // is redrawn whenever progress was reset.
                    active = playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrent(index);
                    boolean progressReset = false;
                    if (active) {
                        audioService.playerType = 2;
                        audioService.setActive(true);

                        audioService.seekTo(0);

                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(index), 0);
                        }

                        progressReset = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(index), 0);

                        progressReset = true;
                    }

                    if (progressReset) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }

            case 19: {
                if (playlist != null) {
                    audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        // Delete goes to the bound cache service directly, or starts it with a
                        // DELETE intent when not bound.
                        if (audioCacheService == null) {
                            intent =
                                    new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DELETE",
                                            null,
                                            getApplicationContext(),
                                            AudioCacheService.class);

                            intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI",
                                    audioItem.uri);

                            startService(intent);
                        } else {
                            audioCacheService.deleteCache(audioItem.uri);
                        }
                    }
                }
                break;
            }

            default:
                return super.onContextItemSelected(item);
        }

        // Every recognised group reports the selection as handled, even when its checks skipped
        // the action.
        return true;
    }

    // -----------------------------------------------------------------------
    // Ringtone methods
    // -----------------------------------------------------------------------

    private boolean hasTelephony() {
        // A null TelephonyManager counts as having telephony; only PHONE_TYPE_NONE, as on a device
        // without a cellular radio, counts as none.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return (telephonyManager == null
                || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    private static boolean isExternalStorageMounted() {
        // Only MEDIA_MOUNTED passes; read-only, removed or unmounted storage fails the check.
        return Environment.MEDIA_MOUNTED.equals(
                Environment.getExternalStorageState());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Each granted request applies the ringtone type tied to its code, using the
        // pendingTrackIndex stored before the request. Both pending fields are reset afterwards
        // for every request code, granted or not.
        switch (requestCode) {
            case PERMISSION_REQUEST_WRITE_STORAGE_RINGTONE: {
                // If request is cancelled, the result arrays are empty.

                if (grantResults.length > 0
                        && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case PERMISSION_REQUEST_WRITE_STORAGE_NOTIFICATION: {
                if (grantResults.length > 0
                        && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case PERMISSION_REQUEST_WRITE_STORAGE_ALARM: {
                if (grantResults.length > 0
                        && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    private void showPermissionDialog(String message,
                                      DialogInterface.OnClickListener listener,
                                      DialogInterface.OnCancelListener cancelListener) {
        // Both buttons share one listener that switches on which; the cancel listener covers the
        // back key and touches outside.
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    private void setRingtoneWithPermission(int requestCode, int trackIndex) {

        // Stored first because the permission answer arrives in a later callback that needs both
        // the request and the track.
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;

        // Without the storage permission, either a rationale dialog or a direct request follows
        // and this call returns; the outcome continues in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                showPermissionDialog(
                        getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialogInterface, int which) {

                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Podcast_1607888292_91cafdc493.this,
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
                            public final void onCancel(DialogInterface dialogInterface) {
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                            }
                        });
                return;
            }

            // No explanation needed, we can request the permission.

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    requestCode);
            return;
        }

        // With the permission already held the type is applied at once: code 1 sets the ringtone,
        // 2 the notification sound, 3 the alarm sound.
        switch (requestCode) {
            case PERMISSION_REQUEST_WRITE_STORAGE_RINGTONE:
                setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case PERMISSION_REQUEST_WRITE_STORAGE_NOTIFICATION:
                setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case PERMISSION_REQUEST_WRITE_STORAGE_ALARM:
                setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    // Asks the user to allow modifying system settings, then continues in onActivityResult.

    private void requestWriteSettings(int requestCode, int trackIndex) {
        // Stores the request, then offers to open the system screen; the positive button launches
        // MANAGE_WRITE_SETTINGS for this package with code 50, so onActivityResult can pick up the
        // grant.
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;

        showPermissionDialog(
                getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                                intent.setData(Uri.parse("package:com.mivorio.dev22397.app142262"));
                                startActivityForResult(intent, REQUEST_WRITE_SETTINGS_PERMISSION);
                                break;
                            }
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
                    public final void onCancel(DialogInterface dialogInterface) {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                });
    }

    private void setRingtone(int trackIndex, int ringtoneType) {

        // Checks run in order: mounted storage, a playlist, a valid item, not a live stream, and
        // phone hardware for the ringtone type only; each failure shows a toast and stops.
        // Notification and alarm sounds pass without telephony.
        if (!isExternalStorageMounted()) {

            Toast.makeText(
                    this,
                    getString(
                            R.string.unable_to_set_no_external_storage,
                            ringtoneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG)
                    .show();
            return;
        }

        if (playlist == null) {

            Toast.makeText(
                    this,
                    R.string.error_no_playlist,
                    Toast.LENGTH_LONG)
                    .show();
            return;
        }

        AudioItem ti = null;

        if (playlist.isValidIndex(trackIndex)) {
            ti = playlist.getItem(trackIndex);
        }

        if (ti == null) {

            Toast.makeText(
                    this,
                    R.string.error_could_not_get_selected_item,
                    Toast.LENGTH_LONG)
                    .show();
            return;
        }

        // Live streams can't be used as ringtones.

        if (ti.trackType.isLiveStream()) {

            Toast.makeText(
                    this,
                    getString(
                            R.string.unable_to_set_live_stream,
                            ringtoneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG)
                    .show();
            return;
        }

        // If the device has no phone hardware the user can't set the phone ringtone.

        if (!hasTelephony()
                && ringtoneType == RingtoneManager.TYPE_RINGTONE) {

            Toast.makeText(
                    this,
                    R.string.unable_to_set_ringtone_on_wifi,
                    Toast.LENGTH_LONG)
                    .show();
            return;
        }

        // SetRingtoneService receives the item, the playlist folder and the type; its RINGTONE_SET
        // and ERROR broadcasts are the ones SetRingtoneReceiver is registered for.
        Intent intent = new Intent(this,
                SetRingtoneService.class);

        intent.putExtra(
                "com.mivorio.dev22397.app142262.SetRingtoneService.AUDIO_ITEM",
                ti);

        intent.putExtra(
                "com.mivorio.dev22397.app142262.SetRingtoneService.AUDIO_FOLDER",
                playlist.folder);

        intent.putExtra(
                "com.mivorio.dev22397.app142262.SetRingtoneService.RINGTONE_TYPE",
                ringtoneType);

        startService(intent);
    }

    private String ringtoneTypeName(int ringtoneType) {
        int typeResId;
        // Any type other than the three RingtoneManager constants throws IllegalArgumentException;
        // every caller here passes one of those three.
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                typeResId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeResId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                typeResId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return getString(typeResId);
    }

    // -----------------------------------------------------------------------
    // Playlist helpers
    // -----------------------------------------------------------------------

    private Playlist.ShuffleMode currentShuffleMode() {

        Playlist.ShuffleMode shuffleMode = null;

        if (shuffleMode == null) {

            // Precedence: the playlist's own mode, which may itself be null, then the service's
            // mode when there is no playlist, then SEQUENTIAL when neither exists.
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

    private Playlist.RepeatMode currentRepeatMode() {
        // A playlist without a repeat mode, or no playlist, falls back to getRepeatMode, which
        // gives OFF.
        if (playlist != null && playlist.repeatMode != null) {
            return playlist.repeatMode;
        }
        return getRepeatMode();
    }

    private void setRepeatMode(Playlist.RepeatMode newMode,
                               String message) {
        // The new mode goes to the service, the playlist and the preference file in that order;
        // the enum name is stored under REPEAT_MODE and commit writes it synchronously.
        if (audioService != null) {
            audioService.setRepeatMode(newMode);
        }

        if (playlist != null) {
            playlist.repeatMode = newMode;
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev22397.app142262.SoundBoardActivity",
                MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", newMode.name());
                editor.commit();
            }
        }

        showToast(message);
    }

    private void showToast(String toastText) {
        // Null or empty text shows nothing, which is how the menu items change modes silently. The
        // single Toast is created once and then only given new text, so repeated messages replace
        // each other rather than queue up.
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
     * The mode goes to the playlist and, when the service plays it, to the service's copy.
     */
    private void setShuffleMode(Playlist.ShuffleMode newMode,
                                String message) {
        // Unlike setRepeatMode, nothing is written to preferences here, and the service's playlist
        // field is changed directly rather than through a service setter.
        if (playlist != null) {
            playlist.shuffleMode = newMode;
        }

        if (isPlayingThisPlaylist()) {
            audioService.getPlaylist().shuffleMode = newMode;
        }

        showToast(message);
    }

    private String describeItem(AudioItem item) {
        // Builds the title, then artist, album and date in parentheses, then the address, and
        // wraps it in the listening_to string. For example title Ep 1, artist Ann and album Live
        // give Ep 1 (Ann, Live) followed by the address; without those three only title and
        // address remain. Without a title only the address is used, and with neither the text
        // inside listening_to is empty.
        String result = "";
        if (item != null) {
            String title = item.title;
            if (title != null
                    && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String date = item.date;

                boolean hasArtist = false;
                if (artist != null
                        && artist.length() > 0) {
                    hasArtist = true;
                }
                boolean hasAlbum = false;
                if (album != null
                        && album.length() > 0) {
                    hasAlbum = true;
                }
                boolean hasDate = false;
                if (date != null
                        && date.length() > 0) {
                    hasDate = true;
                }

                if (hasArtist
                        || hasAlbum
                        || hasDate) {
                    String text = title + " (";
                    if (hasArtist) {
                        text += artist;

                        if (hasAlbum) {
                            text += ", " + album;
                        }

                        if (hasDate) {
                            // The date string is parsed by DateParser and formatted as an
                            // abbreviated date for the device locale.
                            Date d = DateParser.parse(date);

                            text += ", " + DateUtils.formatDateTime(this, d.getTime(),
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasAlbum) {

                        text += album;

                        if (hasDate) {
                            Date d = DateParser.parse(date);

                            text += ", " + DateUtils.formatDateTime(this, d.getTime(),
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }

                    } else if (hasDate) {
                        Date d = DateParser.parse(date);

                        text += DateUtils.formatDateTime(this, d.getTime(),
                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                    title = text + ")";
                }

                // The title is non-empty in this branch, so a space always separates it from the
                // address.
                result = (title.length() > 0 ? title + " " : title) + item.uri;
            } else {
                String url = item.uri;
                if (url != null
                        && url.length() > 0) {
                    result = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, result);
    }

    /**
     * Sends EXPAND to the manager with the four resource array ids, the playlist file name and a
     * request to save afterwards; the reply is a PLAYLIST_EXPANDED broadcast or an ERROR
     * broadcast.
     */
    private void expandPlaylist() {

        // Ask the playlist manager to expand the playlist from the resource arrays.

        Intent intent = new Intent(
                "com.mivorio.dev22397.app142262.Podcast_1607888292_91cafdc493.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Podcast_1607888292_91cafdc493_PlaylistManager.class);

        // Before the request, the manager's current playlist is set to one built without resource
        // arrays, carrying this activity's fixed id, modes and item class; the arrays travel in
        // the intent extras instead.
        Playlist.PlaylistBuilder pb = new Playlist.PlaylistBuilder(this);
        pb.id = "Podcast_1607888292_91cafdc493/podcast_playlist_26";
        pb.source = Playlist.PlaylistSource.MANUAL;
        pb.shuffleMode = currentShuffleMode();
        pb.repeatMode = Playlist.RepeatMode.OFF;
        pb.itemClassName = "com.mivorio.dev22397.app142262.Podcast_1607888292_91cafdc493_Episode";

        Podcast_1607888292_91cafdc493_PlaylistManager.setCurrentPlaylist(pb.build());

        intent.putExtra(
                "com.mivorio.dev22397.app142262.PlaylistManager.extra.FILES_RES_ID",
                R.array.Podcast_1607888292_91cafdc493_track_files);

        intent.putExtra(
                "com.mivorio.dev22397.app142262.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Podcast_1607888292_91cafdc493_track_titles);

        intent.putExtra(
                "com.mivorio.dev22397.app142262.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Podcast_1607888292_91cafdc493_track_descriptions);

        intent.putExtra(
                "com.mivorio.dev22397.app142262.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Podcast_1607888292_91cafdc493_track_types);

        intent.putExtra(
                "com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME",
                "Podcast_1607888292_91cafdc493_playlist.json");

        intent.putExtra(
                "com.mivorio.dev22397.app142262.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                true);

        startService(intent);

        // The spinner starts now and stops when the manager replies with PLAYLIST_EXPANDED or an
        // ERROR_EXPANDING status.
        startRefreshSpinner();
    }

    private void refreshList() {
        // Creates the adapter on first use, or hands the existing one the new playlist and cache
        // service; then restores the scroll row and handles any auto-play request.
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            // The cache service may still be null when the adapter is created; cacheConnection
            // supplies it later.
            recyclerView.setAdapter(
                    new EpisodeAdapter(this, this, this,
                            playlist, audioCacheService,
                            R.layout.podcast_list_row_podcast_1607888292_91cafdc493));
        } else {
            EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);

                if (audioCacheService != null) {
                    adapter.setCacheSnapshot(audioCacheService);
                }
            }
        }

        restoreScrollPosition();

        // Auto-play is considered only once both a playlist and a bound service exist; until then
        // the request waits, and onServiceConnected handles it too.
        if (playlist != null
                && audioService != null) {

            // An auto-play track plays only when the service is stopped, or paused on another
            // playlist; if the service is paused on this playlist the request is dropped and the
            // paused position stays. Either way the request is cleared.
            if (autoPlayTrack >= 0) {

                boolean equal = playlist.isSamePlaylist(audioService.getPlaylist());

                if ((audioService.isStopped())
                        || (audioService.isPaused()
                        && !equal)) {

                    playTrack(autoPlayTrack);
                }

                autoPlayTrack = -1;
            } else {
                // Without a pending request the method ends here.
                if (!autoPlayPending) {
                    return;
                }

                boolean equal = playlist.isSamePlaylist(audioService.getPlaylist());

                if ((audioService.isStopped())
                        || (audioService.isPaused()
                        && !equal)) {
                    playTrack(0);
                }
            }

            autoPlayPending = false;
        }
    }

    private void restoreScrollPosition() {
        // getPreferences uses a preference file private to this activity class; the row defaults
        // to 0 when none was saved.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int position = prefs.getInt("listIndex", 0);

            if (layoutManager != null) {
                layoutManager.scrollToPosition(position);
            }
        }
    }

    private void savePlaybackState() {

        if (layoutManager != null) {

            // findFirstCompletelyVisibleItemPosition returns -1 when no row is fully visible, for
            // example with an empty list, and row 0 is stored then.
            final int position = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (position != -1) {

                SharedPreferences prefs = getPreferences(MODE_PRIVATE);
                if (prefs != null) {
                    SharedPreferences.Editor editor = prefs.edit();
                    if (editor != null) {
                        editor.putInt("listIndex", position);

                        // Playback state name and current index are stored only when a playlist
                        // exists.
                        if (playlist != null) {
                            editor.putString("playerState", playlist.state.name());
                            editor.putInt("currentTrack", playlist.getCurrentIndex());
                        }

                        editor.commit();
                    }
                }
            } else {
                SharedPreferences prefs = getPreferences(MODE_PRIVATE);
                if (prefs != null) {
                    SharedPreferences.Editor editor = prefs.edit();
                    if (editor != null) {
                        editor.putInt("listIndex", 0);

                        if (playlist != null) {
                            editor.putString("playerState", playlist.state.name());
                            editor.putInt("currentTrack", playlist.getCurrentIndex());
                        }

                        editor.commit();
                    }
                }
            }
        }
    }

    /**
     * With the refresh item available, its action view is expanded now and the pending flag
     * cleared; without it the flag is set so onCreateOptionsMenu can start it later.
     */
    private void startRefreshSpinner() {
        boolean enabled = true;

        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            enabled = false;
        }

        refreshSpinning = enabled;
    }

    private void stopRefreshSpinner() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }

        refreshSpinning = false;
    }

    /**
     * The playlist is handed over through the manager's static setter, then SAVE names the file;
     * the PLAYLIST_SAVED reply needs no action.
     */
    private void savePlaylist() {

        Intent intent = new Intent("com.mivorio.dev22397.app142262.Podcast_1607888292_91cafdc493.PlaylistManager.action.SAVE",
                null,
                this,
                Podcast_1607888292_91cafdc493_PlaylistManager.class);

        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME",
                "Podcast_1607888292_91cafdc493_playlist.json");
        Podcast_1607888292_91cafdc493_PlaylistManager.setCurrentPlaylist(playlist);

        startService(intent);
    }

    /**
     * Each call starts a new task and overwrites the field, so onStop cancels only the most recent
     * one. From API level 11 on, execute runs tasks one at a time on AsyncTask's serial executor.
     */
    private void startCacheSync() {
        cacheSyncTask = new CacheSyncTask();
        if (cacheSyncTask != null) {
            cacheSyncTask.execute(new Void[0]);
        }
    }

    /**
     * Brings the cache states of the playlist items up to date with the
     * files on storage and the audio service's playback state.
     */

    final class CacheSyncTask
            extends AsyncTask {

        public CacheSyncTask() {
        }

        @Override
        protected final Object doInBackground(Object[] args) {

            // playlist and audioCacheService are read once, so the loop keeps working on the same
            // objects even if the fields change meanwhile; audioService is read from the field
            // each time.
            Playlist p = playlist;
            AudioCacheService cache = audioCacheService;
            boolean dirty = false;
            if (p != null
                    && cache != null) {

                // Storage availability is checked once per run and used both for the file checks
                // and for re-queuing downloads.
                boolean storageAvailable = StorageUtils.isExternalStorageAvailable();
                boolean canDownload = StorageUtils.isExternalStorageAvailable();

                if (audioService != null) {
                    boolean playingThisPlaylist = p.isSamePlaylist(audioService.getPlaylist());
                    // When the service plays another playlist, AudioItem.empty() is compared as
                    // the current item, and playingThisPlaylist being false also skips the
                    // mirroring step below.
                    AudioItem current = playingThisPlaylist ? audioService.getCurrentItem() : AudioItem.empty();
                    int count = p.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem ti = p.getItem(i);
                        if (ti != null) {
                            String key = ti.uri;
                            boolean isCurrent = ti.isSameAs(current);

                            if (cache.containsItem(key)) {
                                CacheItem ci = cache.getCacheItem(key);

                                // A pinned item whose file is gone, or whose storage is
                                // unavailable, is unpinned. A downloaded but unpinned item is
                                // pinned when its file exists and reset to NONE otherwise; for
                                // example, a DOWNLOADED item whose file was deleted ends up NONE.
                                if (ci.pinned) {
                                    if (!(storageAvailable && isCachedFileAvailable(cache, ci.fileName))) {

                                        // The pinned file is gone.

                                        cache.setPinned(key, false);
                                        dirty = true;
                                    }
                                } else if (ci.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (storageAvailable && isCachedFileAvailable(cache, ci.fileName)) {
                                        cache.setPinned(key, true);
                                    } else {
                                        cache.setState(key, CacheItem.CacheState.NONE);
                                    }

                                    dirty = true;
                                }

                                CacheItem.CacheState state = ci.state;

                                // Queued items are queued again when storage is available, for
                                // remote non-live tracks only. An item left PLAYING or STREAMING
                                // that is not the service's current track is marked STOPPED.
                                if (canDownload
                                        && state == CacheItem.CacheState.QUEUED) {
                                    if (ti.isRemote()
                                            && !ti.trackType.isLiveStream()) {
                                        cache.queueDownload(ti.uri, false);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING
                                        || state == CacheItem.CacheState.STREAMING)
                                        && (!playingThisPlaylist || !isCurrent)) {
                                    cache.setState(key, CacheItem.CacheState.STOPPED);
                                    dirty = true;
                                }
                            }

                            // Mirror the service's playback state on the current item.

                            if (playingThisPlaylist && isCurrent) {
                                CacheItem.CacheState newState;
                                // Playing maps to STREAMING or PLAYING depending on the service,
                                // paused maps to PAUSED, and a stopped service leaves the cache
                                // state unchanged.
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        newState = CacheItem.CacheState.STREAMING;
                                    } else {
                                        newState = CacheItem.CacheState.PLAYING;
                                    }
                                } else {
                                    if (!audioService.isPaused()) {
                                        continue;
                                    }
                                    newState = CacheItem.CacheState.PAUSED;
                                }
                                cache.setState(key, newState);
                                dirty = true;
                            }
                        }
                    }
                } else {
                    // Without the audio service only pin and file consistency are checked, by the
                    // same rules as in the first branch.
                    int count = p.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem ti = p.getItem(i);
                        if (ti != null) {
                            String key = ti.uri;
                            if (cache.containsItem(key)) {
                                CacheItem ci = cache.getCacheItem(key);
                                if (ci.pinned) {
                                    if (storageAvailable && isCachedFileAvailable(cache, ci.fileName)) {
                                        continue;
                                    }
                                    cache.setPinned(key, false);
                                } else {
                                    if (ci.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (storageAvailable && isCachedFileAvailable(cache, ci.fileName)) {
                                        cache.setPinned(key, true);
                                    } else {
                                        cache.setState(key, CacheItem.CacheState.NONE);
                                    }
                                }
                                dirty = true;
                            }
                        }
                    }
                }
            } else if (playlist != null) {
                AudioCacheService service = audioCacheService;
            }

            // True when any cache state was changed, which decides whether onPostExecute redraws.
            return dirty;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            // doInBackground always returns a boolean, boxed as Boolean, so the cast holds; the
            // list is redrawn only for a run that changed something and was not cancelled.
            Boolean dirty = (Boolean) result;
            if (!isCancelled()
                    && dirty
                    && recyclerView != null) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public final void onItemClick(int index) {

        // Negative positions are ignored. A valid one opens the episode screen with TRACK_INDEX
        // after making this playlist the manager's current one; the launch goes through
        // AdManager.launch wrapped in an ActivityLaunch.
        if (index < 0) {
            return;
        }

        Intent intent =
                new Intent(this, Podcast_1607888292_91cafdc493_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", index);

        Podcast_1607888292_91cafdc493_PlaylistManager.setCurrentPlaylist(playlist);

        AdManager.launch(this,
                new ActivityLaunch(this, intent));
    }

    private void playTrack(int index) {

        if (playlist != null) {
            // The current index is set even when nothing plays afterwards.
            playlist.setCurrentIndex(index);
        }

        // The item comes from the adapter, so nothing plays before refreshList has created it, nor
        // without a bound service.
        EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
        AudioItem item = null;
        if (adapter != null) {
            item = (AudioItem) adapter.getItem(index);
        }
        if (item != null
                && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setActive(true);

            Intent intent =
                    new Intent(audioService.getPlayAction(), null,
                            this, audioService.getClass());

            intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", index);

            // Resume from the saved position if there is one

            if (audioCacheService != null) {
                int progress = audioCacheService.getProgress(item.uri);
                // Saved progress of 0 or more is sent as SEEK_TO; a negative value sends none.
                if (progress >= 0) {
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", progress);
                }
            }
            startService(intent);

            // titleView is cleared so the next status update looks the view up again.
            titleView = null;

            // If the service is not bound yet, the same PLAY intent is used to bind it, and
            // serviceStarting makes onStop unbind it later.
            if (!serviceBound) {

                serviceStarting = true;

                bindService(
                        intent,
                        playerConnection,
                        Context.BIND_AUTO_CREATE);
            }
        }
    }
}
