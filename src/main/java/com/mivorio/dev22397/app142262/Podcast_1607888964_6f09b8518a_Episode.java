/*
 * Shows one podcast episode from a shared playlist and controls its playback and offline copy
 * through two bound services. onStart fetches the playlist from
 * Podcast_1607888964_6f09b8518a_PlaylistManager, loads the shown track, binds AudioService and
 * AudioCacheService and registers three local broadcast receivers; onStop saves the cache, unbinds
 * the services and unregisters the receivers, so the screen reacts to the services only while it
 * is started. trackIndex is the shared key: loadTrack sets it and fills the views, and most
 * playback checks compare it with the service's playlist and current index to decide whether the
 * service's state belongs to this screen. Service broadcasts, clicks and menu actions all feed the
 * same few view updaters: seek bar, play and pause buttons, status text and menu visibility.
 * Listening positions are stored per file URI in the cache service, so the seek bar can show the
 * last position even when nothing is playing.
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

public class Podcast_1607888964_6f09b8518a_Episode extends MivorioActivity {

    /**
     * Visibility the next blink tick applies to the current-time text; each tick flips it.
     */
    private boolean timeBlinkVisible;
    /**
     * Last background colour received from onToolbarSwatchReady other than -1, painted behind the
     * controls and the episode header.
     */
    private int toolbarColor;

    private LocalBroadcastManager broadcastManager;
    private Playlist playlist;
    /**
     * -1 means not yet resolved; onCreate looks it up from the parent screen's class name through
     * AppHelper.getActivityIndex.
     */
    int podcastId = -1;
    /**
     * Index of the shown episode in playlist, or -1 when none is shown. loadTrack sets it only
     * when the playlist has an item at that index, and it is saved as "Track" across recreation.
     * It is compared with the service's currentIndex to decide whether play, pause, seek and
     * rewind apply to the service.
     */
    private int trackIndex = -1;
    /**
     * The options menu items below stay null until onCreateOptionsMenu runs, so every method that
     * touches them checks for null first.
     */
    private MenuItem gotoCurrentItem;
    private boolean showShareAction = true;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    private AudioServiceReceiver audioReceiver;
    private FileDownloaderReceiver downloadReceiver;
    private AudioCacheServiceReceiver cacheReceiver;
    /**
     * Player type handed to startPlayback by the play button and the context Play item; onStart
     * reloads it from PodcastPreferences so a changed preference applies on the next start.
     */
    private PlayerType streamMode = PlayerType.STREAM;
    private ProgressBar downloadProgress;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private TextView statusText;
    private View buttonsView;
	private SeekBar seekBar;
	/**
	 * Main-thread handler used to restore the status text a few seconds after a cached file is
	 * deleted.
	 */
	private final Handler handler = new Handler();
    private TextView timeTotalText;
    private TextView timeCurrentText;
    private AudioService audioService;
    /**
     * audioBound is set when the connection arrives with a live service; audioBindPending is set
     * when bindService is requested. onStart skips binding while either is set, and onStop unbinds
     * when either is set, then clears both.
     */
    private boolean audioBound;
    private boolean audioBindPending;
    /**
     * Reconciles this screen's playlist with the one held by the audio service when the bind
     * completes, or takes the service's playlist when the screen has none.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
       @Override
       public void onServiceConnected(ComponentName name, IBinder service) {
           // The binder only holds a reference; if it yields null the method returns early and
           // audioBound stays false, while audioBindPending remains set so onStop still unbinds.
           audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
           if (audioService == null) return;
           audioBound = true;
           // This runs before the playlist is reconciled below, so it compares the service against
           // this screen's own playlist object; the seek bar is refreshed again by later loads and
           // broadcasts.
           updateSeekBar();

           if (playlist != null) {
               Playlist newPlaylist = audioService.getPlaylist();
               if (newPlaylist == null || newPlaylist.size() == 0) {
                   // No playlist in service
                   audioService.setPlaylist(playlist);
                   // Player type 2 is the same value sent in the bind and play intents and
                   // required by the STATE_CHANGED receiver, so the service's broadcasts are then
                   // accepted by this screen.
                   audioService.playerType = 2;
               } else {
                   // Adopt the service's playlist if it is the same one
                   if (playlist.isSamePlaylist(newPlaylist)) {
                       playlist = newPlaylist;
                   } else if (newPlaylist.state != AudioService.PlaybackState.Preparing
                           && newPlaylist.state != AudioService.PlaybackState.Playing
                           && newPlaylist.state != AudioService.PlaybackState.Paused) {
                       // A different playlist is replaced only when the service is not preparing,
                       // playing or paused, so idle playback of another list is taken over while
                       // active playback of it is left alone.
                       audioService.setPlaylist(playlist);
                       audioService.playerType = 2;
                   }
               }

               // Rebuilds the options menu so onPrepareOptionsMenu can show or hide the
               // go-to-current-track item now that the service is known.
               supportInvalidateOptionsMenu();
               // When the shown track is the service's current one and is paused, the time display
               // blinks.
               if (audioService != null && playlist.getCurrentIndex() == trackIndex
                       && audioService.state == AudioService.PlaybackState.Paused) {
                   AudioItem item = playlist.getCurrentItem();
                   if (item != null && item.isSameAs(audioService.getCurrentItem())) {
                       startTimeBlink();
                   }
               }
           } else {
               // This screen opened without a playlist. It takes the service's playlist only if
               // that playlist was set up with player type 2 and its owner matches this class,
               // either by full class name or by the class name containing classNameFragment. It then shows
               // the service's current track.
               Playlist newPlaylist = audioService.getPlaylist();
               if (newPlaylist != null && newPlaylist.size() > 0 && audioService.getPlayerType() == 2) {
                   String activityClassName = Podcast_1607888964_6f09b8518a_Episode.this.getClass().getName();
                   if (activityClassName.equals(newPlaylist.className)
                           || activityClassName.contains(newPlaylist.classNameFragment)) {
                       playlist = newPlaylist;
                       loadTrack(playlist.getCurrentIndex());
                   }
               }
           }

       }

       @Override
       public void onServiceDisconnected(ComponentName name) {
           // Only the live references are cleared; the bind stays registered, and onStop still
           // unbinds it because audioBindPending was never cleared.
           audioBound = false;
           audioService = null;
       }
    };
    private boolean cacheBound;
    private AudioCacheService cacheService;
    private boolean cacheBindPending;
    /**
     * On connection it points the cache service at its two cache files, then refreshes the status
     * text, stored seek position and download menu items for the shown track.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Unlike the audio connection, cacheBound is set even if the reference yields null, so
            // every later use also checks cacheService for null.
            cacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
            cacheBound = true;
            if (cacheService != null) {
                // The same pair of calls runs in onStart when the service is already bound; the
                // LOADED receiver reacts to either of these filenames by refreshing the menu
                // items.
                cacheService.setCurrentFile("audio_cache.dat");
                cacheService.preload("Podcast_1607888964_6f09b8518a_cache.dat");
                if (playlist != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null) {
                        updateCacheStatus(item.uri);
                        // The stored position is restored only when the audio service is not on
                        // this track; when it is, updateSeekBar shows the live position instead.
                        if (!isCurrentTrackPlaying()) {
                            restoreSeekProgress(item.uri);
                        }
                    }
                    updateMenuItems();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            cacheService = null;
        }
    };

    /**
     * Activity title is used by analytics
     * @return title
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        // Reads the same string resource used as the toolbar title in onCreate.
        return getString(R.string.Podcast_1607888964_6f09b8518a_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Podcast Episode";
    }
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Podcast_1607888964_6f09b8518a_activity_title);

        // The controls placeholder is pointed at episode_controls before it is inflated; if
        // inflation gives no view, the placeholder is hidden.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if(stub != null) {
        	stub.setLayoutResource(R.layout.episode_controls);
	        // NO_ID leaves the inflated root with the id it has in its own layout.
	        stub.setInflatedId(View.NO_ID);
	        View inflated = stub.inflate();
	        if (inflated == null) {
	        	stub.setVisibility(View.GONE);	        	
	        }
        }
        
        // Each button is looked up only if not yet cached, then given its click listener and
        // registered so a long press opens the menu built in onCreateContextMenu.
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
        // The container around the buttons also opens the context menu; updatePlayButtons later
        // switches its click listener between play and pause.
        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }
        if (buttonsView != null) {
            registerForContextMenu(buttonsView);
        }

        // Resolves the index of the parent podcast screen once per instance; the -1 initial value
        // marks it as not yet looked up.
        if (podcastId == -1) {
            podcastId = AppHelper.getActivityIndex(this, "com.mivorio.dev22397.app142262.Podcast_1607888964_6f09b8518a");
        }

        // Retrieve state
        if (savedInstanceState != null) {
            // onSaveInstanceState writes "Track" unconditionally, so this reads back -1 when no
            // track was shown rather than the Bundle's default of 0.
            trackIndex = savedInstanceState.getInt("Track");
            // playlist has not been assigned yet at this point of onCreate, so the restored index
            // is normally loaded by onStart once it fetches the playlist.
            if (playlist != null && trackIndex != -1) {
                loadTrack(trackIndex);
            }
        }
        
        if (playlist != null && trackIndex == -1) {
            Intent intent = getIntent();
            if (intent != null) {
                int index = intent.getIntExtra("TRACK_INDEX",
                        -1);
                playlist = Podcast_1607888964_6f09b8518a_PlaylistManager.getCurrentPlaylist();
                loadTrack(index);

            }           
        }

        findViewById(R.id.contentAdLayout);
        AdManager.loadAd();

        // Hardware volume keys adjust the music stream while this screen is in front, not the
        // ringer.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // -1 asks applyToolbarColor for the theme's toolbar text colour, used until
        // onToolbarSwatchReady supplies an accent colour.
        applyToolbarColor(-1);
    }

    @Override
    protected void onToolbarSwatchReady(int toolbarColor, int toolbarAccentColor) {
        // -1 means no background swatch; the backgrounds keep their colour and only the tint is
        // refreshed, where a -1 accent again means the theme colour.
        if (toolbarColor != -1) {
            this.toolbarColor = toolbarColor;
            LinearLayout mcBack = (LinearLayout) findViewById(R.id.music_controls);
            if(mcBack != null) mcBack.setBackgroundColor(this.toolbarColor);
            LinearLayout header = (LinearLayout) findViewById(R.id.episode_header);
            if(header != null) header.setBackgroundColor(this.toolbarColor);
        }
        applyToolbarColor(toolbarAccentColor);
    }

    /**
     * Tint for the control icons and texts; it keeps this starting value when the colour passed in
     * is -1 and the toolbar_theme attribute resolves to 0.
     */
    private int tintColor = 0xdfffffff;
    /**
     * Picks a tint, either the given colour or, for -1, the text colour of a context themed with
     * toolbar_theme, and applies it to the play and pause icons and to the time, status, track and
     * date texts. Each view is looked up by id and skipped when absent.
     */
    private void applyToolbarColor(int color) {
        if (color == -1) {
            int textTheme = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);

            if (textTheme != 0) {
                color = ThemeUtils.getTextColor(ThemeUtils.createThemedContext(this, textTheme));
                tintColor = color;
            }
        } else {
            tintColor = color;
        }
        ImageView playImage = (ImageView) findViewById(R.id.play);
        if (playImage != null) {
            // SRC_IN paints the tint only over the icon's opaque pixels, so the icon keeps its
            // shape and takes the toolbar text colour.
            playImage.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseImage = (ImageView) findViewById(R.id.pause);
        if (pauseImage != null) {
            pauseImage.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }
        TextView timeCurrent = (TextView) findViewById(R.id.time_current);
        if (timeCurrent != null) {
            timeCurrent.setTextColor(tintColor);
        }
        TextView statusText = (TextView) findViewById(R.id.status_text);
        if (statusText != null) {
            statusText.setTextColor(tintColor);
        }
        TextView timeTotal = (TextView) findViewById(R.id.time_total);
        if (timeTotal != null) {
            timeTotal.setTextColor(tintColor);
        }
        TextView trackText = (TextView) findViewById(R.id.track_text);
        if (trackText != null) {
            trackText.setTextColor(tintColor);
        }
        TextView dateText = (TextView) findViewById(R.id.date_text);
        if (dateText != null) {
            dateText.setTextColor(tintColor);
        }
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
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        // The items are kept so updateMenuItems and updateGotoItem can change their visibility
        // later without rebuilding the menu.
        gotoCurrentItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

        // With showShareAction set, share is promoted to the action bar with its share icon;
        // otherwise the item is removed from the menu entirely.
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
	
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
        findViewById(R.id.contentAdLayout);
        AdManager.loadAd();
	}

    @Override
    protected boolean isParentReachable() {
        return navHelper.isReachable(this, "material");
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
	public String[] getParentClassNamesArray() {
		// Class names of the screens that can act as this screen's parent, read from a
		// string-array resource.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	
	/**
	 * One navigation helper shared by every instance of this screen.
	 */
	private static MivorioActivity.ActivityHelper navHelper = new MivorioActivity.ActivityHelper();

	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Saved even when it is -1, so a recreated screen does not pick up the Bundle's default of
        // 0 as a real track.
        savedInstanceState.putInt("Track", trackIndex);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        
    }

    @Override
    public void onStart() {
		super.onStart();
        // Starts are where the playlist is fetched; onNewIntent and the audio connection can
        // replace it later.
        if (playlist == null) {
            playlist = Podcast_1607888964_6f09b8518a_PlaylistManager.getCurrentPlaylist();
        }
        if (playlist != null) {
            // A known trackIndex, from restored state or an earlier load, wins over the launching
            // intent's TRACK_INDEX extra; an extra of -1 loads nothing.
            if (trackIndex != -1) {
                loadTrack(trackIndex);
            } else {
                Intent startIntent = getIntent();
                if (startIntent != null) {
	                int index = startIntent.getIntExtra("TRACK_INDEX",
	                        -1);
	                if (index != -1) {
	                    loadTrack(index);
	                }
                }
            }
        }

        // Read on every start so a preference changed on another screen applies when the user
        // returns.
        streamMode = PodcastPreferences.getPlayerType(this);
        if (!audioBound && !audioBindPending) {
            // The pending flag stops a second bind if the screen restarts before the first
            // connection arrives; onStop clears it together with the unbind.
            audioBindPending = true;

            Intent intent = new Intent(
                    "com.mivorio.dev22397.app142262.audio.action.START", null,
                    getApplicationContext(),
                    AudioService.class);
            // PLAYER_TYPE 2 matches the value this screen puts in its play intents and requires in
            // STATE_CHANGED broadcasts.
            intent.putExtra(
                    "com.mivorio.dev22397.app142262.extra.PLAYER_TYPE",
                    2);

            bindService(intent, audioConnection,
                    Context.BIND_AUTO_CREATE);
        }

        if (!cacheBound && !cacheBindPending) {
            cacheBindPending = true;

            Intent intent = new Intent(
                    "com.mivorio.dev22397.app142262.AudioCache.action.START",
                    null,
                    getApplicationContext(),
                    AudioCacheService.class);

            // The cache service is started as well as bound, so it keeps running after onStop
            // unbinds it, for example to finish a download.
            startService(intent);
            bindService(
                    intent,
                    cacheConnection,
                    Context.BIND_AUTO_CREATE
                            | Context.BIND_IMPORTANT);
        } else {
            // Already bound from an earlier start: the service is pointed at the same two cache
            // files again, as the connection callback does on a fresh bind.
            if (cacheBound && cacheService != null) {
                cacheService.setCurrentFile("audio_cache.dat");
                cacheService.preload("Podcast_1607888964_6f09b8518a_cache.dat");
            }
        }

        // Each receiver is registered only when null; onStop unregisters and nulls all three, so a
        // restart registers fresh ones and broadcasts sent while stopped are missed.
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED");
            filter.addAction(
                    "com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction(
            		"com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED");
            filter.addAction(
                    "com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED");
            filter.addAction(
                    "com.mivorio.dev22397.app142262.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
            	broadcastManager.registerReceiver(audioReceiver, filter);
            }
        }

        if (downloadReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev22397.app142262.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction(
                    "com.mivorio.dev22397.app142262.FileDownloader.broadcast.PROGRESS");
            filter.addAction(
                    "com.mivorio.dev22397.app142262.FileDownloader.broadcast.CANCELLED");
            filter.addAction(
                    "com.mivorio.dev22397.app142262.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            downloadReceiver = new FileDownloaderReceiver();
            if (downloadReceiver != null) {
            	broadcastManager.registerReceiver(downloadReceiver, filter);
            }
        }

        if (cacheReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED");
            filter.addAction(
                    "com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction(
                    "com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction(
                    "com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED");
            filter.addAction(
                    "com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED");
            filter.addAction(
                    "com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR");
            filter.addAction(
                    "com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED");
            filter.addAction(
                    "com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADING");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null) {
            	broadcastManager.registerReceiver(cacheReceiver, filter);
            }
        }

		// Returns early while the audio service is still unbound; the connection callback calls it
		// again once the service is available.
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
    
    @Override
    public void onStop() {
		super.onStop();
        
		// Runs before the unbinding below clears cacheService, so the save request can still reach
		// the bound service.
		AudioCacheService.requestSave(this, cacheService);
		
        // A bind that is still pending has already registered the connection, so it must be
        // unbound too; the references are cleared so later callbacks and broadcasts treat the
        // services as gone.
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

        // Views cached during this start are forgotten so they are looked up again;
        // progressUpdater also stops rescheduling once seekBar is null.
        statusText = null;
        seekBar = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the blink timer so it does not keep toggling the time text after the screen is
        // gone.
        stopTimeBlink();
    }

	@Override
	public void onNewIntent(Intent intent) {
		if (intent != null) {
			// Replacing the stored intent makes a later onStart read the new TRACK_INDEX rather
			// than the original launch extra.
			setIntent(intent);
			// The playlist is replaced only when the manager has one; otherwise the current
			// playlist is kept and only the index changes.
			Playlist newPlaylist = Podcast_1607888964_6f09b8518a_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				playlist = newPlaylist;
			}

			int index = intent.getIntExtra("TRACK_INDEX",
					-1);
			if (index != -1) {
				loadTrack(index);
			}
		}
	}

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        String message;

        // Cases that build an intent break to the shared startActivity at the end; all the others
        // return true on their own.
        switch (item.getItemId()) {
            case R.id.preferences:
            	intent = new Intent(this, PodcastPreferences.class);
                break;
            case R.id.stop:
                // Stop is sent only when the service holds this screen's playlist, so playback
                // started from another list is not stopped from here.
                if (isPlaylistActive()) {
                    intent = new Intent(
                            "com.mivorio.dev22397.app142262.audio.action.STOP", null,
                            getApplicationContext(),
                            AudioService.class);
                    startService(intent);
                }
                return true;
            case R.id.download:
                // A bound service queues the download directly; otherwise a DOWNLOAD intent with
                // AUTOPLAY false starts the service and passes the shown file's URI.
                if (cacheService != null) {
                    cacheService.queueDownload(getCurrentFile(), false);
                } else {
                    intent = new Intent(
                            "com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null,
                            getApplicationContext(),
                            AudioCacheService.class);
                    intent.putExtra(
                            "com.mivorio.dev22397.app142262.extra.FROM_URI",
                            getCurrentFile());
                    intent.putExtra(
                            "com.mivorio.dev22397.app142262.extra.AUTOPLAY",
                            false);
                    startService(intent);
                }
                return true;
            case R.id.cancel_download:
                // Cancelling needs the bound cache service; when it is unbound the item does
                // nothing and the result is still true.
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentFile());
                }
                return true;
            case R.id.delete:
                // Like download, deletion falls back to a DELETE intent naming the shown file when
                // the cache service is not bound.
                if (cacheService != null) {
                    cacheService.deleteCache(getCurrentFile());
                } else {
	                intent = new Intent(
	                        "com.mivorio.dev22397.app142262.AudioCache.action.DELETE", null,
	                        getApplicationContext(),
	                        AudioCacheService.class);
	                intent.putExtra(
	                        "com.mivorio.dev22397.app142262.extra.FROM_URI",
	                        getCurrentFile());
	                startService(intent);
                }
                return true;
            case R.id.goto_current_track:
                message = null;
                // Loads the playlist's own current index; a toast explains why nothing happened
                // when there is no current track or no playlist.
                if (playlist != null) {
                    int currentIndex = playlist.getCurrentIndex();
                    if (currentIndex != -1) {
                        loadTrack(currentIndex);
                    } else {
                        message = getString(R.string.no_current_track);
                    }
                } else
                    message = getString(R.string.error_no_playlist);

                if (message != null) {
                    Toast.makeText(this,
                            message,
                            Toast.LENGTH_LONG).show();
                }
                return true;
            case R.id.rewind:
                if (isPlaylistActive()) {
                    // The rewind goes to the shown track: its cached position and seek bar are
                    // reset, and the service only when it is on that track.
                    if (isCurrentTrackPlaying())
                        audioService.seekTo(0);
                    if (cacheService != null)
                        cacheService.setProgress(getCurrentFile(), 0);
                    if (getSeekBar() != null) {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }

                }
                return true;
            case R.id.share:
                // The share text falls back to the activity title when no item is shown.
                String trackDisplay = "";

                trackDisplay = getTitle().toString();
                if (playlist != null) {
                    AudioItem trackItem = playlist.getItem(trackIndex);
                    if (trackItem != null) {
                        String track = trackItem.title;
                        String artist = trackItem.artist;
                        String album = trackItem.album;
                        String date = trackItem.date;
                        boolean haveArtist = artist != null && artist.length() > 0;
                        boolean haveAlbum = album != null && album.length() > 0;
                        boolean haveDate = date != null && date.length() > 0;
                        // Examples with title T: artist A, album B and a parsable date give "T (A,
                        // B, date)"; only album B gives "T (B)"; with none of the three the title
                        // stays bare. Dates that DateParser cannot parse are left out of the text.
                        if (haveArtist || haveAlbum || haveDate )  {
                            track += " (";
                            if (haveArtist) {
                                track += artist;
                                if (haveAlbum)
                                    track += ", " + album;
                                if (haveDate) {
                                    Date parsed = DateParser.parse(date);
                                    if (parsed != null) {
                                        track += ", " + DateUtils.formatDateTime(
                                                this, parsed.getTime(),
                                                DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                    }
                                }
                            } else if (haveAlbum) {
                                track += album;
                                if (haveDate) {
                                    Date parsed = DateParser.parse(date);
                                    if (parsed != null) {
                                        track += ", " + DateUtils.formatDateTime(
                                                this, parsed.getTime(),
                                                DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                    }
                                }
                            } else if (haveDate) {
                                Date parsed = DateParser.parse(date);
                                if (parsed != null) {
                                    track += DateUtils.formatDateTime(this, parsed.getTime(),
                                            DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                }
                            }

                            track += ")";
                        }
                        // The episode URI follows the title after a space, so the shared message
                        // carries a link to the audio file.
                        trackDisplay = track + " ";
                        trackDisplay += trackItem.uri;
                    }
                }

                // A plain-text send intent lets the user choose the app to share with; the text is
                // the listening_to string filled with the track description.
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, trackDisplay));
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        startActivity(intent);
        return true;
	}
	
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
        // Go-to-current is shown only when this screen's playlist is the service's, it has a
        // current index, and that index differs from the shown track.
        if (gotoCurrentItem != null) {
            if (playlist == null || audioService == null) {
                gotoCurrentItem.setVisible(false);
            } else {
                boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentIndex = playlist.getCurrentIndex();
                gotoCurrentItem.setVisible(isCurrentPlaylist
                        && currentIndex != -1
                        && currentIndex != trackIndex);
            }
        }

        // Download and cancel require a remote item that is not cached yet; without downloads
        // enabled, a bound cache service or a playlist, all three items are hidden.
        if (Podcast_1607888964_6f09b8518a_Episode.downloadsEnabled
                && cacheService != null && playlist != null) {
            String currentFile = getCurrentFile();
            AudioItem item = playlist.getItem(trackIndex);
            // An item counts as streamable only when it is remote and not yet cached. The download
            // and cancel items are hidden otherwise; delete shows for a cached file.
            boolean isStreamable = item != null && item.isRemote()
                    && !cacheService.isCached(currentFile);
            if (downloadItem != null) {
                downloadItem.setVisible(
                        isStreamable && canDownload(currentFile));
            }

            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(
                        isStreamable && isQueuedOrDownloading(currentFile));
            }

			// Delete depends only on the file being cached, whether or not it is remote.
			if (deleteItem != null) {
				deleteItem.setVisible(
						cacheService.isCached(getCurrentFile()));
			}
        } else {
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
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menu == null)
            return;

        final int ID_DOWNLOAD_AND_PLAY = 11;
        final int ID_DOWNLOAD_ONLY = 12;
        final int ID_CANCEL_DOWNLOAD = 13;
        final int ID_STREAM_DIRECTLY = 14;
        final int ID_PLAY = 15;
        final int ID_PAUSE = 16;
        final int ID_STOP = 17;
        final int ID_REWIND = 18;
		final int ID_DELETE = 19;

        menu.setHeaderTitle(R.string.audio_context_menu_title);
        // Without the cache service or a playlist the menu keeps only its header title.
        if (cacheService == null || playlist == null)
            return;

        AudioItem item = playlist.getItem(trackIndex);
        boolean isStreamable = item != null && item.isRemote()
                 && !cacheService.isCached(getCurrentFile());
        
        // For an uncached remote item the menu offers download, cancel and stream choices instead
        // of a plain Play.
        if (isStreamable) {
        	if (Podcast_1607888964_6f09b8518a_Episode.downloadsEnabled) {
            	if (canDownload(getCurrentFile())) {
                    addMenuItemIfMissing(menu, ID_DOWNLOAD_AND_PLAY,
                            R.string.audio_context_menu_download_and_play);
                    addMenuItemIfMissing(menu, ID_DOWNLOAD_ONLY,
                            R.string.audio_context_menu_download);
            	}
            }
            if (isQueuedOrDownloading(getCurrentFile())) {
                addMenuItemIfMissing(menu, ID_CANCEL_DOWNLOAD,
                        R.string.audio_context_menu_cancel_download);
            }
            // This calls isStreamable(String), which checks the cache state of the file and
            // differs from the local boolean of the same name.
            if (isStreamable(getCurrentFile())) {
                addMenuItemIfMissing(menu, ID_STREAM_DIRECTLY,
                        R.string.audio_context_menu_stream);
            }
            // isCurrentTrackPlaying() is true only when audioService is non-null, so the &&
            // short-circuit guards the audioService calls after it.
            if (isCurrentTrackPlaying() && audioService.isPlaying()) {
                addMenuItemIfMissing(menu, ID_PAUSE,
                        R.string.audio_context_menu_pause);
            }
            if (isCurrentTrackPlaying()
                    && (audioService.isPlaying() || audioService.isPaused())) {
                addMenuItemIfMissing(menu, ID_STOP,
                        R.string.audio_context_menu_stop);
            }
        } else {
            // Play is offered unless the service is on this track and actually playing; if the
            // first test is false the service is known to be non-null.
            if (!isCurrentTrackPlaying()
                    || !audioService.isPlaying()) {
                addMenuItemIfMissing(menu, ID_PLAY,
                        R.string.audio_context_menu_play);
            }

            if (isCurrentTrackPlaying()
                    && audioService.isPlaying()) {
                addMenuItemIfMissing(menu, ID_PAUSE,
                        R.string.audio_context_menu_pause);
            }

            if (isCurrentTrackPlaying()
                    && (audioService.isPlaying() || audioService.isPaused())) {
                addMenuItemIfMissing(menu, ID_STOP,
                        R.string.audio_context_menu_stop);
            }
        }

        // Rewind appears only when the seek bar shows a position past 0, whether that came from
        // live playback or the stored cache position.
        if (seekBar != null && seekBar.getProgress() > 0) {
            addMenuItemIfMissing(menu, ID_REWIND,
                    R.string.audio_context_menu_rewind);
        }

		// Delete is added for any cached file, in both the streamable and the local branch above.
		if (cacheService.isCached(getCurrentFile())) {
			addMenuItemIfMissing(menu, ID_DELETE,
					R.string.audio_context_menu_delete);
		}
    }

    /**
     * Skips ids already present so calling it again does not add duplicate entries to the context
     * menu.
     */
    private static void addMenuItemIfMissing(ContextMenu menu, int itemId, int titleRes) {
        if (menu.findItem(itemId) == null) {
            menu.add(0, itemId, 0, titleRes);
        }
    }

	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
        // These ids repeat the ones in onCreateContextMenu and must stay equal to them, or
        // selections fall through to the superclass.
        final int ID_DOWNLOAD_AND_PLAY = 11;
        final int ID_DOWNLOAD_ONLY = 12;
        final int ID_CANCEL_DOWNLOAD = 13;
        final int ID_STREAM_DIRECTLY = 14;
        final int ID_PLAY = 15;
        final int ID_PAUSE = 16;
        final int ID_STOP = 17;
        final int ID_REWIND = 18;
        final int ID_DELETE = 19;
        
		switch (menuItem.getItemId()) {
	        case ID_DOWNLOAD_AND_PLAY: {
	        	if (playlist != null) {
	        		AudioItem item = playlist.getItem(trackIndex);
	        		if (item != null) {
	        			// A fresh request code keeps this PendingIntent from being merged with
	        			// earlier ones for other tracks; it is passed to the cache service so
	        			// playback of this track can follow the download.
	        			int requestCode = RequestCodes.next();
        				PendingIntent pendingIntent =
        						Podcast_1607888964_6f09b8518a.createPlayPendingIntent(
	        					this, playlist, trackIndex, item.title, requestCode);
	        			if (cacheService != null) {
	        				cacheService.queueDownloadWithOptions(getCurrentFile(), false, true, pendingIntent);
	        			} else {
			                // The fallback intent carries the same data as the direct call: the
			                // file URI, AUTOPLAY true and the pending intent under
			                // AUTOPLAY_INTENT.
			                Intent intent = new Intent(
			                        "com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null,
			                        getApplicationContext(),
			                        AudioCacheService.class);
			                intent.putExtra(
			                        "com.mivorio.dev22397.app142262.extra.FROM_URI",
			                        getCurrentFile());
			                intent.putExtra(
			                        "com.mivorio.dev22397.app142262.extra.AUTOPLAY",
			                        true);
			                intent.putExtra(
			                        "com.mivorio.dev22397.app142262.extra.AUTOPLAY_INTENT",
			                        pendingIntent);
			                startService(intent);
	        			}
	        			getActivityTitleForAnalytics();
	        		}
	        	}

	        	return true;
	        }
	        case ID_DOWNLOAD_ONLY: {
	        	if (cacheService != null) {
	        		cacheService.queueDownload(getCurrentFile(), false);
	        	} else {
		            Intent intent;
		            intent = new Intent(
		                    "com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null,
		                    getApplicationContext(),
		                    AudioCacheService.class);
		            intent.putExtra(
		                    "com.mivorio.dev22397.app142262.extra.FROM_URI",
		                    getCurrentFile());
		            intent.putExtra(
		                    "com.mivorio.dev22397.app142262.extra.AUTOPLAY",
		                    false);
		            startService(intent);
	        	}
	        	return true;
	        }
	        case ID_CANCEL_DOWNLOAD: {
	            if (cacheService != null)
	                cacheService.cancelDownload(getCurrentFile());
	        	return true;
	        }
	        case ID_STREAM_DIRECTLY: {
	        	// Forces streaming regardless of the player type preference, unlike the Play item,
	        	// which uses streamMode.
	        	startPlayback(PlayerType.STREAM);
	        	getActivityTitleForAnalytics();
	        	return true;
	        }
	        case ID_PLAY: {
	        	startPlayback(streamMode);
	        	getActivityTitleForAnalytics();
	        	return true;
	        }
	        case ID_PAUSE: {
	        	// Pausing is sent only when the service is on the shown track; pausePlayback
	        	// checks the same condition again.
	        	if (isCurrentTrackPlaying()) {
	        		pausePlayback();
	        	}
	        	return true;
	        }
	        case ID_STOP: {
	            if (isPlaylistActive()) {
		            Intent intent = new Intent(
		                    "com.mivorio.dev22397.app142262.audio.action.STOP", null,
		                    getApplicationContext(),
		                    AudioService.class);
		            startService(intent);
	            }
	        	return true;
	        }
	        case ID_REWIND: {
	            // Same steps as the toolbar rewind item: the service is seeked only when it is on
	            // this track, while the stored position and the seek bar are reset either way.
	            boolean active = isPlaylistActive();
                if (active) {
                    if (isCurrentTrackPlaying())
                        audioService.seekTo(0);
                    if (cacheService != null)
                        cacheService.setProgress(getCurrentFile(), 0);
                    if (getSeekBar() != null) {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                }

            }
	        	return true;
			case ID_DELETE: {
				if (cacheService != null) {
					cacheService.deleteCache(getCurrentFile());
				} else {
					Intent intent = new Intent(
							"com.mivorio.dev22397.app142262.AudioCache.action.DELETE", null,
							getApplicationContext(),
							AudioCacheService.class);
					intent.putExtra(
							"com.mivorio.dev22397.app142262.extra.FROM_URI",
							getCurrentFile());
					startService(intent);
				}
				return true;
			}
		}
		return super.onContextItemSelected(menuItem);
	}
	
	/**
	 * Shared by all instances; when false, download items are hidden in the options menu and
	 * download choices are left out of the context menu.
	 */
	private static boolean downloadsEnabled = true;
	
	/**
	 * Returns false when unbound. Any cache state other than QUEUED, DOWNLOADING, DOWNLOADED or
	 * PLAYING allows a download, for example NONE, ERROR or CANCELLED.
	 */
	private boolean canDownload(String fromUri) {
		if (cacheService == null)
			return false;

        CacheItem.CacheState state = cacheService.getState(fromUri);
        return state != CacheItem.CacheState.QUEUED &&
               state != CacheItem.CacheState.DOWNLOADING &&
               state != CacheItem.CacheState.DOWNLOADED &&
               state != CacheItem.CacheState.PLAYING;
	}
	
	/**
	 * True for a file waiting in the queue or being downloaded; these are the states in which a
	 * cancel item is shown.
	 */
	private boolean isQueuedOrDownloading(String fromUri) {
		if (cacheService == null)
			return false;

        CacheItem.CacheState state = cacheService.getState(fromUri);
        return state == CacheItem.CacheState.QUEUED ||
			   state == CacheItem.CacheState.DOWNLOADING;
	}

	/**
	 * Returns false when unbound or when the file is already streaming, downloading, downloaded,
	 * playing or paused; only then is "stream directly" offered.
	 */
	private boolean isStreamable(String fromUri) {
		if (cacheService == null)
			return false;

        CacheItem.CacheState state = cacheService.getState(fromUri);
        return state != CacheItem.CacheState.STREAMING &&
			   state != CacheItem.CacheState.DOWNLOADING &&
               state != CacheItem.CacheState.DOWNLOADED &&
               state != CacheItem.CacheState.PLAYING &&
			   state != CacheItem.CacheState.PAUSED;
	}
	
	/**
	 * Shows the item at the given index and makes it the current track. If the playlist has no
	 * item there, nothing changes, trackIndex included. After filling the views it refreshes cache
	 * status, seek position, menu items and playback controls so they describe the new track.
	 */
	private void loadTrack(int trackIndex) {
		if (playlist != null) {
	        AudioItem item = playlist.getItem(trackIndex);
	        if (item != null) {
	        	this.trackIndex = trackIndex;

	            String title = item.title;
	            String description = item.description;
	            String date = "";
	            if (item.date != null && item.date.length() > 0) {
                    // A parsable date is shown relative to now in abbreviated form, at minute
                    // resolution; an unparsable date is shown as the raw string.
                    Date parsed = DateParser.parse(item.date);
                    Date now = new Date();
                    if (parsed != null) {
                        date = DateUtils.getRelativeTimeSpanString(
                                parsed.getTime(),
                                now.getTime(),
                                DateUtils.MINUTE_IN_MILLIS,
                                DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH)
                                .toString();
                    } else {
                        date = item.date;
                    }
	            }
                // A null artist becomes empty, so the artist heading, line and text are hidden
                // below.
                String artist = item.artist != null ? item.artist : "";

	            TextView view = (TextView) findViewById(R.id.title_text);
	            if (view != null) {
	                view.setText(title);
	            }

	            view = (TextView) findViewById(R.id.track_text);
                // Shown as a one-based position, e.g. index 0 in a playlist of 12 fills x_of_y
                // with 1 and 12.
                if (this.trackIndex != -1 && playlist != null) {
                    String trackText = getString(R.string.x_of_y,
                            this.trackIndex + 1,
                            playlist.size());

                    if (view != null) {
                        view.setText(trackText);
                        view.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null) view.setVisibility(View.GONE);
                }

                view = (TextView) findViewById(R.id.date_text);
	            if (date != null && date.length() > 0) {
	                if (view != null) {
	                    view.setText(date);
	                    view.setVisibility(View.VISIBLE);
	                }
	            } else {
	                if (view != null) view.setVisibility(View.GONE);
	            }

	            view = (TextView) findViewById(R.id.description_text);
	            if (view != null) {
	                // A null description shows the no_description string; an empty one is shown as
	                // it is.
	                view.setText(
	                        description == null
	                        ? getString(R.string.no_description)
	                        : description
	                        );
	            }

	            TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
	            View artistLine = findViewById(R.id.artist_line);
	            view = (TextView) findViewById(R.id.artist_text);
	            if (artist.length() > 0) {
	                if (artistHeading != null) {
	                    artistHeading.setVisibility(View.VISIBLE);
	                }
	                if (artistLine != null) 
	                    artistLine.setVisibility(View.VISIBLE);
	                if (view != null) {
	                    view.setText(artist);
                        view.setVisibility(View.VISIBLE);
	                }
	            } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
	                if (artistLine != null) 
	                    artistLine.setVisibility(View.GONE);
                    if (view != null) view.setVisibility(View.GONE);
	            }

            	// The progress bar is hidden unless the new file is downloading, so a bar from the
            	// previous track does not linger.
            	updateCacheStatus(item.uri);
	            if (getCacheStatus(item.uri) != CacheItem.CacheState.DOWNLOADING) {
            		hideDownloadProgress();
            	}
	            // The item duration is multiplied by 1000 to match the seek bar's unit, e.g. 90
	            // sets a maximum of 90000; a duration of 0 or less leaves the maximum and total
	            // time as they were.
	            if (item.duration > 0) {
	                String total = TimeFormatter
	                        .formatDuration(item.duration);
	                setTotalTimeText(total);
	                if (getSeekBar() != null) {
	                    seekBar.setMax(item.duration * 1000);
	                }
	            }
            	// Only a stored position above 0 is applied; syncPlaybackState below then
            	// overrides the buttons and status with the service's live state when it is on
            	// this track.
            	restoreSeekProgress(item.uri);

            	updateGotoItem();
            	updateMenuItems();
            	syncPlaybackState();
	            
	            getActivityTitleForAnalytics();
	            StringBuilder message = new StringBuilder("Podcast (");
	            message.append(AppHelper.getActivityTitle(this, podcastId))
	                   .append(")");
	        }
	    }
	}
	
	/**
	 * Returns the shown item's URI, or an empty string when there is no playlist or no item at
	 * trackIndex; isCurrentFile never matches that empty string.
	 */
	private String getCurrentFile() {
		if (playlist != null) {
	        AudioItem item = playlist.getItem(trackIndex);
	        if (item != null) {
	            return item.uri;
	        }
		}
		return "";
	}

	/**
	 * True when the service holds this screen's playlist and is positioned on the shown index,
	 * whether it is playing, paused or stopped.
	 */
	private boolean isCurrentTrackPlaying() {
		return audioService != null && playlist != null &&
			   playlist.isSamePlaylist(audioService.getPlaylist()) &&
			   audioService.currentIndex == trackIndex;
	}

	/**
	 * Uses the playlist's own current index, not the service's, so it can differ from
	 * isCurrentTrackPlaying.
	 */
	private boolean isCurrentTrack() {
		return playlist != null && playlist.getCurrentIndex() == trackIndex;
	}

	/**
	 * True whenever the service holds this screen's playlist, on any track; stop and rewind are
	 * gated on it.
	 */
	private boolean isPlaylistActive() {
		return audioService != null && playlist != null &&
			   playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	/**
	 * Pulls the service's state directly, mirroring what a STATE_CHANGED broadcast does, so a
	 * freshly loaded track shows the right buttons, status and blinking without waiting for a
	 * broadcast.
	 */
	private void syncPlaybackState() {
		if (audioService != null) {
			// Another track in the service leaves this screen idle, as a state broadcast for it does.
			if (!isCurrentTrackPlaying()) {
				updatePlayButtons(false);
				stopTimeBlink();
				return;
			}
			updatePlayButtons(audioService.isPlaying());
			AudioService.PlaybackState state = audioService.getState();
			// Playing shows the cache state if one is known, otherwise PLAYING; Paused starts the
			// blinking time; Stopped resets the seek bar to 0:00.
			if (state == AudioService.PlaybackState.Playing) {
				updateSeekBar();
				stopTimeBlink();
				showCacheStatus(resolveCacheStatus(getCurrentFile(), CacheItem.CacheState.PLAYING));
				
			} else if (state == AudioService.PlaybackState.Paused) {
            	startTimeBlink();
				showCacheStatus(CacheItem.CacheState.PAUSED);
				
			} else if (state == AudioService.PlaybackState.Stopped) {	            		
            	resetSeekBar();
            	stopTimeBlink();
            	showCacheStatus(resolveCacheStatus(getCurrentFile(), CacheItem.CacheState.STOPPED));
            	
			} else if (state == AudioService.PlaybackState.Preparing) {
            	stopTimeBlink();
                if (playlist != null) {
                	AudioItem item = playlist.getItem(trackIndex);
                	// The buffering message appears only for a remote file not yet in the cache,
                	// since a local or cached file needs no buffering.
                	if (item != null && item.isRemote() && !(cacheService != null && cacheService.isCached(item.uri))) {
                		setStatusMessage(getString(R.string.buffering));
                	}
                }
			}
		}
	}
	
	/**
	 * Returns the cache state of the file, with defaultState standing in for NONE or an unbound
	 * service, e.g. a playing stream with no cache entry shows the PLAYING label.
	 */
	private CacheItem.CacheState resolveCacheStatus(String file, CacheItem.CacheState defaultState) {
		CacheItem.CacheState result = cacheService != null
				? cacheService.getState(file)
				: CacheItem.CacheState.NONE;
		if (result == CacheItem.CacheState.NONE) {
			result = defaultState;
		}
		return result;
	}

	/**
	 * NONE stands for both an unbound service and a file the cache does not know.
	 */
	private CacheItem.CacheState getCacheStatus(String file) {
		if (cacheService != null) {
			return cacheService.getState(file);
		}
		return CacheItem.CacheState.NONE;
	}
	
	/**
	 * Rejects null and empty names, so broadcasts without a file never match the shown track.
	 */
	private boolean isCurrentFile(String file) {
		return file != null && file.length() > 0 &&
			   file.equals(getCurrentFile());
	}
	
	/**
	 * Looks the seek bar up lazily and caches it; onStop clears the cache so the next start finds
	 * it again.
	 */
	private SeekBar getSeekBar() {
		if (seekBar == null) {
		    seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		return seekBar;
	}
	
	/**
	 * Reports 0 when there is no seek bar, so playback then starts from the beginning.
	 */
	private int getSeekPosition() {
		if (getSeekBar() != null) {
			return seekBar.getProgress();
		} else {
			return 0;
		}
	}

	/**
	 * Listener instances are kept in fields so updatePlayButtons can hand the same objects to the
	 * buttons container.
	 */
	private PlayClickListener playClickListener = new PlayClickListener();

    final class PlayClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
        	startPlayback(streamMode);
        	getActivityTitleForAnalytics();
        }
    }
    
    private PauseClickListener pauseClickListener = new PauseClickListener();

    final class PauseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
        	pausePlayback();
        }
    }

    /**
     * Starts the shown track with the given player type. With the audio service bound, it first
     * hands the service this playlist and marks it active, taking over whatever it held. Assets,
     * local files and live streams play at once; remote files play from cache, stream, or are
     * queued for download according to cache state and player type.
     */
    private void startPlayback(PlayerType playerType) {
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
        	if (audioService != null) {
	            audioService.setPlaylist(playlist);
	            audioService.playerType = 2;
	            audioService.setActive(true);
        	}
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                // Resources, local files and live streams always play right away, starting from
                // the seek bar position. That position is also stored in the cache.
                if (item.isAsset() || item.isLocal() || item.isLiveStream()) {
                    Intent intent = new Intent(
                            "com.mivorio.dev22397.app142262.audio.action.PLAY", null,
                            getApplicationContext(),
                            AudioService.class);

                    intent.putExtra(
                            "com.mivorio.dev22397.app142262.extra.TRACK_INDEX",
                            trackIndex);
                    intent.putExtra(
                            "com.mivorio.dev22397.app142262.extra.PLAYER_TYPE",
                            2);
                    int seekTo = getSeekPosition();
                    intent.putExtra(
                            "com.mivorio.dev22397.app142262.extra.SEEK_TO",
                            seekTo);
                    if (cacheService != null) {
                        cacheService.setProgress(
                                item.uri,
                                seekTo);
                    }

                	showCacheStatus(CacheItem.CacheState.PLAYING);
                	startAndBindAudio(intent);

                } else if (!item.isLiveStream() && item.isRemote()) {
                    if (cacheService != null) {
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
	                                2);
	                        int seekTo = getSeekPosition();
	                        intent.putExtra(
	                                "com.mivorio.dev22397.app142262.extra.SEEK_TO",
	                                seekTo);
	                        cacheService.setProgress(
	                                item.uri,
	                                seekTo);

		                	// A cached file the service is already streaming keeps showing
		                	// STREAMING; otherwise the status becomes PLAYING.
		                	showCacheStatus(audioService != null &&
		                					isCurrentFile(audioService.getCurrentItem().uri) &&
		                					audioService.isStreaming()
		                						? CacheItem.CacheState.STREAMING
		                						: CacheItem.CacheState.PLAYING);
		                	startAndBindAudio(intent);
	                    } else {
	                    	// An uncached file streams only in STREAM mode; any other player type
	                    	// queues a download instead.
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
		                                2);
		                        int seekTo = getSeekPosition();
		                        intent.putExtra(
		                                "com.mivorio.dev22397.app142262.extra.SEEK_TO",
		                                seekTo);
		                        cacheService.setProgress(
		                                item.uri,
		                                seekTo);
	
			                	// The status stays PLAYING when the service is already playing
			                	// this file locally; otherwise it shows STREAMING.
			                	showCacheStatus(audioService != null &&
			                					isCurrentFile(audioService.getCurrentItem().uri) &&
			                					audioService.isPlayingLocal()
			                						? CacheItem.CacheState.PLAYING
			                						: CacheItem.CacheState.STREAMING);
	                            startAndBindAudio(intent);

	                    	} else {
		                    	// The download is queued only if canDownload allows it, the URI is
		                    	// non-empty and external storage is available; the seek position
		                    	// is stored first so playback can resume there.
		                    	if (canDownload(item.uri)) {
		                			String uri = item.uri;
		                			if (uri != null && uri.length() > 0) {
		                				if (StorageUtils.isExternalStorageAvailable()) {
					                        cacheService.setProgress(
					                                item.uri,
					                                getSeekPosition());
					    	                if (!cacheService.queueDownload(uri, true)) {
					    	                	Toast.makeText(
				    	                				this,
				    	                				R.string.error_unable_to_start_download,
				    	                				Toast.LENGTH_LONG).show();
					    	                }
		                				} else {
		                	                Toast.makeText(
		                                        this,
		                                        R.string.error_external_storage_not_available,
		                                        Toast.LENGTH_LONG).show();
					    	            }
		                			}
		                		}
	                    	}
	                    }
                    } else {
                        Toast.makeText(this,
                                R.string.error_unable_to_access_cache,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

	/**
	 * Acts only when the service is on the shown track. The cache state is set to PAUSED before
	 * the PAUSE intent is sent, so the status text and menus agree before the service's broadcast
	 * arrives.
	 */
	private void pausePlayback() {
		if (audioService != null && playlist != null 
				&& playlist.isSamePlaylist(audioService.getPlaylist())
				&& audioService.currentIndex == trackIndex) {
	        if (cacheService != null)
	            cacheService.setState(getCurrentFile(),
	                    CacheItem.CacheState.PAUSED);
	        Intent intent = new Intent(
	                "com.mivorio.dev22397.app142262.audio.action.PAUSE", null,
	                getApplicationContext(),
	                AudioService.class);
	        startService(intent);
	    }
	}
	
	/**
	 * The service is started before binding so it keeps playing after this screen unbinds; a bound
	 * screen only refreshes its seek bar.
	 */
	private void startAndBindAudio(Intent intent) {
		startService(intent);
		
		if (!audioBound) {
			audioBindPending = true;
			bindService(intent,
                    audioConnection,
                    Context.BIND_AUTO_CREATE);
		} else {
			updateSeekBar();
		}
	}

    /**
     * Fills the seek bar from one of two sources. When the service is prepared and on the shown
     * track it uses the live duration and position and schedules progressUpdater while playing;
     * otherwise it uses the position stored in the cache for the shown file. It reinstalls the
     * drag listener and ends by syncing the play and pause buttons.
     */
    private void updateSeekBar() {
    	seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar == null || audioService == null)
            return;

        boolean currentTrackActive =
                ((playlist != null &&
                  playlist.isSamePlaylist(audioService.getPlaylist())) &&
                 audioService.currentIndex == trackIndex);

        if (audioService.isPrepared() &&
        		currentTrackActive) {
            seekBar.setMax(audioService.getDuration());

            int position = audioService.getPosition();
            if (position > 0) {
                seekBar.setProgress(position);
                setCurrentTimeText(
                		TimeFormatter.format(position));
            } else {
                seekBar.setProgress(0);
                setCurrentTimeText("0:00");
            }

            int total = audioService.getDuration();
            setTotalTimeText(
                    total > 0
                    ? TimeFormatter.format(total)
                    : "0:00");
            if (audioService.isPlaying()) {
                seekBar.postDelayed(progressUpdater, 1000);
            }
        } else {
        	// Without a matching service track, a position stored for the file, e.g. 30000 from an
        	// earlier session, is shown; a stored 0 shows 0:00.
        	AudioItem item = playlist != null
                    ? playlist.getItem(trackIndex) : null;
            if (cacheService != null && item != null) {
                int position = cacheService.getProgress(item.uri);
                if (position > 0) {
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.format(
                            position));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTimeText("0:00");
                }
            } else {
                seekBar.setProgress(0);
            }
        }
        seekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
				@Override
		        public void onStopTrackingTouch(SeekBar seekBar) {
		        }

				@Override
		        public void onStartTrackingTouch(SeekBar seekBar) {
		        }

		        @Override
				public void onProgressChanged(SeekBar seekBar,
		        		int progress, boolean fromUser) {
		            // Only drags by the user count; setProgress calls from this screen arrive with
		            // fromUser false and so never seek the service or overwrite the stored
		            // position.
		            if (!fromUser || audioService == null)
		            	return;

		            boolean audioServiceAtCurrentTrack =
		            	(playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()))
		            	&& audioService.currentIndex == trackIndex;

		            // The service is seeked only when it is on the shown track; the time text and
		            // stored position are updated either way, so the new position is used at the
		            // next start of playback.
		            if (audioServiceAtCurrentTrack) {
		            	audioService.seekTo(progress);
                    }
		            
		            setCurrentTimeText(
		                    TimeFormatter.format(progress));

		            if (cacheService != null) {
		                cacheService.setProgress(getCurrentFile(), progress);
		            }
		        }
		});

        updatePlayButtons(audioService.isPlaying() && currentTrackActive);
    }

    /**
     * Shows exactly one of play and pause and points the buttons container's click at the matching
     * action; views are looked up lazily because this can run before or after they are cached.
     */
    private void updatePlayButtons(boolean isPlaying) {
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);

        if (buttonsView == null)
        	buttonsView = findViewById(R.id.buttons);
        if (buttonsView != null) {
        	buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
        }
        
        if (playButton != null)
            playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);

        if (pauseButton != null)
            pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
    }

    /**
     * Applies the stored position only if it is above 0 and leaves the seek bar unchanged
     * otherwise.
     */
    private void restoreSeekProgress(String fromUri) {
        if (cacheService != null) {
            int position = cacheService.getProgress(fromUri);
            if (position > 0) {
                if (getSeekBar() != null) {
                    seekBar.setProgress(position);
                    setCurrentTimeText(
                    		TimeFormatter.format(position));
                }
            }
        }
    }

    /**
     * Does nothing when the cache service is unbound; the cache connection calls it again once
     * bound.
     */
    private void updateCacheStatus(String fromUri) {
        if (cacheService != null) {
            CacheItem.CacheState state = cacheService.getState(fromUri);
            showCacheStatus(state);
        }
    }
    
    /**
     * The menu is invalidated only when visibility actually changes, so repeated calls during
     * playback do not rebuild it.
     */
    private void updateGotoItem() {
        if (gotoCurrentItem != null) {
        	boolean itemVisible = gotoCurrentItem.isVisible();
        	boolean showItem = audioService != null && trackIndex != -1 &&
        					   isPlaylistActive() && !isCurrentTrack();
        	if (itemVisible != showItem) {
        		gotoCurrentItem.setVisible(showItem);
        		supportInvalidateOptionsMenu();
        	}
        }
    }
    
    /**
     * Applies the same visibility rules as onPrepareOptionsMenu straight to the cached items, and
     * invalidates the menu only if one of them changed.
     */
    private void updateMenuItems() {
    	boolean needInvalidate = false;
    	if (cacheService != null && playlist != null) {
    		String fromUri = getCurrentFile();
            AudioItem item = playlist.getItem(trackIndex);
            boolean isStreamable = item != null && item.isRemote()
                     && !cacheService.isCached(fromUri);          

            if (downloadItem != null) {
            	boolean visible = downloadItem.isVisible();
            	boolean show = isStreamable && canDownload(fromUri);
            	if (visible != show) {
                    downloadItem.setVisible(show);
            		needInvalidate = true;
            	}
            }

            if (cancelDownloadItem != null) {
            	boolean visible = cancelDownloadItem.isVisible();
            	// Like onPrepareOptionsMenu and the context menu, QUEUED counts as well as
            	// DOWNLOADING.
            	boolean show = isStreamable && isQueuedOrDownloading(fromUri);
            	if (visible != show) {
                    cancelDownloadItem.setVisible(show);
            		needInvalidate = true;
            	}
            }

			if (deleteItem != null) {
				boolean visible = deleteItem.isVisible();
				boolean show =
						cacheService.isCached(getCurrentFile());
            	if (visible != show) {
                    deleteItem.setVisible(show);
            		needInvalidate = true;
            	}
			}

    	} else {
            if (downloadItem != null) {
            	if (downloadItem.isVisible()) {
                    downloadItem.setVisible(false);
            		needInvalidate = true;
            	}
            }
            if (cancelDownloadItem != null) {
            	if (cancelDownloadItem.isVisible()) {
                    cancelDownloadItem.setVisible(false);
            		needInvalidate = true;
            	}
            }

			if (deleteItem != null) {
            	if (deleteItem.isVisible()) {
                    deleteItem.setVisible(false);
            		needInvalidate = true;
            	}
			}
    	}
        
        if (needInvalidate)
        	supportInvalidateOptionsMenu();
    }

    private void setCurrentTimeText(String formattedTime) {
        if (timeCurrentText == null)
            timeCurrentText = (TextView) findViewById(R.id.time_current);
        if (timeCurrentText != null)
            timeCurrentText.setText(formattedTime);
    }

    private void setTotalTimeText(String formattedTime) {
        if (timeTotalText == null)
            timeTotalText = (TextView) findViewById(R.id.time_total);
        if (timeTotalText != null)
            timeTotalText.setText(formattedTime);
    }

    /**
     * STOPPED and READY clear the status text; every other state shows its label from
     * CacheState.getLabel.
     */
    private void showCacheStatus(CacheItem.CacheState newState) {
        String message = null;
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        if (statusText != null) {
            if (newState != CacheItem.CacheState.STOPPED
                    && newState != CacheItem.CacheState.READY) {
                message = newState.getLabel(this);
                statusText.setText(message);
            } else {
                statusText.setText("");
            }
        }
    }

    /**
     * Shows free text such as buffering, download progress or error messages, replacing any state
     * label.
     */
    private void setStatusMessage(String message) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        if (statusText != null) {
            statusText.setText(message);
        }
    }

    /**
     * Looks the progress bar up lazily because download broadcasts can arrive before it is cached.
     */
    private void hideDownloadProgress() {
        if (downloadProgress == null)
            downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
        if (downloadProgress != null)
            downloadProgress.setVisibility(View.GONE);
    }

    /**
     * Receives playback broadcasts from the audio service while the screen is started and applies
     * them only when they concern the shown track.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            
            if ("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED"
                    .equals(action)) {
                String state = intent.getStringExtra(
                        "com.mivorio.dev22397.app142262.extra.STATE");
				int playerType = intent.getIntExtra(
						"com.mivorio.dev22397.app142262.extra.PLAYER_TYPE",
						0);
                AudioItem item = intent.getParcelableExtra("com.mivorio.dev22397.app142262.extra.CURRENT_ITEM");

                // A state change counts only when it comes from player type 2, carries an item,
                // and the playlist's current index is the shown track holding that same item;
                // anything else resets the controls to idle.
                if (playerType == 2 &&
						playlist != null &&
						item != null &&
						playlist.getCurrentIndex() == trackIndex &&
						item.isSameAs(playlist.getCurrentItem())) {
                	// state must name a PlaybackState constant; Enum.valueOf throws for any other
                	// name and for null.
                	updatePlayButtons(AudioService.PlaybackState.valueOf(state) == AudioService.PlaybackState.Playing);
                	if (AudioService.PlaybackState.valueOf(state) == AudioService.PlaybackState.Playing) {
                		updateSeekBar();
						stopTimeBlink();
						showCacheStatus(resolveCacheStatus(getCurrentFile(), CacheItem.CacheState.PLAYING));
					} else if (AudioService.PlaybackState.valueOf(state) == AudioService.PlaybackState.Paused) {
						startTimeBlink();
						showCacheStatus(CacheItem.CacheState.PAUSED);
					} else if (AudioService.PlaybackState.valueOf(state) == AudioService.PlaybackState.Stopped) {
		            	resetSeekBar();
		            	stopTimeBlink();
						showCacheStatus(resolveCacheStatus(getCurrentFile(), CacheItem.CacheState.STOPPED));
					} else if (AudioService.PlaybackState.valueOf(state) == AudioService.PlaybackState.Preparing) {
						stopTimeBlink();
		                if (playlist != null) {
		                	item = playlist.getItem(trackIndex);
		                	if (item != null && item.isRemote() && !(cacheService != null && cacheService.isCached(item.uri))) {
		                		setStatusMessage(getString(R.string.buffering));
		                	}
		                }
					} else return;

                	// Starting playback may move the service's current index, so the go-to item is
                	// rechecked only on Playing.
                	if (AudioService.PlaybackState.valueOf(state) == AudioService.PlaybackState.Playing)
                		updateGotoItem();
                } else {
                	resetSeekBar();
                	updatePlayButtons(false);
                	stopTimeBlink();
                }                
            }
            else if (
            		"com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED"
            		.equals(action)) {

                // Positions arrive for a file URI rather than a track index, and each one is also
                // stored in the cache so the seek bar can show it later.
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILE");
                if (isCurrentFile(fromUri)) {
                   	int seekPosition = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.SEEK_POSITION", 0);
	                if (getSeekBar() != null) {
	                	seekBar.setProgress(seekPosition);
	                	setCurrentTimeText(TimeFormatter.format(seekPosition));
	                }
	                if (cacheService != null) {
	                   	cacheService.setProgress(fromUri, seekPosition);
	                }
                }
            }
            else if (
                    "com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED"
                    .equals(action)) {
            } else if ("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED".equals(action)) {
                // The screen follows the service to its new track only when both use the same
                // playlist and the index actually changed.
                int index = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", -1);
                if (index != trackIndex && playlist != null && audioService != null
                        && playlist.isSamePlaylist(audioService.getPlaylist())) {
            		loadTrack(index);
                }
            } else if ("com.mivorio.dev22397.app142262.broadcast.ERROR".equals(action)) {
            	// The error state is shown only while the audio service is bound.
            	if (audioService != null) {
            		showCacheStatus(CacheItem.CacheState.ERROR);
            	}
            }
        }
    }

    /**
     * Receives file downloader broadcasts and shows progress, cancellation and errors when they
     * concern the shown file's URI.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app142262.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String fromUri = intent.getStringExtra(
                        "com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                	if (fromUri.equals(getCurrentFile())) {
	                    long bytesReceived = intent.getLongExtra(
	                            "com.mivorio.dev22397.app142262.extra.PROGRESS_BYTES",
	                            0);
	                    long totalBytes = intent.getLongExtra(
	                            "com.mivorio.dev22397.app142262.extra.TOTAL_BYTES",
	                            0);
	                    // With a known total, the status shows "x of y" and the bar is scaled by
	                    // toProgressValue, which converts both byte counts the same way; the bar
	                    // hides once progress reaches the total. With an unknown total only the
	                    // received amount is shown.
	                    if (totalBytes > 0) {
	                    	setStatusMessage(TimeFormatter.formatProgress(context,
	                    			bytesReceived,
	                    			totalBytes,
	                    			context.getString(R.string.downloading_x_of_y_bytesize)));

							int progress = TimeFormatter.toProgressValue(bytesReceived);
							int total = TimeFormatter.toProgressValue(totalBytes);
							if (downloadProgress == null)
								downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
							if (downloadProgress != null) {
								downloadProgress.setMax(total);
								downloadProgress.setProgress(progress);
								downloadProgress.setVisibility(
										progress < total
										? View.VISIBLE
										: View.GONE
								);
							}
	                    } else {
	                    	setStatusMessage(TimeFormatter.formatProgress(context,
	                    			bytesReceived,
	                    			context.getString(R.string.downloading_x_bytesize)));
	                    }
	                    // Refreshed on each progress broadcast so the cancel item appears while
	                    // the file downloads.
	                    updateMenuItems();
                	}
                }

            } else if ("com.mivorio.dev22397.app142262.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra(
                        "com.mivorio.dev22397.app142262.extra.FROM_URI");

                if (fromUri != null && fromUri.length() > 0) {
                	if (fromUri.equals(getCurrentFile())) {
                		showCacheStatus(CacheItem.CacheState.CANCELLED);
                		hideDownloadProgress();
                		updateMenuItems();
                	}
                }
            
            } else if ("com.mivorio.dev22397.app142262.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra(
                        "com.mivorio.dev22397.app142262.extra.FROM_URI");

                if (fromUri != null && fromUri.length() > 0) {
                	if (fromUri.equals(getCurrentFile())) {
	                    String message = intent.getStringExtra(
	                            "com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
	                    
	                    if (message != null && message.length() > 0) {
	                    	// A message from the sender is shown through the error_message string;
	                    	// without one the generic ERROR label is used.
	                    	setStatusMessage(context.getString(R.string.error_message, message));
	                    } else {
	                        showCacheStatus(CacheItem.CacheState.ERROR);
	                    }

	                    hideDownloadProgress();

	                    updateMenuItems();
                	}
                }
            }
        }
    }
    
    /**
     * Receives cache service broadcasts and keeps the status text, progress bar and menu items in
     * line with the shown file's cache state.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILENAME");
                if (filename != null) {
                    // These are the two filenames this screen passes to setCurrentFile and
                    // preload, so only its own caches trigger a menu refresh.
                    if (filename.equals("audio_cache.dat") ||
                            filename.equals("Podcast_1607888964_6f09b8518a_cache.dat")) {
                        updateMenuItems();
                    }
                }
            } else if (
                    "com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                String fromUri = intent.getStringExtra(
                        "com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 &&
                        fromUri.equals(getCurrentFile())) {
                    updateMenuItems();
                }

            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED".equals(action)
            		|| "com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String fromUri = intent.getStringExtra(
                        "com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 &&
                        fromUri.equals(getCurrentFile())) {
                	hideDownloadProgress();
                	updateMenuItems();
                	showCacheStatus(CacheItem.CacheState.DOWNLOADED);
                	// When the service is on this track, its live position is stored with the
                	// DOWNLOADED state so the seek bar keeps its place after the download;
                	// otherwise only the state changes.
                	if (cacheService != null && playlist != null) {
                		// Preserve seekbar position
                		int trackPosition = -1;
                		if (isCurrentTrackPlaying()) {
                			trackPosition = audioService.getPosition();
                		}
                		if (trackPosition != -1) {
                            cacheService.setProgressAndState(
                            		fromUri,
                            		trackPosition,
                                    CacheItem.CacheState.DOWNLOADED);
                		} else {
                            cacheService.setState(
                            		fromUri,
                                    CacheItem.CacheState.DOWNLOADED);
                		}
                	}
                }
                
            } else if (
                    "com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED".equals(action)) {
                String fromUri = intent.getStringExtra(
                        "com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 &&
                        fromUri.equals(getCurrentFile())) {
                    setStatusMessage(
                            context.getString(R.string.status_deleted));

                    if (handler != null) {
                        // After 4500 ms the "deleted" text is replaced by the playback state when
                        // the service is playing or paused, or by the file's cache state
                        // otherwise, and the menu items are refreshed.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                            	if (audioService != null) {
                            		if (audioService.isPlaying()) {
                            			showCacheStatus(CacheItem.CacheState.PLAYING);
                            		} else if (audioService.isPaused()) {
                            			showCacheStatus(CacheItem.CacheState.PAUSED);
                            		} else if (cacheService != null) {
                                		showCacheStatus(cacheService.getState(getCurrentFile()));
                            		}
                            	} else if (cacheService != null) {
                            		showCacheStatus(cacheService.getState(getCurrentFile()));
                            	}
                            	updateMenuItems();
                            }
                         }, 4500);
                    }
                    Toast.makeText(
                    		Podcast_1607888964_6f09b8518a_Episode.this,
                    		context.getString(R.string.downloaded_file_deleted),
                    		Toast.LENGTH_LONG).show();
                }
                
            } else if (
                    "com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra(
                        "com.mivorio.dev22397.app142262.extra.FROM_URI");

                if (fromUri != null && fromUri.length() > 0 &&
                        fromUri.equals(getCurrentFile())) {
                    showCacheStatus(CacheItem.CacheState.CANCELLED);
                    updateMenuItems();
                }
                
            } else if (
                    "com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra(
                        "com.mivorio.dev22397.app142262.extra.FROM_URI");

                if (fromUri != null && fromUri.length() > 0 &&
                        fromUri.equals(getCurrentFile())) {
                    String message = intent.getStringExtra(
                            "com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
                    
                    if (message != null && message.length() > 0) {
                        setStatusMessage(context.getString(R.string.error_message, message));
                    } else {
                        showCacheStatus(CacheItem.CacheState.ERROR);
                    }

                    updateMenuItems();
                }
                
            } else if (
                    "com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {

                // Status changes name the file under the FILE extra, not FROM_URI; the status
                // value must be a CacheState constant name or valueOf throws.
                String fromUri = intent.getStringExtra(
                        "com.mivorio.dev22397.app142262.extra.FILE");

                if (fromUri != null && fromUri.length() > 0 &&
                       fromUri.equals(getCurrentFile())) {
                    String stateValue = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.STATUS");
                    if (stateValue != null) {
                        CacheItem.CacheState state = CacheItem.CacheState.valueOf(stateValue);
                        showCacheStatus(state);
                        updateMenuItems();
                    }
                }
            }
        }
    }
    
	/**
	 * Refreshes the seek bar once a second while the service is playing the shown track. It
	 * reposts itself only while the service is playing, so a pause or stop ends the loop after one
	 * more update, and it ends at once when seekBar is cleared in onStop.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (seekBar == null || audioService == null)
				return;

			if (!(audioService.isPlaying()
					|| audioService.isPaused()))
				return;

			boolean audioServiceAtCurrentTrack = (
				(playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) &&
				audioService.currentIndex == trackIndex
			);

			if (audioServiceAtCurrentTrack) {
				int position = audioService
						.getPosition();
				if (position > 0) {
					seekBar.setProgress(position);
					setCurrentTimeText(TimeFormatter.format(position));

				} else {
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}
			}

			if (audioService.isPlaying()) {
				seekBar.postDelayed(this, 1000);
			}
		}
	};
	
	/**
	 * Puts the bar and time text back to 0:00; the stored position in the cache is left unchanged.
	 */
	private void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

    /**
     * Each tick flips the current-time text between visible and invisible; ticks are ignored until
     * the text view has been looked up.
     */
    private BlinkTimer timeBlinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if(timeCurrentText == null)
                return;

            timeCurrentText.setVisibility(timeBlinkVisible ? View.VISIBLE : View.INVISIBLE);
            timeBlinkVisible = !timeBlinkVisible;
        }
    });

    /**
     * Safe to call when no blink is running; onDestroy and every non-paused state call it.
     */
    private void stopTimeBlink() {

        if (timeBlinker != null)
            timeBlinker.stop();
        // A tick may have left the time hidden.
        if (timeCurrentText != null)
            timeCurrentText.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing until the time text has been looked up by setCurrentTimeText, so the first
     * blink cycle starts with the text visible.
     */
    private void startTimeBlink() {

        if (timeBlinker == null || timeCurrentText == null) {
            return;
        }

        timeBlinker.start();
        timeCurrentText.setVisibility(View.VISIBLE);
    }

}
