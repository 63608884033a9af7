/*
 * Shows one podcast episode from a shared playlist and lets the user play, pause, seek, download,
 * share or delete it. onStart loads the playlist, draws the episode at currentTrackIndex, binds
 * AudioService and AudioCacheService, and registers three local broadcast receivers; onStop saves
 * the cache and undoes all of it. Service callbacks and broadcasts funnel into shared helpers
 * (showCacheState, setupSeekBar, updateMenuItems, syncPlaybackState) that redraw the status line,
 * seek bar, controls and menus. Most events are matched to the screen by comparing a uri with
 * getCurrentUri(), which is derived from currentTrackIndex. Either service reference can be null
 * before binding completes or after onStop, so helpers check it first.
 */
package com.mivorio.dev22397.app142262;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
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
import android.widget.AdapterView;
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

/**
 * The activity keeps two bindings (audio playback and download cache), each with its own
 * bound/binding flags. It also caches lazily found views and menu items in fields that may stay
 * null when a layout or menu lacks the id.
 */
public class Podcast_1607889465_c00cb86554_Episode extends MivorioActivity {
	/**
	 * Preloaded into the cache service next to "audio_cache.dat". A LOADED broadcast naming either
	 * file makes the menus refresh.
	 */
	private static final String CACHE_FILE = "Podcast_1607889465_c00cb86554_cache.dat";
	/**
	 * Gates the download entries in the context menu and in onPrepareOptionsMenu. Being static, it
	 * is shared by every instance of this screen.
	 */
	private static boolean downloadEnabled = true;
	/**
	 * Shared by all instances; used only to answer isParentReachable.
	 */
	private static ActivityHelper activityHelper = new ActivityHelper();
	/**
	 * -1 means the index has not been looked up yet; onCreate resolves it from the activity class
	 * name.
	 */
	int activityId = -1;
	/**
	 * Index of the episode on screen, or -1 when none is shown. Set by showTrack only when the
	 * playlist has an item there, and by onCreate from saved state. getCurrentUri and every "is
	 * this our track" check derive from it.
	 */
	private int currentTrackIndex = -1;
	/**
	 * Decides in onCreateOptionsMenu whether the share item is pinned as an action or removed from
	 * the menu.
	 */
	private boolean showShareAction = true;
	/**
	 * Default until onStart reads the preference. The play button and context item 15 pass it to
	 * playTrack, while item 14 always passes STREAM.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * Used for the delayed status refresh after a deletion broadcast.
	 */
	private final Handler mainHandler = new Handler(); 
	/**
	 * Tint for the play/pause icons and text views, replaced by applyThemeColor.
	 */
	private int iconColor = -536870913;
	/**
	 * Background colour from the toolbar swatch, applied to the controls and header panels.
	 */
	private int toolbarColor;
	private LocalBroadcastManager localBroadcastManager;
	
	/**
	 * May be swapped for the audio service's own instance when the two are the same playlist, so
	 * both sides then read the same current index.
	 */
	private Playlist playlist;

	/**
	 * Cached by onCreateOptionsMenu and null until the menu exists, so each updater checks for
	 * null before touching them.
	 */
	private MenuItem gotoCurrentItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	/**
	 * These views are looked up lazily on first use. onStop clears statusTextView and seekBar so
	 * they are found again on the next start.
	 */
	private ProgressBar downloadProgress;
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private TextView statusTextView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Each listener is created once so setPlayControlVisibility can swap the matching one onto
	 * buttonsView without allocating a new one.
	 */
	private PlayClickListener playClickListener = new PlayClickListener();
	private PauseClickListener pauseClickListener = new PauseClickListener();
	private View buttonsView;

	/**
	 * Drives the blink of the current-time text while playback is paused.
	 */
	private BlinkTimer blinkTimer;
	/**
	 * Phase of the blink: the next tick shows the time when true and hides it when false, then
	 * flips the value.
	 */
	private boolean timeBlinkOn;
	/**
	 * Reposts itself through the seek bar once a second while the service is playing.
	 */
	private Runnable timeUpdater;

	/**
	 * Each receiver is null whenever it is unregistered. onStart registers only a null one, which
	 * keeps a receiver from being registered twice.
	 */
	private AudioServiceReceiver audioServiceReceiver;
	private FileDownloaderReceiver downloaderReceiver;
	private AudioServiceConnection audioServiceConnection = new AudioServiceConnection();
	/**
	 * Bound is set in onServiceConnected; binding is set just before bindService. onStop unbinds
	 * when either is true, because bindService has already been called in both cases.
	 */
	private boolean audioServiceBound;
	private boolean audioServiceBinding;
	private AudioService audioService;

	/**
	 * Same pairing as the audio flags, for the cache service connection.
	 */
	private boolean cacheBound;
	private boolean cacheBinding;
	private AudioCacheService audioCacheService;
	private AudioCacheServiceConnection cacheServiceConnection = new AudioCacheServiceConnection();
	private AudioCacheServiceReceiver cacheReceiver;

				
	/**
	 * Builds the two runnables that the screen reuses. Both read fields at run time, so they guard
	 * against views or services that are not yet found or already released.
	 */
	public Podcast_1607889465_c00cb86554_Episode() {
		super();
		this.blinkTimer = new BlinkTimer(new Runnable() {
			@Override
			public void run() {
				// With timeBlinkOn starting false, the first tick hides the time, the second shows
				// it, and so on, one toggle per BlinkTimer tick.
				if (currentTimeView != null) {
					currentTimeView.setVisibility(timeBlinkOn ? View.VISIBLE : View.INVISIBLE);
					timeBlinkOn = !timeBlinkOn;
				}
			}
		});
		this.timeUpdater = new Runnable() {
			@Override
			public void run() {
				// Runs only while the service is playing or paused. Paused still allows one final
				// refresh, but the repost below happens only while playing.
				if (seekBar != null && audioService != null && (audioService.isPlaying() || audioService.isPaused())) {
					boolean playlistPlaying = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
					// The position is written only when the service is on this playlist and at
					// this index, so another episode's progress never lands on this seek bar.
					boolean currentlyPlaying = playlistPlaying && audioService.currentIndex == currentTrackIndex;
					if (currentlyPlaying) {
						int position = audioService.getPosition();
						// A zero or negative position is shown as "0:00" with the bar at the
						// start.
						if (position > 0) {
							seekBar.setProgress(position);
							setCurrentTime(TimeFormatter.format(position));
						} else {
							seekBar.setProgress(0);
							setCurrentTime("0:00");
						}
					}
					// keep updating once a second while playing
					if (audioService.isPlaying()) {
						seekBar.postDelayed(timeUpdater, 1000);
					}
				}
			}
		};
	}
	
	/**
	 * Returns the cache's state for uri unless it is NONE, or the cache service is unbound, in
	 * which case defaultState is used. Example: while playing, a DOWNLOADED entry shows
	 * DOWNLOADED, but a NONE entry shows the PLAYING default.
	 */
	private CacheState getStateOrDefault(String uri, CacheState defaultState) {
		CacheState cacheState;
		if (audioCacheService != null) {
			cacheState = audioCacheService.getState(uri);
		} else {
			cacheState = CacheState.NONE;
		}
		return cacheState != CacheState.NONE ? cacheState : defaultState;
	}

