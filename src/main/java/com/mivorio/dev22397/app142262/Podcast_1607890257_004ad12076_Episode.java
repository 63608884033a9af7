/*
 * Shows one episode of a podcast playlist and drives its playback, streaming and offline caching
 * through two bound services. The audio service plays the shared playlist, and the cache service
 * tracks each file's download state and saved position. onStart binds both services and registers
 * three local broadcast receivers, and onStop releases them all. Those receivers and the two
 * ServiceConnection callbacks are how state flows back into the seek bar, status text, play/pause
 * buttons and menus. trackIndex picks the item shown, and every broadcast is checked against that
 * item's URI before it touches the UI.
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

public class Podcast_1607890257_004ad12076_Episode extends MivorioActivity {
	
	// File download rule: Can download? Default is yes
	
	private static boolean downloadAllowed = true;
	
	/**
	 * Resolved once in onCreate from the collection activity's class name and used only to build
	 * the screen name in showTrack; -1 means not resolved yet.
	 */
	int analyticsId = -1;

	/**
	 * Playlist position of the episode on screen, or -1 when none is shown; getCurrentFile, the
	 * broadcast filters and the menus all derive from it. showTrack assigns it only after the
	 * playlist yields an item, and onSaveInstanceState stores it under "Track".
	 */
	private int trackIndex = -1;

    /**
     * When true, onCreateOptionsMenu pins the share action to the toolbar with its icon; when
     * false the share item is removed from the menu.
     */
    private boolean shareVisible = true;

    /**
     * Static, so one helper serves every instance; isParentReachable passes it this activity and
     * the string "material".
     */
    private static MivorioActivity.ActivityHelper reachability = new MivorioActivity.ActivityHelper();

    @Override
    protected boolean isParentReachable() {
        return reachability.isReachable(this, "material");
    }

	@Override
	public String[] getParentClassNamesArray() {
		// Reads the names from the activity_000_classes string array on each call.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Podcast_1607890257_004ad12076_activity_title);
	}
	
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Podcast Episode";
	}
	
	/**
	 * Defaults to STREAM and is overwritten from PodcastPreferences in onStart. The play button
	 * and the context-menu Play entry pass it to startPlayback, where it only matters for remote
	 * items that are not cached yet.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * Captured in onCreateOptionsMenu and null until the menu is first created, which is why every
	 * refresh method checks these items for null.
	 */
	private MenuItem gotoItem;
	private MenuItem downloadItem;
	private MenuItem cancelItem;
	private MenuItem deleteItem;
	
	/**
	 * Looked up lazily by the download receivers and hideDownloadProgress.
	 */
	private ProgressBar downloadProgress;
	
	/**
	 * STOPPED and READY clear the status line, so an idle episode shows no text; every other state
	 * shows its own label. The view is found lazily because onStop sets statusView to null.
	 */
	private void setCacheStatus(CacheItem.CacheState state) {
		if (statusView==null) statusView = (TextView)findViewById(R.id.status_text);
		if (statusView!=null) {
			if (state==CacheItem.CacheState.STOPPED || state==CacheItem.CacheState.READY) {
				statusView.setText("");
			} else {
				statusView.setText(state.getLabel(this));
			}
		}
	}
	
	/**
	 * Does nothing until the cache service is bound, so the status line keeps whatever it last
	 * showed.
	 */
	private void updateCacheStatus(String file) {
		if (audioCacheService!=null) {
			CacheItem.CacheState state = audioCacheService.getState(file);
			setCacheStatus(state);
		}
	}	
	
	private void setStatusMessage(String message) {
		if (statusView==null) statusView = (TextView)findViewById(R.id.status_text);
		if (statusView!=null) {
			statusView.setText(message);
		}
	}
	
	/**
	 * Null or empty URIs never match, so when getCurrentFile returns "" because there is no
	 * playlist or item, no broadcast is taken as being about this page.
	 */
	private boolean isCurrentFile(String uri) {
		return (uri!=null && uri.length()>0 && uri.equals(getCurrentFile()));
	}	
	
	/**
	 * Returns the URI of the item at trackIndex, or "" when there is no playlist or the playlist
	 * yields no item for that index.
	 */
	private String getCurrentFile() {
		String uri = "";
		if (playlist!=null) {
			AudioItem item = playlist.getItem(trackIndex);
			if (item!=null) {
				uri = item.uri;
			}
		}
		return uri;
	}

	/**
	 * Compares the playlist's own current index with the shown track; the audio service is not
	 * consulted.
	 */
	private boolean isCurrentTrack() {
		if (playlist!=null && playlist.getCurrentIndex()==trackIndex) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * True only when the audio service is bound, holds this same playlist and is positioned on the
	 * shown track. Callers rely on a false result when audioService is null, testing this before
	 * they dereference the service.
	 */
	private boolean isPlayingThisTrack() {
		if (audioService!=null && playlist!=null && playlist.isSamePlaylist(audioService.getPlaylist())) {
			if (audioService.currentIndex == trackIndex) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * True whenever the bound audio service holds this playlist, whatever its playback state;
	 * rewind and stop use it so they never act on a different playlist.
	 */
	private boolean isCurrentPlaylistPlaying() {
		if (audioService!=null && playlist!=null && playlist.isSamePlaylist(audioService.getPlaylist())) {
			return true;
			
		} else {
			return false;
		}
	}	

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}	
	
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}	
	
	/**
	 * Last swatch colour applied to the control bar and episode header.
	 */
	private int toolbarColor;
	/**
	 * Tint for the play and pause icons and the status and time labels; replaced by
	 * applyAccentColor.
	 */
	private int accentColor = 0xDFFFFFFF;
	
	/**
	 * An rgb of -1 means there is no swatch, so the control bar and header keep their layout
	 * backgrounds; the accent is applied either way.
	 */
	@Override
	protected void onToolbarSwatchReady(int rgb, int accent) {
		if (rgb!=-1) {
			toolbarColor = rgb;
			LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
			if (layout!=null) {
				layout.setBackgroundColor(toolbarColor);
			}
			layout = (LinearLayout) findViewById(R.id.episode_header);
			if (layout!=null) {
				layout.setBackgroundColor(toolbarColor);
			}		
		}
		applyAccentColor(accent);
	}
	
	/**
	 * An accent of -1 takes the text colour of the toolbar theme. If that theme attribute does not
	 * resolve, accentColor keeps its previous value, initially 0xDFFFFFFF.
	 */
	private void applyAccentColor(int accent) {
		if (accent==-1) {
			int theme = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
			if (theme!=0) {
				Context themedContext = ThemeUtils.createThemedContext(this, theme);
				accentColor = ThemeUtils.getTextColor(themedContext);
			}
		} else {
			accentColor = accent;
		}
		
		// SRC_IN replaces the icon's colours with the accent while keeping the icon's alpha shape.
		ImageView image = (ImageView)findViewById(R.id.play);
		if (image!=null) image.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);

		image = (ImageView)findViewById(R.id.pause);
		if (image!=null) image.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		
		TextView textView = (TextView)findViewById(R.id.time_current);
		if (textView!=null) textView.setTextColor(accentColor);
		
		textView = (TextView)findViewById(R.id.status_text);
		if (textView!=null) textView.setTextColor(accentColor);
		
		textView = (TextView)findViewById(R.id.time_total);
		if (textView!=null) textView.setTextColor(accentColor);
		
		textView = (TextView)findViewById(R.id.track_text);
		if (textView!=null) textView.setTextColor(accentColor);

		textView = (TextView)findViewById(R.id.date_text);
		if (textView!=null) textView.setTextColor(accentColor);
	}

	@Override
	protected void setContentView() {
	    setContentView(R.layout.audio_episode_main);
	}

	/**
	 * Obtained in onCreate; onStart registers the three receivers with it and onStop unregisters
	 * them.
	 */
	private LocalBroadcastManager broadcastManager;

	/**
	 * The playlist being viewed. It comes from the playlist manager, or audioConnection swaps in
	 * the audio service's instance, after which both sides refer to the same object.
	 */
	private Playlist playlist;

	private TextView statusView;
	private TextView currentTimeView;
	private TextView totalTimeView;
	
	/**
	 * Cached after the first lookup; updateControls keeps exactly one of the two visible.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;

	// Audio service
	
	private boolean audioBound;
	/**
	 * Set as soon as a bind is requested, before onServiceConnected runs, so onStart does not bind
	 * twice and onStop unbinds even if the connection never completed.
	 */
	private boolean audioBinding;
	private AudioService audioService;
	/**
	 * Created and registered in onStart and set back to null in onStop, so a non-null receiver
	 * field means it is registered.
	 */
	private AudioServiceReceiver audioReceiver;
	private FileDownloaderReceiver downloaderReceiver;
	
	// Audio cache service
	
	private boolean cacheBound;
	/**
	 * Same role as audioBinding, for the cache service connection.
	 */
	private boolean cacheBinding;
	private AudioCacheService audioCacheService;
	private AudioCacheServiceReceiver cacheReceiver;	
	
	/**
	 * Flipped by the blink timer's runnable on each tick to alternate the visibility of the
	 * current time.
	 */
	private boolean blinkVisible;
	
	/**
	 * Main-thread handler used for the delayed status restore after a cache deletion.
	 */
	private final Handler handler = new Handler();
	
	private SeekBar seekBar;

	/**
	 * Handles the audio service's broadcasts for playback state, position, track changes and
	 * errors. It is registered only between onStart and onStop, so it updates the page only while
	 * the page is started.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	
	        String action = intent.getAction();
	        
	        if ("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED".equals(action)) {
	        	
	        	// Extract information about the change
	        	
	        	String state = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.STATE");
	        	// Player type 2 is the value this activity passes to the audio service, so only
	        	// broadcasts carrying that type can be matched to this page.
	        	int type = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 0);
	        	AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev22397.app142262.extra.CURRENT_ITEM");
	        	CacheItem.CacheState cacheState;
	        	
	        	// A state change concerns this page only if the playlist's current index is the
	        	// shown track and the broadcast item matches the playlist's current item. Any
	        	// other broadcast, including one from another player type, resets the controls to
	        	// the idle play state.
	        	if (type==2 && playlist!=null && currentItem!=null && playlist.getCurrentIndex()==trackIndex && currentItem.isSameAs(playlist.getCurrentItem())) {			        		
	        		// state must name a PlaybackState constant; Enum.valueOf throws for any other
	        		// string, including null.
	        		AudioService.PlaybackState ps = AudioService.PlaybackState.valueOf(state);

	        		updateControls(ps==AudioService.PlaybackState.Playing);

	        		if (ps==AudioService.PlaybackState.Playing) {
	        			
	        			updateSeekBar();
		        		startBlink();
		        		
						// resolveState prefers the cache service's state, so a downloaded episode
						// keeps its cache label while it plays. PLAYING is shown only when the
						// cache reports NONE.
						cacheState = resolveState(getCurrentFile(), CacheItem.CacheState.PLAYING);
						setCacheStatus(cacheState);
		        	
		        	} else if (ps==AudioService.PlaybackState.Paused) {
					
		        		// stopBlink starts the blink timer, so a paused track's time flashes.
		        		stopBlink();
		        		
		        		setCacheStatus(CacheItem.CacheState.PAUSED);
		        	
		        	} else if (ps==AudioService.PlaybackState.Stopped) {
		        		
		        		// A stop returns the shown position to 0:00 and holds the time label
		        		// steady.
		        		resetProgress();
		        		startBlink();
		        		
						String filename = getCurrentFile();
						cacheState = resolveState(filename, CacheItem.CacheState.STOPPED);
						setCacheStatus(cacheState);
		        		
					} else if (ps==AudioService.PlaybackState.Preparing) {
						
		        		startBlink();
						
						// Buffering is shown only for remote items the cache does not hold, since
						// local and cached files need no network.
						if (playlist!=null) {
							AudioItem item = playlist.getItem(trackIndex);
							if (item!=null && item.isRemote() && (audioCacheService==null || !audioCacheService.isCached(item.uri))) {
								setStatusMessage(getString(R.string.buffering));
							}
						}
					}
					
					// Only a Playing state refreshes the go-to-current-track menu item.
					if (AudioService.PlaybackState.valueOf(state)==AudioService.PlaybackState.Playing) refreshMenuState();
					
	        	} else {
	    			// Another player or track
				
					resetProgress();
					updateControls(false);
	        		startBlink();
					
	        	}
	        	
	        } else if ("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED".equals(action)) {
	        	
	        	// Extract information about the position
	        	
	        	String file = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILE");
	        	// Positions for other files are ignored. A matching position is shown and also
	        	// stored in the cache service, where restoreProgress and updateSeekBar later read
	        	// it back.
	        	if (isCurrentFile(file)) {
	        		int position = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.SEEK_POSITION", 0);
	        		
					if (getSeekBar()!=null) {
						seekBar.setProgress(position);
	        			setCurrentTime(TimeFormatter.format(position));
	        		}
	        		
	        		if (audioCacheService!=null) {
	        			audioCacheService.setProgress(file, position);
	        		}
	        	}
	        	
	        } else if ("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
		
				// Nothing to do
	        	
	        } else if ("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED".equals(action)) {
				
				// When the service moves to another index of this same playlist the page follows
				// it; a track change in an unrelated playlist is ignored.
				int ti = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", -1);
				if (ti!=trackIndex && isCurrentPlaylistPlaying()) {
					showTrack(ti);
				}
				
	        } else if ("com.mivorio.dev22397.app142262.broadcast.ERROR".equals(action)) {
	
	        	// The error label is shown only while the audio service is bound.
	        	if (audioService!=null) {
	        		setCacheStatus(CacheItem.CacheState.ERROR);
	        	}
	        }
	    }
	}
	
	/**
	 * Shows download progress, cancellation and errors for the shown file; broadcasts about other
	 * URIs are ignored.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {
		
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	
	        String action = intent.getAction();
	        
	        if ("com.mivorio.dev22397.app142262.FileDownloader.broadcast.PROGRESS".equals(action)) {
	        	
	        	// Extract information about the change
	        	
	        	String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
	        	if (fromUri!=null && fromUri.length()>0 && fromUri.equals(getCurrentFile())) {
	        	
	        		long progress = intent.getLongExtra("com.mivorio.dev22397.app142262.extra.PROGRESS_BYTES", 0);
	        		long total = intent.getLongExtra("com.mivorio.dev22397.app142262.extra.TOTAL_BYTES", 0);
	        		
	        		// With a known total, the status shows bytes of total and the bar is scaled
	        		// through toProgressValue. With a total of 0 or less, only the text changes
	        		// and the bar is left as it was.
	        		if (total>0) {		 	        		
			 	        	setStatusMessage(TimeFormatter.formatProgress(context, progress, total, context.getString(R.string.downloading_x_of_y_bytesize))); 	
			        		
			        		int iprogress = TimeFormatter.toProgressValue(progress);
			        		int itotal = TimeFormatter.toProgressValue(total);
		
			        		if (downloadProgress==null) downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
			        		if (downloadProgress!=null) {
			        			downloadProgress.setMax(itotal);
			        			downloadProgress.setProgress(iprogress);
			        			
			        			// The bar stays visible while progress is below total and hides
			        			// once they are equal; converted values of 40 and 100 show it at
			        			// 40 of 100, while 100 and 100 hide it.
			        			downloadProgress.setVisibility(iprogress<itotal ? View.VISIBLE : View.GONE);
			        		}
	        		} else {
			        	setStatusMessage(TimeFormatter.formatProgress(context, progress, context.getString(R.string.downloading_x_bytesize)));	
	        		}
	        		
	        		// Each update can change which of download, cancel and delete apply, so the
	        		// cache menu is re-evaluated every time.
	        		refreshCacheMenu();
	        	}
	        	
	        } else if ("com.mivorio.dev22397.app142262.FileDownloader.broadcast.CANCELLED".equals(action)) {	 		
	        	
	        	String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
	        	if (fromUri!=null && fromUri.length()>0 && fromUri.equals(getCurrentFile())) {
	        		
					setCacheStatus(CacheItem.CacheState.CANCELLED);
	        		
	        		hideDownloadProgress();
					refreshCacheMenu();
	        	}
	
	        } else if ("com.mivorio.dev22397.app142262.FileDownloader.broadcast.ERROR".equals(action)) {	 			 			
	        	
	        	String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
	        	if (fromUri!=null && fromUri.length()>0 && fromUri.equals(getCurrentFile())) {
	        		
	        		// A non-empty message from the downloader is placed inside the error_message
	        		// string; otherwise the generic ERROR label is shown.
	        		String message = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
	        		if (message!=null && message.length()>0) {
		        		setStatusMessage(context.getString(R.string.error_message, message));	
			
	        		} else {
		        		setCacheStatus(CacheItem.CacheState.ERROR);
	        		}
	        		
	        		hideDownloadProgress();
					refreshCacheMenu();
	        	}	       		
	        }
	    }
	}	
	
	/**
	 * Looks the bar up lazily because it may not have been found yet.
	 */
	private void hideDownloadProgress() {
		if (downloadProgress==null) downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
		if (downloadProgress!=null) downloadProgress.setVisibility(View.GONE);
	}
	
	/**
	 * Tracks the cache service's file states for the shown episode and keeps the status line and
	 * cache menu items in step with them.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	
	        String action = intent.getAction();
	        
	        if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED".equals(action)) {
	        	
	 			// A cache file has been loaded
	        	
	        	String cacheFile = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILENAME");
	        	// Only loads of the two cache files this activity selects and preloads trigger a
	        	// menu refresh.
	        	if (cacheFile!=null && (cacheFile.equals("audio_cache.dat") || cacheFile.equals("Podcast_1607890257_004ad12076_cache.dat"))) {
	        		
	        		refreshCacheMenu();
	        	}
	        	
	        } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				
				String fileName = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if (fileName!=null && fileName.length()>0 && fileName.equals(getCurrentFile())) {
					
					refreshCacheMenu();
				}
	        	
	        } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				
				String fileName = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if (fileName!=null && fileName.length()>0 && fileName.equals(getCurrentFile())) {
					
					hideDownloadProgress();
					
					refreshCacheMenu();

					// Mark the current file as being downloaded
					
					CacheItem.CacheState state = CacheItem.CacheState.DOWNLOADED;
					
					setCacheStatus(CacheItem.CacheState.DOWNLOADED);
					
					// Records DOWNLOADED in the cache service. When this track is playing, the
					// live position is saved with the state; otherwise only the state changes.
					if (audioCacheService!=null && playlist!=null) {
						// isPlayingThisTrack ensures audioService is non-null before getPosition
						// is called; -1 marks the not-playing case.
						int progress = isPlayingThisTrack() ? audioService.getPosition() : -1;
						if (progress!=-1) {
							audioCacheService.setProgressAndState(fileName, progress, state);
						} else {							
							audioCacheService.setState(fileName, state);
						}
					}		
				}
	        	
	        } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED".equals(action)) {
				
				String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if (fromUri!=null && fromUri.length()>0 && fromUri.equals(getCurrentFile())) {
					
					setStatusMessage(context.getString(R.string.status_deleted));
					
					if (handler!=null) {
						// After 4500 ms the status line is restored. It shows PLAYING or PAUSED
						// when the audio service is playing or paused; otherwise it shows the
						// cache state of whatever file is current by then, and the cache menu is
						// refreshed.
						handler.postDelayed(new Runnable() {
							public void run() {
								if (audioService!=null) {
									if (audioService.isPlaying()) {
										setCacheStatus(CacheItem.CacheState.PLAYING);
									} else if (audioService.isPaused()) {
										setCacheStatus(CacheItem.CacheState.PAUSED);
									} else if (audioCacheService!=null) {
										updateCacheStatus(getCurrentFile());
									}
								} else if (audioCacheService!=null) {
									updateCacheStatus(getCurrentFile());
								}
								
								refreshCacheMenu();
							}
						}, 4500);
					}
			
					// A long toast confirms the deletion in addition to the temporary status text.
					Toast.makeText(Podcast_1607890257_004ad12076_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
	        	
	        } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED".equals(action)) {
	        	
	        	String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
	        	if (fromUri!=null && fromUri.length()>0 && fromUri.equals(getCurrentFile())) {
	        		
					setCacheStatus(CacheItem.CacheState.CANCELLED);
					refreshCacheMenu();
	        	}
	
	        } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR".equals(action)) {	
	        	
	        	String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
	        	if (fromUri!=null && fromUri.length()>0 && fromUri.equals(getCurrentFile())) {
	        		
	        		String message = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
	        		if (message!=null && message.length()>0) {
		        		// Same message rule as the downloader's error branch; the download bar is
		        		// not hidden here.
		        		setStatusMessage(context.getString(R.string.error_message, message));		        			

	        		} else {
		        		setCacheStatus(CacheItem.CacheState.ERROR);
	        		}
	        		
					refreshCacheMenu();
	        	}
	        	
	        } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				
	        	String file = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILE");
	        	if (file!=null && file.length()>0 && file.equals(getCurrentFile())) {
	        		
		        	// The status is converted with valueOf, so it must name a CacheState constant;
		        	// a missing status is ignored.
		        	String stateStr = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.STATUS");
		        	if (stateStr!=null) {
		        		CacheItem.CacheState state = CacheItem.CacheState.valueOf(stateStr);
		        		setCacheStatus(state);
		        		refreshCacheMenu();
		        	}
	        	}
	        }
	    }		
	}

	/**
	 * Shows exactly one of play or pause and points the buttons container at the matching action,
	 * so a tap anywhere in it toggles playback.
	 */
	private void updateControls(boolean playing) {
		if (playButton==null) playButton = (ImageButton)findViewById(R.id.play);
		if (pauseButton==null) pauseButton = (ImageButton)findViewById(R.id.pause);
		if (buttonsView==null) buttonsView = findViewById(R.id.buttons);
		
		if (buttonsView!=null) buttonsView.setOnClickListener(playing ? pauseClick : playClick);
		
		if (playButton!=null) {
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		}
		if (pauseButton!=null) {
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * Reconciles playlists on connection. The page adopts the service's instance when both are the
	 * same playlist, and hands its own playlist to the service when the service's playlist is
	 * empty or idle. A different playlist that is preparing, playing or paused is left alone.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {
	 
		// Wire into the audio service
		 
	    public void onServiceConnected(ComponentName className, IBinder service) {
	    
	        // We've bound to audioService, cast the IBinder and get the service instance
	        
	        ServiceBinder binder = (ServiceBinder) service;
	        audioService = (AudioService) binder.serviceReference.get();
	        // When get() yields null, audioBound stays false; onStop still unbinds, as audioBinding is set.
	        if (audioService==null) return;
	        
	        audioBound = true;
	        
	        // The seek bar is refreshed first so a track that is already playing shows its live
	        // position.
	        updateSeekBar();

			if (playlist!=null) {
				
				Playlist apl = audioService.getPlaylist(); // First check the audio service's current playlist
				if (apl!=null && apl.size()!=0) {
					if (playlist.isSamePlaylist(apl)) {
					
						playlist = apl;
		
					} else if (apl.state!=AudioService.PlaybackState.Preparing && apl.state!=AudioService.PlaybackState.Playing && apl.state!=AudioService.PlaybackState.Paused) {
						// The other playlist is not active - hand ours to the audio service
						
						audioService.setPlaylist(playlist);
						// Player type 2 marks the playlist as set by this kind of page; a page
						// without a playlist checks the same value further down before adopting
						// one.
						audioService.playerType = 2;
					}
					
				} else { // The audio service doesn't have a playlist yet
					
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
				}
				
				// The options menu is rebuilt because go-to, download and delete visibility depend
				// on the service.
				supportInvalidateOptionsMenu();

				// If the service is paused on this same item, the paused time starts blinking.
				if (audioService!=null && playlist.getCurrentIndex()==trackIndex) {
					if (audioService.state==AudioService.PlaybackState.Paused) {
						AudioItem currentItem = playlist.getCurrentItem();
						if (currentItem!=null) {
							AudioItem playingItem = audioService.getCurrentItem();
							if (currentItem.isSameAs(playingItem)) {
								stopBlink();
							}	
						}											
					}
				}
				
			} else if (playlist==null) { // No playlist yet
			
				Playlist pl = audioService.getPlaylist(); // Check if the audio service has a current playlist
				// A page opened without a playlist adopts the service's playlist only under three
				// conditions. The playlist must be non-empty and set with player type 2. The class
				// names must match, or this class name must contain the playlist's class-name
				// fragment.
				if (pl!=null && pl.size()>0 && audioService.getPlayerType()==2) {
				
					String ourClassName = Podcast_1607890257_004ad12076_Episode.this.getClass().getName();
					String playlistClass = pl.className;
					
					if (ourClassName.equals(playlistClass) || ourClassName.contains(pl.classNameFragment)) {
					
						// Viewing the same collection
						
						playlist = pl; // Adopt the playlist
						showTrack(playlist.getCurrentIndex()); // Display its current track
					}
				}
			}
	    }

	    // Clears the bound service; audioBinding is left as it was.
	    public void onServiceDisconnected(ComponentName name) {
	    	audioBound = false;
	    	audioService = null;
	    }
	};
	
	/**
	 * On connection, points the cache service at the shared cache file and preloads this podcast's
	 * cache file. It then shows the current episode's cache state and saved position.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		 
		// Wire into the audio cache service
		 
	    public void onServiceConnected(ComponentName className, IBinder service) {
	    
	        // We've bound to audioCacheService, cast the IBinder and get the service instance
	        
	        ServiceBinder binder = (ServiceBinder) service;
	        
	        audioCacheService = (AudioCacheService) binder.serviceReference.get();	        
	        // Marked bound even when the reference yields null, so onStop still unbinds; every use
	        // checks audioCacheService for null.
	        cacheBound = true;
	        
	        if (audioCacheService!=null) {
				audioCacheService.setCurrentFile("audio_cache.dat");
				
				audioCacheService.preload("Podcast_1607890257_004ad12076_cache.dat");

				if (playlist!=null) {
					AudioItem current = playlist.getItem(trackIndex);
					if (current!=null) {
						updateCacheStatus(current.uri);
						
						// The saved position is restored only when the audio service is not on
						// this track; otherwise updateSeekBar shows the live position and the
						// saved one would overwrite it.
						if (audioService==null || !playlist.isSamePlaylist(audioService.getPlaylist()) || audioService.currentIndex!=trackIndex) {
							restoreProgress(current.uri);
						}
					}
					
					refreshCacheMenu();
				}
	        }
	    }

	    public void onServiceDisconnected(ComponentName name) {
	    	cacheBound = false;
	    	audioCacheService = null;
	    }
	};
	 
	/**
	 * Plays with the player type read from preferences.
	 */
	private View.OnClickListener playClick = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			startPlayback(playerType);
			
			getActivityTitleForAnalytics();
		}
	};

	private View.OnClickListener pauseClick = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			pausePlayback();
		}
	};	
	
	/**
	 * Returns NONE while the cache service is unbound.
	 */
	private CacheItem.CacheState getCacheState(String file) {
		if (audioCacheService!=null) {
			return audioCacheService.getState(file);
		} else {
			return CacheItem.CacheState.NONE;
		}
	}
	
	/**
	 * The cache state wins unless it is NONE. With a DOWNLOADED file and listenerState PLAYING the
	 * result is DOWNLOADED; with no cache service, or a cache state of NONE, it is PLAYING.
	 */
	private CacheItem.CacheState resolveState(String filename, CacheItem.CacheState listenerState) {
		CacheItem.CacheState stateToDisplay = CacheItem.CacheState.NONE;
		if (audioCacheService!=null) {
			stateToDisplay = audioCacheService.getState(filename);
		}
		if (stateToDisplay==CacheItem.CacheState.NONE) stateToDisplay = listenerState;
		return stateToDisplay;
	}
	
	private boolean isQueuedOrDownloading(String file) {
		if (audioCacheService==null) {
			return false;
		} else {
			CacheItem.CacheState state = audioCacheService.getState(file);
			if (state==CacheItem.CacheState.QUEUED || state==CacheItem.CacheState.DOWNLOADING) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * False when the cache service is unbound or the file is QUEUED, DOWNLOADING, DOWNLOADED or
	 * PLAYING. Any other state, such as NONE, PAUSED, STREAMING, CANCELLED or ERROR, allows a
	 * download.
	 */
	private boolean isDownloadable(String file) {
		if (audioCacheService==null) {
			return false;
		} else {
			CacheItem.CacheState state = audioCacheService.getState(file);
			if (state==CacheItem.CacheState.QUEUED || state==CacheItem.CacheState.DOWNLOADING || state==CacheItem.CacheState.DOWNLOADED || state==CacheItem.CacheState.PLAYING) {
				return false;
			} else {
				return true;
			}
		}
	}

    /**
     * Falls back to 0, so playback starts from the beginning when no seek bar exists.
     */
    private int getSeekPosition() {
    	if (getSeekBar()!=null) {
    		return seekBar.getProgress();
		} else {
			return 0;
		}
    }
    
    // Play, stream or download the current track
    
    private void startPlayback(PlayerType type) {
		// Does nothing unless trackIndex is valid for the playlist. The service receives this
		// playlist, player type 2 and the active flag before any PLAY intent, so the TRACK_INDEX
		// extra indexes this playlist.
		if (playlist!=null && playlist.isValidIndex(trackIndex)) {
			if (audioService!=null) {
				audioService.setPlaylist(playlist);
				audioService.playerType = 2;
				
				audioService.setActive(true);
			}
			
			AudioItem current = playlist.getItem(trackIndex);
			if (current!=null) {
				// Local files and live streams go straight to the audio service; the cache is
				// involved only in recording the start position.
				if (current.isLocal() || current.isLiveStream()) {
					Intent audioServiceIntent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					audioServiceIntent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
					audioServiceIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);

					// The start position comes from the seek bar, so a position dragged or
					// restored before pressing play is used. A bar at 90000 sends SEEK_TO 90000
					// and records 90000 as the file's saved progress.
					int seekPosition = getSeekPosition();
					audioServiceIntent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", seekPosition);
					if (audioCacheService!=null) {
						audioCacheService.setProgress(current.uri, seekPosition);
					}

					setCacheStatus(CacheItem.CacheState.PLAYING);
					
					startAndBind(audioServiceIntent);
					
				} else if (current.isLiveStream() || !current.isRemote()) {
					// Nothing to play
					
				} else if (audioCacheService!=null) {
					// Remote items need the bound cache service; a cached copy plays through the
					// same PLAY intent.
					if (audioCacheService.isCached(current.uri)) {
						
						// Play from the cache
						
						Intent audioServiceIntent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
						audioServiceIntent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
						audioServiceIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);

						int seekPosition = getSeekPosition();
						audioServiceIntent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", seekPosition);
						audioCacheService.setProgress(current.uri, seekPosition);

						// STREAMING is shown only when the service is already streaming this same
						// file; otherwise a cached play shows PLAYING.
						CacheItem.CacheState cacheState = audioService!=null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isStreaming() ? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING;
						setCacheStatus(cacheState);

						startAndBind(audioServiceIntent);
						
					} else {
						// For an uncached remote item the player type decides: STREAM plays over
						// the network, and any other value queues a download instead of playing.
						if (type==PlayerType.STREAM) {
							// Stream
							
							Intent audioServiceIntent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
							audioServiceIntent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
							audioServiceIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);

							int seekPosition = getSeekPosition();
							audioServiceIntent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", seekPosition);
							audioCacheService.setProgress(current.uri, seekPosition);
							
							// Shows PLAYING only when the service is already playing this file
							// from local storage; otherwise it shows STREAMING.
							CacheItem.CacheState cacheState = audioService!=null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isPlayingLocal() ? CacheItem.CacheState.PLAYING : CacheItem.CacheState.STREAMING;
							setCacheStatus(cacheState);
							
							startAndBind(audioServiceIntent);
							
						} else {
							// Download
							
							if (isDownloadable(current.uri)) {
								// A download is queued only for a downloadable state, a non-empty
								// URI and available external storage, and the seek position is
								// saved first. A false return from queueDownload, or missing
								// storage, shows a toast.
								String fileName = current.uri;
								if (fileName!=null && fileName.length()>0) {
									if (StorageUtils.isExternalStorageAvailable()) {
										audioCacheService.setProgress(current.uri, getSeekPosition());
										if (!audioCacheService.queueDownload(fileName, true)) {
											Toast.makeText(Podcast_1607890257_004ad12076_Episode.this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
										}
									} else {
										Toast.makeText(Podcast_1607890257_004ad12076_Episode.this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
									}
								}
							}
						}
					}
					
				} else {
    	    		// Without the bound cache service a remote item can be neither played nor
    	    		// downloaded.
    	    		Toast.makeText(Podcast_1607890257_004ad12076_Episode.this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
				}
			}
		}    	
    }
    
	/**
	 * Context menu ids; addMenuItem uses them to skip an entry that is already in the menu.
	 */
	private static final int CONTEXT_MENU_PLAY_CACHED = 11;
	private static final int CONTEXT_MENU_DOWNLOAD = 12;
	private static final int CONTEXT_MENU_CANCEL = 13;
	private static final int CONTEXT_MENU_STREAM = 14;
	private static final int CONTEXT_MENU_PLAY = 15;
	private static final int CONTEXT_MENU_PAUSE = 16;
	private static final int CONTEXT_MENU_STOP = 17;
	private static final int CONTEXT_MENU_REWIND = 18;
	private static final int CONTEXT_MENU_DELETE = 19;	
	
    /**
     * Builds the long-press menu for the play, pause and buttons views; it stays empty unless the
     * cache service is bound and a playlist exists. An uncached remote item offers download,
     * cancel, stream, pause and stop as state allows. Any other item offers play, pause and stop.
     * Both cases can then add rewind and delete.
     */
    @Override    
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        if (menu==null) return;
        
        menu.setHeaderTitle(R.string.audio_context_menu_title);

		if (audioCacheService!=null && playlist!=null) {
			AudioItem item = playlist.getItem(trackIndex);
	
			// getCurrentFile is the URI of this same item, so the cached check applies to it.
			if (item!=null && item.isRemote() && !audioCacheService.isCached(getCurrentFile())) { // Not in the cache yet
				
				if (downloadAllowed && isDownloadable(getCurrentFile())) {			
		       		// Download and play and download links

		    		addMenuItem(menu, CONTEXT_MENU_PLAY_CACHED, R.string.audio_context_menu_download_and_play);			    			
		    		
		    		addMenuItem(menu, CONTEXT_MENU_DOWNLOAD, R.string.audio_context_menu_download);
				}
				
	       		// Cancel link
				
				if (isQueuedOrDownloading(getCurrentFile())) {
		    		addMenuItem(menu, CONTEXT_MENU_CANCEL, R.string.audio_context_menu_cancel_download);
				}

				// Stream
				
				String currentFile = getCurrentFile();
				boolean canStream = false;
				if (audioCacheService!=null) {
					CacheItem.CacheState state = audioCacheService.getState(currentFile);
					// Streaming is offered only when the file is not already streaming,
					// downloading, downloaded, playing or paused.
					canStream = state!=CacheItem.CacheState.STREAMING && state!=CacheItem.CacheState.DOWNLOADING && state!=CacheItem.CacheState.DOWNLOADED && state!=CacheItem.CacheState.PLAYING && state!=CacheItem.CacheState.PAUSED;
				}
				if (canStream) {
					addMenuItem(menu, CONTEXT_MENU_STREAM, R.string.audio_context_menu_stream);
				}

        		// Pause
    			
	        	if (isPlayingThisTrack() && audioService.isPlaying()) {
	        		addMenuItem(menu, CONTEXT_MENU_PAUSE, R.string.audio_context_menu_pause);
	        	}

        		// Stop
    			
	        	if (isPlayingThisTrack() && (audioService.isPlaying() || audioService.isPaused())) {
	        		addMenuItem(menu, CONTEXT_MENU_STOP, R.string.audio_context_menu_stop);
	        	}
	        
			} else if (audioService==null) {
	        	// With no audio service isPlayingThisTrack is false, so the condition
	        	// short-circuits and Play is always added here.
	        	if (!isPlayingThisTrack() || !audioService.isPlaying()) {
	        		addMenuItem(menu, CONTEXT_MENU_PLAY, R.string.audio_context_menu_play);
	        	}
			} else {
        		// Play
				
	        	if (!isPlayingThisTrack() || !audioService.isPlaying()) {
	        		addMenuItem(menu, CONTEXT_MENU_PLAY, R.string.audio_context_menu_play);
	        	}
    			
        		// Pause
    			
	        	if (isPlayingThisTrack() && audioService.isPlaying()) {
	        		addMenuItem(menu, CONTEXT_MENU_PAUSE, R.string.audio_context_menu_pause);
	        	}		        		

        		// Stop
    			
	        	if (isPlayingThisTrack() && (audioService.isPlaying() || audioService.isPaused())) {
	        		addMenuItem(menu, CONTEXT_MENU_STOP, R.string.audio_context_menu_stop);
	        	}
			}
		
	    	// Rewind (only displayed when there is a progress)
			
			if (seekBar!=null && seekBar.getProgress()>0) {
				addMenuItem(menu, CONTEXT_MENU_REWIND, R.string.audio_context_menu_rewind);
			}		
	    	
			// Delete
			
			if (audioCacheService.isCached(getCurrentFile())) {
				addMenuItem(menu, CONTEXT_MENU_DELETE, R.string.audio_context_menu_delete);
			}
		}		
    }
	
	/**
	 * Adds the entry only if no item with that id exists yet.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int stringId) {
		if (menu.findItem(id)==null) {
			menu.add(Menu.NONE, id, Menu.NONE, stringId);
		}
	}	

	/**
	 * Entries that start playback break to the final return; every other handled entry returns
	 * directly.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    
		Intent audioServiceIntent;
		
		switch (item.getItemId()) {
			// Clears the saved position of this page's track, and seeks the service only when it
			// is on that track.
			case CONTEXT_MENU_REWIND:
				if (isCurrentPlaylistPlaying()) {
					if (isPlayingThisTrack()) {
						audioService.seekTo(0);
					}

					if (audioCacheService!=null) {
		     			audioCacheService.setProgress(getCurrentFile(), 0);
					}			
					
	        		if (getSeekBar()!=null) {
		        		seekBar.setProgress(0);
		        		setCurrentTime("0:00");
	        		}
				}
				return true;
				
			case CONTEXT_MENU_PLAY_CACHED:
				// Download the episode and play it when the download completes
				
				if (playlist!=null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem!=null) {
						// Each PendingIntent gets a fresh request code from RequestCodes, since
						// the system reuses a PendingIntent whose request code and intent match an
						// existing one.
						int requestCode = RequestCodes.next();
						PendingIntent pendingIntent = Podcast_1607890257_004ad12076.getPlayPendingIntent(this, playlist, trackIndex, audioItem.title, requestCode);
						
						if (audioCacheService!=null) {
							audioCacheService.queueDownloadWithOptions(getCurrentFile(), false, true, pendingIntent);
							
						} else {
							// Without a bound cache service, the same request goes out as a
							// DOWNLOAD intent with AUTOPLAY true and the PendingIntent attached,
							// which also starts the service.
							Intent audioCacheServiceIntent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							audioCacheServiceIntent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFile());
							audioCacheServiceIntent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", true);		
							audioCacheServiceIntent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY_INTENT", pendingIntent);							
							
							startService(audioCacheServiceIntent);	
						}
					} else {
						// With no item, or no playlist, nothing is queued.
						return true;
					}
				} else {
					return true;
				}
				
				getActivityTitleForAnalytics();
				return true;
				
			case CONTEXT_MENU_STREAM:
				startPlayback(PlayerType.STREAM);
				
				getActivityTitleForAnalytics();
				break;
				
			case CONTEXT_MENU_PLAY:
				startPlayback(playerType);
				
				getActivityTitleForAnalytics();
				break;
				
			case CONTEXT_MENU_PAUSE:
				// Pause is ignored unless the service is on this track.
				if (isPlayingThisTrack()) {
					pausePlayback();
				}
				return true;
				
            case CONTEXT_MENU_STOP:
            	if (isCurrentPlaylistPlaying()) {
	        		// STOP is sent only when the service holds this playlist, and it stops
	        		// whichever of its tracks is active.
	        		audioServiceIntent = new Intent("com.mivorio.dev22397.app142262.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(audioServiceIntent);
            	}

            	return true;
    	    	
			case CONTEXT_MENU_DELETE:
				// Deletion finishes asynchronously; the DELETED broadcast then updates the status
				// line and menus.
				if (audioCacheService!=null) {
					audioCacheService.deleteCache(getCurrentFile());
				} else {
					audioServiceIntent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					audioServiceIntent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFile());
					startService(audioServiceIntent);
				}				
				return true;    	

			case CONTEXT_MENU_DOWNLOAD:
				
				if (audioCacheService!=null) {
					// The result arrives later through the cache receiver's DOWNLOADING and
					// DOWNLOADED broadcasts.
					audioCacheService.queueDownload(getCurrentFile(), false);
				
				} else {
					audioServiceIntent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					audioServiceIntent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFile());
					audioServiceIntent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);					
					
					startService(audioServiceIntent);	
				}
				return true;

			case CONTEXT_MENU_CANCEL:
				// Cancel has no intent fallback, so it does nothing while the cache service is
				// unbound.
				if (audioCacheService!=null) {
					audioCacheService.cancelDownload(getCurrentFile());
				}
				return true;
				
			default:
				return super.onContextItemSelected(item);
		}
		
		// Reached only by the Stream and Play entries.
		return true;
	}
	
	// Pause the playback

	private void pausePlayback() {
		// Pauses only when the service holds this playlist and is on this track. The cache entry
		// is marked PAUSED before the PAUSE intent is sent.
		if (audioService!=null && playlist!=null) {
			if (playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex==trackIndex) {
				
        		if (audioCacheService!=null) {
        			audioCacheService.setState(getCurrentFile(), CacheItem.CacheState.PAUSED);
        		}
        		
				Intent audioServiceIntent = new Intent("com.mivorio.dev22397.app142262.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
				startService(audioServiceIntent);
			}
		}
	}
    
	// Start and bind to the audio service

	private void startAndBind(Intent audioServiceIntent) {
		// A started service keeps running after this activity unbinds. Binding is requested only
		// when not bound, with audioBinding marking it pending; an existing binding just refreshes
		// the seek bar.
		startService(audioServiceIntent);
		if (!audioBound) {
			// This will call the ServiceConnection after binding successfully
			
    		audioBinding = true;
    		bindService(audioServiceIntent, audioConnection, Context.BIND_AUTO_CREATE);
    		
		} else {			
	        // Service is active
    		
    		updateSeekBar();
		}
	}
	
	/**
	 * Looks up the seek bar lazily, then zeroes it and the time label.
	 */
	private void resetProgress() {
		if (seekBar==null) seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar!=null) seekBar.setProgress(0);
		setCurrentTime("0:00");
		
	}

	/**
	 * Shows the item at index and makes it the current track; an index with no item leaves
	 * everything unchanged. After filling the text views it restores saved progress and resyncs
	 * the menus and playback controls.
	 */
	private void showTrack(int index) {
        if (playlist==null) return;
        
        AudioItem item = playlist.getItem(index);
        if (item!=null) {
        	trackIndex = index;
        	
        	String title = item.title;
        	String description = item.description;
        	String artist = item.artist!=null ? item.artist : "";
        	String date = "";
			// A parseable date is shown as a span relative to now, such as 2 days ago, with
			// abbreviated units; an unparseable one is shown exactly as written.
			if (item.date!=null && item.date.length()>0) {
				Date d = DateParser.parse(item.date);
				Date today = new Date();
				if (d!=null) {
					date = DateUtils.getRelativeTimeSpanString(d.getTime(), today.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();	
				} else {
					date = item.date;
				}
			}
        	
			TextView titleView = (TextView)findViewById(R.id.title_text);
			if (titleView!=null) titleView.setText(title);
			
			TextView trackView = (TextView)findViewById(R.id.track_text);
			
			// The position is shown one-based: trackIndex 0 in a 12-item playlist shows 1 of 12.
			if (trackIndex!=-1 && playlist!=null) {
				String trackIndexStr = getString(R.string.x_of_y, trackIndex+1, playlist.size());
				if (trackView!=null) {
					trackView.setText(trackIndexStr);
					trackView.setVisibility(View.VISIBLE);
				}
			} else {
				if (trackView!=null) trackView.setVisibility(View.GONE);
			}
			
			TextView dateView = (TextView)findViewById(R.id.date_text);
			if (date!=null && date.length()>0) {
				if (dateView!=null) {
					dateView.setText(date);
					dateView.setVisibility(View.VISIBLE);
				}
			} else {
				if (dateView!=null) dateView.setVisibility(View.GONE);
			}
			
			TextView descriptionView = (TextView)findViewById(R.id.description_text);
			// A null description shows the no_description string instead.
			if (descriptionView!=null) descriptionView.setText(description!=null ? description : getString(R.string.no_description));
			
			TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
			View artistLine = findViewById(R.id.artist_line);
        	TextView artistView = (TextView)findViewById(R.id.artist_text);        	
        	
			// The artist heading, divider and text are shown or hidden together; a null artist was
			// already turned into "" above.
			if (artist.length()>0) {				
				if (artistHeading!=null) artistHeading.setVisibility(View.VISIBLE);
				if (artistLine!=null) artistLine.setVisibility(View.VISIBLE);				
				if (artistView!=null) {
					artistView.setText(artist);
					artistView.setVisibility(View.VISIBLE);
				}
			} else {
				if (artistHeading!=null) artistHeading.setVisibility(View.GONE);
				if (artistLine!=null) artistLine.setVisibility(View.GONE);
				if (artistView!=null) artistView.setVisibility(View.GONE);
			}
			
			updateCacheStatus(item.uri);
			// The download bar stays only if this file is actively downloading, since it may still
			// hold a previous episode's progress.
			if (getCacheState(item.uri)!=CacheItem.CacheState.DOWNLOADING) hideDownloadProgress();
			
			// The duration is scaled by 1000 for the seek bar, so 300 gives a maximum of 300000. A
			// duration of 0 or less leaves the previous maximum and total time in place.
			if (item.duration>0) {
				setTotalTime(TimeFormatter.formatDuration(item.duration));
				
				if (getSeekBar()!=null) {
					seekBar.setMax(item.duration*1000);
				}
			}
			
			// restoreProgress runs before syncPlaybackUi, so a playing track's live position, or a
			// stopped track's reset to 0, replaces the saved one.
			restoreProgress(item.uri);
			
			refreshMenuState();
			refreshCacheMenu();
			
        	syncPlaybackUi();
			
			getActivityTitleForAnalytics();	
			
			String screenName = "Podcast ("+AppHelper.getActivityTitle(this, analyticsId)+")";
		}		
	}
	
	/**
	 * Aligns the controls and status with the audio service for the shown track. When the service
	 * is on another track the playback state stays null, so only the play button is shown and the
	 * status line is left alone.
	 */
	private void syncPlaybackUi() {
		if (audioService!=null) {
			// Configure the play/pause control
			
			boolean thisTrack = isPlayingThisTrack();
			updateControls(thisTrack && audioService.isPlaying());
			
			CacheItem.CacheState state;
			
			AudioService.PlaybackState ps = thisTrack ? audioService.getState() : null;
			if (ps==AudioService.PlaybackState.Playing) {
				updateSeekBar();
				startBlink();
				state = resolveState(getCurrentFile(), CacheItem.CacheState.PLAYING);
				setCacheStatus(state);
				
			} else if (ps==AudioService.PlaybackState.Paused) {
				stopBlink();
				state = CacheItem.CacheState.PAUSED;
				setCacheStatus(state);
				
			} else if (ps==AudioService.PlaybackState.Stopped) {
				resetProgress();
				startBlink();
				state = resolveState(getCurrentFile(), CacheItem.CacheState.STOPPED);
				setCacheStatus(state);
				
			} else if (ps==AudioService.PlaybackState.Preparing) {
				startBlink();
				
				if (playlist!=null) {
					AudioItem item = playlist.getItem(trackIndex);
					if (item!=null && item.isRemote() && (audioCacheService==null || !audioCacheService.isCached(item.uri))) {
						setStatusMessage(getString(R.string.buffering));
					}
				}
				
			}
		}
	}
	
	/**
	 * Looks the seek bar up again on every call because onStop clears the field. When the service
	 * is prepared on this track, the bar takes the service's duration and position, and a
	 * one-second position poll starts if it is playing. Otherwise the bar shows the cache
	 * service's saved progress, or 0.
	 */
	private void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
 		if (seekBar==null || audioService==null) {
 			return;
 		} else {
 			boolean isSamePlaylist = playlist!=null && playlist.isSamePlaylist(audioService.getPlaylist()) ? true : false; // Order here is important to ensure that audioService.trackIndex is not accessed if the comparison fails
 			boolean isSameTrack = isSamePlaylist && audioService.currentIndex == trackIndex;
			if (audioService.isPrepared() && isSameTrack) {
				seekBar.setMax(audioService.getDuration());
				// Update progress
				
				int message = audioService.getPosition();
				
				String currentTimeStr; 
				if (message>0) {
					seekBar.setProgress(message);			
					currentTimeStr = TimeFormatter.format(message);
					
				} else {
					seekBar.setProgress(0);			
					currentTimeStr = "0:00";
				}
				
				setCurrentTime(currentTimeStr);

				// Update total
				
				String totalTimeText;
				int duration = audioService.getDuration();
				if (duration>0) {
					totalTimeText = TimeFormatter.format(duration);
					
				} else {
					totalTimeText = "0:00";
				}
				
				setTotalTime(totalTimeText);
				
				// Posts positionUpdater, which reposts itself every 1000 ms while the service
				// keeps playing.
				if (audioService.isPlaying()) seekBar.postDelayed(positionUpdater, 1000);
				
			} else {
				AudioItem item = playlist!=null ? playlist.getItem(trackIndex) : null;
				if (audioCacheService!=null && item!=null) {
					// See if we have a saved position to load
					
					int progress = audioCacheService.getProgress(item.uri);					
					
					String currentTimeStr; 
					if (progress>0) {
						seekBar.setProgress(progress);
						
						currentTimeStr = TimeFormatter.format(progress);
						
					} else {
						seekBar.setProgress(0);
						
						currentTimeStr = "0:00";
					}
					setCurrentTime(currentTimeStr);

				} else {
					seekBar.setProgress(0);
				}
			}
			// The listener is reattached on each call, and only user drags act. A drag seeks the
			// service if it is on this track, and always updates the time label and saved
			// progress, so a position picked before playing is later used by startPlayback.
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener () {
				public void onProgressChanged(SeekBar seekBar, int position, boolean dragged) {
					if (dragged && audioService!=null) {
			 			boolean isSamePlaylist = playlist!=null && playlist.isSamePlaylist(audioService.getPlaylist()) ? true : false;
			 			boolean isSameTrack = isSamePlaylist && audioService.currentIndex == trackIndex;
			 			if (isSameTrack) audioService.seekTo(position);
			 			setCurrentTime(TimeFormatter.format(position));
			 			
			 			if (audioCacheService!=null) {
			     			audioCacheService.setProgress(getCurrentFile(), position);
			 			}
					}
				}

				public void onStartTrackingTouch(SeekBar seekBar) { } // Do nothing

				public void onStopTrackingTouch(SeekBar seekBar) { } // Do nothing
			});
			
			// The controls follow live playback only when the service is playing this very track.
			if (audioService.isPlaying() && isSameTrack) {
				updateControls(true);
			} else {
				updateControls(false);
			}
 		}
	}
	
	/**
	 * Shows the saved position only when it is above 0; a saved value of 0 or less leaves the bar
	 * as it is.
	 */
	private void restoreProgress(String file) {
		if (audioCacheService!=null) {
			int progress = audioCacheService.getProgress(file);
			if (progress>0) {
    			if (getSeekBar()!=null) {
    				seekBar.setProgress(progress);
    				setCurrentTime(TimeFormatter.format(progress));
    			}
			}
		}
	}
	
	/**
	 * Lazy accessor; callers then use the field directly once this returns non-null.
	 */
	private SeekBar getSeekBar() {
		if (seekBar==null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		return seekBar;
	}
	
	// Refresh the Go > Current Track menu item's visibility
	
	private void refreshMenuState() {
		// Shows the go-to item only when the service is bound and a track is shown. The service
		// must also hold this playlist, and the playlist's current index must be another track.
		// The menu is invalidated only when visibility actually changes.
		if (gotoItem!=null) {
			boolean visible = gotoItem.isVisible();
			boolean shouldBeVisible = audioService!=null && trackIndex!=-1 && isCurrentPlaylistPlaying() && !isCurrentTrack();
			if (visible!=shouldBeVisible) {
				gotoItem.setVisible(shouldBeVisible);
				supportInvalidateOptionsMenu();
			}
		}
	}
	
	private void setCurrentTime(String timeStr) {
		if (currentTimeView==null) currentTimeView = (TextView)findViewById(R.id.time_current);    		
		if (currentTimeView!=null) currentTimeView.setText(timeStr);
	}

	private void setTotalTime(String totalTimeText) {
		if (totalTimeView==null) totalTimeView = (TextView)findViewById(R.id.time_total);    		
		if (totalTimeView!=null) totalTimeView.setText(totalTimeText);
	}

	/**
	 * Runs on the seek bar's message queue, polling the position while the service is playing or
	 * paused and this track is current. It reposts itself only while the service plays, so pausing
	 * ends the polling after one more update.
	 */
	private Runnable positionUpdater = new Runnable() {
		public void run() {
			if (seekBar!=null && audioService!=null && (audioService.isPlaying() || audioService.isPaused())) {
		 		boolean isSamePlaylist = playlist!=null && playlist.isSamePlaylist(audioService.getPlaylist()) ? true : false;
	 			boolean isSameTrack = isSamePlaylist && audioService.currentIndex == trackIndex;
				if (isSameTrack) {
					int message = audioService.getPosition();
	
					String timeStr;
					if (message>0) {
						seekBar.setProgress(message);
						
						timeStr = TimeFormatter.format(message);
						
					} else {
						seekBar.setProgress(0);
						
						timeStr = "0:00";
					}
					
					setCurrentTime(timeStr);
				}
				
				if (audioService.isPlaying()) seekBar.postDelayed(positionUpdater, 1000);
			}
		}
	};
	
	// Toggles the current time's visibility on each tick
	
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
		public void run() {
			// Does nothing until currentTimeView has been looked up, for example by
			// setCurrentTime.
			if (currentTimeView!=null) {
				currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
	});
	
	/**
	 * Stops the blink timer and shows the time steadily; used for playing, stopped, preparing and
	 * unrelated states. It does nothing until currentTimeView has been looked up.
	 */
	private void startBlink() {
		if (blinkTimer!=null && currentTimeView!=null) {
			blinkTimer.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Starts the blink timer so the time label flashes; used when playback pauses.
	 */
	private void stopBlink() {
		if (blinkTimer!=null) blinkTimer.start();
	}	
	
	/**
	 * Applies the same visibility rules as onPrepareOptionsMenu, but changes only items that
	 * differ and invalidates only when something changed. That makes it cheap enough to call on
	 * every progress broadcast. Without the cache service or a playlist, all three cache items are
	 * hidden.
	 */
	private void refreshCacheMenu() {
		if (audioCacheService!=null && playlist!=null) {
			
			String currentFile = getCurrentFile();
			AudioItem item = playlist.getItem(trackIndex);
			
			// cachable means a remote item not yet in the cache; download and cancel depend on it,
			// while delete depends only on being cached.
			boolean cachable = item!=null && item.isRemote() && !audioCacheService.isCached(currentFile);
			
			boolean invalidateRequired = false;
			
			if (downloadItem!=null) {
				// Set the menu visibility
				
				boolean visible = downloadItem.isVisible();
				boolean shouldBeVisible = cachable && isDownloadable(currentFile);
				if (visible!=shouldBeVisible) {
					downloadItem.setVisible(shouldBeVisible);
					invalidateRequired = true;
				}
			}
			
			if (cancelItem!=null) {
				// Set the menu visibility
				boolean visible = cancelItem.isVisible();
				boolean shouldBeVisible = cachable && isQueuedOrDownloading(currentFile);
				if (visible!=shouldBeVisible) {
					cancelItem.setVisible(shouldBeVisible);
					invalidateRequired = true;
				}
			}
			
			if (deleteItem!=null) {
				// Set the menu visibility
				boolean visible = deleteItem.isVisible();
				boolean shouldBeVisible = audioCacheService.isCached(getCurrentFile());
				if (visible!=shouldBeVisible) {
					deleteItem.setVisible(shouldBeVisible);
					invalidateRequired = true;
				}
			}	

			if (invalidateRequired) supportInvalidateOptionsMenu();
			
		} else {
			boolean invalidateRequired = false;
			
			if (downloadItem!=null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				invalidateRequired = true;
			}
			if (cancelItem!=null && cancelItem.isVisible()) {
				cancelItem.setVisible(false);
				invalidateRequired = true;
			}
			if (deleteItem!=null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				invalidateRequired = true;
			}
			
			if (invalidateRequired) supportInvalidateOptionsMenu();
		}
	}
	
	 /**
	  * Captures the go-to, download, cancel and delete items for the refresh methods before
	  * deciding how the share item is shown.
	  */
	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.podcast_episode_options_menu, menu);

	    gotoItem = menu.findItem(R.id.goto_current_track);
	    
	    downloadItem = menu.findItem(R.id.download);
	    cancelItem = menu.findItem(R.id.cancel_download);
	    deleteItem = menu.findItem(R.id.delete);
	    
	    if (shareVisible) {
		    MenuItem shareItem = menu.findItem(R.id.share);
		    if (shareItem!=null) {
		    	shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				
				if (shareItem!=null) {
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
     * Recomputes visibility each time the menu is prepared. Go-to shows when the service holds
     * this playlist and the playlist's current index is set and differs from the shown track.
     * Cache items appear only when downloads are allowed and both the cache service and playlist
     * exist.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	
    	if (gotoItem!=null) {	
    		if (playlist!=null && audioService!=null) {
				boolean playing = playlist.isSamePlaylist(audioService.getPlaylist());
				int ct = playlist.getCurrentIndex();
				gotoItem.setVisible(playing && ct!=-1 && ct!=trackIndex);
			} else {
				gotoItem.setVisible(false);
			}
    	}
    	
		if (downloadAllowed && audioCacheService!=null && playlist!=null) {			
			String currentFile = getCurrentFile();
			
			AudioItem item = playlist.getItem(trackIndex);
			
			boolean cachable = item!=null && item.isRemote() && !audioCacheService.isCached(currentFile);
			
			if (downloadItem!=null) {

				// Set the menu visibility

				downloadItem.setVisible(cachable && isDownloadable(currentFile));
			}
			
			if (cancelItem!=null) {

				// Set the menu visibility

				cancelItem.setVisible(cachable && isQueuedOrDownloading(currentFile));
			}
			
			if (deleteItem!=null) {

				// Set the menu visibility

				deleteItem.setVisible(audioCacheService.isCached(getCurrentFile()));
			}		
			
		} else {
			if (downloadItem!=null) downloadItem.setVisible(false);
			if (cancelItem!=null) cancelItem.setVisible(false);
			if (deleteItem!=null) deleteItem.setVisible(false);
		}
		
        return super.onPrepareOptionsMenu(menu);
    }	 
    
    /**
     * Reuses this page for a new episode. setIntent makes later getIntent calls see the new
     * extras, and the playlist is refreshed from the manager when it has one. A TRACK_INDEX other
     * than -1 is then shown.
     */
    @Override
	public void onNewIntent(Intent intent) {
		
		if (intent!=null) {
			setIntent(intent);

			// Get the updated playlist

			Playlist pl = Podcast_1607890257_004ad12076_PlaylistManager.getCurrentPlaylist();
			if (pl!=null) {
				playlist = pl;
			}

			int index = intent.getIntExtra("TRACK_INDEX", -1);
			if (index!=-1) {
				showTrack(index);
			}
		}
	}	
	
    /**
     * Share and preferences break out of the switch to the shared startActivity call; every other
     * entry returns directly.
     */
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    
    	Intent intent;
    	
    	switch (item.getItemId()) {
    		case R.id.download:
    			
    			// Without a bound cache service, the download is requested through a DOWNLOAD
    			// intent with AUTOPLAY false.
    			if (audioCacheService!=null) {
					audioCacheService.queueDownload(getCurrentFile(), false);
					
    			} else {
					Intent audioCacheServiceIntent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					audioCacheServiceIntent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFile());
					audioCacheServiceIntent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);								
					
					startService(audioCacheServiceIntent);	
    			}	
    			return true;
    			
    		case R.id.cancel_download:
    			if (audioCacheService!=null) {
    				audioCacheService.cancelDownload(getCurrentFile());
    			}
    			return true;
    			
    		case R.id.delete:
    			if (audioCacheService!=null) {
    				audioCacheService.deleteCache(getCurrentFile());
    				
    			} else {
					Intent audioCacheServiceIntent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					audioCacheServiceIntent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFile());
					startService(audioCacheServiceIntent);	
    			}	
    			return true;    	    	

    		case R.id.rewind:
				// Same rule as the context-menu rewind: it acts only when the service holds this
				// playlist, and seeks only when the service is on this track.
				if (isCurrentPlaylistPlaying()) {
					if (isPlayingThisTrack()) {
						audioService.seekTo(0);
					}
					
					if (audioCacheService!=null) {
		     			audioCacheService.setProgress(getCurrentFile(), 0);
					}
					
	        		if (getSeekBar()!=null) {
		        		seekBar.setProgress(0);
		        		setCurrentTime("0:00");
	        		}
				}
				return true;    	    	
    		 
    		case R.id.stop:
    			if (isCurrentPlaylistPlaying()) {
					intent = new Intent("com.mivorio.dev22397.app142262.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(intent);
    			}
    			return true;

    		// Jumps to the playlist's current track; a toast explains when there is no current
    		// track or no playlist.
    		case R.id.goto_current_track:
    			if (playlist!=null) {
    				int currentTrack = playlist.getCurrentIndex();
    				if (currentTrack!=-1) {
    					showTrack(currentTrack);
        				return true;
    				} else {
    					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        				return true;
    				}
    			} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    				return true;
    			}

	        case R.id.share:
				// The share text defaults to the activity title; with a current item it becomes
				// the title, optional details in parentheses, then the URI.
				String link = getTitle().toString();
				if (playlist!=null) {
					AudioItem currentTrack = playlist.getItem(trackIndex);
					if (currentTrack!=null) {
						String title = currentTrack.title;
						String artist = currentTrack.artist;
						String album = currentTrack.album;
						String date = currentTrack.date;
						boolean has_artist = artist!=null && artist.length()>0;
						boolean has_album = album!=null && album.length()>0;
						boolean has_date = date!=null && date.length()>0;
						// Details are joined in artist, album, date order with ", ". Title Ep 5
						// with album Show and no artist or date gives Ep 5 (Show). When only a
						// date exists and it fails to parse, the parentheses stay empty.
						if (has_artist || has_album || has_date) {
							String musicDetails = title+" (";

							if (has_artist) {
								musicDetails = musicDetails + artist;

								if (has_album) {
									musicDetails = musicDetails + ", " + album;
								}

								if (has_date) {
									Date d = DateParser.parse(date);
									if (d!=null) {
										musicDetails = musicDetails + ", " + DateUtils.formatDateTime(this, d.getTime(),
												DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}

							} else if (has_album) {
								musicDetails = musicDetails + album;							

								if (has_date) {
									Date d = DateParser.parse(date);
									if (d!=null) {
										musicDetails = musicDetails + ", " + DateUtils.formatDateTime(this, d.getTime(),
												DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}							
							} else if (has_date) {
								Date d = DateParser.parse(date);
								if (d!=null) {
									musicDetails = musicDetails + DateUtils.formatDateTime(this, d.getTime(),
											DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
							}
							musicDetails = musicDetails + ")";					        	
							title = musicDetails;
						}

						link = title + " " + currentTrack.uri;
					}
				} else {
					link = getTitle().toString();
				}

				intent = new Intent(android.content.Intent.ACTION_SEND);
			    intent.setType("text/plain");
			    // The listening_to string wraps the built link into the shared text.
			    intent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.listening_to, link));
				break;

			// Preferences
			
	        case R.id.preferences:	        	
				// Preferences can change the player type, which onStart reads back when the page
				// returns.
				intent = new Intent(this, PodcastPreferences.class);
				break;
				
			default:
		        return super.onOptionsItemSelected(item);
    	}
        
        startActivity(intent);
        return true;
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
	 * Releases everything onStart acquired. The cache is saved first, while audioCacheService is
	 * still set. Both services are unbound if bound or still binding, and the three receivers are
	 * unregistered. statusView and seekBar are cleared so they are looked up again later.
	 */
	@Override
	public void onStop() {
		super.onStop();
		
		AudioCacheService.requestSave(this, audioCacheService);
		
		if (audioBound || audioBinding) {
			unbindService(audioConnection);
			audioBound = false;
			audioBinding = false;
			
			audioService = null;
		}
		
		if (cacheBound || cacheBinding) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBinding = false;
			
			audioCacheService = null;
		}
		
		if (audioReceiver!=null) {
			broadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}	
		if (downloaderReceiver!=null) {
			broadcastManager.unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}	
		if (cacheReceiver!=null) {
			broadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		
		statusView = null;
		
		seekBar = null;
	}
	
	/**
	 * Loads the playlist from the manager if none is held and shows the saved or intent track. It
	 * then reads the player type, binds both services, registers the receivers and ends with a
	 * seek bar refresh.
	 */
	@Override
	public void onStart() {
		super.onStart();

		if (playlist==null) playlist = Podcast_1607890257_004ad12076_PlaylistManager.getCurrentPlaylist();
		
		if (playlist!=null) {
			// A track already set, from saved state or an earlier showTrack, wins over the
			// intent's TRACK_INDEX.
			if (this.trackIndex!=-1) {
				showTrack(this.trackIndex);
			} else {
				Intent intent = getIntent();
				if (intent!=null) {
					int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
					if (trackIndex!=-1) {
						showTrack(trackIndex);
					}
				}
			}
		}
		
		playerType = PodcastPreferences.getPlayerType(this);
		
		// Bind to the audio service
		
		if (!audioBound && !audioBinding) {
			// This will call the ServiceConnection after binding successfully
			
			audioBinding = true;
			
			// The audio service is bound with BIND_AUTO_CREATE but not started here; startAndBind
			// starts it when playback begins.
			Intent audioServiceIntent = new Intent("com.mivorio.dev22397.app142262.audio.action.START", null, getApplicationContext(), AudioService.class);
			audioServiceIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);

			bindService(audioServiceIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}	
		
		// Start the audio cache service
		
		if (!cacheBound && !cacheBinding) {
			// This will call the ServiceConnection after binding successfully
			
			cacheBinding = true;
			
			Intent audioCacheServiceIntent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			// The cache service is both started and bound; BIND_ABOVE_CLIENT marks the service as
			// more important than this activity.
			startService(audioCacheServiceIntent);
			
			bindService(audioCacheServiceIntent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT);			
			
		} else if (cacheBound && audioCacheService!=null) {
			// When already bound, the shared cache file and this podcast's cache are selected
			// again, as on the first connection.
			audioCacheService.setCurrentFile("audio_cache.dat");
			
			audioCacheService.preload("Podcast_1607890257_004ad12076_cache.dat");
		}	

		
		// Register for broadcasts from the audio service
		 
		if (audioReceiver==null) {
			// We need to listen for the intents broadcast by the service

			IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev22397.app142262.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioReceiver = new AudioServiceReceiver ();
		
			if (audioReceiver!=null) broadcastManager.registerReceiver(audioReceiver, filter);
		}		
		
		// Register for broadcasts from the file downloader
		
		if (downloaderReceiver==null) {
			// We need to listen for the intents broadcast by the service

			IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev22397.app142262.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev22397.app142262.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev22397.app142262.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			downloaderReceiver = new FileDownloaderReceiver();
		
			if (downloaderReceiver!=null) broadcastManager.registerReceiver(downloaderReceiver, filter);
		}	
		
		// Register for broadcasts from the audio cache service
		 
		if (cacheReceiver==null) {
			// We need to listen for the intents broadcast by the service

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
		
			if (cacheReceiver!=null) broadcastManager.registerReceiver(cacheReceiver, filter);
		}

		// If the audio service is not connected yet this returns at once; audioConnection calls it
		// again once connected.
		updateSeekBar();
	}

	@Override
	public void onSaveInstanceState(Bundle icicle) {
		super.onSaveInstanceState(icicle);
		// Read back from the "Track" key in onCreate.
		icicle.putInt("Track", trackIndex);
	}	
	
	@Override
	protected void onRestoreInstanceState(Bundle icicle) {
		super.onRestoreInstanceState(icicle);
	}	 
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the blink timer, which stopBlink may have started.
		if (blinkTimer!=null) blinkTimer.stop();
	}	

	@Override
	public void onPause() {
	    super.onPause();
	}

	@Override
	public void onResume() {
	    super.onResume();
	}

	/**
	 * Creates the broadcast manager before onStart registers receivers, inflates the playback
	 * controls and wires the buttons and their context menus. It then restores the shown track and
	 * applies the theme accent.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {        
	    super.onCreate(savedInstanceState);
	    
	    broadcastManager = LocalBroadcastManager.getInstance(this);
		
		setToolbarTitle(R.string.Podcast_1607890257_004ad12076_activity_title);
		
		// Inflate the stub

		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub!=null) {
			stub.setLayoutResource(R.layout.episode_controls);
			// NO_ID keeps the inflated layout's own id instead of assigning the stub's inflated id
			// to it.
			stub.setInflatedId(View.NO_ID);
			
			// Resolve the controls
			
			View inflaterView = stub.inflate();
			if (inflaterView==null) stub.setVisibility(View.GONE);			
    	}
		
		if (playButton==null) playButton = (ImageButton)findViewById(R.id.play);
		if (playButton!=null) {
			playButton.setOnClickListener(playClick);
			
			// Long-pressing play, pause or the buttons area opens the menu built in
			// onCreateContextMenu.
			registerForContextMenu(playButton);				
		}
		
		if (pauseButton==null) pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton!=null) {
			pauseButton.setOnClickListener(pauseClick);
			
			registerForContextMenu(pauseButton);				
		} 
		
		if (buttonsView==null) buttonsView = findViewById(R.id.buttons);
		if (buttonsView!=null) {
			registerForContextMenu(buttonsView);				
		}
		
		if (analyticsId==-1) {
			analyticsId = AppHelper.getActivityIndex(this, "com.mivorio.dev22397.app142262.Podcast_1607890257_004ad12076");
		}
		
		if (savedInstanceState!=null) {
			// Restores the track saved by onSaveInstanceState; it is shown here only if a playlist
			// is already held, and otherwise onStart shows it.
			this.trackIndex = savedInstanceState.getInt("Track");				
			if (this.playlist!=null && this.trackIndex!=-1) showTrack(this.trackIndex);
		}
		// Runs only when a playlist is held and no track was restored; it reloads the playlist
		// from the manager and shows the intent's track.
		if (this.playlist!=null && this.trackIndex==-1) {
            Intent intent = getIntent();
            if (intent!=null) {
            	int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            	this.playlist = Podcast_1607890257_004ad12076_PlaylistManager.getCurrentPlaylist();				
    			this.showTrack(trackIndex);				
			}
		}
		
		findViewById(R.id.contentAdLayout);
		AdManager.loadAd();
		
		// Set the volume control to drive the music stream

		setVolumeControlStream(AudioManager.STREAM_MUSIC);		
		
		// Tints the controls with the theme accent until onToolbarSwatchReady supplies a swatch
		// accent.
		applyAccentColor(-1);
	}
}
