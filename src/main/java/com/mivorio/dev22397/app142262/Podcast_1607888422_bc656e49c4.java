/*
 * Shows one podcast's episode list in a RecyclerView and drives playback, downloading and
 * per-episode actions through two bound services: an audio player and an audio cache. The playlist
 * is either built at once from resource arrays or, when expandable, loaded or expanded by a
 * playlist manager service. The manager's results arrive as local broadcasts, replace the playlist
 * field and are then handed to the audio service. onStart binds both services and registers four
 * receivers, and onStop saves the list, unbinds and unregisters them. A background task reconciles
 * each episode's cache state with the files on storage and with what the player is doing.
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
 * The activity is its own listener three times over: View clicks drive the transport and mode
 * buttons, EpisodeAdapter row taps open an episode screen, and EpisodeAdapter long-presses build
 * the per-row context menu whose item ids carry the track index.
 */
public class Podcast_1607888422_bc656e49c4 extends MivorioActivity implements View.OnClickListener, EpisodeAdapter.ItemClickListener, EpisodeAdapter.ContextMenuListener {

    /**
     * Context menu group id that onContextItemSelected handles apart from the switch: items in
     * this group open the track info progress dialog for their row instead of acting on playback
     * or the cache.
     */
    static final int PLAYTRACK_CONTEXT_MENU_ITEM = 6;
    private static final String EVENT_NAME = "Podcast";

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

	private Playlist playlist;
    private AudioService audioService;
    private AudioCacheService cacheService;
    private AudioServiceReceiver audioReceiver;
    private AudioCacheServiceReceiver cacheReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private CacheSnapshot cacheListener;
    private CacheRefreshTask cacheTask;
    private LocalBroadcastManager localBroadcastManager;

	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView titleView;
    /**
     * -1 means the index has not been looked up yet; onCreate fills it from AppHelper, and the
     * share actions use it to get this activity's title when no track text is available.
     */
    int activityIndex = -1;
    private int toolbarColor;
    private MenuItem refreshMenuItem;

	/**
	 * True while the track info dialog is meant to be on screen; it is saved and restored with the
	 * instance state and cleared by the dialog's OK button or by cancelling it.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;
	/**
	 * Vertical scroll of the track info description, captured in onSaveInstanceState and reapplied
	 * in onPrepareDialog so a rotated dialog reopens at the same place.
	 */
	int trackInfoScrollY;
	/**
	 * The trackInfo strings are the dialog's content; showTrackInfo fills them, onPrepareDialog
	 * copies them into the views, and each empty or null one hides its whole section.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Track whose info lookup is in progress; non-null here makes onCreate treat a restored
	 * instance as still querying, and onPrepareDialog reads it to start the lookup.
	 */
	AudioItem gettingTrackItem;
	/**
	 * Compared by isNewHtml with a live stream's uri; when they are equal, the metadata fetch is
	 * skipped and the dialog is shown with empty stream info. It is saved under the key
	 * LastBad7Html.
	 */
	volatile String lastBadHtml;
    /**
     * Last text passed to showStatus, kept so it can be saved and shown again after the activity
     * is recreated.
     */
    private String statusText;
	/**
	 * Running lookup, cancelled when the progress dialog is cancelled or the activity is
	 * destroyed, and set to null by showTrackInfo once a result arrives.
	 */
	TrackInfoTask trackInfoTask;

	/**
	 * Name under which the playlist manager loads, saves and expands this activity's list; the
	 * same name goes into the load intent that is attached to play intents.
	 */
	private static final String PLAYLIST_FILENAME = "Podcast_1607888422_bc656e49c4_playlist.json";

    /**
     * FILE_CACHE_FILENAME is made the cache service's current file and STREAM_CACHE_FILENAME is
     * preloaded; a LOADED broadcast naming either one triggers a cache refresh and a redraw.
     */
    private static final String FILE_CACHE_FILENAME = "audio_cache.dat";
    private static final String STREAM_CACHE_FILENAME = "Podcast_1607888422_bc656e49c4_cache.dat";

    /**
     * Gates the Download and Download-and-play entries in the context menu for remote episodes
     * that are not cached.
     */
    private static boolean showDownloadOptions = true;

    /**
     * Reloaded from PodcastPreferences in each onStart.
     */
    private PlayerType preferredPlayer = PlayerType.STREAM;
	/**
	 * Set when a non-configuration instance is retained and cleared again in onPause.
	 */
	private boolean retainingInstance;
	private Toast toast = null;
	/**
	 * True when the track resource arrays describe a list that the playlist manager must expand;
	 * it decides between loading and direct building in onCreate, saving in onStop and reloading
	 * in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * Records a request for the refresh spinner made before the refresh menu item existed, so
	 * onCreateOptionsMenu can start it once the item is inflated.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Whether the options menu keeps its refresh item; when false, the item is removed and
	 * refreshMenuItem stays null, so spinner calls do nothing.
	 */
	private boolean needRefreshAction;
	/**
	 * Requests that the first track start once both the list and the audio service are ready; it
	 * is cleared after the first attempt in refreshList or on service connection.
	 */
	private boolean autoPlayPending;

    private int titleColor = 0xe0ffffff;
    private int subtitleColor = 0xe0ffffff;

	/**
	 * serviceBinding is set as soon as bindService is called and serviceBound when the connection
	 * arrives; onStart checks both so it never binds twice, and onStop unbinds if either is set.
	 */
	private boolean serviceBound = false;
	private boolean serviceBinding = false;
	/**
	 * Same pair of flags as for the audio service, applied to the cache service connection.
	 */
	private boolean cacheBound;
	private boolean cacheBinding;
    /**
     * Each ringtone, notification and alarm menu group does nothing unless its matching flag is
     * true.
     */
    private boolean canSetRingtone = false;
    private boolean canSetNotification = false;
    private boolean canSetAlarm = false;
    /**
     * shareEnabled adds a Share entry to every row's context menu and lets that entry run;
     * showShareAction pins the toolbar share item as always visible instead of removing it.
     */
    private boolean shareEnabled = true;
    private boolean showShareAction = true;
	/**
	 * Next visibility for the blinking current-time view, flipped on each blink tick.
	 */
	private boolean blinkVisible = false;

	private static ActivityHelper activityHelper = new ActivityHelper();
    private static final String EXTRA_AUTOPLAY_TRACK = "AutoPlayTrack";

    /**
     * Created while the activity is constructed, so posted runnables run on that thread, the one
     * that creates and updates the dialogs.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation captured at the end of onCreate; -1 until then.
     */
    private int lastRotation = -1;

    /**
     * Track index from the launching intent's AutoPlayTrack extra, -1 when absent; it is consumed
     * once by refreshList or by the audio service connection and reset to -1 so a reconnect does
     * not replay it.
     */
    private int autoPlayTrack = -1;

    /**
     * Carry a ringtone request across the permission dialogs and the system settings screen; each
     * path resets both to -1 when the request completes, is refused or is cancelled.
     */
    private int pendingRequestCode = -1;
    private int pendingTrackIndex = -1;
    /**
     * Request code for the system write-settings screen, checked in onActivityResult.
     */
    private static final int REQUEST_CODE_WRITE_SETTINGS = 50;

    /**
     * These three codes serve both as runtime permission request codes and as the switch values
     * that choose the ringtone type in requestRingtonePermission and onRequestPermissionsResult.
     */
    private static final int REQUEST_SET_RINGTONE = 1;
    private static final int REQUEST_SET_NOTIFICATION = 2;
    private static final int REQUEST_SET_ALARM = 3;

    /**
     * Ids for the managed dialogs: the track info view and the indeterminate progress dialog shown
     * while the info is fetched.
     */
    final static int DIALOG_TRACK_INFO = 2;
    final static int DIALOG_TRACK_SEARCH_PENDING = 3;

	/**
	 * Group ids written into context menu items; onContextItemSelected switches on the group id,
	 * while the item id holds the track index.
	 */
	final static int MENU_GROUP_RINGTONE = 1;
	final static int MENU_GROUP_NOTIFICATION = 2;
	final static int MENU_GROUP_ALARM = 3;
	final static int MENU_GROUP_SHARE = 4;
    final static int MENU_GROUP_DOWNLOAD_AND_PLAY = 11;
    final static int MENU_GROUP_DOWNLOAD = 12;
    final static int MENU_GROUP_CANCEL_DOWNLOAD = 13;
    final static int MENU_GROUP_STREAM = 14;
    final static int MENU_GROUP_PLAY = 15;
    final static int MENU_GROUP_PAUSE = 16;
    final static int MENU_GROUP_STOP = 17;
    final static int MENU_GROUP_REWIND = 18;
    final static int MENU_GROUP_CACHE_DELETE = 19;