	/**
	 * primaryColor -1 means "use the toolbar theme's text colour". If the theme attribute resolves
	 * to 0, iconColor keeps its previous value. The colour then tints the play and pause icons and
	 * the five status and heading text views that exist in the layout.
	 */
	private void applyThemeColor(int primaryColor) {
		if (primaryColor == -1) {
			int toolbarThemeId = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
			if (toolbarThemeId != 0) {
				primaryColor = ThemeUtils.getTextColor(ThemeUtils.createThemedContext(this, toolbarThemeId));
				iconColor = primaryColor;
			}
		} else {
			iconColor = primaryColor;
		}

		ImageView imageView = (ImageView) findViewById(R.id.play);
		if (imageView != null) {
			imageView.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
		}
		imageView = (ImageView) findViewById(R.id.pause);
		if (imageView != null) {
			imageView.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
		}
		TextView textView = (TextView) findViewById(R.id.time_current);
		if (textView != null) {
			textView.setTextColor(iconColor);
		}
		textView = (TextView) findViewById(R.id.status_text);
		if (textView != null) {
			textView.setTextColor(iconColor);
		}
		textView = (TextView) findViewById(R.id.time_total);
		if (textView != null) {
			textView.setTextColor(iconColor);
		}
		textView = (TextView) findViewById(R.id.track_text);
		if (textView != null) {
			textView.setTextColor(iconColor);
		}
		textView = (TextView) findViewById(R.id.date_text);
		if (textView != null) {
			textView.setTextColor(iconColor);
		}
	}
	
	/**
	 * Always starts the service so the command intent is delivered, then binds if not bound yet;
	 * onServiceConnected will call setupSeekBar. When already bound no new callback comes, so
	 * setupSeekBar runs here to pick up the new track's duration and position.
	 */
	private void startAudioService(final Intent intent) {
		startService(intent);
		if (!audioServiceBound) {
			audioServiceBinding = true;
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		} else {
			setupSeekBar();
		}
	}

	/**
	 * Adds an entry only when the id is not already in the menu, so each context action appears at
	 * most once.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int resId) {
		if (menu.findItem(id) == null) {
			menu.add(ContextMenu.NONE, id, ContextMenu.NONE, resId);
		}
	}

	/**
	 * STOPPED and READY clear the status line; every other state shows its own label.
	 */
	private void showCacheState(CacheState state) {
		if (statusTextView == null) {
			statusTextView = (TextView) findViewById(R.id.status_text);
		}
		if (statusTextView != null) {
			if (state == CacheState.STOPPED || state == CacheState.READY) {
				statusTextView.setText("");
			} else {
				statusTextView.setText(state.getLabel(this));
			}
		}
	}

