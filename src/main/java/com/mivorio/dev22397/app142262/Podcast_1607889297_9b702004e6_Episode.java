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
 * trackIndex names the shown entry of playlist; audioService and cacheService are set only between
 * a connection callback and onStop or a disconnect, so each use first checks them for null.
 */
public class Podcast_1607889297_9b702004e6_Episode extends MivorioActivity {
    /**
     * Gates every download entry in both menus; nothing in this class assigns it after
     * initialisation, so download options depend only on the cache state and the item.
     */
    private static boolean downloadsEnabled = true;
	private static MivorioActivity.ActivityHelper activityHelper = new MivorioActivity.ActivityHelper();

	/**
	 * audioServiceBinding is set when bindService is requested and audioServiceBound when the
	 * connection arrives; onStart checks both so a pending bind is not requested twice, and onStop
	 * clears both.
	 */
	private boolean audioServiceBinding;
	private boolean audioServiceBound;

	/**
	 * Flipped on each blinkTimer tick so the current time alternates between shown and hidden
	 * while paused.
	 */
	private boolean blinkVisible;
	private TextView currentTimeView;
	private Playlist playlist;
	private AudioService audioService;
	private SeekBar seekBar;
	private TextView statusView;
	private TextView totalTimeView;
	private ProgressBar downloadProgress;
	private MenuItem gotoTrackItem;
    private LocalBroadcastManager localBroadcastManager;
    private AudioServiceReceiver audioServiceReceiver;
    private FileDownloaderReceiver fileDownloadReceiver;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    private AudioCacheService cacheService;
    private AudioCacheServiceReceiver cacheReceiver;
    /**
     * Stays -1 until onCreate looks it up through AppHelper; showTrack reads it when building the
     * activity title text.
     */
    int activityIndex = -1;
    /**
     * The same pair of flags as for the audio service, but for AudioCacheService: cacheConnecting
     * covers the gap between bindService and onServiceConnected.
     */
    private boolean cacheBound;
    private boolean cacheConnecting;
    private int toolbarColor;
    /**
     * -1 means no track is shown yet; showTrack changes it only to an index the playlist has an
     * item for, and onSaveInstanceState keeps it across recreation.
     */
    private int trackIndex = -1;
    private boolean shareEnabled = true;
    /**
     * Player type used by the play button and the Play context entry; onStart replaces this
     * default with PodcastPreferences.getPlayerType.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private View buttonsView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Main-thread handler that runs the delayed status refresh after a DELETED broadcast.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Tint for the play and pause icons and the time, status, track and date text; applyTextColor
     * overwrites it with the toolbar swatch or theme color when one is found.
     */
    private int textColor = 0xDFFFFFFF; // Mostly white