    /**
     * Reconciles this activity's list with whatever the audio service already holds once the
     * binding completes, then performs any pending autoplay.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {

		@Override
		public final void onServiceConnected(ComponentName className, IBinder binder) {
            // The binder carries a reference to the service; if it resolves to null the service
            // stays null and the list reconciliation below is skipped.
            audioService = (AudioService)((ServiceBinder)binder).serviceReference.get();
			serviceBound = true;
			if (playlist != null && audioService != null) {
                // show playing status (if applicable)
                Playlist serviceList = audioService.getPlaylist();
                // When the service already holds a non-empty list, it is adopted only if it is
                // this same playlist, so the UI shows the service's current index and state; a
                // different list keeps playing untouched.
                if (serviceList != null && serviceList.size() != 0) {
                    if (playlist.isSamePlaylist(serviceList)) {
                        playlist = serviceList;
                        // The value 2 is the same player type this activity puts into every
                        // PLAYER_TYPE extra it sends to the service.
                        audioService.playerType = 2;
                        audioService.setActive(true);
                        EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.setPlaylist(serviceList);
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setActive(true);
                }

				// refresh status of files in the cache
				cacheTask = new CacheRefreshTask();
				if (cacheTask != null)
					cacheTask.execute(new Void[0]);

                // Same rule as refreshList: the requested track starts only when the service is
                // stopped, or paused on another list. For example, paused on this list leaves the
                // paused track alone. Either way the request is consumed.
                if (autoPlayTrack >= 0) {
                    // As in the list refresh, it plays only when the service is stopped, or
                    // paused on a different list.
                    if (audioService.isStopped() || (audioService.isPaused() && !playlist.isSamePlaylist(audioService.getPlaylist())))
                        playTrackAt(autoPlayTrack);
                    autoPlayTrack = -1;
					autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrackAt(0);
                    autoPlayPending = false;
                }
			}
            // Rebuilding the options menu lets onPrepareOptionsMenu recompute whether the
            // go-to-current-track item is visible.
            supportInvalidateOptionsMenu();
		}

		@Override
		public final void onServiceDisconnected(ComponentName className) {
			serviceBound = false;
		}

	};

	/**
	 * Points the cache service at this activity's cache files, hands it to the adapter for per-row
	 * download state, and schedules a state refresh.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {

		@Override
		public final void onServiceConnected(ComponentName className, IBinder binder) {
            cacheService = (AudioCacheService)((ServiceBinder)binder).serviceReference.get();
			cacheBound = true;
			// The cache flag is already set, but with no service object there is nothing to
			// configure, so the rest is skipped.
			if (cacheService == null)
				return;
            cacheService.setCurrentFile(FILE_CACHE_FILENAME);
			cacheService.preload(STREAM_CACHE_FILENAME);
            // Reactivates the audio service when it is already playing this list, so it keeps
            // reporting for it.
            if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                audioService.setActive(true);
            }
			EpisodeAdapter adapter = (EpisodeAdapter)recyclerView.getAdapter();
			if (adapter != null)
				adapter.setCacheSnapshot(cacheService);
			cacheTask = new CacheRefreshTask();
			if (cacheTask != null)
				cacheTask.execute(new Void[0]);
		}

		// The adapter is told to stop reading from the service so rows no longer query a
		// disconnected cache.
		@Override
		public final void onServiceDisconnected(ComponentName className) {
			cacheBound = false;
			cacheListener = null;
			EpisodeAdapter adapter = (EpisodeAdapter)recyclerView.getAdapter();
			if (adapter != null)
				adapter.setCacheSnapshot(null);
		}

	};

	/**
	 * Each tick shows the current-time view if blinkVisible is true, hides it otherwise, then
	 * flips the flag, so the view alternates on successive ticks.
	 */
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {

		@Override
		public final void run() {
			if (currentTimeView != null) {
				currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}

	});

    /**
     * Polls the service position into the seek bar and time label, then reposts itself every 1000
     * ms only while the service reports playing, so updates stop by themselves on pause or stop.
     */
    private Runnable progressUpdater = new Runnable() {

        @Override
        public final void run() {
            if (audioService != null && seekBar != null) {
                int timeNow = audioService.getPosition();
                // -1 means the service has no position; the bar gets that value and the label
                // shows 0:00.
                if (timeNow != -1) {
                    seekBar.setProgress(timeNow);
                    setCurrentTimeText(TimeFormatter.format(timeNow));
                } else {
                    seekBar.setProgress(timeNow);
                    setCurrentTimeText("0:00");
                }
                if (audioService.isPlaying())
                    seekBar.postDelayed(progressUpdater, 1000L);
            }
        }

    };

	/**
	 * Wraps the play intent so another component can start playback later; the download-and-play
	 * menu action hands it to the cache service to fire when the download finishes.
	 */
	static PendingIntent buildPlayPendingIntent(Context context, Playlist playlist, int trackIndex, String title, int requestCode) {
		Intent playIntent = buildPlayIntent(context, playlist, trackIndex, title);
		return PendingIntent.getService(context, requestCode, playIntent, 0);
	}