	/**
	 * Shows exactly one of play and pause. A click on the surrounding buttons panel triggers
	 * whichever action the visible button offers: pause while playing, play otherwise.
	 */
	private void setPlayControlVisibility(boolean playing) {
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			buttonsView.setOnClickListener(playing ? pauseClickListener : playClickListener);
		}
		if (playButton != null) {
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * False when the cache service is unbound. Otherwise true for any state except QUEUED,
	 * DOWNLOADING, DOWNLOADED and PLAYING, so for example NONE, STREAMING or ERROR allow a new
	 * download.
	 */
	private boolean isDownloadable(String uri) {
		if (audioCacheService == null) return false;
		CacheState state = audioCacheService.getState(uri);
		return state != CacheState.QUEUED && state != CacheState.DOWNLOADING 
				&& state != CacheState.DOWNLOADED && state != CacheState.PLAYING;
	}
	/**
	 * Chooses how to start the shown episode, in this order: local, asset or live items play
	 * directly; a downloadable item plays from cache when cached; it streams when the requested
	 * type is STREAM; otherwise a download is queued. The service receives the playlist before the
	 * PLAY intent so that TRACK_INDEX refers to the same list.
	 */
	private void playTrack(PlayerType playerType) {
		if (playlist == null) return;
		if (!playlist.isValidIndex(currentTrackIndex)) return;
		if (audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
			audioService.setActive(true);
		}
		AudioItem item = playlist.getItem(currentTrackIndex);
		if (item != null) {
			Intent intent;
			if (item.isLocal() || item.isAsset() || item.isLiveStream()) {
				intent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
				intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX",  currentTrackIndex);
				intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
				// The seek bar's position is sent as SEEK_TO and also saved in the cache, so
				// playback and the stored resume point agree.
				int progress = getSeekPosition();
				intent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", progress);
				if (audioCacheService != null) {
					audioCacheService.setProgress(item.uri, progress);
				}
				showCacheState(CacheState.PLAYING);
				startAudioService(intent);
				return;
			}
			// The cache service is required for every remote case; without it the user only gets a
			// toast.
			if (!item.isLiveStream() && item.isDownloadable()) {
				if (audioCacheService != null) {
					if (audioCacheService.isCached(item.uri)) {
						intent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
						intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX",  currentTrackIndex);
						intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
						int position = getSeekPosition();
						intent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", position);
						audioCacheService.setProgress(item.uri, position);
						// The label reads STREAMING only when the service is already on this uri
						// and streaming it; otherwise it reads PLAYING.
						showCacheState((audioService != null && isNowPlaying(audioService.getCurrentItem().uri) && audioService.isStreaming())
								? CacheState.STREAMING
								: CacheState.PLAYING);
						startAudioService(intent);
						return;
					}
					
					// This is the parameter, not the field: context item 14 passes STREAM, while
					// the play button and item 15 pass the saved preference.
					if (playerType == PlayerType.STREAM) {
						intent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
						intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX",  currentTrackIndex);
						intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
						int position = getSeekPosition();
						intent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", position);
						audioCacheService.setProgress(item.uri, position);
						showCacheState((audioService != null && isNowPlaying(audioService.getCurrentItem().uri) && audioService.isPlayingLocal())
								? CacheState.PLAYING
								: CacheState.STREAMING);
						startAudioService(intent);
						return;
					}
	
					// Nothing happens when the item is already queued, downloading, downloaded or
					// playing. The queue call passes true, unlike the plain download menu entries,
					// which pass false.
					if (isDownloadable(item.uri)) {
						String uri = item.uri;
						if (uri != null && uri.length() > 0) {
							if (StorageUtils.isExternalStorageAvailable()) {
								audioCacheService.setProgress(item.uri, getSeekPosition());
								if (!audioCacheService.queueDownload(uri, true)) {
									Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
							}
						}
						return;
					}
				} else {
					Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Forces the time visible after stopping, so a stop during the hidden phase does not leave it
	 * invisible.
	 */
	private void stopBlink() {
		if (blinkTimer != null) {
			blinkTimer.stop();
			if (currentTimeView != null) {
				currentTimeView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Needs the time view to have been found already; until then the blink does not start.
	 */
	private void startBlink() {
		if (blinkTimer != null && currentTimeView != null) {
			blinkTimer.start();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * getSeekBar performs the lazy lookup; 0 is returned when the layout has no seek bar.
	 */
	private int getSeekPosition() {
		if (getSeekBar() != null) {
			return seekBar.getProgress();
		}
		return 0;
	}

	/**
	 * Returns "" when there is no playlist or getItem returns null for the shown index. Callers
	 * compare broadcast uris against this value, and isNowPlaying rejects the empty string.
	 */
	private String getCurrentUri() {
		if (playlist != null) {
			AudioItem item = playlist.getItem(currentTrackIndex);
			if (item != null) {
				return item.uri;
			}
		}
		return "";
	}

	/**
	 * True only for a non-empty uri equal to the shown episode's uri; for example, a null or ""
	 * extra never matches.
	 */
	private boolean isNowPlaying(String uri) {
		return uri != null && uri.length() > 0 && uri.equals(getCurrentUri());
	}

	/**
	 * Compares the playlist's own current pointer with the shown index; it does not consult the
	 * service.
	 */
	private boolean isCurrentTrack() {
		return playlist != null && playlist.getCurrentIndex() == currentTrackIndex;
	}
	
	/**
	 * True when the bound service holds a playlist that isSamePlaylist reports equal to this
	 * screen's, whatever track it is on.
	 */
	private boolean isPlaylistPlaying() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	/**
	 * Stricter than isPlaylistPlaying: the service must also be at the shown index.
	 */
	private boolean isCurrentTrackPlaying() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
				&& audioService.currentIndex == currentTrackIndex;
	}

	/**
	 * False when the cache service is unbound; otherwise true only for QUEUED or DOWNLOADING.
	 */
	private boolean isQueuedOrDownloading(String uri) {
		if (audioCacheService == null) {
			return false;
		}
		
		CacheState state = audioCacheService.getState(uri);
		return state == CacheState.QUEUED || state == CacheState.DOWNLOADING;
	}

	/**
	 * NONE stands in for "unknown" while the cache service is unbound.
	 */
	private CacheState getCacheState(String uri) {
		if (audioCacheService != null) {
			return audioCacheService.getState(uri);
		}
		return CacheState.NONE;
	}

	private void setStatusMessage(String message) {
		if (statusTextView == null) {
			statusTextView = (TextView) findViewById(R.id.status_text);
		}
		if (statusTextView != null) {
			statusTextView.setText(message);
		}
	}
	
	/**
	 * Does nothing while the cache service is unbound, leaving the current label in place.
	 */
	private void updateCacheStatus(String uri) {
		if (audioCacheService != null) {
			CacheState state = audioCacheService.getState(uri);
			showCacheState(state);
		}
	}

	private void hideDownloadProgress() {
		if (downloadProgress == null) {
			downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
		}
		if (downloadProgress != null) {
			downloadProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * Only a positive saved position is applied, so a stored 0 leaves the seek bar where it is.
	 */
	private void restoreProgress(String uri) {
		if (audioCacheService != null) {
			int progress = audioCacheService.getProgress(uri);
			if (progress > 0) {
				if (getSeekBar() != null) {
					seekBar.setProgress(progress);
					String currentTime = TimeFormatter.format(progress);
					setCurrentTime(currentTime);
				}
			}
		}
	}

	/**
	 * Shows "go to current track" when the service is bound, a track is shown, the service is on
	 * this playlist and the playlist's current index is a different track. The menu is invalidated
	 * only when visibility actually changes.
	 */
	private void updateGotoItem() {
		if (gotoCurrentItem != null) {
			boolean wasVisible = gotoCurrentItem.isVisible();
			boolean shouldBeVisible = audioService != null && currentTrackIndex != -1 && isPlaylistPlaying() && !isCurrentTrack();
			if (wasVisible != shouldBeVisible) {
				gotoCurrentItem.setVisible(shouldBeVisible);
				supportInvalidateOptionsMenu();
			}
		}
	}

	/**
	 * Applies the same download, cancel and delete rules as onPrepareOptionsMenu, but calls
	 * supportInvalidateOptionsMenu only if some item changed. Example: an uncached downloadable
	 * episode in DOWNLOADING hides download and shows cancel. Without the cache service or a
	 * playlist, all three items are hidden.
	 */
	private void updateMenuItems() {
		boolean invalidate = false;
		boolean visible;
		String uri;
		if (audioCacheService != null && playlist != null) {
			uri = getCurrentUri();
			AudioItem item = playlist.getItem(currentTrackIndex);
			boolean showDownload = item != null && item.isDownloadable() && !audioCacheService.isCached(uri);
			if (downloadItem != null) {
				visible = downloadItem.isVisible();
				boolean download = showDownload && isDownloadable(uri);
				if (visible != download) {
					downloadItem.setVisible(download);
					invalidate = true;
				}
			}
			if (cancelDownloadItem != null) {
				visible = cancelDownloadItem.isVisible();
				boolean cancelDownload = showDownload && isQueuedOrDownloading(uri);
				if (visible != cancelDownload) {
					cancelDownloadItem.setVisible(cancelDownload);
					invalidate = true;
				}
			}
			if (deleteItem != null) {
				visible = deleteItem.isVisible();
				boolean delete = item != null && item.isDownloadable() && audioCacheService.isCached(getCurrentUri());
				if (visible != delete) {
					deleteItem.setVisible(delete);
					invalidate = true;
				}
			}
		} else {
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
		}
		if (invalidate) {
			supportInvalidateOptionsMenu();
		}
	}
	
	private void setTotalTime(String time) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}

	private void setCurrentTime(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	/**
	 * Caches the lookup in the field; callers then use seekBar directly after a non-null return.
	 */
	private SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	/**
	 * Draws the episode at trackIndex and makes it current. An index with no item leaves the
	 * screen and currentTrackIndex unchanged. After the text views it refreshes the cache status,
	 * seek bar, menus and play controls.
	 */
	private void showTrack(int trackIndex) {
		if (playlist == null) return;
		
		AudioItem item = playlist.getItem(trackIndex);
		if (item != null) {
			currentTrackIndex = trackIndex;
			
			String title = item.title;
			String description = item.description;
			String pubDate = "";
			// A parsable date becomes a relative span such as "3 days ago" in abbreviated form; an
			// unparsable one is shown as the raw string.
			if (item.date != null && item.date.length() > 0) {
				Date date = DateParser.parse(item.date);
				Date now = new Date();
				if (date != null) {
					pubDate = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
				} else {
					pubDate = item.date;
				}
			}
			String artist = (item.artist != null) ? item.artist : "";

			TextView textView = (TextView) findViewById(R.id.title_text);
			if (textView != null) {
				textView.setText(title);
			}
			textView = (TextView) findViewById(R.id.track_text);
			if (currentTrackIndex != -1 && playlist != null) {
				// The counter is 1-based: index 0 in a 5-item playlist reads "1 of 5".
				String text = getString(R.string.x_of_y, currentTrackIndex + 1, playlist.size());
				if (textView != null) {
					textView.setText(text);
					textView.setVisibility(View.VISIBLE);
				}
			} else {
				if (textView != null) {
					textView.setVisibility(View.GONE);
				}
			}
			textView = (TextView) findViewById(R.id.date_text);
			if (pubDate != null && pubDate.length() > 0) {
				if (textView != null) {
					textView.setText(pubDate);
					textView.setVisibility(View.VISIBLE);
				}
			} else {
				if (textView != null) {
					textView.setVisibility(View.GONE);
				}
			}
			textView = (TextView) findViewById(R.id.description_text);
			if (textView != null) {
				// A null description falls back to the no-description string; an empty one is
				// shown as empty.
				textView.setText(description == null ? getString(R.string.no_description) : description);
			}
			
			TextView label = (TextView) findViewById(R.id.artist_heading);
			View line = findViewById(R.id.artist_line);
			textView = (TextView) findViewById(R.id.artist_text);
			// With no artist, the artist heading, line and text stay hidden.
			if (artist.length() > 0) {
				if (label != null) {
					label.setVisibility(View.VISIBLE);
				}
				if (line != null) {
					line.setVisibility(View.VISIBLE);
				}
				if (textView != null) {
					textView.setText(artist);
					textView.setVisibility(View.VISIBLE);
				}
			} else {
				if (label != null) {
					label.setVisibility(View.GONE);
				}
				if (line != null) {
					line.setVisibility(View.GONE);
				}
				if (textView != null) {
					textView.setVisibility(View.GONE);
				}
			}

			updateCacheStatus(item.uri);
			CacheState state = getCacheState(item.uri);
			// Any progress bar left visible, for example from another episode, is hidden unless
			// this episode is downloading.
			if (state != CacheState.DOWNLOADING) {
				hideDownloadProgress();
			}
			
			// item.duration is scaled by 1000 into the seek bar's units, so 1800 becomes a maximum
			// of 1800000. It runs before restoreProgress, because SeekBar clamps progress to the
			// current maximum.
			if (item.duration > 0) {
				setTotalTime(TimeFormatter.formatDuration(item.duration));
				if (getSeekBar() != null) {
					seekBar.setMax(item.duration * 1000);
				}
			}
			restoreProgress(item.uri);
			
			updateGotoItem();
			updateMenuItems();
			syncPlaybackState();
			getActivityTitleForAnalytics();
			new StringBuilder("Podcast (").append(AppHelper.getActivityTitle(this, activityId)).append(")");
		}
	}
	
	/**
	 * Always looks the seek bar up again. When the service is prepared on this track, it takes
	 * duration and position from the service and starts timeUpdater if playing; otherwise it shows
	 * the cache's saved position. It installs the drag listener and does nothing while the audio
	 * service is unbound.
	 */
	private void setupSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {
			boolean isCurrentPlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
			boolean isCurrentTrack = isCurrentPlaylist && audioService.currentIndex == currentTrackIndex;
			if (audioService.isPrepared() && isCurrentTrack) {
				seekBar.setMax(audioService.getDuration());
				int position = audioService.getPosition();
				if (position > 0) {
					seekBar.setProgress(position);
					setCurrentTime(TimeFormatter.format(position));
				} else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
				int duration = audioService.getDuration();
				// A non-positive duration is shown as "0:00".
				setTotalTime(duration > 0 ? TimeFormatter.format(duration) : "0:00");
				if (audioService.isPlaying()) {
					seekBar.postDelayed(timeUpdater, 1000);
				}
			} else {
				AudioItem item = null;
				if (playlist != null) {
					item = playlist.getItem(currentTrackIndex);
				}
				if (audioCacheService != null && item != null) {
					int progress = audioCacheService.getProgress(item.uri);
					if (progress > 0) {
						seekBar.setProgress(progress);
						String currentTime = TimeFormatter.format(progress);
						setCurrentTime(currentTime);
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				} else {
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
					// Only user drags matter. They seek the service only when it is on this track,
					// but the time text and the cached position are updated in either case, so a
					// later play starts from the dragged point.
					if (fromUser) {
						if (audioService != null) {
							boolean isCurrentPlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
							boolean isCurrentTrack = isCurrentPlaylist && audioService.currentIndex == currentTrackIndex;
							if (isCurrentTrack) {
								audioService.seekTo(progress);
							}
							setCurrentTime(TimeFormatter.format(progress));
							if (audioCacheService != null) {
								String uri = getCurrentUri();
								audioCacheService.setProgress(uri, progress);
							}
						}
					}
				}
			});
			// Pause shows only when the service is actually playing this track.
			setPlayControlVisibility(audioService.isPlaying() && isCurrentTrack);
		}
	}

	private void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * Brings controls, blink and status in line with the service, using the same per-state rules
	 * as the STATE_CHANGED broadcast. When this screen's track is not the service's, state is null
	 * and only the play/pause buttons are updated.
	 */
	private void syncPlaybackState() {
		if (audioService != null) {
			boolean current = isCurrentTrackPlaying();
			setPlayControlVisibility(current && audioService.isPlaying());
			PlaybackState state = current ? audioService.getState() : null;
			if (state == PlaybackState.Playing) {
				CacheState cacheState;
				setupSeekBar();
				stopBlink();
				cacheState = getStateOrDefault(getCurrentUri(), CacheState.PLAYING);
				showCacheState(cacheState);
			} else if (state == PlaybackState.Paused) {
				// Paused is the only playback state that starts the time blink.
				startBlink();
				showCacheState(CacheState.PAUSED);
			} else if (state == PlaybackState.Stopped) {
				CacheState cacheState;
				resetSeekBar();
				stopBlink();
				cacheState = getStateOrDefault(getCurrentUri(), CacheState.STOPPED);
				showCacheState(cacheState);
			} else if (state == PlaybackState.Preparing) {
				stopBlink();
				if (playlist != null) {
					AudioItem item = playlist.getItem(currentTrackIndex);
					if (item != null) {
						if (item.isDownloadable()) {
							// The buffering message appears only for downloadable episodes that
							// are not cached, that is, while streaming.
							if (audioCacheService == null || !audioCacheService.isCached(item.uri)) {
								setStatusMessage(getString(R.string.buffering));
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Acts only when the service is on the shown track. The cache entry is marked PAUSED before
	 * the PAUSE command is sent to the service.
	 */
	private void pausePlayback() {
		if (audioService != null && playlist != null) {
			boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
			boolean isCurrentTrack = isCurrentPlaylist && audioService.currentIndex == currentTrackIndex;
			if (isCurrentTrack) {
				if (audioCacheService != null) {
					audioCacheService.setState(getCurrentUri(), CacheState.PAUSED);
				}
				Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
				startService(intent);
			}
		}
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
	protected String getActivityTypeForAnalytics() {
		return "Podcast Episode";
	}

	/**
	 * The parent class names come from a string-array resource.
	 */
	@Override
	public String[] getParentClassNamesArray() {
		Resources res = getResources();
		return res.getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected boolean isDetailActivity() {
		return true;
	}
	
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
	
	@Override
	protected boolean isParentReachable() {
		return activityHelper.isReachable(this, "material");
	}
	
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Podcast_1607889465_c00cb86554_activity_title);
	}
	
	/**
	 * Runs on every start, in order: fetch the playlist, draw the retained index or the intent's
	 * TRACK_INDEX, read the player preference, bind both services, register the receivers, then
	 * call setupSeekBar. That last call does nothing until the audio service connects, and
	 * onServiceConnected repeats it.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (playlist == null) {
			playlist = Podcast_1607889465_c00cb86554_PlaylistManager.getPlaylist();
		}
		if (playlist != null) {
			if (currentTrackIndex != -1) {
				showTrack(currentTrackIndex);
			} else {
				Intent intent = getIntent();
				if (intent != null) {
					int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
					if (trackIndex != -1) {
						showTrack(trackIndex);
					}
				}
			}
		}
		playerType = PodcastPreferences.getPlayerType(this);
		// The guard keeps a second bind from starting while one is in flight or held.
		if (!audioServiceBound && !audioServiceBinding) {
			audioServiceBinding = true;
			Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.START", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheBound && !cacheBinding) {
			cacheBinding = true;
			Intent intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			// Starting the cache service before binding keeps it running after onStop unbinds.
			startService(intent);
			bindService(intent, cacheServiceConnection, Context.BIND_IMPORTANT | Context.BIND_AUTO_CREATE);
		} else if (cacheBound && audioCacheService != null) {
			audioCacheService.setCurrentFile("audio_cache.dat");
			audioCacheService.preload(CACHE_FILE);
		}
		// localBroadcastManager is set in onCreate, which the lifecycle always runs before
		// onStart.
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
		if (downloaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev22397.app142262.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev22397.app142262.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev22397.app142262.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new FileDownloaderReceiver();
			if (downloaderReceiver != null) {
				localBroadcastManager.registerReceiver(downloaderReceiver, filter);
			}
		}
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
		setupSeekBar();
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
	 * Asks the cache service to save before the reference is dropped. It then unbinds both
	 * services, unregisters the receivers and clears the cached views that onStart and the helpers
	 * find again.
	 */
	@Override
	public void onStop() {
		super.onStop();
		AudioCacheService.requestSave(this, audioCacheService);
		if (audioServiceBound || audioServiceBinding) {
			unbindService(audioServiceConnection);
			audioServiceBound = false;
			audioServiceBinding = false;
			audioService = null;
		}
		if (cacheBound || cacheBinding) {
			unbindService(cacheServiceConnection);
			cacheBound = false;
			cacheBinding = false;
			audioCacheService = null;
		}
		if (audioServiceReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (downloaderReceiver != null) {
			localBroadcastManager.unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if (cacheReceiver != null) {
			localBroadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		statusTextView = null;
		seekBar = null;
	}
	
	/**
	 * Stops the blink timer before teardown.
	 */
	@Override
	public void onDestroy() {
		stopBlink();
		super.onDestroy();
	}
	/**
	 * Adopts the manager's playlist when it has one, then shows the requested track. Without a
	 * TRACK_INDEX extra the shown episode stays the same.
	 */
	@Override
	public void onNewIntent(final Intent newIntent) {
		if (newIntent != null) {
			setIntent(newIntent);
			Playlist newPlaylist = Podcast_1607889465_c00cb86554_PlaylistManager.getPlaylist();
			if (newPlaylist != null) {
				playlist = newPlaylist;
			}
			int trackIndex = newIntent.getIntExtra("TRACK_INDEX", -1);
			if (trackIndex != -1) {
				showTrack(trackIndex);
			}
		}
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState); 
		// Read back under the same "Track" key in onCreate.
		outState.putInt("Track", currentTrackIndex);
	}
	/**
	 * Sets up the broadcast manager, the inflated control panel, the button listeners and context
	 * menus, the activity index and the saved or requested track, then the volume stream and the
	 * initial theme colours.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		setToolbarTitle(R.string.Podcast_1607889465_c00cb86554_activity_title);
		ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);	
		if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.episode_controls);
			// AdapterView.INVALID_POSITION is -1, the same value as View.NO_ID, so the inflated
			// root keeps its own layout id.
			viewStub.setInflatedId(AdapterView.INVALID_POSITION);
			View view = viewStub.inflate();
			if (view == null) {
				viewStub.setVisibility(View.GONE);
			}
		}
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}
		if (activityId == -1) {
			activityId = AppHelper.getActivityIndex(this, "com.mivorio.dev22397.app142262.Podcast_1607889465_c00cb86554");
		}
		// The restored index is kept in the field, so onStart draws it once the playlist is
		// loaded.
		if (savedInstanceState != null) {
			currentTrackIndex = savedInstanceState.getInt("Track");
			if (playlist != null) {
				if (currentTrackIndex != -1) {
					showTrack(currentTrackIndex);
				}
			}
		}
		if (playlist != null && currentTrackIndex == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast_1607889465_c00cb86554_PlaylistManager.getPlaylist();
				showTrack(trackIndex);
			}
		}
		findViewById(R.id.contentAdLayout);
		AdManager.loadAd();
		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// -1 takes the toolbar theme's text colour until onToolbarSwatchReady supplies a real one.
		applyThemeColor(-1);
	}
	
	/**
	 * Builds the long-press menu with ids 11 to 19, which onContextItemSelected handles. An
	 * uncached downloadable episode gets download, cancel, stream, pause and stop choices; any
	 * other episode gets play, pause and stop. Rewind and delete are added on both paths. Without
	 * the cache service or a playlist, only the header is set.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu == null) {
			return;
		}
		menu.setHeaderTitle(R.string.audio_context_menu_title);
		if (audioCacheService != null && playlist != null) {
			AudioItem item = playlist.getItem(currentTrackIndex);
			boolean download = item != null && item.isDownloadable() && !audioCacheService.isCached(getCurrentUri());
			if (download) {
				if (downloadEnabled && isDownloadable(getCurrentUri())) {
					addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
					addMenuItem(menu, 12, R.string.audio_context_menu_download);
				}
				if (isQueuedOrDownloading(getCurrentUri())) {
					addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
				}
				String uri = getCurrentUri();
				boolean stream = false;
				// Streaming is offered unless the episode is STREAMING, DOWNLOADING, DOWNLOADED,
				// PLAYING or PAUSED.
				if (audioCacheService != null) {
					CacheState state = audioCacheService.getState(uri);
					stream = state != CacheState.STREAMING && state != CacheState.DOWNLOADING  
							&& state != CacheState.DOWNLOADED && state != CacheState.PLAYING && state != CacheState.PAUSED;
				}
				if (stream) {
					addMenuItem(menu, 14, R.string.audio_context_menu_stream);
				}
				if (isCurrentTrackPlaying() && audioService.isPlaying()) {
					addMenuItem(menu, 16, R.string.audio_context_menu_pause);
				}
				if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
					addMenuItem(menu, 17, R.string.audio_context_menu_stop);
				}
			} else {
				if (audioService == null) {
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
			}
			// Rewind appears only once the seek bar has moved past 0.
			if (seekBar != null && seekBar.getProgress() > 0) {
				addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
			}
			if (audioCacheService.isCached(getCurrentUri())) {
				addMenuItem(menu, 19, R.string.audio_context_menu_delete);
			}
		}
	}
	
	/**
	 * Share and preferences fall through to startActivity with the intent they built. Every other
	 * handled item does its work and returns true directly.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = null;
		switch (item.getItemId()) {
			case R.id.goto_current_track: {
		    	int resId = 0;
		    	if (playlist != null) {
		    		int containingTrack = playlist.getCurrentIndex();

		    		// -1 means the playlist has no current track, so a toast is shown instead of
		    		// navigating.
		    		if (containingTrack == -1) { 
		    			resId = R.string.no_current_track;
		    		} else {
		    			showTrack(containingTrack);
		    			return true;
		    		}
		    	} else {
		    		resId = R.string.error_no_playlist;
		    	}
	    		Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
	    		return true;
			}
			case R.id.share: {
				// Builds "title (artist, album, date) uri", leaving out missing parts. Example:
				// title "Ep", artist "A", album "B", no date gives "Ep (A, B) <uri>". If only an
				// unparsable date is present, the result is "Ep () <uri>".
				String name = null;
				// With a playlist but no item at the shown index, the name stays empty and the
				// window title is shared.
				if (playlist != null) {
					name = "";
					AudioItem audioItem = playlist.getItem(currentTrackIndex);
					if (audioItem != null) {
						String title = audioItem.title;
						String artist = audioItem.artist;
						String album = audioItem.album;
						String pubDate = audioItem.date;
						boolean haveArtist = artist != null && artist.length() > 0;
						boolean haveAlbum = album != null && album.length() > 0;
						boolean havePubDate = pubDate != null && pubDate.length() > 0;
						name = title;
						if (haveArtist || haveAlbum || havePubDate) {
							name = title + " (";
							if (haveArtist) {
								name += artist;
								if (haveAlbum) {
									name += ", " + album;
								}
								if (havePubDate) {
									Date date = DateParser.parse(pubDate);
									if (date != null) {
										name += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
							} else if (haveAlbum) {
								name += album;
								if (havePubDate) {
									Date date = DateParser.parse(pubDate);
									if (date != null) {
										name += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
							} else if (havePubDate) {
								Date date = DateParser.parse(pubDate);
								if (date != null) {
									name += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
							}
							name += ")";
						}
						name += " ";
						
						name += audioItem.uri;
					}
				}
				// An empty name, for example with no playlist, falls back to the window title.
				if (name == null || name.length() == 0) {
					name = getTitle().toString();
				}
				intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, name));
				break; 
			}
			// Calls the bound cache service directly, or sends a DOWNLOAD intent without autoplay
			// when it is not bound.
			case R.id.download: {
				if (audioCacheService != null) {
					audioCacheService.queueDownload(getCurrentUri(), false);
				} else {
					intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentUri());
					intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);
					startService(intent);
				}
				return true;
			}
			case R.id.cancel_download: {
				if (audioCacheService != null) {
					audioCacheService.cancelDownload(getCurrentUri());
				}
				return true;
			}
			case R.id.delete: {
				if (audioCacheService != null) {
					audioCacheService.deleteCache(getCurrentUri());
				} else {
					intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentUri());
					startService(intent);
				}
				return true;
			}
			// Stops the service whenever it is on this playlist, even if it is playing a different
			// track from it.
			case R.id.stop: {
				if (isPlaylistPlaying()) {
					Intent service = new Intent("com.mivorio.dev22397.app142262.audio.action.STOP", null, getApplicationContext(), AudioService.class);
			        startService(service);
				}
				return true;
			}
			// The service seeks to 0 only if it is on this track. The saved position and the seek
			// bar reset whenever the service is on this playlist.
			case R.id.rewind: {
				if (isPlaylistPlaying()) {
					if (isCurrentTrackPlaying()) {
						audioService.seekTo(0);
					}
					if (audioCacheService != null) {
						audioCacheService.setProgress(getCurrentUri(), 0);
					}
					if (getSeekBar() != null) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				return true;
			}
			case R.id.preferences: {
				intent = new Intent(this, PodcastPreferences.class);
				break;
			}
			default:
				return super.onOptionsItemSelected(item);
		}
		startActivity(intent);
		return true;
	}
	
	/**
	 * Long-press actions. Items 11, 14 and 15 break out to the analytics-title call; all others
	 * return directly. Unknown ids go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Intent intent = null;
		switch (item.getItemId()) {
			case 11: {
				if (playlist != null) {
					AudioItem playItem = playlist.getItem(currentTrackIndex);
					if (playItem != null) {
						// A fresh request code from RequestCodes.next() keeps this PendingIntent
						// distinct from earlier ones, which Android would otherwise reuse when the
						// request code and intent match.
						int interval = RequestCodes.next();
						PendingIntent autoplayIntent = Podcast_1607889465_c00cb86554.buildPlayPendingIntent(this, playlist, currentTrackIndex, playItem.title, interval);
						if (audioCacheService != null) {
							audioCacheService.queueDownloadWithOptions(getCurrentUri(), false, true, autoplayIntent);
						} else {
							intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentUri());
							intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", true);
							intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY_INTENT", autoplayIntent);
							startService(intent);
						}
						break;
					}
				}
				return true;
			}
			case 12: {
				if (audioCacheService != null) {
					audioCacheService.queueDownload(getCurrentUri(), false);
				} else {
					intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentUri());
					intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);
					startService(intent);
				}
				return true;
			}
			case 13: {
				if (audioCacheService != null) {
					audioCacheService.cancelDownload(getCurrentUri());
				}
				return true;
			}
			case 14: {
				// Streams regardless of the saved player preference.
				playTrack(PlayerType.STREAM); 
				break;
			}
			case 15: {
				playTrack(playerType); 
				break;
			}
			case 16: {
				if (isCurrentTrackPlaying()) {
					pausePlayback();
				}
				return true;
			}
			case 17: {
				if (isPlaylistPlaying()) {
					Intent service = new Intent("com.mivorio.dev22397.app142262.audio.action.STOP", null, getApplicationContext(), AudioService.class);
			        startService(service);
				}
				return true;
			}
			case 18: {
				if (isPlaylistPlaying()) {
					if (isCurrentTrackPlaying()) {
						audioService.seekTo(0);
					}
					if (audioCacheService != null) {
						audioCacheService.setProgress(getCurrentUri(), 0);
					}
					if (getSeekBar() != null) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				return true;
			}
			case 19: {
				if (audioCacheService != null) {
					audioCacheService.deleteCache(getCurrentUri());
				} else {
					intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentUri());
					startService(intent);
				}
				return true;
			}
			default: {
				return super.onContextItemSelected(item);
			}
		}
		getActivityTitleForAnalytics();
		return true;
	}

	/**
	 * Inflates the menu and caches the four items that the updaters toggle later. Share is pinned
	 * as an always-shown action with its icon, or removed when showShareAction is false.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.podcast_episode_options_menu, menu);
		gotoCurrentItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		
		if (showShareAction) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {	
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (item != null) {
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		return super.onCreateOptionsMenu(menuInflater, menu, true);
	}
	
	/**
	 * Recomputes visibility on every menu preparation. Go-to shows when the service is on this
	 * playlist and the playlist's current index is set and differs from the shown one. The
	 * download items follow the same rules as updateMenuItems and are all hidden when
	 * downloadEnabled is false, the cache is unbound or there is no playlist.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (gotoCurrentItem != null) {
			if (playlist != null && audioService != null) {
				boolean playing = playlist.isSamePlaylist(audioService.getPlaylist());
				int containingTrack = playlist.getCurrentIndex();
				boolean visible = playing && containingTrack != -1 && containingTrack != currentTrackIndex;
				gotoCurrentItem.setVisible(visible);
			} else {
				gotoCurrentItem.setVisible(false);
			}
		}
		
		if (downloadEnabled && audioCacheService != null && playlist != null) {
			String uri = getCurrentUri();
			AudioItem item = playlist.getItem(currentTrackIndex);
			boolean showDownload = item != null && item.isDownloadable() && !audioCacheService.isCached(uri);
			if (downloadItem != null) {
				downloadItem.setVisible(showDownload && isDownloadable(uri));
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(showDownload && isQueuedOrDownloading(uri));
			}
			if (deleteItem != null) {
				deleteItem.setVisible(item != null && item.isDownloadable() && audioCacheService.isCached(getCurrentUri()));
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
	
	final class PlayClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			playTrack(playerType);
			getActivityTitleForAnalytics();
		}
	}

	final class PauseClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			pausePlayback();
		}
	}
	
	/**
	 * Handles audio service broadcasts. STATE_CHANGED updates controls, blink, seek bar and status
	 * for the shown track, or resets them when another track is playing. POSITION_CHANGED moves
	 * the seek bar, TRACK_CHANGED follows the service to a new index, and ERROR marks the status.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if ("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED".equals(action)) {
				boolean playing = false;
				String state = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 0);
				AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev22397.app142262.extra.CURRENT_ITEM");
				// The player type extra must equal 2. The broadcast's item must be the playlist's
				// current item, and that item must sit at the shown index.
				boolean isCurrentPlaylist = playerType == 2 && playlist != null; 
				boolean isCurrentTrack = currentItem != null && isCurrentPlaylist && playlist.getCurrentIndex() == currentTrackIndex;
				isCurrentTrack = isCurrentTrack && currentItem.isSameAs(playlist.getCurrentItem());
				if (isCurrentTrack) {
					// The STATE extra must be an exact PlaybackState constant name; Enum.valueOf
					// throws on null or on an unknown name.
					playing = PlaybackState.valueOf(state) == PlaybackState.Playing;
					setPlayControlVisibility(playing);
					if (PlaybackState.valueOf(state) == PlaybackState.Playing) {
						CacheState cacheState;
						setupSeekBar();
						stopBlink();
						cacheState = getStateOrDefault(getCurrentUri(), CacheState.PLAYING);
						showCacheState(cacheState);
					} else if (PlaybackState.valueOf(state) == PlaybackState.Paused) {
						startBlink();
						showCacheState(CacheState.PAUSED);
					} else if (PlaybackState.valueOf(state) == PlaybackState.Stopped) {
						CacheState cacheState;
						resetSeekBar();
						stopBlink();
						cacheState = getStateOrDefault(getCurrentUri(), CacheState.STOPPED);
						showCacheState(cacheState);
					} else if (PlaybackState.valueOf(state) == PlaybackState.Preparing) {
						stopBlink();
						if (playlist != null) {
							AudioItem item = playlist.getItem(currentTrackIndex);
							if (item != null) {
								if (item.isDownloadable()) {
									if (audioCacheService == null || !audioCacheService.isCached(item.uri)) {
										setStatusMessage(getString(R.string.buffering));
									}
								}
							}
						}
						// Preparing returns early, so updateGotoItem below runs only for Playing.
						return;
					}
					if (PlaybackState.valueOf(state) == PlaybackState.Playing) {
						updateGotoItem();
					}
				} else {
					// Another track or playlist is active, so this screen shows its idle controls.
					resetSeekBar();
					setPlayControlVisibility(playing);
					stopBlink();
				}
			} else if ("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILE");
				boolean ours = isNowPlaying(uri);
				if (ours) {
					// The position is also stored in the cache, so reopening the episode resumes
					// there.
					int progress = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.SEEK_POSITION", 0);
					if (getSeekBar() != null) {
						seekBar.setProgress(progress);
						String currentTime = TimeFormatter.format(progress);
						setCurrentTime(currentTime);
					}
					if (audioCacheService != null) {
						audioCacheService.setProgress(uri, progress);
					}
				}
			} else if ("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// the episode screen shows no now-playing text
			} else if ("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED".equals(action)) {
				int trackIndex = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", -1);
				// Follows the service to its new index only while it plays this playlist and the
				// index differs.
				if (trackIndex != currentTrackIndex && isPlaylistPlaying()) {
					showTrack(trackIndex);
				}
			} else if ("com.mivorio.dev22397.app142262.broadcast.ERROR".equals(action)) {
				// The error label appears only while the service is bound.
				if (audioService != null) {
					showCacheState(CacheState.ERROR);
				}
			}
		}
	}
	
	/**
	 * Takes the service from the binder's reference; a null reference leaves everything unbound.
	 * It then reconciles playlists: an equal service playlist replaces this screen's, and a busy
	 * one (preparing, playing or paused) is left alone. Otherwise this screen's playlist is pushed
	 * into the service.
	 */
	class AudioServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
			if (audioService != null) {
				audioServiceBound = true;

				setupSeekBar();
				
				if (playlist != null) {
					Playlist newPlaylist = audioService.getPlaylist();
					boolean newPlaylistSet = false;
					if (newPlaylist != null && newPlaylist.size() != 0) {
						if (playlist.isSamePlaylist(newPlaylist)) {
							playlist = newPlaylist;
							newPlaylistSet = true;
						} else if (newPlaylist.state == PlaybackState.Preparing
								|| newPlaylist.state == PlaybackState.Playing
								|| newPlaylist.state == PlaybackState.Paused) {
							newPlaylistSet = true;
						}
					}
					if (!newPlaylistSet) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2; 
					}
					supportInvalidateOptionsMenu();
					// If the service is paused on the shown track when the screen connects, the
					// time starts blinking at once.
					if (audioService != null && playlist.getCurrentIndex() == currentTrackIndex) {
						if (audioService.state == PlaybackState.Paused) {
							AudioItem item = playlist.getCurrentItem();
							if (item != null && item.isSameAs(audioService.getCurrentItem())) {
								startBlink();
							}
						}
					}
				} else {
					// With no playlist of its own, the screen adopts the service's playlist only
					// when the player type is 2 and the playlist's className equals this class
					// name or contains its classNameFragment.
					Playlist newPlaylist = audioService.getPlaylist();
					if (newPlaylist != null && newPlaylist.size() > 0) {
						if (audioService.getPlayerType() == 2) {
							String connectionClassName = getClass().getName();
							// The match takes the service's playlist and shows its current index.
							if (connectionClassName.equals(newPlaylist.className) || connectionClassName.contains(newPlaylist.classNameFragment)) {
								playlist = newPlaylist;
								showTrack(playlist.getCurrentIndex());
							}
						}
					}
				}
			}

		}
		/**
		 * Only the bound flag and the reference are cleared. The binding flag stays set, so onStop
		 * still unbinds the connection.
		 */
		@Override
		public void onServiceDisconnected(ComponentName name) {
			audioServiceBound = false;
			audioService = null;
		}
	}
	
	/**
	 * Handles cache service broadcasts. All of them except LOADED act only when the broadcast uri
	 * equals the shown episode's uri; LOADED acts when it names one of the two cache files.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILENAME");
				if (fileName != null) {
					if (fileName.equals("audio_cache.dat") || fileName.equals(CACHE_FILE)) {
						updateMenuItems();
					}
				}
			} else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				String downloadUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if (downloadUri != null && downloadUri.length() > 0) {
					if (downloadUri.equals(getCurrentUri())) {
						updateMenuItems();
					}
				}
			} else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					if (fromUri.equals(getCurrentUri())) {
						hideDownloadProgress();
						updateMenuItems();
						showCacheState(CacheState.DOWNLOADED);
						if (audioCacheService != null && playlist != null) {
							// keep the playback position when the service knows it
							int position = isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused()) ? audioService.getPosition() : -1;
							if (position != -1) {
								audioCacheService.setProgressAndState(fromUri, position, CacheState.DOWNLOADED);
							} else {
								audioCacheService.setState(fromUri, CacheState.DOWNLOADED);
							}
						}
					}
				}
			} else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					if (fromUri.equals(getCurrentUri())) {
						// The "deleted" text stays for 4500 ms. The delayed task then restores a
						// label from the playback state, or else from the cache state, and
						// refreshes the menus.
						setStatusMessage(context.getString(R.string.status_deleted));
						if (mainHandler != null) {
							mainHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (audioService != null) {
										if (audioService.isPlaying()) {
											showCacheState(CacheState.PLAYING);
										} else if (audioService.isPaused()) {
											showCacheState(CacheState.PAUSED);
										} else if (audioCacheService != null) {
											showCacheState(audioCacheService.getState(getCurrentUri()));
										}
									} else if (audioCacheService != null) {
										showCacheState(audioCacheService.getState(getCurrentUri()));
									}
									updateMenuItems();
								}
							}, 4500);
						}
						Toast.makeText(Podcast_1607889465_c00cb86554_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
					}
				}
			} else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					if (fromUri.equals(getCurrentUri())) {
						showCacheState(CacheState.CANCELLED);
						updateMenuItems();
					}
				}
			} else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					if (fromUri.equals(getCurrentUri())) {
						String message = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
						if (message != null && message.length() > 0) {
							setStatusMessage(context.getString(R.string.error_message, message));
						} else {
							showCacheState(CacheState.ERROR);
						}
						updateMenuItems();
					}
				}
			} else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				String file = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILE");
				if (file != null && file.length() > 0) {
					if (file.equals(getCurrentUri())) {
						String stateName = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.STATUS");
						if (stateName != null) {
							// The STATUS extra must be an exact CacheState constant name, or
							// valueOf throws.
							CacheState state = CacheState.valueOf(stateName);
							showCacheState(state);
							updateMenuItems();
						}
					}
				}
			}
		}
	}

	/**
	 * Selects the current cache file and preloads this screen's file, then shows the cached state
	 * of the shown episode. The saved position is restored only when the service is not on this
	 * track, because setupSeekBar takes the live position in that case. The bound flag is set even
	 * if the reference turns out null.
	 */
	class AudioCacheServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
			cacheBound = true;
			if (audioCacheService != null) {
				audioCacheService.setCurrentFile("audio_cache.dat");
				audioCacheService.preload(CACHE_FILE);
				
				if (playlist != null) {
					AudioItem item = playlist.getItem(currentTrackIndex);
					if (item != null) {
						updateCacheStatus(item.uri);

						boolean isCurrentPlaylist = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist());
						boolean isCurrentTrack = isCurrentPlaylist && audioService.currentIndex == currentTrackIndex;
						if (!isCurrentTrack) {
							restoreProgress(item.uri);
						}
					}
					
					updateMenuItems();
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			cacheBound = false;
			audioCacheService = null;
		}
	}

	/**
	 * Handles raw download progress, cancellation and errors for the shown episode's uri, updating
	 * the status text, the progress bar and the menus.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev22397.app142262.FileDownloader.broadcast.PROGRESS".equals(action)) {
				String downloadUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if (downloadUri != null && downloadUri.length() > 0) {
					if (downloadUri.equals(getCurrentUri())) {
						long progressBytes = intent.getLongExtra("com.mivorio.dev22397.app142262.extra.PROGRESS_BYTES", 0);
						long totalBytes = intent.getLongExtra("com.mivorio.dev22397.app142262.extra.TOTAL_BYTES", 0);
						// With a known total, the bar uses toProgressValue on both counts and
						// hides itself once progress reaches max. With a total of 0, only the byte
						// count is shown and the bar is left as it is.
						if (totalBytes > 0) {
							setStatusMessage(TimeFormatter.formatProgress(context, progressBytes, totalBytes, 
									context.getString(R.string.downloading_x_of_y_bytesize)));
							int progress = TimeFormatter.toProgressValue(progressBytes);
							int max = TimeFormatter.toProgressValue(totalBytes);
							if (downloadProgress == null) {
								downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
							}
							if (downloadProgress != null) {
								downloadProgress.setMax(max);
								downloadProgress.setProgress(progress);
								downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
							}
						} else {
							setStatusMessage(TimeFormatter.formatProgress(context, progressBytes, 
									context.getString(R.string.downloading_x_bytesize)));
						}
						updateMenuItems();
					}
				}
			} else if ("com.mivorio.dev22397.app142262.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String downloadUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if (downloadUri != null && downloadUri.length() > 0) {
					if (downloadUri.equals(getCurrentUri())) {
						showCacheState(CacheState.CANCELLED);
						hideDownloadProgress();
						updateMenuItems();
					}
				}
			} else if ("com.mivorio.dev22397.app142262.FileDownloader.broadcast.ERROR".equals(action)) {
				String downloadUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if (downloadUri != null && downloadUri.length() > 0) {
					if (downloadUri.equals(getCurrentUri())) {
						String message = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
						if (message != null && message.length() > 0) {
							// A non-empty message is shown inside the error template; otherwise
							// the generic ERROR label is used.
							setStatusMessage(context.getString(R.string.error_message, message));
						} else {
							showCacheState(CacheState.ERROR);
						}
						hideDownloadProgress();
						updateMenuItems();
					}
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		findViewById(R.id.contentAdLayout);
	    AdManager.loadAd();
	}

	/**
	 * A background of -1 means the swatch gave no colour, so both panels keep their current
	 * background. primaryColor goes to applyThemeColor, where -1 falls back to the toolbar theme.
	 */
	@Override
	protected void onToolbarSwatchReady(int backgroundColor, int primaryColor) {
		if (backgroundColor != -1) {
			toolbarColor = backgroundColor;
			
			LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
			if (layout != null) {
				layout.setBackgroundColor(toolbarColor);
			}
			layout = (LinearLayout) findViewById(R.id.episode_header);
			if (layout != null) {
				layout.setBackgroundColor(toolbarColor);
			}
		}
		applyThemeColor(primaryColor);
	}
}
