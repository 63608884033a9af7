/*
 * Shows one episode of a playlist and drives its playback through a bound AudioService and its
 * download cache through a bound AudioCacheService. onStart loads the playlist, shows the track,
 * binds both services and registers three local broadcast receivers; onStop saves the cache,
 * unbinds and unregisters them. The play and pause buttons, the options menu and the long-press
 * context menu all route into playWithMode, pausePlayback or the cache service. When the cache
 * service is not bound, they start it with an intent instead. The shared state is playlist,
 * currentTrack and the two service fields, which are null whenever unbound, so every path checks
 * them. The seek position is mirrored into the cache's stored progress so that it survives leaving
 * the screen.
 */
package com.mivorio.dev22397.app142262;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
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

public class Podcast_1607888235_c2be55d745_Episode extends MivorioActivity {
	/* When false, the download options are hidden from the menus */
	private static boolean downloadsEnabled = true;
	
	/**
	 * Player mode used by the play button and the context Play item. It is replaced from
	 * PodcastPreferences on every onStart, so this default only applies before the first start.
	 */
	private PlayerType playMode = PlayerType.STREAM;
	private FileDownloaderReceiver downloadReceiver;
	private AudioServiceReceiver audioReceiver;
	private AudioCacheServiceReceiver cacheReceiver;
	
	/**
	 * The pending flags are set before bindService returns, so a second onStart cannot bind twice
	 * while a connection is still on its way. onStop unbinds when either flag is set, which also
	 * covers a bind whose onServiceConnected never arrived.
	 */
	private boolean serviceBound, audioBindPending;
	private boolean cacheBound, cacheBindPending;
	/**
	 * Index of the shown item in playlist, or -1 when nothing is shown. showTrack only changes it
	 * when the index resolves to an item. It is saved under "Track" so a recreated activity
	 * reopens the same episode.
	 */
	private int currentTrack = -1;
	private Playlist playlist;
	private AudioCacheService audioCacheService;
	private AudioService audioService;
	private LocalBroadcastManager broadcastManager;
	private TextView currentTimeText, statusText, totalTimeText;
	private ProgressBar downloadProgress;
	private SeekBar seekBar;
	private ImageButton playButton, pauseButton;
	/**
	 * Looked up once in onCreate and reused afterwards, because it is only fetched while still -1.
	 */
	int activityIndex = -1;
	private MenuItem goToTrackItem,downloadItem, cancelDownloadItem;

    private MenuItem deleteItem;

    /**
     * Flag toggled by the blink runnable, so each tick shows or hides the current-time text in
     * turn.
     */
    private boolean timeVisible;
    private View buttonsView;
    /**
     * Last non-white toolbar swatch. It paints the controls bar and the header.
     */
    private int toolbarColor;

	@Override
    protected void setContentView() {
    	setContentView(R.layout.audio_episode_main);
    }

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
	
	/**
	 * Looks the bar up lazily. onStop clears the field, so after a restart the view is looked up
	 * again instead of reusing a stale reference.
	 */
	private SeekBar getSeekBar() {
		if (seekBar == null) seekBar = (SeekBar) findViewById(R.id.seekbar);
		return seekBar;
	}
	
	/**
	 * Prefers the cache's own state when it knows the file. For example, a cached file in
	 * DOWNLOADED shows DOWNLOADED even while playing, while NONE, or no bound cache service, falls
	 * back to defaultState.
	 */
	private CacheState stateOrDefault(String file, CacheState defaultState) {
		CacheState state = (audioCacheService != null) ? audioCacheService.getState(file) : CacheState.NONE;
		return (state != CacheState.NONE) ? state : defaultState;
	}
	
    /**
     * Colour applied to the control icons and texts. applyTintColor overwrites it, but keeps this
     * initial value when the theme attribute cannot be resolved.
     */
    private int tintColor = 0xdfffffff;
	/**
	 * Color.WHITE is treated as a request for the toolbar theme's text colour. The attribute is
	 * resolved to a theme, that theme's text colour is used, and when the attribute resolves to 0
	 * the previous tint stays. Any other colour is used as given. The result tints both play and
	 * pause icons and the five control texts; views missing from the layout are skipped.
	 */
	private void applyTintColor(int tintColor) {
        if (tintColor == Color.WHITE) {
            int resId = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
            if (resId != 0) {
                tintColor = ThemeUtils.getTextColor(ThemeUtils.createThemedContext(this, resId));
                this.tintColor = tintColor;
            }
        } else {
            this.tintColor = tintColor;
        }
		
    	ImageView image = (ImageView) findViewById(R.id.play);
    	if (image != null) {
    		image.setColorFilter(this.tintColor, PorterDuff.Mode.SRC_IN);
    	}
    	image = (ImageView) findViewById(R.id.pause);
    	if (image != null) {
    		image.setColorFilter(this.tintColor, PorterDuff.Mode.SRC_IN);
    	}
    	TextView text = (TextView) findViewById(R.id.time_current);
    	if (text != null) {
    		text.setTextColor(this.tintColor);
    	}
    	text = (TextView) findViewById(R.id.status_text);
    	if (text != null) {
    		text.setTextColor(this.tintColor);
    	}
    	text = (TextView) findViewById(R.id.time_total);
    	if (text != null) {
    		text.setTextColor(this.tintColor);
    	}
    	text = (TextView) findViewById(R.id.track_text);
    	if (text != null) {
    		text.setTextColor(this.tintColor);
    	}
    	text = (TextView) findViewById(R.id.date_text);
    	if (text != null) {
    		text.setTextColor(this.tintColor);
    	}
    }
	
	/**
	 * The service is always started, so it keeps running after this screen unbinds. The bind is
	 * only requested when not yet bound. When it is already bound, onServiceConnected will not
	 * fire again, so the seek bar is refreshed here instead.
	 */
	private void startAndBind(Intent intent) {
		startService(intent);
		if (!serviceBound) {
			audioBindPending = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		} else {
			updateSeekBar();
		}
	}
	
	/**
	 * Adds an item only if its id is absent, so one branch of onCreateContextMenu cannot list the
	 * same entry twice.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int titleResId) {
    	if (menu.findItem(id) == null) menu.add(0, id, 0, titleResId);
    }
	
	/**
	 * STOPPED and READY clear the status line; every other state shows its label. The view is
	 * looked up lazily, because onStop drops the cached reference.
	 */
	private void setStatusFromState(CacheState state) {
		if (statusText == null) statusText = (TextView) findViewById(R.id.status_text);
    	if (statusText != null) {
    		statusText.setText((state == CacheState.STOPPED || state == CacheState.READY) ? "" : state.getLabel(this));
    	}
	}

