/*
 * Shows one podcast episode from the shared playlist and drives its playback and offline caching
 * through two bound services. onStart picks the track (a shown or restored index first, then the
 * TRACK_INDEX extra), binds the audio and cache services and registers three local broadcast
 * receivers, and onStop undoes all of it; both service references are null outside that window, so
 * callers check them before use. Buttons, options-menu and context-menu actions either call the
 * services directly or send them action intents, and the cache service keeps a state and a stored
 * position per file. The receivers and a one-second progress updater feed playback state, position
 * and download progress back into the status text, seek bar, play/pause buttons and menu
 * visibility.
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

import com.mivorio.dev22397.app142262.MivorioActivity.ActivityHelper;
import com.mivorio.dev22397.app142262.AudioService.PlaybackState;
import com.mivorio.dev22397.app142262.CacheItem.CacheState;

import java.util.Date;

public class Podcast_1607888422_bc656e49c4_Episode extends MivorioActivity {
	/**
	 * Shared by all instances; when false the options menu hides download, cancel and delete, and
	 * the context menu leaves out the download entries.
	 */
	private static boolean downloadEnabled = true;

	/**
	 * -1 means not yet resolved; onCreate looks it up once, and showTrack uses it to build a
	 * category label.
	 */
	int sourceId = -1;

	/**
	 * Index of the shown episode in playlist, or -1 before any track is shown. It is saved across
	 * recreation under "Track" and compared with the service's currentIndex to decide whether the
	 * live player belongs to this screen.
	 */
	private int trackIndex = -1;
	private boolean showShareAction = true;
	private int accentColor = 0xDFFFFFFF;
	private Playlist playlist;
	private AudioService audioService;
	private AudioCacheService cacheService;
	/**
	 * audioBinding is set when bindService is called and serviceBound once the connection arrives;
	 * onStart binds only when both are false and onStop unbinds when either is set, so a bind that
	 * is still pending is also released.
	 */
	private boolean serviceBound;
	private boolean audioBinding;
	/**
	 * Same pairing for the cache service as serviceBound and audioBinding for the audio service.
	 */
	private boolean cacheBinding;
	private boolean cacheBound;
	/**
	 * Read from preferences again on every onStart; playTrack treats STREAM as leave to play
	 * remote items that are not cached.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private TextView statusView;
	private SeekBar seekBar;
	private ProgressBar downloadProgress;
	/**
	 * Each blink tick applies this value before flipping it, so the current-time view alternates
	 * between visible and invisible.
	 */
	private boolean blinkVisible;
	private BlinkTimer blinkTimer;
	private MenuItem gotoTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private View buttonsView;
	private ImageButton playButton;
	/**
	 * Created up front so setPlayPauseVisible can swap these same listener instances onto
	 * buttonsView.
	 */
	private PlayClickListener playListener = new PlayClickListener();
    
    private ImageButton pauseButton;
    private PauseClickListener pauseListener = new PauseClickListener();
    
	private MenuItem deleteItem;
	private int toolbarColor;
    private LocalBroadcastManager localBroadcastManager;
    private AudioServiceReceiver audioReceiver;
	private FileDownloaderReceiver downloaderReceiver;
	private AudioCacheServiceReceiver cacheReceiver;

	private static ActivityHelper activityHelper = new ActivityHelper();

	@Override protected String getActivityTitleForAnalytics() { return getString(R.string.Podcast_1607888422_bc656e49c4_activity_title); }
	@Override protected String getActivityTypeForAnalytics() { return "Podcast Episode"; }

	@Override protected void setContentView() { setContentView(R.layout.audio_episode_main); }
	@Override public String[] getParentClassNamesArray() { return getResources().getStringArray(R.array.activity_000_classes); }
	@Override protected boolean isToolbarEnabled() { return true; }
	@Override protected boolean isDetailActivity() { return true; }
	@Override protected boolean isParentReachable() { return activityHelper.isReachable(this, "material"); }

	@Override public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		localBroadcastManager = LocalBroadcastManager.getInstance(Podcast_1607888422_bc656e49c4_Episode.this);

		setToolbarTitle(R.string.Podcast_1607888422_bc656e49c4_activity_title);
		
		// The controls layout is swapped into the stub at runtime; setInflatedId(NO_ID) makes the
		// inflated root keep its own id instead of taking one from the stub. If inflation yields
		// nothing the stub is hidden.
		final ViewStub audioControls = (ViewStub)findViewById(R.id.music_controls);
		if (audioControls != null) {
		    audioControls.setLayoutResource(R.layout.episode_controls);
		    audioControls.setInflatedId(ViewStub.NO_ID);
		    if (audioControls.inflate() == null)
		        audioControls.setVisibility(View.GONE);
		}
        
        // Buttons are looked up only while still null; each gets its click listener and a context
        // menu, so a long press on play, pause or the buttons container opens onCreateContextMenu.
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null) {
            playButton.setOnClickListener(playListener);
            registerForContextMenu(playButton);
        }
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) {
        	pauseButton.setOnClickListener(pauseListener);
        	registerForContextMenu(pauseButton);
        }
        if (buttonsView == null)
        	buttonsView = findViewById(R.id.buttons);
        if (buttonsView != null) {
        	registerForContextMenu(buttonsView);
        }

	    // The tick handed to BlinkTimer flips the current-time view's visibility; it has no effect
	    // while currentTimeView has not yet been fetched by setCurrentTime.
	    blinkTimer = new BlinkTimer(new Runnable() {
	        public void run() {
	            if (currentTimeView != null) {
	                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
	                blinkVisible = !blinkVisible;
	            }
	        }
	    });

        if (sourceId == -1) sourceId = AppHelper.getActivityIndex(this, "com.mivorio.dev22397.app142262.Podcast_1607888422_bc656e49c4");

		// Only the index is restored here; the views are filled once a playlist is held, which
		// onStart ensures by loading the current playlist and calling showTrack with trackIndex.
		if (savedInstanceState != null) {
			trackIndex = savedInstanceState.getInt("Track");

			if (playlist != null && trackIndex != -1) {
				showTrack(trackIndex);
			}
		}

		// The launch intent's TRACK_INDEX is used here only when no saved index was restored and a
		// playlist is already held.
		if (playlist != null && trackIndex == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				int index = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast_1607888422_bc656e49c4_PlaylistManager.getCurrentPlaylist();
				showTrack(index);
			}
		}
		    
		    findViewById(R.id.contentAdLayout);
		    AdManager.loadAd();
	
		// Volume keys adjust music volume while this screen is in front. setAccentColor(-1) tints
		// the controls with the toolbar theme's text colour until a swatch arrives.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setAccentColor(-1);
	}
	
	@Override
	protected boolean getHandleCustomWindowColor() {
	    return false;
	}
	
	/**
	 * A windowColor of -1 leaves the backgrounds unchanged; textColor is passed straight on, so a
	 * -1 text colour falls back to the theme colour.
	 */
	@Override protected void onToolbarSwatchReady(int windowColor, int textColor) {
        if (windowColor != -1) {
        	toolbarColor = windowColor;
            LinearLayout musicControls = (LinearLayout)findViewById(R.id.music_controls);
            if (musicControls != null)
            	musicControls.setBackgroundColor(toolbarColor);
            LinearLayout episodeHeaderControls = (LinearLayout)findViewById(R.id.episode_header);
            if (episodeHeaderControls != null)
            	episodeHeaderControls.setBackgroundColor(toolbarColor);
        }
        setAccentColor(textColor);
	}

	
    /**
     * A color of -1 means the toolbar theme's text colour; if that theme attribute does not
     * resolve, the previous accentColor is kept. The colour is applied as an SRC_IN filter to the
     * play and pause icons and as text colour to the five info views.
     */
    private void setAccentColor(int color) {
        if (color == -1) {
            final int resId = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
            if (resId != 0) {
                accentColor = ThemeUtils.getTextColor(ThemeUtils.createThemedContext(this, resId));
            }
        } else {
            accentColor = color;
        }

        final ImageView playButton = (ImageView)findViewById(R.id.play); 
        if (playButton != null)
        	playButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        final ImageView pauseButton = (ImageView)findViewById(R.id.pause); 
        if (pauseButton != null)
        	pauseButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        final TextView currentTimeTV = (TextView)findViewById(R.id.time_current); 
        if (currentTimeTV != null)
        	currentTimeTV.setTextColor(accentColor);
        final TextView statusTV = (TextView)findViewById(R.id.status_text); 
        if (statusTV != null)
        	statusTV.setTextColor(accentColor);
        final TextView totalTimeTV = (TextView)findViewById(R.id.time_total); 
        if (totalTimeTV != null)
        	totalTimeTV.setTextColor(accentColor);
        final TextView trackTV = (TextView)findViewById(R.id.track_text); 
        if (trackTV != null)
        	trackTV.setTextColor(accentColor);
        final TextView dateTV = (TextView)findViewById(R.id.date_text); 
        if (dateTV != null)
        	dateTV.setTextColor(accentColor);
    }
    
	@Override public void onResume() {
		super.onResume();
	}

	@Override public void onPause() {
	    super.onPause();
	}

	@Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
	}

	/**
	 * Only the shown index survives recreation; playlist and service state are rebuilt in onStart.
	 */
	@Override public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
        outState.putInt("Track", trackIndex);
	}

	@Override public void onStart() {
		super.onStart();

		// The shared playlist manager supplies the playlist whenever none is held yet, for example
		// on first start.
		if (playlist == null)
			playlist = Podcast_1607888422_bc656e49c4_PlaylistManager.getCurrentPlaylist();

		// A shown index wins over the launch intent, so returning to the screen after the service
		// moved to another track keeps the newer track.
		if (playlist != null) {
			int index = -1;
			if (trackIndex != -1) {
				index = trackIndex;				
				showTrack(trackIndex);
			}
			else {
				Intent intent = getIntent();
				if (intent != null) {
					index = intent.getIntExtra("TRACK_INDEX", -1);
					if (index != -1)
						showTrack(index);
				}
			}

		}

		playerType = com.mivorio.dev22397.app142262.PodcastPreferences.getPlayerType(this);

		// Both flags guard against a second bind while one is pending or active. The intent
		// carries player type 2, the value this class uses for all of its requests to the audio
		// service and expects back in state broadcasts.
		if (!serviceBound && !audioBinding) {
			audioBinding = true;

			final Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.START", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// The cache service is started as well as bound, so it keeps running after onStop unbinds
		// it; when it is already bound only its cache files are set again.
		if (!cacheBound && !cacheBinding) {
			cacheBinding = true;

			final Intent intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			startService(intent);
			bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		}
		else if (cacheBound) {
			if (cacheService != null) {
				// Same two calls as on first connection, so the service goes back to this screen's
				// cache files.
				cacheService.setCurrentFile("audio_cache.dat");
				cacheService.preload("Podcast_1607888422_bc656e49c4_cache.dat");
			}
		}

		// Each receiver is created and registered once per start; onStop unregisters it and clears
		// the field so the next onStart registers afresh.
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev22397.app142262.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null)
				localBroadcastManager.registerReceiver(audioReceiver, filter);
		}

		if (downloaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev22397.app142262.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev22397.app142262.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev22397.app142262.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new FileDownloaderReceiver();
			if (downloaderReceiver != null)
				localBroadcastManager.registerReceiver(downloaderReceiver, filter);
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
            if (cacheReceiver != null)
                localBroadcastManager.registerReceiver(cacheReceiver, filter);
		}

		// Does nothing until the audio service is connected; the connection callback calls it
		// again at that point.
		refreshSeekBar();

	}

	@Override public void onStop() {
		super.onStop();
		
		// Saving is requested while cacheService still holds the reference, which the unbind below
		// clears.
		AudioCacheService.requestSave(this, cacheService);

		// unbindService is called even when only the bind request is pending, which releases it;
		// the references are cleared because the services can keep running after this screen
		// stops.
		if (serviceBound || audioBinding) {
			unbindService(audioConnection);
			serviceBound = false;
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
			localBroadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (downloaderReceiver != null) {
			localBroadcastManager.unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if (cacheReceiver != null) {
			localBroadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}

		// Clearing seekBar ends the one-second progressUpdater loop, which checks for a null bar,
		// and both views are looked up again after the next start.
		stopBlink();
		statusView = null;
		seekBar = null;
	}

	/**
	 * Lazily fetches the bar; callers then use the seekBar field directly once this returns
	 * non-null.
	 */
	private SeekBar getSeekBar() {
		if (seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		return seekBar;
	}

	/**
	 * 0 when the bar is missing, so playback then starts from the beginning.
	 */
	private int getSeekProgress() {
		if (getSeekBar() != null)
			return seekBar.getProgress();
		return 0;
	}

	/**
	 * Without a connected cache service every file reports NONE.
	 */
	private CacheState getCacheState(String file) {
		if (cacheService != null)
			return cacheService.getState(file);
		return CacheState.NONE;
	}

	/**
	 * Shows the stored position for file only when it is above 0; a stored 0 or a missing service
	 * leaves the bar as it is.
	 */
	private void restoreProgress(String file) {
		if (cacheService != null) {
			int progress = cacheService.getProgress(file);
			if (progress > 0 && getSeekBar() != null) {
				seekBar.setProgress(progress);
				setCurrentTime(TimeFormatter.format(progress));
			}
		}
	}

	/**
	 * QUEUED and DOWNLOADING both count as in progress for the cancel entries.
	 */
	private boolean isQueuedOrDownloading(String file) {
		if (cacheService == null)
			return false;

		CacheState cacheState = cacheService.getState(file);
		return (cacheState == CacheState.QUEUED || cacheState == CacheState.DOWNLOADING);
	}
	
	/**
	 * True only when the service holds the same playlist and its currentIndex is the shown track;
	 * this gates seeking, pausing and blinking so another episode's playback is not touched.
	 */
	private boolean isPlayingCurrentTrack() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
	}

	private boolean isPlayingPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Returns an empty string when there is no playlist or no item at trackIndex; isCurrentFile
	 * never matches an empty name, so receivers then ignore every broadcast.
	 */
	private String getCurrentFile() {
		if (playlist != null) {
			final AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				return item.uri;
			}
		}
		return "";
	}

	private boolean isCurrentFile(String file) {
		return (file != null && file.length() > 0 && file.equals(getCurrentFile()));
	}
	
	/**
	 * Compares the playlist's own current index, not the service's, with the shown track.
	 */
	private boolean isCurrentTrack() {
		return (playlist != null && playlist.getCurrentIndex() == trackIndex);
	}
	
	
	/**
	 * Marks the file PAUSED in the cache before sending the PAUSE action, and does nothing unless
	 * the service is on this playlist and track.
	 */
	private void pausePlayback() {
		if (audioService != null && playlist != null && isPlayingPlaylist() && audioService.currentIndex == trackIndex) {
			if (cacheService != null)
				cacheService.setState(getCurrentFile(), CacheState.PAUSED);
			Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
			startService(intent);
		}
	}

	/**
	 * The parameter, not the field, decides the remote uncached case: ID_STREAM passes STREAM
	 * while the play button and ID_PLAY pass the preference. setCurrentIndex must accept
	 * trackIndex or nothing happens. Each play path stores the bar position as the file's progress
	 * and sends it as SEEK_TO, so playback starts where the bar shows.
	 */
	private void playTrack(PlayerType playerType) {
		if (playlist != null && playlist.setCurrentIndex(trackIndex)) {
			
			// A bound service gets this playlist and player type 2 before the PLAY intent is sent.
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.playerType = 2;
				audioService.setActive(true);
			}

			int seekTo = 0;

			AudioItem item = playlist.getItem(trackIndex);                         
			if (item != null) {
				// Local, asset and live-stream items play directly without the cache; live streams
				// are caught here, so the remote branch below only sees other items.
				if (item.isLocal() || item.isAsset() || item.isLiveStream()) {
					Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
					seekTo = getSeekProgress();
					intent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", seekTo);
					if (cacheService != null)
						cacheService.setProgress(item.uri, seekTo);
					setStatusText(CacheState.PLAYING);
					startAudioService(intent);
					
				}
				else if (!item.isLiveStream() && item.isRemote()) {
					if (cacheService != null) {
						
						if (cacheService.isCached(item.uri)) {
							Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
							intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
							intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
							seekTo = getSeekProgress();
							intent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", seekTo);
							if (cacheService != null) {
								cacheService.setProgress(item.uri, seekTo);
								// Status reads STREAMING only if the service already holds this
								// file and reports streaming; otherwise PLAYING.
								setStatusText(audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isStreaming() ? CacheState.STREAMING : CacheState.PLAYING);
							}
							startAudioService(intent);
						}
						else if (playerType == PlayerType.STREAM) {
							Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
							intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
							intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
							seekTo = getSeekProgress();
							intent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", seekTo);
							if (cacheService != null) {
								cacheService.setProgress(item.uri, seekTo);
								// The opposite default: STREAMING unless the service already holds
								// this file and reports local playback.
								setStatusText(audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isPlayingLocal() ? CacheState.PLAYING : CacheState.STREAMING);
							}
							startAudioService(intent);
						}
						else {
                            // Download path: refused while the file is queued, downloading,
                            // downloaded or playing, or when external storage is missing; the bar
                            // position is stored first so playback can begin there. The flag
                            // passed is true, unlike the plain download menu entry, which passes
                            // false.
                            if (!canDownload(item.uri))
                                return;
                            
                            final String fileToDownload = item.uri;
                            if (fileToDownload == null || fileToDownload.length() <= 0) {						
                                return;
                            }

                            if (StorageUtils.isExternalStorageAvailable()) {
                                cacheService.setProgress(item.uri, getSeekProgress());
                                if (!cacheService.queueDownload(fileToDownload, true))
                                    Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                            }
                            else Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();                

                            return;
                        
                        }
					} else {
						// Remote playback needs the cache service to choose between cached and
						// streamed, so without it only an error toast is shown.
						Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}
	
	/**
	 * Starting the service delivers the intent; binding afterwards connects a screen that has no
	 * binding yet, and the connection callback then refreshes the bar. When already bound the bar
	 * is refreshed at once.
	 */
	private void startAudioService(final Intent intent) {
	    startService(intent);
        if (!serviceBound) {
            audioBinding = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE); 
        }
        else {
        	refreshSeekBar();
        }
	}

	/**
	 * The four item references are kept so onPrepareOptionsMenu, updateGotoItem and
	 * updateMenuItems can toggle them without searching the menu.
	 */
	@Override public boolean onCreateOptionsMenu(Menu menu) { 
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.podcast_episode_options_menu, menu);
		
		gotoTrackItem = menu.findItem(R.id.goto_current_track);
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
		}
		else menu.removeItem(R.id.share);

		return super.onCreateOptionsMenu(mi, menu, true); 
	}
	
	/**
	 * STOPPED and READY clear the text; any other state shows its label.
	 */
	private void setStatusText(CacheState cacheState) {
		if (statusView == null)
			statusView = (TextView)findViewById(R.id.status_text);
		if (statusView != null) {
			if (cacheState == CacheState.STOPPED || cacheState == CacheState.READY) {
				statusView.setText("");
			}
			else {
				statusView.setText(cacheState.getLabel(this));
			}
		}
	}
	
	/**
	 * Free-text variant used for byte progress, errors, buffering and deletion notices; it shares
	 * the lazily fetched statusView.
	 */
	private void setStatusMessage(String message) {
		if (statusView == null)
			statusView = (TextView)findViewById(R.id.status_text);
		if (statusView != null) {
			statusView.setText(message);
		}
	}

	/**
	 * Without a new playlist from the manager the old one stays, and a TRACK_INDEX of -1 leaves
	 * the shown track unchanged.
	 */
	@Override public void onNewIntent(Intent intent) {
		if (intent == null) 
			return;
		setIntent(intent);
		
		Playlist newPlaylist = Podcast_1607888422_bc656e49c4_PlaylistManager.getCurrentPlaylist();
		if (newPlaylist != null)
			playlist = newPlaylist;
		
		int index = intent.getIntExtra("TRACK_INDEX", -1);
		
		if (index != -1)
				showTrack(index);
	}
	
	@Override public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {

		// With the service bound the call goes directly; otherwise a DOWNLOAD intent with AUTOPLAY
		// false starts the service. Cancel has no such fallback and does nothing while unbound.
		case R.id.download:
			if (cacheService != null)
				cacheService.queueDownload(getCurrentFile(), false);
			else {
				intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFile());
				intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);
				startService(intent);
			}
			return true;
			
		case R.id.cancel_download:
			if (cacheService != null)
				cacheService.cancelDownload(getCurrentFile());
			return true;
			
		// Delete uses the same bound-or-intent split as download.
		case R.id.delete:
			if (cacheService != null)
				cacheService.deleteCache(getCurrentFile());
			else {
				intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFile());
				startService(intent);
			}
			return true;

		// Jumps to the playlist's current index; -1 means nothing is current and only a toast is
		// shown.
		case R.id.goto_current_track:
			if (playlist != null) {
				int current = playlist.getCurrentIndex();
				if (current != -1) {
					showTrack(current);
				}
				else Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			}
			else Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			return true;

		case R.id.preferences:
			intent = new Intent(this, com.mivorio.dev22397.app142262.PodcastPreferences.class);
			startActivity(intent);
			return true;

		// Share text is "Title (Artist, Album, date) file". Absent parts drop out, and a date is
		// added only if it parses. With no playlist or no item at the index the activity title is
		// used.
		case R.id.share:
			String shareText = getTitle().toString();
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(trackIndex);
				if (audioItem != null) {
					shareText = audioItem.title;
					String artist = audioItem.artist;
					String album = audioItem.album;
					String date = audioItem.date;
					boolean hasArtist = artist != null && artist.length() > 0;
					boolean hasAlbum = album != null && album.length() > 0;
					boolean hasDate = date != null && date.length() > 0;
					if (hasArtist || hasAlbum || hasDate) {
						shareText += " (";
						if (hasArtist) {
							shareText += artist;
							if (hasAlbum) {
								shareText += ", " + album;
							}
							if (hasDate) {
								Date releaseDate = DateParser.parse(date);
								if (releaseDate != null) {
									shareText += ", " + DateUtils.formatDateTime(this, releaseDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
							}
						}
						else if (hasAlbum) {
							shareText += album;
							if (hasDate) {
								Date releaseDate = DateParser.parse(date);
								if (releaseDate != null) {
									shareText += ", " + DateUtils.formatDateTime(this, releaseDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
							}
						}
						else if (hasDate) {
							Date releaseDate = DateParser.parse(date);
							if (releaseDate != null) {
								shareText += DateUtils.formatDateTime(this, releaseDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
							}
						}
						shareText += ")";
					}
					shareText += " ";
					shareText += audioItem.uri;
				}
			}
			intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.listening_to, shareText));
			startActivity(intent);
			return true;

		// The service is sought to 0 only when it is on the shown track. The shown track's stored
		// progress and seek bar are reset.
		case R.id.rewind:
			if (isPlayingPlaylist()) {
				if (isPlayingCurrentTrack())
					audioService.seekTo(0);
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
			if (isPlayingPlaylist()) {
				startService(new Intent("com.mivorio.dev22397.app142262.audio.action.STOP", null, getApplicationContext(), AudioService.class));
			}
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Runs whenever the menu is shown or invalidated. Go-to is visible only when the service is on
	 * this playlist, that playlist has a current track, and it differs from the shown one, e.g.
	 * current index 4 while index 2 is shown.
	 */
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
	    if (gotoTrackItem != null) {
	        boolean visible = false;
	        if (playlist != null && audioService != null) {
	            boolean isPlayingCurrentList = playlist.isSamePlaylist(audioService.getPlaylist());
	            int currentTrack = playlist.getCurrentIndex();
	            visible = isPlayingCurrentList && currentTrack != -1 && currentTrack != trackIndex;
	        }
	        gotoTrackItem.setVisible(visible);
	    }
	    
        // Download is offered for remote uncached items that may be downloaded, cancel only while
        // queued or downloading, delete once cached; without the cache service or a playlist all
        // three are hidden.
        if (downloadEnabled && cacheService != null && playlist != null) {
            final String fileToDownload = getCurrentFile();
            AudioItem item = playlist.getItem(trackIndex);
            boolean enabled = item != null && item.isRemote() && !cacheService.isCached(fileToDownload);
            
            if (downloadItem != null) downloadItem.setVisible(enabled && canDownload(fileToDownload));
            if (cancelDownloadItem != null) cancelDownloadItem.setVisible(enabled && isQueuedOrDownloading(fileToDownload));
            if (deleteItem != null) deleteItem.setVisible(item != null && cacheService.isCached(getCurrentFile()));
        }
        else {
            if (downloadItem != null) downloadItem.setVisible(false);
            if (cancelDownloadItem != null) cancelDownloadItem.setVisible(false);
            if (deleteItem != null) deleteItem.setVisible(false);
        }
            
        return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onDelayedAdLoad() {
	    super.onDelayedAdLoad();
	    findViewById(R.id.contentAdLayout);
        AdManager.loadAd();
	}

	/**
	 * A file may be downloaded unless it is queued, downloading, downloaded or playing; without
	 * the cache service nothing can be downloaded.
	 */
	private boolean canDownload(String from) {
		if (cacheService == null)
			return false;
		
		CacheState cacheState = cacheService.getState(from);
		return (cacheState != CacheState.QUEUED
				&& cacheState != CacheState.DOWNLOADING 
				&& cacheState != CacheState.DOWNLOADED
				&& cacheState != CacheState.PLAYING);
	}
	
	/**
	 * Built on each long press. Remote uncached items get download, cancel, stream, pause and stop
	 * entries by state; other items get play, pause and stop; rewind and delete are added for
	 * both.
	 */
	@Override public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		if (menu == null)
			return;
		
		menu.setHeaderTitle(R.string.audio_context_menu_title);
		
		if (cacheService != null && playlist != null) {
			
			AudioItem item = playlist.getItem(trackIndex);
			
			if (item != null && item.isRemote() && !cacheService.isCached(getCurrentFile())) {
				if (downloadEnabled && canDownload(getCurrentFile())) {
			        addMenuItem(menu, ID_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
	                addMenuItem(menu, ID_DOWNLOAD, R.string.audio_context_menu_download);
				}
				
				if (isQueuedOrDownloading(getCurrentFile()))
					addMenuItem(menu, ID_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
			    
				
				if (canStream(getCurrentFile())) {
					addMenuItem(menu, ID_STREAM, R.string.audio_context_menu_stream);						
				}
			    
              // Pause appears only while the service plays the shown track; stop also appears
              // while it is paused there.
              if (isPlayingCurrentTrack() && audioService.isPlaying())
                  addMenuItem(menu, ID_PAUSE, R.string.audio_context_menu_pause);
             
              if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused()))
                  addMenuItem(menu, ID_STOP, R.string.audio_context_menu_stop);
			}
			else {
				// With no audio service isPlayingCurrentTrack is false, so play is always added
				// here and the calls on audioService are never reached.
				if (audioService == null) {

					if (!isPlayingCurrentTrack() || !audioService.isPlaying())					
						addMenuItem(menu, ID_PLAY, R.string.audio_context_menu_play);

				}
				else {
                	if (!isPlayingCurrentTrack() || !audioService.isPlaying())					
					addMenuItem(menu, ID_PLAY, R.string.audio_context_menu_play);

					if (isPlayingCurrentTrack() && audioService.isPlaying())					
						addMenuItem(menu, ID_PAUSE, R.string.audio_context_menu_pause);
	                if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused()))					
	                    addMenuItem(menu, ID_STOP, R.string.audio_context_menu_stop);
				}
			}

			// Uses the seekBar field as it stands, so rewind appears only once the bar has been
			// fetched and shows a position above 0.
			if (seekBar != null && seekBar.getProgress() > 0) {
				addMenuItem(menu, ID_REWIND, R.string.audio_context_menu_rewind);
			}

			if (cacheService.isCached(getCurrentFile())) {
				addMenuItem(menu, ID_DELETE, R.string.audio_context_menu_delete);
			}
		}
		
	}
	
	/**
	 * Adds each id at most once, so an id already in the menu is not added a second time.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int titleId) {
        if (menu.findItem(id) == null)
            menu.add(Menu.NONE, id, Menu.NONE, titleId);
	}
	
	
	/**
	 * Streaming is offered unless the file is streaming, downloading, downloaded, playing or
	 * paused; QUEUED still allows it.
	 */
	private boolean canStream(String file) {
		if (cacheService == null)
			return false;
		
		CacheState cacheState = cacheService.getState(file);
		return (cacheState != CacheState.STREAMING
				&& cacheState != CacheState.DOWNLOADING 
				&& cacheState != CacheState.DOWNLOADED
				&& cacheState != CacheState.PLAYING
				&& cacheState != CacheState.PAUSED);
	}
	
	
	final class PlayClickListener implements View.OnClickListener {
	    public void onClick(View v) {
	        playTrack(playerType);
	        getActivityTitleForAnalytics();
	    }
	}
	
	final class PauseClickListener implements View.OnClickListener {
        public void onClick(View v) {
            pausePlayback();
        }
    }
	
	/**
	 * Context menu item ids, matched only in onContextItemSelected; addMenuItem also uses them to
	 * skip duplicates.
	 */
	private static final int ID_PLAY = 15;
	private static final int ID_DOWNLOAD = 12;
	private static final int ID_CANCEL_DOWNLOAD = 13;
	private static final int ID_STOP = 17;
	private static final int ID_REWIND = 18;
	private static final int ID_PAUSE = 16;
	private static final int ID_STREAM = 14;
	private static final int ID_DELETE = 19;
	private static final int ID_DOWNLOAD_AND_PLAY = 11;
	
	@Override public boolean onContextItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
		// A PendingIntent built from the playlist and shown track, with a request code from
		// RequestCodes.next(), goes to the cache service with the download so playback can follow
		// it. Unbound, the same intent travels in a DOWNLOAD intent with AUTOPLAY true.
		case ID_DOWNLOAD_AND_PLAY: {
		        if (playlist != null) {
		            final AudioItem audioItem = playlist.getItem(trackIndex);
		            if (audioItem == null)
		                return true;
		            final int requestCode = RequestCodes.next();
		            final PendingIntent playPendingIntent = Podcast_1607888422_bc656e49c4.buildPlayPendingIntent(this, playlist, trackIndex, audioItem.title, requestCode);
		            if (cacheService != null) {
		                cacheService.queueDownloadWithOptions(getCurrentFile(), false, true, playPendingIntent);
		            }
		            else {
		            	intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
			            intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFile());
			            intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", true);
			            intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY_INTENT", playPendingIntent);
			            startService(intent);
		            }
		            getActivityTitleForAnalytics();
		        }
			    return true;
            }
            
		case ID_DOWNLOAD:
			if (cacheService != null) {
				cacheService.queueDownload(getCurrentFile(), false);
			}
			else {
				intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFile());
				intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);
				startService(intent);				
			}
			
			return true;
			
		case ID_CANCEL_DOWNLOAD:
			if (cacheService != null) {
				cacheService.cancelDownload(getCurrentFile());
			}
			return true;
			
		case ID_STREAM:
			playTrack(PlayerType.STREAM);
			getActivityTitleForAnalytics();
			return true;
			
		case ID_PLAY:
			playTrack(playerType);
			getActivityTitleForAnalytics();
			return true;
			
		// Pause is rechecked because the menu may have been built before playback changed.
		case ID_PAUSE:
		    if (isPlayingCurrentTrack())
		        pausePlayback();
			return true;
			
		case ID_STOP:
			if (isPlayingPlaylist()) {
				intent = new Intent("com.mivorio.dev22397.app142262.audio.action.STOP", null, getApplicationContext(), AudioService.class);
				startService(intent);
			}
			return true;
			
		// Same rewind steps as the options menu entry.
		case ID_REWIND:
			if (isPlayingPlaylist()) {
				if (isPlayingCurrentTrack())
					audioService.seekTo(0);
				if (cacheService != null) {
					cacheService.setProgress(getCurrentFile(), 0);
				}
				if (getSeekBar() != null) {
				    seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			return true;
			
		case ID_DELETE:
			if (cacheService != null) {
				cacheService.deleteCache(getCurrentFile());
			}
			else {
				intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFile());
				startService(intent);
			}
			
			return true;
		}
		
		return super.onContextItemSelected(item);
	}

	/**
	 * An index with no item leaves trackIndex and the views unchanged. Otherwise it fills title,
	 * position, date, description and artist, then brings status, download bar, seek range, stored
	 * progress, go-to item and menus in line with the new track.
	 */
	private void showTrack(int track) {
		if (playlist == null)
			return;

		final AudioItem item = playlist.getItem(track);

		if (item == null)
			return;
		
		this.trackIndex = track;
		
		String name = item.title;
		final String desc = item.description;
		String releaseDate = "";

		// A parseable date becomes an abbreviated span relative to now; an unparsable one is shown
		// as written, and an empty one hides the date view.
		if (item.date != null && item.date.length() > 0) {
			Date date = DateParser.parse(item.date);
			Date today = new Date();
			if (date != null) {
				releaseDate = DateUtils.getRelativeTimeSpanString(date.getTime(), today.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString(); 
			}
			else releaseDate = item.date;
		}

		final TextView titleTV = (TextView)findViewById(R.id.title_text);
		if (titleTV != null) {
			titleTV.setText(name);
		}
		
		TextView trackNumberTV = (TextView)findViewById(R.id.track_text);
		// Example: trackIndex 2 in a ten-item playlist fills x_of_y with 3 and 10.
		if (this.trackIndex != -1 && playlist != null) {
			String trackNumber = getString(R.string.x_of_y, this.trackIndex + 1, playlist.size());
			if (trackNumberTV != null) {
				trackNumberTV.setText(trackNumber);
				trackNumberTV.setVisibility(View.VISIBLE);
			}
		}
		else if (trackNumberTV != null) {
			trackNumberTV.setVisibility(View.GONE);
		}

		final TextView dateTV = (TextView)findViewById(R.id.date_text);
		if (releaseDate != null && releaseDate.length() > 0) {
			if (dateTV != null) {
				dateTV.setText(releaseDate);
				dateTV.setVisibility(View.VISIBLE);
			}
		}
		else if (dateTV != null) {
			dateTV.setVisibility(View.GONE);
		}
		
		final TextView descTV = (TextView)findViewById(R.id.description_text);
		if (descTV != null) {
			descTV.setText(desc == null ? getString(R.string.no_description) : desc);
		}

		final TextView artistTitle = (TextView)findViewById(R.id.artist_heading);
		final View artistLine = findViewById(R.id.artist_line);
    	final TextView artistTV = (TextView)findViewById(R.id.artist_text);
    	
    	final String artist = item.artist != null ? item.artist : "";
    	if (artist.length() > 0) {
    		if (artistTitle != null) artistTitle.setVisibility(View.VISIBLE);
    		if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
        	if (artistTV != null) {
        		artistTV.setText(artist);
        		artistTV.setVisibility(View.VISIBLE);
        	}
    	}
    	else {
    		if (artistTitle != null) artistTitle.setVisibility(View.GONE);
    		if (artistLine != null) artistLine.setVisibility(View.GONE);
        	if (artistTV != null)
        	    artistTV.setVisibility(View.GONE);
    	}
    	
    	// The download bar is hidden unless this track's file is downloading, so a bar left over
    	// from another episode does not stay visible.
    	updateStatus(item.uri);
    	if (getCacheState(item.uri) != CacheState.DOWNLOADING)
    	    hideDownloadProgress();

    	// The max is set before restoring progress, since a SeekBar clamps progress to its max; a
    	// duration of 90 gives a max of 90000, in the unit of the positions the audio service
    	// reports. A duration of 0 keeps the previous max and total time.
    	if (item.duration > 0) {
    	    setTotalTime(TimeFormatter.formatDuration(item.duration));
    	    if (getSeekBar() != null) {
    	        seekBar.setMax(item.duration * 1000);
    	    }
    	}
		restoreProgress(item.uri);
		updateGotoItem();

		updateMenuItems();

		updatePlaybackUi();
		
		String title = getActivityTitleForAnalytics();
		String category = "Podcast (" + AppHelper.getActivityTitle(this, sourceId) +")";
	}

	/**
	 * Only a real change invalidates the menu, since invalidating runs onPrepareOptionsMenu again.
	 */
	private void updateGotoItem() {
		if (gotoTrackItem == null)
			return;

		boolean visible = gotoTrackItem.isVisible();
		boolean newVisible = audioService != null && trackIndex != -1 && isPlayingPlaylist() && !isCurrentTrack();
		if (visible != newVisible) {
			gotoTrackItem.setVisible(newVisible);
			supportInvalidateOptionsMenu();
		}
	}

	/**
	 * Maps the service's playback state to buttons, blink and status for the shown track; when the
	 * service is on another track it shows play and stops blinking. Preparing shows buffering only
	 * for remote uncached items and leaves the status text otherwise untouched.
	 */
	private void updatePlaybackUi() {
		if (audioService == null)
			return;
		if (!isPlayingCurrentTrack()) {
			setPlayPauseVisible(false);
			stopBlink();
			return;
		}

		final boolean playing = audioService.isPlaying();
		setPlayPauseVisible(playing);

		PlaybackState state = audioService.getState();
		
		CacheState cacheState;
		if (state == PlaybackState.Playing) {
			refreshSeekBar();

			stopBlink();

			// Any cache state other than NONE wins, so a DOWNLOADED file keeps that label while
			// playing.
			cacheState = resolveCacheState(getCurrentFile(), CacheState.PLAYING);
		}
		else if (state == PlaybackState.Paused) {
			startBlink();

			cacheState = CacheState.PAUSED;
		}
		else if (state == PlaybackState.Stopped) {
			resetSeekBar();

			stopBlink();

			cacheState = resolveCacheState(getCurrentFile(), CacheState.STOPPED);
		}
		else if (state == PlaybackState.Preparing) {
			stopBlink();
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(trackIndex);
				if (audioItem != null && audioItem.isRemote()) {
					if (cacheService == null || !cacheService.isCached(audioItem.uri))
						setStatusMessage(getString(R.string.buffering));
				}
			}
			
			return;
		}
		else {
			return;
		}

		setStatusText(cacheState);
	}

	/**
	 * Example: a file the cache service reports as NONE while playing yields PLAYING; one it
	 * reports as DOWNLOADED yields DOWNLOADED.
	 */
	private CacheState resolveCacheState(final String file, final CacheState defaultState) {
		CacheState cacheState = (cacheService != null ? cacheService.getState(file) : CacheState.NONE);
		if (cacheState == CacheState.NONE) {
			cacheState = defaultState;
		}
		return cacheState;
	}

	/**
	 * The bar is always fetched again. When the service is prepared on the shown track, range,
	 * position and total come from it and progressUpdater is scheduled if playing; otherwise the
	 * item's stored progress is shown, or 0. Each call also installs a new change listener and
	 * sets the play/pause buttons.
	 */
	private void refreshSeekBar() {

		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar !=null && audioService != null) {
			boolean isPlayingPlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
			boolean isCurrentEpisode = isPlayingPlaylist && audioService.currentIndex == trackIndex;
			boolean useServicePosition = audioService.isPrepared() && isCurrentEpisode;
			if (useServicePosition) {
				seekBar.setMax(audioService.getDuration());
				int progress = audioService.getPosition();
				String timeStr = progress > 0 ? TimeFormatter.format(progress) : "0:00";
				if (progress > 0) {
					seekBar.setProgress(progress);
				}
				else seekBar.setProgress(0);
				setCurrentTime(timeStr);

				int durationMillis = audioService.getDuration();
				String durationStr = durationMillis > 0 ? TimeFormatter.format(durationMillis) : "0:00";
				setTotalTime(durationStr);

				if (audioService.isPlaying()) {
					seekBar.postDelayed(progressUpdater, 1000);
				}
			}
			else {
				AudioItem audioItem = playlist != null ? playlist.getItem(trackIndex) : null;
				if (cacheService != null && audioItem != null) {
					int progress = cacheService.getProgress(audioItem.uri);
					String timeStr = progress > 0 ? TimeFormatter.format(progress) : "0:00";
					if (progress > 0) {
						seekBar.setProgress(progress);
					}
					else seekBar.setProgress(0);
					setCurrentTime(timeStr);
				}
				else {
					seekBar.setProgress(0);
				}
			}

			// Only user drags act: the service seeks only if it is on this track, but the time
			// label and stored progress are updated either way, so a later play starts from the
			// dragged spot.
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					if (fromUser && audioService != null) {
						if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex)
							audioService.seekTo(progress);
						setCurrentTime(TimeFormatter.format(progress));
						if (cacheService != null)
							cacheService.setProgress(getCurrentFile(), progress);
					}
				}

				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});

			setPlayPauseVisible(audioService.isPlaying() && isCurrentEpisode);
		}
	}

	/**
	 * Same rules as onPrepareOptionsMenu, but only items whose visibility changes are touched, and
	 * the menu is invalidated once at the end if any did.
	 */
	private void updateMenuItems() {
		boolean invalidate = false;
		
		if (cacheService == null || playlist == null) {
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
            if (invalidate)
            	supportInvalidateOptionsMenu();
            return;
		}

		String fileToDownload = getCurrentFile();
		final AudioItem item = playlist.getItem(trackIndex);
		boolean enabled = item != null && item.isRemote();
		
		if (item != null && enabled) {
			if (cacheService.isCached(fileToDownload)) {
				enabled = false;
			}
		}

		if (downloadItem !=null) {
			final boolean isVisible = downloadItem.isVisible();
			final boolean newVisible = enabled && canDownload(fileToDownload);
			if (isVisible != newVisible) {
				downloadItem.setVisible(newVisible);
				invalidate = true;
			}
		}
		
		if (cancelDownloadItem != null) {
			final boolean isVisible = cancelDownloadItem.isVisible();
			final boolean newVisible = enabled && isQueuedOrDownloading(fileToDownload);
			if (isVisible != newVisible) {
				cancelDownloadItem.setVisible(newVisible);
				invalidate = true;
			}
		}
		
		if (deleteItem != null) {
			final boolean isVisible = deleteItem.isVisible();
			final boolean newVisible = item != null && cacheService.isCached(getCurrentFile());
			if (isVisible != newVisible) {
				deleteItem.setVisible(newVisible);
				invalidate = true;
			}
		}

		if (invalidate)
			supportInvalidateOptionsMenu();	
	}

	/**
	 * pauseVisible true shows pause and routes taps on the buttons container to pause; false does
	 * the reverse.
	 */
	private void setPlayPauseVisible(boolean pauseVisible) {
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
        if (buttonsView == null)
            buttonsView = findViewById(R.id.buttons);
		if (buttonsView != null)
			buttonsView.setOnClickListener(pauseVisible ? pauseListener : playListener);
		if (playButton != null)
			playButton.setVisibility(pauseVisible ? View.GONE : View.VISIBLE);
		if (pauseButton != null)
			pauseButton.setVisibility(pauseVisible ? View.VISIBLE : View.GONE);
	}

	private void setCurrentTime(String timeStr) {
		if (currentTimeView == null)
			currentTimeView = (TextView)findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(timeStr);
	}

	private void setTotalTime(String timeStr) {
		if (totalTimeView == null)
			totalTimeView = (TextView)findViewById(R.id.time_total);
		if (totalTimeView != null)
			totalTimeView.setText(timeStr);
	}

	/**
	 * Used when playback stops or a state broadcast concerns another track; the time label returns
	 * to 0:00 even if the bar is missing.
	 */
	private void resetSeekBar() {
		if (seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		
		if (seekBar != null)
			seekBar.setProgress(0);

		setCurrentTime("0:00");
	}

	// Lets the current time flash, e.g. while paused.
	private void startBlink() {
		if (blinkTimer != null) {
			blinkTimer.start();
		}
	}

	/**
	 * Has no effect until currentTimeView exists; afterwards it leaves the time visible whatever
	 * phase the blink was in.
	 */
	private void stopBlink() {
		if (blinkTimer != null && currentTimeView != null) {
			blinkTimer.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Handles download broadcasts for the shown file only; PROGRESS, CANCELLED and ERROR change
	 * the screen, and other actions in the filter have no effect here.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {
		@Override public void onReceive(Context context, Intent intent) {
			
			final String action = intent.getAction();
	
			if ("com.mivorio.dev22397.app142262.FileDownloader.broadcast.PROGRESS".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if (fileName != null && fileName.length() > 0 && fileName.equals(getCurrentFile())) {
					final long progressBytes = intent.getLongExtra("com.mivorio.dev22397.app142262.extra.PROGRESS_BYTES", 0);
					final long totalBytes = intent.getLongExtra("com.mivorio.dev22397.app142262.extra.TOTAL_BYTES", 0);
					// With a known total the text shows both byte counts and the bar stays visible
					// until progress reaches total; a total of 0 shows only the bytes so far and
					// leaves the bar as it was.
					if (totalBytes > 0) {
						setStatusMessage(TimeFormatter.formatProgress(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
						int progress = TimeFormatter.toProgressValue(progressBytes);
						int total = TimeFormatter.toProgressValue(totalBytes);
						if (downloadProgress == null)
							downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
						if (downloadProgress != null) {
						    downloadProgress.setMax(total);
						    downloadProgress.setProgress(progress);
						    downloadProgress.setVisibility(progress < total ? View.VISIBLE : View.GONE);
	                    }
					}
					else {
						setStatusMessage(TimeFormatter.formatProgress(context, progressBytes, context.getString(R.string.downloading_x_bytesize)));
					}
					updateMenuItems();
				}
			}
			else if ("com.mivorio.dev22397.app142262.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if (fileName != null && fileName.length() > 0 && fileName.equals(getCurrentFile())) {
					setStatusText(CacheState.CANCELLED);
					hideDownloadProgress();
					updateMenuItems();
				}

			}
			else if ("com.mivorio.dev22397.app142262.FileDownloader.broadcast.ERROR".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if (fileName != null && fileName.length() > 0 && fileName.equals(getCurrentFile())) {
					String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
					if (errorMessage != null && errorMessage.length() > 0) {
						setStatusMessage(context.getString(R.string.error_message, errorMessage));
					}
					else setStatusText(CacheState.ERROR);
					hideDownloadProgress();
					updateMenuItems();
				}
			}
	
		}
	}
	
    private void hideDownloadProgress() {
        if (downloadProgress == null)
            downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
        if (downloadProgress != null)
            downloadProgress.setVisibility(View.GONE);
    }

	/**
	 * Cache service broadcasts; apart from LOADED, each is applied only when its file matches the
	 * shown one.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override public void onReceive(Context context, Intent intent) {

			final String action = intent.getAction();

			if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILENAME");
				// LOADED refers to cache data files; only the two set in onServiceConnected
				// refresh the menus.
				if (fileName != null && (fileName.equals("audio_cache.dat") || fileName.equals("Podcast_1607888422_bc656e49c4_cache.dat"))) {
					updateMenuItems();
				}
			}
			else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if (fileName != null && fileName.length() > 0 && fileName.equals(getCurrentFile())) {
					updateMenuItems();
				}
			}
			else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED".equals(action)
					|| "com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if (fileName != null && fileName.length() > 0 && fileName.equals(getCurrentFile())) {
					hideDownloadProgress();
					updateMenuItems();
					setStatusText(CacheState.DOWNLOADED);
					
					// The DOWNLOADED state keeps the audio service position, or only the state
					// when the service is not on this track (position -1).
					if (cacheService != null 
							&& playlist != null) {
						final CacheState cacheState = CacheState.DOWNLOADED;
						int progress = audioService != null && isPlayingCurrentTrack() ? audioService.getPosition() : -1;
						if (progress != -1) {
							cacheService.setProgressAndState(fileName, progress, cacheState);
						}
						else
							cacheService.setState(fileName, cacheState);
					}
				}
			}
			else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED".equals(action)) {
				// The deleted notice stays for 4.5 seconds, then the status returns to playing,
				// paused or the cached state and the menus update.
				String fileName = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if (fileName != null && fileName.length() > 0 && fileName.equals(getCurrentFile())) {
					setStatusMessage(context.getString(R.string.status_deleted));
					if (handler != null)
						handler.postDelayed(new Runnable() {
							public void run() {
								if (audioService != null) {
									if (audioService.isPlaying())
										setStatusText(CacheState.PLAYING);
									else if (audioService.isPaused())
										setStatusText(CacheState.PAUSED);
									else if (cacheService != null)
										setStatusText(cacheService.getState(getCurrentFile()));
								}
								else if (cacheService != null)
									setStatusText(cacheService.getState(getCurrentFile()));

								updateMenuItems();
							}
						}, 4500);
					Toast.makeText(Podcast_1607888422_bc656e49c4_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
			}
			else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if (fileName != null && fileName.length() > 0 && fileName.equals(getCurrentFile())) {
					setStatusText(CacheState.CANCELLED);
					updateMenuItems();
				}
			}
			else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if (fileName != null && fileName.length() > 0 && fileName.equals(getCurrentFile())) {
					String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
					if (errorMessage != null && errorMessage.length() > 0) {
						setStatusMessage(context.getString(R.string.error_message, errorMessage));
					}
					else setStatusText(CacheState.ERROR);
					updateMenuItems();
				}
			}
			else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				// This action names the file in the FILE extra rather than FROM_URI, and STATUS
				// must hold the name of a CacheState constant.
				String fileName = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILE");
				if (fileName != null && fileName.length() > 0 && fileName.equals(getCurrentFile())) {
					String statusString = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.STATUS");
					if (statusString != null) {
						CacheState state = CacheState.valueOf(statusString);
						setStatusText(state);
						updateMenuItems();
					}
				}
			}
		}
	}


	/**
	 * Audio service broadcasts; state changes are applied only when they concern the shown track.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override public void onReceive(Context context, Intent intent) {

			final String action = intent.getAction();

			if ("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED".equals(action)) {

				final String stateString = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.STATE");
				final int playerTypeIndex = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 0);
				final AudioItem currentItem = (AudioItem)intent.getParcelableExtra("com.mivorio.dev22397.app142262.extra.CURRENT_ITEM");

				// Other player types and other items are ignored: the playlist's current index
				// must be the shown track and the broadcast item must match the playlist's current
				// item. In those cases the controls revert to a stopped look.
				if ((playerTypeIndex != 2) ||
					(playlist == null) ||
					(currentItem == null) ||
					(playlist.getCurrentIndex() != trackIndex) ||
					!currentItem.isSameAs(playlist.getCurrentItem())) {
					
					resetSeekBar();
					setPlayPauseVisible(false);
					stopBlink();

					return;
				}

				// Same mapping as updatePlaybackUi, driven by the broadcast state name instead of
				// querying the service.
				final PlaybackState state = PlaybackState.valueOf(stateString);
				final boolean playing = state == PlaybackState.Playing;
				setPlayPauseVisible(playing);
				
				CacheState cacheState;
				if (state == PlaybackState.Playing) {
					refreshSeekBar();
					stopBlink();
					cacheState = resolveCacheState(getCurrentFile(), CacheState.PLAYING);
				}
				else if (state == PlaybackState.Paused) {
					startBlink();
					cacheState = CacheState.PAUSED;
				}
				else if (state == PlaybackState.Stopped) {
					resetSeekBar();
					stopBlink();
		            cacheState = resolveCacheState(getCurrentFile(), CacheState.STOPPED);
				}
				else if (state == PlaybackState.Preparing) {
					stopBlink();
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(trackIndex);
						if (audioItem != null && audioItem.isRemote()) {
							if (cacheService == null || !cacheService.isCached(audioItem.uri))
								setStatusMessage(getString(R.string.buffering));
						}
					}
					return;
				}
				else {
					return;
				}

				setStatusText(cacheState);

				// Once playback starts the go-to item is checked again, since the playing track
				// may now differ from or equal the shown one.
				final boolean nowPlaying = PlaybackState.valueOf(stateString) == PlaybackState.Playing;
				if (nowPlaying) {
					updateGotoItem();
				}
			}
			else if ("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED".equals(action)) {

				// Positions are matched by file rather than index; the value is shown and also
				// stored, so it survives leaving the screen.
				final String file = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILE");
				if (isCurrentFile(file)) {
					final int positionMs = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.SEEK_POSITION", 0);
					if (getSeekBar() != null) {
					     seekBar.setProgress(positionMs);
					     setCurrentTime(TimeFormatter.format(positionMs));
					}
					if (cacheService != null)
						cacheService.setProgress(file, positionMs);
				}

			}
			else if ("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// nothing to do
			}
			else if ("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED".equals(action)) {
				// Follows the service to a new track only while it plays this playlist.
				int index =  intent.getIntExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", -1);
				if (index != trackIndex && isPlayingPlaylist()) {
					showTrack(index);
				}
			}
			else if ("com.mivorio.dev22397.app142262.broadcast.ERROR".equals(action)) {
				// The error label is shown only while the audio service is bound.
				if (audioService != null) {
					setStatusText(CacheState.ERROR);
				}
			}
		}
	}


	/**
	 * Binding delivers a ServiceBinder whose serviceReference may be empty; cacheBound is set even
	 * then, so onStop still unbinds.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName name, IBinder service) {
			cacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
			cacheBound = true;

			if (cacheService == null) {
				return;
			}

			// Sets the shared cache file and preloads this podcast's own file before state for the
			// shown track is read.
			cacheService.setCurrentFile("audio_cache.dat");
			cacheService.preload("Podcast_1607888422_bc656e49c4_cache.dat");
			int index = trackIndex;
			if (playlist != null) {
				final AudioItem audioItem = playlist.getItem(index);
				if (audioItem != null) {
					updateStatus(audioItem.uri);
				
					// Stored progress is restored only when the audio service is not on this
					// track; otherwise refreshSeekBar already shows the live position.
					boolean isCurrentPlayer = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
					boolean autoplay = !isCurrentPlayer;
					
					if (autoplay) {
						restoreProgress(audioItem.uri);
					}
					
				}

				updateMenuItems();
			}
		}

		public void onServiceDisconnected(ComponentName name) {
			cacheBound = false;
			cacheService = null;
		}
	};

	private void updateStatus(String file) {
		if (cacheService != null) {
			CacheState cacheState = cacheService.getState(file);
			setStatusText(cacheState);
		}
	}


	private ServiceConnection audioConnection = new ServiceConnection() {

		// An empty reference unbinds at once and clears audioBinding, leaving serviceBound false
		// so the next onStart binds again.
		public void onServiceConnected(ComponentName name, IBinder service) {
			audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();

			if (audioService == null) {
				unbindService(audioConnection);
				audioBinding = false;
				return;
			}

			serviceBound = true;

			refreshSeekBar();

			// Playlists are reconciled: an empty service playlist receives ours, an equal one
			// replaces ours so both share one instance and its current index, and a different one
			// is replaced only when it is not preparing, playing or paused, so other playback is
			// not interrupted here.
			if (playlist != null) {
                Playlist servicePlaylist = audioService.getPlaylist();

                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                }
                else {
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        // same playlist; use the service's instance
                        playlist = servicePlaylist;
                    } 
                    else {
                    	if (servicePlaylist.state == PlaybackState.Preparing ||
                    		servicePlaylist.state == PlaybackState.Playing ||
                    		servicePlaylist.state == PlaybackState.Paused) {
                    		// do nothing
                    	}
                    	else {
                    		audioService.setPlaylist(playlist);
                    		audioService.playerType = 2;
                    	}
                    }
                }
                
                // Menu visibility depends on the service playlist, so the menu is rebuilt after
                // reconciliation.
                supportInvalidateOptionsMenu();

                // A service already paused on this track starts the blink on connect, as a Paused
                // broadcast would have done.
                if (audioService != null && playlist.getCurrentIndex()  == trackIndex) {
                    if (audioService.state == PlaybackState.Paused) {
                        AudioItem item = playlist.getCurrentItem();
                        if (item != null && item.isSameAs(audioService.getCurrentItem())) {
                            startBlink();
                        }
                    }
                }
            }
            else {
                // With no playlist of our own, the service playlist is taken only if its player
                // type is 2 and its owner matches this class by full class name or by classNameFragment
                // substring. The track shown is then the service's current one.
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() > 0 &&
                        audioService.getPlayerType() == 2) {
                    String clsn = getClass().getName();
                    if (clsn.equals(servicePlaylist.className) || clsn.contains(servicePlaylist.classNameFragment)) {
                        playlist = servicePlaylist;
                        showTrack(playlist.getCurrentIndex());
                    }
                }
			}
		}

		public void onServiceDisconnected(ComponentName name) {
			serviceBound = false;
			audioService = null;
		}
	};
	
	/**
	 * Main-thread handler, used for the delayed status restore after a deletion.
	 */
	private Handler handler = new Handler();
	/**
	 * Reschedules itself every second only while playing, so pausing, stopping, a cleared seekBar
	 * in onStop or a lost service ends the loop after a final update. Positions at or below 0 show
	 * 0:00.
	 */
	private Runnable progressUpdater = new Runnable() {
        public void run() {
            if (seekBar != null && audioService != null && (audioService.isPlaying() || audioService.isPaused())) {
            	boolean isPlayingPlaylist = audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
            	boolean isCurrentEpisode = isPlayingPlaylist && audioService.currentIndex == trackIndex;
                if (isCurrentEpisode) {
                	int position = audioService.getPosition();
                	if (position > 0) {
                		seekBar.setProgress(position);
                		setCurrentTime(TimeFormatter.format(position));
                	}
                	else {
                		seekBar.setProgress(0);
                		setCurrentTime("0:00");
                	}
                }
                if (audioService.isPlaying())
                    seekBar.postDelayed(progressUpdater, 1000);
            }
        }
    };
    
}