	/**
	 * Handles clicks on the play button, and on the buttons container while play is shown, by
	 * starting the shown track in the preferred player type.
	 */
	final class PlayClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
            playCurrent(playerType);
            getActivityTitleForAnalytics();
		}
	}
    private PlayClickListener playClickListener = new PlayClickListener();

	/**
	 * Handles clicks on the pause button, and on the buttons container while pause is shown;
	 * pausePlayback acts only if the service is on this track.
	 */
	final class PauseClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
            pausePlayback();
		}
	}
    private PauseClickListener pauseClickListener = new PauseClickListener();

    /**
     * Looks the view up once and keeps it; stopBlink and the blink runnable act only after
     * currentTimeView has been set by this call.
     */
    private TextView getCurrentTimeView() {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        return currentTimeView;
    }

	/**
	 * Reconciles this screen's playlist with the one the bound audio service already holds, so a
	 * playlist the service is busy with is not replaced mid-play.
	 */
	private ServiceConnection audioServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder boundService) {
			// If the binder's reference yields null the callback returns at once, leaving
			// audioServiceBound false and audioService null.
			audioService = (AudioService) ((ServiceBinder) boundService).serviceReference.get();
			if (audioService == null)
				return;

			audioServiceBound = true;

			// Make sure the seek bar gets updated when needed
			updateSeekBar();

			// Four cases: the service has no list, so ours is handed over; it has the same list,
			// so the service's instance is adopted; it has another list that is idle, so ours
			// replaces it; or the other list is preparing, playing or paused, and the service
			// keeps it while this screen only displays.
			if (playlist != null) {
				// Make sure the service has this playlist
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist == null || servicePlaylist.size() == 0) {
					audioService.setPlaylist(playlist);
					// Player type 2 is the value the STATE_CHANGED receiver requires before it
					// treats a broadcast as being about this screen.
					audioService.playerType = 2;
				}
				else if (playlist.isSamePlaylist(servicePlaylist)) {
					// Adopting the service's instance means later reads of the current index and
					// state go to the same object the service uses.
					playlist = servicePlaylist;
				}
				else {
					// If the service is done playing the list, it's OK to replace the existing
					// playlist with the new one.
					PlaybackState serviceState = servicePlaylist.state;
					if (serviceState != PlaybackState.Preparing &&
						serviceState != PlaybackState.Playing &&
						serviceState != PlaybackState.Paused) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
				}

                // The Go to current track item depends on the service's playlist, which is only
                // known from this point on.
                supportInvalidateOptionsMenu();

                // Resumes blinking when the user returns to a paused episode: the playlist's
                // current index must be the shown track and its current item must be the same as
                // the service's.
                if (audioService != null &&
                    playlist.getCurrentIndex() == trackIndex &&
                    audioService.state == PlaybackState.Paused) {
                    // Blink the time if the paused file is the current track
                    AudioItem currentTrack = playlist.getCurrentItem();
                    if (currentTrack != null && currentTrack.isSameAs(audioService.getCurrentItem()))
                        startBlink();
                }
			}
			else {
				// Try to get the current playlist so we'll have the correct track index
				Playlist serviceList = audioService.getPlaylist();
				// Without a playlist of its own, the screen takes the service's list only if it is
				// non-empty, of player type 2 and built for this activity class, then shows its
				// current track.
				if (serviceList != null && serviceList.size() > 0 &&
                    audioService.getPlayerType() == 2) {
					String activityName = Podcast_1607889297_9b702004e6_Episode.this.getClass().getName();
					// A match on either the full class name or the stored class name fragment is
					// enough.
					if (activityName.equals(serviceList.className) || activityName.contains(serviceList.classNameFragment)) {
						playlist = serviceList;
						showTrack(playlist.getCurrentIndex());
					}
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clearing the reference makes every later null check treat the service as gone.
			audioServiceBound = false;
			audioService = null;
		}
	};

    /**
     * Once the cache service is bound, selects the cache files and brings status, saved position
     * and download menu items up to date for the shown track.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder boundService) {
            cacheService = (AudioCacheService) ((ServiceBinder) boundService).serviceReference.get();
            cacheBound = true;
            if (cacheService != null) {
                // onStart repeats these two calls when the service is already bound, so the
                // selection is redone on every start.
                cacheService.setCurrentFile("audio_cache.dat");
                cacheService.preload("Podcast_1607889297_9b702004e6_cache.dat");

                if (playlist != null) {
                    AudioItem currentItem = playlist.getItem(trackIndex);
                    if (currentItem != null) {
                        String filename = currentItem.uri;
                        // Status first, then the saved position unless the service owns it, then
                        // the menu items.
                        refreshStatus(filename);
                        // Compares playlist and index with the service rather than the playback
                        // state, so a paused or stopped service on this track also counts as
                        // playing this.
                        boolean playingThis = audioService != null &&
                            playlist.isSamePlaylist(audioService.getPlaylist()) &&
                            audioService.currentIndex == trackIndex;
                        // If the audio service is playing this file, it sets the time.
                        // Otherwise, set it from the cache.
                        if (!playingThis) {
                            restoreSavedProgress(currentItem.uri);
                        }
                    }
                    // Runs even when the shown index has no item, in which case all three download
                    // entries are hidden.
                    updateCacheMenuItems();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            cacheService = null;
        }
    };

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Podcast_1607889297_9b702004e6_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Podcast Episode";
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

	/**
	 * Each tick toggles the current-time view between visible and invisible; it does nothing until
	 * getCurrentTimeView has stored the view. When and how often ticks run is left to BlinkTimer.
	 */
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			if (currentTimeView != null) {
                TextView v = getCurrentTimeView();
				v.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
	});

    /**
     * Lazy lookup; onStop sets seekBar to null, so after a restart the next call finds the view
     * again.
     */
    private SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        return seekBar;
    }

	/**
	 * Refreshes the seek bar and time once a second while the service plays this track; it stops
	 * rescheduling as soon as the service is no longer playing, and updateSeekBar starts it again.
	 */
	private Runnable seekUpdater = new Runnable() {
		@Override
		public void run() {
			// Reads the seekBar field directly: after onStop nulls it, a run still queued does
			// nothing and does not reschedule.
			if (seekBar != null && audioService != null &&
					(audioService.isPlaying() || audioService.isPaused())) {
				boolean playingList = playlist != null &&
						playlist.isSamePlaylist(audioService.getPlaylist());
				boolean playingThis = playingList &&
						(audioService.currentIndex == trackIndex);
				// When the service is on another track the views are left alone, but the loop
				// keeps polling while the service plays.
				if (playingThis) {
					int position = audioService.getPosition();
					// A zero or negative position shows 0:00; for example -1 gives progress 0 and
					// text 0:00.
					if (position > 0) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				
				if (audioService.isPlaying()) {
					seekBar.postDelayed(this, 1000);
				}
			}
		}
	};

    /**
     * Returns the shown track's uri, or an empty string without a playlist or item; the broadcast
     * matchers require a non-empty uri, so the empty string matches nothing.
     */
    private String getCurrentFile() {
        String currentFile = "";
        if (playlist != null) {
            AudioItem currentTrack = playlist.getItem(trackIndex);
            if (currentTrack != null) {
                currentFile = currentTrack.uri;
            }
        }
        return currentFile;
    }

    /**
     * Reports NONE while the cache service is not bound.
     */
    private CacheState getCacheState(String filename) {
        CacheState result = CacheState.NONE;
        if (cacheService != null) {
            result = cacheService.getState(filename);
        }
        return result;
    }

    /**
     * Swaps the play and pause buttons and points the buttons container's click at the matching
     * action, so tapping the container pauses while pause is shown and plays otherwise; views are
     * found lazily and each is skipped if absent.
     */
    private void setPlayPauseVisible(boolean showPause) {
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
            View.OnClickListener listener = showPause ? pauseClickListener : playClickListener;
            buttonsView.setOnClickListener(listener);
        }
        if (playButton != null) {
            playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * startService keeps the service running beyond this screen's binding. If no connection exists
     * yet, binding is requested and onServiceConnected refreshes the seek bar; if one exists, that
     * callback will not fire again, so the refresh is done here.
     */
    private void startAudioService(Intent intent) {
        startService(intent);

        if (!audioServiceBound) {
            audioServiceBinding = true;
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        else {
            updateSeekBar();
        }
    }

    /**
     * Adds an entry only if its id is not already in the menu, so an id reached by more than one
     * branch appears once.
     */
    private static void addMenuItem(
            ContextMenu menu,
            int itemId,
            int stringId
    ) {
        if (menu.findItem(itemId) == null) {
            menu.add(Menu.NONE, itemId, Menu.NONE, stringId);
        }
    }

	/**
	 * Ids for the context menu entries, shared by onCreateContextMenu and onContextItemSelected.
	 */
	private static final int CONTEXT_MENU_DOWNLOAD_AND_PLAY = 11;
    private static final int CONTEXT_MENU_DOWNLOAD = 12;
    private static final int CONTEXT_MENU_CANCEL_DOWNLOAD = 13;
    private static final int CONTEXT_MENU_STREAM = 14;
    private static final int CONTEXT_MENU_PLAY = 15;
    private static final int CONTEXT_MENU_PAUSE = 16;
    private static final int CONTEXT_MENU_STOP = 17;
    private static final int CONTEXT_MENU_REWIND = 18;
    private static final int CONTEXT_MENU_DELETE = 19;

    /**
     * Builds the context menu for the play, pause and buttons views from the shown track's cache
     * state and whether the service is on this track; only the header is set when the cache
     * service or playlist is missing.
     */
    @Override
	public void onCreateContextMenu(
            ContextMenu menu,
            View v,
            ContextMenu.ContextMenuInfo menuInfo
    ) {
		super.onCreateContextMenu(menu, v, menuInfo);

		if (menu == null)
			return;
		
		menu.setHeaderTitle(R.string.audio_context_menu_title);
		
		if (cacheService != null &&
                playlist != null) {
            String current = getCurrentFile();
            AudioItem item = playlist.getItem(trackIndex);
            boolean cacheDownloadable = item != null && item.isDownloadable();
            boolean isCached = cacheService.isCached(current);
            boolean playingThis = isPlayingThisTrack();
			
			// Tracks that cannot be downloaded or are already cached only get playback entries;
			// the rest get download, cancel and stream entries as their cache state allows.
			if (!cacheDownloadable || isCached) {
                // playingThis is false whenever audioService is null, so this condition
                // short-circuits and Play is added without touching the service.
                if (audioService == null) {
                    if (!playingThis || !audioService.isPlaying()) {
                        addMenuItem(menu, CONTEXT_MENU_PLAY, R.string.audio_context_menu_play);
                    }
                }
                else {
                    if (!playingThis || !audioService.isPlaying()) {
                        addMenuItem(menu, CONTEXT_MENU_PLAY, R.string.audio_context_menu_play);
                    }
                    // Pause needs this track playing; Stop needs it playing or paused.
                    if (playingThis) {
                        if (audioService.isPlaying())
                            addMenuItem(menu, CONTEXT_MENU_PAUSE, R.string.audio_context_menu_pause);
                    }
                    if (playingThis) {
                        if (audioService.isPlaying() || audioService.isPaused())
                            addMenuItem(menu, CONTEXT_MENU_STOP, R.string.audio_context_menu_stop);
                    }
                }
			}
			else {
				// It's not cached

				// If downloads are enabled and this file can be downloaded, show the download options
                if (downloadsEnabled && canDownload(current)) {
                    // canDownload rejects QUEUED, DOWNLOADING, DOWNLOADED and PLAYING, so a queued
                    // file offers Cancel below instead of these two entries.
                    addMenuItem(menu, CONTEXT_MENU_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
                    addMenuItem(menu, CONTEXT_MENU_DOWNLOAD, R.string.audio_context_menu_download);
                }

                if (isQueuedOrDownloading(current)) {
                    addMenuItem(menu, CONTEXT_MENU_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
                }

                // Streaming is offered unless the track is already streaming, downloading,
                // downloaded, playing or paused.
                boolean enableStreaming = false;
                // Example: a file in state QUEUED offers Stream alongside Cancel, while STREAMING,
                // DOWNLOADING or PAUSED hides Stream.
                if (cacheService != null) {
                    CacheState cacheState = cacheService.getState(current);
                    enableStreaming = cacheState != CacheState.STREAMING &&
                            cacheState != CacheState.DOWNLOADING &&
                            cacheState != CacheState.DOWNLOADED &&
                            cacheState != CacheState.PLAYING &&
                            cacheState != CacheState.PAUSED;
                }
                if (enableStreaming)
                    addMenuItem(menu, CONTEXT_MENU_STREAM, R.string.audio_context_menu_stream);

                // Same pause and stop rules as for cached tracks.
                if (playingThis && audioService.isPlaying()) {
                    // If the playlist is playing
                    addMenuItem(menu, CONTEXT_MENU_PAUSE, R.string.audio_context_menu_pause);
                }
                if (playingThis && (audioService.isPlaying() || audioService.isPaused())) {
                    // If the playlist is playing or paused
                    addMenuItem(menu, CONTEXT_MENU_STOP, R.string.audio_context_menu_stop);
                }

            }

            // Options that apply if we're either downloading or streaming:
            if (seekBar != null && seekBar.getProgress() > 0) {
                // Rewind appears once the seek bar is past zero, whether that came from the
                // service or from a saved position.
                addMenuItem(menu, CONTEXT_MENU_REWIND, R.string.audio_context_menu_rewind);
            }

            // Delete depends only on the file being cached here, while the options menu also
            // requires a downloadable item.
            if (cacheService.isCached(current)) {
                addMenuItem(menu, CONTEXT_MENU_DELETE, R.string.audio_context_menu_delete);
            }
		}
	}

    /**
     * Acts on a context menu choice; each handled id returns true, and unknown ids go to the
     * superclass.
     */
    @Override
	public boolean onContextItemSelected(MenuItem item) {
		Intent intent;

		switch (item.getItemId()) {
			// Play uses the preferred player type; Stream forces streaming for an uncached item.
			case CONTEXT_MENU_PLAY:
                playCurrent(playerType);
                getActivityTitleForAnalytics();
                return true;
			case CONTEXT_MENU_STREAM:
                playCurrent(PlayerType.STREAM);
                getActivityTitleForAnalytics();
                return true;
			// Stop is sent whenever the service holds this playlist, even if it is on another
			// track.
			case CONTEXT_MENU_STOP:
				if (isPlaylistPlaying()) {
					intent = new Intent("com.mivorio.dev22397.app142262.audio.action.STOP", null /* uri */,
                            getApplicationContext(), AudioService.class);
					startService(intent);
				}
				return true;
			case CONTEXT_MENU_PAUSE:
				if (isPlayingThisTrack()) {
                    pausePlayback();
				}
				return true;
			// Rewind needs the service on this playlist; the service itself is seeked only when on
			// the shown track, but saved progress and the seek bar are reset either way.
			case CONTEXT_MENU_REWIND:
				if (isPlaylistPlaying()) {
					// Rewinding also clears the saved progress of the shown track, so it does not
					// resume from the old position. The service is rewound only on that track.
					if (isPlayingThisTrack()) {
						audioService.seekTo(0);
					}
					if (cacheService != null) {
						cacheService.setProgress(getCurrentFile(), 0);
					}
					
					if (getSeekBar() != null) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				return true;
			// When the cache service is bound the download is queued directly; otherwise an intent
			// starts the service with the uri and autoplay false.
			case CONTEXT_MENU_DOWNLOAD:
				if (cacheService != null) {
                    cacheService.queueDownload(getCurrentFile(), false);
				}
				else {
					intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null /* uri */,
                            getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFile());
					intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);
					startService(intent);
				}
				return true;
            case CONTEXT_MENU_DOWNLOAD_AND_PLAY:
                if (playlist != null) {
                    AudioItem currentTrack = playlist.getItem(trackIndex);
                    if (currentTrack != null) {
                        // A fresh request code is taken for each pending intent;
                        // buildPlayPendingIntent gets the playlist, index and title, and the
                        // intent is passed along with autoplay set.
                        int requestCode = RequestCodes.next();
                        PendingIntent pendingIntent = Podcast_1607889297_9b702004e6.buildPlayPendingIntent(
                                this,
                                playlist,
                                trackIndex,
                                currentTrack.title,
                                requestCode
                        );

                        // queueDownloadWithOptions receives the same pending intent that the
                        // unbound path puts in the AUTOPLAY_INTENT extra.
                        if (cacheService != null) {
                            cacheService.queueDownloadWithOptions(getCurrentFile(), false, true, pendingIntent);
                        } else {
                            intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null /* uri */,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFile());
                            intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", true);
                            intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY_INTENT", pendingIntent);
                            startService(intent);
                        }
                        getActivityTitleForAnalytics();
                    }
                }
                return true;
			// Cancel has no intent path, so it does nothing while the cache service is unbound.
			case CONTEXT_MENU_CANCEL_DOWNLOAD:
				if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentFile());
				}
				return true;
			case CONTEXT_MENU_DELETE:
				if (cacheService != null) {
                    cacheService.deleteCache(getCurrentFile());
				}
				else {
					intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DELETE", null /* uri */,
                            getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFile());
					startService(intent);
				}
				return true;
		}

		// Ids not listed above reach the superclass.
		return super.onContextItemSelected(item);
	}

    /**
     * Receives the audio service's local broadcasts; it is registered in onStart and removed in
     * onStop.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

			// A state change updates this screen only if it concerns the shown track; otherwise
			// the controls drop back to idle.
			if ("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.STATE");
                int serviceType = intent.getIntExtra(
                    "com.mivorio.dev22397.app142262.extra.PLAYER_TYPE",
                    0
                );
                AudioItem currentItem = (AudioItem) intent.getParcelableExtra(
                    "com.mivorio.dev22397.app142262.extra.CURRENT_ITEM"
                );
                // Every condition must hold: player type 2, a playlist, an item in the broadcast,
                // the playlist's current index equal to the shown index, and that item the same as
                // the playlist's current item.
                boolean playingThis = serviceType == 2 &&
                    playlist != null &&
                    currentItem != null &&
                    playlist.getCurrentIndex() == trackIndex &&
                    currentItem.isSameAs(playlist.getCurrentItem());
                if (playingThis) {
                    PlaybackState playbackState = PlaybackState.valueOf(state);
                    setPlayPauseVisible(playbackState == PlaybackState.Playing);

                    // Playing and Stopped prefer the cache's own state for the file, Paused shows
                    // PAUSED, Preparing shows buffering text only for a downloadable uncached
                    // item, and any other state leaves the status text as it is.
                    CacheState cacheState;
                    if (playbackState == PlaybackState.Playing) {
                        updateSeekBar();
                        stopBlink();
                        cacheState = resolveCacheState(getCurrentFile(), CacheState.PLAYING);
                    } else if (playbackState == PlaybackState.Paused) {
                        startBlink();
                        cacheState = CacheState.PAUSED;
                    } else if (playbackState == PlaybackState.Stopped) {
                        resetSeekBar();
                        stopBlink();
                        cacheState = resolveCacheState(getCurrentFile(), CacheState.STOPPED);
                    } else if (playbackState == PlaybackState.Preparing) {
                        // Preparing returns before setStatusText so the buffering text, or the
                        // earlier status for cached items, stays visible.
                        stopBlink();

                        if (playlist != null) {
                            AudioItem item = playlist.getItem(trackIndex);
                            if (item != null && item.isDownloadable()) {
                                boolean cached = (cacheService != null && cacheService.isCached(item.uri));
                                if (!cached)
                                    setStatusMessage(getString(R.string.buffering));
                            }
                        }
                        return;
                    }
                    else {
                        return;
                    }

                    setStatusText(cacheState);
                    // Only Playing refreshes the Go to current track item.
                    if (playbackState == PlaybackState.Playing)
                        updateGotoTrackItem();
                }
                else {
                    // Another track or player type is active, so this screen shows play, a zero
                    // position and a steady time.
                    resetSeekBar();
                    setPlayPauseVisible(false);
                    stopBlink();
                }
            }
            else if ("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED".equals(action)) {
                // Matched by uri rather than index; the position is shown and also saved to the
                // cache so a later play resumes from it.
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILE");
                boolean playingFile = isPlayingFile(fromUri);
                if (playingFile) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.SEEK_POSITION", 0);

                    if (getSeekBar() != null) {
                        seekBar.setProgress(seekPosition);
                        setCurrentTime(TimeFormatter.format(seekPosition));
                    }
                    if (cacheService != null) {
                        cacheService.setProgress(fromUri, seekPosition);
                    }
                }
            }
            else if ("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Nothing to update for this broadcast
            }
            else if ("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED".equals(action)) {
                // Follows the service when it moves to another track of this playlist. Example:
                // showing index 2 while the service advances to 3 runs showTrack(3); an index
                // equal to the shown one changes nothing.
                int serviceTrackIndex = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", -1);
                if (serviceTrackIndex != trackIndex && isPlaylistPlaying()) {
                    showTrack(serviceTrackIndex);
                }
            }
            else if ("com.mivorio.dev22397.app142262.broadcast.ERROR".equals(action) && audioService != null) {
                // Errors are shown only while the audio service is bound.
                setStatusText(CacheState.ERROR);
            }
        }
    }

    /**
     * Reports download progress, cancellation and errors for the shown file; broadcasts about
     * other uris are ignored.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

			if ("com.mivorio.dev22397.app142262.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				boolean foundFile = (fromUri != null && fromUri.length() > 0) &&
                                    fromUri.equals(getCurrentFile());
				if (foundFile) {
                    long bytesDownloaded = intent.getLongExtra("com.mivorio.dev22397.app142262.extra.PROGRESS_BYTES", 0);
                    long bytesTotal = intent.getLongExtra("com.mivorio.dev22397.app142262.extra.TOTAL_BYTES", 0);

                    // With a known total the text shows downloaded of total and the bar is
                    // updated; with a zero or unknown total only the downloaded amount is shown
                    // and the bar is left as is.
                    if (bytesTotal > 0) {
                        setStatusMessage(
                                TimeFormatter.formatProgress(context, bytesDownloaded, bytesTotal,
                                        context.getString(R.string.downloading_x_of_y_bytesize))
                        );
                        // Both byte counts go through the same conversion, so the bar's maximum
                        // and progress stay in the same units.
                        int progress = TimeFormatter.toProgressValue(bytesDownloaded);
                        int total = TimeFormatter.toProgressValue(bytesTotal);
                        if (downloadProgress == null) {
                            downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
                        }
                        if (downloadProgress != null) {
                            downloadProgress.setMax(total);
                            downloadProgress.setProgress(progress);
                            // Example: progress equal to the total hides the bar, any smaller
                            // value keeps it visible.
                            boolean isComplete = progress >= total;
                            downloadProgress.setVisibility(isComplete ? View.GONE : View.VISIBLE);
                        }
                    }
                    else {
                        setStatusMessage(
                                TimeFormatter.formatProgress(
                                        context,
                                        bytesDownloaded,
                                        context.getString(R.string.downloading_x_bytesize)
                                )
                        );
                    }
                    updateCacheMenuItems();
				}
			}
            else if ("com.mivorio.dev22397.app142262.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				boolean foundFile = (fromUri != null && fromUri.length() > 0) &&
                                    fromUri.equals(getCurrentFile());
				if (foundFile) {
					setStatusText(CacheState.CANCELLED);
                    hideDownloadProgress();
					updateCacheMenuItems();
				}
			}
            else if ("com.mivorio.dev22397.app142262.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				boolean foundFile = (fromUri != null && fromUri.length() > 0) &&
                                    fromUri.equals(getCurrentFile());
				if (foundFile) {
                    String message = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
					// A non-empty message from the downloader fills the error template; otherwise
					// the generic ERROR label is shown.
					if (message != null && message.length() > 0) {
						setStatusMessage(context.getString(R.string.error_message, message));
					}
					else {
						setStatusText(CacheState.ERROR);
					}
                    hideDownloadProgress();
					updateCacheMenuItems();
				}
			}
        }
    }

    /**
     * Reacts to cache events for the shown file: loaded, downloading, downloaded or already
     * cached, deleted, cancelled, error and state change.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

			if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED".equals(action)) {
                String file = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILENAME");
				// Only loads of the two files selected by the connection callback and onStart
				// refresh the menu.
				if (file != null && (file.equals("audio_cache.dat") || file.equals("Podcast_1607889297_9b702004e6_cache.dat"))) {
					updateCacheMenuItems();
				}
			}
			else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				boolean foundFile = (fromUri != null && fromUri.length() > 0) &&
                                     fromUri.equals(getCurrentFile());
				if (foundFile) {
					updateCacheMenuItems();
				}
			}
			else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED".equals(action) ||
					"com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				boolean foundFile = (fromUri != null && fromUri.length() > 0) &&
                                     fromUri.equals(getCurrentFile());
				// A finished or already cached download hides the progress bar and marks the file
				// DOWNLOADED.
				if (foundFile) {
                    hideDownloadProgress();
					updateCacheMenuItems();
					setStatusText(CacheState.DOWNLOADED);

                    // Records the service's current position with the DOWNLOADED state when the
                    // audio service is playing this track; otherwise only the state is set.
                    if (fromUri != null && cacheService != null && playlist != null) {
                        // -1 marks that no live position is known; when the service is on this
                        // track its current position is stored together with the state.
                        int seekPosition = -1;
                        if (isPlayingThisTrack()) {
                            seekPosition = audioService.getPosition();
                        }

                        if (seekPosition != -1)
                            cacheService.setProgressAndState(fromUri, seekPosition, CacheState.DOWNLOADED);
                        else
                            cacheService.setState(fromUri, CacheState.DOWNLOADED);
                    }
				}
			}
			else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				boolean foundFile = (fromUri != null && fromUri.length() > 0) &&
                                    fromUri.equals(getCurrentFile());
				if (foundFile) {
					setStatusMessage(context.getString(R.string.status_deleted));
					// The deleted notice stays for 4500 ms, after which the status shows playing,
					// paused or the file's cache state, in that order of preference, and the menu
					// items are refreshed.
					if (uiHandler != null) {
						uiHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (audioService != null && audioService.isPlaying()) {
									setStatusText(CacheState.PLAYING);
								}
								else if (audioService != null && audioService.isPaused()) {
									setStatusText(CacheState.PAUSED);
								}
								else if (cacheService != null) {
									setStatusText(cacheService.getState(getCurrentFile()));
								}
								updateCacheMenuItems();
							}
						}, 4500L);
					}

					Toast.makeText(
                            Podcast_1607889297_9b702004e6_Episode.this,
                            context.getString(R.string.downloaded_file_deleted),
                            Toast.LENGTH_LONG
                    ).show();
				}
			}
			else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				boolean foundFile = (fromUri != null && fromUri.length() > 0) &&
                                    fromUri.equals(getCurrentFile());
				if (foundFile) {
					setStatusText(CacheState.CANCELLED);
					updateCacheMenuItems();
				}
			}
            else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				boolean foundFile = (fromUri != null && fromUri.length() > 0) &&
                                    fromUri.equals(getCurrentFile());
				if (foundFile) {
                    String message = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
					if (message != null && message.length() > 0) {
						setStatusMessage(context.getString(R.string.error_message, message));
					}
					else {
						setStatusText(CacheState.ERROR);
					}
					updateCacheMenuItems();
				}
			}
            else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILE");
				boolean foundFile = (filename != null && filename.length() > 0) &&
                                    filename.equals(getCurrentFile());
				if (foundFile) {
                    String stateString = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.STATUS");
					// A missing status extra is ignored; otherwise the string must name a
					// CacheState constant for valueOf to succeed.
					if (stateString != null) {
                        CacheState state = CacheState.valueOf(stateString);
                        setStatusText(state);
						updateCacheMenuItems();
					}
				}
			}
        }
    }

	/**
	 * Finishes explicitly before the default back handling runs.
	 */
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	/**
	 * Sets up the toolbar title, controls, click listeners and context menus; the playlist,
	 * services and receivers are set up later in onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Podcast_1607889297_9b702004e6_activity_title);

        // Fills the music_controls stub with the episode controls; -1 as the inflated id lets the
        // inflated layout keep its own root id, and if inflation yields no view the stub is
        // hidden.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.episode_controls);
            stub.setInflatedId(-1);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // The play, pause and container views each get the same context menu, so a long press on
        // any of them opens it.
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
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
            buttonsView = findViewById(R.id.buttons);
        }
        if (buttonsView != null) {
            registerForContextMenu(buttonsView);
        }

        if (activityIndex == -1) {
            activityIndex = AppHelper.getActivityIndex(this, "com.mivorio.dev22397.app142262.Podcast_1607889297_9b702004e6");
        }

		// The saved index is restored here; onStart shows it once the playlist has been fetched.
		if (savedInstanceState != null) {
			trackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && trackIndex != -1)
				showTrack(trackIndex);
		}
		
		if (playlist != null && trackIndex == -1) {
			// Get the track index from the intent
			Intent i = getIntent();
			if (i != null) {
                int intentTrackIndex = i.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast_1607889297_9b702004e6_PlaylistManager.getCurrentPlaylist();
                showTrack(intentTrackIndex);
			}
		}

        findViewById(R.id.contentAdLayout);
        AdManager.loadAd();

        // Volume keys adjust the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // -1 asks applyTextColor to take the toolbar theme's text color.
        applyTextColor(-1);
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
	 * A new intent for the running screen re-reads the current playlist and shows the track it
	 * names; without a TRACK_INDEX the shown track stays.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);
            Playlist currentPlaylist = Podcast_1607889297_9b702004e6_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist != null)
                playlist = currentPlaylist;

			int newTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (newTrackIndex != -1)
				showTrack(newTrackIndex);
		}
	}

	/**
	 * Keeps references to the items whose visibility is later changed by onPrepareOptionsMenu,
	 * updateCacheMenuItems and updateGotoTrackItem.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        gotoTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        // shareEnabled starts true and nothing in this class changes it, so Share stays on the
        // action bar with its icon.
        if (shareEnabled) {
            // Always show the Share item on the action bar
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

    /**
     * True only while the cache service is bound and the file is not QUEUED, DOWNLOADING,
     * DOWNLOADED or PLAYING; for example NONE or CANCELLED allows a download.
     */
    private boolean canDownload(String filename) {
        if (cacheService == null)
            return false;

        CacheState state = cacheService.getState(filename);
        return state != CacheState.QUEUED &&
            state != CacheState.DOWNLOADING &&
            state != CacheState.DOWNLOADED &&
            state != CacheState.PLAYING;
    }

    /**
     * False while the cache service is unbound, so Cancel is hidden then.
     */
    private boolean isQueuedOrDownloading(String filename) {
        if (cacheService == null)
            return false;

        CacheState state = cacheService.getState(filename);
        return state == CacheState.QUEUED ||
            state == CacheState.DOWNLOADING;
    }

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Show or hide the "Go to current track" item depending on whether:
		// The current track index is known
		// The current track index is different from the index of the track being shown.
		// The current playlist is loaded into the audio service.
        
        if (gotoTrackItem != null) {
            // Hidden without a playlist or bound service; shown only when the service holds this
            // playlist, its current index is known and differs from the shown one. Example:
            // showing index 1 while index 4 plays shows the item.
            if (playlist == null || audioService == null) {
                gotoTrackItem.setVisible(false);
            }
            else {
                boolean correctPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentIndex = playlist.getCurrentIndex();
                boolean enabled = correctPlaylist &&
                                  currentIndex != -1 &&
                                  currentIndex != trackIndex;
                gotoTrackItem.setVisible(enabled);
            }
        }

        // Download and Cancel need a downloadable uncached item, Delete a downloadable cached one;
        // all three are hidden while downloads are off or the cache service or playlist is
        // missing.
        if (downloadsEnabled && cacheService != null && playlist != null) {
            String current = getCurrentFile();
            AudioItem item = playlist.getItem(trackIndex);
            boolean downloadable = item != null && item.isDownloadable() && !cacheService.isCached(current);
            if (downloadItem != null) {
                downloadItem.setVisible(downloadable && canDownload(current));
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(downloadable && isQueuedOrDownloading(current));
            }
            if (deleteItem != null) {
                deleteItem.setVisible(item != null && item.isDownloadable() && cacheService.isCached(getCurrentFile()));
            }
        }
        else {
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
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;

        switch (item.getItemId()) {
            // Jumps to the playlist's current index if it has one; otherwise a toast says whether
            // the track or the playlist is missing.
            case R.id.goto_current_track:
            {
                String message = "";
                if (playlist != null) {
                    int currentTrack = playlist.getCurrentIndex();
                    if (currentTrack != -1) {
                        showTrack(currentTrack);
                        return true;
                    }
                    message = getString(R.string.no_current_track);
                } else {
                    message = getString(R.string.error_no_playlist);
                }
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
            return true;
            case R.id.stop: {
                // Will only stop if the current playlist is playing
                if (isPlaylistPlaying()) {
                    intent = new Intent("com.mivorio.dev22397.app142262.audio.action.STOP", null /* uri */,
                            getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                return true;
            }
            // Same steps as the context menu's Rewind: only the service seek depends on this track
            // being the service's.
            case R.id.rewind: {
                if (isPlaylistPlaying()) {
                    if (isPlayingThisTrack()) {
                        audioService.seekTo(0);
                    }
                    if (cacheService != null) {
                        cacheService.setProgress(getCurrentFile(), 0);
                    }

                    if (getSeekBar() != null) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                return true;
            }
            case R.id.download: {
                if (cacheService != null) {
                    cacheService.queueDownload(getCurrentFile(), false);
                }
                else {
                    intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null /* uri */,
                            getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFile());
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;
            }
            case R.id.cancel_download: {
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentFile());
                }
                return true;
            }
            case R.id.delete: {
                if (cacheService != null) {
                    cacheService.deleteCache(getCurrentFile());
                }
                else {
                    intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DELETE", null /* uri */,
                            getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFile());
                    startService(intent);
                }
                return true;
            }
            // onStart reads the player type preference again each time it runs.
            case R.id.preferences: {
                intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                return true;
            }
            // Builds share text as title, details in parentheses, then the uri. Example: title T,
            // artist A, album B and a parseable date give T (A, B, formatted date) followed by the
            // uri; a date that does not parse is dropped, which with only a date leaves T () and
            // the uri.
            case R.id.share: {
                String text = "";
                String title = getTitle().toString();
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        String name = audioItem.title;
                        String artist = audioItem.artist;
                        String album = audioItem.album;
                        String date = audioItem.date;

                        boolean useArtist = artist != null && artist.length() > 0;
                        boolean useAlbum = album != null && album.length() > 0;
                        boolean useDate = date != null && date.length() > 0;

                        if (useArtist || useAlbum || useDate) {
                            String details = name + " (";
                            if (useArtist) {
                                details += artist;
                                if (useAlbum) {
                                    details += ", " + album;
                                }
                                if (useDate) {
                                    Date dt = DateParser.parse(date);
                                    if (dt != null) {
                                        details += ", " + DateUtils.formatDateTime(
                                                this,
                                                dt.getTime(),
                                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            }
                            else if (useAlbum) {
                                details += album;
                                if (useDate) {
                                    Date dt = DateParser.parse(date);
                                    if (dt != null) {
                                        details += ", " + DateUtils.formatDateTime(
                                                this,
                                                dt.getTime(),
                                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            }
                            else if (useDate) {
                                Date dt = DateParser.parse(date);
                                if (dt != null) {
                                    details += DateUtils.formatDateTime(
                                            this,
                                            dt.getTime(),
                                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            }
                            name = details + ")";
                        }
                        // The whole text replaces the title, so the listening_to template wraps
                        // name, details and uri; without a playlist or item the activity title
                        // goes in instead.
                        text = name + " " + audioItem.uri;
                        title = text;
                    }
                }

                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // Without a playlist or an item, the activity title is shared instead.
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, title));
                startActivity(intent);
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

	@Override
	public void onSaveInstanceState(Bundle saveState) {
		super.onSaveInstanceState(saveState);
		// Saves the shown index under the key onCreate reads back.
		saveState.putInt("Track", trackIndex);
	}

	/**
	 * Loads the playlist if needed, shows the track, reads the player preference, binds both
	 * services and registers the receivers, in that order; onStop undoes the bindings and
	 * receivers.
	 */
	@Override
	public void onStart() {
		super.onStart();

        if (playlist == null) {
            playlist = Podcast_1607889297_9b702004e6_PlaylistManager.getCurrentPlaylist();
        }
		
		if (playlist != null) {
			// A kept or restored index wins over the intent's TRACK_INDEX.
			if (trackIndex != -1) {
				showTrack(trackIndex);
			}
			else {
				// Get the track index from the intent
				Intent i = getIntent();
				if (i != null) {
                    int intentTrackIndex = i.getIntExtra("TRACK_INDEX", -1);
					if (intentTrackIndex != -1)
						showTrack(intentTrackIndex);
				}
			}
		}

        playerType = PodcastPreferences.getPlayerType(this);

		// Make sure the AudioService is bound if needed
		if (!audioServiceBound && !audioServiceBinding) {
			// Only binds, without startService, so the audio service lives for this binding;
			// startAudioService starts it when playback is requested.
			audioServiceBinding = true;
			Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.START", null /* uri */,
                    getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
			this.bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		
		// The cache service is both started and bound; BIND_IMPORTANT raises its priority while
		// this screen is bound.
		if (!cacheBound && !cacheConnecting) {
			cacheConnecting = true;

			// Start service
			Intent i = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.START", null /* uri */,
                    getApplicationContext(), AudioCacheService.class);
			startService(i);

			// Bind service
			bindService(i, cacheServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		}
		else if (cacheBound && cacheService != null) {
			// Already bound from an earlier start, so only the file selection and preload are
			// repeated.
			cacheService.setCurrentFile("audio_cache.dat");
			cacheService.preload("Podcast_1607889297_9b702004e6_cache.dat");
		}

        // Each receiver is created and registered only when its field is null; onStop unregisters
        // and nulls all three, so a start after a stop registers them again.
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

		if (fileDownloadReceiver == null) {
			// We have to listen for downloads to know when a requested file is ready to play.
			IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev22397.app142262.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev22397.app142262.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev22397.app142262.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
			fileDownloadReceiver = new FileDownloaderReceiver();
			if (fileDownloadReceiver != null) {
				localBroadcastManager.registerReceiver(fileDownloadReceiver, filter);
			}
		}

        if (cacheReceiver == null) {
            // We have to listen for downloads to know when a requested file is ready to play.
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

		// Update the seek bar
		updateSeekBar();
    }

	/**
	 * Saves the cache, stops blinking, releases both services and unregisters the receivers,
	 * leaving the flags and fields ready for the next onStart.
	 */
	@Override
	public void onStop() {
		super.onStop();

        // Asks for the cache to be saved before the binding is dropped below.
        AudioCacheService.requestSave(this, cacheService);

        // Makes sure currentTimeView is set, because stopBlink only stops the timer and restores
        // the view when that field is non-null.
        getCurrentTimeView();
        stopBlink();

		// Unbinds for both a completed and a pending bind; clearing the flags lets onStart bind
		// again.
		if (audioServiceBound || audioServiceBinding) {
			unbindService(audioServiceConnection);
			audioServiceBound = false;
			audioServiceBinding = false;
			audioService = null;
		}
		
		// Set cacheService to null to prevent any more communication with the service
		if (cacheBound || cacheConnecting) {
			unbindService(cacheServiceConnection);
			cacheBound = false;
			cacheConnecting = false;
			cacheService = null;
		}
		
		if (audioServiceReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (fileDownloadReceiver != null) {
			localBroadcastManager.unregisterReceiver(fileDownloadReceiver);
			fileDownloadReceiver = null;
		}
		
		if (cacheReceiver != null) {
			localBroadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}

        // Null out values that should be queried at start
		statusView = null;
		// Nulled along with statusView so both are looked up again; a queued seekUpdater sees null
		// and stops.
		seekBar = null;
	}

    /**
     * A request is handled in this order: local or raw items and live streams play directly;
     * cached items play from the cache; STREAM mode streams; anything else is queued for download
     * with autoplay. Other non-downloadable items return without doing anything.
     */
    private void playCurrent(PlayerType type) {
        // Nothing happens for a missing playlist or an index the playlist does not accept.
        if (playlist == null || !playlist.isValidIndex(trackIndex))
            return;

        // Handing the playlist over makes the service's list this screen's, so later
        // isPlaylistPlaying and isPlayingThisTrack checks can match.
        if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setActive(true);
        }

        AudioItem item = playlist.getItem(trackIndex);
        if (item == null)
            return;

        // Local, asset and live items go straight to the service with the shown index and the seek
        // bar position.
        if (item.isLocal() || item.isAsset() || item.isLiveStream()) {
            // Items that don't need the cache are played directly
            Intent intent = new Intent(
                    "com.mivorio.dev22397.app142262.audio.action.PLAY",
                    null /* uri */,
                    getApplicationContext(),
                    AudioService.class
            );
            intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
            intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
            // The seek bar position is both sent as SEEK_TO and saved as the file's progress; for
            // example a bar at 120 starts there and records 120.
            int seekTo = getSeekProgress();
            intent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", seekTo);
            if (cacheService != null) {
                cacheService.setProgress(item.uri, seekTo);
            }
            setStatusText(CacheState.PLAYING);

            // startAudioService will bind the service if this is the first time
            startAudioService(intent);
            return;
        }

        // Other items that cannot be downloaded return silently.
        if (item.isLiveStream() || !item.isDownloadable())
            return;

        // Every remaining path needs the cache, so a missing cache service ends here with a toast.
        if (cacheService == null) {
            Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
            return;
        }

        // A cached file plays locally; the status shows STREAMING only when the service is already
        // on this file and streaming.
        if (cacheService.isCached(item.uri)) {
            // The item is already cached
            Intent intent = new Intent(
                    "com.mivorio.dev22397.app142262.audio.action.PLAY",
                    null /* uri */,
                    getApplicationContext(),
                    AudioService.class
            );
            intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
            intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
            int seekTo = getSeekProgress();
            intent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", seekTo);
            cacheService.setProgress(item.uri, seekTo);
            boolean streaming = audioService != null &&
                    isPlayingFile(audioService.getCurrentItem().uri) &&
                    audioService.isStreaming();
            setStatusText(streaming ? CacheState.STREAMING : CacheState.PLAYING);
            startAudioService(intent);
            return;
        }

        // Stream mode sends the play intent without queueing a download; the status says PLAYING
        // only when the service is already on this file and playing locally.
        if (type == PlayerType.STREAM) {
            Intent intent = new Intent(
                    "com.mivorio.dev22397.app142262.audio.action.PLAY",
                    null /* uri */,
                    getApplicationContext(),
                    AudioService.class
            );
            intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
            intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
            int seekTo = getSeekProgress();
            intent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", seekTo);
            cacheService.setProgress(item.uri, seekTo);
            boolean playingLocal = audioService != null &&
                    isPlayingFile(audioService.getCurrentItem().uri) &&
                    audioService.isPlayingLocal();
            setStatusText(playingLocal ? CacheState.PLAYING : CacheState.STREAMING);
            startAudioService(intent);
            return;
        }

        // Any other mode saves the current position and queues a download with autoplay; a file
        // canDownload rejects, for example one already QUEUED, leads to no action.
        if (canDownload(item.uri)) {
            // Download the file instead of streaming it
            String current = item.uri;
            if (current != null && current.length() > 0) {
                // Downloads need external storage; without it only a toast appears.
                if (StorageUtils.isExternalStorageAvailable()) {
                    cacheService.setProgress(item.uri, getSeekProgress());
                    boolean queued = cacheService.queueDownload(current, true);
                    // A false return from queueDownload is reported with a toast.
                    if (!queued) {
                        Toast.makeText(
                                this,
                                R.string.error_unable_to_start_download,
                                Toast.LENGTH_LONG
                        ).show();
                    }
                }
                else {
                    Toast.makeText(
                            this,
                            R.string.error_external_storage_not_available,
                            Toast.LENGTH_LONG
                    ).show();
                }
            }
        }
    }

	/**
	 * True whenever the bound service holds the same playlist, whatever its playback state or
	 * current track.
	 */
	private boolean isPlaylistPlaying() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Adds that the service's current index is the shown one; playback state is not checked, so a
	 * paused or stopped service also counts.
	 */
	private boolean isPlayingThisTrack() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
                && audioService.currentIndex == trackIndex;
	}

    /**
     * Compares the playlist's own current index with the shown index, without consulting the
     * service.
     */
    private boolean isCurrentIndex() {
        return playlist != null && playlist.getCurrentIndex() == trackIndex;
    }

	/**
	 * Checks only that a non-empty name equals the shown track's uri; it does not ask the service
	 * whether that file is playing.
	 */
	private boolean isPlayingFile(String filename) {
		return filename != null &&
			filename.length() > 0 &&
			filename.equals(getCurrentFile());
	}

    private void setStatusMessage(String statusMessage) {
		if (statusView == null) {
			statusView = (TextView) findViewById(R.id.status_text);
		}

		if (statusView != null) {
			statusView.setText(statusMessage);
		}
	}

    /**
     * STOPPED and READY clear the text and every other state shows its label; for example PAUSED
     * shows its label while READY shows nothing.
     */
    private void setStatusText(CacheState state) {
        if (statusView == null) {
			statusView = (TextView) findViewById(R.id.status_text);
		}

		if (statusView != null) {
            String status = "";
            if (state != CacheState.STOPPED && state != CacheState.READY) {
                status = state.getLabel(this);
            }
			statusView.setText(status);
		}
    }

	/**
	 * An index with no item changes nothing; otherwise trackIndex is set, the text views are
	 * filled, then status, progress, seek bar range, menu items and playback controls are
	 * refreshed.
	 */
	private void showTrack(int newTrackIndex) {
        if (playlist != null) {
            AudioItem newTrack = playlist.getItem(newTrackIndex);
            if (newTrack == null)
                return;
            trackIndex = newTrackIndex;
            String title = newTrack.title;
            String description = newTrack.description;

            String date = "";
            // A date that parses is shown as relative time to the minute; one that does not is
            // shown as given, and an empty or missing date hides the date view.
            if (newTrack.date != null && newTrack.date.length() > 0) {
                Date dt = DateParser.parse(newTrack.date);
                Date now = new Date();
                if (dt != null) {
                    date = DateUtils.getRelativeTimeSpanString(
                        dt.getTime(),
                        now.getTime(),
                        DateUtils.MINUTE_IN_MILLIS,
                        DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
                } else {
                    date = newTrack.date;
                }
            }

            TextView tv = null;

            tv = (TextView) findViewById(R.id.title_text);
            if (tv != null) {
                tv.setText(title);
            }

            int trackPos = trackIndex;
            tv = (TextView) findViewById(R.id.track_text);
            if (trackPos != -1 && playlist != null) {
                // Positions are shown from one: index 0 of a 5-item playlist fills x_of_y with 1
                // and 5.
                String trackTitle = getString(R.string.x_of_y, trackPos + 1, playlist.size());
                if (tv != null) {
                    tv.setText(trackTitle);
                    tv.setVisibility(View.VISIBLE);
                }
            }
            else {
                if (tv != null) {
                    tv.setVisibility(View.GONE);
                }
            }

            tv = (TextView) findViewById(R.id.date_text);
            if (date != null && date.length() > 0) {
                if (tv != null) {
                    tv.setText(date);
                    tv.setVisibility(View.VISIBLE);
                }
            }
            else {
                if (tv != null) {
                    tv.setVisibility(View.GONE);
                }
            }

            tv = (TextView) findViewById(R.id.description_text);
            if (tv != null) {
                tv.setText(description != null ? description : getString(R.string.no_description));
            }

            // A null artist counts as empty and hides the heading, the divider line and the artist
            // text.
            String artist = newTrack.artist != null ? newTrack.artist : "";
            TextView trackArtistHeader = (TextView) findViewById(R.id.artist_heading);
            View inflatedArtistLine = findViewById(R.id.artist_line);
            boolean showArtist = artist.length() > 0;
            if (showArtist) {
                if (trackArtistHeader != null)
                    trackArtistHeader.setVisibility(View.VISIBLE);
                if (inflatedArtistLine != null)
                    inflatedArtistLine.setVisibility(View.VISIBLE);
                tv = (TextView) findViewById(R.id.artist_text);
                if (tv != null) {
                    tv.setText(artist);
                    tv.setVisibility(View.VISIBLE);
                }
            } else {
                if (trackArtistHeader != null)
                    trackArtistHeader.setVisibility(View.GONE);
                if (inflatedArtistLine != null)
                    inflatedArtistLine.setVisibility(View.GONE);
                tv = (TextView) findViewById(R.id.artist_text);
                if (tv != null)
                    tv.setVisibility(View.GONE);
            }

            // Initialize the status view and download progress bar
            refreshStatus(newTrack.uri);

            // The download progress bar stays only for a file that is still DOWNLOADING.
            CacheState cacheState = getCacheState(newTrack.uri);
            if (cacheState != CacheState.DOWNLOADING) {
                hideDownloadProgress();
            }

            // Only a positive duration sets the total time and bar range; the duration is
            // multiplied by 1000 for the maximum, so 90 gives 90000.
            if (newTrack.duration > 0) {
                setTotalTime(TimeFormatter.formatDuration(newTrack.duration));
                if (getSeekBar() != null) {
                    seekBar.setMax(newTrack.duration * 1000);
                }
            }
            // Saved progress first, then syncPlaybackState, which when this track is playing
            // replaces it with the service's live position through updateSeekBar.
            restoreSavedProgress(newTrack.uri);

            updateGotoTrackItem();
            updateCacheMenuItems();
            syncPlaybackState();

            getActivityTitleForAnalytics();
            new StringBuilder("Podcast (").append(AppHelper.getActivityTitle(this, activityIndex)).append(")");
        }
	}

    /**
     * Only a positive saved value moves the bar, so 0 leaves whatever the bar already showed.
     */
    private void restoreSavedProgress(String filename) {
        if (cacheService != null) {
            int seekSeconds = cacheService.getProgress(filename);
            if (seekSeconds > 0 && getSeekBar() != null) {
                seekBar.setProgress(seekSeconds);
                setCurrentTime(TimeFormatter.format(seekSeconds));
            }
        }
    }

    private void refreshStatus(String filename) {
        if (cacheService != null) {
            setStatusText(cacheService.getState(filename));
        }
    }

    /**
     * Returns 0 when the seek bar view is missing.
     */
    private int getSeekProgress() {
        int result = 0;
        if (getSeekBar() != null) {
            result = seekBar.getProgress();
        }
        return result;
    }

    /**
     * Download needs a downloadable uncached file that canDownload allows, Cancel one that is
     * queued or downloading, Delete a downloadable cached one; without cache or playlist every
     * visible item is hidden. A menu redraw is requested only when some visibility actually
     * changed.
     */
    private void updateCacheMenuItems() {
        boolean changed = false;
        if (cacheService != null && playlist != null) {
            String current = getCurrentFile();
            AudioItem item = playlist.getItem(trackIndex);

            boolean downloadable = item != null && item.isDownloadable() && !cacheService.isCached(current);
            if (downloadItem != null) {
                boolean visible = downloadable && canDownload(current);
                if (downloadItem.isVisible() != visible) {
                    downloadItem.setVisible(visible);
                    changed = true;
                }
            }
            if (cancelDownloadItem != null) {
                boolean visible = downloadable && isQueuedOrDownloading(current);
                if (cancelDownloadItem.isVisible() != visible) {
                    cancelDownloadItem.setVisible(visible);
                    changed = true;
                }
            }
            if (deleteItem != null) {
                boolean visible = item != null && item.isDownloadable() && cacheService.isCached(getCurrentFile());
                if (deleteItem.isVisible() != visible) {
                    deleteItem.setVisible(visible);
                    changed = true;
                }
            }
        }
        else {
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
        }

        if (changed) {
            supportInvalidateOptionsMenu();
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
     * Shows the item when the service holds this playlist and the playlist's current index differs
     * from the shown one; the menu is redrawn only on a change.
     */
    private void updateGotoTrackItem() {
        if (gotoTrackItem != null) {
            boolean visible = gotoTrackItem.isVisible();
            boolean needToShow = audioService != null &&
                                 trackIndex != -1 &&
                                 isPlaylistPlaying() &&
                                 !isCurrentIndex();
            if (visible != needToShow) {
                gotoTrackItem.setVisible(needToShow);
                supportInvalidateOptionsMenu();
            }
        }
    }

	private void setTotalTime(String totalTime) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(totalTime);
		}
	}

	private void setCurrentTime(String currentTime) {
		TextView tv = getCurrentTimeView();
		if (tv != null) {
			tv.setText(currentTime);
		}
	}

	private void syncPlaybackState() {
		// The service's state is another track's: this one shows idle, as in the receiver.
		if (audioService != null && !isPlayingThisTrack()) {
			setPlayPauseVisible(false);
			stopBlink();
			return;
		}
		// Reads the service's state directly with the same mapping as the STATE_CHANGED receiver,
		// so a screen shown after the broadcast still ends up with the right controls and status.
		if (audioService != null) {
			setPlayPauseVisible(audioService.isPlaying());

            CacheState cacheState;
            PlaybackState playbackState = audioService.getState();
            if (playbackState == PlaybackState.Playing) {
                updateSeekBar();
                stopBlink();
                cacheState = resolveCacheState(getCurrentFile(), CacheState.PLAYING);
            } else if (playbackState == PlaybackState.Paused) {
                startBlink();
                cacheState = CacheState.PAUSED;
            } else if (playbackState == PlaybackState.Stopped) {
                resetSeekBar();
                stopBlink();
                cacheState = resolveCacheState(getCurrentFile(), CacheState.STOPPED);
            } else if (playbackState == PlaybackState.Preparing) {
                stopBlink();

                if (playlist != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null && item.isDownloadable()) {
                        boolean cached = (cacheService != null && cacheService.isCached(item.uri));
                        if (!cached)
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
	}

    // Prefers the cache state of the file, falling back to the given state when the cache knows nothing
    private CacheState resolveCacheState(
            String filename,
            CacheState playbackState
    ) {
        // Example: a file the cache marks DOWNLOADED shows DOWNLOADED while playing; a file marked
        // NONE, or any file while the cache is unbound, shows the fallback state.
        CacheState state = cacheService != null ? cacheService.getState(filename) : CacheState.NONE;
        if (state != CacheState.NONE)
            playbackState = state;
        return playbackState;
    }

	/**
	 * Sets the bar to 0 if it exists and the time to 0:00 either way.
	 */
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
	 * Marks the file PAUSED in the cache before sending PAUSE, and does nothing unless the service
	 * is on this playlist and track.
	 */
	private void pausePlayback() {
        boolean pausingThis = audioService != null &&
                playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist()) &&
                audioService.currentIndex == trackIndex;

        if (pausingThis) {
            if (cacheService != null)
                cacheService.setState(getCurrentFile(), CacheState.PAUSED);
            Intent intent = new Intent(
                    "com.mivorio.dev22397.app142262.audio.action.PAUSE",
                    null /* uri */,
                    getApplicationContext(),
                    AudioService.class
            );
            startService(intent);
        }
    }

	private void updateSeekBar() {
		// Found again on each call, which restores the field after onStop cleared it.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {
			boolean playingList = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
            boolean playingThis = playingList && audioService.currentIndex == trackIndex;
            // A prepared service on this track supplies range, position and total time, and the
            // once-a-second updater starts if it is playing; otherwise the saved cache position is
            // shown.
            if (audioService.isPrepared() && playingThis) {
                // If the current service is playing this track, use that value
                seekBar.setMax(audioService.getDuration());
                int position = audioService.getPosition();
                String currentTimeString;
                if (position > 0) {
                    seekBar.setProgress(position);
                    currentTimeString = TimeFormatter.format(position);
                } else {
                    seekBar.setProgress(0);
                    currentTimeString = "0:00";
                }

                setCurrentTime(currentTimeString);

                int duration = audioService.getDuration();
                setTotalTime(duration > 0 ? TimeFormatter.format(duration) : "0:00");
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(seekUpdater, 1000);
                }
            }
            else {
                // Use the saved value
                AudioItem item = null;
                if (playlist != null) {
                    item = playlist.getItem(trackIndex);
                }
                if (cacheService != null && item != null) {
                    int seekSeconds = cacheService.getProgress(item.uri);
                    String currentTimeString;
                    if (seekSeconds > 0) {
                        seekBar.setProgress(seekSeconds);
                        currentTimeString = TimeFormatter.format(seekSeconds);
                    }
                    else {
                        seekBar.setProgress(0);
                        currentTimeString = "0:00";
                    }
                    setCurrentTime(currentTimeString);
                }
                else {
                    // Without an item or cache service the bar goes to 0 but the time text keeps
                    // its value.
                    seekBar.setProgress(0);
                }
            }
			
			// A new listener replaces the previous one on every call.
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// A user drag seeks the service only when it is on this track, but the time
					// and saved progress are updated either way, so a later play starts from the
					// chosen position through getSeekProgress.
					if (fromUser && audioService != null) {
						boolean playingList = playlist != null &&
								playlist.isSamePlaylist(audioService.getPlaylist());
						boolean playingThis = playingList &&
								(audioService.currentIndex == trackIndex);
						if (playingThis) {
							audioService.seekTo(progress);
						}
						setCurrentTime(TimeFormatter.format(progress));

						if (cacheService != null) {
                            cacheService.setProgress(getCurrentFile(), progress);
						}
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					// No-op
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// No-op
				}
			});
			
			// Pause is shown only while the service is playing this track.
			boolean active = audioService.isPlaying() && playingThis;
			setPlayPauseVisible(active);
		}
	}
	
	// Blinks the current time while playback is paused
	private void startBlink() {
		// Called from the paused paths of the state receiver, syncPlaybackState and the audio
		// connection callback.
		if (blinkTimer != null) {
			blinkTimer.start();
		}
	}

	private void stopBlink() {
		// Restores the time view to visible so a tick that hid it does not leave it hidden.
		if (blinkTimer != null && currentTimeView != null) {
			blinkTimer.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

    @Override
    protected boolean isToolbarEnabled() {
        return true;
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
    protected boolean isParentReachable() {
        return activityHelper.isReachable(this, "material");
    }

    @Override
    protected void onToolbarSwatchReady(int backColor, int textColor) {
        // -1 means no swatch color; any other value fills the controls and header backgrounds.
        if (backColor != -1) {
            // Use the toolbar color as the background of the controls and header
            toolbarColor = backColor;
            LinearLayout container = (LinearLayout) findViewById(R.id.music_controls);
            if (container != null)
                container.setBackgroundColor(toolbarColor);
            container = (LinearLayout) findViewById(R.id.episode_header);
            if (container != null)
                container.setBackgroundColor(toolbarColor);
        }

        applyTextColor(textColor);
    }

    /**
     * Takes the given color unless it is -1; then the toolbar theme's text color is used if that
     * attribute resolves, else the current field value stays, which starts as 0xDFFFFFFF. The
     * chosen color tints both buttons and colours the time, status, total, track and date text.
     */
    private void applyTextColor(int textColor) {
        if (textColor != -1) {
            this.textColor = textColor;
        }
        else {
            int toolbarThemeResId = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
            if (toolbarThemeResId != 0) {
                Context toolbarThemeContext = ThemeUtils.createThemedContext(this, toolbarThemeResId);
                textColor = ThemeUtils.getTextColor(toolbarThemeContext);

                this.textColor = textColor;
            }
        }

        // SRC_IN keeps each icon's shape and replaces its colour with the text color.
        PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_IN;

        ImageView iv = (ImageView) findViewById(R.id.play);
        if (iv != null)
            iv.setColorFilter(this.textColor, tintMode);
        iv = (ImageView) findViewById(R.id.pause);
        if (iv != null)
            iv.setColorFilter(this.textColor, tintMode);

        TextView tv = (TextView) findViewById(R.id.time_current);
        if (tv != null)
            tv.setTextColor(this.textColor);

        tv = (TextView) findViewById(R.id.status_text);
        if (tv != null)
            tv.setTextColor(this.textColor);

        tv = (TextView) findViewById(R.id.time_total);
        if (tv != null)
            tv.setTextColor(this.textColor);

        tv = (TextView) findViewById(R.id.track_text);
        if (tv != null)
            tv.setTextColor(this.textColor);

        tv = (TextView) findViewById(R.id.date_text);
        if (tv != null)
            tv.setTextColor(this.textColor);
    }
}
