/*
 * Shows one podcast episode from a playlist and controls its playback and download. onStart binds
 * to an audio service and a cache service and registers three local broadcast receivers; onStop
 * saves the cache, unbinds both services and unregisters the receivers. The service connections
 * reconcile this screen's playlist with the audio service's playlist and restore saved seek
 * progress. showTrack fills the detail views for one index, then refreshes status, seek bar, menus
 * and play/pause buttons. Buttons and both menus call the bound services directly or, when a
 * service is not bound, start it with an action intent. Broadcasts keep the screen in step with
 * the shown track by matching its URL or index, and playlist and trackIndex are the state that
 * most methods read.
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

import com.mivorio.dev22397.app142262.AudioService.PlaybackState;
import com.mivorio.dev22397.app142262.CacheItem.CacheState;

import java.util.Date;

public class Podcast_1607889948_2050ea1c07_Episode extends MivorioActivity
{
	/**
	 * Item ids for the context menu, added in onCreateContextMenu and matched in
	 * onContextItemSelected; the values must stay distinct from each other.
	 */
	private static final int MENU_ID_DOWNLOAD_AND_PLAY = 11;
	private static final int MENU_ID_DOWNLOAD = 12;
	private static final int MENU_ID_CANCEL_DOWNLOAD = 13;
	private static final int MENU_ID_STREAM = 14;
	private static final int MENU_ID_PLAY = 15;
	private static final int MENU_ID_PAUSE = 16;
	private static final int MENU_ID_STOP = 17;
	private static final int MENU_ID_REWIND = 18;
	private static final int MENU_ID_DELETE = 19;

	/**
	 * Gates the download entries in both menus; because it is static, a change would apply to
	 * every instance of this screen.
	 */
	private static boolean downloadsEnabled = true;

	/**
	 * -1 means the analytics index has not been looked up yet; onCreate resolves it once and
	 * showTrack reads it.
	 */
	int analyticsId = -1;
	/**
	 * Shared by all instances; isParentReachable asks it whether a parent screen can be reached.
	 */
	private static MivorioActivity.ActivityHelper navigationHelper = new MivorioActivity.ActivityHelper();

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Podcast Episode";
	}

	/**
	 * Index of the shown item in playlist, with -1 for none. Only showTrack sets it, and only
	 * after the item lookup succeeds; onSaveInstanceState stores it under "Track".
	 */
	private int trackIndex = -1;
	private boolean shareEnabled = true;

	/**
	 * Mode used by the play button and the context Play entry; onStart reloads it from
	 * preferences. For an uncached remote item, STREAM streams it and any other value queues a
	 * download in startPlayback.
	 */
	private PlayerType playMode = PlayerType.STREAM;

	private AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
	private FileDownloaderReceiver fileDownloaderReceiver;
	private AudioCacheService audioCacheService;
	private AudioCacheServiceReceiver audioCacheReceiver;
	/**
	 * The "connected" flags are set by the connection callbacks, the "requested" flags when
	 * bindService is called. onStop unbinds when either is set, so a bind still pending is
	 * released too, and onStart skips binding while a request is open.
	 */
	private boolean cacheServiceConnected;
	private boolean audioConnected;
	private boolean audioBindRequested;
	private boolean cacheBindRequested;
	/**
	 * Runs the delayed status restore that follows a DELETED broadcast.
	 */
	private final Handler handler = new Handler();
	/**
	 * Default tint, replaced by applyTintColor from the theme or the toolbar swatch.
	 */
	private int tintColor = 0xdfffffff;

	private Playlist playlist;
	private LocalBroadcastManager localBroadcastManager;

	/**
	 * Captured in onCreateOptionsMenu and null until the options menu exists, so each method that
	 * toggles them checks for null first.
	 */
	private MenuItem gotoCurrentItem, downloadItem, cancelDownloadItem, deleteItem;
	/**
	 * Cached view lookups; onStop clears seekBar and statusText, and the lazy getters find them
	 * again on next use.
	 */
	private SeekBar seekBar;
	private ProgressBar downloadProgress;
	private TextView timeTotalText, timeCurrentText, statusText;
	private ImageButton playButton, pauseButton;
	/**
	 * Kept as single instances so updatePlayPauseButtons can swap the click target of the buttons
	 * container between them.
	 */
	private PlayClickListener playClickListener = new PlayClickListener();
	private PauseClickListener pauseClickListener = new PauseClickListener();
	private View buttonsView;
	private int toolbarColor;

	/**
	 * Starts the shown track in the mode loaded from preferences.
	 */
	final class PlayClickListener implements View.OnClickListener
	{
		@Override
		public final void onClick(View v) {
			startPlayback(playMode);
			getActivityTitleForAnalytics();
		}
	}

	/**
	 * Pauses the service only when it is on the shown track; see pausePlayback.
	 */
	final class PauseClickListener implements View.OnClickListener
	{
		@Override
		public final void onClick(View v) {
			pausePlayback();
		}
	}

	/**
	 * Reconciles playlists when the audio service binds, then aligns the seek bar, menu and blink
	 * state with the service.
	 */
	private ServiceConnection audioConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			// The binder hands out the service through a reference whose get() may yield null; in
			// that case the connection is not marked as connected and nothing else runs.
			ServiceBinder binder = (ServiceBinder)service;
			audioService = (AudioService)binder.serviceReference.get();
			if (audioService == null) {
				return;
			}

			audioConnected = true;

			// Placed before the playlist reconciliation, so the bar shows the live position only
			// if the service already holds this playlist instance's track.
			bindSeekBar();

			// With a playlist of our own: a missing or empty service playlist takes ours; an equal
			// playlist replaces ours with the service's instance, so both share one current index
			// and state; a different playlist replaces the service's only when it is not
			// preparing, playing or paused, which leaves playback started elsewhere running.
			if (playlist != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist == null || servicePlaylist.size() == 0) {
					audioService.setPlaylist(playlist);
					// Player type 2 is the same value that the START and PLAY intents of this
					// screen carry and that the STATE_CHANGED filter expects.
					audioService.playerType = 2;
				}
				else {
					if (playlist.isSamePlaylist(servicePlaylist)) {
						playlist = servicePlaylist;
					}
					else if (servicePlaylist.state != PlaybackState.Preparing && servicePlaylist.state != PlaybackState.Playing && servicePlaylist.state != PlaybackState.Paused) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
				}

				// Rebuilds the options menu so the goto-current and download entries take the
				// newly bound service into account.
				supportInvalidateOptionsMenu();

				// When the service is paused on the shown track, the time text starts blinking at
				// once instead of waiting for a state broadcast.
				if (audioService != null && playlist.getCurrentIndex() == trackIndex && audioService.state == PlaybackState.Paused) {
					AudioItem currentServiceItem = playlist.getCurrentItem();
					if (currentServiceItem != null && currentServiceItem.isSameAs(audioService.getCurrentItem())) {
						startTicker();
					}
				}
			}
			else {
				// Without a playlist of our own, the service's playlist is adopted only if it is
				// non-empty, uses player type 2 and was registered by this class, by an exact
				// class name or a name that contains the stored fragment; its current item is then
				// shown.
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist != null && servicePlaylist.size() > 0) {
					if (audioService.getPlayerType() == 2) {
						String connectionClassName = getClass().getName();
						if (connectionClassName.equals(servicePlaylist.className)
							|| connectionClassName.contains(servicePlaylist.classNameFragment)) {
							playlist = servicePlaylist;
							showTrack(playlist.getCurrentIndex());
						}
					}
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			// audioBindRequested stays set, so onStart does not issue a second bind while this
			// binding is still registered; onStop clears it.
			audioConnected = false;
			audioService = null;
		}
	};

	/**
	 * Selects the cache files when the cache service binds and restores the status and progress of
	 * the shown item.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			ServiceBinder binder = (ServiceBinder)service;
			audioCacheService = (AudioCacheService)binder.serviceReference.get();
			// Marked connected even when the reference yields null, which stops onStart from
			// binding again before onStop resets the flags.
			cacheServiceConnected = true;

			if (audioCacheService != null) {
				// Selects the shared cache file and preloads this podcast's own file; a LOADED
				// broadcast for either name later refreshes the download entries. onStart repeats
				// these two calls when the service is already bound.
				audioCacheService.setCurrentFile("audio_cache.dat");
				audioCacheService.preload("Podcast_1607889948_2050ea1c07_cache.dat");

				if (playlist != null) {
					AudioItem item = playlist.getItem(trackIndex);
					if (item != null) {
						updateCacheStatus(item.uri);

						//check if the same track is currently loaded in the audio service
						boolean isServicePlayingThis = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;

						//only restore the saved progress if this item is not currently loaded
						if (!isServicePlayingThis) {
							restoreSeekProgress(item.uri);
						}
					}

					// Runs whether or not an item was found, so the download entries are hidden
					// when the index has no item.
					updateDownloadMenuItems();
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			cacheServiceConnected = false;
			audioCacheService = null;
		}
	};

	@Override
	protected boolean isParentReachable() {
		// The "material" key is passed through to the helper, which decides whether the parent
		// screen can be reached.
		return navigationHelper.isReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		// Candidate parent screens come from a string-array resource rather than from code.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_episode_main);
	}

	@Override
	protected boolean isDetailActivity()
	{
		return true;
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	protected void onToolbarSwatchReady(int swatchColor, int textColor) {
		// A swatch of -1 leaves the controls and header backgrounds unchanged; the text color is
		// applied in either case, and -1 there means the theme color.
		if (swatchColor != -1) {
			toolbarColor = swatchColor;
			LinearLayout controlsLayout = (LinearLayout)findViewById(R.id.music_controls);
			if (controlsLayout != null) {
				controlsLayout.setBackgroundColor(toolbarColor);
			}
			LinearLayout headerLayout = (LinearLayout)findViewById(R.id.episode_header);
			if (headerLayout != null) {
				headerLayout.setBackgroundColor(toolbarColor);
			}
		}

		applyTintColor(textColor);
	}

	/**
	 * A color of -1 resolves the text color of the toolbar theme; when that attribute does not
	 * resolve (0), the previous tintColor is kept. The result is applied to the play and pause
	 * icons and to each text view of the header and controls that is present.
	 */
	private void applyTintColor(int color) {
		if (color == -1) {
			// fall back to the color of the toolbar theme
			int attr = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
			if (attr != 0) {
				tintColor = ThemeUtils.getTextColor(ThemeUtils.createThemedContext(this, attr));
			}
		}
		else {
			tintColor = color;
		}

		ImageView play = (ImageView)findViewById(R.id.play);
		if (play != null) {
			// SRC_IN keeps the icon's alpha and replaces its colors with the tint, so the icon
			// shape is kept in one flat color.
			play.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView pause = (ImageView)findViewById(R.id.pause);
		if (pause != null) {
			pause.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
		}

		TextView timeCurrent = (TextView)findViewById(R.id.time_current);
		if (timeCurrent != null) {
			timeCurrent.setTextColor(tintColor);
		}

		TextView statusText = (TextView)findViewById(R.id.status_text);
		if (statusText != null) {
			statusText.setTextColor(tintColor);
		}

		TextView timeTotal = (TextView)findViewById(R.id.time_total);
		if (timeTotal != null) {
			timeTotal.setTextColor(tintColor);
		}

		TextView trackText = (TextView)findViewById(R.id.track_text);
		if (trackText != null) {
			trackText.setTextColor(tintColor);
		}

		TextView dateText = (TextView)findViewById(R.id.date_text);
		if (dateText != null) {
			dateText.setTextColor(tintColor);
		}
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Podcast_1607889948_2050ea1c07_activity_title);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		localBroadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Podcast_1607889948_2050ea1c07_activity_title);

		{
			// Inflates the episode controls into the stub's place. NO_ID makes the inflated root
			// keep the id declared in its own layout instead of taking a new one; if nothing is
			// inflated the stub is hidden.
			final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
			if (stub != null) {
				stub.setLayoutResource(R.layout.episode_controls);
				stub.setInflatedId(View.NO_ID);
				View inflated = stub.inflate();
				if(inflated == null)
				{
					stub.setVisibility(View.GONE);
				}
			}
		}

		// Each control is registered for a context menu, so a long press opens the entries built
		// in onCreateContextMenu.
		playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
		}
		pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}
		buttonsView = findViewById(R.id.buttons);
		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}

		// Looked up once per instance; -1 triggers the lookup.
		if (analyticsId == -1) analyticsId = AppHelper.getActivityIndex(this, "com.mivorio.dev22397.app142262.Podcast_1607889948_2050ea1c07");

		if (savedInstanceState != null) {
			// Restores the shown index; onStart shows it once it has loaded the playlist.
			trackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && trackIndex != -1) {
				showTrack(trackIndex);
			}
		}

		if (playlist != null && trackIndex == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast_1607889948_2050ea1c07_PlaylistManager.getCurrentPlaylist();
				showTrack(trackIndex);
			}
		}

		findViewById(R.id.contentAdLayout);
		AdManager.loadAd();

		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Starts with the theme's toolbar text color until onToolbarSwatchReady supplies a swatch.
		applyTintColor(-1);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		findViewById(R.id.contentAdLayout);
		AdManager.loadAd();
	}

	@Override
	public void onDestroy() {
		// Stops the blink timer so its runnable no longer toggles the time text after the screen
		// is gone.
		if (blinkTimer != null) {
			blinkTimer.stop();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		finish();
		super.onBackPressed();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Entries appear only when both the cache service and a playlist are present; each
		// findItem check keeps an entry from being added twice if the same menu is populated
		// again.
		super.onCreateContextMenu(menu, v, menuInfo);

		if (menu == null) {
			return;
		}

		menu.setHeaderTitle(R.string.audio_context_menu_title);

		if (audioCacheService != null && playlist != null) {
			AudioItem item = playlist.getItem(trackIndex);

			// Remote items that are not cached get the download, cancel, stream, pause and stop
			// choices; local or cached items get play, pause and stop.
			if (item != null && item.isRemote() && !audioCacheService.isCached(getCurrentUrl())) {
				if (downloadsEnabled && isDownloadable(getCurrentUrl())) {
					if (menu.findItem(MENU_ID_DOWNLOAD_AND_PLAY) == null) menu.add(Menu.NONE, MENU_ID_DOWNLOAD_AND_PLAY, Menu.NONE, R.string.audio_context_menu_download_and_play);
					if (menu.findItem(MENU_ID_DOWNLOAD) == null) menu.add(Menu.NONE, MENU_ID_DOWNLOAD, Menu.NONE, R.string.audio_context_menu_download);
				}

				if (isQueuedOrDownloading(getCurrentUrl())) {
					if (menu.findItem(MENU_ID_CANCEL_DOWNLOAD) == null) menu.add(Menu.NONE, MENU_ID_CANCEL_DOWNLOAD, Menu.NONE, R.string.audio_context_menu_cancel_download);
				}

				// Stream is offered unless the item is already streaming, downloading, downloaded,
				// playing or paused; QUEUED or NONE, for example, still offers it.
				CacheState state = getCacheState(getCurrentUrl());
				if (state != CacheState.STREAMING && state != CacheState.DOWNLOADING && state != CacheState.DOWNLOADED && state != CacheState.PLAYING && state != CacheState.PAUSED) {
					if (menu.findItem(MENU_ID_STREAM) == null)
						menu.add(Menu.NONE, MENU_ID_STREAM, Menu.NONE, R.string.audio_context_menu_stream);
				}

				// Pause and Stop need the service on the shown track; Pause needs it playing, Stop
				// playing or paused.
				if (isCurrentTrackPlaying() && audioService.isPlaying()) {
					if (menu.findItem(MENU_ID_PAUSE) == null) menu.add(Menu.NONE, MENU_ID_PAUSE, Menu.NONE, R.string.audio_context_menu_pause);
				}
				if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
					if (menu.findItem(MENU_ID_STOP) == null) menu.add(Menu.NONE, MENU_ID_STOP, Menu.NONE, R.string.audio_context_menu_stop);
				}
			}
			else {
				if (audioService == null) {
					if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
						if (menu.findItem(MENU_ID_PLAY) == null) menu.add(Menu.NONE, MENU_ID_PLAY, Menu.NONE, R.string.audio_context_menu_play);
					}
				}
				else {
					// With the service bound, Play is offered unless the shown track is the one
					// currently playing.
					if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
						if (menu.findItem(MENU_ID_PLAY) == null) menu.add(Menu.NONE, MENU_ID_PLAY, Menu.NONE, R.string.audio_context_menu_play);
					}

					if (isCurrentTrackPlaying() && audioService.isPlaying()) {
						if (menu.findItem(MENU_ID_PAUSE) == null) menu.add(Menu.NONE, MENU_ID_PAUSE, Menu.NONE, R.string.audio_context_menu_pause);
					}

					if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
						if (menu.findItem(MENU_ID_STOP) == null) menu.add(Menu.NONE, MENU_ID_STOP, Menu.NONE, R.string.audio_context_menu_stop);
					}
				}
			}

			// Rewind is offered whenever the bar is past 0, whatever the service is doing.
			if ((seekBar != null && seekBar.getProgress() > 0)) {
				if (menu.findItem(MENU_ID_REWIND) == null) menu.add(Menu.NONE, MENU_ID_REWIND, Menu.NONE, R.string.audio_context_menu_rewind);
			}

			// Delete is offered for any cached item, remote or not.
			if (audioCacheService.isCached(getCurrentUrl())) {
				if (menu.findItem(MENU_ID_DELETE) == null) menu.add(Menu.NONE, MENU_ID_DELETE, Menu.NONE, R.string.audio_context_menu_delete);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int id = item.getItemId();
		Intent intent;
		switch (id) {
			case MENU_ID_STREAM : {
				// Streams regardless of playMode, since the entry is only offered for uncached
				// remote items.
				startPlayback(PlayerType.STREAM);
				getActivityTitleForAnalytics();
				return true;
			}
			case MENU_ID_PLAY : {
				startPlayback(playMode);
				getActivityTitleForAnalytics();
				return true;
			}
			case MENU_ID_PAUSE : {
				if (isCurrentTrackPlaying()) {
					pausePlayback();
				}
				return true;
			}
			case MENU_ID_STOP : {
				// Stop is sent when the service holds this playlist, even if it is on another
				// track of it.
				if (isServiceOnThisPlaylist()) {
					intent = new Intent("com.mivorio.dev22397.app142262.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(intent);
				}
				return true;
			}
			// Rewind clears the saved progress of the shown item and resets the bar; the service
			// moves to 0 only when it is on that item.
			case MENU_ID_REWIND : {
				// Rewind clears the saved progress of the shown item and resets the bar; the
				// service moves to 0 only when it is on that item.
				if (isServiceOnThisPlaylist()) {
					if (isCurrentTrackPlaying()) {
						audioService.seekTo(0);
					}
					if (audioCacheService != null) {
						audioCacheService.setProgress(getCurrentUrl(), 0);
					}
					if (getSeekBar() != null) {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
				return true;
			}
			case MENU_ID_DOWNLOAD : {
				// A bound service queues directly; otherwise a DOWNLOAD intent with the URL and
				// AUTOPLAY false starts the service, which receives the same request.
				if (audioCacheService != null) {
					audioCacheService.queueDownload(getCurrentUrl(), false);
				}
				else {
					intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentUrl());
					intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);
					startService(intent);
				}
				return true;
			}
			case MENU_ID_CANCEL_DOWNLOAD : {
				if (audioCacheService != null) {
					audioCacheService.cancelDownload(getCurrentUrl());
				}
				return true;
			}
			case MENU_ID_DOWNLOAD_AND_PLAY : {
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						// A fresh request code keeps this PendingIntent distinct, because the
						// platform treats PendingIntents that differ only in extras as the same
						// one and would reuse an earlier one.
						int requestCode = RequestCodes.next();
						PendingIntent pi = Podcast_1607889948_2050ea1c07.createPlayPendingIntent(this, playlist, trackIndex, audioItem.title, requestCode);

						if (audioCacheService != null) {
							// The PendingIntent is handed over with autoplay set, either directly
							// or as the AUTOPLAY_INTENT extra when the service is not bound.
							audioCacheService.queueDownloadWithOptions(getCurrentUrl(), false, true, pi);
						}
						else {
							intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentUrl());
							intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", true);
							intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY_INTENT", pi);
							startService(intent);
						}

						getActivityTitleForAnalytics();
					}
				}
				return true;
			}
			case MENU_ID_DELETE : {
				if (audioCacheService != null) {
					// Without a bound service, a DELETE intent starts the cache service with the
					// URL to remove.
					audioCacheService.deleteCache(getCurrentUrl());
				}
				else {
					intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentUrl());
					startService(intent);
				}
				return true;
			}
			default:
				return super.onContextItemSelected(item);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		// Only the index is saved; the playlist is fetched again from the playlist manager in
		// onStart.
		savedInstanceState.putInt("Track", trackIndex);
	}

	@Override
	public void onNewIntent(Intent intent) {
		// Reuses this screen for a new episode. setIntent makes later onStart calls read the new
		// extras; the playlist is replaced only when the manager has one, and a TRACK_INDEX of -1
		// keeps the shown track.
		if (intent != null) {
			setIntent(intent);

			Playlist newPlaylist = Podcast_1607889948_2050ea1c07_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				this.playlist = newPlaylist;
			}

			int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (trackIndex != -1) {
				showTrack(trackIndex);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		// Keeps references to the items that other methods toggle later, then forces share into
		// the action bar with the share icon, or removes it when sharing is off.
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		gotoCurrentItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		if (shareEnabled) {
			MenuItem share = menu.findItem(R.id.share);
			if (share != null) {
				share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				MenuItem listenToCast = share;
				if (listenToCast != null) {
					listenToCast.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					listenToCast.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}

		return super.onCreateOptionsMenu(inflater, menu, true);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Goto-current is visible only when the service holds an equal playlist and the playlist
		// has a current index other than the shown one; for example current 3 while showing 5
		// shows it, and showing 3 hides it.
		if (gotoCurrentItem != null) {
			if (playlist != null && audioService != null) {
				boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
				int serviceIndex = playlist.getCurrentIndex();
				gotoCurrentItem.setVisible(sameList && serviceIndex != -1 && serviceIndex != trackIndex);
			}
			else {
				gotoCurrentItem.setVisible(false);
			}
		}

		// Same visibility rules as updateDownloadMenuItems; all three are hidden when downloads
		// are off or the cache service or playlist is missing.
		if (downloadsEnabled && audioCacheService != null && playlist != null) {

			String currentUrl = getCurrentUrl();
			AudioItem item = playlist.getItem(trackIndex);
			boolean isRemote = item != null && item.isRemote();

			if (downloadItem != null) {
				downloadItem.setVisible(isRemote && !audioCacheService.isCached(currentUrl) && isDownloadable(currentUrl));
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(isRemote && !audioCacheService.isCached(currentUrl) && isQueuedOrDownloading(currentUrl));
			}
			if (deleteItem != null) {
				deleteItem.setVisible(isRemote && audioCacheService.isCached(currentUrl));
			}
		}
		else {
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

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		Intent intent;
		switch (id) {
			case R.id.goto_current_track: {
				// Jumps to the playlist's current item, or tells the user that there is none or
				// that no playlist is loaded.
				if (playlist != null) {
					int currentIndex = playlist.getCurrentIndex();
					if (currentIndex != -1) {
						showTrack(currentIndex);
					}
					else {
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				return true;
			}
			case R.id.share: {
				String trackInfo = "";
				String title = getTitle().toString();
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						String itemTitle = audioItem.title;
						String artist = audioItem.artist;
						String album = audioItem.album;
						String date = audioItem.date;

						boolean hasArtist = artist != null && artist.length() > 0;
						boolean hasAlbum = album != null && album.length() > 0;
						boolean hasDate = date != null && date.length() > 0;

						// Builds "title (artist, album, date) url", leaving out missing parts.
						// When the shown index has no item, the screen title is shared.
						if (hasArtist || hasAlbum || hasDate) {
							// For example, title "Ep", artist "A", no album and a parseable date
							// gives "Ep (A, <short date>) <uri>"; a date that does not parse is
							// left out.
							String splitChar = "(";
							itemTitle += " " + splitChar;
							if (hasArtist) {
								itemTitle += artist;
								if (hasAlbum) {
									itemTitle += ", " + album;
								}
								if (hasDate) {
									Date parsedDate = DateParser.parse(date);
									if (parsedDate != null) {
										itemTitle += ", " + DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
							}
							else if (hasAlbum) {
								itemTitle += album;
								if (hasDate) {
									Date parsedDate = DateParser.parse(date);
									if (parsedDate != null) {
										itemTitle += ", " + DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
							}
							else if (hasDate) {
								Date parsedDate = DateParser.parse(date);
								if (parsedDate != null) {
									itemTitle += DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
							}
							itemTitle += ")";
						}
						itemTitle += " ";
						itemTitle += audioItem.uri;

						trackInfo = itemTitle;
						title = trackInfo;
					}
				}

				// Share and preferences break out of the switch to the shared startActivity call
				// at the end; every other case returns on its own.
				intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				// The text comes from the listening_to format with either the built track line or
				// the screen title.
				intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, title));

				break;
			}
			case R.id.stop: {
				if (isServiceOnThisPlaylist()) {
					intent = new Intent("com.mivorio.dev22397.app142262.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(intent);
				}
				return true;
			}
			case R.id.rewind: {
				if (isServiceOnThisPlaylist()) {
					if (isCurrentTrackPlaying()) {
						// Same steps as the context Rewind entry.
						audioService.seekTo(0);
					}
					if (audioCacheService != null) {
						audioCacheService.setProgress(getCurrentUrl(), 0);
					}
					if (getSeekBar() != null) {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
				return true;
			}
			case R.id.download:
				if (audioCacheService != null) {
					audioCacheService.queueDownload(getCurrentUrl(), false);
				}
				else {
					intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentUrl());
					intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);
					startService(intent);
				}
				return true;
			case R.id.cancel_download:
				if (audioCacheService != null) {
					audioCacheService.cancelDownload(getCurrentUrl());
				}
				return true;
			case R.id.delete:
				if (audioCacheService != null) {
					audioCacheService.deleteCache(getCurrentUrl());
				}
				else {
					intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentUrl());
					startService(intent);
				}
				return true;
			case R.id.preferences:
				// playMode picks up any change made in preferences on the next onStart.
				intent = new Intent(this, PodcastPreferences.class);
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		// Reached only by the cases that break, each of which has assigned intent.
		startActivity(intent);
		return true;
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// Loads the manager's playlist when none is held, then shows the saved index or, failing
		// that, TRACK_INDEX from the launching intent.
		if (playlist == null) {
			playlist = Podcast_1607889948_2050ea1c07_PlaylistManager.getCurrentPlaylist();
		}
		if (playlist != null) {
			int trackIndex;
			if (this.trackIndex != -1) {
				trackIndex = this.trackIndex;
				showTrack(trackIndex);
			}
			else {
				Intent intent = getIntent();
				if (intent != null) {
					trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
					if (trackIndex != -1) {
						showTrack(trackIndex);
					}
				}
			}
		}

		playMode = PodcastPreferences.getPlayerType(this);

		// The audio service is only bound here, with BIND_AUTO_CREATE creating it if needed; PLAY
		// actions later start it through startAudioService.
		if (!audioConnected && !audioBindRequested) {
			audioBindRequested = true;
			Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.START", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		}

		if (!cacheServiceConnected && !cacheBindRequested) {
			// The cache service is started as well as bound, so it keeps running after onStop
			// unbinds; BIND_IMPORTANT raises its priority to that of this screen while bound.
			cacheBindRequested = true;
			Intent intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			startService(intent);
			bindService(intent, cacheConnection, BIND_AUTO_CREATE|BIND_IMPORTANT);
		}
		else if (cacheServiceConnected && audioCacheService != null) {
			// When already bound, the cache files are selected and preloaded again at every start.
			audioCacheService.setCurrentFile("audio_cache.dat");
			audioCacheService.preload("Podcast_1607889948_2050ea1c07_cache.dat");
		}

		// Each receiver is registered only when its field is null; onStop unregisters and clears
		// it, so each start and stop pair registers it once.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED");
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

		if (fileDownloaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev22397.app142262.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev22397.app142262.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev22397.app142262.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			fileDownloaderReceiver = new FileDownloaderReceiver();
			if (fileDownloaderReceiver != null) {
				localBroadcastManager.registerReceiver(fileDownloaderReceiver, filter);
			}
		}

		if (audioCacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADING");
			filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new AudioCacheServiceReceiver();
			if (audioCacheReceiver != null) {
				localBroadcastManager.registerReceiver(audioCacheReceiver, filter);
			}
		}

		// Returns early if the audio service is not bound yet; onServiceConnected calls it again
		// once it is.
		bindSeekBar();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();

		// Asks the cache service to save while the reference is still held; it is cleared further
		// down.
		AudioCacheService.requestSave(this, audioCacheService);

		// Unbinds when connected or only requested, and resets both flags so the next onStart
		// binds again.
		if (audioConnected || audioBindRequested) {
			unbindService(audioConnection);
			audioConnected = false;
			audioBindRequested = false;
			audioService = null;
		}

		if (cacheServiceConnected || cacheBindRequested) {
			unbindService(cacheConnection);
			cacheServiceConnected = false;
			cacheBindRequested = false;
			audioCacheService = null;
		}

		if (audioServiceReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (fileDownloaderReceiver != null) {
			localBroadcastManager.unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}

		if (audioCacheReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}

		// Drops the cached views; the lazy getters find them again on next use.
		statusText = null;
		seekBar = null;
	}

	private SeekBar getSeekBar() {
		// Lazy lookup; unlike bindSeekBar, it keeps an existing reference.
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	private void showTrack(int trackIndex) {
		// An index with no item, including -1, leaves the screen unchanged, and trackIndex changes
		// only after the lookup succeeds.
		if (playlist != null) {
			AudioItem item = playlist.getItem(trackIndex);
			if (item == null) {
				return;
			}

			this.trackIndex = trackIndex;

			String title = item.title;
			String text = item.description;
			String dateText = "";
			String timeText = "0:00";

			if (item.date != null && item.date.length() > 0) {
				// A parseable date is shown relative to now with abbreviated units; one that does
				// not parse is shown as stored.
				Date castDate = DateParser.parse(item.date);
				Date now = new Date();
				if (castDate != null) {
					dateText = DateUtils.getRelativeTimeSpanString(castDate.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
				}
				else {
					dateText = item.date;
				}
			}

			if (item.duration > 0) {
				// A duration of 0 or less keeps "0:00" and leaves the total time and bar maximum
				// unchanged.
				timeText = TimeFormatter.formatDuration(item.duration);
			}

			TextView titleTextView = (TextView)findViewById(R.id.title_text);
			if (titleTextView != null) {
				titleTextView.setText(title);
			}

			TextView trackTextView = (TextView)findViewById(R.id.track_text);
			if (trackIndex == -1 || playlist == null) {
				if (trackTextView != null) {
					trackTextView.setVisibility(View.GONE);
				}
			}
			else {
				// Shown 1-based, so index 0 of 12 items reads as 1 of 12.
				String trackText = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
				if (trackTextView != null) {
					trackTextView.setText(trackText);
					trackTextView.setVisibility(View.VISIBLE);
				}
			}

			TextView dateTextView = (TextView)findViewById(R.id.date_text);
			if (dateText == null || dateText.length() == 0) {
				if (dateTextView != null) {
					dateTextView.setVisibility(View.GONE);
				}
			}
			else {
				if (dateTextView != null) {
					dateTextView.setText(dateText);
					dateTextView.setVisibility(View.VISIBLE);
				}
			}

			TextView descTextView = (TextView)findViewById(R.id.description_text);
			if (descTextView != null) {
				if (text == null) {
					// Only null is replaced by the placeholder; an empty description stays empty.
					text = getString(R.string.no_description);
				}
				descTextView.setText(text);
			}

			String artistText = item.artist != null ? item.artist : "";

			TextView artistHeadingTextView = (TextView)findViewById(R.id.artist_heading);
			View artistLine = findViewById(R.id.artist_line);
			TextView artistTextView = (TextView)findViewById(R.id.artist_text);
			if (artistText.length() > 0) {
				if (artistHeadingTextView != null) {
					artistHeadingTextView.setVisibility(View.VISIBLE);
				}
				if (artistLine != null) {
					artistLine.setVisibility(View.VISIBLE);
				}
				if (artistTextView != null) {
					artistTextView.setText(artistText);
					artistTextView.setVisibility(View.VISIBLE);
				}
			}
			else {
				if (artistHeadingTextView != null) {
					artistHeadingTextView.setVisibility(View.GONE);
				}
				if (artistLine != null) {
					artistLine.setVisibility(View.GONE);
				}
				if (artistTextView != null) {
					artistTextView.setVisibility(View.GONE);
				}
			}

			// Shows the cache status, then hides the download bar unless this URL is downloading,
			// so a bar left by a previous track does not stay.
			updateCacheStatus(item.uri);
			CacheState cacheState = getCacheState(item.uri);
			if (cacheState != CacheState.DOWNLOADING) {
				hideDownloadProgress();
			}

			if (item.duration > 0) {
				setTotalTimeText(timeText);
				if (getSeekBar() != null) {
					// The item duration is multiplied by 1000, so 90 sets a maximum of 90000, the
					// scale of the positions passed to seekTo and TimeFormatter.format.
					seekBar.setMax(item.duration * 1000);
				}
			}
			// Saved progress above 0 moves the bar and time text; otherwise both are left as they
			// are.
			restoreSeekProgress(item.uri);

			updateGotoItem();
			updateDownloadMenuItems();
			// Aligns the buttons, blink and status with the service state now, instead of waiting
			// for its next broadcast.
			syncPlaybackState();

			getActivityTitleForAnalytics();
			new StringBuilder("Podcast (").append(AppHelper.getActivityTitle(this, analyticsId)).append(")");
		}
	}

	private void startPlayback(PlayerType playerType) {
		// Does nothing for an invalid index. A bound service first takes this playlist and is
		// activated, so the TRACK_INDEX in the PLAY intent refers to this list.
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.playerType = 2;
				audioService.setActive(true);
			}
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				// Local files and live streams are played directly without the cache.
				if (item.isLocal() || item.isLiveStream()) {
					Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
					// The bar position is sent as SEEK_TO and saved as cache progress, so playback
					// resumes where the bar stands.
					int seekPosition = getSeekPosition();
					intent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", seekPosition);
					if (audioCacheService != null) {
						audioCacheService.setProgress(item.uri, seekPosition);
					}
					showStatus(CacheState.PLAYING);
					startAudioService(intent);
				}
				else if (!item.isLiveStream() && item.isRemote()) {
					if (audioCacheService != null) {
						if (audioCacheService.isCached(item.uri)) {
							Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
							intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
							intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
							int seekPosition = getSeekPosition();
							intent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", seekPosition);
							audioCacheService.setProgress(item.uri, seekPosition);
							boolean isServiceStreamingThis = audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isStreaming();
							// A cached item still shows STREAMING while the service is streaming
							// this same URL.
							CacheState state = isServiceStreamingThis ? CacheState.STREAMING : CacheState.PLAYING;
							showStatus(state);
							startAudioService(intent);
						}
						else if (playerType == PlayerType.STREAM){
							Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
							intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
							intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
							int seekPosition = getSeekPosition();
							intent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", seekPosition);
							audioCacheService.setProgress(item.uri, seekPosition);
							boolean isServicePlayingThis = audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isPlayingLocal();
							// In stream mode, the label shows PLAYING when the service already
							// plays this URL locally.
							CacheState state = isServicePlayingThis ? CacheState.PLAYING : CacheState.STREAMING;
							showStatus(state);
							startAudioService(intent);
						}
						else {
							// Outside stream mode the item is queued with the same true flag the
							// AUTOPLAY extra carries elsewhere; this needs external storage, and a
							// false return shows an error toast.
							if (isDownloadable(item.uri)) {
								String url = item.uri;
								if (url != null && url.length() > 0) {
									if (StorageUtils.isExternalStorageAvailable()) {
										audioCacheService.setProgress(item.uri, getSeekPosition());
										if (!audioCacheService.queueDownload(url, true)) {
											Toast.makeText(Podcast_1607889948_2050ea1c07_Episode.this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
										}
									}
									else {
										Toast.makeText(Podcast_1607889948_2050ea1c07_Episode.this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
									}
								}
							}
						}
					}
					else {
						// With no cache service there is no way to tell a cached item from a
						// streamed one, so the user only gets a toast.
						Toast.makeText(Podcast_1607889948_2050ea1c07_Episode.this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	private void startAudioService(Intent intent) {
		// Starting the service lets it keep playing after this screen unbinds; binding happens
		// only if not yet connected, otherwise the bar is just rebound.
		startService(intent);
		if (!audioConnected) {
			audioBindRequested = true;
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		}
		else {
			bindSeekBar();
		}
	}

	private void pausePlayback() {
		// Only the service on the shown track is paused; the cache state is set to PAUSED before
		// the PAUSE action is sent.
		if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex) {
			if (audioCacheService != null) {
				audioCacheService.setState(getCurrentUrl(), CacheState.PAUSED);
			}
			Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
			startService(intent);
		}
	}

	/**
	 * Any state other than queued, downloading, downloaded or playing counts as downloadable, so
	 * PAUSED or CANCELLED are; without a cache service nothing is.
	 */
	private boolean isDownloadable(String url) {
		if (audioCacheService == null) return false;
		CacheState state = audioCacheService.getState(url);
		return state != CacheState.QUEUED && state != CacheState.DOWNLOADING && state != CacheState.DOWNLOADED && state != CacheState.PLAYING;
	}

	private boolean isQueuedOrDownloading(String url) {
		if (audioCacheService == null) return false;
		CacheState state = audioCacheService.getState(url);
		return state == CacheState.QUEUED || state == CacheState.DOWNLOADING;
	}

	/**
	 * True when the service holds an equal playlist, whatever track it is on.
	 */
	private boolean isServiceOnThisPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Compares the playlist's own current index, which the service moves when the two share one
	 * instance.
	 */
	private boolean isCurrentTrack() {
		return playlist != null && playlist.getCurrentIndex() == trackIndex;
	}

	/**
	 * True when the service is on the shown track of an equal playlist, whether it is playing,
	 * paused or stopped.
	 */
	private boolean isCurrentTrackPlaying() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
	}

	private boolean isCurrentFile(String url) {
		// A null or empty URL never matches, so nothing matches while no item is shown.
		return url != null && url.length() > 0 && url.equals(getCurrentUrl());
	}

	private CacheState getCacheState(String url) {
		if (audioCacheService != null) {
			return audioCacheService.getState(url);
		}
		// NONE stands for "unknown" while the cache service is not bound.
		return CacheState.NONE;
	}

	private void restoreSeekProgress(String url) {
		if (audioCacheService != null) {
			// Progress of 0 or less leaves the bar untouched.
			int progress = audioCacheService.getProgress(url);
			if (progress > 0) {
				if (getSeekBar() != null) {
					seekBar.setProgress(progress);
					setCurrentTimeText(TimeFormatter.format(progress));
				}
			}
		}
	}

	private int getSeekPosition() {
		if (getSeekBar() != null) {
			return seekBar.getProgress();
		}
		// 0 when the bar is missing, so playback then starts from the beginning.
		return 0;
	}

	private void updateGotoItem() {
		if (gotoCurrentItem != null) {
			boolean currentVisible = gotoCurrentItem.isVisible();
			// Visible when the service holds this playlist, an item is shown, and the playlist's
			// current index differs from it.
			boolean gotoVisible = audioService != null && trackIndex != -1 && isServiceOnThisPlaylist() && !isCurrentTrack();
			// Setting the item and rebuilding the menu only on a change keeps repeated calls from
			// rebuilding it each time.
			if (currentVisible != gotoVisible) {
				gotoCurrentItem.setVisible(gotoVisible);
				supportInvalidateOptionsMenu();
			}
		}
	}

	private void updateDownloadMenuItems() {
		// Without a cache service or playlist, all three download entries are hidden.
		if (audioCacheService == null || playlist == null) {
			boolean invalidate = false;
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				invalidate = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				invalidate = true;
			}
			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				invalidate = true;
			}

			if (invalidate) supportInvalidateOptionsMenu();
			return;
		}

		// For a remote item: download when uncached and downloadable, cancel when uncached and
		// queued or downloading, delete when cached.
		String url = getCurrentUrl();
		AudioItem item = playlist.getItem(trackIndex);
		boolean isRemote = item != null && item.isRemote();
		boolean isCached = audioCacheService.isCached(url);

		boolean invalidate = false;

		if (downloadItem != null) {
			boolean visible = downloadItem.isVisible();
			boolean itemVisible = isRemote && !isCached && isDownloadable(url);
			if (visible != itemVisible) {
				downloadItem.setVisible(itemVisible);
				invalidate = true;
			}
		}

		if (cancelDownloadItem != null) {
			boolean visible = cancelDownloadItem.isVisible();
			boolean itemVisible = isRemote && !isCached && isQueuedOrDownloading(url);
			if (visible != itemVisible) {
				cancelDownloadItem.setVisible(itemVisible);
				invalidate = true;
			}
		}

		if (deleteItem != null) {
			boolean visible = deleteItem.isVisible();
			boolean itemVisible = isRemote && isCached;
			if (visible != itemVisible) {
				deleteItem.setVisible(itemVisible);
				invalidate = true;
			}
		}

		// The menu is rebuilt once, and only if at least one entry changed.
		if (invalidate) supportInvalidateOptionsMenu();
	}

	private String getCurrentUrl() {
		if (playlist != null) {
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				return item.uri;
			}
		}
		// An empty string when nothing is shown; broadcast handlers require a non-empty URL, so
		// they never match it.
		return "";
	}

	private void updateCacheStatus(String url) {
		if (audioCacheService != null) {
			CacheState state = audioCacheService.getState(url);
			showStatus(state);
		}
	}

	private void showStatus(CacheState state) {
		if (statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}
		if (statusText != null) {
			// STOPPED and READY clear the text; every other state shows its label.
			if (state != CacheState.STOPPED && state != CacheState.READY) {
				statusText.setText(state.getLabel(this));
			}
			else {
				statusText.setText("");
			}
		}
	}

	private void setStatusMessage(String message) {
		if (statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}
		if (statusText != null) {
			statusText.setText(message);
		}
	}

	private void bindSeekBar() {
		// Always finds the bar again, unlike getSeekBar, and needs the audio service bound.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar == null || audioService == null) {
			return;
		}

		boolean isSamePlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
		boolean isSameTrack = isSamePlaylist && audioService.currentIndex == trackIndex;
		// A prepared service on the shown track supplies the live position and duration; otherwise
		// the bar shows the cache's saved progress, or 0 when the cache service or item is
		// missing.
		if (audioService.isPrepared() && isSameTrack) {
			seekBar.setMax(audioService.getDuration());
			int currentPosition = audioService.getPosition();
			String currentPositionText = "0:00";
			if (currentPosition > 0) {
				seekBar.setProgress(currentPosition);
				currentPositionText = TimeFormatter.format(currentPosition);
			}
			else {
				seekBar.setProgress(0);
			}
			setCurrentTimeText(currentPositionText);
			int duration = audioService.getDuration();
			String durationText = "0:00";
			if (duration > 0) {
				durationText = TimeFormatter.format(duration);
			}
			setTotalTimeText(durationText);
			if (audioService.isPlaying()) {
				// Starts the once-per-second position refresh on the bar's message queue while the
				// service is playing.
				seekBar.postDelayed(progressUpdater, 1000);
			}
		}
		else {
			AudioItem item = null;
			if (playlist != null) {
				item = playlist.getItem(trackIndex);
			}
			if (audioCacheService != null && item != null) {
				int progress = audioCacheService.getProgress(item.uri);
				int currentPosition = 0;
				String currentPositionText = "0:00";
				if (progress > 0) {
					currentPosition = progress;
					seekBar.setProgress(currentPosition);
					currentPositionText = TimeFormatter.format(currentPosition);
				}
				else {
					seekBar.setProgress(0);
				}
				setCurrentTimeText(currentPositionText);
			}
			else {
				seekBar.setProgress(0);
			}
		}

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				// Only user drags count. The service seeks only when it is on the shown track, but
				// the time text and saved progress always change, so dragging while another track
				// plays sets where this one will start.
				if (fromUser && audioService != null) {
					boolean isSame = false;
					if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex) {
						isSame = true;
					}
					if (isSame) {
						audioService.seekTo(progress);
					}
					String progressText = TimeFormatter.format(progress);
					setCurrentTimeText(progressText);
					if (audioCacheService != null) {
						audioCacheService.setProgress(getCurrentUrl(), progress);
					}
				}
			}
			@Override
			public void onStartTrackingTouch(SeekBar bar) {
			}
			@Override
			public void onStopTrackingTouch(SeekBar bar) {
			}
		});

		// Pause is shown only when the service is playing the shown track.
		updatePlayPauseButtons(audioService.isPlaying() && isSameTrack);
	}

	/** Leaves the time text visible, whatever the last blink left. */
	private void stopTicker() {
		if (blinkTimer != null) {
			blinkTimer.stop();
		}
		if (timeCurrentText != null) {
			timeCurrentText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Starts the blink used for the paused state; it needs both the timer and the time text.
	 */
	private void startTicker() {
		if (blinkTimer != null && timeCurrentText != null) {
			blinkTimer.start();
			timeCurrentText.setVisibility(View.VISIBLE);
		}
	}

	private void syncPlaybackState()
	{
		if (audioService != null) {
			// Another track or playlist in the service leaves the controls idle, as a state
			// broadcast for it does.
			if (!isCurrentTrackPlaying()) {
				updatePlayPauseButtons(false);
				stopTicker();
				return;
			}
			updatePlayPauseButtons(audioService.isPlaying());
			PlaybackState state = audioService.getState();
			if (state == PlaybackState.Playing) {
				bindSeekBar();
				stopTicker();
				// The cache state is preferred when one is known, so a downloaded item playing
				// shows DOWNLOADED rather than PLAYING.
				showStatus(getCacheStateOr(getCurrentUrl(), CacheState.PLAYING));
			}
			else if (state == PlaybackState.Paused) {
				startTicker();
				showStatus(CacheState.PAUSED);
			}
			else if (state == PlaybackState.Stopped) {
				resetProgress();
				stopTicker();
				showStatus(getCacheStateOr(getCurrentUrl(), CacheState.STOPPED));
			}
			else if (state == PlaybackState.Preparing) {
				stopTicker();
				if (playlist != null) {
					AudioItem item = playlist.getItem(trackIndex);
					if (item != null && item.isRemote()) {
						// Buffering text is shown only for remote items that are not cached.
						if (audioCacheService == null || !audioCacheService.isCached(item.uri)) {
							setStatusMessage(getString(R.string.buffering));
						}
					}
				}
			}
		}
	}

	private CacheState getCacheStateOr(String url, CacheState defaultState) {
		// Returns the default when the cache is unbound or reports NONE; for example, an uncached
		// local item shows the given PLAYING or STOPPED.
		CacheState state = CacheState.NONE;
		if (audioCacheService != null) {
			state = audioCacheService.getState(url);
		}
		if (state == CacheState.NONE) {
			return defaultState;
		}
		return state;
	}

	private void updatePlayPauseButtons(boolean isPlaying) {
		// Exactly one of play and pause stays visible, and tapping the container triggers the
		// opposite action.
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
		}
		if (playButton != null) {
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
		}
	}

	private void resetProgress() {
		// Returns the bar and time text to 0 after a stop or a broadcast about another track.
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	private ProgressBar findDownloadProgressBar()
	{
		// Lazy lookup of the download bar that the downloader broadcasts drive.
		if (downloadProgress == null) {
			downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
		}
		return downloadProgress;
	}

	private void hideDownloadProgress()
	{
		ProgressBar bar = findDownloadProgressBar();
		if (bar != null) {
			bar.setVisibility(View.GONE);
		}
	}

	private void setTotalTimeText(String timeText) {
		// Lazy lookup shared by showTrack and bindSeekBar.
		if (timeTotalText == null) {
			timeTotalText = (TextView)findViewById(R.id.time_total);
		}
		if (timeTotalText != null) {
			timeTotalText.setText(timeText);
		}
	}

	private void setCurrentTimeText(String timeText) {
		// Lazy lookup; the same view is blinked by blinkTimer.
		if (timeCurrentText == null) {
			timeCurrentText = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentText != null) {
			timeCurrentText.setText(timeText);
		}
	}

	private Runnable progressUpdater = new Runnable()
	{
		@Override
		public void run()
		{
			// Refreshes the bar from the service once a second. It reschedules itself only while
			// playing; a paused service gets one last update, and onStop nulling seekBar and
			// audioService ends the loop.
			if (seekBar == null || audioService == null) return;
			if (audioService.isPlaying() || audioService.isPaused()) {
				boolean isSame = false;
				if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex) {
					isSame = true;
				}
				if (isSame) {
					int serviceSeekPosition = audioService.getPosition();
					// A position of 0 or less resets the bar and text to 0.
					if (serviceSeekPosition > 0) {
						seekBar.setProgress(serviceSeekPosition);
						setCurrentTimeText(TimeFormatter.format(serviceSeekPosition));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}

				if (audioService.isPlaying()) {
					seekBar.postDelayed(progressUpdater, 1000);
				}
			}
		}
	};

	// blinks the current time while playback is paused
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable()
	{
		@Override
		public void run()
		{
			if (timeCurrentText != null) {
				// Each tick shows or hides the time text and then flips the flag, so the ticks
				// alternate.
				timeCurrentText.setVisibility(timeVisible ? View.VISIBLE : View.INVISIBLE);
				timeVisible = !timeVisible;
			}
		}
	});

	/**
	 * Starts false, so the first tick hides the text and the next shows it again.
	 */
	private boolean timeVisible;

	/**
	 * Mirrors the audio service's playback state, position, track changes and errors onto the
	 * shown track.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED".equals(action)) {
				String playbackStateText = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 0);
				AudioItem currentItem = (AudioItem) intent.getParcelableExtra("com.mivorio.dev22397.app142262.extra.CURRENT_ITEM");
				// A state is applied only for player type 2 when the playlist's current index is
				// the shown track and the broadcast item matches the playlist's current item; any
				// other state broadcast returns the controls to idle.
				if (playerType == 2 && playlist != null && currentItem != null && playlist.getCurrentIndex() == trackIndex && currentItem.isSameAs(playlist.getCurrentItem())) {
					// The STATE extra must be the exact name of a PlaybackState constant, since
					// Enum.valueOf throws for any other name.
					PlaybackState playbackState = PlaybackState.valueOf(playbackStateText);
					updatePlayPauseButtons(playbackState == PlaybackState.Playing);
					if (playbackState == PlaybackState.Playing) {
						bindSeekBar();
						stopTicker();
						showStatus(getCacheStateOr(getCurrentUrl(), CacheState.PLAYING));
					}
					else if (playbackState == PlaybackState.Paused) {
						startTicker();
						showStatus(CacheState.PAUSED);
					}
					else if (playbackState == PlaybackState.Stopped) {
						resetProgress();
						stopTicker();
						showStatus(getCacheStateOr(getCurrentUrl(), CacheState.STOPPED));
					}
					else if (playbackState == PlaybackState.Preparing) {
						stopTicker();
						if (playlist != null) {
							AudioItem item = playlist.getItem(trackIndex);
							if (item != null && item.isRemote()) {
								if (audioCacheService == null || !audioCacheService.isCached(item.uri)) {
									setStatusMessage(getString(R.string.buffering));
								}
							}
						}
					}

					if (PlaybackState.valueOf(playbackStateText) == PlaybackState.Playing) {
						// Playing can move the playlist's current index, so the goto-current entry
						// is rechecked.
						updateGotoItem();
					}
				}
				else {
					resetProgress();
					updatePlayPauseButtons(false);
					stopTicker();
				}
			}
			else if ("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED".equals(action)) {
				// Matched by URL rather than index; the position moves the bar and is saved as
				// cache progress.
				String currentFile = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILE");
				if (isCurrentFile(currentFile)) {
					int seekPosition = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.SEEK_POSITION", 0);
					if (getSeekBar() != null) {
						seekBar.setProgress(seekPosition);
						setCurrentTimeText(TimeFormatter.format(seekPosition));
					}
					if (audioCacheService != null) {
						audioCacheService.setProgress(currentFile, seekPosition);
					}
				}
			}
			else if ("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

			}
			else if ("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED".equals(action)) {
				// Follows the service to its new track only when it holds this playlist and the
				// index differs from the shown one.
				int trackIndex = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", -1);
				if (trackIndex != Podcast_1607889948_2050ea1c07_Episode.this.trackIndex && isServiceOnThisPlaylist()) {
					showTrack(trackIndex);
				}
			}
			else if ("com.mivorio.dev22397.app142262.broadcast.ERROR".equals(action)) {
				if (audioService != null) {
					// Shown only while the service is bound.
					showStatus(CacheState.ERROR);
				}
			}
		}
	}

	/**
	 * Reflects the cache service's load, download, delete, cancel, error and status events for the
	 * shown URL.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILENAME");
				// Either of the two files selected in the cache connection triggers a refresh of
				// the download entries.
				if (filename != null && (filename.equals("audio_cache.dat") || filename.equals("Podcast_1607889948_2050ea1c07_cache.dat"))) {
					updateDownloadMenuItems();
				}
			}
			else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				String url = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if (url != null && url.length() > 0 && url.equals(getCurrentUrl())) {
					updateDownloadMenuItems();
				}
			}
			else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String url = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if (url != null && url.length() > 0 && url.equals(getCurrentUrl())) {
					hideDownloadProgress();
					updateDownloadMenuItems();
					// Marks the shown item downloaded and then writes that state back, keeping the
					// live position when the service is on this track.
					showStatus(CacheState.DOWNLOADED);

					if ((url != null && audioCacheService != null && playlist != null)) {
						// -1 stands for "service not on this track". In that case only the state is set
						// and the saved progress is kept.
						int currentPosition = -1;
						if (isCurrentTrackPlaying()) {
							currentPosition = audioService.getPosition();
						}
						if (currentPosition != -1) {
							audioCacheService.setProgressAndState(url, currentPosition, CacheState.DOWNLOADED);
						}
						else {
							audioCacheService.setState(url, CacheState.DOWNLOADED);
						}
					}
				}
			}
			else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED".equals(action)) {
				String url = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if (url != null && url.length() > 0 && url.equals(getCurrentUrl())) {
					// The deleted message stays for 4500 ms, after which the status returns to
					// PLAYING or PAUSED from the service, or else to the cache state.
					setStatusMessage(context.getString(R.string.status_deleted));
					if (handler != null) {
						// The delayed task reads the fields when it runs, so after onStop has
						// cleared both services it only hides the download entries.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								CacheState state;
								if (audioService != null) {
									if (audioService.isPlaying()) {
										state = CacheState.PLAYING;
										showStatus(state);
									}
									else if (audioService.isPaused()) {
										state = CacheState.PAUSED;
										showStatus(state);
									}
									else if (audioCacheService != null) {
										state = audioCacheService.getState(getCurrentUrl());
										showStatus(state);
									}
								}
								else if (audioCacheService != null) {
									CacheState cacheState = audioCacheService.getState(getCurrentUrl());
									showStatus(cacheState);
								}
								updateDownloadMenuItems();
							}
						}, 4500);
					}
					Toast.makeText(Podcast_1607889948_2050ea1c07_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
			}
			else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED".equals(action)) {
				String url = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if (url != null && url.length() > 0 && url.equals(getCurrentUrl())) {
					// Shows the cancelled label and lets the cancel entry give way to download
					// again.
					showStatus(CacheState.CANCELLED);
					updateDownloadMenuItems();
				}
			}
			else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR".equals(action)) {
				String url = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if (url != null && url.length() > 0 && url.equals(getCurrentUrl())) {
					// A non-empty ERROR_MESSAGE is shown in the error format; otherwise the
					// generic ERROR label is used.
					String message = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
					if (message != null && message.length() > 0) {
						setStatusMessage(context.getString(R.string.error_message, message));
					}
					else {
						showStatus(CacheState.ERROR);
					}
					updateDownloadMenuItems();
				}
			}
			else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				// Status changes carry the URL in the FILE extra rather than FROM_URI; STATUS must
				// name a CacheState constant for valueOf.
				String url = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILE");
				if (url != null && url.length() > 0 && url.equals(getCurrentUrl())) {
					String stateText = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.STATUS");
					if (stateText != null) {
						CacheState state = CacheState.valueOf(stateText);
						showStatus(state);
						updateDownloadMenuItems();
					}
				}
			}
		}
	}

	/**
	 * Shows byte progress, cancellation and errors from the file downloader for the shown URL.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.mivorio.dev22397.app142262.FileDownloader.broadcast.PROGRESS".equals(action)) {
				String url = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if (url != null && url.length() > 0 && url.equals(getCurrentUrl())) {
					long progressBytes = intent.getLongExtra("com.mivorio.dev22397.app142262.extra.PROGRESS_BYTES", 0);
					long totalBytes = intent.getLongExtra("com.mivorio.dev22397.app142262.extra.TOTAL_BYTES", 0);
					// With a known total, the text shows progress of total and the bar shows both
					// through toProgressValue; the bar hides once progress reaches the maximum. A total
					// of 0 or less shows only the bytes so far.
					if (totalBytes > 0) {
						String txt = TimeFormatter.formatProgress(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize));
						setStatusMessage(txt);
						int progress = TimeFormatter.toProgressValue(progressBytes);
						int max = TimeFormatter.toProgressValue(totalBytes);
						ProgressBar bar = findDownloadProgressBar();
						if (bar != null) {
							bar.setMax(max);
							bar.setProgress(progress);
							// The bar hides once progress reaches the maximum, for example on a
							// final event where both values are equal.
							bar.setVisibility(progress < max ? View.VISIBLE : View.GONE);
						}
					}
					else {
						String txt = TimeFormatter.formatProgress(context, progressBytes, context.getString(R.string.downloading_x_bytesize));
						setStatusMessage(txt);
					}
					// Rechecks the entries on each progress event, so cancel appears once
					// downloading is under way.
					updateDownloadMenuItems();
				}
			}
			else if ("com.mivorio.dev22397.app142262.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String url = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if (url != null && url.length() > 0 && url.equals(getCurrentUrl())) {
					showStatus(CacheState.CANCELLED);
					// Hides the download bar along with the cancelled label, since no further
					// progress will arrive.
					hideDownloadProgress();
					updateDownloadMenuItems();
				}
			}
			else if ("com.mivorio.dev22397.app142262.FileDownloader.broadcast.ERROR".equals(action)) {
				String url = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if (url != null && url.length() > 0 && url.equals(getCurrentUrl())) {
					String message = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
					if (message != null && message.length() > 0) {
						// Same message handling as the cache service's ERROR broadcast, plus
						// hiding the download bar.
						setStatusMessage(context.getString(R.string.error_message, message));
					}
					else {
						showStatus(CacheState.ERROR);
					}
					hideDownloadProgress();
					updateDownloadMenuItems();
				}
			}
		}
	}
}
