/*
 * Shows one podcast episode from a playlist and drives its playback and offline caching through
 * two bound services: an audio service and an audio cache service. The playlist together with the
 * index currentTrack selects the episode, and showTrack fills the header views before refreshing
 * cache status, saved progress, menus and the play/pause state. onStart binds both services and
 * registers three local broadcast receivers, and onStop unbinds them, unregisters the receivers
 * and clears the fields. Commands go to the bound service objects directly, or as start intents
 * when a service is not bound. Broadcasts bring back state, position and download progress, and
 * most handlers act only when the file or track matches the one on screen.
 */
package com.mivorio.dev22397.app142262;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;

/**
 * The protected overrides further down supply settings that MivorioActivity asks for, such as the
 * layout to inflate, whether a toolbar is used and the labels reported for analytics.
 */
public class Podcast_1607888656_3053d3aea3_Episode extends MivorioActivity {
	/**
	 * Index of this screen as found by AppHelper.getActivityIndex. It stays -1 until onCreate
	 * performs the lookup, and showTrack passes it to AppHelper.getActivityTitle.
	 */
	int activityIndex = -1;
	/**
	 * Static, so every instance shares it. When false, onPrepareOptionsMenu hides the download,
	 * cancel and delete items, and the context menu leaves out its two download entries.
	 */
	private static boolean downloadEnabled = true;
	/**
	 * Shared helper consulted by isParentReachable.
	 */
	private static ActivityHelper activityHelper = new ActivityHelper();
	/**
	 * Playlist index of the episode on screen, where -1 means none is shown yet. showTrack sets it
	 * only after the playlist returns an item for the index, and onCreate also restores it from
	 * the "Track" key after recreation.
	 */
	private int currentTrack = -1;
	/**
	 * When true the share item is pinned to the toolbar with its own icon. When false it is
	 * removed from the options menu.
	 */
	private boolean showShareAction = true;
	// toggles the current time view while playback is paused
	private BlinkTimer blinker = new BlinkTimer(new Runnable() {
		public void run() {
			statusBlinker();
		}
	});
	/**
	 * Visibility to apply on the next blink tick. statusBlinker applies it and then flips it, so
	 * successive ticks alternate between visible and invisible.
	 */
	private boolean statusBlinkVisible;
	/**
	 * Player type used by the play button and by the Play context entry. It is STREAM until
	 * onStart reads the stored preference.
	 */
	private PlayerType playMode = PlayerType.STREAM;
	/**
	 * True only while a live AudioService reference is held. It is set in onServiceConnected after
	 * the null check, and cleared on disconnect and in onStop.
	 */
	private boolean serviceConnected;
	/**
	 * Posts the delayed status restore after a cached file is deleted. It is created with the
	 * activity, so it posts to the thread that constructed it.
	 */
	private final Handler handler = new Handler();
	/**
	 * Tint for the playback icons and the control texts. applyIconColor replaces it with the
	 * palette text color or with the toolbar theme's text color.
	 */
	private int iconColor = 0xDfffffff; 
	/**
	 * Kept as single instances so setPlayPauseVisible can switch the buttons container's click
	 * target between playing and pausing without allocating new listeners.
	 */
	private PlayClickListener playClickListener = new PlayClickListener();
	private PauseClickListener pauseClickListener = new PauseClickListener();
	/**
	 * Looked up lazily by getButtonsContainer. Tapping it plays or pauses, depending on which
	 * listener setPlayPauseVisible installed last.
	 */
	private View buttonsContainer;

	// Service state
	private boolean serviceBindPending;
	/**
	 * Null until audioConnection delivers the bound instance, and null again after disconnect or
	 * onStop. For this reason nearly every use is guarded by a null check, or by isPlaylistActive
	 * or isCurrentTrackPlaying.
	 */
	private AudioService audioService;
	/**
	 * Each receiver field is non-null exactly while that receiver is registered. onStart creates
	 * and registers it, and onStop unregisters it and sets it back to null, which lets the next
	 * onStart register it again.
	 */
	private AudioServiceReceiver audioReceiver;
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Playlist being browsed. It is loaded from the playlist manager while none is held.
	 * onServiceConnected replaces it with the service's own instance when both describe the same
	 * playlist, so this screen and the service then work on one object.
	 */
	private Playlist playlist;
	
	// Download service and state
	private FileDownloaderReceiver downloadReceiver;
	/**
	 * Set when the cache connection callback runs. Together with cacheBindPending it keeps onStart
	 * from binding twice and tells onStop whether to unbind.
	 */
	private boolean cacheServiceBound;
	/**
	 * Set just before bindService and cleared only in onStop.
	 */
	private boolean cacheBindPending;
	/**
	 * Bound cache service. It is null before the connection, after disconnect and after onStop.
	 * While it is null, download and delete actions fall back to start intents, and getCacheStatus
	 * reports NONE.
	 */
	private AudioCacheService cacheService;
	private AudioCacheServiceReceiver cacheReceiver;
	
	// activity state
	private MenuItem gotoCurrentItem;
	/**
	 * Menu items captured in onCreateOptionsMenu. They are null until the menu exists, which is
	 * why updateGotoItem, updateMenuItems and onPrepareOptionsMenu test each one.
	 */
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	/**
	 * Palette color last applied to the control and header backgrounds.
	 */
	private int toolbarColor;
	
	// Activity components
	private TextView statusView;
	/**
	 * View references are filled on first use by the lazy getters. onStop sets statusView and
	 * seekBar back to null so they are looked up again after a restart.
	 */
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private ProgressBar downloadProgress;
	private ImageButton playButton;
	private ImageButton pauseButton;
	
	/**
	 * Sets up the views and controls. The episode is normally shown from onStart, once the
	 * playlist has been loaded.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fetched first because onStart registers all three receivers through it.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		
		setToolbarTitle(R.string.Podcast_1607888656_3053d3aea3_activity_title);

		// The controls layout is inflated into the music_controls stub. If the layout has no such
		// stub, this step is skipped.
		ViewStub musicBar = (ViewStub)findViewById(R.id.music_controls); 
		if (musicBar != null) {
			musicBar.setLayoutResource(R.layout.episode_controls);
			// The inflated layout keeps the id its root already has.
			musicBar.setInflatedId(View.NO_ID);
			View musicControls = musicBar.inflate();
			// If inflation yields no view, the stub is hidden so it takes no space.
			if (musicControls == null) {
				musicBar.setVisibility(View.GONE);
			}
		}
		
		// wire up the playback controls
		playButton = getPlayButton();
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			// A long press on the play button, the pause button or the container below opens the
			// menu built in onCreateContextMenu.
			registerForContextMenu(playButton);
		}
		pauseButton = getPauseButton();
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}
		buttonsContainer = getButtonsContainer();
		if (buttonsContainer != null) {
			registerForContextMenu(buttonsContainer);
		}
		
		// Looked up once per instance, using the name of the Podcast_1607888656_3053d3aea3 class.
		if (activityIndex == -1) {
			activityIndex = AppHelper.getActivityIndex(this, "com.mivorio.dev22397.app142262.Podcast_1607888656_3053d3aea3");
		}
		// The restored index is what onStart displays once the playlist is available.
		if (savedInstanceState != null) {
			currentTrack = savedInstanceState.getInt("Track");
			if (playlist != null && currentTrack != -1) {
				showTrack(currentTrack);
			}
		}
		// With a playlist and no restored track, the TRACK_INDEX extra chooses the episode. An
		// absent extra gives -1.
		if (playlist != null && currentTrack == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				int track = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast_1607888656_3053d3aea3_PlaylistManager.getCurrentPlaylist();
				showTrack(track);
			}			
		}
		findViewById(R.id.contentAdLayout);
		AdManager.loadAd();
		// Hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// White is the value that makes applyIconColor take the text color from the toolbar theme.
		applyIconColor(0xffffffff);
	}

	/**
	 * Receives palette colors. A white background color means there is no usable swatch, so the
	 * backgrounds keep their layout colors. The text color is still passed on to applyIconColor,
	 * where white again selects the theme color.
	 */
	@Override
	protected void onToolbarSwatchReady(int darkVibrantColor, int primaryTextColor) {
		if (darkVibrantColor != 0xffffffff) {
			toolbarColor = darkVibrantColor;
			LinearLayout llMusicControls = (LinearLayout)findViewById(R.id.music_controls);
			if (llMusicControls != null) {
				llMusicControls.setBackgroundColor(toolbarColor);
			}
			LinearLayout llEpisodeHeader = (LinearLayout)findViewById(R.id.episode_header);
			if (llEpisodeHeader != null) {
				llEpisodeHeader.setBackgroundColor(toolbarColor);
			}
		}
		applyIconColor(primaryTextColor);
	}

