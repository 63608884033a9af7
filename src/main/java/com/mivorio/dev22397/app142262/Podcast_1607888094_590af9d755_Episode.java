/*
 * Runs the detail screen for one item of a playlist. It shows the item's title, date, track
 * number, description and artist, and lets the user play, pause, stop, rewind, stream, download,
 * cancel or delete it. Playback goes through AudioService and cache state through
 * AudioCacheService. Both are bound in onStart and unbound in onStop, and their connection
 * callbacks reconcile this screen's playlist with the one the audio service holds. The services
 * report back through three local broadcast receivers, registered in onStart, whose handlers
 * mostly check the broadcast's file or URI against the shown item before changing the status text,
 * seek bar, buttons or options menu. The shown item is always currentPlaylist plus trackIndex;
 * loadTrack sets both and saved instance state keeps trackIndex.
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
 * Activity built on MivorioActivity's hooks (toolbar, parent lookup, layout, analytics). The seek
 * bar, time labels, status text and menu items are all kept in step with two bound services and
 * their broadcasts.
 */
public class Podcast_1607888094_590af9d755_Episode extends MivorioActivity {
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	/**
	 * Reachability of the parent is decided by the shared static helper for the key "material",
	 * not by this instance's state.
	 */
	@Override
	protected  boolean isParentReachable() {
		return activityHelper.isReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_episode_main);
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected void onToolbarSwatchReady(int bgColor, int textColor) {
		if (bgColor != -1) {
			toolbarColor = bgColor;

			LinearLayout controls = (LinearLayout)findViewById(R.id.music_controls);
			if (controls != null) {
				controls.setBackgroundColor(toolbarColor);
			}

			LinearLayout header = (LinearLayout)findViewById(R.id.episode_header);
			if (header != null) {
				header.setBackgroundColor(toolbarColor);
			}
		}

		applyThemeColor(textColor);
	}

	/**
	 * Read only by onPrepareOptionsMenu and onCreateContextMenu; no code in this class assigns it,
	 * so the download entries depend on it staying true.
	 */
	private static boolean downloadEnabled = true;
	
	/**
	 * Static, so one helper is shared by every instance of this activity.
	 */
	private static MivorioActivity.ActivityHelper activityHelper = new MivorioActivity.ActivityHelper();

	private int toolbarColor;

	/**
	 * Stays -1 until onCreate resolves this screen's index through AppHelper.
	 */
	int appPosition = -1;

	private LocalBroadcastManager localBroadcast;

	/**
	 * Together with trackIndex this names the shown item; a trackIndex of -1 means nothing has
	 * been loaded yet.
	 */
	private Playlist currentPlaylist;
	private int trackIndex = -1;
	
	/**
	 * These four are cached from onCreateOptionsMenu and stay null until the menu exists, which is
	 * why every update method checks them before use.
	 */
	private MenuItem goToTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	
	private ProgressBar downloadProgress;

	private boolean showShare = true;

	/**
	 * Replaced in onStart by the stored preference; the play button and the context "play" entry
	 * pass it to playTrack, while the "stream" entry always forces STREAM.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	private SeekBar seekBar;

	private TextView currentTimeView;
	private TextView totalTimeView;

	private TextView statusView;

	private ImageButton playButton;
	private ImageButton pauseButton;

	private View buttonsView;

	/**
	 * Used only to restore the status text 4500 ms after a DELETED broadcast.
	 */
	private final Handler handler = new Handler();

	/**
	 * Starting tint for buttons and labels until applyThemeColor picks a theme or swatch color.
	 */
	private int themeColor = 0xDFFFFFFF;

	private PlayClickListener playClickListener = new PlayClickListener();
	private PauseClickListener pauseClickListener = new PauseClickListener();

	/**
	 * Runs when the audio service binds. If this screen already has a playlist it decides whether
	 * to hand it to the service; if not, it adopts the service's playlist when that playlist was
	 * started by this kind of screen.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName componentName, IBinder service) {
			ServiceBinder binder = (ServiceBinder)service;
			// get() can yield null; the method then returns before audioBound is set, so the
			// screen acts as if unbound.
			audioService = (AudioService)binder.serviceReference.get();
			if (audioService == null) {
				return;
			}
			audioBound = true;
			// Called as soon as the service is known so the seek bar shows the service's duration
			// and position if it is already on this track.
			refreshSeekBar();
			if (currentPlaylist != null) {
				Playlist playlist = audioService.getPlaylist();
				// The service has no usable playlist, so this screen's playlist is handed over and
				// the player type set to 2, the same value sent in PLAYER_TYPE extras.
				if (playlist == null || playlist.size() == 0) {
					audioService.setPlaylist(currentPlaylist);
					audioService.playerType = 2;
				}
				else if (currentPlaylist.isSamePlaylist(playlist)) {
					// this is the playlist being used
					currentPlaylist = playlist;
				}
				else if (playlist.state != AudioService.PlaybackState.Preparing && playlist.state != AudioService.PlaybackState.Playing && playlist.state != AudioService.PlaybackState.Paused) {
					// Reached only when the service holds a different playlist that is not
					// preparing, playing or paused; a different playlist that is active is left
					// alone so opening this screen does not interrupt it.
					audioService.setPlaylist(currentPlaylist);
					audioService.playerType = 2;
				}

				// The menu is rebuilt because the go-to-current-track entry depends on the
				// service's playlist.
				supportInvalidateOptionsMenu();
				// if this track is paused, blink the current time
				if (audioService != null && currentPlaylist.getCurrentIndex() == trackIndex && audioService.state == AudioService.PlaybackState.Paused) {
					AudioItem item = currentPlaylist.getCurrentItem();
					if (item != null && item.isSameAs(audioService.getCurrentItem())) {
						startBlink();
					}
				}
			}
			else {
				Playlist playlist = audioService.getPlaylist();
				// Without a playlist of its own the screen follows the service, but only for
				// player type 2 and only when the service's stored class name equals this class or
				// contains its stored fragment; the service's current index becomes the shown
				// track.
				if (playlist != null && playlist.size() > 0 && audioService.getPlayerType() == 2) {
					String className = Podcast_1607888094_590af9d755_Episode.this.getClass().getName();
					if (className.equals(playlist.className) || className.contains(playlist.classNameFragment)) {
						currentPlaylist = playlist;
						loadTrack(currentPlaylist.getCurrentIndex());
					}
				}
			}
		}

		public void onServiceDisconnected(ComponentName name) {
			audioBound = false;
			audioService = null;
		}

	};

	/**
	 * Runs when the cache service binds. It selects the cache files, shows the cache state of the
	 * shown item and refreshes the download entries.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder service) {
			ServiceBinder binder = (ServiceBinder)service;
			cacheService = (AudioCacheService)binder.serviceReference.get();
			// cacheBound is set before the null check, so when get() returns null the binding
			// still counts as made but none of the calls below run.
			cacheBound = true;
			if (cacheService != null) {
				// The same two cache file names are set again in onStart when the service is
				// already bound, and LOADED broadcasts are filtered on them.
				cacheService.setCurrentFile("audio_cache.dat");
				cacheService.preload("Podcast_1607888094_590af9d755_cache.dat");
				if (currentPlaylist != null) {
					AudioItem item = currentPlaylist.getItem(trackIndex);
					if (item != null) {
						updateCacheState(item.uri);
						// When the audio service is already on this track its live position wins,
						// so the stored position is only restored for other tracks.
						boolean isCurrentTrack = audioService == null ? false : currentPlaylist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
						if (!isCurrentTrack) {
							restoreProgress(item.uri);
						}
					}
					// update download menu
					updateDownloadMenu();
				}
			}
		}

		public void onServiceDisconnected(ComponentName name) {
			cacheBound = false;
			cacheService = null;
		}

	};

	/**
	 * A pending flag is raised when bindService is called and cleared in onStop, so onStart does
	 * not bind twice while a connection is still on its way; onStop unbinds when either flag is
	 * set.
	 */
	private boolean audioBound;
	private boolean audioBindPending;

