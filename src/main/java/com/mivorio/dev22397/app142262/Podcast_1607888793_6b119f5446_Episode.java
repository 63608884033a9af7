/*
 * Shows one podcast episode from a shared playlist and lets the user play, pause, seek, download,
 * cancel, delete or share it. onStart takes the playlist from the playlist manager, binds to the
 * audio service and the cache service, and registers three local broadcast receivers; onStop saves
 * the cache, unbinds both services and unregisters the receivers. Service callbacks and broadcasts
 * all lead into loadTrack, syncWithService or updatePlaybackState, setupSeekBar and
 * updateMenuItems, which redraw the controls, status line, seek bar and menu items for the episode
 * at trackIndex. The shown episode and the service's current track are tracked separately, and
 * most checks compare the two before acting.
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

public class Podcast_1607888793_6b119f5446_Episode extends MivorioActivity
{
	/**
	 * Starts at -1 and is filled once in onCreate from AppHelper, then passed back to AppHelper in
	 * loadTrack when a title string is built.
	 */
	@SuppressWarnings({ "UnusedDeclaration", "FieldCanBeLocal" })
	int activityIndex = -1;
	/**
	 * The episode list this screen reads from. It is null until onStart or a service callback
	 * supplies one; onServiceConnected may swap it for the service's own instance so that current
	 * index and state reflect what the service is doing.
	 */
	private Playlist playlist;
	/**
	 * Index of the episode on screen, -1 until loadTrack accepts an index. It can differ from the
	 * playlist's current index, which is the track the service plays; the goto-current menu item
	 * is shown exactly when the two differ. Saved under "Track" across recreation.
	 */
	private int trackIndex = -1;
	/**
	 * Never reassigned in this class, so onCreateOptionsMenu always takes the branch that keeps
	 * the share item.
	 */
	private boolean showShareAction = true;
	/**
	 * Chooses the path in playTrack for a remote episode that isn't cached: STREAM plays at once,
	 * any other value queues a download. Replaced from preferences in every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	private AudioService audioService;
	private AudioCacheService cacheService;
	/**
	 * serviceBound turns true only when the connection callback delivers a live service;
	 * bindPending turns true as soon as bindService is issued. onStop unbinds when either is set,
	 * so a bind still in flight is also released.
	 */
	private boolean serviceBound;
	private boolean bindPending;
	/**
	 * Same pairing as the audio flags, for the cache service connection.
	 */
	private boolean cacheBound;
	private boolean cacheBindPending;
	/**
	 * Used to post the delayed status restore after a cached file is deleted.
	 */
	private final Handler handler = new Handler();
	/**
	 * All three receivers are registered on this manager, so only broadcasts sent through the
	 * app's local manager reach them.
	 */
	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	private AudioServiceReceiver audioServiceReceiver;
	private FileDownloaderReceiver fileDownloaderReceiver;
	private AudioCacheServiceReceiver cacheServiceReceiver;
	/**
	 * Starting tint for the controls; applyToolbarColor overwrites it from the toolbar theme or
	 * from the swatch text color.
	 */
	private int tintColor = 0xdfffffff;
	/**
	 * The seek bar and status text references are cleared in onStop, so they are looked up again
	 * after a restart; the other view fields are filled lazily on first use.
	 */
	private SeekBar seekBar;
	private ImageButton playButton;
	private ImageButton pauseButton;
    private TextView timeCurrent;
    private TextView timeTotal;
    private TextView statusText;
	private View buttonsView;
	private MenuItem gotoCurrentItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	/**
	 * Flipped by the blink runnable on each tick; it decides whether the next tick shows or hides
	 * the elapsed time.
	 */
	private boolean timeBlinkVisible;
	private int toolbarColor;
	private ProgressBar downloadProgress;

	/**
	 * Kept as single instances so updatePlayPauseButtons can point the buttons container at
	 * whichever action matches the current play state.
	 */
	private final PlayClickListener playClickListener = new PlayClickListener();
	private final PauseClickListener pauseClickListener = new PauseClickListener();

    private final ServiceConnection audioConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder)
        {
	        // The binder is cast to ServiceBinder and its reference resolved; if that yields null
	        // the callback returns with serviceBound still false and nothing else is touched.
	        audioService = (AudioService)((ServiceBinder)binder).serviceReference.get();
	        if (audioService == null) return;

			serviceBound = true;

			// Runs before the playlist is reconciled, so the seek bar reflects the service as it
			// was at connection time.
			setupSeekBar();

	        // Three outcomes when we have a playlist: the service gets ours if it has none, we
	        // adopt the service's instance if both describe the same list, or ours replaces the
	        // service's list only when that list is not preparing, playing or paused.
	        if (playlist != null)
	        {
				Playlist servicePlaylist = audioService.getPlaylist();
				if ((servicePlaylist == null) || (servicePlaylist.size() == 0))
				{
					// The service has no playlist yet, so hand it ours.

					audioService.setPlaylist(playlist);
					// The service's playerType is set to 2 together with every setPlaylist call in
					// this class.
					audioService.playerType = 2;
				}
				else
				{
					if (playlist.isSamePlaylist(servicePlaylist))
					{
						// Adopting the service's instance means later reads of getCurrentIndex and
						// state come from the object the service updates.
						playlist = servicePlaylist;
					}
					else if ((servicePlaylist.state != AudioService.PlaybackState.Preparing)
						&& (servicePlaylist.state != AudioService.PlaybackState.Playing)
						&& (servicePlaylist.state != AudioService.PlaybackState.Paused))
					{
						// The service holds another playlist that is idle, so ours can replace it.

						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
				}

				// Forces onPrepareOptionsMenu to run again now that the service reference is
				// known, so the goto-current item is recomputed.
				supportInvalidateOptionsMenu();

				// Both the index and the item are compared, so a paused service on the same index
				// of a different list does not start the blink.
				if ((audioService != null) && (playlist.getCurrentIndex() == trackIndex) && (audioService.state == AudioService.PlaybackState.Paused))
				{
					AudioItem currentItem = playlist.getCurrentItem();
					if ((currentItem != null) && (currentItem.isSameAs(audioService.getCurrentItem())))
					{
						// The current track is paused, so blink the elapsed time.

						startTimeBlink();
					}
				}
	        } // playlist != null
	        else
	        {
		        // We don't have a playlist; but the service might.

		        Playlist servicePlaylist = audioService.getPlaylist();
		        // The service's list is only taken when it is non-empty, was set for player type
		        // 2, and its className matches this class exactly or contains its
		        // classNameFragment.
		        if ((servicePlaylist != null) && (servicePlaylist.size() > 0) && (audioService.getPlayerType() == 2))
		        {
			        String targetClass = Podcast_1607888793_6b119f5446_Episode.this.getClass().getName();
			        if (targetClass.equals(servicePlaylist.className) || targetClass.contains(servicePlaylist.classNameFragment))
			        {
				        // This is our list of tracks, so jump back to its current track.

				        playlist = servicePlaylist;
				        loadTrack(playlist.getCurrentIndex());
			        }
		        }
	        }
        }

		// bindPending is left as it is here, so onStop still calls unbindService for this
		// connection.
		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			serviceBound = false;
			audioService = null;
		}
	};

	/**
	 * Pulls the live state from the service instead of waiting for a broadcast; called at the end
	 * of loadTrack. If the service is not on the shown track the play button is shown and the
	 * blink stopped, and the status line is left alone.
	 */
	private void syncWithService()
	{
		if (audioService == null)
			return;

		if (!isPlayingCurrentTrack())
		{
			updatePlayPauseButtons(false);
			stopTimeBlink();
			return;
		}

		// The play/pause pair follows audioService.isPlaying(), while the branches below follow
		// getState(); the two are read separately.
		updatePlayPauseButtons(audioService.isPlaying());

		AudioService.PlaybackState playbackState = audioService.getState();
		if (playbackState == AudioService.PlaybackState.Playing)
		{
			setupSeekBar();
			stopTimeBlink();
			// A known cache state replaces PLAYING, so a cached episode can show its cache status
			// instead of the plain playing label.
			setStatusText(resolveStatus(getCurrentUrl(), CacheItem.CacheState.PLAYING));
		}
		else if (playbackState == AudioService.PlaybackState.Paused)
		{
			startTimeBlink();
			setStatusText(CacheItem.CacheState.PAUSED);
		}
		else if (playbackState == AudioService.PlaybackState.Stopped)
		{
			// Stopped clears the seek bar and time to 0:00 as well as the status.
			resetProgress();
			stopTimeBlink();
			setStatusText(resolveStatus(getCurrentUrl(), CacheItem.CacheState.STOPPED));
		}
		else if (playbackState == AudioService.PlaybackState.Preparing)
		{
			stopTimeBlink();
			if (playlist != null) // we look up the current track below
			{
				AudioItem current = playlist.getItem(trackIndex);
				if ((current != null) && (current.isRemote()))
				{
					// Don't say, "Buffering..." if the track is already in the cache.

					if ((cacheService == null) || (!cacheService.isCached(current.uri)))
					{
						setStatusMessage(getString(R.string.buffering));
					}
				}
			}
		}
	}

	/**
	 * Applies a state name delivered by a STATE_CHANGED broadcast; the receiver has already
	 * checked that the broadcast concerns the shown track. Unlike syncWithService, the pause
	 * button is shown only for Playing.
	 */
	private void updatePlaybackState(AudioService.PlaybackState playbackState)
	{
		updatePlayPauseButtons(playbackState == AudioService.PlaybackState.Playing);

		if (playbackState == AudioService.PlaybackState.Playing)
		{
			setupSeekBar();
			stopTimeBlink();
			setStatusText(resolveStatus(getCurrentUrl(), CacheItem.CacheState.PLAYING));
		}
		else if (playbackState == AudioService.PlaybackState.Paused)
		{
			startTimeBlink();
			setStatusText(CacheItem.CacheState.PAUSED);
		}
		else if (playbackState == AudioService.PlaybackState.Stopped)
		{
			resetProgress();
			stopTimeBlink();
			setStatusText(resolveStatus(getCurrentUrl(), CacheItem.CacheState.STOPPED));
		}
		else if (playbackState == AudioService.PlaybackState.Preparing)
		{
			stopTimeBlink();
			if (playlist != null)
			{
				AudioItem current = playlist.getItem(trackIndex);
				// Same rule as in syncWithService: "Buffering" only for a remote episode the cache
				// does not already hold.
				if ((current != null) && (current.isRemote()) && ((cacheService == null) || (!cacheService.isCached(current.uri))))
				{
					setStatusMessage(getString(R.string.buffering));
				}
			}
		}
	}

	/**
	 * Returns the cache's state for the URL unless it is NONE or the cache service is not bound,
	 * in which case the caller's default is returned. Example: no cache service gives NONE, so
	 * resolveStatus(url, PLAYING) returns PLAYING; a DOWNLOADED entry returns DOWNLOADED.
	 */
	private CacheItem.CacheState resolveStatus(String fileUrl, CacheItem.CacheState defaultValue)
	{
		CacheItem.CacheState cacheState = (cacheService != null) ? cacheService.getState(fileUrl) : CacheItem.CacheState.NONE;
		return (cacheState != CacheItem.CacheState.NONE) ? cacheState : defaultValue;
	}

	/**
	 * Skips ids already in the menu, so the same entry can't be added twice during one menu build;
	 * items go into group 0 at order 0.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int stringResource)
	{
		if (menu.findItem(id) != null) return;

		menu.add(0, id, 0, stringResource);
	}

	/**
	 * Inflates the controls, wires the buttons and records the activity index; the playlist itself
	 * is picked up later in onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
		setToolbarTitle(R.string.Podcast_1607888793_6b119f5446_activity_title);

		// With View.NO_ID the inflated root keeps the id from episode_controls instead of taking
		// one from the stub; if inflation yields nothing the stub is hidden.
		ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
		if (controlsStub != null)
		{
			controlsStub.setLayoutResource(R.layout.episode_controls);
			controlsStub.setInflatedId(View.NO_ID);

			View inflatedView = controlsStub.inflate();
			if (inflatedView == null)
			{
				controlsStub.setVisibility(View.GONE);
			}
		}

		// Each button gets a click listener and is registered for the context menu, so a long
		// press opens the menu built in onCreateContextMenu.
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
		{
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
		}

		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}

		if (buttonsView == null)
			buttonsView = findViewById(R.id.buttons);
		if (buttonsView != null)
		{
			registerForContextMenu(buttonsView);
		}

		if (activityIndex == -1)
		{
			activityIndex = AppHelper.getActivityIndex(this, "com.mivorio.dev22397.app142262.Podcast_1607888793_6b119f5446");
		}

		if (savedInstanceState != null)
		{
			// The restored index is later applied by onStart, which prefers a non-negative
			// trackIndex over the intent's TRACK_INDEX extra.
			trackIndex = savedInstanceState.getInt("Track");

			if ((playlist != null) && (trackIndex != -1))
				loadTrack(trackIndex);
		}

		if ((playlist != null) && (trackIndex == -1))
		{
			Intent intent = getIntent();
			if (intent != null)
			{
				int track = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast_1607888793_6b119f5446_PlaylistManager.getCurrentPlaylist();
				loadTrack(track);
			}
		}

		findViewById(R.id.contentAdLayout);
		AdManager.loadAd();

		// Makes the hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// -1 makes applyToolbarColor fall back to the theme's text color until a swatch arrives in
		// onToolbarSwatchReady.
		applyToolbarColor(-1);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Podcast Episode";
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	@Override
	protected boolean isDetailActivity()
	{
		return true;
	}

	/**
	 * Static, so every instance of this activity shares one helper.
	 */
	private static MivorioActivity.ActivityHelper parentReachabilityHelper = new MivorioActivity.ActivityHelper();
	@Override
	protected boolean isParentReachable()
	{
		return parentReachabilityHelper.isReachable(this, "material");
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Podcast_1607888793_6b119f5446_activity_title);
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	/**
	 * setIntent makes later getIntent calls, as in onStart, see the new extras. A null playlist
	 * from the manager keeps the current one, and a TRACK_INDEX of -1 leaves the shown episode
	 * unchanged.
	 */
	@Override
	public void onNewIntent(Intent newIntent)
	{
		if (newIntent != null)
		{
			setIntent(newIntent);

			Playlist newPlaylist = Podcast_1607888793_6b119f5446_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null)
				playlist = newPlaylist;

			int track = newIntent.getIntExtra("TRACK_INDEX", -1);
			if (track != -1)
			{
				loadTrack(track);
			}
		}
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	/**
	 * Passing -1 means "use the theme"; if the theme attribute resolves to 0, tintColor keeps its
	 * previous value. The chosen color is then applied to the play and pause icons and to the
	 * time, status, track and date texts.
	 */
	private void applyToolbarColor(int toolbarTextColor)
	{
		if (toolbarTextColor == -1)
		{
			// Fall back to the text color of the toolbar theme.

			int toolbarThemeResourceId = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
			if (toolbarThemeResourceId != 0)
			{
				Context themedContext = ThemeUtils.createThemedContext(this, toolbarThemeResourceId);
				toolbarTextColor = ThemeUtils.getTextColor(themedContext);
				tintColor = toolbarTextColor;
			}
		}
		else
		{
			tintColor = toolbarTextColor;
		}

		ImageView buttonImageView = (ImageView)findViewById(R.id.play);
		if (buttonImageView != null)
		{
			// SRC_IN keeps the icon's shape but paints every visible pixel in the tint color.
			buttonImageView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
		}

		buttonImageView = (ImageView)findViewById(R.id.pause);
		if (buttonImageView != null)
		{
			buttonImageView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
		}

		TextView tv = (TextView)findViewById(R.id.time_current);
		if (tv != null)
		{
			tv.setTextColor(tintColor);
		}

		tv = (TextView)findViewById(R.id.status_text);
		if (tv != null)
		{
			tv.setTextColor(tintColor);
		}

		tv = (TextView)findViewById(R.id.time_total);
		if (tv != null)
		{
			tv.setTextColor(tintColor);
		}

		tv = (TextView)findViewById(R.id.track_text);
		if (tv != null)
		{
			tv.setTextColor(tintColor);
		}

		tv = (TextView)findViewById(R.id.date_text);
		if (tv != null)
		{
			tv.setTextColor(tintColor);
		}
	}

	/**
	 * A background of -1 leaves the control and header backgrounds as they are; the text color is
	 * passed on, where -1 again means the theme color.
	 */
	@Override
	protected void onToolbarSwatchReady(int bgColor, int textColor)
	{
		if (bgColor != -1)
		{
			toolbarColor = bgColor;

			LinearLayout ll = (LinearLayout)findViewById(R.id.music_controls);
			if (ll != null)
			{
				ll.setBackgroundColor(toolbarColor);
			}

			ll = (LinearLayout)findViewById(R.id.episode_header);
			if (ll != null)
			{
				ll.setBackgroundColor(toolbarColor);
			}
		}

		applyToolbarColor(textColor);
	}

	/**
	 * Only the shown index is saved; the playlist is fetched again from the playlist manager in
	 * onStart.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt("Track", trackIndex);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onPause()
 	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	/**
	 * Order matters: the playlist and shown track are set first, then the services are bound and
	 * receivers registered, so the callbacks find a trackIndex to compare against.
	 */
	@Override
	public void onStart()
	{
		super.onStart();

		if (playlist == null)
			playlist = Podcast_1607888793_6b119f5446_PlaylistManager.getCurrentPlaylist();

		if (playlist != null)
		{
			// A trackIndex kept from an earlier start or restored state wins over the launching
			// intent's TRACK_INDEX.
			if (trackIndex != -1)
				loadTrack(trackIndex);
			else
			{
				Intent intent = getIntent();
				if (intent != null)
				{
					int track = intent.getIntExtra("TRACK_INDEX", -1);
					if (track != -1)
						loadTrack(track);
				}
			}
		}

		playerType = PodcastPreferences.getPlayerType(this);

		// Bind to audio service.

		if ((!serviceBound) && (!bindPending))
		{
			// Set before bindService so a second onStart before the callback does not bind twice;
			// the START action and player type extra ride on the bind intent.
			bindPending = true;

			Intent serviceIntent = new Intent("com.mivorio.dev22397.app142262.audio.action.START", null, getApplicationContext(), AudioService.class);
			serviceIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
			bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// A null receiver field marks "not registered"; onStop unregisters and clears each one, so
		// every start registers exactly one of each.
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
				broadcastManager.registerReceiver(audioServiceReceiver, filter);
		}

		if (fileDownloaderReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev22397.app142262.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev22397.app142262.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev22397.app142262.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			fileDownloaderReceiver = new FileDownloaderReceiver();
			if (fileDownloaderReceiver != null)
				broadcastManager.registerReceiver(fileDownloaderReceiver, filter);
		}

		// Bind to cache service.

		if ((!cacheBound) && (!cacheBindPending))
		{
			// startService before bindService keeps the cache service running on its own after
			// this screen unbinds; BIND_ABOVE_CLIENT ranks the service's importance above this
			// activity.
			cacheBindPending = true;

			Intent cacheIntent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			startService(cacheIntent);
			bindService(cacheIntent, cacheConnection, BIND_AUTO_CREATE | BIND_ABOVE_CLIENT);
		}
		else if ((cacheBound) && (cacheService != null))
		{
            cacheService.setCurrentFile("audio_cache.dat");
            cacheService.preload("Podcast_1607888793_6b119f5446_cache.dat");
        }

		if (cacheServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADING");
			filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			cacheServiceReceiver = new AudioCacheServiceReceiver();
			if (cacheServiceReceiver != null)
				broadcastManager.registerReceiver(cacheServiceReceiver, filter);
		}

		// On a first start audioService is still null, so this does nothing; the effective setup
		// comes from onServiceConnected.
		setupSeekBar();
	}

	/**
	 * Stops the blink and forces the elapsed time visible so it is not left hidden mid-blink. The
	 * cache save is requested before unbinding, while cacheService still points at the service.
	 */
	@Override
	public void onStop()
	{
		super.onStop();

		if (blinkTimer != null)
			blinkTimer.stop();
		if (timeCurrent != null)
			timeCurrent.setVisibility(View.VISIBLE);

		AudioCacheService.requestSave(this, cacheService);

		if ((serviceBound) || (bindPending))
		{
			unbindService(audioConnection);
			serviceBound = false;
			bindPending = false;
			audioService = null;
		}

		if ((cacheBound) || (cacheBindPending))
		{
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBindPending = false;
			cacheService = null;
		}

		if (audioServiceReceiver != null)
		{
			broadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (fileDownloaderReceiver != null)
		{
			broadcastManager.unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}

        if (cacheServiceReceiver != null)
        {
            broadcastManager.unregisterReceiver(cacheServiceReceiver);
            cacheServiceReceiver = null;
        }

		// Clearing these makes the next start look the views up again; it also ends the progress
		// updater chain, which returns when seekBar is null.
		statusText = null;
		seekBar = null;
	}

	/**
	 * References to four items are kept so later code can toggle their visibility without a fresh
	 * menu; they stay null if the menu lacks those ids.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.podcast_episode_options_menu, menu);

		gotoCurrentItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		if (showShareAction)
		{
			MenuItem item = menu.findItem(R.id.share);
			if (item != null)
			{
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

				{
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		return super.onCreateOptionsMenu(mi, menu, true);
	}

	/**
	 * Goto-current shows only when the service uses the same playlist and its current index is a
	 * real track other than the shown one. Example: service on index 3, shown index 1 gives
	 * visible; shown index 3 gives hidden.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		boolean servicePlayingPlaylist = false;

		if (gotoCurrentItem != null)
		{
			if ((playlist != null) && (audioService != null))
			{
				servicePlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
			}

			int currentTrackIndex = (playlist != null) ? playlist.getCurrentIndex() : -1;
			gotoCurrentItem.setVisible((servicePlayingPlaylist) && (currentTrackIndex != -1) && (currentTrackIndex != trackIndex));
		}

		// downloadAllowed is never changed in this class, so this branch depends only on the cache
		// service being bound and a playlist being present.
		if ((downloadAllowed) && (cacheService != null) && (playlist != null))
		{
			String currentUrl = getCurrentUrl();
			AudioItem track = playlist.getItem(trackIndex);
			// Counts as a streaming download only when the shown episode is remote and not yet
			// cached; download and cancel are offered only in that case.
			boolean isStreamingDownload = ((track != null) && (track.isRemote()) && (!cacheService.isCached(currentUrl)));

			if (downloadItem != null)
			{
				downloadItem.setVisible((isStreamingDownload) && (canDownload(currentUrl)));
			}

			if (cancelDownloadItem != null)
			{
				cancelDownloadItem.setVisible((isStreamingDownload) && (isQueuedOrDownloading(currentUrl)));
			}

			if (deleteItem != null)
			{
				deleteItem.setVisible((track != null) && (track.isRemote()) && (cacheService.isCached(getCurrentUrl())));
			}
		}
		else
		{
			if (downloadItem != null)
				downloadItem.setVisible(false);
			if (cancelDownloadItem != null)
				cancelDownloadItem.setVisible(false);
			if (deleteItem != null)
				deleteItem.setVisible(false);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Intent intent = null;
		// Every case except share returns directly; share breaks out so the intent built there
		// reaches startActivity below.
		switch (item.getItemId())
		{
			case R.id.rewind:
			{
				if (isPlayingPlaylist())
				{
					// The shown track's cached progress and seek bar are reset to 0. The service is
					// reset only if it is on the shown track.
					if (isPlayingCurrentTrack())
						audioService.seekTo(0);

					if (cacheService != null)
					{
						cacheService.setProgress(getCurrentUrl(), 0);
					}

					if (getSeekBar() != null)
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				return true;
			}
			case R.id.stop:
			{
				// Stop is sent only when the service holds the same playlist, so a session from
				// another list is not stopped from here.
				if (isPlayingPlaylist())
				{
					intent = new Intent("com.mivorio.dev22397.app142262.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(intent);
				}
				return true;
			}
			case R.id.share:
			{
				// Example traces: title "Ep 5", artist "A", album "B" and a parsable date give "Ep
				// 5 (A, B, <short date>) <uri>"; with only an album and an unparsable date the
				// text is "Ep 5 (B) <uri>". Without a playlist or track the activity title is
				// shared instead.
				String mediaTitle = "";

				String activityTitle = getTitle().toString();

				// Describe the episode as "title (artist, album, date) url".

				if (playlist != null)
				{
					AudioItem track = playlist.getItem(trackIndex);
					if (track != null)
					{
						String name = track.title;
						String artist = track.artist;
						String album = track.album;
						String dateString = track.date;

						boolean haveArtist = ((artist != null) && (artist.length() > 0));
						boolean haveAlbum = ((album != null) && (album.length() > 0));
						boolean haveDate = ((dateString != null) && (dateString.length() > 0));

						if ((haveArtist) || (haveAlbum) || (haveDate))
						{
							name += " (";
							if (haveArtist)
							{
								name += artist;
								if (haveAlbum)
									name += ", " + album;
								if (haveDate)
								{
									Date date = DateParser.parse(dateString);
									if (date != null)
										name += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
							}
							else if (haveAlbum)
							{
								name += album;
								if (haveDate)
								{
									Date date = DateParser.parse(dateString);
									if (date != null)
										name += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
							}
							else if (haveDate)
							{
								Date date = DateParser.parse(dateString);
								if (date != null)
									name += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
							}
							name += ")";
						}

						name += " ";
						name += track.uri;

						mediaTitle = name;
						activityTitle = mediaTitle;
					}
				}

				// The share text is the listening_to string filled with the built description,
				// sent as plain text.
				intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, activityTitle));
			} // share
			break;

			case R.id.download:
			{
				// When the cache service is not bound the request goes to it as a DOWNLOAD intent
				// with AUTOPLAY false, which matches the direct call's second argument.
				if (cacheService != null)
				{
					cacheService.queueDownload(getCurrentUrl(), false);
				}
				else
				{
					intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentUrl());
					intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);
					startService(intent);
				}
				return true;
			}
			case R.id.cancel_download:
			{
				// Cancel has no intent fallback, so it has no effect while the cache service is
				// unbound.
				if (cacheService != null)
				{
					cacheService.cancelDownload(getCurrentUrl());
				}
				return true;
			}
			case R.id.delete:
			{
				if (cacheService != null)
				{
					cacheService.deleteCache(getCurrentUrl());
				}
				else
				{
					intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentUrl());
					startService(intent);
				}
				return true;
			}
			case R.id.goto_current_track:
			{
				int toastTextResourceId;

				if (playlist != null)
				{
					int currentTrackIndex = playlist.getCurrentIndex();

					// Jumps to the service's current track; otherwise the toast explains whether
					// the playlist or the current track was missing.
					if (currentTrackIndex != -1)
					{
						loadTrack(currentTrackIndex);
						return true;
					}

					toastTextResourceId = R.string.no_current_track;
				}
				else
				{
					toastTextResourceId = R.string.error_no_playlist;
				}
				Toast.makeText(this, toastTextResourceId, Toast.LENGTH_LONG).show();
				return true;
			}
			case R.id.preferences:
			{
				startActivity(new Intent(this, PodcastPreferences.class));
				return true;
			}
			default:
			{
				return super.onOptionsItemSelected(item);
			}
		}

		startActivity(intent);

		return true;
	}

	@Override
	public void onBackPressed()
	{
		// finish is called before the default back handling, so the activity is finished on back.
		finish();
		super.onBackPressed();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * The connection callback selects and preloads the cache files, then refreshes the status and
	 * menu for the shown episode.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection()
	{
		@Override
	    public void onServiceConnected(ComponentName className, IBinder binder)
		{
			// cacheBound is set even if the reference resolves to null; everything else waits for
			// a live service.
			cacheService = (AudioCacheService)((ServiceBinder)binder).serviceReference.get();
			cacheBound = true;

			if (cacheService != null)
			{
                cacheService.setCurrentFile("audio_cache.dat");
                cacheService.preload("Podcast_1607888793_6b119f5446_cache.dat");

                if (playlist != null)
				{
					AudioItem currentItem = playlist.getItem(trackIndex);

					// Set the status text and restore the seek position from the cached value.

					if (currentItem != null)
					{
						updateStatusFor(currentItem.uri);

						// The cached position is restored only when the service is not playing the
						// shown track from this playlist, because in that case setupSeekBar and
						// the progress updater show the live position instead.
						if ((audioService == null) ||
							(!playlist.isSamePlaylist(audioService.getPlaylist())) ||
							(audioService.currentIndex != trackIndex))
						{
							restoreSeekPosition(currentItem.uri);
						}
					}

					updateMenuItems();
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			cacheBound = false;
			cacheService = null;
		}
	};

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.audio_episode_main);
	}

	/**
	 * Draws every field of the episode at index. A null playlist or an index with no item returns
	 * before trackIndex changes, so the screen stays as it was.
	 */
	private void loadTrack(int index)
	{
		if (playlist == null)
			return;

		AudioItem ai = playlist.getItem(index);

		if (ai == null)
			return;

		trackIndex = index;

		String name = ai.title;
		String artist = (ai.artist != null) ? ai.artist : "";
		String description = ai.description;
		String date = "";
		// A parsable date is shown relative to now at minute resolution with abbreviated units; an
		// unparsable one is shown as the raw string, and an empty one hides the date line.
		if ((ai.date != null) && (ai.date.length() > 0))
		{
			Date dt = DateParser.parse(ai.date);
			Date now = new Date();
			if (dt != null)
				date = DateUtils.getRelativeTimeSpanString(dt.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
			else
				date = ai.date;
		}

		TextView tv = (TextView)findViewById(R.id.title_text);
		if (tv != null)
			tv.setText(name);

		tv = (TextView)findViewById(R.id.track_text);
		if ((trackIndex != -1) && (playlist != null))
		{
			// The position is shown one-based: index 0 of a 12-item playlist fills x_of_y with 1
			// and 12.
			String trackCount = getString(R.string.x_of_y, (trackIndex + 1), playlist.size());
			if (tv != null)
			{
				tv.setText(trackCount);
				tv.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			if (tv != null)
				tv.setVisibility(View.GONE);
		}

		tv = (TextView)findViewById(R.id.date_text);
		if ((date != null) && (date.length() > 0))
		{
			if (tv != null)
			{
				tv.setText(date);
				tv.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			if (tv != null)
				tv.setVisibility(View.GONE);
		}

		tv = (TextView)findViewById(R.id.description_text);
		if (tv != null)
			tv.setText(description != null ? description : getString(R.string.no_description));

		// Artist support

		tv = (TextView)findViewById(R.id.artist_heading);
		View v = findViewById(R.id.artist_line);
		TextView artistTv = (TextView)findViewById(R.id.artist_text);
		// artist is never null here because a null artist became "", so the heading, line and text
		// hide together when it is empty.
		if ((artist != null) && (artist.length() > 0))
		{
			if (tv != null)
				tv.setVisibility(View.VISIBLE);
			if (v != null)
				v.setVisibility(View.VISIBLE);
			if (artistTv != null)
			{
				artistTv.setText(artist);
				artistTv.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			if (tv != null)
				tv.setVisibility(View.GONE);
			if (v != null)
				v.setVisibility(View.GONE);
			if (artistTv != null)
				artistTv.setVisibility(View.GONE);
		}

		updateStatusFor(ai.uri);

		// Any leftover progress bar from another episode is hidden unless this one is downloading
		// right now.
		if (getCacheStatus(ai.uri) != CacheItem.CacheState.DOWNLOADING)
		{
			hideDownloadProgress();
		}

		// Total time and seek range are changed only for a positive duration; the seek bar maximum
		// is the duration times 1000, so 1800 gives 1800000.
		if (ai.duration > 0)
		{
			String playLength = TimeFormatter.formatDuration(ai.duration);
			setTotalTime(playLength);

			if (getSeekBar() != null)
				seekBar.setMax(ai.duration * 1000);
		}

		// The cached position is shown first; syncWithService can then replace the display with
		// the live service state.
		restoreSeekPosition(ai.uri);

        updateGotoCurrentItem();

        updateMenuItems();

        syncWithService();

        getActivityTitleForAnalytics();
        String analyticsActivityTitle = "Podcast" + " (" + AppHelper.getActivityTitle(this, activityIndex) + ")";
	}

	/**
	 * A download can start for any state except QUEUED, DOWNLOADING, DOWNLOADED and PLAYING, so
	 * NONE, ERROR and CANCELLED all allow a new attempt. Returns false while the cache service is
	 * unbound.
	 */
	private boolean canDownload(String fileUrl)
	{
		if (cacheService == null) return false;
		CacheItem.CacheState cacheState = cacheService.getState(fileUrl);
		return (cacheState != CacheItem.CacheState.QUEUED) && (cacheState != CacheItem.CacheState.DOWNLOADING) && (cacheState != CacheItem.CacheState.DOWNLOADED) && (cacheState != CacheItem.CacheState.PLAYING);
	}

	/**
	 * Drives the cancel option: true only while the URL is queued or downloading.
	 */
	private boolean isQueuedOrDownloading(String fileUrl)
	{
		if (cacheService == null) return false;
		CacheItem.CacheState cacheState = cacheService.getState(fileUrl);
		return (cacheState == CacheItem.CacheState.QUEUED) || (cacheState == CacheItem.CacheState.DOWNLOADING);
	}

	/**
	 * Reacts to cache service broadcasts; apart from LOADED, each branch acts only when the
	 * broadcast's URL equals the shown episode's URL.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			final String action = intent.getAction();

			if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED".equals(action))
			{
				final String filename = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILENAME");
				// A load of either cache file can change what is cached, so the menu items are
				// recomputed.
				if ((filename != null) && (filename.equals("audio_cache.dat") || (filename.equals("Podcast_1607888793_6b119f5446_cache.dat"))))
				{
					updateMenuItems();
				}
			}
			else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADING".equals(action))
			{
				final String fileUrl = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if ((fileUrl != null) && (fileUrl.length() > 0))
				{
					if (fileUrl.equals(getCurrentUrl()))
					{
						updateMenuItems();
					}
				}
			}
			else if (("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED".equals(action)) || ("com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)))
			{
				final String fileUrl = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if ((fileUrl != null) && (fileUrl.length() > 0))
				{
					if (fileUrl.equals(getCurrentUrl()))
					{
						// After a finished or already-present download the progress bar goes, the
						// menu switches from download to delete, and the status reads DOWNLOADED.
						hideDownloadProgress();
						updateMenuItems();
						setStatusText(CacheItem.CacheState.DOWNLOADED);

						if (fileUrl != null)
						{
							if ((cacheService != null) && (playlist != null))
							{
								// -1 stands for "no audio service on this track". In that case only the
								// state is stored and the saved position is left as it was.
								int position = (isPlayingCurrentTrack()) ? audioService.getPosition() : -1;
								if (position != -1)
									cacheService.setProgressAndState(fileUrl, position, CacheItem.CacheState.DOWNLOADED);
								else
									cacheService.setState(fileUrl, CacheItem.CacheState.DOWNLOADED);
							}
						}
					}
				}
			}
			else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED".equals(action))
			{
				final String fileUrl = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if ((fileUrl != null) && (fileUrl.length() > 0))
				{
					if (fileUrl.equals(getCurrentUrl()))
					{
						setStatusMessage(context.getString(R.string.status_deleted));

						// The deletion message is shown at once, and after 4500 ms the runnable
						// replaces it with the playback state or the cache state and refreshes the
						// menu.
						if (handler != null)
						{
							Runnable runnable = new Runnable()
							{
								@Override
								public void run()
								{
									if (audioService != null)
									{
										if (audioService.isPlaying())
											setStatusText(CacheItem.CacheState.PLAYING);
										else if (audioService.isPaused())
											setStatusText(CacheItem.CacheState.PAUSED);
										else
										{
											if (cacheService != null)
												setStatusText(cacheService.getState(getCurrentUrl()));
										}
									}
									else if (cacheService != null)
									{
										setStatusText(cacheService.getState(getCurrentUrl()));
									}

									updateMenuItems();
								}
							};
							// The delay is in milliseconds, so the deletion message stays for four
							// and a half seconds.
							handler.postDelayed(runnable, 4500);
						}

						Toast.makeText(Podcast_1607888793_6b119f5446_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
					}
				}
			}
			else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED".equals(action))
			{
				final String fileUrl = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if ((fileUrl != null) && (fileUrl.length() > 0))
				{
					if (fileUrl.equals(getCurrentUrl()))
					{
						setStatusText(CacheItem.CacheState.CANCELLED);
						updateMenuItems();
					}
				}
			}
			else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR".equals(action))
			{
				final String fileUrl = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if ((fileUrl != null) && (fileUrl.length() > 0))
				{
					if (fileUrl.equals(getCurrentUrl()))
					{
						final String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
						// A non-empty error message from the broadcast is shown in full; otherwise
						// the generic ERROR label is used.
						if ((errorMessage != null) && (errorMessage.length() > 0))
							setStatusMessage(context.getString(R.string.error_message, errorMessage));
						else
							setStatusText(CacheItem.CacheState.ERROR);
						updateMenuItems();
					}
				}
			}
			else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE".equals(action))
			{
				// This action carries the URL under the FILE extra rather than FROM_URI.
				final String fileUrl = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILE");
				if ((fileUrl != null) && (fileUrl.length() > 0))
				{
					if (fileUrl.equals(getCurrentUrl()))
					{
						final String stateName = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.STATUS");
						if (stateName != null)
						{
							// The state arrives as an enum name; valueOf throws
							// IllegalArgumentException for a name that is not a CacheState
							// constant.
							CacheItem.CacheState state = CacheItem.CacheState.valueOf(stateName);
							setStatusText(state);
							updateMenuItems();
						}
					}
				}
			}
		}
	}

	/**
	 * Reacts to audio service broadcasts about state, position, track changes and errors.
	 */
	@SuppressWarnings("WeakerAccess")
	public class AudioServiceReceiver extends BroadcastReceiver
	{
	    @Override
	    public void onReceive(Context context, Intent intent)
	    {
	        String action = intent.getAction();

	        if ("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED".equals(action))
	        {
	            String state = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 0);
				AudioItem currentItem = (AudioItem)intent.getParcelableExtra("com.mivorio.dev22397.app142262.extra.CURRENT_ITEM");

				// The state is applied only for player type 2 when the playlist's current index is
				// the shown track and the broadcast's item matches it; any other state broadcast
				// resets the seek bar, shows the play button and stops the blink.
				if ((playerType == 2) && (playlist != null) && (currentItem != null) && (playlist.getCurrentIndex() == trackIndex) && (currentItem.isSameAs(playlist.getCurrentItem())))
				{
					updatePlaybackState(AudioService.PlaybackState.valueOf(state));

					if (AudioService.PlaybackState.valueOf(state) == AudioService.PlaybackState.Playing)
					{
						// A track the service starts playing may differ from the one on screen, so
						// the goto-current item is recomputed.
						updateGotoCurrentItem();
					}
				}
				else
				{
					resetProgress();
					updatePlayPauseButtons(false);
					stopTimeBlink();
				}
	        }
	        else if ("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED".equals(action))
	        {
		        String fileUrl = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILE");
				// Only positions for the shown file are used; each one also updates the cached
				// progress, so the position survives leaving the screen.
				if (!isCurrentFile(fileUrl))
					return;

		        int seekPosition = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.SEEK_POSITION", 0);
				if (getSeekBar() != null)
				{
					seekBar.setProgress(seekPosition);
					setCurrentTime(TimeFormatter.format(seekPosition));
				}

		        if (cacheService != null)
		        {
			        cacheService.setProgress(fileUrl, seekPosition);
		        }
	        }
	        else if ("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
	        {
	            // Nothing shown for the now-playing text.
	        }
	        else if ("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED".equals(action))
	        {
		        // The screen follows the service to its new track only when both use the same
		        // playlist and the index actually changed.
		        int newTrack = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", -1);
		        if ((newTrack != trackIndex) && (isPlayingPlaylist()))
		        {
			        loadTrack(newTrack);
		        }
	        }
	        else if ("com.mivorio.dev22397.app142262.broadcast.ERROR".equals(action))
	        {
				// Errors are shown only while the audio service is bound.
				if (audioService != null)
		            setStatusText(CacheItem.CacheState.ERROR);
	        }
	    }
	}

	/**
	 * Reacts to file downloader broadcasts for the shown episode: progress text and bar,
	 * cancellation and errors.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			final String action = intent.getAction();

			if ("com.mivorio.dev22397.app142262.FileDownloader.broadcast.PROGRESS".equals(action))
			{
				final String fileUrl = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if ((fileUrl != null) && (fileUrl.length() > 0))
				{
					if (fileUrl.equals(getCurrentUrl()))
					{
						long progress = intent.getLongExtra("com.mivorio.dev22397.app142262.extra.PROGRESS_BYTES", 0);
						long contentLength = intent.getLongExtra("com.mivorio.dev22397.app142262.extra.TOTAL_BYTES", 0);
						// With a known total size the status shows "x of y" and the bar is filled;
						// with a total of 0 or less only the downloaded amount is shown and the
						// bar is left alone.
						if (contentLength > 0)
						{
							final String status = TimeFormatter.formatProgress(context, progress, contentLength, context.getString(R.string.downloading_x_of_y_bytesize));
							setStatusMessage(status);

							// Both byte counts go through toProgressValue so that the long values
							// can be used as the int progress and maximum of the ProgressBar.
							int progressValue = TimeFormatter.toProgressValue(progress);
							int maxValue = TimeFormatter.toProgressValue(contentLength);
							setDownloadProgress(progressValue, maxValue);
						}
						else
						{
							final String status = TimeFormatter.formatProgress(context, progress, context.getString(R.string.downloading_x_bytesize));
							setStatusMessage(status);
						}
						updateMenuItems();
					}
				}
			}
			else if ("com.mivorio.dev22397.app142262.FileDownloader.broadcast.CANCELLED".equals(action))
			{
				final String fileUrl = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");

				if ((fileUrl != null) && (fileUrl.length() > 0))
				{
					if (fileUrl.equals(getCurrentUrl()))
					{
						setStatusText(CacheItem.CacheState.CANCELLED);
						hideDownloadProgress();
						updateMenuItems();
					}
				}
			}
			else if ("com.mivorio.dev22397.app142262.FileDownloader.broadcast.ERROR".equals(action))
			{
				final String fileUrl = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if ((fileUrl != null) && (fileUrl.length() > 0))
				{
					if (fileUrl.equals(getCurrentUrl()))
					{
						final String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
						if ((errorMessage != null) && (errorMessage.length() > 0))
							setStatusMessage(context.getString(R.string.error_message, errorMessage));
						else
							setStatusText(CacheItem.CacheState.ERROR);
						hideDownloadProgress();
						updateMenuItems();
					}
				}
			}
		}
	}

	/**
	 * The runnable flips the elapsed time between visible and invisible on each tick of
	 * BlinkTimer, the cue shown while playback is paused.
	 */
	@SuppressWarnings("FieldCanBeLocal")
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable()
	{
		@Override
		public void run()
		{
			if (timeCurrent != null)
			{
				timeCurrent.setVisibility(timeBlinkVisible ? View.VISIBLE : View.INVISIBLE);
				timeBlinkVisible = !timeBlinkVisible;
			}
		}
	});

	private void startTimeBlink()
	{
		if (blinkTimer != null)
			blinkTimer.start();
	}

	/**
	 * After stopping, the elapsed time is forced visible so a stop mid-blink does not leave it
	 * hidden.
	 */
	private void stopTimeBlink()
	{
		if ((blinkTimer != null) && (timeCurrent != null))
		{
			blinkTimer.stop();
			timeCurrent.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * True when the service holds the same playlist, whatever track it is on.
	 */
	private boolean isPlayingPlaylist()
	{
		return ((audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())));
	}

	/**
	 * True when the playlist's own current index is the shown track; it does not consult the
	 * service.
	 */
	private boolean isPlaylistOnTrack()
	{
		return ((playlist != null) && (playlist.getCurrentIndex() == trackIndex));
	}

	/**
	 * Strictest check: same playlist and the service's currentIndex equals the shown track.
	 * Seeking, pausing and the DOWNLOADED progress store all require it.
	 */
	private boolean isPlayingCurrentTrack()
	{
		return ((audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())) && (audioService.currentIndex == trackIndex));
	}

	private boolean isCurrentFile(String url)
	{
		String currentUrl = getCurrentUrl();
		return ((url != null) && (url.length() > 0) && (url.equals(currentUrl)));
	}

	/**
	 * Exactly one of play and pause is visible, and a click on the buttons container does the
	 * visible button's action.
	 */
	private void updatePlayPauseButtons(boolean playing)
	{
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);

		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);

		if (buttonsView == null)
			buttonsView = findViewById(R.id.buttons);
		if (buttonsView != null)
		{
			buttonsView.setOnClickListener(playing ? pauseClickListener : playClickListener);
		}

		if (playButton != null)
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		if (pauseButton != null)
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
	}

	private SeekBar getSeekBar()
	{
		if (seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		return seekBar;
	}

	/**
	 * Returns 0 when the seek bar can't be found, so playback then starts from the beginning.
	 */
	private int getSeekPosition()
	{
		return getSeekBar() != null ? seekBar.getProgress() : 0;
	}

	private void setCurrentTime(String currentTime)
	{
		if (timeCurrent == null)
			timeCurrent = (TextView)findViewById(R.id.time_current);

		if (timeCurrent != null)
			timeCurrent.setText(currentTime);
	}

	private void resetProgress()
	{
		if (seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);

		setCurrentTime("0:00");
	}

	/**
	 * STOPPED and READY show an empty status; any other state shows its label.
	 */
	private void setStatusText(CacheItem.CacheState cacheState)
	{
		if (statusText == null)
			statusText = (TextView)findViewById(R.id.status_text);
		if (statusText != null)
		{
			String statusString = "";

			if ((cacheState == CacheItem.CacheState.STOPPED) || (cacheState == CacheItem.CacheState.READY))
				statusString = "";
			else
				statusString = cacheState.getLabel(this);

			statusText.setText(statusString);
		}
	}

	private void setStatusMessage(String statusMessage)
	{
		if (statusText == null)
			statusText = (TextView)findViewById(R.id.status_text);
		if (statusText != null)
			statusText.setText(statusMessage);
	}

	/**
	 * Looks the seek bar up again on every call. When the service is prepared on the shown track
	 * it shows live duration and position and starts the updater; otherwise it shows the cached
	 * position for the shown episode, or 0.
	 */
	private void setupSeekBar()
	{
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if ((seekBar != null) && (audioService != null))
		{
			boolean isPlayingPlaylist = ((playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())) && (audioService.currentIndex == trackIndex));

			if ((audioService.isPrepared()) && (isPlayingPlaylist))
			{
				seekBar.setMax(audioService.getDuration());

				int currentPos = audioService.getPosition();
				if (currentPos > 0)
				{
					seekBar.setProgress(currentPos);
					setCurrentTime(TimeFormatter.format(currentPos));
				}
				else
				{
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}

				int duration = audioService.getDuration();
				String durationTime = (duration > 0) ? TimeFormatter.format(duration) : "0:00";
				setTotalTime(durationTime);

                // The first update is posted one second later, and progressUpdater keeps reposting
                // itself while playing.
                if (audioService.isPlaying())
		            seekBar.postDelayed(progressUpdater, 1000);
			}
			else
			{
				// Show the last position saved in the cache for this track.

				AudioItem track = (playlist != null) ? playlist.getItem(trackIndex) : null;
				if ((cacheService != null) && (track != null))
				{
					int position = cacheService.getProgress(track.uri);
					if (position > 0)
					{
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				else
				{
					seekBar.setProgress(0);
				}
			}

			// A fresh listener is attached on every call and replaces the previous one.
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
				{
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
					{
						// Only user drags seek; the programmatic setProgress calls from the
						// updater arrive with fromUser false and so never send the service back.
						// Off-track drags still update the time and the cached position.
						if (fromUser && (audioService != null))
						{
							boolean isPlayingPlaylist = ((playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())) && (audioService.currentIndex == trackIndex));
							if (isPlayingPlaylist)
							{
								audioService.seekTo(progress);
							}

							setCurrentTime(TimeFormatter.format(progress));

							if (cacheService != null)
							{
								cacheService.setProgress(getCurrentUrl(), progress);
							}
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar)
					{
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar)
					{
					}
				});

			// reset play/pause

			updatePlayPauseButtons(audioService.isPlaying() && isPlayingPlaylist);
		}
	}

	/**
	 * Refreshes the seek bar once per second from the service. The chain ends when the seek bar or
	 * service is gone or the service is no longer playing; a paused service gets one last refresh.
	 */
	private Runnable progressUpdater = new Runnable()
	{
		@Override
		public void run()
		{
			if ((seekBar == null) || (audioService == null))
				return;

			if (!audioService.isPlaying() && !audioService.isPaused())
				return;

			boolean isPlayingPlaylist = ((playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())) && (audioService.currentIndex == trackIndex));

			if (isPlayingPlaylist)
			{
				int currentPos = audioService.getPosition();
				if (currentPos > 0)
				{
					seekBar.setProgress(currentPos);
					setCurrentTime(TimeFormatter.format(currentPos));
				}
				else
				{
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}

			if (audioService.isPlaying()) // postpone updates only if still playing
				seekBar.postDelayed(progressUpdater, 1000);
		}
	};

	/**
	 * Returns "" when no episode is shown, and the receivers' non-empty checks keep such a value
	 * from matching any broadcast.
	 */
	private String getCurrentUrl()
	{
		if (playlist != null)
		{
			AudioItem currentTrack = playlist.getItem(trackIndex);
			if (currentTrack != null)
			{
				return currentTrack.uri;
			}
		}
		return "";
	}

	/**
	 * Without a bound cache service the status line is left unchanged.
	 */
	private void updateStatusFor(String fileUrl)
	{
		if (cacheService != null)
		{
			setStatusText(cacheService.getState(fileUrl));
		}
	}

	private void setTotalTime(String durationTime)
	{
		if (timeTotal == null)
			timeTotal = (TextView)findViewById(R.id.time_total);
		if (timeTotal != null)
			timeTotal.setText(durationTime);
	}

	/**
	 * Always hands this playlist to the service first, then picks a path: direct play for local,
	 * asset or live items; cached play; streaming; or, for other player types, queueing a download
	 * that starts playback when done.
	 */
	private void playTrack(PlayerType pType)
	{
		if ((playlist == null) || (!playlist.isValidIndex(trackIndex)))
			return;

		if (audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
			audioService.setActive(true);
		}

		AudioItem track = playlist.getItem(trackIndex);
		if (track == null)
			return;

		// Local files, content URIs and live streams skip the cache and are played directly.
		if ((track.isLocal()) || (track.isAsset()) || (track.isLiveStream()))
		{
			// Play directly without going through the cache.

			Intent i = createPlayIntent(track.uri);
			setStatusText(CacheItem.CacheState.PLAYING);
			startAndBindAudio(i);
		}
		else if ((!track.isLiveStream()) && (track.isRemote()))
		{
			if (cacheService == null)
			{
				Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
			}
			else if (cacheService.isCached(track.uri))
			{
				Intent i = createPlayIntent(track.uri);
				// For a cached file the status reads STREAMING only if the service is already
				// streaming this same file, otherwise PLAYING; the streaming branch below mirrors
				// this the other way round.
				setStatusText(((audioService != null) && (isCurrentFile(audioService.getCurrentItem().uri)) && (audioService.isStreaming()))
						? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING);
				startAndBindAudio(i);
			}
			else if (pType == PlayerType.STREAM)
			{
				Intent i = createPlayIntent(track.uri);
				setStatusText(((audioService != null) && (isCurrentFile(audioService.getCurrentItem().uri)) && (audioService.isPlayingLocal()))
						? CacheItem.CacheState.PLAYING : CacheItem.CacheState.STREAMING);
				startAndBindAudio(i);
			}
			else if (canDownload(track.uri))
			{
				// Download first; playback starts from the cache.

				String fileUrl = track.uri;
				if ((fileUrl != null) && (fileUrl.length() > 0))
				{
					if (StorageUtils.isExternalStorageAvailable())
					{
						// The current seek position is stored before queueing, so playback after
						// the download can resume there; this call passes true where the plain
						// Download actions pass false.
						cacheService.setProgress(track.uri, getSeekPosition());
						if (!cacheService.queueDownload(fileUrl, true))
						{
							Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	// Builds the play request for the current track and remembers the seek position in the cache.
	private Intent createPlayIntent(String fileUrl)
	{
		// The start point is read from the seek bar, so a restored cached position or a user drag
		// becomes the position the service is asked to seek to.
		Intent i = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
		i.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
		i.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
		int seekPosition = getSeekPosition();
		i.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", seekPosition);
		if (cacheService != null)
			cacheService.setProgress(fileUrl, seekPosition);
		return i;
	}

	/**
	 * The service is started first so it receives the PLAY intent even if no bind exists. When
	 * already bound, no connect callback will follow, so the seek bar is refreshed here instead.
	 */
	private void startAndBindAudio(Intent i)
	{
		startService(i);

		if (!serviceBound)
		{
			bindPending = true;
			bindService(i, audioConnection, Context.BIND_AUTO_CREATE);
		}
		else
		{
			setupSeekBar();
		}
	}

	private void pausePlayback()
	{
		// Pause is sent only when the service is on the shown track of this playlist, and the
		// cache records PAUSED before the intent goes out.
		boolean isPlayingPlaylist = ((audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())) && (audioService.currentIndex == trackIndex));
		if (isPlayingPlaylist)
		{
			if (cacheService != null)
				cacheService.setState(getCurrentUrl(), CacheItem.CacheState.PAUSED);

			Intent i = new Intent("com.mivorio.dev22397.app142262.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
			startService(i);
		}
    }

	/**
	 * The bar hides itself once progress reaches the maximum: 50 of 100 shows it, 100 of 100 hides
	 * it.
	 */
	private void setDownloadProgress(int progress, int maxValue)
	{
		if (downloadProgress == null)
			downloadProgress = (ProgressBar)findViewById(R.id.download_progress);

		if (downloadProgress != null)
		{
			downloadProgress.setMax(maxValue);
			downloadProgress.setProgress(progress);
			downloadProgress.setVisibility(progress < maxValue ? View.VISIBLE : View.GONE);
		}
	}

	private void hideDownloadProgress()
	{
		if (downloadProgress == null)
			downloadProgress = (ProgressBar)findViewById(R.id.download_progress);

		if (downloadProgress != null)
			downloadProgress.setVisibility(View.GONE);
	}

	/**
	 * NONE when the cache service is unbound, so callers treat an unbound cache as "nothing
	 * known".
	 */
	private CacheItem.CacheState getCacheStatus(String fileUrl)
	{
		return (cacheService != null) ? cacheService.getState(fileUrl) : CacheItem.CacheState.NONE;
	}

	// The fileUrl is what we use to identify the file when downloading and storing in cacheService.
	private void restoreSeekPosition(String fileUrl)
	{
		// A stored progress of 0 or less leaves the seek bar and time untouched.
		if (cacheService != null)
		{
			int fileProgress = cacheService.getProgress(fileUrl);
			if ((fileProgress > 0) && (getSeekBar() != null))
			{
				seekBar.setProgress(fileProgress);
				setCurrentTime(TimeFormatter.format(fileProgress));
			}
		}
	}

	/**
	 * Applies the same visibility rules as onPrepareOptionsMenu but only invalidates the menu when
	 * an item's visibility actually changes, so frequent progress broadcasts don't rebuild it each
	 * time.
	 */
	private void updateMenuItems()
	{
		boolean invalidateOptions = false;

		if ((cacheService != null) && (playlist != null))
		{
			String currentUrl = getCurrentUrl();
			AudioItem currentTrack = playlist.getItem(trackIndex);
			boolean isStreamingDownload = ((currentTrack != null) && (currentTrack.isRemote()) && (!cacheService.isCached(currentUrl)));

			if (downloadItem != null)
			{
				boolean visible = downloadItem.isVisible();
				boolean newVisible = isStreamingDownload && (canDownload(currentUrl));
				if (visible != newVisible)
				{
					downloadItem.setVisible(newVisible);
					invalidateOptions = true;
				}
			}

			if (cancelDownloadItem != null)
			{
				boolean visible = cancelDownloadItem.isVisible();
				boolean newVisible = isStreamingDownload && (isQueuedOrDownloading(currentUrl));
				if (visible != newVisible)
				{
					cancelDownloadItem.setVisible(newVisible);
					invalidateOptions = true;
				}
			}

			if (deleteItem != null)
			{
				boolean visible = deleteItem.isVisible();
				boolean newVisible = (currentTrack != null) && (currentTrack.isRemote()) && (cacheService.isCached(getCurrentUrl()));
				if (visible != newVisible)
				{
					deleteItem.setVisible(newVisible);
					invalidateOptions = true;
				}
			}
		}
		else
		{
			if ((downloadItem != null) && (downloadItem.isVisible()))
			{
				downloadItem.setVisible(false);
				invalidateOptions = true;
			}

			if ((cancelDownloadItem != null) && (cancelDownloadItem.isVisible()))
			{
				cancelDownloadItem.setVisible(false);
				invalidateOptions = true;
			}

			if ((deleteItem != null) && (deleteItem.isVisible()))
			{
				deleteItem.setVisible(false);
				invalidateOptions = true;
			}
		}

		if (invalidateOptions)
		{
			supportInvalidateOptionsMenu();
		}
	}

	/**
	 * Same rule as in onPrepareOptionsMenu, expressed through isPlayingPlaylist and
	 * isPlaylistOnTrack; the menu is invalidated only on a change.
	 */
	private void updateGotoCurrentItem()
	{
		if (gotoCurrentItem != null)
		{
			boolean visible = gotoCurrentItem.isVisible();
			boolean newVisible = ((audioService != null) && (trackIndex != -1) && (isPlayingPlaylist()) && (!isPlaylistOnTrack()));
			if (visible != newVisible)
			{
				gotoCurrentItem.setVisible(newVisible);
				supportInvalidateOptionsMenu();
			}
		}
	}

	private class PlayClickListener implements View.OnClickListener
	{
	    @Override
	    public void onClick(View view)
	    {
			// The play button follows the player type read from preferences in onStart.
			playTrack(playerType);

			getActivityTitleForAnalytics();
		}
	}

	private class PauseClickListener implements View.OnClickListener
	{
	    @Override
	    public void onClick(View view)
	    {
	        pausePlayback();
	    }
	}

	/**
	 * Builds the long-press menu from the cache and playback state; ids 11 to 19 are the ones
	 * handled in onContextItemSelected.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo)
	{
		super.onCreateContextMenu(contextMenu, view, contextMenuInfo);

		ContextMenu menu = contextMenu;
		if (menu == null) return;
		menu.setHeaderTitle(R.string.audio_context_menu_title);

		String fileUrl = getCurrentUrl();

		if ((cacheService != null) && (playlist != null))
		{
			AudioItem track = playlist.getItem(trackIndex);
			boolean isStreamingDownload = ((track != null) && (track.isRemote()) && (!cacheService.isCached(fileUrl)));

			if (isStreamingDownload)
			{
				// Depending on the state of the downloader, show the appropriate menu items.

				if ((downloadAllowed) && (canDownload(getCurrentUrl())))
				{
					addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
					addMenuItem(menu, 12, R.string.audio_context_menu_download);
				}

				if (isQueuedOrDownloading(getCurrentUrl()))
				{
					addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
				}

				CacheItem.CacheState cacheState = (cacheService != null) ? cacheService.getState(fileUrl) : CacheItem.CacheState.NONE;
				// Stream is offered unless the file is already streaming, downloading, downloaded,
				// playing or paused.
				boolean fileIsPlayable =
						(cacheService != null) &&
								((cacheState != CacheItem.CacheState.STREAMING)
										&& (cacheState != CacheItem.CacheState.DOWNLOADING)
										&& (cacheState != CacheItem.CacheState.DOWNLOADED)
										&& (cacheState != CacheItem.CacheState.PLAYING)
										&& (cacheState != CacheItem.CacheState.PAUSED));

				if (fileIsPlayable)
	                addMenuItem(menu, 14, R.string.audio_context_menu_stream);

				if ((audioService != null) && (isPlayingCurrentTrack()) && (audioService.isPlaying()))
					addMenuItem(menu, 16, R.string.audio_context_menu_pause);
				if ((audioService != null) && (isPlayingCurrentTrack()) && ((audioService.isPlaying()) || (audioService.isPaused())))
					addMenuItem(menu, 17, R.string.audio_context_menu_stop);
			}
			else
			{
				// isPlayingCurrentTrack is false whenever audioService is null, so in this branch
				// Play is always added.
				if (audioService == null)
				{
					if ((isPlayingCurrentTrack()) && (audioService.isPlaying()))
					{
						// Do not add the Play menu option
					}
					else
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
				}
				else
				{
					if ((isPlayingCurrentTrack()) && (audioService.isPlaying()))
					{
						// Do not add the Play menu option
					}
					else
						addMenuItem(menu, 15, R.string.audio_context_menu_play);

					if ((isPlayingCurrentTrack()) && (audioService.isPlaying()))
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					if ((isPlayingCurrentTrack()) && ((audioService.isPlaying()) || (audioService.isPaused())))
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
				}
			}

			// Uses the seekBar field without a fresh lookup, so after onStop and before a new
			// lookup Rewind is not offered.
			if ((seekBar != null) && (seekBar.getProgress() > 0))
			{
				addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
			}

			if (cacheService.isCached(getCurrentUrl()))
			{
				addMenuItem(menu, 19, R.string.audio_context_menu_delete);
			}
		}
	}

	/**
	 * Never assigned again in this class, so downloads are always allowed.
	 */
	private static boolean downloadAllowed = true;

	/**
	 * Cases 11, 14 and 15 break to reach the analytics call at the end; every other case returns
	 * directly.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem menuItem)
	{
		switch (menuItem.getItemId())
		{
			case 11: // Download file and play from the cache.
			{
				AudioItem track = (playlist != null) ? playlist.getItem(trackIndex) : null;
				if (track == null)
					return true;

				// A new request code per call gives each download-and-play its own PendingIntent
				// rather than reusing an earlier one.
				int requestCode = RequestCodes.next();
				PendingIntent playPendingIntent = Podcast_1607888793_6b119f5446.createPlayPendingIntent(this, playlist, trackIndex, track.title, requestCode);

				if (cacheService != null)
				{
					cacheService.queueDownloadWithOptions(getCurrentUrl(), false, true, playPendingIntent);
				}
				else
				{
					Intent i = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					i.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentUrl());
					i.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", true);
					i.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY_INTENT", playPendingIntent);
					startService(i);
				}
				break;
			}
			case 12: // Download file (do not stream)
			{
				if (cacheService != null)
				{
					cacheService.queueDownload(getCurrentUrl(), false);
				}
				else
				{
					Intent i = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					i.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentUrl());
					i.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);
					startService(i);
				}
				return true;
			}
			case 13: // Cancel download
			{
				if (cacheService != null)
					cacheService.cancelDownload(getCurrentUrl());
				return true;
			}
			case 14: // Stream
			{
				// Forces streaming whatever player type the preferences set.
				playTrack(PlayerType.STREAM);
				break;
			}
			case 15: // Play
			{
				playTrack(playerType);
				break;
			}
			case 16: // Pause
			{
				if (isPlayingCurrentTrack())
					pausePlayback();
				return true;
			}
			case 17: // Stop
			{
				if (isPlayingPlaylist())
				{
					Intent i = new Intent("com.mivorio.dev22397.app142262.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(i);
				}
				return true;
			}
			case 18: // Rewind
			{
				if (isPlayingPlaylist())
				{
					// The service is rewound only when it is on the shown track; the cached
					// position and seek bar are reset in either case.
					if (isPlayingCurrentTrack())
						audioService.seekTo(0);

					if (cacheService != null)
					{
						cacheService.setProgress(getCurrentUrl(), 0);
					}

					if (getSeekBar() != null)
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				return true;
			}
			case 19: // Delete
			{
				if (cacheService != null)
				{
					cacheService.deleteCache(getCurrentUrl());
				}
				else
				{
					Intent i = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					i.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentUrl());
					startService(i);
				}
				return true;
			}
			default:
			{
				return super.onContextItemSelected(menuItem);
			}
		}

		// Count the activity as reached via a context menu command.
		getActivityTitleForAnalytics();

		return true;
	}
}