	/**
	 * Lazy lookup: the first call finds the view and caches it, and later calls return the cached
	 * reference. It returns null when the layout has no such view.
	 */
	private ImageButton getPlayButton() {
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		return playButton;
	}

	private ImageButton getPauseButton() {
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		return pauseButton;
	}

	private View getButtonsContainer() {
		if (buttonsContainer == null) {
			buttonsContainer = findViewById(R.id.buttons);
		}
		return buttonsContainer;
	}

	/**
	 * Caches like the button getters, but onStop clears seekBar, so the first call after a restart
	 * looks it up again.
	 */
	private SeekBar getSeekBar() {
		SeekBar result = seekBar;
		if (result == null) {
			result = (SeekBar)findViewById(R.id.seekbar);
			seekBar = result;
		}
		return result;
	}

	/**
	 * Chooses the tint and applies it. White selects the toolbar theme's text color, and if the
	 * theme attribute does not resolve (id 0), iconColor keeps its previous value. Any other color
	 * is used as given; for example 0xff202020 becomes iconColor unchanged. SRC_IN paints the
	 * icons in the tint while keeping their shape and alpha.
	 */
	private void applyIconColor(int primaryTextColor) {
		if (primaryTextColor == 0xffffffff) {
			int toolbarId = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
			if (toolbarId != 0) {
				primaryTextColor = ThemeUtils.getTextColor(ThemeUtils.createThemedContext(this, toolbarId));
				iconColor = primaryTextColor;
			}
		} else {
			iconColor = primaryTextColor;
		}

		ImageView btn = (ImageView)findViewById(R.id.play);
		if (btn != null) {
			btn.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
		}
		btn = (ImageView)findViewById(R.id.pause);
		if (btn != null) {
			btn.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
		}
		TextView tv = (TextView)findViewById(R.id.time_current);
		if (tv != null) {
			tv.setTextColor(iconColor);
		}
		tv = (TextView)findViewById(R.id.status_text);
		if (tv != null) {
			tv.setTextColor(iconColor);
		}
		tv = (TextView)findViewById(R.id.time_total);
		if (tv != null) {
			tv.setTextColor(iconColor);
		}
		tv = (TextView)findViewById(R.id.track_text);
		if (tv != null) {
			tv.setTextColor(iconColor);
		}
		tv = (TextView)findViewById(R.id.date_text);
		if (tv != null) {
			tv.setTextColor(iconColor);
		}
	}
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Podcast_1607888656_3053d3aea3_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Podcast Episode";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		// Class names of the parent screens come from the activity_000_classes array resource.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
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
		setContentView(R.layout.audio_episode_main);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		findViewById(R.id.contentAdLayout);
		AdManager.loadAd();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Called when an already running instance is reused. setIntent makes later getIntent calls see
	 * the new extras. The playlist is replaced only if the manager currently has one, and a
	 * missing TRACK_INDEX keeps the current episode on screen.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);
			Playlist loadedPlaylist = Podcast_1607888656_3053d3aea3_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				playlist = loadedPlaylist;
			}
			int track = intent.getIntExtra("TRACK_INDEX", -1);
			if (track != -1) {
				showTrack(track);
			}
		}
	}

	/**
	 * Runs on every return to the foreground. It shows the episode, binds both services and
	 * registers the receivers; onStop undoes the binding and the registration.
	 */
	@Override
	public void onStart() {
		super.onStart();

		// The playlist is kept across stop and start, so the manager is asked only while none is
		// held.
		if (playlist == null) {
			playlist = Podcast_1607888656_3053d3aea3_PlaylistManager.getCurrentPlaylist();
		}
		if (playlist != null) {
			// A track already shown or restored takes precedence over the launching intent's
			// TRACK_INDEX.
			if (currentTrack != -1) {
				showTrack(currentTrack);
			} else {
				Intent intent = getIntent();
				if (intent != null) {
					int track = intent.getIntExtra("TRACK_INDEX", -1);
					if (track != -1) {
						showTrack(track);
					}
				}			
			}
		}
		// Read again on every start, so a change made in the preferences screen applies on return.
		playMode = PodcastPreferences.getPlayerType(this);

		// bind to the audio service if not already done
		if (!serviceConnected && !serviceBindPending) {
			// Marked pending before binding, so a second onStart before the callback does not bind
			// again. onStop unbinds in either state.
			serviceBindPending = true;
			Intent audioIntent = new Intent("com.mivorio.dev22397.app142262.audio.action.START", null, getApplicationContext(), AudioService.class);
			// Player type 2 is the value this screen puts on its requests to the audio service and
			// expects back in state broadcasts.
			audioIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
			bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// bind to the audio cache service if not already done
		if (!cacheServiceBound && !cacheBindPending) {
			cacheBindPending = true;
			Intent cacheIntent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			// A started service keeps running after its last client unbinds, so the cache service
			// outlives this screen's binding.
			startService(cacheIntent);
			// BIND_IMPORTANT asks Android to rank the service's process as important as this
			// activity when reclaiming memory.
			bindService(cacheIntent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		} else if (cacheServiceBound && cacheService != null) {
			cacheService.setCurrentFile("audio_cache.dat");
			cacheService.preload("Podcast_1607888656_3053d3aea3_cache.dat");
		}
		
		// we need to know about audio status and progress changes
		if (audioReceiver == null) {
			// Local broadcasts stay inside the app process. The receiver field doubles as a
			// registration flag, so each receiver is registered at most once between onStart and
			// onStop.
			IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev22397.app142262.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null) {
				localBroadcastManager.registerReceiver(audioReceiver, filter);
			}
		}
		// we need to know about file download events
		if (downloadReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev22397.app142262.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev22397.app142262.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev22397.app142262.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			downloadReceiver = new FileDownloaderReceiver();
			if (downloadReceiver != null) {
				localBroadcastManager.registerReceiver(downloadReceiver, filter);
			}
		}
		// we need to know about audio cache events
		if (cacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADING");
			filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new AudioCacheServiceReceiver();
			if (cacheReceiver != null) {
				localBroadcastManager.registerReceiver(cacheReceiver, filter);
			}
		}
		// Note that we do not update the status text here. That will be done when the service is connected.
		updateSeekBar();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Saves cache state, unbinds both services, unregisters the three receivers, stops blinking
	 * and drops cached views.
	 */
	@Override
	public void onStop() {
		super.onStop();
		// Called while cacheService still holds the bound instance. It is null if the connection
		// never arrived.
		AudioCacheService.requestSave(this, cacheService);
		
		// A pending bind is unbound too, because bindService has already registered
		// audioConnection. The flags are reset so the next onStart binds again.
		if (serviceConnected || serviceBindPending) {
			unbindService(audioConnection);
			serviceConnected = false;
			serviceBindPending = false;
			audioService = null;
		}
		if (cacheServiceBound || cacheBindPending) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
			cacheBindPending = false;
			cacheService = null;
		}
		if (audioReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (downloadReceiver != null) {
			localBroadcastManager.unregisterReceiver(downloadReceiver);
			downloadReceiver = null;
		}
		if (cacheReceiver != null) {
			localBroadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		// Clearing seekBar ends the progressUpdater chain at its next run, because that runnable
		// needs a seek bar. statusView is looked up again on the next status update.
		stopBlinking();
		statusView = null;
		seekBar = null;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Stores the shown index under "Track", which onCreate reads back.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putInt("Track", currentTrack);
	}

	/**
	 * Captures the items that other methods show or hide later. The share item is pinned as a
	 * toolbar action with its own icon when showShareAction is true, and removed otherwise.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		gotoCurrentItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		if (showShareAction) {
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
		return super.onCreateOptionsMenu(inflater, menu, true);
	}
	/**
	 * Go-to-current is shown only when the service holds this playlist, the playlist has a current
	 * index and that index differs from the one shown. For example, with current index 3, showing
	 * track 5 makes it visible and showing track 3 hides it.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu){

		if (gotoCurrentItem != null) {
			if (playlist != null && audioService != null) {
				boolean playlistActive = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentIndex = playlist.getCurrentIndex();
				gotoCurrentItem.setVisible(playlistActive && currentIndex != -1 && currentIndex != currentTrack);
			} else {
				gotoCurrentItem.setVisible(false);
			}
		}

		// Download is shown for a remote, uncached item whose cache state allows a new download.
		// Cancel is shown for a remote, uncached item that is queued or downloading. Delete is
		// shown for a remote item that is cached. All three stay hidden when downloads are
		// disabled, the cache service is unbound or there is no playlist.
		if (downloadEnabled && cacheService != null && playlist != null) {
			String currentFile = getCurrentFile();
			AudioItem audioItem = playlist.getItem(currentTrack);
			boolean canDownload = (audioItem != null && audioItem.isRemote() && !cacheService.isCached(currentFile));
			if (downloadItem != null) {
				downloadItem.setVisible(canDownload && canDownload(currentFile));
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(canDownload && isQueuedOrDownloading(currentFile));
			}
			if (deleteItem != null) {
				deleteItem.setVisible(audioItem != null && audioItem.isRemote() && cacheService.isCached(getCurrentFile()));
			}
		} else {
			if (downloadItem != null) {
				downloadItem.setVisible(false);
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(false);
			}
			if (deleteItem != null) {
				deleteItem.setVisible(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Items that build an intent break out of the switch and are started at the end. The others
	 * handle themselves and return true, and unknown ids go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		Intent intent = null;
		switch (item.getItemId()) {
		// Jumps to the playlist's current index. A toast appears when there is none (-1) or when
		// no playlist is loaded.
		case R.id.goto_current_track:
			if (playlist != null) {
				int index = playlist.getCurrentIndex();
				if (index != -1) {
					showTrack(index);
				} else {
					Toast.makeText(this, R.string.no_current_track , Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist , Toast.LENGTH_LONG).show();
			}
			return true;
		// Acts only when the service holds this playlist. The service seeks only if it is on this
		// track, but the saved cache progress and the bar are reset to 0 either way.
		case R.id.rewind:
			if (isPlaylistActive()) {
				if (isCurrentTrackPlaying()) {
					audioService.seekTo(0);
				}
				if (cacheService != null) {
					cacheService.setProgress(getCurrentFile(), 0);
				}
				if (getSeekBar() != null) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			return true;
		case R.id.stop:
			if (isPlaylistActive()) {
				Intent stopIntent = new Intent("com.mivorio.dev22397.app142262.audio.action.STOP", null, getApplicationContext(), AudioService.class);
				startService(stopIntent);
			}
			return true;
		// Without a bound cache service, the request goes out as a DOWNLOAD start intent with
		// AUTOPLAY false.
		case R.id.download:
			if (cacheService != null) {
				cacheService.queueDownload(getCurrentFile(), false);
			} else {
				Intent downloadIntent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				downloadIntent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFile());
				downloadIntent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);
				startService(downloadIntent);
			}
			return true;
		case R.id.delete:
			if (cacheService != null) {
				cacheService.deleteCache(getCurrentFile());
			} else {
				Intent deleteIntent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				deleteIntent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFile());
				startService(deleteIntent);
			}
			return true;
		// Cancelling needs the bound service; there is no intent fallback here.
		case R.id.cancel_download:
			if (cacheService != null) {
				cacheService.cancelDownload(getCurrentFile());
			}
			return true;
		case R.id.preferences:
			intent = new Intent(this, PodcastPreferences.class);
			break;
		// Share text is built as title, then in parentheses whichever of artist, album and
		// formatted date exist, then the uri. For example, artist "A" with a parseable date and no
		// album gives "T (A, date) uri". With none of the three it is "T uri", and a date that
		// does not parse is left out. Without a playlist or item, the activity title is shared.
		case R.id.share:
			String shareText = getTitle().toString();
			if (playlist != null) {
				String msg = "";
				AudioItem audioItem = playlist.getItem(currentTrack);
				if (audioItem != null) {
					String trackTitle = audioItem.title;
					String artistName = audioItem.artist;
					String albumName = audioItem.album;
					String pubDate = audioItem.date;
					boolean hasArtist = artistName != null && artistName.length() > 0;
					boolean hasAlbum = albumName != null && albumName.length() > 0;
					boolean hasPubDate = pubDate != null && pubDate.length() > 0;
					if (hasArtist || hasAlbum || hasPubDate) {
						msg += trackTitle + " (";
						if (hasArtist) {
							msg += artistName;
							if (hasAlbum) {
								msg += ", " + albumName;
							}
							if (hasPubDate) {
								Date date = DateParser.parse(pubDate);
								if (date != null) {
									msg += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
							}
						} else if (hasAlbum) {
							msg += albumName;
							if (hasPubDate) {
								Date date = DateParser.parse(pubDate);
								if (date != null) {
									msg += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
							}
						} else if (hasPubDate) {
							Date date = DateParser.parse(pubDate);
							if (date != null) {
								msg +=  DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
							}
						}	
						msg += ")";
					} else {
						msg += trackTitle;
					}
					msg +=" ";
					msg += audioItem.uri;
					shareText = msg;
				}
			}
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareText));
			break;
		}

		if (intent != null) {
			startActivity(intent);
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}


	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		if (menu == null) {
			return;
		}

		menu.setHeaderTitle(R.string.audio_context_menu_title);
		if (cacheService != null && playlist != null) {
			AudioItem audioItem = playlist.getItem(currentTrack);
			boolean canDownload = (audioItem != null && audioItem.isRemote() && !cacheService.isCached(getCurrentFile()));
			// A remote, uncached item gets download, cancel and stream entries, each filtered by
			// its cache state, plus pause and stop when the service is on this track.
			if (canDownload) {
				if (downloadEnabled && canDownload(getCurrentFile())) {
					addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
					addMenuItem(menu, 12, R.string.audio_context_menu_download);
				}
				if (isQueuedOrDownloading(getCurrentFile())) {
					addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
				}
				if (canStreamTrack(getCurrentFile())) {
					addMenuItem(menu, 14, R.string.audio_context_menu_stream);
				}
				if (isCurrentTrackPlaying() && audioService.isPlaying()) {
					addMenuItem(menu, 16, R.string.audio_context_menu_pause);
				}								
				if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
					addMenuItem(menu, 17, R.string.audio_context_menu_stop);
				}								
			} else  if (audioService == null) {
				if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
					addMenuItem(menu, 15, R.string.audio_context_menu_play);
				}
			} else {
				if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
					addMenuItem(menu, 15, R.string.audio_context_menu_play);
				}
				if (isCurrentTrackPlaying() && audioService.isPlaying()) {
					addMenuItem(menu, 16, R.string.audio_context_menu_pause);
				}								
				if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
					addMenuItem(menu, 17, R.string.audio_context_menu_stop);
				}								
			}
			// Reads the seekBar field directly, so the rewind entry is missing while the bar has
			// not been looked up.
			if (seekBar != null && seekBar.getProgress() > 0) {
				addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
			}
			if (cacheService.isCached(getCurrentFile())) {
				addMenuItem(menu, 19, R.string.audio_context_menu_delete);
			}
		}
	}

	/**
	 * Skips an id that is already present, so repeated calls cannot duplicate an entry. Every item
	 * uses order 0, so entries appear in the order they are added.
	 */
	private static void addMenuItem(ContextMenu menu, int itemId, int itemTextId) {
		if (menu.findItem(itemId) == null) {
			menu.add(Menu.NONE, itemId, 0, itemTextId);
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Intent intent;
		switch(item.getItemId()) {
		// Builds a pending intent that plays this track and hands it to the download, either
		// through queueDownloadWithOptions or through a DOWNLOAD intent with AUTOPLAY true. The
		// request code comes from RequestCodes.next.
		case 11: // Download and play
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(currentTrack);
				if (audioItem != null) {
					int requestCode = RequestCodes.next();
					PendingIntent playPendingIntent = Podcast_1607888656_3053d3aea3.createPlayPendingIntent(this, playlist, currentTrack, audioItem.title, requestCode);
					if (cacheService != null) {
						cacheService.queueDownloadWithOptions(getCurrentFile(), false, true, playPendingIntent);
					} else {
						Intent downloadPlayIntent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						downloadPlayIntent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFile());
						downloadPlayIntent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", true);
						downloadPlayIntent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY_INTENT", playPendingIntent);
						startService(downloadPlayIntent);
					}
					break;
				}
			}
			return true;
		case 12: // Download
			if (cacheService != null) {
				cacheService.queueDownload(getCurrentFile(), false);
				return true;
			} else {
				intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFile());
				intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);
				startService(intent);
			}
			return true;
		case 13: // Cancel download
			if (cacheService != null) {
				cacheService.cancelDownload(getCurrentFile());
			}
			return true;
		// Play remote file forces STREAM whatever the preference says. Play (case 15) uses the
		// stored playMode.
		case 14: // Play remote file
			startPlayback(PlayerType.STREAM);
			break;
		case 15: // Play
			startPlayback(playMode);
			break;
		case 16: // Pause playback
			if (isCurrentTrackPlaying()) {
				pausePlayback();
			}
			return true;
		case 17: // Stop playback
			if (isPlaylistActive()) {
				Intent stopIntent = new Intent("com.mivorio.dev22397.app142262.audio.action.STOP", null, getApplicationContext(), AudioService.class);
				startService(stopIntent);
			}
			return true;
		case 18: // Rewind
			if (isPlaylistActive()) {
				if (isCurrentTrackPlaying()) {
					audioService.seekTo(0);
				}
				if (cacheService != null) {
					cacheService.setProgress(getCurrentFile(), 0);
				}
				if (getSeekBar() != null) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			return true;
		case 19: // Delete
			if (cacheService != null) {
				cacheService.deleteCache(getCurrentFile());
			} else {
				Intent deleteIntent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				deleteIntent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFile());
				startService(deleteIntent);
			}
			return true;
		default:
			return super.onContextItemSelected(item);
		}
		getActivityTitleForAnalytics();
		return true;
	}
	
	/**
	 * Does nothing unless currentTrack is a valid index. The playlist is handed to the service and
	 * marked active before the PLAY intent is sent. Seek positions come from the bar, so playback
	 * resumes where the bar stands, and the same value is saved as the item's cache progress.
	 */
	private void startPlayback(PlayerType playerType) {
		if (playlist != null && playlist.isValidIndex(currentTrack)) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.playerType = 2;
				audioService.setActive(true);
			}
			AudioItem audioItem = playlist.getItem(currentTrack);
			if (audioItem != null) {
				// Local files, assets and live streams play right away, without consulting the
				// cache.
				if (audioItem.isLocal() || audioItem.isAsset() || audioItem.isLiveStream()) {
					Intent streamIntent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					streamIntent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", currentTrack);
					streamIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
					int seekTo = getSeekPosition();
					streamIntent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", seekTo);
					// update the status text before playback starts
					if (cacheService != null) {
						cacheService.setProgress(audioItem.uri, seekTo);
					}
					updateStatusText(CacheItem.CacheState.PLAYING);
					startAudioService(streamIntent);
				} else if (!audioItem.isLiveStream() && audioItem.isRemote()) {
					if (cacheService != null) {
						if (cacheService.isCached(audioItem.uri)) { 
							Intent streamIntent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
							streamIntent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", currentTrack);
							streamIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
							int seekTo = getSeekPosition();
							streamIntent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", seekTo);
							// update the status text before playback starts
							cacheService.setProgress(audioItem.uri, seekTo);
							// The label is STREAMING only if the service is already on this file
							// and streaming; otherwise it is PLAYING.
							updateStatusText(audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isStreaming() ? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING);
							startAudioService(streamIntent);
						} else if (playerType == PlayerType.STREAM) {
							Intent streamIntent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
							streamIntent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", currentTrack);
							streamIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
							int seekTo = getSeekPosition();
							streamIntent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", seekTo);
							// update the status text before playback starts
							cacheService.setProgress(audioItem.uri, seekTo);
							// The opposite choice: the label is PLAYING only if the service is
							// already on this file and playing it locally; otherwise it is
							// STREAMING.
							updateStatusText(audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isPlayingLocal() ? CacheItem.CacheState.PLAYING : CacheItem.CacheState.STREAMING);
							startAudioService(streamIntent);
						} else {
							if (canDownload(audioItem.uri)) {
								String url = audioItem.uri;
								if (url != null && url.length() > 0) {
									if (StorageUtils.isExternalStorageAvailable()) {
										cacheService.setProgress(audioItem.uri, getSeekPosition());
										if (!cacheService.queueDownload(url, true)) {
											Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
										}
									} else {
										Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
									}							
								}
							}
						}
					} else {
						// No cache service bound means a remote item can be neither checked nor
						// downloaded.
						Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
		
	}
	/**
	 * Play button action, using the stored player type.
	 */
	final class PlayClickListener implements View.OnClickListener {
		public void onClick(View v) {
			startPlayback(playMode);
			getActivityTitleForAnalytics();
		}
	}
	
	final class PauseClickListener implements View.OnClickListener {
		public void onClick(View v) {
			pausePlayback();
		}
	}

	/**
	 * True when the service holds the same playlist, on any track.
	 */
	private boolean isPlaylistActive() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	/**
	 * Adds a check that the service is positioned on the shown track. It does not test whether
	 * audio is actually playing, so paused and stopped count too, and callers check isPlaying or
	 * isPaused separately.
	 */
	private boolean isCurrentTrackPlaying() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == currentTrack;
	}
	
	/**
	 * Compares with the playlist's own current index and does not involve the service.
	 */
	private boolean isCurrentTrack() {
		return playlist != null && playlist.getCurrentIndex() == currentTrack;
	}
	
	/**
	 * A null or empty name never matches, so an empty name never matches the empty string that
	 * getCurrentFile returns when there is no item.
	 */
	private boolean isCurrentFile(String fileName) {
		return fileName != null && fileName.length() > 0 && fileName.equals(getCurrentFile());
	}
	
	/**
	 * False when unbound. Otherwise true only for the QUEUED and DOWNLOADING states.
	 */
	private boolean isQueuedOrDownloading(String fileName) {
		if (cacheService == null) return false;
		CacheItem.CacheState status = cacheService.getState(fileName);
		return status == CacheItem.CacheState.QUEUED || status == CacheItem.CacheState.DOWNLOADING;		
	}
	
	/**
	 * States meaning a download is queued, running or finished, or that the file is playing, block
	 * a new download. Every other state, including NONE, allows it, and an unbound service returns
	 * false.
	 */
	private boolean canDownload(String fileName) {
		if (cacheService == null) return false;
		CacheItem.CacheState status = cacheService.getState(fileName);
		return status != CacheItem.CacheState.QUEUED && status != CacheItem.CacheState.DOWNLOADING 
				&& status != CacheItem.CacheState.DOWNLOADED && status != CacheItem.CacheState.PLAYING;		
	}
	
	/**
	 * Fills the screen for one playlist index. If the playlist has no item there, nothing changes,
	 * including currentTrack. Afterwards it refreshes cache status, seek bar limits, saved
	 * progress, menus and the play/pause state.
	 */
	private void showTrack(int index) {
		if (playlist != null) {
			AudioItem audioItem = playlist.getItem(index);
			if (audioItem != null) {
				currentTrack = index;
				String artistName = audioItem.artist != null ? audioItem.artist : "";
				String pubDate = "";
				String name = audioItem.title;
				String description = audioItem.description;
				// A parseable date is shown relative to now with minute resolution. Text that
				// fails to parse is shown as is, and an empty date hides the view.
				if (audioItem.date != null && audioItem.date.length() > 0) {
					Date date = DateParser.parse(audioItem.date);
					Date now = new Date();
					if (date != null) {
						pubDate = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					} else {
						pubDate = audioItem.date;
					}
				}
				TextView tvTitle = (TextView)findViewById(R.id.title_text);
				if (tvTitle != null) {
					tvTitle.setText(name);
				}
				TextView tvProgress = (TextView)findViewById(R.id.track_text);
				if (currentTrack != -1 && playlist != null) {
					// The position is 1-based: index 0 in a 12-item playlist formats x_of_y with 1
					// and 12.
					String header = getString(R.string.x_of_y, currentTrack + 1, playlist.size());

					if (tvProgress != null) {
						tvProgress.setText(header);
						tvProgress.setVisibility(View.VISIBLE);
					}
				} else if (tvProgress != null) {
					tvProgress.setVisibility(View.GONE);
				}				
				TextView tvPublicationDate = (TextView)findViewById(R.id.date_text);
				if (pubDate != null && pubDate.length() > 0) {
					if (tvPublicationDate != null) {
						tvPublicationDate.setText(pubDate);
						tvPublicationDate.setVisibility(View.VISIBLE);
					}
				} else if (tvPublicationDate != null) {
					tvPublicationDate.setVisibility(View.GONE);
				}
				
				TextView tvDescription = (TextView)findViewById(R.id.description_text);
				if (tvDescription != null) { 
					if (description == null) {
						description = getString(R.string.no_description);
					}
					tvDescription.setText(description);
				}
				
				TextView tvArtistHeading = (TextView)findViewById(R.id.artist_heading);
				View vDivider = findViewById(R.id.artist_line);
				TextView tvArtistText = (TextView)findViewById(R.id.artist_text);
				// A null artist became "" above, so heading, divider and text are all hidden
				// together when there is no artist.
				if (artistName.length() > 0) {
					if (tvArtistHeading != null) tvArtistHeading.setVisibility(View.VISIBLE);
					if (vDivider != null) vDivider.setVisibility(View.VISIBLE);
					if (tvArtistText != null) {
						tvArtistText.setText(artistName);
						tvArtistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (tvArtistHeading != null) tvArtistHeading.setVisibility(View.GONE);
					if (vDivider != null) vDivider.setVisibility(View.GONE);
					if (tvArtistText != null) {
						tvArtistText.setVisibility(View.GONE);
					}
				}
				
				// Status comes from the cache state, and the download bar stays visible only while
				// this file is downloading. An unbound cache service reports NONE, so the bar is
				// hidden.
				updateCacheStatus(audioItem.uri);
				if (getCacheStatus(audioItem.uri) != CacheItem.CacheState.DOWNLOADING) {
					hideDownloadProgress();
				}
				if (audioItem.duration > 0) {
					setTotalTime(TimeFormatter.formatDuration(audioItem.duration));
					if (getSeekBar() != null) {
						// audioItem.duration is in seconds, while the bar works in milliseconds
						// like getPosition. For example, 90 s gives a max of 90000.
						seekBar.setMax(audioItem.duration * 1000);
					}
				}
				// Runs after setMax, because a progress above the old maximum would otherwise be
				// clamped by the bar.
				restoreCachedProgress(audioItem.uri);


				// The menus are refreshed first. syncPlaybackState runs last and may overwrite the
				// status text that updateCacheStatus set.
				updateGotoItem();
				updateMenuItems();
				syncPlaybackState();
				getActivityTitleForAnalytics();
				String activityMode = "Podcast (" + AppHelper.getActivityTitle(this, activityIndex) + ")";
			}
		}
	}

	/**
	 * Looks up and caches the progress bar on first use, then hides it.
	 */
	private void hideDownloadProgress() {
		ProgressBar progressBar = downloadProgress;
		if (progressBar == null) {
			progressBar = (ProgressBar)findViewById(R.id.download_progress);
			downloadProgress = progressBar;
		}
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}		
	}

	/**
	 * Reports NONE while the cache service is unbound.
	 */
	private CacheItem.CacheState getCacheStatus(String fileName) {
		if (cacheService != null) {
			return cacheService.getState(fileName);
		}
		return CacheItem.CacheState.NONE;
	}

	/**
	 * Brings the controls in line with the service's current state, following the same rules as
	 * the STATE_CHANGED broadcast. It does nothing while no audio service is bound.
	 */
	private void syncPlaybackState() {
		if (audioService != null && !isCurrentTrackPlaying()) {
			// A service on another track leaves this one with the play button and no blink.
			setPlayPauseVisible(false);
			stopBlinking();
		} else if (audioService != null) {
			setPlayPauseVisible(audioService.isPlaying());
			AudioService.PlaybackState playbackState = audioService.getState();
			if (playbackState == AudioService.PlaybackState.Playing) {
				updateSeekBar();
				stopBlinking();
				// A cache state such as DOWNLOADED takes precedence over the PLAYING label, which
				// is only the fallback for NONE.
				updateStatusText(resolveCacheState(getCurrentFile(), CacheItem.CacheState.PLAYING));
			} else if (playbackState == AudioService.PlaybackState.Paused) {
				startBlinking();
				updateStatusText(CacheItem.CacheState.PAUSED);
			} else if (playbackState == AudioService.PlaybackState.Stopped) {
				resetProgress();
				stopBlinking();
				updateStatusText(resolveCacheState(getCurrentFile(), CacheItem.CacheState.STOPPED));
			} else if (playbackState == AudioService.PlaybackState.Preparing) {
				stopBlinking();
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(currentTrack);
					if (audioItem != null && audioItem.isRemote() && !(cacheService != null && cacheService.isCached(audioItem.uri))) {
						setStatusMessage(getString(R.string.buffering));
					}
				}
			}
		}
	}

	/**
	 * Caches the view on first use. statusBlinker and stopBlinking work only once this cache has
	 * been filled.
	 */
	private void setCurrentTime(String text) {
		TextView view = currentTimeView;
		if (view == null) {
			view = (TextView)findViewById(R.id.time_current);
			currentTimeView = view;
		}
		if (view != null) {
			view.setText(text);
		}
	}

	private void setTotalTime(String text) {
		TextView view = totalTimeView;
		if (view == null) {
			view = (TextView)findViewById(R.id.time_total);
			totalTimeView = view;
		}
		if (view != null) {
			view.setText(text);
		}
	}
	/**
	 * Returns the uri of the shown item, or an empty string when there is no playlist or item.
	 * Most handlers compare broadcast file names against this value.
	 */
	private String getCurrentFile() {
		if (playlist != null) {
			AudioItem audioItem = playlist.getItem(currentTrack);
			if (audioItem != null) {
				return audioItem.uri;
			}
		}
		return "";
	}
	/**
	 * Returns the bar's progress, which uses the same units as the service's positions, or 0 when
	 * there is no bar.
	 */
	private int getSeekPosition() {
		SeekBar bar = getSeekBar();
		if (bar != null) {
			return bar.getProgress();
		}
		return 0;
	}
	/**
	 * Applies only a positive saved position, so a saved 0 leaves the bar where it is.
	 */
	private void restoreCachedProgress(String currentFile) {
		if (cacheService != null) {
			int progValue = cacheService.getProgress(currentFile);
			if (progValue > 0) {
				if (getSeekBar() != null) {
					seekBar.setProgress(progValue);
					setCurrentTime(TimeFormatter.format(progValue));
				}
			}
		}
	}
	/**
	 * Does nothing while the cache service is unbound.
	 */
	private void updateCacheStatus(String currentFile) {
		if (cacheService != null) {
			updateStatusText(cacheService.getState(currentFile));
		}
	}

	/**
	 * Acts only when the service is on this track of this playlist. The cache state is marked
	 * PAUSED before the PAUSE intent is sent.
	 */
	private void pausePlayback() {
		if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == currentTrack) {
			if (cacheService != null) {
				cacheService.setState(getCurrentFile(), CacheItem.CacheState.PAUSED);
			}
			Intent pauseIntent = new Intent("com.mivorio.dev22397.app142262.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
			startService(pauseIntent);
		} 
	}

	/**
	 * Unlike getSeekBar, this looks the bar up only when the field is null, and resets both the
	 * bar and the time text to zero.
	 */
	private void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * Starting the service lets it run independently of this screen's binding. If there is no
	 * connection yet, the service is also bound so audioConnection receives it; otherwise the bar
	 * is refreshed at once.
	 */
	private void startAudioService(Intent streamIntent) {
		startService(streamIntent);
		if (!serviceConnected) {
			serviceBindPending = true;
			bindService(streamIntent, audioConnection, Context.BIND_AUTO_CREATE);
		} else {
			updateSeekBar();
		}
	}
	/**
	 * Finds the seek bar again on every call. The bar shows the live service position when the
	 * prepared service is on this track, and the saved cache position otherwise. The change
	 * listener and the play/pause visibility are reset on each call.
	 */
	private void updateSeekBar() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		
		if (seekBar != null && audioService != null) {
			boolean isThisItem = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == currentTrack;
			if (audioService.isPrepared() && isThisItem) {
				seekBar.setMax(audioService.getDuration());
				int currentPosition = audioService.getPosition();
				// Zero or negative positions show as 0:00.
				if (currentPosition > 0) {
					seekBar.setProgress(currentPosition);
					setCurrentTime(TimeFormatter.format(currentPosition));
				} else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
				int totalDuration = audioService.getDuration();
				if (totalDuration > 0) {
					setTotalTime(TimeFormatter.format(totalDuration));
				} else {
					setTotalTime("0:00");
				}	
				// Starts the once-per-second progress chain while the service is playing.
				if (audioService.isPlaying()) {
					seekBar.postDelayed(progressUpdater, 1000);
				}
			} else {
				AudioItem audioItem = null;
				if (playlist != null) {
					audioItem = playlist.getItem(currentTrack);
				}
				// Without a live position, the saved cache progress is shown. Without a cache
				// service or item, the bar is reset to 0 and the time text is left alone.
				if (cacheService != null && audioItem != null) {
					int currentPosition = cacheService.getProgress(audioItem.uri);
					if (currentPosition > 0) {
						seekBar.setProgress(currentPosition);
						setCurrentTime(TimeFormatter.format(currentPosition));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				} else {
					seekBar.setProgress(0);
				}
			}

			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Only drags by the user count. The service seeks only when it is on this
					// track, but the position is always saved to the cache, so dragging while
					// another episode plays sets where this one will start.
					if (fromUser && audioService != null) {
						boolean isThisItem = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == currentTrack;
						if (isThisItem) {
							audioService.seekTo(progress);
						}
						setCurrentTime(TimeFormatter.format(progress));
						if (cacheService != null) {
							cacheService.setProgress(getCurrentFile(), progress);
						}
					}
				}

				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				public void onStopTrackingTouch(SeekBar seekBar) {
				}					
			});

			
			// The pause button is shown only while the service is playing this item. isThisItem
			// here is the value computed at the top of the method.
			int visibility = View.VISIBLE;
			if (!audioService.isPlaying() || !isThisItem) {
				visibility = View.GONE;
			}
			setPlayPauseVisible(visibility == View.VISIBLE);

		}
	}
	
	/**
	 * Updates the bar from the service every second. The chain stops when the bar is gone or when
	 * the service is no longer playing, and updateSeekBar restarts it.
	 */
	private Runnable progressUpdater = new Runnable() {

		public void run() {
			if (seekBar != null && audioService != null && (audioService.isPlaying() ||audioService.isPaused())) {
				boolean isThisItem = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == currentTrack;
				if (isThisItem) {
					int currentPosition = audioService.getPosition();
					if (currentPosition > 0) {
						seekBar.setProgress(currentPosition);
						setCurrentTime(TimeFormatter.format(currentPosition));
					} else {
						seekBar.setProgress((0));
						setCurrentTime("0:00");
					}
				}
				// While paused, this run still updates the bar once but does not reschedule.
				if (audioService.isPlaying()) {
					seekBar.postDelayed(progressUpdater, 1000L);
				}
			}
		}
	};	
	
	/**
	 * Alternates the current time view between visible and invisible, which marks a paused state.
	 * It does nothing until setCurrentTime has cached the view.
	 */
	private void statusBlinker() {
		if (currentTimeView != null) {
			currentTimeView.setVisibility(statusBlinkVisible ? View.VISIBLE : View.INVISIBLE);
			statusBlinkVisible = !statusBlinkVisible;
		}
	}

	private void startBlinking() {
		if (blinker != null) {
			blinker.start();
		}
	}
	
	/**
	 * Restores visibility so a stop on an invisible tick does not leave the time hidden. It
	 * requires the view to be cached.
	 */
	private void stopBlinking() {
		if (blinker != null && currentTimeView != null) {
			blinker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}
		
	/**
	 * Uses the playlist's own current index rather than the service's. The menu is rebuilt only
	 * when the visibility actually changes.
	 */
	private void updateGotoItem() {
		if (gotoCurrentItem != null) {
			boolean currentVisible = gotoCurrentItem.isVisible();
			boolean shouldBeVisible = audioService != null && currentTrack != -1 && isPlaylistActive() && !isCurrentTrack();
			if (currentVisible != shouldBeVisible) {
				gotoCurrentItem.setVisible(shouldBeVisible);
				supportInvalidateOptionsMenu();
			}
		}
	}

	/**
	 * Applies the same rules as onPrepareOptionsMenu, except for the downloadEnabled flag. It
	 * invalidates the options menu only if at least one item's visibility changed.
	 */
	private void updateMenuItems() {
		boolean totalRefresh = false;
		if (cacheService != null && playlist != null) {
			String currentFile = getCurrentFile();
			AudioItem audioItem = playlist.getItem(currentTrack);
			boolean canDownload = (audioItem != null && audioItem.isRemote() && !cacheService.isCached(currentFile));
			if (downloadItem != null) {
				boolean isVisible = downloadItem.isVisible();
				boolean requiredVisible = canDownload && canDownload(currentFile);
				if (isVisible != requiredVisible) {
					isVisible = requiredVisible;
					downloadItem.setVisible(isVisible);
					totalRefresh = true;
				}
			}
			if (cancelDownloadItem != null) {
				boolean isVisible = cancelDownloadItem.isVisible();
				boolean requiredVisible = canDownload && isQueuedOrDownloading(currentFile);
				if (isVisible != requiredVisible) {
					isVisible = requiredVisible;
					cancelDownloadItem.setVisible(isVisible);
					totalRefresh = true;
				}
			}
			if (deleteItem != null) {
				boolean isVisible = deleteItem.isVisible();
				boolean requiredVisible = audioItem != null && audioItem.isRemote() && cacheService.isCached(getCurrentFile()); 
				if (isVisible != requiredVisible) {
					isVisible = requiredVisible;
					deleteItem.setVisible(isVisible);
					totalRefresh = true;
				}				
			}
		} else {
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				totalRefresh = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				totalRefresh = true;
			}
			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				totalRefresh = true;
			}				
		}
		if (totalRefresh) {
			supportInvalidateOptionsMenu();
		}
	}

	/**
	 * The parameter means "show pause". For example, true hides play, shows pause and makes a tap
	 * on the container pause.
	 */
	private void setPlayPauseVisible(boolean isPlaying) {
		ImageButton localPlayButton = getPlayButton();
		ImageButton localPauseButton = getPauseButton();
		View localButtonsContainer = getButtonsContainer();
		if (localButtonsContainer != null) {
			localButtonsContainer.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
		}
		
		if (localPlayButton != null) {
			localPlayButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		}
		if (localPauseButton != null) {
			localPauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
		}
	}

	private TextView getStatusView() {
		TextView view = statusView;
		if (view == null) {
			view = (TextView)findViewById(R.id.status_text);
			statusView = view;
		}		
		return view;
	}
	/**
	 * STOPPED and READY clear the status line. Every other state shows its own label.
	 */
	private void updateStatusText(CacheItem.CacheState state) {
		TextView view = getStatusView();
		if (view != null) {
			if (state == CacheItem.CacheState.STOPPED || state == CacheItem.CacheState.READY) {
				view.setText("");
			} else {
				view.setText(state.getLabel(this));
			}
		}		
	}

	/**
	 * Shows free text, such as byte counts or error messages, instead of a state label.
	 */
	private void setStatusMessage(String message) {
		TextView view = statusView;
		if (view == null) {
			view = (TextView)findViewById(R.id.status_text);
			statusView = view;
		}
		if (view != null) {
			view.setText(message);
		}
		
	}

	/**
	 * Example: a bound service reporting DOWNLOADED gives DOWNLOADED. An unbound service or a NONE
	 * state gives defaultState.
	 */
	private CacheItem.CacheState resolveCacheState(String fileName, CacheItem.CacheState defaultState) {
		CacheItem.CacheState result = CacheItem.CacheState.NONE;
		if (cacheService != null) {
			result = cacheService.getState(fileName);
		}
		if (result == CacheItem.CacheState.NONE) {
			result = defaultState;
		}
		return result;
	}

	/**
	 * Offers streaming unless the file is already streaming, downloading, downloaded, playing or
	 * paused. An unbound service returns false.
	 */
	private boolean canStreamTrack(String trackUri) {
		if (cacheService == null) return false;
		CacheItem.CacheState status = cacheService.getState(trackUri);
		return status != CacheItem.CacheState.STREAMING && status != CacheItem.CacheState.DOWNLOADING
				&& status != CacheItem.CacheState.DOWNLOADED && status != CacheItem.CacheState.PLAYING
				&& status != CacheItem.CacheState.PAUSED;
	}
	
	/**
	 * If the binder's reference yields no service, the connection is ignored and serviceConnected
	 * stays false. Otherwise the bar is refreshed and this screen's playlist is reconciled with
	 * the service's.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			audioService = (AudioService) ((ServiceBinder)service).serviceReference.get();
			if (audioService == null) return;
			serviceConnected = true;
			updateSeekBar();
			if (playlist != null) {
				Playlist serviceList = audioService.getPlaylist();
				// A service without a playlist takes this one.
				if (serviceList == null || serviceList.size() == 0) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
				} else {
					// Same playlist: this screen adopts the service's instance, so both share its
					// current index and state.
					if (playlist.isSamePlaylist(serviceList)) {
						playlist = serviceList;
					} else {
						// A different playlist replaces the service's only when nothing is
						// preparing, playing or paused, so other playback is not interrupted.
						if (serviceList.state != AudioService.PlaybackState.Preparing && serviceList.state != AudioService.PlaybackState.Playing && serviceList.state != AudioService.PlaybackState.Paused) {
							audioService.setPlaylist(playlist);
							audioService.playerType = 2;
						}
					}						
				}
				supportInvalidateOptionsMenu();
				// Returning to a paused episode restarts the blink that marks it as paused.
				if (audioService != null && playlist.getCurrentIndex() == currentTrack && audioService.state == AudioService.PlaybackState.Paused) {
					AudioItem audioItem = playlist.getCurrentItem();
					if (audioItem != null && audioItem.isSameAs(audioService.getCurrentItem())) {
						startBlinking();
					}
				}
			} else {
				// With no playlist here, the service's list is adopted only if it was started with
				// player type 2 by a matching class. Its current index is then shown.
				Playlist serviceList = audioService.getPlaylist();
				if (serviceList != null && serviceList.size() > 0 && audioService.getPlayerType() == 2) {
					String activityName = getClass().getName();
					if (activityName.equals(serviceList.className) || activityName.contains(serviceList.classNameFragment)) {
						playlist = serviceList;
						showTrack(playlist.getCurrentIndex());
					}
				}
			}
		}

		// Android calls this when the connection is lost, not when unbindService is called. onStop
		// does its own clearing.
		public void onServiceDisconnected(ComponentName name) {
			serviceConnected = false;
			audioService = null;
		}
	};

	


	/**
	 * Handles audio service broadcasts: state changes, position updates, track changes and errors.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.STATE");
				// only respond if this is for the playback here
				int playerType = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 0);
				AudioItem audioItem = intent.getParcelableExtra("com.mivorio.dev22397.app142262.extra.CURRENT_ITEM");
				// This-item test: the player type is 2, the playlist's current index is the shown
				// track, and the broadcast item is the same as the playlist's current item. Any
				// other state broadcast resets the controls to play at zero.
				boolean isThisItem = playerType == 2 && playlist != null && audioItem != null && playlist.getCurrentIndex() == currentTrack && audioItem.isSameAs(playlist.getCurrentItem());
				if (isThisItem) { 
					// valueOf requires the extra to name a PlaybackState constant exactly.
					AudioService.PlaybackState newState = AudioService.PlaybackState.valueOf(state);
					setPlayPauseVisible(newState == AudioService.PlaybackState.Playing);
					if (newState == AudioService.PlaybackState.Playing) {
						updateSeekBar();
						stopBlinking();
						updateStatusText(resolveCacheState(getCurrentFile(), CacheItem.CacheState.PLAYING));
					} else if (newState == AudioService.PlaybackState.Paused) {
						startBlinking();
						updateStatusText(CacheItem.CacheState.PAUSED);
					} else if (newState == AudioService.PlaybackState.Stopped) {
						resetProgress();
						stopBlinking();
						updateStatusText(resolveCacheState(getCurrentFile(), CacheItem.CacheState.STOPPED));
					} else if (newState == AudioService.PlaybackState.Preparing) {
						stopBlinking();
						if (playlist != null) {
							audioItem = playlist.getItem(currentTrack);
							if (audioItem != null && audioItem.isRemote() && !(cacheService != null && cacheService.isCached(audioItem.uri))) {
								setStatusMessage(getString(R.string.buffering));
							}
						}
						// Preparing returns early, so only Playing goes on to refresh the go-to
						// item.
						return;
					}
					if (AudioService.PlaybackState.valueOf(state) == AudioService.PlaybackState.Playing) {
						updateGotoItem();
					}
				} else {
					resetProgress();
					setPlayPauseVisible(false);
					stopBlinking();
				}
			} else if ("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILE");
				// Positions for other files are ignored. A matching position moves the bar and is
				// also saved as the file's cache progress.
				if (isCurrentFile(fileName)) {
					int position = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.SEEK_POSITION", 0);
					if (getSeekBar() != null) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					}
					if (cacheService != null) {
						cacheService.setProgress(fileName, position);
					}									
				}
			} else if ("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// nothing to do here
			} else if ("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED".equals(action)) {
				int newIndex = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", -1);
				// The screen follows the service to a new track only when the service plays this
				// playlist.
				if (newIndex != currentTrack && isPlaylistActive()) {
					showTrack(newIndex);
				}
			} else if ("com.mivorio.dev22397.app142262.broadcast.ERROR".equals(action)) {
				// Audio errors are reported only while the service is bound, whatever track they
				// concern.
				if (audioService != null) {
					updateStatusText(CacheItem.CacheState.ERROR);
				}
			}
		}
	}

	/**
	 * Sets up the cache files, shows the current item's cache status and refreshes the menu. The
	 * saved progress is restored only when the audio service is not on this track, since a live
	 * position takes precedence.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder service) {
			cacheService = (AudioCacheService) ((ServiceBinder)service).serviceReference.get();
			cacheServiceBound = true;
			// cacheServiceBound is already true even when no instance was obtained; the rest runs
			// only with one.
			if (cacheService != null) {
				cacheService.setCurrentFile("audio_cache.dat");
				cacheService.preload("Podcast_1607888656_3053d3aea3_cache.dat");
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(currentTrack);
					if (audioItem != null) {
						updateCacheStatus(audioItem.uri);
						boolean isThisItem = (audioService == null || !playlist.isSamePlaylist(audioService.getPlaylist())) ? false : audioService.currentIndex == currentTrack;
						if (!isThisItem) {
							restoreCachedProgress(audioItem.uri);
						}
					}
					updateMenuItems();
				}
			}
		}

		public void onServiceDisconnected(ComponentName name) {
			cacheServiceBound = false;
			cacheService = null;				
		}
	};

	/**
	 * Download broadcasts matter only for the shown file. They update the status text, the
	 * progress bar and the menu.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev22397.app142262.FileDownloader.broadcast.PROGRESS".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					if (fromUri.equals(getCurrentFile())) {
						long progress = intent.getLongExtra("com.mivorio.dev22397.app142262.extra.PROGRESS_BYTES", 0);
						long max = intent.getLongExtra("com.mivorio.dev22397.app142262.extra.TOTAL_BYTES", 0);
						// With a known total, both byte counts are converted by toProgressValue
						// for the int-based bar. The bar hides itself once the progress reaches
						// the maximum.
						if (max > 0) {
							String statusMessage = TimeFormatter.formatProgress(context, progress, max, context.getString(R.string.downloading_x_of_y_bytesize));
							setStatusMessage(statusMessage);
							int progressValue = TimeFormatter.toProgressValue(progress);
							int maxValue = TimeFormatter.toProgressValue(max);
							if (downloadProgress == null) {
								downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
							}
							if (downloadProgress != null) {
								downloadProgress.setMax(maxValue);
								downloadProgress.setProgress(progressValue);
								downloadProgress.setVisibility(progressValue < maxValue ? View.VISIBLE : View.GONE);
							}
						} else {
							String statusMessage = TimeFormatter.formatProgress(context, progress, context.getString(R.string.downloading_x_bytesize));
							setStatusMessage(statusMessage);
						}
						updateMenuItems();
					}
				}		    		
			} else if ("com.mivorio.dev22397.app142262.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					if (fromUri.equals(getCurrentFile())) {
						updateStatusText(CacheItem.CacheState.CANCELLED);
						hideDownloadProgress();
						updateMenuItems();
					}
				}
			} else if ("com.mivorio.dev22397.app142262.FileDownloader.broadcast.ERROR".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					if (fromUri.equals(getCurrentFile())) {
						String message = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
						if (message != null && message.length() > 0) {
							setStatusMessage(context.getString(R.string.error_message, message));
						} else {
							updateStatusText(CacheItem.CacheState.ERROR);
						}
						hideDownloadProgress();
						updateMenuItems();
					}
				}
			}
		}
	}
	
	/**
	 * Cache service broadcasts. Apart from LOADED, each acts only when its file is the one shown.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILENAME");
				// Reacts only to the two cache files set up in onStart and in cacheConnection.
				if (fileName != null && (fileName.equals("audio_cache.dat") || fileName.equals("Podcast_1607888656_3053d3aea3_cache.dat"))) {
					updateMenuItems();
				}		    		
			} else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					if (fromUri.equals(getCurrentFile())) {
						updateMenuItems();
					}
				}
			} else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				// DOWNLOADED and ALREADY_IN_CACHE are handled alike: the progress bar is hidden,
				// the menu refreshed and the state stored as DOWNLOADED.
				String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					if (fromUri.equals(getCurrentFile())) {
						hideDownloadProgress();
						updateMenuItems();
						updateStatusText(CacheItem.CacheState.DOWNLOADED);
						if (cacheService != null && playlist != null) {
							// -1 marks "audio service not on this track". In that case only the
							// state is stored, and the saved position stays as it was.
							int seekPosition = -1;
							if (isCurrentTrackPlaying()) {
								seekPosition = audioService.getPosition();
							}
							if (seekPosition != -1) {
								cacheService.setProgressAndState(fromUri, seekPosition, CacheItem.CacheState.DOWNLOADED);
							} else {
								cacheService.setState(fromUri, CacheItem.CacheState.DOWNLOADED);						
							}
						}
					}
				}    		
			} else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					if (fromUri.equals(getCurrentFile())) {
						// Shows the deleted message, then after 4500 ms replaces it with the
						// playing, paused or cached state and refreshes the menu.
						setStatusMessage(context.getString(R.string.status_deleted));
						if (handler != null) {					        
							handler.postDelayed(new Runnable() {
								public void run() {
									if (audioService != null) {
										if (audioService.isPlaying()) {
											updateStatusText(CacheItem.CacheState.PLAYING);
										} else if (audioService.isPaused()) {
											updateStatusText(CacheItem.CacheState.PAUSED);
										} else {
											if (cacheService != null) {
												updateStatusText(cacheService.getState(getCurrentFile()));
											}
										}
									} else if (cacheService != null) {
										updateStatusText(cacheService.getState(getCurrentFile()));
										
									}
									updateMenuItems();
								}}, 4500);
						}
						Toast.makeText(Podcast_1607888656_3053d3aea3_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
					}
				}
			} else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					if (fromUri.equals(getCurrentFile())) {
						updateStatusText(CacheItem.CacheState.CANCELLED);
						updateMenuItems();
					}
				}
			} else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				// Errors without a file name are ignored.
				if (fromUri ==  null || fromUri.length() == 0) return;
				if (fromUri.equals(getCurrentFile())) {
					String message = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
					if (message != null && message.length() > 0) {
						setStatusMessage(context.getString(R.string.error_message, message));
					} else {
						updateStatusText(CacheItem.CacheState.ERROR);
					}
					updateMenuItems();
				}
			} else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				String currentFile = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILE");
				if (currentFile == null || currentFile.length() == 0) return;
				if (currentFile.equals(getCurrentFile())) {
					String cacheStatus = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.STATUS");
					if (cacheStatus != null) {
						// valueOf requires the status extra to name a CacheState constant exactly.
						CacheItem.CacheState state = CacheItem.CacheState.valueOf(cacheStatus);
						updateStatusText(state);
						updateMenuItems();
					}
				}
			}
		}
	}
	
		
}
