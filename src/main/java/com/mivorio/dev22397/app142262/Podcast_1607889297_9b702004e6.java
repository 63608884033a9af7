/*
 * Shows a podcast episode list and lets the user play, download, share or inspect its tracks by
 * sending intents to a bound audio playback service and a bound audio cache service. The playlist
 * is either built at once from resource arrays in onCreate or loaded and expanded by a playlist
 * manager service, whose local broadcasts are handled by PlaylistManagerReceiver: it swaps in the
 * new list, hands it to the player through syncPlayer and redraws through refreshList. onStart
 * binds both services and registers four local receivers, and onStop saves, cancels, unbinds and
 * unregisters them, so the two must stay paired. RefreshCacheTask reconciles the cached state of
 * every item after each service connection or cache load. Setting a ringtone runs through a
 * settings and storage permission flow whose pending request lives in permissionRequestCode and
 * permissionItemIndex.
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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

import com.mivorio.dev22397.app142262.AudioService.PlaybackState;
import com.mivorio.dev22397.app142262.CacheItem.CacheState;
import com.mivorio.dev22397.app142262.Playlist.AdvanceMode;
import com.mivorio.dev22397.app142262.Playlist.PlaylistBuilder;
import com.mivorio.dev22397.app142262.Playlist.PlaylistSource;
import com.mivorio.dev22397.app142262.Playlist.RepeatMode;
import com.mivorio.dev22397.app142262.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * Activity for one podcast screen; it is its own listener for the player buttons and for the item
 * clicks and context menus of the EpisodeAdapter rows.
 */
