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
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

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
 * The player of podcast family 1607889948: the episode list of its feed, playback through
 * AudioService, downloads through AudioCacheService, track info, ringtones, sharing and the
 * episode screen. The first commit has this family's episode screen, playlist manager and
 * track-info callbacks (StreamInfoListener, TrackInfoCallback, ShowItemInfoRunnable,
 * TrackInfoFailedToast) but not this class; it is written in the shape of the other
 * players (closest: Podcast_1607889297_9b702004e6) with what those files and the player's jobs use.
 */
public class Podcast_1607889948_2050ea1c07 extends MivorioActivity
		implements View.OnClickListener, EpisodeAdapter.ItemClickListener, EpisodeAdapter.ContextMenuListener
{
	private static final String PLAYLIST_MANAGER = "com.mivorio.dev22397.app142262.Podcast_1607889948_2050ea1c07.PlaylistManager.";
	/** The same id for the list built from the resources and for the expanded one. */
	private static final String PLAYLIST_ID = "Podcast_1607889948_2050ea1c07/podcast_playlist_46";
	private static final String PLAYLIST_FILE = "Podcast_1607889948_2050ea1c07_playlist.json";
	/** The two cache files this screen loads; the LOADED broadcast is checked against both. */
	private static final String SHARED_CACHE_FILE = "audio_cache.dat";
	private static final String CACHE_FILE = "Podcast_1607889948_2050ea1c07_cache.dat";
	/** A saved playlist at most this old (24 hours) is used as it is; an older one is expanded again. */
	private static final long MAX_PLAYLIST_AGE = 86400000L;

	// Context menu groups; the item id of each entry is its row. Groups 1-3 are also the
	// permission request codes of the ringtone types.
	private static final int MENU_GROUP_RINGTONE = 1;
	private static final int MENU_GROUP_NOTIFICATION = 2;
	private static final int MENU_GROUP_ALARM = 3;
	private static final int MENU_GROUP_SHARE = 4;
	private static final int MENU_GROUP_INFO = 6;
	private static final int MENU_GROUP_DOWNLOAD_AND_PLAY = 11;
	private static final int MENU_GROUP_DOWNLOAD = 12;
	private static final int MENU_GROUP_CANCEL_DOWNLOAD = 13;
	private static final int MENU_GROUP_STREAM = 14;
	private static final int MENU_GROUP_PLAY = 15;
	private static final int MENU_GROUP_PAUSE = 16;
	private static final int MENU_GROUP_STOP = 17;
	private static final int MENU_GROUP_REWIND = 18;
	private static final int MENU_GROUP_DELETE = 19;

	// Dialog 3 shows progress and starts the track-info fetch; dialog 2 shows the result. The
	// track-info callbacks use the same numbers.
	static final int DIALOG_TRACK_INFO = 2;
	static final int DIALOG_GETTING_TRACK_INFO = 3;
	private static final int WRITE_SETTINGS_REQUEST_CODE = 50;

	private static MivorioActivity.ActivityHelper activityHelper = new MivorioActivity.ActivityHelper();

	private AudioService audioService;
	private boolean audioBound;
	private boolean audioBinding;
	private AudioCacheService cacheService;
	private boolean cacheBound;
	private boolean cacheBinding;
	private LocalBroadcastManager localBroadcastManager;
	private AudioServiceReceiver audioServiceReceiver;
	private AudioCacheServiceReceiver cacheReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private RefreshCacheTask cacheTask;
	private final Handler handler = new Handler();

	private Playlist playlist;
	private boolean playlistExpandable;
	private RecyclerView recyclerView;
	private LinearLayoutManager layoutManager;
	private TextView titleView;
	private TextView currentTimeView;
	private String statusText;
	private MenuItem refreshMenuItem;
	/** Set when the refresh progress is asked for before the menu exists. */
	private boolean progressPending;
	private int activityIndex = -1;
	private Toast toast;

	// Track info. The fields are filled by showTrackInfo and by the track-info callbacks, and shown
	// by onPrepareDialog.
	private View trackInfoView;
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	boolean showingTrackInfo;
	/** The item whose info is being fetched, and the fetch; both null when none runs. */
	AudioItem trackInfoItem;
	TrackInfoTask trackInfoTask;
	/** The stream address whose status page last failed (codes -1 and -3); it is not asked again. */
	volatile String lastBadHtml;

	// A ringtone request waiting for a permission: its type (1-3) and row, -1 when none.
	private int pendingRequestType = -1;
	private int pendingRequestItem = -1;

	private ServiceConnection audioConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			audioService = (AudioService) ((ServiceBinder) binder).serviceReference.get();
			audioBound = true;
			if (audioService != null && playlist != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				// An idle service takes this list. A service already holding the same list lends
				// this screen its instance, so both share one current index and state. A service
				// playing another list is left alone.
				if (servicePlaylist == null || servicePlaylist.size() == 0) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
					audioService.setActive(true);
				} else if (playlist.isSamePlaylist(servicePlaylist)) {
					playlist = servicePlaylist;
					audioService.playerType = 2;
					audioService.setActive(true);
					refreshList();
				}
				startCacheRefresh();
			}
			supportInvalidateOptionsMenu();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			audioBound = false;
			audioService = null;
		}
	};

	private ServiceConnection cacheConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceReference.get();
			cacheBound = true;
			if (cacheService != null) {
				cacheService.setCurrentFile(SHARED_CACHE_FILE);
				cacheService.preload(CACHE_FILE);
				EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
				if (adapter != null) {
					adapter.setCacheSnapshot(cacheService);
				}
				startCacheRefresh();
			}
		}

		// The adapter stops reading cache states from a service that is gone.
		@Override
		public void onServiceDisconnected(ComponentName name) {
			cacheBound = false;
			cacheService = null;
			EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setCacheSnapshot(null);
			}
		}
	};

	/**
	 * The pending PLAY intent a finished "download and play" sends; the episode screen asks for it
	 * too. Each caller passes a fresh request code, since an equal intent with the same code would
	 * reuse an older PendingIntent and its extras.
	 */
	static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int index, String title, int requestCode) {
		return PendingIntent.getService(context, requestCode, createPlayIntent(context, playlist, index, title), 0);
	}

	/**
	 * PLAY for the track at index. The playlist id, the manager's prefix and a LOAD intent for
	 * the saved list let the service load this list itself when it holds another one.
	 */
	private static Intent createPlayIntent(Context context, Playlist playlist, int index, String title) {
		Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, context, AudioService.class);
		intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", index);
		intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
		if (playlist != null) {
			intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_ID", playlist.id);
		}
		intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_MANAGER_PREFIX",
				Podcast_1607889948_2050ea1c07_PlaylistManager.getActionPrefix());
		if (title != null && title.length() > 0) {
			intent.putExtra("com.mivorio.dev22397.app142262.extra.TITLE", title);
		}
		Intent loadIntent = Podcast_1607889948_2050ea1c07_PlaylistManager.createLoadIntent(context, PLAYLIST_FILE);
		intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_LOAD_INTENT",
				PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0));
		return intent;
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Podcast_1607889948_2050ea1c07_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Podcast";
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

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		setToolbarTitle(R.string.Podcast_1607889948_2050ea1c07_activity_title);

		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		if (activityIndex == -1) {
			activityIndex = AppHelper.getActivityIndex(this);
		}

		// The keys match onSaveInstanceState. A saved pending item means a fetch was under way;
		// showing dialog 3 again restarts it.
		boolean restoringTrackInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			restoringTrackInfo = showingTrackInfo || trackInfoItem != null;
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			setStatusText(savedInstanceState.getString("StatusText"));
		}

		playlistExpandable = Playlist.isExpandable(this,
				R.array.Podcast_1607889948_2050ea1c07_track_types,
				R.array.Podcast_1607889948_2050ea1c07_track_files);
		if (Podcast_1607889948_2050ea1c07_PlaylistManager.isLoadingOrExpanding(this)) {
			// The manager is already at work; its broadcast brings the list.
			if (Podcast_1607889948_2050ea1c07_PlaylistManager.isExpanding(this)) {
				expandRefreshAction();
			}
		} else if (playlistExpandable) {
			// While track info is shown or pending, the saved list is taken whatever its age, so
			// the rows behind the dialog stay the same.
			loadPlaylist(restoringTrackInfo ? 0L : MAX_PLAYLIST_AGE);
		} else {
			// A list without feeds is built straight from the track arrays.
			PlaylistBuilder builder = newPlaylistBuilder().withResources(this,
					R.array.Podcast_1607889948_2050ea1c07_track_files,
					R.array.Podcast_1607889948_2050ea1c07_track_titles,
					R.array.Podcast_1607889948_2050ea1c07_track_descriptions,
					R.array.Podcast_1607889948_2050ea1c07_track_types);
			playlist = builder.build();
			refreshList();
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		findViewById(R.id.contentAdLayout);
		AdManager.loadAd();
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		findViewById(R.id.contentAdLayout);
		AdManager.loadAd();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// The binding flags keep a second bind from starting while the first is pending; onStop
		// clears them.
		if (!audioBound && !audioBinding) {
			audioBinding = true;
			Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheBound && !cacheBinding) {
			cacheBinding = true;
			Intent intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			// Started as well as bound, so the cache service outlives the binding.
			startService(intent);
			bindService(intent, cacheConnection, Context.BIND_IMPORTANT | Context.BIND_AUTO_CREATE);
		} else if (cacheService != null) {
			cacheService.setCurrentFile(SHARED_CACHE_FILE);
			cacheService.preload(CACHE_FILE);
		}

		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev22397.app142262.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
		}
		if (cacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new AudioCacheServiceReceiver();
			localBroadcastManager.registerReceiver(cacheReceiver, filter);
		}
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter(PLAYLIST_MANAGER + "broadcast.PLAYLIST_LOADED");
			filter.addAction(PLAYLIST_MANAGER + "broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction(PLAYLIST_MANAGER + "broadcast.PLAYLIST_EXPANDED");
			filter.addAction(PLAYLIST_MANAGER + "broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			localBroadcastManager.registerReceiver(playlistReceiver, filter);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		AdManager.onActivityRestart();
		// Back on the screen, a list the manager expanded but has not saved is expanded again, and
		// a saved one is read back if it is still fresh.
		if (playlistExpandable) {
			PlaylistStatus status = Podcast_1607889948_2050ea1c07_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(MAX_PLAYLIST_AGE);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		saveScrollPosition();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		if (playlistExpandable && !Podcast_1607889948_2050ea1c07_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (cacheTask != null) {
			cacheTask.cancel(true);
			cacheTask = null;
		}
		if (audioBound || audioBinding) {
			unbindService(audioConnection);
			audioBound = false;
			audioBinding = false;
		}
		EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
		if (adapter != null) {
			adapter.setCacheSnapshot(null);
		}
		// The cache is saved before its service is let go.
		AudioCacheService.requestSave(this, cacheService);
		if (cacheBound || cacheBinding) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBinding = false;
			cacheService = null;
		}
		if (audioServiceReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (cacheReceiver != null) {
			localBroadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		if (playlistReceiver != null) {
			localBroadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		titleView = null;
		currentTimeView = null;
		collapseRefreshAction();
	}

	@Override
	public void onDestroy() {
		// A fetch still running would show its dialog on a screen that is gone.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		outState.putString("LastBad7Html", lastBadHtml);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
			}
		}
		outState.putInt("TrackInfoScrollY", trackInfoScrollY);
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putString("StatusText", statusText);
	}

	// ------------------------------------------------------------------------------------------
	// The playlist

	/** The builder of this screen's list: its id, the episode screen, repeat off. */
	private PlaylistBuilder newPlaylistBuilder() {
		PlaylistBuilder builder = new PlaylistBuilder(this);
		builder.id = PLAYLIST_ID;
		builder.source = PlaylistSource.MANUAL;
		builder.shuffleMode = getShuffleMode();
		builder.repeatMode = RepeatMode.OFF;
		builder.itemClassName = "com.mivorio.dev22397.app142262.Podcast_1607889948_2050ea1c07_Episode";
		return builder;
	}

	/** Asks the manager for the saved list; maxAge 0 takes it whatever its age. */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent(PLAYLIST_MANAGER + "action.LOAD", null, this, Podcast_1607889948_2050ea1c07_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
		intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Has the manager expand the track arrays (feeds into their episodes) and save the result.
	 * The manager expands its current playlist, so an empty one with this id is handed over first.
	 */
	private void expandPlaylist() {
		Podcast_1607889948_2050ea1c07_PlaylistManager.setCurrentPlaylist(newPlaylistBuilder().build());
		Intent intent = new Intent(PLAYLIST_MANAGER + "action.EXPAND", null, getApplicationContext(), Podcast_1607889948_2050ea1c07_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1607889948_2050ea1c07_track_files);
		intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1607889948_2050ea1c07_track_titles);
		intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1607889948_2050ea1c07_track_descriptions);
		intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1607889948_2050ea1c07_track_types);
		intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
		intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		expandRefreshAction();
	}

	/** The manager saves its current playlist, so this screen's list is handed over first. */
	private void savePlaylist() {
		Intent intent = new Intent(PLAYLIST_MANAGER + "action.SAVE", null, this, Podcast_1607889948_2050ea1c07_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
		Podcast_1607889948_2050ea1c07_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Takes the list the manager loaded or expanded: the repeat mode of the list it replaces (off
	 * when there is none), this screen's shuffle mode, the service's current track and state
	 * carried over.
	 */
	private void usePlaylist(Playlist loaded) {
		RepeatMode repeatMode = playlist != null && playlist.repeatMode != null ? playlist.repeatMode : RepeatMode.OFF;
		ShuffleMode shuffleMode = getShuffleMode();
		playlist = loaded;
		playlist.repeatMode = repeatMode;
		playlist.shuffleMode = shuffleMode;
		syncPlayer(playlist);
		refreshList();
		supportInvalidateOptionsMenu();
	}

	/**
	 * Hands a newly loaded copy of the list to the service. A service playing another list keeps
	 * it. If the service plays an older copy, the new copy takes over its current track (looked up
	 * as an item, then by uri) and its playback state.
	 */
	private void syncPlayer(Playlist newPlaylist) {
		if (audioService == null) {
			return;
		}
		Playlist servicePlaylist = audioService.getPlaylist();
		if (servicePlaylist != null) {
			Playlist.prepare();
			if (!servicePlaylist.equals(playlist)) {
				if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
					return;
				}
				int currentIndex = servicePlaylist.getCurrentIndex();
				AudioItem serviceItem = audioService.getCurrentItem();
				if (currentIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(currentIndex), serviceItem)) {
					currentIndex = -1;
					if (serviceItem != null) {
						currentIndex = newPlaylist.indexOf(serviceItem);
						if (currentIndex == -1) {
							currentIndex = newPlaylist.indexOfUri(serviceItem.uri);
						}
					}
				}
				newPlaylist.setCurrentIndex(currentIndex);
			}
			newPlaylist.state = audioService.getState();
		}
		audioService.setPlaylist(newPlaylist);
		audioService.playerType = 2;
	}

	/** Shows the list; the adapter is made once and later only given the new list. */
	private void refreshList() {
		if (recyclerView == null) {
			return;
		}
		EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
		if (adapter == null) {
			recyclerView.setAdapter(new EpisodeAdapter(this, this, this, playlist, cacheService,
					R.layout.podcast_list_row_podcast_1607889948_2050ea1c07));
		} else {
			adapter.setPlaylist(playlist);
			if (cacheService != null) {
				adapter.setCacheSnapshot(cacheService);
			}
		}
		restoreScrollPosition();
	}

	private void notifyListChanged() {
		if (recyclerView != null && recyclerView.getAdapter() != null) {
			recyclerView.getAdapter().notifyDataSetChanged();
		}
	}

	/** The shuffle mode of this list, else of the service, else in order. */
	private ShuffleMode getShuffleMode() {
		if (playlist != null) {
			return playlist.shuffleMode;
		} else if (audioService != null) {
			return audioService.getShuffleMode();
		}
		return ShuffleMode.SEQUENTIAL;
	}

	private void restoreScrollPosition() {
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null && layoutManager != null) {
			layoutManager.scrollToPosition(preferences.getInt("listIndex", 0));
		}
	}

	/** Saves the first fully shown row (0 when none is), and the list's state and current track. */
	private void saveScrollPosition() {
		if (layoutManager == null) {
			return;
		}
		int position = layoutManager.findFirstCompletelyVisibleItemPosition();
		SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
		editor.putInt("listIndex", position == -1 ? 0 : position);
		if (playlist != null) {
			editor.putString("playerState", playlist.state.name());
			editor.putInt("currentTrack", playlist.getCurrentIndex());
		}
		editor.commit();
	}

	private void startCacheRefresh() {
		if (cacheTask != null) {
			cacheTask.cancel(true);
		}
		cacheTask = new RefreshCacheTask();
		cacheTask.execute();
	}

	// ------------------------------------------------------------------------------------------
	// Playback

	private boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/** Plays the row at index, from the position saved for it, if any. */
	private void playTrack(int index) {
		if (playlist == null || audioService == null) {
			return;
		}
		AudioItem item = playlist.getItem(index);
		if (item == null) {
			return;
		}
		playlist.setCurrentIndex(index);
		audioService.setPlaylist(playlist);
		audioService.playerType = 2;
		audioService.setActive(true);
		Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
		intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", index);
		intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
		if (cacheService != null) {
			int position = cacheService.getProgress(item.uri);
			if (position > 0) {
				intent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", position);
			}
		}
		startService(intent);
	}

	private void sendToAudioService(String action) {
		startService(new Intent(action, null, this, AudioService.class));
	}

	/** Sets the repeat mode of the list and the service, keeps it, and confirms it in a toast. */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.repeatMode = mode;
		}
		SharedPreferences.Editor editor = getSharedPreferences("com.mivorio.dev22397.app142262.SoundBoardActivity", MODE_PRIVATE).edit();
		editor.putString("REPEAT_MODE", mode.name());
		editor.commit();
		showToast(message);
	}

	/**
	 * Sets the shuffle mode of the list and, while the service plays it, of the service's copy,
	 * and confirms it in a toast.
	 */
	private void setShuffleMode(ShuffleMode mode, String message) {
		if (playlist != null) {
			playlist.shuffleMode = mode;
		}
		if (isPlayingThisPlaylist()) {
			audioService.getPlaylist().shuffleMode = mode;
		}
		showToast(message);
	}

	/** One toast is reused, so quick taps replace its text instead of queueing toasts. */
	private void showToast(String toastText) {
		if (toastText != null) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			toast.setText(toastText);
			toast.show();
		}
	}

	/** The player buttons of audio_main. */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.play) {
			if (playlist != null) {
				playTrack(Math.max(playlist.getCurrentIndex(), 0));
			}
		} else if (id == R.id.pause) {
			if (audioService != null) {
				sendToAudioService(audioService.getPauseAction());
			}
		} else if (id == R.id.stop) {
			if (audioService != null) {
				sendToAudioService(audioService.getStopAction());
			}
		} else if (id == R.id.prev || id == R.id.next) {
			// While the service plays this list it moves the track; otherwise only this list's
			// current row moves.
			if (isPlayingThisPlaylist()) {
				sendToAudioService(id == R.id.prev ? audioService.getPreviousAction() : audioService.getNextAction());
			} else if (playlist != null) {
				if (id == R.id.prev) {
					playlist.previous();
				} else {
					playlist.advance(AdvanceMode.MANUAL);
				}
				notifyListChanged();
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.indicator_repeat) {
			// Off, one track, all tracks, off again.
			RepeatMode mode = playlist != null ? playlist.repeatMode : RepeatMode.OFF;
			if (mode == RepeatMode.OFF) {
				setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
			} else if (mode == RepeatMode.ONE_TRACK) {
				setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
			} else {
				setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
			}
		} else if (id == R.id.indicator_shuffle) {
			if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
				setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			} else {
				setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		}
	}

	/** Opens the episode screen of a row; it reads the list from the manager. */
	@Override
	public void onItemClick(int index) {
		if (index < 0) {
			return;
		}
		AdManager.launch(this, new ActivityLaunch(this, createEpisodeIntent(index)));
	}

	private Intent createEpisodeIntent(int index) {
		Intent intent = new Intent(this, Podcast_1607889948_2050ea1c07_Episode.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("TRACK_INDEX", index);
		Podcast_1607889948_2050ea1c07_PlaylistManager.setCurrentPlaylist(playlist);
		return intent;
	}

	// ------------------------------------------------------------------------------------------
	// Menus

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		MenuItem share = menu.findItem(R.id.share);
		if (share != null) {
			share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			share.setIcon(R.drawable.ic_share_black_24dp);
		}
		// Only a list with feeds can be refreshed. A progress asked for before the menu existed
		// starts now.
		if (playlistExpandable) {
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

	/** Go-to-current shows while the service plays this list and it has a current track. */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem gotoCurrent = menu.findItem(R.id.goto_current_track);
		if (gotoCurrent != null) {
			gotoCurrent.setVisible(isPlayingThisPlaylist() && playlist.getCurrentIndex() != -1);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.refresh:
				saveScrollPosition();
				expandPlaylist();
				return true;
			case R.id.share: {
				// What the service plays comes first (its text, unless that is no_track, and its
				// address), then this list's current track, then the screen's title.
				String text = "";
				if (audioService != null && audioService.hasTrack()) {
					String nowPlaying = audioService.getNowPlayingText();
					if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
						text = getString(R.string.listening_to, nowPlaying);
					}
					AudioItem current = audioService.getCurrentItem();
					if (current != null) {
						text += (text.length() > 0 ? " " : "") + current.uri;
					}
				} else if (playlist != null && playlist.getCurrentItem() != null) {
					text = describeTrack(playlist.getCurrentItem());
				}
				if (text.length() == 0) {
					text = getString(R.string.listening_to, AppHelper.getActivityTitle(this, activityIndex));
				}
				startActivity(createShareIntent(text));
				return true;
			}
			case R.id.goto_current_track:
				if (isPlayingThisPlaylist() && playlist.getCurrentIndex() != -1) {
					startActivity(createEpisodeIntent(playlist.getCurrentIndex()));
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
				return true;
			case R.id.stop:
				if (audioService != null) {
					sendToAudioService(audioService.getStopAction());
				}
				return true;
			case R.id.repeat_mode_off:
			case R.id.repeat_mode_single:
			case R.id.repeat_mode_all:
				if (playlist == null) {
					return false;
				}
				setRepeatMode(item.getItemId() == R.id.repeat_mode_off ? RepeatMode.OFF
						: item.getItemId() == R.id.repeat_mode_single ? RepeatMode.ONE_TRACK : RepeatMode.ALL_TRACKS, null);
				return true;
			case R.id.shuffle_mode_on:
			case R.id.shuffle_mode_off:
				if (playlist == null) {
					return false;
				}
				setShuffleMode(item.getItemId() == R.id.shuffle_mode_on ? ShuffleMode.SHUFFLE : ShuffleMode.SEQUENTIAL, null);
				return true;
			case R.id.preferences:
				startActivity(new Intent(this, PodcastPreferences.class));
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private static Intent createShareIntent(String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return intent;
	}

	/**
	 * "Listening to title (artist, album, date) address", leaving out the parts the item lacks;
	 * an item without a title gives its address alone.
	 */
	private String describeTrack(AudioItem item) {
		String text = item.uri;
		if (item.title != null && item.title.length() > 0) {
			String details = "";
			if (item.artist != null && item.artist.length() > 0) {
				details = item.artist;
			}
			if (item.album != null && item.album.length() > 0) {
				details += (details.length() > 0 ? ", " : "") + item.album;
			}
			Date date = item.date != null && item.date.length() > 0 ? DateParser.parse(item.date) : null;
			if (date != null) {
				details += (details.length() > 0 ? ", " : "")
						+ DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
			}
			text = item.title + (details.length() > 0 ? " (" + details + ")" : "") + " " + item.uri;
		}
		return getString(R.string.listening_to, text);
	}

	/**
	 * The long-press menu of a row. Remote episodes not in the cache offer download, download
	 * and play, cancel and stream by their cache state; others offer play and delete. Pause, stop
	 * and rewind follow the service when it plays this row. Without the cache service only share
	 * is offered.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, int index) {
		if (playlist == null || !playlist.isValidIndex(index)) {
			return;
		}
		AudioItem track = playlist.getItem(index);
		menu.setHeaderTitle(track.title);
		if (cacheService != null) {
			CacheState state = cacheService.getState(track.uri);
			boolean isCurrent = isPlayingThisPlaylist() && playlist.isCurrent(index);
			boolean playing = isCurrent && audioService.isPlaying();
			boolean active = isCurrent && (audioService.isPlaying() || audioService.isPaused());
			if (track.isRemote() && !track.isLiveStream() && !cacheService.isCached(track.uri)) {
				if (state != CacheState.QUEUED && state != CacheState.DOWNLOADING && state != CacheState.DOWNLOADED && state != CacheState.PLAYING) {
					if (state != CacheState.STREAMING) {
						menu.add(MENU_GROUP_DOWNLOAD_AND_PLAY, index, 0, R.string.audio_context_menu_download_and_play);
					}
					menu.add(MENU_GROUP_DOWNLOAD, index, 0, R.string.audio_context_menu_download);
				}
				if (state == CacheState.DOWNLOADING) {
					menu.add(MENU_GROUP_CANCEL_DOWNLOAD, index, 0, R.string.audio_context_menu_cancel_download);
				}
				if (state != CacheState.STREAMING && state != CacheState.DOWNLOADING && state != CacheState.DOWNLOADED && state != CacheState.PLAYING) {
					menu.add(MENU_GROUP_STREAM, index, 0, R.string.audio_context_menu_stream);
				}
			} else if (!playing) {
				menu.add(MENU_GROUP_PLAY, index, 0, R.string.audio_context_menu_play);
			}
			if (playing) {
				menu.add(MENU_GROUP_PAUSE, index, 0, R.string.audio_context_menu_pause);
			}
			if (active) {
				menu.add(MENU_GROUP_STOP, index, 0, R.string.audio_context_menu_stop);
			}
			if ((active && audioService.getPosition() > 0) || (!active && cacheService.getProgress(track.uri) > 0)) {
				menu.add(MENU_GROUP_REWIND, index, 0, R.string.audio_context_menu_rewind);
			}
			if (cacheService.isCached(track.uri)) {
				menu.add(MENU_GROUP_DELETE, index, 0, R.string.audio_context_menu_delete);
			}
		}
		menu.add(MENU_GROUP_SHARE, index, 0, R.string.audio_context_menu_share);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int index = item.getItemId();
		AudioItem track = playlist != null ? playlist.getItem(index) : null;
		if (track == null) {
			return super.onContextItemSelected(item);
		}
		switch (item.getGroupId()) {
			case MENU_GROUP_INFO:
				// Showing dialog 3 starts the fetch for this item in onPrepareDialog.
				trackInfoItem = track;
				showDialog(DIALOG_GETTING_TRACK_INFO);
				break;
			case MENU_GROUP_RINGTONE:
			case MENU_GROUP_NOTIFICATION:
			case MENU_GROUP_ALARM:
				// The system's write-settings access is asked for first, then the storage permission.
				if (canWriteSettings()) {
					setRingtoneWithPermission(item.getGroupId(), index);
				} else {
					requestWriteSettings(item.getGroupId(), index);
				}
				break;
			case MENU_GROUP_SHARE:
				startActivity(createShareIntent(describeTrack(track)));
				break;
			case MENU_GROUP_DOWNLOAD_AND_PLAY:
				if (track.isRemote() && !track.isLiveStream()) {
					// The service plays the file once it is downloaded.
					PendingIntent playIntent = createPlayPendingIntent(this, playlist, index, track.title, RequestCodes.next());
					if (cacheService != null) {
						cacheService.queueDownloadWithOptions(track.uri, false, true, playIntent);
					} else {
						Intent intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", track.uri);
						intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", true);
						intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY_INTENT", playIntent);
						startService(intent);
					}
				}
				break;
			case MENU_GROUP_DOWNLOAD:
				if (track.isRemote() && !track.isLiveStream()) {
					if (cacheService != null) {
						cacheService.queueDownload(track.uri, false);
					} else {
						Intent intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", track.uri);
						intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);
						startService(intent);
					}
				}
				break;
			case MENU_GROUP_CANCEL_DOWNLOAD:
				if (cacheService != null) {
					cacheService.cancelDownload(track.uri);
				}
				break;
			case MENU_GROUP_PLAY:
			case MENU_GROUP_STREAM:
				playTrack(index);
				break;
			case MENU_GROUP_PAUSE:
			case MENU_GROUP_STOP:
				// Only the row the service plays from this list is paused or stopped.
				if (isPlayingThisPlaylist() && playlist.isCurrent(index)) {
					audioService.playerType = 2;
					audioService.setActive(true);
					sendToAudioService(item.getGroupId() == MENU_GROUP_PAUSE ? audioService.getPauseAction() : audioService.getStopAction());
				}
				break;
			case MENU_GROUP_REWIND:
				// The saved position goes back to 0 too, since playTrack resumes from it.
				if (isPlayingThisPlaylist() && playlist.isCurrent(index)) {
					audioService.playerType = 2;
					audioService.setActive(true);
					audioService.seekTo(0);
				}
				if (cacheService != null) {
					cacheService.setProgress(track.uri, 0);
				}
				notifyListChanged();
				break;
			case MENU_GROUP_DELETE:
				if (cacheService != null) {
					cacheService.deleteCache(track.uri);
				} else {
					Intent intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", track.uri);
					startService(intent);
				}
				break;
			default:
				return super.onContextItemSelected(item);
		}
		return true;
	}

	/** Shows the spinner on the refresh item, or remembers it until the menu exists. */
	private void expandRefreshAction() {
		if (refreshMenuItem != null) {
			MenuItemCompat.expandActionView(refreshMenuItem);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	private void collapseRefreshAction() {
		if (refreshMenuItem != null) {
			MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		progressPending = false;
	}

	/** The text under the toolbar: the playing track or the last error. */
	private void setStatusText(String text) {
		statusText = text;
		if (titleView == null) {
			titleView = (TextView) findViewById(R.id.track_title);
		}
		if (titleView != null) {
			titleView.setText(text);
		}
	}

	// ------------------------------------------------------------------------------------------
	// Track info

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case DIALOG_TRACK_INFO:
				// Closing the dialog either way ends showingTrackInfo, so it is not shown again
				// after a restart.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				return new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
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
			case DIALOG_GETTING_TRACK_INFO: {
				// Cancelling stops the fetch and forgets the item, so it is not started again.
				ProgressDialog progress = new ProgressDialog(this);
				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (trackInfoTask != null) {
							trackInfoTask.cancel(true);
							trackInfoTask = null;
							trackInfoItem = null;
							removeDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
				});
				return progress;
			}
			default:
				return super.onCreateDialog(id);
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
				title.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
				showSection(R.id.artist_heading, R.id.artist_line, R.id.artist_text, trackInfoArtist);
				showSection(R.id.album_heading, R.id.album_line, R.id.album_text, trackInfoAlbum);
				showSection(R.id.year_heading, R.id.year_line, R.id.year_text, trackInfoYear);
				showSection(R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text, trackInfoShoutcast);
				if (showSection(R.id.description_heading, R.id.description_line, R.id.description_text, trackInfoDescription)) {
					// Posted, so the saved offset applies once the dialog is laid out.
					final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
					scrollView.post(new Runnable() {
						@Override
						public void run() {
							scrollView.scrollTo(0, trackInfoScrollY);
						}
					});
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			final AudioItem item = trackInfoItem;
			if (item == null) {
				// Nothing to fetch: the progress goes and the failure toast shows.
				handler.post(new Podcast_1607889948_2050ea1c07_TrackInfoFailedToast(this));
			} else if (item.isLiveStream()) {
				// A live stream's station page is asked for unless it failed last time.
				if (isNewBadHtml(item.uri)) {
					MetadataTask task = new MetadataTask(new Podcast_1607889948_2050ea1c07_StreamInfoListener(this, item));
					trackInfoTask = task;
					task.execute(item.uri);
				} else {
					showTrackInfo(item, StreamInfo.empty());
				}
			} else {
				// Files show their tags: assets under the playlist folder, others by address.
				TrackInfoCallback callback = new Podcast_1607889948_2050ea1c07_TrackInfoCallback(this, item);
				if (item.isAsset()) {
					AssetInfoTask task = new AssetInfoTask(callback);
					trackInfoTask = task;
					try {
						String folder = playlist.folder;
						String path = folder != null && folder.length() > 0 ? folder + "/" + item.uri : item.uri;
						task.execute(getAssets().openFd(path));
					} catch (IOException e) {
						e.printStackTrace();
						trackInfoTask = null;
						trackInfoItem = null;
						handler.post(new Podcast_1607889948_2050ea1c07_ShowItemInfoRunnable(this, item));
					}
				} else {
					UrlInfoTask task = new UrlInfoTask(callback);
					trackInfoTask = task;
					task.execute(item.uri);
				}
			}
		}
	}

	/** Shows one section of the track-info dialog with its heading and line, or hides all three. */
	private boolean showSection(int headingId, int lineId, int textId, String text) {
		boolean shown = text != null && text.length() > 0;
		trackInfoView.findViewById(headingId).setVisibility(shown ? View.VISIBLE : View.GONE);
		trackInfoView.findViewById(lineId).setVisibility(shown ? View.VISIBLE : View.GONE);
		TextView textView = (TextView) trackInfoView.findViewById(textId);
		textView.setText(text);
		textView.setVisibility(shown ? View.VISIBLE : View.GONE);
		return shown;
	}

	private boolean isNewBadHtml(String html) {
		return html != null && !html.equals(lastBadHtml);
	}

	/**
	 * Shows a live stream's station info: its song under the item title, then status, listeners
	 * and bitrate; an empty info shows the item alone. Called from the StreamInfoListener when the fetch ends.
	 */
	void showTrackInfo(final AudioItem item, final StreamInfo info) {
		trackInfoTask = null;
		trackInfoItem = null;
		handler.post(new Runnable() {
			@Override
			public void run() {
				removeDialog(DIALOG_GETTING_TRACK_INFO);
				trackInfoTitle = item.title;
				trackInfoShoutcast = "";
				if (info != null && info != StreamInfo.empty()) {
					String newLine = System.getProperty("line.separator");
					if (info.getSongTitle().length() > 0) {
						trackInfoTitle = item.title + newLine + newLine + info.getSongTitle();
					}
					trackInfoShoutcast = getString(info.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + newLine
							+ getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + newLine
							+ getString(R.string.metadata_peak_listeners, info.peakListeners) + newLine
							+ getString(R.string.metadata_max_listeners, info.maxListeners) + newLine
							+ getString(R.string.metadata_bitrate, info.bitrate);
				}
				trackInfoArtist = "";
				trackInfoAlbum = "";
				trackInfoYear = "";
				trackInfoDescription = item.description;
				trackInfoScrollY = 0;
				showingTrackInfo = true;
				showDialog(DIALOG_TRACK_INFO);
			}
		});
	}

	// ------------------------------------------------------------------------------------------
	// Ringtone, notification and alarm sounds

	/**
	 * Sets the row's episode as the sound of the given type (1 ringtone, 2 notification, 3 alarm)
	 * once storage may be written. Without that permission it is asked for, after a rationale when
	 * the system wants one; the answer arrives in onRequestPermissionsResult.
	 */
	private void setRingtoneWithPermission(int type, int index) {
		pendingRequestType = type;
		pendingRequestItem = index;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			setRingtone(index, ringtoneManagerType(type));
			pendingRequestType = -1;
			pendingRequestItem = -1;
		} else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						ActivityCompat.requestPermissions(Podcast_1607889948_2050ea1c07.this,
								new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestType);
					} else {
						clearPendingRequest();
					}
				}
			});
		} else {
			ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
		}
	}

	/** Asks the user to let the app write system settings; the answer comes to onActivityResult. */
	private void requestWriteSettings(int type, int index) {
		pendingRequestType = type;
		pendingRequestItem = index;
		showPermissionDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
					intent.setData(Uri.parse("package:com.mivorio.dev22397.app142262"));
					startActivityForResult(intent, WRITE_SETTINGS_REQUEST_CODE);
				} else {
					clearPendingRequest();
				}
			}
		});
	}

	private void showPermissionDialog(String message, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, listener)
				.setNegativeButton(android.R.string.cancel, listener)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						clearPendingRequest();
					}
				})
				.create()
				.show();
	}

	private void clearPendingRequest() {
		pendingRequestType = -1;
		pendingRequestItem = -1;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == WRITE_SETTINGS_REQUEST_CODE) {
			if (canWriteSettings() && pendingRequestType != -1 && pendingRequestItem != -1) {
				setRingtoneWithPermission(pendingRequestType, pendingRequestItem);
			} else {
				clearPendingRequest();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode >= MENU_GROUP_RINGTONE && requestCode <= MENU_GROUP_ALARM) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setRingtone(pendingRequestItem, ringtoneManagerType(requestCode));
			}
			clearPendingRequest();
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	private static int ringtoneManagerType(int type) {
		return type == MENU_GROUP_RINGTONE ? RingtoneManager.TYPE_RINGTONE
				: type == MENU_GROUP_NOTIFICATION ? RingtoneManager.TYPE_NOTIFICATION : RingtoneManager.TYPE_ALARM;
	}

	/**
	 * Hands the episode to SetRingtoneService. A live stream can't be a sound, and a ringtone
	 * needs a phone; each refusal has its toast.
	 */
	private void setRingtone(int index, int ringtoneType) {
		AudioItem item = playlist != null ? playlist.getItem(index) : null;
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		} else if (playlist == null) {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		} else if (item == null) {
			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
		} else if (item.isLiveStream()) {
			Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		} else if (ringtoneType == RingtoneManager.TYPE_RINGTONE && !hasTelephony()) {
			Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
		} else {
			Intent intent = new Intent(this, SetRingtoneService.class);
			intent.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.AUDIO_ITEM", item);
			intent.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
			intent.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
			startService(intent);
		}
	}

	private String getRingtoneTypeName(int ringtoneType) {
		return getString(ringtoneType == RingtoneManager.TYPE_RINGTONE ? R.string.ringtone
				: ringtoneType == RingtoneManager.TYPE_NOTIFICATION ? R.string.notification_sound : R.string.alarm_sound);
	}

	/** Before Android 6 (M) writing settings needs no grant. */
	private boolean canWriteSettings() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this);
	}

	/** Only a device reporting no phone type at all counts as having no phone. */
	private boolean hasTelephony() {
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	// ------------------------------------------------------------------------------------------
	// Broadcasts and the cache states

	/** What the audio service says about this list: states redraw the rows, positions the time. */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!isPlayingThisPlaylist()) {
				return;
			}
			String action = intent.getAction();
			if ("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED".equals(action)
					|| "com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED".equals(action)) {
				notifyListChanged();
			} else if ("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED".equals(action)) {
				if (currentTimeView == null) {
					currentTimeView = (TextView) findViewById(R.id.time_current);
				}
				currentTimeView.setText(TimeFormatter.format(intent.getIntExtra("com.mivorio.dev22397.app142262.extra.SEEK_POSITION", 0)));
			} else if ("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				setStatusText(audioService.getNowPlayingText());
			} else if ("com.mivorio.dev22397.app142262.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
				if (message != null) {
					setStatusText(message);
				}
			}
		}
	}

	/** Cache changes redraw the rows; a deleted episode of this list and errors show a toast. */
	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String uri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
			if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILENAME");
				if (SHARED_CACHE_FILE.equals(fileName) || CACHE_FILE.equals(fileName)) {
					startCacheRefresh();
					notifyListChanged();
				}
			} else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED".equals(action)) {
				if (uri != null && playlist != null && playlist.indexOfUri(uri) != -1) {
					Toast.makeText(Podcast_1607889948_2050ea1c07.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
				}
				notifyListChanged();
			} else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
				if (message != null && message.length() > 0) {
					Toast.makeText(Podcast_1607889948_2050ea1c07.this, message, Toast.LENGTH_LONG).show();
				}
			} else {
				notifyListChanged();
			}
		}
	}

	/** The manager's answers: a loaded or expanded list is shown, a missing one is expanded. */
	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ((PLAYLIST_MANAGER + "broadcast.PLAYLIST_LOADED").equals(action)) {
				Playlist loaded = Podcast_1607889948_2050ea1c07_PlaylistManager.getCurrentPlaylist();
				if (loaded != null) {
					usePlaylist(loaded);
					// Saving again marks the file fresh.
					savePlaylist();
				}
			} else if ((PLAYLIST_MANAGER + "broadcast.PLAYLIST_NOT_LOADED").equals(action)) {
				// Missing, stale or unreadable: the list is built again from the track arrays.
				expandPlaylist();
			} else if ((PLAYLIST_MANAGER + "broadcast.PLAYLIST_EXPANDED").equals(action)) {
				Playlist expanded = Podcast_1607889948_2050ea1c07_PlaylistManager.getCurrentPlaylist();
				if (expanded != null) {
					usePlaylist(expanded);
				}
				collapseRefreshAction();
			} else if ((PLAYLIST_MANAGER + "broadcast.ERROR").equals(action)) {
				if (PlaylistStatus.ERROR_EXPANDING.name().equals(intent.getStringExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.STATUS"))) {
					collapseRefreshAction();
				}
			}
		}
	}

	/**
	 * Brings the cache states of the list's episodes up to date off the main thread: a kept or
	 * downloaded file that is gone is dropped, queued downloads start again, and only the track
	 * the service plays stays marked playing, streaming or paused. The rows redraw when anything
	 * changed.
	 */
	final class RefreshCacheTask extends AsyncTask<Void, Void, Boolean>
	{
		@Override
		protected Boolean doInBackground(Void... ignored) {
			AudioCacheService cache = cacheService;
			Playlist list = playlist;
			if (cache == null || list == null) {
				return false;
			}
			boolean changed = false;
			boolean storageAvailable = StorageUtils.isExternalStorageAvailable();
			AudioService service = audioService;
			boolean inPlaylist = service != null && list.isSamePlaylist(service.getPlaylist());
			AudioItem current = inPlaylist ? service.getCurrentItem() : AudioItem.empty();
			for (int index = 0; index < list.size() && !isCancelled(); index++) {
				AudioItem item = list.getItem(index);
				String uri = item.uri;
				boolean isCurrent = inPlaylist && item.isSameAs(current);
				if (cache.containsItem(uri)) {
					CacheItem cacheItem = cache.getCacheItem(uri);
					boolean present = storageAvailable && cacheItem.fileName != null && cacheItem.fileName.length() > 0
							&& new File(cache.getFilePath(cacheItem.fileName)).exists();
					if (cacheItem.pinned && !present) {
						cache.setPinned(uri, false);
						changed = true;
					} else if (!cacheItem.pinned && cacheItem.state == CacheState.DOWNLOADED) {
						if (present) {
							cache.setPinned(uri, true);
						} else {
							cache.setState(uri, CacheState.NONE);
						}
						changed = true;
					}
					if (cacheItem.state == CacheState.QUEUED && storageAvailable && item.isRemote() && !item.isLiveStream()) {
						cache.queueDownload(uri, false);
					} else if ((cacheItem.state == CacheState.PLAYING || cacheItem.state == CacheState.STREAMING) && !isCurrent) {
						cache.setState(uri, CacheState.STOPPED);
						changed = true;
					}
				}
				if (isCurrent) {
					if (service.isPlaying()) {
						cache.setState(uri, service.isStreaming() ? CacheState.STREAMING : CacheState.PLAYING);
						changed = true;
					} else if (service.isPaused()) {
						cache.setState(uri, CacheState.PAUSED);
						changed = true;
					}
				}
			}
			return changed;
		}

		@Override
		protected void onPostExecute(Boolean changed) {
			if (!isCancelled() && changed) {
				notifyListChanged();
			}
		}
	}
}