	private boolean cacheBound;
	private boolean cacheBindPending;

	/**
	 * Polls the service for the position of the shown track while it plays. It reposts itself
	 * every 1000 ms through the seek bar and stops posting once the service is paused or stopped,
	 * so it needs a fresh post from refreshSeekBar to resume.
	 */
	private Runnable progressUpdater = new Runnable() {

		public void run() {
			boolean isCurrentTrack = false;
			if (seekBar != null && audioService != null && (audioService.isPlaying() || audioService.isPaused())) {
				isCurrentTrack = currentPlaylist == null ? false : currentPlaylist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
				// Another track of the service leaves the seek bar untouched, but the loop still
				// continues while the service plays.
				if (isCurrentTrack) {
					// this is the current track
					int track = audioService.getPosition();
					// Positions are in milliseconds, the same unit as the seek bar maximum that
					// loadTrack sets from seconds; zero or a negative value shows "0:00".
					if (track > 0) {
						seekBar.setProgress(track);
						setCurrentTime(TimeFormatter.format(track));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				if (audioService.isPlaying()) {
					// try again in a while
					seekBar.postDelayed(progressUpdater, 1000);
				}
			}
		}
		
	};

	/**
	 * Each tick toggles the current-time label between visible and invisible; statusBlink holds
	 * the state the next tick will apply.
	 */
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
		
		@Override
		public void run() {
			if (currentTimeView != null) {
				currentTimeView.setVisibility(statusBlink ? View.VISIBLE : View.INVISIBLE);
				statusBlink = !statusBlink;
			}
		}
	});
	private boolean statusBlink;

	/**
	 * Finds the seek bar lazily; the field is cleared in onStop because a restarted screen may
	 * hold new views.
	 */
	private SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	/**
	 * Gives the cache's state for the file, or defaultState when the cache has no entry (NONE) or
	 * is not bound. For example a default of PLAYING turns NONE into PLAYING but leaves DOWNLOADED
	 * as DOWNLOADED.
	 */
	private CacheItem.CacheState resolveCacheState(String filename, CacheItem.CacheState defaultState) {
		CacheItem.CacheState state;
		if (cacheService != null) {
			state = cacheService.getState(filename);
		}
		else {
			state = CacheItem.CacheState.NONE;
		}
		return state == CacheItem.CacheState.NONE ? defaultState : state;
	}

	/**
	 * A textColor of -1 means none was supplied; the toolbar theme's text color is then used, and
	 * if that theme attribute resolves to 0 the previous themeColor is kept. SRC_IN recolors the
	 * play and pause images to the single tint.
	 */
	private void applyThemeColor(int textColor) {
		if (textColor != -1) {
			themeColor = textColor;
		}
		else {
			int resid = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
			if (resid != 0) {
				int themeTextColor = ThemeUtils.getTextColor(ThemeUtils.createThemedContext(this, resid));
				themeColor = themeTextColor;
			}
		}

		ImageView img = (ImageView)findViewById(R.id.play);
		if (img != null) {
			img.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
		}

		img = (ImageView)findViewById(R.id.pause);
		if (img != null) {
			img.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
		}

		TextView tv = (TextView)findViewById(R.id.time_current);
		if (tv != null) {
			tv.setTextColor(themeColor);
		}

		tv = (TextView)findViewById(R.id.status_text);
		if (tv != null) {
			tv.setTextColor(themeColor);
		}

		tv = (TextView)findViewById(R.id.time_total);
		if (tv != null) {
			tv.setTextColor(themeColor);
		}

		tv = (TextView)findViewById(R.id.track_text);
		if (tv != null) {
			tv.setTextColor(themeColor);
		}

		tv = (TextView)findViewById(R.id.date_text);
		if (tv != null) {
			tv.setTextColor(themeColor);
		}
	}

