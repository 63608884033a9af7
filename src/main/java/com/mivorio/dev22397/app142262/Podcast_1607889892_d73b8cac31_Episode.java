/*
 * Shows one episode of a playlist and drives its playback, download and cache state. onStart takes
 * the playlist from the playlist manager, binds to AudioService and AudioCacheService, and
 * registers three local broadcast receivers; onStop saves the cache, unbinds both services,
 * unregisters the receivers and drops the status view and seek bar references. showTrack makes an
 * index the shown track by storing it in trackIndex, and most actions, receivers and menu checks
 * then act on that item's uri through getCurrentUrl(). Requests go through the bound service
 * objects when they are present and through service intents when they are not. The seek bar, time
 * texts, status text and play/pause buttons follow service state, broadcasts and progress stored
 * in the cache service.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mivorio.dev22397.app142262.CacheItem.CacheState;

import java.util.Date;

public class Podcast_1607889892_d73b8cac31_Episode extends MivorioActivity {
	
	/**
	 * Static, so one helper serves every instance; isParentReachable passes it this activity and
	 * the "material" key.
	 */
	private static MivorioActivity.ActivityHelper parentChecker = new MivorioActivity.ActivityHelper();

	/**
	 * Stays -1 until onCreate looks it up; showTrack reads it when it builds a screen name from
	 * the activity title.
	 */
	int activityIndex = -1;
	private Playlist playlist = null;
	/**
	 * Index of the shown item in playlist, -1 before any showTrack succeeds. onSaveInstanceState
	 * stores it under TRACK_KEY and onCreate reads it back.
	 */
	private int trackIndex = -1;
	/**
	 * Nothing in this class changes it. It gates the download entries in both the context menu and
	 * the options menu.
	 */
	private static boolean downloadEnabled = true;
	private static final String TRACK_KEY = "Track";
	
	/**
	 * When true, the share item is forced into the toolbar with its icon; when false,
	 * onCreateOptionsMenu removes it.
	 */
	private boolean shareEnabled = true;
	/**
	 * These four are captured in onCreateOptionsMenu and stay null until the options menu exists,
	 * so every use checks for null first.
	 */
	private MenuItem gotoTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	
	/**
	 * Refreshed from PodcastPreferences on each onStart. For a downloadable item that is not
	 * cached, startPlayback streams it under STREAM and queues a download otherwise.
	 */
	private PlayerType playMode = PlayerType.STREAM;
	
	/**
	 * Each receiver is null while unregistered: onStart creates and registers it only when null,
	 * and onStop unregisters it and sets it back to null, so no receiver is registered twice.
	 */
	private AudioServiceReceiver audioReceiver;
	
    private FileDownloaderReceiver fileDownloadReceiver;	
    private AudioCacheServiceReceiver audioCacheReceiver;

	/**
	 * audioService is set by audioServiceConnection. serviceBound turns true on connect, and
	 * bindingStarted marks that bindService was called, so onStart does not bind a second time
	 * before the callback and onStop still unbinds if the callback never came.
	 */
	private AudioService audioService;
	private boolean serviceBound;
	private boolean bindingStarted;
	
	private LocalBroadcastManager broadcastManager;
	
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView statusTextView;
	private SeekBar seekBar;
	
    /**
     * Same pattern as the audio service fields, driven by cacheServiceConnection.
     */
    private AudioCacheService audioCacheService;
    private boolean cacheBindingStarted;
    private boolean cacheBound;
	    
    /**
     * Runs on the main thread; used to restore the status text STATUS_DELAY ms after a delete.
     */
    private final Handler handler = new Handler();
    
    private int toolbarColor;
    /**
     * Replaced by applyIconColor; this value only lasts until the first call, which onCreate
     * makes.
     */
    private int iconColor = 0xDFFFFFFF;
    
    /**
     * Created once, so updatePlayPauseButtons can switch buttonsView between these same two
     * instances.
     */
    private PlayClickListener playClickListener = new PlayClickListener();
    private PauseClickListener pauseClickListener = new PauseClickListener();
    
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
		// Reachability is delegated to the shared static helper together with the "material" key.
		return parentChecker.isReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
    	// Parent class names come from a string array resource.
    	Resources res = getResources();
    	return res.getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Podcast_1607889892_d73b8cac31_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Podcast Episode";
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
		if(bgColor != -1) {
			toolbarColor = bgColor;
			LinearLayout controlLayout = findViewById(R.id.music_controls);
			if(controlLayout != null) {
				controlLayout.setBackgroundColor(toolbarColor);
			}
			LinearLayout headerLayout = findViewById(R.id.episode_header);
			if(headerLayout != null) {
				headerLayout.setBackgroundColor(toolbarColor);
			}
		}
		applyIconColor(textColor);
	}
	
	/**
	 * Tints the play and pause icons and colors the time, status, track and date texts with a
	 * single color so they read against the toolbar swatch.
	 */
	private void applyIconColor(int color) {
		// -1 means: take the color from the toolbar theme
		if(color == 0xFFFFFFFF) {
			// When the theme attribute does not resolve, resId is 0 and iconColor keeps its
			// earlier value; the views below are still recolored with it.
			int resId = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
			if(resId != 0) {
				color = ThemeUtils.getTextColor(ThemeUtils.createThemedContext(this, resId));
				iconColor = color;
			}
		} else {
			iconColor = color;
		}
		// SRC_IN keeps only the icon's shape and fills it with iconColor. Each lookup can return
		// null when the controls layout was not inflated, so every view is checked.
		ImageView btn = findViewById(R.id.play);
		if(btn != null) {
			btn.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
		}
		btn = findViewById(R.id.pause);
		if(btn != null) {
			btn.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
		}
		TextView text = findViewById(R.id.time_current);
		if(text != null) {
			text.setTextColor(iconColor);
		}
		text = findViewById(R.id.status_text);
		if(text != null) {
			text.setTextColor(iconColor);
		}
		text = findViewById(R.id.time_total);
		if(text != null) {
			text.setTextColor(iconColor);
		}
		text = findViewById(R.id.track_text);
		if(text != null) {
			text.setTextColor(iconColor);
		}
		text = findViewById(R.id.date_text);
		if(text != null) {
			text.setTextColor(iconColor);
		}
	}
	
	
	/////////////////////////////////
	//
	// Events
	
	@Override
	public void onBackPressed() {
		// The activity is finished explicitly before the default back handling runs.
		finish();
		super.onBackPressed();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {		
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

        // Must be set here because onStart registers all receivers through it and onStop
        // unregisters them.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Podcast_1607889892_d73b8cac31_activity_title);
        
		// The stub is replaced by the episode controls layout. With NO_ID the inflated root keeps
		// the id from its own layout instead of taking the stub's, and the stub is hidden if
		// inflation returns nothing.
		ViewStub stub = findViewById(R.id.music_controls);
		if(stub != null) {
			stub.setLayoutResource(R.layout.episode_controls);
			stub.setInflatedId(View.NO_ID);
			View v = stub.inflate();
			if(v == null) {
                stub.setVisibility(View.GONE);
			}
		}
		// Each control is registered for the context menu, so a long press on play, pause or the
		// button area opens the episode menu built in onCreateContextMenu.
		if(playButton == null) {
            playButton = findViewById(R.id.play);
		}
        if(playButton != null) {
            playButton.setOnClickListener(playClickListener);
            registerForContextMenu(playButton);
        }
        if(pauseButton == null) {
            pauseButton = findViewById(R.id.pause);
        }
        if(pauseButton != null) {
            pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
        }
        if(buttonsView == null) {
        	buttonsView = findViewById(R.id.buttons);
        }
        if(buttonsView != null) {
            registerForContextMenu(buttonsView);        	
        }

		// Looked up once per instance; a value already set is kept.
		if(activityIndex == -1) {
			activityIndex = AppHelper.getActivityIndex(this, "com.mivorio.dev22397.app142262.Podcast_1607889892_d73b8cac31");
		}
		
		// playlist is still null at this point on a new instance, so the restored index is shown
		// later by onStart once it loads the playlist.
		if(savedInstanceState != null) {
			this.trackIndex = savedInstanceState.getInt(TRACK_KEY);
			if(this.playlist != null && this.trackIndex != -1) {
				showTrack(this.trackIndex);
			}
		}
		
		if(this.playlist != null && this.trackIndex == -1) {
			Intent intent = getIntent();
			if(intent != null) {
				int trackNumber = intent.getIntExtra("TRACK_INDEX", -1);
				this.playlist = Podcast_1607889892_d73b8cac31_PlaylistManager.getCurrentPlaylist();
				showTrack(trackNumber);
			}
		}
		
		findViewById(R.id.contentAdLayout);
		AdManager.loadAd();

		// While this screen is in front, the volume keys adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// 0xFFFFFFFF is -1 as an int, which applyIconColor reads as the request to take the color
		// from the toolbar theme.
		applyIconColor(0xFFFFFFFF);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if(menu == null) return;
		
	    menu.setHeaderTitle(R.string.audio_context_menu_title);

	    if(audioCacheService == null) {
	    	return;
	    }

	    if(playlist == null) {
	    	return;
	    }
	    
	    AudioItem item = playlist.getItem(this.trackIndex);
	    
	    // This branch covers downloadable items that are not cached yet; it offers download,
	    // cancel and stream entries instead of a plain Play.
	    if(item != null && item.isDownloadable() && !audioCacheService.isCached(getCurrentUrl())) {
	    	
			if(downloadEnabled && isDownloadableUrl(getCurrentUrl())) {			
				addMenuItem(menu, MENU_DOWNLOAD_ID + 0, R.string.audio_context_menu_download_and_play);
				addMenuItem(menu, MENU_DOWNLOAD_ID + 1, R.string.audio_context_menu_download);
			}
			
	    	if(isQueuedOrDownloading(getCurrentUrl())) {
				addMenuItem(menu, MENU_DOWNLOAD_ID + 2, R.string.audio_context_menu_cancel_download);
	    	}
	    	
	    	CacheState state = audioCacheService.getState(getCurrentUrl());
			// Stream is offered only when the cache reports none of the active or finished states,
			// so an item already playing or downloaded does not get it.
			if(state != CacheState.STREAMING && state != CacheState.DOWNLOADING && state != CacheState.DOWNLOADED
					&& state != CacheState.PLAYING && state != CacheState.PAUSED) {
				addMenuItem(menu, MENU_PLAYBACK_ID + 0, R.string.audio_context_menu_stream);
			}

			if(isPlayingCurrent() && audioService.isPlaying()) {
				addMenuItem(menu, MENU_PLAYBACK_ID + 2, R.string.audio_context_menu_pause);
			}
			if(isPlayingCurrent() && (audioService.isPlaying() || audioService.isPaused())) {
				addMenuItem(menu, MENU_PLAYBACK_ID + 3, R.string.audio_context_menu_stop);
			}
	    } else if(audioService == null) {
    		// With no service, isPlayingCurrent() is false, so this condition holds by
    		// short-circuit and Play is added without touching the service.
    		if(!isPlayingCurrent() || !audioService.isPlaying()) {
    			addMenuItem(menu, MENU_PLAYBACK_ID + 1, R.string.audio_context_menu_play);
    		}
    	} else {
    		if(!isPlayingCurrent() || !audioService.isPlaying()) {
    			addMenuItem(menu, MENU_PLAYBACK_ID + 1, R.string.audio_context_menu_play);
    		}
    		if(isPlayingCurrent() && audioService.isPlaying()) {
    			addMenuItem(menu, MENU_PLAYBACK_ID + 2, R.string.audio_context_menu_pause);
    		}
    		if(isPlayingCurrent() && (audioService.isPlaying() || audioService.isPaused())) {
    			addMenuItem(menu, MENU_PLAYBACK_ID + 3, R.string.audio_context_menu_stop);
    		}
    	}
    	if(this.seekBar != null && seekBar.getProgress() > 0) {
    		addMenuItem(menu, MENU_PLAYBACK_ID + 4, R.string.audio_context_menu_rewind);				    		
    	}
		// audioCacheService cannot be null here, because the method returned earlier when it was.
		if(audioCacheService.isCached(getCurrentUrl())) {
			addMenuItem(menu, MENU_DELETE_ID + 0, R.string.audio_context_menu_delete);				    		
		}
	    
	}
	
	/**
	 * Adds an entry only when its id is absent, so ids already present in the menu are not
	 * duplicated.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int titleId) {
		MenuItem item = menu.findItem(id);
		if(item == null) {
			menu.add(Menu.NONE, id, Menu.NONE, titleId);			
		}
	}
	
	final class PauseClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Pauses only when the service is on this track; see pausePlayback.
			pausePlayback();
		}	
	}

	final class PlayClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Uses the mode loaded from preferences in onStart.
			startPlayback(playMode);
			getActivityTitleForAnalytics();
		}	
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		findViewById(R.id.contentAdLayout);
		AdManager.loadAd();
	}

	@Override
	public void onDestroy() {
	   // statusBlinker is a field initializer, so it is never null here.
	   statusBlinker.stop();
	   super.onDestroy();
	}	   
	
	@Override
    public void onNewIntent(Intent intent) {
		if(intent != null) {
			setIntent(intent);
			Playlist pl = Podcast_1607889892_d73b8cac31_PlaylistManager.getCurrentPlaylist();
			if(pl != null) {
				this.playlist = pl;
			}
			int trackNumber = intent.getIntExtra("TRACK_INDEX", -1);
			if(trackNumber != -1) {
				showTrack(trackNumber);
			}
		}
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		gotoTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		if(shareEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if(shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if(shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
			}
		} else {
			menu.removeItem(R.id.share);
		}
		return super.onCreateOptionsMenu(inflater, menu, true);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if(this.gotoTrackItem != null) {
			if(playlist != null && audioService != null) {
				boolean playing = playlist.isSamePlaylist(audioService.getPlaylist());
				int trackIndex = playlist.getCurrentIndex();
				this.gotoTrackItem.setVisible(playing && trackIndex != -1 && trackIndex != this.trackIndex);
			} else {
				this.gotoTrackItem.setVisible(false);
			}
		}
		// Same rules as updateDownloadMenuItems, which flips single items between preparations;
		// both must agree on which state shows which item.
		if(downloadEnabled && audioCacheService != null && playlist != null) {
			String url = getCurrentUrl();
			AudioItem item = playlist.getItem(this.trackIndex);
			boolean downloadable = item != null && item.isDownloadable() && !audioCacheService.isCached(url);
			if(this.downloadItem != null) {
				this.downloadItem.setVisible(downloadable && isDownloadableUrl(url));
			}
			if(this.cancelDownloadItem != null) {
				this.cancelDownloadItem.setVisible(downloadable && isQueuedOrDownloading(url));
			}
			if(deleteItem != null) {
				deleteItem.setVisible(item != null && item.isDownloadable() && audioCacheService.isCached(url));
			}
		} else {
			if(this.downloadItem != null) {
				this.downloadItem.setVisible(false);
			}
			if(this.cancelDownloadItem != null) {
				this.cancelDownloadItem.setVisible(false);
			}
			if(this.deleteItem != null) {
				this.deleteItem.setVisible(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	// Context menu item ids
	private static final int MENU_DELETE_ID = 19;
	/**
	 * Download ids span 11 to 13, playback ids 14 to 18 and delete is 19, so the offset ranges
	 * never overlap.
	 */
	private static final int MENU_DOWNLOAD_ID = 11;
	private static final int MENU_PLAYBACK_ID = 14;
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch(id) {
		case MENU_PLAYBACK_ID + 1:
			startPlayback(playMode);
		    getActivityTitleForAnalytics();
			return true;
		// Streams even when the preference mode would download first.
		case MENU_PLAYBACK_ID + 0:
			startPlayback(PlayerType.STREAM);
		    getActivityTitleForAnalytics();
			return true;
		case MENU_PLAYBACK_ID + 2:
			if(isPlayingCurrent()) {
				pausePlayback();
			}
			return true;
		// Stops whenever the service holds this playlist, even if it is on another track of it.
		case MENU_PLAYBACK_ID + 3:
			if(isPlaylistPlaying()) {
				Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.STOP", null, getApplicationContext(), AudioService.class);
				startService(intent);
			}
			return true;
		// The stored progress, seek bar and time text are reset for the item on screen; the
		// service seeks to 0 only when it is on that item.
		case MENU_PLAYBACK_ID + 4:
			if(isPlaylistPlaying()) {
				if(isPlayingCurrent()) {
					audioService.seekTo(0);
				}
				if(audioCacheService != null) {
					audioCacheService.setProgress(getCurrentUrl(), 0);						
				}
				if(getSeekBar() != null) {
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");					
				}
			}
			return true;
		// Download and play: a PendingIntent that plays this track is handed to the cache, which
		// can fire it when the download ends. A fresh request code keeps it distinct from earlier
		// PendingIntents built the same way.
		case MENU_DOWNLOAD_ID + 0:
			if(playlist != null) {
				AudioItem audioItem = playlist.getItem(this.trackIndex);
				if(audioItem != null) {
		    		int requestCode = RequestCodes.next();
		    		PendingIntent autoPlayIntent = Podcast_1607889892_d73b8cac31.getPlayPendingIntent(this, this.playlist, this.trackIndex, audioItem.title, requestCode);
					if(audioCacheService != null) {
						audioCacheService.queueDownloadWithOptions(getCurrentUrl(), false, true, autoPlayIntent);
					} else {
						// Without a bound cache service the same request goes out as a DOWNLOAD
						// intent carrying the autoplay flag and PendingIntent as extras.
						Intent intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentUrl());
						intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", true);
						intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY_INTENT", autoPlayIntent);
						startService(intent);
					}
				    getActivityTitleForAnalytics();
				}
			}
			return true;
		// Download only: the autoplay flag is false and no PendingIntent is passed.
		case MENU_DOWNLOAD_ID + 1:
			if(audioCacheService != null) {
				audioCacheService.queueDownload(getCurrentUrl(), false);
			} else {
				Intent intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentUrl());
				intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);
				startService(intent);
			}
			return true;
		case MENU_DOWNLOAD_ID + 2:
			// Cancelling needs the bound service; with none bound nothing is sent.
			if(audioCacheService != null) {
				audioCacheService.cancelDownload(getCurrentUrl());
			}
			return true;
		// Deletes the cached copy, through the bound service or through a DELETE intent.
		case MENU_DELETE_ID + 0:
			if(audioCacheService != null) {
				audioCacheService.deleteCache(getCurrentUrl());
			} else {
				Intent intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentUrl());
				startService(intent);
			}
			return true;
		}
		return super.onContextItemSelected(item);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        String subject = "";
        switch (id) {
			case R.id.goto_current_track: {
				int trackIndex = -1;
				// Jumps the screen to the playlist's current track, or toasts when the playlist
				// has no current index or there is no playlist.
				if(playlist != null) {
					trackIndex = playlist.getCurrentIndex();
					if(trackIndex != -1) {
						showTrack(trackIndex);
						return true;
					} else {
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				return true;
			}
			case R.id.download: {
				if(audioCacheService != null) {
					audioCacheService.queueDownload(getCurrentUrl(), false);
				} else {
					Intent intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentUrl());
					intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);
					startService(intent);
				}
				return true;
			}
			case R.id.cancel_download: {
				if(audioCacheService != null) {
					audioCacheService.cancelDownload(getCurrentUrl());
				}
				return true;
			}
			case R.id.delete: {
				if(audioCacheService != null) {
					audioCacheService.deleteCache(getCurrentUrl());
				} else {
					Intent intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentUrl());
					startService(intent);
				}
				return true;
			}
			case R.id.preferences: {
				Intent i = new Intent(this, PodcastPreferences.class);
				startActivity(i);
				return true;
			}
			case R.id.share: {
	            // Builds the shared text. With an item, it is the title followed by a
	            // parenthesized list of artist, album and formatted date, then the uri; for
	            // example an artist "A" and a parseable date give "T (A, <formatted date>) <uri>".
	            String currentTrackName = "";
	            String title = getTitle().toString();
	            subject = title;
	            if(playlist != null) {
					AudioItem audioItem = playlist.getItem(this.trackIndex);
	            	if(audioItem != null) {		    					
						String trackName = audioItem.title;
						String artist = audioItem.artist;
						String album = audioItem.album;
						String pubDate = audioItem.date;
						boolean hasArtist = artist != null && artist.length() > 0;
						boolean hasAlbum = album != null && album.length() > 0;
						boolean hasDate = pubDate != null && pubDate.length() > 0;
						if(hasArtist || hasAlbum || hasDate) {
							String details = trackName + " (";
							if(hasArtist) {
								details += artist;                  
								// Album and date are only joined with ", " after an earlier part;
								// when the date is the only detail it follows "(" directly with no
								// separator.
								if(hasAlbum) details = String.format("%s, %s", new Object[]{ details, album });
								if(hasDate) {
									Date d = DateParser.parse(pubDate);
									if(d != null) {
										details = String.format("%s, %s", new Object[]{ details, DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL) });                          
									}
								}
							} else if(hasAlbum) {
								details += album;
								if(hasDate) {
									Date d = DateParser.parse(pubDate);
									if(d != null) {
										details = String.format("%s, %s", new Object[]{ details, DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL) }); 					                        
									}
								}
							} else if(hasDate) {
								Date d = DateParser.parse(pubDate);
								if(d != null) {
									details = String.format("%s%s", new Object[]{ details, DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL) });    					                
								}
							}
							details = String.format("%s)", new Object[]{ details });
							trackName = details;
						}
						currentTrackName = String.format("%s %s", new Object[]{ trackName, audioItem.uri });
						// With an item shown, the subject is the formatted track text. Otherwise
						// it stays the activity title.
						subject = currentTrackName;
					}
	            }		            
	            
	            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
	            shareIntent.setType("text/plain");
	            // The subject is inserted into the listening_to string resource as its argument.
	            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.listening_to, subject));
	            startActivity(shareIntent);
	    		return true;
			}
			case R.id.rewind: {
				// Rewind only acts when the service holds this playlist; the service seeks only
				// when it is on this track, while the stored progress and the seek bar are reset
				// for the shown item.
				if(isPlaylistPlaying()) {
					if(isPlayingCurrent()) {
						audioService.seekTo(0);
					}
					if(audioCacheService != null) {
						audioCacheService.setProgress(getCurrentUrl(), 0);
					}
					if(getSeekBar() != null) {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
				return true;
			}
			case R.id.stop: {
				if(isPlaylistPlaying()) {
					Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(intent);
				}
				return true;
			}
        }
        return super.onOptionsItemSelected(item);
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// trackIndex is stored even when it is -1, so a restore with nothing shown keeps -1.
		super.onSaveInstanceState(outState);
		outState.putInt(TRACK_KEY, this.trackIndex);
	}
	
	@Override
	public void onStart() {
	   super.onStart();
	   // A playlist already held, from onNewIntent or from the service connection, is kept; the
	   // manager is only asked when none is held.
	   if(this.playlist == null) {
		   this.playlist = Podcast_1607889892_d73b8cac31_PlaylistManager.getCurrentPlaylist();
	   }
	   if(playlist != null) {
		   // A restored or already shown index wins over the intent's TRACK_INDEX extra.
		   if(this.trackIndex != -1) {
				showTrack(this.trackIndex);
		   } else {
				Intent intent = getIntent();
				if(intent != null) {
					int trackNumber = intent.getIntExtra("TRACK_INDEX", -1);
					if(trackNumber != -1) {
						showTrack(trackNumber);
					}
				}				
		   }
		}
	   // Reread on every start so a change made in the preferences screen applies after returning.
	   this.playMode = PodcastPreferences.getPlayerType(this);
	   
	    // bindingStarted is set before bindService so a later onStart before the connection
	    // callback does not bind again.
	    if(!(this.serviceBound || this.bindingStarted)) {
	    	bindingStarted = true;
	    	Intent i = new Intent("com.mivorio.dev22397.app142262.audio.action.START", null, getApplicationContext(), AudioService.class);
	    	i.putExtra(PLAYER_TYPE_EXTRA, PLAYLIST_PLAYER_TYPE);
			bindService(i, audioServiceConnection, Context.BIND_AUTO_CREATE); 	    	
	    }
	    // The cache service is started as well as bound, so it keeps running after this activity
	    // unbinds. When it is already bound, the same two cache files are loaded again as in its
	    // connection callback.
	    if(!(this.cacheBound || this.cacheBindingStarted)) {
	    	this.cacheBindingStarted = true;
	    	Intent i = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			startService(i);
			bindService(i, this.cacheServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT); 	    	
	    } else if(this.cacheBound && this.audioCacheService != null) {
	    	audioCacheService.setCurrentFile("audio_cache.dat");
	    	audioCacheService.preload("Podcast_1607889892_d73b8cac31_cache.dat");	    	
	    }
	    
	    // Each filter lists the actions its receiver's onReceive handles; all three receivers go
	    // through the local broadcast manager, so only broadcasts sent inside this app reach them.
	    if(audioReceiver == null) {
	        IntentFilter ifRec = new IntentFilter("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED");
	        ifRec.addAction("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        ifRec.addAction("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED");
	        ifRec.addAction("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED");
	    	ifRec.addAction("com.mivorio.dev22397.app142262.broadcast.ERROR");
	    	ifRec.addCategory("android.intent.category.DEFAULT");
	        {
	        	audioReceiver = new AudioServiceReceiver();
	        	if(audioReceiver != null) {
					this.broadcastManager.registerReceiver(audioReceiver, ifRec);
	        	}
	        }
	    }
	    if(fileDownloadReceiver == null) {
	        IntentFilter ifRec = new IntentFilter("com.mivorio.dev22397.app142262.FileDownloader.broadcast.DOWNLOADED");
	        ifRec.addAction("com.mivorio.dev22397.app142262.FileDownloader.broadcast.PROGRESS");
	        ifRec.addAction("com.mivorio.dev22397.app142262.FileDownloader.broadcast.CANCELLED");
	        ifRec.addAction("com.mivorio.dev22397.app142262.FileDownloader.broadcast.ERROR");
	    	ifRec.addCategory("android.intent.category.DEFAULT");
	        {
	        	fileDownloadReceiver = new FileDownloaderReceiver();
	        	if(fileDownloadReceiver != null) {
					this.broadcastManager.registerReceiver(fileDownloadReceiver, ifRec);
	        	}
	        }
	    }
	    if(audioCacheReceiver == null) {

	        IntentFilter ifRec = new IntentFilter("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED");
	        ifRec.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED");
	        ifRec.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADING");
	        ifRec.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE");
	        ifRec.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE");
	        ifRec.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED");
	        ifRec.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED");
	        ifRec.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR");
	        ifRec.addCategory("android.intent.category.DEFAULT");
	        {
	        	audioCacheReceiver = new AudioCacheServiceReceiver();
	        	if(audioCacheReceiver != null) {
					this.broadcastManager.registerReceiver(audioCacheReceiver, ifRec);
	        	}
	        }
	    }
	    
	    // onStop drops the seek bar reference, and updateSeekBar finds it again and reloads its
	    // position.
	    updateSeekBar();

	    
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onStop() {
	   super.onStop();
	   
	   // The save is requested while audioCacheService is still set, before unbinding clears it.
	   AudioCacheService.requestSave(this, this.audioCacheService);
	   
		// Unbinds when a binding was started even if the connection callback has not arrived yet,
		// then clears both flags so the next onStart binds again.
		if(serviceBound || bindingStarted) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindingStarted = false;
			this.audioService = null;
		}
		if(cacheBound || cacheBindingStarted) {
			unbindService(cacheServiceConnection);
			cacheBound = false;
			cacheBindingStarted = false;
			this.audioCacheService = null;
		}
	    if(audioReceiver != null) {
			broadcastManager.unregisterReceiver(audioReceiver);
	    	audioReceiver = null;
	     }
	    if(fileDownloadReceiver != null) {
			broadcastManager.unregisterReceiver(fileDownloadReceiver);
	    	fileDownloadReceiver = null;
	    }
	    if(audioCacheReceiver != null) {
			broadcastManager.unregisterReceiver(audioCacheReceiver);
	    	audioCacheReceiver = null;
	     }
	    
	     // These views are found again on demand, through getSeekBar, updateSeekBar or the status
	     // setters.
	     statusTextView = null;
	     seekBar = null;
	   
	}
	

	//////////////////////////////
	//
	// Service binding
	
	private ServiceConnection audioServiceConnection = new ServiceConnection() {
		
		@Override
		public void onServiceConnected(ComponentName component, IBinder binder) {
			ServiceBinder someBinder = (ServiceBinder)binder;
			audioService = (AudioService) someBinder.serviceReference.get();
			if(audioService == null) return;

			serviceBound = true;

			updateSeekBar();
			
		    // When this screen holds a playlist, the service adopts it unless it is busy with
		    // another one. The service's copy replaces this one when both are the same playlist,
		    // so its current index and state are used.
		    if(playlist != null) {
			    Playlist newPlaylist = audioService.getPlaylist();
			    if(newPlaylist != null && newPlaylist.size() != 0) {
			    	if(playlist.isSamePlaylist(newPlaylist)) {
				    	playlist = newPlaylist;
				    } else {
					    // Another playlist is replaced only when the service is not preparing,
					    // playing or paused, so it does not interrupt other playback.
					    if(!(newPlaylist.state == AudioService.PlaybackState.Preparing
							|| newPlaylist.state == AudioService.PlaybackState.Playing
							|| newPlaylist.state == AudioService.PlaybackState.Paused)) {
				    		audioService.setPlaylist(playlist);
				    		audioService.playerType = PLAYLIST_PLAYER_TYPE;
				    	}				    	
				    }		    	
			    } else {
		    		audioService.setPlaylist(playlist);
		    		audioService.playerType = PLAYLIST_PLAYER_TYPE;
			    }
			    // The goto and download entries depend on the service, so the menu is rebuilt now
			    // that it is bound.
			    supportInvalidateOptionsMenu();
		        
		       // If the service is paused on exactly this item, the time display blinks.
		       if(audioService != null && playlist.getCurrentIndex() == trackIndex && audioService.state == AudioService.PlaybackState.Paused) {
		    	   AudioItem item = playlist.getCurrentItem();
		    	   if(item != null && item.isSameAs(audioService.getCurrentItem())) {
		    		   startTimeBlink();
		    	   }
		       }
			   return;
		    }
			    
			// With no playlist of its own, the screen adopts the service's playlist only for
			// playlist playback whose class name matches this activity or contains its class name
			// fragment, then shows its current track.
			Playlist newPlaylist = audioService.getPlaylist();
			if(newPlaylist != null && newPlaylist.size() > 0 && audioService.getPlayerType() == PLAYLIST_PLAYER_TYPE) {
				String activityClassName = Podcast_1607889892_d73b8cac31_Episode.this.getClass().getName();
				if(activityClassName.equals(newPlaylist.className) || activityClassName.contains(newPlaylist.classNameFragment)) {
					playlist = newPlaylist;
				    showTrack(playlist.getCurrentIndex());
				}
			}
		}
		
		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			serviceBound = false;
			audioService = null;
		}
	};

    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
		
		@Override
		public void onServiceConnected(ComponentName component, IBinder binder) {
			ServiceBinder someBinder = (ServiceBinder)binder;
			audioCacheService = (AudioCacheService) someBinder.serviceReference.get();

			cacheBound = true;

			if(audioCacheService != null) {
				audioCacheService.setCurrentFile("audio_cache.dat");
				audioCacheService.preload("Podcast_1607889892_d73b8cac31_cache.dat");

				if(playlist != null) {
					AudioItem currentItem = playlist.getItem(trackIndex);
					if(currentItem != null) {
						refreshStatus(currentItem.uri);
						// Stored progress is restored only when the player is not on this track;
						// otherwise updateSeekBar shows the player's live position.
						boolean playerIsPlayingThis = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
						if(!playerIsPlayingThis) {
							restoreProgress(currentItem.uri);
						}						
					}
					updateDownloadMenuItems();
				}
			    
			}
		}
		
		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			cacheBound = false;
			audioCacheService = null;
		}
	};

	
	//////////////////////////////
	//
	// System events
	
    public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED".equals(action)) {
				String strState = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 0);
				AudioItem eventItem = intent.getParcelableExtra("com.mivorio.dev22397.app142262.extra.CURRENT_ITEM");
				// A state change for any other player type, playlist, index or item resets this
				// screen's controls to idle instead of showing that state.
				if(playerType != PLAYLIST_PLAYER_TYPE || playlist == null || eventItem == null || playlist.getCurrentIndex() != trackIndex || !eventItem.isSameAs(playlist.getCurrentItem())) {
					resetSeekBar();
					updatePlayPauseButtons(false);
					stopTimeBlink();
					return;
				}
				
				// Enum valueOf throws when the state extra is null or not a constant name.
				AudioService.PlaybackState newState = AudioService.PlaybackState.valueOf(strState);
				boolean playing = newState == AudioService.PlaybackState.Playing;
				updatePlayPauseButtons(playing);
				if(newState == AudioService.PlaybackState.Playing) {
					updateSeekBar();
					stopTimeBlink();
					// The cache state wins over PLAYING when it has one, so for example a
					// downloaded item shows DOWNLOADED while it plays.
					CacheState status = statusOrDefault(getCurrentUrl(), CacheState.PLAYING);
					setStatusText(status);
					
				} else if(newState == AudioService.PlaybackState.Paused) {
					startTimeBlink();
					setStatusText(CacheState.PAUSED);
				} else if(newState == AudioService.PlaybackState.Preparing) {
					
					stopTimeBlink();
					if(playlist != null) {
						AudioItem item = playlist.getItem(trackIndex);
						if(item != null) {
							// Buffering is shown only for downloadable items that are not cached;
							// Preparing returns early, so the goto entry is not updated for it.
							if(item.isDownloadable() && (audioCacheService == null || !audioCacheService.isCached(item.uri))) {
								setStatusMessage(getString(R.string.buffering));
							}
						}
					}
					return;					
				} else if(newState == AudioService.PlaybackState.Stopped) {
					resetSeekBar();
					stopTimeBlink();

					CacheState status = statusOrDefault(getCurrentUrl(), CacheState.STOPPED);
					setStatusText(status);
				}
				
				// Only a Playing state refreshes the goto entry.
				if(AudioService.PlaybackState.valueOf(strState) == AudioService.PlaybackState.Playing) {
					updateGotoTrackItem();
							
				}
			} else if("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED".equals(action)) {
				String filepath = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILE");							
				// The position is both shown and stored as the item's progress, so it is restored
				// when the screen comes back while the player is elsewhere.
				if(isCurrentFile(filepath)) {
					int seekPos = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.SEEK_POSITION", 0);
					if(getSeekBar() != null) {
						seekBar.setProgress(seekPos);
						setCurrentTimeText(TimeFormatter.format(seekPos));
					}
					if(audioCacheService != null) {
						audioCacheService.setProgress(filepath, seekPos);				
					}
				}
				
			} else if("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {									
			} else if("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED".equals(action)) {
				// The screen follows the player to its new track only when the player holds this
				// playlist.
				int newIndex = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", -1);
			    if(newIndex != trackIndex && isPlaylistPlaying()) {
			    	showTrack(newIndex);
			    }
			} else if("com.mivorio.dev22397.app142262.broadcast.ERROR".equals(action)) {
				// The error status is shown only while the audio service is bound.
				if(audioService != null) {
					setStatusText(CacheState.ERROR);
				}
				
			}
					
		}
    }
	
    public class FileDownloaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if("com.mivorio.dev22397.app142262.FileDownloader.broadcast.PROGRESS".equals(action)) {
				String filepath = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if(filepath != null && filepath.length() > 0 && filepath.equals(getCurrentUrl())) {
					long transferred = intent.getLongExtra("com.mivorio.dev22397.app142262.extra.PROGRESS_BYTES", 0);
					long total = intent.getLongExtra("com.mivorio.dev22397.app142262.extra.TOTAL_BYTES", 0);
					// With a known total, the text shows both sizes and the bar is scaled through
					// toProgressValue so byte counts fit the int range; the bar hides once
					// progressKb reaches totalKb. Without a total, only the transferred size is
					// shown.
					if(total > 0) {
						setStatusMessage(TimeFormatter.formatProgress(context, transferred, total, context.getString(R.string.downloading_x_of_y_bytesize)));
						int progressKb = TimeFormatter.toProgressValue(transferred);
						int totalKb = TimeFormatter.toProgressValue(total);
						if(downloadProgress == null) {
							downloadProgress = findViewById(R.id.download_progress);
						}
						if(downloadProgress != null) {
							downloadProgress.setMax(totalKb);
							downloadProgress.setProgress(progressKb);
							downloadProgress.setVisibility(progressKb < totalKb ? View.VISIBLE : View.GONE);
						}
					} else {
						setStatusMessage(TimeFormatter.formatProgress(context, transferred, context.getString(R.string.downloading_x_bytesize)));							
					}
					updateDownloadMenuItems();
				}	
			} else if("com.mivorio.dev22397.app142262.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String filepath = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if(filepath != null && filepath.length() > 0 && filepath.equals(getCurrentUrl())) {
					setStatusText(CacheState.CANCELLED);
					hideDownloadProgress();
					updateDownloadMenuItems();
				}
			} else if("com.mivorio.dev22397.app142262.FileDownloader.broadcast.ERROR".equals(action)) {
				String filepath = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if(filepath != null && filepath.length() > 0 && filepath.equals(getCurrentUrl())) {
					String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
					// A non-empty error message from the broadcast is shown in the error_message
					// format; otherwise the generic ERROR label is used.
					if(errorMessage != null && errorMessage.length() > 0) {
						setStatusMessage(context.getString(R.string.error_message, errorMessage));
					} else {
						setStatusText(CacheState.ERROR);
					}
					hideDownloadProgress();
					updateDownloadMenuItems();
				}				
			}
			
		}
    }
	
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			
			if("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED".equals(action)) {
				String fname = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILENAME");
				if(fname != null) {
					// Only the two cache files this screen loads trigger a menu refresh.
					if(fname.equals("audio_cache.dat") || fname.equals("Podcast_1607889892_d73b8cac31_cache.dat")) {
						updateDownloadMenuItems();
					}
				}		
				return;
			} else if("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				String filepath = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if(filepath != null && filepath.length() > 0 && filepath.equals(getCurrentUrl())) {
					updateDownloadMenuItems();
				}
			} else if("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String filepath = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");

				if(filepath != null && filepath.length() > 0 && filepath.equals(getCurrentUrl())) {
					hideDownloadProgress();
					updateDownloadMenuItems();
					setStatusText(CacheState.DOWNLOADED);
					if(audioCacheService != null && playlist != null) {
						// curPos stays -1 when the player is not on this track. In that case only
						// the DOWNLOADED state is stored and the saved progress is left alone.
						int curPos = -1;
						if(isPlayingCurrent()) {
							curPos = audioService.getPosition();
						}
						if(curPos != -1) {
							audioCacheService.setProgressAndState(filepath, curPos, CacheState.DOWNLOADED);
						} else {
							audioCacheService.setState(filepath, CacheState.DOWNLOADED);
						}
					}
				}
			} else if("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED".equals(action)) {
				String filepath = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if(filepath != null && filepath.length() > 0 && filepath.equals(getCurrentUrl())) {
					// The deleted message stays for STATUS_DELAY ms, 4.5 seconds, then the
					// runnable replaces it with the player state, or the cache state when the
					// player is neither playing nor paused or is unbound.
					setStatusMessage(context.getString(R.string.status_deleted));
					if(handler != null) {
			    		handler.postDelayed(new Runnable() {
			    			public void run() {
			    				if(audioService != null) {
			    		            if(audioService.isPlaying()) {
				    		            setStatusText(CacheState.PLAYING);
			    		            } else if(audioService.isPaused()) {
				    		            setStatusText(CacheState.PAUSED);
			    		            } else if(audioCacheService != null) {
			    		            	setStatusText(audioCacheService.getState(getCurrentUrl()));
			    		            }
			    				} else if(audioCacheService != null) {
		    		            	setStatusText(audioCacheService.getState(getCurrentUrl()));
			    				}
			    				updateDownloadMenuItems();
			    			}
			    		}, STATUS_DELAY);
			    	}
					// The toast is shown at once, while the status text switches back only after
					// the delay.
					Toast.makeText(Podcast_1607889892_d73b8cac31_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();								
				}
			} else if("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED".equals(action)) {
				String filepath = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if(filepath != null && filepath.length() > 0 && filepath.equals(getCurrentUrl())) {
					setStatusText(CacheState.CANCELLED);
					updateDownloadMenuItems();
				}
			} else if("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR".equals(action)) {
				String filepath = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if(filepath != null && filepath.length() > 0 && filepath.equals(getCurrentUrl())) {
					String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
					if(errorMessage != null && errorMessage.length() > 0) {
						setStatusMessage(context.getString(R.string.error_message, errorMessage));
					} else {
						setStatusText(CacheState.ERROR);
					}
					updateDownloadMenuItems();
				}				
			} else if("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				// This action carries its path in the FILE extra, not FROM_URI, and valueOf throws
				// if the status is not a CacheState name.
				String filepath = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILE");
				if(filepath != null && filepath.length() > 0 && filepath.equals(getCurrentUrl())) {
					String strStatus = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.STATUS");
					if(strStatus != null) {
						CacheState status = CacheState.valueOf(strStatus);
						setStatusText(status);
						updateDownloadMenuItems();
					}
				}				
				return;
			}			
		}
    }
	
	
	////////////////////////////////////////
	//
	// UI
	
	private CacheState statusOrDefault(String url, CacheState defaultStatus) {
		CacheState status = CacheState.NONE;

		if(audioCacheService != null) {
			status = audioCacheService.getState(url);
		}
			
		if(status != CacheState.NONE) {
			return status;
		}
		
		return defaultStatus;
	}
	
	/**
	 * True whenever the service holds this playlist, whatever its track or playback state.
	 */
	private boolean isPlaylistPlaying() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	/**
	 * A null or empty path never matches, so broadcasts without a path are ignored.
	 */
	private boolean isCurrentFile(String filepath) {
		return filepath != null && filepath.length() > 0 && filepath.equals(getCurrentUrl());
	}
	
	/**
	 * False when unbound; otherwise true for any state other than QUEUED, DOWNLOADING, DOWNLOADED
	 * or PLAYING, including NONE.
	 */
	private boolean isDownloadableUrl(String url) {
		if(audioCacheService == null) {
			return false;
		}

		CacheState status = audioCacheService.getState(url);
		return status != CacheState.QUEUED && status != CacheState.DOWNLOADING && status != CacheState.DOWNLOADED && status != CacheState.PLAYING;
	}
	
	/**
	 * False when unbound; only QUEUED and DOWNLOADING count.
	 */
	private boolean isQueuedOrDownloading(String url) {
		if(audioCacheService == null) {
			return false;
		}

		CacheState status = audioCacheService.getState(url);
		return status == CacheState.QUEUED || status == CacheState.DOWNLOADING;
	}
	
	/**
	 * Compares the playlist's own current index with the shown index; it does not check the
	 * service.
	 */
	private boolean isCurrentTrack() {
		return playlist != null && playlist.getCurrentIndex() == trackIndex;
	}
	
	/**
	 * True when the service holds this playlist and its current index is the shown track, in any
	 * playback state.
	 */
	private boolean isPlayingCurrent() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == this.trackIndex;
	}
	
	/**
	 * Returns "" when there is no playlist or no item at trackIndex.
	 */
	private String getCurrentUrl() {
		if(this.playlist != null) {
			AudioItem item = playlist.getItem(this.trackIndex);
			if(item != null) {
				return item.uri;
			}
		}
		return "";
	}
	
	/**
	 * Finds the seek bar once and keeps it until onStop clears it.
	 */
	private SeekBar getSeekBar() {
		if(this.seekBar == null) {
			this.seekBar = findViewById(R.id.seekbar);
		}
		return this.seekBar;
	}
	
	/**
	 * Returns 0 when the seek bar cannot be found; this value becomes the SEEK_TO extra in
	 * startPlayback.
	 */
	private int getSeekPosition() {
		int seekPos = 0;
		if(getSeekBar() != null) {
				seekPos = seekBar.getProgress();
		}
		return seekPos;
	}
	
	/**
	 * Reports NONE while the cache service is unbound.
	 */
	private CacheState getDownloadStatus(String url) {
		CacheState status = CacheState.NONE;
		if(audioCacheService != null) {
			status = audioCacheService.getState(url);
		}
		return status;
	}
	
	/**
	 * Flips only the items whose visibility differs from the computed one and rebuilds the menu
	 * only when something changed, so frequent progress broadcasts do not rebuild it each time.
	 */
	private void updateDownloadMenuItems() {
		boolean needPrepare = false;
		if(audioCacheService != null && playlist != null) {
			String url = getCurrentUrl();
			AudioItem item = playlist.getItem(this.trackIndex);
			boolean downloadable = item != null && item.isDownloadable() && !audioCacheService.isCached(url);
			if(this.downloadItem != null) {
				boolean visible = this.downloadItem.isVisible();
				if((downloadable && isDownloadableUrl(url)) != visible) {
					this.downloadItem.setVisible(!visible);
					needPrepare = true;
				}
			}
			if(this.cancelDownloadItem != null) {
				boolean visible = this.cancelDownloadItem.isVisible();
				if((downloadable && isQueuedOrDownloading(url)) != visible) {
					this.cancelDownloadItem.setVisible(!visible);
					needPrepare = true;
				}
			}
			if(deleteItem != null) {
				boolean visible = this.deleteItem.isVisible();
				if((item != null && item.isDownloadable() && audioCacheService.isCached(url)) != visible) {
					this.deleteItem.setVisible(!visible);
					needPrepare = true;
				}
			}
		} else {
			if(this.downloadItem != null && this.downloadItem.isVisible()) {
				this.downloadItem.setVisible(false);
				needPrepare = true;
			}
			if(this.cancelDownloadItem != null && this.cancelDownloadItem.isVisible()) {
				this.cancelDownloadItem.setVisible(false);
				needPrepare = true;
			}
			if(deleteItem != null && this.deleteItem.isVisible()) {
				this.deleteItem.setVisible(false);
				needPrepare = true;
			}
		}
		if(needPrepare) {
			supportInvalidateOptionsMenu();
		}
	}
	
	/**
	 * Found lazily by the progress and hide helpers.
	 */
	private ProgressBar downloadProgress;
		 
	/**
	 * Milliseconds the deleted message stays before the status is restored.
	 */
	private static final int STATUS_DELAY = 4500;
	
	/**
	 * Visibility the next blink tick applies; it flips on every tick.
	 */
	private boolean timeVisible;
	/**
	 * Stops blinking and leaves the time visible, so a stop during an invisible phase does not
	 * leave it hidden.
	 */
	private void stopTimeBlink() {
		if(statusBlinker != null) {
			statusBlinker.stop();
		}
		if(currentTimeView != null) {
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Needs currentTimeView to have been found already, through setCurrentTimeText; otherwise
	 * nothing starts.
	 */
	private void startTimeBlink() {
		if(statusBlinker != null && currentTimeView != null) {
    		this.statusBlinker.start();
    		currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Each tick of the timer toggles the current time between visible and invisible.
	 */
	private BlinkTimer statusBlinker = new BlinkTimer(new Runnable() {
        public void run() {
        	if(currentTimeView != null) {
        		currentTimeView.setVisibility(timeVisible ? View.VISIBLE : View.INVISIBLE);
        		timeVisible = !timeVisible;
        	}
        }
    });
    
	/**
	 * Moves the seek bar to the player's position and reposts itself every 1000 ms while the
	 * service is playing. It stops rescheduling once playback pauses or stops, or once onStop
	 * clears seekBar.
	 */
	private Runnable progressUpdater = new Runnable() {
        public void run() {
        	if(seekBar != null && audioService != null && (audioService.isPlaying() || audioService.isPaused())) {
	        	boolean playing = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	        	playing = playing && audioService.currentIndex == trackIndex;
	        	// The position is applied only when the service is on the shown track; a position
	        	// of 0 or less shows "0:00".
	        	if(playing) {
		        	int position = audioService.getPosition();
		            if(position > 0) {
		            	seekBar.setProgress(position);
		                setCurrentTimeText(TimeFormatter.format(position));
		            } else {
		            	seekBar.setProgress(0);
		                setCurrentTimeText("0:00");
		            }	            	
	        	}
	            if(audioService.isPlaying()) {
	            	seekBar.postDelayed(progressUpdater, 1000);
	            }
        	}
        }
    };

	/**
	 * Finds the view on first use; later calls reuse it.
	 */
	private void setCurrentTimeText(String text) {
		if(currentTimeView == null) {
			currentTimeView = findViewById(R.id.time_current);
		}
		if(currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}
	
	private void setTotalTimeText(String text) {
		if(totalTimeView == null) {
			totalTimeView = findViewById(R.id.time_total);
		}
		if(totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}
	    
	/**
	 * STOPPED and READY clear the text; every other state shows its label.
	 */
	private void setStatusText(CacheState status) {
		if(statusTextView == null) {
			statusTextView = findViewById(R.id.status_text);
		}
		if(statusTextView != null) {
		    if(status == CacheState.STOPPED || status == CacheState.READY) {
		    	statusTextView.setText("");
		    } else {
	        	statusTextView.setText(status.getLabel(this));
		    }
		}
	}
	
	private void setStatusMessage(String text) {
		if(statusTextView == null) {
			statusTextView = findViewById(R.id.status_text);
		}
		if(statusTextView != null) {
			statusTextView.setText(text);
		}
	}
	
	private void hideDownloadProgress() {
		if(downloadProgress == null) {
			downloadProgress = findViewById(R.id.download_progress);
		}
		if(downloadProgress != null) {
			downloadProgress.setVisibility(View.GONE);
		}		
	}
	
	/**
	 * Always looks up the seek bar again and does nothing while the audio service is unbound. When
	 * the service is prepared on this track, max and progress come from the player and the updater
	 * starts if it is playing; otherwise progress comes from the cache and the max set by
	 * showTrack stays.
	 */
	private void updateSeekBar() {
		seekBar = findViewById(R.id.seekbar);
		if(seekBar != null) {
			if(audioService != null) {
				boolean playing = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
				playing = playing && audioService.currentIndex == trackIndex;
				if(audioService.isPrepared() && playing) {
					seekBar.setMax(audioService.getDuration());
					int position = audioService.getPosition();
		            if(position > 0) {
		            	seekBar.setProgress(position);
		                setCurrentTimeText(TimeFormatter.format(position));
		            } else {
		            	seekBar.setProgress(0);
		                setCurrentTimeText("0:00");
		            }
					int duration = audioService.getDuration();
		            if(duration > 0) {
		                setTotalTimeText(TimeFormatter.format(duration));
		            } else {
		                setTotalTimeText("0:00");
		            }
		            if(audioService.isPlaying()) {
		            	seekBar.postDelayed(progressUpdater, 1000);
		            }
				} else {
					
					AudioItem item = null;
					if(this.playlist != null) {
						item = playlist.getItem(this.trackIndex);
					}
					if(audioCacheService != null && item != null) {
						int progress = audioCacheService.getProgress(item.uri);
						if(progress > 0) {
							seekBar.setProgress(progress);
			                setCurrentTimeText(TimeFormatter.format(progress));
			            } else {
			            	seekBar.setProgress(0);
			                setCurrentTimeText("0:00");
			            }
					} else {						
						seekBar.setProgress(0);
					}
				}
				// A user drag seeks the player only when it is on this track; otherwise the
				// progress is just stored in the cache, so the next play starts there through
				// SEEK_TO.
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}
					
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}
					
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						if(fromUser) {
							if(audioService != null) {
								boolean playing = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
								playing = playing && audioService.currentIndex == trackIndex;
								if(playing) {
									audioService.seekTo(progress);
								}
				                setCurrentTimeText(TimeFormatter.format(progress));
								if(audioCacheService != null) {
									audioCacheService.setProgress(getCurrentUrl(), progress);								
								}
							}
						}
					}
				});

				// Pause is shown only when the service is playing this exact track.
				updatePlayPauseButtons(playing && audioService.isPlaying());

			}			
		}
	}
	
	/**
	 * Clears the bar and time text without touching the stored progress.
	 */
	private void resetSeekBar() {
		if(seekBar == null) {
			seekBar = findViewById(R.id.seekbar);
		}
		if(seekBar != null) {
			seekBar.setProgress(0);
		}
        setCurrentTimeText("0:00");
	}
	
	/**
	 * Only a stored progress above 0 is applied; 0 leaves the seek bar as it is.
	 */
	private void restoreProgress(String url) {
		if(audioCacheService != null) {
			int cachedProgress = audioCacheService.getProgress(url);
			if(cachedProgress > 0 && getSeekBar() != null) {
				seekBar.setProgress(cachedProgress);
                setCurrentTimeText(TimeFormatter.format(cachedProgress));
			}
		}
	}
	
	private void refreshStatus(String url) {
		if(audioCacheService != null) {
			CacheState status = audioCacheService.getState(url);
			setStatusText(status);
		}
	}

	/**
	 * Exactly one of play or pause is visible, and a tap on the button area triggers the action of
	 * the visible button.
	 */
	private void updatePlayPauseButtons(boolean activeExists) {
        if(playButton == null) {
            playButton = findViewById(R.id.play);
        }
        if(pauseButton == null) {
            pauseButton = findViewById(R.id.pause);
        }
        if(buttonsView == null) {
        	buttonsView = findViewById(R.id.buttons);
        }
		
		if(buttonsView != null) {
			buttonsView.setOnClickListener(activeExists ? pauseClickListener : playClickListener);
		}
		if(playButton != null) {
			playButton.setVisibility(activeExists ? View.GONE : View.VISIBLE);
		}
		if(pauseButton != null) {
			pauseButton.setVisibility(activeExists ? View.VISIBLE : View.GONE);
		}		

	}
		

	
	
	////////////////////////////////////////
	//
	// Playlist commands
	
	private void startPlayback(PlayerType playMode) {
		if(this.playlist == null || !this.playlist.isValidIndex(this.trackIndex)) return;
		
		// The service gets this playlist before the PLAY intent, so the track index in it refers
		// to this playlist.
		if(audioService != null) {
			audioService.setPlaylist(this.playlist);
			audioService.playerType = PLAYLIST_PLAYER_TYPE;
			audioService.setActive(true);
		}
		AudioItem item = playlist.getItem(this.trackIndex);
		if(item == null) return;
		
		if(item.isLocal() || item.isAsset()) {
			Intent intent = new Intent(PLAY_ACTION, null, getApplicationContext(), AudioService.class);
			intent.putExtra(TRACK_INDEX_EXTRA, this.trackIndex);
			intent.putExtra(PLAYER_TYPE_EXTRA, PLAYLIST_PLAYER_TYPE);
			// The seek bar's position is passed as the start point and also stored as the item's
			// progress.
			int seekPos = getSeekPosition();
			intent.putExtra(SEEK_TO_EXTRA, seekPos);
			if(audioCacheService != null) {
				audioCacheService.setProgress(item.uri, seekPos);
			}
			setStatusText(CacheState.PLAYING);

			startAudioService(intent);
			
		} else if(item.isLiveStream() || !item.isDownloadable()) {
			Intent intent = new Intent(PLAY_ACTION, null, getApplicationContext(), AudioService.class);
			intent.putExtra(TRACK_INDEX_EXTRA, this.trackIndex);
			intent.putExtra(PLAYER_TYPE_EXTRA, PLAYLIST_PLAYER_TYPE);
			// Live streams get no seek position.
			if(!item.isLiveStream()) {
				intent.putExtra(SEEK_TO_EXTRA, getSeekPosition());
			}
			setStatusText(CacheState.STREAMING);

			startAudioService(intent);

		} else if(!item.isLiveStream() && item.isDownloadable()) {
			
			if(audioCacheService != null) {
				
				if(audioCacheService.isCached(item.uri)) {

					Intent intent = new Intent(PLAY_ACTION, null, getApplicationContext(), AudioService.class);

					intent.putExtra(TRACK_INDEX_EXTRA, this.trackIndex);
					intent.putExtra(PLAYER_TYPE_EXTRA, PLAYLIST_PLAYER_TYPE);
					int seekPos = getSeekPosition();
					intent.putExtra(SEEK_TO_EXTRA, seekPos);
					audioCacheService.setProgress(item.uri, seekPos);				
					CacheState status = audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isStreaming() ? CacheState.STREAMING : CacheState.PLAYING;
					setStatusText(status);

					startAudioService(intent);

				} else if(playMode == PlayerType.STREAM) {
					Intent intent = new Intent(PLAY_ACTION, null, getApplicationContext(), AudioService.class);
					intent.putExtra(TRACK_INDEX_EXTRA, this.trackIndex);
					intent.putExtra(PLAYER_TYPE_EXTRA, PLAYLIST_PLAYER_TYPE);
					int seekPos = getSeekPosition();
					intent.putExtra(SEEK_TO_EXTRA, seekPos);
					audioCacheService.setProgress(item.uri, seekPos);				
					CacheState status = audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isPlayingLocal() ? CacheState.PLAYING : CacheState.STREAMING;
					setStatusText(status);

					startAudioService(intent);

				} else {
					// Downloading first stores the current seek position, then queues with the
					// second argument true; a failed queue and missing external storage each raise
					// a toast.
					if(isDownloadableUrl(item.uri) && item.uri != null && item.uri.length() > 0) {
	    		    	if(StorageUtils.isExternalStorageAvailable()) {
	    		    		audioCacheService.setProgress(item.uri, getSeekPosition());				    		    	
		               		if(!audioCacheService.queueDownload(item.uri, true)) {
		    		    		Toast.makeText(Podcast_1607889892_d73b8cac31_Episode.this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
		               		}
	    		    	} else {
		    		    	Toast.makeText(Podcast_1607889892_d73b8cac31_Episode.this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();		    		    		
		               	}
				    }
				}
				
			} else {
		    	Toast.makeText(Podcast_1607889892_d73b8cac31_Episode.this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();		    		
		    }
		}
		
	}
	/**
	 * Action and extra names the audio service reads from PLAY intents.
	 */
	private static final String PLAY_ACTION = "com.mivorio.dev22397.app142262.audio.action.PLAY";
	private static final String TRACK_INDEX_EXTRA = "com.mivorio.dev22397.app142262.extra.TRACK_INDEX";
	private static final String PLAYER_TYPE_EXTRA = "com.mivorio.dev22397.app142262.extra.PLAYER_TYPE";
	private static final String SEEK_TO_EXTRA = "com.mivorio.dev22397.app142262.extra.SEEK_TO";
	// Player type value used by the audio service for playlist playback
	private static final int PLAYLIST_PLAYER_TYPE = 2;

	/**
	 * The service is started first so it keeps running on its own. When not bound yet, it is also
	 * bound with the same intent; when bound, the seek bar is refreshed at once because no new
	 * connection callback will come.
	 */
	private void startAudioService(Intent intent) {
		startService(intent);
		if(!serviceBound) {
			bindingStarted = true;
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		} else {
			updateSeekBar();
		}
	}
	
	/**
	 * Only pauses when the service is on this track; PAUSED is stored in the cache before the
	 * PAUSE intent is sent.
	 */
	private void pausePlayback() {
		if(audioService != null && playlist != null) {
			boolean playing = playlist.isSamePlaylist(audioService.getPlaylist());
			playing = playing && audioService.currentIndex == this.trackIndex;
			if(playing) {
				if(audioCacheService != null) {
					audioCacheService.setState(getCurrentUrl(), CacheState.PAUSED);
				}
				Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
				startService(intent);																	
			}
		}
	}
	
	/**
	 * Shows the item at index and makes it the current track of this screen. An index with no item
	 * leaves everything, trackIndex included, unchanged.
	 */
	private void showTrack(int index) {
		if(this.playlist == null) return;
		
		AudioItem audioItem = playlist.getItem(index);
		if(audioItem == null) return;
		
		this.trackIndex = index;
		
		String title = audioItem.title;
		String desc = audioItem.description;
		String date = "";
		if(audioItem.date != null && audioItem.date.length() > 0) {
			Date pubDate = DateParser.parse(audioItem.date);
			Date now = new Date();
			if(pubDate != null) {
				// A parseable date becomes relative text counted in minutes or more; an
				// unparseable one is shown as given.
				date = DateUtils.getRelativeTimeSpanString(pubDate.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
			} else {
				date = audioItem.date;
			}
		}
		
		TextView titleTextView = findViewById(R.id.title_text);
		if(titleTextView != null) {
			titleTextView.setText(title);
		}
		TextView trackTextView = findViewById(R.id.track_text);
		if(this.trackIndex != -1 && playlist != null) {
			// The count is one-based: index 2 in a playlist of 10 reads as 3 of 10.
			String trackDesc = getString(R.string.x_of_y, this.trackIndex + 1, playlist.size());
			if(trackTextView != null) {
				trackTextView.setText(trackDesc);
				trackTextView.setVisibility(View.VISIBLE);
			}
		} else if(trackTextView != null) {
			trackTextView.setVisibility(View.GONE);
		}
		TextView dateTextView = findViewById(R.id.date_text);
		if(date != null && date.length() > 0) {
			if(dateTextView != null) {
				dateTextView.setText(date);
				dateTextView.setVisibility(View.VISIBLE);
			}
		} else if(dateTextView != null) {
			dateTextView.setVisibility(View.GONE);
		}
		TextView descTextView = findViewById(R.id.description_text);
		if(descTextView != null) {
			descTextView.setText(desc == null ? getString(R.string.no_description) : desc);
		}
		
		TextView artistHeading = findViewById(R.id.artist_heading);
		View artistLine = findViewById(R.id.artist_line);
		TextView artistTextView = findViewById(R.id.artist_text);
		// A null or empty artist hides the heading, line and text together.
		String artistText = audioItem.artist != null ? audioItem.artist : "";
		if(artistText.length() > 0) {
			if(artistHeading != null) {
				artistHeading.setVisibility(View.VISIBLE);
			}
			if(artistLine != null) {
				artistLine.setVisibility(View.VISIBLE);
			}
			if(artistTextView != null) {
				artistTextView.setText(artistText);
				artistTextView.setVisibility(View.VISIBLE);
			}
		} else {
			if(artistHeading != null) {
				artistHeading.setVisibility(View.GONE);
			}
			if(artistLine != null) {
				artistLine.setVisibility(View.GONE);
			}
			if(artistTextView != null) {
				artistTextView.setVisibility(View.GONE);
			}
		}
		
		refreshStatus(audioItem.uri);
		
		// The download bar stays only while the item is downloading.
		CacheState status = getDownloadStatus(audioItem.uri);
		if(status != CacheState.DOWNLOADING) {
			hideDownloadProgress();
		}
		
		// Max is set only for a positive duration, as duration times 1000; for example 90 gives a
		// max of 90000.
		if(audioItem.duration > 0) {
			setTotalTimeText(TimeFormatter.formatDuration(audioItem.duration));
			if(getSeekBar() != null) {
				seekBar.setMax(audioItem.duration * 1000);
			}
		}
		
		restoreProgress(audioItem.uri);
		
		// Refreshing the menus and playback state last lets them see the new trackIndex.
		updateGotoTrackItem();
		updateDownloadMenuItems();
		syncPlaybackState();
    	String screenName = getActivityTitleForAnalytics();
        screenName = "Podcast (" + AppHelper.getActivityTitle(this, activityIndex) + ")";
	}

	/**
	 * Shows the goto entry when the service plays this playlist and its current index is not the
	 * shown track; the menu is rebuilt only when the visibility changes.
	 */
	private void updateGotoTrackItem() {
		if(this.gotoTrackItem != null) {
			boolean visible = this.gotoTrackItem.isVisible();
			boolean newVisible = false;
			if(this.audioService != null && this.trackIndex != -1 && isPlaylistPlaying()) {
				if(!isCurrentTrack()) {
					newVisible = true;
				}
			}
			if(visible != newVisible) {
				this.gotoTrackItem.setVisible(newVisible);
				supportInvalidateOptionsMenu();
			}
		}
	}
	
	/**
	 * Applies the bound service's current state to the controls, the same way the STATE_CHANGED
	 * handler does, for use after the shown track changes.
	 */
	private void syncPlaybackState() {
		if(audioService != null) {
			// Another track or playlist in the service leaves the controls idle, as a state
			// event for it does.
			if(!isPlayingCurrent()) {
				updatePlayPauseButtons(false);
				stopTimeBlink();
				return;
			}
			boolean exists = audioService.isPlaying();
			updatePlayPauseButtons(exists);
			AudioService.PlaybackState state = audioService.getState();
	        if(state == AudioService.PlaybackState.Playing) {
	        	updateSeekBar();
            	stopTimeBlink();			            		
            	CacheState status = statusOrDefault(getCurrentUrl(), CacheState.PLAYING);
            	setStatusText(status);
	        } else if(state == AudioService.PlaybackState.Paused) {
            	startTimeBlink();
            	setStatusText(CacheState.PAUSED);
	        } else if(state == AudioService.PlaybackState.Preparing) {
	        	
	        	stopTimeBlink();
	            if(playlist != null) {
		            AudioItem item = playlist.getItem(trackIndex);
		            if(item != null) {
						if(item.isDownloadable() && (audioCacheService == null || !audioCacheService.isCached(item.uri))) {
							setStatusMessage(getString(R.string.buffering));
						}
		            }
	            }
	            return;
	        } else if(state == AudioService.PlaybackState.Stopped) {
				resetSeekBar();
				stopTimeBlink();

				CacheState status = statusOrDefault(getCurrentUrl(), CacheState.STOPPED);
	            setStatusText(status);
	        }
		}
	}
	
}
