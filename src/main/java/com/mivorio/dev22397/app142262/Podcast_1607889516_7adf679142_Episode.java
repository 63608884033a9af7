/*
 * Drives one podcast episode screen. It shows one item of a Playlist (title, date, artist,
 * description and duration) and offers play, pause, seek, stream, download, cancel and delete,
 * mirroring playback and cache state. onStart resolves the playlist and trackIndex, binds
 * AudioService and AudioCacheService and registers three local broadcast receivers; onStop saves
 * the cache and undoes all of it. Commands reach AudioService as intents whose extras carry track
 * index, player type and seek position, while the cache service keeps a saved position and a
 * CacheState per URI. Connections and receivers feed the same refresh helpers: showTrack,
 * setupSeekBar, updateControls, updateStatusText and refreshMenuItems.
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

/**
 * State lives in fields shared by the lifecycle methods, the two ServiceConnection objects, the
 * Runnables and the inner receivers. Most methods tolerate null services and null views, because
 * the services connect some time after onStart and views are looked up lazily. trackIndex is -1
 * while no track is shown; showTrack sets it only when the playlist has an item at the index, and
 * onCreate may restore it from the "Track" key of the saved state. downloadAllowed is static, so
 * its value is shared by every instance of this screen.
 */
public class Podcast_1607889516_7adf679142_Episode extends MivorioActivity  {
	/** Helper used to check if android theme should be used */
	private static final MivorioActivity.ActivityHelper themeChecker = new MivorioActivity.ActivityHelper();

    /** Background color of the controls */
    private int toolbarColor;

    /** Whether the share item should be shown */
    private boolean showShareItem = true;

	/** Broadcast manager */
	private LocalBroadcastManager broadcastManager;

	/**
	 * Indicates if downloads should be allowed.
	 */
	private static boolean downloadAllowed = true;

	/** Default player type */
	private PlayerType playMode = PlayerType.STREAM;

	/** App Index (source) */
	int sourceId = -1;

	/** Default tint color for the controls */
	private static final int COLOR_TINT_GREY = 0xDFFFFFFF;

	/** Tint color for the controls */
	private int tintColor = COLOR_TINT_GREY;

	/** Playlist instance */
	private Playlist playlist;

	/** Index of the track */
	private int trackIndex = -1;

	/** Handler */
	private final Handler handler = new Handler();

    /** Binding to service flags */
	private boolean audioBound;
	/**
	 * audioBinding is set when bindService is called and audioBound only once the connection
	 * delivers a service; onStart binds only when both are false, and onStop unbinds when either
	 * is set and then clears both, so a bind request is matched by exactly one unbindService.
	 */
	private boolean audioBinding;
	/**
	 * cacheBound is set on connection even when the binder's reference yields no service, so
	 * onStop still unbinds in that case.
	 */
	private boolean cacheBound;
	/**
	 * Set by onStart just before the cache service is bound, and cleared only in onStop.
	 */
	private boolean cacheBinding;

	/** Timer that blinks the current time */
	private BlinkTimer blinker = new BlinkTimer(new Runnable() {
		// Each tick shows the current-time label if statusVisible is true and hides it otherwise,
		// then flips the flag, so the label blinks; stopProgressUpdates starts this timer while
		// the shown track is paused, and startProgressUpdates stops it.
		@Override
		public void run() {
			// timeCurrent stays null until setCurrentTime has looked it up, so ticks before that
			// change nothing and leave statusVisible as it is.
			if (timeCurrent != null) {
				if (statusVisible) {
					timeCurrent.setVisibility(View.VISIBLE);
				}
				else {
					timeCurrent.setVisibility(View.INVISIBLE);
				}

				// Flipping after the change makes the ticks alternate: VISIBLE when the flag was
				// true, then INVISIBLE on the next tick, and so on.
				statusVisible = !statusVisible;
			}
		}
	});

    /** Download menu item */
    private MenuItem downloadItem;

    /** Cancel menu item */
    private MenuItem cancelItem;

    /** Delete menu item */
    private MenuItem deleteItem;

	/** Goto current track item */
	private MenuItem gotoItem;

	/** Status text */
	private TextView statusText;

	/** Visibility toggle of the blinking current time */
	private boolean statusVisible;

	/** Player type */
	private static final int PLAYER_TYPE = 2;

	/** Filename for the cache service */
	private static final String CACHE_NAME = "audio_cache.dat";

	/** Filename of this podcast's cache */
	private static final String PODCAST_CACHE_NAME = "Podcast_1607889516_7adf679142_cache.dat";

	/** Click handlers. */
	private PlayClickListener playClickListener = new PlayClickListener();
	/**
	 * Single instances, so updateControls can point the buttons container at one or the other by
	 * reference.
	 */
	private PauseClickListener pauseClickListener = new PauseClickListener();

    /** Download progress */
    private ProgressBar downloadProgress;

    /** Seek bar used to show progress across the track */
    private SeekBar seekBar;
    /**
     * Container around the buttons; updateControls makes its click pause while playing and play
     * otherwise, and onCreate registers it for the context menu.
     */
    private View buttonsView;

	/** Buttons */
	private ImageButton playButton;
	/**
	 * Exactly one of play and pause is visible at a time, as set by updateControls.
	 */
	private ImageButton pauseButton;

	/** Time */
	private TextView timeCurrent;
	/**
	 * Filled by showTrack from the item's duration, or by setupSeekBar from the service's
	 * duration.
	 */
	private TextView timeTotal;

    /** Receiver for AudioService events */
	private AudioServiceReceiver audioReceiver;

    /** Receiver for file downloader events */
	private FileDownloaderReceiver downloadReceiver;

	/** Receiver for AudioCacheService events */
	private AudioCacheServiceReceiver cacheReceiver;

	/** Connection to AudioService */
	private AudioService audioService;
	/**
	 * Connection callbacks arrive some time after bindService, so code elsewhere checks
	 * audioService for null before each use.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			// The binder carries a reference to the service whose get() can return null, which the
			// next check handles.
			audioService = (AudioService) ((ServiceBinder) binder).serviceReference.get();

			// With no service audioBound stays false, and the next onStart can bind again only
			// after onStop has cleared audioBinding.
			if (audioService == null)
				return;

			audioBound = true;
			// Draws the bar and buttons from the live service first; the playlist reconciliation
			// below may still change which list this screen uses.
			setupSeekBar();

			// This screen already has a playlist: the service takes it when empty, both share the
			// service's instance when equal, and a different list in the service is replaced only
			// when that list is idle.
			if (playlist != null) {
				Playlist servicePlaylist = audioService.getPlaylist();

				// An empty or missing service playlist gets this screen's list and player type at
				// once, without starting playback.
				if (servicePlaylist == null
						|| servicePlaylist.size() == 0) {
					audioService.setPlaylist(playlist);
					// PLAYER_TYPE tags this kind of player: onServiceConnected adopts the
					// service's list only when the service reports it, and STATE_CHANGED
					// broadcasts carrying another type reset this screen's controls.
					audioService.playerType = PLAYER_TYPE;
				}
				else if (playlist.isSamePlaylist(servicePlaylist)) {
					// Switching to the service's instance makes current index and state come from
					// the service's own list object.
					playlist = servicePlaylist;
				}
				else if (servicePlaylist.state != PlaybackState.Preparing
						&& servicePlaylist.state != PlaybackState.Playing
						&& servicePlaylist.state != PlaybackState.Paused) {
					// The other list is replaced only while it is not Preparing, Playing or
					// Paused, so binding this screen does not interrupt a list in use.
					audioService.setPlaylist(playlist);
					audioService.playerType = PLAYER_TYPE;
				}

				// Lets onPrepareOptionsMenu recompute the goto item now that the service is known.
				supportInvalidateOptionsMenu();

				// Paused on the shown track: the current time blinks.
				if (audioService != null && playlist.getCurrentIndex() == trackIndex
						&& audioService.state == PlaybackState.Paused) {
					// Matching indexes alone could refer to different items, so the service's
					// current item must also match before the current time starts blinking for a
					// paused track.
					AudioItem item = playlist.getCurrentItem();

					if (item != null && item.isSameAs(audioService.getCurrentItem())) {
						// Starts the blinking of the current time for the paused track.
						stopProgressUpdates();
					}
				}
			}
			else {
				// With no playlist of its own, the screen adopts the service's list only when the
				// service plays for this player type and the list was made by this screen class.
				final Playlist servicePlaylist = audioService.getPlaylist();

				if (servicePlaylist != null && servicePlaylist.size() > 0) {
					int playerType = audioService.getPlayerType();

					if (playerType == PLAYER_TYPE) {
							String connectionClassName = getClass().getName();

							// Example: when the service playlist's className equals this class's
							// full name, or its classNameFragment occurs in that name, the list is
							// taken over and its current index is shown.
							if (connectionClassName.equals(servicePlaylist.className)
									|| connectionClassName.contains(servicePlaylist.classNameFragment)) {
								playlist = servicePlaylist;

								int index = playlist.getCurrentIndex();
							showTrack(index);
						}
					}
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// Only the service references are cleared; audioBinding remains set, so onStop still
			// calls unbindService.
			audioBound = false;
			audioService = null;
		}
	};

	/** Connection to AudioCacheService */
	private AudioCacheService cacheService;
	private ServiceConnection cacheConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
            // Same binder pattern as the audio connection, with the cache service reference.
            cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceReference.get();
			cacheBound = true;

