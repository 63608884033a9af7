/*
 * Shows one episode of the shared podcast playlist and lets the user play, pause, stop, rewind,
 * seek, stream, download, cancel or delete it. The activity binds to AudioService for playback and
 * to AudioCacheService for downloaded copies, saved positions and per-file cache states, and it
 * unbinds both in onStop. Its views are refreshed by three local broadcast receivers registered in
 * onStart, and by a one-second runnable that moves the seek bar while this track plays. Most
 * actions are keyed by currentTrack, the playlist index on screen, which getCurrentFile turns into
 * the uri used as the cache key. The service counts as being on this track only when it holds the
 * same playlist and its currentIndex equals currentTrack.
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

import com.mivorio.dev22397.app142262.CacheItem.CacheState;

import java.util.Date;

public class Podcast_1607889125_60154e22d7_Episode extends MivorioActivity {
	/**
	 * Index of this screen among the app's activities, looked up once in onCreate; -1 means it has
	 * not been resolved yet.
	 */
	int activityIndex = -1;
	/**
	 * Playlist index of the episode on screen; it stays -1 until loadTrack accepts an index. It is
	 * saved under "Track" across recreation and is compared with the service's currentIndex to
	 * decide whether the service is on this episode.
	 */
	private int currentTrack = -1;
	/**
	 * When true the share item is pinned to the toolbar with an icon; when false it is removed
	 * from the options menu.
	 */
	private boolean showShareItem = true;
	/**
	 * Player used for play taps; STREAM until onStart reads the preference. Only STREAM makes
	 * startPlayback stream an uncached remote item; any other value queues a download with
	 * autoplay instead.
	 */
	private PlayerType playMode = PlayerType.STREAM;
	// Service interface
	private AudioService audioService;
	/**
	 * True only between onServiceConnected and a disconnect or onStop. serviceBindRequested covers
	 * the gap between bindService and the callback, and onStop unbinds if either flag is set.
	 */
	private boolean serviceConnected;
	// Cache service interface
	private AudioCacheService cacheService;
	/**
	 * Same pairing as for the audio service: cacheBound is set by the connection callback and
	 * cacheBindRequested by onStart, and onStop resets both.
	 */
	private boolean cacheBound;
	private boolean cacheBindRequested;
	/**
	 * Playlist that currentTrack indexes. It comes from the playlist manager or is replaced by the
	 * audio service's instance when both hold the same list.
	 */
	private Playlist playlist;
	private SeekBar seekBar;
	private TextView currentTimeText;
	private TextView totalTimeText;
	private TextView statusText;
	private ProgressBar downloadProgress;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	private MenuItem gotoCurrentTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	/**
	 * Shared by all instances and used only by isParentReachable.
	 */
	private static MivorioActivity.ActivityHelper navHelper = new MivorioActivity.ActivityHelper();
	/**
	 * Phase of the time-label blink, flipped on each blinker tick.
	 */
	private boolean blinkOn;
	private boolean serviceBindRequested;
	private AudioServiceReceiver audioReceiver;
	private AudioCacheServiceReceiver cacheReceiver;
	private FileDownloaderReceiver downloadReceiver;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Static, so it applies to every instance; when false the download, cancel and delete options
	 * stay hidden and the context menu offers no download entries.
	 */
	private static boolean downloadAllowed = true;
	private int toolbarColor;
	/**
	 * Tint for the controls and labels. This default stays when neither the toolbar theme nor a
	 * swatch supplies a colour.
	 */
	private int textColor = 0xdfffffff;
	
	/**
	 * Main-thread handler, used only to restore the status label some time after a delete.
	 */
	private final Handler handler = new Handler();

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Podcast_1607889125_60154e22d7_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Podcast Episode";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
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
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	/**
	 * Ids 11 to 19 are the context-menu entries added in onCreateContextMenu: 11 download and
	 * play, 12 download, 13 cancel, 14 stream, 15 play, 16 pause, 17 stop, 18 rewind, 19 delete.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
		case 11:
			// Download and play needs a playlist and an item at currentTrack; without them the
			// selection is consumed and nothing happens.
			if (playlist == null) {
				return true;
			}
			AudioItem audioItem = playlist.getItem(currentTrack);
			if (audioItem == null) {
				return true;
			}
			// The pending intent is built for this playlist, index and title and is handed to the
			// cache service with the download request.
			int requestCode = RequestCodes.next();
			PendingIntent playPendingIntent = Podcast_1607889125_60154e22d7.createPendingIntent(this, playlist, currentTrack, audioItem.title, requestCode);
			// With the cache service bound the download is queued directly; otherwise a DOWNLOAD
			// intent starts the service with the uri, AUTOPLAY set to true and the pending intent
			// attached.
			if (cacheService != null) {
				cacheService.queueDownloadWithOptions(getCurrentFile(), false, true, playPendingIntent);
			} else {
				intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFile());
				intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", true);
				intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY_INTENT", playPendingIntent);
				startService(intent);
			}
			break;
		// Plain download uses the same two paths, with AUTOPLAY false on the intent path.
		case 12:
			if (cacheService != null) {
				cacheService.queueDownload(getCurrentFile(), false);
			} else {
				intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFile());
				intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);
				startService(intent);
			}
			return true;
		// Cancel has no intent path, so it does nothing while the cache service is not bound.
		case 13:
			if (cacheService != null) {
				cacheService.cancelDownload(getCurrentFile());
			}
			return true;
		// Stream always uses STREAM, while Play uses playMode and may therefore queue a download
		// instead of playing.
		case 14:
			startPlayback(PlayerType.STREAM);
			break;
		case 15:
			startPlayback(playMode);
			break;
		// Stop is sent when the service holds this playlist, even if it is on another track of
		// that playlist.
		case 17:
			if (isPlaylistActive()) {
				intent = new Intent("com.mivorio.dev22397.app142262.audio.action.STOP", null, getApplicationContext(), AudioService.class);
				startService(intent);
			}
			return true;
		// Pause is sent only when the service is on this exact track.
		case 16:
			if (isPlayingCurrentTrack()) {
				pausePlayback();
			}
			return true;
		case 18:
			if (isPlaylistActive()) {
				// Rewinding the shown track also stores 0 in the cache, so the next start begins at
				// the beginning. The service is rewound only when it is on that track.
				if (isPlayingCurrentTrack()) {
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
		case 19:
			if (cacheService != null) {
				cacheService.deleteCache(getCurrentFile());
			} else {
				intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFile());
				startService(intent);
			}
			return true;
		// Ids other than 11 to 19 go to the base class.
		default:
			return super.onContextItemSelected(item);
		}
		// Entries that break instead of returning (11, 14 and 15) end here and report the item as
		// handled.
		getActivityTitleForAnalytics();
		return true;
	}

	/**
	 * Builds the views and listeners. Playlist loading, service binding and receiver registration
	 * happen in onStart, which runs after this.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		broadcastManager = LocalBroadcastManager.getInstance(this);
		setToolbarTitle(R.string.Podcast_1607889125_60154e22d7_activity_title);
		// When the stub is present it is replaced by the episode_controls layout; the buttons are
		// then looked up by id either way.
		ViewStub controlsView = (ViewStub) findViewById(R.id.music_controls);
		if (controlsView != null) {
			controlsView.setLayoutResource(R.layout.episode_controls);
			// The inflated layout keeps the id set in its own XML.
			controlsView.setInflatedId(View.NO_ID);
			View inflatedView = controlsView.inflate();
			if (inflatedView == null) {
				controlsView.setVisibility(ViewStub.GONE);
			}
		}
		// Both buttons and their container get the same context menu, so a long press anywhere on
		// the controls opens the episode menu.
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
		if (activityIndex == -1) {
			activityIndex = AppHelper.getActivityIndex(this, "com.mivorio.dev22397.app142262.Podcast_1607889125_60154e22d7");
		}
		// Restores the shown index from saved state; loadTrack runs here only if a playlist is
		// already set, and onStart loads the same index once it has fetched the playlist.
		if (savedInstanceState != null) {
			currentTrack = savedInstanceState.getInt("Track");
			if (playlist != null) {
				if (currentTrack != -1) {
					loadTrack(currentTrack);
				}
			}
		}
		// Without a restored index, the TRACK_INDEX extra names the episode, and the playlist is
		// fetched from the manager before loading it.
		if (playlist != null) {
			if (currentTrack == -1) {
				Intent intent = getIntent();
				if (intent != null) {
					int requestedIndex = intent.getIntExtra("TRACK_INDEX", -1);
					playlist = Podcast_1607889125_60154e22d7_PlaylistManager.getCurrentPlaylist();
					loadTrack(requestedIndex);
				}
			}
		}
		findViewById(R.id.contentAdLayout);
		AdManager.loadAd();
		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// -1 makes applyTextColor take its colour from the toolbar theme until
		// onToolbarSwatchReady supplies one.
		applyTextColor(-1);
	}

	/**
	 * Builds the long-press menu from the current cache state and playback state. Each entry's id
	 * is handled in onContextItemSelected.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		if (menu == null) {
			return;
		}
		// The header is set before the early returns, so with no cache service or playlist the
		// menu shows only its title.
		menu.setHeaderTitle(R.string.audio_context_menu_title);
		if (cacheService == null) {
			return;
		}
		if (playlist == null) {
			return;
		}
		AudioItem item = playlist.getItem(currentTrack);
		// A remote item without a cached copy gets download, cancel, stream, pause and stop
		// entries; a local, asset or cached item, or no item at all, falls to the play, pause and
		// stop branch.
		if (item != null && item.isRemote() && !cacheService.isCached(getCurrentFile())) {
			// Download entries need downloads enabled and a state that isDownloadable accepts,
			// such as NONE or CANCELLED, but not QUEUED or DOWNLOADED.
			if (downloadAllowed) {
				if (isDownloadable(getCurrentFile())) {
					addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
					addMenuItem(menu, 12, R.string.audio_context_menu_download);
				}
			}
			if (isQueuedOrDownloading(getCurrentFile())) {
				addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
			}
			boolean showStream;
			String file = getCurrentFile();
			if (cacheService != null) {
				// Stream is offered only while the file is not already streaming, downloading,
				// downloaded, playing or paused.
				CacheState state = cacheService.getState(file);
				showStream = (state != CacheState.STREAMING
						&& state != CacheState.DOWNLOADING && state != CacheState.DOWNLOADED
						&& state != CacheState.PLAYING && state != CacheState.PAUSED);
			} else {
				showStream = false;
			}
			if (showStream) {
				addMenuItem(menu, 14, R.string.audio_context_menu_stream);
			}
			// Pause needs the service on this track and playing; Stop also appears when it is
			// paused there.
			if (isPlayingCurrentTrack() && audioService.isPlaying()) {
				addMenuItem(menu, 16, R.string.audio_context_menu_pause);
			}
			if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
				addMenuItem(menu, 17, R.string.audio_context_menu_stop);
			}
		} else {
			// With no audio service isPlayingCurrentTrack is false, so the condition holds without
			// reading audioService and Play is always offered.
			if (audioService == null) {
				if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
					addMenuItem(menu, 15, R.string.audio_context_menu_play);
				}
			} else {
				if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
					addMenuItem(menu, 15, R.string.audio_context_menu_play);
				}
				if (isPlayingCurrentTrack() && audioService.isPlaying()) {
					addMenuItem(menu, 16, R.string.audio_context_menu_pause);
				}
				if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
					addMenuItem(menu, 17, R.string.audio_context_menu_stop);
				}
			}
		}
		// Rewind appears once the seek bar has moved past 0.
		if (seekBar != null) {
			if (seekBar.getProgress() > 0) {
				addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
			}
		}
		// Delete is offered for any cached copy, whichever branch ran above.
		if (cacheService.isCached(getCurrentFile())) {
			addMenuItem(menu, 19, R.string.audio_context_menu_delete);
		}
	}

	/**
	 * Adds the entry only if no item with that id exists, so adding the same id twice leaves one
	 * entry.
	 */
	private static void addMenuItem(ContextMenu menu, int itemId, int resourceId) {
		MenuItem item = menu.findItem(itemId);
		if (item == null) {
			menu.add(0, itemId, 0, resourceId);
		}
	}

	/**
	 * Keeps references to the four changing items so that onPrepareOptionsMenu, updateMenuItems
	 * and updateGotoItem can toggle them without looking them up again.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.podcast_episode_options_menu, menu);
		gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		// When sharing is on, the share item is always shown as a toolbar action with the share
		// icon.
		if (showShareItem) {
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
		return super.onCreateOptionsMenu(menuInflater, menu, true);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		findViewById(R.id.contentAdLayout);
		AdManager.loadAd();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Called when an intent arrives for an instance that already exists. setIntent makes the new
	 * intent the one that onStart reads later.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);
			// The playlist is swapped only when the manager has one; a missing or -1 TRACK_INDEX
			// keeps the episode already shown.
			Playlist playlist = Podcast_1607889125_60154e22d7_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				this.playlist = playlist;
			}
			int requestedIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (requestedIndex != -1) {
				loadTrack(requestedIndex);
			}
		}
	}

	/**
	 * Options-menu counterparts of the context-menu actions, plus goto, share and preferences.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
		// Same two paths as context entry 12, with AUTOPLAY false.
		case R.id.download:
			if (cacheService != null) {
				cacheService.queueDownload(getCurrentFile(), false);
			} else {
				intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFile());
				intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);
				startService(intent);
			}
			return true;
		case R.id.cancel_download:
			if (cacheService != null) {
				cacheService.cancelDownload(getCurrentFile());
			}
			return true;
		// Jumps the screen to the playlist's current index, or shows a toast when there is no
		// current track or no playlist.
		case R.id.goto_current_track:
			if (playlist != null) {
				// This local shadows the field; loadTrack stores the accepted index in the field.
				int currentTrack = playlist.getCurrentIndex();
				if (currentTrack != -1) {
					loadTrack(currentTrack);
					return true;
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					return true;
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				return true;
			}
		case R.id.delete:
			if (cacheService != null) {
				cacheService.deleteCache(getCurrentFile());
			} else {
				intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFile());
				startService(intent);
			}
			return true;
		// Stop and rewind behave exactly as context entries 17 and 18.
		case R.id.stop:
			if (isPlaylistActive()) {
				intent = new Intent("com.mivorio.dev22397.app142262.audio.action.STOP", null, getApplicationContext(), AudioService.class);
				startService(intent);
				return true;
			}
			return true;
		case R.id.rewind:
			if (isPlaylistActive()) {
				if (isPlayingCurrentTrack()) {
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
		case R.id.share:
			// The subject starts as the activity title and is replaced by the episode line when an
			// item is shown.
			String subject = "";
			subject = getTitle().toString();
			String text = "";
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(currentTrack);
				if (audioItem != null) {
					String title = audioItem.title;
					String artist = audioItem.artist;
					String album = audioItem.album;
					String date = audioItem.date;
					boolean hasArtist = artist != null && artist.length() > 0;
					boolean hasAlbum = album != null && album.length() > 0;
					boolean hasDate = date != null && date.length() > 0;
					// The details are joined in brackets in the order artist, album, date. For
					// example, title T with artist A, no album and no date gives "T (A) " followed
					// by the uri. A date that DateParser cannot parse adds nothing, so with only
					// such a date the text reads "T () ".
					if (hasArtist || hasAlbum || hasDate) {
						title += " (";
						if (hasArtist) {
							title += artist;
							if (hasAlbum) {
								title += ", " + album;
							}
							if (hasDate) {
								Date parsedDate = DateParser.parse(date);
								if (parsedDate != null) {
									title += ", " + DateUtils.formatDateTime(this, parsedDate.getTime(),
											DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
							}
						} else if (hasAlbum) {
							title += album;
							if (hasDate) {
								Date parsedDate = DateParser.parse(date);
								if (parsedDate != null) {
									title += ", " + DateUtils.formatDateTime(this, parsedDate.getTime(),
											DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
							}
						} else if (hasDate) {
							Date parsedDate = DateParser.parse(date);
							if (parsedDate != null) {
								title += DateUtils.formatDateTime(this, parsedDate.getTime(),
										DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
							}
						}
						title += ")";
					}
					title += " ";
					text = title + audioItem.uri;
					// When an item is shown, the episode text replaces the activity title as the
					// shared subject.
					subject = text;
				}
			}
			// The text is sent as a plain ACTION_SEND with the subject wrapped by the listening_to
			// string; the intent is started directly at the end of the switch.
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, subject));
			break;
		// playMode picks up any change made in the preferences screen on the next onStart.
		case R.id.preferences:
			intent = new Intent(this, PodcastPreferences.class);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		startActivity(intent);
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Recomputes the visibility of the four changing items each time the menu is shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (gotoCurrentTrackItem != null) {
			// Goto is visible when the service holds this playlist, the playlist has a current
			// index and that index differs from the one shown. For example, with index 3 current
			// and index 5 shown it is visible; with 3 shown it is hidden.
			if (playlist != null && audioService != null) {
				boolean isActivePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentTrack = playlist.getCurrentIndex();
				gotoCurrentTrackItem.setVisible(isActivePlaylist && currentTrack != -1 && currentTrack != this.currentTrack);
			} else {
				gotoCurrentTrackItem.setVisible(false);
			}
		}
		boolean isDownloadable = false;
		// Download shows for a remote uncached item in a downloadable state, cancel for a remote
		// uncached item that is queued or downloading, and delete for any cached item. Without
		// downloads enabled, a cache service or a playlist, all three are hidden.
		if (downloadAllowed && cacheService != null && playlist != null) {
			String file = getCurrentFile();
			AudioItem item = playlist.getItem(currentTrack);
			isDownloadable = item != null && item.isRemote() && !cacheService.isCached(file);
			if (downloadItem != null) {
				downloadItem.setVisible(isDownloadable && isDownloadable(file));
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(isDownloadable && isQueuedOrDownloading(file));
			}
			if (deleteItem != null) {
				deleteItem.setVisible(cacheService.isCached(getCurrentFile()));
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
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Read back under the same key in onCreate.
		savedInstanceState.putInt("Track", currentTrack);
	}

	/**
	 * Loads the playlist and episode, refreshes playMode, binds both services and registers the
	 * receivers. onStop undoes each of these steps.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// The manager's current playlist is used only when none is set yet.
		if (playlist == null) {
			playlist = Podcast_1607889125_60154e22d7_PlaylistManager.getCurrentPlaylist();
		}
		// A known index is reloaded so the views refresh after returning to this screen; otherwise
		// the TRACK_INDEX extra is used if it is present.
		if (playlist != null) {
			if (currentTrack != -1) {
				loadTrack(currentTrack);
			} else {
				Intent intent = getIntent();
				if (intent != null) {
					int requestedIndex = intent.getIntExtra("TRACK_INDEX", -1);
					if (requestedIndex != -1) {
						loadTrack(requestedIndex);
					}
				}
			}
		}
		playMode = PodcastPreferences.getPlayerType(this);
		// The request flag prevents a second bind while the first is still waiting for its
		// callback.
		if (!serviceConnected && !serviceBindRequested) {
			serviceBindRequested = true;
			// bindService with BIND_AUTO_CREATE creates the service if needed, but it does not
			// pass this intent to onStartCommand, so the START action and extra reach the service
			// only through onBind.
			Intent startServiceIntent = new Intent("com.mivorio.dev22397.app142262.audio.action.START", null, getApplicationContext(), AudioService.class);
			startServiceIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
			bindService(startServiceIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheBound && !cacheBindRequested) {
			cacheBindRequested = true;
			// The cache service is started as well as bound, so unbinding in onStop does not
			// destroy it. BIND_IMPORTANT is added to the bind flags.
			Intent startServiceIntent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			startService(startServiceIntent);
			bindService(startServiceIntent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		} else {
			// When the cache service is already bound, the same two cache files are selected and
			// preloaded again, as in the connection callback.
			if (cacheBound) {
				if (cacheService != null) {
					cacheService.setCurrentFile("audio_cache.dat");
					cacheService.preload("Podcast_1607889125_60154e22d7_cache.dat");
				}
			}
		}
		// The receivers go through LocalBroadcastManager, so only broadcasts sent inside this
		// process reach them. The null checks stop a repeated onStart from registering twice, and
		// onStop clears the fields.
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
				broadcastManager.registerReceiver(cacheReceiver, filter);
			}
		}
		// This only updates the views when the audio service is already connected; otherwise
		// onServiceConnected calls it again.
		updateSeekBar();
	}

	/**
	 * Releases everything taken in onStart. The order matters: the cache save is requested before
	 * cacheService is cleared.
	 */
	@Override
	public void onStop() {
		super.onStop();
		AudioCacheService.requestSave(this, cacheService);
		// Unbinding also happens while a bind is only pending, so a bind requested in onStart is
		// released even if its callback never arrived. Clearing both flags lets the next onStart
		// bind again.
		if (serviceConnected || serviceBindRequested) {
			unbindService(audioConnection);
			serviceConnected = false;
			serviceBindRequested = false;
			audioService = null;
		}
		if (cacheBound || cacheBindRequested) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBindRequested = false;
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
		// The blink is stopped and the time label is left visible, so the screen does not return
		// with it hidden.
		if (blinker != null) {
			blinker.stop();
			if (currentTimeText != null) {
				currentTimeText.setVisibility(View.VISIBLE);
			}
		}
		// Dropping these views makes later calls find them again by id. Because seekBar is null,
		// the progress runnable stops posting itself.
		statusText = null;
		seekBar = null;
	}

	@Override
	protected void onToolbarSwatchReady(int backgroundColor, int foreground) {
		// A background colour of -1 means no swatch is available, so backgrounds are left alone and
		// only the text colour is applied.
		if (backgroundColor != -1) {
			toolbarColor = backgroundColor;
			// The controls bar and the episode header take the toolbar colour, which is also kept
			// in toolbarColor.
			LinearLayout controlsView = (LinearLayout) findViewById(R.id.music_controls);
			if (controlsView != null) {
				controlsView.setBackgroundColor(toolbarColor);
			}
			LinearLayout headerView = (LinearLayout) findViewById(R.id.episode_header);
			if (headerView != null) {
				headerView.setBackgroundColor(toolbarColor);
			}
		}
		applyTextColor(foreground);
	}

	@Override
	public String[] getParentClassNamesArray() {
		// The parent class names come from the activity_000_classes string array.
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isParentReachable() {
		return navHelper.isReachable(this, "material");
	}

	@Override
	protected void setContentView() {
		// This layout holds the music_controls stub that onCreate inflates.
		setContentView(R.layout.audio_episode_main);
	}

	/**
	 * Shows the item at requestedIndex and syncs its status, progress, menu and controls. When
	 * there is no playlist or getItem returns null it does nothing, and currentTrack keeps its old
	 * value.
	 */
	private void loadTrack(int requestedIndex) {
		if (playlist != null) {
			AudioItem item = playlist.getItem(requestedIndex);
			if (item != null) {
				currentTrack = requestedIndex;
				String title = "";
				String description = "";
				String published = "";
				title = item.title;
				description = item.description;
				// A parsed date becomes a span relative to now in minute resolution, with
				// abbreviated month and relative words; a date that cannot be parsed is shown as
				// given.
				if (item.date != null && item.date.length() > 0) {
					Date pubdate = DateParser.parse(item.date);
					Date now = new Date();
					if (pubdate != null) {
						CharSequence relTime = DateUtils.getRelativeTimeSpanString(pubdate.getTime(), now.getTime(),
								DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_RELATIVE);
						published = relTime.toString();
					} else {
						published = item.date;
					}
				}
				String artist = item.artist != null ? item.artist : "";
				TextView titleText = (TextView) findViewById(R.id.title_text);
				if (titleText != null) {
					titleText.setText(title);
				}
				TextView trackText = (TextView) findViewById(R.id.track_text);
				if (currentTrack != -1 && playlist != null) {
					// The label gets a 1-based index and the playlist size; index 0 of a 12-item
					// playlist passes 1 and 12.
					String trackLabel = getString(R.string.x_of_y, new Object[] { currentTrack + 1, playlist.size() });
					if (trackText != null) {
						trackText.setText(trackLabel);
						trackText.setVisibility(View.VISIBLE);
					}
				} else if (trackText != null) {
					trackText.setVisibility(View.GONE);
				}
				TextView dateText = (TextView) findViewById(R.id.date_text);
				if (published != null && published.length() > 0) {
					if (dateText != null) {
						dateText.setText(published);
						dateText.setVisibility(View.VISIBLE);
					}
				} else {
					if (dateText != null) {
						dateText.setVisibility(View.GONE);
					}
				}
				TextView descriptionText = (TextView) findViewById(R.id.description_text);
				if (descriptionText != null) {
					// A null description shows the no_description string; an empty one is set as
					// it is.
					if (description == null) {
						description = getString(R.string.no_description);
					}
					descriptionText.setText(description);
				}
				TextView artistHeader = (TextView) findViewById(R.id.artist_heading);
				View artistLine = findViewById(R.id.artist_line);
				TextView artistText = (TextView) findViewById(R.id.artist_text);
				// The artist heading, divider line and text are shown or hidden together,
				// depending on whether the artist is non-empty.
				if (artist.length() > 0) {
					if (artistHeader != null) {
						artistHeader.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(artist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeader != null) {
						artistHeader.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				updateStatus(item.uri);
				// The download bar stays only while this file is DOWNLOADING; with no cache
				// service getCacheState returns NONE, so the bar is hidden.
				if (getCacheState(item.uri) != CacheState.DOWNLOADING) {
					hideDownloadProgress();
				}
				String caption = "Podcast";
				// The seek bar max is the item duration times 1000, so a duration of 90 gives
				// 90000. When the duration is 0 or less, the max and the total label are left as
				// they were.
				if (item.duration > 0) {
					String totalTime = TimeFormatter.formatDuration(item.duration);
					setTotalTime(totalTime);
					SeekBar seekBar = getSeekBar();
					if (seekBar != null) {
						seekBar.setMax(item.duration * 1000);
					}
				}
				// Moves the bar to the saved position only when that position is above 0.
				restoreProgress(item.uri);
				updateGotoItem();
				updateMenuItems();
				updateControls();
				getActivityTitleForAnalytics();
				caption += " (" + AppHelper.getActivityTitle(this, activityIndex) + ")";
			}
		}
	}

	/**
	 * Syncs the seek bar with the service when it is prepared on this track, and otherwise with
	 * the position saved in the cache. It does nothing but look up the bar while no audio service
	 * is bound.
	 */
	private void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {
			// Same playlist and same index, the test used throughout to decide that the service is
			// on this track.
			boolean isCurrentPlaylist = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) && audioService.currentIndex == currentTrack;
			if (audioService.isPrepared() && isCurrentPlaylist) {
				int duration = audioService.getDuration();
				seekBar.setMax(duration);
				int currentPosition = audioService.getPosition();
				String currentPositionText = "0:00";
				if (currentPosition > 0) {
					seekBar.setProgress(currentPosition);
					currentPositionText = TimeFormatter.format(currentPosition);
				} else {
					seekBar.setProgress(0);
				}
				setCurrentTime(currentPositionText);
				duration = audioService.getDuration();
				String totalTimeText = "0:00";
				if (duration > 0) {
					totalTimeText = TimeFormatter.format(duration);
				}
				setTotalTime(totalTimeText);
				// The progress runnable is scheduled only while playing, and it reschedules itself
				// from there.
				if (audioService.isPlaying()) {
					seekBar.postDelayed(progressUpdater, 1000);
				}
			} else {
				// When the service is not on this track, the bar shows the saved cache position,
				// or 0 when no cache service or item is available.
				AudioItem currentTrackItem = null;
				if (playlist != null) {
					currentTrackItem = playlist.getItem(currentTrack);
				}
				if (cacheService != null && currentTrackItem != null) {
					int position = cacheService.getProgress(currentTrackItem.uri);
					String currentPositionText = "0:00";
					if (position > 0) {
						seekBar.setProgress(position);
						currentPositionText = TimeFormatter.format(position);
					} else {
						seekBar.setProgress(0);
					}
					setCurrentTime(currentPositionText);
				} else {
					seekBar.setProgress(0);
				}
			}
			// The listener is replaced on every call. Only user moves act: they seek the service
			// if it is on this track, update the time label and store the position in the cache,
			// all only while the audio service is bound.
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					if (fromUser) {
						if (audioService != null) {
							boolean isCurrentPlaylist = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()))
									&& audioService.currentIndex == currentTrack;
							if (isCurrentPlaylist) {
								audioService.seekTo(progress);
							}
							String text = TimeFormatter.format(progress);
							setCurrentTime(text);
							if (cacheService != null) {
								cacheService.setProgress(getCurrentFile(), progress);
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
			// The pause button shows only when the service is playing this track; otherwise the
			// play button shows.
			setPlayingControls(audioService.isPlaying() && isCurrentPlaylist);
		}
	}

	/**
	 * Finds the bar again after onStop has cleared the field.
	 */
	private SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	/**
	 * These view setters look their views up lazily and do nothing when the layout lacks the id.
	 */
	private void setCurrentTime(String text) {
		if (currentTimeText == null) {
			currentTimeText = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeText != null) {
			currentTimeText.setText(text);
		}
	}

	private void setTotalTime(String text) {
		if (totalTimeText == null) {
			totalTimeText = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeText != null) {
			totalTimeText.setText(text);
		}
	}

	private void setStatusText(String text) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			statusText.setText(text);
		}
	}

	/**
	 * STOPPED and READY clear the label; any other state shows the state's own label.
	 */
	private void setStatus(CacheState state) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			if (state == CacheState.STOPPED || state == CacheState.READY) {
				statusText.setText("");
			} else {
				statusText.setText(state.getLabel(this));
			}
		}
	}

	/**
	 * Puts the bar back to 0 and the time label to "0:00".
	 */
	private void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	// Refreshes the seek bar every second while this track is playing
	private final Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			// Each run moves the bar to the service position when the service is on this track,
			// and posts itself again after 1000 ms only while the service is playing. A pause, a
			// stop, an unbound service or a null seekBar ends the chain.
			if (seekBar != null) {
				if (audioService != null) {
					if (audioService.isPlaying() || audioService.isPaused()) {
						boolean isCurrentPlaylist = ((playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()))
								&& audioService.currentIndex == currentTrack);
						if (isCurrentPlaylist) {
							int currentPosition = audioService.getPosition();
							if (currentPosition > 0) {
								seekBar.setProgress(currentPosition);
								String currentPositionText = TimeFormatter.format(currentPosition);
								setCurrentTime(currentPositionText);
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
			}
		}
	};
	/**
	 * Both listeners are fields so that setPlayingControls can switch the container's click
	 * between them.
	 */
	private View.OnClickListener playClickListener = new PlayClickListener();
	private View.OnClickListener pauseClickListener = new PauseClickListener();

	final class PlayClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// Starts playback with the preferred player type.
			startPlayback(playMode);
			getActivityTitleForAnalytics();
		}
	}

	final class PauseClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			pausePlayback();
		}
	}

	/**
	 * Reconciles this screen's playlist with the service's once the bind completes.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The binder holds a reference to the service; if get() returns null the connection is
			// ignored and serviceConnected stays false.
			ServiceBinder binder = (ServiceBinder) service;
			audioService = (AudioService) binder.serviceReference.get();
			if (audioService == null) {
				return;
			}
			serviceConnected = true;
			updateSeekBar();
			if (playlist != null) {
				Playlist serviceList = audioService.getPlaylist();
				if (serviceList != null && serviceList.size() != 0) {
					// The same playlist is replaced by the service's instance, so later reads of
					// its current index and state see the object the service updates.
					if (playlist.isSamePlaylist(serviceList)) {
						playlist = serviceList;
					} else if (serviceList.state != AudioService.PlaybackState.Preparing
							&& serviceList.state != AudioService.PlaybackState.Playing
							&& serviceList.state != AudioService.PlaybackState.Paused) {
						// Another list replaces the service's only while the service is not
						// preparing, playing or paused, so this screen does not take over a list
						// the service is busy with.
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
				} else {
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
				}
				// The options menu is rebuilt so the goto item reflects the new service.
				supportInvalidateOptionsMenu();
				if (audioService != null) {
					// Opening the screen on the episode the service has paused starts the
					// time-label blink at once.
					if (playlist.getCurrentIndex() == currentTrack) {
						if (audioService.state == AudioService.PlaybackState.Paused) {
							AudioItem item = playlist.getCurrentItem();
							if (item != null) {
								if (item.isSameAs(audioService.getCurrentItem())) {
									startBlink();
								}
							}
						}
					}
				}
			} else {
				// With no playlist of its own, the screen adopts the service's non-empty list when
				// the player type is 2 and the list names this class, either exactly or by its
				// class-name fragment, and then shows the list's current index.
				Playlist serviceList = audioService.getPlaylist();
				if (serviceList != null && serviceList.size() > 0) {
					if (audioService.getPlayerType() == 2) {
						String localName = Podcast_1607889125_60154e22d7_Episode.this.getClass().getName();
						if (localName.equals(serviceList.className) || localName.contains(serviceList.classNameFragment)) {
							playlist = serviceList;
							loadTrack(playlist.getCurrentIndex());
						}
					}
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Only the service and the connected flag are cleared; serviceBindRequested stays set,
			// so onStop still unbinds.
			serviceConnected = false;
			audioService = null;
		}
	};
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// cacheBound is set even if the reference is empty, so onStop still unbinds this
			// connection.
			ServiceBinder binder = (ServiceBinder) service;
			cacheService = (AudioCacheService) binder.serviceReference.get();
			cacheBound = true;
			if (cacheService != null) {
				// The same file names are used when onStart finds the service already bound, and
				// the LOADED handler below listens for them.
				cacheService.setCurrentFile("audio_cache.dat");
				cacheService.preload("Podcast_1607889125_60154e22d7_cache.dat");
				if (playlist != null) {
					AudioItem item = playlist.getItem(currentTrack);
					if (item != null) {
						updateStatus(item.uri);
						boolean isCurrentPlaylist = ((audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()))
								&& audioService.currentIndex == currentTrack);
						// The saved position is restored only when the service is not on this
						// track, so a live position is not replaced by a stored one.
						if (!isCurrentPlaylist) {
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
			cacheService = null;
		}
	};

	/**
	 * Local files, assets and live streams play at once. Remote non-live items play from the cache if
	 * downloaded, stream when the mode is STREAM, and otherwise are queued for download with
	 * autoplay. Nothing happens for an invalid currentTrack.
	 */
	private void startPlayback(PlayerType player) {
		if (playlist != null) {
			if (playlist.isValidIndex(currentTrack)) {
				// The service gets this playlist and is marked active before any PLAY intent is
				// sent.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
					audioService.setActive(true);
				}
				AudioItem currentItem = playlist.getItem(currentTrack);
				if (currentItem != null) {
					// Only remote items go through the cache; local, asset and live items play at
					// once in the last branch. An item that matches none of these leaves playback
					// untouched.
					if (!currentItem.isLocal() && !currentItem.isAsset() && !currentItem.isLiveStream()) {
						if (!currentItem.isLiveStream() && currentItem.isRemote()) {
							if (cacheService != null) {
								if (cacheService.isCached(currentItem.uri)) {
									Intent startIntent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null,
											getApplicationContext(), AudioService.class);
									startIntent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", currentTrack);
									startIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
									// Playback starts from the seek bar position, and that
									// position is also stored in the cache for this uri.
									int seekTo = getSeekPosition();
									startIntent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", seekTo);
									cacheService.setProgress(currentItem.uri, seekTo);
									CacheState displayState = CacheState.PLAYING;
									// The label reads STREAMING when the service is streaming this
									// same file, and PLAYING otherwise.
									if (audioService != null && audioService.getCurrentItem() != null
											&& (isCurrentFile(audioService.getCurrentItem().uri) && audioService.isStreaming())) {
										displayState = CacheState.STREAMING;
									}
									setStatus(displayState);
									startAudioService(startIntent);
								} else {
									if (player == PlayerType.STREAM) {
										Intent startIntent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null,
												getApplicationContext(), AudioService.class);
										startIntent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", currentTrack);
										startIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
										int seekTo = getSeekPosition();
										startIntent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", seekTo);
										cacheService.setProgress(currentItem.uri, seekTo);
										CacheState displayState = CacheState.PLAYING;
										// In stream mode the label reads PLAYING only when the
										// service already holds this file and plays it locally;
										// otherwise it reads STREAMING.
										if (audioService != null
												&& (isCurrentFile(audioService.getCurrentItem().uri) && audioService.isPlayingLocal())) {
											displayState = CacheState.PLAYING;
										} else {
											displayState = CacheState.STREAMING;
										}
										setStatus(displayState);
										startAudioService(startIntent);
									} else {
										// In any other mode an uncached item is queued for
										// download with autoplay, after its start position has
										// been saved. The item must be in a downloadable state,
										// have a non-empty uri and have external storage
										// available.
										if (isDownloadable(currentItem.uri)) {
											String file = currentItem.uri;
											if (file != null && file.length() > 0) {
												if (StorageUtils.isExternalStorageAvailable()) {
													cacheService.setProgress(currentItem.uri, getSeekPosition());
													boolean queued = cacheService.queueDownload(file, true);
													if (!queued) {
														Toast.makeText(this, R.string.error_unable_to_start_download,
																Toast.LENGTH_LONG).show();
													}
												} else {
													Toast.makeText(this, R.string.error_external_storage_not_available,
															Toast.LENGTH_LONG).show();
												}
											}
										}
									}
								}
							} else {
								// Remote items cannot start without the cache service, because
								// every branch above depends on it.
								Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
							}
						}
					} else {
						Intent startIntent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, getApplicationContext(),
								AudioService.class);
						startIntent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", currentTrack);
						startIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
						int seekTo = getSeekPosition();
						startIntent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", seekTo);
						if (cacheService != null) {
							cacheService.setProgress(currentItem.uri, seekTo);
						}
						setStatus(CacheState.PLAYING);
						startAudioService(startIntent);
					}
				}
			}
		}
	}

	private int getSeekPosition() {
		// Returns 0 when no seek bar is found.
		SeekBar seekBar = getSeekBar();
		if (seekBar != null) {
			return seekBar.getProgress();
		}
		return 0;
	}

	private void startAudioService(Intent intent) {
		// The intent is delivered with startService. It is bound again only when no connection
		// exists; otherwise the seek bar is refreshed.
		startService(intent);
		if (!serviceConnected) {
			serviceBindRequested = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		} else {
			updateSeekBar();
		}
	}

	private void pausePlayback() {
		// Pause needs the service on this exact track. The cache state is set to PAUSED before the
		// PAUSE intent is sent.
		if (audioService != null) {
			if (playlist != null) {
				boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == currentTrack;
				if (isCurrentTrack) {
					if (cacheService != null) {
						cacheService.setState(getCurrentFile(), CacheState.PAUSED);
					}
					Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.PAUSE", null, getApplicationContext(),
							AudioService.class);
					startService(intent);
				}
			}
		}
	}

	private void updateStatus(String fromUri) {
		// Without a cache service the label is left unchanged.
		if (cacheService != null) {
			CacheState state = cacheService.getState(fromUri);
			setStatus(state);
		}
	}

	private void restoreProgress(String fromUri) {
		if (cacheService != null) {
			int position = cacheService.getProgress(fromUri);
			if (position > 0) {
				SeekBar seekBar = getSeekBar();
				if (seekBar != null) {
					seekBar.setProgress(position);
					String positionText = TimeFormatter.format(position);
					setCurrentTime(positionText);
				}
			}
		}
	}

	private String getCurrentFile() {
		// Returns "" when there is no playlist or no item at currentTrack, and that empty string
		// is what reaches the cache calls.
		if (playlist != null) {
			AudioItem item = playlist.getItem(currentTrack);
			if (item != null) {
				return item.uri;
			}
		}
		return "";
	}

	private boolean isCurrentFile(String fileName) {
		// Null and empty names never match, so an empty current file is never treated as a match.
		return (fileName != null && fileName.length() > 0 && fileName.equals(getCurrentFile()));
	}

	private CacheState getCacheState(String fileName) {
		// NONE stands for an unbound cache service.
		CacheState result = CacheState.NONE;
		if (cacheService != null) {
			result = cacheService.getState(fileName);
		}
		return result;
	}

	private CacheState resolveCacheState(String fileName, CacheState defaultState) {
		// Falls back to defaultState when the cache has no state; for example, a file the cache
		// reports as NONE shows PLAYING while the service plays.
		CacheState result = CacheState.NONE;
		if (cacheService != null) {
			result = cacheService.getState(fileName);
		}
		if (result == CacheState.NONE) {
			result = defaultState;
		}
		return result;
	}

	private boolean isDownloadable(String fileName) {
		// Any state except QUEUED, DOWNLOADING, DOWNLOADED or PLAYING is accepted, NONE, CANCELLED
		// and ERROR among them; the answer is false without a cache service.
		if (cacheService == null) {
			return false;
		}
		CacheState state = cacheService.getState(fileName);
		return (state != CacheState.QUEUED && state != CacheState.DOWNLOADING && state != CacheState.DOWNLOADED && state != CacheState.PLAYING);
	}

	private boolean isQueuedOrDownloading(String fileName) {
		if (cacheService == null) {
			return false;
		}
		CacheState state = cacheService.getState(fileName);
		return (state == CacheState.QUEUED || state == CacheState.DOWNLOADING);
	}

	private void updateControls() {
		// Applies the service's current state to the controls, as the STATE_CHANGED handler does,
		// but reads it from the bound service. It does nothing while no service is bound.
		if (audioService != null) {
			// The service on another track leaves this one idle, as a state broadcast for it does.
			if (!isPlayingCurrentTrack()) {
				setPlayingControls(false);
				stopBlink();
				return;
			}
			// The pause button shows only when the service is actually playing, so Preparing and
			// Paused show the play button.
			boolean isPlaying = audioService.isPlaying();
			setPlayingControls(isPlaying);
			AudioService.PlaybackState state = audioService.getState();
			if (state == AudioService.PlaybackState.Playing) {
				updateSeekBar();
				stopBlink();
				CacheState cacheState = resolveCacheState(getCurrentFile(), CacheState.PLAYING);
				setStatus(cacheState);
			} else if (state == AudioService.PlaybackState.Paused) {
				// A pause blinks the time label and shows PAUSED.
				startBlink();
				setStatus(CacheState.PAUSED);
			} else if (state == AudioService.PlaybackState.Preparing) {
				// Preparing shows the buffering text only for remote items with no cached copy;
				// otherwise the label is left as it was.
				stopBlink();
				if (playlist != null) {
					AudioItem item = playlist.getItem(currentTrack);
					if (item != null && item.isRemote()) {
						if (cacheService == null || !cacheService.isCached(item.uri)) {
							setStatusText(getString(R.string.buffering));
						}
					}
				}
			} else if (state == AudioService.PlaybackState.Stopped) {
				// A stop returns the bar to 0 and shows the cache state, or STOPPED when the cache
				// has none.
				resetProgress();
				stopBlink();
				CacheState cacheState = resolveCacheState(getCurrentFile(), CacheState.STOPPED);
				setStatus(cacheState);
			}
		}
	}

	// Blinks the current time while playback is paused
	private void startBlink() {
		if (blinker != null) {
			blinker.start();
		}
	}

	private void stopBlink() {
		// The blink is stopped only after the label has been looked up; the label is then forced
		// visible so it is never left hidden.
		if (blinker != null) {
			if (currentTimeText != null) {
				blinker.stop();
				currentTimeText.setVisibility(View.VISIBLE);
			}
		}
	}

	private boolean isPlaylistActive() {
		// True when the service holds this playlist, whichever track it is on.
		if (audioService == null) {
			return false;
		}
		if (playlist == null) {
			return false;
		}
		Playlist currentPlaylist = audioService.getPlaylist();
		return playlist.isSamePlaylist(currentPlaylist);
	}

	private boolean isPlayingCurrentTrack() {
		// True when the service holds this playlist and its currentIndex is the shown index.
		if (audioService == null) {
			return false;
		}
		if (playlist == null) {
			return false;
		}
		Playlist currentPlaylist = audioService.getPlaylist();
		return playlist.isSamePlaylist(currentPlaylist) && audioService.currentIndex == currentTrack;
	}

	private void updateMenuItems() {
		// Applies the same rules as onPrepareOptionsMenu, but changes only items whose visibility
		// differs, and invalidates the menu only when something changed.
		boolean needInvalidate = false;
		// Without a cache service or playlist, every visible item of the three is hidden.
		if (cacheService == null || playlist == null) {
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				needInvalidate = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				needInvalidate = true;
			}
			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				needInvalidate = true;
			}
		} else {
			String file = getCurrentFile();
			AudioItem item = playlist.getItem(currentTrack);
			boolean isDownloadable = item != null && item.isRemote() && !cacheService.isCached(file);
			if (downloadItem != null) {
				boolean isVisible = downloadItem.isVisible();
				boolean needVisible = isDownloadable && isDownloadable(file);
				if (isVisible != needVisible) {
					downloadItem.setVisible(needVisible);
					needInvalidate = true;
				}
			}
			if (cancelDownloadItem != null) {
				boolean isVisible = cancelDownloadItem.isVisible();
				boolean needVisible = isDownloadable && isQueuedOrDownloading(file);
				if (isVisible != needVisible) {
					cancelDownloadItem.setVisible(needVisible);
					needInvalidate = true;
				}
			}
			if (deleteItem != null) {
				boolean isVisible = deleteItem.isVisible();
				boolean needVisible = cacheService.isCached(getCurrentFile());
				if (isVisible != needVisible) {
					deleteItem.setVisible(needVisible);
					needInvalidate = true;
				}
			}
		}
		if (needInvalidate) {
			supportInvalidateOptionsMenu();
		}
	}

	private void updateGotoItem() {
		// Visible when the service holds this playlist and the playlist's current index differs
		// from the shown one; the menu is invalidated only on a change.
		if (gotoCurrentTrackItem != null) {
			boolean isVisible = gotoCurrentTrackItem.isVisible();
			boolean needVisible = false;
			if (audioService != null && currentTrack != -1 && isPlaylistActive() && !isCurrentTrack()) {
				needVisible = true;
			}
			if (isVisible != needVisible) {
				gotoCurrentTrackItem.setVisible(needVisible);
				supportInvalidateOptionsMenu();
			}
		}
	}

	private void hideDownloadProgress() {
		// Looks the bar up lazily, as the download receiver does.
		if (downloadProgress == null) {
			downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
		}
		if (downloadProgress != null) {
			downloadProgress.setVisibility(View.GONE);
		}
	}

	private boolean isCurrentTrack() {
		// Compares with the playlist's own current index, not with the service's currentIndex.
		if (playlist == null) {
			return false;
		}
		return playlist.getCurrentIndex() == currentTrack;
	}

	/**
	 * Each tick flips the time label between visible and invisible; the first tick hides it,
	 * because blinkOn starts false.
	 */
	private BlinkTimer blinker = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			if (currentTimeText != null) {
				if (blinkOn) {
					currentTimeText.setVisibility(View.VISIBLE);
				} else {
					currentTimeText.setVisibility(View.INVISIBLE);
				}
				blinkOn = !blinkOn;
			}
		}
	});

	private void setPlayingControls(boolean isPlaying) {
		// The play and pause buttons swap visibility, and the container click goes to whichever
		// action the visible button stands for.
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
			buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
		}
		if (playButton != null) {
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
		}
	}

	private void applyTextColor(int foreground) {
		// -1 means no colour is given: the toolbar theme's text colour is used if the theme
		// attribute resolves, and otherwise the current textColor stays.
		if (foreground == -1) {
			int attrThemeId = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
			if (attrThemeId != 0) {
				Context themedContext = ThemeUtils.createThemedContext(this, attrThemeId);
				foreground = ThemeUtils.getTextColor(themedContext);
				textColor = foreground;
			}
		} else {
			textColor = foreground;
		}
		// The play and pause images are tinted with SRC_IN, so only their shapes take the colour.
		ImageView playImage = (ImageView) findViewById(R.id.play);
		if (playImage != null) {
			playImage.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView pauseImage = (ImageView) findViewById(R.id.pause);
		if (pauseImage != null) {
			pauseImage.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
		}
		TextView currentTime = (TextView) findViewById(R.id.time_current);
		if (currentTime != null) {
			currentTime.setTextColor(textColor);
		}
		TextView statusText = (TextView) findViewById(R.id.status_text);
		if (statusText != null) {
			statusText.setTextColor(textColor);
		}
		TextView totalTime = (TextView) findViewById(R.id.time_total);
		if (totalTime != null) {
			totalTime.setTextColor(textColor);
		}
		TextView trackNumber = (TextView) findViewById(R.id.track_text);
		if (trackNumber != null) {
			trackNumber.setTextColor(textColor);
		}
		TextView dateText = (TextView) findViewById(R.id.date_text);
		if (dateText != null) {
			dateText.setTextColor(textColor);
		}
	}

	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Handles playback broadcasts from the audio service.
			String action = intent.getAction();
			if ("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED".equals(action)) {
				String stateString = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 0);
				AudioItem item = intent.getParcelableExtra("com.mivorio.dev22397.app142262.extra.CURRENT_ITEM");
				// The controls follow a state change only for player type 2, a present item, a
				// playlist whose current index is the shown one, and an item that matches that
				// index. Anything else resets this screen to idle.
				if (playerType == 2 && (playlist != null)) {
					if (item != null && playlist.getCurrentIndex() == currentTrack && item.isSameAs(playlist.getCurrentItem())) {
						// stateString must name a PlaybackState constant, or Enum.valueOf throws.
						setPlayingControls(AudioService.PlaybackState.valueOf(stateString) == AudioService.PlaybackState.Playing);
						AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateString);
						if (state == AudioService.PlaybackState.Playing) {
							updateSeekBar();
							stopBlink();
							CacheState cacheState = resolveCacheState(getCurrentFile(), CacheState.PLAYING);
							setStatus(cacheState);
						} else if (state == AudioService.PlaybackState.Paused) {
							startBlink();
							setStatus(CacheState.PAUSED);
						} else if (state == AudioService.PlaybackState.Preparing) {
							stopBlink();
							if (playlist != null) {
								AudioItem audioItem = playlist.getItem(currentTrack);
								if (audioItem != null && audioItem.isRemote()) {
									if (cacheService == null || !cacheService.isCached(audioItem.uri)) {
										setStatusText(getString(R.string.buffering));
									}
								}
							}
						} else if (state == AudioService.PlaybackState.Stopped) {
							resetProgress();
							stopBlink();
							CacheState cacheState = resolveCacheState(getCurrentFile(), CacheState.STOPPED);
							setStatus(cacheState);
						}
						// The goto item is refreshed only when playback starts.
						if (AudioService.PlaybackState.valueOf(stateString) == AudioService.PlaybackState.Playing) {
							updateGotoItem();
						}
					} else {
						resetProgress();
						setPlayingControls(false);
						stopBlink();
					}
				} else {
					resetProgress();
					setPlayingControls(false);
					stopBlink();
				}
			} else if ("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED".equals(action)) {
				// Positions for other files are ignored; a matching one moves the bar and is
				// stored as the saved progress.
				String fileName = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILE");
				if (isCurrentFile(fileName)) {
					int seekPosition = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.SEEK_POSITION", 0);
					SeekBar seekBar = getSeekBar();
					if (seekBar != null) {
						seekBar.setProgress(seekPosition);
						setCurrentTime(TimeFormatter.format(seekPosition));
					}
					if (cacheService != null) {
						cacheService.setProgress(fileName, seekPosition);
					}
				}
			} else if ("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// now-playing text is not shown on this screen
			} else if ("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED".equals(action)) {
				// The screen follows the service to a new index only when the service holds this
				// playlist.
				int trackIndex = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", -1);
				if (trackIndex != currentTrack && isPlaylistActive()) {
					loadTrack(trackIndex);
				}
			} else if ("com.mivorio.dev22397.app142262.broadcast.ERROR".equals(action)) {
				// The error label is shown only while the audio service is bound.
				if (audioService != null) {
					setStatus(CacheState.ERROR);
				}
			}
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each branch acts only for the current file, or for the two cache files this screen
			// selected.
			String action = intent.getAction();
			if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILENAME");
				if (fileName != null) {
					// These are the two names given to setCurrentFile and preload; once either is
					// loaded the menu can reflect the cached states.
					if (fileName.equals("audio_cache.dat") || fileName.equals("Podcast_1607889125_60154e22d7_cache.dat")) {
						updateMenuItems();
					}
				}
			} else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if (fileName != null && fileName.length() > 0 && fileName.equals(getCurrentFile())) {
					updateMenuItems();
				}
			} else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED".equals(action)
					|| "com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				// Both a finished download and an item already in the cache hide the bar, refresh
				// the menu and label the file as DOWNLOADED.
				String fileName = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if (fileName != null && fileName.length() > 0 && fileName.equals(getCurrentFile())) {
					hideDownloadProgress();
					updateMenuItems();
					setStatus(CacheState.DOWNLOADED);
					if (cacheService != null && playlist != null) {
						int audioPosition = -1;
						if (isPlayingCurrentTrack()) {
							audioPosition = audioService.getPosition();
						}
						// Change the status
						if (audioPosition != -1) {
							// A position of -1 means the audio service is not on this track. Only
							// the state is stored then, so the saved position is not clobbered.
							cacheService.setProgressAndState(fileName, audioPosition, CacheState.DOWNLOADED);
						} else {
							cacheService.setState(fileName, CacheState.DOWNLOADED);
						}
					}
				}
			} else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if (fileName != null && fileName.length() > 0 && fileName.equals(getCurrentFile())) {
					setStatusText(context.getString(R.string.status_deleted));
					if (handler != null) {
						// The deleted notice stays for 4500 ms. The runnable then rebuilds the
						// label from live playback first and the cache state second, and refreshes
						// the menu, reading the fields at the time it runs.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (audioService != null) {
									if (audioService.isPlaying()) {
										setStatus(CacheState.PLAYING);
									} else if (audioService.isPaused()) {
										setStatus(CacheState.PAUSED);
									} else if (cacheService != null) {
										CacheState state = cacheService.getState(getCurrentFile());
										setStatus(state);
									}
								} else {
									if (cacheService != null) {
										CacheState state = cacheService.getState(getCurrentFile());
										setStatus(state);
									}
								}
								updateMenuItems();
							}
						}, 4500);
					}
					Toast.makeText(Podcast_1607889125_60154e22d7_Episode.this,
							context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
			} else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED".equals(action)) {
				// A cancel shows CANCELLED and refreshes the menu; the download bar is hidden by
				// the downloader's own CANCELLED broadcast.
				String fileName = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if (fileName != null && fileName.length() > 0 && fileName.equals(getCurrentFile())) {
					setStatus(CacheState.CANCELLED);
					updateMenuItems();
				}
			} else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR".equals(action)) {
				// An error message, when one is given, replaces the plain ERROR label.
				String fileName = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if (fileName != null && fileName.length() > 0 && fileName.equals(getCurrentFile())) {
					String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
					if (errorMessage != null && errorMessage.length() > 0) {
						setStatusText(context.getString(R.string.error_message, errorMessage));
					} else {
						setStatus(CacheState.ERROR);
					}
					updateMenuItems();
				}
			} else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				// Status broadcasts carry the file under the FILE extra, not FROM_URI, and the
				// state as a name that CacheState.valueOf must accept.
				String fileName = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILE");
				if (fileName != null && fileName.length() > 0 && fileName.equals(getCurrentFile())) {
					String stateString = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.STATUS");
					if (stateString != null) {
						CacheState state = CacheState.valueOf(stateString);
						setStatus(state);
						updateMenuItems();
					}
				}
			}
		}
	}

	public class FileDownloaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Handles byte-level progress from the downloader; each branch returns after acting on
			// the current file.
			String action = intent.getAction();
			if ("com.mivorio.dev22397.app142262.FileDownloader.broadcast.PROGRESS".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if (fileName != null && fileName.length() > 0 && fileName.equals(getCurrentFile())) {
					long progress = intent.getLongExtra("com.mivorio.dev22397.app142262.extra.PROGRESS_BYTES", 0);
					long total = intent.getLongExtra("com.mivorio.dev22397.app142262.extra.TOTAL_BYTES", 0);
					// With a known total, the label shows progress against the total and the bar
					// is updated. When the total is 0 or absent, only the received count is shown
					// and the bar is left as it was.
					if (total > 0) {
						setStatusText(TimeFormatter.formatProgress(context, progress, total,
								context.getString(R.string.downloading_x_of_y_bytesize)));
						// Both byte counts go through toProgressValue before reaching the
						// int-based ProgressBar.
						int progressValue = TimeFormatter.toProgressValue(progress);
						int maxValue = TimeFormatter.toProgressValue(total);
						if (downloadProgress == null) {
							downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
						}
						if (downloadProgress != null) {
							downloadProgress.setMax(maxValue);
							downloadProgress.setProgress(progressValue);
							// The bar hides once the converted progress is no longer below the
							// converted total.
							downloadProgress.setVisibility(progressValue < maxValue ? View.VISIBLE : View.GONE);
						}
					} else {
						setStatusText(TimeFormatter.formatProgress(context, progress,
								context.getString(R.string.downloading_x_bytesize)));
					}
					updateMenuItems();
				}
				return;
			}
			if ("com.mivorio.dev22397.app142262.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if (fileName != null && fileName.length() > 0 && fileName.equals(getCurrentFile())) {
					setStatus(CacheState.CANCELLED);
					hideDownloadProgress();
					updateMenuItems();
				}
				return;
			}
			// Same error handling as the cache error broadcast, plus hiding the download bar.
			if ("com.mivorio.dev22397.app142262.FileDownloader.broadcast.ERROR".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if (fileName != null && fileName.length() > 0 && fileName.equals(getCurrentFile())) {
					String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
					if (errorMessage != null && errorMessage.length() > 0) {
						setStatusText(context.getString(R.string.error_message, errorMessage));
					} else {
						setStatus(CacheState.ERROR);
					}
					hideDownloadProgress();
					updateMenuItems();
				}
				return;
			}
		}
	}
}