	/**
	 * The service is started as well as bound, so by Android's rules it keeps running after onStop
	 * unbinds. When already bound only the seek bar is refreshed, since the connection callback
	 * that normally does it will not fire again.
	 */
	private void startAudioService(Intent intent) {
		startService(intent);
		if (!audioBound) {
			// Bind to Service
			audioBindPending = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		else {
			// make sure seek bar is up to date
			refreshSeekBar();
		}
	}

	/**
	 * Adds the entry only if no item with that id exists yet, so an entry already present in the
	 * menu is not duplicated.
	 */
	private static void addMenuItem(ContextMenu menu, int menuItemId, int textId) {
		if (menu.findItem(menuItemId) == null) {
			menu.add(Menu.NONE, menuItemId, 0, textId);
		}
	}

	final class PlayClickListener implements View.OnClickListener {

		/**
		 * Reads playerType at click time, so a preference picked up in onStart applies to the next
		 * click.
		 */
		public final void onClick(View v) {
			playTrack(playerType);

	    	getActivityTitleForAnalytics();
		}
		
	}
	
	final class PauseClickListener implements View.OnClickListener {

		public final void onClick(View v) {
	    	pausePlayback();
		}
		
	}
	
	/**
	 * STOPPED and READY clear the status text; every other state shows its own label.
	 */
	private void setStatusState(CacheItem.CacheState state) {
		if (statusView == null) {
			statusView = (TextView)findViewById(R.id.status_text);
		}
		if (statusView != null) {
			if (state == CacheItem.CacheState.STOPPED || state == CacheItem.CacheState.READY) {
				statusView.setText("");
			}
			else {
				statusView.setText(state.getLabel(this));
			}
		}
	}

	private void setStatusText(String text) {
		if (statusView == null) {
			statusView = (TextView)findViewById(R.id.status_text);
		}
		if (statusView != null) {
			statusView.setText(text);
		}
	}

	/**
	 * Returns "" when nothing is shown; broadcast handlers check that the incoming name is
	 * non-empty before comparing, so no broadcast matches a screen without an item.
	 */
	private String getCurrentUri() {
		if (currentPlaylist != null) {
			AudioItem item = currentPlaylist.getItem(trackIndex);
			if (item != null) {
				return item.uri;
			}
		}
		return "";
	}

	private void hideDownloadProgress() {
		if (downloadProgress == null) {
			downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
		}
		if (downloadProgress != null) {
			downloadProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * The buttons container gets the click listener of the button that is visible, so tapping
	 * anywhere on it pauses while playing and plays otherwise.
	 */
	private void updateControls(boolean isPlaying) {
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (buttonsView == null) {
			buttonsView = (View)findViewById(R.id.buttons);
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

	private void updateCacheState(String filename) {
		if (cacheService != null) {
			setStatusState(cacheService.getState(filename));
		}
	}
	
	/**
	 * Only a positive stored position is applied; zero or no entry leaves the seek bar as it is
	 * rather than resetting it.
	 */
	private void restoreProgress(String filename) {
		if (cacheService != null) {
			int pos = cacheService.getProgress(filename);
			if (pos > 0) {
				// keep position
				if (getSeekBar() != null) {
					seekBar.setProgress(pos);
					setCurrentTime(TimeFormatter.format(pos));
				}
			}
		}
	}

	private boolean isPlaylistActive() {
		return audioService != null && currentPlaylist != null && currentPlaylist.isSamePlaylist(audioService.getPlaylist());
	}
	
	/**
	 * Loads the item at track and fills every view from it; an index the playlist returns no item
	 * for changes nothing, not even trackIndex. It ends by syncing the menus and playback controls
	 * with the services.
	 */
	private void loadTrack(int track) {
		if (currentPlaylist != null) {
			AudioItem item = currentPlaylist.getItem(track);
			if (item != null) {
				trackIndex = track;
				String name = item.title;
				String description = item.description;
				String date = "";
				// A parsable date becomes a relative span rounded to minutes; a date the parser
				// rejects is shown as the raw string, and an empty or null date hides the date
				// label.
				if (item.date != null && item.date.length() > 0) {
					Date pubDate = DateParser.parse(item.date);
					Date now = new Date();
					if (pubDate != null) {
						date = DateUtils.getRelativeTimeSpanString(pubDate.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					}
					else {
						date = item.date;
					}
				}
				TextView tv = (TextView)findViewById(R.id.title_text);
				if (tv != null) {
					tv.setText(name);
				}
				
				// set track (hidden if there is no track)
				tv = (TextView)findViewById(R.id.track_text);
				if (trackIndex != -1 && currentPlaylist != null) {
					// Display numbers are one-based: index 2 in a playlist of 10 items passes 3
					// and 10 to the x_of_y string.
					String trackString = getString(R.string.x_of_y, trackIndex + 1, currentPlaylist.size());
					if (tv != null) {
						tv.setText(trackString);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else if (tv != null) {
					tv.setVisibility(View.GONE);
				}
				
				// set date
				tv = (TextView)findViewById(R.id.date_text);
				if (date != null && date.length() > 0) {
					if (tv != null) {
						tv.setText(date);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else if (tv != null) {
					tv.setVisibility(View.GONE);
				}

				tv = (TextView)findViewById(R.id.description_text);
				if (tv != null) {
					// Only null is replaced by the placeholder; an empty description is shown as
					// empty.
					if (description == null) {
						description = getString(R.string.no_description);
					}
					tv.setText(description);
				}
				
				TextView th = (TextView)findViewById(R.id.artist_heading);
				View hr = findViewById(R.id.artist_line);
				TextView av = (TextView)findViewById(R.id.artist_text);

				// A null or empty artist hides the heading, the divider line and the text
				// together.
				String artist = item.artist != null ? item.artist : "";
				if (artist.length() > 0) {
					if (th != null) {
						th.setVisibility(View.VISIBLE);
					}
					if (hr != null) {
						hr.setVisibility(View.VISIBLE);
					}
					if (av != null) {
						av.setText(artist);
						av.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (th != null) {
						th.setVisibility(View.GONE);
					}
					if (hr != null) {
						hr.setVisibility(View.GONE);
					}
					if (av != null) {
						av.setVisibility(View.GONE);
					}
				}

				updateCacheState(item.uri);
				// The progress bar is hidden for any state other than DOWNLOADING, so a bar left
				// from another item does not stay on screen.
				if (getCacheState(item.uri) != CacheItem.CacheState.DOWNLOADING) {
					hideDownloadProgress();
				}

				if (item.duration > 0) {
					// duration is given in seconds
					setTotalTime(TimeFormatter.formatDuration(item.duration));
					if (getSeekBar() != null) {
						seekBar.setMax(item.duration * 1000);
					}
				}
				// Restoring after the maximum is set matters because the seek bar clamps progress
				// to its current maximum.
				restoreProgress(item.uri);
				updateGotoItem();
				updateDownloadMenu();

				syncPlaybackState();

		    	getActivityTitleForAnalytics();
				String action = "Podcast (" + AppHelper.getActivityTitle(this, appPosition) + ")";
			}
		}
	}

	/**
	 * Shows the go-to-current-track entry only when the service holds this playlist and the shown
	 * track is not the playlist's current index; the menu is invalidated only when visibility
	 * actually changes.
	 */
	private void updateGotoItem() {
		// enable/disable go to item
		if (goToTrackItem != null) {
			boolean isVisible = goToTrackItem.isVisible();
			boolean shouldBeVisible = audioService != null && trackIndex != -1 && isPlaylistActive() && !isCurrentTrack();
			if (isVisible != shouldBeVisible) {
				goToTrackItem.setVisible(shouldBeVisible);
				supportInvalidateOptionsMenu();
			}
		}
	}

	private void setCurrentTime(String timeString) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(timeString);
		}
	}

	private void setTotalTime(String timeString) {
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(timeString);
		}
	}

	/**
	 * Each item's visibility is flipped only when it differs, and the menu is invalidated once at
	 * the end. Without cache service or playlist all three items are hidden. The cancel item shows
	 * for QUEUED and DOWNLOADING, as in onPrepareOptionsMenu.
	 */
	private void updateDownloadMenu() {
		if (cacheService != null && currentPlaylist != null) {
			String filename = getCurrentUri();
			AudioItem item = currentPlaylist.getItem(trackIndex);
			// Download and cancel are only offered for remote items that are not cached yet;
			// delete is offered for remote items that are cached.
			boolean isSupportedType = item != null && item.isRemote() && !cacheService.isCached(filename);
			boolean changed = false;
			if (downloadItem != null) {
				boolean isVisible = downloadItem.isVisible();
				boolean shouldBeVisible = isSupportedType && canDownload(filename);
				if (isVisible != shouldBeVisible) {
					downloadItem.setVisible(shouldBeVisible);
					changed = true;
				}
			}
			if (cancelDownloadItem != null) {
				boolean isVisible = cancelDownloadItem.isVisible();
				boolean shouldBeVisible = isSupportedType && isQueuedOrDownloading(filename);
				if (isVisible != shouldBeVisible) {
					cancelDownloadItem.setVisible(shouldBeVisible);
					changed = true;
				}
			}
			if (deleteItem != null) {
				boolean isVisible = deleteItem.isVisible();
				boolean shouldBeVisible = item != null && item.isRemote() && cacheService.isCached(getCurrentUri());
				if (isVisible != shouldBeVisible) {
					deleteItem.setVisible(shouldBeVisible);
					changed = true;
				}
			}
			if (changed) {
				supportInvalidateOptionsMenu();
			}
		}
		else {
			boolean changed = false;
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				changed = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				changed = true;
			}
			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				changed = true;
			}
			if (changed) {
				supportInvalidateOptionsMenu();
			}
		}
	}

	/**
	 * True only for QUEUED or DOWNLOADING; false whenever the cache service is not bound.
	 */
	private boolean isQueuedOrDownloading(String filename) {
		if (cacheService == null) {
			return false;
		}

		CacheItem.CacheState state = cacheService.getState(filename);
		return state == CacheItem.CacheState.QUEUED || state == CacheItem.CacheState.DOWNLOADING;
	}

	/**
	 * Does nothing without the audio service. For any item other than the service's current one it
	 * shows the play button and stops blinking; otherwise it maps the service state onto buttons,
	 * blink and status text.
	 */
	private void syncPlaybackState() {
		if (audioService != null) {
			if (!isCurrentTrackPlaying()) {
				updateControls(false);
				stopBlink();
				return;
			}
			updateControls(audioService.isPlaying());
			AudioService.PlaybackState state = audioService.getState();
			if (state == AudioService.PlaybackState.Playing) {
				refreshSeekBar();
				stopBlink();
				// While playing, a cache state such as DOWNLOADED or STREAMING is shown instead of
				// the generic PLAYING label.
				setStatusState(resolveCacheState(getCurrentUri(), CacheItem.CacheState.PLAYING));
			}
			else if (state == AudioService.PlaybackState.Paused) {
				startBlink();
				setStatusState(CacheItem.CacheState.PAUSED);
			}
			else if (state == AudioService.PlaybackState.Stopped) {
				resetProgress();
				stopBlink();
				setStatusState(resolveCacheState(getCurrentUri(), CacheItem.CacheState.STOPPED));
			}
			else if (state == AudioService.PlaybackState.Preparing) {
				stopBlink();
				// Buffering text is shown only for remote items the cache does not hold; other
				// items keep the status they had.
				if (currentPlaylist != null) {
					AudioItem item = currentPlaylist.getItem(trackIndex);
					if (item != null && item.isRemote() && (cacheService == null || !cacheService.isCached(item.uri))) {
						setStatusText(getString(R.string.buffering));
					}
				}
			}
		}
	}
	
	/**
	 * Always looks the seek bar up again instead of using the cache, since views can change after
	 * a restart. For the service's prepared current track it takes duration and position from the
	 * service; for any other track it shows the cache's stored position. It also reinstalls the
	 * drag listener and sets the buttons.
	 */
	private void refreshSeekBar() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		boolean isCurrentTrack = false;
		if (seekBar != null && audioService != null) {
			isCurrentTrack = currentPlaylist == null ? false : currentPlaylist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
			// isPrepared guards getDuration and getPosition; before that the stored cache position
			// is shown instead.
			if (audioService.isPrepared() && isCurrentTrack) {
				// playing current track
				int len = audioService.getDuration();
				seekBar.setMax(len);

				String timeText = "0:00";
				int position = audioService.getPosition();
				if (position > 0) {
					seekBar.setProgress(position);
					timeText = TimeFormatter.format(position);
				}
				else {
					seekBar.setProgress(0);
				}
				setCurrentTime(timeText);

				String total = "0:00";
				len = audioService.getDuration();
				if (len > 0) {
					total = TimeFormatter.format(len);
				}
				setTotalTime(total);

				// start the progress updater
				if (audioService.isPlaying()) {
					// Starts the once-per-second progressUpdater only while the service is
					// actually playing.
					seekBar.postDelayed(progressUpdater, 1000);
				}
			}
			else {
				// not current track - get progress from cacheService
				AudioItem item = null;
				if (currentPlaylist != null) {
					item = currentPlaylist.getItem(trackIndex);
				}
				// In this branch the seek bar maximum is not touched, so it stays as loadTrack set
				// it from the item's duration.
				if (cacheService != null && item != null) {
					int position = 0;
					String timeText = "0:00";
					if (item != null) {
						position = cacheService.getProgress(item.uri);
						if (position > 0) {
							seekBar.setProgress(position);
							timeText = TimeFormatter.format(position);
						}
						else {
							seekBar.setProgress(0);
						}
					}
					setCurrentTime(timeText);
				}
				else {
					seekBar.setProgress(0);
				}
			}
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			    @Override
			    public void onStopTrackingTouch(SeekBar seekBar) {
			    	
			    }

			    @Override
			    public void onStartTrackingTouch(SeekBar seekBar) {

			    }

			    @Override
			    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			        // Progress set by code (the updater, restoreProgress, broadcasts) also fires
			        // this callback; ignoring it keeps those updates from seeking the player.
			        if (!fromUser) {
			            return;
			        }

					if (audioService != null) {
						// A drag seeks the player only on the service's current track; for any
						// other track the position is just stored in the cache, where playTrack's
						// SEEK_TO will pick it up.
						boolean isCurrentTrack = currentPlaylist == null ? false : currentPlaylist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
						if (isCurrentTrack) {
							// this is the current track
							audioService.seekTo(progress);
						}
						setCurrentTime(TimeFormatter.format(progress));
						if (cacheService != null) {
							cacheService.setProgress(getCurrentUri(), progress);
						}
					}
				}
			});
			updateControls(audioService.isPlaying() && isCurrentTrack);
		}
	}

	/**
	 * Compares the shown track with the playlist's own current index and does not consult the
	 * audio service.
	 */
	private boolean isCurrentTrack() {
		return currentPlaylist != null && currentPlaylist.getCurrentIndex() == trackIndex;
	}

	/**
	 * Rejects null and empty names so that a screen without an item, whose URI is "", never
	 * matches.
	 */
	private boolean isCurrentFile(String filename) {
		return filename != null && filename.length() > 0 && filename.equals(getCurrentUri());
	}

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
	 * Used as the SEEK_TO value for PLAY intents and as the stored position before a download; 0
	 * when the seek bar is missing.
	 */
	private int getSeekProgress() {
		if (getSeekBar() != null) {
			return seekBar.getProgress();
		}
		return 0;
	}

	private void startBlink() {
		if (blinkTimer != null) {
			blinkTimer.start();
		}
	}

	/**
	 * Works only once the current-time view has been looked up; it forces the label visible so a
	 * blink stopped mid-cycle does not leave it hidden.
	 */
	private void stopBlink() {
		if (blinkTimer != null && currentTimeView != null) {
			blinkTimer.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * False without a cache service and for QUEUED, DOWNLOADING, DOWNLOADED or PLAYING; any other
	 * state, including NONE, ERROR and CANCELLED, allows a new download.
	 */
	private boolean canDownload(String filename) {
		if (cacheService == null) {
			return false;
		}
		
		CacheItem.CacheState state = cacheService.getState(filename);
		if (state == CacheItem.CacheState.QUEUED || state == CacheItem.CacheState.DOWNLOADING ||
				state == CacheItem.CacheState.DOWNLOADED || state == CacheItem.CacheState.PLAYING) {
			return false;
		}
		return true;
	}

	private CacheItem.CacheState getCacheState(String filename) {
		if (cacheService != null) {
			return cacheService.getState(filename);
		}
		return CacheItem.CacheState.NONE;
	}

	/**
	 * Handles cache service broadcasts. Each action branch returns after it runs, and apart from
	 * LOADED each one acts only when the broadcast names the shown item's URI.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILENAME");
				// LOADED is matched against the two cache file names selected in cacheConnection
				// and onStart, not against the item URI.
				if (filename != null && (filename.equals("audio_cache.dat") || filename.equals("Podcast_1607888094_590af9d755_cache.dat"))) {
					// update download menu
					updateDownloadMenu();
				}
				return;
			}
			if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if (filename != null && filename.length() > 0 && filename.equals(getCurrentUri())) {
					// update download menu
					updateDownloadMenu();
				}
				return;
			}
			if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED".equals(action) ||
					"com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				// done
				String filename = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if (filename != null && filename.length() > 0 && filename.equals(getCurrentUri())) {
					hideDownloadProgress();
					// update download menu
					updateDownloadMenu();
					// DOWNLOADED and ALREADY_IN_CACHE are handled alike: progress hidden, menu
					// refreshed and the status forced to DOWNLOADED.
					setStatusState(CacheItem.CacheState.DOWNLOADED);

					// update cache
					if (cacheService != null && currentPlaylist != null) {
						// -1 marks "no live position"; only when the service is on this item is
						// its position stored together with the new state.
						int currentTime = -1;
						if (audioService != null && isCurrentTrackPlaying()) {
							currentTime = audioService.getPosition();
						}
						if (currentTime != -1) {
							cacheService.setProgressAndState(filename, currentTime, CacheItem.CacheState.DOWNLOADED);
						}
						else {
							cacheService.setState(filename, CacheItem.CacheState.DOWNLOADED);
						}
					}
				}
				return;
			}
			if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED".equals(action)) {
				String statusText = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if (statusText != null && statusText.length() > 0 && statusText.equals(getCurrentUri())) {
					// The deleted message stays for 4500 ms, then the status is rebuilt from the
					// player state if the service is on, or from the cache state otherwise, and
					// the menu is refreshed.
					setStatusText(context.getString(R.string.status_deleted));
					if (handler != null) {
						handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								if (audioService != null) {
									if (audioService.isPlaying()) {
										setStatusState(CacheItem.CacheState.PLAYING);
									}
									else if (audioService.isPaused()) {
										setStatusState(CacheItem.CacheState.PAUSED);
									}
									else if (cacheService != null) {
										setStatusState(cacheService.getState(getCurrentUri()));
									}
								}
								else if (cacheService != null) {
									setStatusState(cacheService.getState(getCurrentUri()));
								}
								updateDownloadMenu();
							}
						}, 4500);
					}
					Toast.makeText(Podcast_1607888094_590af9d755_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
				return;
			}
			if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if (filename != null && filename.length() > 0 && filename.equals(getCurrentUri())) {
					setStatusState(CacheItem.CacheState.CANCELLED);
					// update download menu
					updateDownloadMenu();
				}
				return;
			}
			if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if (filename != null && filename.length() > 0 && filename.equals(getCurrentUri())) {
					String error = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
					if (error != null && error.length() > 0) {
						setStatusText(context.getString(R.string.error_message, error));
					}
					else {
						setStatusState(CacheItem.CacheState.ERROR);
					}
					// update download menu
					updateDownloadMenu();
				}
				return;
			}
			if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILE");
				if (filename != null && filename.length() > 0 && filename.equals(getCurrentUri())) {
					String stateString = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.STATUS");
					if (stateString != null) {
						// valueOf needs the exact name of a CacheState constant and throws
						// IllegalArgumentException for any other string; a missing extra is
						// skipped.
						CacheItem.CacheState state = CacheItem.CacheState.valueOf(stateString);
						setStatusState(state);
						// update download menu
						updateDownloadMenu();
					}
				}
				return;
			}
		}
	}

	/**
	 * Handles downloader broadcasts for the shown item: byte progress, cancellation and errors.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev22397.app142262.FileDownloader.broadcast.PROGRESS".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if (filename != null && filename.length() > 0 && filename.equals(getCurrentUri())) {
					long current = intent.getLongExtra("com.mivorio.dev22397.app142262.extra.PROGRESS_BYTES", 0);
					long total = intent.getLongExtra("com.mivorio.dev22397.app142262.extra.TOTAL_BYTES", 0);
					// With a known total the text shows both sizes and the bar is scaled by
					// toProgressValue and hidden once current reaches total; an unknown total (0
					// or less) gives only the byte count text.
					if (total > 0) {
						String statusText = TimeFormatter.formatProgress(context, current, total, context.getString(R.string.downloading_x_of_y_bytesize));
						setStatusText(statusText);
						int currentThousands = TimeFormatter.toProgressValue(current);
						int totalThousands = TimeFormatter.toProgressValue(total);
						if (downloadProgress == null) {
							downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
						}
						if (downloadProgress != null) {
							downloadProgress.setMax(totalThousands);
							downloadProgress.setProgress(currentThousands);
							downloadProgress.setVisibility(currentThousands < totalThousands ? View.VISIBLE : View.GONE);
						}
					}
					else {
						String statusText = TimeFormatter.formatProgress(context, current, context.getString(R.string.downloading_x_bytesize));
						setStatusText(statusText);
					}
					// update download menu
					updateDownloadMenu();
				}
				return;
			}
			if ("com.mivorio.dev22397.app142262.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if (filename != null && filename.length() > 0 && filename.equals(getCurrentUri())) {
					setStatusState(CacheItem.CacheState.CANCELLED);
					hideDownloadProgress();
					// update download menu
					updateDownloadMenu();
				}
				return;
			}
			if ("com.mivorio.dev22397.app142262.FileDownloader.broadcast.ERROR".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if (filename != null && filename.length() > 0 && filename.equals(getCurrentUri())) {
					String error = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
					if (error != null && error.length() > 0) {
						setStatusText(context.getString(R.string.error_message, error));
					}
					else {
						setStatusState(CacheItem.CacheState.ERROR);
					}
					hideDownloadProgress();
					// update download menu
					updateDownloadMenu();
				}
				return;
			}
		}
	}

	/**
	 * The receivers are null while unregistered; onStart creates and registers each one only when
	 * null, and onStop clears them again.
	 */
	private AudioService audioService;
	private AudioServiceReceiver audioReceiver;
	private FileDownloaderReceiver downloadReceiver;
	private AudioCacheService cacheService;
	private AudioCacheServiceReceiver cacheReceiver;

	/**
	 * Handles audio service broadcasts: playback state, position, track changes and errors.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED".equals(action)) {
				String statusString = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.STATE");
				int instanceType = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 0);
				AudioItem item = intent.getParcelableExtra("com.mivorio.dev22397.app142262.extra.CURRENT_ITEM");
				// A state change applies only for player type 2 when the broadcast's item is the
				// playlist's current item and the shown track is the playlist's current index; any
				// other state change resets this screen to stopped-looking controls.
				if (instanceType == 2 && currentPlaylist != null && item != null &&
						currentPlaylist.getCurrentIndex() == trackIndex && item.isSameAs(currentPlaylist.getCurrentItem())) {
					// valueOf needs the exact name of a PlaybackState constant and throws for any
					// other string.
					AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(statusString);
					updateControls(state == AudioService.PlaybackState.Playing);
					if (state == AudioService.PlaybackState.Playing) {
						refreshSeekBar();
						stopBlink();
						setStatusState(resolveCacheState(getCurrentUri(), CacheItem.CacheState.PLAYING));
					}
					else if (state == AudioService.PlaybackState.Stopped) {
						resetProgress();
						stopBlink();
						setStatusState(resolveCacheState(getCurrentUri(), CacheItem.CacheState.STOPPED));
					}
					else if (state == AudioService.PlaybackState.Paused) {
						startBlink();
						setStatusState(CacheItem.CacheState.PAUSED);
					}
					else if (state == AudioService.PlaybackState.Preparing) {
						stopBlink();
						if (currentPlaylist != null) {
							item = currentPlaylist.getItem(trackIndex);
							if (item != null && item.isRemote() && (cacheService == null || !cacheService.isCached(item.uri))) {
								setStatusText(getString(R.string.buffering));
							}
						}
					}
					if (state == AudioService.PlaybackState.Playing) {
						updateGotoItem();
					}
				}
				else {
					resetProgress();
					updateControls(false);
					stopBlink();
				}
				return;
			}
			if ("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILE");
				// Position updates for the shown file move the seek bar and are also stored in the
				// cache, so the last position survives a restart.
				if (isCurrentFile(filename)) {
					int position = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.SEEK_POSITION", 0);
					if (getSeekBar() != null) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					}
					if (cacheService != null) {
						cacheService.setProgress(filename, position);
					}
				}
				return;
			}
			if ("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// nothing to update
				return;
			}
			if ("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED".equals(action)) {
				int selTrack = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", -1);
				// While the service runs this playlist, the screen follows it to the new track
				// index, for example when playback moves on to the next item.
				if (selTrack != trackIndex && isPlaylistActive()) {
					loadTrack(selTrack);
				}
				return;
			}
			if ("com.mivorio.dev22397.app142262.broadcast.ERROR".equals(action)) {
				if (audioService != null) {
					// Any playback error shows ERROR while the service is bound, whichever item it
					// concerns.
					setStatusState(CacheItem.CacheState.ERROR);
				}
				return;
			}
		}
	}

	/**
	 * Pauses only when the service is on this playlist at the shown index; the cache state is set
	 * to PAUSED before the PAUSE intent goes out.
	 */
	private void pausePlayback() {
    	if (audioService != null && currentPlaylist != null && currentPlaylist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex) {
    		// pause playing
			if (cacheService != null) {
				cacheService.setState(getCurrentUri(), CacheItem.CacheState.PAUSED);
			}
			Intent serviceIntent = new Intent("com.mivorio.dev22397.app142262.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
			startService(serviceIntent);
    	}
	}

	/**
	 * The playlist is handed to the service before the PLAY intent is sent, so that TRACK_INDEX is
	 * read against this playlist. Local, asset and live-stream items bypass the cache. Remote
	 * files need the cache service and then play the cached file, stream it, or queue a download,
	 * in that order of preference.
	 */
	private void playTrack(PlayerType playerType) {
		// Invalid or missing index: nothing is sent.
		if (currentPlaylist == null || !currentPlaylist.isValidIndex(trackIndex)) {
			return;
		}

		if (audioService != null) {
			// The service's playlist is replaced by this one even if it was running another, and
			// it is marked active.
			audioService.setPlaylist(currentPlaylist);
			audioService.playerType = 2;
			audioService.setActive(true);
		}

		AudioItem item = currentPlaylist.getItem(trackIndex);
		if (item == null) {
			return;
		}
		
		if (item.isLocal() || item.isAsset() || item.isLiveStream()) {
			Intent serviceIntent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
			serviceIntent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
			serviceIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
			// The seek bar position becomes SEEK_TO and is stored in the cache, so playback starts
			// where the user left the bar.
			int seekTo = getSeekProgress();
			serviceIntent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", seekTo);
			if (cacheService != null) {
				cacheService.setProgress(item.uri, seekTo);
			}
			setStatusState(CacheItem.CacheState.PLAYING);
			startAudioService(serviceIntent);
			return;
		}
		
		if (item.isRemote()) {
			if (cacheService == null) {
				Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
				return;
			}
			else if (cacheService.isCached(item.uri)) {
				// play the cached file
				Intent serviceIntent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
				serviceIntent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
				serviceIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
				int seekTo = getSeekProgress();
				serviceIntent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", seekTo);
				cacheService.setProgress(item.uri,  seekTo);
				// Shows STREAMING when the service is already streaming this very file, PLAYING
				// otherwise.
				setStatusState(audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isStreaming() ? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING);
				startAudioService(serviceIntent);
				return;
			}
			else if (playerType == PlayerType.STREAM) {
				// stream it
				Intent serviceIntent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
				serviceIntent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
				serviceIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
				int seekTo = getSeekProgress();
				serviceIntent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", seekTo);
				cacheService.setProgress(item.uri, seekTo);
				// The reverse of the cached case: PLAYING only when the service already plays this
				// file locally, STREAMING otherwise.
				setStatusState(audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isPlayingLocal() ? CacheItem.CacheState.PLAYING : CacheItem.CacheState.STREAMING);
				startAudioService(serviceIntent);
				return;
			}
			else {
				// download it
				if (canDownload(item.uri)) {
					String filename = item.uri;
					if (filename != null && filename.length() > 0) {
						if (StorageUtils.isExternalStorageAvailable()) {
							cacheService.setProgress(item.uri, getSeekProgress());
							// Passes true where the download menu entry passes false.
							if (!cacheService.queueDownload(filename, true)) {
								Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
							}
						}
						else {
							Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
						}
					}
					return;
				}
			}
		}
	}

	/**
	 * Checks only that the service holds this playlist at the shown index, not that it plays, so
	 * callers pair it with isPlaying or isPaused; it gives the same result as the test inside
	 * pausePlayback.
	 */
	private boolean isCurrentTrackPlaying() {
		return audioService != null && currentPlaylist != null && currentPlaylist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		localBroadcast = LocalBroadcastManager.getInstance(this);
		setToolbarTitle(R.string.Podcast_1607888094_590af9d755_activity_title);

		// setInflatedId with NO_ID lets the inflated controls keep the ids from their own layout,
		// which the lookups below and in applyThemeColor rely on.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.episode_controls);
		    stub.setInflatedId(View.NO_ID);
		    if (stub.inflate() == null) {
		    	stub.setVisibility(View.GONE);
		    }
		}

		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			// Play, pause and the shared container all open the same context menu on long press.
			registerForContextMenu(playButton);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}
		if (buttonsView == null) {
			buttonsView = (View)findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}

		if (appPosition == -1) {
			appPosition = AppHelper.getActivityIndex(this, "com.mivorio.dev22397.app142262.Podcast_1607888094_590af9d755");
		}

    	if (savedInstanceState != null) {
    		// The restored index is what onStart later loads once the playlist has been fetched
    		// from the manager.
    		trackIndex = savedInstanceState.getInt("Track");
    		if (currentPlaylist != null && trackIndex != -1) {
    			// use existing playlist
    			loadTrack(trackIndex);
    		}
    	}
    	
    	if (currentPlaylist != null && trackIndex == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				int requestedTrack = intent.getIntExtra("TRACK_INDEX", -1);
				currentPlaylist = Podcast_1607888094_590af9d755_PlaylistManager.getCurrentPlaylist();
    			loadTrack(requestedTrack);
			}
    	}
    	
		findViewById(R.id.contentAdLayout);
		AdManager.loadAd();
    	
		// allows volume to be controlled using volume controls, when nothing else is playing
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Applies the theme's text color now; a swatch color may replace it later through
		// onToolbarSwatchReady.
		applyThemeColor(-1);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// let default processing recreate any saved things
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
    	// Only the index is saved; the playlist itself is fetched again from the playlist manager.
    	outState.putInt("Track", trackIndex);
	}

	@Override
	public void onNewIntent(Intent intent) {
		if (intent != null) {
    		setIntent(intent);
    		Playlist playlist = Podcast_1607888094_590af9d755_PlaylistManager.getCurrentPlaylist();
    		if (playlist != null) {
    			currentPlaylist = playlist;
    		}
    		int selectedTrack = intent.getIntExtra("TRACK_INDEX", -1);
			if (selectedTrack != -1) {
    			loadTrack(selectedTrack);
			}
		}
	}

	@Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the blink timer so it does not keep toggling a view after the screen is gone.
        if (blinkTimer != null) {
            blinkTimer.stop();
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Podcast_1607888094_590af9d755_activity_title);
    }
    
	@Override
    protected String getActivityTypeForAnalytics() {
        return "Podcast Episode";
    }

	@Override
	public void onResume() {
		super.onResume();

	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStart() {
		super.onStart();

		if (currentPlaylist == null) {
			currentPlaylist = Podcast_1607888094_590af9d755_PlaylistManager.getCurrentPlaylist();
		}
		if (currentPlaylist != null) {
			int requestedTrack = -1;
			if (trackIndex != -1) {
				requestedTrack = trackIndex;
    			loadTrack(requestedTrack);
			}
			else {
				Intent intent = getIntent();
				if (intent != null) {
					requestedTrack = intent.getIntExtra("TRACK_INDEX", -1);
	    			if (requestedTrack != -1) {
	    				loadTrack(requestedTrack);
					}
				}
			}
		}

		playerType = PodcastPreferences.getPlayerType(this);

	    if (!audioBound && !audioBindPending) {
	    	// Start and bind to Service
	    	audioBindPending = true;
			// The audio service is only bound here, not started; it is started when playback is
			// requested through startAudioService or a service intent.
			Intent serviceIntent = new Intent("com.mivorio.dev22397.app142262.audio.action.START", null, getApplicationContext(), AudioService.class);
			serviceIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
			bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
    	}
	    if (!cacheBound && !cacheBindPending) {
	    	// Start and bind to Service
	    	cacheBindPending = true;
			Intent serviceIntent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			// The cache service is started before binding, and BIND_ABOVE_CLIENT asks the system
			// to rank it above this activity.
			startService(serviceIntent);
	    	bindService(serviceIntent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT);
    	}
	    else if (cacheBound && cacheService != null) {
	    	// make sure the download cache is set correctly
	    	cacheService.setCurrentFile("audio_cache.dat");
	    	cacheService.preload("Podcast_1607888094_590af9d755_cache.dat");
	    }

    	if (audioReceiver == null) {
    		IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED");
    		filter.addAction("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED");
    		filter.addAction("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED");
    		filter.addAction("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED");
    		filter.addAction("com.mivorio.dev22397.app142262.broadcast.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
    		audioReceiver = new AudioServiceReceiver();
    		if (audioReceiver != null) {
    			localBroadcast.registerReceiver(audioReceiver, filter);
    		}
    	}
    	if (downloadReceiver == null) {
    		IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.FileDownloader.broadcast.DOWNLOADED");
    		filter.addAction("com.mivorio.dev22397.app142262.FileDownloader.broadcast.PROGRESS");
    		filter.addAction("com.mivorio.dev22397.app142262.FileDownloader.broadcast.CANCELLED");
    		filter.addAction("com.mivorio.dev22397.app142262.FileDownloader.broadcast.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
    		downloadReceiver = new FileDownloaderReceiver();
    		if (downloadReceiver != null) {
    			localBroadcast.registerReceiver(downloadReceiver, filter);
    		}
    	}
    	if (cacheReceiver == null) {
    		IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED");
    		filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED");
    		filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADING");
    		filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE");
    		filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE");
    		filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED");
    		filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED");
    		filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
    		cacheReceiver = new AudioCacheServiceReceiver();
    		if (cacheReceiver != null) {
    			localBroadcast.registerReceiver(cacheReceiver, filter);
    		}
    	}

    	// The services may not be connected yet, in which case this does little; the connection
    	// callbacks refresh again once they arrive.
    	refreshSeekBar();
	}

	@Override
	public void onStop() {
		super.onStop();

		AudioCacheService.requestSave(this, cacheService);

		if (audioBound || audioBindPending) {
			unbindService(audioConnection);
			audioBound = false;
			audioBindPending = false;
			audioService = null;
		}
		if (cacheBound || cacheBindPending) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBindPending = false;
			cacheService = null;
		}

		if (audioReceiver != null) {
			localBroadcast.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (downloadReceiver != null) {
			localBroadcast.unregisterReceiver(downloadReceiver);
			downloadReceiver = null;
		}
		if (cacheReceiver != null) {
			localBroadcast.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}

		// these will not be valid if/when the page is restarted
		// (new views will be created)
		statusView = null;
		seekBar = null;
	}
	
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		findViewById(R.id.contentAdLayout);
		AdManager.loadAd();
    }

	@Override
	public void onBackPressed() {
		// finish runs before the default back handling.
		finish();
	    super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
    	inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		
		goToTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		if (showShare) {
	        MenuItem shareItem = menu.findItem(R.id.share);
	        if (shareItem != null) {
	        	shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            	if (shareItem != null) {
            		shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                	shareItem.setIcon(R.drawable.ic_share_black_24dp);
            	}
	        }
		}
		else {
			menu.removeItem(R.id.share);
		}
		return super.onCreateOptionsMenu(inflater, menu, true);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (goToTrackItem != null) {
			if (currentPlaylist == null || audioService == null) {
				goToTrackItem.setVisible(false);
			}
			else {
				boolean isCurrentPlaylist = currentPlaylist.isSamePlaylist(audioService.getPlaylist());
				int currentTrackIndex = currentPlaylist.getCurrentIndex();
				goToTrackItem.setVisible(isCurrentPlaylist && currentTrackIndex != -1 && currentTrackIndex != trackIndex);
			}
		}
		if (downloadEnabled && cacheService != null && currentPlaylist != null) {
			String filename = getCurrentUri();
			AudioItem item = currentPlaylist.getItem(trackIndex);
			boolean isSupportedType = item != null && item.isRemote() && !cacheService.isCached(filename);
			if (downloadItem != null) {
				downloadItem.setVisible(isSupportedType && canDownload(filename));
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(isSupportedType && isQueuedOrDownloading(filename));
			}
			if (deleteItem != null) {
				deleteItem.setVisible(item != null && item.isRemote() && cacheService.isCached(getCurrentUri()));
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
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu == null) {
			return;
		}
		menu.setHeaderTitle(R.string.audio_context_menu_title);

		// Without the cache service or a playlist only the header is shown.
		if (cacheService == null || currentPlaylist == null) {
			return;
		}
		
    	AudioItem item = currentPlaylist.getItem(trackIndex);

		if (item == null || !item.isRemote() || cacheService.isCached(getCurrentUri())) {
			if (audioService == null) {
				if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
					addMenuItem(menu, 15, R.string.audio_context_menu_play);
				}
			}
			else {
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
		}
		else {
			if (downloadEnabled && canDownload(getCurrentUri())) {
				addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
				addMenuItem(menu, 12, R.string.audio_context_menu_download);
			}
			if (isQueuedOrDownloading(getCurrentUri())) {
				addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
			}
			
			boolean canStream = true;
			if (cacheService != null) {
				CacheItem.CacheState cacheState = cacheService.getState(getCurrentUri());
				// Streaming is not offered while the item is already streaming, downloading,
				// downloaded, playing or paused.
				if (cacheState == CacheItem.CacheState.STREAMING || cacheState == CacheItem.CacheState.DOWNLOADING ||
						cacheState == CacheItem.CacheState.DOWNLOADED || cacheState == CacheItem.CacheState.PLAYING ||
						cacheState == CacheItem.CacheState.PAUSED) {
					canStream = false;
				}
			}
			if (canStream) {
				addMenuItem(menu, 14, R.string.audio_context_menu_stream);
			}
			if (isCurrentTrackPlaying() && audioService.isPlaying()) {
				addMenuItem(menu, 16, R.string.audio_context_menu_pause);
			}
			if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
				addMenuItem(menu, 17, R.string.audio_context_menu_stop);
			}
		}
		// Rewind appears only when the bar has moved past zero.
		if (seekBar != null && seekBar.getProgress() > 0) {
			addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
		}
		if (cacheService.isCached(getCurrentUri())) {
			addMenuItem(menu, 19, R.string.audio_context_menu_delete);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.goto_current_track:
			{
				if (currentPlaylist != null) {
					// Jumps to the playlist's own current index, with a message when there is
					// none.
					int selectedTrack = currentPlaylist.getCurrentIndex();
					if (selectedTrack != -1) {
		        		loadTrack(selectedTrack);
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
			case R.id.preferences:
			{
				Intent intent = new Intent(this, PodcastPreferences.class);
				startActivity(intent);
				return true;
			}
			case R.id.share:
			{
				// With a playlist but no item at the index, the shared text uses the title.
				String episodeName = "";
	        	// With a playlist but no item at the index, the shared text uses the title.
	        	String feedTitle = this.getTitle().toString();
	        	if (currentPlaylist != null) {
		        	AudioItem audioItem = currentPlaylist.getItem(trackIndex);
		        	if (audioItem != null) {
		        		episodeName = audioItem.title;
		
		        		String information = "";
		        		boolean hasAuthor = audioItem.artist != null && audioItem.artist.length() > 0;
		        		boolean hasCategory = audioItem.album != null && audioItem.album.length() > 0;
		        		boolean hasDate =  audioItem.date != null && audioItem.date.length() > 0;
		        		// The details in brackets join whatever is present in the order artist,
		        		// album, date; artist "A" with an unparsable date gives " (A)". The URI is
		        		// appended after a space.
		        		if (hasAuthor || hasCategory || hasDate) {
		        			information += " (";
		        			if (hasAuthor) {
		        				information += audioItem.artist;
		        				if (hasCategory) {
		        					information += ", " + audioItem.album;
		        				}
		        				if (hasDate) {
		        					Date date = DateParser.parse(audioItem.date);
		        					if (date != null) {
		        						information += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
		        					}
		        				}
		        			}
		        			else if (hasCategory) {
		        				information += audioItem.album;
		        				if (hasDate) {
		        					Date date = DateParser.parse(audioItem.date);
		        					if (date != null) {
		        						information += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
		        					}
		        				}
		        			}
		        			else if (hasDate) {
			        			Date date = DateParser.parse(audioItem.date);
			        			if (date != null) {
			    					information += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
			        			}
		        			}
		        			information += ")";
		        		}
		        		episodeName += information + " " + audioItem.uri;
		        		feedTitle = episodeName;
		        	}
	        	}
	        	
	            Intent sendIntent = new Intent(Intent.ACTION_SEND);
	            sendIntent.setType("text/plain");
	            sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, feedTitle));
	            startActivity(sendIntent);
		    	return true;
			}
			case R.id.stop:
			{
				// STOP is sent only while the service holds this playlist, whatever track it is
				// on.
				if (isPlaylistActive()) {
					Intent serviceIntent = new Intent("com.mivorio.dev22397.app142262.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(serviceIntent);
				}
				return true;
			}
			case R.id.delete:
			{
				if (cacheService != null) {
					cacheService.deleteCache(getCurrentUri());
				}
				else {
					// Without a bound cache the delete is sent as a service intent so it still
					// reaches AudioCacheService.
					Intent serviceIntent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					serviceIntent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentUri());
					startService(serviceIntent);
				}
				return true;
			}
			case R.id.cancel_download:
			{
				if (cacheService != null) {
					// Cancel has no intent fallback and does nothing while the cache is unbound.
					cacheService.cancelDownload(getCurrentUri());
				}
				return true;
			}
			case R.id.download:
			{
				if (cacheService != null) {
					cacheService.queueDownload(getCurrentUri(), false);
				}
				else {
					// cache not loaded yet - issue a download intent to make sure it starts
					Intent serviceIntent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					// AUTOPLAY false matches the false passed to queueDownload above.
					serviceIntent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentUri());
					serviceIntent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);
					startService(serviceIntent);
				}
				return true;
			}
			case R.id.rewind:
			{
				// The rewind applies to the shown track: the service seeks only when it is on it,
				// and the zero is stored against the shown item.
				if (isPlaylistActive()) {
					// rewind to beginning
					if (isCurrentTrackPlaying()) {
						audioService.seekTo(0);
					}
					if (cacheService != null) {
						cacheService.setProgress(getCurrentUri(), 0);
					}
					if (getSeekBar() != null) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				return true;
			}
			default:
			{
				return super.onOptionsItemSelected(item);
			}
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		PlayerType playerType;
		switch (menuItem.getItemId()) {
			case 12: // download
			{
				if (cacheService != null) {
					cacheService.queueDownload(getCurrentUri(), false);
				}
				else {
					// cache not loaded yet - issue a download intent to make sure it starts
					Intent serviceIntent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					serviceIntent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentUri());
					serviceIntent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);
					startService(serviceIntent);
				}
				return true;
			}
			case 13: // cancel download
			{
				if (cacheService != null) {
					cacheService.cancelDownload(getCurrentUri());
				}
				return true;
			}
			case 14: // stream
			{
				playerType = PlayerType.STREAM;
				// Forces streaming regardless of the stored preference.
				playTrack(playerType);
				break;
			}
			case 11: // download and play
			{
				if (currentPlaylist != null) {
					AudioItem item = currentPlaylist.getItem(trackIndex);
					if (item != null) {
						int requestCode = RequestCodes.next();
						// The pending intent is built for this playlist and track and handed to
						// the cache, either directly or through AUTOPLAY_INTENT, so playback can
						// start once the download finishes.
						PendingIntent pendingIntent = Podcast_1607888094_590af9d755.createPlayPendingIntent(this, currentPlaylist, trackIndex, item.title, requestCode);
						if (cacheService != null) {
							cacheService.queueDownloadWithOptions(getCurrentUri(), false, true, pendingIntent);
						}
						else {
							// cache not loaded yet - issue a download intent to make sure it starts
							Intent serviceIntent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							serviceIntent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentUri());
							serviceIntent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", true);
							serviceIntent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY_INTENT", pendingIntent);
							startService(serviceIntent);
						}
						break;
					}
				}
				return true;
			}
			case 15: // play
			{
				// Uses the stored preference, so play may stream or download depending on it.
				playerType = this.playerType;
				playTrack(playerType);
				break;
			}
			case 16: // pause
			{
				// Pauses only when the service is on the shown track.
				if (isCurrentTrackPlaying()) {
					pausePlayback();
				}
				return true;
			}
			case 17: // stop
			{
				if (isPlaylistActive()) {
					Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(intent);
				}
				return true;
			}
			// Same rule as the rewind option: the shown item gets the zero.
			case 18: // rewind
			{
				if (isPlaylistActive()) {
					// rewind to beginning
					if (isCurrentTrackPlaying()) {
						audioService.seekTo(0);
					}
					if (cacheService != null) {
						cacheService.setProgress(getCurrentUri(), 0);
					}
					if (getSeekBar() != null) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				return true;
			}
			case 19: // delete
			{
				if (cacheService != null) {
					cacheService.deleteCache(getCurrentUri());
				}
				else {
					// cache not loaded yet - issue a delete intent to make sure it starts
					Intent serviceIntent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					serviceIntent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentUri());
					startService(serviceIntent);
				}
				return true;
			}
		default:
			return super.onContextItemSelected(menuItem);
		}
    	getActivityTitleForAnalytics();
		return true;
	}

}