			if (cacheService != null) {
				// The current cache file is set before the podcast file is preloaded; a LOADED
				// broadcast naming either file later refreshes the menu items.
				cacheService.setCurrentFile(CACHE_NAME);
				cacheService.preload(PODCAST_CACHE_NAME);

				if (playlist != null) {
					// Status and saved position need the cache service, so a showTrack call made
					// before binding is completed here.
					final AudioItem item = playlist.getItem(trackIndex);

					if (item != null) {
						refreshStatusFor(item.uri);

						// When the service plays this very track, setupSeekBar shows the live
						// position; the saved one is restored only otherwise, so it cannot
						// overwrite a moving bar.
						boolean isPlaying = audioService != null
								&& playlist.isSamePlaylist(audioService.getPlaylist())
								&& audioService.currentIndex == trackIndex;

						if (!isPlaying) {
							restoreSeekPosition(item.uri);
						}
					}

					// Download, cancel and delete visibility depends on cache state, which is
					// known only from this point.
					refreshMenuItems();
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			cacheBound = false;
			cacheService = null;
		}
	};

	/** Updates the seek bar while the track plays */
	private Runnable progressUpdater = new Runnable() {
		// Runs on the seek bar's message queue and reposts itself every 1000 ms while the service
		// plays; once the service is paused, one last run updates the bar and no repost follows.
		@Override
		public void run() {
			if (seekBar != null && audioService != null
					&& (audioService.isPlaying() || audioService.isPaused())) {
				// Positions apply only when the service holds this playlist and its index is the
				// shown track; otherwise the bar keeps its value.
				boolean isPlaylistActive = playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist());
				boolean isPlaying = isPlaylistActive
						&& audioService.currentIndex == trackIndex;

				if (isPlaying) {
					int position = audioService.getPosition();

					// A position of zero or less shows 0:00 rather than a formatted value.
					if (position > 0) {
						seekBar.setProgress(position);

						final String positionString = TimeFormatter.format(position);
						setCurrentTime(positionString);
					}
					else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}

				if (audioService.isPlaying()) {
					seekBar.postDelayed(progressUpdater, 1000);
				}
			}
		}
	};

	/**
	 * Plays the current track
	 */
	private void playTrack(PlayerType playerType) {
		// Starts the item at trackIndex: local files and live streams play directly, a cached
		// downloadable item plays from the cache, and an uncached one streams or is queued for
		// download depending on playerType. Each PLAY intent carries the track index, PLAYER_TYPE
		// and the seek bar's position, and that position is saved as the URI's progress first.
		// Nothing happens when the playlist is null or trackIndex is not a valid index.
		if (playlist != null) {
			if (playlist.isValidIndex(trackIndex)) {
				if (audioService != null) {
					// Installing the playlist before sending PLAY lets the service resolve
					// TRACK_INDEX against this list. setActive attaches this screen to the
					// service.
					audioService.setPlaylist(playlist);
					audioService.playerType = PLAYER_TYPE;
					audioService.setActive(true);
				}

				AudioItem item = playlist.getItem(trackIndex);

				if (item != null) {
					// Local files and live streams skip the cache checks and their label is always
					// PLAYING.
					if (item.isLocal() || item.isLiveStream()) {
						Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY",
								null, getApplicationContext(),
								AudioService.class);
						intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX",
								trackIndex);
						intent.putExtra(
								"com.mivorio.dev22397.app142262.extra.PLAYER_TYPE",
								PLAYER_TYPE);
						// The seek bar position is where playback resumes; showTrack scales the
						// bar to item.duration * 1000, so an item with duration 120 has a bar of 0
						// to 120000 and a bar at 30000 resumes a quarter through.
						int seekPosition = getSeekPosition();
						intent.putExtra(
								"com.mivorio.dev22397.app142262.extra.SEEK_TO",
								seekPosition);

						// Saving the same position keeps the cache's progress in step with the
						// intent, so a later restoreSeekPosition returns it.
						if (cacheService != null) {
							cacheService.setProgress(item.uri, seekPosition);
						}
						CacheState status = CacheState.PLAYING;
						updateStatusText(status);
						// startAndBind starts the service with this intent and binds to it if not
						// bound yet.
						startAndBind(intent);
					}
					else if (item.isLiveStream()) {

					}
					else if (item.isDownloadable()) {
						// Downloadable items need the cache service to know whether a copy exists;
						// without it only a toast is shown.
						if (cacheService != null) {
							// A cached copy plays through the same PLAY intent; the label reads
							// STREAMING only when the service is already streaming this screen's
							// URI, PLAYING otherwise.
							if (cacheService.isCached(item.uri)) {
								Intent intent = new Intent(
										"com.mivorio.dev22397.app142262.audio.action.PLAY", null,
										getApplicationContext(),
										AudioService.class);
								intent.putExtra(
										"com.mivorio.dev22397.app142262.extra.TRACK_INDEX",
										trackIndex);
								intent.putExtra(
										"com.mivorio.dev22397.app142262.extra.PLAYER_TYPE",
										PLAYER_TYPE);
								int seekPosition = getSeekPosition();
								intent.putExtra(
										"com.mivorio.dev22397.app142262.extra.SEEK_TO",
										seekPosition);

								cacheService.setProgress(item.uri,
										seekPosition);
								CacheState status = audioService != null
										&& isCurrentItem(audioService
												.getCurrentItem().uri)
										&& audioService.isStreaming() ? CacheState.STREAMING
										: CacheState.PLAYING;
								updateStatusText(status);
								startAndBind(intent);
							}
							else {
								// Uncached and in stream mode: the label reads PLAYING only if the
								// service already plays this URI from a local file, and STREAMING
								// otherwise.
								if (playerType == PlayerType.STREAM) {
									Intent intent = new Intent(
											"com.mivorio.dev22397.app142262.audio.action.PLAY", null,
											getApplicationContext(),
											AudioService.class);
									intent.putExtra(
											"com.mivorio.dev22397.app142262.extra.TRACK_INDEX",
											trackIndex);
									intent.putExtra(
											"com.mivorio.dev22397.app142262.extra.PLAYER_TYPE",
											PLAYER_TYPE);
									int seekPosition = getSeekPosition();
									intent.putExtra(
											"com.mivorio.dev22397.app142262.extra.SEEK_TO",
											seekPosition);

									cacheService.setProgress(item.uri,
											seekPosition);
									CacheState status = audioService != null
											&& isCurrentItem(audioService
													.getCurrentItem().uri)
											&& audioService.isPlayingLocal() ? CacheState.PLAYING
											: CacheState.STREAMING;
									updateStatusText(status);
									startAndBind(intent);
								}
								else {
									// In any mode other than STREAM the file is queued for
									// download instead, with true as queueDownload's second
									// argument where the plain Download actions pass false;
									// canDownload is false while the URI is queued, downloading,
									// downloaded or playing, so repeated taps do not queue it
									// twice.
									if (canDownload(item.uri)) {
										String uri;

										if (item != null
												&& (uri = item.uri) != null
												&& uri.length() > 0) {
											// External storage must be available; the seek
											// position is saved before queuing, and a toast
											// reports either a refused queue or missing storage.
											if (StorageUtils.isExternalStorageAvailable()) {
												cacheService.setProgress(
														item.uri,
														getSeekPosition());
												boolean queued = cacheService
														.queueDownload(uri,
																true);
												if (!queued) {
													final int messageId = R.string.error_unable_to_start_download;
													Toast.makeText(
															this,
															messageId,
															Toast.LENGTH_LONG)
															.show();
												}
											}
											else {
												final int messageId = R.string.error_external_storage_not_available;
												Toast.makeText(this, messageId,
														Toast.LENGTH_LONG)
														.show();
											}
										}
									}
								}
							}
						}
						else {
							int messageId = R.string.error_unable_to_access_cache;
							Toast.makeText(this, messageId,
									Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		}
	}

	/**
	 * Sets up and loads controls so that they match current track.
	 */
	private void showTrack(int trackIndex) {
		// Loads item trackIndex into every view and makes it the shown track; an index with no
		// item leaves everything unchanged, trackIndex included. After the text views it refreshes
		// status, download progress, duration and saved position, then the goto and menu items,
		// and finally syncs buttons and status with the audio service.
		if (playlist != null) {
			AudioItem item = playlist.getItem(trackIndex);

			if (item != null) {
				this.trackIndex = trackIndex;

				String title = item.title;
				String description = item.description;
                String relativeTime = "";

				// A parseable date becomes a relative span at minute resolution with abbreviated
				// words and month; an unparseable one is shown as given.
				if (item.date != null && item.date.length() > 0) {
					Date when = DateParser.parse(item.date);
					Date now = new Date();

					if (when != null) {
						relativeTime = DateUtils.getRelativeTimeSpanString(when.getTime(),
								now.getTime(), DateUtils.MINUTE_IN_MILLIS,
								DateUtils.FORMAT_ABBREV_RELATIVE
										| DateUtils.FORMAT_ABBREV_MONTH).toString();
					}
					else {
						relativeTime = item.date;
					}
				}

				TextView textView = (TextView) findViewById(R.id.title_text);

				if (textView != null) {
					textView.setText(title);
				}

				TextView trackText = (TextView)findViewById(R.id.track_text);

				// Shows a one-based position: trackIndex 2 in a 10-item playlist fills x_of_y with
				// 3 and 10.
				if (this.trackIndex != -1 && playlist != null) {
					String progressText = getString(R.string.x_of_y,
							this.trackIndex + 1, playlist.size());
					if (trackText != null) {
						trackText.setText(progressText);
						trackText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (trackText != null) {
						trackText.setVisibility(View.GONE);
					}
				}

				TextView dateText = (TextView)findViewById(R.id.date_text);

				// An empty or missing date hides the date view rather than leaving a blank line.
				if (relativeTime == null || relativeTime.length() <= 0) {
					if (dateText != null) {
						dateText.setVisibility(View.GONE);
					}
				}
				else {
					if (dateText != null) {
						dateText.setText(relativeTime);
						dateText.setVisibility(View.VISIBLE);
					}
				}

				textView = (TextView) findViewById(R.id.description_text);

				if (textView != null) {
					// A null description shows the no_description string instead.
					textView.setText(description != null ? description :
							getString(R.string.no_description));
				}

				TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
				View artistLine = findViewById(R.id.artist_line);

				// With no artist, the heading, divider and text are hidden.
				String artist = (item.artist != null) ? item.artist : "";
				TextView artistTextView = (TextView)findViewById(R.id.artist_text);

				if (artist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}

					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}

					if (artistTextView != null) {
						artistTextView.setText(artist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}

					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}

					if (artistTextView != null) {
						artistTextView.setVisibility(View.GONE);
					}
				}

				// Update status
				refreshStatusFor(item.uri);

				// The download bar stays only while the URI is DOWNLOADING; the NONE state
				// reported when the cache is unbound hides it.
				CacheState cacheStatus = getCacheStatus(item.uri);
				if (cacheStatus != CacheState.DOWNLOADING) {
					hideDownloadProgress();
				}


				// Duration
				if (item.duration > 0) {
					// A duration of zero or less leaves the total time and the bar maximum as they
					// were; a duration of 90 gives a maximum of 90000.
					final String duration = TimeFormatter.formatDuration(item.duration);
					setTotalTime(duration);

					if (getSeekBar() != null) {
						seekBar.setMax(item.duration * 1000);
					}
				}
				// Only a saved position above zero moves the bar and the current time.
				restoreSeekPosition(item.uri);

				refreshGotoItem();
				refreshMenuItems();
				// Needs the audio service; before binding it returns at once, and
				// onServiceConnected brings the controls up to date later.
				syncWithService();
				final String tracker = getActivityTitleForAnalytics();

				final String activity = "Podcast (" + AppHelper.getActivityTitle(this, sourceId) + ")";
			}
		}
	}

	/**
	 * Checks if an item is the currently loaded item.
	 *
	 * @param uri URI of item to check
	 * @return true when URI is the same as the current URI
	 */
	private boolean isCurrentItem(final String uri) {
		// Null and empty URIs never match, so an empty current URI cannot be matched by an empty
		// or missing extra.
		return uri != null && uri.length() > 0 && uri.equals(getCurrentUri());
	}

	/**
	 * Gets the uri of the current track
	 *
	 * @return the uri, or an empty string when there is no current track
	 */
	private String getCurrentUri() {
		// Empty when there is no playlist or no item at trackIndex; callers pass the result to
		// cache lookups as it is.
		String uri = "";

		if (playlist != null) {
			AudioItem item = playlist.getItem(trackIndex);

			if (item != null) {
				uri = item.uri;
			}
		}

		return uri;
	}

	/**
	 * Gets SeekBar instance from the layout
	 *
	 * @return the SeekBar
	 */
	private SeekBar getSeekBar() {
		// Looked up lazily and cached; onStop clears the field, so the first call after a restart
		// finds the view again.
		if (this.seekBar == null) {
			this.seekBar = (SeekBar) findViewById(R.id.seekbar);
		}

		return this.seekBar;
	}

	/**
	 * Updates status text based on the given cache state.
	 */
	private void updateStatusText(final CacheState cacheStatus) {
		// STOPPED and READY clear the text; every other state shows the label CacheState gives for
		// this context.
		if (statusText == null)
			statusText = (TextView)findViewById(R.id.status_text);

		if (statusText != null) {
			if (cacheStatus == CacheState.STOPPED
					|| cacheStatus == CacheState.READY) {
				statusText.setText("");
			}
			else {
                CharSequence statusString = cacheStatus.getLabel(this);
                statusText.setText(statusString);
			}
		}
	}

	/**
	 * Show text message
	 * @param message the message
	 */
	private void showStatus(final String message) {
		// Shows free text, such as download progress, an error or buffering, in the same view the
		// cache state labels use.
		if (statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}

		if (statusText != null) {
			statusText.setText(message);
		}
	}

	/**
	 * Gets cache status of uri
	 * @param uri the uri to get status of
	 * @return the status
	 */
	private CacheState getCacheStatus(final String uri) {
		// NONE when the cache service is not bound.
		CacheState status = CacheState.NONE;

		if (cacheService != null) {
			status = cacheService.getState(uri);
		}

		return status;
	}

	/**
	 * Checks if item is queued or downloading.
	 * @param uri the uri to check
	 * @return true when queued or downloading
	 */
	private boolean isQueuedOrDownloading(final String uri) {
		// Reports false while the cache service is unbound, which hides the cancel options.
		if (cacheService == null)
			return false;

		CacheState state = cacheService.getState(uri);
		boolean queued = state == CacheState.QUEUED
				|| state == CacheState.DOWNLOADING;

		return queued;
	}

	/**
	 * Checks if item is the currently loaded track
	 * @return true when it is
	 */
	private boolean isCurrentTrack() {
		// Uses the playlist's own current index, so unlike isPlayingTrack it works without the
		// service.
		return playlist != null && playlist.getCurrentIndex() == trackIndex;
	}

	/**
	 * Refresh status for uri
	 * @param uri the uri
	 */
	private void refreshStatusFor(final String uri) {
		if (cacheService != null) {
			updateStatusText(cacheService.getState(uri));
		}
	}

	/**
	 * Handles new intent events
	 */
	@Override
	public void onNewIntent(Intent intent) {
		// Handles a new launch of this screen while an instance exists; a null intent is ignored.
		if (intent != null) {
			// Stored so that a later onStart reading getIntent sees the new TRACK_INDEX.
			setIntent(intent);
			int newTrack = -1;
			// The manager's current playlist replaces this one only when it is non-null.
			Playlist newPlaylist = Podcast_1607889516_7adf679142_PlaylistManager.getCurrentPlaylist();

			if (newPlaylist != null) {
				playlist = newPlaylist;
			}

			// The launch extra uses the bare key "TRACK_INDEX", not the prefixed key of service
			// intents; -1 keeps the shown track.
			newTrack = intent.getIntExtra("TRACK_INDEX",
					-1);

			if (newTrack != -1) {
				showTrack(newTrack);
			}
		}
	}

	/**
	 * Adds new context menu item if it doesn't already exist
	 *
	 * @param menu Context menu to add to
	 * @param id ID of item to add
	 * @param stringId resource string id of item title
	 */
	private static void addMenuItem(final ContextMenu menu,
                                    final int id,
                                    final int stringId) {
		// Menus can be filled more than once, and this lookup keeps one entry per id.
		MenuItem item = menu.findItem(id);

		if (item == null) {
			menu.add(Menu.NONE, id, Menu.NONE, stringId);
		}
	}

	/**
	 * Creates context menu
	 *
	 * @see android.app.Activity#onCreateContextMenu(android.view.ContextMenu,
	 * android.view.View, android.view.ContextMenu.ContextMenuInfo)
	 */
	@Override
	public void onCreateContextMenu(final ContextMenu menu,
                                    final View target,
                                    final ContextMenu.ContextMenuInfo menuInfo) {
		// Builds the menu opened by a long press on the play, pause or buttons view; entries use
		// ids 11 to 19, handled in onContextItemSelected, and only the header is set unless both
		// the cache service and the playlist are present.
		super.onCreateContextMenu(menu, target, menuInfo);

		if (menu == null)
			return;

        menu.setHeaderTitle(R.string.audio_context_menu_title);

		if (cacheService != null && playlist != null) {
			AudioItem item = playlist.getItem(trackIndex);

			// Items that can be downloaded and/or streamed, and are not already downloaded.
			if (item != null && item.isDownloadable()
					&& !cacheService.isCached(getCurrentUri())) {
				// Show download options if this item has not already been downloaded
				if (downloadAllowed && canDownload(getCurrentUri())) {
					// A downloadable item without a cached copy gets download, download-and-play
					// and cancel as its cache state allows, then stream, pause and stop; download
					// entries also need downloadAllowed.
					addMenuItem(menu, 11,
							R.string.audio_context_menu_download_and_play);
					addMenuItem(menu, 12,
							R.string.audio_context_menu_download);
				}

				if (isQueuedOrDownloading(getCurrentUri())) {
					addMenuItem(menu, 13,
							R.string.audio_context_menu_cancel_download);
				}

				// Stream option
				CacheState cacheStatus = getCacheStatus(getCurrentUri());
				// Stream is offered only when the URI is not already streaming, downloading,
				// downloaded, playing or paused.
				boolean canStream = cacheStatus != CacheState.STREAMING
						&& cacheStatus != CacheState.DOWNLOADING
						&& cacheStatus != CacheState.DOWNLOADED
						&& cacheStatus != CacheState.PLAYING
						&& cacheStatus != CacheState.PAUSED;

				if (canStream) {
					addMenuItem(menu, 14,
							R.string.audio_context_menu_stream);
				}

				// Pause and stop require the service to be on this track; pause needs it playing,
				// while stop accepts playing or paused.
				if (isPlayingTrack() && audioService.isPlaying()) {
					addMenuItem(menu, 16,
							R.string.audio_context_menu_pause);
				}

				if (isPlayingTrack()) {
					if (audioService.isPlaying() || audioService.isPaused()) {
						addMenuItem(menu, 17,
								R.string.audio_context_menu_stop);
					}
				}
			}
			else {
				// Items that are not downloadable, or already cached, get play, pause and stop
				// entries chosen by the playing state.
				if (audioService == null) {
					if (!isPlayingTrack() || !audioService.isPlaying()) {
						addMenuItem(menu, 15,
								R.string.audio_context_menu_play);
					}
				}
				else {
					if (!isPlayingTrack() || !audioService.isPlaying()) {
						addMenuItem(menu, 15,
								R.string.audio_context_menu_play);
					}

					if (isPlayingTrack() && audioService.isPlaying()) {
						addMenuItem(menu, 16,
								R.string.audio_context_menu_pause);
					}

					if (isPlayingTrack()) {
						if (audioService.isPlaying() || audioService.isPaused()) {
							addMenuItem(menu, 17,
									R.string.audio_context_menu_stop);
						}
					}
				}

			}

			// Rewind appears once the bar is past zero.
			if (seekBar != null) {
				int position = seekBar.getProgress();

				if (position > 0) {
					addMenuItem(menu, 18,
							R.string.audio_context_menu_rewind);
				}
			}

			// Delete appears for any cached copy, whichever branch ran above.
			if (cacheService.isCached(getCurrentUri())) {
				addMenuItem(menu, 19,
						R.string.audio_context_menu_delete);
			}
		}
	}

	/**
	 * Handles context menu item selection
	 *
	 * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Intent intent;

		// Ids match those added in onCreateContextMenu; each handled case returns true, other ids
		// go to the base class.
		switch (item.getItemId()) {
		// Download only: through the bound service, or when unbound as a DOWNLOAD intent naming
		// the URI with AUTOPLAY false.
		case 12:
			if (cacheService != null) {
				cacheService.queueDownload(getCurrentUri(), false);
			}
			else {
				intent = new Intent(
						"com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null,
						getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI",
						getCurrentUri());
				intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY",
						false);

				startService(intent);
			}

			return true;
		// Download and play: a pending intent that plays this track is built with a new request
		// code from RequestCodes.next(), then given to the cache service or placed in the DOWNLOAD
		// intent with AUTOPLAY true.
		case 11:
			if (playlist != null) {
				AudioItem currentItem = playlist.getItem(trackIndex);

				if (currentItem != null) {
					PendingIntent autoPlay = null;

					int requestCode = RequestCodes.next();
					autoPlay = Podcast_1607889516_7adf679142.createPlayPendingIntent(
							this, playlist, trackIndex,
							currentItem.title, requestCode);

					if (cacheService != null) {
						cacheService.queueDownloadWithOptions(getCurrentUri(),
								false, true, autoPlay);
					}
					else {
						intent = new Intent(
								"com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null,
								getApplicationContext(),
								AudioCacheService.class);
						intent.putExtra(
								"com.mivorio.dev22397.app142262.extra.FROM_URI",
								getCurrentUri());
						intent.putExtra(
								"com.mivorio.dev22397.app142262.extra.AUTOPLAY",
								true);
						intent.putExtra(
								"com.mivorio.dev22397.app142262.extra.AUTOPLAY_INTENT",
								autoPlay);

						startService(intent);
					}

					getActivityTitleForAnalytics();
				}
			}

			return true;
		// Cancel works only through a bound cache service; when unbound the selection does
		// nothing.
		case 13:
			if (cacheService != null) {
				cacheService.cancelDownload(getCurrentUri());
			}

			return true;

		// Play
		case 15:
			playTrack(playMode);
			String tracker = getActivityTitleForAnalytics();
			return true;

		// Stream
		case 14:
			playTrack(PlayerType.STREAM);
			getActivityTitleForAnalytics();
			return true;

		// Pause
		case 16:
			if (isPlayingTrack()) {
				pauseTrack();
			}

			return true;

		// Stop
		case 17:
			if (isPlaylistActive()) {
				intent = new Intent("com.mivorio.dev22397.app142262.audio.action.STOP", null,
						getApplicationContext(), AudioService.class);

				startService(intent);
			}

			return true;
		// Rewind resets the saved progress and the bar to zero; the service seeks only when it is
		// on this track.
		case 18:
			if (isPlaylistActive()) {
				// The service seeks only when it plays the shown track. Progress 0 is saved for
				// the shown track and its bar is reset.
				if (isPlayingTrack()) {
					audioService.seekTo(0);
				}

				// Save the seek position
				if (cacheService != null) {
					cacheService.setProgress(getCurrentUri(), 0);
				}

				if (getSeekBar() != null) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}

			return true;

		// Delete cached file
		case 19:
			if (cacheService != null) {
				cacheService.deleteCache(getCurrentUri());
			}
			else {
				intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DELETE",
						null, getApplicationContext(),
						AudioCacheService.class);
				intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI",
						getCurrentUri());

				startService(intent);
			}

			return true;
		}

        return super.onContextItemSelected(item);
	}

	/**
	 * Sets up the controls and restores the selected track.
	 *
	 * @param icicle saved state, or null
	 */
	@Override
    public void onCreate(Bundle icicle) {
		// Inflates the controls, wires click and context menu handlers and restores trackIndex;
		// playlist lookup and service binding follow in onStart.
		super.onCreate(icicle);

		this.broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Podcast_1607889516_7adf679142_activity_title);

        // Inflate the stub implicitly
		final ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			// Inflates episode_controls in place of the stub; -1 is View.NO_ID, so the inflated
			// root keeps the id given in its own layout.
			stub.setLayoutResource(R.layout.episode_controls);
			stub.setInflatedId(-1);
			final View stubInflated = stub.inflate();
			// The stub is hidden when inflation gives no view.
			if (stubInflated == null) {
				stub.setVisibility(View.GONE);
			}
		}

		if (this.playButton == null) {
			this.playButton = (ImageButton) findViewById(R.id.play);
		}

		if (this.playButton != null) {
			this.playButton.setOnClickListener(this.playClickListener);
			// The play button, the pause button and their container all open the same context
			// menu.
			registerForContextMenu(this.playButton);
		}

		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (this.pauseButton != null) {
			this.pauseButton.setOnClickListener(this.pauseClickListener);
			registerForContextMenu(this.pauseButton);
		}

		if (this.buttonsView == null) {
			this.buttonsView = findViewById(R.id.buttons);
		}

		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}

		// Looked up once per instance, and kept afterwards.
		if (sourceId == -1) {
			sourceId = AppHelper.getActivityIndex(this,
					"com.mivorio.dev22397.app142262.Podcast_1607889516_7adf679142");
		}

		if (icicle != null) {
			// Restores the index saved under "Track" by onSaveInstanceState.
			trackIndex = icicle
					.getInt("Track");

			if (playlist != null && trackIndex != -1) {
				showTrack(trackIndex);
			}
		}

		if (playlist != null) {
			if (trackIndex == -1) {
				Intent intent = getIntent();

				if (intent != null) {
					int newTrack = -1;
					final String trackKey = "TRACK_INDEX";
					newTrack = intent.getIntExtra(trackKey, -1);

					playlist = Podcast_1607889516_7adf679142_PlaylistManager.getCurrentPlaylist();
					showTrack(newTrack);
				}
			}
		}

		View advertLayout = findViewById(R.id.contentAdLayout);
		AdManager.loadAd();
        // Hardware volume keys change the music stream volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // -1 for both colors keeps the backgrounds and takes the tint from the toolbar theme.
        onToolbarSwatchReady(-1, -1);
	}

	/**
	 * Binds controls to service and starts it if necessary.
	 * @param intent Intent used to start service and provide binding
	 */
	private void startAndBind(Intent intent) {
		// Starts the service with the command intent, then binds with the same intent when not
		// bound; when already bound, setupSeekBar refreshes directly because no connection
		// callback follows.
		startService(intent);

		if (!audioBound) {
			audioBinding = true;
			bindService(intent, audioConnection,
					Context.BIND_AUTO_CREATE);
		}
		else {
			setupSeekBar();
		}
	}

	/**
	 * Pauses the current track
	 */
	private void pauseTrack() {
		// Pauses only when the service plays this track of this playlist; the cache is marked
		// PAUSED before the PAUSE intent, so status reads agree at once.
		if (audioService != null && playlist != null) {
			boolean isPlaylistActive = playlist.isSamePlaylist(audioService.getPlaylist());
			boolean isPlaying = isPlaylistActive
					&& audioService.currentIndex == trackIndex;

			if (isPlaying) {
				if (cacheService != null) {
					cacheService.setState(getCurrentUri(),
							CacheState.PAUSED);
				}
				Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.PAUSE",
						null, getApplicationContext(), AudioService.class);
				startService(intent);
			}
		}
	}

	/**
	 * Gets the playback position shown by the seek bar.
	 */
	private int getSeekPosition() {

		// 0 when the seek bar cannot be found.
		int seekPosition = getSeekBar() != null ? seekBar.getProgress() : 0;

		return seekPosition;
	}

	/**
	 * Checks if this.playlist is the same playlist being used by audioService
	 *
	 * @return true when it is
	 */
	private boolean isPlaylistActive() {
		// True only when the service is bound and holds the same playlist as this screen.
		return audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Checks if currently loaded file can be downloaded.
	 *
	 * @param uri URI of current file
	 * @return True when download option should be available
	 */
	private boolean canDownload(final String uri) {
		// Example: NONE or CANCELLED allow a download; QUEUED, DOWNLOADING, DOWNLOADED or PLAYING
		// do not; an unbound cache service also gives false.
		if (cacheService == null)
			return false;

		CacheState state = cacheService.getState(uri);
		boolean canDownload = state != CacheState.QUEUED
				&& state != CacheState.DOWNLOADING
				&& state != CacheState.DOWNLOADED
				&& state != CacheState.PLAYING;

		return canDownload;
	}

	/**
	 * Sets the layout of the activity.
	 */
	@Override
	protected void setContentView() {
		// Layout that the base activity sets up.
		setContentView(R.layout.audio_episode_main);
	}

	/**
	 * Called once the activity is ready to be started, before it is
	 * visible.
	 *
	 * @see android.app.Activity#onStart()
	 */
	@Override
	public void onStart() {
		// Resolves the playlist and the track to show, reads the player mode, binds both services,
		// registers the receivers and draws the seek bar; onStop undoes the binding and the
		// receivers.
		super.onStart();

		// A playlist kept from earlier, such as one adopted from the service, is not replaced.
		if (playlist == null) {
			playlist = Podcast_1607889516_7adf679142_PlaylistManager.getCurrentPlaylist();
		}

		if (playlist != null) {
			int trackFromIntent = -1;

			// A track already shown wins over the launch intent, so returning to this screen stays
			// on it.
			if (this.trackIndex != -1) {
				trackFromIntent = this.trackIndex;

				showTrack(trackFromIntent);
			}
			else {
				Intent intent = getIntent();

				if (intent != null) {
					final String trackKey = "TRACK_INDEX";
					trackFromIntent = intent.getIntExtra(
							trackKey, -1);

					if (trackFromIntent != -1) {
						showTrack(trackFromIntent);
					}
				}
			}
		}

		// Read on every start, so a preference change made meanwhile applies to the next play.
		playMode = PodcastPreferences.getPlayerType(this);

		// The audio service is only bound here, with BIND_AUTO_CREATE creating it if needed; it is
		// started by startAndBind when playback begins.
		if (!audioBound && !audioBinding) {
			audioBinding = true;
			Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.START",
					null, getApplicationContext(), AudioService.class);

			intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", PLAYER_TYPE);
			bindService(intent, audioConnection,
					Context.BIND_AUTO_CREATE);
		}

		// The cache service is started as well as bound, and BIND_IMPORTANT marks this binding as
		// important to the screen.
		if (!cacheBound && !cacheBinding) {
			cacheBinding = true;
			Intent intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.START",
					null, getApplicationContext(),
					AudioCacheService.class);

			startService(intent);
			bindService(intent, cacheConnection,
					Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		}
		else {
			// On a restart while still bound, the cache files are set again, as the connection
			// callback would otherwise have done.
			if (cacheBound && cacheService != null) {
				cacheService.setCurrentFile(CACHE_NAME);
				cacheService.preload(PODCAST_CACHE_NAME);
			}
		}

		// Receivers are registered through LocalBroadcastManager, so only broadcasts sent inside
		// this process reach them.
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev22397.app142262.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioReceiver = new AudioServiceReceiver();

			if (audioReceiver != null) {
				broadcastManager.registerReceiver(audioReceiver,
						filter);
			}
		}

		if (this.downloadReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev22397.app142262.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev22397.app142262.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev22397.app142262.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev22397.app142262.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			this.downloadReceiver = new FileDownloaderReceiver();

			if (this.downloadReceiver != null) {
				broadcastManager.registerReceiver(this.downloadReceiver,
						filter);
			}
		}

		if (cacheReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED");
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
				broadcastManager
						.registerReceiver(cacheReceiver, filter);
			}
		}

		// Runs before the services connect; onServiceConnected calls it again once the live
		// service is known.
		setupSeekBar();
	}

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
	    if (this.gotoItem != null) {
		    // Goto is visible when this playlist is the service's, has a current track, and that
		    // track is not the one shown.
		    if (playlist == null || audioService == null) {
			    this.gotoItem.setVisible(false);
		    }
		    else {
			    boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
			    int currentTrack = playlist.getCurrentIndex();
			    this.gotoItem.setVisible(isPlaying && currentTrack != -1
					    && currentTrack != trackIndex);
		    }
	    }

	    // Download, cancel and delete need downloadAllowed, a bound cache and a playlist;
	    // otherwise all three are hidden.
	    if (downloadAllowed && cacheService != null && playlist != null) {
		    String uri = getCurrentUri();
		    AudioItem item = playlist.getItem(trackIndex);
		    // downloadable means the item can be downloaded and no copy is cached yet; delete
		    // instead needs a cached copy.
		    boolean downloadable = item != null && item.isDownloadable()
				    && !cacheService.isCached(uri);

		    if (this.downloadItem != null) {
			    this.downloadItem.setVisible(downloadable
					    && canDownload(uri));
		    }

		    if (this.cancelItem != null) {
			    this.cancelItem.setVisible(downloadable
					    && isQueuedOrDownloading(uri));
		    }

		    if (this.deleteItem != null) {
			    this.deleteItem.setVisible(item != null && item.isDownloadable()
					    && cacheService.isCached(getCurrentUri()));
		    }
	    }
	    else {
		    if (this.downloadItem != null) {
			    this.downloadItem.setVisible(false);
		    }

		    if (this.cancelItem != null) {
			    this.cancelItem.setVisible(false);
		    }

		    if (this.deleteItem != null) {
			    this.deleteItem.setVisible(false);
		    }
	    }

        return super.onPrepareOptionsMenu(menu);
    }

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Podcast Episode";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Podcast_1607889516_7adf679142_activity_title);
	}

	/**
	 * Unbinds services and unregisters receivers
	 * @see android.app.Activity#onStop()
	 */
	@Override
	public void onStop() {
		// Tears down what onStart set up, after the base class has stopped.
		super.onStop();

		// Asks the cache to save while cacheService still refers to the bound service.
		AudioCacheService.requestSave(this, cacheService);

		if (audioBound || audioBinding) {
			// Called whenever a bind was requested, even if the connection never arrived.
			unbindService(audioConnection);
			audioBound = false;
			audioBinding = false;
			audioService = null;
		}

		if (cacheBound || cacheBinding) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBinding = false;
			cacheService = null;
		}

		if (audioReceiver != null) {
			broadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		if (downloadReceiver != null) {
			broadcastManager.unregisterReceiver(downloadReceiver);
			downloadReceiver = null;
		}

		if (cacheReceiver != null) {
			broadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}

		// Cleared so that the next lookups go through findViewById again.
		statusText = null;

		seekBar = null;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Stops the blinker before the screen is destroyed.
		blinker.stop();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Starts blinking the current time, as the track is paused. The seek bar updater stops itself
	 * once the service is no longer playing.
	 */
	private void stopProgressUpdates() {
		// Starts the blinking of the current time; progressUpdater stops reposting by itself once
		// the service is no longer playing.
		if (blinker != null) {
			blinker.start();
		}
	}

	/**
	 * Hides download progress widget
	 */
	private void hideDownloadProgress() {
		// Found lazily; the bar is hidden for any state except an active download.
		if (downloadProgress == null) {
			downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
		}

		if (downloadProgress != null) {
			downloadProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets time on TextView.
	 * @param time the time to set.
	 */
	private void setCurrentTime(String time) {
		if (timeCurrent == null) {
			timeCurrent = (TextView)findViewById(R.id.time_current);
		}

		if (timeCurrent != null) {
			timeCurrent.setText(time);
		}
	}

	/**
	 * Performs any necessary action to update the UI after
	 * loading an item or binding to the service.
	 */
	private void syncWithService() {
		// Brings buttons, seek bar, blinking and status in line with the bound service by asking
		// it for its state; AudioServiceReceiver runs the same steps for STATE_CHANGED broadcasts.
		if (audioService == null) {
			return;
		}

		boolean current = isPlayingTrack();
		boolean isPlaying = current && audioService.isPlaying();
		updateControls(isPlaying);

		// state is null when the service is on another track, so no branch below runs and only the
		// buttons were updated.
		PlaybackState state = current ? audioService.getState() : null;

		if (state == PlaybackState.Playing) {
			setupSeekBar();
			startProgressUpdates();
			// The cache's own state wins over PLAYING: DOWNLOADED stays DOWNLOADED, while NONE
			// falls back to PLAYING.
			CacheState cacheState = resolveCacheStatus(
                    getCurrentUri(), CacheState.PLAYING);
			updateStatusText(cacheState);
		}
		else if (state == PlaybackState.Paused) {
			stopProgressUpdates();
			CacheState cacheState = CacheState.PAUSED;
			updateStatusText(cacheState);
		}
		else if (state == PlaybackState.Stopped) {
			resetSeekBar();
			startProgressUpdates();

			CacheState cacheState = resolveCacheStatus(
					getCurrentUri(), CacheState.STOPPED);

			updateStatusText(cacheState);
		}
		else if (state == PlaybackState.Preparing) {
			// While an uncached downloadable item is preparing, buffering text replaces the
			// status.
			startProgressUpdates();

			if (playlist != null) {
				AudioItem item = playlist.getItem(trackIndex);

				if (item != null && item.isDownloadable()) {
					boolean isCached = cacheService != null ?
							cacheService.isCached(item.uri) : false;

					if (!isCached) {
						showStatus(getString(R.string.buffering));
					}
				}
			}
		}
	}

	/**
	 * Resets seek bar.
	 */
	private void resetSeekBar() {
		// Used when this track is not the one playing, so the bar and label both read zero.
		if (this.seekBar == null)
			seekBar =  (SeekBar)findViewById(R.id.seekbar);

		if (seekBar != null)
			seekBar.setProgress(0);

		setCurrentTime("0:00");
	}

	/**
	 * Sets up controls for the seek bar
	 */
	private void setupSeekBar() {
		// Looks the view up again on every call. Takes the position from the service when it is
		// prepared and on this track, otherwise from the cache's saved progress for the item, and
		// installs a listener that seeks to and saves positions the user drags to.
		this.seekBar = (SeekBar)findViewById(R.id.seekbar);

		if (this.seekBar != null && audioService != null) {
			boolean isPlayingTrack = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
					    && audioService.currentIndex == trackIndex;

			if (audioService.isPrepared() && isPlayingTrack) {
				// The bar is rescaled to the service's duration, and the positions below are on
				// the same scale.
				seekBar.setMax(audioService.getDuration());

				int position = audioService.getPosition();
				String positionLabel;

				if (position > 0) {
					seekBar.setProgress(position);
					positionLabel = TimeFormatter.format(position);
				}
				else {
					seekBar.setProgress(0);
					positionLabel = "0:00";
				}

				setCurrentTime(positionLabel);

				int duration = audioService.getDuration();

				if (duration > 0) {
					String durationLabel = TimeFormatter.format(duration);
					setTotalTime(durationLabel);
				}
				else {
					setTotalTime("0:00");
				}

				// Starts the one-second updater only while the service plays.
				if (audioService.isPlaying()) {
					seekBar.postDelayed(progressUpdater, 1000);
				}
			}
			else {
				// Not playing this track: the saved position for the item is shown, or 0 when the
				// cache service or item is missing.
				AudioItem item = null;

				if (playlist != null) {
					item = playlist.getItem(trackIndex);
				}

				if (cacheService != null && item != null) {
					int position = cacheService.getProgress(item.uri);
					String positionLabel;

					if (position > 0) {
						seekBar.setProgress(position);
						positionLabel = TimeFormatter.format(position);
					}
					else {
						seekBar.setProgress(0);
						positionLabel = "0:00";
					}

					setCurrentTime(positionLabel);
				}
				else {
					seekBar.setProgress(0);
				}
			}

			SeekBar.OnSeekBarChangeListener seekOnChangeListener;

			seekOnChangeListener = new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onProgressChanged(SeekBar seekBar,
						int progress, boolean fromUser) {
					// setProgress from code also calls this listener with fromUser false; only
					// user drags seek and save, so service position updates do not feed back.
					if (fromUser && audioService != null) {
						// Seek to the new position if this playlist is
						// playing.
						boolean isPlaylistActive = playlist != null
								&& playlist.isSamePlaylist(audioService.getPlaylist());
						boolean isPlaying = isPlaylistActive
								&& audioService.currentIndex
										== trackIndex;

						// The service seeks only when it is on this track; otherwise the drag just
						// sets where the next play will start.
						if (isPlaying) {
							audioService.seekTo(progress);
						}

						final String progressText = TimeFormatter.format(progress);
						setCurrentTime(progressText);

						// Saved for the shown URI either way, so playTrack and restoreSeekPosition
						// pick it up later.
						if (cacheService != null) {
							cacheService.setProgress(getCurrentUri(), progress);
						}
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			};

			this.seekBar.setOnSeekBarChangeListener(seekOnChangeListener);
			// Shows the pause button only when the service plays this track.
			updateControls(audioService.isPlaying() && isPlayingTrack);
		}
	}

	/**
	 * Sets the total time
	 * @param time the time to set
	 */
	private void setTotalTime(final String time) {
		if (timeTotal == null)
			timeTotal = (TextView)findViewById(R.id.time_total);

		if (timeTotal != null)
			timeTotal.setText(time);
	}

	/**
	 * Checks if UI needs to be updated. If so, it refreshes menu items.
	 */
	private void refreshGotoItem() {
		// Shows the goto item only when the service is on this playlist, a track is shown and the
		// playlist's current track differs; the menu is invalidated only when visibility changes.
		if (gotoItem != null) {
			boolean wasVisible = gotoItem.isVisible();
			boolean shouldBeVisible = audioService != null
					&& trackIndex != -1
					&& isPlaylistActive()
					&& !isCurrentTrack();

			// Avoid resetting menu until needed
			if (wasVisible != shouldBeVisible) {
				gotoItem.setVisible(shouldBeVisible);
				supportInvalidateOptionsMenu();
			}
		}
	}

	/**
	 * Updates play/pause buttons for playing state.
	 * True when playing, false when not
	 */
	private void updateControls(final boolean isPlaying) {
		// Exactly one of play and pause is visible, and the container's click does what the
		// visible button does.
		if (this.playButton == null) {
			this.playButton = (ImageButton) findViewById(R.id.play);
		}

		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (this.buttonsView == null) {
			this.buttonsView = findViewById(R.id.buttons);
		}

		if (this.buttonsView != null) {
			this.buttonsView.setOnClickListener(isPlaying ?
					this.pauseClickListener : this.playClickListener);
		}

		if (this.playButton != null) {
			this.playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		}

		if (pauseButton != null) {
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Checks if UI needs to be updated. If so, it refreshes menu
	 * item visibility and invalidates the options menu when
	 * anything changed.
	 */
	private void refreshMenuItems() {
		// Re-evaluates download, cancel and delete items against the cache and invalidates the
		// options menu once, only if any visibility changed; without a bound cache or a playlist
		// all three are hidden.
		int newMenu = 0;

		if (cacheService != null && playlist != null) {
			boolean wasDownloadVisible;
			boolean wasCancelVisible;
			boolean wasDeleteVisible;

			String uri = getCurrentUri();
			AudioItem item = playlist.getItem(trackIndex);
			boolean downloadable = item != null && item.isDownloadable()
					&& !cacheService.isCached(uri);

			if (this.downloadItem != null) {
				wasDownloadVisible = this.downloadItem.isVisible();
				boolean shouldBeVisible = downloadable
						&& canDownload(uri);

				// newMenu works as a flag: any item whose visibility changes sets it to 1.
				if (wasDownloadVisible != shouldBeVisible) {
					this.downloadItem.setVisible(shouldBeVisible);
					newMenu = 1;
				}
			}

			if (this.cancelItem != null) {
				wasCancelVisible = cancelItem.isVisible();
				boolean shouldBeVisible = downloadable
						&& isQueuedOrDownloading(uri);

				if (wasCancelVisible != shouldBeVisible){
					this.cancelItem.setVisible(shouldBeVisible);
					newMenu = 1;
				}
			}

			if (this.deleteItem != null) {
				wasDeleteVisible = this.deleteItem.isVisible();
				final boolean shouldBeVisible = item != null && item.isDownloadable()
						&& this.cacheService.isCached(getCurrentUri());

				if (wasDeleteVisible != shouldBeVisible) {
					this.deleteItem.setVisible(shouldBeVisible);
					newMenu = 1;
				}
			}
		} else {
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				newMenu = 1;
			}

			if (cancelItem != null && cancelItem.isVisible()) {
				cancelItem.setVisible(false);
				newMenu = 1;
			}

			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				newMenu = 1;
			}
		}

		if (newMenu != 0) {
			supportInvalidateOptionsMenu();
		}
	}

	/**
	 * Determines what state the cached file is in by its URI
	 *
	 * @param uri URI of file to check
	 * @param defaultState State to use if the cache has no state for the file
	 * @return State of the file
	 */
	private CacheState resolveCacheStatus(final String uri,
                                          final CacheState defaultState) {
		// Prefers the cache's state and falls back to defaultState when it is NONE or the cache is
		// unbound; a downloaded file being played reports DOWNLOADED, an unknown one PLAYING.
		CacheState state = CacheState.NONE;
		if (cacheService != null)
			state = cacheService.getState(uri);
		if (state == CacheState.NONE)
			state = defaultState;
		return state;
	}

	/**
	 * Restores the saved position of a file
	 * @param uri the uri of the file
	 */
	private void restoreSeekPosition(final String uri) {
		// Zero or missing progress leaves the bar and label untouched.
		if (cacheService != null) {
			int position = cacheService.getProgress(uri);
			if (position > 0 && getSeekBar() != null) {
				seekBar.setProgress(position);
				setCurrentTime(TimeFormatter.format(position));
			}
		}
	}

	/**
	 * Checks if item is currently loaded
	 * @return true when it is
	 */
	private boolean isPlayingTrack() {
		// Unlike isCurrentTrack, this needs the service bound and compares the service's
		// currentIndex.
		return audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist())
				&& audioService.currentIndex == trackIndex;
	}

	/**
	 * Creates options menu
	 *
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the menu and keeps the goto, download, cancel and delete items for the refresh
		// methods, which check them for null until this has run.
		MenuInflater inflater = getMenuInflater();

		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		this.gotoItem = menu.findItem(R.id.goto_current_track);
		this.downloadItem = menu.findItem(R.id.download);
		this.cancelItem = menu.findItem(R.id.cancel_download);
		this.deleteItem = menu.findItem(R.id.delete);

        // The share item is pinned to the action bar with its share icon.
        if (this.showShareItem) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        return super.onCreateOptionsMenu(inflater, menu, true);
	}

	/**
	 * Handles options menu item selections
	 *
	 * @param item menu item selected
	 * @return true if event was handled
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Handles toolbar actions; rewind, stop, download, cancel and delete repeat the matching
		// context menu cases.
		Intent intent;

		switch (item.getItemId()) {
			// Share
			case R.id.share:
				// Shared text is the title, then author, subtitle and date in parentheses when
				// present, then the URI; title "E", author "A", no subtitle and a date that fails
				// to parse give "E (A) " followed by the URI.
				String message = "";
				String title = getTitle().toString();

				if (this.playlist != null) {
					AudioItem audioItem = this.playlist.getItem(this.trackIndex);

					if (audioItem != null) {
						title = audioItem.title;
						String author = audioItem.artist;
						String subtitle = audioItem.album;
                        String date = audioItem.date;

                        boolean hasAuthor = author != null && author.length() > 0;
                        boolean hasSubtitle = subtitle != null && subtitle.length() > 0;
                        boolean hasDate = date != null && date.length() > 0;

                        // A parsed date is formatted with abbreviated fields and the date shown,
                        // and a comma precedes it only when author or subtitle came first.
                        if (hasAuthor || hasSubtitle || hasDate) {
                            title += " (";

                            if (hasAuthor) {
                                title += author;
                                if (hasSubtitle)
                                    title += ", " + subtitle;
                                if (hasDate) {
                                    Date parsedDate = DateParser.parse(date);
                                    if (parsedDate != null) {
                                        title += ", " + DateUtils.formatDateTime(
                                                this, parsedDate.getTime(),
                                                DateUtils.FORMAT_ABBREV_ALL
                                                        | DateUtils.FORMAT_SHOW_DATE);
                                    }
                                }
                            }
                            else if (hasSubtitle) {
                                title += subtitle;

                                if (hasDate) {
                                    Date parsedDate = DateParser.parse(date);
                                    if (parsedDate != null) {
                                        title += ", " + DateUtils.formatDateTime(
                                                this, parsedDate.getTime(),
                                                DateUtils.FORMAT_ABBREV_ALL
                                                        | DateUtils.FORMAT_SHOW_DATE);
                                    }
                                }
                            }
                            else if (hasDate) {
                                Date parsedDate = DateParser.parse(date);
                                if (parsedDate != null) {
                                    title += DateUtils.formatDateTime(
                                            this, parsedDate.getTime(),
                                            DateUtils.FORMAT_ABBREV_ALL
                                                    | DateUtils.FORMAT_SHOW_DATE);
                                }
                            }

                            title += ")";
                        }

                        title += " ";
						title += audioItem.uri;
						message = title;
					}

					// With no item at trackIndex, message stays empty and the screen title is
					// shared.
					if (message.length() > 0) {
						title = message;
					}
				}

                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");

                // The chosen text fills the listening_to string, and a chooser lets the user pick
                // the target app.
                String fullMessage = getString(R.string.listening_to, title);
				intent.putExtra(android.content.Intent.EXTRA_TEXT, fullMessage);
				startActivity(Intent.createChooser(intent, null));
				break;
            // Rewind
			case R.id.rewind:
				// Same steps as the context menu's rewind entry.
				if (isPlaylistActive()) {
					if (isPlayingTrack()) {
						audioService.seekTo(0);
					}

					// Save the seek position
					if (cacheService != null) {
						cacheService.setProgress(getCurrentUri(), 0);
					}

					if (getSeekBar() != null) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}

				return true;
			// Stop playback
			case R.id.stop:
				if (isPlaylistActive()) {
					intent = new Intent("com.mivorio.dev22397.app142262.audio.action.STOP",
							null, getApplicationContext(),
							AudioService.class);
					startService(intent);
				}

				return true;

			// Shows the playlist's current track; a toast explains when there is none or no
			// playlist.
			case R.id.goto_current_track:
				int messageId = -1;
				if (playlist != null) {
					int currentTrack = playlist.getCurrentIndex();

					if (currentTrack != -1) {
						showTrack(currentTrack);
						return true;
					}
					else {
                        if (playlist != null)
                            messageId = R.string.no_current_track;
					}
				}
				else {
                    messageId = R.string.error_no_playlist;
				}

                if (messageId != -1) {
                    Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
                }

				return true;

			// Download current file.
			case R.id.download:
				if (cacheService != null) {
					cacheService.queueDownload(getCurrentUri(), false);
				}
				else {
					intent = new Intent(
							"com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD",
							null, getApplicationContext(),
							AudioCacheService.class);
					intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI",
							getCurrentUri());
					intent.putExtra(
							"com.mivorio.dev22397.app142262.extra.AUTOPLAY",
							false);
					startService(intent);
				}
				return true;

			// Cancel download
			case R.id.cancel_download:
				if (cacheService != null) {
					cacheService.cancelDownload(getCurrentUri());
				}

				return true;

			// Delete cached file
			case R.id.delete:
				if (cacheService != null) {
					cacheService.deleteCache(getCurrentUri());
				}
				else {
					intent = new Intent(
							"com.mivorio.dev22397.app142262.AudioCache.action.DELETE",
							null, getApplicationContext(),
							AudioCacheService.class);
					intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI",
							getCurrentUri());
					startService(intent);
				}

				return true;

            // Opens PodcastPreferences; a changed player type is read in the next onStart.
            case R.id.preferences:
                intent = new Intent(this,
                        PodcastPreferences.class);
                startActivity(intent);
                return true;
		}

        return super.onOptionsItemSelected(item);
	}

	/**
	 * Stops the blinking and makes the current time visible.
	 */
	private void startProgressUpdates() {
		// Stops blinking and leaves the current time visible; does nothing if the time view has
		// not been looked up yet.
		if (blinker != null && timeCurrent != null) {
			blinker.stop();

			timeCurrent.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Saves activity's state
	 *
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(final Bundle outState) {
		// Saved under "Track" and read back in onCreate.
		super.onSaveInstanceState(outState);
		outState.putInt("Track",
				trackIndex);
	}

    @Override
    protected void onToolbarSwatchReady(int colorBg, int colorFg) {
        if (colorBg != -1) {
            this.toolbarColor = colorBg;

            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);

            if (musicControls != null) {
                musicControls.setBackgroundColor(this.toolbarColor);
            }

            LinearLayout headerLayout = (LinearLayout) findViewById(R.id.episode_header);

            if (headerLayout != null) {
                headerLayout.setBackgroundColor(this.toolbarColor);
            }
        }

        int newColor;

        if (colorFg == -1) {
            int attr = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
            if (attr != 0) {
                newColor = ThemeUtils.getTextColor(ThemeUtils.createThemedContext(this, attr));
            }
            else {
                newColor = this.tintColor;
            }
        }
        else {
            newColor = colorFg;
        }

        this.tintColor = newColor;

        ImageView image;

        image = (ImageView) findViewById(R.id.play);

        if (image != null) {
            image.setColorFilter(this.tintColor, PorterDuff.Mode.SRC_IN);
        }

        image = (ImageView) findViewById(R.id.pause);

        if (image != null) {
            image.setColorFilter(this.tintColor, PorterDuff.Mode.SRC_IN);
        }

        TextView textView;

        textView = (TextView) findViewById(R.id.time_current);

        if (textView != null) {
            textView.setTextColor(this.tintColor);
        }

        textView = (TextView) findViewById(R.id.status_text);

        if (textView != null) {
            textView.setTextColor(this.tintColor);
        }

        textView = (TextView) findViewById(R.id.time_total);

        if (textView != null) {
            textView.setTextColor(this.tintColor);
        }

        textView = (TextView) findViewById(R.id.track_text);

        if (textView != null) {
            textView.setTextColor(this.tintColor);
        }

        textView = (TextView) findViewById(R.id.date_text);

        if (textView != null) {
            textView.setTextColor(this.tintColor);
        }
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Read from the activity_000_classes array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to themeChecker with the "material" key.
        return themeChecker.isReachable(this, "material");
    }

    @Override
    public void onDelayedAdLoad() {
        // Loads the ad after the base class's delayed handling.
        super.onDelayedAdLoad();

        View advertLayout = findViewById(R.id.contentAdLayout);
        AdManager.loadAd();
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
	 * Handles events from the file downloader: progress, cancellation and errors.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {

		/**
		 * Each handled action applies only when its FROM_URI extra equals the shown item's URI.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String uri;
			String action = intent.getAction();

			if ("com.mivorio.dev22397.app142262.FileDownloader.broadcast.PROGRESS".equals(action)) {
				if ((uri = intent.getStringExtra(
						"com.mivorio.dev22397.app142262.extra.FROM_URI")) != null
						&& uri.length() > 0) {
					// Progress for other files is ignored, so a download running in the background
					// does not touch this screen.
					if (uri.equals(getCurrentUri())) {
						long progress = intent.getLongExtra(
								"com.mivorio.dev22397.app142262.extra.PROGRESS_BYTES",
								0L);
						long totalSize = intent.getLongExtra(
								"com.mivorio.dev22397.app142262.extra.TOTAL_BYTES",
								0L);

						// With a known total, the label shows both sizes and the bar is filled
						// from both byte counts converted by TimeFormatter.toProgressValue into
						// ints.
						if (totalSize > 0) {
							String statusLabel = TimeFormatter
									.formatProgress(context,
											progress, totalSize,
											context.getString(R.string.downloading_x_of_y_bytesize));
							showStatus(statusLabel);

							int progressKb = TimeFormatter
									.toProgressValue(progress);
							int totalKb = TimeFormatter
									.toProgressValue(totalSize);

							if (downloadProgress == null) {
								downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
							}

							if (downloadProgress != null) {
								downloadProgress.setMax(totalKb);
								downloadProgress.setProgress(progressKb);
								// The bar hides once progress reaches the total; equal converted
								// values give GONE.
								int visibility = progressKb < totalKb ?
										View.VISIBLE : View.GONE;
								downloadProgress.setVisibility(visibility);
							}
						}
						else {
							// An unknown total of zero or less shows only the bytes received and
							// leaves the bar as it is.
							final String statusLabel = TimeFormatter
									.formatProgress(context,
											progress,
											context.getString(R.string.downloading_x_bytesize));
							showStatus(statusLabel);
						}

						refreshMenuItems();
					}
				}
			}
			else if ("com.mivorio.dev22397.app142262.FileDownloader.broadcast.CANCELLED".equals(action)) {
				if ((uri = intent.getStringExtra(
						"com.mivorio.dev22397.app142262.extra.FROM_URI")) != null
						&& uri.length() > 0) {
					if (uri.equals(getCurrentUri())) {
						updateStatusText(CacheState.CANCELLED);
						hideDownloadProgress();
						refreshMenuItems();
					}
				}
			}
			else if ("com.mivorio.dev22397.app142262.FileDownloader.broadcast.ERROR".equals(action)) {
				if ((uri = intent.getStringExtra(
						"com.mivorio.dev22397.app142262.extra.FROM_URI")) != null
						&& uri.length() > 0) {
					if (uri.equals(getCurrentUri())) {
						String message = intent
								.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");

						// A message in the extra is shown in the error_message format; otherwise
						// the ERROR label appears.
						if (message != null && message.length() > 0)
							showStatus(context.getString(R.string.error_message,
									message));
						else
							updateStatusText(CacheState.ERROR);

						hideDownloadProgress();
						refreshMenuItems();
					}
				}
			}
		}
	}

	/**
	 * PlayClickListener initiates playback when user clicks the play button.
	 */
    private final class PlayClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
			// Starts playback in the preferred mode, as the context Play entry does.
			playTrack(playMode);
			String tracker = getActivityTitleForAnalytics();
        }
    }

    /**
	 * PauseClickListener pauses playback when user clicks the pause button.
	 */
    private final class PauseClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
			// Sends PAUSE only when the service plays the shown track.
			pauseTrack();
        }
    }

	/**
	 * Handles events from the audio player: state, position and
	 * track changes, and errors.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Each action is handled in its own branch; STATE_CHANGED mirrors syncWithService from
			// broadcast values instead of polling.
			if ("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED"
					.equals(action)) {
				String displayState = intent
						.getStringExtra("com.mivorio.dev22397.app142262.extra.STATE");
				int playerType = intent
						.getIntExtra(
								"com.mivorio.dev22397.app142262.extra.PLAYER_TYPE",
								0);
				AudioItem currentItem = intent
						.getParcelableExtra("com.mivorio.dev22397.app142262.extra.CURRENT_ITEM");

				// Other player types, a missing playlist or a missing current item reset the bar
				// and show the play button.
				if (playerType == PLAYER_TYPE
						&& playlist != null
						&& currentItem != null) {
					// The state applies here only when the playlist's current index is the shown
					// track and the broadcast item matches the playlist's current item.
					boolean stateOfCurrent = playlist.getCurrentIndex() == trackIndex
							&& currentItem.isSameAs(playlist.getCurrentItem());

					if (stateOfCurrent) {
						// The STATE extra is a PlaybackState name turned back into the value with
						// valueOf.
						PlaybackState state = PlaybackState
								.valueOf(displayState);

						boolean isPlaying = state == PlaybackState.Playing;

						updateControls(isPlaying);

						if (state == PlaybackState.Playing) {
							setupSeekBar();
							startProgressUpdates();

							CacheState cacheState = resolveCacheStatus(
                                    getCurrentUri(), CacheState.PLAYING);
							updateStatusText(cacheState);
						}
						else if (state == PlaybackState.Paused) {
							stopProgressUpdates();

							CacheState cacheState = CacheState.PAUSED;
							updateStatusText(cacheState);
						}
						else if (state == PlaybackState.Stopped) {
							resetSeekBar();
							startProgressUpdates();

							CacheState cacheState = resolveCacheStatus(
									getCurrentUri(), CacheState.STOPPED);

							updateStatusText(cacheState);
						}
						else if (state == PlaybackState.Preparing) {
							startProgressUpdates();

							if (playlist != null) {
								AudioItem item = playlist
										.getItem(trackIndex);

								if (item != null && item.isDownloadable()) {
									boolean isCached = cacheService != null ?
                                            cacheService.isCached(item.uri) : false;

									if (!isCached) {
										showStatus(getString(R.string.buffering));
									}
								}
							}

							// Preparing returns early, skipping the goto refresh that follows for
							// Playing.
							return;
						}

						if (isPlaying) {
							refreshGotoItem();
						}
					}
					else {
						// Another track's state: this screen shows the play button and a zeroed
						// bar.
						resetSeekBar();
						updateControls(false);
						startProgressUpdates();
					}
				}
				else {
					resetSeekBar();
					updateControls(false);
					startProgressUpdates();
				}
			}
			else if ("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED"
					.equals(action)) {
				String uri = intent
						.getStringExtra("com.mivorio.dev22397.app142262.extra.FILE");

				// Positions for other files are ignored; for the shown file the bar moves and the
				// position is saved, so reopening resumes there.
				if (isCurrentItem(uri)) {
					int position = intent
							.getIntExtra(
									"com.mivorio.dev22397.app142262.extra.SEEK_POSITION",
									0);

					if (getSeekBar() != null) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					}

					// Save the seek position
					if (cacheService != null) {
						cacheService.setProgress(uri, position);
					}
				}
			}
			else if ("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				// Nothing to update for now-playing text.
			}
			else if ("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED"
					.equals(action)) {
				// -1 when the extra is missing; showTrack then finds no item and changes nothing.
				int newIndex = intent.getIntExtra(
						"com.mivorio.dev22397.app142262.extra.TRACK_INDEX", -1);

				// Follows the service to its new track only while it plays this playlist and the
				// index differs from the shown one.
				if (newIndex != trackIndex && isPlaylistActive()) {
					showTrack(newIndex);
				}
			}
			else if ("com.mivorio.dev22397.app142262.broadcast.ERROR"
					.equals(action) && audioService != null) {
				// Errors are shown only while the service is bound.
				updateStatusText(CacheState.ERROR);
			}
		}
	}

	/**
	 * Handles events from AudioCacheService.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {

		/**
		 * Status and menu items follow AudioCacheService broadcasts; each action is filtered to
		 * the shown URI except LOADED, which is filtered by cache file name.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED".equals(action)) {
				// Refresh the menu once one of the cache files is loaded
				String filename = intent
						.getStringExtra("com.mivorio.dev22397.app142262.extra.FILENAME");

				if (filename != null) {
					// Only the two files this screen set and preloaded trigger a refresh.
					if (filename.equals(CACHE_NAME) || filename.equals(PODCAST_CACHE_NAME)) {
						refreshMenuItems();
					}
				}
			}
			else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				String uri = intent
						.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				// A download that starts for the shown URI changes which download and cancel items
				// apply.
				if (uri != null && uri.length() > 0
						&& uri.equals(getCurrentUri())) {
					refreshMenuItems();
				}
			}
			else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED".equals(action)
					|| "com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String uri = intent
						.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if (uri != null && uri.length() > 0
						&& uri.equals(getCurrentUri())) {
					hideDownloadProgress();
					refreshMenuItems();

					updateStatusText(CacheState.DOWNLOADED);

					// Keeps the service's live position for a playing track, so the downloaded
					// copy resumes there; -1 means there is no live position and only the state is
					// set.
					if (uri != null && cacheService != null && playlist != null) {
						int position = -1;

						if (isPlayingTrack()) {
							position = audioService.getPosition();
						}

						if (position != -1) {
							cacheService.setProgressAndState(uri,
									position, CacheState.DOWNLOADED);
						} else {
							cacheService.setState(uri,
									CacheState.DOWNLOADED);
						}
					}
				}
			}
			else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED".equals(action)) {
				String uri = intent
						.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if (uri != null && uri.length() > 0
						&& uri.equals(getCurrentUri())) {
					// Shows the deleted text at once and, 4500 ms later, replaces it with the
					// playing or paused label, or with the cache's state for the URI.
					showStatus(context.getString(R.string.status_deleted));

					if (handler != null) {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (audioService != null) {
									// Sync status with audio service
									if (audioService.isPlaying()) {
										updateStatusText(CacheState.PLAYING);
									}
									else if (audioService.isPaused()) {
										updateStatusText(CacheState.PAUSED);
									}
									else {
										if (cacheService != null)
											updateStatusText(cacheService
													.getState(getCurrentUri()));
									}
								}
								else {
									if (cacheService != null)
										updateStatusText(cacheService
												.getState(getCurrentUri()));
								}
								refreshMenuItems();
							}
						}, 4500);
					}

					// The deletion is also announced with a toast.
					Toast.makeText(
							Podcast_1607889516_7adf679142_Episode.this,
							context.getString(R.string.downloaded_file_deleted),
							Toast.LENGTH_LONG).show();
				}
			}
			else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED".equals(action)) {
				String uri = intent
						.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if (uri != null && uri.length() > 0
						&& uri.equals(getCurrentUri())) {
					updateStatusText(CacheState.CANCELLED);
					refreshMenuItems();
				}
			}
			else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR".equals(action)) {
				String uri = intent
						.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if (uri != null && uri.length() > 0
						&& uri.equals(getCurrentUri())) {
					String message = intent
							.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
					if (message != null && message.length() > 0)
						showStatus(context.getString(
								R.string.error_message, message));
					else
						updateStatusText(CacheState.ERROR);
					refreshMenuItems();
				}
			}
			else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE"
					.equals(action)) {
				// This action names the file under the FILE extra, not FROM_URI.
				String uri = intent
						.getStringExtra("com.mivorio.dev22397.app142262.extra.FILE");
				if (uri != null && uri.length() > 0
						&& uri.equals(getCurrentUri())) {
					String status = intent
							.getStringExtra("com.mivorio.dev22397.app142262.extra.STATUS");
					if (status != null) {
						// STATUS is a CacheState name converted back with valueOf.
						CacheState cacheState = CacheState.valueOf(status);
						updateStatusText(cacheState);
						refreshMenuItems();
					}
				}
			}
		}
	}
}