	/**
	 * Builds a PLAY intent for the audio service that names the track, the playlist id and the
	 * manager prefix, and carries a pending intent that starts the manager loading
	 * PLAYLIST_FILENAME. That pending intent takes a fresh code from RequestCodes.next(), because
	 * pending intents differing only in extras would otherwise be treated as the same one.
	 */
	private static Intent buildPlayIntent(Context context, Playlist playlist, int trackIndex, String title) {
		Intent playIntent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, context, AudioService.class);
		playIntent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
		playIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
		if (playlist != null)
			playIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_ID", playlist.id);
        playIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1607888422_bc656e49c4_PlaylistManager.getPrefix());
		// The title extra is added only for a non-empty title; null and empty both leave it out.
		if (title != null && !title.isEmpty())
			playIntent.putExtra("com.mivorio.dev22397.app142262.extra.TITLE", title);
		Intent loadPlaylistIntent = Podcast_1607888422_bc656e49c4_PlaylistManager.createLoadIntent(context, PLAYLIST_FILENAME);
		PendingIntent loadPlaylistPendingIntent = PendingIntent.getService(context, RequestCodes.next(), loadPlaylistIntent, 0);
		playIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_LOAD_INTENT", loadPlaylistPendingIntent);
		return playIntent;
	}

    /**
     * Builds share text from an item: the title, then the non-empty parts among artist, album and
     * formatted release date in parentheses, then the uri, all inside the listening_to string. For
     * example, title Ep 1, artist Ann and album Show give "Ep 1 (Ann, Show) " followed by the uri.
     * Without a title only the uri is used, and a null item yields the bare listening_to text.
     */
    private String buildTrackSubtitle(AudioItem item) {
        String subtitle = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String release = item.date;
                boolean showArtist = artist != null && artist.length() > 0;
                boolean showAlbum = album != null && album.length() > 0;
                boolean showRelease = release != null && release.length() > 0;
                // Parentheses are added only when at least one of the three parts is present; the
                // branches differ only in where a separating comma is needed.
                if (showArtist || showAlbum || showRelease) {
                    title += " (";
                    if (showArtist) {
                        title += artist;
                        if (showAlbum)
                            title += ", " + album;
                        if (showRelease) {
                            Date date = DateParser.parse(release);
                            // The release string goes through DateParser, then is formatted for
                            // the current locale with abbreviated names and the date shown.
                            title += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                        }
                    } else if (showAlbum) {
                        title += album;
                        if (showRelease) {
                            Date date = DateParser.parse(release);
                            title += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                        }
                    } else {
                        if (showRelease) {
                            Date date = DateParser.parse(release);
                            title += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                        }
                    }
                    title += ")";
                }
                if (title.length() > 0)
                    subtitle += title + " ";
                subtitle += item.uri;
            } else {
                title = item.uri;
                if (title != null && title.length() > 0) {
                    subtitle += item.uri;
                }
            }
        }
        return getString(R.string.listening_to, subtitle);
    }

    /**
     * Stores the request and track first, because the permission result and the rationale dialog
     * read the pending fields rather than the arguments. When storage permission is already
     * granted, the ringtone is set at once and the pending fields are cleared.
     */
    private void requestRingtonePermission(int requestCode, final int trackIndex) {
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // When a rationale is due, the system request is made only after the user presses OK;
            // pressing Cancel or dismissing the dialog drops the pending request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Podcast_1607888422_bc656e49c4.this,
                                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                        pendingRequestCode);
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
                    public final void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                };
                showConfirmDialog(message, listener, cancelListener);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        requestCode);
            }
        } else {
            // Maps the request code to the RingtoneManager type; an unknown code does nothing but
            // still clears the pending fields.
            switch (requestCode) {
                case REQUEST_SET_RINGTONE:
                    setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case REQUEST_SET_NOTIFICATION:
                    setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case REQUEST_SET_ALARM:
                    setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            pendingRequestCode = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Asks the playlist manager service to load the saved list if it is no older than maxAge
     * milliseconds; onCreate and onRestart pass 86400000, which is 24 × 60 × 60 × 1000, one day.
     * The outcome comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and the latter
     * leads to expandPlaylist.
     */
    private void loadPlaylist(long maxAge) {
        Intent loadPlaylistIntent = new Intent("com.mivorio.dev22397.app142262.Podcast_1607888422_bc656e49c4.PlaylistManager.action.LOAD",
                null,
                this,
                Podcast_1607888422_bc656e49c4_PlaylistManager.class);
        loadPlaylistIntent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        loadPlaylistIntent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(loadPlaylistIntent);
    }

	/**
	 * Receives a finished lookup: clears the task and pending item at once so a later save does
	 * not restart the lookup, then posts the dialog work to the handler.
	 */
	void showTrackInfo(final AudioItem item, final StreamInfo streamInfo) {
		trackInfoTask = null;
		gettingTrackItem = null;
		if (handler != null) {
			handler.post(new Runnable() {

				@Override
				public final void run() {
					// The progress dialog is removed rather than dismissed, so the next lookup
					// builds and prepares it afresh.
					removeDialog(DIALOG_TRACK_SEARCH_PENDING);

					String shoutcast = "";
					// StreamInfo.empty() is compared by identity; that instance, like null, means
					// no stream metadata, so the title stays plain and the stream section is
					// empty.
					if (streamInfo != null && streamInfo != StreamInfo.empty()) {
						String nl = System.getProperty("line.separator");
						// A non-empty song title from the stream is placed below the item title
						// after a blank line.
						if (streamInfo.getSongTitle().length() > 0) {
							trackInfoTitle = item.title + nl + nl + streamInfo.getSongTitle();
						} else {
							trackInfoTitle = item.title;
						}
						shoutcast += getString(streamInfo.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)
								 + nl
								 + getString(R.string.metadata_current_listeners, Integer.valueOf(streamInfo.currentListeners), Integer.valueOf(streamInfo.uniqueListeners))
								 + nl
								 + getString(R.string.metadata_peak_listeners, Integer.valueOf(streamInfo.peakListeners))
								 + nl
								 + getString(R.string.metadata_max_listeners, Integer.valueOf(streamInfo.maxListeners))
								 + nl
								 + getString(R.string.metadata_bitrate, Integer.valueOf(streamInfo.bitrate));
					} else {
						trackInfoTitle = item.title;
					}
					trackInfoShoutcast = shoutcast;
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = item.description;
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					// showDialog creates the dialog once through onCreateDialog, and
					// onPrepareDialog copies the fields set above into its views on every show.
					showDialog(DIALOG_TRACK_INFO);

					isNewHtml(item.uri);
				}

			});
		}
	}

	/**
	 * Applies the repeat mode to the service and the list, and stores its enum name under
	 * REPEAT_MODE with commit, which writes synchronously. Passing a null announcement skips the
	 * toast, as the options menu does.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String announcement) {
		if (audioService != null)
			audioService.setRepeatMode(repeatMode);
		if (playlist != null)
			playlist.repeatMode = repeatMode;
		SharedPreferences p = getSharedPreferences("com.mivorio.dev22397.app142262.SoundBoardActivity", MODE_PRIVATE);
		if (p != null) {
			SharedPreferences.Editor e = p.edit();
			if (e != null) {
				e.putString("REPEAT_MODE", repeatMode.name());
				e.commit();
			}
		}
		// announce result
		showToast(announcement);
	}

	/**
	 * A single Toast is reused and its text replaced, so rapid taps on the mode buttons update one
	 * message instead of queueing several; null or empty text shows nothing.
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

	// The mode goes to the playlist and, when the service plays it, to the service's copy.
	private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String announcement) {
		// Unlike setRepeatMode, this writes nothing to preferences; with no playlist only the
		// toast appears.
		if (playlist != null) {
			playlist.shuffleMode = shuffleMode;
			if (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()))
				audioService.getPlaylist().shuffleMode = shuffleMode;
		}
		showToast(announcement);
	}

	/**
	 * OK and Cancel share one listener, which tells them apart by the which argument; dismissing
	 * the dialog goes to the cancel listener instead.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok, onClickListener)
        .setNegativeButton(android.R.string.cancel, onClickListener)
        .setOnCancelListener(onCancelListener)
        .create()
        .show();
	}

	/**
	 * Null service and empty or null names return false without touching storage; otherwise the
	 * service resolves the name to a path and the file is checked on disk.
	 */
	private static boolean cachedFileExists(AudioCacheService service, String fileName) {
		return service != null && fileName != null && fileName.length() > 0
				&& new File(service.getFilePath(fileName)).exists();
	}

    /**
     * True for a non-null string that differs from lastBadHtml.
     */
    private boolean isNewHtml(String body) {
    	return body != null && !body.equals(lastBadHtml);
    }

    /**
     * Explains the need and, on OK, opens the system screen that grants this package
     * write-settings access; the answer comes back through onActivityResult under
     * REQUEST_CODE_WRITE_SETTINGS, which continues to the storage permission.
     */
    private void requestWriteSettingsPermission(int requestCode, final int trackIndex) {
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;
        String message = getString(R.string.write_settings_permission_request);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.mivorio.dev22397.app142262"));
                        startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS);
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
            public final void onCancel(DialogInterface dialog) {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }

        };
        showConfirmDialog(message, listener, cancelListener);
    }

    // hands the freshly loaded list to the audio service, keeping the track that is actually playing current
    private void syncServicePlaylist(Playlist loadedList) {
        // Without a service or a loaded list nothing happens; a service holding no list simply
        // receives the loaded one.
        if (audioService != null && loadedList != null) {
            Playlist svcList = audioService.getPlaylist();
            if (svcList != null) {
                Playlist.prepare();
                // When the service list differs from this activity's list, it must at least be the
                // same playlist; otherwise the service keeps what it plays and nothing is handed
                // over.
                if (!svcList.equals(playlist)) {
                    if (!svcList.isSamePlaylist(loadedList))
                        return;
                    // current planned index may have been off at the time we requested
                    // the list, so use the track that's actually playing
                    int currentIndex = svcList.getCurrentIndex();
                    // The service's index is trusted only if it points at the item actually
                    // playing. Otherwise the playing item is looked up in the loaded list by
                    // identity, then by uri. For example, if it now sits at position 5, the loaded
                    // list's current index becomes 5.
                    if (currentIndex == -1 || !AudioItem.areSame(svcList.getItem(currentIndex), audioService.getCurrentItem())) {
                        AudioItem curItem = audioService.getCurrentItem();
                        if (curItem != null) {
                            currentIndex = loadedList.indexOf(curItem);
                            if (currentIndex == -1)
                                currentIndex = loadedList.indexOfUri(curItem.uri);
                        } else {
                            currentIndex = -1;
                        }
                    }
                    if (loadedList.isValidIndex(currentIndex))
                        loadedList.setCurrentIndex(currentIndex);
                }
                // The playback state is copied so the adapter draws the loaded list as playing,
                // paused or stopped like the service.
                loadedList.state = audioService.getState();
            }
            audioService.setPlaylist(loadedList);
            audioService.playerType = 2;
        }
    }

    /**
     * Keeps the text for saving and restoring, and finds the title view lazily because onStop and
     * playTrackAt set it to null.
     */
    private void showStatus(String status) {
        statusText = status;
        if (titleView == null)
            titleView = (TextView) findViewById(R.id.track_title);
        if (titleView != null)
            titleView.setText(status);
    }

    /**
     * Sets the current index before handing the list to the service, so the service receives a
     * list already pointing at the chosen track. Nothing is sent if the adapter has no item at
     * that index or the service is not bound.
     */
    private void playTrackAt(int trackIndex) {
        if (playlist != null)
            playlist.setCurrentIndex(trackIndex);
        EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
        AudioItem itemToPlay = (adapter != null) ? (AudioItem)adapter.getItem(trackIndex) : null;
        if (itemToPlay != null && audioService != null) {
            // set the list (if necessary) and play
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setActive(true);
            Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
            // A saved cache progress of 0 or more is sent as the seek position, so the episode
            // resumes where it was left; a negative value means none.
            if (cacheService != null) {
                int progress = cacheService.getProgress(itemToPlay.uri);
                if (progress >= 0)
                    playIntent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", progress);
            }
            startService(playIntent);
            // Cleared so showStatus finds the title view again.
            titleView = null;
            // Starting the service also binds to it when no binding exists yet, so the connection
            // callback can later adopt the list.
            if (!serviceBound) {
            	serviceBinding = true;
            	bindService(playIntent, audioConnection, BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Checks in order: external storage is mounted, a playlist exists, the index is valid, the
     * item is not a live stream, and either a phone is present or the type is not the ringtone. A
     * device without telephony can therefore set a notification or alarm sound but gets the Wi-Fi
     * toast for a ringtone. The actual work is done by SetRingtoneService.
     */
    private void setAsRingtone(int trackIndex, final int ringtoneType) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(trackIndex))
                    item = playlist.getItem(trackIndex);
                if (item != null) {
                    if (!item.trackType.isLiveStream()) {
                        if (isPhoneAvailable() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            intent.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(intent);
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only the three RingtoneManager types used in this activity have labels; any other value
     * throws IllegalArgumentException.
     */
    private String getRingtoneTypeLabel(int ringtoneType) {
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(ringtoneType)));
        }
    }

	/**
	 * Lower-cases EVENT_NAME and adds a suffix, giving podcast_event.
	 */
	private static String getEventName() {
		return EVENT_NAME.toLowerCase() + "_event";
	}

	/**
	 * Repeat mode used when no playlist exists yet.
	 */
	private static Playlist.RepeatMode getRepeatMode() {
		return Playlist.RepeatMode.OFF;
	}

	/**
	 * Starts a rebuild of the list by the playlist manager: an item-less playlist carrying the
	 * same id and modes as the one built in onCreate becomes the manager's current list. The
	 * intent names the four track resource arrays, and the expanded result is saved to
	 * PLAYLIST_FILENAME. The refresh spinner runs until the EXPANDED or ERROR_EXPANDING broadcast
	 * hides it.
	 */
	private void expandPlaylist() {
		Intent expandPlaylistIntent = new Intent("com.mivorio.dev22397.app142262.Podcast_1607888422_bc656e49c4.PlaylistManager.action.EXPAND",
												 null,
												 getApplicationContext(),
												 Podcast_1607888422_bc656e49c4_PlaylistManager.class);
		Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
		builder.id = "Podcast_1607888422_bc656e49c4/podcast_playlist_28";
		builder.source = Playlist.PlaylistSource.MANUAL;
		builder.shuffleMode = getShuffleMode();
		builder.repeatMode = Playlist.RepeatMode.OFF;
		builder.itemClassName = "com.mivorio.dev22397.app142262.Podcast_1607888422_bc656e49c4_Episode";
        Podcast_1607888422_bc656e49c4_PlaylistManager.setCurrentPlaylist(builder.build());
		expandPlaylistIntent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1607888422_bc656e49c4_track_files);
		expandPlaylistIntent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1607888422_bc656e49c4_track_titles);
		expandPlaylistIntent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1607888422_bc656e49c4_track_descriptions);
		expandPlaylistIntent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1607888422_bc656e49c4_track_types);
        expandPlaylistIntent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		expandPlaylistIntent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(expandPlaylistIntent);
		showRefreshAction();
	}

	/**
	 * Creates the adapter the first time and afterwards only swaps in the current list and cache
	 * service; then it restores the scroll position and runs any pending autoplay. Without a
	 * RecyclerView nothing happens.
	 */
	private void refreshList() {
        if (recyclerView == null)
            return;
        if (recyclerView.getAdapter() == null)
            recyclerView.setAdapter(new EpisodeAdapter(this, this, this, playlist, cacheService, R.layout.podcast_list_row_podcast_1607888422_bc656e49c4));
        else {
            EpisodeAdapter adapter = (EpisodeAdapter)recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
                if (cacheService != null)
                    adapter.setCacheSnapshot(cacheService);
            }
        }
        restoreListPosition();
        if (playlist != null && audioService != null) {
            // A requested track starts only when the service is stopped, or paused on another
            // list. For example, paused on this list leaves the paused track alone. Either way the
            // request is consumed.
            if (autoPlayTrack >= 0) {
                boolean same = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !same))
                    playTrackAt(autoPlayTrack);
                autoPlayTrack = -1;
            } else {
                // With nothing requested, returning here leaves autoPlayPending untouched;
                // otherwise track 0 follows the same stopped-or-paused-elsewhere rule.
                if (!autoPlayPending)
                    return;
                boolean same = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !same))
                    playTrackAt(0);
            }
            autoPlayPending = false;
        }
	}

	/**
	 * Precedence is the playlist's mode, then the service's mode, then SEQUENTIAL when neither
	 * exists.
	 */
	private Playlist.ShuffleMode getShuffleMode() {
		Playlist.ShuffleMode shuffleMode = null;
		if (shuffleMode == null)
		{
			if (playlist != null)
				shuffleMode = playlist.shuffleMode;
			else if (audioService != null)
				shuffleMode = audioService.getShuffleMode();
			else
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
		}
		return shuffleMode;
	}

	/**
	 * Scrolls to the row index saved by saveListPosition in this activity's own preferences,
	 * defaulting to the first row.
	 */
	private void restoreListPosition() {
        SharedPreferences p = getPreferences(Context.MODE_PRIVATE);
        if (p != null) {
            int listIndex = p.getInt("listIndex", 0);
            if (layoutManager != null)
				layoutManager.scrollToPosition(listIndex);
        }
	}

	/**
	 * Finds the time view lazily and ignores the text if the layout has none.
	 */
	private void setCurrentTimeText(String text) {
		if (currentTimeView == null)
			currentTimeView = (TextView)findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(text);
	}

	/**
	 * Stores the first fully visible row, or 0 when none is fully visible, as when the list is
	 * empty. It also stores the list's playback state name and current track beside it, with
	 * commit so they are written before the activity goes away.
	 */
	private void saveListPosition() {
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == -1)
                listIndex = 0;
            SharedPreferences p = getPreferences(Context.MODE_PRIVATE);
            if (p != null) {
                SharedPreferences.Editor e = p.edit();
                if (e != null) {
                    e.putInt("listIndex", listIndex);
                    if (playlist != null) {
                        e.putString("playerState", playlist.state.name());
                        e.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    e.commit();
                }
            }
		}
	}

	/**
	 * True only when the audio service exists and holds the same playlist as this activity.
	 */
	private boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

    /**
     * Below API 23 (Android M) there is no separate write-settings grant, so the check passes.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * A null TelephonyManager counts as available, so only a device that reports no phone type
     * blocks a ringtone.
     */
    private boolean isPhoneAvailable() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

	/**
	 * If the refresh item is not inflated yet, the flag stays set so onCreateOptionsMenu can
	 * expand its action view later.
	 */
	private void showRefreshAction() {
		startProgressWhenReady = true;
		if (refreshMenuItem != null)
		{
			android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
			startProgressWhenReady = false;
		}
	}

	/**
	 * Collapses the refresh action view and drops any deferred request.
	 */
	private void hideRefreshAction() {
		if (refreshMenuItem != null)
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
		startProgressWhenReady = false;
	}

    /**
     * The manager reads the list through setCurrentPlaylist, so it must be set before the service
     * starts.
     */
    private void savePlaylist() {
        Intent savePlaylistIntent = new Intent("com.mivorio.dev22397.app142262.Podcast_1607888422_bc656e49c4.PlaylistManager.action.SAVE",
                null,
                this,
                Podcast_1607888422_bc656e49c4_PlaylistManager.class);
        savePlaylistIntent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Podcast_1607888422_bc656e49c4_PlaylistManager.setCurrentPlaylist(playlist);
        startService(savePlaylistIntent);
    }

	/**
	 * Negative indexes are ignored. The episode screen receives the index in TRACK_INDEX and reads
	 * the list through the manager's current playlist, so that is set before launching through
	 * AdManager.
	 */
	@Override
	public final void onItemClick(int index) {
		if (index < 0)
			return;
		Intent intent = new Intent(this, Podcast_1607888422_bc656e49c4_Episode.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("TRACK_INDEX", index);
        Podcast_1607888422_bc656e49c4_PlaylistManager.setCurrentPlaylist(playlist);
        AdManager.launch(this, new ActivityLaunch(this, intent));
	}

	/**
	 * Builds the row menu with the track index as every item's id. Remote episodes not yet cached
	 * get download, stream and transport entries from the live service and cache state; local or
	 * cached episodes get entries from the playlist's stored state. Without a cache service only
	 * Share can appear.
	 */
	@Override
	public final void onCreateContextMenu(ContextMenu menu, int index) {
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null)
				menu.setHeaderTitle(item.title);
			else
				menu.setHeaderTitle(R.string.audio_context_menu_title);

            if (cacheService != null) {
    			if (item != null && item.isRemote() && !item.isLocal() && !cacheService.isCached(item.uri)) {
    				if (showDownloadOptions) {
    					String uri = item.uri;
    					CacheItem.CacheState state;
    					// For a remote episode in state NONE this shows Download and play and
    					// Download, and Stream as well; a STREAMING episode keeps Download but
    					// loses Download-and-play and Stream.
    					boolean promptDownload = cacheService != null
    							&& (state = cacheService.getState(uri)) != CacheItem.CacheState.QUEUED
    							&& state != CacheItem.CacheState.DOWNLOADING
    							&& state != CacheItem.CacheState.DOWNLOADED
    							&& state != CacheItem.CacheState.PLAYING;

    					if (promptDownload) {
    						// don't show the download and play option while streaming
    						if (cacheService.getState(item.uri) != CacheItem.CacheState.STREAMING) {
    							menu.add(MENU_GROUP_DOWNLOAD_AND_PLAY, index, 0, R.string.audio_context_menu_download_and_play);
    						}
    						menu.add(MENU_GROUP_DOWNLOAD, index, 0, R.string.audio_context_menu_download);
    					}
    				}
    				String uri = item.uri;
    				boolean isDownloading = cacheService != null && cacheService.getState(uri) == CacheItem.CacheState.DOWNLOADING;
    				if (isDownloading)
    					menu.add(MENU_GROUP_CANCEL_DOWNLOAD, index, 0, R.string.audio_context_menu_cancel_download);
    				String strUri = item.uri;
    				CacheItem.CacheState state;
                    boolean promptStream = cacheService != null
                    		&& (state = cacheService.getState(strUri)) != CacheItem.CacheState.STREAMING
                    		&& state != CacheItem.CacheState.DOWNLOADING
                    		&& state != CacheItem.CacheState.DOWNLOADED
                    		&& state != CacheItem.CacheState.PLAYING;

                    if (promptStream)
    					menu.add(MENU_GROUP_STREAM, index, 0, R.string.audio_context_menu_stream);
                    // For remote items the service's own playing and paused flags decide Pause,
                    // Stop and Rewind; Rewind needs a position above 0 for the current track.
                    boolean playingMe = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean playingThis = playingMe && playlist.isCurrent(index);
    				if (playingThis && audioService.isPlaying())
    					menu.add(MENU_GROUP_PAUSE, index, 0, R.string.audio_context_menu_pause);
    				if (playingThis && (audioService.isPlaying() || audioService.isPaused())) {
    					menu.add(MENU_GROUP_STOP, index, 0, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
    					    menu.add(MENU_GROUP_REWIND, index, 0, R.string.audio_context_menu_rewind);
                        }
    				} else if (cacheService.getProgress(item.uri) > 0) {
    					menu.add(MENU_GROUP_REWIND, index, 0, R.string.audio_context_menu_rewind);
    				}
    			} else {
                    boolean playingMe = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean playingThis = playingMe && playlist.isCurrent(index);
                    AudioService.PlaybackState state = playlist.state;

    				// Play is offered unless this row is the current track and the list's state is
    				// Playing; Pause also covers Preparing, and Stop appears in any state other
    				// than Stopped.
    				if (!playingThis || state != AudioService.PlaybackState.Playing)
    					menu.add(MENU_GROUP_PLAY, index, 0, R.string.audio_context_menu_play);
    				if (playingThis) {
    					if (state == AudioService.PlaybackState.Playing || state == AudioService.PlaybackState.Preparing)
    						menu.add(MENU_GROUP_PAUSE, index, 0, R.string.audio_context_menu_pause);
    					if (state != AudioService.PlaybackState.Stopped)
    						menu.add(MENU_GROUP_STOP, index, 0, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
    					    menu.add(MENU_GROUP_REWIND, index, 0, R.string.audio_context_menu_rewind);
                        }
    				} else if (cacheService.getProgress(item.uri) > 0) {
    					menu.add(MENU_GROUP_REWIND, index, 0, R.string.audio_context_menu_rewind);
    				}
    				// Only cached items can have their downloaded copy deleted.
    				if (item != null && cacheService.isCached(item.uri))
    					menu.add(MENU_GROUP_CACHE_DELETE, index, 0, R.string.audio_context_menu_delete);
    			}
            }
            if (shareEnabled) {
                menu.add(MENU_GROUP_SHARE, index, 0, R.string.audio_context_menu_share);
            }
		}
	}

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Podcast_1607888422_bc656e49c4_activity_title);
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
    protected boolean isParentReachable()
    {
    	return activityHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Back from the write-settings screen: if access was granted and a request is pending, the
     * storage permission step runs next with the saved code and track; otherwise the pending
     * request is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_WRITE_SETTINGS) {
            if (canWriteSettings()) {
                // Settings permission has been granted; now request storage permission.
                if (pendingRequestCode != -1 && pendingTrackIndex != -1) {
                    requestRingtonePermission(pendingRequestCode, pendingTrackIndex);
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

	/**
	 * Handles the player buttons. Prev and Next go to the service only when it plays this list;
	 * otherwise they only move this list's current index and redraw the rows. Shuffle toggles
	 * between sequential and shuffled, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF
	 * again.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
				case R.id.play:
					// Hands the list to the service before playing so the button always plays this
					// activity's list, starting at its current index, or 0 without a list.
					if (audioService != null) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
						Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
						playIntent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
						playIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
						startService(playIntent);
                        getEventName();
                        getActivityTitleForAnalytics();
					}
					break;
				case R.id.pause:
					if (audioService != null) {
						Intent pauseService = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(pauseService);
					}
					break;
				case R.id.stop:
					if (audioService != null) {
						Intent stopService = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(stopService);
					}
					break;
				case R.id.prev:
                    if (isPlayingThisPlaylist()) {
                        Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                        startService(prevIntent);
                    } else if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
					break;
				case R.id.next:
                    if (isPlayingThisPlaylist()) {
                        Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                        startService(nextIntent);
                    } else if (playlist != null) {
                        playlist.advance(Playlist.AdvanceMode.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
					break;
				case R.id.indicator_shuffle:
					Playlist.ShuffleMode sm = getShuffleMode();
					if (sm == Playlist.ShuffleMode.SEQUENTIAL) {
						sm = Playlist.ShuffleMode.SHUFFLE;
						setShuffleMode(sm, getString(R.string.audio_shuffle_is_on));
					} else {
						sm = Playlist.ShuffleMode.SEQUENTIAL;
						setShuffleMode(sm, getString(R.string.audio_shuffle_is_off));
					}
					break;
				case R.id.indicator_repeat:
					Playlist.RepeatMode repeatMode = (playlist != null) ? playlist.repeatMode : getRepeatMode();
					switch (repeatMode)
					{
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
					break;
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
        // The item id is the track index set in onCreateContextMenu; -1 is not a track and goes to
        // the superclass.
        int position = item.getItemId();

        if (position == -1)
            return super.onContextItemSelected(item);

		int groupId = item.getGroupId();
        // Group PLAYTRACK_CONTEXT_MENU_ITEM opens the track info lookup in the else branch; any
        // group not listed in the switch goes to the superclass.
        if (groupId != PLAYTRACK_CONTEXT_MENU_ITEM) {
            switch (groupId) {
                case MENU_GROUP_RINGTONE:
                    // Write-settings access is obtained first when missing; the storage permission
                    // and the ringtone change follow from onActivityResult.
                    if (canSetRingtone) {
                        if (canWriteSettings())
                            requestRingtonePermission(REQUEST_SET_RINGTONE, position);
                        else
                            requestWriteSettingsPermission(REQUEST_SET_RINGTONE, position);
                    }
                    break;
                case MENU_GROUP_NOTIFICATION:
                    if (canSetNotification) {
                        if (canWriteSettings())
                            requestRingtonePermission(REQUEST_SET_NOTIFICATION, position);
                        else
                            requestWriteSettingsPermission(REQUEST_SET_NOTIFICATION, position);
                    }
                    break;
                case MENU_GROUP_ALARM:
                    if (canSetAlarm) {
                        if (canWriteSettings())
                            requestRingtonePermission(REQUEST_SET_ALARM, position);
                        else
                            requestWriteSettingsPermission(REQUEST_SET_ALARM, position);
                    }
                    break;
    			case MENU_GROUP_SHARE:
    	        	if (shareEnabled) {
    	        		Intent shareIntent = null;
    	        		if (playlist != null) {
    	        			AudioItem shareItem = playlist.getItem(position);
    	        			if (shareItem != null) {
    	        				// The share text is the row's subtitle; the activity title is used
    	        				// only if that text comes out empty.
    	        				String shareText = buildTrackSubtitle(shareItem);
    	        				if (shareText.length() == 0)
    	        					shareText = getString(R.string.listening_to, AppHelper.getActivityTitle(this, activityIndex));
    	        				shareIntent = new Intent(Intent.ACTION_SEND);
    	        				shareIntent.setType("text/plain");
    	        				shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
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
                case MENU_GROUP_DOWNLOAD_AND_PLAY:
            		if (playlist != null) {
            			AudioItem audioItem = playlist.getItem(position);
            			// Live streams cannot be downloaded. The pending play intent lets the
            			// download finish straight into playback. Without a bound cache service
            			// the same request is sent as a DOWNLOAD intent with the autoplay extras.
            			if (audioItem != null && audioItem.isRemote() && !audioItem.trackType.isLiveStream()) {
                            int requestCode = RequestCodes.next();
                            PendingIntent pendingIntent = buildPlayPendingIntent(this, playlist, position, audioItem.title, requestCode);
                            if (pendingIntent != null) {
                                if (cacheService != null)
                                    cacheService.queueDownloadWithOptions(audioItem.uri, false, true, pendingIntent);
                                else {
                                    Intent intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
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
                    break;
                case MENU_GROUP_DOWNLOAD:
            		if (playlist != null) {
            			AudioItem audioItem = playlist.getItem(position);
            			if (audioItem != null && audioItem.isRemote() && !audioItem.trackType.isLiveStream()) {
                            // Without a bound cache service the download is started by intent with
                            // autoplay off; otherwise it is queued directly.
                            if (cacheService == null) {
                                Intent intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);
                                startService(intent);
                            } else {
                                cacheService.queueDownload(audioItem.uri, false);
                            }
        				}
        			}
                    break;
    			case MENU_GROUP_CANCEL_DOWNLOAD:
            		if (playlist != null && cacheService != null) {
            			AudioItem audioItem = playlist.getItem(position);
            			if (audioItem != null) {
    						cacheService.cancelDownload(audioItem.uri);
            			}
            		}
    				break;
    			// Stream and Play both start the row's track, with any saved progress as the seek
    			// position.
    			case MENU_GROUP_STREAM:
                case MENU_GROUP_PLAY:
    				playTrackAt(position);
                    getEventName();
                    getActivityTitleForAnalytics();
    				break;
    			case MENU_GROUP_PAUSE:
            		if (audioService != null && playlist != null) {
            			// Pause and Stop act only when the row is the service's current track on
            			// this list; for any other row they do nothing.
            			boolean playingThis = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrent(position);
            			if (playingThis) {
    						audioService.playerType = 2;
    						audioService.setActive(true);
    						Intent pauseService = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
    						startService(pauseService);
            			}
            		}
    				break;
    			case MENU_GROUP_STOP:
            		if (audioService != null && playlist != null) {
            			boolean playingThis = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrent(position);
            			if (playingThis) {
    						audioService.playerType = 2;
    						audioService.setActive(true);
    						Intent stopService = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
    						startService(stopService);
            			}
            		}
    				break;
    			case MENU_GROUP_REWIND:
            		if (audioService != null && playlist != null) {
            			boolean changed = false;
            			boolean playingThis = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrent(position);
            			// For the playing track the player seeks to 0 and the saved progress is
            			// reset. For any other track only the saved progress is reset, so the next
            			// play starts from the beginning. The rows are redrawn in both cases.
            			if (playingThis) {
    						audioService.playerType = 2;
    						audioService.setActive(true);
                            audioService.seekTo(0);
                            if (cacheService != null)
        						cacheService.setProgress(playlist.getUri(position), 0);
                            changed = true;
                        } else if (cacheService != null) {
        					cacheService.setProgress(playlist.getUri(position), 0);
                            changed = true;
                        }
                        if (changed) {
                            // progress position changed
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
            		}
    				break;
    			case MENU_GROUP_CACHE_DELETE:
            		if (playlist != null) {
            			AudioItem deleteItem = playlist.getItem(position);
            			if (deleteItem != null) {
            				 // Deletes directly through the bound cache service, or by a DELETE
            				 // intent naming the uri when it is not bound.
            				 if (cacheService != null)
                				 cacheService.deleteCache(deleteItem.uri);
                			 else {
                				 Intent intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                				 intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", deleteItem.uri);
                				 startService(intent);
                			 }
            			}
            		}
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
        } else {
        	if (playlist != null) {
        		AudioItem infoItem = playlist.getItem(position);
        		if (infoItem != null) {
        			// The item must be stored before showDialog, because onPrepareDialog reads it
        			// to start the lookup.
        			gettingTrackItem = infoItem;
                    showDialog(DIALOG_TRACK_SEARCH_PENDING);
        		}
        	}
        }
        // Every group handled here is reported as consumed.
        return true;
	}

	/**
	 * Sets up the list view, restores the track info and refresh state, and reads the autoplay
	 * track from the launching intent. It then either asks the manager for the saved list or
	 * builds the list at once from resources. When the manager is already loading or expanding, no
	 * new request is made; its broadcast will deliver the list.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Podcast_1607888422_bc656e49c4_activity_title);
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

		if (activityIndex == -1)
			activityIndex = AppHelper.getActivityIndex(this);

		boolean startQueryHtml;
		if (savedInstanceState != null) {
			startQueryHtml = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = startQueryHtml;
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			gettingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A lookup that was still running when the instance was saved is treated like an open
			// dialog, so the list is requested with a max age of 0.
			if (gettingTrackItem != null)
				startQueryHtml = true;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
                showStatus(statusText);
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			startQueryHtml = false;
		}

        Intent intent = getIntent();
        if (intent != null)
        {
            autoPlayTrack = intent.getIntExtra(EXTRA_AUTOPLAY_TRACK, -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;

		if (!Podcast_1607888422_bc656e49c4_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1607888422_bc656e49c4_track_types, R.array.Podcast_1607888422_bc656e49c4_track_files);
			if (playlistExpandable) {
                needRefreshAction = true;
                // The saved list is accepted if at most a day old, unless track info is being
                // restored, when 0 is passed.
                loadPlaylist(!showingTrackInfo && !startQueryHtml ? 86400000L : 0L);
            } else {
				Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
				builder.id = "Podcast_1607888422_bc656e49c4/podcast_playlist_28";
				builder = builder.withResources(this, R.array.Podcast_1607888422_bc656e49c4_track_files, R.array.Podcast_1607888422_bc656e49c4_track_titles, R.array.Podcast_1607888422_bc656e49c4_track_descriptions, R.array.Podcast_1607888422_bc656e49c4_track_types);
				builder.source = Playlist.PlaylistSource.MANUAL;
				builder.shuffleMode = getShuffleMode();
				builder.repeatMode = Playlist.RepeatMode.OFF;
				builder.itemClassName = "com.mivorio.dev22397.app142262.Podcast_1607888422_bc656e49c4_Episode";
				playlist = builder.build();
				refreshList();
			}
		} else {
			// A restored instance already has these flags from its saved state; a fresh start
			// computes them, and the spinner is shown while the manager is expanding.
			if (savedInstanceState == null)
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1607888422_bc656e49c4_track_types, R.array.Podcast_1607888422_bc656e49c4_track_files);
            if (Podcast_1607888422_bc656e49c4_PlaylistManager.isExpanding(this))
                showRefreshAction();
        }

		// Volume keys on this screen adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
        findViewById(R.id.contentAdLayout);
        AdManager.loadAd();
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
            lastRotation = display.getRotation();
	}

	/**
	 * The track info dialog keeps its inflated view in trackInfoView so onPrepareDialog and
	 * onSaveInstanceState can reach it, and both OK and cancel clear showingTrackInfo. The
	 * progress dialog's cancel stops the running lookup and removes itself so the next showDialog
	 * builds it anew.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new android.support.v7.app.AlertDialog.Builder(this)
                         .setTitle(R.string.track_info_dialog_title)
                         .setView(trackInfoView)
                         .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

							@Override
							public final void onClick(DialogInterface dialog, int which) {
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
            case DIALOG_TRACK_SEARCH_PENDING:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            gettingTrackItem = null;
                            removeDialog(DIALOG_TRACK_SEARCH_PENDING);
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

	/**
	 * The refresh item survives only when needRefreshAction is set, and a spinner requested before
	 * the menu existed is started now; otherwise the item is removed and forgotten.
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                // The share item is pinned as always visible and given the share icon.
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
                showRefreshAction();
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
		return super.onCreateOptionsMenu(inflater, menu, true);
    }

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		findViewById(R.id.contentAdLayout);
		AdManager.loadAd();
	}

	/**
	 * Cancels any running lookup and drops the service reference before the superclass tears the
	 * activity down.
	 */
	@Override
	public void onDestroy() {
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		gettingTrackItem = null;
        audioService = null;

        super.onDestroy();
	}

	/**
	 * Share prefers the service's now-playing text plus its current uri, or builds the subtitle of
	 * this list's current item when the service has no track. When both give nothing, it falls
	 * back to the activity title. Go-to-current-track opens the episode screen only under the same
	 * condition that makes the item visible. Refresh saves the scroll position before
	 * re-expanding.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
		switch (item.getItemId()) {
        case R.id.share:
            {
                String shareText = "";
                if (audioService != null && audioService.hasTrack()) {
                    String title = audioService.getNowPlayingText();
                    // The now-playing text is skipped when it equals the placeholder no_track
                    // string.
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        shareText = getString(R.string.listening_to, title);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null) {
                        if (shareText.length() > 0)
                            shareText += " ";
                        shareText += currentItem.uri;
                    }
                } else {
                    if (playlist != null && playlist.getCurrentIndex() != -1) {
                        shareText = buildTrackSubtitle(playlist.getCurrentItem());
                    }
                }
                if (shareText.length() == 0)
                    shareText = getString(R.string.listening_to, AppHelper.getActivityTitle(this, activityIndex));
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(intent);
            }
            result = true;
            break;
		case R.id.preferences:
			startActivity(new Intent(this, PodcastPreferences.class));
            result = true;
			break;
        case R.id.goto_current_track:
            {
                boolean launched = false;
                if (playlist != null && audioService != null) {
                    boolean playingThis = playlist.isSamePlaylist(audioService.getPlaylist());
                    int currentIndex = playlist.getCurrentIndex();
                    if (playingThis && currentIndex != -1) {
                        Intent intent = new Intent(this, Podcast_1607888422_bc656e49c4_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", currentIndex);
                        Podcast_1607888422_bc656e49c4_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(intent);
                        launched = true;
                    }
                }
                if (!launched)
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            }
            result = true;
            break;
			case R.id.stop:
				if (audioService != null)
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                result = true;
				break;
			case R.id.shuffle_mode_off:
			case R.id.shuffle_mode_on:
				if (playlist != null)
				{
					setShuffleMode(item.getItemId() == R.id.shuffle_mode_on ? Playlist.ShuffleMode.SHUFFLE : Playlist.ShuffleMode.SEQUENTIAL, null);
                    result = true;
				}
				break;
			case R.id.repeat_mode_off:
				if (playlist != null)
				{
					setRepeatMode(Playlist.RepeatMode.OFF, null);
                    result = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null)
				{
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    result = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null)
				{
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    result = true;
				}
				break;
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                result = true;
                break;
			default:
				break;
        }
		// Anything not handled here goes to the superclass.
		return result || super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();

		// The scroll position and player state are saved on every pause so a later
		// restoreListPosition finds them.
		saveListPosition();

		retainingInstance = false;
	}

	/**
	 * For track info, each section (heading, rule line and text) is shown only when its field is
	 * non-empty and hidden completely otherwise. The description scroll is posted so it applies
	 * after layout. For the progress dialog, the lookup for gettingTrackItem starts here, which
	 * also restarts a lookup after the activity is recreated.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView title = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (title != null)
					title.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
				View artistLabel = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artist = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistLabel != null)
						artistLabel.setVisibility(View.VISIBLE);
					if (artistLine != null)
						artistLine.setVisibility(View.VISIBLE);
					if (artist != null) {
						artist.setText(trackInfoArtist);
						artist.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistLabel != null)
						artistLabel.setVisibility(View.GONE);
					if (artistLine != null)
						artistLine.setVisibility(View.GONE);
					if (artist != null)
						artist.setVisibility(View.GONE);
				}
				View albumLabel = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView album = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumLabel != null)
						albumLabel.setVisibility(View.VISIBLE);
					if (albumLine != null)
						albumLine.setVisibility(View.VISIBLE);
					if (album != null) {
						album.setText(trackInfoAlbum);
						album.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumLabel != null)
						albumLabel.setVisibility(View.GONE);
					if (albumLine != null)
						albumLine.setVisibility(View.GONE);
					if (album != null)
						album.setVisibility(View.GONE);
				}
				View yearLabel = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView year = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearLabel != null)
						yearLabel.setVisibility(View.VISIBLE);
					if (yearLine != null)
						yearLine.setVisibility(View.VISIBLE);
					if (year != null) {
						year.setText(trackInfoYear);
						year.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearLabel != null)
						yearLabel.setVisibility(View.GONE);
					if (yearLine != null)
						yearLine.setVisibility(View.GONE);
					if (year != null)
						year.setVisibility(View.GONE);
				}
				View shoutcastLabel = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcast = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastLabel != null)
						shoutcastLabel.setVisibility(View.VISIBLE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.VISIBLE);
					if (shoutcast != null) {
						shoutcast.setText(trackInfoShoutcast);
						shoutcast.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastLabel != null)
						shoutcastLabel.setVisibility(View.GONE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.GONE);
					if (shoutcast != null)
						shoutcast.setVisibility(View.GONE);
				}
				View descriptionLabel = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView description = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionLabel != null)
						descriptionLabel.setVisibility(View.VISIBLE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.VISIBLE);
					if (description != null) {
						description.setText(trackInfoDescription);
						description.setVisibility(View.VISIBLE);
						final ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (sv != null)
							sv.post(new Runnable() {

								@Override
								public final void run() {
									sv.scrollTo(0, trackInfoScrollY);
								}

							});
					}
				} else {
					if (descriptionLabel != null)
						descriptionLabel.setVisibility(View.GONE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.GONE);
					if (description != null)
						description.setVisibility(View.GONE);
				}
			}
		} else if (id == DIALOG_TRACK_SEARCH_PENDING) {
            final AudioItem item = gettingTrackItem;
			if (item != null) {
				// Live streams fetch stream metadata unless the uri matches lastBadHtml, in which
				// case the dialog opens at once with empty stream info.
				if (item.trackType.isLiveStream()) {
					if (isNewHtml(item.uri)) {
						gettingTrackItem = item;
						MetadataTask metadataTask = new MetadataTask(new StreamInfoListener(this, item));
						trackInfoTask = metadataTask;
						metadataTask.execute(new String[] { item.uri });
					} else {
						showTrackInfo(item, StreamInfo.empty());
					}
				} else {
					gettingTrackItem = item;
					TrackInfoCallback listener = new TrackInfoResultCallback(this, item);
					if (item.isAsset()) {
						AssetInfoTask assetInfoTask = new AssetInfoTask(listener);
						trackInfoTask = assetInfoTask;
						try {
                            String assetFile = item.uri;
                            String assetPath = (playlist != null) ? playlist.folder : null;
                            // Asset paths get the playlist folder prefix when it is non-empty; for
                            // example, folder audio and uri ep1.mp3 open audio/ep1.mp3.
                            String assetToOpen = (assetPath != null && !"".equals(assetPath)) ? (assetPath + "/" + assetFile) : assetFile;
                            assetInfoTask.execute(new AssetFileDescriptor[] { getAssets().openFd(assetToOpen) });
						} catch (IOException e) {
							// If the asset cannot be opened, the lookup state is cleared and a
							// runnable is posted to report that no track info is available.
							e.printStackTrace();
							trackInfoTask = null;
							gettingTrackItem = null;
							if (handler != null) {
								handler.post(new NoTrackInfoRunnable(this, item));
							}
						}
					} else {
						// Non-asset, non-live items are examined by URL.
						UrlInfoTask urlInfoTask = new UrlInfoTask(listener);
						trackInfoTask = urlInfoTask;
						urlInfoTask.execute(new String[] { item.uri });
					}
				}
			} else {
				// With no item to look up, the progress dialog is removed through the handler,
				// after this prepare call has returned, with a toast.
				if (handler != null) {
					handler.post(new TrackInfoErrorRunnable(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

        // The go-to-current-track item is visible only when the service holds this playlist and it
        // has a current index.
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            boolean enable = false;
            if (playlist != null && audioService != null) {
                boolean playingThis = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentIndex = playlist.getCurrentIndex();
                enable = playingThis && currentIndex != -1;
            }
            item.setVisible(enable);
        }
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only the first grant result is checked, and the track comes from pendingTrackIndex. Both
	 * pending fields are cleared afterwards whatever the outcome, including for request codes
	 * handled by the superclass.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case REQUEST_SET_RINGTONE:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
				break;
			case REQUEST_SET_NOTIFICATION:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case REQUEST_SET_ALARM:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		pendingRequestCode = -1;
		pendingTrackIndex = -1;
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// On return, an already expanded list is expanded again, and a saved one is reloaded if no
		// older than a day; lists built straight from resources are left as they are.
		if (playlistExpandable) {
			AdManager.onActivityRestart();
			PlaylistStatus status = Podcast_1607888422_bc656e49c4_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
				return;
			}
			if (status == PlaylistStatus.SAVED)
				loadPlaylist(86400000L);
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
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * The description scroll offset is read from the live view only while the dialog is showing;
	 * otherwise the last stored value is written.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (gettingTrackItem != null)
			outState.putParcelable("GettingTrackInfo", gettingTrackItem);
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View sv = trackInfoView.findViewById(R.id.scrollview);
			if (sv != null) {
				trackInfoScrollY = sv.getScrollY();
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
	 * Binds the audio service without starting it, while the cache service is both started and
	 * bound with BIND_IMPORTANT. If the cache service is still bound from before, its files are
	 * selected again. Each receiver is registered only when its field is null, matching onStop,
	 * which unregisters it and sets it back to null.
	 */
	@Override
	public void onStart() {
		super.onStart();

		preferredPlayer = PodcastPreferences.getPlayerType(this);
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent playIntent = new Intent("com.mivorio.dev22397.app142262.audio.action.START", null, this, AudioService.class);
			playIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
			bindService(playIntent, audioConnection, BIND_AUTO_CREATE);
		}
		if (!cacheBound && !cacheBinding) {
			cacheBinding = true;
			Intent cacheIntent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			startService(cacheIntent);
			bindService(cacheIntent, cacheConnection, BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		} else if (cacheBound && cacheService != null) {
            cacheService.setCurrentFile(FILE_CACHE_FILENAME);
			cacheService.preload(STREAM_CACHE_FILENAME);
        }
        if (cacheReceiver == null) {
            IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED");
            cacheFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE");
            cacheFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE");
            cacheFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED");
            cacheFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED");
            cacheFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED");
            cacheFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR");
            cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null)
                localBroadcastManager.registerReceiver(cacheReceiver, cacheFilter);
        }
        if (audioReceiver == null) {
            IntentFilter audioFilter = new IntentFilter("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.mivorio.dev22397.app142262.broadcast.ERROR");
            audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null)
                localBroadcastManager.registerReceiver(audioReceiver, audioFilter);
        }
        if (ringtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev22397.app142262.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev22397.app142262.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null)
                localBroadcastManager.registerReceiver(ringtoneReceiver, ringtoneFilter);
        }
        if (playlistReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev22397.app142262.Podcast_1607888422_bc656e49c4.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.mivorio.dev22397.app142262.Podcast_1607888422_bc656e49c4.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.mivorio.dev22397.app142262.Podcast_1607888422_bc656e49c4.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.mivorio.dev22397.app142262.Podcast_1607888422_bc656e49c4.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.mivorio.dev22397.app142262.Podcast_1607888422_bc656e49c4.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null)
                localBroadcastManager.registerReceiver(playlistReceiver, playlistFilter);
        }
	}

	/**
	 * Saves an expandable list unless the manager is already saving or expanding, and cancels the
	 * cache refresh. It unbinds both services and unregisters all four receivers.
	 */
	@Override
	public void onStop() {
        super.onStop();

		if (playlistExpandable && !Podcast_1607888422_bc656e49c4_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

		if (cacheTask != null)
		{
			cacheTask.cancel(true);
			cacheTask = null;
		}
		if (serviceBound || serviceBinding) {
			unbindService(audioConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		// The adapter drops the cache service before it is unbound, so rows stop reading from it.
		EpisodeAdapter adapter = (EpisodeAdapter)recyclerView.getAdapter();
		if (adapter != null)
			adapter.setCacheSnapshot(null);
        // The save request is made while cacheService still refers to the bound service, because
        // it is set to null just below.
        AudioCacheService.requestSave(this, cacheService);
		if (cacheBound || cacheBinding) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBinding = false;
			cacheService = null;
		}
		if (cacheReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		if (audioReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null) {
			localBroadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			localBroadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		titleView = null;
		seekBar = null;
		// Also drops any deferred spinner request so it does not run against the next menu.
		hideRefreshAction();
	}

	@Override
	protected void onToolbarSwatchReady(int bgColor, int preferredTitleColor) {
		// -1 means no colour was picked, and the previous toolbar colour is kept.
		if (bgColor != -1)
			toolbarColor = bgColor;
	}

	@Override
	protected void onUserLeaveHint() {
	}

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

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
	 * Applies the playlist manager's results. A loaded or expanded list replaces this activity's
	 * list, keeps the user's repeat and shuffle modes, is reconciled with the service, drawn, and
	 * handed to the service when the service was playing this list or none. A failed load starts
	 * an expansion.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev22397.app142262.Podcast_1607888422_bc656e49c4.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				boolean isPlayingThisList = false;
				if (audioService != null) {
					Playlist p = audioService.getPlaylist();
					// Decided before the playlist field is replaced, because the comparison is
					// against the old list; a service with no list counts as playing it.
					isPlayingThisList = p == null || p.isSamePlaylist(playlist);
				}
				Playlist.RepeatMode repeatMode = (playlist != null) ? playlist.repeatMode : getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist loadedList = Podcast_1607888422_bc656e49c4_PlaylistManager.getCurrentPlaylist();
				if (loadedList != null) {
					playlist = loadedList;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);

					refreshList();
					// A loaded list is saved again here; an expanded one is not, since the expand
					// request already asked the manager to save it.
					savePlaylist();

					if (isPlayingThisList)
					{
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
					supportInvalidateOptionsMenu();
				}
			} else if ("com.mivorio.dev22397.app142262.Podcast_1607888422_bc656e49c4.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				expandPlaylist();
			} else if ("com.mivorio.dev22397.app142262.Podcast_1607888422_bc656e49c4.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean isPlayingThisList = false;
				if (audioService != null) {
					Playlist p = audioService.getPlaylist();
					isPlayingThisList = p == null || p.isSamePlaylist(playlist);
				}
				Playlist.RepeatMode repeatMode = (playlist != null) ? playlist.repeatMode : getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist loadedList = Podcast_1607888422_bc656e49c4_PlaylistManager.getCurrentPlaylist();
				if (loadedList != null) {
					playlist = loadedList;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);

					refreshList();

					if (isPlayingThisList)
					{
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
					supportInvalidateOptionsMenu();
				}
				// The spinner started by expandPlaylist stops once the expansion broadcast
				// arrives, even when no list came with it.
				hideRefreshAction();
			} else if ("com.mivorio.dev22397.app142262.Podcast_1607888422_bc656e49c4.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

			} else if ("com.mivorio.dev22397.app142262.Podcast_1607888422_bc656e49c4.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusString = intent.getStringExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.STATUS");
				if (statusString != null) {
					// The status string is turned back into its PlaylistStatus constant; only
					// ERROR_EXPANDING changes anything, by stopping the spinner.
					PlaylistStatus status = PlaylistStatus.valueOf(statusString);
					switch (status) {
						case ERROR_EXPANDING:
							hideRefreshAction();
							break;
						default:
							break;
					}
				}
			}
		}

	}

	/**
	 * Reacts to cache broadcasts: status changes redraw the rows, a deletion toasts only if the
	 * uri belongs to this list, a LOADED broadcast for one of this activity's cache files starts a
	 * state refresh and redraws, and errors with a message are toasted.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			} else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				final String uri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if (uri != null && uri.length() > 0) {
					if (playlist != null) {
						playlist.indexOfUri(uri);
					}
				}
			} else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED".equals(action)) {
				final String uri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if (uri != null && uri.length() > 0) {
                    if (playlist != null && playlist.indexOfUri(uri) != -1)
                        Toast.makeText(Podcast_1607888422_bc656e49c4.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
				}
			} else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED".equals(action)) {
				final String file = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILENAME");
				if (file != null) {
					if (file.equals(FILE_CACHE_FILENAME) || file.equals(STREAM_CACHE_FILENAME)) {
						cacheTask = new CacheRefreshTask();
						if (cacheTask != null)
							cacheTask.execute(new Void[0]);
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
			} else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED".equals(action)) {

			} else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR".equals(action)) {
				final String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
				if (errorMessage != null && errorMessage.length() > 0)
					Toast.makeText(Podcast_1607888422_bc656e49c4.this, errorMessage, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Broadcasts from the audio service are ignored unless it is playing this activity's list.
	 * State changes redraw the rows, position changes move the seek bar and time label, and errors
	 * replace the status text.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (!isPlayingThisPlaylist())
				return;

			if ("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED".equals(action)) {
				intent.getStringExtra("com.mivorio.dev22397.app142262.extra.STATE");
				intent.getIntExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 0);
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			} else if ("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekBar != null) {
					int playbackProgress = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.SEEK_POSITION", 0);
					seekBar.setProgress(playbackProgress);
					setCurrentTimeText(TimeFormatter.format(playbackProgress));
				}
			} else if ("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev22397.app142262.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
                if (errorMessage != null)
                    showStatus(errorMessage);
			}
		}
	}

	/**
	 * Reconciles every item's cache entry off the main thread, working on the playlist and cache
	 * service it finds at start. It returns whether any entry changed, and onPostExecute redraws
	 * only then and only if not cancelled. The loop checks isCancelled on each pass, so cancelling
	 * in onStop ends it early.
	 */
	final class CacheRefreshTask extends AsyncTask {

		public CacheRefreshTask() {
		}

		@Override
		protected final Object doInBackground(Object[] params) {
			boolean itemsChanged = false;
			Playlist thePlaylist = playlist;
			AudioCacheService theCacheService = cacheService;
			if (thePlaylist != null && theCacheService != null) {
				final boolean storageAvailable = StorageUtils.isExternalStorageAvailable();
				final boolean online = StorageUtils.isExternalStorageAvailable();

				if (audioService != null) {
					boolean playingThis = thePlaylist.isSamePlaylist(audioService.getPlaylist());
					// AudioItem.empty() stands for no playing item when the service plays another
					// list, so no row matches it.
					AudioItem playingItem = playingThis ? audioService.getCurrentItem() : AudioItem.empty();
					int count = thePlaylist.size();
					for (int trackIndex = 0; trackIndex < count && !isCancelled(); trackIndex++) {
						AudioItem item = thePlaylist.getItem(trackIndex);
						if (item != null) {
							String key = item.uri;
							boolean itemIsPlaying = item.isSameAs(playingItem);
							if (theCacheService.containsItem(key)) {
								CacheItem ci = theCacheService.getCacheItem(key);
								// A pinned entry whose file is gone or whose storage is
								// unavailable is unpinned; an unpinned DOWNLOADED entry is pinned
								// if its file exists, else reset to NONE. For example, a
								// DOWNLOADED entry with its file present becomes pinned.
								if (ci.pinned) {
									// pinned items lose their pin when the file is gone
									if (!(storageAvailable && cachedFileExists(theCacheService, ci.fileName))) {
										theCacheService.setPinned(key, false);
										itemsChanged = true;
									}
								} else if (ci.state == CacheItem.CacheState.DOWNLOADED) {
									if (storageAvailable && cachedFileExists(theCacheService, ci.fileName))
										theCacheService.setPinned(key, true);
									else
										theCacheService.setState(key, CacheItem.CacheState.NONE);
									itemsChanged = true;
								}
								CacheItem.CacheState state = ci.state;
								// QUEUED remote, non-live items are queued again; entries still
								// marked PLAYING or STREAMING for a track that is not playing
								// become STOPPED.
								if (online && state == CacheItem.CacheState.QUEUED) {
									if (item.isRemote() && !item.trackType.isLiveStream()) {
										theCacheService.queueDownload(item.uri, false);
									}
								} else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!playingThis || !itemIsPlaying)) {
									theCacheService.setState(key, CacheItem.CacheState.STOPPED);
									itemsChanged = true;
								}
							}
							// The playing item's entry follows the service: STREAMING or PLAYING
							// while playing, PAUSED while paused, and left alone when the service
							// is neither.
							if (playingThis && itemIsPlaying) {
								CacheItem.CacheState newState;
								if (audioService.isPlaying()) {
									if (audioService.isStreaming())
										newState = CacheItem.CacheState.STREAMING;
									else
										newState = CacheItem.CacheState.PLAYING;
								} else {
									if (!audioService.isPaused())
										continue;
									newState = CacheItem.CacheState.PAUSED;
								}
								theCacheService.setState(key, newState);
								itemsChanged = true;
							}
						}
					}
				} else {
					// Without an audio service only the pin and file checks run; entries needing
					// no change skip the itemsChanged flag.
					int count = thePlaylist.size();
					for (int trackIndex = 0; trackIndex < count && !isCancelled(); trackIndex++) {
						AudioItem item = thePlaylist.getItem(trackIndex);
						if (item != null) {
							String key = item.uri;
							if (theCacheService.containsItem(key)) {
								CacheItem ci = theCacheService.getCacheItem(key);
								if (ci.pinned) {
									if (storageAvailable && cachedFileExists(theCacheService, ci.fileName))
										continue;
									theCacheService.setPinned(key, false);
								} else {
									if (ci.state != CacheItem.CacheState.DOWNLOADED)
										continue;
									if (storageAvailable && cachedFileExists(theCacheService, ci.fileName))
										theCacheService.setPinned(key, true);
									else
										theCacheService.setState(key, CacheItem.CacheState.NONE);
								}
								itemsChanged = true;
							}
						}
					}
				}
			} else if (playlist != null) {
				AudioCacheService service = cacheService;
			}

            return itemsChanged;
		}

		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final void onPostExecute(Object result) {
			// The background result is the Boolean from doInBackground.
			Boolean itemsChanged = (Boolean)result;
			if (!isCancelled() && itemsChanged && recyclerView != null) {
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		}

	}
}