public class Podcast_1607889297_9b702004e6 extends MivorioActivity
		implements View.OnClickListener, EpisodeAdapter.ItemClickListener, EpisodeAdapter.ContextMenuListener {

	/**
	 * Gates the download entries of the context menu; it is static, so it is shared by every
	 * instance of this screen.
	 */
	private static boolean downloadEnabled = true;

	// Constants for context menu groups.
	private final static int GROUP_SHARE = 4;
	/**
	 * Group ids name the action of a context menu entry, while the item id carries the playlist
	 * index. onContextItemSelected also handles groups 1, 2 and 3 (ringtone, notification, alarm)
	 * and 6 (track info) as literal numbers, so new constants must not take those values.
	 */
	private final static int GROUP_DOWNLOAD_AND_PLAY = 11;
	private final static int GROUP_DOWNLOAD = 12;
	private final static int GROUP_CANCEL_DOWNLOAD = 13;
	private final static int GROUP_STREAM_IT = 14;
	private final static int GROUP_PLAY_SELECTED = 15;
	private final static int GROUP_PAUSE = 16;
	private final static int GROUP_STOP = 17;
	private final static int GROUP_REWIND = 18;
	private final static int GROUP_DELETE = 19;
	/**
	 * Shared by all instances; isParentReachable is its only user here.
	 */
	private static MivorioActivity.ActivityHelper activityHelper = new MivorioActivity.ActivityHelper();
	/**
	 * The status text shown in the track title view.
	 */
	private String statusText;
	/**
	 * Set when the audio service connects and cleared in onDestroy; every use checks it for null
	 * first.
	 */
	private AudioService audioService = null;
	/**
	 * Each receiver is created and registered in onStart and unregistered and set to null in
	 * onStop, so null means not registered.
	 */
	private AudioServiceReceiver audioServiceReceiver;
	/**
	 * cacheBound and cacheConnecting together keep onStart from binding twice; onStop unbinds when
	 * either is set.
	 */
	private boolean cacheBound;
	private boolean cacheConnecting;
	/**
	 * Bound cache service; it also serves as the adapter's cache snapshot and is set to null in
	 * onStop after the adapter has let go of it.
	 */
	private AudioCacheService cacheService;
	private AudioCacheServiceReceiver cacheReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Latest cache refresh task; each service connection and each cache LOADED broadcast replaces
	 * it with a new one, and onStop cancels the one it holds.
	 */
	private RefreshCacheTask cacheTask;
	/**
	 * Inflated once in onCreateDialog for dialog 2 and filled in onPrepareDialog.
	 */
	private View trackInfoView;
	/**
	 * The trackInfo fields hold the text of the track info dialog; onSaveInstanceState writes them
	 * and onCreate reads them back so the dialog can be rebuilt after recreation.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched; it is non-null while progress dialog 3 is pending and is
	 * saved under "GettingTrackInfo" so a recreated activity knows a fetch was under way.
	 */
	AudioItem trackInfoItem;
	/**
	 * Running info fetch; cancelled when the progress dialog is cancelled or the activity is
	 * destroyed.
	 */
	TrackInfoTask metadataTask;
	/**
	 * The last HTML we got that was not valid. Avoids trying to decode it
	 * again. The HTML we got may be null.
	 */
	volatile String lastBadHtml;
	/**
	 * Whether the list goes through the playlist manager; it decides loading in onCreate, saving
	 * in onStop and reloading in onRestart, and survives recreation in the saved state.
	 */
	private boolean playlistExpandable;
	/**
	 * Looked up once from AppHelper; used for the activity title in fallback share text.
	 */
	int activityIndex = -1;
	/**
	 * When true at service connection or list refresh, track 0 is started; onCreate clears it, and
	 * each consumer clears it after use.
	 */
	private boolean autoStartPending;
	/**
	 * Set when the activity is kept across a configuration change and cleared again in onPause.
	 */
	private boolean configChanging;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	/**
	 * The refresh action of the options menu, kept only while needRefreshAction is true; while it
	 * is null, progressPending remembers that progress should be shown once it exists.
	 */
	private MenuItem refreshMenuItem;
	private boolean progressPending;
	/**
	 * Keeps the refresh entry in the options menu; set whenever the playlist is expandable.
	 */
	private boolean needRefreshAction;
	/**
	 * True while the track info dialog is up; cleared by its OK button and by cancelling it.
	 */
	boolean showingTrackInfo;
	/**
	 * The active playlist.
	 */
	private Playlist playlist;
	private CacheSnapshot cacheProvider;
	/**
	 * The UI widget used to track playback, a slider-type widget.
	 */
	private SeekBar seekBar;
	/**
	 * Looked up lazily by id the first time it is needed.
	 */
	private TextView currentTimeView;
	/**
	 * Looked up lazily by setStatusText; playTrack and onStop drop it so the next lookup finds the
	 * current view.
	 */
	private TextView titleView;
	/**
	 * Dominant color of the toolbar.
	 */
	private int toolbarColor;
	/**
	 * Pending ringtone request: the type (1 ringtone, 2 notification, 3 alarm) and the playlist
	 * index, with -1 meaning none. The type doubles as the permission request code handled in
	 * onRequestPermissionsResult, and the pair is read back after the settings screen returns.
	 */
	private int permissionRequestCode = -1;
	private int permissionItemIndex = -1;
	/**
	 * Read again from the preferences in each onStart.
	 */
	private PlayerType streamType = PlayerType.STREAM;
	/**
	 * One toast is reused, so rapid toggles replace its text instead of queueing several toasts.
	 */
	private Toast toast = null;
	private int savedPositionMs = -536870913;
	private int savedDurationMs = -536870913;
	/**
	 * audioServiceBound is set by the connection callback and audioServiceBinding as soon as
	 * bindService is called; onStart checks both so that it binds only once.
	 */
	private boolean audioServiceBound = false;
	private boolean audioServiceBinding = false;
	/**
	 * While these three are false, the ringtone, notification and alarm menu actions do nothing.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	/**
	 * Controls the Share entry of the context menu and its handling.
	 */
	private boolean shareEnabled = true;
	private boolean shareMenuVisible = true;
	/**
	 * Current phase of the blinking time text; flipped on each tick of blinker.
	 */
	private boolean blinkVisible = false;
	/**
	 * Created with the looper of the thread that builds the activity, so posted work runs on the
	 * main thread.
	 */
	private final Handler uiHandler = new Handler();
	/**
	 * Display rotation seen in onCreate.
	 */
	private int lastRotation = -1;
	/**
	 * Track index passed as the "AutoPlayTrack" extra, -1 for none; it is used up once both the
	 * playlist and the audio service are present.
	 */
	private int autoPlayTrack = -1;
	/**
	 * Each tick shows the current time if it was hidden and hides it if it was shown, giving a
	 * blink.
	 */
	@SuppressWarnings("FieldCanBeLocal")
	private BlinkTimer blinker =
			new BlinkTimer(new Runnable() {
				@Override
				public void run() {
					// The view may not have been looked up yet, in which case the tick leaves it
					// alone.
					if (currentTimeView != null) {
						currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
						blinkVisible = !blinkVisible;
					}
				}
			});
	/**
	 * Listener for when the audio service is connected.
	 */
	private ServiceConnection audioServiceConnection = new ServiceConnection() {

		// Adopts the service, then reconciles playlists. If the service has none, this screen's
		// list is handed to it; if it has the same playlist, this screen takes the service's
		// instance so the rows show the player's own index and state; a different playlist in the
		// service is left alone. Then the cache state is refreshed and any pending autoplay
		// request is served.
		public void onServiceConnected(ComponentName name,
									   IBinder binder) {
			// The binder holds a reference that may no longer point at a live service, so get()
			// can give null and the next steps check for it.
			audioService = (AudioService) ((ServiceBinder) binder).serviceReference.get();
			audioServiceBound = true;
			if (playlist != null && audioService != null) {
				Playlist serviceList = audioService.getPlaylist();
				// An empty list in the service counts like none and is replaced.
				if (serviceList == null || serviceList.size() == 0) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
					audioService.setActive(true);
				} else if (playlist.isSamePlaylist(serviceList)) {
					// From here on this screen and the player share one Playlist object, so index
					// changes by either side are seen by both.
					playlist = serviceList;
					audioService.playerType = 2;
					audioService.setActive(true);
					EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
					if (adapter != null) {
						adapter.setPlaylist(serviceList);
					}
				}
				// A new task per connection, since an AsyncTask can only be executed once.
				cacheTask = new RefreshCacheTask();
				if (cacheTask != null) {
					cacheTask.execute();
				}
				// A requested track starts only if the player is stopped, or is paused on another
				// playlist, so a track already running from this list is not restarted. The
				// request is cleared either way, so it fires at most once.
				if (autoPlayTrack >= 0) {
					if (audioService.isStopped() ||
							(audioService.isPaused() && !playlist.isSamePlaylist(audioService.getPlaylist()))) {
						playTrack(autoPlayTrack);
					}
					autoPlayTrack = -1;
					autoStartPending = false;
				} else if (autoStartPending) {
					playTrack(0);
					autoStartPending = false;
				}
			}
			// Rebuilds the menu so the go-to-current-track entry reflects the new service.
			supportInvalidateOptionsMenu();
		}

		// Only the flag is cleared; audioService keeps its reference until onDestroy.
		public void onServiceDisconnected(ComponentName name) {
			audioServiceBound = false;
		}
	};
	/**
	 * Listener for when the audio cache service is connected.
	 */
	private ServiceConnection cacheServiceConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName name,
									   IBinder binder) {
			// Same reference lookup as for the audio service; the result can be null.
			cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceReference.get();
			cacheBound = true;
			if (cacheService != null) {
				// Selects the shared cache file and preloads this screen's own one; a LOADED
				// broadcast for either name makes AudioCacheServiceReceiver refresh the list.
				cacheService.setCurrentFile("audio_cache.dat");
				cacheService.preload("Podcast_1607889297_9b702004e6_cache.dat");
			}
			// Marks the player active again if it is already playing this screen's playlist.
			if (audioService != null && playlist != null) {
				Playlist serviceList = audioService.getPlaylist();
				if (playlist.isSamePlaylist(serviceList)) {
					audioService.setActive(true);
				}
			}
			// The cache service itself is the adapter's snapshot, so rows read cache state live.
			EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setCacheSnapshot(cacheService);
			}
			// Refreshes cache state now that cache data is reachable.
			cacheTask = new RefreshCacheTask();
			if (cacheTask != null) {
				cacheTask.execute();
			}
		}

		// Clears the cache snapshot from the adapter so rows stop reading from a service that went
		// away.
		public void onServiceDisconnected(ComponentName name) {
			cacheBound = false;
			cacheProvider = null;
			EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setCacheSnapshot(null);
			}
		}
	};
	/**
	 * Refreshes the seek bar and time text from the player, posting itself again one second later
	 * while audio plays, so the loop stops by itself on pause or stop.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (audioService != null) {
				if (seekBar != null) {
					int position = audioService.getPosition();
					// A position of -1 means the player reports no position; the text then shows
					// "0:00" and the bar gets the raw value.
					if (position != -1) {
						seekBar.setProgress(position);
						if (currentTimeView == null) {
							currentTimeView = (TextView) findViewById(R.id.time_current);
						}
						if (currentTimeView != null) {
							currentTimeView.setText(TimeFormatter.format(position));
						}
					} else {
						seekBar.setProgress(position);
						if (currentTimeView == null) {
							currentTimeView = (TextView) findViewById(R.id.time_current);
						}
						if (currentTimeView != null) {
							currentTimeView.setText("0:00");
						}
					}
					if (audioService.isPlaying()) {
						// Posted on the seek bar, so the next tick runs on the main thread.
						seekBar.postDelayed(this, 1000L);
					}
				}
			}
		}
	};

	/**
	 * Wraps the play intent in a service PendingIntent. Pending intents that differ only in extras
	 * count as equal, and with flags 0 an existing match is returned with its old extras, so
	 * callers pass a distinct requestCode per track.
	 */
	static PendingIntent buildPlayPendingIntent(
			Context context,
			Playlist playlist,
			int index,
			String playerTitle,
			int requestCode) {
		return PendingIntent.getService(
				context,
				requestCode,
				buildPlayIntent(context, playlist, index, playerTitle),
				0);
	}

	/**
	 * Play intent addressed to AudioService with the track index, player type 2, the playlist id
	 * when there is a list, the playlist manager prefix and a non-empty title. It also nests a
	 * pending intent that starts the playlist manager with a load request for this screen's
	 * playlist file.
	 */
	private static Intent buildPlayIntent(
			Context context,
			Playlist playlist,
			int index,
			String playerTitle) {
		Intent result = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY",
				null,
				context,
				AudioService.class);
		result.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX",
				index);
		result.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE",
				2);
		if (playlist != null) {
			result.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_ID",
					playlist.id);
		}
		result.putExtra(
				"com.mivorio.dev22397.app142262.extra.PLAYLIST_MANAGER_PREFIX",
				Podcast_1607889297_9b702004e6_PlaylistManager.getActionPrefix());
		if (playerTitle != null && !playerTitle.isEmpty()) {
			result.putExtra(
					"com.mivorio.dev22397.app142262.extra.TITLE",
					playerTitle);
		}
		Intent loadIntent = Podcast_1607889297_9b702004e6_PlaylistManager.createLoadIntent(
				context,
				"Podcast_1607889297_9b702004e6_playlist.json");
		// RequestCodes.next() gives a fresh code for each nested pending intent, so one built for
		// another track does not reuse these extras.
		result.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_LOAD_INTENT",
				PendingIntent.getService(context,
						RequestCodes.next(),
						loadIntent,
						0));
		return result;
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return this.getString(R.string.Podcast_1607889297_9b702004e6_activity_title);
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
		// Parent class names come from a resource array rather than from code.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		return activityHelper.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	/**
	 * Describes a track, such as "Listening to ...".
	 * @param item the audio item
	 * @return the description, never null
	 */
	private String describeTrack(AudioItem item) {
		// Builds "title (artist, album, date) uri" from the parts that are present and puts it
		// into the listening_to string. Example: title "Intro", artist "Band", album "Live", no
		// date, uri "u" gives "Intro (Band" then ", Live" then ")" and finally "Intro (Band, Live)
		// u". With an empty title only the uri is used; with a null item an empty text is put into
		// the string.
		String track = "";
		if (item != null) {
			String title = item.title;
			if (title != null && title.length() > 0) {
				String artist = item.artist;
				String album = item.album;
				String date = item.date;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasDate = date != null && date.length() > 0;
				// The parentheses are added only when at least one detail exists, so a bare title
				// becomes "title uri".
				if (hasArtist || hasAlbum || hasDate) {
					String details = title + " (";
					if (hasArtist) {
						details += artist;
						if (hasAlbum) {
							details += ", " + album;
						}
						if (hasDate) {
							// The date string is parsed and shown as a date with an abbreviated
							// month, without time of day.
							Date parsedDate = DateParser.parse(date);
							details += ", " + DateUtils.formatDateTime(this,
									parsedDate.getTime(),
									DateUtils.FORMAT_SHOW_DATE |
											DateUtils.FORMAT_ABBREV_MONTH);
						}
					} else if (hasAlbum) {
						details += album;
						if (hasDate) {
							Date parsedDate = DateParser.parse(date);
							details += ", " + DateUtils.formatDateTime(this,
									parsedDate.getTime(),
									DateUtils.FORMAT_SHOW_DATE |
											DateUtils.FORMAT_ABBREV_MONTH);
						}
					} else if (hasDate) {
						Date parsedDate = DateParser.parse(date);
						details += DateUtils.formatDateTime(this,
								parsedDate.getTime(),
								DateUtils.FORMAT_SHOW_DATE |
										DateUtils.FORMAT_ABBREV_MONTH);
					}
					title = details + ")";
				}
				// The title is never empty at this point, so a single space always separates it
				// from the uri.
				if (title.length() > 0) {
					title += " ";
				}
				track = title + item.uri;
			} else {
				String uri = item.uri;
				if (uri != null && uri.length() > 0) {
					track = item.uri;
				}
			}
		}
		return getString(R.string.listening_to, track);
	}

	/**
	 * Attempts to set a ringtone, if possible with permission handling.
	 * @param type the ringtone or notification or alarm type
	 * @param index the index of the selected playlist item
	 */
	private void saveWithPermission(int type, int index) {
		// Records type and index first, so the dialog buttons and onRequestPermissionsResult know
		// which item the request is for. If storage write access is already granted, the ringtone
		// is set at once and the pending pair is cleared; otherwise either a rationale dialog or
		// the system prompt is shown, and the result comes back through onRequestPermissionsResult
		// with the type as request code.
		boolean needPermission = true;
		permissionRequestCode = type;
		permissionItemIndex = index;
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
				PackageManager.PERMISSION_GRANTED) {
			needPermission = false;
			// Types 1, 2 and 3 map to the RingtoneManager types; any other value does nothing but
			// still clears the pending request.
			switch (type) {
				case 1:
					setRingtoneOrSound(index, RingtoneManager.TYPE_RINGTONE);
					break;
				case 2:
					setRingtoneOrSound(index, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case 3:
					setRingtoneOrSound(index, RingtoneManager.TYPE_ALARM);
					break;
			}
			permissionRequestCode = -1;
			permissionItemIndex = -1;
		}
		if (needPermission) {
			// The rationale is shown only when the platform says the user has refused before; its
			// positive button repeats the request with the stored code.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// should show rationale
				showPermissionDialog(getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE: {
										// retry
										ActivityCompat.requestPermissions(
												Podcast_1607889297_9b702004e6.this,
												new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
												permissionRequestCode);
										break;
									}
									case DialogInterface.BUTTON_NEUTRAL: {
										// cancel
										permissionRequestCode = -1;
										permissionItemIndex = -1;
										break;
									}
									case DialogInterface.BUTTON_NEGATIVE:
									default: {
										// cancel - do nothing
										permissionRequestCode = -1;
										permissionItemIndex = -1;
										break;
									}
								}
							}
						},
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								// user canceled the permission flow
								permissionRequestCode = -1;
								permissionItemIndex = -1;
							}
						});
			} else {
				// request the required permission
				ActivityCompat.requestPermissions(
						this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						type);
			}
		}
	}

	/**
	 * Requests playlist load.
	 */
	private void requestPlaylistLoad(long maxAge) {
		// Asks the playlist manager to load this screen's playlist file, accepting stored data up
		// to maxAge milliseconds old; the outcome arrives as PLAYLIST_LOADED or
		// PLAYLIST_NOT_LOADED.
		Intent loadIntent = new Intent("com.mivorio.dev22397.app142262.Podcast_1607889297_9b702004e6.PlaylistManager.action.LOAD",
				null,
				this,
				Podcast_1607889297_9b702004e6_PlaylistManager.class);
		loadIntent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME",
				"Podcast_1607889297_9b702004e6_playlist.json");
		loadIntent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAge);
		startService(loadIntent);
	}

	/**
	 * Shows information about the item.
	 * @param item the selected item
	 * @param metadata the stream metadata
	 */
	void showTrackInfo(final AudioItem item,
							   final StreamInfo metadata) {
		// Clearing the task and item first ends the pending state, so a later save no longer
		// records a fetch in progress. The dialog work is posted to uiHandler, so it runs on the
		// main thread whichever thread calls this.
		this.metadataTask = null;
		this.trackInfoItem = null;
		if (uiHandler != null) {
			uiHandler.post(new Runnable() {

				public void run() {
					// Removes the progress dialog so it is rebuilt fresh the next time.
					removeDialog(3);
					String metadataText;
					// StreamInfo.empty() is compared by reference, as the marker for no stream
					// data.
					if (metadata != null && metadata != StreamInfo.empty()) {
						String lineBreak = System.getProperty("line.separator");
						String songTitle = metadata.getSongTitle();
						// A song title is added after a blank line; for example title "Radio" and
						// song "Song" give "Radio", an empty line, then "Song".
						if (songTitle.length() > 0) {
							trackInfoTitle = item.title + lineBreak +
									lineBreak + songTitle;
						} else {
							trackInfoTitle = item.title;
						}
						// One line each for online or offline status, current and unique
						// listeners, peak listeners, maximum listeners and bitrate, joined by the
						// platform line separator.
						metadataText =
								getString(metadata.online != 0 ?
										R.string.metadata_status_online :
										R.string.metadata_status_offline) + lineBreak +
										getString(R.string.metadata_current_listeners,
												metadata.currentListeners,
												metadata.uniqueListeners) + lineBreak +
										getString(R.string.metadata_peak_listeners,
												metadata.peakListeners) + lineBreak +
										getString(R.string.metadata_max_listeners,
												metadata.maxListeners) + lineBreak +
										getString(R.string.metadata_bitrate,
												metadata.bitrate);
					} else {
						trackInfoTitle = item.title;
						metadataText = "";
					}
					trackInfoShoutcast = metadataText;
					// Artist, album and year are blanked, so onPrepareDialog hides those rows for
					// this path.
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = item.description;
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					// showDialog(2) builds the dialog once through onCreateDialog and refills it
					// in onPrepareDialog on every show.
					showDialog(2);
					isNewHtml(item.uri);
				}
			});
		}
	}

	/**
	 * Shows a dialog that will request permission.
	 * @param message the prompt to display
	 */
	private void showPermissionDialog(String message,
									  DialogInterface.OnClickListener listener,
									  DialogInterface.OnCancelListener cancelListener) {
		// Both buttons share one click listener, which tells them apart by the which value; the
		// cancel listener covers back presses and taps outside.
		new android.support.v7.app.AlertDialog.Builder(this).
				setMessage(message).
				setPositiveButton(android.R.string.ok, listener).
				setNegativeButton(android.R.string.cancel, listener).
				setOnCancelListener(cancelListener).
				create().
				show();
	}

	/**
	 * Indicates whether we got new HTML.
	 * @param html the incoming HTML, possibly null
	 * @return true if this is new HTML, else false if we got this before
	 * @see #lastBadHtml
	 */
	private boolean isNewHtml(String html) {
		// True for any non-null value other than lastBadHtml; onPrepareDialog passes the item's
		// uri, and a match makes it show the info without fetching.
		return html != null && !html.equals(lastBadHtml);
	}

	/**
	 * Asks the user to allow writing system settings before setting a ringtone.
	 * @param type the ringtone or notification or alarm type
	 * @param index the index of the selected playlist item
	 */
	private void requestSettingsPermission(int type, int index) {
		// Stores the pending request, then offers the system screen for writing settings for this
		// package; the screen is opened with request code 50, and onActivityResult resumes the
		// flow from the stored pair.
		permissionRequestCode = type;
		permissionItemIndex = index;
		showPermissionDialog(getString(R.string.write_settings_permission_request),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE: {
								// launch the system activity to handle the settings permission request
								Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
								intent.setData(Uri.parse("package:" + "com.mivorio.dev22397.app142262"));
								startActivityForResult(intent, 50);
								break;
							}
							case DialogInterface.BUTTON_NEUTRAL: {
								// cancel
								permissionRequestCode = -1;
								permissionItemIndex = -1;
								break;
							}
							case DialogInterface.BUTTON_NEGATIVE:
							default: {
								// cancel - do nothing
								permissionRequestCode = -1;
								permissionItemIndex = -1;
								break;
							}
						}
					}
				},
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// user canceled the permission flow
						permissionRequestCode = -1;
						permissionItemIndex = -1;
					}
				});
	}

	/**
	 * Sets current track status text.
	 * @param statusText the text, e.g. the name of the current track or a
	 *      status message
	 */
	private void setStatusText(String statusText) {
		// Kept in a field so onSaveInstanceState can restore the text after recreation.
		this.statusText = statusText;
		if (titleView == null) {
			titleView = (TextView) findViewById(R.id.track_title);
		}
		if (titleView != null) {
			titleView.setText(statusText);
		}
	}

	/**
	 * Sets the shuffle mode of this playlist and, while the player plays it, of the player's copy.
	 * @param mode the new shuffle mode
	 * @param confirm text to confirm the mode change, or null for no message
	 */
	private void setShuffleMode(ShuffleMode mode, String confirm) {
		// The player's copy is changed only while it plays this same playlist; it may be a
		// different object from this screen's list.
		if (playlist != null) {
			playlist.shuffleMode = mode;
		}
		if (isPlayingCurrentPlaylist()) {
			audioService.getPlaylist().shuffleMode = mode;
		}
		// The toast is skipped for null or empty text, so menu callers pass null for a silent
		// change.
		showToast(confirm);
	}

	/**
	 * Sets the repeat mode of the player.
	 * @param mode the new repeat mode
	 * @param confirm text to confirm the mode change, or null for no message
	 */
	private void setRepeatMode(RepeatMode mode, String confirm) {
		// Applies the mode to the player and to this list, then stores the enum name under
		// "REPEAT_MODE" in a named preferences file; commit writes it synchronously.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.repeatMode = mode;
		}
		SharedPreferences sharePrefs = getSharedPreferences("com.mivorio.dev22397.app142262.SoundBoardActivity",
				Context.MODE_PRIVATE);
		if (sharePrefs != null) {
			SharedPreferences.Editor editor = sharePrefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		showToast(confirm);
	}

	private void showToast(String toastText) {
		if (toastText != null && toastText.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this,
						"",
						Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(toastText);
				toast.show();
			}
		}
	}

	/**
	 * Begins playing the specified track.
	 * @param index the track to be played
	 */
	private void playTrack(int index) {
		// Sets the list's current index and looks the track up through the adapter, so the index
		// must be valid for the rows shown. The player gets this playlist, type 2 and the active
		// flag before the play intent is sent. Starting the service, not only binding it, keeps
		// playback running after onStop unbinds.
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem trackItem = null;
		EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
		if (adapter != null) {
			trackItem = (AudioItem) adapter.getItem(index);
		}
		if (trackItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
			audioService.setActive(true);
			Intent playIntent =
					new Intent(audioService.getPlayAction(),
							null,
							this,
							audioService.getClass());
			playIntent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX",
					index);
			if (cacheService != null) {
				// A saved position of 0 or more is passed as the seek target, so a rewound track
				// starts at 0 and a negative value means none is stored.
				int position = cacheService.getProgress(trackItem.uri);
				if (position >= 0) {
					playIntent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO",
							position);
				}
			}
			this.startService(playIntent);
			// Drops the title view so setStatusText looks it up again.
			titleView = null;
			// Binds with the play intent when no connection exists yet, so the connection callback
			// follows.
			if (!audioServiceBound) {
				audioServiceBinding = true;
				this.bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * Sets a ringtone or notification sound from the selected track.
	 * @param type the type - {@link RingtoneManager#TYPE_RINGTONE} or
	 *      {@link RingtoneManager#TYPE_NOTIFICATION} or
	 *      {@link RingtoneManager#TYPE_ALARM}
	 * @param index the index of the selected playlist item
	 */
	private void setRingtoneOrSound(int index, int type) {
		// Checks in order: external storage mounted, a playlist present, a valid index with an
		// item, not a live stream, and a phone radio when a ringtone is asked for. Only then is
		// SetRingtoneService started with the item, the playlist folder and the type; each failed
		// check shows its own toast. The parameter order is index first, then type.
		if (isExternalStorageMounted()) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				if (item != null) {
					if (item.trackType.isLiveStream()) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream,
										getRingtoneTypeName(type)),
								Toast.LENGTH_LONG).
								show();
					} else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).
								show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
						intent.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).
							show();
				}
			} else {
				Toast.makeText(this,
						R.string.error_no_playlist,
						Toast.LENGTH_LONG).
						show();
			}
		} else {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage,
							getRingtoneTypeName(type)),
					Toast.LENGTH_LONG).
					show();
		}
	}

	/**
	 * Gets the localized name of a ringtone, e.g. "notification sound".
	 * @param type the ringtone type: {@link RingtoneManager#TYPE_RINGTONE} or
	 *      {@link RingtoneManager#TYPE_NOTIFICATION} or
	 *      {@link RingtoneManager#TYPE_ALARM}
	 * @return the localized name, never null or an empty string
	 */
	private String getRingtoneTypeName(int type) {
		// Only the three RingtoneManager types are valid; any other value throws
		// IllegalArgumentException, and the callers here pass only those constants.
		final int title;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE: {
				title = R.string.ringtone;
				break;
			}
			case RingtoneManager.TYPE_NOTIFICATION: {
				title = R.string.notification_sound;
				break;
			}
			case RingtoneManager.TYPE_ALARM: {
				title = R.string.alarm_sound;
				break;
			}
			default: {
				throw new IllegalArgumentException("Invalid type: " + type);
			}
		}
		return getString(title);
	}

	/**
	 * Gets the name of the analytics event.
	 * @return the name
	 */
	private static String getAnalyticsEventName() {
		return "Podcast".toLowerCase() + "_event";
	}

	/**
	 * Starts a service to expand the playlist and shows the refresh progress.
	 */
	private void expandPlaylist() {
		// Hands the manager a fresh playlist shell (id, manual source, current shuffle mode,
		// repeat off, item class) through setCurrentPlaylist, then starts an EXPAND request with
		// the resource arrays and file name and asks for saving afterwards. The result arrives as
		// PLAYLIST_EXPANDED, while the refresh action shows progress.
		Intent intent = new Intent("com.mivorio.dev22397.app142262.Podcast_1607889297_9b702004e6.PlaylistManager.action.EXPAND",
				null,
				getApplicationContext(),
				Podcast_1607889297_9b702004e6_PlaylistManager.class);
		// Make sure this is up to date.
		PlaylistBuilder playlistBuilder = new PlaylistBuilder(this);
		// Same id string as the list built in onCreate.
		playlistBuilder.id = "Podcast_1607889297_9b702004e6/podcast_playlist_37";
		playlistBuilder.source = PlaylistSource.MANUAL;
		playlistBuilder.shuffleMode = getShuffleMode();
		// Repeat starts off here; PlaylistManagerReceiver reapplies the current repeat mode when
		// the expanded list arrives.
		playlistBuilder.repeatMode = RepeatMode.OFF;
		playlistBuilder.itemClassName = "com.mivorio.dev22397.app142262.Podcast_1607889297_9b702004e6_Episode";
		Podcast_1607889297_9b702004e6_PlaylistManager.setCurrentPlaylist(playlistBuilder.build());
		// Build the intent
		intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILES_RES_ID",
				R.array.Podcast_1607889297_9b702004e6_track_files);
		intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Podcast_1607889297_9b702004e6_track_titles);
		intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Podcast_1607889297_9b702004e6_track_descriptions);
		intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Podcast_1607889297_9b702004e6_track_types);
		intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME",
				"Podcast_1607889297_9b702004e6_playlist.json");
		intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
				true);
		startService(intent);
		expandRefreshAction();
	}

	/**
	 * Refreshes the list with the current playlist.
	 */
	private void refreshList() {
		// The adapter is created once, with this activity as all three listeners and the podcast
		// row layout; later calls only swap its playlist and cache snapshot. Then the scroll
		// position is restored and a pending autoplay request is served if the player is present.
		if (recyclerView == null) {
			return;
		}
		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new EpisodeAdapter(
					this,
					this,
					this,
					playlist,
					cacheService,
					R.layout.podcast_list_row_podcast_1607889297_9b702004e6));
		} else {
			EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
				if (cacheService != null) {
					// Skipped while no cache is bound, leaving the adapter's snapshot as it is.
					adapter.setCacheSnapshot(cacheService);
				}
			}
		}
		// Runs on every refresh, so after a reload the list returns to the saved row.
		restoreScrollPosition();
		if (playlist != null && audioService != null) {
			// A requested track is played only if the service is stopped, or is paused on a
			// different playlist. The request is consumed either way.
			if (autoPlayTrack >= 0) {
				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() ||
						(audioService.isPaused() && !samePlaylist)) {
					playTrack(autoPlayTrack);
				}
				autoPlayTrack = -1;
			} else if (autoStartPending) {
				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() ||
						(audioService.isPaused() && !samePlaylist)) {
					playTrack(0);
				}
			} else {
				// With nothing pending, the method ends here and leaves autoStartPending
				// untouched.
				return;
			}
			autoStartPending = false;
		}
	}

	/**
	 * Gets the current state of the shuffle mode.
	 * @return the mode
	 */
	private ShuffleMode getShuffleMode() {
		// Precedence: this screen's playlist, then the player, then SEQUENTIAL when neither
		// exists.
		ShuffleMode mode = null;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.shuffleMode;
			} else if (audioService != null) {
				mode = audioService.getShuffleMode();
			} else {
				mode = ShuffleMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * Restores the scroll position of the list.
	 */
	private void restoreScrollPosition() {
		// getPreferences is private to this activity class; with no saved value the list goes to
		// row 0.
		SharedPreferences state = getPreferences(MODE_PRIVATE);
		if (state != null) {
			int scrollPosition = state.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(scrollPosition);
			}
		}
	}

	/**
	 * Saves the scroll state as a preference.
	 */
	private void saveScrollState() {
		// Saves the first fully visible row, or 0 when none is fully visible (the layout manager
		// returns -1), plus the list's playback state name and current track.
		if (layoutManager != null) {
			int position =
					layoutManager.findFirstCompletelyVisibleItemPosition();
			if (position == -1) {
				position = 0;
			}
			SharedPreferences state = getPreferences(MODE_PRIVATE);
			if (state != null) {
				SharedPreferences.Editor editor = state.edit();
				if (editor != null) {
					editor.putInt("listIndex", position);
					if (playlist != null) {
						editor.putString("playerState",
								playlist.state.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	/**
	 * Indicates whether the playback service is running this playlist.
	 * @return true if there is an audio service and it has this playlist,
	 *      otherwise false
	 */
	private boolean isPlayingCurrentPlaylist() {
		// True only when both the service and a playlist exist and they are the same playlist.
		boolean result = false;
		if (audioService != null && playlist != null) {
			if (playlist.isSamePlaylist(audioService.getPlaylist())) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Gets whether the app has permission to write settings.
	 * @return - true if the app can write to system settings
	 */
	private boolean canWriteSettings() {
		// Before API 23 the write-settings permission is granted at install time, so it counts as
		// held.
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ?
				Settings.System.canWrite(this) :
				true;
	}

	/**
	 * Determines whether the telephony is available.
	 * @return - true if telephony is available, else false
	 */
	private boolean hasTelephony() {
		// Counts as available when the telephony service is missing; only an explicit
		// PHONE_TYPE_NONE answers false.
		boolean hasTelephony = true;
		TelephonyManager manager = (TelephonyManager)
				getSystemService(Context.TELEPHONY_SERVICE);
		if (manager != null) {
			int type = manager.getPhoneType();
			if (type == TelephonyManager.PHONE_TYPE_NONE) {
				hasTelephony = false;
			}
		}
		return hasTelephony;
	}

	/**
	 * Determines whether the active network is a connected Wi-Fi network.
	 * @return - true if Wi-Fi is connected, else false
	 */
	private boolean isWifiConnected() {
		// False when there is no active network, when it is not connected, or when it is not
		// Wi-Fi; RefreshCacheTask calls it from its background thread.
		ConnectivityManager manager = (ConnectivityManager)
				getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
		return info != null && info.isConnected() &&
				info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * Indicates whether external storage is mounted.
	 * @return true if mounted, else false
	 */
	private static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Shows the refresh progress on the refresh action, or remembers to do so
	 * once the action exists.
	 */
	private void expandRefreshAction() {
		// progressPending is also saved in the instance state, and onCreateOptionsMenu applies it
		// once the menu item exists.
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	/**
	 * Ends the refresh progress on the refresh action.
	 */
	private void collapseRefreshAction() {
		// Clears the pending flag even without a menu item, so progress does not reappear when the
		// menu is built later.
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		progressPending = false;
	}

	/**
	 * Requests that the playlist be saved.
	 */
	private void savePlaylist() {
		// The intent carries only the file name, so the list to save is handed over through
		// setCurrentPlaylist first; the PLAYLIST_SAVED reply is ignored.
		Intent saveIntent = new Intent("com.mivorio.dev22397.app142262.Podcast_1607889297_9b702004e6.PlaylistManager.action.SAVE",
				null,
				this,
				Podcast_1607889297_9b702004e6_PlaylistManager.class);
		saveIntent.putExtra(
				"com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME",
				"Podcast_1607889297_9b702004e6_playlist.json");
		Podcast_1607889297_9b702004e6_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

	/**
	 * Hands a newly loaded playlist to the audio service, keeping the current
	 * track and playback state of the service.
	 * @param newPlaylist the loaded playlist
	 */
	private void syncPlayer(Playlist newPlaylist) {
		// When the player holds a different object for the same playlist, the current track is
		// carried over: the player list's index is kept if its item matches what the player is on,
		// else the new list is searched by item and then by uri. Example: the player list index is
		// -1 while the player is on item X, and the new list has X at 2, so the new index is 2. A
		// different playlist in the player makes this return without handing anything over.
		if (audioService != null && newPlaylist != null) {
			Playlist pl = audioService.getPlaylist();
			if (pl != null) {
				Playlist.prepare();
				// When the player already holds this screen's own list object, the index is left
				// as is and only the state is copied.
				if (!pl.equals(playlist)) {
					if (!pl.isSamePlaylist(newPlaylist)) {
						return;
					}
					int currentIndex = pl.getCurrentIndex();
					if (currentIndex == -1 ||
							!AudioItem.areSame(pl.getItem(currentIndex), audioService.getCurrentItem())) {
						AudioItem fromService = audioService.getCurrentItem();
						if (fromService != null) {
							currentIndex = newPlaylist.indexOf(fromService);
							if (currentIndex == -1) {
								currentIndex = newPlaylist.indexOfUri(fromService.uri);
							}
						} else {
							currentIndex = -1;
						}
					}
					// An index not found in the new list (-1) leaves its current index unchanged.
					if (newPlaylist.isValidIndex(currentIndex)) {
						newPlaylist.setCurrentIndex(currentIndex);
					}
				}
				// The new list takes the player's state, so rows and menus built from
				// playlist.state match the player.
				newPlaylist.state = audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 2;
		}
	}

	/**
	 * Opens the episode screen of the selected track.
	 * @param index the index of the selected playlist item
	 */
	@Override
	public void onItemClick(int index) {
		// Opens the episode screen for the row, passing the index as "TRACK_INDEX" and the list
		// through the manager's static slot; the launch goes through AdManager, and CLEAR_TOP
		// reuses an episode screen already on the stack.
		if (index < 0) {
			return;
		}
		Intent episodeIntent = new Intent(this, Podcast_1607889297_9b702004e6_Episode.class);
		episodeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		episodeIntent.putExtra("TRACK_INDEX", index);
		Podcast_1607889297_9b702004e6_PlaylistManager.setCurrentPlaylist(playlist);
		AdManager.launch(this, new ActivityLaunch(this, episodeIntent));
	}

	/**
	 * Fills the context menu of a playlist item.
	 * @param menu the context menu
	 * @param index the index of the selected playlist item
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, int index) {
		// Two sets of entries: a remote, non-live, uncached track gets download-oriented entries
		// chosen by its cache state; local, live or cached tracks get playback entries chosen by
		// playlist.state. Example: a remote track in state NONE that is not current gets Download
		// and play, Download, Stream, and Rewind if it has saved progress. Without a cache service
		// only Share can appear.
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem track = playlist.getItem(index);
			if (track != null) {
				menu.setHeaderTitle(track.title);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (cacheService != null) {
				boolean isCurrent = true;
				if (track != null && track.isRemote() && !track.isLiveStream() && !cacheService.isCached(track.uri)) {
					if (downloadEnabled) {
						CacheState downloadState = cacheService.getState(track.uri);
						boolean canDownload = downloadState != CacheState.QUEUED &&
								downloadState != CacheState.DOWNLOADING &&
								downloadState != CacheState.DOWNLOADED &&
								downloadState != CacheState.PLAYING;
						if (canDownload) {
							// Download and play is left out while the track is streaming.
							if (cacheService.getState(track.uri) != CacheState.STREAMING) {
								menu.add(GROUP_DOWNLOAD_AND_PLAY, index, 0,
										R.string.audio_context_menu_download_and_play);
							}
							menu.add(GROUP_DOWNLOAD, index, 0, R.string.audio_context_menu_download);
						}
					}
					if (cacheService.getState(track.uri) == CacheState.DOWNLOADING) {
						menu.add(GROUP_CANCEL_DOWNLOAD, index, 0, R.string.audio_context_menu_cancel_download);
					}
					CacheState streamState = cacheService.getState(track.uri);
					// Stream is offered unless the track is already streaming, downloading,
					// downloaded or playing.
					boolean canStream = streamState != CacheState.STREAMING &&
							streamState != CacheState.DOWNLOADING &&
							streamState != CacheState.DOWNLOADED &&
							streamState != CacheState.PLAYING;
					if (canStream) {
						menu.add(GROUP_STREAM_IT, index, 0, R.string.audio_context_menu_stream);
					}
					// A row counts as current only when the player holds this playlist and the row
					// is its current index.
					if (audioService == null || !playlist.isSamePlaylist(audioService.getPlaylist()) ||
							!playlist.isCurrent(index)) {
						isCurrent = false;
					}
					// This set reads the player's live state, whereas the other set below reads
					// playlist.state.
					if (isCurrent && audioService.isPlaying()) {
						menu.add(GROUP_PAUSE, index, 0, R.string.audio_context_menu_pause);
					}
					if (isCurrent && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(GROUP_STOP, index, 0, R.string.audio_context_menu_stop);
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(GROUP_REWIND, index, 0, R.string.audio_context_menu_rewind);
						}
					} else if (cacheService.getProgress(track.uri) > 0) {
						menu.add(GROUP_REWIND, index, 0, R.string.audio_context_menu_rewind);
					}
				} else {
					if (audioService == null || !playlist.isSamePlaylist(audioService.getPlaylist()) ||
							!playlist.isCurrent(index)) {
						isCurrent = false;
					}
					// After the service connection or syncPlayer, this state mirrors the player's.
					PlaybackState state = playlist.state;
					// Play is offered unless this very track is playing.
					if (!isCurrent || state != PlaybackState.Playing) {
						menu.add(GROUP_PLAY_SELECTED, index, 0, R.string.audio_context_menu_play);
					}
					if (isCurrent) {
						if (state == PlaybackState.Playing || state == PlaybackState.Preparing) {
							menu.add(GROUP_PAUSE, index, 0, R.string.audio_context_menu_pause);
						}
						if (state != PlaybackState.Stopped) {
							menu.add(GROUP_STOP, index, 0, R.string.audio_context_menu_stop);
						}
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(GROUP_REWIND, index, 0, R.string.audio_context_menu_rewind);
						}
					} else if (cacheService.getProgress(track.uri) > 0) {
						menu.add(GROUP_REWIND, index, 0, R.string.audio_context_menu_rewind);
					}
					// Delete appears only for tracks with a cached file.
					if (track != null && cacheService.isCached(track.uri)) {
						menu.add(GROUP_DELETE, index, 0, R.string.audio_context_menu_delete);
					}
				}
			}
			if (shareEnabled) {
				menu.add(GROUP_SHARE, index, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 50: {
				// Checked again, since the user can leave the settings screen without granting; on
				// success the flow goes on to the storage check, on failure the pending request is
				// dropped.
				boolean canWrite = canWriteSettings();
				if (canWrite) {
					if (permissionRequestCode != -1 && permissionItemIndex != -1) {
						saveWithPermission(permissionRequestCode, permissionItemIndex);
					}
				} else {
					permissionRequestCode = -1;
					permissionItemIndex = -1;
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Handles clicks on the player controls.
	 * @param v the view being clicked
	 * @see View.OnClickListener#onClick
	 */
	@Override
	public void onClick(View v) {
		// Play resends the list's current track (0 without a list); prev and next go to the player
		// only while it plays this list; the shuffle button toggles; the repeat button cycles OFF,
		// ONE_TRACK, ALL_TRACKS and back to OFF.
		if (v == null) {
			return;
		}
		int what = v.getId();
		if (what == R.id.play) {
			if (audioService != null) {
				// Play first hands this screen's list to the player, replacing whatever list it
				// had.
				audioService.setPlaylist(playlist);
				audioService.playerType = 2;
				Intent playIntent =
						new Intent(audioService.getPlayAction(),
								null,
								this,
								audioService.getClass());
				playIntent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX",
						playlist != null ?
								playlist.getCurrentIndex() :
								0);
				playIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE",
						2);
				this.startService(playIntent);
				getAnalyticsEventName();
				getActivityTitleForAnalytics();
			}
		} else if (what == R.id.pause) {
			if (audioService != null) {
				Intent pauseIntent =
						new Intent(audioService.getPauseAction(),
								null,
								this,
								audioService.getClass());
				this.startService(pauseIntent);
			}
		} else if (what == R.id.stop) {
			if (audioService != null) {
				Intent stopIntent =
						new Intent(audioService.getStopAction(),
								null,
								this,
								audioService.getClass());
				this.startService(stopIntent);
			}
		} else if (what == R.id.prev) {
			if (isPlayingCurrentPlaylist()) {
				Intent prevIntent =
						new Intent(audioService.getPreviousAction(),
								null,
								this,
								audioService.getClass());
				this.startService(prevIntent);
			} else if (playlist != null) {
				// Without the player on this list, prev and next only move the list's current
				// index and redraw the rows; nothing starts playing.
				playlist.previous();
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this,
						R.string.error_no_playlist,
						Toast.LENGTH_LONG).
						show();
			}
		} else if (what == R.id.next) {
			if (isPlayingCurrentPlaylist()) {
				Intent nextIntent =
						new Intent(audioService.getNextAction(),
								null,
								this,
								audioService.getClass());
				this.startService(nextIntent);
			} else if (playlist != null) {
				playlist.advance(AdvanceMode.MANUAL);
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this,
						R.string.error_no_playlist,
						Toast.LENGTH_LONG).
						show();
			}
		} else if (what == R.id.indicator_shuffle) {
			// Any mode other than SEQUENTIAL turns into SEQUENTIAL.
			ShuffleMode currentMode = getShuffleMode();
			if (currentMode == ShuffleMode.SEQUENTIAL) {
				currentMode = ShuffleMode.SHUFFLE;
				setShuffleMode(currentMode, getString(R.string.audio_shuffle_is_on));
			} else {
				currentMode = ShuffleMode.SEQUENTIAL;
				setShuffleMode(currentMode, getString(R.string.audio_shuffle_is_off));
			}
		} else if (what == R.id.indicator_repeat) {
			// The current repeat mode is read from the playlist, with OFF when there is no list or
			// no mode.
			RepeatMode currentMode = (playlist != null && playlist.repeatMode != null) ?
					playlist.repeatMode :
					RepeatMode.OFF;
			switch (currentMode) {
				case OFF: {
					setRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				}
				case ONE_TRACK: {
					setRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				}
				case ALL_TRACKS: {
					setRepeatMode(RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;
				}
			}
		}
	}

	/**
	 * A context menu selection was made.
	 * @param item the menu item
	 * @return true if the selection was handled here, else false
	 * @see android.app.Activity#onContextItemSelected
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Context menu items carry the playlist index as their item id and the action as their
		// group id. Every menu.add in onCreateContextMenu passes the index as the id.
		int index = item.getItemId();
		// An id of -1 carries no playlist index, so the item is left to the superclass.
		if (index == -1) {
			return super.onContextItemSelected(item);
		}
		switch (item.getGroupId()) {
			case GROUP_SHARE: {
				if (shareEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem track = playlist.getItem(index);
						if (track != null) {
							// The share text comes from describeTrack, with a fallback to the
							// activity title when it is empty.
							String url = describeTrack(track);
							if (url.length() == 0) {
								url = getString(R.string.listening_to,
										AppHelper.getActivityTitle(this, activityIndex));
							}
							shareIntent = new Intent(android.content.Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, url);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).
									show();
						}
					} else {
						Toast.makeText(this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG).
								show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			}
			// Ringtone, notification and alarm take the same path: with settings write access the
			// storage permission step runs directly, else the settings permission is asked for
			// first and the flow resumes in onActivityResult.
			case 1: {
				if (ringtoneEnabled) {
					if (canWriteSettings()) {
						saveWithPermission(1, index);
					} else {
						requestSettingsPermission(1, index);
					}
				}
				break;
			}
			case 2: {
				if (notificationEnabled) {
					if (canWriteSettings()) {
						saveWithPermission(2, index);
					} else {
						requestSettingsPermission(2, index);
					}
				}
				break;
			}
			case 3: {
				if (alarmEnabled) {
					if (canWriteSettings()) {
						saveWithPermission(3, index);
					} else {
						requestSettingsPermission(3, index);
					}
				}
				break;
			}
			case GROUP_DOWNLOAD_AND_PLAY: {
				if (playlist != null) {
					AudioItem track = playlist.getItem(index);
					// Only remote tracks that are not live streams can be downloaded.
					if (track != null && track.isRemote() && !track.trackType.isLiveStream()) {
						// start the playback with "download and play"
						int requestCode = RequestCodes.next();
						String title = track.title;
						PendingIntent playIntent =
								buildPlayPendingIntent(this,
										playlist,
										index,
										title,
										requestCode);
						if (playIntent != null) {
							// With the cache service bound the download is queued directly with
							// the play pending intent; otherwise the same request goes out as a
							// DOWNLOAD intent with AUTOPLAY true, which also starts the cache
							// service.
							if (cacheService != null) {
								cacheService.queueDownloadWithOptions(
										track.uri,
										false,
										true,
										playIntent);
							} else {
								Intent downloadIntent =
										new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD",
												null,
												getApplicationContext(),
												AudioCacheService.class);
								downloadIntent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI",
										track.uri);
								downloadIntent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY",
										true);
								downloadIntent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY_INTENT",
										playIntent);
								this.startService(downloadIntent);
							}
							getAnalyticsEventName();
							getActivityTitleForAnalytics();
						} else {
							Toast.makeText(this,
									R.string.error_unable_to_start_audio_service,
									Toast.LENGTH_LONG).
									show();
						}
					}
				}
				break;
			}
			case GROUP_DOWNLOAD: {
				if (playlist != null) {
					AudioItem track = playlist.getItem(index);
					if (track != null && track.isRemote() && !track.trackType.isLiveStream()) {
						// Same two routes as above, with AUTOPLAY false and no play intent.
						if (cacheService != null) {
							cacheService.queueDownload(track.uri, false);
						} else {
							Intent downloadIntent =
									new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD",
											null,
											getApplicationContext(),
											AudioCacheService.class);
							downloadIntent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI",
									track.uri);
							downloadIntent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY",
									false);
							this.startService(downloadIntent);
						}
					}
				}
				break;
			}
			case GROUP_CANCEL_DOWNLOAD: {
				// Cancelling needs the bound cache service; there is no intent fallback.
				if (playlist != null && cacheService != null) {
					AudioItem track = playlist.getItem(index);
					if (track != null) {
						cacheService.cancelDownload(track.uri);
					}
				}
				break;
			}
			// Play and Stream both go through playTrack; only the menu label differs here.
			case GROUP_PLAY_SELECTED:
			case GROUP_STREAM_IT: {
				playTrack(index);
				getAnalyticsEventName();
				getActivityTitleForAnalytics();
				break;
			}
			case GROUP_PAUSE: {
				// Pause and stop act only on the current track of the list the player is running,
				// and set player type and active before sending the action.
				boolean doPause = false;
				if (audioService != null && playlist != null) {
					if (playlist.isSamePlaylist(audioService.getPlaylist())) {
						if (playlist.isCurrent(index)) {
							doPause = true;
						}
					}
				}
				if (doPause) {
					audioService.playerType = 2;
					audioService.setActive(true);
					Intent stopIntent =
							new Intent(audioService.getPauseAction(),
									null,
									this,
									audioService.getClass());
					this.startService(stopIntent);
				}
				break;
			}
			case GROUP_STOP: {
				boolean doStop = false;
				if (audioService != null && playlist != null) {
					if (playlist.isSamePlaylist(audioService.getPlaylist())) {
						if (playlist.isCurrent(index)) {
							doStop = true;
						}
					}
				}
				if (doStop) {
					audioService.playerType = 2;
					audioService.setActive(true);
					Intent stopIntent =
							new Intent(audioService.getStopAction(),
									null,
									this,
									audioService.getClass());
					this.startService(stopIntent);
				}
				break;
			}
			case GROUP_REWIND: {
				// For the player's current track the player seeks to 0 and the saved progress is
				// cleared; for any other track only the saved progress is cleared, which needs the
				// cache service. The rows are redrawn so the shown progress updates.
				if (audioService != null && playlist != null) {
					boolean update = false;
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrent(index)) {
						audioService.playerType = 2;
						audioService.setActive(true);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setProgress(playlist.getUri(index), 0);
						}
						update = true;
					} else {
						if (cacheService != null) {
							cacheService.setProgress(playlist.getUri(index), 0);
							update = true;
						}
					}
					if (update) {
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			}
			case GROUP_DELETE: {
				if (playlist != null) {
					AudioItem track = playlist.getItem(index);
					if (track != null) {
						// Deleted directly or through a DELETE intent; the DELETED broadcast then
						// shows a toast if the track is in this list.
						if (cacheService != null) {
							cacheService.deleteCache(track.uri);
						} else {
							Intent deleteIntent =
									new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DELETE",
											null,
											getApplicationContext(),
											AudioCacheService.class);
							deleteIntent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI",
									track.uri);
							this.startService(deleteIntent);
						}
					}
				}
				break;
			}
			case 6: {
				// Get metadata and popup status
				if (playlist != null) {
					AudioItem track = playlist.getItem(index);
					// Stores the item and shows progress dialog 3, whose onPrepareDialog starts
					// the fetch.
					if (track != null) {
						trackInfoItem = track;
						showDialog(3);
					}
				}
				break;
			}
			default: {
				return super.onContextItemSelected(item);
			}
		}
		// Every handled group reports the selection as consumed, even when its action was skipped.
		return true;
	}

	/**
	 * Sets up the list, restores the track info state, reads the autoplay request and then obtains
	 * the playlist. When the manager is idle, an expandable list is loaded through it and any
	 * other list is built from the resource arrays at once. When the manager is busy, its
	 * broadcast supplies the list later and progress is shown if it is expanding.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		Intent intent;
		setToolbarTitle(R.string.Podcast_1607889297_9b702004e6_activity_title);
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		// The index is looked up only once per instance.
		if (activityIndex == -1) {
			activityIndex = AppHelper.getActivityIndex(this);
		}
		boolean trackInfoPending;
		if (savedInstanceState != null) {
			// The track info state counts as pending if the dialog was up or a fetch was under
			// way.
			trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = trackInfoPending;
			// The key must match the one written in onSaveInstanceState.
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				trackInfoPending = true;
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
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			trackInfoPending = false;
		}
		// Track to play automatically, if requested by the caller.
		intent = getIntent();
		if (intent != null) {
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}
		// Cleared on every create, so only a later explicit request can start track 0.
		autoStartPending = false;
		boolean isLoadingOrExpanding =
				Podcast_1607889297_9b702004e6_PlaylistManager.isLoadingOrExpanding(this);
		if (!isLoadingOrExpanding) {
			playlistExpandable =
					Playlist.isExpandable(this,
							R.array.Podcast_1607889297_9b702004e6_track_types,
							R.array.Podcast_1607889297_9b702004e6_track_files);

			if (playlistExpandable) {
				needRefreshAction = true;
				// 86400000 milliseconds is one day; 0 is passed while the track info dialog was
				// showing or being fetched.
				requestPlaylistLoad(!showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
			} else {
				PlaylistBuilder playlistBuilder = new PlaylistBuilder(this);
				playlistBuilder.id = "Podcast_1607889297_9b702004e6/podcast_playlist_37";
				PlaylistBuilder resourceBuilder = playlistBuilder.withResources(this,
						R.array.Podcast_1607889297_9b702004e6_track_files,
						R.array.Podcast_1607889297_9b702004e6_track_titles,
						R.array.Podcast_1607889297_9b702004e6_track_descriptions,
						R.array.Podcast_1607889297_9b702004e6_track_types);
				resourceBuilder.source = PlaylistSource.MANUAL;
				resourceBuilder.shuffleMode = getShuffleMode();
				resourceBuilder.repeatMode = RepeatMode.OFF;
				resourceBuilder.itemClassName = "com.mivorio.dev22397.app142262.Podcast_1607889297_9b702004e6_Episode";
				// The list is built synchronously; at this point no service is bound yet, so
				// refreshList only sets up the adapter and autoplay waits for the connection
				// callback.
				playlist = resourceBuilder.build();
				refreshList();
			}
		} else {
			// On recreation the restored expandable flag is kept; only a fresh start computes it
			// again.
			if (savedInstanceState == null) {
				playlistExpandable =
						Playlist.isExpandable(this,
								R.array.Podcast_1607889297_9b702004e6_track_types,
								R.array.Podcast_1607889297_9b702004e6_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Podcast_1607889297_9b702004e6_PlaylistManager.isExpanding(this)) {
				expandRefreshAction();
			}
		}
		// Volume keys on this screen control the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		findViewById(R.id.contentAdLayout);
		AdManager.loadAd();
		// Records the display rotation seen at creation.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	/**
	 * Creates all of the app's dialogs.
	 * @param id the ID of the dialog that is being requested
	 * @return a new dialog
	 * @see MivorioActivity#onCreateDialog
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog 2 is the track info dialog, whose view is kept in trackInfoView for
		// onPrepareDialog; its OK and cancel clear showingTrackInfo so a recreated activity does
		// not reopen it. Dialog 3 is an indeterminate progress dialog; cancelling it stops the
		// fetch and removes the dialog so the next show builds a new one.
		Dialog dialog;
		switch (id) {
			case 2: {
				trackInfoView = LayoutInflater.from(this).
						inflate(R.layout.audio_track_info, null);
				dialog = new android.support.v7.app.AlertDialog.Builder(this).
						setTitle(R.string.track_info_dialog_title).
						setView(trackInfoView).
						setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								showingTrackInfo = false;
							}
						}).
						setOnCancelListener(new DialogInterface.OnCancelListener() {

							public void onCancel(DialogInterface dialog) {
								showingTrackInfo = false;
							}
						}).
						create();
				break;
			}
			case 3: {
				ProgressDialog progress = new ProgressDialog(this);
				dialog = progress;
				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				progress.setOnCancelListener(new DialogInterface.OnCancelListener() {

					public void onCancel(DialogInterface dialog) {
						// Only a running fetch is cancelled; with none, the dialog just closes.
						if (metadataTask != null) {
							metadataTask.cancel(true);
							metadataTask = null;
							trackInfoItem = null;
							removeDialog(3);
						}
					}
				});
				break;
			}
			default: {
				dialog = super.onCreateDialog(id);
				break;
			}
		}
		return dialog;
	}

	/**
	 * Creates the options menu.
	 * @param menu the menu being created
	 * @return true for success, else false
	 * @see Activity#onCreateOptionsMenu
	 */
	@Override
	@SuppressWarnings("ConstantConditions")
	public boolean onCreateOptionsMenu(Menu menu) {
		// Share is always shown as an action with an icon, or removed when hidden; the refresh
		// entry is kept only while needRefreshAction is set, and progress deferred earlier is
		// applied now that the item exists.
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		if (shareMenuVisible) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				shareItem.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareItem != null) {
					shareItem.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				expandRefreshAction();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(inflater, menu, true);
	}

	/**
	 * Notification that a delayed ad load should happen now.
	 */
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		findViewById(R.id.contentAdLayout);
		AdManager.loadAd();
	}

	@Override
	public void onDestroy() {
		// Stops the pending fetch and drops references; unbinding already happened in onStop.
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		super.onDestroy();
	}

	/**
	 * Handles a user's selection of an options menu item.
	 * @param item the Menu Item that was selected
	 * @return false to allow normal menu processing to proceed, true to
	 *         consume the selection here
	 * @see Activity#onOptionsItemSelected
	 */
	@Override
	@SuppressWarnings({"ConstantConditions", "UnusedAssignment"})
	public boolean onOptionsItemSelected(MenuItem item) {
		// handled is false for unknown items and for mode changes without a list, so those fall
		// through to the superclass.
		boolean handled = true;
		RepeatMode mode;
		switch (item.getItemId()) {
			// Opens the episode screen only when the player runs this list and it has a current
			// index; the break inside the if skips the "no current track" toast.
			case R.id.goto_current_track: {
				boolean playingCurrent = false;
				if (playlist != null && audioService != null) {
					playingCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
					int index = playlist.getCurrentIndex();
					if (playingCurrent && index != -1) {
						Intent episodeIntent = new Intent(this, Podcast_1607889297_9b702004e6_Episode.class);
						episodeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						episodeIntent.putExtra(
								"TRACK_INDEX",
								index);
						Podcast_1607889297_9b702004e6_PlaylistManager.setCurrentPlaylist(
								playlist);
						startActivity(episodeIntent);
						break;
					}
				}
				Toast.makeText(this,
						R.string.no_current_track,
						Toast.LENGTH_LONG).
						show();
				break;
			}
			case R.id.preferences: {
				Intent newIntent = new Intent(this, PodcastPreferences.class);
				startActivity(newIntent);
				break;
			}
			case R.id.refresh: {
				// The scroll position is saved first, so refreshList brings the list back to it
				// after expansion.
				saveScrollState();
				expandPlaylist();
				getAnalyticsEventName();
				getActivityTitleForAnalytics();
				break;
			}
			case R.id.repeat_mode_all: {
				if (playlist != null) {
					mode = RepeatMode.ALL_TRACKS;
					setRepeatMode(mode, null);
				} else {
					handled = false;
				}
				break;
			}
			case R.id.repeat_mode_off: {
				if (playlist != null) {
					mode = RepeatMode.OFF;
					setRepeatMode(mode, null);
				} else {
					handled = false;
				}
				break;
			}
			case R.id.repeat_mode_single: {
				if (playlist != null) {
					mode = RepeatMode.ONE_TRACK;
					setRepeatMode(mode, null);
				} else {
					handled = false;
				}
				break;
			}
			case R.id.share: {
				String shareText = "";
				// Prefers the player's now playing text plus the current uri. Example: now playing
				// "Song" and uri "u" give the listening_to text for "Song", a space, then "u". The
				// no_track text is left out, without a player the list's current item is
				// described, and an empty result falls back to the activity title.
				if (audioService != null && audioService.hasTrack()) {
					String title = audioService.getNowPlayingText();
					if (title != null && title.length() > 0 &&
							!title.equals(getString(R.string.no_track))) {
						shareText = getString(R.string.listening_to, title);
					}
					AudioItem currentItem = audioService.getCurrentItem();
					if (currentItem != null) {
						if (shareText.length() > 0) {
							shareText += " ";
						}
						shareText += currentItem.uri;
					}
				} else if (playlist != null && playlist.getCurrentIndex() != -1) {
					shareText = describeTrack(playlist.getCurrentItem());
				}
				if (shareText.length() == 0) {
					shareText = getString(R.string.listening_to, AppHelper.getActivityTitle(this, activityIndex));
				}
				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
				startActivity(shareIntent);
				break;
			}
			case R.id.shuffle_mode_off: {
				ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
				if (playlist != null) {
					setShuffleMode(shuffleMode, null);
				} else {
					handled = false;
				}
				break;
			}
			case R.id.shuffle_mode_on: {
				ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
				if (playlist != null) {
					setShuffleMode(shuffleMode, null);
				} else {
					handled = false;
				}
				break;
			}
			case R.id.stop: {
				if (audioService != null) {
					Intent stopIntent =
							new Intent(audioService.getStopAction(),
									null,
									this,
									audioService.getClass());
					this.startService(stopIntent);
				}
				break;
			}
			default: {
				handled = false;
				break;
			}
		}
		return handled || super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The scroll position is saved on every pause, so a recreated activity can restore it.
		saveScrollState();
		configChanging = false;
	}

	/**
	 * Prepares an app's dialogs just before they are shown.
	 * @param id the ID of the dialog to be prepared
	 * @param dialog a dialog object that corresponds to the given ID
	 * @see MivorioActivity#onPrepareDialog
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// For artist, album, year, stream info and description, the heading, divider and text are
		// shown when the value is non-empty and set to GONE otherwise; the title falls back to
		// track_has_no_title. Nothing is filled unless showingTrackInfo is set.
		super.onPrepareDialog(id, dialog);
		switch (id) {
			case 2: {
				if (showingTrackInfo && trackInfoView != null) {
					TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (titleText != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							titleText.setText(trackInfoTitle);
						} else {
							titleText.setText(getString(R.string.track_has_no_title));
						}
					}
					View artistHeading =
							trackInfoView.findViewById(R.id.artist_heading);
					View artistLine =
							trackInfoView.findViewById(R.id.artist_line);
					TextView artistText =
							(TextView) trackInfoView.findViewById(R.id.artist_text);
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
					View albumHeading =
							trackInfoView.findViewById(R.id.album_heading);
					View albumLine =
							trackInfoView.findViewById(R.id.album_line);
					TextView albumText =
							(TextView) trackInfoView.findViewById(R.id.album_text);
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
					View yearHeading =
							trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearText =
							(TextView) trackInfoView.findViewById(R.id.year_text);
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
					View shoutcastHeading =
							trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine =
							trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastText =
							(TextView) trackInfoView.findViewById(R.id.shoutcast_text);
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
					View descriptionHeading =
							trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine =
							trackInfoView.findViewById(R.id.description_line);
					TextView descriptionText =
							(TextView) trackInfoView.findViewById(R.id.description_text);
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
							final ScrollView scrollView =
									(ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// Posted so the scroll happens after layout, when the text height
								// is known.
								scrollView.post(new Runnable() {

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
			}
			// Starts the fetch: a live stream gets a MetadataTask on its uri unless that uri
			// equals lastBadHtml, in which case the info is shown with empty stream data; an asset
			// gets an AssetInfoTask on its file descriptor; anything else gets a UrlInfoTask. With
			// no item a failure toast is posted.
			case 3: {
				final AudioItem item = this.trackInfoItem;
				if (item != null) {
					if (item.trackType.isLiveStream()) {
						if (isNewHtml(item.uri)) {
							trackInfoItem = item;
							MetadataTask task = new MetadataTask(new Podcast_1607889297_9b702004e6_StreamInfoListener(this, item));
							metadataTask = task;
							task.execute(new String[]{item.uri});
						} else {
							showTrackInfo(item, StreamInfo.empty());
						}
					} else {
						trackInfoItem = item;
						TrackInfoCallback listener = new Podcast_1607889297_9b702004e6_TrackInfoCallback(this, item);
						if (item.isAsset()) {
							AssetInfoTask task = new AssetInfoTask(listener);
							metadataTask = task;
							try {
								String path = item.uri;
								// The asset path is prefixed by the playlist folder when there is
								// one; for example folder "audio" and uri "a.mp3" give
								// "audio/a.mp3".
								String audioFolder =
										playlist != null ? playlist.folder : null;
								if (audioFolder != null && !"".equals(audioFolder)) {
									path = audioFolder + "/" + path;
								}
								AssetFileDescriptor afd = getAssets().openFd(path);
								task.execute(new AssetFileDescriptor[]{afd});
							} catch (IOException error) {
								error.printStackTrace();
								metadataTask = null;
								trackInfoItem = null;
								if (uiHandler != null) {
									uiHandler.post(new Podcast_1607889297_9b702004e6_ShowItemInfoRunnable(this, item));
								}
							}
						} else {
							UrlInfoTask task = new UrlInfoTask(listener);
							metadataTask = task;
							task.execute(new String[]{item.uri});
						}
					}
				} else {
					if (uiHandler != null) {
						uiHandler.post(new Podcast_1607889297_9b702004e6_TrackInfoFailedToast(this));
					}
				}
				break;
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Go-to-current-track is visible only while the player runs this list and it has a current
		// index.
		MenuItem gotoTrack = menu.findItem(R.id.goto_current_track);
		if (gotoTrack != null) {
			boolean displayMenuItem = false;
			if (playlist != null && audioService != null) {
				boolean playingCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
				int index = playlist.getCurrentIndex();
				if (playingCurrent && index != -1) {
					displayMenuItem = true;
				}
			}
			gotoTrack.setVisible(displayMenuItem);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onRequestPermissionsResult(
			int requestCode,
			String[] permissions,
			int[] grantResults) {
		// Request codes 1 to 3 come from saveWithPermission. An empty result array means the
		// request was interrupted, which counts as a refusal. The pending pair is cleared after
		// any result, including codes passed to the superclass.
		switch (requestCode) {
			case 1: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// permission granted, proceed
					setRingtoneOrSound(permissionItemIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			}
			case 2: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// permission granted, proceed
					setRingtoneOrSound(permissionItemIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			}
			case 3: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// permission granted, proceed
					setRingtoneOrSound(permissionItemIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			}
			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
			}
		}
		permissionRequestCode = -1;
		permissionItemIndex = -1;
	}

	@Override
	protected void onRestart() {
		// Only for an expandable list: an EXPANDED status expands again and a SAVED status reloads
		// with a one-day maximum age; other statuses do nothing.
		super.onRestart();
		if (playlistExpandable) {
			AdManager.onActivityRestart();
			PlaylistStatus status =
					Podcast_1607889297_9b702004e6_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				requestPlaylistLoad(86400000L);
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
		// Marks that the activity is being kept across a configuration change.
		configChanging = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Every key written here is read back in onCreate. The dialog's scroll offset is taken
		// from the live view only while it is shown; otherwise the key is left out and onCreate
		// reads 0.
		super.onSaveInstanceState(savedInstanceState);
		if (trackInfoItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		savedInstanceState.putString("LastBad7Html", lastBadHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				this.trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", progressPending);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	@Override
	public void onStart() {
		// Reads the player type, then binds the audio service with a START action (bound, not
		// started). The cache service is both started and bound, so it keeps running after onStop
		// unbinds; if it is already bound, the cache files are selected again. Each receiver is
		// registered only if it is not registered already.
		super.onStart();
		streamType = PodcastPreferences.getPlayerType(this);
		if (!audioServiceBound && !audioServiceBinding) { // connect to the audio player service
			audioServiceBinding = true;
			Intent serviceIntent =
					new Intent("com.mivorio.dev22397.app142262.audio.action.START",
							null,
							this,
							AudioService.class);
			serviceIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
			// The connection callback later sets audioServiceBound and reconciles the playlists.
			this.bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheBound && !cacheConnecting) {
			cacheConnecting = true;
			Intent serviceIntent =
					new Intent("com.mivorio.dev22397.app142262.AudioCache.action.START",
							null,
							getApplicationContext(),
							AudioCacheService.class);
			this.startService(serviceIntent);
			this.bindService(serviceIntent,
					cacheServiceConnection,
					Context.BIND_IMPORTANT | Context.BIND_AUTO_CREATE);
		} else if (cacheBound) {
			if (cacheService != null) {
				cacheService.setCurrentFile("audio_cache.dat");
				cacheService.preload("Podcast_1607889297_9b702004e6_cache.dat");
			}
		}

		if (cacheReceiver == null) {
			IntentFilter cacheServiceFilter =
					new IntentFilter("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED");
			cacheServiceFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE");
			cacheServiceFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE");
			cacheServiceFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED");
			cacheServiceFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED");
			cacheServiceFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED");
			cacheServiceFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR");
			cacheServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new AudioCacheServiceReceiver();
			if (cacheReceiver != null) {
				localBroadcastManager.registerReceiver(cacheReceiver, cacheServiceFilter);
			}
		}

		if (audioServiceReceiver == null) {
			IntentFilter broadcastFilter = new IntentFilter("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED");
			broadcastFilter.addAction("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED");
			broadcastFilter.addAction("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED");
			broadcastFilter.addAction("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED");
			broadcastFilter.addAction("com.mivorio.dev22397.app142262.broadcast.ERROR");
			broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				localBroadcastManager.registerReceiver(audioServiceReceiver, broadcastFilter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev22397.app142262.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.mivorio.dev22397.app142262.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) {
				localBroadcastManager.registerReceiver(ringtoneReceiver, ringtoneFilter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter playlistFilter =
					new IntentFilter("com.mivorio.dev22397.app142262.Podcast_1607889297_9b702004e6.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.mivorio.dev22397.app142262.Podcast_1607889297_9b702004e6.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.mivorio.dev22397.app142262.Podcast_1607889297_9b702004e6.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.mivorio.dev22397.app142262.Podcast_1607889297_9b702004e6.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.mivorio.dev22397.app142262.Podcast_1607889297_9b702004e6.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) {
				localBroadcastManager.registerReceiver(playlistReceiver, playlistFilter);
			}
		}
	}

	@Override
	public void onStop() {
		// Order matters: save the list unless the manager is already saving or expanding, cancel
		// the cache task, unbind the player, detach the adapter's snapshot before cacheService is
		// cleared, ask for the cache to be saved, unbind the cache, unregister every receiver,
		// drop the cached views and end refresh progress.
		super.onStop();
		if (playlistExpandable && !Podcast_1607889297_9b702004e6_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (cacheTask != null) {
			cacheTask.cancel(true);
			cacheTask = null;
		}
		if (audioServiceBound || audioServiceBinding) {
			this.unbindService(audioServiceConnection);
			audioServiceBound = false;
			audioServiceBinding = false;
		}
		EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
		if (adapter != null) {
			adapter.setCacheSnapshot(null);
		}
		// Called even when the cache service is not bound, in which case null is passed.
		AudioCacheService.requestSave(this, cacheService);
		if (cacheBound || cacheConnecting) {
			this.unbindService(cacheServiceConnection);
			cacheBound = false;
			cacheConnecting = false;
			cacheService = null;
		}
		if (cacheReceiver != null) {
			localBroadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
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
		// The views are dropped so later use looks them up again.
		titleView = null;
		seekBar = null;
		collapseRefreshAction();
	}

	@Override
	protected void onToolbarSwatchReady(int swatchRgb, int swatchTitleRgb) {
		// -1 means no color was found; the previous toolbar color is then kept.
		if (swatchRgb != -1) {
			toolbarColor = swatchRgb;
		}
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Sets the activity content view.
	 */
	@Override
	protected void setContentView() {
		// Every screen of this kind uses the shared audio_main layout.
		setContentView(R.layout.audio_main);
	}

	/**
	 * Listener for the cache service messages.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {

		/**
		 * Intercepts the stuff we are interested in.
		 * @param context the context receiving the broadcast
		 * @param intent the Intent that was broadcast or re-broadcast
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// STATUS_CHANGE redraws every row; DELETED shows a toast only when the uri belongs to
			// this list; LOADED for either cache file starts a new refresh task and redraws; ERROR
			// shows the message when it is non-empty.
			String action = intent.getAction();
			if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				// Just update the entire list.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED".equals(action) ||
					"com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && playlist != null) {
					playlist.indexOfUri(uri);
				}
			} else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && playlist != null) {
					int index = playlist.indexOfUri(uri);
					if (index != -1) {
						Toast.makeText(Podcast_1607889297_9b702004e6.this,
								R.string.downloaded_file_deleted,
								Toast.LENGTH_LONG).
								show();
					}
				}
			} else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILENAME");
				if (fileName != null) {
					if (fileName.equals("audio_cache.dat") ||
							fileName.equals("Podcast_1607889297_9b702004e6_cache.dat")) {
						cacheTask = new RefreshCacheTask();
						if (cacheTask != null) {
							cacheTask.execute();
						}
						// Just update the entire list.
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
			} else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED".equals(action)) {
				// nothing to do
			} else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
				if (errorMessage != null && errorMessage.length() > 0) {
					Toast.makeText(Podcast_1607889297_9b702004e6.this,
							errorMessage,
							Toast.LENGTH_LONG).
							show();
				}
			}
		}
	}

	/**
	 * Watches the audio service for various changes, such as status changes.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {

		/**
		 * Handles received broadcasts.
		 * @param context the application context
		 * @param intent the broadcasted intent
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every broadcast is ignored unless the player runs this screen's list, so another
			// screen's playback never changes these rows.
			String action = intent.getAction();
			if (!isPlayingCurrentPlaylist()) {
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
				if (seekBar != null) {
					// A missing position extra counts as 0.
					int position = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					if (currentTimeView == null) {
						currentTimeView = (TextView) findViewById(R.id.time_current);
					}
					if (currentTimeView != null) {
						currentTimeView.setText(TimeFormatter.format(position));
					}
				}
			} else if ("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// nothing to do
			} else if ("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED".equals(action)) {
				// nothing to do
			} else if ("com.mivorio.dev22397.app142262.broadcast.ERROR".equals(action)) {
				// Player errors replace the status text.
				String message = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
				if (message != null) {
					setStatusText(message);
				}
			}
		}
	}

	/**
	 * Watches the ringtone/notification/alarm service for various changes.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {

		/**
		 * Handles received broadcasts.
		 * @param context the application context
		 * @param intent the broadcasted intent
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev22397.app142262.SetRingtoneService.RINGTONE_SET".equals(action)) {
				// nothing is shown
			} else if ("com.mivorio.dev22397.app142262.SetRingtoneService.ERROR".equals(action)) {
				// nothing is shown
			}
		}
	}

	/**
	 * Watches the playlist manager service.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {

		/**
		 * Handles received broadcasts.
		 * @param context the application context
		 * @param intent the broadcasted intent
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// PLAYLIST_LOADED and PLAYLIST_EXPANDED swap in the manager's list with the current
			// repeat and shuffle modes, sync the player and redraw; only LOADED saves it, and only
			// EXPANDED ends the refresh progress. NOT_LOADED starts an expansion instead. ERROR
			// ends progress when the status is ERROR_EXPANDING.
			String action = intent.getAction();
			if ("com.mivorio.dev22397.app142262.Podcast_1607889297_9b702004e6.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				boolean needAutoplay = true;
				// && binds tighter than ||, so autoplay is off when there is no player, or when
				// the player has a list that is not this one; a player without any list keeps it
				// on.
				if (audioService == null ||
						audioService.getPlaylist() != null &&
								!audioService.getPlaylist().isSamePlaylist(playlist)) {
					needAutoplay = false;
				}
				RepeatMode repeatMode = playlist != null ? playlist.repeatMode : RepeatMode.OFF;
				// Both modes are read before the swap, so they come from the old list or the
				// player.
				ShuffleMode shuffleMode = getShuffleMode();
				Playlist loadedPlaylist = Podcast_1607889297_9b702004e6_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					// A loaded list gets the current list's repeat mode (OFF while there is none)
					// and the current shuffle mode, whatever values were stored with it.
					playlist = loadedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncPlayer(playlist);
					refreshList();
					// The loaded list is written back with the repeat and shuffle modes just
					// applied.
					savePlaylist();
					if (needAutoplay) {
						// Hands the list to the player again, even where syncPlayer returned
						// early.
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
					supportInvalidateOptionsMenu();
				}
			} else if ("com.mivorio.dev22397.app142262.Podcast_1607889297_9b702004e6.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				expandPlaylist();
			} else if ("com.mivorio.dev22397.app142262.Podcast_1607889297_9b702004e6.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean needAutoplay = true;
				if (audioService == null ||
						audioService.getPlaylist() != null &&
								!audioService.getPlaylist().isSamePlaylist(playlist)) {
					needAutoplay = false;
				}
				RepeatMode repeatMode = playlist != null ? playlist.repeatMode : RepeatMode.OFF;
				ShuffleMode shuffleMode = getShuffleMode();
				Playlist loadedPlaylist = Podcast_1607889297_9b702004e6_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					playlist = loadedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncPlayer(playlist);
					refreshList();
					if (needAutoplay) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
					supportInvalidateOptionsMenu();
				}
				collapseRefreshAction();
			} else if ("com.mivorio.dev22397.app142262.Podcast_1607889297_9b702004e6.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				// Nothing to do here.
			} else if ("com.mivorio.dev22397.app142262.Podcast_1607889297_9b702004e6.PlaylistManager.broadcast.ERROR".equals(action)) {
				String playlistStatusText = intent.getStringExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.STATUS");
				if (playlistStatusText != null) {
					// valueOf throws IllegalArgumentException for a status name the enum does not
					// know.
					PlaylistStatus playlistStatus = PlaylistStatus.valueOf(playlistStatusText);
					switch (playlistStatus) {
						case ERROR_EXPANDING: {
							collapseRefreshAction();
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
	 * Asynchronous cache update, updates the cache state of the items in the
	 * playlist.
	 */
	final class RefreshCacheTask extends AsyncTask<Void, AudioItem, Boolean> {

		public RefreshCacheTask() {
		}

		/**
		 * Updates the cache status of the various tracks.
		 * @param ignored null
		 * @return true if the cache state of any track changed
		 * @see AsyncTask#doInBackground(Object[])
		 */
		@Override
		protected final Boolean doInBackground(final Void... ignored) {
			// This runs off the UI thread and only updates the cache service. onPostExecute
			// redraws the list when true is returned.
			// Read once, as onStop may clear the service field and a load may replace the list.
			AudioCacheService cacheService = Podcast_1607889297_9b702004e6.this.cacheService;
			// For each item with a cache entry: a pinned item whose file is missing is unpinned; a
			// downloaded, unpinned item is pinned if its file exists and reset to NONE if not.
			// With a player, queued items are queued again on Wi-Fi, playing or streaming items
			// that are not the player's current item become STOPPED, and the current item gets
			// STREAMING, PLAYING or PAUSED from the player.
			Playlist playlist = Podcast_1607889297_9b702004e6.this.playlist;
			boolean haveUpdates = false;
			if (playlist != null && cacheService != null) {
				// Without external storage every file counts as missing, so pinned items are
				// unpinned and downloaded ones drop back to NONE.
				boolean canSave = StorageUtils.isExternalStorageAvailable();
				boolean isWifiConnected = isWifiConnected();
				// This can be expensive if there are many items, so it is done
				// asynchronously and does not update the UI directly.
				if (audioService != null) {
					boolean inPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					// When the player runs another list, items are compared against an empty item.
					AudioItem current = inPlaylist ?
							audioService.getCurrentItem() :
							AudioItem.empty();
					// The loop checks isCancelled on each step, so onStop's cancel ends it early.
					for (int index = 0, size = playlist.size();
						 index < size && !isCancelled();
						 ++index) {
						AudioItem item = playlist.getItem(index);
						if (item != null) {
							String uri = item.uri;
							boolean isCurrent = item.isSameAs(current);
							if (cacheService.containsItem(uri)) {
								CacheItem cacheItem = cacheService.getCacheItem(uri);
								if (cacheItem.pinned) {
									boolean isPresent = canSave && cacheService != null &&
											cacheItem.fileName != null && cacheItem.fileName.length() > 0 &&
											new File(cacheService.getFilePath(cacheItem.fileName)).exists();
									if (!isPresent) {
										cacheService.setPinned(uri, false);
										haveUpdates = true;
									}
								} else if (cacheItem.state == CacheState.DOWNLOADED) {
									boolean isPresent = canSave && cacheService != null &&
											cacheItem.fileName != null && cacheItem.fileName.length() > 0 &&
											new File(cacheService.getFilePath(cacheItem.fileName)).exists();
									if (isPresent) {
										// Not pinned, mark it pinned.
										cacheService.setPinned(uri, true);
									} else {
										// Not pinned and missing, go back to "NONE".
										cacheService.setState(
												uri,
												CacheState.NONE);
									}
									haveUpdates = true;
								}
								// Queued items are downloaded when Wi-Fi is connected.
								CacheState state = cacheItem.state;
								// A queued item without Wi-Fi falls through to the playing check
								// and is left unchanged; queueing again does not count as a
								// change.
								if (isWifiConnected && state == CacheState.QUEUED) {
									if (item.isRemote() && !item.trackType.isLiveStream()) {
										cacheService.queueDownload(
												item.uri,
												false);
									}
								} else if (state == CacheState.PLAYING ||
										state == CacheState.STREAMING) {
									// Playing or streaming marks left on items the player is no
									// longer on are reset to STOPPED.
									if (!inPlaylist || !isCurrent) {
										cacheService.setState(uri, CacheState.STOPPED);
										haveUpdates = true;
									}
								}
							}
							// The current item is updated whether or not it has a cache entry.
							if (inPlaylist && isCurrent) {
								if (audioService.isPlaying()) {
									if (audioService.isStreaming()) {
										cacheService.setState(uri, CacheState.STREAMING);
									} else {
										cacheService.setState(uri, CacheState.PLAYING);
									}
									haveUpdates = true;
								} else if (audioService.isPaused()) {
									cacheService.setState(uri, CacheState.PAUSED);
									haveUpdates = true;
								}
							}
						}
					}
				} else {
					// Without a player only the file presence pass runs, so no playback states are
					// touched.
					for (int index = 0, size = playlist.size();
						 index < size && !isCancelled();
						 ++index) {
						AudioItem item = playlist.getItem(index);
						if (item != null) {
							String uri = item.uri;
							if (cacheService.containsItem(uri)) {
								CacheItem cacheItem = cacheService.getCacheItem(uri);
								if (cacheItem.pinned) {
									boolean isPresent = canSave && cacheService != null &&
											cacheItem.fileName != null && cacheItem.fileName.length() > 0 &&
											new File(cacheService.getFilePath(cacheItem.fileName)).exists();
									if (!isPresent) {
										cacheService.setPinned(uri, false);
										haveUpdates = true;
									}
								} else if (cacheItem.state == CacheState.DOWNLOADED) {
									boolean isPresent = canSave && cacheService != null &&
											cacheItem.fileName != null && cacheItem.fileName.length() > 0 &&
											new File(cacheService.getFilePath(cacheItem.fileName)).exists();
									if (isPresent) {
										cacheService.setPinned(uri, true);
									} else {
										cacheService.setState(
												uri,
												CacheState.NONE);
									}
									haveUpdates = true;
								}
							}
						}
					}
				}
			} else if (playlist != null) {
				AudioCacheService service = cacheService;
			}
			return haveUpdates;
		}

		@Override
		protected final void onCancelled() {
		}

		/**
		 * Updates the track list after updating the cache information.
		 * @param result true if the cache state of any track changed
		 * @see AsyncTask#onPostExecute(Object)
		 */
		@Override
		protected final void onPostExecute(final Boolean result) {
			// Rows are redrawn only when the task was not cancelled and changed something.
			if (isCancelled() || !result) {
				return;
			}
			if (recyclerView != null) {
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