	/**
	 * Two paths. Local, already downloaded or live-stream items play at once. Downloadable items
	 * play from the cache, stream in STREAM mode, or otherwise are queued for download with
	 * autoplay.
	 */
	private void playWithMode(PlayerType mode) {
		// Nothing happens without a playlist or for an out-of-range currentTrack.
		if (playlist != null && playlist.isValidIndex(currentTrack)) {
			// The service receives this playlist before the PLAY intent is sent, so the
			// TRACK_INDEX extra is read against the same list the screen shows.
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.playerType = 2;
				audioService.setActive(true);
			}
			AudioItem item = playlist.getItem(currentTrack);
			Intent intent;
			if (item != null) {
				// Local, asset and live items need no cache. They play from the seek bar's
				// position, which is also stored as the item's cache progress, so the two stay
				// equal.
				if (item.isLocal() || item.isAsset() || item.isLiveStream()) {
					intent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", currentTrack);
					intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
					int seekPosition = getSeekPosition();
					intent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", seekPosition);
					if (audioCacheService != null) {
						audioCacheService.setProgress(item.uri, seekPosition);
					}
					setStatusFromState(CacheState.PLAYING);
					startAndBind(intent);
				} else if (!item.isLiveStream() && item.isDownloadable()) {
					// Downloadable items go through the cache, so without a bound cache service
					// only a toast is shown.
					if (audioCacheService != null) {
						if (audioCacheService.isCached(item.uri)) {
							/* Already cached */
							intent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
							intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", currentTrack);
							intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
							int seekPosition = getSeekPosition();
							intent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", seekPosition);
							audioCacheService.setProgress(item.uri, seekPosition);
							CacheState state = CacheState.PLAYING;
							// The status says PLAYING, unless the service is already on this same
							// file and streaming it, in which case it says STREAMING.
							if (audioService != null && isCurrentItem(audioService.getCurrentItem().uri) && audioService.isStreaming()) {
								state = CacheState.STREAMING;
							}
							setStatusFromState(state);
							startAndBind(intent);
						} else if (mode == PlayerType.STREAM) {
							intent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
							intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", currentTrack);
							intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
							int seekPosition = getSeekPosition();
							intent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", seekPosition);
							audioCacheService.setProgress(item.uri, seekPosition);
							CacheState state = CacheState.STREAMING;
							if (audioService != null && isCurrentItem(audioService.getCurrentItem().uri) && audioService.isPlayingLocal()) {
								state = CacheState.PLAYING;
							}
							setStatusFromState(state);
							startAndBind(intent);
						} else if (canDownload(item.uri)) {
							String file = item.uri;
							if (file != null && file.length() > 0) {
								if (StorageUtils.isExternalStorageAvailable()) {
									// The seek position is stored before queueing, so the saved
									// progress reflects where the user left the bar. A failed
									// queue or missing external storage only shows a toast.
									audioCacheService.setProgress(item.uri, getSeekPosition());
									if (!audioCacheService.queueDownload(file, true)) {
										Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
									}
								} else {
									Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
								}
							}
						}
					} else {
						Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}
	

	
	/**
	 * Shows exactly one of play and pause. It also rewires the surrounding buttons view so that a
	 * tap anywhere on it does the opposite of the current state.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
		if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
		if (buttonsView == null) buttonsView = findViewById(R.id.buttons);
		if (buttonsView != null) buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
		if (playButton != null) playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		if (pauseButton != null) pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * False without a cache service. Otherwise true for any state except QUEUED, DOWNLOADING,
	 * DOWNLOADED and PLAYING; NONE, STOPPED, CANCELLED and ERROR allow a new download.
	 */
	private boolean canDownload(String filename) {
		if (audioCacheService == null) return false;
    	CacheState state = audioCacheService.getState(filename);
    	return state != CacheState.QUEUED && state != CacheState.DOWNLOADING && state != CacheState.DOWNLOADED && state != CacheState.PLAYING;
	}

    /**
     * Fills every episode field for trackIdx and then re-syncs status, progress, menus and play
     * state. When there is no playlist, or the index has no item, currentTrack and the screen are
     * left untouched.
     */
    private void showTrack(int trackIdx) {
    	if (playlist != null) {
    		AudioItem item = playlist.getItem(trackIdx);
    		if (item != null) {
    			currentTrack = trackIdx;
    			String title = item.title;
    			String description = item.description;
    			String dateText = "";
    			// A parsable date becomes a relative span at minute resolution against now,
    			// abbreviated. A date DateParser cannot read is shown as the raw string. No date
    			// hides the date row.
    			if (item.date != null && item.date.length() > 0) {
                    Date date = DateParser.parse(item.date);
                    Date currentTime = new Date();
                    if (date != null) {
                        dateText = DateUtils.getRelativeTimeSpanString(date.getTime(), currentTime.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
                    } else {
                        dateText = item.date;
                    }
				}

                TextView text = (TextView) findViewById(R.id.title_text);
				if (text != null) text.setText(title);

	            text = (TextView) findViewById(R.id.track_text);
				// The position is shown 1-based. For example, currentTrack 0 in a 12-item playlist
				// passes 1 and 12 to the x_of_y string.
				if (currentTrack != -1 && playlist != null) {
                    String trackText = getString(R.string.x_of_y, currentTrack + 1, playlist.size());
					if (text != null) {
						text.setText(trackText);
                        text.setVisibility(View.VISIBLE);
					}
				} else {
					if (text != null) text.setVisibility(View.GONE);
				}

				text = (TextView) findViewById(R.id.date_text);
				if (dateText != null && dateText.length() > 0) {
					if (text != null) {
                        text.setText(dateText);
                        text.setVisibility(View.VISIBLE);
                    }
				} else {
					if (text != null) text.setVisibility(View.GONE);
				}
				
				text = (TextView) findViewById(R.id.description_text);
				if (text != null) text.setText((description != null) ? description : getString(R.string.no_description));

				TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
				View artistLine = findViewById(R.id.artist_line);
				TextView artistText = (TextView) findViewById(R.id.artist_text);
				// A null artist is treated as empty, and an empty artist hides the heading, the
				// divider and the text together.
				String artist = item.artist != null ? item.artist : "";
				if (artist.length() > 0) {
					if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
					if (artistText != null) {
						artistText.setText(artist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) artistHeading.setVisibility(View.GONE);
					if (artistLine != null) artistLine.setVisibility(View.GONE);
					if (artistText != null) artistText.setVisibility(View.GONE);
				}
                
				updateStatusFor(item.uri);
				
				// The download bar stays only while the cache reports DOWNLOADING; it is updated
				// by FileDownloaderReceiver.
				if (getCacheState(item.uri) != CacheState.DOWNLOADING) {
					hideDownloadProgress();
				}
				
				// The seek bar works in milliseconds while item.duration is scaled by 1000 here.
				// For example, 300 gives a max of 300000. A duration of 0 or less leaves the
				// previous max and total time.
				if (item.duration > 0) {
					String totalTime = TimeFormatter.formatDuration(item.duration);
					setTotalTime(totalTime);
					if (getSeekBar() != null) {
						seekBar.setMax(item.duration*1000);
					}
				}
				// Stored progress is applied after the max is set, because the bar clamps progress
				// to its current max.
				restoreProgress(item.uri);
                
				updateGoToTrackItem();
				updateMenuItems();
				syncWithService();
				getActivityTitleForAnalytics();
                new StringBuilder("Podcast (").append(AppHelper.getActivityTitle(this, activityIndex)).append(")");
			}
		}
	}
	
	private boolean isPlaylistActive() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	/**
	 * Compares against the playlist's own current index, not the service's currentIndex as
	 * isCurrentTrackActive does.
	 */
	private boolean isCurrentTrackSelected() {
		return playlist != null && playlist.getCurrentIndex() == currentTrack;
	}
	
	/**
	 * False without a cache service, as is canDownload, so both download menu items hide when
	 * unbound.
	 */
	private boolean isQueuedOrDownloading(String filename) {
		if (audioCacheService == null) return false;
    	CacheState state = audioCacheService.getState(filename);
    	return state == CacheState.QUEUED || state == CacheState.DOWNLOADING;
	}
	
	/**
	 * True only when the service holds this same playlist and its currentIndex equals the shown
	 * track. Most service-driven updates are gated on this.
	 */
	private boolean isCurrentTrackActive() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == currentTrack;
	}
	
	/**
	 * Null or empty names never match, so a broadcast without a file is ignored even when no track
	 * is shown and getCurrentFile returns "".
	 */
	private boolean isCurrentItem(String file) {
		return file != null && file.length() > 0 && file.equals(getCurrentFile());
	}
	
	/**
	 * Returns NONE when the cache service is unbound, so callers treat unknown and unbound the
	 * same way.
	 */
	private CacheState getCacheState(String file) {
		return (audioCacheService != null) ? audioCacheService.getState(file) : CacheState.NONE;
	}
	/**
	 * Acts only when the service is on this exact track. The cache state is set to PAUSED first,
	 * then the PAUSE intent is sent. Pausing from a screen showing another track does nothing.
	 */
	private void pausePlayback() {
		/* Save the cache state if the active file is the requested track */
		if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == currentTrack) {
			if (audioCacheService != null) {
				audioCacheService.setState(getCurrentFile(), CacheState.PAUSED);
			}
			Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
			startService(intent);
		}
	}
	
	/**
	 * Falls back to 0 when the seek bar is missing, so playback then starts from the beginning.
	 */
	private int getSeekPosition() {
		if (getSeekBar() != null) {
			return seekBar.getProgress();
		} else {
			return 0;
		}
	}

	private void setStatusText(String text) {
    	if (statusText == null) statusText = (TextView) findViewById(R.id.status_text);
    	if (statusText != null) statusText.setText(text);
    }
    
    /**
     * Returns "" rather than null when there is no playlist or item, so callers can call equals on
     * it directly.
     */
    private String getCurrentFile() {
    	if (playlist != null) {
    		AudioItem item = playlist.getItem(currentTrack);
    		if (item != null) {
    			return item.uri;
    		}
    	}
    	return "";
    }
    
    /**
     * Without a cache service the status line is left as it was.
     */
    private void updateStatusFor(String file) {
    	if (audioCacheService != null) {
    		setStatusFromState(audioCacheService.getState(file));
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
     * Only a positive stored progress is applied. A progress of 0 leaves the bar and the time text
     * unchanged.
     */
    private void restoreProgress(String file) {
    	if (audioCacheService != null) {
    		int progress = audioCacheService.getProgress(file);
    		if (progress > 0) {
    			if (getSeekBar() != null) {
    				seekBar.setProgress(progress);
    				setCurrentTime(TimeFormatter.format(progress));
    			}
    		}
    	}
    }
    
    /**
     * Visible when the service is playing this playlist but the playlist's current index is
     * another episode than the one shown. The menu is only invalidated when the visibility
     * actually flips.
     */
    private void updateGoToTrackItem() {
    	if (goToTrackItem != null) {
    		boolean isVisible = goToTrackItem.isVisible();
    		boolean show = audioService != null && currentTrack != -1 && isPlaylistActive() && !isCurrentTrackSelected();
    		if (isVisible != show) {
    			goToTrackItem.setVisible(show);
    			supportInvalidateOptionsMenu();
    		}
    	}
    }

    private void setTotalTime(String time) {
    	if (totalTimeText == null) totalTimeText = (TextView) findViewById(R.id.time_total);
    	if (totalTimeText != null) totalTimeText.setText(time);
    }

    /**
     * Applies the same visibility rules as onPrepareOptionsMenu to the kept item references, and
     * invalidates the menu only when one of them changed. This avoids redrawing the menu on every
     * progress broadcast.
     */
    private void updateMenuItems() {
		boolean needUpdate = false;
    	if (audioCacheService != null && playlist != null) {
    		String filename = getCurrentFile();
			AudioItem item = playlist.getItem(currentTrack);
    		// An uncached downloadable item can offer Download (when canDownload) or Cancel (when
    		// queued or downloading). Delete needs the opposite, a cached item, so it never shows
    		// alongside those two.
    		boolean activeItem = item != null && item.isDownloadable() && !audioCacheService.isCached(filename);
    		if (downloadItem != null) {
    			boolean isVisible = downloadItem.isVisible();
	    		boolean show = activeItem && canDownload(filename);
	    		if (isVisible != show) {
	    			downloadItem.setVisible(show);
	    			needUpdate = true;
	    		}
    		}
    		if (cancelDownloadItem != null) {
    			boolean isVisible = cancelDownloadItem.isVisible();
	    		boolean show = activeItem && isQueuedOrDownloading(filename);
	    		if (isVisible != show) {
	    			cancelDownloadItem.setVisible(show);
	    			needUpdate = true;
	    		}
    		}
    		if (deleteItem != null) {
    			boolean isVisible = deleteItem.isVisible();
    			boolean show = item != null && item.isDownloadable() && audioCacheService.isCached(getCurrentFile());
    			if (isVisible != show) {
    				deleteItem.setVisible(show);
    				needUpdate = true;
    			}
    		}
    	} else {
    		if (downloadItem != null && downloadItem.isVisible()) {
    			downloadItem.setVisible(false);
    			needUpdate = true;
    		}
    		if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
    			cancelDownloadItem.setVisible(false);
    			needUpdate = true;
    		}
    		if (deleteItem != null && deleteItem.isVisible()) {
    			deleteItem.setVisible(false);
    			needUpdate = true;
    		}
    	}
    	if (needUpdate) {
    		supportInvalidateOptionsMenu();
    	}
    }
    
    private void setCurrentTime(String time) {
    	if (currentTimeText == null) currentTimeText = (TextView) findViewById(R.id.time_current);
    	if (currentTimeText != null) currentTimeText.setText(time);
	}
    
    /**
     * Mirrors the service's state onto the screen, but only when the service is on this track;
     * otherwise it shows play and stops blinking. Paused blinks the current time. Stopped rewinds
     * the bar to zero. Preparing shows "buffering" only for a downloadable item that is not in the
     * cache.
     */
    private void syncWithService() {
        if (audioService != null) {
        	if (!isCurrentTrackActive()) {
        		updatePlayPauseButtons(false);
        		stopBlinking();
        		return;
        	}
        	updatePlayPauseButtons(audioService.isPlaying());
        	PlaybackState playbackState = audioService.getState();
			if (playbackState == PlaybackState.Playing) {
				updateSeekBar();
				stopBlinking();
				setStatusFromState(stateOrDefault(getCurrentFile(), CacheState.PLAYING));
			} else if (playbackState == PlaybackState.Paused) {
				startBlinking();
				setStatusFromState(CacheState.PAUSED);
			} else if (playbackState == PlaybackState.Stopped) {
				resetProgress();
				stopBlinking();
				setStatusFromState(stateOrDefault(getCurrentFile(), CacheState.STOPPED));
			} else if (playbackState == PlaybackState.Preparing) {
				stopBlinking();
				if (playlist != null) {
					AudioItem item = playlist.getItem(currentTrack);
					if (item != null && item.isDownloadable() && (audioCacheService == null || !audioCacheService.isCached(item.uri))) {
						setStatusText(getString(R.string.buffering));
					}
				}
			}
		}
    }
    
    /**
     * Puts both the bar and the time text back to zero.
     */
    private void resetProgress() {
    	if (seekBar == null) seekBar = (SeekBar) findViewById(R.id.seekbar);
    	if (seekBar != null) seekBar.setProgress(0);
    	setCurrentTime("0:00");
    }
    
    /**
     * Re-finds the bar on every call. When the service is prepared and on this track, the max,
     * position and total come from the service, and a 1000 ms progress tick is scheduled if it is
     * playing. Otherwise the cache's stored progress is shown and the max set by showTrack stays.
     * The change listener is installed on each call.
     */
    private void updateSeekBar() {
    	seekBar = (SeekBar) findViewById(R.id.seekbar);
    	if (seekBar != null && audioService != null) {
    		boolean isActive = (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == currentTrack;
    		if (audioService.isPrepared() && isActive) {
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
    			setTotalTime((duration > 0) ? TimeFormatter.format(duration) : "0:00");
    			if (audioService.isPlaying()) {
    				// Starts the once-per-second refresh; progressUpdater keeps re-posting itself
    				// while the service plays.
    				seekBar.postDelayed(progressUpdater, 1000);
    			}
    		} else {
    			/* The service doesn't have this track loaded, so use the cached position */
    			AudioItem item = (playlist != null) ? playlist.getItem(currentTrack) : null;
    			if (audioCacheService != null && item != null) {
    				int position = audioCacheService.getProgress(item.uri);
	    			if (position > 0) {
	    				seekBar.setProgress(position);
	    				setCurrentTime(TimeFormatter.format(position));
	    			} else {
	    				seekBar.setProgress(0);
	    				setCurrentTime("0:00");
	    			}
	    		} else {
	    			seekBar.setProgress(0);
	    		}
    		}
    		// Reacts only to user drags. The service seeks only when it is on this track, but the
    		// new position is always stored in the cache. When no service is bound, a drag moves
    		// only the bar.
    		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					if (fromUser) {
						if (audioService != null) {
							boolean isActive = (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == currentTrack;
							if (isActive) {
								audioService.seekTo(progress);
							}
							setCurrentTime(TimeFormatter.format(progress));
							if (audioCacheService != null) {
								audioCacheService.setProgress(getCurrentFile(), progress);
							}
						}
					}
				}
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});
            // Play and pause reflect real playback only when the service is on this track.
            updatePlayPauseButtons(audioService.isPlaying() && isActive);
    	}
    }
    
    /**
     * Updates the bar every second from the service position while it is on this track. It reposts
     * itself only while playing, so pausing or stopping ends the chain, and updateSeekBar must
     * start it again.
     */
    private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (seekBar != null && audioService != null && (audioService.isPlaying() || audioService.isPaused())) {
				boolean isActive = (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == currentTrack;
				if (isActive) {
					int position = audioService.getPosition();
					if (position > 0) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					} else {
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
     * Stops the blink and forces the time text visible, so it cannot stay hidden on an off tick.
     */
    private void stopBlinking() {
    	if (blinkTask != null) {
    		blinkTask.stop();
    	}
    	if (currentTimeText != null) {
    		currentTimeText.setVisibility(View.VISIBLE);
    	}
    }

	/**
	 * Each tick flips the current-time text between visible and invisible. BlinkTimer decides how
	 * often the ticks run.
	 */
	private BlinkTimer blinkTask = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			if (currentTimeText != null) {
				currentTimeText.setVisibility(timeVisible ? View.VISIBLE : View.INVISIBLE);
				timeVisible = !timeVisible;
			}
		}
	});

	/**
	 * Needs currentTimeText to have been found already, which setCurrentTime does. Before that, a
	 * paused state shows no blink.
	 */
	private void startBlinking() {
    	if (blinkTask != null && currentTimeText != null) {
    		blinkTask.start();
    		currentTimeText.setVisibility(View.VISIBLE);
    	}
    }

	@Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    protected boolean isParentReachable() {
        return parentNavigator.isReachable(this, "material");
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Podcast_1607888235_c2be55d745_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Podcast Episode";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Shared by all instances; isParentReachable asks it about this activity.
     */
    private static MivorioActivity.ActivityHelper parentNavigator = new MivorioActivity.ActivityHelper();

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}


	/**
	 * A white background is ignored, so the controls and header keep their colours. The text
	 * colour is always applied, and white text again means the theme's text colour.
	 */
	@Override
	protected void onToolbarSwatchReady(int backgroundColor, int textColor) {
		if (backgroundColor != Color.WHITE) {
            toolbarColor = backgroundColor;
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(toolbarColor);
            }
            LinearLayout header = (LinearLayout) findViewById(R.id.episode_header);
            if (header != null) {
                header.setBackgroundColor(toolbarColor);
            }
            
        }
        applyTintColor(textColor);
	}

    /**
     * Inflates the episode controls into the music_controls stub. With NO_ID the inflated root
     * keeps the id from its own layout. Play, pause and the buttons row get click handlers and
     * long-press context menus. A saved "Track" is restored here and shown later by onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Podcast_1607888235_c2be55d745_activity_title);
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.episode_controls);
            stub.setInflatedId(ViewStub.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
            	stub.setVisibility(View.GONE);
            }
        }
    	// Registering the buttons for context menus makes a long press open the menu built in
    	// onCreateContextMenu.
    	if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
        }
		if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
        }
		if (buttonsView == null) buttonsView = findViewById(R.id.buttons);
        if (buttonsView != null) {
            registerForContextMenu(buttonsView);
        }
    	if (activityIndex == -1) activityIndex = AppHelper.getActivityIndex(this, "com.mivorio.dev22397.app142262.Podcast_1607888235_c2be55d745");
        if (savedInstanceState != null) {
	        this.currentTrack = savedInstanceState.getInt("Track");
        	if (playlist != null && this.currentTrack != -1) {
        		showTrack(currentTrack);
        	}
        }
	    if (playlist != null && currentTrack == -1) {
	    	Intent intent = getIntent();
	    	if (intent != null) {
	    		int track = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast_1607888235_c2be55d745_PlaylistManager.getLoadedPlaylist();
				showTrack(track);
	    	}
	    }
        findViewById(R.id.contentAdLayout);
		AdManager.loadAd();
		// Makes the hardware volume keys adjust the music stream while this screen is open.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Passing WHITE makes applyTintColor use the toolbar theme's text colour before any swatch
        // arrives.
        applyTintColor(Color.WHITE);
    }
    
    /**
     * When false, the share item is removed from the options menu.
     */
    private boolean shareEnabled = true;
    /**
     * Keeps references to the goto, download, cancel and delete items, so updateGoToTrackItem and
     * updateMenuItems can toggle them between menu preparations. Share is forced into the action
     * bar with its icon.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getMenuInflater();
    	inflater.inflate(R.menu.podcast_episode_options_menu, menu);
    	goToTrackItem = menu.findItem(R.id.goto_current_track);
    	downloadItem = menu.findItem(R.id.download);
    	cancelDownloadItem = menu.findItem(R.id.cancel_download);
    	deleteItem = menu.findItem(R.id.delete);
    	if (shareEnabled) {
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
    	
		return super.onCreateOptionsMenu(inflater, menu, true);
    }

    /**
     * Unlike updateGoToTrackItem, this requires the playlist's current index to be set (not -1)
     * rather than checking the service's index. The download group is also hidden when
     * downloadsEnabled is false.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	if (goToTrackItem != null) {
    		if (playlist != null && audioService != null) {
    			boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
    			int playingIndex = playlist.getCurrentIndex();
    			goToTrackItem.setVisible(samePlaylist && playingIndex != -1 && playingIndex != currentTrack);
    		} else {
    			goToTrackItem.setVisible(false);
    		}
    	}
    	if (downloadsEnabled && audioCacheService != null && playlist != null) {
    		String filename = getCurrentFile();
    		AudioItem item = playlist.getItem(currentTrack);
    		boolean activeItem = item != null && item.isDownloadable() && !audioCacheService.isCached(filename);
    		if (downloadItem != null) {
    			downloadItem.setVisible(activeItem && canDownload(filename));
    		}
    		if (cancelDownloadItem != null) {
    			cancelDownloadItem.setVisible(activeItem && isQueuedOrDownloading(filename));
    		}
    		if (deleteItem != null) {
    			deleteItem.setVisible(item != null && item.isDownloadable() && audioCacheService.isCached(getCurrentFile()));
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
    
    	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		    	switch (item.getItemId()) {
				case R.id.preferences: {
			        	Intent intent = new Intent(this, PodcastPreferences.class);
			        	startActivity(intent);
					}
					break;
				// Only while the service is on this playlist. The service is rewound only when it
				// is on this exact track, but the stored progress and the bar go to zero either
				// way.
				case R.id.rewind:
					if (isPlaylistActive()) {
						if (isCurrentTrackActive()) {
							audioService.seekTo(0);
						}
						if (audioCacheService != null) {
							audioCacheService.setProgress(getCurrentFile(), 0);
						}
						if (getSeekBar() != null) {
							seekBar.setProgress(0);
							setCurrentTime("0:00");
						}
					}
					break;
				// Builds "title (creator, album, date) uri", keeping only the parts that are
				// present. For example, a title T with a date but no creator or album gives "T
				// (date) uri". A date DateParser rejects is dropped, so T with only an unreadable
				// date gives "T () uri".
				case R.id.share:
					String displayTitle = "";
					// Without a playlist or an item at currentTrack, the shared text names the
					// activity title.
					String artist = getTitle().toString();
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(currentTrack);
						if (audioItem != null) {
							String title = audioItem.title;
							String creator = audioItem.artist;
							String album = audioItem.album;
							String pubDate = audioItem.date;
							boolean hasCreator = creator != null && creator.length() > 0;
							boolean hasAlbum = album != null && album.length() > 0;
							boolean hasPubDate = pubDate != null && pubDate.length() > 0;
							if (hasCreator || hasAlbum || hasPubDate) {
								displayTitle = title + " (";
								if (hasCreator) {
									displayTitle += creator;
									if (hasAlbum) {
										displayTitle += ", " + album;
									}
									if (hasPubDate) {
										Date date = DateParser.parse(pubDate);
										if (date != null) {
											displayTitle += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
										}
									}
								} else if (hasAlbum) {
									displayTitle += album;
									if (hasPubDate) {
										Date date = DateParser.parse(pubDate);
										if (date != null) {
											displayTitle += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
										}
									}
								} else if (hasPubDate) {
									Date date = DateParser.parse(pubDate);
									if (date != null) {
										displayTitle += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
								displayTitle += ")";
							} else {
								displayTitle = title;
							}
							displayTitle += " " + audioItem.uri;
							artist = displayTitle;
						}
					}
					Intent i = new Intent(android.content.Intent.ACTION_SEND);
					i.setType("text/plain");
					i.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.listening_to, artist));
					startActivity(i);
					break;
					
				// The local currentTrack here is the playlist's playing index, not the field.
				// showTrack then moves the screen to it.
				case R.id.goto_current_track:
					int errorResId = 0;
					if (playlist != null) {
						int currentTrack = playlist.getCurrentIndex();
						if (currentTrack != -1) {
							showTrack(currentTrack);
							return true;
						} else {
							errorResId = R.string.no_current_track;
						}
					} else {
						errorResId = R.string.error_no_playlist;
					}
					Toast.makeText(this, errorResId, Toast.LENGTH_LONG).show();
					break;
					
				// A bound service queues directly. Otherwise the DOWNLOAD intent carries the same
				// file, with AUTOPLAY false, to the cache service.
				case R.id.download:
					if (audioCacheService != null) {
						audioCacheService.queueDownload(getCurrentFile(), false);
					} else {
						Intent downloadIntent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						downloadIntent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFile());
						downloadIntent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);
						startService(downloadIntent);
					}
					break;

				case R.id.cancel_download:
					if (audioCacheService != null) {
						audioCacheService.cancelDownload(getCurrentFile());
					}
					break;
					
				case R.id.delete:
					if (audioCacheService != null) {
						audioCacheService.deleteCache(getCurrentFile());
					} else {
						Intent intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFile());
						startService(intent);
					}
					break;

			// STOP is sent only when the service holds this playlist, even if it is on another
			// episode.
			case R.id.stop:
				if (isPlaylistActive()) {
					Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(intent);
				}
				break;
				
				default:
		            return super.onOptionsItemSelected(item);
			}
		    	    	
		
		    	return true;
	    }

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu == null) return;

        menu.setHeaderTitle(R.string.audio_context_menu_title);
		if (audioCacheService != null && playlist != null) {
			AudioItem item = playlist.getItem(currentTrack);
			if (item != null && item.isDownloadable() && !audioCacheService.isCached(getCurrentFile())) {
				if (downloadsEnabled && canDownload(getCurrentFile())) {
					addMenuItem(menu, MENU_ITEM_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
					addMenuItem(menu, MENU_ITEM_DOWNLOAD, R.string.audio_context_menu_download);
				}
				if (isQueuedOrDownloading(getCurrentFile())) {
					addMenuItem(menu, MENU_ITEM_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
				}
				String file = getCurrentFile();
				if (audioCacheService != null) {
					CacheState fileState = audioCacheService.getState(file);
					if (fileState != CacheState.STREAMING && fileState != CacheState.DOWNLOADING && fileState != CacheState.DOWNLOADED
							&& fileState != CacheState.PLAYING && fileState != CacheState.PAUSED) {
						addMenuItem(menu, MENU_ITEM_STREAM, R.string.audio_context_menu_stream);
					}
				}
				if (isCurrentTrackActive() && audioService.isPlaying()) addMenuItem(menu, MENU_ITEM_PAUSE, R.string.audio_context_menu_pause);
				if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) addMenuItem(menu, MENU_ITEM_STOP, R.string.audio_context_menu_stop);
			} else if (audioService == null) {
				if (!isCurrentTrackActive() || !audioService.isPlaying()) {
					addMenuItem(menu, MENU_ITEM_PLAY, R.string.audio_context_menu_play);
				}
			} else {
				if (!isCurrentTrackActive() || !audioService.isPlaying()) {
					addMenuItem(menu, MENU_ITEM_PLAY, R.string.audio_context_menu_play);
				}
				if (isCurrentTrackActive() && audioService.isPlaying()) addMenuItem(menu, MENU_ITEM_PAUSE, R.string.audio_context_menu_pause);
				if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) addMenuItem(menu, MENU_ITEM_STOP, R.string.audio_context_menu_stop);
			}
			if (seekBar != null) {
				int progress = seekBar.getProgress();
				if (progress > 0) {
					addMenuItem(menu, MENU_ITEM_REWIND, R.string.audio_context_menu_rewind);
				}
			}
			if (audioCacheService.isCached(getCurrentFile())) addMenuItem(menu, MENU_ITEM_DELETE_CACHE, R.string.audio_context_menu_delete);
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
		case MENU_ITEM_PLAY:
			playWithMode(playMode);
			break;
			
		case MENU_ITEM_REWIND:
			if (isPlaylistActive()) {
				if (isCurrentTrackActive()) {
					audioService.seekTo(0);
				}
				if (audioCacheService != null) {
					audioCacheService.setProgress(getCurrentFile(), 0);
				}
				if (getSeekBar() != null) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			return true;
			
		case MENU_ITEM_DOWNLOAD_AND_PLAY:
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(currentTrack);
				if (audioItem != null) {
					// A fresh request code per request keeps this callback PendingIntent from
					// being merged with earlier ones. The callback is handed to the cache service
					// so that playback can start once the download finishes.
					int requestCode = RequestCodes.next();
					PendingIntent callback = Podcast_1607888235_c2be55d745.createPlayPendingIntent(this,
							playlist, currentTrack, audioItem.title, requestCode);
					
					if (audioCacheService != null) {
						audioCacheService.queueDownloadWithOptions(getCurrentFile(), false, true, callback);
					} else {
						Intent downloadIntent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						downloadIntent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFile());
						downloadIntent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", true);
						downloadIntent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY_INTENT", callback);
						startService(downloadIntent);
					}
					break;
				}
			}
			return true;
			
		case MENU_ITEM_DOWNLOAD:
			if (audioCacheService != null) {
				audioCacheService.queueDownload(getCurrentFile(), false);
			} else {
				Intent downloadIntent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				downloadIntent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFile());
				downloadIntent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);
				startService(downloadIntent);
			}
			return true;

		case MENU_ITEM_CANCEL_DOWNLOAD:
			if (audioCacheService != null) {
				audioCacheService.cancelDownload(getCurrentFile());
			}
			return true;
			
		case MENU_ITEM_STREAM: {
			playWithMode(PlayerType.STREAM);
		}
		break;
		
		case MENU_ITEM_DELETE_CACHE:
			if (audioCacheService != null) {
				audioCacheService.deleteCache(getCurrentFile());
			} else {
				intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFile());
				startService(intent);
			}
			return true;
			
		case MENU_ITEM_PAUSE:
			if (isCurrentTrackActive()) {
				pausePlayback();
			}
			return true;
			
		case MENU_ITEM_STOP:
			if (isPlaylistActive()) {
				Intent stopIntent = new Intent("com.mivorio.dev22397.app142262.audio.action.STOP", null, getApplicationContext(), AudioService.class);
				startService(stopIntent);
			}
			return true;
			
		default:
			return super.onContextItemSelected(item);
		}
		getActivityTitleForAnalytics();
		return true;
	}
	
	@Override
    public void onResume() {
    	super.onResume();
    }
	
	/**
	 * Context item ids checked by onContextItemSelected; they must stay distinct from each other.
	 */
	private static final int MENU_ITEM_PLAY = 15;
	private static final int MENU_ITEM_PAUSE = 16;
	private static final int MENU_ITEM_STOP = 17;
	private static final int MENU_ITEM_REWIND = 18;
	private static final int MENU_ITEM_DOWNLOAD_AND_PLAY = 11;
	private static final int MENU_ITEM_DOWNLOAD = 12;
	private static final int MENU_ITEM_STREAM = 14;
	private static final int MENU_ITEM_CANCEL_DOWNLOAD = 13;
	private static final int MENU_ITEM_DELETE_CACHE = 19;

	@Override
    public void onPause() {
    	super.onPause();
    }
    
	/**
	 * Stops the blink so its runnable stops touching this activity's views.
	 */
	@Override
    public void onDestroy() {
    	super.onDestroy();
    	if (blinkTask != null) {
    		blinkTask.stop();
    	}
    }
	
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
    
    /**
     * The track is saved so onCreate can restore it after the activity is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("Track", currentTrack);
    }
    
	/**
	 * Takes the loaded playlist if none is held, and shows the saved track or the intent's
	 * TRACK_INDEX. It re-reads the player mode and binds the audio service without starting it.
	 * The cache service is started and bound with BIND_IMPORTANT, or re-pointed at its files when
	 * already bound. Each receiver is registered once per start. The final updateSeekBar usually
	 * runs before the services connect, so it shows cached or zero progress.
	 */
	@Override
    public void onStart() {
    	super.onStart();
    	if (playlist == null) {
	    	playlist = Podcast_1607888235_c2be55d745_PlaylistManager.getLoadedPlaylist();
    	}
    	if (playlist != null) {
    		int track;
    		if (currentTrack != -1) {
    			track = currentTrack; 
        		showTrack(track);
    		} else {
		    	Intent intent = getIntent();
		    	if (intent != null) {
		    		track = intent.getIntExtra("TRACK_INDEX", -1);
		    		if (track != -1) {
		        		showTrack(track);
		    		}
		    	}
	    	}
	    }
    	playMode = PodcastPreferences.getPlayerType(this);
    	// BIND_AUTO_CREATE creates the service for the bind alone; it is only started later,
    	// through startAndBind.
    	if (!serviceBound && !audioBindPending) {
	    	audioBindPending = true;
			Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.START", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
    	}
    	if (!cacheBound && !cacheBindPending) {
	    	cacheBindPending = true;
			Intent intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			startService(intent);
			bindService(intent, cacheConnection, Context.BIND_IMPORTANT | Context.BIND_AUTO_CREATE);
    	} else if (cacheBound && audioCacheService != null){
			audioCacheService.setCurrentFile(AUDIO_CACHE_FILE);
    		audioCacheService.preload(CACHE_FILE);
    	}
		// Receivers are created only when null. onStop nulls them after unregistering, so each
		// start registers exactly one of each.
		if (audioReceiver == null) {
	    	IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED");
	    	filter.addAction("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED");
	    	filter.addAction("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED");
	    	filter.addAction("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev22397.app142262.broadcast.ERROR");
	    	filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null) {
				broadcastManager.registerReceiver(audioReceiver, filter);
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
				broadcastManager.registerReceiver(downloadReceiver, filter);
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
				broadcastManager.registerReceiver(cacheReceiver, filter);
			}
    	}
    	updateSeekBar();
    }
    
	/**
	 * Both names are handed to the cache service, and the LOADED broadcast is only acted on for
	 * one of them.
	 */
	private static final String CACHE_FILE = "Podcast_1607888235_c2be55d745_cache.dat";
	private static final String AUDIO_CACHE_FILE = "audio_cache.dat";

	/**
	 * The save is requested while audioCacheService is still set, before the unbinds null it. Both
	 * services are unbound when bound or pending, and all three receivers are unregistered. The
	 * cached statusText and seekBar views are dropped so that the next start looks them up again.
	 */
	@Override
    public void onStop() {
    	super.onStop();
    	AudioCacheService.requestSave(this, audioCacheService);
		if (serviceBound || audioBindPending) {
			unbindService(audioConnection);
			serviceBound = false;
			audioBindPending = false;
			audioService = null;
		}
		if (cacheBound || cacheBindPending) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBindPending = false;
			audioCacheService = null;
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
		statusText = null;
		seekBar = null;
    }

    @Override
    public void onDelayedAdLoad() {
    	super.onDelayedAdLoad();
    	findViewById(R.id.contentAdLayout);
    	AdManager.loadAd();
    }
    
    /**
     * Adopts the new intent, switches to the currently loaded playlist when there is one, and
     * shows the requested track. Without TRACK_INDEX the screen stays where it was.
     */
    @Override
    public void onNewIntent(Intent intent) {
    	if (intent != null) {
    		setIntent(intent);
	    	Playlist loadedPlaylist = Podcast_1607888235_c2be55d745_PlaylistManager.getLoadedPlaylist();
	    	if (loadedPlaylist != null) {
	    		playlist = loadedPlaylist;
	    	}
	    	int track = intent.getIntExtra("TRACK_INDEX", -1);
	    	if (track != -1) showTrack(track);
    	}
    }
    
    /**
     * Created with the activity and used to post the delayed status restore after a deletion.
     */
    private final Handler uiHandler = new Handler();
    
    /* Service connection */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
        	// The binder only hands back a reference through serviceReference. When get() yields null,
        	// nothing is marked bound and the rest of the setup is skipped.
        	audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
	        if (audioService == null) return;
	        serviceBound = true;
        	updateSeekBar();
	        // Reconciles the two playlists. If they are the same, the service's instance is
	        // adopted, along with its current index and state. If the service holds another
	        // playlist that is idle, or holds an empty one, this screen's playlist is pushed to
	        // it. A different playlist that is preparing, playing or paused is left alone.
	        if (playlist != null) {
	        	Playlist loadedPlaylist = audioService.getPlaylist();
	        	if (loadedPlaylist != null && loadedPlaylist.size() != 0) {
	        		if (playlist.isSamePlaylist(loadedPlaylist)) {
	        			playlist = loadedPlaylist;
	        		} else if (loadedPlaylist.state != PlaybackState.Preparing && loadedPlaylist.state != PlaybackState.Playing && loadedPlaylist.state != PlaybackState.Paused) {
	        			audioService.setPlaylist(playlist);
	    				audioService.playerType = 2;
	        		}
	        	} else {
	        		audioService.setPlaylist(playlist);
    				audioService.playerType = 2;
	        	}
	        	// The go-to-track item depends on the service's playlist, so the menu is rebuilt
	        	// now that it is known.
	        	supportInvalidateOptionsMenu();
				// Blinking starts only when the service is paused on exactly the item this screen
				// shows. Comparing the index alone is not enough, so the items are compared as
				// well.
				if (audioService != null && playlist.getCurrentIndex() == currentTrack && audioService.state == PlaybackState.Paused) {
			        /* If the currently playing item and the paused item are the same, start blinking */
					AudioItem audioItem = playlist.getCurrentItem();
					if (audioItem != null && audioItem.isSameAs(audioService.getCurrentItem())) {
						startBlinking();
					}
				}
	        } else {
	        	// Without a playlist of its own, the screen adopts the service's playlist when the
	        	// player type is 2 and the playlist names this activity's class, fully or by
	        	// fragment. It then shows the service's current track.
	        	Playlist loadedPlaylist = audioService.getPlaylist();
	        	if (loadedPlaylist != null && loadedPlaylist.size() > 0 && audioService.getPlayerType() == 2) {
		        	String activityClassName = Podcast_1607888235_c2be55d745_Episode.this.getClass().getName();
		        	if (activityClassName.equals(loadedPlaylist.className) || activityClassName.contains(loadedPlaylist.classNameFragment)) {
		        		playlist = loadedPlaylist;
			        	showTrack(playlist.getCurrentIndex());
		        	}
	        	}
	        }
        }
        // Clearing the field makes every method fall back to its unbound path.
        @Override
        public void onServiceDisconnected(ComponentName className) {
        	serviceBound = false;
        	audioService = null;
        }
    };
    
    
    /* Cache service */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        // cacheBound is set even when the reference is null, so onStop still unbinds. When the
        // service is present it points the service at its two files, refreshes the status and
        // menus, and restores stored progress only when the audio service is not on this track,
        // since then the service's own position wins.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
        	audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
        	cacheBound = true;
        	if (audioCacheService != null) {
				audioCacheService.setCurrentFile(AUDIO_CACHE_FILE);
	        	audioCacheService.preload(CACHE_FILE);
				if (playlist != null) {
					AudioItem item = playlist.getItem(currentTrack);
					if (item != null) {
						updateStatusFor(item.uri);
						boolean active = audioService != null && (playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == currentTrack);
						if (!active) {
							restoreProgress(item.uri);
						}
					}
					updateMenuItems();
				}
			}
        }
        @Override
        public void onServiceDisconnected(ComponentName className) {
        	cacheBound = false;
        	audioCacheService = null;
        }
    };
    
    /**
     * Both the play button and the buttons row, while idle, use this listener.
     */
    final class PlayClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
        	playWithMode(playMode);
        	getActivityTitleForAnalytics();
		}
    }
    
    private final PlayClickListener playClickListener = new PlayClickListener();
    
    final class PauseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
        	pausePlayback();
		}
    }
    
    private final PauseClickListener pauseClickListener = new PauseClickListener();
    
    /**
     * STATE_CHANGED is applied only when the player type is 2, the playlist's current index is the
     * shown track and the broadcast item matches that playlist item. Any other state change resets
     * the screen to idle. POSITION_CHANGED moves the bar and the stored progress for this file
     * only. TRACK_CHANGED follows the service within the same playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		String action = intent.getAction();
    		if ("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED".equals(action)) {
    			String state = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.STATE");
    			int playerType = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 0);
    			AudioItem item = intent.getParcelableExtra("com.mivorio.dev22397.app142262.extra.CURRENT_ITEM");
    			if (playerType != 2 || playlist == null || item == null || (playlist.getCurrentIndex() != currentTrack) || !item.isSameAs(playlist.getCurrentItem())) {
    				resetProgress();
        			updatePlayPauseButtons(false);
    				stopBlinking();
    				return;
    			}
				// valueOf throws when the STATE extra is missing or is not a PlaybackState
				// constant name.
				PlaybackState playbackState = PlaybackState.valueOf(state);
				updatePlayPauseButtons(playbackState == PlaybackState.Playing);
				if (playbackState == PlaybackState.Playing) {
					updateSeekBar();
					stopBlinking();
					setStatusFromState(stateOrDefault(getCurrentFile(), CacheState.PLAYING));
				} else if (playbackState == PlaybackState.Paused) {
					startBlinking();
					setStatusFromState(CacheState.PAUSED);
				} else if (playbackState == PlaybackState.Stopped) {
					resetProgress();
					stopBlinking();
					setStatusFromState(stateOrDefault(getCurrentFile(), CacheState.STOPPED));
				} else {
					if (playbackState == PlaybackState.Preparing) {
						stopBlinking();
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(currentTrack);
							if (audioItem != null && audioItem.isDownloadable() && (audioCacheService == null || !audioCacheService.isCached(audioItem.uri))) {
								setStatusText(getString(R.string.buffering));
							}
						}
					}
		    		return;
				}
				if (PlaybackState.valueOf(state) == PlaybackState.Playing) {
					updateGoToTrackItem();
				}
    		} else if ("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED".equals(action)) {
    			String file = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILE");
    			if (isCurrentItem(file)) {
	    			int seekPosition = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.SEEK_POSITION", 0);
	    			if (getSeekBar() != null) {
	    				seekBar.setProgress(seekPosition);
	    				setCurrentTime(TimeFormatter.format(seekPosition));
	    			}
	    			if (audioCacheService != null) {
	    				audioCacheService.setProgress(file, seekPosition);
	    			}
    			}
    		} else if ("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
    			/* Nothing to update for the now playing text */
    		} else if ("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED".equals(action)) {
    			int trackIndex = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", -1);
    			// The service is followed only on this playlist, so a track change in another
    			// podcast does not move this screen.
    			if (trackIndex != currentTrack && isPlaylistActive()) {
	    			showTrack(trackIndex);
    			}
    		} else if ("com.mivorio.dev22397.app142262.broadcast.ERROR".equals(action)) {
				/* Update the status message */
				if (audioService != null) {
					// The error status is shown only while a service is bound, and it is not tied
					// to the shown file.
					setStatusFromState(CacheState.ERROR);
				}
    		}
    	}
    }
    
    /**
     * Each action is applied only when its file matches the shown episode, except LOADED, which
     * refreshes the menus for this screen's two cache files. Download, cancel, error and status
     * changes update the status line and the download menu items.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		String action = intent.getAction();
    		if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED".equals(action)) {
    			/* A cache file was loaded, refresh the menu items */
				String loadedFile = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILENAME");
				if (loadedFile != null && (loadedFile.equals(AUDIO_CACHE_FILE) || loadedFile.equals(CACHE_FILE))) {
					updateMenuItems();
				}
			} else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADING".equals(action)) {
    			String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
    			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
        			updateMenuItems();
    			}
    		} else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
    			String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
    			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
    				hideDownloadProgress();
        			updateMenuItems();
	   				setStatusFromState(CacheState.DOWNLOADED);
    				if (fromUri != null && audioCacheService != null && playlist != null) {
    					// When the service is on this track, its live position is stored together
    					// with the new state, so the cached progress matches playback at the
    					// moment the download completes.
    					int seekPosition = -1;
    					if (isCurrentTrackActive()) {
    						seekPosition = audioService.getPosition();
    					}
		    	        // -1 means the service is not on this track. In that case only
		    	        // the state is changed and the stored progress is left as it was.
		    	        if (seekPosition != -1) {
		    	        	audioCacheService.setProgressAndState(fromUri, seekPosition, CacheState.DOWNLOADED);
		    	        } else {
		    	        	audioCacheService.setState(fromUri, CacheState.DOWNLOADED);
		    	        }
    				}
    			}
    		} else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED".equals(action)) {
    			String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
    			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
    				// The "deleted" notice stays for 4500 ms. After that the status is rebuilt
    				// from the service (playing or paused) or else from the cache state, and the
    				// menus are refreshed, since Delete is no longer valid.
    				setStatusText(context.getString(R.string.status_deleted));
					if (uiHandler != null) {
						uiHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
				   				if (audioService != null) {
				   					if (audioService.isPlaying()) {
				   						setStatusFromState(CacheState.PLAYING);
				   					} else if (audioService.isPaused()) {
				   						setStatusFromState(CacheState.PAUSED);
				   					} else if (audioCacheService != null) {
						   				setStatusFromState(audioCacheService.getState(getCurrentFile()));
				   					}
				   				} else if (audioCacheService != null) {
					   				setStatusFromState(audioCacheService.getState(getCurrentFile()));
				   				}
				   				updateMenuItems();
							}
						}, 4500);
					}
					Toast.makeText(Podcast_1607888235_c2be55d745_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
    			}
    		} else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED".equals(action)) {
    			String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
    			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
		   			setStatusFromState(CacheState.CANCELLED);
        			updateMenuItems();
    			}
    		} else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR".equals(action)) {
    			String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
    			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
    				String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
    				// A non-empty message from the service is shown inside the error_message
    				// string; otherwise the generic ERROR label is used.
    				if (errorMessage != null && errorMessage.length() > 0) {
    					setStatusText(context.getString(R.string.error_message, errorMessage));
    				} else {
	    				setStatusFromState(CacheState.ERROR);
    				}
        			updateMenuItems();
    			}
    		} else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
    			String file = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILE");
    			if (file != null && file.length() > 0 && file.equals(getCurrentFile())) {
    				String state = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.STATUS");
    				if (state != null) {
	    				// valueOf throws when the STATUS extra is not a CacheState constant name;
	    				// a missing extra is skipped by the null check.
	    				setStatusFromState(CacheState.valueOf(state));
	        			updateMenuItems();
    				}
    			}
    		}
    	}
    }

    
    /**
     * Shows byte-level download progress for the shown file. A known total updates both the text
     * and the progress bar. An unknown total (0 or less) updates only the text.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		String action = intent.getAction();
    		if ("com.mivorio.dev22397.app142262.FileDownloader.broadcast.PROGRESS".equals(action)) {
    			String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
    			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
    				long progressBytes = intent.getLongExtra("com.mivorio.dev22397.app142262.extra.PROGRESS_BYTES", 0);
    				long totalBytes = intent.getLongExtra("com.mivorio.dev22397.app142262.extra.TOTAL_BYTES", 0);
    				if (totalBytes > 0) {
    					/* Show progress */
    					setStatusText(TimeFormatter.formatProgress(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
    					// Both byte counts go through the same conversion so the bar's max and
    					// progress stay on one scale. For example, 5 of 10 units keeps the bar
    					// visible, and 10 of 10 hides it.
    					int progress = TimeFormatter.toProgressValue(progressBytes);
    					int total = TimeFormatter.toProgressValue(totalBytes);
    					if (downloadProgress == null) {
    						downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
    					}
    					if (downloadProgress != null) {
    						downloadProgress.setMax(total);
    						downloadProgress.setProgress(progress);
    						downloadProgress.setVisibility((progress < total) ? View.VISIBLE : View.GONE);
    					}
    					
    				} else {
    					/* Show unknown-size progress */
    					setStatusText(TimeFormatter.formatProgress(context, progressBytes, context.getString(R.string.downloading_x_bytesize)));
				    }
    				updateMenuItems();
    			}
    		} else if ("com.mivorio.dev22397.app142262.FileDownloader.broadcast.CANCELLED".equals(action)) {
    			String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
    			// A cancelled transfer hides the bar and brings Download back into the menus.
    			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
		   			setStatusFromState(CacheState.CANCELLED);
        			hideDownloadProgress();
				    updateMenuItems();
    			}
    		} else if ("com.mivorio.dev22397.app142262.FileDownloader.broadcast.ERROR".equals(action)) {
    			// Mirrors the cache ERROR handling, and additionally hides the progress bar, since
    			// the transfer has stopped.
    			String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
    			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
    				String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
    				if (errorMessage != null && errorMessage.length() > 0) {
    					setStatusText(context.getString(R.string.error_message, errorMessage));
    				} else {
	    				setStatusFromState(CacheState.ERROR);
    				}
        			hideDownloadProgress();
    				updateMenuItems();
    			}
    		}
    	}
    	
    }
	
}
