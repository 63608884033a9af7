/*
 * Shows one podcast's episode list in a RecyclerView and drives playback, downloads and sharing
 * for it. The list is either built at once from resource arrays or, when those arrays make it
 * expandable, loaded or expanded by a playlist manager service whose results come back as local
 * broadcasts. onStart binds the audio and cache services and registers four local receivers, and
 * onStop undoes all of it, so every service field and receiver can be null outside that window.
 * When the player binding connects, the playlist is handed over or swapped for the service's own
 * copy, and any requested autoplay runs. A background task then brings each item's cache state in
 * line with the files on disk and the player.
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
 * The activity is its own row click, context menu and button listener; updateList passes this
 * three times to the EpisodeAdapter.
 */
public class Podcast_1607889892_d73b8cac31 extends MivorioActivity
	implements EpisodeAdapter.ItemClickListener, EpisodeAdapter.ContextMenuListener, View.OnClickListener
{
	/**
	 * Static, so it is shared by every instance; when false, the context menu offers no download
	 * entries for remote items but still offers stream and cancel.
	 */
	private static boolean downloadEnabled = true;

	/**
	 * Used only by isParentReachable, with the "material" key.
	 */
	private static MivorioActivity.ActivityHelper parentReachability = new MivorioActivity.ActivityHelper();

	/**
	 * The track* fields hold the text the track info dialog shows; setTrackInfo fills them,
	 * onSaveInstanceState stores them and onCreate reads them back, so an open dialog survives
	 * recreation.
	 */
	String trackTitle;
	String trackAlbum;
	String trackArtist;
	String trackYear;
	String trackShoutcast;
	String trackDescription;
	/**
	 * Last text given to setStatusText; it is saved under STATUS_TEXT_KEY and put back on the
	 * title view in onCreate.
	 */
	private String statusText;

	/**
	 * Set when playerConnection connects and cleared in onDestroy; most methods check it for null
	 * before use.
	 */
	private AudioService audioService;
	/**
	 * Set when cacheConnection connects and cleared in onStop when the binding is released.
	 */
	private AudioCacheService cacheService;
	/**
	 * Starts at -1 and is filled from AppHelper in onCreate; the share actions use it to look up
	 * the fallback activity title.
	 */
	int activityIndex = -1;
	/**
	 * requestCode and requestItem remember which ringtone-type menu group and which playlist
	 * position wait for a permission or settings answer; -1 means nothing is pending, and every
	 * outcome path puts both back to -1.
	 */
	private int requestCode = -1;
	private int requestItem = -1;
	/**
	 * audioBinding is set before bindService so onStart does not bind a second time while a
	 * connection is still pending; onStop unbinds when either flag is set.
	 */
	private boolean audioBound = false;
	private boolean cacheBound;
	private boolean audioBinding = false;
	private boolean cacheBinding;
	/**
	 * Read again from PodcastPreferences on every onStart.
	 */
	private PlayerType preferredPlayerType = PlayerType.STREAM;
	/**
	 * One Toast is reused, so quick mode changes replace the text in place instead of queuing a
	 * toast per tap.
	 */
	private Toast toast = null;
	private int menuColor = 0xdfffffff;
	private int titleColor = 0xdfffffff;
	/**
	 * The ringtone, notification and alarm context actions act only when their flag is true.
	 */
	private boolean canSetRingtone = false;
	private boolean canSetNotification = false;
	private boolean canSetAlarm = false;
	private boolean shareEnabled = true;
	private boolean showShareAction = true;
	/**
	 * Flipped by blinkTimer on each tick to alternate the time label's visibility.
	 */
	private boolean blinkVisible = false;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	/**
	 * Created with the activity, so posted runnables run on the thread that created it;
	 * showTrackInfo and the dialog code post their UI work here.
	 */
	private final Handler handler = new Handler();
	/**
	 * Rotation of the default display as read in onCreate; stays -1 if there is no display.
	 */
	private int rotation = -1;
	private LocalBroadcastManager localBroadcastManager;

	protected RecyclerView recyclerView;

	protected LinearLayoutManager layoutManager;

	/**
	 * Non-null only when the menu was built with the refresh item kept; while null,
	 * showRefreshProgress just records the request in startProgressWhenReady.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * The list shown in the RecyclerView; when the service already plays the same playlist, this
	 * is replaced by the service's own object so both share one current index and state.
	 */
	private Playlist currentPlaylist;
	private CacheSnapshot cacheSnapshot;
	private AudioCacheServiceReceiver cacheReceiver;
	private AudioServiceReceiver audioServiceReceiver;
	private TextView trackTitleView;
	private TextView timeCurrent;
	private SeekBar seekBar;
	/**
	 * Holds the most recently started refresh task, which onStop cancels.
	 */
	private CacheRefreshTask cacheRefreshTask;
	private int toolbarColor;
	/**
	 * Track index from the AutoPlayTrack intent extra, -1 for none; whichever of updateList or the
	 * player connection first sees both a playlist and the service uses it and resets it to -1.
	 */
	private int autoPlayTrack = -1;
	private boolean autoPlayFirst;
	/**
	 * Bundle keys written by onSaveInstanceState and read back in onCreate.
	 */
	private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String LAST_BAD_HTML = "LastBad7Html";
	private static final String STATUS_TEXT_KEY = "StatusText";
	private static final String START_PROGRESS_KEY = "StartProgressWhenActionReady";
	private static final String NEED_REFRESH_KEY = "NeedRefreshAction";
	private static final String PLAYLIST_EXPANDABLE_KEY = "PlaylistIsExpandable";
	private static final String PLAYER_STATE_KEY = "playerState";
	private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
	/**
	 * Managed dialog ids for showDialog, onCreateDialog and onPrepareDialog.
	 */
	static final int DIALOG_TRACK_INFO = 2;
	static final int DIALOG_GETTING_TRACK_INFO = 3;
	/**
	 * Request code for the system write-settings screen; it must differ from the menu group values
	 * 1 to 3, which serve as the permission request codes.
	 */
	private static final int SETTINGS_REQUEST_CODE = 50;
	/**
	 * Preference keys saveScroll writes; restoreScroll reads LIST_INDEX_KEY back from the same
	 * file.
	 */
	private static final String CURRENT_TRACK_KEY = "currentTrack";
	private static final String REPEAT_MODE = "REPEAT_MODE";
	private static final String LIST_INDEX_KEY = "listIndex";
	/**
	 * Vertical scroll of the track info description; saved from the live view and applied after
	 * layout in onPrepareDialog.
	 */
	int trackInfoScrollY;
	private View trackInfoView;
	/**
	 * Item whose info is being fetched for the track info dialog; it is saved as a parcelable so a
	 * recreated activity knows a request was open, and it is cleared when the task ends or is
	 * cancelled.
	 */
	AudioItem pendingTrackItem;
	private boolean playlistExpandable;
	/**
	 * Compared against a candidate string by isNewHtml; restored from the bundle in onCreate.
	 */
	volatile String lastBadHtml;
	/**
	 * True while the track info dialog is meant to be on screen; both of the dialog's close paths
	 * clear it, and onCreate uses it to drop the age limit on the playlist load.
	 */
	boolean showingTrackInfo;

	/**
	 * On connect, joins this list with whatever the service already holds, then refreshes cache
	 * states and runs any pending autoplay.
	 */
	private ServiceConnection playerConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			// The binder exposes the service through a reference; audioService is checked for null
			// below before the playlist is touched.
			ServiceBinder binder = (ServiceBinder)service;
			audioService = (AudioService)binder.serviceReference.get();
			audioBound = true;
			Playlist currentServicePlaylist;

			if ((currentPlaylist != null) && (audioService != null))
			{
				currentServicePlaylist = audioService.getPlaylist();
				// A service with no playlist, or an empty one, takes this list as it is.
				if ((currentServicePlaylist == null) || (currentServicePlaylist.size() == 0))
				{
					audioService.setPlaylist(currentPlaylist);
					audioService.playerType = 2;
					audioService.setActive(true);
				}
				else if (currentPlaylist.isSamePlaylist(currentServicePlaylist))
				{
					currentPlaylist = currentServicePlaylist;
					audioService.playerType = 2;
					audioService.setActive(true);

					// Replace the RecyclerView adapter source
					EpisodeAdapter adapter = (EpisodeAdapter)recyclerView.getAdapter();
					if (adapter != null)
						adapter.setPlaylist(currentServicePlaylist);
				}
				// Cache states depend on what the player is doing, so they are checked again now
				// that the service is known.
				startCacheRefresh();
				// Example: the intent asked for track 3 while the service is paused on another
				// playlist, so playTrack(3) runs; if it were paused on this list, nothing starts.
				// Either way the request is used up here and not repeated.
				if (autoPlayTrack >= 0)
				{
					// Playback of this list is never interrupted, as in the list refresh.
					if (audioService.isStopped() || (audioService.isPaused() && !currentPlaylist.isSamePlaylist(audioService.getPlaylist())))
						playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					autoPlayFirst = false;
				}
				else if (autoPlayFirst)
				{
					playTrack(0);
					autoPlayFirst = false;
				}
			}
			// Rebuilds the menu so onPrepareOptionsMenu re-checks the go-to-current-track item
			// against the newly bound service.
			supportInvalidateOptionsMenu();
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			// Only the flag is cleared; audioService keeps its last reference until onDestroy.
			audioBound = false;
		}
	};

	private ServiceConnection cacheConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			ServiceBinder binder = (ServiceBinder)service;
			cacheService = (AudioCacheService)binder.serviceReference.get();
			cacheBound = true;
			// Selects the shared cache file and preloads this podcast's file; the LOADED broadcast
			// for either name triggers another refresh in AudioCacheServiceReceiver.
			cacheService.setCurrentFile("audio_cache.dat");
			cacheService.preload("Podcast_1607889892_d73b8cac31_cache.dat");
			// The audio service is marked active only when it is already playing this list.
			if ((audioService != null) && (currentPlaylist != null) && (currentPlaylist.isSamePlaylist(audioService.getPlaylist())))
			{
				audioService.setActive(true);
			}
			// Gives the adapter the cache service so each row can show its cache state.
			EpisodeAdapter adapter = (EpisodeAdapter)recyclerView.getAdapter();
			if (adapter != null)
				adapter.setCacheSnapshot(cacheService);

			// Check the cached files against the playlist
			startCacheRefresh();
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			// On disconnect the adapter loses its cache source, so rows stop showing cache state
			// until the next bind.
			cacheBound = false;
			cacheSnapshot = null;
			EpisodeAdapter adapter = (EpisodeAdapter)recyclerView.getAdapter();
			if (adapter != null)
				adapter.setCacheSnapshot(null);
		}
	};

	/**
	 * Each tick toggles the current-time label: blinkVisible starts false, so the first tick hides
	 * the label and the second shows it again.
	 */
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable()
	{
		@Override
		public void run()
		{
			if (timeCurrent != null)
			{
				timeCurrent.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
	});

	/**
	 * Registered in onStart and unregistered in onStop for the two SetRingtoneService result
	 * actions.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.mivorio.dev22397.app142262.SetRingtoneService.RINGTONE_SET".equals(action))
			{
			}
			else if ("com.mivorio.dev22397.app142262.SetRingtoneService.ERROR".equals(action))
			{
			}
		}
	}

	/**
	 * Handles the playlist manager's results; the new list is read from the manager's static
	 * getCurrentPlaylist, not from the intent.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.mivorio.dev22397.app142262.Podcast_1607889892_d73b8cac31.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
			{
				// Worked out before currentPlaylist is replaced, so it compares against the old
				// list; it is also true when the service has no playlist at all.
				boolean servicePlayingThis = (audioService != null) && ((audioService.getPlaylist() == null) || (audioService.getPlaylist().isSamePlaylist(currentPlaylist)));
				// A loaded list always gets the current list's repeat mode (OFF with no list yet) and
				// the current shuffle mode, whatever it carried before.
				Playlist.RepeatMode repeatMode = ((currentPlaylist != null) && (currentPlaylist.repeatMode != null)) ? currentPlaylist.repeatMode : getRepeatModeDefault();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				// A null list from the manager means there is nothing to swap in, and the
				// broadcast is ignored.
				Playlist newPlaylist = Podcast_1607889892_d73b8cac31_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null)
				{
					currentPlaylist = newPlaylist;
					currentPlaylist.repeatMode = repeatMode;
					currentPlaylist.shuffleMode = shuffleMode;
					// replacePlaylist aligns the index and state with the service, updateList
					// rebinds the adapter, and savePlaylistState hands the list back to the
					// manager to write out.
					replacePlaylist(currentPlaylist);
					updateList();
					savePlaylistState();
					// The service receives the new object only when it was playing this list or
					// had none.
					if (servicePlayingThis)
					{
						audioService.setPlaylist(currentPlaylist);
						audioService.playerType = 2;
					}
					supportInvalidateOptionsMenu();
				}
			}
			else if ("com.mivorio.dev22397.app142262.Podcast_1607889892_d73b8cac31.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			{
				// A saved list that could not be loaded is rebuilt by expanding from the
				// resources, which also starts the refresh progress.
				refreshPlaylist();
			}
			else if ("com.mivorio.dev22397.app142262.Podcast_1607889892_d73b8cac31.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
			{
				// Same swap as for a loaded list but without saving here, since refreshPlaylist
				// asked the manager to save after expanding; the refresh progress is hidden even
				// when no list came back.
				boolean servicePlayingThis = (audioService != null) && ((audioService.getPlaylist() == null) || (audioService.getPlaylist().isSamePlaylist(currentPlaylist)));
				Playlist.RepeatMode repeatMode = ((currentPlaylist != null) && (currentPlaylist.repeatMode != null)) ? currentPlaylist.repeatMode : getRepeatModeDefault();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist newPlaylist = Podcast_1607889892_d73b8cac31_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null)
				{
					currentPlaylist = newPlaylist;
					currentPlaylist.repeatMode = repeatMode;
					currentPlaylist.shuffleMode = shuffleMode;
					replacePlaylist(currentPlaylist);
					updateList();
					if (servicePlayingThis)
					{
						audioService.setPlaylist(currentPlaylist);
						audioService.playerType = 2;
					}
					supportInvalidateOptionsMenu();
				}
				hideRefreshProgress();
			}
			else if ("com.mivorio.dev22397.app142262.Podcast_1607889892_d73b8cac31.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
			{
			}
			else if ("com.mivorio.dev22397.app142262.Podcast_1607889892_d73b8cac31.PlaylistManager.broadcast.ERROR".equals(action))
			{
				// valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
				// constant; only ERROR_EXPANDING ends the refresh progress, and every other status
				// changes nothing.
				String status = intent.getStringExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.STATUS");
				if (status != null)
				{
					PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
					switch (playlistStatus)
					{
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
	 * Listens for cache service broadcasts and redraws or reports as needed.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE".equals(action))
			{
				// Any cache status change redraws every row, since the broadcast is not tied to
				// one row here.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else if (("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED".equals(action))
				|| ("com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if ((fromUri != null) && (fromUri.length() > 0) && (currentPlaylist != null))
				{
					int itemIndex = currentPlaylist.indexOfUri(fromUri);
				}
			}
			else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED".equals(action))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if ((fromUri != null) && (fromUri.length() > 0) && (currentPlaylist != null))
				{
					// The toast is shown only when the deleted uri belongs to this playlist.
					boolean showMessage = currentPlaylist.indexOfUri(fromUri) != -1;

					if (showMessage)
						Toast.makeText(Podcast_1607889892_d73b8cac31.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
				}
			}
			else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED".equals(action))
			{
				String filename = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILENAME");
				if ((filename != null)
					&& ((filename.equals("audio_cache.dat"))
					|| (filename.equals("Podcast_1607889892_d73b8cac31_cache.dat"))))
				{
					//  Only update the list if we retrieved the standard audio cache or this podcast's cache file.
					startCacheRefresh();
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED".equals(action))
			{
			}
			else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR".equals(action))
			{
				// Only a non-empty error message produces a toast.
				String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
				if ((errorMessage != null) && (errorMessage.length() > 0))
					Toast.makeText(Podcast_1607889892_d73b8cac31.this, errorMessage, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Registered in onStart; every broadcast is dropped unless the service is playing this
	 * activity's playlist.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			// All of the broadcasts this receives are related to the audio player.  If this
			// Activity isn't playing anything don't care about the broadcast
			if (!isPlayingThisPlaylist())
				return;

			if ("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED".equals(action))
			{
				intent.getStringExtra("com.mivorio.dev22397.app142262.extra.STATE");
				intent.getIntExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 0);

				// A state change redraws every row so the playing row shows its new state.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else if ("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED".equals(action))
			{
				// seekBar is cleared in onStop, so position updates are ignored once the screen is
				// stopped.
				if (seekBar != null)
				{
					int seekPosition = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.SEEK_POSITION", 0);
					seekBar.setProgress(seekPosition);
					setCurrentTime(TimeFormatter.format(seekPosition));
				}
			}
			else if ("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
			}
			else if ("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED".equals(action))
			{
			}
			else if ("com.mivorio.dev22397.app142262.broadcast.ERROR".equals(action))
			{
				// Player errors are shown in the title line through setStatusText, which also
				// keeps them for the saved state.
				String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
				if (errorMessage != null)
					setStatusText(errorMessage);
			}
		}
	}

	/**
	 * False when either the service or the playlist is missing; otherwise it defers to
	 * isSamePlaylist.
	 */
	private boolean isPlayingThisPlaylist()
	{
		return (audioService != null) && (currentPlaylist != null) && (currentPlaylist.isSamePlaylist(audioService.getPlaylist()));
	}

	/**
	 * Order matters here: the broadcast manager must exist before onStart registers receivers, and
	 * the playlist is either built now or requested from the manager, whose answer arrives after
	 * onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		setToolbarTitle(R.string.Podcast_1607889892_d73b8cac31_activity_title);
		recyclerView = (RecyclerView)findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		if (activityIndex == -1)
			activityIndex = AppHelper.getActivityIndex(this);

		// Local flag, true when a track info request was open at save time; like showingTrackInfo
		// it lifts the age limit on the load below.
		boolean retainingInstance = false;
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
			lastBadHtml = savedInstanceState.getString(LAST_BAD_HTML);
			pendingTrackItem = (AudioItem)savedInstanceState.getParcelable(GETTING_TRACK_INFO);
			retainingInstance = pendingTrackItem != null;
			trackTitle = savedInstanceState.getString("TrackInfoTitle");
			trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackArtist = savedInstanceState.getString("TrackInfoArtist");
			trackYear = savedInstanceState.getString("TrackInfoYear");
			trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString(STATUS_TEXT_KEY);
			// Puts the restored status line back on the view, not just in the field.
			if (statusText != null)
				setStatusText(statusText);
			startProgressWhenReady = savedInstanceState.getBoolean(START_PROGRESS_KEY);
			needRefresh = savedInstanceState.getBoolean(NEED_REFRESH_KEY);
			playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_EXPANDABLE_KEY);
		}

		Intent intent = getIntent();
		if (intent != null)
		{
			// -1 when the extra is absent, which means no autoplay.
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}
		autoPlayFirst = false;

		// When the manager is already loading or expanding, its broadcast will bring the list, so
		// no new request is sent.
		if (!Podcast_1607889892_d73b8cac31_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1607889892_d73b8cac31_track_types, R.array.Podcast_1607889892_d73b8cac31_track_files);
			if (playlistExpandable)
			{
				// Example: 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, the same value onRestart
				// passes as 86400000L.
				needRefresh = true;

				//  Load the saved playlist if it's not older than a day, or without an age limit when restoring the track info.
				loadPlaylist((showingTrackInfo || retainingInstance) ? 0 : 24 * 60 * 60 * 1000);
			}
			else
			{
				//  Build the playlist from the resources and show it in the list.
				Playlist.PlaylistBuilder expander = new Playlist.PlaylistBuilder(this);
				// The id and itemClassName must match those in refreshPlaylist.
				expander.id = "Podcast_1607889892_d73b8cac31/podcast_playlist_45";
				// The four resource arrays give each item's file, title, description and track
				// type, matched by array position.
				Playlist.PlaylistBuilder configured = expander.withResources(this, R.array.Podcast_1607889892_d73b8cac31_track_files,
					R.array.Podcast_1607889892_d73b8cac31_track_titles,
					R.array.Podcast_1607889892_d73b8cac31_track_descriptions,
					R.array.Podcast_1607889892_d73b8cac31_track_types);

				configured.source = Playlist.PlaylistSource.MANUAL;
				configured.shuffleMode = getShuffleMode();
				// A freshly built list starts with repeat off and the shuffle mode from
				// getShuffleMode.
				configured.repeatMode = Playlist.RepeatMode.OFF;
				configured.itemClassName = "com.mivorio.dev22397.app142262.Podcast_1607889892_d73b8cac31_Episode";
				// The list is ready at once, so updateList can show it; the service is not bound
				// yet in onCreate, so its autoplay branch waits for playerConnection.
				currentPlaylist = configured.build();
				updateList();
			}
		}
		else
		{
			// On a fresh start the flags are worked out here; after recreation they came from the
			// bundle.
			if (savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1607889892_d73b8cac31_track_types, R.array.Podcast_1607889892_d73b8cac31_track_files);
				needRefresh = playlistExpandable;
			}
			// Only the expand job shows the refresh progress; a plain load does not.
			if (Podcast_1607889892_d73b8cac31_PlaylistManager.isExpanding(this))
			{
				showRefreshProgress();
			}
		}

		// The volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		findViewById(R.id.contentAdLayout);
		AdManager.loadAd();

		// Records the display rotation at creation time.
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null)
			rotation = display.getRotation();
	}

	/**
	 * The answer comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED to PlaylistManagerReceiver;
	 * the file name must match the one used for expand and save.
	 */
	private void loadPlaylist(long expirationMilliseconds)
	{
		//  Ask the playlist manager to load the saved playlist if it is not older than the given age.
		Intent intent = new Intent("com.mivorio.dev22397.app142262.Podcast_1607889892_d73b8cac31.PlaylistManager.action.LOAD", null, this, Podcast_1607889892_d73b8cac31_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", "Podcast_1607889892_d73b8cac31_playlist.json");
		intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.MAX_AGE_MILLISECS", expirationMilliseconds);
		startService(intent);
	}

	@Override
	protected boolean isParentReachable()
	{
		return parentReachability.isReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	/**
	 * The mode goes to the service, to this list and to preferences under REPEAT_MODE by enum
	 * name; commit writes synchronously. A null or empty message shows no toast.
	 */
	private void setRepeatMode(Playlist.RepeatMode newRepeatMode, String message)
	{
		if (audioService != null)
			audioService.setRepeatMode(newRepeatMode);
		if (currentPlaylist != null)
			currentPlaylist.repeatMode = newRepeatMode;
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev22397.app142262.SoundBoardActivity", Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString(REPEAT_MODE, newRepeatMode.name());
				editor.commit();
			}
		}
		showToast(message);
	}

	// The mode goes to this playlist and, when the service plays it, to the service's copy. A null
	// or empty message shows no toast.
	private void setShuffleMode(Playlist.ShuffleMode newShuffleMode, String message)
	{
		if (currentPlaylist != null)
			currentPlaylist.shuffleMode = newShuffleMode;
		if (isPlayingThisPlaylist())
			audioService.getPlaylist().shuffleMode = newShuffleMode;
		showToast(message);
	}

	/**
	 * Example: tapping shuffle twice quickly shows the "on" text, then swaps it for "off" in the
	 * same toast.
	 */
	private void showToast(String toastText)
	{
		if ((toastText != null) && (toastText.length() > 0))
		{
			if (toast == null)
				toast = Toast.makeText(Podcast_1607889892_d73b8cac31.this, "", Toast.LENGTH_SHORT);
			if (toast != null)
			{
				toast.setText(toastText);
				toast.show();
			}
		}
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Podcast_1607889892_d73b8cac31_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Podcast";
	}

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.audio_main);
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	/**
	 * The view is looked up lazily and cached; playTrack and onStop clear the cache so the next
	 * call finds it again.
	 */
	private void setStatusText(String text)
	{
		statusText = text;
		if (trackTitleView == null)
			trackTitleView = (TextView)findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(text);
	}

	/**
	 * Looks up the time label lazily and caches it, like setStatusText.
	 */
	private void setCurrentTime(String text)
	{
		if (timeCurrent == null)
			timeCurrent = (TextView)findViewById(R.id.time_current);
		if (timeCurrent != null)
			timeCurrent.setText(text);
	}

	/**
	 * Null never counts as new; while lastBadHtml is null, any non-null string does.
	 */
	private boolean isNewHtml(String html)
	{
		return (html != null) && (!html.equals(lastBadHtml));
	}

	private boolean isCachedFileOnDisk(AudioCacheService service, String path)
	{
		// Touches the file system and is called from CacheRefreshTask's background thread with the
		// service the task holds. An unbound cache service or a null or empty path gives false.
		return (service != null) && (path != null) && (path.length() > 0)
			&& new File(service.getFilePath(path)).exists();
	}

	/**
	 * Each call starts a new task; execute runs AsyncTasks one after another on the shared serial
	 * executor, so overlapping calls queue rather than run at once.
	 */
	private void startCacheRefresh()
	{
		cacheRefreshTask = new CacheRefreshTask();
		if (cacheRefreshTask != null)
			cacheRefreshTask.execute(new Void[0]);
	}

	/**
	 * Managed dialogs are created once per id and then reused; onPrepareDialog runs before each
	 * showing.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		switch (id)
		{
		case DIALOG_TRACK_INFO:
			// The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState can
			// read its scroll position.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Both closing the dialog with OK and cancelling it clear the flag, so a
						// later recreation does not reopen it.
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
			break;
		case DIALOG_GETTING_TRACK_INFO:
			// Cancelling the wait stops the running task, forgets the pending item and removes the
			// dialog, so the next request builds a fresh one.
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					if (trackInfoTask != null)
					{
						trackInfoTask.cancel(true);
						trackInfoTask = null;
						pendingTrackItem = null;
						removeDialog(DIALOG_GETTING_TRACK_INFO);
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
	 * Fills the track info dialog from the track* fields, or starts the lookup that will later
	 * fill them.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		switch (id)
		{
		case DIALOG_TRACK_INFO:
			// Only filled while the dialog is meant to show, so a reused dialog is not refilled
			// with stale data.
			if ((showingTrackInfo) && (trackInfoView != null))
			{
				TextView titleText;
				titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleText != null)
					titleText.setText((trackTitle != null) && (trackTitle.length() > 0) ? trackTitle : getString(R.string.track_has_no_title));

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
				// Each section shows its heading, divider and text only for non-empty text;
				// otherwise all three are GONE and take no space. Album, year, stream status and
				// description follow the same pattern.
				if ((trackArtist != null) && (trackArtist.length() > 0))
				{
					if (artistHeading != null)
						artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null)
						artistLine.setVisibility(View.VISIBLE);
					if (artistText != null)
					{
						artistText.setText(trackArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (artistHeading != null)
						artistHeading.setVisibility(View.GONE);
					if (artistLine != null)
						artistLine.setVisibility(View.GONE);
					if (artistText != null)
						artistText.setVisibility(View.GONE);
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
				if ((trackAlbum != null) && (trackAlbum.length() > 0))
				{
					if (albumHeading != null)
						albumHeading.setVisibility(View.VISIBLE);
					if (albumLine != null)
						albumLine.setVisibility(View.VISIBLE);
					if (albumText != null)
					{
						albumText.setText(trackAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (albumHeading != null)
						albumHeading.setVisibility(View.GONE);
					if (albumLine != null)
						albumLine.setVisibility(View.GONE);
					if (albumText != null)
						albumText.setVisibility(View.GONE);
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
				if ((trackYear != null) && (trackYear.length() > 0))
				{
					if (yearHeading != null)
						yearHeading.setVisibility(View.VISIBLE);
					if (yearLine != null)
						yearLine.setVisibility(View.VISIBLE);
					if (yearText != null)
					{
						yearText.setText(trackYear);
						yearText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (yearHeading != null)
						yearHeading.setVisibility(View.GONE);
					if (yearLine != null)
						yearLine.setVisibility(View.GONE);
					if (yearText != null)
						yearText.setVisibility(View.GONE);
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackShoutcast != null) && (trackShoutcast.length() > 0))
				{
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.VISIBLE);
					if (shoutcastText != null)
					{
						shoutcastText.setText(trackShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.GONE);
					if (shoutcastText != null)
						shoutcastText.setVisibility(View.GONE);
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
				if ((trackDescription != null) && (trackDescription.length() > 0))
				{
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.VISIBLE);
					if (descriptionText != null)
					{
						descriptionText.setText(trackDescription);
						descriptionText.setVisibility(View.VISIBLE);

						//  Set the scroll position of the description after the layout has been performed
						final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null)
						{
							// Scrolling is posted so it runs after layout, when the description
							// has its full height; trackInfoScrollY is 0 for a fresh dialog or the
							// value saved before recreation.
							scrollView.post(new Runnable()
							{
								@Override
								public void run()
								{
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				}
				else
				{
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.GONE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.GONE);
					if (descriptionText != null)
						descriptionText.setVisibility(View.GONE);
				}
			}
			break;
		case DIALOG_GETTING_TRACK_INFO:
			{
				//  Start a task that reads the information of the pending item
				final AudioItem item = pendingTrackItem;
				// A null pending item posts the failure toast instead of starting a lookup.
				if (item != null)
				{
					// Live streams fetch metadata only when isNewHtml accepts the uri; otherwise
					// the dialog opens at once with StreamInfo.empty().
					if (item.trackType.isLiveStream())
					{
						if (isNewHtml(item.uri))
						{
							//  Fetch the stream metadata
							pendingTrackItem = item;
							MetadataTask.Listener observer = new StationInfoDownloadListener(this, item);
							MetadataTask metadataTask = new MetadataTask(observer);
							// trackInfoTask holds the running task so the cancel listener and
							// onDestroy can cancel it. showTrackInfo clears it.
							trackInfoTask = metadataTask;
							metadataTask.execute(new String[] { item.uri });
						}
						else
						{
							// Passing StreamInfo.empty() makes setTrackInfo take its plain branch
							// with only the item's title and description.
							showTrackInfo(item, StreamInfo.empty());
						}
					}
					else
					{
						// Files are read either as bundled assets or from their URL, and both
						// tasks report back through the same callback.
						pendingTrackItem = item;
						TrackInfoCallback observer = new TrackTagsLoadedCallback(this, item);

						if (item.isAsset())
						{
							//  Pull the metadata from the asset
							AssetInfoTask task = new AssetInfoTask(observer);
							trackInfoTask = task;
							try
							{
								// Example: folder "audio" and uri "ep1.mp3" give "audio/ep1.mp3";
								// a null or empty folder leaves the uri as it is.
								String filename = item.uri;
								String folder = currentPlaylist.folder;
								if ((folder != null) && (!"".equals(folder)))
									filename = folder + "/" + filename;
								AssetFileDescriptor afd = getAssets().openFd(filename);
								task.execute(new AssetFileDescriptor[] { afd });
							}
							catch (IOException e)
							{
								// When the asset can't be opened, the task and item are dropped
								// and a runnable is posted to show the item's own info.
								e.printStackTrace();
								trackInfoTask = null;
								pendingTrackItem = null;
								if (handler != null)
								{
									handler.post(new ShowItemInfoRunnable(this, item));
								}
							}
						}
						else
						{
							//  Pull the metadata from the URL
							UrlInfoTask task = new UrlInfoTask(observer);
							trackInfoTask = task;
							task.execute(new String[] { item.uri });
						}
					}
				}
				else
				{
					if (handler != null)
					{
						// The toast is posted rather than shown directly, so it runs after the
						// current dialog preparation.
						handler.post(new TrackInfoFailedToast(this));
					}
				}
			}
			break;
		}
	}

	//  Task that reads the metadata for the track info dialog.
	TrackInfoTask trackInfoTask;
	/**
	 * Set true in onRetainCustomNonConfigurationInstance and false in onPause.
	 */
	private boolean retainingInstance;
	/**
	 * Records a refresh progress request made before the menu existed; onCreateOptionsMenu applies
	 * it, and it is saved in the bundle.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Whether the refresh item stays in the menu; true when the playlist is expandable.
	 */
	private boolean needRefresh;

	/**
	 * The task fields are cleared at once, but the dialog work is posted, so the progress dialog
	 * is removed before the info dialog is shown and both happen on the handler's thread.
	 */
	void showTrackInfo(final AudioItem item, final StreamInfo result)
	{
		trackInfoTask = null;
		pendingTrackItem = null;
		if (handler != null)
		{
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					removeDialog(DIALOG_GETTING_TRACK_INFO);
					setTrackInfo(item, result);
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(DIALOG_TRACK_INFO);  //  This calls onPrepareDialog
					isNewHtml(item.uri);
				}
			});
		}
	}

	/**
	 * Fills the fields onPrepareDialog reads; artist, album and year are always blanked, so those
	 * sections stay hidden.
	 */
	private void setTrackInfo(AudioItem item, StreamInfo result)
	{
		// The result is compared by reference with StreamInfo.empty(). With a stream title, the
		// two are stacked with a blank line between, e.g. "Morning Show", "", "Live Now".
		if (result != null && result != StreamInfo.empty())
		{
			String newLine = System.getProperty("line.separator");
			trackTitle = result.getSongTitle().length() > 0 ? item.title
				+ newLine
				+ newLine
				+ result.getSongTitle() : item.title;
			// The stream section stacks five lines: online or offline, current and unique
			// listeners, peak, maximum and bitrate.
			trackShoutcast = getString(result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)
				+ newLine
				+ getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners)
				+ newLine
				+ getString(R.string.metadata_peak_listeners, result.peakListeners)
				+ newLine
				+ getString(R.string.metadata_max_listeners, result.maxListeners)
				+ newLine
				+ getString(R.string.metadata_bitrate, result.bitrate);
		}
		else
		{
			trackTitle = item.title;
			trackShoutcast = "";
		}
		trackArtist = "";
		trackAlbum = "";
		trackYear = "";
		trackDescription = item.description;
	}

	/**
	 * The share item is pinned as an action when showShareAction is set and removed otherwise; the
	 * refresh item is kept only when needRefresh is set.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);

		if (showShareAction)
		{
			MenuItem menuItem = menu.findItem(R.id.share);
			if (menuItem != null)
			{
				menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (menuItem != null)
				{
					menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					menuItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}
		if (needRefresh)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			// A progress request made before the menu existed is applied now that refreshMenuItem
			// is known.
			if (startProgressWhenReady)
				showRefreshProgress();
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(inflater, menu, true);
	}

	/**
	 * The go-to-current-track item shows only when the service plays this list and the list has a
	 * current index.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem menuItem = menu.findItem(R.id.goto_current_track);
		if (menuItem != null)
		{
			boolean visible = false;
			if ((currentPlaylist != null) && (audioService != null))
			{
				boolean playingSameList = currentPlaylist.isSamePlaylist(audioService.getPlaylist());
				int currentIndex = currentPlaylist.getCurrentIndex();
				if (playingSameList && (currentIndex != -1))
				{
					visible = true;
				}
			}
			menuItem.setVisible(visible);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Order of precedence: this playlist's mode, then the service's, then SEQUENTIAL when neither
	 * exists.
	 */
	private Playlist.ShuffleMode getShuffleMode()
	{
		Playlist.ShuffleMode shuffleMode = null;

		if (shuffleMode == null)
		{
			if (currentPlaylist != null)
			{
				shuffleMode = currentPlaylist.shuffleMode;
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


	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = true;

		switch (item.getItemId())
		{
		case R.id.preferences:
			{
				Intent intent = new Intent(this, PodcastPreferences.class);
				startActivity(intent);
			}
			break;
		// Opens the episode screen at the current index; the playlist is passed through the
		// manager's static and CLEAR_TOP reuses an existing episode screen.
		case R.id.goto_current_track:
			{
				boolean handledCurrentTrack = false;

				if ((currentPlaylist != null) && (audioService != null))
				{
					boolean playingSameList = currentPlaylist.isSamePlaylist(audioService.getPlaylist());
					int currentIndex = currentPlaylist.getCurrentIndex();
					if (playingSameList && (currentIndex != -1))
					{
						handledCurrentTrack = true;
						Intent intent = new Intent(this, Podcast_1607889892_d73b8cac31_Episode.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra(TRACK_INDEX, currentIndex);
						Podcast_1607889892_d73b8cac31_PlaylistManager.setCurrentPlaylist(currentPlaylist);
						startActivity(intent);
					}
				}
				if (!handledCurrentTrack)
				{
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
			}
			break;
		case R.id.refresh:
			// Refresh the playlist
			{
				// The scroll position is saved first, so updateList can restore it after the
				// refreshed list arrives.
				saveScroll();
				refreshPlaylist();
				getEventName();
				getActivityTitleForAnalytics();
			}
			break;
		// Example: now-playing text "Episode 5" and uri "u" give listening_to formatted with
		// "Episode 5", then a space and "u".
		case R.id.share:
			{
				String message = "";
				if ((audioService != null) && (audioService.hasTrack()))
				{
					String trackTitle = audioService.getNowPlayingText();
					// The no_track placeholder text is not treated as a title.
					if ((trackTitle != null) && (trackTitle.length() > 0) && (!trackTitle.equals(getString(R.string.no_track))))
						message = getString(R.string.listening_to, trackTitle);
					AudioItem audioItem = audioService.getCurrentItem();
					if (audioItem != null)
					{
						if (message.length() > 0)
							message += " ";
						message += audioItem.uri;
					}
				}
				else
				{
					// With nothing playing, the list's current item is described instead.
					if ((currentPlaylist != null) && (currentPlaylist.getCurrentIndex() != -1))
					{
						message = describeItem(currentPlaylist.getCurrentItem());
					}
				}
				// An empty message falls back to listening_to with the activity title.
				if (message.length() == 0)
					message = getString(R.string.listening_to, AppHelper.getActivityTitle(this, activityIndex));
				Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);

				startActivity(sharingIntent);
			}
			break;
		// Stop is sent as a service intent using the service's own stop action.
		case R.id.stop:
			{
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			break;
		// Without a playlist, shuffle items are passed on to the superclass.
		case R.id.shuffle_mode_on:
			if (currentPlaylist != null)
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
			else
				handled = false;
			break;
		case R.id.shuffle_mode_off:
			if (currentPlaylist != null)
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
			else
				handled = false;
			break;
		// The repeat items work like the shuffle items: with a playlist the mode is set quietly,
		// and without one the item goes to the superclass.
		case R.id.repeat_mode_off:
			if (currentPlaylist != null)
				setRepeatMode(Playlist.RepeatMode.OFF, null);
			else
				handled = false;
			break;
		case R.id.repeat_mode_all:
			if (currentPlaylist != null)
				setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
			else
				handled = false;
			break;
		case R.id.repeat_mode_single:
			if (currentPlaylist != null)
				setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
			else
				handled = false;
			break;
		default:
			handled = false;
			break;
		}
		// Items handled here skip the superclass; the rest go to it.
		return handled || super.onOptionsItemSelected(item);
	}

	/**
	 * Creates the adapter once and later only swaps its playlist and cache source, restores the
	 * saved scroll, then runs any pending autoplay.
	 */
	private void updateList()
	{
		if (recyclerView == null)
			return;

		// The cache service may still be null here; the cache connection hands it to the adapter
		// later.
		if (recyclerView.getAdapter() == null)
			recyclerView.setAdapter(new EpisodeAdapter(this, this, this, currentPlaylist, cacheService , R.layout.podcast_list_row_podcast_1607889892_d73b8cac31));
		else
		{
			EpisodeAdapter adapter = (EpisodeAdapter)recyclerView.getAdapter();
			if (adapter != null)
			{
				adapter.setPlaylist(currentPlaylist);
				if (cacheService != null)
					adapter.setCacheSnapshot(cacheService);
			}
		}
		// Applied after the data is set, so the saved position exists in the list.
		restoreScroll();

		//  Start playing if we're supposed to.
		if ((currentPlaylist != null) && (audioService != null))
		{
			boolean samePlaylist;
			// Same rule as in playerConnection: start only when the service is stopped, or paused
			// on another list. autoPlayTrack is used up either way, and autoPlayFirst is cleared
			// only after one of the two autoplay branches.
			if (autoPlayTrack >= 0)
			{
				samePlaylist = currentPlaylist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist))
					playTrack(autoPlayTrack);
				autoPlayTrack = -1;
			}
			else if (autoPlayFirst)
			{
				samePlaylist = currentPlaylist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist))
					playTrack(0);
			}
			else
				return;
			autoPlayFirst = false;
		}
	}

	/**
	 * Returns "podcast_event": "Podcast" lowercased plus "_event".
	 */
	private static String getEventName()
	{
		return "Podcast".toLowerCase() + "_event";
	}

	private void refreshPlaylist()
	{
		//  Ask the playlist manager to expand the playlist from the resources and save it.
		Intent intent = new Intent("com.mivorio.dev22397.app142262.Podcast_1607889892_d73b8cac31.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast_1607889892_d73b8cac31_PlaylistManager.class);
		// Seeds the manager with an empty list carrying the id, modes and item class; the id and
		// item class match those set in onCreate.
		Playlist.PlaylistBuilder expander = new Playlist.PlaylistBuilder(this);
		expander.id = "Podcast_1607889892_d73b8cac31/podcast_playlist_45";
		expander.source = Playlist.PlaylistSource.MANUAL;
		expander.shuffleMode = getShuffleMode();
		expander.repeatMode = Playlist.RepeatMode.OFF;
		expander.itemClassName = "com.mivorio.dev22397.app142262.Podcast_1607889892_d73b8cac31_Episode";
		Podcast_1607889892_d73b8cac31_PlaylistManager.setCurrentPlaylist(expander.build());
		// The manager gets the same four resource arrays onCreate uses, the playlist file name and
		// a request to save once expanded.
		intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1607889892_d73b8cac31_track_files);
		intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1607889892_d73b8cac31_track_titles);
		intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1607889892_d73b8cac31_track_descriptions);
		intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1607889892_d73b8cac31_track_types);
		intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", "Podcast_1607889892_d73b8cac31_playlist.json");
		intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		// Shown now, or deferred until the menu exists; PLAYLIST_EXPANDED or ERROR_EXPANDING hides
		// it again.
		showRefreshProgress();
	}

	private void showRefreshProgress()
	{
		// This may be called quite early in activity initialization - before the
		// menu is created.  In which case, just set the flag so we can do this
		// when the menu is created
		if (refreshMenuItem == null)
			startProgressWhenReady = true;
		else
		{
			MenuItemCompat.expandActionView(refreshMenuItem);
			startProgressWhenReady = false;
		}
	}

	/**
	 * Also clears the deferred request, so a menu built later does not start the progress.
	 */
	private void hideRefreshProgress()
	{
		if (refreshMenuItem != null)
			MenuItemCompat.collapseActionView(refreshMenuItem);
		startProgressWhenReady = false;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Saves the first visible row and the player state while the list is still laid out.
		saveScroll();

		retainingInstance = false;

	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance()
	{
		// Marks that the activity is being kept across a configuration change.
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	private static Playlist.RepeatMode getRepeatModeDefault()
	{
		return Playlist.RepeatMode.OFF;
	}

	private void restoreScroll()
	{
		// This is the same private file saveScroll writes.
		// Position 0 is used when nothing is saved.
		SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
		if (preferences != null)
		{
			int position = preferences.getInt(LIST_INDEX_KEY, 0);
			if (layoutManager != null)
				layoutManager.scrollToPosition(position);
		}
	}

	/**
	 * findFirstCompletelyVisibleItemPosition gives NO_POSITION when no row is fully shown, and
	 * that is stored as 0. Example: row 3 partly shown and row 4 fully shown saves 4. The player
	 * state name and current index go into the same commit.
	 */
	private void saveScroll()
	{
		if (layoutManager != null)
		{
			int position = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (position == RecyclerView.NO_POSITION)
				position = 0;
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null)
			{
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null)
				{
					editor.putInt(LIST_INDEX_KEY, position);
					if (currentPlaylist != null)
					{
						editor.putString(PLAYER_STATE_KEY, currentPlaylist.state.name());
						editor.putInt(CURRENT_TRACK_KEY, currentPlaylist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	// This converts an AudioItem to a string to add to the sharing data.
	// Artist, album and date, where present, are added in parentheses after
	// the title, and the uri is added after that.
	private String describeItem(AudioItem item)
	{
		// Example: title "Ep 1", artist "A", album "B" give "Ep 1 (A, B) " plus the uri; a date is
		// added as an abbreviated date. With no title, only the uri is used, and the result is
		// always wrapped in listening_to.
		String nowPlaying = "";
		if (item != null)
		{
			String title = item.title;
			if ((title != null) && (title.length() > 0))
			{
				String artist = item.artist;
				String album = item.album;
				String date = item.date;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasDate = date != null && date.length() > 0;
				if (hasArtist || hasAlbum || hasDate)
				{
					nowPlaying = title + " (";
					Date d;
					if (hasArtist)
					{
						nowPlaying = nowPlaying + artist;
						if (hasAlbum)
							nowPlaying = nowPlaying + ", " + album;
						if (hasDate)
						{
							d = DateParser.parse(date);
							nowPlaying = nowPlaying + ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
						}
					}
					else if (hasAlbum)
					{
						nowPlaying = nowPlaying + album;
						if (hasDate)
						{
							d = DateParser.parse(date);
							nowPlaying = nowPlaying + ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
						}
					}
					else if (hasDate)
					{
						d = DateParser.parse(date);
						nowPlaying = nowPlaying + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
					}
					title = nowPlaying + ")";
				}
				nowPlaying = (title.length() > 0 ? title + " " : title) + item.uri;
			}
			else
			{
				String uri = item.uri;
				if ((uri != null) && (uri.length() > 0))
					nowPlaying = item.uri;
			}
		}
		return getString(R.string.listening_to, nowPlaying);
	}

	@Override
	protected void onToolbarSwatchReady(int color, int textColor)
	{
		// A color of -1 leaves the previous toolbar color.
		if (color != -1)
			this.toolbarColor = color;
	}

	@Override
	public void onClick(View view)
	{
		if (view != null)
		{
			int id = view.getId();

			// Play hands this list to the service and starts the list's current index, or index 0
			// when there is no playlist.
			if (id == R.id.play)
			{
				if (audioService != null)
				{
					audioService.setPlaylist(currentPlaylist);
					audioService.playerType = 2;
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int currentIndex = 0;
					if (currentPlaylist != null)
						currentIndex = currentPlaylist.getCurrentIndex();
					intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", currentIndex);
					intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
					startService(intent);
					getEventName();
					getActivityTitleForAnalytics();
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.prev)
			{
				// When the service plays this list it moves itself; otherwise only the list's
				// index moves and the rows redraw, and nothing plays.
				if (isPlayingThisPlaylist())
				{
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else
				{
					if (currentPlaylist != null)
					{
						//  Set the index to the previous item
						currentPlaylist.previous();
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
					else
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next)
			{
				// Next works like previous: the service moves when it plays this list, and
				// otherwise only the index advances in MANUAL mode.
				if (isPlayingThisPlaylist())
				{
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else
				{
					if (currentPlaylist != null)
					{
						//  Advance the index
						currentPlaylist.advance(Playlist.AdvanceMode.MANUAL);
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
					else
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle)
			{
				// SEQUENTIAL switches to SHUFFLE; any other value, null included, switches to
				// SEQUENTIAL.
				if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
					setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				else
					setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
			else if (id == R.id.indicator_repeat)
			{
				// Rotate the repeat modes
				switch ((currentPlaylist != null) && (currentPlaylist.repeatMode != null) ? currentPlaylist.repeatMode : Playlist.RepeatMode.OFF)
				{
				// Cycle OFF to ONE_TRACK to ALL_TRACKS to OFF; a missing playlist or mode counts
				// as OFF, so the first tap gives ONE_TRACK.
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
	 * Polls the service once a second while it is playing; once it stops playing the runnable is
	 * not posted again. A position of -1 shows "0:00".
	 */
	private Runnable timeUpdater = new Runnable()
	{
		@Override
		public void run()
		{
			if (audioService != null)
			{
				if (seekBar != null)
				{
					int position = audioService.getPosition();

					if (position != -1)
					{
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					}
					else
					{
						seekBar.setProgress(position);
						setCurrentTime("0:00");
					}

					if (audioService.isPlaying())
						seekBar.postDelayed(timeUpdater, 1000);
				}
			}
		}
	};

	//  Brings the new playlist in line with the one the service is playing.
	private void replacePlaylist(Playlist playlist)
	{
		if ((audioService != null) && (playlist != null))
		{
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				Playlist.prepare();
				if (!servicePlaylist.equals(currentPlaylist))
				{
					// A service playing another playlist keeps its list: this returns before
					// setPlaylist.
					if (!servicePlaylist.isSamePlaylist(playlist))
						return;
					// The service's index is kept only if it still points at the playing item.
					// Otherwise the new list is searched by item and then by uri. Example: the
					// service says index 2 but the playing episode is now at 5 in the new list, so
					// 5 is chosen.
					int index = servicePlaylist.getCurrentIndex();
					if ((index == -1) || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem()))
					{
						AudioItem playingItem = audioService.getCurrentItem();
						if (playingItem != null)
						{
							index = playlist.indexOf(playingItem);
							if (index == -1)
								index = playlist.indexOfUri(playingItem.uri);
						}
						else
							index = -1;
					}
					// An index of -1, or one past the end, leaves the new list's index unchanged.
					if (playlist.isValidIndex(index))
						playlist.setCurrentIndex(index);
				}
				// Copies the service's playback state so the rows show the right state for the
				// current item.
				playlist.state = audioService.getState();
			}
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
		}
	}

	@Override
	public void onItemClick(int position)
	{
		// Negative positions are ignored; other positions open the episode screen through
		// AdManager.launch.
		if (position < 0)
			return;

		Intent intent = new Intent(this, Podcast_1607889892_d73b8cac31_Episode.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(TRACK_INDEX, position);
		Podcast_1607889892_d73b8cac31_PlaylistManager.setCurrentPlaylist(currentPlaylist);
		AdManager.launch(this, new ActivityLaunch(this, intent));
	}

	/**
	 * Builds a menu per row: remote items that are not local and not cached get download and
	 * stream choices, and other items get play, pause, stop, rewind and delete. Both sets need the
	 * cache service; share is added whenever shareEnabled is set. The row position is used as the
	 * menu item id.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, int position)
	{
		if ((currentPlaylist == null) || (!currentPlaylist.isValidIndex(position)))
			return;

		AudioItem item = currentPlaylist.getItem(position);
		if (item != null)
			menu.setHeaderTitle(item.title);
		else
			menu.setHeaderTitle(R.string.audio_context_menu_title);

		if (cacheService != null)
		{
			if ((item != null) && (item.isRemote()) && (!item.isLocal()) && (!cacheService.isCached(item.uri)))
			{
				if (downloadEnabled)
				{
					CacheItem.CacheState downloadState;
					// Download is offered unless the item is queued, downloading, downloaded or
					// playing; download-and-play is dropped while it streams.
					boolean includeDownload = (cacheService != null)
						&& ((downloadState = cacheService.getState(item.uri)) != CacheItem.CacheState.QUEUED)
						&& (downloadState != CacheItem.CacheState.DOWNLOADING)
						&& (downloadState != CacheItem.CacheState.DOWNLOADED)
						&& (downloadState != CacheItem.CacheState.PLAYING);
					if (includeDownload)
					{
						if (cacheService.getState(item.uri) != CacheItem.CacheState.STREAMING)
							menu.add(MENU_GROUP_DOWNLOAD_AND_STREAM, position, 0, R.string.audio_context_menu_download_and_play);
						menu.add(MENU_GROUP_DOWNLOAD, position, 0, R.string.audio_context_menu_download);
					}
				}
				if ((cacheService != null) && (cacheService.getState(item.uri) == CacheItem.CacheState.DOWNLOADING))
					menu.add(MENU_GROUP_DOWNLOAD_CANCEL, position, 0, R.string.audio_context_menu_cancel_download);
				CacheItem.CacheState streamState;
				// Stream is offered unless the item is streaming, downloading, downloaded or
				// playing.
				boolean canStream = (cacheService != null)
					&& ((streamState = cacheService.getState(item.uri)) != CacheItem.CacheState.STREAMING)
					&& (streamState != CacheItem.CacheState.DOWNLOADING)
					&& (streamState != CacheItem.CacheState.DOWNLOADED)
					&& (streamState != CacheItem.CacheState.PLAYING);
				if (canStream)
				{
					menu.add(MENU_GROUP_STREAM, position, 0, R.string.audio_context_menu_stream);
				}
				// True only for the current row of a list the service is playing.
				boolean playingCurrentItem = (audioService != null) && currentPlaylist.isSamePlaylist(audioService.getPlaylist())
					&& currentPlaylist.isCurrent(position);
				if (playingCurrentItem && audioService.isPlaying())
					menu.add(MENU_GROUP_CACHE_PAUSE, position, 0, R.string.audio_context_menu_pause);
				// For the playing item, rewind depends on the player position; for others, on the
				// saved progress in the cache.
				if (playingCurrentItem && (audioService.isPlaying() || audioService.isPaused()))
				{
					menu.add(MENU_GROUP_CACHE_STOP, position, 0, R.string.audio_context_menu_stop);
					if ((audioService != null) && audioService.getPosition() > 0)
						menu.add(MENU_GROUP_CACHE_REWIND, position, 0, R.string.audio_context_menu_rewind);
				}
				else
				{
					// If we have a non-zero position, show Rewind
					if (cacheService.getProgress(item.uri) > 0)
						menu.add(MENU_GROUP_CACHE_REWIND, position, 0, R.string.audio_context_menu_rewind);
				}
			}
			else
			{
				boolean playingCurrentItem = (audioService != null) && currentPlaylist.isSamePlaylist(audioService.getPlaylist())
					&& currentPlaylist.isCurrent(position);
				// This branch reads the list's own state field, which replacePlaylist copies from
				// the service.
				AudioService.PlaybackState playerState = currentPlaylist.state;
				if (!playingCurrentItem || (playerState != AudioService.PlaybackState.Playing))
					menu.add(MENU_GROUP_PLAY, position, 0, R.string.audio_context_menu_play);
				if (playingCurrentItem)
				{
					if ((playerState == AudioService.PlaybackState.Playing) || (playerState == AudioService.PlaybackState.Preparing))
						menu.add(MENU_GROUP_CACHE_PAUSE, position, 0, R.string.audio_context_menu_pause);
					if (playerState != AudioService.PlaybackState.Stopped)
						menu.add(MENU_GROUP_CACHE_STOP, position, 0, R.string.audio_context_menu_stop);
					if ((audioService != null) && audioService.getPosition() > 0)
						menu.add(MENU_GROUP_CACHE_REWIND, position, 0, R.string.audio_context_menu_rewind);
				}
				else
				{
					// If we have a non-zero position, show Rewind
					if (cacheService.getProgress(item.uri) > 0)
						menu.add(MENU_GROUP_CACHE_REWIND, position, 0, R.string.audio_context_menu_rewind);
				}
				// Delete appears only when a cached copy exists.
				if ((item != null) && (cacheService.isCached(item.uri)))
					menu.add(MENU_GROUP_DELETE, position, 0, R.string.audio_context_menu_delete);
			}
		}

		if (shareEnabled)
			menu.add(MENU_GROUP_SHARE, position, 0, R.string.audio_context_menu_share);
	}

	/**
	 * Group ids 1 to 3 also serve as permission request codes in requestWritePermission and
	 * onRequestPermissionsResult, so they must stay distinct from SETTINGS_REQUEST_CODE.
	 */
	private static final int MENU_GROUP_RINGTONE = 1;
	private static final int MENU_GROUP_NOTIFICATION = 2;
	private static final int MENU_GROUP_ALARM = 3;
	private static final int MENU_GROUP_SHARE = 4;
	private static final int MENU_GROUP_TRACK_INFO = 6;

	/**
	 * The menu item id is the playlist position set in onCreateContextMenu; an id of -1 and
	 * unknown groups go to the superclass, and everything else reports handled.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		int itemId = item.getItemId();
		if (itemId != -1)
		{
			switch (item.getGroupId())
			{
			case MENU_GROUP_DOWNLOAD_AND_STREAM:
				{
					//  Download the file
					AudioItem audioItem = currentPlaylist != null ? currentPlaylist.getItem(itemId) : null;
					if ((audioItem != null) && (audioItem.isRemote()) && (!audioItem.trackType.isLiveStream()))
					{
						//  Generate a PendingIntent that starts the player when the download is finished
						final int requestId = RequestCodes.next();
						PendingIntent cacheIntent = getPlayPendingIntent(Podcast_1607889892_d73b8cac31.this, currentPlaylist, itemId, audioItem.title, requestId);
						if (cacheIntent != null)
						{
							// A bound cache service is called directly; otherwise the same
							// download is sent as a service intent with the autoplay extras.
							if (cacheService != null)
							{
								cacheService.queueDownloadWithOptions(audioItem.uri, false, true, cacheIntent);
							}
							else
							{
								Intent intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", audioItem.uri);
								intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", true);
								intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY_INTENT", cacheIntent);
								startService(intent);
							}
							getEventName();
							getActivityTitleForAnalytics();
						}
						else
							Toast.makeText(Podcast_1607889892_d73b8cac31.this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
					}
				}
				break;
			case MENU_GROUP_DOWNLOAD:
				//  Download the file
				{
					AudioItem audioItem = currentPlaylist != null ? currentPlaylist.getItem(itemId) : null;
					if ((audioItem != null) && (audioItem.isRemote()) && (!audioItem.trackType.isLiveStream()))
					{
						// Plain download: queued directly or via intent, with autoplay off.
						if (cacheService != null)
						{
							cacheService.queueDownload(audioItem.uri, false);
						}
						else
						{
							Intent intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", audioItem.uri);
							intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case MENU_GROUP_DOWNLOAD_CANCEL:
				{
					if ((currentPlaylist != null) && (cacheService != null))
					{
						AudioItem audioItem = currentPlaylist.getItem(itemId);
						if (audioItem != null)
							cacheService.cancelDownload(audioItem.uri);
					}
				}
				break;
			case MENU_GROUP_STREAM:
			case MENU_GROUP_PLAY:
				// Stream and play both go through playTrack, which seeks to any saved progress.
				playTrack(itemId);
				getEventName();
				getActivityTitleForAnalytics();
				break;
			case MENU_GROUP_CACHE_PAUSE:
				// Pause and stop act only on the current item of a list the service is playing.
				if ((audioService != null) && (currentPlaylist != null))
				{
					boolean playingThis = currentPlaylist.isSamePlaylist(audioService.getPlaylist());
					boolean playingCurrentItem = playingThis && currentPlaylist.isCurrent(itemId);
					if (playingCurrentItem)
					{
						audioService.playerType = 2;
						audioService.setActive(true);
						Intent intent = new Intent(audioService.getPauseAction(), null, Podcast_1607889892_d73b8cac31.this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case MENU_GROUP_CACHE_STOP:
				if ((audioService != null) && (currentPlaylist != null))
				{
					boolean playingThis = currentPlaylist.isSamePlaylist(audioService.getPlaylist());
					boolean playingCurrentItem = playingThis && currentPlaylist.isCurrent(itemId);
					if (playingCurrentItem)
					{
						audioService.playerType = 2;
						audioService.setActive(true);
						Intent intent = new Intent(audioService.getStopAction(), null, Podcast_1607889892_d73b8cac31.this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case MENU_GROUP_CACHE_REWIND:
				// For the playing item the player seeks to 0 and the saved progress is reset; for
				// any other item only the saved progress is reset. Rows redraw only if something
				// changed.
				if ((audioService != null) && (currentPlaylist != null))
				{
					boolean updated = false;
					boolean playingThis = currentPlaylist.isSamePlaylist(audioService.getPlaylist());
					boolean playingCurrentItem = playingThis && currentPlaylist.isCurrent(itemId);
					if (playingCurrentItem)
					{
						audioService.playerType = 2;
						audioService.setActive(true);
						audioService.seekTo(0);
						if (cacheService != null)
							cacheService.setProgress(currentPlaylist.getUri(itemId), 0);
						updated = true;
					}
					else
					{
						if (cacheService != null)
						{
							cacheService.setProgress(currentPlaylist.getUri(itemId), 0);
							updated = true;
						}
					}
					if (updated)
					{
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				break;
			case MENU_GROUP_DELETE:
				{
					AudioItem audioItem = currentPlaylist != null ? currentPlaylist.getItem(itemId) : null;
					if (audioItem != null)
					{
						if (cacheService != null)
						{
							// The cache service later broadcasts DELETED, which
							// AudioCacheServiceReceiver turns into a toast for this list.
							cacheService.deleteCache(audioItem.uri);
						}
						else
						{
							Intent intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", audioItem.uri);
							startService(intent);
						}
					}
				}
				break;
			case MENU_GROUP_RINGTONE:
				if (canSetRingtone)
				{
					// Chain: without write-settings access the settings screen comes first;
					// onActivityResult then calls requestWritePermission, whose result leads to
					// setRingtone.
					if (canWriteSettings())
						requestWritePermission(MENU_GROUP_RINGTONE, itemId);
					else
						requestWriteSettingsPermission(MENU_GROUP_RINGTONE, itemId);
				}
				break;
			case MENU_GROUP_NOTIFICATION:
				if (canSetNotification)
				{
					if (canWriteSettings())
						requestWritePermission(MENU_GROUP_NOTIFICATION, itemId);
					else
						requestWriteSettingsPermission(MENU_GROUP_NOTIFICATION, itemId);
				}
				break;
			case MENU_GROUP_ALARM:
				if (canSetAlarm)
				{
					if (canWriteSettings())
						requestWritePermission(MENU_GROUP_ALARM, itemId);
					else
						requestWriteSettingsPermission(MENU_GROUP_ALARM, itemId);
				}
				break;
			case MENU_GROUP_TRACK_INFO:
				{
					AudioItem audioItem = currentPlaylist != null ? currentPlaylist.getItem(itemId) : null;
					if (audioItem != null)
					{
						pendingTrackItem = audioItem;
						// showDialog runs onPrepareDialog, which starts the lookup for
						// pendingTrackItem.
						showDialog(DIALOG_GETTING_TRACK_INFO);  //  This calls onPrepareDialog
					}
				}
				break;
			case MENU_GROUP_SHARE:
				{
					if (shareEnabled)
					{
						Intent sharingIntent = null;

						String message = "";
						if (currentPlaylist != null)
						{
							// A position with no item gives a toast and no share intent.
							AudioItem audioItem = currentPlaylist.getItem(itemId);
							if (audioItem != null)
							{
								message = describeItem(audioItem);
								if (message.length() == 0)
									message = getString(R.string.listening_to, AppHelper.getActivityTitle(this, activityIndex));

								sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
								sharingIntent.setType("text/plain");
								sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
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
						if (sharingIntent != null)
						{
							startActivity(sharingIntent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
		}
		else
			return super.onContextItemSelected(item);
		return true;
	}


	private static final int MENU_GROUP_DOWNLOAD = 12;
	private static final int MENU_GROUP_DOWNLOAD_AND_STREAM = 11;
	private static final int MENU_GROUP_DOWNLOAD_CANCEL = 13;
	private static final int MENU_GROUP_DELETE = 19;
	private static final int MENU_GROUP_STREAM = 14;
	private static final int MENU_GROUP_PLAY = 15;
	private static final int MENU_GROUP_CACHE_PAUSE = 16;
	private static final int MENU_GROUP_CACHE_STOP = 17;
	private static final int MENU_GROUP_CACHE_REWIND = 18;

	/**
	 * Moves the list to trackIndex and looks the item up through the adapter, so without an
	 * adapter nothing plays. The play intent carries any saved progress of 0 or more as SEEK_TO,
	 * and the same intent is reused to bind when the service is not yet bound.
	 */
	private void playTrack(int trackIndex)
	{
		if (currentPlaylist != null)
			currentPlaylist.setCurrentIndex(trackIndex);
		EpisodeAdapter adapter = (EpisodeAdapter)recyclerView.getAdapter();
		AudioItem audioItem = adapter != null ? (AudioItem)adapter.getItem(trackIndex) : null;
		if (audioItem != null)
		{
			if (audioService != null)
			{
				audioService.setPlaylist(currentPlaylist);
				audioService.playerType = 2;
				audioService.setActive(true);
				Intent intent = new Intent(audioService.getPlayAction(), null, Podcast_1607889892_d73b8cac31.this, audioService.getClass());
				intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);

				if (cacheService != null)
				{
					int progress = (cacheService).getProgress(audioItem.uri);
					if (progress >= 0)
					{
						intent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", progress);
					}
				}
				startService(intent);

				// The cached title view is dropped so the next setStatusText looks it up again.
				trackTitleView = null;
				if (!audioBound)
				{
					audioBinding = true;
					bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
				}
			}
		}
	}

	/**
	 * Maps a RingtoneManager type to its display name; any other type throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int ringtoneType)
	{
		int name = R.string.ringtone;
		switch (ringtoneType)
		{
		case RingtoneManager.TYPE_RINGTONE:
			name = R.string.ringtone;
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = R.string.notification_sound;
			break;
		case RingtoneManager.TYPE_ALARM:
			name = R.string.alarm_sound;
			break;
		default:
			throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(ringtoneType)));
		}
		return getString(name);
	}

	/**
	 * The group is stored as the pending request code and doubles as the permission request code.
	 * With the permission missing, a rationale dialog or the system request follows; with it
	 * granted, setRingtone runs at once and the pending fields are cleared.
	 */
	private void requestWritePermission(int group, int itemId)
	{
		requestCode = group;
		requestItem = itemId;

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				// Explain to the user why the permission is needed, then request it on confirmation.
				showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						switch (which)
						{
						case DialogInterface.BUTTON_POSITIVE:
							// Reads the field, which still holds the group stored above when OK is
							// tapped.
							ActivityCompat.requestPermissions(Podcast_1607889892_d73b8cac31.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
								requestCode);
							break;
						case DialogInterface.BUTTON_NEGATIVE:
						default:
							requestCode = -1;
							requestItem = -1;
							break;
						}
					}
				},
					new DialogInterface.OnCancelListener()
					{
						@Override
						public void onCancel(DialogInterface dialog)
						{
							requestCode = -1;
							requestItem = -1;
						}
					}
				);
			}
			else
			{
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, group);
			}
		}
		else
		{
			switch (group)
			{
			case MENU_GROUP_RINGTONE:
				setRingtone(itemId, RingtoneManager.TYPE_RINGTONE);
				break;
			case MENU_GROUP_NOTIFICATION:
				setRingtone(itemId, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case MENU_GROUP_ALARM:
				setRingtone(itemId, RingtoneManager.TYPE_ALARM);
				break;
			default:
				break;
			}
			// Permission already granted
			requestCode = -1;
			requestItem = -1;
		}
	}

	/**
	 * Opens the system write-settings screen for this package; the answer returns to
	 * onActivityResult under SETTINGS_REQUEST_CODE.
	 */
	private void requestWriteSettingsPermission(final int group, final int item)
	{
		requestCode = group;
		requestItem = item;
		showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
				case DialogInterface.BUTTON_POSITIVE:
					Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
					intent.setData(Uri.parse("package:com.mivorio.dev22397.app142262"));
					startActivityForResult(intent, SETTINGS_REQUEST_CODE);
					break;
				case DialogInterface.BUTTON_NEGATIVE:
				default:
					requestCode = -1;
					requestItem = -1;
					break;
				}
			}
		},
			new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					requestCode = -1;
					requestItem = -1;
				}
			}
		);
	}

	/**
	 * The same listener serves OK and Cancel, told apart by the which argument; dismissing without
	 * a button calls the cancel listener.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener confirm, DialogInterface.OnCancelListener cancel)
	{
		AlertDialog dialog = new AlertDialog.Builder(this)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, confirm)
			.setNegativeButton(android.R.string.cancel, confirm)
			.setOnCancelListener(cancel)
			.create();
		dialog.show();
	}

	/**
	 * Checks run in order: storage mounted, playlist present, valid index, not a live stream, then
	 * the ringtone type on a device without phone radio. Only when all pass is SetRingtoneService
	 * started with the item, the list's folder and the type.
	 */
	private void setRingtone(int itemId, int ringtoneType)
	{
		// Don't write files if external storage is not mounted
		boolean storageAvailable = isStorageMounted();

		if (!storageAvailable)
		{
			Toast.makeText(Podcast_1607889892_d73b8cac31.this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
			return;
		}
		if (currentPlaylist != null)
		{
			AudioItem audioItem = currentPlaylist.isValidIndex(itemId) ? currentPlaylist.getItem(itemId) : null;
			if (audioItem != null)
			{
				if (audioItem.trackType.isLiveStream())
					Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
				else
				{
					// Example: a device reporting PHONE_TYPE_NONE is refused a ringtone, but
					// notification and alarm sounds still go ahead.
					boolean isMobileNetwork = isMobileNetwork();
					if ((!isMobileNetwork) && (ringtoneType == RingtoneManager.TYPE_RINGTONE))
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					else
					{
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.AUDIO_FOLDER", currentPlaylist.folder);
						intent.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				}
			}
			else
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
		}
		else
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	}

	static PendingIntent getPlayPendingIntent(Context context,
		Playlist playlist,
		int itemId,
		String title, int requestId)
	{
		Intent intent = buildPlayIntent(context, playlist, itemId, title);
		// The service is started through the PendingIntent with flags 0.
		return PendingIntent.getService(context, requestId, intent, 0);
	}

	/**
	 * The play intent carries the track index, player type, playlist id, the manager's action
	 * prefix and, when given, the title. It also carries a pending LOAD intent for the saved
	 * playlist file, which takes another request code from RequestCodes.next.
	 */
	private static Intent buildPlayIntent(Context context, Playlist playlist, int itemId, String title)
	{
		Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, context, AudioService.class);
		intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", itemId);
		intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
		if (playlist != null)
			intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_ID", playlist.id);
		intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1607889892_d73b8cac31_PlaylistManager.getActionPrefix());
		if ((title != null) && (!title.isEmpty()))
			intent.putExtra("com.mivorio.dev22397.app142262.extra.TITLE", title);
		Intent loadIntent = Podcast_1607889892_d73b8cac31_PlaylistManager.createLoadIntent(context, "Podcast_1607889892_d73b8cac31_playlist.json");
		PendingIntent loadPendingIntent = PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0);
		intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_LOAD_INTENT", loadPendingIntent);
		return intent;
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	protected void onUserLeaveHint()
	{
	}

	private boolean isMobileNetwork()
	{
		// True when the device reports any phone type, and also when there is no TelephonyManager.
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	private boolean canWriteSettings()
	{
		boolean canWriteSettings = true;
		// Before API 23 the system-settings write check is not made, so this returns true.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			canWriteSettings = Settings.System.canWrite(this);
		}
		return canWriteSettings;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only the settings screen result is handled here; with access granted, the pending
		// ringtone request continues, and otherwise it is dropped. The superclass always sees the
		// result.
		if (requestCode == SETTINGS_REQUEST_CODE)
		{
			if (canWriteSettings())
			{
				if ((this.requestCode != -1) && (requestItem != -1))
					requestWritePermission(this.requestCode, requestItem);
			}
			else
			{
				this.requestCode = -1;
				requestItem = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Request codes 1 to 3 are the menu groups; an empty result array, as for an interrupted
		// request, does nothing, and the pending fields are cleared in every case.
		switch (requestCode)
		{
		case MENU_GROUP_RINGTONE:
			if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
				setRingtone(requestItem, RingtoneManager.TYPE_RINGTONE);
			break;
		case MENU_GROUP_NOTIFICATION:
			if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
				setRingtone(requestItem, RingtoneManager.TYPE_NOTIFICATION);
			break;
		case MENU_GROUP_ALARM:
			if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
				setRingtone(requestItem, RingtoneManager.TYPE_ALARM);
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
		this.requestCode = -1;
		requestItem = -1;
	}

	private static boolean isStorageMounted()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		findViewById(R.id.contentAdLayout);
		AdManager.loadAd();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Only expandable lists are checked. An EXPANDED status triggers another expand, a SAVED
		// status a load with a one-day limit, and any other status nothing.
		if (playlistExpandable)
		{
			AdManager.onActivityRestart();
			PlaylistStatus status = Podcast_1607889892_d73b8cac31_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				refreshPlaylist();
				return;
			}
			if (status == PlaylistStatus.SAVED)
				loadPlaylist(86400000L);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		if (pendingTrackItem != null)
			savedInstanceState.putParcelable(GETTING_TRACK_INFO, pendingTrackItem);
		savedInstanceState.putString(LAST_BAD_HTML, lastBadHtml);
		savedInstanceState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
		// The scroll is read from the live view only while the dialog shows; otherwise the old
		// field value is not stored.
		if (showingTrackInfo && (trackInfoView != null))
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackArtist);
		savedInstanceState.putString("TrackInfoYear", trackYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackDescription);
		savedInstanceState.putBoolean(START_PROGRESS_KEY, startProgressWhenReady);
		savedInstanceState.putBoolean(NEED_REFRESH_KEY, needRefresh);
		savedInstanceState.putBoolean(PLAYLIST_EXPANDABLE_KEY, playlistExpandable);
		savedInstanceState.putString(STATUS_TEXT_KEY, statusText);
	}

	/**
	 * Extra key the episode screen receives with the track position.
	 */
	private static final String TRACK_INDEX = "TRACK_INDEX";

	@Override
	public void onStart()
	{
		super.onStart();

		// The audio service is bound but not started here; BIND_AUTO_CREATE creates it if needed.
		// The cache service is started and then bound, so it keeps running after onStop unbinds.
		preferredPlayerType = PodcastPreferences.getPlayerType(this);
		if (!audioBound && !audioBinding)
		{
			audioBinding = true;
			Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheBound && !cacheBinding)
		{
			cacheBinding = true;
			Intent intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			startService(intent);
			bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		}
		else if (cacheBound)
		{
			if (cacheService != null)
			{
				cacheService.setCurrentFile("audio_cache.dat");
				cacheService.preload("Podcast_1607889892_d73b8cac31_cache.dat");
			}
		}
		// Each receiver is created and registered only when null, and onStop sets them back to
		// null, so each is registered once per start.
		if (cacheReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new AudioCacheServiceReceiver();
			if (cacheReceiver != null)
				localBroadcastManager.registerReceiver(cacheReceiver, filter);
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
				localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
		}
		if (ringtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev22397.app142262.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null)
				localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
		}
		if (playlistReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.Podcast_1607889892_d73b8cac31.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev22397.app142262.Podcast_1607889892_d73b8cac31.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev22397.app142262.Podcast_1607889892_d73b8cac31.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev22397.app142262.Podcast_1607889892_d73b8cac31.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev22397.app142262.Podcast_1607889892_d73b8cac31.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null)
				localBroadcastManager.registerReceiver(playlistReceiver, filter);
		}
	}

	/**
	 * The list goes through the manager's static before the SAVE intent, which names the same file
	 * that load and expand use.
	 */
	private void savePlaylistState()
	{
		Intent intent = new Intent("com.mivorio.dev22397.app142262.Podcast_1607889892_d73b8cac31.PlaylistManager.action.SAVE", null, this, Podcast_1607889892_d73b8cac31_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", "Podcast_1607889892_d73b8cac31_playlist.json");
		Podcast_1607889892_d73b8cac31_PlaylistManager.setCurrentPlaylist(currentPlaylist);
		startService(intent);
	}

	@Override
	public void onStop()
	{
		// Teardown order: save the list unless the manager is busy with it, cancel the refresh
		// task, unbind audio, detach the cache from the adapter, ask the cache to save, then
		// unbind it and unregister all receivers.
		super.onStop();

		// Save the playlist unless the playlist manager is busy with it
		if (playlistExpandable)
		{
			if (!Podcast_1607889892_d73b8cac31_PlaylistManager.isSavingOrExpanding(this))
				savePlaylistState();
		}

		// Cancel any currently running cache refresh task
		if (cacheRefreshTask != null)
		{
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}

		if (audioBound || audioBinding)
		{
			unbindService(playerConnection);
			audioBound = false;
			audioBinding = false;
		}

		EpisodeAdapter adapter = (EpisodeAdapter)recyclerView.getAdapter();
		if (adapter != null)
			adapter.setCacheSnapshot(null);

		// Ask the cache service to save its state before unbinding
		AudioCacheService.requestSave(this, cacheService);

		if (cacheBound || cacheBinding)
		{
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
		if (audioServiceReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// The cached views are dropped, so broadcasts and setters look them up again after the
		// next start.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
	}

	@Override
	public void onDestroy()
	{
		// Stops any running track info lookup so it cannot post into a destroyed activity.
		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackItem = null;
		audioService = null;
		super.onDestroy();
	}

	//  Brings the cache states of the playlist items in line with the files on disk and the player.
	final class CacheRefreshTask extends AsyncTask
	{
		public CacheRefreshTask()
		{
		}

		@Override
		protected final Object doInBackground(Object[] params)
		{
			// The fields are read once at the start, so a later unbind does not change which
			// service this pass uses.
			Playlist playlist = currentPlaylist;
			AudioCacheService cacheService = Podcast_1607889892_d73b8cac31.this.cacheService;
			AudioService audioService = Podcast_1607889892_d73b8cac31.this.audioService;
			boolean changed = false;
			if ((playlist != null) && (cacheService != null))
			{
				// storageReadable and canDownload come from the same storage check.
				boolean storageReadable = StorageUtils.isExternalStorageAvailable();
				boolean canDownload = StorageUtils.isExternalStorageAvailable();
				if (audioService != null)
				{
					boolean playingThis = playlist.isSamePlaylist(audioService.getPlaylist());
					AudioItem playingItem = playingThis ? audioService.getCurrentItem() : AudioItem.empty();
					int count = playlist.size();
					changed = false;
					for (int index = 0; (index < count) && !isCancelled(); index++)
					{
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null)
						{
							String uri = audioItem.uri;
							boolean isPlayingItem = audioItem.isSameAs(playingItem);
							if (cacheService.containsItem(uri))
							{
								CacheItem cacheItem = cacheService.getCacheItem(uri);
								// A pinned item whose file is gone is unpinned; an unpinned
								// DOWNLOADED item is pinned if its file is there and set back to
								// NONE if not.
								if (cacheItem.pinned)
								{
									if (!(storageReadable && isCachedFileOnDisk(cacheService, cacheItem.fileName)))
									{
										cacheService.setPinned(uri, false);
										changed = true;
									}
								}
								else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
								{
									if (storageReadable && isCachedFileOnDisk(cacheService, cacheItem.fileName))
										cacheService.setPinned(uri, true);
									else
										cacheService.setState(uri, CacheItem.CacheState.NONE);
									changed = true;
								}
								CacheItem.CacheState status = cacheItem.state;
								// QUEUED items are queued again when storage is available and they
								// are remote and not live streams.
								if (canDownload && (status == CacheItem.CacheState.QUEUED))
								{
									if (audioItem.isRemote() && !audioItem.trackType.isLiveStream())
										cacheService.queueDownload(audioItem.uri, false);
								}
								else if (((status == CacheItem.CacheState.PLAYING) || (status == CacheItem.CacheState.STREAMING))
									&& (!playingThis || !isPlayingItem))
								{
									cacheService.setState(uri, CacheItem.CacheState.STOPPED);
									changed = true;
								}
							}
							// The playing item takes its state from the player: streaming gives
							// STREAMING, playing gives PLAYING, paused gives PAUSED. A stopped
							// player leaves the item's state as it was.
							if (playingThis && isPlayingItem)
							{
								CacheItem.CacheState playingStatus;
								if (audioService.isPlaying())
								{
									if (audioService.isStreaming())
										playingStatus = CacheItem.CacheState.STREAMING;
									else
										playingStatus = CacheItem.CacheState.PLAYING;
								}
								else
								{
									if (!audioService.isPaused())
										continue;
									playingStatus = CacheItem.CacheState.PAUSED;
								}
								cacheService.setState(uri, playingStatus);
								changed = true;
							}
						}
					}
				}
				else
				{
					// Without the audio service, only the pin and file checks run.
					int count = playlist.size();
					changed = false;
					for (int index = 0; (index < count) && !isCancelled(); index++)
					{
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null)
						{
							String uri = audioItem.uri;
							if (cacheService.containsItem(uri))
							{
								CacheItem cacheItem = cacheService.getCacheItem(uri);
								if (cacheItem.pinned)
								{
									if (storageReadable && isCachedFileOnDisk(cacheService, cacheItem.fileName))
										continue;
									cacheService.setPinned(uri, false);
								}
								else
								{
									if (cacheItem.state != CacheItem.CacheState.DOWNLOADED)
										continue;
									if (storageReadable && isCachedFileOnDisk(cacheService, cacheItem.fileName))
										cacheService.setPinned(uri, true);
									else
										cacheService.setState(uri, CacheItem.CacheState.NONE);
								}
								changed = true;
							}
						}
					}
				}
			}
			// The boolean is boxed into the result that onPostExecute unboxes.
			return changed;
		}

		@Override
		protected final void onCancelled()
		{
		}

		@Override
		protected final void onPostExecute(Object result)
		{
			Boolean changed = (Boolean)result;
			// Rows redraw only when this pass changed something and was not cancelled.
			if (!isCancelled() && changed && (recyclerView != null))
			{
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		}
	}
}
